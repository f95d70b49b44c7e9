/*
 * Abstract base for the event cards: a JPanel holding its parent panel, with abstract methods to
 * bind a tree node's event and to lock or unlock editing.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling;

import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;

import javax.swing.JPanel;

/**
 *  Abstract card shown in the LiquidHandingCardPanel.
 */
public abstract class LiquidHandlingCard extends JPanel
{
    // Parent panel that owns this card.
    protected LiquidHandingCardPanel m_ParentPanel = null;

    //*************************************************************************************    
    public LiquidHandlingCard(LiquidHandingCardPanel _parent)
    {
        // Assigned before any subclass constructor body runs, so subclasses can use the parent
        // during construction, as EventAspirateCard does to fill its plate list.
        m_ParentPanel = _parent;
    } /* LiquidHandlingCard() */

    //*************************************************************************************    
    public abstract void updateGuiInfoFromIndexTreeNode(LiquidHandingIndexTreeNode _indexNode);

    //*************************************************************************************    
    public abstract void lockUI();

    //*************************************************************************************    
    public abstract void unlockUI();
} /* class LiquidHandlingCard */
