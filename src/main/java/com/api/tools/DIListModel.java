/*
 * Supplies a Swing list of consecutive integer labels, created by the constructor and rewritten in
 * place by setElements.
 */
package com.api.tools;

import javax.swing.AbstractListModel;

class DIListModel extends AbstractListModel
{

    String[] m_headers;

    public DIListModel(int firstValue, int lastValue)
    {
        // lastValue labels are created, counting up from firstValue
        m_headers = new String[lastValue];
        for (int i = 0; i < lastValue; i++)
        {
            m_headers[i] = Integer.toString(i + firstValue);
        }
    }

    public int getSize()
    {
        return m_headers.length;
    }

    public Object getElementAt(int index)
    {
        return m_headers[index];
    }

    /**
     * The array keeps its length, so lastValue must not exceed it.
     */
    public void setElements(int firstValue, int lastValue)
    {
        for (int i = 0; i < lastValue; i++)
        {
            m_headers[i] = Integer.toString(i + firstValue);
        }
    }
}
