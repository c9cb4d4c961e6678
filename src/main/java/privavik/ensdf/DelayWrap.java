package privavik.ensdf;

import ensdfparser.ensdf.Record;

/* a delayed-particle record: type DN, DP or DA */
public class DelayWrap extends ENSDFRecord {
	/**
	 * An empty record of the given type.
	 */
	public DelayWrap(String type) {
		super(type);
	}

	public DelayWrap(Record r) {
		super(r);
	}
}
