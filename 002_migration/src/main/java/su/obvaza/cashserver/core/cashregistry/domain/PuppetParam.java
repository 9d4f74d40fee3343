package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * Parameter of a puppet class.
 */
@Getter
@Setter
public class PuppetParam extends PuppetObject {

	private String puppetClassId;
	private boolean deleted;
}
