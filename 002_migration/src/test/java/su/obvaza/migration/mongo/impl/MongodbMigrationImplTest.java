/*
 * Checks MongodbMigrationImpl end to end against the in-memory server in four scenarios. It seeds
 * an empty database and then migrates it a second time, and it converts a database laid out in an
 * older shape. It also runs a change set whose data must stay visible after its caller's client
 * closes, and a change set that fails. Each test opens its own MongoStandIn in try-with-resources,
 * so no data or counter is shared between tests. Old-shape documents are saved with the domain
 * classes through a plain MongoTemplate before migrate, and results are read back through a
 * template on the same database.
 */
package su.obvaza.migration.mongo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import com.github.mongobee.changeset.ChangeSet;
import com.mongodb.MongoClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;

import su.obvaza.cashserver.core.cashregistry.domain.Cash;
import su.obvaza.cashserver.core.cashregistry.domain.CashType;
import su.obvaza.cashserver.core.cashregistry.domain.Cluster;
import su.obvaza.cashserver.core.cashregistry.domain.ConfigTag;
import su.obvaza.cashserver.core.cashregistry.domain.Environment;
import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.MiddleServer;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetClass;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetFile;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetObjectType;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetObjectVisibility;
import su.obvaza.cashserver.core.cashregistry.domain.PuppetParam;
import su.obvaza.cashserver.core.cashregistry.domain.Schedule;
import su.obvaza.cashserver.core.cashregistry.domain.ServerInfo;
import su.obvaza.cashserver.core.cashregistry.domain.Shop;
import su.obvaza.cashserver.core.cashregistry.domain.UserRole;
import su.obvaza.cashserver.core.cashregistry.domain.WebUser;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeParam;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeTypeId;
import su.obvaza.migration.MigrationException;
import su.obvaza.migration.mongo.changeset.DatabaseChangelogLocalities;
import su.obvaza.migration.mongo.changeset.DatabaseChangelogMain;
import su.obvaza.migration.mongo.changeset.DatabaseChangelogV4;
import su.obvaza.migration.mongo.changeset.DatabaseChangelogV5;

public class MongodbMigrationImplTest {

	private static final String DB = "cashserver";

	@Test
	public void seedsAnEmptyDatabaseAndRerunsOnlyTheRunAlwaysChangeSet() throws Exception {
		try (MongoStandIn mongo = new MongoStandIn()) {
			mongo.migrate(DB);
			MongoTemplate db = mongo.template(DB);

			// One successful migrate calls the settings holder exactly once.
			assertEquals(1, mongo.resets);
			// Every change set annotated in the four change logs leaves one record in dbchangelog,
			// so the count must equal changeSetCount(); a new change log class has to be added
			// there as well.
			assertEquals(changeSetCount(), db.getCollection("dbchangelog").count());
			Property restAuth = db.findOne(query(where("propertyName").is("ENABLE_REST_AUTH")), Property.class);
			// A setting that applies everywhere is stored with an empty key; cluster settings
			// carry the cluster id instead, as convertsAnOldDatabase shows with key 5.
			assertEquals("", restAuth.getKey());
			assertEquals("true", restAuth.getValue());
			// No property document may be left in the old shape without propertyName.
			assertEquals(0, db.count(query(where("propertyName").exists(false)), Property.class));
			assertTrue(db.exists(query(where("propertyName").is("COUNTRY").and("key").is("")), LocalProperty.class));
			assertNull(db.findById("SIMPLE-FILE", ExchangeTypeId.class));
			// 19 seeded, SIMPLE-FILE removed by V4 037, three added by V4 085, 101 and 103
			assertEquals(21, db.count(new Query(), ExchangeType.class));
			WebUser admin = db.findById("admin", WebUser.class);
			// Admin rights are a 59-character string with '1' at the listed positions, and both
			// the user's rights and its first role's rights must equal it.
			String adminRights = rights(59, 0, 1, 2, 3, 4, 5, 43, 56, 57, 58);
			assertEquals(adminRights, admin.getUserRights());
			assertEquals("adminDefaultRole", admin.getUserRoles().get(0).getName());
			assertEquals(adminRights, admin.getUserRoles().get(0).getUserRights());
			assertEquals("All", db.findById("All", Shop.class).getParent().getTitle());
			// Environments 10 to 13 are the ones V4 021 inserts, as the failing-change-set test
			// relies on.
			assertEquals(Set.of("0", "1", "2", "3", "10", "11", "12", "13"),
					db.findAll(Environment.class).stream().map(Environment::getId).collect(Collectors.toSet()));
			assertEquals(3, db.getCollection("region").count());
			assertEquals(11, db.getCollection("puppetFactConfig").count());
			assertEquals(2, db.getCollection("keyboardModel").count());
			assertEquals(200, db.findById("1", ServerInfo.class).getVersionRest());
			assertEquals(4, db.getCollection("locality").count());

			// The property count is taken before the rerun so the test can show that the second
			// migrate adds none.
			long properties = db.count(new Query(), Property.class);
			mongo.migrate(DB);
			// The holder runs again on the rerun, while the dbchangelog, Property, ServerInfo and
			// WebUser counts stay the same, so the recorded change sets do not write their data
			// twice.
			assertEquals(2, mongo.resets);
			assertEquals(changeSetCount(), db.getCollection("dbchangelog").count());
			assertEquals(properties, db.count(new Query(), Property.class));
			assertEquals(1, db.count(new Query(), ServerInfo.class));
			assertEquals(1, db.count(new Query(), WebUser.class));
		}
	}

