package com.api.framework.util;

import java.util.ArrayList;
import java.util.Enumeration;

/** 
 * Perf provides a class that helps measure the performance of different
 * methods of a class.  Perf samples the time that each routine
 * takes to run, summarizes it via average, and provides a output report of all classes and their respective methods's statistics.
 */
public class Perf
{
    /**
     * The registry is static and unsynchronized, so registration must not happen on several
     * threads at once.
     */
    private static ArrayList<ClassEntry> m_ClassRegistry = new ArrayList<ClassEntry>();

    
    /**
     * Registers a class for timing. Returns
     * A reference to the ClassEntry instance whose purposed is to associate start() and end()
     * times.  This reference is used in later calls to this class's other methods.
     * 
     * @param classInfo A Class contained in a class String format, eg "KeyEvent.class".toString()
     */
    public static Object registerClass(String classInfo)
    {
        // Each call adds a new entry, so registering the same name twice gives two separate
        // entries in the summary.
        ClassEntry classEntry = new ClassEntry(classInfo);
        m_ClassRegistry.add(classEntry);

        return classEntry;
    }
    
    
    /**
     * Begin a timing sequence.  From this time until the end() call is made, the time will be
     * remembered.  A call to start() should be followed by an
     * end() that uses the same name argument.
     * 
     * @param classInstance the entry returned by registerClass().
     * @param routineInfo String representing a routine start time will be measured
     */
    public static void start(Object classInstance, String routineInfo)
    {
        ((ClassEntry) classInstance).start(routineInfo);
    }

    
    /**
     * End a timing sequence.  This indicates the final measurement of time used by a given start/end pair.
     * The end() call should be made from the same thread that made the start() call.
     * 
     * @param classInstance the entry returned by registerClass().
     * @param routineInfo A string representing the routine's name which end() is called from.
     */
    public static void end(Object classInstance, String routineInfo)
    {
        // The end time is taken before the lookup, so searching for the matching start is not
        // counted in the measurement.
        long endTime = System.currentTimeMillis();
        ((ClassEntry) classInstance).end(routineInfo, endTime, false);
    }
    

    /**
     * End a timing sequence.  This indicates the final measurement of time used by a given start/end pair.
     * 
     * @param classInstance the entry returned by registerClass().
     * @param routineInfo A string representing the routine's name which end() is called from.
     * @param showThreads true to print the timing output
     * @return the value reported by the class entry
     */
    public static int end(Object classInstance, String routineInfo, boolean showThreads)
    {
        // Returns the elapsed milliseconds from ClassEntry, or 0 when the call cannot be matched
        // to a start.
        int ret = 0;

        long endTime = System.currentTimeMillis();
        ret = ((ClassEntry) classInstance).end(routineInfo, endTime, showThreads);

        return ret;
    }


    /**
     * Print the currently sampled time data for all registered classes. The output
     * is to standard out.
     */
    public static void printSummary()
    {
        ClassEntry classEntry;
        RoutineEntry routineEntry;
        Enumeration m_RoutineEnum;
        int i;

        int numRegClasses = m_ClassRegistry.size();
        for (i=0; i<numRegClasses; i++)
        {
            classEntry = m_ClassRegistry.get(i);
            System.out.println(classEntry.getName());

            m_RoutineEnum = classEntry.getRoutineEnumeration();
            while (m_RoutineEnum.hasMoreElements())
            {
                routineEntry = (RoutineEntry)m_RoutineEnum.nextElement();

                // TotalTime and AvgTime count completed calls only, but NumCalls also counts
                // started calls that have not ended yet.
                System.out.println("  " + routineEntry.getName() + "() " + "NumCalls:" + routineEntry.getNumCalls() + ", TotalTime:" + routineEntry.getTotalTime() + "mSec, AvgTime:" + routineEntry.getAvgTime() + "mSec");
            }
        }
    }
}
