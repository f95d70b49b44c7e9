/*
 * Turns an image's acquisition indices into output file paths inside imageStackDestinationFolder.
 * getOutputImageFilePath asks TiffNamer for a .tif name under the user's naming convention and the
 * current scan setup. getOriginalDVImageFilePath builds a .dv name from a four-digit setup code
 * that it looks up in ImageStackConfig's naming rules. Both path methods read the shared scan
 * manager on every call, and the wavelengths list and destination folder must be set through their
 * setters first; with no folder both return null. getJobTitle reuses the TIFF path and keeps only
 * its file name.
 */
package com.api.applications.boxer.data.imagestack;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.SavingToNetworkDriveTask;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.icsconnector.data.ScanSetupInfo;
import com.api.icsconnector.interfaces.IExperiment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Implements IExperiment. Primary job is to assign output image file paths to the images in a job.
 */
public class Experiment implements IExperiment
{

    public File getXdceFile() {
        return xdceFile;
    }

    public void setXdceFile(File m_XdceFile) {
        this.xdceFile = m_XdceFile;
    }

    public String getXdceName() {
        return xdceName;
    }

    public void setXdceName(String xdceName) {
        this.xdceName = xdceName;
    }

    public ImageStack getImageStack() { return imageStack; }

    public void setImageStack(ImageStack imageStack) {
        this.imageStack = imageStack;
    }

    public SavingToNetworkDriveTask getPossibleSavingToNetworkDriveTask() {
        return m_PossibleSavingToNetworkDriveTask;
    }

    /**
     * Stores the task only and does not hand it an already-set experiment node, so set the task
     * before calling setExpermentNode if the task should receive the node.
     */
    public void setPossibleSavingToNetworkDriveTask(SavingToNetworkDriveTask possibleSavingToNetworkDriveTask) {
        this.m_PossibleSavingToNetworkDriveTask = possibleSavingToNetworkDriveTask;
    }
    public DefaultMutableTreeNode getExpermentNode() {
        return m_ExpermentNode;
    }

    public void setExpermentNode(DefaultMutableTreeNode m_ExpermentNode) {
        this.m_ExpermentNode = m_ExpermentNode;
        // The node is forwarded only when a task is already present; a task assigned afterwards
        // never receives this node.
        if( m_PossibleSavingToNetworkDriveTask!=null ) {
            m_PossibleSavingToNetworkDriveTask.setExperimentRootTreeNode(m_ExpermentNode);
        }
    }
    private File    xdceFile;
    private String  xdceName;
    private String  xdceFilePath;
    private UUID   xdceUUID;
    private ImageStack imageStack;
    /**
     * Overwritten by each getOutputImageFilePath call, so it holds only the most recently built
     * TIFF name, extension included.
     */
    private String tiffFileName;
    /**
     * Indexed by waveIndex in the DV name and the duplicate-name check; stays null until
     * setWavelengths runs.
     */
    private List<Wavelength> wavelengths = null;
    /**
     * Root folder for both output paths; while it is null both path methods return null, so it
     * must be set before getJobTitle is called.
     */
    private String imageStackDestinationFolder;
    private SavingToNetworkDriveTask m_PossibleSavingToNetworkDriveTask = null;
    private DefaultMutableTreeNode m_ExpermentNode = null;

    @Override
    public synchronized void finishGenerateOutputImageFile( Image img)
    {
    }

    @Override
    public synchronized void finishGenerateOutputImageFile(
            String imageName,
            boolean m_hasPrefixedImageName,
            String imageModeName,
            int fieldIndex,
            int waveIndex,
            int timeIndex,
            int zIndex,
            int cellIndex,
            int channelIndex,
            int planeIndex,
            String suffix,
            String outputFilePath,
            float minPixelValue,
            float maxPixelValue,
            float meanPixelValue,
            float signalToBackgroundRatio,
            float platePositionXCenterCoordinates_um,
            float platePositionYCenterCoordinates_um,
            float focusPositionCenterCoordinates_um
            ) {
    }

