/*
 * Shows a fixed card of three instruction labels in one left-aligned column. It holds no editable
 * state, so node updates, lock and unlock all do nothing.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.liquidhandling;

import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class RootEmptyCard extends LiquidHandlingCard {

   public RootEmptyCard(LiquidHandingCardPanel parent) {
      super(parent);
      setLayout(new GridBagLayout());
      
      IUIStatusLabel label1 = new IUIStatusLabel("Right click the root node of the index tree to add a new operation.");
      IUIStatusLabel label2 = new IUIStatusLabel("Right click on operations to add events.");
      IUIStatusLabel label3 = new IUIStatusLabel("Every operation must have least one event.");
      
      int gridy = 0;
      add(label1, new GridBagConstraints(0, gridy, 1,1,0,0,GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(1,1,1,1), 0,0));
      
      // gridy steps by 2, which puts the labels in rows 0, 2 and 4 and leaves rows 1 and 3 empty.
      gridy+=2;
      add(label2, new GridBagConstraints(0, gridy, 1,1,0,0,GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(1,1,1,1), 0,0));
      
      gridy+=2;
      add(label3, new GridBagConstraints(0, gridy, 1,1,0,0,GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(1,1,1,1), 0,0));
   }

   /**
    * Nothing on this card depends on the node, so there is nothing to refresh.
    */
   @Override
   public void updateGuiInfoFromIndexTreeNode(LiquidHandingIndexTreeNode node) {
   }

   @Override
   public void lockUI() {
   }

   @Override
   public void unlockUI() {
   }
}
