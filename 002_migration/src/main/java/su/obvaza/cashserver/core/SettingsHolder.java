package su.obvaza.cashserver.core;

/**
 * The calling program's cache of settings; it is reset after a Mongo migration has changed them.
 */
public interface SettingsHolder {

	void reset();
}
