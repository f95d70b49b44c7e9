package com.api.applications.boxer.ui.datareview.models;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.scripting.IJyWell;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * A data model for data review viewers.
 */
public interface IDataReviewViewerModel {

    /**
     * Acquisition State.
     */
    String s_AcquisitionState = "Acquisition State";
    /**
     * Display-setting name, used alongside s_AcquisitionState.
     */
    String s_DisplayAllFields = "Display All Fields";
    String s_Thumbnails = "Thumbnails";

    /**
     * Z Control Property Names.
     */
    String s_ZFocusPosition = "Z Focus Position";

    /**
     * Image Statistics Property Names.
     */
    String s_MinimumIntensity = "Minimum Intensity";
    /**
     * Further image-statistics names; each is a display label used as a key.
     */
    String s_MaximumIntensity = "Maximum Intensity";
    String s_MeanIntensity = "Mean Intensity";
    String s_CellCount = "Cell Count";

    /**
     * Annotation Overlay Names.
     */
    String s_TimeStamp = "Time Stamp";

    /**
     * Image stack has changed.
     */
    String IMAGE_STACK_PROPERTY = "DataReview.image_stack_change";
    /**
     * WellId has changed.
     */
    String WELLID_PROPERTY = "DataReview.wellid_change";
    /**
     * Field index has changed.
     */
    String F_INDEX_PROPERTY = "DataReview.f_change";
    /**
     * Wavelength index has changed.
     */
    String WV_INDEX_PROPERTY = "DataReview.wv_change";
    /**
     * Temporal index has changed.
     */
    String T_INDEX_PROPERTY = "DataReview.t_change";
    /**
     * Z section index has changed.
     */
    String Z_INDEX_PROPERTY = "DataReview.z_change";
    /**
     * Several of image stack, WellId and indices have changed at once.
     */
    String DATA_RESET_PROPERTY = "DataReview.iwfctz_change";
    /**
     * Well information has changed.
     */
    String WELLINFO_PROPERTY = "DataReview.well_info_change";
    /**
     * Image stack has been updated.
     */
    String IMAGE_STACK_UPDATE_PROPERTY = "DataReview.image_stack_update";
    /**
     * Slave state has changed.
     */
    String SLAVE_STATE_PROPERTY = "DataReview.slave_state";
    /**
     * All Slave state was changed.
     */
    String SLAVE_ALL_PROPERTY = "DataReview.slave_all";
    /**
     * Focus has been changed.
     */
    String FOCUS_WINDOW_PROPERTY = "DataReview.focus";
    /** New Current Window. */
    String CURRENT_WINDOW_PROPERTY = "DataReivew.current_changed";

    // ------------------------------------------
    // Well position in the field.
    // ------------------------------------------
    /**
     * Center position.
     */
    int WELL_POSITION_CENTER = 0;
    /**
     * Top well position.
     */
    int WELL_POSITION_TOP = 1;
    /**
     * Bottom well position.
     */
    int WELL_POSITION_BOTTOM = 2;
    /**
     * Left well position.
     */
    int WELL_POSITION_LEFT = 4;
    /**
     * Right well position.
     */
    int WELL_POSITION_RIGHT = 8;

    /**
     * Called when the viewer is discarded, so the model can drop any held resources.
     */
    void release();

    // ------------------------------------------
    // Getter and Setter methods.
    // ------------------------------------------
    /**
     * Gets the image stack displayed in this window.
     *
     * @return the image stack
     */
    ImageStack getDRImageStack();

    /**
     * Sets the image stack to be displayed in this window. This method fires
     * an image stack change event.
     *
     * @param is the new image stack to be displayed in this window.
     */
    void setDRImageStack(ImageStack is);

    /**
     * Gets the active well id.
     *
     * @return the active well id.
     */
    String getDRWellId();

    /**
     * Sets the active well id. If the well is different from the current well,
     * the event is triggered
     *
     * @param s the new well id displayed in data review.
     */
    void setDRWellId(String s);

    /**
     * Gets the current position of the field in the data review window.
     *
     * @return field position of the field of view.
     */
    int getDRFieldIndex();

