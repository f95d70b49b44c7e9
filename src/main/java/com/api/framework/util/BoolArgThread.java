package com.api.framework.util;

/**
 * A Thread that carries one boolean fixed at construction.
 */
public class BoolArgThread extends Thread
{
    boolean m_BoolArg;

    /**
    *
    * @param b
    *        The boolean argument for this thread
    */
    public BoolArgThread( boolean b)
    {
        m_BoolArg = b;
    }

    /**
    * @return the boolean argument
    */
    public boolean getBoolArg()
    {
        return m_BoolArg;
    }


}
