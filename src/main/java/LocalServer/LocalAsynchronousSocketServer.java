/*
 * A single-client TCP server on the loopback address that receives up to 1024 bytes per read and
 * hands each read to the subclass through bufferReceived. The constructor binds the channel and
 * then loops on run forever. Each run issues one accept, recreates the ready-flag file, and then
 * repeatedly reads from the accepted socket until quitRun is set. When that happens,
 * connectionFinalize closes the socket and channel and binds a new channel, so the next run
 * accepts a fresh client. All of these methods share the socket, future and quitRun fields, so
 * they must run on the constructor's thread.
 */
package LocalServer;

import Main.Main_2;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousServerSocketChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class LocalAsynchronousSocketServer {

	/**
	 * Rebound by inicializaDadosConexao after every connection ends, so a reference to an older
	 * channel is closed.
	 */
	private AsynchronousServerSocketChannel channel;
	private AsynchronousSocketChannel socket;
	private Future<AsynchronousSocketChannel> future;

	private final String ip = "127.0.0.1";
	private final int port = 33333;
	protected int bufferSize;
	/**
	 * Ends the read loop in run; exit sets it true and inicializaDadosConexao resets it to false
	 * before the next run.
	 */
	protected boolean quitRun;
	private InetSocketAddress local;

	/**
	 * The constructor never returns, because run is called in an endless loop; building a subclass
	 * instance blocks the calling thread for the life of the server.
	 */
	protected LocalAsynchronousSocketServer() {
		inicializaDadosConexao();
		while (true) {
			run();
		}
	}

	protected abstract void bufferReceived(final ByteBuffer buffer);

	protected void connectionFinalize() {
		quitRun = true;
		newConnection();
	}

	/**
	 * exit closes everything and leaves quitRun true, and inicializaDadosConexao then clears it,
	 * so the order of these two calls matters.
	 */
	private void newConnection() {
		exit();
		inicializaDadosConexao();
	}

	protected void idle() {
	}

	private void run() {
		// A single accept is issued per run; once it completes, every later future.get returns the
		// same socket at once.
		future = channel.accept();
		// The file is recreated only after accept has been issued, so its new timestamp follows
		// the channel being bound and listening.
		createReadyFlagFile();
		while (!quitRun) {
			try {
				// Until a client connects this waits at most 1 second, and the TimeoutException
				// path calls idle, so idle runs about once a second while no one is connected.
				socket = future.get(1, TimeUnit.SECONDS);
				// This is reapplied on every pass through the loop, so options changed elsewhere,
				// such as the send buffer size in sendBuffer, are reset to bufferSize before each
				// read.
				setConfigurationSocket(true, bufferSize, bufferSize, true);
				final ByteBuffer readBuffer = ByteBuffer.allocate(bufferSize);
				// A negative count means end of stream, so the client has closed and the loop
				// ends. A positive count delivers the buffer as filled by the read, without
				// flipping it.
				if (socket.read(readBuffer).get() < 0) {
					quitRun = true;
				} else {
					bufferReceived(readBuffer);
				}

			} catch (final TimeoutException e) {
				idle();
			} catch (final InterruptedException e) {
			} catch (final ExecutionException e) {
				// The accept or the read failed, so the connection is abandoned; an
				// InterruptedException instead just retries the loop.
				quitRun = true;
			}
		}
		connectionFinalize();
	}

	protected void sendBuffer(final ByteBuffer buffer) {
		// The send buffer size is set to the payload length, for example 9 for a 9-byte reply,
		// before the write, which is awaited for up to 1 second. Errors and timeouts are
		// swallowed.
		setSizeSendBuffer(buffer.limit());
		try {
			socket.write(buffer).get(1, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException e) {
		} catch (final TimeoutException e) {
		}
	}

	protected void setConfigurationSocket(final boolean isReuseAddr, final int size_buff_Send,
			final int size_buff_Receive, final boolean isLocal) {
		setReuseADDR(isReuseAddr);
		setSizeSendBuffer(size_buff_Send);
		setSizeReceiveBuffer(size_buff_Receive);
		setNoDelay(isLocal);
	}

	protected void setNoDelay(final boolean isLocal) {
		try {
			socket.setOption(StandardSocketOptions.TCP_NODELAY, isLocal);
		} catch (final IOException e) {
		}
	}

	protected void setReuseADDR(final boolean isReuseAddr) {
		try {
			socket.setOption(StandardSocketOptions.SO_REUSEADDR, isReuseAddr);
		} catch (final IOException e) {
		}
	}

	protected void setSizeReceiveBuffer(final int size_buff_Receive) {
		try {
			socket.setOption(StandardSocketOptions.SO_RCVBUF, size_buff_Receive);
		} catch (final IOException e) {
		}
	}

	protected void setSizeSendBuffer(final int size_buff_Send) {
		try {
			socket.setOption(StandardSocketOptions.SO_SNDBUF, size_buff_Send);
		} catch (final IOException e) {
		}
	}

	private void closeSocket() {
		try {
			if (socket != null) {
				// The pending accept future is cancelled only when a socket was obtained.
				future.cancel(true);
				socket.close();
			}
		} catch (final IOException e) {
		}
	}

	private void createReadyFlagFile() {
		final File serverReadyFile = new File(Main_2.fileName);
		try {
			if (serverReadyFile.exists()) {
				serverReadyFile.delete();
			}
			serverReadyFile.createNewFile();
		} catch (final IOException e) {
		}
	}

	private void exit() {
		closeSocket();
		try {
			if (channel != null) {
				channel.close();
			}
		} catch (final IOException e) {
		}
		// The server stays in a stopped state until inicializaDadosConexao clears this flag.
		quitRun = true;
	}

	private void inicializaDadosConexao() {
		bufferSize = 1024;
		quitRun = false;
		local = new InetSocketAddress(this.ip, this.port);
		try {
			channel = AsynchronousServerSocketChannel.open().bind(local);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
