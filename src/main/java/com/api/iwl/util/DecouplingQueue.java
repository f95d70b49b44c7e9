package com.api.iwl.util;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.framework.util.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * <pre>
 * <b>DecouplingQueue</b>
 * <b>Description</b>
 *      Queue whose objects are processed by background worker threads.
 * </pre>
 */

public class DecouplingQueue
{

    public BlockingQueue<Object> mQueue;
    public Vector<IQueueConsumer> mConsumers;
    private final ArrayList<Worker> mWorkerList;
    private int numWorkers = 1;
    private File folderPath;

    public DecouplingQueue()
    {
        // Bounded at 5000, so put blocks while the queue is full, and it does so while holding
        // this object's lock.
        mQueue = new LinkedBlockingQueue<Object>(5000);
        // 5000 is only the initial capacity of the Vector, not a limit.
        mConsumers = new Vector<IQueueConsumer>(5000);
        mWorkerList = new ArrayList<Worker>();
        numWorkers = _determineNumberOfWorkers();

        for (int i = 0; i < numWorkers; i++)
        {
            // Each worker receives the queue reference current at construction.
            Worker worker = new Worker(mQueue, "Deconvolution_worker_" + (i + 1));
            mWorkerList.add(worker);
            worker.start();
        }
    }

    /**
     * <pre>
     *    <b>put</b>
     *    <b>Description</b>
     *      Add an object to the queue
     * </pre>
     *
     * @param object object to be added to the queue
     */
    public void put(Object object)
    {
        if (object == null)
        {
            return;
        }
        synchronized (this)
        {

            try
            {
                mQueue.put(object);
            }
            catch (java.lang.InterruptedException ie)
            {
            }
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
        synchronized (this)
        {
            mQueue.clear();
            notifyAll();
        }
    }

    /**
     * <pre>
     *    <b>addConsumer</b>
     *    <b>Description</b>
     *      Add a consumer object to the list of consumers
     * </pre>
     *
     * @param iqc Object implementing IQueueConsumer to be added to the consumer list
     */
    public void addConsumer(IQueueConsumer iqc)
    {
        if (iqc != null)
        {
            synchronized (this)
            {
                mConsumers.addElement(iqc);
            }
        }
    }

    /**
     * <pre>
     * <b>getQueueSize</b>
     * <b>Description</b>
     *      Returns the queue size
     * </pre>
     */
    public int getQueueSize()
    {
        int size = mQueue.size();
        return size;
    }

    private int _determineNumberOfWorkers()
    {
        int maxJobs = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getMaxNumConcurrentJobs();

        // One core is left free, with a floor of one: 8 cores give 7, and 1 core gives 1. A
        // configured value below 1 or above that limit is replaced by it, e.g. 0 or 12 on 8 cores
        // gives 7, while 3 stays 3.
        int rtMaxJobs = Runtime.getRuntime().availableProcessors();
        // Use one processor less than available, but at least one
        rtMaxJobs -= 1;
        if (rtMaxJobs < 1) rtMaxJobs = 1;

        int numJobs = maxJobs;

        if (maxJobs < 1 || maxJobs > rtMaxJobs)
        {
            numJobs = rtMaxJobs;
        }

        Debug.info("Processor info: num available=" + rtMaxJobs + ", num requested=" + maxJobs + ", using=" + numJobs);

        return numJobs;
    }
}
