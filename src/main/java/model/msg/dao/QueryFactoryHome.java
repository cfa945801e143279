/*
 * Returns a new QueryFactory on each call; the factory holds no state.
 */
package model.msg.dao;

public class QueryFactoryHome {

	public static QueryFactory getFactory() {
		return new QueryFactory();
	}
}
