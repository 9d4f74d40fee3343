/*
 * Tests MigrationVersionHelper.getMigrationVersion against the live MariaDB and PostgreSQL servers
 * from StoreServers. Each test first has storeVersion seed a migrate_version table that holds
 * version 7 for repository store, then reads it back. The fourth argument is a flag. One value
 * reads 7 on each server and the other reads 0, and the two servers need opposite values. A failed
 * lookup comes back as 0, not as an exception.
 */
package su.obvaza.migration;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.Test;

public class MigrationVersionHelperTest {

	@Test
	public void aForcedFlagDecidesTheQuotingOnBothServers() throws SQLException {
		DataSource mariadb = StoreServers.mariadb("");
		storeVersion(mariadb, "CREATE DATABASE IF NOT EXISTS versions", "versions");
		DataSource postgres = StoreServers.postgres();
		storeVersion(postgres, "CREATE SCHEMA IF NOT EXISTS versions", "versions");

		// On MariaDB false finds version 7 and true gives 0, and on PostgreSQL it is the reverse,
		// so the flag, not the server, picks the lookup.
		assertEquals(Integer.valueOf(7), MigrationVersionHelper.getMigrationVersion(mariadb, "versions", "store", false));
		assertEquals(Integer.valueOf(0), MigrationVersionHelper.getMigrationVersion(mariadb, "versions", "store", true));
		assertEquals(Integer.valueOf(7), MigrationVersionHelper.getMigrationVersion(postgres, "versions", "store", true));
		assertEquals(Integer.valueOf(0), MigrationVersionHelper.getMigrationVersion(postgres, "versions", "store", false));
	}

	@Test
	public void noRowOrNoTableGivesZero() throws SQLException {
		DataSource mariadb = StoreServers.mariadb("");
		storeVersion(mariadb, "CREATE DATABASE IF NOT EXISTS versions", "versions");

		// With the flag null, a repository id with no row and a database that does not exist both
		// give 0.
		assertEquals(Integer.valueOf(0), MigrationVersionHelper.getMigrationVersion(mariadb, "versions", "other", null));
		assertEquals(Integer.valueOf(0), MigrationVersionHelper.getMigrationVersion(mariadb, "no_such_store", "store", null));
	}

	/**
	 * Creates the database or schema with a migrate_version table that holds version 7 of
	 * repository store.
	 */
	private static void storeVersion(DataSource ds, String createContainer, String container) throws SQLException {
		try (Connection cn = ds.getConnection(); Statement st = cn.createStatement()) {
			st.execute(createContainer);
			// Dropping first leaves exactly one row per run, and CREATE TABLE cannot fail on a
			// table left by an earlier run.
			st.execute("DROP TABLE IF EXISTS " + container + ".migrate_version");
			st.execute("CREATE TABLE " + container + ".migrate_version (repository_id varchar(64), version int)");
			try (PreparedStatement insert = cn.prepareStatement(
					"INSERT INTO " + container + ".migrate_version (repository_id, version) VALUES (?, ?)")) {
				insert.setString(1, "store");
				insert.setInt(2, 7);
				insert.executeUpdate();
			}
		}
	}
}
