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
import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.Property;

/**
 * Mongobee runs changelogs in ascending order and changesets within each in their own order. It
 * records each executed changeset in its changelog collection, so an entry runs once per database.
 */
@ChangeLog(order = "001")
public class DatabaseChangelogMain {
    private static final Logger log = LoggerFactory.getLogger(DatabaseChangelogMain.class);
    /**
     * The id and author pair identifies this changeset in mongobee's record. Renaming either makes
     * the changeset count as new, and it runs again on databases that already applied it.
     */
    @ChangeSet(order = "002", id = "002", author = "adm")
    public void insertDefaultLocalProperty(MongoTemplate mongoTemplate) {
        // An empty Query matches every document, so this counts all local properties, not just the
        // keys defined below.
        long countLocal = mongoTemplate.count(new Query(), LocalProperty.class);
        // The seed is all or nothing. If even one local property exists, none of the defaults
        // below are inserted, and keys missing from that database stay missing. A key added to
        // this list later therefore never reaches a database that already holds properties.
        if (countLocal > 0) {
            log.info("local properties already exists, skip add default");
        } else {

            // Entries are only collected here. Nothing touches the database until the single
            // insertAll at the end, so an exception while building leaves the collection empty.
            List<LocalProperty> localProperties = new ArrayList<>();
            // One variable is reused for every entry. Each block must begin by assigning a fresh
            // LocalProperty. Otherwise the setters overwrite the previous entry and the same
            // object is added to the list twice.
            LocalProperty localProperty;

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.INTEGER);
            localProperty.setDescription("Кол-во одновременно выполняемых задач на генерацию справочников (после изменения требуется перезагрузка сервера)");
            localProperty.setGroup("dicts");
            localProperty.setKey("DICTIONARY_HANDLER_POOL_SIZE");
            localProperty.setUnvisible(false);
            // Values are stored as strings whatever the data type. INTEGER entries hold digit text
            // such as "2" or "4", and BOOLEAN entries hold "true" or "false".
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

            // Unlike the pool-size entries above, the entries from here through the transfer tasks
            // set no group and are marked unvisible. Only the excise entries and the scale pool
            // size below set a group again.
            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Запуск пула потоков по генерации справочников, при остановленном пуле ни одна задача данного типа не будет выполнена");
            localProperty.setKey("EXCHANGE_HANDLER");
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

            // Within the excise group the positions are 10, 12, 15 and 20, with gaps between them.
            // This entry is added to the list first, but its position of 20 is the highest of the
            // four.
            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Использовать коды магазина при проверке разрешенных к продаже марок");
            localProperty.setGroup("excise");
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
            // The default value further down must be one of these three choices. All three excise
            // check entries use the same list and start at NOT_CHECK.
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
            // Position 12 falls between the older alcohol mark check at 10 and the tobacco check
            // at 15, even though this entry is added after both.
            localProperty.setPosition(12);
            localProperty.setUnvisible(false);
            localProperty.setValue("NOT_CHECK");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.INTEGER);
            localProperty.setDescription("Начальное значение порядкового номера для счет-фактуры");
            localProperty.setKey("UPD_STARTING_NUMBER");
            // The minimum is 1.0, and the default below is 1, so a fresh database starts exactly
            // at the lower bound.
            localProperty.setMinValue(1.0);
            // Positions 70 and 71 keep the starting number and the number mask adjacent, with no
            // group set on either.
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
            // The value is stored as literal text, including the quotes, the plus signs and the
            // names serialnum and shopcode. Nothing here evaluates or validates it.
            localProperty.setValue("serialnum + '/' + shopcode");
            localProperties.add(localProperty);

            localProperty = new LocalProperty();
            localProperty.setDataType(Property.DataType.BOOLEAN);
            localProperty.setDescription("Прогрузка переоценок на весы");
            localProperty.setKey("REPRICE_SCALE_SCHEDULER_SERVICE");
            localProperty.setUnvisible(true);
            localProperty.setValue("true");
            localProperties.add(localProperty);

            // All entries are written in one call to the collection mapped for LocalProperty. An
            // empty list is impossible here, because every path through the else branch adds the
            // entries above first.
            mongoTemplate.insertAll(localProperties);
        }
    }
}
