/*
 * Prepares deconvolution jobs and puts them on a DecouplingQueue that the registered consumers
 * drain. startDeconvolutionInQueue fills in a job's output and status file paths, OTF path,
 * experiment, TIFF output path list, border roll-off, title and full command line, then queues it.
 * The command is assembled from the job's image size, z count, wavelength, method and correction
 * flags. The shared instance also holds the OTF folder, the working folder and the current
 * experiment. The current experiment must be set before jobs are queued, or their TIFF paths stay
 * null and no title is set. isBusy and isProcessingExperiment inspect the queue and the consumers.
 */
package com.api.icsconnector.managers;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.data.imagestack.Experiment;
import com.api.applications.boxer.utils.DeconvolutionConsumer;
import com.api.framework.util.Debug;
import com.api.framework.util.Platform;
import com.api.icsconnector.data.DeconvolutionJob;
import com.api.icsconnector.interfaces.IExperiment;
import com.api.image.processing.actions.decon.DeconvolutionConstants;
import com.api.iwl.util.DecouplingQueue;
import com.api.iwl.util.IQueueConsumer;
import com.jniwrapper.win32.system.MemoryStatusEx;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;

public class DeconvolutionManager {

    private final long                              m_DVFileCount = 0;
    private final String                            m_TempFolderName = "temp";
    /**
     * Defaults to "otfs" under the application directory; each job's OTF file name is resolved
     * against it when the job is queued, so setOtfFolder affects only jobs queued afterwards.
     */
    private File                                    m_OtfFolder = null;
    /**
     * Stays null until setDeconvolutionProcessingQueueFolder succeeds.
     */
    private  File                             m_TempWorkingFolder = null;
    private final String                          m_CurrentInputDVImageFilePath = null;
    private StringBuffer                      m_ProcessOutputInfo; 


    private static DeconvolutionManager s_Instance = null;

    /**
     * The instance is created lazily, and synchronization keeps concurrent first calls from
     * creating two queues.
     */
    public static synchronized DeconvolutionManager getSharedInstance() {

        if (s_Instance == null) {

            s_Instance = new DeconvolutionManager();

        }

        return s_Instance;
    }

    private DecouplingQueue               m_DeconvolutionQueue     = null;
    /**
     * Stays null until the first addDeconvolutionQueueConsumer call.
     */
    private ArrayList<IQueueConsumer>     m_ConsumerList;  
    /**
     * Attached to every job queued after it is set, and used to derive their TIFF paths and
     * titles.
     */
    private IExperiment                   m_CurrentExperiment = null;

    
    /**
     * Create this manager.<P> It should not be called directly.
     */
    private DeconvolutionManager() {
        m_OtfFolder = new File(Platform.getApplicationDir(), "otfs");
        m_DeconvolutionQueue  = new DecouplingQueue();
        Debug.info(this, "Finish creating deconvolution queue.");
    }
    
    /**
     * Reports true as soon as any consumer has a job in process. Every registered consumer must be
     * a DeconvolutionConsumer, or the cast below throws.
     */
    public boolean isBusy()
    {
        boolean result = false;
        DeconvolutionConsumer consumer = null;

        if (this.m_ConsumerList == null || this.m_ConsumerList.size() <= 0)
        {
            return result;
        }

        // Copies the list to an array, so consumers added during the loop are not seen.
        IQueueConsumer[] consumers = this.m_ConsumerList.toArray(new IQueueConsumer[0]);

        for (int i = 0; i < consumers.length; i++)
        {
            consumer = (DeconvolutionConsumer)consumers[i];

            if (consumer == null)
            {
                continue;
            }

            if (consumer.isJobInProcess())
            {
                return true;
            }
        }

        return result;
    }

