/*
 * Returns a new AlertFactory on each call; the factory holds no state.
 */
package model.msg.dao;

public class AlertFactoryHome {

	public static AlertFactory getFactory() {
		return new AlertFactory();
	}
}
