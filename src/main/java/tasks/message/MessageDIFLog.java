/*
 * Keeps one task_log row per request. createLog inserts the row and keeps its generated id, and
 * updateLog later rewrites status and message on that id. Database failures become a DIFException
 * with code 3.
 */
package tasks.message;

import java.sql.SQLException;

import controller.exceptions.DIFException;
import model.msg.dao.Database;

/**
 * The log row of one request: created when the request begins, updated when it ends.
 */
public class MessageDIFLog {

	private final Object userId;
	private final String request;
	/**
	 * Stays 0 until createLog succeeds, so an earlier updateLog targets id 0.
	 */
	private long logId;

	public MessageDIFLog(Object userId, String request) {
		this.userId = userId;
		this.request = request;
	}

	public void createLog(String status) throws DIFException {
		try {
			logId = Database.update("INSERT INTO task_log (user_id, request, status) VALUES (?, ?, ?)", userId, request, status);
		} catch (SQLException e) {
			throw new DIFException("Error creating the log.", e, 3);
		}
	}

	public void updateLog(String status, String message) throws DIFException {
		try {
			Database.update("UPDATE task_log SET status = ?, message = ? WHERE id = ?", status, message, logId);
		} catch (SQLException e) {
			throw new DIFException("Error updating the log.", e, 3);
		}
	}
}
