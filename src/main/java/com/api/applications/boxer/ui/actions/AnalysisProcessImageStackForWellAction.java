/*
 * Runs per-well analysis jobs one after another on a single background thread. The static
 * initializer starts one SwingWorker when the class loads; it takes jobs from s_Queue in order and
 * never stops. exec with a well id queues a job. exec with a null id runs the whole-plate job at
 * once on the calling thread. The worker holds the queue's monitor while it processes each job, so
 * clear() waits for the current well to finish and then drops the wells still waiting.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.analysis.AnalysisModel;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.framework.util.Debug;

import java.awt.Component;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingWorker;

/**
 * Runs the analysis processing of single wells on a background worker thread.<br>
 * 
 * Wells are added to a queue which the worker thread processes in order. 
 */
public class AnalysisProcessImageStackForWellAction extends Component
{
	private class AnalysisWellWorker
	{
		private AnalysisModel m_Model;
		private String m_WellId;
		private ImageStack m_ImageStack;
		private int m_ID;
		
		public AnalysisWellWorker(AnalysisModel model, ImageStack ims, String wellId)
		{
			m_Model = model;
			m_ImageStack = ims;
			m_WellId = wellId;
			// Ids start at 1 and go up with each job created, whether it is queued or run
			// directly.
			m_ID = s_Count++;

		}
		
		public int getId()
		{
			return m_ID;
		}
		
		public void process()
		{
			// A job with no model does nothing.
			if(m_Model != null)
			{
				Debug.debug("Processing "+m_ID+"; wellID = "+m_WellId);
				m_Model.processImageStackForWell(m_ImageStack, m_WellId);
			}
		}
	}
	
	/**
	 * A LinkedBlockingQueue created without a capacity is effectively unbounded, so put does not
	 * wait for space.
	 */
	static LinkedBlockingQueue<AnalysisWellWorker> s_Queue = new LinkedBlockingQueue<AnalysisWellWorker>();
	static int s_Count = 1;
	/**
	 * Runs once when the class is first used, starting the single consumer before any job is
	 * queued.
	 */
	static
	{
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() 
		{
			@Override
			protected Void doInBackground() throws Exception
			{
				Thread.currentThread().setName("AnalysisWellWorkerBThread");
				while (true) 
				{
					try {
						// Wait for the next item without holding the queue lock
						AnalysisWellWorker item = s_Queue.take();
						// Holding the monitor during processing makes clear() wait until the well
						// being processed is done.
						synchronized(s_Queue)
						{
							Debug.debug("Processing AnalysisWellWorker "+item.getId());
							item.process();
						}
					} catch (Throwable e) {
						Debug.warn("Failed to analyze well ", e);
					}
				}
			}

		};
		worker.execute();
	}

	
	private AnalysisProcessImageStackForWellAction()
	{
	}

	public static void exec(AnalysisModel model, ImageStack toProcess, String wellId)
	{
		AnalysisProcessImageStackForWellAction a = new AnalysisProcessImageStackForWellAction();
		a._execute(model, toProcess, wellId);
	}

	private void _execute(AnalysisModel model, ImageStack imageStack, String wellId)
	{
		
		AnalysisWellWorker worker = new AnalysisWellWorker(model, imageStack, wellId);
		
		// Queue the well for the background worker thread
		if (wellId != null)
		{
			try
			{
				s_Queue.put(worker);
				Debug.debug("Enqueued AnalysisWellWorkerThread " + worker.getId() +" for " + wellId);
			}
			catch (InterruptedException e)
			{
				Debug.warn("Failed to enqueue analysis job for " +
					"well " + wellId + ". Well will not be analyzed.",
					e);
			}
		}
		else
		{
			// Process the whole plate on the current thread
			worker.process();
		}
	}
	
	/**
	 * Only jobs still waiting are removed. A well already being processed runs to the end first.
	 */
	public static void clear()
	{
		synchronized (s_Queue)
		{
			Debug.debug("Removing "+s_Queue.size()+" entries from AnalysisWellWorker queue");
			s_Queue.clear();
		}
	}
	
}
