package ensdfparser.calc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Total conversion coefficients from the external program briccExecName(), run as
 * "PROGRAM Z E dE MULT" and read from the output line "ALPHA_T= cc dcc". The program is looked for
 * in the folder given to checkInternalBrIccs, else in the folder of the environment variable
 * BrIccHome. Mixed and unknown multipolarities are built from pure ones here. No method throws
 * except getICCS; on failure a coefficient of 0 is returned and errorMessage() says why.
 */
public class BriccsWrap {
	private static String exec = null;
	private static String error = "";
	private static final HashMap<String, XDX> cache = new HashMap<String, XDX>();

	public static String briccsExecName() {
		return System.getProperty("os.name").toLowerCase().contains("windows") ? "BrIccS.exe" : "briccs";
	}

	public static String errorMessage() {
		return error;
	}

	/**
	 * Finds the program in dir or else in $BrIccHome and checks that it gives a coefficient.
	 */
	public static boolean checkInternalBrIccs(String dir) {
		// Reset so results of an earlier program are not reused after a new lookup.
		exec = null;
		cache.clear();
		String home = System.getenv("BrIccHome");
		String tried = "";
		for (String d : new String[] { dir, home }) {
			if (d == null || d.trim().isEmpty())
				continue;
			// An absolute, normalised path, so the process start does not depend on the working
			// folder. tried lists every path for the message.
			File f = new File(d.trim(), briccsExecName()).toPath().toAbsolutePath().normalize().toFile();
			tried += " " + f.getPath();
			if (f.isFile()) {
				exec = f.getPath();
				break;
			}
		}
		if (exec == null) {
			error = "Error: " + briccsExecName() + " not found (looked for:" + (tried.isEmpty() ? " nothing" : tried)
					+ ")" + (home == null ? "; environment variable BrIccHome is not set" : "");
			return false;
		}
		// Test run: Z=50, 100 keV, E2 must give a positive coefficient. There is no recursion
		// here, since exec is already set.
		XDX test = run(50, "100", "", "E2");
		if (test == null || !(test.x > 0)) {
			// The error of the test run is kept before error is overwritten.
			String msg = error;
			exec = null;
			error = "Error: " + briccsExecName() + " does not work: " + msg;
			return false;
		}
		error = "";
		return true;
	}

	/* one pure multipolarity from the program, null on failure */
	private static XDX run(int Z, String es, String des, String mult) {
		// With no program yet, the first use searches only $BrIccHome.
		if (exec == null && !checkInternalBrIccs(null))
			return null;
		// The key holds all four inputs. Failures are not cached and are retried.
		String key = Z + " " + es + " " + des + " " + mult;
		if (cache.containsKey(key))
			return cache.get(key);
		try {
			// An empty uncertainty is passed as "0". stderr is merged so one stream holds all
			// output.
			Process p = new ProcessBuilder(exec, "" + Z, es, des.isEmpty() ? "0" : des, mult).redirectErrorStream(true)
					.start();
			// Closing stdin gives end of input to a program that reads it.
			p.getOutputStream().close();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (!p.waitFor(30, TimeUnit.SECONDS))
				p.destroyForcibly();
			int i = out.indexOf("ALPHA_T=");
			if (i < 0) {
				error = "no coefficient for " + key + ": " + out.trim();
				return null;
			}
			// The first two tokens after "ALPHA_T=" are the value and the uncertainty. A missing
			// token throws and is caught below.
			String[] ss = out.substring(i + 8).trim().split("\\s+");
			XDX r = new XDX(Double.parseDouble(ss[0]), Double.parseDouble(ss[1]));
			cache.put(key, r);
			return r;
		} catch (Exception e) {
			error = "running " + exec + " failed: " + e;
			return null;
		}
	}

	/* a single component: EL, ML, D (E1/M1), Q (E2/M2), O (E3/M3) */
	private static XDX single(int Z, String es, String des, String m) {
		if (m.matches("[EM][1-5]"))
			return run(Z, es, des, m);
		// D gives index 0 (E1/M1), Q 1 (E2/M2), O 2 (E3/M3).
		int i = "DQO".indexOf(m);
		if (m.length() != 1 || i < 0)
			return null;
		return middle(run(Z, es, des, "E" + (i + 1)), run(Z, es, des, "M" + (i + 1)));
	}

