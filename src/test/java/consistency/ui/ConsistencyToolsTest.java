/*
 * Tests the consistency tools through their windows and static methods: wrapping comment cards to
 * 80 columns, messages for empty input, weighted averaging of comment values, widths turned into
 * half-lives, and splitting a mass chain into per-nuclide files and merging them back. Windows are
 * opened with open() and disposed before the test ends.
 */
package consistency.ui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConsistencyToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/* opened as MoreToolFrame opens its tools */
	static <T extends JFrame> T open(T frame) {
		// Returns the frame with its own type so the caller can reach its fields.
		frame.setTitle("tool");
		frame.setLocation(10, 10);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);
		return frame;
	}

	@Test
	public void wrapsCommentCardsAt80Columns() {
		LineWrappingFrame f = open(new LineWrappingFrame());
		String text = "E$from (p,p') and (n,n'|g): a long comment that has to be broken at the spaces so that no card"
				+ " is longer than eighty columns; " + "x".repeat(75);
		// The text is split over two input cards at k, the first space after index 40. p marks
		// where the 75-character word is cut: 71 characters fit after the 9-column prefix, and 4
		// are left.
		int k = text.indexOf(' ', 40), p = text.length() - 4;
		f.inputArea.setText(" 60NI cL " + text.substring(0, k) + "\n 60NI2cL " + text.substring(k + 1) + "\n 60NI cG RI$other");
		f.wrapButton.doClick();
		String[] lines = f.outputArea.getText().split("\n");
		f.dispose();
		String joined = "";
		// All lines but the last must fit in 80 columns and carry the cL prefix, numbered 2, 3,
		// ... from the second line on; their bodies joined with spaces must rebuild the text.
		for (int i = 0; i < lines.length - 1; i++) {
			assertTrue(lines[i], lines[i].length() <= 80);
			assertEquals(i == 0 ? " 60NI cL " : " 60NI" + (i + 1) + "cL ", lines[i].substring(0, 9));
			joined += " " + lines[i].substring(9);
			// broken at the last space that fits
			if (i < 2)
				assertTrue(lines[i].length() + 1 + lines[i + 1].substring(9).split(" ")[0].length() > 80);
		}
		// a word longer than a card is cut at 71 columns
		assertEquals(" " + text.substring(0, p) + " " + text.substring(p), joined);
		assertEquals(" 60NI cG RI$other", lines[lines.length - 1]);
	}

	@Test
	public void emptyInputGivesMessage() throws Exception {
		LineWrappingFrame w = open(new LineWrappingFrame());
		AverageCommentValuesFrame a = open(new AverageCommentValuesFrame());
		WidthToT12CalculatorFrame t = open(new WidthToT12CalculatorFrame());
		w.wrapButton.doClick();
		a.averageButton.doClick();
		t.calculateButton.doClick();
		assertTrue(w.outputArea.getText().startsWith("Nothing to wrap"));
		assertTrue(a.outputArea.getText().startsWith("Found 0 value"));
		assertTrue(t.outputArea.getText().startsWith("Nothing to do"));
		assertTrue(AverageCommentValuesFrame.average("value 10 {I1} only").startsWith("Found 1 value"));
		assertTrue(WidthToT12CalculatorFrame.calculate(" 60NI  L 0.0\n 60NI cL |G<1 eV").startsWith("No level comment"));
		consistency.main.Setup.load();
		SetupAndMergeFrame s = open(new SetupAndMergeFrame(null, null));
		assertTrue(s.merge(tmp.newFolder(), new File(tmp.getRoot(), "m.ens")).startsWith("No dataset file"));
		for (JFrame f : Arrays.asList(w, a, t, s))
			f.dispose();
	}

	@Test
	public void weightedAverageChi2AndExternalUncertainty() {
		String out = AverageCommentValuesFrame.average(" 60NI cL T$average of 10 {I1} (1990Ab01), 12 1\n"
				+ " 60NI2cL (2005Xy01) and 1.30E1 {I+5-3} (sigma 0.4)");
		assertTrue(out, out.startsWith("3 values"));
		// weights 1, 1, 6.25: mean 12.515, internal 0.348, chi2 8.06
		assertTrue(out, out.contains("12.52 35 (internal"));
		// External uncertainty is the internal one times the square root of the reduced chi2:
		// 0.348*sqrt(8.06/2) = 0.70.
		assertTrue(out, out.contains("12.5 7 (external"));
		assertTrue(out, out.contains("Reduced chi2 = 4.030"));
		// The unweighted mean of 10, 12 and 13 is 11.67, with standard error sqrt(4.667/6) = 0.88.
		assertTrue(out, out.contains("Unweighted average: 11.7 9"));
	}

	@Test
	public void widthsToHalfLivesInTheirUnits() {
		String out = WidthToT12CalculatorFrame.calculate(" 60NI  L 0.0         1/2+\n"
				+ " 60NI  L 1000.0      3/2-\n 60NI cL $|G=45.6 meV {I5}\n"
				+ " 60NI  L 2000.0      (5/2-)\n 60NI cL $g|G{-0}{+2}/|G=2.0 eV {I2}\n"
				+ " 60NI  L 3000.0\n 60NI cL |G=1.0 keV {I+2-1}; g|G{-0}{+2}/|G=1 eV\n");
		String[] lines = out.split("\n");
		// 45.6 meV gives ln2*hbar/Gamma = 4.562e-16 eV s / 0.0456 eV = 10.01 fs, and 0.5/45.6 of
		// that, 0.11 fs, as uncertainty.
		assertTrue(out, lines[0].startsWith("E=1000.0") && lines[0].endsWith("T1/2=10.01 fs 11"));
		// g = 6/2, Gamma = 2/3 eV
		assertTrue(out, lines[1].contains("g=3.000") && lines[1].endsWith("T1/2=680 as 70"));
		// the larger side of T1/2 comes from the smaller side of Gamma
		assertTrue(out, lines[2].endsWith("Gamma=1000 eV  T1/2=0.46 as +5-9"));
		assertTrue(out, lines[3].endsWith("no J for g (level or ground state)"));
	}

	@Test
	public void splitsChainIntoNuclideFoldersAndMergesBack() throws Exception {
		// There are four datasets separated by blank lines, and the last repeats the 60Ni adopted
		// levels, so its file gets a _2 suffix.
		List<String> chain = Arrays.asList(" 60NI    ADOPTED LEVELS", " 60NI  L 0.0", "",
				" 60NI    60CO B- DECAY (5.2714 Y)", " 60NI  L 0.0", "", " 60CO    ADOPTED LEVELS",
				" 60CO  L 0.0", "", " 60NI    ADOPTED LEVELS", "");
		File in = tmp.newFile("chain.ens"), dir = tmp.newFolder("out"), merged = new File(dir, "all.ens");
		Files.write(in.toPath(), chain);
		ensdfparser.nds.ensdf.MassChain mc = new ensdfparser.nds.ensdf.MassChain();
		mc.load(in);
		SetupAndMergeFrame f = new SetupAndMergeFrame(mc, null);
		assertTrue(f.setup(mc, dir).startsWith("4 datasets"));
		for (String name : new String[] { "60NI/ADOPTED_LEVELS.ens", "60NI/60CO_B-_DECAY_5_2714_Y.ens",
				"60CO/ADOPTED_LEVELS.ens", "60NI/ADOPTED_LEVELS_2.ens" })
			assertTrue(name, new File(dir, name).isFile());
		// The decay file holds just its own three lines, including the blank one at the end; its
		// name drops the brackets and turns spaces and the dot into underscores.
		assertEquals(chain.subList(3, 6), Files.readAllLines(new File(dir, "60NI/60CO_B-_DECAY_5_2714_Y.ens").toPath()));
		f.merge(dir, merged);
		// Z order, then path order
		assertEquals(Arrays.asList(" 60CO    ADOPTED LEVELS", " 60CO  L 0.0", "", " 60NI    60CO B- DECAY (5.2714 Y)",
				" 60NI  L 0.0", "", " 60NI    ADOPTED LEVELS", " 60NI  L 0.0", "", " 60NI    ADOPTED LEVELS", ""),
				Files.readAllLines(merged.toPath()));
		f.dispose();
	}
}
