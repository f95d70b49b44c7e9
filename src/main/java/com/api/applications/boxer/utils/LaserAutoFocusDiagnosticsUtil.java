package com.api.applications.boxer.utils;

import com.api.applications.boxer.data.imagestack.AcquisitionSessionManager;
import com.api.framework.util.Debug;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.managers.ScanManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class is responsible to dump Laser Auto Focus diagnostics based on the event occured.
 */ 
public class LaserAutoFocusDiagnosticsUtil implements ImageAcquirationEventListener
{
	/**
	 * Lazy singleton without synchronization; two threads calling getSharedInstance at the same
	 * time can each create an instance.
	 */
	private static LaserAutoFocusDiagnosticsUtil s_LafDiagnostics = null; 
	public static String LAF_DIAGNOSTICS_FILENAME = "LAFDiagnostics.csv";
	
	/**
	 * getSharedInstance:
	 * This is a singleton class. 
	 * Use this method to get the shared (and only) instance of this class. 
	 * 
	 * @return The shared (and only) instance of this class
	 */	  
	public static LaserAutoFocusDiagnosticsUtil getSharedInstance() 
	{
		if (null == s_LafDiagnostics)
		{
			s_LafDiagnostics = new LaserAutoFocusDiagnosticsUtil();
		}
		return s_LafDiagnostics;
	}	 	
	
	private LaserAutoFocusDiagnosticsUtil()
	{
	}
	
	/* (non-Javadoc)
	 * @see com.api.icsconnector.events.ImageAcquirationEventListener#imageAcquirationStatusChanged(com.api.icsconnector.events.ImageAcquirationEvent)
	 */
	@Override
	public void imageAcquirationStatusChanged(ImageAcquirationEvent imageAcquirationEvent) 
	{
        // Only a laser auto focus finish event with reason 6 writes a trace file; all other events
        // are ignored.
        if (ImageAcquirationEvent.EID_FINISH_LASER_AUTO_FOCUS == imageAcquirationEvent.getEventID() && 
        	ImageAcquirationEvent.LAF_SOURCE_PS_SCAN == imageAcquirationEvent.getReason())
        {
			// If we reach this point in the code we have some diagnostics to report. We need to find out the file name and open the stream to that file 
			FileOutputStream fos = null;
			// Starts empty so the warning below can still print a name if the failure happens
			// before the name is built.
			String wellPostScanFileName = "";
			try
			{
				String lafTrace = new String(ScanManager.getSharedInstance().getICCommands().getLastLafTrace());
				String headerInfo = "\nWellId," + imageAcquirationEvent.getCurrentWellInfo().getWellID() +
									"\nField," + String.format("%d", Integer.valueOf(imageAcquirationEvent.getCurrentFieldIndex())) + 
									"\nTimePoint," + String.format("%d", Integer.valueOf(imageAcquirationEvent.getTimePointIndex())) + 
									"\n" + lafTrace;
				wellPostScanFileName = AcquisitionSessionManager.getSharedInstance().generateLAFTiffName(imageAcquirationEvent.getCurrentWellInfo(), 
																										ScanManager.getSharedInstance().getScannerImage());
				// The suffix is added to the generated LAF TIFF name, so each well, field and time
				// point gets its own trace file next to its image.
				wellPostScanFileName += ".laf_trace.csv";
					
				// false overwrites any earlier trace with the same name instead of appending to
				// it.
				fos = new FileOutputStream(wellPostScanFileName, false);	
				
				// Written with the platform default charset.
				fos.write(headerInfo.getBytes());	
				fos.close();
			} 
			catch (Exception ex) 
			{
				Debug.warn(this, "Failed to write data LAF diagnostics: " + wellPostScanFileName, ex);
			}
			finally
			{
				// Closing a second time after a successful write is harmless; this call is there
				// for the case where write fails.
				try 
				{
					if (null != fos)
					{
						fos.close();
					}
				}
				catch (IOException ex) 
				{
				}
			}
        }
	}
}