    /**
     * Looks first at waiting jobs, then at jobs being run by consumers. Only processing-type jobs
     * count, and their experiment must be an Experiment. The consumer list must already exist, so
     * at least one consumer must have been added before this is called.
     */
    public boolean isProcessingExperiment(UUID xdceUUID)
    {
        boolean inQueue = false;
        boolean isInProgress = false;

        // first, check if the experiment is still staying in the queue

        for (DeconvolutionJob job : (BlockingQueue<DeconvolutionJob>) (BlockingQueue) this.m_DeconvolutionQueue.mQueue)
        {
            if (job.getExperiment() != null && job.getJobType() == DeconvolutionJob.JOB_TYPE_PROCESSING)
            {
                Experiment experiment = (Experiment) job.getExperiment();

                if (experiment.getXdceUUID().equals(xdceUUID))
                {
                    inQueue = true;
                    break;
                }
            }
        }

        // and then, check if any of the existing consumer is currently processing this experiment

        for (IQueueConsumer consumer : this.m_ConsumerList)
        {
            if (consumer instanceof DeconvolutionConsumer == false)
            {
                continue;
            }

            if (((DeconvolutionConsumer)consumer).isJobInProcess() == false)
            {
                continue;
            }

            DeconvolutionJob job = ((DeconvolutionConsumer)consumer).getJob();

            if ((job != null) && (job.getJobType() == DeconvolutionJob.JOB_TYPE_PROCESSING))
            {
                Experiment experiment = (Experiment) job.getExperiment();

                if (experiment.getXdceUUID().equals(xdceUUID))
                {
                    isInProgress = true;
                    break;
                }
            }
        }

        return inQueue || isInProgress;
    }

    /**
     * No duplicate check is made, so adding the same consumer twice lists it twice.
     */
    public void addDeconvolutionQueueConsumer(IQueueConsumer _consumer)
    {
        if (m_ConsumerList == null)
        {
            m_ConsumerList = new ArrayList<IQueueConsumer>();
        }

        m_ConsumerList.add(_consumer);
    }


    public DecouplingQueue getDeconvolutionQueue()
    {
        return m_DeconvolutionQueue;
    }

    /**
     * <p>Title: getOtfFolder</p>
     *
     * <p>Description: Returns the OTF file folder.</p>
     *
     * @return Returns the OTF file folder.
     */
    public File getOtfFolder() {
        return m_OtfFolder;
    }
    
    public void setOtfFolder(File file) {
        m_OtfFolder = file;
    }

    /**
     * Creates the folder and any missing parents. The folder is stored whether or not mkdirs
     * succeeded, unless an exception is thrown first.
     */
    public void setDeconvolutionProcessingQueueFolder(String folderName){
        try {
            final File folder = new File(folderName);
            if(!folder.exists()){
                folder.mkdirs();
            }
            m_TempWorkingFolder = folder;      
Debug.debug("\n DeconvolutionManager setter ::: m_TempWorkingFolder = " + m_TempWorkingFolder);
        } catch (Exception e) {
Debug.warn(this, "Failed to create deconvolution processing queue folder " + folderName + ", use the default one " + m_TempWorkingFolder.getAbsolutePath(), e);     
        }
        
    }


    /**
     * <p>Title: getSourceDVImageFilePath</p>
     *
     * <p>Description: Returns the current source DV image file to be processed or being processed.</p>
     *
     * @return Returns the current source DV image file.
     */
    public String getSourceDVImageFilePath() {
        return m_CurrentInputDVImageFilePath;
    }

    /**
     * <p>Title: getProcessOutputInfo</p>
     *
     * <p>Description: Returns the information returned by the deconvolution processing.</p>
     *
     * @return Returns the process output information, or null if there is none.
     */

    public String getProcessOutputInfo() {
    	String result = null;
    	if(m_ProcessOutputInfo != null ){
    		return m_ProcessOutputInfo.toString();
    		
    	}
        return result;
    }

    public IExperiment getCurrentExperiment()
    {
        return this.m_CurrentExperiment;
    }

    public void setCurrentExperiment(IExperiment newExperiment)
    {
        this.m_CurrentExperiment = newExperiment;
    }

