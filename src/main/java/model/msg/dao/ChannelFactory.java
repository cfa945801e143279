package model.msg.dao;

import java.sql.SQLException;
import java.util.ArrayList;

import model.msg.ChannelData;

public class ChannelFactory {

	public ChannelData getChannelByName(String name) throws SQLException {
		return Database.one("SELECT * FROM channels WHERE name = ?", ChannelData::new, name);
	}

	/** The channel, when the query is offered on it and the user is registered on it. */
	public ChannelData getQueryUserChannel(String queryId, String channelId, String userId) throws SQLException {
		return Database.one("SELECT c.* FROM channels c JOIN queries_channels q ON q.channel_id = c.id JOIN users_channels u ON u.channel_id = c.id"
				+ " WHERE q.query_id = ? AND c.id = ? AND u.user_id = ?", ChannelData::new, queryId, channelId, userId);
	}

	/** The channels on which the user gets the alert. */
	public ArrayList<ChannelData> getAlertUserChannels(String alertId, String userId) throws SQLException {
		return Database.list("SELECT c.* FROM channels c JOIN alerts_users_channels a ON a.channel_id = c.id WHERE a.alert_id = ? AND a.user_id = ? ORDER BY c.id",
				ChannelData::new, alertId, userId);
	}
}
