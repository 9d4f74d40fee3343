package su.obvaza.migration;

import su.obvaza.cashserver.core.DBType;

/**
 * Entry points for moving data between databases. Every transfer can fail with MigrationException,
 * or with NotEnoughFreeSpaceException, a separate checked type.
 */
public interface Migrate {

	/**
	 * 	Переносим все в одну большую базу
	 */
	void migrateFull() throws MigrationException, NotEnoughFreeSpaceException;

	/**
	 * 	Переносим по репозиторно, но в местной базе данных.
	 * 	Организуем это дронами.
	 * @throws NotEnoughFreeSpaceException 
	 */
	void migrateInner() throws MigrationException, NotEnoughFreeSpaceException;

	/**
	 * 	Переносим все базы описанных репозиториев.
	 */
	void migrateAll(DBType type) throws MigrationException, NotEnoughFreeSpaceException;

	/**
	 * 	Переносим все базы описанных репозиториев для указанного репозитория.
	 */
	void migrateAll(DBType type, String repositoryName) throws MigrationException, NotEnoughFreeSpaceException;

	/**
	 * 	Переносим данные в указанный магазин, которые находятся в указнной лог-базе данных
	 * @throws NotEnoughFreeSpaceException
	 */
	void migrateStore(DBType type, String key, String db) throws MigrationException, NotEnoughFreeSpaceException;

	public void migrateStores(DBType type) throws MigrationException, NotEnoughFreeSpaceException;
	
	/**
	 * Same as the overload above, but also takes a filename.
	 */
	public void migrateStores(DBType type, String filename) throws MigrationException, NotEnoughFreeSpaceException;
	
	/**
	 * @return
	 * Переносить ли справочники
	 */
	public boolean migrateDictionaries();
	
	/**
	 * Declared apart from migrateDictionaries(), so implementations define both.
	 */
	public boolean isMigrateDictionaries();

	/**
	 * @return
	 * Переносить ли продажи с разными КПП в разные Stores
	 */
	public boolean migrateSales();

	/**
	 * Declared apart from migrateSales(), so implementations define both.
	 */
	public boolean isMigrateSales();
	
	public boolean migrateMongodb();
	
	/**
	 * @return Прогресс миграции
	 */
	public MigrationStatus getProgress();
	
	public Integer fileMigrateVersion();
}
