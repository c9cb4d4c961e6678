package ruler.calc;

import ensdfparser.calc.GammaBranch;
import ensdfparser.calc.ResultOfUncertainties;
import ensdfparser.calc.XDX;
import ensdfparser.ensdf.SDS2XDX;

/**
 * Report lines of the B(XL)W calculation of one level, one per gamma, with the options of
 * RULERControl. The theory-DCC setters write RULERControl, which BriccCalculator reads.
 */
public class BXLCalcWrap {
	/* recommended upper limits (W.u.) for A <= 44, 45-150 and above, E1..E4 then M1..M4 (NaN: none),
	 * after Endt's compilations */
	private static final double[][] RUL = { { 0.3, 100, 100, Double.NaN, 10, 3, 10, Double.NaN },
			{ 0.01, 300, 100, 100, 3, 1, 10, 30 }, { 0.01, 1000, 100, 100, 2, 1, 10, 30 } };

	private final BXLCalculator calc;
	/**
	 * The options are copied from RULERControl when the object is built, so later changes there do
	 * not reach this object. The theory-DCC setters below do write the static fields and affect
	 * all calculations.
	 */
	private boolean isPrintRULComparison = RULERControl.isPrintRULComparison;
	private boolean isSuppressBXLWLimit = RULERControl.isSuppressBXLWLimit;
	private boolean isSkipMultWithoutMR = RULERControl.isSkipMultWithoutMR;
	private String adoptedErrorOption = RULERControl.adoptedErrorOption;

	public BXLCalcWrap(BXLCalculator calc) {
		this.calc = calc;
	}

	public void setIsPrintRULComparison(boolean b) {
		isPrintRULComparison = b;
	}

	public void setIsSuppressBXLWLimit(boolean b) {
		isSuppressBXLWLimit = b;
	}

	public void setIsSkipMultWithoutMR(boolean b) {
		isSkipMultWithoutMR = b;
	}

	public void setTheoryDCC(float percent) {
		RULERControl.theoryDCC = percent;
	}

	public void setTheoryDCCType(String type) {
		RULERControl.theoryDCCType = type;
	}

	/** "AUTO", "NORMAL", "EXTREME" or "MC" */
	public void setAdoptedErrorOption(String option) {
		adoptedErrorOption = option;
	}

	/** The uncertainty chosen by the option and its name. */
	public Object[] adopted(ResultOfUncertainties r) {
		String o = adoptedErrorOption.toUpperCase();
		if (o.equals("EXTREME"))
			return new Object[] { r.extremeError, "extreme" };
		// "AUTO", or any other unknown option, falls back to MC only when normal propagation was
		// ruled out.
		if (o.equals("MC") || (!o.equals("NORMAL") && !r.canUseNormalError))
			return new Object[] { r.MCError, "MC" };
		return new Object[] { r.normalError, "normal" };
	}

	/** A value and its uncertainty in ENSDF style, with a power of ten for small or large values. */
	public static String format(XDX v) {
		if (Double.isNaN(v.x) || Double.isInfinite(v.x))
			return "" + v.x;
		// k is the power of ten for |x| < 1e-3 or >= 1e5: 2.5e-5 gives k=-5 and a mantissa of 2.5.
		// Zero keeps k=0.
		int k = v.x != 0 && (Math.abs(v.x) < 1e-3 || Math.abs(v.x) >= 1e5) ? (int) Math.floor(Math.log10(Math.abs(v.x))) : 0;
		double f = Math.pow(10, -k);
		SDS2XDX s = new SDS2XDX();
		s.setValues(v.x * f, v.dxu * f, v.dxl * f);
		// Without an uncertainty the value gets three significant digits: 123456 becomes "1.23E5".
		if (s.ds().isEmpty())
			return new java.math.BigDecimal(v.x * f).round(new java.math.MathContext(3)).stripTrailingZeros().toPlainString()
					+ (k == 0 ? "" : "E" + k);
		return s.s() + (k == 0 ? "" : "E" + k) + " " + s.ds();
	}

