/*
 * Stand-in for libpospicc, the terminal's contactless card library: a Robolectric shadow of
 * ralrorel.PiccReader that skips the library load and answers its natives. A card (a type byte
 * such as 'A' and a UID) can be put into the field and taken away; it is detected only while a
 * search runs. Waiting for its removal polls the field for up to five seconds of real time and
 * never lifts the card itself. It echoes each APDU's data followed by 90 00, and holds Mifare
 * Classic memory: 16 sectors of 4 blocks of 16 bytes, key FF x6 until a sector trailer is written,
 * blocks read and written only after a good authority for their sector. A test can make the next
 * call return a given code.
 */
package device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import ralrorel.PiccReader;

@Implements(value = PiccReader.class, isInAndroidSdk = false)
public class ShadowPiccReader {
	private static boolean opened;
	private static boolean searching;
	private static byte cardType;
	private static volatile byte[] uid;
	private static byte[][] blocks;
	private static int authorizedSector;
	private static int nextResult;

	public static void putCard(byte type, byte[] serialNo) {
		cardType = type;
		uid = serialNo;
		blocks = new byte[64][16];
		for (int trailer = 3; trailer < 64; trailer += 4)
			blocks[trailer] = new byte[] {-1, -1, -1, -1, -1, -1, -1, 0x07, (byte) 0x80, 0x69, -1, -1, -1, -1, -1, -1};
		authorizedSector = -1;
	}

	public static void takeCard() {
		uid = null;
		authorizedSector = -1;
	}

	public static void failNextCall(int code) {
		nextResult = code;
	}

	@Resetter
	public static void reset() {
		opened = false;
		searching = false;
		takeCard();
		nextResult = 0;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** The code a test set for this call, else 0. */
	private static int forced() {
		int code = nextResult;
		nextResult = 0;
		return code;
	}

	/** 0 when the module is open, else the forced result or PICC_NotOpen. */
	private static int ready() {
		int code = forced();
		return code != 0 ? code : opened ? 0 : PiccReader.PICC_NotOpen;
	}

	/** 0 when a card is in the field of the open module, else an error code. */
	private static int card() {
		int code = ready();
		return code != 0 ? code : uid == null ? PiccReader.PICC_NoCard : 0;
	}

	@Implementation
	protected int _picc_open() {
		int code = forced();
		opened = code == 0 || opened;
		return code;
	}

	@Implementation
	protected int _picc_close() {
		int code = ready();
		opened = false;
		searching = false;
		return code;
	}

	@Implementation
	protected int _picc_start_search(char type) {
		int code = ready();
		searching = code == 0;
		return code;
	}

	@Implementation
	protected int _picc_stop_search() {
		searching = false;
		return ready();
	}

	@Implementation
	protected int _picc_detected() {
		return searching && uid != null ? 1 : 0;
	}

	@Implementation
	protected int _picc_read_info(byte[] receive) {
		int code = card();
		if (code != 0)
			return code;
		receive[0] = cardType;
		receive[1] = (byte) uid.length;
		System.arraycopy(uid, 0, receive, 2, Math.min(uid.length, receive.length - 2));
		return 0;
	}

	@Implementation
	protected int _picc_command(byte[] commandBytes, byte[] responseBytes) {
		int code = card();
		if (code != 0)
			return code;
		return Apdu.echo(commandBytes, responseBytes) ? 0 : PiccReader.PICC_ApduErr;
	}

	/** Waits for the person to lift the card: 0 once the field is empty, else PICC_HaveCard. */
	@Implementation
	protected int _picc_remove() throws InterruptedException {
		int code = ready();
		for (int wait = 0; code == 0 && uid != null && wait < 5000; wait += 10)
			Thread.sleep(10);
		return code != 0 ? code : uid == null ? 0 : PiccReader.PICC_HaveCard;
	}

	@Implementation
	protected int _picc_halt() {
		int code = card();
		if (code == 0)
			authorizedSector = -1;
		return code;
	}

	@Implementation
	protected int _picc_reset() {
		return card();
	}

	@Implementation
	protected int _picc_m1_authority(char type, char blkNo, byte[] password, byte[] serialNo) {
		int code = card();
		if (code != 0)
			return code;
		if (blkNo > 15 || (type != 'A' && type != 'B'))
			return PiccReader.PICC_ParameterErr;
		int keyStart = type == 'A' ? 0 : 10;
		byte[] key = Arrays.copyOfRange(blocks[blkNo * 4 + 3], keyStart, keyStart + 6);
		boolean good = Arrays.equals(key, Arrays.copyOf(password, 6))
				&& Arrays.equals(uid, Arrays.copyOf(serialNo, uid.length));
		authorizedSector = good ? blkNo : -1;
		return good ? 0 : PiccReader.PICC_AuthErr;
	}

	/** 0 when the block lies in the authorised sector, else the given error code. */
	private static int inAuthorizedSector(char blkNo, int error) {
		int code = card();
		return code != 0 ? code : blkNo < 64 && blkNo / 4 == authorizedSector ? 0 : error;
	}

	@Implementation
	protected int _picc_m1_read_block(char blkNo, byte[] blkValue) {
		int code = inAuthorizedSector(blkNo, PiccReader.PICC_ReadBlockErr);
		if (code == 0)
			System.arraycopy(blocks[blkNo], 0, blkValue, 0, 16);
		return code;
	}

	@Implementation
	protected int _picc_m1_write_block(char blkNo, byte[] blkValue) {
		int code = inAuthorizedSector(blkNo, PiccReader.PICC_WriteBlockErr);
		if (code == 0)
			System.arraycopy(blkValue, 0, blocks[blkNo], 0, 16);
		return code;
	}

	/** '+' or '-' the 4-byte little-endian value of blkNo, written to updateBlkNo. */
	@Implementation
	protected int _picc_m1_operate(char type, char blkNo, byte[] value, char updateBlkNo) {
		int code = inAuthorizedSector(blkNo, PiccReader.PICC_OperateErr);
		if (code == 0)
			code = inAuthorizedSector(updateBlkNo, PiccReader.PICC_OperateErr);
		if (code != 0)
			return code;
		if (type != '+' && type != '-')
			return PiccReader.PICC_ParameterErr;
		int amount = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
		ByteBuffer source = ByteBuffer.wrap(blocks[blkNo]).order(ByteOrder.LITTLE_ENDIAN);
		int result = source.getInt(0) + (type == '+' ? amount : -amount);
		ByteBuffer.wrap(blocks[updateBlkNo]).order(ByteOrder.LITTLE_ENDIAN).putInt(0, result);
		return 0;
	}
}
