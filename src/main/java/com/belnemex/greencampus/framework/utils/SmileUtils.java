/*
 * Maps emoticon tokens to drawable resources and replaces them in text with ImageSpans. A static
 * block fills the map once, at class load, by reading each ee_N constant and the drawable id of
 * the same name through reflection. getSmiledText scans the text with a regex that accepts any
 * number, then uses only tokens found in the map.
 */
package com.belnemex.greencampus.framework.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.belnemex.greencampus.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字里的 "[$ee_N$]" 显示为图片 R.drawable.ee_N。
 * 字段 ee_1 到 ee_35 由表情选择器按名字反射读取，不要改名。
 */
public class SmileUtils {

	public static final String ee_1 = "[$ee_1$]";
	public static final String ee_2 = "[$ee_2$]";
	public static final String ee_3 = "[$ee_3$]";
	public static final String ee_4 = "[$ee_4$]";
	public static final String ee_5 = "[$ee_5$]";
	public static final String ee_6 = "[$ee_6$]";
	public static final String ee_7 = "[$ee_7$]";
	public static final String ee_8 = "[$ee_8$]";
	public static final String ee_9 = "[$ee_9$]";
	public static final String ee_10 = "[$ee_10$]";
	public static final String ee_11 = "[$ee_11$]";
	public static final String ee_12 = "[$ee_12$]";
	public static final String ee_13 = "[$ee_13$]";
	public static final String ee_14 = "[$ee_14$]";
	public static final String ee_15 = "[$ee_15$]";
	public static final String ee_16 = "[$ee_16$]";
	public static final String ee_17 = "[$ee_17$]";
	public static final String ee_18 = "[$ee_18$]";
	public static final String ee_19 = "[$ee_19$]";
	public static final String ee_20 = "[$ee_20$]";
	public static final String ee_21 = "[$ee_21$]";
	public static final String ee_22 = "[$ee_22$]";
	public static final String ee_23 = "[$ee_23$]";
	public static final String ee_24 = "[$ee_24$]";
	public static final String ee_25 = "[$ee_25$]";
	public static final String ee_26 = "[$ee_26$]";
	public static final String ee_27 = "[$ee_27$]";
	public static final String ee_28 = "[$ee_28$]";
	public static final String ee_29 = "[$ee_29$]";
	public static final String ee_30 = "[$ee_30$]";
	public static final String ee_31 = "[$ee_31$]";
	public static final String ee_32 = "[$ee_32$]";
	public static final String ee_33 = "[$ee_33$]";
	public static final String ee_34 = "[$ee_34$]";
	public static final String ee_35 = "[$ee_35$]";

	/**
	 * Must match the number of ee_N constants and drawables, because the static block looks up
	 * names 1 to SMILE_COUNT; a larger count makes it throw.
	 */
	private static final int SMILE_COUNT = 35;
	/**
	 * Matches "[$ee_", one or more digits, then "$]". The brackets and dollar signs are escaped
	 * because they are regex metacharacters.
	 */
	private static final Pattern SMILE_PATTERN = Pattern.compile("\\[\\$ee_\\d+\\$\\]");
	// 表情文字 -> 图片资源
	private static final Map<String, Integer> sEmoticons = new HashMap<String, Integer>();

	static {
		for (int i = 1; i <= SMILE_COUNT; i++) {
			try {
				// getField finds only public fields, so these constants and the drawable fields
				// must stay public.
				String key = (String) SmileUtils.class.getField("ee_" + i).get(null);
				sEmoticons.put(key, R.drawable.class.getField("ee_" + i).getInt(null));
			} catch (Exception e) {
				// A missing name fails class initialization: the first use of SmileUtils throws
				// ExceptionInInitializerError, and later uses throw NoClassDefFoundError.
				throw new IllegalStateException("ee_" + i, e);
			}
		}
	}

	public static int getSmileCount() {
		return SMILE_COUNT;
	}

	public static boolean containsKey(String key) {
		return sEmoticons.containsKey(key);
	}

	/** 把文字里的表情换成图片 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// Spans are set on the returned Spannable, not on the text passed in.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = SMILE_PATTERN.matcher(spannable);
		while (matcher.find()) {
			// A token with an unknown number, such as "[$ee_99$]", matches the regex but has no
			// entry, so it stays as text.
			Integer resId = sEmoticons.get(matcher.group());
			if (resId == null) {
				continue;
			}
			// 已经换过的不再换
			if (spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class).length == 0) {
				// SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted right before or after the token
				// from joining the image span.
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
