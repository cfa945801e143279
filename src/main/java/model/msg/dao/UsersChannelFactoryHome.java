/*
 * Returns a new UsersChannelFactory on each call; the factory holds no state.
 */
package model.msg.dao;

public class UsersChannelFactoryHome {

	public static UsersChannelFactory getFactory() {
		return new UsersChannelFactory();
	}
}
