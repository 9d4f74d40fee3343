package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import su.obvaza.netscales.cas.ProtocolType;

/**
 * Scale of a shop; type is the scale model, such as CAS.
 */
@Getter
@Setter
public class Scale extends ShopChild {

	private String type;
	private ProtocolType scaleCasProtocolType;
}
