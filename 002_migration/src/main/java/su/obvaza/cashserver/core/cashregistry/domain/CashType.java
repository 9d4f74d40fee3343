package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Kind of cash register.
 */
public enum CashType {
	POS
}
