package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Configuration of a puppet class for a set of nodes; params maps a puppet param id to its value.
 */
@Getter
@Setter
public class ConfigTag extends PuppetObject {

	private String environmentId;
	private boolean deleted;
	private String puppetClassId;
	private boolean isNewPuppetClassAvailable;
	private Map<String, String> params = new HashMap<>();
}
