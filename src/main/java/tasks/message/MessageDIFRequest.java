package tasks.message;

import java.io.Serializable;

/**
 * A user's query: the query code, the sender's identifier, the channel it came through and its content.
 */
public class MessageDIFRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String messageRequestCode;
	private final String userIdentifier;
	private final String messageManager;
	private final String content;

	public MessageDIFRequest(String messageRequestCode, String userIdentifier, String messageManager, String content) {
		this.messageRequestCode = messageRequestCode;
		this.userIdentifier = userIdentifier;
		this.messageManager = messageManager;
		this.content = content;
	}

	public String getMessageRequestCode() {
		return messageRequestCode;
	}

	public String getUserIdentifier() {
		return userIdentifier;
	}

	/** The name of the channel the query came through. */
	public String getMessageManager() {
		return messageManager;
	}

	public String getContent() {
		return content;
	}
}
