/*
 * Keeps two folder paths in static fields and stores them in a properties file in user.home.
 * load() replaces only the keys that are present in the file and keeps the current values for the
 * rest; save() writes them back and leaves filedir out while it is null.
 */
package privavik.main;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * Folders remembered between runs, kept in a properties file in the user's home folder.
 */
public class Setup {
	public static String filedir = null;
	public static String outdir = ".";

	private static File file() {
		return new File(System.getProperty("user.home"), ".privavik.properties");
	}

	public static void load() throws IOException {
		// A missing file is not an error, and the defaults stay in place.
		if (!file().exists())
			return;
		Properties p = new Properties();
		try (FileReader r = new FileReader(file())) {
			p.load(r);
		}
		filedir = p.getProperty("filedir", filedir);
		outdir = p.getProperty("outdir", outdir);
	}

	public static void save() {
		Properties p = new Properties();
		if (filedir != null)
			p.setProperty("filedir", filedir);
		p.setProperty("outdir", outdir);
		try (FileWriter w = new FileWriter(file())) {
			p.store(w, "folders of the ENSDF tools");
		} catch (IOException e) {
			// Write failures are printed instead of thrown, so callers of save() need no handler.
			e.printStackTrace();
		}
	}
}
