/* Stand-in for the AFreeChart library (org.afree), which no registry serves: draws one series of an XY plot. */
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;

public interface XYItemRenderer {
	/** The colour of the series, its own or the default one for its index. */
	int getSeriesColor(int series);

	/** Draws the series through the points, given in canvas coordinates. */
	void drawSeries(Canvas canvas, float[] x, float[] y, int series);
}
