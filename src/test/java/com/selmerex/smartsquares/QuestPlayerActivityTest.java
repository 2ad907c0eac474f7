/*
 * Plays single quests in the quest player under Robolectric with native graphics. Each test
 * launches the player with the extras the quest list passes, then taps board cells, the
 * active-token indicator, the continue menu and dialog buttons. Assertions read screen texts,
 * toasts, the result code and the stars a Quest reads back, so each test follows one board from
 * the first tap to a solved or failed state. Stars written by one play are seen by later plays
 * within the same test, and the stars test relies on this. The static message, text and play
 * helpers are also used by the list tests.
 */
package com.selmerex.smartsquares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmerex.smartsquares.data.Quest;
import com.selmerex.smartsquares.view.ActiveTokenIndicator;
import com.selmerex.smartsquares.view.ThreeStarsView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestPlayerActivityTest {

    /**
     * Reads the text inside the toast's custom view, so a toast whose view holds R.id.text must
     * have been shown before this is called.
     */
    static String message() {
        return text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Starts the player with the extras the quest list hands on. */
    static QuestPlayerActivity play(int id, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestPlayerActivity.class)
                .putExtra("QUEST_ID", id).putExtra("QUEST_NAME", "Level 1").putExtra("QUEST_DATA", data);
        return Robolectric.buildActivity(QuestPlayerActivity.class, intent).setup().get();
    }

    /** Taps the cells given as column, row pairs. */
    static void tap(QuestPlayerActivity player, int... cells) {
        // Arguments come as column, row pairs, but the board array is indexed row first, so
        // tap(player, 2, 1) clicks getBoardElements()[1][2]; an odd count of numbers would index
        // past the end.
        for (int i = 0; i < cells.length; i += 2)
            player.getBoardElements()[cells[i + 1]][cells[i]].getMainView().performClick();
    }

    /**
     * Collects matches depth first, each parent before its children, so the list order follows
     * layout order; the same list is filled and then returned.
     */
    private static List<View> views(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                views(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    /** Continue menu: 0 close, 1 retry, 2 next, 3 share. */
    private static void menu(QuestPlayerActivity player, int index) {
        // The index counts image buttons in that depth-first order inside the menu layout.
        views(player.findViewById(R.id.continue_circle_menu), ImageButton.class, new ArrayList<View>()).get(index).performClick();
    }

    /** Answers the latest question with yes. */
    private static void yes() {
        // Clicks every text view in the latest dialog whose text is exactly "Yes"; a dialog must
        // have been shown.
        for (View button : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, new ArrayList<View>()))
            if (((TextView) button).getText().toString().equals("Yes"))
                button.performClick();
    }

    private static int stars(QuestPlayerActivity player) {
        return ((ThreeStarsView) player.findViewById(R.id.finish_stars)).getAnzStars();
    }

    @Test
    public void firstQuestPlaysToASolve() throws Exception {
        QuestPlayerActivity player = play(1001, "7;9;4;1:1:4:1:1");
        View screen = player.getWindow().getDecorView();
        // On the first play of quest 1001 the player asks about the tutorial, and answering yes
        // starts QuestTutorialActivity.
        yes();
        assertEquals(QuestTutorialActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Level 1", text(screen, R.id.quest_name));
        ActiveTokenIndicator indicator = player.findViewById(R.id.quest_active_token);
        // The first click makes token 2 active and the second switches back, so the taps below
        // count for red.
        indicator.performClick();
        assertEquals(2, indicator.getActiveToken());
        indicator.performClick();
        // the timer adds the real time between its ticks
        for (int i = 0; i < 6; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertEquals("00:01", text(screen, R.id.quest_timer));

        // Cells (1,1), (2,1), (1,2) and (2,2) form a 2 by 2 square. All four count for red, and
        // the quest is solved with three stars, which are stored for quest 1001.
        tap(player, 1, 1, 2, 1, 1, 2, 2, 2);
        assertEquals("4", text(screen, R.id.red_board_counter));
        assertEquals("0", text(screen, R.id.blue_board_counter));
        assertEquals(player.getString(R.string.you_did_it), message());
        assertEquals(3, stars(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.continue_layout).getVisibility());
        assertEquals(3, new Quest(1001, "", "", "", false, player).getStars());

        // Next finishes the player with RESULT_CODE_NEXT, which the list uses to start the
        // following quest.
        menu(player, 2);
        assertEquals(BaseActivity.RESULT_CODE_NEXT, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());

        // the tutorial question comes once only
        ShadowDialog.reset();
        player = play(1002, "7;9;4;0:3:3:1:1,1:1:3:1:1");
        assertNull(ShadowDialog.getLatestDialog());
        // a barrier on the right line of row 3, column 0
        assertEquals(1, player.getBoardElements()[3][0].getLineRight().getBarrier());
        // The transposed index, row 0 column 3, has no barrier and reads -1, which checks that the
        // placement is not swapped.
        assertEquals(-1, player.getBoardElements()[0][3].getLineRight().getBarrier());
    }

    @Test
    public void solvedBoardIsSharedAsReadableContent() throws Exception {
        QuestPlayerActivity player = play(1001, "7;9;4;1:1:4:1:1");
        tap(player, 1, 1, 2, 1, 1, 2, 2, 2);
        menu(player, 3);
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT, and the
        // image is that intent's EXTRA_STREAM.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The read-grant flag lets the receiving app open the content URI; reading a byte through
        // the content resolver checks that the URI opens and yields the expected data.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(0x89, player.getContentResolver().openInputStream(image).read());
    }

    @Test
    public void blackFailsLockedNextRetriesHomeAsksFirst() {
        QuestPlayerActivity player = play(1001, "7;9;4;1:1:4:0:1");
        // Only the last entry of the data differs from the first test. The same square now fails
        // with a try-again toast, and the continue menu still appears.
        tap(player, 1, 1, 2, 1, 1, 2, 2, 2);
        assertEquals(player.getString(R.string.try_again), message());
        assertEquals(View.VISIBLE, player.findViewById(R.id.continue_layout).getVisibility());
        // Next on an unsolved quest is refused with the locked toast, and the result is set to
        // RETRY instead.
        menu(player, 2);
        assertEquals(player.getString(R.string.locked_challenge), message());
        assertEquals(BaseActivity.RESULT_CODE_RETRY, shadowOf(player).getResultCode());

        player = play(1001, "7;9;4;1:1:4:1:1");
        // Home asks first; only after yes does the player finish with QUEST_RESPONSE_CODE_HOME.
        player.findViewById(R.id.board_button_home).performClick();
        yes();
        assertEquals(QuestListActivity.QUEST_RESPONSE_CODE_HOME, shadowOf(player).getResultCode());
        assertTrue(player.isFinishing());
    }

    @Test
    public void undoRestoresTheGatewayState() {
        QuestPlayerActivity player = play(1001, "7;9;5;1:1:4:4:1");
        View solved = player.findViewById(R.id.quest_solved_view);
        tap(player, 1, 1, 2, 1, 1, 2, 2, 2);
        // Undo takes back the last tap, so red's counter drops from 4 to 3 and the square is no
        // longer complete.
        player.findViewById(R.id.board_button_undo).performClick();
        assertEquals("3", text(player.getWindow().getDecorView(), R.id.red_board_counter));
        // blue alone must leave the gateway half open again
        player.findViewById(R.id.quest_active_token).performClick();
        // Blue takes the corners (1,0), (4,0), (1,3) and (4,3), a square that on its own leaves
        // the quest unsolved.
        tap(player, 1, 0, 4, 0, 1, 3, 4, 3);
        assertEquals(View.INVISIBLE, solved.getVisibility());
        player.findViewById(R.id.quest_active_token).performClick();
        // Red retakes (2,2) and completes its square again, so the solved view appears.
        tap(player, 2, 2);
        assertEquals(View.VISIBLE, solved.getVisibility());
    }

    @Test
    public void tapOnATakenCellAfterUndoSolvesNoBarrier() {
        QuestPlayerActivity player = play(1001, "7;9;4;0:3:3:1:1,1:1:4:1:1");
        // Red takes (0,2), (1,2), (0,3) and (1,3), a square over one barrier. Undo then takes back
        // only (1,3), so (0,2) stays taken and tapping it gives the occupied toast.
        tap(player, 0, 2, 1, 2, 0, 3, 1, 3);
        player.findViewById(R.id.board_button_undo).performClick();
        tap(player, 0, 2);
        assertEquals(player.getString(R.string.field_occupied), message());
        // a square across the other barrier alone does not solve the quest
        tap(player, 1, 1, 2, 1, 2, 2);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.quest_solved_view).getVisibility());
    }

    @Test
    public void starsFollowTheLimitsAndTheBestIsKept() {
        // Each round replays quest 1001 with only the first two fields changed. shown is the star
        // count for that play and kept is the best count stored so far, so the last round shows 1
        // but keeps 3.
        String[] limits = {"2;3", "3;4", "4;5", "2;3"};
        int[] shown = {1, 2, 3, 1};
        int[] kept = {1, 2, 3, 3};
        for (int i = 0; i < limits.length; i++) {
            QuestPlayerActivity player = play(1001, limits[i] + ";4;1:1:4:1:1");
            tap(player, 1, 1, 2, 1, 1, 2, 2, 2);
            assertEquals(shown[i], stars(player));
            assertEquals(kept[i], new Quest(1001, "", "", "", false, player).getStars());
        }
        // one quest object keeps its best too
        Quest quest = new Quest(1002, "", "", "", false, RuntimeEnvironment.getApplication());
        // Setting 2 and then 1 on the same object leaves 2, so a lower count never replaces a
        // higher one.
        quest.setStars(2);
        quest.setStars(1);
        assertEquals(2, quest.getStars());
    }

    @Test
    public void finishStarsAreDrawnCentred() {
        QuestPlayerActivity player = play(1001, "7;9;4;1:1:4:1:1");
        tap(player, 1, 1, 2, 1, 1, 2, 2, 2);
        // Runs 1.3 s of posted main-looper work, so the finish view's delayed work is done before
        // the view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        View stars = player.findViewById(R.id.finish_stars);
        Bitmap drawn = Bitmap.createBitmap(stars.getWidth(), stars.getHeight(), Bitmap.Config.ARGB_8888);
        stars.draw(new Canvas(drawn));
        // The bounds start inverted so the first opaque pixel sets them; right and bottom are
        // exclusive, one past the last opaque pixel.
        int left = drawn.getWidth(), right = 0, top = drawn.getHeight(), bottom = 0;
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (Color.alpha(drawn.getPixel(x, y)) > 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x + 1);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y + 1);
                }
        // Fails if nothing opaque was drawn at all.
        assertTrue(right > left);
        // The left margin must equal the right margin within one pixel. For example, on a 100 px
        // wide bitmap with opaque columns 10 to 89, left is 10 and right is 90, leaving 10 px on
        // each side.
        assertEquals(drawn.getWidth() - right, left, 1);
        assertEquals(drawn.getHeight() - bottom, top, 1);
    }
}
