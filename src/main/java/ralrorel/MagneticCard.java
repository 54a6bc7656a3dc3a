package ralrorel;

/**
 * Tracks 1 to 3 of a swiped card, "" for a track not read, and the reader's result.
 */
public class MagneticCard {
	private final String[] tracks;
	private final int result;

	public MagneticCard(String[] tracks, int result) {
		this.tracks = tracks;
		this.result = result;
	}

	public String[] getTracks() {
		return tracks;
	}

	public int getResult() {
		return result;
	}
}
