/*
 * Task context whose request is an AlertRequest, as alert business logic receives it.
 */
package tasks.message;

import tasks.TaskContext;

public class AlertTaskContext extends TaskContext<AlertRequest> {

	public AlertTaskContext(AlertRequest request) {
		super(request);
	}
}
