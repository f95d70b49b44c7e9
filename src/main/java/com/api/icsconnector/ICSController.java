package com.api.icsconnector;

import com.api.applications.boxer.data.GalvoCoords;
import com.api.applications.boxer.data.GalvoKey;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.communications.ICCommands;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.managers.ScanManager;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The ICSController provides a high level control of the instrument (scanner
 * model, scan manager, ICCommands). It wraps common operations such as
 * moving in Z, taking snapshots, galvo ID, panel scanning, setting filters
 * and setting up the camera.
 * 
 */
public class ICSController
{
	private BaseApplication m_App = BaseApplication.getInstance();

	/**
	 * All four statics are assigned only in the private constructor, so they stay null until
	 * getSharedInstance has been called once.
	 */
	private static ICSController s_Instance = null;

	private static ScanManager s_ScanManager;
	private static ICScanner s_ScannerModel;
	private static ICCommands s_ICCommands;

	/**
	 * This is the constructor for the <code>ICSController</code> class
	 * 
	 */
	private ICSController()
	{
		s_ScanManager = ScanManager.getSharedInstance();
		s_ScannerModel = ICScanner.getSharedInstance();
		// Must run after s_ScanManager is assigned, because the command object is obtained from
		// it.
		s_ICCommands = s_ScanManager.getICCommands();
	} // end default constructor

	/**
	 * This returns the shared instance of <code>ICSController</code>
	 * 
	 * @return the instance of <code>ICSController</code>
	 */
	public static synchronized ICSController getSharedInstance()
	{
		if (s_Instance == null)
			s_Instance = new ICSController();

		return s_Instance;
	} // end getSharedInstance()
	
	/**
	 * Queries the current stage position and stores it in the scanner model.
	 * 
	 * @return true if no errors occurred, false otherwise
	 */
	public boolean queryCameraPosition()
	{
		boolean status = false;

		try {
			// The returned array is read as X, Y, Z at indices 0 to 2.
			float currentPositionArray[] = s_ICCommands.getCurrentStagePosition(s_ScanManager.getCurrentLens(), false);
			
			s_ScannerModel.setStagePosition_cc(currentPositionArray[0], currentPositionArray[1], currentPositionArray[2]);
			
			status = true;
		} // end try
		catch (Exception e) {
			Debug.warn(this, "Exception querying the camera position", e);
			// Every failure path in this class that uses Debug.warn also hands the exception to
			// recoverFromException and returns false instead of rethrowing.
			s_ScanManager.recoverFromException(e);
		} // end catch

		return status;
	} // end queryCameraPosition()

	/**
	 * Queries the current EX and EM filter indices and stores them in the scanner model.
	 * Negative indices are replaced by 0.
	 * 
	 * @return true if no errors occurred, false otherwise
	 */
	public boolean queryFilters()
	{
		boolean status = false;

		try {
			int[] currentFilters = s_ICCommands.getCurrentFilterIndices();
			
			// A null result leaves the model unchanged and returns false. Only indices 1 (EX) and
			// 2 (EM) are used; index 0 is ignored.
			if(currentFilters != null) {
				// Clamping writes into the returned array before it is stored in the model.
				if (currentFilters[1] < 0) {
					Debug.warn(this, "Invalid EX filter index (" + currentFilters[1] + "). Check IC configuration. Setting to 0.\n");
					currentFilters[1] = 0;
				} // end if
				if (currentFilters[2] < 0) {
					Debug.warn(this, "Invalid EM filter index (" + currentFilters[2] + "). Check IC configuration. Setting to 0.\n");
					currentFilters[2] = 0;
				} // end if
				
				s_ScannerModel.setFilters(currentFilters[1], currentFilters[2]);
				
				status = true;
			} // end if
		} // end try
		catch (Exception e) {
			Debug.warn(this, "Exception querying the current filters", e);
			s_ScanManager.recoverFromException(e);
		} // end catch

		return status;
	} // end queryFilters()

