/*
 * Builds a query's context from a QueryMessage. DIFUser looks the user up by the id's text, and
 * the log row is labelled "query <code>".
 */
package tasks.message;

import java.sql.SQLException;

import tasks.BaseDIFContext;
import tasks.DIFUser;

public class MessageDIFContext extends BaseDIFContext<MessageDIFRequest, MessageTaskContext> {

	public MessageDIFContext(QueryMessage message, Long userId) throws SQLException {
		super(new MessageTaskContext(message), new DIFUser(userId), new MessageDIFLog(userId, "query " + message.getMessageRequestCode()));
	}
}
