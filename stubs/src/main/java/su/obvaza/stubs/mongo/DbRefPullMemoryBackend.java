/*
 * Stand-in for a MongoDB server, which can't be had here: the in-memory backend of
 * mongo-java-server with the one behaviour that it lacks and the change logs need, a $pull whose
 * condition names DBRef fields ($id, $ref, $db), as in {$pull: {exchangeTypes: {$id: oid}}}.
 * Serve it with new MongoServer(new DbRefPullMemoryBackend()).bind(host, port).
 */
package su.obvaza.stubs.mongo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.backend.CollectionOptions;
import de.bwaldvogel.mongo.backend.CursorRegistry;
import de.bwaldvogel.mongo.backend.Utils;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.backend.memory.MemoryCollection;
import de.bwaldvogel.mongo.backend.memory.MemoryDatabase;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.oplog.Oplog;

public class DbRefPullMemoryBackend extends MemoryBackend {

	private static final Set<String> DB_REF_FIELDS = Set.of("$ref", "$id", "$db");

	@Override
	public MemoryDatabase openOrCreateDatabase(String databaseName) {
		return new MemoryDatabase(databaseName, getCursorRegistry()) {
			@Override
			protected MemoryCollection openOrCreateCollection(String collectionName, CollectionOptions options) {
				return new DbRefPullCollection(this, collectionName, options, cursorRegistry);
			}
		};
	}

	private static class DbRefPullCollection extends MemoryCollection {

		DbRefPullCollection(MongoDatabase database, String collectionName, CollectionOptions options,
				CursorRegistry cursorRegistry) {
			super(database, collectionName, options, cursorRegistry);
		}

		/**
		 * Turns each $pull condition on DBRef fields into $in of the references it matches in the
		 * selected documents, which the backend pulls as whole references.
		 */
		@Override
		public synchronized Document updateDocuments(Document selector, Document updateQuery, ArrayFilters arrayFilters,
				boolean isMulti, boolean isUpsert, Oplog oplog) {
			Object pull = updateQuery.get("$pull");
			if (pull instanceof Document) {
				Document pulls = (Document) pull;
				for (String key : pulls.keySet()) {
					Object condition = pulls.get(key);
					if (isDbRefCondition(condition)) {
						pulls.put(key, new Document("$in", matchingReferences(selector, key, (Document) condition)));
					}
				}
			}
			return super.updateDocuments(selector, updateQuery, arrayFilters, isMulti, isUpsert, oplog);
		}

		private static boolean isDbRefCondition(Object condition) {
			return condition instanceof Document && !((Document) condition).isEmpty()
					&& DB_REF_FIELDS.containsAll(((Document) condition).keySet());
		}

		private List<Object> matchingReferences(Document selector, String key, Document condition) {
			List<Object> references = new ArrayList<>();
			for (Document document : queryDocuments(selector, null, 0, 0, 0, null)) {
				Object array = Utils.getSubdocumentValue(document, key);
				if (array instanceof List) {
					for (Object element : (List<?>) array) {
						if (element instanceof Document && matchesFields((Document) element, condition)) {
							references.add(element);
						}
					}
				}
			}
			return references;
		}

		private static boolean matchesFields(Document reference, Document condition) {
			for (String field : condition.keySet()) {
				if (!Objects.equals(reference.get(field), condition.get(field))) {
					return false;
				}
			}
			return true;
		}
	}
}
