package ensdfparser.calc;

/**
 * Values counted in equal bins over [xmin, xmax]; values outside are kept but not counted.
 */
public class Histogram1D {
	private final double xmin, xmax;
	private final int[] counts;
	private final double[] values;
	private int nIn;
	private String title = "", xTitle = "x", yTitle = "count/bin";

	public Histogram1D(double[] values, int nbins, double xmin, double xmax) {
		this.values = values.clone();
		this.xmin = xmin;
		// When xmax is not above xmin, the range is made one unit wide so the bin width stays
		// positive.
		this.xmax = xmax > xmin ? xmax : xmin + 1;
		counts = new int[Math.max(1, nbins)];
		for (double v : values) {
			// The cast truncates toward zero, so a value just below xmin gets index 0; the v >=
			// xmin test below keeps it out.
			int i = (int) ((v - xmin) / getBinWidth());
			// A value equal to xmax would index one past the end, so it goes in the last bin.
			if (v == this.xmax)
				i = counts.length - 1;
			if (i >= 0 && i < counts.length && v >= xmin) {
				counts[i]++;
				nIn++;
			}
		}
	}

	public int getNBins() {
		return counts.length;
	}

	public double getXMin() {
		return xmin;
	}

	public double getXMax() {
		return xmax;
	}

	public double getBinWidth() {
		return (xmax - xmin) / counts.length;
	}

	public double getBinCenter(int i) {
		return xmin + (i + 0.5) * getBinWidth();
	}

	public int getBinCount(int i) {
		return counts[i];
	}

	/** The values filled in, in their original order. */
	public double[] getXValuesArray() {
		return values.clone();
	}

	/**
	 * Center of the first bin at which the cumulative count reaches pct percent of the counted
	 * values.
	 */
	public double findBinCenterOfCDFByPercentage(double pct) {
		long sum = 0;
		for (int i = 0; i < counts.length; i++) {
			sum += counts[i];
			// sum > 0 stops an empty first bin from matching when pct is 0. With no counted
			// values, the loop ends and the last bin center is returned.
			if (sum >= pct / 100. * nIn && sum > 0)
				return getBinCenter(i);
		}
		return getBinCenter(counts.length - 1);
	}

	public void setTitle(String s) {
		title = s;
	}

	public void setXTitle(String s) {
		xTitle = s;
	}

	public void setYTitle(String s) {
		yTitle = s;
	}

	public String getTitle() {
		return title;
	}

	public String getXTitle() {
		return xTitle;
	}

	public String getYTitle() {
		return yTitle;
	}
}
