package com.api.applications.boxer.ui.datareview.models;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.events.DataReviewEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.ui.components.DataReviewInternalFrameToolBar;
import com.api.scripting.IJySettings;
import com.api.scripting.IJyTimePoint;
import com.api.scripting.IJyTimeSchedule;
import com.api.scripting.IJyWell;
import com.api.scripting.impl_p.JyImageStack;
import com.api.scripting.impl_p.JySettings;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class DataReviewViewerModel.
 */
public class DataReviewViewerModel implements IDataReviewViewerModel {

    /**
     * Image stack displayed in the data review window.
     */
    protected ImageStack m_ImageStack = null;
    /**
     * Well id displayed in the data review window.
     */
    protected String m_WellId = "";
    /**
     * The index of the displayed field of view in the data review window.
     */
    protected int m_DRFieldIndex = 0;
    /**
     * The index of the displayed temporal section in the data review window.
     */
    protected int m_DRTimeIndex = 0;
    /**
     * The index of the displayed z section in the data review window.
     */
    protected int m_DRZIndex = 0;
    /**
     * The index of the displayed wavelength image in the data review window.
     */
    protected int m_DRChannelIndex = -1;
    /**
     * The displayed channel in the data review window.
     */
    protected String m_DRChannel;
    /**
     * True while this view follows the shared navigation of other slaved views; setSlaved fires
     * SLAVE_STATE_PROPERTY on each change.
     */
    protected boolean m_IsSlaved = false;

    /** Flag to indicate that this data view is in focus. */
    protected boolean m_IsFocusWindow = false;

    /** Array of listeners. */
    protected final PropertyChangeSupport pcs = new java.beans.PropertyChangeSupport(this);

    /** Flag to block all actions. */
    private boolean m_NoActions = false;

    /**
     * Holds no resources of its own, so there is nothing to release here.
     */
    @Override
    public void release() {

    }

    /**
     * Gets the image stack displayed in this window.
     *
     * @return the image stack
     */
    @Override
    public ImageStack getDRImageStack() {

        return m_ImageStack;
    }

    /**
     * Sets the image stack to be displayed in this window. This method fires
     * an image stack change event.
     *
     * @param is the new image stack to be displayed in this window.
     */
    @Override
    public void setDRImageStack(ImageStack is) {

        if (m_ImageStack != is) {
            ImageStack oldStack = m_ImageStack;
            m_ImageStack = is;
            // The new value passed to listeners is this model, not the stack, so listeners read
            // the current state from the model itself.
            pcs.firePropertyChange(IMAGE_STACK_PROPERTY, oldStack, this);
        }
    }

    /**
     * Gets the current position of the field in the data review window.
     *
     * @return field position of the field of view.
     */
    @Override
    public int getDRFieldIndex() {

        return m_DRFieldIndex;
    }

    /**
     * Sets the current position of the field in the data review window. This
     * method fires a field change event.
     *
     * @param fi position of the field of view.
     */
    @Override
    public void setDRFieldIndex(int fi) {

        if (m_DRFieldIndex != fi) {
            m_DRFieldIndex = fi;
            // The old value is null, so PropertyChangeSupport always delivers the event; the
            // equality guard above is what suppresses repeats.
            pcs.firePropertyChange(F_INDEX_PROPERTY, null, this);
        }
    }

    /**
     * Gets the current temporal position in the data review window.
     *
     * @return the temporal index.
     */
    @Override
    public int getDRTimeIndex() {

        return m_DRTimeIndex;
    }

    /**
     * Gets the current temporal value in the data review window.
     *
     * @return the temporal index in sec. If there is no time schedule in the protocol, sec = -1.
     */
    @Override
    public double getDRTimeValue_sec() {

        // -1 means no time is known: no stack, no protocol, no schedule, the third scan mode, or
        // an index outside the active time points.
        double sec = -1;

        if (m_ImageStack != null) {
            AcquisitionProtocol protocol = m_ImageStack.getProtocol();
            if (protocol != null) {
                IJySettings settings = new JySettings(protocol);
                // The schedule mode at index 2 of TIME_SERIES_SCAN_MODES is treated as having no
                // per-point times.
                if ((settings.getTimeSchedule() != null) &&
                        (!settings.getTimeSchedule().getModeName().equalsIgnoreCase(IJyTimeSchedule.TIME_SERIES_SCAN_MODES[2]))) {
                    // get a time point (take care about an amount of the time points)
                    List<IJyTimePoint> timePoints = settings.getTimeSchedule().getActiveTimePoints();
                    // The stored index is not clamped by its setter, so it is bounds-checked here
                    // before the list lookup.
                    if ((m_DRTimeIndex >= 0) && (m_DRTimeIndex < timePoints.size())) {
                        // Milliseconds to seconds, e.g. 2500 ms gives 2.5 s.
                        sec = timePoints.get(m_DRTimeIndex).getTime_msec() / 1000.0;
                    }
                }
            }
        }

        return sec;
    }

