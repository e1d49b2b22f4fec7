/*
 * Checks two helpers that the call screens use: DateUtil.getTimeStrWithSecond turns seconds into
 * hour, minute and second text, and SpannableUtil.buildStringWithColor colours text from a
 * resource, with Robolectric supplying the resources.
 */
package com.elmetec.manager;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import com.evvozo.driftbottle.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The texts that the call order list and the call income screen show. */
@RunWith(RobolectricTestRunner.class)
public class CallTimeTextTest {

    @Test
    public void durationLeavesOutZeroHoursAndMinutes() {
        assertEquals("1小时2分5秒", DateUtil.getTimeStrWithSecond(3725));
        // 3605 s is 1 h, 0 min and 5 s: a zero part is left out, yet 0 s on its own still gives
        // the seconds part.
        assertEquals("1小时5秒", DateUtil.getTimeStrWithSecond(3605));
        assertEquals("0秒", DateUtil.getTimeStrWithSecond(0));
    }

    @Test
    public void priceTextTakesTheColourOfTheResource() {
        SpannableString text = SpannableUtil.buildStringWithColor(
                RuntimeEnvironment.getApplication(), "免费", R.color.indicator_color);
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // A single span over the whole text, whose colour is the value that
        // R.color.indicator_color resolves to.
        assertEquals(0xFF2F80D1, spans[0].getForegroundColor());
    }
}
