/*
 * Card for a flush event that only draws a titled border and has no editing widgets; its update,
 * lock and unlock methods are empty, so binding it to a tree node or locking it changes nothing.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling;

import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;

import javax.swing.BorderFactory;

/**
 *  Card showing Flush parameters.
 */
public class EventFlushCard extends LiquidHandlingCard
{
    //*************************************************************************************
    public EventFlushCard(LiquidHandingCardPanel _parent)
    {
        super(_parent);
        // The compound border puts a 2-pixel empty margin inside the titled border, matching the
        // other event cards.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Flush Parameters"), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    } /* EventFlushCard() */ 

    //*************************************************************************************    
    @Override
    public void updateGuiInfoFromIndexTreeNode(LiquidHandingIndexTreeNode _indexTree)
    {
    } /* updateGuiInfoFromIndexTreeNode() */

    //*************************************************************************************    
    @Override
    public void lockUI()
    {
    }

    //*************************************************************************************    
    @Override
    public void unlockUI()
    {
    }
} /* class EventFlushCard */
