/*
 * Tests FingerprintReader against FingerprintServer. Before each test the reader is opened and
 * FINGER is staged. The module type decides the image size and how the raw bytes become pixels;
 * select switches the type while the reader stays open. Further tests cover the templet library,
 * matching and search, the security level, registration by an ID string, and the module-3
 * commands.
 */
package ralrorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import device.FingerprintServer;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FingerprintReaderTest {
	/**
	 * The two seeds give different byte patterns, so features from FINGER never match
	 * OTHER_FINGER.
	 */
	private static final byte[] FINGER = finger(0x35);
	private static final byte[] OTHER_FINGER = finger(0x9A);
	private final FingerprintReader reader = FingerprintReader.getInstance();

	/**
	 * Byte i is (byte) (i * seed); with seed 0x35, byte 1 is 0x35, byte 2 is 0x6A and byte 3 is
	 * 0x9F.
	 */
	private static byte[] finger(int seed) {
		byte[] finger = new byte[256];
		for (int i = 0; i < finger.length; i++)
			finger[i] = (byte) (i * seed);
		return finger;
	}

	@Before
	public void openWithFinger() throws IOException {
		reader.open();
		FingerprintServer.putFinger(FINGER);
	}

	@Test
	public void moduleTypeSetsImageSize() throws IOException {
		// The default module gives 288 rows of 256 bytes.
		assertEquals(288, reader.getImageBytes().length);
		assertEquals(256, reader.getImageBytes()[0].length);
		assertEquals(0, reader.getState());
		reader.close();
		// After close, the state reads as OPERATION_COMMAND_ERROR.
		assertEquals(FingerprintReader.OPERATION_COMMAND_ERROR, reader.getState());
		// The module type is set before reopening, and open then picks the 200-row image.
		FingerprintServer.setModuleType(2);
		reader.open();
		assertEquals(200, reader.getImageBytes().length);
		reader.select(1);
		assertEquals(288, reader.getImageBytes().length);
		reader.select(2);
		assertEquals(152, reader.getImage().getWidth());
	}

	@Test
	public void fingerImageUnpackedForModule() throws IOException {
		assertEquals(0, reader.detectFinger(1000));
		byte[][] image = reader.getImageBytes();
		// The default module keeps only the high nibble: FINGER[1] 0x35 gives 0x30, and FINGER[3]
		// 0x9F gives 0x90.
		assertEquals(FINGER[1] & 0xf0, image[0][1] & 0xff);
		assertEquals(FINGER[3] & 0xf0, image[1][3] & 0xff);
		assertEquals(256, reader.getImage().getWidth());

		reader.select(2);
		image = reader.getImageBytes();
		// FINGER[2] is 0x6A, which is non-negative, so the expected byte is -1 and the pixel at
		// (149, 199) is white.
		assertEquals(FINGER[2] < 0 ? 0 : -1, image[0][2]);
		Bitmap bitmap = reader.getImage();
		assertEquals(FINGER[2] < 0 ? 0xFF000000 : 0xFFFFFFFF, bitmap.getPixel(149, 199));

		reader.select(3);
		// Module 3 takes the bytes as they are.
		assertEquals(FINGER[5], reader.getImageBytes()[0][5]);
		assertEquals(200, reader.getImage().getHeight());

		FingerprintServer.putFinger(null);
		assertEquals(FingerprintReader.NO_FINGER, reader.detectFinger(1000));
		// -2011 lies in the fingerprint module's range, so the reader raises this IOException
		// itself, naming the code in the message.
		assertEquals("Get image fail! (code=-2011)", assertThrows(IOException.class, reader::getImage).getMessage());
	}

	@Test
	public void charactersAndTemplets() throws IOException {
		byte[] character = reader.getCharacter();
		// The staged finger comes back unchanged as the 256-byte feature.
		assertArrayEquals(FINGER, character);
		byte[] templet = new byte[512];
		assertEquals(0, reader.generateTemplet(character, character, templet));
		// Features from different fingers cannot be combined into one templet.
		assertEquals(FingerprintReader.COMBINE_CHARACTER_ERROR, reader.generateTemplet(character, OTHER_FINGER, new byte[512]));
		assertEquals(0, reader.storeTemplet(templet, 5));
		// The second form stores two features directly. After ids 5 and 6 are stored, the library
		// counts 2.
		assertEquals(0, reader.storeTemplet(OTHER_FINGER, OTHER_FINGER, 6));
		byte[] fetched = new byte[512];
		assertEquals(0, reader.fetchTemplet(5, fetched));
		assertArrayEquals(templet, fetched);
		assertEquals(2, reader.readTempletNumber());
		assertEquals(0, reader.deleteTemplet(5, 1));
		// After deleting one id starting at 5, fetching id 5 fails and the count falls to 1.
		assertEquals(FingerprintReader.READ_TEMPLET_FAIL, reader.fetchTemplet(5, fetched));
		assertEquals(1, reader.readTempletNumber());
		assertEquals(0, reader.clearLibrary());
		assertEquals(0, reader.readTempletNumber());

		// Id 1000 and id -1 are rejected. deleteTemplet(999, 2) would end at 1001, which is also
		// rejected.
		assertThrows(IllegalArgumentException.class, () -> reader.storeTemplet(templet, 1000));
		assertThrows(IllegalArgumentException.class, () -> reader.fetchTemplet(-1, fetched));
		assertThrows(IllegalArgumentException.class, () -> reader.deleteTemplet(999, 2));
		// Inputs longer than 512 templet bytes or 256 feature bytes, and an output shorter than
		// 512 bytes, overrun a fixed buffer.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> reader.storeTemplet(new byte[513], 1));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> reader.storeTemplet(new byte[257], character, 1));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> reader.generateTemplet(character, character, new byte[511]));
	}

	@Test
	public void matchAndSearch() throws IOException {
		byte[] character = reader.getCharacter();
		// Identical features score 256.
		assertEquals(256, reader.match(character, FINGER));
		assertEquals(FingerprintReader.NO_MATCHING_FINGERPRINT, reader.match(character, OTHER_FINGER));
		reader.storeTemplet(character, character, 42);
		// Search covers ids 0 to 999 (start 0, count 1000) and returns the matching id, 42.
		assertEquals(42, reader.search(character, 0, 1000));
		assertEquals(FingerprintReader.NO_FINGERPRINT_SEARCHED, reader.search(OTHER_FINGER, 0, 1000));
		// 990 + 11 = 1001 is one past the range, while 0 + 1000 is accepted above.
		assertThrows(IllegalArgumentException.class, () -> reader.search(character, 990, 11));
	}

	@Test
	public void securityLevel() throws IOException {
		assertEquals(0, reader.setSecurityLevel(4));
		assertEquals(4, reader.getSecurityLevel());
		// The test checks each side of the range: 4 is accepted, 0 and 6 are rejected.
		assertThrows(IllegalArgumentException.class, () -> reader.setSecurityLevel(0));
		assertThrows(IllegalArgumentException.class, () -> reader.setSecurityLevel(6));
	}

	@Test
	public void tcsyEnrolment() throws IOException {
		// Registration returns the finger's features and ties them to "S001", which searchFinger
		// later returns.
		assertArrayEquals(FINGER, reader.resiterFinger("S001", 1));
		assertEquals("S001", reader.searchFinger());
		assertEquals(1, reader.haveResiterFingerCount());
		assertTrue(reader.cleanFinger(1));
		assertEquals(0, reader.haveResiterFingerCount());
		// Once the entry is cleaned, the count is 0 and searchFinger gives "".
		assertEquals("", reader.searchFinger());
	}

	@Test
	public void weierCommands() throws IOException {
		FingerprintServer.setModuleType(3);
		// Register and get-image return longer buffers whose first 256 bytes are the finger.
		assertArrayEquals(FINGER, Arrays.copyOf(reader.wererRegister(1000), 256));
		assertArrayEquals(FINGER, reader.wererGetFeature(1000));
		assertArrayEquals(FINGER, Arrays.copyOf(reader.wererGetImage(1000), 256));
		assertEquals(1, reader.weierCheckon(1000)[0]);
		FingerprintServer.putFinger(null);
		assertEquals(0, reader.weierCheckon(1000)[0]);
		// Without a finger, weierCheckon reports 0 and registration returns null.
		assertNull(reader.wererRegister(1000));
	}
}
