/* Stand-in for the AFreeChart library (org.afree), which no registry serves: one value per month, in time order. */
package org.afree.data.time;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TimeSeries {
	private final Comparable<?> key;
	private final TreeMap<Month, Double> values = new TreeMap<Month, Double>();

	public TimeSeries(Comparable<?> key) {
		this.key = key;
	}

	/** Adds the value, or replaces the one the month already has. */
	public void addOrUpdate(Month period, double value) {
		values.put(period, value);
	}

	public Comparable<?> getKey() {
		return key;
	}

	public List<Map.Entry<Month, Double>> getItems() {
		return new ArrayList<Map.Entry<Month, Double>>(values.entrySet());
	}
}
