package ensdfparser.ensdf;

/**
 * A gamma record; ILI and FLI are the indexes of its initial and final levels in the dataset, -1
 * when unplaced or when no final level is found.
 */
public class Gamma extends Record {
	/**
	 * Set by ENSDF while the cards are read.
	 */
	int ILI = -1, FLI = -1;

	public Gamma() {
		super("G");
	}

	public String ES() {
		return get("EG");
	}

	public String DES() {
		return get("DEG");
	}

	/**
	 * 0 when the energy text has no number.
	 */
	public double EF() {
		return energy(ES());
	}

	public String MS() {
		return get("MUL");
	}

	/**
	 * The column-80 flag: "" none, "?" questionable, anything else assumed.
	 */
	public String q() {
		return get("QUEG");
	}

	public int ILI() {
		return ILI;
	}

	public int FLI() {
		return FLI;
	}
}
