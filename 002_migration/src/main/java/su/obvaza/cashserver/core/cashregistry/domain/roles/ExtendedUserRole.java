package su.obvaza.cashserver.core.cashregistry.domain.roles;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Role with rules per view of the web interface.
 */
@Getter
@Setter
public class ExtendedUserRole {

	@Id
	private String id;
	private List<ExtendedUserRule> extendedRules;
}
