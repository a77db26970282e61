/* Stand-in for the AFreeChart library (org.afree), which no registry serves: values by key for a pie. */
package org.afree.data.general;

public interface PieDataset {
	int getItemCount();

	Comparable<?> getKey(int item);

	Number getValue(int item);
}
