package model.msg;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of the users_channels table: a user's identifier and PIN on a channel.
 */
public class UsersData {

	private final String userId;
	private final String channelIdentifier;
	private final String pincode;

	public UsersData(ResultSet row) throws SQLException {
		userId = row.getString("user_id");
		channelIdentifier = row.getString("identifier");
		pincode = row.getString("pincode");
	}

	public String getUserId() {
		return userId;
	}

	public String getChannelIdentifier() {
		return channelIdentifier;
	}

	public String getPincode() {
		return pincode;
	}
}
