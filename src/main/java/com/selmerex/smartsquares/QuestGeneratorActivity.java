/*
 * Editor screen for building a quest: the user places red and blue tokens on a square grid and
 * colored barriers on cell edges and corners, checks them against the squares the tokens form, and
 * saves the result. onCreate checks the board size, builds the grid through initBoard and, when a
 * quest id is passed, replays its stored tokens and barriers. Token clicks update boardData and
 * the squares list, and barrier clicks update questElements. Both then re-run onCheckQuest, which
 * tints the OK button. onOkQuest saves through DatabaseHelper and opens a save screen whose circle
 * menu ends the activity with one of the result codes. The shared field activeToken decides what
 * every click does.
 */
package com.selmerex.smartsquares;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selmerex.smartsquares.data.BoardData;
import com.selmerex.smartsquares.data.BoardElement;
import com.selmerex.smartsquares.data.Quest;
import com.selmerex.smartsquares.data.QuestElement;
import com.selmerex.smartsquares.data.RasterCoordinate;
import com.selmerex.smartsquares.data.Square;
import com.selmerex.smartsquares.util.BoardActivityHelper;
import com.selmerex.smartsquares.util.DatabaseHelper;
import com.selmerex.smartsquares.util.QuestHelper;
import com.selmerex.smartsquares.util.QuestPartHelper;
import com.selmerex.smartsquares.util.Singleton;
import com.selmerex.smartsquares.util.SquareHelper;
import com.selmerex.smartsquares.util.Toaster;
import com.selmerex.smartsquares.view.ActiveTokenIndicator;
import com.selmerex.smartsquares.view.BarrierView;
import com.selmerex.smartsquares.view.BoardMainView;
import com.selmerex.smartsquares.view.CustomCounterView;
import com.selmerex.smartsquares.view.CustomTextView;
import com.selmerex.smartsquares.view.SquaresView;
import com.ramotion.circlemenu.CircleMenuView;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor activity; it is started with a "BOARD_SIZE" extra and an optional QUEST_ID extra, and
 * reports back through setResult with the RESULT_CODE_* and QUEST_RESPONSE_CODE_BACK values below.
 */
public class QuestGeneratorActivity extends BaseActivity {
    /**
     * Editing modes. MODE_EDIT makes onOkQuest update the stored quest instead of inserting a new
     * one.
     */
    public static final int MODE_CREATE = 1001;
    public static final int MODE_EDIT = 1002;

    /**
     * Result codes set before finish(); each one except RESULT_CODE_DELETE carries QUEST_ID in the
     * result intent.
     */
    public static final int RESULT_CODE_PLAY = 1003;
    public static final int RESULT_CODE_NEW_LEVEL = 1004;
    public static final int RESULT_CODE_DELETE = 1005;
    public static final int QUEST_RESPONSE_CODE_BACK = 1006;

    /**
     * Intent extra key used both for the incoming quest to edit and for the quest id returned to
     * the caller.
     */
    public static final String QUEST_ID = "QUEST_ID";
    private static final String TAG = "QuestGeneratorActivity";
    private int boardSize;
    private ArrayList<Square> squares;
    private Paint tokenPaint[];
    private OnBoardMainViewClickListener tokenClickListener;
    private OnBarrierViewClickListener barrierClickListener;
    private BoardData boardData;
    /**
     * Grid of cell views, indexed [row][column] as filled by initBoardElement.
     */
    private BoardElement[][] boardElements;

    /**
     * Current pen: 1 paints red and 2 paints blue tokens, QuestElement.COLOR_DELETE erases, and
     * the value is also used as the barrier color on barrier clicks; it cycles through 0..5.
     */
    private int activeToken = 0;

    private ImageView okButton;
    private SquaresView squareLayout;
    private BoardMainView redBoardToken;
    private BoardMainView blueBoardToken;
    private CustomTextView questName;
    private CustomCounterView redBoardCounter;
    private CustomCounterView blueBoardCounter;
    private ImageView boardButtonRestart;
    private ImageView boardButtonUndo;
    private SquaresView squaresView;
    private ActiveTokenIndicator activeTokenIndicator;
    // STATE_OPEN = not solved, STATE_SOLVED = solved
    private int levelStatus = QuestElement.STATE_OPEN;
    // level name
    private String levelName = null;

    /**
     * Starts in create mode; switched to MODE_EDIT when an existing quest is loaded or after
     * editLevel.
     */
    private int mode = MODE_CREATE;

    /**
     * True only while the save screen is showing after a successful save; it gates playMission,
     * addNewMission and editLevel.
     */
    private boolean saveOKDialogButtonsEnabled = false;
    // Quest ID of currently edited Quest
    private int questId = -1;

    // quest elements with barriers organized in a list
    private ArrayList<QuestElement> questElements;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Missing extra defaults to 0, which fails the 4..8 range check below and ends the
        // activity.
        int boardSize = intent.getIntExtra("BOARD_SIZE", 0);
        // check if board parameters are valid
        if (boardSize < 4 || boardSize > 8) {
            Toaster.makeText(this, "Internal Error: Invalid board size / board_layout boardSize=" + boardSize);
            // quit the activity
            finish();
            return;
        }

