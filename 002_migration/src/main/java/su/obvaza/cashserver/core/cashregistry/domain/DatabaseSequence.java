package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Counter of a document numbering sequence; its id is the sequence name.
 */
@Getter
@Setter
public class DatabaseSequence {

	@Id
	private String id;
	private int seq;
}
