package su.obvaza.migration.mongo.changeset;

import com.github.mongobee.changeset.ChangeLog;
import com.github.mongobee.changeset.ChangeSet;
import com.google.common.collect.ImmutableList;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.ServerInfo;

/**
 * Mongobee runs the change sets below in their order value and records each by id and author, so a
 * recorded one is not run again; renaming an id or author makes it run once more.
 */
@ChangeLog(order = "001")
public class DatabaseChangelogMain {
    @ChangeSet(order = "007", id = "007a", author = "devA")
    public void propertyCheckAlcoAndTobaccoExciseRemains(MongoTemplate mongoTemplate) {
        // The check against the local collection lets this change set run again without creating a
        // second document.
        boolean isPropertyExists = mongoTemplate.exists(
                Query.query(Criteria.where("key").is("CHECK_ALCOHOL_EXCISEMARK_REMAINS")),
                LocalProperty.class
        );
        // The tobacco setting is created only on this branch, so it is not inserted when the
        // alcohol setting already exists.
        if (!isPropertyExists) {
            // The value of the older global setting is carried over to the local one, and the
            // global document is removed so the key is held in only one place.
            Property notLocalProperty = mongoTemplate.findOne(Query.query(Criteria.where("key").is("CHECK_EXCISEMARK_REMAINS")), Property.class);
            LocalProperty localProperty = new LocalProperty();
            if (notLocalProperty != null) {
                mongoTemplate.remove(notLocalProperty);
                localProperty.setValue(notLocalProperty.getValue());
            } else {
                // The default must be one of the choices set below.
                localProperty.setValue("NOT_CHECK_REMAINS");
            }
            localProperty.setChoices(ImmutableList.of("NOT_CHECK_REMAINS", "CHECK_REMAINS_BY_TMCCODE", "CHECK_REMAINS_BY_BARCODE"));
            localProperty.setDataType(Property.DataType.TEXT);
            localProperty.setDescription("Контроль остатков при продаже алкогольной акцизной продукции");
            localProperty.setGroup("excise");
            localProperty.setKey("CHECK_ALCOHOL_EXCISEMARK_REMAINS");
            localProperty.setPosition(20);
            localProperty.setUnvisible(false);
            mongoTemplate.save(localProperty);

            localProperty = new LocalProperty();
            localProperty.setChoices(ImmutableList.of("NOT_CHECK_REMAINS", "CHECK_REMAINS_BY_TMCCODE", "CHECK_REMAINS_BY_BARCODE"));
            localProperty.setDataType(Property.DataType.TEXT);
            localProperty.setDescription("Контроль остатков при продаже табачной продукции");
            localProperty.setGroup("excise");
            localProperty.setKey("CHECK_TOBACCO_EXCISEMARK_REMAINS");
            localProperty.setPosition(22);
            localProperty.setUnvisible(false);
            localProperty.setValue("NOT_CHECK_REMAINS");
            mongoTemplate.save(localProperty);
        }
    }

    /**
     * This is guarded by an existence check like 007, so running it again adds nothing.
     */
    @ChangeSet(order = "008", id = "008a", author = "devA")
    public void insertPropertyCheckShoesExcisemarkWhiteList(MongoTemplate mongoTemplate) {
        boolean isPropertyExists = mongoTemplate.exists(
                Query.query(Criteria.where("key").is("CHECK_SHOES_EXCISEMARK_WHITE_LIST")),
                LocalProperty.class
        );
        if (!isPropertyExists) {
            LocalProperty localProperty = new LocalProperty();
            localProperty.setChoices(ImmutableList.of("NOT_CHECK", "CHECK_BY_MARKING_CODE", "CHECK_BY_MARKING_CODE_AND_BARCODE"));
            localProperty.setDataType(Property.DataType.TEXT);
            localProperty.setDescription("Проверять список разрешенных к продаже кодов маркировки обуви");
            localProperty.setGroup("excise");
            localProperty.setKey("CHECK_SHOES_EXCISEMARK_WHITE_LIST");
            localProperty.setPosition(17);
            localProperty.setUnvisible(false);
            localProperty.setValue("NOT_CHECK");
            mongoTemplate.save(localProperty);
        }
    }

