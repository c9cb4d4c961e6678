package ruler.ui;

import ensdfparser.calc.ResultOfUncertainties;
import ensdfparser.calc.XDX;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ruler.calc.BXLCalcWrap;
import ruler.calc.BXLCalculator;
import ruler.calc.RULERControl;

/**
 * B(XL) in W.u., level T1/2 or mixing ratio of one gamma from the other two, with A, E(gamma),
 * multipolarity, branching (%) and total conversion coefficient. Uncertainties are real numbers,
 * "0.1" or "+0.2-0.1". The result is shown with its normal, extreme and Monte-Carlo uncertainties
 * and written into its own field, so it can be used as input at once.
 */
public class CalculatorOfT12MRFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	public static final String[] UNITS = { "s", "ms", "us", "ns", "ps", "fs" };
	private static final String[] KEYS = { "A", "EG", "MULT", "T", "BR", "CC", "MR", "BXL" };
	private static final String[] LABELS = { "Mass number A", "E(gamma) (keV)", "Multipolarity (E2, M1+E2)",
			"Level T1/2", "Branching (%, 100 if empty)", "Total CC (0 if empty)", "Mixing ratio (mixed only)",
			"B(XL) (W.u.)" };
	private final Map<String, JTextField> fields = new HashMap<String, JTextField>();
	private final JComboBox<String> unitBox = new JComboBox<String>(UNITS);
	private final JComboBox<String> partBox = new JComboBox<String>(new String[] { "lower multipole (L)", "higher multipole (L+1)" });
	private final JComboBox<String> targetBox = new JComboBox<String>(new String[] { "B(XL)", "T1/2", "MR" });
	private final JTextArea resultArea = new JTextArea(9, 56);

	public CalculatorOfT12MRFrame() {
		setTitle("Calculate B(XL), T1/2, MR from other measured two quantities");
		JPanel p = new JPanel(new GridBagLayout());
		for (int i = 0; i < KEYS.length; i++) {
			put(p, new JLabel(LABELS[i]), 0, i);
			put(p, field(KEYS[i], 9), 1, i);
			// A and MULT get no uncertainty field, so getField("DA") and getField("DMULT") return
			// null.
			if (!KEYS[i].equals("A") && !KEYS[i].equals("MULT")) {
				put(p, new JLabel("+/-"), 2, i);
				put(p, field("D" + KEYS[i], 8), 3, i);
			}
		}
		// Row 3 is the T row (KEYS index 3), so the unit box sits beside the half-life.
		put(p, unitBox, 4, 3);
		// Row 2 is MULT, whose +/- columns are free, so the part choice takes their place.
		put(p, new JLabel("B(XL) of"), 2, 2);
		put(p, partBox, 3, 2);
		JButton button = new JButton("Calculate");
		button.addActionListener(e -> calculate());
		put(p, new JLabel("Calculate"), 0, KEYS.length);
		put(p, targetBox, 1, KEYS.length);
		put(p, button, 3, KEYS.length);
		resultArea.setEditable(false);
		resultArea.setLineWrap(true);
		GridBagConstraints c = constraints(0, KEYS.length + 1);
		c.gridwidth = 5;
		p.add(new JScrollPane(resultArea), c);
		getContentPane().add(p);
		pack();
	}

	private JTextField field(String key, int columns) {
		JTextField f = new JTextField(columns);
		f.setName(key);
		fields.put(key, f);
		return f;
	}

	private static GridBagConstraints constraints(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		return c;
	}

	private static void put(JPanel p, JComponent comp, int x, int y) {
		p.add(comp, constraints(x, y));
	}

	public JTextField getField(String key) {
		return fields.get(key);
	}

	public String getResultText() {
		return resultArea.getText();
	}

	/** target "B(XL)", "T1/2" or "MR"; unit of T1/2 one of UNITS; part 0 (L) or 1 (L+1). */
	public void setChoices(String target, String unit, int part) {
		targetBox.setSelectedItem(target);
		unitBox.setSelectedItem(unit);
		partBox.setSelectedIndex(part);
	}

	/** Reads the fields, calculates the chosen quantity, shows it and puts it into its field. */
	public void calculate() {
		Map<String, String> in = new HashMap<String, String>();
		for (Map.Entry<String, JTextField> e : fields.entrySet())
			in.put(e.getKey(), e.getValue().getText());
		in.put("UNIT", (String) unitBox.getSelectedItem());
		in.put("PART", partBox.getSelectedIndex() == 0 ? "L" : "L+1");
		// This order must match the targetBox items "B(XL)", "T1/2", "MR".
		String target = new String[] { "BXL", "T", "MR" }[targetBox.getSelectedIndex()];
		try {
			ResultOfUncertainties r = calculate(target, in);
			XDX x = shown(r);
			// Seven significant digits, so the value written back can be used as input again with
			// little rounding.
			fields.get(target).setText(String.format("%.7g", x.x));
			// The uncertainty is shown as symmetric when its two sides differ by at most 1% of the
			// upper one; +0.1000-0.0995 is shown as "0.1".
			fields.get("D" + target).setText(Math.abs(x.dxu - x.dxl) <= 0.01 * x.dxu ? String.format("%.3g", x.dxu)
					: String.format("+%.3g-%.3g", x.dxu, x.dxl));
			resultArea.setText(describe(target, r, in.get("UNIT")));
		} catch (IllegalArgumentException ex) {
			resultArea.setText("Cannot calculate: " + ex.getMessage());
		}
	}

	/** The value from the central inputs, with the adopted (normal or Monte-Carlo) uncertainty. */
	public static XDX shown(ResultOfUncertainties r) {
		// The central value comes from the normal propagation, whichever method supplies the
		// uncertainty.
		return new XDX(r.normalError.x, r.adopted().dxu, r.adopted().dxl);
	}

	/** Text of a result: the adopted value, then the three kinds of uncertainty. */
	public static String describe(String target, ResultOfUncertainties r, String unit) {
		String name = target.equals("T") ? "T1/2 (" + unit + ")" : target.equals("MR") ? "|mixing ratio|" : "B(XL) (W.u.)";
		return name + " = " + BXLCalcWrap.format(shown(r)) + "   (" + (r.canUseNormalError ? "normal" : "Monte-Carlo")
				+ " uncertainty; relative errors " + (r.canUseNormalError ? "below" : "above") + " the limit "
				+ RULERControl.errorPropagationLimit + ")\n" + String.format("  normal:  %.5g +%.3g -%.3g%n", r.normalError.x,
						r.normalError.dxu, r.normalError.dxl)
				+ String.format("  extreme: %.5g +%.3g -%.3g%n", r.extremeError.x, r.extremeError.dxu, r.extremeError.dxl)
				+ String.format("  MC:      %.5g +%.3g -%.3g%n", r.MCError.x, r.MCError.dxu, r.MCError.dxl);
	}

	/**
	 * The calculation behind the window. Input keys: A, EG, DEG, MULT, T, DT, UNIT, BR, DBR, CC, DCC,
	 * MR, DMR, BXL, DBXL, PART ("L" or "L+1", for a mixed multipolarity); target "BXL", "T" (in UNIT)
	 * or "MR". Missing or wrong input throws IllegalArgumentException with a message for the user.
	 */
	public static ResultOfUncertainties calculate(String target, Map<String, String> in) {
		// Upper case with blanks and parentheses removed, so "(m1 + e2)" becomes "M1+E2".
		String mult = in.getOrDefault("MULT", "").toUpperCase().replaceAll("[\\s()]", "");
		if (!mult.matches("[EM][1-4](\\+[EM][1-4])?"))
			throw new IllegalArgumentException("multipolarity must be EL or ML (L=1-4), or mixed like M1+E2");
		String[] ms = mult.split("\\+");
		boolean mixed = ms.length == 2;
		// The lower multipole is put first, so "E2+M1" is handled as M1+E2 and ms[1] is always
		// L+1.
		if (mixed && ms[1].charAt(1) < ms[0].charAt(1))
			ms = new String[] { ms[1], ms[0] };
		if (target.equals("MR") && !mixed)
			throw new IllegalArgumentException("a mixing ratio needs a mixed multipolarity like M1+E2");
		String part = mixed ? in.getOrDefault("PART", "L") : "";
		// For a mixed transition, PART picks which multipole the B(XL) refers to; a pure one uses
		// its only multipole.
		String m = mixed && part.equals("L+1") ? ms[1] : ms[0];
		// An unknown unit gives index -1, which is taken as seconds. The factor is 1e-3 per step,
		// so "ns" (index 3) gives 1e-9.
		int ui = java.util.Arrays.asList(UNITS).indexOf(in.getOrDefault("UNIT", "s"));
		double unit = Math.pow(1e-3, Math.max(ui, 0));
		BXLCalculator calc = new BXLCalculator();
		XDX a = read(in, "A", "mass number A", true, null);
		// Written as a negation so that NaN is rejected too.
		if (!(a.x >= 1))
			throw new IllegalArgumentException("mass number A must be positive");
		calc.setMass(a.x);
		XDX e = read(in, "EG", "E(gamma)", true, null);
		// The target's own field is never read, so a stale value left in it does not matter.
		XDX t = target.equals("T") ? null : read(in, "T", "level T1/2", true, null);
		XDX b = target.equals("BXL") ? null : read(in, "BXL", "B(XL)", true, null);
		// The mixing ratio is read only for a mixed multipolarity.
		XDX mr = target.equals("MR") || !mixed ? null : read(in, "MR", "mixing ratio", true, null);
		// An empty branching counts as 100% and an empty CC as 0, both with zero uncertainty.
		XDX br = read(in, "BR", "branching", false, 100.), cc = read(in, "CC", "CC", false, 0.);
		for (XDX x : new XDX[] { e, t, b, br })
			if (x != null && !(x.x > 0))
				throw new IllegalArgumentException("E(gamma), T1/2, B(XL) and branching must be positive");
		// T1/2 goes to the calculator in seconds and is converted back to UNIT after the
		// calculation.
		if (t != null)
			t = new XDX(t.x * unit, t.dxu * unit, t.dxl * unit);
		ResultOfUncertainties r = calc.calculate(target, e, t, b, br, mr, cc, m, part, null);
		// A NaN central value is the calculator's way of saying there is no solution.
		if (Double.isNaN(r.normalError.x))
			throw new IllegalArgumentException(target.equals("MR")
					? "no mixing ratio gives this B(XL): its rate would exceed the gamma rate of the level"
					: "the inputs give no finite result");
		if (target.equals("T"))
			for (XDX x : new XDX[] { r.normalError, r.extremeError, r.MCError }) {
				// This changes the XDX objects held by r in place.
				x.x /= unit;
				x.dxu /= unit;
				x.dxl /= unit;
			}
		return r;
	}

	/* a number and its uncertainty ("0.1" or "+0.2-0.1", empty: 0) from the input */
	private static XDX read(Map<String, String> in, String key, String name, boolean required, Double dflt) {
		// Blanks inside the uncertainty are removed, so "+0.2 -0.1" is read as "+0.2-0.1".
		String s = in.getOrDefault(key, "").trim(), ds = in.getOrDefault("D" + key, "").trim().replace(" ", "");
		if (s.isEmpty()) {
			if (required)
				throw new IllegalArgumentException("please give " + name);
			// Only optional keys get here, and they always pass a non-null default.
			return new XDX(dflt, 0);
		}
		try {
			double x = Double.parseDouble(s);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\+([^+-]+)-([^+-]+)").matcher(ds);
			if (m.matches())
				return new XDX(x, Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
			double d = ds.isEmpty() ? 0 : Double.parseDouble(ds);
			// A negative symmetric uncertainty gets the same message as text that is not a number.
			if (d < 0)
				throw new NumberFormatException();
			return new XDX(x, d, d);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException(name + " and its uncertainty must be numbers: \"" + s + "\" \"" + ds + "\"");
		}
	}
}
