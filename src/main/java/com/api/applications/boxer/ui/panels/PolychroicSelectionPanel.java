/*
 * Shows the scanner's polychroic mirrors as square tiles placed around a wheel, with the selected
 * mirror turned to the top under a red arrow, and a status line beneath. On construction it copies
 * the shared scanner's mirror list into wrappers, padding with blank mirrors up to four when there
 * are fewer, registers for scanner events and selects the scan manager's current mirror. Selection
 * changes come from scanner events or the two setters, which update the index and repaint, or from
 * a click on a tile, which runs a short thread that updates the selection and notifies registered
 * wheel listeners. Each paint recomputes tile and label positions from the component size and the
 * selected index, so the layout held in the wrappers is only filled in after a paint.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.framework.util.Debug;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.PolychroicWheelEvent;
import com.api.icsconnector.events.PolychroicWheelEventListener;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICPolychroicMirrorList;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel for selecting Polychroic from the list visually.
 * 
 */
public class PolychroicSelectionPanel extends JPanel implements
		ICScannerListener {

	private PaintingComponent m_PaintingComponent;

	/**
	 * Wheel listeners; add and remove lock the panel, and _notifyEvent copies the vector under the
	 * same lock.
	 */
	private Vector<PolychroicWheelEventListener> m_EventListeners = null;

	private ICPolychroicMirrorList m_ICPolychroicMirrorList = null;

	/**
	 * Starts as the first wrapper's mirror, which is a blank padding mirror when the scanner lists
	 * none.
	 */
	private ICPolychroicMirror m_CurrentSelectedMirror = null;

	/**
	 * Index into the wrapper array and into the scanner's mirror list, which share order because
	 * the wrappers are copied in sequence; _calculatePosition uses it to rotate the wheel.
	 */
	private int m_CurrentSelectedMirrorIndex = 0;

	/**
	 * Built once in _init and never resized; PaintingComponent sizes its point arrays from its
	 * length.
	 */
	private PolychroicWrapper[] m_PolychroicWrapperList = null;

	private JLabel m_Status = null;

	/**
	 * Latest text given to showStatus; the queued Runnable reads it when it runs, not when it is
	 * queued.
	 */
	private String m_StatusMessage = null;

	/**
	 * Cleared while the constructor and the setters change the selection and set again afterwards;
	 * the click thread only fires wheel events while it is true.
	 */
	private boolean m_NotifyOtherGuy = false;

	/**
	 * Uses the panel's default background.
	 */
	public PolychroicSelectionPanel() {
		super();
		_init(null);
	}

	/**
	 * 
	 * @param bgColor
	 *            if null will use the default Panel background color
	 */
	public PolychroicSelectionPanel(Color bgColor) {
		super();
		_init(bgColor);
	}

	/**
	 * Order matters: the wrapper array must exist before PaintingComponent is built, since that
	 * constructor sizes its arrays from it, and PaintingComponent must exist before
	 * setSelectedPolychroicMirror, which repaints it.
	 */
	private void _init(Color bgColor) {
		Dimension standardDim = new Dimension(280, 300);
		this.setPreferredSize(standardDim);
		this.setMinimumSize(standardDim);
		Color color = this.getBackground();
		if (bgColor != null) {
			color = bgColor;
		}
		this.setBackground(color);
		this.setLayout(new GridBagLayout());
		m_ICPolychroicMirrorList = ICScanner.getSharedInstance()
				.getICPolychroicMirrorList();
		ICScanner.getSharedInstance().addScannerEventListener(this);
		Vector allPolychroicMirrors = m_ICPolychroicMirrorList
				.getPolychroicMirrorList();
		Vector resultVector = new Vector();
		int counter = 0;
		for (counter = 0; counter < allPolychroicMirrors.size(); counter++) {
			resultVector.addElement(allPolychroicMirrors.elementAt(counter));
		}
		// For example, two scanner mirrors leave counter at 2 and two blank mirrors are added,
		// giving four slots; with five mirrors nothing is added. The drawing and click code treat
		// a mirror whose name is null as an empty position.
		if (resultVector.size() <= 4) {
			for (int arrayCounter = counter; arrayCounter < 4; arrayCounter++) {
				resultVector.addElement(new ICPolychroicMirror());
			}
		}
		m_PolychroicWrapperList = new PolychroicWrapper[resultVector.size()];
		for (int arrayCounter = 0; arrayCounter < resultVector.size(); arrayCounter++) {
			ICPolychroicMirror val = (ICPolychroicMirror) resultVector
					.elementAt(arrayCounter);
			m_PolychroicWrapperList[arrayCounter] = new PolychroicWrapper(val);
			// Position numbers are 1-based, so index 0 is labelled 1 on the wheel.
			m_PolychroicWrapperList[arrayCounter]
					.setMirrorPosition(arrayCounter + 1);
			if (arrayCounter == 0) {
				m_CurrentSelectedMirror = val;
			}
		}

		m_EventListeners = new Vector<PolychroicWheelEventListener>();
		JPanel paintingContainer = new JPanel();
		paintingContainer.setBorder(GuiUtil.loweredbevelBorder);
		paintingContainer.setLayout(new BorderLayout());
		m_PaintingComponent = new PaintingComponent();
		paintingContainer.add(m_PaintingComponent, BorderLayout.CENTER);
		this.add(paintingContainer, new GridBagConstraints(0, 0, 1, 1, 1.0d,
				1.0d, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(2, 2, 2, 2), 0, 0));
		m_Status = new IUIStatusLabel("");
		JPanel statusContainer = new JPanel();
		statusContainer.setBackground(color);
		statusContainer.setBorder(GuiUtil.etchedBorder);
		statusContainer.setLayout(new BorderLayout());
		statusContainer.add(m_Status, BorderLayout.CENTER);
		this.add(statusContainer, new GridBagConstraints(0, 1, 1, 1, 1.0d,
				0.0d, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		// Starts on the scan manager's current mirror when it has one; otherwise the first slot
		// stays selected.
		ICPolychroicMirror currentPolychroicMirror = ScanManager
				.getSharedInstance().getCurrentPolychroicMirror();
		if (currentPolychroicMirror != null) {
			this.setSelectedPolychroicMirror(currentPolychroicMirror);
		}
		_displayCurrentSelectedLenInfo();
		// Wheel events are enabled only once construction is complete.
		m_NotifyOtherGuy = true;
	}

	public synchronized void addPolychroicWheelEventListener(
			PolychroicWheelEventListener listener) {
		m_EventListeners.addElement(listener);
	}

	public synchronized void removePolychroicWheelEventListener(
			PolychroicWheelEventListener listener) {
		m_EventListeners.removeElement(listener);
	}

	/**
	 * Listeners are copied under the lock and then called outside it, on the calling thread, so a
	 * listener may add or remove listeners without disturbing this loop.
	 */
	private void _notifyEvent(PolychroicWheelEvent event) {
		Vector values = null;
		synchronized (this) {
			values = (Vector) m_EventListeners.clone();
		}
		for (int i = 0; i < values.size(); i++) {
			PolychroicWheelEventListener listener = (PolychroicWheelEventListener) values
					.elementAt(i);
			listener.polychroicWheelStatusChanged(event);
		}

	}

	/**
	 * Only mirror-changed events are handled; the value is cast to a mirror and applied through
	 * setSelectedPolychroicMirror, which does not fire wheel events.
	 */
	public void ScannerStatusChanged(ICScannerEvent e) {
		// event id 4: polychroic mirror changed
		if (e.getEventID() == ICScannerEvent.EID_POLYCHROIC_MIRROR_CHANGED) {
			Object retval = e.getValue();
			if (retval != null) {
				ICPolychroicMirror polychroicMirror = (ICPolychroicMirror) retval;
				this.setSelectedPolychroicMirror(polychroicMirror);
			}
		}

	}

	public ICPolychroicMirror getCurrrentSelectedPolychroicMirror() {
		return m_CurrentSelectedMirror;
	}

	/**
	 * Matches by name against the scanner's list rather than by identity, and stores the given
	 * object itself; when no name matches, the selection, status and painting are left unchanged.
	 */
	public void setSelectedPolychroicMirror(ICPolychroicMirror newValue) {
		m_NotifyOtherGuy = false;
		boolean found = false;
		for (int i = 0; i < m_ICPolychroicMirrorList.getPolychroicMirrorList()
				.size(); i++) {
			ICPolychroicMirror mirror = m_ICPolychroicMirrorList
					.getPolychroicMirrorList().elementAt(i);
			if (newValue.getName().equals(mirror.getName())) {
				m_CurrentSelectedMirrorIndex = i;
				found = true;
				m_CurrentSelectedMirror = newValue;
				break;
			}

		}
		if (found) {
			_displayCurrentSelectedLenInfo();
			m_PaintingComponent.repaint();
		}
		m_NotifyOtherGuy = true;
	}

	/**
	 * Same lookup as setSelectedPolychroicMirror, but keyed by a name string and storing the
	 * list's own mirror object.
	 */
	public void setSelectedMirrorByName(String mirrorName) {
		m_NotifyOtherGuy = false;
		boolean found = false;
		for (int i = 0; i < m_ICPolychroicMirrorList.getPolychroicMirrorList()
				.size(); i++) {
			ICPolychroicMirror mirror = m_ICPolychroicMirrorList
					.getPolychroicMirrorList().elementAt(i);
			if (mirror.getName().equals(mirrorName)) {
				m_CurrentSelectedMirrorIndex = i;
				found = true;
				m_CurrentSelectedMirror = mirror;
				break;
			}

		}
		if (found) {
			_displayCurrentSelectedLenInfo();
			m_PaintingComponent.repaint();
		}
		m_NotifyOtherGuy = true;
	}

	public int getCurrentSelectedMirrorIndex() {
		return m_CurrentSelectedMirrorIndex;
	}

	/*
	 * not thread safe; the label itself is updated on the event dispatch thread
	 */
	public void showStatus(String message) {
		// If several calls are made before the queued Runnables run, each of them shows the latest
		// message; null or whitespace-only text clears the label.
		m_StatusMessage = message;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (m_StatusMessage == null
						|| m_StatusMessage.trim().length() == 0) {
					m_Status.setText("");
				} else {
					m_Status.setText(m_StatusMessage);
				}
			}
		});
	}

	/**
	 * Does nothing while no mirror is selected.
	 */
	private void _displayCurrentSelectedLenInfo() {
		if (m_CurrentSelectedMirror != null) {
			String info = "Current Selected Mirror : "
					+ m_CurrentSelectedMirror.getDisplayedName();
			this.showStatus(info);
		}
	}

	/**
	 * Pairs a mirror with its drawing state: the position number is fixed in _init, while the tile
	 * centre, label centre and tile size are rewritten on every paint.
	 */
	private class PolychroicWrapper {
		private final ICPolychroicMirror m_Mirror;

		private Point m_LabelCenter;

		private Point m_MirrorCenterPoint;

		private int m_MirrorPosition = 0;

		private int m_MirrorDisplaySize = 0;

		public PolychroicWrapper(ICPolychroicMirror colorMirror) {
			m_Mirror = colorMirror;
		}

		public ICPolychroicMirror getMirror() {
			return m_Mirror;
		}

		public Point getLabelCenterPoint() {
			return m_LabelCenter;
		}

		public void setLabelCenterPoint(Point labelCenterPoint) {
			m_LabelCenter = labelCenterPoint;
		}

		public Point getMirrorCenterPoint() {
			return m_MirrorCenterPoint;
		}

		public void setMirrorCenterPoint(Point mirrorCenterPoint) {
			m_MirrorCenterPoint = mirrorCenterPoint;
		}

		public int getMirrorDisplaySize() {
			return m_MirrorDisplaySize;
		}

		public void setMirrorDisplaySize(int displaySize) {
			m_MirrorDisplaySize = displaySize;
		}

		public int getMirrorPosition() {
			return m_MirrorPosition;
		}

		public void setMirrorPosition(int position) {
			m_MirrorPosition = position;
		}

		/**
		 * Hit test on the tile square, edges included: a centre of (100,50) and size 40 accepts x
		 * from 80 to 120 and y from 30 to 70. The centre point is only set by a paint, so this
		 * needs at least one paint first.
		 */
		public boolean mouseInsideMirrorIcon(int x, int y) {
			boolean retval = false;
			int tolerance = m_MirrorDisplaySize / 2;
			int x1 = m_MirrorCenterPoint.x - tolerance;
			int x2 = m_MirrorCenterPoint.x + tolerance;
			int y1 = m_MirrorCenterPoint.y - tolerance;
			int y2 = m_MirrorCenterPoint.y + tolerance;
			if (x >= x1 && x <= x2 && y >= y1 && y <= y2) {
				retval = true;
			}
			return retval;
		}
	}

	/**
	 * Draws the wheel and turns mouse movement and clicks into status text and selection changes.
	 */
	private class PaintingComponent extends JComponent implements
			MouseListener, MouseMotionListener {

		private Point[] m_PossiblePosition = null;;

		/**
		 * Label points sit on a circle a quarter of the wheel radius, one per slot, with slot 0 at
		 * the top.
		 */
		private Point[] m_LabelPosition = null;

		/**
		 * Tile centres on a circle of 0.65 times the wheel radius, indexed by slot.
		 */
		private Point[] m_LenCenterPosition = null;;

		public PaintingComponent() {
			super();
			this
					.setPreferredSize(new Dimension(260,
							260));
			// The three arrays hold one point per wrapper, so the wrapper array has to be built
			// before this constructor runs.
			int possibleDuplicator = PolychroicSelectionPanel.this.m_PolychroicWrapperList.length;
			m_PossiblePosition = new Point[possibleDuplicator];
			m_LabelPosition = new Point[possibleDuplicator];
			m_LenCenterPosition = new Point[possibleDuplicator];
			m_AC = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					m_Alpha);
			m_LenLabelFont = IUIResources
					.getStandardFont(IUIResources.StandardFont.BOLD_M2);
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}

		/**
		 * Set while a ShiftToSelectedLenThread is applying a selection; clicks made in that time
		 * are ignored.
		 */
		private boolean m_InfoIsInUpdatingProcess = false;

		/**
		 * Layers are drawn back to front, so the tiles land on top of the frame and hub; a
		 * zero-sized component draws nothing.
		 */
		protected void paintComponent(Graphics g) {
			int width = this.getWidth();
			int height = this.getHeight();
			if (width > 0 && height > 0) {
				int widthCenterPoint = width / 2;
				int heightCenterPoint = height / 2;
				// Using the smaller side keeps the wheel circular and fully inside a non-square
				// component.
				int smallest = (width < height) ? width : height;
				Graphics2D g2 = (Graphics2D) g;
				GuiUtil.antiAlias(g2);

				// draw background
				g2.setColor(m_BGColor);
				g2.fillRect(0, 0, width, height);

				// draw whole bg frame
				_drawWheelFrame(g2, widthCenterPoint, heightCenterPoint,
						smallest);

				// draw arrow
				_drawArrow(g2, widthCenterPoint, heightCenterPoint, smallest);

				// draw center point
				_drawCenterPoint(g2, widthCenterPoint, heightCenterPoint,
						smallest);

				// calculate and draw polychroic mirrors according to current
				// selected polychroic
				_drawMirrors(g2, widthCenterPoint, heightCenterPoint, smallest);
			}
		}

		private final int m_Padding = 10;

		private final Color m_WheelFrameBgColor = new Color(201, 199, 198);

		private final Color m_WheelFrameMarginColor = new Color(155, 155, 155);

		private final int m_WheelFrameMargin = 4;

		/**
		 * At 260 px the outer disk is 240 wide and the inner disk 232, which leaves a 4 px grey
		 * rim.
		 */
		private void _drawWheelFrame(Graphics2D g2, int wc, int hc, int small) {
			g2.setColor(m_WheelFrameMarginColor);
			small = small - m_Padding * 2;
			g2.fillOval(wc - small / 2, hc - small / 2, small, small);
			g2.setColor(m_WheelFrameBgColor);
			small = small - m_WheelFrameMargin * 2;
			g2.fillOval(wc - small / 2, hc - small / 2, small, small);
		}

		private final int m_ArrawWidth = 8;

		/**
		 * An 8 px wide triangle runs from the top edge down to its tip at the padding line,
		 * pointing at slot 0 where the selected tile is placed.
		 */
		private void _drawArrow(Graphics2D g2, int wc, int hc, int small) {
			g2.setColor(m_ArrowColor);
			GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			gp.moveTo(wc, m_Padding);
			gp.lineTo(wc - m_ArrawWidth / 2, 0);
			gp.lineTo(wc + m_ArrawWidth / 2, 0);
			gp.closePath();
			g2.fill(gp);
		}

		private final Color m_MirrorBgColor = new Color(255, 204, 102);

		private final Color m_EmptyMirrorBgColor = Color.LIGHT_GRAY.brighter();

		private final Color m_ArrowColor = Color.RED;

		private final Color m_CenterPointBgColor = new Color(180, 180, 180);

		private int m_CenterPointLength = m_Padding;

		private final Color m_CenterPointSecondBgColor = new Color(102, 102,
				102);

		private final Stroke m_CenterPointStroke = new BasicStroke(1f);

		private Font m_LenLabelFont = null;

		private final float m_Alpha = 0.5f;

		private AlphaComposite m_AC = null;

		private final Color m_BGColor = Color.WHITE;

		private void _drawCenterPoint(Graphics2D g2, int wc, int hc, int small) {
			// The hub diameter is 70% of the wheel radius: at 260 px it is (240 / 2) * 0.7 = 84,
			// and the inner dark disk is 42.
			m_CenterPointLength = (int) (((small - m_Padding * 2) / 2.0d) * 0.7d);
			int size = m_CenterPointLength;
			g2.setColor(m_CenterPointBgColor);
			int x = wc - size / 2;
			int y = hc - size / 2;
			g2.fillOval(x, y, size, size);
			g2.setStroke(m_CenterPointStroke);
			g2.setColor(Color.GRAY);
			g2.drawOval(x, y, size, size);

			g2.setColor(m_CenterPointSecondBgColor);
			size = m_CenterPointLength / 2;
			x = wc - size / 2;
			y = hc - size / 2;
			g2.fillOval(x, y, size, size);
			g2.setColor(Color.GRAY);
			g2.drawOval(x, y, size, size);

		}

		/**
		 * Positions are recomputed first so that every wrapper's points match the current size and
		 * selection. A wrapper whose displayed name is null gets no tile and no number.
		 */
		private void _drawMirrors(Graphics2D g2, int wc, int hc, int small) {
			_calculatePosition(wc, hc, small);
			int x = 0;
			int y = 0;
			for (int counter = 0; counter < m_PolychroicWrapperList.length; counter++) {
				g2.setColor(Color.GRAY.darker());
				String lenLabel = m_PolychroicWrapperList[counter].getMirror()
						.getDisplayedName();
				if (lenLabel != null) {
					Point lenCenter = m_PolychroicWrapperList[counter]
							.getMirrorCenterPoint();
					int diameter = m_PolychroicWrapperList[counter]
							.getMirrorDisplaySize();
					x = lenCenter.x - diameter / 2;
					y = lenCenter.y - diameter / 2;
					// The darker full-size square shows as a thin border around the 95% fill drawn
					// over it.
					g2.fillRect(x, y, diameter, diameter);

					// draw mirror
					diameter = (int) (diameter * 0.95d);
					x = lenCenter.x - diameter / 2;
					y = lenCenter.y - diameter / 2;
					if (m_PolychroicWrapperList[counter].getMirror().getName() != null) {
						g2.setColor(m_MirrorBgColor);
					} else {
						g2.setColor(m_EmptyMirrorBgColor);
					}
					g2.fillRect(x, y, diameter, diameter);

					// draw name
					g2.setColor(Color.BLACK.darker());
					g2.setFont(m_LenLabelFont);
					FontRenderContext frc = g2.getFontRenderContext();
					TextLayout layout = new TextLayout(lenLabel, m_LenLabelFont,
							frc);
					// Half the text bounds are subtracted from x and added to the baseline y,
					// which centres the name in the tile.
					x = lenCenter.x - (int) (layout.getBounds().getWidth() / 2d);
					y = lenCenter.y
							+ (int) (layout.getBounds().getHeight() / 2d);
					g2.drawString(lenLabel, x, y);

					// draw label number
					lenCenter = m_PolychroicWrapperList[counter]
							.getLabelCenterPoint();
					g2.setColor(Color.BLUE.darker());
					Font f = IUIResources
							.getStandardFont(IUIResources.StandardFont.DEFAULT);
					g2.setFont(f);
					g2.setStroke(m_CenterPointStroke);
					// The slot number is drawn nearer the hub, at the label point computed for
					// this wrapper's slot.
					lenLabel = ""
							+ PolychroicSelectionPanel.this.m_PolychroicWrapperList[counter]
									.getMirrorPosition();
					layout = new TextLayout(lenLabel, f, frc);
					x = (int) (lenCenter.x - layout.getBounds().getWidth() / 2d);
					y = (int) (lenCenter.y + layout.getBounds().getHeight() / 2.0d);
					g2.drawString(lenLabel, x, y);
				}

			}
		}

		private void _calculatePosition(int wc, int hc, int small) {
			// Example, 260 px and four slots: radius 120, label circle 30, tile circle 78, tile
			// size 48.
			small = small - m_Padding * 2;
			double radius = small / 2.0d;

			double labelRadius = radius / 4.0d;
			double mirroRadius = radius * .65d;
			int lenSize = (int) (radius * 0.4d);

			int counter = PolychroicSelectionPanel.this.m_PolychroicWrapperList.length;
			if (counter > 0) {
				// Slots are spaced evenly from -π/2, the top of the component since y grows
				// downward, going clockwise. In the example slot 0 is centred at (130,52) and slot
				// 1 at (208,130); casts to int truncate toward zero.
				double alpha = (2.0d * Math.PI) / counter;
				double beta = -Math.PI / 2.0d;
				double theta = beta;
				double x;
				double y;
				int centerX = wc;
				int centerY = hc;
				for (int counter2 = 0; counter2 < counter; counter2++) {
					theta = beta + (counter2 * alpha);
					x = radius * Math.cos(theta);
					y = radius * Math.sin(theta);
					m_PossiblePosition[counter2] = new Point((int) (x) + centerX,
							(int) (y) + centerY);

					// label position
					x = labelRadius * Math.cos(theta);
					y = labelRadius * Math.sin(theta);
					m_LabelPosition[counter2] = new Point((int) (x) + centerX,
							(int) (y) + centerY);

					// len center position
					x = mirroRadius * Math.cos(theta);
					y = mirroRadius * Math.sin(theta);
					m_LenCenterPosition[counter2] = new Point((int) (x) + centerX,
							(int) (y) + centerY);
				}

				// shift to position
				for (int i = 0; i < counter; i++) {
					// Wrapper i goes to slot (i - selected) mod count, which puts the selected
					// wrapper at slot 0 under the arrow. With four slots and index 2 selected,
					// wrappers 2, 3, 0 and 1 go to slots 0, 1, 2 and 3.
					int shiftIndex = i
							- PolychroicSelectionPanel.this.m_CurrentSelectedMirrorIndex;
					if (shiftIndex < 0) {
						shiftIndex = counter + shiftIndex;
					}
					PolychroicSelectionPanel.this.m_PolychroicWrapperList[i]
							.setMirrorCenterPoint(m_LenCenterPosition[shiftIndex]);
					PolychroicSelectionPanel.this.m_PolychroicWrapperList[i]
							.setLabelCenterPoint(m_LabelPosition[shiftIndex]);
					PolychroicSelectionPanel.this.m_PolychroicWrapperList[i]
							.setMirrorDisplaySize(lenSize);
				}

			}
		}

		public void mousePressed(MouseEvent event) {

		}

		public void mouseDragged(MouseEvent event) {

		}

		public void mouseReleased(MouseEvent event) {

		}

		/**
		 * Hovering a named mirror shows its name and tooltip; hovering an empty tile only clears
		 * the tooltip; moving off every tile restores the current-selection status.
		 */
		public void mouseMoved(MouseEvent event) {
			PolychroicWrapper wrapper = this._getMousePointedLen(
					event.getX(), event.getY());
			if (wrapper != null) {
				ICPolychroicMirror clickedMirror = wrapper.getMirror();
				if (clickedMirror.getName() != null) {
					showStatus(clickedMirror.getDisplayedName());
					this.setToolTipText(clickedMirror.getToolTipsString());
				} else {
					this.setToolTipText(null);
				}
			} else {
				this.setToolTipText(null);
				_displayCurrentSelectedLenInfo();
			}

		}

		/**
		 * The first tile containing the point wins. An empty slot gives a message, the already
		 * selected slot does nothing, and a running scan or an active robotics server refuses the
		 * change with a message.
		 */
		public void mouseClicked(MouseEvent event) {
			if (m_InfoIsInUpdatingProcess) {
				return;
			}
			int x = event.getX();
			int y = event.getY();
			boolean found = false;
			int position = 0;
			for (int counter = 0; counter < PolychroicSelectionPanel.this.m_PolychroicWrapperList.length; counter++) {
				if (PolychroicSelectionPanel.this.m_PolychroicWrapperList[counter]
						.mouseInsideMirrorIcon(x, y)) {
					position = counter;
					found = true;
					break;
				}
			}
			if (found) {
				if (PolychroicSelectionPanel.this.m_PolychroicWrapperList[position]
						.getMirror().getName() != null) {
					if (m_CurrentSelectedMirrorIndex != position) {
						if (ScanManager.getSharedInstance().isScanInProcess()
								|| RoboticsServerSocketManager.isActive()) {
							showStatus("Could not change polychroic, scanner is busy.");
						} else {
							// begin to change polychroic
							try {
								this.setCursor(Cursors.WAIT_CURSOR);
								// The thread is joined at once, so the selection update and
								// listener calls have finished before this handler returns, and
								// the wait cursor covers that whole time.
								ShiftToSelectedLenThread t = new ShiftToSelectedLenThread(
										position);
								t.start();
								t.join();
							} catch (InterruptedException e) {
								Debug
										.warn(this,
												"Polychroic changer thread interrupted",
												e);
							} finally {
								this.setCursor(Cursors.DEFAULT_CURSOR);
							}
						}
					}
				} else {
					String message = "Position "
							+ PolychroicSelectionPanel.this.m_PolychroicWrapperList[position]
									.getMirrorPosition() + " is empty.";
					showStatus(message);
				}
			}
		}

		public void mouseExited(MouseEvent event) {

		}

		public void mouseEntered(MouseEvent event) {

		}

		/**
		 * Uses the same hit test as mouseClicked and returns the first wrapper containing the
		 * point, or null when none does.
		 */
		private PolychroicWrapper _getMousePointedLen(int x, int y) {
			PolychroicWrapper retval = null;
			for (int counter = 0; counter < PolychroicSelectionPanel.this.m_PolychroicWrapperList.length; counter++) {
				if (PolychroicSelectionPanel.this.m_PolychroicWrapperList[counter]
						.mouseInsideMirrorIcon(x, y)) {
					retval = PolychroicSelectionPanel.this.m_PolychroicWrapperList[counter];
					break;
				}
			}
			return retval;
		}

		/**
		 * Applies a selection made by clicking a tile, then notifies the wheel listeners.
		 */
		private class ShiftToSelectedLenThread extends Thread {
			private int m_SelectedIndex = 0;

			public ShiftToSelectedLenThread(int selectedIndex) {
				super();
				m_SelectedIndex = selectedIndex;
			}

			public void run() {
				// Blocks further clicks until the update below is done.
				m_InfoIsInUpdatingProcess = true;
				PolychroicSelectionPanel.this.m_CurrentSelectedMirrorIndex = m_SelectedIndex;
				PolychroicSelectionPanel.this.m_CurrentSelectedMirror = PolychroicSelectionPanel.this.m_PolychroicWrapperList[m_SelectedIndex]
						.getMirror();
				_displayCurrentSelectedLenInfo();
				PolychroicSelectionPanel.this.m_PaintingComponent.repaint();
				// Fires only when notification is enabled and listeners exist; the event carries
				// the panel and the newly selected mirror.
				if (PolychroicSelectionPanel.this.m_NotifyOtherGuy
						&& PolychroicSelectionPanel.this.m_EventListeners != null
						&& PolychroicSelectionPanel.this.m_EventListeners.size() > 0) {
					PolychroicWheelEvent event = new PolychroicWheelEvent(
							PolychroicWheelEvent.EID_NEW_POLYCHROIC_SELECTED,
							PolychroicSelectionPanel.this,
							PolychroicSelectionPanel.this.m_CurrentSelectedMirror);
					_notifyEvent(event);
				}
				m_InfoIsInUpdatingProcess = false;
			}
		}

	}

}
