/*
 * Checks the log ft calculators in radreport.ui: the field-based window for a single 60Co β-
 * branch, the ENSDF window that writes log ft into B records, and the static phase-space functions
 * fBeta and f against limits with closed forms. The window tests set text fields, click the
 * calculate button and read the output area. Each assertion therefore depends on the click just
 * before it.
 */
package radreport.ui;

import static org.junit.Assert.*;

import org.junit.Test;

public class LogftTest {

	@Test
	public void simpleWindowComputesCo60AndReportsBadInput() {
		SimpleLogftCalculatorFrame f = new SimpleLogftCalculatorFrame();
		f.setTitle("Simple logft calculator");
		f.setVisible(true);
		// Parent Z=27, A=60, Q=2822.8 keV, level 2505.8 keV, half-life 1925.28 days, branch
		// 99.88%.
		f.zField.setText("27");
		f.aField.setText("60");
		f.qField.setText("2822.8");
		f.eField.setText("2505.8");
		f.unitBox.setSelectedItem("D");
		f.tField.setText("1925.28");
		f.brField.setText("99.88");
		f.calcButton.doClick();
		assertTrue(f.outArea.getText(), f.outArea.getText().contains("log ft = 7.51"));
		// The unit suffix makes Q unparseable, and the error replaces the earlier result instead
		// of being appended to it.
		f.qField.setText("2822.8keV");
		f.calcButton.doClick();
		assertTrue(f.outArea.getText().startsWith("Error: not a number"));
		// Q still holds the bad value, so the missing-A check must run before number parsing.
		f.aField.setText("");
		f.calcButton.doClick();
		assertTrue(f.outArea.getText().startsWith("Error: missing A"));
		f.dispose();
	}

	@Test
	public void ensdfWindowFillsLogftColumns() {
		LogftCalculatorFrame f = new LogftCalculatorFrame();
		f.inArea.setText(String.join("\n", " 60NI    60CO B- DECAY (1925.28 D)",
				" 60CO  P 0.0         5+                1925.28 D 14             2822.8    21",
				" 60NI  N 1.0         1.0       1.0       0.01", " 60NI  L 0.0         0+",
				" 60NI  L 2505.753  4 4+", " 60NI  B 317.32    219988    3", " 60NI  L 2158.6      2+",
				" 60NI  B 664         0.2     LT"));
		f.calcButton.doClick();
		String[] out = f.outArea.getText().split("\n");
		assertEquals(2, out.length);
		// Only the B records come back, with log ft and its uncertainty placed from index 41.
		assertEquals(" 60NI  B 317.32    219988    3           7.51    1", out[0]);
		// The 664 keV branch has an LT intensity, so its log ft is a lower limit flagged GT.
		assertEquals("13.3    GT", out[1].substring(41));
		// A lone level record, with no parent or B record, yields an error instead of output.
		f.inArea.setText(" 60NI  L 0.0");
		f.calcButton.doClick();
		assertTrue(f.outArea.getText().startsWith("Error:"));
	}

	@Test
	public void fermiIntegralLimits() {
		// Z'=0: F=1 and the integral has a closed form
		double w0 = 3, p0 = Math.sqrt(w0 * w0 - 1);
		// Closed form of the integral of p·W·(W0-W)² from 1 to W0; for W0=3 it is about 4.76.
		double f0 = (2 * Math.pow(w0, 4) - 9 * w0 * w0 - 8) * p0 / 60 + w0 * Math.log(w0 + p0) / 4;
		assertEquals(f0, SimpleLogftCalculatorFrame.fBeta(0, 60, w0, false), 1e-4 * f0);
		// no energy, no phase space; the Coulomb field helps B- and hinders B+
		assertEquals(0, SimpleLogftCalculatorFrame.fBeta(28, 60, 1, false), 0);
		double fm = SimpleLogftCalculatorFrame.fBeta(28, 60, w0, false), fp = SimpleLogftCalculatorFrame.fBeta(28, 60, w0, true);
		assertTrue(fm > f0 && fp < f0);
	}

	@Test
	public void ecBranchAddsBetaPlusAboveThreshold() {
		// At Q=1000 keV, below 1022 keV, only capture remains; q is Q in electron masses, 1000/511
		// ≈ 1.957.
		double q = 1000 / 511.0, fec = 2 * Math.PI * Math.pow(10 / 137.036, 3) * q * q * 1.125;
		double[] f = SimpleLogftCalculatorFrame.f(true, 10, 20, 1000);
		assertEquals(0, f[1], 0);
		assertEquals(fec, f[0], 1e-12);
		f = SimpleLogftCalculatorFrame.f(true, 10, 20, 2000);
		// Above threshold the β+ endpoint is W0 = 1 + (Q-1022)/511, here about 2.914.
		assertEquals(SimpleLogftCalculatorFrame.fBeta(10, 20, 1 + (2000 - 1022) / 511.0, true), f[1], 1e-12);
		assertEquals(f[1] + f[2], f[0], 1e-12);
	}
}
