/*
 * Mongo entity that holds only the id of an accounting system connection.
 */
package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Connection to an accounting system.
 */
@Getter
@Setter
public class AccountingConnectionInfo {

	@Id
	private String id;
}
