/*
 * Starts an in-memory Mongo server on a free loopback port, connects one client to it, and runs
 * MongodbMigrationImpl through that client. The server, the client and the resets counter live as
 * long as the instance. Repeated migrate calls on one instance therefore see the same databases
 * and add to the same count. close releases the client and then the server.
 */
package su.obvaza.migration.mongo.impl;

import com.github.mongobee.Mongobee;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import java.util.Collections;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.repository.support.MongoRepositoryFactory;

import de.bwaldvogel.mongo.MongoServer;
import su.obvaza.cashserver.core.cashregistry.repository.CashServerModeRepository;
import su.obvaza.migration.MigrationException;
import su.obvaza.stubs.mongo.DbRefPullMemoryBackend;

/**
 * The Mongo stand-in from stubs/ on loopback, and MongodbMigrationImpl wired on it the way the
 * calling program wires it.
 */
class MongoStandIn implements AutoCloseable {

	private final MongoServer server = new MongoServer(new DbRefPullMemoryBackend());
	final MongoClient mongo;
	int resets;

	MongoStandIn() {
		// Port 0 lets the system pick a free port; the mongo.host system property can replace the
		// loopback address.
		server.bind(System.getProperty("mongo.host", "127.0.0.1"), 0);
		// Connects to the address actually bound, because the port is only known once bind has
		// run.
		mongo = new MongoClient(new ServerAddress(server.getLocalAddress()));
	}

	MongoTemplate template(String dbName) {
		return new MongoTemplate(mongo, dbName);
	}

	/**
	 * Runs every change log on the database and returns the template the change sets wrote
	 * through.
	 */
	MigrationMongoTemplate migrate(String dbName) throws MigrationException {
		Mongobee mongobee = new Mongobee(mongo);
		mongobee.setDbName(dbName);
		mongobee.setChangeLogsScanPackage("su.obvaza.migration.mongo.changeset");
		MigrationMongoTemplate migrationMongoTemplate = new MigrationMongoTemplate(mongo, dbName);
		migrationMongoTemplate.setCashServerModeRepository(
				new MongoRepositoryFactory(template(dbName)).getRepository(CashServerModeRepository.class));
		MongodbMigrationImpl migration = new MongodbMigrationImpl();
		migration.setMongobee(mongobee);
		migration.setMigrationMongoTemplate(migrationMongoTemplate);
		// Each call of the settings holder bumps resets, which the tests read to see whether and
		// how often it ran.
		migration.setSettingsHolder(() -> resets++);
		migration.migrate(null, Collections.emptyMap());
		return migrationMongoTemplate;
	}

	@Override
	public void close() {
		mongo.close();
		server.shutdownNow();
	}
}
