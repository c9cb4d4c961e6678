package radreport.ui;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.Record;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.util.Str;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Calculates log ft of the B or E records of a pasted B- or EC decay dataset, from the parent
 * record (T1/2, Q), the normalization record (NB, BR) and each record's intensity and level, with
 * the f of SimpleLogftCalculatorFrame. It shows the B/E lines with LOGFT and DFT filled in.
 */
public class LogftCalculatorFrame extends javax.swing.JFrame {
	private static final long serialVersionUID = 1L;

	JTextArea inArea = new JTextArea(16, 82), outArea = new JTextArea(10, 82);
	JButton calcButton = new JButton("Calculate logft");

	public LogftCalculatorFrame() {
		JPanel p = new JPanel(new GridLayout(2, 1, 0, 4));
		String[] titles = { "Paste a B- or EC decay dataset (ENSDF lines)", "Its B/E records with LOGFT and DFT" };
		for (int i = 0; i < 2; i++) {
			JScrollPane sp = new JScrollPane(i == 0 ? inArea : outArea);
			sp.setBorder(BorderFactory.createTitledBorder(titles[i]));
			p.add(sp);
		}
		inArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		outArea.setFont(inArea.getFont());
		outArea.setEditable(false);
		calcButton.addActionListener(e -> calculate());
		getContentPane().add(p, BorderLayout.CENTER);
		getContentPane().add(calcButton, BorderLayout.SOUTH);
		pack();
	}

	void calculate() {
		Vector<String> lines = Str.splitString(inArea.getText(), "\n");
		ENSDF ens = new ENSDF();
		ens.setValues(lines);
		Record pr = ens.headerRecord("P"), nr = ens.headerRecord("N");
		int zd = ens.nucleus().Z();
		if (pr == null || pr.get("QP").isEmpty() || zd < 0 || !(ens.decayType().equals("B") || ens.decayType().equals("E"))) {
			outArea.setText("Error: paste a B- or EC decay dataset with its identification record, a parent (P) record with T1/2 and Q, and B or E records.\n");
			return;
		}
		try {
			/* parent T1/2 in seconds, Q to the parent level, and the factor to % of parent decays */
			String[] tp = pr.get("TP").split("\\s+");
			Level lt = new Level();
			lt.fieldsMap().put("T", tp[0]);
			lt.fieldsMap().put("TU", tp.length > 1 ? tp[1] : "");
			lt.fieldsMap().put("DT", pr.get("DTP"));
			// !(x > 0) also rejects NaN.
			if (!(lt.T12D() > 0))
				throw new IllegalArgumentException("parent T1/2 is not a time: " + pr.get("TP"));
			SDS2XDX q = new SDS2XDX(pr.get("QP"), pr.get("DQP"));
			// Q to the parent level is QP plus the parent's EP. The larger Q width serves both
			// ways.
			double dq = Math.max(q.dxu(), q.dxl()), qp = q.x() + Record.energy(pr.get("EP"));
			SDS2XDX nb = value(nr, "NB"), br = value(nr, "BR");
			// The factor is NB*BR, with a blank one counting as 1. Relative upper widths add in
			// quadrature, e.g. NB 0.5(1) gives dnorm2 = 0.04.
			double norm = nb.x() * br.x(), dnorm2 = Math.pow(nb.dxu() / nb.x(), 2) + Math.pow(br.dxu() / br.x(), 2);

			/* records in file order (unplaced ones come first) and the energies of their levels */
			Vector<Record> recs = new Vector<Record>(ens.unpDecaysV());
			// NaN marks an unplaced record, whose line is echoed unchanged.
			Vector<Double> els = new Vector<Double>();
			for (Record r : recs)
				els.add(Double.NaN);
			for (Level lev : ens.levelsV())
				for (Record r : lev.decaysV()) {
					recs.add(r);
					els.add(lev.EF());
				}
			StringBuilder out = new StringBuilder();
			int k = 0;
			for (String line : lines) {
				line = String.format("%-80s", line.replaceAll("[\r\n]", ""));
				// A B or E line: column 6 blank or 1, column 7 blank, column 8 B or E. Comment and
				// continuation lines are skipped.
				if (" 1".indexOf(line.charAt(5)) < 0 || line.charAt(6) != ' ' || "BE".indexOf(line.charAt(7)) < 0)
					continue;
				// The k-th B/E line is taken to be the k-th record gathered above.
				Record r = recs.get(k);
				double el = els.get(k++);
				boolean ec = r.type().equals("E");
				SDS2XDX ib = value(r, "IB"), ie = ec ? value(r, "IE") : new SDS2XDX();
				// An EC record with neither IB nor IE uses its total TIE.
				if (ec && r.get("IB").isEmpty() && r.get("IE").isEmpty())
					ib = value(r, "TIE");
				double i = ib.x() + ie.x();
				// No level, no intensity, or Q at or below the level: the line is echoed as
				// pasted.
				if (Double.isNaN(el) || !(i > 0) || !(qp - el > 0)) {
					out.append(line.replaceAll("\\s+$", "")).append("\n");
					continue;
				}
				// The branching b is in % of parent decays. The relative width of IB+IE and that
				// of the normalization add in quadrature.
				double b = i * norm, dbu = b * Math.sqrt(Math.pow(Math.hypot(ib.dxu(), ie.dxu()) / i, 2) + dnorm2);
				double dbl = b * Math.sqrt(Math.pow(Math.hypot(ib.dxl(), ie.dxl()) / i, 2) + dnorm2);
				SDS2XDX lft = SimpleLogftCalculatorFrame.logft(ec, zd, ens.nucleus().A(), qp - el, dq, lt.T12D(), lt.T12UpperD() - lt.T12D(),
						lt.T12D() - lt.T12LowerD(), b, dbu, dbl);
				/* a limit on the intensity gives the opposite limit on log ft */
				String rel = (r.get("DIB") + r.get("DIE")).replaceAll("[^A-Z]", ""), s = lft.s(), ds = lft.ds();
				if (!rel.isEmpty()) {
					// LT and GT swap, and LE and GE; e.g. IB LT gives LOGFT GT. Other relations
					// such as AP are kept.
					int n = "LTGTLEGE".indexOf(rel.substring(0, 2));
					ds = n < 0 ? rel.substring(0, 2) : "GTLTGELE".substring(n, n + 2);
					// With a limit, log ft is shown with one decimal.
					s = String.format("%.1f", lft.x());
				}
				// LOGFT fills columns 42-49 and DFT columns 50-55 of the 80-column line.
				out.append((line.substring(0, 41) + String.format("%-8s%-6s", s, ds) + line.substring(55)).replaceAll("\\s+$", "")).append("\n");
			}
			outArea.setText(out.toString());
		} catch (IllegalArgumentException ex) {
			outArea.setText("Error: " + ex.getMessage() + "\n");
		}
	}

	/* a numeric field with its uncertainty; a blank NB or BR is 1, other blank fields 0 */
	private static SDS2XDX value(Record r, String name) {
		// With no N record, NB and BR read as blank and so count as 1.
		String s = r == null ? "" : r.get(name);
		return s.isEmpty() ? new SDS2XDX(name.equals("NB") || name.equals("BR") ? "1" : "0", "")
				: new SDS2XDX(s, r.get("D" + name));
	}
}
