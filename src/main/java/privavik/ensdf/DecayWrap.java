package privavik.ensdf;

import ensdfparser.ensdf.Record;

/* a B, E or A record */
public class DecayWrap extends ENSDFRecord {
	/**
	 * An empty record of the given type.
	 */
	public DecayWrap(String type) {
		super(type);
	}

	/**
	 * Field keys become column names.
	 */
	public DecayWrap(Record r) {
		super(r);
	}
}
