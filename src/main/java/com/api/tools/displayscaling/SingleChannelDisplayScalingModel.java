package com.api.tools.displayscaling;

import com.api.applications.boxer.ui.datareview.models.ColorLookupTableModel;
import com.api.applications.boxer.ui.datareview.models.RGBColorTableModel;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.ui.components.ImageCanvas;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The concrete data model class for the color table of an image.  This maintains multiple 
 * pieces of data:
 * 1. Temporary references to a canvas, such as when one was assigned to this model.
 */
public class SingleChannelDisplayScalingModel extends DisplayScalingModel implements TableModelListener {

    public static final String UI_ENABLED_STATE_PROPERTY = "ColorImageWavelengthColorMapSetupModel.ui_enabled";
    public static final String COLOR_MAP_CHANGED_PROPERTY = "ColorImageWavelengthColorMapSetupModel.color_map_changed";
    public static final String REFRESH_PROPERTY = "ColorImageWavelengthColorMapSetupModel.refresh";
	public static final String TABLE_CHANGED_PROPERTY = "ColorImageWavelengthColorMapSetupModel.table_changed";
	public static final String MODE_CHANGED_PROPERTY = "ColorImageWavelengthColorMapSetupModel.mode_changed";

	/**
	 * The modes for running the color image wavelength setup.
	 */
	public enum MODE {
		UNKNOWN_MODE,
		RGB_MODE, 
		BLENDED_MODE,
		LUT_MODE
	};
	
    /**
     * The table model holding the color lookup rows.
     */
    private ColorLookupTableModel m_ColorLookupTableModel;
	
    /**
     * When this flag is on, the next new image from the canvas requests a reset of
     * the color lookup; the flag is then turned off.
     */
    private boolean m_ResetColors = true;
    
	/**
	 * The Action/ColorMap listener from the ImageCanvas, gets attached and removed often.
	 */
    private ActionListener m_ColorCanvasActionListener;
    
    private int m_LUTCachedEnabledChannel;
    private ColorMapModel[] m_LUTCachedColorMaps;

    private boolean m_ResetColorLookup;

    
    /**
     * Represents the non view data needed/generated when setting up a color 5D image.
     * @param name Represents the mode as a name for the data model.
     * @param resetColors Whether the color lookup is reset when a new image arrives.
     */
    public SingleChannelDisplayScalingModel(String name, boolean resetColors) {
        super(name);
        
        m_ResetColors = resetColors;

        m_ColorLookupTableModel = new ColorLookupTableModel();

        // attach listener to the color lookup table model
        m_ColorLookupTableModel.addTableModelListener(this);
    }
    
