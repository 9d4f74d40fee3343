package su.obvaza.cashserver.core.cashregistry.domain;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.mongodb.core.mapping.DBRef;

import su.obvaza.cashserver.core.cashregistry.domain.exchange.ExchangeType;

/**
 * Middle cash server, which relays data between the central server and its shops.
 */
@Getter
@Setter
public class MiddleServer {

	@DBRef
	private List<ExchangeType> exchangeTypes;
}