    /**
     * Sets the current temporal position in the data review window. This method fires a
     * t change event.
     *
     * @param ti temporal index.
     */
    @Override
    public void setDRTimeIndex(int ti) {

        if (m_DRTimeIndex != ti) {
            m_DRTimeIndex = ti;
            pcs.firePropertyChange(T_INDEX_PROPERTY, null, this);
        }
    }

    /**
     * Gets the z section index in the data review window, limited to the last
     * available z section.
     *
     * @return z section index in the data review window.
     */
    @Override
    public int getDRZIndex() {

        // Clamps on read rather than on write, so a z index kept from a channel with more sections
        // is still remembered. With 5 sections and a stored index of 7, this returns 4.
        return Math.min(m_DRZIndex, getDRNumberOfZSections() - 1);
    }

    /**
     * Sets the z section index in the data review window. This method fires a z
     * index change event.
     *
     * @param zi z section index.
     */
    @Override
    public void setDRZIndex(int zi) {

        if (m_DRZIndex != zi) {
            m_DRZIndex = zi;
            pcs.firePropertyChange(Z_INDEX_PROPERTY, null, this);
        }
    }

    /**
     * Gets the index of the data review window displayed wavelength.
     *
     * @return the index of the displayed wavelength.
     */
    @Override
    public int getDRChannelIndex() {

        return m_DRChannelIndex;
    }

    /**
     * Gets the data review window displayed wavelength.
     *
     * @return the displayed wavelength, or null if not set.
     */
    @Override
    public String getDRChannel() {

        return m_DRChannel;
    }

    /**
     * Sets the index of the displayed wavelength in data review.
     *
     * @param wi index to be displayed.
     * @param wl wavelength to be displayed.
     */
    @Override
    public void setDRChannelIndex(int wi, String wl) {

        setDRChannelIndex(wi, wl, true);
    }

    /**
     * Sets the index of the displayed wavelength in data review.
     *
     * @param wi   index to be displayed.
     * @param wl   wavelength to be displayed.
     * @param fire optional event fire.
     */
    @Override
    public void setDRChannelIndex(int wi, String wl, boolean fire) {

        // A null current channel name counts as unchanged unless the index differs, so moving from
        // null to a name at the same index does not update anything.
        if ((m_DRChannelIndex != wi)
                || ((m_DRChannel != null) && (!m_DRChannel.equals(wl)))) {

            m_DRChannelIndex = wi;
            m_DRChannel = wl;

            // The new channel may have fewer z sections, so z is pulled back to the last valid
            // section. This fires its own Z event before the channel event.
            if (m_DRZIndex >= getDRNumberOfZSections()) {
                setDRZIndex(Math.max(0, getDRNumberOfZSections() - 1));
            }

            if (fire) {
                pcs.firePropertyChange(WV_INDEX_PROPERTY, null, this);
            }
        }
    }

    /**
     * Sets the indices of displayed field, wavelength, time, and z section in the data review window.
     * This method fires a IWFZT change event.
     *
     * @param iWf Field of view position to be displayed.
     * @param iTc Temporal position to be displayed.
     * @param iWv Index of the wavelength to be displayed.
     * @param iZ  Z section to be displayed.
     */
    @Override
    public void setDRFTCZIndices(int iWf, int iTc, int iWv, int iZ) {

        // Sets all four indices in one step and fires a single DATA_RESET event instead of one
        // event per index. The channel name is left unchanged.
        if ((iWf != m_DRFieldIndex)
                || (iTc != m_DRTimeIndex)
                || (iWv != m_DRChannelIndex)
                || (iZ != m_DRZIndex)) {

            m_DRFieldIndex = iWf;
            m_DRTimeIndex = iTc;
            m_DRChannelIndex = iWv;
            m_DRZIndex = iZ;

            pcs.firePropertyChange(DATA_RESET_PROPERTY, null, this);
        }
    }

