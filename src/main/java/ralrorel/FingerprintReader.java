/*
 * Drives a fingerprint reader through one SocketService connection. Each public call packs its
 * integer arguments little-endian into a byte array, adds a four-character command code through
 * fillCommand, sends it with transaction (or with execute when there are no arguments), and turns
 * the SocketResult's retCode and data into a return value or an exception. The static image width,
 * height and type string are shared state: open() or select() set them from the device's reply,
 * and getRawImageBytes, getImageBytes and bytes2Bitmap read them later, so one of those two calls
 * should come before any image call. Multi-step operations load characters into device buffers 1
 * and 2, pause between steps and stop at the first nonzero code. Separate command groups serve the
 * TCSY and WEIER device kinds.
 */
package ralrorel;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

public final class FingerprintReader {
	/**
	 * Library error codes, each a distinct negative value running from -2000 down to -2032.
	 */
	public static final int UNKNOWN_ERROR = -2000;
	public static final int OPERATION_COMMAND_ERROR = -2001;
	public static final int SEND_PACKET_ERROR = -2002;
	public static final int RECV_PACKET_ERROR = -2003;
	public static final int PACKET_SUM_ERROR = -2004;
	public static final int INVALID_STORE_ID = -2005;
	public static final int INVALID_SECURITY_LEVEL = -2006;
	public static final int CREATE_FILE_ERROR = -2007;
	public static final int FILE_NOT_EXISIT = -2008;
	public static final int INVALID_FILE_SIZE = -2009;
	public static final int ALLOCATE_MEMORY_ERROR = -2010;
	public static final int NO_FINGER = -2011;
	public static final int ENROLL_FINGERPRINT_ERROR = -2012;
	public static final int FINGERPRINT_TOO_THIN = -2013;
	public static final int FINGERPRINT_TOO_FAINT = -2014;
	public static final int FINGERPRINT_TOO_DISORDERLY = -2015;
	public static final int FINGERPRINT_CHARACTER_TOO_LITTLE = -2016;
	public static final int NO_MATCHING_FINGERPRINT = -2017;
	public static final int NO_FINGERPRINT_SEARCHED = -2018;
	public static final int COMBINE_CHARACTER_ERROR = -2019;
	public static final int OUT_OF_RANGE = -2020;
	public static final int READ_TEMPLET_FAIL = -2021;
	public static final int UPLOAD_CHARACTER_FAIL = -2022;
	public static final int UPLOAD_IMAGE_ERROR = -2023;
	public static final int DELETE_TEMPLET_FAIL = -2024;
	public static final int EMPTY_TEMPLET_FAIL = -2025;
	public static final int VERIFY_PASSWORD_FAIL = -2026;
	public static final int INVALID_FINGERPRINT_IMAGE = -2027;
	public static final int FINGERPRINT_LIBRARY_EXCEPTION = -2028;
	public static final int INVALID_MODULE_REGISTER = -2029;
	public static final int TIMEOUT_ERROR = -2030;
	public static final int INVALID_PARAM = -2031;
	public static final int OUT_OF_POWER = -2032;

	/**
	 * 最大指纹库容量
	 */
	public static final int FINGERPRINT_LIBRARY_CAPACITY = 1000;

	/**
	 * 指纹特征长度
	 */
	public static final int FINGERPRINT_CHARACTER_LENGTH = 256;

	/**
	 * 指纹模板长度
	 */
	public static final int FINGERPRINT_TEMPLET_LENGTH = 512;

	/**
	 * Four-character command codes that pick the device operation, passed to fillCommand or
	 * execute; each constant has a distinct value.
	 */
	private static final String OPEN_DEVICE = "FP00";

	private static final String CLOSE_DEVICE = "FP01";

	private static final String GET_DEVICE_STATE = "FP02";

	private static final String DETECT_FINGERPRINT = "FP05";

	private static final String SET_SECURE_LEVEL = "FP06";

	private static final String UPLOAD_IMAGE = "FP07";

	private static final String GENERATE_CHARACTER = "FP09";

	private static final String UPLOAD_CHARACTER = "FP10";

	private static final String DOWNLOAD_CHARACTER = "FP11";

	private static final String GENERATE_TEMPLET = "FP12";

	private static final String STORE_TEMPLET = "FP13";

	private static final String FETCH_TEMPLET = "FP14";

	private static final String DELETE_TEMPLET = "FP15";

	private static final String EMPTY_LIBRARY = "FP16";

	private static final String MATCH = "FP17";

	private static final String SEARCH = "FP18";

	private static final String READ_PARAMETER = "FP19";

	private static final String GET_TEMPLET_NUM = "FP20";
	/**
	 * Sent by select() with a type argument, where 0 asks the device to report its own type.
	 */
	private static final String FP_SELECT_TYPE = "FP21";

	/**
	 * TCSY指令
	 * **/
	private static final String TCSY_REGISTER = "FP22";
	private static final String TCSY_CLEAN = "FP23";
	private static final String TCSY_SEARCH = "FP24";
	private static final String TCSY_HAVECOUNT = "FP25";
	
	/**
	 * weier指令
	 * **/
	private static final String WEIER_REGISTER = "FP26";
	private static final String WEIER_GET_FEATURE = "FP27";
	private static final String WEIER_GET_IMAGE = "FP28";
	private static final String WEIER_CHECK = "FP29";
	
	/**
	 * Passed to the SocketService constructor as its buffer size; the largest image payload
	 * decoded here is 36864 bytes (256*288/2), which fits.
	 */
	private static final int MAX_BUFFER_LENGTH = 80000;
	
	/**
	 * Not final because open() and select() overwrite these for each device kind with either
	 * 152x200 or 256x288. Every image buffer, array and bitmap is sized from their values at the
	 * moment of the call.
	 */
	private static  int FINGERPRINT_IMAGE_WIDTH = 152;
	private static  int FINGERPRINT_IMAGE_HEIGHT = 200;
	/**
	 * Pause placed between consecutive commands of a multi-step operation, for example between
	 * loading buffer 1 and loading buffer 2.
	 */
	private static final int DELAY_TIME_MS = 50;
	/**
	 * Chooses the decoder in getRawImageBytes and the pixel placement in bytes2Bitmap; open() and
	 * select() assign "ZHIAN", "TCSY" or "WEIER", and open() can also assign "UNKOWN".
	 */
	private static String FINGERPRINT_TYPE = "ZHIAN";
	

