/*
 * Checked exception carrying a contactless reader's failure message.
 */
package ralrorel;

public class PiccException extends Exception {

	public PiccException(String message) {
		super(message);
	}
}
