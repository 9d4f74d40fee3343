/*
 * Seeds and migrates the MongoDB collections that hold this server's settings, exchange types,
 * unloaders, default user, shop tree and server info, as a Mongobee changelog run through a Spring
 * MongoTemplate. Mongobee calls each annotated method once, in order of its order string, and
 * records its id and author so it is not run again; insertServerInfo is marked to run on every
 * start. The early change sets fill an empty collection with defaults and do nothing if the
 * collection already holds documents. Later change sets add single settings, move some settings
 * from Property to LocalProperty, extend choice lists, rewrite exchange type parameters and raise
 * the stored REST version. The change sets share no Java state; they meet only through the
 * collections, so a later one depends on what the earlier ones stored.
 */
package su.obvaza.migration.mongo.changeset;

import com.github.mongobee.changeset.ChangeLog;
import com.github.mongobee.changeset.ChangeSet;
import com.google.common.collect.ImmutableList;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.CollectionUtils;
import su.obvaza.cashserver.core.cashregistry.domain.CompressMethod;
import su.obvaza.cashserver.core.cashregistry.domain.Group;
import su.obvaza.cashserver.core.cashregistry.domain.IProperty;
import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.Property.DataType;
import su.obvaza.cashserver.core.cashregistry.domain.ServerInfo;
import su.obvaza.cashserver.core.cashregistry.domain.Shop;
import su.obvaza.cashserver.core.cashregistry.domain.TreeObjectState;
import su.obvaza.cashserver.core.cashregistry.domain.UnloadElement;
import su.obvaza.cashserver.core.cashregistry.domain.UnloadElementType;
import su.obvaza.cashserver.core.cashregistry.domain.WebUser;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeParam;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeTypeId;

/**
 * Mongobee compares order values as text, so the three-digit zero padding is what keeps "010"
 * after "009"; an unpadded "10" would sort before "9". Several change sets below share an order
 * value, such as "007" with ids "007" and "007a", and the order string alone does not decide which
 * of such a pair runs first.
 */
@ChangeLog(order = "001")
public class DatabaseChangelogMain {

    /**
     * Used only to report that a seeding change set found existing documents and skipped its
     * inserts.
     */
    private static final Logger                                     log                                                    = LoggerFactory.getLogger(DatabaseChangelogMain.class);
    /**
     * Logged by insertDefaultProperty; the other seeding change sets log the same text as a
     * literal, whatever collection they checked.
     */
    private static final String                                     PROPERTIES_ALREADY_EXISTS_SKIP_ADD_DEFAULT             = "properties already exists, skip add default";

    /**
     * Used below as the group name for dictionary-related settings, alongside literal group names
     * such as "sales" and "scale".
     */
    public static final String                                      DICTS_CONSTANT                                         = "dicts";
    /**
     * Used as the stored value of some BOOLEAN settings; other settings write the literal "false",
     * and both store the same text.
     */
    public static final String                                      FALSE_CONSTANT                                         = "false";
    public static final String                                      SALES_CONSTANT                                         = "sales";
    public static final String                                      EXCISE_CONSTANT                                        = "excise";

    private static final String                                     NOT_CHECK_CONSTANT                                     = "NOT_CHECK";
    private static final String                                     PUPPET                                                 = "PUPPET";

