/*
 * Shows one channel of an image stack in a viewer panel and reloads it whenever the attached data
 * review model reports a new time, plane, field or well, or a data reset. Each constructor
 * registers the panel as a listener on a non-null model and raises a static live-instance count;
 * release() undoes both. A load turns the model's indices into an image guid, asks the shared
 * panel data cache for its file, reads it as a 5D image, copies it onto the canvas at a scale
 * fixed on the first load, and then closes it. When the guid or the file is missing, it posts a
 * status message and turns off image and overlay drawing.
 */
package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.StatusBarModel;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewRendererUtils;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.PanelDataCacheManager2;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.WellInfo;
import com.api.image.FiveDImage;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.tools.cellcounting.CellCountingModel;
import com.api.tools.cellcounting.CellCountingOverlayRenderer;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.renderers.FocusFinderROIOverlayRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.RasterFormatException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SingleChannelViewerImagePanel extends ViewerImagePanel implements PropertyChangeListener {

    // Number of instances not yet released
    public static int InstanceCount = 0;

    /**
     * Set only by the five-argument constructor; with the other constructors it and its overlay
     * renderer stay null, so displayCellCountingOverlay does nothing.
     */
    private CellCountingModel m_CellCountingModel;
    private CellCountingOverlayRenderer m_CellCountingOverlayRenderer;
    /**
     * Created on the first displayFocusFinderROIOverlay call and reused by every later call.
     */
    private FocusFinderROIOverlayRenderer m_FocusFinderROIOverlayRenderer = null;

    public SingleChannelViewerImagePanel(BoxerAppWindow frame, IDataReviewViewerModel model,
            DisplayScalingModel displayScalingModel, StatusBarModel statusBarModel) throws IllegalArgumentException,
            RasterFormatException, FailedToAllocateMemoryException {

        super(frame, model, displayScalingModel, statusBarModel);
        // Zoom-to-fit is on by default, and a listener is added only when a model is given, so a
        // panel built with a null model never reloads by itself.
        setScaleToFit(true);
        if (model != null) {
            model.addPropertyChangeListener(this);
        }
        // Raised only after the superclass constructor returns; release() lowers it again, so each
        // panel must be released exactly once to keep the count accurate.
        ++SingleChannelViewerImagePanel.InstanceCount;
    }

    public SingleChannelViewerImagePanel(BoxerAppWindow frame, IDataReviewViewerModel model)
            throws IllegalArgumentException, RasterFormatException, FailedToAllocateMemoryException {

        // The display scaling and status bar models are passed on as null.
        this(frame, model, null, null);

    }

    public SingleChannelViewerImagePanel(BoxerAppWindow frame, IDataReviewViewerModel model,
            DisplayScalingModel displayScalingModel, StatusBarModel statusBarModel, CellCountingModel cellCountingModel)
            throws IllegalArgumentException, RasterFormatException, FailedToAllocateMemoryException {

        this(frame, model, displayScalingModel, statusBarModel);
        // A null cell counting model is replaced with a new one, so the overlay renderer always
        // has a model.
        if (cellCountingModel == null) {
            m_CellCountingModel = new CellCountingModel();
        } else {
            m_CellCountingModel = cellCountingModel;
        }
        m_CellCountingOverlayRenderer = new CellCountingOverlayRenderer(m_CellCountingModel);
        this.m_CellCountingOverlayRenderer.setBorderColor(Color.yellow);
        // The overlay is added disabled and is shown only after displayCellCountingOverlay(true).
        this.m_CellCountingOverlayRenderer.setEnabled(false);
        this.addOverlayRenderer(this.m_CellCountingOverlayRenderer);
    }

    /*
     * Loads a new image based on time, fov, plane and channel
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only these five properties start a full reload; any other property change from the model
        // is ignored here.
        if (evt.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY)
                || evt.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY)
                || evt.getPropertyName().equals(IDataReviewViewerModel.F_INDEX_PROPERTY)
                || evt.getPropertyName().equals(IDataReviewViewerModel.WELLID_PROPERTY)
                || evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY)) {
            refresh();
        }

    }

    public void displayCellCountingOverlay(boolean display) {
        if (this.m_CellCountingOverlayRenderer != null) {
            this.m_CellCountingOverlayRenderer.setEnabled(display);
            // Calls the inherited one-argument refresh, not this class's refresh(), which would go
            // through _loadImage and reread the image file.
            refresh(false);
        }
    }

    /**
     * Used when the focus finder ROI overlay is opened/displayed
     * 
     * @param display whether the overlay is shown
     * @param cameraRoiSettings the ROI settings to draw
     */
    public void displayFocusFinderROIOverlay(boolean display, CameraRoiSettings cameraRoiSettings) {
        if (this.m_FocusFinderROIOverlayRenderer == null) {
            // A single-element dash array gives equal dashes and gaps, here 8 units each.
            float[] dashpattern = { 8 };
            this.m_FocusFinderROIOverlayRenderer = new FocusFinderROIOverlayRenderer(Color.red, new BasicStroke( // stripe
                    // thickness
                    1,
                    // end decoration
                    BasicStroke.CAP_BUTT,
                    // join decoration
                    BasicStroke.JOIN_MITER,
                    10,
                    // dash pattern
                    dashpattern,
                    // how far into the pattern before starting to draw
                    0));
            // The canvas is handed over before the renderer joins the overlay list.
            m_FocusFinderROIOverlayRenderer.setImageCanvas(getImageCanvas());
            this.addOverlayRenderer(m_FocusFinderROIOverlayRenderer);
        }
        // The ROI settings are replaced on every call, even when the overlay is being hidden.
        m_FocusFinderROIOverlayRenderer.setCameraRoiSettings(cameraRoiSettings);
        m_FocusFinderROIOverlayRenderer.setEnabled(display);
    }

    /**
     * Detaches from and releases the data review model.
     */
    @Override
    public void release() {
        // The listener is removed before the model is released, so the released model cannot
        // trigger another reload of this panel.
        if (getDataReviewModel() != null) {
            getDataReviewModel().removePropertyChangeListener(this);
            getDataReviewModel().release();
        }
        if (getZoomModel() != null) {
            // Detaches the zoom model from the canvas's action listeners before the superclass
            // releases the panel.
            getImageCanvas().removeActionListener(getZoomModel());
        }
        super.release();
        --SingleChannelViewerImagePanel.InstanceCount;
    }

    /**
     * Refresh could be time consuming
     */
    public void refresh() {
        // Runs the whole load synchronously on the calling thread.
        _loadImage();
    }

    /*
     * Loads the image for the model's current well, field, time, plane and channel.
     */
    protected void _loadImage() {
        
        IDataReviewViewerModel vm = getDataReviewModel();
        
        // With no model or no stack it returns without any message, and the canvas keeps whatever
        // it last drew.
        if ((vm == null) || (vm.getDRImageStack() == null)) {
            return;
        }        
        String guid;
        String midPlaneguid;
        
        ImageStack is = vm.getDRImageStack();
        int fov = vm.getDRFieldIndex();
        int plane = vm.getDRZIndex();
        // Negative plane, time and channel indices are clamped to zero; for example, a time index
        // of -1 loads time point 0. The field index is not clamped.
        if (plane < 0) {
            plane = 0;
        }
        int time = vm.getDRTimeIndex();
        if (time < 0) {
            time = 0;
        }
        int ch = vm.getDRChannelIndex();
        if (ch < 0) {
            ch = 0;
        }
        String wellLabel = WellInfo.wellIdToWellLabel(vm.getDRWellId());
        // If either the acquisition is done in a mixed channel mode or 
        // it was acquired inconsistently (always mixed from upper 
        // levels of the code, then we need to be correctly directed to
        // the plane requested. Only for a mixed acquistion though.
        ImageStack.ChannelConsistency consistent = is.hasConsistentChannels();
        // For inconsistent or mixed channel stacks, a wavelength acquired with only one Z step is
        // looked up at plane 0; for example, a request for plane 5 on such a channel loads plane
        // 0.
        if (consistent == ImageStack.ChannelConsistency.INCONSISTENT ||
        		consistent == ImageStack.ChannelConsistency.MIXED_CONSISTENT) {
        	
        	// Calculated where the middle plane should be
        	int largestMidZ = is.findLargestMidZOfAllWavelengths();
        	// The clamped channel index must also be within the protocol's wavelength list for
        	// this lookup to succeed.
        	Wavelength w = is.getProtocol().getWavelengths().get(ch);
        	int deltaZ = plane - largestMidZ;
 
        	/* 
        	 * A wavelength acquired with a single plane is looked up
        	 * at plane zero.
        	 */
        	if (w.getNumZ_steps(true) == 1)
        		plane = 0;
        }
        
        // Both guid lookups use the possibly adjusted plane, so a single-plane channel resolves
        // plane 0 for its image and its middle-plane guid.
        guid = is.findGuidByFTZC(ch, fov, time, plane, wellLabel);
        // Guid of the middle plane
        midPlaneguid = is.findGuidByFTMidZC(ch, fov, time, plane, wellLabel);
        
        PanelDataCacheManager2 dcm = PanelDataCacheManager2.getSharedInstance();
        String file;
        // Looked up before the guid is checked; it is used only to copy the focus position into
        // the cached scanner image.
        Image img = is.findImageByGuid(guid);

        // A null or empty guid falls through to the "data are invalid" branch.
        if (guid != null && guid.length() > 0) {
            // A null or empty path from the cache is reported as a file that could not be found.
            file = dcm.getImage(guid);
            if (file != null && file.length() > 0) {

                // Leaves a debug trace of each file path loaded.
                Debug.debug("Loading _read5DImage() from _handleDoubleClick2() :: file = " + file + "\n");
                FiveDImage image5D = DataReviewRendererUtils.read5DImage(this.getDataReviewModel().getDRImageStack(),
                        file, guid, midPlaneguid);
                // The finally block closes the 5D image even if the copy or any later step throws.
                try {
                    // The read image is labeled with the requested time and the possibly adjusted
                    // plane.
                    image5D.setDummyTimePointIndex(time);
                    image5D.setDummyZSectionIndex(plane);

                    // Get the scale for image
                    int scale = _getScale(image5D);
                    // A computed or current scale of 0 falls back to 10.
                    if (scale == 0) {
                        scale = 10;
                    }

                    // Copy the image
                    set5DImageCopySrcImage(image5D, getImageCenterPoint(), scale);

                    // Turns image and overlay drawing back on, since an earlier failed load may
                    // have switched them off.
                    this.getImageCanvas().setDrawingImage(true);

                    // Show available overlay
                    this.getImageCanvas().setDrawingOverlays(true);

                    // Update the cached scanner image with the current
                    // field, well and focus position.
                    //
                    if (getCachedScannerImage() != null) {
                        // These come straight from the model, not from the clamped local copies.
                        getCachedScannerImage().setFieldIndex(vm.getDRFieldIndex());
                        getCachedScannerImage().setWellID(vm.getDRWellId());
                    }

                    if (img != null && getCachedScannerImage() != null) {
                        // The focus position is stored as a float, so it may lose precision.
                        getCachedScannerImage().setStagePositionZ_cc((float) img.getFocusPosition_cc_um());
                    }

                } finally {
                    // Make sure we close it whether image was actually
                    // copied or not
                    image5D.close();
                }
            } else {
                if (getDataReviewModel() != null && getDataReviewModel().getDRChannel() != null) {
                    EventNotifier
                            .getInstance()
                            .notifyMainFrameRequest(
                                    MainFrameEvent.STATUS_MESSAGE_REQUEST,
                                    "The single channel image for " + getDataReviewModel().getDRChannel()
                                            + " was not loaded because " + "the file could not be found", true);
                } else {
                    EventNotifier.getInstance().notifyMainFrameRequest(
                            MainFrameEvent.STATUS_MESSAGE_REQUEST,
                            "The single channel image was not loaded because " + "the file could not be found", true);
                }
                // Both failure paths stop drawing the image and its overlays, so the previous
                // image is no longer shown for the new indices.
                this.getImageCanvas().setDrawingImage(false);
                this.getImageCanvas().setDrawingOverlays(false);
               
                // The ready flag is set to true and then to false, so it ends up false.
                setImageReady(true);
                setImageReady(false);
            }
        } else {
            // Reached when no guid matches the indices; the message names the channel when the
            // model has one.
            if (getDataReviewModel() != null && getDataReviewModel().getDRChannel() != null) {
                EventNotifier.getInstance().notifyMainFrameRequest(
                        MainFrameEvent.STATUS_MESSAGE_REQUEST,
                        "The single channel image for " + getDataReviewModel().getDRChannel()
                                + " was not loaded because " + "the data are invalid", true);
            } else {
                EventNotifier.getInstance().notifyMainFrameRequest(
                        MainFrameEvent.STATUS_MESSAGE_REQUEST,
                        "The single channel image was not loaded because " + "the data are invalid", true);
            }
            this.getImageCanvas().setDrawingImage(false);
            this.getImageCanvas().setDrawingOverlays(false);            
            setImageReady(true);
            setImageReady(false);

        }
    }

    /**
     * The first call on a panel computes a zoom-to-fit scale and marks the zoom as set; later
     * calls return the panel's current scale, so reloads keep it instead of fitting again. The
     * starting value of 100 is overwritten in both branches.
     */
    protected int _getScale(FiveDImage image) {
        int scale = 100;
        if (!isZoomSet()) {
            scale = determineZoomToFitScale(image);
            setZoomSet(true);
        } else {

            scale = getScale();
        }
        return scale;
    }

}
