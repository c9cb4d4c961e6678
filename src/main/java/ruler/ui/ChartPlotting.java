/*
 * Builds JFreeChart histograms: a dataset from raw values and a bin range, a vertical chart with
 * flat bars at 0.6 alpha, and more datasets layered onto an existing chart. Each added dataset
 * gets its own renderer and the next colour from the plot's drawing supplier. A chart is shown by
 * wrapping it in a ChartPanel.
 */
package ruler.ui;

import java.awt.Component;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.data.statistics.HistogramDataset;

/**
 * Histograms with JFreeChart; several datasets can share one chart.
 */
public class ChartPlotting {
	public static HistogramDataset createHistogramDataset(String key, double[] values, int nbins, double min, double max) {
		HistogramDataset ds = new HistogramDataset();
		// The bin count is at least 1, and an empty or reversed range (max <= min) becomes
		// min..min+1, so the bin width stays positive; e.g. min = max = 3 gives bins over 3..4.
		ds.addSeries(key, values, Math.max(1, nbins), min, max > min ? max : min + 1);
		return ds;
	}

	public static JFreeChart createHistogramChart(String title, String xLabel, String yLabel, double[] values, int nbins,
			double min, double max) {
		JFreeChart chart = ChartFactory.createHistogram(title, xLabel, yLabel,
				createHistogramDataset(title, values, nbins, min, max), PlotOrientation.VERTICAL, true, true, false);
		XYPlot plot = chart.getXYPlot();
		plot.setForegroundAlpha(0.6f);
		plot.setRenderer(renderer());
		return chart;
	}

	private static XYBarRenderer renderer() {
		XYBarRenderer r = new XYBarRenderer();
		r.setBarPainter(new StandardXYBarPainter());
		r.setShadowVisible(false);
		return r;
	}

	/** Adds a dataset drawn over the others with its own colour. */
	public static void addDataset(JFreeChart chart, HistogramDataset ds) {
		XYPlot plot = chart.getXYPlot();
		// The new dataset takes the next free index and a renderer of its own, so its colour does
		// not change the datasets drawn before it.
		int i = plot.getDatasetCount();
		plot.setDataset(i, ds);
		XYBarRenderer r = renderer();
		r.setSeriesPaint(0, plot.getDrawingSupplier().getNextPaint());
		plot.setRenderer(i, r);
	}

	public static Component createPanel(JFreeChart chart) {
		return new ChartPanel(chart);
	}

	public static Component plotHistogram(String title, String xLabel, String yLabel, double[] values, int nbins,
			double min, double max) {
		return createPanel(createHistogramChart(title, xLabel, yLabel, values, nbins, min, max));
	}
}
