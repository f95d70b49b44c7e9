package com.api.applications.boxer.ui.datareview.models;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.HeatMapConfigEntry;
import com.api.applications.boxer.config.HeatMapConfigList;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.Images;
import com.api.applications.boxer.data.imagestack.PerformanceEvent;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Camera;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.ui.components.PlateViewerInternalFrameToolBar2;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewRendererUtils;
import com.api.applications.boxer.ui.datareview.renderers.PlateOverviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.ThumbnailMasterCache;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.boxer.ui.panels.plateviewer.PlateViewerPanel;
import com.api.applications.boxer.utils.PanelDataCacheManager2;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;
import com.api.iwl.util.AbstractBackgroundQueueConsumer;
import com.api.iwl.util.PerfUtil;
import com.api.ui.dialogs.ProgressBarDialog;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.tuple.MutablePair;

public class DataReviewOverviewModel extends DataReviewViewerModel implements IDataReviewOverviewModel {

    private Vector<WellInfo> m_WellInfoList;
    private Map<String, WellInfo> m_WellInfoMap;
    private String m_MapType = "Mean Intensity";
    private IPlateViewerUI.OperationStatus m_CurrentStatus = IPlateViewerUI.OperationStatus.OPERATION_NONE;
    private boolean m_DisplayAllFields = true;
    private ImageStack m_SavedImageStack; // ref to the last passed-in DR image stack

