/*
 * Checked exception carrying a contact card reader's failure message.
 */
package ralrorel;

public class IccException extends Exception {

	public IccException(String message) {
		super(message);
	}
}
