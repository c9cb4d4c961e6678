package privavik.ensdf;

import ensdfparser.ensdf.Record;

import java.util.Comparator;
import java.util.Vector;

public class Util {

	/* ascending gamma energy, in place */
	public static void sortGammas(Vector<GammaWrap> gammasV) {
		// A stable sort by Record.energy of ES, so gammas of equal energy keep their order.
		gammasV.sort(Comparator.comparingDouble(g -> Record.energy(g.ES())));
	}

	/* ascending level energy, in place */
	public static void sortLevels(Vector<LevelWrap> levelsV) {
		levelsV.sort(Comparator.comparingDouble(l -> Record.energy(l.ES())));
	}
}
