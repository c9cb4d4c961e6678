import ensdfparser.ensdf.ENSDF;
import ensdfparser.nds.ensdf.MassChain;

import glsc.base.EnsdfWrapGTOL;
import glsc.base.GLSCControl;
import glsc.base.GammaPathFinder;
import glsc.base.GammaPathToFixedLevel;
import glsc.base.LevelWrapGTOL;

import java.io.File;
import java.util.Vector;

/**
 * Lists, for each level of each dataset of an ENSDF file, its gamma paths to levels of fixed
 * energy and whether one of them has an uncertainty on every gamma.
 * Run: java -cp target/classes examples/GammaPaths.java [-q] [-a] file.ens
 * (-q, -a: drop paths through questionable "?" or assumed gammas)
 */
public class GammaPaths {
	/**
	 * Flags and files may come in any order. The flags are static settings, and all of them are
	 * set before any path search below.
	 */
	public static void main(String[] args) throws Exception {
		MassChain chain = new MassChain();
		for (String a : args) {
			if (a.equals("-q"))
				GLSCControl.surppressQueGam = true;
			else if (a.equals("-a"))
				GLSCControl.surppressAssumedGam = true;
			else
				chain.load(new File(a));
		}
		for (int k = 0; k < chain.nENSDF(); k++) {
			ENSDF ens = chain.getENSDF(k);
			System.out.println(ens.NUCID() + " " + ens.idRecord().get("DSID"));
			EnsdfWrapGTOL wrap = new EnsdfWrapGTOL(ens);
			LevelWrapGTOL lev;
			// Level indices run from 0 up to the first null from levelWrapAt, which ends the loop.
			for (int i = 0; (lev = wrap.levelWrapAt(i)) != null; i++) {
				// A fixed level is only listed. Only levels that are not fixed get a search for
				// paths to fixed levels.
				if (lev.isFixed()) {
					System.out.println("  " + lev.ES() + ": fixed");
					continue;
				}
				GammaPathFinder finder = new GammaPathFinder(wrap, lev);
				Vector<GammaPathToFixedLevel> paths = finder.findGoodPathsToFixedLevel(wrap, lev);
				System.out.println("  " + lev.ES() + ": " + paths.size() + " path(s), good path with gamma uncertainties: "
						+ finder.hasGoodPathToFixedLevelWithDEG(lev) + ", max decimals: " + finder.findMaxNDecimalsAfterDotFromAllPaths(paths));
				for (GammaPathToFixedLevel p : paths)
					System.out.println("    " + p);
			}
		}
	}
}
