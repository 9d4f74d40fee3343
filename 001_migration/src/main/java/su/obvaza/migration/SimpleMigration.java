/*
 * Declares migrating one named database, with or without a DBType, failing with
 * MigrationException.
 */
package su.obvaza.migration;

import su.obvaza.cashserver.core.DBType;

public interface SimpleMigration {
    void migrateDB(String dbName, String psqlDBType) throws MigrationException;

    void migrateDB(DBType type, String dbName, String psqlDBType) throws MigrationException;
}
