package com.api.applications.boxer.robotics;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.util.RunnableWithArgs;
import com.api.icsconnector.managers.ScanManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/*
 * This is a socket communication manager which allows an external
 * process to drive the Boxer software. The Boxer software will
 * create a server socket which waits listen for the robotics
 * client socket application to connect to. The robotic client
 * socket will be allowed to send messages to the Boxer client
 * socket using the SOAP message protocol. The Boxer software
 * will be triggered to perform the actions which are described
 * in the SOAP message like loading an Acquisition Protocol,
 * or to scan the instrument. At certain points in the process
 * the Boxer software will send messages to the robotics 
 * client.
 */
public class RoboticsServerSocketManager {
	
	// Pointer back to the Main window
	private final BoxerAppWindow m_MainFrame = null;
	         
    // Reference to the Singleton object:
    private static RoboticsServerSocketManager s_Instance = null;

	// The socket which is used to accept socket connection
    // requests from client applications
	private ServerSocket m_ServerSocket = null;
    
	// The current client socket
	private RoboticsClientSocket m_CurrentClientSocket = null;
	
	// The robotics message handler
	private RoboticsMessageHandler m_RoboticsMessageHandler = null;
    
	/**
	 * Set to false when the accept thread fails to start or its accept loop throws. Nothing shown
	 * here sets it back to true.
	 */
	private boolean m_WorkingStatusOK = true;
	/**
	 * True from a successful bind in createServerSocket until closeServerSocket. isEnabled and
	 * isActive report this flag.
	 */
	private boolean m_IsServerSockteAlive = false;
	
	// Working thread to monitor new clients
	private WorkingThread m_WorkingThread = null;
	
    /**
     * This function retrieves the shared instance for the object
     * @return
     */
	public static synchronized RoboticsServerSocketManager getSharedInstance(BoxerAppWindow boxerMainWindow) {
    	// The instance is created on the first call. Later calls return the existing instance and
    	// ignore the window argument.
    	if(s_Instance == null) {
    		s_Instance = new RoboticsServerSocketManager(boxerMainWindow);
    	}

    	return s_Instance;
    }
    
    /**
     * Retrieves the current instance if it exists
     * @return
     */
	public static synchronized RoboticsServerSocketManager getSharedInstance() {
    	// Returns null until the one-argument overload has been called once.
    	return s_Instance;
    }
    
	/**
	 * Is the socket manager alive
	 * @return
	 */
	public static boolean isActive() {
		// Reports false when no instance exists yet, so callers do not have to check for null.
		if(s_Instance == null) {
			return false;
		}
		return s_Instance.isEnabled();
	}
	
	
	/**
	 * Constructor for this object
	 */
	public RoboticsServerSocketManager(BoxerAppWindow boxerMainWindow) {
		// Initialize the Robotics Message Handler
		m_RoboticsMessageHandler = new RoboticsMessageHandler();
	}
	
	/**
	 * Creates the socket, but it must be alive before 
	 * it can be used.
	 * 
	 */
	public void createServerSocket() throws IOException {
		
        // Get the socket port from the configuration
		// information for Boxer
        int socketPort = BoxerConfigEngine.getSharedInstance().
				getBoxerApplicationConfigInfo().
				getAutomationServerSocketPort();

		// Create an Internet socket address for the port
        InetSocketAddress socketAddress = new InetSocketAddress(socketPort);

        // Create a new Socket
        m_ServerSocket = new ServerSocket();
        // Must be set before bind to take effect. It lets the port be bound again while earlier
        // connections on it are still in TIME_WAIT.
        m_ServerSocket.setReuseAddress(true);
        // If the port cannot be bound, this throws before the alive flag is set and before the
        // scanner is marked busy.
        m_ServerSocket.bind(socketAddress);
        
        // Display a message that we are creating the new socket
        Debug.info(this, "Creating remote control server socket on port " +
        		m_ServerSocket.getLocalPort() + "...");

        // The socket is now alive
        m_IsServerSockteAlive = true;
        
        // Mark the status of the scanner to busy
		BoxerAppWindow.getSharedInstance().setScannerBusy();
        // The accept thread is started from a helper thread, so this method returns right after
        // binding. The port is passed along only so the failure warning can name it.
        new Thread(new RunnableWithArgs(socketPort) {
            public void run() {
                try {
                	_setConnectionToClientSocket();
                }
                catch(Exception ex) {
                	Integer socketPort = (Integer) getArgs()[0];
                	m_WorkingStatusOK = false;
                	
                	// Report warning
                    Debug.warn("Failed to setup socket connection with the remote control client on port " 
                        + socketPort.intValue(), ex);
                }
            }
        }).start();
	}
	
