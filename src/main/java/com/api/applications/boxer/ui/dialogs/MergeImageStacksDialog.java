package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.MergeImageStacksPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Dialog that shows the MergeImageStacksPanel as a dialog so it can be
 * shown as a floating modal dialog.
 * 
 */
public class MergeImageStacksDialog extends JDialog
{
	private static MergeImageStacksDialog s_MergeImageStacksDialog = null;
	
	private MergeImageStacksPanel 	   m_MergeImageStacksPanel;

	/**
	 * Returns the single global instance of the MergeImageStacksDialog
	 * 
	 * @return  pointer to the single global instance of the MergeImageStacksDialog
	 */
	public static MergeImageStacksDialog getSharedInstance()
	{
		if (s_MergeImageStacksDialog == null)
		{
			s_MergeImageStacksDialog = new MergeImageStacksDialog();
		}
		
		return s_MergeImageStacksDialog;
	}
		
	/**
	 * Constructor
	 */
	private MergeImageStacksDialog()
	{
		super(BoxerAppWindow.getSharedInstance());
		setLocation(200,200);
		setTitle("Merge Image Stacks");
		
		_init();
	}
	
	/**
	 * The dialog is modal, so setVisible(true) blocks the caller until Cancel or the panel hides
	 * it.
	 */
	private void _init()
    {
        setModal(true);  
    	setTitle("Merge Image Stacks");
    	setLayout(new BorderLayout());
    	m_MergeImageStacksPanel = new MergeImageStacksPanel();
    	// Cancel only hides the dialog. The instance and panel are reused on the next show.
    	m_MergeImageStacksPanel.getCancelButton().addActionListener(new ActionListener()
        	{
            public void actionPerformed(ActionEvent e)
            {
                setVisible(false);
            }
            });

    	add(m_MergeImageStacksPanel, BorderLayout.CENTER);
    	
    	pack();
    } 

	public void setVisible(boolean b)
	{
		// The panel is cleared on every show, so input from an earlier session never carries over.
		// Hiding does not reset it.
		if(b)
		{
			m_MergeImageStacksPanel.reset();
		}

		super.setVisible(b);
	}
}
