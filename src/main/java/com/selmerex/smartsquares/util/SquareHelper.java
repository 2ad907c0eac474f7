package com.selmerex.smartsquares.util;

import com.selmerex.smartsquares.data.BoardData;
import com.selmerex.smartsquares.data.RasterCoordinate;
import com.selmerex.smartsquares.data.Square;

import java.util.ArrayList;

/**
 * Finds squares of one player's tokens, upright or tilted. Corners run round the square in order
 * 1-2-3-4.
 */
public class SquareHelper {

    /**
     * Every square with p as a corner whose four corners hold the player's tokens. Each other token
     * q of the player is taken as the side p-q, and the square is built on one side of it only
     * (turned by 90 degrees the same way each time), so every square is found once.
     */
    public static ArrayList<Square> findSquares(RasterCoordinate p, int player, BoardData data, int boardSize) {

        ArrayList<Square> squares = new ArrayList<>();

        for (int x = 0; x < boardSize; x++) {

            for (int y = 0; y < boardSize; y++) {

                if ((x != p.x || y != p.y) && data.getPlayer(x, y) == player) {

                    int dx = x - p.x;
                    int dy = y - p.y;
                    int x3 = x - dy;
                    int y3 = y + dx;
                    int x4 = p.x - dy;
                    int y4 = p.y + dx;

                    if (isOnBoard(x3, y3, boardSize) && isOnBoard(x4, y4, boardSize)
                            && data.getPlayer(x3, y3) == player && data.getPlayer(x4, y4) == player) {

                        squares.add(new Square(p.x, p.y, x, y, x3, y3, x4, y4, player, Square.STATUS_NEW));
                    }
                }
            }
        }

        return squares;
    }

    /**
     * The two squares that have the line from (x1, y1) to (x2, y2) as a side, one on each side of
     * it. Corners 3 and 4 may lie off the board. Returns null when both points are the same.
     */
    public static Square[] getSquareForLine(int x1, int y1, int x2, int y2, int player) {

        if (x1 == x2 && y1 == y2) {
            return null;
        }

        int dx = x2 - x1;
        int dy = y2 - y1;

        Square left = new Square(x1, y1, x2, y2, x2 - dy, y2 + dx, x1 - dy, y1 + dx, player, Square.STATUS_NEW);
        Square right = new Square(x1, y1, x2, y2, x2 + dy, y2 - dx, x1 + dy, y1 - dx, player, Square.STATUS_NEW);

        return new Square[] { left, right };
    }

    private static boolean isOnBoard(int x, int y, int boardSize) {
        return x >= 0 && y >= 0 && x < boardSize && y < boardSize;
    }
}
