package su.obvaza.cashserver.core.cashregistry.domain.roles;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import su.obvaza.cashserver.core.cashregistry.domain.ViewUrls;

/**
 * Rule of an extended role: the action allowed on a view, with rules for the view's parts.
 */
@Getter
@Setter
public class ExtendedUserRule {

	private ViewUrls url;
	private ExtendedAction action;
	private List<ExtendedUserRule> childRules;
}
