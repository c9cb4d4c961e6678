package ensdfparser.calc;

/**
 * A number with its upper and lower uncertainties.
 */
public class XDX {
	public double x, dxu, dxl;

	/**
	 * All three values stay 0.
	 */
	public XDX() {
	}

	public XDX(double x, double dx) {
		this(x, dx, dx);
	}

	public XDX(double x, double dxu, double dxl) {
		this.x = x;
		this.dxu = dxu;
		this.dxl = dxl;
	}

	@Override
	public String toString() {
		// Four significant digits for the value, two for each error; x=1234.567, dxu=1.5, dxl=2
		// prints "1235 +1.5 -2.0".
		return String.format("%.4g +%.2g -%.2g", x, dxu, dxl);
	}
}
