/*
 * Runs one board game screen: it builds a square grid of clickable cells, records each move,
 * scores squares formed by a player's tokens, and shows a finish overlay when the game ends. A
 * click on a cell goes to processBoardOnClick, which runs the registered tasks in ascending slot
 * order on one shared BoardHistoryElement and then pushes that element onto boardHistory. The
 * tasks share the occupied flag, onClickPlayer, the score fields and boardData, so the placing
 * task must run before the scoring task and the game-over check runs last. Undo pops history
 * elements and reverses their board, view, score and quest effects. Subclasses extend the flow
 * through protected hooks, extra task slots and a GameOverPlugin.
 */
package com.selmerex.smartsquares;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.selmerex.smartsquares.animation.BounceInterpolator;
import com.selmerex.smartsquares.data.BoardData;
import com.selmerex.smartsquares.data.BoardElement;
import com.selmerex.smartsquares.data.BoardHistory;
import com.selmerex.smartsquares.data.BoardHistoryElement;
import com.selmerex.smartsquares.data.QuestElement;
import com.selmerex.smartsquares.data.QuestElementState;
import com.selmerex.smartsquares.data.RasterCoordinate;
import com.selmerex.smartsquares.data.Square;
import com.selmerex.smartsquares.media.SoundPlayer;
import com.selmerex.smartsquares.util.BoardActivityHelper;
import com.selmerex.smartsquares.util.BoardRunnable;
import com.selmerex.smartsquares.util.Singleton;
import com.selmerex.smartsquares.util.SquareHelper;
import com.selmerex.smartsquares.view.BoardMainView;
import com.selmerex.smartsquares.view.CustomTextView;
import com.selmerex.smartsquares.view.SquaresView;

