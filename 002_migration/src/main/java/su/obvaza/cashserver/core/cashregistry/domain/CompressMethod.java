package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Compression of the dictionaries sent to a shop.
 */
public enum CompressMethod {
	BZ2
}
