/*
 * A point given as an offset from a well's center, which keeps both the offset and the absolute
 * position it yields.
 */
package com.api.scripting.impl;

import com.api.scripting.IJyPointInWell;
import com.api.scripting.IJyWell;

public class JyPointInWell extends JyPointAbs implements IJyPointInWell
{
    final IJyWell    m_Well;
    final double     m_XOffset;
    final double     m_YOffset;

    public JyPointInWell(IJyWell well, double XOffset, double YOffset)
    {
        // The absolute position is computed once from the well center at this moment: center
        // (1000, 500) with offset (-20, 30) gives (980, 530).
        super(well.getCenterPositionX() + XOffset, well.getCenterPositionY() + YOffset);
        m_Well = well;
        m_XOffset = XOffset;
        m_YOffset = YOffset;
    }

    public IJyWell   getWell()    { return m_Well; }
    public double    getXOffset() { return m_XOffset; }
    public double    getYOffset() { return m_YOffset; }
}
