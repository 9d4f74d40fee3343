/*
 * Runs the Mongobee change sets as a MigrationDB implementation, sending their writes through the
 * filtering MigrationMongoTemplate and then resetting the settings holder. All three collaborators
 * come in through setters and must be set before migrate is called.
 */
package su.obvaza.migration.mongo.impl;

import com.github.mongobee.Mongobee;

import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.cashserver.core.SettingsHolder;
import su.obvaza.migration.MigrationDB;
import su.obvaza.migration.MigrationException;

public class MongodbMigrationImpl implements MigrationDB {

    private static final Logger log = LoggerFactory.getLogger(MongodbMigrationImpl.class);
    private Mongobee mongobee;
    private MigrationMongoTemplate migrationMongoTemplate;
    private SettingsHolder settingsHolder;

    @Override
    public boolean migrate(DataSource ds, Map<String, String> params) throws MigrationException {
        // The DataSource and params are not used by this migration.
        log.debug("Arguments for migration ignored, it's mongodb migration");
        try {
            // Set just before execute so change sets write through the template that skips the
            // excluded collections.
            mongobee.setMongoTemplate(migrationMongoTemplate);
            mongobee.execute();
            // Reached only after execute returns without throwing.
            settingsHolder.reset();
            return true;
        } catch (Exception e) {
            // Any failure is wrapped, so migrate never returns false.
            throw new MigrationException(e);
        }
    }

    public void setMongobee(Mongobee mongobee) {
        this.mongobee = mongobee;
    }

    public void setMigrationMongoTemplate(MigrationMongoTemplate migrationMongoTemplate) {
        this.migrationMongoTemplate = migrationMongoTemplate;
    }

    public void setSettingsHolder(SettingsHolder settingsHolder) {
        this.settingsHolder = settingsHolder;
    }
}
