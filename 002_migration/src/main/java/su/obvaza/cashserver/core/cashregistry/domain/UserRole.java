package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Role of web users; its name is the _id.
 */
@Getter
@Setter
@Document(collection = "userRole")
public class UserRole extends RightsHolder {

	private String clusterId;
}
