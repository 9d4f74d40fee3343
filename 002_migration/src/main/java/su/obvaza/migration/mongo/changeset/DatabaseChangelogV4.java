/*
 * Applies a Mongobee changelog, ordered "003" among changelogs, whose @ChangeSet methods each run
 * one migration step against the MongoDB data. The steps seed environments, settings, reason types
 * and exchange types; rewrite the rights strings of roles and users; restructure the property and
 * puppet-class collections; and record the REST version. Mongobee calls the methods in the order
 * given by their order attributes and passes either a MongoTemplate or a legacy DB handle. The
 * methods share no state beyond static constants and a few private static helpers, used by change
 * sets 053, 054 and 058. Later steps depend on data left by earlier ones: 122 matches the exact
 * value 026 wrote, and 060, 061 and 073 work on the etalon flags and class copies that 058
 * creates.
 */
package su.obvaza.migration.mongo.changeset;

import com.github.mongobee.changeset.ChangeLog;
import com.github.mongobee.changeset.ChangeSet;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.jongo.Mapper;
import org.jongo.MongoCollection;
import org.jongo.marshall.jackson.JacksonMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.util.CollectionUtils;

import su.obvaza.cashserver.core.cashregistry.domain.AccountingConnectionInfo;
import su.obvaza.cashserver.core.cashregistry.domain.AccountingTerminalIdCreationInfo;
import su.obvaza.cashserver.core.cashregistry.domain.Cash;
import su.obvaza.cashserver.core.cashregistry.domain.CashType;
import su.obvaza.cashserver.core.cashregistry.domain.Cluster;
import su.obvaza.cashserver.core.cashregistry.domain.ConfigTag;
import su.obvaza.cashserver.core.cashregistry.domain.ConfigTagsGroup;
import su.obvaza.cashserver.core.cashregistry.domain.DatabaseSequence;
import su.obvaza.cashserver.core.cashregistry.domain.Environment;
import su.obvaza.cashserver.core.cashregistry.domain.IProperty;
import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.MiddleServer;
import su.obvaza.cashserver.core.cashregistry.domain.PkoDocumentReasonType;
import su.obvaza.cashserver.core.cashregistry.domain.PriceChecker;
import su.obvaza.cashserver.core.cashregistry.domain.PriceCheckerType;
import su.obvaza.cashserver.core.cashregistry.domain.PricePrinter;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetClass;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetFactConfig;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetFactType;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetFile;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetNodeType;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetObject;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetObjectType;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetObjectVisibility;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetParam;
import su.obvaza.cashserver.core.cashregistry.domain.RkoDocumentReasonType;
import su.obvaza.cashserver.core.cashregistry.domain.RkoReasonType;
import su.obvaza.cashserver.core.cashregistry.domain.Scale;
import su.obvaza.cashserver.core.cashregistry.domain.Schedule;
import su.obvaza.cashserver.core.cashregistry.domain.ServerInfo;
import su.obvaza.cashserver.core.cashregistry.domain.Shop;
import su.obvaza.cashserver.core.cashregistry.domain.UnloadElement;
import su.obvaza.cashserver.core.cashregistry.domain.UserRole;
import su.obvaza.cashserver.core.cashregistry.domain.ViewUrls;
import su.obvaza.cashserver.core.cashregistry.domain.VirtualCash;
import su.obvaza.cashserver.core.cashregistry.domain.WebUser;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeParam;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeTypeId;
import su.obvaza.cashserver.core.cashregistry.domain.roles.ExtendedAction;
import su.obvaza.cashserver.core.cashregistry.domain.roles.ExtendedUserRole;
import su.obvaza.cashserver.core.cashregistry.domain.roles.ExtendedUserRule;
import su.obvaza.cashserver.rights.UserRights;
import su.obvaza.netscales.cas.ProtocolType;

/** Changelog ver 4**/

@ChangeLog(order = "003") 
@SuppressWarnings("unused")
public class DatabaseChangelogV4 {

	/**
	 * Name of the document field that holds a property's value; used both in match criteria and in
	 * $set updates.
	 */
	private static final String VALUE_FIELD = "value";
	/**
	 * Boolean settings store their value as text, so a disabled default is this string rather than
	 * a boolean.
	 */
	private static final String STRING_FALSE = "false";
	private static final Logger log = LoggerFactory.getLogger(DatabaseChangelogV4.class);

	/**
	 * Field of WebUser and UserRole documents holding the rights string; the rights change sets
	 * write back only this field, matched by _id.
	 */
	private static final String USER_RIGHT_FIELD = "userRights";
	/**
	 * Group shared by the VNC and SSH settings until change set 097 moves each of them into a
	 * group of its own.
	 */
	private static final String VNC_AND_SSH_GROUP = "VNCandSSH";
	private static final String ENV_ID = "environmentId";
	/**
	 * Soft-delete flag on puppet classes, params, files and config tags; queries here filter on
	 * false instead of physically removing documents.
	 */
	private static final String DELETED = "deleted";
	/**
	 * Flag set on puppet classes by change set 058: true for the shared classes of an environment,
	 * false for the per-tag copies.
	 */
	private static final String ETALON = "etalon";
	/**
	 * MongoDB primary key field; web users and roles use their name as this id, as the updateFirst
	 * calls keyed by getName() show.
	 */
	private static final String ID_KEY = "_id";
	/**
	 * Name of the first-stage environment; change sets 058, 060 and 061 work on every environment
	 * with this name, one for each node type.
	 */
	private static final String DEVELOP = "develop";
	private static final String CODE = "code";
	private static final String ONLINE_CHECK = "onlineCheck";
	private static final String SECURITY = "security";
	private static final String PROPERTY_NAME = "propertyName";
	private static final String TELEGRAM_BOT = "telegramBot";
	private static final String CARDSMOBILE = "cardsMobile";
	private static final String EXCISE = "excise";
	private static final String ADMIN_DEFAULT_ROLE = "adminDefaultRole";
	private static final String USER_ROLE = "userRole";
	private static final String WEB_USER = "webUser";

	/**
	 * Public field-name, exchange-type and property-key constants, visible to other classes.
	 */
	public static final String DESCRIPTION_FIELD = "description";
	public static final String GROUP = "group";
	public static final String SUPERMAG_XML = "SUPERMAG_XML";
	public static final String OBVAZA_PRICE_CHECKER_2_GROUP = "artixPriceChecker2";
	public static final String PARAMS = "params";
	public static final String REST_ID = "restId.$id";
	public static final String TARGET_TYPE = "targetType";
	public static final String CHOICES = "choices";
	public static final String UNVISIBLE = "unvisible";
	public static final String ACTIVE_DIRECTORY = "activeDirectory";
	public static final String SUPERMAG = "SUPERMAG";
	public static final String ONLINE_SALE_PATH = "onlineSalePath";
	public static final String UNLOADERS = "unloaders";
	public static final String PROPERTY = "property";
	public static final String LOCAL_PROPERTY = "localProperty";
	public static final String REPORT_DOCUMENT_ID_SEQUENCE = "reportDocumentId_sequence";
	public static final String PUPPET_CLASS_ID = "puppetClassId";
	public static final String PRICE_CHECKERS_REST_RESULT_TEMPLATE = "PRICE_CHECKERS_REST_RESULT_TEMPLATE";
	public static final String PRICECHECKER = "pricechecker";
	public static final String ARTIXINTERCHANGE_XML = "ARTIXINTERCHANGE_XML";
	public static final String BACKUP_DIR = "backupDir";
	public static final String DATA_TYPE = "dataType";
	public static final String FALSE = "False";
	public static final String DISCOUNT_PRICE_CALCULATING_ENABLED = "DISCOUNT_PRICE_CALCULATING_ENABLED";
	/**
	 * The value written by change set 026. Change set 122 replaces the value only when it is an
	 * exact match.
	 */
	public static final String OLD_DEFAULT_AUDIT_FILTER_PREFIX_PATHS = ".+rest/dicts/(backOfficeState|CSLoad|cashLoad).*,.+rest/sales/(cashUnloadState|CSLoadState|backOfficeState).*,.+rest/v2/.+/(find|extendedFind|findFieldMap|findUsed|count|extendedCount|get/id|isUnique),.+rest/tree/info/filter.*";
	
	/**
	 * Seeds the four CASH-node environments, with ids "0" to "3" and orders 0 to 3, unless any
	 * environment already exists.
	 */
	@ChangeSet(order = "001", id = "003", author = "chaa")
	public void insertEnvironments(MongoTemplate mongoTemplate) {
		// Any environment document counts, whatever its node type, so a database that already
		// holds environments keeps them all and gets none of these defaults.
		if (mongoTemplate.count(new Query(), Environment.class) > 0){
			log.info("environments already exists, skip add default");
			return;
		}
		// One Environment object is reused for all four saves; nodeType and restored are set once
		// and carry over, and each save with a new id writes a separate document.
		Environment env = new Environment();
		env.setId("0");
		env.setOrder(0);
		env.setName(DEVELOP);
		env.setTitle("Разработка");
		env.setNodeType(PuppetNodeType.CASH);
		env.setRestored(false);
		mongoTemplate.save(env);

		env.setId("1");
		env.setOrder(1);
		env.setName("test");
		env.setTitle("Тестовое");
		mongoTemplate.save(env);

		env.setId("2");
		env.setOrder(2);
		env.setName("pilot");
		env.setTitle("Пилотное");
		mongoTemplate.save(env);

		env.setId("3");
		env.setOrder(3);
		env.setName("production");
		env.setTitle("Боевое");
		mongoTemplate.save(env);
	}

	/**
	 * Adds the puppet server address and port as local properties in the puppet group, at
	 * positions 500 and 510.
	 */
	@ChangeSet(order = "016", id = "016", author = "chvv")
	public void addPuppetConectionProperties(MongoTemplate mongoTemplate) {
		List<LocalProperty> props = new ArrayList<>();

		LocalProperty puppetIp = new LocalProperty();
		puppetIp.setDataType(Property.DataType.TEXT);
		puppetIp.setDescription("IP адрес puppet сервера");
		puppetIp.setGroup("puppet");
		puppetIp.setKey("PUPPET_SERVER_IP");
		puppetIp.setPosition(500);
		puppetIp.setUnvisible(false);
		puppetIp.setValue("127.0.0.1");
		props.add(puppetIp);

		LocalProperty puppetPort = new LocalProperty();
		puppetPort.setDataType(Property.DataType.INTEGER);
		puppetPort.setDescription("Порт puppet сервера");
		puppetPort.setGroup("puppet");
		puppetPort.setKey("PUPPET_SERVER_PORT");
		// The bounds 1 to 65535 cover the valid TCP port numbers; the same pair is used for every
		// port setting below.
		puppetPort.setMinValue(1d);
		puppetPort.setMaxValue(65535d);
		puppetPort.setPosition(510);
		puppetPort.setUnvisible(false);
		puppetPort.setValue("8140");
		props.add(puppetPort);

		mongoTemplate.insertAll(props);
	}

	/**
	 * Copies each shop's category list onto the cashes, scales, price checkers and price printers
	 * whose parent reference points at that shop; the shop keeps its own copy.
	 */
	@ChangeSet(order = "018", id = "018", author = "chvv")
	public void replaceCategoriesFromShopToChilds(MongoTemplate mongoTemplate) {
		// The criteria build {categories: {$exists: true, $not: {$size: 0}}}, so shops with no
		// field or with an empty array are skipped.
		List<Shop> shopsWithCategories = mongoTemplate.find(Query.query(Criteria.where("categories").exists(true).not().size(0)), Shop.class);
		for (Shop shop : shopsWithCategories) {
			// The four device types share the same DBRef field named parent, so one query keyed by
			// the shop code serves all of them.
			Query query = Query.query(Criteria.where("parent.$id").is(shop.getCode()));
			List<Cash> cashes = mongoTemplate.find(query, Cash.class);
			for (Cash cash : cashes){
				cash.setCategories(shop.getCategories());
				// Whole-document save, so any other change made to the cash object since it was
				// loaded is written too.
				mongoTemplate.save(cash);
			}

			List<Scale> scales = mongoTemplate.find(query, Scale.class);
			for (Scale scale : scales){
				scale.setCategories(shop.getCategories());
				mongoTemplate.save(scale);
			}

			List<PriceChecker> priceCheckers = mongoTemplate.find(query, PriceChecker.class);
			for (PriceChecker priceChecker : priceCheckers){
				priceChecker.setCategories(shop.getCategories());
				mongoTemplate.save(priceChecker);
			}

			List<PricePrinter> pricePrinters = mongoTemplate.find(query, PricePrinter.class);
			for (PricePrinter pricePrinter : pricePrinters) {
				pricePrinter.setCategories(shop.getCategories());
				mongoTemplate.save(pricePrinter);
			}
		}
	}

	/**
	 * Fills nameFact from name on every puppet fact config, saving each document one at a time.
	 */
	@ChangeSet(order = "019", id = "019", author = "adm")
	public void copyNameForFactToFactName(MongoTemplate mongoTemplate) {
		List<PuppetFactConfig> list =  mongoTemplate.findAll(PuppetFactConfig.class);
		for (PuppetFactConfig pf : list) {
			pf.setNameFact(pf.getName());
			mongoTemplate.save(pf);
		}
	}

	/**
	 * Adds the required COUNTRY local property, defaulting to the first of its four allowed
	 * choices.
	 */
	@ChangeSet(order = "020", id = "020", author = "chvv")
	public void addCountryProperty(MongoTemplate mongoTemplate) {
		LocalProperty country = new LocalProperty();
		country.setDataType(Property.DataType.TEXT);
		country.setDescription("Страна, в которой находится сеть магазинов");
		country.setKey("COUNTRY");
		country.setPosition(80);
		country.setUnvisible(false);
		country.setValue("RUS");
		country.setChoices(Arrays.asList("RUS", "BLR", "KAZ", "UZB"));
		country.setRequired(true);

		mongoTemplate.insert(country);
	}

	/**
	 * Adds MCS-node environments with ids "10" to "13", mirroring the CASH ones in order, name and
	 * title.
	 */
	@ChangeSet(order = "021", id = "021", author = "chvv")
	public void insertMCSEnvironments(MongoTemplate mongoTemplate) {
		// Nothing checks for existing documents here, unlike change set 001; insertAll fails on an
		// existing _id, for example "10".
		List<Environment> envs = new ArrayList<>();
		Environment env = new Environment();
		// Ids and orders line up so that the next stage is always id plus one ("10" to "11", "0"
		// to "1"); change sets 060 and 061 rely on this when they look up the next environment.
		env.setId("10");
		env.setOrder(0);
		env.setName(DEVELOP);
		env.setTitle("Разработка");
		env.setNodeType(PuppetNodeType.MCS);
		env.setRestored(false);
		envs.add(env);

		env = new Environment();
		env.setId("11");
		env.setOrder(1);
		env.setName("test");
		env.setTitle("Тестовое");
		env.setNodeType(PuppetNodeType.MCS);
		env.setRestored(false);
		envs.add(env);

		env = new Environment();
		env.setId("12");
		env.setOrder(2);
		env.setName("pilot");
		env.setTitle("Пилотное");
		env.setNodeType(PuppetNodeType.MCS);
		env.setRestored(false);
		envs.add(env);

		env = new Environment();
		env.setId("13");
		env.setOrder(3);
		env.setName("production");
		env.setTitle("Боевое");
		env.setNodeType(PuppetNodeType.MCS);
		env.setRestored(false);
		envs.add(env);

		mongoTemplate.insertAll(envs);
	}

	/**
	 * Narrows the allowed protocol versions to 3, 4 and 5 on the first property whose key matches;
	 * change set 038 later cuts this to "5", and 119 sets "5" and "6".
	 */
	@ChangeSet(order = "022", id = "022", author = "chvv")
	public void updatePropertyCashExchangeProtocolVersion5(MongoTemplate mongoTemplate) {
		Query query = Query.query(Criteria.where("key").is("CASH_EXCHANGE_PROTOCOL_VERSION"));
		mongoTemplate.updateFirst(query, Update.update("choices", ImmutableList.of("3", "4", "5")), Property.class);
	}

