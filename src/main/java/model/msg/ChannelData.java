/*
 * Copies the id and plugin_class columns of the channels row under the ResultSet cursor into final
 * fields.
 */
package model.msg;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of the channels table.
 */
public class ChannelData {

	private final String id;
	private final String pluginClass;

	public ChannelData(ResultSet row) throws SQLException {
		id = row.getString("id");
		pluginClass = row.getString("plugin_class");
	}

	public String getId() {
		return id;
	}

	public String getPluginClass() {
		return pluginClass;
	}
}
