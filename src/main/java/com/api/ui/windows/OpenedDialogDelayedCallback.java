/*
 * Thread that sleeps 250 between checks until the dialog is showing, then calls its
 * performOpenedWindowActions. ToolDialog.display starts it just before setVisible(true). It keeps
 * polling for as long as the dialog stays hidden.
 */
package com.api.ui.windows;

import com.api.framework.util.ThreadUtility;

class OpenedDialogDelayedCallback extends Thread {
	
	private final ToolDialog m_Tool;
	
		
	public OpenedDialogDelayedCallback( ToolDialog tool) {	    	
		m_Tool = tool;
	}
	

	@Override
	public void run() {
		
		while (m_Tool.isShowing() == false) {
			
			ThreadUtility.sleep( 250);
			
		}
			
		m_Tool.performOpenedWindowActions();

	}

	
}


/* EOF */
