package com.api.icsconnector.managers;

import com.api.framework.util.Debug;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Queue of scan response handlers, processed one at a time by this thread.
 *
 */
public class ScanResponseManager extends Thread
{
	/**
	 * These are static and shared by every instance. They only number log entries and are reset by
	 * flush.
	 */
	private static int s_AddCnt = 0;
	private static int s_RemoveCnt = 0;
	private final int s_DefaultCapacity = 40;
	private int m_Capacity = s_DefaultCapacity;
	public static final String SCAN_RESPONSE_THREAD_NAME = "ScanResponseManager";
	BlockingQueue<IScanResponseHandler> m_Queue;
	static ScanResponseManager s_Instance = null;

	/**
	 * Get the singleton of ScanResponseManager, created with the default
	 * capacity on first use.
	 * 
	 * @return the ScanResponseManager instance
	 */
	public static synchronized ScanResponseManager getInstance()
	{
		if (s_Instance == null)
		{
			Debug.debug("Initialize ScanResponseManager");
			// Capacity 0 makes the constructor fall back to the default of 40.
			s_Instance = new ScanResponseManager(0);
			s_Instance.start();
		}
		return s_Instance;
	}

	/**
	 * Replace the singleton of ScanResponseManager with a new instance of the
	 * given capacity. The old instance is told to exit.
	 * 
	 * @param capacity
	 *            - the maximum capacity of the bounded queue
	 * 
	 * @return the ScanResponseManager instance
	 */
	public static ScanResponseManager getInstance(int capacity)
	{
		// The old thread first finishes the handlers queued before its ExitHandler, so two threads
		// may be processing at the same time for a while.
		if (s_Instance != null)
		{
			s_Instance.exit();
		}
		Debug.debug("Initialize ScanResponseManager, capacity=" + capacity);
		s_Instance = new ScanResponseManager(capacity);
		s_Instance.start();
		return s_Instance;
	}

	/**
	 * construct ScanResponseManager. Note: the constructor is private,
	 * application should not instantiate ScanResponseManager directly.
	 * 
	 * @param capacity
	 *            - the maximum capacity of the bounded queue; if less than or
	 *            equal to 0, uses default('s_DefaultCapacity')
	 * 
	 */
	private ScanResponseManager(int capacity)
	{
		setName(SCAN_RESPONSE_THREAD_NAME);
		m_Capacity = capacity;
		// Any capacity of 0 or less becomes 40.
		m_Queue = new ArrayBlockingQueue<IScanResponseHandler>(m_Capacity > 0 ? m_Capacity : s_DefaultCapacity);
	}

	/**
	 * add one response handler to the queue. Note: this method will block until
	 * the slot is available
	 * 
	 * @param newResponse
	 *            - the response handler to be added
	 */

	public synchronized void addResponseHandler(IScanResponseHandler newResponse)
	{
		// make sure it is called from the right place
		assert Thread.currentThread().getName().equals("Incell Plate Scan") ||
		Thread.currentThread().getName().equals("Snapshot Retake") ||
		Thread.currentThread().getName().equals("ICSPollingThread") ||
		Thread.currentThread().getName().equals("RoboticsClientSocket receive message thread");

		try
		{
			// put blocks while the queue is full. Because this method is synchronized, other
			// adders also wait. The thread-name assert above is checked only when assertions are
			// enabled.
			m_Queue.put(newResponse); // if full, block the thread until
										// added.
			Debug.info("ScanResponseQueue handler " + newResponse.getName() + " added; ID=" + s_AddCnt++ + "; len=" + m_Queue.size());
		} catch (Throwable t)
		{
			Debug.warn("addResponseHandler encountered an error", t);
		}
	}

	/**
	 * Exit the response thread by queueing an exit handler. Handlers queued
	 * before it are still processed.
	 *
	 */
	public void exit()
	{
		ExitHandler one = new ExitHandler();
		// put blocks while the queue is full, so the exit is queued once a slot frees up.
		try
		{
			m_Queue.put(one);
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			Debug.warn("ScanResponseQueue exit was interrupted", e);
			return;
		}
		Debug.info("ScanResponseQueue " + one.getName() + "  added; ID=" + s_AddCnt++ + "; len=" + m_Queue.size());
	}

	/**
	 * remove all pending responses in the queue. this is not concerned of the
	 * current running handler
	 *
	 */
	public void flush()
	{
		// A handler already taken keeps running. Only pending ones are dropped.
		m_Queue.clear();
		s_AddCnt = 0;
		s_RemoveCnt = 0;
	}

	public int count()
	{
		return m_Queue.size();
	}

	/**
	 * The thread loop, it handles the queued response handlers
	 **/
	public void run()
	{
		IScanResponseHandler request;
		while (true)
		{
			try
			{

				request = m_Queue.take(); 
					// dequeueing, if empty, blocked until not empty.
				Debug.info("ScanResponseQueue handler " + request.getName() + " removed; ID=" + s_RemoveCnt++ + "; len=" + m_Queue.size());
				// Handlers queued after the ExitHandler are never processed by this thread.
				if (request instanceof ExitHandler)
				{
					break;
				}
				// Any Throwable is logged and the loop continues, so one failing handler does not
				// stop the thread.
				request.handleResponse(); // handle request
			} catch (Throwable t)
			{
				// not interested
				Debug.warn("ScanResponseQueue encountered an error", t);
			} // must be done in try, at any time there could be an exception
			
		}
	}

	/**
	 * The dummy class for exit
	 *
	 */
	class ExitHandler implements IScanResponseHandler
	{
		@Override
		public void handleResponse() throws Exception
		{
		};

		public String getName()
		{
			return "ExitHandler";
		};
		@Override
		public void process() throws Exception {}
	};

};