    /**
     * Sets the current position of the field in the data review window. This
     * method fires a field change event.
     *
     * @param f position of the field of view.
     */
    void setDRFieldIndex(int f);

    /**
     * Gets the current temporal position in the data review window.
     *
     * @return the temporal index.
     */
    int getDRTimeIndex();

    /**
     * Gets the current temporal value in the data review window.
     *
     * @return the temporal index in sec. If there is no time schedule in the protocol, sec = -1.
     */
    double getDRTimeValue_sec();

    /**
     * Sets the current temporal position in the data review window. This method fires a
     * t change event.
     *
     * @param t temporal index.
     */
    void setDRTimeIndex(int t);

    /**
     * Gets the z section index in the data review window.
     *
     * @return z section index in the data review window.
     */
    int getDRZIndex();

    /**
     * Sets the z section index in the data review window. This method fires a z
     * index change event.
     *
     * @param z z section index.
     */
    void setDRZIndex(int z);

    /**
     * Gets the index of the data review window displayed wavelength.
     *
     * @return the index of the displayed wavelength.
     */
    int getDRChannelIndex();

    /**
     * Gets the data review window displayed wavelength.
     *
     * @return the displayed wavelength, or null if not set.
     */
    String getDRChannel();

    /**
     * Sets the index of the displayed wavelength in data review.
     *
     * @param wi index to be displayed.
     * @param wl wavelength to be displayed.
     */
    void setDRChannelIndex(int wi, String wl);

    /**
     * Sets the index of the displayed wavelength in data review.
     *
     * @param wi   index to be displayed.
     * @param wl   wavelength to be displayed.
     * @param fire optional event fire
     */
    void setDRChannelIndex(int wi, String wl, boolean fire);

    /**
     * Sets the indices of field, wavelength, time and Z in the data review window.
     * This method fires a IWFZT change event.
     *
     * @param iWf Field of view position to be displayed.
     * @param iTc Temporal position to be displayed.
     * @param iWv Index of the wavelength to be displayed.
     * @param iZ  Z section to be displayed.
     */
    void setDRFTCZIndices(int iWf, int iTc, int iWv, int iZ);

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
    void setDRIWFZTIndices(
            ImageStack is,
            String wi,
            int iWf,
            int iZ,
            int iTc);

    /**
     * Wells scanned in the current image stack; empty when no stack is set.
     */
    List<IJyWell> getDRScannedWells();

    /**
     * Channel count from the acquisition protocol; 0 when no protocol is available.
     */
    int getDRNumberOfChannels();

    /**
     * Field count from the protocol; defaults to 1 when no protocol is available.
     */
    int getDRNumberOfFields();

    /**
     * All time points in the schedule, whether or not they are active.
     */
    int getDRNumberOfTimePoints();
    
    /**
     * Active time points only; this is 1 when the schedule is disabled.
     */
    int getDRNumberOfActiveTimePoints();

    /**
     * Z count for the selected channel, or the largest count over all channels when no channel is
     * selected.
     */
    int getDRNumberOfZSections();

    /**
     * Largest z count over every wavelength in the image stack.
     */
    int getDRMaxNumberOfZSections();

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);

    /**
     * Copies the whole display state from another model; returns true if anything differed.
     */
    boolean setDRModel(IDataReviewViewerModel model);

    /**
     * With fire false, the state is copied silently and the caller must notify listeners itself.
     */
    boolean setDRModel(IDataReviewViewerModel model, boolean fire);

    boolean isSlaved();

    /**
     * Fires SLAVE_STATE_PROPERTY only when the value actually changes.
     */
    void setSlaved(boolean is);

    /**
     * Broadcasts a request for every view to take the given slaved state.
     */
    void setAllSlaved(boolean is);

    boolean isFocusWindow();

    void setFocusWindow(boolean is);

    boolean isNoActions();

    /**
     * Sets the flag that isNoActions reports.
     */
    void setNoPropagation(boolean noactions);

    /**
     * Fires a current window change event.
     */
    void notifyCurrentChanged();
    
    
}
