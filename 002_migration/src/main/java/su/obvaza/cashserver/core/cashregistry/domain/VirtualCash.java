package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * Virtual cash, used among others for loyalty checks.
 */
@Getter
@Setter
public class VirtualCash {

	private Boolean onlyForLoyaltyCheck;
}
