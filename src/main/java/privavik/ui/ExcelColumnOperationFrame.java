package privavik.ui;

import ensdfparser.ensdf.SDS2XDX;

import privavik.xls2ens.XLS2ENS;

import excelapi.excel.Excel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.regex.Matcher;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * Operation on column data of the workbook loaded in the main window: each value of a column, with
 * its uncertainty in another column (real with a decimal point, else in ENSDF form) or written as
 * value(unc), is multiplied, divided, added to or subtracted from an operand value(unc). Results
 * are shown in ENSDF form; large uncertainties propagate by the main window's Max&Min choice.
 */
public class ExcelColumnOperationFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  private final MasterFrame mf;
  JComboBox<String> sheetBox = new JComboBox<String>();
  JComboBox<String> valueBox = new JComboBox<String>();
  JComboBox<String> uncBox = new JComboBox<String>();
  JComboBox<String> opBox = new JComboBox<String>(new String[] { "*", "/", "+", "-" });
  JTextField operandField = new JTextField(10);
  JTextArea outputArea = new JTextArea(20, 60);
  JButton calculateButton = new JButton("Calculate");

  public ExcelColumnOperationFrame(MasterFrame mf) {
    this.mf = mf;
    JPanel panel = new JPanel(new GridLayout(2, 6, 4, 2));
    for (String s : new String[] { "Sheet", "Value column", "Uncertainty column", "Operation", "Operand value(unc)", "" })
      panel.add(new JLabel(s));
    panel.add(sheetBox);
    panel.add(valueBox);
    panel.add(uncBox);
    panel.add(opBox);
    panel.add(operandField);
    panel.add(calculateButton);
    outputArea.setEditable(false);
    outputArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    getContentPane().add(panel, BorderLayout.NORTH);
    getContentPane().add(new JScrollPane(outputArea), BorderLayout.CENTER);
    sheetBox.addActionListener(e -> readColumns());
    calculateButton.addActionListener(e -> calculate());
    readColumnData();
    pack();
  }

  /**
   * Takes the sheets and columns of the workbook now loaded in the main window.
   */
  public void readColumnData() {
    sheetBox.removeAllItems();
    for (String name : mf.run.getExcel().getSheetNames())
      sheetBox.addItem(name);
  }

  private void readColumns() {
    valueBox.removeAllItems();
    uncBox.removeAllItems();
    // "(none)" at index 0 shifts every uncertainty entry by one against the value box.
    uncBox.addItem("(none)");
    Excel xls = mf.run.getExcel();
    Sheet sheet = sheetBox.getSelectedItem() == null ? null : xls.getWorkbook().getSheet((String) sheetBox.getSelectedItem());
    // Only the first row names columns; a sheet without one leaves the value box empty and
    // "(none)" alone in the uncertainty box.
    for (int j = 0; sheet != null && sheet.getRow(0) != null && j < sheet.getRow(0).getLastCellNum(); j++) {
      valueBox.addItem(xls.readCell(sheet, 0, j));
      uncBox.addItem(xls.readCell(sheet, 0, j));
    }
  }

  /**
   * A value written as "value(unc)", or a value with an uncertainty that is real when it has a
   * decimal point and in ENSDF form otherwise.
   */
  static SDS2XDX value(String text, String unc) {
    // A value(unc) text wins over a separate uncertainty, e.g. "1.25(3)" gives 1.25 and 3.
    Matcher m = XLS2ENS.VALUE_UNC.matcher(text.trim());
    if (m.matches())
      return new SDS2XDX(m.group(1).trim(), m.group(2));
    // No decimal point: the uncertainty is in ENSDF digits of the last place, e.g. 3 on 1.25. A
    // blank one takes this path too.
    if (!unc.contains("."))
      return new SDS2XDX(text, unc);
    SDS2XDX s = new SDS2XDX();
    // A real uncertainty is symmetric, the same number up and down. A non-numeric text throws
    // NumberFormatException.
    s.setValues(Double.parseDouble(text), Double.parseDouble(unc), Double.parseDouble(unc));
    return s;
  }

  /**
   * a*b, a/b, a+b or a-b. A quotient propagates as SDS2XDX does; a product or a sum takes the
   * extreme values with Max&Min when an uncertainty is above 10%, and adds the widths in quadrature (relative ones for a product)
   * otherwise.
   */
  static SDS2XDX operate(SDS2XDX a, String op, SDS2XDX b, boolean isMaxMin) {
    if (op.equals("/"))
      return a.divided(b);
    // Max&Min is used only if either operand's larger width is above 10% of its magnitude; e.g.
    // 2.0(3) qualifies, as 0.3 > 0.2. With x = 0 any nonzero width qualifies.
    isMaxMin = isMaxMin && (Math.max(a.dxu(), a.dxl()) > 0.1 * Math.abs(a.x()) || Math.max(b.dxu(), b.dxl()) > 0.1 * Math.abs(b.x()));
    // For subtraction b's upper and lower widths swap, since a larger b gives a smaller result.
    double x, du, dl, s = op.equals("-") ? -1 : 1, bu = s > 0 ? b.dxu() : b.dxl(), bl = s > 0 ? b.dxl() : b.dxu();
    if (op.equals("*")) {
      x = a.x() * b.x();
      // E.g. 2.0(3)*1.0(1) with Max&Min: x = 2.0, du = 2.3*1.1-2.0 = 0.53, dl = 2.0-1.7*0.9 =
      // 0.47.
      du = isMaxMin ? (a.x() + a.dxu()) * (b.x() + b.dxu()) - x : Math.hypot(a.dxu() * b.x(), a.x() * b.dxu());
      dl = isMaxMin ? x - (a.x() - a.dxl()) * (b.x() - b.dxl()) : Math.hypot(a.dxl() * b.x(), a.x() * b.dxl());
    } else {
      x = a.x() + s * b.x();
      // Max&Min adds widths linearly: 0.3 and 0.1 give 0.4, against 0.32 in quadrature.
      du = isMaxMin ? a.dxu() + bu : Math.hypot(a.dxu(), bu);
      dl = isMaxMin ? a.dxl() + bl : Math.hypot(a.dxl(), bl);
    }
    SDS2XDX out = new SDS2XDX();
    out.setValues(x, du, dl);
    return out;
  }

  private void calculate() {
    Excel xls = mf.run.getExcel();
    Sheet sheet = sheetBox.getSelectedItem() == null ? null : xls.getWorkbook().getSheet((String) sheetBox.getSelectedItem());
    SDS2XDX b;
    try {
      b = value(operandField.getText(), "");
    } catch (Exception e) {
      outputArea.setText("Error: wrong operand \"" + operandField.getText() + "\"; write it as value(unc), e.g. 1.25(3)");
      return;
    }
    if (sheet == null || valueBox.getSelectedIndex() < 0) {
      outputArea.setText("Error: no column to operate on");
      return;
    }
    String op = (String) opBox.getSelectedItem(), out = "row   value                 result\n";
    // Row 0 holds the column names. The listing shows 1-based sheet row numbers.
    for (int i = 1; i <= sheet.getLastRowNum(); i++) {
      // Minus 1 undoes the "(none)" entry, so "(none)" maps to column -1.
      String v = xls.readCell(sheet, i, valueBox.getSelectedIndex()), u = xls.readCell(sheet, i, uncBox.getSelectedIndex() - 1);
      // Blank value cells give no line in the listing.
      if (v.isEmpty())
        continue;
      try {
        SDS2XDX r = operate(value(v, u), op, b, mf.control.isUseMaxMinEP);
        out += String.format("%-6d%-22s%s %s\n", i + 1, v + " " + u, r.s(), r.ds());
      } catch (NumberFormatException e) {
        out += String.format("%-6d%-22snot a number\n", i + 1, v + " " + u);
      }
    }
    outputArea.setText(out);
  }
}
