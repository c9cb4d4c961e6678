/*
 * Checks ENSDF parsing: record fields, continuation and comment cards, flags, XREF and $-separated
 * values, asymmetric T1/2 limits, placement of gammas on final levels by energy and offset, and
 * how a mass chain splits lines into datasets.
 */
package ensdfparser.ensdf;

import static org.junit.Assert.*;

import ensdfparser.nds.ensdf.MassChain;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class ENSDFTest {

	static ENSDF parse(String text) {
		ENSDF ens = new ENSDF();
		ens.setValues(new Vector<String>(Arrays.asList(text.split("\n"))));
		return ens;
	}

	@Test
	public void recordsContinuationsAndComments() {
		// lines keep their "\r" as in the ruler test; comments attach to the record before them
		ENSDF ens = parse(" 60NI    60CO B- DECAY                 2013BR01\r\n"
				+ " 60NI cL General level comment\r\n"
				+ String.format("%-79s?\r\n", " 60NI  G 100.0     1 5.0     5")
				+ " 60NI  L 1332.514  4 2+                0.259 S   +7-5\r\n"
				+ " 60NI cL T$from 1990AB01 and\r\n"
				+ " 60NI2cL 1991CD02\r\n"
				+ " 60NIF L FLAG=N\r\n"
				+ " 60NI2 L XREF=AB$BE2W<12$B(E2)WUP AP 3.4\r\n"
				+ " 60NI dL Documented\r\n"
				+ " 60NI  XArecord type not read\r\n"
				+ " 60NI  B 317.32    2199.88   3           7.512   2\r\n");
		assertEquals(60, ens.nucleus().A());
		assertEquals("Ni", ens.nucleus().En());
		assertEquals(28, ens.nucleus().Z());
		assertEquals("60CO B- DECAY", ens.idRecord().get("DSID"));
		assertEquals(Arrays.asList("General level comment"), ens.comments("L"));
		assertEquals("?", ens.unpGammasV().get(0).q());
		assertEquals(-1, ens.unpGammasV().get(0).ILI());
		Level lev = ens.levelAt(0);
		assertEquals("1332.514 4 2+ 0.259 S +7-5", lev.ES() + " " + lev.get("DEL") + " " + lev.JPI() + " " + lev.get("T") + " "
				+ lev.get("TU") + " " + lev.get("DT"));
		// Read in units of the last digit, +7-5 on 0.259 gives an upper value of 0.266 and a lower
		// of 0.254.
		assertEquals(0.266, lev.T12UpperD(), 1e-9);
		assertEquals(0.254, lev.T12LowerD(), 1e-9);
		assertEquals(Arrays.asList("T$from 1990AB01 and 1991CD02"), lev.commentsV());
		assertEquals(Arrays.asList("Documented"), lev.documentsV());
		// BE2W<12 is read as 12 with LT, and B(E2)WUP AP 3.4 as 3.4 with AP.
		assertEquals("N AB 12 LT 3.4 AP", lev.get("FLAG") + " " + lev.get("XREF") + " " + lev.get("BE2W") + " " + lev.get("DBE2W")
				+ " " + lev.get("B(E2)WUP") + " " + lev.get("DB(E2)WUP"));
		assertEquals("B", ens.decayType());
		assertEquals("99.88", lev.decaysV().get(0).get("IB"));
		assertTrue(ens.getMessage().contains("record type not read"));
	}

	@Test
	public void gammasArePlacedOnTheNearestFinalLevelOfTheSameOffset() {
		ENSDF ens = parse(" 60NI  L 0.0\n 60NI  L 100.0\n 60NI  L X\n 60NI  L 1000.0+X\n"
				+ " 60NI  G 1000.5\n 60NI  G 900.0\n 60NI  G 50\n");
		Level lev = ens.levelAt(3);
		// All three gammas fall under the 1000.0+X level, so their final energies are about X,
		// 100+X and 950+X; only a level with the same offset can match.
		assertEquals(3, lev.gammaAt(0).ILI());
		assertEquals(2, lev.gammaAt(0).FLI()); // X, not the ground state
		assertEquals(-1, lev.gammaAt(1).FLI()); // 100+X does not exist
		assertEquals(-1, lev.gammaAt(2).FLI());
		assertEquals(-1, lev.T12D(), 0);
	}

	@Test
	public void massChainSplitsDatasetsAtBlankLines() {
		MassChain mc = new MassChain();
		mc.load(new Vector<String>(Arrays.asList(" 60NI    A", " 60NI  L 0.0", "", "  ", " 60CO    B", "")));
		// The blank line and the whitespace-only line both end datasets without adding an empty
		// one, so two datasets are left.
		assertEquals(2, mc.nENSDF());
		assertEquals("60CO", mc.getENSDF(1).NUCID());
		// Loading an empty list replaces the earlier datasets, so index 0 is out of range.
		mc.load(new Vector<String>());
		try {
			mc.getENSDF(0);
			fail();
		} catch (IndexOutOfBoundsException e) {
		}
	}
}
