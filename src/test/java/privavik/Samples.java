/*
 * Shared ENSDF card images for the tests, plus a helper that writes lines to a file. ADOPTED holds
 * levels flagged for band A and sequence B, a continuation card, comments, a "?" gamma, and a 1700
 * gamma from 3000 whose final energy of 1300 matches no level. DECAY holds a parent card, a
 * normalization card, a Q card and a beta feeding with its own comment.
 */
package privavik;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Small datasets for the tests: adopted levels with a band and a sequence, and a beta decay.
 */
public class Samples {
	/**
	 * The A and B letters at the end of some level cards match the BAND(A) and SEQ(B) comments.
	 * The 3000 level is the last card and emits one gamma.
	 */
	public static final String[] ADOPTED = {
		" 60NI    ADOPTED LEVELS, GAMMAS        2013BR01                  NDS 114  201301",
		" 60NI  H TYP=FUL$AUT=E. Browne, J.K. Tuli$CUT=1-Dec-2012",
		" 60NI c  General comment on 60Ni",
		" 60NI cL BAND(A)$Ground-state band",
		" 60NI cL SEQ(B)$gamma sequence",
		" 60NI cG E,RI$From 60Co decay",
		" 60NI  L 0.0         0+                STABLE                               A",
		" 60NI  L 1332.514  4 2+                0.77 PS   3                          A",
		" 60NI2 L XREF=AB",
		" 60NI cL T        $From Coulomb excitation",
		" 60NI  G 1332.492  4 100       E2                      1.28E-42",
		" 60NI2 G BE2W=9.3 4",
		" 60NI  L 2158.632  5 2+                0.59 PS   6                          B",
		" 60NI  G 826.10    3 24.3    5 M1+E2     +2.8    2",
		" 60NI  G 2158.61   3 100     3 E2",
		" 60NI  L 2505.753  4 4+                3.3 PS    7                          A",
		" 60NI  G 347.14    7 0.0076  8 [E2]                                            ?",
		" 60NI  G 1173.228  3 100       E2",
		" 60NI  L 3000",
		" 60NI  G 1700      1 5       1" };

	/**
	 * This dataset has no band flags on its level cards, so code that looks for bands finds none
	 * in it.
	 */
	public static final String[] DECAY = {
		" 60NI    60CO B- DECAY (1925.28 D)     2013BR01                  NDS 114  201301",
		" 60NI  H TYP=FUL$AUT=E. Browne$CUT=1-Dec-2012",
		" 60NI c  Measured by many groups",
		" 60NI cB IB$From intensity balance",
		" 60CO  P 0.0         5+                1925.28 D 14             2822.81   21",
		" 60NI cP Parent comment",
		" 60NI  N 1.0         1.0       1.0       1.0",
		" 60NI  Q -2822.81  2111387.6 3 9532.2  4 -6291.6 5     2012WA38",
		" 60NI  L 0.0         0+                STABLE",
		" 60NI  L 1332.514  4 2+                0.77 PS   3",
		" 60NI  G 1332.492  4 99.9826 6 E2",
		" 60NI  L 2505.753  4 4+                3.3 PS    7",
		" 60NI  B 317.32    2199.88   3           7.512   2",
		" 60NI2 B EAV=95.77 4",
		" 60NI cB Main branch",
		" 60NI  G 1173.228  3 99.85   3 E2" };

	/**
	 * Files.write stores one string per line in UTF-8, creating or truncating the file. The same
	 * File is returned so a caller can chain getPath.
	 */
	public static File write(File f, String... lines) throws Exception {
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}
}
