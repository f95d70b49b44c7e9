/*
 * Collects circles and crosshair lines, drawn in one color, as java.awt shapes. getShapes returns
 * the live list that the add methods append to.
 */
package com.api.scripting.impl;

import com.api.scripting.IJyShapeModel;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.List;

public class JyShapeModel implements IJyShapeModel
{
    private Color m_Color;
    private List<Shape> m_Shapes;

    public JyShapeModel(Color c)
    {
        m_Color = c;
        m_Shapes = new ArrayList<>();
    }


    @Override
    public void addCircle(int centerX, int centerY, int diameter)
    {
        // diameter/2 is integer division. Diameter 5 gives a bounding box starting at centerX-2
        // with width 5, so the circle's true center sits half a unit right and down.
        m_Shapes.add(new Ellipse2D.Double(centerX-diameter/2,centerY-diameter/2,diameter,diameter));
    }

    @Override
    public void addCrosshair(int centerX, int centerY, int diameter)
    {
        m_Shapes.add(new Line2D.Double(centerX-diameter/2,centerY,centerX+diameter/2,centerY));
        m_Shapes.add(new Line2D.Double(centerX,centerY-diameter/2,centerX,centerY+diameter/2));
    }

    @Override
    public java.util.List<Shape> getShapes()
    {
        return m_Shapes;
    }

    @Override
    public Color getColor()
    {
        return m_Color;
    }

    }
