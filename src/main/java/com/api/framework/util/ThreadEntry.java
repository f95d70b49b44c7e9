/*
 * Times one thread's work. start stamps the current time, end takes the finishing time from the
 * caller and stores the difference, and getElapsedTime reports it only once end has run.
 */
package com.api.framework.util;

class ThreadEntry {
    public ThreadEntry(Thread t) {
        m_Thread = t;
    }

    public Thread getThread() {
        return m_Thread;
    }

    public void start() {
        m_Start = System.currentTimeMillis();
    }

    public int end(long time, boolean bPrint) {
        m_End = time;
        m_Total = m_End - m_Start;
        if (bPrint)
            System.out.println(" " + m_Total + "mSec");
        return (int) m_Total;
    }

    public boolean isValid() {
        boolean bResult = false;
        if (m_End != -1L)
            bResult = true;
        return bResult;
    }

    public long getElapsedTime() {
        long lResult = 0L;
        if (isValid())
            lResult = m_Total;
        else
            System.out.println("Invalid Perf Entry");
        return lResult;
    }

    private Thread m_Thread;
    private long m_Start = 0L;
    /**
     * -1 marks an entry whose end has not been called, which isValid checks for.
     */
    private long m_End = -1L;
    private long m_Total = 0L;
}
