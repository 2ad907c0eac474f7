/*
 * Runs the quest editor end to end on the app's database: choosing a size by dragging over the
 * size grid, then placing tokens and barriers. It covers checking and saving a quest, reopening it
 * from the list by long press, and renaming and deleting it. It also covers the editor's limits
 * and error messages. Saved quests take ids from QuestHelper starting at 1000001, and rows are
 * read back through DatabaseHelper. The private helpers find views in the board layout by row and
 * element index and read the latest toast.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.data.BoardData;
import com.selmerex.smartsquares.data.Quest;
import com.selmerex.smartsquares.data.QuestElement;
import com.selmerex.smartsquares.util.BoardActivityHelper;
import com.selmerex.smartsquares.util.DatabaseHelper;
import com.selmerex.smartsquares.util.QuestHelper;
import com.selmerex.smartsquares.view.ActiveTokenIndicator;
import com.selmerex.smartsquares.view.BarrierView;
import com.selmerex.smartsquares.view.BoardMainView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuestEditorTest {

    /**
     * The application context, used for the database and for quest ids.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buildSaveFindAndPlayQuest() throws Exception {
        ActivityController<QuestListActivity> listController = Robolectric.buildActivity(QuestListActivity.class).setup();
        QuestListActivity list = listController.get();
        // Calls the create handler directly with a null view; the next started intent goes to the
        // size picker.
        list.onCreateQuest(null);
        Intent pick = shadowOf(list).getNextStartedActivity();
        QuestGeneratorSizeActivity size = Robolectric.buildActivity(QuestGeneratorSizeActivity.class, pick).setup().get();
        View grid = size.findViewById(R.id.sizeSelectorLayout);
        // the frame a device draws; the picker takes its scale from it
        grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)));
        // A drag from (1, 1) to 60% of the grid's width along the diagonal selects 5X5. Cell (4,
        // 4) is highlighted and (5, 4) is left clear, so the selection runs from the top-left
        // corner to the touched cell.
        float x = grid.getWidth() * 0.6f;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, x, 0));
        assertEquals("5X5", ((TextView) size.findViewById(R.id.boardsize_textview)).getText().toString());
        int selected = ContextCompat.getColor(size, R.color.board_selected_background);
        assertEquals(selected, ((ColorDrawable) cell(size, 4, 4).getBackground()).getColor());
        // 0 is the colour of a fully transparent background.
        assertEquals(0, ((ColorDrawable) cell(size, 5, 4).getBackground()).getColor());
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, x, 0));
        // Lifting the finger starts the editor with the chosen size.
        Intent edit = shadowOf(size).getNextStartedActivity();
        assertEquals(5, edit.getIntExtra("BOARD_SIZE", 0));

        QuestGeneratorActivity editor = Robolectric.buildActivity(QuestGeneratorActivity.class, edit).setup().get();
        // Places tokens in columns 1 and 2 of rows 0 and 1, an upright square with corners (1, 0),
        // (2, 0), (1, 1) and (2, 1).
        for (int i = 0; i < 4; i++)
            cell(editor, 1 + i % 2, i / 2).performClick();
        // element takes the row first, so this is the right line of cell (1, 0).
        element(editor, 0, 1).findViewById(R.id.board_element_right_line).performClick();
        editor.onCheckQuest((View) null);
        assertEquals(editor.getString(R.string.message_save_available), lastMessage());
        // assertEquals compares the filters, so the editor's colour and SRC_ATOP mode must both
        // match.
        assertEquals(tint(editor, R.color.enabled_button), ((ImageView) editor.findViewById(R.id.ok_button)).getColorFilter());
        editor.findViewById(R.id.ok_button).performClick();
        // edit, then save again: the same row
        menuButton(editor, 2).performClick();
        editor.findViewById(R.id.ok_button).performClick();
        assertEquals(1, new DatabaseHelper(context).getQuests(context).size());
        Quest saved = new DatabaseHelper(context).getQuest(1000001, context);
        // As questIdsAndDatabaseRows asserts, the data starts with the 3-star count, the 2-star
        // count and the board size, here 4, 5 and 5.
        assertEquals("4;5;5;1:0:3:1:1", saved.getData());
        // The solution is stored as the board in JSON, and cell (2, 1) holds player 1's token
        // placed above.
        assertEquals(1, BoardData.fromJsonString(saved.getSolution()).getPlayer(2, 1));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.save_layout).getVisibility());

        // Button 0 leaves the editor. Its result goes to the size picker, which finishes, and the
        // picker's result goes to the list, which starts the player with the saved quest's data.
        menuButton(editor, 0).performClick();
        shadowOf(size).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(size.isFinishing());
        shadowOf(list).receiveResult(pick, shadowOf(size).getResultCode(), shadowOf(size).getResultIntent());
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(QuestPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(saved.getData(), play.getStringExtra("QUEST_DATA"));
        // After pausing and resuming, the list's last item is the new quest, held as the item
        // view's tag.
        listController.pause().resume();
        GridView quests = list.findViewById(R.id.quest_grid);
        int last = quests.getAdapter().getCount() - 1;
        assertEquals(1000001, ((Quest) quests.getAdapter().getView(last, null, quests).getTag()).getId());
    }

    @Test
    public void editorRulesAndUnsolvedQuestNotSaved() {
        QuestGeneratorActivity editor = editor(new Intent().putExtra("BOARD_SIZE", 4));
        ActiveTokenIndicator indicator = editor.findViewById(R.id.quest_active_token);
        String cycle = "";
        // Each tap moves the indicator to the next token and wraps from 5 to 0; starting from 1,
        // the six taps give 2, 3, 4, 5, 0, 1.
        for (int i = 0; i < 6; i++) {
            indicator.performClick();
            cycle += indicator.getActiveToken();
        }
        assertEquals("234501", cycle);
        // at most 8 of the 16 cells are red
        for (int i = 0; i < 9; i++)
            cell(editor, i % 4, i / 4).performClick();
        assertTrue(lastMessage().contains("red"));
        assertEquals(0, cell(editor, 0, 2).getPlayer());
        assertEquals("08", ((TextView) editor.findViewById(R.id.red_board_counter)).getText().toString());

        // Element 3 of row 3 is the last cell of the 4x4 board, and a barrier on its right line is
        // refused.
        element(editor, 3, 3).findViewById(R.id.board_element_right_line).performClick();
        assertEquals(editor.getString(R.string.invalid_barrier_position), lastMessage());
        // Tag 0 makes the next line tapped take barrier value 0, and the check then reports a
        // crossed black barrier.
        editor.onSelectToken(editor.findViewById(R.id.selector_group_left).findViewWithTag("0"));
        BarrierView line = element(editor, 0, 0).findViewById(R.id.board_element_right_line);
        line.performClick();
        assertEquals(0, line.getBarrier());
        editor.onCheckQuest((View) null);
        assertEquals(editor.getString(R.string.error_crossed_black_barrier), lastMessage());
        assertEquals(tint(editor, R.color.disabled_button), ((ImageView) editor.findViewById(R.id.ok_button)).getColorFilter());
        // the same colour again takes the barrier off
        line.performClick();
        // -1 is the value of a line with no barrier.
        assertEquals(-1, line.getBarrier());
        editor.onSelectToken(editor.findViewById(R.id.selector_group_right).findViewWithTag("4"));
        // A tag 4 barrier on the cross at the bottom-right of cell (0, 0) makes the check report
        // open barriers.
        element(editor, 0, 0).findViewById(R.id.board_element_bottom_right_cross).performClick();
        editor.onCheckQuest((View) null);
        assertEquals(editor.getString(R.string.error_open_barriers), lastMessage());
        editor.findViewById(R.id.ok_button).performClick();
        // The unsolved quest is refused on save, and no row is written.
        assertEquals(editor.getString(R.string.error_level_not_solved), lastMessage());
        assertEquals(0, new DatabaseHelper(context).getQuests(context).size());
    }

    @Test
    public void invalidBoardSizeClosesEditor() {
        // Sizes 3 and 9 lie just outside the 4 to 8 range that AppTest uses; each finishes the
        // editor at once with a toast.
        for (int size : new int[] { 3, 9 }) {
            assertTrue(editor(new Intent().putExtra("BOARD_SIZE", size)).isFinishing());
            assertTrue(lastMessage().contains("Invalid board size"));
        }
    }

    @Test
    public void questIdsAndDatabaseRows() throws Exception {
        // Each call hands out the next id, so calling it has an effect: 1000001 first on fresh app
        // data, then 1000002.
        assertEquals(1000001, QuestHelper.getNextQuestId(context));
        assertEquals(1000002, QuestHelper.getNextQuestId(context));
        DatabaseHelper db = new DatabaseHelper(context);
        BoardData board = new BoardData(4, 4);
        board.addPlayer(2, 1, 2);
        db.insertQuest(context, new Quest(1000001, "Mine", "", "4;5;4;2:1:3:2:1", true, context), board);
        Quest quest = db.getQuest(1000001, context);
        assertEquals(2, BoardData.fromJsonString(quest.getSolution()).getPlayer(2, 1));
        assertEquals(4, quest.getItemCount3Stars());
        assertEquals(5, quest.getItemCount2Stars());
        assertEquals(4, quest.getBoardSize());
        QuestElement part = quest.getQuestParts().get(0);
        assertEquals("1 2 3 2", part.x + " " + part.y + " " + part.d + " " + part.c);
        // updateQuest rewrites the row with the same id, so the count stays at 1 while the name
        // changes.
        db.updateQuest(context, new Quest(1000001, "Other", "", quest.getData(), true, context), board);
        assertEquals("Other", db.getQuest(1000001, context).getName());
        assertEquals(1, db.getQuests(context).size());
        db.deleteQuest(1000001);
        assertNull(db.getQuest(1000001, context));
    }

    @Test
    public void longPressReopensQuestAndLaterSavesUpdateIt() throws Exception {
        // Fills cells (2, 1), (3, 1), (2, 2) and (3, 2) with player 2's tokens, and this board is
        // stored as the solution.
        BoardData board = new BoardData(5, 5);
        for (int i = 0; i < 4; i++)
            board.addPlayer(2 + i % 2, 1 + i / 2, 2);
        new DatabaseHelper(context).insertQuest(context, new Quest(1000001, "Mine", "", "4;5;5;2:1:3:2:1", true, context), board);
        QuestListActivity list = Robolectric.buildActivity(QuestListActivity.class).setup().get();
        GridView quests = list.findViewById(R.id.quest_grid);
        int last = quests.getAdapter().getCount() - 1;
        // Calls the long-click listener directly on the last item, the inserted quest, and the
        // list then starts the editor for it.
        quests.getOnItemLongClickListener().onItemLongClick(quests, quests.getAdapter().getView(last, null, quests), last, 0);
        QuestGeneratorActivity editor = editor(shadowOf(list).getNextStartedActivity());
        assertEquals("Mine", ((TextView) editor.findViewById(R.id.quest_name)).getText().toString());
        assertEquals(2, cell(editor, 3, 2).getPlayer());
        // The four stored tokens reload from the solution, and the barrier from the data reappears
        // with value 2 on the right line of cell (2, 1).
        assertEquals("4", ((TextView) editor.findViewById(R.id.blue_board_counter)).getText().toString());
        assertEquals(2, ((BarrierView) element(editor, 1, 2).findViewById(R.id.board_element_right_line)).getBarrier());

        editor.findViewById(R.id.quest_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Takes the name dialog's first EditText; confirm then clicks the dialog's last Button.
        TextView name = (TextView) views(dialog.getWindow().getDecorView(), android.widget.EditText.class).get(0);
        name.setText("NewName123");
        confirm(dialog);
        editor.findViewById(R.id.ok_button).performClick();
        List<Quest> rows = new DatabaseHelper(context).getQuests(context);
        assertEquals(1, rows.size());
        // The 10-character name NewName123 is stored cut to its first eight characters.
        assertEquals("NewName1", rows.get(0).getName());

        // Button 3 deletes the quest once the dialog is confirmed, and the editor's result code
        // reports the delete.
        menuButton(editor, 3).performClick();
        confirm(ShadowDialog.getLatestDialog());
        assertNull(new DatabaseHelper(context).getQuest(1000001, context));
        assertEquals(QuestGeneratorActivity.RESULT_CODE_DELETE, shadowOf(editor).getResultCode());
    }

    @Test
    public void questAtTheTokenLimitReopensWhole() {
        QuestGeneratorActivity editor = editor(new Intent().putExtra("BOARD_SIZE", 4));
        // Eight taps fill rows 0 and 1, exactly the red limit, and the barrier makes the quest
        // saveable, so it is saved as 1000001.
        for (int i = 0; i < 8; i++)
            cell(editor, i % 4, i / 4).performClick();
        element(editor, 0, 0).findViewById(R.id.board_element_right_line).performClick();
        editor.findViewById(R.id.ok_button).performClick();
        // the extras a long press in the list hands on
        editor = editor(new Intent().putExtra("BOARD_SIZE", 4).putExtra(QuestGeneratorActivity.QUEST_ID, 1000001));
        // All eight tokens reload as player 1 and the quest still checks as saveable; a ninth
        // token at (0, 3) is refused.
        for (int i = 0; i < 8; i++)
            assertEquals(1, cell(editor, i % 4, i / 4).getPlayer());
        editor.onCheckQuest((View) null);
        assertEquals(editor.getString(R.string.message_save_available), lastMessage());
        cell(editor, 0, 3).performClick();
        assertTrue(lastMessage().contains("red"));
    }

    @Test
    public void aSaveTheDatabaseRefusesIsReported() {
        QuestGeneratorActivity editor = editor(new Intent().putExtra("BOARD_SIZE", 4));
        // Tokens at (0, 0), (1, 0), (0, 1) and (1, 1) plus a barrier make a saveable quest.
        for (int i = 0; i < 4; i++)
            cell(editor, i % 2, i / 2).performClick();
        element(editor, 0, 0).findViewById(R.id.board_element_right_line).performClick();
        // a folder where the database file belongs cannot be opened
        File database = context.getDatabasePath("smartsquares");
        // A directory at the database path cannot be opened as a database, so the save reports an
        // error and the save layout stays hidden.
        database.mkdirs();
        editor.findViewById(R.id.ok_button).performClick();
        assertEquals(editor.getString(R.string.error_quest_not_saved), lastMessage());
        assertNotEquals(View.VISIBLE, editor.findViewById(R.id.save_layout).getVisibility());

        // Removing the directory lets the next save succeed. After button 2 reopens editing, the
        // directory is created again so that the update fails as well.
        database.delete();
        editor.findViewById(R.id.ok_button).performClick();
        menuButton(editor, 2).performClick();
        database.delete();
        database.mkdirs();
        // Clearing earlier toasts makes the message read next come from this failed update.
        ShadowToast.reset();
        editor.findViewById(R.id.ok_button).performClick();
        assertEquals(editor.getString(R.string.error_quest_not_saved), lastMessage());
    }

    private QuestGeneratorActivity editor(Intent intent) {
        // setClass points the intent at the editor, so callers only need to supply extras.
        return Robolectric.buildActivity(QuestGeneratorActivity.class, intent.setClass(context, QuestGeneratorActivity.class)).setup().get();
    }

    private static View element(Activity activity, int line, int element) {
        // Finds the row by its index in board_lines and then the element inside it by
        // board_elements; the arguments are row, then element.
        return activity.findViewById(BoardActivityHelper.board_lines[line]).findViewById(BoardActivityHelper.board_elements[element]);
    }

    private static BoardMainView cell(Activity activity, int x, int y) {
        // Swaps to x, y order: column x is the element index and row y is the line.
        return element(activity, y, x).findViewById(R.id.board_element_main);
    }

    private static ColorFilter tint(Context context, int color) {
        return new PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP);
    }

    private static View menuButton(Activity activity, int index) {
        // Lists the circle menu's image buttons in layout order; these tests use 0 to leave, 2 to
        // edit again and 3 to delete.
        return views(activity.findViewById(R.id.circle_menu), ImageButton.class).get(index);
    }

    private static void confirm(Dialog dialog) {
        List<View> buttons = views(dialog.getWindow().getDecorView(), Button.class);
        // The last button in the dialog is taken as the confirming one.
        buttons.get(buttons.size() - 1).performClick();
    }

    private static List<View> views(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        // Collects views depth first, each view before its children.
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        return found;
    }

    private static String lastMessage() {
        // Throws if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}
