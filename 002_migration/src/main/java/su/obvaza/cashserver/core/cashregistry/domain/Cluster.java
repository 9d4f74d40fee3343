package su.obvaza.cashserver.core.cashregistry.domain;

import lombok.Getter;
import lombok.Setter;

/**
 * Cluster of servers; before V4 053 each cluster kept its settings in collections of its own.
 */
@Getter
@Setter
public class Cluster {

	private String clusterId;
}
