package su.obvaza.cashserver.core.cashregistry.domain.exchange;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Name by which the REST API knows an exchange format; exchange types refer to it.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class ExchangeTypeId {

	@Id
	private String id;
}
