/*
 * Holds a dataset's identification strings, its comment and document lists keyed by record type,
 * and its P, N, PN and Q header records. The list accessors create a list on first request with
 * computeIfAbsent, so a caller gets the stored Vector and can add to it in place. The decay and
 * delay accessors choose their key from decayType and delayType, and delay keys carry a "D"
 * prefix.
 */
package privavik.ensdf;

import java.util.HashMap;
import java.util.Vector;

/**
 * The identification of a dataset, its general comments and documents by record type ("" for
 * general ones), and its parent, normalization, P-N and Q-value records.
 */
public class Header {
	public String NUCID = "", DSID = "", keynumber = "", reference = "", compiler = "";
	public String decayType = "", delayType = "";
	/**
	 * Key "" holds general comments and any other key is a record type; entries appear only when
	 * comments() first asks for that key.
	 */
	HashMap<String, Vector<String>> commentsMap = new HashMap<String, Vector<String>>();
	HashMap<String, Vector<String>> documentsMap = new HashMap<String, Vector<String>>();
	public ENSDFRecord parent = new ENSDFRecord("P"), norm = new ENSDFRecord("N"), pn = new ENSDFRecord("PN"),
			QValue = new ENSDFRecord("Q");

	public String NUCID() {
		return NUCID;
	}

	public String DSID() {
		return DSID;
	}

	public String keynumber() {
		return keynumber;
	}

	public String reference() {
		return reference;
	}

	public String compiler() {
		return compiler;
	}

	/**
	 * Comments of a record type: "" general, "L", "G", "B", "E", "A", "DN", ...
	 */
	public Vector<String> comments(String type) {
		// The first call for a type stores a new empty Vector, so every later call returns that
		// same object and additions through it stay in the header.
		return commentsMap.computeIfAbsent(type, k -> new Vector<String>());
	}

	public Vector<String> documents(String type) {
		return documentsMap.computeIfAbsent(type, k -> new Vector<String>());
	}

	public Vector<String> generalComments() {
		return comments("");
	}

	public Vector<String> generalDocuments() {
		return documents("");
	}

	public Vector<String> levelComments() {
		return comments("L");
	}

	public Vector<String> levelDocuments() {
		return documents("L");
	}

	public Vector<String> gammaComments() {
		return comments("G");
	}

	public Vector<String> gammaDocuments() {
		return documents("G");
	}

	public Vector<String> decayComments() {
		// With no decay type this returns a new Vector that is not in the map, so anything added
		// to it is dropped.
		return decayType.isEmpty() ? new Vector<String>() : comments(decayType);
	}

	public Vector<String> decayDocuments() {
		return decayType.isEmpty() ? new Vector<String>() : documents(decayType);
	}

	public Vector<String> delayComments() {
		// The key is "D" plus the delay type: delayType "N" reads the list that XLS2ENS fills for
		// the header label CDN under "DN".
		return delayType.isEmpty() ? new Vector<String>() : comments("D" + delayType);
	}

	public Vector<String> delayDocuments() {
		return delayType.isEmpty() ? new Vector<String>() : documents("D" + delayType);
	}

	public ENSDFRecord parent() {
		return parent;
	}

	public ENSDFRecord norm() {
		return norm;
	}

	public ENSDFRecord pn() {
		return pn;
	}

	public ENSDFRecord QValue() {
		return QValue;
	}
}
