package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Object of a puppet environment, known by its id and by its code.
 */
@Getter
@Setter
public abstract class PuppetObject {

	@Id
	private String id;
	private String code;
}
