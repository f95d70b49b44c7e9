/*
 * Renders combo box list cells with one reused opaque JLabel, taking colors from the list's
 * selection or normal palette. ComboBoxItem values use the look-and-feel label colors, with
 * disabled items grayed and given the unselected background. A null value shows empty text with a
 * blank 14-pixel-high icon so the row keeps its height.
 */
package com.api.ui.renderers;

import com.api.ui.components.ComboBoxItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ComboBoxListRenderer
    extends JLabel
    implements ListCellRenderer {

    public ComboBoxListRenderer() {
        super();
        // Without opacity the label would not paint the background colors chosen per cell.
        setOpaque(true);
        setBorder(new EmptyBorder(1, 1, 1, 1));
    }

    public Component getListCellRendererComponent(JList list
                                                  , Object value, int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {

        String label = null;

        Color foreGroundColor = null;
        Color backGroundColor = null;

        if (isSelected) {
            foreGroundColor = list.getSelectionForeground();
            backGroundColor = list.getSelectionBackground();
        }

        else {
            foreGroundColor = list.getForeground();
            backGroundColor = list.getBackground();
        }

        setFont(list.getFont());

        if (value != null) {

            if (value instanceof ComboBoxItem) {

                // Overrides the selection foreground, so an enabled ComboBoxItem keeps the label
                // color even when selected.
                foreGroundColor = UIManager.getColor("Label.foreground");

                ComboBoxItem comboItem = (ComboBoxItem) value;

                // Set colors for Disabled items.

                if (comboItem.isEnabled() == false) {
                    foreGroundColor = UIManager.getColor(
                        "Label.disabledForeground");
                    // Disabled items never show the selection background.
                    backGroundColor = list.getBackground();

                }

                label = comboItem.toString();
                setText(label);
            }
            else if (value instanceof String) {
                label = (String) value;
                setText(label);
            }
            else {
                label = value.toString();
                setText(label);
            }

        }
        else {
            setText("");
            //Add a blank image, to set the height of the item.
            int imageHeight = 14;
            // A one-pixel-wide white image supplies a height of 14, since empty text alone would
            // collapse the row.
            BufferedImage image = new BufferedImage(1, imageHeight,
                BufferedImage.TYPE_INT_ARGB);

            for (int i = 0; i < imageHeight; i++) {
                image.setRGB(0, i, Color.white.getRGB());

            }
            setIcon(new ImageIcon(image));

        }

        setBackground(backGroundColor);
        setForeground(foreGroundColor);

        // The same instance serves every cell, so each call must reset text and colors.
        return this;
    }

}
