package su.obvaza.migration.mongo.changeset;

import com.github.mongobee.changeset.ChangeLog;
import com.github.mongobee.changeset.ChangeSet;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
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

/**
 * Loads reference data from gzipped resources that hold one JSON document per line.
 */
@ChangeLog(order = "002")
public class DatabaseChangelogLocalities {

    private static final Logger log = LoggerFactory.getLogger(DatabaseChangelogLocalities.class);

    @ChangeSet(order = "001", id = "005", author = "kmv")
    public void insertRegions(DB db) throws IOException {
        // Dropping first keeps a rerun from duplicating documents.
        db.getCollection("region").drop();
        Mapper mapper = new JacksonMapper.Builder().build();
        try (BufferedReader regionsStream = new BufferedReader(new InputStreamReader(
                new GZIPInputStream(getClass().getClassLoader().getResourceAsStream(
                        "su/obvaza/cashserver/changelog/mongo/localities/regions.json.gz")),
                StandardCharsets.UTF_8))) {
            while (regionsStream.ready()) {
                new MongoCollection(db.getCollection("region"), mapper).insert(regionsStream.readLine());
            }
        }
    }

    @ChangeSet(order = "002", id = "006", author = "kmv")
    public void insertLocalities(DB db) {
        db.getCollection("locality").drop();

        // Localities load on a separate non-daemon thread. The changeset returns before the data
        // is in place, and the JVM stays alive until loading ends.
        new ThreadFactoryBuilder().setDaemon(false).setNameFormat("migr_localities").build().newThread(() -> {
            log.info("Start migrate localities...");
            Mapper mapper = new JacksonMapper.Builder().build();
            try (BufferedReader regionsStream = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(getClass().getClassLoader().getResourceAsStream(
                            "su/obvaza/cashserver/changelog/mongo/localities/localities.json.gz")),
                    StandardCharsets.UTF_8))) {
                while (regionsStream.ready()) {
                    new MongoCollection(db.getCollection("locality"), mapper).insert(regionsStream.readLine());
                }
            } catch (Exception exception) {
                log.error("LOCALITIES MIGRATION ERROR (localities can't be migrated in future!): ", exception);
                // This ends only the loader thread. The changeset has already returned and is
                // treated as done, so it is not run again.
                throw new RuntimeException(exception);
            }
            log.info("Localities success migrated");
        }).start();
    }
}
