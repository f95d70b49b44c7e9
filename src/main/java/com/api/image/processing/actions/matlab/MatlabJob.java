package com.api.image.processing.actions.matlab;

import com.api.framework.matlab.MatlabAdapter;
import com.api.framework.util.Debug;
import com.api.framework.util.ExecCommand;
import com.api.image.processing.actions.IJob;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Matlab Job
 * 
 * 
 */
public class MatlabJob implements IJob {

	/**
	 * Log tag depicting this event type
	 */
	private static final String LOGGER_TASK = "Matlab - "; //$NON-NLS-1$

	/**
	 * The job has started
	 */
	public static final int EVENT_MATLAB_STARTED = 0;

	/**
	 * The job has completed successfully
	 */
	public static final int EVENT_MATLAB_SUCCEDED = 1;

	/**
	 * The job has failed
	 */
	public static final int EVENT_MATLAB_FAILED = 2;

	/**
	 * The current progress of the job
	 */
	public static final int EVENT_STATUS_UPDATE = 3;

	/**
	 * The job was canceled
	 */
	public static final int EVENT_MATLAB_CANCELED = 4;

	/**
	 * The Matlab started command text
	 */
	private static final String EVENT_MATLAB_STARTED_CMD = "MatlabStarted"; //$NON-NLS-1$

	/**
	 * The Matlab succeeded command text
	 */
	private static final String EVENT_MATLAB_SUCCEDED_CMD = "MatlabSucceded"; //$NON-NLS-1$

	/**
	 * The Matlab failed command text
	 */
	private static final String EVENT_MATLAB_FAILED_CMD = "MatlabFailed"; //$NON-NLS-1$

	/**
	 * The Matlab update command text
	 */
	private static final String EVENT_STATUS_UPDATE_CMD = "MatlabUpdate"; //$NON-NLS-1$

	/**
	 * The Matlab canceled command text
	 */
	private static final String EVENT_MATLAB_CANCELED_CMD = "MatlabCanceled"; //$NON-NLS-1$

	/**
	 * An array of commands corresponding to the job events
	 */
	private static final String[] EVENT_CMDS = { EVENT_MATLAB_STARTED_CMD, EVENT_MATLAB_SUCCEDED_CMD, EVENT_MATLAB_FAILED_CMD,
			EVENT_STATUS_UPDATE_CMD, EVENT_MATLAB_CANCELED_CMD };

	/** Logger for Matlab jobs. */
	private static Logger s_Logger = Logger.getLogger("task.matlab.MatlabJob"); //$NON-NLS-1$
	static {
		// Messages also go to the parent logger's handlers.
		s_Logger.setUseParentHandlers(true);
	}

	/**
	 * Member variables
	 */
	private final MatlabModel m_MatlabModel;
	private final Vector<ActionListener> m_Listeners;
	private boolean m_IsBusy;
	private ExecCommand m_Execute;


	/**
	 * C'tor
	 * @param matlabModel the Matlab model
	 */
	public MatlabJob(MatlabModel matlabModel) {
		m_MatlabModel = matlabModel;
		m_Listeners = new Vector<ActionListener>();
	}

	/* (non-Javadoc)
	 * @see com.api.image.processing.actions.IJob#cancel()
	 */
	public boolean cancel() {
		if (m_IsBusy && m_Execute != null) {
			m_Execute.terminateProcess();
			s_Logger.info(LOGGER_TASK + "Killed Matlab Process."); //$NON-NLS-1$
		}
		return true; // always returns true
	}

