package ruler.calc;

/**
 * Settings of the B(XL)W calculation (RULER), read by BXLCalculator, BXLCalcWrap and Run.
 */
public class RULERControl {
	/** number of Monte-Carlo samples per result */
	public static int NPSample = 10000;
	/** conversion coefficients from the input (true) or from BrIcc when it works (false) */
	public static boolean isUseInputCC = true;
	/** asymmetric input uncertainties replaced by the larger of the two */
	public static boolean isUseSymmetrized = false;
	/** compare each B(XL)W with the recommended upper limit (RUL) */
	public static boolean isPrintRULComparison = false;
	/** leave out B(XL)W values that would only be limits */
	public static boolean isSuppressBXLWLimit = true;
	/** leave out mixed multipolarities (M1+E2) that have no mixing ratio */
	public static boolean isSkipMultWithoutMR = true;
	/** set when BrIcc was found and works */
	public static boolean isGoodBriccs = false;
	/** relative error above which normal propagation is not used, in (0,1) */
	public static float errorPropagationLimit = 0.1f;
	/** theoretical uncertainty of BrIcc coefficients, percent */
	public static float theoryDCC = 1.4f;
	/** "ADD": theoryDCC added in quadrature to BrIcc's uncertainty; "REPLACE": used instead; "NONE" */
	public static String theoryDCCType = "ADD";
	/** uncertainty reported: "AUTO" (normal when allowed, else Monte Carlo), "NORMAL", "EXTREME", "MC" */
	public static String adoptedErrorOption = "AUTO";
}
