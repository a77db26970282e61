/* Stand-in for the AFreeChart library (org.afree), which no registry serves: the calendar month of a date. */
package org.afree.data.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Month implements Comparable<Month> {
	private final long firstMillisecond;

	/** The month holding the date, in the default time zone. */
	public Month(Date date) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		Calendar first = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
		firstMillisecond = first.getTimeInMillis();
	}

	public long getFirstMillisecond() {
		return firstMillisecond;
	}

	@Override
	public int compareTo(Month another) {
		return Long.compare(firstMillisecond, another.firstMillisecond);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Month && ((Month) o).firstMillisecond == firstMillisecond;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(firstMillisecond);
	}
}
