package com.api.tools;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.OptionalLimitsMap;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.DoubleClickMouseAdapter;
import com.api.framework.util.Cursors;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.iwl.util.GuiUtil;
import com.api.ui.panels.ImagePanel;
import com.api.ui.renderers.ScaleMarkerRenderer;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * ScaleBarTool manages the scale bar drawn on the image.  It interacts with the 
 * ImagePanel and the ImageCanvas through event communication.  It acts as the 
 * ImagePanel's ImageMouseListener and ImageMouseMotionListener, listening for 
 * changes in both the ImagePanel and the ImageCanvas.
 * 
 * The ScaleBarTool also sets the ScaleMarkerRenderer to be the ImagePanel's 
 * OverlayRenderer, which results in all relative and absolute coordinate updates 
 * as necessary.
 * 
 */

public class ScaleBarTool extends JComponent implements ActionListener, ImageMouseListener, ImageMouseMotionListener, PropertyChangeListener
{
	//
	// Public Methods
	//

	/**
	 * Creates the ScaleBarTool object.
	 */
	public ScaleBarTool()
	{
		// initialize values
		m_Displayed = false;
		m_ValueDisplayed = true;
		m_DisplayUnits = UNITS_MICROMETERS_PER_PIXEL;
		m_MouseFunction = MOUSE_FUNCTION_NONE;
		m_Length = 1;

		// initialize the scale bar renderer
		m_ScaleBarRenderer.setThickness(DEFAULT_THICKNESS);
		m_ScaleBarRenderer.setShowing(m_Displayed);
		m_ScaleBarRenderer.setValueDisplayed(m_ValueDisplayed);
		m_ScaleBarRenderer.setFontSize(DEFAULT_FONTSIZE);
		m_ScaleBarRenderer.setColorID(ScaleMarkerRenderer.COLOR_RED);
		
		m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
	}

	/**
	 * ActionListener interface
	 * 
	 * If the zoom, pan, rotate, flipX, or flipY ImageCanvas properties have changed, 
	 * then the absolute coordinates from the renderer need to be updated.
	 */
	@Override
	public void actionPerformed(final ActionEvent e)
	{
		// if an image is loaded and one of the ImageCanvas properties of interest has
		//   changed, then update the absolute coordinates
		if (	(m_ImagePanel != null) &&
				(m_ImagePanel.getImageCanvas() != null) &&
				(
					(e.getID() == 3) ||
					(e.getID() == 12) ||
					(e.getID() == 13) ||
					(e.getID() == 8) ||
					(e.getID() == 11)
				)
			)
		{
			m_ScaleBarRenderer.relToAbs(m_ImagePanel.getImageCanvas());
		}
	}
	
	/**
	 * Returns whether this tool is enabled.
	 * @return true if this tool is enabled
	 */
	public boolean isEnabled()
	{
		return m_IsEnabled;
	}
	
	/**
	 * Returns whether the scale bar is currently being moved by the user.
	 * @return true if the scale bar is currently being moved by the user
	 */
	public boolean isMoving()
	{
		return (m_MouseFunction == MOUSE_FUNCTION_MOVE_SCALEBAR);
	}
	
	/**
	 * Returns whether the specified mouse event occurred while over the scale bar.
	 * @param event  the mouse event
	 * @return true if the mouse event was on the scale bar
	 */
	public boolean isOnScaleBar(MouseEvent event)
	{
		return (_determineMouseLocation(event) == MOUSE_LOCATION_OVER_SCALEBAR);
	}

	/**
	 * ImageMouseListener interface
	 */
	@Override
	public void mouseClicked(ImageMouseEvent event)
	{
		// currently unused
	}

	/**
	 * ImageMouseMotionListener interface
	 */
	@Override
	public void mouseDragged(ImageMouseEvent event)
	{
		if (m_MouseFunction==MOUSE_FUNCTION_MOVE_SCALEBAR)
		{
			// get the movement deltas for this move
			int x_new = event.getX();
			int y_new = event.getY();
			// Screen y grows downward while the renderer's y offset apparently grows upward, so
			// the y delta is subtracted while the x delta is added; dragging 10 pixels down lowers
			// the offset by 10.
			int dx = (int) (m_ScaleBarRenderer.getXOffset() + (x_new-m_OldPoint.getX()));
			int dy = (int) (m_ScaleBarRenderer.getYOffset() - (y_new-m_OldPoint.getY()));
			Debug.info("DX, DY = "+dx+","+dy);

			// move the scale bar
			// TODO - Add some bounds checking.  Perhaps?
			m_ScaleBarRenderer.setX1(dx);
			m_ScaleBarRenderer.setY1(dy);
			// A dragged bar is no longer anchored, so later relToAbs calls keep the position the
			// user chose instead of snapping back.
			m_ScaleBarRenderer.setAnchored(false);

			// update the relative locations from the moved absolute ones
			m_ScaleBarRenderer.absToRel(m_ImagePanel.getImageCanvas());

			// Passing false matches the other tool-driven repaints; the dialog handlers pass true
			// instead.
			m_ImagePanel.refresh(false);

			// update these to finish the changes due to this move
			m_OldPoint = event.getPoint();
		}
	}

