/*
 * Covers SmileUtils turning bracketed smiley codes into image spans, and DateUtils computing the
 * start of a week and relative time labels.
 */
package com.belnemex.greencampus.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spannable;
import android.text.style.ImageSpan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmileAndDateUtilsTest {

    /** The smiley pickers read SmileUtils.ee_1 .. ee_N by name; the text shows each as its image. */
    @Test
    public void smileyCodesBecomeImages() throws Exception {
        // Reads the constant of the highest-numbered smiley by reflection, so the test follows
        // whatever count getSmileCount reports.
        String last = (String) Class.forName("com.belnemex.greencampus.framework.utils.SmileUtils")
                .getField("ee_" + SmileUtils.getSmileCount()).get(null);
        // Trace: "hi" takes offsets 0 and 1, so the 8-character [$ee_1$] spans 2 to 10. The test
        // expects [$ee_99$] to stay plain text and the last code to get the second span.
        Spannable text = SmileUtils.getSmiledText(RuntimeEnvironment.getApplication(), "hi[$ee_1$] [$ee_99$]" + last);

        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(10, text.getSpanEnd(spans[0]));
        assertTrue(spans[1].getDrawable().getIntrinsicWidth() > 0);
        assertTrue(SmileUtils.containsKey(last));
    }

    /** Week numbers count from Monday; comment and message times read as relative times. */
    @Test
    public void weekStartsOnMondayAndTimesReadRelative() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // A Sunday evening and the Monday of the same week both map to that Monday at midnight, so
        // weeks count from Monday.
        assertEquals("2026-12-14 00:00:00", format.format(DateUtils.getBeginDayOfWeek(format.parse("2026-12-20 21:30:00"))));
        assertEquals("2026-12-14 00:00:00", format.format(DateUtils.getBeginDayOfWeek(format.parse("2026-12-14 08:00:00"))));

        long now = System.currentTimeMillis();
        // Times are built from the current clock so the labels stay relative: 20 seconds back
        // gives the immediate label, and an old timestamp returns just its date part.
        assertEquals("刚刚", DateUtils.getTimestampString(format.format(new Date(now - 20 * 1000))));
        // The format drops milliseconds, which can move the stamp up to a second later; the extra
        // 1000 ms keeps the gap at five whole minutes.
        assertEquals("5分钟前", DateUtils.getTimestampString(format.format(new Date(now - 5 * 60 * 1000 - 1000))));
        assertEquals("2020-01-02", DateUtils.getTimestampString("2020-01-02 10:00:00"));
    }
}
