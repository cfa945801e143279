package controller.exceptions;

/**
 * A failure of a pipeline phase, with the code of that phase.
 */
public class DIFException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int code;

	public DIFException(String message, Throwable cause, int code) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
