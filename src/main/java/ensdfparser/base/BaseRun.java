package ensdfparser.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * The run of a program: messages go to the console, to a log file (redirectToFile), or to a text
 * area once one is set as the messenger.
 */
public abstract class BaseRun<T extends JTextArea> {
	protected boolean redirectToFile = false;
	protected boolean redirectToMessenger = false;
	private T messenger = null;
	private PrintStream log = null;

	/**
	 * Opens the log file when messages are redirected to it.
	 */
	public void init() {
		// Cleared first, so a later init without redirectToFile sends messages to the console
		// again.
		log = null;
		if (redirectToFile && !getLogFilePath().isEmpty()) {
			try {
				// The log file is appended to, with autoflush on.
				log = new PrintStream(new FileOutputStream(getLogFilePath(), true), true);
			} catch (IOException e) {
				// On failure log stays null and messages go to the console.
				System.out.println("Warning: cannot open log file " + getLogFilePath());
			}
		}
	}

	public void setMessenger(T messenger) {
		this.messenger = messenger;
		// A null messenger switches output back to the log or the console.
		redirectToMessenger = messenger != null;
	}

	public void printMessage(String msg) {
		// A null message prints as an empty line.
		printMessageAsIs((msg == null ? "" : msg) + "\n");
	}

	public void printMessageAsIs(String msg) {
		if (msg == null)
			return;
		// Precedence: messenger, then log file, then console.
		if (redirectToMessenger && messenger != null)
			messenger.append(msg);
		else if (log != null)
			log.print(msg);
		else
			System.out.print(msg);
	}

	/* empties the messenger */
	public void clear() {
		if (messenger != null)
			messenger.setText("");
	}

	public String dirSeparator() {
		return File.separator;
	}

	public abstract String title();

	public abstract String version();

	public abstract String getLogFilePath();

	public abstract void load(Vector<String> lines);

	public abstract String printDeclaration(String indent);

	public abstract String name();

	public abstract String outdir();
}
