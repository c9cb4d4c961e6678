/*
 * Holds the options of one conversion as instance fields, which the constructor sets to defaults
 * through reset(); copyFrom copies every instance option from another instance, while the static
 * isNewOutpath is one value shared by all instances and is touched by neither.
 */
package privavik.ensdf;

/**
 * Options of the Excel to ENSDF conversion.
 */
public class DataControl {
	/**
	 * Static, so a change here is seen by every instance; reset and copyFrom leave it as it is.
	 */
	public static boolean isNewOutpath = false;

	/**
	 * Public propagation switches; reset turns on only the norm one, and no setter here keeps them
	 * exclusive.
	 */
	public boolean isUseNormEP, isUseMaxMinEP, isUseMCEP;
	private boolean isLowerCase, isRealUncForAll, isENSDFUncForAll;
	private int errorLimit;
	private float deltaEG;

	public DataControl() {
		reset();
	}

	/**
	 * Defaults: error limit 35, lower case, mixed uncertainty format, norm propagation, deltaEG 1
	 * keV.
	 */
	public void reset() {
		errorLimit = 35;
		isLowerCase = true;
		isRealUncForAll = false;
		isENSDFUncForAll = false;
		isUseNormEP = true;
		isUseMaxMinEP = false;
		isUseMCEP = false;
		deltaEG = 1;
	}

	public void copyFrom(DataControl c) {
		errorLimit = c.errorLimit;
		isLowerCase = c.isLowerCase;
		isRealUncForAll = c.isRealUncForAll;
		isENSDFUncForAll = c.isENSDFUncForAll;
		isUseNormEP = c.isUseNormEP;
		isUseMaxMinEP = c.isUseMaxMinEP;
		isUseMCEP = c.isUseMCEP;
		deltaEG = c.deltaEG;
	}

	public void setLowerCase(boolean b) {
		isLowerCase = b;
	}

	public boolean isLowerCase() {
		return isLowerCase;
	}

	public void setRealUncForAll(boolean b) {
		isRealUncForAll = b;
	}

	public void setENSDFUncForAll(boolean b) {
		isENSDFUncForAll = b;
	}

	public boolean isRealUncForAll() {
		return isRealUncForAll;
	}

	/* real when an uncertainty has a decimal point, ENSDF otherwise */
	public boolean isMixedUncFormat() {
		// If either "for all" flag is set, the format is no longer mixed, whatever the other flag
		// holds.
		return !isRealUncForAll && !isENSDFUncForAll;
	}

	public void setErrorLimit(int limit) {
		errorLimit = limit;
	}

	public int errorLimit() {
		return errorLimit;
	}

	public void setDeltaEGForMatching(float d) {
		deltaEG = d;
	}

	public float deltaEGForMatching() {
		return deltaEG;
	}
}