	public static double RUL(String mult, double A) {
		int L = mult.charAt(1) - '0';
		// The row depends on A and the column is E1..E4 (0-3) then M1..M4 (4-7). "M2" with A=100
		// reads row 1, column 5, giving 1 W.u. A mult shorter than two characters throws.
		return L < 1 || L > 4 ? Double.NaN : RUL[A <= 44 ? 0 : A <= 150 ? 1 : 2][(mult.charAt(0) == 'E' ? 0 : 4) + L - 1];
	}

	public String report() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < calc.nBranches(); i++)
			sb.append(lineOf(i)).append("\n");
		return sb.toString();
	}

	/**
	 * EG, multipolarity, branching, CC, MR and B(XL)W of each multipole with its uncertainty and the
	 * method of that uncertainty; or why the gamma is skipped.
	 */
	public String lineOf(int i) {
		GammaBranch gb = calc.branchAt(i);
		StringBuilder sb = new StringBuilder(String.format("  %-12s %-10s", gb.ES + " " + gb.DES, gb.MS));
		// Brackets, parentheses and spaces are dropped; D stands for E1,M1 and Q for E2,M2.
		// "[M1+E2]" becomes "M1+E2".
		String m = gb.MS.toUpperCase().replaceAll("[\\[\\]()\\s]", "").replace("D", "E1,M1").replace("Q", "E2,M2");
		String[] ms = m.split("[+,]");
		// Only exactly two multipoles joined by "+" and given a mixing ratio count as mixed. A
		// comma means alternatives.
		boolean mixed = ms.length == 2 && m.contains("+") && gb.mr != null;
		if (gb.e == null || !(gb.br > 0))
			return sb + " skipped: no " + (gb.e == null ? "energy" : "intensity");
		if (!m.matches("[EM][1-4]([+,][EM][1-4]){0,3}"))
			return sb + " skipped: multipolarity not known";
		if (ms.length > 1 && !mixed && isSkipMultWithoutMR)
			return sb + " skipped: no mixing ratio";
		// ms[0] must be the lower L, which is part "L": "E2+M1" becomes M1, E2.
		if (mixed && ms[1].charAt(1) < ms[0].charAt(1))
			ms = new String[] { ms[1], ms[0] };
		sb.append(" BR=" + format(new XDX(gb.br, gb.dbru_ex, gb.dbrl_ex)) + "%");
		if (gb.cc != null)
			sb.append(" CC=" + format(gb.cc));
		if (mixed)
			sb.append(" MR=" + gb.MRS + " " + gb.DMRS);
		for (int k = 0; k < ms.length; k++) {
			String part = mixed ? (k == 0 ? "L" : "L+1") : "", lim = calc.limitOf(gb, part), name = " B" + ms[k] + "W";
			ResultOfUncertainties r = calc.calculateBXLW(gb, ms[k], part);
			Object[] a = adopted(r);
			XDX x = (XDX) a[0];
			// "?" is never printed as a value. The other limits are printed only when limits are
			// not suppressed, and they show the central value with no uncertainty.
			if (lim.equals("?") || (!lim.isEmpty() && isSuppressBXLWLimit))
				sb.append(name + ": limit, not given");
			else if (!lim.isEmpty())
				sb.append(name + lim + format(new XDX(r.normalError.x, 0, 0)));
			else
				sb.append(name + "=" + format(x) + " (" + a[1] + ")");
			double rul = RUL(ms[k], calc.mass());
			if (isPrintRULComparison && !Double.isNaN(rul))
				sb.append(" RUL=" + rul + (x.x - x.dxl > rul && !lim.equals("<") ? " EXCEEDS RUL" : ""));
		}
		if (ms.length > 1 && !mixed)
			sb.append("  (no MR: each as if pure, upper limits)");
		return sb.toString();
	}
}
