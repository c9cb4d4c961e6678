/*
 * Converts the sample ENSDF files to workbooks with ENS2XLS and reads the cells back through Excel
 * and POI sheets. The checks cover the list of sheets, level and gamma columns, header labels, the
 * intensity matrix layout, the band-only sheets, the separate real-uncertainty columns, and the
 * messages for an empty or missing input. find and readHeader locate a cell by its column header
 * or its row label, so the checks do not rely on fixed cell positions.
 */
package privavik.ens2xls;

import static org.junit.Assert.*;

import excelapi.excel.Excel;
import privavik.Samples;

import java.util.Arrays;
import java.util.Vector;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ENS2XLSTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/* the cell of a sheet in the row whose column col1 reads v1, in column col2 */
	static String find(Excel x, String sheetName, String col1, String v1, String col2) {
		Sheet s = x.getWorkbook().getSheet(sheetName);
		// Both indexes stay -1 when their header is absent from row 0.
		int c1 = -1, c2 = -1;
		for (int i = 0; i < s.getRow(0).getLastCellNum(); i++) {
			if (x.readCell(s, 0, i).equals(col1)) c1 = i;
			if (x.readCell(s, 0, i).equals(col2)) c2 = i;
		}
		// getLastRowNum is the zero-based index of the last row, hence <=; the first row whose
		// col1 cell equals v1 wins, and null is returned when none matches.
		for (int r = 1; r <= s.getLastRowNum(); r++)
			if (x.readCell(s, r, c1).equals(v1))
				return x.readCell(s, r, c2);
		return null;
	}

	@Test
	public void adoptedDatasetIsWrittenIntoAllSheets() throws Exception {
		// The workbook path lies in the temp folder but is not created beforehand; convert writes
		// it.
		String ens = Samples.write(tmp.newFile("a.ens"), Samples.ADOPTED).getPath(), xls = tmp.getRoot() + "/a.xls";
		new ENS2XLS().convert(ens, xls);
		Excel x = new Excel(xls);
		// Band_only sheets appear here because levels carry band flags; the decay dataset below
		// yields only five sheets.
		assertEquals(Arrays.asList("Header", "Data", "Data_by_gamma", "Data_by_band", "Data_by_band_gamma",
				"Band_only_ascending", "Band_only_descending", "Intensity_Matrix", "Gamma_Feedings"), x.getSheetNames());
		assertEquals("2+", find(x, "Data", "EL", "1332.514(4)", "JPI"));
		assertEquals("AB", find(x, "Data", "EL", "1332.514(4)", "XREF"));
		// ELF is the final level energy without its uncertainty: 2158.632 - 826.10 = 1332.532,
		// nearest the 1332.514 level.
		assertEquals("1332.514", find(x, "Data", "EG", "826.10(3)", "ELF"));
		assertEquals("2158.632", find(x, "Data_by_gamma", "EG", "347.14(7)", "ELF"));
		assertEquals("?", find(x, "Data_by_gamma", "EG", "347.14(7)", "QUEG"));
		// 3000 - 1700 leaves no level, so ELF is left empty.
		assertEquals("", find(x, "Data_by_gamma", "EG", "1700(1)", "ELF"));
		assertEquals("BAND(A)$Ground-state band", readHeader(x, "CL"));
		// intensities sit under their final level: 347 keV from 2505 goes to 2158.632
		Sheet m = x.getWorkbook().getSheet("Intensity_Matrix");
		// Row 0 of the matrix lists final-level energies from column 2 onward; this loop finds the
		// column for 2158.632.
		int col = 2;
		while (!x.readCell(m, 0, col).equals("2158.632"))
			col++;
		assertEquals("2505.753", x.readCell(m, 4, 0));
		assertEquals("0.0076(8)", x.readCell(m, 4, col));
		// the band-only sheets hold band A only, in both orders
		Sheet b = x.getWorkbook().getSheet("Band_only_descending");
		// Rows 1 to 3 hold the band-A levels from highest to lowest, and last row index 3 means
		// nothing follows them; 2158.632, flagged B, is left out.
		assertEquals("2505.753(4) 1332.514(4) 0.0", x.readCell(b, 1, 0) + " " + x.readCell(b, 2, 0) + " " + x.readCell(b, 3, 0));
		assertEquals(3, b.getLastRowNum());
	}

	@Test
	public void decayDatasetWithRealUncertainties() throws Exception {
		String ens = Samples.write(tmp.newFile("d.ens"), Samples.DECAY).getPath(), xls = tmp.getRoot() + "/d.xls";
		new ENS2XLS().convert(ens, xls);
		Excel x = new Excel(xls);
		assertEquals(Arrays.asList("Header", "Data", "Data_by_gamma", "Intensity_Matrix", "Gamma_Feedings"), x.getSheetNames());
		assertEquals("2822.81(21)", readHeader(x, "QP"));
		assertEquals("Parent comment", readHeader(x, "CP"));
		assertEquals("-2822.81(21)", readHeader(x, "Q-"));
		assertEquals("E. Browne", readHeader(x, "COMPILER"));
		assertEquals("99.88(3)", find(x, "Data", "EL", "2505.753(4)", "IB"));
		assertEquals("Main branch", find(x, "Data", "EL", "2505.753(4)", "CB"));

		// The step-by-step calls replace convert so real uncertainties can be switched on before
		// writing. Uncertainties then go to D-columns as absolute values, for example 1332.514
		// with 4 in its last digit becomes DEL 0.004, and the EL cell loses its "(4)".
		ENS2XLS e2x = new ENS2XLS();
		e2x.loadENSDF(ens);
		e2x.setIsPrintRealUnc(true);
		e2x.convertToExcel(xls);
		x = new Excel(xls);
		assertEquals("0.004", find(x, "Data", "EL", "1332.514", "DEL"));
		assertEquals("0.03", find(x, "Data", "EL", "2505.753", "DIB"));
		assertEquals("7.512", find(x, "Data", "EL", "2505.753", "LOGFT"));
	}

	@Test
	public void longCascadeInBlocksAndLevelsWithoutGammas() throws Exception {
		// levels 100..9900 each with a 100 keV gamma of RI = E/100, but 9000 with none; 50 has no gamma at all
		Vector<String> lines = new Vector<String>(Arrays.asList(" 99TC    ADOPTED LEVELS, GAMMAS", " 99TC  L 0", " 99TC  L 50"));
		// Level 100*i emits a 100.0 gamma whose intensity is i, set in column 22 by %-21s; i = 90,
		// the 9000 level, is skipped.
		for (int i = 1; i < 100; i++) {
			lines.add(" 99TC  L " + 100 * i);
			if (i != 90)
				lines.add(String.format("%-21s%d", " 99TC  G 100.0", i));
		}
		String xls = tmp.getRoot() + "/c.xls";
		new ENS2XLS().convert(Samples.write(tmp.newFile("c.ens"), lines.toArray(new String[0])).getPath(), xls);
		Excel x = new Excel(xls);
		// four blocks of at most 32 final levels: each initial level once, with its intensity in its row
		Sheet m = x.getWorkbook().getSheet("Intensity_Matrix");
		Vector<String> seen = new Vector<String>();
		// Each non-empty column-0 cell is an initial level. It must appear once only, and its row
		// must hold its intensity somewhere, for example "45" for level 4500.
		for (int r = 0; r <= m.getLastRowNum(); r++) {
			String el = x.readCell(m, r, 0);
			if (el.isEmpty())
				continue;
			assertFalse(el, seen.contains(el));
			seen.add(el);
			boolean hasRI = false;
			for (int c = 2; c < m.getRow(r).getLastCellNum(); c++)
				hasRI |= x.readCell(m, r, c).equals(Integer.parseInt(el) / 100 + "");
			assertTrue(el, hasRI);
		}
		// 99 levels from 100 to 9900, minus 9000, give 98; 0 and 50 emit nothing and get no row.
		assertEquals(98, seen.size());
		assertEquals("50", find(x, "Gamma_Feedings", "EL", "50", "EL"));
	}

	/**
	 * Labels are in column 0 and values in column 1; null when the label is missing.
	 */
	static String readHeader(Excel x, String label) {
		Sheet s = x.getWorkbook().getSheet("Header");
		for (int r = 0; r <= s.getLastRowNum(); r++)
			if (x.readCell(s, r, 0).equals(label))
				return x.readCell(s, r, 1);
		return null;
	}

	@Test
	public void fileWithoutDatasetGivesMessage() throws Exception {
		ENS2XLS e2x = new ENS2XLS();
		e2x.convert(Samples.write(tmp.newFile("e.ens"), "").getPath(), tmp.getRoot() + "/e.xls");
		assertTrue(e2x.getMessage().contains("does not contain a valid ENSDF dataset"));
		// Messages accumulate, so the text is cleared between the two conversions.
		e2x.clearMessage();
		e2x.convert(tmp.getRoot() + "/missing.ens", tmp.getRoot() + "/e.xls");
		assertTrue(e2x.getMessage().contains("ENSDF file not exist"));
	}
}
