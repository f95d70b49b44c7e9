/*
 * Loads an image stack from an xdce file and switches the main window to the view that should show
 * it. The file comes either from a lazily created chooser in actionPerformed or from the caller
 * through exec or the file constructor. execute does the rest: it clears data review state and
 * picks a renderer, using the mini-scan composite renderer while a scan is ongoing. It then
 * switches display mode before and after ImageStackConfig.loadFile, and finally refreshes or
 * clears the review renderers and posts status messages. The sync flag of DataReviewSyncModel is
 * turned off across the load and put back at the end of execute.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.events.CallbackEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.NetworkDriveManager;
import com.api.applications.boxer.ui.datareview.models.DataReviewSyncModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.DataReviewOverviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.MiniScanCompositeRenderer;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.ComponentRepository;
import com.api.framework.file.filters.SuffixAwareFilter;
import com.api.framework.file.filters.XDCEFileFilter;
import com.api.framework.util.Debug;
import com.api.icsconnector.managers.ScanManager;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.ui.dialogs.FileChooserDialogInterface;
import com.api.ui.dialogs.impl.ImageFileChooserImpl;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.xml.xpath.XPathExpressionException;

public class OpenImageStackFileAction extends AbstractAction implements CallbackEvent
{

	private static final long serialVersionUID = -2661012096845217845L;
	
	private final BoxerAppWindow m_MainFrame;

	/**
	 * Created on first use by _getFileChooser, and left null if creation failed.
	 */
	private FileChooserDialogInterface m_FileChooser;

	private File m_File;

	/**
	 * Load time in milliseconds of the last successful load. A failed load keeps the previous
	 * value, which is still passed to setParsingTime.
	 */
	private long elapsed;

	/**
	 * When false, execute loads the file without switching display mode or handing the stack to
	 * the analysis UI and the review renderer; only the file constructor sets it.
	 */
	private boolean m_ChangeMode = true;

	/**
	 * Renderer whose model receives the loaded stack. execute falls back to the repository's
	 * overview renderer if this is null and uses the mini-scan renderer instead during a scan.
	 */
	private IDataReviewRenderer m_Renderer;

	/**
	 * Every constructor sets this true, so the display-refresh block at the end of execute runs
	 * for every instance.
	 */
	private boolean m_NotifyDataReview = false;
	
	/**
	 * Channel count of the mini-scan model before the load, compared afterwards to decide whether
	 * the explorer is redisplayed.
	 */
	private int m_PreviousNumberOfWavelengths = 0;

	/**
	 * Skips the chooser: the given file is loaded at once, using the shared main window and the
	 * overview renderer.
	 */
	public static void exec(File file, boolean changeMode)
	{
		new OpenImageStackFileAction(BoxerAppWindow.getSharedInstance(), file, changeMode).execute();
	}

	public OpenImageStackFileAction(BoxerAppWindow mainFrame)
	{
		m_NotifyDataReview = true;
		m_MainFrame = mainFrame;
		m_Renderer = BoxerAppWindow.getDataReviewOverviewRenderer();
	}

	public OpenImageStackFileAction(BoxerAppWindow mainFrame, IDataReviewRenderer renderer)
	{
		m_NotifyDataReview = true;
		m_MainFrame = mainFrame;
		m_Renderer = renderer;
	}

	public OpenImageStackFileAction(BoxerAppWindow mainFrame, File file, boolean changeMode)
	{
		m_NotifyDataReview = true;
		m_ChangeMode = changeMode;
		m_MainFrame = mainFrame;
		m_Renderer = BoxerAppWindow.getDataReviewOverviewRenderer();
		m_File = file;
	}

	/**
	 * @return the file chooser, or null if it could not be created
	 */
	private FileChooserDialogInterface _getFileChooser()
	{
		if (m_FileChooser == null)
		{
			try
			{
				m_FileChooser = new ImageFileChooserImpl(BoxerAppWindow.getSharedInstance());
			}
			catch (Exception z_Exception)
			{
				Debug.warn(this, "_getFileChooser() - Failed to open file chooser.");
				m_FileChooser = null;
			}
		}
		return m_FileChooser;
	}

	/**
	 * @return the user's choice in the load dialog
	 */
	private int _showOpenChooser()
	{
		int z_RetVal = JFileChooser.CANCEL_OPTION;
		// With no chooser the result is CANCEL_OPTION, so actionPerformed loads nothing.
		if (m_FileChooser != null)
		{
			/* only xdce files are offered */
			SuffixAwareFilter[] validFilters = new SuffixAwareFilter[1];
			validFilters[0] = new XDCEFileFilter();
			
			z_RetVal = m_FileChooser.showLoadDialog(BoxerAppWindow.getSharedInstance(), "Open Image Stack File", 1, validFilters);
		}
		return z_RetVal;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Must run before _showOpenChooser, which reads the field this call fills and otherwise
		// returns CANCEL_OPTION.
		FileChooserDialogInterface z_FileChooser = _getFileChooser();
		int z_UserAction = _showOpenChooser();
		if (z_UserAction == JFileChooser.APPROVE_OPTION)
		{
			m_File = z_FileChooser.getSelectedFile();
			execute();
		}
	}

	public void execute()
	{
		// Scan mode 2 is taken as a scan in progress. The value is read once and steers every
		// branch below; after a load during a scan, outside analysis mode, the mode is set to 0.
		boolean scanOngoing = ScanManager.getSharedInstance().getScanMode() == 2;

		// In data review or analysis mode, the current stack and the review UI are cleared before
		// the new file is read.
		if (m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_DATA_REVIEW || m_MainFrame.getCurrentDisplayMode() == BoxerAppWindow.DISPLAY_MODE_ANALYSIS)
		{
			ImageStackConfig.setCurrentImageStack(null);
			m_MainFrame.clearImageDataReviewMode();
		}

		MiniScanCompositeRenderer miniScanCompositRenderer = (MiniScanCompositeRenderer) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_MINISCAN_RENDERER);
		DataReviewOverviewRenderer dataReviewOverviewRenderer = (DataReviewOverviewRenderer) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_OVERVIEW);
		DataReviewCompositeRenderer dataReviewCompositeRenderer = (DataReviewCompositeRenderer) ComponentRepository.getSharedInstance().get(ComponentRepository.COMPONENT_DATAREVIEW_RENDERER);

		IDataReviewRenderer dataReviewRenderer = m_Renderer;

		if (dataReviewRenderer == null)
		{
			dataReviewRenderer = dataReviewOverviewRenderer;
		}
	
	
		/*
		 * If we are in scan mode the DataReview renderer is the PreviewExplorer
		 */
		if (scanOngoing == true) {
			dataReviewRenderer = miniScanCompositRenderer;
		}
		
		/* 
		 * Save current number of wavelengths for later
		 */
		if (scanOngoing == true && miniScanCompositRenderer != null && miniScanCompositRenderer.getDataReviewModel() != null) {
			// Example: a mini-scan model showing 3 channels stores 3 here; if the model reports 4
			// after the load, the explorer is redisplayed in blended mode.
			m_PreviousNumberOfWavelengths = miniScanCompositRenderer.getDataReviewModel().getDRNumberOfChannels();
		}
		
		
		// This first switch happens before loadFile, so getOpenedImageStack still returns the
		// previously opened stack. During a scan that stack's cache is filled rather than handed
		// to the analysis UI.
		if (m_MainFrame.getCurrentDisplayMode() != BoxerAppWindow.DISPLAY_MODE_ANALYSIS)
		{
			if (m_ChangeMode == true)
			{
				if (scanOngoing == false)
				{
					BoxerAppWindow.getAnalysisUI().setCurrentImageStack(ImageStackConfig.getOpenedImageStack());
				} else
				{
					if (ImageStackConfig.getOpenedImageStack() != null)
					{
						ImageStackConfig.getOpenedImageStack().populateImageCache4();
					}
				}
				
				if (dataReviewRenderer != null)
				{
					dataReviewRenderer.getDataReviewModel().setDRImageStack(ImageStackConfig.getOpenedImageStack());
				}
				
				m_MainFrame.displayDataReviewModeUI();
			}
		} else
		{
			if (m_ChangeMode == true)
			{
				if (scanOngoing == false)
				{
					BoxerAppWindow.getAnalysisUI().setCurrentImageStack(ImageStackConfig.getOpenedImageStack());

					m_MainFrame.displayAnalysisModeUI();
				}
			}
		}

		m_MainFrame.displayStatus("Parsing image stack... " + m_File.getAbsolutePath());
		m_MainFrame.setCurrentCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		// Sync is switched off for the load and restored from this saved value at the end of
		// execute.
		final boolean gridStatusEnabled = DataReviewSyncModel.getInstance().isSynced();
		DataReviewSyncModel.getInstance().setSynced(false);

		try
		{
			long startTimeM = System.currentTimeMillis();

			ImageStackConfig.loadFile(m_File);

			long endTimeM = System.currentTimeMillis();
			// Example: a start of 1000 ms and an end of 1350 ms give 350 ms.
			elapsed = (endTimeM - startTimeM);
			Debug.info("Loaded XDCE file: " + m_File.getAbsolutePath() + " in " + elapsed + " ms.\n");
			m_MainFrame.displayStatus(null);
		} catch (XPathExpressionException xpath)
		{
			Debug.warn("XPath evaluation expression " + xpath.getMessage());
			ImageStackConfig.setOpenedImageStack(null);
			m_MainFrame.displayStatus("Error reading image stack file", "Invalid");
		} catch (InterruptedException interruptedException)
		{
			m_MainFrame.displayStatus("Image Stack load", "canceled");
			Debug.info(this, "Image Stack load canceled");
		} catch (Throwable z_Exception)
		{
			Debug.warn("Exception reading image stack file", z_Exception);
			ImageStackConfig.setOpenedImageStack(null);
			m_MainFrame.displayStatus("Error reading image stack file", z_Exception.getMessage());
		} finally
		{
			m_MainFrame.resetCurrentCursor();
		}

		// The current stack is replaced only when an opened stack exists, so after a failed load
		// it keeps its earlier value.
		ImageStack openedImageStack = ImageStackConfig.getOpenedImageStack();
		if (openedImageStack != null)
		{
			ImageStackConfig.setCurrentImageStack(openedImageStack);
		}

		m_MainFrame.setParsingTime(elapsed);

		// Outside analysis mode, a load during a scan shows the assay development UI and the
		// mini-scan explorer and resets the scan mode. Other loads with change mode on hand the
		// new stack to the analysis UI and the review renderer again, then show the matching mode
		// UI.
		if (m_MainFrame.getCurrentDisplayMode() != BoxerAppWindow.DISPLAY_MODE_ANALYSIS)
		{
			if (scanOngoing == true)
			{
				m_MainFrame.displayAssayDevelopmentModeUI();
				m_MainFrame.displayMiniScanImageExplorer(true);
				ScanManager.getSharedInstance().setScanMode(0);
			}
			else if (m_ChangeMode == true)
			{
				BoxerAppWindow.getAnalysisUI().setCurrentImageStack(ImageStackConfig.getOpenedImageStack());
				if (dataReviewRenderer != null)
				{
					dataReviewRenderer.getDataReviewModel().setDRImageStack(ImageStackConfig.getOpenedImageStack());
				}
				m_MainFrame.displayDataReviewModeUI();
			}
	
		} else
		{
			if (m_ChangeMode == true)
			{
				if (scanOngoing == false)
				{
					BoxerAppWindow.getAnalysisUI().setCurrentImageStack(ImageStackConfig.getOpenedImageStack());

					if (dataReviewRenderer != null)
					{
						dataReviewRenderer.getDataReviewModel().setDRImageStack(ImageStackConfig.getOpenedImageStack());
					}

					BoxerAppWindow.getAnalysisUI().retrieveAnalysisInfo(true);
					m_MainFrame.displayAnalysisModeUI();
				}
			}
		}
	
		
		/*
		 * Display the first image in the image stack
		 */
		if (m_NotifyDataReview == true)
		{
			BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getSaveToNetworkDisplayBehavior();
			boolean networkDestination = false;
			ImageStack imageStack = ImageStackConfig.getOpenedImageStack();
		
			final String lastPath = (imageStack != null && imageStack.getImagesElement() != null) ? imageStack.getImagesElement().getPath() : "";
			if ( m_ChangeMode == true &&
				 ImageStackConfig.getOpenedImageStack() != null && 
				 ImageStackConfig.getOpenedImageStack().getFile() != null )
			{
				networkDestination = NetworkDriveManager.getSharedInstance().isNetworkDrive(lastPath);
				// After the negation the flag is true only when change mode is on, a stack with a
				// file is open, and its images path is not reported as a network drive; the
				// branches below treat false as the network case.
				networkDestination = !networkDestination;
			}
			
			if ( scanOngoing == false )
			{
				if (dataReviewOverviewRenderer != null)
				{
					// Example: a stack whose images path is on a network drive leaves the flag
					// false. The composite renderer is then cleared and "Image not Displayed" is
					// posted instead of initialising the overview display.
					if (m_ChangeMode == false || networkDestination == false)
					{
						dataReviewCompositeRenderer.clear(true);
					}
					else
					{
						dataReviewOverviewRenderer.initImageStackDisplay();
					}
				}
			}
			else if ( scanOngoing == true )
			{
				/*
				 * If we have previously loaded an image stack then change to correct wavelengths and display composite image.
				 */
				if (miniScanCompositRenderer != null && miniScanCompositRenderer.getFocusedRenderer() != null)
				{
					IDataReviewViewerModel renderer = miniScanCompositRenderer.getFocusedRenderer().getDataReviewModel();
					// Turning focus off and then on re-applies focus to the model of the viewer
					// that is already focused.
					renderer.setFocusWindow(false);
					renderer.setFocusWindow(true);
				}
				/*
				 * If the number of channels changed since before the load, redisplay the explorer
				 * with a blended composite image.
				 */
				if ( ( miniScanCompositRenderer != null ) && 
					 ( miniScanCompositRenderer.getDataReviewModel() != null ) &&
			         ( miniScanCompositRenderer.getDataReviewModel().getDRNumberOfChannels() != m_PreviousNumberOfWavelengths ) )
				{
					m_MainFrame.displayMiniScanImageExplorer(true);
					CompositeViewer compView = (CompositeViewer) miniScanCompositRenderer.getFocusedRenderer();
					if (compView != null)
					{
						compView.setColorMainRenderer();
						compView.getColorDisplayScalingModel().setMode(ColorDisplayScalingModel.MODE.BLENDED_MODE);
					}
				}				
			}
	
		
			if ( scanOngoing == false )
			{
				// Without change mode the user is told to switch to Data Review manually; with
				// change mode and a false flag, the user is told to open an image manually.
				if (m_ChangeMode == false)
				{
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Data Review Mode not Displayed", "Data Review mode is not automatically displayed when using a network destination. Manually change to Data Review");
				} else if (networkDestination == false)
				{
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Image not Displayed", "Images are not automatically displayed when using a network destination. Manually open an image");
				}
			}
		}
		DataReviewSyncModel.getInstance().setSynced(gridStatusEnabled);
		
	}

	public void invoke()
	{
	}

}
