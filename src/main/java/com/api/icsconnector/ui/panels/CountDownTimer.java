package com.api.icsconnector.ui.panels;

import com.api.framework.util.Debug;
import com.api.icsconnector.events.CountDownTimerEvent;
import com.api.icsconnector.events.CountDownTimerListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * A count down timer is a graphical representation of the amount of time left.
 */
public class CountDownTimer extends JPanel {

	// ////////////////////////////////////////////////////////////////////////////////
	// // PUBLIC CONSTANTS
	// ////////////////////////////////////////////////////////////////////////////
	/** User screen size */
	public static Dimension screen = Toolkit.getDefaultToolkit()
			.getScreenSize();

	// ////////////////////////////////////////////////////////////////////////////////
	// // PRIVATE CONSTANTS
	// ////////////////////////////////////////////////////////////////////////////
	/** Panel size defaults */
	private static final int DEFAULT_WIDTH = 300;
	private static final int DEFAULT_HEIGHT = 100;
	/** Default time is 10 seconds */
	private static final int DEFAULT_TIME = 10;
	/** One second in milliseconds */
	private static final int ONE_SECOND = 1000;
	/** Default description */
	private static final String DEFAULT_DESC = "Timer finished in";

	// ////////////////////////////////////////////////////////////////////////////////
	// // PRIVATE MEMBERS
	// ////////////////////////////////////////////////////////////////////////////
	/** Count down Timer display */
	private JLabel m_TimerDisplay = null;
	/** Count down time represented by a progress bar */
	private JProgressBar m_ProgressBar = null;
	/** Description of time left */
	private String m_Description = null;
	/** Time remaining in seconds */
	private int m_SecondsLeft;
	/** The count down timer */
	private javax.swing.Timer m_Timer = null;
	/** CountDownTimer event listeners */
	private final Vector<CountDownTimerListener> m_CountDownTimerListeners;
	/** Indicates whether the timer was stopped prematurely */
	private boolean m_TimerHasBeenStopped = false;
	/** Time that the timer started */
	private long m_TimerStart;
	/** Total count down time in seconds */
	private int m_Seconds;

