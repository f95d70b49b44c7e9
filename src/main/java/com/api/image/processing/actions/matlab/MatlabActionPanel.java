package com.api.image.processing.actions.matlab;

import com.api.framework.applications.BaseApplication;
import com.api.ui.components.TextControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that contains Matlab Action-specific elements
 * 
 *
 */
public class MatlabActionPanel extends JPanel {
	
	private static final long serialVersionUID = 2885419657181882093L;
	private BaseApplication m_Application;
	private MatlabModel m_MatlabModel;
	private TextControl m_EvalStatementCtrl;
	private final Vector<ActionListener> m_Listeners = new Vector<ActionListener>();

	/**
	 * C'tor
	 * @param app Handle to the base app 
	 * @param owner The parent Window
	 */
	public MatlabActionPanel(BaseApplication app, Window owner) {
		super();
		// The fresh model starts with an empty statement from its constructor.
		_init(app, new MatlabModel(), owner);
	}

	/**
	 * C'tor
	 * @param app Handle to the base app
	 * @param matlabModel The Matlab model
	 * @param owner The parent window
	 */
	public MatlabActionPanel(BaseApplication app, MatlabModel matlabModel, Window owner) {
		super();
		_init(app, matlabModel, owner);
	}

	/**
	 * Inits the Matlab Action panel
	 * @param app Handle to the base app
	 * @param matlabModel The Matlab model
	 * @param owner The parent Window
	 */
	private void _init(BaseApplication app, MatlabModel matlabModel, Window owner) {
		m_Application = app;
		setLayout(new GridBagLayout());
		// The controls must exist before setMatlabModel, since resetUI writes into the text
		// control.
		_addGUI();
		setMatlabModel(matlabModel);
	}

	/**
	 * Adds GUI elements specific to this panel
	 */
	private void _addGUI() {
		add(new JLabel("Evaluation Statement:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		m_EvalStatementCtrl = new TextControl("");
		m_EvalStatementCtrl.setGeneratesKeyEvents(false);
		add(m_EvalStatementCtrl, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The statement reaches the model only through this listener. The model fires its own
		// change event first, and _stateChanged then follows with this panel's event.
		m_EvalStatementCtrl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				m_MatlabModel.setEvaluationStatement(m_EvalStatementCtrl.getText());
				_stateChanged();
			}
		});
		// "%f" here must match the token that MatlabJob.execute replaces with the input file's
		// absolute path.
		add(new JLabel("(Use \"%f\" to specify the source file name)"), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Gets the Matlab model for this panel
	 * @return The Matlab model
	 */
	public MatlabModel getMatlabModel() {
		return m_MatlabModel;
	}

	/**
	 * Sets the Matlab model for this panel
	 * @param matlabModel The Matlab model
	 */
	public void setMatlabModel(MatlabModel matlabModel) {
		// Overwrites the model's application handle with this panel's, so the panel's application
		// wins over any set earlier.
		m_MatlabModel = matlabModel;
		m_MatlabModel.setBaseApplication(m_Application);
		resetUI();
	}

	/**
	 * Resets the UI, assumes the matlab model has been set correctly
	 */
	public void resetUI() {
		// Any text already in the control is replaced by the model's statement.
		m_EvalStatementCtrl.setText(m_MatlabModel.getEvaluationStatement());
	}

	/**
	 * Sets the input file, as a java.io.File
	 * @param file The file
	 */
	public void setInputFile(File file) {
		// Changes the model directly, and neither a panel event nor a model event is fired.
		m_MatlabModel.setInputFile(file);
	}

	/**
	 * Gets the input file, as a java.io.File
	 * @return The file
	 */
	public File getInputFile() {
		return m_MatlabModel.getInputFile();
	}

	/**
	 * Determines if the Matlab action panel has valid attributes
	 * @return boolean indicator
	 */
	public boolean hasValidAttributes() {
		return m_MatlabModel.hasValidAttributes();
	}

	/**
	 * Adds an action listener
	 * @param listener The listener to add
	 */
	public synchronized void addActionListener(ActionListener listener) {
		m_Listeners.addElement(listener);
	}

	/**
	 * Subtracts an action listener
	 * @param listener The listener to remove
	 */
	public synchronized void removeActionListener(ActionListener listener) {
		m_Listeners.removeElement(listener);
	}

	/**
	 * Fires an event to the listeners that something about this panel's state has changed
	 */
	private void _stateChanged() {
		ActionEvent actionEvent = null;
		Vector<ActionListener> targets;

		// Every panel event has ID 0 and command "MatlabPanelChange", so listeners cannot tell one
		// change from another.
		actionEvent = new ActionEvent(this, 0, "MatlabPanelChange");
		synchronized (this) {
			targets = (Vector<ActionListener>) m_Listeners.clone();
		}
		
		// walk through the listener list and
		// call the actionPerformed method in
		// each listener
		final int nCount = targets.size();
		// Listeners run on the caller's thread from the snapshot, and one that throws stops the
		// rest.
		for (int i = 0; i < nCount; i++) {
			(targets.elementAt(i)).actionPerformed(actionEvent);
		}
	}
}
