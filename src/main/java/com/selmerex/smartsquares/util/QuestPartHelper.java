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
     * Traces every edge of every square through the quest elements it crosses. Returns 5 if any
     * crossed element has c == 0, else 2 if every element has s == 2 or c == 0, else 1. Elements
     * are updated in place even when 5 is returned.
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

        // Elements with c == 0 never block finishing, and an empty quest list counts as finished.
        boolean finish = true;
        for (QuestElement q: questList) {
            if( q.s != 2 && q.c != 0 ) {
                finish = false;
            }
        }

        if( win ) {
            return 5;
        } else if( finish ) {
            return 2;
        } else {
            return 1;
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
                    q.s = 2;
                }

                // A c == 3 element is completed by either player.
                if( q.c == 3 ) {
                    if( historyElement != null ) historyElement.addQuestElement(q);
                    q.s = 2;
                }

                // A c == 0 element is marked s = 2 as well, and reports back so that execute
                // returns 5.
                if( q.c == 0 ) {
                    q.s = 2;
                    detected = true;
                }

                // Gateway berücksichtigen
                if( q.c == 4 ) {
                    // A c == 4 element needs both players, in either order. s goes 1 → 3 (player
                    // 1) or 1 → 4 (player 2), then the other player sets 2. Any other s is left
                    // unchanged.
                    switch( q.s ) {
                        // open
                        case 1 :
                            if( player == 1 ) {
                                if( historyElement != null ) historyElement.addQuestElement(q);
                                q.s = 3;
                            }
                            if( player == 2 ) {
                                if( historyElement != null ) historyElement.addQuestElement(q);
                                q.s = 4;
                            }
                            continue;
                            // opened (first part)
                        case 3 :
                            if( player == 2 ) {
                                if( historyElement != null ) historyElement.addQuestElement(q);
                                q.s = 2;
                            }
                            continue;
                            // opened (second part)
                        case 4 :
                            if( player == 1 ) {
                                if( historyElement != null ) historyElement.addQuestElement(q);
                                q.s = 2;
                            }
                            continue;
                    }
                }
            }
        } // for

        return detected;
    }

}
