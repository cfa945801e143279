package model.msg;

/**
 * A row of the query_subscriptions table: its presence is what counts.
 */
public class QuerySubscriptionsData {
}
