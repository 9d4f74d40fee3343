package su.obvaza.netscales.cas;

/**
 * Exchange protocol of a CAS scale.
 */
public enum ProtocolType {
	DEFAULT
}
