/*
 * Draws a fixed-size, rounded mode toggle button whose colours show its enabled and selected
 * state, with centred bold text. The size getters pin it at the shared toolbar button size, and
 * paintComponent paints the whole face itself without calling the superclass painter.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.ui.components.userdefined.ToggleActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.iwl.util.GuiUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * BoxerToolBarModeToggleActionButton
 * Specialized toggle action button for the modes used in this application.
 */
class BoxerToolBarModeToggleActionButton
    extends ToggleActionButton
{
    private static int defWidth          = BoxerToolBarButtonData.defWidth;
    private static int defHeight         = BoxerToolBarButtonData.defHeight;
    private static int defRadius         = BoxerToolBarButtonData.defRoundRadius;
    private static Color activeBackground = new Color(59, 115, 185);
    private static Color activeForeground = Color.white;
    private static Color inactiveBackground = new Color(142, 142, 142);
    private static Color inactiveForeground = new Color(0, 0, 0);
    private static Color disabledBackground = new Color(43, 43, 43);
    private static Color disabledForeground = new Color(119, 119, 119);

    BoxerToolBarModeToggleActionButton(final String text)
    {
        super(text);
        
        setOpaque(true);
        setContentAreaFilled(true);
        
        setRolloverEnabled(false);
        
        setFont(IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_P2));
    }
    
    /**
     * All four size getters return the same box, 120 by 24 with the default values, so a layout
     * that honours minimum and maximum sizes cannot stretch or shrink it.
     */
    public Dimension getSize(){return new Dimension(defWidth, defHeight);}
    public Dimension getPreferredSize(){return new Dimension(defWidth, defHeight);}
    public Dimension getMinimumSize(){return new Dimension(defWidth, defHeight);}
    public Dimension getMaximumSize(){return new Dimension(defWidth, defHeight);}
    
    @Override
    public void paintComponent(final Graphics g)
    {
        GuiUtil.antiAlias(g);
        final Color temp;
        // Disabled overrides selected: a disabled button is dark grey with grey text either way,
        // and enabled ones are blue with white text when selected and grey with black text
        // otherwise.
        temp = (isEnabled() ? (isSelected() ? activeForeground : inactiveForeground) : disabledForeground);
        final Color fg = temp;
        final Color bg = (isEnabled() ? (isSelected() ? activeBackground : inactiveBackground) : disabledBackground);
        
        FontMetrics fm = g.getFontMetrics();
        int stringWidth = fm.stringWidth(getText());
        
        g.setColor(bg);
        g.fillRoundRect(0, 0, defWidth-1, defHeight-1, defRadius, defRadius);

        g.setColor(bg.darker());
        g.drawRoundRect(0, 0, defWidth-1, defHeight-1, defRadius, defRadius);
        
        g.setColor(fg);
        // Example: text 60 pixels wide starts at (120-60)/2 = 30; the baseline is 12 plus the font
        // descent plus 2.
        g.drawString(getText(), (defWidth-stringWidth)/2, defHeight/2 + fm.getDescent() + 2);
    }
}