    /**
     * Set the image canvas with data from the underlying image.
     * @param imageCanvas The image canvas to use for this model.
     */
    @Override
	public void setImageCanvas(ImageCanvas imageCanvas) {
        // Any listener left on the previous canvas is detached before the new canvas is stored,
        // because the removal goes through getImageCanvas() and so only works while the old canvas
        // is still set.
        _removeColorCanvasListener();
        super.setImageCanvas(imageCanvas);
        if (this.getImageCanvas() != null) {
            // The listener is kept in a field so the next call can remove it. Only one canvas is
            // listened to at a time.
            this.getImageCanvas().addActionListener(m_ColorCanvasActionListener=new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    switch (e.getID()) {
                        // Event id 3 reconfigures from the canvas image, and id 10 reports a color
                        // map change. Any other id is ignored.
                        case 3:
                            // when a new image is loaded we need to update the color wavelength setup UI
                            _configureFromCanvasImage();
                            break;

                        case 10:
                            // when a color map is changed we need to update the color wavelength setup UI
                            _updateFromColorMapChange();
                            break;

                        default:
                            break;
                    }
                }
            });
        }
        // This runs even when the canvas is null, so the 5D image is cleared and listeners are
        // told to disable the UI.
        _configureFromCanvasImage();
    }


    /**
     * Get the table model.
     * @return The table model.
     */
    public ColorLookupTableModel getColorLookupTableModel() {
        return m_ColorLookupTableModel;
    }
    
	/**
	 * Return whether or not the image needs to have the LUT reset.
	 * @return True for resetting, otherwise, False.
	 */
	public boolean isResetColorLookup() {
		return m_ResetColorLookup;
	}

	public void setResetColorLookup(boolean resetColorLookup) {
		m_ResetColorLookup = resetColorLookup;
	}

	
    // channel cached in LUT mode.
    public int getLUTCachedEnabledChannel() {
        return m_LUTCachedEnabledChannel;
    }

    public void setLUTCachedEnabledChannel(int lutcachedEnabledChannel) {
        m_LUTCachedEnabledChannel = lutcachedEnabledChannel;
    }
    
    // colormaps cached in LUT mode.
    public ColorMapModel[] getLUTCachedColorMaps() {
        return m_LUTCachedColorMaps;
    }

	public void setLUTCachedColorMaps(ColorMapModel[] lutcachedColorMaps) {
        m_LUTCachedColorMaps = lutcachedColorMaps;
    }
	
	@Override
	public void refresh() {
        pcs.firePropertyChange(REFRESH_PROPERTY, null, this);
	}
    
    public boolean isResetColors() {
		return m_ResetColors;
	}

	public void setResetColors(boolean resetColors) {
		m_ResetColors = resetColors;
	}

	@Override
	public void copyFrom(DisplayScalingModel model, boolean updateCanvas) {
        // Copying from an equal model is skipped entirely, so no refresh is fired in that case.
        if (this.equals(model)) {
            return;
        }
        if (model == null) {
            return;
        }
        super.copyFrom(model, updateCanvas);
        // When the source is a different subclass, only the base state is copied, and listeners
        // still get a refresh.
        if (!(model instanceof SingleChannelDisplayScalingModel)) {
        	refresh();
        	return;
        }
        SingleChannelDisplayScalingModel mdl = (SingleChannelDisplayScalingModel) model;
        m_ColorLookupTableModel.copyFrom(mdl.getColorLookupTableModel());
        // The array is cloned so later replacement of slots in either model does not affect the
        // other. The ColorMapModel elements themselves are shared.
        m_LUTCachedColorMaps = mdl.getLUTCachedColorMaps() !=null ? mdl.getLUTCachedColorMaps().clone() : null;
        m_LUTCachedEnabledChannel = mdl.getLUTCachedEnabledChannel();
        m_ResetColorLookup = mdl.m_ResetColorLookup;

        m_ResetColors = mdl.m_ResetColors;

        // The canvas is updated from the copied cache or reset flag before refresh, so listeners
        // see the final canvas state.
        if (getImageCanvas() != null) {
            updateColorLookupFromImageCanvas(isResetColorLookup() || m_LUTCachedColorMaps == null);
        }
        refresh();
	}

	@Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SingleChannelDisplayScalingModel other = (SingleChannelDisplayScalingModel) obj;
        if (m_ColorLookupTableModel == null) {
            if (other.m_ColorLookupTableModel != null) {
                return false;
            }
        } else if (!m_ColorLookupTableModel.equals(other.m_ColorLookupTableModel)) {
            return false;
        }
        // Arrays.equals compares element by element and treats two null arrays as equal.
        if (!Arrays.equals(m_LUTCachedColorMaps, other.m_LUTCachedColorMaps)) {
            return false;
        }
        if (m_LUTCachedEnabledChannel != other.m_LUTCachedEnabledChannel) {
            return false;
        }
        if (m_ResetColorLookup != other.m_ResetColorLookup) {
            return false;
        }
        if (m_ResetColors != other.m_ResetColors) {
            return false;
        }
        return true;
    }


    /**
     * Puts the canvas into single channel LUT mode, either by caching the current state
     * or by restoring the cached channel and color map.
     * @param resetColorLookup True to rebuild the cache from the canvas, false to apply the cache.
     */
    public void updateColorLookupFromImageCanvas(boolean resetColorLookup) {
    	// The canvas is marked not ready for the whole update and ready again at the end, even
    	// when no 5D image is present. This line and the last one assume m_ImageCanvas is
    	// non-null.
    	this.m_ImageCanvas.setImageReady(false);
        if (m_5DImage != null) {
            ColorMapModel cm = null;
            int numChannels = m_5DImage.getNumChannels();
            // With a reset, the cache is rebuilt: every channel slot gets the canvas's current
            // color map, and only the first enabled channel is left enabled. For example, with 3
            // channels and channel 1 first enabled, the result is [false, true, false] and all
            // three slots hold the same map.
            if (resetColorLookup) {
                // determine the enabled channels
                int firstEnabledChannel = m_5DImage.getFirstEnabledChannel();
                setLUTCachedColorMaps(new ColorMapModel[numChannels]);
                setLUTCachedEnabledChannel(firstEnabledChannel);
                
                // find the current colormap used in the image canvas.  If it is not known,
                // default to the first colormap in the list.
                if (m_ImageCanvas.getColormap() == null) {
                    // The canvas has no color map, so the first map known to ColorMapManager is
                    // applied and cached.
                    cm = ColorMapManager.getSharedInstance().getColorMapAtIndex(0);
                    m_ImageCanvas.setColormap(cm.getColorMap());
                } else {
                    String colorMapName = ColorMapManager.getSharedInstance().getImageCanvasColorMapName(m_ImageCanvas, true);
                    // The canvas map is not recognised by name, so the code falls back to index 0
                    // and applies that map to the canvas.
                    if (colorMapName == null || colorMapName.isEmpty()) {
                        // not found, default to the first colormap in the list
                        cm = ColorMapManager.getSharedInstance().getColorMapAtIndex(0);
                        m_ImageCanvas.setColormap(cm.getColorMap());
                    } else {
                        cm = ColorMapManager.getSharedInstance().getColorMap(colorMapName);
                    }
                }
                
                boolean[] enabledChannelsActual = m_5DImage.getChannelEnabledArray();
                // make a note of the original colormap
                for (int ch = 0; ch < numChannels; ++ch) {
                    if (ch != firstEnabledChannel) {
                        enabledChannelsActual[ch] = false;
                    } else {
                        enabledChannelsActual[ch] = true;
                    }
                    getLUTCachedColorMaps()[ch] = cm;
                }
                m_5DImage.setChannelsEnabled(enabledChannelsActual);
            } else {
                boolean[] enabledChannelsActual = m_5DImage.getChannelEnabledArray();
                for (int ch = 0; ch < numChannels; ++ch) {
                    enabledChannelsActual[ch] = false;
                }
                enabledChannelsActual[getLUTCachedEnabledChannel()] = true;
                m_5DImage.setChannelsEnabled(enabledChannelsActual);
                m_ImageCanvas.setColormap(getLUTCachedColorMaps()[getLUTCachedEnabledChannel()].getColorMap());
            }
            // the canvas is in LUT mode now
            m_ImageCanvas.setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE);
        }
    	this.m_ImageCanvas.setImageReady(true);
    }

    /**
     * TableModelListener interface, called when one of the cell values change in the table.
     * @param l
     */
    @Override
    public void tableChanged(TableModelEvent l) {
        pcs.firePropertyChange(TABLE_CHANGED_PROPERTY, null, this);
    }
    
    /**
     * Takes the 5D image from the attached canvas, if any, and enables or
     * disables the UI depending on whether an image is present.
     */
    private void _configureFromCanvasImage() {
    	if (getImageCanvas() != null) {
    		set5DImage(getImageCanvas().get5DImage());
    	} else {
    		set5DImage(null);
    	}

        // if the image is valid lets set all our UI components
    	if (get5DImage() != null) {
    		_updateFromNewImage();
            pcs.firePropertyChange(UI_ENABLED_STATE_PROPERTY, null, true);
        } else {
            pcs.firePropertyChange(UI_ENABLED_STATE_PROPERTY, null, false);
        }
    }
    
    /**
     * Detach this model's action listener from the current canvas.
     */
    private void _removeColorCanvasListener() {
        if (getImageCanvas() != null && m_ColorCanvasActionListener!=null) {
            getImageCanvas().removeActionListener(m_ColorCanvasActionListener);
            m_ColorCanvasActionListener=null;
        }
    }
    

    /**
     * Notify listeners that the color map of the first enabled channel changed.
     */
    private void _updateFromColorMapChange() {
        
        if (get5DImage() != null) {
            int channel = get5DImage().getFirstEnabledChannel();
            pcs.firePropertyChange(COLOR_MAP_CHANGED_PROPERTY, null, channel);
        }
    }
    
    /**
     * If a color reset is pending, clear it and request a reset of the color lookup.
     */
    private void _updateFromNewImage() {
    	// This is one-shot: only the first image after the flag is set requests a LUT reset, and
    	// later images reuse the cache.
    	if (!isResetColors()) return;
    	setResetColors(false);
        
        setResetColorLookup(true);
        
    }
    
    public String getHtmlDisplayString() {
        final String linkStart = "<A href=\"http://127.0.0.1\">";
        final String linkEnd = "</A>";
        String str = "<HTML><BODY style=\"font-size:11px;font-weight:bold\">" + linkStart;
        
        str += "Single Channel Mode: ";

        // Column 0 is read as the Boolean enabled flag and column 1 as the String label. Enabled
        // rows are concatenated without any separator between them.
        for (int i = 0; i < getColorLookupTableModel().getRowCount(); ++i) {
            String label = (String) getColorLookupTableModel().getValueAt(i, RGBColorTableModel.WAVELENGTH_COLUMN_INDEX);
            Boolean enable = (Boolean) getColorLookupTableModel().getValueAt(i, RGBColorTableModel.CHANNEL_ENABLED_COLUMN_INDEX);
            ColorMapModel colorMapModel = getColorLookupTableModel().getColorMapModelAtRow(i);
            // A null value in column 0 would throw here when unboxed.
            if (enable) {
                str += label + ":" + _htmlSpaces(3) + colorMapModel.getDisplayName();
            }
        }
        str += linkEnd;
        str += "</BODY></HTML>";
        return str;
    }

    private String _htmlSpaces(int numSpaces) {
        String str = "";
        for (int i = 0; i < numSpaces; ++i) {
            str += "&nbsp;";
        }
        return str;
    }
}
