package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.focusfinder.FigureOfMerit;
import com.api.applications.boxer.data.focusfinder.FigureOfMeritManager;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Camera;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.ChannelModifiedEvent;
import com.api.applications.boxer.events.CurrentChannelEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.SwafEvent;
import com.api.applications.boxer.events.ZEvent;
import com.api.applications.boxer.listeners.ChannelModifiedListener;
import com.api.applications.boxer.listeners.CurrentChannelListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.SwafListener;
import com.api.applications.boxer.listeners.ZListener;
import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.managers.PlateViewerManager;
import com.api.applications.boxer.ui.actions.ChangeBinningAction;
import com.api.applications.boxer.ui.actions.ChangeCameraRoiAction;
import com.api.applications.boxer.ui.actions.ImageSnapshotAction;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.icsconnector.communications.ICCommands;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.icsconnector.managers.ScanResponseManager;
import com.api.image.formats.ScannerImage;
import com.api.iwl.util.GuiUtil;
import com.api.iwl.util.PerfUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * A Z-drive control used for focus finding. Dragging the selection bar or turning the mouse wheel moves the Z position
 * and takes snapshots; the figures of merit calculated from these snapshots are plotted along the bar.
 */
public class FocusFinderZControl extends JComponent implements ZListener, SwafListener, CurrentChannelListener, ChannelModifiedListener, ObjectiveListener, CurrentProtocolListener, MouseListener, MouseMotionListener, MouseWheelListener, ComponentListener, ImageAcquirationEventListener {
	protected double m_Bx;
	protected double m_By;
	protected double m_Bwidth;
	protected double m_Bheight;
	protected double m_UpperZ_cc;
	protected double m_LowerZ_cc;
	protected double m_Range;
	protected int m_Steps;
	protected Rectangle m_SelectBarRect;
	protected boolean m_Dragging;
	protected Rectangle m_BarRect; // the rectangle in which the bars are drawn, the other rectangles are drawn inside this one
	protected static float[][] s_OldData = null;
	protected Rectangle m_CurrentZRect;
	protected Polygon m_UpArrowPolygon;
	protected Polygon m_DownArrowPolygon;
	protected DragWorker m_DragWorker;
	protected double m_LastZ;
	protected WheelWorker m_WheelWorker;
	protected int m_SkippedClicks;
	protected ImagingSettingsSource m_ImagingSettings;
	// Instead of current x and y from model, use saved x/y
	protected Double m_X_cc;
	protected Double m_Y_cc;
	protected FigureOfMeritManager m_FigureOfMeritManager;
	protected boolean m_IsEnabled = true;
	private ChannelSetupInfo m_SavedPreviewInfo;
	// distance between the pressed point and the current Z position while dragging
	private double m_Offset = 0.0;

	public static double initialFocus_cc() {
		AcquisitionProtocol local_protocol = ProtocolConfig.getCurrentProtocol();
		return (local_protocol == null ? 0.0D : local_protocol.getSoftwareAutofocus().getInitFocus_cc());
	}

	public static double currentZ_cc() {
		return NonProtocolModel.getInstance().getZPosition_cc();
	}

	/**
	 * Property name fired when a new snapshot image is available.
	 */
	public static final String NEW_IMAGE_PROPERTY_STR = "NEW_IMAGE_PROPERTY_STR";

	/**
	 * Property name fired when new figure of merit data is available.
	 */
	public static final String NEW_FOM_PROPERTY_STR = "NEW_FOM_PROPERTY_STR";

	/**
	 * A constant denoting 'a new Z position within the well should be saved'
	 */
	public static final String NEW_SAVED_Z_PROPERTY_STR = "NEW_SAVED_Z_PROPERTY_STR";

	public static boolean isReady() {
		return (ScanResponseManager.getInstance().count() == 0);
	}

