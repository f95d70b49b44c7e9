/*
 * Wraps a Matlab evaluation job as a framework action whose input and output type is File.
 * setProperties creates the MatlabModel, so it must run before initialize, setInput or
 * displayConfiguration, which all use the model without a null check. execute builds a MatlabJob
 * from that model and runs it on the calling thread. A temporary listener turns the job's event
 * IDs into TaskActionEvents, which generateEvent passes to the registered listeners. The
 * configuration dialog is built once and edits the same model the job reads.
 */
package com.api.image.processing.actions.matlab;

import com.api.framework.actions.ActionAcceptanceResult;
import com.api.framework.actions.ActionUtility;
import com.api.framework.actions.Actionable;
import com.api.framework.actions.TaskActionEvent;
import com.api.framework.actions.TaskActionListener;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Matlab Action
 * 
 *
 */
public class MatlabAction implements Actionable {
	
	/**
	 * The name of this action (programmtic ID)
	 */
	public static final String NAME = "Matlab";

	/**
	 * Created on the first displayConfiguration call and reused afterward; it holds the model that
	 * existed when it was built.
	 */
	private MatlabActionDialog m_Dialog;
	private Properties m_Properties;
	private final Vector<TaskActionListener> m_Listeners = new Vector<TaskActionListener>();
	private int m_PercentComplete = 0;
	
	/**
	 * Null until setProperties runs, so getProperties returns null and hasValidAttributes returns
	 * false before then.
	 */
	private MatlabModel m_MatlabModel;
	private BaseApplication m_Application;
	/**
	 * Non-null only while execute is running, so cancel, called from another thread, can reach the
	 * running job.
	 */
	private MatlabJob m_MatlabJob;
	private File m_OutputFile;
	private File m_InputFile;

	/**
	 * Compares class identity, so only File.class itself is accepted; any other class returns
	 * false.
	 */
	public boolean isAcceptableInput(Class<?> cClass) {
		boolean bOk = false;
		
		if (cClass == File.class)
			bOk = true;
		return bOk;
	}
	
	public Class<File> getOutputClass() {
		return File.class;
	}

	public void setInputFile(File inputFile) {
		m_InputFile = inputFile;
	}

	private void _setOutput(File outFile) {
		m_OutputFile = outFile;
	}

	public Object getOutput() {
		return m_OutputFile;
	}

	public boolean isResultMultiFile() {
		return false;
	}

	public boolean isMultifileInputSupported() {
		return false;
	}

	public static void registerAction() {
		ActionUtility.registerAction(MatlabAction.class, NAME);
	}

	public Properties getProperties() {
		Properties props = null;

		if (m_MatlabModel != null)
			props = m_MatlabModel.createProperties();
		return props;
	}

	/**
	 * Each call discards the previous model. A null props leaves the new model with its
	 * constructor's empty evaluation statement.
	 */
	public void setProperties(Properties props) {
		m_Properties = props;
		m_MatlabModel = new MatlabModel();
		m_MatlabModel.setProperties(m_Properties);
	}

	public void prepareForBatchHandler() {
	}

