package ralrorel;

/**
 * Implemented by the library's caller and handed to MagcardReader.checkAndCallback.
 */
public interface MagcardInterface {
	void getMagneticCard(int result, MagneticCard card);
}
