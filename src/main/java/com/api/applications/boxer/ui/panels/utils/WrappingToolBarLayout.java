package com.api.applications.boxer.ui.panels.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * This is a layout that lays components left-right-top-bottom.  If there is not enough
 * width horizontally, it will wrap around.
 *
 */
public class WrappingToolBarLayout implements          LayoutManager2 {
   
   public WrappingToolBarLayout() {}

   public void addLayoutComponent(String s, Component component) {}

   public void removeLayoutComponent(Component component) { }
   
   public Dimension preferredLayoutSize(Container container) {
      return _doLayout(container, false);
   }
   
   public Dimension minimumLayoutSize(Container container) {
      // The minimum is one component wide and one row tall, so the container can shrink to a
      // single column.
      return new Dimension(_getMaxComponentWidth(container), _getMaxComponentHeight(container));
   }
   
   public void layoutContainer(Container container) {
      _doLayout(container, true);
   }
   
   public void addLayoutComponent(Component component, Object o) {}
   
   public Dimension maximumLayoutSize(Container container) {
      // The fixed 5000x5000 maximum does not depend on the container or its components.
      return new Dimension(5000,5000);
   }
   
   public float    getLayoutAlignmentX(Container c) { return(0); }
   public float    getLayoutAlignmentY(Container c) { return(0); }
   public void   invalidateLayout(Container c) {}

   
   /**
    * Compute the layout and if place is true, place the components
    * @param container
    * @param place if true components are placed.
    * @return the desired size.
    */
   private Dimension _doLayout(Container container, boolean place) {
      Insets insets = container.getInsets();
      insets.left += 10;
      int maxHeight = _getMaxComponentHeight(container);
      boolean wrapped = false;

      // Width available for a row, measured from the container's current size; before the
      // container is sized there is no row limit, so every component goes on one row.
      int maxWidth = container.getSize().width > 0
            ? container.getSize().width - insets.left - insets.right : Integer.MAX_VALUE;
      int currXLoc = insets.left;
      int currYLoc = insets.top;
      int newXLoc = currXLoc;

      for (Component nextComponent : container.getComponents()) {
         if (!nextComponent.isVisible()) {
            continue;
         }
         Dimension d = nextComponent.getPreferredSize();
         newXLoc = currXLoc + d.width;
         // Wrap when this component's right edge would pass the usable width; a component wider
         // than a whole row still goes on its own row and overflows it.
         if (newXLoc > maxWidth) {
            currXLoc = insets.left;
            newXLoc = currXLoc + d.width;
            // Every row is exactly maxHeight tall, whatever the components in it measure, so rows
            // line up even when heights differ.
            currYLoc += maxHeight;
            wrapped = true;
         }
         if (place) {
            nextComponent.setSize(d);
            int offset = 0;
            if (d.height < maxHeight) {
               // Centre shorter components vertically within the row height; for example a
               // 20-pixel button in a 30-pixel row gets an offset of 5.
               offset = (maxHeight - d.height) / 2;
            }
            nextComponent.setLocation(currXLoc, currYLoc + offset);
         }
         currXLoc = newXLoc;
      }
      // Once any wrap happens the reported width is the full usable width, otherwise it is the
      // right edge of the last visible component; the height counts every row.
      return new Dimension(wrapped ? maxWidth : newXLoc, currYLoc + maxHeight);
   }

   /**
    * Get the maximum height of a tool bar button
    * @param container
    * @return maximum height
    */
   private int _getMaxComponentHeight(Container container) {
      Insets insets = container.getInsets();
      // The left-inset adjustment here does not affect the result, since only top and bottom are
      // used below.
      insets.left += 10;
      // Hidden components are counted too, so the row height holds steady when components are
      // shown or hidden.
      int maxHeight = 0;
      int heightAdd = insets.top + insets.bottom;
      for (Component nextComponent : container.getComponents()) {
         maxHeight = Math.max(maxHeight, nextComponent.getPreferredSize().height + heightAdd);
      }
      return maxHeight;
   }

   /**
    * Get the maximum width of a tool bar button
    * @param container
    * @return maximum width
    */
   private int _getMaxComponentWidth(Container container) {
      Insets insets = container.getInsets();
      insets.left += 10;
      // The minimum width never drops below 32, even for an empty container.
      int maxWidth = 32;
      // The top and bottom insets are added to the width here, just as they are added to the
      // height in _getMaxComponentHeight.
      int widthAdd = insets.top + insets.bottom;
      for (Component nextComponent : container.getComponents()) {
         maxWidth = Math.max(maxWidth, nextComponent.getPreferredSize().width + widthAdd);
      }
      return maxWidth;
   }
}
