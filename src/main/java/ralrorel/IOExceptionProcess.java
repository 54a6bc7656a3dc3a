package ralrorel;

import java.io.IOException;

/**
 * Module codes start at -2000 (fingerprint -2000.., contact card -2100.., contactless -3500.. and
 * -4000), and positive values are data. A code from -1 to -1999 is a system I/O failure.
 */
final class IOExceptionProcess {

	private IOExceptionProcess() {
	}

	static void assertIOException(int result) throws IOException {
		if (result < 0 && result > -2000)
			throw new IOException("System I/O error (code=" + result + ")");
	}
}
