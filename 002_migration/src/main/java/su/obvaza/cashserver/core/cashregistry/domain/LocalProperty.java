package su.obvaza.cashserver.core.cashregistry.domain;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Setting local to each server. It has the fields of Property in a collection of its own and is
 * not marked sendEntityAtMiddle.
 */
@Document(collection = "localProperty")
public class LocalProperty extends Property {
}
