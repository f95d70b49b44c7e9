package com.api.applications.boxer.ui.components.userdefined;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows balloon tips for a while.
 */
public class BoxerBalloonTipTimingUtil
{
	/** The running hide timer of each balloon, so a new showing restarts the time. */
	private static final Map<BoxerBalloonTip, Timer> s_Timers = new WeakHashMap<BoxerBalloonTip, Timer>();

	private BoxerBalloonTipTimingUtil()
	{
	}

	/**
	 * Shows the balloon and hides it after the given time. Callable from any thread; a null
	 * balloon is ignored.
	 *
	 * @param balloon the balloon, or null
	 * @param time_ms how long it shows, in milliseconds
	 * @param close true to close the balloon (take it out of its window) when the time is up;
	 *        false only hides it
	 */
	public static void showTimedBalloon(final BoxerBalloonTip balloon, final int time_ms, final boolean close)
	{
		if (balloon == null)
		{
			return;
		}
		// Runs on the Swing event thread, so callers on other threads need no hand-off.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (s_Timers)
				{
					// Stops the previous timer so an earlier showing cannot hide the balloon
					// before the new time is up.
					Timer previous = s_Timers.remove(balloon);
					if (previous != null)
					{
						previous.stop();
					}
					// Places the balloon before it shows, in case its component moved while it was
					// hidden.
					balloon.refreshLocation();
					balloon.setVisible(true);

					Timer timer = new Timer(time_ms, new ActionListener()
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							synchronized (s_Timers)
							{
								s_Timers.remove(balloon);
							}
							if (close)
							{
								balloon.closeBalloon();
							}
							else
							{
								balloon.setVisible(false);
							}
						}
					});
					// Fires once; its entry is removed from the map when it fires.
					timer.setRepeats(false);
					s_Timers.put(balloon, timer);
					timer.start();
				}
			}
		});
	}
}