    /**
     * Sets the image stack, well and the indices of displayed field, z section and time in the data review window.
     * This method fires a IWFZT change event.
     *
     * @param is  Image Stack to be displayed.
     * @param wi  Well Id to be displayed.
     * @param iWf Field of view position to be displayed.
     * @param iZ  Z section to be displayed.
     * @param iTc Temporal position to be displayed.
     */
    @Override
    public void setDRIWFZTIndices(
            ImageStack is,
            String wi,
            int iWf,
            int iZ,
            int iTc) {

        // The well id is compared by reference, so an equal but distinct string still counts as a
        // change and triggers a reset event.
        if ((m_ImageStack != is)
                || (m_WellId != wi)
                || (iWf != m_DRFieldIndex)
                || (iTc != m_DRTimeIndex)
                || (iZ != m_DRZIndex)) {

            m_ImageStack = is;
            m_WellId = wi;
            m_DRFieldIndex = iWf;
            m_DRZIndex = iZ;
            m_DRTimeIndex = iTc;

            pcs.firePropertyChange(DATA_RESET_PROPERTY, null, this);
        }
    }

    /**
     * Gets the active well id.
     *
     * @return the active well id.
     * @see #m_WellId
     */
    @Override
    public String getDRWellId() {

        return m_WellId;
    }

    /**
     * Sets the active well id. If the well is different from the current well,
     * the event is triggered
     *
     * @param well the new well id of the displayed field in data review.
     * @see #m_WellId
     */
    @Override
    public void setDRWellId(String well) {

        // While the current well id is null this setter never updates it; only the bulk setters
        // can replace a null id.
        if ((m_WellId != null) && (!m_WellId.equals(well))) {
            m_WellId = well;
            pcs.firePropertyChange(WELLID_PROPERTY, null, this);
        }
    }

    /**
     * Gets the scanned wells in data review.
     *
     * @return the list of the scanned wells.
     */
    @Override
    public List<IJyWell> getDRScannedWells() {

        // Returns an empty list, never null, when no stack is loaded.
        List<IJyWell> wells = new ArrayList<>();
        if (m_ImageStack != null) {
            wells = new JyImageStack(m_ImageStack).getScannedWells();
        }

        return wells;
    }

    /**
     * Gets the number of channels in data acquisition protocol.
     *
     * @return the number of channels in data acquisition protocol
     */
    @Override
    public int getDRNumberOfChannels() {

        int n = 0;

        if (m_ImageStack != null) {
            AcquisitionProtocol protocol = m_ImageStack.getProtocol();
            if (protocol != null) {
                IJySettings settings = new JySettings(protocol);
                n = settings.getChannels().size();
            }
        }

        return n;
    }

    /**
     * Gets the number of fields in data acquisition protocol.
     *
     * @return the number of fields in data acquisition protocol
     */
    @Override
    public int getDRNumberOfFields() {

        // Defaults to one field when there is no stack or protocol, whereas the channel count
        // defaults to zero.
        int n = 1;

        if (m_ImageStack != null) {
            AcquisitionProtocol protocol = m_ImageStack.getProtocol();
            if (protocol != null) {
                IJySettings settings = new JySettings(protocol);
                n = settings.getFields().size();
            }
        }

        return n;
    }

    /**
     * Gets the number of active time points in data acquisition protocol.
     *
     * @return the number of active time points in data acquisition protocol
     */
    @Override
    public int getDRNumberOfActiveTimePoints() {

        int n = 1;

        if (m_ImageStack != null) {
            AcquisitionProtocol protocol = m_ImageStack.getProtocol();
            if (protocol != null) {
                IJySettings settings = new JySettings(protocol);
                // When the schedule is disabled, a single time point is reported even if active
                // points are defined.
                if (settings.getTimeSchedule().isEnabled()) {
                    n = settings.getTimeSchedule().getActiveTimePoints().size();
                }
            }
        }

        return n;
    }