	@Test
	public void convertsAnOldDatabase() throws Exception {
		try (MongoStandIn mongo = new MongoStandIn()) {
			MongoTemplate db = mongo.template(DB);
			// settings keyed by _id, and a cluster that keeps its own settings collections
			Property restAuth = new Property();
			// The old layout keys settings by _id. Migration must remove this document and leave
			// an ENABLE_REST_AUTH entry with propertyName and an empty key, whose value the test
			// expects to be true.
			restAuth.setId("ENABLE_REST_AUTH");
			restAuth.setValue("false");
			db.save(restAuth);
			Property alwaysUnloadSales = new Property();
			alwaysUnloadSales.setId("ALWAYS_UNLOAD_SALES_AFTER_CLOSE_SHIFT");
			// Saved with no value; after migration no property by this name may remain at all.
			db.save(alwaysUnloadSales);
			Cluster cluster = new Cluster();
			// Cluster 5 owns the property_5 and localProperty_5 collections. Their entries must
			// move into the main collections with key 5, and both collections must disappear.
			cluster.setClusterId("5");
			db.save(cluster);
			Property clusterProperty = new Property();
			clusterProperty.setKey("SALES_LOAD_MODES");
			clusterProperty.setValue("GLOBAL_PSQL");
			db.save(clusterProperty, "property_5");
			LocalProperty clusterLocalProperty = new LocalProperty();
			clusterLocalProperty.setKey("DICTIONARY_HANDLER_POOL_SIZE");
			clusterLocalProperty.setValue("8");
			db.save(clusterLocalProperty, "localProperty_5");
			// users and a role with rights strings
			db.save(webUser("admin", "1111110000000000000000000000000000000000000100", false));
			// kassir starts with rights(43, 1, 42), a 43-character string with '1' at positions 1
			// and 42, and with roleHasActiveLmRights true. Both its rights and its role's rights
			// are expected widened to 59 characters.
			db.save(webUser("kassir", rights(43, 1, 42), true));
			UserRole operator = new UserRole();
			operator.setName("operator");
			// operator starts as rights(44, 0, 43) and is expected back as rights(59, 0, 1, 2, 3,
			// 43, 56, 58).
			operator.setUserRights(rights(44, 0, 43));
			db.save(operator);
			// exchange types, SIMPLE-FILE among them, referenced by a shop and a middle server
			ExchangeType simpleFile = exchangeType(db, "5c4847be372131ffe698208d", "SIMPLE-FILE", ExchangeType.TargetType.SHOP);
			// Of SUPERMAG's five params only salePath survives, with onlineSalePath after it;
			// ORACLE keeps only salePath.
			ExchangeType supermag = exchangeType(db, "5c4847be7952e6c6268d871c", "SUPERMAG", ExchangeType.TargetType.CASH,
					"salePath", "earnPositionCode", "earnCardNumber", "spendPaymentCode", "earnDeptCode");
			ExchangeType oracle = exchangeType(db, "5c4847becc7eed1073a599b3", "ORACLE", ExchangeType.TargetType.CASH,
					"salePath", "saleFlag");
			Shop shop = new Shop();
			shop.setCode("42");
			// The shop's categories are expected to reappear on its cash c1, which must also get
			// type POS.
			shop.setCategories(Arrays.asList("1", "2"));
			shop.setExchangeTypes(Arrays.asList(simpleFile, supermag));
			db.save(shop);
			MiddleServer middleServer = new MiddleServer();
			middleServer.setExchangeTypes(Collections.singletonList(simpleFile));
			db.save(middleServer);
			Cash cash = new Cash();
			cash.setId("c1");
			cash.setParent(shop);
			db.save(cash);
			Schedule schedule = new Schedule();
			schedule.setId("s1");
			// The expression is stored as a JSON array string; after migration the test expects
			// the bare cron expression.
			schedule.setExpression("[\"0 0 12 * * ?\"]");
			db.save(schedule);
			// a develop and a test environment with puppet classes that predate the etalon flag
			PuppetClass nginx = puppetClass(db, "0", "nginx", 150);
			PuppetParam param = new PuppetParam();
			param.setCode("nginx-conf");
			param.setPuppetClassId(nginx.getId());
			db.save(param);
			// Tag params map the param id to a file code made of param code, tag code and file
			// name, the same pattern that puppetFile() builds.
			ConfigTag tag = configTag(db, "0", "tag1", nginx.getId(), Map.of(param.getId(), "nginx-conf/tag1/app.conf"));
			PuppetFile file = puppetFile(db, "tag1", param.getId(), "app.conf");
			// This file's config tag code "gone" matches no tag, so the file must be deleted.
			PuppetFile orphanFile = puppetFile(db, "gone", param.getId(), "old.conf");
			PuppetObjectVisibility classVisibility = new PuppetObjectVisibility();
			classVisibility.setPuppetObjectCode("nginx");
			classVisibility.setType("CLASS");
			db.save(classVisibility);
			PuppetClass testNginx = puppetClass(db, "1", "nginx", 140);
			// In environment 1 a tag uses testNginx, so that class stays, while cron has no tag
			// and must be removed.
			PuppetClass unusedClass = puppetClass(db, "1", "cron", 100);
			configTag(db, "1", "tag1", testNginx.getId(), Map.of());
			Environment develop = environment("0", "develop");
			// develop's propagated ids are expected to move to changed ids, the new class copy
			// must be listed under new ids, and propagated ids must end up empty.
			develop.getPropagatedPuppetObjectIds().put(nginx.getId(), PuppetObjectType.CLASS);
			develop.getPropagatedPuppetObjectIds().put(tag.getId(), PuppetObjectType.CONFIG_TAG);
			db.save(develop);
			db.save(environment("1", "test"));

			mongo.migrate(DB);

			assertNull(db.findById("ENABLE_REST_AUTH", Property.class));
			assertEquals("true", db.findOne(query(where("propertyName").is("ENABLE_REST_AUTH").and("key").is("")),
					Property.class).getValue());
			assertEquals("GLOBAL_PSQL", db.findOne(query(where("propertyName").is("SALES_LOAD_MODES").and("key").is("5")),
					Property.class).getValue());
			assertEquals("8", db.findOne(query(where("propertyName").is("DICTIONARY_HANDLER_POOL_SIZE").and("key").is("5")),
					LocalProperty.class).getValue());
			assertFalse(db.collectionExists("property_5"));
			assertFalse(db.exists(query(where("propertyName").is("ALWAYS_UNLOAD_SALES_AFTER_CLOSE_SHIFT")), Property.class));
			assertFalse(db.collectionExists("localProperty_5"));

			assertEquals(rights(59, 0, 1, 2, 3, 4, 5, 43, 56, 57, 58), db.findById("admin", WebUser.class).getUserRights());
			assertEquals(rights(59, 0, 1, 2, 3, 4, 5, 43, 56, 57, 58), db.findById("adminDefaultRole", UserRole.class).getUserRights());
			WebUser kassir = db.findById("kassir", WebUser.class);
			assertEquals(rights(59, 0, 1, 52, 53, 54, 56, 58), kassir.getUserRights());
			assertEquals(rights(59, 0, 1, 56, 58), kassir.getUserRoles().get(0).getUserRights());
			assertEquals(rights(59, 0, 1, 2, 3, 43, 56, 58), db.findById("operator", UserRole.class).getUserRights());

			assertNull(db.findById("SIMPLE-FILE", ExchangeTypeId.class));
			assertNull(db.findById(simpleFile.getId(), ExchangeType.class));
			// Once SIMPLE-FILE is pulled from the reference lists, only SUPERMAG remains on the
			// shop and nothing remains on the middle server.
			assertEquals(Collections.singletonList(supermag.getId()), db.findById("42", Shop.class).getExchangeTypes()
					.stream().map(ExchangeType::getId).collect(Collectors.toList()));
			assertTrue(db.findAll(MiddleServer.class).get(0).getExchangeTypes().isEmpty());
			assertEquals(Arrays.asList("salePath", "onlineSalePath"), db.findById(supermag.getId(), ExchangeType.class)
					.getParams().stream().map(ExchangeParam::getKey).collect(Collectors.toList()));
			assertEquals(Arrays.asList("salePath"), db.findById(oracle.getId(), ExchangeType.class)
					.getParams().stream().map(ExchangeParam::getKey).collect(Collectors.toList()));
			Cash convertedCash = db.findById("c1", Cash.class);
			assertEquals(Arrays.asList("1", "2"), convertedCash.getCategories());
			assertEquals(CashType.POS, convertedCash.getType());
			assertEquals("0 0 12 * * ?", db.findById("s1", Schedule.class).getExpression());

			// the config tag works on a copy of the class, which is now an etalon
			ConfigTag convertedTag = db.findById(tag.getId(), ConfigTag.class);
			// The tag now points to a new class that is not an etalon and whose parent is the
			// original nginx; the original becomes the etalon.
			PuppetClass copy = db.findById(convertedTag.getPuppetClassId(), PuppetClass.class);
			assertEquals(nginx.getId(), copy.getParentClassId());
			assertFalse(copy.getEtalon());
			assertEquals(new Date(1501), copy.getUpdateTime());
			assertTrue(db.findById(nginx.getId(), PuppetClass.class).getEtalon());
			// The tag's only param key is the id of a new param on the copy. The file's code and
			// param id are rewritten to that param, keeping the tag and file-name parts.
			String newParamId = convertedTag.getParams().keySet().iterator().next();
			PuppetParam newParam = db.findById(newParamId, PuppetParam.class);
			assertNotEquals(param.getId(), newParamId);
			assertEquals(copy.getId(), newParam.getPuppetClassId());
			String newFileCode = newParam.getCode() + "/tag1/app.conf";
			assertEquals(Map.of(newParamId, newFileCode), convertedTag.getParams());
			PuppetFile convertedFile = db.findById(file.getId(), PuppetFile.class);
			assertEquals(newFileCode, convertedFile.getCode());
			assertEquals(newParamId, convertedFile.getPuppetParamId());
			assertNull(db.findById(orphanFile.getId(), PuppetFile.class));
			// A CLASS visibility must exist for the copy's code.
			assertTrue(db.exists(query(where("puppetObjectCode").is(copy.getCode()).and("type").is("CLASS")),
					PuppetObjectVisibility.class));
			// the test environment's class that no config tag uses is gone
			assertNull(db.findById(unusedClass.getId(), PuppetClass.class));
			assertTrue(db.exists(query(where("_id").is(testNginx.getId())), PuppetClass.class));
			Environment convertedDevelop = db.findById("0", Environment.class);
			assertEquals(Map.of(nginx.getId(), PuppetObjectType.CLASS, tag.getId(), PuppetObjectType.CONFIG_TAG),
					convertedDevelop.getChangedPuppetObjectIds());
			assertEquals(Map.of(copy.getId(), PuppetObjectType.CLASS), convertedDevelop.getNewPuppetObjectIds());
			assertTrue(convertedDevelop.getPropagatedPuppetObjectIds().isEmpty());
		}
	}

