/*
 * Six language constants, each holding a fixed integer code from 0 to 5.
 */
package ralrorel;

public enum LANGUAGE {
	KHMER(0),
	
	ARABIC(1),
	
	CHINESE(2),
	
	JAPANESE(3),
	
	KOREAN(4),
	
	ENGLISH(5);
	
	public int value;
	
	private LANGUAGE(int x) {
		value = x;
	}
	
	public int getValue() {
		return value;
	}
}
