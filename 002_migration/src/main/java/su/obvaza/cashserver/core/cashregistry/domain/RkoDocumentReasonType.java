package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Reason for a cash outflow document.
 */
@Getter
@Setter
public class RkoDocumentReasonType {

	@Id
	private String id;
	private String name;
	private RkoReasonType type;
}
