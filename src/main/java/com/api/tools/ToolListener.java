package com.api.tools;

import java.util.EventListener;

/**
 * A simple listener which receives <code>ToolEvent</code> notifications.
 */
public interface ToolListener extends EventListener {

	/**
	 * The action performed when a <code>ToolEvent</code> is generated.
	 * 
	 * @param e the <code>ToolEvent</code> for which this
	 *          <code>ToolListener</code> will trigger an action.
	 */
	public void toolChanged(ToolEvent e);

}
