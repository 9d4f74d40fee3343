/*
 * Mongobee changelog 004 holds nine change sets, each applied once in its order, that adjust
 * settings stored in MongoDB through a MongoTemplate. Most insert a new Property or LocalProperty
 * document with a type, description, group, position and default value. Others reword an existing
 * property's description, grant a new right to every existing user role and web user, and add a
 * parameter to one exchange type. The inserts do not check for an existing document of the same
 * name, so each relies on Mongobee running its change set only once.
 */
package su.obvaza.migration.mongo.changeset;

import com.github.mongobee.changeset.ChangeLog;
import com.github.mongobee.changeset.ChangeSet;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.UserRole;
import su.obvaza.cashserver.core.cashregistry.domain.WebUser;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeParam;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;
import su.obvaza.cashserver.rights.UserRights;

@ChangeLog(order = "004")
public class DatabaseChangelogV5 {

    /**
     * Название поля, в котором хранится название свойства
     */
    private static final String PROPERTY_NAME = "propertyName";

    /**
     * Добавление параметра, запрещающего выгрузку товаров с нулевой ценой
     */
    @ChangeSet(order = "001", id = "001", author = "arz")
    public void addDiscountPriceCalculatingProperties(MongoTemplate mongoTemplate) {
        // A boolean in the scale group at position 470, off by default; positions 480 and 490
        // below place the later scale properties after it.
        Property property = new Property();
        property.setDataType(Property.DataType.BOOLEAN);
        property.setDescription("Не выгружать товары с нулевой ценой");
        property.setGroup("scale");
        property.setPropertyName("UNLOAD_TMC_WITH_ZERO_PRICE_ENABLED");
        property.setKey("");
        property.setPosition(470);
        property.setUnvisible(false);
        property.setValue("false");
        mongoTemplate.insert(property);
    }

    @ChangeSet(order = "002", id = "002", author = "kil")
    public void addCountMessageInQueueBeforeShowErrorProperties(MongoTemplate mongoTemplate) {
        // Default 5 with a lower bound of 2.0; no position is set, unlike the Property inserts in
        // this class.
        LocalProperty property = new LocalProperty();
        property.setDataType(Property.DataType.INTEGER);
        property.setDescription("Кол-во сообщений в очереди, до отображения ошибки");
        property.setGroup("dicts");
        property.setPropertyName("COUNT_MESSAGE_IN_QUEUE_BEFORE_SHOW_ERROR");
        property.setKey("");
        property.setUnvisible(false);
        property.setValue("5");
        property.setMinValue(2.0);
        mongoTemplate.insert(property);
    }

    /**
     * Поправим описание параметра сохранения истории изменений карт и клиентов
     */
    @ChangeSet(order = "003", id = "003", author = "chie")
    public void fixNameAndDescriptionOfEnableClientAndCardChangesStoring(MongoTemplate mongoTemplate) {
        // updateFirst changes at most one document and does nothing when no property has this
        // name, so the change set still succeeds on a database without it.
        Query query = new Query(Criteria.where(PROPERTY_NAME).is("ENABLE_CLIENT_AND_CARD_CHANGES_STORING"));
        Update update = new Update();
        update.set("description", "Сохранять историю изменений справочников карт и клиентов в БД. После изменения параметра необходимо " +
                "провести миграцию БД справочников");
        mongoTemplate.updateFirst(query, update, Property.class);
    }

