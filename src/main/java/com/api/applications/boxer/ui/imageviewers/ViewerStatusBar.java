/*
 * Builds the one-line text of an image viewer's status bar from a StatusBarModel: minimum, maximum
 * and mean levels, percent optimum, stage Z and the levels under the pointer. propertyChange
 * stores the model carried by an image or position event and calls _updateStatus, which queues the
 * work on the Swing event thread. There the _get* helpers each return a string fragment, and their
 * concatenation becomes the label text. One enabled channel gets the full statistics; several
 * enabled channels get a short summary plus per-channel pointer values. The three display flags
 * are set once by _init and read by every helper.
 */
package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.ui.datareview.models.StatusBarModel;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.framework.geometry.Point5D;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.image.formats.CompositeImage;
import com.api.image.formats.ScannerImage;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The ViewerStatusBar class is a status bar that appears with image viewers.  It displays the minimum, maximum, and
 * average gray level values of the current image viewed in it, as well as the optimization for the system.
 * On the right side, the X, Y, and gray level values appear updating as the mouse pointer hovers over the image that
 * is being reviewed.
 *
 * Implements java.beans.PropertyChangeListener to be able to respond to any changes in the model.
 *
 */
public class ViewerStatusBar extends JPanel implements PropertyChangeListener {

    /**
     * A single space, shown when there is no model or image, no enabled channel, or a composite
     * has no image for the channel.
     */
    private static final String DEFAULT_STATUS = " ";
    private JLabel m_Status;
    /**
     * Chooses between the labelled form ("Min: ...", "%Optimum: ...") and the bare numbers form in
     * the statistics and optimization fragments.
     */
    private boolean m_ShowLabels;
    private boolean m_IsShowingPointValues;
    private boolean m_IsShowingOptimization;
    private StatusBarModel m_Model;

    /**
     * Constructor.
     */
    public ViewerStatusBar() {
        _init(true, true, true);
    }

    /**
     * Detects changes to the model or model properties that affect this panel,
     * and updates the panel's member variables accordingly.
     * @param theEvent
     */
    public void propertyChange(PropertyChangeEvent theEvent) {
        // Both property names are handled the same way: the event's new value is taken as the
        // complete model, not as a changed field.
        if(theEvent.getPropertyName().equals("StatusBarModel.image_changed")
                || theEvent.getPropertyName().equals("StatusBarModel.position_changed")) {
            // The queued runnable reads m_Model only when it runs, so if several events arrive
            // first, it shows the model stored last.
            m_Model = (StatusBarModel)theEvent.getNewValue();
            _updateStatus();
        }
    }

    /**
     * Returns the file min, max and mean of one channel, padded to fixed widths so the monospaced
     * text stays aligned between updates.
     */
    private String _getMinMaxMean(int theChannelIndex) {
        FiveDImage aImage = m_Model.get5DImage();
        int aChannelIndex = theChannelIndex;
        // A composite holds one image per channel, looked up by channel, current Z section and
        // current time point, so the statistics are then read from that image's channel 0.
        if(aImage instanceof CompositeImage) {
            aImage = ((CompositeImage)m_Model.get5DImage()).findInMap(theChannelIndex, aImage.getCurrentZSection(), aImage.getCurrentTimePoint());
            aChannelIndex=0;
            if(aImage == null) {
                return DEFAULT_STATUS;
            }
        }
        String aMinMaxMeanString = "";
        String aMinMax = null;

        if (m_ShowLabels) {
            aMinMax = String.format("Min: %5.0f | Max: %5.0f | Mean: %6.0f",
                    Float.valueOf(aImage.getFileChannelMinValue(aChannelIndex)),
                    Float.valueOf(aImage.getFileChannelMaxValue(aChannelIndex)),
                    Float.valueOf(aImage.getFileChannelMeanValue(aChannelIndex)));
        } else {
            aMinMax = String.format("%5.0f | %5.0f | %6.0f",
                    Float.valueOf(aImage.getFileChannelMinValue(aChannelIndex)),
                    Float.valueOf(aImage.getFileChannelMaxValue(aChannelIndex)),
                    Float.valueOf(aImage.getFileChannelMeanValue(aChannelIndex)));
        }
        aMinMaxMeanString += aMinMax;

        return aMinMaxMeanString;
    }


