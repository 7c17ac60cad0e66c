/*
 * Implements a local command protocol over SOSSocketServer. Each received message is dispatched on
 * its command number to a handler that calls VSphere and builds a reply, and every reply starts
 * with command 0 followed by a result code. A connect command must come first, because the other
 * handlers use the vSphere field that it sets. A disconnect command ends the current client
 * session, after which the base class accepts a new one.
 */
package TelleZa;

import LocalServer.SOSSocketServer;
import LocalServer.SocketMessage;

import Main.Main_2;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

public class VSphereSocketServer extends SOSSocketServer {

	/**
	 * Kept from the last connect command; server and user name are also written to the log.
	 */
	private String server;
	private String userName;
	private String password;

	/**
	 * Null until a connect succeeds; any handler called before that fails on it and replies with
	 * its own error code.
	 */
	private VSphere vSphere;

	@Override
	protected void processMessage(final SocketMessage message) {
		// Texts of length 0 or 1 are ignored without any reply.
		if (message.getMessage().length() > 1) {
			final int command = message.getCommand();
			// The reply always starts with "0;"; each handler then appends a result code and,
			// where it has one, an error text or payload.
			SocketMessage resposta = new SocketMessage(CMD_RESPONSE);
			switch (command) {
			case CMD_CONNECT_VSPHERE: {
				resposta = processConnectVSphere(message, resposta);
				break;
			}
			case CMD_DISCONNECT_VSPHERE: {
				resposta = processDisconnectVSphere(message, resposta);
				break;
			}
			case CMD_GET_VMS_INFO: {
				resposta = processGetVMsInfo(message, resposta);
				break;
			}
			case CMD_CREATE_VM: {
				resposta = processCreateVM(message, resposta);
				break;
			}
			case CMD_CREATE_SNAPSHOT: {
				resposta = processCreateSnapShot(message, resposta);
				break;
			}
			case CMD_DELETE_SNAPSHOT: {
				resposta = processDeleteSnapShot(message, resposta);
				break;
			}
			case CMD_REVERT_SNAPSHOT: {
				resposta = processRevertSnapShot(message, resposta);
				break;
			}
			case CMD_RE_INSTALL_DISKS: {
				resposta = processReInstall(message, resposta);
				break;
			}
			// For an unknown command the reply is "0;2;", with no error text.
			default:
				resposta.addIntParameter(RESULT_INVALID_COMMAND);
				break;
			}
			sendMessage(resposta);
		}
	}

	/**
	 * These constants can be switch labels only because each is a final int with a constant
	 * initializer.
	 */
	private final int CMD_RESPONSE = 0;
	private final int CMD_CONNECT_VSPHERE = 1000;
	private final int CMD_DISCONNECT_VSPHERE = 1001;
	private final int CMD_GET_VMS_INFO = 1002;

	private final int CMD_CREATE_VM = 1003;
	private final int CMD_CREATE_SNAPSHOT = 1004;
	private final int CMD_DELETE_SNAPSHOT = 1005;
	private final int CMD_REVERT_SNAPSHOT = 1006;
	private final int CMD_RE_INSTALL_DISKS = 1007;

	private final int RESULT_OK = 0;
	private final int RESULT_GENERIC_ERROR = 1;
	private final int RESULT_INVALID_COMMAND = 2;
	private final int RESULT_CONNECT_ERROR = 3;
	private final int RESULT_GET_VMS_INFO_ERROR = 4;
	private final int RESULT_CREATE_VM_ERROR = 5;
	private final int RESULT_CREATE_SNAPSHOT_ERROR = 6;
	private final int RESULT_DELETE_SNAPSHOT_ERROR = 7;
	private final int RESULT_REVERT_SNAPSHOT_ERROR = 8;
	private final int RESULT_RE_INSTALL_DISKS_ERROR = 9;

	/**
	 * Request fields 1 to 8 are passed to createVM, with field 3 parsed as an int and field 7 as a
	 * long. A success reply such as "0;0;;ds;folder;vm;" puts an empty error field before the
	 * datastore, folder and name.
	 */
	private SocketMessage processCreateVM(SocketMessage message, SocketMessage resposta) {
		// resposta = datastore, pasta e nome da maquina virtual criada
		final String vmName = message.getStringParameter(1);
		try {
			final CreateVMInfo createVmInfo = vSphere.createVM(vmName, message.getStringParameter(2),
					message.getIntParameter(3), message.getStringParameter(4), message.getStringParameter(5),
					message.getStringParameter(6), message.getLongParameter(7), message.getStringParameter(8));
			resposta.addIntParameter(RESULT_OK);
			resposta.addStringParameter("");
			resposta.addStringParameter(createVmInfo.getDataStoreName());
			resposta.addStringParameter(createVmInfo.getFolderName());
			resposta.addStringParameter(createVmInfo.getVmName());
			Main_2.write("Criado com sucesso a vm");
		} catch (EVSphere e) {
			resposta.addIntParameter(RESULT_CREATE_VM_ERROR);
			resposta.addStringParameter("Erro ao criar a máquina virtual " + vmName + " motivo =" + e.getMessage());
		} catch (final Exception e) {
			Main_2.write("message erro  = " + e.getMessage());
			resposta.addIntParameter(RESULT_CREATE_VM_ERROR);
			resposta.addStringParameter("Erro ao criar a máquina virtual " + vmName);
		}
		Main_2.write("Resposta criacao Vm " + resposta.getMessage());
		return resposta;
	}

