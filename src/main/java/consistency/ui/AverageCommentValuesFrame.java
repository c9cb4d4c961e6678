/*
 * Joins the pasted text into one line, finds each value that is followed by an uncertainty, and
 * keeps those whose uncertainty is positive. The averages then take two passes over the kept
 * values, because the second pass needs the means from the first.
 */
package consistency.ui;

import ensdfparser.ensdf.SDS2XDX;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Averages the values of a pasted averaging comment, written "1.23 {I4}", "1.23 {I+5-3}" or
 * "1.23 4": the weighted average (weights 1/sigma^2, sigma the mean of the two sides) with its
 * internal and external uncertainties and reduced chi2, and the unweighted average with the
 * standard deviation of the mean.
 */
public class AverageCommentValuesFrame extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;
	/**
	 * Group 1 is the value, not preceded by a letter, digit or dot; group 2 is the uncertainty
	 * inside {I...}; group 3 is a bare integer uncertainty not followed by a letter, digit or dot.
	 */
	private static final Pattern VALUE = Pattern.compile(
			"(?<![\\w.])([+-]?(?:\\d+\\.?\\d*|\\.\\d+)(?:E[+-]?\\d+)?)\\s+(?:\\{I([+-]?\\d+(?:[+-]\\d+)?)\\}|(\\d+)(?![\\w.]))",
			Pattern.CASE_INSENSITIVE);
	JTextArea inputArea = new JTextArea(8, 82), outputArea = new JTextArea(12, 82);
	JButton averageButton = new JButton("Average");

	public AverageCommentValuesFrame() {
		inputArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		inputArea.setLineWrap(true);
		outputArea.setFont(inputArea.getFont());
		averageButton.addActionListener(e -> outputArea.setText(average(inputArea.getText())));
		getContentPane().add(new JScrollPane(inputArea), BorderLayout.NORTH);
		getContentPane().add(averageButton, BorderLayout.CENTER);
		getContentPane().add(new JScrollPane(outputArea), BorderLayout.SOUTH);
		pack();
	}

	static String average(String text) {
		Vector<SDS2XDX> valuesV = new Vector<SDS2XDX>();
		// comments read in 80-column cards: the text after column 9 of each card
		String all = "";
		for (String line : text.split("\r?\n"))
			all += " " + (line.length() > 9 && line.matches("^.{5}[ 1-9A-Za-z][cCdDtT].*") ? line.substring(9) : line);
		Matcher m = VALUE.matcher(all.replaceAll("\\s+", " "));
		String out = "";
		while (m.find()) {
			SDS2XDX v = new SDS2XDX(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
			// Values with no uncertainty, or a zero one, are neither listed nor averaged.
			if (v.dxu() + v.dxl() > 0) {
				valuesV.add(v);
				out += String.format("%-12s %-8s %.3g%n", v.s(), v.ds(), sigma(v));
			}
		}
		int n = valuesV.size();
		if (n < 2)
			return "Found " + n + " value(s) with an uncertainty; at least two are needed for an average.";
		double sw = 0, swx = 0, sx = 0, chi2 = 0, sd = 0;
		for (SDS2XDX v : valuesV) {
			double w = 1 / Math.pow(sigma(v), 2);
			sw += w;
			swx += w * v.x();
			sx += v.x();
		}
		double mean = swx / sw, plain = sx / n;
		for (SDS2XDX v : valuesV) {
			chi2 += Math.pow((v.x() - mean) / sigma(v), 2);
			sd += Math.pow(v.x() - plain, 2);
		}
		// Example: 10(1) and 12(1) give a mean of 11, internal 0.71, chi2 2, reduced chi2 2 and
		// external 1.0, and an unweighted 11 with 1.0.
		double internal = 1 / Math.sqrt(sw), rchi2 = chi2 / (n - 1);
		return n + " values (value, uncertainty, sigma used):\n" + out
				+ "\nWeighted average:   " + ensdf(mean, internal) + " (internal uncertainty)\n"
				+ "                    " + ensdf(mean, internal * Math.sqrt(rchi2)) + " (external uncertainty)\n"
				+ String.format("Reduced chi2 = %.3f (chi2 = %.3f, %d degrees of freedom)%n", rchi2, chi2, n - 1)
				+ "Unweighted average: " + ensdf(plain, Math.sqrt(sd / n / (n - 1))) + "\n";
	}

	private static double sigma(SDS2XDX v) {
		// An asymmetric uncertainty becomes the mean of its two sides, so +5-3 gives 4.
		return (v.dxu() + v.dxl()) / 2;
	}

	private static String ensdf(double x, double dx) {
		SDS2XDX v = new SDS2XDX();
		v.setValues(x, dx, dx);
		return v.s() + " " + v.ds();
	}
}
