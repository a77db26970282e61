/* Stand-in for the AFreeChart library (org.afree), which no registry serves: a row of coloured boxes and names under the plot. */
package org.afree.chart.title;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Map;

import org.afree.chart.plot.Plot;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

public class LegendTitle {
	private static final float ROW = 18;
	private final Plot plot;
	private PaintType backgroundPaintType = new SolidColor(Color.WHITE);
	private PaintType itemPaintType = new SolidColor(Color.BLACK);

	public LegendTitle(Plot plot) {
		this.plot = plot;
	}

	public void setBackgroundPaintType(PaintType paintType) {
		backgroundPaintType = paintType;
	}

	public void setItemPaintType(PaintType paintType) {
		itemPaintType = paintType;
	}

	/** Draws the plot's legend items along the bottom of the area; returns the height it takes. */
	public float draw(Canvas canvas, RectF area) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(backgroundPaintType.getColor());
		float top = area.bottom - ROW;
		canvas.drawRect(area.left, top, area.right, area.bottom, paint);
		paint.setTextSize(11);
		float x = area.left + 6;
		for (Map.Entry<String, Integer> item : plot.getLegendItems().entrySet()) {
			paint.setColor(item.getValue());
			canvas.drawRect(x, top + 5, x + 8, top + 13, paint);
			paint.setColor(itemPaintType.getColor());
			canvas.drawText(item.getKey(), x + 12, top + 13, paint);
			x += 20 + paint.measureText(item.getKey());
		}
		return ROW;
	}
}
