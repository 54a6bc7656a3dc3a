/*
 * Reads the device serial number from a fixed text file and serves it through one shared instance.
 * getDeviceID turns a missing value into an empty string and limits the result to at most 14
 * characters.
 */
package ralrorel;

import android.annotation.SuppressLint;

import com.s1000.procduct.test.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class HardwareDevice {

    // SN num
	private static final String SN_FILE_PATH = "/data/data/com.android.systemui/files/sn.txt";

	private static final String TAG = "HardwareDevice";

	// sHardwareDevice is singleton
	private static class HardwareDeviceHolder {
		private static HardwareDevice hardwareDevice = new HardwareDevice();
	}

	public static HardwareDevice getInstance() {
		return HardwareDeviceHolder.hardwareDevice;
	}

	private HardwareDevice() {
		// Prevent from being instantiated
	}

	/**
	 * The result is never null: an unread or empty serial gives "", and a longer one is cut down,
	 * e.g. a 16-character serial keeps its first 14 characters.
	 */
	@SuppressLint("NewApi")
	public String getDeviceID() {
		String strSN = "";
		strSN = getSN();
		LogUtil.v(TAG, strSN);
		// getSN returns null when the file has no line, because readLine returns null at end of
		// file.
		if (strSN == null || strSN.isEmpty()) {
			strSN = "";
		}
		if (strSN.length() > 14) {
			strSN = strSN.substring(0, 14);
		}

		return strSN;
	}

	/***************************************************************************
	 * @methodname getSN
	 * @descripsion 返回设备sn 号码
	 */
	private String getSN() {
		String sn = "";
		try {
			// If opening or reading throws, the exception is only printed and the caller gets the
			// empty string set above.
			FileReader file = new FileReader(SN_FILE_PATH);
			BufferedReader reader = new BufferedReader(file, 32);
			// Only the first line is used, read through a 32-character buffer.
			sn = reader.readLine();
			file.read();
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sn;
	}
}