    /**
     * Returns the path where an image file should be saved.
     */
    @Override
    public String getOutputImageFilePath( String imageName,
                                          boolean m_hasPrefixedImageName,
                                          int fieldIndex,
                                          int waveIndex,
                                          int timeIndex,
                                          int zIndex,
                                          int cellIndex,
                                          long elapsedTime,
                                          long timestamp,
                                          int channelIndex,
                                          int planeIndex,
                                          String imageModeName,
                                          String suffix,
                                          int wellIndex)
    {
        String filename = null;

        StringBuffer fullPathAndNameWithoutExtension = new StringBuffer();
        // The naming convention is read from the shared config on every call, so a preference
        // change affects the next name built.
        PreferenceConfigInfo.FileNamingConvention fileNameRule = BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo().getUserFileNamingConvention();
        // TiffNamer gets the stored wavelengths and the live scan setup along with the caller's
        // indices, and returns a name without extension.
        String tiffFileNameWithoutExtention = TiffNamer.buildTiffName( fileNameRule,
                    m_hasPrefixedImageName,
                    BoxerAppWindow.getSharedInstance().getScanManager().getScanSetupInfo(),
                    channelIndex,
                    planeIndex,
                    wavelengths,
                    imageName,
                    fieldIndex,
                    false,
                    "",
                    imageModeName,
                    suffix,
                    wellIndex,
                    waveIndex,
                    timeIndex,
                    zIndex,
                    cellIndex,
                    timestamp,
                    elapsedTime);

        tiffFileName = tiffFileNameWithoutExtention + ".tif";
        // Without a destination folder the name is still stored in tiffFileName, but null is
        // returned.
        if (imageStackDestinationFolder != null)
        {
            // Example: folder /data/plate1 and base name A01_f1 give /data/plate1 + File.separator
            // + A01_f1.tif.
            fullPathAndNameWithoutExtension.append(imageStackDestinationFolder + File.separator + tiffFileName);
            filename = fullPathAndNameWithoutExtension.toString();
        }

        return filename;
    }