	/**
	 * Field 3 is read with getBooleanParameter, so any value other than "0" requests true. The
	 * error reply carries only the exception message.
	 */
	private SocketMessage processCreateSnapShot(final SocketMessage message, final SocketMessage resposta) {
		final String vmName = message.getStringParameter(1);
		InfoSnapshot info;
		try {
			info = vSphere.createSnapshot(vmName, message.getStringParameter(2), message.getBooleanParameter(3));
			resposta.addIntParameter(RESULT_OK);
			resposta.addStringParameter("");
			resposta.addStringParameter(info.getSnapName());
			resposta.addStringParameter(info.getDatastoreName());
		} catch (final Exception e) {
			resposta.addIntParameter(RESULT_CREATE_SNAPSHOT_ERROR);
			resposta.addStringParameter(e.getMessage());
		}
		return resposta;
	}

	/**
	 * The password is kept but never logged. A new VSphere replaces any earlier one only if
	 * construction succeeds.
	 */
	private SocketMessage processConnectVSphere(final SocketMessage message, final SocketMessage resposta) {
		server = message.getStringParameter(1);
		userName = message.getStringParameter(2);
		password = message.getStringParameter(3);
		Main_2.write("Server =" + server);
		Main_2.write("username=" + userName);
		try {
			vSphere = new VSphere(server, userName, password);
			resposta.addIntParameter(RESULT_OK);
		} catch (RemoteException | MalformedURLException e) {
			Main_2.write("Exception no teste de conexção =" + e.toString());
			resposta.addIntParameter(RESULT_CONNECT_ERROR);
			resposta.addStringParameter("Erro ao estabelecer conexão com o servidor " + server + ".\n"
					+ "Verifique:\n" + "Se IP/Name, usuário e senha estão corretos.");
		}
		Main_2.write("Resposta conexao =" + resposta.getMessage());
		return resposta;
	}

	private SocketMessage processDeleteSnapShot(final SocketMessage message, final SocketMessage resposta) {
		final String vmName = message.getStringParameter(1);
		final String snapName = message.getStringParameter(2);
		try {
			vSphere.deleteSnapShot(vmName, snapName);
			resposta.addIntParameter(RESULT_OK);
		} catch (final Exception e) {
			resposta.addIntParameter(RESULT_DELETE_SNAPSHOT_ERROR);
			resposta.addStringParameter("Erro ao remover snapshot " + snapName + " da máquina virtual " + vmName);
		}
		return resposta;
	}

	private SocketMessage processDisconnectVSphere(final SocketMessage message, final SocketMessage resposta) {
		// The reply is still sent, because sendMessage runs before control returns to the read
		// loop; the loop then sees quitRun, closes and rebinds, and waits for a new client.
		quitRun = true;
		resposta.addIntParameter(RESULT_OK);
		return resposta;
	}

	private SocketMessage processGetVMsInfo(final SocketMessage message, final SocketMessage resposta) {
		try {
			Main_2.write("Arquivo com as configurações da maquinas virtuais");
			// Field 1 is passed straight to createInfoVMs; the reply carries only the result code,
			// so any data produced is not part of the socket reply.
			vSphere.createInfoVMs(message.getStringParameter(1));
			resposta.addIntParameter(RESULT_OK);
		} catch (final Exception e) {
			Main_2.write("Exception no teste de conexção =" + e.toString());
			resposta.addIntParameter(RESULT_GET_VMS_INFO_ERROR);
			resposta.addStringParameter("Erro ao obter as informações sobre as máquinas virtuais");
		}
		return resposta;
	}

	private SocketMessage processReInstall(final SocketMessage message, final SocketMessage resposta) {
		final String vmName = message.getStringParameter(1);
		final String pathListDisks = message.getStringParameter(2);
		// Fields 2 and 3 are forwarded as single strings, so any list inside them uses a format
		// that reInstallDisks must parse, not the message separator.
		final String listSizeDisks = message.getStringParameter(3);
		try {
			vSphere.reInstallDisks(vmName, pathListDisks, listSizeDisks);
			resposta.addIntParameter(RESULT_OK);
		} catch (final Exception e) {
			resposta.addIntParameter(RESULT_RE_INSTALL_DISKS_ERROR);
			resposta.addStringParameter("Erro ao reinstalar os discos da maquina " + vmName);
		}
		return resposta;
	}

	private SocketMessage processRevertSnapShot(final SocketMessage message, final SocketMessage resposta) {
		final String vmName = message.getStringParameter(1);
		final String snapName = message.getStringParameter(2);
		try {
			// On failure the reply names the snapshot and VM, but the exception details are
			// neither logged nor sent.
			vSphere.revertSnapShot(vmName, snapName);
			resposta.addIntParameter(RESULT_OK);
		} catch (final Exception e) {
			resposta.addIntParameter(RESULT_REVERT_SNAPSHOT_ERROR);
			resposta.addStringParameter("Erro ao reverter o snapshot " + snapName + " da máquina virtual " + vmName);
		}
		return resposta;
	}

}
