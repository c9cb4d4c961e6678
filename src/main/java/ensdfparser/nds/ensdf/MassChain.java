package ensdfparser.nds.ensdf;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.nds.util.Str;

import java.io.File;
import java.util.Vector;

/**
 * The datasets of a file or of lines, separated by blank lines.
 */
public class MassChain {
	private Vector<ENSDF> ensdfsV = new Vector<ENSDF>();

	public MassChain() {
	}

	public void load(File f) throws Exception {
		load(Str.readFile(f));
	}

	public void load(Vector<String> lines) {
		ensdfsV.clear();
		Vector<String> block = new Vector<String>();
		// The loop runs one step past the end with an empty line, so the last block is closed even
		// when the lines do not end with a blank line.
		for (int i = 0; i <= lines.size(); i++) {
			String line = i < lines.size() ? lines.get(i) : "";
			if (!line.trim().isEmpty()) {
				block.add(line);
			} else if (block.size() > 0) {
				ENSDF ens = new ENSDF();
				ens.setValues(block);
				ensdfsV.add(ens);
				block = new Vector<String>();
			}
		}
	}

	public int nENSDF() {
		return ensdfsV.size();
	}

	/**
	 * Throws IndexOutOfBoundsException when there is no such dataset.
	 */
	public ENSDF getENSDF(int i) {
		return ensdfsV.get(i);
	}
}
