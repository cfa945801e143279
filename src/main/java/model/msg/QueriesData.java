/*
 * Copies four columns of the queries row under the ResultSet cursor into final fields, as raw
 * strings.
 */
package model.msg;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of the queries table.
 */
public class QueriesData {

	private final String queryId;
	private final String groupId;
	/**
	 * pin_required is kept as text. ResultSet.getString gives null for SQL NULL, so callers must
	 * compare it as a string.
	 */
	private final String pinRequired;
	private final String queryHandler;

	public QueriesData(ResultSet row) throws SQLException {
		queryId = row.getString("id");
		groupId = row.getString("group_id");
		pinRequired = row.getString("pin_required");
		queryHandler = row.getString("handler");
	}

	public String getQueryId() {
		return queryId;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getPinRequired() {
		return pinRequired;
	}

	public String getQueryHandler() {
		return queryHandler;
	}
}
