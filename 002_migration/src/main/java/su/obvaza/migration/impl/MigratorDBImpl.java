/*
 * Applies a Liquibase changelog from the classpath to one store schema of a data source, through a
 * SpringLiquibase that builds a Liquibase subclass. That subclass adds reserved words, strips the
 * classpath: prefix from change set paths and forces legacy identifier quoting. migrate checks its
 * arguments, adds the migration version to the caller's parameter map and derives the schema name
 * from clusterId, dbNamePrefix and storeId. It runs the update through afterPropertiesSet and
 * turns a LiquibaseException into a MigrationException. A thread-local scope manager is installed
 * once, when the class loads.
 */
package su.obvaza.migration.impl;

import com.google.common.collect.ImmutableList;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import liquibase.Liquibase;
import liquibase.Scope;
import liquibase.ScopeManager;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.AbstractChangeExecListener;
import liquibase.database.Database;
import liquibase.database.DatabaseConnection;
import liquibase.database.ObjectQuotingStrategy;
import liquibase.exception.LiquibaseException;
import liquibase.integration.spring.SpringLiquibase;
import liquibase.integration.spring.SpringResourceAccessor;
import liquibase.resource.ResourceAccessor;
import liquibase.sqlgenerator.SqlGeneratorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassRelativeResourceLoader;
import org.springframework.core.io.support.ResourcePatternUtils;

import su.obvaza.migration.MigrationDB;
import su.obvaza.migration.MigrationException;

public class MigratorDBImpl implements MigrationDB {

	private final String changeLogFile;
	private final String contexts;
	private String dbNamePrefix;
	private static final Logger log = LoggerFactory.getLogger(MigratorDBImpl.class);
	static {
		// Runs once per class load and replaces the Liquibase scope manager for the whole process,
		// so migrations on separate threads each see their own database scope.
		Scope.setScopeManager(new ThreadLocalScopeManager());
	}

	public MigratorDBImpl(String changeLogFile, String contexts) {
		this.changeLogFile = changeLogFile;
		this.contexts = contexts;
	}

	public String getChangeLogFile() {
		return changeLogFile;
	}

	public String getContexts() {
		return contexts;
	}

	@Override
	public boolean migrate(DataSource ds, Map<String, String> params) throws MigrationException {
		log.trace("begin migration process ...");
		if (getChangeLogFile() == null) {
			log.error("changeLogFile is null");
			throw new IllegalArgumentException("Cannot run Liquibase, liquibase.changelog is not set");
		}
		if (ds == null) {
			log.error("connection is null");
			throw new IllegalArgumentException("Cannot run Liquibase, connection is not set");
		}
		if (params == null) {
			log.error("params is null");
			throw new IllegalArgumentException("Cannot run Liquibase, params is not set");
		}
		
		// Writes into the caller's map, so the map must be mutable; an unmodifiable map throws
		// UnsupportedOperationException here. The value reaches the changelog as the
		// migrate_version parameter.
		params.put("migrate_version", String.valueOf(MIGRATION_VERSION));
		SpringLiquibase springLiquibase = new SpringLiquibase() {
			@Override
			protected Liquibase createLiquibase(Connection c) throws LiquibaseException {
				SpringResourceAccessor resourceAccessor = createResourceOpener();
				Liquibase liquibase = null;
				try {
					liquibase = new MyLiquibase(getChangeLog(), resourceAccessor, createDatabase(c, resourceAccessor));
					// parameters is the SpringLiquibase field filled by setChangeLogParameters
					// below, so every entry of params, migrate_version included, becomes a
					// changelog parameter.
					if (parameters != null) {
						for (Map.Entry<String, String> entry : parameters.entrySet()) {
							liquibase.setChangeLogParameter(entry.getKey(), entry.getValue());
						}
					}
					if (isDropFirst()) {
						liquibase.dropAll();
					}
				} catch (Exception e) {
					log.severe("Error while creating liquibase for migration: {}", e);
					throw new LiquibaseException(e);
				}

				// A failed creation is thrown on above, so migrate reports it as a MigrationException.
				if (liquibase != null) {
					// Logs the SQL each change will generate just before it runs, so the log shows
					// the exact statements leading up to a failed migration.
					liquibase.setChangeExecListener(new AbstractChangeExecListener() {
						@Override
						public void willRun(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
							log.info(String.format("Will run next changes: %s", Arrays.toString(SqlGeneratorFactory.getInstance().generateSql(change, database))));
						}
					});
				}
				return liquibase;
			}
		};
		// Example: clusterId c1, prefix artixcs and storeId 42 give c1artixcs42. A missing key or
		// an unset prefix is concatenated as the text null.
		String schemaName = params.get("clusterId")+dbNamePrefix + params.get("storeId");
		springLiquibase.setDataSource(ds);
		springLiquibase.setDefaultSchema(schemaName);
		springLiquibase.setChangeLogParameters(params);
		springLiquibase.setChangeLog("classpath:" + getChangeLogFile());
		// Resolves the classpath: changelog location, and files it includes, through a loader tied
		// to this class.
		springLiquibase.setResourceLoader(ResourcePatternUtils.getResourcePatternResolver(new ClassRelativeResourceLoader(this.getClass())));
		try {
			log.debug("Migrate for DB {} begin, changelog file: {}", schemaName, changeLogFile);
			// afterPropertiesSet performs the update itself: it opens a connection from the data
			// source and applies change sets not yet recorded in the target schema.
			springLiquibase.afterPropertiesSet();
			log.debug("Migrate for DB {} complete, changelog file: {}", schemaName, changeLogFile);
		} catch (LiquibaseException e) {
			log.error("error in migration", e);
			throw new MigrationException(e);
		}
		log.trace("end migration process ...");
		return true;
	}

