/*
 * Shows a summary before a TIFF save that writes one file per frame, then records whether the user
 * approved it. The constructor runs _init, which gives the content pane its GridBagLayout, and
 * then showDialog, which reads the channel, Z-section and time-point counts from the ROI and
 * multiplies them into a frame count. showDialog then fills container row 0 with the summary
 * panel, row 1 with the message and row 2 with the Save/Cancel panel. The button listener stores
 * the approval and hides the dialog, so callers read isSaveApproved and getNumFrames once it
 * closes.
 */
package com.api.ui.dialogs;

import com.api.framework.geometry.RoiBox;
import com.api.image.FiveDImageConstants;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TiffSaveDialog extends ToolDialog {
	
	private static final long serialVersionUID = 2881863601419818269L;
	
	private RoiBox m_ROI;
	private final JLabel m_Message = new JLabel("");
	
	private boolean m_SaveTIFF;
		
	private	Container m_Container;
	
	private int m_NumFrames;
	private int m_Channels;
	private int m_ZSections;
	private int m_TimePoints;
	
		/**
		 * The layout must be set by _init before showDialog adds any components.
		 */
		public TiffSaveDialog(Frame p_Parent, RoiBox p_ROI, FiveDImageConstants.ImagePhotometricInterp p_Type, String p_FileNameSuffix) {
	    	super(p_Parent, 400, 250, "Save TIFF Summary", true, false);
	    	_init();
	    	showDialog(p_ROI, p_Type, p_FileNameSuffix);
		}
		
		public void showDialog(RoiBox p_ROI, FiveDImageConstants.ImagePhotometricInterp p_Type, String p_FileNameSuffix) {
			m_ROI = p_ROI;
			
			// An RGB image counts as one channel. For example, 3 enabled channels, 5 Z sections
			// and 4 time points give 60 frames, while the same ROI saved as RGB gives 20.
			if( p_Type != FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_RGB) {
				m_Channels = m_ROI.getNumEnabledChannels();
			}
			else m_Channels = 1;
			
			m_ZSections = m_ROI.getNumZSections();
			m_TimePoints = m_ROI.getNumTimePoints();
			m_NumFrames = m_Channels * m_ZSections * m_TimePoints;
			// Reset before display, so the flag stays false unless the Save action reports
			// approval.
			m_SaveTIFF = false;
			int l_Row = 0;
			
			l_Row = _addSummary(p_FileNameSuffix);
			_addButtons(l_Row);
		}
		
		private void _init() {
			m_Container = getContentPane();
			m_Container.setLayout(new GridBagLayout());
		}
		
		/**
		 * Meaningful only after the dialog has been hidden by a button action.
		 */
		public boolean isSaveApproved() 
			{return m_SaveTIFF;}
		
		public int getNumFrames() 
			{return m_NumFrames;}
	    
		/**
		 * 
		 * @param p_FileNameSuffix
		 * @return Next free row
		 */
		private int _addSummary(String p_FileNameSuffix) {
			// l_Row counts rows inside the summary panel only, not rows of the dialog's container.
			int l_Row = 0;
			
			JPanel l_Panel = new JPanel();
			l_Panel.setBorder(BorderFactory.createTitledBorder("Summary"));
			l_Panel.setLayout(new GridBagLayout());

			//Channels Row 
		
		    l_Panel.add(new JLabel("<html><b>Number Channels:</b></html>"), 
		    		new GridBagConstraints(0, l_Row, 1, 1, 1.0, 0.0, 
		    				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
		    				new Insets(0, 0, 0, 0), 0, 0));
		    l_Panel.add(new JLabel(String.valueOf(m_Channels)), 
		    		new GridBagConstraints(1, l_Row, 1, 1, 1.0, 0.0, 
		    				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
		    				new Insets(0, 10, 0, 0), 0, 0));
		    l_Panel.add(new JLabel("<html><b>Total Number Frames:</b></html>"), 
		    		new GridBagConstraints(2, l_Row, 1, 1, 1.0, 0.0, 
		    				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
		    				new Insets(0, 0, 0, 0), 0, 0));
		    l_Panel.add(new JLabel(String.valueOf(m_NumFrames)), 
		    		new GridBagConstraints(3, l_Row, 1, 1, 1.0, 0.0, 
		    				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
		    				new Insets(0, 10, 0, 0), 0, 0));
		    // Move to the next panel row so the following label pair sits below this one.
		    l_Row++;	 
		    
		    l_Panel.add(new JLabel("<html><b>Number Z Sections: </b></html>"), 
		    		new GridBagConstraints(0, l_Row, 1, 1, 1.0, 0.0, 
		    				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
		    				new Insets(0, 0, 0, 0), 0, 0));
		    l_Panel.add(new JLabel(String.valueOf(m_ZSections)), 
		    		new GridBagConstraints(1, l_Row, 1, 1, 0.0, 0.0, 
		    				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
		    				new Insets(0, 10, 0, 0), 0, 0));
		    l_Row++;

			//	Time Points row
		    l_Panel.add(new JLabel("<html><b>Number Timepoints: </b></html>"), 
		    		new GridBagConstraints(0, l_Row, 1, 1, 1.0, 0.0, 
		    				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, 
		    				new Insets(0, 0, 0, 0), 0, 0));
		    l_Panel.add(new JLabel("<html>"+m_TimePoints+" </html>"), 
		    		new GridBagConstraints(1, l_Row, 1, 1, 0.0, 0.0, 
		    				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
		    				new Insets(0, 10, 0, 0), 0, 0));
		    
		    l_Row++;
	
			//add the summary panel			
			m_Container.add(l_Panel, new GridBagConstraints(0, 0, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0,
					0));
			
			
			// Tells the user how many files will be created and which suffix will be added to the
			// chosen name.
			m_Message .setText("<html> <b>("+m_NumFrames+")</b> files will be created in your destination directory. " +
					"Your selected filename will be changed to include: '"+p_FileNameSuffix+"' as part of the filename. This will help identify each frame.</html>");
			//Message row
			m_Container.add(m_Message , new GridBagConstraints(0, 1, 1, 1, 0.0,
					0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(10, 10, 0, 10), 0, 0));
			// The container already holds the summary at row 0 and the message at row 1, so the
			// buttons go at row 2 whatever l_Row reached above.
			l_Row = 2;
			return l_Row;
		}
		
		private void _addButtons(int p_Row) {
			
			// Save cancel buttons
			DialogOptionsPanel l_SaveCancelPanel = new DialogOptionsPanel("Save");
			// A weighty of 1.0 with a SOUTHEAST anchor gives this row the extra vertical space and
			// keeps the buttons at the bottom right.
			m_Container.add(l_SaveCancelPanel, new GridBagConstraints(0, p_Row,
					1, 1, 1.0, 1.0, GridBagConstraints.SOUTHEAST,
					GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0,
					0));

			l_SaveCancelPanel.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent p_Event){
					// The event source is the options panel itself, and its isApproved tells Save
					// apart from cancel.
					DialogOptionsPanel l_SaveCancelPanel = (DialogOptionsPanel) p_Event.getSource();
					m_SaveTIFF = l_SaveCancelPanel.isApproved();
					// Hiding rather than disposing keeps the dialog's state readable through the
					// getters.
					setVisible(false);
				}

			});
			
		}
		
}