	// ////////////////////////////////////////////////////////////////////////////////
	// // CONSTRUCTORS
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Count down timer constructor.
	 */
	public CountDownTimer() {
		m_CountDownTimerListeners = new Vector<CountDownTimerListener>();
		_init(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// // PRIVATE METHODS
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Initilize the timer panel.
	 */
	private void _init(int width, int height) {
		// Initilize Attributes
		m_Description = DEFAULT_DESC;
		m_Seconds = DEFAULT_TIME;
		m_SecondsLeft = DEFAULT_TIME;
		// Each dimension is clamped to the screen size, then the bounds are centred on it; a
		// layout manager on the parent may still override these bounds.
		int dialogWidth = (width < screen.width) ? width : screen.width;
		int dialogHeight = (height < screen.height) ? height : screen.height;
		int x = (screen.width - dialogWidth) / 2;
		int y = (screen.height - dialogHeight) / 2;
		super.setSize(dialogWidth, dialogHeight);
		this.setBounds(x, y, dialogWidth, dialogHeight);
		this.setLayout(new GridBagLayout());
		// Instantiate Objects
		m_TimerDisplay = new JLabel();
		m_ProgressBar = new JProgressBar();
		m_ProgressBar.setStringPainted(true);
		// Layout Dialog
		add(m_TimerDisplay, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		add(m_ProgressBar, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// Display Text
		m_TimerDisplay.setText(m_Description + " " + Integer.toString(m_SecondsLeft)
				+ " seconds");
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// // PUBLIC METHODS
	// ////////////////////////////////////////////////////////////////////////////
	/**
	 * Set the seconds for the count down timer.
	 */
	public void setTime(int secs) {
		Debug.debug("Countdown timer set, time = " + secs);
		m_Seconds = secs;
		m_SecondsLeft = secs;
	}

	/**
	 * Set the description of the count down timer.
	 * 
	 * @param desc
	 *            The description of the timer
	 */
	public void setDescription(String desc) {
		m_Description = desc;
		// Shows only the new text; the seconds suffix written by _init is dropped until the
		// display is refreshed.
		m_TimerDisplay.setText(m_Description);
	}

	/**
	 * Add a count down timer listener for events
	 */
	public void addCountDownTimerListener(CountDownTimerListener listener) {
		m_CountDownTimerListeners.addElement(listener);
	}

	/**
	 * Determine whether the timer is currently running
	 * 
	 * @return True if the timer is running, otherwise false.
	 */
	public synchronized boolean isRunning() {
        if (m_Timer == null) return false;

		return m_Timer.isRunning();
	}

	/**
	 * Creates and starts a new count down timer
	 */
	public void startTimer() {
		Debug.debug("Countdown timer starting");
		// Set up Timer
		if ((m_Timer != null) && (m_Timer.isRunning())) {
			m_Timer.stop();
		}
		// The bar's maximum is the seconds left at start, so setTime must be called before
		// startTimer for a new total; a restart without setTime reuses whatever m_SecondsLeft
		// holds.
		m_ProgressBar.setMaximum(m_SecondsLeft);
		m_ProgressBar.setValue(m_SecondsLeft);
		m_TimerHasBeenStopped = false;
		m_TimerStart = System.currentTimeMillis();
		
		// Make the timer GUI visible
		setVisible(true);
		_displayText();

		// Callback method for updating GUI timer
		AbstractAction counter = new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				// Decrement time left, rounded to the nearest second
				m_SecondsLeft = m_Seconds
						- (int) ((System.currentTimeMillis() - m_TimerStart + ONE_SECOND / 2) / ONE_SECOND);

				Debug.debug("Countdown timer decremented, time = "
						+ m_SecondsLeft);

				// Set Time on Timer Display and countdown progress bar
				_displayText();
				m_ProgressBar.setValue(m_SecondsLeft);

				// Fire tick (event id 0) to any listeners
				CountDownTimerEvent evt2 = new CountDownTimerEvent(
						CountDownTimerEvent.EID_TIMER_TICK, this,
						m_SecondsLeft);
				fireCountDownTimerEvent(evt2);

				// Check for completed timer
				if (m_SecondsLeft <= 0) {
					// Kill timer
					m_Timer.stop();
					// Fire end of timer event (event id 1) to listeners
					CountDownTimerEvent evt3 = new CountDownTimerEvent(
							CountDownTimerEvent.EID_TIMER_FINISHED, this,
							null);
					fireCountDownTimerEvent(evt3);
				}
				Debug.debug("Countdown timer callback done");
			}
		};
		
		// Init Dialog and the progress bar
		_displayText();
		// Start Timer
		m_Timer = new Timer(ONE_SECOND, counter);
		m_Timer.start();
	}

	/**
	 * Helper method for updating the text of m_TimerDisplay and
	 * m_ProgressBar.
	 */
	private void _displayText() {
		// Display Message For Timer
		m_TimerDisplay.setText(m_Description);

		// Display Apt. Message in the progress bar of time remaining
		int minutesLeft = m_SecondsLeft / 60;
		int secondsLeft = m_SecondsLeft % 60;
		StringBuffer str = new StringBuffer();
		str.append(Integer.toString(minutesLeft) + ":");
		str.append((secondsLeft < 10) ? "0" : "");
		str.append(Integer.toString(secondsLeft));
		m_ProgressBar.setString(str.toString());
	}

	/**
	 * Stops a running count down timer prematurely
	 */
	public void stopTimer() {
		if ((m_Timer != null) && (m_Timer.isRunning())) {
			// Stop timer
			m_TimerHasBeenStopped = true;
			// A premature stop zeroes the time but fires no finished event, so listeners learn of
			// completion only when the count runs out.
			m_SecondsLeft = 0;
			m_Timer.stop();
		}
	}

	/**
	 * Informs all timer event listeners of an event.
	 */
	private void fireCountDownTimerEvent(CountDownTimerEvent evt) {
		Vector listeners;
		synchronized (this) {
			// Listeners are iterated over a copy, so a listener that registers another during
			// dispatch does not change this round.
			listeners = (Vector) m_CountDownTimerListeners.clone();
		}
		for (int i = 0; i < listeners.size(); ++i) {
			switch (evt.getEventID()) {
			case CountDownTimerEvent.EID_TIMER_TICK: // timer tick
				((CountDownTimerListener) listeners.elementAt(i))
						.countDownTimerTick(evt);
				break;
			case CountDownTimerEvent.EID_TIMER_FINISHED: // timer finished
				((CountDownTimerListener) listeners.elementAt(i))
						.countDownTimerFinished(evt);
				break;

			default:
				break;
			}
		}
	}
}
