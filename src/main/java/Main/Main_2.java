/*
 * Starts the vSphere socket server and provides an append-only timestamped log. The optional first
 * argument sets the path of the ready-flag file, and the parent folder of that file is where write
 * looks for the log file.
 */
package Main;

import TelleZa.VSphereSocketServer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Main_2 {
	static String nameLog = "logVsphere.txt";

	static File file_Log;
	static String pasta;
	static Writer output;

	public static String fileName = "serverready.txt";

	public static void main(final String[] args) {
		// Without an argument, pasta stays null, and new File(null, nameLog) resolves against the
		// working directory.
		if (args.length > 0) {
			final File fileReceiver = new File(args[0]);
			pasta = fileReceiver.getParent();
			fileName = args[0];
		}
		// The constructor loops forever, so main never returns from this call.
		new VSphereSocketServer();
	}

	/**
	 * Appends only when the log file already exists; it never creates the file. The file is opened
	 * and closed on each call, and any write error is ignored.
	 */
	public static void write(final String mensagem) {
		file_Log = new File(pasta, nameLog);
		if (file_Log.exists()) {
			try {
				output = new BufferedWriter(new FileWriter(file_Log, true));
				final DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				final Date date = new Date();
				output.write(dateFormat.format(date) + " " + mensagem + System.getProperty("line.separator"));
				output.flush();
			} catch (final Exception e) {
			} finally {
				try {
					if (output != null) {
						output.close();
					}
				} catch (final IOException e) {
				}
			}
		}
	}
}