    /**
     * Seeds the global Property collection. The whole batch is skipped if the collection holds
     * even one document, so a database that has a single property gets none of these defaults, not
     * only the missing ones.
     */
    @ChangeSet(order = "001", id = "001", author = "adm")
    public void insertDefaultProperty(MongoTemplate mongoTemplate) {
        // An empty Query matches every document, so this counts the whole Property collection.
        if (mongoTemplate.count(new Query(), Property.class) > 0) {
            log.info(PROPERTIES_ALREADY_EXISTS_SKIP_ADD_DEFAULT);
        }
        else {
            // All defaults are gathered first and written by one insertAll call at the end;
            // nothing is stored while the list is built.
            List<Property> list = new ArrayList<>();
            Property property = new Property();
            // Values are stored as text whatever the data type, so a BOOLEAN setting holds "true"
            // or "false" and an INTEGER setting holds digits such as "336".
            property.setDataType(DataType.BOOLEAN);
            property
                    .setDescription("Посылать ли сигналы на кассу на получение справочников сразу после помещения сообщения в очередь");
            property.setGroup(DICTS_CONSTANT);
            property.setKey("SIGNAL_AFTER_CREATE_DICT_MESSAGE");
            property.setPosition(60);
            property.setUnvisible(false);
            property.setValue("true");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription(
                    "Режим загрузки продаж. Можно указать несколько режимов через запятую (GLOBAL_MYSQL, GLOBAL_PSQL)");
            property.setGroup("sales");
            property.setKey("SALES_LOAD_MODES");
            property.setPosition(50);
            property.setUnvisible(false);
            property.setValue("GLOBAL_MYSQL");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Выгружать продажи при обнаружении закрытой смены");
            property.setGroup("sales");
            property.setKey("UNLOAD_SALES_AFTER_CLOSE_SHIFT");
            property.setPosition(5);
            property.setUnvisible(false);
            property.setValue("true");
            list.add(property);

            // No setGroup call here, unlike most entries around it, so this setting keeps whatever
            // group a new Property has.
            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Включить аутентификацию в REST API");
            property.setKey("ENABLE_REST_AUTH");
            property.setPosition(40);
            property.setUnvisible(false);
            property.setValue("false");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property
                    .setDescription(
                            "Http-префикс для пути, который будет указан в теле сообщения как ссылка для скачивания, при условии передачи справочников по http, есть поддержка макроподставновок `{host}` и `{port}`");
            property.setGroup(DICTS_CONSTANT);
            property.setKey("SEND_DICTS_ON_CASHES_BY_URL_HTTP_PREFIX");
            property.setPosition(40);
            property.setUnvisible(false);
            // Stored verbatim with the {host} token still in it; nothing in this change set
            // substitutes the host or the port.
            property.setValue("http://{host}:8084/dictionary/download");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription(
                    "Формат названий системных меток дисконта. Доступные макроподставновки: {shopid}, {shopcode}, {shopname}, {address}");
            property.setKey("SYSTEM_SHOP_LABEL_NAME_FORMAT");
            property.setPosition(20);
            property.setUnvisible(false);
            property.setValue("{shopcode}");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property
                    .setDescription(
                            "Включение записи логов по отправке справочника на кассу. Если передается справочник через URL, а эта настройка не включена, то устаревшие справочники не будут перемещаться в архив");
            property.setGroup(DICTS_CONSTANT);
            property.setKey("WRITE_LOG_SEND_DICT_TO_CASH");
            property.setPosition(70);
            property.setUnvisible(false);
            property.setValue("false");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Включение отображения задач трансфера в планировщике");
            property.setKey("TASKS_OF_TRANSFER");
            property.setPosition(60);
            property.setUnvisible(false);
            property.setValue(FALSE_CONSTANT);
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription("Количество копий mongo коллекций, которое надо хранить в БД в режиме МКС");
            property.setKey("MONGO_COLLECTION_SAVE_COUNT");
            property.setPosition(90);
            property.setUnvisible(false);
            // A count kept as a TEXT setting, so its value "10" carries no numeric bounds, unlike
            // the INTEGER settings that set min and max values.
            property.setValue("10");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Не создавать базы данных для МКС");
            property.setKey("DO_NOT_CREATE_DB_FOR_MIDDLE_SERVER");
            property.setPosition(70);
            property.setUnvisible(false);
            property.setValue(FALSE_CONSTANT);
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property
                    .setDescription(
                            "Список REST методов (через запятую), которые не надо писать в аудит. По умолчанию GET");
            property.setGroup("audit");
            property.setKey("AUDIT_FILTER_METHODS");
            property.setPosition(10);
            property.setUnvisible(false);
            property.setValue("GET");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Включение выгрузки справочников после создания кассы");
            property.setGroup(DICTS_CONSTANT);
            property.setKey("GENERATE_FULL_UNLOAD_DICTIONARIES_AFTER_CREATE_CASH");
            property.setPosition(20);
            property.setUnvisible(false);
            property.setValue("false");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Отправлять статусы с МКС на ЦКС");
            property.setKey("SEND_STATUS");
            property.setPosition(80);
            property.setUnvisible(false);
            property.setValue("true");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Передавать дробную цену на весы");
            property.setGroup("scale");
            property.setKey("SEND_FRACTIONAL_PRICE_FOR_SCALE");
            property.setPosition(30);
            property.setUnvisible(false);
            property.setValue("true");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Синхронизация времени на весах");
            property.setGroup("scale");
            property.setKey("SEND_DATE_TIME_FOR_SCALE");
            property.setPosition(20);
            property.setUnvisible(false);
            property.setValue("false");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Использовать весы");
            property.setGroup("scale");
            property.setKey("SCALES_ENABLED");
            property.setPosition(10);
            property.setUnvisible(false);
            property.setValue("false");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property
                    .setDescription(
                            "Разрешать возврат в любом магазине. (Возврат в любом магазине возможен, если используются только GLOBAL_MYSQL и/или GLOBAL_PSQL режимы загрузки продаж)");
            property.setGroup("sales");
            property.setKey("RETURN_DOCUMENT_ON_OTHER_SHOP");
            property.setPosition(40);
            property.setUnvisible(false);
            property.setValue("true");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription("URL шлюза для отправки СМС");
            property.setGroup("sms");
            property.setKey("SMS_URL");
            property.setPosition(20);
            property.setUnvisible(false);
            property.setValue("<sms_gate_url>");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription("Маска телефона для отправки СМС");
            property.setGroup("sms");
            property.setKey("REGEXP_MASK_PHONE_FOR_SMS");
            property.setPosition(40);
            property.setUnvisible(false);
            // The mask allows an optional plus sign, then an optional 7 or 8, then exactly ten
            // captured digits. For example "81234567890" matches: the 8 is taken by the optional
            // digit and group 1 is "1234567890"; a bare ten-digit "1234567890" also matches with
            // the same group.
            property.setValue("^[+]?[78]?([0-9]{10})$");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription("Преобразование телефона для отправки СМС");
            property.setGroup("sms");
            property.setKey("REGEXP_TRANSFORM_PHONE_FOR_SMS");
            property.setPosition(50);
            property.setUnvisible(false);
            // In Java source "7\\1" is the three characters 7, backslash, 1: a 7 followed by a
            // reference to group 1 of the mask above. With the mask example, both inputs would
            // become "71234567890".
            property.setValue("7\\1");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription("Имя отправителя СМС, которое увидит получатель");
            property.setGroup("sms");
            property.setKey("FROM_SMS");
            property.setPosition(30);
            property.setUnvisible(false);
            property.setValue("Obvaza");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property
                    .setDescription(
                            "Идентификатор отправителя СМС, по которому шлюз понимает откуда отправлена СМС");
            property.setGroup("sms");
            property.setKey("SENDER_SMS");
            property.setPosition(70);
            property.setUnvisible(false);
            property.setValue("CashServer");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property
                    .setDescription(
                            "Текст для СМС в формате SpEL. Доступны поля подстановки из объекта карты и поле verifyCode - код подтверждения");
            property.setGroup("sms");
            property.setKey("TEXT_FOR_SMS");
            property.setPosition(60);
            // The only entry in this list that sets required explicitly; the rest keep whatever a
            // new Property has by default.
            property.setRequired(false);
            property.setUnvisible(false);
            // Written as a SpEL expression, as the description says: a quoted literal joined with
            // the verifyCode field. The value must stay valid expression text, quotes included.
            property.setValue("'Код подтверждения: ' + verifyCode");
            list.add(property);

            property = new Property();
            // Starts the gateway type choices with a single entry that equals the default value
            // below. Change sets 010, 018, 027 and 031 later read this property back by key and
            // append further gateway types to its choices.
            property.setChoices(ImmutableList.of("TDERA"));
            property.setDataType(DataType.TEXT);
            property.setDescription("Тип СМС шлюза");
            property.setGroup("sms");
            property.setKey("SMS_GATE_TYPE");
            property.setPosition(10);
            property.setUnvisible(false);
            property.setValue("TDERA");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription("Ключ для авторизации на СМС шлюзе");
            property.setGroup("sms");
            property.setKey("SMS_AUTHORIZATION_KEY");
            property.setPosition(80);
            property.setUnvisible(false);
            property.setValue("<auth_key>");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property
                    .setDescription(
                            "Не загружать продажи, если код кассы на КС и в файле продаж не совпадают");
            property.setGroup("sales");
            property.setKey("IGNORE_SALES_FROM_WRONG_CASH");
            property.setPosition(30);
            property.setUnvisible(false);
            property.setValue("false");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Включить использование прайсчекеров");
            property.setGroup("pricechecker");
            property.setKey("PRICE_CHECKERS_ENABLED");
            property.setPosition(10);
            property.setUnvisible(false);
            property.setValue("false");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property
                    .setDescription(
                            "Шаблон ответа для запроса от прайсчекера в формате SpEL. Доступны поля для подстановки: barcode, name, price, indexedPrices(x)");
            property.setGroup("pricechecker");
            property.setKey("PRICE_CHECKERS_REST_RESULT_TEMPLATE");
            property.setPosition(20);
            property.setUnvisible(false);
            property.setValue("name + ':' + price + ' руб'");
            list.add(property);

            property = new Property();
            // The default "5" is one of the three allowed choices; a default outside the choices
            // list would not match any of them.
            property.setChoices(ImmutableList.of("3", "4", "5"));
            property.setDataType(DataType.TEXT);
            property.setDescription("Версия протокола обмена с кассой");
            property.setGroup(DICTS_CONSTANT);
            property.setKey("CASH_EXCHANGE_PROTOCOL_VERSION");
            property.setPosition(10);
            property.setUnvisible(false);
            property.setValue("5");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property
                    .setDescription(
                            "Директория, в которую будут помещаться справочники, при условии передачи справочников по http");
            property.setGroup(DICTS_CONSTANT);
            property.setKey("SEND_DICTS_ON_CASHES_BY_URL_LOCAL_DIRECTORY");
            property.setPosition(50);
            property.setUnvisible(false);
            property.setValue("/var/nginx/dictionary/download");
            list.add(property);

            property = new Property();
            // INTEGER with bounds 0 to 336 and default 336, the upper bound. Read as hours, as the
            // description states, 336 is 14 × 24, that is 14 days.
            property.setDataType(DataType.INTEGER);
            property
                    .setDescription(
                            "За сколько часов от текущего дня запрашивать продажи за прошлый период если время последней продажи неизвестно");
            property.setGroup("sales");
            property.setKey("FIRST_REQUEST_SALES_HOURE");
            property.setMaxValue(336D);
            property.setMinValue(0D);
            property.setPosition(20);
            property.setUnvisible(false);
            property.setValue("336");
            list.add(property);

            property = new Property();
            // Default value below is the first of these three choices; CHECK_EXCISEMARK_REMAINS is
            // later removed from this collection by propertyCheckAlcoAndTobaccoExciseRemains,
            // which carries its value into a LocalProperty.
            property
                    .setChoices(
                            ImmutableList
                                    .of("NOT_CHECK_REMAINS", "CHECK_REMAINS_BY_TMCCODE",
                                            "CHECK_REMAINS_BY_BARCODE"));
            property.setDataType(DataType.TEXT);
            property.setDescription("Контроль остатков при продаже акцизной продукции");
            property.setGroup("excise");
            property.setKey("CHECK_EXCISEMARK_REMAINS");
            property.setPosition(20);
            property.setUnvisible(false);
            property.setValue("NOT_CHECK_REMAINS");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property
                    .setDescription(
                            "Список URL префиксов (через запятую), которые не надо писать в аудит. По умолчанию не пишутся запросы по фильтрации дерева, установке и обновлению статусов.");
            property.setGroup("audit");
            property.setKey("AUDIT_FILTER_PREFIX_PATHES");
            property.setPosition(20);
            property.setUnvisible(false);
            // A single comma-separated string of seven URL prefixes; each prefix ends with a
            // slash.
            property.setValue("/CSrest/rest/tree/info/filter/,/CSrest/rest/dicts/backOfficeState/,/CSrest/rest/dicts/CSLoad/,/CSrest/rest/dicts/cashLoad/,/CSrest/rest/sales/cashUnloadState/,/CSrest/rest/sales/CSLoadState/,/CSrest/rest/sales/backOfficeState/");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property
                    .setDescription(
                            "Максимальная длина тела запроса и ответа, для записи в аудит. Если указаное значение будет превышено, то в аудит будет записано обрезанное тело запроса(ответа). По умолчанию 1000");
            property.setGroup("audit");
            property.setKey("AUDIT_MAX_BODY_LENGTH");
            property.setPosition(30);
            property.setUnvisible(false);
            property.setValue("1000");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.INTEGER);
            property.setDescription("Префикс штрихкода, для весового товара на весах");
            property.setGroup("scale");
            property.setKey("SCALES_BARCODE_PREFIX");
            // Minimum and maximum length are both 2, so the value must be exactly two characters,
            // as "22" here and "23" in the next entry are.
            property.setMaxLength(2);
            property.setMinLength(2);
            property.setPosition(400);
            property.setUnvisible(false);
            property.setValue("22");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.INTEGER);
            property.setDescription("Префикс штрихкода, для штучного товара на весах");
            property.setGroup("scale");
            property.setKey("SCALES_BARCODE_PREFIX_PIECE");
            property.setMaxLength(2);
            property.setMinLength(2);
            property.setPosition(50);
            property.setUnvisible(false);
            property.setValue("23");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property
                    .setDescription(
                            "Сохранять историю изменений справочников карт и клиетов в БД. После изменения параметра необходимо провести миграцию БД справочников");
            property.setKey("ENABLE_CLIENT_AND_CARD_CHANGES_STORING");
            property.setPosition(50);
            property.setUnvisible(false);
            property.setValue("true");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property
                    .setDescription(
                            "Контроль алкокодов при продаже акцизной продукции (только для алкоголя с акцизной маркой образца 2016 года)");
            property.setGroup("excise");
            // Also moved later: replacePropertyCheckExcisemarkRelationshipToLocalProperty removes
            // this global entry and recreates it as a LocalProperty with the same key and value.
            property.setKey("CHECK_EXCISEMARK_RELATIONSHIP_TMCCODE_ALCOCODE");
            property.setPosition(10);
            property.setUnvisible(false);
            property.setValue(FALSE_CONSTANT);
            list.add(property);

