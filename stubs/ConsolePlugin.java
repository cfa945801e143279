/*
 * Stand-in for a channel's gateway (SMS, e-mail, ...), which is outside this project: prints each message it is
 * given and keeps it in SENT.
 */
import java.util.List;
import java.util.Vector;

import tasks.message.ChannelMessage;
import tasks.message.plugin.MessageManagerPlugin;

public class ConsolePlugin implements MessageManagerPlugin {

	public static final List<ChannelMessage> SENT = new Vector<ChannelMessage>();

	public void sendMessage(ChannelMessage message) {
		System.out.println(getClass().getSimpleName() + " to " + String.join(",", message.getDestinations()) + " | " + message.getSubject() + " | " + message.getBody());
		SENT.add(message);
	}
}
