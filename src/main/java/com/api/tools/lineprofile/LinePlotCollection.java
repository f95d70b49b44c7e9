/*
 * Holds a list of line-profile plots that share one line and answers two kinds of question about
 * them. Geometry questions (length, end points, angle, band settings) are read from the first plot
 * only, with a fixed default when the list is empty. Channel, Z-section and time-point questions
 * scan every plot. The channel helpers build on one another: the index and label arrays are sized
 * by the channel count, which is taken from the enabled-flag array.
 */
package com.api.tools.lineprofile;

import java.awt.Point;
import java.util.Vector;

/**
 * A collection of LinePlotData objects; line geometry queries are answered
 * from the first plot in the collection.
 *
 * @see LinePlotData
 */

public class LinePlotCollection implements Cloneable {

    /**
     * Plots are kept in insertion order. Index 0 is the plot that every geometry getter reads, so
     * adding or removing plots can change what those getters report.
     */
    private final Vector<LinePlotData> m_LinePlots;
    private final LinePlotCollectionType m_CollectionType;

    /**
     * Only labels the collection. Nothing here branches on the type except clone, which carries it
     * over to the copy.
     */
    public static enum LinePlotCollectionType {

        ONE_Z__ONE_T__MULTIPLE_C, MULTIPLE_Z__ONE_T__MULTIPLE_C, ONE_Z__MULTIPLE_T__MULTIPLE_C
    }

    public LinePlotCollection(LinePlotCollectionType type) {
        m_LinePlots = new Vector<LinePlotData>();
        m_CollectionType = type;
    }

    public synchronized void addLinePlot(LinePlotData linePlot) {

        m_LinePlots.add(linePlot);
    }

    public synchronized LinePlotData getLinePlot(int plotIndex) {

        return m_LinePlots.elementAt(plotIndex);
    }

    public LinePlotCollectionType getCollectionType() {

        return m_CollectionType;
    }

    public synchronized void clear() {

        m_LinePlots.removeAllElements();
    }

    public synchronized int getNumLinePlots() {

        return m_LinePlots.size();
    }

    /**
     * Like the other single-plot getters below, this returns the first plot's value, or a default
     * (0, 0.0f or null) when there are no plots.
     */
    public int getDataLength() {

        int dataLength = 0;

        if (m_LinePlots.size() > 0) {

            dataLength = m_LinePlots.elementAt(0).getDataLength();
        }

        return dataLength;
    }

    public float getLineLength() {

        float lineLength = 0.0f;

        if (m_LinePlots.size() > 0) {

            lineLength = m_LinePlots.elementAt(0).getLineLength();
        }

        return lineLength;
    }

    public String getLineLengthString() {

        String lineLengthString = null;
        
        if (m_LinePlots.size() > 0) {

            lineLengthString = m_LinePlots.elementAt(0).getLineLengthString();
        }
        
        return lineLengthString;
    }
    
    public Point getStartPoint() {
        
        Point startPoint = null;
        
        if (m_LinePlots.size() > 0) {

            startPoint = m_LinePlots.elementAt(0).getStartPoint();
        }
        
        return startPoint;
    }
    
    /**
     * Both an empty collection and a first plot with no start point give the placeholder "(?,?)".
     * A point (3,7) gives "(3,7)".
     */
    public String getStartPointString() {
        
        String startPointString = null;
        
        if (m_LinePlots.size() > 0) {
            
            Point startPoint = m_LinePlots.elementAt(0).getStartPoint();
            if (startPoint != null) {
                startPointString = "(" + startPoint.x + "," + startPoint.y + ")";
            } else {
                startPointString = "(?,?)";
            }
        } else {
            startPointString = "(?,?)";
        }
        
        return startPointString;
    }
    
    public Point getEndPoint() {
        
        Point endPoint = null;
        
        if (m_LinePlots.size() > 0) {

            endPoint = m_LinePlots.elementAt(0).getEndPoint();
        }
        
        return endPoint;
    }
    
    public String getEndPointString() {
        
        String endPointString = null;

        if (m_LinePlots.size() > 0) {
            
            Point endPoint = m_LinePlots.elementAt(0).getEndPoint();
            if (endPoint != null) {
                endPointString = "(" + endPoint.x + "," + endPoint.y + ")";
            } else {
                endPointString = "(?,?)";
            }
        } else {
            endPointString = "(?,?)";
        }
        
        return endPointString;
    }
    
    public String getLineLengthUnitAbbreviation() {

        String unitAbbreviation = null;

        if (m_LinePlots.size() > 0) {

            unitAbbreviation = m_LinePlots.elementAt(0).getLineLengthUnitAbbreviation();
        }

        return unitAbbreviation;
    }

    public float getLineAngle() {

        float lineAngle = 0.0f;

        if (m_LinePlots.size() > 0) {

            lineAngle = m_LinePlots.elementAt(0).getLineAngle();
        }

        return lineAngle;
    }

    public int getNumberLinesInBand() {

        int lineAngle = 0;

        if (m_LinePlots.size() > 0) {

            lineAngle = m_LinePlots.elementAt(0).getNumberLinesInBand();
        }

        return lineAngle;
    }

    public LinePlotData.BandProcessingMethod getBandProcessingMethod() {

        LinePlotData.BandProcessingMethod bandProcessingMethod = null;

        if (m_LinePlots.size() > 0) {

            bandProcessingMethod = m_LinePlots.elementAt(0).getBandProcessingMethod();
        }

        return bandProcessingMethod;
    }