	/**
	 * Busy-waits in 10 ms steps until no scan responses are pending. Interrupts are ignored, so
	 * this only returns when the count reaches zero.
	 */
	public static void waitForReady() {
		while (ScanResponseManager.getInstance().count() > 0) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * Constructs a FocusFinder.
	 *
	 * @param imSet a <code>ImagingSettingsSource</code> to query Exposure and Binning from for the snapshots taken during focus finding.
	 * @param ffm   the <code>FigureOfMeritManager</code> managing the items plotted along the bar.
	 * @param o     the <code>Orientation</code> of the control.
	 */
	public FocusFinderZControl(ImagingSettingsSource imSet, FigureOfMeritManager ffm, Orientation o) {
		m_FigureOfMeritManager = ffm;
		m_ImagingSettings = imSet;
		m_Orientation = o;
		addMouseWheelListener(this);
		addComponentListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.Z_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.SWAF_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CHANNEL_MODIFIED_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_CHANNEL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		m_UpperZ_cc = ICScanner.getSharedInstance().getSlide().getScanBoundMaxZ_cc(ScanManager.getSharedInstance().getCurrentLens());
		m_LowerZ_cc = ICScanner.getSharedInstance().getSlide().getScanBoundMinZ_cc(ScanManager.getSharedInstance().getCurrentLens());
		m_Range = m_UpperZ_cc - m_LowerZ_cc;
		m_Steps = 200;
	}

	public void setOrientation(Orientation o) {
		m_Orientation = o;
	}

	public boolean isVertical() {
		return (m_Orientation == Orientation.VERTICAL);
	}

	public Dimension getPreferredSize() {
		Dimension d = null;
		if (!isVertical()) {
			d = new Dimension(300, 120);
		} else {
			d = new Dimension(120, 300);
		}
		return d;
	}

	/**
	 * Calculates the Z step for move_Z.
	 *
	 * @param m_Fineness tells by which means the Z step is calculated.
	 * @return the calculated Z step.
	 */
	public double getZStep(Fineness m_Fineness) {
		double zStep = 0;

		if (m_Fineness == Fineness.FINE || m_Fineness == Fineness.SUPERFINE) {
			double m_DepOfField_um = ScanManager.getSharedInstance().getCurrentLens().getDepthOfField_um();
			// The range is 10 depths of field centred on the current Z; the current Z cancels out.
			// For example, a 2 um depth of field gives a range of 20, so FINE steps by 1 and
			// SUPERFINE by 0.2. The micrometre value is used directly as cc.
			double totalRange_cc = ((FocusFinderZControl.currentZ_cc() + 5 * m_DepOfField_um) - (FocusFinderZControl.currentZ_cc() - 5 * m_DepOfField_um));
			double steps2Take = (m_Fineness == Fineness.FINE ? 20 : 100);
			zStep = totalRange_cc / steps2Take;
		} else // For NORMAL
		{
			// NORMAL divides the full scan range into m_Steps (200) steps. The range is taken in
			// the constructor and updated by objectiveChange.
			zStep = m_Range / m_Steps;
		}
		return zStep;
	}

	public void setXY(double d_x_cc, double d_y_cc) {
		m_X_cc = Double.valueOf(d_x_cc);
		m_Y_cc = Double.valueOf(d_y_cc);
	}

	public boolean moveZ(int clicks, boolean useXY, Fineness m_Fineness) {
		double zStep = getZStep(m_Fineness);
		// Can fall outside the scan bounds. moveZ clips it before the snapshot.
		double newZ_cc = FocusFinderZControl.currentZ_cc() + clicks * zStep;
		return moveZ(newZ_cc, clicks, useXY);
	}

	/**
	 * Clips the given Z position to the scan bounds of the current objective and takes a snapshot there.
	 *
	 * @param currentZ_cc the new Z position.
	 * @return always true.
	 */
	public boolean moveZ(double currentZ_cc, int clicks, boolean useXY) {
		boolean result = true;

		// clip to limits
		currentZ_cc = ICCommands.clipZCoord_cc(currentZ_cc, ICScanner.getSharedInstance().getSlide(), ScanManager.getSharedInstance().getCurrentLens());
		// Repaint before the snapshot so the bar moves at once, while the snapshot may take a
		// while.
		repaint(); // Bar moves at once, snapshot may take some time
		// move_Z current position
		_snapshot(currentZ_cc, false, useXY);
		return result;
	}

	/**
	 * Enables or disables the mouse interaction of the control.
	 */
	public void setEnabled(boolean isEnabled) {
		m_IsEnabled = isEnabled;
	}

	/**
	 * Takes a snapshot at the given Z position, either at the current X/Y position or at the saved X/Y position.
	 *
	 * @param m_Z                      the Z coordinate at which to take the snapshot.
	 * @param isSnapshotDelayThrottled passed on to the snapshot action
	 * @param moveXY                   true to take the snapshot at the saved X/Y position
	 */
	private void _snapshot(double m_Z, boolean isSnapshotDelayThrottled, boolean moveXY) {
		PerfUtil.PerfMark pm = PerfUtil.getSharedInstance().get(this);
		double exposure = m_ImagingSettings.getExposureTime();
		CameraRoiSettings crs = new CameraRoiSettings();
		int binning = m_ImagingSettings.getBinning();
		if (!moveXY) {
			// The model is updated without firing an event, so zChange listeners are not triggered
			// by every focus step.
			NonProtocolModel.getInstance().setZPosition_cc(m_Z, false);    // false -> don't fire
			ICScanner.getSharedInstance().getCamera().setCameraPositionZ_cc(m_Z);
			ImageSnapshotAction.exec(exposure, crs, binning, true, isSnapshotDelayThrottled);
		} else {
			// When moveXY is true, the model and camera Z are not set here. The position is passed
			// to the snapshot action instead.
			ImageSnapshotAction.exec(exposure, crs, binning, true, isSnapshotDelayThrottled, m_X_cc, m_Y_cc, Double.valueOf(m_Z), m_X_cc, m_Y_cc, Double.valueOf(m_Z));
		}
		pm.mark("FocusFinder snapshot");
	}

	protected int getFFWidth() {
		return (isVertical() ? this.getWidth() : this.getHeight());
	}

	protected int getFFHeight() {
		return (isVertical() ? this.getHeight() : this.getWidth());
	}

	protected void initBarRect(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		GuiUtil.antiAlias(g2);
		FontMetrics fm = g2.getFontMetrics();
		Rectangle2D rect = fm.getStringBounds("-0000.0000", g);

		int w = getFFWidth();
		int h = getFFHeight();
		int length;
		if (isVertical()) {
			// The vertical bar leaves 10 px above and below, and the right side is reserved for Z
			// labels about the width of "-0000.0000".
			length = (int) ((double) h - 20);
			m_Bx = 20;
			m_By = 10;
			m_Bwidth = (double) w - m_Bx - rect.getWidth(); // making room to write the z-positions;
			m_Bheight = (double) length - 2 * m_By;
		} else {
			length = (int) ((double) w - 20);
			m_Bx = 20;
			m_By = 20;
			m_Bwidth = (double) length - m_Bx;
			m_Bheight = (double) h - m_By - rect.getHeight(); // making room to write the z-positions;
		}

	}

	/**
	 * Paints the Z bar, the current Z position, the bottom and nominal focus markers and the figure of merit data.
	 */
	protected void paintComponent(Graphics g) {
		initBarRect(g);
		// Fraction of the scan range, 0 at the lower bound and 1 at the upper. Pixels are
		// inverted, so the upper bound is drawn at the top (m_By).
		double currentPos_pt = (FocusFinderZControl.currentZ_cc() - m_LowerZ_cc) / (m_UpperZ_cc - m_LowerZ_cc);
		double currentPos_px = m_By + (1 - currentPos_pt) * m_Bheight;
		Graphics2D g2 = (Graphics2D) g;
		GuiUtil.antiAlias(g2);
		FontMetrics fm = g2.getFontMetrics();
		Rectangle2D rect = fm.getStringBounds(getLabel(), g);
		g2.setBackground(getBackground());
		g2.clearRect(0, 0, this.getWidth(), this.getHeight());
		g2.setColor(Color.black);
		if (this.isVertical()) {
			g2.drawString(String.format("%.0f", m_LowerZ_cc), (int) (m_Bx + m_Bwidth + 5), (int) (m_By + m_Bheight + (rect.getHeight() * 0.5)));
			g2.drawString(String.format("%.0f", m_UpperZ_cc), (int) (m_Bx + m_Bwidth + 5), (int) (m_By + (rect.getHeight() * 0.5)));
			m_CurrentZRect = new Rectangle((int) (m_Bx + m_Bwidth + 5), (int) (currentPos_px - rect.getHeight() * 0.5), (int) rect.getWidth(), (int) rect.getHeight());
		} else {
			g2.drawString(String.format("%.0f", m_UpperZ_cc), (int) (m_By + m_Bheight - (rect.getWidth() * 0.5)), (int) (m_Bx + m_Bwidth + 5 + rect.getHeight()));
			g2.drawString(String.format("%.0f", m_LowerZ_cc), (int) (m_By - (rect.getWidth() * 0.5)), (int) (m_Bx + m_Bwidth + 5 + rect.getHeight()));
			m_CurrentZRect = new Rectangle((int) (m_By + m_Bheight * currentPos_pt - (rect.getWidth() * 0.5)), (int) (m_Bx + m_Bwidth + 5), (int) rect.getWidth(), (int) rect.getHeight());
		}


		g2.setColor(IUIResources.getLinkColor(null));
		Hashtable underlinedFontAttr = new Hashtable();

		g2.setFont(g2.getFont().deriveFont(underlinedFontAttr));
		g2.drawString(String.format("%.0f", Double.valueOf(FocusFinderZControl.currentZ_cc())), m_CurrentZRect.x, (int) (m_CurrentZRect.y + rect.getHeight()));
		drawInitialFocusMarkerLabel(g2);
		if (!isVertical()) {
			// After the labels are drawn in screen coordinates, the horizontal layout rotates by
			// 90 degrees so the bar uses the vertical code below.
			g2.rotate(Math.PI / 2.0);
			g2.translate(0, -this.getFFHeight() + 10);
		}
		g2.setColor(Color.black);
		m_BarRect = new Rectangle((int) m_Bx, (int) m_By, (int) m_Bwidth, (int) m_Bheight);
		g2.drawRect(m_BarRect.x, m_BarRect.y, m_BarRect.width, m_BarRect.height);
		drawPlate(g2);

		// fill the bar below the current position and draw the selectable bar around it
		Rectangle currentBarRect = new Rectangle(m_BarRect.x + 1, (int) currentPos_px, m_BarRect.width - 2, (int) (m_By + m_BarRect.height - currentPos_px));
		g2.setColor(Color.LIGHT_GRAY);
		g2.fillRect(currentBarRect.x, currentBarRect.y, currentBarRect.width, currentBarRect.height);
		g2.setColor(Color.black);
		g2.setStroke(new BasicStroke(4));
		g2.drawLine((int) m_Bx, (int) currentPos_px, (int) (m_Bx + m_Bwidth + 2), (int) currentPos_px);

		double d_SelectBarHeight = (m_Bheight * 0.05);
		g2.setStroke(new BasicStroke(1.0f));
		g2.setColor(IUIResources.getLinkColor(null));
		m_SelectBarRect = new Rectangle((int) m_Bx, (int) (currentPos_px - d_SelectBarHeight), (int) m_Bwidth, (int) (2 * d_SelectBarHeight));
		g2.setClip(m_BarRect);
		g2.drawRect(m_SelectBarRect.x, m_SelectBarRect.y, m_SelectBarRect.width, m_SelectBarRect.height);
		// The clip is removed so the bottom and focus arrows, drawn left of the bar, are not cut
		// off.
		g2.setClip(null); // Otherwise the arrows are not visible

		// draw the bottom position and the nominal focus indicator arrows
		int arrow_height = 3;
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		if (currentProtocol != null) {
		// The bottom height in mm is multiplied by 1000 to match the Z scale of the bar.
		double d_bottomPosition_pt = ((1000.0 * currentProtocol.getDevice().getBottomHeight_mm()) - m_LowerZ_cc) / (m_UpperZ_cc - m_LowerZ_cc);  //in cc
		int bottomPosition_px = (int) (m_By + (1 - d_bottomPosition_pt) * m_Bheight + 0.5);
		int[] xPoints = {m_BarRect.x, m_BarRect.x - 2 * arrow_height, m_BarRect.x - 2 * arrow_height};
		int[] yPoints = {bottomPosition_px, bottomPosition_px - arrow_height, bottomPosition_px + arrow_height};

		g2.setColor(Color.red);
		g2.fillPolygon(xPoints, yPoints, 3);

		double d_optimalZ_pt = (currentProtocol.getDevice().calculateNominalFocus_um() - m_LowerZ_cc) / (m_UpperZ_cc - m_LowerZ_cc);
		int optimalPosition_px = (int) (m_By + (1 - d_optimalZ_pt) * m_Bheight + 0.5);
		int[] xPointsOPF = {m_BarRect.x, m_BarRect.x - 2 * arrow_height, m_BarRect.x - 2 * arrow_height};
		int[] yPointsOPF = {optimalPosition_px, optimalPosition_px - arrow_height, optimalPosition_px + arrow_height};

		g2.setColor(Color.green.darker().darker());
		g2.fillPolygon(xPointsOPF, yPointsOPF, 3);
		}

		g2.setClip(m_BarRect);

		drawExtras(g2);
		drawInitialFocusMarkerLine(g2);

		g2.setClip(null);
	}

	public void swafChanged(SwafEvent ev) {
		if (ev.isFromCurrentProtocol()) {
			this.repaint();
		}
	}

	public void channelModified(ChannelModifiedEvent ev) {
		refresh(true);
	}

	public void currentChannelChange(CurrentChannelEvent ev) {
		refresh(true);
	}

	public void protocolChange(CurrentProtocolEvent ev) {
		refresh(true);
	}

	public void objectiveChange(ObjectiveEvent ev) {
		// The scan bounds and m_Range follow the current objective.
		m_LowerZ_cc = ICScanner.getSharedInstance().getSlide().getScanBoundMinZ_cc(ScanManager.getSharedInstance().getCurrentLens());
		m_UpperZ_cc = ICScanner.getSharedInstance().getSlide().getScanBoundMaxZ_cc(ScanManager.getSharedInstance().getCurrentLens());
		m_Range = m_UpperZ_cc - m_LowerZ_cc;
		refresh(true);
	}

	public void zChange(ZEvent ev) {
		recalcRange();
		repaint();
	}

	public void imageAcquirationStatusChanged(ImageAcquirationEvent lsce) {
		// Only snapshot results of scan type 1 are scored, and only while the panel is visible.
		if (this.isVisible() && (lsce.getEventID() == ImageAcquirationEvent.EID_SNAP_SHOT_FINISHED || lsce.getEventID() == ImageAcquirationEvent.EID_LOCK_RELEASE) && lsce.getScanType() == ImageAcquirationEvent.SCAN_TYPE_SNAP_SHOT) // Do nothing if the panel is invisible
		{
			// let frame know that calculations finished
			ScannerImage i = ScanManager.getSharedInstance().getScannerImage();
			// Scores are calculated before the property events fire, so listeners of NEW_FOM
			// already see the new data.
			m_FigureOfMeritManager.calculateAll(i);
			firePropertyChange(NEW_FOM_PROPERTY_STR, null, Boolean.valueOf(true));
			// pass event promptly on
			firePropertyChange(NEW_IMAGE_PROPERTY_STR, null, Boolean.valueOf(true));
		}
	}

	public void componentMoved(ComponentEvent ev) {
	}

	public void componentResized(ComponentEvent ev) {
		repaint();
	}

	public void componentShown(ComponentEvent ev) {
	}

	public void componentHidden(ComponentEvent ev) {
	}

	/**
	 * Passes the Z position under the mouse, corrected by the offset taken when pressing, on to the drag worker.
	 * <p/>
	 * The attribute <code>m_Dragging</code> is set to <code>true</code> not until the <code>mousePressed</code> method
	 * is called by the mouse.
	 *
	 * @see #mousePressed(MouseEvent e)
	 */
	public void mouseDragged(MouseEvent e) {
		if (!m_IsEnabled) {
			return;  // Do nothing if control is disabled
		}
		if (NonProtocolModel.getInstance().getCurrentWavelength() == null) {
			return;
		}

		if (m_Dragging) {
			double pixelHeightOfBar = m_Bheight;
			double d_z_cc;
			double d_zPerPixel = m_Range / pixelHeightOfBar;
			double d = 0.0;
			if (isVertical()) {
				d = e.getY();
			} else {
				// In horizontal layout the bar is drawn rotated. The x coordinate is mirrored into
				// the same top-down pixel scale used by the vertical layout.
				d = m_By + m_Bheight - e.getX();
			}

			// Maps the pointer to Z. The top of the bar (d == m_By) is m_UpperZ_cc, and each pixel
			// down subtracts m_Range / m_Bheight. For example, a range of 1000 over 200 px gives 5
			// cc per pixel.
			d_z_cc = m_UpperZ_cc - d_zPerPixel * (d - m_By);
			d_z_cc -= m_Offset;
			// The clamp comes after the offset is subtracted, so a target outside the scan bounds
			// is never passed on.
			if (d_z_cc > m_UpperZ_cc) {
				d_z_cc = m_UpperZ_cc;
			}
			if (d_z_cc < m_LowerZ_cc) {
				d_z_cc = m_LowerZ_cc;
			}

			// isDragged always returns true here. Subclasses may override it to reject a position,
			// and then the control only repaints.
			if (isDragged(d_z_cc)) {
				m_DragWorker.setZ(d_z_cc);
				m_LastZ = d_z_cc;
				repaint();
			} else {
				repaint();
			}
		}
	}

	public boolean isDragged(double d_z_cc) {
		return true;

	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void recalcRange() {
	}

	/**
	 * Saves the current Z if its label was clicked, or starts a drag worker if the selectable bar was clicked.
	 *
	 * @param e a <code>MouseEvent</code> triggered by the mouse click event.
	 */
	public void mousePressed(MouseEvent e) {
		if (NonProtocolModel.getInstance().getCurrentWavelength() == null) {
			return;
		}

		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		if (!m_IsEnabled) {
			return;  // Do nothing if control is disabled
		}

		Point p = e.getPoint();

		if (!isVertical()) {
			// Maps the pressed point into the unrotated, vertical frame in which m_CurrentZRect
			// and m_SelectBarRect are stored.
			p = new Point(p.y, (int) (m_By + m_Bheight - p.x));
		}

		// Both rectangles come from the last paint. A press before the first paint finds them
		// null.
		if (m_CurrentZRect.contains(p)) {
			// saves the current z into the saved Z position
			firePropertyChange(NEW_SAVED_Z_PROPERTY_STR, null, Double.valueOf(FocusFinderZControl.currentZ_cc()));
		} else
			if (m_SelectBarRect.contains(p)) {
				double pixelHeighOfBar = m_Bheight;
				double d_z_cc;
				double d_zPerPixel = m_Range / pixelHeighOfBar;
				double d = 0.0;
				if (isVertical()) {
					d = e.getY();
				} else {
					d = m_By + m_Bheight - e.getX();
				}
				d_z_cc = m_UpperZ_cc - d_zPerPixel * (d - m_By);
				if (d_z_cc > m_UpperZ_cc) {
					d_z_cc = m_UpperZ_cc;
				}
				if (d_z_cc < m_LowerZ_cc) {
					d_z_cc = m_LowerZ_cc;
				}
				double d_snapshotZ_cc = FocusFinderZControl.currentZ_cc();

				// Start the drag worker at the current position and remember the offset to the pressed point.
				m_Dragging = true;
				m_DragWorker = new DragWorker(this);
				// The first target is the current Z, not the pressed point. The worker's first
				// move therefore only takes a snapshot where the stage already is.
				m_DragWorker.setZ(d_snapshotZ_cc);
				// The offset makes the drag relative. Pressing anywhere in the select bar does not
				// make Z jump. The bar keeps its distance to the pointer, and mouseDragged
				// subtracts this offset.
				m_Offset = d_z_cc - d_snapshotZ_cc;
				m_LastZ = FocusFinderZControl.currentZ_cc();
				m_DragWorker.execute();
				// wait until the worker holds the focus finder lock
				while (!ConcurrencyManager.s_FocusFinderLock.isLocked()) {
					Thread.yield();
				}
			}
	}

	/**
	 * Stops the drag worker, if there is one.
	 *
	 * @param e a <code>MouseEvent</code> triggered by the mouse click event.
	 */
	public void mouseReleased(MouseEvent e) {
		if (NonProtocolModel.getInstance().getCurrentWavelength() == null && !m_Dragging) {
			return;
		}

		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}

		if (!m_IsEnabled && !m_Dragging) {
			return;  // Do nothing if control is disabled
		}

		m_Dragging = false;
		if (m_DragWorker != null) {
			m_DragWorker.requestStop();
		}

	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Moves 'one click' up or down, depending on the mouse wheel direction.
	 *
	 * @param e a <code>MouseWheelEvent</code> generated by the mouse wheel.
	 */
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (NonProtocolModel.getInstance().getCurrentWavelength() == null) {
			return;
		}

		if (!m_IsEnabled) {
			return;  // Do nothing if control is disabled
		}

		int clicks = e.getWheelRotation();
		// While a worker holds the lock, wheel input is stored and not acted on. The next event
		// outside the lock replays it. For example, three skipped clicks of +1 followed by a new
		// +1 start one worker with -4.
		if (!ConcurrencyManager.s_FocusFinderLock.isLocked()) {
			// skipped clicks in the opposite direction are discarded
			if (clicks * m_SkippedClicks < 0) {
				m_SkippedClicks = 0;
			}
			// The rotation is negated, so turning the wheel away from the user, which gives a
			// negative rotation, raises Z. Holding Control or Shift switches to FINE steps.
			m_WheelWorker = new WheelWorker(this, -clicks - m_SkippedClicks, e.isControlDown(), e.isShiftDown());
			m_WheelWorker.execute();
			// Same handshake as in mousePressed. Later wheel events must see the lock, so that
			// they are added to m_SkippedClicks instead of starting a second worker.
			while (!ConcurrencyManager.s_FocusFinderLock.isLocked()) {
				Thread.yield();
			}
			// This is reset only after the worker holds the lock. Clicks that arrive before that
			// point are already counted in the clicks passed to the worker.
			m_SkippedClicks = 0;
		} else {
			// accumulate skipped input for later evaluation
			m_SkippedClicks += clicks;
		}
	}

	// Returns how the lable of the position indicator shall be
	protected String getLabel() {
		return "0000.0";
	}

	protected void drawPlate(Graphics2D g2) {
		g2.setStroke(new BasicStroke(2));
		g2.drawLine((int) m_Bx - 1, m_BarRect.y - 5, (int) (m_Bx + m_Bwidth + 1), m_BarRect.y - 5);
		double width = m_Bwidth - 5;
		double delta = width / 8;
		int basex = 5;
		for (int i = 0; i <= 8; i++) {
			int current_x = (int) (m_Bx + basex + i * delta);
			g2.drawLine(current_x, m_BarRect.y - 5, current_x - 3, m_BarRect.y - 5 - 5);
		}

	}

	protected void drawInitialFocusMarkerLine(Graphics2D g2) {
		float[] dash1 = {10.0f};
		g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f));
		double focusHeight = (initialFocus_cc() - m_LowerZ_cc) / m_Range;
		int focusHeightPixel = (int) Math.round(m_By + (1 - focusHeight) * m_Bheight);
		g2.drawLine((int) m_Bx, focusHeightPixel, (int) (m_Bx + m_Bwidth), focusHeightPixel);
		g2.setStroke(new BasicStroke(1));
	}

	protected void drawInitialFocusMarkerLabel(Graphics2D g2) {
		double focusHeight = (initialFocus_cc() - m_LowerZ_cc) / m_Range;
		double pixelHeight = (isVertical() ? m_By + (1.0d - focusHeight) * m_Bheight : focusHeight * m_Bheight);
		g2.setStroke(new BasicStroke(1));
		FontMetrics fm = g2.getFontMetrics();
		String label = "Z0";
		Rectangle2D rect = fm.getStringBounds(label, g2);
		AttributedString attrstr = new AttributedString(label);
		attrstr.addAttribute(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB, 1, 2);
		attrstr.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, 0, 2);
		if (isVertical()) {
			g2.drawString(attrstr.getIterator(), 2, (int) (pixelHeight + rect.getHeight() / 2.0d));
		} else {
			g2.drawString(attrstr.getIterator(), (int) (pixelHeight), (int) (rect.getHeight()));
		}
	}

	/**
	 * Plots the data of all active figures of merit along the Z bar.
	 *
	 * @param g2 a <code>Graphics2D</code> object needed for the actual drawing.
	 */
	protected void drawExtras(Graphics2D g2) {
		for (Iterator iter = m_FigureOfMeritManager.getFiguresOfMerit().iterator(); iter.hasNext();) {
			FigureOfMerit fom = (FigureOfMerit) iter.next();
			if (fom.isActive()) {
				g2.setColor(Color.red);
				g2.setStroke(new BasicStroke(2));
				LinkedHashMap data = (LinkedHashMap) fom.getData();

				// At least two points are needed. In horizontal layout they are scaled by maxY -
				// minY, so equal scores make that difference zero.
				if (data != null && data.keySet().size() > 1) {
					Double minY = (Double) (Collections.min(data.values())); // min of the scoreValues
					Double maxY = (Double) (Collections.max(data.values())); // max of the scoreValues
					double dZPerPixel = m_Bheight / m_Range;
					if (isVertical()) {
						double xfocusViewFrame = m_BarRect.x;
						double yfocusViewFrame = (m_BarRect.y + m_BarRect.height);
						for (Iterator iterator = data.entrySet().iterator(); iterator.hasNext();) {
							Map.Entry pairs = (Map.Entry) iterator.next();
							// The vertical plot scales each score by maxY, so the maximum reaches
							// the right edge of the bar.
							int x = (int) (xfocusViewFrame + ((m_BarRect.width * (Double) pairs.getValue()) / maxY));
							int y = (int) (yfocusViewFrame - (((Double) pairs.getKey() - m_LowerZ_cc) * dZPerPixel));
							g2.drawLine(x, y, x, y);
						}
					} else {
						double maxMarginUsable = 0.9d;
						// Horizontal plots are normalised to 90% of the bar width between the
						// minimum and maximum scores.
						double xScalar = maxMarginUsable * (m_BarRect.width / (maxY - minY));
						double xfocusViewFrame = (m_BarRect.width + m_BarRect.x);
						double yfocusViewFrame = (m_BarRect.y + m_BarRect.height);
						for (Iterator iterator = data.entrySet().iterator(); iterator.hasNext();) {
							Map.Entry pairs = (Map.Entry) iterator.next();
							// NOTE: Here is NaN Bug
							int x = (int) (xfocusViewFrame - (xScalar * ((Double) pairs.getValue() - minY)));
							int y = (int) (yfocusViewFrame - (((Double) pairs.getKey() - m_LowerZ_cc) * dZPerPixel));
							g2.drawLine(x, y, x, y);
						}
					}
				}
			}
		}


	}

	/**
	 * Repaints the control, optionally clearing the data of all figures of merit first.
	 *
	 * @param clearData flag indicating whether data points in the graph of the focus finder should be cleared.
	 */
	public void refresh(boolean clearData) {
		if (clearData) {
			for (Iterator iter = m_FigureOfMeritManager.getFiguresOfMerit().iterator(); iter.hasNext();) {
				FigureOfMerit fom = (FigureOfMerit) iter.next();
				fom.clearData();
			}
		}
		this.repaint();
	}

	/**
	 * Runs the focus finder in the background while dragging, taking snapshots at the Z positions set by the
	 * mouse until it is asked to stop.
	 */
	class DragWorker extends SwingWorker<Void, Void> {
		boolean m_Stop = false;
		FocusFinderZControl m_Control = null;
		protected double m_Z = 0d;
		protected double m_LastZ = 0d;
		private double m_Offset = 0.0d;

		public DragWorker(FocusFinderZControl ffzc) {
			ICCamera camera = ICScanner.getSharedInstance().getCamera();
			// The worker writes the outer control's m_X_cc and m_Y_cc, which are later used as the
			// saved position for snapshots after the first.
			m_X_cc = Double.valueOf(camera.getCameraPositionX_cc());
			m_Y_cc = Double.valueOf(camera.getCameraPositionY_cc());
			m_Control = ffzc;
		}

		/**
		 * Allows the focus finding process to be stopped when the mouse button is released.
		 */
		public void requestStop() {
			m_Stop = true;
			// A wait cursor is shown only if the worker is still cleaning up. done() resets it.
			if (!this.isDone()) {
				BoxerAppWindow.getSharedInstance().setCurrentCursor(Cursors.WAIT_CURSOR);
			}
		}

		/**
		 * Set Z position to go to. If the target z coordinate is set more than once until respective
		 * movement is executed, only the last set value is taken into account.
		 *
		 * @param d_z_cc destination of movement.
		 */
		public void setZ(double d_z_cc) {
			m_Z = d_z_cc;
		}

		/**
		 * Method to be executed in background thread by simple SwingWorker.
		 * Moves to each new Z position set while dragging and takes a snapshot there.
		 *
		 * @return value Void
		 */
		@Override
		protected Void doInBackground() throws Exception {
			Thread.currentThread().setName("DragWorkerBThread");
			FocusFinderZControl.this.startFocusFinder();
			ScanManager.getSharedInstance().addImageAcquirationEventListener(FocusFinderZControl.this);
			boolean firstMove = true;
			boolean r = true;
			try {
				// The initial snapshot is taken at the Z that was current when the mouse was pressed.
				m_Control.moveZ(m_Z, 0, false);
				m_LastZ = m_Z;
				// m_Z contains the current Z position from mousePressed.
				// loop until the mouse is released
				ScanResponseManager.getInstance(3);
				Thread.currentThread().setName("Snapshot Retake");
				ScanManager.getSharedInstance().setHighPerformanceThreading(true);
				// Polls the target every 10 ms. Targets set between polls are combined, so only
				// the latest m_Z is visited, and a press without movement takes just the first
				// snapshot.
				while (!m_Stop && r) {
					// if moving to a new z is required
					if (m_Z != m_LastZ) {
						double d_zWithoutOffset = m_Z; // cc
						// only the moves after the first one use the saved X/Y position
						r = m_Control.moveZ(d_zWithoutOffset, (int) Math.signum(m_Z - m_LastZ), !firstMove);
						firstMove = false;
						m_LastZ = m_Z;
					} else {
						// z didn't change
						Thread.sleep(10);
					}
				}
			} catch (Throwable th) {
				th.printStackTrace();
			} finally {
				// The listener is removed only after all responses have been answered, so the last
				// snapshot still produces figures of merit.
				while (!isReady()) {
					Thread.sleep(10);
				}
				ScanManager.getSharedInstance().removeImageAcquirationEventListener(m_Control);
				ScanResponseManager.getInstance(0);
				ScanManager.getSharedInstance().setHighPerformanceThreading(false);
				// reset binning and camera roi to the protocol's values
				AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
				int binning = currentProtocol.getCamera().getBinning();
				Debug.debug("Reset binning to " + binning);
				ChangeBinningAction.exec(binning);
				ChangeCameraRoiAction.exec(currentProtocol.getCamera().getRoiValue());
				// restore exposure time to wavelength's value
				if (NonProtocolModel.getInstance().getCurrentWavelength() != null) // the wavelength may have been removed meanwhile
				{
					ICScanner.getSharedInstance().setExposureTime_sec(NonProtocolModel.getInstance().getCurrentWavelength().getExposure_sec());
				}
				stopFocusFinder();
			}
			return null;
		}

		@Override
		public void done() {
			BoxerAppWindow.getSharedInstance().resetCurrentCursor(true);
		}

	}

	/* Runs the focus finder in the background for a mouse wheel move,
	 * taking one snapshot at the new Z position.
	 */
	class WheelWorker extends SwingWorker<Void, Void> {
		protected FocusFinderZControl m_Control = null;
		protected int m_Clicks = 0;
		private Fineness m_Fineness;

		public WheelWorker(FocusFinderZControl ffzc, int clicks, boolean isControlDown, boolean isShiftDown) {
			m_Control = ffzc;
			m_Clicks = clicks;
			m_Fineness = Fineness.NORMAL;
			if (isControlDown || isShiftDown) {
				m_Fineness = Fineness.FINE;
			}
		}

		/**
		 * Method to be executed in background thread by simple SwingWorker.
		 * Moves by the given number of clicks and takes a snapshot there.
		 *
		 * @return value Void
		 */
		@Override
		protected Void doInBackground() throws Exception {
			Thread.currentThread().setName("WheelWorkerBThread");
			FocusFinderZControl.this.startFocusFinder();
			try {
				ScanManager.getSharedInstance().addImageAcquirationEventListener(m_Control);
				if (NonProtocolModel.getInstance().getCurrentWavelength() != null) // Wavelength may be null
				{
					m_Control.moveZ(m_Clicks, false, m_Fineness);
				}
			} finally {
				while (!isReady()) {
					Thread.sleep(10);
				}
				// remove listener BEFORE resetting to given ROI
				ScanManager.getSharedInstance().removeImageAcquirationEventListener(m_Control);
				// reset binning and camera roi to the protocol's values
				AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
				int binning = currentProtocol.getCamera().getBinning();
				Debug.debug("Reset binning to " + binning);
				ChangeBinningAction.exec(binning);
				ChangeCameraRoiAction.exec(currentProtocol.getCamera().getRoiValue());
				// restore exposure time to wavelength's value
				if (NonProtocolModel.getInstance().getCurrentWavelength() != null) // Wavelength may be null
				{
					ICScanner.getSharedInstance().setExposureTime_sec(NonProtocolModel.getInstance().getCurrentWavelength().getExposure_sec());
				}
				stopFocusFinder();
			}
			return null;
		}
	}

	/**
	 * Takes the focus finder lock, saves the preview channel and shows the focus finder ROI overlay.
	 */
	public void startFocusFinder() {
		// Must be paired with stopFocusFinder. Both workers call it from their finally blocks.
		ConcurrencyManager.s_FocusFinderLock.lock(this.getClass().getSimpleName() + ".startFocusFinder");	//Get the lock to indicate the focus finder thread is running
		m_SavedPreviewInfo = PlateViewerManager.getSharedInstance().getPreviewChannel();

		// retrieve current camera settings
		Camera cam = ProtocolConfig.getCurrentProtocol().getCamera();
		int camRows = cam.getAdjustedRows();
		int camCols = cam.getAdjustedCols();
		// These roundings do not change the int values.
		camRows = Math.round(camRows);
		camCols = Math.round(camCols);
		CameraRoiSettings crs = new CameraRoiSettings(camRows, camCols);

		BoxerAppWindow.getProtocolByChannelRenderer().displayFocusFinderROIOverlay(true, crs);
		return;
	}

	public void stopFocusFinder() {
		BoxerAppWindow.getProtocolByChannelRenderer().displayFocusFinderROIOverlay(false, null);


		// Restores the preview channel saved in startFocusFinder.
		PlateViewerManager.getSharedInstance().setPreviewChannel(m_SavedPreviewInfo);
		BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().refreshImage();


		//Release the focus finder lock
		ConcurrencyManager.s_FocusFinderLock.unlock(this.getClass().getSimpleName() + ".stopFocusFinder");

		// The viewer refresh is posted to the event thread because this runs on a worker thread.
		SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel().refresh(true);
					}
				}
		);

	}

	/**
	 * Required for <code>FocusFinderZControl</code>. Gives the information if the horizontal or the vertical FFZC should
	 * be displayed.
	 */
	private FocusFinderZControl.Orientation m_Orientation;

	public static enum Orientation {
		HORIZONTAL,
		VERTICAL,
	}

	/**
	 * Required for <code>FocusFinderZControl</code>. Gives the information about how fine shall be steppen on wheel move_Z.
	 */
	public static enum Fineness {
		NORMAL,
		FINE,
		SUPERFINE,
	}

	/**
	 * Source of the imaging settings used for the snapshots taken during focus finding.
	 */
	public static interface ImagingSettingsSource {
		/**
		 * Retrieves exposure time.
		 *
		 * @return the exposure time
		 */
		double getExposureTime();

		/**
		 * Retrieves the binning.
		 *
		 * @return the binning
		 */
		int getBinning();
	}

}
