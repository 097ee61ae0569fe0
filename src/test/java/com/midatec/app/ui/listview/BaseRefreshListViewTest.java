/*
 * Tests that BaseRefreshListView asks its OnLoadNextListener for the next page once the last row
 * shows. After one request it asks no more until setState(Idle) is called, and a header with no
 * rows does not count as an end. The listener counts calls and returns true each time.
 */
package com.midatec.app.ui.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.midatec.app.ui.view.LoadingFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BaseRefreshListViewTest {
    /**
     * asked counts the calls to onLoadNext.
     */
    private int asked;
    private Activity activity;
    private BaseRefreshListView list;

    /** A paging list that counts the pages it asks for. */
    @Before
    public void list() {
        activity = Robolectric.setupActivity(Activity.class);
        list = new BaseRefreshListView(activity);
        list.setLoadNextListener(new BaseRefreshListView.OnLoadNextListener() {
            @Override
            public boolean onLoadNext() {
                asked++;
                return true;
            }
        });
    }

    @Test
    public void asksForTheNextPageOnceAtTheEndUntilIdleAgain() {
        // 40 rows are more than fit on screen at first, so no request follows the first layout.
        String[] rows = new String[40];
        java.util.Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        assertEquals(0, asked);

        // Selecting row 39, the last, brings the end on screen and asks once.
        list.setSelection(39);
        ShadowLooper.idleMainLooper();
        assertEquals(1, asked);
        list.setSelection(38);
        ShadowLooper.idleMainLooper();
        assertEquals(1, asked); // Loading: no second request

        // Back in Idle, reaching row 39 again asks a second time.
        list.setState(LoadingFooter.State.Idle);
        list.setSelection(39);
        ShadowLooper.idleMainLooper();
        assertEquals(2, asked);
    }

    @Test
    public void aHeaderWithNoRowsYetIsNoEndToPageFrom() {
        android.view.View header = new android.view.View(activity);
        // The header is taller than the screen and the adapter is empty, so the list never reaches
        // a last row and asks for nothing.
        header.setMinimumHeight(5000); // an article taller than the screen
        list.addHeaderView(header);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[0]));
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();
        assertEquals(0, asked);
    }
}
