/*
 * Builds an ENSDFWrap from a workbook. readHeaderSheet fills the Header and a new DataControl, and
 * readDataSheet then turns each data row into level, gamma, decay and delay records, places them,
 * and sorts the levels. The header should be read first, because its decay and delay types and its
 * error-limit and uncertainty-format settings control how data cells are parsed. Both readers pass
 * cell values through putValue. Problems are added to message and are not thrown, and convert runs
 * the whole chain in that order.
 */
package privavik.xls2ens;

import ensdfparser.ensdf.Record;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.EnsdfConfig;

import privavik.ensdf.DataControl;
import privavik.ensdf.DecayWrap;
import privavik.ensdf.DelayWrap;
import privavik.ensdf.ENSDFRecord;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.Header;
import privavik.ensdf.LevelWrap;

import excelapi.excel.Excel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Converts a workbook in the form that ENS2XLS writes back into an ENSDF dataset. The header sheet
 * holds label/value rows, and the settings rows ERRORLIMIT, CASE (LOWER/UPPER) and UNCFORMAT
 * (REAL/ENSDF/MIXED). The data sheet has the column names in its first row; a row with EL starts a
 * level, and the gammas, decays and delayed particles on it and on the rows below belong to that
 * level. An ELI column places a gamma under the level of that energy. A value is plain,
 * "value(unc)", a relation such as "<5", or has its uncertainty in the column "D"+name.
 */
public class XLS2ENS {
	/**
	 * Group 1 is the value and group 2 is an integer or an asymmetric uncertainty: "1.25(3)" gives
	 * "1.25" and "3", and "12(+5-3)" gives "12" and "+5-3".
	 */
	public static final Pattern VALUE_UNC = Pattern.compile("^(.+?)\\((\\d+|[+-]\\d+[+-]\\d+)\\)$");
	/**
	 * "<5" gives "<" and "5", and "CA 3.2" gives "CA" and "3.2"; the number has to start with a
	 * sign, a digit or a point.
	 */
	private static final Pattern RELATION = Pattern.compile("^(<=|>=|<|>|~|CA|SY)\\s*([-+.\\d].*)$");

	private Excel xls = new Excel();
	private ENSDFWrap ens = new ENSDFWrap();
	private DataControl control = new DataControl();
	private ENSDFWrap referenceEnsdf = null;
	private String headerSheetName = "Header", dataSheetName = "";
	private String message = "";

	public XLS2ENS() {
	}

	public void loadExcel(String path) {
		try {
			xls = new Excel(path);
			writeMessageln("Excel file loaded: " + path);
		} catch (Exception e) {
			writeMessageln("*** Error when reading Excel file: " + path + "\n" + e.getMessage());
		}
	}

	/* the sheet of that name, else null with a message */
	private Sheet sheet(String name) {
		Sheet sheet = xls.getWorkbook().getSheet(name);
		if (sheet == null)
			writeMessageln("*** Error: no sheet named \"" + name + "\" in the Excel file");
		return sheet;
	}

	public void readHeaderSheet(String name) {
		Sheet sheet = sheet(name);
		if (sheet == null)
			return;
		// A new control each time, so settings made earlier through setControl are discarded.
		control = new DataControl();
		Header h = ens.header();
		for (int i = 0; i <= sheet.getLastRowNum(); i++) {
			String label = xls.readCell(sheet, i, 0).toUpperCase(), value = xls.readCell(sheet, i, 1);
			if (label.isEmpty())
				continue;
			// The label is known to be non-empty here; t is used only by the record-type branches
			// below.
			String t = label.substring(1);
			if (label.equals("NUCLIDE"))
				h.NUCID = value;
			else if (label.equals("DSID"))
				h.DSID = value;
			else if (label.equals("KEYNUMBER"))
				h.keynumber = value;
			else if (label.equals("REFERENCE"))
				h.reference = value;
			else if (label.equals("COMPILER"))
				h.compiler = value;
			else if (label.equals("COMMENT") || label.equals("DOCUMENT"))
				(label.charAt(0) == 'C' ? h.comments("") : h.documents("")).add(value);
			else if (label.matches("[CD](L|G|B|E|A|D[NPA])")) {
				// "CB" sets decayType to "B", and "CDN" sets delayType to "N" and stores the
				// comment under "DN".
				if (t.matches("[BEA]"))
					h.decayType = t;
				else if (t.startsWith("D"))
					h.delayType = t.substring(1);
				(label.charAt(0) == 'C' ? h.comments(t) : h.documents(t)).add(value);
			} else if (label.matches("C(P|N|PN|Q)|(P|N|PN|Q)DOC")) {
				// Strips a leading C or a trailing DOC: "CPN" becomes "PN" and "QDOC" becomes "Q".
				ENSDFRecord r = headerRecord(label.replaceAll("^C|DOC$", ""));
				(label.startsWith("C") ? r.commentsV() : r.documentsV()).add(value);
			} else if (label.equals("ERRORLIMIT")) {
				try {
					control.setErrorLimit(Integer.parseInt(value));
				} catch (NumberFormatException e) {
					writeMessageln("Warning: wrong ERRORLIMIT in header sheet: " + value);
				}
			} else if (label.equals("CASE"))
				control.setLowerCase(!value.equalsIgnoreCase("UPPER"));
			else if (label.equals("UNCFORMAT")) {
				// REAL and ENSDF each set one flag; any other text, MIXED included, clears both.
				control.setRealUncForAll(value.equalsIgnoreCase("REAL"));
				control.setENSDFUncForAll(value.equalsIgnoreCase("ENSDF"));
			} else if (EnsdfConfig.allFieldsMap.get(label) != null && EnsdfConfig.allFieldsMap.get(label).matches("P|N|PN|Q"))
				putValue(headerRecord(EnsdfConfig.allFieldsMap.get(label)), label, value, "", i);
			else
				writeMessageln("Warning: unknown label in header sheet: " + label);
		}
	}

