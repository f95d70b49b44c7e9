/*
 * Wraps a hardware filter and exposes only its name, which is read from the filter on each call
 * and logged as a one-line XML-like element.
 */
package com.api.scripting.impl_p;

import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICFilter;
import com.api.scripting.IJyFilter;

public class JyFilter implements IJyFilter
{
    private final ICFilter m_Filter;

    public JyFilter(ICFilter m_Filter)
    {
        this.m_Filter = m_Filter;
    }

    @Override
    public String getName()
    {
        return m_Filter.getFilterName();
    }


    @Override
    public void print(int depth)
    {
        Debug.info("<Filter Name=\"" + getName() + "\"/>");
    }
}