    /**
     * Paths derive from the job's temp folder and temp name; for a folder "q" and name "A01" they
     * become "q/A01_D3D.dv" and "q/A01_D3D_status.txt".
     */
    public void startDeconvolutionInQueue(DeconvolutionJob _job) {
       
        int imageType;
        File otfFile;
        _job.setOutputDVImageFilePath(_job.getSourceDataTempFolder() + File.separator + _job.getTempName() + "_D3D.dv");
        _job.setStatusFilePath(_job.getSourceDataTempFolder() + File.separator + _job.getTempName() + "_D3D_status.txt");
        otfFile = new File(m_OtfFolder, _job.getOtfFileName());
        imageType = _job.getImageType();

        // SignalMax jobs get deconvolution method 1 before the defaults are mapped into the job.
        if( imageType == ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX.intValue()){
            _job.setDeconvolutionMethod(1);
        }

        _job.mapDefaultsIntoJob(_job);
        
        _job.setOtfFileFullPath(otfFile.getAbsolutePath());

        // Must come before the command is built, because _getDeconvolutionCommand reads the camera
        // bias from the job's experiment.
        _job.setExperiment(m_CurrentExperiment);

        String tiffImagePathList[] = null;

        // SignalMax needs one output path, for z 0. Without a current experiment, the array's
        // entries stay null.
        if( _job.getImageType() == ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX.intValue()){
            tiffImagePathList = new String[1];
            if(m_CurrentExperiment != null)
            {
                tiffImagePathList[0] = m_CurrentExperiment.getOutputImageFilePath(
                    _job.getWellRowLabel(),
                    false,
                    _job.getWellCol(),
                    _job.getChannelIndex(),        // ExFilter Index
                    _job.getFieldIndex(),        // Field
                    0,    // zStack
                    _job.getTimePointIndex(),
                    _job.getMeasurementTime_ms(),
                    _job.getPlateScanDT(),
                    _job.getNumberOfFieldsInWell(),        // Field Count
                    _job.getNumberOfZStack(), 
                    _job.getExFilterName(),
                    _job.getEmFilterName(),
                    _job.getImageType()
                    );
            }
            else
            {
                Debug.warn(this, "SignalMax: could not find current experiment instance.");
            }
        }
        else{
            // 3DD
            tiffImagePathList = new String[_job.getNumberOfZStack()];
            if(m_CurrentExperiment != null)
            {
                for(int i=0;i< _job.getNumberOfZStack() ; i++){
                    tiffImagePathList[i] = m_CurrentExperiment.getOutputImageFilePath( 
                            _job.getWellRowLabel(),
                            false,
                        _job.getWellCol(),
                        _job.getChannelIndex(),     // ExFilter Index
                        _job.getFieldIndex(),     // Field
                        i,
                        _job.getTimePointIndex(),
                        _job.getMeasurementTime_ms(),
                            _job.getPlateScanDT(),
                            _job.getNumberOfFieldsInWell(),        // Field Count
                            _job.getNumberOfZStack(), 
                            _job.getExFilterName(),
                            _job.getEmFilterName(),
                            _job.getImageType()
                            );
                }
            }
            else
            {
                Debug.warn(this, "3DD: could not find current experiment instance.");
            }
        }
        _job.setTiffImageFilePathList(tiffImagePathList);

        _job.setDeconvolvedImageBorderRolloff(_getBorderRolloff(_job));

        if(m_CurrentExperiment!= null)
        {
            _job.setJobTitle(m_CurrentExperiment.getJobTitle(
                    _job.getWellRowLabel(),
                    _job.getWellCol(),
                    _job.getChannelIndex(),        // ExFilter Index
                    _job.getFieldIndex(),        // Field
                    _job.getTimePointIndex(),
                    _job.getMeasurementTime_ms(),
                    _job.getPlateScanDT(),
                    _job.getNumberOfFieldsInWell(),        // Field Count
                    _job.getExFilterName(),
                    _job.getEmFilterName(),
                    _job.getImageType()
                ));
        }

        // Built last because it reads the output path, status path, OTF path and method set above.
        _job.setDeconvolutionCommand(_getDeconvolutionCommand(_job));

        int queueSize = m_DeconvolutionQueue.getQueueSize();
        Debug.info(this,
        	"There are(is) " + queueSize + " job(s) waiting in the deconvolution job queue, put current job into queue.");
        m_DeconvolutionQueue.put(_job);
    }


