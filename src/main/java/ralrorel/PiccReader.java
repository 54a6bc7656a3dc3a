/*
 * Drives a contactless card reader through a native library. After open, a card is found either by
 * search, which polls until detection, timeout or searchStop and reports through a PiccInterface
 * callback, or by searchStart followed by repeated piccDetected calls; both paths read the card
 * type and UID with getInfo. APDUs then go through transmit, while halt, waitForRemove and reset
 * act on the current card and update its state number. The m1 methods return raw native codes.
 * Other failures go through IOExceptionProcess.assertIOException and then become a PiccException
 * with text from getExceptionMessage.
 */
package ralrorel;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class PiccReader {
	static {
		System.load("/system/lib/libpospicc.so");
	}

	private static final String TAG = "PiccReader";
	
	private static final boolean LOCAL_DEBUG = true;

	/**
	 * search returns these two codes itself rather than raising them as exceptions.
	 */
	public static final int USER_CANCEL = -100;
	
	public final static int TIMEOUT_ERROR	= -1005;
	
	public final static int PICC_ChipIDErr 		= -3500;
	public final static int PICC_OpenErr 		= -3501;
	public final static int PICC_NotOpen 		= -3502;
	public final static int PICC_ParameterErr 	= -3503;
	public final static int PICC_TxTimerOut 	= -3504;
	public final static int PICC_RxTimerOut 	= -3505;
	public final static int PICC_RxDataOver 	= -3506;
	public final static int PICC_TypeAColl 		= -3507;
	public final static int PICC_FifoOver 		= -3508;
	public final static int PICC_CRCErr 		= -3509;
	public final static int PICC_SOFErr 		= -3510;
	public final static int PICC_ParityErr		= -3511;
	public final static int PICC_KeyFormatErr 	= -3512;
	public final static int PICC_RequestErr 	= -3513;
	public final static int PICC_AntiCollErr 	= -3514;
	public final static int PICC_UidCRCErr 		= -3515;
	public final static int PICC_SelectErr 		= -3516;
	public final static int PICC_RatsErr		= -3517;
	public final static int PICC_AttribErr 		= -3518;
	public final static int PICC_HaltErr		= -3519;
	public final static int PICC_OperateErr		= -3520;
	public final static int PICC_WriteBlockErr	= -3521;
	public final static int PICC_ReadBlockErr	= -3522;
	public final static int PICC_AuthErr		= -3523;
	public final static int PICC_ApduErr		= -3524;
	public final static int PICC_HaveCard		= -3525;
	public final static int PICC_Collision		= -3526;
	public final static int PICC_CardTyepErr	= -3527;
	public final static int PICC_CardStateErr	= -3528;
	public final static int PICC_PCBErr			= -3529;
	public final static int PICC_UidLenErr		= -3530;
	public final static int PICC_ATAErr			= -3531;
	public final static int PICC_ATBErr			= -3532;
	public final static int PICC_NoCard			= -3533;
	
	public final static int PICC_PROTOCOLErr	= -4000;
	
	/**
	 * Volatile flag read by the search loop; search clears it on entry, so searchStop only ends a
	 * search that is already running.
	 */
	private volatile boolean isCancel = false;
	private static class PiccReaderHolder {
		private static PiccReader piccReader = new PiccReader();
	}

	public static PiccReader getInstance() {
		return PiccReaderHolder.piccReader;
	}

	private PiccReader() {
	}
	
	/**
	 * USER_CANCEL, TIMEOUT_ERROR and any code not listed here fall to the default text.
	 */
	private String getExceptionMessage(int reason) {

		String exceptionMessage;

		switch (reason) {
		case PICC_ChipIDErr:
			exceptionMessage = "Chip ID error";
			break;
		case PICC_OpenErr:
			exceptionMessage = "Open module error";
			break;
		case PICC_NotOpen:
			exceptionMessage = "Not Open module";
			break;
		case PICC_ParameterErr:
			exceptionMessage = "Parameter error";
			break;
		case PICC_TxTimerOut:
			exceptionMessage = "Hardware Send timeout";
			break;
		case PICC_RxTimerOut:
			exceptionMessage = "Hardware receive timeout";
			break;
		case PICC_RxDataOver:
			exceptionMessage = "Hardware receive data overflow";
			break;
		case PICC_TypeAColl:
			exceptionMessage = "Type A collision";
			break;
		case PICC_FifoOver:
			exceptionMessage = "Hardware fifo overflow";
			break;
		case PICC_CRCErr:
			exceptionMessage = "CRC error";
			break;
		case PICC_SOFErr:
			exceptionMessage = "SOF error";
			break;
		case PICC_ParityErr:
			exceptionMessage = "Parity error";
			break;
		case PICC_KeyFormatErr:
			exceptionMessage = "Key format error";
			break;
		case PICC_RequestErr:
			exceptionMessage = "Request error";
			break;
		case PICC_AntiCollErr:
			exceptionMessage = "Anti-collision fail";
			break;
		case PICC_UidCRCErr:
			exceptionMessage = "UID CRC error";
			break;
		case PICC_SelectErr:
			exceptionMessage = "Select card error";
			break;
		case PICC_RatsErr:
			exceptionMessage = "RATS error";
			break;
		case PICC_AttribErr:
			exceptionMessage = "attribute error";
			break;
		case PICC_HaltErr:
			exceptionMessage = "Halt card error";
			break;
		case PICC_OperateErr:
			exceptionMessage = "Operate card error";
			break;
		case PICC_WriteBlockErr:
			exceptionMessage = "Write block error";
			break;
		case PICC_ReadBlockErr:
			exceptionMessage = "Read block error";
			break;
		case PICC_AuthErr:
			exceptionMessage = "Authentication failed";
			break;
		case PICC_ApduErr:
			exceptionMessage = "Apdu error";
			break;
		case PICC_HaveCard:
			exceptionMessage = "Have card";
			break;
		case PICC_Collision:
			exceptionMessage = "Collision, more than one card!";
			break;
		case PICC_CardTyepErr:
			exceptionMessage = "Card type error";
			break;
		case PICC_CardStateErr:
			exceptionMessage = "Card state error";
			break;
		case PICC_PCBErr:
			exceptionMessage = "PCB error";
			break;
		case PICC_UidLenErr:
			exceptionMessage = "UID length error";
			break;
		case PICC_ATAErr:
			exceptionMessage = "ATA error";
			break;
		case PICC_ATBErr:
			exceptionMessage = "ATB error";
			break;
		case PICC_NoCard:
			exceptionMessage = "Card lost";
			break;
		case PICC_PROTOCOLErr:
			exceptionMessage = "Card protocol error";
			break;
		default:
			exceptionMessage = "unkown error";
			break;
		}
		return exceptionMessage;
	}

	private void processLocalException(int result) throws PiccException {
		throw new PiccException(getExceptionMessage(result));
	}

	public void open() throws PiccException, IOException {

		int ret = _picc_open();
		if (ret != 0) {
			IOExceptionProcess.assertIOException(ret);
			processLocalException(ret);
		}
	}

	public void close() throws PiccException, IOException {

		int ret = _picc_close();
		if (ret != 0) {
			IOExceptionProcess.assertIOException(ret);
			processLocalException(ret);
		}
	}

	/**
	 * The card type byte is widened to char for the native call; a nonzero start result is
	 * returned at once, without calling the callback.
	 */
	public int search(byte cardType, int timeoutMS,PiccInterface piccInterface) throws PiccException,
			IOException {
		int result = 0;
		
		result = _picc_start_search((char) cardType);
		if (result != 0) {
			return result;
		}
		ContactlessCard contactlessCard = new ContactlessCard();

		long start = System.currentTimeMillis();
		long end = 0;
		isCancel = false;
		
		while(true) {
			end = System.currentTimeMillis();
			// Timeout and cancel both stop the native search before leaving the loop; a detected
			// card ends the loop without that stop call.
			if (end - start >= timeoutMS) {
				result = TIMEOUT_ERROR;
				IOExceptionProcess.assertIOException(_picc_stop_search());
				break;
			}

			if (isCancel == true) {
				result = USER_CANCEL;
				IOExceptionProcess.assertIOException(_picc_stop_search());
				break;
			}

			if (_picc_detected() == 1) {
				contactlessCard = getInfo();
				result = 0;
				break;
			}
		}
		
		// The callback gets the same code that is returned: 0 with the card from getInfo, or
		// TIMEOUT_ERROR or USER_CANCEL with an empty ContactlessCard. If getInfo or a stop call
		// throws, neither the callback nor the return is reached.
		piccInterface.getContactlessCard(result, contactlessCard);
		
		return result;
	}

	public void searchStop() {
		isCancel = true;
	}

	private ContactlessCard getInfo() throws PiccException, IOException {

		// The native layer fills byte 0 with the card type, byte 1 with the UID length and the UID
		// from byte 2 onward; for example receive[1] = 4 puts the UID in receive[2..5].
		byte[] receive = new byte[32];
		IOExceptionProcess.assertIOException(_picc_read_info(receive));
		byte cardType = receive[0];
		byte serialNoLength = receive[1];
		// The length byte is signed, so values from 0x80 up are negative and rejected, as is
		// anything over 30, the room left after the two header bytes.
		if (serialNoLength < 0 || serialNoLength > receive.length - 2) {
			processLocalException(PICC_UidLenErr);
		}
		byte[] serialNo = new byte[serialNoLength];
		System.arraycopy(receive, 2, serialNo, 0, serialNoLength);

		// A card read here starts in state 3.
		ContactlessCard contactlessCard = new ContactlessCard(
				3, cardType, serialNo);
		return contactlessCard;
	}
	
	public ResponseApdu transmit(CommandApdu command) throws PiccException, IOException {
		int ret;
		byte[] commandBytes;
		byte[] responseBytes;
		int responseApduLength;

		commandBytes = command.getTransmitBytes();
		// The response starts with a big-endian count in two bytes, followed by count plus two
		// bytes.
		responseBytes = new byte[550];
		
		ret = _picc_command(commandBytes, responseBytes);
		if (ret != 0) {
			IOExceptionProcess.assertIOException(ret);
			processLocalException(ret);
		}

		responseApduLength = ((responseBytes[0] & 0xff) << 8) + (responseBytes[1] & 0xff);
		// The limit keeps the copy inside the 550-byte buffer: the count may be at most 546, so at
		// most 548 bytes are copied from index 2.
		if (responseApduLength + 2 > responseBytes.length - 2) {
			processLocalException(PICC_ApduErr);
		}
		byte[] responseApdu = new byte[responseApduLength + 2];

		System.arraycopy(responseBytes, 2, responseApdu, 0, responseApdu.length);

		return new ResponseApdu(responseApdu);
	}

	public int transmit(ByteBuffer command, ByteBuffer response) throws PiccException,
			IOException {
		ResponseApdu responseApdu = transmit(new CommandApdu(command));
		byte[] binaryResponse = responseApdu.getBytes();
		// put writes at the buffer's position; with too little room it throws
		// BufferOverflowException.
		response.put(binaryResponse);
		return binaryResponse.length;
	}

	public int transmit(byte[] command, byte[] response) throws PiccException,
			IOException {
		ResponseApdu responseApdu = this.transmit(new CommandApdu(command));
		byte[] binaryResponse = responseApdu.getBytes();
		// The array must fit the whole response or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(binaryResponse, 0, response, 0, binaryResponse.length);
		return binaryResponse.length;
	}

	public void waitForRemove(ContactlessCard contactlessCard) throws PiccException, IOException {

		// A card already in state 0 is skipped with no native call; otherwise state 0 is set only
		// after the native remove returns 0.
		if (contactlessCard.getState() != 0) {
			int ret = _picc_remove();
			if (ret != 0) {
				IOExceptionProcess.assertIOException(ret);
				processLocalException(ret);
			}
			contactlessCard.setState(0);
		}
	}

	public void halt(ContactlessCard contactlessCard) throws PiccException, IOException {

		// A card already in state 4 is skipped, so a second halt never reaches the native layer.
		if (contactlessCard.getState() != 4) {
			int ret = _picc_halt();
			if (ret != 0) {
				IOExceptionProcess.assertIOException(ret);
				processLocalException(ret);
			}
			contactlessCard.setState(4);
		}
	}


	public void reset(ContactlessCard contactlessCard) throws PiccException, IOException {

		// 65 is the type code 'A'
		if (contactlessCard.getType() == 65) {
			// Other card types return without any native call; a failure here raises a
			// PiccException after the IOException check.
			int ret = _picc_reset();
			if (ret != 0) {
				IOExceptionProcess.assertIOException(ret);
				processLocalException(ret);
			}
		}
	}
	
	
	/**
	 * The m1 methods do no error mapping: whatever the native call returns is handed back as is.
	 */
	public int m1Authority(char keyType, char sectorNo, byte[] keyValue, byte[] uid){
		int ret = -1; 

		ret = _picc_m1_authority(keyType, sectorNo, keyValue, uid);

		return ret;
	}
	
	public int m1ReadBlock(char blkNo, byte[] blkValue) {
		int ret = -1;

		ret = _picc_m1_read_block(blkNo, blkValue);

		return ret;
	}
	
	public int m1WriteBlock(char blkNo, byte[] blkValue) {		     
		int ret = -1;
 
		ret = _picc_m1_write_block(blkNo, blkValue);
		
		return ret;
	}
	
	public int m1Operate(char operatortype, char bytBlkNo, byte[] bytVal, char bytUpdBlkNo) {
		int ret = -1;

		ret = _picc_m1_operate(operatortype, bytBlkNo, bytVal, bytUpdBlkNo);
		
		return ret;
	}
	
	/**
	 * Non-blocking start of a search that returns the raw native code; follow it with repeated
	 * piccDetected calls.
	 */
	public int searchStart(byte cardType) {
		return _picc_start_search((char)cardType);
	}
	
	/**
	 * Returns null when no card is detected or when reading the info or resetting fails; in those
	 * failures the exception's stack trace is printed and not passed on.
	 */
	public ContactlessCard piccDetected() {
		if (_picc_detected() == 1) {
			ContactlessCard contactlessCard = new ContactlessCard();
			try {
				contactlessCard = getInfo();
				// A type 65 card is reset right after detection, as reset does, before it is
				// returned.
				if(contactlessCard.getType() == 65) {
					Log.e("PiccReader", "ContactlessCard.TYPE_A");					
					int ret = _picc_reset();
					if (ret != 0) {
						IOExceptionProcess.assertIOException(ret);
						processLocalException(ret);
					}
				}
				return contactlessCard;
			} catch (PiccException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Apart from _picc_detected, where 1 means a card is present, every native result is checked
	 * here as 0 for success; the byte arrays are filled in place.
	 */
	private native int    _picc_open();
	
	private native int    _picc_close();

	private native int    _picc_start_search(char type);
	
	private native int    _picc_stop_search();

	private native int    _picc_detected();
	
	private native int    _picc_read_info(byte[] receive);

	private native int    _picc_command(byte[] commandBytes, byte[] responseBytes);

	private native int    _picc_remove();

	private native int    _picc_halt();

	private native int    _picc_reset();

	private native int    _picc_m1_authority(char type, char blkNo, byte[] password, byte[] serialNo);

	private native int    _picc_m1_read_block(char blkNo, byte[] blkValue);

	private native int    _picc_m1_write_block(char blkNo, byte[] blkValue);

	private native int 	  _picc_m1_operate(char type, char blkNo, byte[] value, char updateBlkNo);
	
}
