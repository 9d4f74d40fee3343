package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Price printer of a shop.
 */
public class PricePrinter extends ShopChild {
}