    /**
     * <p>Title: _getDeconvolutionCommand</p>
     *
     * <p>Description: Returns the deconvolution command for the current input dv file.</p>
     *
     * @return Returns the deconvolution command.
     */
    private String _getDeconvolutionCommand(DeconvolutionJob job) {

        String command;
        double offset;

        double centralWavelength = job.getCurrentWavelength();

        // Both branches pass the same arguments and differ only in the executable. The pixel
        // ranges run from 0 to size minus 1, so a width of 2048 gives "-x=0:2047". The wavelength
        // is rounded down after adding 0.001, so 519.9996 becomes 520 rather than 519.
        if( job.getImageType() == ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX.intValue()){
            command = DeconvolutionJob.DECON_2D_EXECUTABLE_PATH + " \"" +
                job.getSourceDVImageFilePath() + "\" \"" +
                job.getOutputDVImageFilePath() + "\" \"" +
                job.getOtfFileFullPath() + "\" -x=0:" + (job.getImageWidth() - 1) + " -y=0:" +
                (job.getImageHeight() - 1) + " -z=0:" +
                (job.getNumberOfZStack()-1) + " -t=0:0 -w=" +
                    (int) (centralWavelength + 0.001) + " -ncycl=" + job.getNumberOfCycles() + " " +
                    _getDeconMethod(job.getDeconvolutionMethod()) +
                    " -smooth=0.15:0.8 -apodize=" + _getBorderRolloff(job) + " -nsmod=5 -wiener=0.9 -fft_type=2" +
                    " -nzpad=" + _getNZPad(job) + " -prefilter=" + job.getNoiseFilteringRangeHigh() + ":" + job.getNoiseFilteringRangeLow() +
                    " -scale=1.0 " + _getCorrectionOptionParameters(job);
        }
        else{
            // 3DD
            command = DeconvolutionJob.DECON_3D_EXECUTABLE_PATH + " \"" +
                job.getSourceDVImageFilePath() + "\" \"" + job.getOutputDVImageFilePath() + "\" \"" + 
                job.getOtfFileFullPath() + "\" -x=0:" + (job.getImageWidth() - 1) + " -y=0:" +
                (job.getImageHeight() - 1) + " -z=0:" +
                (job.getNumberOfZStack() - 1) + " -t=0:0 -w=" +
                    (int) (centralWavelength + 0.001) + " -ncycl=" + job.getNumberOfCycles() + " " +
                    _getDeconMethod(job.getDeconvolutionMethod()) +
                " -smooth=0.15:0.8 -apodize=" + _getBorderRolloff(job) + " -nsmod=5" +
                " -wiener=0.9 -fft_type=2 -nzpad=" + _getNZPad(job) +
                " -prefilter=" + job.getNoiseFilteringRangeHigh() + ":" + job.getNoiseFilteringRangeLow() + " -scale=1.0 " + _getCorrectionOptionParameters(job);
        }

        // Camera bias is read from the experiment's protocol; with no experiment the job's own
        // camera intensity offset is used.
        if (job.getExperiment() != null)
        {
            offset = ((Experiment) job.getExperiment()).getImageStack().getProtocol().getCamera().getBias();  
        }
        else
        {
            offset = job.getCameraIntensityOffset();
        }

        // Appended after the branch, so both executables receive the offset and the status file
        // argument.
        command += " -camIntensityOffset=" + offset;
        
        // add status file
        command += " -status_file=\"" + job.getStatusFilePath() + "\"";

        return command;
    }


