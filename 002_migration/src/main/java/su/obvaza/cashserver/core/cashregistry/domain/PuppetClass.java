package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * Puppet class of an environment. An etalon is the environment's own class; a config tag works on
 * a copy whose parentClassId is the etalon. Classes older than the etalon flag have none.
 */
@Getter
@Setter
public class PuppetClass extends PuppetObject {

	private String name;
	private String environmentId;
	private boolean deleted;
	private Boolean etalon;
	private String parentClassId;
	private Integer versionFrom;
	private Date updateTime;
}
