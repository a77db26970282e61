/* Stand-in for the AFreeChart library (org.afree), which no registry serves: gaps around an area. */
package org.afree.ui;

import android.graphics.RectF;

public class RectangleInsets {
	private final double top, left, bottom, right;

	public RectangleInsets(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/** The area made smaller by these gaps. */
	public RectF shrink(RectF area) {
		return new RectF((float) (area.left + left), (float) (area.top + top),
				(float) (area.right - right), (float) (area.bottom - bottom));
	}
}
