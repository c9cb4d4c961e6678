/*
 * Runs either the Swing converter window or a one-shot command-line conversion between an Excel
 * workbook and an ENSDF file, chosen by whether any arguments were given. Both paths first call
 * Setup.load and Translator.init. The command-line path takes the input path, an optional output
 * path and dash options, builds a DataControl and hands the work to a Run. For Excel input, the
 * workbook and its header sheet are read before the options are applied, so options override the
 * header's settings.
 */
package privavik.main;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.latex.Translator;
import ensdfparser.nds.util.Str;

import privavik.ensdf.DataControl;
import privavik.ui.MasterFrame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.UIManager;

/**
 * This main is for ENSDF Excel GUI editor and converter
 */
public class Main {

	/**
	 * An empty argument array opens the window; any argument, even an option alone, goes to
	 * convert.
	 */
	public static void main(String[] args) throws Exception{
		if (args.length == 0) {
			startUI();
		} else {
			convert(args);
		}
	}

	public static void startUI() throws IOException {
		Setup.load();
		Translator.init();
	
		// Nimbus is tried by class name first; if that fails, the installed look-and-feel list is
		// searched, and failures there are ignored so the window still opens.
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e1) {
			try {
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
					if ("Nimbus".equals(info.getName())) {
						UIManager.setLookAndFeel(info.getClassName());
						break;
					}
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
			} catch (Exception e) {
			}
		}

