package ruler.calc;

import ensdfparser.calc.GammaBranch;
import ensdfparser.calc.MCErrorPropagation;
import ensdfparser.calc.MCErrorPropagation.Param;
import ensdfparser.calc.ResultOfUncertainties;
import ensdfparser.calc.XDX;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;

import java.util.Vector;

/**
 * Reduced transition probabilities in Weisskopf units from a level half-life and its gamma
 * branches, and the inverse: the half-life or the mixing ratio from a B(XL). Energies in keV, times
 * in s, branchings in percent. The gamma rate of a multipole component is lambda = C E^(2L+1) B (E in
 * MeV, B in e^2 fm^2L or muN^2 fm^(2L-2)), and lambda = ln2 / (partial half-life), where the partial
 * half-life is T1/2(level) / (br/100/(1+alpha) * w), w = 1/(1+d^2) for the L component and
 * d^2/(1+d^2) for L+1 (1 for a pure one).
 */
public class BXLCalculator {
	private static final double LN2 = Math.log(2);
	private static final double[] CE = { 1.587e15, 1.223e9, 5.698e2, 1.694e-4 };
	private static final double[] CM = { 1.779e13, 1.371e7, 6.387, 1.899e-6 };

	private double A = 0;
	private int Z = 0;
	private XDX t12 = new XDX();
	private String t12Relation = "", groundStateJPI = "0";
	private Vector<GammaBranch> branchesV = new Vector<GammaBranch>();
	/**
	 * The defaults come from RULERControl when the object is built; the setters override them.
	 */
	private int nSample = RULERControl.NPSample;
	private boolean isUseInputCC = RULERControl.isUseInputCC, isUseSymmetrized = RULERControl.isUseSymmetrized;
	private float errorLimit = RULERControl.errorPropagationLimit;
	/** conversion coefficient used by the 7-argument BXLW_base */
	public double cc = 0;

	public void setMass(double a) {
		A = a;
	}

	public double mass() {
		return A;
	}

	/** Z for BrIcc coefficients (used when input coefficients are not). */
	public void setZ(int z) {
		Z = z;
	}

	public void setT12(double t, double dt) {
		setT12(t, dt, dt);
	}

	public void setT12(double t, double dtu, double dtl) {
		t12 = new XDX(t, dtu, dtl);
	}

	public XDX T12() {
		return t12;
	}

	public String T12Relation() {
		return t12Relation;
	}

	/** J-pi of the ground state, for B(XL) up (default "0"). */
	public void setGroundStateJPI(String jpi) {
		groundStateJPI = jpi;
	}

	public void setNumberOfSample(int n) {
		nSample = n;
	}

	public void setIsUseInputCC(boolean b) {
		isUseInputCC = b;
	}

	public void setIsUseSymmetrized(boolean b) {
		isUseSymmetrized = b;
	}

	public void setErrorPropationLimit(float limit) {
		errorLimit = limit;
	}

	public void addGammaBranch(String eg, String deg, String ri, String dri, String mult, String mr, String dmr,
			String cc, String dcc) {
		branchesV.add(new GammaBranch(eg, deg, ri, dri, mult, mr, dmr, cc, dcc, "", ""));
	}

	/** Adds the level's gammas, and takes its half-life when it has one. */
	public void addGammaBranches(Level lev) {
		for (int i = 0; i < lev.nGammas(); i++)
			branchesV.add(new GammaBranch(lev.gammaAt(i)));
		// The half-life uncertainties come from the level's upper and lower bounds. Without a
		// positive T1/2 the current t12 stays.
		if (lev.T12D() > 0) {
			setT12(lev.T12D(), lev.T12UpperD() - lev.T12D(), lev.T12D() - lev.T12LowerD());
			t12Relation = GammaBranch.relation(lev.get("DT"));
		}
	}

	public int nBranches() {
		return branchesV.size();
	}

	public GammaBranch branchAt(int i) {
		return branchesV.get(i);
	}

