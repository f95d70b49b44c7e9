/*
 * Holds a field's X and Y offsets, fixed at construction, and logs them in micrometers.
 */
package com.api.scripting.impl_p;

import com.api.framework.util.Debug;
import com.api.scripting.IJyField;

public class JyField implements IJyField
{
    final double m_XOffset;
    final double m_YOffset;

    public JyField(double xOffset, double yOffset)
    {
        m_XOffset = xOffset;
        m_YOffset = yOffset;
    }

    @Override
    public double getOffsetX()
    {
        return m_XOffset;
    }

    @Override
    public double getOffsetY()
    {
        return m_YOffset;
    }

    @Override
    public void print(int depth)
    {
        // The depth argument is unused.
        Debug.info("<Field OffsetX=\"" + getOffsetX() + "um\" OffsetY=\"" + getOffsetY() + "um\"/>");
    }
}
