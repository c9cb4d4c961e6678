package glsc.base;

import ensdfparser.ensdf.Level;

import java.util.Vector;

/**
 * A level with its placed de-exciting (real) and feeding gammas. A level that emits no placed
 * gamma, as the ground state, has an energy the gammas do not fix: the path search ends there.
 */
public class LevelWrapGTOL {
	Level level;
	public Vector<GammaWrapGTOL> realGammaWrapsV = new Vector<GammaWrapGTOL>();
	public Vector<GammaWrapGTOL> feedingGammaWrapsV = new Vector<GammaWrapGTOL>();

	public LevelWrapGTOL(Level lev) {
		level = lev;
	}

	public String ES() {
		return level.ES();
	}

	public double EF() {
		return level.EF();
	}

	public boolean isFixed() {
		// Only emitted gammas count: a level that is fed but emits none is still fixed.
		return realGammaWrapsV.isEmpty();
	}

	public Vector<GammaWrapGTOL> realGammaWrapsV() {
		return realGammaWrapsV;
	}

	public Vector<GammaWrapGTOL> feedingGammaWrapsV() {
		return feedingGammaWrapsV;
	}
}
