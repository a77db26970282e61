/* Stand-in for the AFreeChart library (org.afree), which no registry serves: a pie, one slice per value, each labelled with its key. */
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.LinkedHashMap;
import java.util.Map;

import org.afree.data.general.PieDataset;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;

public class PiePlot extends Plot {
	private final PieDataset dataset;
	private Font labelFont = new Font("SansSerif", Typeface.NORMAL, 10);
	private boolean circular = true;
	private PaintType labelLinkPaintType = new SolidColor(Color.BLACK);
	private float labelLinkStroke = 1.0f;
	private boolean ignoreNullValues;
	private boolean ignoreZeroValues;
	private double labelGap = 0.025;

	public PiePlot(PieDataset dataset) {
		this.dataset = dataset;
	}

	public void setLabelFont(Font font) {
		labelFont = font;
	}

	public void setCircular(boolean circular) {
		this.circular = circular;
	}

	public void setLabelLinkPaintType(PaintType paintType) {
		labelLinkPaintType = paintType;
	}

	public void setLabelLinkStroke(float stroke) {
		labelLinkStroke = stroke;
	}

	public void setIgnoreNullValues(boolean ignore) {
		ignoreNullValues = ignore;
	}

	public void setIgnoreZeroValues(boolean ignore) {
		ignoreZeroValues = ignore;
	}

	/** The gap between the pie and its labels, as a fraction of the plot's width. */
	public void setLabelGap(double gap) {
		labelGap = gap;
	}

	/** Whether item gets a slice: positive values always, zero and null unless ignored. */
	private boolean shown(int item) {
		Number value = dataset.getValue(item);
		if (value == null)
			return !ignoreNullValues;
		return value.doubleValue() > 0 || (value.doubleValue() == 0 && !ignoreZeroValues);
	}

	@Override
	public Map<String, Integer> getLegendItems() {
		Map<String, Integer> items = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < dataset.getItemCount(); i++)
			if (shown(i))
				items.put(String.valueOf(dataset.getKey(i)), DEFAULT_COLORS[i % DEFAULT_COLORS.length]);
		return items;
	}

	@Override
	protected void drawData(Canvas canvas, RectF area) {
		double total = 0;
		for (int i = 0; i < dataset.getItemCount(); i++)
			if (shown(i) && dataset.getValue(i) != null)
				total += dataset.getValue(i).doubleValue();
		if (total <= 0)
			return;
		// The pie's radii here are fixed at 30% of the area's width and height, whereas the
		// library sizes the pie from its interior gap and the room its labels need.
		float rx = area.width() * 0.3f, ry = area.height() * 0.3f;
		if (circular)
			rx = ry = Math.min(rx, ry);
		RectF pie = new RectF(area.centerX() - rx, area.centerY() - ry, area.centerX() + rx, area.centerY() + ry);
		float gap = (float) (labelGap * area.width());
		Paint slice = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint link = new Paint(Paint.ANTI_ALIAS_FLAG);
		link.setColor(labelLinkPaintType.getColor());
		link.setStrokeWidth(labelLinkStroke);
		labelFont.apply(link);
		float start = -90;
		for (int i = 0; i < dataset.getItemCount(); i++) {
			if (!shown(i) || dataset.getValue(i) == null)
				continue;
			float sweep = (float) (dataset.getValue(i).doubleValue() / total * 360);
			slice.setColor(DEFAULT_COLORS[i % DEFAULT_COLORS.length]);
			canvas.drawArc(pie, start, sweep, true, slice);
			double middle = Math.toRadians(start + sweep / 2);
			float cos = (float) Math.cos(middle), sin = (float) Math.sin(middle);
			float edgeX = area.centerX() + rx * cos, edgeY = area.centerY() + ry * sin;
			float labelX = area.centerX() + (rx + gap) * cos, labelY = area.centerY() + (ry + gap) * sin;
			canvas.drawLine(edgeX, edgeY, labelX, labelY, link);
			link.setTextAlign(cos < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
			// Labels here are plain text at the end of the link line, while the library draws each
			// label in a filled, outlined box and spreads labels apart so they do not overlap.
			canvas.drawText(String.valueOf(dataset.getKey(i)), labelX, labelY, link);
			start += sweep;
		}
	}
}
