/*
 * Parses the pasted lines as one ENSDF dataset and scans each level comment for width expressions.
 * Each match gives one line of output. It shows a g-factor from the level's spin and that of the
 * first level when the prefix is present, Gamma in eV, and T1/2 in a unit from s down to as.
 */
package consistency.ui;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.latex.Translator;
import ensdfparser.nds.util.Str;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Half-lives from the level widths given in the comments of pasted ENSDF lines:
 * "|G=value unit {Iunc}" or "g|G{-0}{+2}/|G=value unit {Iunc}" (unit eV, meV or keV), the latter
 * with g=(2J+1)/(2J0+1) from the level's J and the ground state's and Gamma0=Gamma.
 * T1/2 = hbar ln2 / Gamma.
 */
public class WidthToT12CalculatorFrame extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;
	private static final double HBAR = 6.582119569e-16; // eV s
	/**
	 * Group 1 is the optional g prefix, group 2 the width, group 3 its unit and group 4 the
	 * optional uncertainty.
	 */
	private static final Pattern WIDTH = Pattern.compile(
			"(g\\|G\\{-0\\}\\{\\+2\\}/)?\\|G\\s*=\\s*(\\d+\\.?\\d*(?:E[+-]?\\d+)?)\\s*(meV|keV|eV)\\s*(?:\\{I([+-]?\\d+(?:[+-]\\d+)?)\\})?");
	private static final String[] UNITS = { "s", "ms", "us", "ns", "ps", "fs", "as" };
	JTextArea inputArea = new JTextArea(12, 82), outputArea = new JTextArea(12, 82);
	JButton calculateButton = new JButton("Calculate T1/2");

	public WidthToT12CalculatorFrame() {
		inputArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		outputArea.setFont(inputArea.getFont());
		calculateButton.addActionListener(e -> outputArea.setText(calculate(inputArea.getText())));
		getContentPane().add(new JScrollPane(inputArea), BorderLayout.NORTH);
		getContentPane().add(calculateButton, BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(outputArea), BorderLayout.SOUTH);
		pack();
	}

	static String calculate(String text) {
		if (text.trim().isEmpty())
			return "Nothing to do: paste ENSDF lines (levels with width comments) in the upper area.";
		ENSDF ens = new ENSDF();
		ens.setValues(Str.splitString(text, "\n"));
		String out = "";
		for (Level lev : ens.levelsV()) {
			for (String c : lev.commentsV()) {
				Matcher m = WIDTH.matcher(c);
				while (m.find()) {
					SDS2XDX w = new SDS2XDX(m.group(2), m.group(4) == null ? "" : m.group(4));
					double unit = m.group(3).equals("eV") ? 1 : m.group(3).equals("keV") ? 1e3 : 1e-3, g = 1;
					out += String.format("E=%-10s %s", lev.ES(), Translator.translate(m.group()));
					if (m.group(1) != null) {
						// The ground state is taken as the first level of the dataset; a NaN g,
						// reported as no J, skips this match.
						g = (2 * Level.spin(lev.JPI()) + 1) / (2 * Level.spin(ens.levelAt(0).JPI()) + 1);
						if (Double.isNaN(g)) {
							out += "  no J for g (level or ground state)\n";
							continue;
						}
						out += String.format("  g=%.4g", g);
					}
					// Gamma = width/g in eV; T1/2 in the unit that gives a value of 1 or more
					double gamma = w.x() * unit / g, t = HBAR * Math.log(2) / gamma;
					int i = 0;
					// Picks the first unit in which T1/2 is at least 1, stopping at as; for
					// example, 1 meV gives 4.56e-13 s, which is 456 fs at i=5.
					while (i < UNITS.length - 1 && t < Math.pow(10, -3 * i))
						i++;
					SDS2XDX t12 = new SDS2XDX();
					// hbar ln2 is scaled to that unit and carries no uncertainty, so the width's
					// scaled upper and lower uncertainties alone give the T1/2 uncertainty.
					t12.setValues(HBAR * Math.log(2) * Math.pow(10, 3 * i), 0, 0);
					t12 = t12.divided(gamma, w.dxu() * unit / g, w.dxl() * unit / g);
					out += String.format("  Gamma=%.4g eV  T1/2=%s %s %s%n", gamma,
							t12.ds().isEmpty() ? String.format("%.3g", t12.x()) : t12.s(), UNITS[i], t12.ds());
				}
			}
		}
		return out.isEmpty() ? "No level comment gives a width |G=... or g|G{-0}{+2}/|G=... (eV, meV, keV)." : out;
	}
}
