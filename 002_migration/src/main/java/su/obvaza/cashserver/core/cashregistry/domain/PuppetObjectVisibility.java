package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Visibility of a puppet object, found by the object's code and type (CLASS, PARAM, GLOBAL_PARAM).
 */
@Getter
@Setter
public class PuppetObjectVisibility {

	@Id
	private String id;
	private String puppetObjectCode;
	private String type;
}
