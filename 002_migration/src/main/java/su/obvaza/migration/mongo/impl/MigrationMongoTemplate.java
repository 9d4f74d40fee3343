/*
 * Runs Spring Data Mongo writes through a MongoTemplate that silently skips saves, single inserts
 * and batch inserts to certain collections, logging each skip instead. A write is skipped only
 * when both hold: the collection name, lowercased, matches the lowercased simple class name of a
 * mapped entity whose McsInfoDiscovery annotation has sendEntityAtMiddle set, and the latest
 * CashServerMode record has hierarchy mode MIDDLE. Each write override rebuilds that name list
 * from the mapping context, and queries the mode repository only when the name is already in the
 * list.
 */
package su.obvaza.migration.mongo.impl;

import com.mongodb.Mongo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mapping.PersistentEntity;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.convert.MongoWriter;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.util.CollectionUtils;

import su.obvaza.cashserver.core.cashregistry.domain.CashServerMode;
import su.obvaza.cashserver.core.cashregistry.domain.annotation.McsInfoDiscovery;
import su.obvaza.cashserver.core.cashregistry.repository.CashServerModeRepository;

public class MigrationMongoTemplate extends MongoTemplate {

    private static final Logger log = LoggerFactory.getLogger(MigrationMongoTemplate.class);

    /**
     * Injected by qualifier, or set through the setter below when the template is built by hand;
     * getCashServerMode needs it.
     */
    @Autowired
    @Qualifier("cashServerModeRepositoryOriginal")
    private CashServerModeRepository cashServerModeRepository;


    public MigrationMongoTemplate(Mongo mongo, String databaseName) {
        super(mongo, databaseName);
    }

    public void setCashServerModeRepository(CashServerModeRepository cashServerModeRepository) {
        this.cashServerModeRepository = cashServerModeRepository;
    }

    public CashServerMode getCashServerMode() {
        // Fetches one record sorted by _id descending, so the result is the record with the
        // highest _id.
        List<CashServerMode> cashServerModes = cashServerModeRepository.findAll(new PageRequest(0, 1, new Sort(Sort.Direction.DESC, "_id"))).getContent();

        if (CollectionUtils.isEmpty(cashServerModes)) {
            // An empty collection yields a fresh CashServerMode, so the overrides can read its
            // hierarchy mode without a null check.
            return new CashServerMode();
        }

        return cashServerModes.get(0);
    }

    /**
     * Rebuilt on every call by scanning all persistent entities in the mapping context, e.g. an
     * annotated class FooBar adds "foobar", so a collection stored under another name never
     * matches.
     */
    private List<String> getCollectionExcludeMigration(){
        List<String> excludeListToMigration = new ArrayList<>();

        for(PersistentEntity<?,?> entity : this.getConverter().getMappingContext().getPersistentEntities()){
            Class<?> type = entity.getTypeInformation().getType();
            if(type.isAnnotationPresent(McsInfoDiscovery.class)) {
                McsInfoDiscovery mcsInfoDiscovery = type.getAnnotation(McsInfoDiscovery.class);
                if(mcsInfoDiscovery.sendEntityAtMiddle()) {
                    excludeListToMigration.add(type.getSimpleName().toLowerCase());
                }
            }
        }
        return excludeListToMigration;
    }

    /**
     * Override for ignoring doInsertBatch (insert many, insertAll), for MIDDLE MCS saving some collections
     */
    @Override
    protected <T> void doInsertBatch(String collectionName, Collection<? extends T> batchToSave, MongoWriter<T> writer) {
        // StringUtils.lowerCase returns null for a null name, contains then gives false, and the
        // batch goes to super.
        if(getCollectionExcludeMigration().contains(StringUtils.lowerCase(collectionName))
                && getCashServerMode().getHierarhyMode() == CashServerMode.HierarhyMode.MIDDLE){
            log.info("Operation doInsertBatch(insertAll or variation) ignored for collection {} in MCS migration", collectionName);
        } else {
            super.doInsertBatch(collectionName, batchToSave, writer);
        }
    }

    /**
     * Override for ignoring save, for MIDDLE MCS saving some collections
     */
    @Override
    public void save(Object objectToSave, String collectionName) {

        // Unlike the batch override, collectionName must be non-null here because toLowerCase is
        // called on it directly.
        if(getCollectionExcludeMigration().contains(collectionName.toLowerCase()) && getCashServerMode().getHierarhyMode() == CashServerMode.HierarhyMode.MIDDLE) {

            log.info("Operation SAVE ignored for collection {} in MCS migration", collectionName);
        } else {
            super.save(objectToSave, collectionName);
        }
    }

    /**
     * Override for ignoring save, for MIDDLE MCS saving some collections
     */
    @Override
    public void save(Object objectToSave) {
        // No collection name is passed in, so one is derived from the class's @Document
        // annotation.
        Class<?> clazz = objectToSave.getClass();
        String collectionName = null;
        if (clazz.isAnnotationPresent(Document.class)) {
            Document document = clazz.getAnnotation(Document.class);
            // An empty collection attribute falls back to the simple class name, e.g. @Document on
            // Receipt gives "Receipt".
            if (StringUtils.isEmpty(document.collection())) {
                collectionName = clazz.getSimpleName();
            } else {
                collectionName = document.collection();
            }
        }

        // A class without @Document leaves collectionName null, so the filter is skipped and
        // super.save runs.
        if (StringUtils.isNotEmpty(collectionName) && getCollectionExcludeMigration().contains(collectionName.toLowerCase())
                && getCashServerMode().getHierarhyMode() == CashServerMode.HierarhyMode.MIDDLE
                ) {
            log.info("Operation SAVE ignored for collection {} in MCS migration", collectionName);
        } else {
            super.save(objectToSave);
        }
    }

    /**
     * Override for ignoring insert, for MIDDLE MCS saving some collections
     */
    @Override
    protected <T> void doInsert(String collectionName, T objectToSave, MongoWriter<T> writer) {

        // Covers single-object inserts; the check is the same as in save(Object, String).
        if(getCollectionExcludeMigration().contains(collectionName.toLowerCase()) && getCashServerMode().getHierarhyMode() == CashServerMode.HierarhyMode.MIDDLE) {

            log.info("Operation INSERT ignored for collection {} in MCS migration", collectionName);
        } else {
            super.doInsert(collectionName, objectToSave, writer);
        }
    }
}
