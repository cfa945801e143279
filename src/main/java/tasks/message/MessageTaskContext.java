/*
 * Task context whose request is a MessageDIFRequest, as a query's MessageBusinessLogic receives
 * it.
 */
package tasks.message;

import tasks.TaskContext;

public class MessageTaskContext extends TaskContext<MessageDIFRequest> {

	public MessageTaskContext(MessageDIFRequest request) {
		super(request);
	}
}
