package com.api.icsconnector.communications;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.GalvoCoords;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.ICScannerConstants;
import com.api.icsconnector.data.FFCHolder;
import com.api.icsconnector.data.LaserAutoFocusFirstSurfaceResponse;
import com.api.icsconnector.events.ICSFault;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.exception.ErrorMessageException;
import com.api.icsconnector.exception.FailedToGetDataBlockException;
import com.api.icsconnector.exception.LaserAutofocusPeakDetectionException;
import com.api.icsconnector.exception.SocketConnectionLostException;
import com.api.icsconnector.exception.UnknownResponseException;
import com.api.icsconnector.hardware.ICCO2;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICFilter;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICLamp;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICLenList;
import com.api.icsconnector.hardware.ICLiquidHandlingEquipment;
import com.api.icsconnector.hardware.ICLoadStatus;
import com.api.icsconnector.hardware.ICPlateHeater;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICPolychroicMirrorList;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.icsconnector.managers.DefaultScanResponseHandler;
import com.api.icsconnector.managers.IScanResponseHandler;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.managers.ScanResponseManager;
import com.api.icsconnector.utils.ICSCommonUtil;
import com.api.iwl.util.CommonUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.NumberFormatter;

/**
 * Sends scan commands as raw strings through the ICSClientSocket.
 */

public class ICCommands
{
    /**
     * Separates the command word from its arguments. It also splits most replies into fields; the
     * space delimiter is used only for the camera temperature reply.
     */
    private static final String DELIMITER_COMMA = ",";
    private static final String DELIMITER_SPACE = " ";
    /**
     * Every command, and every reply read by a handler, passes through this one socket, so
     * commands must be sent in the same order their replies are consumed.
     */
    private final ICSClientSocket m_ICSClientSocket;
    /**
     * Shared scanner model. Parsed replies are written into its camera, slide, lamp, heater, lens
     * and filter objects, and change events are raised through its notifyEvent.
     */
    private final ICScanner m_ICScanner;
    /**
     * Holds the last fault recorded by _handleErrorMessage. It is replaced on the next error reply
     * and is never reset to null here.
     */
    private ICSFault m_CurrentFault = null;
    /**
     * Gate checked by _sendICSCommand. While false, no command is written and every call returns
     * the text "Scanner is off-line", which the parsing methods then treat as an unexpected reply.
     */
    private boolean m_IsOnLine = false;
    /**
     * Three fixed decimals, used for stage XY/Z targets and the correction collar position. For
     * example, 1234.5 is sent as "1234.500".
     */
    private NumberFormatter m_CoordinateFormatter = null;
    /**
     * Six fixed decimals, used for exposure times in seconds. For example, 0.0125 is sent as
     * "0.012500".
     */
    private NumberFormatter m_ExposureTimeFormatter = null;
    /**
     * Two fixed decimals, used for Z offsets, laser autofocus start/stop/step/threshold values,
     * filter widths and the dispense height.
     */
    private NumberFormatter m_ZOffsetFormatter = null;
    /**
     * Two fixed decimals, used for the image autofocus Z step, the maximum Z step and the Z-stack
     * spacing.
     */
    private NumberFormatter m_ZStepFormatter = null;
    /**
     * One fixed decimal, used for the plate heater set point. For example, 37 is sent as "37.0".
     */
    private NumberFormatter m_TemperatureFormatter = null;
    /**
     * Two fixed decimals for the transmitted-light LED intensity sent by setTLEDIntensity.
     */
    private NumberFormatter m_TLEDIntensityFormatter = null;
    /**
     * Two fixed decimals for laser powers in mW, used by psLaserPower and laserPower.
     */
    private NumberFormatter m_LaserPowerFormatter = null;
	private int s_ResponseLockCount = 0;


    /**
     * Builds every number formatter once, so the command-building methods only format values and
     * never create formatters.
     */
    public ICCommands(ICSClientSocket icsClientSocket)
    {
        // Store a reference to the ICSClientSocket so it can be used to send commands.
        m_ICSClientSocket = icsClientSocket;
        // Takes the process-wide scanner model, so every ICCommands instance writes into the same
        // state.
        m_ICScanner = ICScanner.getSharedInstance();

        // Construct a  formatter for coordinates with a period (.) as the decimal separator
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        
        // The pattern has no grouping separator, needs at least one integer digit, and has exactly
        // three fraction digits. For example, 0.25 becomes "0.250".
        m_BurstDurationFormatter = new NumberFormatter(new DecimalFormat("###########0.000", dfs));
        // Restricts the formatter to Double values, matching the doubles passed by the command
        // builders.
        m_BurstDurationFormatter.setValueClass(Double.class);
        
        // Same pattern as the burst formatter. For example, 12.3456 rounds to "12.346".
        m_CoordinateFormatter = new NumberFormatter(new DecimalFormat("###########0.000", dfs));
        m_CoordinateFormatter.setValueClass(Double.class);

        // Six fraction digits keep sub-millisecond exposures. For example, 0.000125 s is sent as
        // "0.000125" instead of rounding to zero.
        m_ExposureTimeFormatter = new NumberFormatter(new DecimalFormat("###########0.000000", dfs));
        m_ExposureTimeFormatter.setValueClass(Double.class);

        // Two decimals. For example, -3.456 µm is sent as "-3.46".
        m_ZOffsetFormatter = new NumberFormatter(new DecimalFormat("###########0.00", dfs));
        m_ZOffsetFormatter.setValueClass(Double.class);

        m_ZStepFormatter = new NumberFormatter(new DecimalFormat("###########0.00", dfs));
        m_ZStepFormatter.setValueClass(Double.class);

        // One decimal, used only for SET_PLATE_TEMP.
        m_TemperatureFormatter = new NumberFormatter(new DecimalFormat("###########0.0", dfs));
        m_TemperatureFormatter.setValueClass(Double.class);

        m_TLEDIntensityFormatter = new NumberFormatter(new DecimalFormat("###########0.00", dfs));
        m_TLEDIntensityFormatter.setValueClass(Double.class);

        m_LaserPowerFormatter = new NumberFormatter(new DecimalFormat("###########0.00", dfs));
        m_LaserPowerFormatter.setValueClass(Double.class);
    }

    /**
     * Returns the stored fault object itself rather than a copy, unlike the clone that
     * _handleErrorMessage sends to the scanner.
     */
    public ICSFault getCurrentFault()
    {
        return m_CurrentFault;
    }

	/**
	 * Has to be called with true before any command reaches the instrument. Until then
	 * _sendICSCommand returns the off-line text without touching the socket.
	 */
	public void setIsOnLine(boolean isOnLine) {	m_IsOnLine = isOnLine; }

