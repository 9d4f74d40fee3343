package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Group of config tags.
 */
@Getter
@Setter
public class ConfigTagsGroup {

	@Id
	private String id;
	private List<String> configTagIds;
	private boolean isNewPuppetClassAvailable;
}
