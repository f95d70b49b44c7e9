package com.api.applications.boxer.utils;

import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;

/**
 * Names the camera the instrument reports.
 */
public class CameraNameUtility
{
	/**
	 * @param useCCDNameIfUnnamed when the camera reports no name, return its CCD name instead
	 * @return the camera name reported by the scanner, trimmed; "" when there is none
	 */
	public static String findCameraNameFromScanner(boolean useCCDNameIfUnnamed)
	{
		ICCamera camera = ICScanner.getSharedInstance().getCamera();
		String name = camera != null ? camera.getCameraName() : null;
		if ((name == null || name.trim().length() == 0) && useCCDNameIfUnnamed && camera != null)
		{
			name = camera.getCCDName();
		}
		return name != null ? name.trim() : "";
	}
}