	/**
	 * Single connection carrying every command; it is created once, in the private constructor.
	 */
	private SocketService socketService;
	
	/**
	 * Initialization-on-demand holder: the JVM creates the instance the first time getInstance
	 * touches this class, and class initialization makes that creation thread-safe without
	 * locking.
	 */
	private static class FingerprintReaderHolder {
		private static FingerprintReader fingerprintReader= new FingerprintReader();
	}

	public static FingerprintReader getInstance() {
		return FingerprintReaderHolder.fingerprintReader;
	}

	/**
	 * Private, so getInstance is the only way to reach the reader and all callers share one socket
	 * and one set of static image settings.
	 */
	private FingerprintReader() {
		Log.e("caiym", "-------------------FingerprintReader------------------");
		socketService = new SocketService("bcfpserver", MAX_BUFFER_LENGTH);
	}

	/**
	 * An interrupt is printed and swallowed, so the sleep can end early and the thread's interrupt
	 * flag stays cleared.
	 */
	private void delayMs(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// unhandled
			e.printStackTrace();
		}
	}

	/**
	 * Unpacks two 4-bit pixels per byte. The high nibble is kept in place for the even pixel and
	 * the low nibble is moved to the high position for the odd pixel, so 0x3A gives 0x30 then
	 * 0xA0. The input must be exactly W*H/2 bytes, which is 15200 at 152x200 or 36864 at 256x288;
	 * any other length returns an all-zero image of W*H bytes.
	 */
	private byte[] getImageData_zhian(byte[] data) {
	 	byte[] image = new byte[FINGERPRINT_IMAGE_WIDTH * FINGERPRINT_IMAGE_HEIGHT];
		if ( data.length == FINGERPRINT_IMAGE_WIDTH * FINGERPRINT_IMAGE_HEIGHT / 2 ) {
			for ( int i = 0; i < data.length; i++ ) {
				image[i * 2] = (byte) (data[i] & 0xf0);
				image[i * 2 + 1] = (byte) ((data[i] & 0x0f) << 4);
			}
		}
		return image;
	}
	/**
	 * Hex-encodes the first length bytes as two lowercase digits each, with values up to 0x0F
	 * zero-padded, so {0x05, 0xAB} becomes "05ab". A length larger than arg.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String byteToString(byte[] arg, int length) {
		String str = "", strTemp = "";
		for ( int i = 0; i < length; i++ ) {
			int temp = arg[i] & 0x000000FF;

			if ( temp <= 0x0F ) {
				strTemp = "0";
				strTemp += Integer.toHexString(arg[i] & 0x000000FF);
			} else {
				strTemp = Integer.toHexString(arg[i] & 0x000000FF);
			}
			str = str + strTemp;
		}
		return str;
	}
	
	/**
	 * Unpacks one bit per pixel, most significant bit first: a set bit gives 0 and a clear bit
	 * gives -1 (0xFF). For example, byte 0x80 yields 0 followed by seven 0xFF pixels. The input
	 * must be exactly W*H/8 bytes, which is 3800 at 152x200; any other length returns an all-zero
	 * image.
	 */
	private byte[] getImageData_tcsy(byte[] data) {
	 	byte[] image = new byte[FINGERPRINT_IMAGE_WIDTH * FINGERPRINT_IMAGE_HEIGHT];
		Log.e("caiym", "-------------------length------------------"+data.length);
		if ( data.length == FINGERPRINT_IMAGE_WIDTH * FINGERPRINT_IMAGE_HEIGHT /8 ) {
			Log.e("caiym", "--WIDTH-"+FINGERPRINT_IMAGE_WIDTH+"--HEIGHT--"+FINGERPRINT_IMAGE_HEIGHT);
			for ( int i = 0; i < data.length; i++ ) {
           	    for(int j=0; j<8; j++){
           		   // Shifting left by j moves bit 7-j into bit 7, and the 0x80 mask tests it. The
           		   // sign extension of the byte does not matter because only bit 7 is kept.
           		   if((( data[i] << j ) & 0x80 )>0){
           			image[i*8+j] = 0;
           		   }else{
           			image[i*8+j] = -1;
           		   }
           	    }
			}
		}
		return image;
	}
	
	/**
	 * Copies exactly 1024 bytes to the start of a zeroed W*H buffer, so the image calls can read
	 * W*H bytes. Any other length leaves it all zero.
	 */
	private byte[] getImageData_weier(byte[] data)
	{
	 	byte[] image = new byte[FINGERPRINT_IMAGE_WIDTH * FINGERPRINT_IMAGE_HEIGHT];
	 	Log.e("fingerprint","iImgLen = " + data.length);
	 	if ( data.length == 1024 ) {
			for ( int i = 0; i < data.length; i++ ) {
				image[i] = data[i];
			}
		}
		return image;
	}
	
	
	/**
	 * Fetches the image payload and decodes it with the decoder that matches FINGERPRINT_TYPE. The
	 * result is always W*H bytes, because each decoder allocates that size whether or not the
	 * payload length matched. A nonzero retCode throws IOException before any decoding.
	 */
	private byte[] getRawImageBytes() throws IOException {
		SocketResult socketResult = socketService.execute(UPLOAD_IMAGE, true);
		if ( socketResult.retCode != 0 ) {
			throw new IOException("Get image fail! (code="+socketResult.retCode+")");
		}
		if(FINGERPRINT_TYPE.equals("ZHIAN")){
			return this.getImageData_zhian(socketResult.getData());	
		}else if(FINGERPRINT_TYPE.equals("TCSY")){
			return this.getImageData_tcsy(socketResult.getData());	
		}else if(FINGERPRINT_TYPE.equals("WEIER")){
			return this.getImageData_weier(socketResult.getData());	
		}
		// Reached for any type other than the three named ones, such as "UNKOWN".
		return this.getImageData_zhian(socketResult.getData());	
	}

	/**
	 * Builds a W*H RGB_565 bitmap. Each unsigned gray byte becomes an opaque ARGB value with equal
	 * red, green and blue, so 0x80 becomes 0xFF808080; RGB_565 keeps fewer bits per channel, so
	 * gray levels are quantized. Returns null only for an empty array, which getRawImageBytes does
	 * not produce while W*H is positive.
	 */
	private Bitmap bytes2Bitmap(byte[] data) {
		if ( data.length != 0 ) {
			Bitmap bmp = Bitmap.createBitmap(FINGERPRINT_IMAGE_WIDTH, FINGERPRINT_IMAGE_HEIGHT, Bitmap.Config.RGB_565);
	        int alpha = 255 << 24;
	        for (int height = 0; height < FINGERPRINT_IMAGE_HEIGHT; height++){
	            for (int width = 0; width < FINGERPRINT_IMAGE_WIDTH; width++){
	                int gray = data[height*FINGERPRINT_IMAGE_WIDTH+width] & 0xFF;
	                gray = alpha | (gray << 16) | (gray << 8) | gray;
	                // Pixels are written only for ZHIAN, at their own position, and for TCSY,
	                // mirrored on both axes, which rotates the image 180 degrees; for example,
	                // TCSY's first pixel lands at (151, 199).
	                if(FINGERPRINT_TYPE.equals("ZHIAN")){
	                	bmp.setPixel(width, height, gray);
	                }else if(FINGERPRINT_TYPE.equals("TCSY")){
	                	bmp.setPixel(FINGERPRINT_IMAGE_WIDTH-width-1, FINGERPRINT_IMAGE_HEIGHT-1-height, gray);	
	                }
	            }
	        }
	        return bmp;
		}
		return null;
	}

	/**
	 * Asks the device to turn the current image into a character in buffer 1 or 2. The ID travels
	 * as a 4-byte little-endian int, so 2 becomes {02, 00, 00, 00}. A failure code throws instead
	 * of being returned.
	 */
	private void generateCharacter(int bufferID) throws IOException {
		if ( bufferID != 1 && bufferID != 2 ) {
			throw new IllegalArgumentException("BufferID is illegal");
		}
		byte[] cmdData = new byte[4];	// The order of byte is reversed (low byte first)
		cmdData[0] = (byte) (bufferID & 0xff);
		cmdData[1] = (byte) ((bufferID >> 8) & 0xff);
		cmdData[2] = (byte) ((bufferID >> 16) & 0xff);
		cmdData[3] = (byte) ((bufferID >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(GENERATE_CHARACTER, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		if ( socketResult.retCode != 0 ) {
			throw new IOException("Generate character fail! (error code="+socketResult.retCode+")");
		}
	}

	/**
	 * Returns the raw SocketResult so the caller can read both the code and the character bytes.
	 * No buffer-range check is made here; callers pass 1.
	 */
	private SocketResult uploadCharacter(int bufferID) throws IOException {
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) (bufferID & 0xff);
		cmdData[1] = (byte) ((bufferID >> 8) & 0xff);
		cmdData[2] = (byte) ((bufferID >> 16) & 0xff);
		cmdData[3] = (byte) ((bufferID >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(UPLOAD_CHARACTER, cmdData.length, cmdData);
		return socketService.transaction(cmd, true);
	}

	/**
	 * Payload layout is a 4-byte buffer ID, a 4-byte length, then the character bytes, all
	 * little-endian. For example, a 256-byte character for buffer 2 gives 264 bytes starting
	 * {02,00,00,00,00,01,00,00}. The 512-byte limit lets the same call load both characters and
	 * whole templates.
	 */
	private int downloadCharacter(byte[] character, int bufferID) throws IOException {
		// check the parameter
		if ( bufferID != 1 && bufferID != 2 ) {
			throw new IllegalArgumentException("BufferID is illegal");
		}
		if ( character.length > FINGERPRINT_TEMPLET_LENGTH ) {
			throw new IllegalArgumentException("The character is illegal, it should not exceed "+FINGERPRINT_TEMPLET_LENGTH+" bytes");
		}
		int characterLength = character.length;
		byte[] cmdData = new byte[8 + characterLength];
		if ( bufferID == 1 || bufferID == 2 ) {
			cmdData[0] = (byte) (bufferID & 0xff);
			cmdData[1] = (byte) ((bufferID >> 8) & 0xff);
			cmdData[2] = (byte) ((bufferID >> 16) & 0xff);
			cmdData[3] = (byte) ((bufferID >> 24) & 0xff);
			cmdData[4] = (byte) (characterLength & 0xff);
			cmdData[5] = (byte) ((characterLength >> 8) & 0xff);
			cmdData[6] = (byte) ((characterLength >> 16) & 0xff);
			cmdData[7] = (byte) ((characterLength >> 24) & 0xff);
			System.arraycopy(character, 0, cmdData, 8, characterLength);
		}
		byte[] cmd = socketService.fillCommand(DOWNLOAD_CHARACTER, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		return socketResult.retCode;
	}

	/**
	 * Merges the characters in buffers 1 and 2 into a template on the device; the public callers
	 * then either upload buffer 1 or store it.
	 */
	private int generateTemplet() throws IOException {
		SocketResult socketResult = socketService.execute(GENERATE_TEMPLET, true);
		return socketResult.retCode;
	}

	/**
	 * Payload is the buffer ID followed by the slot number, each 4 bytes little-endian. storeID is
	 * not range-checked here; the public storeTemplet overloads limit it to 0..999 before calling.
	 */
	private int storeTemplet(int bufferID, int storeID) throws IOException {
		// check the parameter
		if ( bufferID != 1 && bufferID != 2 ) {
			throw new IllegalArgumentException("BufferID is illegal");
		}
		byte[] cmdData = new byte[8];
		cmdData[0] = (byte) (bufferID & 0xff);
		cmdData[1] = (byte) ((bufferID >> 8) & 0xff);
		cmdData[2] = (byte) ((bufferID >> 16) & 0xff);
		cmdData[3] = (byte) ((bufferID >> 24) & 0xff);
		cmdData[4] = (byte) (storeID & 0xff);
		cmdData[5] = (byte) ((storeID >> 8) & 0xff);
		cmdData[6] = (byte) ((storeID >> 16) & 0xff);
		cmdData[7] = (byte) ((storeID >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(STORE_TEMPLET, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		return socketResult.retCode;
	}

	/**
	 * Loads the template in slot storeID into the given buffer; the public fetchTemplet then
	 * uploads that buffer to read the bytes.
	 */
	private int fetchTemplet(int bufferID, int storeID) throws IOException {
		// check the parameter
		if ( bufferID != 1 && bufferID != 2 ) {
			throw new IllegalArgumentException("BufferID is illegal");
		}
		byte[] cmdData = new byte[8];
		cmdData[0] = (byte) (bufferID & 0xff);
		cmdData[1] = (byte) ((bufferID >> 8) & 0xff);
		cmdData[2] = (byte) ((bufferID >> 16) & 0xff);
		cmdData[3] = (byte) ((bufferID >> 24) & 0xff);
		cmdData[4] = (byte) (storeID & 0xff);
		cmdData[5] = (byte) ((storeID >> 8) & 0xff);
		cmdData[6] = (byte) ((storeID >> 16) & 0xff);
		cmdData[7] = (byte) ((storeID >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(FETCH_TEMPLET, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		return socketResult.retCode;
	}

	/**
	 * On success, returns the score read little-endian from the first four data bytes, so {0x2C,
	 * 0x01, 0, 0} gives 300. On failure, returns the nonzero code unchanged.
	 */
	private int match() throws IOException {
		SocketResult socketResult = socketService.execute(MATCH, true);
		int ret = socketResult.retCode;
		if ( ret == 0 ) {
			byte[] score = socketResult.getData();
			ret = (score[0] & 0xff) + ((score[1] & 0xff) << 8) + ((score[2] & 0xff) << 16) + ((score[3] & 0xff) << 24);
		}
		return ret;
	}

	/**
	 * startID + searchNumber may be at most 1000: starting at 900 with 100 passes, but 101 throws.
	 * On success, returns the matched slot index decoded little-endian from the reply.
	 */
	private int search(int bufferID, int startID, int searchNumber) throws IOException {
		// check the parameter
		if ( bufferID != 1 && bufferID != 2 ) {
			throw new IllegalArgumentException("BufferID is illegal");
		}
		if ( searchNumber < 0 || startID < 0 || startID + searchNumber > FINGERPRINT_LIBRARY_CAPACITY ) {
			throw new IllegalArgumentException("Please check whethe the start id or search number id out of range");
		}
		byte[] cmdData = new byte[12];
		cmdData[0] = (byte) (bufferID & 0xff);
		cmdData[1] = (byte) ((bufferID >> 8) & 0xff);
		cmdData[2] = (byte) ((bufferID >> 16) & 0xff);
		cmdData[3] = (byte) ((bufferID >> 24) & 0xff);
		cmdData[4] = (byte) (startID & 0xff);
		cmdData[5] = (byte) ((startID >> 8) & 0xff);
		cmdData[6] = (byte) ((startID >> 16) & 0xff);
		cmdData[7] = (byte) ((startID >> 24) & 0xff);
		cmdData[8] = (byte) (searchNumber & 0xff);
		cmdData[9] = (byte) ((searchNumber >> 8) & 0xff);
		cmdData[10] = (byte) ((searchNumber >> 16) & 0xff);
		cmdData[11] = (byte) ((searchNumber >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(SEARCH, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		int ret = socketResult.retCode;
		if ( ret == 0 ) {
			byte[] id = socketResult.getData();
			ret = (id[0] & 0xff) + ((id[1] & 0xff) << 8) + ((id[2] & 0xff) << 16) + ((id[3] & 0xff) << 24);
		}
		return ret;
	}

	/**
	 * Returns the whole parameter block; getSecurityLevel reads the level from bytes 6 and 7.
	 */
	private SocketResult readSystemParameter() throws IOException {
		SocketResult socketResult = socketService.execute(READ_PARAMETER, true);
		return socketResult;
	}

	/**
	 * 读已注册模板数量
	 * @return 已注册模板总数
	 * @throws IOException I/O异常
	 */
	public int readTempletNumber() throws IOException {
		// Returns the count decoded little-endian on success, otherwise the nonzero code.
		SocketResult socketResult = socketService.execute(GET_TEMPLET_NUM, true);
		int ret = socketResult.retCode;
		if ( ret == 0 ) {
			byte[] number = socketResult.getData();
			ret = (number[0] & 0xff) + ((number[1] & 0xff) << 8) + ((number[2] & 0xff) << 16) + ((number[3] & 0xff) << 24);
		}
		return ret;
	}
	
	/**
	 * Sends the type number and then configures: 1 is ZHIAN at 256x288, 2 is TCSY at 152x200, 3 is
	 * WEIER at 152x200 after a one-second pause, and any other value is ZHIAN. With 0, the
	 * device's retCode becomes the type, so a reply code outside 1..3 falls to the ZHIAN default.
	 * With a nonzero argument, the reply code is ignored.
	 */
	public void select(int fingerPrinttype) throws IOException{
		Log.e("caiym", "-------------fingerPrinttype----------------------"+fingerPrinttype);
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) (fingerPrinttype & 0xff);
		cmdData[1] = (byte) ((fingerPrinttype >> 8) & 0xff);
		cmdData[2] = (byte) ((fingerPrinttype >> 16) & 0xff);
		cmdData[3] = (byte) ((fingerPrinttype >> 24) & 0xff);
		//1代表中安 2代表TCSY
		byte[] cmd = socketService.fillCommand(FP_SELECT_TYPE, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		if(fingerPrinttype==0){
			fingerPrinttype = socketResult.retCode;
			byte[] data=socketResult.getData();
			Log.e("caiym", "-------------fingerPrinttype----------------------"+fingerPrinttype);
			Log.e("caiym", "-------------length----------------------"+data.length);
		}
		// Each branch sets the width, height and type together, so the decoders and bitmap sizes
		// stay consistent with one another.
		if(fingerPrinttype == 1){
			Log.e("caiym", "-------------open ZHIAN----------------------");
			FINGERPRINT_IMAGE_WIDTH = 256;
			FINGERPRINT_IMAGE_HEIGHT = 288;
			FINGERPRINT_TYPE = "ZHIAN";
		}else if(fingerPrinttype == 2){
			Log.e("caiym", "-------------open TCSY----------------------");
			FINGERPRINT_IMAGE_WIDTH = 152;
			FINGERPRINT_IMAGE_HEIGHT = 200;
			FINGERPRINT_TYPE = "TCSY";
		}else if(fingerPrinttype == 3){
			Log.e("caiym", "-------------open WEIER----------------------");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			FINGERPRINT_IMAGE_WIDTH = 152;
			FINGERPRINT_IMAGE_HEIGHT = 200;
			FINGERPRINT_TYPE = "WEIER";
			
		}else
		{
			Log.e("caiym", "-------------open ZHIAN----------------------");
			FINGERPRINT_IMAGE_WIDTH = 256;
			FINGERPRINT_IMAGE_HEIGHT = 288;
			FINGERPRINT_TYPE = "ZHIAN";
		}
	}
	
	/**
	 * Reads the device type from the retCode of the open command, using it only when the reply
	 * carries exactly two data bytes; otherwise ZHIAN at 256x288 is assumed. A nonzero retCode is
	 * treated as a type, not as an error. A type other than 1 or 2 sets only the type string, so
	 * the previous width and height stay in force.
	 */
	public void open() throws IOException {
		int fingerPrinttype = 0;
		SocketResult socketResult = socketService.execute(OPEN_DEVICE, true);
		fingerPrinttype = socketResult.retCode;
		byte[] data=socketResult.getData();
		Log.e("caiym", "-------------fingerPrinttype----------------------"+fingerPrinttype);
		Log.e("caiym", "-------------length----------------------"+data.length);
		if(data.length == 2){
			if(fingerPrinttype == 1){
				Log.e("caiym", "-------------open ZHIAN----------------------");
				FINGERPRINT_IMAGE_WIDTH = 256;
				FINGERPRINT_IMAGE_HEIGHT = 288;
				FINGERPRINT_TYPE = "ZHIAN";
			}else if(fingerPrinttype == 2){
				Log.e("caiym", "-------------open TCSY----------------------");
				FINGERPRINT_IMAGE_WIDTH = 152;
				FINGERPRINT_IMAGE_HEIGHT = 200;
				FINGERPRINT_TYPE = "TCSY";
			}else
			{
				// With this value, getRawImageBytes falls back to the zhian decoding and
				// bytes2Bitmap sets no pixels.
				FINGERPRINT_TYPE = "UNKOWN";
			}
		}else{
			Log.e("caiym", "-------------open ZHIAN----------------------");
			FINGERPRINT_IMAGE_WIDTH = 256;
			FINGERPRINT_IMAGE_HEIGHT = 288;
			FINGERPRINT_TYPE = "ZHIAN";
		}
	}

	/**
	 * 关闭指纹器
	 * @throws IOException I/O异常
	 */
	public void close() throws IOException {
		// The reply code is discarded.
		socketService.execute(CLOSE_DEVICE, true);
	}

	/**
	 * 获取指纹器状态
	 * @return 错误码
	 * @throws IOException I/O异常
	 */
	public int getState() throws IOException {
		// Returns the device's code as-is, with 0 meaning success.
		SocketResult socketResult = socketService.execute(GET_DEVICE_STATE, true);
		return socketResult.retCode;
	}

	/**
	 * 检测手指状态
	 * @param timeoutMs 超时时长
	 * @return 错误码
	 * @throws IOException I/O异常
	 * @throws IllegalArgumentException 非法参数异常
	 */
	public int detectFinger(int timeoutMs) throws IOException {
		// The timeout is sent as 4 bytes little-endian, so 3000 becomes {B8, 0B, 00, 00}; zero is
		// allowed and only negative values throw.
		if ( timeoutMs < 0 ) {
			throw new IllegalArgumentException("timeoutMs must not be negative");
		}
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) (timeoutMs & 0xff);
		cmdData[1] = (byte) ((timeoutMs >> 8) & 0xff);
		cmdData[2] = (byte) ((timeoutMs >> 16) & 0xff);
		cmdData[3] = (byte) ((timeoutMs >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(DETECT_FINGERPRINT, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		return socketResult.retCode;
	}

	/**
	 * 设置安全等级
	 * @param level 安全等级（1～5）
	 * @return 错误码
	 * @throws IOException I/O异常
	 * @throws IllegalArgumentException 参数异常
	 */
	public int setSecurityLevel(int level) throws IOException {
		
		// Levels outside 1..5 throw before anything is sent.
		if ( level > 5 || level < 1 ) {
			throw new IllegalArgumentException("Security level should range from 1 to 5");
		}
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) (level & 0xff);
		cmdData[1] = (byte) ((level >> 8) & 0xff);
		cmdData[2] = (byte) ((level >> 16) & 0xff);
		cmdData[3] = (byte) ((level >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(SET_SECURE_LEVEL, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		return socketResult.retCode;
	}

	/**
	 * 获取安全等级
	 * @return 错误码或安全等级（1～5）
	 * @throws IOException I/O异常
	 */
	public int getSecurityLevel() throws IOException {
		SocketResult socketResult = readSystemParameter();
		if ( socketResult.retCode == 0 ) {
			byte[] sysParam = socketResult.getData();
			// Unlike the rest of the class, this reads big-endian, with byte 6 high and byte 7
			// low, so {…, 0x00, 0x03} gives level 3. On failure, the code is returned in the same
			// int.
			int securityLevel = (sysParam[7] & 0xff) + ((sysParam[6] & 0xff) << 8);
			return securityLevel;
		} else {
			return socketResult.retCode;
		}
	}

	/**
	 * 上传图片
	 * @return 图片像素的字节数组
	 * @throws IOException I/O异常
	 */
    public byte[][] getImageBytes() throws IOException {
	    // Copies the flat row-major buffer into rows: pixel (x, y) comes from index y*W + x. There
	    // is no TCSY rotation here, unlike bytes2Bitmap.
	    byte[] rawBytes = getRawImageBytes();

	    byte[][] image = new byte[FINGERPRINT_IMAGE_HEIGHT][FINGERPRINT_IMAGE_WIDTH];
	    for ( int height=0; height < FINGERPRINT_IMAGE_HEIGHT; height++ ) {
		    for ( int width=0; width < FINGERPRINT_IMAGE_WIDTH; width++ ) {
			    image[height][width] = rawBytes[height*FINGERPRINT_IMAGE_WIDTH+width];
		    }
	    }
	    return image;
    }

    /**
     * 上传图片，并转化为位图
     * @return 位图
     * @throws IOException I/O异常
     */
	public Bitmap getImage() throws IOException {
		// Decodes with the current device type, then renders; see bytes2Bitmap for how each type
		// is placed.
		byte[] image = getRawImageBytes();
		return bytes2Bitmap(image);
	}

    /**
     * 上传特征
     * @return 特征字节数组
     * @throws IOException I/O异常
     */
	public byte[] getCharacter() throws IOException {
		// Generates a character in buffer 1 from the image the device currently holds, waits 50
		// ms, uploads buffer 1 and keeps the first 256 bytes. Generation failure throws inside
		// generateCharacter; an upload failure or a payload shorter than 256 bytes throws here.
		byte[] character = null;
		generateCharacter(1);
		delayMs(DELAY_TIME_MS);
		SocketResult socketResult = uploadCharacter(1);
		int ret = socketResult.retCode;
		byte[] temp = socketResult.getData();
		if ( ret == 0 && temp.length >= FINGERPRINT_CHARACTER_LENGTH ) {
			character = new byte[FINGERPRINT_CHARACTER_LENGTH];
			System.arraycopy(temp, 0, character, 0, FINGERPRINT_CHARACTER_LENGTH);
		} else {
			throw new IOException("Upload character fail! (error code="+socketResult.retCode+")");
		}
		return character;
	}

    /**
     * 生成模板
     * @param character1 特征1
     * @param character2 特征2
     * @param templet 模板
     * @return 错误码
     * @throws IOException I/O异常
     * @throws ArrayIndexOutOfBoundsException 数组越界异常
     */
	public int generateTemplet(byte[] character1, byte[] character2, byte[] templet) throws IOException {
		// templet must hold at least 512 bytes. The sequence loads character1 into buffer 1 and
		// character2 into buffer 2, merges them, then uploads buffer 1, stopping at the first
		// nonzero code.
		if ( templet.length < FINGERPRINT_TEMPLET_LENGTH ) {
			throw new ArrayIndexOutOfBoundsException("Parameter 3 templet not be smaller than "+FINGERPRINT_TEMPLET_LENGTH+" bytes.");
		}
		int ret = downloadCharacter(character1, 1);
		if ( ret == 0 ) {
			delayMs(DELAY_TIME_MS);
			ret = downloadCharacter(character2, 2);
			if ( ret == 0 ) {
				delayMs(DELAY_TIME_MS);
				ret = generateTemplet();
				if ( ret == 0 ) {
					delayMs(DELAY_TIME_MS);
					SocketResult socketResult = uploadCharacter(1);
					ret = socketResult.retCode;
					byte[] temp = socketResult.getData();
					// Copies the whole payload whatever the upload's code, and that code is
					// returned; a payload longer than templet makes arraycopy throw.
					System.arraycopy(temp, 0, templet, 0, temp.length);
				}
			}
		}
		return ret;
	}

	/**
	 * 模板入库
	 * @param templet 模板
	 * @param storeID 存储索引
	 * @return 错误码
	 * @throws IOException I/O异常
	 * @throws IllegalArgumentException 非法参数异常
	 * @throws ArrayIndexOutOfBoundsException 数组越界异常
	 */
	public int storeTemplet(byte[] templet, int storeID) throws IOException {
		// The template goes into buffer 1 and is then stored in slot 0..999, the same range as the
		// library capacity of 1000.
		if ( templet.length > FINGERPRINT_TEMPLET_LENGTH ) {
			throw new ArrayIndexOutOfBoundsException("Templet should not exceed "+FINGERPRINT_TEMPLET_LENGTH+" bytes");
		}
		if(storeID < 0 || storeID > 999){
			throw new IllegalArgumentException("store id is out of range");
		}
		int bufferID = 1;
		int ret = downloadCharacter(templet, bufferID);
		if ( ret == 0 ) {
			delayMs(DELAY_TIME_MS);
			ret = storeTemplet(bufferID, storeID);
		}
		return ret;
	}

	/**
	 * 存入模板
	 * @param character1 特征1
	 * @param character2 特征2
	 * @param storeID 存储索引
	 * @return 错误码
	 * @throws IOException I/O异常
	 * @throws IllegalArgumentException 非法参数异常
	 * @throws ArrayIndexOutOfBoundsException 数组越界异常
	 */
	public int storeTemplet(byte[] character1, byte[] character2, int storeID) throws IOException {
		// Each character may be at most 256 bytes here, although downloadCharacter alone would
		// accept 512.
		if ( character1.length > FINGERPRINT_CHARACTER_LENGTH || character2.length > FINGERPRINT_CHARACTER_LENGTH ) {
			throw new ArrayIndexOutOfBoundsException("Each character should not exceed "+FINGERPRINT_CHARACTER_LENGTH+" bytes");
		}
		if(storeID < 0 || storeID > 999){
			throw new IllegalArgumentException("store id is out of range");
		}
		// Same steps as generateTemplet(byte[], byte[], byte[]), except that the merged buffer 1
		// is stored in a slot instead of being uploaded.
		int ret = downloadCharacter(character1, 1);
		if ( ret == 0 ) {
			delayMs(DELAY_TIME_MS);
			ret = downloadCharacter(character2, 2);
			if ( ret == 0 ) {
				delayMs(DELAY_TIME_MS);
				ret = generateTemplet();
				if ( ret == 0 ) {
					delayMs(DELAY_TIME_MS);
					ret = storeTemplet(1, storeID);
				}
			}
		}
		return ret;
	}

    /**
     * 模板下载
     * @param storeID 存储索引（0～999）
     * @param templet 模板字节数组
     * @return 错误码
     * @throws IOException I/O异常
     * @throws IllegalArgumentException 非法参数异常
     */
	public int fetchTemplet(int storeID, byte[] templet) throws IOException {
		// Loads the slot into buffer 1 and uploads it into the caller's array. templet's size is
		// not checked, so it must be at least as long as the returned payload, and the copy
		// happens whatever the upload's code.
		if ( storeID < 0 || storeID > 999 ) {
			throw new IllegalArgumentException("store id is out of range");
		}
		int bufferID = 1;
		int ret = fetchTemplet(bufferID, storeID);
		if ( ret == 0 ) {
			delayMs(DELAY_TIME_MS);
			SocketResult socketResult = uploadCharacter(bufferID);
			ret = socketResult.retCode;
			byte[] temp = socketResult.getData();
			System.arraycopy(temp, 0, templet, 0, temp.length);
		}
		return ret;
	}

	/**
	 * 从特征库中删除模板
	 * @param startID 要删除的开始索引
	 * @param deleteNumber 删除数量
	 * @return 错误码
	 * @throws IOException I/O异常
	 * @throws IllegalArgumentException 非法参数异常
	 */
	public int deleteTemplet(int startID, int deleteNumber) throws IOException {
		// check parameter
		if ( deleteNumber < 0 || startID < 0 || startID + deleteNumber > FINGERPRINT_LIBRARY_CAPACITY ) {
			throw new IllegalArgumentException("Delete ID is out of range");
		}
		byte[] cmdData = new byte[8];
		cmdData[0] = (byte) (startID & 0xff);
		cmdData[1] = (byte) ((startID >> 8) & 0xff);
		cmdData[2] = (byte) ((startID >> 16) & 0xff);
		cmdData[3] = (byte) ((startID >> 24) & 0xff);
		cmdData[4] = (byte) (deleteNumber & 0xff);
		cmdData[5] = (byte) ((deleteNumber >> 8) & 0xff);
		cmdData[6] = (byte) ((deleteNumber >> 16) & 0xff);
		cmdData[7] = (byte) ((deleteNumber >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(DELETE_TEMPLET, cmdData.length, cmdData);
		SocketResult socketResult =  socketService.transaction(cmd, true);
		return socketResult.retCode;
	}

	/**
	 * 清空特征库
	 * @return 错误码
	 * @throws IOException I/O异常
	 */
	public int clearLibrary() throws IOException {
		// Returns the device's code for clearing all slots.
		SocketResult socketResult = socketService.execute(EMPTY_LIBRARY, true);
		return socketResult.retCode;
	}

	/**
	 * 匹配
	 * @param character1 特征1
	 * @param character2 特征2
	 * @return 匹配分数
	 * @throws IOException I/O异常
	 */
	public int match(byte[] character1, byte[] character2) throws IOException {
		// Returns the score from match() or the first nonzero code. The characters have no length
		// check beyond the 512-byte limit in downloadCharacter.
		int ret = downloadCharacter(character1, 1);
		if ( ret == 0 ) {
			delayMs(DELAY_TIME_MS);
			ret = downloadCharacter(character2, 2);
			if ( ret == 0 ) {
				delayMs(DELAY_TIME_MS);
				ret = match();
			}
		}
		return ret;
	}

	/**
	 * 搜索
	 * @param character 待搜索的特征
	 * @param startID 开始索引
	 * @param searchNumber 搜索数量
	 * @return 有匹配的模板，返回索引；否则，返回错误码
	 * @throws IOException I/O异常
	 */
	public int search(byte[] character, int startID, int searchNumber) throws IOException {
		// The character is sent before search() validates startID and searchNumber, so an
		// out-of-range request throws only after buffer 1 has been overwritten.
		int ret = downloadCharacter(character, 1);
		if ( ret == 0 ) {
			delayMs(DELAY_TIME_MS);
			ret = search(1, startID, searchNumber);
		}
		return ret;
	}

    /**
     * 将字节数组转换成整型(低位在前，高位在后)
     * @param bRefArr 字节数组
     * @return 整型数
     */
	public static int toInt(byte[] bRefArr) {
        // Sums bytes little-endian for any array length, so {0x2C, 0x01} gives 300 and an empty
        // array gives 0. Java masks int shift counts to 5 bits, so a fifth byte shifts by 0 and is
        // added into the low bits.
        int iOutcome = 0;
        byte bLoop;
        for (int i = 0; i < bRefArr.length;  i++) {
            bLoop = bRefArr[i];
            iOutcome += (bLoop  & 0xFF) << (8 *  i );
        }
        return iOutcome;
    }
	
	/**
	 * 统计指纹器中的注册指纹数量
	 * @return 注册指纹数量
	 * @throws IOException I/O异常
	 */
	public int  haveResiterFingerCount() throws IOException {
		// Sends index 0 as the argument. Returns the count decoded with toInt on success, and 0
		// when the code is nonzero, so a failure and an empty library give the same result.
		int index=0;
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) (index & 0xff);
		cmdData[1] = (byte) ((index >> 8) & 0xff);
		cmdData[2] = (byte) ((index >> 16) & 0xff);
		cmdData[3] = (byte) ((index >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(TCSY_HAVECOUNT, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		if(socketResult.retCode==0)
		{
 		   byte[] retIndex=socketResult.getData();
 		   index=toInt(retIndex);
		 }
		Log.e("caiym", "--------------index--------"+index);
		return index;
		
	}

	/**
	 * 清空指纹器中的所有指纹
	 *
	 * @return false 清空所有指纹失败    true 清空所有指纹成功
	 * @throws NullPointerException 空指针异常
	 * @throws IOException I/O异常
	 */
	public boolean cleanFinger(int index) throws NullPointerException, IOException {
		// index is sent as 4 bytes little-endian; the result is true only for code 0.
		byte[] cmdData = new byte[4];
		cmdData[0] = (byte) (index & 0xff);
		cmdData[1] = (byte) ((index >> 8) & 0xff);
		cmdData[2] = (byte) ((index >> 16) & 0xff);
		cmdData[3] = (byte) ((index >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(TCSY_CLEAN, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		if(socketResult.retCode==0)
    	{
    	   return true;
    	}
		else
		{
		   return false;
		}
	}
	
	/**
	 * 注册指纹
	 * @param id 学号
	 * @param index 保存的指纹ID
	 * @return 注册成功保存的指纹或null：注册失败或无指纹信息
	 * @throws NullPointerException 空指针异常
	 * @throws IOException I/O异常
	 */
    public byte[] resiterFinger(String id,int index) throws NullPointerException, IOException {
    	// Payload is a 4-byte index, a 4-byte id length, then the id bytes encoded with the
    	// platform default charset, since getBytes() takes no charset. Returns the reply data on
    	// code 0, otherwise null; a null id throws NullPointerException.
    	byte[] character_data=null;
		byte[] id_table = id.getBytes();		
		int id_length = id_table.length;
		byte[] cmdData = new byte[8+id_length];
		cmdData[0] = (byte) (index & 0xff);
	    cmdData[1] = (byte) ((index >> 8) & 0xff);
	    cmdData[2] = (byte) ((index >> 16) & 0xff);
	    cmdData[3] = (byte) ((index >> 24) & 0xff);
	    cmdData[4] = (byte) (id_length & 0xff);
		cmdData[5] = (byte) ((id_length >> 8) & 0xff);
		cmdData[6] = (byte) ((id_length >> 16) & 0xff);
		cmdData[7] = (byte) ((id_length >> 24) & 0xff);
		System.arraycopy(id_table, 0, cmdData, 8, id_length);
		byte[] cmd = socketService.fillCommand(TCSY_REGISTER, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		if(socketResult.retCode==0)
    	{
		   	character_data = socketResult.getData();
    	}
		 return character_data;
    	
    }
    
    /**
	 * 匹配指纹
	 * @return  匹配的人的学号或者匹配错误时返回错误信息
	 * @throws IOException I/O异常
	 */
    public String searchFinger() throws IOException {
		// Decodes the reply with the platform default charset on code 0; otherwise returns the
		// empty string.
		String id="";
		SocketResult socketResult = socketService.execute(TCSY_SEARCH, true);

		if(socketResult.retCode==0)
    	{
    	   id = new String(socketResult.getData());
    	}

		Log.e("caiym", "------------id=------------"+id);
		return id;
	}
 
    /**
     * 上传微儿指纹器特征
     * 
     * **/
    public byte[] wererGetFeature(int timeoutMs) throws IOException {
    	// Sends the timeout little-endian and returns the feature payload on code 0, otherwise
    	// null. The payload is logged as a decimal array, as its length and as hex.
    	byte[] cmdData = new byte[4];
    	cmdData[0] = (byte) (timeoutMs & 0xff);
    	cmdData[1] = (byte) ((timeoutMs >> 8) & 0xff);
    	cmdData[2] = (byte) ((timeoutMs >> 16) & 0xff);
    	cmdData[3] = (byte) ((timeoutMs >> 24) & 0xff);
    	byte[] featureData = null;
		byte[] cmd = socketService.fillCommand(WEIER_GET_FEATURE, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		if (socketResult.retCode == 0) {
			featureData = socketResult.getData();
		}
		if (featureData != null) {
			Log.e("caiym", "-------featureData------"+Arrays.toString(featureData));
			Log.e("caiym", "-------featureData------"+featureData.length);
			Log.e("caiym", "featureData [last]: "+byteToString(featureData, featureData.length));
		}
		return featureData;
	}
    
    /**
     * 发送一个注册包
     * 
     * **/
    public byte[] wererRegister(int timeoutMs) throws IOException {
    	// Same framing as wererGetFeature with the register command: returns the payload on code
    	// 0, otherwise null, and logs its length and hex form.
    	byte[] cmdData = new byte[4];
    	cmdData[0] = (byte) (timeoutMs & 0xff);
    	cmdData[1] = (byte) ((timeoutMs >> 8) & 0xff);
    	cmdData[2] = (byte) ((timeoutMs >> 16) & 0xff);
    	cmdData[3] = (byte) ((timeoutMs >> 24) & 0xff);
    	byte[] templetData = null;
		byte[] cmd = socketService.fillCommand(WEIER_REGISTER, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		if (socketResult.retCode == 0) {
			templetData = socketResult.getData();
		}
		if (templetData != null) {
			Log.e("caiym", "-------templetData------"+templetData.length);
			Log.e("caiym", "templetData [last]: "+byteToString(templetData, templetData.length));
		}
		return templetData;
	}
    
    /**
     * 上传图片数据
     * 
     * **/
    public byte[] wererGetImage(int timeoutMs) throws IOException {
    	// Returns the raw image payload on code 0, otherwise null. This path does not decode the
    	// image; getImageData_weier is used only through getRawImageBytes.
    	byte[] cmdData = new byte[4];
    	byte[] szImageData = null;
    	cmdData[0] = (byte) (timeoutMs & 0xff);
    	cmdData[1] = (byte) ((timeoutMs >> 8) & 0xff);
    	cmdData[2] = (byte) ((timeoutMs >> 16) & 0xff);
    	cmdData[3] = (byte) ((timeoutMs >> 24) & 0xff);
		byte[] cmd = socketService.fillCommand(WEIER_GET_IMAGE, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		if (socketResult.retCode == 0) {
			szImageData = socketResult.getData();
		}
		if (szImageData != null) {
			Log.e("caiym", "-------szImageData------"+szImageData.length);
			Log.e("caiym", "szImageData [last]: "+byteToString(szImageData, szImageData.length));
		}
		return szImageData;
	}
    
    /**
     * 返回当前手指状态
     * 
     * **/
    public byte[] weierCheckon(int timeoutMs) throws IOException {
    	// Returns the finger-state bytes on code 0, otherwise null; only the first byte is logged,
    	// and only when the payload is non-empty.
    	byte[] cmdData = new byte[4];
    	cmdData[0] = (byte) (timeoutMs & 0xff);
    	cmdData[1] = (byte) ((timeoutMs >> 8) & 0xff);
    	cmdData[2] = (byte) ((timeoutMs >> 16) & 0xff);
    	cmdData[3] = (byte) ((timeoutMs >> 24) & 0xff);
    	byte[] iFingerFlag = null;
		byte[] cmd = socketService.fillCommand(WEIER_CHECK, cmdData.length, cmdData);
		SocketResult socketResult = socketService.transaction(cmd, true);
		if (socketResult.retCode == 0) {
			iFingerFlag = socketResult.getData();
		}
		if (iFingerFlag != null && iFingerFlag.length > 0) {
			Log.e("caiym", "-----------iFingerFlag---------"+iFingerFlag[0]);
		}
		return iFingerFlag;
	}


}
