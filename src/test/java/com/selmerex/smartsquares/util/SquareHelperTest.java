package com.selmerex.smartsquares.util;

import static org.junit.Assert.*;

import com.selmerex.smartsquares.data.BoardData;
import com.selmerex.smartsquares.data.RasterCoordinate;

import org.junit.Test;

/** SquareHelper and the computer's choice (ComputerEnemy), which rests on it. */
public class SquareHelperTest {

    /** A board of the given size holding the cells {x, y, player}. */
    private static BoardData board(int size, int... cells) {
        BoardData data = new BoardData(size, size);
        for (int i = 0; i < cells.length; i += 3)
            data.addPlayer(cells[i], cells[i + 1], cells[i + 2]);
        return data;
    }

    /** The squares player 1's token at (x, y) closes on a 6x6 board holding the cells. */
    private static String squares(int x, int y, int... cells) {
        BoardData data = board(6, cells);
        data.addPlayer(x, y, 1);
        return SquareHelper.findSquares(new RasterCoordinate(x, y), 1, data, 6).toString();
    }

    @Test
    public void findsEachSquareOfThePlayersTokensOnce() {
        assertEquals("[|1:1|0:1|0:0|1:0_1]", squares(1, 1, 0, 0, 1, 1, 0, 1, 0, 1, 1));
        assertEquals("[|0:1|2:0|3:2|1:3_1]", squares(0, 1, 2, 0, 1, 3, 2, 1, 1, 3, 1));
        assertEquals(2, squares(1, 1, 0, 0, 1, 1, 0, 1, 2, 0, 1, 0, 1, 1, 2, 1, 1).split(",").length);
        assertEquals("[]", squares(1, 1, 0, 0, 1, 1, 0, 1, 0, 1, 2));
        // the square beside the edge is not looked up off the board
        assertEquals("[]", squares(5, 5, 5, 4, 1, 4, 5, 1));
        assertEquals("|0:0|1:0|1:-1|0:-1_2", SquareHelper.getSquareForLine(0, 0, 1, 0, 2)[1].toString());
    }

    @Test
    public void computerTakesAFreeCellAndClosesItsSquare() {
        BoardData full = board(4);
        for (int i = 0; i < 16; i++)
            if (i != 13)
                full.addPlayer(i % 4, i / 4, 1 + i % 2);
        // the answer is {row, column}, as SinglePlayerActivity looks the cell up
        RasterCoordinate free = new ComputerEnemy(4, 4, full.getBoardCopy(), 3, 2, 1).getBestRasterCoordinate(100);
        assertEquals("3 1", free.x + " " + free.y);
        BoardData open = board(4, 0, 0, 2, 1, 0, 2, 0, 1, 2, 3, 0, 1, 3, 1, 1, 2, 3, 1);
        RasterCoordinate square = new ComputerEnemy(4, 4, open.getBoardCopy(), 10, 2, 1).getBestRasterCoordinate(100);
        assertEquals("1 1", square.x + " " + square.y);
    }
}
