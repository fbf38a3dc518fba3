/*
 * Tests the game list fast scroller. The test adds 26 ROM entries to the database, opens
 * MainActivity and waits until the RecyclerView has an adapter. It then touches the scroller at
 * half its height and checks that the list moved to the middle entry and that the scroller's first
 * child shows that entry's section title.
 */
package com.valranex.gamelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.matsuemulator.psx.R;
import com.valranex.MainActivity;
import com.valranex.SaveDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FastScrollTest {

    /** 26 games A..Z in the database; the scroller of the list MainActivity loads is dragged half way down. */
    @Test
    public void dragShowsTheSectionTitleOfTheRowScrolledTo() throws Exception {
        SaveDataManager db = new SaveDataManager(RuntimeEnvironment.getApplication());
        for (char c = 'A'; c <= 'Z'; c++) {
            // The file names run from A-game.iso to Z-game.iso in the app's files directory, one
            // per letter, so sorting by name gives rows 0 to 25.
            db.addRom(new File(RuntimeEnvironment.getApplication().getFilesDir(), c + "-game.iso"));
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // InitDbWaitTask polls from a timer thread and posts the list load to the main looper
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View scroller = activity.findViewById(R.id.fastscroll);
        // Only ACTION_DOWN is sent, with y at half the scroller's height; with 26 rows this should
        // land on row 13.
        drag(scroller, MotionEvent.ACTION_DOWN, scroller.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();

        // row 13 is N-game.iso, whose section title GameListAdapter gives as "N"
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Checks that row 13 lies in the visible range rather than at the first position, since
        // where it falls in the viewport depends on row heights.
        assertTrue(layout.findFirstVisibleItemPosition() <= 13 && 13 <= layout.findLastVisibleItemPosition());
        assertEquals("N", ((TextView) ((ViewGroup) scroller).getChildAt(0)).getText().toString());
    }

    private static void drag(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is the horizontal centre, and metaState is 0.
        // The event comes from a pool and is recycled after dispatch, so it must not be used
        // afterwards.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
