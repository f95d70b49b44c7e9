/*
 * Declares the experiment-side hooks that a processing job calls with a well's row label, column,
 * excitation filter index, field, z and time indices. They return output file paths and a job
 * title, and they report a generated image or a cancelled or failed job. DeconvolutionManager uses
 * getOutputImageFilePath to build each queued job's TIFF path list and getJobTitle to name the
 * job.
 */
package com.api.icsconnector.interfaces;

import com.api.applications.boxer.data.imagestack.Image;

public interface IExperiment {

	/**
	 * DeconvolutionManager calls this once with zStack 0 for a SignalMax job, or once per z slice
	 * for a 3D job, passing deconRequired as false each time.
	 */
	public String getOutputImageFilePath(
		String wellRowLabel,
		boolean deconRequired,
		int wellCol,
		int exFilter,
		int field,
		int zStack,
		int timePoint,
		long measurementTime_ms,
		long plateScanDT,
		int numberOfFieldsInWell,
		int numberOfZStack,
		String exFilterName,
		String emFilterName,
		int imageType);

	public String getOriginalDVImageFilePath(
		String wellRowLabel,
		int wellCol,
		int exFilter,
		int field,
		int zStack,
		long measurementTime_ms,
		int numberOfFieldsInWell,
		String exFilterName,
		String emFilterName,
		int imageType);

	public void finishGenerateOutputImageFile(
		String wellRowLabel,
		boolean deconRequired,
		String filePath,
		int wellCol,
		int exFilter,
		int field,
		int zStack,
		int timePoint,
		int numberOfFieldsInWell,
		int numberOfZStack,
		String exFilterName,
		String emFilterName,
		float minIntensity,
		float maxIntensity,
		float currentWavelength,
		float gamma,
		float offset,
		float scale,
		float brightness
		);

	public void finishGenerateOutputImageFile(Image image);

	/**
	 * Called only while the manager has a current experiment, and its result becomes the queued
	 * job's title.
	 */
	public String getJobTitle(
			String wellRowLabel,
			int wellCol,
			int exFilter,
			int field,
			int timePoint,
			long measurementTime_ms,
			long plateScanDT,
			int numberOfFieldsInWell,
			String exFilterName,
			String emFilterName,
			int imageType
			);

	public void jobCancelled(
			 String wellRowLabel,
			 int wellCol,
			 int exFilter,
			 int field,
			 int zStack,
			 int timePoint,
			 String exFilterName,
			 String emFilterName
			);

	public void jobFailed(
			 String wellRowLabel,
			 int wellCol,
			 int exFilter,
			 int field,
			 int zStack,
			 int timePoint,
			 String exFilterName,
			 String emFilterName
			);

}
