package com.api.applications.boxer.utils;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.SavingToNetworkDriveTask;
import com.api.applications.boxer.data.imagestack.Experiment;
import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.data.imagestack.XDCEManagerFactory;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.DeconvolutionJob;
import com.api.icsconnector.data.ReportGenerationJob;
import com.api.icsconnector.data.ReviewScanProtocolJob;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;
import com.api.icsconnector.managers.DeconvolutionManager;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageUtil;
import com.api.image.formats.DeltaVisionImage;
import com.api.image.formats.FileFormat;
import com.api.image.formats.ScannerImage;
import com.api.image.formats.TiffImage;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.attributes.TiffFileAttributesModel;
import com.api.image.formats.codecs.DeltaVisionDecoder;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.tiff.IFDEntry;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.iwl.util.IQueueConsumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;

public class DeconvolutionConsumer implements IQueueConsumer 
{
	public final static String DECONVOLUTION_SUCCESS = "DECON3D: finished";
	
	private BoxerAppWindow m_MainFrame = null;
	private Process m_Process;
	private DeconvolutionJob m_Job = null;
	private StringBuilder m_ProcessOutputInfo;
	private StringBuilder errorBuffer;
	private ScannerImage m_ScannerImage = null;
	private File m_WorkingFolder = null;
	private boolean m_IsInProcess = false;
	private SavingToNetworkDriveTask m_PossibleSavingToNetworkDriveTask = null;
	
	
	public DeconvolutionConsumer(){

		//initialize a ScannerImage with the default scanner frame settings.
		try {
			m_ScannerImage = new ScannerImage(2560, 2160, 1, 1, 1,DataProcessor.DATATYPE_USHORT);
			m_ScannerImage.setDataInverted(false);
		} catch (Exception ex) {
			Debug.warn(this, "Failed to initialize ScannerImage", ex);
		}
	}	
	
	public void setBoxerAppWindow(BoxerAppWindow mainFrame){
		m_MainFrame = mainFrame;
	}
	
	public boolean isJobInProcess(){
		return m_IsInProcess;
	}
	
