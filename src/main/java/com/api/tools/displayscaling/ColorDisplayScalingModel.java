/*
 * Keeps the color display settings of an image canvas in one of three modes (RGB, blended or
 * single-channel lookup) and writes them onto the canvas's 5D image. Attaching a canvas registers
 * an action listener whose events reload the image, follow photometric interpretation changes or
 * react to color map changes, and each of these may switch the mode through setMode. Per-mode
 * cached state is either rebuilt on reset or replayed onto the image by the three update methods,
 * which mark the canvas not ready while they work. RGB and blended modes cache an enabled flag and
 * a color per channel, while lookup mode caches color maps and an active channel. Changes are
 * announced as property changes on the inherited pcs and as display scaling events, and edits in
 * the three owned table models are forwarded the same way.
 */
package com.api.tools.displayscaling;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.datareview.models.BlendedColorTableModel;
import com.api.applications.boxer.ui.datareview.models.ColorImageWavelengthColorMapSetupCachedState;
import com.api.applications.boxer.ui.datareview.models.ColorLookupTableModel;
import com.api.applications.boxer.ui.datareview.models.RGBColorTableModel;
import com.api.framework.util.Debug;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.ui.components.ImageCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Acts as its own TableModelListener so that edits to any of the three tables it creates reach
 * tableChanged.
 */
public class ColorDisplayScalingModel extends DisplayScalingModel implements TableModelListener
{
	/**
	 * UNKNOWN_MODE holds until an image or a copy sets a mode. copyFrom and the photometric
	 * handler do nothing for it, while a color map change still moves it to LUT_MODE.
	 */
	public enum MODE {UNKNOWN_MODE, RGB_MODE, BLENDED_MODE, LUT_MODE};
	
	/**
	 * Anchor wavelengths for nearest-match color assignment, compared directly with the image's
	 * channel wavelengths, where -1 means a channel has none.
	 */
	private static final int 						BLUE = 475;
	private static final int 						GREEN = 510;
	private static final int 						RED = 650;
	
	/**
	 * Property names fired on the inherited pcs. UI_ENABLED carries a Boolean, COLOR_MAP_CHANGED
	 * carries the channel index, and REFRESH and TABLE_CHANGED carry this model. Every firing
	 * passes a null old value, so PropertyChangeSupport never suppresses one as unchanged.
	 */
	public static final String						UI_ENABLED_STATE_PROPERTY = "ColorImageWavelengthColorMapSetupModel.ui_enabled";
	public static final String						COLOR_MAP_CHANGED_PROPERTY = "ColorImageWavelengthColorMapSetupModel.color_map_changed";
	public static final String						REFRESH_PROPERTY = "ColorImageWavelengthColorMapSetupModel.refresh";
	public static final String						TABLE_CHANGED_PROPERTY = "ColorImageWavelengthColorMapSetupModel.table_changed";
	public static final String						MODE_CHANGED_PROPERTY = "ColorImageWavelengthColorMapSetupModel.mode_changed";
	
	private BlendedColorTableModel					m_BlendedColorTableModel;
	private ColorLookupTableModel					m_ColorLookupTableModel;
	private RGBColorTableModel						m_RGBColorTableModel;
	
	/**
	 * Per-mode reset flags that copyFrom passes to the matching update method. _updateFromNewImage
	 * sets all three, and the lookup flag is also set before each forced switch to LUT_MODE.
	 */
	private boolean									m_ResetBlendedColor;
	private boolean									m_ResetColorLookup;
	private boolean									m_ResetRGBColor;
	
	/**
	 * Changed only through setMode, except in copyFrom, which assigns it without firing events.
	 */
	private MODE									m_Mode = MODE.UNKNOWN_MODE;
	/**
	 * One-shot gate for _updateFromNewImage. While it is true, the next loaded image resets all
	 * three modes and picks a mode by channel count, and then the gate is cleared.
	 */
	private boolean									m_ResetColors = true;

	/**
	 * Kept so that _removeColorCanvasListener can detach this anonymous listener from the canvas
	 * it was added to.
	 */
	private ActionListener							m_ColorCanvasActionListener;
	
	/**
	 * One entry per image channel. If the length differs from the current channel count, the RGB
	 * and blended update methods rebuild the cache instead of replaying it.
	 */
	private ColorImageWavelengthColorMapSetupCachedState[]	m_RGBCachedState;
	private ColorImageWavelengthColorMapSetupCachedState[]	m_BlendedCachedState;
	/**
	 * Index of the channel shown in lookup mode; it is also the slot read from
	 * m_LUTCachedColorMaps.
	 */
	private int												m_LUTCachedEnabledChannel;
	private ColorMapModel[]									m_LUTCachedColorMaps;
	
