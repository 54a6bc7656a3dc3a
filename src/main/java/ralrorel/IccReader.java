/*
 * Drives contact smart-card slots through a native library: enableCard powers a card in a chosen
 * slot and voltage and returns a ContactCard holding its ATR, transmit exchanges APDUs with it,
 * and disableCard powers it down. A native return of 0 counts as success. A nonzero code goes
 * first to IOExceptionProcess.assertIOException and, if that returns, becomes an IccException with
 * text from getExceptionMessage. The ContactCard carries the slot byte and a state number that
 * these methods update, and one shared instance comes from getInstance.
 */
package ralrorel;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class IccReader {
	static {
		// The library is loaded by absolute path when the class initialises; if System.load fails,
		// class initialisation fails and no card operation can run, since all of them are native.
		System.load("/system/lib/libposicc.so");
	}

	public static final byte ICCARD_SLOT = 0x00;

	public static final byte PSAMCARD_SLOT1 = 0x01;

	public static final byte PSAMCARD_SLOT2 = 0x02;

	public static final byte PSAMCARD_SLOT3 = 0x03;

	public static final byte PSAMCARD_SLOT4 = 0x04;

	public static final byte CARD_VCC_5V = 0x01;
	public static final byte CARD_VCC_3V = 0x02;
	public static final byte CARD_VCC_1V8 = 0x03;
 
	private static final int SC_VCCERR = -2100;
	private static final int SC_SLOTERR = -2101;
	private static final int SC_PARERR = -2102;
	private static final int SC_PARAERR = -2103;
	private static final int SC_PROTOCALERR = -2104;
	private static final int SC_DATALENERR = -2105;
	private static final int SC_CARDOUT = -2106;
	private static final int SC_NORESET = -2107;
	private static final int SC_TIMEOUT = -2108;
	private static final int SC_PPSERR = -2109;
	private static final int SC_ATRERR = -2110;
	private static final int SC_APDUERR = -2111;

	private static class IccReaderHolder {
		private static IccReader iccReader = new IccReader();
	}

	public static IccReader getInstance() {
		return IccReaderHolder.iccReader;
	}

	private IccReader() {

	}

	private String getExceptionMessage(int reason) {
		String exceptionMessage;
		switch (reason) {
		case SC_VCCERR:
			exceptionMessage = "Power supply voltage error";
			break;
		case SC_SLOTERR:
			exceptionMessage = "Slot index error";
			break;
		case SC_PARERR:
			exceptionMessage = "Parity check error";
			break;
		case SC_PARAERR:
			exceptionMessage = "Parameter error";
			break;
		case SC_PROTOCALERR:
			exceptionMessage = "Protocol error";
			break;
		case SC_DATALENERR:
			exceptionMessage = "Data is too long (LC)";
			break;
		case SC_CARDOUT:
			exceptionMessage = "No card in the slot";
			break;
		case SC_NORESET:
			exceptionMessage = "The card is not reset";
			break;
		case SC_TIMEOUT:
			exceptionMessage = "Card communication error";
			break;
		case SC_PPSERR:
			exceptionMessage = "PPS failed";
			break;
		case SC_ATRERR:
			exceptionMessage = "ATR error";
			break;
		case SC_APDUERR:
			exceptionMessage = "APDU error";
			break;
		default:
			exceptionMessage = "unkown error";
			break;
		}

		return exceptionMessage;
	}

	private void processLocalException(int result) throws IccException {
		throw new IccException(getExceptionMessage(result));
	}

	public boolean check(byte slot, boolean isEmvLevel1) throws IOException,
			IccException {

		boolean isIn = false;
		int ret;

		if (slot < 0 || slot > PSAMCARD_SLOT4)
			throw new IllegalArgumentException("Slot number is illegal");

		// Only slots 0 to 4 pass the range check above; outside EMV level 1 mode the top bit is
		// then set, so slot 1 becomes 0x81, and this flagged byte is what the native layer
		// receives.
		if (!isEmvLevel1)
			slot = (byte) (slot | 0x80);

		// Only a return of 0 means a card is present; every nonzero code yields false, and no
		// exception is thrown here.
		ret = _icc_check(slot);
		if (0 == ret)
			isIn = true;
		else
			isIn = false;

		return isIn;
	}

	public ContactCard enableCard(byte slot, byte voltage, boolean isEmvLevel1)
			throws IOException, IccException {
		int ret;
		// The native open writes a length byte and then the ATR, so at most 39 ATR bytes fit; for
		// example atrTemp[0] = 12 gives atr = atrTemp[1..12], while a length above 39 is reported
		// as an ATR error.
		byte[] atrTemp = new byte[40];
		byte[] atr;
		ContactCard contactCard;

		if (slot < 0 || slot > PSAMCARD_SLOT4)
			throw new IllegalArgumentException("Slot number is illegal");

		if (voltage < CARD_VCC_5V || voltage > CARD_VCC_1V8)
			throw new IllegalArgumentException("VCC mode is illegal");

		if (!isEmvLevel1)
			slot = (byte) (slot | 0x80);

		ret = _icc_open(slot, voltage, atrTemp);
		if (ret != 0) {
			IOExceptionProcess.assertIOException(ret);
			processLocalException(ret);
		}

		int atrLength = atrTemp[0] & 0xff;
		if (atrLength > atrTemp.length - 1)
			processLocalException(SC_ATRERR);
		atr = new byte[atrLength];
		System.arraycopy(atrTemp, 1, atr, 0, atrLength);

		// The card is built with the flagged slot byte, which the other methods read back through
		// getSlot; state 2 is set only after a successful open.
		contactCard = new ContactCard(slot, voltage, isEmvLevel1, atr);
		contactCard.setState(2);

		return contactCard;

	}

	public void disableCard(ContactCard contactCard) throws IOException,
			IccException {

		byte slot = contactCard.getSlot();
		int ret;

		ret = _icc_close(slot);
		if (ret != 0) {
			// A card-out code sets state 0 before the exception is raised, so the caller's object
			// records the removal even though the call fails.
			if (ret == SC_CARDOUT)
				contactCard.setState(0);

			IOExceptionProcess.assertIOException(ret);
			processLocalException(ret);
		}

		contactCard.setState(3);
	}

	/**
	 * Closes by raw slot byte with no ContactCard to update; the byte is passed on as given, with
	 * no range check and no 0x80 flag.
	 */
	public void disableCard(byte slot) throws IOException, IccException {

		int ret;

		ret = _icc_close(slot);
		if (ret != 0) {
			IOExceptionProcess.assertIOException(ret);
			processLocalException(ret);
		}

	}

	public void setAutoResponse(ContactCard contactCard, boolean isAutoResponse)
			throws IOException, IccException {
		int ret;
		byte slot;
		byte autoresp;

		slot = contactCard.getSlot();
		if (isAutoResponse)
			autoresp = 0x01;
		else
			autoresp = 0x00;

		ret = _icc_set_autoresponse(slot, autoresp);
		if (ret != 0) {
			IOExceptionProcess.assertIOException(ret);
			processLocalException(ret);
		}

	}

	public ResponseApdu transmit(ContactCard contactCard, CommandApdu command)
			throws IOException, IccException {
		int ret;
		byte[] apdu;
		byte[] responseBytes;
		byte slot;
		int responseApduLength;

		slot = contactCard.getSlot();
		apdu = command.getTransmitBytes();
		responseBytes = new byte[512];

		ret = _icc_command(slot, apdu, responseBytes);
		if (ret != 0) {
			if (ret == SC_CARDOUT)
				contactCard.setState(0);

			IOExceptionProcess.assertIOException(ret);
			processLocalException(ret);
		}

		// The first two bytes are a big-endian count, and count plus two bytes are copied from
		// index 2; for example 0x00 0x0A gives 10 and copies 12 bytes. The check allows a count of
		// at most 508, which keeps the copy inside the 512-byte buffer.
		responseApduLength = ((responseBytes[0] & 0xff) << 8)
				+ (responseBytes[1] & 0xff);
		if (responseApduLength + 2 > responseBytes.length - 2)
			processLocalException(SC_APDUERR);
		byte[] responseApdu = new byte[responseApduLength + 2];

		System.arraycopy(responseBytes, 2, responseApdu, 0, responseApdu.length);

		return new ResponseApdu(responseApdu);
	}

	public int transmit(ContactCard contactCard, ByteBuffer command,
			ByteBuffer response) throws IOException, IccException {
		ResponseApdu responseApdu = transmit(contactCard, new CommandApdu(
				command));
		byte[] binaryResponse = responseApdu.getBytes();
		// put writes at the buffer's current position and advances it; with too little room it
		// throws BufferOverflowException.
		response.put(binaryResponse);
		return binaryResponse.length;
	}

	public int transmit(ContactCard contactCard, byte[] command, byte[] response)
			throws IOException, IccException {
		ResponseApdu responseApdu = transmit(contactCard, new CommandApdu(
				command));
		byte[] binaryResponse = responseApdu.getBytes();
		// The caller's array must hold the whole response or arraycopy throws
		// IndexOutOfBoundsException; the return value is the number of bytes filled.
		System.arraycopy(binaryResponse, 0, response, 0, binaryResponse.length);
		return binaryResponse.length;
	}

	private native int _icc_open(byte slot, byte voltage, byte[] atr);

	private native int _icc_close(byte slot);

	private native int _icc_set_autoresponse(byte slot, byte autoresp);

	private native int _icc_command(byte slot, byte[] apdu, byte[] responseBytes);

	private native int _icc_check(byte slot);

}
