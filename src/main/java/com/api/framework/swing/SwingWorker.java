package com.api.framework.swing;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a thread of its own once start() is called, then finished() on the
 * event-dispatching thread. A caller already on that thread may call construct() and
 * finished() itself, in order.
 */
public abstract class SwingWorker
{

	/**
	 * The work; runs on the worker thread.
	 */
	public abstract Object construct();

	/**
	 * Runs on the event-dispatching thread after construct() has returned.
	 */
	public void finished()
	{
	}

	/**
	 * Starts the worker thread.
	 */
	public void start()
	{
		Thread thread = new Thread(new Runnable() {
			public void run()
			{
				try {
					construct();
				} finally {
					// Queued in finally, so finished() runs even when construct() throws; the
					// exception still ends the worker thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							finished();
						}
					});
				}
			}
		}, "SwingWorker");
		// A daemon thread does not keep the program running once only daemon threads remain.
		thread.setDaemon(true);
		thread.start();
	}
}
