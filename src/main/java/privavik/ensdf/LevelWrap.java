/*
 * A level record ("L") that owns the lists of its de-exciting gammas, feeding gammas, decays and
 * delayed particles. The getters hand out the lists themselves, so callers such as XLS2ENS fill
 * them in place; ES and JPI read the EL and JPI fields.
 */
package privavik.ensdf;

import ensdfparser.ensdf.Level;

import java.util.Vector;

public class LevelWrap extends ENSDFRecord {
	private Vector<GammaWrap> gammaWrapsV = new Vector<GammaWrap>();
	private Vector<GammaWrap> feedingGammasV = new Vector<GammaWrap>();
	private Vector<DecayWrap> decayWrapsV = new Vector<DecayWrap>();
	private Vector<DelayWrap> delayWrapsV = new Vector<DelayWrap>();

	public LevelWrap() {
		super("L");
	}

	public LevelWrap(Level level) {
		super(level);
	}

	public String ES() {
		return get("EL");
	}

	public String JPI() {
		return get("JPI");
	}

	/* de-exciting gammas */
	public Vector<GammaWrap> gammaWrapsV() {
		return gammaWrapsV;
	}

	public Vector<GammaWrap> feedingGammasV() {
		return feedingGammasV;
	}

	public Vector<DecayWrap> decayWrapsV() {
		return decayWrapsV;
	}

	public Vector<DelayWrap> delayWrapsV() {
		return delayWrapsV;
	}
}
