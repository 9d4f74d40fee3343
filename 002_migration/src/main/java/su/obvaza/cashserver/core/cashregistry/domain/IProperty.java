package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * A setting, global (Property) or local to a server (LocalProperty).
 */
public interface IProperty {

	String getId();

	void setId(String id);

	String getKey();

	void setKey(String key);

	String getPropertyName();

	void setPropertyName(String propertyName);
}
