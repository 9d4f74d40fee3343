package su.obvaza.cashserver.core;

/**
 * Kind of database a migration works on; the calling program names the kinds it passes.
 */
public enum DBType {
}
