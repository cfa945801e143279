/*
 * Reads one alerts row by its id, or null when there is none.
 */
package model.msg.dao;

import java.sql.SQLException;

import model.msg.AlertsData;

public class AlertFactory {

	public AlertsData getAlertById(String alertId) throws SQLException {
		return Database.one("SELECT * FROM alerts WHERE id = ?", AlertsData::new, alertId);
	}
}
