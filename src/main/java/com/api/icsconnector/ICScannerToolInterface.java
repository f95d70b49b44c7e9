/*
 * Declares the operations a scanner tool must provide: status messages, in four overloads that
 * optionally add a stack text or main-screen messaging, plus switching offline, clearing,
 * flat-field correction, histogram toggling and scan setup updates, each taking its inputs as
 * parameters.
 */
package com.api.icsconnector;

import com.api.icsconnector.data.ScanSetupInfo;

public interface ICScannerToolInterface {

    public void switchToOffLineMode(boolean acquisitionHasOccured, String message);   
    public void displayStatus(String msg);
    public void displayStatus(String msg, String stack);
    public void displayStatus(String msg, boolean useMainScreenMessaging);
    public void displayStatus(String msg, String stack, boolean useMainScreenMessaging);
    
	public void   clear(boolean postOnAlphaCamView);
    
    public void applyFlatFieldCorrectionFilter(ScanSetupInfo _filterScanSetupInfo);
    public void setHistogramEnabled(boolean _value);
	public void updateScanSetupInfo(ScanSetupInfo _scanSetupInfo);
	  
} // end interface ICScannerToolInterface