	/**
	 * This api moves the camera to a specified z position in "Corrected Space" coordinates. The
	 * status of the move is returned. There is no checking if the position is actually
	 * achieved. No move is made while a scan is in process or robotics is active.
	 * 
	 * @param _newZPosition_cc The new Z Position in corrected coordinates
	 * @return True if the move was successful, false otherwise
	 */
	public boolean moveToZ(double _newZPosition_cc)
	{
		boolean status = false;
		try
		{
			// While a scan or robotics is active, no command is sent and false is returned without
			// any warning.
			if(!s_ScanManager.isScanInProcess() && !RoboticsServerSocketManager.isActive()) {
				s_ICCommands.moveZTo(_newZPosition_cc, s_ScanManager.getCurrentLens(), true);
				// The status reflects whether the position query succeeded, not whether the target
				// Z was reached.
				status = queryCameraPosition();
			} // end if
		} // end try
		catch (Exception e) {
			Debug.warn(this, "Exception moving to the new Z position:" + _newZPosition_cc, e);
			s_ScanManager.recoverFromException(e);
		} // end catch

		return status;
	} // end moveToZ()

	/**
	 * This api moves the camera to a specified z position in corrected coordinates. Input is the slide and the new target z position, in corrected
	 * coordinates. The status of the move is returned. There is no checking if the position is actually
	 * achieved. Bound checking is performed on the input position as it is adjusted for the current lens
	 * shift. If the position, including the lens z shift, is outside the slide's minimum or maximum, it is forced to that limit,
	 * minus the lens shift.
	 * 
	 * @param _newZPosition_cc The new Z Position in corrected coordinates
	 * @param _slide The slide or sample object. The target position is bounded by the slide min and max z positions. 
	 * @return True if the move was successful, false otherwise
	 */
	public boolean moveToZ(double _newZPosition_cc, ICSlide _slide)
	{
		boolean status = false;
		try
		{
			double minZ = _slide.getScanBoundMinZ_sc();
			double maxZ = _slide.getScanBoundMaxZ_sc();

			ICLen currentLens = s_ScanManager.getCurrentLens();
			
			float zShift = 0.0f;
			if(currentLens != null)
				zShift = currentLens.getZShift();
				
			// The bound check is done on the lens-shifted value, for example with min 100, max 500
			// and zShift 20. A request of 490 gives a target of 510, which is above 500, so 480 is
			// sent and 480 + 20 lands on 500. The checks are not exclusive, so if min exceeds max
			// the max clamp wins.
			double target_cc = _newZPosition_cc + zShift;
			
			// Check boundaries
			if(target_cc < minZ){
				_newZPosition_cc = minZ - zShift;
			}
			if(target_cc > maxZ){
				_newZPosition_cc = maxZ - zShift;
			}
				
			// The one-argument moveToZ repeats this busy check itself.
			if(!s_ScanManager.isScanInProcess() && !RoboticsServerSocketManager.isActive()) {
				 status = moveToZ(_newZPosition_cc);
			  
			} // end if
		} // end try
		catch (Exception e) {
			Debug.warn(this, "Exception moving to the new Z position:" + _newZPosition_cc, e);
			s_ScanManager.recoverFromException(e);
		} // end catch

		return status;
	} // end moveToZ()
	
	/**
	 * This api moves the camera to a specified z position in corrected coordinates and then takes a snapshot on the specified channel
	 * package info. The status is returned. There is no checking if the position is actually
	 * achieved. 
	 * 
	 * @param _newZPosition_cc The new Z Position in corrected coordinates
	 * @param _slide The slide or sample object. The target position is bounded by the slide min and max z positions. 
	 * @param _channelSetupInfo The channel package information used to acquire this image
	 * @param _camRoiSettings The camera roi settings used for the snapshot.
	 * @param _fileIndex The file index to associate with the file that is saved by the system.
	 * @return True if the move was successful and the snapshot acquired, false otherwise
	 */
	public boolean moveToZTakeSnapshot(double _newZPosition_cc, ICSlide _slide,  ChannelSetupInfo _channelSetupInfo, CameraRoiSettings _camRoiSettings, int _fileIndex)
	{
		boolean status = false;
		try
		{
			// The snapshot is attempted only when the move, including its position query, reported
			// success.
			if (moveToZ(_newZPosition_cc, _slide))
			{
				status = acquireSnapshotImage(_channelSetupInfo, _camRoiSettings, _fileIndex);
			} // end if
		} // end try
		catch (Exception e) {
			Debug.warn(this, "Exception moving to the new Z position and taking snapshot:" + _newZPosition_cc, e);
			s_ScanManager.recoverFromException(e);
		} // end catch

		return status;
	} // end moveToZTakeSnapshot()

