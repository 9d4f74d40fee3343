package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Place of this cash server in the hierarchy; the newest document is the current mode. A new
 * instance has no mode.
 */
@Getter
@Setter
public class CashServerMode {

	public enum HierarhyMode {
		MIDDLE
	}

	@Id
	private String id;
	private HierarhyMode hierarhyMode;
}
