/*
 * Runs queued AbstractBackgroundQueueConsumer jobs one at a time on a single worker thread, which
 * each constructor starts at once. put adds jobs to an unbounded LinkedBlockingQueue, and the
 * worker takes them in FIFO order and calls process. A warning goes to Debug when a job returns
 * false or throws. In drawing mode a job is dropped whenever newer jobs are already waiting, and
 * each job that does run is followed by a 200 ms pause.
 */
package com.api.iwl.util;

import com.api.framework.util.Debug;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <pre>
 * <b>BackgroundProcessingQueue</b>
 * <b>Description</b>
 *      Queue that executes objects in the queue on a background thread. The objects in the queue must extend
 *      AbstractBackgroundQueueConsumer.
 * </pre>
 */

public class BackgroundProcessingQueue
{

    public BlockingQueue<AbstractBackgroundQueueConsumer> mQueue;
    public _ProcessingThread mThread;
    /**
     * The worker reads this only after each take returns, so clearing it stops the loop only once
     * the next job has been taken.
     */
    public boolean m_IsRunning = true;
    /**
     * Only the two-argument constructor sets this, and it does so before the worker thread starts.
     */
    private boolean m_IsDrawingQueue = false;

    public BackgroundProcessingQueue(String name)
    {
        mQueue = new LinkedBlockingQueue<AbstractBackgroundQueueConsumer>();
        mThread = new _ProcessingThread(name);
        mThread.start();
    }

    public BackgroundProcessingQueue(String name, boolean isDrawingQueue)
    {
        m_IsDrawingQueue = isDrawingQueue;
        mQueue = new LinkedBlockingQueue<AbstractBackgroundQueueConsumer>();
        mThread = new _ProcessingThread(name);
        mThread.start();
    }

    /**
     * Jobs run at the given thread priority, and drawing mode stays off.
     */
    public BackgroundProcessingQueue(String name, int priority)
    {
        mQueue = new LinkedBlockingQueue<AbstractBackgroundQueueConsumer>();
        mThread = new _ProcessingThread(name, priority);
        mThread.start();
    }

    /**
     * <pre>
     *    <b>put</b>
     *    <b>Description</b>
     *      Add an object to the queue
     * </pre>
     */
    public void put(AbstractBackgroundQueueConsumer queueObj)
    {
        // A null job is ignored and never queued.
        if (queueObj == null)
        {
            return;
        }
        try
        {
            mQueue.put(queueObj);
        }
        catch (java.lang.InterruptedException ie)
        {
        }
    }

    /**
     * <pre>
     *    <b>flushQueue</b>
     *    <b>Description</b>
     *      Flush the queue of all objects
     * </pre>
     */
    public void flushQueue()
    {
        // Removes only pending jobs; a job the worker has already taken still runs.
        mQueue.clear();
    }

    public int getQueueSize()
    {
        int size = mQueue.size();
        return size;
    }

    /**
     * <pre>
     * <b>_ProcessingThread</b>
     * <b>Description</b>
     *     Thread tasked with executing objects in the queue
     * </pre>
     */
    private class _ProcessingThread extends Thread
    {
        private String m_ThreadName = "";
        private int m_Priority;

        _ProcessingThread(String threadName)
        {
            m_ThreadName = threadName;
            m_Priority = 5;
        }

        _ProcessingThread(String threadName, int priority)
        {
            m_ThreadName = threadName;
            m_Priority = priority;
        }

        /**
         * <pre>
         * <b>run</b>
         * <b>Description</b>
         *     Pull items out of the queue and run them while the queue is running
         * </pre>
         */
        public void run()
        {
            boolean success = false;
            // The name and priority are applied from inside the worker, so they take effect once
            // the thread is running.
            Thread.currentThread().setName(m_ThreadName);
            Thread.currentThread().setPriority(m_Priority);
            try
            {
                while (m_IsRunning)
                {
                    AbstractBackgroundQueueConsumer queueConsumer = mQueue.take();
                    // Only the newest job of a burst runs: with A, B and C queued, A and B are
                    // each taken and skipped because jobs remain behind them, and only C is
                    // processed.
                    if (m_IsDrawingQueue && mQueue.size() > 0)
                    {
                        Debug.debug("Drawing Queue: skipping");
                        continue;
                    }
                    try
                    {
                        success = queueConsumer.process();

                        if (m_IsDrawingQueue)
                        {
                            // An interruption during this sleep is caught below and logged as a
                            // failed job, and the loop continues.
                            Thread.sleep(200);
                        }

                        if (success != true)
                        {
                            Debug.warn("Background job did not complete successfully: " + queueConsumer.getMessage());
                        }
                    }
                    catch (Exception e)
                    {
                        Debug.warn("Background job did not complete successfully: " + queueConsumer.getMessage());
                    }
                }
            }
            catch (Throwable t)
            {
                // A Throwable that escapes the inner catch, such as an interruption while blocked
                // in take, ends the worker for good; later puts are still accepted but never run.
                Debug.warn("Background thread exited unexpectedly", t);
            }
        }
    }
}
