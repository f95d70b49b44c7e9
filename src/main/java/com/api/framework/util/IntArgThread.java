/*
 * Named thread carrying a single int, set once at construction and read back through getIntArg.
 */
package com.api.framework.util;

public class IntArgThread extends Thread
{
    private int m_IntArg;


    public IntArgThread(String threadName, int aIntArg)
    {
        super(threadName);
        m_IntArg = aIntArg;
    }


    public int getIntArg()
    {
        return m_IntArg;
    }
}
