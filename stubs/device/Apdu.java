/*
 * Part of the card stand-ins (ShadowIccReader, ShadowPiccReader): the card's answer to a command
 * APDU, its data field echoed followed by 90 00, framed as the readers' libraries frame it.
 */
package device;

final class Apdu {

	private Apdu() {
	}

	/** Writes [len hi, len lo, data, 90, 00]; false when the APDU is malformed. */
	static boolean echo(byte[] apdu, byte[] response) {
		int lc = apdu.length > 5 ? apdu[4] & 0xff : 0;
		if (apdu.length < 4 || 5 + lc > apdu.length)
			return false;
		response[0] = (byte) (lc >> 8);
		response[1] = (byte) lc;
		System.arraycopy(apdu, 5, response, 2, lc);
		response[2 + lc] = (byte) 0x90;
		response[3 + lc] = 0x00;
		return true;
	}
}
