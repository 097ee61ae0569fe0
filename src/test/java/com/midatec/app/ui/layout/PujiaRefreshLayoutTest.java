/*
 * Tests PujiaRefreshLayout with a 200 px header above a list, driving it with MotionEvents sent
 * through dispatchTouchEvent. moveDeltaY is how much of the header shows, 200 when open and 0 when
 * closed. A drag moves the header, release starts a spring-back toward open or closed, and
 * settle() lets that animation finish. The tests check that drags never count as row clicks, that
 * a tap during the spring-back does not halt it, and that a pull shorter than the header still
 * opens it fully.
 */
package com.midatec.app.ui.layout;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PujiaRefreshLayoutTest {
    private PujiaRefreshLayout layout;
    private int clicked;

    /** A 200 px header over a list whose row clicks are counted; it starts open. */
    @Before
    public void layout() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        layout = new PujiaRefreshLayout(activity);
        layout.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked++;
            }
        });
        layout.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(layout);
        // Idling lets the first layout pass measure the header, and only then is moveDeltaY 200.
        ShadowLooper.idleMainLooper();
        assertEquals(200, layout.moveDeltaY, 0);
    }

    void touch(int action, float y) {
        // Every event has down and event time 0 and x = 100, and only y changes. The events are
        // not recycled.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    void drag(float from, float to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    /** Lets the spring-back run for a second. */
    void settle() throws Exception {
        // 50 steps of 20 ms, each both slept and advanced on the looper, move the animation
        // forward whichever of the two clocks it reads.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void aDragOverTheListIsNoRowClickAndATapDuringTheSpringBackLetsItFinish() throws Exception {
        // The drag starts at y = 250, below the 200 px header and over the list, and moves up 50
        // px. The header closes to 0 and no row click fires.
        drag(250, 200);
        settle();
        assertEquals(0, clicked);
        assertEquals(0, layout.moveDeltaY, 0);

        // A 50 px downward drag starts a spring-back, and the tap that follows must not stop it,
        // so the header ends fully open at 200.
        drag(100, 150);
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_UP, 100);
        settle();
        assertEquals(200, layout.moveDeltaY, 0);
    }

    @Test
    public void aPartPullFromClosedOpens() throws Exception {
        // A 250 px upward drag is more than the header height and closes it.
        drag(250, 0);
        settle();
        assertEquals(0, layout.moveDeltaY, 0);
        // From closed, a 100 px pull is half the header, yet the header settles fully open.
        drag(100, 200);
        settle();
        assertEquals(200, layout.moveDeltaY, 0);

        layout.onPull(false);
        layout.onPull(true);
        // The header is already open, so this further pull still ends at 200 and never beyond the
        // header height.
        drag(100, 200);
        settle();
        assertEquals(200, layout.moveDeltaY, 0);
    }
}
