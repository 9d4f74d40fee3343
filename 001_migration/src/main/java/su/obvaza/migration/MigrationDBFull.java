package su.obvaza.migration;

/**
 * Все необходимые миграции для старых данных (БД)
 */
public interface MigrationDBFull {
	/**
	 * Выполнить миграцию.
	 */
	void migrate() throws MigrationException;
}
