/* Stand-in for the AFreeChart library (org.afree), which no registry serves: a text font. */
package org.afree.graphics.geom;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	private final String name;
	private final int style;
	private final int size;

	public Font(String name, int style, int size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}

	/** Sets this font on the paint. */
	public void apply(Paint paint) {
		paint.setTypeface(Typeface.create(name, style));
		paint.setTextSize(size);
	}
}
