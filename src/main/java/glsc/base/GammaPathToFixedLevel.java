package glsc.base;

import java.util.Vector;

/**
 * A chain of gammas from a start level to an end level, each gamma walked down (de-exciting) or
 * up (feeding) from the level before it.
 */
public class GammaPathToFixedLevel {
	public Vector<GammaWrapGTOL> gammaWrapsV = new Vector<GammaWrapGTOL>();
	/* the level each gamma is walked from */
	Vector<LevelWrapGTOL> fromLevelsV = new Vector<LevelWrapGTOL>();
	LevelWrapGTOL startLevel = null, endLevel = null;
	boolean downward = true;

	public GammaPathToFixedLevel() {
	}

	public Vector<GammaWrapGTOL> gammaWrapsV() {
		return gammaWrapsV;
	}

	public LevelWrapGTOL endLevel() {
		return endLevel;
	}

	public void setStartLevel(LevelWrapGTOL lev) {
		startLevel = lev;
	}

	public void setEndLevel(LevelWrapGTOL lev) {
		endLevel = lev;
	}

	public void setDownward(boolean b) {
		downward = b;
	}

	/**
	 * The direction of the first step.
	 */
	public boolean isDownward() {
		return downward;
	}

	/**
	 * endLevel is not moved here; set it with setEndLevel after adding.
	 */
	public void addGamma(GammaWrapGTOL gw, boolean down, LevelWrapGTOL from) {
		// Only the first gamma sets the direction.
		if (gammaWrapsV.isEmpty())
			downward = down;
		gammaWrapsV.add(gw);
		fromLevelsV.add(from);
	}

	/**
	 * Removes the last gamma; the path then ends at the level it was walked from.
	 */
	public void removeLastGamma() {
		int n = gammaWrapsV.size() - 1;
		// An empty path is left as it is, end level included.
		if (n < 0)
			return;
		gammaWrapsV.remove(n);
		// Path "1200-800-0" without its last gamma ends at 800.
		endLevel = fromLevelsV.remove(n);
	}

	/**
	 * This path followed by p, or null when p does not start at the end level of this one.
	 */
	public GammaPathToFixedLevel merge(GammaPathToFixedLevel p) {
		// Levels are compared by identity, so both paths must use the same LevelWrapGTOL objects.
		if (p == null || endLevel == null || p.startLevel != endLevel)
			return null;
		GammaPathToFixedLevel out = new GammaPathToFixedLevel();
		out.startLevel = startLevel;
		out.endLevel = p.endLevel;
		out.downward = downward;
		// The lists are copied, so later edits to either path leave the merge unchanged; the gamma
		// objects are shared.
		for (GammaPathToFixedLevel q : new GammaPathToFixedLevel[] { this, p }) {
			out.gammaWrapsV.addAll(q.gammaWrapsV);
			out.fromLevelsV.addAll(q.fromLevelsV);
		}
		return out;
	}

	/**
	 * The level energies from start to end joined by "-", e.g. "1200-800-0"; "" with no gamma.
	 */
	@Override
	public String toString() {
		if (gammaWrapsV.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();
		for (LevelWrapGTOL lev : fromLevelsV)
			sb.append(lev.ES()).append("-");
		return sb.append(endLevel.ES()).toString();
	}
}
