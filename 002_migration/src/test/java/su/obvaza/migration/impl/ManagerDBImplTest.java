/*
 * Tests ManagerDBImpl.createDB and dropDB against the live MariaDB server. characterSet queries
 * information_schema to see whether a database exists and what its default character set is. Each
 * test calls init after any prefix is set and before it creates a database. Each test also drops
 * what it created, so reruns start clean.
 */
package su.obvaza.migration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

import su.obvaza.migration.StoreServers;

public class ManagerDBImplTest {

	@Test
	public void createsAndDropsTheStoreDatabase() throws SQLException {
		ManagerDBImpl manager = new ManagerDBImpl();
		manager.init();
		try (Connection cn = StoreServers.mariadb("").getConnection()) {
			manager.createDB("42", cn, "c1");
			// With the default naming, cluster c1, prefix artixcs and store 42 give c1artixcs42,
			// created with character set utf8mb3.
			assertEquals("utf8mb3", characterSet(cn, "c1artixcs42"));

			manager.dropDB("42", cn, "c1");
			assertNull(characterSet(cn, "c1artixcs42"));
		}
	}

	@Test
	public void namesTheDatabaseByPrefixAndStoreWhenThereIsNoCluster() throws SQLException {
		ManagerDBImpl manager = new ManagerDBImpl();
		manager.setDbNamePrefix("shop");
		manager.init();
		try (Connection cn = StoreServers.mariadb("").getConnection()) {
			// With a null cluster the name is just prefix plus store, so shop and 7 give shop7.
			manager.createDB("7", cn, null);
			assertEquals("utf8mb3", characterSet(cn, "shop7"));

			manager.dropDB("7", cn, null);
			assertNull(characterSet(cn, "shop7"));
		}
	}

	@Test
	public void aFailingStatementIsOnlyLogged() throws SQLException {
		ManagerDBImpl manager = new ManagerDBImpl();
		manager.init();
		Connection closed = StoreServers.mariadb("").getConnection();
		closed.close();

		// Neither call throws on the closed connection, because the failure is only logged, and no
		// database c1artixcs43 is left behind.
		manager.createDB("43", closed, "c1");
		manager.dropDB("43", closed, "c1");
		try (Connection cn = StoreServers.mariadb("").getConnection()) {
			assertNull(characterSet(cn, "c1artixcs43"));
		}
	}

	/**
	 * The database's character set, or null when there is no such database.
	 */
	static String characterSet(Connection cn, String database) throws SQLException {
		try (PreparedStatement st = cn.prepareStatement(
				"SELECT DEFAULT_CHARACTER_SET_NAME FROM information_schema.SCHEMATA WHERE SCHEMA_NAME = ?")) {
			st.setString(1, database);
			try (ResultSet rs = st.executeQuery()) {
				// No matching row in SCHEMATA means there is no such database, so the method
				// returns null.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
