/*
 * Web user in collection webUser, keyed by the name from RightsHolder, with login data, a cluster
 * id and roles held as DBRefs to userRole documents.
 */
package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.mongodb.core.mapping.DBRef;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * User of the web interface; its name is the _id.
 */
@Getter
@Setter
@Document(collection = "webUser")
public class WebUser extends RightsHolder {

	private String password;
	private String basePrefix;
	private String mysqlLogin;
	private String mysqlPassword;
	private String clusterId;
	@DBRef
	private List<UserRole> userRoles;
}
