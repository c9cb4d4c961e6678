/*
 * Loads card lines with MassChain, wraps the first dataset in ENSDFWrap, and checks two things:
 * how level flags in column 77 map to BAND, SEQ and BANDNUM through the BAND(x) and SEQ(x)
 * comments, and how gammas get initial level, final level and feeding lists.
 */
package privavik.ensdf;

import static org.junit.Assert.*;

import ensdfparser.nds.ensdf.MassChain;
import privavik.Samples;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ENSDFWrapTest {

	static ENSDFWrap wrap(String... lines) {
		MassChain mc = new MassChain();
		mc.load(new Vector<String>(Arrays.asList(lines)));
		return new ENSDFWrap(mc.getENSDF(0));
	}

	@Test
	public void bandsAreNumberedInOrderOfFirstAppearance() {
		// %-76s pads the level card so the flag letter lands in column 77.
		String lev = "%-76s%s";
		ENSDFWrap ens = wrap(" 60NI cL SEQ(B)$seq", " 60NI cL BAND(A)$band", String.format(lev, " 60NI  L 0.0", "C"),
				String.format(lev, " 60NI  L 100", "B"), String.format(lev, " 60NI  L 200", "A"), String.format(lev, " 60NI  L 300", "B"));
		String s = "";
		for (LevelWrap lw : ens.levelWrapsV())
			s += lw.get("BAND") + "/" + lw.get("SEQ") + "/" + lw.get("BANDNUM") + " ";
		// C matches no comment, so all three fields are empty. Numbering follows first appearance
		// over bands and sequences alike: B at 100 gets 0 and A at 200 gets 1.
		assertEquals("// /B/0 A//1 /B/0 ", s);
		assertTrue(ens.hasBand());
		assertFalse(wrap(Samples.DECAY).hasBand());
	}

	@Test
	public void placementFillsInitialFinalAndFeedings() {
		ENSDFWrap ens = wrap(Samples.ADOPTED);
		assertEquals(6, ens.gammaWrapsV().size());
		GammaWrap g = ens.levelWrapsV().get(3).gammaWrapsV().get(0);
		// Level index 3 is 2505.753 and its first gamma, 347.14, ends at index 2, 2158.632.
		assertEquals("347.14 3 2 2505.753 4+ 2158.632 2+", g.ES() + " " + g.ILI() + " " + g.FLI() + " " + g.get("ELI") + " "
				+ g.get("JI") + " " + g.get("ELF") + " " + g.get("JF"));
		assertEquals(Arrays.asList(g), ens.levelWrapsV().get(2).feedingGammasV());
		// Level index 4 is 3000, whose 1700 gamma has no final level, so ELF is empty.
		assertEquals("", ens.levelWrapsV().get(4).gammaWrapsV().get(0).get("ELF"));
		assertEquals(Arrays.asList("General comment on 60Ni"), ens.header().generalComments());
		// After sorting, 347.14, the lowest of the six energies, comes first.
		Util.sortGammas(ens.gammaWrapsV());
		assertEquals("347.14", ens.gammaWrapsV().get(0).ES());
	}
}
