/*
 * A Swing window that applies one arithmetic operation to one field of every record of a chosen
 * type in the dataset returned by mf.run, then writes that dataset to operated.ens in
 * Setup.outdir. The field list is rebuilt each time the record type changes. apply() fetches the
 * dataset again, parses the operand with ExcelColumnOperationFrame.value and passes the arithmetic
 * to ExcelColumnOperationFrame.operate. Records are changed in place, so the held dataset keeps
 * the new values after the file is written.
 */
package privavik.ui;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.EnsdfConfig;

import privavik.ensdf.ENSDFRecord;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.LevelWrap;
import privavik.main.Setup;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Operation on record data of the ENSDF dataset loaded in the main window: a field (e.g. G RI, G
 * TI, B IB, L EL) of every record of a type is multiplied, divided, added to or subtracted from an
 * operand value(unc), and the dataset is written into a new ENSDF file in the output folder.
 */
public class ENSDFOperationFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  private final MasterFrame mf;
  private ENSDFWrap ens;
  JComboBox<String> typeBox = new JComboBox<String>(new String[] { "L", "G", "B", "E", "A" });
  JComboBox<String> fieldBox = new JComboBox<String>();
  JComboBox<String> opBox = new JComboBox<String>(new String[] { "*", "/", "+", "-" });
  JTextField operandField = new JTextField(10);
  JTextArea outputArea = new JTextArea(12, 60);
  JButton applyButton = new JButton("Apply and write");

  public ENSDFOperationFrame(MasterFrame mf) {
    this.mf = mf;
    JPanel panel = new JPanel(new GridLayout(2, 5, 4, 2));
    for (String s : new String[] { "Record", "Field", "Operation", "Operand value(unc)", "" })
      panel.add(new JLabel(s));
    panel.add(typeBox);
    panel.add(fieldBox);
    panel.add(opBox);
    panel.add(operandField);
    panel.add(applyButton);
    outputArea.setEditable(false);
    outputArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    getContentPane().add(panel, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(outputArea), BorderLayout.CENTER);
    typeBox.addActionListener(e -> {
      // value fields of the record type: those with an uncertainty field
      fieldBox.removeAllItems();
      // For example, a G field such as RI is offered only when DRI is also a field of G.
      for (String f : EnsdfConfig.fields((String) typeBox.getSelectedItem()).keySet())
        if (EnsdfConfig.fields((String) typeBox.getSelectedItem()).containsKey("D" + f))
          fieldBox.addItem(f);
    });
    // Changing the selection from index 0 to 1 fires the listener above, so the field list is
    // filled before the window is first shown.
    typeBox.setSelectedIndex(1);
    applyButton.addActionListener(e -> apply());
    reset();
    pack();
  }

  /**
   * Takes the dataset now loaded in the main window.
   */
  public void reset() {
    ens = mf.run.getENSDF();
    outputArea.setText(ens == null ? "" : "Dataset: " + ens.header().NUCID() + " " + ens.header().DSID() + "\n");
  }

  private void apply() {
    // The dataset is fetched again here, so the one loaded now is used even when reset() has not
    // been called.
    ens = mf.run.getENSDF();
    String type = (String) typeBox.getSelectedItem(), field = (String) fieldBox.getSelectedItem();
    String op = (String) opBox.getSelectedItem();
    SDS2XDX b;
    try {
      // The empty uncertainty argument means the operand carries its uncertainty as "value(unc)"
      // or has none.
      b = ExcelColumnOperationFrame.value(operandField.getText(), "");
    } catch (Exception e) {
      outputArea.append("Error: wrong operand \"" + operandField.getText() + "\"; write it as value(unc), e.g. 1.25(3)\n");
      return;
    }
    // Collects unplaced gammas, then unplaced decays, then for each level the level itself
    // followed by its gammas and decays; delayed-particle records are not collected.
    Vector<ENSDFRecord> records = new Vector<ENSDFRecord>();
    records.addAll(ens.unpGammaWrapsV());
    records.addAll(ens.unpDecayWrapsV());
    for (LevelWrap lw : ens.levelWrapsV()) {
      records.add(lw);
      records.addAll(lw.gammaWrapsV());
      records.addAll(lw.decayWrapsV());
    }
    int n = 0;
    for (ENSDFRecord r : records) {
      if (!r.type().equals(type) || r.get(field).isEmpty())
        continue;
      String unc = r.get("D" + field);
      // When the uncertainty field holds a relation code, the value is operated on with no
      // uncertainty and the D field is left unchanged, so a limit stays a limit.
      boolean isRelation = EnsdfConfig.ENSDF_relation_OPs.contains(unc);
      try {
        SDS2XDX s = ExcelColumnOperationFrame.operate(new SDS2XDX(r.get(field), isRelation ? "" : unc), op, b, mf.control.isUseMaxMinEP);
        r.put(field, s.s());
        if (!isRelation)
          r.put("D" + field, s.ds());
        n++;
      } catch (NumberFormatException e) {
        outputArea.append("Skipped non-numeric " + type + " " + field + "=" + r.get(field) + "\n");
      }
    }
    // The file name is fixed, and Files.write replaces any earlier operated.ens.
    String path = Setup.outdir + mf.run.dirSeparator() + "operated.ens";
    try {
      // The true argument is the same flag that XLS2ENS takes from its CASE setting.
      Files.write(Paths.get(path), ens.lines(true));
      String msg = n + " " + type + " records: " + field + " " + op + " " + operandField.getText() + "\nNew ENSDF file written into: " + path;
      outputArea.append(msg + "\n");
      mf.run.printMessage(msg);
    } catch (Exception e) {
      outputArea.append("Error when writing " + path + ": " + e.getMessage() + "\n");
    }
  }
}
