/*
 * Finds users_channels rows, either by the identifier a sender uses on a channel or by user and
 * channel. Each lookup returns the first match or null.
 */
package model.msg.dao;

import java.sql.SQLException;

import model.msg.UsersData;

public class UsersChannelFactory {

	public UsersData getChannelByIdentifier(String identifier) throws SQLException {
		return Database.one("SELECT * FROM users_channels WHERE identifier = ?", UsersData::new, identifier);
	}

	public UsersData getUserChannel(String userId, String channelId) throws SQLException {
		return Database.one("SELECT * FROM users_channels WHERE user_id = ? AND channel_id = ?", UsersData::new, userId, channelId);
	}
}