	@Test
	public void localitiesAreInPlaceWhenTheirChangeSetReturns() {
		try (MongoStandIn mongo = new MongoStandIn()) {
			// the caller closes its client as soon as the change set returns
			try (MongoClient caller = new MongoClient(mongo.mongo.getAddress())) {
				new DatabaseChangelogLocalities().insertLocalities(caller.getDB(DB));
			}

			assertEquals(4, mongo.template(DB).getCollection("locality").count());
		}
	}

	@Test
	public void failingChangeSetComesBackAsMigrationExceptionWithoutReset() {
		try (MongoStandIn mongo = new MongoStandIn()) {
			// V4 021 inserts the middle servers' environments 10 to 13, so a stored 10 makes it fail
			mongo.template(DB).save(environment("10", "develop"));

			// The failure must surface from migrate as MigrationException, and the settings holder
			// must never have been called.
			assertThrows(MigrationException.class, () -> mongo.migrate(DB));
			assertEquals(0, mongo.resets);
		}
	}

	/**
	 * A rights string of the given length with '1' at the given orders.
	 */
	static String rights(int length, int... orders) {
		// Worked example: rights(5, 0, 3) fills "00000" and sets positions 0 and 3, giving
		// "10010"; a position at or beyond length throws ArrayIndexOutOfBoundsException.
		char[] rights = new char[length];
		Arrays.fill(rights, '0');
		for (int order : orders) {
			rights[order] = '1';
		}
		return new String(rights);
	}

