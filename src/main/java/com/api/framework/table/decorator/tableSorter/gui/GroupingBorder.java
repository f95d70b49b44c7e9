package com.api.framework.table.decorator.tableSorter.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Draws a line on the right and bottom edges of a table cell.
 */
final class GroupingBorder implements Border
{
  /**
   * STRONG draws a dark bottom line and WEAK draws a light one. The right-hand line is always
   * dark.
   */
  public static final int STRONG = 0;
  public static final int WEAK = 1;

  private static final Insets SINGLE_WIDTH_INSETS = new Insets(1, 1, 1, 1);

  /**
   * The colours are read once, when the class loads, so a later look-and-feel change does not
   * update them.
   */
  private static final Color DARK_BORDER = UIManager.getColor("Table.gridColor").darker();

  private static final Color LIGHT_BORDER = UIManager.getColor("Table.gridColor").brighter();

  private static final float[] DASH_STROKE = { 3f, 3f };

  private int m_strength;

  private boolean m_hasFocus;

  /**
   * Constructs a new instance.
   */
  public GroupingBorder()
  {
  }

  public void setStrength(int value)
  {
    m_strength = value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Insets getBorderInsets(Component c)
  {
    return SINGLE_WIDTH_INSETS;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isBorderOpaque()
  {
    return false;
  }

  public void setHasFocus(boolean value)
  {
    m_hasFocus = value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
  {
    Color originalColor = g.getColor();
    Rectangle originalClip = g.getClipBounds();
    // The clip is enlarged before drawing, because lines at x+w and y+h lie just outside the cell.
    // The original clip is restored at the end.
    _resetClip(g);

    // Paint the right-hand line
    g.setColor(DARK_BORDER);
    g.drawLine(x + w, y, x + w, y + h);  //right

    // Paint the bottom line
    if (m_strength == WEAK) {
      g.setColor(LIGHT_BORDER);
    }
    g.drawLine(x, y + h, x + w - 1, y + h);  //bottom

    // Paint the focus border
    if (m_hasFocus) {
      _paintFocus((Graphics2D)g, x, y, w, h);
    }

    g.setColor(originalColor);
    g.setClip(originalClip);
  }

  /**
   * Since we'll be drawing a line on the right edge and
   * bottom edge of the cell, we need to increase the graphics
   * context's clipping rectangle.
   *
   * @param g the graphics context whose clip is enlarged
   */
  private void _resetClip(Graphics g)
  {
    // getClipBounds returns a new rectangle, so enlarging it does not change the clip until
    // setClip is called. A graphics context with no clip returns null here.
    Rectangle clip = g.getClipBounds();
    clip.width++;
    clip.height++;
    g.setClip(clip);
  }

  /**
   * Paints a focus rectangle.
   *
   * @param g the graphics context into which the focus rectangle
   * will be painted
   * @param x the x-coordinate of the rectangle
   * @param y the y-coordinate of the rectangle
   * @param w the width of the rectangle
   * @param h the height of the rectangle
   */
  private void _paintFocus(Graphics2D g, int x, int y, int w, int h)
  {
    // The stroke is set on the caller's graphics and is not restored afterward.
    g.setStroke(
      new BasicStroke(
        1,
        BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_BEVEL,
        1,
        DASH_STROKE,
        0)
    );
    g.setColor(UIManager.getColor("Table.focusCellForeground"));
    g.drawRect(x, y, w-1, h-1);
  }

}
