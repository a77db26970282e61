/* Stand-in for the AFreeChart library (org.afree), which no registry serves: series of (x, y) points. */
package org.afree.data.xy;

public interface XYDataset {
	int getSeriesCount();

	Comparable<?> getSeriesKey(int series);

	int getItemCount(int series);

	double getXValue(int series, int item);

	double getYValue(int series, int item);
}
