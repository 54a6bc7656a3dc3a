package ralrorel;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The link to a local socket server, one connection per transaction. A frame is the command's 4
 * ASCII bytes, the data length, then the data; a reply is the return code, the data length, then
 * the data. Numbers are 4 bytes, low byte first.
 */
public class SocketService {
	private final String name;
	private final int bufferLength;

	public SocketService(String name, int bufferLength) {
		this.name = name;
		this.bufferLength = bufferLength;
	}

	public byte[] fillCommand(String command, int length, byte[] data) {
		return ByteBuffer.allocate(8 + length).order(ByteOrder.LITTLE_ENDIAN)
				.put(command.getBytes(StandardCharsets.US_ASCII), 0, 4)
				.putInt(length).put(data, 0, length).array();
	}

	public SocketResult transaction(byte[] frame, boolean waitReply) throws IOException {
		LocalSocket socket = new LocalSocket();
		try {
			socket.connect(new LocalSocketAddress(name));
			socket.getOutputStream().write(frame);
			if (!waitReply)
				return new SocketResult(0, new byte[0]);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[8];
			in.readFully(header);
			ByteBuffer reply = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
			int retCode = reply.getInt();
			int length = reply.getInt();
			if (length < 0 || length > bufferLength)
				throw new IOException("Reply data too long (" + length + " bytes)");
			byte[] data = new byte[length];
			in.readFully(data);
			return new SocketResult(retCode, data);
		} finally {
			socket.close();
		}
	}

	public SocketResult execute(String command, boolean waitReply) throws IOException {
		return transaction(fillCommand(command, 0, new byte[0]), waitReply);
	}
}
