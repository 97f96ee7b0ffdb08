package com.selviro.small.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类，时间字符串的格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

	/** type：1 精确到毫秒，2 精确到天 */
	private static final int TYPE_DAY = 2;

	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 时间字符串转成毫秒数，格式不对时返回 0
	 */
	public static long strTransTimeInMinlls(String time) {
		try {
			return new SimpleDateFormat(FORMAT).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * True when now is not past the given time, compared to the millisecond (type 1) or by the day
	 * (type 2): with type 2 any time of today still counts, a time of yesterday does not.
	 */
	public static boolean isBeforeNow(String time, int type) {
		long given = strTransTimeInMinlls(time);
		long now = System.currentTimeMillis();
		if (type == TYPE_DAY) {
			given = startOfDay(given);
			now = startOfDay(now);
		}
		return now <= given;
	}

	private static long startOfDay(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(millis));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
