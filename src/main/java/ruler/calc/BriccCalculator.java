package ruler.calc;

import ensdfparser.calc.BriccsWrap;
import ensdfparser.calc.GammaBranch;
import ensdfparser.calc.XDX;

/**
 * Sets the conversion coefficient of a gamma branch from BrIcc (BriccsWrap), with the theoretical
 * uncertainty of RULERControl (theoryDCC percent; theoryDCCType ADD, REPLACE or NONE). The branch
 * keeps its own coefficient when BrIcc gives none.
 */
public class BriccCalculator {
	public BriccCalculator(GammaBranch gb, int Z) {
		XDX r = BriccsWrap.icc(Z, gb.ES, gb.DES, gb.MS, gb.MRS, gb.DMRS);
		// When BrIcc gives no positive value, the branch keeps its own coefficient.
		if (!(r.x > 0))
			return;
		// th is theoryDCC percent of the coefficient: 1.4% of 0.05 is 0.0007. Only BrIcc's upper
		// error is used, and the result is symmetric.
		double th = r.x * RULERControl.theoryDCC / 100, d = r.dxu;
		if ("ADD".equalsIgnoreCase(RULERControl.theoryDCCType))
			d = Math.hypot(d, th);
		else if ("REPLACE".equalsIgnoreCase(RULERControl.theoryDCCType))
			d = th;
		gb.cc = new XDX(r.x, d, d);
	}
}
