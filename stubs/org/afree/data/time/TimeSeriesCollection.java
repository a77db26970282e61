/* Stand-in for the AFreeChart library (org.afree), which no registry serves: time series as an XY dataset, x in milliseconds. */
package org.afree.data.time;

import java.util.ArrayList;
import java.util.List;

import org.afree.data.xy.XYDataset;

public class TimeSeriesCollection implements XYDataset {
	private final List<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries timeSeries) {
		series.add(timeSeries);
	}

	@Override
	public int getSeriesCount() {
		return series.size();
	}

	@Override
	public Comparable<?> getSeriesKey(int s) {
		return series.get(s).getKey();
	}

	@Override
	public int getItemCount(int s) {
		return series.get(s).getItems().size();
	}

	@Override
	public double getXValue(int s, int item) {
		return series.get(s).getItems().get(item).getKey().getFirstMillisecond();
	}

	@Override
	public double getYValue(int s, int item) {
		return series.get(s).getItems().get(item).getValue();
	}
}
