package com.api.framework.util;

/**
 * ObjectsArgThread is a thread class; this class creates a thread with multiple Objects as arguments.
 * 
 */
public class ObjectsArgThread extends Thread implements Runnable
{
	/**
	 * Result and throwable are set by the subclass or caller; nothing here synchronizes them, so
	 * readers on another thread rely on join() for visibility.
	 */
	private Object m_Result;
	private Throwable m_Throwable;
	private Object m_ArgObjects[];
	private final int m_NumArgs;

    /**
     * Construct a ObjectsArgThread with the given name and Object arguments.
     * 
     * @param name name of the thread
     * @param args object arguments for the thread
     */
    public ObjectsArgThread(String name, Object... args)
    {
        super(name);
        
        // Initialize args
        if (args != null)
        {
	        // The arguments are copied into a new array, so replacing elements of the caller's
	        // array later has no effect here.
	        m_NumArgs = args.length;
	        m_ArgObjects = new Object[m_NumArgs];
	        for (int i=0; i<m_NumArgs; i++)
				m_ArgObjects[i] = args[i];
        }
        else
        {
        	// m_ArgObjects stays null when args is null; every getter guards on m_NumArgs, so they
        	// return null instead of failing.
        	m_NumArgs = 0;
        }
    }

    
    @Override
    public void run()
    {
    	// Subclass should implement
    }

    
    /**
     * Returns null for n at or past the argument count; a negative n throws
     * ArrayIndexOutOfBoundsException.
     */
    public Object getArg(int n)
    {
    	Object object = null;
    	if (n < m_NumArgs)
    		object = m_ArgObjects[n];
    	
    	return object;
    }
    
    
    /**
     * This annotation sits before the Javadoc rather than after it; the deprecation still applies
     * to the method.
     */
    @Deprecated
    /**
     * Get the first Object argument
     * 
     * @return the first Oject argument
     */
    public Object getObject1Arg()
    {
    	Object object = null;
    	if (m_NumArgs > 0)
    		object = m_ArgObjects[0];
    	
    	return object;
    }	

    
    @Deprecated
    /**
     * Get the second Object argument
     * 
     * @return the second Oject argument
     */
    public Object getObject2Arg()
    {
    	Object object = null;
    	if (m_NumArgs > 1)
    		object = m_ArgObjects[1];
    	
    	return object;
    }	

    
    @Deprecated
    /**
     * Get the third Object argument
     * 
     * @return the third Oject argument
     */
    public Object getObject3Arg()
    {
    	Object object = null;
    	if (m_NumArgs > 2)
    		object = m_ArgObjects[2];
    	
    	return object;
    }


    /**
     * Get the result of the ObjectsArgThread, this is typically code Object used to identify the result of the thread
     * 
     * @return Object representing current result of the thread
     */
    public Object getResult()
    {
        return m_Result;
    }


    /** 
     * Set the current thread result.
     * 
     * @param result Object representing the result of the thread
     */
    public void setResult(Object result)
    {
        this.m_Result = result;
    }


    /**
     * Get a Throwable representing the exception, error, or throwable cause of stopping this ObjectsArgThread
     * 
     * @return Throwable representing the cause this ObjectsArgThread has stopped
     */
    public Throwable getThrowable()
    {
        return m_Throwable;
    }


    /**
     * Set the Throwable indicating why this ObjectsArgThread has stopped
     * 
     * @param infoObject Throwable causing the error, exception or throwable event
     */
    public void setThrowable(Throwable infoObject)
    {
        this.m_Throwable = infoObject;
    }
}
