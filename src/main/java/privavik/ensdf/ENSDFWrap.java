package privavik.ensdf;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.Record;
import ensdfparser.nds.ensdf.EnsdfConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A dataset as records of workbook columns: levels with their gammas, decays and delayed
 * particles, the unplaced records, and the header. Placed gammas carry ELI, JI, ELF and JF; levels
 * in a band or sequence carry BAND or SEQ (their column-77 flag defined in a BAND(x) or SEQ(x)
 * level comment) and BANDNUM ("0", "1", ... in order of first appearance of the flag).
 */
public class ENSDFWrap {
	Header header = new Header();
	Vector<LevelWrap> levelWrapsV = new Vector<LevelWrap>();
	Vector<GammaWrap> gammaWrapsV = new Vector<GammaWrap>();
	Vector<GammaWrap> unpGammaWrapsV = new Vector<GammaWrap>();
	Vector<DecayWrap> unpDecayWrapsV = new Vector<DecayWrap>();
	Vector<DelayWrap> unpDelayWrapsV = new Vector<DelayWrap>();
	String message = "";

	public ENSDFWrap() {
	}

	public ENSDFWrap(ENSDF ens) {
		Header h = header;
		h.NUCID = ens.NUCID();
		h.DSID = ens.idRecord().get("DSID");
		h.keynumber = ens.idRecord().get("DSREF");
		h.reference = ens.idRecord().get("PUB");
		h.compiler = ens.history().get("AUT");
		h.decayType = ens.decayType();
		h.delayType = ens.delayType();
		// The set drops repeats, so with no decay or delay type the "" comments are copied once;
		// order is general, L, G, decay, delayed.
		for (String type : new java.util.LinkedHashSet<String>(java.util.Arrays.asList("", "L", "G", ens.decayType(),
				ens.delayType().isEmpty() ? "" : "D" + ens.delayType()))) {
			h.comments(type).addAll(ens.comments(type));
			h.documents(type).addAll(ens.documents(type));
		}
		if (ens.headerRecord("P") != null)
			h.parent = new ENSDFRecord(ens.headerRecord("P"));
		if (ens.headerRecord("N") != null)
			h.norm = new ENSDFRecord(ens.headerRecord("N"));
		if (ens.headerRecord("PN") != null)
			h.pn = new ENSDFRecord(ens.headerRecord("PN"));
		if (ens.headerRecord("Q") != null)
			h.QValue = new ENSDFRecord(ens.headerRecord("Q"));
		for (Gamma g : ens.unpGammasV())
			unpGammaWrapsV.add(new GammaWrap(g));
		for (Record r : ens.unpDecaysV())
			unpDecayWrapsV.add(new DecayWrap(r));
		for (Record r : ens.unpDelaysV())
			unpDelayWrapsV.add(new DelayWrap(r));
		// Unplaced gammas come first in gammaWrapsV; setPlacements rebuilds it the same way.
		gammaWrapsV.addAll(unpGammaWrapsV);
		for (Level lev : ens.levelsV()) {
			LevelWrap lw = new LevelWrap(lev);
			levelWrapsV.add(lw);
			for (Gamma g : lev.gammasV()) {
				GammaWrap gw = new GammaWrap(g);
				// The wrap's own FLI is what setPlacements reads and may set.
				gw.FLI = g.FLI();
				lw.gammaWrapsV().add(gw);
			}
			for (Record r : lev.decaysV())
				lw.decayWrapsV().add(new DecayWrap(r));
			for (Record r : lev.delaysV())
				lw.delayWrapsV().add(new DelayWrap(r));
		}
		// Placement needs every level added, since FLI may point further on; bands need the header
		// comments copied above.
		setPlacements();
		setBands();
		message = ens.getMessage().trim();
	}

	/**
	 * Empties the dataset in place.
	 */
	public void clear() {
		header = new Header();
		levelWrapsV.clear();
		gammaWrapsV.clear();
		unpGammaWrapsV.clear();
		unpDecayWrapsV.clear();
		unpDelayWrapsV.clear();
		message = "";
	}