    /**
     * <p>Title: _getBorderRolloff</p>
     *
     * <p>Description: Calculates and returns the value to be used in the -apodize parameter in the deconvolution command.</p>
     *
     *
     * @return Returns the value to be used in the -apodize parameter.
     */
    private int _getBorderRolloff(DeconvolutionJob job) {

        // The result is the larger of 6 and (width + height) / 64. A 2048 x 2048 image gives 64,
        // 256 x 256 gives 8, and 128 x 128 gives 2, which is raised to 6.
        int rolloff2;
        final int rolloff1 = 6;

        // Calculate an alternate roll-off parameter.
        final int w = (job.getImageWidth() + job.getImageHeight()) / 64;
        if (w > rolloff1) {
            rolloff2 = w;
        }
        else {
            rolloff2 = rolloff1;
        }

        // Return the largest roll-off parameter.
        return rolloff2;

    }


    /**
     * <p>Title: _getDeconMethod</p>
     *
     * <p>Description: Returns the value for the -method parameter in the deconvolution command.</p>
     *
     * @return Returns the value for the -method parameter in the deconvolution command.
     */
    private String _getDeconMethod(int deconMethod) {

        //  mapping:
        //  0 - 2 - Fast
        //  1 - 4 - 3D
        //  2 - 1 - XY
        //  3 - 3
        String command = null;
        // Any value that matches none of the four constants yields "-method=4". The trailing space
        // keeps the next argument separate.
        if(deconMethod == DeconvolutionConstants.DECON_METHOD_ENHANCED_RATIO){
            command = "-method=4 ";   
        }else  if(deconMethod == DeconvolutionConstants.DECON_METHOD_RATIO){
            command = "-method=2 ";
        }else if(deconMethod == DeconvolutionConstants.DECON_METHOD_ADDITIVE){
            command = "-method=1 ";
        }else if(deconMethod == DeconvolutionConstants.DECON_METHOD_ENCHANCED_ADDITIVE){
            command = "-method=3 ";
        }
        else {
            // default to 3D
            command = "-method=4 ";
        }
        return command;
    }

    /**
     * <p>Title: _getNZPad</p>
     *
     * <p>Description: Calculates and returns the value for the -nzpad parameter in the deconvolution command.</p>
     *
     * @return Returns the value for the -nzpad parameter in the deconvolution command.
     */
    private int _getNZPad(DeconvolutionJob job) {
        
        // Doubles from 32 until the value reaches the slice count, then doubles once more, so the
        // result is never below 64. For example, 10 slices give 64, 40 give 128, and 64 give 128.
        int zPad;

        // Get the number of slices.
        final int slices = job.getNumberOfZStack();

        // Calculate the number of slices in z.
        for (zPad = 32; zPad < slices; zPad *= 2);
        zPad *= 2;

        // Return the number of z slices.
        return zPad;
    }


