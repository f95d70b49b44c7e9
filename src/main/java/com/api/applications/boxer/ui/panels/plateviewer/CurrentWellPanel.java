package com.api.applications.boxer.ui.panels.plateviewer;

import com.api.applications.boxer.managers.PlateViewerManager;
import com.api.applications.boxer.ui.components.userdefined.ToggleActionButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IPlateViewerUI;
import com.api.applications.smanager.data.ThumbnailInfo;
import com.api.framework.swing.SwingWorker;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.events.ImageAcquirationEvent;
import com.api.icsconnector.events.ImageAcquirationEventListener;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.ImageUtil;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.readers.MemoryImageReader;
import com.api.iwl.util.DataTypeCastUtil;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** This class is used for the user interface to show the current well.
 *
 */

public class CurrentWellPanel
    extends JPanel
	implements ImageAcquirationEventListener
{

	private BoxerAppWindow m_MainFrame = null;
	private ChannelSetupInfo m_PreviewChannel = null;
	private PlateViewerManager m_PlateViewerManager = null;

	private PaintingComponent m_PaintingComponent = null;
    private final JLabel m_WellLabel;
    private final ToggleActionButton m_PauseButton;

    private WellInfo m_CurrentUsedWell = null;
	private WellInfo m_CurrentScannedWell = null;
	private double m_DefaultCenterPositionX = 0;
	private double m_DefaultCenterPositionY = 0;
	private double m_ShiftPositionX = 0.0;
	private double m_ShiftPositionY = 0.0;

	private double m_WellSpacingX;
	private double m_WellSpacingY;

	private int m_WellStart_X_InCanvas = 0;
	private int m_WellStart_Y_InCanvas = 0;

	private int m_WellWidthInCanvas = 0;
	private int m_WellHeightInCanvas = 0;

	private Vector<CCDPanelInfo> m_PanelInfoList = null;

	private BufferedImage[] m_FieldImageHolderList = null;
	private PlanarImage[] m_PlanarImageHolderList = null;
	private PlanarImage[] m_ThumbnailHolderList = null;

	private int m_DisplayMin = 0;
	private int m_DisplayMax = 255;

	//=============================================================================

	/** Constructor
	 *
	 * @param mainFrame is a BoxerAppWindow instance, representing the main window.
	 * @param plateViewer is a IPlateViewerUI instance, representing the plate viewer UI.
	 */
    public CurrentWellPanel(BoxerAppWindow mainFrame, IPlateViewerUI plateViewer)
    {
        super();

		m_MainFrame = mainFrame;
        m_PlateViewerManager = PlateViewerManager.getSharedInstance();

        setPreferredSize(new Dimension(200, 224));
        setLayout(new BorderLayout());
        setBorder(GuiUtil.etchedBorder);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setBorder(GuiUtil.loweredbevelBorder);
		m_PaintingComponent = new PaintingComponent();
		bottomPanel.add(m_PaintingComponent, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.CENTER);

        m_WellLabel = new JLabel();
		m_WellLabel.setText(null);

        m_PauseButton = new ToggleActionButton("Pause");
        m_PauseButton.setEnabled(false);
		Dimension preferredSize = new Dimension(75, UIUtility.getDefaultWidgetHeight());
		m_PauseButton.setPreferredSize(preferredSize);
		m_PauseButton.setMinimumSize(preferredSize);
		m_PauseButton.setMaximumSize(preferredSize);
		m_PauseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
                if (m_PauseButton.isSelected()) {
                    m_PauseButton.setText("Continue");
                } else {
                    m_PauseButton.setText("Pause");
                    // Leaving pause clears the captured field images, so panels from the paused
                    // well are not drawn over the currently scanned well. Before a well has
                    // started, the holder arrays and m_CurrentScannedWell may still be null, as
                    // they are set by EID_START_SCAN_NEW_WELL.
                    for (int index = 0; index < (m_FieldImageHolderList != null ? m_FieldImageHolderList.length : 0); index ++) {
                        m_FieldImageHolderList[index] = null;
                    }
                    m_WellLabel.setText(m_CurrentScannedWell != null ? m_CurrentScannedWell.getWellID() : null);
                    m_PaintingComponent.repaint();
                }
			}
		});

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());
		topPanel.add(m_WellLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		topPanel.add(m_PauseButton, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(topPanel, BorderLayout.NORTH);

        Debug.info(this, "Finished creating InternalFrame " + this.getClass().getName());
    }

    /** This method gets called when the status of the image acquisition changes (Interface ImageAcquirationEventListener)
     *
     * @param event is a ImageAcquirationEvent instance,
     *        representing the event which has occurred.
     */
    public void imageAcquirationStatusChanged(final ImageAcquirationEvent event)
    {
		long clock = System.currentTimeMillis();
        // Only scan type 3 is handled; events of every other scan type are ignored.
        if (event.getScanType() == ImageAcquirationEvent.SCAN_TYPE_PLATE_SCAN) {
            if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_STARTED) {
                m_PauseButton.setEnabled(true);
				m_PreviewChannel = m_PlateViewerManager.getPreviewChannel();
            } else if (event.getEventID() == ImageAcquirationEvent.EID_START_SCAN_NEW_WELL) {
				m_CurrentScannedWell = event.getCurrentWellInfo();
				SwingWorker worker = new SwingWorker()
				{
					public Object construct()
					{
						// Updating information for the current well
						if (!m_PauseButton.isSelected() && m_CurrentScannedWell != null) {
							m_WellLabel.setText(m_CurrentScannedWell.getWellID());
						}
						// This runs on the worker thread, so the panel list and the holder arrays
						// are replaced off the event-dispatching thread.
						setCurrentWellInfo(m_CurrentScannedWell);
						return null;
					}

					//Runs on the event-dispatching thread.
					public void finished()
					{
						m_PaintingComponent.repaint();
					}
				};
				// Well updates are skipped while the panel is not showing. This means
				// m_PanelInfoList and the holder arrays keep the previous well's layout until the
				// next visible well start.
				if (isVisible() && isShowing())
					worker.start();
            } else if (event.getEventID() == ImageAcquirationEvent.EID_PANEL_IMAGE_RECEIVED) {
				// check if the frame is visible
				if (isVisible() && isShowing())
				{
					// getting image
					SwingWorker worker = new SwingWorker()
					{
						public Object construct()
						{
							ScannerImage image = ScanManager.getSharedInstance().getScannerImage();
							// We are only interested in the mono particular channel
							if (m_PreviewChannel != null && image.getChannelIndex() == m_PreviewChannel.getChannelIndex() && !m_PauseButton.isSelected())
							{
								CCDPanelInfo panelInfo = null;
								// index starts as the scanner's field index. Once a matching panel
								// is found, it is reused as that panel's position in
								// m_PanelInfoList, which is the slot used in all three holder
								// arrays.
								int index = image.getFieldIndex();
								for (int i = 0; i < m_PanelInfoList.size(); i ++) {
									if (m_PanelInfoList.elementAt(i).getFieldIndex() == index) {
										panelInfo = m_PanelInfoList.elementAt(i);
										index = i;
										break;
									}
								}
								// Images whose field index matches no panel of the current well
								// are dropped silently.
								if (panelInfo != null) {
									// Panel size in canvas pixels is the canvas well size times
									// panel size over well spacing. For example, 100 px × 500 µm /
									// 9000 µm rounds to 6 px. These values match the rectangle
									// drawn in paintComponent, so the thumbnail fills its outline.
									int canvasPanelWidth = (int)Math.round(m_WellWidthInCanvas * panelInfo.getCCDPanelWidth() / m_WellSpacingX);
									int canvasPanelHeight = (int)Math.round(m_WellHeightInCanvas * panelInfo.getCCDPanelHeight() / m_WellSpacingY);
									m_FieldImageHolderList[index] = ImageUtil.createThumbnailImage(image, canvasPanelWidth, canvasPanelHeight, -1, null);

									try
									{
										m_ThumbnailHolderList[index] = _processRawDataFromScanner(image, canvasPanelWidth, canvasPanelHeight, ICScanner.getSharedInstance().getCamera().getMaxDigitalValue());
										ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
										thumbnailInfo.setThumbnail(m_ThumbnailHolderList[index]);
										m_PlanarImageHolderList[index] = thumbnailInfo.getRescaledThumbnail(m_DisplayMin, m_DisplayMax);
									}
									catch (Exception e)
									{
										Debug.warn(CurrentWellPanel.this, "Unable to rescale image thumbnail", e);
									}
								}
							}
							return null;
						}

						//Runs on the event-dispatching thread.
						public void finished()
						{
							m_PaintingComponent.repaint();
						}
					};
					// When this runs on the event-dispatching thread, the worker steps are run
					// inline, in order, so the repaint follows the update without another thread.
					if (SwingUtilities.isEventDispatchThread())
					{
						worker.construct();
						worker.finished();
					}
					else
						worker.start();
				}
            } else if (event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FINISHED || event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_FAILED || event.getEventID() == ImageAcquirationEvent.EID_PLATE_SCAN_CANCELLED) {
				m_PauseButton.setSelected(false);
                m_PauseButton.setEnabled(false);
                m_PauseButton.setText("Pause");
                m_WellLabel.setText(null);
                m_PaintingComponent.repaint();
			}
		}
		clock = System.currentTimeMillis() - clock;
		// Only events that take more than 2 ms are logged.
		if (clock > 2.0)
			Debug.info(this, " event "+ event.getEventID() + ", dt=" + clock);
    }

	/** Sets display range.
	 *
	 * @param min specifies minimum of display range.
	 * @param max specifies maximum of display range.
	 */
	public void setDisplayRange(int min, int max)
	{
		m_DisplayMin = min;
		m_DisplayMax = max;

	    try
	    {
		    for (int index=0; index<(m_FieldImageHolderList != null ? m_FieldImageHolderList.length : 0); index++)
		    {
			    // Only panels that already have a captured image are rescaled to the new range;
			    // the others are redrawn once their next image arrives.
			    if (m_FieldImageHolderList[index] != null)
			    {
				    ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
				    thumbnailInfo.setThumbnail(m_ThumbnailHolderList[index]);
				    m_PlanarImageHolderList[index] = thumbnailInfo.getRescaledThumbnail(m_DisplayMin, m_DisplayMax);
			    }
		    }
	    }
     	catch (Exception e)
	    {
		    Debug.warn(this, "Unable to set display range", e);
	    }
	}

	/** Sets current used well information.
	 *
	 * @param currentUsedWell represents current well information.
	 */
	public void setCurrentWellInfo(WellInfo currentUsedWell)
	{
		m_CurrentUsedWell = currentUsedWell;

		// A null well leaves the previous spacing, panel list and arrays in place.
		if (m_CurrentUsedWell != null)
		{
			m_WellSpacingX = m_CurrentUsedWell.getWellSpacingX_um();
			m_WellSpacingY = m_CurrentUsedWell.getWellSpacingY_um();

			// The shift is how far the real well center is from its nominal center. paintComponent
			// adds it back so that panels are drawn at their actual offset.
			m_ShiftPositionX = m_CurrentUsedWell.getCenterPositionX_um() - m_CurrentUsedWell.getNominalCenterPositionX_um();
			m_ShiftPositionY = m_CurrentUsedWell.getCenterPositionY_um() - m_CurrentUsedWell.getNominalCenterPositionY_um();

			// Making a copy of the CCD panel positions, relative to the
			// center position of the real well

			m_PanelInfoList = new Vector<>();

			// Panel positions are cloned and made relative to the real well center, so the well's
			// own CCDPanelInfo objects are never modified.
			for (CCDPanelInfo panelInfo : m_CurrentUsedWell.getCCDPanelVector())
			{
				CCDPanelInfo localInfo = panelInfo.clone();
				localInfo.setPanelCenterPositionX(localInfo.getPanelCenterPositionX() - m_CurrentUsedWell.getCenterPositionX_um());
				localInfo.setPanelCenterPositionY(localInfo.getPanelCenterPositionY() - m_CurrentUsedWell.getCenterPositionY_um());
				m_PanelInfoList.add(localInfo);
			}

			// All three holder arrays are sized to the panel count, so a panel index is valid in
			// each of them. They are recreated empty for every new well.
			m_FieldImageHolderList = new BufferedImage[m_PanelInfoList.size()];
			m_PlanarImageHolderList = new PlanarImage[m_PanelInfoList.size()];
			m_ThumbnailHolderList = new PlanarImage[m_PanelInfoList.size()];
		}
	}

	/** This method gives the information on the current well. For debugging purposes.
	 *
	 */
	public void showInfo()
	{
		System.out.println("m_DefaultCenterPositionX = " + m_DefaultCenterPositionX);
		System.out.println("m_DefaultCenterPositionY = " + m_DefaultCenterPositionY);
		System.out.println("m_ShiftPositionX         = " + m_ShiftPositionX);
		System.out.println("m_ShiftPositionY         = " + m_ShiftPositionY);
		System.out.println("m_WellSpacingX           = " + m_WellSpacingX);
		System.out.println("m_WellSpacingY           = " + m_WellSpacingY);
		System.out.println("m_WellStart_X_InCanvas   = " + m_WellStart_X_InCanvas);
		System.out.println("m_WellStart_Y_InCanvas   = " + m_WellStart_Y_InCanvas);
		System.out.println("m_WellWidthInCanvas      = " + m_WellWidthInCanvas);
		System.out.println("m_WellHeightInCanvas     = " + m_WellHeightInCanvas);
		System.out.println();

		for (int index = 0; index < m_PanelInfoList.size(); index ++)
		{
			m_PanelInfoList.elementAt(index).showInfo();
			System.out.println();
		}
	}

	/** This class is used for painting the well.
	 *
	 */

	private class PaintingComponent
		extends JComponent
	{

		private Color m_WellBgColor = null;
		private Color m_FrameColor = null;
		private final Stroke m_CCDPanelStroke;
		private final Color m_CCDPanelColor;
		private final int m_Gap = 1;

		//=============================================================================

		/** Constructor of painting component
		 *
		 * <br>
		 *
		 */
		public PaintingComponent()
		{
			m_WellBgColor = new Color(200, 200, 200);
			m_FrameColor = Color.GRAY.darker();
			m_CCDPanelStroke = new BasicStroke((float)1.0, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
			m_CCDPanelColor = Color.PINK.darker();
		}

		//=============================================================================

		/** This method paints the well panel.
		 *
		 * @param graphics represents the Graphics instance.
		 *
		 */
		protected void paintComponent(Graphics graphics)
		{
			Graphics2D g2 = (Graphics2D)graphics;
			GuiUtil.antiAlias(g2);

			int w1 = this.getWidth();
			int h1 = this.getHeight();
			int xp1 = w1/2;
			int yp1 = h1/2;
			w1 -= 2*m_Gap;
			h1 -= 2*m_Gap;

			if ((w1 > 0) && (h1 > 0) && (m_CurrentUsedWell != null))
			{
				// The well is fitted inside the canvas while keeping the well spacing's aspect
				// ratio, and it is centred along the axis that has room to spare. For example, on
				// a 198×198 canvas with 9000×4500 µm spacing, the well is 198×99 px starting at y
				// = 50.
				double r1 = (double)w1/h1;
				double r2 = m_WellSpacingX/m_WellSpacingY;

				if (r1 >= r2)
				{
					m_WellHeightInCanvas = h1;
					m_WellWidthInCanvas = (int)Math.round(r2*m_WellHeightInCanvas);

					m_WellStart_X_InCanvas = (w1 - m_WellWidthInCanvas)/2 + m_Gap;
					m_WellStart_Y_InCanvas = m_Gap;
				}
				else
				{
					m_WellWidthInCanvas = w1;
					m_WellHeightInCanvas = (int)Math.round((double)m_WellWidthInCanvas/r2);

					m_WellStart_X_InCanvas = m_Gap;
					m_WellStart_Y_InCanvas = (h1 - m_WellHeightInCanvas)/2 + m_Gap;
				}

				int w2 = (int)Math.round((double)m_WellWidthInCanvas*m_CurrentUsedWell.getInternalWellWidth_um()/m_CurrentUsedWell.getWellSpacingX_um());
				int h2 = (int)Math.round((double)m_WellHeightInCanvas*m_CurrentUsedWell.getInternalWellHeight_um()/m_CurrentUsedWell.getWellSpacingY_um());
				int xp2 = xp1 - w2/2;
				int yp2 = yp1 - h2/2;

				// shape 0 is drawn as a circular well
				if (m_CurrentUsedWell.getWellShape() == WellInfo.WELL_SHAPE_CIRCULAR)
				{
					g2.setColor(m_WellBgColor);
					g2.fillOval(xp2, yp2, w2, h2);
					g2.setColor(m_FrameColor);
					g2.drawOval(xp2, yp2, w2, h2);
				}
				else
				{
					g2.setColor(m_WellBgColor);
					g2.fillRect(xp2, yp2, w2, h2);
					g2.setColor(m_FrameColor);
					g2.drawRect(xp2, yp2, w2, h2);
				}

				if (m_PanelInfoList != null)
				{
					Point2D.Float centerPoint;
					g2.setStroke(m_CCDPanelStroke);

					for (int index = 0; index < m_PanelInfoList.size(); index ++)
					{
						CCDPanelInfo panelInfo = m_PanelInfoList.elementAt(index);
						// This is the well coordinate of the canvas centre. Adding each panel's
						// offset from the well centre to it, plus the shift, places the panels
						// around the drawn well.
						centerPoint = _canvasToWellPosition(xp1, yp1);

						m_DefaultCenterPositionX = centerPoint.x;
						m_DefaultCenterPositionY = centerPoint.y;

						Point point = _wellToCanvasPosition(panelInfo.getPanelCenterPositionX() + m_DefaultCenterPositionX + m_ShiftPositionX, panelInfo.getPanelCenterPositionY() + m_DefaultCenterPositionY + m_ShiftPositionY);

						int canvasPanelWidth = (int)Math.round(m_WellWidthInCanvas*panelInfo.getCCDPanelWidth()/m_WellSpacingX);
						int canvasPanelHeight = (int)Math.round(m_WellHeightInCanvas*panelInfo.getCCDPanelHeight()/m_WellSpacingY);

						g2.setColor(m_CCDPanelColor);
						// The image is drawn only when both the raw thumbnail and its rescaled
						// copy exist. The length check guards against holder arrays from a
						// different well than m_PanelInfoList.
						if (m_FieldImageHolderList != null && (index < m_FieldImageHolderList.length) && (m_FieldImageHolderList[index] != null) && (m_PlanarImageHolderList[index] != null))
							g2.drawImage(m_PlanarImageHolderList[index].getAsBufferedImage(), point.x - canvasPanelWidth / 2, point.y - canvasPanelHeight / 2, null);

						g2.drawRect(point.x - canvasPanelWidth / 2, point.y - canvasPanelHeight / 2, canvasPanelWidth, canvasPanelHeight);
					}
				}
			}
		}

		/** This method converts a pixel position of particular canvas to the well position.
		 *
		 * @param xp represents the X position in pixels.
		 * @param yp represents the Y position in pixels.
		 *
		 * @return an instance of Point2D.Float, representing the position in the well.
		 *
		 */
		private Point2D.Float _canvasToWellPosition(int xp, int yp)
		{
			Point2D.Float point = new Point2D.Float();
			int xw = xp - m_WellStart_X_InCanvas;
			// Well Y grows upward unless the main window inverts the Y axis. _wellToCanvasPosition
			// must apply the same rule so that the two conversions stay inverse to each other.
			int yw = m_WellHeightInCanvas - (yp - m_WellStart_Y_InCanvas);
			if (m_MainFrame.isYAxisInverted())
				yw = yp - m_WellStart_Y_InCanvas;

			point.setLocation(xw*m_WellSpacingX/m_WellWidthInCanvas, yw*m_WellSpacingY/m_WellHeightInCanvas);
			return point;
		}

		/** This method converts a well position to the pixel position of particular canvas.
		 *
		 * @param xw represents the X position in the well.
		 * @param yw represents the Y position in the well.
		 *
		 * @return an instance of Point object, representing the XY position in a canvas.
		 *
		 */
		private Point _wellToCanvasPosition(double xw, double yw)
		{
			Point point = new Point();
			double val1 = xw*m_WellWidthInCanvas/m_WellSpacingX;
			double val2 = yw*m_WellHeightInCanvas/m_WellSpacingY;
			int xp = (int)Math.round(val1 + m_WellStart_X_InCanvas);
			// The canvas Y axis is flipped here to match _canvasToWellPosition: a well Y of 0 maps
			// to the bottom of the drawn well.
			int yp = (int)Math.round(m_WellHeightInCanvas - val2 + m_WellStart_Y_InCanvas);
			if (m_MainFrame.isYAxisInverted())
				yp = (int)Math.round(val2 + m_WellStart_Y_InCanvas);
			point.setLocation(xp, yp);
			return point;
		}
	}

	/** This method performs raw data from the scanner into a RenderedImage. It invokes the following ways:
	 *  <ul>
	 *  <li>Reading byte of data from the scanner.
	 *  <li>Creating the PlanarImage from the byte array.
	 *  </ul>
	 *
	 *  @param m_ScannerImage is the ScannerImage holding the raw data.
	 *  @param width is a int representing the width of rendered image.
	 *  @param height is a int representing the height of rendered image.
	 *  @param maxAdcVal is a int representing the maximum ADC value of rendered image.
	 *
	 *  @return a PlanarImage after processing from raw data, or null if it could not be created.
	 */
	private PlanarImage _processRawDataFromScanner(ScannerImage m_ScannerImage, int width, int height, int maxAdcVal)
	{
		ByteArrayIOSwapped reader = new ByteArrayIOSwapped();
		int myWidth = m_ScannerImage.getImageWidth();
		// The buffer holds one byte per thumbnail pixel. Its row-major layout (y * width + x) must
		// match what createByteTypeImage expects.
		byte[] data = new byte[width * height];
		PlanarImage dataImage = null;
		byte[] sourceData = ((MemoryImageReader)m_ScannerImage.getDataReaderObject()).getDataBuffer(0, 0, 0);

		int dstIndex = 0, rowStart, srcRow;
		// This is float division, so a maxAdcVal below 255 scales values up rather than truncating
		// the factor to zero.
		float convFactor = (float)255 / maxAdcVal;
		float aspectRatio = ((float)myWidth) / width;

		for (int y = 0; y < height; y++) {
			rowStart = y * width;
			// The source row index uses the width ratio for both axes, so vertical sampling
			// assumes the thumbnail keeps the scan's aspect ratio. For example, 1024 source pixels
			// into a 64-pixel thumbnail gives a ratio of 16, so thumbnail row 3 reads source row
			// 48.
			srcRow = (Math.round(y * aspectRatio)) * myWidth;

			for (int x = 0; x < width; x++)
				data[rowStart + x] = DataTypeCastUtil.intToByte(Math.round(reader.readUShort((2 * (srcRow + Math.round(x * aspectRatio))), sourceData) * convFactor));
		}

		try {
			dataImage = ImageUtil.createByteTypeImage(data, width, height);
		} catch (Exception e) {
			Debug.warn("Failed to create thumbnail from scanner image. No thumbnail displayed");
		}

		return dataImage;
	}

}
