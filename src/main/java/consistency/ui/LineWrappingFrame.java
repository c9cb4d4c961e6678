package consistency.ui;

import privavik.ensdf.ENSDFWrap;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Wraps pasted ENSDF comments to 80 columns. A card with a blank or '1' in column 6 starts a
 * comment, the cards after it continue it (one long line is also one comment). The text of
 * columns 10-80 is broken at spaces; the first card keeps the columns 1-9 of the comment, the
 * following ones the same with '2', '3', ... in column 6.
 */
public class LineWrappingFrame extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;
	JTextArea inputArea = new JTextArea(12, 82), outputArea = new JTextArea(12, 82);
	JButton wrapButton = new JButton("Wrap to 80 columns");

	public LineWrappingFrame() {
		inputArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		outputArea.setFont(inputArea.getFont());
		wrapButton.addActionListener(e -> outputArea.setText(wrap(inputArea.getText())));
		getContentPane().add(new JScrollPane(inputArea), BorderLayout.NORTH);
		getContentPane().add(wrapButton, BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(outputArea), BorderLayout.SOUTH);
		pack();
	}

	static String wrap(String text) {
		StringBuilder out = new StringBuilder();
		String prefix = null, body = "";
		for (String line : text.split("\r?\n")) {
			// Blank lines are skipped and neither end nor start a comment.
			if (line.trim().isEmpty())
				continue;
			// Padding to 10 columns lets charAt(5) and substring(9) work on short lines.
			line = String.format("%-10s", line);
			// The first non-blank line always starts a comment, even with a continuation character
			// in column 6.
			if (prefix == null || line.charAt(5) == ' ' || line.charAt(5) == '1') {
				if (prefix != null)
					wrapOne(prefix, body, out);
				prefix = line.substring(0, 9);
				body = "";
			}
			// Columns 1-9 of continuation cards are dropped. Their text is joined with single
			// spaces for rewrapping.
			body += " " + line.substring(9).trim();
		}
		if (prefix == null)
			return "Nothing to wrap: paste ENSDF comment lines in the upper area.";
		wrapOne(prefix, body, out);
		return out.toString();
	}

	/* one comment: 71 columns of text a card, continuation characters 2-9, A-Z */
	private static void wrapOne(String prefix, String body, StringBuilder out) {
		for (String line : ENSDFWrap.wrap(prefix, body, " ", false))
			out.append(line).append('\n');
	}
}
