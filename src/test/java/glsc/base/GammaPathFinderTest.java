/*
 * Builds a level scheme from ENSDF card strings, wraps it in EnsdfWrapGTOL and checks the paths
 * GammaPathFinder finds from a level to fixed levels. These include plain paths, "good" paths that
 * honour the GLSCControl suppression flags, and paths restricted by gamma uncertainties (the
 * WithDEG variants). The flags are static and so are shared by every test; resetFlags puts them
 * back to false after each test so one test's setting cannot leak into the next. The tests also
 * join and shorten GammaPathToFixedLevel objects by hand to check merge and removeLastGamma.
 */
package glsc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ensdfparser.ensdf.ENSDF;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Two parallel cascades 1880.2-1261.4-613.9-0 and 1880.2-1000.0-0; the 1000.0 gamma is
 * questionable, the 618.8 one has no uncertainty, the 300 one from 2500 has no final level.
 */
public class GammaPathFinderTest {
	/**
	 * Levels appear in index order 0.0, 613.9, 1000.0, 1261.4, 1880.2, 2500, and each level card
	 * is followed by the gammas it emits; levelWrapAt(i) follows this order. Padding the 1000.0
	 * gamma to 79 characters puts the "?" in column 80.
	 */
	static final String[] SCHEME = { " 99TC  L 0.0", " 99TC  L 613.9     2", " 99TC  G 613.9     1",
			" 99TC  L 1000.0    3", String.format("%-79s?", " 99TC  G 1000.0    3"), " 99TC  L 1261.4    3",
			" 99TC  G 647.52    2", " 99TC  L 1880.2    4", " 99TC  G 618.8", " 99TC  G 880.2     2",
			" 99TC  L 2500      5", " 99TC  G 300       1" };

	/**
	 * Built once, on the first call to level, and then reused; a later call with other lines keeps
	 * the first scheme, so edits made to its fields stay in force for the rest of the test.
	 */
	EnsdfWrapGTOL wrap;
	GammaPathFinder finder;

	/* the wrapped scheme and a finder started at level i */
	LevelWrapGTOL level(String[] lines, int i) {
		if (wrap == null) {
			ENSDF ens = new ENSDF();
			ens.setValues(new Vector<String>(Arrays.asList(lines)));
			wrap = new EnsdfWrapGTOL(ens);
		}
		// Only the finder is rebuilt on each call, started at level i, while the shared wrap is
		// kept.
		finder = new GammaPathFinder(wrap, wrap.levelWrapAt(i));
		return wrap.levelWrapAt(i);
	}

	@After
	public void resetFlags() {
		GLSCControl.surppressQueGam = false;
		GLSCControl.surppressAssumedGam = false;
	}

	@Test
	public void pathsOfOneLevel() {
		LevelWrapGTOL lev = level(SCHEME, 4);
		// The first path is 618.8 to 1261.4, 647.52 to 613.9, then 613.9 to 0. The second is 880.2
		// to 1000.0, then 1000.0 to 0.
		assertEquals("[1880.2-1261.4-613.9-0.0, 1880.2-1000.0-0.0]", finder.findAllPathsToFixedLevel(wrap, lev).toString());
		assertTrue(finder.hasGoodPathToFixedLevelWithDEG(lev));
	}

	@Test
	public void downwardAndUpwardSteps() {
		LevelWrapGTOL lev = level(SCHEME, 1);
		// up 647.52 and 618.8, then down 880.2 and 1000.0
		assertEquals("[613.9-0.0, 613.9-1261.4-1880.2-1000.0-0.0]", finder.findAllPathsToFixedLevel(lev).toString());
		// The only gamma feeding 613.9 is the 647.52 one from 1261.4.
		GammaWrapGTOL up = lev.feedingGammaWrapsV().get(0);
		assertTrue(finder.hasAnyPathToFixedLevel(lev, up));
		// The same gamma, checked from 1880.2, gives no path, because 1880.2 neither emits it nor
		// is fed by it.
		assertFalse(finder.hasAnyPathToFixedLevel(wrap.levelWrapAt(4), up));
		// a level emitting no placed gamma is fixed: the ground state and 2500 (300 has no final level)
		assertTrue(wrap.levelWrapAt(0).isFixed() && wrap.levelWrapAt(5).isFixed());
		// FLI -1 marks the 300 gamma as having no final level, since 2500 - 300 = 2200 and no
		// level sits there.
		assertEquals(-1, wrap.levelWrapAt(5).level.gammaAt(0).FLI());
		assertEquals(0, finder.findAllPathsToFixedLevel(wrap.levelWrapAt(5)).size());
		// The scheme has six levels, so index 6 yields null rather than an exception.
		assertNull(wrap.levelWrapAt(6));
		// merge joins only a path starting where this one ends
		GammaPathToFixedLevel p = new GammaPathToFixedLevel(), q = new GammaPathToFixedLevel();
		p.addGamma(up, false, lev);
		p.setStartLevel(lev);
		p.setEndLevel(wrap.levelWrapAt(3));
		q.addGamma(wrap.levelWrapAt(4).realGammaWrapsV.get(1), true, wrap.levelWrapAt(4));
		q.setStartLevel(wrap.levelWrapAt(4));
		q.setEndLevel(wrap.levelWrapAt(2));
		// p ends at 1261.4 but q starts at 1880.2, so merge returns null.
		assertNull(p.merge(q));
		// Adding 618.8 takes p up to 1880.2, where q starts, so the two paths now join.
		p.addGamma(wrap.levelWrapAt(3).feedingGammaWrapsV.get(0), false, wrap.levelWrapAt(3));
		p.setEndLevel(wrap.levelWrapAt(4));
		assertEquals("613.9-1261.4-1880.2-1000.0", p.merge(q).toString());
		p.removeLastGamma();
		assertEquals("613.9-1261.4", p.toString());
		// Once both gammas are removed the path prints as an empty string, not as its start level.
		p.removeLastGamma();
		assertEquals("", p.toString());
	}

