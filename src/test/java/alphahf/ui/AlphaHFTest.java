/*
 * Drives the alpha hindrance-factor window through its fields and buttons, then checks that the
 * static halfLife and r0 functions invert each other.
 */
package alphahf.ui;

import static org.junit.Assert.*;

import org.junit.Test;

public class AlphaHFTest {

	/**
	 * Parses the number that follows the first "HF = " up to the end of the output.
	 */
	private static double hf(String out) {
		return Double.parseDouble(out.substring(out.indexOf("HF = ") + 5).trim());
	}

	@Test
	public void windowGivesHfAndR0() {
		SimpleAlphaHFCalculatorFrame f = new SimpleAlphaHFCalculatorFrame();
		f.setTitle("Hindrance factor (HF) and R0 calculator");
		f.setVisible(true);
		f.zField.setText("92");
		f.aField.setText("238");
		f.energyField.setText("4269.9");
		f.unitBox.setSelectedItem("Y");
		f.tField.setText("4.468E9");
		f.brField.setText("79");
		f.r0Field.setText("1.4");
		f.hfButton.doClick();
		double hf = hf(f.outArea.getText());
		assertTrue(hf < 1); // r0 below the 1.50 fm of HF=1
		// the same decay given by E(alpha) = Q (A-4)/A
		f.energyBox.setSelectedIndex(1);
		// The same decay is entered through the second energy mode as 4269.9*234/238 and must give
		// the same HF within 0.1%.
		f.energyField.setText("" + 4269.9 * 234 / 238);
		f.hfButton.doClick();
		assertEquals(hf, hf(f.outArea.getText()), 1e-3 * hf);
		f.r0Button.doClick();
		assertEquals(1, hf(f.outArea.getText()), 1e-3);
		// A space inside the number must give an error message instead of a result.
		f.tField.setText("4.4 E9");
		f.hfButton.doClick();
		assertTrue(f.outArea.getText().startsWith("Error: not a number"));
		f.dispose();
	}

	@Test
	public void r0InvertsHalfLife() {
		double q = 5.4, t = SimpleAlphaHFCalculatorFrame.halfLife(84, 210, q, 1.4);
		assertEquals(1.4, SimpleAlphaHFCalculatorFrame.r0(84, 210, q, t), 1e-5);
		// a larger radius lowers the barrier: shorter half-life
		assertTrue(SimpleAlphaHFCalculatorFrame.halfLife(84, 210, q, 1.6) < t);
		assertTrue(Double.isNaN(SimpleAlphaHFCalculatorFrame.r0(84, 210, q, t * 1e15)));
	}
}
