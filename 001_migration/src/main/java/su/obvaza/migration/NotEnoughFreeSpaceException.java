/*
 * Checked exception declared by the Migrate operations beside MigrationException; each constructor
 * passes its message and cause straight to Exception.
 */
package su.obvaza.migration;

public class NotEnoughFreeSpaceException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotEnoughFreeSpaceException() {
		super();
	}

	public NotEnoughFreeSpaceException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotEnoughFreeSpaceException(String message) {
		super(message);
	}

	public NotEnoughFreeSpaceException(Throwable cause) {
		super(cause);
	}
	

}
