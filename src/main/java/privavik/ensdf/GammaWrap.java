package privavik.ensdf;

import ensdfparser.ensdf.Gamma;

/**
 * ILI and FLI are the indexes of the initial and final levels in ENSDFWrap.levelWrapsV(); ILI<0
 * means unplaced.
 */
public class GammaWrap extends ENSDFRecord {
	/**
	 * Both start at -1, so a new gamma counts as unplaced until its indexes are set.
	 */
	int ILI = -1, FLI = -1;

	public GammaWrap() {
		super("G");
	}

	public GammaWrap(Gamma gamma) {
		super(gamma);
	}

	public int ILI() {
		return ILI;
	}

	public int FLI() {
		return FLI;
	}

	public String ES() {
		return get("EG");
	}
}
