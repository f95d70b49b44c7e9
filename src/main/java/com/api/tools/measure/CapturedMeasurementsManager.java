package com.api.tools.measure;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * CapturedMeasurementsManager holds a list of captured data sets and
 * notifies registered change listeners when that list changes.
 *
 */
public class CapturedMeasurementsManager 
{
	private final Vector<CapturedMeasurements> m_CachedMeasurements = new Vector<CapturedMeasurements>();
	private final EventListenerList m_ListenerList = new EventListenerList();
	
	//PUBLIC METHODS
	/**
	 * Adds a DataSet to CapturedMeasurementsManager
	 * @param dataSet
	 */
	public synchronized void addDataSet(CapturedMeasurements dataSet)
	{
		m_CachedMeasurements.add(dataSet);
		// Listeners are called while the manager's lock is held.
		_fireStateChanged();
	}
	
	/**
	 * Returns the live vector, not a copy. Changes made through it bypass listener notification.
	 */
	public synchronized Vector<CapturedMeasurements> getCapturedMeasurements()
	{
		return(m_CachedMeasurements);
	}
	
	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public synchronized CapturedMeasurements getCapturedMeasurementAtIndex(int index)
	{
		CapturedMeasurements captured = null;
		if(index>=0 && index<m_CachedMeasurements.size())
		{
			captured = m_CachedMeasurements.elementAt(index);
		}
		return(captured);
	}
	
	public synchronized int getNumCapturedMeasurements()
	{
		return(m_CachedMeasurements.size());
	}
	
	/**
	 * Removes all datasets from CapturedMeasurementsManagers
	 */
	public synchronized void removeAllDataSets()
	{
		m_CachedMeasurements.removeAllElements();
		_fireStateChanged();
	}

	public void addChangeListener(ChangeListener l) 
	{
		m_ListenerList.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l) 
	{
		m_ListenerList.remove(ChangeListener.class, l);
	}
	
	
	//PRIVATE METHODS
	private void _fireStateChanged() 
	{
		Object[] listeners = m_ListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) 
		{
			if (listeners[i]==ChangeListener.class) 
			{
				ChangeEvent changeEvent = new ChangeEvent(this);
				((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
			}
		}
	}
}
