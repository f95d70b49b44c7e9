/*
 * Defines a mutable event object that describes one step of an image acquisition, such as a
 * snapshot, scan, focus, time-series, deconvolution or analysis step, and is handed to
 * ImageAcquirationEventListener implementations. Each instance is built with a fixed event ID
 * taken from the EID_ constants, plus an optional scan type and an untyped value, and the
 * constructor records the creation time in milliseconds. The sender then fills in the context that
 * fits the event through setters, such as well, panel, channel, field and z-section indices,
 * time-series point and liquid-handling names. Fields left unset keep their defaults. showInfo
 * dumps part of this state to standard output for debugging.
 */
package com.api.icsconnector.events;

import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.PanelScanResponseMetaInfo;
import com.api.icsconnector.data.TimeSeriesPoint;
import com.api.icsconnector.data.WellInfo;

public class ImageAcquirationEvent 
    {
    // Counter used to assign consecutive event IDs below.
    public static int nN = 0;
    /**
     * Static initializers run in textual order, so this constant is 0, the next is 1, and so on
     * down the class. For example, EID_PLATE_SCAN_FAILED_TO_START is 9 and
     * EID_LASER_AUTO_FOCUS_ADAPTIVE_FOCUS_FAILED is 27. Inserting or reordering any declaration
     * renumbers every later ID. The initializer is not a constant expression, so these fields
     * cannot be used as switch case labels; compare them with == instead.
     */
    public static final int EID_SNAP_SHOT_STARTED               = nN++;
    public static final int EID_SNAP_SHOT_FINISHED              = nN++;
    public static final int EID_SNAP_SHOT_FAILED                = nN++;
    public static final int EID_PREVIEW_SCAN_STARTED            = nN++;
    public static final int EID_PREVIEW_SCAN_FINISHED           = nN++;
    public static final int EID_PREVIEW_SCAN_FAILED             = nN++;
    public static final int EID_PLATE_SCAN_STARTED              = nN++;
    public static final int EID_PLATE_SCAN_FINISHED             = nN++;
    public static final int EID_PLATE_SCAN_FAILED               = nN++;
    public static final int EID_PLATE_SCAN_FAILED_TO_START      = nN++;
    public static final int EID_PREVIEW_SCAN_CANCELLED          = nN++;
    public static final int EID_PLATE_SCAN_CANCELLED            = nN++;
    public static final int EID_PANEL_IMAGE_RECEIVED            = nN++;
    public static final int EID_START_SCAN_NEW_WELL             = nN++;
    public static final int EID_FINISH_SCAN_NEW_WELL            = nN++;
    public static final int EID_START_SCAN_NEW_FIELD            = nN++;
    public static final int EID_FINISH_SCAN_NEW_FIELD           = nN++;
    public static final int EID_DECONVOLUTION_STARTED           = nN++;
    public static final int EID_DECONVOLUTION_FINISHED          = nN++;
    public static final int EID_DECONVOLUTION_FAILED            = nN++;
    public static final int EID_DECONVOLUTION_JOB_ADDED_INTO_QUEUE = nN++;
    public static final int EID_FAILED_TO_RECEIVE_FIELD_IMAGE   = nN++;
    public static final int EID_IMAGE_PROCESSING_SETUP_TERMINATED = nN++;
    public static final int EID_LASER_AUTO_FOCUS_LARGE_RANGE_FOCUS_FINISHED = nN++;
    public static final int EID_LASER_AUTO_FOCUS_SHORT_RANGE_FOCUS_PARAM_SET = nN++;
    public static final int EID_LASER_AUTO_FOCUS_SHORT_RANGE_FOCUS_FINISHED = nN++;
    public static final int EID_LASER_AUTO_FOCUS_ADAPTIVE_FOCUS_FINISHED = nN++;
    public static final int EID_LASER_AUTO_FOCUS_ADAPTIVE_FOCUS_FAILED = nN++;
    //
    // Time series related events.
    //
    public static final int EID_START_PLATE_IMAGE_ACQUISITION   = nN++;
    /**
     * The grouping comments do not reset the counter. EID_START_PLATE_IMAGE_ACQUISITION above is
     * 28, this one is 29, and the time-series block ends with
     * EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_DISPENSE_EVENT_START at 38.
     */
    public static final int EID_END_PLATE_IMAGE_ACQUISITION     = nN++;
    public static final int EID_PLATE_SCAN_TIME_POINT_FINISHED  = nN++;
    public static final int EID_PLATE_SCAN_TIME_SERIES_SCAN_START       = nN++;
    public static final int EID_PLATE_SCAN_TIME_SERIES_SCAN_FINISHED    = nN++;
    public static final int EID_PLATE_SCAN_TIME_SERIES_SCAN_WAITING     = nN++;
 
    public static final int EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_OPERATION_START  = nN++;
    public static final int EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_OPERATION_END    = nN++;
    
    public static final int EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_EVENT_START  = nN++;
    public static final int EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_EVENT_END    = nN++;
    
    public static final int EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_DISPENSE_EVENT_START  = nN++;
    //
    // Events related to PSSCAN commands.
    //
    public static final int EID_START_ACQUIRE_PSSCAN_IMAGE      = nN++;
    /**
     * EID_START_ACQUIRE_PSSCAN_IMAGE above is 39, so this is 40 and
     * EID_FINISH_RUNNING_PS_SCAN_COMMAND is 41.
     */
    public static final int EID_FINISH_ACQUIRE_PSSCAN_IMAGE     = nN++;
    public static final int EID_FINISH_RUNNING_PS_SCAN_COMMAND  = nN++;
    
    public static final int EID_START_LASER_AUTO_FOCUS          = nN++;
    public static final int EID_FINISH_LASER_AUTO_FOCUS         = nN++;
    public static final int EID_PLATE_SCAN_TIME_SERIES_WHOLE_PLATE_SCAN_START       = nN++;
    public static final int EID_PLATE_SCAN_TIME_SERIES_WHOLE_PLATE_SCAN_FINISHED   = nN++;
    public static final int EID_PLATE_SCAN_TIME_SERIES_T0       = nN++;
    //
    // This event is used for performance study.
    //
    public static final int EID_PLATE_SCAN_FINISHED_PERFORMANCE_EVENT = nN++;
    /**
     * EID_PLATE_SCAN_FINISHED_PERFORMANCE_EVENT above is 47, and this one is 48.
     */
    public static final int EID_START_3D_SCAN_FOR_SAVING_DV_IMAGE = nN++;
    public static final int EID_FINISH_3D_SCAN_FOR_SAVING_DV_IMAGE = nN++;
    public static final int EID_FINISH_SCAN_FIRST_FIELD_TIMEPOINT = nN++;
    public static final int EID_LOCK_RELEASE = nN++;
    public static final int EID_CELL_COUNTING_REQUEST = nN++;
    public static final int EID_ANALYSIS_STARTED = nN++;
    public static final int EID_ANALYSIS_FINISHED = nN++;
    /**
     * This is the last ID, 55. After class initialization nN is left at 56, the number of IDs.
     * Because nN is public and not final, that holds only while no other code assigns it.
     */
    public static final int EID_REVIEW_SCAN_START_FAILED = nN++;
    
    /**
     * Scan types are fixed literals that do not depend on the EID counter, so a scan type and an
     * event ID can have the same number; keep getScanType and getEventID apart. An event built
     * with the one-argument constructor keeps SCAN_TYPE_UNKNOWN.
     */
    public static final int SCAN_TYPE_UNKNOWN               = 0;
    public static final int SCAN_TYPE_SNAP_SHOT             = 1;
    public static final int SCAN_TYPE_PREVIEW_SCAN          = 2;
    public static final int SCAN_TYPE_PLATE_SCAN            = 3;
    
    /**
     * These are the codes for setReason. Every event starts at SCAN_FAILED_REASON_NONE until a
     * sender sets another code.
     */
    public static final int SCAN_FAILED_REASON_NONE                                = 0;
    public static final int SCAN_FAILED_REASON_SCAN_AREA_HAS_NOT_BEEN_DEFINED      = 1;
    
    public static final int LAF_SOURCE_LAF              = 5;    // Laser autofocus event.
    public static final int LAF_SOURCE_PS_SCAN          = 6;    // LAF command in PS Scan protocol.

    /**
     * Final and set by each constructor, so an event's ID cannot change after creation; all other
     * fields stay mutable through setters.
     */
    private final  int  m_EventID;
    private int         m_ScanType = SCAN_TYPE_UNKNOWN;
    /**
     * Untyped payload whose meaning depends on the event ID, so receivers must cast it. It is null
     * unless the three-argument constructor or setValue supplies it.
     */
    private Object      m_Value;
    private int         m_Reason = SCAN_FAILED_REASON_NONE;
    /**
     * Every constructor overwrites this with System.currentTimeMillis, so the 0 initializer is
     * never seen; only setEventGenerationTime_ms changes it afterwards.
     */
    private long        m_EventGenerationTime_ms = 0;
    private String      m_Description = null;
    /**
     * Defaults to true, so the image is treated as one to save unless a sender explicitly clears
     * the flag.
     */
    private boolean     m_ImageFileShouldBeSaved = true;
    private WellInfo    m_CurrentWellInfo = null;
    private CCDPanelInfo m_CurrentPanelInfo = null;
    private ChannelSetupInfo m_CurrentChannelSetupInfo = null;
    /**
     * The field and z-section indices default to 0, which looks the same as a real first index.
     * Use the event ID to judge whether they were filled in.
     */
    private int         m_CurrentFieldIndex = 0;
    private int         m_CurrentZSectionIndex = 0;
    private boolean     m_ContainsDeconvolutionJobs = false;
    private double      m_FocusZPosition = 0;
    /**
     * Starts at -1 rather than 0, so an unset attempt index can be told apart from attempt 0,
     * provided senders only store non-negative indices.
     */
    private int         m_LafAdaptiveAttempIndex = -1;
    private PanelScanResponseMetaInfo m_PanelScanMetaInfo = null;
    private Exception   m_LastException = null;
    
    private TimeSeriesPoint m_TimePoint = null;
    /**
     * Like the adaptive-attempt index, this starts at -1 to mark "not set", unlike the well group
     * number and wait time, which default to 0.
     */
    private int         m_TimePointIndex = -1;
    private int         m_TimeSeriesWellGroupNum = 0;
    private long        m_TimeSeriesWaitTime_ms = 0;
    private String      m_LiquidHandlingOperationName = null;
    private String      m_LiquidHandlingEventName = null;
    
    
    /**
     * Leaves the scan type at SCAN_TYPE_UNKNOWN and the value null. Each constructor stores its
     * arguments and then stamps the creation time.
     */
    public ImageAcquirationEvent(int iEventID) 
        {
        m_EventID = iEventID;
        m_EventGenerationTime_ms = System.currentTimeMillis();
        }
    
    
    public ImageAcquirationEvent(int iEventID, int scanType) 
        {
        m_EventID = iEventID;
        m_ScanType = scanType;
        m_EventGenerationTime_ms = System.currentTimeMillis();
        }

    
    /**
     * Stores the value as given, without checking its type against the event ID.
     */
    public ImageAcquirationEvent(int iEventID, int scanType, Object value) 
        {
        m_EventID = iEventID;
        m_ScanType = scanType;
        m_Value = value;
        m_EventGenerationTime_ms = System.currentTimeMillis();
        }


    
    public int getEventID()
        {
        return m_EventID;
        }
    
    
    public int getScanType()
        {
        return m_ScanType;
        }
    
    
    public Object getValue()
        {
        return m_Value;
        }
    
    
    /**
     * Replaces any payload given to the three-argument constructor; null is accepted.
     */
    public void setValue(Object obj)
        {
        m_Value = obj;
        }
    
    
    public int getReason()
        {
        return m_Reason;
        }
    
    
    public void setReason(int iReason)
        {
        m_Reason = iReason;
        }
    
    
    /**
     * Returns epoch milliseconds from construction unless setEventGenerationTime_ms replaced the
     * value.
     */
    public long getEventGenerationTime_ms()
        {
        return m_EventGenerationTime_ms;
        }
    
    
    public String getDescription()
        {
        return m_Description;
        }
    
    
    public void setDescription(String s)
        {
        m_Description = s;
        }

    
    public boolean shouldImageFileBeSaved()
        {
        return m_ImageFileShouldBeSaved;
        }
    
    
    public void setImageFileShouldBeSaved(boolean bSaveFile)
        {
        m_ImageFileShouldBeSaved = bSaveFile;
        }
    
    
    public WellInfo getCurrentWellInfo()
        {
        return m_CurrentWellInfo;
        }
    
    
    public void setCurrentWellInfo(WellInfo wi)
        {
        m_CurrentWellInfo = wi;
        }

    
    public CCDPanelInfo getCurrentPanelInfo()
        {
        return m_CurrentPanelInfo;
        }
    
    
    public void setCurrentPanelInfo(CCDPanelInfo info)
        {
        m_CurrentPanelInfo = info;
        }
    
    
    public ChannelSetupInfo getCurrentChannelSetupInfo()
        {
        return m_CurrentChannelSetupInfo;
        }
    
    
    public void setCurrentChannelSetupInfo(ChannelSetupInfo info)
        {
        m_CurrentChannelSetupInfo = info;
        }
    
    
    public int getCurrentFieldIndex()
        {
        return m_CurrentFieldIndex;
        }
    
    
    public void setCurrentFieldIndex(int iIndex)
        {
        m_CurrentFieldIndex = iIndex;
        }

    
    public int getCurrentZSectionIndex()
        {
        return m_CurrentZSectionIndex;
        }
    
    
    public void setCurrentZSectionIndex(int iIndex)
        {
        m_CurrentZSectionIndex = iIndex;
        }

    
    public boolean containsDeconvolutionJobs()
        {
        return m_ContainsDeconvolutionJobs;
        }
    
    
    public void setContainsDeconvolutionJobs(boolean bContainsDeconvolutionJobs)
        {
        m_ContainsDeconvolutionJobs = bContainsDeconvolutionJobs;
        }

    public double getFocusZPosition()
        {
        return m_FocusZPosition;
        }
    
    
    public void setFocusZPosition(double zPos)
        {
        m_FocusZPosition = zPos;
        }
    
    
    public int getLafAdaptiveAttempIndex()
        {
        return m_LafAdaptiveAttempIndex;
        }
    
    
    public void setLafAdaptiveAttempIndex(int iAttempIndex)
        {
        m_LafAdaptiveAttempIndex = iAttempIndex;
        }

    
    public PanelScanResponseMetaInfo getPanelScanMetaInfo()
        {
        return m_PanelScanMetaInfo;
        }
    
    
    public void setPanelScanMetaInfo(PanelScanResponseMetaInfo info)
        {
        m_PanelScanMetaInfo = info;
        }
    
    
    public Exception getLastException()
        {
        return m_LastException;
        }
    
    
    /**
     * The stored exception is available only through getLastException; showInfo does not print it.
     */
    public void setLastException(Exception e)
        {
        m_LastException = e;
        }
    
    
    public TimeSeriesPoint getTimePoint()
        {
        return m_TimePoint;
        }
    
    
    public void setTimePoint(TimeSeriesPoint timePoint)
        {
        m_TimePoint = timePoint;
        }
    
    
    public int getTimeSeriesWellGroupNum()
        {
        return m_TimeSeriesWellGroupNum;
        }
    
    
    public void setTimeSeriesWellGroupNum(int iWellGroupNum)
        {
        m_TimeSeriesWellGroupNum = iWellGroupNum;
        }


    public long getTimeSeriesWaitTime_ms()
        {
        return m_TimeSeriesWaitTime_ms;
        }


    public void setTimeSeriesWaitTime_ms(long lWaitTime_ms)
        {
        m_TimeSeriesWaitTime_ms = lWaitTime_ms;
        }


    public int getTimePointIndex()
        {
        return m_TimePointIndex;
        }


    public void setTimePointIndex(int iIndex)
        {
        m_TimePointIndex = iIndex;
        }
    
    
    public String getLiquidHandlingOperationName()
        {
        return m_LiquidHandlingOperationName;
        }


    public void setLiquidHandlingOperationName(String name)
        {
        m_LiquidHandlingOperationName = name;
        }
    
    
    public String getLiquidHandlingEventName()
        {
        return m_LiquidHandlingEventName;
        }


    public void setLiquidHandlingEventName(String name)
        {
        m_LiquidHandlingEventName = name;
        }
    
    
    /**
     * Prints ten scalar fields, from event ID to time-point index, using string concatenation, so
     * a null value appears as "null". It does not print the description, timestamp, z-section
     * index, exception, panel-scan metadata, well group number, wait time or liquid-handling
     * names.
     */
    public void showInfo()
        {
        System.out.println(" m_EventID                  = " + m_EventID);
        System.out.println(" m_ScanType                 = " + m_ScanType);
        System.out.println(" m_Value                    = " + m_Value);
        System.out.println(" m_Reason                   = " + m_Reason);
        System.out.println(" m_ImageFileShouldBeSaved   = " + m_ImageFileShouldBeSaved);
        System.out.println(" m_CurrentFieldIndex        = " + m_CurrentFieldIndex);
        System.out.println(" m_ContainsDeconvolutionJobs= " + m_ContainsDeconvolutionJobs);
        System.out.println(" m_FocusZPosition           = " + m_FocusZPosition);
        System.out.println(" m_LafAdaptiveAttempIndex   = " + m_LafAdaptiveAttempIndex);
        System.out.println(" m_TimePointIndex           = " + m_TimePointIndex);
        
        // Each nested object is printed only when it is non-null, which avoids dereferencing null.
        // Well info is printed through toString; the panel, time point and channel are printed
        // through their own showInfo, in that order.
        if (m_CurrentWellInfo != null)
            {
            System.out.println("---- Well Info ----\n" + m_CurrentWellInfo.toString() + "\n");
            }
        if (m_CurrentPanelInfo != null)
            {
            System.out.println("---- Panel Info ----");
            m_CurrentPanelInfo.showInfo();
            }
        if (m_TimePoint != null)
            {
            System.out.println("---- TimeSeriesPoint Info ----");
            m_TimePoint.showInfo();
            }
        
        if (m_CurrentChannelSetupInfo != null)
            {
            System.out.println("\n---- Channel Info ----");
            m_CurrentChannelSetupInfo.showInfo();
            }
        }

    /**
     * Overrides the constructor's timestamp; no check is made that the new value is positive or
     * not in the future.
     */
    public void setEventGenerationTime_ms(long generationTime_ms) 
    	{
		m_EventGenerationTime_ms=generationTime_ms;
		}

    }
