/* Stand-in for the AFreeChart library (org.afree), which no registry serves: one solid colour. */
package org.afree.graphics;

public class SolidColor implements PaintType {
	private final int color;

	public SolidColor(int color) {
		this.color = color;
	}

	@Override
	public int getColor() {
		return color;
	}
}
