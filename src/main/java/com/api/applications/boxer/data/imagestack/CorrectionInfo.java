/*
 * Groups camera offset levels, FFC stack names and a CorrectionList.
 */
package com.api.applications.boxer.data.imagestack;

import java.util.Set;

public class CorrectionInfo
{
	private Set<String> cameraOffset_level;
	private Set<String> ffcStack_name;	
	private CorrectionList correctionList;
}
