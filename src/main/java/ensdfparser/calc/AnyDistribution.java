package ensdfparser.calc;

import java.util.Random;

/**
 * Samples from an unnormalised pdf on [xmin, xmax] by inverting its CDF, tabulated at N equal
 * steps (interval()); within a step the CDF is linear. Negative or non-finite pdf values count as
 * zero; a pdf that is zero everywhere gives a uniform distribution.
 */
public class AnyDistribution {
	public interface Function {
		double value(double x);
	}

	private static final int N = 10000;
	private final double xmin, step;
	private final double[] cdf = new double[N + 1];
	private final Random random = new Random();

	public AnyDistribution(Function pdf, double xmin, double xmax) {
		this.xmin = xmin;
		step = (xmax - xmin) / N;
		double prev = value(pdf, xmin);
		for (int i = 1; i <= N; i++) {
			double y = value(pdf, xmin + i * step);
			// Trapezoid rule for each step. cdf[0] stays 0.
			cdf[i] = cdf[i - 1] + (prev + y) / 2;
			prev = y;
		}
		// Normalised so cdf[N] = 1. A zero total gives i/N, the CDF of a uniform distribution.
		for (int i = 0; i <= N; i++)
			cdf[i] = cdf[N] > 0 ? cdf[i] / cdf[N] : (double) i / N;
	}

	private static double value(Function pdf, double x) {
		double y = pdf.value(x);
		// NaN fails y > 0, so it counts as zero like negative and infinite values.
		return y > 0 && !Double.isInfinite(y) ? y : 0;
	}

	/** The tabulation step of the CDF. */
	public double interval() {
		return step;
	}

	public double sample() {
		double u = random.nextDouble();
		int lo = 0, hi = N;
		// Invariant: cdf[lo] < u or lo = 0, and cdf[hi] >= u. The loop ends with hi = lo + 1.
		while (hi - lo > 1) {
			int m = (lo + hi) >>> 1;
			if (cdf[m] < u)
				lo = m;
			else
				hi = m;
		}
		double d = cdf[hi] - cdf[lo];
		// Linear within the step. A flat step (d = 0) returns its middle.
		return xmin + (lo + (d > 0 ? (u - cdf[lo]) / d : 0.5)) * step;
	}

	public double[] quickSample(int n) {
		double[] xs = new double[n];
		for (int i = 0; i < n; i++)
			xs[i] = sample();
		return xs;
	}
}
