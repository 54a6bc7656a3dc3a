/*
 * Static bindings to the native jniledctl library for opening the LED device, setting its power
 * and closing it.
 */
package ralrorel;

public class LedControl {

	static {
		System.loadLibrary("jniledctl");
	}

	public static native int ledctl_open_device();

	public static native void ledctl_close_device();

	public static native int ledctl_set_power(int power);

	public native void close();
}
