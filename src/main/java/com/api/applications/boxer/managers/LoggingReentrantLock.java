package com.api.applications.boxer.managers;

import com.api.framework.util.Debug;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Reentrant lock that logs acquiring, acquired and released events.
 */
public class LoggingReentrantLock
        extends ReentrantLock {

    /**
     * Lock name, used for log output purposes.
     */

    private String m_Name;


    /**
     * Constructor with the given name.
     *
     * @param fair passed through to super class.
     * @param name name of this instance for use in
     *              debugging/logging.
     */

    public LoggingReentrantLock( boolean fair, String name ){

        // A fair lock grants access in arrival order; every shared lock in ConcurrencyManager is
        // made fair.
        super( fair );

        m_Name = name;

    }

    /**
     * Named argument form, for external identifier.
     *
     */

    public void lock( String lockId ){

        // Logged before blocking, so an "acquiring" line with no matching "acquired" points to a
        // thread stuck waiting.
        Debug.info( "" + m_Name + ": acquiring : " + lockId );

        super.lock();

        Debug.info( "" + m_Name + ": acquired : " + lockId );

    }

    /**
     * Named argument form, for external identifier.
     *
     */

    public void unlock( String lockId ){

        // Released before logging; throws IllegalMonitorStateException if the calling thread does
        // not hold the lock, and then nothing is logged.
        super.unlock();

        Debug.info( "" + m_Name + ": released : " + lockId );

    }
}
