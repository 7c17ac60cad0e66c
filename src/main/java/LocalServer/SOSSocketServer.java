/*
 * Converts between raw socket buffers and text SocketMessage objects through Conversor, so
 * subclasses only implement processMessage and reply through sendMessage.
 */
package LocalServer;

import Conversor.Conversor;

import java.nio.ByteBuffer;

public abstract class SOSSocketServer extends LocalAsynchronousSocketServer {

	public void sendMessage(final SocketMessage socketMessage) {
		sendBuffer(Conversor.stringToByteBuffer(socketMessage.getMessage()));
	}

	@Override
	protected void bufferReceived(final ByteBuffer buffer) {
		final SocketMessage socketMessage = new SocketMessage(Conversor.byteBufferToString(buffer));
		processMessage(socketMessage);
	}

	protected abstract void processMessage(SocketMessage message);

}