	public boolean execute() {
		boolean bOk = false;

		_setOutput(null);
		m_MatlabJob = new MatlabJob(m_MatlabModel);

		// translate the job events into task action events
		ActionListener listener = null;
		// The listener is held in a variable so it can be detached after the run. For example, job
		// event ID 1 (succeeded) becomes ACTION_SUCCEEDED, and an unmapped ID is only logged.
		m_MatlabJob.addActionListener(listener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				switch (ae.getID()) {
				case MatlabJob.EVENT_MATLAB_CANCELED:
					generateEvent(TaskActionEvent.ACTION_CANCELED);
					break;
				case MatlabJob.EVENT_MATLAB_SUCCEDED:
					generateEvent(TaskActionEvent.ACTION_SUCCEEDED);
					break;
				case MatlabJob.EVENT_MATLAB_FAILED:
					generateEvent(TaskActionEvent.ACTION_FAILED);
					break;
				case MatlabJob.EVENT_MATLAB_STARTED:
					generateEvent(TaskActionEvent.ACTION_STARTED);
					break;
				case MatlabJob.EVENT_STATUS_UPDATE:
					generateEvent(TaskActionEvent.ACTION_PROGRESS_UPDATE);
					break;
				default:
					Debug.warn("MatlabAction.execute() - Unknown event: " + ae.getID());
				}
			}
		});
		// Blocks until the job finishes; every translated event is fired on this thread during the
		// call.
		int status = m_MatlabJob.execute();
		m_MatlabJob.removeActionListener(listener);
		if (status == 0) {
			bOk = true;
		}
		// Once the job is cleared, a later cancel finds no job and returns false.
		m_MatlabJob = null;
		return bOk;
	}

	public boolean cancel() {
		boolean bOk = false;

		// Returns false when no job is running; otherwise it returns the job's own cancel result.
		if (m_MatlabJob != null)
			bOk = m_MatlabJob.cancel();
		return bOk;
	}

	public void performCancelCleanup() {
	}

	public int getPercentComplete() {
		return m_PercentComplete;
	}

	void setPercentComplete(int iPercent) {
		m_PercentComplete = iPercent;
	}

	public boolean setInput(Object input) {
		if (input instanceof File) {
			File inputFile = (File) input;

			// Input that is not a File is ignored.
			m_MatlabModel.setInputFile(inputFile);
		}

		return false;
	}

	public ActionAcceptanceResult getAcceptanceResult(File fileHandle) {
		ActionAcceptanceResult result = null;

		// The checks run in order: null, then existence, then regular file, then non-zero length.
		// The first failure supplies the message; a directory, for example, gets the "Only files"
		// message.
		if (fileHandle != null) {
			if (fileHandle.exists()) {
				if (fileHandle.isFile()) {
					if (fileHandle.length() > 0)
						result = new ActionAcceptanceResult(true, null);
					else {
						String sMsg = "Empty files (files of zero length) cannot be " + "deconvolved.";
						result = new ActionAcceptanceResult(false, sMsg);
					}
				} else {
					String sMsg = "Only files can be deconvolved - not " + "folders or shortcuts.";
					result = new ActionAcceptanceResult(false, sMsg);
				}
			} else
				result = new ActionAcceptanceResult(false, "File no longer exists.");
		} else
			result = new ActionAcceptanceResult(false, "File handle is null.");
		return result;
	}

	public void displayConfiguration(Window owner) {
		if (m_Dialog == null) {
			// The owner's type picks the dialog constructor. Any other Window, or null, gets a
			// null frame parent and a logged warning.
			if (owner instanceof JFrame)
				m_Dialog = new MatlabActionDialog((JFrame) owner, this, m_MatlabModel);
			else if (owner instanceof JDialog)
				m_Dialog = new MatlabActionDialog((JDialog) owner, this, m_MatlabModel);
			else {
				m_Dialog = new MatlabActionDialog((JFrame) null, this, m_MatlabModel);
				Debug.warn(this, "displayConfiguration() called with parent window " + "null");
			}
			m_Dialog.setInputFile(m_MatlabModel.getInputFile());
		}
		m_Dialog.display(true);
	}

	public boolean hasValidAttributes() {
		boolean bOk = false;

		if (m_MatlabModel != null)
			bOk = m_MatlabModel.hasValidAttributes();
		return bOk;
	}

	public void initialize() {
		// anything that needs to be set between the
		// time we're created and the time we're initialized
		// now goes here.
		m_Application = BaseApplication.getInstance();
		// Uses the model created by setProperties.
		m_MatlabModel.setBaseApplication(m_Application);
	}

	public boolean isAsyncAction() {
		return true;
	}

	public void asyncResultHandler() {
		// nothing to do
	}

	public synchronized void addTaskActionListener(TaskActionListener listener) {
		m_Listeners.addElement(listener);
	}

	public synchronized void removeTaskActionListener(TaskActionListener listener) {
		m_Listeners.removeElement(listener);
	}

	/**
	 * Fowards all of the interior events from the job executor to the action listeners
	 * 
	 * @param id the event to be fired
	 */
	public void generateEvent(int id) {
		// make a copy of the listener list in case
		// anyone adds/removes listeners
		Vector<TaskActionListener> targets;
		TaskActionEvent actionEvent = null;

		actionEvent = new TaskActionEvent(this, id);
		synchronized (this) {
			// The copy is taken under the same lock as add and remove. Listeners added or removed
			// during a callback therefore don't change this dispatch, and callbacks run outside
			// the lock.
			targets = (Vector<TaskActionListener>) m_Listeners.clone();
		}

		// walk through the listener list and
		// call the taskActionEventPerformed method in
		// each listener
		final int nCount = targets.size();
		// An exception from one listener skips the rest and propagates. During execute it reaches
		// the job's _sendEvent, which catches and logs it.
		for (int i = 0; i < nCount; i++) {
			(targets.elementAt(i)).taskActionEventPerformed(actionEvent);
		}
	}

	/**
	 * @see com.api.framework.actions.Actionable#getName()
	 */
	public String getName() {
		return NAME;
	}

}