    /**
     * This moves the global setting to the local collection under the same key, keeping its value,
     * as 007 does. The default "false" is stored as text for a BOOLEAN setting.
     */
    @ChangeSet(order = "009", id = "009a", author = "devA")
    public void replacePropertyCheckExcisemarkRelationshipToLocalProperty(MongoTemplate mongoTemplate) {
        boolean isPropertyExists = mongoTemplate.exists(
                Query.query(Criteria.where("key").is("CHECK_EXCISEMARK_RELATIONSHIP_TMCCODE_ALCOCODE")),
                LocalProperty.class
        );
        if (!isPropertyExists) {
            Property globalProperty = mongoTemplate.findOne(Query.query(Criteria.where("key").is("CHECK_EXCISEMARK_RELATIONSHIP_TMCCODE_ALCOCODE")), Property.class);
            LocalProperty localProperty = new LocalProperty();
            if (globalProperty != null) {
                mongoTemplate.remove(globalProperty);
                localProperty.setValue(globalProperty.getValue());
            } else {
                localProperty.setValue("false");
            }
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Контроль алкокодов при продаже акцизной продукции (только для алкоголя с акцизной маркой образца 2016 года)");
            localProperty.setGroup("excise");
            localProperty.setKey("CHECK_EXCISEMARK_RELATIONSHIP_TMCCODE_ALCOCODE");
            localProperty.setPosition(10);
            localProperty.setUnvisible(false);
            mongoTemplate.save(localProperty);
        }
    }

    @ChangeSet(order = "010", id = "010", author = "devB")
    public void addSmsTrafficTypeForProperty(MongoTemplate mongoTemplate) {
        // The setting is left alone when it is missing. The choice is appended without checking
        // whether it is already listed.
        Property property = mongoTemplate.findOne(Query.query(Criteria.where("key").is("SMS_GATE_TYPE")), Property.class);

        if (property != null) {
            property.getChoices().add("SMS_TRAFFIC");
            mongoTemplate.save(property);
        }
    }

    @ChangeSet(order = "011", id = "011", author = "devA")
    public void removePropertyAlwaysUnloadSalesAfterCloseShift(MongoTemplate mongoTemplate) {
        // This removes by a Property object that has only its key set, not by a query on the key.
        Property property = new Property();
        property.setKey("ALWAYS_UNLOAD_SALES_AFTER_CLOSE_SHIFT");
        mongoTemplate.remove(property);
    }

    @ChangeSet(order = "014", id = "014", author = "devC")
    public void addOnlineCheckEventNotifierUrlProperty(MongoTemplate mongoTemplate) {
        Property property = new Property();
        property.setDataType(Property.DataType.TEXT);
        property.setDescription("URL-адрес сервиса, для отправки уведомлений, об изменении онлайн-чеков");
        property.setKey("ONLINE_CHECK_EVENT_NOTIFIER_URL");
        property.setPosition(70);
        property.setRequired(false);
        mongoTemplate.save(property);
    }

    /**
     * Each listed key gets minValue 1.0, so a pool size below one is rejected wherever minValue is
     * enforced. Keys that are not stored are skipped, and other fields are not touched.
     */
    @ChangeSet(order = "015", id = "015", author = "devC")
    public void addMinValueInPoolSizeLocalProperties(MongoTemplate mongoTemplate) {
        mongoTemplate.updateMulti(
                Query.query(Criteria.where("key").in("DICTIONARY_HANDLER_POOL_SIZE", "EXCHANGE_HANDLER_POOL_SIZE",
                        "LOAD_SALE_HANDLER_POOL_SIZE", "SALE_HANDLER_POOL_SIZE", "SCALE_EXCHANGE_HANDLER_POOL_SIZE")),
                Update.update("minValue", 1.0),
                LocalProperty.class
        );
    }

