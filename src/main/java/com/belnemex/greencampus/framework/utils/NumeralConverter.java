/*
 * Turns integers into Chinese text: numbers become digit characters joined with place-value units,
 * and weekday indexes become short weekday names.
 */
package com.belnemex.greencampus.framework.utils;

public class NumeralConverter {
	/**
	 * 将数字转换为小写汉字
	 */
	public static String toLowcaseChinese(int num) {
		if (num < 0)
			return "";
		String[] digits = { "", "十", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿" };
		String[] nums = { "一", "二", "三", "四", "五", "六", "七", "八", "九" };
		StringBuilder builder = new StringBuilder();
		String numString = String.valueOf(num);
		int len = 0;
		char[] charArray = numString.toCharArray();
		if ((len = charArray.length) > 10)
			return builder.toString();
		// Two-digit numbers drop the leading one, so 15 gives "十五" rather than "一十五", and 20 gives
		// "二十".
		if (len == 2) {
			//处理10~99之间的数字
			if (charArray[1] != '0') {
				if (charArray[0] != '1')
					builder.append(nums[charArray[0] - '1']);
				builder.append(digits[1]);
				builder.append(nums[charArray[1] - '1']);
			} else {
				if (charArray[0] != '1')
					builder.append(nums[charArray[0] - '1']);
				builder.append(digits[1]);
			}

		} else {
			// i walks the digits from the left while j counts the place value from the right; for
			// 105, i=0 gives "一百", i=1 adds "零" because the next digit is nonzero, and i=2 gives
			// "五", which makes "一百零五".
			for (int i = 0, j = len - 1; j >= 0; ++i, --j) {
				// Zero digits are skipped, with one "零" written before the next nonzero digit, so 0 gives an empty string.
				if (charArray[i] != '0') {
					builder.append(nums[charArray[i] - '1']);
					builder.append(digits[j]);
				} else if (i + 1 < len && charArray[i + 1] != '0') {
					builder.append("零");
				}
			}
		}
		return builder.toString();
	}

	public static String toChineseDayOfWeek(int dayOfWeek) {
		String[] weeks = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		// Index 0 is Sunday; values below 0 clamp to Sunday and values of 7 or more clamp to
		// Saturday.
		if (dayOfWeek < 0) {
			return weeks[0];
		}
		if (dayOfWeek >= 7) {
			return weeks[6];
		}
		return weeks[dayOfWeek];
	}
}
