package TelleZa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Main.Main_2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Cada comando pelo próprio servidor em 127.0.0.1:33333, contra o substituto do ESXi em stubs/esxi,
// iniciado pelo comando de testes do README.
class VSphereSocketServerTest {

	/**
	 * The fields are command 1000, host:port of the ESXi substitute, user, and password.
	 */
	private static final String CONNECT = "1000;127.0.0.1:8989;root;vmware;";
	/**
	 * The group captures the new snapshot name, "SOS" followed by ten digits. After split(";") it
	 * is field 3.
	 */
	private static final String SNAPSHOT_REPLY = "0;0;;(SOS\\d{10});LocalDS_0;";

	private static Path folder;

	@BeforeAll
	static void startServer() throws Exception {
		// Waits for the ESXi substitute to accept connections before starting the server. connect
		// retries for about 60 s.
		connect(8989).close();
		folder = Files.createTempDirectory("vsphere");
		// The log file is created before the server starts. The first test checks that it contains
		// the connect reply.
		Files.createFile(folder.resolve("logVsphere.txt"));
		final Thread server = new Thread(
				() -> Main_2.main(new String[] { folder.resolve("serverready.txt").toString() }));
		server.setDaemon(true);
		server.start();
		// Polls for up to 10 s (100 tries of 100 ms) without failing. The first test asserts that
		// the flag exists.
		for (int i = 0; i < 100 && !Files.exists(folder.resolve("serverready.txt")); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void startWritesReadyFlagAndLog() throws Exception {
		assertTrue(Files.exists(folder.resolve("serverready.txt")));
		session(CONNECT);
		// The connect reply "0;0;" must appear in the log after "Resposta conexao =".
		assertTrue(Files.readString(folder.resolve("logVsphere.txt")).contains("Resposta conexao =0;0;"));
		// a porta já está em uso
		assertThrows(UncheckedIOException.class, VSphereSocketServer::new);
	}

	@Test
	void connectAnswersOkAndRefusesWrongPasswordOrCertificate() throws Exception {
		final List<String> replies = session(CONNECT, "1000;127.0.0.1:8989;root;errada;",
				"1000;localhost:8989;root;vmware;");
		// Replies come back in message order, with the 1001 reply last. Code 3 marks a failed
		// connection.
		assertEquals("0;0;", replies.get(0));
		assertTrue(replies.get(1).startsWith("0;3;Erro ao estabelecer conexão com o servidor 127.0.0.1:8989."));
		// o certificado do servidor vale só para 127.0.0.1
		assertTrue(replies.get(2).startsWith("0;3;Erro ao estabelecer conexão com o servidor localhost:8989."));
	}

	@Test
	void disconnectEndsSessionAndNextClientIsServed() throws Exception {
		// The unknown command 9999 answers "0;2;", and the 1001 that session always sends answers
		// "0;0;".
		assertEquals(List.of("0;2;", "0;0;"), session("9999;"));
		assertTrue(Files.exists(folder.resolve("serverready.txt")));
		assertEquals(List.of("0;2;", "0;0;"), session("9999;"));
		// um cliente que fecha sem 1001 também encerra a sessão
		final Socket socket = connect(33333);
		assertEquals("0;2;", send(socket, "9999;"));
		// The flag is deleted before closing, so waitReady waits for the server to listen again
		// rather than seeing the old flag.
		Files.deleteIfExists(folder.resolve("serverready.txt"));
		socket.close();
		waitReady();
		assertEquals(List.of("0;2;", "0;0;"), session("9999;"));
	}

	@Test
	void unknownCommandAndShortMessage() throws Exception {
		try (Socket socket = connect(33333)) {
			// A lone "x" gets no reply. The 1 s timeout makes the read throw
			// SocketTimeoutException instead of blocking, and the same socket is still served
			// afterwards.
			socket.getOutputStream().write("x".getBytes());
			socket.setSoTimeout(1000);
			assertThrows(SocketTimeoutException.class, () -> socket.getInputStream().read());
			assertEquals("0;2;", send(socket, "9999;\n"));
			assertEquals("0;0;", disconnect(socket));
		}
	}

	@Test
	void writesVmsInfoFile() throws Exception {
		final Path file = folder.resolve("vms.txt");
		// Index 1 is the 1002 reply, because index 0 answers CONNECT.
		assertEquals("0;0;", session(CONNECT, "1002;" + file + ";").get(1));
		final String text = Files.readString(file);
		assertTrue(text.startsWith("Ver=2"));
		// Only the VM0 record is searched, so the assertions cannot match values from another VM.
		final String vm0 = vmInfo(text, "ha-host_VM0");
		for (final String value : new String[] { "<guestFullName>otherGuest</guestFullName>",
				"<guestID>otherGuest</guestID>", "<vmVersion>vmx-13</vmVersion>", "<memoryMBs>32</memoryMBs>",
				"<numCPUs>1</numCPUs>", "<cardAdapterNetwork>VirtualE1000</cardAdapterNetwork>",
				"<backing>VirtualDiskFlatVer2BackingInfo</backing>", "<capacityKB>1024</capacityKB>",
				"<typeController>4</typeController>" }) {
			assertTrue(vm0.contains(value), value);
		}
		assertTrue(text.contains("<vmName>ha-host_VM1</vmName>"));
	}

	@Test
	void createsVmOnChosenDatastore() throws Exception {
		// The user thread starts before the session because the datastore dialog only appears
		// while 1003 is being handled.
		press("OptionPane.okButtonText", "LocalDS_1");
		final Path file = folder.resolve("novas.txt");
		final List<String> replies = session(CONNECT,
				"1003;nova;otherGuest;2;2,0,4;2048,4096,512;1000,200,1001;64;VirtualVmxnet3;", "1002;" + file + ";");
		// split gives "0","0","","LocalDS_1", then the created name "SOS… nova" at index 4 and
		// again at 5.
		assertTrue(replies.get(1).matches("0;0;;LocalDS_1;SOS\\d{10} nova;SOS\\d{10} nova;"), replies.get(1));
		final String vm = vmInfo(Files.readString(file), replies.get(1).split(";")[5]);
		assertTrue(vm.contains("<memoryMBs>64</memoryMBs>") && vm.contains("<numCPUs>2</numCPUs>"), vm);
		assertTrue(vm.contains("<cardAdapterNetwork>VirtualVmxnet3</cardAdapterNetwork>"), vm);
		// The check includes the element order and the nine-space indentation of the XML output,
		// so a change to either breaks it.
		assertTrue(vm.contains("<capacityKB>2048</capacityKB>\n         <controllerKey>1000</controllerKey>\n"
				+ "         <typeController>2</typeController>"), vm);
		assertTrue(vm.contains("<capacityKB>4096</capacityKB>") && vm.contains("<typeController>0</typeController>"), vm);
		assertTrue(vm.contains("<capacityKB>512</capacityKB>\n         <controllerKey>1001</controllerKey>\n"
				+ "         <typeController>4</typeController>"), vm);
		// o snapshot informa o datastore da VM
		final String snapshot = "1004;" + replies.get(1).split(";")[5] + ";" + folder.resolve("nova.txt") + ";1;";
		// The snapshot reply's last field is the VM's datastore.
		assertTrue(session(CONNECT, snapshot).get(1).endsWith(";LocalDS_1;"));
	}

	@Test
	void createVmErrors() throws Exception {
		// Cancelling the dialog gives code 5 with "Nenhum datastore foi selecionado".
		press("OptionPane.cancelButtonText", "LocalDS_0");
		final List<String> replies = session(CONNECT,
				"1003;cancelada;otherGuest;1;1;1024;1000;64;VirtualE1000;",
				"1003;enorme;otherGuest;1;1;999999999999999;1000;64;VirtualE1000;");
		assertEquals("0;5;Erro ao criar a máquina virtual cancelada motivo =Nenhum datastore foi selecionado;",
				replies.get(1));
		assertTrue(replies.get(2).startsWith("0;5;Erro ao criar a máquina virtual enorme motivo =Nenhum datastore"));
	}

	@Test
	void createsSnapshotAndListsDisks() throws Exception {
		final Path backup = folder.resolve("backup.txt");
		final Path current = folder.resolve("current.txt");
		// Third parameter 1 and 0 both return a snapshot reply and write the VM's single disk
		// path, one per line.
		final List<String> replies = session(CONNECT, "1004;ha-host_VM0;" + backup + ";1;",
				"1004;ha-host_VM0;" + current + ";0;");
		assertTrue(replies.get(1).matches(SNAPSHOT_REPLY), replies.get(1));
		assertTrue(replies.get(2).matches(SNAPSHOT_REPLY), replies.get(2));
		assertEquals(List.of("[LocalDS_0] ha-host_VM0/disk1.vmdk"), Files.readAllLines(backup));
		assertEquals(List.of("[LocalDS_0] ha-host_VM0/disk1.vmdk"), Files.readAllLines(current));
	}

	@Test
	void deletesSnapshot() throws Exception {
		final String snapName = createSnapshot();
		// The same delete is sent twice. The first succeeds, and the second gets code 7 because
		// the snapshot no longer exists.
		final List<String> replies = session(CONNECT, "1005;ha-host_VM1;" + snapName + ";",
				"1005;ha-host_VM1;" + snapName + ";");
		assertEquals("0;0;", replies.get(1));
		assertTrue(replies.get(2).startsWith("0;7;Erro ao remover snapshot"), replies.get(2));
	}

	@Test
	void revertsSnapshotAndRemovesIt() throws Exception {
		final String snapName = createSnapshot();
		// After the first revert succeeds, the second gets code 8, which shows the snapshot is
		// gone.
		final List<String> replies = session(CONNECT, "1006;ha-host_VM1;" + snapName + ";",
				"1006;ha-host_VM1;" + snapName + ";");
		assertEquals("0;0;", replies.get(1));
		assertTrue(replies.get(2).startsWith("0;8;Erro ao reverter o snapshot"), replies.get(2));
	}

	@Test
	void snapshotJobsOnUnknownVmOrSnapshot() throws Exception {
		// Codes are 6 for an unknown VM on 1004, 7 for a delete, and 8 for a revert. An unknown VM
		// on 1005 also gets 7, not 6.
		final List<String> replies = session(CONNECT, "1004;nenhuma;" + folder.resolve("x.txt") + ";1;",
				"1005;ha-host_VM0;nenhum;", "1006;ha-host_VM0;nenhum;", "1005;nenhuma;nenhum;");
		assertEquals("0;6;Máquina virtual nenhuma não existe no servidor 127.0.0.1:8989;", replies.get(1));
		assertEquals("0;7;Erro ao remover snapshot nenhum da máquina virtual ha-host_VM0;", replies.get(2));
		assertEquals("0;8;Erro ao reverter o snapshot nenhum da máquina virtual ha-host_VM0;", replies.get(3));
		assertTrue(replies.get(4).startsWith("0;7;"));
	}

	@Test
	void reinstallsDisksOnBusLogicController() throws Exception {
		final Path file = folder.resolve("reinstalada.txt");
		// 1007 takes a disk path and a size in KB. The later 1002 dump shows that disk on key 1000
		// with type 1.
		final List<String> replies = session(CONNECT, "1007;ha-host_VM1;[LocalDS_0] ha-host_VM1/disk1.vmdk;1024;",
				"1002;" + file + ";");
		assertEquals("0;0;", replies.get(1));
		final String vm1 = vmInfo(Files.readString(file), "ha-host_VM1");
		assertTrue(vm1.contains("<capacityKB>1024</capacityKB>\n         <controllerKey>1000</controllerKey>\n"
				+ "         <typeController>1</typeController>"), vm1);
	}

	private static String createSnapshot() throws Exception {
		final String reply = session(CONNECT, "1004;ha-host_VM1;" + folder.resolve("snap.txt") + ";1;").get(1);
		assertTrue(reply.matches(SNAPSHOT_REPLY), reply);
		// Field 3 of the reply is the captured snapshot name.
		return reply.split(";")[3];
	}

	private static String vmInfo(final String text, final String vmName) {
		// The slice runs from the VM's name element up to, but not including, its closing
		// virtualMachineInfo tag. The assertion fails with the whole text if the name is missing.
		final int start = text.indexOf("<vmName>" + vmName + "</vmName>");
		assertTrue(start >= 0, vmName + " em " + text);
		return text.substring(start, text.indexOf("</virtualMachineInfo>", start));
	}

	// Um cliente: envia cada mensagem, lê cada resposta e sempre encerra com 1001
	private static List<String> session(final String... messages) throws Exception {
		final List<String> replies = new ArrayList<String>();
		try (Socket socket = connect(33333)) {
			// 60 s allows for slow jobs such as VM creation that wait on the dialog.
			socket.setSoTimeout(60000);
			try {
				for (final String message : messages) {
					replies.add(send(socket, message));
				}
			} finally {
				// The finally block sends 1001 even when a send fails, so the server is listening
				// again for the next test.
				replies.add(disconnect(socket));
			}
		}
		return replies;
	}

	// Depois do 1001 o servidor recria o arquivo de pronto quando volta a escutar
	private static String disconnect(final Socket socket) throws Exception {
		// Deleting first guarantees that waitReady sees the flag written after this 1001, not the
		// old one.
		Files.deleteIfExists(folder.resolve("serverready.txt"));
		final String reply = send(socket, "1001;");
		waitReady();
		return reply;
	}

	private static void waitReady() throws InterruptedException {
		// Polls for up to 10 s and returns without failing, so the next connect or assertion
		// reports any problem.
		for (int i = 0; i < 100 && !Files.exists(folder.resolve("serverready.txt")); i++) {
			Thread.sleep(100);
		}
	}

	private static String send(final Socket socket, final String message) throws IOException {
		socket.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
		final byte[] buffer = new byte[1024];
		// A single read of up to 1024 bytes is taken as the whole reply. At end of stream read
		// returns -1, and the String constructor then throws.
		final int size = socket.getInputStream().read(buffer);
		return new String(buffer, 0, size, StandardCharsets.UTF_8);
	}

	private static Socket connect(final int port) throws Exception {
		// Tries 121 times, 500 ms apart (about 60 s), then rethrows the last IOException.
		for (int i = 0;; i++) {
			try {
				return new Socket("127.0.0.1", port);
			} catch (final IOException e) {
				if (i == 120) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	// Como o usuário: espera o diálogo de datastore, escolhe o datastore e aperta o botão
	private static void press(final String buttonTextKey, final String datastore) {
		// The text comes from the look-and-feel key, so it matches the dialog button's label in
		// the current locale.
		final String text = UIManager.getString(buttonTextKey);
		final Thread user = new Thread(() -> {
			// Polls every 100 ms for up to 60 s, then gives up silently.
			for (int i = 0; i < 600; i++) {
				for (final Window window : Window.getWindows()) {
					final JButton button = window.isShowing() ? (JButton) find(window,
							c -> c instanceof JButton && text.equals(((JButton) c).getText())) : null;
					if (button != null) {
						final JComboBox<?> datastores = (JComboBox<?>) find(window, c -> c instanceof JComboBox);
						// Swing components are changed on the event dispatch thread. The datastore
						// is selected before the click so the dialog reads the chosen item.
						SwingUtilities.invokeLater(() -> {
							datastores.setSelectedItem(datastore);
							button.doClick();
						});
						// One press answers a single dialog. A later dialog needs another call.
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (final InterruptedException e) {
					return;
				}
			}
		});
		user.setDaemon(true);
		user.start();
	}

	/**
	 * Searches depth-first in component order and returns the first match, or null if there is
	 * none.
	 */
	private static Component find(final Container container, final Predicate<Component> wanted) {
		for (final Component component : container.getComponents()) {
			if (wanted.test(component)) {
				return component;
			}
			if (component instanceof Container) {
				final Component found = find((Container) component, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
