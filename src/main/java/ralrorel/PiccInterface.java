package ralrorel;

/**
 * Implemented by the library's caller and handed to PiccReader.search.
 */
public interface PiccInterface {
	void getContactlessCard(int result, ContactlessCard card);
}
