package com.api.iwl.util;

import com.api.framework.util.Debug;

/**
 * <pre>
 * <b>AbstractBackgroundQueueConsumer</b>
 * <b>Description</b>
 *      Abstract class to act as a base class for objects that provide "process" method to run in a
 *      background thread.
 * </pre>
 */

public abstract class AbstractBackgroundQueueConsumer
{
    /**
     * Must be set to true once process has begun, or waitUntilStarted never returns.
     */
    protected volatile boolean m_IsStarted = false;
    protected String m_Message = "";

    /**
     * <pre>
     *    <b>process</b>
     *    <b>Description</b>
     *         Method to represents the processing to be done in a background thread.
     * </pre>
     */
    public abstract boolean process() throws Exception ;

    /**
     * <pre>
     *    <b>getMessage</b>
     *    <b>Description</b>
     *         Method to return a message to be used for logging purposes
     * </pre>
     */
    public String getMessage()
    {
        return m_Message;
    }

    /**
     * <pre>
     *    <b>waitUntilStarted</b>
     *    <b>Description</b>
     *      This method blocks until the process method is triggered
     * </pre>
     */
    public void waitUntilStarted()
    {
        Debug.info("Starting start confirmation for " + getClass().getName());
        PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
        long spins = 0;
        // Busy-waits with yield instead of sleeping; the spin count is logged to show how long the
        // wait lasted.
        while (m_IsStarted != true)
        {
            spins++;
            Thread.yield();
        }
        pm.mark("Start confirmed after " + spins + " spins");
    }
}
