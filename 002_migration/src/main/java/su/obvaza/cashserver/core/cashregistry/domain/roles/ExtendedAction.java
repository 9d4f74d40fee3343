package su.obvaza.cashserver.core.cashregistry.domain.roles;

import lombok.Getter;
import lombok.Setter;

/**
 * Action of an extended rule; code is the REST path it allows, such as property/vnc.
 */
@Getter
@Setter
public class ExtendedAction {

	private String name;
	private String value;
	private String code;
}
