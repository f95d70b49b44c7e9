package com.api.framework.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * RoutineEntry represents a measured routine. It contains timing information
 * for each call of the routine.
 */
class RoutineEntry
{
    private String m_Name;
    /**
     * Holds one entry for each start() call, not one for each thread, so the same thread can
     * appear many times.
     */
    private Vector<ThreadEntry> m_Threads;


    /**
     * Constructs a RoutineEntry with the given name.
     * 
     * @param name name of the Routine to create and start recording
     */
    public RoutineEntry(String name)
    {
        // Init data
        m_Threads = new Vector<ThreadEntry>();

        m_Name = new String(name);
    }


    /**
     * Get the name of the routine represented by this RoutineEntry
     * 
     * @return String name of the routine
     */
    public String getName()
    {
        return m_Name;
    }

    
    /**
     * Get the number of calls recorded for this routine.
     * 
     * @return number of calls recorded for this routine
     */
    public int getNumCalls()
    {
    	// Counts every start, including ones still waiting for their end.
    	return m_Threads.size();
    }


    /**
     * Get the total time measured for this routine (measured in msec)
     * 
     * @return total time measured for this routine
     */
    public int getTotalTime()
    {
        int totalTime = 0;
        ThreadEntry threadEntry;

        int numThreads = m_Threads.size();

        for (int i=0; i<numThreads; i++)
        {
            threadEntry = m_Threads.elementAt(i);

            if (threadEntry.isValid())
                totalTime += threadEntry.getElapsedTime();
        }

        return totalTime;
    }


    /**
     * Get the average time for this routine (measured in msec)
     * 
     * @return average time measured for this routine
     */
    public int getAvgTime()
    {
        int totalTime = 0;
        double avgTime;
        ThreadEntry threadEntry;

        int numThreads = m_Threads.size();
        for (int i=0; i<numThreads; i++)
        {
            threadEntry = m_Threads.elementAt(i);

            if (threadEntry.isValid())
                totalTime += threadEntry.getElapsedTime();
        }

        avgTime = 0.0;
        if (numThreads > 0)
            avgTime = ((double)totalTime)/numThreads + 0.5;

        return (int)avgTime;
    }


    /**
     * Get enumeration of measured times for this routine (measured in msec)
     * @return Enumeration of times measured for this routie
     */
    public Enumeration<ThreadEntry> getThreadEnumeration()
    {
        return m_Threads.elements();
    }


    /**
     * Start recording a routine time.  This call indicates the initial
     * measurement to calculate the time used to execute some block
     * of code or routine within the current thread.
     */
    public void start()
    {
        ThreadEntry threadEntry;

        // Starts on one thread need ends on the same thread, because end() matches by thread
        // identity.
        threadEntry = new ThreadEntry(Thread.currentThread());

        // Remember this entry
        m_Threads.add(threadEntry);

        // Start the timer
        threadEntry.start();
    }


    /**
     * This indicates the final measurement of time for this routine by terminating the threadEntry timer
     * and reporting the elapsed time for the routine
     * 
     * @param endTime ending time of the calling routine
     * @return Elapsed time in milliseconds
     */
    public int end(long endTime, boolean showThreads)
    {
        ThreadEntry threadEntry;
        int elapsedTime = 0;
        Thread thread;

        if (showThreads)
            System.out.print(m_Name + ":");

        // Get the caller thread
        thread = Thread.currentThread();

        // Find the entry and end the timer
        int numThreads = m_Threads.size();
        for (int i=0; i<numThreads; i++)
        {
            threadEntry = m_Threads.elementAt(i);

            // Takes the oldest open entry for this thread, so nested starts of the same routine
            // end first-in, first-out. If nothing matches, 0 is returned.
            if (threadEntry.getThread() == thread)
            {
                if (!threadEntry.isValid())
                {
                    elapsedTime = threadEntry.end(endTime, showThreads);
                    break;
                }
            }
        }

        return elapsedTime;
    }
}
