package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Value type of a puppet fact.
 */
public enum PuppetFactType {
	STRING, INT, DOUBLE
}
