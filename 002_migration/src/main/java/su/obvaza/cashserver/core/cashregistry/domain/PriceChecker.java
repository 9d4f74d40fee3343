package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Price checker of a shop.
 */
public class PriceChecker extends ShopChild {
}
