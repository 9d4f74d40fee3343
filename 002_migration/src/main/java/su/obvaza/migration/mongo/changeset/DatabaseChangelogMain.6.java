package su.obvaza.migration.mongo.changeset;

import com.github.mongobee.changeset.ChangeLog;
import com.github.mongobee.changeset.ChangeSet;

import java.util.ArrayList;
import java.util.List;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.CollectionUtils;
import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.ServerInfo;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;

@ChangeLog(order = "001")

/**
 * Mongobee change sets which add or adjust settings, local properties, server version and
 * exchange type entries in the database.
 */
public class DatabaseChangelogMain {

    @ChangeSet(order = "023", id = "023", author = "author_a")
    public void insertNewPriceCheckerSetting(MongoTemplate mongoTemplate){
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
        Property property = new Property();
        property.setDataType(Property.DataType.INTEGER);
        property.setDescription("Максимальное количество документов для возврата по чеку продажи");
        property.setGroup("sales");
        property.setKey("BACK_BY_SALE_MAX_COUNT");
        property.setPosition(80);
        property.setUnvisible(false);
        // The default of 20 lies inside the 1 to 50 range set below.
        property.setValue("20");
        property.setMaxValue(50.0);
        property.setMinValue(1.0);

        mongoTemplate.insert(property);
    }

    /**
     * Declared after 026 but ordered 024; the change sets run by their order value, not by where
     * they sit in the file, so ids and orders must stay unique and must not be renumbered once
     * applied.
     */
    @ChangeSet(order = "024", id = "024", author = "author_a")
    public void insertFNSSettings(MongoTemplate mongoTemplate) {
        List<Property> listProperties = new ArrayList<>();
        Property property = new Property();

        property.setKey("FNS_MASTER_TOKEN_SETTING");
        property.setValue("Введите MASTER_TOKEN, полученный от ФНС");
        property.setDescription("MASTER TOKEN - это уникальный ключ, полученный от ФНС и предназначенный для реализации получения информации о чеках из ФНС");
        property.setDataType(Property.DataType.TEXT);
        property.setGroup("sales");
        property.setUnvisible(false);
        property.setPosition(70);
        listProperties.add(property);

        // Each setting gets a fresh Property; reusing the previous instance would make the list
        // hold one object three times.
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
        // With the default of 10 attempts, 500 ms apart, a lookup keeps retrying for about 5
        // seconds.
        property.setValue("500");
        property.setDescription("Периодичность попыток запроса информации о чеке из ФНС по выбранному документу в разделе <Сверка продаж>, в миллисекундах");
        property.setDataType(Property.DataType.INTEGER);
        property.setGroup("sales");
        property.setUnvisible(false);
        property.setPosition(90);
        listProperties.add(property);


        // All three settings go out in one insertAll call.
        mongoTemplate.insertAll(listProperties);
    }

    @ChangeSet(order = "027", id = "027", author = "author_a")
    public void addEasySMSTypeForProperty(MongoTemplate mongoTemplate) {
        Query smsProviderQuery = Query.query(Criteria.where("key").is("SMS_GATE_TYPE"));
        Property property = mongoTemplate.findOne(smsProviderQuery, Property.class);
        if (property != null) {
            List<String> choices = property.getChoices();

            String newSMSProvider = "EASY_SMS";
            // The provider is only appended to an existing, non-empty list. A missing or empty
            // choice list is left untouched, and the contains check stops a second run from adding
            // a duplicate.
            if (!CollectionUtils.isEmpty(choices) && !choices.contains(newSMSProvider)) {
                property.getChoices().add(newSMSProvider);
                // The document is written back only when the list actually changed.
                mongoTemplate.save(property);
            }
        }
    }


