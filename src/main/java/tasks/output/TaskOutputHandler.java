package tasks.output;

import java.util.Hashtable;

/**
 * The results a business logic writes for its controller to publish (body, subject, discard).
 */
public class TaskOutputHandler {

	private final Hashtable<String, String> attributes = new Hashtable<String, String>();

	public String getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}
}
