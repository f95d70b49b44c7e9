/*
 * Event for the data review views that carries an integer action id and two untyped arguments
 * whose meaning depends on the id. The source is always a new Boolean rather than the sender, so
 * listeners must use the id and arguments, not getSource, to tell events apart.
 */
package com.api.applications.boxer.events;

import java.util.EventObject;

public class DataReviewEvent extends EventObject
{
	/**
	 * Counter used only while the class initializes: each constant below takes its current value
	 * and then increments it, so ids run 1, 2, 3 in declaration order. DELETE_TOPLEVEL_RENDERER is
	 * 1, SPLIT_HORIZONTAL_TOPLEVEL_RENDERER is 2 and DATA_REVIEW_IMAGE_CHANGED is 26, and
	 * inserting a constant renumbers every one after it.
	 */
	private static int nextId = 1;
	
	public static final int DELETE_TOPLEVEL_RENDERER = nextId++;
	public static final int SPLIT_HORIZONTAL_TOPLEVEL_RENDERER = nextId++;
	public static final int SPLIT_VERTICAL_TOPLEVEL_RENDERER = nextId++;
	
	public static final int OVERVIEW_TOPLEVEL_RENDERER = nextId++;
	public static final int BYCHANNEL_TOPLEVEL_RENDERER = nextId++;
	public static final int COLOR_TOPLEVEL_RENDERER = nextId++;
	public static final int EMPTY_TOPLEVEL_RENDERER = nextId++;
	public static final int SWAP_RENDERERS = nextId++;
	
	public static final int DATA_REVIEW_FIRST_DISPLAY = nextId++;
	public static final int DATA_REVIEW_FOCUS_WINDOW_CHANGED = nextId++;
	public static final int DISPLAY_SINGLE_CHANNEL_IMAGER = nextId++;
	public static final int DISPLAY_RENDERER = nextId++;
	
	public static final int SYNC_TIME_INDEX_CHANGE = nextId++;
	public static final int SYNC_Z_INDEX_CHANGE = nextId++;
	public static final int SYNC_FIELD_INDEX_CHANGE = nextId++;
	public static final int SYNC_WELLID_CHANGE = nextId++;
	
	public static final int MONTAGE_WELL_SCALE_X = nextId++;
	public static final int MONTAGE_WELL_SCALE_Y = nextId++;
	public static final int MONTAGE_FIELD_SCALE_X = nextId++;
	public static final int MONTAGE_FIELD_SCALE_Y = nextId++;
	public static final int MONTAGE_WELL_OUTLINE = nextId++;
	public static final int MONTAGE_EMPTY_FIELD = nextId++;
	public static final int MONTAGE_RESET = nextId++;
	public static final int MONTAGE_AUTO_SPACE_CALC = nextId++;
	public static final int MONTAGE_AUTO_SPACE_DONE = nextId++;
	
	public static final int DATA_REVIEW_IMAGE_CHANGED = nextId++;
	
	private Object m_Arg0 = null;
	private Object m_Arg1 = null;
	private int m_Id = 0;

	public DataReviewEvent( final int aId, final Object aObject0, final Object aObject1)
	{
		super( new Boolean( true ) );
		m_Arg0 = aObject0;
		m_Arg1 = aObject1;
		m_Id = aId;
	}
	
	public int getId()
	{
		return m_Id;
	}
	
	public Object getValue0( )
	{
		return m_Arg0;
	}

	public Object getValue1( )
	{
		return m_Arg1;
	}
	
}
