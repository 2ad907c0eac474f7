/*
 * Runs one quest level on the shared board: initQuest builds the quest from the intent extras,
 * initBoardSize picks the board size and layout from it, and initBoard places each quest part as a
 * coloured barrier and starts the play timer. Two tasks are registered as token click tasks with
 * the base activity: one refreshes the active-token indicator and the per-player token counters,
 * the other passes the current squares and quest parts to QuestPartHelper and acts on the state it
 * returns. An open state redraws the board, a lost state ends the level as failed, and a solved
 * state rates it with one to three stars from the number of tokens placed. The level-end circle
 * menu and the dialogs end the screen with a result code for the calling activity. The fields
 * solved, paused, sharedLevel and playerPlayTime are shared between the click tasks, the lifecycle
 * callbacks and the timer loop.
 */
package com.selmerex.smartsquares;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selmerex.smartsquares.data.BoardElement;
import com.selmerex.smartsquares.data.BoardHistory;
import com.selmerex.smartsquares.data.BoardHistoryElement;
import com.selmerex.smartsquares.data.Quest;
import com.selmerex.smartsquares.data.QuestElement;
import com.selmerex.smartsquares.data.QuestList;
import com.selmerex.smartsquares.data.Square;
import com.selmerex.smartsquares.util.BoardActivityHelper;
import com.selmerex.smartsquares.util.BoardRunnable;
import com.selmerex.smartsquares.util.QuestPartHelper;
import com.selmerex.smartsquares.util.Singleton;
import com.selmerex.smartsquares.util.TimeHelper;
import com.selmerex.smartsquares.util.Toaster;
import com.selmerex.smartsquares.view.ActiveTokenIndicator;
import com.selmerex.smartsquares.view.BarrierView;
import com.selmerex.smartsquares.view.BoardMainView;
import com.selmerex.smartsquares.view.CustomCounterView;
import com.selmerex.smartsquares.view.CustomTextView;
import com.selmerex.smartsquares.view.ThreeStarsView;
import com.ramotion.circlemenu.CircleMenuView;

import java.util.ArrayList;

/**
 * Registers itself through setGameOverPlugin in onCreate, so executeGameOverPlugin is the hook the
 * base activity receives for its own game-over handling.
 */
public class QuestPlayerActivity extends BoardActivity implements BoardActivity.GameOverPlugin {
    private static final String TAG = "QuestPlayerActivity";
    /**
     * Preference key that defaults to true, so the tutorial question shows on first play, and
     * showOnboarding sets it to false.
     */
    private static final String SHOW_QUEST_ONBOARDING = "SHOW_QUEST_ONBOARDING";
    private long startTime;
    /**
     * Time of the last timer tick in milliseconds. It stays 0 until the first tick, so that tick
     * adds no time.
     */
    private long lastUpdate;
    private CustomTextView questName;
    private CustomTextView questTimer;
    private BoardMainView redBoardToken;
    private BoardMainView blueBoardToken;
    private CustomCounterView redBoardCounter;
    private CustomCounterView blueBoardCounter;
    /**
     * Quest built from the intent extras. Its parts drive barrier setup and evaluation, and its
     * two item counts set the star thresholds.
     */
    private Quest q;
    private LinearLayout questSolvedView;
    private ActiveTokenIndicator activeTokenIndicator;
    private ThreeStarsView finishStars;
    private BoardRunnable updateActiveTokenIndicator;
    /**
     * Set only by handleSolvedQuest. It keeps executeGameOverPlugin from showing a failure after a
     * solve, and it leaves the default close icon in the level-end menu.
     */
    private boolean solved = false;
    /**
     * Defaults to false and only setSharedLevel changes it. When true, no level-end menu appears
     * and a solve hides the undo button instead.
     */
    private boolean sharedLevel = false;
    /**
     * While true, timer ticks still move lastUpdate forward but add nothing, so time spent paused
     * is not counted.
     */
    private boolean paused = false;
    /**
     * Total counted play time in milliseconds, shown formatted in questTimer.
     */
    private long playerPlayTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initQuest must run before initBoardSize, which reads q; both set the board size and
        // layout before super.onCreate runs. If they throw, super.onCreate still runs with no
        // board size, so the screen is created and closes, and the exception goes on.
        setBoardType(BOARD_TYPE_QUEST);
        try {
            initQuest();
            initBoardSize();
        } finally {
            super.onCreate(savedInstanceState);
        }

