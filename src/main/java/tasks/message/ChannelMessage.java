/*
 * One outgoing message for MessageManagerPlugin.sendMessage: a subject, a body and every
 * destination address. A single message can therefore reach several recipients on the same
 * channel.
 */
package tasks.message;

/**
 * A message to send through a channel plug-in.
 */
public class ChannelMessage {

	private String[] destinations;
	private String subject;
	private String body;

	public String[] getDestinations() {
		return destinations;
	}

	public void setDestinations(String[] destinations) {
		this.destinations = destinations;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