    /**
     * Выдаем право на создание и редактирование справочника пользователей кассы всем ранее созданным ролям и веб-пользователям
     */
    @ChangeSet(order = "004", id = "004", author = "kdk")
    public void addCreateAndEditUsersDictRole(MongoTemplate mongoTemplate) {
        // The right is addressed by its order index. Each role and user is loaded, gets that flag
        // set in memory, then has its whole userRights field written back by _id, which is matched
        // here against the name.
        int createAndEditCashUsersDictOrder = UserRights.CREATE_AND_EDIT_CASH_USERS_DICT.getRightOrder();
        List<UserRole> userRoles = mongoTemplate.findAll(UserRole.class, MigrationConstants.USER_ROLE);
        userRoles.forEach(userRole -> {
            userRole.setRight(createAndEditCashUsersDictOrder, true);
            mongoTemplate.updateFirst(Query.query(Criteria.where(MigrationConstants.ID_KEY).is(userRole.getName())),
                    Update.update(MigrationConstants.USER_RIGHT_FIELD, userRole.getUserRights()), UserRole.class, MigrationConstants.USER_ROLE);
        });
        List<WebUser> webUsers = mongoTemplate.findAll(WebUser.class);
        webUsers.forEach(webUser -> {
            webUser.setRight(createAndEditCashUsersDictOrder, true);
            mongoTemplate.updateFirst(Query.query(Criteria.where(MigrationConstants.ID_KEY).is(webUser.getName())),
                    Update.update(MigrationConstants.USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class, MigrationConstants.WEB_USER);
        });
    }

    @ChangeSet(order = "005", id = "005", author = "chvv")
    public void addCleaningFlagDictsParamSmagXml(MongoTemplate mongoTemplate) {
        // Targets the SHOP exchange type whose restId reference points at SUPERMAG_XML; restId.$id
        // reaches the id inside the reference.
        Query query = Query.query(Criteria.where(MigrationConstants.REST_ID).is(MigrationConstants.SUPERMAG_XML)
                .andOperator(Criteria.where(MigrationConstants.TARGET_TYPE).is("SHOP")));

        // push appends loadMRC to params without checking for an existing entry with that name.
        Update update = new Update().push(MigrationConstants.PARAMS,
                new ExchangeParam("loadMRC", "True", "Загружать альтернативные цены"));

        mongoTemplate.updateFirst(query, update, ExchangeType.class);
    }

    @ChangeSet(order = "006", id = "006", author = "kil")
    public void addMarkCheckInnSettings(MongoTemplate mongoTemplate) {
        // Inserts the text setting SALES_GOODSITEMID_TYPE with default int; it is the only
        // property in this class with unvisible set to true.
        LocalProperty localproperty = new LocalProperty();
        localproperty.setDataType(Property.DataType.TEXT);
        localproperty.setDescription("Тип id goodsitem");
        localproperty.setGroup("scale");
        localproperty.setKey("");
        localproperty.setPropertyName("SALES_GOODSITEMID_TYPE");
        localproperty.setUnvisible(true);
        localproperty.setValue("int");
        mongoTemplate.insert(localproperty);
    }

    @ChangeSet(order="007",id="007",author="zhia")
    public void addMertechMERImageFolderName(MongoTemplate mongoTemplate){
        // A text property in the scale group at position 480, between the settings inserted at 470
        // and 490.
        Property property = new Property();
        property.setDataType(Property.DataType.TEXT);
        property.setDescription("Название папки с изображениями на весах");
        property.setGroup("scale");
        property.setPropertyName("MERTECH_MER_IMAGE_FOLDER_NAME");
        property.setKey("");
        property.setPosition(480);
        property.setUnvisible(false);
        property.setValue("/Products");
        mongoTemplate.insert(property);

    }

    @ChangeSet(order = "008", id = "008", author = "chie")
    public void insertInnValidationProperty(MongoTemplate mongoTemplate){
        // No group is set, and the default LENGTH_VALIDATION must be one of the three choices
        // given below.
        Property property = new Property();
        property.setDataType(Property.DataType.TEXT);
        property.setDescription("Валидация ИНН");
        property.setPropertyName("INN_VALIDATION_RULE");
        property.setKey("");
        property.setPosition(170);
        property.setUnvisible(false);
        property.setValue("LENGTH_VALIDATION");
        property.setChoices(ImmutableList.of("NO_VALIDATION","LENGTH_VALIDATION","RU_INN"));
        mongoTemplate.insert(property);
    }

    @ChangeSet(order = "009", id = "009", author = "kdk")
    public void addUnloadShopDetailsAndScaleNumberProperty(MongoTemplate mongoTemplate){
        // Same shape as the zero-price setting: a boolean in the scale group, off by default,
        // placed last at position 490.
        Property property = new Property();
        property.setDataType(Property.DataType.BOOLEAN);
        property.setDescription("Выгружать реквизиты магазина и номер весов");
        property.setGroup("scale");
        property.setPropertyName("UNLOAD_SHOP_DETAILS_AND_SCALE_NUMBER_ENABLED");
        property.setKey("");
        property.setPosition(490);
        property.setUnvisible(false);
        property.setValue("false");
        mongoTemplate.insert(property);
    }

}
