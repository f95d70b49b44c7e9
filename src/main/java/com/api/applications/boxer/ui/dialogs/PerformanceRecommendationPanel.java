/*
 * Classifies an acquisition protocol as fast, small or large and offers checkbox recommendations
 * that turn down costly settings for one plate scan. configure(protocol) decides which checkbox
 * rows are shown. applyPerformanceOptions() first saves the current settings into the m_Cache
 * fields, then applies each shown and selected recommendation to the shared PerformanceManager,
 * Debug and PerfUtil state. The panel registers with ScanManager when built. When a plate scan
 * finishes, fails or is cancelled, it writes the saved values back once and clears the cached
 * flag, so apply must run before the scan starts for the restore to return the pre-scan values.
 */
package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.framework.util.Debug;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.PerfUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel offering performance recommendations for an acquisition protocol
 *
 */
public class PerformanceRecommendationPanel extends JPanel implements ImageAcquirationEventListener
{
   /**
    * Value written to the refresh rate when that recommendation is accepted; configure shows the
    * row only while the current rate is below it, so accepting never lowers the rate.
    */
   public static int RECOMMENDED_REFRESH_RATE = 50;
   /**
    * XDCE write interval applied on acceptance; like the refresh rate, the row is offered only
    * when the current interval is smaller than this.
    */
   public static int RECOMMENDED_XDCE_INTERVAL = 10000;

   private JCheckBox m_RefreshRecommendation, m_LogLevelRecommendation, m_XdceRefreshRateRecommendation;
   private JCheckBox m_PerfMarkRecommendation, m_AcqThumbnailRecommendation, m_DRThumbnailRecommendation;

   /**
    * True only between applyPerformanceOptions and the next scan-end event; it is the sole gate
    * for the restore, so the m_Cache defaults below are never written back unless a snapshot was
    * taken.
    */
   private boolean m_Cached = false;
   private int     m_CacheRefreshRate = 1;
   private int     m_CacheDebugMode = 3;
   private boolean m_CachePerfMarks = false;
   private Dimension m_CacheDRThumbnails = PerformanceManager.THUMBNAIL_FALLBACK;
   private Dimension m_CacheAcqThumbnails = PerformanceManager.THUMBNAIL_FALLBACK;
   private int       m_CacheXdceRefreshRate = 10;
   
   /**
    * A protocol counts as fast only with an enabled time schedule: burst or AFAP mode is always
    * fast, while single-well mode is fast only if no wavelength exposure exceeds the threshold. A
    * null or disabled schedule, or any other mode, gives false.
    */
   public static boolean isFast(AcquisitionProtocol protocol)
   {
      boolean fast = false;
      TimeSchedule schedule = protocol.getPlateMap().getTimeSchedule();
      if (schedule != null && schedule.isEnabled())
      {
         if (schedule.isBurstMode() || schedule.isAFAPMode())
         {
            fast = true;
         }
         else if (schedule.isSingleWell())
         {
            // Starts true and is cleared by the first over-threshold exposure, so a single-well
            // protocol with no wavelengths is reported as fast; an exposure equal to the threshold
            // still counts as fast because the test is strictly greater.
            fast = true;
            for (Wavelength wl : protocol.getWavelengths())
            {
               if (wl.getExposure_sec() > PerformanceManager.FAST_EXPOSURE_DEF_SEC)
               {
                  fast = false;
                  break;
               }
            }
         }
      }
      return fast;
   }                  
   
   /**
    * Strictly greater than the limit, so an estimate equal to the limit is not large.
    */
   public static boolean isLargeNumberOfImages(AcquisitionProtocol protocol)
   {
      int total = protocol.getEstimatedNumberOfImages();
      return (total > PerformanceManager.LARGE_SCAN_DEF_NIMAGES);
   }
   
