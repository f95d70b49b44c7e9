package com.api.applications.boxer.managers;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.managers.ScanManager;

import java.awt.Dimension;

/**
 * Manages Performance related tasks
 */
public class PerformanceManager implements ImageAcquirationEventListener
{
    public static final Dimension THUMBNAILS_OFF = new Dimension(0, 0);
    public static final Dimension THUMBNAIL_FALLBACK = new Dimension(64, 64);
    public static final int SMALL_IMAGE_DEF_PIXELS = 256 * 1024;
    public static final int LARGE_SCAN_DEF_NIMAGES = 38400;
    public static final double FAST_EXPOSURE_DEF_SEC = 1.0 / 50.0;

    private int m_RefreshRate = 1;

    private int m_ImageCount = 0;

    private String m_LastWellId = "";

    private int m_LastFieldIndex, m_LastTimeIndex;

    private boolean m_UseFileExists = true;
    private boolean m_UseReportGenerator = true;
    private static PerformanceManager s_PerformanceManager = null;

    private int s_XDCEWriteInterval = 100;
    private Dimension m_AcqThumbnailResolution = THUMBNAIL_FALLBACK;
    private Dimension m_DrThumbnailResolution = THUMBNAIL_FALLBACK;

    /**
     * @return the shared instance to this class
     */
    public static PerformanceManager getSharedInstance()
    {
        // Lazily created and not synchronized, so two threads calling this at once can each build
        // an instance, and each constructor registers its own scan listener.
        if (s_PerformanceManager == null)
        {
            s_PerformanceManager = new PerformanceManager();
            // Config defaults are applied only when an application with a name is running;
            // otherwise the field defaults stay (64x64 thumbnails, XDCE interval 100, refresh rate
            // 1).
            if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getApplicationName() != null)
            {
                BoxerApplicationConfigInfo config = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
                // The setters compare with the current value and only log and notify on a change,
                // so a config value equal to a default produces no event.
                s_PerformanceManager.setAcquisitionThumbnailResolution(
                        new Dimension(config.getAcqThumbnailDefWidth(), config.getAcqThumbnailDefHeight()));
                s_PerformanceManager.setDataReviewThumbnailResolution(
                        new Dimension(config.getDrThumbnailDefWidth(), config.getDrThumbnailDefHeight()));
                s_PerformanceManager.setXDCEWriteInterval(config.getXdceWriteInterval());
                s_PerformanceManager.setRefreshRate(config.getImageRefreshInterval());
            }
        }

