/*
 * Card for a prime event that only shows a titled border and holds no editing widgets; its update,
 * lock and unlock methods have empty bodies, so selecting a prime node or locking the editor
 * leaves it unchanged.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling;

import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;

import javax.swing.BorderFactory;

/**
 *  Card showing Prime parameters.
 */
public class EventPrimeCard extends LiquidHandlingCard
{
    //*************************************************************************************
    public EventPrimeCard(LiquidHandingCardPanel _parent)
    {
        super(_parent);
        // A 2-pixel empty margin sits inside the titled border, the same framing the other event
        // cards use.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Prime Parameters"), BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    } /* EventPrimeCard() */ 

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
} /* class EventPrimeCard */