   public static boolean isSmall(AcquisitionProtocol protocol)
   {
      // Integer arithmetic evaluated left to right: a 256 x 256 ROI with binning 2 gives 65536 / 2
      // = 32768 pixels. A full-size ROI is never small, whatever its pixel count.
      int px = protocol.getCamera().getRoiValue().getRows() * 
               protocol.getCamera().getRoiValue().getColumns() /
               protocol.getCamera().getBinning();
      return (!protocol.getCamera().getRoiValue().isFullSize() && px < PerformanceManager.SMALL_IMAGE_DEF_PIXELS); 
   }
   
   public PerformanceRecommendationPanel()
   {
      super();
      _init();
      // Registering here is what lets the panel undo its changes at scan end; the registration is
      // made once per panel instance.
      ScanManager.getSharedInstance().addImageAcquirationEventListener(this);
   }
   
   /**
    * The snapshot is taken before any setter runs, so the cache holds the user's own values and
    * the scan-end restore can put them back. A row that is hidden by configure or unchecked by the
    * user is left unchanged even when its checkbox is selected.
    */
   public void applyPerformanceOptions()
   {
      PerformanceManager pm = PerformanceManager.getSharedInstance();
      // Set before the settings change so the listener restores even if the scan ends while the
      // changes below are still being applied.
      m_Cached = true;
      m_CacheRefreshRate = pm.getRefreshRate();
      m_CacheDebugMode = Debug.getDebugMode();
      m_CachePerfMarks = PerfUtil.getSharedInstance().isOn();
      m_CacheDRThumbnails = pm.getDataReviewThumbnailResolution();
      m_CacheAcqThumbnails = pm.getAcquisitionThumbnailResolution();
      m_CacheXdceRefreshRate = pm.getXDCEWriteInterval();
      Debug.info("Performance Recommendations set");
      if (m_RefreshRecommendation.isVisible() && m_RefreshRecommendation.isSelected())
      {
         pm.setRefreshRate(RECOMMENDED_REFRESH_RATE);
      }
      if (m_PerfMarkRecommendation.isVisible() && m_PerfMarkRecommendation.isSelected())
      {
         PerfUtil.getSharedInstance().setOn(false);
      }
      if (m_DRThumbnailRecommendation.isVisible() && m_DRThumbnailRecommendation.isSelected())
      {
         pm.setDataReviewThumbnailResolution(PerformanceManager.THUMBNAILS_OFF);
      }
      if (m_AcqThumbnailRecommendation.isVisible() && m_AcqThumbnailRecommendation.isSelected())
      {
         pm.setAcquisitionThumbnailResolution(PerformanceManager.THUMBNAILS_OFF);
      }
      if (m_XdceRefreshRateRecommendation.isVisible() && m_XdceRefreshRateRecommendation.isSelected())
      {
         pm.setXDCEWriteInterval(RECOMMENDED_XDCE_INTERVAL);
      }
      if (m_LogLevelRecommendation.isVisible() && m_LogLevelRecommendation.isSelected())
      {
         // Mode 2 is the level configure compares against: the log row is offered only when the
         // current mode is above 2, so this only ever lowers it.
         Debug.setDebugMode(2);
      }
   }
   
   /**
    * Each row is shown only when its gating flag is true and the current setting still differs
    * from the recommended one. The return value tells the caller whether any row is visible, that
    * is, whether there is anything to offer for this protocol. Visibility set here is what
    * applyPerformanceOptions later checks.
    */
   public boolean configure(AcquisitionProtocol protocol)
   {
      boolean totalAvailable = isLargeNumberOfImages(protocol);
      boolean fastAndSmall = (isSmall(protocol) && isFast(protocol));
      boolean xdceAvailable = false;
      boolean anyAvailable = false;
      PerformanceManager pm = PerformanceManager.getSharedInstance();
      m_RefreshRecommendation.setVisible(anyAvailable && pm.getRefreshRate() < RECOMMENDED_REFRESH_RATE);
      m_LogLevelRecommendation.setVisible(anyAvailable && Debug.getDebugMode() > 2);
      m_XdceRefreshRateRecommendation.setVisible(xdceAvailable && pm.getXDCEWriteInterval() < RECOMMENDED_XDCE_INTERVAL);
      m_PerfMarkRecommendation.setVisible(anyAvailable && PerfUtil.getSharedInstance().isOn());
      m_AcqThumbnailRecommendation.setVisible(anyAvailable && pm.isGenerateAcquisitionThumbnails());
      m_DRThumbnailRecommendation.setVisible(anyAvailable && pm.isGenerateDataReviewThumbnails());
      // Reads back the visibility just set, so this result and applyPerformanceOptions always
      // agree on which rows are active.
      return (m_RefreshRecommendation.isVisible() ||
              m_LogLevelRecommendation.isVisible() ||
              m_XdceRefreshRateRecommendation.isVisible() ||
              m_PerfMarkRecommendation.isVisible() ||
              m_AcqThumbnailRecommendation.isVisible() ||
              m_DRThumbnailRecommendation.isVisible()
      );
   }
   
