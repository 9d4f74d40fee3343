/*
 * Holds a list of config tag ids and a new-puppet-class flag like the one ConfigTag carries.
 */
package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Group of config tags.
 */
@Getter
@Setter
public class ConfigTagsGroup {

	private List<String> configTagIds;
	private boolean isNewPuppetClassAvailable;
}
