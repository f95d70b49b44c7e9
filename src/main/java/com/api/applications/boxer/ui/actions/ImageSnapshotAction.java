/*
 * Takes one camera snapshot with the scanner's current filters, either through the no-argument
 * path, which reads exposure, ROI and binning from the camera, or with caller-supplied values. The
 * execute overload with all parameters copies its arguments into the instance fields. It then runs
 * doWork, either on a SwingWorker or on the calling thread. doWork reads only those fields, so
 * they must be set before it starts. If a scan is in progress or the robotics socket is active,
 * the request is dropped without notice. Each static exec builds a fresh instance, so separate
 * requests never share field state.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.exception.CameraOutsideScanableAreaException;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.Cursors;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingWorker;

/**
 * @note It doesn't seem very good to just keep instantiating and throwing away
 *       this class, consider making it singleton class
 */

public class ImageSnapshotAction extends AbstractAction {
	private double m_Exposure;
	private int m_Binning;
	private boolean m_IsRetake = false;
	/**
	 * Camera coordinates for a retake; they are null on every non-retake path and are only read
	 * when m_IsRetake is true.
	 */
	private Double m_X_cc, m_Y_cc, m_Z_cc;
	private Double m_Xn_cc, m_Yn_cc, m_Zn_cc;
	private CameraRoiSettings m_Roi;
	private boolean m_ForceOpenAperture;


	/**
	 *  It is unclean to have actions call other public static methods of other actions
	 *  We should strive for a "cleaner gui model.
	 *
	 *
	 */
	public static void exec(){
		// Uses the camera's live exposure, ROI and binning, runs asynchronously, and is not a
		// retake.
		new ImageSnapshotAction().execute();
	}

	public static void exec(double exposure, CameraRoiSettings chipRoi, int binning, boolean forceOpenAperture, boolean runInBackground){
		new ImageSnapshotAction().execute(exposure, chipRoi, binning, forceOpenAperture, runInBackground, null, null, null, null, null, null, false);
	}

	/**
	 * Takes a retake snapshot at the given camera coordinates.
	 */
	public static void exec(double exposure, CameraRoiSettings chipRoi, int binning, boolean forceOpenAperture, boolean runInBackground,
							Double xcc, Double ycc, Double zcc, Double xncc, Double yncc, Double zncc){
		new ImageSnapshotAction().execute(exposure, chipRoi, binning, forceOpenAperture, runInBackground, xcc, ycc, zcc, xncc, yncc, zncc, true);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		execute();
	}

	//	Currently public access
	public void execute() {

		ICScanner scanner = ICScanner.getSharedInstance();
		// These values become the snapshot settings unchanged; the aperture is not forced open.
		double exposure = scanner.getCamera().getExposure_sec();
		CameraRoiSettings roi = scanner.getCamera().getRoiValue();
		int binning = scanner.getBinning();

		execute(exposure, roi, binning, false, true, null, null, null, null, null, null, false);

	}

	/**
	 * Currently public access
	 */
	public void execute(final double exposure, CameraRoiSettings roi, int binning, boolean forceOpenAperture, boolean asynchronous,
						Double xcc, Double ycc, Double zcc, Double xncc, Double yncc, Double zncc, boolean isRetake) {
		// Stored first because doWork takes no parameters; on the asynchronous path it reads these
		// fields after execute has already returned.
		m_Exposure = exposure;
		m_Roi = roi;
		m_Binning = binning;
		m_ForceOpenAperture = forceOpenAperture;
		m_X_cc = xcc; m_Y_cc = ycc; m_Z_cc = zcc;
		m_Xn_cc = xncc; m_Yn_cc = yncc; m_Zn_cc = zncc;
		m_IsRetake = isRetake;

		// see if we can start a scan right now
		if (!ScanManager.getSharedInstance().isScanInProcess() &&
				!RoboticsServerSocketManager.isActive()) {

			if (asynchronous) {
				// Runs doWork off the calling thread; the worker's result is never fetched, and
				// doWork catches its own exceptions.
				SwingWorker<Void, Void> bThread = new SwingWorker<Void, Void>() {
					@Override
					protected Void doInBackground() throws Exception {
						Thread.currentThread().setName("ImageSnapshotBThread");
						doWork();
						return null;
					}
				};
				bThread.execute();
			} else {
				doWork();
			}
		}
	}


	/**
	 * does the work
	 */
	public void doWork() {
		ScanManager manager = ScanManager.getSharedInstance();
		try {
			// Shows a wait cursor; the finally block clears it whichever way the snapshot ends.
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
			
			// use the current filters & other params
			ICScanner scanner = ICScanner.getSharedInstance();
			// Builds the channel from whatever emission and excitation filters are mounted now,
			// not from a protocol channel.
			ChannelSetupInfo currConfig = new ChannelSetupInfo(
					scanner.getCurrentEmissionFilter().getFilterName(),
					scanner.getCurrentExcitationFilter().getFilterName(), m_Exposure);
			currConfig.setLaserPower_frac(scanner.getCurrentExcitationFilter().getLaserPower());
			currConfig.setApertureRows(scanner.getCamera().getShutterRows());

			currConfig.setEdgeConfocalMode(scanner.getCamera().getEdgeConfocalMode());

			// While the focus-finder lock is held, three settings are overridden: edge confocal
			// mode is off, the channel index is -1 and frames to average is 1.
			if (ConcurrencyManager.s_FocusFinderLock.isLocked())
				currConfig.setEdgeConfocalMode(false);

			Wavelength wl = NonProtocolModel.getInstance().getCurrentWavelength();

			// get the channel index if possible,
			int ci = ProtocolConfig.getCurrentProtocol().getWavelengthIndex(wl);
			
			if (ConcurrencyManager.s_FocusFinderLock.isLocked())
				ci = -1;
			currConfig.setChannelIndex(ci);

			if (ConcurrencyManager.s_FocusFinderLock.isLocked())
				currConfig.setFramesToAvg(1);
			else
				currConfig.setFramesToAvg(wl.getFramesToAvg());

			currConfig.setDOF_Factor(wl.getDOF_Factor());

			CameraRoiSettings roi = m_Roi;
			int binning = m_Binning;
			// Replaces the shutter row count set above with the configured open-aperture row
			// count.
			if (m_ForceOpenAperture) {
				currConfig.setApertureRows(BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows());
			}
			
			BoxerAppWindow.getPlateViewerUI().setCurrentPreviewChannel(currConfig);
			if (m_IsRetake) {
				// A retake passes no ROI and uses the stored coordinates; the single binning value
				// fills both binning arguments, as it also does for the normal snapshot.
				manager.justRetakePsSnapShot(currConfig, binning, binning, m_X_cc, m_Y_cc, m_Z_cc, m_Xn_cc, m_Yn_cc, m_Zn_cc);
			} else {				
				manager.justPsSnapShot(currConfig, roi, binning, binning);
			}

		}
		catch (CameraOutsideScanableAreaException e) {
			// camera outside the scannable area: nothing to recover here
		}
		catch (Exception e) {
			Debug.warn("Snapshot failed : ", e);
			// Any failure other than being outside the scannable area is logged and handed to the
			// scan manager for recovery.
			manager.recoverFromException(e);
		}
		finally{
			// A null cursor restores the normal cursor, and this also runs after an exception.
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
		}
	}
}
