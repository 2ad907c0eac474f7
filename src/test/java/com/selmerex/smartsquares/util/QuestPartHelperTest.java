/*
 * Checks QuestPartHelper.execute for one new square against quest barriers. It returns 2 when a
 * barrier is solved, 1 when none is, and 5 when a black barrier is crossed. Each barrier's state s
 * tracks progress: 3 or 4 after only player 1 or only player 2 has crossed a barrier that needs
 * both, and 2 once solved.
 */
package com.selmerex.smartsquares.util;

import static org.junit.Assert.assertEquals;

import com.selmerex.smartsquares.data.BoardHistoryElement;
import com.selmerex.smartsquares.data.QuestElement;
import com.selmerex.smartsquares.data.Square;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestPartHelperTest {

    /** Upright square on columns and rows 1..2: it crosses the bottom line of row 1, column 1. */
    private static int cross(int player, QuestElement... parts) {
        ArrayList<Square> squares = new ArrayList<>();
        squares.add(new Square(1, 1, 2, 1, 2, 2, 1, 2, player, Square.STATUS_NEW));
        // 4 is the board size; the history element belongs to the same player as the square.
        return QuestPartHelper.execute(squares, new ArrayList<>(Arrays.asList(parts)), 4, new BoardHistoryElement(player));
    }

    private static QuestElement line(int c) {
        // A barrier of colour c on the bottom line of cell (1, 1), the line the square crosses.
        return new QuestElement(1, 1, QuestElement.LINE_BOTTOM, c, 1);
    }

    /** Crosses one barrier of colour c with a square of each player in turn: per square the result, then the state. */
    private static String crossInTurn(int c, int... players) {
        QuestElement barrier = line(c);
        String out = "";
        for (int player : players)
            out += cross(player, barrier) + "" + barrier.s;
        return out;
    }

    @Test
    public void ownColourOrAnySolvesTheOtherColourDoesNot() {
        // Player 2 on red changes nothing (result 1, state 1); player 1, whose colour is red,
        // solves it.
        assertEquals("1122", crossInTurn(QuestElement.COLOR_RED, 2, 1));
        assertEquals("22", crossInTurn(QuestElement.COLOR_ANY, 2));
        // nothing solved: the square does not cross the barrier
        QuestElement away = new QuestElement(3, 0, QuestElement.LINE_RIGHT, QuestElement.COLOR_ANY, 1);
        assertEquals(1, cross(1, away));
        assertEquals(QuestElement.STATE_OPEN, away.s);
    }

    @Test
    public void gatewayNeedsBothColoursInEitherOrder() {
        // Repeating the first colour keeps state 3 (state 4 when player 2 came first); only the
        // other player's square solves it.
        assertEquals("131322", crossInTurn(QuestElement.COLOR_ALL, 1, 1, 2));
        assertEquals("141422", crossInTurn(QuestElement.COLOR_ALL, 2, 2, 1));
    }

    @Test
    public void blackFailsAndAnUncrossedBlackDoesNotBlock() {
        // A crossed black barrier gives 5 even though the same square solves the red one.
        assertEquals(5, cross(1, line(QuestElement.COLOR_OFF), line(QuestElement.COLOR_RED)));
        QuestElement black = new QuestElement(3, 0, QuestElement.LINE_RIGHT, QuestElement.COLOR_OFF, 1);
        assertEquals(2, cross(1, black, line(QuestElement.COLOR_RED)));
    }
}
