/*
 * Lays out an IndicatorSeekBar 600 px wide and records every string it draws, to check the border
 * and value captions for each mode. Values use one fraction digit and a comma decimal separator,
 * and whole numbers print with no fraction.
 */
package ru.taltavia.faktura.jur.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndicatorSeekBarTest {

    /**
     * Measures at exactly 600 px wide with an unspecified height, lays the bar out and draws it
     * onto a Canvas that records text instead of drawing it. Only the drawText(String, float,
     * float, Paint) overload is captured.
     */
    private static List<String> captions(IndicatorSeekBar bar) {
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 600, bar.getMeasuredHeight());
        List<String> texts = new ArrayList<>();
        bar.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void modeSetsTheBordersAndCaptionsFollowTheValueRules() {
        IndicatorSeekBar bar = new IndicatorSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setFractionDigits(1);
        bar.setMode(new AttentionValue(35.5f, 20f, 50f));
        // An attention mode draws both borders, 20% and 50%, then the value, 35,5%.
        assertEquals(Arrays.asList("20%", "50%", "35,5%"), captions(bar));
        // a value on the border hides that border's caption; whole numbers print no fraction
        bar.setMode(new CriticalValue(50f, 50f));
        // A critical value of 50 on its border of 50 hides the border caption, leaving only the
        // value.
        assertEquals(Arrays.asList("50%"), captions(bar));
        bar.setMode(new SuccessValue(80.4f, 60f));
        // A success mode draws one border, 60%, then the value, 80,4%.
        assertEquals(Arrays.asList("60%", "80,4%"), captions(bar));
    }
}
