package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import su.obvaza.cashserver.core.cashregistry.domain.annotation.McsInfoDiscovery;

/**
 * Global setting. A middle server receives these from the central one, so they are marked
 * sendEntityAtMiddle. Since V4 053 propertyName holds the setting's name and key holds the cluster
 * id ("" for global) or a price checker model.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Document(collection = "property")
@McsInfoDiscovery(sendEntityAtMiddle = true)
public class Property implements IProperty {

	public enum DataType {
		BOOLEAN, TEXT, INTEGER
	}

	@Id
	private String id;
	private String key;
	private String propertyName;
	private String value;
	private String description;
	private String group;
	private DataType dataType;
	private Integer position;
	private boolean unvisible;
	private boolean required;
	private List<String> choices;
	private Double minValue;
	private Double maxValue;
	private Integer minLength;
	private Integer maxLength;
}
