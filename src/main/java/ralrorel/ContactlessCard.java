/*
 * Holds a contactless card's state, type byte and serial number; only the state changes after
 * construction, and the serial array is kept as passed.
 */
package ralrorel;

/**
 * A card found by PiccReader. States: 3 found, 4 halted, 0 removed.
 */
public class ContactlessCard {
	private int state;
	private final byte type;
	private final byte[] serialNo;

	/**
	 * Gives state 0, type 0 and an empty serial number.
	 */
	public ContactlessCard() {
		this(0, (byte) 0, new byte[0]);
	}

	public ContactlessCard(int state, byte type, byte[] serialNo) {
		this.state = state;
		this.type = type;
		this.serialNo = serialNo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public byte getType() {
		return type;
	}

	public byte[] getSerialNo() {
		return serialNo;
	}
}