	/**
	 * ImageMouseListener interface
	 */
	@Override
	public void mouseEntered(ImageMouseEvent event)
	{
		// currently unused
	}

	/**
	 * ImageMouseListener interface
	 */
	@Override
	public void mouseExited(ImageMouseEvent event)
	{
		// currently unused
	}

	/**
	 * ImageMouseMotionListener interface
	 */
	@Override
	public void mouseMoved(ImageMouseEvent event)
	{
		int eventLoc = _determineMouseLocation(event);

		// perform *Location-specific actions
		switch (eventLoc)
		{
			case MOUSE_LOCATION_OVER_SCALEBAR:
				Cursor cursor = m_ImagePanel.getCursor();
				// The move cursor itself is never saved as the previous cursor, otherwise leaving
				// the bar would restore the move cursor.
				if (cursor != null && cursor != Cursors.MOVE_CURSOR)
				{
					m_PrevCursor = cursor;
				}
				_setCursor(m_ImagePanel.getImageCanvas(), Cursors.MOVE_CURSOR);
				break;
				
			case MOUSE_LOCATION_INVALID:
				if (m_PrevCursor != null)
				{
					_setCursor(m_ImagePanel.getImageCanvas(), m_PrevCursor);
				}
				break;
		}
	}

	/**
	 * ImageMouseListener interface
	 */
	@Override
	public void mousePressed(ImageMouseEvent event)
	{
		// Only the primary button starts or ends a move; other buttons leave m_MouseFunction as it
		// is.
		if (	(event.getButton() == MouseEvent.BUTTON1) )
		{
			int eventLoc = _determineMouseLocation(event);

			// perform *Location-specific actions
			switch (eventLoc)
			{
				case MOUSE_LOCATION_OVER_SCALEBAR:
					// initiate a scale bar move
					m_MouseFunction = MOUSE_FUNCTION_MOVE_SCALEBAR;
					Cursor cursor = m_ImagePanel.getCursor();
					if (cursor != null && cursor != Cursors.MOVE_CURSOR)
					{
						m_PrevCursor = cursor;
					}
					_setCursor(m_ImagePanel.getImageCanvas(), Cursors.MOVE_CURSOR);
					m_OldPoint = event.getPoint();
					break;
	
				default:
					// A press off the bar clears any move state so later drags do nothing.
					m_MouseFunction = MOUSE_FUNCTION_NONE;
					break;
			}
		}
	}

	/**
	 * ImageMouseListener interface
	 */
	@Override
	public void mouseReleased(ImageMouseEvent event)
	{
		if (	(event.getButton() == MouseEvent.BUTTON1) )
		{
			m_MouseFunction = MOUSE_FUNCTION_NONE;
		}
	}

	/**
	 * PropertyChangeListener interface
	 * 
	 * ImagePositionModel.position_changed property has changed; update location of scale bar
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent e)
	{
		if (	(m_ImagePanel != null) &&
				(m_ImagePanel.getImageCanvas() != null) &&
				(e.getPropertyName().equals("ImagePositionModel.position_changed"))
			)
		{
			m_ScaleBarRenderer.relToAbs(m_ImagePanel.getImageCanvas());
		}
	}

	/**
	 * If the scale bar is anchored to somewhere on the image, then this call will 
	 * reposition the scale bar to stay within the bounds of the image.  The ScaleBarTool 
	 * is required to be notified of the panel changing.  That will not happen automatically.
	 * 
	 * The caller should call this method whenever the displayed image changes to avoid the
	 * scale bar disappearing off the image, possibly outside the bounds of the viewable area.
	 */
	public void reposition()
	{
		// if it is necessary for the bar to be realigned on an image change, then do the 
		//   actualy work here
		if (m_ImagePanel != null)
		{
			m_ScaleBarRenderer.relToAbs(m_ImagePanel.getImageCanvas());
		}
	}

	/**
	 * This method sets the 5D image for which the scale bar is being drawn.
	 * 
	 * @param image  5D image
	 */
	public void set5DImage(FiveDImage image)
	{
		m_5DImage = image;

		// set default length/units values if they haven't been set yet
		_setDefaultLengthValues();
	}

