/*
 * Runs a job queue with one worker thread that takes each job from the head of a Vector and passes
 * it to every registered consumer in turn. Producers call put() to append a job or to place it
 * first. Both put() and the worker wake a monitor thread after each change. When the current
 * protocol has no analysis and the delete policy is not delete-on-plate-completion, the monitor
 * holds the shared tiff-save lock while the queue is at its maximum size, and releases it once the
 * queue drains below the drain fraction. A status message is sent whenever the size lands on a new
 * multiple of 25.
 */
package com.api.applications.boxer.utils;

import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.framework.util.Debug;
import com.api.iwl.util.IQueueConsumer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A background job queue class.
 */
public class BackgroundJobQueue implements Runnable {

    final private Thread mWorker;
    private Vector<Object> mQueue;
    private Vector<IQueueConsumer> mConsumers;
    private BackgroundJobQueue.MonitorThread mMonitorThread;
    /**
     * -1 or any value of 0 or below disables the size limit, because the monitor only throttles
     * when it is positive.
     */
    private int m_MaxQueueSize = -1;
    private String mTitle;
    /**
     * Fraction of m_MaxQueueSize that the queue must fall below before the monitor releases the
     * lock; 1.0 means it is released as soon as the queue is below the maximum.
     */
    private double m_DrainPct = 1.0;
    /**
     * Last size reported in a status message, kept so the same multiple of 25 is not announced
     * twice in a row.
     */
    private int m_LastQueueSize = 0;

    public BackgroundJobQueue(String title) 
    {
        mTitle = title;
        mQueue = new Vector<Object>(5000);
        mConsumers = new Vector<IQueueConsumer>(5000);
        mMonitorThread = new BackgroundJobQueue.MonitorThread();
        mMonitorThread.start();
        mWorker = new Thread(this);
        mWorker.setName("BackgroundJobQueueProcessor-" + title);
        mWorker.start();
    } 
    
