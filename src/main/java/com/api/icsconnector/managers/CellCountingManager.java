/*
 * Counts cells in images acquired during a plate scan and moves on to the next well once that
 * well's running count passes a configured maximum. The single shared instance registers itself
 * with ScanManager as an image acquisition listener when it is built. Each cell counting request
 * for a center-z image in the configured counting channel adds that image's count to a per-well
 * total. A new-well event resets the total to zero. When the total exceeds the limit, the manager
 * asks the scan manager to jump to the next well and posts a status message.
 */
package com.api.icsconnector.managers;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.image.FiveDImage;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.readers.MemoryImageReader;
import com.api.iwl.util.PerfUtil;
import com.api.tools.cellcounting.CellCountingModel;
import com.api.tools.cellcounting.ICellAcceptor;

public class CellCountingManager implements ImageAcquirationEventListener {

    private static CellCountingManager s_Instance = null;

    /**
     * The instance is created lazily; synchronization ensures concurrent first calls build only
     * one, because construction also registers the listener with ScanManager.
     */
    public static synchronized CellCountingManager getSharedInstance() {

        if (s_Instance == null) {

            s_Instance = new CellCountingManager();

        }

        return s_Instance;
    }
    
    private final CellCountingModel m_CellCountingModel;
    /**
     * Result of the most recent countCells call, set to 0 when that call had no image.
     */
    private int m_CurrentCellCount = 0;
    /**
     * Running total for the current well, changed only by the event handler: it grows on counting
     * requests and is reset on EID_START_SCAN_NEW_WELL.
     */
    private int m_TotalCellCountingForOneWell = 0;

    private CellCountingManager() {
        m_CellCountingModel = new CellCountingModel();
        ScanManager.getSharedInstance().addImageAcquirationEventListener(this);
    }
    
    public CellCountingModel getCellCountingModel() {
        return m_CellCountingModel;
    }
    
    public void setCellAcceptorHandler(final ICellAcceptor cellAcceptor) {
        m_CellCountingModel.setCellAcceptorHandler(cellAcceptor);
    }
    
    /**
     * Reads the byte buffer at indices (0, 0, 0) from the image's data reader, which must be a
     * MemoryImageReader or the cast fails. It passes width, height and the inversion flag to the
     * model and returns the model's count.
     */
    public int countCells(FiveDImage image) {
        int cellCount = 0;
        if (image != null) {
            final MemoryImageReader dataReader = (MemoryImageReader) image.getDataReaderObject();
            final byte data[] = dataReader.getDataBuffer(0, 0, 0);
            m_CellCountingModel.readIntensityData(data, image.getImageWidth(), image.getImageHeight(),
                    image.isDataInverted(), true, true);
            cellCount = m_CellCountingModel.countCells();
        } else {
            Debug.info(this, "countCells() - Source image is null");
        }
        // Overwritten on every call, so a null image clears the previous count to 0.
        m_CurrentCellCount = cellCount;
        return cellCount;
    }
    
    public int getCurrentCellCount() {
        return m_CurrentCellCount;
    }

    @Override
    public void imageAcquirationStatusChanged(ImageAcquirationEvent event) {
        final PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
	int eventID = event.getEventID();
        if (eventID == ImageAcquirationEvent.EID_CELL_COUNTING_REQUEST) {
            final ScanManager        scanMgr = ScanManager.getSharedInstance();
            final ScannerImage       currentWellScannerImage = scanMgr.getScannerImage();
            PerfUtil.PerfMark pm1 = PerfUtil.getSharedInstance().get(this);

            // Request cell counting in center Z only
            if (!currentWellScannerImage.isCenterZ()) {
                return; 
            }

            
            final BoxerAppWindow  boxerAppWindow = BoxerAppWindow.getSharedInstance();
            if (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN) {
                if (boxerAppWindow.getScanManager().getScanSetupInfo().isCellCountingEnabled()) {
                    final ChannelSetupInfo cellCountingChannel = boxerAppWindow.getScanManager().getScanSetupInfo().getCellCountingChannel();
                    if (cellCountingChannel != null) {
                        // Only images in the configured counting channel add to the total; every
                        // matching center-z image in the well adds its count.
                        if (cellCountingChannel.getChannelIndex() == currentWellScannerImage.getChannelIndex()) {
                            m_TotalCellCountingForOneWell += countCells(scanMgr.getScannerImage());
                            Debug.info("Total cell count for well = " + m_TotalCellCountingForOneWell);
                            int maxNumber = boxerAppWindow.getScanManager().getScanSetupInfo().getMaxNumberOfCellCounting();
                            // The comparison is strict: with a maximum of 500, a total of 500
                            // keeps scanning the well and 501 triggers the jump.
                            if (m_TotalCellCountingForOneWell > maxNumber) {
                                WellInfo wellInfo    = event.getCurrentWellInfo();
                                // A missing well info only changes the message text, and the jump
                                // still happens.
                                String   wellLabel   = (wellInfo != null) ? wellInfo.getGEWellLabel() : "Unknown";
                                String   msg         = "Cell count threshold achieved in well " + wellLabel + ". Proceeding to next well.";
                                boxerAppWindow.getScanManager().jumpToNextWellDirectly();
                                EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, msg, null);
                            }
                        }
                    }
                    pm1.mark("cellCounting event");
                }
            }
        } else if (eventID == ImageAcquirationEvent.EID_START_SCAN_NEW_WELL) {
            Debug.debug("New well. Cell count reset");
            m_TotalCellCountingForOneWell = 0;
        }
         pm.mark("event " + eventID);
    }
}
