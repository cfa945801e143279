package tasks.message;

/**
 * The query message a channel puts on the bean's queue: the request, named as the channel sees it.
 */
public class QueryMessage extends MessageDIFRequest {

	private static final long serialVersionUID = 1L;

	public QueryMessage(String sender, String channelName, String queryCode, String content) {
		super(queryCode, sender, channelName, content);
	}

	public String getSender() {
		return getUserIdentifier();
	}

	public String getChannelName() {
		return getMessageManager();
	}
}
