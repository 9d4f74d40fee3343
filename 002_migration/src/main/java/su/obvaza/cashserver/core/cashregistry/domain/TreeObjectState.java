package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * State of an object in the shop tree.
 */
public enum TreeObjectState {
	READY
}
