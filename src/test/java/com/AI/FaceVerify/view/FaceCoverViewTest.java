/*
 * Drives one FaceCoverView through layout, a short countdown, a restarted countdown and destroy.
 * The animation runs on the view's own scheduled executor, so the test polls its fields with
 * sleeps.
 */
package com.AI.FaceVerify.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.AI.FaceVerify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class FaceCoverViewTest {
    @Test
    public void countDownSweepsTheRingRestartStopsTheOldOneAndDestroyStopsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FaceCoverView view = new FaceCoverView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.show_progress, "true")
                .addAttribute(R.attr.tip_text, "Blink")
                .addAttribute(R.attr.circle_margin, "12px").build());
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 600));
        // An exact 400 by 600 measure fixes the sizes from which the ring radius is derived.
        view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
        assertEquals("Blink", view.tipText);
        assertEquals(12, view.getMargin());

        view.startCountDown(0.5f);
        // Waits at most 300 × 10 ms, three seconds, for the short countdown to report completion.
        for (int i = 0; i < 300 && !view.animationFinished; i++) {
            Thread.sleep(10);
        }
        assertEquals(360f, view.progressSweep, 0f);
        // Worked: half the 400 px width is 200, and less the 12 px margin that leaves 188.
        assertEquals(400 / 2 - 12, view.circleRadius, 0f);
        // Gives the executor time to shut itself down once the animation has finished.
        Thread.sleep(50);
        assertTrue(view.animatorService.isShutdown());

        view.startCountDown(10f);
        ScheduledExecutorService first = view.animatorService;
        view.startCountDown(10f);
        // Starting a countdown shuts down the executor of the previous one.
        assertTrue(first.isShutdown());
        Thread.sleep(300);
        view.destroyView();
        Thread.sleep(50);
        // After destroy, two samples 100 ms apart must match, so the sweep has stopped. The
        // 10-unit countdown had only run about 300 ms, so the sweep must lie strictly between 0
        // and 360.
        float sweep = view.progressSweep;
        Thread.sleep(100);
        assertEquals(sweep, view.progressSweep, 0f);
        assertTrue(sweep > 0f && sweep < 360f);
        assertFalse(view.active);
    }
}
