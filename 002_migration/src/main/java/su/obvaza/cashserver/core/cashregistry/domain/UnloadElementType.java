package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Whether an unload element is global or per store.
 */
public enum UnloadElementType {
	GLOBAL, STORE
}
