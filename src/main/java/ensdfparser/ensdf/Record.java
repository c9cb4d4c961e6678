package ensdfparser.ensdf;

import ensdfparser.nds.ensdf.EnsdfConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One ENSDF record: the fields of its 80-column card and of its continuation cards, and the
 * comments and documents that follow it. Level and Gamma add their own accessors; the other
 * record types (B, E, A, D?, P, N, PN, Q, H, identification) are plain records.
 */
public class Record {
	/**
	 * The name is the shortest non-blank prefix before the relation. A word relation needs blanks
	 * on both sides, as in "BE2W LT 5".
	 */
	private static final Pattern CONTINUATION = Pattern
			.compile("^(\\S+?)\\s*(<=|>=|=|<|>|\\s(?:AP|LT|GT|LE|GE|CA|SY)\\s)\\s*(.*)$");

	/**
	 * No sign is matched, so a leading "-" is not part of the number.
	 */
	private static final Pattern NUMBER = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)(E[+-]?\\d+)?");

	protected String type = "";
	protected LinkedHashMap<String, String> fieldsMap = new LinkedHashMap<String, String>();
	protected Vector<String> commentsV = new Vector<String>();
	protected Vector<String> documentsV = new Vector<String>();

	public Record(String type) {
		this.type = type;
	}

	/**
	 * Reads the fields of the main card from their columns; the card is padded to 80 columns. A
	 * level half-life such as "0.259 S" is split into T and its unit TU.
	 */
	public void setValues(String line) {
		for (Map.Entry<String, int[]> e : EnsdfConfig.fields(type).entrySet()) {
			// The card must reach the last column of every field; ENSDF pads cards to 80 columns.
			String s = line.substring(e.getValue()[0] - 1, e.getValue()[1]).trim();
			if (e.getKey().equals("T") && type.equals("L")) {
				// "0.259 S" gives T "0.259" and TU "S"; with no space, TU is "".
				int n = s.indexOf(' ');
				fieldsMap.put("T", n > 0 ? s.substring(0, n) : s);
				fieldsMap.put("TU", n > 0 ? s.substring(n + 1).trim() : "");
			} else
				fieldsMap.put(e.getKey(), s);
		}
	}

	/**
	 * Reads "NAME=VALUE UNC$NAME<VALUE$..." text of a continuation card. A relation is kept as its
	 * ENSDF code (LT, GT, LE, GE, AP, CA, SY) in the uncertainty "D"+NAME.
	 */
	public void addContinuation(String text) {
		for (String piece : text.split("\\$")) {
			Matcher m = CONTINUATION.matcher(piece.trim());
			if (!m.matches())
				continue;
			String name = m.group(1), op = m.group(2).trim(), rest = m.group(3).trim();
			String[] ss = rest.split("\\s+");
			// An uncertainty is split off only when there are exactly two tokens and the second is
			// "n", "+n-m" or "-n+m". Otherwise the whole text is the value, and any earlier
			// "D"+name is kept.
			boolean hasUnc = ss.length == 2 && ss[1].matches("\\d+|\\+\\d+-\\d+|-\\d+\\+\\d+");
			if (op.equals("=")) {
				fieldsMap.put(name, hasUnc ? ss[0] : rest);
				if (hasUnc)
					fieldsMap.put("D" + name, ss[1]);
			} else {
				// The two lists are parallel, so "<" maps to "LT" and "<=" to "LE". A relation not
				// in the list is stored as written.
				int i = EnsdfConfig.relation_OPs.indexOf(op.replace("~", ""));
				fieldsMap.put(name, rest);
				fieldsMap.put("D" + name, i >= 0 ? EnsdfConfig.ENSDF_relation_OPs.get(i) : op);
			}
		}
	}

	public String type() {
		return type;
	}

	public String get(String name) {
		String s = fieldsMap.get(name);
		// A field that was never read gives "".
		return s == null ? "" : s;
	}

	public LinkedHashMap<String, String> fieldsMap() {
		return fieldsMap;
	}

	public Vector<String> commentsV() {
		return commentsV;
	}

	public Vector<String> documentsV() {
		return documentsV;
	}

	/**
	 * Numeric part of an energy such as "1234.5", "1234.5+X" or "X" (0).
	 */
	public static double energy(String es) {
		Matcher m = NUMBER.matcher(es);
		// Only the first number counts: "1234.5+X" gives 1234.5, while "X+100" gives 100.
		return m.find() ? Double.parseDouble(m.group()) : 0;
	}

	/**
	 * Non-numeric offset of an energy, e.g. "X" for "1234.5+X" and "X+100"; "" for plain values.
	 */
	public static String offset(String es) {
		return NUMBER.matcher(es).replaceAll("").replace("+", "").trim();
	}
}
