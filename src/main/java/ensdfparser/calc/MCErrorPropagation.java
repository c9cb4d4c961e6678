package ensdfparser.calc;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

/**
 * Monte-Carlo error propagation: each parameter is sampled from a split-normal distribution (mode
 * v, widths dvu above and dvl below) restricted to [min, max], the function is evaluated for each
 * set of samples, and the result is the median with the distances to the 16% and 84% points.
 */
public class MCErrorPropagation {
	public interface FunctionMD {
		double value(double[] pars);
	}

	public static class Param {
		public String name = "";
		public double v, dvu, dvl, min, max;
		/** sampled uniformly on [min, max] (e.g. for a limit) instead of split-normal */
		public boolean isUniform;

		public Param(String name, double v, double dvu, double dvl, double min, double max) {
			this.name = name;
			this.v = v;
			this.dvu = dvu;
			this.dvl = dvl;
			this.min = min;
			this.max = max;
		}
	}

	private final int nSamples;
	/**
	 * The generator is unseeded, so results differ slightly from run to run.
	 */
	private final Random random = new Random();
	private Vector<Param> paramsV = new Vector<Param>();
	private Vector<Param> resultsV = new Vector<Param>();
	private FunctionMD function;
	private Histogram1D histogram;

	public MCErrorPropagation(int nSamples) {
		// At least 10 samples are always drawn.
		this.nSamples = Math.max(10, nSamples);
	}

	/** Forgets the parameters, results and histogram. */
	public void reset() {
		paramsV = new Vector<Param>();
		resultsV = new Vector<Param>();
		histogram = null;
	}

	public void addParam(String name, double x, double dxu, double dxl, double min, double max, boolean isUniform) {
		Param p = new Param(name, x, dxu, dxl, min, max);
		p.isUniform = isUniform;
		paramsV.add(p);
	}

	public void addParam(String name, double x, double dxu, double dxl, double min, double max) {
		addParam(name, x, dxu, dxl, min, max, false);
	}

	public void setFunction(FunctionMD f) {
		function = f;
	}

	public void doWork() {
		doWork("");
	}

	/**
	 * Samples, evaluates and adds one result (see getResult) and its histogram. Non-finite function
	 * values are dropped. sampleMethod is passed to sample().
	 */
	public void doWork(String sampleMethod) {
		double[] pars = new double[paramsV.size()], ys = new double[nSamples];
		int n = 0;
		for (int k = 0; k < nSamples; k++) {
			for (int i = 0; i < pars.length; i++)
				pars[i] = sampleWithin(paramsV.get(i), sampleMethod);
			// The function must be set before this runs. The same pars array is refilled for every
			// sample, so the function must not keep it.
			double y = function.value(pars);
			if (!Double.isNaN(y) && !Double.isInfinite(y))
				ys[n++] = y;
		}
		// When no value is finite, this leaves a single 0, and the result is 0 with zero widths.
		double[] sorted = Arrays.copyOf(ys, Math.max(n, 1));
		Arrays.sort(sorted);
		double med = quantile(sorted, 0.5);
		// dvu is the 84% point minus the median; dvl is the median minus the 16% point.
		Param r = new Param("result", med, quantile(sorted, 0.84) - med, med - quantile(sorted, 0.16), sorted[0],
				sorted[sorted.length - 1]);
		resultsV.add(r);
		// Only the finite values are binned, over the range of the results.
		histogram = new Histogram1D(Arrays.copyOf(ys, n), 1000, r.min, r.max);
	}

	private static double quantile(double[] sorted, double q) {
		// Linear interpolation between neighbours. With 5 values and q=0.84, p=3.36, giving
		// sorted[3]+0.36*(sorted[4]-sorted[3]).
		double p = q * (sorted.length - 1);
		int i = (int) p;
		return i + 1 < sorted.length ? sorted[i] + (p - i) * (sorted[i + 1] - sorted[i]) : sorted[i];
	}

	private double sampleWithin(Param p, String option) {
		// A parameter with no width is fixed at v and never drawn.
		if (p.dvu == 0 && p.dvl == 0 && !p.isUniform)
			return p.v;
		// Out-of-range draws are rejected. After 1000 failures, v is clamped into [min, max].
		for (int t = 0; t < 1000; t++) {
			double v = sample(p, option);
			if (v >= p.min && v <= p.max)
				return v;
		}
		return Math.max(p.min, Math.min(p.max, p.v));
	}

	/**
	 * One draw, not restricted to [min, max]: option "uniform" (or a uniform parameter) draws on
	 * [min, max]; otherwise split-normal, the side chosen with probability proportional to its
	 * width so that the density is continuous at v.
	 */
	public double sample(Param p, String option) {
		if (p.isUniform || "uniform".equalsIgnoreCase(option))
			return p.min + random.nextDouble() * (p.max - p.min);
		double g = Math.abs(random.nextGaussian()), s = p.dvu + p.dvl;
		// For example, dvu=2 and dvl=1 pick the upper side with probability 2/3. With both widths
		// 0, v itself is returned.
		boolean up = s > 0 ? random.nextDouble() < p.dvu / s : true;
		return up ? p.v + g * p.dvu : p.v - g * p.dvl;
	}

	public Vector<Param> getResultsV() {
		return resultsV;
	}

	/** The last result: median v, widths dvu and dvl, and the smallest and largest values. */
	public Param getResult() {
		return resultsV.isEmpty() ? null : resultsV.lastElement();
	}

	public Vector<Param> getParamList() {
		return paramsV;
	}

	public Histogram1D getHistogram() {
		return histogram;
	}
}
