package su.obvaza.cashserver.core.cashregistry.domain;

/**
 * Views of the web interface that extended user rules grant; V4 098 writes VNC and reads it back.
 */
public enum ViewUrls {
	PROPERTY, SSH, VNC
}
