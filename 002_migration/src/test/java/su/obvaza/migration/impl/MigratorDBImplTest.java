/*
 * Tests MigratorDBImpl, which applies a Liquibase changelog to a store and records the version it
 * reached. The MariaDB store database is made by ManagerDBImpl, and the PostgreSQL store is a
 * schema inside the postgres database. The params map supplies clusterId, storeId and
 * repositoryName. With the prefix artixcs, clusterId and storeId name the store: c1 and 42 give
 * c1artixcs42. MigrationVersionHelper reads the recorded version back afterwards.
 */
package su.obvaza.migration.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;

import su.obvaza.migration.MigrationException;
import su.obvaza.migration.MigrationVersionHelper;
import su.obvaza.migration.StoreServers;

public class MigratorDBImplTest {

	/**
	 * Changelog on the test classpath; once applied, it leaves version 222 recorded for repository
	 * store.
	 */
	private static final String CHANGE_LOG = "liquibase/store-changelog.xml";

	@Test
	public void migratesAMariaDbStoreOnceAndRecordsTheVersion() throws Exception {
		ManagerDBImpl manager = new ManagerDBImpl();
		manager.init();
		try (Connection cn = StoreServers.mariadb("").getConnection()) {
			manager.createDB("42", cn, "c1");
			DataSource store = StoreServers.mariadb("c1artixcs42");
			MigratorDBImpl migrator = migrator(CHANGE_LOG);

			assertTrue(migrator.migrate(store, params("c1", "42")));
			// A second run on the migrated store still returns true, and the count below shows
			// that migrate_version keeps one row.
			assertTrue(migrator.migrate(store, params("c1", "42")));

			assertEquals(Integer.valueOf(222), MigrationVersionHelper.getMigrationVersion(store, "c1artixcs42", "store", null));
			try (Statement st = cn.createStatement();
					ResultSet rs = st.executeQuery("SELECT count(*) FROM c1artixcs42.migrate_version")) {
				rs.next();
				assertEquals(1, rs.getInt(1));
			}
			manager.dropDB("42", cn, "c1");
		}
	}

	@Test
	public void migratesAPostgresSchema() throws Exception {
		DataSource postgres = StoreServers.postgres();
		try (Connection cn = postgres.getConnection(); Statement st = cn.createStatement()) {
			// Dropping with CASCADE lets the test rerun from an empty schema. The migrator
			// receives the whole postgres database, and the version is then read from c2artixcs7,
			// the schema named by c2 and 7.
			st.execute("DROP SCHEMA IF EXISTS c2artixcs7 CASCADE");
			st.execute("CREATE SCHEMA c2artixcs7");
		}

		assertTrue(migrator(CHANGE_LOG).migrate(postgres, params("c2", "7")));

		assertEquals(Integer.valueOf(222), MigrationVersionHelper.getMigrationVersion(postgres, "c2artixcs7", "store", null));
	}

	@Test
	public void rejectsAMissingChangeLogDataSourceOrParams() {
		DataSource server = StoreServers.mariadb("");

		// A null changelog path, data source or params map is each rejected with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> migrator(null).migrate(server, params("c1", "42")));
		assertThrows(IllegalArgumentException.class, () -> migrator(CHANGE_LOG).migrate(null, params("c1", "42")));
		assertThrows(IllegalArgumentException.class, () -> migrator(CHANGE_LOG).migrate(server, null));
	}

	@Test
	public void aFailingChangeSetComesBackAsMigrationException() throws SQLException {
		ManagerDBImpl manager = new ManagerDBImpl();
		manager.init();
		try (Connection cn = StoreServers.mariadb("").getConnection()) {
			manager.createDB("44", cn, "c1");
			MigratorDBImpl migrator = migrator("liquibase/failing-changelog.xml");

			// A change set that fails comes back as the checked MigrationException.
			assertThrows(MigrationException.class,
					() -> migrator.migrate(StoreServers.mariadb("c1artixcs44"), params("c1", "44")));
			manager.dropDB("44", cn, "c1");
		}
	}

	private static MigratorDBImpl migrator(String changeLog) {
		// Every test passes null as the second constructor argument, and setDbNamePrefix supplies
		// the artixcs part of the store name.
		MigratorDBImpl migrator = new MigratorDBImpl(changeLog, null);
		migrator.setDbNamePrefix("artixcs");
		return migrator;
	}

	private static Map<String, String> params(String clusterId, String storeId) {
		Map<String, String> params = new HashMap<>();
		params.put("clusterId", clusterId);
		params.put("storeId", storeId);
		params.put("repositoryName", "store");
		return params;
	}
}
