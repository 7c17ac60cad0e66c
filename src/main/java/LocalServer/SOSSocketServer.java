package LocalServer;

import Conversor.Conversor_2;

import java.nio.ByteBuffer;

public abstract class SOSSocketServer extends LocalAsynchronousSocketServer {

	public void sendMessage(final SocketMessage socketMessage) {
		sendBuffer(Conversor_2.StringToByteBuffer(socketMessage.getMessage()));
	}

	@Override
	protected void bufferReceived(final ByteBuffer buffer) {
		final SocketMessage socketMessage = new SocketMessage(Conversor_2.byteBufferToString(buffer));
		processMessage(socketMessage);
	}

	protected abstract void processMessage(SocketMessage message);

}
