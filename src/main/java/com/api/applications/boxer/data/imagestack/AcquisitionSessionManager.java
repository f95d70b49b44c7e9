/*
 * Runs a plate-scan acquisition session from setup through to the hand-off of its results.
 * initializeImageStack clears the previous session, gives the shared ImageStack a new UUID and a
 * copy of the current protocol, and builds the destination, temp and thumbs folders and a
 * "~"-prefixed xdce file. startAcquisitionSession must run afterwards, because it uses those
 * fields to validate, copy calibration files, register this object for scan events and start the
 * scan. imageAcquirationStatusChanged then names, saves and thumbnails each panel image through
 * ConcurrencyManager queues, records it as an Image tag, and passes field and plate-end results to
 * the XDCE manager.
 */
package com.api.applications.boxer.data.imagestack;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Camera;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.ProjectInformation;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.applications.boxer.managers.SavingToNetworkDriveManager;
import com.api.applications.boxer.robotics.RoboticsControlDialog;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.components.userdefined.IRunTiffNamingOptions;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewOverviewRenderer;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ComponentRepository;
import com.api.applications.boxer.utils.FlatFieldCalibrationManager;
import com.api.applications.boxer.utils.ThumbnailUtils;
import com.api.applications.boxer.utils.Unicode;
import com.api.framework.applications.BaseApplication;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.CellProfilerExportJob;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.PanelScanResponseMetaInfo;
import com.api.icsconnector.data.ReportGenerationJob;
import com.api.icsconnector.data.ReviewScanProtocolJob;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.filters.FlatFieldCorrectionFilter;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.CellCountingManager;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.analysis.MinMaxMean;
import com.api.image.exception.InvalidPixelResultException;
import com.api.image.formats.DeltaVisionImage;
import com.api.image.formats.ScannerImage;
import com.api.image.formats.TiffImage;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.attributes.TiffFileAttributesModel;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.tiff.IFDEntry;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.iwl.util.AbstractBackgroundQueueConsumer;
import com.api.iwl.util.PerfUtil;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.python.google.common.io.Files;

public class AcquisitionSessionManager implements ImageAcquirationEventListener
{
	/**
	 * Filled lazily from the main frame; several methods repeat the null check because any of them
	 * may be the first to need it.
	 */
	private ScanManager m_ScanManager;
	private BoxerAppWindow m_MainFrame;
	/**
	 * The xdce file lives in the temp folder under the "~"-prefixed name; getXdceDestinationFile
	 * and the end-of-scan jobs derive the final name by removing the tilde.
	 */
	private File m_xdceFile;
	private String m_xdceName = null;
	/**
	 * Built under the user temp folder from PreferenceConfigInfo and mirrors the destination
	 * folder's naming, so each destination has its own scratch area.
	 */
	private File m_ImageStackTempFolder;
	/**
	 * Taken from ImageStack.getSharedInstance() when null; _resetObjects cleans it and sets it
	 * back to null, so every initializeImageStack starts from a fresh fetch.
	 */
	private ImageStack m_ImageStack;
	/**
	 * Set by each EID_START_SCAN_NEW_WELL event and used to name and tag every panel image until
	 * the next well starts.
	 */
	private WellInfo m_CurrentWell;
	private ScannerImage m_ScannerImage;
	/**
	 * Collects protocol validation messages; startAcquisitionSession replaces it, so the
	 * invalid-protocol dialog shows only the current run's messages.
	 */
	private StringBuffer m_Report;
	private static int eventCount = 0;
	private File m_ImageStackDestinationFolder = null;
	private String m_Annotation;
	/**
	 * Copied into the scan setup info just before an application or miniscan plate scan starts.
	 */
	private Vector<TimePoint> m_TimePoints = null;
	private static AcquisitionSessionManager s_Instance = null;
	/**
	 * T0 is set by the time-series T0 event; DT is the offset of each time-series scan start from
	 * T0 and goes into TIFF names and LAF names.
	 */
	private long m_PlateScanT0_ms, m_PlateScanDT_ms;
	/**
	 * Static set of TIFF names generated during the current plate scan, cleared on
	 * EID_PLATE_SCAN_STARTED and used by _nameTheTiff to report duplicate names.
	 */
	private static HashSet<String> TOTAL = new HashSet<String>();

	private String m_LastAcqSessionStartOrigin = "";
	/**
	 * Reset to null by _resetObjects; the end-of-scan handler sends time-series statistics to the
	 * XDCE manager only while this is non-null.
	 */
	private ArrayList<TimeSeriesStats> timeSeriesStats = null;
	/**
	 * Cleared and re-seeded with the start event at each plate-scan start, added to by T0, finish
	 * and liquid-handling events, and handed to the XDCE manager when the scan ends.
	 */
	private ArrayList<PerformanceEvent> perfTimePoints = new ArrayList<PerformanceEvent>();

	private IRunTiffNamingOptions m_CurrentSource = null;
	/**
	 * Per-field map: an EID_START_SCAN_NEW_FIELD event clears it and puts the xdce path,
	 * _processThisWell adds one Image tag per GUID, and the field-finish event sends a copy.
	 */
	HashMap<String,Object> m_Hash = null;
	
	/**
	 * Remembers whether the last save succeeded, so a run of consecutive save failures shows only
	 * one error dialog.
	 */
	private boolean m_SavedSuccess = true;
	/**
	 * The "thumbs" subfolder of the destination; thumbnail jobs write here unless images are being
	 * saved to a network drive.
	 */
	private File m_ThumbsDestinationFolder;

	/**
	 * Synchronized so that concurrent first callers share one instance; the public constructor can
	 * still create others.
	 */
	public static synchronized AcquisitionSessionManager getSharedInstance()
	{
		if (s_Instance == null)
		{
			s_Instance = new AcquisitionSessionManager();
		}
		return s_Instance;
	}

	/**
	 * The main frame may not exist yet when this runs, so initializeImageStack fetches it again if
	 * it is still null.
	 */
	public AcquisitionSessionManager()
	{
		super();
		m_MainFrame = BoxerAppWindow.getSharedInstance();
	}

	public void setAnnotation(String annotation)
	{
		this.m_Annotation = annotation;
	}

	public String getLastSessionStartOrigin()
	{
		return m_LastAcqSessionStartOrigin;
	}

	/**
	 * Returns false only when the current protocol is invalid or the base folder cannot be used. A
	 * missing protocol or a blank destination still returns true, but then no folders or xdce file
	 * are set up.
	 */
	public boolean initializeImageStack(final String destinationFolder, final String subFolder
	      , final String namingConvention, final String rowWellAndIndex, final String annotation)
	{
		if (m_MainFrame == null)
		{
			m_MainFrame = BoxerAppWindow.getSharedInstance();
		}

		boolean bSuccess = true;

		// Clears the previous session first and removes this listener, so events from an earlier
		// scan no longer reach this session.
		_resetObjects();

		if (m_ImageStack == null)
		{
			m_ImageStack = ImageStack.getSharedInstance();
			// A fresh UUID per session; _createExperimentForDeconvolutionQueue later copies it
			// into the Experiment as the xdce UUID.
			m_ImageStack.setUuid(UUID.randomUUID());
			m_ImageStack.setAnnotation(annotation);
		}

		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		// The stack gets a clone, not the shared current protocol object held by ProtocolConfig.
		p = (p != null) ? (AcquisitionProtocol) p.clone() : null;
		if (p != null)
		{
			m_ImageStack.setProtocol(p);
			bSuccess = _validateProtocol(p);
			if (bSuccess)
			{
				String curDestinationFolder = destinationFolder.trim();
				/*
				 * Validate folder, base or current
				 */
				if (curDestinationFolder.length() > 0)
				{
					if (validateBaseFolder(curDestinationFolder))
					{
						// Creates the folders and the xdce file; the success flag is not changed
						// by anything done here.
						_initializeStackDestinationFolders(curDestinationFolder,
						      subFolder, namingConvention, rowWellAndIndex);
					}
					else
					{
						bSuccess = false;
					}
				}
			}
		}

		return bSuccess;
	}