	private ENSDFRecord headerRecord(String type) {
		Header h = ens.header();
		// Any type other than P, N or PN falls through to the Q-value record.
		return type.equals("P") ? h.parent : type.equals("N") ? h.norm : type.equals("PN") ? h.pn : h.QValue;
	}

	/**
	 * Puts a value and its uncertainty into a record. A real uncertainty (REAL format, or MIXED
	 * with a decimal point) is rounded to ENSDF form under the error limit.
	 */
	private void putValue(ENSDFRecord r, String name, String value, String unc, int irow) {
		Matcher m;
		// The branches run in order, and the first two apply only when no separate uncertainty was
		// given: "1.25(3)" becomes value "1.25" and uncertainty "3".
		if (unc.isEmpty() && (m = VALUE_UNC.matcher(value)).matches()) {
			value = m.group(1).trim();
			unc = m.group(2);
		} else if (unc.isEmpty() && (m = RELATION.matcher(value)).matches()) {
			value = m.group(2).trim();
			// relation_OPs and ENSDF_relation_OPs are parallel lists, so the index of "<" selects
			// its ENSDF code, and "<5" is stored as value "5" with that code.
			int i = EnsdfConfig.relation_OPs.indexOf(m.group(1));
			unc = EnsdfConfig.ENSDF_relation_OPs.get(i);
		} else if (!unc.isEmpty() && (control.isRealUncForAll() || control.isMixedUncFormat() && unc.contains("."))) {
			try {
				// "+0.3-0.2" gives separate upper and lower uncertainties; any other text is used
				// for both. SDS2XDX rounds the pair to ENSDF form under the error limit. In MIXED
				// mode "0.012" is treated as real and "12" is kept as ENSDF.
				m = Pattern.compile("^\\+(.+)-(.+)$").matcher(unc);
				SDS2XDX s = new SDS2XDX();
				s.setErrorLimit(control.errorLimit());
				s.setValues(Double.parseDouble(value), Double.parseDouble(m.matches() ? m.group(1) : unc),
						Double.parseDouble(m.matches() ? m.group(2) : unc));
				value = s.s();
				unc = s.ds();
			} catch (NumberFormatException e) {
				writeMessageln("Warning: non-numeric value or uncertainty in row " + (irow + 1) + ": " + name + "=" + value + " " + unc);
			}
		} else if (!unc.isEmpty() && !unc.matches("\\d+|[+-]\\d+[+-]\\d+") && !EnsdfConfig.ENSDF_relation_OPs.contains(unc))
			writeMessageln("Warning: non-numeric uncertainty in row " + (irow + 1) + ": D" + name + "=" + unc);
		// Stored even after a warning, with the text as typed; put is called for "D"+name even
		// when the uncertainty is empty.
		r.put(name, value);
		r.put("D" + name, unc);
	}

