/*
 * Lays out a wavelength tree with Add and Delete buttons below it, and a card area to its right
 * that holds an empty card and a WavelengthDefinitionPanel editor. Both buttons start disabled,
 * and only setActiveButtons enables them; their clicks call the tree panel, which receives this
 * panel at construction. The panel registers with the shared wavelength config as a definition
 * listener when built, and the handler takes no action for any event ID.
 */
package com.api.applications.boxer.ui.frames.devicemanager;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.UserDefinedWavelengthConfigInfo;
import com.api.applications.boxer.ui.panels.devicemanager.UserDefinedWavelengthManagerTreePanel;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.events.WavelengthDefinitionEvent;
import com.api.icsconnector.events.WavelengthDefinitionListener;
import com.api.icsconnector.ui.panels.WavelengthDefinitionPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * UserDefinedWavelengthManagerInternalFramePanel
 * 
 * Shared content panel used by both the Dialog and the InternalFrame
 * implementations of the user-defined wavelength manager, so that each
 * of them only forwards its calls to this panel.
 */
public class UserDefinedWavelengthManagerInternalFramePanel extends JPanel
	implements IUserDefinedWavelengthManagerUI, WavelengthDefinitionListener 
{
    private JPanel m_WorkingPanel;
    private JButton m_AddButton, m_DeleteButton;
    private WavelengthDefinitionPanel m_DefinitionPanel;
    private UserDefinedWavelengthConfigInfo m_UserDefinedWavelengthConfigInfo;
    private UserDefinedWavelengthManagerTreePanel m_TreePanel;
    
    //
    // Constructor / Accessors
    //
    public UserDefinedWavelengthManagerInternalFramePanel() {
		super();
		this.setLayout(new BorderLayout());

    	JPanel treeSide = new JPanel();
    	treeSide.setLayout(new BorderLayout());
    	
    	m_TreePanel = new UserDefinedWavelengthManagerTreePanel(this);
    	// Preferred tree size is 180 by 250.
    	m_TreePanel.setPreferredSize(new Dimension(180, 250 ));
		
    	JPanel bP = new JPanel();
    	m_AddButton = new JButton("Add");
    	m_AddButton.setEnabled(false);
    	m_DeleteButton = new JButton("Delete");
    	m_DeleteButton.setEnabled(false);
    	bP.setLayout(new GridLayout(1,2));
    	bP.add( m_AddButton );
    	bP.add( m_DeleteButton );
    	
    	treeSide.add( bP, BorderLayout.SOUTH );
    	treeSide.add( m_TreePanel, BorderLayout.CENTER );
    	this.add( treeSide, BorderLayout.CENTER );
    	
		m_WorkingPanel = new JPanel();
		m_WorkingPanel.setLayout( new CardLayout());
		JPanel autoPane = new JPanel();
		// The card names "EMPTY" and "EDITOR" must match the names used in showEditor.
		m_WorkingPanel.add("EMPTY", autoPane);
		
		m_DefinitionPanel = new WavelengthDefinitionPanel();
		m_WorkingPanel.add("EDITOR", m_DefinitionPanel);

		// EAST gives the editor its preferred width and leaves the rest to the tree side.
		this.add(m_WorkingPanel, BorderLayout.EAST);

		m_UserDefinedWavelengthConfigInfo = 
			BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo();
		
		// Each panel instance registers itself, so each host that builds a panel adds a listener.
		m_UserDefinedWavelengthConfigInfo.addWavelengthDefinitionEventListener(this);
		
	    m_AddButton.addActionListener(
	    		new ActionListener() { 
	    			public void actionPerformed(ActionEvent ae ) { 
	    				m_TreePanel.addNewWavelength();
	    			} 
	    		} 
	    );

	    m_DeleteButton.addActionListener(
	    		new ActionListener() { 
	    			public void actionPerformed(ActionEvent ae ) { 
	    				m_TreePanel.deleteWavelength();
	    			} 
	    		} 
	    );
	}
    
    //
    // IUserDefinedWavelengthManagerUI
    //
    public void open() {  }

    /**
     * Null shows the blank card. Otherwise the editor card is shown and filled from the
     * wavelength.
     */
    public void showEditor(UserDefinedWavelength wavelength) {
    	if (null == wavelength) {
   			((CardLayout)m_WorkingPanel.getLayout()).show(m_WorkingPanel, "EMPTY");
   		} else {
   			((CardLayout)m_WorkingPanel.getLayout()).show(m_WorkingPanel, "EDITOR");
   			m_DefinitionPanel.update(wavelength);
   		}
	}
    
    public void saveEditor() {
    	if (null == m_DefinitionPanel)
   			return;
    	// Saves only when the name edit commits, so a rejected name leaves the wavelength unsaved.
    	if (m_DefinitionPanel.commitNameEdit()) {
    		m_DefinitionPanel.saveUserDefinedWavelength();
    	}
    }
    
    //
    // WavelengthDefinitionListener
    //
    public void wavelengthDefinitionHandler( WavelengthDefinitionEvent wde )
    {
		// Only a default branch exists, so every event ID falls through with no effect.
		switch (wde.getEventID()) {
			default:
				break;
		}
    }
    
    public void setActiveButtons( boolean bAdd, boolean bDelete )
    {
    	// Enables or disables each button independently.
    	m_AddButton.setEnabled(bAdd);
    	m_DeleteButton.setEnabled(bDelete);
    }
    
}
