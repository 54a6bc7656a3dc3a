package ralrorel;

/**
 * A card powered on by IccReader. States: 2 powered, 3 powered off, 0 card gone.
 */
public class ContactCard {
	private final byte slot;
	private final byte[] atr;
	private int state;

	public ContactCard(byte slot, byte voltage, boolean isEmvLevel1, byte[] atr) {
		this.slot = slot;
		this.atr = atr;
	}

	public byte getSlot() {
		return slot;
	}

	public byte[] getAtr() {
		return atr;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
