package tasks.message;

import java.util.HashMap;

/**
 * An alert to send to a user, with the parameters of its business logic.
 */
public class AlertRequest {

	private String alertId;
	private String userId;
	private final HashMap<String, String> parameters = new HashMap<String, String>();

	public String getAlertId() {
		return alertId;
	}

	public void setAlertId(String alertId) {
		this.alertId = alertId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public HashMap<String, String> getParameters() {
		return parameters;
	}

	public void loadParameters(HashMap<String, String> parameters) {
		this.parameters.putAll(parameters);
	}
}
