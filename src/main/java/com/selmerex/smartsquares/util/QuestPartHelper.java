package com.selmerex.smartsquares.util;

import com.selmerex.smartsquares.data.BoardHistoryElement;
import com.selmerex.smartsquares.data.QuestElement;
import com.selmerex.smartsquares.data.Square;

import java.util.ArrayList;

public class QuestPartHelper
{

    private static final String TAG                      = "QuestPartHelper";

    public static final int     VERTICAL                 = 1;
    public static final int     HORIZONTAL               = 2;

    /**
     * Traces every edge of every square through the quest elements it crosses. Returns STATE_LOST
     * if any crossed element is COLOR_OFF, else STATE_SOLVED if every element is solved or
     * COLOR_OFF, else STATE_OPEN. Elements are updated in place even when STATE_LOST is returned.
     */
    public static int execute(final ArrayList<Square> list, ArrayList<QuestElement> questList, int boardSize, BoardHistoryElement historyElement) {

        boolean win = false;
        // Each square is traced as four closed edges, 1→2→3→4→1. The non-short-circuit | keeps the
        // remaining edges checked after a hit.
        for (Square c: list) {
            win = win | QuestPartHelper.checkLine( questList, c.x1, c.y1, c.x2, c.y2, c.player, historyElement );
            win = win | QuestPartHelper.checkLine( questList, c.x2, c.y2, c.x3, c.y3, c.player, historyElement );
            win = win | QuestPartHelper.checkLine( questList, c.x3, c.y3, c.x4, c.y4, c.player, historyElement );
            win = win | QuestPartHelper.checkLine( questList, c.x4, c.y4, c.x1, c.y1, c.player, historyElement );
        } // for

        // Elements with COLOR_OFF never block finishing, and an empty quest list counts as finished.
        boolean finish = true;
        for (QuestElement q: questList) {
            if( q.s != QuestElement.STATE_SOLVED && q.c != QuestElement.COLOR_OFF ) {
                finish = false;
            }
        }

        if( win ) {
            return QuestElement.STATE_LOST;
        } else if( finish ) {
            return QuestElement.STATE_SOLVED;
        } else {
            return QuestElement.STATE_OPEN;
        }
    }

    /**
     * Prüft alle Kanten, die von der Linie zwischen A und B geschnitten werden.
     */
    private static boolean checkLine(ArrayList<QuestElement> list, int aX, int aY, int bX, int bY, int player, BoardHistoryElement historyElement)
    {
        // After the swap aX <= bX, so the x walk only has to go upward. y may still fall, which
        // the tDif < 0 branch handles.
        if( aX > bX ) {
            // der Punkt mit dem niedrigeren X wird zum Startpunkt
            int xX = aX;
            aX = bX;
            bX = xX;
            int yY = aY;
            aY = bY;
            bY = yY;
        }

        boolean win = false;
        float lDif=bX-aX;
        float tDif=bY-aY;
        // Samples each half-unit x between the end points and interpolates y. For (0,0)→(2,1), px
        // 0.5 and 1.5 give y 0.25 and 0.75.
        if (lDif > 0) {
            float pX = aX;
            for (float px=pX + 0.5f; px < bX; px += 1.0f) {
                win = win | QuestPartHelper.checkBorder( list, px, (px-pX)/lDif * tDif + aY, VERTICAL, player, historyElement );
            }
        }
        // The same walk along y, for rising or falling edges. A horizontal edge (tDif 0) crosses
        // no horizontal border. For (0,0)→(2,1), py 0.5 gives x 1.0.
        if (tDif > 0) {
            float pY = aY;
            for (float py=pY + 0.5f; py < bY; py += 1.0f) {
                win = win | QuestPartHelper.checkBorder( list, (py-pY)/tDif * lDif + aX, py, HORIZONTAL, player, historyElement );
            }
        } else if (tDif < 0) {
            float pY = aY;
            for (float py=pY - 0.5f; py > bY; py -= 1.0f) {
                win = win | QuestPartHelper.checkBorder( list, aX + (py-pY)/tDif * lDif, py, HORIZONTAL, player, historyElement );
            }
        }

        return win;
    }

    /**
     * Aktualisiert die Quest-Elemente an der Position x/y.
     *
     * @return true, wenn dabei ein Element vom Typ 0 getroffen wurde
     */
    private static boolean checkBorder(ArrayList<QuestElement> list, float x, float y, int direction, int player, BoardHistoryElement historyElement) {

        float margin = 0.1f;
        boolean detected = false;

        for ( QuestElement q : list ) {

            float bValue = 0.5f;
            // Shifts the sample by half a unit and tests a 0.2 x 0.2 box around it. (0.5, 0.25)
            // becomes the box 0.9..1.1 by 0.65..0.85.
            float cX = x + bValue;
            float cY = y + bValue;
            if( q.getRect().intersects( cX - margin, cY - margin, cX + margin, cY + margin ) ) {

                if( player == q.c ) {
                    if( historyElement != null ) historyElement.addQuestElement(q);
                    q.s = QuestElement.STATE_SOLVED;
                }

                // A COLOR_ANY element is completed by either player.
                if( q.c == QuestElement.COLOR_ANY ) {
                    if( historyElement != null ) historyElement.addQuestElement(q);
                    q.s = QuestElement.STATE_SOLVED;
                }

                // A COLOR_OFF element is marked solved as well, and reports back so that execute
                // returns STATE_LOST.
                if( q.c == QuestElement.COLOR_OFF ) {
                    q.s = QuestElement.STATE_SOLVED;
                    detected = true;
                }

                // Gateway berücksichtigen
                if( q.c == QuestElement.COLOR_ALL ) {
                    // A COLOR_ALL element needs both players, in either order. s goes from open to
                    // part red (player 1) or part blue (player 2), then the other player solves it.
                    // Any other s is left unchanged.
                    switch( q.s ) {
                        // open
                        case QuestElement.STATE_OPEN :
                            if( player == 1 ) {
                                if( historyElement != null ) historyElement.addQuestElement(q);
                                q.s = QuestElement.STATE_SOLVED_PART_RED;
                            }
                            if( player == 2 ) {
                                if( historyElement != null ) historyElement.addQuestElement(q);
                                q.s = QuestElement.STATE_SOLVED_PART_BLUE;
                            }
                            continue;
                            // opened (first part)
                        case QuestElement.STATE_SOLVED_PART_RED :
                            if( player == 2 ) {
                                if( historyElement != null ) historyElement.addQuestElement(q);
                                q.s = QuestElement.STATE_SOLVED;
                            }
                            continue;
                            // opened (second part)
                        case QuestElement.STATE_SOLVED_PART_BLUE :
                            if( player == 1 ) {
                                if( historyElement != null ) historyElement.addQuestElement(q);
                                q.s = QuestElement.STATE_SOLVED;
                            }
                            continue;
                    }
                }
            }
        } // for

        return detected;
    }

}
