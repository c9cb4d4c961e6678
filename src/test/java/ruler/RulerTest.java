/*
 * Runs the ruler programs end to end. First comes the conversion-coefficient self-check, which
 * prints values taken from the briccs directory. Then B(XL) in Weisskopf units is checked against
 * hand-computed Weisskopf estimates, and a full Run over a small 48Ti ENSDF file writes RULER.rpt.
 * Last comes the T1/2, B(XL) and mixing-ratio calculator, used both through its static calculate
 * and through its Swing window. The self-check test swaps Setup.outdir and System.out and restores
 * both in a finally block. The report test writes into a new temporary directory so that its
 * output file can be found by name.
 */
package ruler;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import ensdfparser.calc.ResultOfUncertainties;
import ensdfparser.nds.ensdf.MassChain;
import ruler.calc.BXLCalculator;
import ruler.main.Run;
import ruler.main.Setup;
import ruler.ui.CalculatorOfT12MRFrame;

/** The ruler programs: the conversion-coefficient check, B(XL)W, the report and the calculator window. */
public class RulerTest {
	/**
	 * Fourth power of the fine-structure constant.
	 */
	static final double A4 = Math.pow(1 / 137.036, 4);

	/* the stand-in's formula: 1.33 alpha_K */
	static double alpha(boolean electric, int L, int Z, double e) {
		// Electric multipoles take the factor L/(L+1) and exponent L+2.5, magnetic ones exponent
		// L+1.5; for E2 at 230.7 keV this gives (2/3)·(1022/230.7)^4.5.
		return 1.33 * Z * Z * Z * A4 * (electric ? L / (L + 1.0) : 1) * Math.pow(1022 / e, L + (electric ? 2.5 : 1.5));
	}

