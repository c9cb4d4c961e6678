package ensdfparser.ensdf;

import java.util.HashMap;
import java.util.Vector;

/**
 * One ENSDF dataset read from its 80-column cards. Column 6 marks a continuation card (any
 * character but blank or '1'), column 7 a comment (c, C, t, T) or document (d, D), column 8 the
 * record type. A comment follows the record it belongs to; one before any record of its type is a
 * general comment of that type. Gammas, decays and delayed particles after a level belong to it;
 * those before the first level are unplaced.
 */
public class ENSDF {
	private Nucleus nucleus = new Nucleus("");
	private String NUCID = "";
	private Record idRecord = new Record("ID");
	private Record history = new Record("H");
	private Vector<Level> levelsV = new Vector<Level>();
	private Vector<Gamma> unpGammasV = new Vector<Gamma>();
	private Vector<Record> unpDecaysV = new Vector<Record>();
	private Vector<Record> unpDelaysV = new Vector<Record>();
	private HashMap<String, Record> headerRecordsMap = new HashMap<String, Record>();
	private HashMap<String, Vector<String>> commentsMap = new HashMap<String, Vector<String>>();
	private HashMap<String, Vector<String>> documentsMap = new HashMap<String, Vector<String>>();
	private String decayType = "", delayType = "";
	private String message = "";
	private Vector<String> linesV = new Vector<String>();

	public ENSDF() {
	}

	public void setValues(Vector<String> lines) {
		// A copy is kept, so later changes to the caller's vector do not show here.
		linesV = new Vector<String>(lines);
		Record last = null;
		Vector<String> lastComments = null;
		Level level = null;
		for (String line : lines) {
			// Line ends are removed first, so that padding counts only card columns.
			line = line.replaceAll("[\r\n]", "");
			if (line.trim().isEmpty())
				continue;
			// Padding to 80 columns lets charAt(8), substring(9) and the field columns work on
			// short cards.
			line = String.format("%-80s", line);
			char c6 = line.charAt(5), c7 = line.charAt(6), c8 = line.charAt(7), c9 = line.charAt(8);
			boolean isCont = c6 != ' ' && c6 != '1';
			// Column 8 'D' with column 9 gives "DN", "DP" or "DA"; "P" then "N" gives "PN"; a
			// blank column 8 gives "".
			String type = c8 == 'D' ? "D" + c9 : c8 == 'P' && c9 == 'N' ? "PN" : String.valueOf(c8).trim();
			String text = line.substring(9).trim();
			if ("cCtTdD".indexOf(c7) >= 0) {
				// A continued comment is appended to the previous comment text with a space.
				// Without a previous comment, it starts a new one.
				if (isCont && lastComments != null && !lastComments.isEmpty()) {
					int n = lastComments.size() - 1;
					lastComments.set(n, lastComments.get(n) + " " + text);
					continue;
				}
				boolean isDoc = "dD".indexOf(c7) >= 0;
				// The comment goes to the current record only if the types match; otherwise it
				// becomes a general comment of its type.
				if (last != null && last.type().equals(type))
					lastComments = isDoc ? last.documentsV() : last.commentsV();
				else
					lastComments = (isDoc ? documentsMap : commentsMap).computeIfAbsent(type.trim(), k -> new Vector<String>());
				lastComments.add(text);
				continue;
			}
			// Any non-comment card ends the comment run, so a later continued comment cannot join
			// text across it.
			lastComments = null;
			if (c7 == 'P' && c8 == 'N')
				type = "PN";
			// A continuation whose type differs from the current record is dropped.
			if (isCont) {
				if (last != null && last.type().equals(type))
					last.addContinuation(text);
				continue;
			}
			// A blank-type card with no current record is read as the identification record; NUCID
			// comes from columns 1-5.
			if (last == null && type.isEmpty() && c7 == ' ') {
				NUCID = line.substring(0, 5).trim();
				nucleus = new Nucleus(NUCID);
				idRecord.setValues(line);
				last = idRecord;
				continue;
			}
			Record r = null;
			if (type.equals("L")) {
				level = new Level();
				levelsV.add(level);
				r = level;
			} else if (type.equals("G")) {
				Gamma g = new Gamma();
				if (level == null)
					unpGammasV.add(g);
				else {
					// The gamma's initial level is the level just added, because levels are
					// appended in card order.
					g.ILI = levelsV.size() - 1;
					level.gammasV().add(g);
				}
				r = g;
			} else if (type.equals("B") || type.equals("E") || type.equals("A") || type.startsWith("D")) {
				r = new Record(type);
				boolean isDelay = type.startsWith("D");
				// Only the first decay and first delayed-particle types are recorded.
				if (isDelay && delayType.isEmpty())
					delayType = type.substring(1);
				else if (!isDelay && decayType.isEmpty())
					decayType = type;
				if (level == null)
					(isDelay ? unpDelaysV : unpDecaysV).add(r);
				else
					(isDelay ? level.delaysV() : level.decaysV()).add(r);
			} else if (type.equals("P") || type.equals("N") || type.equals("PN") || type.equals("Q")) {
				r = new Record(type);
				// Only the first record of each of these types can be looked up. Later ones are
				// still parsed and become current, so their continuations attach to them.
				headerRecordsMap.putIfAbsent(type, r);
			} else if (type.equals("H")) {
				// Every H card feeds the one history record, so a repeated field name overwrites
				// the earlier value.
				history.addContinuation(text);
				last = history;
				continue;
			} else {
				message += "Warning: record not used: " + line.trim() + "\n";
				// With no current record, continuations and comments that follow are not attached
				// to the skipped card.
				last = null;
				continue;
			}
			r.setValues(line);
			last = r;
		}
		// Runs after every level is read, because a final level is searched among all levels.
		placeGammas();
	}

