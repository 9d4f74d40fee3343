/*
 * Adds to the two migrateDB operations methods that create or drop a named database, each failing
 * with MigrationException.
 */
package su.obvaza.migration;

import su.obvaza.cashserver.core.DBType;

public interface Migration extends SimpleMigration {

    void createDB(String dbName, String psqlDBType) throws MigrationException;

    void createDB(DBType type, String host_name, String dbName) throws MigrationException;

    void dropDB(String host_name, String dbName) throws MigrationException;
}