   /**
    * Builds a titled GridBagLayout panel with a heading label and one full-width row per
    * recommendation, placed at increasing gridy. Every checkbox starts selected, so applying
    * changes each visible row unless the user unchecks it.
    */
   private void _init()
   {
      setLayout(new BorderLayout());
      JPanel panel = new JPanel();
      panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Performance Settings"),
                                                         BorderFactory.createEmptyBorder(5,5,5,2)));
      panel.setLayout(new GridBagLayout());
      // create the strings to use in the panel:
      String recLabel = "<HTML>Use the following settings to optimize this scan's performance:";
      String refreshRateLabel = "Increase the Acquisition Refresh Interval to " + RECOMMENDED_REFRESH_RATE;
      String refreshRateToolTip = "<HTML>When using small images (less than 262144 pixels), images can be collected<BR>" + 
                                  "faster than they can be processed and display in Acquisition mode. By accepting this recommendation, " +
                                  "Acquisition mode will only<BR>display every Nth image.";
      String verboseLogLabel = "Decrease the Log Level to WARN";
      String verboseLogToolTip = "<HTML>During rapid image colleciton, the resources required to log large amounts of detail may<BR>" +
                                 "slow the scan. By accepting this recommendation, less information will be written to the log file";
      String xdceRefreshRateLabel = "Increase the XDCE Refresh Interval to " + RECOMMENDED_XDCE_INTERVAL;
      String xdceRefreshRateToolTip = "<HTML>During rapid image colleciton, the resources required to update the XDCE after each image<BR>" +
                                      "may slow the scan. By accepting this recommendation, the XDCE file will be updated less often.";
      String perfMarkLabel = "Turn off Performance Diagnostics";
      String perfMarkToolTip = "<HTML>The resources required to log Performance Diagnostics may slow the scan.<BR>By accepting this recommendation, " +
                               "Performance Diagnostics information will not be included in the log file.";
      String thumbnailLabel = "Turn off Acquisition Thumbnails";
      String thumbnailToolTip = "<HTML>The resources required to create the thumbnails displayed in Acquisition Mode<BR>" +
                                "may slow the scan. By accepting this recommendation, Acquisition Mode will " +
                                "display black boxes instead of image thumbnails.";
      String noDataReviewThumbnailLabel = "Turn off Data Review Thumbnails";
      String noDataReviewThumbnailToolTip = "<HTML>The resources required to create and store the thumbnails displayed in Data Review Mode<BR>" +
                                            "may slow the scan. By accepting this recommendation, Data Review thumbnails will not be created or stored. If you view thumbnails<BR>" +
                                            "in Data Review mode later, the thumbnails will be automatically generated at that time, although the process can be quite slow.";
      // Row counter shared by all add calls; each component takes the next row, so reordering the
      // blocks reorders the rows.
      int gridy = 0;
      // add Labels and options to panel:
      panel.add(new JLabel(recLabel),
                new GridBagConstraints(0,gridy,3,1,1.0,0,GridBagConstraints.WEST, 
                                       GridBagConstraints.BOTH, new Insets(1,1,1,1), 0,0));
      gridy++;
      m_RefreshRecommendation = new JCheckBox(refreshRateLabel);
      m_RefreshRecommendation.setToolTipText(refreshRateToolTip);
      m_RefreshRecommendation.setSelected(true);
      panel.add(m_RefreshRecommendation,
                new GridBagConstraints(0,gridy,3,1,1.0,0,GridBagConstraints.WEST, 
                                       GridBagConstraints.BOTH, new Insets(5,10,1,1), 0,0));
      gridy++;
      m_LogLevelRecommendation = new JCheckBox(verboseLogLabel);
      m_LogLevelRecommendation.setToolTipText(verboseLogToolTip);
      m_LogLevelRecommendation.setSelected(true);
      panel.add(m_LogLevelRecommendation,
                new GridBagConstraints(0,gridy,3,1,1.0,0,GridBagConstraints.WEST, 
                                       GridBagConstraints.BOTH, new Insets(5,10,1,1), 0,0));
      gridy++;
      m_XdceRefreshRateRecommendation = new JCheckBox(xdceRefreshRateLabel);
      m_XdceRefreshRateRecommendation.setSelected(true);
      m_XdceRefreshRateRecommendation.setToolTipText(xdceRefreshRateToolTip);
      panel.add(m_XdceRefreshRateRecommendation,
                new GridBagConstraints(0,gridy,3,1,1.0,0,GridBagConstraints.WEST, 
                                       GridBagConstraints.BOTH, new Insets(5,10,1,1), 0,0));
      gridy++;
      m_PerfMarkRecommendation = new JCheckBox(perfMarkLabel);
      m_PerfMarkRecommendation.setSelected(true);
      m_PerfMarkRecommendation.setToolTipText(perfMarkToolTip);
      panel.add(m_PerfMarkRecommendation,
                new GridBagConstraints(0,gridy,3,1,1.0,0,GridBagConstraints.WEST, 
                                       GridBagConstraints.BOTH, new Insets(5,10,1,1), 0,0));
      gridy++;
      m_AcqThumbnailRecommendation = new JCheckBox(thumbnailLabel);
      m_AcqThumbnailRecommendation.setSelected(true);
      m_AcqThumbnailRecommendation.setToolTipText(thumbnailToolTip);
      panel.add(m_AcqThumbnailRecommendation,
                new GridBagConstraints(0,gridy,3,1,1.0,0,GridBagConstraints.WEST, 
                                       GridBagConstraints.BOTH, new Insets(5,10,1,1), 0,0));
      gridy++;
      m_DRThumbnailRecommendation = new JCheckBox(noDataReviewThumbnailLabel);
      m_DRThumbnailRecommendation.setSelected(true);
      m_DRThumbnailRecommendation.setToolTipText(noDataReviewThumbnailToolTip);
      panel.add(m_DRThumbnailRecommendation,
                new GridBagConstraints(0,gridy,3,1,1.0,0,GridBagConstraints.WEST, 
                                       GridBagConstraints.BOTH, new Insets(5,10,1,1), 0,0));
      // add the complete panel to the center
      this.add(panel,BorderLayout.CENTER);
   }
   
   /**
    * Implementation of the call back for the imageAcquirationEventListener
    * interface method.
    */
   @Override
   public void imageAcquirationStatusChanged(ImageAcquirationEvent event)
   {
      // Only the three terminal plate-scan events trigger the restore; every other acquisition
      // event is ignored.
      if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED
          || event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED
          || event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED)
      {
         PerformanceManager pm = PerformanceManager.getSharedInstance();
         if (m_Cached)
         {
            Debug.setDebugMode(m_CacheDebugMode);
            Debug.info("Performance Recommendations reset");
            pm.setRefreshRate(m_CacheRefreshRate);
            PerfUtil.getSharedInstance().setOn(m_CachePerfMarks);
            pm.setDataReviewThumbnailResolution(m_CacheDRThumbnails);
            pm.setAcquisitionThumbnailResolution(m_CacheAcqThumbnails);
            pm.setXDCEWriteInterval(m_CacheXdceRefreshRate);
            // Clearing the flag makes the restore happen once per apply, so a later scan-end event
            // cannot overwrite settings the user changed afterwards.
            m_Cached = false;
         }
      }
   }
}
