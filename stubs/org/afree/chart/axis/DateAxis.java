/* Stand-in for the AFreeChart library (org.afree), which no registry serves: an axis of dates in milliseconds. */
package org.afree.chart.axis;

import java.text.DateFormat;
import java.util.Date;

public class DateAxis extends ValueAxis {
	private DateFormat dateFormatOverride = DateFormat.getDateInstance(DateFormat.SHORT);

	public DateAxis(String label) {
		super(label);
	}

	public void setDateFormatOverride(DateFormat formatter) {
		dateFormatOverride = formatter;
	}

	@Override
	public String format(double value) {
		return dateFormatOverride.format(new Date((long) value));
	}
}
