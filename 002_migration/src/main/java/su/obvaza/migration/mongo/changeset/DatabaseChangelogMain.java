package su.obvaza.migration.mongo.changeset;

import com.github.mongobee.changeset.ChangeLog;
import com.github.mongobee.changeset.ChangeSet;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.Property.DataType;

/**
 * Mongobee orders change logs and change sets by these order strings, which are compared as text.
 * Keeping them zero-padded to three digits keeps that order numeric.
 */
@ChangeLog(order = "001")
public class DatabaseChangelogMain {

    private static final Logger                                     log                                                    = LoggerFactory.getLogger(DatabaseChangelogMain.class);
    /**
     * The message is logged once, and only when the count guard skips the whole insert.
     */
    private static final String                                     PROPERTIES_ALREADY_EXISTS_SKIP_ADD_DEFAULT             = "properties already exists, skip add default";

    public static final String                                      DICTS_CONSTANT                                         = "dicts";
    public static final String                                      FALSE_CONSTANT                                         = "false";
    public static final String                                      SALES_CONSTANT                                         = "sales";
    public static final String                                      EXCISE_CONSTANT                                        = "excise";

    private static final String                                     NOT_CHECK_CONSTANT                                     = "NOT_CHECK";
    private static final String                                     PUPPET                                                 = "PUPPET";

    /**
     * Mongobee records a change set as executed by its id and author and does not run it again.
     * Editing this body has no effect on databases where it has already run. Changing the id or
     * author would make it run again, and then only the count guard prevents duplicate inserts.
     */
    @ChangeSet(order = "001", id = "001", author = "adm")
    public void insertDefaultProperty(MongoTemplate mongoTemplate) {
        // The guard is all-or-nothing. If even one Property document exists, none of the defaults
        // below are inserted, and there is no per-key check. A default added to this list will
        // therefore never reach a database that already holds properties, so new defaults belong
        // in a new ChangeSet.
        if (mongoTemplate.count(new Query(), Property.class) > 0) {
            log.info(PROPERTIES_ALREADY_EXISTS_SKIP_ADD_DEFAULT);
        }
        else {
            List<Property> list = new ArrayList<>();
            // Each block must start with a new Property. If the instance were not replaced, the
            // same object would be added to the list again and the previous block's settings would
            // be overwritten.
            Property property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property
                    .setDescription("Посылать ли сигналы на кассу на получение справочников сразу после помещения сообщения в очередь");
            property.setGroup(DICTS_CONSTANT);
            property.setKey("SIGNAL_AFTER_CREATE_DICT_MESSAGE");
            property.setPosition(60);
            property.setUnvisible(false);
            // Every value is stored as a string whatever its DataType. Boolean properties use the
            // literals "true" and "false", and numeric ones hold their digits as text.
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

            property = new Property();
            property.setDataType(DataType.BOOLEAN);
            property.setDescription("Включить аутентификацию в REST API");
            // This property sets no group, unlike most others. The same applies to the other
            // blocks without a setGroup call.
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
            // Only {host} is a placeholder in this default. The port 8084 is written literally,
            // although the description also allows {port}.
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
            // This is a comma-separated list of HTTP method names, and by default only GET is
            // listed.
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
            // The gateway URL and the key in SMS_AUTHORIZATION_KEY are inserted as angle-bracket
            // literals. They have to be filled in per installation before SMS can work.
            property.setValue("<sms_gate_url>");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription("Маска телефона для отправки СМС");
            property.setGroup("sms");
            property.setKey("REGEXP_MASK_PHONE_FOR_SMS");
            property.setPosition(40);
            property.setUnvisible(false);
            // The pattern accepts an optional plus sign and an optional leading 7 or 8, and
            // captures the last ten digits as group 1. For example, +79161234567 and 89161234567
            // both give 9161234567 in group 1, while a nine-digit number does not match.
            property.setValue("^[+]?[78]?([0-9]{10})$");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.TEXT);
            property.setDescription("Преобразование телефона для отправки СМС");
            property.setGroup("sms");
            property.setKey("REGEXP_TRANSFORM_PHONE_FOR_SMS");
            property.setPosition(50);
            property.setUnvisible(false);
            // The Java literal "7\\1" stores the three characters 7\1: a 7 followed by a reference
            // to group 1 of REGEXP_MASK_PHONE_FOR_SMS. With the example above, this yields
            // 79161234567. The two values must be changed together so that the group number still
            // refers to the ten digits.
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
            // This is the only block that calls setRequired. Every other property keeps whatever
            // Property itself defaults to.
            property.setRequired(false);
            property.setUnvisible(false);
            // The value is a SpEL expression, not plain text. The single quotes delimit a string
            // literal and + concatenates it with verifyCode, so any fixed wording must stay inside
            // the quotes.
            property.setValue("'Код подтверждения: ' + verifyCode");
            list.add(property);

            property = new Property();
            // TDERA is the only allowed choice, and the default value must be one of the choices.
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
            // This is also a SpEL expression. name and price are concatenated with quoted
            // literals, so a code of 'Milk' with price 59.9 renders as Milk:59.9 руб.
            property.setValue("name + ':' + price + ' руб'");
            list.add(property);

            property = new Property();
            // The default "5" is one of the allowed choices, and the two must stay consistent.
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
            // This directory is the local counterpart of SEND_DICTS_ON_CASHES_BY_URL_HTTP_PREFIX.
            // Both apply only when dictionaries are transferred over http.
            property.setValue("/var/nginx/dictionary/download");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.INTEGER);
            property
                    .setDescription(
                            "За сколько часов от текущего дня запрашивать продажи за прошлый период если время последней продажи неизвестно");
            property.setGroup("sales");
            property.setKey("FIRST_REQUEST_SALES_HOURE");
            // The range is in hours, and the default of 336 equals the maximum, 14 days × 24
            // hours. The value is still stored as the string "336" and must stay within 0..336.
            property.setMaxValue(336D);
            property.setMinValue(0D);
            property.setPosition(20);
            property.setUnvisible(false);
            property.setValue("336");
            list.add(property);

            property = new Property();
            // The default NOT_CHECK_REMAINS is the first of the three listed choices. Renaming a
            // choice means updating the default too.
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
            // The value is a comma-separated list of path prefixes with no spaces between entries.
            // Any added prefix needs a comma and no padding.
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
            // The value is a character count kept as text. Request and response bodies longer than
            // 1000 are truncated to this length in the audit record.
            property.setValue("1000");
            list.add(property);

            property = new Property();
            property.setDataType(DataType.INTEGER);
            property.setDescription("Префикс штрихкода, для весового товара на весах");
            property.setGroup("scale");
            property.setKey("SCALES_BARCODE_PREFIX");
            // Setting minimum and maximum length to 2 makes the prefix exactly two digits. The
            // defaults 22 (weighted goods) and 23 (piece goods, below) both satisfy that, and the
            // two prefixes are distinct.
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
            property.setKey("CHECK_EXCISEMARK_RELATIONSHIP_TMCCODE_ALCOCODE");
            property.setPosition(10);
            property.setUnvisible(false);
            property.setValue(FALSE_CONSTANT);
            list.add(property);

            // Nothing is written until this call, so every property is built in memory first and
            // the whole list is sent in one insert. The list is never empty here because every
            // block adds one element.
            mongoTemplate.insertAll(list);
        }
    }

}
