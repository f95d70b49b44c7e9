/*
 * Abstract base panel for one card in the device manager. It stores the main window, the owning
 * device manager UI and the card's name, and gives each card a BorderLayout and no visible border.
 * Subclasses fill in the content and implement commit.
 */
package com.api.applications.boxer.ui.panels.devicemanager;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This class represents a card in the device manager main panel
 */
public abstract class DeviceCard extends JPanel
{
    public static int DEFAULT_WIDTH = 200;
    public static int DEFAULT_HEIGHT = 200;
    /**
     * Built once, when the class loads, from the two defaults, so a later change to DEFAULT_WIDTH
     * or DEFAULT_HEIGHT does not change this Dimension.
     */
    public static Dimension DEFAULT_DIMENSION = new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);

    //properties
    private BoxerAppWindow m_MainFrame = null;
    /**
     * Protected, unlike the other two fields, so subclasses can call back into the owning device
     * manager UI.
     */
    protected IDeviceManagerUI m_ParentInternalFrame = null;
    private String m_CurrentCardName = null;

    public DeviceCard(BoxerAppWindow frame, IDeviceManagerUI intFrame, String cardName)
    {
        m_MainFrame = frame;
        m_ParentInternalFrame = intFrame;

        m_CurrentCardName = cardName;


        // Two empty borders combined leave no visible border and no extra insets.
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(),
            BorderFactory.createEmptyBorder()
        ));

        setLayout(new BorderLayout());
    }

    /**
     * Get the current card name.
     * @return The card name.
     */
    public String getCurrentCardName()
    {
        return m_CurrentCardName;
    }

    /**
     * Commit changes
     */
    public abstract void commit();

}
