package tasks;

import java.util.Hashtable;

import tasks.message.MessageDIFLog;
import tasks.output.TaskOutputHandler;

/**
 * What the pipeline phases share for one request: the request, its user, trace, log and task context.
 */
public class BaseDIFContext<R, T extends TaskContext<R>> {

	public static final String DIF_REQUEST = "DIF_REQUEST";

	private final Hashtable<String, Object> properties = new Hashtable<String, Object>();
	private final T taskContext;
	private final DIFUserInterface user;
	private final MessageDIFLog log;
	private final DIFTrace trace = new DIFTrace();

	public BaseDIFContext(T taskContext, DIFUserInterface user, MessageDIFLog log) {
		this.taskContext = taskContext;
		this.user = user;
		this.log = log;
		properties.put(DIF_REQUEST, taskContext.getRequest());
	}

	public void removeProperty(String name) {
		properties.remove(name);
	}

	/** The request, which the task context still holds once it is removed from the properties. */
	@SuppressWarnings("unchecked")
	public R getDIFRequest() {
		return properties.containsKey(DIF_REQUEST) ? (R) properties.get(DIF_REQUEST) : taskContext.getRequest();
	}

	public DIFUserInterface getDIFUser() {
		return user;
	}

	public DIFTrace getDIFTrace() {
		return trace;
	}

	public MessageDIFLog getDIFLog() {
		return log;
	}

	public T getTaskContext() {
		return taskContext;
	}

	public TaskOutputHandler getOutputHandler() {
		return taskContext.getOutputHandler();
	}

	public void dispose() {
		properties.clear();
	}
}
