/*
 * Reads one repository's migration version from the migrate_version table in the named schema. It
 * returns 0 when no row matches or the lookup fails.
 */
package su.obvaza.migration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataAccessException;

public class MigrationVersionHelper {
	private static final Logger log = LoggerFactory.getLogger(MigrationVersionHelper.class);
	private final static String GET_MIGRATE_VERSION = "SELECT version FROM `%s`.migrate_version WHERE repository_id = ?";

	private MigrationVersionHelper() {
	}

	public static Integer getMigrationVersion(DataSource ds, String dbName, String defaultRepositoryName,
			Boolean psql) {
		int curMigrateVersion = 0;
		try (Connection cn = ds.getConnection()) {
			final String selectMigrateVersionStr;
			// When psql is null, the dialect is taken from the connection: any product name
			// without "mysql" counts as PostgreSQL-style, so the backtick identifier quoting is
			// swapped for double quotes.
			if (psql == null) { // если признак psql не выставлен, определить тип
															// БД самостоятельно
				psql = !cn.getMetaData().getDatabaseProductName().toLowerCase().contains("mysql");
			}
			if (psql) {
				selectMigrateVersionStr = GET_MIGRATE_VERSION.replace("`", "\"");
			} else {
				selectMigrateVersionStr = GET_MIGRATE_VERSION;
			}
			// dbName is formatted into the quoted identifier because identifiers cannot be bound
			// parameters; only the repository id is bound.
			try (PreparedStatement st = cn.prepareStatement(String.format(selectMigrateVersionStr, dbName))) {
				st.setString(1, defaultRepositoryName);
				try (ResultSet rs = st.executeQuery()) {
					if (rs.next()) {
						curMigrateVersion = rs.getInt("version");
					}
				}
			}
		} catch (DataAccessException | SQLException e) {
			// Failures are logged and swallowed, so callers get 0 rather than an exception.
			log.warn("Can't get current migrate version for {}", dbName, e);
		}
		return curMigrateVersion;
	}
}
