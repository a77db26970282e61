/* Stand-in for the AFreeChart library (org.afree), which no registry serves: builds the two kinds of chart the app shows. */
package org.afree.chart;

import org.afree.chart.axis.DateAxis;
import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.PiePlot;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.general.PieDataset;
import org.afree.data.xy.XYDataset;

public final class ChartFactory {

	private ChartFactory() {
	}

	/** tooltips and urls have no use on a canvas and are ignored. */
	public static AFreeChart createPieChart(String title, PieDataset dataset,
			boolean legend, boolean tooltips, boolean urls) {
		return new AFreeChart(title, new PiePlot(dataset), legend);
	}

	/** A line chart with dates on the x axis; tooltips and urls are ignored. */
	public static AFreeChart createTimeSeriesChart(String title, String timeAxisLabel,
			String valueAxisLabel, XYDataset dataset, boolean legend, boolean tooltips, boolean urls) {
		XYPlot plot = new XYPlot(dataset, new DateAxis(timeAxisLabel), new ValueAxis(valueAxisLabel),
				new XYLineAndShapeRenderer());
		return new AFreeChart(title, plot, legend);
	}
}
