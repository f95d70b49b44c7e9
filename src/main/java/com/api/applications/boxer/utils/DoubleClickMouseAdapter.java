package com.api.applications.boxer.utils;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * Tells single clicks from double clicks: a first click is held back for the desktop's
 * double-click interval and reported by doSingleClick only when no second click follows; a second
 * click within the interval is reported by doDoubleClick instead. The point of the last press is
 * kept in m_MousePoint.
 */
public abstract class DoubleClickMouseAdapter extends MouseAdapter
{
	private static final int DEFAULT_INTERVAL_MS = 400;

	protected Point          m_MousePoint;
	private Timer            m_SingleClickTimer;
	private MouseEvent       m_PendingClick;

	public abstract void doSingleClick(MouseEvent event);

	public abstract void doDoubleClick(MouseEvent event);

	@Override
	public void mousePressed(MouseEvent e)
	{
		m_MousePoint = e.getPoint();
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() >= 2)
		{
			if (m_SingleClickTimer != null)
			{
				m_SingleClickTimer.stop();
			}
			m_PendingClick = null;
			doDoubleClick(e);
		}
		else if (e.getClickCount() == 1)
		{
			m_PendingClick = e;
			if (m_SingleClickTimer == null)
			{
				m_SingleClickTimer = new Timer(_getInterval(), evt -> {
					MouseEvent click = m_PendingClick;
					m_PendingClick = null;
					if (click != null)
					{
						doSingleClick(click);
					}
				});
				m_SingleClickTimer.setRepeats(false);
			}
			m_SingleClickTimer.restart();
		}
	}

	private static int _getInterval()
	{
		Object interval = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
		return interval instanceof Integer ? ((Integer) interval).intValue() : DEFAULT_INTERVAL_MS;
	}
}
