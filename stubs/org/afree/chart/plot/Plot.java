/* Stand-in for the AFreeChart library (org.afree), which no registry serves: the data area of a chart. */
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

public abstract class Plot {
	/** Colours given to slices and series that were set none, in turn. */
	protected static final int[] DEFAULT_COLORS = { Color.RED, Color.BLUE, Color.GREEN,
			Color.YELLOW, Color.MAGENTA, Color.CYAN, 0xFFFF8000, 0xFF8000FF, 0xFF808000, 0xFF008080 };

	private PaintType backgroundPaintType = new SolidColor(Color.WHITE);
	private boolean outlineVisible = true;

	public void setBackgroundPaintType(PaintType paintType) {
		backgroundPaintType = paintType;
	}

	public void setOutlineVisible(boolean visible) {
		outlineVisible = visible;
	}

	/** The names and colours the legend shows, in order. */
	public abstract Map<String, Integer> getLegendItems();

	/** The part of the plot's area that holds the data; the rest is left for axes. */
	protected RectF dataArea(RectF area) {
		return area;
	}

	/** Draws the data inside the data area, over the plot's background, and what goes around it. */
	protected abstract void drawData(Canvas canvas, RectF data);

	public void draw(Canvas canvas, RectF area) {
		RectF data = dataArea(area);
		Paint paint = new Paint();
		paint.setColor(backgroundPaintType.getColor());
		canvas.drawRect(data, paint);
		if (outlineVisible) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			canvas.drawRect(data, paint);
		}
		drawData(canvas, data);
	}
}
