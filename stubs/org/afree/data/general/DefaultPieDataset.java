/* Stand-in for the AFreeChart library (org.afree), which no registry serves: pie values kept in the order given. */
package org.afree.data.general;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultPieDataset implements PieDataset {
	private final Map<Comparable<?>, Number> values = new LinkedHashMap<Comparable<?>, Number>();

	/** A key already present keeps its place and takes the new value. */
	public void setValue(Comparable<?> key, double value) {
		values.put(key, value);
	}

	@Override
	public int getItemCount() {
		return values.size();
	}

	@Override
	public Comparable<?> getKey(int item) {
		return keys().get(item);
	}

	@Override
	public Number getValue(int item) {
		return values.get(getKey(item));
	}

	private List<Comparable<?>> keys() {
		return new ArrayList<Comparable<?>>(values.keySet());
	}
}