	/**
	 * This api acquires a single image with the current camera settings and the current channel
	 * package info. The status of the acquisition is returned.
	 * 
	 * 
	 * @param _channelSetupInfo The channel package information used to acquire this image
	 * @param _camRoiSettings The camera roi settings used for the snapshot.
	 * @param _fileIndex The file index to associate with the file that is saved by the system.
	 * @return True if the snapshot was acquired, false otherwise
	 */
	public boolean acquireSnapshotImage(ChannelSetupInfo _channelSetupInfo, CameraRoiSettings _camRoiSettings, int _fileIndex)
	{
		boolean status = false;
		
		try {
			// Make sure the data model has the current camera position
			queryCameraPosition();
			_channelSetupInfo.setLaserPower_frac(s_ScannerModel.getCurrentExcitationFilter().getLaserPower());
			_channelSetupInfo.setApertureRows(s_ScannerModel.getCamera().getShutterRows());
			_channelSetupInfo.setEdgeConfocalMode(s_ScannerModel.getCamera().getEdgeConfocalMode());
			
			// When the instrument is busy, no snapshot is taken and false is returned, but the
			// position is still refreshed below.
			if (!s_ScanManager.isScanInProcess() && (!RoboticsServerSocketManager.isActive()) ) {
						
					try 
					{
						// This is equivalent to "just PS"
						s_ScanManager.justPsSnapShot(_channelSetupInfo,  _camRoiSettings, _fileIndex, _fileIndex);	
						status = true;
					}  
					catch (Exception e)
					{
						Debug.warn(this, "Exception taking a snapshot", e);
						s_ScanManager.recoverFromException(e);
					} // end catch
			} // end if
			
			// Refresh the camera position after the snapshot
			queryCameraPosition();
		} // end try
		catch (Exception e) {
			Debug.warn(this, "acquireSnapshotImage() - Exception attempting to take snapshot image", e);
			s_ScanManager.recoverFromException(e);
		} // end catch
		
		return status;
	} // end acquireSnapshotImage()
	
	/**
     * Performs galvo ID previously stored for a single channel.
     * 
     * @param _idGalvoMap the stored galvo coordinates
     * @param _lens the lens whose id selects the galvo entries
     * @param _channel the channel to perform galvo ID for
     */
  	public void performGalvoId(HashMap<String, GalvoCoords> _idGalvoMap, ICLen _lens, ChannelSetupInfo _channel)
    {
    	// Wraps the single channel in a Vector so that the same GalvoKey lookup serves both
    	// overloads. This overload passes false to psGalvoId, and the multi-channel overload
    	// passes true.
    	Vector compatibleChannels = new Vector();
    	compatibleChannels.add(_channel);
		try
		{
			List galvoIds = GalvoKey.getGalvoIds(_idGalvoMap, _lens.getId(), compatibleChannels);
	        s_ICCommands.psGalvoId(galvoIds, false);
	    } // end try
		catch (Exception e2) {
			// Failures here are only printed. No recovery is run, and the caller receives no
			// status.
			e2.printStackTrace();
		} // end catch

    } // end performGalvoId()
    
  	/**
     * Performs galvo ID previously stored for a series of compatible channels.
     * 
     * @param _idGalvoMap the stored galvo coordinates
     * @param _lens the lens whose id selects the galvo entries
     * @param _compatibleChannels the channels to perform galvo ID for
     */
    public void performGalvoId(HashMap<String, GalvoCoords> _idGalvoMap, ICLen _lens, Vector<ChannelSetupInfo> _compatibleChannels)
    {
		try {
			List galvoIds = GalvoKey.getGalvoIds(_idGalvoMap, _lens.getId(), _compatibleChannels);
	        s_ICCommands.psGalvoId(galvoIds, true);
	    } // end try
		catch (Exception e2) {
			e2.printStackTrace();
		} // end catch

    } // end performGalvoId()
	
    /**
     * Performs a panel scan in corrected coordinates (CC) over the box given by its upper left
     * and lower right corners.
     * 
     * @param _uLeftX_cc     upper left coordinate of the scan box in X
     * @param _uLeftY_cc     upper left coordinate of the scan box in Y
     * @param _uLeftZ_cc     upper left coordinate of the scan box in Z
     * @param _lLightX_cc    lower right coordinate of the scan box in X
     * @param _lLightY_cc    lower right coordinate of the scan box in Y
     * @param _lLightZ_cc    lower right coordinate of the scan box in Z
     * @param _imagingLens   the objective used in the scan
     * @return true if the scan command succeeded, false otherwise
     */
	public boolean performPanelScan(
		double _uLeftX_cc,
		double _uLeftY_cc,
		double _uLeftZ_cc,
		double _lLightX_cc,
		double _lLightY_cc,
		double _lLightZ_cc,
		ICLen _imagingLens)
    {
    	boolean status = false;
		try
		{
	        s_ICCommands.psScan(_uLeftX_cc, _uLeftY_cc, _uLeftZ_cc, _lLightX_cc, _lLightY_cc, _lLightZ_cc, _imagingLens);
	        // True means only that psScan returned without throwing.
	        status = true;
	    } // end try
		catch (Exception e) {
			Debug.warn(this, "performPanelScan() - Exception performing panel scan", e);
			s_ScanManager.recoverFromException(e);
		} // end catch
		
		return status;
    } // end performPanelScan()

