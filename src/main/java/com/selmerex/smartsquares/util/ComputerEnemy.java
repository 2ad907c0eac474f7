/*
 * Chooses a move for the computer on a width by height grid of player numbers, where 0 is free.
 * getBestRasterCoordinate gives each free cell a centre score. Through getBestValuesArray it then
 * adds the number of squares the cell would complete for the player and the enemy, times
 * magnification. While magnification exceeds 10, it tentatively places the player's piece and adds
 * the best follow-up score at a tenth of the magnification. Random checks against computerLevel
 * let lower levels drop centre scores and skip candidate cells.
 */
package com.selmerex.smartsquares.util;

import com.selmerex.smartsquares.data.RasterCoordinate;
import com.selmerex.smartsquares.data.Square;

import java.util.Random;

public class ComputerEnemy {
    
    private static final String TAG = "ComputerEnemy";
    
    private int width;
    private int height;
    private int[][] playerFieldsOrg;
    private Random random;
    private int computerLevel;
    /**
     * Set once a move is picked and never cleared, so from then on isComputerPlayerLevelOK can
     * fail, including in later calls.
     */
    private boolean foundBestValue = false;
    private int player;
    private int enemy;

    public ComputerEnemy(int width, int height, int[][] playerFieldsOrg, int computerLevel, int player, int enemy) {

        this.width = width;
        this.height = height;
        this.playerFieldsOrg = playerFieldsOrg;
        this.player = player;
        this.enemy = enemy;
        this.computerLevel = computerLevel;
        random = new Random();
    }

    /**
     * Start scores for free cells. Each counts the steps to the nearer edge on both axes, so cells
     * near the middle score higher. For example, width 8 gives x=3 -> 3 and x=6 -> 1.
     */
    private int[][] getInitBestValuesArray(int[][] playerFields) {

        int[][] bestValuesArray = new int[width][height];

        for (int x = 0; x < width; x++) {

            for (int y = 0; y < height; y++) {

                if (!isSetPlayer(x, y, playerFields)) {

                    if (isComputerPlayerLevelOK()) {

                        int rx = Math.min(x, width - 1 - x);
                        int ry = Math.min(y, height - 1 - y);

                        bestValuesArray[x][y] = rx + ry;
                    } else {

                        bestValuesArray[x][y] = 0;
                    }
                } else {

                    bestValuesArray[x][y] = 0;
                }
            }
        }

        return bestValuesArray;
    }

    /**
     * Draws 1 to 10 and passes when the draw is at most computerLevel; otherwise it passes only
     * while no move has been picked. At level 3, 30% of checks pass outright and the rest fail
     * once foundBestValue is true; at level 10 every check passes.
     */
    private boolean isComputerPlayerLevelOK() {

        boolean isComputerPlayerLevelOK = false;

        int ranValue = random.nextInt(10) + 1;

        if (ranValue > computerLevel) {

            isComputerPlayerLevelOK = !foundBestValue;
        } else {

            isComputerPlayerLevelOK = true;
        }

        return isComputerPlayerLevelOK;
    }

    public RasterCoordinate getBestRasterCoordinate(int magnification) {

        RasterCoordinate coordinate = new RasterCoordinate();

        int[][] initBestValuesArray = getInitBestValuesArray(playerFieldsOrg);
        int[][] bestValuesArray = getBestValuesArray(magnification, playerFieldsOrg, initBestValuesArray);

        int bestValue = -1;

        for (int x = 0; x < width; x++) {

            for (int y = 0; y < height; y++) {

                // Cells scoring 0 are always considered. Occupied cells hold -1 and bestValue
                // starts at -1, so the strict comparison never picks them, and ties keep the first
                // cell in x-then-y order.
                if (isComputerPlayerLevelOK() || bestValuesArray[x][y] == 0) {

                    if (bestValuesArray[x][y] > bestValue) {

                        coordinate.x = x;
                        coordinate.y = y;
                        bestValue = bestValuesArray[x][y];
                        foundBestValue = true;
                    }
                }
            }
        }

        // swap x and y
        int tmpX = coordinate.x;
        coordinate.x = coordinate.y;
        coordinate.y = tmpX;

        return coordinate;
    }

