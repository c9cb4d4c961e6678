/*
 * Runs Main.main with argument arrays as a command line would, with user.home pointed at a temp
 * folder. It checks conversion from ENSDF to a workbook and back, the default output file names,
 * that command-line options override header settings, and the error lines printed to standard
 * output.
 */
package privavik.main;

import static org.junit.Assert.*;

import excelapi.excel.Excel;
import privavik.Samples;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void home() {
		// Set before each test so nothing read or written under the home folder touches the real
		// one.
		System.setProperty("user.home", tmp.getRoot().getPath());
	}

	@Test
	public void commandLineConvertsBothWays() throws Exception {
		File ens = Samples.write(tmp.newFile("a.ens"), Samples.ADOPTED);
		Main.main(new String[] { ens.getPath() });
		// With only an input path, the workbook is written as output.xls beside it.
		File xls = new File(tmp.getRoot(), "output.xls");
		assertTrue(xls.exists());
		// the header asks for lower case and limit 35, the command line wins
		Excel x = new Excel(xls.getPath());
		Sheet h = x.getWorkbook().getSheet("Header");
		// This appends a CASE LOWER row to the Header sheet, but -uppercase on the command line
		// wins, so the comment card comes back upper-cased.
		x.writeCell(h, h.getLastRowNum() + 1, 0, "CASE", null);
		x.writeCell(h, h.getLastRowNum(), 1, "LOWER", null);
		x.writeExcel(xls.getPath());
		Main.main(new String[] { xls.getPath(), tmp.getRoot() + "/b.ens", "-uppercase", "--datasheet=Data_by_gamma" });
		List<String> out = Files.readAllLines(new File(tmp.getRoot(), "b.ens").toPath());
		assertTrue(out.contains(" 60NI CL BAND(A)$GROUND-STATE BAND"));
		assertTrue(out.contains(" 60NI  G 347.14    7 0.0076  8 [E2]                                            ?"));
		assertEquals(tmp.getRoot().getPath(), Setup.outdir);
		Main.main(new String[] { xls.getPath() });
		// A workbook input with no output path produces outfile.ens.
		assertTrue(new File(tmp.getRoot(), "outfile.ens").exists());
	}

	@Test
	public void missingInputFileGivesErrorLine() throws Exception {
		// System.out is restored in finally so a failing call cannot leave the capture in place.
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		System.setOut(new PrintStream(b));
		try {
			Main.main(new String[] { tmp.getRoot() + "/none.xls" });
			Main.main(new String[] { "-realunc" });
		} finally {
			System.setOut(out);
		}
		assertTrue(b.toString().contains("Error: input file does not exist or wrong file path:"));
		assertTrue(b.toString().contains("Error: no path of input file is given!"));
	}
}
