/*
 * Tests PiccReader with cards placed on ShadowPiccReader. It covers open and close, search by
 * callback or by polling, the UID length limit, three transmit forms, halt, reset and removal, and
 * M1 block access after sector authentication. The reader is opened before each test; the card
 * states are 3 found, 4 halted and 0 removed.
 */
package ralrorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import device.ShadowPiccReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PiccReaderTest {
	private static final byte[] UID = {0x11, 0x22, 0x33, 0x44};
	/**
	 * Six 0xFF bytes, used as key A.
	 */
	private static final byte[] KEY = {-1, -1, -1, -1, -1, -1};
	private static final byte[] COMMAND = {0x00, (byte) 0xB0, 0x00, 0x00, 0x01, 0x55};
	private static final byte[] ANSWER = {0x55, (byte) 0x90, 0x00};
	private final PiccReader reader = PiccReader.getInstance();
	/**
	 * Filled by the search callback so that the test can check it matches the returned code.
	 */
	private final int[] called = {0};
	private ContactlessCard found;

	@Before
	public void open() throws Exception {
		reader.open();
	}

	/**
	 * Searches for type 'A'; the callback stores the result and the card.
	 */
	private int search(int timeoutMS) throws Exception {
		return reader.search((byte) 'A', timeoutMS, (result, card) -> {
			called[0] = result;
			found = card;
		});
	}

	@Test
	public void openAndCloseMapCodes() throws Exception {
		reader.close();
		// After close, search returns PICC_NotOpen without calling back with a card.
		assertEquals(PiccReader.PICC_NotOpen, search(100));
		assertNull(found);
		ShadowPiccReader.failNextCall(PiccReader.PICC_OpenErr);
		assertEquals("Open module error", assertThrows(PiccException.class, reader::open).getMessage());
		ShadowPiccReader.failNextCall(-5);
		// -5 is a system code, so open throws IOException instead of PiccException.
		assertThrows(IOException.class, reader::open);
	}

	@Test
	public void searchFindsCardInField() throws Exception {
		ShadowPiccReader.putCard((byte) 'A', UID);
		assertEquals(0, search(1000));
		assertEquals(0, called[0]);
		assertEquals('A', found.getType());
		assertArrayEquals(UID, found.getSerialNo());
		assertEquals(3, found.getState());
	}

	@Test
	public void searchEndsOnTimeoutOrStop() throws Exception {
		// The library reads Robolectric's clock, which stands still until a test moves it.
		Background.after(100, () -> ShadowSystemClock.advanceBy(Duration.ofMillis(50)));
		// The background thread advances the clock past the 50 ms timeout, and both the return
		// value and the callback report TIMEOUT_ERROR.
		assertEquals(PiccReader.TIMEOUT_ERROR, search(50));
		assertEquals(PiccReader.TIMEOUT_ERROR, called[0]);
		Background.after(100, reader::searchStop);
		assertEquals(PiccReader.USER_CANCEL, search(50));
		assertEquals(PiccReader.USER_CANCEL, called[0]);
	}

	@Test
	public void searchStartThenDetected() throws Exception {
		assertEquals(0, reader.searchStart((byte) 'A'));
		// Polling gives null until a card of the started type is in the field.
		assertNull(reader.piccDetected());
		ShadowPiccReader.putCard((byte) 'A', UID);
		assertArrayEquals(UID, reader.piccDetected().getSerialNo());
		ShadowPiccReader.putCard((byte) 'A', new byte[31]);
		// A 31-byte UID gives null when polling, but search throws on it.
		assertNull(reader.piccDetected());
		assertEquals("UID length error", assertThrows(PiccException.class, () -> search(1000)).getMessage());
	}

	@Test
	public void transmitFormsGiveCardAnswer() throws Exception {
		ShadowPiccReader.putCard((byte) 'A', UID);
		assertArrayEquals(ANSWER, reader.transmit(new CommandApdu(COMMAND)).getBytes());
		ByteBuffer response = ByteBuffer.allocate(3);
		// The ByteBuffer form fills a buffer sized exactly to the 3-byte answer.
		assertEquals(3, reader.transmit(ByteBuffer.wrap(COMMAND), response));
		assertArrayEquals(ANSWER, response.array());
		byte[] bytes = new byte[3];
		assertEquals(3, reader.transmit(COMMAND, bytes));
		assertArrayEquals(ANSWER, bytes);
	}

	@Test
	public void haltResetAndRemove() throws Exception {
		ShadowPiccReader.putCard((byte) 'B', UID);
		ContactlessCard card = new ContactlessCard(3, (byte) 'B', UID);
		reader.halt(card);
		// Halting sets the state to 4.
		assertEquals(4, card.getState());
		ShadowPiccReader.failNextCall(PiccReader.PICC_HaltErr);
		reader.halt(card);
		reader.reset(card);
		// Resetting a card whose type differs from the one in the field fails with the halt
		// message.
		assertEquals("Halt card error",
				assertThrows(PiccException.class, () -> reader.reset(new ContactlessCard(3, (byte) 'A', UID))).getMessage());
		Background.after(100, ShadowPiccReader::takeCard);
		// Blocks until the card is taken 100 ms later, then sets the state to 0.
		reader.waitForRemove(card);
		assertEquals(0, card.getState());
	}

	@Test
	public void mifareBlocksNeedSectorAuthority() throws Exception {
		ShadowPiccReader.putCard((byte) 'M', UID);
		// The first four bytes, little-endian, hold the value 10.
		byte[] block = {10, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
		assertEquals(0, reader.m1Authority('A', (char) 1, KEY, UID));
		assertEquals(0, reader.m1WriteBlock((char) 4, block));
		// '+' adds 5 to block 4's value and stores the sum in block 5, so reading block 5 gives
		// 15.
		assertEquals(0, reader.m1Operate('+', (char) 4, new byte[] {5, 0, 0, 0}, (char) 5));
		byte[] read = new byte[16];
		assertEquals(0, reader.m1ReadBlock((char) 5, read));
		assertArrayEquals(new byte[] {15, 0, 0, 0}, Arrays.copyOf(read, 4));

		assertEquals(PiccReader.PICC_AuthErr, reader.m1Authority('A', (char) 1, new byte[6], UID));
		// After a failed authentication with a different key, reading block 4 fails.
		assertEquals(PiccReader.PICC_ReadBlockErr, reader.m1ReadBlock((char) 4, read));
	}
}