	public String getDbNamePrefix() {
		return dbNamePrefix;
	}

	public void setDbNamePrefix(String dbNamePrefix) {
		this.dbNamePrefix = dbNamePrefix;
	}

	private static class MyLiquibase extends Liquibase {

		/**
		 * Added as reserved words so that, under legacy quoting, identifiers with these names are
		 * quoted in generated SQL.
		 */
		private static final List<String> FIXED_RESERVED_WORDS_MYSQL_8 = ImmutableList.of("ROW", "RANK", "SYSTEM");

		public MyLiquibase(String changeLogFile, ResourceAccessor resourceAccessor, DatabaseConnection conn) throws LiquibaseException {
			super(changeLogFile, resourceAccessor, conn);
			database.addReservedWords(FIXED_RESERVED_WORDS_MYSQL_8);
		}

		public MyLiquibase(String changeLogFile, ResourceAccessor resourceAccessor, Database database) throws LiquibaseException {
			super(changeLogFile, resourceAccessor, database);
			database.addReservedWords(FIXED_RESERVED_WORDS_MYSQL_8);
		}

		public MyLiquibase(DatabaseChangeLog changeLog, ResourceAccessor resourceAccessor, Database database) {
			super(changeLog, resourceAccessor, database);
			database.addReservedWords(FIXED_RESERVED_WORDS_MYSQL_8);
		}

		@Override
		public DatabaseChangeLog getDatabaseChangeLog() throws LiquibaseException {
			DatabaseChangeLog databaseChangeLog = super.getDatabaseChangeLog();
			for (ChangeSet changeSet : databaseChangeLog.getChangeSets()) {
				// Liquibase identifies an applied change set partly by its file path, so removing
				// the prefix keeps the recorded path stable; for example,
				// classpath:db/changelog.xml is stored as db/changelog.xml.
				changeSet.setFilePath(changeSet.getFilePath().replaceFirst("^classpath:", ""));
			}
			databaseChangeLog.setObjectQuotingStrategy(ObjectQuotingStrategy.LEGACY);
			return databaseChangeLog;
		}
	}

	/**
	 * Keeps scopes that carry a database per thread and all other scopes in one shared root, so
	 * parallel migrations do not see each other's database.
	 */
	private static class ThreadLocalScopeManager extends ScopeManager {
		private Scope rootScope;
		private final ThreadLocal<Scope> threadScope = new ThreadLocal<Scope>();


		@Override
		public Scope getCurrentScope() {
			Scope scope = threadScope.get();
			return (scope != null) ? scope : rootScope;
		}

		@Override
		protected void setCurrentScope(Scope scope) {
			// A scope without a database replaces the shared root and clears this thread's own
			// scope, after which getCurrentScope falls back to the root.
			if (scope.getDatabase() == null) {
				rootScope = scope;
				threadScope.remove();
			} else {
				threadScope.set(scope);
			}
		}

		@Override
		protected Scope init(Scope scope) throws Exception {
			return scope;
		}
	}
}
