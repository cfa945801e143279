package controller.exceptions;

/**
 * Raised when a task has no business logic defined.
 */
public class UndefinedBusinessLogicException extends DIFException {

	private static final long serialVersionUID = 1L;

	public UndefinedBusinessLogicException(String message) {
		super(message, null, 8);
	}
}