	/* the middle of two values, with an uncertainty that covers both */
	private static XDX middle(XDX a, XDX b) {
		if (a == null || b == null)
			return null;
		// For example 1.0(1) and 2.0(2) give lo 0.9 and hi 2.2, so 1.55(65).
		double lo = Math.min(a.x - a.dxl, b.x - b.dxl), hi = Math.max(a.x + a.dxu, b.x + b.dxu);
		return new XDX((lo + hi) / 2, (hi - lo) / 2);
	}

	/**
	 * Total coefficient of a transition. mult may be pure (E2, (M1)), mixed with a mixing ratio
	 * (M1+E2: alpha = (alpha_L + d^2 alpha_L+1)/(1+d^2)), or of unknown mixing (M1,E2 or [D,E2] or
	 * M1+E2 without mr: the middle of the two with an uncertainty covering both).
	 */
	public static XDX icc(int Z, String es, String des, String mult, String mr, String dmr) {
		// error is cleared only with a program found, so a not-found message stays.
		if (exec != null)
			error = "";
		// Brackets, parentheses and spaces are removed; "[M1+E2]" becomes "M1+E2" and "(E2)"
		// becomes "E2".
		String m = mult == null ? "" : mult.toUpperCase().replaceAll("[\\[\\]()\\s]", "");
		String[] parts = m.split("[+,]");
		// An empty mult gives parts[0] = "", for which single returns null, so the coefficient is
		// 0.
		XDX a = parts.length > 0 ? single(Z, es.trim(), des.trim(), parts[0]) : null, r = a;
		if (a != null && parts.length == 2) {
			XDX b = single(Z, es.trim(), des.trim(), parts[1]);
			double d = number(mr), dd = number(dmr);
			// A comma means unknown mixing, as does a mixing ratio that is not a number.
			if (b == null)
				r = null;
			else if (m.contains(",") || Double.isNaN(d))
				r = middle(a, b);
			else {
				// w = d^2/(1+d^2) weights the second multipole. slope is |d(alpha)/d(delta)|; for
				// example d = 1 gives w = 0.5, the plain mean.
				double d2 = d * d, w = d2 / (1 + d2), slope = (b.x - a.x) * 2 * Math.abs(d) / Math.pow(1 + d2, 2);
				double x = (1 - w) * a.x + w * b.x;
				// Only upper uncertainties enter, and the result is symmetric.
				double du = Math.sqrt(Math.pow((1 - w) * a.dxu, 2) + Math.pow(w * b.dxu, 2) + Math.pow(slope * (Double.isNaN(dd) ? 0 : dd), 2));
				r = new XDX(x, du, du);
			}
		} else if (parts.length > 2)
			r = null;
		// Three or more components also end here, with a zero coefficient.
		if (r == null) {
			if (exec != null)
				error = "no conversion coefficient for Z=" + Z + " E=" + es + " " + mult + (error.isEmpty() ? "" : ": " + error);
			// Failure gives 0(0), not null. errorMessage() holds the reason.
			return new XDX(0, 0);
		}
		return r;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	public static XDX icc(int Z, double energy, String mult) {
		return icc(Z, String.valueOf(energy), "", mult, "", "");
	}

	public static XDX iccE1(int Z, String es, String des) {
		return icc(Z, es, des, "E1", "", "");
	}

	public static XDX iccM1(int Z, String es, String des) {
		return icc(Z, es, des, "M1", "", "");
	}

	public static XDX iccE2(int Z, String es, String des) {
		return icc(Z, es, des, "E2", "", "");
	}

	public static XDX iccD(int Z, String es, String des) {
		return icc(Z, es, des, "D", "", "");
	}

	public static XDX iccDE2(int Z, String es, String des) {
		return icc(Z, es, des, "[D,E2]", "", "");
	}

	/**
	 * The coefficient and its uncertainty as text (4 and 2 significant digits); throws when there
	 * is none.
	 */
	public static String[] getICCS(int Z, String es, String des, String mult, String mr, String dmr) throws Exception {
		XDX r = icc(Z, es, des, mult, mr, dmr);
		// !(r.x > 0) also catches NaN.
		if (!(r.x > 0))
			throw new Exception(error);
		return new String[] { String.format("%.4G", r.x), String.format("%.2G", r.dxu) };
	}
}
