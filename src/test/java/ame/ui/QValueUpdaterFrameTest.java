/*
 * Fills the five mass-excess rows of the Q-value window for 60Ni and checks the four Q-values and
 * the Q record that ends the output. It then checks the messages for an unknown nuclide, a
 * non-numeric mass excess and a blank uncertainty.
 */
package ame.ui;

import static org.junit.Assert.*;

import javax.swing.JFrame;

import org.junit.Test;

public class QValueUpdaterFrameTest {

	@Test
	public void qValuesAndRecordFromTypedMasses() {
		QValueUpdaterFrame f = new QValueUpdaterFrame("65As");
		f.nuclideField.setText("60Ni");
		f.setTitle("Calculate Q-Values of a nuclide using new mass(s)");
		f.setLocation(10, 10);
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.setVisible(true);
		String[][] me = { { "-1000.0", "3.0" }, { "-2000.0", "4.0" }, { "-3000.0", "1.0" }, { "-4000.0", "1" },
				{ "-5000", "4" } };
		// Column 0 of each row holds a mass excess and column 1 its uncertainty; row 2 is
		// ME(A-1,Z) and row 4 is ME(A-4,Z-2), as the messages below show.
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 2; j++)
				f.fields[i][j].setText(me[i][j]);
		f.calculateButton.doClick();
		String out = f.outputArea.getText();
		// Q- = 1000, SN = -3000+8071.3181+1000, SP = -4000+7288.971+1000, QA = -1000+5000-2424.916
		assertTrue(out, out.contains("Q(beta-)  = 1000 5 keV"));
		assertTrue(out, out.contains("S(n)      = 6071.3 32 keV"));
		assertTrue(out, out.contains("S(p)      = 4289.0 32 keV"));
		assertTrue(out, out.contains("Q(alpha)  = 1575 5 keV"));
		assertTrue(out, out.endsWith("\n 60NI  Q 1000      5 6071.3  324289.0  321575    5\n"));

		f.nuclideField.setText("60Xx");
		f.calculateButton.doClick();
		assertTrue(f.outputArea.getText().startsWith("Unknown nuclide \"60Xx\""));
		f.nuclideField.setText("60Ni");
		f.fields[2][0].setText("12a");
		f.calculateButton.doClick();
		assertEquals("ME(A-1,Z) is empty or not a number: \"12a\"", f.outputArea.getText());
		f.fields[2][0].setText("1");
		// A blank uncertainty is reported as empty and quoted trimmed, "".
		f.fields[4][1].setText(" ");
		f.calculateButton.doClick();
		assertEquals("Uncertainty of ME(A-4,Z-2) is empty or not a number: \"\"", f.outputArea.getText());
		f.dispose();
	}
}
