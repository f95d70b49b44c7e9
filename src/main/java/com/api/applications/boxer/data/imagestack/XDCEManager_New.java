/*
 * Runs every XDCE update request through one background worker so that writes to each XDCE file
 * happen on a single thread, in the order the requests arrived. Callers put key-to-object maps on
 * a shared unbounded queue through handleJob, and the worker picks a branch from which keys each
 * map holds: deconvolution status changes, finished deconvolution images, normal acquisition
 * images, performance events, batch-analysis queue entries, the final copy, and follow-on jobs.
 * For each XDCE path a _JobData keeps open channels to the XDCE file and its sibling ".af"
 * autofocus file, and buffers images until their count passes the configured write interval. A
 * copy request flushes every buffer, merges the autofocus results into a ".af_merge" file, closes
 * the channels, moves the merged file over the XDCE, and copies the result to its destination. For
 * that reason the copy request must come after every image update for the same path.
 */
package com.api.applications.boxer.data.imagestack;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.AddTopBatchAnalysisQueue;
import com.api.applications.boxer.data.xml.ImageStackXMLTags;
import com.api.applications.boxer.data.xml.ImageStackXMLUtils;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CellProfilerExportJob;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.DeconvolutionJob;
import com.api.icsconnector.data.ReportGenerationJob;
import com.api.icsconnector.data.ReviewScanProtocolJob;
import com.api.icsconnector.interfaces.IProcessingQueueJobStatus;
import com.api.image.FiveDImage;
import com.api.image.ImageUtil;
import com.api.image.analysis.MinMaxMean;
import com.api.image.formats.FileFormat;
import com.api.image.formats.TiffImage;
import com.api.image.formats.codecs.IDecoder;
import com.api.iwl.util.PerfUtil;
import com.api.scripting.IJyAnalysis;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XDCEManager_New implements IXDCEManager {
	private static final String XDCE_PERFTIMEPOINTS_KEY = "performance_times";
	private static final String XDCE_COPYXDCE_KEY = "copyxdce";
	private static final String XDCE_CELLPROFILER_KEY = "runcellprofiler";
	private static final String XDCE_TIMESERIES_KEY = "timeseries";
	private static final String XDCE_RUNREPORTS_KEY = "runreports";
	private static final String XDCE_RUN_FOLLOW_ON_PROTOCOL = "runReviewScan";
	private static final String XDCE_UPDATE_KEY_NORMAL_ACQUISITION = "xdce_write";
	private static final String XDCE_DOT_AF_EXTENSION = ".af";
	private static final String XDCE_DOT_AF_MERGE_EXTENSION = ".af_merge";
	private static final String XDCE_3DDECONVOLUTION_KEY = "3ddeconvolutionStack";
	private static final String XDCE_UPDATE_KEY_SINGLE_IMAGE = "singleimage";
	private static final String XDCE_UPDATE_KEY_ADD_TO_BATCH = "addtobatch";

	/**
	 * Static and unbounded, so handleJob's put never waits for space; the worker drains it one job
	 * at a time.
	 */
	private static final LinkedBlockingQueue<HashMap<String, Object>> s_xdceBlockingQueue = new LinkedBlockingQueue<HashMap<String, Object>>();

	private static IXDCEManager s_Instance = null;
	/**
	 * Lazily creates the one manager, and with it the worker thread; synchronized so two first
	 * callers cannot start two workers on the same queue.
	 */
	protected static synchronized IXDCEManager getSharedInstance(){
		if (s_Instance == null){
			s_Instance = new XDCEManager_New();
		}
		return s_Instance;
	}

	/**
	 * The worker started by the constructor; it reads the same static queue that handleJob fills.
	 */
	private _XDCEWorker s_xdceWorker;
	//called by Worker
	private HashMap<String, _JobData> m_JobData = new HashMap<String, _JobData>();
	/**
	 * Returns the state for a path, creating it and opening its files on first use. The put must
	 * come before _resetFiles, because _resetFiles calls back into this method and needs to find
	 * the entry rather than build a second one.
	 */
	private _JobData _getJobData(String xdcePath){
		_JobData ret = m_JobData.get(xdcePath);
		if (ret == null){
			Debug.debug("XDCEManager: CREATE NEW _JobData" + xdcePath);
			ret = new _JobData();
			this.m_JobData.put(xdcePath, ret);
			this._resetFiles(xdcePath);
		}
		return ret;
	}

	/**
	 * Consumes the job queue on its own thread; every branch of process, and the buffers it fills,
	 * runs only here.
	 */
	private class _XDCEWorker implements Runnable {
		private final BlockingQueue<HashMap<String, Object>> m_queue;
		/**
		 * Reused between normal-acquisition jobs and cleared at the start of each, so it holds
		 * only the current job's images.
		 */
		private ArrayList<Image> arrayOfImagesNormalAcq = null;

		public _XDCEWorker(BlockingQueue<HashMap<String, Object>> jobQueue) {
			this.m_queue = jobQueue;
		}

		@SuppressWarnings("unchecked")
		public void run() {
			// Loops forever; take blocks while the queue is empty. Any exception, including an
			// AssertionError from an enabled assert, is printed, and the loop moves on, so one bad
			// job does not stop later ones.
			while (true) {
				try {
					HashMap<String, Object> job = m_queue.take();
					if (job != null) {
						Debug.info("Processing " + job.toString());
					}
					this.process(job);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@SuppressWarnings("unchecked")
		void process(HashMap<String, Object> job) {
			// Two separate marks: timeStarted times the image-write steps, and timeAtEnd records
			// when each kind of job completes.
			PerfUtil.PerfMark timeStarted = PerfUtil.getSharedInstance().get(this);
			PerfUtil.PerfMark timeAtEnd = PerfUtil.getSharedInstance().get(this);

			HashMap<String, Object> data = job;
			// A job counts as deconvolution when it holds either key; what sits under the key
			// decides the branch below, a DeconvolutionJob for status changes or the marker string
			// for a batch of finished images.
			Object job_decv = data.get(XDCEManagerConstants.CURRENT_DECON_JOB_KEY);
			if (job_decv == null)
				job_decv = data.get(XDCE_3DDECONVOLUTION_KEY);

			if (job_decv instanceof DeconvolutionJob) {
				DeconvolutionJob da_job = (DeconvolutionJob) job_decv;
				if (da_job != null) {
					// Parsed from the value's string form, with -1 when the key is absent; it is
					// only logged, and the branches below use the job's own status.
					int currentJobStatus = data.get(XDCEManagerConstants.CURRENT_STATUS_KEY) != null ? Integer
							.parseInt(data.get(XDCEManagerConstants.CURRENT_STATUS_KEY).toString()) : -1;
					int lastReportedJobStatus = da_job
							.getDeconvolutionJobStatus().getStatus();
					Debug.info("WORKER currentJobStatus=" + currentJobStatus
							+ " | versus " + lastReportedJobStatus);

					// A cancelled or failed single job is passed to its experiment's listener only
					// when an experiment is attached; otherwise it is dropped quietly.
					if (da_job.getDeconvolutionJobStatus().getStatus() == IProcessingQueueJobStatus.JOB_STATUS_CANCELLED) {
						// If the UI is listening, let it know that the job
						// has been cancelled
						if (da_job.getExperiment() != null) {
							String wellId = da_job.getWellRowLabel();
							int wellRow = da_job.getWellRow();
							int wellCol = da_job.getWellCol();
							int channelIndex = da_job.getChannelIndex();
							int fieldIndex = da_job.getFieldIndex();
							int timePointIndex = da_job.getTimePointIndex();
							int numberOfFieldsInWell = da_job
									.getNumberOfFieldsInWell();
							String exFilterName = da_job.getExFilterName();
							String emFilterName = da_job.getEmFilterName();
							da_job.getExperiment()
									.jobCancelled(wellId, wellCol,
											channelIndex, fieldIndex,
											timePointIndex,
											numberOfFieldsInWell, exFilterName,
											emFilterName);
						}
					} else if (da_job.getDeconvolutionJobStatus().getStatus() == IProcessingQueueJobStatus.JOB_STATUS_FAILED) {
						// If the UI is listening, let it know that the job
						// has failed
						if (da_job.getExperiment() != null) {
							String wellId = da_job.getWellRowLabel();
							int wellRow = da_job.getWellRow();
							int wellCol = da_job.getWellCol();
							int channelIndex = da_job.getChannelIndex();
							int fieldIndex = da_job.getFieldIndex();
							int timePointIndex = da_job.getTimePointIndex();
							int numberOfFieldsInWell = da_job
									.getNumberOfFieldsInWell();
							String exFilterName = da_job.getExFilterName();
							String emFilterName = da_job.getEmFilterName();
							da_job.getExperiment().jobFailed(
									wellId, wellCol, channelIndex, fieldIndex,
									timePointIndex, numberOfFieldsInWell,
									exFilterName, emFilterName);
						}
					} else if (da_job.getDeconvolutionJobStatus().getStatus() == IProcessingQueueJobStatus.EXPERIMENT_STATUS_CANCELLED
							|| da_job.getDeconvolutionJobStatus().getStatus() == IProcessingQueueJobStatus.EXPERIMENT_STATUS_FAILED
							|| da_job.getDeconvolutionJobStatus().getStatus() == IProcessingQueueJobStatus.EXPERIMENT_STATUS_FINISHED) {
						// copy XDCE
						if (_executeShellCopy(
								((Experiment) da_job.getExperiment())
										.getXdceFile(),
								((Experiment) da_job.getExperiment())
										.getXdceName(),
								new File(
										((Experiment) da_job.getExperiment())
												.getImageStackDestinationFolder()))) {
							// The event carries the path of the acquisition session's current XDCE
							// file, not the path taken from the job's experiment.
							BoxerImageProcessEvent ue = new BoxerImageProcessEvent(
									BoxerImageProcessEvent.EID_XDCE_FILE_SAVED_SUCCESS,
									AcquisitionSessionManager
											.getSharedInstance().getXdceFile()
											.getAbsolutePath());
							BoxerAppWindow.getSharedInstance()
									.notifyBoxerImageProcessEvent(ue);
						} else {
							Debug.warn(this, "Failed to create final XDCE file"
									+ ((Experiment) da_job.getExperiment())
											.getXdceName());
						}
					} else if (da_job.getDeconvolutionJobStatus().getStatus() == IProcessingQueueJobStatus.JOB_STATUS_FINISHED) {
						// JobManager is automatically already aware...
						assert false;
					}

				}
			} else if (job_decv instanceof String
					&& job_decv.toString().equals(XDCE_3DDECONVOLUTION_KEY)) {
				// 3DDeconvolution
				Images images = null;
				ImageStack istack = null;
				LinkedHashSet<Image> DeconINF_imgs = new LinkedHashSet<Image>();

				// Set from each matching entry, so when a batch spans experiments, the last one's
				// path receives every image collected here.
				String xdcePath = null;
				for (Map.Entry<String, Object> entry : data.entrySet()) {
					String key = entry.getKey();
					if (key.equals(XDCEManagerConstants.CURRENT_IMAGE_STACK_KEY)) {
						istack = (ImageStack) entry.getValue();
					} else if (key.startsWith(XDCEManagerConstants.CURRENT_DECON_JOB_IMAGE_KEY)) {
						HashMap<String, Object> deh_job = (HashMap<String, Object>) entry
								.getValue();
						Object jobObj = deh_job.get(XDCEManagerConstants.CURRENT_DECON_JOB_KEY);
						if (jobObj instanceof DeconvolutionJob) {
							DeconvolutionJob da_job = (DeconvolutionJob) jobObj;
							if (da_job.getExperiment() != null) {
								// The logged z shows the raw value or 1 when it is absent, while
								// z_index below defaults to 0.
								Debug.info("\nProcessing JOB_STATUS_FINISHED ... "
										+ da_job.getWellId()
										+ " (fld "
										+ (da_job.getFieldIndex() + 1)
										+ "z "
										+ (((Integer) deh_job.get(XDCEManagerConstants.CURRENT_Z_KEY)) != null ? Integer
												.parseInt(((Integer) deh_job.get(
														XDCEManagerConstants.CURRENT_Z_KEY))
														.toString()) : 1)
										+ " ) status = "
										+ da_job.getDeconvolutionJobStatus()
												.getStatus() + "\n");

								// Output TIFF path from the nested map, or null when it is
								// missing.
								String path = ((String) deh_job.get(XDCEManagerConstants.CURRENT_TIFF_KEY) != null ? (String) deh_job
										.get(XDCEManagerConstants.CURRENT_TIFF_KEY) : null); // output
																		// tiff
																		// path
								boolean success = ((Boolean) deh_job.get(XDCEManagerConstants.CURRENT_TIFF_SAVED_SUCCESSFUL_KEY) != null ? Boolean
										.parseBoolean(((Boolean) deh_job.get(XDCEManagerConstants.CURRENT_TIFF_SAVED_SUCCESSFUL_KEY))
												.toString()) : true);

								String wellId = da_job.getWellRowLabel();
								int wellRow = da_job.getWellRow();
								int wellColumn = da_job.getWellCol();
								int channelIndex = da_job.getChannelIndex();
								int fieldIndex = da_job.getFieldIndex();
								int z_index = (((Integer) deh_job.get(XDCEManagerConstants.CURRENT_Z_KEY)) != null ? Integer
										.parseInt(((Integer) deh_job.get(XDCEManagerConstants.CURRENT_Z_KEY))
												.toString()) : 0);
								int timepoint = da_job.getTimePointIndex();
								int numberOfFieldsInWell_HACK = da_job
										.getNumberOfFieldsInWell();
								String exFiletName = da_job.getExFilterName();
								String emFilterName = da_job.getEmFilterName();
								double z_pos = da_job.getImageZ_cc(z_index);
								double x_cc = da_job.getPlatePositionX_cc();
								double y_cc = da_job.getPlatePositionY_cc();
								double x_nom = da_job.getWellCenterX();// X_Nominal:
								// the
								// 'well
								// center'
								double y_nom = da_job.getWellCenterY();
								// Placeholder statistics; they are replaced from the TIFF's pixels
								// further down when the file can be read as a TIFF.
								float min = 0.0f;
								float max = 0.0f;
								float mean = 0.0f;
								double sbr = 1.0d;

								// acquisition metadata "hack"
								HashMap<String, String> acquisition_metadata = da_job
										.getMetaInfoMap();

								ChannelSetupInfo chs_info = da_job
										.getCurrentChannelSetupInfo();
								double exposure_sec = chs_info
										.getExposureTime_sec();

								float acquisition_time = da_job
										.getAcquirationTime(z_index);
								double timestamp_sec = da_job
										.getTimestamp(z_index);

								boolean is_confocal = chs_info
										.getEdgeConfocalMode();
								int aperture_rows = chs_info.getApertureRows();
								double laser_power = chs_info
										.getLaserPower_frac();
								double confocal_parameter = 0.0d;
								xdcePath = ((Experiment) da_job.getExperiment())
										.getXdceFilePath();
								// Called for its side effect: on the first image for this path it
								// opens the XDCE and .af channels that the batch write below
								// needs.
								_JobData jobData = _getJobData(xdcePath);

								Image image_elm = _createImageElement(
										path, success, wellId, wellRow,
										wellColumn, channelIndex, fieldIndex,
										z_index, timepoint,
										numberOfFieldsInWell_HACK,
										exFiletName, emFilterName, x_cc, y_cc,
										z_pos, min, max, mean, sbr,
										exposure_sec, laser_power, is_confocal,
										aperture_rows, confocal_parameter,
										x_nom, y_nom, acquisition_time,
										timestamp_sec, acquisition_metadata);
								if (image_elm != null) {
									DeconINF_imgs.add(image_elm);

									images = ((Experiment) da_job
											.getExperiment()).getImageStack()
											.getImagesElement();
									if (images != null) {
										// Creates the stack's image set on first use so the image
										// can be added to it.
										LinkedHashSet<Image> imgset = images
												.getImageSet();
										if (imgset == null) {
											imgset = new LinkedHashSet<Image>();
											images.setImageSet(imgset);
										}
										try {
											FileFormat format = ImageUtil
													.determineImageFileFormat(path);
											if (format != null) {
												FiveDImage image = ImageUtil
														.createImage(format);

												// Statistics come only from TIFF files, read as a
												// single file; any other format leaves the
												// placeholder values in place.
												if (image instanceof TiffImage) {
													((TiffImage) image)
															.setMultiFileImagesSupported(false);
													image.initializeDecoder(
															IDecoder.DECODER_TYPE.URI_DECODER,
															path);
													image.readMetaData();

													MinMaxMean minMaxMean = new MinMaxMean(
															1, 1, 1);
													// Fills per-channel statistics, and channel 0's
													// minimum, maximum, mean and SBR are copied to the
													// image element.
													minMaxMean
															.computeMinMaxMeanValues(image);

													image_elm
															.setMaximum(minMaxMean
																	.getChannelMax(0));
													image_elm
															.setMinimum(minMaxMean
																	.getChannelMin(0));
													image_elm
															.setMean(minMaxMean
																	.getChannelMean(0));
													image_elm
															.setSBR(minMaxMean
																	.getChannelSBR(0));

												}
												image.close();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

										imgset.add(image_elm);

										// Tells the UI that this image is saved, along with its
										// stack, file path and any network-drive save task of the
										// experiment.
										BoxerImageProcessEvent ue = new BoxerImageProcessEvent(
												BoxerImageProcessEvent.EID_TIFF_IMAGE_FILE_SAVED_SUCCESS,
												image_elm);
										ue.setSavingToNetworkDriveTask(((Experiment) da_job
												.getExperiment())
												.getPossibleSavingToNetworkDriveTask());
										ue.setImageStack(((Experiment) da_job
												.getExperiment())
												.getImageStack());
										ue.setImagePath(path);
										BoxerAppWindow
												.getSharedInstance()
												.notifyBoxerImageProcessEvent(
														ue);
									}
								}
							}

						}
					}
				}
				Debug.info("Done building images.");
				if (DeconINF_imgs != null) {
					if (xdcePath != null && xdcePath.length() > 0) {
						_JobData jobData = _getJobData(xdcePath);
						jobData.m_UnwrittenDeconImages.addAll(DeconINF_imgs);
						// Writes only once the buffer holds more than the interval, accumulating
						// across jobs: with an interval of 10, ten images stay buffered and the
						// eleventh triggers one write of all eleven.
						if (jobData.m_UnwrittenDeconImages.size() > PerformanceManager
								.getSharedInstance().getXDCEWriteInterval()) {
							// The shared TIFF save lock keeps these file appends from running
							// alongside other code that takes the same lock; finally releases it
							// even when an append throws.
							ConcurrencyManager.s_TiffSaveLock.lock(this.getClass().getName()
									+ ".process");
							try {
							// appendImages returns position hints that are stored and passed back
							// on the next append to the same file.
							jobData.m_PosHints = ImageStackConfig
									.appendImages(jobData.m_XDCEChannel,
											jobData.m_UnwrittenDeconImages,
											jobData.m_PosHints);
							ImageStackConfig.appendAutoFocusResults(
									jobData.m_XDCEAutoFocusChannel,
									jobData.m_UnwrittenDeconImages);
							} finally {
							ConcurrencyManager.s_TiffSaveLock.unlock(this.getClass().getName()
									+ ".process");
							}
							Debug.info("XDCE decon write done, n = "
									+ jobData.m_UnwrittenDeconImages.size()
									+ "; dt=" + timeStarted.elapsed());
							// Cleared only after both appends, so the same images are never
							// appended twice to this file.
							jobData.m_UnwrittenDeconImages.clear();
							timeStarted.mark("XDCE decon write done");
						} else {
							// skip write
							timeStarted
									.mark("XDCE update: skipped XDCE write (n = "
											+ jobData.m_UnwrittenDeconImages
													.size() + ")");
						}
					}
				}
			} else {

				// Final step for an acquisition: flush and merge the XDCE through
				// _updateFinalXDCE, then copy it to the destination folder.
				if (data.get(XDCE_COPYXDCE_KEY) != null) {
					File xdceFile = (File) data.get(XDCEManagerConstants.XDCE_FILE_KEY);
					_updateFinalXDCE(xdceFile.getAbsolutePath());
					// copy XDCE and exp folder
					if (_executeShellCopy(xdceFile,
							(String) data.get(XDCEManagerConstants.XDCE_NAME_KEY),
							(File) data.get(XDCEManagerConstants.XDCE_DESTFOLDER_KEY))) {
						BoxerImageProcessEvent ue = new BoxerImageProcessEvent(
								BoxerImageProcessEvent.EID_XDCE_FILE_SAVED_SUCCESS,
								AcquisitionSessionManager.getSharedInstance()
										.getXdceFile().getAbsolutePath());
						BoxerAppWindow.getSharedInstance()
								.notifyBoxerImageProcessEvent(ue);
					} else {
						Debug.warn(this, "Failed to create final XDCE file");
					}
					timeAtEnd.mark("XDCE_COPYXDCE_KEY done");
				} else if (data.get(XDCE_TIMESERIES_KEY) != null) {
					// Time Series event
					long t0 = System.currentTimeMillis();
					Debug.info("TIMESERIES, dt="
							+ (System.currentTimeMillis() - t0));
					timeAtEnd.mark("XDCE_TIMESERIES_KEY with object done");
				} else if (data.get(XDCE_PERFTIMEPOINTS_KEY) != null) {
					// Performance event
					long t0 = System.currentTimeMillis();
					String xdcepath = (String) data.get(XDCEManagerConstants.XDCE_PATH_KEY);
					ArrayList<PerformanceEvent> events = (ArrayList<PerformanceEvent>) data
							.get(XDCE_PERFTIMEPOINTS_KEY);
					// Writes the events into the open XDCE; _updateXDCEPerfTimes clears the
					// caller's list once it succeeds.
					_updateXDCEPerfTimes(xdcepath, events);
					Debug.info("PERFTIMES, dt="
							+ (System.currentTimeMillis() - t0));
					timeAtEnd.mark("XDCE_PERFTIMEPOINTS_KEY with object done");
				} else {
					if (data.get(XDCE_UPDATE_KEY_SINGLE_IMAGE) != null) {
						// do nothing
						// image is saved outside the queue manager
					} else if (data.get(XDCE_UPDATE_KEY_ADD_TO_BATCH) != null) {
						// add to batch file
						long t0 = System.currentTimeMillis();
						// Appends an entry for this stack to the shared batch analysis queue file;
						// see _addToBatchFile.
						ImageStack imageStack = (ImageStack) data
								.get(XDCE_UPDATE_KEY_ADD_TO_BATCH);
						_addToBatchFile(imageStack,
								(String) data.get(XDCEManagerConstants.XDCE_NAME_KEY));
						Debug.info("BATCHFILE, dt="
								+ (System.currentTimeMillis() - t0));
					} else {
						// get image list
						if (arrayOfImagesNormalAcq == null) {
							arrayOfImagesNormalAcq = new ArrayList<Image>();
						}
						arrayOfImagesNormalAcq.clear();
						// Collects every Image value in the map except the one under the path key;
						// their order follows HashMap iteration.
						for (Map.Entry<String, Object> entry : data.entrySet()) {
							if (!entry.getKey().equals(XDCEManagerConstants.XDCE_PATH_KEY)
									&& entry.getValue() instanceof Image) {
								arrayOfImagesNormalAcq.add((Image) entry.getValue());
								Debug.info("XDCE update, image ="
										+ ((Image) entry.getValue()).getWellLabel());
							}
						}
						timeStarted.mark("Image set calculated");

						String xdcepath = (String) data.get(XDCEManagerConstants.XDCE_PATH_KEY);
						Image images[] = arrayOfImagesNormalAcq
								.toArray(new Image[1]);
						if (images != null) {
							if (xdcepath != null && xdcepath.length() > 0) {
								_JobData jobData = _getJobData(xdcepath);
								jobData.m_UnwrittenImages
										.addAll(arrayOfImagesNormalAcq);
								timeStarted
										.mark("XDCE update: added AutoFocusResults");
								// Looks ahead in the pending queue for another normal write; the
								// flag is only logged and does not change whether this job writes.
								boolean UPCOMING_XDCE_UPDATE = false;
								for (HashMap<String, Object> o : m_queue) {
									if (o.containsKey(XDCE_UPDATE_KEY_NORMAL_ACQUISITION)) {
										UPCOMING_XDCE_UPDATE = true;
										break;
									}
								}
								// Same threshold rule as the deconvolution branch: more than the
								// interval buffered triggers a write of all of them, after which
								// the buffer is cleared.
								if (jobData.m_UnwrittenImages.size() > PerformanceManager
										.getSharedInstance().getXDCEWriteInterval()) {
									ConcurrencyManager.s_TiffSaveLock.lock(this.getClass()
											.getName() + ".process1");
									try {
									jobData.m_PosHints = ImageStackConfig
											.appendImages(jobData.m_XDCEChannel,
													jobData.m_UnwrittenImages,
													jobData.m_PosHints);
									ImageStackConfig.appendAutoFocusResults(
											jobData.m_XDCEAutoFocusChannel,
											jobData.m_UnwrittenImages);
									} finally {
									ConcurrencyManager.s_TiffSaveLock.unlock(this.getClass()
											.getName() + ".process1");
									}
									Debug.info("XDCE write done, n = "
											+ jobData.m_UnwrittenImages.size()
											+ "; dt=" + timeStarted.elapsed());
									timeStarted.forceMark("XDCE write, n = "
											+ jobData.m_UnwrittenImages.size());
									jobData.m_UnwrittenImages.clear();
								} else {
									// skip write
									timeStarted
											.mark("XDCE update: skipped XDCE write (n = "
													+ jobData.m_UnwrittenImages
															.size()
													+ "; next job ="
													+ UPCOMING_XDCE_UPDATE + ")");
								}
							}
						}
					}
					timeAtEnd.mark("ELSE clause done");
				}

				// check if we've just run the single aaqnalysis
				// protocol (CellProfiler)
				Object cp_job = data.get(XDCE_CELLPROFILER_KEY);
				if (cp_job != null && cp_job instanceof CellProfilerExportJob) {
					((CellProfilerExportJob) cp_job).doWork();
					timeAtEnd.mark("XDCE_CELLPROFILER_KEY done");
				}

				// check if we've just run the "Run Reports"
				Object rep_job = data.get(XDCE_RUNREPORTS_KEY);
				if (rep_job != null && rep_job instanceof ReportGenerationJob) {
					((ReportGenerationJob) rep_job).doWork();
					timeAtEnd.mark("XDCE_RUNREPORTS_KEY done");
				}

				//check if we've just run the "Run Follow On Protocol"
				Object follow_job = data.get(XDCE_RUN_FOLLOW_ON_PROTOCOL);
				if (follow_job != null
						&& follow_job instanceof ReviewScanProtocolJob) {
					// Taking the lock and releasing it at once makes the worker wait until any
					// thread now holding it lets go, so the follow-on protocol does not start
					// during a section guarded by that lock.
					ConcurrencyManager.s_TiffSaveLock.lock(this.getClass().getName()
							+ ".process2");
					ConcurrencyManager.s_TiffSaveLock.unlock(this.getClass().getName()
							+ ".process2");
					((ReviewScanProtocolJob) follow_job).doWork();
					timeAtEnd.mark("XDCE_RUN_FOLLOW_ON_PROTOCOL done");
				}
			}

		}
	}

	/**
	 * Per-XDCE-file state: images not yet written and the open file
	 * channels.
	 */
	private class _JobData {
		/**
		 * Filled by the normal-acquisition branch.
		 */
		protected ArrayList<Image> m_UnwrittenImages = new ArrayList<Image>();
		/**
		 * Filled by the deconvolution-batch branch of process.
		 */
		protected ArrayList<Image> m_UnwrittenDeconImages = new ArrayList<Image>();
		/**
		 * Filled by _updateXDCE; like the other two buffers, it is flushed in full by
		 * _updateFinalXDCE.
		 */
		protected ArrayList<Image> m_UnwrittenDeconFinishedImages = new ArrayList<Image>();

		/**
		 * Non-null while the files are open; _closeFiles tests it to decide whether there is
		 * anything to close.
		 */
		protected RandomAccessFile m_XDCERandomAccessFile;
		protected FileChannel m_XDCEChannel;
		/**
		 * Null until the first append; carried from one appendImages call to the next, and reset
		 * when the files close.
		 */
		protected List<Long> m_PosHints = null;
		/**
		 * Handle on the XDCE path plus ".af", where autofocus results build up until the final
		 * merge.
		 */
		protected RandomAccessFile m_XDCEAutoFocusRandomAccessFile;
		protected FileChannel m_XDCEAutoFocusChannel;
	}

	/**
	 * Private so that only getSharedInstance creates the manager; it starts the single worker on
	 * the static queue.
	 */
	private XDCEManager_New() {
		try {
			this.s_xdceWorker = new _XDCEWorker(s_xdceBlockingQueue);
			new Thread(this.s_xdceWorker, "XDCE_Worker_Thread").start();
		} catch (Throwable e) {
			// If starting the thread fails, jobs are still queued but nothing processes them.
			Debug.warn("XDCE Worker Thread unexpectedly failed", e);
		}
	}

	@Override
	public synchronized void handleJob(HashMap<String, Object> job) {
		// Null jobs are ignored rather than queued.
		if (job == null) {
			return;
		}
		try {
			this.s_xdceBlockingQueue.put(job);
			Debug.info("Put " + job.toString() + "; size = "
					+ this.s_xdceBlockingQueue.size());

			// warn when the queue keeps growing
			if (this.s_xdceBlockingQueue.size() > 0
					&& this.s_xdceBlockingQueue.size() % 100 == 0) {
				Debug.warn("Possible performance issue: XDCE processing queue size: "
						+ this.s_xdceBlockingQueue.size());
			}
		} catch (Exception e) {
			Debug.warn("Failed to queue job ", e);
		}
	}

	public void setTheFile(File file) {
	}

	/**
	 * Runs on the caller's thread, not through the queue; a null or empty path does nothing.
	 */
	public void updateXDCEAnalysis(String xdcePath,
			Collection<IJyAnalysis> toAdd, Vector<IJyAnalysis> toRemove) {
		// sanity check
		if (xdcePath == null || xdcePath.length() <= 0)
			return;

		ImageStackConfig.insertAnalysis(xdcePath, toAdd, toRemove);
	}

	/**
	 * Appends one "#item" entry for this stack to the shared batch analysis queue file, but only
	 * when the stack's protocol asks for it and names an analysis protocol.
	 */
	private void _addToBatchFile(ImageStack imageStack, String xdceName) {
		// batch analysis queue file reference
		RandomAccessFile analysisQueueFile = null;
		int lastItem = -1;
		PreferenceConfigInfo pref = PreferenceConfigInfo.getSharedInstance();
		File batch_analysis_queue_file = new File(
				pref.getApplicationBatchAnalysisQueueFilePath());
		// sanity check
		if (imageStack != null) {
			// Drops the leading "~" used for the temporary XDCE name, so the entry points at the
			// final file name that _executeShellCopy produces.
			if (xdceName.startsWith("~")) {
				xdceName = xdceName.substring(1);
			}
			String xdcePath = imageStack.getImageStackDestinationFolder()
					+ "\\" + xdceName;
			AcquisitionProtocol protocolWrapper = imageStack.getProtocol();
			if (protocolWrapper != null) {
				AddTopBatchAnalysisQueue batchAnalysisSettings = protocolWrapper
						.getAddToBatchAnalysisQueue();
				if (batchAnalysisSettings != null
						&& batchAnalysisSettings.isAddToBatchAnalysisQueueCheckBox()) {
					// Get protocol path
					String protocolPath = batchAnalysisSettings
							.getAnalysis_protocol_name();
					// Make sure we have a protocol
					if (protocolPath != null
							&& protocolPath.trim().length() > 0) {
						// With the "Workstation" analysis program, only the protocol's file name
						// is kept, behind a backslash.
						if (pref.getBatchAnalysisProgram().equals("Workstation")) {
							File f = new File(protocolPath);
							String name = f.getName();
							protocolPath = "\\" + name;
						}
						try {
							if (!batch_analysis_queue_file.exists()) {
								// create batch file if missing
								batch_analysis_queue_file.createNewFile();
							}
							// Wait 1000ms then try again if shared file is
							// already locked
							for (;;) {
								try {
									analysisQueueFile = new RandomAccessFile(
											batch_analysis_queue_file,
											"rw");
									// position to start
									analysisQueueFile.seek(0);
									String line = null;
									Pattern p = Pattern.compile("^#item ([0-9]+)");
									// Calculate line number for most recent
									// analysis
									while ((line = analysisQueueFile.readLine()) != null) {
										Matcher m = p.matcher(line);
										if (m.find())
											lastItem = Integer
													.parseInt(m.group(1));
									}
									StringBuilder sb = new StringBuilder();
									sb.append("#item " + (lastItem + 1) + "\n");
									sb.append("experiment file = \"" + xdcePath
											+ "\"\n");
									sb.append("protocol file = \""
											+ protocolPath + "\"\n");
									sb.append("status = \"free\" \n");
									sb.append("operator name = \""
											+ imageStack.getOperatorLogin()
											+ "\"\n");
									// Creation time in a dotted year-to-second format; the access
									// time is written with the same value.
									String creationTime = new SimpleDateFormat(
											"yyyy.MM.dd.HH.mm.ss")
											.format(imageStack.getCreation()
													.getCreationDate());
									sb.append("creation time = \""
											+ creationTime + "\"\n");
									sb.append("access time = \""
											+ creationTime + "\"\n"); // access
									// time = creation
									// time
									sb.append("\n"); // extra newline

									// Seeks to the file's current length so the entry lands after
									// any existing ones, whatever position the scan left.
									analysisQueueFile.seek(batch_analysis_queue_file
											.length()); // skip to end of file
									analysisQueueFile.writeBytes(sb.toString());
									break;
								} catch (IOException ioe) {
									// A file that cannot be opened for writing is not busy.
									if (!Files.isRegularFile(batch_analysis_queue_file.toPath())
											|| !Files.isWritable(batch_analysis_queue_file.toPath()))
										throw ioe;
									Debug.info("Batch analysis queue busy. Waiting...");
									Thread.sleep(1000L);
								} finally {
									// Closes the handle after every attempt, whether it succeeded
									// or not, so a retry opens the file afresh.
									try {
										if (analysisQueueFile != null)
											analysisQueueFile.close();
									} catch (IOException ioe) {
									}
								}
							}
						} catch (FileNotFoundException e) {
							Debug.warn(this, "Batch analysis file not found or not writable.",
									e);
						} catch (IOException e) {
							Debug.warn(
									this,
									"Unable to create batch analysis queue file",
									e);
						} catch (InterruptedException ie) {
							Debug.warn(this,
									"Write to batch analysis queue interrupted",
									ie);
						}
					}
				}
			}
		}
	}

	/**
	 * Closes the four handles for the path and drops its _JobData, so a later _getJobData for that
	 * path starts with new state and reopens the files.
	 */
	private void _closeFiles(String xdcePath) {
		try {
			_JobData jobData = _getJobData(xdcePath);
			if (jobData != null) {
				if (jobData.m_XDCERandomAccessFile != null) {
					Debug.debug("XDCEManager: CLOSE FILES " + xdcePath);

					// Each channel is closed before the RandomAccessFile that produced it.
					jobData.m_XDCEChannel.close();
					jobData.m_XDCERandomAccessFile.close();
					jobData.m_XDCEAutoFocusRandomAccessFile.close();
					jobData.m_XDCEAutoFocusChannel.close();

					jobData.m_XDCERandomAccessFile = null;
					jobData.m_PosHints = null;
					m_JobData.remove(xdcePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an Image record for one deconvolved TIFF. Well row and column are stored 1-based, and
	 * the label joins the row label with the 1-based column: "B" with column index 2 gives "B -
	 * 3".
	 */
	private Image _createImageElement(String path, boolean success,
			String wellId, int wellRow, int wellColumn, int channelIndex,
			int fieldIndex, int z_index, int timepoint, int numberOfFields,
			String exFilterName, String emFilterName, double x_cc, double y_cc,
			double z_cc_pos, float min, float max, float mean, double sbr,
			double exposure_sec, double laser_power, boolean is_confocal,
			int aperture_rows, double confocal_parameter, double x_nom,
			double y_nom, float acquisition_time_sec, double timestamp_sec,
			HashMap<String, String> metaInfoMap) {

		File file = new File(path);
		Debug.info("Saving image: " + file.getName());
		Image image = new Image();
		// A fresh random GUID on every call, so two elements built for the same path still differ.
		image.setGUID(UUID.randomUUID());
		image.setFilename(file.getName());

		image.setAcquisitionTime_sec(acquisition_time_sec);
		image.setTimestamp_sec(timestamp_sec);
		image.setWellLabel(wellId + " - " + (wellColumn + 1));
		image.setWellColNum(wellColumn + 1);
		image.setWellRowNum(wellRow + 1);

		// offset from well center calculation:
		// dx_offset: x_cc - x_nom... (where x_nom = well center)
		// dy_offset: y_nom - y_cc... (where y_nom = well center)
		image.setOffsetFromWellCenterX_um(x_cc - x_nom);
		image.setOffsetFromWellCenterY_um(y_nom - y_cc);

		image.setMinimum(min);
		image.setMaximum(max);
		image.setMean(mean);
		image.setSBR(sbr);
		image.setFocusPosition_cc_um(z_cc_pos);
		image.setPlatePosition_cc_um(x_cc, y_cc); // ccx, ccy
		image.setExposure_sec(exposure_sec);
		// Confocal settings depend on the application-wide confocal flag, not on the is_confocal
		// argument.
		if (BaseApplication.getInstance().isConfocal())
			image.setConfocalSettings(new ConfocalSettings(laser_power, aperture_rows, confocal_parameter));
		image.setFieldIndex(fieldIndex);
		image.setTimeIndex(timepoint);
		image.setWaveIndex(channelIndex);
		image.setZIndex(z_index);
		image.setExFilterName(exFilterName);
		image.setEmFilterName(emFilterName);
		image.setAcquisitionSessionType("DECONVOLUTION");
		image.setMetaInfoMap(metaInfoMap);
		return image;
	}

	/**
	 * Copies the XDCE file to destfolder only when the name starts with "~", saving it under the
	 * name without it: "~plate.xdce" becomes "plate.xdce". Any other name returns false and
	 * nothing is copied.
	 */
	private boolean _executeShellCopy(File xdcefile, String xdcename,
			File destfolder) {
		boolean success = false;
		if (xdcename.startsWith("~")) {
			// Copy the temporary XDCE to the destination under its name
			// without the leading '~'
			xdcename = xdcename.substring(1);
			File f = new File(destfolder, xdcename);
			Path pathIn = Paths.get(xdcefile.getAbsolutePath());
			Path pathOut = Paths.get(f.getAbsolutePath());

			try {
				// Overwrites a file already at the destination.
				Files.copy(pathIn, pathOut, StandardCopyOption.REPLACE_EXISTING);
				success = true;
			} catch (IOException e) {
				Debug.warn(this, "Error while copying XDCE from "
						+ xdcefile.getAbsolutePath() + " to "
						+ f.getAbsolutePath());
				// The catch branch returns false after logging.
				success = false;
			}
		}
		return success;
	}

	/**
	 * Opens the XDCE file and its ".af" sibling in read-write mode, creating them if absent, and
	 * writes an empty AutoFocusResults element at the start of the .af file so later appends have
	 * an enclosing element.
	 */
	private void _resetFiles(String xdcePath) {
		try {
			_JobData jobData = _getJobData(xdcePath);
			Debug.debug("XDCEManager: RESET FILES " + xdcePath);
			// The entry already exists when called from _getJobData; the put keeps it in the map
			// either way.
			this.m_JobData.put(xdcePath, jobData);
			jobData.m_XDCERandomAccessFile = new RandomAccessFile(xdcePath,
					"rw");
			jobData.m_XDCEChannel = jobData.m_XDCERandomAccessFile.getChannel();
			jobData.m_XDCEAutoFocusRandomAccessFile = new RandomAccessFile(
					xdcePath + XDCE_DOT_AF_EXTENSION, "rw");
			jobData.m_XDCEAutoFocusChannel = jobData.m_XDCEAutoFocusRandomAccessFile
					.getChannel();
			String autoFocusInitString = "<AutoFocusResults>"
					+ System.lineSeparator() + "</AutoFocusResults>";
			ByteBuffer outByteBuffer = ImageStackXMLUtils
					.strToBB(autoFocusInitString);
			outByteBuffer.position(0);
			jobData.m_XDCEAutoFocusChannel.write(outByteBuffer);
			// Forces the seed to disk, passing false so only content and not file metadata is
			// flushed.
			jobData.m_XDCEAutoFocusChannel.force(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the ".af_merge" file from the collected autofocus results in the .af file and the
	 * empty self-closing AutoFocusResults element in the XDCE file, passing both byte ranges and
	 * the output channel to ImageStackXMLUtils.merge.
	 */
	private void _rewriteXDCE_MergeAutoFocusResults(String xdcePath) {
		try {
			RandomAccessFile xdceAutoFocusPassOneMerge_RAF = new RandomAccessFile(
					new File(xdcePath + XDCE_DOT_AF_MERGE_EXTENSION), "rw");
			FileChannel xdceAutoFocusPassOneMerge_Channel = xdceAutoFocusPassOneMerge_RAF
					.getChannel();
			// parse for <AutoFocusResults></AutoFocusResults>
			String tag_name = ImageStackXMLTags.AUTOFOCUSRESULTS_TAG;
			String st_tag_af_res = "<" + tag_name + ">",
					end_tag_af_res = "</" + tag_name + ">",
					empty_af_res_elm = "<" + tag_name + "/>";
			_JobData jobData = _getJobData(xdcePath);
			Debug.debug("XDCEManager: MERGE AF: " + xdcePath);
			// Searches the .af channel for the opening tag, starting from offset 0.
			long src1_off = ImageStackXMLUtils.findPos(
					jobData.m_XDCEAutoFocusChannel, st_tag_af_res,
					0, true);
			long src1_len = 0;
			long src2_off = 0;
			long src2_len = 0;
			long dst_off = 0;

			// Despite the name, this is the end position of the last closing tag: a closing tag
			// found at 500 with length 19 gives 519.
			src1_len = ImageStackXMLUtils.findPosRev(jobData.m_XDCEAutoFocusChannel,
					end_tag_af_res) + end_tag_af_res.length();
			// The XDCE range starts at the empty element; src2_len is again an end position, the
			// element's offset plus its length.
			src2_off = dst_off = ImageStackXMLUtils.findPos(jobData.m_XDCEChannel,
					empty_af_res_elm, 0, true);
			src2_len = dst_off + empty_af_res_elm.length();
			ImageStackXMLUtils.merge(jobData.m_XDCEAutoFocusChannel, src1_off, src1_len,
					jobData.m_XDCEChannel, src2_off, src2_len, xdceAutoFocusPassOneMerge_Channel);

			xdceAutoFocusPassOneMerge_Channel.close();
			xdceAutoFocusPassOneMerge_RAF.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a finished deconvolution image and writes the pending ones once
	 * more than the "XDCE Write Interval" set from Preferences are waiting.
	 *
	 * @param path - XDCE file path
	 * @param image - image to add
	 */
	private void _updateXDCE(String path, Image image) {
		// sanity check
		if (path == null || path.length() <= 0)
			return;

		PerfUtil.PerfMark timeStarted = PerfUtil.getSharedInstance().get(this);
		_JobData jobData = _getJobData(path);
		Debug.debug("XDCEManager: UPDATE XDCE " + path);

		// Same threshold rule as in process: a write happens only once more than the interval are
		// buffered, and the whole buffer is written and then cleared.
		jobData.m_UnwrittenDeconFinishedImages.add(image); // add image
		if (jobData.m_UnwrittenDeconFinishedImages.size() > PerformanceManager
				.getSharedInstance().getXDCEWriteInterval()) {
			ConcurrencyManager.s_TiffSaveLock.lock(this.getClass().getName()
					+ "._updateXDCE");
			jobData.m_PosHints = ImageStackConfig.appendImages(
					jobData.m_XDCEChannel,
					jobData.m_UnwrittenDeconFinishedImages,
					jobData.m_PosHints);
			ImageStackConfig.appendAutoFocusResults(
					jobData.m_XDCEAutoFocusChannel,
					jobData.m_UnwrittenDeconFinishedImages);
			ConcurrencyManager.s_TiffSaveLock.unlock(this.getClass().getName()
					+ "._updateXDCE");
			Debug.info("XDCE decon write done, n = "
					+ jobData.m_UnwrittenDeconFinishedImages
							.size() + "; dt=" + timeStarted.elapsed());
			jobData.m_UnwrittenDeconFinishedImages.clear();
			timeStarted.mark("XDCE decon 1 swrite done");
		} else {
			// skip write
			timeStarted
					.mark("XDCE decon 1 update: skipped XDCE write (n = "
							+ jobData.m_UnwrittenDeconFinishedImages
									.size());
		}
	}

	/**
	 * Writes performance times in an event to XDCE file
	 * @param xdcepath - XDCE file path
	 * @param timestamps - PerformanceEvent array to write to XDCE file
	 */
	private void _updateXDCEPerfTimes(String xdcepath, ArrayList<PerformanceEvent> timestamps) {
		// Opens the files for the path if this is its first use.
		_JobData jobData = _getJobData(xdcepath);

		assert jobData.m_XDCEChannel != null
				&& jobData.m_XDCEChannel.isOpen() == true;
		Debug.debug("XDCEManager: UPDATE PERF TIMES " + xdcepath);

		// Writes only through an open channel; a closed one just logs a warning.
		if (jobData.m_XDCEChannel != null
				&& jobData.m_XDCEChannel.isOpen() == true) {
			try {
				ImageStackConfig.updatePerformanceEvents(
						jobData.m_XDCEChannel, timestamps);
				// Clears the caller's list only after a successful write, so on failure the events
				// stay in it.
				timestamps.clear();
			} catch (Exception e) {
				Debug.warn(
						"Exception while updating Performance Events in XDCE",
						e);
			}
		} else {
			Debug.warn("Performance Events not updated...file is closed");
		}
	}


	/**
	 * Last call for a path: flushes every buffer regardless of the write interval, merges the
	 * autofocus results, closes the files, and swaps in the merged file. After it runs, the next
	 * _getJobData for this path opens new handles.
	 */
	private void _updateFinalXDCE(String xdcepath) {
		_JobData jobData = _getJobData(xdcepath);
		assert jobData.m_XDCEChannel != null
				&& jobData.m_XDCEChannel.isOpen() == true;
		if (jobData.m_XDCEChannel != null
				&& jobData.m_XDCEChannel.isOpen() == true) {
			try {
				Debug.debug("XDCEManager: UPDATE FINAL XDCE: " + xdcepath);
				PerfUtil.PerfMark timeStarted = PerfUtil.getSharedInstance().get(this);
				// Normal, deconvolution and finished-deconvolution buffers are flushed in that
				// order, each passing on the position hints returned by the one before.
				if (jobData.m_UnwrittenImages.size() > 0) {
					jobData.m_PosHints = ImageStackConfig.appendImages(
							jobData.m_XDCEChannel,
							jobData.m_UnwrittenImages,
							jobData.m_PosHints);
					ImageStackConfig.appendAutoFocusResults(
							jobData.m_XDCEAutoFocusChannel,
							jobData.m_UnwrittenImages);
					jobData.m_UnwrittenImages.clear();
				}
				if (jobData.m_UnwrittenDeconImages.size() > 0) {
					jobData.m_PosHints = ImageStackConfig.appendImages(
							jobData.m_XDCEChannel,
							jobData.m_UnwrittenDeconImages,
							jobData.m_PosHints);
					ImageStackConfig.appendAutoFocusResults(
							jobData.m_XDCEAutoFocusChannel,
							jobData.m_UnwrittenDeconImages);
					jobData.m_UnwrittenDeconImages.clear();
				}
				if (jobData.m_UnwrittenDeconFinishedImages
						.size() > 0) {
					jobData.m_PosHints = ImageStackConfig
							.appendImages(
									jobData.m_XDCEChannel,
									jobData.m_UnwrittenDeconFinishedImages,
									jobData.m_PosHints);
					ImageStackConfig
							.appendAutoFocusResults(
									jobData.m_XDCEAutoFocusChannel,
									jobData.m_UnwrittenDeconFinishedImages);
					jobData.m_UnwrittenDeconFinishedImages
							.clear();
				}
				// merge AutoFocusResults element
				_rewriteXDCE_MergeAutoFocusResults(xdcepath);
				_closeFiles(xdcepath);
				timeStarted.forceMark("Final write of ~XDCE");
				// Once the handles are closed, the merged file replaces the XDCE at its own path
				// and the .af file is deleted.
				Path pathIn = Paths.get(xdcepath
						+ XDCE_DOT_AF_MERGE_EXTENSION);
				Path pathOut = Paths.get(xdcepath);
				Files.move(pathIn, pathOut,
						StandardCopyOption.REPLACE_EXISTING);
				pathIn = Paths.get(xdcepath + XDCE_DOT_AF_EXTENSION);
				Files.delete(pathIn);
				timeStarted.forceMark("Merged ~XDCE");
			} catch (FileNotFoundException fileNotFoundException) {
				Debug.warn("FileNotFoundException during final XDCE update, "
						+ "fileNotFoundException");
			} catch (IOException exception) {
				Debug.warn(
						"Exception during final XDCE update",
						exception);
			}
		} else {
			Debug.warn("XDCE file not updated, file is closed");
		}

	}
}
