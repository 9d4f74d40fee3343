package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;

/**
 * Group of shops in the shop tree.
 */
@Getter
@Setter
public class Group {

	@Id
	private String code;
	private String storeId;
	private String title;
}
