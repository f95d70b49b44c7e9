/*
 * Offers four fixed log levels and keeps the shared Debug mode and the selection in step in both
 * directions. The initial selection is read from Debug.getDebugMode(); unless suppressed, a user
 * choice is written back through Debug.setDebugMode(), and performance events carrying
 * DEBUG_LEVEL_PROPERTY move the selection. Lookups build a throwaway DebugLevel with an empty name
 * and rely on its level-only equals to find the matching list entry.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PerformancePropertyEvent;
import com.api.applications.boxer.listeners.PerformancePropertyListener;
import com.api.framework.util.Debug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * A combo box GUI component for setting the debug level of the log file.
 *
 */
public class DebugLevelComboBox extends JComboBox<Object> implements PerformancePropertyListener
{
	public static final String toolTip = "<HTML>" +
			"Select the level of messages to be written to the log file";


	private class DebugLevel
	{
		public String m_Name;
		public int m_Level;
		public DebugLevel(String name, int level)
		{
			m_Name = name;
			m_Level = level;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj)
			{
				return true;
			}
			if (obj == null)
			{
				return false;
			}
			if (getClass() != obj.getClass())
			{
				return false;
			}
			DebugLevel other = (DebugLevel) obj;
			// Only the level is compared, so new DebugLevel("", 3) equals the listed "Info" entry,
			// and selecting it shows the listed item's name rather than the empty one.
			if (m_Level != other.m_Level)
			{
				return false;
			}
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString()
		{
			return m_Name;
		}

	}

	
	public DebugLevelComboBox()
	{
		this(false);
	};

	public DebugLevelComboBox(boolean suppressListener)
	{
		//we have four levels of debug FATAL, WARN, INFO & VERBOSE
		addItem(new DebugLevel("Verbose", 4));
		addItem(new DebugLevel("Info", 3));
		addItem(new DebugLevel("Warn", 2));
		addItem(new DebugLevel("Fatal", 1));
		
		// If the current mode is not 1 to 4, no entry matches, JComboBox leaves the selection
		// unchanged, and "Verbose", the first item added, stays selected.
		DebugLevel defaultLevel= new DebugLevel("", Debug.getDebugMode());
		setSelectedItem(defaultLevel);
		setToolTipText(toolTip);

		if (!suppressListener)
		{
			// Added after the initial selection, so building the box does not write the mode back
			// to Debug.
			addActionListener( new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
						Debug.setDebugMode(((DebugLevel)getSelectedItem()).m_Level);
				}
				
				});
		}

		// Register for performance change events
		EventNotifier.getInstance().addPropertyListener(EventNotifier.PERFORMANCE_PROPERTY, this);
	}

	public int getDebugLevel()
	{
		return ((DebugLevel)getSelectedItem()).m_Level;
	}

	public void setDebugLevel(int level)
	{
		setSelectedItem(new DebugLevel("", level));
	}

	@Override
	public void performancePropertyChange(PerformancePropertyEvent e)
	{
		if (e.getProperty().equals(PerformancePropertyEvent.DEBUG_LEVEL_PROPERTY) && e.getValue() instanceof Integer)
		{
			setSelectedItem(new DebugLevel("", ((Integer)e.getValue()).intValue()));
		}
	}
	
}
