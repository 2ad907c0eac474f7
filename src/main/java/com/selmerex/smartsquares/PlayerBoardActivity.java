/*
 * Runs a two-player board game screen on top of BoardActivity, adding a play clock for each
 * player, score views and a one-time tutorial prompt. onCreate wires the timer and score views,
 * then offers the tutorial only while the SHOW_PLAYER_ONBOARDING preference is still true. The
 * clock is a Runnable that re-posts itself on the inherited handler: each tick adds the time since
 * the previous tick to whichever player getCurrentPlayer reports, and it stops re-posting once
 * isFinished is true. onPause and onResume flip isPaused, and each tick reads it so that time
 * spent hidden is not credited.
 */
package com.selmerex.smartsquares;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selmerex.smartsquares.util.BoardActivityHelper;
import com.selmerex.smartsquares.util.Singleton;
import com.selmerex.smartsquares.util.TimeHelper;
import com.selmerex.smartsquares.view.CustomTextView;

public class PlayerBoardActivity extends BoardActivity {

    public static final String SHOW_PLAYER_ONBOARDING = "SHOW_PLAYER_ONBOARDING";

    private CustomTextView player1Timer;
    private CustomTextView player2Timer;

    private long player1PlayTime = 0;
    private long player2PlayTime = 0;

    /**
     * Wall-clock time of the previous tick in milliseconds; -1 means no tick has run yet, so the
     * first tick only sets a baseline and credits nothing.
     */
    private long lastUpdate = -1;

    /**
     * Written by onPause and onResume and read on each tick; while it is true, ticks still move
     * lastUpdate forward, so the paused span is dropped rather than credited after resume.
     */
    private boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTimer and initScore look up views, so they run after super.onCreate; initTimer also
        // starts the tick loop.
        initTimer();
        initScore();
        isPaused = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        boolean showOnboarding = prefs.getBoolean(SHOW_PLAYER_ONBOARDING, true);

        if (showOnboarding) {
            showOnboarding();
        }
    }

    private void showOnboarding() {

        // The flag is cleared with a synchronous commit before the dialog is shown, so the prompt
        // appears at most once whether the user answers yes, answers no or leaves the screen.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SHOW_PLAYER_ONBOARDING, false).commit();


        SweetAlertDialog dialog = new SweetAlertDialog(this);
        dialog.setTitleText(Singleton.getText(this, R.string.tutorial));
        dialog.setContentText(Singleton.getText(this, R.string.tutorial_question));
        dialog.setConfirmText(Singleton.getText(this, R.string.yes)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                Intent intent = new Intent(PlayerBoardActivity.this, GameTutorialActivity.class);
                startActivity(intent);
            }
        });
        dialog.setCancelText(Singleton.getText(this, R.string.no)).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });

        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();

        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    private void initScore() {
        player1Score = (CustomTextView) findViewById(R.id.player_1_score);
        player2Score = (CustomTextView) findViewById(R.id.player_2_score);
        updateScore();
    }

    protected void initBoardSize() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is an index into BoardActivityHelper's parallel arrays, so it must stay
        // within their bounds; initBoardSize and getBoardLayout read the same key, which keeps the
        // size and the layout in step.
        int index = prefs.getInt("BOARD_SIZE", SettingsActivity.DEFAULT_BOARD_SIZE);

        setBoardSize(BoardActivityHelper.board_size[index]);
    }

    protected int getBoardLayout() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int index = prefs.getInt("BOARD_SIZE", SettingsActivity.DEFAULT_BOARD_SIZE);
        return BoardActivityHelper.board_layouts[index];
    }


    private void initTimer() {

        player1Timer = (CustomTextView) findViewById(R.id.player_1_timer);
        player2Timer = (CustomTextView) findViewById(R.id.player_2_timer);


        // Unless both timer views are found, the tick loop is never started and no play time is
        // tracked on that layout.
        if (player1Timer != null && player2Timer != null) {
            player1Timer.setTypeface(Singleton.getTimerType(getAssets()), Typeface.BOLD);
            player2Timer.setTypeface(Singleton.getTimerType(getAssets()), Typeface.BOLD);

            player1Timer.setText(TimeHelper.formatTime(0L));
            player2Timer.setText(TimeHelper.formatTime(0L));


            updateTimer();
        }
    }

    private void updateTimer() {

        Runnable updateTimer = new Runnable() {
            @Override
            public void run() {
                long current = System.currentTimeMillis();
                // Example: ticks at 1000 and 1250 ms with player 2 to move add 250 ms to player 2;
                // the very first tick only stores 1000.
                if (lastUpdate > 0 && !isPaused) {
                    int currentPlayer = getCurrentPlayer();
                    long timeElapsed = current - lastUpdate;
                    addTimeDiffToPlayerTimer(timeElapsed, currentPlayer);
                }
                lastUpdate = current;
                // Each run schedules the next one, so the loop ends for good once the game is
                // finished.
                if(!isFinished()) {
                    updateTimer();
                }

            }
        };

        handler.postDelayed(updateTimer, updateTimerInterval);

    }

    private void addTimeDiffToPlayerTimer(long timeElapsed, int playerID) {
        // Only ids 1 and 2 are counted; any other value leaves both clocks untouched.
        switch (playerID) {
            case 1:
                player1PlayTime += timeElapsed;
                player1Timer.setText(TimeHelper.formatTime(player1PlayTime));
                break;
            case 2:
                player2PlayTime += timeElapsed;
                player2Timer.setText(TimeHelper.formatTime(player2PlayTime));
                break;
        }
    }

}