    @Override
    public String getOriginalDVImageFilePath(String imageName, int imageIndex, int waveIndex, int fieldIndex, int timeIndex, long timestamp, int zIndex, String imageModeName, String suffix, int wellIndex)
    {

        // Returned as null unless a destination folder is set.
        String filename = null;
        StringBuffer dvFileName = new StringBuffer();
        StringBuffer stringBuffer = new StringBuffer();

        // The prefix shows imageIndex one-based: image name Scan with imageIndex 0 starts as Scan
        // - 1.
        dvFileName.append(imageName+" - "+(imageIndex+1));
        // stringBuffer collects a four-character code from the channel count, zIndex, a constant 1
        // and the time-series state, one digit each.
        ScanSetupInfo currentSetup = BoxerAppWindow.getSharedInstance().getScanManager().getScanSetupInfo();
        // Set first code
        currentSetup.getNumberOfChannels();

        // Digit one is 1 for one channel, 2 for several and 0 otherwise; digit two applies the
        // same 1, above 1, else 0 split to zIndex.
        if (currentSetup.getNumberOfChannels() == 1)
        {
            stringBuffer.append("1");
        } else if(currentSetup.getNumberOfChannels() > 1){
            stringBuffer.append("2");
        }
        else{
            stringBuffer.append("0");
        }
        // Set second code
        if (zIndex == 1)
        {
            stringBuffer.append("1");
        }
        else if(zIndex >1)
        {
            stringBuffer.append("2");
        }
        else {
            stringBuffer.append("0");
        }


        // Set third code
        stringBuffer.append("1");

        // Set fourth code
        if ((currentSetup.getTimePoints() != null && currentSetup.getTimePoints().size()>1) ||
            currentSetup.getTimeSeriesScanMode() != ScanSetupInfo.TIME_SERIES_SCAN_MODE_NONE) {
            // Digit four is 2 when there is more than one time point or any time-series mode,
            // otherwise 1.
            stringBuffer.append("2");
        }
        else {
            stringBuffer.append("1");
        }
        // Every DV name gets parentheses around the parts its rule selects; with no matching rule
        // the result ends in (), e.g. Scan - 1().dv. Example code: two channels, zIndex 0, one
        // time point and no series give 2011.
        dvFileName.append("(");
        // The rules map is fetched on every call; a null or empty map, or a code with no entry,
        // leaves nothing between the parentheses.
        HashMap<String, int[]> rulesMap = ImageStackConfig.initializeNamingRulesMap();
        if (rulesMap != null && rulesMap.size() > 0) {
            // Each rule is an int array of flags: index 0 adds the field, 1 the wavelength and 3
            // the time; index 2 is not read here.
            int[] rule = rulesMap.get(stringBuffer.toString());
            if (rule != null) {

                if (rule[0] == 1) {
                    dvFileName.append("fld " + (fieldIndex + 1));
                }
                if (rule[1] == 1) {
                    // A space separates this part from a preceding field part; the time part below
                    // uses a dash instead.
                    if (dvFileName.charAt(dvFileName.length() - 1) != '(') {
                        dvFileName.append(" ");
                    }
                    // waveIndex must be a valid index into wavelengths, so the list has to be set
                    // before this method runs.
                    Wavelength wavelength = wavelengths.get(waveIndex);
                    if (wavelength != null) {
                        // A user-defined wavelength shows its own name, or nothing when that name
                        // is empty; otherwise the image mode name is shown, with Brightfield
                        // replaced by the well's transmitted channel name.
                        if (wavelength.isUser_defined()) {
                            if (wavelength.getName() != null && wavelength.getName().length() > 0) {
                                dvFileName.append("wv " + wavelength.getName() + " - " + suffix);
                            }
                        } else {
                            if (imageModeName.equals("Brightfield")) {
                                dvFileName.append("wv " + ImageModeConfig.getTransChannelName(wellIndex) + " - " + suffix);
                            } else {
                                dvFileName.append("wv " + imageModeName + " - " + suffix);
                            }
                        }
                    }
                }
                if (rule[3] == 1 ) {
                    if (dvFileName.charAt(dvFileName.length() - 1) != '(') {
                        dvFileName.append("- ");
                    }
                    // Time is one-based, followed by the raw timestamp in milliseconds: timeIndex
                    // 2 and timestamp 1500 give time 3 - 1500 ms.
                    dvFileName.append("time " + (timeIndex + 1)+" - "+timestamp+" ms");
                }
                // The duplicate marker is appended only when a rule matched, directly after the
                // last part, e.g. " wix 1".
                String indexName = _appendIndexForNonUniqueWavelength(imageModeName, suffix, waveIndex);
                if(indexName!=null) {
                    dvFileName.append(indexName);
                }
            }
        }
        dvFileName.append(")");
        String dvName = dvFileName.toString() + ".dv";
        if (imageStackDestinationFolder != null) {
            filename =  imageStackDestinationFolder + File.separator + dvName;
        }


        return filename;
    }
    @Override
    public String getJobTitle(String imageName, int fieldIndex, int waveIndex,
            int timeIndex, int zIndex, long timestamp, long elapsedTime,
            int cellIndex, String imageModeName, String suffix, int wellIndex)
    {
        // Builds the full TIFF path just to take its last segment, so it needs a destination
        // folder and also overwrites tiffFileName.
        String filename = getOutputImageFilePath(imageName, true, fieldIndex, waveIndex, timeIndex, 0, zIndex, timestamp, elapsedTime, cellIndex, 1, imageModeName, suffix, wellIndex);
        File f = new File(filename);
        return f.getName();
    }

    // Called to handle any error occurring during an experiment job.
    @Override
    public void jobFailed(String errorType, int errorCode, int resultCode,
            int fieldIndex, int channelIndex, int zstackIndex,
            String nameOfCurrentExperiment, String filenameOfFailure) {

    }

    @Override
    public void jobCancelled(String errorType, int errorCode, int fieldIndex,
            int channelIndex, int zstackIndex, int resultCode,
            String nameOfCurrentExperiment, String filenameOfFailure) {
    }

