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

import su.obvaza.cashserver.core.cashregistry.domain.CompressMethod;
import su.obvaza.cashserver.core.cashregistry.domain.Group;
import su.obvaza.cashserver.core.cashregistry.domain.IProperty;
import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.ServerInfo;
import su.obvaza.cashserver.core.cashregistry.domain.Shop;
import su.obvaza.cashserver.core.cashregistry.domain.TreeObjectState;
import su.obvaza.cashserver.core.cashregistry.domain.UnloadElement;
import su.obvaza.cashserver.core.cashregistry.domain.UnloadElementType;
import su.obvaza.cashserver.core.cashregistry.domain.WebUser;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeTypeId;

/**
 * Changelog holding the migration steps which rewrite primary keys
 * and seed default reference data in MongoDB.
 */
@ChangeLog(order = "001")
public class DatabaseChangelogMain {
    private static final Logger log = LoggerFactory.getLogger(DatabaseChangelogMain.class);

    /**
     * Mongobee runs a change set once and records it by id and author, so changing either makes it
     * run again on databases where it already ran.
     */
    @ChangeSet(order = "003", id = "003", author = "author1")
    public void changePropertyPrimaryKey(MongoTemplate mongoTemplate) {
        List<Property> properties = mongoTemplate.findAll(Property.class);
        // swapPrimaryKey edits the loaded objects in place, so the list passed to insertAll holds
        // the rewritten keys. The whole collection is rewritten, including entries that already
        // had a key, but only when at least one entry changed.
        if (swapPrimaryKey(properties)) {
            // The rewritten entries no longer carry their old ids, so the old documents are
            // removed first. Inserting without this removal would leave each property stored
            // twice.
            mongoTemplate.remove(new Query(), Property.class);
            mongoTemplate.insertAll(properties);
        }

        // Local properties get the same treatment as a separate step, so a change in one
        // collection does not force a rewrite of the other.
        List<LocalProperty> localProperties = mongoTemplate.findAll(LocalProperty.class);
        if (swapPrimaryKey(localProperties)) {
            mongoTemplate.remove(new Query(), LocalProperty.class);
            mongoTemplate.insertAll(localProperties);
        }
    }

    /**
     * Moves each entry's id into its key and clears the id, only for entries whose key is still
     * null. Entries that already have a key are left as they are, so a second run changes nothing
     * and returns false. An empty list also returns false.
     */
    private static boolean swapPrimaryKey(List<? extends IProperty> properties) {
        boolean isIdChanged = false;
        for (IProperty property : properties) {
            if (property.getKey() == null) {
                isIdChanged = true;
                property.setKey(property.getId());
                property.setId(null);
            }
        }
        return isIdChanged;
    }
    @ChangeSet(order = "004", id = "004", author = "adm")
    public void insertDefaultExchangeTypeId(MongoTemplate mongoTemplate) {
        // This seeds only an empty collection. If any exchange type id is already stored, none of
        // the defaults below are added, even ones that are absent.
        if(mongoTemplate.count(new Query(), ExchangeTypeId.class) > 0){
            log.info("properties already exists, skip add default");
            return;
        }

        List<ExchangeTypeId> list = new ArrayList<>();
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

        // All seventeen ids are written in one insertAll call.
        mongoTemplate.insertAll(list);
    }

    @ChangeSet(order = "005", id = "005", author = "adm")
    public void insertDefaultUnloaders(MongoTemplate mongoTemplate) {
        // This seeds only an empty collection. A single stored element blocks all twelve defaults.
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
        // The name is the element's identifier and the description is its display text. Setting
        // sendClear to true and the other four flags to false is the same for every default
        // element.
        unloadelement.setName("card" );
        unloadelement.setSendClear(true);
        unloadelement.setType(UnloadElementType.GLOBAL);
        // Unloaders are stored as fully qualified class names, in the order given.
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
        // CmactionDictionary and CommandDictionary also appear under "roles", listed there in the
        // opposite order. Each element keeps its own list.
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
        // BarcodeDictionary is also part of "goods", so this element exports barcodes alone.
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

    @ChangeSet(order = "006", id = "006", author = "adm")
    public void insertDefaultUser(MongoTemplate mongoTemplate) {
        // The default user is added only when there are no web users at all.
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
        webuser.setUserRights("1111110000000000000000000000000000000000000100" );

        // save is used instead of insert, so an object with an id that is already stored replaces
        // that document rather than failing.
        mongoTemplate.save(webuser);
    }

    @ChangeSet(order = "007", id = "007", author = "adm")
    public void insertDefaultGroupAndShop(MongoTemplate mongoTemplate) {
        // Only shops are counted. If shops are empty but groups are not, a further "All" group is
        // still saved.
        if(mongoTemplate.count(new Query(), Shop.class) > 0){
            log.info("properties already exists, skip add default");
            return;
        }

        Group group = new Group();
        group.setCode("1");
        group.setStoreId("1");
        group.setTitle("All");

        // The group is saved before the shop that names it as its parent.
        mongoTemplate.save(group);

        Shop shop = new Shop();
        shop.setCode("All" );
        shop.setCompressMethod(CompressMethod.BZ2);
        shop.setDisplayCode("All" );
        ExchangeType exchangetype = new ExchangeType();
        // The shop refers to its exchange type only by this fixed id. Nothing here checks that an
        // exchange type with this id exists.
        exchangetype.setId("5c4847beb9efdd6d6fde53c7");
        // Guava's ImmutableList rejects null elements, so the exchange type must be built before
        // this call.
        shop.setExchangeTypes(ImmutableList.of(exchangetype));
        shop.setParent(group);
        shop.setState(TreeObjectState.READY);
        shop.setTitle("All" );

        mongoTemplate.save(shop);
    }

    /**
     * runAlways makes this run on every start. The count guard keeps it from adding a second
     * record, and an existing ServerInfo is never updated, so versionRest keeps the value it was
     * first stored with.
     */
    @ChangeSet(order = "008", id = "008", author = "adm", runAlways = true)
    public void insertServerInfo(MongoTemplate mongoTemplate) {
        if(mongoTemplate.count(new Query(), ServerInfo.class) > 0){
            log.info("properties already exists, skip add default");
            return;
        }

        ServerInfo serverinfo;
        serverinfo = new ServerInfo();
        // The fixed id "1" keeps this a single record.
        serverinfo.setId("1" );
        serverinfo.setVersionRest(140);

        mongoTemplate.save(serverinfo);
    }
}