import java.util.ArrayList;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class BoardActivity extends BaseActivity {

    private static final String TAG = "BoardActivity";

    /**
     * Board mode values compared against getBoardType(); they pick the player names, the undo
     * rules and the game-over handling.
     */
    public static final int BOARD_TYPE_SINGLEPLAYER = 1;
    public static final int BOARD_TYPE_MULTIPLAYER = 2;
    public static final int BOARD_TYPE_QUEST = 3;
    /**
     * Intent extra key; onRetry writes the same literal string when it returns the board type.
     */
    public static final String BOARD_TYPE = "BOARD_TYPE";

    /**
     * The task in slot UPDATEBOARDMAINVIEWTASKID; it places the token and switches turns.
     */
    private BoardRunnable updateBoardMainView;
    private BoardOnClickListener tokenClickListener;
    private LinearLayout boardLayout;
    /**
     * Squares found by the most recent successful click, or null after an undo.
     */
    private ArrayList<Square> currentSquares;
    private SquaresView squaresView;
    protected BoardData boardData;
    private BoardHistory boardHistory;
    private KonfettiView viewKonfetti;

    /**
     * Slot indices into tokenClickTasks. processBoardOnClick walks the array from index 0 upward,
     * so a lower id runs earlier on each click; any id must be below the array length of 11.
     */
    public final int UPDATEBOARDMAINVIEWTASKID=0;
    public final int UPDATEACTIVETOKENINDICATORTASKID=1;
    public final int CALCSQUARESTASKID= 2;
    public final int QUESTPARTSOLVTASKID= 3;
    public final int GAMEOVERTASKID= 9;
    public final int COMPUTERPLAYERTASKID= 10;

    private int boardType = 0;
    private int boardSize = 0;
    /**
     * Layout inflated in onCreate; a subclass can replace it through setLayout before onCreate
     * runs.
     */
    private int layout = R.layout.board_medium;
    /**
     * Player whose turn it is, 1 or 2; setCurrentPlayer also recolours the top buttons.
     */
    private int currentPlayer;
    /**
     * Button colour at the end of the last turn change; animateBoardButtons fades from it to the
     * new player's colour.
     */
    private int lastPlayerColor = Color.LTGRAY;

    /**
     * Per-click pipeline indexed by the task id constants; null slots are skipped, and
     * addTokenClickTask and delTokenClickTask fill or clear a slot.
     */
    private BoardRunnable[] tokenClickTasks = new BoardRunnable[11];

    private BoardElement[][] boardElements;

    /**
     * Set by the placing task and read by the scoring task later in the same click, so the scoring
     * step does nothing when the clicked cell was already taken.
     */
    private boolean occupied = false;
    /**
     * Set only through setFinished; isFinished also reports true once boardData is completed.
     */
    private boolean finished = false;
    /**
     * While true, board clicks are refused with a wait message instead of being processed.
     */
    private boolean onClickBlocked = false;
    /**
     * Set by onUndo in single-player mode when the undo leaves player 1 to move, as a signal to
     * stop the computer's move.
     */
    protected boolean breakComputerThread = false;

    private ImageView boardButtonHome,
            boardButtonClose,
            boardButtonUndo,
            boardButtonRestart;

    protected CustomTextView player1Name,
            player1Score,
            player2Name,
            player2Score;

    private LinearLayout playerFinishView;
    private CustomTextView finishTextLine1, finishTextLine2, finishTextLine3;
    private ImageView finishRetryButton, finishHomeButton, medalImageView;

    private GameOverPlugin gameOverPlugin;


    /**
     * Scores as counts of squares; the scoring task adds the number found per move and undoPlayer
     * subtracts the same count.
     */
    protected long player1ScoreValue = 0;
    protected long player2ScoreValue = 0;

    /**
     * Player who made the click being processed, captured before any task runs; later tasks read
     * it because the placing task has already switched currentPlayer.
     */
    protected int onClickPlayer = 0;

    public static final long updateTimerInterval = 250;

    private static final String PREF_NAME_PLAYER1 = "NAME_1";
    private static final String PREF_NAME_PLAYER2 = "NAME_2";
    /**
     * Assigned in initBoard and in getPlayerName; showChangeNameDialog reads it, so it depends on
     * initBoard having run.
     */
    protected SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A board size of 0 or less means no subclass or caller set it before this point, so the
        // activity logs and closes without inflating the layout.
        if (getBoardSize() > 0) {
            setContentView(layout);
            setOnClickBlocked(false);
            boardLayout = (LinearLayout) findViewById(R.id.boardLayout);
            boardButtonHome = (ImageView) findViewById(R.id.board_button_home);
            boardButtonClose = (ImageView) findViewById(R.id.board_button_close);
            boardButtonUndo = (ImageView) findViewById(R.id.board_button_undo);
            boardButtonRestart = (ImageView) findViewById(R.id.board_button_restart);
            player1Name = (CustomTextView) findViewById(R.id.player_1_name);
            player2Name = (CustomTextView) findViewById(R.id.player_2_name);
            viewKonfetti = (KonfettiView) findViewById(R.id.viewKonfetti);
            playerFinishView = (LinearLayout) findViewById(R.id.player_finish_view);
            finishTextLine1 = (CustomTextView) findViewById(R.id.finish_text_line1);
            finishTextLine2 = (CustomTextView) findViewById(R.id.finish_text_line2);
            finishTextLine3 = (CustomTextView) findViewById(R.id.finish_text_line3);
            finishRetryButton = (ImageView) findViewById(R.id.finish_retry_button);
            finishHomeButton = (ImageView) findViewById(R.id.finish_home_button);
            medalImageView = (ImageView) findViewById(R.id.medal_image_view);
            // Views must be looked up before initBoard and setCurrentPlayer, because initBoard
            // reads the board layout and setCurrentPlayer colours the buttons. The history is
            // created before any click can push onto it.
            boardHistory = new BoardHistory();
            initBoard();
            addBoardTokenClickTasks();
            // Player 1 always starts, and this first call also gives the buttons player 1's
            // colour.
            setCurrentPlayer(1);
            try {
                player1Name.setOnClickListener(getPlayerNameOnClickListener(PREF_NAME_PLAYER1));
            }
            catch (Exception e) {
            }
            try {
                player2Name.setOnClickListener(getPlayerNameOnClickListener(PREF_NAME_PLAYER2));
            }
            catch (Exception e) {
            }
        }
        else {
            Log.e(TAG, "Invalid board size");
            try {
                finish();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * In single-player mode the second name belongs to the computer, so a tap on it opens the
     * strength dialog instead of the rename dialog.
     */
    private View.OnClickListener getPlayerNameOnClickListener(final String pref_name) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                if (pref_name == PREF_NAME_PLAYER2 && getBoardType() == BoardActivity.BOARD_TYPE_SINGLEPLAYER){
                    showChangeComputerStrength();
                }
                else{
                    showChangeNameDialog((CustomTextView) v,pref_name);
                }
            }
        };
    }

    /**
     * Opens a dialog with a computer strength picker; on confirm the chosen value is stored
     * through Singleton, and cancel only closes the dialog.
     */
    private void showChangeComputerStrength() {
        new SweetAlertDialog(this)
                .setTitleText(Singleton.getText(this,R.string.computer_strength))
                .showComputerStrength(true)
                .setConfirmText(Singleton.getText(this,R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        int strength = sDialog.getComputerStrength();
                        Singleton.setComputerStrength(BoardActivity.this,strength);
                    }
                })
                .setCancelText(Singleton.getText(this,R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Shows an input dialog prefilled with the stored name and limited to 10 characters.
     * Confirming saves the text under the given preference key with a synchronous commit and shows
     * it in the tapped view right away.
     */
    private void showChangeNameDialog(final CustomTextView textView, final String pref_name) {
        // The digit only labels the dialog title, for example "2" when the second player's key is
        // passed.
        String player = pref_name == PREF_NAME_PLAYER2 ? "2" : "1" ;
        String label = Singleton.getText(this,R.string.playername_pre) + " " + player + " " + Singleton.getText(this,R.string.playername_post);
        String oldName = prefs.getString(pref_name,"");
        new SweetAlertDialog(this)
                .setTitleText(label)
                .setInputEditTextFilter(new InputFilter[] {new InputFilter.LengthFilter(10)})
                .setInputEditText(oldName)
                .setConfirmText(Singleton.getText(this,R.string.ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        String newName = sDialog.getEditTextContent().toString();
                        prefs.edit().putString(pref_name,newName).commit();
                        textView.setText(newName);
                        sDialog.dismissWithAnimation();
                    }
                })
                .setCancelText(Singleton.getText(this,R.string.cancel))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }


    /**
     * Registers the three built-in per-click tasks in their slots: token placement in slot 0,
     * square scoring in slot 2 and the game-over check in slot 9.
     */
    private void addBoardTokenClickTasks(){

        updateBoardMainView = new BoardRunnable(){
            public String getName(){return "updateBoardMainView";}
            public void run(View v, BoardHistoryElement bhe){
                if (v instanceof BoardMainView) {
                    BoardMainView bmv = (BoardMainView) v;
                    int bx = bmv.getBoardXPos();
                    int by = bmv.getBoardYPos();
                    // Coordinates and the cell view are stored on the history element so
                    // undoPlayer can later clear this exact cell.
                    bhe.setX(bx);
                    bhe.setY(by);
                    bhe.setBmv(bmv);

                    occupied = isOccupiedCoordinate(bx,by);

                    // A taken cell plays the error sound, shows the message in the clicking
                    // player's colour and marks the history element invalid; the turn does not
                    // change.
                    if (occupied){
                        String msg = Singleton.getText(BoardActivity.this,R.string.field_occupied);
                        int color = getPlayerColor(onClickPlayer);
                        showMessage(msg,color,true);
                        SoundPlayer.getInstance(getApplicationContext()).playErrorSound(BoardActivity.this);
                        bhe.setValid(false);
                    }
                    else {
                        // Play Clicksound
                        SoundPlayer.getInstance(getApplicationContext()).playSuccessSound(BoardActivity.this);
                        // The token goes to the player whose turn it is. For example, with
                        // currentPlayer 1 the cell and boardData get player 1, and afterwards
                        // currentPlayer becomes 2.
                        int nextPlayer =  getCurrentPlayer();
                        setCurrentPlayer(nextPlayer);


                        // Update View
                        bmv.setPlayer(getCurrentPlayer());
                        bmv.animateToken();

                        // Update logical playing field
                        addCoordinate(bx,by,nextPlayer);

                        // Outside quest mode the turn switches between 1 and 2, and any value
                        // other than 1 becomes 1. In quest mode the same player keeps the turn.
                        if (getBoardType() != BOARD_TYPE_QUEST){
                            if (nextPlayer == 1){
                                nextPlayer = 2;
                            }
                            else{
                                nextPlayer = 1;
                            }
                        }
                        setCurrentPlayer(nextPlayer);

                    }

                }
            }
        };
        addTokenClickTask(UPDATEBOARDMAINVIEWTASKID,updateBoardMainView);

        // Task to draw the square
        BoardRunnable drawSquares = new BoardRunnable(){
            public String getName(){return "updateSquares";}
            public void run(View v, BoardHistoryElement bhe){
                if (v instanceof BoardMainView) {
                    BoardMainView bmv = (BoardMainView) v;
                    int bx = bmv.getBoardXPos();
                    int by = bmv.getBoardYPos();
                    bhe.setX(bx);
                    bhe.setY(by);
                    bhe.setBmv(bmv);

                    if (occupied){
                        // nothing
                    }
                    else {
                        // Find Squares
                        final ArrayList<Square> squares = SquareHelper.findSquares(new RasterCoordinate(bx,by),onClickPlayer,boardData,getBoardSize());
                        currentSquares = squares;

                        if (squaresView != null){
                            // The view is redrawn even when the list is empty, so highlights from
                            // the previous move disappear.
                            squaresView.setBoardSize(getBoardSize());
                            squaresView.updateSquares(squares,true);
                        }
                        // Squares are saved on the history element so undo can subtract the same
                        // amount. For example, a move that closes 2 squares for player 1 adds 2 to
                        // player1ScoreValue and shows the combo message with the count 2.
                        if (squares != null && squares.size() > 0){
                            bhe.setSquares(squares);
                            String msg;
                            if (squares.size() > 1)
                                msg = Singleton.getText(BoardActivity.this,R.string.new_square_combo_pre) + " " + + squares.size() + " " + Singleton.getText(BoardActivity.this,R.string.new_square_combo_post);
                            else
                                msg = Singleton.getText(BoardActivity.this,R.string.new_single_square);
                            switch(onClickPlayer){

                                case 1:
                                    player1ScoreValue += squares.size();
                                    getPlayerName(onClickPlayer);
                                    showMessage(msg,getPlayerColor(onClickPlayer),true);
                                    break;

                                case 2:
                                    player2ScoreValue += squares.size();
                                    getPlayerName(onClickPlayer);
                                    showMessage(msg,getPlayerColor(onClickPlayer),true);
                                    break;
                            }

                            updateScore();
                        }
                    }

                }
            }
        };
        addTokenClickTask(CALCSQUARESTASKID,drawSquares);


        // Check for gameover
        BoardRunnable gameOverTask = new BoardRunnable(){
            public String getName(){return "gameOver";}
            public void run(View v, BoardHistoryElement bhe){
                if (isFinished()) {
                    handleGameOver();
                }
            }
        };
        addTokenClickTask(GAMEOVERTASKID,gameOverTask);
    }

    /**
     * Vibrates for 300 ms and plays the shake animation on the whole board layout.
     */
    protected void shakeBoard(){
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrate for 300 milliseconds
        v.vibrate(300);

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        boardLayout.startAnimation(shake); // starts animation
    }

    /**
     * Both two-player modes show confetti and a winner overlay. Quest mode shows neither and only
     * calls the plugin, if one is set.
     */
    private void handleGameOver(){
        if (getBoardType() == BoardActivity.BOARD_TYPE_MULTIPLAYER) {
            showWinnerKonfetti();
            showMultiplayerWinnerView();
        }
        else if (getBoardType() == BoardActivity.BOARD_TYPE_SINGLEPLAYER) {
            showWinnerKonfetti();
            showSingleplayerWinnerView();
        }
        else{
            if (gameOverPlugin != null)
                gameOverPlugin.executeGameOverPlugin();
        }
    }

    /**
     * Lets quest boards supply their own end-of-game behaviour, set through setGameOverPlugin.
     */
    interface GameOverPlugin{
    public void executeGameOverPlugin();
    }

    /**
     * Plays the bounce animation on the finish overlay over 2000 ms with a custom
     * BounceInterpolator.
     */
    private void startFinishScreenAnimation(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        double time_ms= 2000;
        animation.setDuration((long) time_ms);
        BounceInterpolator interpolator = new BounceInterpolator(0.14, 12);
        animation.setInterpolator(interpolator);
        playerFinishView.startAnimation(animation); // starts animation
    }

    /**
     * A draw plays this 4000 ms shake on the medal image instead of the bounce.
     */
    private void shakeTrophy(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shaketrophy);
        double time_ms= 4000;
        animation.setDuration((long) time_ms);
        BounceInterpolator interpolator = new BounceInterpolator(0.3, 100);
        animation.setInterpolator(interpolator);
        medalImageView.startAnimation(animation); // starts animation
    }

    /**
     * A win by either side plays this 6000 ms bounce on the medal image.
     */
    private void bounceTrophy(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        double time_ms= 6000;
        animation.setDuration((long) time_ms);
        BounceInterpolator interpolator = new BounceInterpolator(0.3, 30);
        animation.setInterpolator(interpolator);
        medalImageView.startAnimation(animation); // starts animation
    }

    /**
     * Player 2 is the computer here. A computer win keeps player 1's colours and background but
     * shows the disappointed image, the loss text and no name. A draw uses the gray theme.
     */
    private void showSingleplayerWinnerView(){
        playerFinishView.setVisibility(View.VISIBLE);
        startFinishScreenAnimation();
        if (player1ScoreValue > player2ScoreValue)
            showFinishOverlayView(R.color.player1_token,R.color.player1_token,
                    R.drawable.finish_background_player1,R.drawable.ic_trophy,R.string.victory,getPlayerName(1));
        else if (player2ScoreValue > player1ScoreValue)
            showFinishOverlayView(R.color.player1_token,R.color.player1_token,
                    R.drawable.finish_background_player1,R.drawable.disappointed,R.string.you_loose,"");
        else
            showFinishOverlayView(R.color.gray1,R.color.gray2,
                    R.drawable.finish_background_drawn,R.drawable.disappointed,R.string.drawn, "");

        if (player1ScoreValue > player2ScoreValue)
            bounceTrophy();
        else if (player2ScoreValue > player1ScoreValue)
            bounceTrophy();
        else
            shakeTrophy();
    }

    /**
     * Each winner gets their own colours, the trophy and their name; a draw uses the gray theme
     * with no name.
     */
    private void showMultiplayerWinnerView(){
        playerFinishView.setVisibility(View.VISIBLE);
        startFinishScreenAnimation();
        if (player1ScoreValue > player2ScoreValue)
            showFinishOverlayView(R.color.player1_token,R.color.player1_token,R.drawable.finish_background_player1,R.drawable.ic_trophy,R.string.victory,getPlayerName(1));
        else if (player2ScoreValue > player1ScoreValue){
            showFinishOverlayView(R.color.player2_token,R.color.player2_token,R.drawable.finish_background_player2,R.drawable.ic_trophy,R.string.victory,getPlayerName(2));
        }
        else
            showFinishOverlayView(R.color.gray1,R.color.gray2,R.drawable.finish_background_drawn,R.drawable.disappointed,R.string.drawn, "");

        if (player1ScoreValue > player2ScoreValue)
            bounceTrophy();
        else if (player2ScoreValue > player1ScoreValue)
            bounceTrophy();
        else
            shakeTrophy();
    }

    /**
     * Fills the finish overlay. title is a string resource, the colours and images are resource
     * ids, and the score line comes from getScoreText. The retry and home icons are tinted with
     * imageColor.
     */
    private void showFinishOverlayView(int textColor, int imageColor, int backgroundId, int drawableId, int title, String name){
        Drawable d = ContextCompat.getDrawable(this,backgroundId);
        playerFinishView.setBackground(d);
        finishTextLine1.setText(Singleton.getText(BoardActivity.this,title));
        finishTextLine2.setText(getScoreText());
        finishTextLine3.setText(name);
        finishTextLine1.setCustomTextColor(ContextCompat.getColor(this,textColor));
        finishTextLine2.setCustomTextColor(ContextCompat.getColor(this,textColor));
        finishTextLine3.setCustomTextColor(ContextCompat.getColor(this,textColor));
        Drawable t = ContextCompat.getDrawable(this,drawableId);
        medalImageView.setImageDrawable(t);
        finishRetryButton.setColorFilter(ContextCompat.getColor(this,imageColor));
        finishHomeButton.setColorFilter(ContextCompat.getColor(this,imageColor));
    }
    
    /**
     * Fills the overlay with player 2's background, colours, trophy and name, the same way
     * showFinishOverlayView does for its arguments.
     */
    private void showPlayer2WinnerView(){
        Drawable d = ContextCompat.getDrawable(this,R.drawable.finish_background_player2);
        playerFinishView.setBackground(d);
        finishTextLine1.setText(Singleton.getText(BoardActivity.this,R.string.victory));
        finishTextLine2.setText(getScoreText());
        finishTextLine3.setText(getPlayerName(2));
        finishTextLine1.setCustomTextColor(ContextCompat.getColor(this,R.color.player2_token));
        finishTextLine2.setCustomTextColor(ContextCompat.getColor(this,R.color.player2_token));
        finishTextLine3.setCustomTextColor(ContextCompat.getColor(this,R.color.player2_token));
        Drawable t = ContextCompat.getDrawable(this,R.drawable.ic_trophy);
        medalImageView.setImageDrawable(t);
        finishRetryButton.setColorFilter(ContextCompat.getColor(this,R.color.player2_token));
        finishHomeButton.setColorFilter(ContextCompat.getColor(this,R.color.player2_token));
    }

    /**
     * Player 1's score comes first; for example, 5 and 3 give "5:3".
     */
    private String getScoreText(){
        return player1ScoreValue + ":" + player2ScoreValue;
    }

    /**
     * Confetti is red for a player 1 win, blue for a player 2 win and both colours on a draw. Any
     * exception is caught here, so handleGameOver still goes on to show the winner view.
     */
    private void showWinnerKonfetti( ){
        try{
            if (player1ScoreValue > player2ScoreValue){
                // Konfetti.
                showKonfetti(Color.RED );
            }
            else if (player2ScoreValue > player1ScoreValue){
                // Konfetti.
                showKonfetti(Color.BLUE);
            }
            else{
                showKonfetti(Color.RED, Color.BLUE);
            }

        }
        catch(Exception e){
        }
    }


    /**
     * Calls refresh on every cell of the grid, row by row; it needs boardElements to be fully
     * filled by initBoard.
     */
    protected void invalidateBoard(){
        for (int x = 0; x < boardElements.length; x++) {
            for (int y = 0; y < boardElements[x].length; y++) {
                boardElements[x][y].refresh();
            }
        }
    }


    protected void setFinished() {
        finished = true;
    }

    /**
     * The game ends when it is marked finished or when boardData reports that the board is
     * complete. Clicks and undo are refused once this returns true.
     */
    protected boolean isFinished() {
        return finished || boardData.isCompleted();
    }

    protected ArrayList<Square> getCurrentSquares(){
        return currentSquares;
    }

    /**
     * Colour of the player's text and buttons; any player other than 1 or 2, such as 0, gets
     * black.
     */
    private int getPlayerColor(int player){
        int col;
        switch (player){
            case 1:
                col = ContextCompat.getColor(this,R.color.player_1_textcolor);
                break;
            case 2:
                col = ContextCompat.getColor(this,R.color.player_2_textcolor);
                break;
            default:
                col = Color.BLACK;
                break;
        }
        return col;
    }

    /**
     * Reloads the default preferences on each call. When no name has been saved, the fallback is
     * the name prefix string plus " 1" or " 2".
     */
    private String getPlayerName(int player){
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (player == 1)
            return prefs.getString(PREF_NAME_PLAYER1,Singleton.getText(this,R.string.playername_pre) + " 1");
        return prefs.getString(PREF_NAME_PLAYER2,Singleton.getText(this,R.string.playername_pre) + " 2");
    }

    /**
     * Works only while the undo button is enabled, the game is not over and the history holds at
     * least one move.
     */
    public void onUndo(View v){
        if (v.isEnabled()){
            BoardHistory bh = getBoardHistory();
            if (!isFinished() && bh.getSize() > 0){

                if (getBoardType() == BoardActivity.BOARD_TYPE_SINGLEPLAYER){
                    // In single-player mode the first undo returns the turn to whoever made the
                    // last move. If that was the computer (player 2), a second undo also removes
                    // player 1's previous move, so the human gets the turn back. Otherwise player
                    // 1 already has the turn, and the flag tells the computer not to make its
                    // pending move.
                    undoPlayer(bh,false);
                    if (getCurrentPlayer() == 2){
                        undoPlayer(bh,false);
                    }
                    else{
                        // Abort Computer Thread
                        breakComputerThread = true;
                    }
                }
                else if (getBoardType() == BoardActivity.BOARD_TYPE_MULTIPLAYER){
                    undoPlayer(bh,false);
                }
                else if (getBoardType() == BoardActivity.BOARD_TYPE_QUEST){
                    undoPlayer(bh,true);
                }
            }
        }
    }

    /**
     * Reverts the newest history element. It pops the move, gives the turn back to the player who
     * made it, clears the cell in both the board data and the view, subtracts any squares scored,
     * and clears the square highlight and the current squares.
     */
    protected void undoPlayer(BoardHistory bh,boolean quest){

        BoardHistoryElement bhe = bh.pop();
        int iPlayer = bhe.getPlayer();
        int bx = bhe.getX();
        int by = bhe.getY();
        BoardMainView bmv = bhe.getBmv();

        // The player stored in the history element gets the turn back, which also recolours the
        // buttons.
        setCurrentPlayer(iPlayer);

        // Update the logical playing field
        removeCoordinate(bx,by,iPlayer);
        // Update the view
        bmv.setPlayer(0);
        bmv.animateToken();

        if (bhe.getSquares() != null){
            ArrayList<Square> squares = bhe.getSquares();
            switch (iPlayer){
                case 1:
                    player1ScoreValue -= squares.size();
                    break;
                case 2:
                    player2ScoreValue -= squares.size();
                    break;
            }
            updateScore();
        }
        squaresView.updateSquares(null, true);
        currentSquares = null;

        // The indicator hook runs first. Then each recorded element whose current state differs
        // from its saved state gets the saved state back and is passed to undoBoardElement.
        if (quest){
            undoQuestColorIndicator(iPlayer);
            ArrayList<QuestElementState> questElements = bhe.getQuestElements();
            if (questElements != null){
                for (QuestElementState e : questElements){
                    if (e.getS() != e.getE().s){
                        e.getE().s = e.getS();
                        undoBoardElement(e.getE());
                    }
                }
            }
        }
    }
    /**
     * Called by undoPlayer in quest mode with the player whose move is being undone; it does
     * nothing here.
     */
    protected void undoQuestColorIndicator(int iPlayer){
        // Hook for subclasses
    }
    /**
     * Called once for each quest element whose state undoPlayer has just restored; it does nothing
     * here.
     */
    protected void undoBoardElement(QuestElement element) {
        // Hook for subclasses
    }

    /**
     * The undo button is tinted gray and disabled; onUndo checks isEnabled, so it then ignores
     * taps.
     */
    protected void disableUndo(){
        boardButtonUndo.setColorFilter(Color.GRAY);
        boardButtonUndo.setEnabled(false);
    }

    protected void enableUndo(){
        boardButtonUndo.setColorFilter(Color.WHITE);
        boardButtonUndo.setEnabled(true);
    }


    /**
     * Asks for confirmation before leaving; only a yes answer closes the activity.
     */
    public void onBoardHome(View v){
        new SweetAlertDialog(this)
                .setTitleText(Singleton.getText(this,R.string.quit))
                .setContentText(Singleton.getText(this,R.string.quit_game_question))
                .setConfirmText(Singleton.getText(this,R.string.yes))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        BoardActivity.this.finish();
                    }
                })
                .setCancelText(Singleton.getText(this,R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * The activity closes only after the overlay's fade-out animation has ended, so the animation
     * can finish first.
     */
    public void onHome(View v){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out_bottom);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }

            @Override
            public void onAnimationRepeat(Animation arg0) { }

            @Override
            public void onAnimationEnd(Animation arg0) {
                playerFinishView.setVisibility(View.INVISIBLE);
                BoardActivity.this.finish();
            }
        });
        playerFinishView.startAnimation(animation); // starts animation
    }

    /**
     * After the fade-out, returns the board type with the retry result code so the caller knows
     * which mode to start again, then closes.
     */
    public void onRetry(View v){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out_bottom);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) { }

            @Override
            public void onAnimationRepeat(Animation arg0) { }

            @Override
            public void onAnimationEnd(Animation arg0) {
                playerFinishView.setVisibility(View.INVISIBLE);
                Intent result = new Intent();
                result.putExtra("BOARD_TYPE", BoardActivity.this.getBoardType());
                BoardActivity.this.setResult(RESULT_CODE_RETRY,result);

                BoardActivity.this.finish();
            }
        });
        playerFinishView.startAnimation(animation); // starts animation
    }

    /**
     * Writes the scores only when both score views exist; otherwise the values are kept only in
     * the fields.
     */
    protected void updateScore(){
        if (player1Score != null && player2Score != null){
            player1Score.setText(player1ScoreValue + "");
            player2Score.setText(player2ScoreValue + "");
        }
    }

    private void addCoordinate(int x, int y, int player){
        boardData.addPlayer(x, y, player);
    }



    private void removeCoordinate(int x, int y, int player){
        boardData.removePlayer(x,y,player);
    }

    private boolean isOccupiedCoordinate(int x, int y){
        return boardData.isOccupiedCoordinate(x, y);
    }

    /**
     * Builds the board data and a size-by-size grid of cell wrappers, then sets the player names
     * by mode. The board size must not exceed the row and cell id arrays in BoardActivityHelper.
     * Any exception while building the grid is caught here, so the names below are still set.
     */
    protected void initBoard(){

        try{
        tokenClickListener = new BoardOnClickListener();

        int boardSize = getBoardSize();

        boardData = new BoardData(boardSize,boardSize);

        if (boardSize <1)
            throw new RuntimeException("Invalid board size");
        // The grid is indexed as [row][column], matching the board_lines and board_elements id
        // arrays.
        boardElements = new BoardElement[boardSize][boardSize];
                LinearLayout bl = (LinearLayout) findViewById(R.id.boardLayout);

                squaresView = (SquaresView) findViewById(R.id.squareLayout);


        int linesNum = BoardActivityHelper.board_lines.length;
        for (int x = 0; x < boardSize; x++) {

            LinearLayout ll = (LinearLayout) bl.findViewById(BoardActivityHelper.board_lines[x]);
            // Each row index x needs its own LinearLayout with the id board_lines[x] in the board
            // layout.
            if (ll == null)
                throw new RuntimeException("Missing board line " + x);
            initBoardLine(x,ll);
        }
        }
        catch (Exception e){
            String st = Log.getStackTraceString(e);
        }

        // Set player name
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String player1 = prefs.getString(PREF_NAME_PLAYER1,Singleton.getText(this,R.string.playername_pre) + " 1");
        String player2 = prefs.getString(PREF_NAME_PLAYER2,Singleton.getText(this,R.string.playername_pre) + " 2");
        switch (getBoardType()){
            // Single-player shows the computer label for player 2, and quest mode leaves both
            // names blank.
            case BOARD_TYPE_SINGLEPLAYER:
                initPlayerNames(player1,Singleton.getText(BoardActivity.this,R.string.computer));
                break;
            case BOARD_TYPE_MULTIPLAYER:
                initPlayerNames(player1,player2);
                break;
            case BOARD_TYPE_QUEST:
                initPlayerNames("","");
                break;
        }


    }

    private void initPlayerNames(String player1, String player2){
        if (player1Name != null){
            player1Name.setText(player1);
        }
        if (player2Name != null){
            player2Name.setText(player2);
        }
    }

    /**
     * Replaces whatever task was in slot i. The index must lie between 0 and 10.
     */
    protected void addTokenClickTask(int i, BoardRunnable r) {
        tokenClickTasks[i] = r;
    }

    protected void delTokenClickTask(int i) {
        tokenClickTasks[i] = null;
    }

    /**
     * Looks up each cell of one row by the id board_elements[x] and wires it; a missing cell view
     * throws and names the row and column.
     */
    private void initBoardLine(int line,LinearLayout ll){
        int boardSize = getBoardSize();
        int ne = BoardActivityHelper.board_elements.length;
        for (int x = 0; x < boardSize; x++) {
            LinearLayout element = (LinearLayout) ll.findViewById(BoardActivityHelper.board_elements[x]);
            if (element == null)
                throw new RuntimeException("Missing board element " + x + " in line " + line);
            initBoardElement(line,x,element);
        }
    }

    /**
     * Streams 300 confetti particles per second for 5000 ms from a line just above the top edge,
     * 50 px wider than the screen on each side, in three sizes (1, 2 and 4 times the size
     * resource). The touch listener adds a burst of 100 particles where the user touches.
     */
    protected void showKonfetti(final int ... colors) {

        try{
            // Get screen width in pixels
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Particle sizes
            int px = (int) getResources().getDimension(R.dimen.konfetti_size);
            final Size size1 = new Size(px,px);
            final Size size2 = new Size(2*px,2*px);
            final Size size3 = new Size(4*px,4*px);



            viewKonfetti.build()
                    .addColors(colors)
                    .setDirection(0.0, 359.0)
                    .setSpeed(5f, 10f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(5000L)
                    .addShapes(Shape.RECT)
                    .addSizes(size1,size2,size3)
                    .setPosition(-50f, metrics.widthPixels + 50f, -50f, -50f)
                    .stream(300, 5000L);

            viewKonfetti.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    viewKonfetti.build()
                            .addColors(colors)
                            .setDirection(0.0, 359.0)
                            .setSpeed(5f, 10f)
                            .setFadeOutEnabled(true)
                            .setTimeToLive(5000L)
                            .addShapes(Shape.RECT)
                            .addSizes(size1,size2,size3)
                            .setPosition(event.getX(),event.getY())
                            .burst(100);

                    // Returning false leaves the touch event unconsumed, so other views still
                    // receive it.
                    return false;
                }
            });

        }
        catch (Exception e){
        }

    }




    /**
     * The wrapper is stored at [line][element], and its main view sends clicks to the shared board
     * listener.
     */
    private void initBoardElement(int line,int element, LinearLayout ll){
        BoardElement e = new BoardElement(ll,element,line);
        e.getMainView().setOnClickListener(tokenClickListener);
        boardElements[line][element] = e;
    }


    /**
     * Synchronized so two clicks cannot run the task pipeline at the same time. While clicks are
     * blocked it only shows the wait message, and after the game is over a click does nothing.
     */
    protected synchronized void processBoardOnClick(View v){

        if (!isOnClickBlocked()){
        try{
        if (!isFinished()){

            onClickPlayer = getCurrentPlayer();

            // One history element is shared by every task in this click and pushed afterwards,
            // even when the placing task marked it invalid.
            final BoardHistoryElement bhe = new BoardHistoryElement(onClickPlayer);

            for (int i = 0; i < tokenClickTasks.length; i++){
                try{
                    final BoardRunnable r = tokenClickTasks[i];
                    if (r != null){

                        // An exception in one task is logged and the loop goes on, so the later
                        // tasks still run.
                        try {
                            r.run(v, bhe);
                        }
                        catch(Exception e){
                            Log.d(TAG, Log.getStackTraceString(e));
                        }


                    }
                }
                catch(Exception e){
                    Log.e(TAG,Log.getStackTraceString(e));
                }

            }

            boardHistory.push(bhe);
        }
        }
        catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e));

        }

        }
        else{
            String msg =  Singleton.getText(BoardActivity.this,R.string.please_wait_computer_turn);
            showMessage(msg,Color.BLACK,true);
        }


    }


    /**
     * Sends cell clicks into processBoardOnClick.
     */
    class BoardOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            processBoardOnClick(v);

        }


    }

    /**
     * Sends clicks to the same processBoardOnClick as BoardOnClickListener.
     */
    class BoardGeneratorOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            processBoardOnClick(v);
        }

    }

    public GameOverPlugin getGameOverPlugin() {
        return gameOverPlugin;
    }

    public void setGameOverPlugin(GameOverPlugin gameOverPlugin) {
        this.gameOverPlugin = gameOverPlugin;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public void setBoardSize(int boardSize) {
        this.boardSize = boardSize;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getBoardType() {
        return boardType;
    }

    public void setBoardType(int boardType) {
        this.boardType = boardType;
    }

    public BoardElement[][] getBoardElements() {
        return boardElements;
    }

    public void setBoardElements(BoardElement[][] boardElements) {
        this.boardElements = boardElements;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * Every call starts a colour animation, even when the player does not change.
     */
    public void setCurrentPlayer(int currentPlayer) {
        this.currentPlayer = currentPlayer;
        animateBoardButtons(currentPlayer);
    }

    public void setOnClickBlocked(boolean onClickBlocked) {
        this.onClickBlocked = onClickBlocked;
    }

    public boolean isOnClickBlocked() {
        return onClickBlocked;
    }

    /**
     * Sets the target colour at once, then the animator repaints the buttons from the previous
     * colour to the target over 360 ms. For example, a switch to player 2 fades from player 1's
     * text colour to player 2's. lastPlayerColor is updated so the next change starts from this
     * colour.
     */
    private void animateBoardButtons(int currentPlayer){

        int targetColor = getPlayerColor(currentPlayer);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), lastPlayerColor, targetColor);
        colorAnimation.setDuration(360); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (boardButtonHome != null){
                    boardButtonHome.setBackgroundColor((Integer)animator.getAnimatedValue());
                }
                if (boardButtonUndo != null){
                    boardButtonUndo.setBackgroundColor((Integer)animator.getAnimatedValue());
                }
                if (boardButtonClose != null){
                    boardButtonClose.setBackgroundColor((Integer)animator.getAnimatedValue());
                }
                if (boardButtonRestart != null){
                    boardButtonRestart.setBackgroundColor((Integer)animator.getAnimatedValue());
                }

            }

        });
        colorAnimation.start();

        if (boardButtonHome != null){
            boardButtonHome.setBackgroundColor(targetColor);
        }
        if (boardButtonUndo != null){
            boardButtonUndo.setBackgroundColor(targetColor);
        }
        if (boardButtonClose != null){
            boardButtonClose.setBackgroundColor(targetColor);
        }
        if (boardButtonRestart != null){
            boardButtonRestart.setBackgroundColor(targetColor);
        }
        lastPlayerColor = targetColor;
    }



    public BoardHistory getBoardHistory() {
        return boardHistory;
    }

    /**
     * Opens the tutorial on top of the board; the game stays as it was underneath.
     */
    public void onBoardHelp(View v) {
        Intent intent = new Intent(this, GameTutorialActivity.class);
        startActivity(intent);

    }
}
