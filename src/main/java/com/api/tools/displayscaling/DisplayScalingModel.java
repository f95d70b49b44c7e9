package com.api.tools.displayscaling;

import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.ImageEvent;
import com.api.image.ImageListener;
import com.api.image.processing.dataprocessors.ICustomImageAutoScaler;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.ui.components.ImageCanvas;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Vector;

/**
 * Holder for the data used by the DisplayScaling Tool
 */
public class DisplayScalingModel implements DisplayScalingListener, Cloneable {
    // Fires event when model changes
    public static final String MODEL_CHANGED_PROPERTY = "DisplayScalingModel.model_changed";

    // Fires event when a new image requires a color map update
    public static final String COLOR_MAP_UPDATE = "DisplayScalingModel.color_map_update";

    public enum ScalingAlgorithm {ALGORITHM_GAMMA, ALGORITHM_HYPERBOLIC}

    /*
     * Constants used by UI
     */
    public static final int CONTROL_MIN = 0;
    /**
     * These are UI control indices, not channel numbers.
     */
    public static final int CONTROL_MID = 1;
    public static final int CONTROL_MAX = 2;

    /**
     * The algorithm to use to scale the image to map the image data to the display buffer
     */
    protected ScalingAlgorithm m_ScalingAlgorithm;

    /**
     * The 5DImage whose controls we are manipulating
     */
    protected FiveDImage m_5DImage;

    /**
     * The imageCanvas to cross check for image Layout
     */
    protected ImageCanvas m_ImageCanvas;

    /**
     * The m_CurrentImageCanvas to cross check for image Layout
     */
    protected ImageCanvas m_CurrentImageCanvas;

    /**
     * Miminum value used by UI
     */
    protected float[] m_UiMin;

    /**
     * Maximum value used by UI
     */
    protected float[] m_UiMax;

    /**
     * Minimum value used by DisplayBuffer
     */
    protected float[] m_DisplayMin;

    /**
     * Maximum value used by DisplayBuffer
     */
    protected float[] m_DisplayMax;

    /**
     * Current gamma value for display buffer
     */
    protected float[] m_DisplayGamma;

    /**
     * Registered listeners for this object.
     */
    protected Vector<DisplayScalingListener> m_Listeners;

    /**
     * True if controls are being automatically scaled
     */
    protected boolean m_IsAutoScaling;

    /**
     * Listener to the canvas
     */
    protected ActionListener m_CanvasActionListener;

    /**
     * Currently selected channel.
     */
    protected int m_CurrentChannel = -1;

    /**
     * Listener to the image.
     */
    protected ImageListener m_ImageListener;

    /**
     * The name of the model.  Primarily used for debugging purposes.
     */
    protected String m_Name = "";

    /**
     * Colormap to use for display
     */
    protected ColorMapModel m_ColorMapModel = ColorMapManager.getDefaultColorMap();

    /**
     * Views register here and receive MODEL_CHANGED_PROPERTY and COLOR_MAP_UPDATE.
     */
    final protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    protected boolean m_IsCopying;

