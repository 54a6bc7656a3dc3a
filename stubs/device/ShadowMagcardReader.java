/*
 * Stand-in for libposmcr, the terminal's magnetic stripe library: a Robolectric shadow of
 * ralrorel.MagcardReader that skips the library load and answers its natives. A swiped card holds
 * tracks 1 to 3; check answers 1 while a swipe waits; read writes [track no, length, data] for each
 * track and returns a bit per non-empty track (1, 2, 4). A test can make the next call return a
 * given code.
 */
package device;

import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import ralrorel.MagcardReader;

@Implements(value = MagcardReader.class, isInAndroidSdk = false)
public class ShadowMagcardReader {
	private static String[] swiped;
	private static int nextResult;

	public static void swipe(String track1, String track2, String track3) {
		swiped = new String[] {track1, track2, track3};
	}

	public static void failNextCall(int code) {
		nextResult = code;
	}

	@Resetter
	public static void reset() {
		swiped = null;
		nextResult = 0;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	private static int result() {
		int code = nextResult;
		nextResult = 0;
		return code;
	}

	@Implementation
	protected int _mcr_open() {
		return result();
	}

	@Implementation
	protected int _mcr_close() {
		return result();
	}

	/** Drops a swipe not yet read. */
	@Implementation
	protected int _mcr_reset() {
		swiped = null;
		return result();
	}

	@Implementation
	protected int _mcr_check() {
		int code = result();
		return code != 0 ? code : swiped != null ? 1 : 0;
	}

	@Implementation
	protected int _mcr_read(byte[] mcrTrackAll) {
		int code = result();
		if (code != 0 || swiped == null)
			return code;
		int bits = 0;
		int offset = 0;
		for (int track = 0; track < 3; track++) {
			byte[] data = swiped[track].getBytes(StandardCharsets.US_ASCII);
			int length = Math.min(data.length, mcrTrackAll.length - offset - 2);
			mcrTrackAll[offset] = (byte) (track + 1);
			mcrTrackAll[offset + 1] = (byte) length;
			System.arraycopy(data, 0, mcrTrackAll, offset + 2, length);
			offset += 2 + length;
			if (length > 0)
				bits |= 1 << track;
		}
		swiped = null;
		return bits;
	}
}
