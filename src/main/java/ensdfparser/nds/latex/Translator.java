package ensdfparser.nds.latex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Translation of ENSDF text notation into readable text: Greek letters written "|g", "|G", ...
 * and uncertainties written "{I4}".
 */
public class Translator {
	/**
	 * Character pairs: an ENSDF letter, then its Greek character; init prefixes each letter with
	 * "|".
	 */
	private static final String GREEK = "a\u03b1b\u03b2g\u03b3d\u03b4e\u03b5z\u03b6h\u03b7q\u03b8i\u03b9k\u03bal\u03bbm\u03bcn\u03bdx\u03beo\u03bf"
			+ "p\u03c0r\u03c1s\u03c3t\u03c4u\u03c5f\u03c6c\u03c7y\u03c8w\u03c9G\u0393D\u0394Q\u0398L\u039bX\u039eP\u03a0S\u03a3F\u03a6Y\u03a8W\u03a9";
	private static Map<String, String> table = null;

	/**
	 * Builds the translation table once.
	 */
	public static void init() {
		if (table != null)
			return;
		table = new LinkedHashMap<String, String>();
		for (int i = 0; i < GREEK.length(); i += 2)
			table.put("|" + GREEK.charAt(i), String.valueOf(GREEK.charAt(i + 1)));
	}

	public static String translate(String s) {
		init();
		// Each key is "|" plus one letter and case counts, so "|g" gives γ and "|G" gives Γ.
		for (Map.Entry<String, String> e : table.entrySet())
			s = s.replace(e.getKey(), e.getValue());
		// Runs after the Greek letters; "12{I4}" becomes "12(4)".
		return s.replaceAll("\\{I([^}]*)\\}", "($1)");
	}
}
