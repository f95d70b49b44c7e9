/*
 * Renders combo box cells with the default renderer, and while a cell is drawn sets the list's
 * tooltip to the string at that cell's index in the list given to setTooltips.
 */
package com.api.applications.boxer.ui.components.userdefined;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;

public class ComboboxToolTipRenderer extends DefaultListCellRenderer {

   ArrayList<String> tooltips;

   @Override
   public Component getListCellRendererComponent(
       JList list, Object value, int index,
       boolean isSelected, boolean cellHasFocus) {

	   JComponent comp = (JComponent) super.getListCellRendererComponent(list,
            value, index, isSelected, cellHasFocus);

      // Index -1 (the closed box's own cell), a null value, or tooltips not yet set all skip the
      // tooltip. The tooltips list must cover every row index.
      if (-1 < index && null != value && null != tooltips) {
         list.setToolTipText(tooltips.get(index));
      }
      return comp;
   }

   public void setTooltips(ArrayList<String> tooltips) {
      this.tooltips = tooltips;
   }

}
