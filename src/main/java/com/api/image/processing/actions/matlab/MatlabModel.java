package com.api.image.processing.actions.matlab;

import com.api.framework.applications.BaseApplication;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Matlab model
 * 
 * 
 */
public class MatlabModel implements Cloneable {
	private BaseApplication m_BaseApplication;
	/**
	 * Initialized before the constructor body runs, so the event fired from _resetAttributes finds
	 * an empty list rather than null.
	 */
	private final Vector<ChangeListener> m_ChangeListeners = new Vector<ChangeListener>();
	private File m_InputFile;
	private String m_EvalStatement;

	/**
	 * Constructor
	 */
	public MatlabModel() {
		// Starts with an empty statement. The event reaches no one, since no listener can be
		// registered yet.
		_resetAttributes(true);
	}

	/**
	 * Clone method
	 * 
	 * @return the new cloned object.
	 */
	public final Object clone() {
		// Built through the constructor rather than super.clone, so the copy has its own empty
		// listener list. The input file is not carried over.
		final MatlabModel matlabModel = new MatlabModel();
		copy(this, matlabModel);
		return matlabModel;
	}

	/**
	 * Performs a copy between the source and destination objects. Both objects must be instances of MatlabModel
	 * 
	 * @param source the source object
	 * @param destination the destination object
	 */
	public static void copy(MatlabModel source, MatlabModel destination) {
		// Only the application handle and the statement are copied. The input file and the
		// listeners stay with each instance, and no event is fired.
		destination.m_BaseApplication = source.m_BaseApplication;

		if (source.m_EvalStatement != null) {
			destination.m_EvalStatement = new String(source.m_EvalStatement);
		} else
			destination.m_EvalStatement = null;
	}

	/**
	 * Sets the base application resource
	 * 
	 * @param baseApplication The base application handle
	 */
	public void setBaseApplication(BaseApplication baseApplication) {
		m_BaseApplication = baseApplication;
	}

	/**
	 * Determines whether the model has a valid set of attributes
	 * 
	 * @return boolean indicator
	 */
	public boolean hasValidAttributes() {
		boolean bOk = false;

		// Any non-empty statement passes, including one made only of spaces.
		if (m_EvalStatement != null && (m_EvalStatement.length() > 0))
			bOk = true;
		return bOk;
	}

	/**
	 * Sets the input file
	 * 
	 * @param inputFile Input file
	 */
	public void setInputFile(File inputFile) {
		// Unlike setEvaluationStatement, this fires no change event.
		m_InputFile = inputFile;
	}

	/**
	 * Gets the input file
	 * 
	 * @return Input file
	 */
	public File getInputFile() {
		return m_InputFile;
	}

	/**
	 * Sets the evaluation statement
	 * 
	 * @param evalStatement Evaluation statement
	 */
	public void setEvaluationStatement(String evalStatement) {
		m_EvalStatement = evalStatement;
		fireStateChange();
	}

	/**
	 * Gets the evaluation statement
	 * 
	 * @return Evaluation statement
	 */
	public String getEvaluationStatement() {
		return m_EvalStatement;
	}

	/**
	 * Gets the destination file path
	 * @return the destination file path
	 */
	public String getDestinationFilePath() {
		String sPath = null;
		return sPath;
	}

	/**
	 * Sets the properties
	 * 
	 * @param props Properties
	 */
	public void setProperties(Properties props) {
		// Null properties are ignored and no event is fired.
		if (props != null) {
			// With false nothing is reset, so a missing key keeps the current statement as the
			// default.
			_resetAttributes(false);
			m_EvalStatement = props.getProperty(MatlabConstants.ATTR_EVAL_STATEMENT, m_EvalStatement);
			fireStateChange();
		}
	}

	/**
	 * Creates properties
	 * @return Properties
	 */
	public Properties createProperties() {
		Properties props = null;

		props = new Properties();
		props.setProperty(MatlabConstants.ATTR_EVAL_STATEMENT, m_EvalStatement);
		return props;
	}

	/**
	 * Resets attributes
	 * @param bFireEvent indicator determining whether the attributes are reset and a state change broadcast
	 */
	private void _resetAttributes(boolean bFireEvent) {
		if (bFireEvent) {
			m_EvalStatement = "";
			fireStateChange();
		}
	}

	/**
	 * Adds a change listener to this model
	 * 
	 * @param listener The listener to be added
	 */
	public synchronized void addChangeListener(ChangeListener listener) {
		m_ChangeListeners.addElement(listener);
	}

	/**
	 * Removes a change listener from this model
	 * 
	 * @param listener The listener to be removed
	 */
	public synchronized void removeChangeListener(ChangeListener listener) {
		m_ChangeListeners.removeElement(listener);
	}

	/**
	 * Fires a state change event to all interested parties
	 */
	public void fireStateChange() {
		ChangeEvent changeEvent = null;
		Vector<ChangeListener> toCall;

		changeEvent = new ChangeEvent(this);
		synchronized (this) {
			// create a copy of the vector in case something changes
			toCall = (Vector<ChangeListener>) m_ChangeListeners.clone();
		}

		final int listenerCount = toCall.size();

		// Listeners run on the caller's thread, and one that throws stops the rest.
		for (int i = 0; i < listenerCount; i++) {
			(toCall.elementAt(i)).stateChanged(changeEvent);
		}
	}
}
