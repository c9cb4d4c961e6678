/*
 * Charts the histogram of a Monte-Carlo propagation and marks one chosen result on it with
 * vertical lines at its value and at its lower and upper uncertainty edges. The same numbers
 * appear as a subtitle. After construction only the preferred size can be changed.
 */
package ruler.ui;

import ensdfparser.calc.Histogram1D;
import ensdfparser.calc.MCErrorPropagation;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.ValueMarker;

/**
 * The histogram of one Monte-Carlo result (taken when the panel is made) with lines at the median
 * and at the 16% and 84% points. The bins of the MC histogram are merged by the rebin factor.
 */
public class MCEPPlottingPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final ChartPanel chartPanel;

	public MCEPPlottingPanel(MCErrorPropagation mcep, int resultIndex, int rebin) {
		super(new BorderLayout());
		Histogram1D h = mcep.getHistogram();
		// A resultIndex past the end selects the last result.
		MCErrorPropagation.Param r = mcep.getResultsV().get(Math.min(resultIndex, mcep.getResultsV().size() - 1));
		String title = h.getTitle().isEmpty() ? "Monte-Carlo result" : h.getTitle();
		JFreeChart chart = ChartPlotting.createHistogramChart(title, h.getXTitle(), h.getYTitle(), h.getXValuesArray(),
				h.getNBins() / Math.max(1, rebin), h.getXMin(), h.getXMax());
		chart.removeLegend();
		// The red solid line is at v, and the blue dashed lines (5 on, 5 off) are at v-dvl and
		// v+dvu.
		double[] xs = { r.v, r.v - r.dvl, r.v + r.dvu };
		for (int i = 0; i < 3; i++) {
			ValueMarker m = new ValueMarker(xs[i], i == 0 ? Color.RED : Color.BLUE,
					new BasicStroke(i == 0 ? 2f : 1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f,
							i == 0 ? null : new float[] { 5f, 5f }, 0f));
			chart.getXYPlot().addDomainMarker(m);
		}
		chart.addSubtitle(new org.jfree.chart.title.TextTitle(String.format("%.4g +%.2g -%.2g", r.v, r.dvu, r.dvl)));
		chartPanel = new ChartPanel(chart);
		add(chartPanel, BorderLayout.CENTER);
	}

	public void setChartPanelSize(int w, int h) {
		chartPanel.setPreferredSize(new Dimension(w, h));
		revalidate();
	}
}