	@Test
	public void pathThroughOneGamma() {
		// 300.0 -> 100.0 -> 0.0: up the 200.0 gamma from 100.0 the only way on is back through 100.0
		level(new String[] { " 99TC  L 0.0", " 99TC  L 100.0     1", " 99TC  G 100.0     1", " 99TC  L 300.0     1", " 99TC  G 200.0     1" }, 0);
		LevelWrapGTOL lev = wrap.levelWrapAt(1);
		GammaWrapGTOL up = lev.feedingGammaWrapsV().get(0);
		assertFalse(finder.hasAnyPathToFixedLevel(lev, up));
		assertFalse(finder.hasGoodPathToFixedLevel(lev, up));
		assertTrue(finder.hasGoodPathToFixedLevel(lev, lev.realGammaWrapsV().get(0)));
	}

	@Test
	public void deduplication() {
		// two gammas from 100.0 both end at 0: one path
		level(new String[] { " 99TC  L 0.0", " 99TC  L 100.0     1", " 99TC  G 100.0     1", " 99TC  G 101.0     1" }, 1);
		assertEquals(2, wrap.levelWrapAt(1).realGammaWrapsV().size());
		assertEquals("[100.0-0.0]", finder.findAllPathsToFixedLevel(wrap.levelWrapAt(1)).toString());
	}

	@Test
	public void suppressionFlags() {
		GLSCControl.surppressQueGam = true;
		// from 1000.0 the "?" gamma is skipped, but 880.2 up and the other cascade down remain
		LevelWrapGTOL lev = level(SCHEME, 2);
		// With questionable gammas suppressed, 1000.0 still reaches 0 by going up 880.2 to 1880.2
		// and then down the 1261.4 cascade.
		assertTrue(finder.hasGoodPathToFixedLevel(lev));
		lev = level(SCHEME, 4);
		assertEquals("[1880.2-1261.4-613.9-0.0]", finder.findGoodPathsToFixedLevel(lev).toString());
		// This edits the 613.9 gamma inside the shared wrap. QUEG "S" changes nothing while
		// surppressAssumedGam is off, but once that flag is set the only remaining cascade is
		// removed and no good path is left.
		wrap.levelWrapAt(1).level.gammaAt(0).fieldsMap().put("QUEG", "S");
		assertTrue(finder.hasGoodPathToFixedLevel(lev));
		GLSCControl.surppressAssumedGam = true;
		assertEquals(0, finder.findGoodPathsToFixedLevel(lev).size());
		assertFalse(finder.hasGoodPathToFixedLevel(lev));
		GLSCControl.surppressQueGam = false;
		// Lifting the questionable flag alone brings back the 1000.0 route.
		assertEquals("[1880.2-1000.0-0.0]", finder.findGoodPathsToFixedLevel(lev).toString());
	}

	@Test
	public void uncertaintyFilters() {
		LevelWrapGTOL lev = level(SCHEME, 4);
		// 618.8 has no uncertainty
		assertEquals("[1880.2-1000.0-0.0]", finder.findAllPathsToFixedLevelWithDEG(lev).toString());
		assertTrue(finder.hasAnyPathToFixedLevelWithDEG(lev));
		GLSCControl.surppressQueGam = true;
		// The only DEG path runs through the questionable 1000.0 gamma, so no good DEG path
		// survives, though an "any" DEG path still exists.
		assertEquals(0, finder.findGoodPathsToFixedLevelWithDEG(lev).size());
		assertFalse(finder.hasGoodPathToFixedLevelWithDEG(lev));
		assertTrue(finder.hasAnyPathToFixedLevelWithDEG(lev));
	}

	@Test
	public void maxDecimals() {
		LevelWrapGTOL lev = level(SCHEME, 4);
		// 618.8 counts with 1 in its last digit, so the path through 647.52 gives 2
		Vector<GammaPathToFixedLevel> paths = finder.findAllPathsToFixedLevel(lev);
		// Of the path values, 647.52 has the most decimals, two.
		assertEquals(2, finder.findMaxNDecimalsAfterDotFromAllPaths(paths));
		// Setting DEG to AP on 618.8, the first gamma of 1880.2, leaves 1, the most decimals in
		// the other cascade (880.2, 1000.0).
		wrap.levelWrapAt(4).level.gammaAt(0).fieldsMap().put("DEG", "AP");
		assertEquals(1, finder.findMaxNDecimalsAfterDotFromAllPaths(paths));
		// An empty list of paths gives -1.
		assertEquals(-1, finder.findMaxNDecimalsAfterDotFromAllPaths(new Vector<GammaPathToFixedLevel>()));
	}
}
