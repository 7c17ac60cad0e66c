/*
 * A delimited text message: the command and each parameter are appended with a trailing separator,
 * and getters split the text to read a field by its zero-based index.
 */
package LocalServer;

public class SocketMessage {

	private String message;
	private String separador;

	/**
	 * Starts the message with the command, so new SocketMessage(0) followed by addIntParameter(0)
	 * yields "0;0;".
	 */
	public SocketMessage(final int command) {
		separador = ";";
		message = "";
		addIntParameter(command);
	}

	public SocketMessage(final int command, final String _separador) {
		separador = _separador;
		message = "";
		addIntParameter(command);
	}

	/**
	 * Wraps received text as is, keeping the default ";" separator for parsing.
	 */
	public SocketMessage(final String message) {
		this.message = message;
		separador = ";";
	}

	/**
	 * Booleans travel as "1" or "0"; getBooleanParameter treats any text other than "0" as true.
	 */
	public void addBooleanParameter(final boolean value) {
		if (value) {
			message += "1" + separador;
		} else {
			message += "0" + separador;
		}
	}

	public void addCharParameter(final char value) {
		message += String.valueOf(value) + separador;
	}

	public void addIntParameter(final int value) {
		message += String.valueOf(value) + separador;
	}

	public void addLongParameter(final long value) {
		message += String.valueOf(value) + separador;
	}

	public void addStringParameter(final String value) {
		message += value + separador;
	}

	public boolean getBooleanParameter(final int index) {
		if (getParameter(index).equals("0")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The command is always field 0; parameters start at index 1.
	 */
	public int getCommand() {
		return Integer.parseInt(getParameter(0));
	}

	public int getIntParameter(final int index) {
		return Integer.parseInt(getParameter(index));
	}

	public long getLongParameter(final int index) {
		return Long.parseLong(getParameter(index));
	}

	public String getMessage() {
		return message;
	}

	public String getStringParameter(final int index) {
		return getParameter(index);
	}

	private String getParameter(final int index) {
		// String.split takes the separator as a regular expression. The limit of -1 keeps empty
		// fields, so in "0;0;;ds;" index 2 is "" and index 4 is the trailing "". An index past the
		// end throws ArrayIndexOutOfBoundsException.
		final String[] arrayParametros = message.split(separador, -1);
		return arrayParametros[index];
	}

}
