package ralrorel;

/**
 * A reply of the fingerprint server: its code and its data, empty when there is none.
 */
public class SocketResult {
	public int retCode;
	private final byte[] data;

	public SocketResult(int retCode, byte[] data) {
		this.retCode = retCode;
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
