/*
 * Checks that a SocketMessage splits a ";"-separated text into a numeric command and typed
 * parameters, and that a reply built in code can be read back.
 */
package LocalServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SocketMessageTest {

	@Test
	void parsesFieldsOfReceivedMessage() {
		// Field 0 is the command and parameters are counted from 1. In this message "1" at index 3
		// reads as true and "0" at index 4 reads as false.
		final SocketMessage message = new SocketMessage("1004;ha-host_VM0;/tmp/discos.txt;1;0;2048;\n");
		assertEquals(1004, message.getCommand());
		assertEquals("ha-host_VM0", message.getStringParameter(1));
		assertTrue(message.getBooleanParameter(3));
		assertFalse(message.getBooleanParameter(4));
		assertEquals(2048L, message.getLongParameter(5));
		assertEquals(1001, new SocketMessage("1001;\n").getCommand());
		// A reply built from command 0 gets its first added parameter at index 1. An empty string
		// survives the round trip.
		final SocketMessage reply = new SocketMessage(0);
		reply.addStringParameter("");
		assertEquals("", reply.getStringParameter(1));
	}

}
