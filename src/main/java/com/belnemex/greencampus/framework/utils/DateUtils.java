/*
 * Parses server time strings and formats dates with Locale.CHINA patterns. It builds relative
 * labels, finds the Monday that starts a week, and computes age from a birthday. Each parse and
 * format creates a new SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.belnemex.greencampus.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，服务器时间的格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final long MINUTE = 60 * 1000;
	private static final long HOUR = 60 * MINUTE;

	/** 相对时间：刚刚、N分钟前、N小时前（今天）、昨天 HH:mm、MM-dd HH:mm（今年）、yyyy-MM-dd；无法解析时原样返回 */
	public static String getTimestampString(String time) {
		long millis = getLongFormDate(time);
		// 0 doubles as the parse-failure marker, so an unparsable string is returned unchanged.
		if (millis == 0) {
			return time;
		}
		Calendar now = Calendar.getInstance();
		long diff = now.getTimeInMillis() - millis;
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		// A time in the future gives a negative diff and also shows as 刚刚.
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			// Integer division rounds down: 150000 ms becomes 2分钟前.
			return (diff / MINUTE) + "分钟前";
		}
		// Reached only when at least an hour has passed; 3 h 59 min on the same day shows 3小时前.
		if (isSameDay(now.getTime(), then.getTime())) {
			return (diff / HOUR) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		// Yesterday is counted from now. A post at 23:30 read at 00:10 is only 40 minutes old and
		// was already labelled 40分钟前 above.
		yesterday.add(Calendar.DATE, -1);
		if (isSameDay(yesterday.getTime(), then.getTime())) {
			return "昨天 " + format("HH:mm", then.getTime());
		}
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", then.getTime());
		}
		return format("yyyy-MM-dd", then.getTime());
	}

	/** 把 time 从 fromPattern 转成 toPattern；无法解析时原样返回 */
	public static String getDateTrans(String fromPattern, String toPattern, String time) {
		try {
			return format(toPattern, new SimpleDateFormat(fromPattern, Locale.CHINA).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/** 服务器时间转毫秒，无法解析时为 0 */
	public static long getLongFormDate(String time) {
		if (time == null) {
			return 0;
		}
		try {
			return new SimpleDateFormat(SERVER_PATTERN, Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 两个时间相差不到一分钟 */
	public static boolean isCloseEnough(long time1, long time2) {
		// For example, 30000 ms apart is close enough, but exactly 60000 ms apart is not.
		return Math.abs(time1 - time2) < MINUTE;
	}

	/** 本周一 0 点 */
	public static Date getBeginDayOfWeek() {
		return getBeginDayOfWeek(new Date());
	}

	/** date 所在那周的周一 0 点（周日属于前一个周一开始的那周） */
	public static Date getBeginDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Calendar numbers Sunday 1 to Saturday 7. Wednesday is 4, so (4 + 5) % 7 = 2, and the
		// date moves back two days to Monday.
		int days = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 周一为 0，周日为 6
		calendar.add(Calendar.DATE, -days);
		return calendar.getTime();
	}

	public static boolean isSameDay(Date date1, Date date2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date1);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date2);
		// Comparing the year with the day of year decides same day in the default time zone.
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** 由生日（yyyy-MM-dd）算出周岁，无法解析时为 null */
	public static String getAge(String birthday) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			// One is subtracted if this year's birthday has not come yet. Someone born in June is
			// 19, not 20, in May of the year twenty years later.
			if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
				age--;
			}
			// Clamped at 0, so a birthday in the future gives "0".
			return String.valueOf(Math.max(age, 0));
		} catch (ParseException e) {
			return null;
		}
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
