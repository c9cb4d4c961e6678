/*
 * Converts one ENSDF dataset into an Excel workbook with several sheets. `readENSDF` or
 * `readENSDFLines` wraps the first dataset of a `MassChain` in an `ENSDFWrap` and derives the
 * shared `columnNames`. `convertToExcel` then writes a header sheet, a data-by-level sheet and,
 * depending on whether the dataset has gammas or bands, gamma, band, band-gamma, band-only,
 * intensity-matrix and gamma-feeding sheets, and finally saves the file. Most data rows go through
 * `writeRecordEntries`, which takes each cell's text from `fieldRetriever` and its style from
 * `styleMap`; every sheet writer rebuilds `styleMap` before writing rows. A dataset must be loaded
 * before any sheet is written, and `loadENSDF`, `loadENSDFLines` and `convertToExcel` report
 * failures in the `message` text instead of throwing.
 */
package privavik.ens2xls;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.EnsdfConfig;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;

import privavik.ensdf.DecayWrap;
import privavik.ensdf.DelayWrap;
import privavik.ensdf.ENSDFRecord;
import privavik.ensdf.ENSDFWrap;
import privavik.ensdf.GammaWrap;
import privavik.ensdf.LevelWrap;
import privavik.ensdf.Util;

import excelapi.excel.Excel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ENS2XLS {
	/**
	 * Workbook wrapper that owns every sheet and style; `resetExcel` replaces it together with
	 * `workbook` and the styles.
	 */
	private Excel xls = null;
	/**
	 * Wrapped dataset that every sheet reads; each successful read replaces it.
	 */
	private ENSDFWrap ens = null;

	/**
	 * Same workbook as `xls.getWorkbook()`; only `writeHeaderSheet` creates its sheet through it
	 * directly, so it must be refreshed whenever `xls` changes.
	 */
	private Workbook workbook = null;
	/**
	 * Column layout shared by the data-by-level, data-by-gamma, data-by-band and
	 * data-by-band-gamma sheets, recomputed after each load and after `setIsPrintRealUnc`.
	 */
	private Vector<String> columnNames = new Vector<String>();
	/**
	 * Column name to cell style for the sheet being written; it is cleared and refilled at the
	 * start of each sheet, and `writeRecordEntries` looks styles up here.
	 */
	private HashMap<String, CellStyle> styleMap = new HashMap<String, CellStyle>();
	/**
	 * Log text accumulated by `writeMessage` and `writeMessageln` until `clearMessage`.
	 */
	private String message = "";

	/**
	 * Set only after a read succeeds; `convert` checks it before writing anything.
	 */
	private boolean isFileLoaded = false;
	/**
	 * When true, uncertainty columns are kept as separate columns and filled with real numbers
	 * instead of being merged into value(unc) text.
	 */
	private boolean isPrintRealUnc = false;
	
	/**
	 * ------------------------------------------------------- 
	 * Constructors
	 */
	public ENS2XLS() {
		// The workbook must exist before `initializeStyles`, because every style is created
		// through `xls`.
		xls = new Excel();
		workbook = xls.getWorkbook();
		ens = new ENSDFWrap();
		initializeStyles();
		isPrintRealUnc = false;
		// Field initializers run before the constructor body, so this default replaces the `null`
		// given at the field's declaration; it yields value-with-uncertainty text.
		fieldRetriever = (record, recordName) -> {
			return getValAndUncPair(record, recordName);
		};
	}

	/**
	 * Loads the file at once; any read error propagates to the caller instead of being logged.
	 */
	public ENS2XLS(String ensFilePath) throws Exception{
		this();
		readENSDF(ensFilePath);
	}

	/**
	 * Builds every named style from `xls` style spec strings. On an `IOException` the remaining
	 * assignments in the block are skipped, the warning is logged, and those fields keep whatever
	 * they held before.
	 */
	public void initializeStyles() {
		try {
			style = xls.createStyle("alignment: horizontal left,vert center");
			style_bgr = xls.createStyle("alignment: horizontal left,vert center; pattern: pattern solid, fore_color light_green");
			style_blue = xls.createStyle("alignment: horizontal left,vert center; font: color blue");
			style_green = xls.createStyle("alignment: horizontal left,vert center; font: color green");
			style_bold = xls.createStyle("alignment: horizontal left,vert center; font: bold on");
			style_bold_red = xls.createStyle("alignment: horizontal left,vert center; font: color red, bold on");
			style_bold_border = xls.createStyle("alignment: horizontal left,vert center; font: bold on; borders: top thin");
			style_bold_red_bgr = xls.createStyle("alignment: horizontal left,vert center; font: color red, bold on; pattern: pattern solid, fore_color light_green");
			style_bold_red_border = xls.createStyle("alignment: horizontal left,vert center; font: color red, bold on; borders: top thin");
			style_bold_red_border_bgr = xls.createStyle("alignment: horizontal left,vert center; font: color red, bold on; borders: top thin; pattern: pattern solid, fore_color light_green");
			style_bold_red_border_bgr1 = xls.createStyle("alignment: horizontal left,vert center; font: color red, bold on; borders: top thin; pattern: pattern solid, fore_color yellow");
			style_bold_red_border_bgr2 = xls.createStyle("alignment: horizontal left,vert center; font: color red, bold on; borders: top thin; pattern: pattern solid, fore_color light_blue");
		}catch (IOException e) {
			writeMessage("Warning when setting style for data-by-level sheet: "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * ------------------------------------------------------- 
	 * Methods for reading
	 * @param ensFilePath
	 */
	public void readENSDF(String ensFilePath) throws Exception {
		// Loads the file into a fresh `MassChain` and keeps only dataset 0. `ens` and
		// `columnNames` change only if loading succeeds, and messages from the wrapper are
		// appended to the log.
		MassChain data = new MassChain();
		try {
			File f = new File(ensFilePath);
			data.load(f);
			
			// Only the first dataset in the file is converted; a file with no dataset makes this
			// index fail, which is reported below as an invalid dataset.
			ens = new ENSDFWrap(data.getENSDF(0));
			// Columns are derived from this dataset, so a sheet written later reflects the last
			// successful read.
			columnNames = findColumnNames(ens);
	
			// handling error and print message
			String msg = ens.getMessage();
			if( msg.length() > 0 ) {
				writeMessageln(msg);
			}
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			throw new FileNotFoundException("ENSDF file not exist: "+ensFilePath);
		}catch( IndexOutOfBoundsException e ) {
			e.printStackTrace();
			throw new IndexOutOfBoundsException("The specified file does not contain a valid ENSDF dataset");
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}

	}
	
	/**
	 * Same as `readENSDF` but takes the ENSDF lines already in memory; there is no file-not-found
	 * case.
	 */
	public void readENSDFLines(Vector<String> linesV) throws Exception{
		MassChain data = new MassChain();
		try {
			data.load(linesV);
			
			ens = new ENSDFWrap(data.getENSDF(0));
			columnNames = findColumnNames(ens);
	
			// handling error and print message
			String msg = ens.getMessage();
			if( msg.length() > 0 ) {
				writeMessageln(msg);
			}
		}catch( IndexOutOfBoundsException e ) {
			e.printStackTrace();
			throw new IndexOutOfBoundsException("The loaded lines do not contain a valid ENSDF dataset");
		}catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * ------------------------------------------------------- 
	 * Methods for writting
	 */
	
	/* write header sheet */
	public void writeHeaderSheet(String sheetName) {
		// Two-column key/value sheet: titles in column 0, values in column 1, one item per row. If
		// no dataset header is present, the sheet is left with only an empty first row.
		Sheet sheet = workbook.createSheet(sheetName);
		sheet.createRow(0);

		if(ens != null && ens.header() != null) {
			// `k` is the next free row; each helper returns how many rows it wrote, so the blocks
			// stack without gaps.
			int k=0;
			String s = "";
			xls.writeCell(sheet, k, 0, "NUCLIDE", style);
			xls.writeCell(sheet, k, 1, ens.header().NUCID(), style);
			k++;
			xls.writeCell(sheet, k, 0, "DSID", style);
			xls.writeCell(sheet, k, 1, ens.header().DSID(), style);
			k++;
			xls.writeCell(sheet, k, 0, "KEYNUMBER", style);
			xls.writeCell(sheet, k, 1, ens.header().keynumber(), style);
			k++;
			xls.writeCell(sheet, k, 0, "REFERENCE", style);
			xls.writeCell(sheet, k, 1, ens.header().reference(), style);
			k++;
			// The compiler row is written only when the compiler text is not blank.
			s = ens.header().compiler().trim();
			if( s.length() > 0 ) {
				xls.writeCell(sheet, k, 0, "COMPILER", style);
				xls.writeCell(sheet, k, 1, ens.header().compiler(), style);
				k++;
			}
			// write header comments
			k += writeHeaderComments(sheet, k, "COMMENT", style, ens.header().generalComments());
			k += writeHeaderComments(sheet, k, "DOCUMENT", style, ens.header().generalDocuments());
	
			k += writeHeaderComments(sheet, k, "CD"+ens.delayType(), style, ens.header().delayComments());
			k += writeHeaderComments(sheet, k, "DD"+ens.delayType(), style, ens.header().delayDocuments());
	
			k += writeHeaderComments(sheet, k, "C"+ens.decayType(), style, ens.header().decayComments());
			k += writeHeaderComments(sheet, k, "D"+ens.decayType(), style, ens.header().decayDocuments());
	
			k += writeHeaderComments(sheet, k, "CG", style, ens.header().gammaComments());
			k += writeHeaderComments(sheet, k, "DG", style, ens.header().gammaDocuments());
	
			k += writeHeaderComments(sheet, k, "CL", style, ens.header().levelComments());
			k += writeHeaderComments(sheet, k, "DL", style, ens.header().levelDocuments());
	
			// write header non-comment records
			k += writeHeaderRecords(sheet, k, style, ens.header().parent(), "CP", "PDOC");
			k += writeHeaderRecords(sheet, k, style, ens.header().norm(), "CN", "NDOC");
			k += writeHeaderRecords(sheet, k, style, ens.header().pn(), "CPN", "PNDOC");
			k += writeHeaderRecords(sheet, k, style, ens.header().QValue(), "CQ", "QDOC");
	
			sheet.autoSizeColumn(0);
		}
	}

	// write header comments
	private int writeHeaderComments(Sheet sheet, int irow, String title, CellStyle style, Vector<String> commentsV ) {
		int nrows = 0;
		if( commentsV.size() > 0 ) {
			for(String com: commentsV) {
				if( com.trim().isEmpty() )
					continue;
				xls.writeCell(sheet, irow+nrows, 0, title, style);
				xls.writeCell(sheet, irow+nrows, 1, com, style);
				nrows++;
			}
		}
		else
			return nrows;
		return nrows;
	}

	// write header non-comment records
	private <T extends ENSDFRecord> int writeHeaderRecords(Sheet sheet, int irow, CellStyle style, T record, String comName, String docName) {
		int nrows = 0;
		if( record == null || record.isEmpty() )
			return nrows;
		String value = "";
		for(String colName: record.dataMap().keySet()) {
			if( record.isUncertaintyColumn(colName)) // skip uncertainty columns
				continue;
			// Goes through `fieldRetriever`, so by default a field's uncertainty is folded into
			// its text, which is why uncertainty columns are skipped above.
			value = getRecordString(record, colName);
			if( value.length() > 0 ) {
				xls.writeCell(sheet, irow+nrows, 0, colName, style);
				xls.writeCell(sheet, irow+nrows, 1, value, style);
				nrows++;
			}
		}
		
		// write comments
		nrows += writeHeaderComments(sheet, irow+nrows, comName, style, record.commentsV());
		nrows += writeHeaderComments(sheet, irow+nrows, docName, style, record.documentsV());
		return nrows;
	}

	// CellStyles used for writing sheets
	private CellStyle style;  // default style
	private CellStyle style_bgr;             // background light_green
	private CellStyle style_blue;
	private CellStyle style_green;
	private CellStyle style_bold;
	private CellStyle style_bold_border;
	private CellStyle style_bold_red;
	private CellStyle style_bold_red_bgr;
	private CellStyle style_bold_red_border;
	private CellStyle style_bold_red_border_bgr;
	/**
	 * Yellow and light-blue fills alternate between consecutive bands in the two band data sheets.
	 */
	private CellStyle style_bold_red_border_bgr1;
	private CellStyle style_bold_red_border_bgr2;

	// StyleControl for setting different style for different condition
	interface StyleControl{
		public CellStyle getCellStyle(int irow, String colNames, boolean condition);
	}
	private StyleControl styleControl;
	
	private CellStyle getCellStyleDataByLevel(int irow, String colNames, boolean isFirstGamma){
		return style;
	}
	
	private CellStyle getCellStyleDataByGamma(int irow, String colNames, boolean condition) {
		return style;
	}
	
	private CellStyle getCellStyleIntensitySheet(int irow, String colNames, boolean condition) {
		return style;
	}
	
	private CellStyle getCellStyleFeedingSheet(int irow, String colNames, boolean condition) {
		return style;
	}
	
	/* write data-by-level sheet */
	public void writeDataByLevelSheet(String sheetName) throws IOException {
		if( sheetName.isEmpty() )
			throw new IOException("Sheet name is not given when writting data-by-level sheet");

		Sheet sheet = xls.createSheet(sheetName);
		String colName = "";
		Vector<Integer> indexesOfautosizeColumns = new Vector<Integer>();

		int irow=0;
		CellStyle tempStyle = null;

		// Header styles become the column styles for every data row of this sheet. EG and RI are
		// bold red, comment columns are blue and are left out of auto-sizing, and all other
		// columns use the default style.
		styleMap.clear();
		for(int i=0; i<columnNames.size(); i++) {
			colName = columnNames.get(i);
			if( colName.equals("EG") || colName.equals("RI") ) {
				tempStyle = style_bold_red;
				indexesOfautosizeColumns.add(i);
			}else if( EnsdfConfig.isCommentColumn(colName) ) {
				tempStyle = style_blue;
			}else {
				tempStyle = style;
				indexesOfautosizeColumns.add(i);
			}
			xls.writeCell(sheet, irow, i, columnNames.get(i), tempStyle);
			styleMap.put(colName, tempStyle);
		}

		// Data rows start below the header row; each writer returns the rows it used so `irow`
		// always points at the next free row.
		irow++;
		// write unplaced decay records
		for(int i=0; i<ens.unpDecayWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpDecayWrapsV().get(i));
		}
		// write unplaced delay records
		for(int i=0; i<ens.unpDelayWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpDelayWrapsV().get(i));
		}
		// write unplaced gamma records
		for(int i=0; i<ens.unpGammaWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpGammaWrapsV().get(i));
		}
		// write level records
		for(int i=0; i<ens.levelWrapsV().size(); i++) {
			// A level block is as tall as its longest list, at least one row.
			irow += writeLevel(sheet, irow, ens.levelWrapsV().get(i));
		}

		// set green color to placement columns
		String[] tempColumns = {"EG", "RI"};
		int index = -1;
		// A non-empty EL cell marks the first row of a level block; the header row also passes
		// this test because its EL cell holds the column title.
		int EL_index = columnNames.indexOf("EL");
		for(int i=0; i<tempColumns.length; i++) {
			colName = tempColumns[i];
			index = columnNames.indexOf(colName);
			if( index >= 0) {
				// This restyling pass covers every written row, including the header, and prints
				// and skips any cell access that throws.
				for(int j=0; j<irow; j++) {
					try {
						String EL = xls.getCell(sheet, j, EL_index).getStringCellValue().trim();
						if( !EL.isEmpty() )
							xls.getCell(sheet, j, index).setCellStyle(style_bold_red_border_bgr);
					}catch(Exception e) { e.printStackTrace(); }
				}
			}
		}
		
		// The level and placement columns of each level's first row get the same highlight, so
		// each block's first row stands out.
		tempColumns = new String[]{"EL", "JPI", "ELI", "JI", "ELF", "JF"};
		for(int i=0; i<tempColumns.length; i++) {
			colName = tempColumns[i];
			index = columnNames.indexOf(colName);
			if( index >= 0) {
				for(int j=0; j<irow; j++) {
					try {
						String EL = xls.getCell(sheet, j, EL_index).getStringCellValue().trim();
						if( !EL.isEmpty() ) {
							xls.getCell(sheet, j, index).setCellStyle(style_bold_red_border_bgr);
						}
					}catch(Exception e) { e.printStackTrace(); }
				}
			}
		}

		// auto size columns
		for(int i=0; i<indexesOfautosizeColumns.size(); i++)
			sheet.autoSizeColumn(indexesOfautosizeColumns.get(i));

		// freeze header
		sheet.createFreezePane(0, 1);
	}

	/* write data-by-gamma sheet */
	public void writeDataByGammaSheet(String sheetName) throws IOException {
		if( sheetName.isEmpty() )
			throw new IOException("Sheet name is not given when writting data-by-gamma sheet");

		Sheet sheet = xls.createSheet(sheetName);
		String colName = "";
		Vector<Integer> indexesOfautosizeColumns = new Vector<Integer>();

		int irow=0;
		CellStyle tempStyle = null;

		styleMap.clear();
		for(int i=0; i<columnNames.size(); i++) {
			colName = columnNames.get(i);
			if( colName.equals("EG") || colName.equals("RI") ) {
				tempStyle = style_bold_red;
				indexesOfautosizeColumns.add(i);
			}else if( EnsdfConfig.isCommentColumn(colName) ) {
				tempStyle = style_blue;
			}else {
				tempStyle = style;
				indexesOfautosizeColumns.add(i);
			}
			xls.writeCell(sheet, irow, i, colName, tempStyle);
			styleMap.put(colName, tempStyle);
		}


		// Only unplaced decays and delays get their own rows here.
		irow++;
		// write unplaced decay records
		for(int i=0; i<ens.unpDecayWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpDecayWrapsV().get(i));
		}
		// write unplaced delay records
		for(int i=0; i<ens.unpDelayWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpDelayWrapsV().get(i));
		}

		// Starts with all levels; each level reached as an initial level is removed, leaving
		// levels with no deexciting gamma.
		Vector<LevelWrap> tempLevelsV = new Vector<LevelWrap>();  // used to store non-deexcitation levels
		tempLevelsV.addAll(ens.levelWrapsV());
		// Rows follow the order of `ens.gammaWrapsV()` after this call; the same list is also used
		// by the band-gamma sheet.
		Util.sortGammas(ens.gammaWrapsV());

		// write gamma data
        for(int i=0; i<ens.gammaWrapsV().size(); i++) {
        	GammaWrap gamma = ens.gammaWrapsV().get(i);
        	// Stores "unplaced" as ELI on the gamma record itself, so the text shows in the ELI
        	// column here and stays on that record for any later sheet.
        	if(gamma.ILI()<0) gamma.put("ELI", "unplaced");
        	// Gamma fields are written first; the level, decay and delay records then fill their
        	// own columns on the same row, and empty values never overwrite cells.
        	writeRecordEntries(sheet, irow, gamma);
        	try {
        		// A negative initial-level index makes this lookup throw, which sends control to
        		// the catch block below.
        		LevelWrap level = ens.levelWrapsV().get(gamma.ILI());
        		writeRecordEntries(sheet, irow, level);
        		if(level.decayWrapsV().size()>0) 
        			writeRecordEntries(sheet, irow, level.decayWrapsV().get(0));
        		if(level.delayWrapsV().size()>0)
        			writeRecordEntries(sheet, irow, level.delayWrapsV().get(0));
        		// Removing the level here keeps it from being repeated in the trailing rows of
        		// levels without gammas.
        		tempLevelsV.remove(level);
        	}catch(Exception  e) {
        	    // For an unplaced gamma, "unplaced" is written in the EL column so the row still
        	    // has a level entry.
        	    if( gamma.ILI()<0 ) {
        	    	colName = "EL";
            		int iCol = columnNames.indexOf(colName);
            		if( iCol >= 0 ) 
            			xls.writeCell(sheet, irow, iCol, "unplaced", styleMap.get(colName));
            	}
        	}
        	irow++;
        }

        // write level rows without deexcitations
        for(int i=0; i<tempLevelsV.size(); i++) {
        	LevelWrap level = tempLevelsV.get(i);
        	writeRecordEntries(sheet, irow, level);
        	if(level.decayWrapsV().size()>0) 
    			writeRecordEntries(sheet, irow, level.decayWrapsV().get(0));
    		if(level.delayWrapsV().size()>0)
    			writeRecordEntries(sheet, irow, level.delayWrapsV().get(0));
        	irow++;
		}

		// set green color to placement columns
		String[] tempColumns = {"ELI", "JI", "ELF", "JF"};
		int index = -1;
		// Every written row, header included, has its placement columns (ELI, JI, ELF and JF) set
		// to the green font style.
		for(int i=0; i<tempColumns.length; i++) {
			colName = tempColumns[i];
			index = columnNames.indexOf(colName);
			if( index >= 0) {
				for(int j=0; j<irow; j++) {
					try {
						xls.getCell(sheet, j, index).setCellStyle(style_green);
					}catch(Exception e) { e.printStackTrace(); }
				}
			}
		}

		// auto size columns
		for(int i=0; i<indexesOfautosizeColumns.size(); i++)
			sheet.autoSizeColumn(indexesOfautosizeColumns.get(i));

		// freeze header
		sheet.createFreezePane(0, 1);
	}

	/* write data-by-band sheet */
	@SuppressWarnings("unchecked")
	public void writeDataByBandSheet(String sheetName) throws IOException {
		if( sheetName.isEmpty() )
			throw new IOException("Sheet name is not given when writting data-by-band sheet");

		// divide levels into different bands
		LinkedHashMap<String, Vector<LevelWrap>> levelMap = new LinkedHashMap<>();
		// Levels keep their dataset order within a band; `levelMap` keeps bands in the order their
		// first level appears.
		Vector<LevelWrap> nonBandLevels = new Vector<>(); 
		for(int i=0; i<ens.levelWrapsV().size(); i++) {
			LevelWrap lw = ens.levelWrapsV().get(i);
			String bandNum = lw.get("BANDNUM");
			if( !bandNum.isEmpty() && !levelMap.containsKey(bandNum) ) {
				Vector<LevelWrap> levelV = new Vector<LevelWrap>();
				levelMap.put(bandNum, levelV);
			}
			if( bandNum.isEmpty() )
				nonBandLevels.add(lw);
			else 
				levelMap.get(bandNum).add(lw);
		}

		Sheet sheet = xls.createSheet(sheetName);
		String colName = "";
		Vector<Integer> indexesOfautosizeColumns = new Vector<Integer>();

		int irow=0;
		CellStyle tempStyle = null;

		styleMap.clear();
		for(int i=0; i<columnNames.size(); i++) {
			colName = columnNames.get(i);
			if( colName.equals("EG") || colName.equals("RI") ) {
				tempStyle = style_bold_red;
				indexesOfautosizeColumns.add(i);
			}else if( EnsdfConfig.isCommentColumn(colName) ) {
				tempStyle = style_blue;
			}else {
				tempStyle = style;
				indexesOfautosizeColumns.add(i);
			}
			xls.writeCell(sheet, irow, i, columnNames.get(i), tempStyle);
			styleMap.put(colName, tempStyle);
		}

		irow++;
		// write unplaced decay records
		for(int i=0; i<ens.unpDecayWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpDecayWrapsV().get(i));
		}
		// write unplaced delay records
		for(int i=0; i<ens.unpDelayWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpDelayWrapsV().get(i));
		}
		// write unplaced gamma records
		for(int i=0; i<ens.unpGammaWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpGammaWrapsV().get(i));
		}

		// `nOfBandLevels` counts levels that carry a band number; `nOfBandRows` becomes the number
		// of rows their blocks take.
		int nOfBandLevels = 0;
		int nOfBandRows = 0;
		Vector<Integer> bandRow0IndexV = new Vector<>();
		Vector<LevelWrap> sortedLevels = new Vector<>();
		Vector<LevelWrap> firstBandLevelsV = new Vector<>(); 
		for(int i=0; i<levelMap.size(); i++) {
			// Bands are fetched by the keys "0", "1", … up to the number of bands, so the written
			// band order follows those numeric keys.
			Vector<LevelWrap> tempV = levelMap.get(i+"");
			sortedLevels.addAll(tempV);
			if( tempV.size() > 0 ) {
		    	nOfBandLevels += tempV.size();
		    	firstBandLevelsV.add(tempV.get(0));
			}
		}
		// Non-band levels come last, so the first `nOfBandLevels` entries of `sortedLevels` are
		// exactly the band levels.
		sortedLevels.addAll(nonBandLevels);
		
		for(int i=0; i<sortedLevels.size(); i++) {
			LevelWrap lev = sortedLevels.get(i);
			int irow0 = irow;
			irow += writeLevel(sheet, irow, lev);
			// Records the start row of each band's first level; the coloring pass switches fill at
			// these rows.
			if( firstBandLevelsV.contains(lev) ) 
				bandRow0IndexV.add(irow0);
			// Example: three band levels with blocks of 2, 1 and 3 rows give `nOfBandRows` = 6;
			// non-band levels add nothing.
			if( i < nOfBandLevels )
				nOfBandRows += irow - irow0;
		}

		// set green color to placement columns
		String[] tempColumns = {"EG", "RI"};
		int index = -1;
		int EL_index = columnNames.indexOf("EL");
		for(int i=0; i<tempColumns.length; i++) {
			colName = tempColumns[i];
			index = columnNames.indexOf(colName);
			if( index >= 0) {
				for(int j=0; j<irow; j++) {
					try {
						String EL = xls.getCell(sheet, j, EL_index).getStringCellValue().trim();
						if( !EL.isEmpty() )
							xls.getCell(sheet, j, index).setCellStyle(style_bold_red_border_bgr);
					}catch(Exception e) { e.printStackTrace(); }
				}
			}
		}
		
		// Band rows start at the first band's start row; everything before (header and unplaced
		// rows) and after the band rows gets the default highlight.
		int offset = 0; 
		int bandIndex = 0;
		if( bandRow0IndexV.size()>0 ) offset = bandRow0IndexV.get(0);
		tempColumns = new String[]{"EL", "JPI", "ELI", "JI", "ELF", "JF"};
		for(int i=0; i<tempColumns.length; i++) {
			colName = tempColumns[i];
			index = columnNames.indexOf(colName);
			if( index >= 0) {
				// Reset for each column so that every column alternates its colors the same way.
				// Example: bands starting at rows 4, 9 and 12 give yellow for rows 4–8, light blue
				// for 9–11 and yellow again from 12 to the end of the band rows.
				bandIndex = 0;
				for(int j=0; j<irow; j++) {
					try {
						String EL = xls.getCell(sheet, j, EL_index).getStringCellValue().trim();
						// Inside the band rows, the style changes only at each band's first row
						// and carries over to the following rows. This alternates between yellow
						// and light blue per band, the same in every column.
						if( j >= offset && j < nOfBandRows+offset ) {
							if( bandRow0IndexV.contains(j) ) {
								if( bandIndex%2==0 )
									tempStyle = style_bold_red_border_bgr1;
								else
									tempStyle = style_bold_red_border_bgr2;
								bandIndex++;
							}
						}else {
							tempStyle = style_bold_red_border_bgr;
						}
						if( !EL.isEmpty() ) 
							xls.getCell(sheet, j, index).setCellStyle(tempStyle);
					}catch(Exception e) { e.printStackTrace(); }
				}
			}
		}

		// auto size columns
		for(int i=0; i<indexesOfautosizeColumns.size(); i++)
			sheet.autoSizeColumn(indexesOfautosizeColumns.get(i));

		// freeze header
		sheet.createFreezePane(0, 1);
	}

	/* write data-by-band-gamma sheet */
	public void writeDataByBandGammaSheet(String sheetName, boolean ignoreBandFlagCase) throws IOException {
		if( sheetName.isEmpty() )
			throw new IOException("Sheet name is not given when writting data-by-band-gamma sheet");

		Sheet sheet = xls.createSheet(sheetName);
		String colName = "";
		Vector<Integer> indexesOfautosizeColumns = new Vector<Integer>();

		int irow=0;
		CellStyle tempStyle = null;

		styleMap.clear();
		for(int i=0; i<columnNames.size(); i++) {
			colName = columnNames.get(i);
			if( colName.equals("EG") || colName.equals("RI") ) {
				tempStyle = style_bold_red;
				indexesOfautosizeColumns.add(i);
			}else if( EnsdfConfig.isCommentColumn(colName) ) {
				tempStyle = style_blue;
			}else {
				tempStyle = style;
				indexesOfautosizeColumns.add(i);
			}
			xls.writeCell(sheet, irow, i, columnNames.get(i), tempStyle);
			styleMap.put(colName, tempStyle);
		}


		irow++;
		// write unplaced decay records
		for(int i=0; i<ens.unpDecayWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpDecayWrapsV().get(i));
		}
		// write unplaced delay records
		for(int i=0; i<ens.unpDelayWrapsV().size(); i++) {
			irow += writeRecordEntries(sheet, irow, ens.unpDelayWrapsV().get(i));
		}
		
		// divide gammas into different bands and write the gammas in band order
		LinkedHashMap<String, Vector<GammaWrap>> gammaMap = new LinkedHashMap<>();
		// Gammas missing either level, and gammas joining levels of different bands, go here and
		// are written after all band gammas.
		Vector<GammaWrap> nonBandGammas = new Vector<>(); 

		Vector<LevelWrap> tempLevelsV = new Vector<LevelWrap>();  // used to store non-deexcitation levels
		tempLevelsV.addAll(ens.levelWrapsV());
		Util.sortGammas(ens.gammaWrapsV());

		// Largest integer band number seen; it bounds the ordering loop below.
		int nBands = 0;
		HashMap<String, String> bandNumNameMap = new HashMap<String, String>();
		
        for(int i=0; i<ens.gammaWrapsV().size(); i++) {
        	GammaWrap gamma = ens.gammaWrapsV().get(i);
        	// A negative initial or final index means the gamma is not fully placed, so it is
        	// never grouped into a band.
        	if(gamma.ILI()<0 || gamma.FLI()<0) nonBandGammas.add(gamma);
        	else {
        		LevelWrap level = ens.levelWrapsV().get(gamma.ILI());
        		String bandNum = level.get("BANDNUM");
        		// The band name joins BAND and SEQ; a gamma belongs to a band only if the name
        		// built for its final level matches this.
        		String bandName = level.get("BAND")+level.get("SEQ");
        		
        		LevelWrap fLev = ens.levelWrapsV().get(gamma.FLI());
        		String fLevBandName = fLev.get("BAND")+level.get("SEQ");
        		
        		// With `ignoreBandFlagCase`, names differing only in letter case match and are
        		// stored uppercased, so such bands share one group.
        		if( ignoreBandFlagCase ) {
        			if( !bandName.equalsIgnoreCase(fLevBandName) ) 
        				bandName = "";
        			else
        				bandName = bandName.toUpperCase();
        		}else if( !bandName.equals(fLevBandName) )
        			bandName = "";

        		if( Str.isInteger(bandNum) && Integer.parseInt(bandNum) > nBands ) nBands = Integer.parseInt(bandNum);

        		// The first gamma seen for a band name creates its group and ties its band number
        		// to that name; later names for the same number do not replace it.
        		if( !bandName.isEmpty() && !gammaMap.containsKey(bandName) ) {
    				Vector<GammaWrap> gammaV = new Vector<GammaWrap>();
    				gammaMap.put(bandName, gammaV);
    				bandNumNameMap.put(bandNum,bandName);
        		}
        		if( bandName.isEmpty() )
        			nonBandGammas.add(gamma);
        		else 
        			gammaMap.get(bandName).add(gamma);
        	}
        }
        
        // Start row of each band's first gamma row, and the number of gammas in each band.
        Vector<Integer> bandGamma0RowIndexV = new Vector<>();  // store the starting row index of each band
        Vector<Integer> bandNGammasV = new Vector<>(); 
        // The first band starts on the row under the header and the unplaced decay and delay rows.
        int tempRowIndex = irow;
        int nOfBandGammas = 0;
		Vector<GammaWrap> sortedGammas = new Vector<>();
		// nBands is the largest band number, so it is included
		for(int i=0; i<=nBands; i++) {
			// Bands are visited in increasing integer order; numbers with no band name or no
			// gammas are skipped.
			String bandNum = i+"";
			if( !bandNumNameMap.containsKey(bandNum) ) continue;
			String bandName = bandNumNameMap.get(bandNum);
			if( ignoreBandFlagCase ) bandName = bandName.toUpperCase();
			if( !gammaMap.containsKey(bandName) ) continue;
	    	Vector<GammaWrap> tempV = gammaMap.get(bandName);
	    	sortedGammas.addAll(tempV);
	    	bandNGammasV.add(tempV.size());
	    	nOfBandGammas += tempV.size();
	    	if( tempV.size() > 0 ) {
	    		// Each band takes one row per gamma. Example: with the first band starting at row
	    		// 2 and bands of 3 and 2 gammas, the starts are 2 and 5 and `tempRowIndex` ends at
	    		// 7.
	    		bandGamma0RowIndexV.add(tempRowIndex);
	    	    tempRowIndex += tempV.size();
	    	}
		}
		// Non-band gammas follow directly after the last band row, so `tempRowIndex` is where they
		// start.
		sortedGammas.addAll(nonBandGammas);
        // write gamma data
        for(int i=0; i<sortedGammas.size(); i++) {
        	// As on the data-by-gamma sheet, each gamma row also carries its initial level and
        	// that level's first decay and first delay, and an unplaced gamma gets "unplaced" in
        	// EL.
        	GammaWrap gamma = sortedGammas.get(i);
        	writeRecordEntries(sheet, irow, gamma);
        	try {
        		LevelWrap level = ens.levelWrapsV().get(gamma.ILI());
        		writeRecordEntries(sheet, irow, level);
        		if(level.decayWrapsV().size()>0) 
        			writeRecordEntries(sheet, irow, level.decayWrapsV().get(0));
        		if(level.delayWrapsV().size()>0)
        			writeRecordEntries(sheet, irow, level.delayWrapsV().get(0));
        		tempLevelsV.remove(level);
        	}catch(Exception  e) {
        	    if( gamma.ILI()<0 ) {
        	    	colName = "EL";
            		int iCol = columnNames.indexOf(colName);
            		if( iCol >= 0 )
            			xls.writeCell(sheet, irow, iCol, "unplaced", styleMap.get(colName));
            	}
        	}
        	irow++;
        }

        // write level rows without deexcitations
        for(int i=0; i<tempLevelsV.size(); i++) {
        	LevelWrap level = tempLevelsV.get(i);
        	// Unlike the data-by-gamma sheet, leftover levels are written as full blocks, one row
        	// or more each.
        	irow += writeLevel(sheet, irow, level);
		}

		// set green color to placement columns
		String[] tempColumns = {"EG", "RI"};
		int index = -1;
		int EL_index = columnNames.indexOf("EL");
		for(int i=0; i<tempColumns.length; i++) {
			colName = tempColumns[i];
			index = columnNames.indexOf(colName);
			if( index >= 0) {
				for(int j=0; j<irow; j++) {
					try {
						String EL = xls.getCell(sheet, j, EL_index).getStringCellValue().trim();
						if( !EL.isEmpty() )
							xls.getCell(sheet, j, index).setCellStyle(style_bold_red_border_bgr);
					}catch(Exception e) { e.printStackTrace(); }
				}
			}
		}

		// Rows before the first band start keep the default highlight set per column below; inside
		// the band range the fill switches at each band start row; from `tempRowIndex` on it
		// reverts to the default. Only rows with a non-empty EL are restyled.
		int bandIndex = 0;
		tempColumns = new String[]{"EL", "JPI", "ELI", "JI", "ELF", "JF"};
		for(int i=0; i<tempColumns.length; i++) {
			colName = tempColumns[i];
			index = columnNames.indexOf(colName);
			if( index >= 0) {
				tempStyle = style_bold_red_border_bgr;
				bandIndex = 0;
				for(int j=0; j<irow; j++) {
					try {
						String EL = xls.getCell(sheet, j, EL_index).getStringCellValue().trim();
						if( j >= tempRowIndex ) 
							tempStyle = style_bold_red_border_bgr;
						else if( bandGamma0RowIndexV.contains(j) ) {
							if( bandIndex%2==0 )
								tempStyle = style_bold_red_border_bgr1;
							else
								tempStyle = style_bold_red_border_bgr2;
							bandIndex++;
						}
						if( !EL.isEmpty() ) 
							xls.getCell(sheet, j, index).setCellStyle(tempStyle);
					}catch(Exception e) { e.printStackTrace(); }
				}
			}
		}

		// auto size columns
		for(int i=0; i<indexesOfautosizeColumns.size(); i++)
			sheet.autoSizeColumn(indexesOfautosizeColumns.get(i));

		// freeze header
		sheet.createFreezePane(0, 1);
	}

	/* write band-only sheet */
	public void writeBandOnlySheet(String sheetName, boolean ascending) throws IOException {
		if( sheetName.isEmpty() )
			throw new IOException("Sheet name is not given when writting band-only sheet");

		Sheet sheet = xls.createSheet(sheetName);
		String colName = "";
		Vector<Integer> indexesOfautosizeColumns = new Vector<Integer>();

		int irow=0;
		CellStyle tempStyle = null;

		styleMap.clear();
		
		// These names replace `columnNames` for this sheet; `styleMap` is filled only for them.
		String[] names = {"EL", "JPI", "BAND", "EG"};
		// Adds the separate gamma-energy uncertainty column when uncertainties are printed as
		// their own columns.
		if( isPrintRealUnc ) {
			String[] temp = new String[names.length+1];
			for(int i=0; i<names.length; i++) temp[i] = names[i];
			temp[names.length] = "DEG";
			names = temp;
		}
		
		Vector<String> tempColumnNames = new Vector<String>();
		for(int i=0; i<names.length; i++) tempColumnNames.add(names[i]);
		for(int i=0; i<tempColumnNames.size(); i++) {
			colName = tempColumnNames.get(i);
			if( colName.equals("EG") || colName.equals("RI") ) {
				tempStyle = style_bold_red;
				indexesOfautosizeColumns.add(i);
			}else if( EnsdfConfig.isCommentColumn(colName) ) {
				tempStyle = style_blue;
			}else {
				tempStyle = style;
				indexesOfautosizeColumns.add(i);
			}
			xls.writeCell(sheet, irow, i, tempColumnNames.get(i), tempStyle);
			styleMap.put(colName, tempStyle);
		}

		irow++;

		LinkedHashMap<String, Vector<LevelWrap>> levelMap = new LinkedHashMap<String, Vector<LevelWrap>>();
		Vector<LevelWrap> nonBandLevels = new Vector<>(); 
		// Levels are grouped by band number the same way in both branches; only the visiting order
		// differs, which sets the level order inside each band.
		if( ascending ) {
			for(int i=0; i<ens.levelWrapsV().size(); i++) {
				LevelWrap lw = ens.levelWrapsV().get(i);
				String bandNum = lw.get("BANDNUM");
				if( !bandNum.isEmpty() && !levelMap.containsKey(bandNum) ) {
					Vector<LevelWrap> levelV = new Vector<LevelWrap>();
					levelMap.put(bandNum, levelV);
				}
				if( bandNum.isEmpty() )
					nonBandLevels.add(lw);
				else 
					levelMap.get(bandNum).add(lw);
			}
		}else {
			for(int i=ens.levelWrapsV().size()-1; i>=0; i--) {
				LevelWrap lw = ens.levelWrapsV().get(i);
				String bandNum = lw.get("BANDNUM");
				if( !bandNum.isEmpty() && !levelMap.containsKey(bandNum) ) {
					Vector<LevelWrap> levelV = new Vector<LevelWrap>();
					levelMap.put(bandNum, levelV);
				}
				if( bandNum.isEmpty() )
					nonBandLevels.add(lw);
				else 
					levelMap.get(bandNum).add(lw);
			}
		}
		
		Vector<LevelWrap> sortedLevels = new Vector<LevelWrap>();
		// Bands are fetched by the keys "0", "1", … up to the number of bands.
		for(int i=0; i<levelMap.size(); i++) {
			sortedLevels.addAll(levelMap.get(i+""));
		}
		sortedLevels.addAll(nonBandLevels);
		for(int i=0; i<sortedLevels.size(); i++) {
			// `writeBandLevel` returns 0 for levels without BAND, so those levels take no rows.
			irow += writeBandLevel(sheet, irow, sortedLevels.get(i), ens, names);
		}

		// set green color to placement columns
		String[] tempColumns = {"EG", "RI"};
		int index = -1;
		// Column indexes come from this sheet's own column list; placement columns absent from it
		// are skipped in the passes below.
		int EL_index = tempColumnNames.indexOf("EL");
		for(int i=0; i<tempColumns.length; i++) {
			colName = tempColumns[i];
			index = tempColumnNames.indexOf(colName);
			if( index >= 0) {
				for(int j=0; j<irow; j++) {
					try {
						String EL = xls.getCell(sheet, j, EL_index).getStringCellValue().trim();
						if( !EL.isEmpty() )
							xls.getCell(sheet, j, index).setCellStyle(style_bold_red_border_bgr);
					}catch(Exception e) { e.printStackTrace(); }
				}
			}
		}
		
		tempColumns = new String[]{"EL", "JPI", "ELI", "JI", "ELF", "JF"};
		for(int i=0; i<tempColumns.length; i++) {
			colName = tempColumns[i];
			index = tempColumnNames.indexOf(colName);
			if( index >= 0) {
				for(int j=0; j<irow; j++) {
					try {
						String EL = xls.getCell(sheet, j, EL_index).getStringCellValue().trim();
						if( !EL.isEmpty() ) {
							xls.getCell(sheet, j, index).setCellStyle(style_bold_red_border_bgr);
						}
					}catch(Exception e) { e.printStackTrace(); }
				}
			}
		}

		// auto size columns
		for(int i=0; i<indexesOfautosizeColumns.size(); i++)
			sheet.autoSizeColumn(indexesOfautosizeColumns.get(i));

		// freeze header
		sheet.createFreezePane(0, 1);
	}

	/* write intensity-matrix sheet */
	public void writeIntensityMatrixSheet0(String sheetName) throws IOException {
		if( sheetName.isEmpty() )
			throw new IOException("Sheet name is not given when writting intensity-matrix sheet");

		Sheet sheet = xls.createSheet(sheetName);
		int nLevels = ens.levelWrapsV().size();
		// With one level or none there is no gamma to place, so the sheet stays empty.
		if( nLevels <= 1 ) return;

		// get initial and final levels
		Vector<LevelWrap> ilevelsV = new Vector<LevelWrap>();
		Vector<LevelWrap> flevelsV = new Vector<LevelWrap>();
		for(int i=0; i<nLevels; i++) {
			// Initial levels are taken from the end of the level list back to the start, so the
			// matrix rows run in reverse dataset order.
			int nl = (nLevels-1) - i;
			LevelWrap ilevel = ens.levelWrapsV().get(nl);
			if( ilevel.gammaWrapsV().size()>0 ) {
				ilevelsV.add(ilevel);
				for(GammaWrap gamma: ilevel.gammaWrapsV()) {
					try {
						LevelWrap flevel = ens.levelWrapsV().get(gamma.FLI());
						if( flevel!=null && !flevelsV.contains(flevel) )
							flevelsV.add(flevel);
					}catch(Exception e) {}
				}
			}
		}
		if( ilevelsV.size() == 0 ) return;
		// Final-level columns follow `Util.sortLevels` ordering, not the order in which gammas
		// reach them.
		Util.sortLevels(flevelsV);

		int irow = 0;
		int icol = 0;
		// fill the matrix cells with styled blank cells
		for(int i=0; i<ilevelsV.size(); i++) {
			// Initial level i owns rows 2i+2 and 2i+3 below the two header rows. Example: i = 2
			// uses rows 6 and 7; columns run to the final-level count plus 2.
			irow = 2*i+2;
			for(int j=0; j<flevelsV.size()+2; j++) {
				icol = j;
				xls.writeCell(sheet, irow, icol, "", style_bgr);
				xls.writeCell(sheet, irow+1, icol, "", style);
			}
		}
		// write first row
		irow = 0;
		// Header rows: final-level energy on row 0 and its spin-parity on row 1, starting at
		// column 2.
		for(int i=0; i<flevelsV.size(); i++) {
			icol = i+2;
			xls.writeCell(sheet, irow, icol, flevelsV.get(i).ES(), style_bold_red_border);
			xls.writeCell(sheet, irow+1, icol, flevelsV.get(i).JPI(), style_bold_red_border);
		}
		// write first column
		icol = 0;
		for(int i=0; i<ilevelsV.size(); i++) {
			irow = 2*i+2;
			xls.writeCell(sheet, irow, icol, ilevelsV.get(i).ES(), style_bold_red_bgr);
			xls.writeCell(sheet, irow, icol+1, ilevelsV.get(i).JPI(), style_bold_red_bgr);
			xls.writeCell(sheet, irow+1, icol, "", style_bold_red);
			xls.writeCell(sheet, irow+1, icol+1, "", style_bold_red);
		}

		// write intensities and gamma energies
		for(int i=0; i<ilevelsV.size(); i++) {
			LevelWrap ilevel = ilevelsV.get(i);
			irow = 2*i+2;
			for(GammaWrap gamma: ilevel.gammaWrapsV()) {
				try {
					LevelWrap flevel = ens.levelWrapsV().get(gamma.FLI());
					// A gamma whose final level cannot be found or is not a matrix column is
					// logged and skipped.
					icol = flevelsV.indexOf(flevel);
				}catch(Exception e) {
					icol = -1;
				}
				if( icol < 0 ) {
					writeMessageln("Warning when writting intensity sheet: no final level for gamma="+gamma.ES()+" from level="+ilevel.ES());
					continue;
				}
				// The two leading columns hold the initial level's energy and spin-parity.
				// Example: final-level index 4 lands in column 6.
				icol += 2;
				String RI = getRecordString(gamma,"RI");
				String EG = gamma.get("EG");
				xls.writeCell(sheet, irow, icol, RI, style_bold_red_bgr);
				xls.writeCell(sheet, irow+1, icol, EG, style);
			}
		}

		// Keeps both header rows visible.
		sheet.createFreezePane(0, 2);
	}
	
	/**
	 * Write a gamma intensity matrix in the Intensity_matrix sheet. The matrix is divided into
	 * blocks vertically, each of them having at most maxNCOL final-level columns, with 5 blank
	 * rows between two blocks. This keeps the gamma intensity matrix from growing too wide.
	 * @param sheetName
	 * @throws IOException
	 */
	public void writeIntensityMatrixSheet(String sheetName) throws IOException {
		if( sheetName.isEmpty() )
			throw new IOException("Sheet name is not given when writting intensity-matrix sheet");

		Sheet sheet = xls.createSheet(sheetName);
		int nLevels = ens.levelWrapsV().size();
		if( nLevels <= 1 ) return;
		
		// Width limit of each block, counted in final-level columns.
		int maxNCOL = 32;
		// get initial and final levels
		Vector<LevelWrap> ilevelsV = new Vector<LevelWrap>();
		Vector<LevelWrap> flevelsV = new Vector<LevelWrap>();
		boolean fail = false;
		int ioffset = 0;
		int irowOffset = 0;
		// Each pass builds one block from `ioffset` onward and writes it below the previous block;
		// `ioffset` advances past every level the block takes.
		while(ioffset<nLevels) {
			ilevelsV.clear();
			flevelsV.clear();
			// Same reverse level order as the single-block matrix, continued from the level after
			// the previous block.
			for(int i=ioffset; i<nLevels; i++) {
				int nl = (nLevels-1) - i;
				LevelWrap ilevel = ens.levelWrapsV().get(nl);
				if( ilevel.gammaWrapsV().size()>0 ) {
					Vector<LevelWrap> tempLevelsV = new Vector<LevelWrap>();
					for(GammaWrap gamma: ilevel.gammaWrapsV()) {
						try {
							LevelWrap flevel = ens.levelWrapsV().get(gamma.FLI());
							if( flevel!=null && !flevelsV.contains(flevel) )
								tempLevelsV.add(flevel);
						}catch(Exception e) {}
					}
					// check: each block has maxNCOL final-level columns at most
					int nflevs = flevelsV.size() + tempLevelsV.size();
					if( nflevs > maxNCOL ) {
						// A first level that alone needs more than 32 columns can never fit, so
						// the whole sheet stops with a warning.
						if( ilevelsV.size() == 0 ) {  // in case of a very long row
							fail = true;
						}
						break;
					}
					ilevelsV.add(ilevel);
					flevelsV.addAll(tempLevelsV);
				}
				// Advanced only for levels the block accepts or that have no gammas; after a
				// break, the rejected level opens the next block.
				ioffset = i+1;
			}
			// An empty block means either the failure above or that no remaining level has gammas;
			// either way writing ends.
			if( ilevelsV.size() == 0 ) {
				if( fail )
					writeMessageln("Warning: gamma intensity matrix is too long to write!");
				return;
			}
			Util.sortLevels(flevelsV);

			int irow = 0;
			int icol = 0;
			// fill the matrix cells with styled blank cells
			for(int i=0; i<ilevelsV.size(); i++) {
				// Block rows are the single-block layout shifted down by `irowOffset`.
				irow = 2*i+2+irowOffset;
				for(int j=0; j<flevelsV.size()+2; j++) {
					icol = j;
					xls.writeCell(sheet, irow, icol, "", style_bgr);
					xls.writeCell(sheet, irow+1, icol, "", style);
				}
			}
			// write first row
			irow = irowOffset;
			for(int i=0; i<flevelsV.size(); i++) {
				icol = i+2;
				xls.writeCell(sheet, irow, icol, flevelsV.get(i).ES(), style_bold_red_border);
				xls.writeCell(sheet, irow+1, icol, flevelsV.get(i).JPI(), style_bold_red_border);
			}
			// write first column
			icol = 0;
			for(int i=0; i<ilevelsV.size(); i++) {
				irow = 2*i+2+irowOffset;
				xls.writeCell(sheet, irow, icol, ilevelsV.get(i).ES(), style_bold_red_bgr);
				xls.writeCell(sheet, irow, icol+1, ilevelsV.get(i).JPI(), style_bold_red_bgr);
				xls.writeCell(sheet, irow+1, icol, "", style_bold_red);
				xls.writeCell(sheet, irow+1, icol+1, "", style_bold_red);
			}

			// write intensities and gamma energies
			for(int i=0; i<ilevelsV.size(); i++) {
				LevelWrap ilevel = ilevelsV.get(i);
				irow = 2*i+2+irowOffset;
				for(GammaWrap gamma: ilevel.gammaWrapsV()) {
					try {
						LevelWrap flevel = ens.levelWrapsV().get(gamma.FLI());
						icol = flevelsV.indexOf(flevel);
					}catch(Exception e) {
						icol = -1;
					}
					if( icol < 0 ) {
						writeMessageln("Warning when writting intensity sheet: no final level for gamma="+gamma.ES()+" from level="+ilevel.ES());
						continue;
					}
					icol += 2;
					String RI = getRecordString(gamma,"RI");
					String EG = gamma.get("EG");
					xls.writeCell(sheet, irow, icol, RI, style_bold_red_bgr);
					xls.writeCell(sheet, irow+1, icol, EG, style);
				}
			}
			// The next block's header row lies 2 rows for each level of this block and a 5-row gap
			// below this one. For example, after a first block of 10 levels, the second block's
			// header row is 2*10+5 = 25.
			irowOffset += 2*ilevelsV.size()+5;
		} // while

		sheet.createFreezePane(0, 2);
	}

	/* write gamma_feeding sheet */
	public void writeGammaFeedingSheet(String sheetName) throws IOException {
		if( sheetName.isEmpty() )
			throw new IOException("Sheet name is not given when writting gamma-feeding sheet");

		Sheet sheet = xls.createSheet(sheetName);

		// write header
		ArrayList<String> levelColumns = new ArrayList<>(Arrays.asList("EL", "JPI", "T", "TU"));
		// Both gamma tables use the same five columns except for the level at the far end: ELF for
		// outgoing gammas, ELI for feeding ones.
		ArrayList<String> decayGammaColumns = new ArrayList<String>(Arrays.asList("EG", "RI", "MUL", "ELF", "JF"));
		ArrayList<String> feedingGammaColumns = new ArrayList<String>(Arrays.asList("EG", "RI", "MUL", "ELI", "JI"));
		// Header text per column; it defaults to the column name, and a few titles are replaced
		// just below.
		LinkedHashMap<String, String> levelTitleMap = new LinkedHashMap<>();
		LinkedHashMap<String, String> decayGammaTitleMap = new LinkedHashMap<>();
		LinkedHashMap<String, String> feedingGammaTitleMap = new LinkedHashMap<>();

		ArrayList<String> allColumns = new ArrayList<>();
		allColumns.addAll(levelColumns);
		allColumns.addAll(decayGammaColumns);
		allColumns.addAll(feedingGammaColumns);

		String name = "";
		for(int i=0; i<levelColumns.size(); i++) {
			name = levelColumns.get(i);
			levelTitleMap.put(name, name);
		}
		for(int i=0; i<decayGammaColumns.size(); i++) {
			name = decayGammaColumns.get(i);
			decayGammaTitleMap.put(name, name);
		}
		decayGammaTitleMap.put("ELF", "TO LEVEL");
		for(int i=0; i<feedingGammaColumns.size(); i++) {
			name = feedingGammaColumns.get(i);
			feedingGammaTitleMap.put(name, name);
		}
		feedingGammaTitleMap.put("EG", "Feeding EG");
		feedingGammaTitleMap.put("ELI", "FROM LEVEL");

		// Columns run left to right: level columns, decay-gamma columns, feeding-gamma columns;
		// `offset` is the first column of the current group.
		int offset = 0;
		int irow = 0;
		int icol = 0;
		String title = "";
		for(int i=0; i<levelColumns.size(); i++) {
			title = levelTitleMap.get(levelColumns.get(i));
			xls.writeCell(sheet, irow, i+offset, title, style);
		}
		offset += levelColumns.size();
		for(int i=0; i<decayGammaColumns.size(); i++) {
			title = decayGammaTitleMap.get(decayGammaColumns.get(i));
			xls.writeCell(sheet, irow, i+offset, title, style);
		}
		offset += decayGammaColumns.size();
		for(int i=0; i<feedingGammaColumns.size(); i++) {
			title = feedingGammaTitleMap.get(feedingGammaColumns.get(i));
			xls.writeCell(sheet, irow, i+offset, title, style);
		}

		// `irow` is the first row of the current level's block.
		irow = 1;
		int max = 0;
		int nrows1 = 0;
		int nrows2 = 0;
		CellStyle tempStyle = null;
		// Level fields are written once, on the first row of the block.
		for(LevelWrap level: ens.levelWrapsV()) {
			offset = 0;  // write level props
			for(int i=0; i<levelColumns.size(); i++) {
				icol = i+offset;
				xls.writeCell(sheet, irow, icol, getRecordString(level, levelColumns.get(i)), style);
			}
			max = 0;
			// write decay gammas
			nrows1 = 0;
			offset += levelColumns.size();
			for(GammaWrap gamma: level.gammaWrapsV()) {
				for(int i=0; i<decayGammaColumns.size(); i++) {
					name = decayGammaColumns.get(i);
					icol = i+offset;
					// The first gamma row of each table gets a top border so blocks are visibly
					// separated; EG and RI cells are shaded on every row.
					if( (name.equals("EG") || name.equals("RI")) && nrows1==0 )
						tempStyle = style_bold_red_border_bgr;
					else if( nrows1==0 )
						tempStyle = style_bold_border;
					else if( name.equals("EG") || name.equals("RI") )
						tempStyle = style_bgr;
					else
						tempStyle = style;
					xls.writeCell(sheet, irow+nrows1, icol, getRecordString(gamma, name), tempStyle);
				}
				nrows1++;
			}
			// `max` becomes the taller table's height once feeding gammas are counted.
			max = nrows1;
			// write feeding gammas
			nrows2 = 0;
			offset += decayGammaColumns.size();
			for(GammaWrap gamma: level.feedingGammasV()) {
				for(int i=0; i<feedingGammaColumns.size(); i++) {
					name = feedingGammaColumns.get(i);
					icol = i+offset;
					if( (name.equals("EG") || name.equals("RI")) && nrows2==0 )
						tempStyle = style_bold_red_border_bgr;
					else if( nrows2==0  )
						tempStyle = style_bold_border;
					else if( name.equals("EG") || name.equals("RI") )
						tempStyle = style_bgr;
					else
						tempStyle = style;
					xls.writeCell(sheet, irow+nrows2, icol, getRecordString(gamma, name), tempStyle);
				}
				nrows2++;
			}
			// Example: 3 decay gammas and 1 feeding gamma give `max` = 3, and the feeding table is
			// padded with 2 blank rows.
			if( nrows2 > max ) max = nrows2;

			// keep the two tables (decay gammas and feeding gammas) isolated
			int istartRow = -1;
			int iendRow = -1;
			// The shorter table is padded with styled blank cells so both tables have the same
			// height, one row a pass.
			if( nrows1 > nrows2 ) { // fillin the blank feeding-gamma table
				offset = levelColumns.size()+decayGammaColumns.size();
				istartRow = irow+nrows2;
				iendRow = irow+nrows1;
				for(int i=istartRow; i<iendRow; i++) {  // starting from the first blank feeding gamma row
					for(int j=0; j<feedingGammaColumns.size(); j++) {
						name = feedingGammaColumns.get(j);
						icol = j+offset;
						if( (name.equals("EG") || name.equals("RI")) && nrows2==0 )
							tempStyle = style_bold_red_border_bgr;
						else if( nrows2==0  )
							tempStyle = style_bold_border;
						else if( name.equals("EG") || name.equals("RI") )
							tempStyle = style_bgr;
						else
							tempStyle = style;
						xls.writeCell(sheet, irow+nrows2, icol, "", tempStyle);
					}
					nrows2++;
				}
			}else if( nrows1 < nrows2 ){  // fillin the blank decay-gamma table
				offset = levelColumns.size();
				istartRow = irow+nrows1;
				iendRow = irow+nrows2;
				for(int i=istartRow; i<iendRow; i++) {  // starting from the first blank decay gamma row
					for(int j=0; j<decayGammaColumns.size(); j++) {
						name = decayGammaColumns.get(j);
						icol = j+offset;
						if( (name.equals("EG") || name.equals("RI")) && nrows1==0 )
							tempStyle = style_bold_red_border_bgr;
						else if( nrows1==0  )
							tempStyle = style_bold_border;
						else if( name.equals("EG") || name.equals("RI") )
							tempStyle = style_bgr;
						else
							tempStyle = style;
						xls.writeCell(sheet, irow+nrows1, icol, "", tempStyle);
					}
					nrows1++;
				}
			}
			// A level with no gammas in either table still takes one row.
			irow += Math.max(max, 1);
		}

		// auto size columns
		for(int i=0; i<allColumns.size(); i++)
			sheet.autoSizeColumn(i);

		// freeze header
		sheet.createFreezePane(0, 1);
	}

	// write level, decay, delay and gamma data
	private int writeLevel(Sheet sheet, int irow, LevelWrap level) {
		int nrows = 0;
		int nrowsDecay = 0;
		int nrowsDelay = 0;
		int nrowsGamma = 0;
		writeRecordEntries(sheet, irow+nrows, level);
		nrows++;
		for(int i=0; i< level.decayWrapsV().size(); i++) {
			// Decays, delays and gammas each restart at the level's row; counting them separately
			// keeps one kind from pushing another down.
			writeRecordEntries(sheet, irow+nrowsDecay, level.decayWrapsV().get(i));
			nrowsDecay++;
		}
		if( nrowsDecay > nrows ) nrows = nrowsDecay;

		for(int i=0; i< level.delayWrapsV().size(); i++) {
			writeRecordEntries(sheet, irow+nrowsDelay, level.delayWrapsV().get(i));
			nrowsDelay++;
		}
		if( nrowsDelay > nrows ) nrows = nrowsDelay;

		for(int i=0; i< level.gammaWrapsV().size(); i++) {
			writeRecordEntries(sheet, irow+nrowsGamma, level.gammaWrapsV().get(i));
			nrowsGamma++;
		}
		if( nrowsGamma > nrows ) nrows = nrowsGamma;
		return nrows;
	}

	// write band and gamma data
	private int writeBandLevel(Sheet sheet, int irow, LevelWrap level, ENSDFWrap ensWrap, String[] colNames) {
		int nrows = 0;
		int nrowsGamma = 0;
		
		String iBand = level.get("BAND");
		if(iBand.isEmpty() ) return 0;
		writeRecordEntries(sheet, irow+nrows, level, colNames);
		nrows++;
		
		for(int i=0; i<level.gammaWrapsV().size(); i++) {
			GammaWrap gamWrap = level.gammaWrapsV().get(i);
			int FLI = gamWrap.FLI();
			// Gammas without a final level cannot be tested for band membership and are left out.
			if( FLI >= 0 ) {
				LevelWrap fL = ens.levelWrapsV().get(FLI);
				String fBand = fL.get("BAND");
				if( !fBand.isEmpty() && fBand.equals(iBand) ) {
					writeRecordEntries(sheet, irow+nrowsGamma, gamWrap, colNames);
					nrowsGamma++;
				}
			}
		}
		if( nrowsGamma > nrows ) nrows = nrowsGamma;
		return nrows;
	}

	// write a record(e.g. GammaWrap, LevelWrap, etc.), return number of rows being written.
	private <T extends ENSDFRecord> int writeRecordEntries(Sheet sheet, int irow, T record) {
		return writeRecordEntries(sheet, irow, record, columnNames);
	}

	/**
	 * Lets the band-only sheet pass its own column array.
	 */
	private <T extends ENSDFRecord> int writeRecordEntries(Sheet sheet, int irow, T record, String[] names) {
		Vector<String> namesV = new Vector<String>();
		for(int i=0; i<names.length; i++) namesV.add(names[i]);
		return writeRecordEntries(sheet, irow, record, namesV);
	}
	
	/**
	 * Fills one row with the record's fields under the given columns and always returns 1. Empty
	 * values are not written, so records placed on the same row by the callers do not erase each
	 * other's cells.
	 */
	private <T extends ENSDFRecord> int writeRecordEntries(Sheet sheet, int irow, T record, Vector<String> columnNames) {
		int nrows = 0;
		int index = -1;
		String valueStr = "";
		// write record
		String com = "";
		String name = "";
		
		// write value based on column name
		for(int i=0; i<columnNames.size(); i++) {
			name = columnNames.get(i);
			valueStr = getRecordString(record, name);
			// Uses the style registered for this column in `styleMap` by the current sheet.
			if( !valueStr.isEmpty() )
				xls.writeCell(sheet, irow+nrows, i, valueStr, styleMap.get(name));
		}

		// write comment separately because it can have multiple lines
		name = record.commentTypeName();
		index = columnNames.indexOf(name);
		com = "";
		if( index >= 0 ) {  // update comment if column exists
			for( String s: record.commentsV() )
				com = com+" "+s.trim();
			com = com.trim();
			xls.writeCell(sheet, irow+nrows, index, com, styleMap.get(name));
		}
		// write document separately because it can have multiple lines
		name = record.documentTypeName();
		index = columnNames.indexOf(name);
		com = "";
		if( index >= 0 ) {  // update document if column exists
			for( String s: record.documentsV() )
				com = com+" "+s.trim();
			com = com.trim();
			xls.writeCell(sheet, irow+nrows, index, com, styleMap.get(name));
		}
		// Always one row, whatever the number of comment lines.
		nrows++;
		return nrows;
	}

	/**
	 * --------------------------------------------------- methods to find
	 * column names used in data sheets
	 */
	public Vector<String> findColumnNames(ENSDFWrap ens) {
		Vector<String> out = new Vector<String>();

		// Placed and unplaced records of each kind are pooled, so a column appears if any record
		// of that kind uses it.
		findColumnNames(ens.levelWrapsV(), out);

		if (!ens.decayType().isEmpty()) {
			Vector<DecayWrap> decayWrapsV = new Vector<DecayWrap>();
			for (int i = 0; i < ens.levelWrapsV().size(); i++) {
				decayWrapsV.addAll(ens.levelWrapsV().get(i).decayWrapsV());
			}
			decayWrapsV.addAll(ens.unpDecayWrapsV());
			findColumnNames(decayWrapsV, out);
		}

		if (!ens.delayType().isEmpty()) {
			Vector<DelayWrap> delayWrapsV = new Vector<DelayWrap>();
			for (int i = 0; i < ens.levelWrapsV().size(); i++) {
				delayWrapsV.addAll(ens.levelWrapsV().get(i).delayWrapsV());
			}
			delayWrapsV.addAll(ens.unpDelayWrapsV());
			findColumnNames(delayWrapsV, out);

			// drop EP/DEP when the ED/DED columns of the delay type exist
			if (out.contains("EP") && out.contains("ED" + ens.delayType())) {
				out.remove("EP");
			}

			if (out.contains("DEP") && out.contains("DED" + ens.delayType())) {
				out.remove("DEP");
			}
		}

		// The placement columns are added ahead of gamma fields so they sit right before them.
		if (ens.hasGamma()) {
			out.add("ELI");
			out.add("JI");
			out.add("ELF");
			out.add("JF");

			Vector<GammaWrap> gammaWrapsV = new Vector<GammaWrap>();
			for (int i = 0; i < ens.levelWrapsV().size(); i++) {
				gammaWrapsV.addAll(ens.levelWrapsV().get(i).gammaWrapsV());
			}
			gammaWrapsV.addAll(ens.unpGammaWrapsV());
			findColumnNames(gammaWrapsV, out);

			// Removed after the gamma pass because, with real uncertainties on, that pass could
			// add them as separate uncertainty columns.
			out.remove("DELI");
			out.remove("DELF");
			
			return out;
		}
		return out;
	}

	// find column names based on a set of records
	public <T extends ENSDFRecord> Vector<String> findColumnNames(Vector<T> records, Vector<String> names) {
		String name = "";
		String value = "";
		String comName = "";
		String docName = "";
		int nComs = 0;
		int nDocs = 0;

		Vector<String> tempNamesV = new Vector<String>();
		if (records.size() == 0)
			return tempNamesV;

		// Keys keep the order of first appearance: all keys of the first record, then any new keys
		// of later records.
		T r0 = records.get(0);
		tempNamesV.addAll(r0.dataMap().keySet());

		for (int i = 1; i < records.size(); i++) {
			T r = records.get(i);
			for (String key : r.dataMap().keySet()) {
				if (!tempNamesV.contains(key))
					tempNamesV.add(key);
			}
		}

		// delete empty column
		for (int i = tempNamesV.size() - 1; i >= 0; i--) {
			// Iterates backwards so removals do not shift the entries still to be checked.
			name = tempNamesV.get(i);
			// column is uncertainty or it has already been used
			// or it is not in the column name list
			if ((r0.isUncertaintyColumn(name) && !isPrintRealUnc) || names.contains(name) || !EnsdfConfig.allFieldsMap.containsKey(name)) {
				// The uncertainty test is asked of the first record only, on the assumption that
				// all records share the same field kinds.
				tempNamesV.remove(name);
				continue;
			}
			// A column stays only if at least one record has a non-empty value for it.
			boolean hasValue = false;
			for (int j = 0; j < records.size(); j++) {
				T r = records.get(j);
				value = r.get(name);
				if (!value.isEmpty()) {
					hasValue = true;
					break;
				}
			}
			if (!hasValue)
				tempNamesV.remove(name);
		}

		// get comment/document name
		for (int i = 0; i < records.size(); i++) {
			T r = records.get(i);
			// The comment and document column names are taken from the last record, while comment
			// and document counts are summed over all records.
			comName = r.commentTypeName();
			nComs += r.commentsV().size();

			docName = r.documentTypeName();
			nDocs += r.documentsV().size();
		}

		// append the new names after the existing ones
		names.addAll(tempNamesV);

		// add the comment column, or move it to the end
		int index = names.indexOf(comName);
		// Example: with names [EL, CL, DL] and new names [T], CL moves to the end, giving [EL, DL,
		// T, CL], and then DL moves after it, giving [EL, T, CL, DL].
		if (index < 0) {
			if (nComs > 0)
				names.add(comName);
		} else if (index < names.size() - 1) {
			names.remove(index);
			names.add(comName);
		}

		// add the document column, or move it to the end
		index = names.indexOf(docName);
		if (index < 0) {
			if (nDocs > 0)
				names.add(docName);
		} else if (index < names.size() - 1) {
			names.remove(index);
			names.add(docName);
		}
		// Only the newly added field names are returned; comment and document columns are not in
		// this result.
		return tempNamesV;
	}

	// find column names based on a set of records
	public <T extends ENSDFRecord> Vector<String> findColumnNames(Vector<T> records) {
		Vector<String> names = new Vector<String>();
		return findColumnNames(records, names);
	}

	/* write into Excel */
	public void writeExcel(String excelFilePath) throws IOException {
		xls.writeExcel(excelFilePath);
	}

	/**
	 * ------------------------------------------------------- 
	 * loading and converting
	 */
	public void loadENSDF(String ensFilePath) {
		try {
			isFileLoaded = false;
			writeMessageln("----------------------------------------------------------");
			writeMessageln("Loading ENSDF file...");
			writeMessageln("  "+ensFilePath);
			readENSDF(ensFilePath);
			isFileLoaded = true;
			writeMessageln("Done loading ENSDF file\n");
		}catch(Exception e) {
			writeMessageln("*** Error when reading ENSDF file: "+ensFilePath);
            writeMessageln(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Same as `loadENSDF` for lines held in memory.
	 */
	public void loadENSDFLines(Vector<String> lines) {
		try {
			isFileLoaded = false;
			writeMessageln("----------------------------------------------------------");
			writeMessageln("Loading ENSDF lines...");
			readENSDFLines(lines);
			isFileLoaded = true;
			writeMessageln("Done loading ENSDF lines.\n");
		}catch(Exception e) {
			writeMessageln("*** Error when loading ENSDF lines");
            writeMessageln(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Full conversion of one file; nothing is written if loading failed.
	 */
	public void convert(String ensFilePath, String xlsFilePath) {
		loadENSDF(ensFilePath);
		if( isFileLoaded )
			convertToExcel(xlsFilePath);
	}

	/* convert to excel */
	public void convertToExcel(String xlsFilePath) {
		try{
			writeMessageln("Writing header sheet...");
			writeHeaderSheet("Header"); 
			writeMessageln("OK");
			
			writeMessageln("Writing data-by-level sheet...");
			writeDataByLevelSheet("Data");
			writeMessageln("OK");
			
			// conditional writing
			if(ens.hasGamma()) {
				// The gamma-based sheets are written only when the dataset has gammas; the four
				// band sheets only when it has bands.
				writeMessageln("Writing data-by-gamma sheet...");
				writeDataByGammaSheet("Data_by_gamma");
				writeMessageln("OK");
			}
			
			if( ens.hasBand() ) {
				writeMessageln("Writing data-by-band sheet...");
				writeDataByBandSheet("Data_by_band");
				writeMessageln("OK");
				
				writeMessageln("Writing data-by-band-gamma sheet...");
				writeDataByBandGammaSheet("Data_by_band_gamma", true);
				writeMessageln("OK");
				
				writeMessageln("Writing band-only sheet by level ascending order...");
				writeBandOnlySheet("Band_only_ascending", true);
				writeMessageln("OK");
				
				writeMessageln("Writing band-only sheet by level descending order...");
				writeBandOnlySheet("Band_only_descending", false);
				writeMessageln("OK");
			}
			
			if(ens.hasGamma() ) {
				writeMessageln("Writing intensity-matrix sheet...");
				writeIntensityMatrixSheet("Intensity_Matrix");
				writeMessageln("OK");
				
				writeMessageln("Writing gamma-feedings sheet...");
				writeGammaFeedingSheet("Gamma_Feedings");
				writeMessageln("OK");
			}
			
			// The file is written only if every sheet above succeeded.
			writeExcel(xlsFilePath);
			writeMessageln("\nData have been successfully written into:\n  "+xlsFilePath);
			writeMessageln("----------------------------------------------------------");
		}catch(Exception e){
			writeMessageln("*** Error when converting ENSDF to Excel ***");
            writeMessageln(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/****************************************************************
	 * get record string
	 ****************************************************************/
	public <T extends ENSDFRecord> String getRecordString(T record, String recordName) {
		return fieldRetriever.get(record, recordName);
	}
	
	@FunctionalInterface
	public interface RecordFieldRetriever<T extends ENSDFRecord>{
		public String get(T record, String recordName);
	}
	/**
	 * Chosen by the constructor and `setIsPrintRealUnc`; it must not be `null` when any sheet is
	 * written.
	 */
	public RecordFieldRetriever<ENSDFRecord> fieldRetriever = null;
	
	// get record value with its uncertainty
	private <T extends ENSDFRecord> String getValAndUncPair(T record, String recordName) {
		String val = "";
		String unc = "";
		val = record.get(recordName);
		unc = record.get("D"+recordName);
		if( unc.isEmpty() ) return val;
		if( val.isEmpty() ) return unc;
		int index = EnsdfConfig.ENSDF_relation_OPs.indexOf(unc);
		if( index >= 0 ) {
			unc = EnsdfConfig.relation_OPs.get(index);
			return unc+val;
		}
		return val+"("+unc+")";
	}
	
	// get record value
	public <T extends ENSDFRecord> String getFieldByName(T record, String recordName) {
		return record.get(recordName);
	}
	
	// get record value; an uncertainty column is converted to its real (float) value
	public <T extends ENSDFRecord> String getFieldByNameREAL(T record, String recordName) {
		if( !record.isUncertaintyColumn(recordName) ) return getFieldByName(record, recordName);
		String out = "";
		String valS = "";
		String uncS = "";
		try {
			uncS = record.get(recordName);
			valS = record.get(recordName.substring(1));
			float dx = Float.parseFloat(uncS);
			SDS2XDX s2x = new SDS2XDX(valS, uncS);
			dx = s2x.dxf();
			out = String.valueOf(dx);
		}catch(Exception e) {
			out = uncS;
		}
		return out;
	}

	/* Getters */
	public Excel getExcel() {
		return xls;
	}
	
	public ENSDFWrap getENSDF() {
		return ens;
	}
	
	/* reset Excel */
	public void resetExcel() {
		xls = new Excel();
		workbook = xls.getWorkbook();
		initializeStyles();
	}
	
	// get/set isPrintRealUnc
	public boolean isPrintRealUnc() {
		return isPrintRealUnc;
	}
	public void setIsPrintRealUnc(boolean b) {
		isPrintRealUnc = b;
		// The retriever and the column list must change together: real-uncertainty mode keeps
		// uncertainty columns, while pair mode drops them because their values are merged into the
		// value text.
		if( isPrintRealUnc )
			fieldRetriever = (record, name)->{
				return this.getFieldByNameREAL(record, name);
			};
		else 
			fieldRetriever = (record, name)->{
				return this.getValAndUncPair(record, name);
			};
		// reset column names
		columnNames = findColumnNames(ens);
	}
	
	
	/**
	 * --------------------------------------------------------
	 * messaging
	 */
	public void clearMessage() {
		message = "";
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Appends without a line break; `writeMessageln` appends one.
	 */
	public void writeMessage(String msg) {
		message += msg;
	}
	
	public void writeMessageln(String msg) {
		message += msg+"\n";
	}
	
}
