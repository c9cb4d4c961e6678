package ensdfparser.nds.ensdf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Field names and their ENSDF columns, shared by the parser and the writer. A record type is the
 * letter in column 8 ("L", "G", ...), "D" for delayed particles, "PN" for the P-N record and "ID"
 * for the identification record. Each field is NAME:first-last (1-based columns).
 */
public class EnsdfConfig {
	/**
	 * Within each string, fields are in column order, and fields() returns them in that order.
	 * Columns are 1-based and inclusive.
	 */
	private static final String[][] RECORD_FIELDS = {
		{"ID", "DSID:10-39 DSREF:40-65 PUB:66-74 DATE:75-80"},
		{"L", "EL:10-19 DEL:20-21 JPI:22-39 T:40-49 DT:50-55 L:56-64 S:65-74 DS:75-76 FLAGL:77-77 MS:78-79 QUEL:80-80"},
		{"G", "EG:10-19 DEG:20-21 RI:22-29 DRI:30-31 MUL:32-41 MR:42-49 DMR:50-55 CC:56-62 DCC:63-64 TI:65-74 DTI:75-76 FLAGG:77-77 COIN:78-78 QUEG:80-80"},
		{"B", "EB:10-19 DEB:20-21 IB:22-29 DIB:30-31 LOGFT:42-49 DLOGFT:50-55 FLAGB:77-77 UN:78-79 QUEB:80-80"},
		{"E", "EE:10-19 DEE:20-21 IB:22-29 DIB:30-31 IE:32-39 DIE:40-41 LOGFT:42-49 DLOGFT:50-55 TIE:65-74 DTIE:75-76 FLAGE:77-77 UN:78-79 QUEE:80-80"},
		{"A", "EA:10-19 DEA:20-21 IA:22-29 DIA:30-31 HF:32-39 DHF:40-41 FLAGA:77-77 QUEA:80-80"},
		{"D", "ED:10-19 DED:20-21 ID:22-29 DID:30-31 EI:32-39 TD:40-49 DTD:50-55 LD:56-64 FLAGD:77-77 COIND:78-78 QUED:80-80"},
		{"P", "NUCIDP:1-5 EP:10-19 DEP:20-21 JP:22-39 TP:40-49 DTP:50-55 QP:65-74 DQP:75-76"},
		{"N", "NR:10-19 DNR:20-21 NT:22-29 DNT:30-31 BR:32-39 DBR:40-41 NB:42-49 DNB:50-55 NP:56-62 DNP:63-64"},
		{"PN", "NRBR:10-19 DNRBR:20-21 NTBR:22-29 DNTBR:30-31 NBBR:42-49 DNBBR:50-55 NPBR:56-62 DNPBR:63-64"},
		{"Q", "Q-:10-19 DQ-:20-21 SN:22-29 DSN:30-31 SP:32-39 DSP:40-41 QA:42-49 DQA:50-55 QREF:56-80"},
	};

	/* quantities of continuation records that are carried into the workbook, by record type */
	private static final String[][] CONTINUATION_FIELDS = { { "L", "TU XREF" }, { "B", "EAV DEAV" },
			{ "G", "KC DKC LC DLC MC DMC NC DNC BE1W DBE1W BE2W DBE2W BE3W DBE3W BM1W DBM1W BM2W DBM2W BE2 DBE2 BM1 DBM1" } };

	/* record type -> (field name -> {first column, last column}) */
	private static final HashMap<String, LinkedHashMap<String, int[]>> fieldsMap = new HashMap<String, LinkedHashMap<String, int[]>>();

	/* every column name used in the workbook -> its record type */
	public static final LinkedHashMap<String, String> allFieldsMap = new LinkedHashMap<String, String>();

	/**
	 * This list and the next are parallel: index i of one is the same relation as index i of the
	 * other. Reordering either one breaks the mapping in Record.addContinuation.
	 */
	public static final List<String> ENSDF_relation_OPs = Arrays.asList("LT", "GT", "LE", "GE", "AP", "CA", "SY");
	public static final List<String> relation_OPs = Arrays.asList("<", ">", "<=", ">=", "~", "CA", "SY");

	static {
		for (String[] rf : RECORD_FIELDS) {
			LinkedHashMap<String, int[]> map = new LinkedHashMap<String, int[]>();
			for (String f : rf[1].split(" ")) {
				String[] ss = f.split("[:-]");
				// A name may contain '-', as in "Q-:10-19", which splits into "Q", "", "10", "19".
				// So the name is taken up to the last ':', and the columns are the last two parts.
				String name = f.substring(0, f.lastIndexOf(':'));
				map.put(name, new int[] { Integer.parseInt(ss[ss.length - 2]), Integer.parseInt(ss[ss.length - 1]) });
				// Identification fields do not become workbook columns.
				if (!rf[0].equals("ID"))
					allFieldsMap.put(name, rf[0]);
			}
			fieldsMap.put(rf[0], map);
		}
		// Delayed-particle records share the "D" fields, so their energies get one column per
		// type: EDN, EDP, EDA and their D columns.
		for (String t : new String[] { "N", "P", "A" }) {
			allFieldsMap.put("ED" + t, "D");
			allFieldsMap.put("DED" + t, "D");
		}
		for (String[] cf : CONTINUATION_FIELDS)
			for (String name : cf[1].split(" "))
				allFieldsMap.put(name, cf[0]);
	}

	/**
	 * Fields of a record type in column order; delayed-particle types "DN", "DP", "DA" share "D".
	 */
	public static LinkedHashMap<String, int[]> fields(String recordType) {
		// Any two-letter type starting with 'D' uses the "D" fields.
		if (recordType.length() == 2 && recordType.charAt(0) == 'D')
			recordType = "D";
		LinkedHashMap<String, int[]> map = fieldsMap.get(recordType);
		// An unknown type gives an empty map, so Record.setValues reads no fields for it.
		return map == null ? new LinkedHashMap<String, int[]>() : map;
	}

	/**
	 * Column name of a field of a record type in the workbook: delayed-particle energies are
	 * "ED"+type and "DED"+type.
	 */
	public static String columnName(String recordType, String field) {
		// For example, ("DN", "ED") gives "EDN".
		if (recordType.length() == 2 && recordType.charAt(0) == 'D' && (field.equals("ED") || field.equals("DED")))
			return field + recordType.substring(1);
		return field;
	}

	public static boolean isUncertaintyColumn(String name) {
		// True when both names are known columns: "DRI" because "RI" exists, and "DEDN" because
		// "EDN" exists.
		return name.length() > 1 && name.charAt(0) == 'D' && allFieldsMap.containsKey(name)
				&& allFieldsMap.containsKey(name.substring(1));
	}

	/**
	 * Comment and document columns: "C"/"D" followed by a record type, e.g. CL, DG, CB, CDN.
	 */
	public static boolean isCommentColumn(String col) {
		// The whole name must match, so "CDN" is a comment column but "CD" is not.
		return col.matches("[CD](L|G|B|E|A|P|N|PN|Q|D[NPA])") || col.equals("COMMENT") || col.equals("DOCUMENT");
	}
}