    /**
     * Gets the number of time points in data acquisition protocol.
     *
     * @return the number of time points in data acquisition protocol
     */
    @Override
    public int getDRNumberOfTimePoints() {

        int n = 1;

        if (m_ImageStack != null) {
            AcquisitionProtocol protocol = m_ImageStack.getProtocol();
            if (protocol != null) {
                IJySettings settings = new JySettings(protocol);
                n = settings.getTimeSchedule().getTimePoints().size();
            }
        }

        return n;
    }

    /**
     * Gets the number of z sections in data acquisition protocol.
     *
     * @return the number of z sections in data acquisition protocol
     */
    @Override
    public int getDRNumberOfZSections() {

        int n = 1;

        if (m_ImageStack != null) {
            // A negative channel index means no channel is selected, so the largest z count over
            // all channels is used instead.
            if (m_DRChannelIndex >= 0) {
                AcquisitionProtocol protocol = m_ImageStack.getProtocol();
                if (protocol != null) {
                    n = DataReviewInternalFrameToolBar.findZSliceByWavlengthIndex(m_DRChannelIndex, protocol);
                }
            } else {
                n = _getMaxNumberOfZSections();
            }
        }

        return n;
    }

    /**
     * Gets the max number of z sections in the image stack.
     *
     * @return the max number of z sections in the image stack.
     */
    @Override
    public int getDRMaxNumberOfZSections() {

        int n = 1;

        if (m_ImageStack != null) {
            n = m_ImageStack.findLargestZOfAllWavelengths();
        }

        return n;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {

        pcs.addPropertyChangeListener(l);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {

        pcs.removePropertyChangeListener(l);
    }

    /**
     * Utility method to calculate the max number of z sections.
     *
     * @return the max number of z sections.
     */
    protected int _getMaxNumberOfZSections() {

        int n = 1;

        if (m_ImageStack != null) {
            AcquisitionProtocol protocol = m_ImageStack.getProtocol();
            if (protocol != null) {
                // The count is recomputed on every pass of the loop, building settings each time;
                // n starts at 1, so the result is never below one.
                for (int i = 0; i < getDRNumberOfChannels(); i++) {
                    n = Math.max(n, DataReviewInternalFrameToolBar.findZSliceByWavlengthIndex(i, protocol));
                }
            }
        }

        return n;
    }

    //////////////////////////////////////////////////////
    // Model methods.
    //////////////////////////////////////////////////////
    @Override
    public boolean setDRModel(IDataReviewViewerModel drm) {

        return setDRModel(drm, true);
    }

    @Override
    public boolean setDRModel(IDataReviewViewerModel drm, boolean fire) {

        boolean change = false;
        if (drm == null) {
            return change;
        }

        // check that things are diferent
        ImageStack is = drm.getDRImageStack();
        String wi = drm.getDRWellId();
        int iWf = drm.getDRFieldIndex();
        int iZ = drm.getDRZIndex();
        int iTc = drm.getDRTimeIndex();
        String wn = drm.getDRChannel();
        int wi2 = drm.getDRChannelIndex();

        // References are compared, not contents, for the stack, well id and channel name.
        if ((m_ImageStack != is)
                || (m_WellId != wi)
                || (m_DRFieldIndex != iWf)
                || (m_DRZIndex != iZ)
                || (m_DRTimeIndex != iTc)
                || (m_DRChannelIndex != wi2)
                || (m_DRChannel != wn)) {

            // Copies the other model's z index as returned by its getter, which is already clamped
            // to that model's section count.
            m_ImageStack = is;
            m_WellId = wi;
            m_DRFieldIndex = iWf;
            m_DRChannelIndex = wi2;
            m_DRChannel = wn;
            m_DRZIndex = iZ;
            m_DRTimeIndex = iTc;

            change = true;

            if (fire) {
                pcs.firePropertyChange(DATA_RESET_PROPERTY, null, this);
            }
        }

        return change;
    }

    @Override
    public boolean isSlaved() {
        return m_IsSlaved;
    }

    @Override
    public void setSlaved(boolean is) {
        if (m_IsSlaved != is) {
            m_IsSlaved = is;

            // The old value is always the opposite of the new one, so the event is always
            // delivered.
            pcs.firePropertyChange(SLAVE_STATE_PROPERTY, !m_IsSlaved, m_IsSlaved);
        }
    }

    @Override
    public void setAllSlaved(boolean is) {
        // Stores nothing; it only broadcasts the request so that listeners update their own slaved
        // state.
        pcs.firePropertyChange(SLAVE_ALL_PROPERTY, !is, is);
    }

    @Override
    public boolean isFocusWindow() {
        return m_IsFocusWindow;
    }

    @Override
    public void setFocusWindow(boolean is) {
        if (m_IsFocusWindow != is) {
            m_IsFocusWindow = is;

            pcs.firePropertyChange(FOCUS_WINDOW_PROPERTY, !m_IsFocusWindow, m_IsFocusWindow);

            // Besides notifying local listeners, focus changes are also announced application-wide
            // through EventNotifier.
            EventNotifier.getInstance().notifyDataReviewRequest(DataReviewEvent.DATA_REVIEW_FOCUS_WINDOW_CHANGED, this, null);
        }
    }

    /**
     * Fires a current window change event.
     */
    @Override
    public void notifyCurrentChanged() {
        // The new value is null and the old value is this model, so the two values always differ
        // and the event is always delivered.
        pcs.firePropertyChange(CURRENT_WINDOW_PROPERTY, this, null);
    }

    @Override
    public void setNoPropagation(boolean noactions) {
        // Only stores the flag; callers read it through isNoActions.
        m_NoActions = noactions;
    }

    @Override
    public boolean isNoActions() {
        return m_NoActions;
    }

    @Override
    public String toString() {
        String res = "";

        res = "ImageStack=" + ((m_ImageStack != null) ? m_ImageStack.toString() : "Null");
        res += "; WellId=" + ((m_WellId != null) ? m_WellId : "Null");
        res += "; FieldIndex=" + m_DRFieldIndex;
        res += "; ChannelIndex=" + m_DRChannelIndex;

        return res;
    }

    private static double _getTimeValue_sec(int dataTimeIndex, AcquisitionProtocol protocol) {

        double sec = -1;

        // check a time schedule in protocol
        IJySettings settings = new JySettings(protocol);
        // Same rule as getDRTimeValue_sec, but for a given protocol and index instead of this
        // model's state.
        if ((settings.getTimeSchedule() != null) &&
                ((!settings.getTimeSchedule().getModeName().equalsIgnoreCase(IJyTimeSchedule.TIME_SERIES_SCAN_MODES[2])))) {
            // get a time point (take care about an amount of the time points)
            List<IJyTimePoint> timePoints = settings.getTimeSchedule().getActiveTimePoints();
            if ((dataTimeIndex >= 0) && (dataTimeIndex < timePoints.size())) {
                sec = timePoints.get(dataTimeIndex).getTime_msec() / 1000.0;
            }
        }

        return sec;
    }

    /**
     * Generate a formatted time label for the current time point from data model.
     *
     * @param dataModel model data
     * @return String formatted time label in sec.
     */
    public static String formattedTimeLabel(IDataReviewViewerModel dataModel) {

        // dataModel is dereferenced here, before the null check below, so the check never guards
        // this line. Labels are 1-based: index 0 becomes "Time Point 001".
        int dataTimeIndex = dataModel.getDRTimeIndex() + 1;
        double sec = -1;

        if (dataModel != null) {
            sec = dataModel.getDRTimeValue_sec();
        }

        if (sec >= 0.0) {
            // Example: index 4 at 12.5 s gives "Time Point 005 (12.50s)". The decimal separator
            // follows the default locale.
            return String.format("Time Point %03d (%.2fs)", dataTimeIndex, sec);
        } else {
            return String.format("Time Point %03d", dataTimeIndex);
        }
    }

    /**
     * Generate a formatted time label for the current time point from data model.
     *
     * @param dataModel model data
     * @param protocol  acquisition protocol
     * @return String formatted time label in sec.
     */
    public static String formattedTimeLabel(IDataReviewViewerModel dataModel, AcquisitionProtocol protocol) {

        // The protocol is supplied by the caller rather than taken from the model's own stack.
        int dataTimeIndex = dataModel.getDRTimeIndex();
        double sec = _getTimeValue_sec(dataTimeIndex, protocol);

        if (sec >= 0.0) {
            return String.format("Time Point %03d (%.2fs)", (dataTimeIndex + 1), sec);
        } else {
            return String.format("Time Point %03d", (dataTimeIndex + 1));
        }
    }

}
