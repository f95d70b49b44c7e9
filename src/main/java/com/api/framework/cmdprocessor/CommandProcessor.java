package com.api.framework.cmdprocessor;

import com.api.framework.cmdprocessor.CommandEvent.CommandEventType;
import com.api.framework.util.RunnableWithArgs;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * This class allows for asynchronous processing of command requests and UI state changes. A single worker
 * thread passes the current command request to the executor's executeCommandProcessorAction method, and then
 * invokes the executor's executeCommandProcessorUIAction method with the result on the Swing event dispatch thread.
 * Only the most recent command request is kept: a new request replaces any request that has not yet been handled.
 * 
 * @see com.api.framework.cmdprocessor.CommandRequest
 */
public class CommandProcessor {
	private Thread m_WorkerThread;
	private boolean m_Run;
    /**
     * The single pending slot. Each new request overwrites it, so only the latest request is ever
     * run.
     */
    private CommandRequest m_CurrentCommandRequest;
    private final ICommandProcessorExecutor m_Executor;
	private final Vector<CommandProcessorListener> m_Listeners = new Vector( );
	private static final Object LISTENERS_SYNC_OBJECT = new Object();
    
    /** 
     * Constructor for the class. 
     * 
     * @param executor ICommandProcessorExecutor
     */
    public CommandProcessor( ICommandProcessorExecutor executor ) {
    	m_Executor = executor;
    	m_CurrentCommandRequest = null;
    	_startEventProcesing( );
    }

    /**
     * Set the CommandRequest to process, replacing any pending one.
     * 
     * @param commandRequest A command request object.
     */
    public synchronized void requestAction( CommandRequest commandRequest ) {
    	m_CurrentCommandRequest = commandRequest;
    	// Wakes the worker if it is waiting. A request that arrives while the worker is busy is
    	// picked up by the inner loop without any wake-up.
    	_triggerCommandExecution( );
	}
    
    /**
     * Cancel the pending command request. 
     */
    public synchronized void cancel( ) {
    	m_CurrentCommandRequest = null;
    }

    private synchronized CommandRequest _getRequestAction() {
    	CommandRequest commandRequest = null;
    	if (m_CurrentCommandRequest != null)
    		commandRequest = m_CurrentCommandRequest;
    	return commandRequest;
    }
    
    private synchronized void _removeCommandRequest(CommandRequest commandRequest) {
    	// The slot is cleared only if it still holds the request that was just run, matched by
    	// unique ID. A newer request that replaced it during execution is kept and is run next.
    	if (m_CurrentCommandRequest != null && m_CurrentCommandRequest.getUniqueID() == commandRequest.getUniqueID())
    		m_CurrentCommandRequest = null;
    }
    
    private void _triggerCommandExecution() {
    	// The worker waits on its own Thread object, because inside the anonymous Thread "this" is
    	// that thread. That is why the notify locks m_WorkerThread.
    	synchronized (m_WorkerThread) {
    		m_WorkerThread.notifyAll();
    	}
    }
    
    private void _startEventProcesing() {
    	/* initialize "run" flag */
    	m_Run = true;
    	m_WorkerThread = 
    	new Thread("CommandProcessor._startEventProcesing") {
    		public void run() {
    			while (m_Run) {
    				_stateChanged(null, CommandEventType.COMMANDPROCESSOR_STARTED_BUSY);
    				CommandRequest commandRequest;
    				while((commandRequest = _getRequestAction()) != null) {
    					_stateChanged(commandRequest, CommandEventType.COMMANDPROCESSOR_STARTED_COMMAND);
    					Object result;
    					try {
    						result = m_Executor.executeCommandProcessorAction(commandRequest);
    					} catch (RuntimeException re) {
    						re.printStackTrace();
    						_removeCommandRequest(commandRequest);
    						_stateChanged(commandRequest, CommandEventType.COMMANDPROCESSOR_ENDED_COMMAND);
    						continue;
    					}
    					// The executor runs on the worker thread, and the UI part is queued to the
    					// Swing event dispatch thread with the request and result as arguments.
    					// ENDED_COMMAND may therefore fire before the UI action runs.
    					SwingUtilities.invokeLater(new RunnableWithArgs(commandRequest, result) { public void run() {
    						Object args[] = getArgs();
    						CommandRequest commandRequest = (CommandRequest)args[0];
    						Object result = args[1];
    						m_Executor.executeCommandProcessorUIAction(commandRequest, result); }});
    					_removeCommandRequest(commandRequest);
    					_stateChanged(commandRequest, CommandEventType.COMMANDPROCESSOR_ENDED_COMMAND);
    				}
    				_stateChanged(null, CommandEventType.COMMANDPROCESSOR_ENDED_BUSY);
	    			// An InterruptedException is swallowed, so the worker simply loops again.
	    			synchronized(this) {
	    				try {
	    					if (m_CurrentCommandRequest == null)
	    						wait();
	    				} catch (InterruptedException ie) {}
	    			}
	    		}
    		}
    	};
    	// The worker never ends, so it must not keep the application from exiting.
    	m_WorkerThread.setDaemon(true);
    	m_WorkerThread.start();
    }
    
    
    /** Register a new listener for CommandEvent. */
	public synchronized void addCommandProcessorListener( CommandProcessorListener l ) {
		// A single static lock is shared by every CommandProcessor instance to guard its list
		// copying.
		synchronized ( LISTENERS_SYNC_OBJECT ) {
			m_Listeners.addElement( l );
		}
	}

	/** Remove a listener for CommandEvent. */
	public synchronized void removeCommandProcessorListener( CommandProcessorListener l ) {
		synchronized ( LISTENERS_SYNC_OBJECT ) {
			m_Listeners.removeElement( l );
		}
	}
	
	
	/** 
	  * Notify the registered listeners of a change of state of the CommandProcessor. 
	  */
	private void _stateChanged( CommandRequest commandRequest, CommandEventType commandEventType ) {
		if ( m_Listeners != null ) {
			CommandEvent e = new CommandEvent( this, commandRequest, commandEventType );
			Vector ls;
			synchronized ( LISTENERS_SYNC_OBJECT ) {
				// Listeners are called on a copy, so one can add or remove listeners during a
				// callback. Callbacks run on the worker thread.
				ls = ( Vector ) m_Listeners.clone( );
			}
			for ( int vi = 0 , m = ls.size( ); vi < m; vi++ )
				( ( CommandProcessorListener ) ls.elementAt( vi ) ).handleCommandProcessorEvent( e );
		}
    }

}
