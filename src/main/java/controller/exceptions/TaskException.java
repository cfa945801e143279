package controller.exceptions;

/**
 * An unchecked failure raised by a task's business logic.
 */
public class TaskException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
