package tasks;

/**
 * Prints the trace of a request, each line with its level (1 error, 2 warning, 3 step).
 */
public class DIFTrace {

	public void doTrace(String line) {
		doTrace(line, 3);
	}

	public void doTrace(String line, int level) {
		System.err.println("[" + level + "] " + line);
	}
}
