/*
 * Looks up queries by their code and checks whether a user subscribes to a query on a channel.
 */
package model.msg.dao;

import java.sql.SQLException;

import model.msg.QueriesData;
import model.msg.QuerySubscriptionsData;

public class QueryFactory {

	public QueriesData getQueryByCode(String code) throws SQLException {
		return Database.one("SELECT * FROM queries WHERE code = ?", QueriesData::new, code);
	}

	public QuerySubscriptionsData getQuerySubscriptionByUserQueryChannel(String userId, String queryId, String channelId) throws SQLException {
		// SELECT 1 reads no columns. A row becomes an empty marker object, and no row gives null,
		// meaning not subscribed.
		return Database.one("SELECT 1 FROM query_subscriptions WHERE user_id = ? AND query_id = ? AND channel_id = ?",
				row -> new QuerySubscriptionsData(), userId, queryId, channelId);
	}
}
