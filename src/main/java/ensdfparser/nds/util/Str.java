package ensdfparser.nds.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * String and file helpers.
 */
public class Str {

	public static String[] trimArray(String[] ss) {
		String[] out = new String[ss.length];
		for (int i = 0; i < ss.length; i++)
			out[i] = ss[i].trim();
		return out;
	}

	/**
	 * The lines of a text file; throws FileNotFoundException when it does not exist.
	 */
	public static Vector<String> readFile(File f) throws IOException {
		if (!f.isFile())
			throw new java.io.FileNotFoundException(f.getPath());
		// ISO-8859-1 maps every byte to one char, so no content fails to decode.
		return new Vector<String>(Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1));
	}

	public static Vector<String> splitString(String s, String sep) {
		// The separator is matched literally, and limit -1 keeps trailing empty fields: "a,,b,"
		// split on "," gives "a", "", "b", "".
		return new Vector<String>(java.util.Arrays.asList(s.split(java.util.regex.Pattern.quote(sep), -1)));
	}

	/**
	 * Strips line ends and trailing blanks, keeping leading columns.
	 */
	public static Vector<String> trimV(Vector<String> linesV) {
		Vector<String> out = new Vector<String>();
		for (String s : linesV)
			out.add(s.replaceAll("\\s+$", ""));
		return out;
	}

	/**
	 * A class-path resource, else a file of that name; null when neither exists.
	 */
	public static InputStream getInputStream(String name) {
		InputStream is = Str.class.getClassLoader().getResourceAsStream(name);
		try {
			// A missing file raises FileNotFoundException, an IOException, so null is returned.
			return is != null ? is : new FileInputStream(name);
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isInteger(String s) {
		// Only an optional sign and digits after trimming; "1.0" and "" give false.
		return s.trim().matches("[+-]?\\d+");
	}

	public static boolean isNumeric(String s) {
		try {
			Double.parseDouble(s.trim());
			// parseDouble also accepts a type suffix such as "12f" or "3d", which is refused here;
			// "NaN" and "Infinity" still pass.
			return !s.trim().matches(".*[dDfF]$");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Number of decimals of a number such as "12.34" (2) or "1.5E3" (1).
	 */
	public static int findNDigitsAfterDot(String s) {
		// Only the part before any exponent counts: "1.5E3" gives "1.5", dot at 1, 3-1-1 = 1;
		// "12." gives 0.
		String m = s.trim().toUpperCase().split("E")[0];
		int n = m.indexOf('.');
		return n < 0 ? 0 : m.length() - n - 1;
	}
}
