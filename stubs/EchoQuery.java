/*
 * Stand-in for an institution's query handler: answers with the query's code, the sender and the content.
 */
import tasks.message.MessageBusinessLogic;
import tasks.message.MessageDIFRequest;
import tasks.message.MessageTaskContext;

public class EchoQuery implements MessageBusinessLogic {

	private MessageTaskContext context;

	public void setContext(MessageTaskContext context) {
		this.context = context;
	}

	public boolean init() {
		return context.getRequest() != null;
	}

	public boolean run() {
		MessageDIFRequest request = context.getRequest();
		context.getOutputHandler().setAttribute("body", request.getMessageRequestCode() + " for " + request.getUserIdentifier() + ": " + request.getContent());
		return true;
	}
}
