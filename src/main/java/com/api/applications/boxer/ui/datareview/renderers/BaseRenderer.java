/*
 * Base panel for data-review renderers that gives each instance its own key for the transfer
 * handler and leaves object transfers to subclasses.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.ui.panels.utils.DataReviewTransferHandler;

import javax.swing.JPanel;

public abstract class BaseRenderer extends JPanel
	implements 	DataReviewTransferHandler.IKeyProvider,
				DataReviewTransferHandler.IObjectTransfer
{
	protected static  long s_Count = 0;
	protected String m_Key;
	protected int m_DisplayIndex = 1;
	
	protected BaseRenderer()
	{
		// Key is DRR plus the shared counter in hex: the first renderer gets DRR0, the eleventh
		// DRRa.
		m_Key = "DRR" + Long.toHexString(s_Count++);
	}
	
	public Object getKey()
	{
		return m_Key;
	}
	
	public abstract void transferObject(Object id, Object o);

}
