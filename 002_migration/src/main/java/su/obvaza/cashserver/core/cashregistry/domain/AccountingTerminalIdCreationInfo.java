package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Rule by which terminal ids are created for an accounting system.
 */
@Getter
@Setter
public class AccountingTerminalIdCreationInfo {

	@Id
	private String id;
}