    private String _getOptimization(int theChannelIndex) {
        String aOptimization = "";

        if (m_IsShowingOptimization) {
            FiveDImage aImage = m_Model.get5DImage();
            int aChannelIndex = theChannelIndex;
            if(aImage instanceof CompositeImage) {
                aImage = ((CompositeImage)m_Model.get5DImage()).findInMap(theChannelIndex, aImage.getCurrentZSection(), aImage.getCurrentTimePoint());
                aChannelIndex=0;
                if(aImage == null) {
                    return "";
                }
            }
            // Both the image maximum and the camera's maximum digital value have the camera bias
            // level (argument 1) taken off, so the ratio is measured over the range above bias.
            float aMaxVal = (float) (aImage.getFileChannelMaxValue(aChannelIndex) - ICScanner.getSharedInstance().getCamera().getBiasLevel(1));
            float aMaxDigiVal = (float) (ICScanner.getSharedInstance().getCamera().getMaxDigitalValue() - ICScanner.getSharedInstance().getCamera().getBiasLevel(1));

            // Clamping keeps a maximum below bias at 0% and stops a division by zero or a negative
            // range when the camera reports no usable range.
            if (aMaxVal < 0) {
                aMaxVal = 0;
            }
            if (aMaxDigiVal < 1) {
                aMaxDigiVal = 1;
            }

            // Example: file max 3300, bias 100, max digital 4095 gives 125 * 3200 / 3995 = 100.1,
            // shown as "100%"; a file max of 1700 gives 50%.
            double aPercentOptimum = 125.0f * aMaxVal / aMaxDigiVal;// 80% of the usable range counts as 100% optimum

            if (m_ShowLabels) {
                aOptimization = String.format(" | %%Optimum: %3.0f%%", Double.valueOf(aPercentOptimum));
            } else {
                aOptimization = String.format(" | %3.0f%%", Double.valueOf(aPercentOptimum));
            }
        }
        return aOptimization;
    }

    private String _getPointValues(int theX, int theY, int theChannelIndex) {
    	String aPointValues = "";

        // -1 in either coordinate means there is no pointer position, and the point fragment is
        // then empty.
        if (m_IsShowingPointValues && theX != -1 && theY != -1) {
            byte[] aBuffer = new byte[4];

            // The sample at (X, Y, current Z, current time, channel) is written into the 4-byte
            // buffer and read back as a float at offset 0; the GL shown is that float cut down to
            // an int.
            if(m_Model.get5DImage().getDataAtDomain(new Point5D(theX, theY, m_Model.get5DImage().getCurrentZSection(), m_Model.get5DImage().getCurrentTimePoint(), theChannelIndex), aBuffer)) {
                aPointValues += String.format(" | X: %4d | Y: %4d | GL:%5d", Integer.valueOf(theX), Integer.valueOf(theY), Integer.valueOf((int)m_Model.get5DImage().getByteArrayIOObject().readFloat(0, aBuffer)));
            }
        }
        return aPointValues;
    }

    private String _getPointValues(int theX, int theY) {
        String aPointValues = "";

        if (m_IsShowingPointValues && theX != -1 && theY != -1) {
            aPointValues = String.format(" | X: %4d | Y: %4d | GL: ", Integer.valueOf(theX), Integer.valueOf(theY));

            byte[] aBuffer = new byte[4];
            int aNumChannels = m_Model.get5DImage().getNumChannels();
            // Walks every channel index but adds only enabled channels whose sample read succeeds,
            // each as its trimmed channel label and integer value.
            for (int aIndex = 0; aIndex < aNumChannels; aIndex++) {
                if(m_Model.get5DImage().isChannelEnabled(aIndex) && m_Model.get5DImage().getDataAtDomain(new Point5D(theX, theY, m_Model.get5DImage().getCurrentZSection(), m_Model.get5DImage().getCurrentTimePoint(), aIndex), aBuffer)) {
                    aPointValues += String.format(" %8s:%5d", CompositeViewer.trimWvName(m_Model.get5DImage().getChannelLabel(aIndex)), (int)m_Model.get5DImage().getByteArrayIOObject().readFloat(0, aBuffer));
                    // The separator is decided by index, so " |" follows every added channel
                    // except the last channel index.
                    if(aIndex != aNumChannels - 1) {
                        aPointValues += " |";
                    }
                }
            }
        }
        return aPointValues;
    }

