/*
 * Draws, over a displayed image of the slide, each well's grid of CCD panel rectangles, outlines
 * of wells that have selected fields, and an optional selection rectangle, converting micrometre
 * slide positions into pixels. drawOverlay records the displayed image's pixel size and offset in
 * fields, and every pixel helper and setSelectionRectangle reads them, so conversions reflect the
 * most recent draw. Panel grids are built either centered on each well by _getCCDPanelVector,
 * which reCenter uses, or by refreshCCDPanelListAfterObjectiveChanged, and are stored back into
 * each WellInfo. The Y-axis orientation reported by the main window flips vertical conversion, row
 * order and well stepping.
 */
package com.api.applications.boxer.ui.overlays;

import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.OffsetPoint;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.iwl.interfacedef.IImageOverlayRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class CCDPanelOverlayRenderer implements IImageOverlayRenderer {
	/**
	 * Consulted on every Y conversion and layout step for whether the Y axis is inverted.
	 */
	private final BoxerAppWindow m_MainFrame;
	private boolean m_Active;
	private PlateTypeConfigInfo m_PlateTypeConfigInfo;
	private Vector<WellInfo> m_CurrentWellInfoList;

	private final Stroke m_WellStroke;
	private final Stroke m_ThinnerWellStroke;
	private final Stroke m_ThinnestWellStroke;

	private final Color m_ActiveWellColor;
	private final Color m_ControlWellColor;
	private final Stroke m_CCDPanelStroke;
	private Color m_CCDPanelColor;
	private final Color m_CCDExcludedPanelColor;
	private final Color m_LowLeftPanelColor;

	/**
	 * Held in pixels, converted when set using the image bounds saved by the latest draw, and
	 * compared against panel rectangles to colour them.
	 */
	private Rectangle m_SelectionRectangle;

	/**
	 * Spacing between neighbouring well centers in um, taken from the plate config and used by
	 * updateWellSpaceInfoForCurrentWellList to lay out centers.
	 */
	private double m_WellSpaceX;
	private double m_WellSpaceY;

	// parameters that are same for all wells
	private double m_PanelSpaceX; // in um
	private double m_PanelSpaceY; // in um
	private int m_CCDPanelRows; // for one well only
	private int m_CCDPanelCols; // for one well only
	private int m_5DImageXBound; // changes when size of the window resized or zoomed in/out
	private int m_5DImageYBound; // changes when size of the window resized or zoomed in/out
	private int m_5DImageXOffset;
	private int m_5DImageYOffset;

	private final double m_SlideWidth; // in um
	private final double m_SlideHeight; // in um

	private ICCamera m_Camera = null;

	/**
	 * Slide size and camera are read once from the shared scanner; the slide size is final, so it
	 * stays fixed for the renderer's lifetime.
	 */
	public CCDPanelOverlayRenderer(BoxerAppWindow mainFrame) {
		super();
		m_Active = true; // by default, active
		m_PlateTypeConfigInfo = null;
		m_CurrentWellInfoList = null;

		m_MainFrame = mainFrame;

		m_WellStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		m_ThinnerWellStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		m_ThinnestWellStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

		m_ActiveWellColor = Color.yellow;
		m_ControlWellColor = Color.blue.darker();
		m_CCDPanelStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
		m_CCDPanelColor = Color.pink.darker();
		m_CCDExcludedPanelColor = Color.black;

		m_LowLeftPanelColor = new Color(0x66, 0, 0x66);

		m_PanelSpaceX = 0;
		m_PanelSpaceY = 0;
		m_CCDPanelRows = 1;
		m_CCDPanelCols = 1;
		m_5DImageXBound = 0;
		m_5DImageYBound = 0;
		m_5DImageXOffset = 0;
		m_5DImageYOffset = 0;

		ICScanner scanner = ICScanner.getSharedInstance();
		ICSlide slide = scanner.getSlide();
		m_Camera = scanner.getCamera();

		m_SlideWidth = slide.getSlideWidth_um();
		m_SlideHeight = slide.getSlideHeight_um();
	}

	public void activate() {
		m_Active = true;
	}

	public void inactivate() {
		m_Active = false;
	}

	public boolean isActive() {
		return m_Active;
	}

	public double getPanelSpaceX() {
		return m_PanelSpaceX;
	}

	public void setPanelSpaceX(double dPanelSpaceX) {
		m_PanelSpaceX = dPanelSpaceX;
	}

	public double getPanelSpaceY() {
		return m_PanelSpaceY;
	}

	public void setPanelSpaceY(double dPanelSpaceY) {
		m_PanelSpaceY = dPanelSpaceY;
	}

	/**
	 * A null colour falls back to the same default the constructor assigns.
	 */
	public void setCCDPanelColor(Color color) {
		if (color == null)
			m_CCDPanelColor = Color.pink.darker();
		else
			m_CCDPanelColor = color;
	}

	public int getCCDPanelRows() {
		return m_CCDPanelRows;
	}

	public void setCCDPanelRows(int nRows) {
		m_CCDPanelRows = nRows;
	}

	public int getCCDPanelCols() {
		return m_CCDPanelCols;
	}

	public void setCCDPanelCols(int nCols) {
		m_CCDPanelCols = nCols;
	}

	public double getWellSpaceX() {
		return m_WellSpaceX;
	}

	public void setWellSpaceX(double dWellSpaceX) {
		m_WellSpaceX = dWellSpaceX;
	}

	public double getWellSpaceY() {
		return m_WellSpaceY;
	}

	public void setWellSpaceY(double dWellSpaceY) {
		m_WellSpaceY = dWellSpaceY;
	}

	/**
	 * Returns the camera's plain panel size, whereas drawing and grid building use the protocol
	 * panel size.
	 */
	public double getCCDPanelWidth() {
		return m_Camera.getPanelWidth_um();
	}

	public double getCCDPanelHeight() {
		return m_Camera.getPanelHeight_um();
	}

	// re-position all wells to their original center positions, and
	// re-construct the CCD panels
	public void reCenter() {
		// Expects the well list and plate config to be set, since both are dereferenced without
		// null checks.
		for (int i = 0; i < m_CurrentWellInfoList.size(); i++) {
			WellInfo wellInfo = m_CurrentWellInfoList.elementAt(i);
			wellInfo.setCenterPositionX_um(wellInfo.getNominalCenterPositionX_um());
			wellInfo.setCenterPositionY_um(wellInfo.getNominalCenterPositionY_um());
			// The rebuilt grid uses this renderer's own row, column and panel-space settings, not
			// the counts stored in the well.
			wellInfo.setCCDPanelVector(_getCCDPanelVector(wellInfo.getCenterPositionX_um(),
			                                              wellInfo.getCenterPositionY_um()));
		}
		m_WellSpaceX = m_PlateTypeConfigInfo.getWellSpacingX_um();
		m_WellSpaceY = m_PlateTypeConfigInfo.getWellSpacingY_um();
	}

	/**
	 * Rewrites well centers as a row-major grid anchored at the first well's current center; e.g.
	 * with 3 columns and spacing 9000, index 4 (row 1, col 1) gets X = x0 + 9000 and Y = y0 - 9000
	 * when not inverted. The list must hold at least rows * columns wells or elementAt throws;
	 * panel vectors are not rebuilt here.
	 */
	public void updateWellSpaceInfoForCurrentWellList() {
		int rows = m_PlateTypeConfigInfo.getRows();
		int cols = m_PlateTypeConfigInfo.getColumns();
		if (m_CurrentWellInfoList != null && m_CurrentWellInfoList.size() > 0) {
			WellInfo wellInfo = m_CurrentWellInfoList.elementAt(0);
			final double dFirstWellPositionX = wellInfo.getCenterPositionX_um();
			final double dFirstWellPositionY = wellInfo.getCenterPositionY_um();
			double dX = dFirstWellPositionX;
			double dY = dFirstWellPositionY;
			for (int r = 0; r < rows; r++) {
				dX = dFirstWellPositionX;
				for (int c = 0; c < cols; c++) {
					wellInfo = m_CurrentWellInfoList.elementAt(r * cols + c);
					wellInfo.setCenterPositionX_um(dX);
					wellInfo.setCenterPositionY_um(dY);
					dX += m_WellSpaceX;
				}
				// Rows step toward larger Y on an inverted axis and toward smaller Y otherwise, so
				// row 0 stays at the top on screen either way.
				if (m_MainFrame.isYAxisInverted()) {
					dY += m_WellSpaceY;
				}
				else {
					dY -= m_WellSpaceY;
				}
			}
		}
	}

	public int getZPriority() {
		return DEFAULT_ZPRIORITY;
	}

	/**
	 * Draws panels in a first pass and well outlines in a second, so outlines sit on top of
	 * panels.
	 */
	public void drawOverlay(Graphics2D g, Rectangle rDisplayedImageInFrameUnits, Rectangle rDisplayedImageInPixelUnits,
							Rectangle rWindowInFrameUnits, double dZoomLevel) {
		if (m_Active) {
			// save parameters
			m_5DImageXBound = rDisplayedImageInPixelUnits.width;
			m_5DImageYBound = rDisplayedImageInPixelUnits.height;
			m_5DImageXOffset = rDisplayedImageInPixelUnits.x;
			m_5DImageYOffset = rDisplayedImageInPixelUnits.y;

			g.setStroke(m_CCDPanelStroke);
			if (m_PlateTypeConfigInfo != null && m_CurrentWellInfoList != null) {
				// In point-list mode only selected fields are drawn, and well outlines are forced
				// to light grey with a 1-pixel stroke.
				boolean bPointList = false;
				AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
				if (null != protocol) {
					bPointList = protocol.isPointList();
				}

				// draw all of ccd panels in wells selected
				for (int i = 0; i < m_CurrentWellInfoList.size(); i++) {
					Vector ccdPanelVector = null;
					WellInfo wellInfo = m_CurrentWellInfoList.elementAt(i);
					ccdPanelVector = wellInfo.getCCDPanelVector();
					for (Object elem : ccdPanelVector) {
						CCDPanelInfo ccdPanelInfo = (CCDPanelInfo) elem;
						// The low-left panel is highlighted only when the well has more than one
						// panel; a single panel takes the normal path.
						if (ccdPanelInfo.isLowLeftPanel() && ccdPanelVector.size() > 1) {
							g.setColor(m_LowLeftPanelColor);
						}
						else {
							final float[] dash = {3.0f};
							BasicStroke dash1 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);

							// Fields that are excluded and not selected get the thinnest stroke;
							// all others get the thinner one.
							g.setStroke(wellInfo.hasExcludedFields()
								        && !wellInfo.isFieldSelected(ccdPanelInfo.getFieldIndex())
										? m_ThinnestWellStroke
										: m_ThinnerWellStroke);
							g.setColor(wellInfo.hasExcludedFields()
								       && !wellInfo.isFieldSelected(ccdPanelInfo.getFieldIndex())
									   ? m_CCDPanelColor
									   : m_CCDPanelColor);
						}
						boolean bSelected = wellInfo.isFieldSelected(ccdPanelInfo.getFieldIndex());
						// Equivalent to drawing every panel unless in point-list mode, where only
						// selected fields are drawn.
						if (!bPointList || (bPointList && bSelected)) {
							_drawCCDPanel(g, ccdPanelInfo, bSelected, bPointList);
						}
					}
				}

				if (m_CurrentWellInfoList != null && m_CurrentWellInfoList.size() > 0) {
					g.setColor(m_ActiveWellColor);
					// The stroke is chosen from the first well's shape only and applied to all
					// wells.
					if (m_CurrentWellInfoList.elementAt(0).getWellShape() == WellInfo.WELL_SHAPE_CIRCULAR) {
						g.setStroke(m_WellStroke);
					}
					else {
						g.setStroke(m_ThinnerWellStroke);
					}

					// draw wells selected (entire well is selected or a field in the well is selected)
					// non-selected wells are not drawn
					for (int i = 0; i < m_CurrentWellInfoList.size(); i++) {
						WellInfo wellInfo = m_CurrentWellInfoList.elementAt(i);
						if (wellInfo.hasSelectedFields()) {
							// A control well type supplies its own colour; otherwise the active
							// yellow is used.
							g.setColor(wellInfo.getControlWellType() != null ? wellInfo.getControlWellType().getColor()
									: m_ActiveWellColor);
							if (bPointList) {
								g.setColor(Color.LIGHT_GRAY);
								g.setStroke(new BasicStroke(1));
							}
							_drawSelectedWell(g, wellInfo, rDisplayedImageInPixelUnits.x, rDisplayedImageInPixelUnits.y,
							                  rDisplayedImageInPixelUnits.width, rDisplayedImageInPixelUnits.height);
						}
					}
				}
			}

			// Drawn last, in white, so it appears above panels and wells; it is already in pixel
			// units.
			if (m_SelectionRectangle != null) {
				g.setColor(Color.WHITE);
				g.drawRect(m_SelectionRectangle.x, m_SelectionRectangle.y, m_SelectionRectangle.width,
				           m_SelectionRectangle.height);
			}
		}
	}

	/**
	 * A null config resets both well spacings to 0.
	 */
	public void setPlateTypeConfigInfo(PlateTypeConfigInfo configInfo) {
		m_PlateTypeConfigInfo = configInfo;
		m_WellSpaceX = (m_PlateTypeConfigInfo != null) ? m_PlateTypeConfigInfo.getWellSpacingX_um() : 0;
		m_WellSpaceY = (m_PlateTypeConfigInfo != null) ? m_PlateTypeConfigInfo.getWellSpacingY_um() : 0;
	}

	/**
	 * Input is in um. Y uses the smaller of the two converted edges and an absolute height because
	 * the Y conversion may reverse direction; e.g. not inverted, slide height 25000, image height
	 * 500, offset 0: minY 1000 maps to 480 and maxY 2000 to 460, giving top 460 and height 20.
	 */
	public void setSelectionRectangle(Rectangle2D.Double selectionRectangle) {
		if (selectionRectangle == null)
			m_SelectionRectangle = null;
		else {
			m_SelectionRectangle = new Rectangle(
				_getXPositionInPixel(selectionRectangle.x),
				Math.min(_getYPositionInPixel(selectionRectangle.getMinY()), _getYPositionInPixel(selectionRectangle.getMaxY())),
				_getXPositionInPixel(selectionRectangle.getMaxX()) - _getXPositionInPixel(selectionRectangle.getMinX()),
				Math.abs(_getYPositionInPixel(selectionRectangle.getMaxY()) - _getYPositionInPixel(selectionRectangle.getMinY())));
		}
	}

	public Vector getCurrentWellInfoList() {
		return m_CurrentWellInfoList;
	}

	public void setCurrentWellInfoList(Vector<WellInfo> currentWellInfoList) {
		m_CurrentWellInfoList = currentWellInfoList;
	}

	/**
	 * Rebuilds every well's panels with the protocol panel size, using the first well's row and
	 * column counts, panel spacing and current panel count for all wells.
	 */
	public void refreshCCDPanelListAfterObjectiveChanged(boolean bSnapToWellCenter) {
		if (m_CurrentWellInfoList != null && m_CurrentWellInfoList.size() > 0) {
			Vector newCCDPanelList = new Vector();

			double dCCDPanelWidth = m_Camera.getProtocolPanelWidth_um();
			double dCCDPanelHeight = m_Camera.getProtocolPanelHeight_um();
			WellInfo wellInfo = m_CurrentWellInfoList.elementAt(0);
			double rows = wellInfo.getNumberOfCCDRows();
			double cols = wellInfo.getNumberOfCCDCols();
			double panelSpaceX = wellInfo.getPanelSpaceX();
			double panelSpaceY = wellInfo.getPanelSpaceY();
			// Total extent of the panel grid, used to center it on the well; e.g. 3 columns of
			// width 100 with spacing 10 give 320.
			double dWellWidth = dCCDPanelWidth * cols + panelSpaceX * (cols - 1);
			double dWellHeight = dCCDPanelHeight * rows + panelSpaceY * (rows - 1);
			// New vectors are capped at this count; e.g. if the first well had 4 panels and the
			// grid is 3x3, only row 0 and the first panel of row 1 are kept.
			int numPanels = 1;
			if (wellInfo.getCCDPanelVector() != null) {
				numPanels = wellInfo.getCCDPanelVector().size();
			}

			CCDPanelInfo ccdInfo, oldCCDInfo;
			Vector oldVector;

			for (int w = 0; w < m_CurrentWellInfoList.size(); w++) {
				wellInfo = m_CurrentWellInfoList.elementAt(w);
				Vector vector = new Vector();
				double dStartX = dCCDPanelWidth / 2;
				double dStartY = dCCDPanelHeight / 2;
				double dX = dStartX;
				double dY = dStartY;
				double dStepX = dCCDPanelWidth + panelSpaceX;
				double dStepY = dCCDPanelHeight + panelSpaceY;
				for (int r = 0; r < rows; r++) {
					for (int c = 0; c < cols; c++) {
						ccdInfo = new CCDPanelInfo();
						ccdInfo.setCCDPanelWidth(dCCDPanelWidth);
						ccdInfo.setCCDPanelHeight(dCCDPanelHeight);
						ccdInfo.setRowIndexInWell(r);
						ccdInfo.setColIndexInWell(c);

						// Local positions start at half a panel from the grid corner; with the
						// example above, columns land at 50, 160 and 270, i.e. -110, 0 and 110
						// relative to the well center.
						dX = dStartX + c * dStepX;
						dY = dStartY + r * dStepY;
						// On a non-inverted axis the row positions are mirrored, so row 0 receives
						// the largest Y.
						if (!m_MainFrame.isYAxisInverted()) {
							dY = dWellHeight - dY;
						}

						double dRelativeX = dX - dWellWidth / 2;
						double dRelativeY = dY - dWellHeight / 2;

						if (bSnapToWellCenter) {
							ccdInfo.setPanelCenterPositionX(dRelativeX + wellInfo.getCenterPositionX_um());
							ccdInfo.setPanelCenterPositionY(dRelativeY + wellInfo.getCenterPositionY_um());
						}

						if (vector.size() < numPanels) {
							vector.addElement(ccdInfo);
						}
					}
				}

				oldVector = wellInfo.getCCDPanelVector();
				// Without snapping, the new panels take the old panels' centers index by index, up
				// to the shorter of the two lists.
				if (!bSnapToWellCenter && oldVector != null) {
					for (int i = 0; i < oldVector.size(); i++) {
						if (i >= vector.size()) {
							break;
						}
						oldCCDInfo = (CCDPanelInfo) oldVector.elementAt(i);
						ccdInfo = (CCDPanelInfo) vector.elementAt(i);

						ccdInfo.setPanelCenterPositionX(oldCCDInfo.getPanelCenterPositionX());
						ccdInfo.setPanelCenterPositionY(oldCCDInfo.getPanelCenterPositionY());
					}
				}
				// Field indices are renumbered 0 to n-1 in row-major order, replacing any earlier
				// numbering.
				for (int i = 0; i < vector.size(); i++) {
					ccdInfo = (CCDPanelInfo) vector.elementAt(i);
					ccdInfo.setFieldIndex(i);
				}
				wellInfo.setCCDPanelVector(vector);
				newCCDPanelList = vector;
			}
		}
	}

	/**
	 * Replaces the protocol's field offset points with each panel's offset from the first well's
	 * nominal center; nothing changes if there is no protocol, no wells or no panels.
	 */
	public void updateOffsetPointsWhenObjectiveChanged(Vector<CCDPanelInfo> vPanelsToBeTaken) {
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if (null != protocol) {
			WellInfo wellInfo;

			if (m_CurrentWellInfoList != null && m_CurrentWellInfoList.size() > 0) {
				wellInfo = m_CurrentWellInfoList.elementAt(0);
				if (null != vPanelsToBeTaken && vPanelsToBeTaken.size() > 0) {
					//Acquisition Params
					HashSet< OffsetPoint > setPoints = new HashSet< OffsetPoint >( );
					for (int i = 0; i < vPanelsToBeTaken.size(); i++) {
						CCDPanelInfo ci = vPanelsToBeTaken.elementAt(i);
						OffsetPoint p = new OffsetPoint(protocol);
						// X is panel minus nominal and Y is nominal minus panel; e.g. nominal
						// (5000, 5000) and panel center (5200, 4900) give offset (200, 100).
						p.setX(ci.getPanelCenterPositionX() - wellInfo.getNominalCenterPositionX_um());
						p.setY(wellInfo.getNominalCenterPositionY_um() - ci.getPanelCenterPositionY());
						p.setIndex(ci.getFieldIndex());
						setPoints.add(p);
					}
					protocol.getPlateMap().getAcquisitionMode().getFieldOffsets().setOffset_point(setPoints);
				}
			}
		}
	}

	/////////////////////////////////
	// private functions
	private void _drawCCDPanel(Graphics2D g2d, CCDPanelInfo ccdPanelInfo, boolean bSelected, boolean bIsPointList) {
		// Panel size comes from the protocol panel dimensions scaled to pixels, and the top-left
		// corner is the converted center minus half that size.
		final int nCCDWidth = _getCCDWidthInPixel();
		final int nCCDHeight = _getCCDHeightInPixel();
		final int nPosX = _getXPositionInPixel(ccdPanelInfo.getPanelCenterPositionX());
		final int nPosY = _getYPositionInPixel(ccdPanelInfo.getPanelCenterPositionY());
		int x = nPosX - nCCDWidth / 2;
		int y = nPosY - nCCDHeight / 2;

		Stroke prevStroke = g2d.getStroke();
		// Unselected fields are marked with an X across the panel rectangle.
		if (!bSelected) {
			g2d.drawLine(x, y, x + nCCDWidth, y + nCCDHeight);
			g2d.drawLine(x, y + nCCDHeight, x + nCCDWidth, y);
		}
		Rectangle rect = new Rectangle(x, y, nCCDWidth, nCCDHeight);
		// In point-list mode, panels whose field index is among the field-setup model's selected
		// indices are drawn thicker in dark blue.
		if (bIsPointList) {
			FieldSetupModel fieldSetupModel = FieldSetupModel.getInstance();
			List<Integer> panelIndices = fieldSetupModel != null ? fieldSetupModel.getSelectedPanelIndices() : new ArrayList<Integer>();
			if (panelIndices.contains(ccdPanelInfo.getFieldIndex())) {
				g2d.setStroke(new BasicStroke(2));
				g2d.setColor(Color.blue.darker());
			}
			else {
				g2d.setStroke(new BasicStroke(1));
				g2d.setColor(m_CCDPanelColor);
			}
		}
		else {
			// Outside point-list mode, panels touching the selection rectangle turn black.
			g2d.setColor(m_SelectionRectangle != null && m_SelectionRectangle.intersects(rect)
						 ? Color.black
						 : m_CCDPanelColor);
		}

		g2d.drawRect(x, y, nCCDWidth, nCCDHeight);
		// Restores the caller's stroke so that a stroke set here does not carry over to the next
		// panel; the colour is not restored.
		g2d.setStroke(prevStroke);
	}

	// (0, 0) is upper left corner of the image displayed in the UI window ...
	private void _drawSelectedWell(Graphics2D g2d, WellInfo wellInfo, int xi, int yi, int wd, int ht) {
		// Draws the well's bounding box from its nominal center and the plate's well size, so
		// shifted centers do not move the outline; e.g. a 9000 um well on a 75000 um slide shown
		// 750 pixels wide is 90 pixels across.
		if (m_PlateTypeConfigInfo != null) {
			int x, y, w, h;
			if (m_MainFrame.isYAxisInverted()) {
				x = (int) ((wellInfo.getNominalCenterPositionX_um()
						    - m_PlateTypeConfigInfo.getWellSizeX_um() / 2) * wd / m_SlideWidth) + xi;
				y = (int) ((wellInfo.getNominalCenterPositionY_um()
						    - m_PlateTypeConfigInfo.getWellSizeY_um() / 2) * ht / m_SlideHeight) + yi;
			}
			else {
				x = (int) ((wellInfo.getNominalCenterPositionX_um()
						    - m_PlateTypeConfigInfo.getWellSizeX_um() / 2) * wd / m_SlideWidth) + xi;
				// On a non-inverted axis the top edge is the center plus half the well height,
				// mirrored against the slide height.
				y = (int) ((m_SlideHeight
						    - (wellInfo.getNominalCenterPositionY_um() + m_PlateTypeConfigInfo.getWellSizeY_um() / 2)) * ht / m_SlideHeight) + yi;

			}
			w = (int) (m_PlateTypeConfigInfo.getWellSizeX_um() * wd / m_SlideWidth);
			h = (int) (m_PlateTypeConfigInfo.getWellSizeY_um() * ht / m_SlideHeight);
			// Sizes truncated to zero are raised to one pixel so very small wells remain visible.
			if (w == 0)
				w = 1;
			if (h == 0)
				h = 1;

			if (m_PlateTypeConfigInfo.isCirculorWell()) {
				g2d.drawOval(x, y, w, h);
			}
			else {
				g2d.drawRect(x, y, w, h);
			}
		}
	}

	// returns a vector of CCDPanelInfo objects
	// (dXAnchor, dYAnchor) is the center of a well
	//
	// note: panels are spaced centered on the center of the relative bounding
	// box drawn around them. the step between neighbouring panel centers is
	// the panel size + a static panel space spec.
	// panels' centers have to be positioned according to the grids specified
	// by the user with m_CCDPanelRows and m_CCDPanelCols.
	private Vector _getCCDPanelVector(double dXAnchor, double dYAnchor) {
		// Odd counts place a panel on the anchor and spread the rest symmetrically; even counts
		// shift by half a step so the anchor falls between the middle panels. E.g. width 100,
		// spacing 10, anchor 0: 3 columns give -110, 0, 110 and 2 columns give -55, 55. Field
		// indices are not set here.
		Vector result = new Vector();
		double[] CCDPanelXStartPositionArray = new double[m_CCDPanelCols]; // in um
		double[] CCDPanelYStartPositionArray = new double[m_CCDPanelRows]; // in um

		double dCCDWidth = m_Camera.getProtocolPanelWidth_um();
		double dCCDHeight = m_Camera.getProtocolPanelHeight_um();

		// draw grid but use center position
		if (m_CCDPanelCols % 2 == 1) {
			int nHalfLen = m_CCDPanelCols / 2;
			double dX, dStepX;
			// (dXAnchor - (dCCDWidth + m_PanelSpaceX)*nHalfLen) is the X of the center position of the first
			// CCDPanelInfo
			dX = dXAnchor - nHalfLen * (dCCDWidth + m_PanelSpaceX);
			dStepX = dCCDWidth + m_PanelSpaceX;
			for (int i = 0; i < CCDPanelXStartPositionArray.length; i++) {
				CCDPanelXStartPositionArray[i] = dX;
				dX += dStepX;
			}
		}
		else {
			int nHalfLen = m_CCDPanelCols / 2;
			double dX, dStepX;
			dX = dXAnchor - nHalfLen * (dCCDWidth + m_PanelSpaceX) + (dCCDWidth + m_PanelSpaceX) / 2;
			dStepX = dCCDWidth + m_PanelSpaceX;
			for (int i = 0; i < CCDPanelXStartPositionArray.length; i++) {
				CCDPanelXStartPositionArray[i] = dX;
				dX += dStepX;
			}
		}

		// draw grid but use center position
		if (m_CCDPanelRows % 2 == 1) {
			int nHalfLen = m_CCDPanelRows / 2;
			double dY, dStepY;
			dY = dYAnchor - nHalfLen * (dCCDHeight + m_PanelSpaceY);
			dStepY = dCCDHeight + m_PanelSpaceY;
			for (int i = 0; i < CCDPanelYStartPositionArray.length; i++) {
				CCDPanelYStartPositionArray[i] = dY;
				dY += dStepY;
			}
		}
		else {
			int nHalfLen = m_CCDPanelRows / 2;
			double dY, dStepY;
			dY = dYAnchor - nHalfLen * (dCCDHeight + m_PanelSpaceY) + (dCCDHeight + m_PanelSpaceY) / 2;
			dStepY = dCCDHeight + m_PanelSpaceY;
			for (int i = 0; i < CCDPanelYStartPositionArray.length; i++) {
				CCDPanelYStartPositionArray[i] = dY;
				dY += dStepY;
			}
		}

		CCDPanelInfo ccdInfo;
		// Rows run in increasing Y and columns in increasing X, so the panel at row 0, column 0
		// has the smallest X and Y and is flagged as low-left.
		for (int i = 0; i < CCDPanelYStartPositionArray.length; i++) {
			for (int j = 0; j < CCDPanelXStartPositionArray.length; j++) {
				ccdInfo = new CCDPanelInfo();
				ccdInfo.setCCDPanelHeight(dCCDHeight);
				ccdInfo.setCCDPanelWidth(dCCDWidth);
				ccdInfo.setRowIndexInWell(i);
				ccdInfo.setColIndexInWell(j);
				if (i == 0 && j == 0) {
					ccdInfo.setIsLowLeftPanel(true);
				}
				ccdInfo.setPanelCenterPositionX(CCDPanelXStartPositionArray[j]);
				ccdInfo.setPanelCenterPositionY(CCDPanelYStartPositionArray[i]);
				result.addElement(ccdInfo);
			}
		}

		return result;
	}

	// convert X position coordinate value in um to pixel
	// +  x -->
	// +-------------------
	// + |
	// + |
	// + v
	// +
	private int _getXPositionInPixel(double dX_mm) {
		// Scales by image pixel width over slide width, then adds the image offset; the int cast
		// truncates, e.g. 1234 um on a 75000 um slide shown 750 pixels wide gives 12 plus the
		// offset.
		return (int) (dX_mm * m_5DImageXBound / m_SlideWidth) + m_5DImageXOffset;
	}

	// convert Y position coordinate value in um to pixel
	// +  y ^
	// +-------------------
	// + |
	// + |
	// + v
	// +    +-------------------->
	// +    |      x
	// +    |
	// +    v     y
	private int _getYPositionInPixel(double dY_mm) {
		// The non-inverted result measures down from the slide's top edge; on an inverted axis it
		// is replaced by a direct scaling from the top.
		int value = (int) ((m_SlideHeight - dY_mm) * m_5DImageYBound / m_SlideHeight) + m_5DImageYOffset;
		if (m_MainFrame.isYAxisInverted()) {
			value = (int) (dY_mm * m_5DImageYBound / m_SlideHeight) + m_5DImageYOffset;
		}
		return value;
	}

	private int _getCCDWidthInPixel() {
		// Truncated to int, so a panel narrower than one pixel yields a width of 0.
		return (int) (m_5DImageXBound * m_Camera.getProtocolPanelWidth_um() / m_SlideWidth);
	}

	private int _getCCDHeightInPixel() {
		return (int) (m_5DImageYBound * m_Camera.getProtocolPanelHeight_um() / m_SlideHeight);
	}
}
