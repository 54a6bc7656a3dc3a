/*
 * Checks the LED driver's static open, power and close calls against ShadowLedControl.
 */
package ralrorel;

import static org.junit.Assert.assertEquals;

import device.ShadowLedControl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LedControlTest {

	@Test
	public void openSetPowerAndClose() {
		assertEquals(0, LedControl.ledctl_open_device());
		assertEquals(0, LedControl.ledctl_set_power(1));
		assertEquals(1, ShadowLedControl.getPower());
		assertEquals(0, LedControl.ledctl_set_power(0));
		assertEquals(0, ShadowLedControl.getPower());
		LedControl.ledctl_close_device();
		// set_power returns -1 once the device is closed.
		assertEquals(-1, LedControl.ledctl_set_power(1));

		LedControl.ledctl_open_device();
		// Closing an instance also closes the device opened statically.
		new LedControl().close();
		assertEquals(-1, LedControl.ledctl_set_power(1));
	}
}
