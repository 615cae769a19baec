/*
 * Date helpers for the yyMMdd dates and HHmmss times in the class comment. They also handle
 * yyyy-MM-dd days and yyMMddHHmmss stamps. Midnight values all come from morning(), which works in
 * the device's default time zone. All formatting and parsing goes through format() and parse(),
 * which use Locale.CHINA. parse() turns bad text into 0, so callers get millisecond 0 instead of
 * an exception.
 */
package com.nortatec.carguard.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期工具. 盒子的日期为 yyMMdd, 时间为 HHmmss.
 */
public class DateUtil {

	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday (value 1) comes first.
	 */
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * Local midnight of the day daysAgo days back. add() carries across month and year ends, so
	 * one day back from the first of a month lands on the previous month's last day.
	 */
	private static Calendar morning(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return c;
	}

	private static String format(String pattern, long millis) {
		// A new SimpleDateFormat is made on every call because the class is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
	}

	private static long parse(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
		} catch (ParseException e) {
			// Unparseable text gives 0 instead of throwing, so callers must treat 0 as a failure.
			return 0;
		}
	}

	/** 昨天零点 (最近两天的起点). */
	public static long get2DayMillisMorning() {
		return morning(1).getTimeInMillis();
	}

	/** 前天零点 (最近三天的起点). */
	public static long get3DayMillisMorning() {
		return morning(2).getTimeInMillis();
	}

	/** 今天是星期几: 1 为星期日 ... 7 为星期六. */
	public static int getTodayInWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	/** 今天, yyyy-MM-dd. */
	public static String currDay() {
		return format("yyyy-MM-dd", System.currentTimeMillis());
	}

	/** 从 currDay() 给出的某天到今天的整天数. */
	public static long dayDiffCurr(String day) {
		// Integer division truncates. A day two days back gives 2*DAY/DAY = 2, and a day in the
		// future gives a negative count.
		return (morning(0).getTimeInMillis() - parse("yyyy-MM-dd", day)) / DAY;
	}

	public static String shortCurrentDay() {
		return format("yyMMdd", morning(0).getTimeInMillis());
	}

	public static String shortYesTerDay() {
		return format("yyMMdd", morning(1).getTimeInMillis());
	}

	/** 小时数写成 "x小时y分钟". */
	public static String toHourFormat(Double hours) {
		// The hours are rounded to whole minutes first: 1.5 gives 90 minutes, which becomes
		// "1小时30分钟". hours must not be null.
		long minutes = Math.round(hours * 60);
		return minutes / 60 + "小时" + minutes % 60 + "分钟";
	}

	/** yyMMddHHmmss 的毫秒数. */
	public static long getDateMillis4Strig(String time) {
		return parse("yyMMddHHmmss", time);
	}

	/** yyMMdd 写成 "yyyy-MM-dd 星期x". */
	public static String getDateAndDayWeek(String day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(parse("yyMMdd", day));
		// DAY_OF_WEEK runs from 1 to 7, so subtracting 1 yields an index of 0 to 6 into WEEK.
		return format("yyyy-MM-dd", c.getTimeInMillis()) + " " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** HHmmss 写成 HH:mm. */
	public static String getFormatTime(String time) {
		// Only the first four characters are used, so "083015" gives "08:30". Null or shorter text
		// gives "".
		if (time == null || time.length() < 4) {
			return "";
		}
		return time.substring(0, 2) + ":" + time.substring(2, 4);
	}
}
