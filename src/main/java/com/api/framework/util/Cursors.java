/*
 * Holds shared AWT cursor objects and a numbering of them, so code can store or pass a cursor as a
 * small integer and turn it back into a Cursor with getCursorFromID. The cursors are built once
 * when the class loads and the same instances are handed to every caller.
 */
package com.api.framework.util;

import java.awt.Cursor;

public class Cursors
{

    public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();
    public static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR);
    public static final Cursor CROSSHAIR_CURSOR = Cursor.getPredefinedCursor (Cursor.CROSSHAIR_CURSOR);
    public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor (Cursor.HAND_CURSOR);
    public static final Cursor MOVE_CURSOR = Cursor.getPredefinedCursor (Cursor.MOVE_CURSOR);
    public static final Cursor EAST_RESIZE_CURSOR = Cursor.getPredefinedCursor (Cursor.E_RESIZE_CURSOR);
    public static final Cursor WEST_RESIZE_CURSOR = Cursor.getPredefinedCursor (Cursor.W_RESIZE_CURSOR);
    public static final Cursor NORTH_RESIZE_CURSOR = Cursor.getPredefinedCursor (Cursor.N_RESIZE_CURSOR);
    public static final Cursor SOUTH_RESIZE_CURSOR = Cursor.getPredefinedCursor (Cursor.S_RESIZE_CURSOR);
    public static final Cursor NE_RESIZE_CURSOR = Cursor.getPredefinedCursor (Cursor.NE_RESIZE_CURSOR);
    public static final Cursor SE_RESIZE_CURSOR = Cursor.getPredefinedCursor (Cursor.SE_RESIZE_CURSOR);
    public static final Cursor SW_RESIZE_CURSOR = Cursor.getPredefinedCursor (Cursor.SW_RESIZE_CURSOR);
    public static final Cursor NW_RESIZE_CURSOR = Cursor.getPredefinedCursor (Cursor.NW_RESIZE_CURSOR);

	/**
	 * These IDs are this class's own numbering and differ from AWT's Cursor type constants: here 3
	 * is the hand cursor, while Cursor.WAIT_CURSOR is 3, so passing an AWT constant to
	 * getCursorFromID picks the wrong shape.
	 */
	public static final int CURSOR_SHAPE_DEFAULT 	= 0;
	public static final int CURSOR_SHAPE_WAIT 	= 1;
	public static final int CURSOR_SHAPE_CROSSHAIRS = 2;
	public static final int CURSOR_SHAPE_HAND = 3;
	public static final int CURSOR_SHAPE_MOVE = 4;
	public static final int CURSOR_EAST_RESIZE = 5;
	public static final int CURSOR_WEST_RESIZE = 6;
	public static final int CURSOR_NORTH_RESIZE = 7;
	public static final int CURSOR_SOUTH_RESIZE = 8;
	public static final int CURSOR_NE_RESIZE = 9;
	public static final int CURSOR_SE_RESIZE = 10;
	public static final int CURSOR_SW_RESIZE = 11;
	public static final int CURSOR_NW_RESIZE = 12;

    /**
     * Maps an ID from the constants above to its cursor with a switch; for example 7 gives
     * NORTH_RESIZE_CURSOR and 2 gives CROSSHAIR_CURSOR.
     */
    public static Cursor getCursorFromID( int id )
    {
        Cursor ret = null;
        switch ( id )
        {
    case CURSOR_SHAPE_CROSSHAIRS:
        ret = CROSSHAIR_CURSOR;
        break;
    case CURSOR_SHAPE_DEFAULT:
        ret = DEFAULT_CURSOR;
        break;
    case CURSOR_SHAPE_HAND:
        ret = HAND_CURSOR;
        break;
    case CURSOR_SHAPE_WAIT:
        ret = WAIT_CURSOR;
        break;
    case CURSOR_SHAPE_MOVE:
        ret = MOVE_CURSOR;
        break;
    case CURSOR_EAST_RESIZE:
        ret = EAST_RESIZE_CURSOR;
        break;
    case CURSOR_WEST_RESIZE:
        ret = WEST_RESIZE_CURSOR;
        break;
    case CURSOR_NORTH_RESIZE:
        ret = NORTH_RESIZE_CURSOR;
        break;
    case CURSOR_SOUTH_RESIZE:
        ret = SOUTH_RESIZE_CURSOR;
        break;
    case CURSOR_NE_RESIZE:
        ret = NE_RESIZE_CURSOR;
        break;
    case CURSOR_SE_RESIZE:
        ret = SE_RESIZE_CURSOR;
        break;
    case CURSOR_SW_RESIZE:
        ret = SW_RESIZE_CURSOR;
        break;
    case CURSOR_NW_RESIZE:
        ret = NW_RESIZE_CURSOR;
        break;
    // Unknown IDs, such as -1 or 42, fall back to the default cursor, so the null assigned to ret
    // is never returned.
    default:
        ret = DEFAULT_CURSOR;
        break;
        }
        return ret;
    }
}
