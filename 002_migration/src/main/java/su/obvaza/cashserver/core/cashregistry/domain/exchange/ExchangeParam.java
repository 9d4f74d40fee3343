/*
 * Key, value and description of one parameter, kept inside an exchange type's params list.
 */
package su.obvaza.cashserver.core.cashregistry.domain.exchange;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Parameter of an exchange type, kept inside the type's params.
 */
@Getter
@Setter
@NoArgsConstructor
public class ExchangeParam {

	@Id
	private String id;
	private String key;
	private String value;
	private String description;

	/**
	 * Leaves id null, so a parameter built this way carries no id of its own.
	 */
	public ExchangeParam(String key, String value, String description) {
		this.key = key;
		this.value = value;
		this.description = description;
	}
}
