/*
 * Plays full games on the multiplayer board in native graphics mode, so drawing into a bitmap
 * gives real pixels. The first test renames player 2 and fills the board so that the last move
 * closes two squares. It checks the finish view and the drawn square edges, then hands the retry
 * result back to home. The second test undoes one move and then ends in a draw.
 */
package com.selmerex.smartsquares;

import static com.selmerex.smartsquares.BoardPlay.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selmerex.smartsquares.view.CustomTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiPlayerTest {

    @Test
    public void twoPlayersTakeTurnsUntilTheBoardIsFull() {
        // SHOW_PLAYER_ONBOARDING false keeps the onboarding dialog away, and NAME_2 is the preset
        // name that the rename dialog shows.
        prefs().edit().putInt("BOARD_SIZE", 1).putBoolean("SHOW_PLAYER_ONBOARDING", false).putString("NAME_2", "Bea").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), "Multiplayer").performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MultiPlayerActivity a = Robolectric.buildActivity(MultiPlayerActivity.class, intent).setup().get();
        a.findViewById(R.id.player_2_name).performClick();
        ((TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Bea")).setText("Bob");
        click("OK");

        // player 2's last token closes (0,0)-(1,1) and (1,0)-(3,2)
        play(a, new int[][] {{0, 2}, {0, 0}, {0, 3}, {0, 1}, {1, 3}, {1, 1}, {2, 1}, {1, 2},
                {2, 2}, {2, 0}, {2, 3}, {3, 0}, {3, 1}, {3, 2}, {3, 3}, {1, 0}});
        // Moves alternate starting with player 1, so the sixteenth move, at (1, 0), is player 2's.
        assertEquals(2, token(a, 1, 0));
        assertEquals("Combo! 2 squares at once!", message());
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_finish_view).getVisibility());
        assertEquals("Victory!", text(a, R.id.finish_text_line1));
        // The score reads player 1 : player 2.
        assertEquals("0:2", text(a, R.id.finish_text_line2));
        assertEquals("Bob", text(a, R.id.finish_text_line3));
        assertEquals(ContextCompat.getColor(a, R.color.player2_token), ((CustomTextView) a.findViewById(R.id.finish_text_line1)).getCustomTextColor());

        // the squares run through the cells' centres: on the edge (0,0)-(1,0), not inside
        View squares = a.findViewById(R.id.squareLayout);
        // Draws the square overlay into an ARGB bitmap, where an unpainted pixel reads as 0.
        Bitmap bitmap = Bitmap.createBitmap(squares.getWidth(), squares.getHeight(), Bitmap.Config.ARGB_8888);
        squares.draw(new Canvas(bitmap));
        int[] p00 = centre(a, 0, 0, squares), p10 = centre(a, 1, 0, squares), p11 = centre(a, 1, 1, squares);
        // One pixel above the midpoint between the centres of (0, 0) and (1, 0) is painted.
        assertNotEquals(0, bitmap.getPixel((p00[0] + p10[0]) / 2, p00[1] - 1));
        // The centre of the square from (0, 0) to (1, 1) stays unpainted, so the square is drawn
        // as an outline, not filled.
        assertEquals(0, bitmap.getPixel((p00[0] + p11[0]) / 2, (p00[1] + p11[1]) / 2));

        a.findViewById(R.id.finish_retry_button).performClick();
        idle(3000);
        // Hands the board's result to home as an activity result, and home then starts a new
        // multiplayer board.
        shadowOf(main).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(MultiPlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void undoTakesBackOneMoveAndAFullBoardShowsTheWinnerOrADraw() {
        prefs().edit().putInt("BOARD_SIZE", 1).putBoolean("SHOW_PLAYER_ONBOARDING", false).commit();
        MultiPlayerActivity draw = Robolectric.buildActivity(MultiPlayerActivity.class).setup().get();
        // columns 0 and 2 for player 1, 1 and 3 for player 2: two squares each
        play(draw, new int[][] {{0, 0}, {1, 0}, {2, 0}, {3, 0}, {0, 1}, {1, 1}, {2, 1}, {3, 1},
                {0, 2}, {1, 2}, {2, 2}, {3, 2}, {0, 3}, {1, 3}, {2, 3}});
        // Player 1's move at (2, 3) completes the second square of columns 0 and 2, which gives a
        // score of 2.
        assertEquals("2", text(draw, R.id.player_1_score));
        draw.findViewById(R.id.board_button_undo).performClick();
        // Undo removes the last token and takes back the square it closed.
        assertEquals(0, token(draw, 2, 3));
        assertEquals("1", text(draw, R.id.player_1_score));
        // The finish text stays empty while the board is not full.
        assertEquals("", text(draw, R.id.finish_text_line1));
        // Putting back (2, 3) and then adding player 2's (3, 3) gives each player two squares.
        play(draw, new int[][] {{2, 3}, {3, 3}});
        assertEquals("Draw!", text(draw, R.id.finish_text_line1));
        assertEquals("2:2", text(draw, R.id.finish_text_line2));
        draw.findViewById(R.id.finish_home_button).performClick();
        idle(3000);
        assertTrue(draw.isFinishing());
    }

    /** The centre of cell (x, y) in view v. */
    private static int[] centre(BoardActivity a, int x, int y, View v) {
        View cell = a.getBoardElements()[y][x].getMainView();
        int[] c = new int[2], o = new int[2];
        cell.getLocationInWindow(c);
        v.getLocationInWindow(o);
        return new int[] {c[0] - o[0] + cell.getWidth() / 2, c[1] - o[1] + cell.getHeight() / 2};
    }
}
