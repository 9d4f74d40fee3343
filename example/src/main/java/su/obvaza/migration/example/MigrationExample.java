/*
 * Runs the library once against a real MariaDB and the in-memory Mongo server, printing one
 * numbered line per step. A store database is created with ManagerDBImpl, migrated from
 * example/store-changelog.xml, has its migration version read back, and is finally dropped. One
 * server-level connection is held for the whole run. Between those steps a Mongo server is
 * started, cashserver is migrated, a middle database is seeded with a MIDDLE CashServerMode and
 * migrated, and the server is shut down in finally before the drop.
 */
package su.obvaza.migration.example;

import com.github.mongobee.Mongobee;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.repository.support.MongoRepositoryFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import de.bwaldvogel.mongo.MongoServer;
import su.obvaza.cashserver.core.cashregistry.domain.CashServerMode;
import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.WebUser;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;
import su.obvaza.cashserver.core.cashregistry.repository.CashServerModeRepository;
import su.obvaza.migration.MigrationVersionHelper;
import su.obvaza.migration.impl.ManagerDBImpl;
import su.obvaza.migration.impl.MigratorDBImpl;
import su.obvaza.migration.mongo.impl.MigrationMongoTemplate;
import su.obvaza.migration.mongo.impl.MongodbMigrationImpl;
import su.obvaza.stubs.mongo.DbRefPullMemoryBackend;

/**
 * The library used the way its calling program uses it: a store database on MariaDB, created,
 * migrated and dropped, and two MongoDB databases migrated on the Mongo stand-in from stubs/, the
 * second one on a middle server. MariaDB is reached through the system properties mariadb.url,
 * mariadb.user and mariadb.password.
 */
public class MigrationExample {

	private static final String CLUSTER_ID = "c1";
	private static final String STORE_ID = "42";
	/**
	 * Written out as cluster id, prefix and store id joined: c1 + artixcs + 42. The store URL and
	 * exists() both depend on it matching the database that createDB makes.
	 */
	private static final String STORE_DATABASE = "c1artixcs42";
	private static final String REPOSITORY = "example";

	public static void main(String[] args) throws Exception {
		// Defaults to local port 3307, user root and an empty password. The URL names no database
		// and must end with a slash, because the store database name is appended to it.
		String url = System.getProperty("mariadb.url", "jdbc:mariadb://127.0.0.1:3307/");
		String user = System.getProperty("mariadb.user", "root");
		String password = System.getProperty("mariadb.password", "");

		ManagerDBImpl managerDB = new ManagerDBImpl();
		managerDB.setDbNamePrefix("artixcs");
		managerDB.init();
		try (Connection connection = mariadb(url, user, password).getConnection()) {
			managerDB.createDB(STORE_ID, connection, CLUSTER_ID);
			System.out.println("1. created store database " + STORE_DATABASE + ": exists=" + exists(connection));

			// A separate data source aimed at the store database, used by the migrator and the
			// version helper, while createDB and dropDB use the server-level connection.
			DataSource store = mariadb(url + STORE_DATABASE, user, password);
			MigratorDBImpl migrator = new MigratorDBImpl("example/store-changelog.xml", null);
			migrator.setDbNamePrefix("artixcs");
			Map<String, String> params = new HashMap<>();
			params.put("clusterId", CLUSTER_ID);
			params.put("storeId", STORE_ID);
			params.put("repositoryName", REPOSITORY);
			System.out.println("2. migrated " + STORE_DATABASE + " with example/store-changelog.xml: " + migrator.migrate(store, params));

			System.out.println("3. migration version of repository " + REPOSITORY + ": "
					+ MigrationVersionHelper.getMigrationVersion(store, STORE_DATABASE, REPOSITORY, null));

			MongoServer mongoServer = new MongoServer(new DbRefPullMemoryBackend());
			mongoServer.bind("127.0.0.1", 0);
			try (MongoClient mongo = new MongoClient(new ServerAddress(mongoServer.getLocalAddress()))) {
				// An AtomicInteger so that a method reference can increment it. It is shared by
				// both Mongo migrations, so step 4 prints the count after the first run and the
				// second run keeps adding to it.
				AtomicInteger resets = new AtomicInteger();
				migrateMongo(mongo, "cashserver", resets);
				MongoTemplate central = new MongoTemplate(mongo, "cashserver");
				System.out.println("4. migrated MongoDB cashserver: properties=" + count(central, Property.class)
						+ " localProperties=" + count(central, LocalProperty.class)
						+ " exchangeTypes=" + count(central, ExchangeType.class)
						+ " webUsers=" + count(central, WebUser.class)
						+ " regions=" + central.getCollection("region").count()
						+ " localities=" + central.getCollection("locality").count()
						+ " settingsResets=" + resets);

				// The mode document is saved into middle before that database is migrated, so
				// MigrationMongoTemplate's repository finds MIDDLE while the change sets run. Step
				// 5 prints middle's property count beside cashserver's for comparison.
				CashServerMode middle = new CashServerMode();
				middle.setHierarhyMode(CashServerMode.HierarhyMode.MIDDLE);
				cashServerModes(mongo, "middle").save(middle);
				migrateMongo(mongo, "middle", resets);
				System.out.println("5. migrated MongoDB middle in MIDDLE mode: properties=" + count(new MongoTemplate(mongo, "middle"), Property.class)
						+ " (cashserver: " + count(central, Property.class) + ")");
			} finally {
				// Shuts the server down even when a Mongo step throws; try-with-resources has
				// already closed the client by then.
				mongoServer.shutdownNow();
			}

			// Drops the store database only after the Mongo steps and only if none of them threw,
			// since an exception leaves the try before this line.
			managerDB.dropDB(STORE_ID, connection, CLUSTER_ID);
			System.out.println("6. dropped store database " + STORE_DATABASE + ": exists=" + exists(connection));
		}
	}