	/**
	 * Branchings in percent from the total intensities TI, or RI(1+CC) where TI is absent (with
	 * BrIcc coefficients first when input ones are not used and BrIcc works). A lone gamma without
	 * intensity gets 100%, one among others 0.
	 */
	public void calculateBranchingsFromTI() {
		// The BriccCalculator constructor sets gb.cc as a side effect, so the object itself is not
		// kept.
		if (!isUseInputCC && Z > 0 && RULERControl.isGoodBriccs)
			for (GammaBranch gb : branchesV)
				new BriccCalculator(gb, Z);
		int n = branchesV.size();
		XDX[] I = new XDX[n];
		double s = 0;
		for (int i = 0; i < n; i++) {
			I[i] = branchesV.get(i).intensity();
			s += I[i] == null ? 0 : I[i].x;
		}
		for (int i = 0; i < n; i++) {
			GammaBranch gb = branchesV.get(i);
			gb.dbru_ex = gb.dbrl_ex = 0;
			// With no intensity, or a total of zero, a lone gamma gets 100% and any other gamma 0,
			// both with zero uncertainty.
			if (I[i] == null || s <= 0) {
				gb.br = n == 1 ? 100 : 0;
				continue;
			}
			// These are the partial derivatives of br = I_i/s: (s-I_i)/s^2 by I_i and -I_i/s^2 by
			// each I_j. Raising another intensity lowers br, so the upper error uses the other
			// branches' lower errors. For 60(6) and 40(4): br=60, error =
			// 100*sqrt(0.024^2+0.024^2) = 3.4.
			double a = (s - I[i].x) / (s * s), b = I[i].x / (s * s);
			double u = sq(a * I[i].dxu), l = sq(a * I[i].dxl);
			for (int j = 0; j < n; j++)
				if (j != i && I[j] != null) {
					u += sq(b * I[j].dxl);
					l += sq(b * I[j].dxu);
				}
			gb.br = 100 * I[i].x / s;
			gb.dbru_ex = 100 * Math.sqrt(u);
			gb.dbrl_ex = 100 * Math.sqrt(l);
		}
	}

	private static double sq(double x) {
		return x * x;
	}

	/** Weisskopf estimate: e^2 fm^2L for EL, muN^2 fm^(2L-2) for ML. */
	public static double weisskopfB(char type, int L, double A) {
		// For E2 at A=100: 1.2^4/(4pi) * (3/5)^2 * 100^(4/3) = 27.6 e^2 fm^4.
		double f = sq(3.0 / (L + 3));
		return type == 'E' ? Math.pow(1.2, 2 * L) / (4 * Math.PI) * f * Math.pow(A, 2.0 * L / 3)
				: 10 / Math.PI * Math.pow(1.2, 2 * L - 2) * f * Math.pow(A, (2.0 * L - 2) / 3);
	}

	/** Gamma rate (1/s) for B = 1 W.u. at energy eg (keV); NaN for L outside 1..4. */
	public double weisskopfRate(char type, int L, double eg) {
		if (L < 1 || L > 4 || (type != 'E' && type != 'M'))
			return Double.NaN;
		// eg is in keV and the formula takes MeV.
		return (type == 'E' ? CE : CM)[L - 1] * Math.pow(eg / 1000, 2 * L + 1) * weisskopfB(type, L, A);
	}

	public double T12EL_SP(double eg, int L) {
		return LN2 / weisskopfRate('E', L, eg);
	}

	public double T12ML_SP(double eg, int L) {
		return LN2 / weisskopfRate('M', L, eg);
	}

	/** Share of a multipole component: part "L" 1/(1+d^2), "L+1" d^2/(1+d^2), else (pure) 1. */
	public static double fraction(double mr, String part) {
		double d2 = mr * mr;
		// d=0.5 gives 0.8 for "L" and 0.2 for "L+1".
		return "L".equals(part) ? 1 / (1 + d2) : "L+1".equals(part) ? d2 / (1 + d2) : 1;
	}

	/** B(XL) in W.u. of one component (mult "E2", "M1", ...), with the coefficient cc of this calculator. */
	public double BXLW_base(double e, double t, double br, double mr, int L, String part, String mult) {
		return BXLW_base(e, t, br, mr, cc, L, part, mult);
	}

	public double BXLW_base(double e, double t, double br, double mr, double cc, int L, String part, String mult) {
		return LN2 / t * br / 100 / (1 + cc) * fraction(mr, part) / weisskopfRate(mult.charAt(0), L, e);
	}

	/** Level half-life from the B(XL) in W.u. of one component. */
	public double T12_base(double e, double bxlw, double br, double mr, double cc, int L, String part, String mult) {
		return LN2 * br / 100 / (1 + cc) * fraction(mr, part) / (bxlw * weisskopfRate(mult.charAt(0), L, e));
	}

	/** |mixing ratio| from the B(XL) in W.u. of the L or L+1 component; NaN when there is none. */
	public double MR_base(double e, double t, double bxlw, double br, double cc, int L, String part, String mult) {
		// w is the component share needed to give bxlw. Only 0 < w < 1 has a real mixing ratio.
		// For part "L", w = 1/(1+d^2), so d^2 = (1-w)/w.
		double w = bxlw * weisskopfRate(mult.charAt(0), L, e) * t / LN2 / (br / 100 / (1 + cc));
		if (!(w > 0 && w < 1))
			return Double.NaN;
		return Math.sqrt("L".equals(part) ? (1 - w) / w : w / (1 - w));
	}