    /**
     * <p>Title: getDeconvolutionMemorySetting</p>
     *
     * <p>Description: Returns the memory use option used in the deconvolution command.</p>
     *
     * @return Returns the memory use option used in the deconvolution command.
     */
    public static String getDeconvolutionMemorySetting(DeconvolutionJob job) {

        String command = "-lomem";
        
        // Estimates bytes as (width + 2) x height x slices x 4, computed in long to avoid int
        // overflow. For 512 x 512 x 20 this is 21,053,440.
        long space = (long)(job.getImageWidth() + 2) * (long)job.getImageHeight() *
                         (long)job.getNumberOfZStack() * 4;
        
        // Stays at Integer.MAX_VALUE if the win32 memory query throws.
        long freeMemory = Integer.MAX_VALUE;

        // Get the amount of unallocated physical memory.
        try
        {
            MemoryStatusEx mem = new MemoryStatusEx();
            // Free physical memory minus the JVM's own free heap.
            freeMemory = mem.getAvailPhys() - Runtime.getRuntime().freeMemory();
        }
        catch (Throwable t)
        {
        }

        // Use -himem or -medmem depending on available memory; a 32 bit process
        // is additionally limited to 2 GB.
        if ( ! Platform.isRunning64BitMode()) {
            // A 32-bit process needs the tripled or doubled estimate to fit under 2 GB as well as
            // in free memory. If neither fits, the default "-lomem" is kept.
            if (3L * space < 2147483648L && 3L * space < freeMemory) {
                command = "-himem";
            }
            else if (2L * space < 2147483648L && 2L * space < freeMemory) {
                command = "-medmem";
            }
        }
        else {
            if (3L * space < freeMemory) {
                command = "-himem";
            }
            else if (2L * space < freeMemory) {
                command = "-medmem";
            }
        }

        return command;
    }

    private String _getCorrectionOptionParameters(DeconvolutionJob job)
    {
        // When no correction is chosen, every correction is switched off with -no flags.
        String    result = "-nonorm -nobleach -nozline -nophoton";     // no correction selected

        // If any correction is chosen, "-cor" is followed by -no flags for the unchosen ones,
        // -smzline if smoothing is chosen, and always -nophoton. With only bleaching chosen, the
        // result is "-cor -nonorm -nozline -nophoton".
        if (job.isNormalizeIntensityChoosed() || job.isCorrectBleachingChoosed() ||
            job.isReplaceZLinesChoosed() || job.isSmoothZLinesChoosed())
        {
            StringBuffer sbuf = new StringBuffer();

            sbuf.append("-cor");

            if (!job.isNormalizeIntensityChoosed())
            {
                sbuf.append(" -nonorm");
            }
            
            if (!job.isCorrectBleachingChoosed())
            {
            	sbuf.append(" -nobleach");
            }
        
            if (!job.isReplaceZLinesChoosed())
            {
            	sbuf.append(" -nozline");
            }
            
            if (job.isSmoothZLinesChoosed())
            {
            	sbuf.append(" -smzline");
            }
      
            sbuf.append(" -nophoton");

            result = sbuf.toString();
        }

        return result;
    }


    /**
     * Logs the job's deconvolution parameters and paths, one per line.
     */
    public void showInfo(DeconvolutionJob job)
    {
        Debug.info("\nm_DeconvolutionMethod          = " + job.getDeconvolutionMethod());
        Debug.info("m_NumberOfCycles               = " + job.getNumberOfCycles());
        Debug.info("m_NoiseFilteringRangeHigh      = " + job.getNoiseFilteringRangeHigh());
        Debug.info("m_NoiseFilteringRangeLow       = " + job.getNoiseFilteringRangeLow());
        Debug.info("m_CameraIntensityOffset        = " + job.getCameraIntensityOffset());
        Debug.info("m_IsNormalizeIntensityChoosed  = " + job.isNormalizeIntensityChoosed());
        Debug.info("m_IsCorrectBleachingChoosed    = " + job.isCorrectBleachingChoosed());
        Debug.info("m_IsReplaceZLinesChoosed       = " + job.isReplaceZLinesChoosed());
        Debug.info("m_IsSmoothZLinesChoosed        = " + job.isSmoothZLinesChoosed());
        Debug.info("m_ImageWidth                   = " + job.getImageWidth());
        Debug.info("m_ImageHeight                  = " + job.getImageHeight());
        Debug.info("m_NumberOfZSession             = " + job.getNumberOfZStack());
        Debug.info("m_CurrentInputDVImageFilePath  = " + job.getSourceDVImageFilePath());
        Debug.info("m_CurrentOutputDVImageFilePath = " + job.getOutputDVImageFilePath());
        Debug.info("m_OtfFileFullPath              = " + job.getOtfFileFullPath() + "\n");
    }

}
