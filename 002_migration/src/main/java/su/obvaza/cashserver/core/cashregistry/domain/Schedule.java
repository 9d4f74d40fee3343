package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Schedule of a server task, as a cron expression.
 */
@Getter
@Setter
public class Schedule {

	@Id
	private String id;
	private String expression;
}
