/*
 * Tests how MigrationMongoTemplate treats writes according to the newest CashServerMode. Each test
 * saves mode documents directly, runs the migration with mongo.migrate, and then counts what
 * reached the collections. While the newest mode is MIDDLE, writes to property, the collection of
 * the class marked sendEntityAtMiddle, are dropped. Writes to localProperty, webUser and the
 * exchange types still go through. The newest mode is the one whose id sorts last.
 */
package su.obvaza.migration.mongo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;

import su.obvaza.cashserver.core.cashregistry.domain.CashServerMode;
import su.obvaza.cashserver.core.cashregistry.domain.LocalProperty;
import su.obvaza.cashserver.core.cashregistry.domain.Property;
import su.obvaza.cashserver.core.cashregistry.domain.WebUser;
import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;

public class MigrationMongoTemplateTest {

	private static final String DB = "middle";

	@Test
	public void middleModeDropsWritesToGlobalPropertiesOnly() throws Exception {
		try (MongoStandIn mongo = new MongoStandIn()) {
			MongoTemplate db = mongo.template(DB);
			// This MIDDLE mode, saved before the migration runs, is what makes the template drop
			// writes to property.
			db.save(mode("000000000000000000000001", CashServerMode.HierarhyMode.MIDDLE));

			MigrationMongoTemplate template = mongo.migrate(DB);

			// No global property reached the database, while the local COUNTRY setting, one web
			// user and 21 exchange types did.
			assertEquals(0, db.count(new Query(), Property.class));
			assertTrue(db.exists(query(where("propertyName").is("COUNTRY")), LocalProperty.class));
			assertEquals(1, db.count(new Query(), WebUser.class));
			assertEquals(21, db.count(new Query(), ExchangeType.class));
			Property property = new Property();
			property.setPropertyName("DIRECT");
			// Saves by entity and by the explicit collection name property are both dropped. The
			// LocalProperty save below is written, because LocalProperty is not marked
			// sendEntityAtMiddle.
			template.save(property);
			template.save(property, "property");
			LocalProperty localProperty = new LocalProperty();
			localProperty.setPropertyName("DIRECT");
			template.save(localProperty);
			assertEquals(0, db.count(new Query(), Property.class));
			assertTrue(db.exists(query(where("propertyName").is("DIRECT")), LocalProperty.class));
		}
	}

	@Test
	public void onlyTheNewestModeCounts() throws Exception {
		try (MongoStandIn mongo = new MongoStandIn()) {
			MongoTemplate db = mongo.template(DB);
			db.save(mode("000000000000000000000001", CashServerMode.HierarhyMode.MIDDLE));
			// The second id sorts after the first, so its null mode is the newest, the earlier
			// MIDDLE no longer counts, and ENABLE_REST_AUTH is written to property.
			db.save(mode("000000000000000000000002", null));

			mongo.migrate(DB);

			assertTrue(db.exists(query(where("propertyName").is("ENABLE_REST_AUTH")), Property.class));
		}
	}

	private static CashServerMode mode(String id, CashServerMode.HierarhyMode hierarhyMode) {
		CashServerMode mode = new CashServerMode();
		mode.setId(id);
		mode.setHierarhyMode(hierarhyMode);
		return mode;
	}
}