	private static long changeSetCount() {
		// Counts, by reflection, the declared methods carrying @ChangeSet in the four change log
		// classes; getDeclaredMethods leaves out inherited methods.
		return Stream.of(DatabaseChangelogMain.class, DatabaseChangelogLocalities.class, DatabaseChangelogV4.class,
				DatabaseChangelogV5.class).flatMap(changeLog -> Stream.of(changeLog.getDeclaredMethods()))
				.filter(method -> method.isAnnotationPresent(ChangeSet.class)).count();
	}

	private static WebUser webUser(String name, String rights, boolean roleHasActiveLmRights) {
		WebUser user = new WebUser();
		user.setName(name);
		user.setUserRights(rights);
		user.setRoleHasActiveLmRights(roleHasActiveLmRights);
		return user;
	}

	private static ExchangeType exchangeType(MongoTemplate db, String id, String name, ExchangeType.TargetType targetType, String... paramKeys) {
		ExchangeType type = new ExchangeType();
		type.setId(id);
		type.setName(name);
		// The rest id is a separate ExchangeTypeId document keyed by the name, saved before the
		// type, which is why the tests can look up SIMPLE-FILE by the id "SIMPLE-FILE".
		type.setRestId(new ExchangeTypeId(name));
		type.setTargetType(targetType);
		// Each param key becomes an ExchangeParam built from the key, a /tmp/ path ending in the
		// key, and the key again; for salePath that is salePath, /tmp/salePath, salePath.
		type.setParams(Stream.of(paramKeys).map(key -> new ExchangeParam(key, "/tmp/" + key, key))
				.collect(Collectors.toList()));
		db.save(type.getRestId());
		db.save(type);
		return type;
	}

