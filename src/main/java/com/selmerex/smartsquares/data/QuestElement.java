/*
 * Describes one quest target on a board cell: a side (LINE_*) or corner (EDGE_*) with a state and
 * a color value. It maps that target to a small rectangle in cell units. x is used for the
 * vertical axis and y for the horizontal one.
 */
package com.selmerex.smartsquares.data;

import android.graphics.RectF;

public class QuestElement {
    /**
     * A new element starts in STATE_OPEN.
     */
    public static final int STATE_OPEN = 1;
    public static final int STATE_SOLVED = 2;
    public static final int STATE_SOLVED_PART_RED = 3;
    public static final int STATE_SOLVED_PART_BLUE = 4;
    public static final int STATE_LOST = 5;

    /**
     * Sides are numbered clockwise from the left, 1 to 4, and corners are 5 to 8.
     */
    public static final int LINE_TOP = 2;
    public static final int LINE_BOTTOM = 4;

    public static final int LINE_LEFT = 1;
    public static final int LINE_RIGHT = 3;

    public static final int EDGE_TOP_LEFT = 5;
    public static final int EDGE_TOP_RIGHT = 6;
    public static final int EDGE_BOTTOM_LEFT = 7;
    public static final int EDGE_BOTTOM_RIGHT = 8;


    public int s;  // State of the element (STATE_*)
    public int x;
    public int y;
    public int q;
    public int d;  // Line or edge the element sits on (LINE_*, EDGE_*)

    public long start;

    private static final String TAG = "QuestElement";

    public static final int COLOR_OFF = 0;
    public static final int COLOR_RED = 1;
    public static final int COLOR_BLUE = 2;
    public static final int COLOR_ANY = 3;
    public static final int COLOR_ALL = 4;
    public static final int COLOR_DELETE = 5;

    public int c;


    public QuestElement(int x, int y, int d, int c, int q) {
        this.x = x;
        this.y = y;
        this.d = d;
        this.c = c;
        this.q = q;
        s = STATE_OPEN;
    }

    /**
     * One unit is one cell. A corner gives a 0.16-wide square centered on that grid point, and a
     * side gives a 0.02-thick strip over the middle 70% of the edge. For example, LINE_RIGHT at
     * x=2, y=3 gives (3.99, 2.15, 4.01, 2.85). A d outside 1 to 8 gives an empty rectangle at the
     * origin.
     */
    public RectF getRect() {
        float left = 0f;
        float top = 0f;
        float right = 0f;
        float bottom = 0f;

        switch (d) {
            case EDGE_TOP_LEFT:
                // The left and right bounds come from y and the top and bottom from x, so y is the
                // column and x the row.
                left = y - 0.08f;
                top = x - 0.08f;
                right = y + 0.08f;
                bottom = x + 0.08f;
                break;
            case EDGE_TOP_RIGHT:
                left = y + 0.92f;
                top = x - 0.08f;
                right = y + 1.08f;
                bottom = x + 0.08f;
                break;
            case EDGE_BOTTOM_LEFT:
                left = y - 0.08f;
                top = x + 0.92f;
                right = y + 0.08f;
                bottom = x + 1.08f;
                break;
            case EDGE_BOTTOM_RIGHT:
                left = y + 0.92f;
                top = x + 0.92f;
                right = y + 1.08f;
                bottom = x + 1.08f;
                break;

            case LINE_LEFT:
                left = y - 0.01f;
                top = x + 0.15f;
                right = y + 0.01f;
                bottom = x + 0.85f;
                break;
            case LINE_RIGHT:
                left = y + 0.99f;
                top = x + 0.15f;
                right = y + 1.01f;
                bottom = x + 0.85f;
                break;
            case LINE_TOP:
                left = y + 0.15f;
                top = x - 0.01f;
                right = y + 0.85f;
                bottom = x + 0.01f;
                break;
            case LINE_BOTTOM:
                left = y + 0.15f;
                top = x + 0.99f;
                right = y + 0.85f;
                bottom = x + 1.01f;
                break;
        }

        RectF rect = new RectF(left, top, right, bottom);

        return rect;
    }
}
