/*
 * Records one step in a handler's background work: which handler, an action code, optional source
 * and destination objects, and an optional error text. All references are fixed at construction,
 * and listeners receive the event through LocationListener.actionPerformed and branch on
 * getActionId.
 */
package com.api.framework.location;

/**
 * This class represents Events which may occur after Actions performed by a
 * ILocationHandler.
 */
public class LocationActionEvent
{

    /**
     * Delete, rename and create actions come in groups of in-progress, failed and done codes,
     * numbered consecutively from 0x00.
     */
    public final static int ACTION_DELETING_FILE = 0x0;
    public final static int ACTION_FAILED_TO_DELETE_FILE = 0x01;
    public final static int ACTION_FILE_DELETED = 0x02;
    
    public final static int ACTION_DELETING_FOLDER = 0x03;    
    public final static int ACTION_FAILED_TO_DELETE_FOLDER = 0x04;
    public final static int ACTION_FOLDER_DELETED = 0x05;

    public final static int ACTION_RENAMING_FILE = 0x06;
    public final static int ACTION_FAILED_TO_RENAME_FILE = 0x07;
    public final static int ACTION_FILE_RENAMED = 0x08;
   
    public final static int ACTION_RENAMING_FOLDER = 0x09;
    public final static int ACTION_FAILED_TO_RENAME_FOLDER = 0x0a;
    public final static int ACTION_FOLDER_RENAMED = 0x0b;

    public final static int ACTION_COPY_FOLDER = 0x0c;
    public final static int ACTION_CREATING_FOLDER = 0x0d;
    public final static int ACTION_FAILED_TO_CREATE_FOLDER = 0x0e;
    public final static int ACTION_FOLDER_CREATED = 0x0f;

    public final static int ACTION_COPY_FILE = 0x10;
    public final static int ACTION_MOVE_FOLDER = 0x11;
    public final static int ACTION_MOVE_FILE = 0x12;

    public final static int ACTION_DELETING_FILES_INSIDE_FOLDER = 0x13;
    

    public final static int ACTION_REFRESH_STARTED = 0x14;
    public final static int ACTION_REFRESH_FINISHED = 0x15;
    /**
     * The leading zero in 0x016 does not change the value; it is hex 0x16, decimal 22, continuing
     * the sequence after 0x15.
     */
    public final static int ACTION_QUERY_STARTED = 0x016;
    public final static int ACTION_QUERY_COMPLETE = 0x017;
    public final static int ACTION_QUERY_FAILED = 0x018;
    
    public final static int ACTION_COLLECTING_CATEGORIES_STARTED = 0x019;
    public final static int ACTION_COLLECTING_CATEGORIES_FINISHED = 0x01a;
    public final static int ACTION_APPLYING_CATEGORIES_STARTED = 0x01b;
    public final static int ACTION_APPLYING_CATEGORIES_FINISHED = 0x01c;    
    
    public final static int ACTION_ANNOTATION_STARTED = 0x01d;
    public final static int ACTION_ANNOTATION_FINISHED = 0x01e;    

    /**
     * Set far outside the consecutive range 0x00 to 0x1e, so it cannot collide with a step code.
     */
    public final static int ACTION_CANCELED = 0x3e7;

    private final int m_ActionId;

    private final ILocationHandler m_Handler;

    private final Object m_SrcObject;

    private final Object m_DestObject;

    private final String m_Error;

    /**
     * Leaves the error null, so getError returns null for events built with this constructor.
     */
    public LocationActionEvent( ILocationHandler handler, int actionId, Object srcobj, Object destobj )
    {
        m_Handler = handler;
        m_ActionId = actionId;
        m_SrcObject = srcobj;
        m_DestObject = destobj;
        m_Error = null;
    }

    /**
     * Same as the four-argument form, but also records an error text alongside the action.
     */
    public LocationActionEvent( ILocationHandler handler, int actionId, Object srcobj, Object destobj, String error )
    {
        m_Handler = handler;
        m_ActionId = actionId;
        m_SrcObject = srcobj;
        m_DestObject = destobj;
        m_Error = error;
    }

    public int getActionId()
    {
        return m_ActionId;
    }

    public ILocationHandler getSource()
    {
        return m_Handler;
    }

    /**
     * Source and destination are plain Objects that listeners must cast to whatever the posting
     * handler passed; either may be null.
     */
    public Object getSourceObject()
    {
        return m_SrcObject;
    }

    public Object getDestinationObject()
    {
        return m_DestObject;
    }

    public String getError()
    {
        return m_Error;
    }

}
