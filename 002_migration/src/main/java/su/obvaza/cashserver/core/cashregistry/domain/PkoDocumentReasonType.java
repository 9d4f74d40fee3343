package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Reason for a cash inflow document.
 */
@Getter
@Setter
public class PkoDocumentReasonType {

	@Id
	private String id;
	private String name;
}