	/**
	 * If this flag is on, the scale bar will have tick marks on each end
	 * @param drawEndPointTickMarks  the draw endpoint tick marks flag
	 */
	public void setDrawEndPointTickMarks(boolean drawEndPointTickMarks)
	{
		m_ScaleBarRenderer.setDrawEndPointTickMarks(drawEndPointTickMarks);
	}
	
	/**
	 * Used to enable or disable this tool.  When enabling, sets this as 
	 * the ImagePanel's ImageMouseListener and ImageMouseMotionListener.
	 * @param enabled the enabled flag to set
	 */
	public void setEnabled(boolean enabled)
	{
		m_IsEnabled = enabled;
		
		// set the visible state of the renderer here, not ScaleMarkerRenderer's 
		//   setEnabled() method
		//
		// Having the tool displayed is the same as the tool being enabled.
		m_ScaleBarRenderer.setShowing(enabled);

		if (m_IsEnabled)
		{
			// m_ImagePanel must be set through setImagePanel before this is called; it is
			// dereferenced without a null check.
			m_ImagePanel.addImageMouseListener(this);
			m_ImagePanel.addImageMouseMotionListener(this);
		}
		else
		{
			m_ImagePanel.removeImageMouseListener(this);
			m_ImagePanel.removeImageMouseMotionListener(this);
		}
		
		m_ImagePanel.refresh(false);
		
		// fire the property change event
		firePropertyChange(ENABLED_PROPERTY, !m_IsEnabled, m_IsEnabled);
	}

	/**
	 * Sets the ImagePanel with which the ScaleBarTool will interact; removes 
	 * the ScaleMarkerRenderer and all listeners from the old ImagePane, 
	 * if necessary.
	 * @param panel  the panel to set as ImagePanel
	 */
	public void setImagePanel(ImagePanel panel)
	{
		// disable any listeners on the old panel
		if (m_ImagePanel != null)
		{
			m_ImagePanel.removeOverlayRenderer(m_ScaleBarRenderer);
			// Listeners are removed from the old panel before the field is replaced, so events
			// from it stop reaching this tool.
			m_ImagePanel.getImageCanvas().removeActionListener(this);
		}
		
		m_ImagePanel = panel;
		
		if (m_ImagePanel != null)
		{
			// enable any listeners on the new panel
			m_ImagePanel.addOverlayRenderer(m_ScaleBarRenderer);
			m_ImagePanel.getImageCanvas().addActionListener(this);
			// A new double-click adapter is added on each call and never removed from the old
			// panel.
			m_ImagePanel.addMouseListener(new _RendererMouseAdapter());
		}

		// put the scale bar in its default position
		m_ScaleBarRenderer.setX1(DEFAULT_X_OFFSET);
		m_ScaleBarRenderer.setY1(DEFAULT_Y_OFFSET);

		// call this to keep everything up to date
		if (m_ImagePanel != null)
		{
			// Relative coordinates are derived from the new absolute position so later relToAbs
			// calls keep the bar in place.
			m_ScaleBarRenderer.absToRel(m_ImagePanel.getImageCanvas());		
		}
	}

	//
	// Private Methods
	//
	
	/**
	 * Chooses an appropriate default scale bar length based on the range of 
	 * possible lengths.  If the initial value was not set or the units do not 
	 * fall into the allowed range, this should not be used and nothing will 
	 * happen for a scale bar length.
	 * @param fieldWidth  the width of the image field of view
	 * @return the length of the scale bar to display 
	 */
	private int _calculateInitialLength(float fieldWidth)
	{
		int initialLength;

		// Note: image length has to be at least ten times larger than the scale bar
		//   length on the image.  We have to guess an appropriate scale bar length.
		if(fieldWidth >= 1000f)	/* at least three significant digits above the decimal point */
		{
			// Note: the calling method needs to continue converting the display units			
			//       Pick the length so it reads well
			//		Pick the length as a multiple of hundreds
			initialLength = ((int)(fieldWidth / 10f) / 100) * 100;
		}
		else if(fieldWidth >= 100f)	/* at least two significant digits above the decimal point */
		{
			// Note: the calling method needs to continue converting the display units			
			//       Pick the length so it reads well
			//       Pick the length as a multiple of tens
			initialLength = ((int)(fieldWidth / 10f) / 10) * 10;
		}
		else if(fieldWidth >= 10f)	/* at least one significant digit above the decimal point */
		{
			// Note: the calling method needs to continue converting the display units			
			//       Pick the length so it reads well
			//		Use integer value
			initialLength = (int)(fieldWidth / 10f);
		}
		else
		{
			// narrow fields of view use the smallest length

			initialLength = 1;
		}
		
		return (initialLength);
	}