        // A board size that is not positive means the quest could not be set up, so the screen
        // closes instead of building views.
        if (getBoardSize() > 0) {
            // board über superklasse initialisieren
            initBoard();
            // Registered after initBoard so the tasks act on a board that already exists.
            addQuestTokenClickTasks();
            questSolvedView = (LinearLayout) findViewById(R.id.quest_solved_view);
            questSolvedView.setVisibility(View.INVISIBLE);
            activeTokenIndicator = (ActiveTokenIndicator) findViewById(R.id.quest_active_token);
            activeTokenIndicator.setVisibility(View.VISIBLE);
            activeTokenIndicator.setActiveToken(getCurrentPlayer());
            activeTokenIndicator.setOnClickListener(getActiveTokenOnClickListener());
            finishStars = (ThreeStarsView) findViewById(R.id.finish_stars);

            setGameOverPlugin(this);

            redBoardToken = (BoardMainView) findViewById(R.id.red_board_token);
            blueBoardToken = (BoardMainView) findViewById(R.id.blue_board_token);
            // Player 1 is drawn as the red token and player 2 as the blue one, matching the red
            // and blue counters below.
            redBoardToken.setPlayer(1);
            redBoardToken.animateToken();
            blueBoardToken.setPlayer(2);
            blueBoardToken.animateToken();

            blueBoardCounter = (CustomCounterView) findViewById(R.id.blue_board_counter);
            blueBoardCounter.setVisibility(View.VISIBLE);
            redBoardCounter = (CustomCounterView) findViewById(R.id.red_board_counter);
            redBoardCounter.setVisibility(View.VISIBLE);

            // Fills both counters with the starting token counts before the first click.
            updateTokenCounter();

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            boolean showOnboarding = sharedPref.getBoolean(SHOW_QUEST_ONBOARDING, true);
            if (showOnboarding){
                showOnboarding();
            }
        } else {
            Log.e(TAG, "Invalid board size");
            // Any exception from finish is caught and ignored, so onCreate returns normally.
            try{
                finish();
            }catch (Exception e){
            }
        }
    }

    private void showOnboarding() {
        // mark onboarding as shown
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(QuestPlayerActivity.this);
        // Written with commit before the dialog appears, so the question is asked once whatever
        // the user answers.
        sharedPref.edit().putBoolean(SHOW_QUEST_ONBOARDING, false).commit();

        // ask user and show onboarding
        new SweetAlertDialog(QuestPlayerActivity.this)
            .setTitleText(Singleton.getText(QuestPlayerActivity.this, R.string.tutorial))
            .setContentText(Singleton.getText(QuestPlayerActivity.this, R.string.tutorial_question))
            .setConfirmText(Singleton.getText(QuestPlayerActivity.this, R.string.yes))
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    Intent i = new Intent(QuestPlayerActivity.this, QuestTutorialActivity.class);
                    startActivity(i);
                }
            }).setCancelText(Singleton.getText(QuestPlayerActivity.this, R.string.no))
            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            }).show();
    }

    @Override
    public void onPause() {
        super.onPause();   // Always call the superclass method first
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();  // Always call the superclass method first
        paused = false;
    }

    private void updateTokenCounter() {
        // Counts come from the board data for each player; concatenating with an empty string
        // turns each int into display text.
        int anzTokenPlayer1 = boardData.getAnzTokenPlayer(1);
        int anzTokenPlayer2 = boardData.getAnzTokenPlayer(2);
        redBoardCounter.setText("" + anzTokenPlayer1);
        blueBoardCounter.setText("" + anzTokenPlayer2);
        redBoardCounter.invalidate();
        blueBoardCounter.invalidate();
    }

    private void addQuestTokenClickTasks() {
        // Looks the indicator up by id on each run instead of using the field, then shows the
        // current player and refreshes both counters.
        updateActiveTokenIndicator = new BoardRunnable() {
            @Override
            public void run(View v, BoardHistoryElement boardHistoryElement) {
                ActiveTokenIndicator ati = (ActiveTokenIndicator) findViewById(R.id.quest_active_token);
                ati.setActiveToken(getCurrentPlayer());
                updateTokenCounter();
            }

            @Override
            public String getName() {
                return "updateActiveTokenIndicator";
            }
        };
        addTokenClickTask(UPDATEACTIVETOKENINDICATORTASKID, updateActiveTokenIndicator);

        // Determine new state of field on token click
        BoardRunnable updateQuestParts = new BoardRunnable() {
            @Override
            public void run(View v, BoardHistoryElement bhe) {
                BoardMainView bmv = ((BoardMainView) v);
                int boardXPos = bmv.getBoardXPos();
                int boardYPos = bmv.getBoardYPos();
                // The clicked view is a board token that carries its own board coordinates;
                // onClickPlayer is the player who made the click.
                updateQuestParts(boardXPos, boardYPos, onClickPlayer, bhe);
            }

            @Override
            public String getName() {
                return "updateQuestParts";
            }
        };
        addTokenClickTask(QUESTPARTSOLVTASKID, updateQuestParts);
    }

    @Override
    protected void undoQuestColorIndicator(int player) {
        activeTokenIndicator.setActiveToken(player);
    }

    @Override
    protected void undoPlayer(BoardHistory lh, boolean removeBoardElement) {
        // After the base activity undoes a move the token counts have changed, so the counters are
        // refreshed here.
        super.undoPlayer(lh, removeBoardElement);
        updateTokenCounter();
    }

    @Override
    protected void undoBoardElement(QuestElement qe) {
        int x = qe.x;
        int y = qe.y;
        int c = qe.c;
        int d = qe.d;

        BoardElement bl = getBoardElements()[x][y];
        switch (d) {
            case QuestElement.LINE_LEFT:
                updateBarrierView(bl.getLineLeft(), qe, true);
                break;
            case QuestElement.LINE_TOP:
                updateBarrierView(bl.getLineTop(), qe, true);
                break;
            case QuestElement.LINE_RIGHT:
                updateBarrierView(bl.getLineRight(), qe, true);
                break;
            case QuestElement.LINE_BOTTOM:
                updateBarrierView(bl.getLineBottom(), qe, true);
                break;
            case QuestElement.EDGE_TOP_LEFT:
                updateBarrierView(bl.getTopLeftCross(), qe, true);
                break;
            case QuestElement.EDGE_TOP_RIGHT:
                updateBarrierView(bl.getTopRightCross(), qe, true);
                break;
            case QuestElement.EDGE_BOTTOM_LEFT:
                updateBarrierView(bl.getBottomLeftCross(), qe, true);
                break;
            case QuestElement.EDGE_BOTTOM_RIGHT:
                updateBarrierView(bl.getBottomRightCross(), qe, true);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing, not even a redraw, when there are no current squares (null or empty).
     * Otherwise QuestPartHelper checks the squares against every quest part for this board size
     * and history element and returns one overall state.
     */
    private void updateQuestParts(int xPos, int yPos, int onClickPlayer, BoardHistoryElement bhe) {
        ArrayList<Square> currentSquares = getCurrentSquares();
        if (currentSquares != null && currentSquares.size() > 0) {
            int result = QuestPartHelper.execute(currentSquares, q.getQuestParts(), getBoardSize(), bhe);
            // Barriers are refreshed before the switch, so a lost or solved result still shows the
            // final barrier states.
            updateBoardElements();
            // Open only redraws the board, lost ends the game as failed, solved ends it as solved;
            // any other code changes nothing here.
            switch (result) {
                case QuestElement.STATE_OPEN:
                    invalidateBoard();
                    break;
                case QuestElement.STATE_LOST:
                    handleGameOver();
                    break;
                case QuestElement.STATE_SOLVED:
                    handleSolvedQuest();
                    break;
            }
        }
    }

    /**
     * Failure path for a lost result. It runs even after a solve, unlike executeGameOverPlugin,
     * which checks solved first.
     */
    private void handleGameOver() {
        String msg = Singleton.getText(QuestPlayerActivity.this, R.string.try_again);
        showMessage(msg, Color.BLACK, false);
        // Computed even for shared levels, though there it is never used because no level-end view
        // is shown.
        boolean nextButton = canShowNextButton();
        if (!isSharedLevel()) {
            showLevelEndView(nextButton);
        }
        setFinished();
    }

    private boolean canShowNextButton() {
        boolean nextButton = false;
        // nextButton zeigen wenn aktuelle oder nächste Quest Sterne hat
        try {
            // A value above -1 means the quest has a star rating. For example, current -1 and next
            // quest 2 gives true, while -1 and -1 gives false.
            int stars = q.getStars();
            if (stars > -1) {
                nextButton = true;
            } else {
                QuestList ql = new QuestList(QuestPlayerActivity.this);
                Quest nextQuest = ql.getNextQuest(q.getId());
                int nextStars = nextQuest.getStars();
                nextButton = nextStars > -1;
            }
        } catch (Exception e) {
        }
        return nextButton;
    }

    @Override
    public void executeGameOverPlugin() {
        // Skipped after a solve, so a later game-over call from the base activity does not replace
        // the success view with a retry message.
        if (!solved) {
            String msg = Singleton.getText(QuestPlayerActivity.this, R.string.try_again);
            showMessage(msg, Color.BLACK, false);
            boolean nextButton = canShowNextButton();
            if (!isSharedLevel()) {
                showLevelEndView(nextButton);
            }
            setFinished();
        }
    }

    private void showLevelEndView(final boolean nextButton) {
        // Checked again here because showFinishView calls this method without the shared-level
        // check.
        if (!isSharedLevel()) {
            View continueLayout = findViewById(R.id.continue_layout);
            continueLayout.setVisibility(View.VISIBLE);

            Animation a = AnimationUtils.loadAnimation(this, R.anim.appear);
            continueLayout.startAnimation(a);

            final CircleMenuView cmv = (CircleMenuView) findViewById(R.id.continue_circle_menu);
            // Only a failed level swaps the close icon for a red cross; a solved level keeps the
            // menu's default icon.
            if (!solved) {
                cmv.setIconClose(R.drawable.red_cross_48);
            }
            cmv.setEventListener(new CircleMenuView.EventListener() {
                @Override
                public void onMenuOpenAnimationStart(@NonNull CircleMenuView view) {

                }

                @Override
                public void onMenuOpenAnimationEnd(@NonNull CircleMenuView view) {

                }

                @Override
                public void onMenuCloseAnimationStart(@NonNull CircleMenuView view) {

                }

                @Override
                public void onMenuCloseAnimationEnd(@NonNull CircleMenuView view) {

                }

                @Override
                public void onButtonClickAnimationStart(@NonNull CircleMenuView view, int index) {

                }

                @Override
                public void onButtonClickAnimationEnd(@NonNull CircleMenuView view, int index) {
                    Log.d("D", "onButtonClickAnimationEnd| index: " + index);
                    // Menu button index: 0 closes with no result set, 1 retries, 2 goes to the
                    // next quest or, if locked, shows a toast and retries, 3 shares a screenshot.
                    switch (index) {
                        case 0:
                            finish();
                            break;
                        case 1:
                            onRetryQuest(null);
                            break;
                        case 2:
                            if (nextButton) {
                                onNextQuest(null);
                            } else {
                                String lockedText = Singleton.getText(QuestPlayerActivity.this, R.string.locked_challenge);
                                Toaster.makeText(QuestPlayerActivity.this, lockedText);
                                onRetryQuest(null);
                            }
                            break;
                        case 3:
                            Toaster.makeText(QuestPlayerActivity.this, "TODO Share");
                            // The whole window is drawn to a bitmap, saved through
                            // FileProvider.saveImage and then offered through
                            // FileProvider.shareImage.
                            Bitmap exportBoard = convertToBitmap();
                            FileProvider.saveImage(exportBoard, QuestPlayerActivity.this);
                            FileProvider.shareImage(QuestPlayerActivity.this);
                            break;
                    }
                }
            });
            // Opens the menu at once using the base activity's handler, so the choices appear
            // without a tap.
            cmv.openMenu(handler);
        }
    }

    /**
     * Draws the window's root view at its current bounds into an ARGB_8888 bitmap of the same
     * size. Bitmap.createBitmap throws if the view has not been laid out and its width or height
     * is 0.
     */
    protected Bitmap convertToBitmap() {
        View v = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    private void handleSolvedQuest() {
        // Set first, so a game-over call from the base activity while the success view is showing
        // is ignored.
        solved = true;
        String msg = Singleton.getText(QuestPlayerActivity.this, R.string.you_did_it);
        showMessage(msg, Color.BLACK, false);
        // Rates the solve and stores the stars on the quest before the finish view shows them.
        int stars = solveQuest();
        showFinishView(stars);
        if (isSharedLevel()) {
            // A shared level shows no level-end menu, so only the undo button's image is replaced
            // to signal the end.
            hideUndoButton();
        }
        setFinished();
    }

    private void hideUndoButton(){
        // Any failure loading the drawable or finding the button is caught and ignored.
        try {
            Drawable transparent = ContextCompat.getDrawable(this, R.drawable.transparent);
            ImageView undoButton = (ImageView)findViewById(R.id.board_button_undo);
            undoButton.setImageDrawable(transparent);
        } catch (Exception e) {
        }
    }

    private void showFinishView(int stars) {
        showKonfetti(Color.RED, Color.BLUE);
        questSolvedView.setVisibility(View.VISIBLE);
        activeTokenIndicator.setVisibility(View.INVISIBLE);
        finishStars.setAnzStars(stars);
        finishStars.startStarAnimation();

        // Passes true, so after a solve the next choice always opens the next quest rather than
        // the locked message.
        showLevelEndView(true);
    }

    private int solveQuest() {
        // Starts at one star and raises the rating when the token count reaches a threshold. For
        // example, with thresholds 6 and 4: 7 tokens gives 1 star, 5 gives 2, 4 gives 3.
        int stars = 1;
        int items = getCountItems();
        int twoStarItems = q.getItemCount2Stars();
        int threeStarItems = q.getItemCount3Stars();
        if (items <= twoStarItems) {
            stars = 2;
        }
        // Checked after the two-star test, so a count within both limits ends at 3 stars.
        if (items <= threeStarItems) {
            stars = 3;
        }
        // Stored on the quest, where canShowNextButton later reads it.
        q.setStars(stars);
        return stars;
    }

    public void updateBoardElements() {
        // Runs after every evaluation and refreshes every quest part, not just the ones near the
        // click.
        for (QuestElement qe : q.getQuestParts()) {
            updateBoardElement(qe);
        }
    }

    @Override
    public void onBoardHome(View v) {
        new SweetAlertDialog(QuestPlayerActivity.this)
                .setTitleText(Singleton.getText(QuestPlayerActivity.this, R.string.quit))
                .setContentText(Singleton.getText(QuestPlayerActivity.this, R.string.quit_level_question))
                .setConfirmText(Singleton.getText(QuestPlayerActivity.this, R.string.yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        Intent returnIntent = new Intent();
                        // This result code tells the caller the level was quit from the home button.
                        setResult(QuestListActivity.QUEST_RESPONSE_CODE_HOME, returnIntent);
                        finish();
                    }
                }).setCancelText(Singleton.getText(QuestPlayerActivity.this, R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
    }

    public void onRestart(View v) {
        // On confirm, finishes with RESULT_CODE_RETRY, the same result onRetryQuest sets, rather
        // than resetting the board here.
        new SweetAlertDialog(QuestPlayerActivity.this)
                .setTitleText(Singleton.getText(QuestPlayerActivity.this, R.string.restart))
                .setContentText(Singleton.getText(QuestPlayerActivity.this, R.string.restart_game_question))
                .setConfirmText(Singleton.getText(QuestPlayerActivity.this, R.string.yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        setResult(QuestListActivity.RESULT_CODE_RETRY);
                        finish();
                    }
                }).setCancelText(Singleton.getText(QuestPlayerActivity.this, R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
    }

    public void onNextQuest(View v) {
        // The view argument is not used, so the level-end menu calls this with null.
        setResult(QuestListActivity.RESULT_CODE_NEXT);
        finish();
    }

    public void onRetryQuest(View v) {
        setResult(QuestListActivity.RESULT_CODE_RETRY);
        finish();
    }

    /**
     * Brings the barrier for one quest part in line with its current state, with undo false, so an
     * open part leaves its barrier unchanged.
     */
    private void updateBoardElement(QuestElement qe) {
        int x = qe.x;
        int y = qe.y;
        int c = qe.c;
        int d = qe.d;

        // Board elements are indexed x first. d selects a side or a corner, and any other d is
        // ignored.
        BoardElement bl = getBoardElements()[x][y];
        switch (d) {
            case QuestElement.LINE_LEFT:
                updateBarrierView(bl.getLineLeft(), qe, false);
                break;
            case QuestElement.LINE_TOP:
                updateBarrierView(bl.getLineTop(), qe, false);
                break;
            case QuestElement.LINE_RIGHT:
                updateBarrierView(bl.getLineRight(), qe, false);
                break;
            case QuestElement.LINE_BOTTOM:
                updateBarrierView(bl.getLineBottom(), qe, false);
                break;
            case QuestElement.EDGE_TOP_LEFT:
                updateBarrierView(bl.getTopLeftCross(), qe, false);
                break;
            case QuestElement.EDGE_TOP_RIGHT:
                updateBarrierView(bl.getTopRightCross(), qe, false);
                break;
            case QuestElement.EDGE_BOTTOM_LEFT:
                updateBarrierView(bl.getBottomLeftCross(), qe, false);
                break;
            case QuestElement.EDGE_BOTTOM_RIGHT:
                updateBarrierView(bl.getBottomRightCross(), qe, false);
                break;
            default:
                break;
        }
    }

    private void updateBarrierView(BarrierView lb, QuestElement qe, boolean undo) {
        // STATE_OPEN only resets the barrier to open during an undo; in a normal update it leaves
        // the view as it is.
        if (qe.s == QuestElement.STATE_OPEN && undo) {
            lb.setOpen();
        } else if (qe.s == QuestElement.STATE_SOLVED) {
            // When solved, COLOR_OFF marks the barrier failed and any other c marks it solved.
            if (qe.c == QuestElement.COLOR_OFF) {
                lb.setFailed();
            } else {
                lb.setSolved();
            }
        } else if (qe.s == QuestElement.STATE_SOLVED_PART_RED) {
            // The undo flag is passed on, so the view can tell a normal part-solve from one
            // restored by undo.
            lb.setSolvedPartRed(undo);
        } else if (qe.s == QuestElement.STATE_SOLVED_PART_BLUE) {
            lb.setSolvedPartBlue(undo);
        }
    }

    @Override
    public void initBoard() {
        // The base board must exist before the barriers below can be looked up and coloured.
        super.initBoard();
        questName = (CustomTextView) findViewById(R.id.quest_name);
        questName.setText(q.getName());
        questTimer = (CustomTextView) findViewById(R.id.quest_timer);
        questTimer.setTypeface(Singleton.getTimerType(getAssets()), Typeface.BOLD);
        startTime = System.currentTimeMillis();
        // Colours barriers first, then starts the timer loop.
        initQuestBoard();
        updateTimer();
    }

    private void initQuestBoard() {
        for (QuestElement qe : q.getQuestParts()) {
            initQuestElement(qe);
        }
    }

    /**
     * Puts barrier colour c on the side or corner d of the element at x, y. Coordinates outside
     * the board throw ArrayIndexOutOfBoundsException, and any other d is ignored.
     */
    private void initQuestElement(QuestElement qe) {
        int x = qe.x;
        int y = qe.y;
        int c = qe.c;
        int d = qe.d;

        BoardElement bl = getBoardElements()[x][y];
        switch (d) {
            case QuestElement.LINE_LEFT:
                bl.getLineLeft().setBarrier(c);
                break;
            case QuestElement.LINE_TOP:
                bl.getLineTop().setBarrier(c);
                break;
            case QuestElement.LINE_RIGHT:
                bl.getLineRight().setBarrier(c);
                break;
            case QuestElement.LINE_BOTTOM:
                bl.getLineBottom().setBarrier(c);
                break;
            case QuestElement.EDGE_TOP_LEFT:
                bl.getTopLeftCross().setBarrier(c);
                break;
            case QuestElement.EDGE_TOP_RIGHT:
                bl.getTopRightCross().setBarrier(c);
                break;
            case QuestElement.EDGE_BOTTOM_LEFT:
                bl.getBottomLeftCross().setBarrier(c);
                break;
            case QuestElement.EDGE_BOTTOM_RIGHT:
                bl.getBottomRightCross().setBarrier(c);
                break;
            default:
                break;
        }
    }

    private void updateTimer() {
        // adds the elapsed time every 250 ms until the game is finished
        final Runnable timerTask = new Runnable() {
            @Override
            public void run() {
                long newTime = System.currentTimeMillis();
                // For example, ticks at 1000 and 1250 add 250 ms; the first tick only records its
                // time.
                if (lastUpdate > 0 && !paused) {
                    getCurrentPlayer();
                    long diff = newTime - lastUpdate;
                    addTimeDiffToTimer(diff);
                }
                lastUpdate = newTime;
                if (!isFinished()) {
                    updateTimer();
                }
            }
        };
        handler.postDelayed(timerTask, updateTimerInterval);
    }

    private void addTimeDiffToTimer(long diff) {
        // Adds the elapsed milliseconds and shows the total formatted by TimeHelper.
        playerPlayTime += diff;
        String text = TimeHelper.formatTime(playerPlayTime);
        questTimer.setText(text);
    }

    public void initQuest() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras returns null when the intent has no extras, so this line throws and the
        // finally block in onCreate still runs. A missing QUEST_ID reads as 0.
        int id = extras.getInt("QUEST_ID");
        String name = extras.getString("QUEST_NAME");
        String desc = extras.getString("QUEST_DESCRIPTION");
        String questBoard = extras.getString("QUEST_DATA");
        q = new Quest(id, name, desc, questBoard, false, this);
    }

    protected void initBoardSize() {
        int boardSize = q.getBoardSize();
        // The board size is an index into quest_layouts, so a size outside that array throws
        // ArrayIndexOutOfBoundsException before setBoardSize runs.
        int layout = BoardActivityHelper.quest_layouts[boardSize];
        setBoardSize(boardSize);
        setLayout(layout);
    }

    /**
     * Counts every board cell with a value above 0, going row by row as board[y][x]. For example,
     * 4 tokens placed on an empty board gives 4, which solveQuest compares with the star
     * thresholds.
     */
    public int getCountItems() {
        int count = 0;
        int[][] board = boardData.getBoard();
        for (int y = 0; y < board.length; y++) {
            for (int x = 0; x < board[y].length; x++) {
                int val = board[y][x];
                if (val > 0) {
                    count++;
                }
            }
        }
        return count;
    }

    public void onClose(View v) {
        // On confirm, finishes without setting any result, unlike onBoardHome and onRestart.
        new SweetAlertDialog(QuestPlayerActivity.this)
                .setTitleText(Singleton.getText(QuestPlayerActivity.this, R.string.quit))
                .setContentText(Singleton.getText(QuestPlayerActivity.this, R.string.quit_game_question))
                .setConfirmText(Singleton.getText(QuestPlayerActivity.this, R.string.yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        finish();
                    }
                }).setCancelText(Singleton.getText(QuestPlayerActivity.this, R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
    }

    public boolean isSharedLevel() {
        return sharedLevel;
    }

    public void setSharedLevel(boolean sharedLevel) {
        this.sharedLevel = sharedLevel;
    }

    public View.OnClickListener getActiveTokenOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps between players 1 and 2. For example, 1 becomes 2 and 2 becomes 1; any
                // other value becomes 1.
                int newPlayer = getCurrentPlayer() == 1 ? 2 : 1;
                setCurrentPlayer(newPlayer);
                activeTokenIndicator.setActiveToken(getCurrentPlayer());
            }
        };
    }
}
