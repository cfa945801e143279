/*
 * Builds an alert's context. DIFUser reads the user from the database, and the log row is labelled
 * "alert <alertId>" under the request's user id.
 */
package tasks.message;

import java.sql.SQLException;

import tasks.BaseDIFContext;
import tasks.DIFUser;

public class AlertContext extends BaseDIFContext<AlertRequest, AlertTaskContext> {

	public AlertContext(AlertRequest request) throws SQLException {
		super(new AlertTaskContext(request), new DIFUser(request.getUserId()), new MessageDIFLog(request.getUserId(), "alert " + request.getAlertId()));
	}
}
