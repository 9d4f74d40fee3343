package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Kind of node an environment configures.
 */
public enum PuppetNodeType {
	CASH, MCS
}
