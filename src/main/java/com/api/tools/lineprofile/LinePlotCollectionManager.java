package com.api.tools.lineprofile;

import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The LinePlotCollectionManager manages a collection of line plot collections (LinePlotCollection objects).
 *
 */

public class LinePlotCollectionManager {

        /** collection of LinePlotCollection objects.  Each collection in the vector contains
         * a range of line plot records.
         */
        private final Vector<LinePlotCollection> m_LinePlotRecords;
        
        private final EventListenerList m_ListenerList;

        /** constructor */
        public LinePlotCollectionManager() {
            m_LinePlotRecords = new Vector<>();
            m_ListenerList = new EventListenerList();
        }

        /** Adds a line plot collection to the vector. */
        public synchronized void addLinePlotCollection(LinePlotCollection linePlotCollection) {
            m_LinePlotRecords.add(linePlotCollection);
            // Listeners are notified while this object's lock is held, so a listener may call back
            // into the synchronized getters on the same thread.
            _fireStateChanged();
        }
        
        /** Returns the collection of line plot collections. */
        public synchronized Vector<LinePlotCollection> getLinePlotCollections() {
            // Returns the live vector, so callers changing it bypass this lock and no change event
            // is fired.
            return m_LinePlotRecords;
        }
        
        /** Returns the line plot collection at specified index, or null if the index is out of range. */
        public synchronized LinePlotCollection getLinePlotCollectionAtIndex(int index) {
            LinePlotCollection linePlot = null;
            if (index >= 0 && index < m_LinePlotRecords.size()) {
                linePlot = m_LinePlotRecords.elementAt(index);
            }
            return linePlot;
        }
        
        /** clears all the line plot collections from the collection */
        public synchronized void clear() {
            m_LinePlotRecords.clear();
            _fireStateChanged();
        }

        /** Returns the number of line plot collections in the collection. */
        public synchronized int getNumLinePlotCollections() {
            return m_LinePlotRecords.size();
        }

        /** Returns an array of booleans for each of the 15 channels.  Channels enabled
         *  in any of the collections will be set to true.
         */
        public synchronized boolean[] getEnabledChannelsInAllCollections() {
            // The result always has 15 entries, indexed by channel number; a collection reporting
            // more than 15 channels would overflow this array.
            boolean[] channelArray = new boolean[15];
            for (int i = 0; i < 15; i++) {
                channelArray[i] = false;
            }
            LinePlotCollection record;
            boolean[] collChannels;
            int num = m_LinePlotRecords.size();
            for (int i = 0; i < num; i++) {
                record = m_LinePlotRecords.elementAt(i);
                collChannels = record.getEnabledChannelsInCollection();
                // A channel is marked enabled if any collection enables it, so the result is the
                // union across collections. With no collections every entry stays false.
                for (int j = 0; j < collChannels.length; j++) {
                    if (collChannels[j])
                        channelArray[j] = true;
                }
            }
            return channelArray;
        }

        /** Returns the number of channels in all collections. */
        public synchronized int getNumberChannelsInAllCollections() {
            int numChannels = 0;
            boolean[] channelArray = getEnabledChannelsInAllCollections();
            int len = channelArray.length;
            for (int i = 0; i < len; i++) {
                if (channelArray[i])
                    numChannels++;
            }
            return numChannels;
        }

        /** Returns an array of indexes (ints) of the channels in all collections. */
        public synchronized int[] getChannelIndexesInAllCollections() {
            // The count and the enabled array come from the same union, so channelArray is exactly
            // filled. For channels 0, 2 and 5 enabled the result is {0, 2, 5}.
            int numChannels = getNumberChannelsInAllCollections();
            int[] channelArray = new int[numChannels];
            int currentIndex = 0;
            boolean[] enabledChannelsArray = getEnabledChannelsInAllCollections();
            for (int i = 0; i < enabledChannelsArray.length; i++) {
                if (enabledChannelsArray[i]) {
                    channelArray[currentIndex++] = i;
                }
            }
            return channelArray;
        }

        /** Returns an array of string labels for each of the channels contained in
         *  the line plot records.
         */
        public synchronized String[] getChannelLabelsInAllCollections() {
            // Labels come out in ascending channel order, matching
            // getChannelIndexesInAllCollections, so index k of both arrays describes the same
            // channel.
            int numChannels = getNumberChannelsInAllCollections();
            boolean[] enabledChannelsArray = getEnabledChannelsInAllCollections();
            String[] channelLabels = new String[numChannels];
            LinePlotData linePlotData;
            LinePlotCollection record;
            int numLinePlots;
            boolean found;
            int currentLabelsIndex = 0;
            int numCollesctions = m_LinePlotRecords.size();
            // For each enabled channel only the first matching line plot, searching collections in
            // insertion order, supplies the label; later collections with a different label for
            // that channel are ignored.
            for (int channel = 0; channel < enabledChannelsArray.length; channel++) {
                if (enabledChannelsArray[channel]) {
                    /* search all collections for the first line plot of this channel */
                    for (int i = 0; i < numCollesctions; i++) {
                        found = false;
                        record = m_LinePlotRecords.elementAt(i);
                        numLinePlots = record.getNumLinePlots();
                        for (int j = 0; j < numLinePlots; j++) {
                            linePlotData = record.getLinePlot(j);
                            if (linePlotData.getChannel() == channel) {
                                channelLabels[currentLabelsIndex] = linePlotData.getChannelLabel();
                                currentLabelsIndex++;
                                found = true;
                                break;
                            }
                        }
                        // Stops the search over collections once a label is found, so each enabled
                        // channel adds exactly one entry and currentLabelsIndex never passes
                        // numChannels.
                        if (found)
                            break;
                    }
                }
            }
            return channelLabels;
        }

