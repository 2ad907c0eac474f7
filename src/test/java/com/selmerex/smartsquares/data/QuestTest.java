/*
 * Checks how Quest parses its data and how it stops on bad data. The data holds the star counts
 * and board size, then comma-separated parts y:x:d:c:q. It also checks that QuestPlayerActivity
 * closes when the size cannot be read.
 */
package com.selmerex.smartsquares.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selmerex.smartsquares.QuestPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestTest {

    private static Quest quest(String data) {
        return new Quest(1, "", "", data, false, RuntimeEnvironment.getApplication());
    }

    @Test
    public void dataGivesLimitsSizeAndPartsBadDataIsCutShort() {
        Quest q = quest("7;9;5;2:3:4:1:1,0:1:8:4:1");
        assertEquals(7, q.getItemCount3Stars());
        assertEquals(9, q.getItemCount2Stars());
        assertEquals(5, q.getBoardSize());
        QuestElement e = q.getQuestParts().get(0);
        // "y:x:d:c:q": y is the column, x the row
        assertEquals(3, e.x);
        assertEquals(2, e.y);
        // A d of 4 is a bottom line; the second part's c of 4 is the colour that needs both
        // players to be solved.
        assertEquals(QuestElement.LINE_BOTTOM, e.d);
        assertEquals(QuestElement.COLOR_ALL, q.getQuestParts().get(1).c);

        // A missing size field gives size 0; a part with only three fields gives no part; a bad x
        // in the second part keeps only the first part.
        assertEquals(0, quest("7;9").getBoardSize());
        assertEquals(0, quest("7;9;4;1:1:4").getQuestParts().size());
        assertEquals(1, quest("7;9;4;1:1:4:1:1,2:x:4:1:1").getQuestParts().size());

        // a quest without a board size closes the player
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestPlayerActivity.class)
                .putExtra("QUEST_ID", 1).putExtra("QUEST_DATA", "7;9;x;1:1:4:1:1");
        assertTrue(Robolectric.buildActivity(QuestPlayerActivity.class, intent).setup().get().isFinishing());
    }
}
