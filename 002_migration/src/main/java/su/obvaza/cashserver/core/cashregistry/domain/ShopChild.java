package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.DBRef;

/**
 * Device that belongs to a shop: a cash, a scale, a price checker or a price printer.
 */
@Getter
@Setter
public abstract class ShopChild {

	@Id
	private String id;
	@DBRef
	private Shop parent;
	private List<String> categories;
}
