/*
 * Waits m_Delay through ThreadUtility.sleep on its own thread, then runs the dialog's initial open
 * actions; ToolDialog.windowOpened starts it with 500 when delayed opening is on.
 */
package com.api.ui.windows;

import com.api.framework.util.ThreadUtility;

class DelayedInitialDialogCallback extends Thread {
	
	private final ToolDialog m_Tool;
	
	private final int m_Delay;			
	
		
	public DelayedInitialDialogCallback( ToolDialog tool,int delay) {	    	
		m_Tool = tool;
		m_Delay = delay;		
	}
	

	@Override
	public void run() {
		
		ThreadUtility.sleep( m_Delay);

		m_Tool.performInitialWindowOpenActions();
 
	}

	
}


/* EOF */