        return s_PerformanceManager;
    }

    /**
     * class constructor
     */
    private PerformanceManager()
    {
        // register listener for ScanEvents
        if (ScanManager.getSharedInstance() != null)
            ScanManager.getSharedInstance()
                    .addImageAcquirationEventListener(this, 1);

    }

    /**
     * @return the refresh rate in images
     */
    public int getRefreshRate()
    {
        return m_RefreshRate;
    }

    /**
     * @return the write interval for the xdce file
     */
    public int getXDCEWriteInterval()
    {
        return s_XDCEWriteInterval;
    }

    /**
     * Listener for Image Acquisition Events
     */
    @Override
    public void imageAcquirationStatusChanged(ImageAcquirationEvent event)
    {
        // Scan start resets the counter to 0, which makes isRefreshNeeded return true until the
        // first new acquisition is counted.
        if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED)
        {
            m_ImageCount = 0;
            m_LastWellId = "";
        }
        else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED_PERFORMANCE_EVENT)
        {
            // last image
            m_ImageCount = 1;
            // Setting the count to 1 at scan end makes (1 - 1) % rate == 0, so the final state
            // always triggers a refresh.
            m_LastWellId = "";
        }
        else if (event.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED)
        {
            // check for acquisitions
            if (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN)
                if (!m_LastWellId.equals(event.getCurrentWellInfo().getWellID())
                        || (m_LastFieldIndex != event.getCurrentFieldIndex())
                        || (m_LastTimeIndex != event.getTimePointIndex()))
                {
                    // An image counts only when well, field or time point differs from the
                    // previous one, so several panels or channels of the same position add one to
                    // the count.
                    m_LastWellId = event.getCurrentWellInfo().getWellID();
                    m_LastFieldIndex = event.getCurrentFieldIndex();
                    m_LastTimeIndex = event.getTimePointIndex();

                    // increase the counter
                    m_ImageCount++;

                }
        }
    }

    /**
     * @return resolution of acquisition thumbnails
     */
    public Dimension getAcquisitionThumbnailResolution()
    {
        return m_AcqThumbnailResolution;
    }

    /**
     * @return true if acquisition thumbnails should be generated
     */
    public boolean isGenerateAcquisitionThumbnails()
    {
        // A resolution of 0x0 (THUMBNAILS_OFF) is the switch that disables acquisition thumbnails;
        // any other size, even 0x5, enables them.
        return !m_AcqThumbnailResolution.equals(THUMBNAILS_OFF);
    }

    /**
     * @return resolution of data review images
     */
    public Dimension getDataReviewThumbnailResolution()
    {
        return m_DrThumbnailResolution;
    }

    /**
     * @return true if data review images should be generated
     */
    public boolean isGenerateDataReviewThumbnails()
    {
        return !m_DrThumbnailResolution.equals(THUMBNAILS_OFF);
    }

    /**
     * @return true if data review images should be generated
     */
    public boolean isGenerateDatareviewThumbnails()
    {
        return !m_DrThumbnailResolution.equals(THUMBNAILS_OFF);
    }

    /**
     * @return true if refresh needed
     */
    public boolean isRefreshNeeded()
    {
        // always refresh if there is no active scan
        if (!ScanManager.getSharedInstance().isScanInProcess())
            return true;

        // With the count at 0 (scan just started) a refresh is always requested.
        if (m_ImageCount == 0)
            return true;

        // a value <= 0 means a refresh on every image
        if (m_RefreshRate <= 0)
            return true;

        // refresh on every m_RefreshRate-th image
        return ((m_ImageCount - 1) % m_RefreshRate == 0);
    }

    /**
     * @return returns true if the fileExists() method should be used when creating the filenames
     */
    public boolean isUseFileExists()
    {
        return m_UseFileExists;
    }

    /**
     * @return returns true if the report generator will be used to create the report
     */
    public boolean isUseReportGenerator()
    {
        return m_UseReportGenerator;
    }

    /**
     * @param dim - set the resolution of acquisition thumbnails
     */
    public void setAcquisitionThumbnailResolution(Dimension dim)
    {
        // Throws NullPointerException on a null dim, because equals on a Dimension is false for
        // null and dim.width is then read.
        if (!m_AcqThumbnailResolution.equals(dim))
        {
            m_AcqThumbnailResolution = dim;
            Debug.info("Performance Parameter: Acq Thumbnails = " + dim.width + "x" + dim.height);
            EventNotifier.getInstance().notifyPerformancePropertyChanged(PerformancePropertyEvent.ACQUISITION_THUMBNAIL_RESOLUTION,
                    dim);
        }
    }

    /**
     * @param dim - set the resolution of data review images
     */
    public void setDataReviewThumbnailResolution(Dimension dim)
    {
        if (!m_DrThumbnailResolution.equals(dim))
        {
            m_DrThumbnailResolution = dim;
            Debug.info("Performance Parameter: DR Thumbnails = " + dim.width + "x" + dim.height);
            EventNotifier.getInstance().notifyPerformancePropertyChanged(PerformancePropertyEvent.DATAREVIEW_THUMBNAIL_RESOLUTION,
                    dim);
        }
    }

    /**
     * @param refreshRate in images when to refresh the plate map view
     */
    public void setRefreshRate(int refreshRate)
    {
        // Only an actual change is logged and broadcast; values <= 0 are stored as is and mean
        // refresh on every image.
        if (refreshRate != m_RefreshRate)
        {
            m_RefreshRate = refreshRate;
            Debug.info("Performance Parameter: Refresh Rate = " + m_RefreshRate);
            EventNotifier.getInstance().notifyPerformancePropertyChanged(PerformancePropertyEvent.REFRESH_RATE_PROPERTY,
                    refreshRate);
        }
    }

    /**
     * @param useFileExists - sets the method of filename generation
     */
    public void setUseFileExists(boolean useFileExists)
    {
        m_UseFileExists = useFileExists;
    }

    /**
     * @param useReportGenerator - sets the use of the report generator for report generation
     */
    public void setUseReportGenerator(boolean useReportGenerator)
    {
        m_UseReportGenerator = useReportGenerator;
    }

    /**
     * @param writeInterval for XDCE file
     */
    public void setXDCEWriteInterval(int writeInterval)
    {
        // Same change-only rule as the other setters: repeating the current interval sends no
        // notification.
        if (writeInterval != s_XDCEWriteInterval)
        {
            s_XDCEWriteInterval = writeInterval;
            Debug.info("Performance Parameter: XDCE Write Interval = " + s_XDCEWriteInterval);
            EventNotifier.getInstance().notifyPerformancePropertyChanged(PerformancePropertyEvent.XDCE_WRITE_INTERVAL_PROPERTY,
                    writeInterval);
        }
    }
}
