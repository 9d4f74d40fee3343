package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;

import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;

/**
 * Shop in the shop tree; its code is the _id that its children's parent references hold.
 */
@Getter
@Setter
public class Shop {

	@Id
	private String code;
	private String displayCode;
	private String title;
	private CompressMethod compressMethod;
	private TreeObjectState state;
	@DBRef
	private List<ExchangeType> exchangeTypes;
	@DBRef
	private Group parent;
	private List<String> categories;
}
