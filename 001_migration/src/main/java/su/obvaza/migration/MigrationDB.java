package su.obvaza.migration;

import java.util.Map;

import javax.sql.DataSource;

/**
 * Все необходимые миграции для старых данных (БД).
 */
public interface MigrationDB {
	/**
	 * Номер версии миграции БД.
	 */
	public static final int MIGRATION_VERSION = 222;

	/**
	 * Выполнить миграцию.
	 */
	boolean migrate(DataSource ds, Map<String, String> params) throws MigrationException;
}
