/*
 * Reloads two reference collections, region and locality, as Mongobee change sets ordered under
 * changelog 002. Each change set drops its collection, then reads a gzipped classpath file line by
 * line and inserts every line as one JSON document through Jongo. The collection therefore ends up
 * holding exactly the file's contents. A missing resource makes the GZIPInputStream constructor
 * throw, which fails the change set.
 */
package su.obvaza.migration.mongo.changeset;

import com.github.mongobee.changeset.ChangeLog;
import com.github.mongobee.changeset.ChangeSet;
import com.mongodb.DB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.jongo.Mapper;
import org.jongo.MongoCollection;
import org.jongo.marshall.jackson.JacksonMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChangeLog(order = "002")
public class DatabaseChangelogLocalities {

    private static final Logger log = LoggerFactory.getLogger(DatabaseChangelogLocalities.class);

    @ChangeSet(order = "001", id = "005", author = "kmv")
    public void insertRegions(DB db) throws IOException {
        // Dropping first means a rerun after a partial load starts from an empty collection
        // instead of duplicating documents.
        db.getCollection("region").drop();
        Mapper mapper = new JacksonMapper.Builder().build();
        try (BufferedReader regionsStream = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(getClass().getClassLoader().getResourceAsStream(
                        "su/obvaza/cashserver/changelog/mongo/localities/regions.json.gz")),
                StandardCharsets.UTF_8))) {
            for (String line = regionsStream.readLine(); line != null; line = regionsStream.readLine()) {
                // Each line must be a complete JSON document; a malformed line fails the insert
                // and stops the load partway.
                new MongoCollection(db.getCollection("region"), mapper).insert(line);
            }
        }
    }

    @ChangeSet(order = "002", id = "006", author = "kmv")
    public void insertLocalities(DB db) {
        db.getCollection("locality").drop();

        // The changeset returns only once the data is in place, and a failure fails it, so it runs
        // again on the next migration.
        log.info("Start migrate localities...");
        Mapper mapper = new JacksonMapper.Builder().build();
        try (BufferedReader localitiesStream = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(getClass().getClassLoader().getResourceAsStream(
                        "su/obvaza/cashserver/changelog/mongo/localities/localities.json.gz")),
                StandardCharsets.UTF_8))) {
            for (String line = localitiesStream.readLine(); line != null; line = localitiesStream.readLine()) {
                new MongoCollection(db.getCollection("locality"), mapper).insert(line);
            }
        } catch (Exception exception) {
            log.error("LOCALITIES MIGRATION ERROR: ", exception);
            // Rethrown unchecked because this method declares no checked exception; the log entry
            // marks the failure before Mongobee sees it.
            throw new RuntimeException(exception);
        }
        log.info("Localities success migrated");
    }
}
