/*
 * Shows one OptionPanel page at a time from a CardLayout, looking pages up by their option name.
 * addOptionPanel registers each page in the table and adds it to the layout under the same name.
 * showPanel tells the outgoing page it is being hidden, switches the card, then tells the incoming
 * page it is being shown. An optional background colour is applied to the container, the empty
 * fallback page and each page added later.
 */
package com.api.ui.panels;

import com.api.ui.components.OptionPanel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.JPanel;

public class ToolOptionPanel
	extends JPanel
{
     private static final long serialVersionUID = -3731039537149638856L;

     /**
      * Maps option name to page. A later page with the same name replaces the earlier one here.
      */
     private Hashtable<String, OptionPanel>	m_OptionPages;
     private OptionPanel									m_EmptyPanel;
     private CardLayout										m_CardLayout;
     private OptionPanel									m_CurrentPanel;
     private Color													m_BGColor;

     public ToolOptionPanel()
     {
     	_init(null,true);
     }

     public ToolOptionPanel(Color bgColor, boolean isOpaque)
     {
     	_init(bgColor,isOpaque);
     }

     private void _init(Color bgColor, boolean isOpaque)
     {
			m_BGColor=bgColor;
			m_CardLayout=new CardLayout();
			setLayout(m_CardLayout);
			m_EmptyPanel=new OptionPanel("",null, bgColor);
			m_OptionPages=new Hashtable<String, OptionPanel>();
			// Preferred and maximum height are both 30 pixels, so this strip keeps that height in
			// layouts that honour those sizes.
			Dimension dim=new Dimension(-1,30);
			setPreferredSize(dim);
			setMaximumSize(dim);
			if (m_BGColor!=null)
			{
				setBackground(bgColor);
				m_EmptyPanel.setBackground(m_BGColor);
			}

     }

     public void addOptionPanel(OptionPanel optPanel)
     {
     	if (optPanel!=null)
     	{
     		if (m_BGColor!=null)
     			optPanel.setBackground(m_BGColor);
     		// Hashtable throws NullPointerException if the page's option name is null.
     		m_OptionPages.put(optPanel.getOptionName(), optPanel);
     		add(optPanel,optPanel.getOptionName());
     	}
     }

     public OptionPanel getOptionPanel(String panelName)
     {
     	OptionPanel panel=null;
     	panel=m_OptionPages.get(panelName);
     	// Unknown names fall back to the shared empty page, which is never added to the layout, so
     	// callers never get null.
     	if (panel==null)
     		panel=m_EmptyPanel;
			return panel;
     }

     public void showPanel(String panelName)
     {
     	// The outgoing page is told to hide before the lookup. If the name is unknown, no card
     	// switch happens and getCurrentPanel then returns null.
     	if (m_CurrentPanel!=null)
    		m_CurrentPanel.preparePanelForHidding();

     	m_CurrentPanel=m_OptionPages.get(panelName);

     	if (m_CurrentPanel!=null)
     	{
   			m_CardLayout.show(this,panelName);
      	m_CurrentPanel.preparePanelForShowing();
     	}
    }

     public void showPanel(OptionPanel optPanel)
     {
     	if (optPanel!=null)
     		showPanel(optPanel.getOptionName());
     }

     public OptionPanel getCurrentPanel()
     {
     	return m_CurrentPanel;
     }

     public int getItemCount()
     {
     	return m_OptionPages.size();
     }
}