	/**
	 * Terminates and closes the socket 
	 * 
	 */
	public void closeServerSocket() throws IOException {
		// The finally block resets the alive flag, the client reference and scanner availability
		// even if closing a socket throws.
		try {
			// Display a message that we are closing the socket
	        Debug.warn("Closing remote control server...");
            
			// One of these objects is created to accept all of the
			// connections, so they must be shutdown if this object
			// is being shutdown
            if(m_WorkingThread != null) {
                // The accept thread is blocked in accept(). This only clears its loop flag. The
                // thread actually ends when the server socket is closed below and accept throws.
                m_WorkingThread.terminateProcess();
            }

            // Close the client socket if it exists
			if(m_CurrentClientSocket != null) {
				m_CurrentClientSocket.closeSocket();
			}
			
			// Close the server socket if it exists
			if(m_ServerSocket != null) {
				// Display a message that we are closing the socket
				Debug.warn("Closing remote control socket on port " +
						m_ServerSocket.getLocalPort());
				
				// Close and dereference the server socket
				m_ServerSocket.close();
				m_ServerSocket = null;
			}
		}
		finally {
			// The socket is not longer alive
			m_IsServerSockteAlive = false;
			m_CurrentClientSocket = null;
			// The scanner stays busy while a scan is still running. Otherwise it is released,
			// since no remote client is connected any more.
			if(ScanManager.getSharedInstance().isScanInProcess()) {
				BoxerAppWindow.getSharedInstance().setScannerBusy();
			} else {
				BoxerAppWindow.getSharedInstance().setScannerAvailable();
			}
		}
	}
    
    /**
     * Is the socket object enabled
     * @return
     */
    public boolean isEnabled() {
    	return m_IsServerSockteAlive;
    }

    /**
     * Retrieves the robotics client socket object
     * @return
     */
    public RoboticsClientSocket getRoboticsClientSocket() {
    	// Null before any client connects and after closeServerSocket.
    	return m_CurrentClientSocket;
    }
    
    /**
     * Accesses the socket message handler
     * @return
     */
    public RoboticsMessageHandler getRoboticsMessageHandler() {
    	return m_RoboticsMessageHandler;
    }
    
    /*
     * Starts a new working thread which accepts client
     * connections, stopping any existing working thread first.
     */
    private void _setConnectionToClientSocket() throws IOException {
    	// If there is an existing working thread then it must be stopped
    	if(m_WorkingThread != null) {
    		Debug.warn("Terminating existing remote control socket working thread");
    		// This only signals the old thread. It keeps waiting in accept() on the shared server
    		// socket until a client connects or the socket is closed.
    		m_WorkingThread.terminateProcess();
    	}
    	
        // Create a new working thread 
    	m_WorkingThread = new WorkingThread();
        m_WorkingThread.start();
    }
    
    /*
     * This is an inner class which will run as a separate thread
     * which monitors incoming connections from the Robotics client
     * socket application.
     */
    private class WorkingThread extends Thread {
    	
        /**
         * Checked only between accept calls, so clearing it does not interrupt an accept that is
         * waiting.
         */
        private boolean m_KeepRunning = true;
        
        /**
         * Constructor
         */
        public WorkingThread() {
        	// Nothing to do 
        }
        
        /**
         * This method is invoked to do the work
         */
        public void run() {
        	
            // Runs only after createServerSocket has bound m_ServerSocket.
            Debug.info(this, "Remote control socket is ready for client connection " +
            		"on port " + m_ServerSocket.getLocalPort() + "...");
            
        	// Loop until we are shutdown
        	while(m_KeepRunning == true) {
        		try {
 				     // At this point the socket is open and available for client connection
        			 // and this function will not return until a client connects.
                     Socket newClientSocket = m_ServerSocket.accept();
                     
                     // If there is already an existing robotics client connected
                     // to Boxer, then we may need to do something intelligent
                     // in a nice way here.
                     if(m_CurrentClientSocket != null) {
                        // Only one client is kept. A new connection closes and replaces the
                        // previous one.
                        Debug.warn("Accepted new remote control socket connection on port " +
                        		m_ServerSocket.getLocalPort() + ". Closing previous connection...");
                        // Shutdown the old socket to allow the new one
                        m_CurrentClientSocket.closeSocket();
                        
                        // Add something to the error box to inform user that the connection is re-established.
                        RoboticsClientSocket.setReconnectedMessage(newClientSocket.getInetAddress().toString(),
                        		newClientSocket.getLocalPort());
                     }
                     
				     // If we got here the connection request has been granted so set the 
				     // current socket to the one which just connected.
			         m_CurrentClientSocket = new RoboticsClientSocket(newClientSocket);
                     // Messages from every client go to the one shared handler created in the
                     // constructor.
                     m_CurrentClientSocket.setRoboticsClientSocketListener(m_RoboticsMessageHandler);
        		}
                catch(Exception ex) {
                	// Any failure ends the loop for good, including the exception accept throws
                	// when the server socket is closed. The thread is not restarted.
                	m_KeepRunning = false; // no point in trying again because something bad happened
                	m_WorkingStatusOK = false;
                	// Report the warning 
                	int socketPortInUse = (BoxerConfigEngine.getSharedInstance().
        				getBoxerApplicationConfigInfo().
        				getAutomationServerSocketPort());
                    // The port shown here comes from the configuration, not from the socket.
                    Debug.warn("Failed to setup socket connection with the remote client on port " +
                    		socketPortInUse, ex);
                }
        	}
        	
        	Debug.warn("Remote control server socket thread is exiting...");
        }
        
        /**
         * Terminates the socket server
         */
        public void terminateProcess() {
        	// Takes effect only when the loop next checks the flag, after the current accept
        	// returns or throws.
        	m_KeepRunning = false; // the working loop will exit next pass
        }
    }
}
