package com.api.framework.util;

import java.util.Enumeration;
import java.util.Hashtable;

/*****************************************************************
* A class to time each routine in the class.
*******************************************************************/

class ClassEntry
{
    /** The class name for this entry*/
    private String	m_Name;

    /** The timing entries, keyed by routine name */
    private Hashtable<String, RoutineEntry>   m_Routines;

    /*****************************************************************************
    * Constructor.
    * @param the name of the class
    ****************************************************************************/
    public ClassEntry( String name)
    {
        // Each class entry holds its own table of routine timings, keyed by routine name.
        m_Name = new String( name);
        m_Routines = new Hashtable<String, RoutineEntry>( );
    }

    /****************************************************************************
    * @return the name of the class (String)
    ***************************************************************************/
    public String getName( )
    {
        return m_Name;
    }

    public Enumeration<RoutineEntry> getRoutineEnumeration( )
    {
        return m_Routines.elements();
    }

    /*****************************************************************************
    * Starts timing the routine, creating its entry if needed.
    ****************************************************************************/
    public void start( String routineName )
    {
        // The first start for a name creates its entry, and later starts reuse the same entry.
        RoutineEntry routine = m_Routines.get (routineName);

        if ( routine == null )
        {
            routine = new RoutineEntry( routineName);
            m_Routines.put( routineName, routine);
        }
        routine.start( );
    }

    /*****************************************************************************
    * Ends timing the routine; returns 0 if the routine was never started.
    *****************************************************************************/
    public int end( String routineName, long patternLength, boolean printIt)
    {
        int ret = 0;
        // The class name is printed before the routine's own output, so the two appear on one
        // line.
        if ( printIt )
            System.out.print( m_Name + ":");
        RoutineEntry routine = m_Routines.get( routineName);
        // An unknown routine name prints only the class prefix and returns 0.
        if ( routine != null )
            ret = routine.end( patternLength, printIt);
        return ret;
    }
};