    /**
     * The only constructor
     *
     * @param name string to use for name of the model
     */
    public DisplayScalingModel(String name) {
        setName(name);
        _init();
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public Object clone() {
        // The copy's name is the source name with "1" appended. For example, "main" becomes
        // "main1".
        DisplayScalingModel copy = new DisplayScalingModel(getName() + "1");
        copy.setImageCanvas(m_ImageCanvas);
        copy.copyFrom(this, false);
        // This needs to occur AFTER copy.copyFrom()
        copy.setColorMapModel((m_ColorMapModel != null ? (ColorMapModel) m_ColorMapModel.clone() : null));
        return copy;
    }

    /**
     * Initialize variables
     */
    protected void _init() {
        m_ScalingAlgorithm = ScalingAlgorithm.ALGORITHM_GAMMA;
        m_Listeners = new Vector<DisplayScalingListener>();
        m_IsAutoScaling = true;
        m_CurrentChannel = -1;
        // Every per-channel array has 15 slots. Each getter and range-checked setter accepts only
        // 0 to 14, so this size and those bounds must change together.
        m_UiMin = new float[15];
        m_UiMax = new float[15];
        m_DisplayMin = new float[15];
        m_DisplayMax = new float[15];
        m_DisplayGamma = new float[15];
        for (int i = 0; i < 15; i++)
            m_DisplayGamma[i] = 1.0f; // set initial gamma to 1.0 for every channel

        // The model listens to itself: handleDisplayScalingEvent turns its own events into canvas
        // updates. Removing this registration would stop min, max, gamma and colormap changes from
        // ever reaching the canvas.
        addDisplayScalingListener(this);
    }

    public void setCurrentImageCanvas(ImageCanvas currentImageCanvas) {
        this.m_CurrentImageCanvas = currentImageCanvas;
    }

    /**
     * Sets the canvas whose controls we are manipulating here.
     *
     * @param canvas the canvas in question -- may be null
     */
    public void setImageCanvas(ImageCanvas canvas) {
        if (m_ImageCanvas == canvas) // no change so leave
            return;

        // If earlier image canvas exists then remove listener
        if (m_ImageCanvas != null) {
            m_ImageCanvas.removeActionListener(getCanvasActionListener());
            // The stored listener is cleared so a later canvas change will not try to remove it
            // from another canvas.
            setCanvasActionListener(null);
        }
        m_ImageCanvas = canvas;
        // Clearing the image and channel first means nothing refers to the old canvas's image when
        // _updateImageFromCanvas reloads below.
        set5DImage(null);
        setCurrentChannel(-1);
        if (m_ImageCanvas != null) {
            // Monitor image canvas and handle if data model and image displayed changes
            m_ImageCanvas.addActionListener(setCanvasActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Canvas events are ignored while the canvas reports it is not listening, so
                    // changes made in the foreground do not trigger a reload here.
                    if (!m_ImageCanvas.isListening()) // allow foreground processing of changes
                        return;

                    switch (e.getID()) {
                        // Probably different images so refresh
                        case 3:
                        case 4:
                            _updateImageFromCanvas();
                    }
                }
            }));
        }
        // This runs even when canvas is null, so listeners still get EVENT_NEW_IMAGE after the
        // canvas is cleared.
        _updateImageFromCanvas();
    }

    /**
     * Retrieves the image data model and current channel from canvas.  Update model and fire event accordingly.
     * This method is currently called every time the canvas changes an image.
     */
    protected void _updateImageFromCanvas() {
        // The listener on the old image is detached before the image is replaced. Otherwise it
        // would stay attached to an image this model no longer tracks.
        _removeImageListener();
        if (getImageCanvas() != null) {
            // Update 5D Image appropriately
            set5DImage(getImageCanvas().getQuantitativeDataImage());
            // The listener is attached and the channel selected only when the image has at least
            // one enabled channel. If not, the current channel keeps its previous value and the
            // stored min, max and gamma are left untouched.
            if (get5DImage() != null && get5DImage().getFirstEnabledChannel() >= 0) {
                _addImageListener();
                setCurrentChannel(get5DImage().getFirstEnabledChannel());
                ICustomImageAutoScaler scaler = getImageCanvas().getCustomImageScaler();
                ////
                //// TODO: We really should store this separately from the canvas in which case,
                //// updates must be done for every channel rather than for every enabled channel
                ////
                if (scaler != null) {
                    // Values are loaded with events suppressed. The single EVENT_NEW_IMAGE below
                    // is what notifies listeners.
                    for (int j = 0; j < get5DImage().getNumChannels(); j++) {
                        setDisplayMinMaxGamma(j,
                                scaler.getScalingMin(get5DImage(), j),
                                scaler.getScalingMax(get5DImage(), j),
                                scaler.getScalingGamma(get5DImage(), j), false);
                    }
                } else {
                    for (int j = 0; j < get5DImage().getNumChannels(); j++) {
                        setDisplayMinMaxGamma(j,
                                getImageCanvas().getDisplayMin(j),
                                getImageCanvas().getDisplayMax(j),
                                getImageCanvas().getDisplayGamma(j), false);
                    }
                }
            }
        } else {
            set5DImage(null);
        }
        // This fires even when no image was found, so listeners always learn that the image
        // changed.
        _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_NEW_IMAGE);
    }

    protected void _addImageListener() {
        _removeImageListener();
        if (get5DImage() != null) {
            get5DImage().addImageListener(setImageListener(new ImageListener() {
                public void imageChanged(ImageEvent imageEvent) {
                    switch (imageEvent.getID()) {
                        // Z or T position of the image changed
                        case ImageEvent.IE_Z_SECTION_CHANGE:
                        case ImageEvent.IE_TIME_POINT_CHANGE:
                            _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_IMAGE_Z_OR_T_CHANGED);
                            break;
                    }
                }
            }));
        }
    }

    protected void _removeImageListener() {
        if (get5DImage() != null && getImageListener() != null) {
            get5DImage().removeImageListener(getImageListener());
            setImageListener(null);
        }
    }

    /**
     * Get the imageCanvas we are controlling
     *
     * @return the image canvas -- may be null
     */
    public ImageCanvas getImageCanvas() {
        return m_ImageCanvas;
    }

    /**
     * Get the current imageCanvas we are controlling
     *
     * @return the image canvas -- may be null
     */
    public ImageCanvas getCurrentImageCanvas() {
        // Prefers the separately set current canvas and falls back to the controlled canvas.
        if (m_CurrentImageCanvas != null) {
            return m_CurrentImageCanvas;
        }

        return m_ImageCanvas;
    }

    /**
     * Get the 5D image we are controlling.  Chances are, this is
     * the same as the image canvas was already set up with, but we
     * have no any control over what the image canvas.
     *
     * @return the current 5D image -- may be null
     */
    public FiveDImage get5DImage() {
        return m_5DImage;
    }

    /**
     * Set the currently selected channel.  An event is fired indicating the change
     */
    public void setSelectedChannel(int channel) {
        if (getCurrentChannel() != channel) {
            setCurrentChannel(channel);
            // notify listeners
            _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_NEW_SELECTED_CHANNEL);
        }
    }

    /**
     * Return the index of the currently selected channel.  This may be negative
     * which indicates that no channel is selected.
     *
     * @return the current selected channel
     */
    public int getSelectedChannel() {
        return getCurrentChannel();
    }


    /**
     * Set the algorithm used to scale the data
     */
    public void setScalingAlgorithm(ScalingAlgorithm scalingAlgorithm) {
        m_ScalingAlgorithm = scalingAlgorithm;
        _updateScalingMinMaxGamma();
        _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_ALGORITHM_CHANGE);
    }

    /**
     * Update image canvas with current scaling algo, min, max, and gamma settings
     */
    protected void _updateScalingMinMaxGamma() {
        ImageCanvas canvas = getImageCanvas();
        if (canvas != null) {
            int channel = getSelectedChannel();
            // -1 means no channel is selected, so the canvas is not touched.
            if (channel > -1) {
                canvas.setDisplayMinMaxGamma(channel, getDisplayMin(channel), getDisplayMax(channel), getDisplayGamma(channel));
            }
        }
    }

    /**
     * Set the algorithm used to scale the data
     */
    public void setScalingAlgorithm(ScalingAlgorithm scalingAlgorithm, float gamma) {
        m_ScalingAlgorithm = scalingAlgorithm;
        // Uses the selected channel. When none is selected (-1), the gamma is dropped silently.
        setDisplayGamma(getSelectedChannel(), gamma);
        _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_MIN_MAX_GAMMA_AND_ALGORITHM_CHANGE);
    }

    /**
     * Get the algorithm used to scale the data
     */
    public ScalingAlgorithm getScalingAlgorithm() {
        return m_ScalingAlgorithm;
    }


    /**
     * Set if the channels should auto scale and generate event.
     *
     * @param isAutoScaling if true, then auto scale
     */
    public void setAutoScaling(boolean isAutoScaling) {
        setAutoScaling(isAutoScaling, true);
    }

    /**
     * Set if the channels should auto scale and optionally generate event.
     *
     * @param isAutoScaling if true, then auto scale
     * @param setValues     if true, events are generated for the changes
     */
    public void setAutoScaling(boolean isAutoScaling, boolean setValues) {
        // Nothing happens, events included, unless the flag actually changes. Turning auto scaling
        // off leaves the stored values as they are.
        boolean wasAutoScaling = m_IsAutoScaling;
        m_IsAutoScaling = isAutoScaling;

        if (m_IsAutoScaling != wasAutoScaling) {
            // need to autoscale so load min/max
            if (m_IsAutoScaling && getImageCanvas() != null) {
                int currentChannel = getSelectedChannel();
                ICustomImageAutoScaler scaler = getImageCanvas().getCustomImageScaler();
                ////
                //// TODO: We really should store this separately from the canvas in which case,
                //// updates must be done for every channel rather than for every enabled channel
                ////
                if (scaler != null) {
                    // This loop covers all 15 channels, not just get5DImage().getNumChannels().
                    // The scaler may therefore be asked about channels the image does not have,
                    // and it receives get5DImage() even when that is null.
                    for (int i = 0; i < 15; i++) {
                        // The selection moves to each channel in turn, which fires
                        // EVENT_NEW_SELECTED_CHANNEL for every change. The original selection is
                        // restored afterwards.
                        setSelectedChannel(i);
                        setDisplayMinMax(i,
                                scaler.getScalingMin(get5DImage(), i),
                                scaler.getScalingMax(get5DImage(), i), setValues);
                    }
                } else {
                    for (int i = 0; i < 15; i++) {
                        setSelectedChannel(i);
                        setDisplayMinMax(i, getImageCanvas().getDisplayMin(i), getImageCanvas().getDisplayMax(i), setValues);
                    }
                }
                // If the selection was -1 before, restoring it leaves no channel selected.
                setSelectedChannel(currentChannel);
            }

            if (setValues) {
                // Notify listeners
                _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_AUTO_SCALING_CHANGE);
            }
        }
    }

    /**
     * Is autoscaling turned on?
     *
     * @return a boolean, true if on
     */
    public boolean isAutoScaling() {
        return m_IsAutoScaling;
    }

    /**
     * Set the current maximum value held by the model for the given channel and
     * notify listeners.
     *
     * @param channelNumber channel to work on
     * @param max           the maximum value for the channel
     */
    public void setDisplayMax(int channelNumber, float max) {
        setDisplayMax(channelNumber, max, true);
    }

    /**
     * Set the current maximum value held by the model for the given channel.  Listeners
     * are only notified if generateEvent is true.
     *
     * @param channelNumber channel to work on
     * @param max           the maximum value for the channel
     */
    public void setDisplayMax(int channelNumber, float max, boolean generateEvent) {
        // Unlike the range-checked setters, this indexes the array directly. An index outside 0 to
        // 14 throws ArrayIndexOutOfBoundsException.
        m_DisplayMax[channelNumber] = max;
        if (generateEvent)
            _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_MIN_MAX_GAMMA_CHANGE);
    }


    /**
     * Returns the Ui maximum intensity of the current channel of the visible image
     */
    public float getUiMax() {
        return getUiMax(getSelectedChannel());
    }

    /**
     * Return the maximum value held by the model for the given channel.
     *
     * @param channelNumber channel to work on
     * @return Ui maximum value for the channel
     */
    private float getUiMax(int channelNumber) {
        // Channels outside 0 to 14, including -1 for no selection, read as 0.
        float max = 0;

        if (channelNumber >= 0 && channelNumber < 15) {
            max = m_UiMax[channelNumber];
        }
        return max;
    }

    /**
     * Return the maximum value held by the model for the given channel.
     *
     * @param channelNumber channel to work on
     * @return maximum value for the channel
     */
    public float getDisplayMax(int channelNumber) {
        float max = 0;

        if (channelNumber >= 0 && channelNumber < 15) {
            max = m_DisplayMax[channelNumber];
        }
        return max;
    }

    /**
     * Set the current minimum value held by the model for the given channel and
     * notify listeners.
     *
     * @param channelNumber channel to work on
     * @param min           the minimum value for the channel
     */
    public void setDisplayMin(int channelNumber, float min) {
        setDisplayMin(channelNumber, min, true);
    }

    /**
     * Set the current minimum value held by the model for the given channel.  Listeners
     * are only notified if generateEvent is true.
     *
     * @param channelNumber channel to work on
     * @param min           the minimum value for the channel
     */
    public void setDisplayMin(int channelNumber, float min, boolean generateEvent) {
        // This indexes the array directly, so an index outside 0 to 14 throws
        // ArrayIndexOutOfBoundsException.
        m_DisplayMin[channelNumber] = min;
        if (generateEvent)
            _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_MIN_MAX_GAMMA_CHANGE);
    }

    /**
     * Returns the Ui min intensity of the current channel of the visible image
     */
    public float getUiMin() {
        return getUiMin(getSelectedChannel());
    }

    /**
     * Return the minimum Ui value held by the model for the given channel.
     *
     * @param channelNumber channel to work on
     * @return minimum Ui value for the channel
     */
    private float getUiMin(int channelNumber) {
        float min = 0;

        if (channelNumber >= 0 && channelNumber < 15) {
            min = m_UiMin[channelNumber];
        }
        return min;
    }

    /**
     * Return the minimum value held by the model for the given channel.
     *
     * @param channelNumber channel to work on
     * @return minimum value for the channel
     */
    public float getDisplayMin(int channelNumber) {
        float min = 0;

        if (channelNumber >= 0 && channelNumber < 15) {
            min = m_DisplayMin[channelNumber];
        }
        return min;
    }

    /**
     * Set the ui minimum and maximum values for the given channel
     *
     * @param min min the minimum value for the channel
     * @param max max the maximum value for the channel
     */
    public void setUIMinMax(float min, float max) {
        setUIMinMax(getSelectedChannel(), min, max);
    }

    /**
     * Set the ui minimum and maximum values for the given channel
     *
     * @param channelNumber channel to work on
     * @param min           the minimum value for the channel
     * @param max           the maximum value for the channel
     */
    public void setUIMinMax(int channelNumber, float min, float max) {
        // The event fires only for a valid channel. With no channel selected (-1), the call does
        // nothing.
        if (channelNumber >= 0 && channelNumber < 15) {
            m_UiMin[channelNumber] = min;
            m_UiMax[channelNumber] = max;
            _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_UI_MIN_MAX_CHANGE);
        }
    }


    /**
     * Set the current minimum and maximum values for the given channel
     *
     * @param channelNumber channel to work on
     * @param min           the minimum value for the channel
     * @param max           the maximum value for the channel
     */
    public void setDisplayMinMax(int channelNumber, float min, float max) {
        setDisplayMinMax(channelNumber, min, max, true);
    }

    /**
     * Set the current minimum and maximum values for the given channel
     *
     * @param channelNumber channel to work on
     * @param min           the minimum value for the channel
     * @param max           the maximum value for the channel
     */
    public void setDisplayMinMax(int channelNumber, float min, float max, boolean generateEvent) {
        // An out-of-range channel is ignored silently, and no event fires.
        if (channelNumber >= 0 && channelNumber < 15) {
            getDisplayMin()[channelNumber] = min;
            getDisplayMax()[channelNumber] = max;
            if (generateEvent)
                _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_MIN_MAX_GAMMA_CHANGE);
        }
    }

    /**
     * Set the current minimum and maximum values and gamma factor for the given channel
     *
     * @param channelNumber channel to work on
     * @param min           the minimum value for the channel
     * @param max           the maximum value for the channel
     * @param gamma         multiplier factor used to tweak gamma.  1.0 will have no effect.
     */
    public void setDisplayMinMaxGamma(int channelNumber, float min, float max, float gamma) {
        setDisplayMinMaxGamma(channelNumber, min, max, gamma, true);
    }

    /**
     * Set the current minimum and maximum values and gamma factor for the given channel
     *
     * @param channelNumber channel to work on
     * @param min           the minimum value for the channel
     * @param max           the maximum value for the channel
     * @param gamma         multiplier factor used to tweak gamma.  1.0 will have no effect.
     */
    public void setDisplayMinMaxGamma(int channelNumber, float min, float max, float gamma, boolean generateEvent) {
        if (channelNumber >= 0 && channelNumber < 15) {
            getDisplayMin()[channelNumber] = min;
            getDisplayMax()[channelNumber] = max;
            getDisplayGamma()[channelNumber] = gamma;
            if (generateEvent)
                _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_MIN_MAX_GAMMA_CHANGE);
        }
    }


    public float getDisplayGamma(int channel) {
        // Channels outside 0 to 14 read as gamma 1.0, the neutral value that _init also uses.
        float result = 1.0F;

        if (channel >= 0 && channel < 15) {
            result = m_DisplayGamma[channel];
        }
        return result;
    }

    public void setDisplayGamma(int channel, float gamma) {
        setDisplayGamma(channel, gamma, true);
    }

    public void setDisplayGamma(int channel, float gamma, boolean generateEvent) {
        if (channel >= 0 && channel < 15) {
            m_DisplayGamma[channel] = gamma;
            if (generateEvent)
                _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_MIN_MAX_GAMMA_CHANGE);
        }
    }


    /**
     * Add a DisplayScalingListener.
     *
     * @param l The DisplayScalingListener to add.
     */
    synchronized public void addDisplayScalingListener(DisplayScalingListener l) {
        getListeners().addElement(l);
    }

    /**
     * Remove a DisplayScalingListener.
     *
     * @param l The DisplayScalingListener to remove.
     */
    synchronized public void removeDisplayScalingListener(DisplayScalingListener l) {
        getListeners().removeElement(l);
    }

    /**
     * Notify all registered listeners of the event.
     *
     * @param type The event type.
     */
    protected void _generateEvent(DisplayScalingEvent.DisplayScalingEventType type) {

        Vector<DisplayScalingListener> v;
        DisplayScalingEvent event = new DisplayScalingEvent(this, type);
        synchronized (this) {
            // The listener list is cloned under the lock so a listener may add or remove listeners
            // while being notified without disturbing this loop.
            v = (Vector<DisplayScalingListener>) getListeners().clone();
        }
        int size = v.size();
        for (int i = 0; i < size; i++)
            v.elementAt(i).handleDisplayScalingEvent(event);
        // Runs after every listener, including this model's own handler, so views refresh only
        // once the canvas has the new values. While copyFrom sets m_IsCopying, each event here
        // skips the refresh and copyFrom decides once at the end.
        if (!m_IsCopying) // no refresh while copying from another model
            refresh();
    }

    /**
     * Updates the views
     */
    public void refresh() {
        pcs.firePropertyChange(MODEL_CHANGED_PROPERTY, null, this);
    }

    public boolean isActionable() {
        return true;
    }

    /**
     * Reinstantiate image controller
     */
    public void reinit() {
        setScalingAlgorithm(ScalingAlgorithm.ALGORITHM_GAMMA);
        setAutoScaling(true);
        for (int i = 0; i < 15; i++) {
            // Resets every channel to min 0, max 0 and gamma 1, firing one event per channel.
            setDisplayMinMaxGamma(i, 0, 0, 1, true);
        }
        // get5DImage() must not be null here or this throws. _updateImageFromCanvas then reloads
        // the channel and values from the canvas anyway.
        setCurrentChannel(get5DImage().getFirstEnabledChannel());
        _updateImageFromCanvas();
    }

    protected float[] getDisplayMin() {
        return m_DisplayMin;
    }

    protected void setDisplayMin(float[] displayMin) {
        this.m_DisplayMin = displayMin;
    }

    protected float[] getDisplayMax() {
        return m_DisplayMax;
    }

    protected void setDisplayMax(float[] displayMax) {
        this.m_DisplayMax = displayMax;
    }

    protected float[] getDisplayGamma() {
        return m_DisplayGamma;
    }

    protected void setDisplayGamma(float[] displayGamma) {
        this.m_DisplayGamma = displayGamma;
    }

    protected Vector<DisplayScalingListener> getListeners() {
        return m_Listeners;
    }

    protected void setListeners(Vector<DisplayScalingListener> listeners) {
        this.m_Listeners = listeners;
    }

    protected ActionListener getCanvasActionListener() {
        return m_CanvasActionListener;
    }

    protected ActionListener setCanvasActionListener(ActionListener canvasActionListener) {
        this.m_CanvasActionListener = canvasActionListener;
        return canvasActionListener;
    }

    protected int getCurrentChannel() {
        return m_CurrentChannel;
    }

    protected void setCurrentChannel(int currentChannel) {
        this.m_CurrentChannel = currentChannel;
    }

    protected ImageListener getImageListener() {
        return m_ImageListener;
    }

    protected ImageListener setImageListener(ImageListener imageListener) {
        this.m_ImageListener = imageListener;
        return imageListener;
    }

    protected String getName() {
        return m_Name;
    }

    protected void setName(String name) {
        this.m_Name = name;
    }

    protected void set5DImage(FiveDImage m5DImage) {
        this.m_5DImage = m5DImage;
    }

    public ColorMapModel getColorMapModel() {
        return m_ColorMapModel;
    }

    public void setColorMapModel(ColorMapModel colorMapModel) {
        setColorMapModel(colorMapModel, false);
    }

    public void setColorMapModel(ColorMapModel colorMapModel, boolean forceUpdate) {
        if (colorMapModel == null && m_ColorMapModel == null)
            return;

        // The colormap is replaced when exactly one of the two is null, when forced, or when the
        // names differ. Two maps with the same name are otherwise treated as unchanged.
        if (colorMapModel == null && m_ColorMapModel != null || colorMapModel != null && m_ColorMapModel == null || forceUpdate
                || !colorMapModel.getName().equals(m_ColorMapModel.getName())) {
            m_ColorMapModel = colorMapModel;
            _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_COLORMAP_CHANGE);
        }

    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DisplayScalingModel other = (DisplayScalingModel) obj;
        // Equality covers the colormap, the channel, the per-channel arrays and the algorithm. It
        // ignores the name, the canvas, the image and the auto scaling flag. hashCode is not
        // overridden.
        if (m_ColorMapModel == null) {
            if (other.m_ColorMapModel != null)
                return false;
        } else if (!m_ColorMapModel.equals(other.m_ColorMapModel))
            return false;
        if (m_CurrentChannel != other.m_CurrentChannel)
            return false;
        if (!Arrays.equals(m_DisplayGamma, other.m_DisplayGamma))
            return false;
        if (!Arrays.equals(m_UiMax, other.m_UiMax))
            return false;
        if (!Arrays.equals(m_UiMin, other.m_UiMin))
            return false;
        if (!Arrays.equals(m_DisplayMax, other.m_DisplayMax))
            return false;
        if (!Arrays.equals(m_DisplayMin, other.m_DisplayMin))
            return false;
        if (m_ScalingAlgorithm != other.m_ScalingAlgorithm)
            return false;
        return true;
    }


    /**
     * Copy the current scaling values to here
     */
    public void copyFrom(DisplayScalingModel sdc, boolean doRefresh) {
        // Returns early when the state already matches. This skips the events and the canvas
        // update, and copyFrom(this, ...) does nothing.
        if (equals(sdc)) {
            return;
        }
        // Setting m_IsCopying suppresses the refresh that each event below would otherwise
        // trigger. It is cleared only after the final EVENT_MODEL_CHANGED, so an exception in
        // between leaves it set.
        m_IsCopying = true;
        setAutoScaling(false); // if autoscaling, push off to manual
        setScalingAlgorithm(sdc.m_ScalingAlgorithm);
        // The arrays are cloned so the two models never share per-channel storage. A null source
        // array becomes null here, and the range-checked setters would then throw on use.
        setDisplayMin((sdc.getDisplayMin() != null ? sdc.getDisplayMin().clone() : null));
        setDisplayMax((sdc.getDisplayMax() != null ? sdc.getDisplayMax().clone() : null));
        setDisplayGamma((sdc.getDisplayGamma() != null ? sdc.getDisplayGamma().clone() : null));
        setCurrentChannel(sdc.getCurrentChannel());
        setSelectedChannel(sdc.getSelectedChannel());
        // The colormap is assigned directly instead of through setColorMapModel, so no
        // EVENT_COLORMAP_CHANGE fires during the copy.
        m_ColorMapModel = (sdc.getColorMapModel() != null ? (ColorMapModel) sdc.getColorMapModel().clone() : null);
        // The photometric interpretation is copied only when both this model and sdc have an image
        // canvas. clone() sets the canvas before calling copyFrom for this reason.
        if (getImageCanvas() != null && sdc.getImageCanvas() != null)
            getImageCanvas().setPhotometricInterpretation(sdc.getImageCanvas().getPhotometricInterpretation());
        _generateEvent(DisplayScalingEvent.DisplayScalingEventType.EVENT_MODEL_CHANGED);
        m_IsCopying = false;
        if (doRefresh)
            refresh();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }


    /**
     * Handle events fired by this model and push the changes to the canvas.
     *
     * @param event The event that was picked up
     */
    public void handleDisplayScalingEvent(DisplayScalingEvent event) {
        DisplayScalingEvent.DisplayScalingEventType eventType = event.getEventType();
        ImageCanvas canvas = getImageCanvas();

        switch (eventType) {
            case EVENT_NEW_IMAGE:
                pcs.firePropertyChange(COLOR_MAP_UPDATE, null, this);
                _updateColorMap(false);
                // This attaches the image listener again after _updateImageFromCanvas may have
                // attached one. _addImageListener detaches the earlier one first, so only the one
                // kept in m_ImageListener stays attached.
                _addImageListener();
                break;

            case EVENT_COLORMAP_CHANGE:
                _updateColorMap(true);
                break;

            case EVENT_MODEL_CHANGED:
                // Only the selected channel is pushed to the canvas. A selection of -1 is passed
                // through with min 0, max 0 and gamma 1.
                if (canvas != null) {
                    int currentChannel = getSelectedChannel();
                    canvas.setDisplayMinMaxGamma(currentChannel, getDisplayMin(currentChannel), getDisplayMax(currentChannel),
                            getDisplayGamma(currentChannel));
                    //Color model changes
                    if (canvas.getPhotometricInterpretation()
                            == ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE) {
                        _updateColorMap(false);
                    }
                }
                break;

            case EVENT_SCALING_MIN_MAX_GAMMA_AND_ALGORITHM_CHANGE:
            case EVENT_SCALING_MIN_MAX_GAMMA_CHANGE:
            case EVENT_SCALING_ALGORITHM_CHANGE:
                if (canvas != null) {
                    _updateScalingMinMaxGamma();
                }
                break;

        }
    }

    /**
     * Pushes the selected channel and the color map of the model to the canvas
     */
    protected void _updateColorMap(boolean setColormapInterp) {
        ImageCanvas m_ImageCanvas = getImageCanvas();

        if (m_ImageCanvas == null)
            return;


        // critical point
        m_ImageCanvas.setImageReady(false);

        FiveDImage image = m_ImageCanvas.get5DImage();
        if (image != null) {
            int currentChannel = getSelectedChannel();

            // Only the selected channel ends up enabled: every other entry is false. With no
            // selection, the image's channel state is left as it was.
            boolean[] channelsEnabled = new boolean[15];
            if (currentChannel >= 0) {
                channelsEnabled[currentChannel] = true;
                image.setChannelsEnabled(channelsEnabled);
            }

            if (getColorMapModel() != null) {
                m_ImageCanvas.setColormap(getColorMapModel().getColorMap());
            }

            // Only a colormap change forces palette display. A new image or a model copy keeps the
            // canvas's current interpretation.
            if (setColormapInterp ==
                    true) // switch the canvas to palette display
            {
                m_ImageCanvas.setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE);
            }

        }

        m_ImageCanvas.setImageReady(true);
    }


    public void autoScale(int channelIndex, boolean setValues) {
        FiveDImage image = get5DImage();
        if (image == null)
            return;

        // getImageCanvas() must not be null when an image is set. With a custom scaler, auto
        // scaling is switched on before the values are applied.
        if (getImageCanvas().getCustomImageScaler() != null) {
            setAutoScaling(true);
            setDisplayMinMaxGamma(channelIndex,
                    getImageCanvas().getCustomImageScaler().getScalingMin(image, channelIndex),
                    getImageCanvas().getCustomImageScaler().getScalingMax(image, channelIndex),
                    getImageCanvas().getCustomImageScaler().getScalingGamma(image, channelIndex), setValues);
        } else {
            // Without a scaler, the file's own channel range is used, gamma is kept, and the auto
            // scaling flag is left unchanged.
            setDisplayMinMax(channelIndex, image.getFileChannelMinValue(channelIndex), image.getFileChannelMaxValue(channelIndex), setValues);
        }
    }

    public void print() {
        Debug.info("DSM: name = " + getName());
        Debug.info("DSM: isAutoScale = " + isAutoScaling());
        Debug.info("DSM: cur channel = " + getCurrentChannel());
        Debug.info("DSM: mins = " + Arrays.toString(getDisplayMin()));
        Debug.info("DSM: maxs = " + Arrays.toString(getDisplayMax()));
    }

}
