/*
 * Copies the name and event columns of the alerts row under the ResultSet cursor into final
 * fields.
 */
package model.msg;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of the alerts table.
 */
public class AlertsData {

	private final String alertName;
	private final String alertEvent;

	public AlertsData(ResultSet row) throws SQLException {
		alertName = row.getString("name");
		alertEvent = row.getString("event");
	}

	public String getAlertName() {
		return alertName;
	}

	public String getAlertEvent() {
		return alertEvent;
	}
}
