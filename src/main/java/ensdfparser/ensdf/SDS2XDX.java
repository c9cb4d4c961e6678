package ensdfparser.ensdf;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A value with an asymmetric uncertainty, as ENSDF text (s, ds: "1.23", "12" or "+5-3", in units
 * of the last digit of s) and as numbers (x, dxu, dxl). Numbers are turned into text by ENSDF
 * rounding: the uncertainty in units of the last digit keeps as many digits as the error limit
 * has and is no larger than the limit (35: at most "35", 99: two digits, 999: three digits).
 */
public class SDS2XDX {
	/**
	 * Static, so the setting is shared by every instance.
	 */
	private static boolean isUseMaxMinEPByDefault = false;

	private double x = 0, dxu = 0, dxl = 0;
	private String s = "", ds = "";
	private int errorLimit = 35;

	public SDS2XDX() {
	}

	/**
	 * A non-numeric uncertainty (LT, AP, ...) gives zero widths; a non-numeric value throws.
	 */
	public SDS2XDX(String value, String ensdfUnc) {
		s = value.trim();
		ds = ensdfUnc.trim();
		// A value that is not numeric throws NumberFormatException.
		x = Double.parseDouble(s);
		String[] ss = s.toUpperCase().split("E");
		int n = ss[0].indexOf('.');
		// This is the value of the last digit: "1.23" gives 0.01, "1.23E2" gives 1 and "120" gives
		// 1.
		double unit = Math.pow(10, (ss.length > 1 ? Integer.parseInt(ss[1].replace("+", "")) : 0)
				- (n < 0 ? 0 : ss[0].length() - n - 1));
		// "12" sets both widths; "+5-3" and "-3+5" both give dxu 5 and dxl 3. Anything else, such
		// as blank or LT, leaves both 0.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^\\+(\\d+)-(\\d+)$|^-(\\d+)\\+(\\d+)$|^(\\d+)$").matcher(ds);
		if (m.matches()) {
			dxu = unit * Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(4) != null ? m.group(4) : m.group(5));
			dxl = unit * Integer.parseInt(m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(5));
		}
	}

	public static void setIsUseNormEPByDefault(boolean b) {
		// Passing false leaves the setting unchanged.
		if (b)
			isUseMaxMinEPByDefault = false;
	}

	public static void setIsUseMaxMinEPByDefault(boolean b) {
		isUseMaxMinEPByDefault = b;
	}

	public void setErrorLimit(int limit) {
		errorLimit = limit;
		format();
	}

	public void setValues(double x, double dxu, double dxl) {
		this.x = x;
		this.dxu = dxu;
		this.dxl = dxl;
		format();
	}

	/* ENSDF text of the values under the error limit */
	private void format() {
		// The smaller nonzero width decides the digits.
		double d = Math.min(dxu, dxl) > 0 ? Math.min(dxu, dxl) : Math.max(dxu, dxl);
		// Zero, NaN or infinite widths, or a limit of 0 or less, print the value unrounded with no
		// uncertainty.
		if (!(d > 0) || Double.isInfinite(d) || errorLimit <= 0) {
			s = Double.isNaN(x) ? "" : BigDecimal.valueOf(x).stripTrailingZeros().toPlainString();
			ds = "";
			return;
		}
		// For d=0.0123 and limit 35, e=-2-1=-3 and the uncertainty is "12".
		int e = (int) Math.floor(Math.log10(d)) - (String.valueOf(errorLimit).length() - 1);
		// For d=0.045 and limit 35, 45 exceeds the limit, so e becomes -2 and the uncertainty is
		// 5.
		while (Math.round(Math.max(dxu, dxl) / Math.pow(10, e)) > errorLimit)
			e++;
		long nu = Math.round(dxu / Math.pow(10, e)), nl = Math.round(dxl / Math.pow(10, e));
		// a trailing zero in the uncertainty is dropped with the last decimal of the value
		while (e < 0 && nu % 10 == 0 && nl % 10 == 0 && nu + nl > 0) {
			e++;
			nu /= 10;
			nl /= 10;
		}
		// A positive e rounds to tens or more. For x=12345, d=250 and limit 35, e=1, giving
		// "12350" and "250".
		s = BigDecimal.valueOf(x).setScale(-e, RoundingMode.HALF_UP).toPlainString();
		long unit = e > 0 ? (long) Math.pow(10, e) : 1;
		ds = nu == nl ? String.valueOf(nu * unit) : "+" + nu * unit + "-" + nl * unit;
	}

	/**
	 * The quotient with another value. Relative errors add in quadrature, or, when the max/min
	 * method is the default and any relative error is above 10%, the extreme values are used.
	 */
	public SDS2XDX divided(double y, double dyu, double dyl) {
		double q = x / y, du, dl;
		// Large means a relative error above 10% on either operand.
		boolean large = Math.max(dxu, dxl) > 0.1 * Math.abs(x) || Math.max(dyu, dyl) > 0.1 * Math.abs(y);
		// The extreme values are used only while y-dyl stays positive, so the lower divisor cannot
		// reach zero.
		if (isUseMaxMinEPByDefault && large && y - dyl > 0) {
			du = (x + dxu) / (y - dyl) - q;
			dl = q - (x - dxl) / (y + dyu);
		} else {
			// The upper error of the quotient uses the lower error of y. For 10(1)/2(0.2), q=5 and
			// du=sqrt(0.25+0.25)=0.71.
			du = Math.sqrt(Math.pow(dxu / y, 2) + Math.pow(x * dyl / (y * y), 2));
			dl = Math.sqrt(Math.pow(dxl / y, 2) + Math.pow(x * dyu / (y * y), 2));
		}
		SDS2XDX out = new SDS2XDX();
		// The quotient keeps this error limit.
		out.errorLimit = errorLimit;
		out.setValues(q, du, dl);
		return out;
	}

	public SDS2XDX divided(double y) {
		return divided(y, 0, 0);
	}

	public SDS2XDX divided(SDS2XDX y) {
		return divided(y.x, y.dxu, y.dxl);
	}

	public double x() {
		return x;
	}

	public double dxu() {
		return dxu;
	}

	public double dxl() {
		return dxl;
	}

	public float dxf() {
		return (float) dxu;
	}

	public String s() {
		return s;
	}

	public String ds() {
		return ds;
	}
}
