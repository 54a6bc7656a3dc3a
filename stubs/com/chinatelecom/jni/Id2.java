/*
 * Stand-in for the vendor's ID card photo decoder (a native library on the terminal). The WLT
 * format is proprietary and is not decoded: Wlt2Bmp writes a 102x126 24-bit BMP of 38862 bytes
 * whose pixel bytes are the WLT bytes taken in turn.
 */
package com.chinatelecom.jni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Id2 {
	private static final int WIDTH = 102;
	private static final int HEIGHT = 126;
	private static final int ROW = 308; // 102 * 3 bytes, padded to a multiple of 4
	private static final int HEADER = 54;

	public static void Wlt2Bmp(byte[] wlt, byte[] bmp) {
		ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN)
				.put((byte) 'B').put((byte) 'M').putInt(HEADER + ROW * HEIGHT).putInt(0).putInt(HEADER)
				.putInt(40).putInt(WIDTH).putInt(HEIGHT).putShort((short) 1).putShort((short) 24)
				.putInt(0).putInt(ROW * HEIGHT).putInt(2835).putInt(2835).putInt(0).putInt(0);
		for (int y = 0; y < HEIGHT; y++)
			for (int x = 0; x < WIDTH * 3; x++)
				bmp[HEADER + y * ROW + x] = wlt[(y * WIDTH * 3 + x) % wlt.length];
	}
}
