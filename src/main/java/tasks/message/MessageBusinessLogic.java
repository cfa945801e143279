package tasks.message;

/**
 * The handler of a query, named in the queries table: writes the reply's body into the output handler.
 */
public interface MessageBusinessLogic {

	public void setContext(MessageTaskContext context);

	public boolean init();

	public boolean run();
}
