package tasks;

import tasks.output.TaskOutputHandler;

/**
 * What a business logic is handed: its request, and the output handler it writes its results into.
 */
public class TaskContext<R> {

	private final R request;
	private final TaskOutputHandler outputHandler = new TaskOutputHandler();

	public TaskContext(R request) {
		this.request = request;
	}

	public R getRequest() {
		return request;
	}

	public TaskOutputHandler getOutputHandler() {
		return outputHandler;
	}
}