	/**
	 * Replaces the system puppet fact configs with those in a gzipped classpath resource that
	 * holds one JSON document per line.
	 */
	@ChangeSet(order = "023", id = "023", author = "chvv")
	public void insertPuppetFacts(MongoTemplate mongoTemplate) throws IOException {
		// Deleting every system=true config first makes the resource the only source of system
		// facts; configs whose system flag is not true stay as they are.
		mongoTemplate.remove(Query.query(Criteria.where("system").is(true)), PuppetFactConfig.class);
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(
						new GZIPInputStream(this.getClass().getClassLoader().getResourceAsStream("su/obvaza/cashserver/changelog/mongo/puppet/puppetFactConfigs.json.gz")),
						StandardCharsets.UTF_8)
		)){
			Mapper mapper = new JacksonMapper.Builder().build();
			// Reads while the reader reports buffered input; empty lines are skipped, and every
			// other line must be one complete JSON document.
			while (reader.ready()){
				String nextLine = reader.readLine();
				if (StringUtils.isNotEmpty(nextLine))
					new MongoCollection(mongoTemplate.getCollection("puppetFactConfig"), mapper).insert(nextLine.replace("#", "\\u0023"));
			}
		}
	}

	/**
	 * Reloads the keyboard model collection from a gzipped resource of JSON lines, using the
	 * legacy DB handle instead of MongoTemplate.
	 */
	@ChangeSet(order = "025", id = "025", author = "sas")
	public void insertKeyboardModel(DB db) throws IOException {
		// Dropping first makes the resource the full contents of the collection, so nothing from
		// an earlier load remains.
		db.getCollection("keyboardModel").drop();
		Mapper mapper = new JacksonMapper.Builder().build();
		try(BufferedReader keyboardStream = new BufferedReader(
				new InputStreamReader(
						new GZIPInputStream(this.getClass().getClassLoader().getResourceAsStream("su/obvaza/cashserver/changelog/mongo/keyboard/keyboard.json.gz")),
						StandardCharsets.UTF_8))){
			// Unlike change set 023, lines here are neither checked for emptiness nor escaped for
			// '#', so the resource must hold only non-empty JSON lines.
			while (keyboardStream.ready())
				new MongoCollection(db.getCollection("keyboardModel"), mapper).insert(keyboardStream.readLine());
		}
	}

	@ChangeSet(order = "026", id = "026", author = "chvv")
	public void updatePropertyAuditFilterPrefixPathes(MongoTemplate mongoTemplate) {
		// Matched by key, since the settings still used key as their name at this point; change
		// set 053 later moves the name into propertyName, which is why 122 looks the same setting
		// up by PROPERTY_NAME.
		Query query = Query.query(Criteria.where("key").is("AUDIT_FILTER_PREFIX_PATHES"));
		Update upd = new Update();
		upd.set("description", "Список регулярных выражений для URL (через запятую), которые не надо писать в аудит. По умолчанию не пишутся запросы изменения статусов и получения информации(запросы не приводящие к изменениям объектов)");
		// Change set 122 matches on equality with this value.
		upd.set(VALUE_FIELD, OLD_DEFAULT_AUDIT_FILTER_PREFIX_PATHS);
		mongoTemplate.updateFirst(query, upd, Property.class);
	}

	/**
	 * Switches REST authentication on by writing the text "true" into the first ENABLE_REST_AUTH
	 * property.
	 */
	@ChangeSet(order = "028", id = "028", author = "chvv")
	public void enableRestAuth(MongoTemplate mongoTemplate) {
		Query query = Query.query(Criteria.where("key").is("ENABLE_REST_AUTH"));
		mongoTemplate.updateFirst(query, Update.update(VALUE_FIELD, "true"), Property.class);
	}

	/**
	 * Inserts the two expense-order reason types with fixed ids "1" and "2"; insert fails if
	 * either id already exists.
	 */
	@ChangeSet(order = "029", id = "029", author = "sas")
	public void insertRkoDocumentReasonType(MongoTemplate mongoTemplate) {
		List<RkoDocumentReasonType> list = new ArrayList<>();

		RkoDocumentReasonType doc1 = new RkoDocumentReasonType();
		doc1.setId("1");
		doc1.setType(RkoReasonType.BANK_COLLECTION);
		doc1.setName("Инкассация");

		RkoDocumentReasonType doc2 = new RkoDocumentReasonType();
		doc2.setId("2");
		doc2.setType(RkoReasonType.OTHER);
		doc2.setName("Свободная сумма");

		list.add(doc1);
		list.add(doc2);

		mongoTemplate.insert(list, RkoDocumentReasonType.class);
	}

	/**
	 * Inserts the six income-order reason types with fixed ids "1" to "6"; none has a type, unlike
	 * the expense ones.
	 */
	@ChangeSet(order = "030", id = "030", author = "sas")
	public void insertPkoDocumentReasonType(MongoTemplate mongoTemplate) {
		List<PkoDocumentReasonType> list = new ArrayList<>();

		PkoDocumentReasonType doc1 = new PkoDocumentReasonType();
		doc1.setId("1");
		doc1.setName("Поступление из банка");

		PkoDocumentReasonType doc2 = new PkoDocumentReasonType();
		doc2.setId("2");
		doc2.setName("Поступление из кассы ККМ");

		PkoDocumentReasonType doc3 = new PkoDocumentReasonType();
		doc3.setId("3");
		doc3.setName("Розничная выручка");

		PkoDocumentReasonType doc4 = new PkoDocumentReasonType();
		doc4.setId("4");
		doc4.setName("Агентская выручка");

		PkoDocumentReasonType doc5 = new PkoDocumentReasonType();
		doc5.setId("5");
		doc5.setName("Безналичная выручка");

		PkoDocumentReasonType doc6 = new PkoDocumentReasonType();
		doc6.setId("6");
		doc6.setName("Прочие поступления");

		list.add(doc1);
		list.add(doc2);
		list.add(doc3);
		list.add(doc4);
		list.add(doc5);
		list.add(doc6);

		mongoTemplate.insert(list, PkoDocumentReasonType.class);
	}

	/**
	 * Retypes the old ISSUE_TO_CASH_KKM and RETURN_PAYMENT_CLIENT reason documents as OTHER,
	 * inserting a new reason with id "3" or "4" only where no old document matched.
	 */
	@ChangeSet(order = "033", id = "033", author = "arz")
	public void updateRkoDocumentReasonType2(MongoTemplate mongoTemplate) {
		List<RkoDocumentReasonType> list = new ArrayList<>();

		Query query1 = Query.query(Criteria.where("type").is("ISSUE_TO_CASH_KKM"));
		Query query2 = Query.query(Criteria.where("type").is("RETURN_PAYMENT_CLIENT"));

		// isUpdateOfExisting is true only when a matching document was changed; for example, if
		// only the first query matches, it is retyped and the list ends up holding just the id "4"
		// document.
		if (!mongoTemplate.updateFirst(query1, Update.update("type", RkoReasonType.OTHER), RkoDocumentReasonType.class).isUpdateOfExisting()) {
			RkoDocumentReasonType doc3 = new RkoDocumentReasonType();
			doc3.setId("3");
			doc3.setType(RkoReasonType.OTHER);
			doc3.setName("Выдача в кассу ККМ");
			list.add(doc3);
		}

		if (!mongoTemplate.updateFirst(query2, Update.update("type", RkoReasonType.OTHER), RkoDocumentReasonType.class).isUpdateOfExisting()) {
			RkoDocumentReasonType doc4 = new RkoDocumentReasonType();
			doc4.setId("4");
			doc4.setType(RkoReasonType.OTHER);
			doc4.setName("Возврат оплаты клиенту");
			list.add(doc4);
		}

		mongoTemplate.insert(list, RkoDocumentReasonType.class);
	}

	/**
	 * Clears right 42 for every web user. setRight edits the in-memory rights string, and only
	 * that string is written back, matched by the user name as _id.
	 */
	@ChangeSet(order = "034", id = "034", author = "arz")
	public void hideAdminPuppetClassRule(MongoTemplate mongoTemplate) {
		List<WebUser> userList = mongoTemplate.findAll(WebUser.class);
		for (WebUser webUser : userList) {
			webUser.setRight(42, false);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
										Update.update(USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class);
		}
	}

	/**
	 * Adds the VNC password and the SSH port, user and password as global properties at positions
	 * 520 to 550, all in one shared group.
	 */
	@ChangeSet(order = "035", id = "035", author = "baya")
	public void insertPropertyVNCandSSH(MongoTemplate mongoTemplate) {
		List<Property> properties = new ArrayList<>();

		Property propertyVNCPass = new Property();
		propertyVNCPass.setDataType(Property.DataType.TEXT);
		propertyVNCPass.setDescription("Глобальный пароль для VNC");
		propertyVNCPass.setGroup(VNC_AND_SSH_GROUP);
		propertyVNCPass.setKey("PASSWORD_VNC");
		propertyVNCPass.setPosition(520);
		propertyVNCPass.setUnvisible(false);
		propertyVNCPass.setValue("CHANGE_ME");
		// Only the two password settings are marked not required; the port and user leave required
		// at the Property default.
		propertyVNCPass.setRequired(false);

		properties.add(propertyVNCPass);

		Property propertySSHPort = new Property();
		propertySSHPort.setDataType(Property.DataType.INTEGER);
		propertySSHPort.setDescription("Порт для подключения по SSH");
		propertySSHPort.setGroup(VNC_AND_SSH_GROUP);
		propertySSHPort.setKey("PORT_SSH");
		propertySSHPort.setMinValue(1d);
		propertySSHPort.setMaxValue(65535d);
		propertySSHPort.setPosition(530);
		propertySSHPort.setUnvisible(false);
		propertySSHPort.setValue("22");

		properties.add(propertySSHPort);

		Property propertySSHUser = new Property();
		propertySSHUser.setDataType(Property.DataType.TEXT);
		propertySSHUser.setDescription("Пользователь для подключения по SSH");
		propertySSHUser.setGroup(VNC_AND_SSH_GROUP);
		propertySSHUser.setKey("USER_SSH");
		propertySSHUser.setPosition(540);
		propertySSHUser.setUnvisible(false);
		propertySSHUser.setValue("root");

		properties.add(propertySSHUser);

		Property propertySSHPass = new Property();
		propertySSHPass.setDataType(Property.DataType.TEXT);
		propertySSHPass.setDescription("Пароль для подключения по SSH");
		propertySSHPass.setGroup(VNC_AND_SSH_GROUP);
		propertySSHPass.setKey("PASSWORD_SSH");
		propertySSHPass.setPosition(550);
		propertySSHPass.setUnvisible(false);
		propertySSHPass.setValue("CHANGE_ME");
		propertySSHPass.setRequired(false);

		properties.add(propertySSHPass);

		mongoTemplate.insertAll(properties);
	}

	/**
	 * Gives each web user a personal role named after the user plus the suffix "DefaultRole",
	 * holding a copy of the user's cluster and rights string. For example, user admin gets
	 * adminDefaultRole, the role that change set 105 later grants to.
	 */
	@ChangeSet(order = "036", id = "036", author = "baya")
	public void createUserRoles(MongoTemplate mongoTemplate) {
		List<WebUser> userList = mongoTemplate.findAll(WebUser.class);
		final String defaultSuffix = "DefaultRole";
		for (WebUser webUser : userList) {
			UserRole userRole = new UserRole();
			userRole.setName(webUser.getName() + defaultSuffix);
			userRole.setClusterId(webUser.getClusterId());
			userRole.setUserRights(webUser.getUserRights());
			// Setting userRoles on the in-memory user is never saved; the reference list is
			// written by the updateFirst below.
			webUser.setUserRoles(Arrays.asList(userRole));

			// The role is saved into the userRole collection before the user is pointed at it, and
			// its name serves as its _id.
			mongoTemplate.save(userRole, "userRole");
			// The reference is built by hand as a {$ref, $id} map, so userRoles holds a DBRef to
			// the role instead of an embedded copy.
			Map<String, String> refUserRole = new HashMap<>();
			refUserRole.put("$ref", "userRole");
			refUserRole.put("$id", userRole.getName());
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
										Update.update("userRoles", Arrays.asList(refUserRole)), WebUser.class);
		}
	}

	/**
	 * Deletes the SIMPLE-FILE exchange type id and every exchange type that refers to it.
	 * References to each type are first pulled from all shops and middle servers.
	 */
	@ChangeSet(order = "037", id = "037", author = "lai")
	public void removeSimpleFileExchangeFormat(MongoTemplate mongoTemplate) {
		ExchangeTypeId simpleFileExchangeTypeId =
				mongoTemplate.findOne(Query.query(Criteria.where(ID_KEY).is("SIMPLE-FILE")), ExchangeTypeId.class);
		if (simpleFileExchangeTypeId != null) {
			List<ExchangeType> exchangeTypes = mongoTemplate.find(
					Query.query(Criteria.where("restId.$id").is(simpleFileExchangeTypeId.getId())), ExchangeType.class);
			for (ExchangeType type : exchangeTypes) {
				// $pull removes array elements whose $id equals the ObjectId built from the type's
				// string id; the id must be a 24-hex-digit string or the ObjectId constructor
				// throws.
				Update update = new Update()
						.pull("exchangeTypes", new BasicDBObject("$id", new ObjectId(type.getId())));
				// An empty Query matches every document, so each shop and middle server loses the
				// reference wherever it appears.
				mongoTemplate.updateMulti(new Query(), update, Shop.class);
				mongoTemplate.updateMulti(new Query(), update, MiddleServer.class);
				mongoTemplate.remove(type);
			}
			// The id document is deleted last, after nothing refers to it any more.
			mongoTemplate.remove(simpleFileExchangeTypeId);
		}
	}

	/**
	 * Hides the send-by-URL and protocol-version settings and limits the protocol to version 5;
	 * change set 119 shows the version setting again.
	 */
	@ChangeSet(order = "038", id = "038", author = "lai")
	public void hideCashExchangeProtocolSettings(MongoTemplate mongoTemplate) {
		mongoTemplate.updateFirst(Query.query(Criteria.where("key").is("SEND_DICTS_ON_CASHES_BY_URL")),
				Update.update("unvisible", true), Property.class);
		mongoTemplate.updateFirst(Query.query(Criteria.where("key").is("CASH_EXCHANGE_PROTOCOL_VERSION")),
				Update.update("unvisible", true), Property.class);
		mongoTemplate.updateFirst(Query.query(Criteria.where("key").is("CASH_EXCHANGE_PROTOCOL_VERSION")),
				Update.update("choices", ImmutableList.of("5")), Property.class);
	}

	/**
	 * Changes the two download settings only where they still hold the old default, so values an
	 * administrator edited are kept.
	 */
	@ChangeSet(order = "039", id = "039", author = "sas")
	public void editDefaultPropertySendDict(MongoTemplate mongoTemplate) {
		// andOperator combines the key and the old value into one $and match; with no match,
		// updateFirst changes nothing.
		mongoTemplate.updateFirst(Query.query(Criteria.where("key").is("SEND_DICTS_ON_CASHES_BY_URL_LOCAL_DIRECTORY").andOperator(Criteria.where(VALUE_FIELD).is("/opt/cashserver/download/"))),
				Update.update(VALUE_FIELD, "/var/nginx/dictionary/download"), Property.class);
		mongoTemplate.updateFirst(Query.query(Criteria.where("key").is("SEND_DICTS_ON_CASHES_BY_URL_HTTP_PREFIX").andOperator(Criteria.where(VALUE_FIELD).is("http://{host}:{port}/CSrest/rest/download/"))),
				Update.update(VALUE_FIELD, "http://{host}:8084/dictionary/download"), Property.class);
	}

	/**
	 * Adds three ActiveDirectory settings at positions 560, 570 and 580, with authentication off
	 * and domain and server empty.
	 */
	@ChangeSet(order = "040", id = "040", author = "lai")
	public void addActiveDirectorySettings(MongoTemplate mongoTemplate) {
		final String activeDirectoryGroup = "activeDirectory";
		List<Property> properties = Lists.newArrayList();

		Property activeDirectoryAuth = new Property();
		activeDirectoryAuth.setDataType(Property.DataType.BOOLEAN);
		activeDirectoryAuth.setDescription("Включить авторизацию в ActiveDirectory");
		activeDirectoryAuth.setGroup(activeDirectoryGroup);
		activeDirectoryAuth.setKey("ENABLE_ACTIVE_DIRECTORY_AUTH");
		activeDirectoryAuth.setPosition(560);
		activeDirectoryAuth.setUnvisible(false);
		activeDirectoryAuth.setValue(STRING_FALSE);
		activeDirectoryAuth.setRequired(false);

		properties.add(activeDirectoryAuth);

		Property propertyActiveDirectoryDomain = new Property();
		propertyActiveDirectoryDomain.setDataType(Property.DataType.TEXT);
		propertyActiveDirectoryDomain.setDescription("Домен для подключения к ActiveDirectory");
		propertyActiveDirectoryDomain.setGroup(activeDirectoryGroup);
		propertyActiveDirectoryDomain.setKey("ACTIVE_DIRECTORY_DOMAIN_NAME");
		propertyActiveDirectoryDomain.setPosition(570);
		propertyActiveDirectoryDomain.setUnvisible(false);
		propertyActiveDirectoryDomain.setValue("");
		propertyActiveDirectoryDomain.setRequired(false);

		properties.add(propertyActiveDirectoryDomain);

		Property propertyActiveDirectoryName = new Property();
		propertyActiveDirectoryName.setDataType(Property.DataType.TEXT);
		propertyActiveDirectoryName.setDescription("Имя сервера для подключения к ActiveDirectory");
		propertyActiveDirectoryName.setGroup(activeDirectoryGroup);
		propertyActiveDirectoryName.setKey("ACTIVE_DIRECTORY_SERVER_NAME");
		propertyActiveDirectoryName.setPosition(580);
		propertyActiveDirectoryName.setUnvisible(false);
		propertyActiveDirectoryName.setValue("");
		propertyActiveDirectoryName.setRequired(false);

		properties.add(propertyActiveDirectoryName);

		mongoTemplate.insertAll(properties);
	}

	/**
	 * Adds the switch for showing receipts not returned from the fiscal data operator, off by
	 * default, at position 61 in the sales group.
	 */
	@ChangeSet(order = "041", id = "041", author = "arz")
	public void insertShowOFDReceiptSetting(MongoTemplate mongoTemplate) {
		Property showReceipts = new Property();
		showReceipts.setDataType(Property.DataType.BOOLEAN);
		showReceipts.setDescription("Отображать чеки, не вернувшиеся от ОФД");
		showReceipts.setGroup("sales");
		showReceipts.setKey("ENABLE_SHOWING_RECEIPT_RECEIVED_FROM_OFD");
		showReceipts.setPosition(61);
		showReceipts.setUnvisible(false);
		showReceipts.setValue(STRING_FALSE);
		showReceipts.setRequired(false);

		mongoTemplate.insert(showReceipts);
	}

	/**
	 * Rewrites the two accounting collections: each document is read through its mapped class,
	 * saved into a temp collection, and the temp is renamed over the original. The round trip
	 * stores each id the way the current class mapping writes it.
	 */
	@ChangeSet(order = "042", id = "042", author = "arz")
	public void updateTypeOfIdsAccountingConnection(MongoTemplate mongoTemplate) {
		String collectionName = "accountingConnectionInfo";
		String tempCollectionName = "accountingConnectionInfoTemp";
		List<AccountingConnectionInfo> accountingItems = mongoTemplate.findAll(AccountingConnectionInfo.class);
		// The temp collection is filled before the rename, so until the rename the original
		// collection stays untouched.
		mongoTemplate.createCollection(tempCollectionName);
		for(AccountingConnectionInfo item: accountingItems){
			mongoTemplate.save(item, tempCollectionName);
		}
		// rename with dropTarget true removes the existing collection of that name and puts the
		// temp in its place in one step.
		mongoTemplate.getCollection(tempCollectionName).rename(collectionName, true);

		collectionName = "accountingTerminalIdCreationInfo";
		tempCollectionName = "accountingTerminalIdCreationInfoTemp";
		List<AccountingTerminalIdCreationInfo> accountingTerminalItems = mongoTemplate.findAll(AccountingTerminalIdCreationInfo.class);
		mongoTemplate.createCollection(tempCollectionName);
		for(AccountingTerminalIdCreationInfo item: accountingTerminalItems){
			mongoTemplate.save(item, tempCollectionName);
		}
		mongoTemplate.getCollection(tempCollectionName).rename(collectionName, true);
	}

	/**
	 * Adds the currency label shown in the web interface, limited to 10 characters.
	 */
	@ChangeSet(order = "043", id = "043", author = "lai")
	public void insertCurrencyNameSetting(MongoTemplate mongoTemplate) {
		Property currencyName = new Property();
		currencyName.setDataType(Property.DataType.TEXT);
		currencyName.setDescription("Обозначение валюты для отображения в веб-интерфейсе");
		currencyName.setKey("CURRENCY_NAME");
		currencyName.setPosition(100);
		currencyName.setUnvisible(false);
		currencyName.setRequired(false);
		currencyName.setMaxLength(10);
		currencyName.setValue("руб.");

		mongoTemplate.insert(currencyName);
	}

	/**
	 * Adds an onlineSalePath parameter to the cash exchange types of three rest ids that do not
	 * have one yet.
	 */
	@ChangeSet(order = "044", id = "044", author = "lai")
	public void updateExchangeTypeSetOnlineSalePath(MongoTemplate mongoTemplate) {
		// The stream filter keeps only types none of whose params already has the key
		// onlineSalePath, so running over a partly migrated type adds no duplicate.
		List<ExchangeType> exchangeTypes = mongoTemplate.find(
				Query.query(
						Criteria.where("restId.$id").in(ImmutableList.of("ARTIXINTERCHANGE", "SAP", "SUPERMAG"))
								.andOperator(Criteria.where("targetType").is("CASH"))
				), ExchangeType.class).stream()
				.filter(e -> e.getParams().stream().noneMatch(p -> "onlineSalePath".equals(p.getKey())))
				.collect(Collectors.toList());

		// The path is chosen by the type's name. For example, a type named SAP gets the per-cash
		// .xml timestamp path, and a name that matches no case gets an empty string.
		for (ExchangeType exchangeType : exchangeTypes) {
			String path = "";
			switch (exchangeType.getName()) {
				case "ARTIXINTERCHANGE":
					path = "/tmp/salesOnline/%(shopcode)s/%(cashcode)s/sale_%(timestamp)s.json";
					break;
				case "SAP":
					path = "/tmp/salesOnline/%(shopcode)s/%(cashcode)s/sale_%(timestamp)s.xml";
					break;
				case "ATOL":
				case "ATOL-ASTOR":
					path = "/tmp/onlineSales/%(shopcode)s/sale%(cashcode)s.res";
					break;
				case "SUPERMAG":
					path = "/tmp/currentSales";
					break;
			}

			// $push appends the new parameter to the end of the params array and leaves the others
			// in place.
			Update update = new Update().push("params", new ExchangeParam("onlineSalePath", path,
					"Путь для выгрузки оперативных продаж"));

			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(exchangeType.getId())), update, ExchangeType.class);
		}
	}

	/**
	 * Removes the weight-security local settings and the weighting-related global settings by key,
	 * deleting every match.
	 */
	@ChangeSet(order = "045", id = "045", author = "zhia")
	public void removePropertySecurityWeight(MongoTemplate mongoTemplate) {
		mongoTemplate.remove(Query.query(Criteria.where("key").in("SECURITY_WEIGHT_FILL_HANDLER_POOL_SIZE", "SECURITY_WEIGHT_FILL_HANDLER", "SECURITY_WEIGHT_RUN_SCHEDULER_SERVICE")), LocalProperty.class);
		mongoTemplate.remove(Query.query(Criteria.where("key").in("WEIGHTING_KOEF_FAULT", "WEIGHTING_MIN_FAULT", "COUNT_WEIGHT_FOR_CLUSTER", "MAX_COUNT_WEIGHTS_FOR_BARCODE")), Property.class);
	}

	/**
	 * Grants right 0 to every role and every user; users are updated separately because each one
	 * carries its own rights string.
	 */
	@ChangeSet(order = "046", id = "046", author = "baya")
	public void addEditDataRightToRole(MongoTemplate mongoTemplate) {
		final int editDataOrder = 0;
		List<UserRole> userRoles = mongoTemplate.findAll(UserRole.class);
		userRoles.forEach(userRole -> {
			userRole.setRight(editDataOrder, true);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(userRole.getName())),
					Update.update(USER_RIGHT_FIELD, userRole.getUserRights()), UserRole.class);
		});

		List<WebUser> userList = mongoTemplate.findAll(WebUser.class);
		for (WebUser webUser : userList) {
			webUser.setRight(editDataOrder, true);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
					Update.update(USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class);
		}
	}

	/**
	 * Appends the certificate transaction parameter, set to "True", to the first cash exchange
	 * type with rest id SHTRIHM.
	 */
	@ChangeSet(order = "047", id = "047", author = "lai")
	public void updateShtrihUnloadConverter(MongoTemplate mongoTemplate) {
		Update update = new Update()
							.push("params",
								new ExchangeParam("unloadInventTransactionForCertificate", "True",
										"Выгружать при продаже/возврате сертификата транзакцию продажи/возврата позиции"));
		mongoTemplate.updateFirst(
				Query.query(
						Criteria.where("restId.$id").is("SHTRIHM")
								.andOperator(Criteria.where("targetType").is("CASH"))),
				update, ExchangeType.class);
	}

	/**
	 * Replaces the old cash-user unloader class name with the new one in every unload element that
	 * lists it.
	 */
	@ChangeSet(order = "048", id = "048", author = "lai")
	public void replaceUserUnloadTask(MongoTemplate mongoTemplate) {
		String oldCashUserDictionary = "su.obvaza.artixinterchange.unload.impl.CashUserDictionary";
		String newCashUserDictionary = "su.obvaza.artixinterchange.unload.impl.MCashUserDictionary";

		mongoTemplate.find(new Query(Criteria.where("unloaders").is(oldCashUserDictionary)), UnloadElement.class)
				.forEach(elem -> {
					List<String> unloaders = elem.getUnloaders();
					// List.remove(Object) drops only the first occurrence of the old name; the
					// contains check below keeps the new name from appearing twice.
					unloaders.remove(oldCashUserDictionary);

					if (!unloaders.contains(newCashUserDictionary))
						unloaders.add(newCashUserDictionary);

					mongoTemplate.save(elem);
				});
	}

	/**
	 * Removes four earn/spend mapping parameters from each cash exchange type of that rest id and
	 * saves the whole document.
	 */
	@ChangeSet(order = "049", id = "049", author = "lai")
	public void removeSmagParams(MongoTemplate mongoTemplate) {
		mongoTemplate.find(
				Query.query(Criteria.where("restId.$id").is("SUPERMAG")
									 .andOperator(Criteria.where("targetType").is("CASH"))),
				ExchangeType.class
		).forEach(exchangeType -> {
							  exchangeType.getParams().removeIf(param -> ImmutableList.of(
									  "earnPositionCode",
									  "earnCardNumber",
									  "spendPaymentCode",
									  "earnDeptCode"
								  ).contains(param.getKey())
							  );
					  mongoTemplate.save(exchangeType);
				  });
	}

	/**
	 * Adds right 50, off, for every role and user.
	 */
	@ChangeSet(order = "050", id = "050", author = "arz")
	public void addSmsSenderRightToRole(MongoTemplate mongoTemplate) {
		final int smsSenderOrder = 50;
		List<UserRole> userRoles = mongoTemplate.findAll(UserRole.class);
		userRoles.forEach(userRole -> {
			userRole.setRight(smsSenderOrder, false);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(userRole.getName())),
					Update.update(USER_RIGHT_FIELD, userRole.getUserRights()), UserRole.class);
		});

		List<WebUser> userList = mongoTemplate.findAll(WebUser.class);
		for (WebUser webUser : userList) {
			webUser.setRight(smsSenderOrder, false);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
					Update.update(USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class);
		}
	}

	/**
	 * Saves ServerInfo "1" with REST version 170. save replaces the whole document, so any other
	 * field takes the value of the fresh object.
	 */
	@ChangeSet(order = "051", id = "051", author = "arz")
	public void updateVersionRestTo170(MongoTemplate mongoTemplate) {
		ServerInfo serverinfo = new ServerInfo();
		serverinfo.setId("1");
		serverinfo.setVersionRest(170);
		mongoTemplate.save(serverinfo);
	}

	/**
	 * For each role and user that holds right 43, also grants rights 1, 2 and 3; those without
	 * right 43 are not written at all.
	 */
	@ChangeSet(order = "052", id = "052", author = "baya")
	public void synchronizeAdminRights(MongoTemplate mongoTemplate) {
		final int manageUsersRight = 1;
		final int manageAccountingRight = 2;
		final int viewAccountingRight = 3;
		final int adminControlCenterRight = 43;

		List<UserRole> userRoles = mongoTemplate.findAll(UserRole.class);
		userRoles.forEach(userRole -> {
			if (userRole.hasRight(adminControlCenterRight)) {
				userRole.setRight(manageUsersRight, true);
				userRole.setRight(manageAccountingRight, true);
				userRole.setRight(viewAccountingRight, true);
				mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(userRole.getName())),
						Update.update(USER_RIGHT_FIELD, userRole.getUserRights()), UserRole.class);
			}
		});

		List<WebUser> userList = mongoTemplate.findAll(WebUser.class);
		for (WebUser webUser : userList) {
			if (webUser.hasRight(adminControlCenterRight)) {
				webUser.setRight(manageUsersRight, true);
				webUser.setRight(manageAccountingRight, true);
				webUser.setRight(viewAccountingRight, true);
				mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
						Update.update(USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class);
			}
		}
	}

	/**
	 * Merges the per-cluster collections property_<cluster> and localProperty_<cluster> into the
	 * shared property and localProperty collections. After the merge, propertyName holds the
	 * setting name and key holds the cluster id, with an empty key for global settings. For
	 * example, {key: "COUNTRY"} in the global collection becomes {propertyName: "COUNTRY", key:
	 * ""}, and the same setting from property_c1 becomes {propertyName: "COUNTRY", key: "c1"}.
	 */
	@ChangeSet(order = "053", id = "053", author = "arz")
	public void mergeSettings(MongoTemplate mongoTemplate) {
		// All global properties are loaded into memory before the collection is emptied, so the
		// remove and insertAll below rebuild it from that snapshot.
		List<Property> properties = mongoTemplate.findAll(Property.class);
		swapPropertyParams(properties,StringUtils.EMPTY);
		mongoTemplate.remove(new Query(), "property");
		// swapPropertyParams cleared every id, so insertAll gives the rebuilt documents new ids
		// that cannot clash with the removed ones.
		mongoTemplate.insertAll(properties);

		List<LocalProperty> localProperties = mongoTemplate.findAll(LocalProperty.class);
		swapPropertyParams(localProperties,StringUtils.EMPTY);
		mongoTemplate.remove(new Query(), "localProperty");
		mongoTemplate.insertAll(localProperties);

		List<Cluster> clusters = mongoTemplate.findAll(Cluster.class);
		for (Cluster cluster : clusters) {
			String clusterId = cluster.getClusterId();

			// Cluster documents are loaded, rewritten and saved into the shared collection before
			// their own collection is dropped.
			List<IProperty> propertiesByCluster = getPropertiesByCluster(mongoTemplate, "property", clusterId);
			swapPropertyParams(propertiesByCluster, clusterId);
			for (IProperty property : propertiesByCluster) {
				mongoTemplate.save(property, "property");
			}
			mongoTemplate.dropCollection("property_" + clusterId);

			propertiesByCluster = getPropertiesByCluster(mongoTemplate, "localProperty", clusterId);
			swapPropertyParams(propertiesByCluster, clusterId);
			for (IProperty property : propertiesByCluster) {
				mongoTemplate.save(property, "localProperty");
			}
			mongoTemplate.dropCollection("localProperty_" + clusterId);
		}
	}

	/**
	 * Returns every property of one cluster's collection, or an empty list when that cluster never
	 * had its own collection.
	 */
	private static List<IProperty> getPropertiesByCluster(MongoTemplate mongoTemplate, String nameCollection, String clusterId) {
		if (mongoTemplate.collectionExists(nameCollection + "_" + clusterId)) {
			return mongoTemplate.findAll(IProperty.class, nameCollection + "_" + clusterId);
		}
		return Collections.emptyList();
	}

	/**
	 * Moves a property's identity into propertyName and stamps it with the given cluster id. An
	 * existing propertyName is kept; otherwise the key is used if non-empty, else the id. For
	 * example, key null and id "SCALES_ENABLED" gives propertyName "SCALES_ENABLED".
	 */
	private static void swapPropertyParams(List<? extends IProperty> properties, String clusterId) {
		for (IProperty property : properties) {
			if (StringUtils.isEmpty(property.getPropertyName())) {
				property.setPropertyName(StringUtils.defaultIfEmpty(property.getKey(), property.getId()));
			}
			property.setKey(clusterId);
			// Clearing the id makes the following insert or save create a new document instead of
			// overwriting one.
			property.setId(null);
		}
	}

	/**
	 * Splits the single report document counter into four per-report counters for the current
	 * year, each starting from the old value, then deletes the old counter.
	 */
	@ChangeSet(order = "054", id = "054", author = "kmv")
	public void transferringDocumentId(MongoTemplate mongoTemplate) {
		final String oldCollection = "reportDocumentId_sequence";
		Query query = Query.query(Criteria.where(ID_KEY).is(oldCollection));
		// Does nothing when the old counter is absent, so a database created after the split keeps
		// its counters.
		if (mongoTemplate.exists(query, DatabaseSequence.class)) {
			// The year comes from the JVM's default calendar and time zone at the moment the
			// migration runs.
			final int year = Calendar.getInstance().get(Calendar.YEAR);

			List<DatabaseSequence> list = new ArrayList<>();
			DatabaseSequence oldSeq = mongoTemplate.find(query, DatabaseSequence.class).get(0);
			final int oldSequence = oldSeq.getSeq();

			list.add(getDatabaseSequence("reportRkoId_sequence", year, oldSequence));
			list.add(getDatabaseSequence("reportPkoId_sequence", year, oldSequence));
			list.add(getDatabaseSequence("reportCashbookId_sequence", year, oldSequence));
			list.add(getDatabaseSequence("reportShopCollectId_sequence", year, oldSequence));

			mongoTemplate.insertAll(list);
			mongoTemplate.remove(query, DatabaseSequence.class);
		}
	}

	/**
	 * Strips list syntax from stored cron expressions. For example, ["0 0 12 * * ?"] loses its
	 * brackets and quotes and becomes 0 0 12 * * ?. The id "055-1" differs from the order;
	 * Mongobee records a run by id and author.
	 */
	@ChangeSet(order = "055", id = "055-1", author = "lai")
	public void updateCronExpressionType(MongoTemplate mongoTemplate) {
		List<Schedule> schedules = mongoTemplate.findAll(Schedule.class);

		schedules.forEach(s -> {
			s.setExpression(StringUtils.replaceEach(s.getExpression(), new String[]{"[", "]", ", ", "\""}, new String[]{StringUtils.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY, StringUtils.EMPTY}).trim());
			mongoTemplate.save(s);
		});
	}

	/**
	 * Builds a counter named after the report and the year, for example
	 * reportPkoId_sequence_<year>, starting at the old counter value.
	 */
	private static DatabaseSequence getDatabaseSequence(String sequenceName, int year, int oldSequence) {
		DatabaseSequence sequence = new DatabaseSequence();
		// The name holds no % sign, so String.format only fills in the appended _%s placeholder.
		sequence.setId(String.format(sequenceName.concat("_%s"), year));
		sequence.setSeq(oldSequence);
		return sequence;
	}

	/**
	 * updateMulti is used because, after change set 053, each setting can exist once per cluster,
	 * and every copy should be made visible.
	 */
	@ChangeSet(order = "056", id = "056", author = "arz")
	public void updatePropertyVisibility(MongoTemplate mongoTemplate) {
		mongoTemplate.updateMulti(
				Query.query(Criteria.where(PROPERTY_NAME).in("SCALES_ENABLED", "PRICE_CHECKERS_ENABLED")),
				Update.update("unvisible", false), Property.class);
	}

	/**
	 * Uses the layout set up by change set 053: the setting name goes into propertyName and an
	 * empty key marks the global copy.
	 */
	@ChangeSet(order = "057", id = "057", author = "arz")
	public void addSshPortSettingForVirtualCash(MongoTemplate mongoTemplate) {
		Property prop = new Property();
		prop.setDataType(Property.DataType.INTEGER);
		prop.setDescription("Порт для подключения к виртуальной кассе по SSH");
		prop.setGroup(VNC_AND_SSH_GROUP);
		prop.setPropertyName("VIRTUAL_CASH_PORT_SSH");
		prop.setKey(StringUtils.EMPTY);
		prop.setMinValue(1d);
		prop.setMaxValue(65535d);
		prop.setPosition(560);
		prop.setUnvisible(false);
		prop.setValue("5522");

		mongoTemplate.insert(prop);
	}

	/**
	 * For each develop environment, one for each node type, marks every puppet class as shared
	 * (etalon) and gives each live config tag a private copy of its class. Older shared classes
	 * with a repeated name are then soft-deleted.
	 */
	@ChangeSet(order = "058", id = "058", author = "chvv")
	public void updatePuppetClasses(MongoTemplate mongoTemplate) {
		for (Environment env : mongoTemplate.find(Query.query(Criteria.where("name").is(DEVELOP)), Environment.class)) {
			List<PuppetClass> classes = mongoTemplate.find(Query.query(Criteria.where(ENV_ID).is(env.getId())), PuppetClass.class);

			for (PuppetClass puppetClass : classes) {
				puppetClass.setEtalon(Boolean.TRUE);
				// updateTime comes from versionFrom times ten, in milliseconds, or the current
				// time when versionFrom is missing; the copies made below use the same value plus
				// one.
				puppetClass.setUpdateTime(puppetClass.getVersionFrom() == null? new Date() : new Date(puppetClass.getVersionFrom() * 10));
				mongoTemplate.save(puppetClass);
			}

			// Deleted tags get no copy and keep pointing at the shared class.
			List<ConfigTag> configTags = mongoTemplate.find(Query.query(Criteria.where(DELETED).is(false).and(ENV_ID).is(env.getId())), ConfigTag.class);
			for (ConfigTag configTag : configTags) {
				copyPuppetClassForConfigTag(mongoTemplate, configTag);
			}

			// Runs after the copies are made; it looks only at etalon=true classes, so the copies
			// (etalon false) are never selected for deletion.
			deleteOldEtalonClasses(mongoTemplate, env);
			// The environment is saved because both helpers edit its deleted and propagated id
			// maps in memory.
			mongoTemplate.save(env);
		}
	}

	@ChangeSet(order = "059", id = "059", author = "lai")
	public void updateVersionRestTo180(MongoTemplate mongoTemplate) {
		ServerInfo serverinfo = new ServerInfo();
		serverinfo.setId("1");
		serverinfo.setVersionRest(180);
		mongoTemplate.save(serverinfo);
	}

	/**
	 * Soft-deletes every shared class of the environment except the one with the highest
	 * versionFrom for each name. For example, A v3, A v2 and B v1 keep A v3 and B v1 and delete A
	 * v2. Each deleted id is recorded in the environment's deleted map and dropped from its
	 * propagated map.
	 */
	private static void deleteOldEtalonClasses(MongoTemplate mongoTemplate, Environment env) {
		List<PuppetClass> etalonClasses = mongoTemplate.find(
				Query.query(Criteria.where(ETALON).is(true).and(ENV_ID).is(env.getId()))
						.with(new Sort(Sort.Direction.DESC, "versionFrom")), PuppetClass.class);
		Set<String> classesNames = new HashSet<>();
		Set<String> classesIdsForDel = new HashSet<>();
		for (PuppetClass etalonClass : etalonClasses) {
			if (classesNames.contains(etalonClass.getName())) {
				classesIdsForDel.add(etalonClass.getId());
				env.getDeletedPuppetObjectIds().put(etalonClass.getId(), PuppetObjectType.CLASS);
				env.getPropagatedPuppetObjectIds().remove(etalonClass.getId());
			} else {
				classesNames.add(etalonClass.getName());
			}
		}
		mongoTemplate.updateMulti(
				Query.query(Criteria.where(ID_KEY).in(classesIdsForDel)), Update.update(DELETED, true), PuppetClass.class);
	}

	/**
	 * Copies the tag's class and its live params into new documents with fresh random codes, and
	 * points the tag, its param values, its files and the visibility entries at the copies. The
	 * original class stays as the shared parent that the copy references.
	 */
	private static void copyPuppetClassForConfigTag(MongoTemplate mongoTemplate, ConfigTag configTag) {
		PuppetClass classForCopy = mongoTemplate.findById(configTag.getPuppetClassId(), PuppetClass.class);
		// The old id and code are captured before the object is changed, since the same object
		// becomes the copy.
		String oldClassId = classForCopy.getId();
		String oldClassCode = classForCopy.getCode();
		List<PuppetParam> params = mongoTemplate.find(Query.query(Criteria.where(DELETED).is(false).and("puppetClassId").is(oldClassId)), PuppetParam.class);

		// With the id cleared, save inserts a new document and writes the generated id back onto
		// the object, which the next lines read.
		classForCopy.setId(null);
		classForCopy.setCode(UUID.randomUUID().toString());
		classForCopy.setEtalon(false);
		classForCopy.setParentClassId(oldClassId);
		// One millisecond after its parent's updateTime, so change set 073 does not report the
		// parent as a newer version of a fresh copy.
		classForCopy.setUpdateTime(classForCopy.getVersionFrom() == null? new Date() : new Date(classForCopy.getVersionFrom() * 10 + 1));
		mongoTemplate.save(classForCopy);
		log.info("Puppet class saved with id = {}", classForCopy.getId());

		configTag.setPuppetClassId(classForCopy.getId());
		for (PuppetParam param : params){
			String oldParamId = param.getId();
			String oldParamCode = param.getCode();
			String newParamCode = UUID.randomUUID().toString();
			// Each param is cloned the same way, keeping its old id and code for the lookups
			// below.
			param.setId(null);
			param.setCode(newParamCode);
			param.setPuppetClassId(classForCopy.getId());
			mongoTemplate.save(param);
			log.info("Puppet param saved with id = {}", param.getId());

			// The tag's value for the param moves from the old param id to the new one; tags with
			// no value for it are left without one.
			if (configTag.getParams().containsKey(oldParamId)) {
				configTag.getParams().put(param.getId(), configTag.getParams().remove(oldParamId));
			}

			Query queryForGetFile = Query.query(Criteria.where(DELETED).is(false).and("isTmp").is(false).and("configTagCode").is(configTag.getCode()).and("puppetParamId").is(oldParamId));
			// Excluding body avoids loading file contents; only the id and name are needed to
			// rewrite the file's code.
			queryForGetFile.fields().exclude("body");
			for (PuppetFile puppetFile : mongoTemplate.find(queryForGetFile, PuppetFile.class)) {
				String puppetFileCode = newParamCode + "/" + configTag.getCode() + "/" + puppetFile.getName();
				mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(new ObjectId(puppetFile.getId()))),
						Update.update(CODE, puppetFileCode).set("puppetParamId", param.getId()), PuppetFile.class);

				configTag.getParams().put(param.getId(), StringUtils.replace(configTag.getParams().get(param.getId()), oldParamCode, newParamCode));
			}

			// Only the first visibility entry for the old code is found; the original stays and a
			// copy under the new code is inserted.
			PuppetObjectVisibility visibility = mongoTemplate.findOne(Query.query(Criteria.where("puppetObjectCode").is(oldParamCode).and("type").is("PARAM")), PuppetObjectVisibility.class);
			if (visibility != null) {
				visibility.setId(null);
				visibility.setPuppetObjectCode(newParamCode);
				mongoTemplate.save(visibility);
			}
		}

		// The class visibility entry is copied the same way, so the shared class and its copy are
		// both visible.
		PuppetObjectVisibility visibility = mongoTemplate.findOne(Query.query(Criteria.where("puppetObjectCode").is(oldClassCode).and("type").is("CLASS")), PuppetObjectVisibility.class);
		if (visibility != null) {
			visibility.setId(null);
			visibility.setPuppetObjectCode(classForCopy.getCode());
			mongoTemplate.save(visibility);
		}

		// The tag is saved last, carrying the new class id and the rewritten params map.
		mongoTemplate.save(configTag);
	}

	/**
	 * For each develop environment, sorts its live classes into the changed map when a class with
	 * the same code exists in the next environment, and into the new map otherwise; each class
	 * leaves the propagated map.
	 */
	@ChangeSet(order = "060", id = "060", author = "chvv")
	public void addNewAndChangedClassesIdsToEnvironment(MongoTemplate mongoTemplate) {
		for (Environment env : mongoTemplate.find(Query.query(Criteria.where("name").is(DEVELOP)), Environment.class)) {
			List<PuppetClass> classes = mongoTemplate.find(Query.query(Criteria.where(ENV_ID).is(env.getId()).and(DELETED).is(false)), PuppetClass.class);
			List<String> codes = classes.stream().map(PuppetClass::getCode).collect(Collectors.toList());

			// The next environment id is this id plus one, for example "0" to "1" and "10" to
			// "11", which relies on the id numbering from change sets 001 and 021.
			String nextEnvId = String.valueOf(Integer.parseInt(env.getId()) + 1);
			// Copies made by change set 058 carry fresh random codes, so they end up in the new
			// map, and their shared parents are counted as changed when the next stage has them.
			List<String> nextClassesCodes = mongoTemplate.find(Query.query(Criteria.where(ENV_ID).is(nextEnvId).and(CODE).in(codes)), PuppetClass.class).stream().map(PuppetClass::getCode).collect(Collectors.toList());

			for (PuppetClass puppetClass : classes) {
				if (nextClassesCodes.contains(puppetClass.getCode())) {
					env.getChangedPuppetObjectIds().put(puppetClass.getId(), PuppetObjectType.CLASS);
				} else {
					env.getNewPuppetObjectIds().put(puppetClass.getId(), PuppetObjectType.CLASS);
				}

				env.getPropagatedPuppetObjectIds().remove(puppetClass.getId());
			}

			mongoTemplate.save(env);
		}
	}

	/**
	 * For every environment: deletes old classes that no config tag uses, along with their params;
	 * deletes puppet files whose tag code matches no config tag; and in develop environments moves
	 * propagated tags whose next-stage class is not a copy into the changed map.
	 */
	@ChangeSet(order = "061", id = "061", author = "chvv")
	public void delOldPuppetClasses(MongoTemplate mongoTemplate) {
		for (Environment env : mongoTemplate.findAll(Environment.class)) {
			Query findClasses = new Query();
			// Only _id is loaded, since the ids are all this step needs.
			findClasses.fields().include("_id");
			// exists(false) selects classes with no etalon field at all; change set 058 set the
			// field on every class of develop environments, so those classes never match.
			List<PuppetClass> classes = mongoTemplate.find(findClasses.addCriteria(Criteria.where(ETALON).exists(false).and(ENV_ID).is(env.getId())), PuppetClass.class);
			List<String> classesIds = classes.stream().map(PuppetClass::getId).collect(Collectors.toList());

			List<ConfigTag> configTags = mongoTemplate.find(Query.query(Criteria.where(ENV_ID).is(env.getId()).and("puppetClassId").in(classesIds)), ConfigTag.class);
			for (ConfigTag configTag : configTags) {
				// A class referenced by any tag is taken out of the delete list; when several tags
				// share one class, later removals find nothing.
				classesIds.remove(configTag.getPuppetClassId());
				log.info("configTag with id {} configure old puppetClass", configTag.getId());
			}
			// Classes and their params are deleted together so that no param is left pointing at a
			// missing class.
			mongoTemplate.remove(Query.query(Criteria.where(ID_KEY).in(classesIds)), PuppetClass.class);
			mongoTemplate.remove(Query.query(Criteria.where("puppetClassId").in(classesIds)), PuppetParam.class);

			for (String puppetClassId : classesIds) {
				env.getChangedPuppetObjectIds().remove(puppetClassId);
				env.getDeletedPuppetObjectIds().remove(puppetClassId);
				env.getNewPuppetObjectIds().remove(puppetClassId);
				env.getPropagatedPuppetObjectIds().remove(puppetClassId);
			}
			mongoTemplate.save(env);

			Query findFiles = new Query();
			findFiles.fields().include("_id").include("configTagCode");
			List<PuppetFile> puppetFiles = mongoTemplate.find(findFiles.addCriteria(Criteria.where(ENV_ID).is(env.getId())), PuppetFile.class);

			// Groups file ids by their tag code; codes that still have a tag are removed from the
			// map below, and every file left is deleted.
			Map<String, List<String>> filesInConfigTags = new HashMap<>();
			puppetFiles.forEach(f -> {
				filesInConfigTags.putIfAbsent(f.getConfigTagCode(), new ArrayList<>());
				filesInConfigTags.get(f.getConfigTagCode()).add(f.getId());
			});

			configTags = mongoTemplate.find(Query.query(Criteria.where(ENV_ID).is(env.getId()).and(CODE).in(filesInConfigTags.keySet())), ConfigTag.class);
			for (ConfigTag configTag : configTags) {
				filesInConfigTags.remove(configTag.getCode());
			}

			List<String> fileIdsForDel = new ArrayList<>();
			filesInConfigTags.values().forEach(fileIdsForDel::addAll);
			mongoTemplate.remove(Query.query(Criteria.where(ID_KEY).in(fileIdsForDel)), PuppetFile.class);

			if (DEVELOP.equals(env.getName())) {
				configTags = mongoTemplate.find(Query.query(Criteria.where(ENV_ID).is(env.getId())), ConfigTag.class);

				String nextEnvId = String.valueOf(Integer.parseInt(env.getId()) + 1);
				List<String> configTagCodes = configTags.stream().map(PuppetObject::getCode).collect(Collectors.toList());
				List<ConfigTag> nextConfigTags = mongoTemplate.find(Query.query(Criteria.where(ENV_ID).is(nextEnvId).and(CODE).in(configTagCodes)), ConfigTag.class);
				// Class ids of the next-stage tags that share a code with a develop tag.
				List<String> nextClassesIds = nextConfigTags.stream().map(ConfigTag::getPuppetClassId).collect(Collectors.toList());

				findClasses = new Query();
				findClasses.fields().include(ID_KEY);
				// Next-stage classes that are copies (etalon false) are taken out, leaving tags
				// whose next-stage class is shared or has no etalon flag.
				List<String> goodClassesIds = mongoTemplate.find(findClasses.addCriteria(Criteria.where(ID_KEY).in(nextClassesIds).and(ETALON).is(false)), PuppetClass.class).stream().map(PuppetClass::getId).collect(Collectors.toList());
				if (!CollectionUtils.isEmpty(goodClassesIds)) {
					nextClassesIds.removeAll(goodClassesIds);
				}

				List<String> configTagCodesForChange = nextConfigTags.stream().filter(ct -> nextClassesIds.contains(ct.getPuppetClassId())).map(PuppetObject::getCode).collect(Collectors.toList());
				List<String> configTagIds = configTags.stream().filter(ct -> configTagCodesForChange.contains(ct.getCode())).map(PuppetObject::getId).collect(Collectors.toList());
				for (String configTagId : configTagIds) {
					// Map.remove returns the previous value, so only a tag that was in the
					// propagated map is moved to the changed map.
					if (env.getPropagatedPuppetObjectIds().remove(configTagId) != null) {
						env.getChangedPuppetObjectIds().put(configTagId, PuppetObjectType.CONFIG_TAG);
					}
				}
				mongoTemplate.save(env);
			}
		}
	}

	/**
	 * Replaces a null key with an empty string on local properties, matching the convention from
	 * change set 053 where an empty key marks the global copy.
	 */
	@ChangeSet(order = "062", id = "062", author = "baya")
	public void fixNullInLocalPropertyKey(MongoTemplate mongoTemplate) {
		// A query for null matches documents whose key is null and also those with no key field.
		Collection<LocalProperty> brokenLocalProperty = mongoTemplate.find(Query.query(Criteria.where("key").is(null)), LocalProperty.class);
		for (LocalProperty localProperty : brokenLocalProperty) {
			localProperty.setKey(StringUtils.EMPTY);
			mongoTemplate.save(localProperty);
		}
	}

	/**
	 * Sets type POS on every cash, replacing any type already stored.
	 */
	@ChangeSet(order = "063", id = "063", author = "lai")
	public void setDefaultCashType(MongoTemplate mongoTemplate) {
		mongoTemplate.updateMulti(new Query(), Update.update("type", CashType.POS), Cash.class);
	}

	/**
	 * Saves ServerInfo "1" with REST version 190, replacing the whole document.
	 */
	@ChangeSet(order = "064", id = "064", author = "chvv")
	public void updateVersionRestTo190(MongoTemplate mongoTemplate) {
		ServerInfo serverinfo = new ServerInfo();
		serverinfo.setId("1");
		serverinfo.setVersionRest(190);
		mongoTemplate.save(serverinfo);
	}

	/**
	 * Adds the global under-review timeout in minutes, default 120, with a lower bound of 1 and no
	 * upper bound.
	 */
	@ChangeSet(order = "065", id = "065", author = "baya")
	public void insertTimeoutUnderReview(MongoTemplate mongoTemplate) {
		Property underReviewTimeout = new Property();
		underReviewTimeout.setKey(StringUtils.EMPTY);
		underReviewTimeout.setDataType(Property.DataType.INTEGER);
		underReviewTimeout.setDescription("Время (в минутах) актуальности статуса 'на примерке'");
		underReviewTimeout.setPropertyName("ONLINE_CHECK_UNDER_REVIEW_TIMEOUT");
		underReviewTimeout.setPosition(590);
		underReviewTimeout.setMinValue(1d);
		underReviewTimeout.setGroup(ONLINE_CHECK);
		underReviewTimeout.setUnvisible(false);
		underReviewTimeout.setValue("120");
		underReviewTimeout.setRequired(false);

		mongoTemplate.insert(underReviewTimeout);
	}

	/**
	 * Moves the notifier URL setting into the online check group, but only when it has no group
	 * yet, so a group set by hand is kept.
	 */
	@ChangeSet(order = "066", id = "066", author = "baya")
	public void changeGroupOnlineCheckEventNotifierUrl(MongoTemplate mongoTemplate) {
		Property onlineCheckEventNotifierUrl =
				mongoTemplate.findOne(Query.query(Criteria.where(PROPERTY_NAME).is("ONLINE_CHECK_EVENT_NOTIFIER_URL")), Property.class);
		if (onlineCheckEventNotifierUrl != null && onlineCheckEventNotifierUrl.getGroup() == null) {
			onlineCheckEventNotifierUrl.setGroup(ONLINE_CHECK);
			mongoTemplate.save(onlineCheckEventNotifierUrl);
		}
	}

	/**
	 * Adds two detailed-status switches for dictionary loading and sales upload, both off by
	 * default.
	 */
	@ChangeSet(order = "067", id = "067", author = "chvv")
	public void addPropertyForSendDebugStatuses(MongoTemplate mongoTemplate) {
		List<Property> properties = new ArrayList<>(2);
		Property property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.BOOLEAN);
		property.setDescription("Отправлять с касс на КЦ подробные статусы о прогрузке справочников");
		property.setPropertyName("SEND_DEBUG_DICT_STATUS");
		property.setPosition(140);
		property.setGroup("dicts");
		property.setUnvisible(false);
		property.setValue(STRING_FALSE);
		property.setRequired(false);
		properties.add(property);

		property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.BOOLEAN);
		property.setDescription("Отправлять с касс на КЦ подробные статусы о выгрузке продаж");
		property.setPropertyName("SEND_DEBUG_SALE_STATUS");
		property.setPosition(150);
		property.setGroup("sales");
		property.setUnvisible(false);
		property.setValue(STRING_FALSE);
		property.setRequired(false);
		properties.add(property);

		mongoTemplate.insert(properties, Property.class);
	}

	/**
	 * remove deletes every matching property, so every cluster's copy of the setting goes.
	 */
	@ChangeSet(order = "068", id = "068", author = "kdk")
	public void removePropertySendDictByURL(MongoTemplate mongoTemplate) {
		mongoTemplate.remove(Query.query(Criteria.where(PROPERTY_NAME).is("SEND_DICTS_ON_CASHES_BY_URL")),
				Property.class);
	}

	/**
	 * Adds the password policy settings at positions 30 to 70 in the security group. The "0"
	 * defaults leave expiry and login attempts unset, and the validation pattern and its message
	 * start empty.
	 */
	@ChangeSet(order = "069", id = "069", author = "zhia")
	public void insertPasswordSecuritySettings(MongoTemplate mongoTemplate) {
		final int securityPosition = 30;

		List<Property> properties = new ArrayList<>(6);
		Property property = new Property();
		property.setDataType(Property.DataType.INTEGER);
		property.setDescription("Срок действия пароля (дн.)");
		property.setGroup(SECURITY);
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("PASSWORD_EXPIRATION_DATE");
		property.setPosition(securityPosition);
		property.setUnvisible(false);
		property.setValue("0");
		properties.add(property);

		property = new Property();
		property.setDataType(Property.DataType.INTEGER);
		property.setDescription("Через сколько попыток введения неверного пароля пользователь будет заблокирован");
		property.setGroup(SECURITY);
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("PASSWORD_LOGIN_MAX_ATTEMPTS");
		property.setPosition(securityPosition + 10);
		property.setUnvisible(false);
		property.setValue("0");
		property.setMaxValue(100.0);
		property.setMinValue(0.0);
		properties.add(property);

		property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("Паттерн для валидации пароля (регулярное выражение)");
		property.setGroup(SECURITY);
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("PASSWORD_VALIDATION_REGEX");
		property.setPosition(securityPosition + 20);
		property.setUnvisible(false);
		property.setValue(StringUtils.EMPTY);
		properties.add(property);

		property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("Текст ошибки валидации пароля");
		property.setGroup(SECURITY);
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("PASSWORD_VALIDATION_FAIL_MESSAGE");
		property.setPosition(securityPosition + 30);
		property.setUnvisible(false);
		property.setValue(StringUtils.EMPTY);
		properties.add(property);

		property = new Property();
		property.setDataType(Property.DataType.INTEGER);
		property.setDescription("За сколько дней до истечения срока действия пароля предлагать пользователю поменять пароль");
		property.setGroup(SECURITY);
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("PASSWORD_DAYS_TO_UPDATE");
		property.setPosition(securityPosition + 40);
		property.setUnvisible(false);
		property.setValue("0");
		property.setMinValue(0.0);
		properties.add(property);

		mongoTemplate.insert(properties, Property.class);
	}

	/**
	 * Creates one result-template property per listed price-checker type by copying the generic
	 * template, keyed by the type name instead of a cluster id. For the two NQUIRE304/NQUIRE700
	 * types it also copies the Newland template when that exists.
	 */
	@ChangeSet(order = "070", id = "070", author = "lai")
	public void addPriceCheckerProperties(MongoTemplate mongoTemplate) {
		Property priceTemplate = mongoTemplate.findOne(Query.query(
				Criteria.where("group").is("pricechecker")
						.andOperator(Criteria.where(PROPERTY_NAME).is("PRICE_CHECKERS_REST_RESULT_TEMPLATE"))),
				Property.class);
		Property resultTemplateNewland = mongoTemplate.findOne(Query.query(
				Criteria.where("group").is("pricechecker")
						.andOperator(
								Criteria.where(PROPERTY_NAME).is("PRICE_CHECKERS_REST_PRICE_TEMPLATE_NEWLAND"))),
				Property.class);
		List<Property> properties = new ArrayList<>();

		// Without the generic template there is nothing to copy, and no property is inserted.
		if (priceTemplate == null)
			return;

		List<PriceCheckerType> includePriceCheckerTypes = Arrays.asList(PriceCheckerType.NEWLAND_NQUIRE231RW,
				PriceCheckerType.SHTRIH_PRICECHECKER_2D, PriceCheckerType.NEWLAND_NQUIRE304,
				PriceCheckerType.NEWLAND_NQUIRE700);

		// Walking PriceCheckerType.values() and keeping only the listed types gives the enum's
		// declaration order, whatever the order of the list above.
		for (PriceCheckerType type : Arrays.stream(PriceCheckerType.values())
				.filter(includePriceCheckerTypes::contains)
				.collect(Collectors.toList())) {
			if (resultTemplateNewland != null
					&& (type == PriceCheckerType.NEWLAND_NQUIRE304 || type == PriceCheckerType.NEWLAND_NQUIRE700)) {
				Property newResultTemplate = Property.builder()
						.propertyName(resultTemplateNewland.getPropertyName())
						.group(resultTemplateNewland.getGroup())
						.key(type.name())
						.dataType(resultTemplateNewland.getDataType())
						.description(resultTemplateNewland.getDescription())
						.value(resultTemplateNewland.getValue())
						.build();
				properties.add(newResultTemplate);
			}
			// Only name, group, key, data type, description and value are copied; position,
			// visibility and the other fields stay at the builder defaults.
			Property newPriceTemplate = Property.builder()
					.propertyName(priceTemplate.getPropertyName())
					.group(priceTemplate.getGroup())
					.key(type.name())
					.dataType(priceTemplate.getDataType())
					.description(priceTemplate.getDescription())
					.value(priceTemplate.getValue())
					.build();
			newPriceTemplate.setKey(type.name());
			properties.add(newPriceTemplate);
		}

		mongoTemplate.insert(properties, Property.class);
	}

	@ChangeSet(order = "071", id = "071", author = "baya")
	public void removeDeprcatedWriteLogSendDictToCash(MongoTemplate mongoTemplate) {
		mongoTemplate.remove(Query.query(Criteria.where(PROPERTY_NAME).is("WRITE_LOG_SEND_DICT_TO_CASH")), Property.class);
	}

	/**
	 * Rewords the description of the under-review timeout added by change set 065.
	 */
	@ChangeSet(order = "072", id = "072", author = "kmv")
	public void changeDescriptionTimeoutUnderReview(MongoTemplate mongoTemplate) {
		mongoTemplate.updateFirst(Query.query(Criteria.where(PROPERTY_NAME).is("ONLINE_CHECK_UNDER_REVIEW_TIMEOUT")),
				Update.update("description", "Время (в минутах) актуальности статуса 'на согласовании'"),
				Property.class);
	}

	/**
	 * Flags each live config tag of environment "0" whose class has a parent that is shared, not
	 * deleted and updated more recently than the class itself. Groups containing such a tag are
	 * flagged too.
	 */
	@ChangeSet(order = "073", id = "073", author = "lai")
	public void setNewPuppetClassVersionAvailable(MongoTemplate mongoTemplate) {
		List<String> configTagsToUpdate = new ArrayList<>();
		List<ConfigTag> configTags = mongoTemplate.find(
				Query.query(Criteria.where(DELETED).is(false)
							.andOperator(Criteria.where(ENV_ID).is("0"))),
				ConfigTag.class
		);

		for (ConfigTag tag : configTags) {
			PuppetClass puppetClass = mongoTemplate.findOne(
					new Query().addCriteria(Criteria.where(ID_KEY).is(tag.getPuppetClassId())), PuppetClass.class);

			// The nested andOperator calls combine into one $and of four conditions: parent id,
			// not deleted, etalon true and a later updateTime. A fresh copy from change set 058 is
			// one millisecond newer than its parent, so it does not match.
			Query newPuppetClassVersionQuery =
					Query.query(
							Criteria.where(ID_KEY).is(puppetClass.getParentClassId())
								.andOperator(
									Criteria.where(DELETED).is(false)
											.andOperator(
													Criteria.where(ETALON).is(true)
															.andOperator(
																	Criteria.where("updateTime").gt(puppetClass.getUpdateTime())))));

			if (mongoTemplate.count(newPuppetClassVersionQuery, PuppetClass.class) > 0) {
				configTagsToUpdate.add(tag.getId());
			}
		}

		Update update = Update.update("isNewPuppetClassAvailable", true);
		// Tags and groups are updated in two updateMulti calls; a group matches when its
		// configTagIds list holds any flagged tag id.
		mongoTemplate.updateMulti(Query.query(Criteria.where(ID_KEY).in(configTagsToUpdate)), update, ConfigTag.class);
		mongoTemplate.updateMulti(Query.query(Criteria.where("configTagIds").in(configTagsToUpdate)), update, ConfigTagsGroup.class);
	}

	/**
	 * Adds the idle-node settings: days without a dictionary upload (31) and the queue length that
	 * triggers a full upload (100).
	 */
	@ChangeSet(order = "075", id = "075", author = "lai")
	public void addNewSettingsToUnloadElement(MongoTemplate mongoTemplate) {
		List<Property> properties = new ArrayList<>(2);

		Property property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.INTEGER);
		property.setDescription("Если выгрузка справочников на узел(касса, весы, прайсчекер, прайспринтер) не производилась в течение указанного кол-ва дней, считается, что узел находится в состоянии простоя");
		property.setPropertyName("COUNT_DAYS_BEFORE_NODE_IDLE");
		property.setPosition(140);
		property.setGroup("dicts");
		property.setUnvisible(false);
		property.setValue("31");
		property.setRequired(true);
		properties.add(property);

		property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.INTEGER);
		property.setDescription("Если превышено указанное кол-во сообщений в очереди узла(касса, весы, прайсчекер, прайспринтер), находящегося в состоянии простоя, для него будет произведена полная выгрузка справочников по расписанию");
		property.setPropertyName("COUNT_MESSAGES_IN_QUEUE_FOR_IDLE_NODE");
		property.setPosition(150);
		property.setGroup("dicts");
		property.setUnvisible(false);
		property.setValue("100");
		property.setRequired(true);
		properties.add(property);

		mongoTemplate.insertAll(properties);
	}

	/**
	 * Marks each unload element as allowed or not for idle nodes, depending on whether its
	 * unloaders include any of the listed dictionary classes.
	 */
	@ChangeSet(order = "076", id = "076", author = "lai")
	public void setEnableForIdleNodesToUnloadElement(MongoTemplate mongoTemplate) {
		final ImmutableList<String> DICTIONARIES_TO_EXCLUDE = ImmutableList.of(
				"su.obvaza.artixinterchange.unload.impl.CardGroupDictionary",
				"su.obvaza.artixinterchange.unload.impl.CardDictionary",
				"su.obvaza.artixinterchange.unload.impl.CertificateDictionary",
				"su.obvaza.artixinterchange.unload.impl.ClientDictionary",
				"su.obvaza.artixinterchange.unload.impl.CardGroupVerificationDictionary",
				"su.obvaza.artixinterchange.unload.impl.VerificationDictionary",
				"su.obvaza.artixinterchange.unload.impl.PriceDictionary"
		);

		// On an array field, $in matches when any element is listed, so an element with even one
		// of these unloaders gets false.
		mongoTemplate.updateMulti(
				Query.query(Criteria.where("unloaders").in(DICTIONARIES_TO_EXCLUDE)),
				Update.update("enableForIdleNodes", false),
				UnloadElement.class);
		// $nin matches when no element is listed, and also when the field is missing; together the
		// two updates reach every document exactly once.
		mongoTemplate.updateMulti(
				Query.query(Criteria.where("unloaders").nin(DICTIONARIES_TO_EXCLUDE)),
				Update.update("enableForIdleNodes", true),
				UnloadElement.class);
	}

	/**
	 * Adds the bot host and port settings at positions 10 and 20 in the bot group.
	 */
	@ChangeSet(order = "077", id = "077", author = "zhia")
	public void addTelegramBotSettings(MongoTemplate mongoTemplate) {

		List<Property> properties = new ArrayList<>();
		Property property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("ip адрес телеграм бота.");
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("TELEGRAM_BOT_HOST");
		property.setPosition(10);
		property.setUnvisible(false);
		property.setValue("127.0.0.1");
		property.setGroup(TELEGRAM_BOT);
		properties.add(property);

		property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("Порт телеграм бота.");
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("TELEGRAM_BOT_PORT");
		property.setPosition(20);
		property.setUnvisible(false);
		property.setValue("3300");
		property.setGroup(TELEGRAM_BOT);
		properties.add(property);

		mongoTemplate.insert(properties, Property.class);
	}

	/**
	 * Adds the price printer on/off setting at position 600, off by default.
	 */
	@ChangeSet(order = "078", id = "078", author = "kmv")
	public void addPricePrintersProperties(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setDataType(Property.DataType.BOOLEAN);
		property.setPropertyName("PRICE_PRINTERS_ENABLED");
		property.setGroup("priceprinter");
		property.setKey(StringUtils.EMPTY);
		property.setDescription("Использовать принтер ценников");
		property.setUnvisible(false);
		property.setValue(STRING_FALSE);
		property.setPosition(600);
		mongoTemplate.insert(property);
	}

	/**
	 * Adds the virtual cashes on/off setting at position 610 in group VPOS_CLUSTER, off by
	 * default.
	 */
	@ChangeSet(order = "079", id = "079", author = "kmv")
	public void addVirtualCashesProperties(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setDataType(Property.DataType.BOOLEAN);
		property.setPropertyName("VIRTUAL_CASHES_ENABLED");
		property.setGroup("VPOS_CLUSTER");
		property.setKey(StringUtils.EMPTY);
		property.setDescription("Использовать виртуальные кассы");
		property.setUnvisible(false);
		property.setValue(STRING_FALSE);
		property.setPosition(610);
		mongoTemplate.insert(property);
	}

	/**
	 * Sets new descriptions and positions 620 and 630 for the bot host and port settings; only the
	 * first match of each is updated.
	 */
	@ChangeSet(order = "080", id = "080", author = "zhia")
	public void changeTelegramBotPositionAndDescription(MongoTemplate mongoTemplate) {
		Query telegramBotHostQuery = Query.query(Criteria.where(PROPERTY_NAME).is("TELEGRAM_BOT_HOST"));
		Update updTelegramBotHost = new Update();
		updTelegramBotHost.set("description", "Хост телеграм бота");
		updTelegramBotHost.set("position", 620);
		mongoTemplate.updateFirst(telegramBotHostQuery, updTelegramBotHost, Property.class);

		Query telegramBotPortQuery = Query.query(Criteria.where(PROPERTY_NAME).is("TELEGRAM_BOT_PORT"));
		Update updTelegramBotPort = new Update();
		updTelegramBotPort.set("description", "Порт телеграм бота");
		updTelegramBotPort.set("position", 630);
		mongoTemplate.updateFirst(telegramBotPortQuery, updTelegramBotPort, Property.class);

	}

	/**
	 * Adds four loyalty platform settings in one group: an on/off switch, off by default, and
	 * three text settings that start empty.
	 */
	@ChangeSet(order = "081", id = "081", author = "lai")
	public void addCardsmobileProperties(MongoTemplate mongoTemplate) {
		List<Property> properties = new ArrayList<>();

		Property property = new Property();
		property.setDataType(Property.DataType.BOOLEAN);
		property.setDescription("Использовать платформу Cardsmobile");
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("CARDSMOBILE_ENABLED");
		property.setPosition(10);
		property.setUnvisible(false);
		property.setValue(STRING_FALSE);
		property.setGroup(CARDSMOBILE);
		properties.add(property);

		property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("Список типов номеров телефонов через запятую");
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("CARDSMOBILE_PHONES_TYPES");
		property.setPosition(20);
		property.setUnvisible(false);
		property.setGroup(CARDSMOBILE);
		property.setValue(StringUtils.EMPTY);
		properties.add(property);

		property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("Группа структурных меток для станций метро");
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("CARDSMOBILE_METRO_STATIONS_GROUP_NAME");
		property.setPosition(30);
		property.setUnvisible(false);
		property.setGroup(CARDSMOBILE);
		property.setValue(StringUtils.EMPTY);
		properties.add(property);

		property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("Группа структурных меток для типа точки обслуживания");
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("CARDSMOBILE_SHOP_TYPE_GROUP_NAME");
		property.setPosition(40);
		property.setUnvisible(false);
		property.setGroup(CARDSMOBILE);
		property.setValue(StringUtils.EMPTY);
		properties.add(property);

		mongoTemplate.insertAll(properties);
	}

	/**
	 * Sets right 52 on every role and user to whatever isRoleHasActiveLmRights reports for that
	 * object.
	 */
	@ChangeSet(order = "082", id = "082", author = "arz")
	public void addLmDefaultAdminRightsToRoles(MongoTemplate mongoTemplate) {
		final int lmDefaultAdminOrder = 52;
		List<UserRole> userRoles = mongoTemplate.findAll(UserRole.class);
		userRoles.forEach(userRole -> {
			userRole.setRight(lmDefaultAdminOrder, userRole.isRoleHasActiveLmRights());
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(userRole.getName())),
					Update.update(USER_RIGHT_FIELD, userRole.getUserRights()), UserRole.class);
		});

		List<WebUser> users = mongoTemplate.findAll(WebUser.class);
		for (WebUser webUser : users) {
			webUser.setRight(lmDefaultAdminOrder, webUser.isRoleHasActiveLmRights());
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
					Update.update(USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class);
		}
	}

	/**
	 * Adds a result template for one more price-checker type, keyed by the type name as in change
	 * set 070; the value is a SpEL expression over the barcode, name and price fields.
	 */
	@ChangeSet(order = "083", id = "083", author = "chie")
	public void addObvazaPricecheckerProperties(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setPropertyName("PRICE_CHECKERS_REST_RESULT_TEMPLATE");
		property.setGroup("pricechecker");
		property.setKey(PriceCheckerType.OBVAZA_PRICECHECKER.name());
		property.setDescription(
				"Шаблон ответа для запроса от прайсчекера в формате SpEL. Доступны поля для подстановки: barcode, name, price, indexedPrices(x)");
		property.setUnvisible(false);
		property.setValue(
				"'name:' + name  + T(System).getProperty('line.separator') + 'price:' + price + T(System).getProperty('line.separator') + 'barcode:' + barcode");

		mongoTemplate.insert(property);
	}

	/**
	 * findAllAndRemove deletes every visibility entry of type GLOBAL_PARAM or PARAM, including the
	 * param entries that change set 058 copied.
	 */
	@ChangeSet(order = "084", id = "084", author = "kmv")
	public void deleteGlobalParamFromPuppetObjectsVisibility(MongoTemplate mongoTemplate) {
		mongoTemplate.findAllAndRemove(Query.query(Criteria.where("type").in("GLOBAL_PARAM", "PARAM")),
				PuppetObjectVisibility.class);
	}

	/**
	 * Adds the XML variant of the interchange exchange type, with a fixed ObjectId string as its
	 * id and five cash parameters.
	 */
	@ChangeSet(order = "085", id = "085", author = "chvv")
	public void addExchanheTypeAifXml(MongoTemplate mongoTemplate) {
		ExchangeTypeId exchangetypeid = new ExchangeTypeId(ARTIXINTERCHANGE_XML);
		ExchangeType exchangetype = new ExchangeType();
		exchangetype.setDescription(ARTIXINTERCHANGE_XML);
		exchangetype.setId("652e338d836ae945286f4740");
		exchangetype.setName(ARTIXINTERCHANGE_XML);
		exchangetype.setParams(ImmutableList.of(new ExchangeParam("salePath", "/tmp/sales/%(shopcode)s/%(cashcode)s/sale_%(timestamp)s.xml", "Путь для выгрузки продаж"),
				new ExchangeParam("backupDir", "/tmp/backup/sales/%(shopcode)s/%(cashcode)s", "Директория для бэкапов продаж"),
				new ExchangeParam("dataType", "sales", "Тип выгрузки продаж"),
				new ExchangeParam("rewriteDestFile", "False", "Перезапись целевого файла при копировании файлов из рабочей директории"),
				new ExchangeParam("onlineSalePath", "/tmp/salesOnline/%(shopcode)s/%(cashcode)s/sale_%(timestamp)s.xml", "Путь для выгрузки оперативных продаж")));
		exchangetype.setRestId(exchangetypeid);
		exchangetype.setTargetType(ExchangeType.TargetType.CASH);
		// The id document is inserted before the type that references it; insert fails if either
		// already exists.
		mongoTemplate.insert(exchangetypeid);
		mongoTemplate.insert(exchangetype);
	}

	/**
	 * Adds the verification message template as a SpEL expression that uses a verifyCode variable.
	 */
	@ChangeSet(order = "086", id = "086", author = "chie")
	public void addTelegramVerifyMessage(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setDescription(
				"Текст для подтверждения через Telegram в формате SpEL.");
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("TELEGRAM_VERIFY_MESSAGE_TEMPLATE");
		property.setPosition(640);
		property.setUnvisible(false);
		property.setValue(
				"'Ваш верификационный код: ' + verifyCode");
		property.setGroup(TELEGRAM_BOT);
		mongoTemplate.insert(property);
	}

	/**
	 * Adds the two excise-mark INN settings as global local properties at positions 23 and 24.
	 */
	@ChangeSet(order = "087", id = "087", author = "baya")
	public void addMarkCheckInnSettings(MongoTemplate mongoTemplate) {
		List<LocalProperty> list = new ArrayList<>();

		LocalProperty localproperty = new LocalProperty();
		localproperty.setDataType(Property.DataType.BOOLEAN);
		localproperty.setDescription("Использовать ИНН при проверке разрешенных к продаже марок");
		localproperty.setGroup("excise");
		localproperty.setKey(StringUtils.EMPTY);
		localproperty.setPropertyName("USE_INN_WHEN_CHECK_EXCISEMARK_WHITE_LIST");
		localproperty.setPosition(23);
		localproperty.setUnvisible(false);
		localproperty.setValue(STRING_FALSE);
		list.add(localproperty);


		localproperty = new LocalProperty();
		localproperty.setDataType(Property.DataType.TEXT);
		localproperty.setDescription("ИНН для продажи марки в любом магазине");
		localproperty.setGroup("excise");
		localproperty.setKey(StringUtils.EMPTY);
		localproperty.setPropertyName("UNIVERSAL_INN_WHEN_CHECK_EXCISEMARK_WHITE_LIST");
		localproperty.setPosition(24);
		localproperty.setUnvisible(false);
		localproperty.setValue(StringUtils.EMPTY);
		list.add(localproperty);

		mongoTemplate.insertAll(list);
	}

	/**
	 * Shortens the wording of one local property's description, but only when it still has the
	 * exact old wording, so edited descriptions are kept.
	 */
	@ChangeSet(order = "088", id = "088", author = "baya")
	public void changePropertyNameUseShopWhenCheckExciseMark(MongoTemplate mongoTemplate) {
		Query findPropertyQuery = new Query()
				.addCriteria(Criteria.where(PROPERTY_NAME).is("USE_SHOP_CODE_WHEN_CHECK_EXCISEMARK_WHITE_LIST"));

		LocalProperty property = mongoTemplate.findOne(findPropertyQuery, LocalProperty.class);

		if ("Использовать коды магазина при проверке разрешенных к продаже акцизных марок"
				.equals(property.getDescription())) {
			property.setDescription(
					"Использовать коды магазина при проверке разрешенных к продаже марок");
			mongoTemplate.save(property);
		}

	}

	/**
	 * Finds the first property that has either the expected propertyName or the old description,
	 * and sets its propertyName; a setting that kept its description under another name is
	 * renamed.
	 */
	@ChangeSet(order = "089", id = "089", author = "chie")
	public void fixDiscountPriceCalculatingProperty(MongoTemplate mongoTemplate) {
		Criteria criteriaByPropertyName = Criteria.where(PROPERTY_NAME).is("DISCOUNT_PRICE_CALCULATING_ENABLED");
		Criteria criteriaByDescription = Criteria.where("description").is("Использовать расчет скидок при загрузке цен на весы и прайсчекеры");
		Query findByPropertyName = new Query().addCriteria(new Criteria().orOperator(criteriaByPropertyName,
				criteriaByDescription));
		mongoTemplate.updateFirst(findByPropertyName, Update.update(PROPERTY_NAME, "DISCOUNT_PRICE_CALCULATING_ENABLED"), Property.class);
	}

	/**
	 * Adds the two consultant app rights, 53 and 54: off for every role, and for each user set
	 * from isRoleHasActiveLmRights.
	 */
	@ChangeSet(order = "090", id = "090", author = "chie")
	public void addConsultantAppRoles(MongoTemplate mongoTemplate) {
		final int scoAssistantOrder = 53;
		final int scoAdministratorOrder = 54;
		List<UserRole> userRoles = mongoTemplate.findAll(UserRole.class);
		userRoles.forEach(userRole -> {
			userRole.setRight(scoAssistantOrder, false);
			userRole.setRight(scoAdministratorOrder, false);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(userRole.getName())),
					Update.update(USER_RIGHT_FIELD, userRole.getUserRights()), UserRole.class);
		});

		List<WebUser> users = mongoTemplate.findAll(WebUser.class);
		for (WebUser webUser : users) {
			webUser.setRight(scoAssistantOrder, webUser.isRoleHasActiveLmRights());
			webUser.setRight(scoAdministratorOrder, webUser.isRoleHasActiveLmRights());
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
					Update.update(USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class);
		}
	}

	/**
	 * Adds one short-URL switch for each distinct key found in the sms group, so every cluster
	 * that has sms settings gets its own copy. For example, keys "" and "c1" give two inserts; the
	 * Set drops repeated keys.
	 */
	@ChangeSet(order = "091", id = "091", author = "kdk")
	public void addShortUrlSMSProperty(MongoTemplate mongoTemplate) {
		List<Property> properties = mongoTemplate.find(Query.query(Criteria.where("group").is("sms")), Property.class);
		Set<String> keys = properties.stream().map(Property::getKey).collect(Collectors.toSet());
		for (String key : keys) {
			Property property = new Property();
			property.setDataType(Property.DataType.BOOLEAN);
			property.setDescription("Использовать короткие ссылки в СМС");
			property.setGroup("sms");
			property.setKey(key);
			property.setPropertyName("SHORTEN_URL_IN_SMS_ENABLED");
			property.setPosition(100);
			property.setRequired(false);
			property.setUnvisible(false);
			property.setValue(STRING_FALSE);
			mongoTemplate.insert(property);
		}
	}

	/**
	 * Adds the UPN suffix setting at position 571, between the domain (570) and server name (580)
	 * settings from change set 040.
	 */
	@ChangeSet(order = "093", id = "093", author = "baya")
	public void addActiveDirectorySettingsUpnSuffix(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("UPN-суффикс пользователей в ActiveDirectory");
		property.setGroup("activeDirectory");
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("ACTIVE_DIRECTORY_UPN_SUFFIX");
		property.setPosition(571);
		property.setUnvisible(false);
		property.setValue(StringUtils.EMPTY);
		property.setRequired(false);
		mongoTemplate.insert(property);
	}

	/**
	 * Splits the shared group by name: names containing VNC go to vnc and all others to ssh. For
	 * example, PASSWORD_VNC goes to vnc, while PORT_SSH and VIRTUAL_CASH_PORT_SSH go to ssh.
	 * Shares order 093 with two other change sets; the ids differ, and Mongobee tracks runs by id
	 * and author.
	 */
	@ChangeSet(order = "093", id = "097", author = "kdk")
	public void separatePropertyVNCandSSH(MongoTemplate mongoTemplate) {
		List<Property> properties = mongoTemplate.find(Query.query(Criteria.where("group").is(VNC_AND_SSH_GROUP)), Property.class);

		for (Property property : properties) {
			if (property.getPropertyName().contains("VNC")) {
				property.setGroup("vnc");
			} else {
				property.setGroup("ssh");
			}
			mongoTemplate.save(property);
		}
	}

	/**
	 * Splits the combined VNC/SSH rule in extended roles. A raw update first renames each
	 * VNCANDSSH child of a PROPERTY rule to VNC with action code property/vnc; the Java pass then
	 * adds an SSH sibling with the same action name and value.
	 */
	@ChangeSet(order = "093", id = "098", author = "kdk")
	public void separateVNCandSSHInExtendedRules(MongoTemplate mongoTemplate) {
		// arrayFilters bind outer to PROPERTY rules and inner to their VNCANDSSH children, so the
		// $set reaches nested array elements that a positional $ alone cannot address.
		String updateJsonCommand =
				"{ " +
						"update: 'extendedUserRole', " +
						"updates: [ " +
						"{ q: { 'extendedRules.url': 'PROPERTY', 'extendedRules.childRules.url': 'VNCANDSSH' }, " +
						"u: { $set: { " +
						"'extendedRules.$[outer].childRules.$[inner].action.code': 'property/vnc'," +
						" 'extendedRules.$[outer].childRules.$[inner].url': 'VNC' } }, " +
						"multi: true, " +
						"arrayFilters: [ " +
						"{ 'outer.url': 'PROPERTY' }, " +
						"{ 'inner.url': 'VNCANDSSH' } ] } ] }";

		// The command runs before the roles are loaded, so the loop below already sees the renamed
		// VNC children.
		mongoTemplate.executeCommand(updateJsonCommand);

		List<ExtendedUserRole> extendedUserRoles = mongoTemplate.findAll(ExtendedUserRole.class);
		for (ExtendedUserRole role : extendedUserRoles) {
			outerLoop:
			for (ExtendedUserRule rule : role.getExtendedRules()) {
				if (rule.getUrl() == ViewUrls.PROPERTY) {
					List<ExtendedUserRule> childRules = rule.getChildRules();
					for (ExtendedUserRule childRule : childRules) {
						// The enum is compared by name, so the match depends on the VNC constant
						// that the raw update wrote as a string.
						if (StringUtils.equals("VNC", childRule.getUrl().name())) {
							ExtendedAction action = new ExtendedAction();
							action.setName(childRule.getAction().getName());
							action.setCode("property/ssh");
							action.setValue(childRule.getAction().getValue());

							ExtendedUserRule sshUserRule = new ExtendedUserRule();
							sshUserRule.setUrl(ViewUrls.SSH);
							sshUserRule.setAction(action);

							// The new rule has no child rules of its own; the outerLoop label
							// stops the search once one SSH rule has been added.
							childRules.add(sshUserRule);

							break outerLoop;
						}
					}
					// only the first PROPERTY rule is handled
					break;
				}
			}

			// Every role is saved, including ones the loop did not change.
			mongoTemplate.save(role);
		}
	}

	/**
	 * Adds the loyalty checker view right, off, for every role and user; its position comes from
	 * the UserRights enum rather than a literal number.
	 */
	@ChangeSet(order = "094", id = "094", author = "baya")
	public void addLoyaltyCheckerViewRoles(MongoTemplate mongoTemplate) {
		final int loyaltyCheckerViewRole = UserRights.LOYALTY_CHECKER_VIEW.getRightOrder();
		List<UserRole> userRoles = mongoTemplate.findAll(UserRole.class);
		userRoles.forEach(userRole -> {
			userRole.setRight(loyaltyCheckerViewRole, false);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(userRole.getName())),
					Update.update(USER_RIGHT_FIELD, userRole.getUserRights()), UserRole.class);
		});

		List<WebUser> users = mongoTemplate.findAll(WebUser.class);
		for (WebUser webUser : users) {
			webUser.setRight(loyaltyCheckerViewRole, false);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
					Update.update(USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class);
		}
	}

	/**
	 * Adds the maximum number of documents per cash book sheet, default 50, as a hidden setting.
	 */
	@ChangeSet(order = "095", id = "095", author = "kdk")
	public void addMaxDocsOnCashBookPage(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setDataType(Property.DataType.INTEGER);
		property.setDescription("Максимальное количество документов на вкладном листе кассовой книги");
		property.setGroup("operationDay");
		property.setKey(StringUtils.EMPTY);
		property.setPropertyName("MAX_DOCS_ON_CASHBOOK_PAGE");
		property.setPosition(10);
		property.setRequired(false);
		property.setUnvisible(true);
		property.setValue("50");
		mongoTemplate.insert(property);
	}

	/**
	 * Sets a 255-character limit on the UPN suffix setting from change set 093.
	 */
	@ChangeSet(order = "096", id = "096", author = "baya")
	public void setMaxLengthActiveDirectorySettingsUpnSuffix(MongoTemplate mongoTemplate) {
		Query findPropertyQuery = Query.query(Criteria.where(PROPERTY_NAME).is("ACTIVE_DIRECTORY_UPN_SUFFIX"));
		mongoTemplate.updateFirst(findPropertyQuery, Update.update("maxLength", 255), Property.class);
	}

	/**
	 * Inserts a "1" at the delivery view position of every role's and user's rights string, so
	 * every existing right from that position on moves one place to the right. For example, "0101"
	 * with position 2 becomes "01101". The string must be at least that long, or
	 * StringBuilder.insert throws.
	 */
	@ChangeSet(order = "099", id = "099", author = "fsv")
	public void addDeliveryViewRoles(MongoTemplate mongoTemplate) {
		List<UserRole> userRoles = mongoTemplate.findAll(UserRole.class);
		userRoles.forEach(userRole -> {
			String userRights = userRole.getUserRights();
			userRights = new StringBuilder(userRights).insert(UserRights.DELIVERY_VIEW.getRightOrder(), "1").toString();
			userRole.setUserRights(userRights);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(userRole.getName())),
					Update.update(USER_RIGHT_FIELD, userRole.getUserRights()), UserRole.class);
		});

		List<WebUser> users = mongoTemplate.findAll(WebUser.class);
		for (WebUser webUser : users) {
			String userRights = webUser.getUserRights();
			userRights = new StringBuilder(userRights).insert(UserRights.DELIVERY_VIEW.getRightOrder(), "1").toString();
			webUser.setUserRights(userRights);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
					Update.update(USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class);
		}
	}

	/**
	 * Deletes every property in the vposCluster group.
	 */
	@ChangeSet(order = "100", id = "100", author = "zhia")
	public void removeVposClusterSettings(MongoTemplate mongoTemplate) {
		mongoTemplate.remove(Query.query(Criteria.where("group").is("vposCluster")), Property.class);
	}

	/**
	 * Adds the shop-side XML dictionary exchange type with six parameters; its id is left unset,
	 * so one is generated on insert.
	 */
	@ChangeSet(order = "101", id = "101", author = "lai")
	public void addExchangeTypeSmagUkmXml(MongoTemplate mongoTemplate) {
		ExchangeType exchangetype = new ExchangeType();
		exchangetype.setDescription(SUPERMAG_XML);
		exchangetype.setName(SUPERMAG_XML);

		// measureMapper maps unit codes to unit names as a JSON string; the two type-mapping
		// params are removed again by change set 117.
		exchangetype.setParams(ImmutableList.of(
				new ExchangeParam("flagPaths", "/tmp/dict/smag-ukm-xml/%(shopcode)s/pos*.flz", "путь для файлов флагов загрузки справочников"),
				new ExchangeParam("dictPaths", "/tmp/dict/smag-ukm-xml/%(shopcode)s/pos*.xml", "путь для файлов справочников"),
				new ExchangeParam("backupDir", "/tmp/backup/dicts/%(shopcode)s", "путь для бэкапов"),
				new ExchangeParam("measureMapper", "{\"1\":\"шт\",\"2\":\"кг\"}",
												   "Cписок соответствия кодов единиц измерения obvaza - кодам единиц измерения ukm"),
				new ExchangeParam("mapTnvdCodeToTmcType", "False",
						"Устанавливать tmcType для подакцизных товаров в соответстии с маппингом кодов ТНВД"),
				new ExchangeParam("egaisTypeMapper", "{}",
						"Cписок соответствия типов штрих-кодов obvaza (tmcType) - кодам ТНВД ukm, работает при включенной настройке mapTnvdCodeToTmcType")
				));

		ExchangeTypeId exchangeTypeId = new ExchangeTypeId(SUPERMAG_XML);
		exchangetype.setRestId(exchangeTypeId);
		exchangetype.setTargetType(ExchangeType.TargetType.SHOP);
		mongoTemplate.insert(exchangeTypeId);
		mongoTemplate.insert(exchangetype);
	}

	@ChangeSet(order = "102", id = "102", author = "chie")
	public void addOnlyForLoyaltyCheckFlagForVpos(MongoTemplate mongoTemplate) {
		// Sets false on virtual cashes whose flag is null or missing, and leaves existing true or
		// false values unchanged.
		mongoTemplate.updateMulti(Query.query(Criteria.where("onlyForLoyaltyCheck").is(null)),
								  Update.update("onlyForLoyaltyCheck", false), VirtualCash.class);
	}

	/**
	 * Adds the cash-side sales variant, reusing the rest id document created by change set 101.
	 * Both types share that rest id and differ by targetType, which is why 117, 118, 120 and 123
	 * also filter on SHOP.
	 */
	@ChangeSet(order = "103", id = "103", author = "lai")
	public void addSaleExchangeTypeSmagXml(MongoTemplate mongoTemplate) {
		ExchangeTypeId exchangetypeid = mongoTemplate.findById(SUPERMAG_XML, ExchangeTypeId.class);
		ExchangeType exchangetype = new ExchangeType();
		exchangetype.setDescription(SUPERMAG_XML);
		exchangetype.setName(SUPERMAG_XML);
		exchangetype.setParams(ImmutableList.of(
				new ExchangeParam("salePath", "/tmp/sales/",
						"Директория для выгрузки продаж"),
				new ExchangeParam("backupDir", "/tmp/backup/sales/%(shopcode)s/%(cashcode)s", "Директория для бэкапов продаж"),
				new ExchangeParam("dataType", "sales", "Тип выгрузки продаж"),
				new ExchangeParam("rewriteDestFile", "False",
									"Перезапись целевого файла при копировании файлов из рабочей директории"),
				new ExchangeParam("onlineSalePath", "/tmp/salesOnline/",
						"Директория для выгрузки оперативных продаж"),
				new ExchangeParam("paymentMapper", "{\"1\":\"0\",\"2\":\"102\"}",
						"Cоответствие типов оплаты в ФР obvaza - идентификаторам оплат ukm")
				));

		exchangetype.setRestId(exchangetypeid);
		exchangetype.setTargetType(ExchangeType.TargetType.CASH);
		mongoTemplate.insert(exchangetype);
	}

	/**
	 * Saves ServerInfo "1" with REST version 191, replacing the whole document.
	 */
	@ChangeSet(order = "104", id = "104", author = "iaa")
	public void updateVersionRestTo191(MongoTemplate mongoTemplate) {
		ServerInfo serverinfo = new ServerInfo();
		serverinfo.setId("1");
		serverinfo.setVersionRest(191);
		mongoTemplate.save(serverinfo);
	}

	/**
	 * Grants the full-unload right to the adminDefaultRole role, named by change set 036's
	 * "<user>DefaultRole" rule, and to every user whose userRoles references it.
	 */
	@ChangeSet(order = "105", id = "105", author = "fsv")
	public void addFullUnloadRoles(MongoTemplate mongoTemplate) {
		// The collection names are given explicitly, so the lookups use the same userRole and
		// webUser collections that change set 036 wrote.
		UserRole userRole = mongoTemplate.findOne(Query.query(Criteria.where(ID_KEY).is("adminDefaultRole")), UserRole.class, "userRole");
		userRole.setRight(UserRights.FULL_UNLOAD.getRightOrder(), true);
		mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(userRole.getName())),
								  Update.update(USER_RIGHT_FIELD, userRole.getUserRights()), UserRole.class, "userRole");

		// userRoles.$id matches users whose DBRef list holds a reference with that id, the shape
		// built by change set 036.
		List<WebUser> users = mongoTemplate.find(Query.query(Criteria.where("userRoles.$id").is("adminDefaultRole")), WebUser.class, "webUser");
		for (WebUser webUser : users) {
			webUser.setRight(UserRights.FULL_UNLOAD.getRightOrder(), true);
			mongoTemplate.updateFirst(Query.query(Criteria.where(ID_KEY).is(webUser.getName())),
									  Update.update(USER_RIGHT_FIELD, webUser.getUserRights()), WebUser.class, "webUser");
		}
	}

	/**
	 * Adds the scale setting to use the goods code when no barcode is found, off by default.
	 */
	@ChangeSet(order = "106", id = "106", author = "arz")
	public void addPropertyUseTmcBcodeInsteadBarcode(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setDataType(Property.DataType.BOOLEAN);
		property.setDescription("Использовать код товара для выгрузки если не найден штрих-код");
		property.setGroup("scale");
		property.setPropertyName("USE_TMC_BCODE_INSTEAD_BARCODE");
		property.setKey(StringUtils.EMPTY);
		property.setPosition(450);
		property.setUnvisible(false);
		property.setValue(STRING_FALSE);

		mongoTemplate.insert(property);
	}

	/**
	 * Adds eight puppet fact configs for disks, load averages and memory; the <devicename> segment
	 * in the first three names stands for each disk device.
	 */
	@ChangeSet(order = "107", id = "107", author = "fsv")
	public void addPuppetFactConfigs(MongoTemplate mongoTemplate) {
		PuppetFactConfig puppetFactConfigDiscModel = new PuppetFactConfig("disks.<devicename>.model", "Модель жесткого диска", true, false, PuppetFactType.STRING);
		PuppetFactConfig puppetFactConfigSizeBytes = new PuppetFactConfig("disks.<devicename>.size_bytes", "Размер жесткого диска (в байтах)", true, false, PuppetFactType.INT);
		PuppetFactConfig puppetFactConfigVendor = new PuppetFactConfig("disks.<devicename>.vendor", "Производитель жесткого диска", true, false, PuppetFactType.STRING);
		PuppetFactConfig puppetFactConfigLoadAverages15m = new PuppetFactConfig("load_averages.15m", "Средняя нагрузка за последние 15 мин", true, false, PuppetFactType.DOUBLE);
		PuppetFactConfig puppetFactConfigLoadAverages1m = new PuppetFactConfig("load_averages.1m", "Средняя нагрузка за последнюю минуту", true, false, PuppetFactType.DOUBLE);
		PuppetFactConfig puppetFactConfigLoadAverages5m = new PuppetFactConfig("load_averages.5m", "Средняя нагрузка за последние 5 мин", true, false, PuppetFactType.DOUBLE);
		PuppetFactConfig puppetFactConfigMemorySwapCapacity = new PuppetFactConfig("memory.swap.capacity", "Использование файла подкачки (в процентах)", true, false, PuppetFactType.DOUBLE);
		PuppetFactConfig puppetFactConfigMemorySystemCapacity = new PuppetFactConfig("memory.system.capacity", "Использование оперативной памяти (в процентах)", true, false, PuppetFactType.DOUBLE);
		List<PuppetFactConfig> puppetFactConfigs = ImmutableList.of(
				puppetFactConfigDiscModel, puppetFactConfigSizeBytes, puppetFactConfigVendor,
				puppetFactConfigLoadAverages15m, puppetFactConfigLoadAverages1m, puppetFactConfigLoadAverages5m,
				puppetFactConfigMemorySwapCapacity, puppetFactConfigMemorySystemCapacity
		);
		mongoTemplate.insertAll(puppetFactConfigs);
	}

	/**
	 * Adds four settings for the second price checker: the index of the extra price shown as the
	 * card price (no default), an image display switch (off), the image directory and the screen
	 * usage type.
	 */
	@ChangeSet(order = "108", id = "108", author = "baya")
	public void addNewSettingsToObvazaPriceChecker2(MongoTemplate mongoTemplate) {
		List<Property> properties = new ArrayList<>(2);
		Property property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.INTEGER);
		property.setDescription("Использовать указанную дополнительную цену как цену по карте");
		property.setPropertyName("obvaza_pc_2_indexPrice");
		property.setPosition(460);
		property.setGroup("artixPriceChecker2");
		property.setUnvisible(false);
		property.setValue(null);
		property.setRequired(false);
		properties.add(property);

		property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.BOOLEAN);
		property.setDescription("Отображать изображения товаров");
		property.setPropertyName("obvaza_pc_2_enabledUrlImage");
		property.setPosition(470);
		property.setGroup("artixPriceChecker2");
		property.setUnvisible(false);
		property.setValue(STRING_FALSE);
		property.setRequired(true);
		properties.add(property);

		property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("Каталог, где хранятся изображения (по умолчанию - images)");
		property.setPropertyName("obvaza_pc_2_sourceDirectory");
		property.setPosition(480);
		property.setGroup("artixPriceChecker2");
		property.setUnvisible(false);
		property.setValue("images");
		property.setRequired(false);
		properties.add(property);

		property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.TEXT);
		property.setDescription("Использовать изображения для указанного типа экрана (по умолчанию - basic)");
		property.setPropertyName("obvaza_pc_2_usageType");
		property.setPosition(490);
		property.setGroup("artixPriceChecker2");
		property.setUnvisible(false);
		property.setValue("basic");
		property.setRequired(false);
		property.setChoices(Arrays.asList("basic", "second_screen"));
		properties.add(property);

		mongoTemplate.insertAll(properties);
	}

	/**
	 * Sets the DEFAULT protocol on CAS scales that have no protocol type; scales that already have
	 * one keep it.
	 */
	@ChangeSet(order = "109", id = "109", author = "chie")
	public void addScaleCasProtocolType(MongoTemplate mongoTemplate) {
		mongoTemplate.updateMulti(Query.query(Criteria.where("type").is("CAS").and("scaleCasProtocolType").is(null)),
				Update.update("scaleCasProtocolType", ProtocolType.DEFAULT), Scale.class);
	}

	/**
	 * Adds the hide-article switch for the second price checker, on by default and required.
	 */
	@ChangeSet(order = "110", id = "110", author = "iaa")
	public void addHideArticulGoodsToObvazaPriceChecker2(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.BOOLEAN);
		property.setDescription("Скрывать артикул товара");
		property.setPropertyName("obvaza_pc_2_hideArticulGoods");
		property.setPosition(470);
		property.setGroup("artixPriceChecker2");
		property.setUnvisible(false);
		property.setValue(Boolean.TRUE.toString());
		property.setRequired(true);
		mongoTemplate.insert(property);
	}

	/**
	 * Saves ServerInfo "1" with REST version 200, replacing the whole document.
	 */
	@ChangeSet(order = "111", id = "111", author = "baya")
	public void updateVersionRestTo200(MongoTemplate mongoTemplate) {
		ServerInfo serverinfo = new ServerInfo();
		serverinfo.setId("1");
		serverinfo.setVersionRest(200);
		mongoTemplate.save(serverinfo);
	}

	/**
	 * Adds the discount price switch for the second price checker, starting on only if some
	 * DISCOUNT_PRICE_CALCULATING_ENABLED property holds the text "true". For example, one cluster
	 * copy with "true" turns it on.
	 */
	@ChangeSet(order = "112", id = "112", author = "zhia")
	public void addCalculateDiscountPriceToObvazaPriceChecker2(MongoTemplate mongoTemplate) {
		boolean isDicPriceCalculatingEnabled = mongoTemplate.exists(Query.query(Criteria.where(PROPERTY_NAME).is("DISCOUNT_PRICE_CALCULATING_ENABLED").and(VALUE_FIELD).is(Boolean.TRUE.toString())), Property.class);
		Property property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.BOOLEAN);
		property.setDescription("Рассчитывать акционные цены");
		property.setPropertyName("obvaza_pc_2_calculateDiscountPrice");
		property.setPosition(460);
		property.setGroup("artixPriceChecker2");
		property.setUnvisible(false);
		property.setValue(Boolean.toString(isDicPriceCalculatingEnabled));
		property.setRequired(true);
		mongoTemplate.insert(property);
	}

	/**
	 * Rewords the description of the first DISCOUNT_PRICE_CALCULATING_ENABLED property so it names
	 * scales only; an $or with a single criterion matches the same documents as that criterion
	 * alone.
	 */
	@ChangeSet(order = "113", id = "113", author = "zhia")
	public void changeNameDiscountPriceCalculatingProperties(MongoTemplate mongoTemplate) {
		Criteria criteriaByPropertyName = Criteria.where(PROPERTY_NAME).is("DISCOUNT_PRICE_CALCULATING_ENABLED");
		Query findByPropertyName = new Query().addCriteria(new Criteria().orOperator(criteriaByPropertyName));
		mongoTemplate.updateFirst(findByPropertyName, Update.update("description", "Использовать расчет скидок при загрузке цен на весы"), Property.class);
	}

	/**
	 * Removes the result-template property stored for one price-checker type key, as per-type
	 * templates are keyed since change set 070.
	 */
	@ChangeSet(order = "114", id = "114", author = "chie")
	public void removeObvazaPriceChecker2SpelProperty(MongoTemplate mongoTemplate) {
		mongoTemplate.remove(new Query().addCriteria(Criteria.where(PROPERTY_NAME).is("PRICE_CHECKERS_REST_RESULT_TEMPLATE").and("key").is("OBVAZA_PRICECHECKER_2")), Property.class);
	}

	/**
	 * Adds the extended search switch for returns, off by default and required, at position 160 in
	 * the sales group.
	 */
	@ChangeSet(order = "115", id = "115", author = "kdk")
	public void addPropertyAdvancedSearchOfDocument(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.BOOLEAN);
		property.setDescription("Расширенный поиск чека для возврата");
		property.setPropertyName("ADVANCED_SEARCH_OF_DOCUMENT_FOR_RETURN");
		property.setPosition(160);
		property.setGroup("sales");
		property.setUnvisible(false);
		property.setValue(STRING_FALSE);
		property.setRequired(true);
		mongoTemplate.insert(property);
	}

	/**
	 * Stores the data type as the enum's name, matching how the other mapped properties keep it,
	 * on the first AUDIT_MAX_BODY_LENGTH property.
	 */
	@ChangeSet(order = "116", id = "116", author = "kil")
	public void changeDataTypeForPropertyAuditMaxBodyLength(MongoTemplate mongoTemplate) {
		Criteria criteriaByProperty = Criteria.where(PROPERTY_NAME).is("AUDIT_MAX_BODY_LENGTH");
		Query query = new Query(criteriaByProperty);
		mongoTemplate.updateFirst(query, Update.update("dataType", Property.DataType.INTEGER.name()), Property.class);
	}

	/**
	 * Reworks the parameters of the shop XML exchange type: drops the two barcode-type mapping
	 * params and adds a quantity-options mapper and a goods-restrictions mapper, then saves the
	 * whole document.
	 */
	@ChangeSet(order = "117", id = "117", author = "lai")
	public void changeSmagXmlProperties(MongoTemplate mongoTemplate) {
		Query query =
				Query.query(
						Criteria.where("restId.$id").is(SUPERMAG_XML)
								.andOperator(Criteria.where("targetType").is("SHOP")));
		ExchangeType exchangeType = mongoTemplate.findOne(query, ExchangeType.class);
		List<ExchangeParam> params = exchangeType.getParams();
		// removeIf edits the loaded list in place; setParams and the whole-document save write the
		// result back.
		params.removeIf(param -> ImmutableList.of("egaisTypeMapper", "mapTnvdCodeToTmcType").contains(param.getKey()));
		ExchangeParam qtyMapperParam = new ExchangeParam("quantityOptionsMapper", "{\"шт\": \"enabledefaultquantity,enablequantitymanual,enablequantitybarcode\", \"кг\": \"enabledefaultquantity,enablequantityscales\" }",
														 "Соотнесение наименований единиц измерения и опций количества товара");
		// The value is a JSON object whose values are themselves JSON documents stored as strings,
		// hence the double escaping of the inner quotes.
		ExchangeParam restrictionsMapperParam = new ExchangeParam("tmcRestrictionsMapper", "{\"EGAIS\": \"{\\\"tmctype\\\": 1, \\\"age\\\": 18, \\\"alcoholpercent\\\": 1.0, \\\"ageverify\\\": 1, \\\"requiresalerestrict\\\": 1, \\\"egaisverify\\\": 1}\", \"TOBACCO\": \"{\\\"tmctype\\\": 3, \\\"age\\\": 18, \\\"ageverify\\\": 1, \\\"requiresalerestrict\\\": 1, \\\"tobacco\\\": 1, \\\"priceoptions\\\" : {\\\"enableexcisemarkprice\\\": 1}}\", \"MARKED_GOODS\": \"{\\\"tmctype\\\": 7}\"}",
														  "Соотнесение кодов групп товаров и свойств товара/штрих-кода");
		params.addAll(ImmutableList.of(qtyMapperParam, restrictionsMapperParam));
		exchangeType.setParams(params);
		mongoTemplate.save(exchangeType);
	}

	/**
	 * Appends the pick-list image directory parameter to the shop XML exchange type with $push.
	 */
	@ChangeSet(order = "118", id = "118", author = "lai")
	public void addPicturesPathParamSmagXml(MongoTemplate mongoTemplate) {
		Query query =
				Query.query(
						Criteria.where("restId.$id").is(SUPERMAG_XML)
								.andOperator(Criteria.where("targetType").is("SHOP")));
		Update update = new Update().push("params",
				new ExchangeParam("picklistPicturesPath", "/tmp/picklist/", "Директория с изображениями товаров, входящих в состав пиклиста"));
		mongoTemplate.updateFirst(query, update, ExchangeType.class);
	}

	/**
	 * Shows the protocol version setting again and sets its allowed versions to "5" and "6"; both
	 * updates match by propertyName, the layout from change set 053.
	 */
	@ChangeSet(order = "119", id = "119", author = "baya")
	public void showCashExchangeProtocolSettings(MongoTemplate mongoTemplate) {
		mongoTemplate.updateFirst(Query.query(Criteria.where(PROPERTY_NAME).is("CASH_EXCHANGE_PROTOCOL_VERSION")),
				Update.update("unvisible", false), Property.class);
		mongoTemplate.updateFirst(Query.query(Criteria.where(PROPERTY_NAME).is("CASH_EXCHANGE_PROTOCOL_VERSION")),
				Update.update("choices", ImmutableList.of("5", "6")), Property.class);
	}

	/**
	 * Appends an empty cleaning-flag dictionary list parameter to the shop XML exchange type.
	 */
	@ChangeSet(order = "120", id = "120", author = "zhia")
	public void addCleaningFlagDictsParamSmagXml(MongoTemplate mongoTemplate) {
		Query query =
				Query.query(
						Criteria.where("restId.$id").is(SUPERMAG_XML)
								.andOperator(Criteria.where("targetType").is("SHOP")));
		Update update = new Update().push("params",
				new ExchangeParam("cleaningFlagDicts", StringUtils.EMPTY, "Список справочников, для которых нужно учитывать флаг очистки, разделенный запятыми"));
		mongoTemplate.updateFirst(query, update, ExchangeType.class);
	}

	/**
	 * Adds the audit switch for saving only interface actions, off by default, at position 40 in
	 * the audit group.
	 */
	@ChangeSet(order = "121", id = "121", author = "kdk")
	public void addAuditSaveOnlyInterfaceActionsProperty(MongoTemplate mongoTemplate) {
		Property property = new Property();
		property.setKey(StringUtils.EMPTY);
		property.setDataType(Property.DataType.BOOLEAN);
		property.setDescription("Сохранять только действия пользователя, связанные с интерфейсом");
		property.setGroup("audit");
		property.setPropertyName("AUDIT_SAVE_ONLY_INTERFACE_ACTIONS");
		property.setPosition(40);
		property.setUnvisible(false);
		property.setValue(STRING_FALSE);
		mongoTemplate.insert(property);
	}

	@ChangeSet(order = "122", id = "122", author = "kdk")
	public void updateAuditFilterPrefixPaths(MongoTemplate mongoTemplate) {
		// Matched by PROPERTY_NAME, since change set 053 moved the setting name there; the value
		// condition makes this a no-op wherever the list was edited after change set 026.
		Criteria criteriaByProperty = Criteria.where(PROPERTY_NAME).is("AUDIT_FILTER_PREFIX_PATHES")
				.and(VALUE_FIELD).is(OLD_DEFAULT_AUDIT_FILTER_PREFIX_PATHS);
		Query query = new Query(criteriaByProperty);

		// Keeps the first two patterns and the tree filter pattern from the old default, widens
		// the v2 action list with wildcards such as find.* and count.*, and adds three more
		// patterns.
		String newPaths = ".+rest/dicts/(backOfficeState|CSLoad|cashLoad).*," +
				".+rest/sales/(cashUnloadState|CSLoadState|backOfficeState).*," +
				".+rest/v2/.+/(find.*|extendedFind|count.*|extendedCount|get/id|isUnique|get.*|filter.*|isAccess|export)," +
				".+rest/tree/info/filter.*," +
				".+rest/v2/unloadElements/state," +
				".+rest/sales/unload/cashid/.+/kick";

		Update update = new Update();
		update.set(VALUE_FIELD, newPaths);
		mongoTemplate.updateFirst(query, update, Property.class);

	}

	/**
	 * Appends an empty JSON mapping parameter, tmcTypeMapper, to the shop XML exchange type,
	 * taking the place of the type mapping params removed by change set 117.
	 */
	@ChangeSet(order = "123", id = "123", author = "lai")
	public void addTmcTypeExchangeParameter(MongoTemplate mongoTemplate) {
		Query query =
				Query.query(
						Criteria.where("restId.$id").is(SUPERMAG_XML)
								.andOperator(Criteria.where("targetType").is("SHOP")));
		Update update = new Update()
				.push("params",
						new ExchangeParam("tmcTypeMapper", "{}",
									"Cписок соответствия типов штрих-кодов obvaza (tmcType) - кодам ТН ВЭД ukm"));
		mongoTemplate.updateFirst(query, update, ExchangeType.class);
	}
}