	/**
	 * Converts the range of values and units to those that can be displayed properly.
	 * @param fieldWidthUm  the range of the image values to be converted
	 * @return the converted width 
	 */
	private float _determineDisplayUnits(float fieldWidthUm)
	{
		float fieldWidth = 0.0f;
		
		// Only the mm branches divide by 1000; with display units at mm the width is returned
		// unchanged. _setDefaultLengthValues always resets the units to micrometers before
		// calling, so the um branch is the one normally taken there.
		if(fieldWidthUm >= 10000000f)	// at least seven significant digits above the decimal point 
		{
			if(m_DisplayUnits == UNITS_NANOMETERS_PER_PIXEL) 
			{
				// going from nm to mm

				m_DisplayUnits = UNITS_MILLIMETERS_PER_PIXEL;
				// Dividing a micrometer width by 1000000 is exact only if the input were in nm;
				// the caller always passes micrometers, so this branch is not reached from
				// _setDefaultLengthValues.
				fieldWidth = fieldWidthUm / 1000000f;
			}
			else if(m_DisplayUnits == UNITS_MICROMETERS_PER_PIXEL) 	
			{
				// going from um to mm

				m_DisplayUnits = UNITS_MILLIMETERS_PER_PIXEL;
				// Example: a 20000000 um field becomes 20000 mm.
				fieldWidth = fieldWidthUm / 1000f;
			}
			else if(m_DisplayUnits == UNITS_MILLIMETERS_PER_PIXEL) 	
			{
				// stay in mm

				fieldWidth = fieldWidthUm;
			}
			else
			{
				// should never get here

				fieldWidth = 0f;
			}
		}
		else if( fieldWidthUm >= 10000f)	// at least five significant digits above the decimal point
		{
			if(m_DisplayUnits == UNITS_NANOMETERS_PER_PIXEL) 
			{
				// going from nm to um

				m_DisplayUnits = UNITS_MICROMETERS_PER_PIXEL;
				fieldWidth = fieldWidthUm / 1000f;
			}
			else if(m_DisplayUnits == UNITS_MICROMETERS_PER_PIXEL)
			{
				// going from um to mm

				m_DisplayUnits = UNITS_MILLIMETERS_PER_PIXEL;
				// Example: a 50000 um field with micrometer units switches to mm and returns 50.
				fieldWidth = fieldWidthUm / 1000f;
			}
			else if(m_DisplayUnits == UNITS_MILLIMETERS_PER_PIXEL) 	// stay in mm
			{
				// stay in mm

				fieldWidth = fieldWidthUm;
			}
			else
			{
				// should never get here

				fieldWidth = 0f;
			}
		}
		else if(fieldWidthUm >= 10f)	// at least one significant digits above the decimal point 
		{
			// Widths from 10 up to 10000 are shown as they are, so a 5000 um field keeps
			// micrometers and yields 5000.
			if(m_DisplayUnits == UNITS_UNKNOWN)
			{
				fieldWidth = 0f;
			}
			else
			{
				fieldWidth = fieldWidthUm;
			}
		}
		else if(	fieldWidthUm >= .01f)
		{
			if(m_DisplayUnits == UNITS_NANOMETERS_PER_PIXEL) 
			{
				// stay in nm

				fieldWidth = fieldWidthUm;
			}
			else if(m_DisplayUnits == UNITS_MICROMETERS_PER_PIXEL)
			{
				// going from um to nm

				m_DisplayUnits = UNITS_NANOMETERS_PER_PIXEL;
				// Example: a 2.5 um field switches to nm and returns 2500.
				fieldWidth = fieldWidthUm * 1000f;
			}
			else if(m_DisplayUnits == UNITS_MILLIMETERS_PER_PIXEL)
			{
				// going from mm to um

				m_DisplayUnits = UNITS_MICROMETERS_PER_PIXEL;
				fieldWidth = fieldWidthUm * 1000f;
			}
			else
			{
				// should never get here

				fieldWidth = 0f;
			}
		}
		else if(	fieldWidthUm >= .00001f)
		{
			if(m_DisplayUnits == UNITS_NANOMETERS_PER_PIXEL) 
			{
				// stay in nm

				fieldWidth = fieldWidthUm;
			}
			else if(m_DisplayUnits == UNITS_MICROMETERS_PER_PIXEL)
			{
				// going from um to nm

				m_DisplayUnits = UNITS_NANOMETERS_PER_PIXEL;
				// Below 0.01 the width is still returned in nm; 0.005 um yields 5 nm, which the
				// caller's ">= 1" check accepts.
				fieldWidth = fieldWidthUm * 1000f;
			}
			else if(m_DisplayUnits == UNITS_MILLIMETERS_PER_PIXEL)
			{
				// going from mm to nm

				m_DisplayUnits = UNITS_NANOMETERS_PER_PIXEL;
				fieldWidth = fieldWidthUm * 1000000f;
			}
			else
			{
				// should never get here

				fieldWidth = 0f;
			}
		}
		else
		{
			// too small to display

			fieldWidth = 0f;
		}
		
		// The return value is in the units now stored in m_DisplayUnits, which this method may
		// have changed as a side effect.
		return(fieldWidth);
	}
	
