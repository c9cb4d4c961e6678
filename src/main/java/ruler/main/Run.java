/*
 * Builds the B(XL)W text report for a loaded mass chain and keeps it in report, which
 * calculateAndWriteBXLW then writes as UTF-8. For each dataset it finds the ground-state J-pi,
 * then for each level with a half-life and gammas it sets up a new BXLCalculator, fills its
 * branchings, and appends the level header and the BXLCalcWrap lines. Levels left out get warning
 * lines instead.
 */
package ruler.main;

import ensdfparser.calc.BriccsWrap;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Level;
import ensdfparser.nds.ensdf.MassChain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ruler.calc.BXLCalcWrap;
import ruler.calc.BXLCalculator;
import ruler.calc.RULERControl;

/**
 * RULER: B(XL) in Weisskopf units for every gamma of every level that has a half-life, as a plain
 * text report, one line per gamma, with warnings for the levels skipped.
 */
public class Run {
	private String outputPath = ".";
	private String report = "";
	/* null: as RULERControl says when the calculation starts */
	private Boolean isUseInputCC = null, isUseSymmetrized = null;

	public void setIsUseInputCC(boolean b) {
		isUseInputCC = b;
	}

	public void setIsUseSymmetrized(boolean b) {
		isUseSymmetrized = b;
	}

	public void setOutputPath(String dir) {
		outputPath = dir;
	}

	public void printMessage(String s) {
		if (s != null)
			System.out.println(s);
	}

	public MassChain loadFile(File f) throws Exception {
		MassChain data = new MassChain();
		data.load(f);
		printMessage(data.nENSDF() + " dataset(s) loaded from " + f.getPath());
		return data;
	}

	public String getReport() {
		return report;
	}

	/** Calculates and writes the report into the output path; name "" gives "RULER.rpt". */
	public void calculateAndWriteBXLW(MassChain data, String name) throws Exception {
		calculateBXLW(data);
		// A null or blank name gives "RULER.rpt"; any other name is trimmed first.
		File f = new File(outputPath, name == null || name.trim().isEmpty() ? "RULER.rpt" : name.trim());
		Files.write(f.toPath(), report.getBytes(StandardCharsets.UTF_8));
		printMessage("Report written to " + f.getPath());
	}

	public void calculateBXLW(MassChain data) {
		StringBuilder sb = new StringBuilder("B(XL)W report (RULER)\n");
		// A null field means the RULERControl value read at this call, so later changes to
		// RULERControl still take effect.
		boolean useInputCC = isUseInputCC != null ? isUseInputCC : RULERControl.isUseInputCC;
		boolean sym = isUseSymmetrized != null ? isUseSymmetrized : RULERControl.isUseSymmetrized;
		if (!useInputCC) {
			// BrIcc is checked only when input coefficients are not wanted; this static flag is
			// what calculateBranchingsFromTI tests before calling BriccCalculator.
			RULERControl.isGoodBriccs = BriccsWrap.checkInternalBrIccs(Setup.outdir);
			if (!RULERControl.isGoodBriccs) {
				sb.append("Warning: " + BriccsWrap.errorMessage().replaceFirst("^Error: ", "") + "\n         conversion coefficients of the input are used\n");
				// When BrIcc fails, the run falls back to input coefficients, and the options line
				// reports "input".
				useInputCC = true;
			}
		}
		sb.append(String.format("Options: CC from %s, symmetrized uncertainties %s, error-propagation limit %s, uncertainty %s%n",
				useInputCC ? "input" : "BrIcc", sym ? "yes" : "no", RULERControl.errorPropagationLimit,
				RULERControl.adoptedErrorOption));
		for (int d = 0; d < data.nENSDF(); d++) {
			ENSDF ens = data.getENSDF(d);
			sb.append("\nDataset: " + ens.NUCID() + "  " + ens.idRecord().get("DSID") + "\n");
			// Stays "0" when no level has EF 0 and a purely numeric energy; a later match
			// overrides an earlier one.
			String gsJPI = "0";
			for (Level lev : ens.levelsV())
				if (lev.EF() == 0 && lev.ES().matches("[0-9.]+"))
					gsJPI = lev.JPI();
			for (Level lev : ens.levelsV()) {
				String id = "level " + lev.ES() + " (T1/2=" + lev.get("T") + " " + lev.get("TU") + " " + lev.get("DT") + ")";
				// The warning appears only when a T field was given and gammas exist; otherwise
				// the level is dropped silently.
				if (lev.T12D() <= 0) {
					if (!lev.get("T").isEmpty() && lev.nGammas() > 0)
						sb.append("Warning: " + id + ": half-life not in time units; skipped\n");
					continue;
				}
				if (lev.nGammas() == 0) {
					sb.append("Warning: " + id + ": no gammas; skipped\n");
					continue;
				}
				// A new calculator for each level keeps one level's branches and half-life out of
				// the next.
				BXLCalculator calc = new BXLCalculator();
				calc.setMass(ens.nucleus().A());
				calc.setZ(ens.nucleus().Z());
				calc.setIsUseInputCC(useInputCC);
				calc.setIsUseSymmetrized(sym);
				calc.setErrorPropationLimit(RULERControl.errorPropagationLimit);
				calc.setNumberOfSample(RULERControl.NPSample);
				calc.setGroundStateJPI(gsJPI);
				calc.addGammaBranches(lev);
				// Must follow addGammaBranches, since it needs the branches, and must precede the
				// report, which reads br and its uncertainties.
				calc.calculateBranchingsFromTI();
				String rel = calc.T12Relation();
				sb.append("Level " + lev.ES() + " " + lev.JPI() + "  T1/2" + (rel.isEmpty() ? "=" : rel) + BXLCalcWrap.format(calc.T12()) + " s\n");
				sb.append(new BXLCalcWrap(calc).report());
			}
		}
		report = sb.toString();
	}
}
