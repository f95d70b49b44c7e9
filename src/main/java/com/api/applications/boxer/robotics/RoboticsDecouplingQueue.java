package com.api.applications.boxer.robotics;

import com.api.iwl.util.IQueueConsumer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A queue that passes its objects to the registered consumers on a
 * separate worker thread.
 */
public class RoboticsDecouplingQueue implements Runnable
{

    /**
     * The worker thread.
     */
    private Thread mWorker;
    
    /**
     * The internal queue.
     */
    private Vector<Object> mQueue = null;        

    /**
     * The queue consumer.
     */
    private Vector<IQueueConsumer> mConsumers = null;

    /**
     * Construct an object queue and start a worker thread, this data object
     * is added to the queue in "method put"
     */
    public RoboticsDecouplingQueue()
    {
        // Initialising containers
        mQueue = new Vector<Object>(5000);
        // The queue starts with capacity for 5000 entries.
        mConsumers = new Vector<IQueueConsumer>(5000);
        mWorker = new Thread(this);
        // The worker starts before any consumer is added. Objects it takes while no consumer is
        // registered are removed and discarded.
        mWorker.start();
    }

    /**
     * The thread will be kept alive for the consumers.
     */
     @Override
     public void run()
     {
         while (mWorker != null)
         {
             // Check the queue for objects (inc the case where the thread is
             // started before object is added to the queue).  If so, pull them
             // from the queue and notify the consumers, otherwise, sleep and
             // wait for the queue to be populated
             Object value = null;

             synchronized (this)
             {
                 // This is a loop, not an if, because wait can return with the queue still empty,
                 // for example after the notifyAll in flushQueue.
                 while (mQueue.size() == 0)
                 {
                     try
                     {
                         this.wait();
                     }
                     catch (InterruptedException e)
                     {
                     }
                 }

                 // Get next object from queue
                 value = mQueue.remove(0);
             }

             // Handle data and notify each consumer
             if (mConsumers.size() != 0)
             {
                 // Clone the consumer vector for processing, so that the
                 // vector can be accessed from other threads
                 Vector<IQueueConsumer> cons = null;
                 // Consumers are copied under the lock and called outside it. Adding or removing a
                 // consumer mid-delivery does not affect the current object, and put is not
                 // blocked by a slow consumer.
                 synchronized (this)
                 {
                     cons = (Vector<IQueueConsumer>) mConsumers.clone();
                 }

                 Enumeration<IQueueConsumer> e = cons.elements();

                 while (e.hasMoreElements())
                 {
                     IQueueConsumer consumer = e.nextElement();
                     try
                     {
                         // Exceptions are swallowed so one failing consumer neither skips the rest
                         // nor stops the worker. An Error is not caught and ends the worker
                         // thread.
                         consumer.process(value);
                     }
                     catch (Exception ex)
                     {
                         // Consumer errors are ignored
                     }
                 }
             }
         }
     }

     /**
     * Puts an object into the queue.  Notifies the worker thread of the new
     * object.
     */
    public void put(Object obj)
    {
        // Null is never queued, so the worker only ever takes non-null objects.
        if (obj == null)
        {
            return;
        }

        synchronized (this)
        {
            // Add object to queue
            mQueue.addElement(obj);

            // Notify waiting thread of object in queue
            if (mQueue.size() == 1)
            {
                // The worker waits only while the queue is empty, so waking it when the queue
                // grows from 0 to 1 is enough.
                this.notifyAll();
            }
        }
    }
    
    /**
     * flush the queue.
     */
    public void flushQueue()
    {
        synchronized (this)
        {
            // Pending objects are discarded. The woken worker finds the queue empty and waits
            // again. A vector returned earlier by getClonedQueue keeps the old contents.
            mQueue = new Vector<Object>();            
            this.notifyAll();
        }
    }

    /**
     * Adds a consumer to the vector of consumers
     */
    public void addConsumer(IQueueConsumer consumer)
    {
        // Check for null consumer
        if (consumer == null)
        {
            return;
        }
        synchronized (this)
        {
            mConsumers.addElement(consumer);
        }
    }

    /**
     * Remove a consumer from the vector of consumers
     */
    public void removeConsumer(IQueueConsumer consumer)
    {
        // Check for null consumer
        if (consumer == null)
        {
            return;
        }
        synchronized (this)
        {
            mConsumers.removeElement(consumer);
        }
    }

    /**
     * @return how many records in the queue
     */
    public int getQueueSize()
    {
        // Internal size
        return mQueue.size();
    }

    /**
     * @return a clone of the queue
     */
    public Vector<Object> getClonedQueue()
    {
        Vector<Object> cloned = null;
        synchronized (this)
        {
            // The copy is a snapshot taken under the lock, so later put or flush calls do not
            // change it.
            cloned = ((Vector<Object>) mQueue.clone());
        }
        return cloned;
    }
}
