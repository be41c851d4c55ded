/*
 * Inflates the library's content_dialog layout and measures it against a 1000 px parent. This
 * checks its width rule under AT_MOST and EXACTLY specs, for a portrait and a landscape screen
 * size.
 */
package com.pelmerio.globallib.widget;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.pelmerio.globallib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeightedLinearLayoutTest {
    /**
     * Measures the dialog frame (minorWeight 0.9, majorWeight 0.6, narrower than either share here)
     * under a 1000 px wide parent of this mode.
     */
    private int measuredWidth(int mode) {
        // The layout is inflated anew, with no parent, on each call, so each measurement uses the
        // qualifiers set just before it.
        View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.content_dialog, null);
        layout.measure(MeasureSpec.makeMeasureSpec(1000, mode), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return layout.getMeasuredWidth();
    }

    @Test
    public void widensToTheScreenWidthTimesTheWeightOfTheOrientation() {
        // At mdpi 1 dp equals 1 px, so the screen is 400 px wide. Width is the minor side here,
        // giving 0.9 × 400 = 360, under the 1000 px limit.
        RuntimeEnvironment.setQualifiers("w400dp-h600dp-mdpi");
        assertEquals(360, measuredWidth(MeasureSpec.AT_MOST));
        // EXACTLY keeps the parent's 1000 px whatever the weight.
        assertEquals(1000, measuredWidth(MeasureSpec.EXACTLY));

        RuntimeEnvironment.setQualifiers("w800dp-h400dp-mdpi");
        // Width is now the major side, giving 0.6 × 800 = 480.
        assertEquals(480, measuredWidth(MeasureSpec.AT_MOST));
    }
}
