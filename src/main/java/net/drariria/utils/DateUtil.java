/*
 * Date helpers for fixed-format output, lenient parsing, and relative text that steps from just
 * now to minutes, hours today, yesterday, this year and earlier years.
 */
package net.drariria.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String date2Str(Date date) {
		// A new formatter is made on each call because SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	public static Date str2Date(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			// A string that cannot be parsed yields the current time, not null.
			return new Date();
		}
	}

	public static String getMindFormatDate(Date date) {
		// Whole seconds elapsed; a date in the future gives a negative value and falls into the
		// first case.
		long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "刚刚";
		}
		if (seconds < 60 * 60) {
			// Integer division: 150 seconds shows as 2 minutes.
			return seconds / 60 + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		// On the same calendar day, the hour count is whole hours elapsed.
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return seconds / 3600 + "小时前";
		}
		// Moving now back one day lets the same comparison detect yesterday.
		now.add(Calendar.DAY_OF_YEAR, -1);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

}
