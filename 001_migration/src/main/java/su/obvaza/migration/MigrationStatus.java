package su.obvaza.migration;

/**
 * Progress of a migration, as Migrate.getProgress() reports it to the calling program.
 */
public class MigrationStatus {
}