	/**
	 * resetColors seeds the one-shot gate. Passing false means the first image neither resets the
	 * caches nor picks a mode, so the mode stays UNKNOWN_MODE until something sets it.
	 */
	public ColorDisplayScalingModel(String firstModeTabTitle, boolean resetColors)
	{
		super(firstModeTabTitle);
		m_ResetColors = resetColors;

		m_RGBColorTableModel = new RGBColorTableModel();
		m_BlendedColorTableModel = new BlendedColorTableModel();
		m_ColorLookupTableModel = new ColorLookupTableModel();
		
		// RGB
		m_RGBColorTableModel.addTableModelListener(this);
		// Blended color
		m_BlendedColorTableModel.addTableModelListener(this);
		// Color lookup
		m_ColorLookupTableModel.addTableModelListener(this);
	}
	
	
	//********************//
	// PUBLIC FUNCTIONS //
	//********************//
	
	@Override
	public void setImageCanvas(ImageCanvas imageCanvas)
	{
		// Detaches from the old canvas while getImageCanvas still returns it. Once super replaces
		// the canvas, the old listener could no longer be reached for removal.
		_removeColorCanvasListener();
		
		super.setImageCanvas(imageCanvas);
		
		if(getImageCanvas() != null)
			{
			// We need to be notified if the canvas image, the photometric
			// interpretation or the color map of the image canvas changes
			getImageCanvas().addActionListener(m_ColorCanvasActionListener = new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent event)
				{
					// Routes canvas event IDs 3, 9 and 10 to the three handlers; any other ID is
					// ignored.
					switch(event.getID())
					{
					case 3:
						_configureFromCanvasImage();
						break;
					
					case 9:
						_updateFromPhotometricInterpChange();
						break;
					
					case 10:
						_updateFromColorMapChange();
						break;

					default:
						break;
					}
				}});
			}

		// Needs to be called after you add the action listener above
		_configureFromCanvasImage();
	}
	
	public BlendedColorTableModel getBlendedColorTableModel()
	{
		return m_BlendedColorTableModel;
	}
	public ColorLookupTableModel getColorLookupTableModel()
	{
		return m_ColorLookupTableModel;
	}
	public RGBColorTableModel getRGBColorTableModel()
	{
		return m_RGBColorTableModel;
	}
	
	public boolean isResetBlendedColor()
	{
		return m_ResetBlendedColor;
	}
	public void setResetBlendedColor(boolean resetBlendedColor)
	{
		m_ResetBlendedColor = resetBlendedColor;
	}
	public boolean isResetColorLookup()
	{
		return m_ResetColorLookup;
	}
	public void setResetColorLookup(boolean resetColorLookup)
	{
		m_ResetColorLookup = resetColorLookup;
	}
	public boolean isResetRGBColor()
	{
		return m_ResetRGBColor;
	}
	public void setResetRGBColor(boolean resetRGBColor)
	{
		m_ResetRGBColor = resetRGBColor;
	}
	
	public ColorImageWavelengthColorMapSetupCachedState[] getRGBCachedState()
	{
		return m_RGBCachedState;
	}
	public void setRGBCachedState(ColorImageWavelengthColorMapSetupCachedState[] rgbCachedState)
	{
		m_RGBCachedState = rgbCachedState;
	}
	
	public ColorImageWavelengthColorMapSetupCachedState[] getBlendedCachedState()
	{
		return m_BlendedCachedState;
	}
	public void setBlendedCachedState(ColorImageWavelengthColorMapSetupCachedState[] blendedCachedState)
	{
		m_BlendedCachedState = blendedCachedState;
	}
	
	/**
	 * Falls back to the image's first enabled channel when the cached channel is disabled on the
	 * current image. With no image, the cached value is returned unchanged.
	 */
	public int getLUTCachedEnabledChannel()
	{
		if((get5DImage() != null) && !get5DImage().isChannelEnabled(m_LUTCachedEnabledChannel))
			return get5DImage().getFirstEnabledChannel();
		else
			return m_LUTCachedEnabledChannel;
	}
	public void setLUTCachedEnabledChannel(int lutCachedEnabledChannel)
	{
		m_LUTCachedEnabledChannel = lutCachedEnabledChannel;
	}
	
	public ColorMapModel[] getLUTCachedColorMaps()
	{
		return m_LUTCachedColorMaps;
	}
	public void setLUTCachedColorMaps(ColorMapModel[] lutCachedColorMaps)
	{
		m_LUTCachedColorMaps = lutCachedColorMaps;
	}
	
	public MODE getMode()
	{
		return m_Mode;
	}
	/**
	 * Fires only on an actual change, first REFRESH and then the mode-changed display scaling
	 * event. Setting the same mode again is silent.
	 */
	public void setMode(MODE mode)
	{
		if(m_Mode != mode)
		{
			m_Mode = mode;
			pcs.firePropertyChange(REFRESH_PROPERTY, null, this);
			_generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_MODE_CHANGED);
		}
	}
	
	@Override
	public void refresh()
	{
		// Lets views redraw even when no state changed, since the null old value always passes
		// PropertyChangeSupport's equality check.
		pcs.firePropertyChange(REFRESH_PROPERTY, null, this);
	}
	
	public boolean isResetColors()
	{
		return m_ResetColors;
	}
	public void setResetColors(boolean resetColors)
	{
		m_ResetColors = resetColors;
	}
	
	/**
	 * Copies the base state first and then the color state. The cloned arrays are new arrays whose
	 * elements are shared with the source model, so later edits to a cached state object are seen
	 * by both models.
	 */
	@Override
	public void copyFrom(DisplayScalingModel model, boolean copyColorTables)
	{
		// We are already equal, nothing to do
		if(equals(model))
			return;

		if(model == null)
			return;
		
		super.copyFrom(model, copyColorTables);
		
		if(model instanceof ColorDisplayScalingModel)
		{
			ColorDisplayScalingModel colorDisplayScalingModel = (ColorDisplayScalingModel)model;
			
			// Null cached arrays are copied as null
			m_BlendedCachedState = (colorDisplayScalingModel.m_BlendedCachedState != null) ?
					colorDisplayScalingModel.m_BlendedCachedState.clone() : null;

			m_BlendedColorTableModel.copyFrom(colorDisplayScalingModel.getBlendedColorTableModel());
			m_ColorLookupTableModel.copyFrom(colorDisplayScalingModel.getColorLookupTableModel());
			
			m_LUTCachedColorMaps = (colorDisplayScalingModel.m_LUTCachedColorMaps != null) ?
					colorDisplayScalingModel.m_LUTCachedColorMaps.clone() : null;
			m_LUTCachedEnabledChannel = colorDisplayScalingModel.m_LUTCachedEnabledChannel;
			
			// Assigned directly rather than through setMode, so no mode event fires here; the
			// refresh below is the only notice listeners get.
			m_Mode = colorDisplayScalingModel.m_Mode;
			
			m_RGBCachedState = (colorDisplayScalingModel.m_RGBCachedState != null) ?
					colorDisplayScalingModel.m_RGBCachedState.clone() : null;
			
			m_RGBColorTableModel.copyFrom(colorDisplayScalingModel.getRGBColorTableModel());
			
			m_ResetBlendedColor = colorDisplayScalingModel.m_ResetBlendedColor;
			m_ResetColorLookup = colorDisplayScalingModel.m_ResetColorLookup;
			m_ResetColors = colorDisplayScalingModel.m_ResetColors;
			m_ResetRGBColor = colorDisplayScalingModel.m_ResetRGBColor;
			
			// Replays the copied mode onto this model's own canvas using the copied reset flags.
			// Each update method does nothing without a canvas.
			switch(m_Mode)
			{
			case BLENDED_MODE:
				updateBlendedFromImageCanvas(isResetBlendedColor());
				break;
			case RGB_MODE:
				updateRGBFromImageCanvas(isResetRGBColor());
				break;
			case LUT_MODE:
				updateColorLookupFromImageCanvas(isResetColorLookup());
				break;
			default:
				break;
			}
			
			refresh();
		}
		else
		{
			// A model that is not a ColorDisplayScalingModel carries no color state, so the copy
			// falls back to lookup mode. setMode and refresh may then each fire REFRESH.
			setMode(MODE.LUT_MODE);
			refresh();
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Because of the getClass comparison, an instance of a subclass never equals an instance
		// of this class. Arrays.equals compares cached arrays element by element and treats two
		// null arrays as equal.
		if(this == obj)
			return true;
		if(!super.equals(obj))
			return false;
		if(getClass() != obj.getClass())
			return false;
		
		ColorDisplayScalingModel other = (ColorDisplayScalingModel)obj;
		
		if(!Arrays.equals(m_BlendedCachedState, other.m_BlendedCachedState))
			return false;

		if(m_BlendedColorTableModel == null)
		{
			if(other.m_BlendedColorTableModel != null)
				return false;
		}
		else if(!m_BlendedColorTableModel.equals(other.m_BlendedColorTableModel))
			return false;
	
		if(m_ColorLookupTableModel == null)
		{
			if(other.m_ColorLookupTableModel != null)
				return false;
		}
		else if(!m_ColorLookupTableModel.equals(other.m_ColorLookupTableModel))
			return false;
	
		if(!Arrays.equals(m_LUTCachedColorMaps, other.m_LUTCachedColorMaps))
			return false;
		
		if(m_LUTCachedEnabledChannel != other.m_LUTCachedEnabledChannel)
			return false;
		
		if(m_Mode != other.m_Mode)
			return false;
		
		if(!Arrays.equals(m_RGBCachedState, other.m_RGBCachedState))
			return false;

		if(m_RGBColorTableModel == null)
		{
			if(other.m_RGBColorTableModel != null)
				return false;
		}
		else if(!m_RGBColorTableModel.equals(other.m_RGBColorTableModel))
			return false;
	
		if(m_ResetBlendedColor != other.m_ResetBlendedColor)
			return false;
		if(m_ResetColorLookup != other.m_ResetColorLookup)
			return false;
		if(m_ResetColors != other.m_ResetColors)
			return false;
		if(m_ResetRGBColor != other.m_ResetRGBColor)
			return false;
		
		return true;
	}
	
	/**
	 * On reset, the first three channels get blue, green or red by nearest wavelength without
	 * reusing a color, and all later channels are disabled with white. Otherwise, each cached
	 * enabled flag and color is written back to the image. When an image is present, it is then
	 * told of the color change and the canvas is switched to monochrome.
	 */
	@SuppressWarnings("boxing")
	public void updateRGBFromImageCanvas(boolean reset)
	{
		Color color = null;
		boolean blueUsed = false;
		boolean greenUsed = false;
		boolean redUsed = false;
		
		if(m_ImageCanvas != null)
		{
			m_ImageCanvas.setImageReady(false);
			
			if(m_5DImage != null)
			{
				int numChannels = m_5DImage.getNumChannels();
				
				// A cache built for another channel count cannot be replayed, so a length mismatch
				// forces a reset even when the caller passed false.
				if((getRGBCachedState() != null) && (numChannels != getRGBCachedState().length))
					reset = true;
				
				if(reset)
				{
					setRGBCachedState(new ColorImageWavelengthColorMapSetupCachedState[numChannels]);
					
					for(int i = 0; i < numChannels; ++i)
					{
						if(i < 3)
						{
							m_5DImage.setChannelEnabled(i, true);
							
							int wavelength = m_5DImage.getChannelWavelength(i);
							// Pick the unused one of blue, green and red closest to the wavelength
							// Don't process the wavelength if there isn't one...
							if(wavelength != -1)
							{
								// Only colors not yet taken are offered, and at most two are taken
								// before the third channel, so the list is never empty. Example:
								// wavelengths 520 then 505. The first picks GREEN (distance 10),
								// then 505 has only BLUE (30) and RED (145) left and picks BLUE.
								ArrayList<Integer> nearestWavelengths = new ArrayList<Integer>();
								if(!blueUsed)
									nearestWavelengths.add(BLUE);
								if(!greenUsed)
									nearestWavelengths.add(GREEN);
								if(!redUsed)
									nearestWavelengths.add(RED);

								int closestWavelength = _closestColorMatch(nearestWavelengths.toArray(new Integer[0]), wavelength);
								
								switch(closestWavelength)
								{
									case BLUE:
										color = Color.blue;
										blueUsed = true;
										break;
									
									case GREEN:
										color = Color.green;
										greenUsed = true;
										break;
									
									case RED:
										color = Color.red;
										redUsed = true;
										break;
									
									default:
										break;
								}
							}
							// If the channels don't have wavelengths assigned just use blue, green,
							// and red respectively
							else
							{
								// Index-based picks do not mark a color as used, so a later
								// channel that has a wavelength can still match the same color.
								switch(i)
								{
									case 0:
										color = Color.blue;
										break;
									
									case 1:
										color = Color.green;
										break;
									
									case 2:
										color = Color.red;
										break;
									
									default:
										break;
								}
							}

							// color is reused from an earlier pass only if no case sets it. Here i
							// is below 3 and the match is always one of the three anchors, so a
							// case always sets it.
							m_5DImage.setAssignedChannelColor(i, color);
							
							getRGBCachedState()[i] = new ColorImageWavelengthColorMapSetupCachedState(true, color);
						}
						else
						{
							m_5DImage.setChannelEnabled(i, false);
							getRGBCachedState()[i] = new ColorImageWavelengthColorMapSetupCachedState(false, Color.white);
						}
					}
				}
				else
				{
					for(int i = 0; i < numChannels; ++i)
					{
						// Replay skips channels whose cache entry is missing, beyond the array or
						// null, leaving their image state as it was.
						if((getRGBCachedState() != null) && (i < getRGBCachedState().length) && (getRGBCachedState()[i] != null))
						{
							m_5DImage.setChannelEnabled(i, getRGBCachedState()[i].getEnabled());
							m_5DImage.setAssignedChannelColor(i, getRGBCachedState()[i].getColor());
						}
						else
						{
							Debug.debug("RGB cached state is null");
						}
					}
				}
				
				m_5DImage.triggerChannelColorChange();
				
				// Applied on both the reset and replay paths, after the colors are assigned.
				m_ImageCanvas.setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME);
			}
				
			m_ImageCanvas.setImageReady(true);
		}
	}
	
	/**
	 * Linear scan for the choice with the smallest absolute difference. The strict comparison
	 * keeps the earlier choice on a tie, so 580, which is 70 from both GREEN and RED, returns
	 * GREEN. colorChoices must hold at least one element.
	 */
	private static int _closestColorMatch(Integer [] colorChoices, int colorToMatch)
	{
		int nearestColor = colorChoices[0];
		
		for(int i = 0; i < colorChoices.length; ++i)
		{
			if(Math.abs(colorChoices[i]-colorToMatch) < Math.abs(nearestColor-colorToMatch))
			{
				nearestColor = colorChoices[i];
			}
		}
		
		return nearestColor;
	}
	
	/**
	 * On reset, every channel takes its default color and only the first five are enabled.
	 * Otherwise, cached flags are replayed but capped at five enabled channels in index order, and
	 * the cap is written back into the cache. The canvas is set to monochrome before either path.
	 */
	public void updateBlendedFromImageCanvas(boolean reset)
	{
		// As in the RGB path, nothing is done without a canvas.
		if(m_ImageCanvas == null)
			return;
		
		m_ImageCanvas.setImageReady(false);
		
		if(m_5DImage != null)
		{
			int numChannels = m_5DImage.getNumChannels();
			
			m_ImageCanvas.setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME);
			
			// The same channel-count check as the RGB path: a cache of the wrong length forces a
			// rebuild.
			if((getBlendedCachedState() != null) && (numChannels != getBlendedCachedState().length))
				reset = true;
			
			// When resetting we only want to set the first five channels enabled
			// in the blended color mode
			if(reset)
			{
				setBlendedCachedState(new ColorImageWavelengthColorMapSetupCachedState[numChannels]);
				
				// The array is filled in the loop and applied in one setChannelsEnabled call
				// rather than channel by channel.
				boolean[] enabledArray = m_5DImage.getChannelEnabledArray();
				
				for(int i = 0; i < numChannels; ++i)
				{
					boolean enable = (i < 5);
					enabledArray[i] = enable;

					Color color = m_5DImage.getDefaultChannelColor(i);
					m_5DImage.setAssignedChannelColor(i, color);
					
					getBlendedCachedState()[i] = new ColorImageWavelengthColorMapSetupCachedState(enable, color);
				}
				
				m_5DImage.setChannelsEnabled(enabledArray);
			}
			else
			{
				boolean violation = false;
				int enabledCount = 0;

				boolean[] enabledArray = m_5DImage.getChannelEnabledArray();
				for(int i = 0; i < numChannels; ++i)
				{
					if((getBlendedCachedState() != null) && (i < getBlendedCachedState().length) && (getBlendedCachedState()[i] != null))
					{
						// Example: seven cached enabled channels. Channels 0 to 4 stay enabled,
						// channels 5 and 6 are disabled in the image and in the cache, and
						// violation triggers the alert.
						boolean enabled = (getBlendedCachedState()[i].getEnabled() && (enabledCount < 5));
						
						if(enabled != getBlendedCachedState()[i].getEnabled())
							violation = true;
					
						enabledArray[i] = enabled;
						getBlendedCachedState()[i].setEnabled(enabled);
						
						if(enabled)
							enabledCount++;
						
						m_5DImage.setAssignedChannelColor(i, getBlendedCachedState()[i].getColor());

						// The channel is drawn only if it is enabled and its file max value is a
						// real number. A NaN max turns the channel off on the image and in the
						// enabled array while it stays enabled in the cache.
						boolean drawMax = getBlendedCachedState()[i].getEnabled() & (!Float.isNaN(m_5DImage.getFileChannelMaxValue(i)));
						enabledArray[i] = drawMax;
						m_5DImage.setChannelEnabled(i, drawMax);
					}
					else
						Debug.debug("Blended cached state is null");
				}
				
				// This runs once after the loop, so the array carries the final enabled set.
				m_5DImage.setChannelsEnabled(enabledArray);

				// If we went over 5, generate an alert
				if(violation)
				{
					// Sent once per call, however many channels were cut.
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Maximum Blended Channels Exceeded", "When using Blended Color mode, a maximum of five channels may be active.");
				}
			}
			
			m_5DImage.triggerChannelColorChange();
		}
			
		m_ImageCanvas.setImageReady(true);
	}
	
	/**
	 * Shows exactly one channel through a palette color map. On reset, the first enabled channel
	 * becomes active and the manager's color map at index 0 is applied and cached for every
	 * channel, as a per-label map when it is the channel-highlighted one. Otherwise, only the
	 * cached active channel is enabled and its cached map, if any, is applied.
	 */
	public void updateColorLookupFromImageCanvas(boolean reset)
	{
		if(m_ImageCanvas == null)
			return;
		
		m_ImageCanvas.setImageReady(false);
		
		if(m_5DImage != null)
		{
			int numChannels = m_5DImage.getNumChannels();
			
			if(reset)
			{
				// Read before the enabled flags are rewritten, so it reflects the image's current
				// state.
				int activeChannel = m_5DImage.getFirstEnabledChannel();
				
				// The cache has 15 slots indexed by channel, whatever the image's channel count.
				setLUTCachedColorMaps(new ColorMapModel[15]);
				setLUTCachedEnabledChannel(activeChannel);
				
				ColorMapModel colorMapModel = ColorMapManager.getSharedInstance().getColorMapAtIndex(0);
				m_ImageCanvas.setColormap(colorMapModel.getColorMap());
				
				boolean[] enabledArray = m_5DImage.getChannelEnabledArray();
				
				for(int i = 0; i < numChannels; ++i)
				{
					if(i != activeChannel)
						enabledArray[i] = false;
					else
						enabledArray[i] = true;
					
					// The auto rescaling color map is looked up separately for each channel
					ColorMapModel newColorMapModel;
					if(colorMapModel.getDisplayName().equals(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP))
						newColorMapModel = ColorMapManager.getSharedInstance().getColorMap(ColorMapManager.CHANNEL_HILIGHTED_COLOR_MAP, m_5DImage.getChannelLabel(i));
					else
						newColorMapModel = colorMapModel;
					
					getLUTCachedColorMaps()[i]= newColorMapModel;
				}
				
				m_5DImage.setChannelsEnabled(enabledArray);
			}
			else
			{
				// The active channel comes from getLUTCachedEnabledChannel, which falls back to
				// the first enabled channel when the cached one is disabled on the image.
				boolean[] enabledArray = m_5DImage.getChannelEnabledArray();
				for(int i = 0; i < numChannels; ++i)
				{
					enabledArray[i] = false;
				}
				enabledArray[getLUTCachedEnabledChannel()] = true;
				m_5DImage.setChannelsEnabled(enabledArray);
				
				// The canvas keeps its current color map when the cache is null, too short or
				// empty at the active channel.
				if((getLUTCachedColorMaps() != null) && (getLUTCachedEnabledChannel() < getLUTCachedColorMaps().length) && (getLUTCachedColorMaps()[getLUTCachedEnabledChannel()] != null))
					m_ImageCanvas.setColormap(getLUTCachedColorMaps()[getLUTCachedEnabledChannel()].getColorMap());
			}
				
			// This is palette here and monochrome in the other modes. For each mode, the
			// interpretation its update method sets is the one _updateFromPhotometricInterpChange
			// leaves unchanged.
			m_ImageCanvas.setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE);
		}
			
		m_ImageCanvas.setImageReady(true);
	}
	
	/**
	 * Forwards an edit in any of the three owned tables, whatever rows or columns it touched, as a
	 * single TABLE_CHANGED notice.
	 */
	@Override
	public void tableChanged(TableModelEvent event)
	{
		pcs.firePropertyChange(TABLE_CHANGED_PROPERTY, null, this);
	}
	
	
	//*********************//
	// PRIVATE FUNCTIONS //
	//*********************//
	
	private void _configureFromCanvasImage()
	{
		// Get 5D Image from canvas
		if(getImageCanvas() != null)
		{
			// Loads the canvas's current 5D image, or clears it when there is no canvas.
			set5DImage(getImageCanvas().get5DImage());
		}
		else
			set5DImage(null);
		
		if(get5DImage() != null)
		{
			// Reset display min and max values that are not set
			for(int i = 0; i < 15; ++i)
			{
				// NaN marks an unset slot. Both min and max are zeroed only when the min is NaN,
				// across 15 slots.
				if(Float.valueOf(m_DisplayMin[i]).isNaN())
				{
					m_DisplayMin[i] = 0;
					m_DisplayMax[i] = 0;
				}
			}
			
			// The mode and reset flags are settled before UI_ENABLED fires, so listeners that
			// enable the UI see the final mode.
			_updateFromNewImage();
			pcs.firePropertyChange(UI_ENABLED_STATE_PROPERTY, null, true);
		}
		else
		{
			pcs.firePropertyChange(UI_ENABLED_STATE_PROPERTY, null, false);
		}
	}

	// This must be called before the model changes to a new canvas,
	// since we won't know to remove this listener after the model changes.
	private void _removeColorCanvasListener()
	{
		if(getImageCanvas() != null)
			if(m_ColorCanvasActionListener != null)
			{
				// Clearing the field keeps a later call from trying to remove the same listener
				// again.
				getImageCanvas().removeActionListener(m_ColorCanvasActionListener);
				m_ColorCanvasActionListener = null;
			}
	}

	private void _updateFromPhotometricInterpChange()
	{
		ImageCanvas.ImageCanvasPhotometricInterp photometricInterp = getImageCanvas().getPhotometricInterpretation();
		
		// A palette interpretation in RGB or blended mode moves to lookup mode with a fresh lookup
		// reset, and monochrome in lookup mode moves to blended rather than RGB. Other
		// combinations, including UNKNOWN_MODE, change nothing.
		switch(getMode())
		{
		case BLENDED_MODE:
		case RGB_MODE:
			if(photometricInterp == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE)
			{
				// The flag is set before setMode, so it is already true when the mode change is
				// announced.
				setResetColorLookup(true);
				setMode(MODE.LUT_MODE);
			}
			break;
		case LUT_MODE:
			if(photometricInterp == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME)
				setMode(MODE.BLENDED_MODE);
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("boxing")
	private void _updateFromColorMapChange()
	{
		if(getMode() == MODE.LUT_MODE)
		{
			// If the color map changes, and we're in single image mode we need to
			// make sure the the currently displayed image has the correct color map
			// it could have gotten out of sync if we are toggling between channels.
			if(get5DImage() != null)
			{
				// The new value is the boxed index of the channel now shown, so listeners can
				// reload that channel's map.
				int channel = get5DImage().getFirstEnabledChannel();
				pcs.firePropertyChange(COLOR_MAP_CHANGED_PROPERTY, null, channel);
			}
		}
		else // When we change the color map in other modes, we need to switch to single image mode.
		{
			// As in the photometric handler, the lookup reset is flagged before the switch.
			// UNKNOWN_MODE also takes this branch.
			setResetColorLookup(true);
			setMode(MODE.LUT_MODE);
		}
	}
	
	private void _updateFromNewImage()
	{
		// Runs at most once per true value of the gate. Later image loads keep the mode and caches
		// unless setResetColors(true) is called first.
		if(!isResetColors())
			return;
		
		setResetColors(false);
		setResetBlendedColor(true);
		setResetColorLookup(true);
		setResetRGBColor(true);

		// Choose the mode depending on the number of channels
		if(get5DImage() != null)
		{
			// Example: a three-channel image starts in blended mode and a one-channel image in
			// lookup mode. With no image, the mode becomes blended.
			if(get5DImage().getNumChannels() > 1)
				setMode(MODE.BLENDED_MODE);
			else
				setMode(MODE.LUT_MODE);
		}
		else
			setMode(MODE.BLENDED_MODE);
	}
	
	/**
	 * Builds a bold HTML label naming the mode and, for each enabled channel, its name followed by
	 * a color swatch, or in lookup mode its color map name.
	 */
	@SuppressWarnings("boxing")
	public String getHtmlDisplayString()
	{
		final String	linkOpen = "<A href=\"http://127.0.0.1\">";
		final String	linkClose = "</A>";
		
		String text = "<HTML><BODY style=\"font-size:11px;font-weight:bold\">" + linkOpen;
		String boxText = "";
		
		switch(getMode())
		{
		case BLENDED_MODE:
			text += "Blended Color Mode: " + linkClose + _htmlSpaces(8);
			for(int i = 0; i < getBlendedColorTableModel().getRowCount(); ++i)
			{
				String channelName = (String)getBlendedColorTableModel().getValueAt(i, RGBColorTableModel.WAVELENGTH_COLUMN_INDEX);
				Boolean enabled = (Boolean)getBlendedColorTableModel().getValueAt(i, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
				Color v = (Color)getBlendedColorTableModel().getValueAt(i, BlendedColorTableModel.COLOR_COLUMN_INDEX);
				
				if((channelName != null) && (enabled != null) && (v != null) && (enabled))
				{
					text += (linkOpen) + (channelName + ": ") + linkClose;
					
					// getRGB packs alpha into the top byte; opaque red, for example, is ffff0000
					// in hex. Dropping the first two characters leaves ff0000 for the CSS
					// background.
					boxText = Integer.toHexString(v.getRGB());
					boxText = boxText.substring(2, boxText.length());
					
					text += "<span style=\"background: #" + boxText + "\">" + _htmlSpaces(4) + "</span>" + _htmlSpaces(8);
				}
			}
			break;
		
		case RGB_MODE:
			text += "RGB Color Mode: " + linkClose + _htmlSpaces(8);
			for(int i = 0; i < getRGBColorTableModel().getRowCount(); ++i)
			{
				String channelName = (String)getRGBColorTableModel().getValueAt(i, RGBColorTableModel.WAVELENGTH_COLUMN_INDEX);
				Boolean enabled = (Boolean)getRGBColorTableModel().getValueAt(i, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
				Color red = (Color)getRGBColorTableModel().getValueAt(i, RGBColorTableModel.RED_COLOR_COLUMN_INDEX);
				Color green = (Color)getRGBColorTableModel().getValueAt(i, RGBColorTableModel.GREEN_COLOR_COLUMN_INDEX);
				Color blue = (Color)getRGBColorTableModel().getValueAt(i, RGBColorTableModel.BLUE_COLOR_COLUMN_INDEX);
				
				if((channelName != null) && (enabled != null) && (enabled.booleanValue()))
				{
					text += (linkOpen) + (channelName + ": ") + linkClose;
					
					// The first non-white column among red, green and blue gives the swatch. An
					// identity comparison is used, so only the Color.white constant counts as
					// white.
					if((red != null) && (red != Color.white))
					{
						boxText = Integer.toHexString(red.getRGB());
					}
					else if((green != null) && (green != Color.white))
					{
						boxText = Integer.toHexString(green.getRGB());
					}
					else if((blue != null) && (blue != Color.white))
					{
						boxText = Integer.toHexString(blue.getRGB());
					}
					else
					{
						boxText = "";
					}
					
					// Guards the empty string chosen when no column gives a swatch; the span then
					// gets an empty background value.
					if(boxText.length() > 2)
					{
						boxText = boxText.substring(2, boxText.length());
					}
					
					text += "<span style=\"background: #" + boxText + "\">" + _htmlSpaces(4) + "</span>" + _htmlSpaces(8);
				}
			}
			break;
		
		case LUT_MODE:
			text += "Single Channel Mode: ";
			// Lookup mode adds no swatch. The mode title, each enabled channel name and its map
			// name all sit inside one anchor that is closed after the loop.
			for(int j = 0; j < getColorLookupTableModel().getRowCount(); ++j)
			{
				String channelName = (String)getColorLookupTableModel().getValueAt(j, RGBColorTableModel.WAVELENGTH_COLUMN_INDEX);
				Boolean enabled = (Boolean)getColorLookupTableModel().getValueAt(j, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
				ColorMapModel colorMapModel = getColorLookupTableModel().getColorMapModelAtRow(j);
				
				if(enabled)
				{
					text += channelName + ":" + _htmlSpaces(3) + colorMapModel.getDisplayName();
				}
			}
			text += linkClose;
			break;
		default:
			break;
		}
		
		text += "</BODY></HTML>";
		
		return text;
	}
	
	/**
	 * Takes an arbitrary wavelength value and uses nearest match logic to return red, green or blue color.
	 * If you pass in a wavelength that is null (-1) return the color based on the index.
	 * 
	 * @param index Used to determine which color to return if the wavelength is null.
	 * @param wavelength of the channel, or -1 if it has none
	 * @return red, green or blue color, or white if none matches
	 */
	public static Color getRedGreenOrBlueForWavelength(int index, int wavelength)
	{
		// White is returned when there is no wavelength and the index is 3 or more. Example:
		// wavelength 600 is 90 from GREEN and 50 from RED, giving red.
		Color color = Color.white;
		
		if(wavelength != -1)
		{
			ArrayList<Integer> nearestWavelengths = new ArrayList<Integer>();

			// All three anchors are always offered, unlike the RGB update path, so several
			// channels can map to the same color.
			nearestWavelengths.add(BLUE);
			nearestWavelengths.add(GREEN);
			nearestWavelengths.add(RED);

			int closestWavelength = _closestColorMatch(nearestWavelengths.toArray(new Integer[0]), wavelength);
			
			switch(closestWavelength)
			{
				case BLUE:
					color = Color.blue;
					break;
				
				case GREEN:
					color = Color.green;
					break;
				
				case RED:
					color = Color.red;
					break;
				
				default:
					break;
			}
		}
		// If the channels don't have wavelengths assigned just use blue, green,
		// and red respectively
		else
		{
			switch(index)
			{
				case 0:
					color = Color.blue;
					break;
				
				case 1:
					color = Color.green;
					break;
				
				case 2:
					color = Color.red;
					break;
				
				default:
					break;
			}
		}
		
		return color;
	}
	
	/**
	 * Returns num non-breaking space entities; a count of zero or less gives an empty string.
	 */
	private String _htmlSpaces(int num)
	{
		String text = "";
		
		for(int i = 0; i < num; ++i)
			text += "&nbsp;";
		
		return text;
	}
	
	
}
