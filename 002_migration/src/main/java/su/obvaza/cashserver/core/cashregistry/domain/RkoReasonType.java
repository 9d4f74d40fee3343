package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Kind of reason for a cash outflow document.
 */
public enum RkoReasonType {
	BANK_COLLECTION, OTHER
}