	/**
	 * Returns the mouse location that the input event was triggered.  Can be invalid, 
	 * or on the scale bar.
	 * @param event the mouse event to categorize by location
	 */
	private int _determineMouseLocation(MouseEvent event)
	{
		int returnValue = MOUSE_LOCATION_INVALID;
		
		// get the mouse location in absolute corrdinates
		int x = event.getX();
		int y = event.getY();

		// Add a little bit to the rectangle to make it easier for the user to click.
		//   Handle the case when the special numbers place the point outside the coordinate system.
		Rectangle bounds = m_ScaleBarRenderer.getBounds();
		// The hit area is widened by MOUSE_THRESHOLD on every side; clamping the origin to 0 keeps
		// it from going negative for bars near the top or left edge, though the width is not
		// reduced to match.
		int x_new = bounds.x - MOUSE_THRESHOLD;
		if(x_new < 0)
		{
			x_new = 0;
		}
		int y_new = bounds.y - MOUSE_THRESHOLD;
		if(y_new < 0)
		{
			y_new = 0;
		}
		Rectangle activeMouseRect = new Rectangle(	x_new, 
															y_new, 
															bounds.width + MOUSE_THRESHOLD*2, 
															bounds.height + MOUSE_THRESHOLD*2);
		
		// determine if the event was on the scale bar
		if (activeMouseRect.contains(x,y))
		{
			returnValue = MOUSE_LOCATION_OVER_SCALEBAR;
		}
		
		return(returnValue);
	}
	
	/**
	 * This private method iterates through the container's parents and sets 
	 * the cursor in each of them.  This is a workaround though it may not work 
	 * depending on how Swing incorporates the real cursor changes.
	 * @param container the container on which the cursor change occurred
	 * @param cursor the new cursor 
	 */
	private void _setCursor(Container container, Cursor cursor)
	{
		// Each ancestor gets the cursor too, since a parent with its own cursor could otherwise
		// override the canvas.
		while(container != null)
		{
			container.setCursor(cursor);
			container = container.getParent();
		}
	}

	/**
	 * Sets default values for the scale bar in the renderer based on the 5D image.
	 */
	private void _setDefaultLengthValues()
	{
		if (m_5DImage != null)
		{
			// set the renderer pixel size
			float dataPixelSize = (float) m_5DImage.getPixelDimension_um(FiveDImageConstants.IF_REF_X);
			m_ScaleBarRenderer.setDataPixelSize(dataPixelSize);

			// always start at micron
			m_DisplayUnits = UNITS_MICROMETERS_PER_PIXEL;
			
			// set the data pixel units to micron
			m_ScaleBarRenderer.setDataPixelUnits(m_DisplayUnits);
			
			// calculate scale bar length if it wasn't already set
			if(!m_ScaleBarRenderer.isLengthSet())
			{
				float fieldWidth = _determineDisplayUnits(m_5DImage.getImageWidth()*dataPixelSize);
			
				// Any width under 1, including the 0 returned for unknown or too-small ranges,
				// disables the bar by clearing the pixel size and units.
				if(fieldWidth >= 1)	// the float value makes sense
				{
					m_Length = _calculateInitialLength(fieldWidth);
					
					m_ScaleBarRenderer.setDisplayLength(m_Length);
					m_ScaleBarRenderer.setDisplayUnits(m_DisplayUnits);
				}
				else	// the value is too small to make sense
				{
					// force scalebar to not be displayed
					m_ScaleBarRenderer.setDataPixelSize(0);
					m_ScaleBarRenderer.setDataPixelUnits(UNITS_UNKNOWN);
				}
				
				// after calculating scale bar length, set flag that length was not set manually
				m_ScaleBarRenderer.setLengthSet(false);
			}
		}
		else
		{
			m_ScaleBarRenderer.setDataPixelSize(0);
			m_ScaleBarRenderer.setDataPixelUnits(UNITS_UNKNOWN);
	
			m_Length = 1;
		}
		
		// The dialog is shared by every tool instance, so it is refreshed whenever defaults change
		// to keep its controls in step.
		if (s_PropertiesDialog != null)
		{
			s_PropertiesDialog.configure(m_ScaleBarRenderer, m_ImagePanel);
		}
	}

	//
	// Inner Classes
	//
	
