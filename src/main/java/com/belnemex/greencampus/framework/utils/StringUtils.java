/*
 * Null-tolerant string helpers: emptiness checks and null-to-empty, a mainland mobile number
 * check, comma joining, zero padding, and detection of emoji code points.
 */
package com.belnemex.greencampus.framework.utils;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	// 中国大陆手机号：1 开头的 11 位数字
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** null 变为 "" */
	public static String getLegalString(String str) {
		return str == null ? "" : str;
	}

	public static boolean isMobileNumber(String str) {
		// trim lets surrounding spaces pass. The pattern then needs a 1, a digit from 3 to 9 and
		// nine more digits.
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	/** 用逗号连接，如 [a, b] 变为 "a,b" */
	public static String formatStringList(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String item : list) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				// A null item is appended as "null".
				sb.append(item);
			}
		}
		return sb.toString();
	}

	/** 补零到指定位数，如 (1, 2) 得到 "01" */
	public static String numberToDigit(int number, int digit) {
		// A number longer than digit is not cut, so (123, 2) gives "123".
		return String.format("%0" + digit + "d", number);
	}

	/** 是否含有输入法里的 emoji 表情（服务器存不下），不含本应用的 [$ee_N$] 表情 */
	public static boolean isIncludeExpression(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			// Works on code points, not chars, so emoji above U+FFFF are seen whole. The ranges
			// cover U+1F000 and up, the symbol blocks U+2300–23FF, U+2600–27BF and U+2B00–2BFF,
			// the variation selector U+FE0F and the keycap mark U+20E3.
			if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
					|| (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0xFE0F || cp == 0x20E3) {
				return true;
			}
			// charCount advances by 2 over a surrogate pair and by 1 otherwise.
			i += Character.charCount(cp);
		}
		return false;
	}
}
