/* Stand-in for the AFreeChart library (org.afree), which no registry serves: a chart's title line. */
package org.afree.chart.title;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;

public class TextTitle {
	private final String text;
	private PaintType paintType = new SolidColor(Color.BLACK);
	private Font font = new Font("SansSerif", Typeface.BOLD, 14);

	public TextTitle(String text) {
		this.text = text;
	}

	public void setPaintType(PaintType paintType) {
		this.paintType = paintType;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** Draws the text centred at the top of the area; returns the height it takes (0 when empty). */
	public float draw(Canvas canvas, RectF area) {
		if (text == null || text.length() == 0)
			return 0;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		font.apply(paint);
		paint.setColor(paintType.getColor());
		paint.setTextAlign(Paint.Align.CENTER);
		float height = paint.getTextSize() * 1.5f;
		canvas.drawText(text, area.centerX(), area.top + paint.getTextSize() * 1.2f, paint);
		return height;
	}
}
