/*
 * Gives the board tests a user's actions: tapping cells, reading tokens, letting main-looper time
 * pass, and reading texts, toasts and dialog buttons. Board elements are indexed row first, so
 * cell (x, y) is getBoardElements()[y][x]. A token value is a player number, and 0 marks an empty
 * cell; the counting and the free-cell search rely on this.
 */
package com.selmerex.smartsquares;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the board tests do as a user: tap, read the screen and the message, let time pass. */
class BoardPlay {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void tap(BoardActivity a, int x, int y) {
        a.getBoardElements()[y][x].getMainView().performClick();
    }

    static int token(BoardActivity a, int x, int y) {
        return a.getBoardElements()[y][x].getMainView().getPlayer();
    }

    /**
     * Walks every cell with a single index, taking column i % size and row i / size; with size 4,
     * i = 6 is cell (2, 1).
     */
    static int tokens(BoardActivity a, int player) {
        int n = 0;
        for (int i = 0; i < a.getBoardSize() * a.getBoardSize(); i++)
            if (token(a, i % a.getBoardSize(), i / a.getBoardSize()) == player) n++;
        return n;
    }

    /** Taps the cells {x, y} in turn. */
    static void play(BoardActivity a, int[][] moves) {
        for (int[] m : moves)
            tap(a, m[0], m[1]);
        // Runs main-looper work scheduled within the next two seconds, so that delayed reactions
        // to the moves are done before the caller asserts.
        idle(2000);
    }

    /** The player taps the first free cell and waits for the computer's answer (a thread). */
    static void playRound(SinglePlayerActivity a) throws InterruptedException {
        // Counts player 2's tokens before the tap so the loop can tell when the answer has landed;
        // the search assumes a free cell exists.
        int computer = tokens(a, 2), free = 0;
        while (token(a, free % a.getBoardSize(), free / a.getBoardSize()) != 0) free++;
        tap(a, free % a.getBoardSize(), free / a.getBoardSize());
        // Polls up to 200 times, each pass running due looper work and then sleeping 50 ms of real
        // time, which gives the computer's thread about 10 seconds; on a timeout it returns
        // without failing.
        for (int i = 0; i < 200 && tokens(a, 2) == computer; i++) {
            idle(50);
            Thread.sleep(50);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String message() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** The view showing or described by text. */
    static View find(View v, String text) {
        // A text view matches on its text, and any other view on its content description.
        CharSequence label = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        if (label != null && label.toString().equals(text))
            return v;
        // Searches depth first; a child that holds a match is searched a second time so its result
        // can be returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (find(((ViewGroup) v).getChildAt(i), text) != null)
                return find(((ViewGroup) v).getChildAt(i), text);
        return null;
    }

    /** Clicks text in the latest dialog. */
    static void click(String text) {
        // Throws if no view in the latest dialog carries exactly this text.
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }
}