	/**
	 * One of "BXL" (B(XL) in W.u.), "T" (level half-life, s) or "MR" (|mixing ratio|) from the
	 * others, for the multipole component mult ("E2") that is part "" (pure), "L" or "L+1" of the
	 * transition. The target's own input and mr of a pure component may be null (no mr: taken as pure);
	 * a missing cc is 0.
	 * Input names in largeErrorMap of gb (may be null): EG, T12, BXLW, BR, MR, CC.
	 */
	public ResultOfUncertainties calculate(String target, XDX e, XDX t, XDX bxlw, XDX br, XDX mr, XDX cc, String mult,
			String part0, GammaBranch gb) {
		int L = mult.charAt(1) - '0';
		// Without a mixing ratio the component is taken as pure, except when the mixing ratio is
		// the target.
		String part = mr == null && !target.equals("MR") ? "" : part0;
		Vector<Param> ps = new Vector<Param>();
		// The order EG, T12, BXLW, BR, MR, CC must match p[0]..p[5] in the functions below.
		ps.add(param("EG", e, 0, Double.MAX_VALUE));
		ps.add(param("T12", t, t == null ? 0 : t.x / 1000, Double.MAX_VALUE));
		ps.add(param("BXLW", bxlw, bxlw == null ? 0 : bxlw.x / 1000, Double.MAX_VALUE));
		ps.add(param("BR", br, br == null ? 0 : br.x / 1000, 100));
		// Only d^2 is used, so a negative mixing ratio is mirrored with its errors swapped. A pure
		// component drops MR.
		XDX m = mr == null || part.isEmpty() || mr.x >= 0 ? (part.isEmpty() ? null : mr) : new XDX(-mr.x, mr.dxl, mr.dxu);
		ps.add(param("MR", m, 0, Double.MAX_VALUE));
		ps.add(param("CC", cc, 0, Double.MAX_VALUE));
		MCErrorPropagation.FunctionMD f = target.equals("T") ? p -> T12_base(p[0], p[2], p[3], p[4], p[5], L, part, mult)
				: target.equals("MR") ? p -> MR_base(p[0], p[1], p[2], p[3], p[5], L, part, mult)
						: p -> BXLW_base(p[0], p[1], p[3], p[4], p[5], L, part, mult);
		return propagate(f, ps, gb);
	}

	private Param param(String name, XDX x, double min, double max) {
		if (x == null)
			return new Param(name, 0, 0, 0, 0, 0);
		double u = x.dxu, l = x.dxl;
		if (isUseSymmetrized)
			u = l = Math.max(u, l);
		// The lower bound never lies above the value itself.
		return new Param(name, x.x, u, l, Math.min(min, x.x), max);
	}

	/**
	 * f and its uncertainty from parameters with asymmetric errors: normal (each parameter moved
	 * by its error alone, the changes added in quadrature above and below), extreme (the largest
	 * and smallest f over the corners of the parameter ranges) and Monte Carlo. Parameters whose
	 * relative error is above the limit go into gb.largeErrorMap and rule out the normal result.
	 */
	public ResultOfUncertainties propagate(MCErrorPropagation.FunctionMD f, Vector<Param> ps, GammaBranch gb) {
		ResultOfUncertainties r = new ResultOfUncertainties();
		int n = ps.size();
		double[] v = new double[n], lo = new double[n], hi = new double[n];
		for (int i = 0; i < n; i++) {
			Param p = ps.get(i);
			v[i] = p.v;
			// Each parameter's range is clipped to its [min, max].
			lo[i] = Math.max(p.min, p.v - p.dvl);
			hi[i] = Math.min(p.max, p.v + p.dvu);
		}
		double f0 = f.value(v), su = 0, sl = 0, fmax = f0, fmin = f0;
		for (int i = 0; i < n; i++) {
			Param p = ps.get(i);
			if (p.dvu == 0 && p.dvl == 0)
				continue;
			if (Math.max(p.dvu, p.dvl) > errorLimit * Math.abs(p.v)) {
				r.canUseNormalError = false;
				if (gb != null)
					gb.largeErrorMap.put(p.name, new XDX(p.v, p.dvu / Math.abs(p.v), p.dvl / Math.abs(p.v)));
			}
			double[] w = v.clone();
			w[i] = hi[i];
			double a = f.value(w) - f0;
			w[i] = lo[i];
			double b = f.value(w) - f0;
			// The larger upward change of f goes to the upper error and the larger downward change
			// to the lower, whichever way the parameter moved.
			su += sq(Math.max(0, Math.max(a, b)));
			sl += sq(Math.min(0, Math.min(a, b)));
		}
		r.normalError = new XDX(f0, Math.sqrt(su), Math.sqrt(sl));
		// There are 2^n corners, so 64 evaluations for the six parameters of calculate(). Results
		// that are NaN or infinite are skipped.
		for (int mask = 0; mask < (1 << n); mask++) {
			double[] w = new double[n];
			for (int i = 0; i < n; i++)
				w[i] = (mask >> i & 1) == 1 ? hi[i] : lo[i];
			double y = f.value(w);
			if (!Double.isNaN(y) && !Double.isInfinite(y)) {
				fmax = Math.max(fmax, y);
				fmin = Math.min(fmin, y);
			}
		}
		r.extremeError = new XDX(f0, fmax - f0, f0 - fmin);
		MCErrorPropagation mc = new MCErrorPropagation(nSample);
		for (Param p : ps)
			mc.addParam(p.name, p.v, p.dvu, p.dvl, p.min, p.max);
		mc.setFunction(f);
		mc.doWork();
		Param m = mc.getResult();
		// When the central value is NaN the Monte-Carlo result is NaN in every field.
		r.MCError = Double.isNaN(f0) ? new XDX(f0, f0, f0) : new XDX(m.v, m.dvu, m.dvl);
		return r;
	}

