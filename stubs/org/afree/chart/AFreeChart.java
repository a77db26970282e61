/* Stand-in for the AFreeChart library (org.afree), which no registry serves: a chart is a title, a plot and an optional legend, drawn plainly on an Android canvas. */
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.plot.Plot;
import org.afree.chart.title.LegendTitle;
import org.afree.chart.title.TextTitle;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

public class AFreeChart {
	private final TextTitle title;
	private final Plot plot;
	private LegendTitle legend;
	private PaintType backgroundPaintType = new SolidColor(Color.WHITE);
	private boolean borderVisible = true;

	public AFreeChart(String title, Plot plot, boolean createLegend) {
		this.title = new TextTitle(title);
		this.plot = plot;
		if (createLegend)
			legend = new LegendTitle(plot);
	}

	public TextTitle getTitle() {
		return title;
	}

	public Plot getPlot() {
		return plot;
	}

	public LegendTitle getLegend() {
		return legend;
	}

	public void removeLegend() {
		legend = null;
	}

	public void setBackgroundPaintType(PaintType paintType) {
		backgroundPaintType = paintType;
	}

	public void setBorderVisible(boolean visible) {
		borderVisible = visible;
	}

	/** Draws the whole chart into the area: background, border, title on top, legend at the bottom, the plot between. */
	public void draw(Canvas canvas, RectF area) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(backgroundPaintType.getColor());
		canvas.drawRect(area, paint);
		if (borderVisible) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			canvas.drawRect(area, paint);
		}
		RectF rest = new RectF(area);
		rest.top += title.draw(canvas, rest);
		if (legend != null)
			rest.bottom -= legend.draw(canvas, rest);
		plot.draw(canvas, rest);
	}
}