	/**
	 * Handles double-clicks on the renderer to launch the scale bar properties dialog.
	 */
	private class _RendererMouseAdapter extends DoubleClickMouseAdapter
	{
		@Override
		public void doDoubleClick(MouseEvent event)
		{
			// if the click was not on the scale bar, we're done
			if (!isOnScaleBar(event))
			{
				return;
			}
			
			// construct the dialog if not already done
			if (event.getButton() == MouseEvent.BUTTON1)
			{
				// construct dialog if necessary
				if (s_PropertiesDialog == null)
				{
					s_PropertiesDialog = new _PropertiesDialog();
				}
				if (!s_PropertiesDialog.isVisible())
				{
					Point mouseLoc = event.getPoint();
					Point location = event.getLocationOnScreen();
					// The dialog is placed to the left of the bar's start with a 20 pixel gap and
					// centered vertically on the click.
					location.x -= mouseLoc.x - m_ScaleBarRenderer.getX1() + s_PropertiesDialog.getWidth() + 20;
					location.y -= s_PropertiesDialog.getHeight() / 2;
					s_PropertiesDialog.setLocation(location);
					GuiUtil.adjustWindowToApp(s_PropertiesDialog);
				}

				// Reconfigured on every double-click because the single dialog may last have
				// served another tool's renderer.
				s_PropertiesDialog.configure(m_ScaleBarRenderer, m_ImagePanel);
				s_PropertiesDialog.setVisible(true);
			}

		}
		
		@Override
		public void doSingleClick(MouseEvent event)
		{
			// single click events are not handled
		}
	}
	
	/**
	 * Scale bar properties dialog to allow the user to set various params.
	 */
	private class _PropertiesDialog extends JDialog implements 
		ChangeListener, ActionListener, PropertyChangeListener
	{
		 /**
		  * Constructor
		  */
		_PropertiesDialog()
		{
			super(BoxerAppWindow.getSharedInstance());

			setTitle("Scale Bar Properties");
			
			// set the dialog layout
			setLayout(new GridLayout(0, 2));
			
			// set up the formatters
			NumberFormatter defaultFormatter = new NumberFormatter(new DecimalFormat("#0.0"));
			defaultFormatter.setValueClass(Double.class);
			
			NumberFormatter mmFormatter = new NumberFormatter(new DecimalFormat("#0.000"));
			mmFormatter.setValueClass(Double.class);
			
			m_DefaultFormatter = new DefaultFormatterFactory(defaultFormatter, defaultFormatter, defaultFormatter);
			m_MMFormatter = new DefaultFormatterFactory(mmFormatter, mmFormatter, mmFormatter);

			// Note: spinners work better (display and law limits) with double/floats than just integers
			m_MaxLengthUm = m_AppInfo.getOptionalLimitsMap().getAsDouble(OptionalLimitsMap.SCALE_BAR_MAX_LENGTH_UM_TAG, 10000.0);
			m_LengthSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(10.00, 1.00, m_MaxLengthUm.doubleValue(), 1.00));
			m_LengthSpinner.setNumberFormatter(m_DefaultFormatter);
			m_LengthSpinner.addChangeListener(_PropertiesDialog.this);
			m_LengthSpinner.enforceLimits(true);
			add(new JLabel("Length: ", JLabel.RIGHT));
			add(m_LengthSpinner);
			
			m_UnitsComboBox = new JComboBox<String>();
			for(String s : ScaleMarkerRenderer.UnitsStrings)
			{
				m_UnitsComboBox.addItem(s);
			}
			m_UnitsComboBox.addActionListener(_PropertiesDialog.this);
			add(new JLabel("Units: ", JLabel.RIGHT));
			add(m_UnitsComboBox);
			
			add(new JLabel(" "));
			add(new JLabel(" "));

			int limit = m_AppInfo.getOptionalLimitsMap().getAsInteger(OptionalLimitsMap.SCALE_BAR_MAX_FONT_SIZE_TAG, 128);
			m_FontSizeSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(4, 4, limit, 1));
			m_FontSizeSpinner.enforceLimits(true);
			m_FontSizeSpinner.addChangeListener(_PropertiesDialog.this);
			add(new JLabel("Font Size: ", JLabel.RIGHT));
			add(m_FontSizeSpinner);
			
			m_ColorComboBox = new JComboBox<String>();
			for(String s : ScaleMarkerRenderer.SUPPORTED_COLORS)
			{
				m_ColorComboBox.addItem(s);
			}
			m_ColorComboBox.addActionListener(_PropertiesDialog.this);
			add(new JLabel("Color: ", JLabel.RIGHT));
			add(m_ColorComboBox);
			
