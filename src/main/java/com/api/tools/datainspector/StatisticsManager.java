/*
 * Keeps the ordered list of RoiStatistics records for the data inspector and notifies registered
 * ChangeListeners when a record is added or the list is cleared. It also finds the record whose
 * rectangle contains a pixel in a given channel, Z section and time point. Public methods
 * synchronize on the manager, so listeners run while that lock is held.
 */
package com.api.tools.datainspector;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
* <p>The class provides logic to manage the statisitc collection
* for the data inspector.
*/

public class StatisticsManager {

	private final Vector<RoiStatistics> m_StatRecords = new Vector<RoiStatistics>();

	private final EventListenerList m_ListenerList = new EventListenerList();

	// Public Methods ----------------------------------------------------------
	public synchronized void addRecord(RoiStatistics record) {
		m_StatRecords.add(record);
		_fireStateChanged();
	}

	public synchronized Vector<RoiStatistics> getRecords() {
		// Returns the live backing Vector, not a copy, so callers see later adds and clears.
		return m_StatRecords;
	}

	public synchronized void clearRecords() {
		m_StatRecords.clear();
		_fireStateChanged();
	}

	public synchronized int getNumRecords() {
		return m_StatRecords.size();
	}

	/**
	 * Returns the first matching record in insertion order, or null if none matches. The rectangle
	 * is half-open: with X1 of 10 and width 5, x from 10 to 14 matches and x of 15 does not.
	 */
	public synchronized RoiStatistics getRoiAtLocation(int channelIndex, int zSection, int timePoint,
													   int xPos, int yPos) {
		RoiStatistics roi = null;
		int count = m_StatRecords.size();
		for (int i=0; i<count; i++) {
			RoiStatistics candidate = m_StatRecords.elementAt(i);
			if (candidate.getChannelIndex() == channelIndex && candidate.getZSectionIndex() == zSection && 
                candidate.getTimePointIndex() == timePoint) {
				int candidateRoiOriginX = candidate.getRoiX1();
				if (xPos >= candidateRoiOriginX && xPos < candidateRoiOriginX+candidate.getRoiWidth()) {
					int candidateRoiOriginY = candidate.getRoiY1();
					if (yPos >= candidateRoiOriginY && yPos < candidateRoiOriginY+candidate.getRoiHeight()) {
						roi = candidate;
						break;
					}
				}
			}
		}
		return roi;
	}
	
	/**
	* Adds the listener.
	*
	* @param listener The listener.
	*/
	public synchronized void addChangeListener(ChangeListener listener) {
		m_ListenerList.add(ChangeListener.class, listener);
	}

	/**
	* Removes the listener.
	*
	* @param listener The listener.
	*/
	public synchronized void removeChangeListener(ChangeListener listener) {
		m_ListenerList.remove(ChangeListener.class, listener);
	}

	// Private Methods ---------------------------------------------------------
	private void _fireStateChanged() {
		Object[] listeners = m_ListenerList.getListenerList();
		// The listener list stores class and listener pairs, so stepping back by two from the last
		// pair visits the most recently registered listeners first.
		for (int i=listeners.length-2; i>=0; i-=2) {
			if (listeners[i] == ChangeListener.class) {
				ChangeEvent event = new ChangeEvent(this);
				((ChangeListener)listeners[i+1]).stateChanged(event);
			}
		}
	}
}
