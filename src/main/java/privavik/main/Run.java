/*
 * Wraps the two converters, XLS2ENS for Excel to ENSDF and ENS2XLS for ENSDF to Excel, and holds
 * the latest converter with its ENSDF wrapper and workbook. After each call the converter's
 * message buffer is sent to printMessage and cleared. The load and convert-by-path methods create
 * a new converter, while convertToENSDF and convertToExcel reuse the one made by loadExcel or
 * loadENSDF, so a load must come first. The reference dataset reaches the Excel converter whether
 * it is set before or after loading.
 */
package privavik.main;

import ensdfparser.base.BaseRun;

import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.xls2ens.XLS2ENS;

import excelapi.excel.Excel;

import java.util.Vector;

import javax.swing.JTextArea;

public class Run extends BaseRun<JTextArea> {
	private String infilepath = "", outfilepath = "";
	private XLS2ENS x2e = null;
	private ENS2XLS e2x = null;
	private ENSDFWrap ens = null;
	private Excel xls = null;
	private ENSDFWrap referenceEnsdf;

	public Run() {
		// Both output flags are cleared before the base class is initialized.
		redirectToFile = false;
		redirectToMessenger = false;
		super.init();
	}


	public void setReferenceDataset(ENSDFWrap ens) {
		referenceEnsdf = ens;
		// With no converter yet, loadExcel passes the stored reference later.
		if (x2e!=null) x2e.setReferenceDataset(ens);
	}
	public ENSDFWrap getReferenceDataset() {
		return referenceEnsdf;
	}
	
	/**
	 * The control is reset first, so if no workbook is loaded or reading the header throws, it
	 * keeps its reset values. Messages present before the read are saved and written back, and
	 * those added by the read are dropped.
	 */
	public void initializeControlFromExcelHeader(DataControl control, String headerSheetName) {
		control.reset();
		String msg = "";
		try {
			msg = x2e.getMessage();
			x2e.readHeaderSheet(headerSheetName);
			control.copyFrom(x2e.getControl());
			// various messages could be written by this method
			// like those written by initializeControl() but we can ignore these messages 
			x2e.clearMessage();
			x2e.writeMessage(msg);
		} catch (Exception ex) {
		}
	}

	public void loadENSDF(String ensfilePath) {
		// A new converter replaces any earlier one, and ens and xls are taken from it.
		e2x = new ENS2XLS();
		e2x.loadENSDF(ensfilePath);
		ens = e2x.getENSDF();
		xls = e2x.getExcel();

		printMessage(e2x.getMessage());
		e2x.clearMessage();
	}

	public void loadENSDFLines(Vector<String> linesV) {
		e2x = new ENS2XLS();
		e2x.loadENSDFLines(linesV);
		ens = e2x.getENSDF();
		xls = e2x.getExcel();

		printMessage(e2x.getMessage());
		e2x.clearMessage();
	}

	public void loadExcel(String xlsfilePath) {
		x2e = new XLS2ENS();
		x2e.loadExcel(xlsfilePath);
		ens = x2e.getENSDF();
		xls = x2e.getExcel();
		printMessage(x2e.getMessage());
		x2e.clearMessage();
		x2e.setReferenceDataset(referenceEnsdf);
	}

	public void convertENSDF2Excel(String ensfilePath, String xlsfilePath) {

		e2x = new ENS2XLS();
		// ens and xls are taken from the new converter before the conversion fills it.
		ens = e2x.getENSDF();
		xls = e2x.getExcel();

		try {
			e2x.convert(ensfilePath, xlsfilePath);
			printMessage(e2x.getMessage());
			e2x.clearMessage();
		} catch (Exception ex) {
			printMessage(e2x.getMessage());
			e2x.clearMessage();
			printMessage(ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void convertToExcel(String xlsfilePath) {
		try {
			// Uses the converter from the last loadENSDF or loadENSDFLines call.
			e2x.convertToExcel(xlsfilePath);
			printMessage(e2x.getMessage());
			e2x.clearMessage();
		} catch (Exception ex) {
			printMessage(e2x.getMessage());
			e2x.clearMessage();
			printMessage(ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void convertPrivaVik(String xlsfilePath, String ensfilePath) {

		x2e = new XLS2ENS();
		ens = x2e.getENSDF();
		xls = x2e.getExcel();

		try {
			x2e.convert(xlsfilePath, ensfilePath);
			printMessage(x2e.getMessage());
			x2e.clearMessage();
		} catch (Exception ex) {
			// On failure the converter's messages are printed, followed by the exception text.
			printMessage(x2e.getMessage());
			printMessage(ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void convertToENSDF(String ensfilePath) {
		try {
			// Uses the converter from the last loadExcel call, whose control Main configured.
			x2e.convertToENSDF(ensfilePath);
			printMessage(x2e.getMessage());
			x2e.clearMessage();
		} catch (Exception ex) {
			ex.printStackTrace();
			printMessage(x2e.getMessage());
			x2e.clearMessage();
			printMessage(ex.getMessage());
		}
	}

	public ENSDFWrap getENSDF() {
		return ens;
	}

	public Excel getExcel() {
		return xls;
	}

	public XLS2ENS getXLS2ENS() {
		return x2e;
	}

	public ENS2XLS getENS2XLS() {
		return e2x;
	}

	public String getOutfilePath() {
		return outfilepath;
	}

	public String getInfilePath() {
		return infilepath;
	}

	public void setOutfilePath(String s) {
		outfilepath = s;
	}

	public void setInfilePath(String s) {
		infilepath = s;
	}

	public void setOutputDir(String path) {
		// Setup.outdir is shared state and is saved right away, so outdir returns this value.
		Setup.outdir = path;
		Setup.save();
	}

	@Override
	public String title() {
		return "*** Excel and ENSDF converter 02/14/2025**";
	}

	@Override
	public String version() {
		return "02/14/2025";
	}

	@Override
	public String getLogFilePath() {
		return "";
	}

	@Override
	public void load(Vector<String> lines) {
	}

	@Override
	public String printDeclaration(String indent) {
		return "";
	}

	@Override
	public String name() {
		return "PrivaVik";
	}

	@Override
	public String outdir() {
		return Setup.outdir;
	}
}
