package privavik.xls2ens;

import static org.junit.Assert.*;

import excelapi.excel.Excel;
import ensdfparser.nds.ensdf.MassChain;
import privavik.Samples;
import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.ENSDFWrap;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XLS2ENSTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/* a workbook with a header sheet of label/value rows and a data sheet */
	String book(String[][] header, String[]... data) throws Exception {
		Excel x = new Excel();
		Sheet h = x.createSheet("Header"), d = x.createSheet("Data");
		for (int i = 0; i < header.length; i++)
			for (int j = 0; j < 2; j++)
				x.writeCell(h, i, j, header[i][j], null);
		for (int i = 0; i < data.length; i++)
			for (int j = 0; j < data[i].length; j++)
				x.writeCell(d, i, j, data[i][j], null);
		// Appending ".xls" to a fresh temp file name gives a new, unused path for each call.
		String path = tmp.newFile().getPath() + ".xls";
		x.writeExcel(path);
		return path;
	}

	List<String> convert(XLS2ENS x2e, String xls) throws Exception {
		// Every call writes the same out.ens, overwriting the previous result.
		String ens = tmp.getRoot() + "/out.ens";
		x2e.convert(xls, ens);
		return Files.readAllLines(new File(ens).toPath());
	}

	static final String[][] HEADER = { { "NUCLIDE", "60NI" }, { "DSID", "TEST" }, { "CL", "A level comment" } };

	@Test
	public void workbookOfENS2XLSConvertsBack() throws Exception {
		for (String[] dataset : new String[][] { Samples.ADOPTED, Samples.DECAY }) {
			String ens = Samples.write(tmp.newFile(), dataset).getPath(), xls = tmp.getRoot() + "/rt.xls";
			new ENS2XLS().convert(ens, xls);
			List<String> out = convert(new XLS2ENS(), xls);
			// every card but the history and the date comes back, in the same order
			Vector<String> expected = new Vector<String>(Arrays.asList(dataset));
			expected.removeIf(s -> s.startsWith(" 60NI  H") || s.contains("BE2W"));
			// Only the first 74 characters of the identification card are compared, with trailing
			// blanks trimmed; H cards, the BE2W continuation and Q cards are dropped from both
			// sides.
			expected.set(0, expected.get(0).substring(0, 74).replaceAll(" +$", ""));
			Vector<String> got = new Vector<String>(out);
			got.removeIf(s -> s.startsWith(" 60NI  H") || s.contains("BE2W") || s.startsWith(" 60NI  Q"));
			expected.removeIf(s -> s.startsWith(" 60NI  Q"));
			assertEquals(expected, got);
		}
	}

	@Test
	public void realUncertaintiesAreRoundedUnderTheErrorLimit() throws Exception {
		String[][] data = { { "EL", "DEL", "EG", "DEG", "RI", "DRI" }, { "1173.2284", "0.0030", "1173.2284", "0.0045", "99.85", "0.03" } };
		String[][] header = Arrays.copyOf(HEADER, 6);
		header[3] = new String[] { "ERRORLIMIT", "35" };
		header[4] = new String[] { "CASE", "UPPER" };
		header[5] = new String[] { "UNCFORMAT", "REAL" };
		List<String> out = convert(new XLS2ENS(), book(header, data));
		// With ERRORLIMIT 35 and real uncertainties, 0.0030 on 1173.2284 becomes 1173.228 with 3,
		// and the gamma's 0.0045 rounds to 5.
		assertEquals(" 60NI  L 1173.228  3", out.get(2));
		assertEquals(" 60NI  G 1173.228  5 99.85   3", out.get(3));
		// CASE UPPER upper-cases the comment text and its flag, so "cL" becomes "CL".
		assertEquals(" 60NI CL A LEVEL COMMENT", out.get(1));
		header[3][1] = "99";
		header[4][1] = "LOWER";
		out = convert(new XLS2ENS(), book(header, data));
		// With limit 99 the gamma's 45 is kept, so the energy keeps four decimals: 1173.2284 with
		// 45.
		assertEquals(" 60NI  G 1173.2284 4599.85   3", out.get(3));
		assertEquals(" 60NI cL A level comment", out.get(1));
	}

	@Test
	public void cellsAreReadInEveryUncertaintyFormat() throws Exception {
		// The notations are "100(2)" in parentheses, "<5" written as LT, "~3" written as AP, an
		// asymmetric "+1.2(+3-2)", and a DRI column holding a real, an integer and a non-numeric
		// value; "abc" sits in data row index 5, reported as row 6.
		String[][] data = { { "EL", "EG", "RI", "DRI", "MR" }, { "100", "100(2)", "<5", "", "+1.2(+3-2)" }, { "", "50", "~3", "", "" },
				{ "", "60", "7", "0.4", "" }, { "", "70", "7", "4", "" }, { "", "80", "7", "abc", "" } };
		XLS2ENS x2e = new XLS2ENS();
		List<String> out = convert(x2e, book(HEADER, data));
		assertEquals(" 60NI  G 100       2 5       LT          +1.2    +3-2", out.get(3));
		assertEquals(" 60NI  G 50          3       AP", out.get(4));
		assertEquals(" 60NI  G 60          7.0     4", out.get(5)); // mixed: a decimal point means real
		assertEquals(" 60NI  G 70          7       4", out.get(6));
		assertTrue(x2e.getMessage().contains("non-numeric uncertainty in row 6: DRI=abc"));
		x2e.clearMessage();
		x2e.setDataSheetName("Nothing");
		// A data sheet name that matches no sheet leaves a message instead of data.
		x2e.readDataSheet("");
		assertTrue(x2e.getMessage().contains("no sheet named \"Nothing\""));
	}

	@Test
	public void gammasArePlacedByELIOrByTheReferenceDataset() throws Exception {
		// The 1332.5 gamma's ELI places it under 1332.514. An ELI of "unplaced" puts 900 ahead of
		// all levels, and the levels come out by energy, 0 before 1332.514.
		String[][] data = { { "EL", "ELI", "EG" }, { "1332.514", "", "" }, { "", "1332.514", "1332.5" }, { "", "unplaced", "900" },
				{ "0", "", "" } };
		List<String> out = convert(new XLS2ENS(), book(HEADER, data));
		assertEquals(Arrays.asList(" 60NI  G 900", " 60NI  L 0", " 60NI  L 1332.514", " 60NI  G 1332.5"), out.subList(2, 6));

		String gammasOnly = book(HEADER, new String[] { "EG" }, new String[] { "1173.5" }, new String[] { "1332.0" },
				new String[] { "500" });
		assertEquals(" 60NI  G 1173.5", convert(new XLS2ENS(), gammasOnly).get(2));
		MassChain mc = new MassChain();
		mc.load(new Vector<String>(Arrays.asList(Samples.DECAY)));
		XLS2ENS x2e = new XLS2ENS();
		// With the decay dataset as reference, its full level cards are written, and each gamma
		// goes under the level it fits. 1332.0 from 1332.514 ends near 0.0, 1173.5 from 2505.753
		// ends at 1332.25 near 1332.514, and 500 fits none, so it leads.
		x2e.setReferenceDataset(new ENSDFWrap(mc.getENSDF(0)));
		out = convert(x2e, gammasOnly);
		assertEquals(Arrays.asList(" 60NI  G 500", " 60NI  L 0.0         0+                STABLE",
				" 60NI  L 1332.514  4 2+                0.77 PS   3", " 60NI  G 1332.0", " 60NI  L 2505.753  4 4+                3.3 PS    7",
				" 60NI  G 1173.5"), out.subList(2, 8));
	}
}