	@Override
	public void process(Object obj) {
		m_IsInProcess = true;
		m_PossibleSavingToNetworkDriveTask = null;
		try{
			m_Job = (DeconvolutionJob)obj;
			
			BoxerImageProcessEvent tempBoxerImgProcessEvent = null;
			
			if(m_Job.getExperiment() != null){
				m_PossibleSavingToNetworkDriveTask = ((Experiment)m_Job.getExperiment()).getPossibleSavingToNetworkDriveTask();
			}
			
			//Job Type 1. Deconvolution  
			if(m_Job.getJobType() == DeconvolutionJob.JOB_TYPE_PROCESSING){
				
				//if the task was not canceled (by the user), then it must have failed during the
				//creation of the input DV file from the TIFF image list or while running
				//the deconvolution process.
				if(m_Job.getDeconvolutionJobStatus().getStatus() != IProcessingQueueJobStatus.JOB_STATUS_CANCELLED)
					m_Job.getDeconvolutionJobStatus().setStatus(IProcessingQueueJobStatus.JOB_STATUS_IN_PROCESSING);
				
				m_MainFrame.getProcessingQueueInfoDialog().refresh();
				
				// Only the first file name of the job's list is handed to the decoder. Multi-file
				// support is switched on before it so the reader can gather the rest of the stack
				// from that starting file.
				String[][][] filenames = m_Job.getFilenames();
				
				// The shared DeltaVision lock serialises DV file access with other threads. It is
				// released in the finally block, so an exception while building the input file
				// cannot leave it held.
				DeltaVisionDecoder.s_DVLock.lock();
				try{
					TiffImage inputTiffImageStack = new TiffImage();
					inputTiffImageStack.setMultiFileImagesSupported(true);
					inputTiffImageStack.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, filenames[0][0][0]);
					inputTiffImageStack.readMetaData();
					inputTiffImageStack.setChannelLabel(0, (int)m_Job.getCurrentWavelength());
							
					//Copy the information, not the data
					DeltaVisionImage inputDVStack = new DeltaVisionImage();
					// This copies the stack's metadata into the DV model. The pixel data is only
					// streamed across by save5DImage below.
					inputDVStack.copy(inputTiffImageStack);
					 
					inputDVStack.setDestinationDataType(DataProcessor.DATATYPE_USHORT);
										
					//set the lens ID 
					inputDVStack.setLensID((short)m_Job.getLensID());
					// CZT ordering fixes the order in which frames are written to the input DV
					// file that the external process reads.
					inputDVStack.setFrameSequenceOrdering(FiveDImage.FRAME_SEQUENCE_ORDERING.CZT_ORDERING);
					Debug.info("Setting the lens id in the dv file to " + inputDVStack.getLensID() + "...\n");
					
					// The input DV file must be fully written and closed before the external
					// process is started further down. The keep-original copy also reads this
					// file.
					inputDVStack.save5DImage(inputTiffImageStack, null, m_Job.getSourceDVImageFilePath(), null);
					inputTiffImageStack.close();
					inputDVStack.close();
				}finally{
					DeltaVisionDecoder.s_DVLock.unlock();
				}
				
				//check if the user decided to keep the raw dv file
				if(m_Job.shouldKeepOriginalDVFile()){
					//copy the file to the destination folder...
					String destDVPath = ((Experiment)m_Job.getExperiment()).getOriginalDVImageFilePath(
							m_Job.getWellRowLabel(), 
							m_Job.getWellCol(), 
							m_Job.getChannelIndex(), 
							m_Job.getFieldIndex(), 
							m_Job.getTimePointIndex(),
							m_Job.getMeasurementTime_ms(),
							m_Job.getNumberOfFieldsInWell(),
							m_Job.getExFilterName(),
							m_Job.getEmFilterName(),
							m_Job.getImageType());
					
					try{
						BoxerUtil.getSharedInstance().copyFileFast(new File(m_Job.getSourceDVImageFilePath()), new File(destDVPath));
						
						tempBoxerImgProcessEvent = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_DV_IMAGE_FILE_SAVED_SUCCESS, null);
						tempBoxerImgProcessEvent.setImagePath(destDVPath);
						m_MainFrame.notifyBoxerImageProcessEvent(tempBoxerImgProcessEvent);
					}catch(IOException ioe){
						Debug.warn(this, "Failed to copy dv file to destination folder");
					}
				}
				
				// A job found with status 3 at this point is treated as cancelled. The external
				// process is never started, the job's temp files are removed, and any dependent
				// network-save task is marked failed.
				if(m_Job.getDeconvolutionJobStatus() != null && m_Job.getDeconvolutionJobStatus().getStatus() == IProcessingQueueJobStatus.JOB_STATUS_CANCELLED){
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put(XDCEManagerConstants.CURRENT_DECON_JOB_KEY, m_Job);
					args.put(XDCEManagerConstants.CURRENT_STATUS_KEY, (m_Job.getDeconvolutionJobStatus().getStatus()));
					XDCEManagerFactory.getXDCEManager().handleJob(args);
					
					// _clean also deletes the input DV file, so the keep-original copy above must
					// run before this.
					_clean(m_Job);
					
					//mark the dependent saving to network drive task as failed.
					if(m_PossibleSavingToNetworkDriveTask != null){
						m_PossibleSavingToNetworkDriveTask.setParentTaskFinishedSuccessfully(false);
						m_PossibleSavingToNetworkDriveTask.setTaskFailedReason("Parent deconvolution task canceled.");
					}
					
					return;
				}
				
				String command = m_Job.getDeconvolutionCommand();
	
				//append the max memory setting for the job
				String maxMemSetting = DeconvolutionManager.getDeconvolutionMemorySetting(m_Job);
				// The memory setting is appended as the last argument of the command line.
				command += " " + maxMemSetting;
				
				long processStartTimeInMillis = System.currentTimeMillis();
				Debug.info(this, "Deconvolution Command = " + command);
				m_ProcessOutputInfo = new StringBuilder();
							
				//pass the job's temp folder to the deconvolution process
				//through the DV_TMP environment variable.
				String localPath = "DV_TMP=" + m_Job.getSourceDataTempFolder();
				// An env array passed to exec replaces the whole environment of the child process.
				// The deconvolution process therefore sees only DV_TMP, not the parent's
				// variables.
				String[] envp = {localPath};
				m_Process = Runtime.getRuntime().exec(command, envp);
				
				// Standard error is read on its own thread while standard output is read below, so
				// the child cannot stall on a full error pipe either.
				final BufferedReader error = new BufferedReader(new InputStreamReader(m_Process.getErrorStream()));
				final StringBuilder errorLines = new StringBuilder();
				Thread errorReader = new Thread("DeconvolutionErrorStream") {
					public void run() {
						try {
							String errorLine;
							while ((errorLine = error.readLine()) != null)
								errorLines.append(errorLine + "\n");
						} catch (IOException e) {
							Debug.warn(DeconvolutionConsumer.this, "Failed to read the deconvolution error stream", e);
						}
					}
				};
				errorReader.start();
				
				BufferedReader processOutputInfoReader = new BufferedReader(new InputStreamReader(m_Process.getInputStream()));
				String line = null;
				
				// Standard output is read to the end before waitFor, so the child cannot stall on
				// a full output pipe. The loop ends only when the process closes its output.
				while ((line = processOutputInfoReader.readLine ()) != null)
				{
					m_ProcessOutputInfo.append(line + "\n");
				}
				
				// Reset for every job, so a leftover buffer from a previous run is never appended
				// to this job's log.
				errorBuffer = null;
				m_Process.waitFor();
				errorReader.join();

				// Standard error is kept only for a positive exit code. Output on a zero exit is
				// dropped.
				if(m_Process.exitValue() >0)
				{
					//abnormal exit information 
					errorBuffer = new StringBuilder();

					errorBuffer.append("\n=====Abnormal deconvolution process termination with exit code  "
							+ m_Process.exitValue() + "\n");

					errorBuffer.append(errorLines);
					
				}				
							
				processOutputInfoReader.close();
				
				// The error text, if any, is appended after the normal output, so the saved log
				// reads stdout first and stderr last.
				m_ProcessOutputInfo.append(errorBuffer != null ? (CharSequence) errorBuffer : "");
				
				long processFinishedTimeInMillis = System.currentTimeMillis();
				
				Debug.info(this, "\t\nFinished deconvolving: " + (processFinishedTimeInMillis - processStartTimeInMillis) + "\n" + m_ProcessOutputInfo.toString() + "\n");
				
				// Exit code 0 is the only case treated as success. Any other value takes the
				// failure branch, which sets status 2 and notifies the manager.
				if(m_Process.exitValue() == 0){
					
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put(XDCEManagerConstants.CURRENT_DECON_JOB_STACK_KEY, XDCEManagerConstants.CURRENT_DECON_JOB_STACK_KEY);
					
					boolean successfullySavedDeconvolutionQ = true;
					
																	
					DeltaVisionDecoder.s_DVLock.lock();
					try{
						// The output file's format is detected rather than assumed. If it is not
						// recognised, or is not a DeltaVision image, no TIFFs are written and args
						// keeps only its status entries.
						FileFormat ff = ImageUtil.determineImageFileFormat(m_Job.getOutputDVImageFilePath());
						
						DeltaVisionImage d3DImageStack = null;
						if(ff != null){
							FiveDImage fdi = ImageUtil.createImage(ff);
							if(fdi instanceof DeltaVisionImage)
								d3DImageStack = (DeltaVisionImage)fdi;
						}
						
						if(d3DImageStack != null){
							d3DImageStack.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, m_Job.getOutputDVImageFilePath());
							d3DImageStack.readMetaData();
							
							//to save each z stack to separate TIFF file, create a tiffImage 
							//model here and pass to the image save call below.
							TiffFileAttributesModel tiffAttributes = new TiffFileAttributesModel();
							tiffAttributes.setTransformPixelType(DataProcessor.DATATYPE_USHORT);
							tiffAttributes.setTransformScalingMethod(PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE);
							tiffAttributes.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
							
							String[] tiffImageFilePathList = m_Job.getTiffImageFilePathList();
							
							String tiffFilename = null;
							
							//to add the pixel size to the TIFF image being saved.
							double objectiveMagnification = m_Job.getObjectiveMagnification();
							ICCamera camera = ICScanner.getSharedInstance().getCamera();
							
							// A max-signal job writes a single TIFF from the stack's current
							// z-section to the first path in the list. Other image types write one
							// TIFF per z-section.
							if(m_Job.getImageType() == ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX.intValue()){
								//when doing 3D Max Signal images
								if(tiffImageFilePathList[0] != null)
									tiffFilename = tiffImageFilePathList[0];
																
								//create an ROI based on the rolloff of the deconvolution
								RoiBox roiBox = d3DImageStack.createDefaultRoi();
								
								//use the current z-section of the deconvolved stack.
								roiBox.setMinZ(d3DImageStack.getCurrentZSection());
								roiBox.setMaxZ(d3DImageStack.getCurrentZSection());
								
								//crop the border (rolloff) of the deconvolved image.
								int borderRolloff = m_Job.getDeconvolvedImageBorderRolloff(); 
								// The ROI is inclusive of its end pixels, hence the -1. For a
								// 2560-wide image with a rolloff of 32, the kept columns are 32 to
								// 2527, which is 2496 pixels.
								roiBox.setLeft(borderRolloff);
								roiBox.setTop(borderRolloff);
								roiBox.setRight((d3DImageStack.getImageWidth()	- 1) - borderRolloff);
								roiBox.setBottom((d3DImageStack.getImageHeight() - 1) - borderRolloff);
								
								TiffImage currentTiffImage = TiffImage.copy5DImage(d3DImageStack, roiBox);
								
								
								try {														

									// TIFF tag 282 (XResolution) is a RATIONAL, type 5, written
									// with a denominator of 1. The value is pixels per centimetre:
									// magnification × 10000 / (pixel size in µm × binning). For
									// example, 20 × 10000 / (6.5 µm × 1) gives 30769 after
									// truncation to int.
									int XResolution = Double.valueOf((objectiveMagnification * 10000.0)	/ (camera.getCCDPixelSizeX_um() * camera.getBinning())).intValue();
									currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_X_RESOLUTION, TiffImageConstants.TIFF_TYPE_RATIONAL, XResolution, 1L));

									int YResolution = Double.valueOf((objectiveMagnification * 10000.0)	/ (camera.getCCDPixelSizeY_um() * camera.getBinning())).intValue();
									currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_Y_RESOLUTION, TiffImageConstants.TIFF_TYPE_RATIONAL, YResolution, 1L));

									// Tags 280 and 281 are MinSampleValue and MaxSampleValue, as
									// SHORT, type 3. (short)-1 is stored as 65535, the full
									// unsigned 16-bit range.
									currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MIN_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, (short) 0));
									currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MAX_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, (short) -1));
								} catch (Exception ex) {
									// A failure while reading camera values only drops the
									// resolution and sample-range tags. The image is still saved.
									Debug.warn(this, "LOG:: exception ", ex);
								}

								// Tag 296 (ResolutionUnit) set to 3 means centimetres. This
								// matches the per-centimetre resolution values above.
								currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_RESOLUTION_UNIT, TiffImageConstants.TIFF_TYPE_SHORT, (short) TiffImageConstants.TIFF_RESOLUTIONUNIT_CENTIMETER));

								//save the processed image to the disk
								currentTiffImage.save5DImage(d3DImageStack, roiBox, tiffFilename, tiffAttributes);
								
								// The stack is closed here and again after the branch. The second
								// close runs on an already closed stack.
								d3DImageStack.close();
								
								boolean savedTiffQ = true;
								
								//verify that the saved deconvoled tiff file resides on the disk.
								File deconTiffFile = new File(tiffFilename);
								//if the file is missing or its content size is 0 bytes
								//then report a failure back to observer.
								if(deconTiffFile == null || !deconTiffFile.exists() || deconTiffFile.length() <= 0){
									savedTiffQ = false;
								}
								
								int jobStatus = m_Job.getDeconvolutionJobStatus().getStatus();
								HashMap<String, Object> deconArgs = new HashMap<String, Object>();
								deconArgs.put(XDCEManagerConstants.CURRENT_TIFF_KEY, tiffFilename);
								// A max-signal image always reports z index 0 and is keyed as
								// "3ddeconvolutionImage|0".
								deconArgs.put(XDCEManagerConstants.CURRENT_Z_KEY, 0); //max projection used...
								deconArgs.put(XDCEManagerConstants.CURRENT_STATUS_KEY, jobStatus);
								deconArgs.put(XDCEManagerConstants.CURRENT_DECON_JOB_KEY, m_Job);
								deconArgs.put(XDCEManagerConstants.CURRENT_TIFF_SAVED_SUCCESSFUL_KEY, savedTiffQ);
								
								args.put("3ddeconvolutionImage|" + 0, deconArgs);
								
							} else {
							
								// Each z-section i goes to tiffImageFilePathList[i]. When that
								// entry is null, the previous section's file name is reused. The
								// list must hold at least as many entries as the stack has
								// z-sections.
								for(int z = 0; z < d3DImageStack.getNumZSections(); z++){
									if(tiffImageFilePathList[z] != null)
										tiffFilename = tiffImageFilePathList[z];
									
									//create an ROI based on the rolloff of the deconvolution
									RoiBox roiBox = d3DImageStack.createDefaultRoi();
									
									roiBox.setMinZ(z);
									roiBox.setMaxZ(z);
									
									//crop the border (rolloff) of the deconvolved image.
									int borderRolloff = m_Job.getDeconvolvedImageBorderRolloff(); 
									roiBox.setLeft(borderRolloff);
									roiBox.setTop(borderRolloff);
									roiBox.setRight((d3DImageStack.getImageWidth()	- 1) - borderRolloff);
									roiBox.setBottom((d3DImageStack.getImageHeight() - 1) - borderRolloff);
									
									TiffImage currentTiffImage = TiffImage.copy5DImage(d3DImageStack, roiBox);
									
									try {														

										int XResolution = Double.valueOf((objectiveMagnification * 10000.0)	/ (camera.getCCDPixelSizeX_um() * camera.getBinning())).intValue();
										currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_X_RESOLUTION, TiffImageConstants.TIFF_TYPE_RATIONAL, XResolution, 1L));

										int YResolution = Double.valueOf((objectiveMagnification * 10000.0)	/ (camera.getCCDPixelSizeY_um() * camera.getBinning())).intValue();
										currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_Y_RESOLUTION, TiffImageConstants.TIFF_TYPE_RATIONAL, YResolution, 1L));

										currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MIN_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, (short) 0));
										currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MAX_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, (short) -1));
									} catch (Exception ex) {
										Debug.warn(this, "LOG:: exception ", ex);
									}

									currentTiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_RESOLUTION_UNIT, TiffImageConstants.TIFF_TYPE_SHORT,
											(short) TiffImageConstants.TIFF_RESOLUTIONUNIT_CENTIMETER));

									//save the processed image to the disk
									currentTiffImage.save5DImage(d3DImageStack, roiBox, tiffFilename, tiffAttributes);
									
									boolean savedTiffQ = true;
									
									//verify that the saved deconvoled tiff file resides on the disk.
									File deconTiffFile = new File(tiffFilename);
									//if the file is missing or its content size is 0 bytes
									//then report a failure back to observer.
									if(deconTiffFile == null || !deconTiffFile.exists() || deconTiffFile.length() <= 0){
										savedTiffQ = false;
									}
									
									int jobStatus = m_Job.getDeconvolutionJobStatus().getStatus();
									HashMap<String, Object> deconArgs = new HashMap<String, Object>();
									deconArgs.put(XDCEManagerConstants.CURRENT_TIFF_KEY, tiffFilename);
									deconArgs.put(XDCEManagerConstants.CURRENT_Z_KEY, z);
									deconArgs.put(XDCEManagerConstants.CURRENT_STATUS_KEY, jobStatus);
									deconArgs.put(XDCEManagerConstants.CURRENT_DECON_JOB_KEY, m_Job);
									deconArgs.put(XDCEManagerConstants.CURRENT_TIFF_SAVED_SUCCESSFUL_KEY, savedTiffQ);
									
									// Each z-section gets its own "3ddeconvolutionImage|z" entry
									// carrying the section's path, index, status and saved flag.
									args.put("3ddeconvolutionImage|" + z, deconArgs);
								}
							}
							
							d3DImageStack.close();
						}
						
					}catch(Exception e){
						
						// Any failure fails the job and its dependent network-save task. I/O
						// failures, direct or as a cause, also flush the whole deconvolution
						// queue, set status 2 at once and clean the job's files.
						Debug.warn(this, "Failed to save the deconvolved images", e);
						successfullySavedDeconvolutionQ = false;
						if(m_PossibleSavingToNetworkDriveTask != null){
							m_PossibleSavingToNetworkDriveTask.setParentTaskFinishedSuccessfully(false);
							m_PossibleSavingToNetworkDriveTask.setTaskFailedReason("Parent deconvolution task failed.");
						}
						if(e instanceof IOException || (e.getCause() != null && e.getCause() instanceof IOException)){
							DeconvolutionManager.getSharedInstance().getDeconvolutionQueue().flushQueue();
							
							m_Job.getDeconvolutionJobStatus().setStatus(IProcessingQueueJobStatus.JOB_STATUS_FAILED);
							
							m_MainFrame.getProcessingQueueInfoDialog().refresh();
							
							_clean(m_Job);
						}
					}
					finally{
						DeltaVisionDecoder.s_DVLock.unlock();
					}
					
					// Status 1 is set after the save block only when the images were saved;
					// otherwise the job ends with status 2.
					m_Job.getDeconvolutionJobStatus().setStatus(successfullySavedDeconvolutionQ ? IProcessingQueueJobStatus.JOB_STATUS_FINISHED : IProcessingQueueJobStatus.JOB_STATUS_FAILED);
					args.put(XDCEManagerConstants.CURRENT_STATUS_KEY, (m_Job.getDeconvolutionJobStatus().getStatus()));
					args.put(XDCEManagerConstants.CURRENT_IMAGE_STACK_KEY, ((Experiment)m_Job.getExperiment()).getImageStack());
					
					//notify the plate info panel only if we are able to successfully save the deconvolution file.
					if(args.size() > 2 && successfullySavedDeconvolutionQ){ //check for current status and the deconvolution stack...
						XDCEManagerFactory.getXDCEManager().handleJob(args);
					}
					
					//refresh the processing queu dialog..
					m_MainFrame.getProcessingQueueInfoDialog().refresh();
				}else{
					
					//the deconvolution process terminated abnormally.
					m_Job.getDeconvolutionJobStatus().setStatus(IProcessingQueueJobStatus.JOB_STATUS_FAILED);
					
					m_MainFrame.getProcessingQueueInfoDialog().refresh();
						
					int jobStatus = m_Job.getDeconvolutionJobStatus().getStatus();
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put(XDCEManagerConstants.CURRENT_STATUS_KEY, jobStatus);
					args.put(XDCEManagerConstants.CURRENT_DECON_JOB_KEY, m_Job);
					
					XDCEManagerFactory.getXDCEManager().handleJob(args);					
					
					//mark the dependent saving to network drive task as failed.
					if(m_PossibleSavingToNetworkDriveTask != null){
						m_PossibleSavingToNetworkDriveTask.setParentTaskFinishedSuccessfully(false);
						m_PossibleSavingToNetworkDriveTask.setTaskFailedReason("Parent deconvolution task failed.");
					}
					
				} 
																
				//create the log file whether the process succeeded or not.
				_saveLog(m_Job);
				
				// Temp files are removed only after a zero exit. After a non-zero exit the source
				// DV, output DV and temp folder are left in place.
				if(m_Process.exitValue() == 0)
					_clean(m_Job);
			
			} else if(m_Job.getInfoType() == DeconvolutionJob.INFORMATION_PLATE_SCAN_FINISHED){
				//User has finished scanning the plate
				//create a review scan protocol and trigger post processing...
				if(m_Job.getExperiment() != null){
					
					// Info type 1 means the plate scan finished. Post-processing waits until no
					// other deconvolution job for the same experiment UUID is still queued or
					// running.
					if(m_PossibleSavingToNetworkDriveTask != null)
						//set the possible saving to network drive task's plate scan to FINISHED status.
						m_PossibleSavingToNetworkDriveTask.setScanEndStatus(SavingToNetworkDriveTask.SCAN_END_STATUS_FINISH);
						
					
					//wait until there are no other deconvolution jobs including this experiment uuid
					while(DeconvolutionManager.getSharedInstance().isProcessingExperiment(((Experiment)m_Job.getExperiment()).getXdceUUID()))
						Thread.sleep(10000); //sleep 10 seconds
					
					m_Job.getDeconvolutionJobStatus().setStatus(IProcessingQueueJobStatus.EXPERIMENT_STATUS_FINISHED);
					
					String xdceName = ((Experiment)m_Job.getExperiment()).getXdceName();
					File virtualDestFolder = new File(((Experiment)m_Job.getExperiment()).getImageStackDestinationFolder());
					
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put(XDCEManagerConstants.XDCE_FILE_KEY, ((Experiment)m_Job.getExperiment()).getXdceFile());
					args.put(XDCEManagerConstants.XDCE_NAME_KEY, xdceName);
					args.put(XDCEManagerConstants.XDCE_DESTFOLDER_KEY, virtualDestFolder);
					args.put(XDCEManagerConstants.XDCE_COPYXDCE_KEY, true);
					XDCEManagerFactory.getXDCEManager().handleJob(args);
					
					//add the current imagestack to the batch job 
					HashMap<String, Object> batchJobs = new HashMap<String, Object>();
					batchJobs.put(XDCEManagerConstants.XDCE_ADDTOBATCH_KEY, ((Experiment)m_Job.getExperiment()).getImageStack());
					batchJobs.put(XDCEManagerConstants.XDCE_NAME_KEY, ((Experiment)m_Job.getExperiment()).getXdceName());
					XDCEManagerFactory.getXDCEManager().handleJob(batchJobs);
					
					Debug.info(this, "ACQ: Report generation requested (D3D). Adding to the processing queue...");
					
					HashMap<String, Object> reportJobs = new HashMap<String, Object>();
					// Any "~" is removed from the experiment name to form the report folder under
					// the destination folder.
					reportJobs.put(XDCEManagerConstants.XDCE_RUNREPORTS_KEY, new ReportGenerationJob(new File(virtualDestFolder, xdceName.replace("~", ""))));
					XDCEManagerFactory.getXDCEManager().handleJob(reportJobs);
										
					Debug.info(this, "ACQ: Review scan analysis requested (D3D). Adding to the processing queue...");
					HashMap<String, Object> reviewScanJobs = new HashMap<String, Object>();
					reviewScanJobs.put(XDCEManagerConstants.XDCE_RUN_FOLLOW_ON_PROTOCOL, new ReviewScanProtocolJob(((Experiment)m_Job.getExperiment()).getXdceName(), m_Job.getInfoType()));
					XDCEManagerFactory.getXDCEManager().handleJob(reviewScanJobs);
				}
				
			} else if(m_Job.getInfoType() == DeconvolutionJob.INFORMATION_PLATE_SCAN_CANCELLED){
				Debug.info(this, "Plate Scan for Experiment which contains deconvolution job has been cancelled");
				if(m_Job.getExperiment() != null){
					
					if(m_PossibleSavingToNetworkDriveTask != null){
						//set the possible saving to network drive task's plate scan to CANCELED status.
						m_PossibleSavingToNetworkDriveTask.setScanEndStatus(SavingToNetworkDriveTask.SCAN_END_STATUS_CANCELLED);
						m_PossibleSavingToNetworkDriveTask.setTaskFailedReason("Plate Scan Cancelled");
					}
						
					
					//wait until there are no other deconvolution jobs including this experiment uuid
					while(DeconvolutionManager.getSharedInstance().isProcessingExperiment(((Experiment)m_Job.getExperiment()).getXdceUUID()))
						Thread.sleep(10000); //sleep 10 seconds
					
					//now we can send the cancel xdce process to the image stack manager
					m_Job.getDeconvolutionJobStatus().setStatus(IProcessingQueueJobStatus.EXPERIMENT_STATUS_CANCELLED);
					
					int jobStatus = m_Job.getDeconvolutionJobStatus().getStatus();
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put(XDCEManagerConstants.XDCE_FILE_KEY, ((Experiment)m_Job.getExperiment()).getXdceFile());
					args.put(XDCEManagerConstants.XDCE_NAME_KEY, ((Experiment)m_Job.getExperiment()).getXdceName());
					args.put(XDCEManagerConstants.XDCE_DESTFOLDER_KEY, new File(((Experiment)m_Job.getExperiment()).getImageStackDestinationFolder()));
					args.put(XDCEManagerConstants.XDCE_COPYXDCE_KEY, true);
					XDCEManagerFactory.getXDCEManager().handleJob(args);
					
					//add the current imagestack to the batch job 
					HashMap<String, Object> batchJobs = new HashMap<String, Object>();
					batchJobs.put(XDCEManagerConstants.XDCE_ADDTOBATCH_KEY, ((Experiment)m_Job.getExperiment()).getImageStack());
					batchJobs.put(XDCEManagerConstants.XDCE_NAME_KEY, ((Experiment)m_Job.getExperiment()).getXdceName());
 					XDCEManagerFactory.getXDCEManager().handleJob(batchJobs);
				}
				
			} else if(m_Job.getInfoType() == DeconvolutionJob.INFORMATION_PLATE_SCAN_FAILED){
				if(m_Job.getExperiment() != null){
					
					if(m_PossibleSavingToNetworkDriveTask != null){
						//set the possible saving to network drive task's plate scan to FAILED status.
						m_PossibleSavingToNetworkDriveTask.setScanEndStatus(SavingToNetworkDriveTask.SCAN_END_STATUS_FAILED);
						m_PossibleSavingToNetworkDriveTask.setTaskFailedReason("Plate Scan Failed");
					}						
					
					//wait until there are no other deconvolution jobs including this experiment uuid
					while(DeconvolutionManager.getSharedInstance().isProcessingExperiment(((Experiment)m_Job.getExperiment()).getXdceUUID()))
						Thread.sleep(10000); //sleep 10 seconds
					
					//now we can send the failed xdce process to the image stack manager
					m_Job.getDeconvolutionJobStatus().setStatus(IProcessingQueueJobStatus.EXPERIMENT_STATUS_FAILED);
					
					int jobStatus = m_Job.getDeconvolutionJobStatus().getStatus();
					HashMap<String, Object> args = new HashMap<String, Object>();
					args.put(XDCEManagerConstants.XDCE_FILE_KEY, ((Experiment)m_Job.getExperiment()).getXdceFile());
					args.put(XDCEManagerConstants.XDCE_NAME_KEY, ((Experiment)m_Job.getExperiment()).getXdceName());
					args.put(XDCEManagerConstants.XDCE_DESTFOLDER_KEY, new File(((Experiment)m_Job.getExperiment()).getImageStackDestinationFolder()));
					args.put(XDCEManagerConstants.XDCE_COPYXDCE_KEY, true);
					XDCEManagerFactory.getXDCEManager().handleJob(args);
					
					//add the current imagestack to the batch job 
					HashMap<String, Object> batchJobs = new HashMap<String, Object>();
					batchJobs.put(XDCEManagerConstants.XDCE_ADDTOBATCH_KEY, ((Experiment)m_Job.getExperiment()).getImageStack());
					batchJobs.put(XDCEManagerConstants.XDCE_NAME_KEY, ((Experiment)m_Job.getExperiment()).getXdceName());
 					XDCEManagerFactory.getXDCEManager().handleJob(batchJobs);
				}
			}
		}catch(Exception e){
			// Any exception that escapes the branches above sets status 7 and fails the dependent
			// network-save task. This includes a ClassCastException if the queued object is not a
			// DeconvolutionJob. In that case m_Job may still be null here.
			Debug.warn(this, "Failed to run the deconvolution", e);
			
			m_Job.getDeconvolutionJobStatus().setStatus(IProcessingQueueJobStatus.EXPERIMENT_STATUS_FAILED);
			
			m_MainFrame.getProcessingQueueInfoDialog().refresh();
			
			//mark the dependent saving to network drive task as failed.
			if(m_PossibleSavingToNetworkDriveTask != null){
				m_PossibleSavingToNetworkDriveTask.setParentTaskFinishedSuccessfully(false);
				m_PossibleSavingToNetworkDriveTask.setTaskFailedReason("Parent deconvolution task failed.");
			}
			
		}
		
		// The in-process flag and the current job are reset only after the whole job, including
		// the polling waits, has finished.
		m_IsInProcess = false;
		m_Job = null;
		
	}
	
	public DeconvolutionJob getJob(){
		return m_Job;
	}
	
	
	//clear all the temp files and the raw dv source files used during the deconvolution.
	private void _clean(DeconvolutionJob deconvolutionJob){
		
		try{
			File dvFile = new File(deconvolutionJob.getSourceDVImageFilePath());
			File deconFile = new File(deconvolutionJob.getOutputDVImageFilePath());
			File deconJobStatusFile = new File(deconvolutionJob.getStatusFilePath());
			File outputDataFolder = new File(deconvolutionJob.getSourceDataTempFolder()); 
					
			if(dvFile.exists())
				dvFile.delete();
			
			if(deconFile.exists())
				deconFile.delete();
			
			if(deconJobStatusFile.exists())
				deconJobStatusFile.delete();
			
			//explicitly delete all the temp files created in the 
			//job's temp data folder.
			if(outputDataFolder.exists() && outputDataFolder.isDirectory()){
				//get all the temp files from the directory...
				File files[] = outputDataFolder.listFiles();
				// Only the top-level entries of the folder are deleted. A non-empty subdirectory
				// fails to delete, which keeps the folder itself in place. An empty folder is
				// never removed, because the length check skips this block.
				if(files != null && files.length > 0){
					boolean resultArray[] = new boolean[files.length];
					for(int i=0 ; i < files.length; ++i){
						if(files[i].delete())
							resultArray[i] = true;
					}
					
					//if we were able to delete all the files,
					//then attempt to delete the directory also.
					boolean successful = true;
					for(int i =0 ; i < resultArray.length; i++){
						if(!resultArray[i]){
							successful = false;
							break;
						}
					}
					
					// The folder is deleted only when every entry in it was deleted.
					if(successful){
						//if all files in the directory were deleted
						//successfully, then delete the directory(folder)
						outputDataFolder.delete();
					}
				}
			}
		}catch(Exception e){
			Debug.warn(this, "\nFailed to delete temp dv file", e);
		}
	}
	
	/**
	 * Writes the captured process output to "<job title>_D3D_log.txt" in the experiment's
	 * image-stack destination folder. It then records the path on the job status and notifies the
	 * main window.
	 */
	private void _saveLog(DeconvolutionJob deconJob){
		
		//check if we have process output to save
		if(m_ProcessOutputInfo != null){
			//create a log file and save it to the destination folder..
			File logFile = new File(((Experiment)deconJob.getExperiment()).getImageStackDestinationFolder(), deconJob.getJobTitle() + "_D3D_log.txt");
			
			FileOutputStream fos = null;
			PrintStream ps = null;
			try{
			
				fos = new FileOutputStream(logFile);
				ps = new PrintStream(fos);
				ps.println(m_ProcessOutputInfo.toString());
				
				ps.close();
				fos.close();
				deconJob.getDeconvolutionJobStatus().setLogFilePath(logFile.getAbsolutePath());
				
				BoxerImageProcessEvent tempBoxerImgProcessEvent = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_D3D_LOG_CREATED, null);
				tempBoxerImgProcessEvent.setImagePath(logFile.getAbsolutePath());
				m_MainFrame.notifyBoxerImageProcessEvent(tempBoxerImgProcessEvent);
								
			}catch(Exception e){
				
				// An I/O failure while writing the log flushes the whole deconvolution queue, sets
				// status 2 and cleans the job's files, as a failed TIFF save does. It uses m_Job,
				// not the deconJob argument.
				if(e instanceof IOException || (e.getCause() != null && e.getCause() instanceof IOException)){
					
					Debug.warn(this, "Flushing the deconvolution queue (removes all deconvolution jobs)...\n");
					DeconvolutionManager.getSharedInstance().getDeconvolutionQueue().flushQueue();
					
					m_Job.getDeconvolutionJobStatus().setStatus(IProcessingQueueJobStatus.JOB_STATUS_FAILED);
					
					m_MainFrame.getProcessingQueueInfoDialog().refresh();
					
					_clean(m_Job);
				}
				
				Debug.warn(this, "Failed to save deconvolution log file " + logFile.getAbsolutePath(), e);
			}finally{
				// Both streams may already be closed by the try block. Closing them again here
				// only covers the path where an exception skipped those calls.
				try{
					if(ps != null)
						ps.close();
					
					if(fos != null)
						fos.close();
				}catch(IOException ioe){
					
				}
			}
			
		}
		
	}

}
