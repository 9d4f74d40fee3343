package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Price checker models; change set V4 070 copies the price templates per model in this order.
 */
public enum PriceCheckerType {
	NEWLAND_NQUIRE231RW, SHTRIH_PRICECHECKER_2D, NEWLAND_NQUIRE304, NEWLAND_NQUIRE700, OBVAZA_PRICECHECKER
}
