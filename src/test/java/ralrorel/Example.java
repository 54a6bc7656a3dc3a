/*
 * Stages each device's input on its shadow first, then calls the matching reader singleton and
 * prints the result. The devices run in sequence: magnetic stripe, contact card, contactless card,
 * ID card, fingerprint. Readers that need it are opened before use and closed after, and the
 * contact card is powered on and then powered off. Nothing is asserted, so the test fails only if
 * a call throws.
 */
package ralrorel;

import device.FingerprintServer;
import device.ShadowIDreader;
import device.ShadowIccReader;
import device.ShadowMagcardReader;
import device.ShadowPiccReader;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, on the stand-ins: a person at the terminal swipes a card, inserts one,
 * taps one, lays an ID card on the reader and a finger on the sensor, and the app calls the library
 * and prints what comes back. Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Writes two uppercase hex digits per byte, so {0x3B, 0x0A} becomes "3B0A" and an empty array
	 * becomes "".
	 */
	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes)
			text.append(String.format("%02X", b));
		return text.toString();
	}

	@Test
	public void atTheTerminal() throws Exception {
		// The empty third string leaves track 3 unread.
		ShadowMagcardReader.swipe("B6225880000000001^TEST/CARD^2512101", "6225880000000001=2512101", "");
		MagcardReader magcardReader = MagcardReader.getInstance();
		magcardReader.open();
		// Waits up to 30000 ms and delivers the outcome through the callback, not a return value.
		magcardReader.checkAndCallback(30000, (result, card) ->
				System.out.println("Magnetic stripe (" + result + "): " + Arrays.toString(card.getTracks())));
		magcardReader.close();

		// Shadow slot 0 is the slot IccReader.ICCARD_SLOT reaches, as IccReaderTest also shows.
		ShadowIccReader.insertCard(0, new byte[] {0x3B, 0x65, 0x00, 0x00, (byte) 0x9C, 0x11, 0x01, 0x01, 0x03});
		IccReader iccReader = IccReader.getInstance();
		ContactCard contactCard = iccReader.enableCard(IccReader.ICCARD_SLOT, IccReader.CARD_VCC_5V, true);
		System.out.println("Contact card ATR: " + hex(contactCard.getAtr()));
		// SELECT by name: Lc 0x0E announces the 14 characters of "1PAY.SYS.DDF01", and the
		// trailing 0x00 is Le.
		byte[] selectPse = {0x00, (byte) 0xA4, 0x04, 0x00, 0x0E, '1', 'P', 'A', 'Y', '.', 'S', 'Y', 'S', '.', 'D', 'D', 'F', '0', '1', 0x00};
		System.out.println("APDU answer: " + hex(iccReader.transmit(contactCard, new CommandApdu(selectPse)).getBytes()));
		iccReader.disableCard(contactCard);

		// The type byte must match the one passed to search, here 'A'.
		ShadowPiccReader.putCard((byte) 'A', new byte[] {0x04, 0x5A, 0x1C, 0x22});
		PiccReader piccReader = PiccReader.getInstance();
		piccReader.open();
		piccReader.search((byte) 'A', 30000, (result, card) -> System.out.println("Contactless card (" + result
				+ "): type " + (char) card.getType() + ", UID " + hex(card.getSerialNo())));
		piccReader.close();

		// Fields are given in raw form: gender and nation as codes, and dates as yyyyMMdd.
		// processIDcardInfo turns them into display text and fills mValidate.
		IDcardInfo chip = new IDcardInfo();
		chip.Name = "张三";
		chip.Gender = "1";
		chip.Folk = "01";
		chip.BirthDay = "19900102";
		chip.Code = "110101199001021234";
		chip.Address = "北京市东城区";
		chip.Agency = "北京市公安局东城分局";
		chip.ExpireStart = "20100101";
		chip.ExpireEnd = "20300101";
		ShadowIDreader.putCard(chip);
		IDreader idReader = IDreader.getInstance();
		if (idReader.LookForID()) {
			IDcardInfo info = idReader.GetIDcardInfo();
			info.processIDcardInfo();
			System.out.println("ID card: " + info.Name + ", " + info.Gender + ", " + info.Folk + ", born " + info.BirthDay
					+ ", " + info.Code + ", " + info.Address + ", valid " + info.mValidate);
		}

		byte[] finger = new byte[256];
		// i * 7 is truncated to a byte, so the values wrap after 255.
		for (int i = 0; i < finger.length; i++)
			finger[i] = (byte) (i * 7);
		FingerprintServer.putFinger(finger);
		FingerprintReader fingerprintReader = FingerprintReader.getInstance();
		fingerprintReader.open();
		byte[] enrolled = fingerprintReader.getCharacter();
		// Both features come from the same staged finger, so the match should report the full
		// score.
		byte[] presented = fingerprintReader.getCharacter();
		System.out.println("Fingerprint match score: " + fingerprintReader.match(enrolled, presented));
		fingerprintReader.close();
	}
}