	/**
	 * Sets ILI, ELI/JI and, where FLI (or else the ELF value) points to a level, ELF/JF and the
	 * feeding gammas.
	 */
	public void setPlacements() {
		// Built from scratch, so calling again after edits does not repeat gammas here or in the
		// feeding lists.
		gammaWrapsV.clear();
		gammaWrapsV.addAll(unpGammaWrapsV);
		for (LevelWrap lw : levelWrapsV)
			lw.feedingGammasV().clear();
		for (int i = 0; i < levelWrapsV.size(); i++) {
			LevelWrap lw = levelWrapsV.get(i);
			for (GammaWrap gw : lw.gammaWrapsV()) {
				gw.ILI = i;
				// A gamma without FLI takes the first level whose ES text equals ELF exactly;
				// "100.0" does not match "100".
				for (int j = 0; j < levelWrapsV.size() && gw.FLI < 0 && !gw.get("ELF").isEmpty(); j++)
					if (levelWrapsV.get(j).ES().equals(gw.get("ELF")))
						gw.FLI = j;
				// Overwritten on every call, so the level's values replace what the gamma held.
				gw.put("ELI", lw.ES());
				gw.put("JI", lw.JPI());
				// An FLI out of range keeps ELF as it was and adds no feeding gamma.
				if (gw.FLI >= 0 && gw.FLI < levelWrapsV.size()) {
					LevelWrap f = levelWrapsV.get(gw.FLI);
					gw.put("ELF", f.ES());
					gw.put("JF", f.JPI());
					f.feedingGammasV().add(gw);
				}
				gammaWrapsV.add(gw);
			}
		}
	}

	void setBands() {
		Vector<String> bandFlags = new Vector<String>(), seqFlags = new Vector<String>(), flags = new Vector<String>();
		for (String s : header.levelComments()) {
			// The flag is the one character in parentheses: "BAND(A) ground band" gives "A".
			if (s.matches("BAND\\(.\\).*"))
				bandFlags.add(s.substring(5, 6));
			else if (s.matches("SEQ\\(.\\).*"))
				seqFlags.add(s.substring(4, 5));
		}
		for (LevelWrap lw : levelWrapsV) {
			String flag = lw.get("FLAGL");
			// A flag defined as both BAND and SEQ is taken as a band.
			if (bandFlags.contains(flag))
				lw.put("BAND", flag);
			else if (seqFlags.contains(flag))
				lw.put("SEQ", flag);
			else
				continue;
			if (!flags.contains(flag))
				flags.add(flag);
			// Bands and sequences are numbered together: flags A (band), S (seq), A give 0, 1, 0.
			lw.put("BANDNUM", String.valueOf(flags.indexOf(flag)));
		}
	}

	/* fields that are derived from the placement and not written back */
	private static final List<String> DERIVED = Arrays.asList("ELI", "JI", "ELF", "JF", "BAND", "SEQ", "BANDNUM", "TU");
	/**
	 * Column-6 marks for the 2nd, 3rd, ... lines; past the end "Z" repeats.
	 */
	private static final String CONTINUATION_MARKS = "23456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * The dataset as ENSDF lines. Comments are written with 'c' as they are, or with 'C' and
	 * upper-cased.
	 */
	public Vector<String> lines(boolean isLowerCase) {
		Vector<String> out = new Vector<String>();
		String nucid = nucid(header.NUCID);
		ENSDFRecord id = new ENSDFRecord("ID");
		id.put("DSID", header.DSID);
		id.put("DSREF", header.keynumber);
		id.put("PUB", header.reference);
		writeRecord(out, nucid, id, isLowerCase);
		if (!header.compiler.isEmpty())
			out.addAll(wrap(nucid + "  H ", "AUT=" + header.compiler, "$", false));
		writeRecord(out, nucid, header.QValue, isLowerCase);
		for (String t : new java.util.LinkedHashSet<String>(
				Arrays.asList("", "L", "G", header.decayType, header.delayType.isEmpty() ? "" : "D" + header.delayType))) {
			writeComments(out, nucid, t, 'c', header.comments(t), isLowerCase);
			writeComments(out, nucid, t, 'd', header.documents(t), isLowerCase);
		}
		for (ENSDFRecord r : new ENSDFRecord[] { header.parent, header.norm, header.pn })
			writeRecord(out, nucid, r, isLowerCase);
		// Unplaced decays, delays and gammas come before the first level; each level is followed
		// by its decays, delays and gammas.
		Vector<ENSDFRecord> records = new Vector<ENSDFRecord>();
		records.addAll(unpDecayWrapsV);
		records.addAll(unpDelayWrapsV);
		records.addAll(unpGammaWrapsV);
		for (LevelWrap lw : levelWrapsV) {
			records.add(lw);
			records.addAll(lw.decayWrapsV());
			records.addAll(lw.delayWrapsV());
			records.addAll(lw.gammaWrapsV());
		}
		for (ENSDFRecord r : records)
			writeRecord(out, nucid, r, isLowerCase);
		return out;
	}

