package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Puppet fact that nodes report. System facts ship with the server and are reloaded by V4 023.
 */
@Getter
@Setter
@NoArgsConstructor
public class PuppetFactConfig {

	@Id
	private String id;
	private String name;
	private String nameFact;
	private String description;
	private boolean system;
	private boolean deleted;
	private PuppetFactType type;

	public PuppetFactConfig(String name, String description, boolean system, boolean deleted, PuppetFactType type) {
		this.name = name;
		this.description = description;
		this.system = system;
		this.deleted = deleted;
		this.type = type;
	}
}