        // check if a quest id is passed (edit mode)
        initBoard(boardSize);
        // initBoard has already built an empty grid and an empty boardData, so a loaded quest is
        // replayed onto a fresh board; -1 means no quest to edit (create mode).
        int questId = intent.getIntExtra(QUEST_ID, -1);
        if (questId > -1){
            try {
                DatabaseHelper dbHelper = new DatabaseHelper(this);
                Quest quest = dbHelper.getQuest(questId, this);
                levelName = quest.getName();
                questName.setText(levelName);
                this.questId = questId;
                mode = MODE_EDIT;

                // initialize the solution board
                String solution = quest.getSolution();
                // The stored solution is JSON board data; each cell holds a player number, or -1
                // when empty.
                BoardData solutionData = BoardData.fromJsonString(solution);
                // perform updates of board data
                for (int i = 0; i < getBoardSize(); i++) {
                    for (int j = 0; j < getBoardSize(); j++) {
                        int player = solutionData.getToken(i, j);
                        // The grid is indexed [row][column], so the view for x = i, y = j is
                        // boardElements[j][i].
                        BoardMainView upd = boardElements[j][i].getMainView();
                        // boardData starts empty. This call draws each loaded token, adds it to
                        // boardData and rebuilds the squares list from them.
                        if (player > -1) addBoardToken(upd, i, j, player);
                    }
                }

                // Counters are read after all tokens are replayed, so they reflect the whole
                // loaded solution.
                int anzTokenBlue = boardData.getAnzTokenPlayer(2);
                int anzTokenRed = boardData.getAnzTokenPlayer(1);

                // board counter board player blue token
                blueBoardCounter.setText(""+anzTokenBlue);
                blueBoardCounter.invalidate();
                // board counter board player red token
                redBoardCounter.setText(""+anzTokenRed);
                redBoardCounter.invalidate();

                // initialize the quest data (barriers)
                List<QuestElement> elements = quest.getQuestParts();
                BarrierView barrier;
                // Each stored barrier is drawn in its color on the matching view and kept in
                // questElements, so later clicks and checks see it as if it had been placed by
                // hand.
                for (QuestElement questElement : elements) {
                    barrier = getBarrierView(questElement);
                    barrier.setBarrier(questElement.c);
                    questElements.add(questElement);
                }
            } catch (Exception e) {
                // Any failure while loading is only logged; the board keeps whatever was replayed
                // before the failure.
                Log.e(TAG, Log.getStackTraceString(e));
            }
            // Re-checks without a message so the OK tint reflects the loaded quest; the result is
            // not stored in levelStatus here.
            onCheckQuest(false);
        }
    }

    public void onSelectToken(View view){
        // The selector view's tag holds the token number as text; a missing or non-numeric tag
        // makes parseInt throw before activeToken is assigned, so the current pen stays.
        String tag = (String)view.getTag();
        try {
            // set current token
            activeToken = Integer.parseInt(tag);
            activeTokenIndicator.setActiveToken(activeToken);
        } catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Maps a stored element's direction code to the matching edge line or corner cross of its
     * cell; an unknown code returns null.
     */
    private BarrierView getBarrierView(QuestElement element) {
        int x = element.x;
        int y = element.y;
        int d = element.d;

        BarrierView barrierView = null;
        // The element's x and y are used directly as the two grid indices, with no bounds check.
        BoardElement boardElement = boardElements[x][y];
        // direction: 1 left, 2 top, 3 right, 4 bottom, 5-8 crosses
        switch (d){
            case QuestElement.LINE_LEFT:
                barrierView = boardElement.getLineLeft();
                break;
            case QuestElement.LINE_TOP:
                barrierView = boardElement.getLineTop();
                break;
            case QuestElement.LINE_RIGHT:
                barrierView = boardElement.getLineRight();
                break;
            case QuestElement.LINE_BOTTOM:
                barrierView = boardElement.getLineBottom();
                break;
            case QuestElement.EDGE_TOP_LEFT:
                barrierView = boardElement.getTopLeftCross();
                break;
            case QuestElement.EDGE_TOP_RIGHT:
                barrierView = boardElement.getTopRightCross();
                break;
            case QuestElement.EDGE_BOTTOM_LEFT:
                barrierView = boardElement.getBottomLeftCross();
                break;
            case QuestElement.EDGE_BOTTOM_RIGHT:
                barrierView = boardElement.getBottomRightCross();
                break;
        }

        return barrierView;
    }


    /**
     * Tapping the quest title opens the rename dialog.
     */
    @NonNull
    private View.OnClickListener getQuestNameOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLevelNameDialog();
            }
        };
    }

    /**
     * Builds the editor UI for the given size. The field boardSize, boardData, boardElements and
     * both click listeners are set before initBoardElements, because that call loops over
     * boardSize and attaches the listeners to every cell.
     */
    private void initBoard(int boardSize) {
        // quest_layouts is indexed by board size, so onCreate's 4..8 check keeps this index inside
        // the prepared layouts.
        setContentView(BoardActivityHelper.quest_layouts[boardSize]);
        // The field must be set here, because onCreate only holds the size in a local variable
        // that shadows it.
        setBoardSize(boardSize);

        okButton = findViewById(R.id.ok_button);

        questName = findViewById(R.id.quest_name);
        questName.setText(Singleton.getText(this, R.string.level_builder));
        questName.setOnClickListener(getQuestNameOnClickListener());
        okButton.setVisibility(View.VISIBLE);
        okButton.setColorFilter(ContextCompat.getColor(this, R.color.enabled_button));

        redBoardToken = findViewById(R.id.red_board_token);
        blueBoardToken = findViewById(R.id.blue_board_token);

        redBoardToken.setPlayer(1);
        redBoardToken.animateToken();
        blueBoardToken.setPlayer(2);
        blueBoardToken.animateToken();
        View chronometer = findViewById(R.id.quest_timer);
        chronometer.setVisibility(View.INVISIBLE);
        blueBoardCounter = findViewById(R.id.blue_board_counter);
        blueBoardCounter.setVisibility(View.VISIBLE);
        blueBoardCounter.setText("0");

        redBoardCounter = findViewById(R.id.red_board_counter);
        redBoardCounter.setVisibility(View.VISIBLE);
        redBoardCounter.setText("0");

        boardButtonRestart = findViewById(R.id.board_button_restart);
        boardButtonUndo = findViewById(R.id.board_button_undo);
        boardButtonRestart.setVisibility(View.GONE);
        boardButtonUndo.setVisibility(View.GONE);

        // initialize the board data structure
        boardData = new BoardData(boardSize, boardSize);
        boardElements = new BoardElement[boardSize][boardSize];
        // create token and barrier click listener
        tokenClickListener = new OnBoardMainViewClickListener();
        // Created before initBoardElements so each cell receives these instances rather than null.
        barrierClickListener = new OnBarrierViewClickListener();

        // hint about what to play
        activeTokenIndicator = findViewById(R.id.quest_active_token);
        activeTokenIndicator.setOnClickListener(getActiveTokenOnClickListener());
        // set active token by default
        activeToken = 1;
        // Red is the default pen, so the first token click places a red token.
        activeTokenIndicator.setActiveToken(activeToken);
        // for animations
        View konfetti = findViewById(R.id.viewKonfetti);
        konfetti.setVisibility(View.GONE);

        squareLayout = findViewById(R.id.squareLayout);

        // init squares and quest elements
        squares = new ArrayList<>();
        questElements = new ArrayList<>();
        // Runs after squares and questElements exist and after the listeners are created.
        initBoardElements();

        tokenPaint = Singleton.getTokenPaintArray(this);

        // show the barrier selection
        try {
            // If the layout lacks either selector group, the null lookup throws and is only
            // logged.
            View leftSelectorGroup = findViewById(R.id.selector_group_left);
            leftSelectorGroup.setVisibility(View.VISIBLE);
            View rightSelectorGroup = findViewById(R.id.selector_group_right);
            rightSelectorGroup.setVisibility(View.VISIBLE);

        } catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Walks the rows of the board layout and hands each to initBoardLine. A row id missing from
     * the layout ends setup with a RuntimeException rather than leaving part of the grid unbuilt.
     */
    private void initBoardElements() {
        LinearLayout boardLineLayout = findViewById(R.id.boardLayout);
        squaresView = findViewById(R.id.squareLayout);

        int[] board_lines = BoardActivityHelper.board_lines;
        int anzLines = board_lines.length;

        // Only the first boardSize ids of board_lines are used, so a larger id table is fine.
        for (int i = 0; i < boardSize; i++) {
            LinearLayout lineLayout = boardLineLayout.findViewById(board_lines[i]);
            // make sure all board lines are available
            if (lineLayout == null)
                throw new RuntimeException("Missing board line " + i);

            initBoardLine(i, lineLayout);
        }
    }

    /**
     * Builds each cell of one row by looking up the first boardSize cell ids inside that row; a
     * missing cell throws, naming the cell and row.
     */
    private void initBoardLine(int line, LinearLayout lineLayout) {
        final int max = getBoardSize();
        int[] board_elements = BoardActivityHelper.board_elements;
        final int anzElements = board_elements.length;

        for (int i = 0; i < max; i++) {
            LinearLayout elementLayout = lineLayout.findViewById(board_elements[i]);
            // make sure all board elements are available
            if (elementLayout == null)
                throw new RuntimeException("Missing board element " + i + " in line " + line);

            initBoardElement(line, i, elementLayout);
        }
    }

    /**
     * Wraps one cell's views, disables the barriers that would lie on the outer border, and wires
     * the click listeners. For a 4x4 board, the cell in row 3, column 0 loses its bottom line, its
     * left line and all crosses except top-right.
     */
    private void initBoardElement(int line, int element, LinearLayout gameBoardColumn) {
        BoardElement boardElement = new BoardElement(gameBoardColumn, element, line);
        // disable invalid barrier objects in case of edge elements
        if (line == 0) {
            // first line at top
            setGeneratorEnabled(boardElement.getTopLeftCross(), false);
            setGeneratorEnabled(boardElement.getTopRightCross(), false);
            setGeneratorEnabled(boardElement.getLineTop(), false);
        }
        if (line == boardSize - 1) {
            // last line at bottom
            setGeneratorEnabled(boardElement.getBottomLeftCross(), false);
            setGeneratorEnabled(boardElement.getBottomRightCross(), false);
            setGeneratorEnabled(boardElement.getLineBottom(), false);
        }
        if(element == 0) {
            // first element at left
            setGeneratorEnabled(boardElement.getBottomLeftCross(), false);
            setGeneratorEnabled(boardElement.getTopLeftCross(), false);
            setGeneratorEnabled(boardElement.getLineLeft(), false);
        }
        if(element == boardSize - 1) {
            // last element at right
            setGeneratorEnabled(boardElement.getBottomRightCross(), false);
            setGeneratorEnabled(boardElement.getTopRightCross(), false);
            setGeneratorEnabled(boardElement.getLineRight(), false);
        }
        // add click listeners
        BarrierView cross = boardElement.getBottomRightCross();
        // Only the bottom-right cross, right line and bottom line of each cell get a listener and
        // position, so each inner boundary belongs to the cell left of or above it. Border ones
        // still get a listener but are disabled, and clicking them shows a message.
        setOnClickListener(cross, barrierClickListener, line, element, QuestElement.EDGE_BOTTOM_RIGHT);
        BarrierView lineVertical = boardElement.getLineRight();
        setOnClickListener(lineVertical, barrierClickListener, line, element, QuestElement.LINE_RIGHT);
        BarrierView lineHorizontal = boardElement.getLineBottom();
        setOnClickListener(lineHorizontal, barrierClickListener, line, element, QuestElement.LINE_BOTTOM);

        // Every cell's token view shares one listener, which reads the cell position back from the
        // view.
        BoardMainView token = boardElement.getMainView();
        token.setOnClickListener(tokenClickListener);

        // add to board elements
        boardElements[line][element] = boardElement;
    }

    /**
     * A cell may lack some barrier views, so null is skipped.
     */
    private void setGeneratorEnabled(BarrierView barrierView, boolean enabled) {
        if (barrierView != null)
            barrierView.setGeneratorEnabled(enabled);
    }

    /**
     * Attaches the listener and records row, column and direction on the view; addQuestElement
     * later reads these back to build the QuestElement.
     */
    private void setOnClickListener(BarrierView barrierView, OnBarrierViewClickListener listener, int line, int element, int direction) {
        if (barrierView != null) {
            barrierView.setOnClickListener(listener);
            barrierView.setGeneratorPosition(line, element, direction);
        }
    }

    public int getBoardSize() {
        return boardSize;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    private void addCoordinate(int x, int y, int token) {
        boardData.addPlayer(x, y, token);
    }

    private void removeCoordinate(int x, int y, int token) {
        boardData.removePlayer(x, y, token);
    }

    private int getCoordinate(int x, int y) {
        return boardData.getPlayer(x, y);
    }

    /**
     * Tapping the indicator advances the pen; the value is incremented and then reduced modulo 6,
     * so 5 wraps to 0 and the cycle is 0, 1, 2, 3, 4, 5.
     */
    public View.OnClickListener getActiveTokenOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activeToken = ++activeToken % 6;
                activeTokenIndicator.setActiveToken(activeToken);
            }
        };
    }

    /**
     * Delete current Quest
     */
    public void deleteQuest(){
        // question, delete on YES, cancel on NO
        new SweetAlertDialog(this)
                .setTitleText(Singleton.getText(this, R.string.delete))
                .setContentText(Singleton.getText(this, R.string.delete_quest_question))
                .setConfirmText(Singleton.getText(this, R.string.yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // delete the quest
                        if (questId > 0){
                            // Only a quest with a positive id is removed from the database; either
                            // way the caller gets RESULT_CODE_DELETE and the activity closes.
                            DatabaseHelper dbHelper = new DatabaseHelper(QuestGeneratorActivity.this);
                            dbHelper.deleteQuest(questId);
                        }
                        Intent intent = new Intent();
                        setResult(RESULT_CODE_DELETE, intent);
                        final String msg = Singleton.getText(QuestGeneratorActivity.this, R.string.delete_quest_ok);
                        Toaster.makeText(QuestGeneratorActivity.this, msg);
                        finish();
                    }
                })
                .setCancelText(Singleton.getText(this, R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Close button handler; leaving needs confirmation, and YES goes through quitMissionEditor so
     * the caller gets QUEST_RESPONSE_CODE_BACK.
     */
    public void onClose(View view){
        // question, quit on YES, cancel on NO
        new SweetAlertDialog(this)
                .setTitleText(Singleton.getText(this, R.string.quit))
                .setContentText(Singleton.getText(this, R.string.quit_level_builder_question))
                .setConfirmText(Singleton.getText(this, R.string.yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // quit the editor
                        quitMissionEditor();
                    }
                })
                .setCancelText(Singleton.getText(this, R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Check button handler: it runs the check with a message shown and stores the state in
     * levelStatus.
     */
    public void onCheckQuest(View view) {
        // check current quest
        setLevelStatus(onCheckQuest(true));
    }

    /**
     * Returns STATE_OPEN for not solved, STATE_SOLVED for solved and STATE_LOST for invalid barrier
     * use. drawMode only controls the message; the OK tint is always updated.
     */
    public int onCheckQuest(boolean drawMode) {
        // STATE_LOST means invalid use of barriers
        int state = QuestElement.STATE_OPEN;

        // continue only if squares found
        if (squares.size() > 0 && questElements.size() > 0) {
            // invalidate all quest parts
            invalidateAllQuestParts();
            // check quest data and calculate new state, pass null to not draw
            state = QuestPartHelper.execute(squares, questElements, boardSize, null);

            // The OK tint is green only for STATE_SOLVED; every other outcome, including the empty
            // case below, greys it out. onOkQuest checks again, so the tint is a hint, not the
            // gate.
            if (state == QuestElement.STATE_LOST) {
                // red cross with some additional text at lower edge
                if (drawMode) {
                    String msg = Singleton.getText(this, R.string.error_crossed_black_barrier);
                    showMessage(msg, Color.RED, true);
                }
                okButton.setColorFilter(ContextCompat.getColor(this, R.color.disabled_button));
            } else if (state == QuestElement.STATE_OPEN) {
                // red cross with some additional text at lower edge
                if (drawMode) {
                    String msg = Singleton.getText(this, R.string.error_open_barriers);
                    showMessage(msg, Color.RED, true);
                }
                // quest not solved yet
                okButton.setColorFilter(ContextCompat.getColor(this, R.color.disabled_button));
            } else if (state == QuestElement.STATE_SOLVED) {
                // okay button
                if (drawMode) {
                    String msg = Singleton.getText(this, R.string.message_save_available);
                    showMessage(msg, Color.RED, true);
                }
                // quest solved, green okay button
                okButton.setColorFilter(ContextCompat.getColor(this, R.color.enabled_button));
            }
        } else {
            // error, no barriers found
            if (drawMode){
                String msg = Singleton.getText(this, R.string.error_no_barriers);
                showMessage(msg, Color.RED, true);
            }
            // With no squares or no barriers, no check runs and the state stays STATE_OPEN.
            okButton.setColorFilter(ContextCompat.getColor(this, R.color.disabled_button));
        }

        return state;
    }

    /**
     * Resets every element to open before QuestPartHelper.execute, so each check starts from the
     * same state regardless of earlier runs.
     */
    private void invalidateAllQuestParts() {
        for (QuestElement questElement : questElements) {
            questElement.s = QuestElement.STATE_OPEN;
        }
    }

    /**
     * OK button handler. It checks again silently and saves only when solved. A quest is inserted
     * under a new id from QuestHelper when in create mode or never saved (id -1); otherwise the
     * existing id is updated.
     */
    public void onOkQuest(View view){
        // check quest again
        int state = onCheckQuest(false);
        setLevelStatus(state);
        if (state == QuestElement.STATE_SOLVED){
            String levelName = getLevelName();
            String data = generateQuestLevelData();
            if (getMode() == MODE_CREATE || questId == -1){
                // create mode
                questId = QuestHelper.getNextQuestId(this);
                insertQuest(new Quest(questId, levelName, "", data, true, this));
            } else {
                // edit mode
                updateQuest(new Quest(questId, levelName, "", data, true, this));
            }
        } else {
            // not solved
            String msg = Singleton.getText(this, R.string.error_level_not_solved);
            // Unsolved, lost or empty states all get the same "not solved" message here.
            showMessage(msg, Color.RED, true);
        }
    }

    /**
     * boardData is passed along with the quest, so the stored solution is the board as it is at
     * save time.
     */
    private void updateQuest(Quest quest) {
        // On a database failure the save screen is not shown and the user is told.
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.updateQuest(this, quest, boardData);
            // now the save screen is displayed
            showSavedScreen(quest);
        } catch (Exception e){
            showMessage(Singleton.getText(this, R.string.error_quest_not_saved), Color.RED, true);
        }
    }

    private void insertQuest(Quest quest) {
        // On a database failure the save screen is not shown and the user is told.
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.insertQuest(this, quest, boardData);
            // now the save screen is displayed
            showSavedScreen(quest);
        } catch (Exception e){
            showMessage(Singleton.getText(this, R.string.error_quest_not_saved), Color.RED, true);
        }
    }

    /**
     * Acts only while the save screen is active; returns the saved quest id with RESULT_CODE_PLAY.
     */
    public void playMission(){
        if (isSaveOKDialogButtonsEnabled()){
            Intent intent = new Intent();
            intent.putExtra(QUEST_ID, questId);
            setResult(RESULT_CODE_PLAY, intent);
            finish();
        }
    }

    /**
     * Sends the same encoded level string that is saved, appended to a launch link, through the
     * system share chooser, then hides the save screen. It does not check the save-screen flag,
     * and any exception leaves the screen as it is.
     */
    public void shareMission(){
        try {
            String data = generateQuestLevelData();

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            final String subject = "Smart Squares Mission";
            String text = "http://api.squares-app.example/launch/smart-squares?quest=" +data + " \n\n";
            String shareBody = getResources().getString(R.string.share_message) + text;
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "choose one"));

            closeSaveScreen();
        } catch (Exception e){
            // ignore
        }
    }

    /**
     * Like playMission but with RESULT_CODE_NEW_LEVEL, so the caller can start another level.
     */
    public void addNewMission(){
        if (isSaveOKDialogButtonsEnabled()){
            Intent intent = new Intent();
            intent.putExtra(QUEST_ID, questId);
            setResult(RESULT_CODE_NEW_LEVEL, intent);
            finish();
        }
    }

    /**
     * Returns to editing the just-saved quest. Clearing the flag makes the other menu actions
     * no-ops, and MODE_EDIT with the now set questId makes the next OK update rather than insert.
     */
    public void editLevel(){
        if (isSaveOKDialogButtonsEnabled()){
            setSaveOKDialogButtonsEnabled(false);
            setMode(MODE_EDIT);
            closeSaveScreen();
        }
    }

    /**
     * Hides the save overlay at once; closeCircleMenu calls this only after its fade-out ends.
     */
    private void closeSaveScreen() {
        View view = findViewById(R.id.save_layout);
        view.setVisibility(View.GONE);
    }

    /**
     * Enables the menu actions, then fades in the save overlay and opens its circle menu. Button
     * index 0 plays, 1 shares, 2 edits, 3 deletes, 4 starts a new level and 5 quits; the other
     * callbacks only log.
     */
    private void showSavedScreen(Quest quest) {
        setSaveOKDialogButtonsEnabled(true);
        final View view = findViewById(R.id.save_layout);
        view.setVisibility(View.VISIBLE);

        Animation appear = AnimationUtils.loadAnimation(this, R.anim.appear);
        view.startAnimation(appear);

        CircleMenuView circleMenuView = findViewById(R.id.circle_menu);
        circleMenuView.setEventListener(new CircleMenuView.EventListener() {

            @Override
            public void onMenuOpenAnimationStart(@NonNull CircleMenuView view) {
                Log.d("D", "onMenuOpenAnimationStart");
            }

            @Override
            public void onMenuOpenAnimationEnd(@NonNull CircleMenuView view) {
                Log.d("D", "onMenuOpenAnimationEnd");
            }

            @Override
            public void onMenuCloseAnimationStart(@NonNull CircleMenuView view) {
                Log.d("D", "onMenuCloseAnimationStart");
            }

            @Override
            public void onMenuCloseAnimationEnd(@NonNull CircleMenuView view) {
                Log.d("D", "onMenuCloseAnimationEnd");
            }

            @Override
            public void onButtonClickAnimationStart(@NonNull CircleMenuView view, int index) {
                Log.d("D", "onButtonClickAnimationStart| index: " + index);
            }

            @Override
            public void onButtonClickAnimationEnd(@NonNull CircleMenuView view, int index) {
                Log.d("D", "onButtonClickAnimationEnd| index: " + index);
                switch (index){
                    case 0:
                        playMission();
                        closeCircleMenu();
                        break;
                    case 1:
                        // share mission
                        shareMission();
                        closeCircleMenu();
                        break;
                    case 2:
                        editLevel();
                        closeCircleMenu();
                        break;
                    case 3:
                        // The delete dialog opens while the overlay fades out, so the quest is
                        // removed only if the user confirms.
                        deleteQuest();
                        closeCircleMenu();
                        break;
                    case 4:
                        addNewMission();
                        closeCircleMenu();
                        break;
                    case 5:
                        closeCircleMenu();
                        // The fade-out is started but the activity finishes right away with
                        // QUEST_RESPONSE_CODE_BACK.
                        quitMissionEditor();
                        break;
                }
            }

        });
        circleMenuView.openMenu(handler);
    }

    /**
     * Leaves without saving anything further, returning questId, which is still -1 if nothing was
     * saved.
     */
    private void quitMissionEditor() {
        Intent intent = new Intent();
        intent.putExtra(QUEST_ID, questId);
        setResult(QUEST_RESPONSE_CODE_BACK, intent);
        finish();
    }

    /**
     * Fades the save overlay out and hides it only in onAnimationEnd, so the overlay stays visible
     * while the animation runs.
     */
    private void closeCircleMenu() {
        final View view = findViewById(R.id.save_layout);
        Animation disappear = AnimationUtils.loadAnimation(this, R.anim.disappear);
        disappear.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeSaveScreen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(disappear);
    }

    /**
     * Encodes the level as "min;default;size;" followed by comma-separated "y:x:d:c:1" barrier
     * entries. With 3 red and 4 blue tokens on a 4x4 board, min is 7, the default is (int)(7 *
     * 1.25) = 8, and the prefix is "7;8;4;".
     */
    private String generateQuestLevelData() {
        int minPlayer1 = getMinAnzTokens(1);
        int minPlayer2 = getMinAnzTokens(2);
        // maximum nr of allowed tokens for both players
        int maxAnzTokens = getMaxAnzTokens();

        // The minimum is the number of tokens in the built solution, since each player's count is
        // read straight from boardData.
        int minAnzTokens = minPlayer1 + minPlayer2;
        // add 25%
        int defAnzTokens = (int)(1.25d*minAnzTokens);
        // Caps the default at one token per cell. For 8 red and 8 blue on 4x4 the 25% bonus gives
        // 20, which is cut to 16.
        defAnzTokens = Math.min(defAnzTokens, maxAnzTokens);

        StringBuilder sb = new StringBuilder();
        // minimum solution tokens
        sb.append(minAnzTokens).append(";");
        // default available tokens
        sb.append(defAnzTokens).append(";");
        // board size
        sb.append(boardSize).append(";");
        // build quest elements
        String sep = "";
        // Entries write y before x. With no barriers the string ends right after the size and its
        // semicolon.
        for (QuestElement questElement : questElements) {
            sb.append(sep);
            // generate quest element, state is always stored as not solved
            sb.append(questElement.y).append(":").append(questElement.x).append(":")
                    .append(questElement.d).append(":").append(questElement.c).append(":").append(1);
            // after first value, separator
            sep = ",";
        }

        return sb.toString();
    }

    /**
     * Counts the tokens of the given player currently on the board, which is the solution being
     * built.
     */
    public int getMinAnzTokens(int player){
        return boardData.getAnzTokenPlayer(player);
    }

    /**
     * One token per cell, so 16 for a 4x4 board.
     */
    public int getMaxAnzTokens(){
        return boardSize * boardSize;
    }

    /**
     * Show input dialog to set the level name
     */
    public void showLevelNameDialog() {
        // Rename dialog prefilled with the current name (or the localized "unnamed" text) and
        // limited to 8 characters. Confirm stores the text and recolors the title; cancel keeps
        // the old name.
        new SweetAlertDialog(this)
                .setTitleText(Singleton.getText(this, R.string.level_name))
                .setInputEditText("")
                .showInputEditText(true)
                .setInputEditText(getLevelName())
                .setInputEditTextFilter(new InputFilter[] { new InputFilter.LengthFilter(8) })
                .setConfirmText(Singleton.getText(this, R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // The text is stored as entered, so an empty input gives an empty name
                        // rather than the "unnamed" fallback.
                        levelName = sweetAlertDialog.getEditTextContent().toString();
                        questName.setText(levelName);
                        int request_color = ContextCompat.getColor(QuestGeneratorActivity.this, R.color.player2_token);
                        questName.setCustomTextColor(request_color);
                    }
                })
                .setCancelText(Singleton.getText(this, R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Falls back to the localized "unnamed" text until a name is set by the dialog or loaded from
     * the database.
     */
    public String getLevelName() {
        if (levelName != null)
            return levelName;

        return Singleton.getText(this, R.string.unnamed);
    }


    /**
     * Each barrier position holds at most one element, because any element at the same x, y and
     * direction is removed before the new one is added in the given color with state 1.
     */
    private void addQuestElement(BarrierView barrierView, int barrier) {
        removeQuestElement(barrierView, activeToken);

        int x = barrierView.getGeneratorX();
        int y = barrierView.getGeneratorY();
        int d = barrierView.getGeneratorD();

        QuestElement element = new QuestElement(x, y, d, barrier, 1);
        questElements.add(element);
    }

    /**
     * Matches only on x, y and direction from the view, and removes the first match.
     */
    private void removeQuestElement(BarrierView barrierView, int barrier) {
        int x = barrierView.getGeneratorX();
        int y = barrierView.getGeneratorY();
        int d = barrierView.getGeneratorD();

        for (QuestElement questElement : questElements) {
            if (questElement.x == x && questElement.y == y && questElement.d == d) {
                questElements.remove(questElement);
                // Leaving the for-each loop right after remove avoids ArrayList's
                // ConcurrentModificationException; this works because positions are unique after
                // addQuestElement.
                break;
            }
        }
    }

    /**
     * Drops every square touching the cell, clears the cell in boardData and on screen, then
     * redraws the remaining squares.
     */
    private void removeBoardToken(BoardMainView view, int x, int y) {
        removeAllSquares(x, y);
        removeCoordinate(x, y, activeToken);
        view.setPlayer(0);
        view.animateToken();
        squaresView.setBoardSize(getBoardSize());
        squareLayout.updateSquares(squares, false);
    }

    /**
     * Places a token only if that color is still under its cap. It then asks SquareHelper for
     * squares completed by this token. When some are found, squares already touching the cell are
     * dropped and the new ones appended before redrawing; when none are found, the square overlay
     * is not redrawn.
     */
    private void addBoardToken(BoardMainView view, int x, int y, int token) {
        if (isAllowedToken(token)) {
            view.setPlayer(token);
            view.animateToken();

            addCoordinate(x, y, token);
            // check for squares
            ArrayList<Square> oSquares = SquareHelper.findSquares(new RasterCoordinate(x, y), token, boardData, getBoardSize());
            if (oSquares != null && oSquares.size() > 0) {
                // The coordinate was just added, so this replaces any squares that already used
                // the cell rather than duplicating them.
                if (isOccupied(x, y)) removeAllSquares(x, y);
                // add new squares
                addNewSquares(oSquares);
                Log.d(TAG, squares.toString());
                squaresView.setBoardSize(getBoardSize());
                squareLayout.updateSquares(squares, false);
            }
        } else {
            // Maximum number of tokens exceeded, this is not allowed to play
            String color = token == 2 ? "blue" : "red";
            // Any token other than 2 is reported as red in this message.
            final String msg = Singleton.getText(this, R.string.max_anz_tokens_pre) + " " + color + " " + Singleton.getText(this, R.string.max_anz_tokens_post);
            Toaster.makeText(this, msg);
        }
    }

    /**
     * Each color may use at most half the cells, rounded down: 8 on 4x4, 12 on 5x5 since 25 / 2 =
     * 12. Counts are taken before placing, so a color already at its cap is refused; tokens other
     * than 1 and 2 are never refused.
     */
    private boolean isAllowedToken(int nextToken) {
        int anzToken1 = boardData.getAnzTokenPlayer(1);
        int anzToken2 = boardData.getAnzTokenPlayer(2);
        int anzTokenAllowed = boardSize * boardSize / 2;
        if (nextToken == 1 && anzToken1 >= anzTokenAllowed) {
            return false;
        }
        return nextToken != 2 || anzToken2 < anzTokenAllowed;
    }

    /**
     * Appends without checking for duplicates; addBoardToken removes overlapping squares first.
     */
    private void addNewSquares(ArrayList<Square> oSquares) {
        squares.addAll(oSquares);
    }

    /**
     * Squares whose corners include (x, y) are collected first and removed afterwards, because
     * removing inside the loop would break the ArrayList iteration. The else-if chain adds each
     * square once even if several corners match.
     */
    private void removeAllSquares(int x, int y) {
        ArrayList<Square> removeSquares = new ArrayList<>();

        for (Square square : squares) {
            if (square.x1 == x && square.y1 == y) {
                removeSquares.add(square);
            } else if (square.x2 == x && square.y2 == y) {
                removeSquares.add(square);
            } else if (square.x3 == x && square.y3 == y) {
                removeSquares.add(square);
            } else if (square.x4 == x && square.y4 == y) {
                removeSquares.add(square);
            }
        }
        // delete all squares from list of squares which contain a player token at (x, y)
        for (Square square : removeSquares) {
            squares.remove(square);
        }
    }

    /**
     * Delegates to boardData; used by addBoardToken to decide whether old squares must be cleared.
     */
    private boolean isOccupied(int x, int y) {
        return boardData.isOccupiedCoordinate(x, y);
    }

    public int getLevelStatus() {
        return levelStatus;
    }

    public void setLevelStatus(int levelStatus) {
        this.levelStatus = levelStatus;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Read by the save-screen actions; true from showSavedScreen until editLevel clears it.
     */
    public boolean isSaveOKDialogButtonsEnabled() {
        return saveOKDialogButtonsEnabled;
    }

    public void setSaveOKDialogButtonsEnabled(boolean saveOKDialogButtonsEnabled) {
        this.saveOKDialogButtonsEnabled = saveOKDialogButtonsEnabled;
    }

    /**
     * Listener for board main views (player tokens). A player can play a token
     * on the board.
     */
    private class OnBoardMainViewClickListener implements View.OnClickListener {
        /**
         * With a red or blue pen, clicking a cell of the same color removes the token, and
         * clicking one holding another token replaces it. With the delete pen the cell is cleared,
         * and any other pen only shows a message. Every click ends with a silent re-check and a
         * refresh of both counters.
         */
        @Override
        public void onClick(View view) {
            BoardMainView boardMainView = (BoardMainView) view;
            int x = boardMainView.getBoardXPos();
            int y = boardMainView.getBoardYPos();

            // only red (1) and blue (2) tokens can be played
            if (activeToken < 3 && activeToken > 0) {
                int coordinate = getCoordinate(x, y);
                // Same color again acts as a toggle: red pen on a red cell leaves it empty.
                if (coordinate == activeToken) {
                    // delete token from board
                    removeBoardToken(boardMainView, x, y);
                } else {
                    // player to play was selected
                    if (getCoordinate(x, y) > -1) {
                        // The old token and its squares are removed first, so a blue cell clicked
                        // with the red pen turns red.
                        removeBoardToken(boardMainView, x, y);
                    }
                    // add it to the board, in case of player 1 or player 2
                    addBoardToken(boardMainView, x, y, activeToken);
                }
            } else if (activeToken == QuestElement.COLOR_DELETE) {
                // delete board token
                removeBoardToken(boardMainView, x, y);
            } else {
                final String msg = Singleton.getText(QuestGeneratorActivity.this, R.string.only_red_blue_available);
                Toaster.makeText(QuestGeneratorActivity.this, msg);
            }
            // check after every click on token if quest was solved
            setLevelStatus(onCheckQuest(false));

            // Counters are rewritten after every click, including rejected ones, and shown with
            // two digits, so 7 appears as "07".
            int anzTokenRed = boardData.getAnzTokenPlayer(1);
            int anzTokenBlue = boardData.getAnzTokenPlayer(2);
            // board counter board player blue token
            blueBoardCounter.setText(String.format("%02d", anzTokenBlue));
            blueBoardCounter.invalidate();
            // board counter board player red token
            redBoardCounter.setText(String.format("%02d", anzTokenRed));
            redBoardCounter.invalidate();
        }
    }

    /**
     * Listener for barrier views (barriers).
     */
    private class OnBarrierViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            BarrierView barrierView = (BarrierView) view;
            // Border barriers were disabled in initBoardElement, so clicks on them only show a
            // message.
            if (barrierView.isGeneratorEnabled()) {
                // update the current barrier view
                if (activeToken < QuestElement.COLOR_DELETE) {
                    // select barrier from red, blue or black
                    if (barrierView.getBarrier() == activeToken) {
                        // disable the current color
                        barrierView.setBarrier(-1);
                        // delete from quest data structure
                        removeQuestElement(barrierView, activeToken);
                    } else {
                        // set new barrier color
                        barrierView.setBarrier(activeToken);

                        // add to quest data structure
                        addQuestElement(barrierView, activeToken);
                    }
                } else {
                    // remove barrier
                    barrierView.setBarrier(-1);
                    // delete from quest data structure
                    removeQuestElement(barrierView, activeToken);
                }

                // Redraws only this barrier; the quest check below still runs for disabled ones.
                barrierView.invalidate();
            } else {
                // disabled barrier
                // toast message
                final String msg = Singleton.getText(QuestGeneratorActivity.this, R.string.invalid_barrier_position);
                Toaster.makeText(QuestGeneratorActivity.this, msg);
            }
            // Every barrier click re-checks silently, so the OK tint follows each change.
            setLevelStatus(onCheckQuest(false));
        }
    }
}
