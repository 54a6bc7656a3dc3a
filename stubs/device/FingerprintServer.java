/*
 * Stand-in for bcfpserver, the terminal's fingerprint server, run in the test's own process: it
 * answers the frames that ralrorel.SocketService writes (command, length, data) with a reply
 * (code, length, data), numbers 4 bytes low byte first. It holds the module type (1 ZHIAN, 2 TCSY,
 * 3 WEIER), a finger that a test puts on the sensor (256 bytes that stand for it), two character
 * buffers, 1000 template slots, the security level, and the TCSY enrolments. Characters are the
 * finger's bytes; a template is two equal characters joined; a match scores the equal bytes.
 */
package device;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FingerprintServer {
	public static final String NAME = "bcfpserver";

	private static final int NO_FINGER = -2011;
	private static final int NO_MATCHING_FINGERPRINT = -2017;
	private static final int NO_FINGERPRINT_SEARCHED = -2018;
	private static final int COMBINE_CHARACTER_ERROR = -2019;
	private static final int INVALID_STORE_ID = -2005;
	private static final int READ_TEMPLET_FAIL = -2021;
	private static final int UPLOAD_CHARACTER_FAIL = -2022;
	private static final int OPERATION_COMMAND_ERROR = -2001;

	private static int moduleType;
	private static boolean opened;
	private static byte[] finger;
	private static byte[][] buffers;
	private static byte[][] templets;
	private static int securityLevel;
	private static Map<String, byte[]> enrolled;

	static {
		reset();
	}

	private FingerprintServer() {
	}

	public static void setModuleType(int type) {
		moduleType = type;
	}

	/** null lifts the finger off the sensor. */
	public static void putFinger(byte[] character) {
		finger = character;
	}

	public static void reset() {
		moduleType = 1;
		opened = false;
		finger = null;
		buffers = new byte[3][];
		templets = new byte[1000][];
		securityLevel = 3;
		enrolled = new LinkedHashMap<>();
	}

	private static byte[] reply(int retCode, byte[] data) {
		return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
				.putInt(retCode).putInt(data.length).put(data).array();
	}

	private static byte[] reply(int retCode) {
		return reply(retCode, new byte[0]);
	}

	private static byte[] number(int value) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
	}

	/** True when the frame holds its header and all the data its length names. */
	static boolean isWhole(byte[] frame) {
		return frame.length >= 8
				&& frame.length >= 8 + ByteBuffer.wrap(frame, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private static int pixel(int i) {
		return finger[i % 256] & 0xff;
	}

	/** The finger's image packed as the module sends it: pixel i is byte i of the finger, repeated. */
	private static byte[] image() {
		if (moduleType == 1) {
			byte[] image = new byte[256 * 288 / 2];
			for (int i = 0; i < image.length; i++)
				image[i] = (byte) (pixel(2 * i) & 0xf0 | pixel(2 * i + 1) >> 4);
			return image;
		}
		if (moduleType == 2) {
			byte[] image = new byte[152 * 200 / 8];
			for (int i = 0; i < image.length; i++)
				for (int j = 0; j < 8; j++)
					image[i] |= (pixel(8 * i + j) & 0x80) >> j;
			return image;
		}
		byte[] image = new byte[1024];
		for (int i = 0; i < image.length; i++)
			image[i] = (byte) pixel(i);
		return image;
	}

	private static byte[] joined(byte[] first, byte[] second) {
		byte[] templet = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, templet, first.length, second.length);
		return templet;
	}

	static byte[] answer(byte[] frame) {
		String command = new String(frame, 0, 4, StandardCharsets.US_ASCII);
		ByteBuffer data = ByteBuffer.wrap(frame, 8, frame.length - 8).order(ByteOrder.LITTLE_ENDIAN);
		switch (command) {
		case "FP00":
			opened = true;
			return reply(moduleType, new byte[] {(byte) moduleType, 0});
		case "FP01":
			opened = false;
			return reply(0);
		case "FP02":
			return reply(opened ? 0 : OPERATION_COMMAND_ERROR);
		case "FP05":
			return reply(finger != null ? 0 : NO_FINGER);
		case "FP06":
			securityLevel = data.getInt();
			return reply(0);
		case "FP07":
			return finger == null ? reply(NO_FINGER) : reply(0, image());
		case "FP09":
			if (finger == null)
				return reply(NO_FINGER);
			buffers[data.getInt()] = finger.clone();
			return reply(0);
		case "FP10": {
			byte[] buffer = buffers[data.getInt()];
			return buffer == null ? reply(UPLOAD_CHARACTER_FAIL) : reply(0, buffer);
		}
		case "FP11": {
			int bufferID = data.getInt();
			buffers[bufferID] = new byte[data.getInt()];
			data.get(buffers[bufferID]);
			return reply(0);
		}
		case "FP12":
			if (buffers[1] == null || !Arrays.equals(buffers[1], buffers[2]))
				return reply(COMBINE_CHARACTER_ERROR);
			buffers[1] = joined(buffers[1], buffers[2]);
			return reply(0);
		case "FP13": {
			byte[] buffer = buffers[data.getInt()];
			int storeID = data.getInt();
			if (storeID < 0 || storeID >= templets.length)
				return reply(INVALID_STORE_ID);
			templets[storeID] = buffer.clone();
			return reply(0);
		}
		case "FP14": {
			int bufferID = data.getInt();
			int storeID = data.getInt();
			if (storeID < 0 || storeID >= templets.length)
				return reply(INVALID_STORE_ID);
			if (templets[storeID] == null)
				return reply(READ_TEMPLET_FAIL);
			buffers[bufferID] = templets[storeID].clone();
			return reply(0);
		}
		case "FP15": {
			int start = data.getInt();
			Arrays.fill(templets, start, start + data.getInt(), null);
			return reply(0);
		}
		case "FP16":
			templets = new byte[1000][];
			return reply(0);
		case "FP17": {
			int length = Math.max(buffers[1].length, buffers[2].length);
			int score = 0;
			for (int i = 0; i < Math.min(buffers[1].length, buffers[2].length); i++)
				score += buffers[1][i] == buffers[2][i] ? 1 : 0;
			return score * 2 < length ? reply(NO_MATCHING_FINGERPRINT) : reply(0, number(score));
		}
		case "FP18": {
			byte[] character = buffers[data.getInt()];
			int start = data.getInt();
			int end = start + data.getInt();
			for (int id = start; id < end; id++)
				if (templets[id] != null && templets[id].length >= character.length
						&& Arrays.equals(Arrays.copyOf(templets[id], character.length), character))
					return reply(0, number(id));
			return reply(NO_FINGERPRINT_SEARCHED);
		}
		case "FP19": {
			byte[] parameters = new byte[16];
			parameters[6] = (byte) (securityLevel >> 8);
			parameters[7] = (byte) securityLevel;
			return reply(0, parameters);
		}
		case "FP20": {
			int count = 0;
			for (byte[] templet : templets)
				count += templet != null ? 1 : 0;
			return reply(0, number(count));
		}
		case "FP21": {
			int type = data.getInt();
			if (type == 0)
				return reply(moduleType);
			moduleType = type;
			return reply(0);
		}
		case "FP22": {
			data.getInt();
			byte[] id = new byte[data.getInt()];
			data.get(id);
			if (finger == null)
				return reply(NO_FINGER);
			enrolled.put(new String(id, StandardCharsets.UTF_8), finger.clone());
			return reply(0, finger);
		}
		case "FP23":
			enrolled.clear();
			return reply(0);
		case "FP24":
			if (finger == null)
				return reply(NO_FINGER);
			for (Map.Entry<String, byte[]> enrolment : enrolled.entrySet())
				if (Arrays.equals(enrolment.getValue(), finger))
					return reply(0, enrolment.getKey().getBytes(StandardCharsets.UTF_8));
			return reply(NO_FINGERPRINT_SEARCHED);
		case "FP25":
			return reply(0, number(enrolled.size()));
		case "FP26":
			return finger == null ? reply(NO_FINGER) : reply(0, joined(finger, finger));
		case "FP27":
			return finger == null ? reply(NO_FINGER) : reply(0, finger);
		case "FP28":
			return finger == null ? reply(NO_FINGER) : reply(0, image());
		case "FP29":
			return reply(0, new byte[] {(byte) (finger != null ? 1 : 0)});
		default:
			return reply(OPERATION_COMMAND_ERROR);
		}
	}
}
