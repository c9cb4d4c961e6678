/*
 * Checks the tool launcher. A launcher built with a mass chain opens the Q-value window for that
 * chain's first nuclide, and on the started launcher each of the nine buttons, clicked twice, must
 * leave one showing window with its expected title. The checks run on the event thread, and every
 * frame is disposed after the test.
 */
package etool.ui;

import static org.junit.Assert.*;

import ensdfparser.nds.ensdf.MassChain;
import privavik.Samples;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class MoreToolFrameTest {

	/**
	 * Searches depth first for the first component of the type whose text matches; any match that
	 * is not a JButton is cast to JLabel, so type must be one of those two.
	 */
	static Component find(Container c, Class<?> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && text.equals(child instanceof JButton ? ((JButton) child).getText() : ((JLabel) child).getText()))
				return child;
			Component found = child instanceof Container ? find((Container) child, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static long showing(String title) {
		// Counts showing frames with exactly this title, so a second window from a double click
		// would count 2.
		return Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().equals(title) && f.isShowing()).count();
	}

	@After
	public void close() {
		// Disposes every frame the process has created, so no window stays open for later tests.
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test
	public void everyButtonOpensItsToolOnce() throws Exception {
		// on the event thread, so that the look and feel startUI sets is not set up by two threads at once
		SwingUtilities.invokeAndWait(() -> {
			// the Q-value tool starts from the first dataset of the mass chain
			MassChain mc = new MassChain();
			mc.load(new Vector<String>(Arrays.asList(Samples.DECAY)));
			MoreToolFrame withChain = new MoreToolFrame(mc, null);
			((JButton) find(withChain.getContentPane(), JButton.class, "Calc QValue")).doClick();
			Frame q = Arrays.stream(Frame.getFrames()).filter(f -> f.getTitle().startsWith("Calculate Q-Values")).findFirst().get();
			assertNotNull(find(q, JLabel.class, "ME(A,Z): A=60, Z=28"));
			withChain.dispose();

			MoreToolFrame.startUI();
			Frame mtf = Arrays.stream(Frame.getFrames()).filter(f -> f instanceof MoreToolFrame && f.isShowing()).findFirst().get();
			String[][] tools = { { "Wrap Lines", "Wrap long ENSDF comment lines to 80-column format" },
					{ "Calc B(XL)", "Calculate B(XL), T1/2, MR from other measured two quantities" },
					{ "Calc logft", "Calculate logft based on input ENSDF lines" }, { "simple calculator", "Simple logft calculator" },
					{ "Calc HF, R0", "Hindrance factor (HF) and R0 calculator" },
					{ "Width to T12", "Calculate T1/2 from widths in input ENSDF comments" },
					{ "Setup/Merge", "Setup ENSDF evaluation folders and merge datasets" },
					{ "Calc QValue", "Calculate Q-Values of a nuclide using new mass(s)" },
					{ "Average", "Average values listed in an averaging comment" } };
			for (String[] tool : tools) {
				JButton b = (JButton) find(((MoreToolFrame) mtf).getContentPane(), JButton.class, tool[0]);
				b.doClick();
				b.doClick();
				assertEquals(tool[1], 1, showing(tool[1]));
			}
		});
	}
}
