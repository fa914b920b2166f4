/*
 * Rounds epoch-millisecond timestamps down to whole-second or ten-second boundaries using integer
 * division; main prints sample results.
 */
package com.syrelio.cordova_plugin_geolocation.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	public static long tonearestSecond(long timeinMillisfrom1970,
			long locationFrequencyInterval) {

		long result = 0;
		long milliseconds = timeinMillisfrom1970;
		// locationFrequencyInterval is not used; integer division drops the milliseconds, so 12345
		// becomes 12000, and negative input truncates toward zero.
		long seconds = milliseconds / 1000;
		result = seconds * 1000;
		return result;
	}

	public static long tonearestLowerTenSecond(long timeinMillisfrom1970,
			long locationFrequencyInterval) {

		long result = 0;
		long milliseconds = timeinMillisfrom1970;
		// 12345 becomes 10000; the interval argument is not used.
		long tenSecondsLowTenSeconds = milliseconds / 10000;
		result = tenSecondsLowTenSeconds * 10000;
		return result;
	}

	public static long tonearestUpTenSecond(long timeinMillisfrom1970,
			long locationFrequencyInterval) {

		long result = 0;
		long milliseconds = timeinMillisfrom1970;
		long tenSecondsUpTenSeconds = milliseconds / 10000;
		// Lower ten-second boundary plus the interval: 12345 with interval 222 gives 10222.
		result = (tenSecondsUpTenSeconds * 10000) + locationFrequencyInterval;
		return result;
	}

	public static void main(String[] args) throws InterruptedException {
		// Prints 99 samples three seconds apart, each as raw longs and as formatted dates, with
		// 222 ms as the interval.
		for (int i = 1; i < 100; i++) {
			long time = System.currentTimeMillis();
			Date d = new Date(time);
			long dd = tonearestLowerTenSecond(time, 222);
			long du = tonearestUpTenSecond(time, 222);
			Date du1 = new Date(du);
			Date dd1 = new Date(dd);

			String log = String
					.format("Long: Current %d Down 10 %d Up 10 %d", time, dd,
							du);
			System.out.println(log);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			log = String.format("Date: Current %s Down 10 %s Up 10 %s",
					sdf.format(d), sdf.format(dd1), sdf.format(du1));
			System.out.println(log);
			Thread.sleep(3000);
		}
	}

}
