/*
 * Checks that getDeviceID reads the device ID from the sn.txt file.
 */
package ralrorel;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HardwareDeviceTest {
	private static final File SN_FILE = new File("/data/data/com.android.systemui/files/sn.txt");

	@After
	public void removeSnFile() {
		// Runs after each test so that no file is left for later tests.
		SN_FILE.delete();
	}

	@Test
	public void deviceIdIsFirstLineOfSnFileCutTo14() throws Exception {
		SN_FILE.getParentFile().mkdirs();
		Files.write(SN_FILE.toPath(), "ABCDEFGHIJKLMNOP\nsecond line\n".getBytes());
		// Only the first line is read, cut to 14 characters: "ABCDEFGHIJKLMNOP" gives
		// "ABCDEFGHIJKLMN".
		assertEquals("ABCDEFGHIJKLMN", HardwareDevice.getInstance().getDeviceID());

		SN_FILE.delete();
		// A missing file gives an empty ID rather than an exception.
		assertEquals("", HardwareDevice.getInstance().getDeviceID());
	}
}