    @Override
    public void run() 
    {
        Object r = null;
		try
		{
	        // mWorker is final and set before the thread starts, so this loop ends only through
	        // the Throwable handler, and after that nothing drains the queue.
	        while (mWorker != null) 
	        {
	            synchronized(this) 
				{
					// Waiting in a loop covers spurious wakeups and the notifyAll() from
					// flushQueue(), which leaves the queue empty.
					while (mQueue.size() == 0) {
						try {
                            Debug.debug("BackgroundJobQueue waiting");
							wait();
						} catch (InterruptedException ie) {}
					}
                    Debug.debug("Taking background job from queue");
					r = mQueue.remove(0);
                    Debug.debug("Took background job from queue, queue size = " + mQueue.size());
                    // Wakes the monitor after each removal so it can release the tiff-save lock
                    // once the queue has drained.
                    mMonitorThread.check();
					
					// E.g. the size drops from 51 to 50: a message is sent, then no more until 25;
					// reaching 0 sends the empty message.
					if(mQueue.size() % 25 == 0 && mQueue.size() != m_LastQueueSize)
                    {
						m_LastQueueSize = mQueue.size();
						String body = String.format("%s queue contains %d entries", mTitle, mQueue.size());
						if(mQueue.size() == 0)
						{
							body = String.format("%s queue is empty", mTitle);
						}
                        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, body, null);
					}
	            }

	            // The job has already been removed, so with no consumers it is dropped.
	            if (mConsumers.size() == 0)
	                continue;
	            
	            Vector consumers = null;
	            synchronized(this)
				{
					// Iterating a copy lets consumers be added or removed during processing, and
					// calling process() outside the lock lets put() proceed meanwhile.
					consumers = (Vector) mConsumers.clone();
				}
				Enumeration en = consumers.elements();
				while (en.hasMoreElements()) 
				{
					IQueueConsumer consumer = (IQueueConsumer) en.nextElement();
	            
					try
					{
						// An exception from one consumer is ignored, and the remaining consumers
						// still receive the job.
						consumer.process(r);
					} 
					catch (Exception e)
					{
	                
					}	                
				}
	        }
		}
		catch(Throwable t)
        {
            Debug.warn("Background job queue error",t);
        }
    }

    public void put(Object obj) {
        put(obj, false);
    }

    /**
     * When first is true the job goes to the head and is taken next, ahead of earlier jobs.
     */
    public void put(Object obj, boolean first) {
        if (obj == null)
            return;
        
        synchronized(this) 
		{
			if (!first)
			{
				mQueue.addElement(obj);
			}
			else
			{
				mQueue.insertElementAt(obj, 0);
			}
            Debug.debug("BackgroundJobQueue added, size = " + mQueue.size());

            if(mQueue.size() > 0)
            {
                notifyAll();
                // Lets the monitor take the tiff-save lock once this addition brings the queue to
                // the maximum.
                mMonitorThread.check();
            }

			if(mQueue.size() % 25 == 0 && mQueue.size() != m_LastQueueSize)
			{
				m_LastQueueSize = mQueue.size();
				String body = String.format("%s queue contains %d entries", mTitle, mQueue.size());
				if(mQueue.size() == 0)
				{
					body = String.format("%s queue is empty", mTitle);
				}
                EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, body, null);
			}
        }
    }

    public void flushQueue() {

        synchronized(this) 
		{
			// Pending jobs are discarded, and the monitor is woken so a held lock can be released
			// on the now-empty queue.
			mQueue = new Vector<Object>();
	        notifyAll();
            mMonitorThread.check();
		}
    }
    
    public void addConsumer(IQueueConsumer consumer) {
        if (consumer == null)
            return;

        synchronized(this) 
		{
			mConsumers.addElement(consumer);
		}
    }

    public void removeConsumer(IQueueConsumer consumer) {
        if (consumer == null)
            return;

        synchronized(this)
		{
            mConsumers.removeElement(consumer);
		}
    }
    
    public int getQueueSize() 
    {
        return mQueue.size();
    }

    public Vector<Object> getClonedQueue() 
    {
        Vector queue = null;

        synchronized(this) 
		{
            // Returns a copy taken under the lock, so later queue changes do not affect it.
            queue = (Vector) mQueue.clone();
        }

        return queue;
    }
    
    public void setQueueParams(int iMaxQueueSize, int iDrainPct)
    {
        m_MaxQueueSize = iMaxQueueSize;
        if(iDrainPct >= 0 && iDrainPct <= 100)
        {
            // E.g. max 100 and drain 20 give 0.8: the lock is taken at 100 entries and released
            // below 80. Values outside 0 to 100 leave the fraction unchanged.
            m_DrainPct = 1 - 0.01*iDrainPct;
        }
    }

    private class MonitorThread extends Thread
    {

        public MonitorThread()
        {
            setName("BackgroundJobMonitorThread");
        }

        @Override
        public void run()
        {
            // The monitor waits on itself, so each check() call wakes it for exactly one
            // re-evaluation.
            synchronized(this)
            {
                for(;;)
                {
                    try
                    {
                        Debug.debug("BackgroundJobMonitorThread waiting");
                        wait();
                    }
                    catch(InterruptedException ie){ }

                    BoxerConfigConstants.SaveToNetworkDeletePolicy deletePolicy = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getDeletePolicy();

                    if(!ProtocolConfig.getCurrentProtocol().protocolHasAnalysis() && deletePolicy != BoxerConfigConstants.SaveToNetworkDeletePolicy.DELETE_ON_PLATE_COMPLETION)
                    {
                        Debug.debug("BackgroundJobQueue queue size = " + mQueue.size());
                        // Taking the lock on this thread keeps other users of the tiff-save lock
                        // waiting until this thread releases it in the branch below.
                        if(m_MaxQueueSize > 0 && mQueue.size() >= m_MaxQueueSize && !ConcurrencyManager.s_TiffSaveLock.isHeldByCurrentThread())
                        {
                            Debug.debug("BackgroundJobQueue is getting tiffsavelock");
                            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Background job maximum queue size reached. Waiting for background job to process...", "");
                            ConcurrencyManager.s_TiffSaveLock.lock(getClass().getName() + ".run");
                        }
                        else if(ConcurrencyManager.s_TiffSaveLock.isHeldByCurrentThread() && (mQueue.size() < (m_DrainPct * m_MaxQueueSize)))
                        {
                            Debug.debug("BackgroundJobQueue is releasing tiffsavelock");
                            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "", "");
                            ConcurrencyManager.s_TiffSaveLock.unlock(getClass().getName() + ".run");
                        }
                    }
                }
            }
        }

        /**
         * Called with the queue's own lock held, from put(), flushQueue() and the worker after
         * each removal.
         */
        public void check()
        {
            synchronized(this)
            {
                notifyAll();
            }
        }
    }
}
