package su.obvaza.cashserver.core.cashregistry.domain.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity whose data a middle cash server receives from the central one. While the newest
 * cash server mode is MIDDLE, MigrationMongoTemplate drops writes to the collection of an entity
 * with sendEntityAtMiddle = true.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface McsInfoDiscovery {

	boolean sendEntityAtMiddle() default false;
}