	/**
	 * Adds the card of a record, its continuation cards for the other fields, its comments and
	 * documents; nucid is the 5-column NUCID.
	 */
	public static void writeRecord(Vector<String> out, String nucid, ENSDFRecord r, boolean isLowerCase) {
		if (r.isEmpty())
			return;
		String t = r.type();
		char[] c = String.format("%-80s", nucid).toCharArray();
		// Columns 6-9: "  L" puts L in column 8, " PN" puts PN in 7-8, the ID card leaves them
		// blank.
		String mark = t.equals("PN") ? " PN" : t.equals("ID") ? "" : "  " + t;
		mark.getChars(0, mark.length(), c, 5);
		// Derived fields count as done, so they never reach continuation cards.
		Vector<String> done = new Vector<String>(DERIVED);
		Map<String, int[]> fields = EnsdfConfig.fields(t);
		for (Map.Entry<String, int[]> f : fields.entrySet()) {
			// an uncertainty goes on the card with its value, or both go on a continuation card
			if (f.getKey().startsWith("D") && fields.containsKey(f.getKey().substring(1)))
				continue;
			String name = EnsdfConfig.columnName(t, f.getKey()), v = r.get(name);
			String dname = EnsdfConfig.columnName(t, "D" + f.getKey()), u = r.get(dname);
			int[] col = f.getValue(), dcol = fields.get("D" + f.getKey());
			// T is written with its unit in T's columns.
			if (name.equals("T") && !r.get("TU").isEmpty())
				v += " " + r.get("TU");
			else if (name.equals("NUCIDP") && !v.isEmpty())
				v = nucid(v);
			// Value and uncertainty go on the card only when both fit their columns ([first,
			// last], 1-based); otherwise both go to continuation cards.
			if (v.length() <= col[1] - col[0] + 1 && (dcol == null || u.length() <= dcol[1] - dcol[0] + 1)) {
				v.getChars(0, v.length(), c, col[0] - 1);
				if (dcol != null)
					u.getChars(0, u.length(), c, dcol[0] - 1);
				done.add(name);
				done.add(dname);
			}
		}
		out.add(new String(c).replaceAll("\\s+$", ""));
		String pieces = "";
		for (String name : r.dataMap().keySet()) {
			String v = r.get(name), u = r.get("D" + name);
			// An uncertainty whose value is present is written with that value.
			if (done.contains(name) || name.startsWith("D") && r.dataMap().containsKey(name.substring(1)))
				continue;
			int i = EnsdfConfig.ENSDF_relation_OPs.indexOf(u);
			// A plain uncertainty follows the value after a blank ("EG=1234.5 3"); a relation
			// among the first four of ENSDF_relation_OPs becomes the matching relation_OPs entry,
			// a later one is written between blanks.
			pieces += "$" + name + (i < 0 ? "=" + v + (u.isEmpty() ? "" : " " + u) : (i < 4 ? EnsdfConfig.relation_OPs.get(i) : " " + u + " ") + v);
		}
		if (!pieces.isEmpty())
			out.addAll(wrap(new String(c, 0, 9), pieces.substring(1), "$", true));
		writeComments(out, nucid, t, 'c', r.commentsV(), isLowerCase);
		writeComments(out, nucid, t, 'd', r.documentsV(), isLowerCase);
	}

	/* NUCID in columns 1-5: mass right-justified in 1-3, element in 4-5 */
	private static String nucid(String s) {
		// "60CO" gives " 60CO", "1H" gives "  1H ".
		return String.format("%3s%-2s", s.replaceAll("\\D.*", ""), s.replaceAll("^\\d*", ""));
	}

	private static void writeComments(Vector<String> out, String nucid, String type, char c, Vector<String> comments, boolean isLowerCase) {
		// Nine columns: NUCID, blank column 6, the mark in column 7, the type padded or cut to
		// columns 8-9.
		String prefix = nucid + " " + (isLowerCase ? c : Character.toUpperCase(c)) + (type + "  ").substring(0, 2);
		for (String s : comments)
			out.addAll(wrap(prefix, isLowerCase ? s : s.toUpperCase(), " ", false));
	}

