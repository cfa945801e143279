package tasks;

import java.sql.SQLException;
import java.util.ArrayList;

import model.msg.dao.Database;

/**
 * The user of a request, read from the users and user_groups tables: logged in when the user exists.
 */
public class DIFUser implements DIFUserInterface {

	private final Object id;
	private final Boolean suspended;
	private final ArrayList<Short> groups;

	public DIFUser(Object id) throws SQLException {
		String key = id == null ? null : id.toString();
		this.id = id;
		suspended = Database.one("SELECT suspended FROM users WHERE id = ?", row -> row.getBoolean(1), key);
		groups = Database.list("SELECT group_id FROM user_groups WHERE user_id = ?", row -> row.getShort(1), key);
	}

	public boolean isUserLogged() {
		return suspended != null;
	}

	public boolean isSuspended() {
		return Boolean.TRUE.equals(suspended);
	}

	public boolean hasGroup(Short groupId) {
		return groups.contains(groupId);
	}

	public Object getId() {
		return id;
	}
}
