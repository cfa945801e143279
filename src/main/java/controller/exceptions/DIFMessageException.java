package controller.exceptions;

/**
 * A failure whose user message is sent back to the user who made the request.
 */
public class DIFMessageException extends DIFException {

	private static final long serialVersionUID = 1L;
	private final String userMessage;

	public DIFMessageException(String message, String userMessage, int code) {
		this(message, userMessage, null, code);
	}

	public DIFMessageException(String message, String userMessage, Throwable cause, int code) {
		super(message, cause, code);
		this.userMessage = userMessage;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public boolean isSendToUser() {
		return userMessage != null;
	}
}