	/* (non-Javadoc)
	 * @see com.api.image.processing.actions.IJob#execute()
	 */
	public int execute() {
		// Status starts at 2 and becomes 1 only when the eval succeeds, so every failure path
		// returns 2.
		int nStatus = 2;
		// Busy covers the whole run, which lets cancel act only while a run is in progress.
		m_IsBusy = true;

		final MatlabAdapter matlabConnecter = new MatlabAdapter();
		// verify that MATLab is running
		if (matlabConnecter.isServerRunning()) {
			// STARTED is sent only when the server check passes. A server that is not running
			// yields FAILED with no STARTED before it.
			_sendEvent(EVENT_MATLAB_STARTED);
			// open connection to the running Matlab instance
			if (matlabConnecter.openConnectionToMatlab()) {
				// Next prepare the Eval function call
				String evalCmd = m_MatlabModel.getEvaluationStatement();
				// get hold of the input file
				String sInputFilePathname = m_MatlabModel.getInputFile().getAbsolutePath();
				// parse the evaluation statement, replacing each "%f" with
				// the input file's path; any other '%' is dropped
				final int nLen = evalCmd.length();
				// Statement and input file must be non-null here. Example: "load('%f'); y=50%d"
				// with input /data/a.tif becomes "load('/data/a.tif'); y=50d". A '%' before any
				// other character is removed but that character is kept, and a trailing '%' is
				// removed too.
				StringBuffer buffer = new StringBuffer();
				char cCurrCharacter;
				for (int i = 0; i < nLen; i++) {
					cCurrCharacter = evalCmd.charAt(i);

					if (cCurrCharacter == '%') {
						if (i + 1 < nLen)
						{
							if (evalCmd.charAt(i + 1) == 'f') {
								// substitute the file name
								buffer.append(sInputFilePathname);
								// Skips the 'f' so it is not copied after the path.
								i++;
							}
						}
					} else
						buffer.append(cCurrCharacter);
				}
				if (matlabConnecter.eval(buffer.toString())) {
					nStatus = 1;
					_sendEvent(EVENT_MATLAB_SUCCEDED);
				} else {
					Debug.warn(this, "execute() - There was a failure in the " + "execution of the Matlab script");
					s_Logger.info(LOGGER_TASK + "Failed:There was a failure in the execution of " + "the Matlab script."); //$NON-NLS-1$ //$NON-NLS-2$
					_sendEvent(EVENT_MATLAB_FAILED);
				}
				// Closed only after a successful open, whether the eval succeeded or failed.
				matlabConnecter.closeConnectionToMatlab();
			} else {
				Debug.warn(this, "execute() - Failed to establish connection with Matlab" + " J2MServer");
				s_Logger.info(LOGGER_TASK + "Failed:Failed to establish connection with Matlab " + "J2MServer."); //$NON-NLS-1$ //$NON-NLS-2$
				_sendEvent(EVENT_MATLAB_FAILED);
			}
		} else {
			Debug.warn(this, "execute() - Matlab server is NOT running.");
			s_Logger.info(LOGGER_TASK + "Failed:Matlab J2MServer is not running."); //$NON-NLS-1$
			_sendEvent(EVENT_MATLAB_FAILED);
		}
		m_IsBusy = false;
		return nStatus;
	}

	/* (non-Javadoc)
	 * @see com.api.image.processing.actions.IJob#isBusy()
	 */
	public boolean isBusy() {
		return m_IsBusy;
	}

	/**
	 * Gets the destination path name from the model
	 * @return the destination path name
	 */
	public String getDestinationPathname() {
		String destinationPathname = m_MatlabModel.getDestinationFilePath();
		return destinationPathname;
	}

	/**
	 * Adds an action listener
	 * @param listener The listener to add
	 */
	public synchronized void addActionListener(ActionListener listener) {
		m_Listeners.addElement(listener);
	}

	/**
	 * Removes an action listener
	 * @param listener The listener to remove
	 */
	public synchronized void removeActionListener(ActionListener listener) {
		m_Listeners.removeElement(listener);
	}

	/**
	 * Forwards the event to all registered listeners, with an ActionEvent
	 * 
	 * @param id The ID with which to construct the ActionEvent
	 */
	private void _sendEvent(int id) {
		ActionEvent actionEvent = null;
		Vector<ActionListener> toCall;

		// EVENT_CMDS is indexed by the event ID, so its order must match the constant values 0 to
		// 4. An ID outside that range throws ArrayIndexOutOfBoundsException.
		actionEvent = new ActionEvent(this, id, EVENT_CMDS[id]);
		// make a copy of the vector
		synchronized (this) {
			toCall = (Vector<ActionListener>) m_Listeners.clone();
		}

		int cElements = toCall.size();
		for (int i = 0; i < cElements; i++) {
			// Each listener is isolated. An exception is logged, and delivery continues with the
			// next listener and with execute.
			try {
				(toCall.elementAt(i)).actionPerformed(actionEvent);
			} catch (Exception ex) {
				Debug.warn(this, "_sendEvent() - Exception in actionPerformed() " + "method", ex);
			}
		}
	}
}
