/*
 * Holds one shared instance of each predefined AWT cursor used here and maps this class's own
 * integer ids to them. Callers pass an id from 0 to 12 to getCursorFromID, which returns the
 * matching cursor and returns the default cursor for any other value.
 */
package com.api.iwl.util;

import java.awt.Cursor;

public class Cursors
{
    /**
     * These are created once, when the class loads, so every lookup returns the same Cursor
     * objects.
     */
    public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

    public static final Cursor WAIT_CURSOR = Cursor
            .getPredefinedCursor(Cursor.WAIT_CURSOR);

    public static final Cursor CROSSHAIR_CURSOR = Cursor
            .getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

    public static final Cursor HAND_CURSOR = Cursor
            .getPredefinedCursor((Cursor.HAND_CURSOR));

    public static final Cursor MOVE_CURSOR = Cursor
            .getPredefinedCursor((Cursor.MOVE_CURSOR));

    public static final Cursor EAST_RESIZE_CURSOR = Cursor
            .getPredefinedCursor((Cursor.E_RESIZE_CURSOR));

    public static final Cursor WEST_RESIZE_CURSOR = Cursor
            .getPredefinedCursor((Cursor.W_RESIZE_CURSOR));

    public static final Cursor NORTH_RESIZE_CURSOR = Cursor
            .getPredefinedCursor((Cursor.N_RESIZE_CURSOR));

    public static final Cursor SOUTH_RESIZE_CURSOR = Cursor
            .getPredefinedCursor((Cursor.S_RESIZE_CURSOR));

    public static final Cursor NE_RESIZE_CURSOR = Cursor
            .getPredefinedCursor((Cursor.NE_RESIZE_CURSOR));

    public static final Cursor SE_RESIZE_CURSOR = Cursor
            .getPredefinedCursor((Cursor.SE_RESIZE_CURSOR));

    public static final Cursor SW_RESIZE_CURSOR = Cursor
            .getPredefinedCursor((Cursor.SW_RESIZE_CURSOR));

    public static final Cursor NW_RESIZE_CURSOR = Cursor
            .getPredefinedCursor((Cursor.NW_RESIZE_CURSOR));

    /**
     * These ids are this class's own numbering and are separate from the AWT cursor type
     * constants; they are translated through getCursorFromID and are not passed to
     * Cursor.getPredefinedCursor.
     */
    public static final int CURSOR_SHAPE_DEFAULT = 0;
    public static final int CURSOR_SHAPE_WAIT = 1;
    public static final int CURSOR_SHAPE_CROSSHAIRS = 2;
    public static final int CURSOR_SHAPE_HAND = 3;
    public static final int CURSOR_SHAPE_MOVE = 4;
    /**
     * The resize ids run east, west, north, south, then the corners NE, SE, SW, NW.
     */
    public static final int CURSOR_EAST_RESIZE = 5;
    public static final int CURSOR_WEST_RESIZE = 6;
    public static final int CURSOR_NORTH_RESIZE = 7;
    public static final int CURSOR_SOUTH_RESIZE = 8;
    public static final int CURSOR_NE_RESIZE = 9;
    public static final int CURSOR_SE_RESIZE = 10;
    public static final int CURSOR_SW_RESIZE = 11;
    public static final int CURSOR_NW_RESIZE = 12;

    /**
     * Each id maps to exactly one cursor; for example, 4 returns MOVE_CURSOR and 10 returns
     * SE_RESIZE_CURSOR.
     */
    public static Cursor getCursorFromID(int cursorID)
    {
        Cursor c = null;

        // The case labels are the id constants above, so adding an id needs both a new constant
        // and a new case here.
        switch (cursorID)
        {
            case CURSOR_SHAPE_DEFAULT:
                c = DEFAULT_CURSOR;
                break;
            case CURSOR_SHAPE_WAIT:
                c = WAIT_CURSOR;
                break;
            case CURSOR_SHAPE_CROSSHAIRS:
                c = CROSSHAIR_CURSOR;
                break;
            case CURSOR_SHAPE_HAND:
                c = HAND_CURSOR;
                break;
            case CURSOR_SHAPE_MOVE:
                c = MOVE_CURSOR;
                break;
            case CURSOR_EAST_RESIZE:
                c = EAST_RESIZE_CURSOR;
                break;
            case CURSOR_WEST_RESIZE:
                c = WEST_RESIZE_CURSOR;
                break;
            case CURSOR_NORTH_RESIZE:
                c = NORTH_RESIZE_CURSOR;
                break;
            case CURSOR_SOUTH_RESIZE:
                c = SOUTH_RESIZE_CURSOR;
                break;
            case CURSOR_NE_RESIZE:
                c = NE_RESIZE_CURSOR;
                break;
            case CURSOR_SE_RESIZE:
                c = SE_RESIZE_CURSOR;
                break;
            case CURSOR_SW_RESIZE:
                c = SW_RESIZE_CURSOR;
                break;
            case CURSOR_NW_RESIZE:
                c = NW_RESIZE_CURSOR;
                break;
            // An unknown id, such as -1 or 13, gets the default cursor, so the result is never
            // null.
            default:
                c = DEFAULT_CURSOR;
                break;
        }

        return c;
    }
}
