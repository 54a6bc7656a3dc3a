/*
 * Part of the stand-ins: hands Robolectric the @Resetter of each stand-in, which it calls after
 * every test, so no stand-in state carries from one test to the next.
 */
package device;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class StandInResetters implements ShadowProvider {

	@Override
	public void reset(ClassTracker classTracker) {
		ShadowIccReader.reset();
		ShadowPiccReader.reset();
		ShadowMagcardReader.reset();
		ShadowEmvl2.reset();
		ShadowIDreader.reset();
		ShadowLedControl.reset();
		FingerprintServer.reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}
}