    /**
     * Returns one flag per channel number from 0 to 14, set to true for every channel that at
     * least one plot uses. Several plots on the same channel set the same flag only once.
     */
    public synchronized boolean[] getEnabledChannelsInCollection() {

        // one flag per possible channel
        boolean[] enabledChannels = new boolean[15];
        int i;
        
        for (i = 0; i < 15; ++i) {

            enabledChannels[i] = false;
        }
        
        int numLinePlots = m_LinePlots.size();
        for (i = 0; i < numLinePlots; ++i) {
            
            // A plot whose channel is negative or 15 or above throws
            // ArrayIndexOutOfBoundsException here, and that exception also reaches every method
            // that calls this one.
            enabledChannels[m_LinePlots.elementAt(i).getChannel()] = true;
        }
        
        return enabledChannels;
    }

    /**
     * Lists the used channel numbers in ascending order. For example, plots on channels 2, 0 and 2
     * give flags true at 0 and 2, so the count is 2 and the result is [0, 2].
     */
    public synchronized int[] getChannelIndexesInCollection() {

        // Build channel indexes (c) of enabled channels
        int[] channelIndex = new int[getNumberChannelsInCollection()];
        // The flags are computed a second time here, separately from the count. The array size and
        // the number of true flags agree only because both come from the same plots under this
        // object's lock.
        boolean[] enabledChannels = getEnabledChannelsInCollection();
        int index = 0;
        for (int c = 0; c < enabledChannels.length; c++) {

            if (enabledChannels[c]) {

                channelIndex[index++] = c;
            }
        }
        return channelIndex;
    }

    public synchronized int getNumberChannelsInCollection() {

        int numChannels = 0;

        boolean[] enabledChannels = getEnabledChannelsInCollection();
        for (boolean c : enabledChannels) {

            if (c) {

                numChannels++;
            }
        }

        return numChannels;
    }

    /**
     * Gives one label per used channel, in ascending channel order, matching the positions of
     * getChannelIndexesInCollection.
     */
    public synchronized String[] getChannelLabelsInCollection() {

        int numberChannelsInCollection = getNumberChannelsInCollection();
        boolean[] enabledChannels = getEnabledChannelsInCollection();

        String[] channelLabels = new String[numberChannelsInCollection];
        int index = 0;

        int numLinePlots = m_LinePlots.size();
        for (int c = 0; c < enabledChannels.length; c++) {

            if (enabledChannels[c]) {

                for (int i = 0; i < numLinePlots; ++i) {

                    LinePlotData linePlot = m_LinePlots.elementAt(i);

                    // When several plots share a channel, the label comes from the earliest one
                    // added, and the break skips the rest.
                    if (linePlot.getChannel() == c) {

                        channelLabels[index++] = linePlot.getChannelLabel();
                        break;
                    }
                }
            }
        }

        return channelLabels;
    }

    /**
     * Returns {lowest, highest} Z-section over all plots. With no plots the loop never runs, so
     * the result stays {Integer.MAX_VALUE, Integer.MIN_VALUE}.
     */
    public synchronized int[] getRangeOfZSectionsInCollection() {

        int[] range = new int[2];
        int rangeMin = Integer.MAX_VALUE;
        int rangeMax = Integer.MIN_VALUE;
        int sectionNum;
        int i;
        
        int numLinePlots = m_LinePlots.size();
        for (i = 0; i < numLinePlots; ++i) {

            sectionNum = m_LinePlots.elementAt(i).getZSection();

            if (sectionNum < rangeMin) {

                rangeMin = sectionNum;
            }
            if (sectionNum > rangeMax) {

                rangeMax = sectionNum;
            }
        }
        range[0] = rangeMin;
        range[1] = rangeMax;

        return range;
    }

    public synchronized int getNumberOfZSectionsInCollection() {

        int numSec = 0;
        int[] range = getRangeOfZSectionsInCollection();
        // Counts every section between the lowest and highest, whether or not a plot exists for
        // it. For example, plots on sections 2 and 5 give (5 - 2) + 1 = 4.
        numSec = (range[1] - range[0]) + 1;

        return numSec;
    }

    /**
     * Works the same way as the Z-section range, using each plot's time point. An empty collection
     * gives {Integer.MAX_VALUE, Integer.MIN_VALUE}.
     */
    public synchronized int[] getRangeOfTimePointsInCollection() {

        int[] range = new int[2];
        int rangeMin = Integer.MAX_VALUE;
        int rangeMax = Integer.MIN_VALUE;
        int timePoint;
        int i;
        
        int numLinePlots = m_LinePlots.size();
        for (i = 0; i < numLinePlots; ++i) {

            timePoint = m_LinePlots.elementAt(i).getTimePoint();

            if (timePoint < rangeMin) {

                rangeMin = timePoint;
            }

            if (timePoint > rangeMax) {

                rangeMax = timePoint;
            }
        }

        range[0] = rangeMin;
        range[1] = rangeMax;

        return range;
    }

    public synchronized int getNumberOfTimePointsInCollection() {

        int numPoints = 0;
        int[] range = getRangeOfTimePointsInCollection();
        // Counts the span inclusively. For example, time points 0 and 9 give 10, even if only
        // those two plots exist.
        numPoints = (range[1] - range[0]) + 1;

        return numPoints;
    }
    
    @Override
    public final synchronized Object clone() {
    
        // Builds a new collection with the same type and a new list, but the list holds the same
        // LinePlotData objects, not copies. A change made to a plot through either collection is
        // seen by both. Clearing or adding plots in one does not affect the other.
        LinePlotCollection copyObject = new LinePlotCollection(m_CollectionType);
        
        int numLinePlots = m_LinePlots.size();
        for (int i = 0; i < numLinePlots; ++i) {
            
            copyObject.addLinePlot(m_LinePlots.elementAt(i));
        }
        
        return copyObject;
    }
}
