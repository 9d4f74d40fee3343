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
import org.springframework.data.mongodb.core.query.Query;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeParam;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeTypeId;

/**
 * Mongobee orders changelogs by this string and the changesets inside them by their own order. The
 * values compare as strings, so keep the zero padding, e.g. "009" sorts before "010" but "9" would
 * not.
 */
@ChangeLog(order = "001")
public class DatabaseChangelogMain {

    private static final Logger log = LoggerFactory.getLogger(DatabaseChangelogMain.class);

    /**
     * Mongobee records each executed changeset by its id and author, so this runs once per
     * database. Changing the id or author makes it run again, and then the count check decides
     * whether anything is inserted.
     */
    @ChangeSet(order = "009", id = "009", author = "adm")
    public void insertDefaultExchangeTypes(MongoTemplate mongoTemplate) {

        // Any existing ExchangeType document, seeded or not, skips the whole branch, including the
        // index creation. The unique index is therefore only built here when the collection starts
        // empty.
        if (mongoTemplate.count(new Query(), ExchangeType.class) > 0)
            log.info("properties already exists, skip add default");
        else {

            // The unique compound index is built before any insert, so the seed list itself is
            // checked against it. Two entries with the same name and target type would make
            // insertAll fail with a duplicate key error. Every name below appears at most once per
            // target type; for example, SAP appears once as CASH and once as SHOP.
            mongoTemplate
                .getDb()
                .getCollection(
                    mongoTemplate.getCollectionName(ExchangeType.class)
                )
                .createIndex(new BasicDBObject(
                    "name", 1
                ).append("targetType", 1), "name_1_targetType_1", true)
                ;

            // Entries are collected first and inserted together at the end, after the index
            // already exists.
            List<ExchangeType> list = new ArrayList<>();

            // This single variable is reused for every entry, so each block must start with a
            // fresh ExchangeType. Otherwise the list would hold one object several times, and
            // later setters would overwrite the earlier entries.
            ExchangeType exchangetype = new ExchangeType();
            exchangetype.setDescription("ARTIXINTERCHANGE");
            // Ids are fixed 24-character hex strings, so every database seeded here gets the same
            // identifier for each type. Each id must stay distinct across all nineteen entries,
            // because an id maps to the document key.
            exchangetype.setId("5c4847beb9efdd6d6fde53c7");
            exchangetype.setName("ARTIXINTERCHANGE");

            // Parameter values are stored as literal templates; this changeset does no
            // substitution of %(shopcode)s, %(cashcode)s or %(timestamp)s. ImmutableList.of throws
            // NullPointerException on a null element, and the list it returns rejects later
            // changes.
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

            // The rest id repeats the name, so the SHOP and CASH entries of one name share a rest
            // id. Only the pair of name and target type is unique under the index.
            exchangetype.setRestId(new ExchangeTypeId("ARTIXINTERCHANGE"));
            // Target type is the second half of the unique key. Giving both ARTIXINTERCHANGE
            // entries the same target type would make insertAll fail on the second one.
            exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
            list.add(exchangetype);

            exchangetype = new ExchangeType();
            exchangetype.setDescription("ARTIXINTERCHANGE");
            exchangetype.setId("5c4847be5a97bc94caa238f0");
            exchangetype.setName("ARTIXINTERCHANGE");

            // Flags such as rewriteDestFile are strings spelled True or False, not booleans. New
            // entries should keep this spelling so all seeded values read the same way.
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

            // CRYSTAL flagPaths and dictPaths each hold the same two glob patterns, joined by a
            // comma with no space. requirequantitymanualsg and visualverifysg are comma-separated
            // code lists, e.g. "1,2,3". measuremap holds hyphen-joined pairs, e.g. "шт-1" and
            // "1007-2", which its description says map crystal unit codes to aif unit codes.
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

            // Flag and dictionary paths are the same file here, so one pos%(shopcode)s.xml serves
            // as both.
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

            // The description "null" under format is the four-letter string, not a Java null. The
            // same holds for every "null" description further down.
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

            // Both parameters here carry the string "null" as their description rather than text.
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

            // flagPaths joins two globs with a comma followed by a space, and the value is stored
            // with that space included.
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

            // SUPERMAG4 carries the same parameters as the SUPERMAG SHOP entry except
            // setMinPriceIfDiscountRestrictMissing. Its distinct name keeps it clear of the unique
            // index.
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

            // ATOL-ASTOR and the ATOL CASH entry below seed identical parameter lists under
            // different names.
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

            // cashPath uses a %(filename)s token instead of shop or cash codes. flagPaths points
            // at one fixed file name rather than a pattern.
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
            // This is the only entry whose description differs from its name: the description
            // carries "(CL)", while the name and rest id are plain PILOT.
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

            // NS2000 seeds no backupDir, and its rewriteDestFile defaults to True, where the other
            // CASH entries that set it use False.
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

            // Unlike the SHOP entries, sale paths here include %(timestamp)s in the file name.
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

            // flagPaths and dictPaths use the same pattern, so the same xml files match both.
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

            // All nineteen types go in through this one call. If documents are stored before a
            // failure, a later run of this method sees a non-empty collection and skips. Because
            // the ids are fixed, inserting these entries again by hand collides with any that were
            // already stored.
            mongoTemplate.insertAll(list);
        }
    }
}
