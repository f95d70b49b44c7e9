/*
 * Waits m_Delay on its own thread through ThreadUtility.sleep and then calls the ToolWindow's
 * performInitialWindowOpenActions, so that work runs off the thread that started it.
 */
package com.api.ui.windows;

import com.api.framework.util.ThreadUtility;

class DelayedInitialOpenCallback extends Thread {
	
	private final ToolWindow m_Tool;
	
	private final int m_Delay;			
	
		
	public DelayedInitialOpenCallback( ToolWindow tool,int delay) {	    	
		m_Tool = tool;
		m_Delay = delay;		
	}
	

	@Override
	public void run() {
		
		ThreadUtility.sleep( m_Delay);

		m_Tool.performInitialWindowOpenActions();
 
	}

	
}


/* eof */
