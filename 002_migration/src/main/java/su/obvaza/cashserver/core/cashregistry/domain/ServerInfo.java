package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Information about this server; a single document with id "1".
 */
@Getter
@Setter
public class ServerInfo {

	@Id
	private String id;
	private int versionRest;
}
