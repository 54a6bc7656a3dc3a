/*
 * Stand-in for libposicc, the terminal's contact card library: a Robolectric shadow of
 * ralrorel.IccReader that skips the library load and answers its natives. Slots 0 to 4, the 0x80
 * mode bit ignored. A card put into a slot answers power on with its ATR and echoes each APDU's
 * data field followed by 90 00. A test can make the next call return a given code.
 */
package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import ralrorel.IccReader;

@Implements(value = IccReader.class, isInAndroidSdk = false)
public class ShadowIccReader {
	private static final int SC_SLOTERR = -2101;
	private static final int SC_CARDOUT = -2106;
	private static final int SC_NORESET = -2107;
	private static final int SC_APDUERR = -2111;

	private static byte[][] atrs = new byte[5][];
	private static boolean[] powered = new boolean[5];
	private static boolean[] autoResponse = new boolean[5];
	private static int nextResult;

	public static void insertCard(int slot, byte[] atr) {
		atrs[slot] = atr;
	}

	public static void removeCard(int slot) {
		atrs[slot] = null;
		powered[slot] = false;
	}

	public static void failNextCall(int code) {
		nextResult = code;
	}

	public static boolean isPowered(int slot) {
		return powered[slot];
	}

	public static boolean isAutoResponse(int slot) {
		return autoResponse[slot];
	}

	@Resetter
	public static void reset() {
		atrs = new byte[5][];
		powered = new boolean[5];
		autoResponse = new boolean[5];
		nextResult = 0;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** The card's slot index, or a negative code: a forced result, a bad slot, no card. */
	private static int cardSlot(byte slot) {
		int code = nextResult;
		nextResult = 0;
		int index = slot & 0x7f;
		if (code != 0)
			return code;
		if (index > 4)
			return SC_SLOTERR;
		return atrs[index] == null ? SC_CARDOUT : index;
	}

	@Implementation
	protected int _icc_check(byte slot) {
		return Math.min(cardSlot(slot), 0);
	}

	@Implementation
	protected int _icc_open(byte slot, byte voltage, byte[] atr) {
		int index = cardSlot(slot);
		if (index < 0)
			return index;
		atr[0] = (byte) atrs[index].length;
		System.arraycopy(atrs[index], 0, atr, 1, atrs[index].length);
		powered[index] = true;
		return 0;
	}

	@Implementation
	protected int _icc_close(byte slot) {
		int index = cardSlot(slot);
		if (index < 0)
			return index;
		powered[index] = false;
		return 0;
	}

	@Implementation
	protected int _icc_set_autoresponse(byte slot, byte autoresp) {
		int index = cardSlot(slot);
		if (index < 0)
			return index;
		autoResponse[index] = autoresp != 0;
		return 0;
	}

	@Implementation
	protected int _icc_command(byte slot, byte[] apdu, byte[] responseBytes) {
		int index = cardSlot(slot);
		if (index < 0)
			return index;
		if (!powered[index])
			return SC_NORESET;
		return Apdu.echo(apdu, responseBytes) ? 0 : SC_APDUERR;
	}
}
