package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Element of a dictionary unload; the name is its identifier, and unloaders are the fully
 * qualified names of the classes that unload it.
 */
@Getter
@Setter
public class UnloadElement {

	@Id
	private String name;
	private String description;
	private boolean enableEmptyDictionary;
	private boolean enrichmentFromGlobal;
	private boolean global;
	private boolean launchEvent;
	private boolean sendClear;
	private Boolean enableForIdleNodes;
	private UnloadElementType type;
	private List<String> unloaders;
}