	/**
	 * Needs initializeImageStack to have run first, because it reads m_ImageStack and
	 * m_ImageStackDestinationFolder. It shows dialogs only for application or miniscan origins and
	 * only logs for robotics origins. On success it registers for events and starts the scan,
	 * which then runs on another thread.
	 */
	public boolean startAcquisitionSession(final String destinationFolder, final String subFolder,
	      String startOrigin)
	{
		boolean bSuccess = true;
		m_LastAcqSessionStartOrigin = startOrigin;
		// A new buffer, so _validateProtocol reports only this run's problems.
		m_Report = new StringBuffer();
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		p = (p != null) ? (AcquisitionProtocol) p.clone() : null;
		if (p != null)
		{
			Camera cam = p.getCamera();
			if (cam != null)
			{

				// Shared scan manager method.
				if (m_ScanManager == null)
				{
					m_ScanManager = m_MainFrame.getScanManager();
				}

				// When the scan manager reports that bias for this binning comes from the IC, the
				// scanner camera's bias level for that binning is written into the cloned
				// protocol's camera.
				if (m_ScanManager.getBiasFromIC(cam.getBinning()))
				{
					final ICCamera icCam = ICScanner.getSharedInstance().getCamera();
					p.getCamera().setBias(icCam.getBiasLevel(cam.getBinning()));
				}
			}

			// Replaces the protocol set during initializeImageStack with this clone, which may
			// carry the bias value just read.
			m_ImageStack.setProtocol(p);

			bSuccess = _validateProtocol(p);
			if (bSuccess)
			{
				String curDestinationFolder = destinationFolder.trim();
				/*
				 * Validate folder, base or current
				 */
				if (curDestinationFolder.length() > 0)
				{
					if (validateBaseFolder(curDestinationFolder))
					{
						// The FFC files are copied and the deconvolution experiment is created
						// only once the base folder is known to exist.
						_copyFFCFilesToStackDestination(p,
						      m_ImageStackDestinationFolder.getAbsolutePath());
						_createExperimentForDeconvolutionQueue();
					}
					else
					{
						bSuccess = false;
						JOptionPane
						      .showMessageDialog(null, "The destination folder \""
						            + curDestinationFolder + "\" could not be created.", "",
						            JOptionPane.INFORMATION_MESSAGE);
					}
				}
				else
				{
					bSuccess = false;
					// A blank destination fails for every origin, but only application and
					// miniscan origins get a dialog; robotics only logs.
					if ((startOrigin != null)
					      && (startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION) || startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_MINISCAN)))
					{
						JOptionPane.showMessageDialog(null, "Please specify the base folder...",
						      "Base folder must be specified", JOptionPane.INFORMATION_MESSAGE);
					}

					if ((startOrigin != null) && (startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_ROBOTICS)))
					{
						Debug.info("Need to send back a message to the remote control "
						      + "client indicating that the base folder is undefined.");
					}
				}
			}
			else
			{
				bSuccess = false;
				if ((startOrigin != null) && (startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION)))
				{
					JOptionPane.showMessageDialog(null,
					      "Protocol is invalid, unable to start acquisition... \n"
					            + m_Report.toString(), "Validating Protocol... ",
					      JOptionPane.INFORMATION_MESSAGE);
					// Clears the scan-in-process flag so the user can start another scan after
					// fixing the protocol.
					m_MainFrame.getScanManager().setScanInProcess(false);
				}
				if ((startOrigin != null) && (startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_ROBOTICS)))
				{
					Debug.info("Need to send back a message to the remote control "
					      + "client indicating that protocol \"" + p.getNameP() + "\" is invalid.");
				}
			}
		}
		else
		{
			bSuccess = false;
			if ((startOrigin != null) && (startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION)))
			{
				JOptionPane.showMessageDialog(null, "A protocol is not yet defined.",
				      "Define current protocol...", JOptionPane.INFORMATION_MESSAGE);
			}
			if ((startOrigin != null) && (startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_ROBOTICS)))
			{
				Debug.info("Need to send back a message to the remote control "
				      + "client indicating that the acquisition protocol is undefined.");
			}
		}

		/*
		 * If we're good so far, do burst mode, cell counting & disk space checks
		 */
		if (bSuccess && startOrigin != null && startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION))
		{
			// Burst mode, then cell counting, then disk space: each check runs only if the one
			// before it passed, and a declined dialog also clears the scan-in-process flag.
			boolean cont = _validateBurstMode(p);
			if (!cont)
			{
				bSuccess = cont;
				m_MainFrame.getScanManager().setScanInProcess(false);
			}

			if (cont)
			{
				cont = _validateCellCounting(p);
				if (!cont)
				{
					bSuccess = cont;
					m_MainFrame.getScanManager().setScanInProcess(false);
				}
			}

			if (cont)
			{
				cont = _validateDiskSpace(p);
				if (!cont)
				{
					bSuccess = cont;
					m_MainFrame.getScanManager().setScanInProcess(false);
				}
			}
		}

		if (!bSuccess)
		{
			return bSuccess;
		}

		/*
		 * Copy any plate information transfer file to the final destination
		 * folder
		 */
		if (m_ImageStack.getProtocol().getMetaData().usePlateInfoTransferFile())
		{
			// A missing transfer file is skipped without a message, and a copy failure is only
			// logged, so neither case stops the scan.
			final File transferFile = new File(m_ImageStack.getProtocol()
			      .getMetaData().getPlateInfoTransferFile());
			try
			{
				if (transferFile.exists())
				{
					Files.copy(transferFile, Paths.get(
					      getImageStackDestinationFolder().toString(),
					      transferFile.getName()).toFile());
				}
			}
			catch (final IOException e)
			{
				Debug.warn("Failed to copy plate info transfer file " +
                        transferFile.getAbsolutePath(), e);
			}
		}

		/*
		 * Write to the stack
		 */
		ImageStackConfig.writeFile(m_ImageStack, m_MainFrame.getUser());

		// Logged after the stack config file is written, so the logged path is the xdce file set
		// on the stack.
		m_ScanManager.addLogTimeStamp("Starting acquisition with protocol: "
		      + m_ImageStack.getProtocol().getNameP() + "...");
		m_ScanManager.addLogNote("Image stack name: " + m_ImageStack.getFile().getPath());

		// From here a null origin counts as an application start, although the dialogs and
		// pre-scan checks above ran only for non-null origins.
		if (startOrigin == null)
		{
			startOrigin = ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION;
		}

		if (m_ScanManager == null)
		{
			m_ScanManager = m_MainFrame.getScanManager();
		}

		if (startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION) || startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_MINISCAN))
		{
			// Reset the main data panel between plate scans.
			if (m_MainFrame != null)
			{
				// Clears the per-channel acquisition panels so images from the previous plate do
				// not stay on screen.
				BoxerAppWindow.getAcquisitionByChannelRenderer().clearPanelsContent();
			}

			m_ScanManager.addImageAcquirationEventListener(this, 2);
			// Application starts use scan mode 0 and miniscan starts use mode 2; _validateProtocol
			// skips its time-point check when the scan manager reports mode 2.
			m_ScanManager.setScanMode(startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION) ? 0 : 2);

			if (startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_APPLICATION))
			{
				DataReviewOverviewRenderer ORenderer = (DataReviewOverviewRenderer) ComponentRepository
				      .getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW);
				if (ORenderer != null)
				{
					// Points the data review overview at the new stack, at well A01 with all three
					// indices at zero.
					ORenderer.getDataReviewModel().setDRIWFZTIndices(m_ImageStack, "A01", 0, 0, 0);
				}
			}

			m_ScanManager.getScanSetupInfo().setTimePoints(m_TimePoints);

			// The plate scan runs on its own thread; its results come back through
			// imageAcquirationStatusChanged.
			m_ScanManager.psPlateScanInThread();

		}
		else if (startOrigin.equals(ProtocolConfigConstants.ORIGINATED_FROM_ROBOTICS))
		{
			m_ScanManager.addImageAcquirationEventListener(this, 2);
			final RoboticsControlDialog rcd = RoboticsControlDialog.getSharedInstance(m_MainFrame);
			// For robotics starts the robotics state machine starts the scan instead of the scan
			// manager.
			rcd.getRoboticsStateMachine().startScanInThread();
		}

		return bSuccess;
	}

	/**
	 * Warns only for an enabled time schedule in burst mode whose data per field is larger than
	 * the configured burst-mode memory limit. Example: a limit of 4096 MB gives 4.0 and 6144 MB
	 * per field gives 6.0, so the dialog appears; 2048 MB gives 2.0 and the check passes.
	 */
	private boolean _validateBurstMode(final AcquisitionProtocol p)
	{
		final TimeSchedule t = (p.getPlateMap() != null) ? p.getPlateMap().getTimeSchedule() : null;
		if (t != null)
		{
			if (t.isEnabled() && t.isBurstMode())
			{ // Only check if we're doing time series in burst mode
				BoxerConfigEngine engine = BoxerConfigEngine.getSharedInstance();
				final double bmlim = engine.getBoxerApplicationConfigInfo().burstModeMemoryLimitMB() / 1024.0;
				final double data = p.getImageDataSizePerFieldMB() / 1024.0;
				if (data > bmlim)
				{
					final int result = JOptionPane
					      .showConfirmDialog(
					            null,
					            String
					                  .format(
					                        "<HTML>The current protocol will collect approximately %.1fGb of data per field.<BR>"
					                              + "This exceeds the amount of data that can be buffered during Burst Mode (%.1fGb) scanning.<BR>"
					                              + "If you proceed, the scan may not complete.<BR><BR>"
					                              + "Proceed with the scan?", data, bmlim),
					            "Burst Mode Memory Limitation", JOptionPane.YES_NO_OPTION,
					            JOptionPane.WARNING_MESSAGE);
					// Only Yes continues; No or closing the dialog returns false and stops the
					// start.
					return (result == JOptionPane.YES_OPTION) ? true : false;
				}
				else
				{
					return true; // We can continue
				}
			}
			else
			{
				return true; // Not in Burst Mode---no need to check
			}
		}
		else
		{
			return true; // No time schedule, so we can continue
		}
	}

	/**
	 * Asks for confirmation only when the field offsets request cell counting and the enabled time
	 * schedule has more than one time point, because cell counts are not accumulated over time
	 * points.
	 */
	private boolean _validateCellCounting(AcquisitionProtocol p)
	{
		final boolean countCells = p.getPlateMap().getAcquisitionMode().getFieldOffsets()
		      .isFlex_num_fields();
		final TimeSchedule t = (p.getPlateMap() != null) ? p.getPlateMap().getTimeSchedule() : null;
		boolean hasTimeSeries = false;
		if (t != null)
		{
			if (t.isEnabled() && t.findNumberOfTimePoints() > 1)
			{
				hasTimeSeries = true;
			}
		}
		if (countCells && hasTimeSeries)
		{
			/*
			 * We've got cell counting AND a time series---something we don't
			 * usually do.
			 */
			final int result = JOptionPane
			      .showConfirmDialog(
			            null,
			            String
			                  .format("<HTML>The current protocol requests cell counting with a time series.<BR>"
			                        + "This is not a typical usage. Cell counts are not accumulated over time points. <BR>"
			                        + "Review the time series and cell counting settings before proceeding.<BR><BR>"
			                        + "Proceed with the scan?"),
			            "Cell Counting + Time Series", JOptionPane.YES_NO_OPTION,
			            JOptionPane.WARNING_MESSAGE);
			return (result == JOptionPane.YES_OPTION) ? true : false;
		}

		return true;
	}

	/**
	 * Skipped when images go to a network drive. Otherwise it compares the estimated data with
	 * free space in whole GB. Example: 50 GB estimated with 40 GB free gives 125%, so a dialog
	 * appears; with 500 GB free it gives 10% and the check passes.
	 */
	private boolean _validateDiskSpace(final AcquisitionProtocol p)
	{
		boolean shouldSaveToNetworkDrive = SavingToNetworkDriveManager.getSharedInstance(m_MainFrame)
		      .shouldSavingToNetworkDrive();
		if (shouldSaveToNetworkDrive)
			return true;
		final double data = p.getEstimatedImageDataSizeMB() / 1024.0;
		// Integer division floors the free space, so 40.9 GB counts as 40. Under 1 GB it becomes
		// 0, the division then gives infinity, Math.round returns Long.MAX_VALUE, and the dialog
		// appears.
		final long space = getImageStackDestinationFolder().getFreeSpace() / (1024 * 1024 * 1024);
		final long pct = Math.round(((100.0 * data) / (double) space));
		if (pct > 90)
		{
			final int result = JOptionPane
			      .showConfirmDialog(
			            null,
			            String
			                  .format(
			                        "<HTML>The current protocol will produce image data using about %dGB of disk space.<BR>"
			                              + "Currently available hard disk space is %dGB. The run will not complete if<BR>"
			                              + "disk space is exhausted.<BR>"
			                              + "Review the protocol and verify availabiGity of hard disk space before proceeding.<BR><BR>"
			                              + "Proceed with the scan?", (int) data, space),
			            "Low Disk Space", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			return (result == JOptionPane.YES_OPTION) ? true : false;
		}
		else
		{
			return true; // Lots of space left on the drive
		}
	}

	/**
	 * An existing directory is valid and an existing plain file is not. A missing path is created
	 * with mkdirs, and the result of that call decides validity.
	 */
	public boolean validateBaseFolder(final String baseFolder)
	{
		boolean bIsValid = false;

		File f = new File(baseFolder);
		if (f.exists())
		{
			if (f.isDirectory())
			{
				Debug.info("Base folder exists and appears to be valid... "
				      + f.getAbsolutePath());
				bIsValid = true;
			}
			else
			{
				Debug.info("The base folder exists, but corresponds to a file not a directory!"
				      + f.getAbsolutePath());
			}
		}
		else
		{
			boolean bSuccess = f.mkdirs();
			if (bSuccess)
			{
				Debug.info("The base folder did not exist, but was successfully created. "
				      + f.getAbsolutePath());
				bIsValid = true;
			}
			else
			{
				Debug.info("The base folder did not exist, and the attempt to create the folder failed. "
				      + f.getAbsolutePath());
				bIsValid = false;
			}
		}
		return bIsValid;
	}

	/**
	 * Checks that the annotation contains only letters, digits, '-', '_' or
	 * whitespace.
	 */
	public boolean validateAnnotation(final String annotation)
	{
		boolean isValid = true;

		if ((annotation != null) && (annotation.length() > 0))
		{
			char c;
			for (int i = 0; i < annotation.length(); i++)
			{
				c = annotation.charAt(i);
				if (!((c >= 'a') && (c <= 'z')) && !((c >= 'A') && (c <= 'Z'))
				      && !((c >= '0') && (c <= '9')) && (c != '-') && (c != '_')
				      && !Character.isWhitespace(c))
				{
					isValid = false;
					Debug.debug("ANNOTATION IS GOING TO BE INVALID");
					break;
				}
			}
		}
		return isValid;
	}

	/*
	 * Getters & Setters
	 * 
	 */
	public ImageStack getImageStack()
	{
		return m_ImageStack;
	}

	public IRunTiffNamingOptions getTiffNamingOptions()
	{
		return m_CurrentSource;
	}

	public void setTiffNamingOptions(IRunTiffNamingOptions curSource)
	{
		m_CurrentSource = curSource;
	}

	public File getXdceFile()
	{
		return m_xdceFile;
	}

	/**
	 * Needs m_xdceName, which stays null after a reset until the folders are built. Only one
	 * leading tilde is removed, so "~P_3" plus the suffix becomes "P_3" plus the suffix in the
	 * destination folder.
	 */
	public File getXdceDestinationFile()
	{
		String modifiedXdceFile = m_xdceName;
		if (modifiedXdceFile.startsWith("~"))
		{
			modifiedXdceFile = modifiedXdceFile.substring(1);
		}

		return new File(m_ImageStackDestinationFolder + File.separator
		      + modifiedXdceFile);
	}

	public void setImageStackDestinationFolder(File path)
	{
		m_ImageStackDestinationFolder = path;
	}

	public File getImageStackDestinationFolder()
	{
		return m_ImageStackDestinationFolder;
	}

	public File getImageStackTempFolder()
	{
		return m_ImageStackTempFolder;
	}

	public void setImageStackTempFolder(File tempPath)
	{
		m_ImageStackTempFolder = tempPath;
	}

	/**
	 * Only acts when the protocol has wavelengths and its camera uses FFC. For each wavelength it
	 * asks the calibration manager for two gain paths and two offset paths, the second of each
	 * with the extra true argument. Each file is copied with a Windows "cmd.exe /c copy" process,
	 * and the method waits for each copy to finish.
	 */
	private boolean _copyFFCFilesToStackDestination(final AcquisitionProtocol protocol,
	      final String destinationFolder)
	{
		boolean bSuccess = false;
		if (protocol != null)
		{
			final List wavelengths = protocol.getWavelengths();
			if ((wavelengths != null) && (wavelengths.size() > 0))
			{
				final Camera cam = protocol.getCamera();
				if ((cam != null) && cam.isUse_ffc() && (m_MainFrame != null))
				{
					final FlatFieldCalibrationManager ffcMgr = FlatFieldCalibrationManager
					      .getSharedInstance(m_MainFrame);
					for (int i = 0; i < wavelengths.size(); i++)
					{
						String masterExName = ((Wavelength) wavelengths.get(i)).getExFilterName();
						String masterEmName = ((Wavelength) wavelengths.get(i)).getEmFilterName();

						String[] gainFiles = { ffcMgr.getGainImageFilePath(masterExName,
						      masterEmName), ffcMgr.getGainImageFilePath(masterExName,
						      masterEmName, true) };
						// When both variants give the same path, the second is dropped so the file
						// is copied only once.
						if (gainFiles[0] != null && gainFiles[0].equals(gainFiles[1]))
						{
							gainFiles[1] = null;
						}

						String[] offsetFiles = { ffcMgr.getOffsetImageFilePath(masterExName,
						      masterEmName), ffcMgr.getOffsetImageFilePath(masterExName,
						      masterEmName, true) };
						if (offsetFiles[0] != null && offsetFiles[0].equals(offsetFiles[1]))
						{
							offsetFiles[1] = null;
						}

						/*
						 * Gain
						 */
						for (String gainFile : gainFiles)
						{
							if (gainFile != null)
							{
								File gain = new File(gainFile);
								String gainFileName = null;
								if (gain != null)
								{
									gainFileName = gain.getName();
								}
								// A file is copied only when the first variant's path is non-null,
								// so the second variant is never copied on its own.
								if (gainFileName != null && gainFiles[0] != null)
								{
									gain = new File(destinationFolder + File.separator + gainFileName);
									String[] cmdArray = new String[] { "cmd.exe", "/c", "copy",
									      gainFile, gain.getAbsolutePath() };
									try
									{
										Process p1 = Runtime.getRuntime().exec(cmdArray);
										// waitFor blocks this thread until the copy ends; a
										// failure is logged but does not stop the scan from
										// starting.
										p1.waitFor();
									}
									catch (IOException ex)
									{
										Debug.warn("IOException happened during copying the gain image ffc file");
									}
									catch (InterruptedException ex)
									{
										Debug.warn("InterruptedException happened during copying the gain image ffc file");
									}
								}
							}
						}

						/*
						 * Offset
						 */
						for (String offsetFile : offsetFiles)
						{
							if (offsetFile != null)
							{
								File offset = new File(offsetFile);
								String offsetFileName = null;
								if (offset != null)
								{
									offsetFileName = offset.getName();
								}
								if (offsetFileName != null && offsetFiles[0] != null)
								{
									offset = new File(destinationFolder + File.separator + offsetFileName);
									String[] cmdArray = new String[] { "cmd.exe", "/c", "copy",
									      offsetFile, offset.getAbsolutePath() };
									try
									{
										Process p1 = Runtime.getRuntime().exec(cmdArray);
										p1.waitFor();
									}
									catch (IOException ex)
									{
										Debug.warn("IOException happened during copying the offset image ffc file");
									}
									catch (InterruptedException ex)
									{
										Debug.warn("InterruptedException happened during copying the offset image ffc file");
									}
								}
							}
						}
					}
				}
			}
		}
		return bSuccess;
	}

	/**
	 * Packs the stack, its destination folder, xdce path, UUID, name and wavelengths into an
	 * Experiment and makes it the deconvolution manager's current experiment; the asserts run only
	 * with -ea.
	 */
	private void _createExperimentForDeconvolutionQueue()
	{
		if (m_ImageStack != null)
		{
			Experiment exp = new Experiment();
			assert m_ImageStackDestinationFolder != null;
			assert m_ImageStack.getFile() != null;
			final String stackPath = m_ImageStackDestinationFolder.getAbsolutePath();
			final File f = m_xdceFile;
			final String xdcePath = m_ImageStack.getFile().getAbsolutePath();

			exp.setImageStackDestinationFolder(stackPath);
			exp.setXdceFilePath(xdcePath);
			exp.setXdceUUID(m_ImageStack.getUuid());
			exp.setImageStack(m_ImageStack);
			exp.setXdceName(m_xdceName);
			exp.setXdceFile(f);
			final AcquisitionProtocol p = m_ImageStack.getProtocol();
			if (p != null)
			{
				final List wavelengths = p.getWavelengths();
				if ((wavelengths != null) && (wavelengths.size() > 0))
				{
					exp.setWavelengths(wavelengths);
				}
			}
			/*
			 * Hand the new experiment to the deconvolution manager
			 */
			if (m_ScanManager == null)
			{
				m_ScanManager = m_MainFrame.getScanManager();
			}
			m_ScanManager.getDeconvolutionManager().setCurrentExperiment(exp);
		}
		else
		{
			Debug.warn("Image Stack is not current ... Experiment needs an image stack.");
		}
	}

	public long getPlateScanDT()
	{
		return m_PlateScanDT_ms;
	}

	/**
	 * Receives an image acquisition event
	 */
	@Override
	public void imageAcquirationStatusChanged(final ImageAcquirationEvent event)
	{
		// Handles each scan event by its ID, and for some IDs only when the scan type is plate
		// scan. The start time is kept so that handlers taking more than 2 ms are logged at the
		// end.
		long t = System.currentTimeMillis();

		// Panel images the event asks to keep are saved first; _processThisWell then records the
		// Image tag with the name returned here.
		if ((event.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED)
		      && (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN)
		      && event.shouldImageFileBeSaved())
		{
			if (m_ScanManager == null)
			{
				m_ScanManager = m_MainFrame.getScanManager();
			}
			m_ScannerImage = m_ScanManager.getScannerImage();

			PanelScanResponseMetaInfo metaInfo = event.getPanelScanMetaInfo();
			ChannelSetupInfo chInfo = event.getCurrentChannelSetupInfo();
			FlatFieldCorrectionFilter ffc = chInfo.getPossibleFlatFieldCorrectionFilter();
			String tiffname = _saveTiffFile(m_CurrentWell, m_ScannerImage, metaInfo, ffc,
			      event.getCurrentChannelSetupInfo(), m_PlateScanDT_ms);

			_processThisWell(m_CurrentWell, m_ScannerImage, metaInfo, ffc, tiffname);
		}
		else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_T0)
		{
			m_PlateScanT0_ms = event.getEventGenerationTime_ms();
			// The scan manager's time-zone offset is subtracted from T0; liquid-handling
			// timestamps below are adjusted the same way.
			m_PlateScanT0_ms -= ScanManager.getSharedInstance().getTimeZoneOffset_ms();
			Debug.info(this, "ACQ: EID_PLATE_SCAN_TIME_SERIES_T0_PERFORMANCE_EVENT...");
			PerformanceEvent evt = new PerformanceEvent(PerformanceEvent.PLATE_SCAN_TIME_SERIES_T0,
			      m_PlateScanT0_ms, null);
			m_ImageStack.getPerformanceEvents().put(PerformanceEvent.PLATE_SCAN_TIME_SERIES_T0, evt);
			perfTimePoints.add(evt);
		}
		else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_SCAN_START)
		{
			// Example: with T0 stored as 1000 ms and a scan-start event at 6000 ms, DT is 5000 ms,
			// and TIFF names for this time point use that value.
			m_PlateScanDT_ms = event.getEventGenerationTime_ms() - m_PlateScanT0_ms;
		}
		else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED_PERFORMANCE_EVENT)
		{
			Debug.info(this, "ACQ: EID_PLATE_SCAN_FINISHED_PERFORMANCE_EVENT...");
			PerformanceEvent evt = new PerformanceEvent(PerformanceEvent.PLATE_SCAN_FINISHED_EVENT,
			      System.currentTimeMillis(), null);
			m_ImageStack.getPerformanceEvents().put(PerformanceEvent.PLATE_SCAN_FINISHED_EVENT, evt);
			perfTimePoints.add(evt);
		}
		else if ((event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED)
		      || (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED)
		      || (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED))
		{
			Debug.info(this, "ACQ: EID_PLATE_SCAN_FINISHED...");
			if (m_ScanManager == null)
			{
				m_ScanManager = m_MainFrame.getScanManager();
			}

			m_ScanManager.addLogTimeStamp("Ended acquisition session for protocol: "
			      + m_ImageStack.getProtocol().getNameP());

			m_ScannerImage = m_ScanManager.getScannerImage();

			// Without deconvolution jobs the stack counts as 2D: statistics and performance points
			// are sent, the temp xdce is copied to the destination, and the stack is added to the
			// batch. CellProfiler, report and review-scan jobs are queued only when the scan
			// finished normally, not when it failed or was cancelled.
			if (!m_ScanManager.getScanSetupInfo().containsDeconvolutionJobs())
			{
				Debug.info(this, "ACQ: 2D image acquired.");
				ImageStackConfig.setAcquiredImageStack(m_ImageStack);
				HashMap<String, Object> hash = null;

				if (this.timeSeriesStats != null)
				{
					hash = new HashMap<String, Object>();
					hash.put(XDCEManagerConstants.XDCE_PATH_KEY, m_xdceFile.getAbsolutePath());
					hash.put(XDCEManagerConstants.XDCE_TIMESERIES_KEY, timeSeriesStats);
					XDCEManagerFactory.getXDCEManager().handleJob(hash);
				}

				if (this.perfTimePoints != null)
				{
					hash = new HashMap<String, Object>();
					hash.put(XDCEManagerConstants.XDCE_PATH_KEY, m_xdceFile.getAbsolutePath());
					hash.put(XDCEManagerConstants.XDCE_PERFTIMEPOINTS_KEY, perfTimePoints);
					XDCEManagerFactory.getXDCEManager().handleJob(hash);
				}

				// send xdce file to copy to final folder
				hash = new HashMap<String, Object>();
				hash.put(XDCEManagerConstants.XDCE_FILE_KEY, m_xdceFile);
				hash.put(XDCEManagerConstants.XDCE_NAME_KEY, m_xdceName);
				hash.put(XDCEManagerConstants.XDCE_DESTFOLDER_KEY, m_ImageStackDestinationFolder);
				hash.put(XDCEManagerConstants.XDCE_COPYXDCE_KEY, true);
				XDCEManagerFactory.getXDCEManager().handleJob(hash);

				// send the xdce file to the batch for processing
				hash = new HashMap<String, Object>();
				hash.put(XDCEManagerConstants.XDCE_ADDTOBATCH_KEY, m_ImageStack);
				hash.put(XDCEManagerConstants.XDCE_NAME_KEY, m_xdceName);
				XDCEManagerFactory.getXDCEManager().handleJob(hash);

				if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED)
				{
					Debug.info(this,
					      "ACQ:Cell Profiler export requested. Adding to the processing queue...");
					hash = new HashMap<String, Object>();
					hash.put(
					      XDCEManagerConstants.XDCE_CELLPROFILER_KEY,
					      new CellProfilerExportJob(new File(m_ImageStackDestinationFolder,
					            m_xdceName.replace("~", ""))));
					XDCEManagerFactory.getXDCEManager().handleJob(hash);

					Debug.info(this,
					      "ACQ: Report generation requested. Adding to the processing queue...");
					hash = new HashMap<String, Object>();
					hash.put(
					      XDCEManagerConstants.XDCE_RUNREPORTS_KEY,
					      new ReportGenerationJob(new File(m_ImageStackDestinationFolder,
					            m_xdceName.replace("~", ""))));
					XDCEManagerFactory.getXDCEManager().handleJob(hash);

					Debug.info(this,
					      "ACQ: Review scan analysis requested. Adding to processing queue...");
					hash = new HashMap<String, Object>();
					hash.put(XDCEManagerConstants.XDCE_RUN_FOLLOW_ON_PROTOCOL, new ReviewScanProtocolJob());
					XDCEManagerFactory.getXDCEManager().handleJob(hash);
				}
			}
			else
			{
				// On the deconvolution path only statistics and performance points are sent from
				// here; no copy or batch job is queued in this branch.
				Debug.info(this,
				      "ACQ: SIGNAL_MAX or 3DD image acquired. Adding job to processing queue...");

				/*
				 * send time series to xdce file/folder manager
				 */
				if (this.timeSeriesStats != null)
				{
					HashMap<String, Object> hash = new HashMap<String, Object>();
					hash.put(XDCEManagerConstants.XDCE_PATH_KEY, m_xdceFile.getAbsolutePath());
					hash.put(XDCEManagerConstants.XDCE_TIMESERIES_KEY, timeSeriesStats);
					XDCEManagerFactory.getXDCEManager().handleJob(hash);
				}
				if (this.perfTimePoints != null)
				{
					HashMap<String, Object> hash = new HashMap<String, Object>();
					hash.put(XDCEManagerConstants.XDCE_PATH_KEY, m_xdceFile.getAbsolutePath());
					hash.put(XDCEManagerConstants.XDCE_PERFTIMEPOINTS_KEY, perfTimePoints);
					XDCEManagerFactory.getXDCEManager().handleJob(hash);
				}
			}
		}
		else if (event.getEventID() == ImageAcquirationEvent.EID_START_SCAN_NEW_FIELD)
		{
			// clear the hashmap for new field scan. Also, each hashmap will
			// have an xdce path, regardless of the command
			if (m_Hash == null)
			{
				m_Hash = new HashMap<String, Object>();
			}

			// Cleared for each field, so a map holds only the images of one field along with the
			// xdce path.
			m_Hash.clear();
			m_Hash.put(XDCEManagerConstants.XDCE_PATH_KEY, this.m_xdceFile.getAbsolutePath());
		}
		else if (event.getEventID() == ImageAcquirationEvent.EID_FINISH_SCAN_NEW_FIELD)
		{
			// A size above 1 means at least one Image tag was added after the path entry. The
			// shallow HashMap clone lets the next field clear m_Hash without emptying the queued
			// job.
			if ((m_Hash != null) && (m_Hash.size() > 1))
			{
				// clone the hashmap to send to the xdce manager
				HashMap<String, Object> toCopy = (HashMap<String, Object>) m_Hash
				      .clone();
				toCopy.put(XDCEManagerConstants.XDCE_WRITE_REQUEST, true);
				XDCEManagerFactory.getXDCEManager().handleJob(toCopy);
			}
		}
		else if (event.getEventID() == ImageAcquirationEvent.EID_START_SCAN_NEW_WELL)
		{
			// The event value is cast to WellInfo; this becomes the well used for the images that
			// follow.
			m_CurrentWell = (WellInfo) event.getValue();
			Debug.info(this, "Starting well " + m_CurrentWell.getWellID() + "...");
			ImageStackConfig.setAcquiredImageStack(m_ImageStack);

			Debug.info(this, "ACQ: EID_START_SCAN_NEW_WELL");
		}
		else if ((event.getEventID() == ImageAcquirationEvent.EID_FAILED_TO_RECEIVE_FIELD_IMAGE)
		      && (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN))
		{
			Debug.info(">> FAILED TO RECEIVE IMAGE: scan stopped");
			m_MainFrame.displayStatus("Image Acquisition Failed",
			      "Failed to receive an image from the scanner. Scan stopped. "
			            + "See log for more information.");
		}
		else if ((event.getEventID() == ImageAcquirationEvent.EID_START_3D_SCAN_FOR_SAVING_DV_IMAGE)
		      && (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN))
		{
			// Do nothing
		}
		else if ((event.getEventID() == ImageAcquirationEvent.EID_FINISH_3D_SCAN_FOR_SAVING_DV_IMAGE)
		      && (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN))
		{
			// Reads the field's 3D TIFF series from the scratch paths in the event, labels channel
			// 0 with the emission filter's wavelength, and saves it as an unsigned-short
			// DeltaVision file in CZT order. It then deletes the scratch folder and tells the UI.
			// If any step throws, the error is logged and the scratch folder is left in place.
			if (m_ImageStack.getImagesElement() != null)
			{
				// Named with the 3D flag from the last scanner image received, with the well taken
				// from the event.
				String tiffname = _nameTheTiff(event.getCurrentWellInfo(), m_ScannerImage,
				      true, false, m_PlateScanDT_ms);
				String dvimagepath = m_ImageStackDestinationFolder + File.separator
				      + tiffname + ".dv";

				// file paths of the acquired image stack
				final String stackFilePaths[][][] = (String[][][]) event.getValue();

				try
				{
					Debug.info(this, "Creating dv image file: " + dvimagepath + "...");
					TiffImage newTiff = new TiffImage();
					newTiff.setMultiFileImagesSupported(true);
					newTiff.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER,
					      stackFilePaths[0][0][0]);
					newTiff.readMetaData();

					ICFilter filter = ICScanner.getSharedInstance().getFilterSet()
					      .getEmFilterWheel()
					      .getFilterByName(event.getCurrentChannelSetupInfo().getEmFilterName());
					if (filter != null)
					{
						newTiff.setChannelLabel(0, (int) filter.getWaveLength_nm());
					}

					DeltaVisionImage dvImg = new DeltaVisionImage();
					dvImg.copy(newTiff);
					dvImg.setDestinationDataType(DataProcessor.DATATYPE_USHORT);

					dvImg.setLensID((short) m_ScanManager.getCurrentLens().getId());
					dvImg
					      .setFrameSequenceOrdering(FiveDImage.FRAME_SEQUENCE_ORDERING.CZT_ORDERING);

					dvImg.save5DImage(newTiff, null, dvimagepath, null);
					newTiff.close();
					dvImg.close();
					Debug.info(this, "Created dv image file: " + dvimagepath);

					{
						// Clean-up the scratch folder
						File tiffFile = new File(stackFilePaths[0][0][0]);
						File scratchFolder = tiffFile.getParentFile();
						FileUtility.deleteFolderAndContents(scratchFolder);
					}

					{
						// Notify UI
						BoxerImageProcessEvent evt = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_DV_IMAGE_FILE_SAVED_SUCCESS, null);
						evt.setImagePath(dvimagepath);
						m_MainFrame.notifyBoxerImageProcessEvent(evt);
					}
				}
				catch (Exception exc)
				{
					Debug.warn(this, "Unable to create dv image file: " + dvimagepath + ": "
					      + exc.getMessage());
				}
			}
		}
		else if ((event.getEventID() == ImageAcquirationEvent.EID_FINISH_SCAN_FIRST_FIELD_TIMEPOINT)
		      && (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN))
		{
		}
		else if ((event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED)
		      && (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN))
		{
			// Clearing here limits duplicate-name detection to a single plate scan.
			TOTAL.clear();

			boolean shouldSaveToNetworkDrive = SavingToNetworkDriveManager.getSharedInstance(
			      m_MainFrame).shouldSavingToNetworkDrive();
			if (shouldSaveToNetworkDrive)
			{
				// With network saving on, the review scan manager is locked for the scan; the
				// event-thread assert runs only with -ea.
				assert SwingUtilities.isEventDispatchThread();
				ReviewScanManager reviewScanManager = ReviewScanManager.getInstance();
				reviewScanManager.lock();
			}

			try
			{
				XmlWriter writer = new XmlWriter();
				// The protocol is written to the log only; any failure here is ignored.
				ProtocolConfig.writeFile(ProtocolConfig.getCurrentProtocol(), null,
				      writer);
				Debug.info("Current Scan Protocol :: " + writer.asLogString());
			}
			catch (Throwable ex)
			{
				// Intentionally no-op, as this is not essential.
			}
			// Performance points restart at each plate scan, beginning with the started event.
			perfTimePoints.clear();
			PerformanceEvent evt = new PerformanceEvent(PerformanceEvent.PLATE_SCAN_STARTED_EVENT,
			      System.currentTimeMillis(), null);
			m_ImageStack.getPerformanceEvents().put(PerformanceEvent.PLATE_SCAN_STARTED_EVENT, evt);
			perfTimePoints.add(evt);

			// Writes info.txt into the destination folder with the temp folder path, replacing any
			// earlier file; write errors are logged and the close error is ignored.
			StringBuffer sb = new StringBuffer();
			sb.append("Temp Folder Path: ");
			sb.append(m_ImageStackTempFolder.getAbsolutePath());
			File infoFile = new File(m_ImageStackDestinationFolder, "info.txt");
			BufferedWriter out = null;
			try
			{
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(infoFile),
				      "UTF-8"));
				out.write(sb.toString());
			}
			catch (FileNotFoundException ex)
			{
				Debug.warn(this, "@@ filenotfound exception " + ex.getMessage());
			}
			catch (IOException ex)
			{
				Debug.warn(this, "@@ ioexception " + ex.getMessage());
			}
			finally
			{
				try
				{
					if (out != null)
					{
						out.close();
					}
				}
				catch (IOException ex)
				{
				}
			}
		}
		else if (((event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_EVENT_END) || (event
		      .getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_DISPENSE_EVENT_START))
		      && event.getLiquidHandlingEventName().equals("Dispense"))
		{
			// Only dispense events are recorded: the end event maps to the dispense-end topic and
			// the start event to the dispense-start topic, both adjusted by the time-zone offset.
			String topic = (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_TIME_SERIES_LIQUID_HANDLING_EVENT_END) ? PerformanceEvent.LH_DISPENSE_END_EVENT
			      : PerformanceEvent.LH_DISPENSE_START_EVENT;
			long mstime = event.getEventGenerationTime_ms()
			      - ScanManager.getSharedInstance().getTimeZoneOffset_ms();
			PerformanceEvent evt = new PerformanceEvent(topic, mstime, null);
			perfTimePoints.add(evt);
		}

		long t1 = System.currentTimeMillis() - t;
		if (t1 > 2)
		{
			Debug.info(this, " event " + event.getEventID() + ", dt=" + t1);
		}
	}

	/**
	 * Clears session state and removes this listener. The annotation, time points, performance
	 * list and field map are kept.
	 */
	private void _resetObjects()
	{
		this.timeSeriesStats = null;
		m_xdceFile = null;
		m_xdceName = null;
		m_ImageStackDestinationFolder = null;
		if (m_ImageStack != null)
		{
			m_ImageStack.cleanImageStack();
			m_ImageStack = null;
		}
		m_CurrentWell = null;
		m_ScannerImage = null;
		if (m_ScanManager != null)
		{
			m_ScanManager.removeImageAcquirationEventListener(this);
		}
	}

	/**
	 * Ensures that the protocol will yield a valid image stack when run
	 * 
	 * @param p
	 *            - the protocol
	 * @return - true if valid, false otherwise
	 */
	private boolean _validateProtocol(AcquisitionProtocol p)
	{
		boolean bIsValid = true;

		if (m_Report == null)
		{
			m_Report = new StringBuffer();
		}

		if ((p.getVersion() == null) || (p.getVersion().equals("")))
		{
			m_Report.append("Protocol must have a a version \n");
			bIsValid = false;
		}

		if ((p.getNameP() == null)
		      || (p.getNameP().trim().equalsIgnoreCase("")))
		{
			m_Report.append("Protocol must have a name \n");
			bIsValid = false;
		}

		if (p.getMicroscopy() == null)
		{
			m_Report
			      .append("Protocol must have a Microscopy element defined during instantiation ... \n");
			bIsValid = false;
		}

		if (p.getObjectiveLensInfo() == null)
		{
			m_Report.append("Objective must be configured for the protocol \n");
			bIsValid = false;
		}
		else if (p.getObjectiveLensInfo().getObjective_name() == null)
		{
			m_Report.append("Objective must be configured for the protocol \n");
			bIsValid = false;
		}

		if (p.getCamera() == null)
		{
			m_Report.append("Camera must be defined for a protocol \n");
			bIsValid = false;
		}

		if ((p.getWavelengths() == null) || (p.getWavelengths().size() <= 0))
		{
			m_Report.append("Wavelengths must be defined for a protocol \n");
			bIsValid = false;
		}

		if (p.getDevice() == null)
		{
			m_Report.append("Plate must be defined for a protocol \n");
			bIsValid = false;
		}

		if (p.getPlateMap() == null)
		{
			m_Report.append("PlateMap must be defined for a protocol \n");
			bIsValid = false;
		}

		// An enabled time series must define at least one time point
		TimeSchedule t = null;

		// The time schedule is fetched inside the condition, and the check is skipped when the
		// scan manager reports mode 2.
		if ((ScanManager.getSharedInstance().getScanMode() != 2)
		      && (t = p.getPlateMap().getTimeSchedule()) != null && t.isEnabled())
		{
			if (t.getTimes().getNumberOfTimePoints() <= 0)
			{
				m_Report.append("Time Series acquisition is enabled, but"
				      + " no time points are defined. \n");
				bIsValid = false;
			}
		}

		if (p.getOutput() == null)
		{
			m_Report.append("Output must be defined for a protocol \n");
			bIsValid = false;
		}

		ProjectInformation projInfo = p.getMetaData();
		// The transfer file must exist only when the metadata asks for it to be used.
		File plateInfoTransferFile = (projInfo.getPlateInfoTransferFile() == null) ? null : new File(
		      projInfo.getPlateInfoTransferFile());
		if (projInfo.usePlateInfoTransferFile()
		      && (projInfo.getPlateInfoTransferFile() == null || !plateInfoTransferFile
		            .exists()))
		{
			m_Report.append("The selected plate information transfer file"
			      + " does not exist. \n");
			bIsValid = false;
		}

		return bIsValid;
	}

	/**
	 * Stamps the stack with creation, system and application data, then derives the destination,
	 * temp, thumbs and xdce names in one of three styles: date-time, scratch (a fixed folder that
	 * is reused and emptied) or unique (the next free number). The base is destination/ or
	 * destination/protocolName/ when sub folders are used or subFolder is given; the temp tree
	 * mirrors it under the user temp folder.
	 */
	private void _initializeStackDestinationFolders(String destinationFolder
	      , final String subFolder, final String namingConvention
	      , final String rowWellAndIndex)
	{
		final Date nd = new Date();
		AcquisitionSessionManager.initializeCreation(m_ImageStack, nd);
		AcquisitionSessionManager.initializeSystem(m_ImageStack);
		AcquisitionSessionManager.initializeApplicationTag(m_ImageStack);
		final AcquisitionProtocol p = m_ImageStack.getProtocol();

		/*
		 * Encode the protocol file name
		 */
		String protocolName = p.getNameP().trim();
		// Encoded once here, so every folder and xdce name below uses the same encoded protocol
		// name.
		protocolName = Unicode.encode(protocolName);
		if (protocolName.endsWith("."))
		{
			// A trailing "." is replaced with the entity "&#46;", so the encoded name can serve as
			// a folder name. Folder names ending in a dot are dropped on Windows.
			protocolName = protocolName.substring(0, protocolName.length() - 1) + "&#46;";
		}

		final String subdirectory = destinationFolder + File.separator;
		String tempSubdirectory = PreferenceConfigInfo.getSharedInstance().getUserTempFolder()
				+ File.separator;
		
		if (subFolder != null)
		{
			tempSubdirectory += subFolder + File.separator;
		}

		String dest = subdirectory;
		if (p.getUseSubFolders() || (subFolder != null))
		{
			dest = subdirectory + protocolName + File.separator;
			tempSubdirectory += protocolName + File.separator;
		}

		if (namingConvention.equals(ProtocolConfigConstants.FOLDER_STYLE_DATETIME))
		{
			SimpleDateFormat formatter = null;
			// Uses the same pattern as fixupBaseFolder and getImageStackDestinationFolder, so the
			// preview and the real folder follow one format.
			formatter = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
			String format = null;
			format = formatter.format(nd);
			if (format != null)
			{
				if ((m_Annotation != null) && (m_Annotation.length() > 0))
				{
					Debug.debug("\nAnnotation in DATE mode: " + m_Annotation + "\n");
					// Example with protocol "Assay" and annotation "run1": the xdce is
					// "~Assay_run1_<timestamp>" plus the suffix, inside the folder
					// "Assay_run1_<timestamp>".
					m_xdceName = "~" + protocolName + "_"
					      + Unicode.encode(m_Annotation) + "_" + format.toString() + XDCEManagerConstants.XDCE_SUFFIX;
					destinationFolder = dest + protocolName + "_"
					      + Unicode.encode(m_Annotation) + "_" + format.toString() + File.separator;
					tempSubdirectory += protocolName + "_" + Unicode.encode(m_Annotation) + "_"
					      + format.toString() + File.separator;
				}
				else
				{
					m_xdceName = "~" + protocolName + "_" + format.toString() + XDCEManagerConstants.XDCE_SUFFIX;
					destinationFolder = dest + protocolName + "_" + format.toString()
					      + File.separator;
					tempSubdirectory += protocolName + "_" + format.toString() + File.separator;

				}

				m_ImageStackDestinationFolder = new File(destinationFolder);
				m_ImageStackTempFolder = new File(tempSubdirectory);

				// The thumbs folder is created only together with a destination folder that did
				// not exist before.
				m_ThumbsDestinationFolder = new File(destinationFolder + File.separator + "thumbs"
				      + File.separator);
				if (!m_ImageStackDestinationFolder.exists())
				{
					m_ImageStackDestinationFolder.mkdirs();
					m_ThumbsDestinationFolder.mkdirs();
				}
				if (m_ImageStackDestinationFolder.exists()
				      && m_ImageStackDestinationFolder.isDirectory())
				{
					if (!m_ImageStackTempFolder.exists())
					{
						m_ImageStackTempFolder.mkdirs();
					}
					if ((m_ImageStackTempFolder != null) && m_ImageStackTempFolder.exists()
					      && m_ImageStackTempFolder.isDirectory())
					{
						// The temp folder is emptied before the xdce file is placed in it, so
						// nothing left from an earlier run stays beside it.
						_cleanupFolder(m_ImageStackTempFolder, true);
						m_xdceFile = new File(m_ImageStackTempFolder + File.separator + m_xdceName);
					}

					try
					{
						// createNewFile does not replace an existing file; success is checked by
						// exists() just after.
						m_xdceFile.createNewFile();
					}
					catch (IOException e)
					{
						Debug.warn(this, "Exception creating the xdce file.... ");
					}

					if (m_xdceFile.exists())
					{
						Debug.info(this, "XDCE file: " + m_xdceFile.getName());
						Debug.info(this, "XDCE path: " + m_xdceFile.getPath());
						if (m_ImageStack != null)
						{
							m_ImageStack.setFile(m_xdceFile);
							m_ImageStack.setImageStackDestinationFolder(m_ImageStackDestinationFolder
							      .getPath());
							// The stack gets an empty Images element pointing at the destination
							// folder, so _processThisWell has a set to add to.
							if (m_ImageStack.getImagesElement() == null)
							{
								Images img = new Images();
								img.setNumberOfImages(0L);
								img.setPath(m_ImageStackDestinationFolder.getAbsolutePath());
								img.setVersion("1.0");
								img.setImageSet(new LinkedHashSet<Image>());
								m_ImageStack.setImagesElement(img);
							}
						}
						ImageStackConfig.setAcquiredImageStack(m_ImageStack);
					}
				}
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Unable to generate a date string.", "",
				      JOptionPane.INFORMATION_MESSAGE);
				Debug.warn("Unable to generate the date string.");
			}
		}
		else if (namingConvention.equals(ProtocolConfigConstants.FOLDER_STYLE_SCRATCH))
		{
			// Clears the XDCE manager's file and document so the reused scratch xdce name is
			// opened again rather than reused from memory.
			XDCEManagerFactory.getXDCEManager().setTheFile(null);

			// unset the document so it is re-initiated and opened again
			XDCEManagerFactory.setTheDocument(null);
			if ((m_Annotation != null) && (m_Annotation.length() > 0))
			{
				destinationFolder = dest + protocolName + "_" + Unicode.encode(m_Annotation)
				      + File.separator;
				tempSubdirectory += protocolName + "_" + Unicode.encode(m_Annotation)
				      + File.separator;
			}
			else
			{
				destinationFolder = dest + protocolName + File.separator;
				tempSubdirectory += protocolName + File.separator;
			}

			m_ImageStackDestinationFolder = new File(destinationFolder);
			m_ImageStackTempFolder = new File(tempSubdirectory);
			m_ThumbsDestinationFolder = new File(destinationFolder + File.separator + "thumbs"
			      + File.separator);

			if ((m_ImageStackDestinationFolder != null)
			      && !m_ImageStackDestinationFolder.exists())
			{
				m_ImageStackDestinationFolder.mkdirs();
				m_ThumbsDestinationFolder.mkdirs();
			}
			if ((m_ImageStackDestinationFolder != null)
			      && m_ImageStackDestinationFolder.exists()
			      && m_ImageStackDestinationFolder.isDirectory())
			{
				// In scratch style the destination folder itself is emptied, because each run
				// writes to the same folder; the xdce file is created only if it ends up empty.
				boolean bSuccess = _cleanupFolder(m_ImageStackDestinationFolder, true);
				if (!bSuccess)
				{
					Debug.info("CLEAN FAILED");
				}
				assert bSuccess;
				if ((m_Annotation != null) && (m_Annotation.length() > 0))
				{
					m_xdceName = "~" + protocolName + "_" + Unicode.encode(m_Annotation)
					      + XDCEManagerConstants.XDCE_SUFFIX;
				}
				else
				{
					m_xdceName = "~" + protocolName + XDCEManagerConstants.XDCE_SUFFIX;
				}
				if (!m_ImageStackTempFolder.exists())
				{
					m_ImageStackTempFolder.mkdirs();
				}
				else
				{
					// An existing temp folder is deleted and created again; the _cleanupFolder
					// call below then finds it already empty.
					FileUtility.deleteFolderAndContents(m_ImageStackTempFolder);
					if (!m_ImageStackTempFolder.exists())
					{
						m_ImageStackTempFolder.mkdirs();
					}
				}

				String tempPath = tempSubdirectory;
				m_ImageStackTempFolder = new File(tempPath);
				if ((m_ImageStackTempFolder != null) && m_ImageStackTempFolder.exists()
				      && m_ImageStackTempFolder.isDirectory())
				{
					_cleanupFolder(m_ImageStackTempFolder, true);
					m_xdceFile = new File(m_ImageStackTempFolder + File.separator + m_xdceName);
				}

				if (bSuccess)
				{
					try
					{
						m_xdceFile.createNewFile();
					}
					catch (IOException e)
					{
						Debug.warn(this, "Exception creating the xdce file .... ");
					}
					if (m_xdceFile.exists())
					{
						Debug.info(this, "XDCE file: " + m_xdceFile.getName());
						Debug.info(this, "XDCE path: " + m_xdceFile.getPath());
						if (m_ImageStack != null)
						{
							m_ImageStack.setFile(m_xdceFile);
							m_ImageStack.setImageStackDestinationFolder(m_ImageStackDestinationFolder
							      .getPath());
							if (m_ImageStack.getImagesElement() == null)
							{
								Images img = new Images();
								img.setNumberOfImages(0L);
								img.setPath(m_ImageStackDestinationFolder.getAbsolutePath());
								img.setVersion("1.0");
								img.setImageSet(new LinkedHashSet<Image>());
								m_ImageStack.setImagesElement(img);
							}
						}
						ImageStackConfig.setAcquiredImageStack(m_ImageStack);
					}
				}
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Destination folder \n"
				      + m_ImageStackDestinationFolder.getAbsolutePath() + "\n"
				      + " is missing and could not be created...",
				      "Could not create destination folder...", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else if (namingConvention.equals(ProtocolConfigConstants.FOLDER_STYLE_UNIQUE))
		{
			// Finds the next free number: it scans the base for subfolders whose names start with
			// the protocol (and annotation) name, ignoring case, takes the part after the
			// underscore, skips date-time suffixes and keeps purely numeric ones. Example: with
			// Assay_1, Assay_3 and a date-time Assay folder present, the maximum is 3, so the new
			// folder is Assay_4.
			String trimmedProtocolName = protocolName;
			if ((m_Annotation != null) && (m_Annotation.length() > 0))
			{
				trimmedProtocolName = protocolName + "_" + Unicode.encode(m_Annotation.trim());
			}

			String protocolFolder = dest;
			File f = new File(protocolFolder);
			int highestFolderNum = 0;
			int folderNum = 0;
			ArrayList<String> numberList = null;
			String substr1 = null;
			String substr2 = null;
			File[] files = f.listFiles();
			if ((files != null) && (files.length > 0))
			{
				for (int i = 0; i < files.length; i++)
				{
					f = files[i];
					if (f.isDirectory())
					{
						substr1 = f.getName();
						if (substr1.toLowerCase().startsWith(trimmedProtocolName.toLowerCase()))
						{
							substr2 = substr1.substring(trimmedProtocolName.length(), substr1
							      .length());
							if (substr2.startsWith("_"))
							{
								substr2 = substr2.substring(1, substr2.length());
							}
							else if (substr2.equals(trimmedProtocolName))
							{
							}
							if (substr2.toLowerCase().matches(trimmedProtocolName.toLowerCase())
							      || substr2.matches("[0-9]+.[0-9]+.[0-9]+.[0-9]+.[0-9]+.[0-9]+"))
							{
								continue;
							}
							if (substr2.matches("[0-9]+"))
							{
								if (numberList == null)
								{
									numberList = new ArrayList<String>();
								}
								numberList.add(substr2);
							}
						}
					}
				}
			}

			if ((numberList != null) && (numberList.size() > 0))
			{
				for (int i = 0; i < numberList.size(); i++)
				{
					folderNum = Integer.parseInt(numberList.get(i));
					if (highestFolderNum < folderNum)
					{
						highestFolderNum = folderNum;
					}
				}
			}
			// With no numbered folders the maximum stays 0, so the first folder gets the number 1.
			highestFolderNum += 1;

			if ((m_Annotation != null) && (m_Annotation.length() > 0))
			{
				destinationFolder = dest + protocolName + "_" + Unicode.encode(m_Annotation) + "_"
				      + highestFolderNum + File.separator;
				tempSubdirectory += protocolName + "_" + Unicode.encode(m_Annotation) + "_"
				      + highestFolderNum + File.separator;
			}
			else
			{
				destinationFolder = dest + protocolName + "_" + highestFolderNum + File.separator;
				tempSubdirectory += protocolName + "_" + highestFolderNum + File.separator;
			}

			m_ImageStackDestinationFolder = new File(destinationFolder);
			m_ImageStackTempFolder = new File(tempSubdirectory);
			m_ThumbsDestinationFolder = new File(destinationFolder + File.separator + "thumbs"
			      + File.separator);

			if ((m_ImageStackDestinationFolder != null)
			      && !m_ImageStackDestinationFolder.exists())
			{
				m_ImageStackDestinationFolder.mkdirs();
				m_ThumbsDestinationFolder.mkdirs();
			}

			if ((m_Annotation != null) && (m_Annotation.length() > 0))
			{
				m_xdceName = "~" + protocolName + "_" + Unicode.encode(m_Annotation) + "_"
				      + highestFolderNum + XDCEManagerConstants.XDCE_SUFFIX;
			}
			else
			{
				m_xdceName = "~" + protocolName + "_" + highestFolderNum + XDCEManagerConstants.XDCE_SUFFIX;
			}

			String tempPath = tempSubdirectory;
			if ((m_ImageStackDestinationFolder != null)
			      && m_ImageStackDestinationFolder.exists()
			      && m_ImageStackDestinationFolder.isDirectory())
			{
				if (!m_ImageStackTempFolder.exists())
				{
					m_ImageStackTempFolder.mkdirs();
				}
				// Recreated with the same path string after mkdirs; the later checks use this new
				// object.
				m_ImageStackTempFolder = new File(tempPath);
				if ((m_ImageStackTempFolder != null) && m_ImageStackTempFolder.exists()
				      && m_ImageStackTempFolder.isDirectory())
				{
					_cleanupFolder(m_ImageStackTempFolder, true);
					m_xdceFile = new File(m_ImageStackTempFolder + File.separator + m_xdceName);
				}

				try
				{
					m_xdceFile.createNewFile();
				}
				catch (IOException e)
				{
					Debug.warn(this, "Exception creating the xdce file .... ");
				}

				if (m_xdceFile.exists())
				{
					Debug.info(this, "XDCE file: " + m_xdceFile.getName());
					Debug.info(this, "XDCE path: " + m_xdceFile.getPath());
					if (m_ImageStack != null)

					{
						m_ImageStack.setFile(m_xdceFile);
						m_ImageStack.setImageStackDestinationFolder(m_ImageStackDestinationFolder
						      .getPath());
						if (m_ImageStack.getImagesElement() == null)
						{
							Images img = new Images();
							img.setNumberOfImages(0L);
							img.setPath(m_ImageStackDestinationFolder.getAbsolutePath());
							img.setVersion("1.0");
							img.setImageSet(new LinkedHashSet<Image>());
							m_ImageStack.setImagesElement(img);
						}
					}
					ImageStackConfig.setAcquiredImageStack(m_ImageStack);
				}
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Destination folder \n"
				      + m_ImageStackDestinationFolder.getAbsolutePath() + "\n"
				      + " is missing and could not be created... ",
				      "Could not create destination folder...", JOptionPane.INFORMATION_MESSAGE);
			}

		}
		else
		{
			// Reached only when the naming convention matches none of the three styles; nothing is
			// created and the xdce fields stay null.
			Debug.info(this, "No radio button selected for specifying "
			      + "the stack destination folder... this should never happen...");
		}
	}

	/**
	 * Builds the relative folder path that a run would use, for display only: no folders are
	 * created. It always starts with protocolName/ and returns "" when no protocol is current or
	 * the style is unknown. Unlike the creation path it gives the stack the current protocol
	 * itself, not a clone.
	 */
	public String getImageStackDestinationFolder(final String destinationFolder
	      , final String whichBaseFolder, final String subFolder
	      , final String annotation)
	{
		String outputDestinationFolder = "";
		if (m_ImageStack == null)
		{
			m_ImageStack = ImageStack.getSharedInstance();
			m_ImageStack.setUuid(UUID.randomUUID());
		}
		Debug.info("getImageStackDestinationFolder: " + m_ImageStack.getFile()
		      + "\n and uuid=" + m_ImageStack.getUuid().toString());
		AcquisitionProtocol p = ProtocolConfig.getCurrentProtocol();
		if (p != null)
		{
			m_ImageStack.setProtocol(p);

			/*
			 * Encode the protocol file name
			 */
			String protocolName = m_ImageStack.getProtocol().getNameP().trim();
			protocolName = Unicode.encode(protocolName);

			if (whichBaseFolder.equals(ProtocolConfigConstants.FOLDER_STYLE_DATETIME))
			{
				Date d = new Date();
				SimpleDateFormat formatter = null;
				formatter = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
				String format = null;
				format = formatter.format(d);
				if (format != null)
				{
					if ((annotation != null) && (annotation.length() > 0))
					{
						outputDestinationFolder = protocolName + File.separator + protocolName + "_"
						      + Unicode.encode(annotation.trim()) + "_" + format.toString()
						      + File.separator;
					}
					else
					{
						outputDestinationFolder = protocolName + File.separator + protocolName + "_"
						      + format.toString() + File.separator;
					}
				}
			}
			else if (whichBaseFolder.equals(ProtocolConfigConstants.FOLDER_STYLE_SCRATCH))
			{
				if ((annotation != null) && (annotation.length() > 0))
				{
					outputDestinationFolder = protocolName + File.separator + protocolName + "_"
					      + Unicode.encode(annotation.trim()) + File.separator;
				}
				else
				{
					outputDestinationFolder = protocolName + File.separator + protocolName
					      + File.separator;
				}
			}
			else if (whichBaseFolder.equals(ProtocolConfigConstants.FOLDER_STYLE_UNIQUE))
			{
				String trimmedProtocolName = protocolName;
				if ((annotation != null) && (annotation.length() > 0))
				{
					trimmedProtocolName = protocolName + "_" + Unicode.encode(annotation.trim());
				}
				// Unique style here scans base/protocolName with a case-sensitive prefix match to
				// pick the next number.
				String protocolFolder = destinationFolder + File.separator + protocolName
				      + System.getProperty("file.separator");
				File f = new File(protocolFolder);
				int highestFolderNum = 0;
				int folderNum = 0;
				ArrayList<String> numberList = null;
				String substr1 = null;
				String substr2 = null;
				File[] files = f.listFiles();
				if ((files != null) && (files.length > 0))
				{
					for (int i = 0; i < files.length; i++)
					{
						f = files[i];
						if (f.isDirectory())
						{
							substr1 = f.getName();
							if (substr1.startsWith(trimmedProtocolName))
							{
								substr2 = substr1.substring(trimmedProtocolName.length(), substr1
								      .length());
								if (substr2.startsWith("_"))
								{
									substr2 = substr2.substring(1, substr2.length());
								}
								else if (substr2.equals(trimmedProtocolName))
								{
								}
								if (!substr2.matches(trimmedProtocolName)
								      && !substr2.matches("[0-9]+.[0-9]+.[0-9]+.[0-9]+.[0-9]+.[0-9]+"))
								{
									if (substr2.matches("[0-9]+"))
									{
										if (numberList == null)
										{
											numberList = new ArrayList<String>();
										}
										numberList.add(substr2);
									}
								}
							}
						}
					}
				}

				if ((numberList != null) && (numberList.size() > 0))
				{
					for (int i = 0; i < numberList.size(); i++)
					{
						folderNum = Integer.parseInt(numberList.get(i));
						if (highestFolderNum < folderNum)
						{
							highestFolderNum = folderNum;
						}
					}
				}
				highestFolderNum += 1;
				if ((annotation != null) && (annotation.length() > 0))
				{
					outputDestinationFolder = protocolName + File.separator + protocolName + "_"
					      + Unicode.encode(annotation.trim()) + "_" + highestFolderNum
					      + File.separator;
				}
				else
				{
					outputDestinationFolder = protocolName + File.separator + protocolName + "_"
					      + highestFolderNum + File.separator;
				}
			}
			else
			{
				Debug.info(this, "No folder type has been specified...");
			}
		}
		return outputDestinationFolder;
	}

	/**
	 * Deletes the contents recursively, depth first, and reports success only if the folder is
	 * empty afterwards; a path that cannot be listed returns false. Only the top-level call shows
	 * the status message and wait cursor, and the finally block always restores them.
	 */
	private boolean _cleanupFolder(File fPath, boolean showMessage)
	{
		boolean bSuccess = false;
		if (showMessage)
		{
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST,
			      "Removing existing files from scratch folder...please wait", true);
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST,
			      Cursors.WAIT_CURSOR, null);
		}
		try
		{
			File[] files = fPath.listFiles();
			File f;
			if ((files != null) && (files.length > 0))
			{
				for (int i = 0; i < files.length; i++)
				{
					f = files[i];
					if (f.isDirectory())
					{
						_cleanupFolder(f, false); // only show status the first
						                          // time
					}
					// By this point any subdirectory has been emptied by the recursive call, so
					// delete can remove it.
					f.delete();
				}
			}

			// Now determine if the delete operation succeeded.
			files = fPath.listFiles();
			if ((files != null) && (files.length == 0))
			{
				bSuccess = true;
			}
			if (!bSuccess)
			{
				Debug.debug("clean failed");
			}
		}
		finally
		{
			if (showMessage)
			{
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST,
				      "Removing existing files from scratch folder...done", true);
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null,
				      null);
			}
		}
		return bSuccess;

	}

	/**
	 * Stores both the Date and its local-time text, split into date (yyyy-MM-dd) and time
	 * (HH:mm:ss).
	 */
	public static void initializeCreation(final ImageStack stack, final Date nd)
	{
		final SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		final SimpleDateFormat st = new SimpleDateFormat("HH:mm:ss");
		final String date = sd.format(nd);
		final String time = st.format(nd);

		if (stack != null)
		{
			final Creation cre = new Creation();
			cre.setCreationDate(nd);
			cre.setDate(date);
			cre.setTime(time);
			stack.setCreation(cre);
		}
	}

	/**
	 * Writes the application name from BaseApplication together with fixed version and label
	 * strings.
	 */
	public static void initializeApplicationTag(ImageStack stack)
	{
		if (stack != null)
		{
			final String appName = BaseApplication.getInstance().getApplicationName();

			stack.setAppName(appName);
			stack.setAppVersion("15870");
			stack.setAppLabel("7.0");
		}
	}

	/**
	 * The operator comes from the user.name system property; when the local host cannot be
	 * resolved, the computer name is "Unknown".
	 */
	public static void initializeSystem(ImageStack stack)
	{
		if (stack != null)
		{
			stack.setOperatorLogin(System.getProperty("user.name"));
			try
			{
				stack.setComputerName(InetAddress.getLocalHost().getHostName());
			}
			catch (UnknownHostException e)
			{
				stack.setComputerName("Unknown");
			}
		}
	}

	/**
	 * Returns null and saves nothing when the well, image or stack is missing. Otherwise the name
	 * is registered in TOTAL. Because the job takes the TIFF lock before marking itself started,
	 * waitUntilStarted returns only once the save holds the lock, and the _NotifyJob queued later
	 * waits on that lock.
	 */
	private String _saveTiffFile(WellInfo well, ScannerImage scannerImage,
	      PanelScanResponseMetaInfo metaInfo,
	      FlatFieldCorrectionFilter flatFieldCorrectionFilter, ChannelSetupInfo chInfo,
	      long scanT_ms)
	{
		String ret = null;

		if ((well != null) && (scannerImage != null) && (m_ImageStack != null))
		{
			long t1 = System.currentTimeMillis();
			/*
			 * Name the TIFF
			 */
			final String tiffName = _nameTheTiff(well, scannerImage, chInfo, false, false,
			      scanT_ms);

			/*
			 * Wait for any TIFF save in progress
			 */
			ConcurrencyManager.s_TiffSaveLock.lock(this.getClass().getName()
			      + "._saveTiffFile");
			ConcurrencyManager.s_TiffSaveLock.unlock(this.getClass().getName() + "._saveTiffFile");

			final _TiffSaveJob job = new _TiffSaveJob(tiffName, scannerImage);
			// The save runs on the save queue's thread; this thread only waits until it has
			// started.
			ConcurrencyManager.s_SaveTiffQueue.put(job);
			job.waitUntilStarted();

			long t = System.currentTimeMillis() - t1;
			Debug.info(this, "Save Thread Started: " + "\""
			      + m_ImageStackDestinationFolder + File.separator + tiffName + ".tif" + "\""
			      + ", dt=" + t);

			ret = tiffName;
		}

		return ret;
	}

	/**
	 * Builds one Image tag for a received panel image and adds it to the stack's image set, the
	 * field map and the notify queue. It does nothing without CCD panels, and it needs an earlier
	 * EID_START_SCAN_NEW_FIELD event to have created m_Hash.
	 */
	private void _processThisWell(WellInfo well, ScannerImage scannerImage,
	      PanelScanResponseMetaInfo metaInfo,
	      FlatFieldCorrectionFilter flatFieldCorrectionFilter, String tiffName)
	{
		if ((well != null) && (scannerImage != null) && (m_ImageStack != null))
		{
			final Images images = m_ImageStack.getImagesElement();
			if (images == null)
			{
				return;
			}

			LinkedHashSet<Image> imageSet = images.getImageSet();
			if (imageSet == null)
			{
				imageSet = new LinkedHashSet<Image>();
				images.setImageSet(imageSet);
			}

			Image imageTag = null;
			if ((well.getCCDPanelVector() != null)
			      && (well.getCCDPanelVector().size() > 0))
			{
				images.setNumberOfImages(eventCount);
				imageTag = new Image();
				imageTag.setGUID(UUID.randomUUID());
				imageTag.setFilename(tiffName + ".tif");
				imageTag.setMetaInfoMap(metaInfo.getMetaInfoMap());
				imageTag.setAcquisitionTime_sec(metaInfo.getAcquisitionTime_sec());
				imageTag.setTimestamp_sec(metaInfo.getTimeStamp_sec());
				// Only the segmentation channel gets the current cell count; every other channel
				// records 0.
				if (m_ImageStack.findIfIsSegmentationWave(scannerImage.getChannelIndex()))
				{
					imageTag.setCell_count(CellCountingManager.getSharedInstance()
					      .getCurrentCellCount());
				}
				else
				{
					imageTag.setCell_count(0);
				}

				/*
				 * Well label and position
				 */
				imageTag.setWellLabel(well.getWellRowLabel() + " - "
				      + (well.getWellCol() + 1));
				imageTag.setWellColNum(well.getWellCol() + 1);
				imageTag.setWellRowNum(well.getWellRow() + 1);

				/*
				 * Update tags for the current image
				 */
				CCDPanelInfo ccdPanelInfo = null;
				int index = 0;
				Vector ccdPanelVector = well.getCCDPanelVector();
				for (index = 0; index < ccdPanelVector.size(); index++)
				{
					ccdPanelInfo = (CCDPanelInfo) ccdPanelVector.elementAt(index);
					if (scannerImage.getFieldIndex() == ccdPanelInfo.getFieldIndex())
					{
						// X offset is panel minus nominal and Y offset is nominal minus panel, so
						// the Y sign is flipped. Example: panel at 1050 and centre at 1000 give X
						// +50 but Y −50.
						double dOffsetX_um = ccdPanelInfo.getPanelCenterPositionX()
						      - well.getNominalCenterPositionX_um();
						imageTag.setOffsetFromWellCenterX_um(dOffsetX_um);

						double dOffsetY_um = well.getNominalCenterPositionY_um()
						      - ccdPanelInfo.getPanelCenterPositionY();
						imageTag.setOffsetFromWellCenterY_um(dOffsetY_um);

						/*
						 * Compute and store intensity statistics
						 */
						MinMaxMean minMaxMean = new MinMaxMean(1, 1, 1);
						try
						{
							// A failed computation is only printed; the values read just after are
							// whatever MinMaxMean holds.
							minMaxMean.computeMinMaxMeanValues(scannerImage);
						}
						catch (InvalidPixelResultException ipre)
						{
							ipre.printStackTrace();
						}
						imageTag.setMinimum(minMaxMean.getChannelMin(0));
						imageTag.setMaximum(minMaxMean.getChannelMax(0));
						imageTag.setMean(minMaxMean.getChannelMean(0));
						imageTag.setSBR(minMaxMean.getChannelSBR(0));
						break;
					}
				}

				imageTag.setFocusPosition_cc_um(scannerImage.getStagePositionZ_cc());
				if (m_ImageStack.getProtocol() != null)
				{
					imageTag.setPlatePosition_cc_um(scannerImage
					      .getStagePositionX_cc(), scannerImage.getStagePositionY_cc());
				}

				imageTag.setExposure_sec(scannerImage.getExposureTime_sec());

				// Confocal systems also record laser power, aperture rows and the aperture
				// computed from the excitation filter, current lens and rows.
				if (BaseApplication.getInstance().isConfocal())
				{
					ConfocalSettings csettings = new ConfocalSettings();
					csettings.setLaserPower_frac(scannerImage.getLaserPower_frac());
					csettings.setApertureRows(scannerImage.getApertureRows());
					csettings.setAperture(ApertureSpinner.rowsToAperture(scannerImage.getExFilterName(),
					      m_ScanManager.getCurrentLens().getId(), scannerImage
					            .getApertureRows()));
					imageTag.setConfocalSettings(csettings);
				}

				imageTag.setFieldIndex(scannerImage.getFieldIndex());
				imageTag.setTimeIndex(scannerImage.getTimePointIndex());
				imageTag.setWaveIndex(scannerImage.getChannelIndex());
				imageTag.setZIndex(scannerImage.getZSectionIndex());
				imageTag.setExFilterName(scannerImage.getExFilterName());
				imageTag.setEmFilterName(scannerImage.getEmFilterName());

				imageTag.setAcquisitionSessionType("ACQUISITION");

				// Every tag gets an FFC element; it is marked applied, with file names and
				// calibration date and time, only when the channel had a correction filter.
				FFC ffc = new FFC();
				if (flatFieldCorrectionFilter != null)
				{
					ffc.setApplied(true);
					ffc.setGainFileName(flatFieldCorrectionFilter.getGainImageFileName());
					ffc.setOffsetFileName(flatFieldCorrectionFilter.getOffsetImageFileName());
					ffc.setDate(flatFieldCorrectionFilter.getCalibrationFileCreatedDate());
					ffc.setTime(flatFieldCorrectionFilter.getCalibrationFileCreatedTime());
				}
				imageTag.setFFC(ffc);
				// The add is synchronized on the set itself, guarding it against other code that
				// locks the same set.
				synchronized (imageSet)
				{
					imageSet.add(imageTag);
				}

				/*
				 * Generate Thumbnail
				 */
				_generateThumbnail(scannerImage, tiffName, imageTag.getGUID(),
				      SavingToNetworkDriveManager.getSharedInstance(m_MainFrame)
				            .shouldSavingToNetworkDrive());

				/*
				 * Map the image GUID to its tag
				 */
				m_Hash.put(imageTag.getGUID().toString(), imageTag);

				/*
				 * Write to the image stack
				 */
				images.setImageSet(imageSet);

				/*
				 * Queue the notification that the current image is ready...
				 */
				BoxerImageProcessEvent evt = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_TIFF_IMAGE_FILE_SAVED_SUCCESS, imageTag);
				evt.setSavingToNetworkDriveTask(SavingToNetworkDriveManager
				      .getSharedInstance(m_MainFrame).getCurrentTask());
				evt.setImageStack(m_ImageStack);
				evt.setImagePath(m_ImageStackDestinationFolder + File.separator
				      + tiffName + ".tif");

				// The notify job waits on the TIFF save lock, so the UI hears about the image only
				// after the save has finished.
				_NotifyJob job = new _NotifyJob(evt);
				ConcurrencyManager.s_NotifyQueue.put(job);
			}

			m_ImageStack.setImagesElement(images);
		}
	}

	/**
	 * Queued per image: it waits until no TIFF save holds the lock, then posts the saved-image
	 * event to the main frame on the Swing event thread.
	 */
	private class _NotifyJob extends AbstractBackgroundQueueConsumer
	{
		BoxerImageProcessEvent m_Event;

		_NotifyJob(BoxerImageProcessEvent evt)
		{
			m_Event = evt;
		}

		@Override
		public boolean process() throws Exception
		{
			/*
			 * Waits for any TIFF save in progress, then posts the event on the
			 * EDT.
			 */
			PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
			ConcurrencyManager.s_TiffSaveLock.lock(this.getClass().getSimpleName() + ".process");
			ConcurrencyManager.s_TiffSaveLock.unlock(this.getClass().getSimpleName() + ".process");
			pm.mark("TiffSaveLock acquired");
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					m_MainFrame.notifyBoxerImageProcessEvent(m_Event);
				}
			});
			return true;
		}
	}

	/**
	 * Holds the TIFF save lock for the whole save and sets the started flag while holding it,
	 * which _saveTiffFile waits for. The lock is released in finally, and any error is kept in
	 * m_Message and rethrown.
	 */
	private class _TiffSaveJob extends AbstractBackgroundQueueConsumer
	{
		private String m_tiffName = "";
		private ScannerImage m_image = null;

		_TiffSaveJob(String tiffName, ScannerImage image)
		{
			m_tiffName = tiffName;
			m_image = image;
		}

		public boolean process() throws Exception
		{
			ConcurrencyManager.s_TiffSaveLock.lock(this.getClass().getName() + ".process");
			m_IsStarted = true;
			try
			{
				PerfUtil.PerfMark perf = PerfUtil.getSharedInstance().get(this);
				_saveImage(m_ImageStackDestinationFolder + File.separator
				      + m_tiffName + ".tif", m_image);

				perf.mark("#PerfMark: Save TIFF File " + m_tiffName);

			}
			catch (Exception ex)
			{
				m_Message = ex.getMessage();
				throw ex;
			}
			finally
			{
				ConcurrencyManager.s_TiffSaveLock.unlock(this.getClass().getName() + ".process");
			}
			return true;
		}
	}

	/**
	 * Takes the thumbnail lock, sets the started flag and generates a thumbnail at the configured
	 * data-review resolution; the lock is released in finally, and errors are kept in m_Message
	 * and rethrown.
	 */
	private class _GenerateThumbnailJob extends AbstractBackgroundQueueConsumer
	{

		private String m_tiffName = "";
		private ScannerImage m_image = null;
		private UUID m_Guid;
		private boolean m_IsSavingToNetwork;

		_GenerateThumbnailJob(ScannerImage image, String tiffName, UUID uuid,
		      boolean isSavingToNetwork)
		{
			m_image = image;
			m_tiffName = tiffName;
			m_Guid = uuid;
			m_IsSavingToNetwork = isSavingToNetwork;
		}

		public boolean process() throws Exception
		{
			ConcurrencyManager.s_ThumbnailLock.lock(this.getClass().getName() + ".process");

			m_IsStarted = true;
			Debug.info("Start thumbnail generation for " + m_tiffName);
			try
			{
				// With network saving the destination folder passed to ThumbnailUtils is null;
				// otherwise it is the session's thumbs folder.
				String destFolder = m_IsSavingToNetwork ? null : m_ThumbsDestinationFolder
				      .getAbsolutePath();
				Dimension dim = PerformanceManager.getSharedInstance()
				      .getDataReviewThumbnailResolution();
				PerfUtil.PerfMark perf = PerfUtil.getSharedInstance().get(this);
				ThumbnailUtils.generateThumbnailMT(dim.width, dim.height, m_image, destFolder,
				      m_tiffName, m_Guid.toString(), false);
				perf.mark("#PerfMark: Thumbnail generated for " + m_tiffName);
			}
			catch (Exception ex)
			{
				m_Message = ex.getMessage();
				throw ex;
			}
			finally
			{
				ConcurrencyManager.s_ThumbnailLock.unlock(this.getClass().getName() + ".process");
			}
			return true;
		}

	}

	/**
	 * Waits for any thumbnail job in progress, then queues a new one only when data-review
	 * thumbnails are enabled, blocking until it has started.
	 */
	private void _generateThumbnail(ScannerImage image, String tiffName, UUID guid,
	      boolean isSavingToNetwork)
	{
		// Wait for any thumbnail job in progress
		ConcurrencyManager.s_ThumbnailLock.lock(this.getClass().getName()
		      + "._generateThumbnail");
		ConcurrencyManager.s_ThumbnailLock.unlock(this.getClass().getName()
		      + "._generateThumbnail");

		/*
		 * Thumbnails
		 */
		if (PerformanceManager.getSharedInstance().isGenerateDataReviewThumbnails())
		{
			final _GenerateThumbnailJob job = new _GenerateThumbnailJob(image, tiffName, guid,
			      isSavingToNetwork);
			ConcurrencyManager.s_GenThumbnailQueue.put(job);
			job.waitUntilStarted();
		}
	}

	/**
	 * Passes no channel info, so the z count used in the name comes from the image's z index.
	 */
	private String _nameTheTiff(WellInfo well, ScannerImage scannerImage, boolean is3D,
	      boolean returnExpectedName, long scanT_ms)
	{
		return _nameTheTiff(well, scannerImage, null, is3D, returnExpectedName, scanT_ms);
	}

	/**
	 * Gives the full path without extension; returnExpectedName is true, so the name is not
	 * recorded in TOTAL and is never reported as a duplicate.
	 */
	public String generateLAFTiffName(WellInfo well, ScannerImage image)
	{
		return m_ImageStackDestinationFolder + File.separator
		      + _nameTheTiff(well, image, false, true, m_PlateScanDT_ms);
	}

	/*
	 * Save the TIFF name to the local mapping structure
	 */
	private String _nameTheTiff(WellInfo well, ScannerImage scannerImage, ChannelSetupInfo chInfo,
	      boolean is3D, boolean returnExpectedName, long scanT_ms)
	{
		String tiffName;

		ScanSetupInfo setupInfo = m_ScanManager.getScanSetupInfo();
		PreferenceConfigInfo prefs = BoxerConfigEngine.getSharedInstance()
		      .getPreferenceConfigInfo();
		PreferenceConfigInfo.FileNamingConvention conv = prefs.getUserFileNamingConvention();

		int nfields = well.getCCDPanelVector().size();
		// With channel info the z count is the channel's slice count; without it the image's z
		// index is used.
		int nziter = (chInfo != null) ? chInfo.getZSlices() : scannerImage.getZSectionIndex();
		String exfname = scannerImage.getExFilterName();
		String emfname = scannerImage.getEmFilterName();
		int channelIndex = scannerImage.getChannelIndex();

		ArrayList wavelengths = null;
		AcquisitionProtocol p = m_ImageStack.getProtocol();
		if (p != null)
		{
			wavelengths = p.getWavelengths();
		}

		tiffName = TiffNamer.buildTiffName(conv, is3D, setupInfo, nfields, nziter, wavelengths,
		      well.getWellRowLabel(), well.getWellCol(),
		      scannerImage.isUserDefinedWavelength(), scannerImage.getUserDefineWavelengthName(),
		      exfname, emfname, scannerImage.getImageType(), channelIndex,
		      scannerImage.getFieldIndex(), scannerImage.getZSectionIndex(),
		      scannerImage.getTimePointIndex(), scanT_ms, scannerImage.getMeasurementTime_ms());

		boolean DEBUG = !returnExpectedName;
		if (DEBUG && TOTAL.contains(tiffName))
		{
			Debug.warn("DUPLICATE Tiff File Name generated (" + tiffName + ")");
		}
		if (DEBUG)
		{
			assert !TOTAL.contains(tiffName);
			TOTAL.add(tiffName);
		}

		return tiffName;
	}

	/**
	 * If a specific wavelength is NOT unique, return the appropriate wix
	 * 
	 * @param wavelengths
	 * @param exFilterName
	 * @param emFilterName
	 * @param wix
	 * @param transChannelIndex
	 * @return the " wix" suffix, or null if the wavelength is unique
	 */
	public static String appendIndexForNonUniqueWavelength(List<Wavelength> wavelengths,
	      String exFilterName, String emFilterName, int wix, int transChannelIndex)
	{
		String appendWix = null;

		String fName = exFilterName + " - " + emFilterName;
		if (exFilterName.equals("Brightfield"))
		{
			fName = ImageModeConfig.getTransChannelName(transChannelIndex) + " - " + emFilterName;
		}
		int nMatches = -1;
		if ((wavelengths != null) && (wavelengths.size() > 0))
		{
			String currWavelengthName;
			for (Wavelength wavelength : wavelengths)
			{
				if (wavelength.getExFilterName().equals("Brightfield"))
				{
					currWavelengthName = ImageModeConfig.getTransChannelName(transChannelIndex)
					      + " - " + wavelength.getEmFilterName();
				}
				else
				{
					currWavelengthName = wavelength.getExFilterName() + " - "
					      + wavelength.getEmFilterName();
				}
				if ((currWavelengthName != null) && currWavelengthName.equalsIgnoreCase(fName))
				{
					nMatches++;
				}
			}
			if (nMatches > 0)
			{
				appendWix = " wix " + wix;
			}
			else
			{
				appendWix = null;
			}
		}
		return appendWix;
	}

	/**
	 * Copies the scanner image into a TiffImage, adds resolution and sample-range tags, and saves
	 * it as unsigned-short monochrome. Any failure notifies the main frame, cancels the scan and
	 * shows an error only if the save before it had succeeded.
	 */
	private void _saveImage(String destinationFullPathName, ScannerImage scannerImage)
	{
		if (scannerImage != null)
		{
			try
			{
				PerfUtil.PerfMark perf = PerfUtil.getSharedInstance().get(this);
				/*
				 * Lookup image contrast attributes
				 */
				String contrast = m_ImageStack.findImagingModeByWavelengthIndex(scannerImage.getChannelIndex());
				perf.mark("Found imaging mode");
				TiffImage ti = new TiffImage();
				ti.copy(scannerImage);
				perf.mark("Copied tiff");

				/*
				 * Copy image attributes
				 */
				int i;

				AcquisitionProtocol p = m_ImageStack.getProtocol();
				if (p != null)
				{
					ObjectiveLensInfo objectiveLensInfo = p.getObjectiveLensInfo();
					ICCamera cam = ICScanner.getSharedInstance().getCamera();

					/*
					 * Set the X and Y resolution in pixels per centimeter
					 */
					try
					{
						// Pixels per centimetre is magnification × 10000 ÷ (pixel size µm ×
						// binning). Example: 20×, 6.5 µm and binning 2 give 200000 ÷ 13 ≈ 15384.6,
						// stored as 15384 over 1.
						i = ((Double) (((objectiveLensInfo.getMagnification() * 10000.0) / (cam
						      .getCCDPixelSizeX_um() * cam.getBinning())))).intValue();

						ti.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_X_RESOLUTION, TiffImageConstants.TIFF_TYPE_RATIONAL,
						      i, 1L));
						i = ((Double) (((objectiveLensInfo.getMagnification() * 10000.0) / (cam
						      .getCCDPixelSizeY_um() * cam.getBinning())))).intValue();
						ti.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_Y_RESOLUTION, TiffImageConstants.TIFF_TYPE_RATIONAL,
						      i, 1L));
						/*
						 * Minimum and maximum of linear data range
						 */
						if ((contrast != null) && (contrast.length() > 0))
						{
							// 2D and 3D imaging modes use the camera's maximum digital value as
							// the sample maximum; other modes use −1 cast to short, which has the
							// same bits as 65535 in an unsigned TIFF SHORT.
							if (ImageModeConfig.isMatchingAndValid(contrast, ImageModeConfig.IMAGE_TYPE_2D)
							      || ImageModeConfig
							            .isMatchingAndValid(contrast, ImageModeConfig.IMAGE_TYPE_3D))
							{
								short sMin = (short) 0;
								short sMax = (short) (ICScanner.getSharedInstance().getCamera()
								      .getMaxDigitalValue());
								ti.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MIN_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, sMin));
								ti.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MAX_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, sMax));
							}
							else
							{
								short sMin = (short) 0;
								short sMax = (short) (-1);

								ti.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MIN_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, sMin));
								ti.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MAX_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, sMax));
							}
						}
					}
					catch (Exception e)
					{
						Debug.warn(this, "LOG:: An exception occurred here. ", e);
					}
				}

				/*
				 * Resolution unit (centimeter)
				 */
				ti.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_RESOLUTION_UNIT, TiffImageConstants.TIFF_TYPE_SHORT, (short) TiffImageConstants.TIFF_RESOLUTIONUNIT_CENTIMETER));

				/*
				 * Format the image destination properties
				 */
				TiffFileAttributesModel attrs = new TiffFileAttributesModel();

				attrs.setTransformPixelType(DataProcessor.DATATYPE_USHORT);
				attrs
				      .setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
				perf.mark("Tags updated");

				/*
				 * Write to the destination folder
				 */
				ti.save5DImage(scannerImage, null, destinationFullPathName, attrs);
				perf.mark("Saved image");
				m_SavedSuccess = true;
			}
			catch (IOException e)
			{
				Debug.warn("_saveImage() - Exception saving image", e);
				BoxerImageProcessEvent evt = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_TIFF_IMAGE_FILE_SAVED_FAILED, destinationFullPathName);
				m_MainFrame.notifyBoxerImageProcessEvent(evt);
				m_ScanManager.cancelScan();

				// Only the first failure after a success shows a dialog, and the flag is then
				// cleared; a later successful save sets it back.
				if (m_SavedSuccess)
				{
					m_MainFrame.displayErrorMessage("Save Image Failed", e.getMessage());
				}
				m_SavedSuccess = false;
			}
			catch (Exception ex)
			{
				Debug.warn("_saveImage() - Exception saving image", ex);
				BoxerImageProcessEvent evt = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_TIFF_IMAGE_FILE_SAVED_FAILED, destinationFullPathName);
				m_MainFrame.notifyBoxerImageProcessEvent(evt);
				m_ScanManager.cancelScan();

				if (m_SavedSuccess)
				{
					m_MainFrame.displayErrorMessage("Save Image Failed",
					      "<HTML>TIFF image not saved.<BR>" + destinationFullPathName);
				}
				m_SavedSuccess = false;
			}
		}
		else
		{
			Debug.warn("_saveImage() - The scanImage was null");
		}
	}

	public Vector<TimePoint> getTimePoints()
	{
		return m_TimePoints;
	}

	public void setTimePoints(Vector<TimePoint> timePoints)
	{
		m_TimePoints = timePoints;
	}

	/**
	 * Returns "_" plus a yyyy.MM.dd.HH.mm.ss timestamp when the protocol uses a review scan
	 * protocol, otherwise "".
	 */
	public String fixupBaseFolder()
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		String format = "";
		if (protocol.getReviewScanProtocol().isUseReviewScanProtocol())
		{
			Date d = new Date();
			SimpleDateFormat formatter = null;
			formatter = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
			String name = null;
			name = formatter.format(d);
			if (name != null)
			{
				format = "_" + name;
			}
		}
		return format;
	}

	public boolean validateReviewScanProtocol(StringBuffer errors)
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		boolean is2DProtocol = true;
		// The protocol chain is always validated as 2D here.
		return ReviewScanProtocol.validateProtocolChain(protocol, errors, is2DProtocol);
	}

	/**
	 * Fails only when scan analysis is enabled and images are being saved to a network drive.
	 */
	public boolean validateReviewScanNoNetwork()
	{
		boolean ret = true;
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if (protocol.getReviewScanProtocol() != null
		      && protocol.getReviewScanProtocol().isUseScanAnalysis())
		{
			boolean shouldSaveToNetworkDrive = SavingToNetworkDriveManager
			      .getSharedInstance(m_MainFrame).shouldSavingToNetworkDrive();
			ret = !shouldSaveToNetworkDrive;
		}
		return ret;
	}

	/**
	 * Fails only when a review scan protocol is in use and no protocol folder is given.
	 */
	public boolean validateReviewScanProtocolFolder(String protocolFolder)
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		boolean ret = true;
		if (protocol.getReviewScanProtocol() != null
		      && protocol.getReviewScanProtocol().isUseReviewScanProtocol())
		{
			if (protocolFolder == null || protocolFolder.isEmpty())
			{
				ret = false;
			}
		}
		return ret;
	}
}