		MasterFrame mf = new MasterFrame();
		mf.setTitle(" Excel and ENSDF converter (version 02/14/2025)");
		mf.setVisible(true);
		mf.setResizable(false);
	}

	public static void convert(String[] args) throws Exception {
		Setup.load();
		Translator.init();

		String infilepath = "", infilename = "", indir = "";
		String outfilename = "", outfilepath = "", outdir = "";
		String s = "", headerSheetName = "", dataSheetName = "";
		boolean isExcel = false;
		boolean isENSDF = false;
		int i = 0;

		Run run = new Run();
		DataControl control = new DataControl();

		System.out.println("---------------------------------------------------------------------------");
		System.out.println(run.version());
		System.out.println("Start convert(args): first argument must be the path to an ENSDF or Excel file.");
		System.out.println("                     Second argument=file path for output Excel or ENSDF file;");
		System.out.println("                     if not given, a default output is created in the same folder.");
		// first arg: input file path
		if (args.length == 0 || args[0].charAt(0) == '-') {
			System.out.println("Error: no path of input file is given!");
			return;
		}
		File f = new File(args[0]);
		if (!f.exists()) {
			System.out.println("Error: input file does not exist or wrong file path:\n");
			System.out.println("  " + f.getAbsolutePath());
			return;
		}
		// The absolute form is used so a bare name like "data.ens" still yields a parent folder;
		// "." is the fallback when there is none.
		File parentFile = f.getAbsoluteFile().getParentFile();
		if (parentFile == null)
			indir = ".";
		else
			indir = parentFile.getAbsolutePath();
		infilepath = f.getAbsolutePath();
		infilename = f.getName();
		// The type rests only on the name containing ".xls", so "a.xlsx" counts as Excel and every
		// other name is read as ENSDF.
		if (infilename.contains(".xls")) {
			isExcel = true;
			isENSDF = false;
		} else {
			isENSDF = true;
			isExcel = false;
		}
		outdir = indir;
		// Second arg path of output file
		int count = 1;
		// A second argument is the output path only if it doesn't start with a dash; count marks
		// where options begin, e.g. "in.ens out.xls -UPPERCASE" gives count 2.
		if (args.length > 1 && args[1].trim().charAt(0) != '-') {
			outfilename = args[1];
			count++;
			File fout = new File(outfilename);
			File parent = fout.getAbsoluteFile().getParentFile();
			if (parent != null) {
				outdir = parent.getAbsolutePath();
				outfilename = fout.getName();
			}
			outfilepath = fout.getAbsolutePath();
		}
		// output file not given: default file name in the output folder
		if (outfilename.length() == 0) {
			String dirSeparator = run.dirSeparator();
			if (isExcel) {
				outfilename = "outfile.ens";
			} else {
				outfilename = "output.xls";
			}
			outfilepath = outdir + dirSeparator + outfilename;
		}

		// remaining args are options: -NAME=value or -NAME
		HashMap<String, String> argsMap = new HashMap<String, String>();
		// Arguments not starting with a dash are skipped, all leading dashes are stripped and the
		// key is upper-cased, e.g. "--dataSheet = Levels" gives DATASHEET to "Levels" and
		// "-lowercase" gives LOWERCASE to an empty string.
		for (i = count; i < args.length; i++) {
			s = args[i].trim();
			if (s.charAt(0) == '-') {
				while (s.length() > 0 && s.charAt(0) == '-')
					s = s.substring(1);
				s = s.trim();
				if (s.length() > 0) {
					String[] ss = Str.trimArray(s.split("="));
					if (ss.length > 1)
						argsMap.put(ss[0].toUpperCase(), ss[1]);
					else
						argsMap.put(ss[0].toUpperCase(), "");
				}
			}
		}
		if (isExcel) {
			try {
				s = "HEADERSHEET";
				// Without a -HEADERSHEET option get returns null and isEmpty throws, so the catch
				// also falls back to "Header"; the key is removed so the option loop below never
				// sees it.
				headerSheetName = argsMap.get(s);
				if (headerSheetName.isEmpty())
					headerSheetName = "Header";
				argsMap.remove(s);
			} catch (Exception ex) {
				headerSheetName = "Header";
			}
			run.loadExcel(infilepath);
			// This resets the control and copies the header sheet's settings, so the options
			// applied next overwrite them.
			run.initializeControlFromExcelHeader(control, headerSheetName);

		}
		String k = "", v = "";
		for (Iterator<String> it = argsMap.keySet().iterator(); it.hasNext();) {
			k = it.next();
			v = argsMap.get(k);
			// DATASHEET must start the key, while the case and uncertainty flags match anywhere in
			// it; ERRORLIMIT and EPMETHOD must match exactly.
			if (k.indexOf("DATASHEET") == 0) {
				if (v.length() > 0)
					dataSheetName = v;
				continue;
			}
			if (k.indexOf("LOWERCASE") >= 0) {
				control.setLowerCase(true);
				continue;
			}
			if (k.indexOf("UPPERCASE") >= 0) {
				control.setLowerCase(false); // upper case
				continue;
			}
			if (k.indexOf("REALUNC") >= 0) {
				control.setRealUncForAll(true);
				control.setENSDFUncForAll(false);
				continue;
			}
			if (k.indexOf("ENSDFUNC") >= 0) {
				control.setRealUncForAll(false);
				control.setENSDFUncForAll(true);
				continue;
			}
			if (k.equals("ERRORLIMIT")) {
				if (v.length() > 0) {
					try {
						// A value that isn't an integer is ignored and the limit keeps its header
						// value.
						control.setErrorLimit(Integer.parseInt(v));						
					} catch (Exception ex) {
					}
				}
				continue;
			}
			if (k.equals("EPMETHOD") && v.length() > 0) {
				try {
					v = v.toUpperCase().trim(); // NORM, TAYLOR(=NORM), MAX, MIN or EXETREME
					// Values starting with NORM or TAYLOR select the norm method, MAX, MIN or
					// EXETREME select max/min, and anything else leaves the settings unchanged;
					// the SDS2XDX default is set as well as the control.
					if (v.startsWith("NORM") || v.startsWith("TAYLOR")) {
						control.isUseNormEP = true;
						control.isUseMaxMinEP = false;
						control.isUseMCEP = false;
						SDS2XDX.setIsUseNormEPByDefault(true);
					} else if (v.startsWith("MAX") || v.startsWith("MIN") || v.startsWith("EXETREME")) {
						control.isUseMaxMinEP = true;
						control.isUseMCEP = false;
						control.isUseNormEP = false;
						SDS2XDX.setIsUseMaxMinEPByDefault(true);
					}
				} catch (Exception ex) {
				}
			}
		}
		File dir = new File(outdir);
		if (!dir.exists()) {
			System.out.println("Warning: output path does not exist and will be created.:");
			System.out.println("  " + dir.getAbsolutePath());
			System.out.flush();
			// mkdir creates only the last folder of the path.
			dir.mkdir();
		}
		Setup.filedir = indir;
		// This also writes the setup, so the output folder is stored along with the other
		// settings.
		run.setOutputDir(outdir);
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(Str.readFile(f));
		if (isExcel) {
			run.getXLS2ENS().resetENSDF();
			// The header sheet is read again on the converter after resetENSDF, and the control
			// with the options applied is set after that and before the data sheet is read.
			run.getXLS2ENS().setHeaderSheetName(headerSheetName);
			run.getXLS2ENS().readHeaderSheet(headerSheetName);
			run.getXLS2ENS().setControl(control);

			if (!dataSheetName.isEmpty()) {
				run.getXLS2ENS().setDataSheetName(dataSheetName);
			}
			// With no -DATASHEET option an empty name is passed here.
			run.getXLS2ENS().readDataSheet(dataSheetName);
			if (control.isRealUncForAll()) {
				run.printMessage(
						"All uncertainties will be read in format=real and\nformat settings in Header sheet will be overwritten.\n");
			} else if (control.isMixedUncFormat()) {
				run.printMessage(
						"Uncertainties will be read in format=real if there\nis decimal point otherise format=ENSDF.\n");
			}
			run.convertToENSDF(outfilepath);
		} else if (isENSDF) {
			// ENSDF input goes straight from file to file through a new ENS2XLS; the option loop's
			// settings are not passed to it.
			run.convertENSDF2Excel(infilepath, outfilepath);
		}
	}

}
