package com.api.icsconnector.ui.dialogs;

import com.api.icsconnector.events.CountDownTimerEvent;
import com.api.icsconnector.events.CountDownTimerListener;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * This class implements a JDialog that acts as a countdown timer. Set the time, description and
 * listener, then call startTimer(); the listener is notified when the countdown finishes.
 * 
 * @see CountDownTimerListener
 * @see CountDownTimerEvent
 * @see JDialog
 */
public class CountDownTimerDialog extends JDialog
{
	public static Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

	// Default properties
	private static final int DEFAULT_WIDTH = 300;
	private static final int DEFAULT_HEIGHT = 100;
	private static final int DEFAULT_TIME = 10;
	private static final int ONE_SECOND = 1000;
	private static final String DEFAULT_DESC = "Timer finished in";

	// Components
	private JLabel m_TimerDisplay = null;
	private JProgressBar m_ProgressBar = null;
	private String m_Description = null;
	private int m_SecondsLeft;
	private Container m_Container = null;
	private Timer m_Timer = null;
	private CountDownTimerListener m_CountDownTimerListener = null;
	private boolean m_TimerHasBeenStopped = false;

	/**
	 * Default constructor, sets minimal functionality.
	 */
	public CountDownTimerDialog()
	{
		_init(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/**
	 * JInternalFrame constructor, calls super with parent reference.
	 */
	public CountDownTimerDialog(JInternalFrame parent)
	{
		super(JOptionPane.getFrameForComponent(parent));
		_init(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/**
	 * JFrame constructor, calls super with parent reference.
	 */
	public CountDownTimerDialog(JFrame parent)
	{
		super(parent);
		_init(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/**
	 * JDialog constructor, calls super with parent reference.
	 */
	public CountDownTimerDialog(JDialog parent)
	{
		super(parent);
		_init(DEFAULT_WIDTH, DEFAULT_HEIGHT);
	}

	/**
	 * Internal initialization method.
	 */
	private void _init(int width, int height)
	{
		// Their initial properties
		m_Description = DEFAULT_DESC;
		m_SecondsLeft = DEFAULT_TIME;

		// Each side is clamped to the screen, so a 300x100 dialog on a 1920x1080 screen is placed
		// at (810, 490) and is never larger than the display.
		int mainWidth = width < screen.width ? width : screen.width;
		int mainHeight = height < screen.height ? height : screen.height;
		int mainLeft = (screen.width - mainWidth) / 2;
		int mainTop = (screen.height - mainHeight) / 2;
		setSize(mainWidth, mainHeight);
		setBounds(mainLeft, mainTop, mainWidth, mainHeight);
		// The close button does nothing by default; the window listener below stops the timer
		// first, so closing never lets a finished event fire.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		m_Container = getContentPane();
		m_Container.setLayout(new GridBagLayout());

		// Form Components
		m_TimerDisplay = new JLabel();
		m_ProgressBar = new JProgressBar();
		m_ProgressBar.setStringPainted(true);

		// Add the form components to the main panel
		m_Container.add(m_TimerDisplay, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		m_Container.add(m_ProgressBar, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		// Shows the starting text, e.g. "Timer finished in 10 seconds", before any timer runs;
		// startTimer replaces it with the description alone.
		m_TimerDisplay.setText(m_Description + " " + Integer.toString(m_SecondsLeft) + " seconds");

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				// Stopping sets the stopped flag, which keeps a pending tick from reporting the
				// countdown as finished after the window has gone.
				CountDownTimerDialog.this.stopTimer();
				CountDownTimerDialog.this.dispose();
			}
		});
	}

	/**
	 * Set the Time left in seconds
	 */
	public void setTime(int seconds)
	{
		// The value takes effect only on the next startTimer call, which uses it as both the
		// progress bar maximum and its start value.
		m_SecondsLeft = seconds;
	}

	/**
	 * Set the description, the text that will display on a new line.
	 */
	public void setDescription(String desc)
	{
		m_Description = desc;
		// The label holds only the description; the remaining time is painted in the progress bar
		// string.
		m_TimerDisplay.setText(m_Description);
	}

	public void setDialogTitle(String title)
	{
		this.setTitle(title);
	}

	/**
	 * Allows other objects to receive events when this timer is finished.
	 */
	public void setCountDownTimerListener(CountDownTimerListener listener)
	{
		m_CountDownTimerListener = listener;
	}

	public synchronized boolean isRunning()
	{
		if (m_Timer == null)
			return false;
		return m_Timer.isRunning();
	}

	public void startTimer()
	{
		// If nessessary stop this timer to ensure
		// only one timer is running
		if (m_Timer != null && m_Timer.isRunning())
		{
			// A running timer is stopped before a new one is built, so two timers never count down
			// the same field at once.
			m_Timer.stop();
		}

		// Setup and show the form
		m_ProgressBar.setMaximum(m_SecondsLeft);
		m_ProgressBar.setValue(m_SecondsLeft);
		// Cleared on every start, so a stop from an earlier run does not hide the finished event
		// of this one.
		m_TimerHasBeenStopped = false;

		setVisible(true);
		_displayText();

		// Reinitialize the timer
		AbstractAction action = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Runs on the Swing event thread once a second; a time of zero or less still
				// counts one tick, reaching -1 or lower before it finishes.
				m_SecondsLeft--;
				_displayText();
				m_ProgressBar.setValue(m_SecondsLeft);
				if (m_SecondsLeft <= 0)
				{
					m_Timer.stop();
					CountDownTimerDialog.this.setVisible(false);
					// The listener hears only a countdown that ran out on its own; stopTimer sets
					// the flag and the time to zero so a late tick does not report it.
					if (m_CountDownTimerListener != null && !m_TimerHasBeenStopped)
					{
						m_CountDownTimerListener.countDownTimerFinished(new CountDownTimerEvent(CountDownTimerEvent.EID_TIMER_FINISHED, this, null));
					}
				}
			}
		};

		_displayText();
		m_Timer = new Timer(ONE_SECOND, action);

		// Start me up
		m_Timer.start();
	}

	// Forms the display text and set it
	private void _displayText()
	{
		m_TimerDisplay.setText(m_Description);
		int mins = m_SecondsLeft / 60;
		// Formats as m:ss, e.g. 125 seconds gives "2:05"; the minutes are not padded and are not
		// split into hours.
		int secs = m_SecondsLeft % 60;
		StringBuffer buff = new StringBuffer();
		buff.append(Integer.toString(mins) + ":");
		if (secs < 10)
			buff.append("0");
		buff.append(Integer.toString(secs));
		m_ProgressBar.setString(buff.toString());
	}

	public void stopTimer()
	{
		if (m_Timer != null && m_Timer.isRunning())
		{
			m_TimerHasBeenStopped = true;
			// Zeroing the time makes any tick that is already queued end the countdown at once,
			// without notifying the listener.
			m_SecondsLeft = 0;
			m_Timer.stop();
		}
	}
}
