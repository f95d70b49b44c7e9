/*
 * Base for scan response handlers that keep their constructor arguments and a performance mark.
 * process queues the handler on ScanResponseManager when ScanManager uses high-performance
 * threading. Otherwise it runs handleResponse at once on the caller's thread.
 */
package com.api.icsconnector.managers;

import com.api.framework.util.Debug;
import com.api.iwl.util.PerfUtil;

public abstract class DefaultScanResponseHandler implements IScanResponseHandler {

    private Object m_Args[];
    protected PerfUtil.PerfMark m_Pm;
    
    public DefaultScanResponseHandler(Object... args) {
        m_Args = args;
        m_Pm = PerfUtil.getSharedInstance().get(this);
        // getName is abstract and is called during construction, before subclass fields are
        // initialized, so it must not depend on them.
        Debug.info(this.getName() + " created.");
    }

    protected Object[] getArgs() {
        return m_Args;
    }   
    
    public void process() throws Exception {
        if (ScanManager.getSharedInstance().isHighPerformanceThreading()) {
            ScanResponseManager.getInstance().addResponseHandler(this);
        } 
        else {
            handleResponse();
        }
    }
    
    public String getResponse() {
        return null;
    }
    
    public abstract void handleResponse() throws Exception;
    
    public abstract String getName();
}
