package su.obvaza.cashserver.core.cashregistry.domain.exchange;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;

/**
 * Exchange format of a shop or a cash. name and targetType together are unique.
 */
@Getter
@Setter
public class ExchangeType {

	public enum TargetType {
		SHOP, CASH
	}

	@Id
	private String id;
	private String name;
	private String description;
	private List<ExchangeParam> params;
	@DBRef
	private ExchangeTypeId restId;
	private TargetType targetType;
}
