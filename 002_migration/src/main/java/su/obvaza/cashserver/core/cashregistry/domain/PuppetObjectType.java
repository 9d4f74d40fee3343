package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Kind of puppet object recorded in an environment's change maps.
 */
public enum PuppetObjectType {
	CLASS, CONFIG_TAG
}
