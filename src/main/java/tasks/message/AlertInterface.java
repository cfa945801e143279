package tasks.message;

import java.util.HashMap;

/**
 * What a scheduler calls to send alerts.
 */
public interface AlertInterface {

	public void processAlert(AlertRequest request) throws Exception;

	public void processAlertBatch(String alertId, String[] users, HashMap<String, String> parameters) throws Exception;
}
