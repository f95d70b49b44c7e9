/*
 * Named thread that sleeps 250 between checks until the ToolWindow is showing, then runs its
 * performOpenedWindowActions once. It keeps looping for as long as the window stays hidden.
 */
package com.api.ui.windows;

import com.api.framework.util.ThreadUtility;

class OpenedWindowDelayedCallback extends Thread {
	
	private final ToolWindow m_Tool;
	
	
		
	public OpenedWindowDelayedCallback( ToolWindow tool) {	    	
		setName( "OpenedWindowDelayedCallback");		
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