	/**
	 * MariaDB's driver reports the product name MySQL, which MigrationVersionHelper looks for.
	 */
	private static DataSource mariadb(String url, String user, String password) {
		DriverManagerDataSource dataSource = new DriverManagerDataSource(url, user, password);
		Properties properties = new Properties();
		properties.setProperty("useMysqlMetadata", "true");
		dataSource.setConnectionProperties(properties);
		return dataSource;
	}

	private static boolean exists(Connection connection) throws SQLException {
		// Scans the catalogs, which MariaDB reports as database names, for the store database.
		try (ResultSet catalogs = connection.getMetaData().getCatalogs()) {
			while (catalogs.next()) {
				if (STORE_DATABASE.equals(catalogs.getString(1))) {
					return true;
				}
			}
			return false;
		}
	}

	private static CashServerModeRepository cashServerModes(MongoClient mongo, String dbName) {
		return new MongoRepositoryFactory(new MongoTemplate(mongo, dbName)).getRepository(CashServerModeRepository.class);
	}

	/**
	 * Wires the migration as MongoStandIn does: Mongobee scanning the change set package for
	 * dbName, a MigrationMongoTemplate with its CashServerMode repository on the same database,
	 * and a settings holder that increments resets.
	 */
	private static void migrateMongo(MongoClient mongo, String dbName, AtomicInteger resets) throws Exception {
		Mongobee mongobee = new Mongobee(mongo);
		mongobee.setDbName(dbName);
		mongobee.setChangeLogsScanPackage("su.obvaza.migration.mongo.changeset");
		MigrationMongoTemplate migrationMongoTemplate = new MigrationMongoTemplate(mongo, dbName);
		migrationMongoTemplate.setCashServerModeRepository(cashServerModes(mongo, dbName));
		MongodbMigrationImpl migration = new MongodbMigrationImpl();
		migration.setMongobee(mongobee);
		migration.setMigrationMongoTemplate(migrationMongoTemplate);
		migration.setSettingsHolder(resets::incrementAndGet);
		migration.migrate(null, Collections.emptyMap());
	}

	private static long count(MongoTemplate template, Class<?> entityClass) {
		return template.count(new Query(), entityClass);
	}
}