	@Test
	public void testBriccPrintsStandInCoefficients() throws Exception {
		// The output directory and stdout are swapped so the self-check reads the briccs files and
		// its printout can be captured; finally restores both even if main throws.
		String old = Setup.outdir;
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			Setup.outdir = "stubs/briccs";
			System.setOut(new PrintStream(buf, true));
			ruler.test.Test.main(new String[0]);
		} finally {
			System.setOut(out);
			Setup.outdir = old;
		}
		String s = buf.toString();
		assertTrue(s, s.contains("BrIccs=<briccs> is working ok."));
		// Each coefficient is the text after "M1=" or "E2=" up to the next space; (?s) lets .*
		// cross line breaks.
		double m1 = Double.parseDouble(s.replaceAll("(?s).*M1=(\\S+) .*", "$1"));
		double e2 = Double.parseDouble(s.replaceAll("(?s).*E2=(\\S+) .*", "$1"));
		assertEquals(alpha(false, 1, 67, 230.7), m1, 1e-3 * m1);
		assertEquals(alpha(true, 2, 67, 230.7), e2, 1e-3 * e2);
	}

	@Test
	public void bxlwAgainstWeisskopf() {
		BXLCalculator c = new BXLCalculator();
		c.setMass(48);
		// Weisskopf units for A=48: B_W(E2)=1.2⁴/(4π)·(3/5)²·A^(4/3) and B_W(M1)=(10/π)(3/4)²; the
		// half-lives belong to a 3 W.u. E2 and a 0.02 W.u. M1 at 0.5 MeV.
		double bwE2 = Math.pow(1.2, 4) / (4 * Math.PI) * 0.36 * Math.pow(48, 4 / 3.0);
		double bwM1 = 10 / Math.PI * 9 / 16.;
		double tE2 = Math.log(2) / (1.223e9 * Math.pow(0.5, 5) * bwE2 * 3);
		double tM1 = Math.log(2) / (1.779e13 * Math.pow(0.5, 3) * bwM1 * 0.02);
		// BXLW_base takes energy in keV, half-life in seconds, branch in percent, mixing ratio,
		// conversion coefficient, L, part and multipolarity.
		assertEquals(3, c.BXLW_base(500, tE2, 100, 0, 0, 2, "", "E2"), 1e-9);
		assertEquals(0.02, c.BXLW_base(500, tM1, 100, 0, 0, 1, "", "M1"), 1e-12);
		// half the branch and alpha=1: a quarter
		assertEquals(0.75, c.BXLW_base(500, tE2, 50, 0, 1, 2, "", "E2"), 1e-9);
		// The single-particle half-life is the one for 1 W.u., three times the 3 W.u. half-life.
		assertEquals(3 * tE2, c.T12EL_SP(500, 2), 1e-9 * tE2);
	}

	@Test
	public void runReportsLevelsWithHalfLife() throws Exception {
		File dir = Files.createTempDirectory("ruler").toFile();
		// The 983.5 keV level has a 4.0(4) ps half-life and one E2, the 3000 keV level only an
		// upper limit on T1/2, and the 3500 keV level a half-life but no gammas.
		String ens = " 48TI    ADOPTED LEVELS, GAMMAS\n 48TI  L 0.0         0+                STABLE\n"
				+ " 48TI  L 983.5     1 2+                4.0 PS    4\n 48TI  G 983.5     1 100       E2\n"
				+ " 48TI  L 3000        3-                1.0 PS    LT\n 48TI  G 2016.5      100       E1\n"
				+ " 48TI  L 3500        4+                2 PS      1\n";
		File f = new File(dir, "t.ens");
		Files.write(f.toPath(), ens.getBytes());
		Run run = new Run();
		MassChain data = run.loadFile(f);
		run.setIsUseInputCC(true);
		run.setOutputPath(dir.getPath());
		run.calculateAndWriteBXLW(data, "");
		String rpt = new String(Files.readAllBytes(new File(dir, "RULER.rpt").toPath()));
		// The report written to disk matches the one kept in memory.
		assertEquals(run.getReport(), rpt);
		// 4.0(4) ps gives 14.9 W.u. with errors +1.7/-1.4; the LT half-life yields no value, and
		// the level without gammas is warned about and skipped.
		assertTrue(rpt, rpt.contains("983.5 1      E2         BR=100% BE2W=14.9 +17-14 (normal)"));
		assertTrue(rpt, rpt.contains("BE1W: limit, not given"));
		assertTrue(rpt, rpt.contains("Warning: level 3500 (T1/2=2 PS 1): no gammas; skipped"));
	}

	/**
	 * Builds a map from alternating keys and values; an odd count throws
	 * ArrayIndexOutOfBoundsException at the last key.
	 */
	static Map<String, String> in(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void windowComputesAndInverts() {
		Map<String, String> m = in("A", "48", "EG", "983.5", "DEG", "0.1", "MULT", "E2", "T", "4.0", "DT", "0.4", "UNIT", "ps");
		// The first argument names the quantity to solve for; the map supplies the other inputs as
		// strings.
		ResultOfUncertainties b = CalculatorOfT12MRFrame.calculate("BXL", m);
		assertEquals(14.86, b.normalError.x, 0.01);
		m.remove("T");
		// Feeding the result back as B(XL), with its asymmetric error written as '+up-down',
		// recovers the 4.0 ps half-life.
		m.put("BXL", "" + b.normalError.x);
		m.put("DBXL", "+" + b.normalError.dxu + "-" + b.normalError.dxl);
		assertEquals(4.0, CalculatorOfT12MRFrame.calculate("T", m).normalError.x, 1e-9);
		// mixed: B(E2) of M1+E2 with d=0.5, then d back from T1/2 and B(E2)
		m = in("A", "48", "EG", "1312", "MULT", "M1+E2", "T", "0.3", "UNIT", "ps", "BR", "80", "MR", "0.5", "PART", "L+1");
		// Solving for MR inverts this step: with T1/2, BR and B(E2) known, the E2 share fixes δ at
		// 0.5.
		double be2 = CalculatorOfT12MRFrame.calculate("BXL", m).normalError.x;
		m.remove("MR");
		m.put("BXL", "" + be2);
		assertEquals(0.5, CalculatorOfT12MRFrame.calculate("MR", m).normalError.x, 1e-9);
		try {
			// EG 'x1' cannot be parsed and surfaces as IllegalArgumentException rather than as a
			// numeric result.
			CalculatorOfT12MRFrame.calculate("BXL", in("A", "48", "EG", "x1", "MULT", "E2", "T", "4"));
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("must be numbers"));
		}
		try {
			// Asking for T1/2 without a B(XL) is rejected with this exact message.
			CalculatorOfT12MRFrame.calculate("T", in("A", "48", "EG", "100", "MULT", "E2"));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("please give B(XL)", e.getMessage());
		}
	}

	@Test
	public void windowInvertsItself() throws Exception {
		// Skipped on headless machines, since the frame needs a display.
		org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		// Runs on the event thread; an assertion failing inside comes back from invokeAndWait
		// wrapped in InvocationTargetException, which the throws clause passes on so the test
		// fails.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			CalculatorOfT12MRFrame f = new CalculatorOfT12MRFrame();
			String[] kv = { "A", "48", "EG", "983.5", "MULT", "E2", "T", "4.0", "DT", "0.4" };
			for (int i = 0; i < kv.length; i += 2)
				f.getField(kv[i]).setText(kv[i + 1]);
			// Selects B(XL) as the unknown with the half-life in ps; calculate writes the result
			// back into the BXL field.
			f.setChoices("B(XL)", "ps", 0);
			f.calculate();
			assertEquals(14.859, Double.parseDouble(f.getField("BXL").getText()), 1e-3);
			f.getField("T").setText("");
			f.setChoices("T1/2", "ps", 0);
			f.calculate();
			// The inverted half-life is shown with six decimals.
			assertEquals("4.000000", f.getField("T").getText());
			f.getField("A").setText("");
			f.calculate();
			// Without A, the window shows a message instead of throwing.
			assertEquals("Cannot calculate: please give mass number A", f.getResultText());
			f.dispose();
		});
	}
}
