/*
 * Drives the quest list screen under Robolectric and checks which cells it shows, which activity
 * each tap or long press starts, and with what quest id. It also checks how results handed back
 * from the player pick the next quest. open() must run first, because the cell, tap and started
 * helpers all read the list and grid fields it sets. Each test seeds its state (a stored quest,
 * earned stars or a preference) before opening, so the list reads that state when it builds its
 * cells.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.preference.PreferenceManager;

import com.selmerex.smartsquares.data.BoardData;
import com.selmerex.smartsquares.data.Quest;
import com.selmerex.smartsquares.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuestListActivityTest {

    private QuestListActivity list;
    private GridView grid;

    /**
     * Asks the adapter for a new view with no recycled view, so each call binds the position from
     * scratch; the same view is passed as the clicked view in click calls.
     */
    private View cell(int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Returns the intent the click launched, or null when the list started nothing, which is how a
     * locked cell shows up.
     */
    private Intent tap(int position) {
        grid.performItemClick(cell(position), position, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Consumes the next started intent. The short class name keeps a leading dot for classes in
     * the app package, and a missing QUEST_ID reads as 0, so the generator-size and tutorial
     * launches come out as ".Name 0".
     */
    private String started() {
        Intent intent = shadowOf(list).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getIntExtra("QUEST_ID", 0);
    }

    /**
     * setup() takes the activity through create, start and resume, so the grid is filled before
     * cell() is first called.
     */
    private void open() {
        list = Robolectric.buildActivity(QuestListActivity.class).setup().get();
        grid = list.findViewById(R.id.quest_grid);
    }

    @Test
    public void listPlaysOpenQuestsAndHandsOnResults() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores one user quest with id 1000001 before the list opens, so the list reads it and
        // places it after the numbered levels.
        new DatabaseHelper(app).insertQuest(app, new Quest(1000001, "Mine", "", "7;9;5;1:1:4:1:1", true, app), new BoardData(5, 5));
        open();
        // 102 cells are 101 numbered levels, with the name taken from position plus one, followed
        // by the stored quest at index 101.
        assertEquals(102, grid.getAdapter().getCount());
        assertEquals("Level 1", QuestPlayerActivityTest.text(cell(0), R.id.quest_name));
        assertEquals("Level 33", QuestPlayerActivityTest.text(cell(32), R.id.quest_name));
        assertEquals("Mine", QuestPlayerActivityTest.text(cell(101), R.id.quest_name));

        grid.performItemClick(cell(0), 0, 0);
        // Peeks rather than takes the intent so that started() below still consumes it, and the
        // same intent is reused as the request in receiveResult.
        Intent quest = shadowOf(list).peekNextStartedActivity();
        assertEquals("7;9;4;1:1:4:1:1", quest.getStringExtra("QUEST_DATA"));
        assertEquals(".QuestPlayerActivity 1001", started());
        // A next result moves on from quest 1001 to 1002; a retry result afterwards starts 1002
        // again.
        shadowOf(list).receiveResult(quest, BaseActivity.RESULT_CODE_NEXT, null);
        assertEquals(".QuestPlayerActivity 1002", started());
        shadowOf(list).receiveResult(quest, BaseActivity.RESULT_CODE_RETRY, null);
        assertEquals(".QuestPlayerActivity 1002", started());

        // locked, unless in developer mode
        assertNull(tap(1));
        assertEquals(list.getString(R.string.locked_challenge), QuestPlayerActivityTest.message());
        // commit() writes synchronously, so the very next click already sees developer mode and
        // cell 1 opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("DEVELOPER", true).commit();
        grid.performItemClick(cell(1), 1, 0);
        assertEquals(".QuestPlayerActivity 1002", started());

        // A long press opens the generator only for the user quest; built-in cell 0 starts nothing
        // and shows a toast instead.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(101), 101, 0);
        assertEquals(".QuestGeneratorActivity 1000001", started());
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell(0), 0, 0);
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(list.getString(R.string.edit_item_not_allowed), QuestPlayerActivityTest.message());

        ((ViewGroup) list.findViewById(R.id.ql_home_button).getParent().getParent()).getChildAt(1).performClick();
        assertEquals(".QuestGeneratorSizeActivity 0", started());
        list.findViewById(R.id.ql_help_button).performClick();
        assertEquals(".QuestTutorialActivity 0", started());
        shadowOf(list).receiveResult(quest, QuestListActivity.QUEST_RESPONSE_CODE_HOME, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void aQuestOpensOnceTheOneBeforeHasStars() {
        // One star on quest 1001 is saved before opening, so level 2 shows the play icon and level
        // 3 still shows the lock.
        new Quest(1001, "", "", "", false, RuntimeEnvironment.getApplication()).setStars(1);
        open();
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.quest_list_star_1).getVisibility());
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.quest_play).getVisibility());
        assertEquals(View.VISIBLE, cell(2).findViewById(R.id.quest_lock).getVisibility());
        grid.performItemClick(cell(1), 1, 0);
        assertEquals(".QuestPlayerActivity 1002", started());
        assertNull(tap(2));
        list.findViewById(R.id.ql_home_button).performClick();
        assertTrue(list.isFinishing());
    }
}
