/*
 * A checked exception; processCreateVM includes its message in the error reply.
 */
package TelleZa;

public class EVSphere extends Exception {
	private static final long serialVersionUID = 4104971270281611802L;

	public EVSphere(final String message) {
		super(message);
	}

	public EVSphere() {
		super();
	}
}
