package su.obvaza.cashserver.core.cashregistry.repository;

import org.springframework.data.mongodb.repository.MongoRepository;

import su.obvaza.cashserver.core.cashregistry.domain.CashServerMode;

/**
 * Cash server modes; Spring Data builds the implementation.
 */
public interface CashServerModeRepository extends MongoRepository<CashServerMode, String> {
}