	/** B(XL) in W.u. of a component of a branch, from the half-life set here. */
	public ResultOfUncertainties calculateBXLW(GammaBranch gb, String mult, String part) {
		return calculate("BXL", gb.e, t12, null, new XDX(gb.br, gb.dbru_ex, gb.dbrl_ex), gb.mr, gb.cc, mult, part, gb);
	}

	/**
	 * "<" or ">" when the B(XL) of a component of a branch is only a limit (from a limit on T1/2,
	 * intensity or mixing ratio), "?" when the limits point both ways, else "".
	 */
	public String limitOf(GammaBranch gb, String part) {
		String s = "";
		// B is proportional to 1/T1/2, so a T1/2 limit turns around; B grows with intensity, so an
		// intensity limit keeps its direction. The "L" share falls as |d| grows, so its limit
		// turns around and the "L+1" limit does not.
		s += flip(t12Relation);
		s += GammaBranch.relation(gb.TIS.isEmpty() ? gb.DRIS : gb.DTIS);
		String m = GammaBranch.relation(gb.DMRS);
		s += "L".equals(part) ? flip(m) : "L+1".equals(part) ? m : "";
		s = s.replace("~", "");
		// The first relation found is used; "<" together with ">" gives "?".
		return s.contains("<") && s.contains(">") ? "?" : s.isEmpty() ? "" : s.substring(0, 1);
	}

	private static String flip(String rel) {
		return rel.equals("<") ? ">" : rel.equals(">") ? "<" : "";
	}

	/* B(XL) down in W.u. of the gamma from the level to the ground state from B(XL) up in e^2 b^L (EL)
	 * or muN^2 b^(L-1) (ML): B(up) = B(down) (2J(level)+1)/(2J(ground state)+1), 1 b = 100 fm^2. */
	private XDX downW(String b, String db, Level level, int L, String type) {
		XDX up = GammaBranch.value(b, db);
		if (up == null)
			return null;
		// 1 b = 100 fm^2, so b^L becomes 100^L fm^2L. For E2 from a 2+ level to a 0+ ground state,
		// k = 100^2 * 1/5 / B_W.
		double k = Math.pow(100, type.equals("E") ? L : L - 1) * (2 * Level.spin(groundStateJPI) + 1)
				/ (2 * Level.spin(level.JPI()) + 1) / weisskopfB(type.charAt(0), L, A);
		return new XDX(up.x * k, up.dxu * k, up.dxl * k);
	}

	private GammaBranch branchOf(Level level, Gamma gamma) {
		// The branches are rebuilt from this level alone, which also takes its half-life into t12.
		// When gamma is not among them, the first branch is used.
		branchesV.clear();
		addGammaBranches(level);
		calculateBranchingsFromTI();
		for (GammaBranch gb : branchesV)
			if (gb.gamma == gamma)
				return gb;
		return branchesV.isEmpty() ? null : branchesV.get(0);
	}

	/** Level half-life (s) from B(XL) up of the component (L, part "L"/"L+1"/"", type "E"/"M") of gamma. */
	public ResultOfUncertainties calculateT12FromBXLUP_standalone(String b, String db, Level level, Gamma gamma, int L,
			String part, String type) {
		GammaBranch gb = branchOf(level, gamma);
		return calculate("T", gb.e, null, downW(b, db, level, L, type), new XDX(gb.br, gb.dbru_ex, gb.dbrl_ex), gb.mr,
				gb.cc, type + L, part, gb);
	}

	/** |Mixing ratio| of gamma from B(XL) up of its component (L, part, type) and the level half-life. */
	public ResultOfUncertainties calculateMRFromBXLUP_standalone(String b, String db, Level level, Gamma gamma, int L,
			String part, String type) {
		GammaBranch gb = branchOf(level, gamma);
		return calculate("MR", gb.e, t12, downW(b, db, level, L, type), new XDX(gb.br, gb.dbru_ex, gb.dbrl_ex), null,
				gb.cc, type + L, part, gb);
	}
}