	public void readDataSheet(String name) {
		if (name == null || name.isEmpty())
			name = !dataSheetName.isEmpty() ? dataSheetName : xls.getSheetNames().size() > 1 ? xls.getSheetNames().get(1) : "";
		Sheet sheet = name.isEmpty() ? null : sheet(name);
		if (sheet == null) {
			writeMessageln("*** Error: no data sheet to read");
			return;
		}
		Vector<String> names = new Vector<String>();
		// Column names come upper-cased from row 0; with no row 0 there are no names and no cell
		// is read.
		for (int j = 0; j < (sheet.getRow(0) == null ? 0 : sheet.getRow(0).getLastCellNum()); j++)
			names.add(xls.readCell(sheet, 0, j).toUpperCase());
		Header h = ens.header();
		// The type is inferred only when the header did not set one, checked in this order: a
		// sheet with both IE and IB becomes "E".
		if (h.decayType.isEmpty())
			h.decayType = names.contains("EE") || names.contains("IE") ? "E" : names.contains("EA") || names.contains("HF") ? "A"
					: names.contains("EB") || names.contains("IB") || names.contains("LOGFT") ? "B" : "";
		// The first column such as EDP or DEDP sets the delay type from its last letter, here "P".
		for (String n : names)
			if (h.delayType.isEmpty() && n.matches("D?ED[NPA]"))
				h.delayType = n.substring(n.length() - 1);
		// For example "DP"; with no delay columns this is just "D".
		String delay = "D" + h.delayType;
		HashMap<String, LevelWrap> levelMap = new HashMap<String, LevelWrap>();
		LevelWrap level = null;
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			// Each row starts with one new record of each kind; the row's cells decide which of
			// them get filled.
			HashMap<String, ENSDFRecord> records = new HashMap<String, ENSDFRecord>();
			records.put("L", new LevelWrap());
			records.put("G", new GammaWrap());
			records.put("B", new DecayWrap(h.decayType));
			records.put("D", new DelayWrap(delay));
			for (int j = 0; j < names.size(); j++) {
				String col = names.get(j), value = xls.readCell(sheet, i, j);
				// An uncertainty column is skipped when its value column exists; it is read
				// together with that column below.
				if (value.isEmpty() || EnsdfConfig.isUncertaintyColumn(col) && names.contains(col.substring(1)))
					continue;
				// Decay fields are routed first, then delay energies, then the type from
				// allFieldsMap; the checks below override this for L and G comment and document
				// columns, decay and delay comment columns, and ELI and ELF, which go to the
				// gamma.
				String t = EnsdfConfig.fields(h.decayType).containsKey(col) ? "B" : col.matches("D?ED[NPA]") ? "D"
						: EnsdfConfig.allFieldsMap.get(col) == null ? "" : EnsdfConfig.allFieldsMap.get(col);
				if (col.matches("[CD]L|[CD]G"))
					t = col.substring(1);
				else if (col.equals("C" + h.decayType) || col.equals("D" + h.decayType))
					t = "B";
				else if (col.equals("C" + delay) || col.equals("D" + delay))
					t = "D";
				else if (col.matches("ELI|ELF"))
					t = "G";
				ENSDFRecord r = records.get(t);
				// Types with no record in this row, such as header fields or unknown columns, are
				// dropped without a message.
				if (r == null)
					continue;
				if (EnsdfConfig.isCommentColumn(col))
					(col.startsWith("C") ? r.commentsV() : r.documentsV()).add(value);
				else {
					int k = names.indexOf("D" + col);
					putValue(r, col, value, k < 0 ? "" : xls.readCell(sheet, i, k), i);
				}
			}
			// A new EL creates and registers a level, and a repeated EL reuses that level and
			// discards this row's L record. "unplaced" clears the current level, and a blank EL
			// keeps the level from the rows above.
			String el = records.get("L").get("EL");
			if (!el.isEmpty() && !el.equalsIgnoreCase("unplaced")) {
				level = levelMap.get(el);
				if (level == null) {
					level = (LevelWrap) records.get("L");
					// The map key is the EL text as written, so "100" and "100.0" become two
					// levels.
					levelMap.put(el, level);
					ens.levelWrapsV().add(level);
				}
			} else if (el.equalsIgnoreCase("unplaced"))
				level = null;
			GammaWrap g = (GammaWrap) records.get("G");
			if (!g.isEmpty()) {
				String eli = g.get("ELI");
				// ELI finds only levels whose EL appeared on this row or on rows above; an
				// unmatched ELI leaves the gamma unplaced.
				LevelWrap lw = names.contains("ELI") && !eli.isEmpty() ? levelMap.get(eli) : level;
				(lw == null ? ens.unpGammaWrapsV() : lw.gammaWrapsV()).add(g);
			}
			// addOnce keeps rows that repeat a level from adding the same decay or delay record
			// again.
			addOnce(records.get("B"), level == null ? ens.unpDecayWrapsV() : level.decayWrapsV());
			addOnce(records.get("D"), level == null ? ens.unpDelayWrapsV() : level.delayWrapsV());
		}
		// Placement by reference happens only when the sheet defined no levels at all.
		if (ens.levelWrapsV().isEmpty() && referenceEnsdf != null)
			placeByReference();
		// Levels are grouped by Record.offset of EL and then ordered by numeric energy.
		ens.levelWrapsV().sort(Comparator.comparing((LevelWrap l) -> Record.offset(l.ES())).thenComparingDouble(l -> Record.energy(l.ES())));
		// Runs after the sort, so what it records against levelWrapsV reflects the final order.
		ens.setPlacements();
		writeMessageln("Data sheet read: " + name);
	}

	/* adds a record unless it is empty or the same as one already there (rows that repeat a level) */
	@SuppressWarnings("unchecked")
	private <T extends ENSDFRecord> void addOnce(ENSDFRecord r, Vector<T> v) {
		// Only data and comments are compared, so records that differ only in documents count as
		// the same. The duplicate check comes before the empty check.
		for (T t : v)
			if (t.dataMap().equals(r.dataMap()) && t.commentsV().equals(r.commentsV()))
				return;
		if (!r.isEmpty())
			v.add((T) r);
	}

	/**
	 * The levels of the reference dataset, with each gamma placed under the level of the nearest
	 * reference gamma within deltaEG; the others stay unplaced.
	 */
	private void placeByReference() {
		// Copies only L fields and TU, in reference order. levelWrapsV was empty before this, so
		// index i here is reference level i, which lets nearest.ILI() index it below.
		for (LevelWrap ref : referenceEnsdf.levelWrapsV()) {
			LevelWrap lw = new LevelWrap();
			for (String key : ref.dataMap().keySet())
				if (EnsdfConfig.fields("L").containsKey(key) || key.equals("TU"))
					lw.put(key, ref.get(key));
			ens.levelWrapsV().add(lw);
		}
		// Iterates over a copy because matched gammas are removed from the list inside the loop.
		for (GammaWrap g : new Vector<GammaWrap>(ens.unpGammaWrapsV())) {
			GammaWrap nearest = null;
			// Starts at the matching window, and with <= a later reference gamma at the same
			// distance wins: for a gamma at 100 and placed references at 99 and 101, 101 is
			// chosen.
			double min = control.deltaEGForMatching();
			for (GammaWrap rg : referenceEnsdf.gammaWrapsV()) {
				double d = Math.abs(Record.energy(rg.ES()) - Record.energy(g.ES()));
				if (rg.ILI() >= 0 && d <= min) {
					min = d;
					nearest = rg;
				}
			}
			if (nearest != null) {
				ens.unpGammaWrapsV().remove(g);
				ens.levelWrapsV().get(nearest.ILI()).gammaWrapsV().add(g);
			}
		}
	}

	public void convertToENSDF(String ensPath) throws IOException {
		// Files.write replaces any existing file at ensPath.
		Files.write(Paths.get(ensPath), ens.lines(control.isLowerCase()));
		writeMessageln("\nENSDF data have been successfully written into:\n  " + ensPath);
	}

	public void convert(String xlsPath, String ensPath) throws IOException {
		// A load failure only adds a message, and the steps below still run on the workbook that
		// was held before.
		loadExcel(xlsPath);
		readHeaderSheet(headerSheetName);
		// The empty name lets readDataSheet pick the sheet set by setDataSheetName or the second
		// sheet.
		readDataSheet("");
		convertToENSDF(ensPath);
	}

	/**
	 * Empties the dataset in place, so that those who hold it see the new one.
	 */
	public void resetENSDF() {
		ens.clear();
	}

	public void setHeaderSheetName(String name) {
		headerSheetName = name;
	}

	public void setDataSheetName(String name) {
		dataSheetName = name;
	}

	public DataControl getControl() {
		return control;
	}

	public void setControl(DataControl c) {
		// The next readHeaderSheet replaces this control with a new one.
		control = c;
	}

	public void setReferenceDataset(ENSDFWrap ref) {
		referenceEnsdf = ref;
	}

	public ENSDFWrap getENSDF() {
		return ens;
	}

	public Excel getExcel() {
		return xls;
	}

	public void clearMessage() {
		message = "";
	}

	public String getMessage() {
		return message;
	}

	public void writeMessage(String msg) {
		message += msg;
	}

	public void writeMessageln(String msg) {
		message += msg + "\n";
	}
}
