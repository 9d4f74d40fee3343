package su.obvaza.migration;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The MariaDB and PostgreSQL servers on loopback that .ci/servers.sh starts. URL, user and
 * password come from system properties or environment variables (mariadb.url or MARIADB_URL, and
 * so on), with that script's values as defaults.
 */
public final class StoreServers {

	private StoreServers() {
	}

	/**
	 * MariaDB, with the given database selected when it is not empty. The driver reports the
	 * product name MySQL, which MigrationVersionHelper looks for, as the calling program's MySQL
	 * data sources do.
	 */
	public static DataSource mariadb(String database) {
		DriverManagerDataSource dataSource = dataSource("mariadb", "jdbc:mariadb://127.0.0.1:3307/", "root", database);
		Properties properties = new Properties();
		properties.setProperty("useMysqlMetadata", "true");
		dataSource.setConnectionProperties(properties);
		return dataSource;
	}

	public static DataSource postgres() {
		return dataSource("postgres", "jdbc:postgresql://127.0.0.1:5433/postgres", "postgres", "");
	}

	private static DriverManagerDataSource dataSource(String server, String url, String user, String database) {
		return new DriverManagerDataSource(setting(server, "url", url) + database, setting(server, "user", user),
				setting(server, "password", ""));
	}

	private static String setting(String server, String name, String defaultValue) {
		String value = System.getenv((server + "_" + name).toUpperCase());
		return System.getProperty(server + "." + name, value == null ? defaultValue : value);
	}
}
