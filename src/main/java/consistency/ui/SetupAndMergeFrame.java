/*
 * Both buttons pick their files with choose, store the chosen folders in Setup and save it, then
 * hand a job to run. Run executes the job in the button's listener and shows its report, or the
 * exception text, in the output area. Setup writes one file per dataset through setup; Merge
 * gathers and sorts the files through merge.
 */
package consistency.ui;

import consistency.main.Setup;

import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Nucleus;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Evaluation folders. Setup splits a mass-chain file into one folder per nuclide (its NUCID) and
 * one file per dataset there, named from its DSID. Merge writes every dataset file (*.ens) under
 * a folder into one file, datasets separated by blank lines, in order of Z and then of path.
 * Folders start from, and are saved back to, the settings (filedir, outdir).
 */
public class SetupAndMergeFrame extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;
	private javax.swing.JFrame parentFrame;
	JButton setupButton = new JButton("Setup: split a mass-chain file into folders");
	JButton mergeButton = new JButton("Merge: join the dataset files of a folder");
	JTextArea outputArea = new JTextArea(12, 70);

	/**
	 * Both may be null. A mass chain given is the one Setup splits; else Setup asks for a file. The
	 * parent frame, when given, places the file choosers.
	 */
	public SetupAndMergeFrame(MassChain massChain, javax.swing.JFrame parentFrame) {
		this.parentFrame = parentFrame;
		setupButton.addActionListener(e -> {
			// When a mass chain is given, no file is asked for and f stays null; dir is only
			// assigned in the condition below.
			File f = massChain != null ? null : choose("Mass-chain file", Setup.filedir, JFileChooser.FILES_ONLY, false), dir;
			// The output folder is asked for only once a source exists; cancelling either dialog
			// does nothing.
			if ((massChain != null || f != null)
					&& (dir = choose("Output folder", Setup.outdir, JFileChooser.DIRECTORIES_ONLY, false)) != null) {
				if (f != null)
					Setup.filedir = f.getParent();
				Setup.outdir = dir.getPath();
				// The settings are saved before the job runs, so they are kept even if it fails.
				Setup.save();
				run(() -> {
					// The chain is loaded inside the job so that a load failure is shown in the
					// output area.
					MassChain mc = massChain;
					if (mc == null) {
						mc = new MassChain();
						mc.load(f);
					}
					return setup(mc, dir);
				});
			}
		});
		mergeButton.addActionListener(e -> {
			File dir = choose("Folder of dataset files", Setup.outdir, JFileChooser.DIRECTORIES_ONLY, false), out;
			if (dir != null && (out = choose("Merged file", dir.getParent(), JFileChooser.FILES_ONLY, true)) != null) {
				Setup.outdir = out.getParent();
				Setup.save();
				run(() -> merge(dir, out));
			}
		});
		JPanel buttons = new JPanel(new GridLayout(2, 1));
		buttons.add(setupButton);
		buttons.add(mergeButton);
		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(outputArea), BorderLayout.CENTER);
		pack();
	}

	private File choose(String title, String dir, int mode, boolean save) {
		JFileChooser fc = new JFileChooser(dir);
		fc.setDialogTitle(title);
		fc.setFileSelectionMode(mode);
		java.awt.Component owner = parentFrame != null ? parentFrame : this;
		int r = save ? fc.showSaveDialog(owner) : fc.showOpenDialog(owner);
		return r == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}

	/**
	 * Unlike Runnable, a job may throw checked exceptions, such as those from writing files.
	 */
	private interface Job {
		String run() throws Exception;
	}

	private void run(Job job) {
		try {
			outputArea.setText(job.run());
		} catch (Exception ex) {
			outputArea.setText("Error: " + ex);
		}
	}

	String setup(MassChain mc, File outFolder) throws Exception {
		// Files written in this run; a later dataset with the same name gets _2, _3 and so on. A
		// file left from an earlier run with that name is overwritten.
		HashSet<File> written = new HashSet<File>();
		String out = "";
		for (int i = 0; i < mc.nENSDF(); i++) {
			ENSDF ens = mc.getENSDF(i);
			File dir = new File(outFolder, ens.NUCID());
			dir.mkdirs();
			// Each run of other characters becomes one underscore, and underscores at the ends are
			// dropped, so "ADOPTED LEVELS, GAMMAS" gives ADOPTED_LEVELS_GAMMAS.
			String name = ens.idRecord().get("DSID").replaceAll("[^A-Za-z0-9+-]+", "_").replaceAll("^_|_$", "");
			File f = new File(dir, name + ".ens");
			for (int k = 2; !written.add(f); k++)
				f = new File(dir, name + "_" + k + ".ens");
			Vector<String> lines = new Vector<String>(ens.lines());
			lines.add("");
			Files.write(f.toPath(), lines, StandardCharsets.ISO_8859_1);
			out += f.getPath() + "\n";
		}
		return written.isEmpty() ? "No dataset to set up" : written.size() + " datasets written:\n" + out;
	}

	String merge(File folder, File outFile) throws Exception {
		List<Path> paths;
		try (Stream<Path> s = Files.walk(folder.toPath())) {
			// The merged file itself is left out when it lies under the folder. Files sort first
			// by the Z that Nucleus reads from their folder's name, then by full path.
			paths = s.filter(p -> p.toString().endsWith(".ens") && Files.isRegularFile(p) && !p.equals(outFile.toPath()))
					.sorted(Comparator.comparing((Path p) -> new Nucleus(p.getParent().getFileName().toString()).Z())
							.thenComparing(Comparator.naturalOrder()))
					.collect(Collectors.toList());
		}
		Vector<String> all = new Vector<String>();
		String out = "";
		for (Path p : paths) {
			Vector<String> lines = Str.readFile(p.toFile());
			// Trailing blank lines are dropped so that exactly one blank line separates datasets;
			// a file of only blank lines is skipped.
			while (!lines.isEmpty() && lines.lastElement().trim().isEmpty())
				lines.remove(lines.size() - 1);
			if (lines.isEmpty())
				continue;
			all.addAll(lines);
			all.add("");
			out += p + "\n";
		}
		// Nothing is written when no file had content, so an existing output file stays as it was.
		if (all.isEmpty())
			return "No dataset file (*.ens) under " + folder;
		Files.write(outFile.toPath(), all, StandardCharsets.ISO_8859_1);
		return "Merged into " + outFile + ":\n" + out;
	}
}
