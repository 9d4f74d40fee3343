/*
 * Shared names used by the Mongo change sets: field keys, collection names and fixed values for
 * queries and updates.
 */
package su.obvaza.migration.mongo.changeset;

public final class MigrationConstants {

    public static final String SCALE_CONSTANT = "scale";
    public static final String DICTS_CONSTANT = "dicts";
    public static final String ID_KEY = "_id";
    public static final String USER_ROLE = "userRole";
    public static final String WEB_USER = "webUser";
    public static final String USER_RIGHT_FIELD = "userRights";
    /**
     * Dotted path to the id inside the restId database reference, as queried by the exchange-type
     * change set.
     */
    public static final String REST_ID = "restId.$id";
    public static final String TARGET_TYPE = "targetType";
    public static final String SUPERMAG_XML = "SUPERMAG_XML";
    public static final String PARAMS = "params";

    private MigrationConstants() {
        // Throwing keeps even reflective construction from producing an instance.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
