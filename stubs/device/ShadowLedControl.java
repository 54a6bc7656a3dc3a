/*
 * Stand-in for jniledctl, the terminal's LED library: a Robolectric shadow of ralrorel.LedControl
 * that skips the library load and keeps the device open or closed and its power level. Setting the
 * power of a closed device fails with -1.
 */
package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import ralrorel.LedControl;

@Implements(value = LedControl.class, isInAndroidSdk = false)
public class ShadowLedControl {
	private static boolean opened;
	private static int power;

	public static int getPower() {
		return power;
	}

	@Resetter
	public static void reset() {
		opened = false;
		power = 0;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static int ledctl_open_device() {
		opened = true;
		return 0;
	}

	@Implementation
	protected static void ledctl_close_device() {
		opened = false;
	}

	@Implementation
	protected static int ledctl_set_power(int p) {
		if (!opened)
			return -1;
		power = p;
		return 0;
	}

	@Implementation
	protected void close() {
		opened = false;
	}
}
