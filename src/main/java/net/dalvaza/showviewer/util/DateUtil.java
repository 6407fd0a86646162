/*
 * Converts between epoch milliseconds and time intervals in seconds counted from the DIFF_2001
 * offset, the format the server's DTO times use.
 */
package net.dalvaza.showviewer.util;

import java.util.Date;

public class DateUtil {

	public static long DIFF_2001 = 978307200 * 1000L;

	/**
	 * Example: t 1.5 gives DIFF_2001 plus 1500 ms; fractions below a millisecond are truncated.
	 */
	public static long toMillis(double t) {
		return DIFF_2001 + (long) (1000.0*t);
	}

	public static Date toDate(double t) {
		return new Date(toMillis(t));
	}

	/**
	 * Inverse of toMillis, returning seconds with fractional milliseconds.
	 */
	public static Double toTimeInterval(long millis) {
		long m = (millis - DIFF_2001);
		return m/1000.;
	}

	public static Double timeIntervalNow() {
		return toTimeInterval(System.currentTimeMillis());
	}
}
