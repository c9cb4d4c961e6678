package ensdfparser.calc;

/**
 * A result with its uncertainty found three ways: normal (linear, in quadrature), extreme (max/min
 * over the ranges of the inputs) and Monte Carlo (median, 16% and 84%). canUseNormalError is true
 * when every input's relative error is below the error-propagation limit.
 */
public class ResultOfUncertainties {
	/**
	 * All three start as 0 +0 -0 until they are set.
	 */
	public XDX normalError = new XDX(), extremeError = new XDX(), MCError = new XDX();
	/**
	 * Left true, adopted() gives the normal result even when it was never checked.
	 */
	public boolean canUseNormalError = true;

	/**
	 * The normal result when it can be used, else the Monte-Carlo one.
	 */
	public XDX adopted() {
		return canUseNormalError ? normalError : MCError;
	}
}
