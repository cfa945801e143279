/*
 * Returns a new ChannelFactory on each call; the factory holds no state.
 */
package model.msg.dao;

public class ChannelFactoryHome {

	public static ChannelFactory getFactory() {
		return new ChannelFactory();
	}
}
