/*
 * Shows a WindowParameterControlPanel above a "Next"/cancel button row, under either a frame or a
 * dialog. setImage passes an image to the panel. The button listener records whether the user
 * approved and then hides the dialog. Callers read isApproved and getWindowParameterControl once
 * the dialog closes.
 */
package com.api.ui.dialogs;

import com.api.framework.applications.BaseApplication;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.panels.WindowParameterControlPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class ImageWindowParametersDialog extends ToolDialog
{
	private WindowParameterControlPanel m_WindowParameterControl;
	/**
	 * This flag is reset to false each time the window opens and set only by the button listener.
	 */
	private boolean m_IsApproved;
	
	public ImageWindowParametersDialog(JFrame parentFrame)
	{
		super(parentFrame, 280, 320, "Set Picture Parameters...", true,  false);		
		_init();
	}
	
	public ImageWindowParametersDialog(JDialog parentDialog)
	{
		super(parentDialog, 280, 320, "Set Picture Parameters...", true,  false);
		_init();
	}

	public void setImage(BufferedImage image)
	{
		m_WindowParameterControl.setImage(image);
	}
	
	
	@Override
	protected void performOpeningWindowActions()
	{
		// Resetting here means that closing the window without pressing a button reports no
		// approval.
		m_IsApproved = false;
	}
	
	public WindowParameterControlPanel getWindowParameterControl()
	{
		return m_WindowParameterControl;
	}
	
	public boolean isApproved()
	{
		return m_IsApproved;
	}
	
	/**
	 * The control panel takes grid row 0 and stretches horizontally.
	 */
	private void _addParameterControl()
	{
		m_WindowParameterControl = new WindowParameterControlPanel();
		
		m_Container.add(m_WindowParameterControl, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
										new Insets(10, 10, 0, 10), 0, 0));
	}
	
	/**
	 * The listener copies the button panel's approval state and then hides the dialog, so
	 * isApproved holds a valid value by the time the dialog closes.
	 */
	private void _addSaveCancel()
	{
		DialogOptionsPanel panel = new DialogOptionsPanel("Next");
		
	
		m_Container.add(panel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, 
									new Insets(10, 10, 10, 10), 0, 0));
		
		panel.addActionListener(new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				DialogOptionsPanel panel = (DialogOptionsPanel)event.getSource();
				
				m_IsApproved = panel.isApproved();
				
				display(false);
			}
		});
	}
	
	/**
	 * The parameter panel must exist before the button row, because the two take grid rows 0 and 1
	 * in that order.
	 */
	private void _init()
	{
		_addParameterControl();		
		_addSaveCancel();
		
		BaseApplication app = BaseApplication.getInstance();
		app.getHelpManager().enableHelpKey(this, "tools.ImageWindowParametersDialog");
	}
}
