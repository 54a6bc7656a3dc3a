/*
 * Stand-in for libIDreaderJni, the terminal's ID card reader library: a Robolectric shadow of
 * ralrorel.IDreader that skips the library load and answers its natives. An ID card is put on the
 * reader as the raw fields the chip gives (codes for gender and nation, YYYYMMDD dates, the
 * 1024-byte WLT photo), carried in an IDcardInfo, and copied into the IDcardInfo the reader
 * fills. The power state is kept; whether the reader is a GA499 is a setting.
 */
package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import ralrorel.IDcardInfo;
import ralrorel.IDreader;

@Implements(value = IDreader.class, isInAndroidSdk = false)
public class ShadowIDreader {
	private static IDcardInfo card;
	private static boolean powered;
	private static boolean ga499;

	public static void putCard(IDcardInfo raw) {
		card = raw;
	}

	public static void setGa499(boolean isGa499) {
		ga499 = isGa499;
	}

	@Resetter
	public static void reset() {
		card = null;
		powered = false;
		ga499 = false;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected boolean _init() {
		powered = true;
		return true;
	}

	@Implementation
	protected boolean _look_for_ID() {
		return card != null;
	}

	@Implementation
	protected int _getIDcardInfo(IDcardInfo info) {
		if (card == null)
			return -1;
		info.Name = card.Name;
		info.Gender = card.Gender;
		info.Folk = card.Folk;
		info.BirthDay = card.BirthDay;
		info.Code = card.Code;
		info.Address = card.Address;
		info.Agency = card.Agency;
		info.ExpireStart = card.ExpireStart;
		info.ExpireEnd = card.ExpireEnd;
		info.mValidate = null;
		System.arraycopy(card.pic_data, 0, info.pic_data, 0, info.pic_data.length);
		return 0;
	}

	@Implementation
	protected boolean _get_power_state() {
		return powered;
	}

	@Implementation
	protected boolean _set_power_state(int state) {
		powered = state != 0;
		return true;
	}

	@Implementation
	protected boolean _is_it_GA499() {
		return ga499;
	}

	/** Powers the reader down; false when it was already off. */
	@Implementation
	protected boolean _close() {
		boolean wasPowered = powered;
		powered = false;
		return wasPowered;
	}
}
