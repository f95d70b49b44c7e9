package com.api.framework.file;

import com.api.framework.util.ThreadUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

/**
 * <P><B>Description:</B><BR>
 * This class polls a file for creation, modification and deletion. When file updates are determined an
 * ActionEvent is fired to notify listeners that a change has occured.
 **/
public class FileWatcher
{
	/** Event id for file created notification */
	static public final int EVENT_FILE_CREATED		= 0;
	/** Event id for file modified notification */
	static public final int EVENT_FILE_MODIFIED		= 1;
	/** Event id for file deleted notification */
	static public final int EVENT_FILE_DELETED		= 2;
	
	/** Action event constant for file created notitfication */
	static public final String EVENT_FILE_CREATED_CMD	= "FileCreated";
	/** Action event constant for file modified notitfication */
	static public final String EVENT_FILE_MODIFIED_CMD	= "FileModified";
	/** Action event constant for file deleted notitfication */
	static public final String EVENT_FILE_DELETED_CMD	= "FileDeleted";
	
	/**
	 * Listed in the same order as the EVENT_FILE_ ids, which are used to index into this array.
	 */
	static private final String EVENT_CMDS[] =
	{
		EVENT_FILE_CREATED_CMD,
		EVENT_FILE_MODIFIED_CMD,
		EVENT_FILE_DELETED_CMD
	};
	
	static private final int DEFAULT_DELAY = 2;
	
	private String	m_FilePath;
	private boolean	m_WatchFile;
	private volatile Thread m_Poller;
	private int		m_Delay;
	private File	m_File;
	private long	m_LastModified;
	private Vector<ActionListener> m_Listeners;
	/**
	 * Set only at construction and by the polling thread; it is what allows created and deleted
	 * events to be detected.
	 */
	private boolean					m_FileExists;

	/**
	 * Constructor for initializing a file watcher with the specified file.
	 * @param filePath The path and file name of the file to monitor
	 */
	public FileWatcher(String filePath)
	{
		_init(filePath, DEFAULT_DELAY);
	}
	
	/**
	 * Constructor for initializing a file watcher with the specified file.
	 * @param filePath The path and file name of the file to monitor
	 * @param secondDelay The length of time in seconds to check for file changes.
	 */
	public FileWatcher(String filePath, int secondDelay)
	{
		_init(filePath, secondDelay);
	}
	
	private void _init(String filePath, int secondDelay)
	{
		// Seconds are stored as milliseconds. Zero makes the polling loop run without pausing.
		setPollingDelay(secondDelay);
		m_Listeners = new Vector<ActionListener>();
		m_FilePath = filePath;
		m_File   = new File(m_FilePath);
		if(m_File != null && m_File.exists()) {
			m_FileExists = true;
		}
	}
	
	/**
	 * Starts the thread loop for monitoring the file for changes.
	 */
	synchronized public void startWatching()
	{
		// Calling it while already watching does nothing. After stopWatching, calling it again
		// starts a new thread.
		if(m_WatchFile == false) 
		{
			if(m_File.exists()) {
				// Taken as the baseline so that changes made before watching began do not cause a
				// modified event.
				m_LastModified = m_File.lastModified();
			}
			_startPolling();
		}
	}
	
	/**
	 * Stops the thread loop for polling file changes.
	 */
	synchronized public void stopWatching()
	{
		// The thread only checks this flag after its sleep, so one more check can happen after
		// stopping.
		m_WatchFile = false;
	}
	
	/**
	 * Changes the polling delay for watching files.
	 * @param seconds The number of seconds to wait between checking for file changes
	 */
	synchronized public void setPollingDelay(int seconds)
	{
		m_Delay = seconds * 1000;
	}
	
	/**
	 * Gets the polling delay for watching files.
	 * @return The number of seconds to wait between checking for file changes
	 */
	public int getPollingDelay()
	{
		return m_Delay / 1000;
	}
	
	/**
	 * Initiates a thread to check for updates to the file
	 */
	private void _startPolling()
	{
		m_WatchFile = true;
		Thread l_ModificationChecker = new Thread("FileWatcher._startPolling") 
		{
			public void run()
			{
				// These fields are read without synchronization or volatile, so a stop may not be
				// seen at once.
				while(m_WatchFile && m_Poller == this)
				{
					ThreadUtility.sleep(m_Delay);
					if(m_WatchFile == false || m_Poller != this) {
						break;
					}
					if(m_File.exists())
					{
						if(m_FileExists == true)
						{
							long l_Now = m_File.lastModified();
							if(l_Now != m_LastModified)
							{
								m_LastModified = l_Now;
								_sendEvent(EVENT_FILE_MODIFIED);
							}
						}
						else {
							m_FileExists = true;
							m_LastModified = m_File.lastModified();
							_sendEvent(EVENT_FILE_CREATED);
						}
					}
					else {
						if(m_FileExists == true) {
							m_FileExists = false;
							_sendEvent(EVENT_FILE_DELETED);
						}
					}
				}
			}
		};
		m_Poller = l_ModificationChecker;
		l_ModificationChecker.start();
	}
	
	/**
	 * Adds a listener for receiving file events
	 * @param listener The listener for receiving events for updated files
	 */
	synchronized public void addActionListener(ActionListener listener)
	{
		m_Listeners.addElement(listener);
	}
	
	/**
	 * Removes the listener from the list if it exists
	 * @param listener The listener to remove
	 */
	synchronized public void removeActionListener(ActionListener listener)
	{
		m_Listeners.removeElement(listener);
	}
	
	/**
	 * Code to send notification of events to all listeners
	 */
	@SuppressWarnings("unchecked")
	private void _sendEvent(int event)
	{
		// Listeners run on the polling thread, not the event dispatch thread.
		ActionEvent l_Event = new ActionEvent(this, event, EVENT_CMDS[event]);
		Vector<ActionListener> l_Listeners = null;
		synchronized(this) {
			// The listener list is copied under the lock so listeners can add or remove themselves
			// during dispatch.
			l_Listeners = (Vector<ActionListener>) m_Listeners.clone();
		}
		int l_SubCount = l_Listeners.size();
		for(int j=0; j<l_SubCount; j++)
		{
			ActionListener l_Listener = l_Listeners.elementAt(j);
			l_Listener.actionPerformed(l_Event);
		}
	}
}
