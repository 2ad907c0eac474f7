/*
 * A single-player board where the computer plays as player 2 against player 1. onCreate sets the
 * board type, layout and size before the parent's onCreate and then registers a token click task.
 * After each click a background thread checks whether the current player is 2. If so, it blocks
 * clicks, asks ComputerEnemy for a move on the board copy and posts a simulated click on that cell
 * through handler. computerLevel is derived again from the stored strength on every computer turn,
 * so a settings change applies to the next move.
 */
package com.selmerex.smartsquares;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.selmerex.smartsquares.data.BoardHistoryElement;
import com.selmerex.smartsquares.data.RasterCoordinate;
import com.selmerex.smartsquares.util.BoardRunnable;
import com.selmerex.smartsquares.util.ComputerEnemy;
import com.selmerex.smartsquares.util.Singleton;
import com.selmerex.smartsquares.view.BoardMainView;

public class SinglePlayerActivity  extends PlayerBoardActivity {
    private static final String TAG = "SinglePlayerActivity";
    /**
     * Default level, kept whenever initComputerLevel finds no valid entry for the stored strength.
     */
    private int computerLevel = 3;
    /**
     * Minimum length of a computer turn in milliseconds, so a fast search still shows a visible
     * pause.
     */
    public static final long MIN_COMPUTER_CALC_TIME = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setBoardType(BOARD_TYPE_SINGLEPLAYER);
        setLayout(getBoardLayout());
        initBoardSize();
        super.onCreate(savedInstanceState);
        initBoard();
        initComputerLevel();
        // After every token click the computer gets a turn. Undo is disabled until the computer's
        // move has been played; a tap on a taken cell is no move and leaves undo as it is.
        addTokenClickTask(COMPUTERPLAYERTASKID, new BoardRunnable() {
            @Override
            public void run(View v, BoardHistoryElement bhe) {
                if (bhe.isValid()) {
                    disableUndo();
                }
                executeComputerPlayer();
            }

            @Override
            public String getName() {
                return "executeComputerPlayerPlugin";
            }
        });
    }

    private void executeComputerPlayer() {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    int currentPlayer = getCurrentPlayer();
                    // The thread does nothing unless it is the computer's turn, so clicks that
                    // leave player 1 to move start no search.
                    if (currentPlayer == 2) {
                        long startTime = System.currentTimeMillis();
                        super.run();
                        setOnClickBlocked(true);
                        int boardSize = getBoardSize();
                        initComputerLevel();
                        int computerLevel = getComputerLevel();
                        int[][] boardData = SinglePlayerActivity.this.boardData.getBoardCopy();
                        ComputerEnemy computerEnemy = new ComputerEnemy(boardSize, boardSize, boardData, computerLevel, currentPlayer, 1);
                        final RasterCoordinate coordinate = computerEnemy.getBestRasterCoordinate(100);
                        long calcTime = System.currentTimeMillis() - startTime;
                        // Pads the turn to the minimum: a 300 ms search is followed by a 700 ms
                        // sleep, while a search taking over 1000 ms gets no sleep.
                        if (calcTime < MIN_COMPUTER_CALC_TIME) {
                            try {
                                Thread.sleep(MIN_COMPUTER_CALC_TIME - calcTime);
                            } catch (Exception e) {}
                        }
                        // Runs through handler after the search. The move is applied by simulating
                        // a click on the chosen cell, so it takes the same path as a human tap.
                        Runnable calcNextBoard = new Runnable() {
                            @Override
                            public void run() {
                                BoardMainView boardMainView = getBoardMainViewByRasterCoordinate(coordinate);
                                // If breakComputerThread has been set while the search ran, the
                                // move is dropped.
                                if (!breakComputerThread) {
                                    setOnClickBlocked(false);
                                    boardMainView.callOnClick();
                                    enableUndo();
                                }
                            }
                        };
                        handler.post(calcNextBoard);
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    private BoardMainView getBoardMainViewByRasterCoordinate(RasterCoordinate coordinate) {
        // Maps the computer's coordinate to the view stored at getBoardElements()[x][y].
        return getBoardElements()[coordinate.x][coordinate.y].getMainView();
    }

    public int getComputerLevel() {
        return computerLevel;
    }

    /**
     * Maps strength 1 to 4 onto levels 3, 5, 7 and 10, so strength 2 gives level 5. A strength
     * outside the table throws, the exception is ignored and the previous level stays.
     */
    private void initComputerLevel() {
        try {
            int computerStrength = Singleton.getComputerStrength(this);
            int[] computerLevels = new int[] {0,3,5,7,10};
            computerLevel = computerLevels[computerStrength];
        } catch (Exception ignored) {
        }
    }
}
