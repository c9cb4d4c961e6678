package glsc.base;

import ensdfparser.ensdf.Gamma;
import ensdfparser.nds.util.Str;

/**
 * A placed gamma of a level scheme; ILI and FLI are the indexes of its initial and final levels
 * as the dataset placed them.
 */
public class GammaWrapGTOL {
	Gamma gamma;

	public GammaWrapGTOL(Gamma g) {
		gamma = g;
	}

	public Gamma getGamma() {
		return gamma;
	}

	public int ILI() {
		return gamma.ILI();
	}

	public int FLI() {
		return gamma.FLI();
	}

	/* a gamma given without uncertainty is taken with 1 in the last digit of its energy */
	private boolean isAdjusted() {
		// A gamma with an uncertainty or a non-numeric energy gives "" from both getters.
		return gamma.DES().isEmpty() && Str.isNumeric(gamma.ES());
	}

	public String adjustedES() {
		return isAdjusted() ? gamma.ES() : "";
	}

	public String adjustedDES() {
		// ES "511.0" is thus taken as 511.0 with uncertainty 0.1.
		return isAdjusted() ? "1" : "";
	}
}
