package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Puppet environment (develop, test, pilot, production) with the ids of the puppet objects that
 * are new, changed, deleted or propagated in it.
 */
@Getter
@Setter
public class Environment {

	@Id
	private String id;
	private int order;
	private String name;
	private String title;
	private PuppetNodeType nodeType;
	private boolean restored;
	private Map<String, PuppetObjectType> newPuppetObjectIds = new HashMap<>();
	private Map<String, PuppetObjectType> changedPuppetObjectIds = new HashMap<>();
	private Map<String, PuppetObjectType> deletedPuppetObjectIds = new HashMap<>();
	private Map<String, PuppetObjectType> propagatedPuppetObjectIds = new HashMap<>();
}
