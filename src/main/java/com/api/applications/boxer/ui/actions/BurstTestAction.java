package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.imagestack.AcquisitionSessionManager;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.ui.panels.protocoleditor.TimeSeriesCardPanel;
import com.api.framework.util.Debug;
import com.api.icsconnector.events.ImageAcquirationEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Runs a mini scan as a burst of BURST_TEST_IMAGE_COUNT images and, when the scan finishes,
 * reports the measured frame rate through BURST_FRAME_RATE_CALCULATED.
 */
public class BurstTestAction extends MiniScanAction {
	public static final int BURST_TEST_IMAGE_COUNT = 12;

	/**
	 * Property message:  Double holding the calculated burst frame rate.
	 * This message is fired when a burst test scan has finished and a positive frame rate
	 * could be calculated from the collected image timestamps.
	 */
	public static final String BURST_FRAME_RATE_CALCULATED = "BurstTestAction.burst_frame_rate_calculated";

	// Whether or not to adjust the number of frames and the scan duration based on the burst frame rate calculated here
	private boolean m_AdjustFrames = false;

	// The original requested number of frames and scan duration
	private double m_OrigDuration;
	private int m_OrigNFrames;

	/**
	 * The original frame count and duration are only held here for listeners, which read them back
	 * through the getters when the rate arrives.
	 */
	public BurstTestAction(boolean adjustFrames, int origNFrames, double origDuration) {
		m_AdjustFrames = adjustFrames;
		m_OrigNFrames = origNFrames;
		m_OrigDuration = origDuration;
	}

	public int getOrigNFrames() { return m_OrigNFrames; }
	public double getOrigDuration() { return m_OrigDuration; }
	public boolean getAdjustFrames() { return m_AdjustFrames; }

	@Override
	protected void _adjustChannels(AcquisitionProtocol ap) {
		// Notify the NPM that we are in the middle of a Burst Test
		NonProtocolModel.getInstance().setBurstTestInProgress(true);
	}

	@Override
	protected void _adjustTimeSeries(AcquisitionProtocol ap) {
		// Need to adjust the timing schedule mode to be a burst.
		ap.getPlateMap().getTimeSchedule().setModeName(TimeSeriesCardPanel.TIME_SERIES_SCAN_MODE_LIST_XML[TimeSeriesCardPanel.MODE_BURST_IMAGE_COUNT]);
		// The burst length sets how many frames the rate is computed from; with 12 frames the rate
		// covers the intervals between the second and last timestamps.
		ap.getPlateMap().getTimeSchedule().setBurstImageCount(BURST_TEST_IMAGE_COUNT);

		// Don't perform pre-snap re-focus when doing Burst Test
		ap.getReviewScanProtocol().setUseReviewScanProtocol(false);
	}

	// Capture the event that our MiniStack scan has ended and thence calculate the frame rate
	@Override
	public void imageAcquirationStatusChanged(ImageAcquirationEvent iae) {
		// Every terminal event (finished, cancelled, failed) clears the burst-test flag before
		// passing to the parent, so the flag never stays set after a scan ends.
		if (iae.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED) {
			ImageStack is = AcquisitionSessionManager.getSharedInstance().getImageStack();
			double burstFR = 0;

			// Do calculation of frame rate
			if (is != null && is.getImagesElement() != null && is.getImagesElement().getImageSet() != null) {
				// Timestamps and countT are both taken from wave 0, z 0 images only, one per time point.
				List<Double> tl_Sec = new ArrayList<Double>();
				int countT = 0;
				for (Image image : is.getImagesElement().getImageSet()) {
					// Count number of distinct time points
					if (image.getWaveIndex() == 0 && image.getZIndex() == 0) {
						// Just use first wave and first z, because the rest share the same time stamps
						countT++;
						tl_Sec.add(image.getTimestamp_sec());
					}
				}

				// countT is kept at least 1, but the rate below is only published when it is
				// positive, so counts under 3 never produce an event.
				if (countT < 1)
					countT = 1;

				// Sort the time lapse timestamps
				tl_Sec.sort(new Comparator<Double>() {
					@Override
					public int compare(Double o1, Double o2) {
						// Math.signum keeps the comparison from truncating sub-second differences
						// to zero, as a plain (int) cast of the difference would.
						return (int)Math.signum(o1 - o2);
					}
				});

				// Normalize the timestamps to start at 0
				double t0 = tl_Sec.get(0);
				// Shifting by t0 leaves every interval unchanged; it only makes the logged values
				// relative to the scan start.
				for (int i = 0; i < tl_Sec.size(); i++) {
					tl_Sec.set(i, tl_Sec.get(i) - t0);
				}

				// The actual scan duration is the last timestamp minus the *SECOND* timestamp. The first
				// timestamp is actually the start of the user's original timelapse, if it had multiple frames.
				double actual_scanDuration = tl_Sec.get(tl_Sec.size()-1) - tl_Sec.get(1);

				// Burst Frame Rate is the count of timepoints minus 2 (the single timepoint that might have come from the user's original timelapse,
				// and one more because N frames span N-1 intervals) divided by the actual length of time that the scan took.
				double burstFrameRate = (countT - 2.0) / actual_scanDuration;

				// Example: 13 time points spanning 2.4 s from the second to the last stamp gives
				// (13 - 2) / 2.4 = 4.58 frames per second, logged as 12 frames.
				Debug.debug("Burst Test: Collected " + (countT-1) + " frames in " + actual_scanDuration + " sec");
				Debug.debug("Burst Test: Frame rate: " + burstFrameRate);
				burstFR = burstFrameRate;
			}

			// Notify the NPM that we are no longer in the middle of a Burst Test
			NonProtocolModel.getInstance().setBurstTestInProgress(false);

			// Call parent's handler for this event.
			super.imageAcquirationStatusChanged(iae);

			// Fire the event so that downstream handlers can process the results.
			if (burstFR > 0) {
				// Fired after the parent handler has run, so listeners see the scan already wound
				// up; a zero or negative rate fires nothing.
				firePropertyChange(BURST_FRAME_RATE_CALCULATED, null, burstFR);
			}
		} else if (iae.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED || iae.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED) {
			// Notify the NPM that we are no longer in the middle of a Burst Test
			NonProtocolModel.getInstance().setBurstTestInProgress(false);
			// Cancelled or failed scans compute no rate and fire no result event.
			super.imageAcquirationStatusChanged(iae);
		}
	}
}
