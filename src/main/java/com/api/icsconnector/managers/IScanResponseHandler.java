/*
 * Contract for a scan response: a name, the handling work, and process, which runs or schedules
 * that work.
 */
package com.api.icsconnector.managers;

public interface IScanResponseHandler {

    public abstract void handleResponse() throws Exception;

    public abstract String getName();
    
    public void process() throws Exception;
}
