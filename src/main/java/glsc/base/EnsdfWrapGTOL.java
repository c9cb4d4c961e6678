package glsc.base;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;

import java.util.Vector;

/**
 * The levels of a dataset, each with the gammas that leave it and those that feed it; a gamma
 * with no final level is left out.
 */
public class EnsdfWrapGTOL {
	Vector<LevelWrapGTOL> levelWrapsV = new Vector<LevelWrapGTOL>();

	public EnsdfWrapGTOL(ENSDF ens) {
		// All wraps are made first, because a gamma's FLI may point to a level later in the list.
		for (Level lev : ens.levelsV())
			levelWrapsV.add(new LevelWrapGTOL(lev));
		for (LevelWrapGTOL lw : levelWrapsV) {
			for (Gamma g : lw.level.gammasV()) {
				// A negative FLI means no final level; such a gamma is in neither list.
				if (g.FLI() < 0)
					continue;
				GammaWrapGTOL gw = new GammaWrapGTOL(g);
				lw.realGammaWrapsV.add(gw);
				// The same wrap goes into both lists; FLI must be below the number of levels.
				levelWrapsV.get(g.FLI()).feedingGammaWrapsV.add(gw);
			}
		}
	}

	public LevelWrapGTOL levelWrapAt(int i) {
		return i >= 0 && i < levelWrapsV.size() ? levelWrapsV.get(i) : null;
	}
}
