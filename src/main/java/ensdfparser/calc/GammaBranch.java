package ensdfparser.calc;

import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.SDS2XDX;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One de-exciting gamma of a level as the B(XL) calculation needs it: its ENSDF fields as text,
 * their numbers (null when not given), the conversion coefficient in use, and its branching br
 * (percent of the level's decays) with the upper and lower uncertainties dbru_ex and dbrl_ex, which
 * include those of the intensities of all branches. largeErrorMap holds, for each input whose
 * relative uncertainty is above the error-propagation limit, its relative upper and lower errors.
 */
public class GammaBranch {
	public String ES, DES, RIS, DRIS, MS, MRS, DMRS, CCS, DCCS, TIS, DTIS;
	public XDX e, ri, ti, mr, cc;
	public double br, dbru_ex, dbrl_ex;
	public Map<String, XDX> largeErrorMap = new LinkedHashMap<String, XDX>();
	public Gamma gamma;

	public GammaBranch(String eg, String deg, String ri, String dri, String mult, String mr, String dmr, String cc,
			String dcc, String ti, String dti) {
		// Every argument must be non-null, because each is trimmed before it is parsed.
		ES = eg.trim();
		DES = deg.trim();
		RIS = ri.trim();
		DRIS = dri.trim();
		MS = mult.trim();
		MRS = mr.trim();
		DMRS = dmr.trim();
		CCS = cc.trim();
		DCCS = dcc.trim();
		TIS = ti.trim();
		DTIS = dti.trim();
		// A field that is blank or not numeric gives null, so e, ri, ti, mr and cc may each be
		// null.
		e = value(ES, DES);
		this.ri = value(RIS, DRIS);
		this.ti = value(TIS, DTIS);
		this.mr = value(MRS, DMRS);
		this.cc = value(CCS, DCCS);
	}

	public GammaBranch(Gamma g) {
		this(g.ES(), g.DES(), g.get("RI"), g.get("DRI"), g.MS(), g.get("MR"), g.get("DMR"), g.get("CC"), g.get("DCC"),
				g.get("TI"), g.get("DTI"));
		gamma = g;
	}

	/** The number of an ENSDF value and uncertainty, null when not numeric. */
	public static XDX value(String s, String ds) {
		try {
			SDS2XDX v = new SDS2XDX(s, ds);
			return new XDX(v.x(), v.dxu(), v.dxl());
		} catch (Exception ex) {
			return null;
		}
	}

	/** "<", ">", "~" for an ENSDF relation in place of an uncertainty (LT, GE, AP, ...), else "". */
	public static String relation(String ds) {
		String d = ds.trim().toUpperCase();
		// The whole code must match, so a numeric uncertainty or a blank one gives "".
		return d.matches("LT|LE") ? "<" : d.matches("GT|GE") ? ">" : d.matches("AP|CA|SY") ? "~" : "";
	}

	/** Total intensity: TI, else RI(1+CC); null when neither is given. */
	public XDX intensity() {
		if (ti != null)
			return ti;
		if (ri == null)
			return null;
		// A missing CC counts as 0, and only its upper error is used on both sides. For example,
		// RI=10(1) and CC=0.5(1) give 15 with an upper error of hypot(1.5, 1.0)=1.80.
		double c = cc == null ? 0 : cc.x, dc = cc == null ? 0 : cc.dxu;
		return new XDX(ri.x * (1 + c), Math.hypot(ri.dxu * (1 + c), ri.x * dc), Math.hypot(ri.dxl * (1 + c), ri.x * dc));
	}

	public double br() {
		return br;
	}

	public double dbru_ex() {
		return dbru_ex;
	}

	public double dbrl_ex() {
		return dbrl_ex;
	}
}