    private String _getZPosition(int theChannelIndex) {
        String aZPosition = "";

        // Only a ScannerImage carries a stage Z position; other image types add nothing, whatever
        // the channel.
        if(m_Model.get5DImage() instanceof ScannerImage) {
            ScannerImage aImage = (ScannerImage)m_Model.get5DImage();
            aZPosition += String.format(" | Z: %5.0f", Float.valueOf(aImage.getStagePositionZ_cc()));
        }

        return aZPosition;
    }

    /**
     * Called only from the constructor with all three flags true, so labels, optimization and
     * point values are always shown; the label uses the monospace standard font.
     */
    private void _init(boolean theShowLabels, boolean theShowPointValues, boolean theShowOpt) {
        _setShowingLabels(theShowLabels);
        _setShowingPointValues(theShowPointValues);
        _setShowingOptimization(theShowOpt);
        m_Status = new IUIStatusLabel(DEFAULT_STATUS, SwingConstants.LEFT);
        Font gridbagFont =
            IUIResources.getStandardFont(IUIResources.StandardFont.MONOSPACE);
        m_Status.setFont(gridbagFont);
        // The tooltip lists the fields in the order the single-channel text builds them.
        m_Status.setToolTipText("Minimum Intensity | Maximum Intensity | Mean Intensity | % Optimum | Z Position | X Pixel | Y Pixel | Pixel Intensity");

        this.setBorder(new EmptyBorder(8, 5, 2, 5));
        this.setLayout(new BorderLayout());
        this.add(m_Status, BorderLayout.CENTER);
    }

    private void _setShowingLabels(boolean theShow) {
        m_ShowLabels = theShow;
    }

    private void _setShowingOptimization(boolean theShow) {
        m_IsShowingOptimization = theShow;
    }

    private void _setShowingPointValues(boolean theShow) {
        m_IsShowingPointValues = theShow;
    }

    /**
     * Updates this panel's components according to the model.
     * Swing is single-threaded, therefore these updates are done
     * with invokeLater().
     */
    private void _updateStatus() {
        // The whole update runs on the event thread, so m_Status is only changed there, and the
        // helpers read the model there as well.
        SwingUtilities.invokeLater(
          new Runnable() {

            public void run() {
              if (m_Model != null && m_Model.get5DImage() != null) {
                  StringBuffer aSb = new StringBuffer();
                  int aNumChannelsEnabled = m_Model.get5DImage().getNumEnabledChannels();
                  // Example: with channels 0 to 2 and only channel 1 enabled, all fragments use
                  // channel 1; with two enabled the text starts " Color Image | 3 Channels".
                  if(aNumChannelsEnabled == 1) {
                      int aFirstEnabledChannel = m_Model.get5DImage().getFirstEnabledChannel();
                      aSb.append(_getMinMaxMean(aFirstEnabledChannel));
                      aSb.append(_getOptimization(aFirstEnabledChannel));
                      aSb.append(_getZPosition(aFirstEnabledChannel));
                      aSb.append(_getPointValues(m_Model.getX(), m_Model.getY(), aFirstEnabledChannel));
                      m_Status.setText(aSb.toString());
                  }
                  else if(aNumChannelsEnabled > 1) {
                      aSb.append(" Color Image | " + m_Model.get5DImage().getNumChannels() + " Channels");
                      aSb.append(_getPointValues(m_Model.getX(), m_Model.getY()));
                      m_Status.setText(aSb.toString());
                  }
                  else {
                      m_Status.setText(DEFAULT_STATUS);
                  }
              }
              else {
                  m_Status.setText(DEFAULT_STATUS);
              }

            }
          });
    }



} // End ViewerStatusBar class
