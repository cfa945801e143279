package tasks.message;

/**
 * The business logic of an alert, named by its event: writes subject, body and discard into the output handler.
 */
public interface AlertBusinessLogic {

	public void setContext(AlertTaskContext context);

	public boolean init();

	public boolean run();
}