            // One batch insert of every property built above; documents are given ids on insert
            // because none of these objects sets one.
            mongoTemplate.insertAll(list);
        }
    }

    /**
     * Seeds LocalProperty the same way insertDefaultProperty seeds Property, with its own count
     * guard, so either collection can be seeded while the other is left alone.
     */
    @ChangeSet(order = "002", id = "002", author = "adm")
    public void insertDefaultLocalProperty(MongoTemplate mongoTemplate) {
        long countLocal = mongoTemplate.count(new Query(), LocalProperty.class);
        if (countLocal > 0) {
            log.info("local properties already exists, skip add default");
        } else {

            List<LocalProperty> localProperties = new ArrayList<>();
            // Most entries here set no position. The INTEGER pool sizes are visible and grouped
            // under "dicts" or "sales"; the BOOLEAN on/off switches are marked unvisible and have
            // no group.
            LocalProperty localProperty;

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.INTEGER);
            localProperty.setDescription("Кол-во одновременно выполняемых задач на генерацию справочников (после изменения требуется перезагрузка сервера)");
            localProperty.setGroup("dicts");
            localProperty.setKey("DICTIONARY_HANDLER_POOL_SIZE");
            localProperty.setUnvisible(false);
            // Pool sizes start between 2 and 4; change set 015 later gives the five pool-size keys
            // a minValue of 1.0, which this seeding does not set.
            localProperty.setValue("2");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.INTEGER);
            localProperty.setDescription("Кол-во одновременно выполняемых задач по отправке сигналов на кассы для загрузки справочников (после изменения требуется перезагрузка сервера)");
            localProperty.setGroup("dicts");
            localProperty.setKey("EXCHANGE_HANDLER_POOL_SIZE");
            localProperty.setUnvisible(false);
            localProperty.setValue("4");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.INTEGER);
            localProperty.setDescription("Кол-во одновременно выполняемых задач на загрузку продаж (после изменения требуется перезагрузка сервера)");
            localProperty.setGroup("sales");
            localProperty.setKey("LOAD_SALE_HANDLER_POOL_SIZE");
            localProperty.setUnvisible(false);
            localProperty.setValue("2");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.INTEGER);
            localProperty.setDescription("Кол-во одновременно выполняемых задач по инициализации выгрузки продаж на кассе (после изменения требуется перезагрузка сервера)");
            localProperty.setGroup("sales");
            localProperty.setKey("SALE_HANDLER_POOL_SIZE");
            localProperty.setUnvisible(false);
            localProperty.setValue("4");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск пула потоков по генерации справочников, при остановленном пуле ни одна задача данного типа не будет выполнена");
            localProperty.setKey("EXCHANGE_HANDLER");
            // unvisible is true for this and the other start-up switches below, while settings
            // meant to be edited, such as pool sizes and excise checks, use false.
            localProperty.setUnvisible(true);
            localProperty.setValue("true");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск пула потоков по обмену справочников, при остановленном пуле ни одна задача данного типа не будет выполнена");
            localProperty.setKey("DICTIONARY_HANDLER");
            localProperty.setUnvisible(true);
            localProperty.setValue("true");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск пула потоков по обмену продаж, при остановленном пуле ни одна задача данного типа не будет выполнена");
            localProperty.setKey("SALE_HANDLER");
            localProperty.setUnvisible(true);
            localProperty.setValue("true");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск обмена справочниками по расписанию при запуске кассового сервера");
            localProperty.setKey("DICTIONARY_RUN_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск обмена продажами по расписанию при запуске кассового сервера");
            localProperty.setKey("SALE_RUN_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск генерации справочников при запуске кассового сервера");
            localProperty.setKey("GENERATE_DICTIONARY_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Загрузка продаж из файловой системы в БД при запуске кассового сервера");
            localProperty.setKey("SALES_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("true");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Контроль целостности продаж при запуске кассового сервера");
            localProperty.setKey("CONTROL_ENTIRETY_SALES_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск генерации глобальных справочников при запуске кассового сервера");
            localProperty.setKey("GENERATE_DICTIONARY_GLOBAL_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск генерации справочников по категориям при запуске кассового сервера");
            localProperty.setKey("GENERATE_DICTIONARY_CATEGORY_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск расписания для работы системы периодических начислений бонусов при запуске КС");
            localProperty.setKey("EXECUTE_IMPACT_BONUSES_RUN_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск задачи Трансфер справочники при запуске кассового сервера");
            localProperty.setKey("GENERATE_TRANSFER_DICTIONARY_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск задачи Трансфер глобальные справочники при запуске кассового сервера");
            localProperty.setKey("GENERATE_TRANSFER_GLOBAL_DICTIONARY_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск задачи Трансфер продажи при запуске кассового сервера");
            localProperty.setKey("GENERATE_TRANSFER_SALE_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск задачи Трансфер глобальные продажи при запуске кассового сервера");
            localProperty.setKey("GENERATE_TRANSFER_GLOBAL_SALE_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск задачи Трансфер структура при запуске кассового сервера");
            localProperty.setKey("GENERATE_TRANSFER_STRUCT_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск задачи Трансфер бонусы при запуске кассового сервера");
            localProperty.setKey("GENERATE_TRANSFER_BALANCE_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск задачи Трансфер бонусы при запуске кассового сервера");
            localProperty.setKey("GENERATE_TRANSFER_CARD_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Использовать коды магазина при проверке разрешенных к продаже марок");
            localProperty.setGroup("excise");
            // One of the few LocalProperty entries with a group and position, so it sits in the
            // "excise" group next to the white-list checks that follow.
            localProperty.setKey("USE_SHOP_CODE_WHEN_CHECK_EXCISEMARK_WHITE_LIST");
            localProperty.setPosition(20);
            localProperty.setUnvisible(false);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск начислений на основе софтчеков");
            localProperty.setKey("ACCOUNT_BY_CHECK_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("false");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск пула потоков по загрузке продаж, при остановленном пуле ни одна задача данного типа не будет выполнена");
            localProperty.setKey("LOAD_SALE_HANDLER");
            localProperty.setUnvisible(true);
            localProperty.setValue("true");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск пула потоков по генерации справочников для весов, при остановленном пуле ни одна задача данного типа не будет выполнена");
            localProperty.setKey("SCALE_EXCHANGE_HANDLER");
            localProperty.setUnvisible(true);
            localProperty.setValue("true");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.INTEGER);
            localProperty.setDescription("Кол-во одновременно выполняемых задач по прогрузке справочников на весы (после изменения требуется перезагрузка сервера)");
            localProperty.setGroup("dicts");
            localProperty.setKey("SCALE_EXCHANGE_HANDLER_POOL_SIZE");
            localProperty.setUnvisible(false);
            localProperty.setValue("4");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запускать миграцию при старте КС");
            localProperty.setKey("START_MIGRATE_ON_START_CS");
            localProperty.setUnvisible(false);
            localProperty.setValue("true");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            // The three excise white-list settings below share the same three choices and default
            // to the first, "NOT_CHECK"; their positions 10, 15 and 12 are distinct within the
            // "excise" group.
            localProperty.setChoices(ImmutableList.of(
                    "NOT_CHECK",
                    "CHECK_BY_EXCISE",
                    "CHECK_BY_EXCISE_AND_BARCODE"));
            localProperty.setDataType(Property.DataType.TEXT);
            localProperty.setDescription("Проверять список разрешенных к продаже акцизных марок образца 2016 года алкогольной продукции");
            localProperty.setGroup("excise");
            localProperty.setKey("CHECK_EXCISEMARK_WHITE_LIST");
            localProperty.setPosition(10);
            localProperty.setUnvisible(false);
            localProperty.setValue("NOT_CHECK");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setChoices(ImmutableList.of(
                    "NOT_CHECK",
                    "CHECK_BY_EXCISE",
                    "CHECK_BY_EXCISE_AND_BARCODE"));
            localProperty.setDataType(Property.DataType.TEXT);
            localProperty.setDescription("Проверять список разрешенных к продаже акцизных марок табачной продукции");
            localProperty.setGroup("excise");
            localProperty.setKey("CHECK_TOBACCO_EXCISEMARK_WHITE_LIST");
            localProperty.setPosition(15);
            localProperty.setUnvisible(false);
            localProperty.setValue("NOT_CHECK");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setChoices(ImmutableList.of(
                    "NOT_CHECK",
                    "CHECK_BY_EXCISE",
                    "CHECK_BY_EXCISE_AND_BARCODE"));
            localProperty.setDataType(Property.DataType.TEXT);
            localProperty.setDescription("Проверять список разрешенных к продаже акцизных марок нового образца 2018 года алкогольной продукции");
            localProperty.setGroup("excise");
            localProperty.setKey("CHECK_EXCISEMARK_2018_WHITE_LIST");
            localProperty.setPosition(12);
            localProperty.setUnvisible(false);
            localProperty.setValue("NOT_CHECK");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.INTEGER);
            localProperty.setDescription("Начальное значение порядкового номера для счет-фактуры");
            localProperty.setKey("UPD_STARTING_NUMBER");
            // minValue 1.0 with a default of "1", so the default sits exactly on the lower bound.
            localProperty.setMinValue(1.0);
            localProperty.setPosition(70);
            localProperty.setUnvisible(false);
            localProperty.setValue("1");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.TEXT);
            localProperty.setDescription("Маска для формирования номера счет-фактуры");
            localProperty.setKey("MASK_NUMBER_FOR_WAYBILL");
            localProperty.setPosition(71);
            localProperty.setUnvisible(false);
            // Stored as expression text joining serialnum, a slash and shopcode; this change set
            // only stores the text.
            localProperty.setValue("serialnum + '/' + shopcode");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Прогрузка переоценок на весы");
            localProperty.setKey("REPRICE_SCALE_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("true");
            localProperties.add(localProperty);

            // Inserted in one batch, like the global properties; each document receives an id on
            // insert.
            mongoTemplate.insertAll(localProperties);
        }
    }

    /*
     * Changelog holding the migration steps which rewrite primary keys
     * and seed default reference data in MongoDB.
     */
    @ChangeSet(order = "003", id = "003", author = "author1")
    public void changePropertyPrimaryKey(MongoTemplate mongoTemplate) {
        // MongoDB does not let an existing document's _id change, so keys are moved in memory and
        // the whole collection is rewritten. Without the remove, the old documents would stay
        // beside the reinserted ones and every setting would exist twice. Documents whose key was
        // already set are removed and reinserted too, because the list holds all of them. Example:
        // a stored property with id "SMS_URL" and no key comes back with key "SMS_URL" and a newly
        // generated id.
        List<Property> properties = mongoTemplate.findAll(Property.class);
        if (swapPrimaryKey(properties)) {
            mongoTemplate.remove(new Query(), Property.class);
            mongoTemplate.insertAll(properties);
        }

        // Handled separately from Property: each collection is rewritten only if its own list had
        // at least one document with a null key.
        List<LocalProperty> localProperties = mongoTemplate.findAll(LocalProperty.class);
        if (swapPrimaryKey(localProperties)) {
            mongoTemplate.remove(new Query(), LocalProperty.class);
            mongoTemplate.insertAll(localProperties);
        }
    }

    /**
     * Moves the id into the key for every property whose key is null and clears the id so that the
     * insert generates a new one. Returns true if at least one property changed; an empty list or
     * a list whose keys are all set returns false, and the caller then leaves that collection
     * alone.
     */
    private static boolean swapPrimaryKey(List<? extends IProperty> properties) {
        boolean isIdChanged = false;
        for (IProperty property : properties) {
            // Only a null key counts as missing; any non-null key, including an empty string,
            // leaves the property untouched.
            if (property.getKey() == null) {
                isIdChanged = true;
                // The id has to be copied before it is cleared; swapping these two lines would
                // store a null key.
                property.setKey(property.getId());
                property.setId(null);
            }
        }
        return isIdChanged;
    }
    /**
     * Seeds the ExchangeTypeId collection with seventeen documents that carry only an id. Every
     * restId assigned in insertDefaultExchangeTypes names one of these ids. Like the other
     * seeders, it returns early and inserts nothing if the collection already holds any document.
     */
    @ChangeSet(order = "004", id = "004", author = "adm")
    public void insertDefaultExchangeTypeId(MongoTemplate mongoTemplate) {
        if(mongoTemplate.count(new Query(), ExchangeTypeId.class) > 0){
            log.info("properties already exists, skip add default");
            return;
        }

        List<ExchangeTypeId> list = new ArrayList<>();
        // A single variable is reassigned for each id; each list entry is still a separate object
        // because new is called every time.
        ExchangeTypeId exchangetypeid;
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("DEFAULT" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("SHTRIHM" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("ARTIXINTERCHANGE" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("SUPERMAG" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("ORACLE" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("CRYSTAL" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("SUPERMAG4" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("ARTIXINTERCHANGE_SOAP" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("ARTIXINTERCHANGE_REST" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("ATOL" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("ATOL-ASTOR" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("SIMPLE-FILE" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("PILOT" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("PILOT-ORIGINAL" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("NS2000" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("SAP" );
        list.add(exchangetypeid);
        exchangetypeid = new ExchangeTypeId();
        exchangetypeid.setId("CIF1" );
        list.add(exchangetypeid);

        // All seventeen ids are written in one batch; since the ids are fixed strings, inserting
        // the same id twice would clash with the collection's unique _id.
        mongoTemplate.insertAll(list);
    }

    /**
     * Seeds twelve unload elements, each naming a list of unloader classes by fully qualified
     * name. Four elements (card, roles, discount, shops) have type GLOBAL and the other eight
     * STORE. Every element sets sendClear to true and the other four flags to false. The skip rule
     * is the same: any existing UnloadElement stops the whole batch.
     */
    @ChangeSet(order = "005", id = "005", author = "adm")
    public void insertDefaultUnloaders(MongoTemplate mongoTemplate) {
        if(mongoTemplate.count(new Query(), UnloadElement.class) > 0){
            log.info("properties already exists, skip add default");
            return;
        }

        List<UnloadElement> list = new ArrayList<>();
        UnloadElement unloadelement;
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Карты" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("card" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.GLOBAL);
        // Class names are stored as plain strings, so renaming or moving one of these classes
        // leaves this data pointing at the old name.
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.CardGroupDictionary" , "su.obvaza.artixinterchange.unload.impl.CardDictionary" , "su.obvaza.artixinterchange.unload.impl.CertificateDictionary" , "su.obvaza.artixinterchange.unload.impl.ClientDictionary" , "su.obvaza.artixinterchange.unload.impl.CardGroupVerificationDictionary" , "su.obvaza.artixinterchange.unload.impl.VerificationDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Валюта" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("currency" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.STORE);
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.CurrencyDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Товары" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("goods" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.STORE);
        // BarcodeDictionary appears here and again in the "barcodes" element below; a class name
        // may belong to more than one element.
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.TmcDictionary" , "su.obvaza.artixinterchange.unload.impl.InventGroupDictionary" , "su.obvaza.artixinterchange.unload.impl.BarcodeDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Налоги" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("lvats" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.STORE);
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.LVatDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Единицы измерения" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("units" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.STORE);
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.UnitDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Кассиры" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("users" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.STORE);
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.MCashUserDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Роли" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("roles" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.GLOBAL);
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.CommandDictionary" , "su.obvaza.artixinterchange.unload.impl.CmactionDictionary" , "su.obvaza.artixinterchange.unload.impl.RoleDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Скидки" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("discount" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.GLOBAL);
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.DiscSystemDictionary" , "su.obvaza.artixinterchange.unload.impl.InventCatalogDictionary" , "su.obvaza.artixinterchange.unload.impl.CatalogDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Горячие клавиши" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("hotkey" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.STORE);
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.HotKeyDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Меню" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("menu" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.STORE);
        // The same two command classes also appear in "roles" above but in the opposite order;
        // each element keeps its own list order.
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.CmactionDictionary" , "su.obvaza.artixinterchange.unload.impl.CommandDictionary" , "su.obvaza.artixinterchange.unload.impl.MenuDictionary" , "su.obvaza.artixinterchange.unload.impl.KbKeyDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Штрих-коды" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("barcodes" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.STORE);
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.BarcodeDictionary" ));
        list.add(unloadelement);
        unloadelement = new UnloadElement();
        unloadelement.setDescription("Магазины" );
        unloadelement.setEnableEmptyDictionary(false);
        unloadelement.setEnrichmentFromGlobal(false);
        unloadelement.setGlobal(false);
        unloadelement.setLaunchEvent(false);
        unloadelement.setName("shops" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.GLOBAL);
        unloadelement.setUnloaders(ImmutableList.of("su.obvaza.artixinterchange.unload.impl.ShopDictionary" , "su.obvaza.artixinterchange.unload.impl.ShopLabelDictionary" ));
        list.add(unloadelement);

        mongoTemplate.insertAll(list);
    }

    /**
     * Stores one web user named "admin" when the WebUser collection is empty; save is used with no
     * id set, so the document is inserted with a generated id.
     */
    @ChangeSet(order = "006", id = "006", author = "adm")
    public void insertDefaultUser(MongoTemplate mongoTemplate) {
        if(mongoTemplate.count(new Query(), WebUser.class) > 0){
            log.info("properties already exists, skip add default");
            return;
        }

        WebUser webuser;
        webuser = new WebUser();
        webuser.setBasePrefix("artixcs" );
        webuser.setMysqlLogin("netroot" );
        webuser.setMysqlPassword("<mysql-password>" );
        webuser.setName("admin" );
        webuser.setPassword("<admin-password>" );
        // The rights value is stored exactly as this string.
        webuser.setUserRights("1111110000000000000000000000000000000000000100" );

        mongoTemplate.save(webuser);
    }

    /**
     * Creates a group and one shop under it, guarded only by the Shop count. If shops already
     * exist, neither is created; if a group exists but no shop, another group is added.
     */
    @ChangeSet(order = "007", id = "007", author = "adm")
    public void insertDefaultGroupAndShop(MongoTemplate mongoTemplate) {
        if(mongoTemplate.count(new Query(), Shop.class) > 0){
            log.info("properties already exists, skip add default");
            return;
        }

        Group group = new Group();
        group.setCode("1");
        group.setStoreId("1");
        group.setTitle("All");

        // Saved before the shop so that the group gets its generated id before it is set as the
        // shop's parent.
        mongoTemplate.save(group);

        Shop shop = new Shop();
        shop.setCode("All" );
        shop.setCompressMethod(CompressMethod.BZ2);
        shop.setDisplayCode("All" );
        ExchangeType exchangetype = new ExchangeType();
        // The shop gets an ExchangeType that carries only an id; this id matches the one given to
        // the first SHOP-target exchange type in insertDefaultExchangeTypes.
        exchangetype.setId("5c4847beb9efdd6d6fde53c7");
        shop.setExchangeTypes(ImmutableList.of(exchangetype));
        shop.setParent(group);
        shop.setState(TreeObjectState.READY);
        shop.setTitle("All" );

        mongoTemplate.save(shop);
    }

    /**
     * runAlways makes Mongobee execute this on every run, not once. The count guard turns later
     * runs into a log line, so versionRest 140 is written only into an empty collection. The
     * values 150 and 160 stored under id "1" by change sets 020 and 029 therefore survive later
     * starts: on restart the count is 1 and the method returns.
     */
    @ChangeSet(order = "008", id = "008", author = "adm", runAlways = true)
    public void insertServerInfo(MongoTemplate mongoTemplate) {
        if(mongoTemplate.count(new Query(), ServerInfo.class) > 0){
            log.info("properties already exists, skip add default");
            return;
        }

        ServerInfo serverinfo;
        serverinfo = new ServerInfo();
        serverinfo.setId("1" );
        serverinfo.setVersionRest(140);

        mongoTemplate.save(serverinfo);
    }

    /**
     * Seeds nineteen exchange types with fixed ids. Most names appear twice, once for SHOP and
     * once for CASH targets, so each type's parameters depend on which side it serves. A unique
     * index on name plus targetType is created first, and only when the collection is empty.
     */
    @ChangeSet(order = "009", id = "009", author = "adm")
    public void insertDefaultExchangeTypes(MongoTemplate mongoTemplate) {

        if (mongoTemplate.count(new Query(), ExchangeType.class) > 0)
            log.info("properties already exists, skip add default");
        else {

            // The index is built on the raw driver collection: name ascending, then targetType
            // ascending, named "name_1_targetType_1", with the third argument making it unique.
            // Because it exists before insertAll, two seeded entries with the same name and target
            // would fail the batch; the nineteen pairs below are all distinct.
            mongoTemplate
                .getDb()
                .getCollection(
                    mongoTemplate.getCollectionName(ExchangeType.class)
                )
                .createIndex(new BasicDBObject(
                    "name", 1
                ).append("targetType", 1), "name_1_targetType_1", true)
                ;

            List<ExchangeType> list = new ArrayList<>();

            ExchangeType exchangetype = new ExchangeType();
            exchangetype.setDescription("ARTIXINTERCHANGE");
            // A fixed id rather than a generated one, so other documents can refer to it; the
            // default shop in insertDefaultGroupAndShop uses this exact id.
            exchangetype.setId("5c4847beb9efdd6d6fde53c7");
            exchangetype.setName("ARTIXINTERCHANGE");

            // Each ExchangeParam is built from a parameter key, its value and a description.
            // Tokens such as %(shopcode)s are stored as plain text; nothing here fills them in.
            exchangetype.setParams(ImmutableList.of(
                new ExchangeParam(
                    "flagPaths",
                    "/tmp/dict/%(shopcode)s/pos*.flz",
                    "путь для файлов флагов загрузки справочников"
                ),
                new ExchangeParam(
                    "dictPaths",
                    "/tmp/dict/%(shopcode)s/pos*.aif",
                    "путь для файлов справочников"
                ),
                new ExchangeParam(
                    "backupDir",
                    "/tmp/backup/dicts/%(shopcode)s",
                    "путь для бэкапов"
                ),
                new ExchangeParam(
                    "traceFileDir",
                    "/tmp/dicts/",
                    "путь для сохранения статусов загрузки справочников для АСТУ"
                ),
                new ExchangeParam(
                    "hotKeyByBarcode",
                    "False",
                    "значение по умолчанию для поля \"byBarcode\" команды \"addHotKey\""
                )
            ));

            // Points at the ExchangeTypeId seeded by insertDefaultExchangeTypeId with the same
            // string.
            exchangetype.setRestId(new ExchangeTypeId("ARTIXINTERCHANGE"));
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("ARTIXINTERCHANGE");
            exchangetype.setId("5c4847be5a97bc94caa238f0");
            exchangetype.setName("ARTIXINTERCHANGE");

            exchangetype.setParams(ImmutableList.of(
                new ExchangeParam(
                    "salePath",
                    "/tmp/sales/%(shopcode)s/%(cashcode)s/sale_%(timestamp)s.json",
                    "путь для выгрузки продаж"
                ),
                new ExchangeParam(
                    "backupDir",
                    "/tmp/backup/sales/%(shopcode)s/%(cashcode)s",
                    "директория для бэкапов продаж"
                ),
                new ExchangeParam(
                    "dataType",
                    "sales",
                    "тип выгрузки продаж"
                ),
                new ExchangeParam(
                    "rewriteDestFile",
                    "False",
                    "Перезапись целевого файла при копировании файлов из рабочей директории"
                )
            ));
            exchangetype.setRestId(new ExchangeTypeId("ARTIXINTERCHANGE"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("CRYSTAL");
            exchangetype.setId("5c4847be32f0c66ce318d393");
            exchangetype.setName("CRYSTAL");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "flagPaths",
                        "/tmp/dict/crystal/products/%(shopcode)s/catalog*.xml,/tmp/dict/crystal/cards/%(shopcode)s/catalog*.xml",
                        "путь для файлов  флагов загрузки справочников"
                    ),
                    new ExchangeParam(
                        "dictPaths",
                        "/tmp/dict/crystal/products/%(shopcode)s/catalog*.xml,/tmp/dict/crystal/cards/%(shopcode)s/catalog*.xml",
                        "путь для файлов справочников"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/%(shopcode)s",
                        "путь для бэкапов"
                    ),
                    new ExchangeParam(
                        "requirequantitymanualsg",
                        "1,2,3",
                        "список кодов групп продаж, требующих \"обязательного ввода количества\" товара"
                    ),
                    new ExchangeParam(
                        "visualverifysg",
                        "4,5,6",
                        "список кодов групп продаж,требующих \"визуального подтверждения\" товара"
                    ),
                    new ExchangeParam(
                        "measuremap",
                        "шт-1,1007-2",
                        "список соответствия кодов единиц измерения crystal - кодам единиц измерения aif"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("CRYSTAL"));
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("CRYSTAL");
            exchangetype.setId("5c4847bee17068c5bc59a272");
            exchangetype.setName("CRYSTAL");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "salePath",
                        "/tmp/sales/%(shopcode)s/%(cashcode)s",
                        "путь для выгрузки продаж"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/sales/%(shopcode)s/%(cashcode)s/",
                        "директория для бэкапов продаж"
                    ),
                    new ExchangeParam(
                        "formdiscounts",
                        "True",
                        "Параметр определяющий формировать ли информацию о скидках в файле выгрузке продаж"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("CRYSTAL"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("SHTRIHM");
            exchangetype.setId("5c4847be153f5594a9bb5588");
            exchangetype.setName("SHTRIHM");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "salePath",
                        "/tmp/sales/sale%(cashcode)s.res",
                        "путь для выгрузки продаж"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/sale/%(cashcode)s",
                        "директория для бэкапов продаж"
                    ),
                    new ExchangeParam(
                        "saleFlag",
                        "pos%(shopcode)s.flr",
                        "флаг для выгрузки продаж"
                    ),
                    new ExchangeParam(
                        "discountsDetail",
                        "False",
                        "детализировать скидки"
                    ),
                    new ExchangeParam(
                        "rewriteDestFile",
                        "False",
                        "Перезапись целевого файла при копировании файлов из рабочей директории"
                    )
                )
            );

            exchangetype.setRestId(new ExchangeTypeId("SHTRIHM"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("SHTRIHM");
            exchangetype.setId("5c4847be614cde0ceb2bf0e3");
            exchangetype.setName("SHTRIHM");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "flagPaths",
                        "/tmp/dict/%(shopcode)s/pos*.flz",
                        "путь до флага"
                    ),
                    new ExchangeParam(
                        "dictPaths",
                        "/tmp/dict/%(shopcode)s/pos*.spr",
                        "путь до справочника"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/%(shopcode)s",
                        "путь для бекапов"
                    ),
                    new ExchangeParam(
                        "delimiter",
                        ";",
                        "разделитель"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("SHTRIHM"));
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("ORACLE");
            exchangetype.setId("5c4847beeb67670beb894af9");
            exchangetype.setName("ORACLE");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "flagPaths",
                        "/tmp/dicts/pos%(shopcode)s.xml",
                        "путь для файлов флагов загрузки справочников"
                    ),
                    new ExchangeParam(
                        "dictPaths",
                        "/tmp/dicts/pos%(shopcode)s.xml",
                        "путь для файлов справочников"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/%(shopcode)s",
                        "путь для бэкап директории"
                    )
                )
            );

            exchangetype.setRestId(new ExchangeTypeId("ORACLE"));
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("SUPERMAG");
            exchangetype.setId("5c4847be7952e6c6268d871c");
            exchangetype.setName("SUPERMAG");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "salePath",
                        "/tmp/sales/",
                        "путь для выгрузки продаж"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/sale/%(cashcode)s",
                        "директория для бэкапов продаж"
                    ),
                    new ExchangeParam(
                        "rewriteDestFile",
                        "False",
                        "Перезапись целевого файла при копировании файлов из рабочей директории"
                    ),
                    new ExchangeParam(
                        "format",
                        "dat",
                        "null"
                    ),
                    new ExchangeParam(
                        "distributePaymentsForPositions",
                        "False",
                        "Распределять оплаты по позициям"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("SUPERMAG"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("ORACLE");
            exchangetype.setId("5c4847becc7eed1073a599b3");
            exchangetype.setName("ORACLE");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "salePath",
                        "/tmp/sales/sale.xml",
                        "null"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/sale/%(cashcode)s",
                        "null"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("ORACLE"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("SUPERMAG");
            exchangetype.setId("5c4847be5316c5cca07e4566");
            exchangetype.setName("SUPERMAG");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "flagPaths",
                        "/tmp/dict/smag/*.cng, /tmp/dict/smag/*.upd",
                        "null"
                    ),
                    new ExchangeParam(
                        "dictPaths",
                        "/tmp/dict/smag/",
                        "null"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/%(shopcode)s",
                        "null"
                    ),
                    new ExchangeParam(
                        "charset",
                        "866",
                        "null"
                    ),
                    new ExchangeParam(
                        "format",
                        "dat",
                        "null"
                    ),
                    new ExchangeParam(
                        "discount",
                        "modern",
                        "null"
                    ),
                    new ExchangeParam(
                        "setMinPriceIfDiscountRestrictMissing",
                        "True",
                        "Устанавливать минимальную цену при отсутствии ограничения по скидке"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("SUPERMAG"));
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("SUPERMAG4");
            exchangetype.setId("5c4847be7e7e1e51f1720a55");
            exchangetype.setName("SUPERMAG4");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "flagPaths",
                        "/tmp/dict/smag/*.cng, /tmp/dict/smag/*.upd",
                        "null"
                    ),
                    new ExchangeParam(
                        "dictPaths",
                        "/tmp/dict/smag/",
                        "null"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/%(shopcode)s",
                        "null"
                    ),
                    new ExchangeParam(
                        "charset",
                        "866",
                        "null"
                    ),
                    new ExchangeParam(
                        "format",
                        "dat",
                        "null"
                    ),
                    new ExchangeParam(
                        "discount",
                        "modern",
                        "null"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("SUPERMAG4"));
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);


            exchangetype = new ExchangeType();
            exchangetype.setDescription("ATOL");
            exchangetype.setId("5c4847bee23f0c662265068a");
            exchangetype.setName("ATOL");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "flagPaths",
                        "/tmp/dict/%(shopcode)s/pos*.flz",
                        "указывается полный путь до файла-флага"
                    ),
                    new ExchangeParam(
                        "dictPaths",
                        "/tmp/dict/%(shopcode)s/pos*.spr",
                        "Указывается полный путь до справочника"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/%(shopcode)s",
                        "Указывается путь до бекапов"
                    ),
                    new ExchangeParam(
                        "useMultiplicityQuantityForMeasure",
                        "False",
                        "Использовать поле 33 справочника товаров для определения единицы измерения товара"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("ATOL"));
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);


            exchangetype = new ExchangeType();
            exchangetype.setDescription("ATOL-ASTOR");
            exchangetype.setId("5c4847be73cdd763e5d096e9");
            exchangetype.setName("ATOL-ASTOR");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "salePath",
                        "/tmp/sales/%(shopcode)s/sale%(cashcode)s.res",
                        "путь для выгрузки продаж"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/sale/%(shopcode)s/%(cashcode)s",
                        "директория для бэкапов продаж"
                    ),
                    new ExchangeParam(
                        "rewriteDestFile",
                        "False",
                        "Перезапись целевого файла при копировании файлов из рабочей директории"
                    ),
                    new ExchangeParam(
                        "onlineSalePath",
                        "/tmp/onlineSales/%(shopcode)s/sale%(cashcode)s.res",
                        "Путь выгрузки оперативных продаж"
                    ),
                    new ExchangeParam(
                        "discountsDetail",
                        "False",
                        "Детализировать скидки"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("ATOL-ASTOR"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);


            exchangetype = new ExchangeType();
            exchangetype.setDescription("ATOL");
            exchangetype.setId("5c4847be0c894f049aa9a6d9");
            exchangetype.setName("ATOL");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "salePath",
                        "/tmp/sales/%(shopcode)s/sale%(cashcode)s.res",
                        "путь для выгрузки продаж"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/sale/%(shopcode)s/%(cashcode)s",
                        "директория для бэкапов продаж"
                    ),
                    new ExchangeParam(
                        "rewriteDestFile",
                        "False",
                        "Перезапись целевого файла при копировании файлов из рабочей директории"
                    ),
                    new ExchangeParam(
                        "onlineSalePath",
                        "/tmp/onlineSales/%(shopcode)s/sale%(cashcode)s.res",
                        "Путь выгрузки оперативных продаж"
                    ),
                    new ExchangeParam(
                        "discountsDetail",
                        "False",
                        "Детализировать скидки"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("ATOL"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);


            exchangetype = new ExchangeType();
            exchangetype.setDescription("SIMPLE-FILE");
            exchangetype.setId("5c4847be372131ffe698208d");
            exchangetype.setName("SIMPLE-FILE");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "flagPaths",
                        "/tmp/files/%(shopcode)s/fileFlag.flz",
                        "путь до флага"
                    ),
                    new ExchangeParam(
                        "dictPaths",
                        "/tmp/files/%(shopcode)s/*.xml",
                        "путь до исходного файла"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/%(shopcode)s",
                        "путь для бекапов"
                    ),
                    new ExchangeParam(
                        "cashPath",
                        "/tmp/upload_files/%(filename)s",
                        "целевой путь на кассе, по которому необходимо сохранить исходный файл"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("SIMPLE-FILE"));
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);


            exchangetype = new ExchangeType();
            // The description differs from the name for this type; the unique index covers name
            // and targetType only, so descriptions need not match or be unique.
            exchangetype.setDescription("PILOT(CL)");
            exchangetype.setId("5c4847be2cc8fa943469ffa1");
            exchangetype.setName("PILOT");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "salePath",
                        "/tmp/sales/%(shopcode)s/%(cashcode)s",
                        "путь для выгрузки продаж"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/sales/%(shopcode)s/%(cashcode)s",
                        "директория для бэкапов продаж"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("PILOT"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);


            exchangetype = new ExchangeType();
            exchangetype.setDescription("NS2000");
            exchangetype.setId("5c4847be60000d615bebb889");
            exchangetype.setName("NS2000");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam("salePath", "/tmp/sales/%(shopcode)s/", "null"),
                    new ExchangeParam("charset", "cp866", "null"),
                    new ExchangeParam("rewriteDestFile", "True", "null")
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("NS2000"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);


            exchangetype = new ExchangeType();
            exchangetype.setDescription("SAP");
            exchangetype.setId("5c4847be1ced2e3a91398044");
            exchangetype.setName("SAP");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "salePath",
                        "/tmp/sales/%(shopcode)s/%(cashcode)s/sale_%(timestamp)s.xml",
                        "Путь для выгрузки продаж"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/sales/%(shopcode)s/%(cashcode)s",
                        "Директория для бэкапов продаж"
                    ),
                    new ExchangeParam(
                        "rewriteDestFile",
                        "False",
                        "Перезапись целевого файла при копировании файлов из рабочей директории"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("SAP"));
            exchangetype.setTargetType(ExchangeType.TargetType.CASH);
            list.add(exchangetype);


            exchangetype = new ExchangeType();
            exchangetype.setDescription("SAP");
            exchangetype.setId("5c4847bef0fb29e7206663bf");
            exchangetype.setName("SAP");

            exchangetype.setParams(
                ImmutableList.of(
                    new ExchangeParam(
                        "flagPaths",
                        "/tmp/dict/%(shopcode)s/*.xml",
                        "путь для файлов флагов загрузки справочников"
                    ),
                    new ExchangeParam(
                        "dictPaths",
                        "/tmp/dict/%(shopcode)s/*.xml",
                        "путь для файлов справочников"
                    ),
                    new ExchangeParam(
                        "backupDir",
                        "/tmp/backup/%(shopcode)s",
                        "путь для бекапов"
                    )
                )
            );
            exchangetype.setRestId(new ExchangeTypeId("SAP"));
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);

            // All nineteen exchange types are written in one batch after the index exists.
            mongoTemplate.insertAll(list);
        }
    }

    /**
     * Moves the global CHECK_EXCISEMARK_REMAINS setting into LocalProperty under the key
     * CHECK_ALCOHOL_EXCISEMARK_REMAINS and adds a tobacco counterpart. Both steps sit inside the
     * existence check, so if the alcohol key is already local, the tobacco setting is not added
     * either. Example: a global value of CHECK_REMAINS_BY_BARCODE becomes the local alcohol value
     * and the global document is deleted; tobacco always starts at NOT_CHECK_REMAINS.
     */
    @ChangeSet(order = "007", id = "007a", author = "devA")
    public void propertyCheckAlcoAndTobaccoExciseRemains(MongoTemplate mongoTemplate) {
        boolean isPropertyExists = mongoTemplate.exists(
                Query.query(Criteria.where("key").is("CHECK_ALCOHOL_EXCISEMARK_REMAINS")),
                LocalProperty.class
        );
        if (!isPropertyExists) {
            Property notLocalProperty = mongoTemplate.findOne(Query.query(Criteria.where("key").is("CHECK_EXCISEMARK_REMAINS")), Property.class);
            LocalProperty localProperty = new LocalProperty();
            if (notLocalProperty != null) {
                // The global document is deleted by its id while the object stays in memory, so
                // its value can still be read on the next line.
                mongoTemplate.remove(notLocalProperty);
                localProperty.setValue(notLocalProperty.getValue());
            } else {
                // Used when no global setting existed; it equals the first of the allowed choices
                // set just below.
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
     * Adds the shoe marking white-list setting only when no LocalProperty has that key, so a rerun
     * or an existing entry leaves it unchanged. Position 17 places it among the other white-list
     * checks at 10, 12 and 15.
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
     * Same move as the alcohol remains change: the global entry with this key is deleted and
     * recreated as a LocalProperty with the same key. Its value is carried over, or defaults to
     * "false" if there was no global entry. Example: a global "true" becomes a local "true" and
     * the global document is gone.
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
        // Appends one more gateway type to the choices of the global SMS_GATE_TYPE setting. If the
        // setting is missing, nothing changes. Unlike change sets 027 and 031, this does not check
        // whether the choice is already listed.
        Property property = mongoTemplate.findOne(Query.query(Criteria.where("key").is("SMS_GATE_TYPE")), Property.class);

        if (property != null) {
            property.getChoices().add("SMS_TRAFFIC");
            mongoTemplate.save(property);
        }
    }

    /**
     * Deletes every Property with this key; if none exists, the remove matches nothing and changes
     * nothing.
     */
    @ChangeSet(order = "011", id = "011", author = "devA")
    public void removePropertyAlwaysUnloadSalesAfterCloseShift(MongoTemplate mongoTemplate) {
        mongoTemplate.remove(Query.query(Criteria.where("key").is("ALWAYS_UNLOAD_SALES_AFTER_CLOSE_SHIFT")), Property.class);
    }

    /**
     * Inserts a global setting with no value and no group; save with no id always creates a new
     * document, so running this a second time would add a second one.
     */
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

    @ChangeSet(order = "015", id = "015", author = "devC")
    public void addMinValueInPoolSizeLocalProperties(MongoTemplate mongoTemplate) {
        // Sets minValue to 1.0 on all five pool-size keys seeded earlier, in one update.
        // UPDATE_PUPPET_CONFIG_POOL_SIZE, added later by change set 030, is not in this list and
        // gets no minValue from it.
        mongoTemplate.updateMulti(
                Query.query(Criteria.where("key").in("DICTIONARY_HANDLER_POOL_SIZE", "EXCHANGE_HANDLER_POOL_SIZE",
                        "LOAD_SALE_HANDLER_POOL_SIZE", "SALE_HANDLER_POOL_SIZE", "SCALE_EXCHANGE_HANDLER_POOL_SIZE")),
                Update.update("minValue", 1.0),
                LocalProperty.class
        );
    }

    @ChangeSet(order = "017", id = "017", author = "devA")
    public void addTransferPincodeSchedulerLocalProperty(MongoTemplate mongoTemplate) {
        // A start-up switch like those seeded in insertDefaultLocalProperty: BOOLEAN, unvisible
        // and no group, with the task off by default.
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
        // Same append as change set 010, for a different gateway type, and likewise without a
        // check for an existing entry.
        Property property = mongoTemplate.findOne(Query.query(Criteria.where("key").is("SMS_GATE_TYPE")), Property.class);

        if (property != null) {
            property.getChoices().add("SMS_RU");
            mongoTemplate.save(property);
        }
    }

    @ChangeSet(order = "019", id = "019", author = "devA")
    public void insertPropertyCheckMedicExcisemarkWhiteList(MongoTemplate mongoTemplate) {
        // Not guarded by an existence check, unlike the shoe white-list change set; its position
        // 19 is also given to the marked-goods setting in change set 022.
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

    @ChangeSet(order = "020", id = "020", author = "devE")
    public void updateVersionRest(MongoTemplate mongoTemplate) {
        // Saving a fresh object with id "1" replaces the stored ServerInfo document with this
        // object's state, raising versionRest from 140 to 150. It also creates the document if
        // none exists.
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setId("1");
        serverInfo.setVersionRest(150);
        mongoTemplate.save(serverInfo);
    }

    @ChangeSet(order = "021", id = "021", author = "devF")
    public void insertPropertyStoreRemaintmc(MongoTemplate mongoTemplate) {
        // A new global setting in the "sales" group, off by default; save inserts it with a
        // generated id.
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
        // Adds a white-list setting for other marked goods and then rewrites the tobacco
        // white-list description. The two steps are independent: the description update runs
        // whether or not the insert added anything new.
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
        
        Query query = Query.query(Criteria.where("key").is("CHECK_TOBACCO_EXCISEMARK_WHITE_LIST"));
        // updateFirst changes only the first LocalProperty with this key and does nothing if there
        // is none.
        mongoTemplate.updateFirst(query, Update.update("description","Проверять список разрешенных к продаже кодов маркировки табачной продукции"), LocalProperty.class);
    }

    /*
     * Mongobee change sets which add or adjust settings, local properties, server version and
     * exchange type entries in the database.
     */
    @ChangeSet(order = "023", id = "023", author = "author_a")
    public void insertNewPriceCheckerSetting(MongoTemplate mongoTemplate){
        // Inserted unconditionally with a generated id, at position 40 in the "pricechecker" group
        // after the two price-checker settings seeded earlier at 10 and 20.
        Property property = new Property();
        property.setKey("PRICE_CHECKERS_REST_PRICE_TEMPLATE_NEWLAND");
        property.setValue("price + 'руб'");
        property.setDescription("Шаблон вывода стоимости товара для моделей прайсчекера Newland 304 и 700. Доступны поля для подстановки: price, indexedPrices(x)");
        property.setDataType(Property.DataType.TEXT);
        property.setGroup("pricechecker");
        property.setUnvisible(false);
        property.setPosition(40);
        mongoTemplate.save(property);

    }

    @ChangeSet(order = "025", id = "025", author = "author_b")
    public void insertSmsAuthPasswordKeySetting(MongoTemplate mongoTemplate) {
        // insert, not save, so the document is always added as new and never replaces an existing
        // one; position 90 puts it after the other "sms" settings.
        Property property = new Property();
        property.setDataType(Property.DataType.TEXT);
        property.setDescription("Пароль для авторизации на СМС шлюзе в отдельном поле при необходимости(только для SMS_TRAFFIC)");
        property.setGroup("sms");
        property.setKey("SMS_AUTHORIZATION_KEY_PASSWORD");
        property.setPosition(90);
        property.setUnvisible(false);
        property.setValue("<auth_key_password>");
        mongoTemplate.insert(property);
    }

    @ChangeSet(order = "026", id = "026", author = "author_c")
    public void insertBackBySaleCountSettings(MongoTemplate mongoTemplate) {
        // INTEGER with bounds 1 to 50 and a default of 20, inside the bounds.
        Property property = new Property();
        property.setDataType(Property.DataType.INTEGER);
        property.setDescription("Максимальное количество документов для возврата по чеку продажи");
        property.setGroup("sales");
        property.setKey("BACK_BY_SALE_MAX_COUNT");
        property.setPosition(80);
        property.setUnvisible(false);
        property.setValue("20");
        property.setMaxValue(50.0);
        property.setMinValue(1.0);

        mongoTemplate.insert(property);
    }

    /**
     * Declared after 025 and 026 in the source, but Mongobee sorts by the order string, so this
     * runs after 023 and before 025.
     */
    @ChangeSet(order = "024", id = "024", author = "author_a")
    public void insertFNSSettings(MongoTemplate mongoTemplate) {
        List<Property> listProperties = new ArrayList<>();
        Property property = new Property();

        property.setKey("FNS_MASTER_TOKEN_SETTING");
        // The stored value is prompt text asking for the token, not a working token.
        property.setValue("Введите MASTER_TOKEN, полученный от ФНС");
        property.setDescription("MASTER TOKEN - это уникальный ключ, полученный от ФНС и предназначенный для реализации получения информации о чеках из ФНС");
        property.setDataType(Property.DataType.TEXT);
        property.setGroup("sales");
        property.setUnvisible(false);
        property.setPosition(70);
        listProperties.add(property);

        property = new Property();
        property.setKey("FNS_ATTEMPTS_AMOUNT_SETTING");
        property.setValue("10");
        property.setDescription("Количество попыток запроса информации о чеке из ФНС по выбранному документу в разделе <Сверка продаж>");
        property.setDataType(Property.DataType.INTEGER);
        property.setGroup("sales");
        property.setUnvisible(false);
        property.setPosition(80);
        listProperties.add(property);

        property = new Property();
        property.setKey("FNS_ATTEMPTS_PERIODICITY_SETTING");
        property.setValue("500");
        // By its description this is a delay in milliseconds between the attempts counted by
        // FNS_ATTEMPTS_AMOUNT_SETTING.
        property.setDescription("Периодичность попыток запроса информации о чеке из ФНС по выбранному документу в разделе <Сверка продаж>, в миллисекундах");
        property.setDataType(Property.DataType.INTEGER);
        property.setGroup("sales");
        property.setUnvisible(false);
        property.setPosition(90);
        listProperties.add(property);


        // The three FNS settings are added in one batch, each with a generated id.
        mongoTemplate.insertAll(listProperties);
    }

    @ChangeSet(order = "027", id = "027", author = "author_a")
    public void addEasySMSTypeForProperty(MongoTemplate mongoTemplate) {
        // Adds a gateway choice only when three things hold: the setting exists, its choices are
        // neither null nor empty, and the choice is not already listed. Example: choices [A]
        // become [A, EASY_SMS] and are saved; if EASY_SMS is already present, nothing is saved.
        Query smsProviderQuery = Query.query(Criteria.where("key").is("SMS_GATE_TYPE"));
        Property property = mongoTemplate.findOne(smsProviderQuery, Property.class);
        if (property != null) {
            List<String> choices = property.getChoices();

            String newSMSProvider = "EASY_SMS";
            // CollectionUtils.isEmpty is true for both null and empty lists, so a setting with no
            // choices is left as it is rather than being given a one-item list.
            if (!CollectionUtils.isEmpty(choices) && !choices.contains(newSMSProvider)) {
                property.getChoices().add(newSMSProvider);
                mongoTemplate.save(property);
            }
        }
    }


    @ChangeSet(order = "028", id = "028", author = "author_a")
    public void changeSMSDescriptionProperty(MongoTemplate mongoTemplate) {
        // Only the description of the password setting added by change set 025 changes; its key
        // and value stay. If that setting is absent, nothing is saved.
        Query smsPasswordQuery = Query.query(Criteria.where("key").is("SMS_AUTHORIZATION_KEY_PASSWORD"));
        Property property = mongoTemplate.findOne(smsPasswordQuery, Property.class);
        if (property != null) {
            property.setDescription("Пароль для авторизации на СМС шлюзе (при необходимости)");
            mongoTemplate.save(property);
        }
    }

    @ChangeSet(order = "029", id = "029", author = "author_d")
    public void updateVersionRestTo160(MongoTemplate mongoTemplate) {
        // Same replacement as updateVersionRest, now storing versionRest 160 under id "1";
        // insertServerInfo's guard keeps 140 from being written back on later starts.
        ServerInfo serverinfo = new ServerInfo();
        serverinfo.setId("1");
        serverinfo.setVersionRest(160);
        mongoTemplate.save(serverinfo);
    }

    @ChangeSet(order = "030", id = "030", author = "author_b")
    public void insertLocalPropertyUpdatePuppetConfigPoolSize(MongoTemplate mongoTemplate) {
        LocalProperty localproperty = new LocalProperty();
        // A pool size with no minValue: change set 015 ran before this document existed, so its
        // minValue update never covered this key.
        localproperty.setDataType(Property.DataType.INTEGER);
        localproperty.setDescription("Кол-во одновременно выполняемых задач по отправке" +
                " команды на обновление конфигурации на кассу/мкс");
        localproperty.setKey("UPDATE_PUPPET_CONFIG_POOL_SIZE");
        localproperty.setUnvisible(false);
        // The literal group name equals the PUPPET constant declared at the top of the class.
        localproperty.setGroup("PUPPET");
        localproperty.setValue("4");
        mongoTemplate.insert(localproperty);

    }

    @ChangeSet(order = "031", id = "031", author = "author_e")
    public void addDevinoTelecomTypeForProperty(MongoTemplate mongoTemplate) {
        // Same guarded append as change set 027, for another gateway type: no change unless the
        // setting exists with a non-empty choices list that lacks this entry.
        Query smsProviderQuery = Query.query(Criteria.where("key").is("SMS_GATE_TYPE"));
        Property property = mongoTemplate.findOne(smsProviderQuery, Property.class);
        if (property != null) {
            List<String> choices = property.getChoices();

            String newSMSProvider = "DEVINO_TELECOM";
            if (!CollectionUtils.isEmpty(choices) && !choices.contains(newSMSProvider)) {
                property.getChoices().add(newSMSProvider);
                mongoTemplate.save(property);
            }
        }
    }


    @ChangeSet(order = "032", id = "032", author = "author_f")
    public void changeSmagDictPathsDefaultValue(MongoTemplate mongoTemplate) {
        // Targets CASH-side exchange types with the three names given here; the same query is used
        // twice below, once to look for a saleFlag parameter and once for an update.
        Query salesTypesQuery = new Query().addCriteria(
                Criteria.where("targetType").is(ExchangeType.TargetType.CASH).and("name").in("PILOT", "ORACLE", "CRYSTAL"));
        List<ExchangeType> dictsTypes = mongoTemplate.find(
                Query.query(Criteria.where("targetType").is(ExchangeType.TargetType.SHOP).and("name").in("SUPERMAG", "SUPERMAG4")),
                ExchangeType.class);

        dictsTypes.forEach(type -> {
                    type.getParams().stream()
                            .filter(param -> "/tmp/dict/*.dbf".equals(param.getValue()))
                            .findFirst().ifPresent(exchangeParam -> {
                        exchangeParam.setValue("/tmp/dict/");
                        mongoTemplate.save(type);
                    });
                }
        );
        // Of the PILOT, ORACLE and CRYSTAL cash types, only the first ORACLE entry is looked at,
        // and only its first saleFlag parameter is removed from its params; the type is then saved.
        mongoTemplate.find(salesTypesQuery, ExchangeType.class).stream()
                .filter(type -> "ORACLE".equals(type.getName()))
                .findFirst()
                .ifPresent(type -> type.getParams().stream().filter(param -> "saleFlag".equals(param.getKey())).findFirst()
                        .ifPresent(param -> {
                            // Among the seeded data the matching cash type has no saleFlag
                            // parameter, so this removal only acts on a database where one was
                            // added after seeding.
                            type.getParams().remove(param);
                            mongoTemplate.save(type);
                        }));

        // Unsets a field named rewriteDestFile at the top level of every document the query
        // matches. Seeded rewriteDestFile entries sit inside the params list as parameter keys, so
        // this path does not reach them.
        mongoTemplate.updateMulti(salesTypesQuery, new Update().unset("rewriteDestFile"), ExchangeType.class);
    }

    @ChangeSet(order = "033", id = "033", author = "author_e")
    public void addDiscountPriceCalculatingProperties(MongoTemplate mongoTemplate) {
        // Sets propertyName, which no other change set in this class uses. The key is set to an
        // empty string rather than left null. The document is added with insert, so it never
        // replaces an existing one.
        Property property = new Property();
        property.setDataType(Property.DataType.BOOLEAN);
        property.setDescription("Использовать расчет скидок при загрузке цен на весы и прайсчекеры");
        property.setGroup("scale");
        property.setPropertyName("DISCOUNT_PRICE_CALCULATING_ENABLED");
        property.setKey("");
        property.setPosition(410);
        property.setUnvisible(false);
        property.setValue("false");
        mongoTemplate.insert(property);
    }
}