    // Returns " wix <index>" when more than one wavelength yields the same name as this one, else null.
    private String _appendIndexForNonUniqueWavelength(String imageModeName, String suffix, int waveIndex)
    {
        String index_iy = null;
        String userDefinedWavelengthName = null;
        boolean is_user_defined = false;
        String imageMode =  null;
        // With no wavelengths list, the job-side name is still built but the method returns null.
        if(wavelengths!=null && wavelengths.size()>0) {
            Wavelength wavelength = wavelengths.get(waveIndex);
            if(wavelength!=null) {
                imageMode =  wavelength.getImageModeName();
                if(wavelength.isUser_defined()){
                    // A user-defined wavelength with an empty name is treated as not user-defined,
                    // so its name falls back to the image-mode or Brightfield form.
                    is_user_defined = wavelength.isUser_defined();
                    if(wavelength.getName()!=null && wavelength.getName().length()>0){
                        userDefinedWavelengthName = wavelength.getName();
                    }
                    else{
                        is_user_defined = false;
                    }
                }
            }
        }
        // dvWavelengthNameFromJob is the name this job's wavelength would get; the Brightfield
        // form puts the wavelength's own image mode name after TL-.
        String dvWavelengthNameFromJob = imageModeName + " - " + suffix;
        if(is_user_defined ){
            if(userDefinedWavelengthName!=null && userDefinedWavelengthName.length()>0) {
                dvWavelengthNameFromJob = userDefinedWavelengthName + " - " + suffix;
            }
        }
        else if(imageModeName.equals("Brightfield")){
            dvWavelengthNameFromJob = "TL-" + imageMode + " - " + suffix;
        }
        String dvWavelengthName = null;
        if(wavelengths!=null && wavelengths.size()>0) {
            // Starting at -1 makes the first match count as 0, so an index is added only when two
            // or more entries match.
            int duplicateNameCount = -1;
            // Each entry's name uses its emission filter name where the job name uses suffix, so a
            // match needs suffix to equal that filter name; the comparison ignores case.
            for (Wavelength wavelength: wavelengths){
                if( wavelength.isUser_defined()){
                    if(wavelength.getName()!=null && wavelength.getName().length()>0) {
                        dvWavelengthName =  wavelength.getName() + " - " + wavelength.getEmFilterName();
                    }
                }
                else {
                    if(wavelength.getName()!=null && wavelength.getName().length()>0) {
                        dvWavelengthName = wavelength.getName() + " - " + wavelength.getEmFilterName();
                    }
                    else if(wavelength.getExFilterName().equals("Brightfield")){
                        dvWavelengthName = "TL-"+ wavelength.getImageModeName() + " - " + wavelength.getEmFilterName() ;
                    }
                    else
                    {
                        dvWavelengthName = wavelength.getExFilterName() + " - "+ wavelength.getEmFilterName() ;
                    }
                }
                if(dvWavelengthName!=null && dvWavelengthName.equalsIgnoreCase(dvWavelengthNameFromJob) ){
                    duplicateNameCount++;
                }
            }
            // Example: entries DAPI - Blue, DAPI - Blue and FITC - Green, with job name dapi -
            // blue and waveIndex 1, give a count of 1 and return " wix 1".
            if(duplicateNameCount>0){
                index_iy = " wix " + waveIndex;
            }
            else{
                index_iy = null;
            }
        }
        return index_iy;
    }
    public String getXdceFilePath() {
        return xdceFilePath;
    }

    public void setXdceFilePath(String xdceFilePath) {
        this.xdceFilePath = xdceFilePath;
    }

    public UUID getXdceUUID() {
        return xdceUUID;
    }

    public void setXdceUUID(UUID xdceUUID) {
        this.xdceUUID = xdceUUID;
    }

    /**
     * Stores the caller's list itself, so later changes to that list are seen by the path methods.
     */
    public void setWavelengths(List<Wavelength> wavelengths) {

        this.wavelengths = wavelengths;
    }

    public List<Wavelength> getWavelengths() {
        return wavelengths;
    }

    public String getImageStackDestinationFolder() {
        return imageStackDestinationFolder;
    }

    public void setImageStackDestinationFolder(String imageStackDestinationFolder) {
        this.imageStackDestinationFolder = imageStackDestinationFolder;
    }

}
