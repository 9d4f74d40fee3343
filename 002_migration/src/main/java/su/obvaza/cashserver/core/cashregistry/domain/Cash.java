package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * Cash register of a shop.
 */
@Getter
@Setter
public class Cash extends ShopChild {

	private CashType type;
}
