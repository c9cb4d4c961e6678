package radreport.ui;

import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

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
 * A simple GUI for calculating a single log ft from typed values. The f computation here is shared
 * with LogftCalculatorFrame: for beta+- the integral of F(Z',W) p W (W0-W)^2 from W=1 to W0 with
 * the relativistic Fermi function of a finite nucleus, for EC hydrogen-like K and L1 capture.
 */
public class SimpleLogftCalculatorFrame extends javax.swing.JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * ALPHA is the fine-structure constant; ME is the electron rest energy in keV, the unit that
	 * converts keV to m_e c^2 in f().
	 */
	static final double ALPHA = 1 / 137.036, ME = 511.0;
	public static final String[] UNITS = "Y D H M S MS US NS PS".split(" ");

	JComboBox<String> typeBox = new JComboBox<String>(new String[] { "B-", "EC/B+" });
	JComboBox<String> unitBox = new JComboBox<String>(UNITS);
	JTextField zField = new JTextField(), aField = new JTextField(), qField = new JTextField(), dqField = new JTextField();
	JTextField eField = new JTextField(), tField = new JTextField(), dtField = new JTextField();
	JTextField brField = new JTextField(), dbrField = new JTextField();
	JButton calcButton = new JButton("Calculate");
	JTextArea outArea = new JTextArea(7, 40);

	public SimpleLogftCalculatorFrame() {
		JPanel p = new JPanel(new GridLayout(0, 3, 4, 2));
		// Cells fill the three-column grid row by row (label, value, uncertainty). Each "" is an
		// empty label that keeps rows aligned, so add or remove cells in threes.
		Object[] cells = { "", "value", "uncertainty", "Decay type", typeBox, "", "Z of the parent", zField, "",
				"A", aField, "", "Q (keV)", qField, dqField, "Level energy (keV)", eField, "", "T1/2 unit", unitBox, "",
				"T1/2", tField, dtField, "Branching (%)", brField, dbrField };
		for (Object c : cells)
			p.add(c instanceof String ? new JLabel((String) c) : (java.awt.Component) c);
		calcButton.addActionListener(e -> calculate());
		outArea.setEditable(false);
		getContentPane().add(p, BorderLayout.NORTH);
		getContentPane().add(calcButton, BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(outArea), BorderLayout.SOUTH);
		pack();
	}

	void calculate() {
		try {
			boolean ec = typeBox.getSelectedIndex() == 1;
			// zd is the daughter charge: EC/B+ lowers Z by one and B- raises it, so Z=27 in B-
			// gives zd=28. Index 1 of typeBox is "EC/B+".
			int z = (int) number(zField, "Z", true), a = (int) number(aField, "A", true), zd = z + (ec ? -1 : 1);
			// A blank level energy is 0, giving a ground-state decay. Only Q carries an
			// uncertainty into e.
			double e = number(qField, "Q", true) - number(eField, "level energy", false), de = number(dqField, "", false);
			// The unit factor scales both T1/2 and its uncertainty, so every later time is in
			// seconds.
			double s = Level.seconds((String) unitBox.getSelectedItem()), t = number(tField, "T1/2", true) * s;
			double dt = number(dtField, "", false) * s, br = number(brField, "branching", true), dbr = number(dbrField, "", false);
			double[] f = f(ec, zd, a, e);
			// f[0] is 0 when e gives no energy, since both fBeta and fEC return 0 there. The
			// negated test also rejects NaN.
			if (!(f[0] > 0 && t > 0 && br > 0))
				throw new IllegalArgumentException("Q - level energy, T1/2 and branching must be positive");
			// The uncertainties typed are symmetric, so each one is passed as both the upper and
			// the lower value.
			SDS2XDX lft = logft(ec, zd, a, e, de, t, dt, dt, br, dbr, dbr);
			String out = String.format("%s decay of Z=%d A=%d, Q - E(level) = %.1f keV\nf = %.4g\n",
					ec ? "EC/B+" : "B-", z, a, e, f[0]);
			if (ec)
				out += String.format("f(B+) = %.4g  f(EC) = %.4g  B+/EC = %.4g\n", f[1], f[2], f[1] / f[2]);
			// The partial half-life is T1/2 over the branch fraction: 10 s at 20% gives 50 s.
			outArea.setText(out + String.format("partial T1/2 = %.4g s\nlog ft = %s %s\n", t / (br / 100), lft.s(), lft.ds()));
		} catch (IllegalArgumentException ex) {
			outArea.setText("Error: " + ex.getMessage() + "\n");
		}
	}

	/**
	 * The number in a text field; a blank optional field is 0, a blank required one or a
	 * non-numeric text throws with a message naming the field.
	 */
	public static double number(JTextField field, String name, boolean required) {
		String s = field.getText().trim();
		if (s.isEmpty() && !required)
			return 0;
		if (!Str.isNumeric(s))
			throw new IllegalArgumentException(s.isEmpty() ? "missing " + name : "not a number: " + s);
		return Double.parseDouble(s);
	}

	/* ln|Gamma(x+iy)|: the recursion up to x>=10, then Stirling's series */
	private static double lnAbsGamma(double x, double y) {
		double s = 0;
		// |Gamma(z)| = |Gamma(z+1)|/|z|, so each step subtracts ln|z| and raises x until
		// Stirling's series is accurate. With x near 1 this takes about nine steps.
		for (; x < 10; x++)
			s -= 0.5 * Math.log(x * x + y * y);
		double r2 = x * x + y * y;
		// This is Re[(z-1/2)ln z - z + ln(2pi)/2 + 1/(12z) - 1/(360z^3)], with Re(1/z^3) =
		// (x^3-3xy^2)/|z|^6.
		return s + (x - 0.5) * 0.5 * Math.log(r2) - y * Math.atan2(y, x) - x + 0.5 * Math.log(2 * Math.PI) + x / (12 * r2)
				- (x * x * x - 3 * x * y * y) / (360 * r2 * r2 * r2);
	}

	/* f of beta- (or beta+ when plus) to a daughter of charge zd and mass a, w0 the end-point total
	 * energy in m_e c^2, with the relativistic Fermi function of a nucleus of radius R = 1.2 A^(1/3)
	 * fm: F = 2(1+g)(2pR)^(2g-2) exp(pi eta) |Gamma(g+i eta)|^2 / Gamma(2g+1)^2, g = sqrt(1-(alpha Z')^2),
	 * eta = +-alpha Z' W/p; the midpoint rule avoids W=1, where p=0 */
	static double fBeta(int zd, int a, double w0, boolean plus) {
		int n = 2000;
		// g is real only while ALPHA*zd < 1; above that g is NaN and so is f.
		double h = (w0 - 1) / n, sum = 0, g = Math.sqrt(1 - Math.pow(ALPHA * zd, 2)), r = 1.2 * Math.cbrt(a) / 386.159;
		// When w0 <= 1 there is no end-point energy, the loop is skipped and f is 0.
		for (int i = 0; i < n && w0 > 1; i++) {
			// eta is negative for positrons, whose Fermi function is below 1.
			double w = 1 + (i + 0.5) * h, p = Math.sqrt(w * w - 1), eta = (plus ? -ALPHA : ALPHA) * zd * w / p;
			// F is summed in logs so that exp(pi eta) and the Gamma factors cannot overflow on
			// their own.
			double lnF = Math.log(2 * (1 + g)) + (2 * g - 2) * Math.log(2 * p * r) + Math.PI * eta + 2 * lnAbsGamma(g, eta)
					- 2 * lnAbsGamma(2 * g + 1, 0);
			sum += Math.exp(lnF) * p * w * (w0 - w) * (w0 - w);
		}
		return sum * h;
	}

	/* f of K and L1 capture, hydrogen-like, q the neutrino energy in m_e c^2 */
	static double fEC(int zd, double q) {
		// The factor 1 + 1/8 counts L1 capture as one eighth of K capture. A q <= 0 means no
		// capture, so f is 0.
		return q > 0 ? 2 * Math.PI * Math.pow(ALPHA * zd, 3) * q * q * (1 + 1.0 / 8) : 0;
	}

	/* {total f, f of B- or B+, f of EC} for a decay energy e = Q - level energy (keV) */
	static double[] f(boolean ec, int zd, int a, double e) {
		// The positron end-point kinetic energy is e - 2 m_e c^2, so EC/B+ with e=2000 keV gives
		// w0 = 1 + 978/511 = 2.914. B- with e=1000 gives w0 = 2.957.
		double fb = fBeta(zd, a, 1 + (ec ? e - 2 * ME : e) / ME, ec), fe = ec ? fEC(zd, e / ME) : 0;
		return new double[] { fb + fe, fb, fe };
	}

	/**
	 * log ft for a decay energy e (keV), partial branch br (%) of a parent half-life t (s), with
	 * its uncertainty from the max/min values of e, t and br. Without uncertainties it has 2
	 * decimals.
	 */
	static SDS2XDX logft(boolean ec, int zd, int a, double e, double de, double t, double dtu, double dtl, double br,
			double dbru, double dbrl) {
		// ft is f times the partial half-life t*100/br.
		double x = Math.log10(f(ec, zd, a, e)[0] * t * 100 / br);
		// hi takes every input to the side that raises log ft: a larger e, a longer t and a
		// smaller br. lo takes every input to the other side.
		double hi = Math.log10(f(ec, zd, a, e + de)[0] * (t + dtu) * 100 / (br - dbrl));
		double lo = Math.log10(f(ec, zd, a, e - de)[0] * (t - dtl) * 100 / (br + dbru));
		// hi equals lo only when all uncertainties are zero.
		if (hi == lo)
			return new SDS2XDX(String.format("%.2f", x), "");
		SDS2XDX out = new SDS2XDX();
		out.setValues(x, hi - x, x - lo);
		return out;
	}
}
