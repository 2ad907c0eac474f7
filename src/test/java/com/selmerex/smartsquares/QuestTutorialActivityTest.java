/*
 * Opens the quest tutorial, which is built on the onboarder library's pager layout, and steps
 * through its pages. Nine next clicks move from page 0 to page 9, the last of ten pages. On that
 * page the skip button reads OK and closes the screen.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestTutorialActivityTest {

    @Test
    public void tenPagesAndOkCloses() {
        QuestTutorialActivity tutorial = Robolectric.buildActivity(QuestTutorialActivity.class).setup().get();
        // Views are looked up by the library's own ids, because the pager layout comes from that
        // library rather than from the app's R.
        ViewPager pager = (ViewPager) tutorial.findViewById(com.codemybrainsout.onboarder.R.id.vp_pager);
        assertEquals(10, pager.getAdapter().getCount());
        for (int i = 0; i < 9; i++)
            tutorial.findViewById(com.codemybrainsout.onboarder.R.id.ivNext).performClick();
        assertEquals(9, pager.getCurrentItem());
        TextView finish = (TextView) tutorial.findViewById(com.codemybrainsout.onboarder.R.id.btn_skip);
        assertEquals("OK", finish.getText().toString());
        finish.performClick();
        assertTrue(tutorial.isFinishing());
    }
}