	private static Environment environment(String id, String name) {
		Environment environment = new Environment();
		environment.setId(id);
		environment.setName(name);
		return environment;
	}

	private static PuppetClass puppetClass(MongoTemplate db, String environmentId, String code, int versionFrom) {
		PuppetClass puppetClass = new PuppetClass();
		puppetClass.setEnvironmentId(environmentId);
		puppetClass.setCode(code);
		puppetClass.setName(code);
		puppetClass.setVersionFrom(versionFrom);
		// Saving fills in the id, which callers then read back for params, tags and environments.
		db.save(puppetClass);
		return puppetClass;
	}

	private static ConfigTag configTag(MongoTemplate db, String environmentId, String code, String puppetClassId,
			Map<String, String> params) {
		ConfigTag tag = new ConfigTag();
		tag.setEnvironmentId(environmentId);
		tag.setCode(code);
		tag.setPuppetClassId(puppetClassId);
		// Params are added to the map the new tag already holds, so passing an empty map leaves
		// that map empty.
		tag.getParams().putAll(params);
		db.save(tag);
		return tag;
	}

	private static PuppetFile puppetFile(MongoTemplate db, String configTagCode, String puppetParamId, String name) {
		PuppetFile file = new PuppetFile();
		// Every file is placed in environment 0, and its code follows nginx-conf/<tag
		// code>/<name>; for example tag1 and app.conf give nginx-conf/tag1/app.conf.
		file.setEnvironmentId("0");
		file.setConfigTagCode(configTagCode);
		file.setPuppetParamId(puppetParamId);
		file.setName(name);
		file.setCode("nginx-conf/" + configTagCode + "/" + name);
		db.save(file);
		return file;
	}
}