	/**
	 * The final level of a gamma is the level of the same offset (X, Y, ...) nearest to
	 * E(initial level)-E(gamma), within max(2 keV, 0.5% of E(gamma)).
	 */
	private void placeGammas() {
		for (Level lev : levelsV) {
			for (Gamma g : lev.gammasV()) {
				// For E(gamma)=1000 keV, the tolerance is max(2, 5)=5 keV. Starting min at the
				// tolerance admits only levels within it. On a tie, the later level wins, and FLI
				// stays -1 when none fits.
				double ef = lev.EF() - g.EF(), tol = Math.max(2.0, 0.005 * g.EF()), min = tol;
				for (int i = 0; i < levelsV.size(); i++) {
					Level f = levelsV.get(i);
					double d = Math.abs(f.EF() - ef);
					// Levels with an offset match only levels with the same offset, e.g. "X" only
					// to "X".
					if (f != lev && d <= min && Record.offset(f.ES()).equals(Record.offset(lev.ES()))) {
						min = d;
						g.FLI = i;
					}
				}
			}
		}
	}

	/* the cards the dataset was read from */
	public Vector<String> lines() {
		return linesV;
	}

	public Nucleus nucleus() {
		return nucleus;
	}

	public String NUCID() {
		return NUCID;
	}

	/**
	 * The identification record (DSID, DSREF, PUB, DATE).
	 */
	public Record idRecord() {
		return idRecord;
	}

	/**
	 * The history record, whose fields are TYP, AUT, CIT, CUT, ...
	 */
	public Record history() {
		return history;
	}

	/**
	 * The first parent ("P"), normalization ("N"), P-N ("PN") or Q-value ("Q") record, or null.
	 */
	public Record headerRecord(String type) {
		return headerRecordsMap.get(type);
	}

	/**
	 * General comments of a record type ("" for those with a blank column 8).
	 */
	public Vector<String> comments(String type) {
		// An unknown type gets an empty list that is stored, so adding to the returned vector
		// keeps the comment.
		return commentsMap.computeIfAbsent(type, k -> new Vector<String>());
	}

	public Vector<String> documents(String type) {
		return documentsMap.computeIfAbsent(type, k -> new Vector<String>());
	}

	public int nLevels() {
		return levelsV.size();
	}

	public Level levelAt(int i) {
		return levelsV.get(i);
	}

	public Vector<Level> levelsV() {
		return levelsV;
	}

	public Vector<Gamma> unpGammasV() {
		return unpGammasV;
	}

	public Vector<Record> unpDecaysV() {
		return unpDecaysV;
	}

	public Vector<Record> unpDelaysV() {
		return unpDelaysV;
	}

	/**
	 * "B", "E" or "A", "" when the dataset has no decay records.
	 */
	public String decayType() {
		return decayType;
	}

	/**
	 * "N", "P" or "A" of the delayed-particle records, "" when there are none.
	 */
	public String delayType() {
		return delayType;
	}

	public String getMessage() {
		return message;
	}
}
