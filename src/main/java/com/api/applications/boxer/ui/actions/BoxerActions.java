package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.actions.diagnostic.DiagnosticFieldViewerTestAction;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.event.ActionListener;

/**
 * This class provides access to all actions registered by the application.
 */
public class BoxerActions
{
	private static BoxerActions s_Instance = null;

	private final BoxerAppWindow m_MainFrame;

	private OpenImageAction m_OpenImageAction = null;

	private OpenProtocolFileAction m_OpenProtocolFileAction = null;

	private OpenVisualFileAction m_OpenVisualFileAction = null;

	private SaveProtocolFileAction m_SaveProtocolFileAction = null;

	private SaveProtocolFileAsAction m_SaveProtocolFileAsAction = null;

	private SaveVisualFileAction m_SaveVisualFileAction = null;

	private OpenImageStackFileAction m_OpenImageStackFileAction = null;

	private DisplayFlatFieldCorrectionInternalFrameAction m_DisplayFlatFieldCorrectionInternalFrameAction = null;

	private StartServiceAction m_StartServiceAction = null;

	private AboutAction m_AboutAction = null;

	private DisplayLogAction m_DisplayLogAction = null;

	private CaptureLogFilesAction m_CaptureLogFilesAction;

	private final NewProtocolFileAction m_NewProtocolFileAction;
	
	private final ExitApplicationAction m_ExitApplicationAction;

	private OpenPreferenceDialogAction m_OpenPreferenceDialogAction = null;

	private AccessProtocolAction m_AccessProtocolAction = null;
	
	private DiagnosticFieldViewerTestAction m_DiagnosticFieldViewerTestAction = null;

	/**
	 * The frame argument is used only on the first call; later calls return the existing instance
	 * and ignore the argument, even a different frame.
	 */
	public static synchronized BoxerActions getSharedInstance(BoxerAppWindow mainFrame)
	{
		if (s_Instance == null)
		{
			s_Instance = new BoxerActions(mainFrame);
		}

		return s_Instance;
	}

	/**
	 * Every action is created eagerly here, so each getter returns a non-null action for the life
	 * of the singleton.
	 */
	private BoxerActions(BoxerAppWindow mainFrame)
	{
		m_MainFrame = mainFrame;

		// Register the "About" action
		m_AboutAction = new AboutAction(m_MainFrame);

		// Register the "View Logs" action
		m_DisplayLogAction = new DisplayLogAction(m_MainFrame);

		// Register the "Capture Log Files" action
		m_CaptureLogFilesAction = new CaptureLogFilesAction(m_MainFrame);

		// Register the action to open an image
		m_OpenImageAction = new OpenImageAction(m_MainFrame);

		// Register the action to open a protocol file (Image stack meta data
		// file)
		m_OpenProtocolFileAction = new OpenProtocolFileAction(m_MainFrame);

		// Register the action to open a visual file
		m_OpenVisualFileAction = new OpenVisualFileAction(m_MainFrame);

		// Register various save action
		m_SaveProtocolFileAction = new SaveProtocolFileAction(m_MainFrame);
		m_SaveProtocolFileAsAction = new SaveProtocolFileAsAction(
				m_MainFrame);
		// Unlike the other actions, this one is created without the main frame.
		m_SaveVisualFileAction = new SaveVisualFileAction();

		// Register the action to open an image stack
		m_OpenImageStackFileAction = new OpenImageStackFileAction(
				m_MainFrame);

		// Register the action to display the flat field internal frame
		m_DisplayFlatFieldCorrectionInternalFrameAction = new DisplayFlatFieldCorrectionInternalFrameAction(
				m_MainFrame);

		//Register the diagnostic field view test action
		m_DiagnosticFieldViewerTestAction= new DiagnosticFieldViewerTestAction(m_MainFrame);

		// Register the start service action
		m_StartServiceAction = new StartServiceAction(m_MainFrame);
		
		// Register the action for new protocol file
		m_NewProtocolFileAction = new NewProtocolFileAction(m_MainFrame);
		
		m_ExitApplicationAction = new ExitApplicationAction(m_MainFrame);

		m_OpenPreferenceDialogAction = new OpenPreferenceDialogAction(
				m_MainFrame);
		
		//Register the action to display the access protocol dialog
		m_AccessProtocolAction = new AccessProtocolAction(m_MainFrame);
	}

	public OpenImageAction getOpenImageAction()
	{
		return m_OpenImageAction;
	}

	public OpenProtocolFileAction getOpenProtocolFileAction()
	{
		return m_OpenProtocolFileAction;
	}

	public OpenVisualFileAction getOpenVisualFileAction()
	{
		return m_OpenVisualFileAction;
	}

	public SaveProtocolFileAction getSaveProtocolFileAction()
	{
		return m_SaveProtocolFileAction;
	}

	public SaveProtocolFileAsAction getSaveProtocolFileAsAction()
	{
		return m_SaveProtocolFileAsAction;
	}

	public SaveVisualFileAction getSaveVisualFileAction()
	{
		return m_SaveVisualFileAction;
	}

	public OpenImageStackFileAction getOpenImageStackFileAction()
	{
		return m_OpenImageStackFileAction;
	}

	public DisplayFlatFieldCorrectionInternalFrameAction getDisplayFlatFieldCorrectionInternalFrameAction()
	{
		return m_DisplayFlatFieldCorrectionInternalFrameAction;
	}

	public DiagnosticFieldViewerTestAction getDiagnosticFieldViewerTestAction()
	{
		return m_DiagnosticFieldViewerTestAction;
	}

	public StartServiceAction getStartServiceAction()
	{
		return m_StartServiceAction;
	}

	public AboutAction getAboutAction()
	{
		return m_AboutAction;
	}

	public DisplayLogAction getDisplayLogAction()
	{
		return m_DisplayLogAction;
	}

	/**
	 * Returned as an ActionListener, so callers see only that interface rather than the concrete
	 * action type.
	 */
	public ActionListener getCaptureLogFilesAction()
	{
		return m_CaptureLogFilesAction;
	}
	
	public NewProtocolFileAction getNewProtocolFileAction()
	{
		return m_NewProtocolFileAction;
	}

	public ExitApplicationAction getExitApplicationAction()
	{
		return m_ExitApplicationAction;
	}

	/**
	 * @return the action to bring up the preferences dialog
	 */
	public OpenPreferenceDialogAction getOpenPreferenceDialogAction()
	{
		return m_OpenPreferenceDialogAction;
	}
	
	/**
	 * @return the action to display the access protocol dialog
	 */
	public AccessProtocolAction getAccessProtocolAction(){
		return m_AccessProtocolAction;
	}
	
}