	public boolean performPanelScanCleanup()
	{
		return(performPanelScanCleanup(false));
	} // end performPanelScanCleanup()
	
	public boolean performPanelScanCleanup(boolean _goHome)
	{
		boolean status = false;

		try
		{
			s_ICCommands.psScanFinished(_goHome);	// move to home position if requested
			status = true;
		}  
		catch (Exception e) {
			Debug.warn(this, "performPanelScan() - Exception performing panel scan", e);
			s_ScanManager.recoverFromException(e);
		} // end catch
		
		return status;
	} // end performPanelScanCleanup()

	public boolean performPanelScanCleanup(double _newX_cc, double _newY_cc, double _newZ_cc)
	{
		return(performPanelScanCleanup(_newX_cc, _newY_cc, _newZ_cc, false));
	} // end performPanelScanCleanup()
	
	public boolean performPanelScanCleanup(double _newX_cc, double _newY_cc, double _newZ_cc, boolean _goHome)
	{
		// The model position is overwritten with the given coordinates even when the cleanup
		// command failed.
		boolean status = performPanelScanCleanup(_goHome);		// move to home position if requested
		s_ScannerModel.setStagePosition_cc(_newX_cc, _newY_cc, _newZ_cc);  // re-register the position in the scanner model
		return status;
	} // end performPanelScanCleanup()
	
	/**
	 * This api directly sets the filters to the passed indices. 
	 * 
	 * @param _newEXIndex The requested new EX index.
	 * @param _newEMIndex The requested new EM index.
	 * @return The status of the filter set operation. If false, an exception has occurred in setting the filters. 
	 */
	synchronized public boolean setFilterSet(int _newEXIndex, int _newEMIndex)
	{
		boolean status = false;
		try {
			s_ICCommands.setFilterSet(_newEXIndex, _newEMIndex);
			// Re-reading from the instrument means invalid indices end up stored in the model as
			// 0, and a null read makes this return false.
			status = queryFilters();
		}
		catch (Exception e) {
			Debug.warn(this, "setFilterSet() - Exception in setting the new filter", e);
			s_ScanManager.recoverFromException(e);
		} // end catch
		return status;
	} // end setFilterSet()
	
	public boolean performCameraSetup(int _originX, int _originY, int _newBinning, int _imageSize)
	{
		return(performCameraSetup(_originX, _originY, _newBinning, _imageSize, false));
	} // end performCameraSetup()
	
	/**
	 * This api directly sets the camera to the passed ROI at the specified binning
	 * and records the binning in the scanner model.
	 * 
	 * @param _originX The new camera ROI x origin, in camera coordinates.
	 * @param _originY The new camera ROI y origin, in camera coordinates.
	 * @param _newBinning The new ROI binning.
	 * @param _imageSize The new ROI size requested (assume square images)
	 * @param _applyToRingBuffer Passed through to the camera setup command.
	 * @return The status of the camera setup. If false, an exception has occurred in configuring the camera. 
	 */
	public boolean performCameraSetup(int _originX, int _originY, int _newBinning, int _imageSize, boolean _applyToRingBuffer)
	{
		boolean status = false;

		try {
			s_ICCommands.psCam(_originX, _originY, _newBinning, _imageSize, _applyToRingBuffer);
			// Binning is recorded only after psCam returns without an exception, so the model
			// keeps its old value on failure.
			s_ScannerModel.setBinning(_newBinning); // won't be set in Model unless we do it ourselves
			status = true;
		}
		catch (Exception e) {
			Debug.warn(this, "performCameraSetup() - Exception in configuring the camera", e);
			s_ScanManager.recoverFromException(e);
		} // end catch

		return status;
	} // end performCameraSetup()
	
} // end public class ICSController
