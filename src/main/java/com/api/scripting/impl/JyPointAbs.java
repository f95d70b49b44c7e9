/*
 * A serializable point whose X and Y are absolute coordinates, fixed at construction and returned
 * unchanged by the getters.
 */
package com.api.scripting.impl;

import com.api.scripting.IJyPoint;

import java.io.Serializable;

public class JyPointAbs implements IJyPoint, Serializable
{
    final double m_Xabs;
    final double m_Yabs;

    public JyPointAbs(double Xabs, double Yabs)
    {
        m_Xabs = Xabs;
        m_Yabs = Yabs;
    }

    @Override
    public double getX()
    {
        return m_Xabs;
    }

    @Override
    public double getY()
    {
        return m_Yabs;
    }
}
