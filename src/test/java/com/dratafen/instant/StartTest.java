/*
 * Starting MainActivity is expected to fill the featured grid's adapter with at least one clip
 * from the backend within the 60000 limit.
 */
package com.dratafen.instant;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;

public class StartTest extends AppCase {

    @Test
    public void mainActivityShowsTheFeaturedClipsOfTheBackend() {
        MainActivity main = startMain();
        GridView featured = main.findViewById(R.id.onlineButtonsFeaturedGridView);
        assertTrue(runUntil(() -> featured.getAdapter().getCount() > 0, 60000));
    }
}
