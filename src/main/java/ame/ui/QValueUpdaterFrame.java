/*
 * Reads the mass excesses of a nuclide and its four neighbours, and checks that each is a number.
 * It forms four Q-values from their differences plus fixed particle mass excesses. The nuclide
 * field only sets the row labels and the NUCID of the record. Each Q-value is rounded through
 * SDS2XDX, listed, and put with its uncertainty into a Q record that ENSDFWrap writes as card
 * text.
 */
package ame.ui;

import ensdfparser.ensdf.Nucleus;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import privavik.ensdf.ENSDFRecord;
import privavik.ensdf.ENSDFWrap;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Q-values of a nuclide (A,Z) from new mass excesses typed in keV: Q(beta-), S(n), S(p) and
 * Q(alpha) with uncertainties added in quadrature, and the ENSDF Q record holding them.
 */
public class QValueUpdaterFrame extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Mass excesses of the neutron, 1H and 4He, as used in S(n), S(p) and Q(alpha); their own
	 * uncertainties are not added.
	 */
	static final double MEN = 8071.3181, ME1H = 7288.971064, ME4HE = 2424.91587; // keV
	private static final String[] ROWS = { "(A,Z)", "(A,Z+1)", "(A-1,Z)", "(A-1,Z-1)", "(A-4,Z-2)" };
	/**
	 * Offsets in A and Z for each row of ROWS, in the same order; for 60Ni, row 4 is A=56, Z=26.
	 */
	private static final int[][] DAZ = { { 0, 0 }, { 0, 1 }, { -1, 0 }, { -1, -1 }, { -4, -2 } };
	JTextField nuclideField = new JTextField(8);
	JLabel[] rowLabels = new JLabel[5];
	/**
	 * Column 0 holds the value and column 1 its uncertainty, for each row of ROWS.
	 */
	JTextField[][] fields = new JTextField[5][2];
	JButton calculateButton = new JButton("Calculate Q-values");
	JTextArea outputArea = new JTextArea(9, 80);

	public QValueUpdaterFrame(String nuclide) {
		nuclideField.setText(nuclide);
		JPanel panel = new JPanel(new GridLayout(6, 3, 4, 2));
		panel.add(new JLabel("Mass excess (keV) of nuclide"));
		panel.add(nuclideField);
		panel.add(new JLabel("value, uncertainty"));
		for (int i = 0; i < 5; i++) {
			panel.add(rowLabels[i] = new JLabel("ME" + ROWS[i]));
			for (int j = 0; j < 2; j++)
				panel.add(fields[i][j] = new JTextField(10));
		}
		setRowLabels(new Nucleus(nuclide));
		outputArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		calculateButton.addActionListener(e -> outputArea.setText(calculate()));
		getContentPane().add(panel, BorderLayout.NORTH);
		getContentPane().add(calculateButton, BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(outputArea), BorderLayout.SOUTH);
		pack();
	}

	private void setRowLabels(Nucleus nuc) {
		for (int i = 0; i < 5; i++)
			rowLabels[i].setText("ME" + ROWS[i] + ": A=" + (nuc.A() + DAZ[i][0]) + ", Z=" + (nuc.Z() + DAZ[i][1]));
	}

	String calculate() {
		Nucleus nuc = new Nucleus(nuclideField.getText());
		// An A of 0 or a negative Z from Nucleus is taken as an unreadable nuclide.
		if (nuc.A() == 0 || nuc.Z() < 0)
			return "Unknown nuclide \"" + nuclideField.getText().trim() + "\"; write it as mass number and element, e.g. 60Ni";
		setRowLabels(nuc);
		double[][] me = new double[5][2];
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 2; j++) {
				String s = fields[i][j].getText().trim();
				// All ten fields must be numeric; the first one that is not ends the calculation
				// with a message.
				if (!Str.isNumeric(s))
					return (j == 0 ? "ME" : "Uncertainty of ME") + ROWS[i] + " is empty or not a number: \"" + s + "\"";
				me[i][j] = Double.parseDouble(s);
			}
		}
		// Each uncertainty combines only the two typed ones in quadrature, so 3 and 4 keV give 5
		// keV; for example, S(n) = ME(A-1,Z) + ME(n) - ME(A,Z).
		double[][] q = { { me[0][0] - me[1][0], Math.hypot(me[0][1], me[1][1]) },
				{ me[2][0] + MEN - me[0][0], Math.hypot(me[2][1], me[0][1]) },
				{ me[3][0] + ME1H - me[0][0], Math.hypot(me[3][1], me[0][1]) },
				{ me[0][0] - me[4][0] - ME4HE, Math.hypot(me[0][1], me[4][1]) } };
		String[] names = { "Q(beta-)", "S(n)", "S(p)", "Q(alpha)" }, columns = { "Q-", "SN", "SP", "QA" };
		ENSDFRecord record = new ENSDFRecord("Q");
		String out = "";
		for (int k = 0; k < 4; k++) {
			SDS2XDX v = new SDS2XDX();
			v.setValues(q[k][0], q[k][1], q[k][1]);
			out += String.format("%-9s = %s %s keV%n", names[k], v.s(), v.ds());
			record.put(columns[k], v.s());
			record.put("D" + columns[k], v.ds());
		}
		Vector<String> lines = new Vector<String>();
		// The NUCID is A right-aligned in three columns and the upper-case symbol in two, so 60Ni
		// gives " 60NI".
		ENSDFWrap.writeRecord(lines, String.format("%3d%-2s", nuc.A(), nuc.En().toUpperCase()), record, true);
		return out + "\nENSDF Q record:\n" + String.join("\n", lines) + "\n";
	}
}
