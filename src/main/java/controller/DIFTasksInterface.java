/*
 * Declares the phases a controller runs over one request's context C, which carries the request R
 * and its task context T. Each phase can fail with a DIFException that carries a code, and the two
 * checks return a boolean.
 */
package controller;

import controller.exceptions.DIFException;
import tasks.BaseDIFContext;
import tasks.TaskContext;

/**
 * The phases of the pipeline that a controller runs over the context of each request.
 */
public interface DIFTasksInterface<R, T extends TaskContext<R>, C extends BaseDIFContext<R, T>> {

	public boolean aplicationValidation(C difCtx) throws DIFException;

	public boolean authenticate(C difCtx) throws DIFException;

	public void authorise(C difCtx) throws DIFException;

	public void beginExecution(C difCtx) throws DIFException;

	public void beginLog(C difCtx, boolean executionStatus) throws DIFException;

	public void endExecution(C difCtx, boolean executionStatus) throws DIFException;

	/**
	 * endLog takes the same status and message pair that MessageDIFLog.updateLog writes into the
	 * task_log row.
	 */
	public void endLog(C difCtx, String status, String message) throws DIFException;

	public void executeBusinessLogic(C difCtx) throws DIFException;

	public void getMessages(C difCtx) throws DIFException;

	public void publishResults(C difCtx, String view) throws DIFException;
}
