package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * File that a config tag gives as the value of a puppet param.
 */
@Getter
@Setter
public class PuppetFile {

	@Id
	private String id;
	private String name;
	private String code;
	private String body;
	private String environmentId;
	private String configTagCode;
	private String puppetParamId;
	private boolean deleted;
	private boolean isTmp;
}
