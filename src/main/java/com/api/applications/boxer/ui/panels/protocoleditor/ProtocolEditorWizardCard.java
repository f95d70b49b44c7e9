/*
 * Serves as the abstract base for one step panel of the protocol wizard. It holds the card's own
 * name, the names of its previous and next cards, and the captions for the navigation buttons.
 * next and previous ask the parent wizard UI to show the neighbouring card by name. Subclasses
 * copy values between the protocol and their widgets and lock or unlock their controls.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * A card to be added to the ProtocolEditorWizardPanel that represents a step in
 * the protocol wizard.
 */
public abstract class ProtocolEditorWizardCard extends JPanel
{
    /**
     * Sizes in pixels that subclasses can use; the SDI plate table is 100 pixels shorter than the
     * standard one.
     */
    public static Dimension PROTOCOL_DESC_DIMENSIONS = new Dimension(200, 200);
    public static Dimension PLATE_INFO_TABLE_DIMENSIONS = new Dimension(500, 400);
    public static Dimension PLATE_INFO_TABLE_DIMENSIONS_SDI = new Dimension(500, 300);
    protected BoxerAppWindow m_MainFrame = null;
    protected IProtocolEditorWizardUI m_ParentInternalFrame = null;
    /**
     * This card's own name is the key the wizard uses to show it. The previous and next names stay
     * null until set, which means the card has no neighbour in that direction.
     */
    private String m_CurrentCardName = null;
    private String m_PreviousCardName = null;
    private String m_NextCardName = null;
    private String m_PreviousButtonText = "< Previous";
    private String m_NextButtonText = "Next >";
    protected String m_Description = "";
    private Border m_EmptyBorder;

    public ProtocolEditorWizardCard(BoxerAppWindow mainFrame, IProtocolEditorWizardUI protocolWizardPanel,
        String cardName)
    {
        m_MainFrame = mainFrame;
        m_ParentInternalFrame = protocolWizardPanel;
        m_CurrentCardName = cardName;
        m_EmptyBorder = BorderFactory.createEmptyBorder(5, 2, 0, 2);
        setBorder(m_EmptyBorder);
        setLayout(new BorderLayout());
    }

    /**
     * Fills this card's widgets from the protocol; retrieveProtocolInfoFromGui copies them back
     * the other way.
     */
    public abstract void updateGuiInfoFromProtocol();

    public abstract void retrieveProtocolInfoFromGui();

    public abstract void lockUI();

    public abstract void unlockUI();

    public String getCurrentCardName()
    {
        return m_CurrentCardName;
    }

    public String getPreviousCardName()
    {
        return m_PreviousCardName;
    }

    public void setPreviousCardName(String previousCardName)
    {
        m_PreviousCardName = previousCardName;
    }

    public String getNextCardName()
    {
        return m_NextCardName;
    }

    public void setNextCardName(String nextCardName)
    {
        m_NextCardName = nextCardName;
    }

    public String getPreviousButtonText()
    {
        return m_PreviousButtonText;
    }

    public void setPreviousButtonText(String buttonText)
    {
        m_PreviousButtonText = buttonText;
    }

    public String getNextButtonText()
    {
        return m_NextButtonText;
    }

    public void setNextButtonText(String buttonText)
    {
        m_NextButtonText = buttonText;
    }

    /**
     * With no next name set this does nothing; otherwise the name has to match a card known to the
     * parent wizard UI.
     */
    public void next()
    {
        if (m_NextCardName != null)
            m_ParentInternalFrame.showWizardCard(m_NextCardName);
    }

    public void previous()
    {
        if (m_PreviousCardName != null)
            m_ParentInternalFrame.showWizardCard(m_PreviousCardName);
    }

    /**
     * Always reports 650 by 450 pixels, whatever the card contains.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension(650, 450);
    }

    protected void updateTitleAndDescription()
    {
    }

    public void updateUI()
    {
        // Swing calls this when the look and feel changes; the super call reinstalls the panel's
        // UI delegate.
        super.updateUI();
        @SuppressWarnings("unused")
        Color _fg = UIManager.getColor("text");
        if (_fg == null)
        {
            _fg = Color.white;
        }
    }
}
