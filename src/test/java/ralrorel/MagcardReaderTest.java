/*
 * Tests MagcardReader on swipes staged by ShadowMagcardReader: open, close and reset mapping, a
 * direct read, track-length results, and the callback path ending with a card, a timeout or a
 * cancel.
 */
package ralrorel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import device.ShadowMagcardReader;
import java.io.IOException;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MagcardReaderTest {
	private static final String TRACK1 = "B6225880000000001^TEST/CARD^2512101";
	private static final String TRACK2 = "6225880000000001=2512101";
	private static final String TRACK3 = "996225880000000001=1561560000";
	private final MagcardReader reader = MagcardReader.getInstance();
	/**
	 * Starts at 1 so that a callback writing 0 can be seen.
	 */
	private final int[] result = {1};
	private MagneticCard called;

	/**
	 * Uses a 50 ms timeout; the callback stores the result and the card in fields for the
	 * assertions.
	 */
	private void checkAndCallback() throws IOException {
		reader.checkAndCallback(50, (nRet, card) -> {
			result[0] = nRet;
			called = card;
		});
	}

	@Test
	public void openCloseResetMapSystemCodes() throws Exception {
		reader.open();
		reader.reset();
		reader.close();
		ShadowMagcardReader.failNextCall(-5);
		assertThrows(IOException.class, reader::open);
	}

	@Test
	public void swipedCardIsRead() throws Exception {
		ShadowMagcardReader.swipe(TRACK1, TRACK2, TRACK3);
		assertTrue(reader.check());
		MagneticCard card = reader.read();
		assertArrayEquals(new String[] {TRACK1, TRACK2, TRACK3}, card.getTracks());
		// Reading all three tracks gives result 7.
		assertEquals(7, card.getResult());
		// The read clears the swipe, so a second check finds nothing.
		assertFalse(reader.check());
	}

	@Test
	public void overlongOrMissingTrack2GivesResult12() throws Exception {
		// Track 2 becomes 24 + 14 = 38 characters. The result is 12, tracks 2 and 3 come back
		// empty, and track 1 is kept.
		ShadowMagcardReader.swipe(TRACK1, TRACK2 + "12345678901234", TRACK3);
		MagneticCard card = reader.read();
		assertArrayEquals(new String[] {TRACK1, "", ""}, card.getTracks());
		assertEquals(12, card.getResult());
		ShadowMagcardReader.swipe(TRACK1, "", TRACK3);
		assertEquals(12, reader.read().getResult());
	}

	@Test
	public void checkAndCallbackGivesCardTimeoutOrCancel() throws Exception {
		ShadowMagcardReader.swipe(TRACK1, TRACK2, TRACK3);
		checkAndCallback();
		assertEquals(0, result[0]);
		assertEquals(TRACK2, called.getTracks()[1]);

		// The library reads Robolectric's clock, which stands still until a test moves it.
		Background.after(100, () -> ShadowSystemClock.advanceBy(Duration.ofMillis(50)));
		checkAndCallback();
		assertEquals(MagcardReader.TIMEOUT_ERROR, result[0]);
		// stopCheck is called from another thread while checkAndCallback is blocked, and it ends
		// the wait with USER_CANCEL.
		Background.after(100, reader::stopCheck);
		checkAndCallback();
		assertEquals(MagcardReader.USER_CANCEL, result[0]);
	}
}
