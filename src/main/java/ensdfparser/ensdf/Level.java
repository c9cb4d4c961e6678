package ensdfparser.ensdf;

import java.util.Vector;

/**
 * A level record with the gammas, decays and delayed particles placed under it.
 */
public class Level extends Record {
	private static final String[] UNITS = { "Y", "D", "H", "M", "S", "MS", "US", "NS", "PS", "FS", "AS" };
	/**
	 * A year is taken as 3.15569e7 s, about 365.24 days.
	 */
	private static final double[] SECONDS = { 3.15569e7, 86400, 3600, 60, 1, 1e-3, 1e-6, 1e-9, 1e-12, 1e-15, 1e-18 };

	private Vector<Gamma> gammasV = new Vector<Gamma>();
	private Vector<Record> decaysV = new Vector<Record>();
	private Vector<Record> delaysV = new Vector<Record>();

	public Level() {
		super("L");
	}

	public String ES() {
		return get("EL");
	}

	public double EF() {
		return energy(ES());
	}

	public String JPI() {
		return get("JPI");
	}

	/**
	 * Half-life in seconds, or -1 when the level has none in time units.
	 */
	public double T12D() {
		double[] t = T12();
		return t == null ? -1 : t[0];
	}

	public double T12UpperD() {
		double[] t = T12();
		// -1 when there is no half-life in time units. Otherwise the upper bound is the value plus
		// its upper error, and the lower bound below is the value minus its lower error.
		return t == null ? -1 : t[0] + t[1];
	}

	public double T12LowerD() {
		double[] t = T12();
		return t == null ? -1 : t[0] - t[2];
	}

	/**
	 * Seconds in a time unit (Y, D, H, M, S, MS, US, NS, PS, FS, AS), -1 for another unit.
	 */
	public static double seconds(String unit) {
		// The unit must be non-null; case is ignored, and a blank unit gives -1.
		int i = java.util.Arrays.asList(UNITS).indexOf(unit.toUpperCase());
		return i < 0 ? -1 : SECONDS[i];
	}

	private double[] T12() {
		// TU is the text after the first space of T, so a value without a unit, or in a non-time
		// unit such as EV, gives null.
		double s = seconds(get("TU"));
		if (s < 0)
			return null;
		try {
			SDS2XDX t = new SDS2XDX(get("T"), get("DT"));
			return new double[] { t.x() * s, t.dxu() * s, t.dxl() * s };
		} catch (Exception e) {
			// A T that is not numeric, or whose uncertainty cannot be read, gives null.
			return null;
		}
	}

	/**
	 * The first spin of a J-pi such as "(3/2-)" or "2+,3+"; NaN when there is none.
	 */
	public static double spin(String jpi) {
		// Takes the first digits found; "/2" must follow them directly. "(3/2-)" gives 1.5,
		// "2+,3+" gives 2.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)(/2)?").matcher(jpi);
		return m.find() ? Integer.parseInt(m.group(1)) / (m.group(2) == null ? 1.0 : 2.0) : Double.NaN;
	}

	public int nGammas() {
		return gammasV.size();
	}

	public Gamma gammaAt(int i) {
		return gammasV.get(i);
	}

	public Vector<Gamma> gammasV() {
		return gammasV;
	}

	public Vector<Record> decaysV() {
		return decaysV;
	}

	public Vector<Record> delaysV() {
		return delaysV;
	}
}
