package excelapi.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * One POI workbook: a new .xls workbook, or one read from an .xls or .xlsx file.
 */
public class Excel {
	private Workbook workbook;

	public Excel() {
		// An HSSF workbook, so writeExcel writes the .xls format whatever the path's extension.
		workbook = new HSSFWorkbook();
	}

	public Excel(String path) throws IOException {
		// Opened read-only with no password; POI picks .xls or .xlsx from the content.
		workbook = WorkbookFactory.create(new File(path), null, true);
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	/**
	 * A style from an xlwt-like spec, e.g. "alignment: horizontal left,vert center; font: color
	 * red, bold on; borders: top thin; pattern: pattern solid, fore_color light_green".
	 */
	public CellStyle createStyle(String spec) throws IOException {
		CellStyle style = workbook.createCellStyle();
		Font font = null;
		for (String group : spec.split(";")) {
			// A group without ":" throws; split drops a trailing ";", but "; " leaves a blank
			// group that throws.
			String[] kv = group.split(":", 2);
			if (kv.length < 2)
				throw new IOException("Wrong style: " + group);
			for (String item : kv[1].split(",")) {
				// Item words are upper-cased for the enum names ("vert center" gives CENTER,
				// "fore_color light_green" gives LIGHT_GREEN), but the group name keeps its case,
				// so "Font:" is unknown.
				String[] ss = item.trim().toUpperCase().split("\\s+");
				String key = kv[0].trim() + " " + ss[0];
				// A word with no value gives "", which valueOf refuses; "bold" alone clears bold
				// and "pattern" alone sets no fill.
				String value = ss.length > 1 ? ss[1] : "";
				try {
					switch (key) {
					case "alignment HORIZONTAL":
						style.setAlignment(HorizontalAlignment.valueOf(value));
						break;
					case "alignment VERT":
						style.setVerticalAlignment(VerticalAlignment.valueOf(value));
						break;
					case "font COLOR":
					case "font BOLD":
						// One font per style, made on the first font item; a style with no font
						// item keeps the default font.
						if (font == null) {
							font = workbook.createFont();
							style.setFont(font);
						}
						if (ss[0].equals("BOLD"))
							font.setBold(value.equals("ON"));
						else
							font.setColor(IndexedColors.valueOf(value).getIndex());
						break;
					case "borders TOP":
						style.setBorderTop(BorderStyle.valueOf(value));
						break;
					case "pattern PATTERN":
						// Only "solid" fills; any other word gives no fill.
						style.setFillPattern(value.equals("SOLID") ? FillPatternType.SOLID_FOREGROUND : FillPatternType.NO_FILL);
						break;
					case "pattern FORE_COLOR":
						style.setFillForegroundColor(IndexedColors.valueOf(value).getIndex());
						break;
					default:
						// This IOException is not caught by the IllegalArgumentException handler
						// below.
						throw new IOException("Unknown style item: " + group.trim());
					}
				} catch (IllegalArgumentException e) {
					throw new IOException("Wrong style value: " + item.trim());
				}
			}
		}
		return style;
	}

	public Sheet createSheet(String name) {
		return workbook.createSheet(name);
	}

	/**
	 * Writes text as a string cell, creating the row and cell when missing.
	 */
	public void writeCell(Sheet sheet, int irow, int icol, String text, CellStyle style) {
		Row row = sheet.getRow(irow);
		if (row == null)
			row = sheet.createRow(irow);
		Cell cell = row.getCell(icol);
		if (cell == null)
			cell = row.createCell(icol);
		cell.setCellValue(text);
		if (style != null)
			cell.setCellStyle(style);
	}

	/**
	 * Throws for a missing row or a negative column; null for a missing cell.
	 */
	public Cell getCell(Sheet sheet, int irow, int icol) {
		return sheet.getRow(irow).getCell(icol);
	}

	/**
	 * The text of a cell as it is shown, "" when the cell does not exist.
	 */
	public String readCell(Sheet sheet, int irow, int icol) {
		Row row = sheet.getRow(irow);
		Cell cell = row == null || icol < 0 ? null : row.getCell(icol);
		// DataFormatter without an evaluator gives a formula cell's formula text, not its result.
		return cell == null ? "" : new DataFormatter().formatCellValue(cell).trim();
	}

	public void writeExcel(String path) throws IOException {
		// The stream is closed even when write fails; the workbook stays open.
		try (OutputStream os = new FileOutputStream(path)) {
			workbook.write(os);
		}
	}

	public Vector<String> getSheetNames() {
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < workbook.getNumberOfSheets(); i++)
			names.add(workbook.getSheetName(i));
		return names;
	}
}
