/*
 * Describes where a scan run comes from, as one of four ScanSource values, along with the folders
 * and origination it uses, on top of the annotation options inherited from IRunTiffNamingOptions.
 */
package com.api.applications.boxer.ui.components.userdefined;

/**
 *  Describes the source and folders of a scan run.
 */

	public interface IRunScanSource extends IRunTiffNamingOptions{
		
		// **********************************************************************
		// Support Types
		// **********************************************************************
		public enum ScanSource{ USER, REVIEWSCAN,MINIWITHSAVE, MINI } 
		
		// **********************************************************************
		// Interface methods
		// **********************************************************************
		public ScanSource getScanSource();
		public String getFolderStyle();
		public String getDataFolder();
		public String getBaseFolder();
		public String getReviewScanFolder();
		public String getFixedUpReviewScanFolder();
		public String getOrigination();
		
		}
