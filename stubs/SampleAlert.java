/*
 * Stand-in for an institution's alert logic: subject and body from the alert, its user and its parameters;
 * discarded when the parameter expired is true.
 */
import tasks.message.AlertBusinessLogic;
import tasks.message.AlertRequest;
import tasks.message.AlertTaskContext;
import tasks.output.TaskOutputHandler;

public class SampleAlert implements AlertBusinessLogic {

	private AlertTaskContext context;

	public void setContext(AlertTaskContext context) {
		this.context = context;
	}

	public boolean init() {
		return context.getRequest() != null;
	}

	public boolean run() {
		AlertRequest request = context.getRequest();
		TaskOutputHandler out = context.getOutputHandler();
		out.setAttribute("subject", "Alert " + request.getAlertId());
		out.setAttribute("body", "User " + request.getUserId() + ": " + request.getParameters());
		out.setAttribute("discard", String.valueOf("true".equals(request.getParameters().get("expired"))));
		return true;
	}
}
