/* Stand-in for the AFreeChart library (org.afree), which no registry serves: a numeric axis and its colours. */
package org.afree.chart.axis;

import android.graphics.Color;

import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

public class ValueAxis {
	private final String label;
	private PaintType labelPaintType = new SolidColor(Color.BLACK);
	private PaintType tickLabelPaintType = new SolidColor(Color.DKGRAY);
	private PaintType tickMarkPaintType = new SolidColor(Color.GRAY);
	private PaintType axisLinePaintType = new SolidColor(Color.GRAY);

	public ValueAxis(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/** The text of a tick at value. */
	public String format(double value) {
		// Tick labels here are whole numbers from rounding, so 2.5 reads 3, while a number axis in
		// the library picks tick units that can show decimals.
		return String.valueOf(Math.round(value));
	}

	public PaintType getLabelPaintType() {
		return labelPaintType;
	}

	public PaintType getTickLabelPaintType() {
		return tickLabelPaintType;
	}

	public PaintType getTickMarkPaintType() {
		return tickMarkPaintType;
	}

	public PaintType getAxisLinePaintType() {
		return axisLinePaintType;
	}

	public void setLabelPaintType(PaintType paintType) {
		labelPaintType = paintType;
	}

	public void setTickLabelPaintType(PaintType paintType) {
		tickLabelPaintType = paintType;
	}

	public void setTickMarkPaintType(PaintType paintType) {
		tickMarkPaintType = paintType;
	}

	public void setAxisLinePaintType(PaintType paintType) {
		axisLinePaintType = paintType;
	}
}
