package ralrorel;

import java.nio.ByteBuffer;

public class CommandApdu {
	private final byte[] transmitBytes;

	public CommandApdu(byte[] apdu) {
		transmitBytes = apdu.clone();
	}

	/**
	 * Takes the buffer's remaining bytes and advances its position past them.
	 */
	public CommandApdu(ByteBuffer apdu) {
		transmitBytes = new byte[apdu.remaining()];
		apdu.get(transmitBytes);
	}

	public byte[] getTransmitBytes() {
		return transmitBytes;
	}
}