	/**
	 * Text in columns 10-80 after the 9-column prefix, broken between the pieces separated by sep
	 * (a piece longer than a line is cut). Lines after the first, or all lines for continuation
	 * cards, carry 2, 3, ... in column 6.
	 */
	public static Vector<String> wrap(String prefix, String text, String sep, boolean isContinuation) {
		Vector<String> out = new Vector<String>();
		String line = "";
		for (String piece : text.trim().split(java.util.regex.Pattern.quote(sep))) {
			// 71 is the width of columns 10-80.
			if (!line.isEmpty() && line.length() + sep.length() + piece.length() > 71) {
				out.add(line);
				line = "";
			}
			line += (line.isEmpty() ? "" : sep) + piece;
			// A piece longer than a line is cut every 71 characters with no separator.
			while (line.length() > 71) {
				out.add(line.substring(0, 71));
				line = line.substring(71);
			}
		}
		out.add(line);
		for (int i = 0; i < out.size(); i++) {
			int k = isContinuation ? i : i - 1;
			// Three lines give prefix-mark, 2, 3; as continuation cards they give 2, 3, 4.
			String mark = k < 0 ? prefix.substring(5, 6) : String.valueOf(CONTINUATION_MARKS.charAt(Math.min(k, CONTINUATION_MARKS.length() - 1)));
			// The prefix must have at least 9 characters.
			out.set(i, (prefix.substring(0, 5) + mark + prefix.substring(6, 9) + out.get(i)).replaceAll("\\s+$", ""));
		}
		return out;
	}

	/**
	 * Writes the conversion coefficients of the gammas, in level order ("LEVEL") or in gamma
	 * energy order ("GAMMA"), as plain columns: EL, EG, DEG, MUL, MR, DMR, CC, DCC, KC, DKC. A CC
	 * missing from the fields is taken from a gamma comment such as "CC=0.0123 {I4}" or "|a=...".
	 */
	public void writeICCReport(String path, String order) throws java.io.IOException {
		// A copy, so sorting leaves the dataset's order alone.
		Vector<GammaWrap> gammas = new Vector<GammaWrap>(gammaWrapsV);
		if (order.equalsIgnoreCase("GAMMA"))
			Util.sortGammas(gammas);
		// Matches "CC=0.0123 {I4}" and "|a=0.0123 4": uncertainty in braces or as bare digits.
		java.util.regex.Pattern p = java.util.regex.Pattern.compile("(?:CC|\\|a)\\s*=\\s*([0-9.E+-]+)\\s*(?:\\{I(\\d+)\\}|(\\d+))?");
		String format = "%-12s%-12s%-6s%-12s%-10s%-8s%-12s%-6s%-12s%s";
		Vector<String> out = new Vector<String>();
		out.add(String.format(format, "EL", "EG", "DEG", "MUL", "MR", "DMR", "CC", "DCC", "KC", "DKC").trim());
		for (GammaWrap g : gammas) {
			String cc = g.get("CC"), dcc = g.get("DCC");
			for (String com : g.commentsV()) {
				java.util.regex.Matcher m = p.matcher(com);
				// A CC field wins, and only the first matching comment is used.
				if (cc.isEmpty() && m.find()) {
					cc = m.group(1);
					dcc = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : "";
				}
			}
			out.add(String.format(format, g.ILI() < 0 ? "unplaced" : levelWrapsV.get(g.ILI()).ES(), g.ES(), g.get("DEG"), g.get("MUL"),
					g.get("MR"), g.get("DMR"), cc, dcc, g.get("KC"), g.get("DKC")).trim());
		}
		// UTF-8, replacing any existing file.
		java.nio.file.Files.write(java.nio.file.Paths.get(path), out);
	}

	public Header header() {
		return header;
	}

	public String getMessage() {
		return message;
	}

	public String decayType() {
		return header.decayType;
	}

	public String delayType() {
		return header.delayType;
	}

	public Vector<LevelWrap> levelWrapsV() {
		return levelWrapsV;
	}

	/* all gammas, unplaced ones included */
	public Vector<GammaWrap> gammaWrapsV() {
		return gammaWrapsV;
	}

	public Vector<GammaWrap> unpGammaWrapsV() {
		return unpGammaWrapsV;
	}

	public Vector<DecayWrap> unpDecayWrapsV() {
		return unpDecayWrapsV;
	}

	public Vector<DelayWrap> unpDelayWrapsV() {
		return unpDelayWrapsV;
	}

	/**
	 * Unplaced gammas count too.
	 */
	public boolean hasGamma() {
		return gammaWrapsV.size() > 0;
	}

	public boolean hasBand() {
		for (LevelWrap lw : levelWrapsV)
			if (!lw.get("BANDNUM").isEmpty())
				return true;
		return false;
	}
}
