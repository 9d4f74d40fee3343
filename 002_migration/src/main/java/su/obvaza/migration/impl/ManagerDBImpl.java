/*
 * Creates and drops a per-store database named by the cluster id, then a prefix (default artixcs),
 * then the store id. It does this by filling two SQL templates and running them on a connection
 * the caller supplies and keeps. init must run before createDB or dropDB, since it writes the
 * prefix into both templates once, and a prefix set afterwards never reaches them. Both operations
 * log and swallow any failure, so callers get no exception.
 */
package su.obvaza.migration.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.migration.ManagerDB;

public class ManagerDBImpl implements ManagerDB{

	private static final Logger log = LoggerFactory.getLogger(ManagerDBImpl.class);
	private String dbNamePrefix = "artixcs";

	private String createDatabaseTemplate = "create database if not exists `${clusterId}$dbname$${storeId}` character set 'utf8'";
	private String dropDatabaseTemplate = "drop database if  exists `${clusterId}$dbname$${storeId}`";

	@Override
	public void init() {
		// Example: with the default prefix, the create template's name part becomes
		// ${clusterId}artixcs${storeId}, and later clusterId c1 with storeId 42 yields
		// c1artixcs42.
		createDatabaseTemplate = createDatabaseTemplate.replace("$dbname$", dbNamePrefix);
		dropDatabaseTemplate = dropDatabaseTemplate.replace("$dbname$", dbNamePrefix);
	}

	@Override
	public void createDB(String storeId, Connection connection, String clusterId) {
		try (Statement statement = connection.createStatement()){
			String sql = TemplateStringUtils.modifyString(createDatabaseTemplate, storeId,clusterId);
			log.trace("create DB sql={}",sql);
			statement.execute(sql);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private static void closeStatement(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void dropDB(String storeId, Connection connection, String clusterId) {
		Statement statement = null;
		try {
			statement = connection.createStatement();
			String sql = TemplateStringUtils.modifyString(dropDatabaseTemplate, storeId,clusterId);
			log.trace("drop DB sql={}",sql);
			statement.execute(sql);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			closeStatement(statement);
			log.trace("finally drop DB");
		}
	}

	public String getDbNamePrefix() {
		return dbNamePrefix;
	}

	public void setDbNamePrefix(String dbNamePrefix) {
		this.dbNamePrefix = dbNamePrefix;
	}
}