    /**
     * Adds to the passed array in place and returns it, with occupied cells set to -1. With
     * magnification 100, a free cell completing one square for either side gains 100, plus the
     * best single-cell score at magnification 10.
     */
    public int[][] getBestValuesArray(int magnification, int[][] playerFields, int[][] bestValuesArray) {

        for (int x = 0; x < width; x++) {

            for (int y = 0; y < height; y++) {

                if (!isSetPlayer(x, y, playerFields)) {

                    int quads = countPossibleSquares(x, y, playerFields, player) + countPossibleSquares(x, y, playerFields, enemy);

                    bestValuesArray[x][y] += quads * magnification;

                    if (magnification > 10) {

                        // Tentatively marks the cell as the player's and resets it to 0 after
                        // scoring, so the next cell and the caller see the board unchanged; the
                        // trial move is always the player's, never the enemy's.
                        playerFields[x][y] = player;
                        bestValuesArray[x][y] += getBestValuesValue(magnification / 10, playerFields);
                        playerFields[x][y] = 0;
                    }
                } else {

                    bestValuesArray[x][y] = -1;
                }
            }
        }

        return bestValuesArray;
    }

    /**
     * Uses the same scoring as getBestValuesArray but returns only the highest score among free
     * cells, or 0 when no cell is free or none scores.
     */
    public int getBestValuesValue(int magnification, int[][] playerFields) {

        int bestValue = 0;

        for (int x = 0; x < width; x++) {

            for (int y = 0; y < height; y++) {

                int bestByThisXandYValue = 0;

                if (!isSetPlayer(x, y, playerFields)) {

                    int quads = countPossibleSquares(x, y, playerFields, player) + countPossibleSquares(x, y, playerFields, enemy);

                    bestByThisXandYValue += quads * magnification;

                    if (magnification > 10) {

                        playerFields[x][y] = player;
                        bestByThisXandYValue += getBestValuesValue(magnification / 10, playerFields);
                        playerFields[x][y] = 0;
                    }

                    if (bestValue < bestByThisXandYValue) {

                        bestValue = bestByThisXandYValue;
                    }
                }
            }
        }

        return bestValue;
    }

    private int countPossibleSquares(int x, int y, int[][] playerFields, int eplayer) {

        int quads = 0;

        for (int ox = 0; ox < width; ox++) {

            for (int oy = 0; oy < height; oy++) {

                if (isSetPlayer(ox, oy, eplayer, playerFields)) {

                    // For each cell owned by eplayer, takes the candidate squares from
                    // SquareHelper for the line between that cell and (x, y), and counts those
                    // whose third and fourth corners also belong to eplayer.
                    Square[] squares = SquareHelper.getSquareForLine(x, y, ox, oy, eplayer);

                    if (squares != null) {

                        for (int i = 0; i < squares.length; i++) {

                            int x3 = squares[i].x3;
                            int y3 = squares[i].y3;
                            int x4 = squares[i].x4;
                            int y4 = squares[i].y4;
                            
                            try {
                                if (isSetPlayer(x3, y3, eplayer, playerFields) && isSetPlayer(x4, y4, eplayer, playerFields)) {
    
                                    quads++;
                                }
                            } catch (Exception e) {
                                // corner points may lie outside the board
                            }
                        }
                    }

                }
            }
        }

        return quads;
    }

    private boolean isSetPlayer(int x, int y, int[][] playerFields) {

        return playerFields[x][y] > 0;
    }

    private boolean isSetPlayer(int x, int y, int eplayer, int[][] playerFields) {

        return playerFields[x][y] == eplayer;
    }
}