    public DataReviewOverviewModel() {
        super();
        m_WellInfoMap = new HashMap();
        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "", "");
    }

    @Override
    public int getDRZIndex() {
        // DRZIndex should not be > than max Z slices
        return Math.min(m_DRZIndex, getDRMaxNumberOfZSections() - 1);
    }

    @Override
    public void setDRChannelIndex(int i, String ch, boolean fire) {
        // A change of index or of name counts as a change. When the current name is null, only the
        // index is compared.
        if (m_DRChannelIndex != i || (m_DRChannel != null && !m_DRChannel.equals(ch))) {
            m_DRChannelIndex = i;
            m_DRChannel = ch;

            // Ensure current z is within the range
            if (m_DRZIndex >= getDRMaxNumberOfZSections()) {
                setDRZIndex(Math.max(0, getDRNumberOfZSections() - 1));
            }

            if (fire) {
                pcs.firePropertyChange(WV_INDEX_PROPERTY, null, this);
            }
        }
    }

    /**
     * @return the m_WellInfoList
     */
    @Override
    public Vector<WellInfo> getWellInfoList() {
        return m_WellInfoList;
    }

    /**
     * @param m_WellInfoList the m_WellInfoList to set
     */
    @Override
    public void setWellInfoList(Vector<WellInfo> m_WellInfoList) {
        // Compares by reference, so passing the same vector after changing it does not rebuild the
        // map. A duplicate well ID keeps the last entry.
        if (this.m_WellInfoList != m_WellInfoList) {
            this.m_WellInfoList = m_WellInfoList;
            m_WellInfoMap.clear();
            for (WellInfo wi : this.m_WellInfoList) {
                m_WellInfoMap.put(wi.getWellID(), wi);
            }
        }
    }

    @Override
    public Map<String, WellInfo> getWellInfoMap() {
        return m_WellInfoMap;
    }

    /**
     * @return the m_MapType
     */
    @Override
    public String getMapType() {
        return m_MapType;
    }

    /**
     * @param m_MapType the m_MapType to set
     */
    @Override
    public void setMapType(String m_MapType) {
        // The current type is never null, since it starts as "Mean Intensity". A null argument
        // counts as a change.
        if (!this.m_MapType.equals(m_MapType)) {
            this.m_MapType = m_MapType;
            pcs.firePropertyChange(MAP_TYPE_PROPERTY, null, m_MapType);
        }
    }

    /**
     * @return the m_CurrentStatus
     */
    @Override
    public IPlateViewerUI.OperationStatus getCurrentOperation() {
        return m_CurrentStatus;
    }

    /**
     * @param m_CurrentStatus the m_CurrentStatus to set
     */
    @Override
    public void setCurrentOperation(IPlateViewerUI.OperationStatus m_CurrentStatus) {
        if (this.m_CurrentStatus != m_CurrentStatus) {
            this.m_CurrentStatus = m_CurrentStatus;
            pcs.firePropertyChange(CURRENT_STATUS_PROPERTY, null, this);
        }
    }

    @Override
    public boolean isThumbnails() {
        return this.getMapType().equals("Thumbnails");
    }

    /**
     * @return the m_DisplayAllFields
     */
    @Override
    public boolean isDisplayAllFields() {
        return m_DisplayAllFields;
    }

    /**
     * @param m_DisplayAllFields the m_DisplayAllFields to set
     */
    @Override
    public void setDisplayAllFields(boolean m_DisplayAllFields) {
        if (this.m_DisplayAllFields != m_DisplayAllFields) {
            this.m_DisplayAllFields = m_DisplayAllFields;
            pcs.firePropertyChange(DISPLAY_ALL_FIELDS_PROPERTY, null, this);
        }
    }

    @Override
    public ImageStack getSavedImageStack() {
        return m_SavedImageStack;
    }

    @Override
    public void setSavedImageStack(ImageStack m_SavedImageStack) {
        this.m_SavedImageStack = m_SavedImageStack;
    }

    @Override
    public void generateThumbnails(int ch, int fld, int tp, int z) {
        if (getDRImageStack() == null) {
            return;
        }

        // obtain the guids to iterate thru'
        String[] guids = getDRImageStack().findAllGuidsForFTZC(fld, tp, z, ch);

        // delegate to main impl to kick this off
        generateThumbnails(guids, ch, fld, tp, z, null);
    }

    @Override
    public void generateThumbnails(String[] guids, int ch, int fld, int tp, int z, ProgressBarDialog progbar) {
        if (guids == null || guids.length <= 0) {
            Debug.debug("No guids found for FTZC = " + fld + "|" + tp + "|" + z + "|" + ch);
            return;
        }
        PanelDataCacheManager2 pdc = PanelDataCacheManager2.getSharedInstance();

        // thumbnail output folder
        File thumbDestination = new File(getDRImageStack().getImageStackDestinationFolder(), "thumbs");
        if (!thumbDestination.exists()) {
            thumbDestination.mkdirs();
        }

        // make the thumbs
        int oldPercentDone = 0;
        for (int i = 0; i < guids.length; i++) {
            String thumbfn = guids[i];
            String outf = pdc.getThumbnailImage(thumbfn, false);
            String inf = pdc.getImage(thumbfn);
            FiveDImage img = null;
            // Only guids with no thumbnail on disk are read. The read is done for its side effect
            // of writing the thumbnail, and the image is closed at once.
            if (outf == null) {
                img = DataReviewRendererUtils.read5DImage(getDRImageStack(), inf, thumbfn, thumbfn);
                if (img != null) {
                    img.close();
                }
            }
            if (guids.length > 1) {
                // Progress spans 0 to 100 across indices 0 to length - 1. For example, with 11
                // guids, i = 5 gives 100 * 5 / 10 = 50. A single guid skips progress entirely,
                // avoiding a division by zero.
                int percentDone = 100 * i / (guids.length - 1);
                if (percentDone != oldPercentDone) {
                    oldPercentDone = percentDone;
                    if (progbar != null) {
                        progbar.setPercentDone(oldPercentDone);
                    }
                    // Notifies only when the integer percent changes. Status text goes out on 0
                    // and on every multiple of 10, so the main status bar is not flooded.
                    if (oldPercentDone == 0) {
                        // "initialize" main ui status bar
                        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Thumbnails verified.", true);
                    } else if (oldPercentDone % 10 == 0) {
                        String msg = String.format("Verifying thumbnails (fld %d)...%d%% (%d/%d)", fld, oldPercentDone, i, guids.length - 1);
                        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, msg, true);
                    }
                }
            }
        }

        // finish: clear the status bar
        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "", true);
    }

    /**
     * Generate a thumbnail and return whether or not it was enqueued to BG
     * Thread.
     *
     * Assigns the best existing thumbnail to the panel info for display right
     * away and, if a larger one is wanted, queues a background job that
     * resolves it at the desired resolution.
     *
     * @param wellDim desired size in well mode
     * @param fldDim desired size in field mode
     * @param guid unused
     * @param pInfo panel that receives the thumbnail
     * @return true if a background resize was enqueued
     */
    @Override
    public boolean generateNewThumbnail(int wellDim, int fldDim, String guid, CCDPanelInfo pInfo) {
        boolean bEnqueued = false;
        if (getDRImageStack() == null) {
            return bEnqueued;
        }
        // A panel without a guid has no image to thumbnail, so nothing is assigned and false is
        // returned.
        if (pInfo.getGuid() == null || pInfo.getGuid().isEmpty()) {
            return bEnqueued;
        }
        PanelDataCacheManager2 pdc = PanelDataCacheManager2.getSharedInstance();

        // thumbnail output folder
        File thumbDestination = new File(getDRImageStack().getImageStackDestinationFolder(), "thumbs");
        if (!thumbDestination.exists()) {
            thumbDestination.mkdirs();
        }

        // get the current thumbnail image
        List<String> guids = new ArrayList();
        guids.add(pInfo.getGuid());
        String thumbfn = guids.get(0);
        BufferedImage outbi = ThumbnailMasterCache.getInstance().get(pdc.getThumbnailImage(thumbfn, false));

        Dimension maxWellImgSize = PerformanceManager.getSharedInstance().getDataReviewThumbnailResolution();
        int thumbWidth = (int) maxWellImgSize.getWidth(),
                thumbHeight = (int) maxWellImgSize.getHeight();
        if (outbi != null) {
            thumbWidth = outbi.getWidth();
            thumbHeight = outbi.getHeight();
        }

        // get the dimensions of the full res image
        AcquisitionProtocol fullres_prot = getDRImageStack().getProtocol();
        Camera fullres_cam = fullres_prot.getCamera();
        Images fullres_imgelem = getDRImageStack().getImagesElement();
        Dimension d_fullres = fullres_imgelem.getImageDimensions(fullres_cam.getBinning());
        int fullres_widthx = (int) d_fullres.getWidth(),
                fullres_widthy = (int) d_fullres.getHeight();

        // fit the desired size to the aspect ratio of the full res image
        int desired_dim_width = -1,
                desired_dim_height = -1;
        // Whichever of wellDim and fldDim is larger picks the mode. Equal values take field mode.
        // The other side follows the full-resolution aspect ratio. For example, wellDim 200 on a
        // 2000x1500 image gives width 200 and height round(200 * 0.75) = 150.
        if (wellDim > fldDim) { // well mode
            // Never asks for more pixels than the full-resolution image has.
            desired_dim_width = Math.min(wellDim, fullres_widthx);
            desired_dim_height = Math.round(desired_dim_width * ((float) fullres_widthy / (float) fullres_widthx));
        } else { // fld mode
            desired_dim_height = Math.min(fldDim, fullres_widthy);
            desired_dim_width = Math.round(desired_dim_height * ((float) fullres_widthx / (float) fullres_widthy));
        }

        // pixelDims[0]: best existing thumbnail size
        // pixelDims[1]: target thumbnail size
        Dimension[] pixelDims = pdc.getBestExistingThumbnail(thumbfn,
                desired_dim_width, desired_dim_height, // desired pixel dims
                thumbWidth, thumbHeight,  // current thumbnail pixel dims
                fullres_widthx, fullres_widthy // full resolution pixel dims
        );

        String inf = pdc.getImage(thumbfn);
        // If the cache has no existing size, the size of the current thumbnail (or the configured
        // default) stands in. The name below therefore always has both dimensions.
        if (pixelDims[0] == null) { // fall back to the current thumbnail size
            pixelDims[0] = new Dimension(thumbWidth, thumbHeight);
        }

        assert pixelDims[1] != null;

        // names of the existing and the target thumbnails
        String origThumbFN = PanelDataCacheManager2.getThumbnailName(thumbfn, pixelDims[0].width, pixelDims[0].height, thumbWidth, thumbHeight, fullres_widthx, fullres_widthy);
        String destThumbFN = PanelDataCacheManager2.getThumbnailName(thumbfn, pixelDims[1].width, pixelDims[1].height, thumbWidth, thumbHeight, fullres_widthx, fullres_widthy);

        // generate the existing-size thumbnail if it is not in the thumbs folder yet
        if (pdc.getThumbnailImage(origThumbFN, false) == null) {
            FiveDImage panelImage = DataReviewRendererUtils.read5DImage(getDRImageStack(), inf, thumbfn, origThumbFN);
            if (panelImage != null) {
                panelImage.close();
            }
        }

        // The panel gets the existing-size thumbnail immediately. Any larger one replaces it later
        // from the background job.
        ThumbnailMasterCache.loadThumbnail(origThumbFN);
        Debug.debug("Using thumbnail " + origThumbFN);
        String outf = pdc.getThumbnailImage(origThumbFN, false); // read the newly-generated thumbnail into 'outf'
        pInfo.setThumbnailImage(ThumbnailMasterCache.getInstance().get(outf));

        // while a scan is writing this image stack (its file name starts with '~'), no resize is queued;
        // otherwise a larger target thumbnail is resolved in the background
        if (ScanManager.getSharedInstance().isScanInProcess()
                && getDRImageStack().getFile().getName().startsWith("~")) {
            Debug.debug("Skipping thumbnail resizing - scan in progress");
        } // only queue a resize if the target is larger than the existing thumbnail
        else if ((pixelDims[1].width > pixelDims[0].width || pixelDims[1].height > pixelDims[0].height)
                && !ConcurrencyManager.s_ThumbnailResizingQueue.mQueue.contains(destThumbFN)) {
            Debug.debug("Enqueue thumbnail generation " + destThumbFN);
            _ThumbnailGenThread t = new _ThumbnailGenThread(pixelDims[1].width, pixelDims[1].height, pInfo, inf, thumbfn, destThumbFN);
            ConcurrencyManager.s_ThumbnailResizingQueue.put(t); // enqueue only
            bEnqueued = true;
        }
        return bEnqueued;
    }

    /**
     * Background job for generating a new thumbnail from an image.
     */
    private class _ThumbnailGenThread extends AbstractBackgroundQueueConsumer {

        private String imgPath; // source
        private String guid; // icon
        public String thumbguid; // thumbnail
        
        PanelDataCacheManager2 cache = PanelDataCacheManager2.getSharedInstance();
        private CCDPanelInfo pInfo;
        private int width, height;

        public _ThumbnailGenThread(int nPixelDim_w, int nPixelDim_h, CCDPanelInfo pInfo,
                String imgPath, String guid, String thumbguid) {
            this.imgPath = imgPath;
            this.guid = guid;
            this.thumbguid = thumbguid;
            this.pInfo = pInfo;
            this.width = nPixelDim_w;
            this.height = nPixelDim_h;
        }

        /**
         * Equality is by target thumbnail name alone, so two jobs for the same output are equal
         * regardless of size or panel. hashCode is not overridden to match.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final _ThumbnailGenThread other = (_ThumbnailGenThread) obj;
            if (this.thumbguid == null) {
                if (other.thumbguid != null) {
                    return false;
                }
            } else if (!this.thumbguid.equals(other.thumbguid)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean process() throws Exception {
            try {
                FiveDImage panelImage = null;
                String outf = cache.getThumbnailImage(this.thumbguid, false);
                
                // The status message depends on how many jobs remain in the queue: every tenth
                // count reports progress, and an empty queue reports completion.
                if (ConcurrencyManager.s_ThumbnailResizingQueue.mQueue.size() == 0) {
                    // "initialize" main ui status bar
                    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Resolved " + width + "x" + height + " images.", "");
                } else if (ConcurrencyManager.s_ThumbnailResizingQueue.mQueue.size() % 10 == 0) {
                    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Resolving " + width + "x" + height + " images ( " + ConcurrencyManager.s_ThumbnailResizingQueue.mQueue.size() + " remaining)...", "");
                }
                // Decodes and writes the thumbnail only when it is not on disk yet. Then the
                // renderer is flagged to redraw.
                if (outf == null) {
                    panelImage = DataReviewRendererUtils.read5DImage(DataReviewOverviewModel.this.getDRImageStack(), imgPath, guid, thumbguid, width, height, true, true);
                    if (panelImage != null) {
                        panelImage.close();
                    }
                    PlateOverviewRenderer.s_NeedRedraw = true; // tell the renderer to redraw
                }
                ThumbnailMasterCache.loadThumbnail(thumbguid);
                outf = cache.getThumbnailImage(thumbguid, false);
                pInfo.setThumbnailImage(ThumbnailMasterCache.getInstance().get(outf));
            } catch (Throwable ex) {
                PlateOverviewRenderer.s_HasError = true;
                Debug.warn("Thumbnail generation failed", ex);
            }
            return true;
        }
    }

    @Override
    public void updateWellInfoList() {
        PerfUtil pu = PerfUtil.getSharedInstance();
        PerfUtil.PerfMark perf = pu.get(this);
        BoxerAppWindow boxerAppWindow = BoxerAppWindow.getSharedInstance();
        // With no stack, nothing is rebuilt and no event fires; only the timing mark is recorded.
        if (m_ImageStack != null) {
            // Get plate type if set in imageStack
            AcquisitionProtocol protocol = m_ImageStack.getProtocol();

            if (protocol != null) {
                // The image cache is filled before the well list is built from the protocol's
                // device. Without a protocol, the default plate is used.
                m_ImageStack.populateImageCache4();

                // map the device of the protocol to a config file plate info and 'set' the protocol
                setWellInfoList(PlateViewerPanel.getWellInfoList(ProtocolConfig.mapDeviceToPlateTypeConfigInfo(protocol.getDevice()), protocol));
                boxerAppWindow.setParsingTime(0);
            } // use the default plate type
            else {
                setWellInfoList(PlateViewerPanel.getWellInfoList(BoxerConfigEngine.getSharedInstance().defaultPlate(), null));
                boxerAppWindow.setParsingTime(0);
            }

            perf.mark("updateWellInfoList: done setup");
            pcs.firePropertyChange(WELLINFO_PROPERTY, null, this);
            perf.mark("updateWellInfoList: fired WELLINFO_PROPERTY");
            Debug.debug("updateWellInfoList : " + m_ImageStack.getFile().getName());
        }
        perf.forceMark("updateWellInfoList");
    }

    @Override
    public void setDRImageStack(ImageStack is) {
        // The well list is rebuilt before the change event fires, so listeners see the new plate
        // layout.
        if (m_ImageStack != is) {
            ImageStack m = m_ImageStack;
            m_ImageStack = is;
            updateWellInfoList();
            pcs.firePropertyChange(IMAGE_STACK_PROPERTY, m, this);
        }
    }

    @Override
    public void updateImageStack(ImageStack is, Image img, boolean refresh2D) {
        try {
            PerfUtil pu = PerfUtil.getSharedInstance();
            PerfUtil.PerfMark perf = pu.get(this);

            if (img == null) {
                return;
            }

            String imgStkId = is.getUuid().toString();
            ImageStack currImgStk = m_ImageStack;
            // refresh2D targets the passed stack itself; otherwise the image is added only if its
            // UUID matches the current stack.
            if (refresh2D) {
                currImgStk = is;
            }
            if (currImgStk == null) {
                return;
            }
            if (currImgStk.getProtocol() != null) {
                ProtocolConfig.mapDeviceToPlateTypeConfigInfo(currImgStk.getProtocol().getDevice());
            }

            String curImgStkId = currImgStk == null || currImgStk.getUuid() == null ? null : currImgStk.getUuid().toString();
            if (null == curImgStkId || !curImgStkId.equals(imgStkId)) {
                return;
            }

            Images imgElem = currImgStk.getImagesElement();
            if (imgElem == null) {
                return;
            }
            Debug.info("Adding image to the stack...");
            LinkedHashSet<Image> imgSet = imgElem.getImageSet();
            if (imgSet == null) {
                imgSet = new LinkedHashSet<Image>();
                imgElem.setImageSet(imgSet);
            }
            // The set ignores an image that is already present, but the count is still synced from
            // the set size.
            imgSet.add(img);
            imgElem.setNumberOfImages(imgSet.size());
            currImgStk.addImageToCache(img, refresh2D);
            perf.forceMark("added image");

            // If we are in the data review display mode, fire an update event
            BoxerAppWindow boxerAppWindow = BoxerAppWindow.getSharedInstance();
            if (boxerAppWindow.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_DATA_REVIEW) {
                // Skip the update when a refreshed image doesn't match the currently displayed coordinates.
                boolean skipUpdate = false;
                if (!isThumbnails()) {
                    // In non-thumbnail mode, a 2D refresh for other field, time, Z or channel
                    // coordinates is not shown. The performance manager can also suppress every
                    // refresh.
                    skipUpdate = refresh2D && (img.getFieldIndex() != m_DRFieldIndex || img.getTimeIndex() != m_DRTimeIndex || img.getZIndex() != m_DRZIndex || img.getWaveIndex() != m_DRChannelIndex);
                }

                PerformanceManager perfMgr = PerformanceManager.getSharedInstance();
                if (perfMgr.isRefreshNeeded() == false) {
                    skipUpdate = true;
                }
                if (!skipUpdate) {
                    pcs.firePropertyChange(IMAGE_STACK_UPDATE_PROPERTY, new Boolean(skipUpdate), this);
                }
                perf.forceMark("fired property, skipUpdate = " + skipUpdate);
            }
        } catch (ConcurrentModificationException ex) {
            Debug.info(this, "Concurrent modification of image stack detected");
        } catch (Exception ex) {
            Debug.warn(this, "Exception adding image to image stack", ex);
        }
    }

    // get the min and max range of data to set thumbnail display range
    // or spectrum overview color range
    public MutablePair<Double, Double> getDataSetRange(int wavelengthIndex) {
        // The sentinel pair is always replaced by one of the two helpers below. Only "Thumbnails"
        // takes the thumbnail path; every other map type goes through the spectrum range.
        MutablePair<Double, Double> datarange = new MutablePair<Double, Double>(Double.MAX_VALUE, (-1.0) * Double.MAX_VALUE);
        if (!this.getMapType().equals("Thumbnails")) {
            datarange = _spectrumDataRange(wavelengthIndex);
        } else {
            datarange = _thumbnailDataRange(wavelengthIndex);
        }
        return datarange;
    }

    // get the min and max range of data for thumbnails
    private MutablePair<Double, Double> _thumbnailDataRange(int wavelengthIndex) {
        MutablePair<Double, Double> datarange = new MutablePair<Double, Double>(Double.MAX_VALUE, (-1.0) * Double.MAX_VALUE);
        ImageStack stack = this.getDRImageStack();
        if (stack == null || stack.getImagesElement() == null || stack.getImagesElement().getImageSet() == null) {
            return datarange;
        }
        double min = 0.0;
        double mean = 0.0;
        double max = 0.0;
        double maxMax = 0.0;

        int count = 0;
        String defaultFilterName = "";   // retrieved from the first image in the stack

        for (Image img : stack.getImagesElement().getImageSet()) {
            // For 2D wavelengths we use all Z frames across all the fields.
            boolean is2D = true;
            // Re-read for every image, although it depends only on the wavelength. With no
            // protocol, every wavelength counts as 2D, so the Z index is ignored.
            if (stack.getProtocol() != null) {
                is2D = stack.getProtocol().isWavelength2D(wavelengthIndex);
            }
            // A 2D wavelength ignores Z and uses every frame. Fields are filtered only when not
            // all fields are displayed.
            if ((this.isDisplayAllFields() || img.getFieldIndex() == this.getDRFieldIndex())
                    && img.getWaveIndex() == wavelengthIndex
                    && img.getTimeIndex() == this.getDRTimeIndex()
                    && (is2D || img.getZIndex() == this.getDRZIndex())) {
                double minimum = img.getMinimum();
                double maximum = img.getMaximum();
                double average = img.getMean();
                // take default filter name from first image in stack
                if (defaultFilterName.isEmpty()) {
                    defaultFilterName = img.getEmFilterName();
                }

                min += minimum;
                mean += average;
                max += maximum;
                maxMax = Math.max(maxMax, maximum);
                count++;
            }
        }

        // normally, the total for each min, mean, and max is the corresponding average value
        // except that the actual max used for autoscale can either be the average of maximums
        // or the maximum of the maximums. This is specified in the config file.
        // we will calculate the solo min and mean, but the single max value will be
        // determined dynamically, as described above
        if (count == 0) {
            return datarange;
        }
        mean /= (double) count;
        min /= (double) count;

        BoxerApplicationConfigInfo bInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
        // "avgofmax" averages the per-image maximums. Any other setting uses the largest single
        // maximum. For example, maximums 100, 300 and 500 give 300 or 500.
        if (bInfo.getAutoScalingMaxStrategy().equals(BoxerConfigConstants.AUTO_SCALE_AVGMAX_STRATEGY)) {
            max = max / (double) count;
        } else {
            max = maxMax;
        }
        double displayMin = 0.0;
        // finally, get the absolute max of the camera
        double theMax = (double) ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();
        // and the scaling factor
        float filterScaleFactor = bInfo.getAutoScalingFactor(defaultFilterName);
        displayMin = PlateViewerInternalFrameToolBar2.getAutoScaleMin(min, max, mean, displayMin, true, filterScaleFactor);
        // Caps the display max at twice the camera's maximum digital value. For example, a maximum
        // of 4095 gives a cap of 8190.
        double displayMax = Math.min(theMax * 2.0,
                PlateViewerInternalFrameToolBar2.getAutoScaleMax(min, max, mean, theMax, true, filterScaleFactor));

        // end with a special case - keep the display max above the display min
        // we know that displayMax<=2*theMax at this point
        if (displayMax <= displayMin) {
            // set displayMax to displayMin + 1 unless displayMin is too close to the upper limit
            if (displayMin < theMax * 2.0 - 1.0) {
                displayMax = displayMin + 1.0;
            } else {
                displayMin = displayMax - 1.0;
            }
        }

        Debug.debug("TH:_autoScale: mmm: " + min + ", " + max + ", " + mean);
        Debug.debug("TH:_autoScale: disp mm: " + displayMin + ", " + displayMax);
        datarange.left = displayMin;
        datarange.right = displayMax;
        return datarange;
    }

    // get the min and max range of data for the spectrum overview
    private MutablePair<Double, Double> _spectrumDataRange(int wavelengthIndex) {
        MutablePair<Double, Double> datarange = new MutablePair<Double, Double>(Double.MAX_VALUE, (-1.0) * Double.MAX_VALUE);
        String mapType = this.getMapType();
        HeatMapConfigEntry info = HeatMapConfigList.getInfo(mapType);
        if (info == null) {
            return datarange;
        }

        // With no stack, images element or image set, the sentinel pair comes back as it is. Left
        // above right tells the caller that nothing matched.
        ImageStack imageStack = this.getDRImageStack();
        if ((imageStack != null && imageStack.getImagesElement() != null
                && imageStack.getImagesElement().getImageSet() != null)) {
            // Stays -1.0 unless the map type is "Time Stamp". When the type is "Time Stamp", the
            // base is the scan's T0 event in seconds (its m_Time times 0.001). Without that event,
            // the earliest image time stamp is used.
            Double t0 = -1.0d;
            if (mapType.equals("Time Stamp")) {
                if (imageStack.getPerformanceEvents() != null
                        && imageStack.getPerformanceEvents().get(PerformanceEvent.PLATE_SCAN_TIME_SERIES_T0) != null) {
                    t0 = 0.001d * imageStack.getPerformanceEvents().get(PerformanceEvent.PLATE_SCAN_TIME_SERIES_T0).m_Time;
                } else if (imageStack.getImagesElement().getImageSet().size() > 0) {
                    // Starts at Double.MAX_VALUE so the first image's time stamp always replaces
                    // it. The size check above keeps that value from surviving into the
                    // subtraction.
                    t0 = Double.MAX_VALUE;
                    for (Iterator i = imageStack.getImagesElement().getImageSet().iterator(); i.hasNext();) {
                        Image img1 = (Image) i.next();
                        double ts;
                        if ((ts = img1.getTimestamp_sec()) < t0.doubleValue()) {
                            t0 = ts;
                        }
                    }
                }
                if (imageStack.getImagesElement().getImageSet().size() > 0) {
                    // shift t0 by whole 30 min steps towards the time stamp of the first image
                    double t1 = imageStack.getImagesElement().getImageSet().iterator().next().getTimestamp_sec();
                    // Shifts t0 by whole 30-minute steps only, so the leftover offset stays under
                    // 15 minutes. For example, if t1 - t0 = 3700 s, then round(3700 / 1800) = 2
                    // and f = 3600, so t0 moves forward one hour. The multiplication is done in
                    // long before t0 adds it back as a double.
                    long f = 30 * 60l * Math.round((t1 - t0) / (30d * 60));
                    t0 = t0 + f;

                }
            }

            for (Iterator i = imageStack.getImagesElement().getImageSet().iterator(); i.hasNext();) {
                Image img = (Image) i.next();
                // The map type is checked against "Spectrum" inside the loop. Any other type
                // leaves the range at its sentinels: left is MAX_VALUE and right is -MAX_VALUE.
                if ((img != null
                        && img.getZIndex() == this.getDRZIndex()
                        && (this.isDisplayAllFields() || img.getFieldIndex() == this.getDRFieldIndex())
                        && img.getTimeIndex() == this.getDRTimeIndex()
                        && img.getWaveIndex() == wavelengthIndex
                        && info.getType().equalsIgnoreCase("Spectrum"))) {
                    // A "Spectrum" image whose metadata lacks the key keeps Double.MAX_VALUE. That
                    // value then becomes the range's right end. A non-numeric metadata string
                    // throws NumberFormatException out of this method.
                    Double xVal = Double.MAX_VALUE;
                    if (mapType.equals("Minimum Intensity")) {
                        xVal = img.getMinimum();
                    } else if (mapType.equals("Maximum Intensity")) {
                        xVal = img.getMaximum();
                    } else if (mapType.equals("Mean Intensity")) {
                        xVal = img.getMean();
                    } else if (mapType.equals("Z Focus Position")) {
                        xVal = img.getFocusPosition_cc_um();
                    } else if (mapType.equals("Cell Count")) {
                        xVal = (double) img.getCell_count();
                    } else if (mapType.equals("Time Stamp")) {
                        xVal = (img.getTimestamp_sec() - t0.doubleValue());
                    } else {
                        HashMap hmap = (HashMap) img.getMetaInfoMap();
                        if (hmap != null && hmap.containsKey(info.getKey())) {
                            xVal = Double.parseDouble((String) hmap.get(info.getKey()));
                        }
                    }
                    if (xVal < datarange.getLeft()) {
                        datarange.left = xVal;
                    }
                    if (xVal > datarange.getRight()) {
                        datarange.right = xVal;
                    }
                }
            }
        }
        return datarange;
    }
}
