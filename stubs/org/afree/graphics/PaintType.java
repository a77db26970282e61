/* Stand-in for the AFreeChart library (org.afree), which no registry serves: a paint setting. */
package org.afree.graphics;

public interface PaintType {
	/** The colour this paint draws with, as an Android colour int. */
	int getColor();
}
