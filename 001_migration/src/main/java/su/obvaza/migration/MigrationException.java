package su.obvaza.migration;

/**
 * Checked exception that every migration declares; it carries the failure that stopped it.
 */
public class MigrationException extends Exception {

	private static final long serialVersionUID = 1L;

	public MigrationException(Throwable cause) {
		super(cause);
	}
}
