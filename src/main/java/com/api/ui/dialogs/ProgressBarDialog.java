package com.api.ui.dialogs;

import com.api.framework.swing.ProgressBarInterface;
import com.api.framework.util.BoolArgThread;
import com.api.framework.util.IntArgThread;
import com.api.framework.util.ObjectsArgThread;
import com.api.iwl.util.GuiUtil;
import com.api.ui.windows.SimpleDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressBarDialog extends SimpleDialog implements ProgressBarInterface {
	private static final long serialVersionUID = 5344715758089518552L;

	private static final int DEFAULT_WIDTH = 240;
	private static final int DEFAULT_HEIGHT = 80;
	private static final int DEFAULT_HEIGHT_CANCEL = 105;

	private JProgressBar m_ProgressBar;
	private JButton m_CancelControl;

	private Vector<ActionListener> m_Listeners;
	private boolean m_OperationCanceled;

	/**
	 * When true, updates run on the calling thread and paint at once; when false, they are queued
	 * on the event dispatch thread.
	 */
	private boolean m_Direct = true;
	private JLabel m_Label = null;
	private String m_Msg = null;

	/**
	 * New ProgressBarDialog with title and message text, painting either
	 * directly or through the AWT queue.
	 */
	public ProgressBarDialog(Frame parent, String title, String msg, boolean addCancel, boolean direct) {
		super(parent, title);
		// set flag
		m_Direct = direct;
		// set label
		m_Msg = msg;
		// initialize the panel
		_init(addCancel);
		// auto pack and resize dialog
		pack();
		// center the dialog in the window
		GuiUtil.centerWindow(this, getWidth(), getHeight());
	}

	private void _init(final boolean addCancel) {
		// create listener vector
		m_Listeners = new Vector<ActionListener>();
		// set flag
		m_OperationCanceled = false;
		// do not close when exiting
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// check for label
		if (m_Msg != null) {
			// add status label
			_addLabel();
		}
		// add progress bar
		_addProgressBar();
		// check for cancel button
		if (addCancel) {
			// add cancel button
			_addCancelButton();
		}
	}

	private void _addLabel() {
		m_Label = new JLabel(m_Msg);
		m_Container.add(m_Label, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTH,
				GridBagConstraints.BOTH, new Insets(20, 5, 0, 5), 0, 0));
	}

	/**
	 * add a progress bar "percent-done" indicator. sets initial progress at 0%
	 */
	private void _addProgressBar() {
		// add the container for the progress bar and percentage identifier
		m_ProgressBar = new JProgressBar();
		m_ProgressBar.setMaximum(100);
		m_ProgressBar.setStringPainted(true);
		m_ProgressBar.setValue(0);
		// Direct mode paints through getGraphics; double buffering is turned off for the bar.
		m_ProgressBar.setDoubleBuffered(false);
		// add to container
		m_Container.add(m_ProgressBar, new GridBagConstraints(0, m_Msg == null ? 0 : 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.BOTH,
				new Insets(20, 20, 5, 20), 0, 0));
	}

	/*
	 * add the controls to the container
	 */
	private void _addCancelButton() {
		// add cancel button
		m_CancelControl = new JButton("Cancel");
		m_Container.add(m_CancelControl, new GridBagConstraints(0, m_Msg == null ? 1 : 2, 1, 1, 0, 0, GridBagConstraints.SOUTH,
				GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
		// add cancel listener
		m_CancelControl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Listeners run on the event thread; the field is not volatile, so a worker
				// polling isCanceled may not see the change right away.
				m_OperationCanceled = true;
				// invoke action listeners
				_stateChanged();
			}
		});
	}

	/**
	 * enable/disable the cancel button
	 */
	public void setCancelEnabled(boolean bo) {
		// Throws NullPointerException if the dialog was built with addCancel false.
		m_CancelControl.setEnabled(bo);
	}

	/**
	 * returns true if cancel button has been pushed
	 */
	public boolean isCanceled() {
		return m_OperationCanceled;
	}

	/**
	 * display/hide progress bar dialog, painting directly or through the AWT
	 * queue
	 */
	public void display(final boolean display) {
		// initiate display operation in a thread
		Runnable displayThread = new BoolArgThread(display) {
				public void run() {
					boolean displayFlag = getBoolArg();
					// set display
					if (displayFlag) {
						// make sure all controls are enabled
						m_ProgressBar.setEnabled(true);
						// reset flag
						m_OperationCanceled = false;
						// reset progress bar settings
						m_ProgressBar.setValue(0);
						m_ProgressBar.setIndeterminate(false);
						m_ProgressBar.setStringPainted(true);
						// display dialog
						setVisible(true);
						toFront();
					} else {
						// With m_Direct false, setDone queues its own update first, so the bar
						// reaches 100 before it is hidden.
						setDone();
						// make sure all controls are disabled
						m_ProgressBar.setIgnoreRepaint(true);
						m_ProgressBar.setEnabled(false);
						// hide dialog
						setVisible(false);
					}
					// check if direct painting is set
					if (m_Direct) {
						// update display
						m_Container.paint(m_Container.getGraphics());
					}
				}
			};
			// check if direct painting is set
			if (m_Direct) {
				// In direct mode the caller must be able to touch Swing components from its own
				// thread.
				displayThread.run();
			} else {
				// repaint progress bar in AWT queue
				SwingUtilities.invokeLater(displayThread);
			}
	}

	/**
	 * set the progress bar status
	 */
	public synchronized void setPercentDone(int percent) {
		// initiate status update in a thread
		final Runnable progressBarThread = new IntArgThread("ProgressBarDialog.setPercentDone", percent) {
				// status update thread
				public void run() {
					// update progress bar
					m_ProgressBar.setValue(getIntArg());
					// check if direct painting is set
					if (m_Direct) {
						// update display
						m_ProgressBar.paint(m_ProgressBar.getGraphics());
					}
				}
			};
			// check if direct painting is set
			if (m_Direct) {
				progressBarThread.run();
			} else {
				// repaint progress bar in AWT queue
				SwingUtilities.invokeLater(progressBarThread);
			}
	}

	/**
	 * set the progress bar status and text
	 */
	public synchronized void setPercentDone(int percent, String text) {
		// initiate status update in a thread
		final Runnable progressBarThread = new ObjectsArgThread("ProgressBarDialog.setPercentDone", percent, text) {
				// status update thread
				public void run() {
					// get arguments
					int percent = ((Integer) getObject1Arg()).intValue();
					String text = (String) getObject2Arg();
					// set progress bar value and text
					m_ProgressBar.setValue(percent);
					m_ProgressBar.setString(text);
					// check if direct painting is set
					if (m_Direct) {
						// update display
						m_Container.paint(m_Container.getGraphics());
					}
				}
			};
			// check if direct painting is set
			if (m_Direct) {
				progressBarThread.run();
			} else {
				// repaint progress bar in AWT queue
				SwingUtilities.invokeLater(progressBarThread);
			}
	}

	/**
	 * set progress bar to 100% complete
	 */
	public synchronized void setDone() {
		// initiate status update in a thread
		final Runnable progressBarThread = new Runnable() {
				// status update thread
				public void run() {
					// reset progress bar settings
					m_ProgressBar.setIndeterminate(false);
					m_ProgressBar.setValue(100);
					// check if direct painting is set
					if (m_Direct) {
						// update display
						m_Container.paint(m_Container.getGraphics());
					}
				}
			};
			// check if direct painting is set
			if (m_Direct) {
				progressBarThread.run();
			} else {
				// repaint progress bar in AWT queue
				SwingUtilities.invokeLater(progressBarThread);
			}
	}

	/**
	 * set progress bar to indeterminate state Indeterminate state means no "percent-done" is available
	 * for a object job.
	 */
	public synchronized void setBusy(boolean isBusy) {
		// set busy with default text
		setBusy(isBusy, "Busy...");
	}

	/**
	 * set progress bar to busy state with message text Busy state means no
	 * "percent-done" is available for a task.
	 */
	public synchronized void setBusy(boolean isBusy, String text) {
		// initiate status update in a thread
		final Runnable progressBarThread = new ObjectsArgThread("ProgressBarDialog.setBusy",
			new Boolean(isBusy), text) {
				// status update thread
				public void run() {
					// The value is reset before the mode changes, so leaving busy mode starts from
					// 0 percent.
					m_ProgressBar.setValue(0);
					// get argument
					boolean isBusy = ((Boolean) getObject1Arg()).booleanValue();
					// set indeterminate
					m_ProgressBar.setIndeterminate(isBusy);
					// When isBusy is false the string is left as it was.
					if (isBusy) {
						// get next argument and set progress bar text
						m_ProgressBar.setString((String) getObject2Arg());
					}
					// check if direct painting is set
					if (m_Direct) {
						// update display
						m_Container.paint(m_Container.getGraphics());
					}
				}
			};
			// check if direct painting is set
			if (m_Direct) {
				progressBarThread.run();
			} else {
				// repaint progress bar in AWT queue
				SwingUtilities.invokeLater(progressBarThread);
			}
	}

	/**
	 * add an action listener
	 */
	public synchronized void addActionListener(ActionListener l) {
		m_Listeners.addElement(l);
	}

	/**
	 * remove an action listener
	 */
	public synchronized void removeActionListener(ActionListener l) {
		m_Listeners.removeElement(l);
	}

	/**
	 * notify all action listeners that have registered interest for progress
	 * cancel state
	 */
	private void _stateChanged() {
		ActionEvent e = new ActionEvent(this, 0, "ProgressBarCancel");
		Vector l;
		synchronized (this) {
			// Listeners are notified on a copy, outside the lock, so a listener may add or remove
			// listeners without a ConcurrentModificationException.
			l = (Vector) m_Listeners.clone();
		}
		int count = l.size();
		for (int i = 0; i < count; i++) {
			((ActionListener) l.elementAt(i)).actionPerformed(e);
		}
	}
}