			limit = m_AppInfo.getOptionalLimitsMap().getAsInteger(OptionalLimitsMap.SCALE_BAR_MAX_THICKNESS_TAG, 20);
			m_ThicknessSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(1, 1, limit, 1));
			m_ThicknessSpinner.enforceLimits(true);
			m_ThicknessSpinner.addChangeListener(_PropertiesDialog.this);
			add(new JLabel("Thickness: ", JLabel.RIGHT));
			add(m_ThicknessSpinner);
			
			m_AnchoredCheckBox = new JCheckBox();
			m_AnchoredCheckBox.addActionListener(_PropertiesDialog.this);
			add(new JLabel("Anchored: ", JLabel.RIGHT));
			add(m_AnchoredCheckBox);
			
			m_VerticalCheckBox = new JCheckBox();
			m_VerticalCheckBox.addActionListener(_PropertiesDialog.this);
			add(new JLabel("Vertical: ", JLabel.RIGHT));
			add(m_VerticalCheckBox);
			
			// clean up after components placed
			pack();
			
		}

		/**
		 * Callback handler
		 */
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// if no renderer is set, then nothing can be done
			if (m_Renderer == null)
			{
				return;
			}
			
			if (e.getSource() == m_AnchoredCheckBox)
			{
				// if the anchored requirement has been unchecked, update the absolute
				//   coordinates from the relative ones to keep the location requirement
				if (!m_AnchoredCheckBox.isSelected())
				{
					m_Renderer.absToRel(m_Panel.getImageCanvas());
				}
				
				m_Renderer.setAnchored(m_AnchoredCheckBox.isSelected());
			}
			else if (e.getSource() == m_VerticalCheckBox)
			{
				m_Renderer.setDrawnHorizontal(!m_VerticalCheckBox.isSelected());
			}
			else if (e.getSource() == m_UnitsComboBox)
			{
				m_Renderer.changeDisplayUnits(m_UnitsComboBox.getSelectedIndex());
				
				// update controls that could change values or settings
				configure(m_Renderer, m_Panel);
				
				// change the spinner's min/max length values to accomodate the new units
				double maxLength = m_MaxLengthUm; // microns only
				if(m_Renderer.getDisplayUnits() == UNITS_NANOMETERS_PER_PIXEL)
				{
					// The configured maximum is in micrometers; example with 10000 um: 10000000 in
					// nm or 10 in mm.
					maxLength = m_MaxLengthUm * 1000.0;
				}
				else if(m_Renderer.getDisplayUnits() == UNITS_MILLIMETERS_PER_PIXEL)
				{
					maxLength = m_MaxLengthUm / 1000.0;
				}
				m_LengthSpinner.setMaximum(maxLength);
			}
			else if (e.getSource() == m_ColorComboBox)
			{
				m_Renderer.setColorID(m_ColorComboBox.getSelectedIndex());
			}

			// RESISIT do we need to refresh for spinner changes?
			if (m_Panel != null)
			{
				m_Panel.refresh(true);
			}
		}
		
		/**
		 * Configures the dialog for use with the specified renderer panel.
		 * @param renderer  the renderer to configure for
		 * @param panel  the associated image panel
		 */
		public void configure(ScaleMarkerRenderer renderer, ImagePanel panel)
		{
			// remove property listener on old renderer
			if (m_Renderer != null)
			{
				// Only one renderer is listened to at a time; the old one is dropped before
				// switching.
				m_Renderer.removePropertyChangeListener(this);
			}
			
			m_Renderer = renderer;
			m_Panel = panel;
			
			// set ui to the state from the renderer
			m_LengthSpinner.setValue((double)m_Renderer.getDisplayLength());
			// The combo index is used as the unit code, so the nm, um and mm constants 0 to 2 must
			// match the order of UnitsStrings.
			m_UnitsComboBox.setSelectedIndex(m_Renderer.getDisplayUnits());
			
			// set the appropriate formatter for the spinner display
			m_LengthSpinner.setNumberFormatter(
				(m_Renderer.getDisplayUnits() == UNITS_MILLIMETERS_PER_PIXEL ? m_MMFormatter : m_DefaultFormatter));
			
			m_VerticalCheckBox.setSelected(!m_Renderer.isDrawnHorizontal());
			m_AnchoredCheckBox.setSelected(m_Renderer.isAnchored());
			m_ColorComboBox.setSelectedIndex(m_Renderer.getColorID());
			m_FontSizeSpinner.setValue(m_Renderer.getFontSize());
			m_ThicknessSpinner.setValue(m_Renderer.getThickness());
			
			// add property listener on new renderer
			if (m_Renderer != null)
			{
				m_Renderer.addPropertyChangeListener(this);
			}
		}
		
		/**
		 * PropertyChangeListener interface
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getPropertyName().equals(ScaleMarkerRenderer.ANCHORED_PROPERTY))
			{
				// sync anchored checkbox w/ same state as ScaleMarkerRenderer
				boolean newValue = (Boolean) evt.getNewValue();
				
				// Only changed values are written, so the checkbox does not raise a redundant
				// update.
				if (newValue != m_AnchoredCheckBox.isSelected())
				{
					m_AnchoredCheckBox.setSelected(newValue);
				}
			}
		}
		
		/**
		 * Callback handler
		 */
		@Override
		public void stateChanged(ChangeEvent e)
		{
			// if no renderer is set, then nothing can be done
			if (m_Renderer == null)
			{
				return;
			}
		
			if (e.getSource() == m_LengthSpinner)
			{
				float newValue = ((Double)m_LengthSpinner.getValue()).floatValue();
				// A nonpositive length falls back to the image-derived default instead of being
				// applied; the spinner minimum of 1 normally keeps values above 0.
				if (newValue > 0)
				{
					m_Renderer.setDisplayLength(((Double)m_LengthSpinner.getValue()).floatValue());
				}
				// set length override false, set defaults based on image
				else
				{
					m_Renderer.setLengthSet(false);
					_setDefaultLengthValues();
				}
				
			}
			else if (e.getSource() == m_FontSizeSpinner)
			{
				m_Renderer.setFontSize((Integer)m_FontSizeSpinner.getValue());
			}
			else if (e.getSource() == m_ThicknessSpinner)
			{
				m_Renderer.setThickness((Integer)m_ThicknessSpinner.getValue());
			}
			// RESDIST do we need to refresh for spinner changes?
			if (m_Panel != null)
			{
				m_Panel.refresh(true);
			}
		}
		
		//
		// Private Members
		//
		private JCheckBox m_AnchoredCheckBox;
		private JCheckBox m_VerticalCheckBox;
		private JComboBox<String> m_ColorComboBox;
		private JComboBox<String> m_UnitsComboBox;
		private BoxerNumberSpinner m_FontSizeSpinner;
		private BoxerNumberSpinner m_ThicknessSpinner;
		private BoxerNumberSpinner m_LengthSpinner;
		private DefaultFormatterFactory m_DefaultFormatter;
		private DefaultFormatterFactory m_MMFormatter;
		private ScaleMarkerRenderer m_Renderer = null;
		private ImagePanel m_Panel = null;

		/**
		 * Stored in micrometers and scaled when the units combo changes.
		 */
		private Double m_MaxLengthUm; 	// max size in microns (um), convert to nm or mm for larger values
	}

	//
	// Public Static Fields
	//

	public static final int UNITS_UNKNOWN = -1;
	public static final int UNITS_NANOMETERS_PER_PIXEL = 0;
	public static final int UNITS_MICROMETERS_PER_PIXEL = 1;
	public static final int UNITS_MILLIMETERS_PER_PIXEL = 2;

	//
	// Private Static Fields
	//
	private static final int MOUSE_FUNCTION_NONE = 0x0000;
	private static final int MOUSE_FUNCTION_MOVE_SCALEBAR = 0x0001;

	private static final int MOUSE_LOCATION_INVALID = 100;
	private static final int MOUSE_LOCATION_OVER_SCALEBAR = 101;

	/** number of pixels to add to each side of the area for determining if  
	 *  a mouse event occurred on the scale bar */
	private static final int MOUSE_THRESHOLD = 4;

	/** values used to position a default scale bar */
	private static final int DEFAULT_X_OFFSET = 5;
	private static final int DEFAULT_Y_OFFSET = 17;
	private static final int DEFAULT_THICKNESS = 2;	
	private static final int DEFAULT_FONTSIZE = 9;	
	
	/** single scale bar properties dialog for all scale bars */
	private static _PropertiesDialog s_PropertiesDialog = null;

	/**
	 * Property name for tool enabled/disabled state change.
	 */
	public static final String ENABLED_PROPERTY = "ScaleMarkerTool.enabled"; 

	//
	// Private Fields
	//
	/** renderer object for the scale bar marker */
	private final ScaleMarkerRenderer m_ScaleBarRenderer = new ScaleMarkerRenderer();

	/** tool's initial displayed state */
	private final boolean m_Displayed;

	/** initial value displayed state */
	private final boolean m_ValueDisplayed;

	/** flag indicating whether this tool is enabled */
	private boolean m_IsEnabled;
	
	/** the length of the scale bar used for calculations, must be greater than 0 */
	private int m_Length;

	/** the current pixel display units; used for calculating length */ 
	private int m_DisplayUnits;
	
	/** flag indicating the function currently being performed by the mouse */
	private int m_MouseFunction;
	
	/** the image panel with which this tool is associated */
	private ImagePanel m_ImagePanel;
	
	/** the 5D image with which this tool is associated */
	private FiveDImage m_5DImage;

	/** previous cursor to be returned when done with the current operation */
	private Cursor m_PrevCursor;

	/** the last point the mouse function was on */
	private Point m_OldPoint;
	
	private BoxerApplicationConfigInfo m_AppInfo;
	
}
