/*
 * Runs parameterised SQL over one shared JDBC connection that is opened lazily. list maps each row
 * through a Row callback, one keeps the first mapped row, and update returns the generated key.
 * Rows are read fully before the statement closes.
 */
package model.msg.dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * The one JDBC connection to the database named by the system property db.url.
 */
public class Database {

	public static final String URL = System.getProperty("db.url", "jdbc:h2:mem:msg;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
	/**
	 * prepare opens the connection on first use. Only the synchronized list and update reach
	 * prepare, so the class lock guards both the opening and every use.
	 */
	private static Connection connection;

	public interface Row<T> {
		T read(ResultSet row) throws SQLException;
	}

	private static PreparedStatement prepare(String sql, Object... args) throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection(URL);
		}
		PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int index = 0; index < args.length; index++) {
			// JDBC parameters count from 1, so args[0] fills the first ?.
			statement.setObject(index + 1, args[index]);
		}
		return statement;
	}

	public static synchronized <T> ArrayList<T> list(String sql, Row<T> row, Object... args) throws SQLException {
		try (PreparedStatement statement = prepare(sql, args); ResultSet rows = statement.executeQuery()) {
			ArrayList<T> result = new ArrayList<T>();
			while (rows.next()) {
				result.add(row.read(rows));
			}
			return result;
		}
	}

	/** The first row that matches, or null. */
	public static <T> T one(String sql, Row<T> row, Object... args) throws SQLException {
		ArrayList<T> result = list(sql, row, args);
		// All matching rows are read first. With two matches, the one the query yields first is
		// returned.
		return result.isEmpty() ? null : result.get(0);
	}

	/** Runs an insert or update and returns the key it generated, or 0. */
	public static synchronized long update(String sql, Object... args) throws SQLException {
		try (PreparedStatement statement = prepare(sql, args)) {
			statement.executeUpdate();
			ResultSet keys = statement.getGeneratedKeys();
			// When nothing was generated, as with an UPDATE, keys.next() is false and the result
			// is 0.
			return keys.next() ? keys.getLong(1) : 0;
		}
	}
}