	/**
	 * Sends CAM_SETUP with six fields. Out-of-range values are replaced rather than rejected, so
	 * the command always has six arguments.
	 */
	public void setCameraSetup(int index, double exposureSecs, int colBinning, int rowBinning, int x_BinnedPixels, int y_BinnedPixels)
			throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		StringBuffer command = new StringBuffer();
		command.append("CAM_SETUP");
		// A camera index of 0 or below becomes 1. For example, index -2 is sent as ",1".
		command.append(DELIMITER_COMMA
				+ ((index > 0) ? index : 1));
		// The exposure is appended with Double's own toString, not the six-decimal formatter. For
		// example, 0.05 becomes ",0.05", and a negative value becomes ",0.0".
		command.append(DELIMITER_COMMA
				+ ((exposureSecs > 0.0) ? exposureSecs : 0.0));
		// A binning or pixel count of zero or below is sent as 0, leaving the instrument to treat
		// 0 as its own default.
		command.append(DELIMITER_COMMA
				+ ((colBinning > 0) ? colBinning : 0));
		command.append(DELIMITER_COMMA
				+ ((rowBinning > 0) ? rowBinning : 0));
		command.append(DELIMITER_COMMA
				+ ((x_BinnedPixels > 0) ? x_BinnedPixels : 0));
		command.append(DELIMITER_COMMA
				+ ((y_BinnedPixels > 0) ? y_BinnedPixels : 0));
		// The reply is read and checked for a '!' error by the standard handler but is not parsed
		// here.
		_sendICSCommand(command.toString());
	}

	/**
	 * Sends CAM_SETCLEARMODE with the camera index (0 or below becomes 1). The clear mode is
	 * passed through unchanged.
	 */
	public void camSetClearMode(int index, int clearMode)  throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		StringBuffer command = new StringBuffer();
		command.append("CAM_SETCLEARMODE");
		command.append(DELIMITER_COMMA + ((index > 0) ? index : 1));
		command.append(DELIMITER_COMMA + clearMode);
		_sendICSCommand(command.toString());
	}

	/**
	 * Reads the camera temperatures with CAM_GETTEMP,1 and stores the current and target values
	 * (in °C) in the shared camera model.
	 */
	public void getCameraTemperature()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "CAM_GETTEMP" + DELIMITER_COMMA + "1";
        String response = _sendICSCommand(command);
        // This reply is split on spaces rather than commas. "-20.0 -20.0" gives two tokens.
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_SPACE);
        ICCamera camera = m_ICScanner.getCamera();
        // Exactly two tokens are required. Any other count goes to the 0/0 fallback rather than an
        // exception.
        if ((tokens != null) && (tokens.length == 2))
        {
            try
            {
                float currentTemperature_C = Float.parseFloat(tokens[0]);
                float targetTemperature_C = Float.parseFloat(tokens[1]);
                camera.setCurrentTemperature_C(currentTemperature_C);
                camera.setTargetTemperature_C(targetTemperature_C);
            }
            catch(Exception e)
            {
                // Two tokens that are not both numbers count as a malformed reply and raise
                // UnknownResponseException with the command and the raw reply.
                throw new UnknownResponseException(command, response);
            }
        }
        else
        {
            // Camera that do no have temperature control enabled will not return the right information.
            // Allow the camera temperatures to have the default values so it originally gets marked as
            // being at the target temperature.
            Debug.warn(this, "Setting fall-back temperature values (0/0)...\n");
            // Setting current and target to the same 0.0 makes the camera read as already at its
            // target temperature.
            camera.setCurrentTemperature_C(0.0);
            camera.setTargetTemperature_C(0.0);
        }
    }

    /**
     * Queries the stage with "C" and reports whether the X/Y part of the position lies inside the
     * slide scan bounds.
     */
    public boolean isCameraInScanableArea()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        boolean inScanableArea = false;
        // Same position query as getCurrentStagePosition. The reply is expected to be "x,y,z" in
        // scanner coordinates.
        String command = "C";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length == 3))
        {
            try
            {
                float x_sc = Float.parseFloat(tokens[0]);
                float y_sc = Float.parseFloat(tokens[1]);
                float z_sc = Float.parseFloat(tokens[2]);
                ICSlide slide = m_ICScanner.getSlide();
                // Bounds are inclusive and come from the slide values set by getScanLimit; Z is
                // parsed but not tested. For example, with X bounds 0..100, x=100 counts as inside
                // and x=100.1 does not.
                if ((x_sc >= slide.getScanBoundMinX_sc()) && (x_sc <= slide.getScanBoundMaxX_sc()) &&
                    (y_sc >= slide.getScanBoundMinY_sc()) && (y_sc <= slide.getScanBoundMaxY_sc()))
                {
                    inScanableArea = true;
                }
            }
            catch(Exception e)
            {
                throw new UnknownResponseException(command, response);
            }
        }
        // A reply without exactly three fields gives false rather than an exception.
        return inScanableArea;
    }

    /**
     * Convenience form with no objective, so the returned position is not shift-corrected.
     */
    public float[] getCurrentStagePosition(boolean notifyOthers)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        return getCurrentStagePosition(null, notifyOthers);
    }

    /**
     * Reads the stage position with "C". When an objective is given, its XYZ shift is subtracted
     * so the result is in objective-corrected coordinates, the inverse of what moveXYTo and
     * moveZTo add.
     */
    public float[] getCurrentStagePosition(ICLen objective, boolean notifyOthers)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // All three values start as NaN. A reply without three fields therefore returns NaN values
        // instead of throwing.
        float[] position = new float[3];
        position[0] = Float.NaN;
        position[1] = Float.NaN;
        position[2] = Float.NaN;
        String command = "C";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length == 3))
        {
            try
            {
                float x_sc = Float.parseFloat(tokens[0]);
                float y_sc = Float.parseFloat(tokens[1]);
                float z_sc = Float.parseFloat(tokens[2]);
                // Example: a reply of 1000,2000,150 with shifts 5,-3,20 returns 995, 2003 and 130.
                if (objective != null)
                {
            		x_sc -= objective.getXShift();
            		y_sc -= objective.getYShift();
            		z_sc -= objective.getZShift();
                }
                position[0] = x_sc;
                position[1] = y_sc;
                position[2] = z_sc;
               
                // Send a position changed event if the positions have change.
                if (!m_ICScanner.getCamera().isSamePosition(x_sc, y_sc, z_sc) && notifyOthers)
                {
                    // The stored camera position and the change event are updated together, and
                    // only when the position differs and notifyOthers is true. A call with
                    // notifyOthers false leaves the stored position unchanged.
                    m_ICScanner.getCamera().setCameraPosition_cc(x_sc, y_sc, z_sc);
                    ICScannerEvent event = new ICScannerEvent(ICScannerEvent.EID_CAMERA_POSITION_CHANGED);
                    m_ICScanner.notifyEvent(event);
                }
            }
            catch(Exception e)
            {
                throw new UnknownResponseException(command, response);
            }
        }
        // Returns a new array on each call, so callers may keep or change it freely.
        return position;
    }

    /**
     * Moves the stored camera position to account for a lens change and clips it to the slide
     * bounds. It sends no motion command; only the model and listeners are updated, and only when
     * clipping changed something.
     */
    public void adjustCameraPositionForLensChange(ICLen oldLens, ICLen newLens)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	// adjust the camera position only when both lens references are valid
    	if((oldLens!=null)&&(newLens!=null)){
        	// The starting point is the last position stored in the camera model, which
        	// getCurrentStagePosition updates only when asked to notify.
        	double[] P = new double[3];
        	P[0] = m_ICScanner.getCamera().getCameraPositionX_cc();
        	P[1] = m_ICScanner.getCamera().getCameraPositionY_cc();
        	P[2] = m_ICScanner.getCamera().getCameraPositionZ_cc();
        	
        	// only clip the new XY position if the camera is in the viewing area, i.e. inside the slide...
        	boolean clipXY = m_ICScanner.isCameraInScannableArea();
        	
        	// get the XYZ offsets of the new lens
			float deltaX = newLens.getXShift();
			float deltaY = newLens.getYShift();
			float deltaZ = newLens.getZShift();

			Debug.debug("Adjusted position; current position="+P[2]);
			// Adds the new lens shift to give the stage position the new objective would need. For
			// example, Z 100 with a Z shift of 20 gives 120.
			P[0] += deltaX;
			P[1] += deltaY;
			P[2] += deltaZ;
			Debug.debug("Adjusted position; Pnew="+P[2]+","+deltaZ);
			// clip the new coordinates to the scan range of the slide
			double newX = clipXY ? _clipCoord_sc(P[0], m_ICScanner.getSlide().getScanBoundMinX_sc(), m_ICScanner.getSlide().getScanBoundMaxX_sc(), "X") : P[0];
			// X and Y are clipped only while the camera is inside the scannable area, so a camera
			// parked outside the slide is not pulled onto it. Z is always clipped.
			double newY = clipXY ? _clipCoord_sc(P[1], m_ICScanner.getSlide().getScanBoundMinY_sc(), m_ICScanner.getSlide().getScanBoundMaxY_sc(), "Y") : P[1];
			// Clipping Z can post a status-message request through EventNotifier from inside
			// _clipCoord_sc.
			double newZ = _clipCoord_sc(P[2], m_ICScanner.getSlide().getScanBoundMinZ_sc(), m_ICScanner.getSlide().getScanBoundMaxZ_sc(), "Z");
			Debug.debug("Adjusted position; clipped="+newZ+", "+m_ICScanner.getSlide().getScanBoundMinZ_sc());
			// if the position has been clipped, set the corresponding coordinate to the clipped value
			boolean isCameraCoordClipped = (P[0]!=newX) || (P[1]!=newY) || (P[2]!=newZ);
			// Any clipped axis triggers a rewrite of all three stored coordinates. The lens shift
			// is taken back off so the model stays in objective-corrected values. For example, Z
			// 120 clipped to a maximum of 110 with shift 20 is stored as 90.
			if (isCameraCoordClipped) {
				// don't include the lens offsets
				double x_sc = newX - deltaX;
				double y_sc = newY - deltaY;
				double z_sc = newZ - deltaZ;
				Debug.debug("Adjusted position: reset="+x_sc+", "+y_sc+", "+z_sc+", "+deltaZ);
				// This update is followed by one EID_CAMERA_POSITION_CHANGED event. Nothing is
				// stored or sent when no axis was clipped.
				m_ICScanner.getCamera().setCameraPosition_cc(x_sc, y_sc, z_sc);

				// Send a position changed event if the positions have change.
				ICScannerEvent event = new ICScannerEvent(ICScannerEvent.EID_CAMERA_POSITION_CHANGED);
				m_ICScanner.notifyEvent(event);
			}
    	}
    }
    
    /**
     * Reads the camera bias with CAM_GETBIAS,1 and stores the first reply field as the bias level.
     */
    public void getCameraBias()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "CAM_GETBIAS" + DELIMITER_COMMA + "1";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        ICCamera camera = m_ICScanner.getCamera();
        // Any non-empty token list is accepted. Only the first field is used and any extra fields
        // are ignored.
        if ((tokens != null) && (tokens.length > 0))
        {
            try
            {
                float bias = Float.parseFloat(tokens[0]);
                camera.setBiasLevel(bias);
            }
            catch(Exception e)
            {
                // A first field that is not a number leaves the previous bias level untouched. The
                // 100-count fallback applies only when there are no tokens at all.
                ;
            }
        }
        else
        {
            Debug.warn(this, "Setting fall-back camera bias to 100 counts...\n");
            // A reply with no fields sets a fall-back bias of 100 counts.
            camera.setBiasLevel(100.0);
        }
    }
    
    /**
     * Variant that asks for a specific camera. Here the 100-count default is also used when the
     * first field does not parse, and a bias value is always written to the camera model.
     */
    public void getCameraBias(int cameraIndex)
            throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
        {
            float bias = 100.0f;
            // Example for camera 2: "CAM_GETBIAS,1,2".
            String command = "CAM_GETBIAS" + DELIMITER_COMMA + "1" + DELIMITER_COMMA + cameraIndex;
            String response = _sendICSCommand(command);
            String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
            ICCamera camera = m_ICScanner.getCamera();
            if ((tokens != null) && (tokens.length > 0))
            {
                try
                {
                    bias = Float.parseFloat(tokens[0]);
                }
                catch(Exception e)
                {
                    ;
                }
            }
            else
            {
                Debug.warn(this, "Setting fall-back camera bias to " + bias + " counts...\n");
            }
        	// Runs after all three branches, so the model always receives either the parsed bias
        	// or 100.
        	m_ICScanner.getCamera().setBiasLevel(bias);
        }    

    public void setDate()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // Sends the current time string built by ICSCommonUtil as SET_DATE's argument. The reply
        // is only checked for errors.
        String command = "SET_DATE" + DELIMITER_COMMA + ICSCommonUtil.getCurrentTimeString(false);
        _sendICSCommand(command);
    }

    /**
     * Reads the emission filter wheel. It replaces the wheel's filter list with one ICFilter for
     * each entry in the GET_EM reply.
     */
    public void getEmissionFilterSet()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "GET_EM";
        String response = _sendICSCommand(command);
        // The delimiter string also contains ';', for replies that use semicolons between filter
        // entries.
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        // At least a set index and a wheel size are required. A reply with one field or none
        // throws before the wheel is cleared.
        if ((tokens == null) || (tokens.length <=1))
        {
			throw new UnknownResponseException(command, response);
        }

        try
        {
            // The set index is parsed, so a non-numeric first field rejects the reply, but the
            // value is not stored.
            int filterSetIndex = Integer.parseInt(tokens[0]);
            int filterWheelSize = Integer.parseInt(tokens[1]);
            int k = 2;
            ICFilterWheel filterWheel = m_ICScanner.getFilterSet().getEmFilterWheel();
            // The wheel is emptied before the entries are parsed. If parsing fails halfway, the
            // wheel keeps the filters added so far and the method throws UnknownResponseException.
            filterWheel.cleanFilterList();
			// Each filter takes six consecutive fields: name, wavelength, bandpass, position,
			// focus offset and point-spread radius. A size of 2 therefore needs tokens 2 through
			// 13, and a short reply fails with an index error that becomes
			// UnknownResponseException.
			for (int i = 0; i < filterWheelSize; i++)
            {
                String filterName = tokens[k++];
                float wavelength_nm = Float.parseFloat(tokens[k++]);
                float bandpass_nm = Float.parseFloat(tokens[k++]);
				float position = Float.parseFloat(tokens[k++]);
				// The focus offset and radius are parsed so that bad values reject the reply and k
				// moves past them, but only name, wavelength, bandpass and position are set on the
				// filter.
				float focusOffset_um = Float.parseFloat(tokens[k++]);
                float PSRadius_um = Float.parseFloat(tokens[k++]);
                ICFilter filter = new ICFilter();
                // The name is trimmed because the split keeps spaces around fields.
                // getFilterCalibrationInfo later matches filters by this trimmed name.
                filter.setFilterName(filterName.trim());
                filter.setWaveLength_nm(wavelength_nm);
                filter.setBandPass_nm(bandpass_nm);
				filter.setPosition(position);
                filterWheel.addFilter(filter);
            }
        }
        catch(Exception e)
        {
			throw new UnknownResponseException(command, response);
        }
    }

    /**
     * Reads the excitation wheel with GET_EX. The reply layout and the clear-then-fill behaviour
     * are the same as getEmissionFilterSet, but the target is the excitation wheel.
     */
    public void getExcitationFilterSet()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "GET_EX";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        if ((tokens == null) || (tokens.length <=1))
        {
			throw new UnknownResponseException(command, response);
        }

        try
        {
            int filterSetIndex = Integer.parseInt(tokens[0]);
            int filterWheelSize = Integer.parseInt(tokens[1]);
            int k = 2;
            ICFilterWheel filterWheel = m_ICScanner.getFilterSet().getExFilterWheel();
            filterWheel.cleanFilterList();
			for (int i = 0; i < filterWheelSize; i++)
            {
                String filterName = tokens[k++];
                float wavelength_nm = Float.parseFloat(tokens[k++]);
                float bandpass_nm = Float.parseFloat(tokens[k++]);
				float position = Float.parseFloat(tokens[k++]);
				float focusOffset_um = Float.parseFloat(tokens[k++]);
                float PSRadius_um = Float.parseFloat(tokens[k++]);
                ICFilter filter = new ICFilter();
                filter.setFilterName(filterName.trim());
                filter.setWaveLength_nm(wavelength_nm);
                filter.setBandPass_nm(bandpass_nm);
				filter.setPosition(position);
                filterWheel.addFilter(filter);
            }
        }
        catch(Exception e)
        {
			throw new UnknownResponseException(command, response);
        }
    }

    /**
     * Reads filter calibration status with GET_CALSTATUS and copies each entry's state and date
     * onto the matching filter on either wheel. Filters must already be loaded by
     * getExcitationFilterSet and getEmissionFilterSet, because entries are matched by name.
     */
    public void getFilterCalibrationInfo()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "GET_CALSTATUS";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        if ((tokens == null) || (tokens.length <= 0))
        {
			// An empty reply is ignored silently, leaving the calibration fields as they were.
			return;
        }

        try
        {
            // The first field is the number of entries. Each entry then takes three fields: filter
            // name, state and date.
            int calSet = Integer.parseInt(tokens[0]);
            Vector calStatusList = new Vector();
            CalStatus status = null;
            int k = 1;
            // Example: "2,DAPI,done,2020-1-1,FITC,none,null" gives two CalStatus records. A short
            // reply raises an index error that the outer catch absorbs, so no filter is updated.
            for (int i = 0; i < calSet; i++)
            {
                status = new CalStatus();

                status.FilterName = tokens[k++];
                status.CalState = tokens[k++];
                status.CalDate = tokens[k++];
                calStatusList.addElement(status);
            }

            // The status list is applied only after the whole reply has parsed, so a malformed
            // reply never partly updates the filters.
            ICFilterWheel exFilterWheel = m_ICScanner.getFilterSet().getExFilterWheel();
            ICFilterWheel emFilterWheel = m_ICScanner.getFilterSet().getEmFilterWheel();
            ICFilter filter = null;

            // Loop thru the associated filter wheels and find which wheel
            // has the supplied filter name.
            for (int i = 0; i < calStatusList.size(); i++)
            {
                // A name present on both wheels updates both filters. A name present on neither is
                // skipped.
                status = (CalStatus)calStatusList.elementAt(i);

                filter = exFilterWheel.getFilterByName(status.FilterName);
                if (filter != null)
                {
                    // Only the literal "none" means uncalibrated (0). Any other state text,
                    // including an empty one, counts as calibrated (1).
                    if (status.CalState.trim().equals("none"))
                    {
                        filter.setCalibrationState(0);
                    }
                    else
                    {
                        filter.setCalibrationState(1);
                    }

                    // The text "null" becomes a real null date. Any other text is stored trimmed.
                    if (status.CalDate.trim().equals("null"))
                    {
                        filter.setCalibrationDate(null);
                    }
                    else
                    {
                        filter.setCalibrationDate(status.CalDate.trim());
                    }
                }

                filter = emFilterWheel.getFilterByName(status.FilterName);
                if (filter != null)
                {
                    if (status.CalState.trim().equals("none"))
                    {
                        filter.setCalibrationState(0);
                    }
                    else
                    {
                        filter.setCalibrationState(1);
                    }

                    if (status.CalDate.trim().equals("null"))
                    {
                        filter.setCalibrationDate(null);
                    }
                    else
                    {
                        filter.setCalibrationDate(status.CalDate.trim());
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Do nothing...
        }
    }

    /**
     * Selects excitation and emission filter positions in one EXEM command. For example, (2,3)
     * sends "EXEM,2,3".
     */
    public void setFilterSet(int excitationIndex, int emissionIndex)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "EXEM" + DELIMITER_COMMA + excitationIndex + DELIMITER_COMMA + emissionIndex;
        _sendICSCommand(command);
    }

    /**
     * Reads the current filter positions with "F". It returns the excitation set, emission set,
     * excitation wheel and emission wheel indices in that order.
     */
    public int[] getCurrentFilterIndices()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        int[] filterIndices = new int[4];
        filterIndices[0] = 0;   // Excitation filter set index.
        filterIndices[1] = 0;   // Emission filter set index.
        filterIndices[2] = 0;   // Excitation filter wheel index.
        filterIndices[3] = 0;   // Emission filter wheel index.

        String command = "F";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        // Exactly four fields are required. Any other count keeps all four indices at 0 and only
        // logs a warning.
        if ((tokens != null) && (tokens.length == 4))
        {
            // These parses are not wrapped, so a non-numeric field propagates
            // NumberFormatException to the caller.
            filterIndices[0] = Integer.parseInt(tokens[0]);
            filterIndices[1] = Integer.parseInt(tokens[1]);
            filterIndices[2] = Integer.parseInt(tokens[2]);
            filterIndices[3] = Integer.parseInt(tokens[3]);
        }
        else
        {
            Debug.warn(this, "unexpected response format: " + response + ". Setting all indices to 0...\n");
        }
        return filterIndices;
    }
	
    /**
     * Rebuilds the shared lens list from GET_LENSES. Each turret position's configuration id is
     * resolved through the BoxerConfigEngine objective lens configuration engine.
     */
    public void getLensList()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "GET_LENSES";
        String response = _sendICSCommand(command);
        // An empty reply returns without clearing the list, so the previous lenses stay in place.
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        if ((tokens == null) || (tokens.length <= 0))
        {
			return;
        }
        try
        {
            int k = 0;
            // 1st item contains the total number of lens loaded on the Lens Changer
            int availableLensCount = Integer.parseInt(tokens[k++]);
            
            // The list is cleared before parsing. It ends up holding only known objectives, or the
            // fall-back pair if parsing fails.
            ICLenList lensList = m_ICScanner.getICLenList();
            lensList.cleanLensList();
            int position = 0;
            // i is the turret position. It advances even when a slot is skipped, so each lens
            // keeps its real changer index; a reply "3,12110,0,12111" yields lenses at positions 0
            // and 2.
            for (int i = 0; i < availableLensCount; i++)
            {
            	// the following items contain the DeltaVision objective configuration identifier 
            	// of the objective in the scanner Lens Changer position 0, 1, 2....
                int lensConfigId = Integer.parseInt(tokens[k++]);
                // if the available objective configuration identifier returned by the scanner is undefined, it is ignored
                // i.e. the objective is not taken into account
                if (lensConfigId <= 0)
                    continue;
                ICLen lens = new ICLen();
                lens.setId(lensConfigId);
                // getCorrectionCollars, getLensXYZShift and the correction collar commands find
                // lenses through this changer index.
                lens.setLensChangerIndex(i);
                // Lens optics come from local configuration, not from the scanner. The reply only
                // says which configuration id sits in each slot.
                DeltaVisionObjectiveLensConfigInfo lensInfo = BoxerConfigEngine.getSharedInstance().getDeltaVisionObjectiveLensConfigEngine().getDeltaVisionObjectiveLensConfigInfoById(lensConfigId);
                if (lensInfo != null) {
                	// a known objective is in this Lens Changer position, add it to the list
                	lens.setMagnification(lensInfo.getMagnification());
                	lens.setName(lensInfo.getDescription());
                	lens.setNA(lensInfo.getNumericalAperture());
                	// The configured working distance is in millimetres and is stored in
                	// micrometres. For example, 0.17 mm becomes 170 µm.
                	lens.setWorkingDistance_um(lensInfo.getWorkingDistance_mm() * 1000d);
                	lensList.addLens(lens);
                }
                else {
                	// an unknown objective is in this Lens Changer position, display a warning
                	String warnMsg = "An unrecognized objective lens (" + lensConfigId
                			+ ") is loaded in turret position " + i + " (0 based).";
                	Debug.warn(this, warnMsg);
                	// Shows a modal dialog for each unknown objective, which blocks the calling
                	// thread until the user dismisses it.
                	JOptionPane.showMessageDialog(null, warnMsg);
                }
            }
        }
        catch(Exception e)
        {
            // Any parse failure replaces the list with two fixed lenses that have preset ids and
            // pixel sizes. Their other properties stay at ICLen defaults.
            Debug.warn(this, "Setting fall-back lens list...\n");
            ICLenList lensList = m_ICScanner.getICLenList();
            lensList.cleanLensList();
            ICLen lens = null;
            lens = new ICLen();
           	lens.setId(12110);
           	lens.setPixelSize(1.125f);
            lensList.addLens(lens);
            lens = new ICLen();
           	lens.setId(12111);
           	lens.setPixelSize(0.450f);
            lensList.addLens(lens);
        }
    }

	/**
	 * Moves the turret to the given position. The catch covers every Exception, including
	 * IOException and lost-connection exceptions, so this method only logs a warning and never
	 * reports failure to the caller.
	 */
	public void setScannerLens(int lensIndex)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        try
        {
			_sendICSCommand("LENS" + DELIMITER_COMMA + lensIndex);
        }
        catch(Exception e)
        {
			// Do nothing. Will be a unknown response.
			Debug.warn(this, "Unexpected response from the LENS command.\n");
        }
	}

	/**
	 * Reads the active turret position with LENS_POS. A non-numeric first field falls back to
	 * position 0, and an empty reply throws UnknownResponseException.
	 */
	public int getCurrentLensChangerIndex()
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		int lensIndex = -1;
        String command = "LENS_POS";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        if ((tokens != null) && (tokens.length > 0))
        {
			try
			{
				lensIndex = Integer.parseInt(tokens[0]);
			}
			catch(Exception e)
			{
				// Fall back to the first lens position.
				lensIndex = 0;
			}
        }
        else
        {
			throw new UnknownResponseException(command, response);
        }
		return lensIndex;
	}

    /**
     * Reads the correction collar ranges with GET_CORRECTION_COLLARS and attaches each range to
     * the lens at the same turret position. Run it after getLensList, because matching relies on
     * the changer index of lenses already in the list.
     */
    public void getCorrectionCollars()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	// only instruments with an automatic correction collar support this
    	if (!BaseApplication.getInstance().hasAutoSAC())
    		return;
    	// search the corresponding objective at the turret position and update its config with the SAC range
        String command = "GET_CORRECTION_COLLARS";
        String response = _sendICSCommand(command);
        // One collar per reply line. StringTokenizer treats CR and LF as separate delimiters and
        // skips runs of them, so blank lines produce no tokens.
        StringTokenizer tokListCollars = new StringTokenizer(response, "\r\n");
        Vector lensList = m_ICScanner.getICLenList().getLensList();
        final int countCollars = tokListCollars.countTokens();
        for(int i = 0; i < countCollars; i++) {
        	String currentCollar = tokListCollars.nextToken().trim();
            String[] tokens = CommonUtil.getResponseTokens(currentCollar, DELIMITER_COMMA + ";");
            // A line without exactly four fields aborts the whole method with
            // UnknownResponseException, even if earlier lines were applied. This check is outside
            // the try, so it is not swallowed.
            if ((tokens == null) || (tokens.length != 4)) {
    			throw new UnknownResponseException(command, response);
            }
            try {
                int turretPosition = Integer.parseInt(tokens[0].trim());
                float rangeCollarMin = Float.parseFloat(tokens[1].trim());
                float rangeCollarMax = Float.parseFloat(tokens[2].trim());
                int unit = Integer.parseInt(tokens[3].trim());
                // A range with both ends within 0.00001 of zero is treated as a failed collar. The
                // user sees a dialog and no range is attached to the lens.
                if (!((Math.abs(rangeCollarMin) < 0.00001) && (Math.abs(rangeCollarMax) < 0.00001))) {
                	// the correction collar data are valid for this objective: 
                	if(lensList != null) { 
                		// examine the objectives in the Lens Changer
                    	ICLen lens = null;
                    	// Linear search by changer index. The first lens found at that turret
                    	// position wins.
                    	for(int j = 0; j < lensList.size(); j++) {
                    		ICLen l = (ICLen)lensList.elementAt(j);
                    		if(l != null) {
                    			// find the objective whose index is the turret position
                    			if(turretPosition == l.getLensChangerIndex()) {
                    				lens = (ICLen)lensList.elementAt(j);
                    				break;
                    			}
                    		}
                    	}
                    	if(lens != null) {
                    		// SAC range data are available for the objective at turretPosition
                    		lens.setSACCollarRangeHasBeenDefined(true);
                    		// The unit field is stored unchanged as a multiplier, so its meaning
                    		// rests with the code that reads the lens.
                    		lens.setSACCollarRangeMin(rangeCollarMin);
                    		lens.setSACCollarRangeMax(rangeCollarMax);
                    		lens.setSACCollarUnitMultiplier(unit);
                    	}
                    	else {
                    		String mismatchWarn = "The objective correction collar settings for turret position " + turretPosition
                    				+ " (0 based) do not match the objective lens configuration.";
                    		Debug.warn(this, mismatchWarn);
                    		// A collar reported for a position with no lens in the list gets a
                    		// dialog rather than an exception.
                    		JOptionPane.showMessageDialog(null, mismatchWarn);
                    	}
                	}
                }
                else {
                	String failWarn = "A problem has occurred with the objective correction collar at turret position " + turretPosition
                			+ " (0 based).\n" + "The correction collar has been disabled. Contact Acme service for assistance.";
                	Debug.warn(this, failWarn);
                	JOptionPane.showMessageDialog(null, failWarn);
            	}
            }
            catch(Exception e) {
                // Do nothing...
            }
        }
    }

	/**
	 * Reads the collar position of the given lens's turret slot with CC_POS. It returns -1 when
	 * the first field does not parse and throws UnknownResponseException when the reply is empty.
	 */
	public float getCorrectionCollarPosition(ICLen lens)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		float correctionCollarPosition = -1f;
        String command = "CC_POS," + lens.getLensChangerIndex();
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        if ((tokens != null) && (tokens.length > 0))
        {
			try
			{
				correctionCollarPosition = Float.parseFloat(tokens[0].trim());
			}
			catch(Exception e)
			{
				// Do nothing. correctionCollarPosition will still be -1
			}
        }
        else
        {
			throw new UnknownResponseException(command, response);
        }
		return correctionCollarPosition;
	}

	/**
	 * Synchronized on this instance like _sendICSCommand, so concurrent collar moves are sent one
	 * at a time. The position is formatted with three decimals, for example 0.17 becomes "0.170".
	 */
	public synchronized void setCorrectionCollarPosition(ICLen lens, double correctionCollarPosition)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		_sendICSCommand("SET_CC" + DELIMITER_COMMA + lens.getLensChangerIndex() + DELIMITER_COMMA
				+ CommonUtil.getRequiredDoubleFormatString(correctionCollarPosition, m_CoordinateFormatter));
	}

	// getLensXYZShift
	// Reads the triplet of translation offsets (tx, ty, tz) of the given objective,
	// used to align the objectives in the Lens turret
	// see com.api.icsconnector.hardware.ICLen
	public void getLensXYZShift(ICLen lens)
		    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// All three shifts start at zero. A reply without exactly three fields, or with a
		// non-numeric field, leaves the lens with zero offsets instead of keeping its old ones.
		float lensXShift=0;
		float lensYShift=0;
		float lensZShift=0;
		String command = "GET_LENS_XYZ_SHIFT," + lens.getLensChangerIndex();
		String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        if ((tokens != null) && (tokens.length == 3))
        {
			try
			{
				lensXShift = Float.parseFloat(tokens[0].trim());
				lensYShift = Float.parseFloat(tokens[1].trim());
				lensZShift = Float.parseFloat(tokens[2].trim());
			}
			catch(Exception e)
			{
				lensXShift=0;
				lensYShift=0;
				lensZShift=0;
			}
        }
        // if the reading is incorrect, assume the offsets are zero
        lens.setXShift(lensXShift);
        // The lens always receives all three values. Moves, scans and autofocus later add or
        // subtract these shifts.
        lens.setYShift(lensYShift);
		lens.setZShift(lensZShift);
	}	
	/**
	 * Rebuilds the polychroic mirror list from GET_POLYCHROICS: a count followed by one
	 * description per mirror. Mirror indices are assigned 0, 1, 2 in reply order.
	 */
	public void getPolychroicsPositionList()
		    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// only instruments with a polychroic changer have polychroic mirrors
		if (!BaseApplication.getInstance().hasPolychroicChanger())
			return;
        String command = "GET_POLYCHROICS";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        // Even with a changer present, an empty reply throws before the list is cleared.
        if ((tokens == null) || (tokens.length <= 0))
        {
			throw new UnknownResponseException(command, response);
        }
		try
        {
            int k = 0;
            int polychroicCount = Integer.parseInt(tokens[k++]);
            ICPolychroicMirrorList icPolychroicMirrorList = m_ICScanner.getICPolychroicMirrorList();
            // The list is cleared before parsing. A failure partway keeps the mirrors added so
            // far, and the exception is swallowed.
            icPolychroicMirrorList.cleanPolychroicMirrorList();
            for (int i = 0; i < polychroicCount; i++)
            {
                String polychroicDescription = tokens[k++];
                ICPolychroicMirror icPolychroicMirror = new ICPolychroicMirror();
                icPolychroicMirror.setName(polychroicDescription);
                // The index is the loop position, which is what setPolychroicMirror sends back to
                // the instrument.
                icPolychroicMirror.setIndex(i);
            	icPolychroicMirrorList.addPolychroicMirror(icPolychroicMirror);
            }
        }
        catch(Exception e)
        {
           // fail silently but maintain the synchronous command output stream valid 
        }
	}
	/**
	 * Selects a polychroic position. Instruments without a changer return before anything is sent.
	 */
	public void setPolychroicMirror(int currentPolychroicMirrorIndex)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// only instruments with a polychroic changer have polychroic mirrors
		if (!BaseApplication.getInstance().hasPolychroicChanger())
			return;
		_sendICSCommand("POLYCHROIC" + DELIMITER_COMMA + currentPolychroicMirrorIndex);
	}
	
	/**
	 * Reads the current polychroic position. Instruments without a changer get 0 without a query,
	 * a non-numeric reply gives 0, and an empty reply throws.
	 */
	public int getCurrentPolychroicMirrorIndex()
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		if (!BaseApplication.getInstance().hasPolychroicChanger())
			return 0;
		int polychroicIndex = -1;
        String command = "POLYCHROIC_POS";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        if ((tokens != null) && (tokens.length > 0))
        {
			try
			{
				polychroicIndex = Integer.parseInt(tokens[0]);
			}
			catch(Exception e)
			{
				polychroicIndex = 0;
			}
        }
        else
        {
			throw new UnknownResponseException(command, response);
        }
		return polychroicIndex;
	}
	
    /**
     * Returns the first field of the version reply, or "unknown" when the reply has no fields. The
     * same pattern is used by the Nano, IO board and camera version queries that follow.
     */
    public String getICVersion()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String version = "unknown";
        String command = "GET_IC_VERSION";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length > 0))
        {
            version = tokens[0];
        }
        return version;
    }
    public String getNanoVersion()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String version = "unknown";
        String command = "GET_NANO_VERSION";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length > 0))
        {
            version = tokens[0];
        }
        return version;
    }

    /**
     * When BaseApplication's isCytell() is true, the fixed string "1" is returned without
     * contacting the instrument.
     */
    public String getIOBoardVersion()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	// Cytell instruments report a fixed IO board firmware version
    	if(BaseApplication.getInstance().isCytell()) {
    		return "1";
    	}
    	
    	String version = "unknown";
        String command = "GET_IOB_FW_VERSION";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length > 0))
        {
            version = tokens[0];
        }
        return version;
    }
    public String getCameraVersion()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String version = "unknown";
        String command = "GET_CAM_VERSION";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length > 0))
        {
            version = tokens[0];
        }
        return version;
    }
    
    /**
     * Returns the instrument clock in seconds, falling back to the local clock. For example,
     * 1,700,000,000,123 ms locally gives 1,700,000,000.123.
     */
    public double getInstTime_secs()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	// the following is a backup for cases when the time from the instrument cannot be determined
    	double currentTime_sec = 0.001 * System.currentTimeMillis();
        String command = "GET_TIME_SECS";
        // A reply starting with the ICScannerConstants error prefix means the instrument did not
        // accept the command. The local time is then returned without parsing.
        String response = _sendICSCommand(command);
        // the command is not recognized, fail silently by returning the local time
        if(response.startsWith(ICScannerConstants.CWX_ERROR_PREFIX))
        	return currentTime_sec;
        // A first field that does not parse is logged and the local fall-back time is returned.
        try {
	        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
	        if ((tokens != null) && (tokens.length > 0))
	        {
	        	// the time reported by the instrument
	            currentTime_sec = Double.parseDouble(tokens[0]);
	        }
        }
        catch(Exception e){
        	Debug.warn("GET_TIME_SECS command error", e);
        }
        
    	return currentTime_sec;
    }
    
    /**
     * Reads the instrument serial number from the first reply field, or returns "unknown" when
     * there are no fields.
     */
    public String getInstSerialNum()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // Get the serial number of this instrument.

        String serialNumber = "unknown";
        String command = "GET_SERNUM";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length > 0))
        {
            serialNumber = tokens[0];
        }
        // Check whether this is a simulator instrument.
        if(serialNumber.contains("_simulator")){
        	// Any serial number containing "_simulator" switches the whole application into
        	// simulator mode through a static flag on BaseApplication.
        	BaseApplication.setInstSimulator(true);
        }
        return serialNumber;
    }

    public void addLogNote(String note)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // The note is appended as is, so any commas in it become extra fields in the command text.
        String command = "ADD_LOG_NOTE" + DELIMITER_COMMA + note;
        _sendICSCommand(command);
    }

    public void addLogTimeStamp(String message)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // Like addLogNote, but sends ADD_LOG_TIME_STAMP. The message is appended unchanged.
        String command = "ADD_LOG_TIME_STAMP" + DELIMITER_COMMA + message;
        _sendICSCommand(command);
    }

    public void getLampStatus(boolean notifyOthers)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // Reads the lamp status synchronously. The reply has been parsed into the lamp model by
        // the time this returns.
        getLampStatus(notifyOthers, false);
    }

    public void getLampStatus(boolean notifyOthers, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // The leading '-' suppresses the command and reply log lines in _sendICSCommand and
        // StandardResponseHandler, which suits repeated polling.
        String command = "-LAMP_STATUS";
        LampStatusResponseHandler handler = new LampStatusResponseHandler(notifyOthers);
        // The custom handler parses the reply into the lamp model either now or later on the
        // response thread, depending on useResponseThread.
        _sendICSCommand(command, useResponseThread, handler);
    }

    public void setLampStatus(boolean turnOn)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // LAMP,1 turns the lamp on and LAMP,0 turns it off.
        String command = "LAMP" + DELIMITER_COMMA;
        if (turnOn)
        {
            command = command + "1";
        }
        else
        {
            command = command + "0";
        }
        _sendICSCommand(command);
    }

    /**
     * Returns the lamp age in hours and stores it on the lamp. It returns 0 without storing when
     * the single field is not a number.
     */
    public float getLampAge_hours()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "LAMP_GETAGE";
        String response = _sendICSCommand(command);
        float lampAge_hours = 0;
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        // Exactly one field is accepted. Any other count throws UnknownResponseException.
        if ((tokens != null) && (tokens.length == 1))
        {
            try
            {
                lampAge_hours = Float.parseFloat(tokens[0]);
                m_ICScanner.getLamp().setBulbAge_hours(lampAge_hours);
            }
            catch(Exception e)
            {
                ;
            }
        }
        else
        {
			throw new UnknownResponseException(command, response);
        }
        return lampAge_hours;
    }

    /**
     * Stores the lamp change date. An empty reply stores "" and a blank date field stores "N/A",
     * so the UI can tell "no reply" from "no date".
     */
    public void getLampChangeDate()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "LAMP_CHANGEDATE";
        String response = _sendICSCommand(command);
        // The reply is split only when it has non-blank text. A reply with content but not exactly
        // one field throws UnknownResponseException.
        if ((response != null) && (!response.trim().equals("")))
        {
            // Only if there is something returned in the response do we remove the 
            // command/response delimeter (comma).
	        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
	        if ((tokens != null) && (tokens.length == 1) && (tokens[0] != null))
	        {
	            String lampChangeDate = "";
	            try
	            {
                    lampChangeDate = tokens[0].trim();
                    if (lampChangeDate.equals(""))
                    {
                        lampChangeDate = "N/A";
                    }
                    m_ICScanner.getLamp().setLastChangedDate(lampChangeDate);
	            }
	            catch(Exception e)
	            {
	                ;
	            }
	        }
	        else
	        {
				throw new UnknownResponseException(command, response);
	        }
        }
        else
        {
			m_ICScanner.getLamp().setLastChangedDate("");
        }
    }

    public void lampNewBulb()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // Sends LAMP_NEWBULB and checks the reply only for an error marker.
        String command = "LAMP_NEWBULB";
        _sendICSCommand(command);
    }

    /**
     * Returns the seconds until the scanner is ready, parsed from a single-field reply. A
     * non-numeric field or any other field count gives 0.
     */
    public int getScanGetReadyTime()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        int seconds = 0;
        String command = "SCAN_GETREADYTIME";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length == 1))
        {
            try
            {
                seconds = Integer.parseInt(tokens[0]);
            }
            catch(Exception e)
            {
				// Do nothing. Seconds will be 0.
            }
        }
        return seconds;
    }

    /**
     * Asynchronous-capable form. ScanGetReadyTimeResponseHandler stores the seconds on the lamp
     * instead of returning them.
     */
    public void getScanGetReadyTime(boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "SCAN_GETREADYTIME";
		ScanGetReadyTimeResponseHandler handler = new ScanGetReadyTimeResponseHandler();
		_sendICSCommand(command, useResponseThread, handler);
    }

    public void getPlateHeaterInfo(boolean notifyOthers, boolean logCommand)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	// Reads the plate heater status synchronously, without the response thread.
    	getPlateHeaterInfo(notifyOthers, logCommand, false);
    }

    public void getPlateHeaterInfo(boolean notifyOthers, boolean logCommand, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	// Sample, top and bottom are queried in this fixed order. Only the bottom query passes
    	// notifyOthers on, so listeners get at most one change event, after the last part has been
    	// handled.
    	_getPlateHeaterStatusSample(false, logCommand, useResponseThread);
    	_getPlateHeaterStatusTop(false, logCommand, useResponseThread);
    	_getPlateHeaterStatusBottom(notifyOthers, logCommand, useResponseThread);
    }

    /**
     * Reads the sample-area heater with PLATE_TEMP and stores status, current and set-point
     * temperatures. It does nothing when the instrument has no plate heater.
     */
    private void _getPlateHeaterStatusSample(boolean notifyOthers, boolean logCommand, boolean useResponseThread)
    	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	if (!BaseApplication.getInstance().hasPlateHeater()) return;

    	// The anonymous handler either runs inside _sendICSCommand or later on the response
    	// thread. It reads its own reply from the socket and captures notifyOthers from the
    	// enclosing call.
    	DefaultScanResponseHandler handler = new DefaultScanResponseHandler()
        {
            // Stays "" when the socket is in fast-test mode, because no reply is read then.
            String m_Response = "";
            
            public void handleResponse()
                throws Exception
            {
                // m_Pm is inherited from DefaultScanResponseHandler and is used here only to mark
                // timing at the start and end of handling.
                m_Pm.mark("PerfMark: " + getName() + " execution started.");

				if(Thread.currentThread().getName().equals(ScanResponseManager.SCAN_RESPONSE_THREAD_NAME))
				{
					Debug.info("ResponseThread");
				}

                // In fast-test mode no reply is taken from the socket, so parsing runs on the
                // empty string and the fall-back values are stored.
                if (!m_ICSClientSocket.isFastTest())
                {
    				m_Response = m_ICSClientSocket.getResponse();
                }
                
                // Set default fall-back values, indicating a problem...
                // set temperature to a high temperature,
                // set heater status to 0 (off)
                float currentTemp_C = 999f;
                // 999 °C for both temperatures, together with status 0 (off), is what the heater
                // model receives whenever the reply is not usable.
                float setPointTemp_C = 999f;
                int status = 0;
                
                String[] tokens = CommonUtil.getResponseTokens(m_Response, DELIMITER_COMMA);
                // Exactly three fields are required: current temperature, set point and status.
                // For example, "36.9,37.0,1" stores 36.9, 37.0 and status 1.
                if ((tokens != null) && (tokens.length == 3))
                {
                    try
                    {
                        // Set the plate heater status information.
                        currentTemp_C = Float.parseFloat(tokens[0].trim());
                        setPointTemp_C = Float.parseFloat(tokens[1].trim());
                        status = Integer.parseInt(tokens[2].trim());
        				ICPlateHeater plateHeater = m_ICScanner.getPlateHeater();
        				plateHeater.setStatus(status);
        				plateHeater.setCurrentTemperature(currentTemp_C);
        				plateHeater.setSetPointTemperature(setPointTemp_C);
        				// The event is raised only after all three values are stored, so listeners
        				// see a consistent heater state.
        				if (notifyOthers)
        				{
        				    // plate heater info changed
        				    ICScannerEvent event = new ICScannerEvent(ICScannerEvent.EID_PLATE_HEATER_STATUS_CHANGED);
        				    m_ICScanner.notifyEvent(event);
        				}
                    }
                    catch(Exception e)
                    {
                		// A non-numeric field leaves the heater model unchanged. Unlike a wrong
                		// field count, it does not store the 999/0 fall-back.
                		;
                    }
                }
                else
                {
                    // If we did not get 3 tokens returned, just set the default fall back values
    				ICPlateHeater plateHeater = m_ICScanner.getPlateHeater();
    				// A wrong field count stores the 999 °C / off fall-back and raises no event.
    				plateHeater.setStatus(status);
    				plateHeater.setCurrentTemperature(currentTemp_C);
    				plateHeater.setSetPointTemperature(setPointTemp_C);
                }
                m_Pm.mark("PerfMark: " + getName() + " execution completed.");
            }

            public String getName()
            {
                return "getPlateHeaterInfoHandler";
            }
        };
        
        String command = null;
        
        // The logged form is used only when logCommand is true. The '-' prefix otherwise keeps
        // routine polling out of the log.
        if (logCommand)
        {
            command = "PLATE_TEMP";
        }
        else
        {
            command = "-PLATE_TEMP";
        }
        _sendICSCommand(command, useResponseThread, handler);    	    	
    }
    
    /**
     * Reads the top heater with HEATER_STATUS_TOP: current temperature, set point, status and
     * on-time in seconds. Fall-backs and event rules are the same as for the sample heater.
     */
    private void _getPlateHeaterStatusTop(boolean notifyOthers, boolean logCommand, boolean useResponseThread)
    	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	if (!BaseApplication.getInstance().hasPlateHeater()) return;

    	DefaultScanResponseHandler handler = new DefaultScanResponseHandler()
        {
            String m_Response = "";
            
            public void handleResponse()
                throws Exception
            {
                m_Pm.mark("PerfMark: " + getName() + " execution started.");

				if(Thread.currentThread().getName().equals(ScanResponseManager.SCAN_RESPONSE_THREAD_NAME))
				{
					Debug.info("ResponseThread");
				}

                if (!m_ICSClientSocket.isFastTest())
                {
    				m_Response = m_ICSClientSocket.getResponse();
                }
                
                // Set default fall-back values, indicating a problem...
                // set temperature to a high temperature,
                // set heater status to 0 (off)
                float currentTemp_C = 999f;
                float setPointTemp_C = 999f;
                int status = 0;
                int onSec = 0;
                
                String[] tokens = CommonUtil.getResponseTokens(m_Response, DELIMITER_COMMA);
                // Four fields are needed here because the on-time in seconds is added after the
                // status.
                if ((tokens != null) && (tokens.length == 4))
                {
                    try
                    {
                        // Set the plate heater status information.
                        currentTemp_C = Float.parseFloat(tokens[0].trim());
                        setPointTemp_C = Float.parseFloat(tokens[1].trim());
                        status = Integer.parseInt(tokens[2].trim());
                        onSec = Integer.parseInt(tokens[3].trim());
        				ICPlateHeater plateHeater = m_ICScanner.getPlateHeater();
        				plateHeater.setTopStatus(status);
        				plateHeater.setTopCurrentTemperature(currentTemp_C);
        				plateHeater.setTopSetPointTemperature(setPointTemp_C);
        				plateHeater.setTopHeaterOnTime_sec(onSec);
        				if (notifyOthers)
        				{
        				    // plate heater info changed
        				    ICScannerEvent event = new ICScannerEvent(5);
        				    // This event is built from the literal id 5 rather than a named
        				    // constant, and is raised only when notifyOthers is true.
        				    m_ICScanner.notifyEvent(event);
        				}
                    }
                    catch(Exception e)
                    {
                		;
                    }
                }
                else
                {
                    // If we did not get 4 tokens returned, just set the default fall back values
    				ICPlateHeater plateHeater = m_ICScanner.getPlateHeater();
    				plateHeater.setTopStatus(status);
    				plateHeater.setTopCurrentTemperature(currentTemp_C);
    				plateHeater.setTopSetPointTemperature(setPointTemp_C);
    				// A wrong field count stores the 999 °C / off / 0 s fall-back on the top
    				// heater fields.
    				plateHeater.setTopHeaterOnTime_sec(onSec);
                }
                m_Pm.mark("PerfMark: " + getName() + " execution completed.");
            }

            public String getName()
            {
                return "getPlateHeaterStatusTop";
            }
        };
        
        String command = null;
        
        if (logCommand)
        {
            command = "HEATER_STATUS_TOP";
        }
        else
        {
            command = "-HEATER_STATUS_TOP";
        }
        _sendICSCommand(command, useResponseThread, handler);    	    	
    }
    
    /**
     * Reads the bottom heater with HEATER_STATUS_BOT, using the same four-field layout and
     * fall-backs as the top heater. In getPlateHeaterInfo it is the only part that can raise the
     * change event.
     */
    private void _getPlateHeaterStatusBottom(boolean notifyOthers, boolean logCommand, boolean useResponseThread)
    	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	if (!BaseApplication.getInstance().hasPlateHeater()) return;

    	DefaultScanResponseHandler handler = new DefaultScanResponseHandler()
        {
            String m_Response = "";
            
            public void handleResponse()
                throws Exception
            {
                m_Pm.mark("PerfMark: " + getName() + " execution started.");

				if(Thread.currentThread().getName().equals(ScanResponseManager.SCAN_RESPONSE_THREAD_NAME))
				{
					Debug.info("ResponseThread");
				}

                if (!m_ICSClientSocket.isFastTest())
                {
    				m_Response = m_ICSClientSocket.getResponse();
                }
                
                // Set default fall-back values, indicating a problem...
                // set temperature to a high temperature,
                // set heater status to 0 (off)
                float currentTemp_C = 999f;
                float setPointTemp_C = 999f;
                int status = 0;
                int onSec = 0;
                
                String[] tokens = CommonUtil.getResponseTokens(m_Response, DELIMITER_COMMA);
                if ((tokens != null) && (tokens.length == 4))
                {
                    try
                    {
                        // Set the plate heater status information.
                        currentTemp_C = Float.parseFloat(tokens[0].trim());
                        setPointTemp_C = Float.parseFloat(tokens[1].trim());
                        status = Integer.parseInt(tokens[2].trim());
                        onSec = Integer.parseInt(tokens[3].trim());
        				ICPlateHeater plateHeater = m_ICScanner.getPlateHeater();
        				plateHeater.setBottomStatus(status);
        				plateHeater.setBottomCurrentTemperature(currentTemp_C);
        				plateHeater.setBottomSetPointTemperature(setPointTemp_C);
        				plateHeater.setBottomHeaterOnTime_sec(onSec);
        				if (notifyOthers)
        				{
        				    // plate heater info changed
        				    ICScannerEvent event = new ICScannerEvent(5);
        				    m_ICScanner.notifyEvent(event);
        				}
                    }
                    catch(Exception e)
                    {
                		;
                    }
                }
                else
                {
                    // If we did not get 4 tokens returned, just set the default fall back values
    				ICPlateHeater plateHeater = m_ICScanner.getPlateHeater();
    				plateHeater.setBottomStatus(status);
    				plateHeater.setBottomCurrentTemperature(currentTemp_C);
    				plateHeater.setBottomSetPointTemperature(setPointTemp_C);
    				plateHeater.setBottomHeaterOnTime_sec(onSec);
                }
                m_Pm.mark("PerfMark: " + getName() + " execution completed.");
            }

            public String getName()
            {
                return "getPlateHeaterStatusBottom";
            }
        };
        
        String command = null;
        
        if (logCommand)
        {
            command = "HEATER_STATUS_BOT";
        }
        else
        {
            command = "-HEATER_STATUS_BOT";
        }
        _sendICSCommand(command, useResponseThread, handler);    	    	
    }

    /**
     * Reads the CO2 state. It does nothing unless the application reports that gas flow control
     * may be present.
     */
    public void getCO2Status(boolean notifyOthers, boolean logCommand, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        if (!BaseApplication.getInstance().mayHaveGasFlowControl()) return;

        DefaultScanResponseHandler handler = new DefaultScanResponseHandler()
        {
            String m_Response = "";
            
            public void handleResponse()
                throws Exception
            {
                m_Pm.mark("PerfMark: " + getName() + " execution started.");

				if(Thread.currentThread().getName().equals(ScanResponseManager.SCAN_RESPONSE_THREAD_NAME))
				{
					Debug.info("ResponseThread");
				}

                if (!m_ICSClientSocket.isFastTest())
                {
    				m_Response = m_ICSClientSocket.getResponse();
                }

                String[] tokens = CommonUtil.getResponseTokens(m_Response, DELIMITER_COMMA);
                ICCO2 co2 = m_ICScanner.getCO2();
                if ((tokens != null) && (tokens.length == 1))
                {
                    try
                    {
                        String status = tokens[0].trim();
                        // "0" means supported and off, "1" means supported and on, and "2" means
                        // not supported. Any other single value leaves both flags as they were,
                        // but the event below is still raised.
                        if (status.equals("0")) 
                        {
                            // CO2 Is off
                            co2.setIsCO2On(false);
                            co2.setIsCO2Supported(true);
                        }
                        else if (status.equals("1"))
                        {
                            // CO2 Is on
                            co2.setIsCO2On(true);
                            co2.setIsCO2Supported(true);
                        }
                        else if (status.equals("2"))
                        {
                            // CO2 is not supported.
                            co2.setIsCO2Supported(false);
                        }
                        // With notifyOthers true the event is raised after any single-field reply,
                        // including "2" (unsupported).
                        if (notifyOthers)
                        {
                            // CO2 info changed
                            ICScannerEvent event = new ICScannerEvent(ICScannerEvent.EID_CO2_STATUS_CHANGED);
                            m_ICScanner.notifyEvent(event);
                        }
                    }
                    catch(Exception e)
                    {
                        // any error parsing the status result means the feature is not supported
                        co2.setIsCO2Supported(false);
                    }
                }
                else
                {
                    // A reply without exactly one field marks CO2 as unsupported and raises no
                    // event.
                    co2.setIsCO2Supported(false);
                }

                m_Pm.mark("PerfMark: " + getName() + " execution completed.");
            }

            public String getName()
            {
                return "getCO2StatusHandler";
            }
        };
        
        String command = null;
        
        if (logCommand)
        {
            command = "CO2_STATUS";
        }
        else
        {
            command = "-CO2_STATUS";
        }
        _sendICSCommand(command, useResponseThread, handler);
    }

    public void getCO2Status(boolean notifyOthers, boolean logCommand)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // Convenience form that always reads the reply synchronously.
        this.getCO2Status(notifyOthers, logCommand, false);
    }

    public void setCO2Status(boolean turnOn)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        if (!BaseApplication.getInstance().mayHaveGasFlowControl())
            return;

        // CO2,1 turns gas flow on and CO2,0 turns it off. Instruments without gas flow control
        // send nothing.
        String command = "CO2" + DELIMITER_COMMA;
        if (turnOn)
        {
            command = command + "1";
        }
        else
        {
            command = command + "0";
        }
        _sendICSCommand(command);
    }

    public void setPlateHeaterStatus(int status)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        if (!BaseApplication.getInstance().hasPlateHeater()) return;

        // Sends the heater status integer unchanged, for example "PLATE_HEATER,1".
        String command = "PLATE_HEATER" + DELIMITER_COMMA + status;
        _sendICSCommand(command);
    }

    public void setPlateHeaterTemperature(float plateTemperature_C)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        if (!BaseApplication.getInstance().hasPlateHeater()) return;

        // The set point is formatted with one decimal, so 37.25 is sent with a single fraction
        // digit.
        String command = "SET_PLATE_TEMP" + DELIMITER_COMMA + CommonUtil.getRequiredFloatFormatString(plateTemperature_C, m_TemperatureFormatter);
        _sendICSCommand(command);
    }

    public void setTLEDMode(int tledMode)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // Sends the LED mode integer unchanged as TLED_MODE's argument.
        String command = "TLED_MODE" + DELIMITER_COMMA + tledMode;
        _sendICSCommand(command);
    }
    
    /**
     * Static, so the last sent intensity is shared by every ICCommands instance. It starts at -1
     * so the first real request is always sent.
     */
    private static float m_PrevTLEDIntensity = -1f;
    
    public void setTLEDIntensity(float tledIntensity)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        setTLEDIntensity(tledIntensity, false);
    }
    /**
     * Skips the command when the new intensity is within 0.0001 of the last one sent, and always
     * skips it when isCytell() is true. Repeated 0.5 requests after one sent 0.5 produce no
     * traffic.
     */
    public void setTLEDIntensity(float tledIntensity, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // prevent sending the same value again.
        if ((Math.abs(m_PrevTLEDIntensity - tledIntensity) > 0.0001) && (!BaseApplication.getInstance().isCytell()))
        {
            String command = "TLED_INTENSITY" + DELIMITER_COMMA + CommonUtil.getRequiredFloatFormatString(tledIntensity, m_TLEDIntensityFormatter);
            _sendICSCommand(command, useResponseThread);
            // The cache is updated only after a send. A skipped or failed send keeps the previous
            // value, so a later identical request is still sent.
            m_PrevTLEDIntensity = tledIntensity;
        }
    }

    /**
     * Sends UNLOAD and then, when isCytell() is true, unlocks the door. The door stays locked
     * until the unload reply has been read.
     */
    public void ejectSlide()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "UNLOAD";
        _sendICSCommand(command);
        
        if (BaseApplication.getInstance().isCytell()) {
            // unlock slide door
            unlockDoor();
        }        
    }

    public void loadPlate()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "LOAD";
        _sendICSCommand(command);
    }
    
    /**
     * Sends LOCK_DOOR only when isCytell() is true. On other instruments this method does nothing.
     */
    public void lockDoor() 
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        if (BaseApplication.getInstance().isCytell()) {
            String command = "LOCK_DOOR";
            _sendICSCommand(command);
        }        
    }
    
    /**
     * Sends UNLOCK_DOOR only when isCytell() is true.
     */
    public void unlockDoor() 
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        if (BaseApplication.getInstance().isCytell()) {
            String command = "UNLOCK_DOOR";
            _sendICSCommand(command);
        }        
    }

    /**
     * Sends STANDBY. When asked, it then re-reads the stage position with notifyOthers true, so
     * the camera model and listeners follow the move.
     */
    public void moveToStandByPosition(boolean updatePosition)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "STANDBY";
        _sendICSCommand(command);
        if (updatePosition)
        {
            getCurrentStagePosition(null,true);
        }
    }
    
	/**
	 * Reads the plate-load door state. The handler stores it on the shared ICLoadStatus and may
	 * raise EID_LOAD_STATUS_CHANGED. Unlike the other load-status method, it can run on the
	 * response thread.
	 */
	public void loadStatus(boolean notifyOthers, boolean logCommand, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException
	{
		DefaultScanResponseHandler handler = new DefaultScanResponseHandler()
		{
			String m_Response = "";
			public void handleResponse() throws Exception
			{
				m_Pm.mark("PerfMark: " + getName() + " execution started.");
				// Debug only.
				if (Thread.currentThread().getName().equals(ScanResponseManager.SCAN_RESPONSE_THREAD_NAME))
				{
					Debug.info("ResponseThread");
				}

				if (!m_ICSClientSocket.isFastTest())
				{
					m_Response = m_ICSClientSocket.getResponse();
				}

				String[] tokens = CommonUtil.getResponseTokens(m_Response, DELIMITER_COMMA);
				ICLoadStatus loadStatus = m_ICScanner.getLoadStatus();
				if ((tokens != null) && (tokens.length == 1))
				{
					try
					{
						String status = tokens[0].trim();
						// Only "1" means the door is closed. Any other single value, such as "0"
						// or "2", marks the door open.
						if (status.equals("1")) 
						{
							loadStatus.setIsDoorOpen(false);
						}
						else
						{
							loadStatus.setIsDoorOpen(true);
						}

						if (notifyOthers)
						{
							// plate load status changed
							ICScannerEvent event =
								new ICScannerEvent(ICScannerEvent.EID_LOAD_STATUS_CHANGED);
							m_ICScanner.notifyEvent(event);
						}
					}
					catch(Exception e)
					{
						// Do nothing.
					}
				}
				m_Pm.mark("PerfMark: " + getName() + " execution completed.");
			}

			public String getName()
			{
				return "getLoadStatusHandler";
			}
		};

		// The '-' form keeps routine polling out of the log. The logged form is used only when
		// logCommand is true.
		String command = (logCommand) ? "LOAD_STATUS" : "-LOAD_STATUS";
		_sendICSCommand(command, useResponseThread, handler);
	}

	/**
	 * Synchronous LOAD_STATUS that returns the raw status integer, or -1 when the reply is not a
	 * single numeric field. It does not touch ICLoadStatus.
	 */
	public int loadStatus()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        int status = -1;
        String command = "LOAD_STATUS";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length == 1))
        {
	        try
	        {
	            status = Integer.parseInt(tokens[0].trim());
	        }
	        catch(Exception e)
	        {
			    // Do nothing.
	        }
        }
		return status;
	}

	/**
	 * Returns the raw lamp status integer from the quiet "-LAMP_STATUS" command, or -1 when the
	 * reply is not one numeric field. The lamp model is not updated.
	 */
	public int  lampStatus()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        int status = -1;
        String command = "-LAMP_STATUS";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length == 1))
        {
	        try
	        {
	            status = Integer.parseInt(tokens[0].trim());
	        }
	        catch(Exception e)
	        {
			    // Do nothing.
	        }
        }
        return status;
	}

   /**
    * Instruments without a plate sensor report a plate as loaded without any query. Otherwise only
    * a single field "1" counts as loaded.
    */
   public boolean isPlateLoaded()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        boolean plateLoaded = false;
        // if there is no Plate sensor, return true;
        if (!BaseApplication.getInstance().hasPlateSensor()) {
        	return true;
        }
            
        String command = "PLATE";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length == 1))
        {
	        try
	        {
	            String status = tokens[0].trim();
	            if (status.equals("1"))
	            {
	                // A plate is loaded.
	                plateLoaded = true;
	            }
	        }
	        catch(Exception e)
	        {
			    // Do nothing.
	        }
        }
        return plateLoaded;
    }

    /**
     * Reads the six scan limits (min/max for X, Y and Z) with GET_SCANLIM into the slide model.
     * The clipping in psScan and adjustCameraPositionForLensChange, and isCameraInScanableArea,
     * depend on these bounds, so this must run before them.
     */
    public void getScanLimit()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "GET_SCANLIM";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length == 6))
        {
            try
            {
                ICSlide slide = m_ICScanner.getSlide();
                float minOffsetX = Float.parseFloat(tokens[0]);
                float maxOffsetX = Float.parseFloat(tokens[1]);
                float minOffsetY = Float.parseFloat(tokens[2]);
                float maxOffsetY = Float.parseFloat(tokens[3]);
                float minOffsetZ = Float.parseFloat(tokens[4]);
                float maxOffsetZ = Float.parseFloat(tokens[5]);
 				// All six values are parsed before any is stored, so a bad field leaves the
 				// previous bounds intact and throws UnknownResponseException.
 				slide.setScanBoundMinX_sc(minOffsetX);
				slide.setScanBoundMaxX_sc(maxOffsetX);
				slide.setScanBoundMinY_sc(minOffsetY);
				slide.setScanBoundMaxY_sc(maxOffsetY);
				slide.setScanBoundMinZ_sc(minOffsetZ);
				slide.setScanBoundMaxZ_sc(maxOffsetZ);
            }
            catch(Exception e)
            {
			    throw new UnknownResponseException(command, response);
            }
        }
        else
        {
			throw new UnknownResponseException(command, response);
        }
    }

    /**
     * Moves to an XY position given in stage coordinates, without any lens shift.
     */
    public void moveXYTo(double x_sc, double y_sc)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	moveXYTo(x_sc, y_sc, null);    	
    }

    /**
     * Moves XY, adding the objective's XY shift so that objective-corrected coordinates reach the
     * right stage position. No clipping is done here, unlike psScan.
     */
    public void moveXYTo(double x_sc, double y_sc, ICLen objective)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        double Px = x_sc;
        double Py = y_sc;
        
		// adjust for the current objective XYZ shift, if present...
		if (objective != null) {
			double dx = objective.getXShift();
			double dy = objective.getYShift();
			Px += dx;
			Py += dy;
			Debug.debug(this, String.format("moveXYTo with obj offsets: %.2f,%.2f,%.2f,%.2f",Px,Py,dx,dy));
		}
        // Example: x=1000, y=2000 with shifts 5 and -3 sends "STAGE_XY,1005.000,1997.000".
        String command = "STAGE_XY" + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(Px, m_CoordinateFormatter)
        + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(Py, m_CoordinateFormatter);
        _sendICSCommand(command);
    }

    /**
     * Sends a Z move with three decimals. STAGE_Z is used for stage Z and AZ otherwise. No lens
     * shift and no clipping are applied.
     */
    public void moveZTo(double z_sc, boolean isStageZ)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	String command = "";
     	if (isStageZ) {
    		command = "STAGE_Z" + DELIMITER_COMMA;
     	}
    	else {
    		command = "AZ" + DELIMITER_COMMA;
    	}
        command += CommonUtil.getRequiredDoubleFormatString(z_sc, m_CoordinateFormatter);
        _sendICSCommand(command);
	}
	
	/**
	 * Adds the objective's Z shift before moving. With no objective it behaves exactly like the
	 * two-argument form. For example, z=150 with shift 20 sends 170.000.
	 */
	public void moveZTo(double z_sc, ICLen objective, boolean isStageZ)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		if (objective != null) {
			double dx = objective.getZShift();
			double Pz = z_sc + dx;
			String command = "";
			if (isStageZ) {
				command = "STAGE_Z" + DELIMITER_COMMA;
			}
			else {
				command = "AZ" + DELIMITER_COMMA;
			}
			command += CommonUtil.getRequiredDoubleFormatString(Pz, m_CoordinateFormatter);
			_sendICSCommand(command);
		}
		else
			moveZTo(z_sc, isStageZ);
	}
	
	/**
	 * Sends two separate commands, XY first and then stage Z. The stage therefore moves laterally
	 * before focusing.
	 */
	public void moveXYZTo(double x_sc, double y_sc, double z_sc)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
    	moveXYTo(x_sc, y_sc, null);    	
    	moveZTo(z_sc, true);    	
   }
	
	/**
	 * Same two-step order as the shift-free form. Both steps add the objective's shifts, and Z
	 * always uses STAGE_Z.
	 */
	public void moveXYZTo(double x_sc, double y_sc, double z_sc, ICLen objective)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
    	moveXYTo(x_sc, y_sc, objective);    	
    	moveZTo(z_sc, objective, true);    	
   }	

    /**
     * Reads the camera description with CAM_GETINFO and copies geometry, binning limits, pixel
     * size, exposure and temperature limits, names, and gain and speed lists into the camera
     * model.
     */
    public void getPSCameraInfo()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // Camera 1 is always queried. The second argument "4" is sent as is.
        String cameraIndex = "1";
        String bitsPerPixel = "4";
        String command = "CAM_GETINFO" + DELIMITER_COMMA + cameraIndex + DELIMITER_COMMA + bitsPerPixel;
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        // An empty reply throws before the camera is touched.
        if ((tokens == null) || (tokens.length <= 0))
        {
			throw new UnknownResponseException(command, response);
        }
        ICCamera camera = m_ICScanner.getCamera();

        try
        {
            // Fields are read in a fixed order with a running index j. One missing or extra field
            // in the middle shifts every later value, and a reply that is too short raises an
            // index error that becomes UnknownResponseException.
            int j = 0;
            String cameraModel = tokens[j++];
            int numberOfColumns = Integer.parseInt(tokens[j++]); // columns returned in a frame 
            int numberOfRows = Integer.parseInt(tokens[j++]); // rows in a frame.
            int cameraWidth = Integer.parseInt(tokens[j++]);
            int cameraHeight = Integer.parseInt(tokens[j++]);
            int xbin_max = Integer.parseInt(tokens[j++]); // maximum x binning
            int ybin_max = Integer.parseInt(tokens[j++]); // maximum y binning
            int bytesPerPixel = Integer.parseInt(tokens[j++]);
            int cameraBitsPerPixel = Integer.parseInt(tokens[j++]);
            int maxPixelValue = Integer.parseInt(tokens[j++]);
            float pixelWidth = Float.parseFloat(tokens[j++]); // microns
            float pixelHeight = Float.parseFloat(tokens[j++]); // microns
            float minAllowedExposureTime = Float.parseFloat(tokens[j++]);
            float maxAllowedExposureTime = Float.parseFloat(tokens[j++]);
            float minAllowedTemperature = Float.parseFloat(tokens[j++]);
            float maxAllowedTemperature = Float.parseFloat(tokens[j++]);
            String cameraName = tokens[j++];
            String ccdName = tokens[j++];
            // A count field precedes the gain list. For example, "2,1.0,4.0" yields two gain
            // settings before the speed count is read.
            int numberOfGainSettings = Integer.parseInt(tokens[j++]);

            Vector cameraGainSettings = new Vector();
            float nextGainSetting;
            for (int s = 0; s < numberOfGainSettings; s++)
            {
                nextGainSetting = Float.parseFloat(tokens[j++]);
                cameraGainSettings.addElement(new Float(nextGainSetting));
            }

            int numberOfSpeedSettings = Integer.parseInt(tokens[j++]);

            Vector cameraSpeedSettings = new Vector();
            float nextSpeedSetting;
            for (int s = 0; s < numberOfSpeedSettings; s++)
            {
                nextSpeedSetting = Float.parseFloat(tokens[j++]);
                cameraSpeedSettings.addElement(new Float(nextSpeedSetting));
            }

            // The camera is updated only after the whole reply has parsed, so a bad reply never
            // leaves it half-written.
            camera.setColumns(numberOfColumns);
            camera.setRows(numberOfRows);
            camera.setMaxCCDCols(cameraWidth);
            camera.setMaxCCDRows(cameraHeight);
            camera.setMaxBinningX(xbin_max);
            camera.setMaxBinningY(ybin_max);
            camera.setBytesPerPixel(bytesPerPixel);
            camera.setBitsPerPixel(cameraBitsPerPixel);
            camera.setCCDPixelSizeX_um(pixelWidth);
            camera.setCCDPixelSizeY_um(pixelHeight);
            camera.setMinExposure_sec(minAllowedExposureTime);
            camera.setMaxExposure_sec(maxAllowedExposureTime);
            camera.setMinTemperature_C(minAllowedTemperature);
            camera.setMaxTemperature_C(maxAllowedTemperature);
            camera.setCameraName(cameraName);
            camera.setCCDName(ccdName);
            camera.setNumberOfGainSettings(numberOfGainSettings);
            camera.setGainSettingList(cameraGainSettings);
            camera.setNumberOfSpeedSettings(numberOfSpeedSettings);
            camera.setSpeedSettingList(cameraSpeedSettings);
        }
        catch(Exception e)
        {
			throw new UnknownResponseException(command, response);
        }
    }


   public void psInit(int channelMask)
    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	psInit(channelMask, false);
   }
    /**
     * Sends PS_INIT with the channel mask as an integer. This is normally the first of the PS_*
     * setup commands for a scan.
     */
    public void psInit(int channelMask, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "PS_INIT" + DELIMITER_COMMA + channelMask;

        // here is where the blocking behavior of a synchronous communication channel is expected.
        _sendICSCommand(command, useResponseThread);
    }
    
    public void psLaserPower(double[] powers_mW)
    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException 
    {
    	psLaserPower(powers_mW,false);
    }

    /**
     * Sends one laser power per channel, each with two decimals, in array order. For example, {10,
     * 2.5} sends "PS_LASER_POWER,10.00,2.50", and an empty array sends the bare command.
     */
    public void psLaserPower(double[] powers_mW, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        String command = "PS_LASER_POWER";

        for (int i = 0; i < powers_mW.length; i++) {
            command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(powers_mW[i], m_LaserPowerFormatter);
        }

        _sendICSCommand(command, useResponseThread);
    }

    public void psSubtractionOffset(double[] subtraction_offset)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        psSubtractionOffset(subtraction_offset, false);
    }

    /**
     * Offsets are formatted with String.format("%.1f") rather than a NumberFormatter, so they
     * follow the default locale's decimal mark.
     */
    public void psSubtractionOffset(double[] subtraction_offset, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        String command = "PS_SUBTRACTION_OFFSET";

        for (int i = 0; i < subtraction_offset.length; i++) {
            command = command + DELIMITER_COMMA + String.format("%.1f", subtraction_offset[i]);
        }

        _sendICSCommand(command, useResponseThread);
    }
    
    public void psShutterRows(int[] rows)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        psShutterRows(rows, false);
    }

    /**
     * Sends the shutter row values in array order as plain integers.
     */
    public void psShutterRows(int[] rows, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        String command = "PS_SHUTTER_ROWS";

        for (int i = 0; i < rows.length; i++) {
            command = command + DELIMITER_COMMA + rows[i];
        }

        _sendICSCommand(command, useResponseThread);
    }

    /**
     * Reads how long a laser has been enabled, in seconds. A non-numeric field gives 0, and an
     * empty reply throws.
     */
    public long getLaserEnabledTime_sec(int laserIndex)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
		long lastLaserEnabledTime_sec=0;
        String command = "LASER_ENABLED_TIME," + laserIndex;
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        if ((tokens != null) && (tokens.length > 0))
        {
			try
			{
				lastLaserEnabledTime_sec = Long.parseLong(tokens[0].trim());
			}
			catch(Exception e)
			{
				lastLaserEnabledTime_sec = 0;
			}
        }
        else {
			throw new UnknownResponseException(command, response);
        }
		return lastLaserEnabledTime_sec;
    }

	public void laserPower(int laserIndex, double laserPower_mW)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// Example: laser 1 at 12.345 mW sends "LASER_POWER,1,12.35" (two decimals).
		_sendICSCommand("LASER_POWER," + laserIndex + "," +
			CommonUtil.getRequiredDoubleFormatString(laserPower_mW, m_LaserPowerFormatter));
	}

	/**
	 * Reads a laser power in mW. A non-numeric field gives 0.0, and an empty reply throws
	 * UnknownResponseException.
	 */
	public double getLaserPower(int laserIndex)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		double currentPower_mW = 0.0;
        String command = "LASER_GET_POWER," + laserIndex;
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
        if ((tokens != null) && (tokens.length > 0))
        {
			try
			{
				currentPower_mW = Double.parseDouble(tokens[0].trim());
			}
			catch(Exception e)
			{
				currentPower_mW = 0.0;
			}
        }
        else
        {
			throw new UnknownResponseException(command, response);
        }
		return currentPower_mW;
	}
	
	public void psBurst(int burstCount, boolean useResponseThread)
			throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		// The burst count is sent as a plain integer.
		String command = "PS_BURST" + DELIMITER_COMMA + burstCount;
		_sendICSCommand(command, useResponseThread);
	}

    public void psExposure(double[] exposures_sec)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	psExposure(exposures_sec, false);
   }
    /**
     * Sends one exposure per channel with six decimals. For example, {0.1, 0.0125} sends
     * "PS_EXPOSURE,0.100000,0.012500".
     */
    public void psExposure(double[] exposures_sec, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        String command = "PS_EXPOSURE";
        for (int i = 0; i < exposures_sec.length; i++)
        {
            command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(exposures_sec[i], m_ExposureTimeFormatter);
        }

        // here is where the blocking behavior of a synchronous communication channel is expected.
        _sendICSCommand(command, useResponseThread);
    }

	 public void psAvg(int[] num_avgs)
	     throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	     psAvg(num_avgs, false);
	 }

	/**
	 * Sends the averaging counts per channel as plain integers, in array order.
	 */
	public void psAvg(int[] num_avgs, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
			String command = "PS_AVG";
			for (int i = 0; i < num_avgs.length; i++) {
				command = command + DELIMITER_COMMA + num_avgs[i];
			}
			_sendICSCommand(command, useResponseThread);
	}

	public void psZOffset(double[] zOffsets_cl)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    psZOffset(zOffsets_cl, false);
	}

	/**
	 * Z offsets per channel, two decimals each. For example, {-1.5} sends "PS_ZOFFSET,-1.50".
	 */
	public void psZOffset(double[] zOffsets_cl, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_ZOFFSET";

		for (int i = 0; i < zOffsets_cl.length; i++) {
			command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(zOffsets_cl[i], m_ZOffsetFormatter);
		}
		_sendICSCommand(command, useResponseThread);
	}

	public void psImageAFExposure(double[] expoTimes_sec)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    psImageAFExposure(expoTimes_sec, false);
	}

	/**
	 * Image autofocus exposures per channel, with the same six-decimal format as psExposure.
	 */
	public void psImageAFExposure(double[] expoTimes_sec, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_IMAGE_AF_EXPOSURE";
		for (int i = 0; i < expoTimes_sec.length; i++)
		{
			command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(expoTimes_sec[i], m_ExposureTimeFormatter);
		}
		_sendICSCommand(command, useResponseThread);
	}

	public void psImageAFZStep(double[] zSteps_cl)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    psImageAFZStep(zSteps_cl, false);
	}

	/**
	 * Image autofocus Z steps per channel, two decimals each.
	 */
	public void psImageAFZStep(double[] zSteps_cl, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_IMAGE_AF_ZSTEP";
		for (int i = 0; i < zSteps_cl.length; i++)
		{
			command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(zSteps_cl[i], m_ZStepFormatter);
		}
		_sendICSCommand(command, useResponseThread);
	}

	public void psImageAFMaxZStep(double[] maxZSteps_cl)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    psImageAFMaxZStep(maxZSteps_cl, false);
	}

	/**
	 * Maximum image autofocus Z steps per channel, two decimals each.
	 */
	public void psImageAFMaxZStep(double[] maxZSteps_cl, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_IMAGE_AF_MAXZSTEP";
		for (int i = 0; i < maxZSteps_cl.length; i++)
		{
			command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(maxZSteps_cl[i], m_ZStepFormatter);
		}
		_sendICSCommand(command, useResponseThread);
	}

	public boolean[] psImageAF_Disable(int channelMask)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    return psImageAF_Disable(channelMask, false);
	}

	/**
	 * The channelMask value is used as the channel count. A value of 3 sends three 0.00 ranges,
	 * which turns autofocus off on all three channels and returns three false flags.
	 */
	public boolean[] psImageAF_Disable(int channelMask, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
			double[] zRanges = new double[channelMask];
			
			// disable autofocus on all channels...
			for (int i = 0; i < channelMask; i++) {
				zRanges[i] = 0d;
			}
			return psImageAF_Enable(zRanges, useResponseThread, null);
	}

	public boolean[] psImageAF_Enable(double[] zRanges_cl) 
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		return psImageAF_Enable(zRanges_cl, false, null);
	}
	
	public boolean[] psImageAF_Enable(double[] zRanges_cl, ICLen curLens) 
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		return psImageAF_Enable(zRanges_cl, false, curLens);
	}

	/**
	 * Sends the per-channel autofocus Z ranges and returns, for each channel, whether autofocus is
	 * active (range not zero). The caller's array is changed in place when ranges are limited by
	 * the lens.
	 */
	public boolean[] psImageAF_Enable(double[] zRanges_cl, boolean useResponseThread, ICLen curLens)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		boolean[] activeAF = new boolean[zRanges_cl.length];
		// limit the ranges to the working distance of the current lens
		if(curLens != null) {
			// give a 20% guard band before the limit
			double limitRange = 0.8*curLens.getWorkingDistance_um() * 2.0;
			// The limit is 0.8 × working distance × 2. For a 500 µm working distance it is 800, so
			// a 1000 range becomes 800 while 600 is unchanged.
			for(int i = 0; i < zRanges_cl.length; i++) {
				// detect invalid ranges
				if(zRanges_cl[i] > limitRange){
					zRanges_cl[i] = limitRange;
				}
			}
		}
 		String command = "PS_IMAGE_AF_ZRANGE";
		for (int i = 0; i < zRanges_cl.length; i++) {
			// A range that is exactly 0.0 marks the channel inactive. Any other value, including a
			// negative one, counts as active.
			if (zRanges_cl[i] == 0d) {
				activeAF[i] = false;
			}
			else {
				activeAF[i] = true;
			}
			// Each range uses "%.2f", for example 800 becomes "800.00". This follows the default
			// locale's decimal mark, unlike the NumberFormatter fields.
			command = command + DELIMITER_COMMA + String.format("%.2f", zRanges_cl[i]);
		}
		_sendICSCommand(command, useResponseThread);
		return activeAF;
	}

	public void psEx(int[] exFilters)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    psEx(exFilters, false);
	}

	/**
	 * Excitation filter indices per channel, as plain integers. The emission, polychroic, shutter
	 * and binning variants that follow build their commands the same way.
	 */
	public void psEx(int[] exFilters, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_EX";
		for (int i = 0; i < exFilters.length; i++) {
			command = command + DELIMITER_COMMA + exFilters[i];
		}
		_sendICSCommand(command, useResponseThread);
	}

	public void psEm(int[] emFilters)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    psEm(emFilters, false);
	}

	public void psEm(int[] emFilters, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_EM";
		for (int i = 0; i < emFilters.length; i++) {
			command = command + DELIMITER_COMMA + emFilters[i];
		}
		_sendICSCommand(command, useResponseThread);
	}
	
	public void psPc(int[] polychroicMirrors)
		    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException { 
		psPc(polychroicMirrors, false);
	}
	
	public void psPc(int[] polychroicMirrors, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_PC";
		for(int i= 0; i < polychroicMirrors.length; i++) {
			command = command + DELIMITER_COMMA + polychroicMirrors[i];
		}
		_sendICSCommand(command, useResponseThread);
	}

	public void psSh(int[] shutterValues)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    psSh(shutterValues, false);
	}

	public void psSh(int[] shutterValues, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_SH";
		for (int i = 0; i < shutterValues.length; i++) {
			command = command + DELIMITER_COMMA + shutterValues[i];
		}
		_sendICSCommand(command, useResponseThread);
	}

	public void psImageAFXBin(int[] binValues)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    psImageAFXBin(binValues, false);
	}

	public void psImageAFXBin(int[] binValues, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_IMAGE_AF_XBIN";
		for (int i = 0; i < binValues.length; i++) {
			command = command + DELIMITER_COMMA + binValues[i];
		}
		_sendICSCommand(command, useResponseThread);
	}

	public void psImageAFYBin(int[] binValues)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    psImageAFYBin(binValues, false);
	}

	public void psImageAFYBin(int[] binValues, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_IMAGE_AF_YBIN";
		for (int i = 0; i < binValues.length; i++) {
			command = command + DELIMITER_COMMA + binValues[i];
		}
		_sendICSCommand(command, useResponseThread);
	}

	public void psImage2D(int imageNumber, boolean active)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
    	psImage2D(imageNumber, active, false);
	}
	
	/**
	 * Marks whether a given image number is acquired as a 2D image: 1 when active, 0 otherwise.
	 */
	public void psImage2D(int imageNumber, boolean active, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_IMAGE_2D" + DELIMITER_COMMA + imageNumber
			+ DELIMITER_COMMA;
		if (active) {
			command = command + "1";
		}
		else {
			command = command + "0";
		}
		_sendICSCommand(command, useResponseThread);
	}
	
	public void psImagePSF_Decon(int imageNumber) 
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		psImagePSF_Decon(imageNumber, false);
	}

	/**
	 * Sends PS_IMAGE_PSF_DECON with the image number only.
	 */
	public void psImagePSF_Decon(int imageNumber, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_IMAGE_PSF_DECON" + DELIMITER_COMMA + imageNumber;
		_sendICSCommand(command, useResponseThread);
	}

    public void psImageRefl_Decon(int numLayers, ICLen lens, ICCamera camera, IDevice holder)
    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
    	psImageRefl_Decon(numLayers, lens, camera, holder, false);
    }
    
    /**
     * Builds PS_IMAGE_REFL_DECON as (radius, attenuation) kernel pairs. Some are derived from the
     * holder bottom, the lens NA and magnification and the camera pixel size; others come from
     * tables picked by lens id. The command is "PS_IMAGE_REFL_DECON,<numLayers>,<count>" followed
     * by every pair.
     */
    public void psImageRefl_Decon(int numLayers, ICLen lens, ICCamera camera, IDevice holder, boolean useResponseThread)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		// The reflection kernels are sent as (radius, attenuation) pairs, preceded by their count.
		double bottomLayerThickness = holder.getBottomThickness_um();
		double NA = lens.getNA();
		double immersionIndex = holder.getRefractiveIndex();	// index of refraction of the bottom layer
		// Effective pixel size in sample µm. For example, 6.45 µm pixels at binning 2 through a
		// 20× lens give 0.645 µm.
		double pixelSize = camera.getCCDPixelSizeX_um() * camera.getBinning() / lens.getMagnification();
		// Table kernels with a radius below 1.5 pixels are dropped. With 0.645 µm pixels the
		// cut-off is 0.9675, so a 1.0 radius stays and 0.5 is left out.
		double refl_decon_max_radius = 1.5 * pixelSize;
		// For example, NA 0.75 at 20× gives alpha = 2 × 0.75 × 200 / 20 = 15. Beta below is then
		// atan(7.5 / 200).
		double alpha = 2.0 * NA * 200.0 / lens.getMagnification();
		// Angle of the marginal ray inside the holder bottom. It needs NA less than or equal to
		// the holder refractive index, or asin returns NaN.
		double theta = Math.asin(NA / immersionIndex);
		double beta = Math.atan(0.5 * alpha / 200.0);
		boolean isSlide = (holder instanceof Slide);

		// using the total beam attenuation
		double totalAtt = Math.pow(0.45/NA, 2.0);
		double distanceR=0;
		// totalAtt is (0.45 / NA)². It equals 1 at NA 0.45 and about 0.36 at NA 0.75; the fixed
		// layer kernels multiply it by 1e-8, and the pixel-scaled kernels divide by it.
		int kslCnt = 0;
		String sKsl = "";

		// The kernel count is not known until all pairs are added, so it is inserted between this
		// prefix and the pair list when the command is finished.
		String command = "PS_IMAGE_REFL_DECON" + DELIMITER_COMMA + numLayers + DELIMITER_COMMA;

		// bottom layer
		distanceR = 2.0*bottomLayerThickness * Math.tan(theta);
		// Each pair is appended with a leading comma. The radius has one decimal and the
		// attenuation uses "%5.1e", for example ",340.2,1.0e-08".
		sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-8*totalAtt);	// distance and attenuation
		kslCnt++;
		// Only slides (IDevice instances of Slide) get the extra immersion-layer kernel, so plates
		// send one pair fewer.
		if(isSlide){
			// immersion layer
			distanceR = 2000.0 * Math.tan(theta);
			sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-8*totalAtt);
			kslCnt++;
		}
		// polymer layer
		distanceR = 6000.0 * Math.tan(Math.asin((Math.sin(beta)/ 1.515)));
		// The polymer, water and substrate kernels depend on NA and magnification through beta,
		// not on the holder.
		sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-8);	// distance and attenuation
		kslCnt++;
		// water layer
		double waterR = 4000.0 * Math.tan(Math.asin((Math.sin(beta)/ 1.515)));
		sKsl += String.format(",%.1f,%5.1e", waterR, 1e-8);	// distance and attenuation
		kslCnt++;
		// substrate layer
		distanceR = 10600.0 * Math.tan(Math.asin((Math.sin(beta))));
		sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-8);	// distance and attenuation
		kslCnt++;
		// water and substrate combined
		sKsl += String.format(",%.1f,%5.1e", waterR + distanceR, 1.5e-7);	// distance and attenuation
		kslCnt++;

		// kernels scaled to the pixel size
		sKsl += String.format(",%.1f,%5.1e", 4 * pixelSize, 0.00014 / totalAtt);
		// Two kernels scale with pixel size. For 0.645 µm they sit at radii 2.58 and 1.6, and
		// their attenuations grow as totalAtt shrinks.
		kslCnt++;
		sKsl += String.format(",%.1f,%5.1e", 2.5 * pixelSize, 0.056 / totalAtt);
		kslCnt++;

		// lens specific kernels; radii smaller than refl_decon_max_radius are left out
		switch (lens.getId()) {
		// Each lens-id case appends fixed pairs, but only those whose radius is at least
		// refl_decon_max_radius, so coarse pixels drop the small-radius entries. kslCnt is
		// increased once for every pair actually appended.
		case 12110:

			distanceR = 13;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-5);
				kslCnt++;
			}
			distanceR = 10;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-5);
				kslCnt++;
			}
			distanceR = 5.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 3e-5);
				kslCnt++;
			}
			distanceR = 5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 4e-4);
				kslCnt++;
			}
			distanceR = 3.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-3);
				kslCnt++;
			}
			break;

		case 12206:
			distanceR = 17.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 15.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-6);
				kslCnt++;
			}
			distanceR = 12.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 11.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-6);
				kslCnt++;
			}
			distanceR = 10.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 9.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-5);
				kslCnt++;
			}
			distanceR = 7.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",   distanceR, 1e-4);
				kslCnt++;
			}
			distanceR = 4.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 6e-4);
				kslCnt++;
			}
			distanceR = 3.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-4);
				kslCnt++;
			}
			distanceR = 2.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-3);
				kslCnt++;
			}
			break;

		case 12604:

			distanceR = 20;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 15;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-5);
				kslCnt++;
			}
			distanceR = 12.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 8.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-5);
				kslCnt++;
			}

			distanceR = 7.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 4e-5);
				kslCnt++;
			}
			distanceR = 4.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-4);
				kslCnt++;
			}

			distanceR = 3.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-4);
				kslCnt++;
			}
			distanceR = 2.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 8e-4);
				kslCnt++;
			}
			break;
			
		case 12407:
			distanceR = 42.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 8e-7);
				kslCnt++;
			}
			distanceR = 37.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 3e-7);
				kslCnt++;
			}
			distanceR = 31.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-7);
				kslCnt++;
			}
			distanceR = 25;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 6e-6);
				kslCnt++;
			}
			distanceR = 20.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-6);
				kslCnt++;
			}
			distanceR = 17;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-5);
				kslCnt++;
			}
			distanceR = 15.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-5);
				kslCnt++;
			}
			distanceR = 13;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 3e-5);
				kslCnt++;
			}
			distanceR = 12;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 3e-5);
				kslCnt++;
			}
			distanceR = 10.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 4e-5);
				kslCnt++;
			}
			distanceR = 10.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 2e-6);
				kslCnt++;
			}
			distanceR = 9.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 6e-5);
				kslCnt++;
				}
			distanceR = 9;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-4);
				kslCnt++;
			}
			distanceR = 8.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 4e-4);
				kslCnt++;
			}
			distanceR = 8;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 7;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 6;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-3);
				kslCnt++;
			}
			distanceR = 5.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-3);
				kslCnt++;
			}
			distanceR = 4.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-5);
				kslCnt++;
			}
			distanceR = 3.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 2e-4);
				kslCnt++;
			}
			distanceR = 2.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 0.005);
				kslCnt++;
			}
			distanceR = 1.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 0.005);
				kslCnt++;
			}
			distanceR = 1.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 0.06);
				kslCnt++;
			}
			distanceR = 0.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 0.8);
				kslCnt++;
			}
			break;
			
		case 12408:
			distanceR = 42.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 8e-7);
				kslCnt++;
			}
			distanceR = 37.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 3e-7);
				kslCnt++;
			}
			distanceR = 31.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-7);
				kslCnt++;
			}
			distanceR = 26;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 20.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 3e-9);
				kslCnt++;
			}
			distanceR = 17;	
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 6e-6);
				kslCnt++;
			}
			distanceR = 15;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-5);
				kslCnt++;
			}
			distanceR = 13;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-6);
				kslCnt++;
			}
			distanceR = 12;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-6);
				kslCnt++;
			}
			distanceR = 10.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 5e-6);
				kslCnt++;
			}
			distanceR = 9;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 5e-6);
				kslCnt++;
			}
			distanceR = 7.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 6e-5);
				kslCnt++;
			}
			distanceR = 6;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-3);
				kslCnt++;
			}
			distanceR = 5.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 4e-3);
				kslCnt++;
			}
			distanceR = 5.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 3e-4);
				kslCnt++;
			}
			distanceR = 4.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-4);
				kslCnt++;
			}
			distanceR = 3.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-3);
				kslCnt++;
			}
			distanceR = 2.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 5e-3);
				kslCnt++;
			}
			distanceR = 1.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 7e-3);
				kslCnt++;
			}
			distanceR = 1;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 8e-2);
				kslCnt++;
			}
			distanceR = 0.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 9e-1);
				kslCnt++;
			}
			break;

		case 12109:
			distanceR = 20.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 17.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 2e-6);
				kslCnt++;
			}
			distanceR = 16.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 5e-5);
				kslCnt++;
			}
			distanceR = 11.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 4.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 4e-4);
				kslCnt++;
			}
			distanceR = 2.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-3);
				kslCnt++;
			}
			break;
		case 12207:
		case 12208:
			distanceR = 25; 
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 2.2e-6);
				kslCnt++;
			}
			distanceR = 11.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 2e-5);
				kslCnt++;
			}
			distanceR = 8.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-5);
				kslCnt++;
			}
			distanceR = 6.7;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 8e-5);
				kslCnt++;
			}
			distanceR = 5.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-4);
				kslCnt++;
			}
			distanceR = 4.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-4);
				kslCnt++;
			}
			distanceR = 3.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 4e-4);
				kslCnt++;
			}
			distanceR = 3.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 4e-4);
				kslCnt++;
			}
			distanceR = 2.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 6e-4);
				kslCnt++;
			}
			distanceR = 1.75;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-3);
				kslCnt++;
			}
			distanceR = 1.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-2);
				kslCnt++;
			}
			distanceR = 1.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-2);
				kslCnt++;
			}
			distanceR = 0.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-2);
				kslCnt++;
			}
			break;
		case 12409:
		case 12411:
			distanceR = 55;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-7);
				kslCnt++;
			}
			distanceR = 43.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 28.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-6);
				kslCnt++;
			}
			distanceR = 18.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 2e-6);
				kslCnt++;
			}
			distanceR = 14.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 12.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 4e-6);
				kslCnt++;
			}
			distanceR = 10.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 8e-6);
				kslCnt++;
			}
			distanceR = 9.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 8e-6);
				kslCnt++;
			}
			distanceR = 8.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-5);
				kslCnt++;
			}
			distanceR = 7.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-5);
				kslCnt++;
			}
			distanceR = 6.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-5);
				kslCnt++;
			}
			distanceR = 6.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 5.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-4);
				kslCnt++;
			}
			distanceR = 4.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-4);
				kslCnt++;
			}
			distanceR = 3.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 1e-3);
				kslCnt++;
			}
			distanceR = 2.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 2e-3);
				kslCnt++;
			}
			distanceR = 1.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 8e-3);
				kslCnt++;
			}
			distanceR = 1.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 6e-2);
				kslCnt++;
			}
			distanceR = 0.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e",  distanceR, 9e-2);
				kslCnt++;
			}
			break;
			
		case 12111:
			distanceR = 45.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 29.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-7);
				kslCnt++;
			}
			distanceR = 20.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-6);
				kslCnt++;
			}
			distanceR = 14.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-6);
				kslCnt++;
			}
			distanceR = 13.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-6);
				kslCnt++;
			}
			distanceR = 11.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1.1e-5);
				kslCnt++;
			}
			distanceR = 9.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 4e-5);
				kslCnt++;
			}
			distanceR = 7.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-6);
				kslCnt++;
			}
			distanceR = 6.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 8e-6);
				kslCnt++;
			}
			distanceR = 5.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1e-4);
				kslCnt++;
			}
			distanceR = 4.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 3e-5);
				kslCnt++;
			}
			distanceR = 3.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 1.2e-3);
				kslCnt++;
			}
			distanceR = 3.0;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 3e-4);
				kslCnt++;
			}
			distanceR = 2.5;
			if (distanceR >= refl_decon_max_radius) {
				sKsl += String.format(",%.1f,%5.1e", distanceR, 5e-4);
				kslCnt++;
			}
			break;

		// Lens ids without a table contribute no extra pairs, so the command carries only the
		// computed kernels.
		default:
		}
		// The count goes directly after the prefix's trailing comma. For example, a slide with no
		// table kernels gives "...,2,8,<pairs>".
		command = command + kslCnt + sKsl;
		_sendICSCommand(command, useResponseThread);
	}
	
	/**
	 * Sends the emission filter index for an image taken with no processing.
	 */
	public void psImageNone(int emFilter, boolean useResponseThread)
    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException 
    {
    	String command = "PS_IMAGE_NONE" + DELIMITER_COMMA + emFilter;
        _sendICSCommand(command, useResponseThread);
    }
	
	/**
	 * Sends an integer count and a second value formatted "%.2f". The call is always synchronous.
	 */
	public void psImageOAI(int NIS_IC_Numbers,double junk_Numbers) 
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		String command = "PS_IMAGE_OAI" + DELIMITER_COMMA + NIS_IC_Numbers;
		command = command + DELIMITER_COMMA + String.format("%.2f", junk_Numbers);
		
		
		_sendICSCommand(command);

	}
	/**
	 * Z-stack with an explicit start and end plane. The step has two decimals, for example 0.5 µm
	 * becomes "0.50".
	 */
	public void psImageZStack(int nextChannel, double delta_Z_microns,
			int start, int end) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {

		   // here is where the blocking behavior of a synchronous communication channel is expected.
		   String command = "PS_IMAGE_ZSTACK"+ DELIMITER_COMMA+nextChannel;
		   command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(delta_Z_microns, m_ZStepFormatter);
		   command = command + DELIMITER_COMMA+ start+ DELIMITER_COMMA+end;
		   _sendICSCommand(command);
		
	}
	
	/**
	 * Multi-channel Z-stack. It has the same step and plane fields as psImageZStack, but no
	 * channel number.
	 */
	public void psMCZStack(double delta_Z_microns, int start,
			int end) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {

		   // multi-channel Z-stack
		   String command = "PS_MC_ZSTACK";
		   command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(delta_Z_microns, m_ZStepFormatter);
		   command = command + DELIMITER_COMMA+ start+ DELIMITER_COMMA+end;
		   _sendICSCommand(command);
		
	}
	
	/**
	 * Z-stack given by a number of images instead of start and end planes, sent under the same
	 * PS_IMAGE_ZSTACK command word.
	 */
	public void psImageZStack(int nextChannel, double delta_Z_microns,
			int numRequestedImages) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {

		   // here is where the blocking behavior of a synchronous communication channel is expected.
		   String command = "PS_IMAGE_ZSTACK"+ DELIMITER_COMMA+nextChannel;
		   command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(delta_Z_microns, m_ZStepFormatter);
		   command = command + DELIMITER_COMMA+ numRequestedImages;
		   _sendICSCommand(command);
		
	}
	
	/**
	 * Same field layout as the start/end Z-stack, but for a maximum-intensity image.
	 */
	public void psImageMaxIntensity(int nextChannel, double delta_Z_microns,
			int start, int end) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {

		   // here is where the blocking behavior of a synchronous communication channel is expected.
		   String command = "PS_IMAGE_MAX_INTENSITY"+ DELIMITER_COMMA+nextChannel;
		   command = command + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(delta_Z_microns, m_ZStepFormatter);
		   command = command + DELIMITER_COMMA+start+ DELIMITER_COMMA+end;
		   _sendICSCommand(command);
		
	}

	public void psMeasureTemperature(boolean on)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {

		psMeasureTemperature(on, false);
	}

    /**
     * Only the "on" request produces a command. Calling with false sends nothing, so temperature
     * measuring is never explicitly turned off from here.
     */
    public void psMeasureTemperature(boolean on, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	// the command is only sent when measuring is turned on
    	if(on){
	        String command = "PS_MEASURE_TEMPERATURE" + DELIMITER_COMMA;
	
	        if (on) {
	            command = command + "1";
	        }
	        else {
	            command = command + "0";
	        }
			_sendICSCommand(command, useResponseThread);
    	}
    }
    
    // starts as "not off" so that the first disable request is sent
    private static int m_PrevLaserAFState = 1;
    
	public void psLaserAFEnable(int enableAutofocus)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		psLaserAFEnable(enableAutofocus, false);
	}

    /**
     * Skips a repeated "off" request. With the static state starting at 1, the first 0 is sent and
     * later 0s are skipped until a non-zero value is sent. Non-zero values are always sent.
     */
    public void psLaserAFEnable(int enableAutofocus,  boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        // Prevent sending the off state again...
    	if((m_PrevLaserAFState != 0) || (enableAutofocus != 0))
    	{
    		_sendICSCommand("PS_LASER_AF_ENABLE" + DELIMITER_COMMA + enableAutofocus, useResponseThread);
    	}
    	// The state is recorded even when nothing was sent, and it is static, so it is shared by
    	// every ICCommands instance.
    	m_PrevLaserAFState = enableAutofocus;
    }
    
    public void psLaserAFOffset(double correction_z_um)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        psLaserAFOffset(correction_z_um, false);
    }
    
    /**
     * The laser autofocus correction is sent with two decimals, for example 1.234 becomes "1.23".
     */
    public void psLaserAFOffset(double correction_z_um, boolean useResponseThread)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        _sendICSCommand("PS_LASER_AF_OFFSET" + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(correction_z_um, m_ZOffsetFormatter), useResponseThread);
    }
    
    /**
     * Sets the filter width immediately with LAF_FILTER_WIDTH. psLaserAF_FilterWidth sends the
     * same value under PS_LAF_FILTER_WIDTH for scan setup.
     */
    public void setLaserAFFilterWidth(double filter_width_um)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        _sendICSCommand("LAF_FILTER_WIDTH" + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(filter_width_um, m_ZOffsetFormatter));
    }

    public void psLaserAF_FilterWidth(double filter_width_um)
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        _sendICSCommand("PS_LAF_FILTER_WIDTH" + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(filter_width_um, m_ZOffsetFormatter));
    }
    
    /**
     * Sends the scan-time laser autofocus parameters. Start and stop are moved by the lens Z shift
     * into stage coordinates, and the separation limits are sent only when they apply.
     */
    public void psLaserAFParam(double start_z_um, double stop_z_um, double max_z_step_um,
            double max_sep_cc, double max_sep_rc, int min_channel_height, int cam_bin, double filter_width_um, ICLen curLens)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
    	double slideAdj = start_z_um;
		double endAdj = stop_z_um;
		if (curLens != null) {
	    	double ZShift = curLens.getZShift();
			slideAdj += ZShift;
			endAdj += ZShift;
		}
        // The field order differs from the argument order: start, stop, filter width, minimum
        // channel height, camera binning, then maximum Z step.
        _sendICSCommand("PS_LASER_AF_PARAMS" + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(slideAdj, m_ZOffsetFormatter) + DELIMITER_COMMA
                + CommonUtil.getRequiredDoubleFormatString(endAdj, m_ZOffsetFormatter) + DELIMITER_COMMA
                + CommonUtil.getRequiredDoubleFormatString(filter_width_um, m_ZOffsetFormatter) + DELIMITER_COMMA
                + min_channel_height + DELIMITER_COMMA + cam_bin + DELIMITER_COMMA
                + CommonUtil.getRequiredDoubleFormatString(max_z_step_um, m_ZOffsetFormatter));
		// The separation command goes out only for a positive max_sep_cc and when the
		// configuration does not use the laser autofocus cell-array options. max_sep_rc is never
		// sent on its own.
		if(max_sep_cc > 0.0){
			// Don't send this parameter if the cell array options are used.
			if (!BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getLAF_UseCellArrayOptions()) {
				_sendICSCommand("PS_LASER_AF_MAX_SEPARATION" + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(max_sep_cc, m_ZOffsetFormatter)
						+ DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(max_sep_rc, m_ZOffsetFormatter));
			}
		}
    }

	/**
	 * Runs a laser autofocus search and returns the surface Z in objective-corrected coordinates.
	 * It first sets the filter width, then sends LAF, so two commands go out in that order.
	 */
	public double laf_find_surface( double start_z_um,  double  stop_z_um,  double adjusted_threshold,   int peak_heights, int cam_bin, double  max_z_step_um, ICLen curLens)
            throws IOException, SocketConnectionLostException, ErrorMessageException, LaserAutofocusPeakDetectionException, UnknownResponseException
	{
		double surface = 0.0;
		// A filter width of 4.0 µm is used only when no lens is given. With a lens it becomes the
		// lens depth of field times ICScannerConstants.LAF_FILTER_WIDTH_FACTOR.
		double filter_width_um = 4.0;
		double correction_z_um = 0.0;
		double slideAdjusted = start_z_um;
		double endAdjusted = stop_z_um;
		if (curLens != null) {
			double ZShift = curLens.getZShift();
			slideAdjusted += ZShift;
			endAdjusted += ZShift;
			// Example: start 100 and stop 300 with Z shift 20 are sent as 120.00 and 320.00.
			filter_width_um = curLens.getDepthOfField_um() * ICScannerConstants.LAF_FILTER_WIDTH_FACTOR;	// set the laser autofocus filter width to the depth of field (dimensionless multiplier m: filter=m*DOF)
		}
		// Set the LAF filter width correct for the currently loaded lens.
		this.setLaserAFFilterWidth(filter_width_um);
		// Field order: start, stop, maximum step, peak heights, camera binning, threshold,
		// correction. The correction is always sent as 0.00.
		String command = "LAF" + DELIMITER_COMMA + CommonUtil.getRequiredDoubleFormatString(slideAdjusted, m_ZOffsetFormatter) + DELIMITER_COMMA
		+ CommonUtil.getRequiredDoubleFormatString(endAdjusted, m_ZOffsetFormatter) + DELIMITER_COMMA
		+ CommonUtil.getRequiredDoubleFormatString(max_z_step_um, m_ZOffsetFormatter) + DELIMITER_COMMA
		+ peak_heights + DELIMITER_COMMA + cam_bin + DELIMITER_COMMA
		+ CommonUtil.getRequiredDoubleFormatString(adjusted_threshold, m_ZOffsetFormatter) + DELIMITER_COMMA
		+ CommonUtil.getRequiredDoubleFormatString(correction_z_um, m_ZOffsetFormatter);
		String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
		if ((tokens != null) && (tokens.length > 0))
		{
			// If laser autofocus has successfully found a surface return the surface position 
			// in scanner coordinates.
            if(tokens[0].contains("Did not find enough peaks")){
                // This reply text is reported as LaserAutofocusPeakDetectionException, so callers
                // can tell "no surface found" from a malformed reply.
                throw new LaserAutofocusPeakDetectionException();
            }
			try
			{
				surface = Float.parseFloat(tokens[0].trim());
			}
			catch (Exception e)
			{
				throw new UnknownResponseException(command, response);
			}
			// The lens shift added on the way out is taken off again. A surface at 150 with shift
			// 20 is returned as 130.
			if (curLens != null) {
				surface -= curLens.getZShift();
			}
		}
		else
		{
			throw new UnknownResponseException(command, response);
		}
		return surface;
	}

	/**
	 * Searches for the first surface and returns a success flag, the first and last Z found, and a
	 * safety flag. Start and stop are sent in stage coordinates; the found positions are returned
	 * objective-corrected.
	 */
	public LaserAutoFocusFirstSurfaceResponse laf_find_first_surface(double start_z_um, double stop_z_um,
			 double filter_depth_um, ICLen curLens)
            throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// Spike threshold, sent unchanged as the last field.
		int spike_threshold = 400;
		double firstFound_z = start_z_um;
		double lastFound_z = start_z_um;
		double filter_depth_valid_um = 1;
		double slideAdjusted = start_z_um;
		double endAdjusted = stop_z_um;
		// Without a lens the search step is 80 µm. With a lens it is one fifth of the working
		// distance, for example 1000 µm gives 200.000.
		double surface_spacing = 80.0;

		if (curLens != null) {
			double ZShift = curLens.getZShift();
			slideAdjusted += ZShift;
			endAdjusted += ZShift;
			surface_spacing = curLens.getWorkingDistance_um()/5.0;	// a fifth of the working distance as max step to find the first surface(s)
		}
		String command = "LAF_FIND_FIRST_SURFACE" + DELIMITER_COMMA + String.format("%.3f",slideAdjusted) + DELIMITER_COMMA 
				+ String.format("%.3f",endAdjusted) + DELIMITER_COMMA 
				+ String.format("%.3f",surface_spacing) + DELIMITER_COMMA
				+ String.format("%.3f",filter_depth_um) + DELIMITER_COMMA 
				+ spike_threshold;

		String response = _sendICSCommand(command);
		String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
		int success = 0;
		int safetyAffected = 0;
		if ((tokens != null) && (tokens.length > 0)) {
			// If laser autofocus has successfully found a surface return the surface position 
			// in scanner coordinates. Otherwise, a set success flag to 0 is returned.
            try
            {
            	// All four fields are needed. A reply with fewer raises an index error that is
            	// reported as UnknownResponseException.
            	success = Integer.parseInt(tokens[0].trim());
				firstFound_z = Double.parseDouble(tokens[1].trim());
				lastFound_z = Double.parseDouble(tokens[2].trim());
				safetyAffected = Integer.parseInt(tokens[3].trim());
	        }
	        catch(Exception e)
	        {
		        throw new UnknownResponseException(command, response);
	        }
			// Both found positions lose the lens shift, matching laf_find_surface. For example,
			// first 170 with shift 20 becomes 150.
			if (curLens != null) {
				firstFound_z -= curLens.getZShift();
				lastFound_z -= curLens.getZShift();
			}
		}
		else{
			throw new UnknownResponseException(command, response);
		}
		// Only a success field equal to 1 counts as success. Any other integer is reported as not
		// found.
		LaserAutoFocusFirstSurfaceResponse lafFirstSurfResp = new LaserAutoFocusFirstSurfaceResponse(success==1, firstFound_z, lastFound_z, safetyAffected);
		
		return lafFirstSurfResp;
	}

	/**
	 * Returns the LAF_CALIBRATE reply text with one leading comma removed, if present. For
	 * example, ",ok" becomes "ok".
	 */
	public String lafRecalibrateLaser()
            throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		String response = _sendICSCommand("LAF_CALIBRATE");
		// strip out the extra comma if it exists
		if (response.startsWith(",")){
			response = response.substring(1);
		}
		return response;
	}
	
	public void psLafCellArray(
			boolean enable,
			int height,
			double cell_duration,
			int mode)
	throws
			IOException,
			SocketConnectionLostException,
			ErrorMessageException,
			UnknownResponseException
	{

		// set command options.  0 and 1 are needed in place of true and false
		Integer iEnabled = new Integer(0);
		// The instrument expects 0/1 rather than true/false.
		if (enable)
			iEnabled = 1;

		// The cell duration uses Double.toString, so 0.5 becomes "0.5" and 1.0E-4 keeps its
		// exponent form.
		String command = "LAF_CELLARRAY" + DELIMITER_COMMA + iEnabled.toString() + DELIMITER_COMMA + Integer.toString(height) + DELIMITER_COMMA + Double.toString(cell_duration) + DELIMITER_COMMA + Integer.toString(mode);

		_sendICSCommand(command);
	}		
	/**
	 * Returns {enable, height, cell duration, mode} read from exactly four reply fields, using
	 * Integer and Double boxes. Any other field count, or a field that does not parse, throws
	 * UnknownResponseException.
	 */
	public Number[] psLafGetCellArray()
		throws
			IOException,
			SocketConnectionLostException,
			ErrorMessageException,
			UnknownResponseException
	{
		String command = "LAF_GET_CELLARRAY";

    	String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);

		Number[] returnValue = new Number[4];

        if ((tokens != null) && (tokens.length == 4))
        {
            try
            {
				// parse options
				returnValue[0] = Integer.parseInt(tokens[0].trim()); // enable
				returnValue[1] = Integer.parseInt(tokens[1].trim()); // height
				returnValue[2] = Double.parseDouble(tokens[2].trim()); // cell duration
				returnValue[3] = Integer.parseInt(tokens[3].trim()); //mode
	        }
	        catch(Exception e)
	        {
		        throw new UnknownResponseException(command, response);
	        }
        }
        else
        {
            throw new UnknownResponseException(command, response);
        }
        return returnValue;		
	}
	/**
	 * Second cell-array form, with enable (0/1), cell duration and depth, both numbers sent with
	 * Double.toString.
	 */
	public void psLafCellArray2(boolean enable, double cell_duration, double depth)
			throws
				IOException,
				SocketConnectionLostException,
				ErrorMessageException,
				UnknownResponseException
	{

		// set command options.  0 and 1 are needed in place of true and false
		Integer iEnabled = new Integer(0);
		if (enable)
			iEnabled = 1;

		String command = "LAF_CELLARRAY2" + DELIMITER_COMMA + iEnabled.toString() + DELIMITER_COMMA + Double.toString(cell_duration) + DELIMITER_COMMA + Double.toString(depth);

		_sendICSCommand(command);
	}		

	/**
	 * Returns {enable, cell duration, depth} from exactly three fields. Any other layout throws
	 * UnknownResponseException.
	 */
	public Number[] psLafGetCellArray2()
		throws
			IOException,
			SocketConnectionLostException,
			ErrorMessageException,
			UnknownResponseException
	{
		String command = "LAF_GET_CELLARRAY2";

    	String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);

		Number[] returnValue = new Number[3];

        if ((tokens != null) && (tokens.length == 3))
        {
            try
            {
				// parse options
				returnValue[0] = Integer.parseInt(tokens[0].trim()); // enable
				returnValue[1] = Double.parseDouble(tokens[1].trim()); // cell duration
				returnValue[2] = Double.parseDouble(tokens[2].trim()); // depth
	        }
	        catch(Exception e)
	        {
		        throw new UnknownResponseException(command, response);
	        }
        }
        else
        {
            throw new UnknownResponseException(command, response);
        }
        return returnValue;		
	}


	public void psCam(int shutter,
		int x_bin,
		int y_bin,
		int calibration) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		psCam( shutter,  x_bin,  y_bin, calibration,  false);
	}
	
     /**
      * Field order: shutter, x binning, y binning, calibration.
      */
     public void psCam(int shutter,
        int x_bin,
        int y_bin,
        int calibration,
        boolean useResponseThread) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
       String command = "PS_CAM";
       command = command + DELIMITER_COMMA + shutter
       + DELIMITER_COMMA + x_bin
       + DELIMITER_COMMA + y_bin
       + DELIMITER_COMMA + calibration;

        _sendICSCommand(command, useResponseThread);
    }
    
    /**
     * Writes CAM_DARK straight to the socket. This skips the online check, the synchronized send
     * and the reply handling, so reading any reply is left to the caller.
     */
    public void camDark(int mode,
        double shutter,
        int zoom) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
    	// The shutter value is a double appended with its default string form, for example 0.1
    	// becomes "0.1".
    	String command = "CAM_DARK" + DELIMITER_COMMA + mode
    	+ DELIMITER_COMMA + shutter
    	+ DELIMITER_COMMA + zoom;

    	m_ICSClientSocket.sendCommand(command);
    }

	/**
	 * Sends a scan segment from point 1 to point 2, clipping every coordinate to the slide scan
	 * bounds first. Its reply is not read here; psScanFinished reads it later.
	 */
	public void	psScan(double x1, double y1, double z1, double x2, double y2, double z2) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    StringBuffer command = new StringBuffer();
	    // Each axis is clipped on its own. A Z outside the limits can post a main-frame status
	    // message, while X and Y are only logged.
	    double clippedX1_sc = _clipCoord_sc(x1, m_ICScanner.getSlide().getScanBoundMinX_sc(), m_ICScanner.getSlide().getScanBoundMaxX_sc(), "X");
		double clippedX2_sc = _clipCoord_sc(x2, m_ICScanner.getSlide().getScanBoundMinX_sc(), m_ICScanner.getSlide().getScanBoundMaxX_sc(), "X");
		double clippedY1_sc = _clipCoord_sc(y1, m_ICScanner.getSlide().getScanBoundMinY_sc(), m_ICScanner.getSlide().getScanBoundMaxY_sc(), "Y");
		double clippedY2_sc = _clipCoord_sc(y2, m_ICScanner.getSlide().getScanBoundMinY_sc(), m_ICScanner.getSlide().getScanBoundMaxY_sc(), "Y");
		double clippedZ1_sc = _clipCoord_sc(z1, m_ICScanner.getSlide().getScanBoundMinZ_sc(), m_ICScanner.getSlide().getScanBoundMaxZ_sc(), "Z");
		double clippedZ2_sc = _clipCoord_sc(z2, m_ICScanner.getSlide().getScanBoundMinZ_sc(), m_ICScanner.getSlide().getScanBoundMaxZ_sc(), "Z");
		command.append("PS_SCAN");
		// Coordinates use "%.3f", for example 1005 becomes "1005.000".
		command.append(DELIMITER_COMMA + String.format("%.3f",clippedX1_sc));
		command.append(DELIMITER_COMMA + String.format("%.3f",clippedY1_sc));
		command.append(DELIMITER_COMMA + String.format("%.3f",clippedZ1_sc));
		command.append(DELIMITER_COMMA + String.format("%.3f",clippedX2_sc));
		command.append(DELIMITER_COMMA + String.format("%.3f",clippedY2_sc));
		command.append(DELIMITER_COMMA + String.format("%.3f",clippedZ2_sc));

	    // The thread-name check runs only in high-performance threading mode, and only when Java
	    // assertions are enabled.
	    if (ScanManager.getSharedInstance().isHighPerformanceThreading()) {
		    assert Thread.currentThread().getName().equals("Incell Plate Scan") ||  // the scan engine thread 
				   Thread.currentThread().getName().equals("Snapshot Retake") ||  // the retake image thread
				   Thread.currentThread().getName().equals("ICSPollingThread");
		}

		// Written directly to the socket, outside _sendICSCommand's lock, online check and
		// handler, so no reply is consumed at this point.
		m_ICSClientSocket.sendCommand(command.toString());
		Debug.info(this, "Command: " + command);
	}

	
	/**
	 * Adds the objective's XYZ shift to both end points and then delegates, so clipping applies to
	 * the shifted stage values. For example, Z 150 with shift 20 is clipped as 170.
	 */
	public void	psScan(double x1, double y1, double z1, double x2, double y2, double z2, ICLen objective) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		double X1 = x1;
		double Y1 = y1;
		double Z1 = z1;
		double X2 = x2;
		double Y2 = y2;
		double Z2 = z2;
	    // adjust stage ScanXY and ScanZ offsets based on the loaded lens properties...
		if (objective != null) {
			// adjust for the current objective XYZ shift...
			double dx = objective.getXShift();
			double dy = objective.getYShift();
			double dz = objective.getZShift();
			X1 += dx;
			Y1 += dy;
			Z1 += dz;
			X2 += dx;
			Y2 += dy;
			Z2 += dz;

		    Debug.debug(this, String.format("scan xyz:    %.2f, %.2f, %.2f",X1,Y1,Z1));
		    Debug.debug(this, String.format("next xyz:    %.2f, %.2f, %.2f",X2,Y2,Z2));
		    Debug.debug(this, String.format("xyz offsets: %.2f, %.2f, %.2f",dx,dy,dz));
		}
		
		psScan(X1, Y1, Z1, X2, Y2, Z2);
	}


	public void  psScanFinished() throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		psScanFinished(false);
	}
	
	/**
	 * Reads and discards the one reply left on the socket by psScan, either now or through the
	 * response thread. Call it once for each psScan so later synchronous commands read their own
	 * replies.
	 */
	public void  psScanFinished(boolean useResponseThread) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		IScanResponseHandler handler = new DefaultScanResponseHandler()
		{
			public void handleResponse() throws Exception
			{
				m_Pm.mark("PerfMark: " + getName() + " execution started.");

				if (!m_ICSClientSocket.isFastTest())
				{
					// The reply text is discarded, so an error reply is not turned into a fault
					// here. In fast-test mode nothing is read.
					m_ICSClientSocket.getResponse();
				}
				m_Pm.mark("PerfMark: " + getName() + " execution completed.");
			}

			public String getName()
			{
				return "psScanCleanupHandler";
			}
		};
		
		if (useResponseThread)
		{
		    ScanResponseManager.getInstance().addResponseHandler(handler);
		}
		else
		{
		    // Runs the handler now. IOException, SocketConnectionLostException and
		    // ErrorMessageException are re-thrown, and any other exception is dropped.
		    try {
				handler.handleResponse();
			} catch(Exception e) {
				if (e instanceof IOException) {
					throw (IOException)e;
				}
				else if (e instanceof SocketConnectionLostException) {
					throw (SocketConnectionLostException)e; 		
				}
				else if (e instanceof ErrorMessageException) {
					throw(ErrorMessageException)e;
				}
			}
		}

	}

	// methods for controlling the galvo
	public void galvoMove(double targetSecond) 
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
		// The target value is appended with Double's default string form, for example 1.5 gives
		// "GALVO_MOVE,1.5".
		String cmd = "GALVO_MOVE," + targetSecond;
		_sendICSCommand(cmd);		
	}
	
	/**
	 * Returns the galvo target from a single numeric field, or -1 for any other reply.
	 */
	public double galvoGetTarget() throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        double retval = -1;
        String cmd = "GALVO_GET_TARGET";
        String response = _sendICSCommand(cmd);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length == 1)) {
            try {
                retval = Double.parseDouble(tokens[0]);
            }
            catch(Exception e){}
        }
        return retval;
	}
	
	public void psUseGalvo(boolean enable, boolean useResponseThread) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
	    // PS_USE_GALVO,1 enables the galvo for the scan and ,0 disables it.
	    String command = "PS_USE_GALVO" +  DELIMITER_COMMA;
        if (enable) {
            command += "1";
        }
        else {
            command += "0";
        }
        _sendICSCommand(command, useResponseThread);
	}

	public void psUseGalvo(boolean enable) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		psUseGalvo(enable, false);
	}

    public void galvoSetAgsCoords(String thisCoordsKey, int galvo1, double row1, int galvo2, double row2) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        double retval = -1;
        // "%f" gives six decimals for the rows, for example 12.5 becomes "12.500000". The key is
        // inserted as text.
        String cmd = String.format("GALVO_SET_AGS_COORDS,%s,%d,%f,%d,%f",thisCoordsKey, galvo1, row1, galvo2, row2);
        _sendICSCommand(cmd);   
    }

    public void psGalvoId(List<String> galvoIds) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
    	psGalvoId(galvoIds, false);
    }
	
    /**
     * Galvo ids are appended in list order. An empty list sends the bare command word.
     */
    public void psGalvoId(List<String> galvoIds, boolean useResponseThread) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        String command = "PS_GALVO_ID";
        for (String id : galvoIds)
        {
            command = command + DELIMITER_COMMA + id;
        }
        _sendICSCommand(command, useResponseThread);
    }
	
    /**
     * Parses one coordinate set per reply line into a map keyed by the first field: key, time,
     * galvo1, row1, galvo2, row2.
     */
    public HashMap<String, GalvoCoords> galvoGetAgsCoords() throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        String cmd = "GALVO_GET_AGS_COORDS";
        HashMap<String, GalvoCoords> retval = new HashMap<String, GalvoCoords>();
        // The reply is split on CR LF pairs. A reply that uses bare LF separators comes back as a
        // single line.
        String[] linesOfResponse = _sendICSCommand(cmd).split("\r\n");
        for(String line : linesOfResponse) {
            String[] lineTokens = CommonUtil.getResponseTokens(line, DELIMITER_COMMA);
            // Lines with fewer than six fields are skipped without an error.
            if(lineTokens.length < 6) continue;
            GalvoCoords thisLine = new GalvoCoords();
            // The time zone offset in ms is converted to seconds and subtracted from the time
            // field. An offset of 3,600,000 ms makes 1000 become -2600.
            double lag = 0.001 * (double) ScanManager.getSharedInstance().getTimeZoneOffset_ms();
            thisLine.time = Long.valueOf(lineTokens[1]) - (long)lag;
            thisLine.galvo1 = Math.round(Float.valueOf(lineTokens[2]));
            thisLine.row1 = Double.valueOf(lineTokens[3]);
            thisLine.galvo2 = Math.round(Float.valueOf(lineTokens[4]));
            thisLine.row2 = Double.valueOf(lineTokens[5]);
            // A repeated key replaces the earlier line's entry, so the last occurrence wins.
            retval.put(lineTokens[0], thisLine);
        }
        return retval;
    }
    	
    public void galvoRemoveAgsCoords(String thisCoordsKey) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        double retval = -1;
        // Removes the coordinate set stored under the given key. The key is inserted as text.
        String cmd = String.format("GALVO_REMOVE_AGS_COORDS,%s",thisCoordsKey);
        _sendICSCommand(cmd);   
    }
	
    public void galvoCenter(boolean isConfig) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException {
        // The boolean is passed through as the useResponseThread flag, so isConfig decides whether
        // the reply is read now or queued.
        _sendICSCommand("GALVO_CENTER", isConfig);
    }
	
	public void galvoCenter() throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		galvoCenter(false);
	}
	
    
	public void pfRegion(double start_x, double start_y, double width, double height)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// Region values use "%.1f", for example 10.25 may become "10.3".
		_sendICSCommand("PF_REGION," + String.format("%.1f",start_x) + "," + String.format("%.1f",start_y) + "," +
			String.format("%.1f",width) + "," + String.format("%.1f",height));
	}

	public void pfNumberOfDarkExposures(int numExp)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		_sendICSCommand("PF_NUM_DARK," + numExp);
	}

	public void pfNumberOfImages(int numExp)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		_sendICSCommand("PF_NUM_IMAGES," + numExp);
	}

	/**
	 * The exposure uses Double's default string form, not the six-decimal formatter.
	 */
	public void pfExposure(double exposure)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		_sendICSCommand("PF_EXPOSURE," + exposure);
	}

	/* ---------------------------------------
	 * Get flat field calibration data
	 * --------------------------------------- */

	public void pfScan(FFCHolder calAcqVOHolder)
	    throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException, Exception
	{
		// For a measured holder, PF_SCAN is sent, then the flat-field data block is read, then the
		// closing text reply; this order matches what the instrument sends. For a holder that is
		// not measured, no command is sent, but the socket is still asked for calibration data.
		String command = "PF_SCAN";

		if (calAcqVOHolder.isMeasured())
		{
		    m_ICSClientSocket.sendCommand(command.toString());
	    }
		// Get the data block workspace dimensions and flat field acquisition information.
		m_ICSClientSocket.getFlatFieldCalibrationData(calAcqVOHolder);
		// The closing text reply is read only when PF_SCAN was actually sent.
		if (calAcqVOHolder.isMeasured())
		{
		    m_ICSClientSocket.getResponse();
		}
	}	
	
	// get last Laser AutoFocus trace
	public byte[] getLastLafTrace() throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException, Exception
	{
		// The trace comes back as a binary block followed by a text reply. Both are read in that
		// order so the socket is left ready for the next command.
		String command = "LAST_LAF_TRACE";
		m_ICSClientSocket.sendCommand(command.toString());
		byte[] bResponseData = m_ICSClientSocket.getByteData();
		m_ICSClientSocket.getResponse();

		return bResponseData;
	}

	// get last Laser AutoFocus I/O trace
	public byte[] getLaserAutofocusIOTrace()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException, FailedToGetDataBlockException
	{
		// Sends the IO subcommand SEND_TRACE directly, then reads the binary block and the
		// trailing text reply.
		String command = "IO" + DELIMITER_COMMA + "SEND_TRACE";
        m_ICSClientSocket.sendCommand(command);
		byte[] bResponseData = m_ICSClientSocket.getByteData();
		m_ICSClientSocket.getResponse();
		return bResponseData;
	}
	// get Laser AutoFocus trace
	public byte[] laserAutofocusTrace(double start_z_um, double stop_z_um, int pixel_averages, double peak_size_um)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException, FailedToGetDataBlockException
	{
		// Start, stop and peak size use Double.toString and the averages use Integer.toString. The
		// binary trace and then the text reply are read afterwards.
		StringBuffer command = new StringBuffer("LAF_TRACE");
		command.append(DELIMITER_COMMA + Double.toString(start_z_um));
		command.append(DELIMITER_COMMA + Double.toString(stop_z_um));
		command.append(DELIMITER_COMMA + Integer.toString(pixel_averages));
		command.append(DELIMITER_COMMA + Double.toString(peak_size_um));
        m_ICSClientSocket.sendCommand(command.toString());
		byte[] bResponseData = m_ICSClientSocket.getByteData();
		m_ICSClientSocket.getResponse();
		return bResponseData;
	}

	public void clearLaserAutofocusTrace()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		StringBuffer command = new StringBuffer();
		// Clears the stored trace through the normal synchronized path, so errors become faults
		// like any other command.
		command.append("IO,CLEAR_TRACE");
        _sendICSCommand(command.toString());
	}
	
	public void setHWAutofocusTrigger(int mode)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		StringBuffer command = new StringBuffer();
		// Sets the hardware autofocus trigger mode with ZTRIGGER.
		command.append("ZTRIGGER" + DELIMITER_COMMA + mode);
		_sendICSCommand(command.toString());
	}
	
	public void setAutofocusLaserPowerState(boolean enable)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		StringBuffer command = new StringBuffer();
		// Turns the autofocus laser on (1) or off (0).
		command.append("IO,SET_AFL," + ((enable) ? "1" : "0"));
		_sendICSCommand(command.toString());
	}

	public void setAutofocusLaserPowerLevel(int powerPercent)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		StringBuffer command = new StringBuffer();
		// The power level is an integer percentage, sent unchanged.
		command.append("IO,AFI" + DELIMITER_COMMA + Integer.toString(powerPercent));
		_sendICSCommand(command.toString());
	}

	/**
	 * Each liquid-handling command in this group sends nothing unless the application reports that
	 * liquid handling may be present.
	 */
	public void liquidHandlingPrime(int bottle, int amountToPrimePerRevolution)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;

		StringBuffer command = new StringBuffer();
		// Bottle number, then amount per revolution, both sent unchanged.
		command.append("PRIME" + DELIMITER_COMMA + bottle + DELIMITER_COMMA + amountToPrimePerRevolution);
		_sendICSCommand(command.toString());
	}

	public void liquidHandlingPump(int bottle, int numberOfRevolutions)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;
        
		StringBuffer command = new StringBuffer();
		command.append("PUMP" + DELIMITER_COMMA + bottle + DELIMITER_COMMA + numberOfRevolutions);
		_sendICSCommand(command.toString());
	}

	public void liquidHandlingMix(int numberOfRevolutions, int heightPosition, int radialPosition)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;

		StringBuffer command = new StringBuffer();
		// Stores mixing parameters: revolutions, height and radial position.
		command.append("SET_DISPENSE_MIX_PARAMS" + DELIMITER_COMMA + numberOfRevolutions + DELIMITER_COMMA + heightPosition + DELIMITER_COMMA + radialPosition);
		
		_sendICSCommand(command.toString());
	}

	// With this API command, receive the final height and radial position of the needle

	public double[] liquidHandlingDispense(int numberOfRevolutions, int radialPosition, double deltaHeightToDispensePosition, int speed)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		// Dispenses and returns {final height, final radius} parsed from the reply. No
		// liquid-handling check is made here.
		double heightPositionFinal = 0.0;
		double radialPositionfinal = 0.0;
		// The height change is cast to float and sent with two decimals, for example 1.005 becomes
		// "1.00" or "1.01" depending on the float value.
		String command = "DISPENSE" + DELIMITER_COMMA + numberOfRevolutions + DELIMITER_COMMA + radialPosition + DELIMITER_COMMA
			+ CommonUtil.getRequiredFloatFormatString((float)deltaHeightToDispensePosition, m_ZOffsetFormatter) 
			+ DELIMITER_COMMA + speed;
		
		String response = _sendICSCommand(command);

        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA + ";");
		if ((tokens != null) && (tokens.length > 0))
		{
			try
			{
				heightPositionFinal = Double.parseDouble(tokens[0].trim());
				// A reply with one field sets the height and then fails on the radius; the catch
				// keeps the height and leaves the radius at 0.0.
				radialPositionfinal = Double.parseDouble(tokens[1].trim());	
			}
			catch(Exception e)
			{
				// keep the values parsed so far
			}
        }
        else
        {
			throw new UnknownResponseException(command, response);
        }
        // Index 0 holds Z and index 1 holds R.
        double [] response_values = new double[2];
		
		response_values[0] =heightPositionFinal; // Z
		response_values[1] = radialPositionfinal; // R
		
		return response_values;
	}

	public void liquidHandlingAspirate(int bottle, int heightPosition, int speed, int numberOfRevolutions)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;
        
		StringBuffer command = new StringBuffer();
		// Command fields are bottle, speed and revolutions.
		command.append("ASPIRATE" + DELIMITER_COMMA + bottle + DELIMITER_COMMA + speed + DELIMITER_COMMA + numberOfRevolutions);
        _sendICSCommand(command.toString());
	}

	public void liquidHandlingMoveWash()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;
        
		StringBuffer command = new StringBuffer();
		// MOVE_WASH and MOVE_FLUSH are sent only when liquid handling may be present.
		command.append("MOVE_WASH");
		_sendICSCommand(command.toString());
	}

	public void liquidHandlingMoveFlush()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;
        
		StringBuffer command = new StringBuffer();
		command.append("MOVE_FLUSH");
		_sendICSCommand(command.toString());
	}

	public void liquidHandlingMoveTrans()
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
		StringBuffer command = new StringBuffer();
		// This move is sent without the liquid-handling check used by its neighbours.
		command.append("MOVE_TRANS");
        _sendICSCommand(command.toString());	   
	}
	
	public void liquidHandlingSetValue(int bottle, int volume)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;
        
		StringBuffer command = new StringBuffer();
		// Sets the bottle volume, with both values as plain integers.
		command.append("SET_VOLUME" + DELIMITER_COMMA +
			bottle + DELIMITER_COMMA + volume);
		_sendICSCommand(command.toString());
	}

	/**
	 * Reads one container's volumes and stores them on the wash or reagent bottle, selected by the
	 * container type returned in the reply rather than by the requested type.
	 */
	public void liquidHandlingGetValue(int type, boolean notifyOthers)
		throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;
        
        // Liquid types...
        // 0 = wash(SALE) bottle
        // 1 = reagent bottle
		StringBuffer command = new StringBuffer();
		command.append("GET_VOLUME" + DELIMITER_COMMA + type);
        String response = _sendICSCommand(command.toString());
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
		// Exactly three fields are needed: container type, initial volume and current volume in
		// µl.
		if ((tokens != null) && (tokens.length == 3))
		{
			try
			{
			    ICLiquidHandlingEquipment liquidHandlingEquip = m_ICScanner.getICLiquidHandlingEquipment();
                int containerType = Integer.parseInt(tokens[0].trim());
                float initialVolume_ul = Float.parseFloat(tokens[1].trim());
                float volume_ul = Float.parseFloat(tokens[2].trim());
                if (containerType == ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_WASH_BOTTLE)
                {
                    // Wash(Sale) Bottle.
                    liquidHandlingEquip.setWashBottleInitialVol_ul((int)initialVolume_ul);
                    // Volumes are truncated to whole µl, for example 1500.7 becomes 1500.
                    liquidHandlingEquip.setWashBottleCurrentVol_ul((int)volume_ul);
                }
                else if (containerType == ICLiquidHandlingEquipment.LIQUID_HANDLING_SOURCE_REAGENT_BOTTLE)
                {
                    // Reagent bottle.
                    liquidHandlingEquip.setReagentBottleInitialVol_ul((int)initialVolume_ul);
                    liquidHandlingEquip.setReagentBottleCurrentVol_ul((int)volume_ul);
                }
                else
                {
                    Debug.warn(this, "Unrecognized liquid source reported by the instrument controller. Type=" + containerType);
                }
                // The event carries the container type, so listeners know which bottle changed. It
                // is still raised for an unrecognized container type.
                if (notifyOthers)
                {
                    // liquid handling volume info changed
                    ICScannerEvent event = null;
                    event = new ICScannerEvent(ICScannerEvent.EID_LIQUID_HANDLING_VALUE_CHANGED, new Integer(containerType));
                    m_ICScanner.notifyEvent(event);
                }
			}
			catch(Exception e)
			{
				// Do nothing.
			}
        }
	}

	/**
	 * Marks liquid handling as available only for a single field "1". "0", a wrong field count and
	 * parse errors all mark it unavailable, and any other single value leaves it unchanged.
	 */
	public void getLiquidHandlingStatus()
        throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;

        String command = "GET_LH_STATUS";
        String response = _sendICSCommand(command);
        String[] tokens = CommonUtil.getResponseTokens(response, DELIMITER_COMMA);
        if ((tokens != null) && (tokens.length == 1))
        {
            try
            {
                String status = tokens[0].trim();
                if (status.equals("0")) 
                {
                    // Liquid Handling is off
                    m_ICScanner.getICLiquidHandlingEquipment().setAvailable(false);
                }
                else if (status.equals("1"))
                {
                    // Liquid Handling is on
                    m_ICScanner.getICLiquidHandlingEquipment().setAvailable(true);
                }
            }
            catch(Exception e)
            {
                // any error parsing the status result means the feature is not supported
                m_ICScanner.getICLiquidHandlingEquipment().setAvailable(false);
            }
        }
        else
        {
            m_ICScanner.getICLiquidHandlingEquipment().setAvailable(false);
        }
    }

    /**
     * Moves the needle Z to position 0.
     */
    public void moveLiquidHandlingNeedleToSafePosition() throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;

        StringBuffer command = new StringBuffer();
		command.append("POSITION_LHZ" + DELIMITER_COMMA + "0");
        _sendICSCommand(command.toString());
	}

	/**
	 * Positions 2 and 4 are the Y indices for the compound and sample plates, passed to
	 * positionLiquidHandlingY.
	 */
	public void moveLiquidHandlingNeedleToCompoundPlate() throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
	    positionLiquidHandlingY(2);
	}

	public void moveLiquidHandlingNeedleToSamplePlate() throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
    {
        positionLiquidHandlingY(4);
    }

	/**
	 * Sends the Y position index unchanged, once the liquid-handling check passes.
	 */
	public void positionLiquidHandlingY(int positionIndex) throws IOException, SocketConnectionLostException, ErrorMessageException, UnknownResponseException
	{
        if (!BaseApplication.getInstance().mayHaveLiquidHandling()) return;

        StringBuffer command = new StringBuffer();
		command.append("POSITION_LHY" + DELIMITER_COMMA + positionIndex);
        _sendICSCommand(command.toString());
	}
	
    /**
     * Synchronous send that uses the standard handler.
     */
    private String _sendICSCommand(String command)
        throws IOException, SocketConnectionLostException, ErrorMessageException
    {
        return _sendICSCommand(command, false);
    }

	/**
	 * Uses the standard handler, either now or through the response thread.
	 */
	private String _sendICSCommand(String command, boolean useResponseThread)
	    throws IOException, SocketConnectionLostException, ErrorMessageException
	{
		return _sendICSCommand(command, useResponseThread, null);
	}

	/**
	 * Single path for sending a command and getting its reply. It is synchronized on this
	 * instance, so only one command and its synchronous reply are in progress at a time.
	 */
	private synchronized String _sendICSCommand(String command, boolean useResponseThread, DefaultScanResponseHandler handler)
		throws IOException, SocketConnectionLostException, ErrorMessageException
	{
		String response = null;

	    // The allowed thread names are checked only in high-performance threading mode, and only
	    // with Java assertions enabled.
	    if (ScanManager.getSharedInstance().isHighPerformanceThreading()) {
		    assert Thread.currentThread().getName().equals("Incell Plate Scan") ||  // the scan engine thread 
					   Thread.currentThread().getName().equals("Snapshot Retake") ||  // the retake image thread
					   Thread.currentThread().getName().equals("ICSPollingThread") || 
					   Thread.currentThread().getName().equals("RoboticsClientSocket receive message thread"); // the robotics receive thread
		}

		// Off-line mode never writes to the socket, and handlers are not run.
		if (m_IsOnLine)
		{
			// Debug - used to debug synch/asynch message issues.
			if (command.charAt(0) != '-')
			{
				// Commands starting with '-' are quiet polls and are not logged. This requires a
				// non-empty command string.
				Debug.info(this, "Command: " + command);
			}
			m_ICSClientSocket.sendCommand(command);

            // Get the response (or register the response handler).
        	if (handler == null)
        	{
        	    // With no custom handler, StandardResponseHandler reads the reply and turns a '!'
        	    // reply into a fault.
        	    handler = new StandardResponseHandler(command);
        	}
			if (useResponseThread)
			{
                ScanResponseManager.getInstance().addResponseHandler(handler);
				// Queued commands return this placeholder instead of a reply. The real reply is
				// read when the response thread runs the handler, outside this lock.
				response  = "<Invalid: Use Response Thread>";
			}
			else
			{
				try {
					// Runs the handler inline. The three checked socket/ICS exception types are
					// re-thrown, and any other exception, such as a parse error inside a custom
					// handler, is dropped before the response is read.
					handler.handleResponse();
				} catch(Exception e) {
					if (e instanceof IOException) {
						throw (IOException)e;
					}
					else if (e instanceof SocketConnectionLostException) {
						throw (SocketConnectionLostException)e; 		
					}
					else if (e instanceof ErrorMessageException) {
						throw(ErrorMessageException)e;
					}
				}
	        	// Returns whatever the handler reports as its response. For
	        	// StandardResponseHandler, this is the reply text, blanked for unrecognized
	        	// commands.
	        	response = handler.getResponse();
			}
		}
		else
		{
			// Callers parsing this text see an unexpected layout. Most of them then throw
			// UnknownResponseException or fall back to defaults.
			response = "Scanner is off-line";
		}
		return response;
	}

    /**
     * Records an error reply as the current fault, logs it, and sends a clone to the scanner.
     * Listeners therefore cannot change the stored fault.
     */
    private void _handleErrorMessage(String command, String errorMessage)
    {
        m_CurrentFault = new ICSFault(command, errorMessage);
        Debug.warn(this, "Error with IC command: " + command + "; message: " + errorMessage);
        m_ICScanner.notifyFault(m_CurrentFault.clone());
    }

    // If the IC Server returned a String which starts with !  then this
    // is an error message.
    private boolean _isICSErrorMessage(String responseString)
    {
        // Only a '!' in the very first character counts. A reply with leading spaces before the
        // '!' is not treated as an error, because the trim is used only for the length check.
        boolean isErrorMessage = false;

        if ((responseString != null) && (responseString.trim().length() > 0) && (responseString.charAt(0) == '!'))
        {
			isErrorMessage = true;
        }
        return isErrorMessage;
    }

    /**
     * Prints a command and its reply to standard output in a framed block.
     */
    private void _showInfo(String command, String response)
    {
        System.out.println("\n===================================");
        System.out.println("command  = " + command);
        System.out.println("response = " + response);
        System.out.println("------------------------------------\n");
    }

    /**
     * Sends one command, prints the reply, and prints the stack trace instead of propagating any
     * failure.
     */
    private void _testCommand(String command)
    {
        try
        {
            String response = _sendICSCommand(command);
            _showInfo(command, response);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

   /**
    * Public pass-through for a raw command string, with the same online check, logging and error
    * handling as the other commands.
    */
   public String sendDirectCommand(String command)
   throws IOException, SocketConnectionLostException, ErrorMessageException,UnknownResponseException
   {
   	return _sendICSCommand(command);
   }

    /**
     * Clamps a scanner coordinate to [lowerBound, upperBound]. Z violations post main-frame status
     * requests and X/Y violations are only logged, so only focus problems reach the user.
     */
    private double _clipCoord_sc(double value, double lowerBound, double upperBound, String coordAxis)
    {
    	double coordinate = value;
        // Example: Z -5 with bounds 0..5000 returns 0 and posts a STATUS_MESSAGE_REQUEST.
        if (value < lowerBound)
        {
            coordinate = lowerBound;
            String message = String.format("%s value is outside of the allowed travel limits for this objective. The value has been reset to the minimum allowed value.", coordAxis);
            if (coordAxis.equals("Z"))
            {
            	// display an info dialog box
            	EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST,
					message, null);
            }
            else
            {
            	Debug.info(message);
            }
        }
        // The two checks are independent. A value above the upper bound returns upperBound and,
        // for Z, requests the "Possible Loss of Focus" message.
        if (value > upperBound)
        {
            coordinate = upperBound;
            String message = String.format("%s value is outside of the allowed travel limits for this objective. The value has been reset to the maximum allowed value.", coordAxis);
            if (coordAxis.equals("Z"))
            {
            	// display a focus lost dialog box
            	EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
			    	"Possible Loss of Focus", message);
            }
            else
            {
            	Debug.info(message);
            }
        }
        return coordinate;
    }
    
    /**
     * Clamps a camera-coordinate Z. The scanner bounds are moved into camera coordinates by
     * subtracting the objective offset, and the result is only logged, never shown to the user.
     */
    public static double clipZCoord_cc(double coordinate, double lowerBound_sc, double upperBound_sc, double objectiveOffset_um, String coordAxis)
    {
    	// Example: bounds 0..5000 with offset 20 become -20..4980, so 4990 clips to 4980.
    	double lowerBound_cc = lowerBound_sc - objectiveOffset_um;
    	double upperBound_cc = upperBound_sc - objectiveOffset_um;
    	double clippedCoordinate_cc = coordinate;
        if (coordinate < lowerBound_cc)
        {
            clippedCoordinate_cc = lowerBound_cc;
            String message = String.format("%s value is outside of the allowed travel limits for this objective. The value has been reset to the minimum allowed value.", coordAxis);
            Debug.info(message);
        }
        if (coordinate > upperBound_cc)
        {
        	clippedCoordinate_cc = upperBound_cc;
            String message = String.format("%s value is outside of the allowed travel limits for this objective. The value has been reset to the maximum allowed value.", coordAxis);
        	Debug.info(message);
        }
        return clippedCoordinate_cc;
    }
    
    public static double clipZCoord_cc(double coordinate_cc, ICSlide slide, ICLen lens)
    {
    	// Uses the slide's Z scan bounds and the lens Z shift as the offset. Both arguments must
    	// be non-null.
    	return clipZCoord_cc(coordinate_cc, 
    			slide.getScanBoundMinZ_sc(), slide.getScanBoundMaxZ_sc(), 
    			lens.getZShift(), "Z");
    }

    /* Inner classes */

    /**
     * Handles the response of the lamp status command.
     */

    private class LampStatusResponseHandler extends DefaultScanResponseHandler
    {
        /**
         * Reply text kept for this handler. It starts empty and is filled when handleResponse
         * runs.
         */
        String m_Response = "";
        boolean m_Notify = false;

        /**
         * notifyOthers is fixed when the handler is built, because it may run later on the
         * response thread.
         */
        public LampStatusResponseHandler(boolean notifyOthers)
        {
            m_Notify = notifyOthers;
        }

        public void handleResponse()
            throws Exception
        {
            m_Pm.mark("PerfMark: " + getName() + " execution started.");
            // Reads the reply directly, without the fast-test check used by the heater and CO2
            // handlers.
            m_Response = m_ICSClientSocket.getResponse();

            String[] tokens = CommonUtil.getResponseTokens(m_Response, DELIMITER_COMMA);
            if ((tokens != null) && (tokens.length == 1))
            {
    	        try
    	        {
                    String status = tokens[0].trim();
                    // The raw integer is always stored as the lamp status, even for values other
                    // than 0 and 1.
                    int lampStatus = Integer.parseInt(status);
                    ICLamp lamp = m_ICScanner.getLamp();
                    lamp.setLampStatus(lampStatus);
                    // Only "0" and "1" change the on/off flag. Any other integer leaves it as it
                    // was, while the event below is still raised.
                    if (status.equals("0"))
                    {
                        lamp.setIsLampOn(false);
                    }
                    else if (status.equals("1"))
                    {
                        lamp.setIsLampOn(true);
                    }
                    if (m_Notify)
                    {
                        // lamp info changed
                        ICScannerEvent event = new ICScannerEvent(ICScannerEvent.EID_LAMP_STATUS_CHANGED);
    				    m_ICScanner.notifyEvent(event);
                    }
                }
                catch(Exception e)
                {
    			    // Do nothing.
                }
            }
            m_Pm.mark("PerfMark: " + getName() + " execution completed.");
        }

        public String getName()
        {
            return "LampStatusResponseHandler";
        }
    }

    /**
     * Handles the response of the scan get ready time command.
     */

    private class ScanGetReadyTimeResponseHandler extends DefaultScanResponseHandler
    {
        /**
         * Reply text for this handler, filled when handleResponse runs.
         */
        String m_Response = "";

        public void handleResponse()
            throws Exception
        {
            m_Pm.mark("PerfMark: " + getName() + " execution started.");
            int seconds = 0;
            // A missing or non-numeric single field gives 0 seconds, which is then stored as the
            // lamp's time until ready.
            m_Response = m_ICSClientSocket.getResponse();
            String[] tokens = CommonUtil.getResponseTokens(m_Response, DELIMITER_COMMA);
            if ((tokens != null) && (tokens.length == 1))
            {
                try
                {
                    seconds = Integer.parseInt(tokens[0]);
                }
                catch(Exception e)
                {
    				// Do nothing. Seconds will be 0.
                }
            }
            ICLamp lamp = m_ICScanner.getLamp();
            // The lamp model is checked for null before storing, so a scanner without a lamp
            // object only skips the store.
            if (lamp != null)
            {
                lamp.setSecondsUntilReady(seconds);
            }
            m_Pm.mark("PerfMark: " + getName() + " execution completed.");
        }

        public String getName()
        {
            return "ScanGetReadyTimeResponseHandler";
        }
    }
    
    /**
     * Default response handler. It retrieves the response. If the command (passed to the
     * constructor) does not start with '-', an info message will print the response when
     * it is retrieved. If the response starts with the ICS error character (!) the error
     * message will be captured and a fault event will be generated.
     */

	private class StandardResponseHandler extends DefaultScanResponseHandler
	{

		/**
		 * Stays null until handleResponse runs. For a queued handler, reading it early returns
		 * null.
		 */
		String m_Response = null;

		/**
		 * The command is passed to the parent so that getArgs()[0] can return it for naming,
		 * logging and fault reporting.
		 */
		public StandardResponseHandler(String command)
		{
			super(command);
		}

		/**
		 * The name includes the command text, for example "StandardResponseHandler.LOAD", so the
		 * timing marks show which command they belong to.
		 */
		public String getName()
		{
			return "StandardResponseHandler." + getArgs()[0];
		}

		public String getResponse()
		{
			return m_Response;
		}

		public void handleResponse()
		throws Exception
		{
			m_Pm.mark("PerfMark: " + getName() + " execution started.");
			try
			{
				// Copies the socket reply into a new String. If the socket call throws, the
				// finally block still records the completion mark.
				m_Response = new String(m_ICSClientSocket.getResponse());
				if ((m_Response != null))
				{
					String command = (String) getArgs()[0];
					// Quiet '-' commands and empty replies are not logged.
					if (command.charAt(0) != '-')
					{
						if (!m_Response.isEmpty()){
							Debug.info(this, "Response: " + m_Response);
						}
					}

					// If ICS Indicates a Problem...
					// ICS expects to be able to send many commands without
					// waiting for each one to finish execution.
					// Any error message from ICS is handled here.
					if (_isICSErrorMessage(m_Response))
					{
						// Every '!' reply becomes a fault, including unrecognized-command replies.
						_handleErrorMessage(command, m_Response);
						// For an unrecognized command the reply is cleared to "", so callers parse
						// an empty reply instead of the error text.
						if (m_Response.contains("Unrecognized command:")){
							Debug.info("Problem with ics command: " + command + ". Response: " + m_Response);
							m_Response="";
						}
					}
				}
			}
			finally
			{
				// The completion mark is recorded even when reading or parsing throws.
				m_Pm.mark("PerfMark: " + getName() + " execution complete.");
			}
		}
	} // StandardResponseHandler

	/**
	 * Calibration status of a filter.
	 */
	private class CalStatus
	{
		/**
		 * Filter name, state text ("none" or other) and date text ("null" or other), as parsed by
		 * getFilterCalibrationInfo.
		 */
		public String FilterName = "";
		public String CalState = "";
		public String CalDate = "";
	}
	
    /**
     * Built in the constructor with the same three-decimal, period-separated pattern as the
     * coordinate formatter.
     */
    private NumberFormatter m_BurstDurationFormatter;
}
