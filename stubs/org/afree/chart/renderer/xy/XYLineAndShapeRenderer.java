/* Stand-in for the AFreeChart library (org.afree), which no registry serves: a line through the points of a series, with a dot on each. */
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;
import java.util.Map;

import org.afree.chart.plot.XYPlot;
import org.afree.graphics.PaintType;

public class XYLineAndShapeRenderer implements XYItemRenderer {
	private final Map<Integer, PaintType> seriesPaintTypes = new HashMap<Integer, PaintType>();
	/**
	 * Dots are off until they are turned on here, whereas the library's renderer built with no
	 * arguments shows shapes by default.
	 */
	private boolean baseShapesVisible;
	private boolean baseShapesFilled = true;
	private boolean drawSeriesLineAsPath;

	public void setBaseShapesVisible(boolean visible) {
		baseShapesVisible = visible;
	}

	public void setBaseShapesFilled(boolean filled) {
		baseShapesFilled = filled;
	}

	/** One path for the whole series, rather than one line per pair of points. */
	public void setDrawSeriesLineAsPath(boolean asPath) {
		drawSeriesLineAsPath = asPath;
	}

	public void setSeriesPaintType(int series, PaintType paintType) {
		seriesPaintTypes.put(series, paintType);
	}

	@Override
	public int getSeriesColor(int series) {
		PaintType paintType = seriesPaintTypes.get(series);
		return paintType != null ? paintType.getColor() : XYPlot.defaultColor(series);
	}

	@Override
	public void drawSeries(Canvas canvas, float[] x, float[] y, int series) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getSeriesColor(series));
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		if (drawSeriesLineAsPath) {
			Path path = new Path();
			for (int i = 0; i < x.length; i++) {
				if (i == 0)
					path.moveTo(x[i], y[i]);
				else
					path.lineTo(x[i], y[i]);
			}
			canvas.drawPath(path, paint);
		} else {
			for (int i = 1; i < x.length; i++)
				canvas.drawLine(x[i - 1], y[i - 1], x[i], y[i], paint);
		}
		if (baseShapesVisible) {
			paint.setStyle(baseShapesFilled ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < x.length; i++)
				canvas.drawCircle(x[i], y[i], 3, paint);
		}
	}
}
