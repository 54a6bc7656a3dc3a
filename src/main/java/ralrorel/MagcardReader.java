/*
 * Reads magnetic stripe cards through a native library and returns the text of tracks 1 to 3 in a
 * MagneticCard along with a status. Callers either poll check and then call read, or give
 * checkAndCallback a timeout and a callback; that method loops until a swipe, the timeout or
 * stopCheck.
 */
package ralrorel;

import android.util.Log;

import java.io.IOException;

public final class MagcardReader {
	static {
		System.load("/system/lib/libposmcr.so");
	}

	private static final String TAG = "MagcardReader";
	
	private static final boolean LOCAL_DEBUG = true;
	
	private static final int MAX_TRACK_1_LENGTH = 76;
	private static final int MIN_TRACK_2_LENGTH = 21;
	private static final int MAX_TRACK_2_LENGTH = 37;
	private static final int MAX_TRACK_3_LENGTH = 104;
	
	public static final int USER_CANCEL = -1004;

	public static final int TIMEOUT_ERROR = -1005;

	
	/**
	 * Volatile so that a stopCheck call from another thread is seen by the polling loop;
	 * checkAndCallback clears it on entry, so a stop requested before the call has no effect.
	 */
	private volatile boolean isCancel = false;
	
	private static class MagcardReaderHolder {
		private static MagcardReader magcardReader = new MagcardReader();
	}

	public static MagcardReader getInstance() {
		return MagcardReaderHolder.magcardReader;
	}

	private MagcardReader() {
		
	}

	public void open() throws IOException {
		IOExceptionProcess.assertIOException(_mcr_open());
	}

	public void close() throws IOException {
		IOExceptionProcess.assertIOException(_mcr_close());
	}

	public void reset() throws IOException {
		IOExceptionProcess.assertIOException(_mcr_reset());
	}

	/**
	 * Only a native result of exactly 1 counts as a card waiting to be read.
	 */
	public boolean check() {
		if (_mcr_check() == 1) {
			return true;
		} else {
			return false;
		}
	}

	public MagneticCard read() throws IOException {
		int nRet = -1;
		String[] cardNo = new String[] { "", "", "" };

		byte[] mcrTrackAll = new byte[450];

		nRet = _mcr_read(mcrTrackAll);

		IOExceptionProcess.assertIOException(nRet);

		// If the result is not positive or has bit 0x02 clear, the status becomes 12 and all three
		// tracks stay empty strings.
		if (nRet <= 0) {
			nRet = 12;
		} else {
			if ((nRet & 0x02) == 0) {
				nRet = 12;
			} else {
				int offset = 0;
				// Each track takes up one byte not read here, then a length byte, then the data;
				// for example a track 1 length of 10 at index 1 puts its data at 2..11, and track
				// 2's length is then read at index 13.
				int track1Length = mcrTrackAll[offset + 1] & 0xff;
				if (track1Length > MAX_TRACK_1_LENGTH) {
					nRet = 12;
				} else {
					// The copy goes into a zero-filled array four bytes longer than the maximum,
					// so byteToString stops at the first zero and the text is no longer than the
					// stored length.
					byte[] track1 = new byte[MAX_TRACK_1_LENGTH + 4];
					System.arraycopy(mcrTrackAll, offset + 2, track1, 0,
							track1Length);
					String strTrack1 = byteToString(track1, track1.length);
					cardNo[0] = strTrack1;
					if (LOCAL_DEBUG) {
						Log.i(TAG, "track1 length is " + strTrack1.length());
					}

					offset = offset + 2 + track1Length;
					int track2Length = mcrTrackAll[offset + 1] & 0xff;
					// A length over its maximum sets the status to 12 and leaves this track and
					// every later one empty, while earlier tracks keep their text.
					if (track2Length > MAX_TRACK_2_LENGTH) {
						nRet = 12;
					} else {
						byte[] track2 = new byte[MAX_TRACK_2_LENGTH + 4];
						System.arraycopy(mcrTrackAll, offset + 2, track2, 0,
								track2Length);
						String strTrack2 = byteToString(track2, track2.length);
						cardNo[1] = strTrack2;
						if (LOCAL_DEBUG) {
							Log.i(TAG, "track2 length is " + strTrack2.length());
						}

						offset = offset + 2 + track2Length;
						int track3Length = mcrTrackAll[offset + 1] & 0xff;
						if (track3Length > MAX_TRACK_3_LENGTH) {
							nRet = 12;
						} else {
							byte[] track3 = new byte[MAX_TRACK_3_LENGTH + 4];
							System.arraycopy(mcrTrackAll, offset + 2, track3, 0,
									track3Length);
							String strTrack3 = byteToString(track3, track3.length);
							cardNo[2] = strTrack3;
							if (LOCAL_DEBUG) {
								Log.i(TAG, "track3 length is " + strTrack3.length());
							}
						}
					}

				}
			}
		}

		MagneticCard magneticCard = new MagneticCard(cardNo, nRet);
		return magneticCard;
	}

	public void checkAndCallback(int timeoutMS,
			MagcardInterface magcardInterface) throws IOException {
		int nRet = -1;
		
		String[] cardData = new String[]{"", "", ""}; 
		MagneticCard magneticCard = new MagneticCard(cardData, nRet);
		
		long start = System.currentTimeMillis();
		long end = 0;
		isCancel = false;
		

		while (true) {
			end = System.currentTimeMillis();
			// This is a busy loop with no sleep, so a timeoutMS of 0 or less ends on the first
			// pass with TIMEOUT_ERROR.
			if (end - start >= timeoutMS) {
				nRet = TIMEOUT_ERROR;
				break;
			}
			
			if (isCancel) {
				nRet = USER_CANCEL;
				break;
			}

			if (this.check()) {
				nRet = 0;
				magneticCard = this.read();
				break;
			}
		}

		// The callback runs once with the status; on timeout or cancel it gets the placeholder
		// card built with -1 and empty tracks. An IOException thrown by read skips the callback.
		magcardInterface.getMagneticCard(nRet, magneticCard);
	}

	public void stopCheck() {
		isCancel = true;
	}
	
	private String byteToString(byte[] arg, int length) {
		int i = 0;
		StringBuffer buf = new StringBuffer();
		for (i = 0; i < length; i++) {
			if (arg[i] != 0) {
				buf.append((char) arg[i]);
			} else {
				break;
			}
		}
		return buf.toString();
	}

	private native int _mcr_open();

	private native int _mcr_close();
	
	private native int _mcr_reset();

	private native int _mcr_check();

	private native int _mcr_read(byte[] mcrTrackAll);
	
}