    @ChangeSet(order = "028", id = "028", author = "author_a")
    public void changeSMSDescriptionProperty(MongoTemplate mongoTemplate) {
        Query smsPasswordQuery = Query.query(Criteria.where("key").is("SMS_AUTHORIZATION_KEY_PASSWORD"));
        Property property = mongoTemplate.findOne(smsPasswordQuery, Property.class);
        // If the setting from change set 025 is absent, nothing is changed.
        if (property != null) {
            property.setDescription("Пароль для авторизации на СМС шлюзе (при необходимости)");
            mongoTemplate.save(property);
        }
    }

    @ChangeSet(order = "029", id = "029", author = "author_d")
    public void updateVersionRestTo160(MongoTemplate mongoTemplate) {
        // A new object with id "1" is saved, so the stored server info document with that id is
        // replaced as a whole. Any field not set here keeps only its default value after this
        // step.
        ServerInfo serverinfo = new ServerInfo();
        serverinfo.setId("1");
        serverinfo.setVersionRest(160);
        mongoTemplate.save(serverinfo);
    }

    @ChangeSet(order = "030", id = "030", author = "author_b")
    public void insertLocalPropertyUpdatePuppetConfigPoolSize(MongoTemplate mongoTemplate) {
        LocalProperty localproperty = new LocalProperty();
        localproperty.setDataType(Property.DataType.INTEGER);
        localproperty.setDescription("Кол-во одновременно выполняемых задач по отправке" +
                " команды на обновление конфигурации на кассу/мкс");
        localproperty.setKey("UPDATE_PUPPET_CONFIG_POOL_SIZE");
        localproperty.setUnvisible(false);
        localproperty.setGroup("PUPPET");
        localproperty.setValue("4");
        mongoTemplate.insert(localproperty);

    }

    @ChangeSet(order = "031", id = "031", author = "author_e")
    public void addDevinoTelecomTypeForProperty(MongoTemplate mongoTemplate) {
        Query smsProviderQuery = Query.query(Criteria.where("key").is("SMS_GATE_TYPE"));
        Property property = mongoTemplate.findOne(smsProviderQuery, Property.class);
        if (property != null) {
            List<String> choices = property.getChoices();

            String newSMSProvider = "DEVINO_TELECOM";
            // Same rule as change set 027: only a non-empty list gains the new provider, and at
            // most once.
            if (!CollectionUtils.isEmpty(choices) && !choices.contains(newSMSProvider)) {
                property.getChoices().add(newSMSProvider);
                mongoTemplate.save(property);
            }
        }
    }


    @ChangeSet(order = "032", id = "032", author = "author_f")
    public void changeSmagDictPathsDefaultValue(MongoTemplate mongoTemplate) {
        Query salesTypesQuery = new Query().addCriteria(
                Criteria.where("targetType").is(ExchangeType.TargetType.CASH).and("name").in("PILOT", "ORACLE", "CRYSTAL"));
        List<ExchangeType> dictsTypes = mongoTemplate.find(
                Query.query(Criteria.where("targetType").is(ExchangeType.TargetType.SHOP).and("name").in("SUPERMAG", "SUPERMAG4")),
                ExchangeType.class);

        // For each SUPERMAG or SUPERMAG4 shop type, only the first parameter whose value is the
        // wildcard path is rewritten. The type is saved only when such a parameter exists.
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
        // and only its first saleFlag parameter is passed to remove.
        mongoTemplate.find(salesTypesQuery, ExchangeType.class).stream()
                .filter(type -> "ORACLE".equals(type.getName()))
                .findFirst()
                .flatMap(type -> type.getParams().stream().filter(param -> "saleFlag".equals(param.getKey())).findFirst())
                .ifPresent(mongoTemplate::remove);

        // The rewriteDestFile field is dropped from every cash type the query matches, not just
        // the ORACLE one.
        mongoTemplate.updateMulti(salesTypesQuery, new Update().unset("rewriteDestFile"), ExchangeType.class);
    }

    @ChangeSet(order = "033", id = "033", author = "author_e")
    public void addDiscountPriceCalculatingProperties(MongoTemplate mongoTemplate) {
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