    /**
     * Hidden by setUnvisible(true) and off by default, so the pincode transfer task does not start
     * until it is switched on.
     */
    @ChangeSet(order = "017", id = "017", author = "devA")
    public void addTransferPincodeSchedulerLocalProperty(MongoTemplate mongoTemplate) {
        LocalProperty transferPincodeProperty = new LocalProperty();
        transferPincodeProperty.setDataType(Property.DataType.BOOLEAN);
        transferPincodeProperty.setDescription("Запуск задачи прогрузки пинкодов из КС в БС при запуске кассового сервера");
        transferPincodeProperty.setKey("GENERATE_TRANSFER_PINCODE_SCHEDULER_SERVICE");
        transferPincodeProperty.setUnvisible(true);
        transferPincodeProperty.setValue("false");
        mongoTemplate.save(transferPincodeProperty);
    }

    @ChangeSet(order = "018", id = "018", author = "devD")
    public void addSmsRuTypeForProperty(MongoTemplate mongoTemplate) {
        // Same pattern as 010: the setting is skipped when absent, and the choice is appended with
        // no check for duplicates.
        Property property = mongoTemplate.findOne(Query.query(Criteria.where("key").is("SMS_GATE_TYPE")), Property.class);

        if (property != null) {
            property.getChoices().add("SMS_RU");
            mongoTemplate.save(property);
        }
    }

    @ChangeSet(order = "019", id = "019", author = "devA")
    public void insertPropertyCheckMedicExcisemarkWhiteList(MongoTemplate mongoTemplate) {
        LocalProperty property = new LocalProperty();
        property.setChoices(ImmutableList.of("NOT_CHECK", "CHECK_BY_MARKING_CODE", "CHECK_BY_MARKING_CODE_AND_BARCODE"));
        property.setDataType(Property.DataType.TEXT);
        property.setDescription("Проверять список разрешенных к продаже кодов маркировки лекарств");
        property.setGroup("excise");
        property.setKey("CHECK_MEDIC_EXCISEMARK_WHITE_LIST");
        property.setPosition(19);
        property.setUnvisible(false);
        property.setValue("NOT_CHECK");
        mongoTemplate.save(property);
    }

    /**
     * save writes by id, so the document with id "1" is replaced as a whole with these fields, or
     * inserted when absent.
     */
    @ChangeSet(order = "020", id = "020", author = "devE")
    public void updateVersionRest(MongoTemplate mongoTemplate) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setId("1");
        serverInfo.setVersionRest(150);
        mongoTemplate.save(serverInfo);
    }

    @ChangeSet(order = "021", id = "021", author = "devF")
    public void insertPropertyStoreRemaintmc(MongoTemplate mongoTemplate) {
        Property property = new Property();
        property.setDataType(Property.DataType.BOOLEAN);
        property.setDescription("Загружать остатки для товаров из продаж");
        property.setGroup("sales");
        property.setKey("STORE_REMAIN_TMC");
        property.setPosition(60);
        property.setUnvisible(false);
        property.setValue("false");
        mongoTemplate.save(property);
    }

    @ChangeSet(order = "022", id = "022", author = "devG")
    public void insertAndUpdateExciseMarkSettings(MongoTemplate mongoTemplate) {
        LocalProperty localProperty = new LocalProperty();
        localProperty.setKey("CHECK_MARKEDGOODS_EXCISEMARK_WHITE_LIST");
        localProperty.setValue("NOT_CHECK");
        localProperty.setDescription("Проверять список разрешенных к продаже кодов маркировки прочих товаров (молоко, вода, фототовары, парфюм, велосипеды, товары легкой промышленности, шины и покрышки, кресла-коляски и другие)");
        localProperty.setDataType(Property.DataType.TEXT);
        localProperty.setChoices(ImmutableList.of("NOT_CHECK", "CHECK_BY_MARKING_CODE", "CHECK_BY_MARKING_CODE_AND_BARCODE"));
        localProperty.setGroup("excise");
        localProperty.setUnvisible(false);
        localProperty.setPosition(19);
        mongoTemplate.save(localProperty);
        
        // updateFirst changes at most one matching document and only its description. It does
        // nothing when the key is absent.
        Query query = Query.query(Criteria.where("key").is("CHECK_TOBACCO_EXCISEMARK_WHITE_LIST"));
        mongoTemplate.updateFirst(query, Update.update("description","Проверять список разрешенных к продаже кодов маркировки табачной продукции"), LocalProperty.class);
    }
}
