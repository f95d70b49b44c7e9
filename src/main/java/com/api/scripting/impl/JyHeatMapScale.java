/*
 * Holds the placement, style, orientation and the value-to-color and value-to-label stops of a
 * heat-map scale. Stops are added with addColor and addLabel and read back as entry sets, in the
 * order their values were first added.
 */
package com.api.scripting.impl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JyHeatMapScale implements IJyHeatMapScale, Cloneable
{
    private Point m_Origin;
    private Dimension m_Size;
    private Style m_Style;
    private Orientation m_Orientation;
    /**
     * Keyed by the boxed float value. Adding a value again replaces its color but keeps its first
     * position, since LinkedHashMap keeps insertion order.
     */
    private LinkedHashMap<Float, Color> m_ColorMap;
    private LinkedHashMap<Float, String> m_LabelMap;

    public JyHeatMapScale(Rectangle displayBounds, Style style, Orientation orientation)
    {
        // getLocation and getSize on the Rectangle return new objects, so later changes to
        // displayBounds do not move or resize this scale.
        m_Origin = displayBounds.getLocation();
        m_Size = displayBounds.getSize();
        m_Style = style;
        m_Orientation = orientation;
        m_ColorMap = new LinkedHashMap<Float,Color>();
        m_LabelMap = new LinkedHashMap<Float,String>();
    }

    @Override
    public Object clone()
    {
        // Going through a new Rectangle gives the copy its own Point and Dimension instead of
        // sharing this scale's.
        JyHeatMapScale result = new JyHeatMapScale(new Rectangle(m_Origin,m_Size),m_Style,m_Orientation);

        // shallow copy: the map entries are shared with the original
        result.m_ColorMap = new LinkedHashMap<Float,Color>();
        result.m_ColorMap.putAll(m_ColorMap);
        result.m_LabelMap = new LinkedHashMap<Float,String>();
        result.m_LabelMap.putAll(m_LabelMap);

        return result;
    }

    public void addColor(float value, Color color)
    {
        m_ColorMap.put(value, color);
    }

    public void addLabel(float value, String label)
    {
        m_LabelMap.put(value, label);
    }

    @Override
    public Dimension getSize()
    {
        // Returns the stored Dimension itself, so a caller that changes it also resizes this scale
        // for every later read.
        return m_Size;
    }

    @Override
    public Style getStyle()
    {
        return m_Style;
    }

    @Override
    public Point getLocation()
    {
        return m_Origin;
    }

    @Override
    public Orientation getOrientation()
    {
        return m_Orientation;
    }

    @Override
    public Set<Map.Entry<Float, Color>> getColors()
    {
        // A live view of the map: it reflects later addColor calls and iterates in insertion
        // order, not sorted by value.
        return m_ColorMap.entrySet();
    }

    @Override
    public Set<Map.Entry<Float, String>> getLabels()
    {
        return m_LabelMap.entrySet();
    }

    public void setMainLabel(String label)
    {
    }

    public String getMainLabel()
    {
        return "";
    }
}
