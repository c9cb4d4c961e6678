package alphahf.ui;

import static radreport.ui.SimpleLogftCalculatorFrame.number;

import radreport.ui.SimpleLogftCalculatorFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Calculates the hindrance factor of a single alpha branch, or the radius parameter r0 that gives
 * HF=1, with the barrier penetration of a point alpha through the Coulomb barrier of the daughter:
 * lambda = (v/(2R)) exp(-2G), R = r0 A_d^(1/3), v the relative velocity from the reduced mass.
 */
public class SimpleAlphaHFCalculatorFrame extends javax.swing.JFrame {
	private static final long serialVersionUID = 1L;
	/* e^2 and hbar c in MeV fm, alpha mass in MeV, c in fm/s */
	static final double E2 = 1.439964, HBARC = 197.327, MA = 3727.379, C = 2.99792458e23;

	JComboBox<String> energyBox = new JComboBox<String>(new String[] { "Q(alpha) (keV)", "E(alpha) (keV)" });
	JComboBox<String> unitBox = new JComboBox<String>(SimpleLogftCalculatorFrame.UNITS);
	JTextField zField = new JTextField(), aField = new JTextField(), energyField = new JTextField();
	JTextField eField = new JTextField(), tField = new JTextField(), brField = new JTextField(), r0Field = new JTextField("1.5");
	JButton hfButton = new JButton("Calculate HF"), r0Button = new JButton("Calculate R0 (HF=1)");
	JTextArea outArea = new JTextArea(6, 36);

	public SimpleAlphaHFCalculatorFrame() {
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 2));
		Object[] cells = { "Z of the parent", zField, "A of the parent", aField, energyBox, energyField,
				"Level energy (keV)", eField, "T1/2 unit", unitBox, "T1/2", tField, "Branching (%)", brField,
				"r0 (fm)", r0Field, hfButton, r0Button };
		for (Object c : cells)
			p.add(c instanceof String ? new JLabel((String) c) : (java.awt.Component) c);
		hfButton.addActionListener(e -> calculate(false));
		r0Button.addActionListener(e -> calculate(true));
		outArea.setEditable(false);
		getContentPane().add(p, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(outArea), BorderLayout.CENTER);
		pack();
	}

	void calculate(boolean isR0) {
		try {
			int z = (int) number(zField, "Z", true), a = (int) number(aField, "A", true);
			// Energies are converted to MeV here. E(alpha) already belongs to one level and
			// becomes Q' = E A/(A-4); for example 5000 keV with A=212 gives 5.096 MeV. Q(alpha)
			// has the level energy subtracted instead.
			double en = number(energyField, (String) energyBox.getSelectedItem(), true) / 1000;
			/* decay energy to the level, shared by the alpha and the daughter */
			double q = energyBox.getSelectedIndex() == 1 ? en * a / (a - 4) : en - number(eField, "level energy", false) / 1000;
			double t = number(tField, "T1/2", true) * ensdfparser.ensdf.Level.seconds((String) unitBox.getSelectedItem());
			// Partial half-life = T1/2 * 100 / branching; for example 10 s at 25% gives 40 s. It
			// comes before r0 because the bisection matches it.
			double tp = t * 100 / number(brField, "branching", true), r0 = isR0 ? r0(z, a, q, tp) : number(r0Field, "r0", true);
			// The negated test also rejects NaN, such as r0 when no root lies in 0.5-3 fm. Z > 2
			// and A > 4 keep the daughter charge and mass positive.
			if (!(tp > 0 && q > 0 && z > 2 && a > 4 && r0 > 0))
				throw new IllegalArgumentException(isR0 ? "no r0 between 0.5 and 3 fm gives HF=1" : "all inputs must be positive");
			double th = halfLife(z, a, q, r0);
			outArea.setText(String.format("Q' = %.1f keV, partial T1/2 = %.4g s\nr0 = %.4f fm: T1/2(theory) = %.4g s\nHF = %.4g\n",
					q * 1000, tp, r0, th, tp / th));
		} catch (IllegalArgumentException ex) {
			outArea.setText("Error: " + ex.getMessage() + "\n");
		}
	}

	/**
	 * Theoretical half-life (s) of an alpha decay of a parent (z, a) with energy q (MeV) shared by
	 * the alpha and the daughter, for radius parameter r0 (fm).
	 */
	static double halfLife(int z, int a, double q, double r0) {
		int zd = z - 2;
		// x is R over the classical turning point 2 Zd e^2/q, and must stay below 1 or acos gets
		// NaN. beta = v/c from v^2 = 2q/mu, with mu = MA (A-4)/A.
		double r = r0 * Math.cbrt(a - 4), x = r * q / (2 * zd * E2), beta = Math.sqrt(2 * q * a / (MA * (a - 4)));
		// Gamow factor of a charge-2 point alpha from R out to the turning point.
		double g = 4 * zd * E2 / (HBARC * beta) * (Math.acos(Math.sqrt(x)) - Math.sqrt(x * (1 - x)));
		// T1/2 = ln2 / lambda = ln2 (2R/v) exp(2G), with v = beta*C in fm/s.
		return Math.log(2) * 2 * r / (beta * C) * Math.exp(2 * g);
	}

	/**
	 * The r0 (fm) whose theoretical half-life equals the partial one tp (s), by bisection in
	 * 0.5-3 fm, where the theoretical half-life falls as r0 grows; NaN when it is outside.
	 */
	static double r0(int z, int a, double q, double tp) {
		double lo = 0.5, hi = 3;
		// Bisection needs the root bracketed: theory at 0.5 fm at or above tp, and at 3 fm at or
		// below it.
		if (!(halfLife(z, a, q, lo) >= tp && halfLife(z, a, q, hi) <= tp))
			return Double.NaN;
		while (hi - lo > 1e-6) {
			double mid = (lo + hi) / 2;
			// A theoretical half-life that is too long means r0 must grow. The loop stops below
			// 1e-6 fm, after about 22 halvings.
			if (halfLife(z, a, q, mid) > tp)
				lo = mid;
			else
				hi = mid;
		}
		return (lo + hi) / 2;
	}
}
