/* Stand-in for the AFreeChart library (org.afree), which no registry serves: series of points against a date axis and a value axis. */
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.afree.chart.axis.ValueAxis;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.data.xy.XYDataset;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.ui.RectangleInsets;

public class XYPlot extends Plot {
	private static final int TICKS = 4;
	private final XYDataset dataset;
	private final ValueAxis domainAxis;
	private final ValueAxis rangeAxis;
	private final XYItemRenderer renderer;
	private PaintType domainGridlinePaintType = new SolidColor(Color.LTGRAY);
	private PaintType rangeGridlinePaintType = new SolidColor(Color.LTGRAY);
	private RectangleInsets axisOffset = new RectangleInsets(0, 0, 0, 0);
	private boolean domainCrosshairVisible;
	private boolean rangeCrosshairVisible;

	public XYPlot(XYDataset dataset, ValueAxis domainAxis, ValueAxis rangeAxis, XYItemRenderer renderer) {
		this.dataset = dataset;
		this.domainAxis = domainAxis;
		this.rangeAxis = rangeAxis;
		this.renderer = renderer;
	}

	public static int defaultColor(int series) {
		return DEFAULT_COLORS[series % DEFAULT_COLORS.length];
	}

	public ValueAxis getDomainAxis() {
		return domainAxis;
	}

	public ValueAxis getRangeAxis() {
		return rangeAxis;
	}

	public XYItemRenderer getRenderer() {
		return renderer;
	}

	public void setDomainGridlinePaintType(PaintType paintType) {
		domainGridlinePaintType = paintType;
	}

	public void setRangeGridlinePaintType(PaintType paintType) {
		rangeGridlinePaintType = paintType;
	}

	/** The gap left between the axes and the data area. */
	public void setAxisOffset(RectangleInsets offset) {
		axisOffset = offset;
	}

	/** Crosshairs follow a touch; nothing here is touched, so they are kept as settings only. */
	public void setDomainCrosshairVisible(boolean visible) {
		domainCrosshairVisible = visible;
	}

	public void setRangeCrosshairVisible(boolean visible) {
		rangeCrosshairVisible = visible;
	}

	@Override
	public Map<String, Integer> getLegendItems() {
		Map<String, Integer> items = new LinkedHashMap<String, Integer>();
		for (int s = 0; s < dataset.getSeriesCount(); s++)
			items.put(String.valueOf(dataset.getSeriesKey(s)), renderer.getSeriesColor(s));
		return items;
	}

	/** Room on the left and at the bottom for the tick labels, then the axis offset. */
	@Override
	protected RectF dataArea(RectF area) {
		return axisOffset.shrink(new RectF(area.left + 44, area.top + 8, area.right - 24,
				area.bottom - 20 - (domainAxis.getLabel().length() > 0 ? 14 : 0)));
	}

	/**
	 * Axes on the left and at the bottom, grid lines at their ticks, then each series scaled to the
	 * data area. The value axis has TICKS + 1 ticks and its range always holds 0; the domain axis has a
	 * tick at each x that the data holds (each month of a time series), labelled once. The labels sit
	 * outside the data area, on the chart's background.
	 */
	@Override
	protected void drawData(Canvas canvas, RectF data) {
		double minY = 0, maxY = 0;
		TreeSet<Double> xs = new TreeSet<Double>();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			for (int i = 0; i < dataset.getItemCount(s); i++) {
				xs.add(dataset.getXValue(s, i));
				minY = Math.min(minY, dataset.getYValue(s, i));
				maxY = Math.max(maxY, dataset.getYValue(s, i));
			}
		}
		if (xs.isEmpty())
			return;
		double minX = xs.first(), maxX = xs.last();
		if (maxX == minX)
			maxX = minX + 1;
		if (maxY == minY)
			maxY = minY + 1;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(9);
		for (int t = 0; t <= TICKS; t++) {
			float y = data.bottom - data.height() * t / TICKS;
			paint.setColor(rangeGridlinePaintType.getColor());
			canvas.drawLine(data.left, y, data.right, y, paint);
			paint.setColor(rangeAxis.getTickMarkPaintType().getColor());
			canvas.drawLine(data.left - 4, y, data.left, y, paint);
			paint.setColor(rangeAxis.getTickLabelPaintType().getColor());
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(rangeAxis.format(minY + (maxY - minY) * t / TICKS), data.left - 6, y + 3, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		for (double value : xs) {
			float x = (float) (data.left + (value - minX) / (maxX - minX) * data.width());
			paint.setColor(domainGridlinePaintType.getColor());
			canvas.drawLine(x, data.top, x, data.bottom, paint);
			paint.setColor(domainAxis.getTickMarkPaintType().getColor());
			canvas.drawLine(x, data.bottom, x, data.bottom + 4, paint);
			paint.setColor(domainAxis.getTickLabelPaintType().getColor());
			canvas.drawText(domainAxis.format(value), x, data.bottom + 14, paint);
		}
		paint.setColor(domainAxis.getLabelPaintType().getColor());
		canvas.drawText(domainAxis.getLabel(), data.centerX(), data.bottom + 28, paint);
		paint.setColor(rangeAxis.getLabelPaintType().getColor());
		canvas.drawText(rangeAxis.getLabel(), data.left, data.top - 2, paint);
		paint.setColor(domainAxis.getAxisLinePaintType().getColor());
		canvas.drawLine(data.left, data.bottom, data.right, data.bottom, paint);
		paint.setColor(rangeAxis.getAxisLinePaintType().getColor());
		canvas.drawLine(data.left, data.top, data.left, data.bottom, paint);
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			int count = dataset.getItemCount(s);
			float[] x = new float[count], y = new float[count];
			for (int i = 0; i < count; i++) {
				x[i] = (float) (data.left + (dataset.getXValue(s, i) - minX) / (maxX - minX) * data.width());
				y[i] = (float) (data.bottom - (dataset.getYValue(s, i) - minY) / (maxY - minY) * data.height());
			}
			renderer.drawSeries(canvas, x, y, s);
		}
	}
}