        /** Returns the range of the Z sections over all the collections. */
        public synchronized int[] getRangeOfZSectionsInAllCollections() {
            int[] zRange = new int[2];
            // Starting values are the extremes so any collection range replaces them; with no
            // collections the result stays {MAX_VALUE, MIN_VALUE}.
            int minZSection = Integer.MAX_VALUE; 
            int maxZSection = Integer.MIN_VALUE;
            
            int[] collZRange;
            LinePlotCollection record;
            int numCollections = m_LinePlotRecords.size();
            
            for (int i = 0; i < numCollections; i++) {
                record = m_LinePlotRecords.elementAt(i);
                collZRange = record.getRangeOfZSectionsInCollection();
                if (collZRange[0] < minZSection)
                    minZSection = collZRange[0];
                if (collZRange[1] > maxZSection)
                    maxZSection = collZRange[1];
            }
            zRange[0] = minZSection;
            zRange[1] = maxZSection;
            return zRange;
        }
        
        /** Returns the number of z sections in all collections.  This method
         *  calculates the range covering all the z sections available in all the line plot collections.  
         *  This allows for collections to have different z sections.
        */
        public synchronized int getNumberOfZSectionsInAllCollections() {
            int numZSections = 0;

            int[] zRange = getRangeOfZSectionsInAllCollections();
            // Counts every section between the lowest and highest across collections, including
            // gaps. Ranges {2,4} and {7,9} give 9 - 2 + 1 = 8. With no collections the count is 0.
            numZSections = m_LinePlotRecords.isEmpty() ? 0 : (zRange[1] - zRange[0]) + 1;
            
            return numZSections;
        }

        /**
         * Returns the range of all the time points over all the collections. 
         */
        public synchronized int[] getRangeOfTimePointsInAllCollections() {
            int[] timeRange = new int[2];
            // Same sentinel rule as the z range: with no collections the result stays {MAX_VALUE,
            // MIN_VALUE}.
            int minTimePoint = Integer.MAX_VALUE; 
            int maxTimePoint = Integer.MIN_VALUE;
            
            int[] collTimeRange;
            LinePlotCollection record;
            int numCollections = m_LinePlotRecords.size();
            
            for (int i = 0; i < numCollections; i++) {
                record = m_LinePlotRecords.elementAt(i);
                collTimeRange = record.getRangeOfTimePointsInCollection();
                if (collTimeRange[0] < minTimePoint)
                    minTimePoint = collTimeRange[0];
                if (collTimeRange[1] > maxTimePoint)
                    maxTimePoint = collTimeRange[1];
            }
            timeRange[0] = minTimePoint;
            timeRange[1] = maxTimePoint;
            return timeRange;

        }
        
        /**
         * Returns the number of time points in all collections.  This method
         *  calculates the range covering all the time points available in all the line plot collections.  
         *  This allows for collections to have different time points.
         *  @return int
         */
        public synchronized int getNumberOfTimePointsInAllCollections() {
            int numTimePoints = 0;

            int[] timeRange = getRangeOfTimePointsInAllCollections();
            // Inclusive span across all collections, gaps counted: ranges {0,3} and {5,5} give 5 -
            // 0 + 1 = 6.
            numTimePoints = m_LinePlotRecords.isEmpty() ? 0 : (timeRange[1] - timeRange[0]) + 1;
            
            return numTimePoints;
        }


		/**
		 * Adds a listener for state changes.
		 */
		public synchronized void addChangeListener(ChangeListener listener) {
			m_ListenerList.add(ChangeListener.class, listener);
		}

		/**
		 * Removes a state change listener.
		 */
		public synchronized void removeChangeListener(ChangeListener listener) {
			m_ListenerList.remove(ChangeListener.class, listener);
		}

		/**
		 * Notify all listeners that have registered interest for notification on
		 * this event type.
		 * 
		 * @see javax.swing.event.EventListenerList
		 */
		private void _fireStateChanged() {

			// Guaranteed to return a non-null array.
			Object[] listeners = m_ListenerList.getListenerList();

			// Process the listeners last to first, notifying those
			// that are interested in this event.
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				// EventListenerList stores class and listener as alternating pairs, so the class
				// sits at even indexes and its listener at i + 1.
				if (listeners[i] == ChangeListener.class) {
					// A new event is created for each matching listener rather than once per
					// notification.
					ChangeEvent event = new ChangeEvent(this);
					((ChangeListener) listeners[i + 1]).stateChanged(event);
				}
			}
		}
}
