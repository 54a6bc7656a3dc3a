/*
 * Part of the stand-in for bcfpserver: a Robolectric shadow of android.net.LocalSocket, which has
 * no working one. A connection to "bcfpserver" reaches the in-process FingerprintServer; any other
 * name is refused. Each whole frame written is answered at once, and the answer is read back.
 */
package device;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {
	private final ByteArrayOutputStream request = new ByteArrayOutputStream();
	private ByteArrayInputStream reply = new ByteArrayInputStream(new byte[0]);
	private boolean connected;

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		if (!FingerprintServer.NAME.equals(endpoint.getName()))
			throw new IOException("Connection refused: " + endpoint.getName());
		connected = true;
	}

	private void checkConnected() throws IOException {
		if (!connected)
			throw new IOException("Socket not connected");
	}

	@Implementation
	protected OutputStream getOutputStream() throws IOException {
		checkConnected();
		return new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				request.write(b, off, len);
				byte[] frame = request.toByteArray();
				if (FingerprintServer.isWhole(frame)) {
					reply = new ByteArrayInputStream(FingerprintServer.answer(frame));
					request.reset();
				}
			}
		};
	}

	@Implementation
	protected InputStream getInputStream() throws IOException {
		checkConnected();
		return new InputStream() {
			@Override
			public int read() {
				return reply.read();
			}

			@Override
			public int read(byte[] b, int off, int len) {
				return reply.read(b, off, len);
			}
		};
	}

	@Implementation
	protected void close() {
		connected = false;
	}
}
