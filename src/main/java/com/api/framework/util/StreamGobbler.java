/*
 * Drains an InputStream line by line on its own thread. Each line goes to the debug log when
 * console logging is on, to a file when one was named at construction, and to each registered
 * StreamGobblerListener as a LineRead event. run first polls the stream for up to the configured
 * number of seconds and gives up without reading if no data becomes ready. hasEventOccurred then
 * tells a caller whether the stream was consumed. Lines read before a listener is added are never
 * delivered to it.
 */
package com.api.framework.util;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////////////////////////////////
//
// StreamGobbler
//
// Reads an input stream line by line in its own thread
//

class StreamGobbler extends Thread {

    //
    // Constructors
    //

    StreamGobbler(InputStream is, String whatIflow, int waitSeconds) {
        setName("Stream Gobbler "+whatIflow);
        _init(is, whatIflow, waitSeconds);
    }
    /**
     * The file is opened here, before the thread starts. If opening fails, the warning is logged
     * and m_Writer stays null, so lines are still read but not written.
     */
    StreamGobbler(InputStream is, String fileName, String whatIflow, int waitSeconds) {
        setName("Stream Gobbler "+whatIflow);
        _init(is, whatIflow, waitSeconds);
        try {
            m_Writer = new PrintWriter( new FileOutputStream(fileName) );
        }
        catch (Exception e) {
            Debug.warn(this, "StreamGobbler() - Exception - Failed to create PrintWriter", e);
        }
    }
    /**
     * Shared by both constructors; clears both flags and creates the listener vector that the add,
     * remove and notify methods lock on.
     */
    private void _init(InputStream is, String whatIflow, int waitSeconds) {
        m_Listeners = new Vector<StreamGobblerListener>();
        m_InputStream = is;
        m_GivenName = whatIflow;
        m_SecondsToWait = waitSeconds;
        m_EventOccurred = false;
        m_LogToConsole = false;
    }

    //
    // Publics
    //

    public void setLogToConsole(boolean log) {
        m_LogToConsole = log;
    }

    public boolean getLogToConsole() {
        return( m_LogToConsole );
    }

    public boolean hasEventOccurred() {
        return( m_EventOccurred );
    }

    public String getGivenName() {
        return( m_GivenName );
    }

    //
    // Publics - Override Thread
    //

    //
    // Start reading the data in.
    //
    public void run() {
        final int SLEEP_TIME_MILLIS = 1000;
        try {
            InputStreamReader isr = new InputStreamReader(m_InputStream);

		    //
		    // Do not block indefinitely if the InputStream is not ready.
		    //

		    boolean bReady = false;
        	
		    // Checks ready() once per second, so the wait lasts about m_SecondsToWait seconds at
		    // most. With zero or less, the loop never runs and the thread ends without reading.
		    for( int loop=0; loop< m_SecondsToWait; loop++ ) {
		    	if( isr.ready() ) {
		    		// Stop sleeping since we are ready to roll
		    		bReady = true;
		    		break;
		    	}
		        try {
		            Thread.sleep( SLEEP_TIME_MILLIS );	// Catnap until stream is ready.
		        }
		        catch(Exception e) {
		        }
		    }
		    
		    // If we don't have data read then skip loop and shutdown the thread
		    if( !bReady ) {
		    	return;
		    }

		    //
		    // At this point we know that we will consume the stream
		    //
		    m_EventOccurred = true;
	        
            BufferedReader br = new BufferedReader(isr);
            String msg;

            // readLine blocks until a full line or end of stream, so this loop ends only when the
            // stream closes or an IOException is thrown.
            while ( (msg = br.readLine()) != null) {
                if (m_LogToConsole) {
                	Debug.info(msg);
                }

                // Optional writer if we choose to use filenames
            	if( m_Writer != null ) {
            		m_Writer.println(msg);
            	}
            	
                if (!m_Listeners.isEmpty()) {
                    _notifyEvent(StreamGobblerEvent.EID_GOBBLER_LINE_READ,
                                 StreamGobblerEvent.ENAME_GOBBLER_LINE_READ,
                                 msg);
                }
            }

            // The file is flushed and closed only after end of stream; an IOException during
            // reading skips this step.
            if( m_Writer != null ) {
            	m_Writer.flush();
            	m_Writer.close();
            }
        }
        catch (IOException e) {
            Debug.warn(this, "run() - Exception", e);
        }
    }

    //
    // Interface
    //

    public void addStreamGobblerListener(StreamGobblerListener l) {
        synchronized (m_Listeners) {
            m_Listeners.addElement(l);
        }
    }

    public void removeStreamGobblerListener(StreamGobblerListener l) {
        synchronized (m_Listeners) {
            m_Listeners.removeElement(l);
        }
    }

    private void _notifyEvent(int eventID, String eventDescription, String eventContent) {
        StreamGobblerEvent evt = new StreamGobblerEvent(this, eventID, eventDescription, eventContent);
        Vector listeners = null;
        synchronized (m_Listeners) {
            // Listeners are called on a copy taken under the lock, so a callback may add or remove
            // listeners without disturbing this loop, and no lock is held while callbacks run.
            listeners = (Vector)m_Listeners.clone();
        }
        int nListeners = listeners.size();
        for (int i=0; i < nListeners; i++) {
            ((StreamGobblerListener)listeners.elementAt(i)).StatusChanged(evt);
        }
    }

    //
    // Attributes
    //

    private InputStream m_InputStream;
    private Vector<StreamGobblerListener> m_Listeners;
    private String m_GivenName;
    private int m_SecondsToWait;
    private PrintWriter m_Writer;

    private boolean m_LogToConsole;
    private boolean m_EventOccurred;
}
