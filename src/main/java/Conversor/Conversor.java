/*
 * Converts chars, numbers and strings to and from ByteBuffers that hold their decimal text form in
 * the platform default charset. The *ToByteBuffer methods wrap the bytes of String.valueOf(x) and
 * return a buffer at position 0. The byteBufferTo* methods flip the buffer, decode it with the
 * shared decoder, and parse the text. Every call goes through the static decoder and charBuffer,
 * so each decode overwrites the previous result.
 */
package Conversor;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

public class Conversor {
	static Charset charset = Charset.defaultCharset();
	/**
	 * Because malformed and unmappable input are set to REPLACE, bad bytes decode to the
	 * replacement character instead of raising CharacterCodingException.
	 */
	static CharsetDecoder decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
	static CharBuffer charBuffer;
	static String string;

	public static char byteBufferToChar(final ByteBuffer buffer) {
		// The buffer is expected in write mode, for example just filled by put or a channel read.
		// flip makes limit the old position and resets position to 0. A buffer already at position
		// 0, such as one returned by the wrap methods below, therefore decodes to nothing.
		buffer.flip();
		try {
			charBuffer = decoder.decode(buffer);
		} catch (final CharacterCodingException ex) {
		}
		// Returns only the first decoded char. If the decode produced no chars, get throws
		// BufferUnderflowException.
		return charBuffer.get();
	}

	public static int byteBufferToInt(final ByteBuffer buffer) {
		// Decodes the bytes to text and parses it, so the bytes "42" give 42. Text that is not a
		// valid int throws NumberFormatException. The other numeric readers behave the same way.
		return Integer.parseInt(byteBufferToString(buffer));
	}

	public static float byteBufferToFloat(final ByteBuffer buffer) {
		return Float.parseFloat(byteBufferToString(buffer));
	}

	public static double byteBufferToDouble(final ByteBuffer buffer) {
		return Double.parseDouble(byteBufferToString(buffer));
	}

	public static long byteBufferToLong(final ByteBuffer buffer) {
		return Long.parseLong(byteBufferToString(buffer));
	}

	public static String byteBufferToString(final ByteBuffer buffer) {
		buffer.flip();
		try {
			charBuffer = decoder.decode(buffer);
		} catch (final CharacterCodingException ex) {
		}
		// Decoding consumes the flipped buffer. A second call on the same buffer flips it again
		// with position at the limit, so it rereads the same bytes.
		return charBuffer.toString();

	}

	public static short byteBufferToShort(final ByteBuffer buffer) {
		return Short.parseShort(byteBufferToString(buffer));
	}

	public static ByteBuffer charToByteBuffer(final char c) {
		// getBytes() uses the default charset, which is the one the decoder uses, so text written
		// here decodes back unchanged.
		return ByteBuffer.wrap(String.valueOf(c).getBytes());
	}

	public static ByteBuffer doubleToByteBuffer(final double d) {
		return ByteBuffer.wrap(String.valueOf(d).getBytes());
	}

	public static ByteBuffer floatToByteBuffer(final float f) {
		return ByteBuffer.wrap(String.valueOf(f).getBytes());
	}

	public static ByteBuffer intToBuffer(final int valor) {
		return ByteBuffer.wrap(String.valueOf(valor).getBytes());
	}

	public static ByteBuffer longToByteBuffer(final long l) {
		return ByteBuffer.wrap(String.valueOf(l).getBytes());
	}

	public static ByteBuffer shortToByteBuffer(final short s) {
		return ByteBuffer.wrap(String.valueOf(s).getBytes());
	}

	public static ByteBuffer stringToByteBuffer(final String s) {
		return ByteBuffer.wrap(s.getBytes());
	}

}
