package com.api.ui.panels;

import com.api.image.FiveDImage;
import com.api.image.FiveDImageBuffer;
import com.api.image.IMouseDragImageHandler;
import com.api.image.IMouseScrollWheelImageHandler;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.image.processing.chains.FiveDImageProcessingChain;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ICustomImageAutoScaler;
import com.api.ui.components.ImageCanvas;
import com.api.ui.renderers.ImageOverlayRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

/**
	Interface for image display components.
*/
public abstract class ImagePanel extends JPanel implements MouseWheelListener {
    /**
     * Integer event codes paired by index with the strings in EVENT_CMDS; the event objects
     * themselves use ImagePanelEvent.ImagePanelEventType.
     */
    public static final int EVENT_NEW_IMAGE_PANEL                         = 0;
    public static final int EVENT_NEW_ACTIVE_IMAGE                        = 1;
    public static final int EVENT_NEW_ACTIVE_PROCESSING_CHAIN             = 2;

    public static final String EVENT_NEW_IMAGE_PANEL_STR                  = "NewImagePanel";
    public static final String EVENT_NEW_ACTIVE_IMAGE_STR                 = "NewActiveImage";
    public static final String EVENT_NEW_ACTIVE_PROCESSING_CHAIN_STR      = "NewActiveProcessingChain";

    /**
     * Order must match the integer codes above: index 0 is the new-panel string, and so on.
     */
    private static final String[] EVENT_CMDS = {
            EVENT_NEW_IMAGE_PANEL_STR, EVENT_NEW_ACTIVE_IMAGE_STR, EVENT_NEW_ACTIVE_PROCESSING_CHAIN_STR
    };

    private IMouseScrollWheelImageHandler m_MouseScrollWheelImageHandler;
    private IMouseDragImageHandler        m_MouseDragImageHandler;

    /**
     * Listener lists are Vectors that are cloned under the panel lock before dispatch, so
     * listeners may add or remove themselves while an event is being delivered.
     */
    private Vector<ImagePanelEventListener> m_Listeners             = new Vector<ImagePanelEventListener>();
    private Vector<ImageMouseListener>      m_MouseListeners        = new Vector<ImageMouseListener>();
    private Vector<ImageMouseMotionListener>m_MouseMotionListeners  = new Vector<ImageMouseMotionListener>();

    /**
     * Only the image flavour is ever offered; whether it is honoured also depends on
     * isSupportingImageCopyPaste.
     */
    protected static DataFlavor[] m_SupportedFlavors = { DataFlavor.imageFlavor };

    // Instance methods

    /**
        Changes the image being displayed to a new image. The display is then
        refreshed immediately.

        @param image the new image.
        @see get5DImage
     */
    abstract public void set5DImage(FiveDImage image);

    /**
        Changes the image being displayed to a new image using the given
        time point number.

        @param image the new image.
        @param timePoint the time point to set the image to.
     */
    abstract public void set5DImage(FiveDImage image, int timePoint);

    /**
        Returns the 5D image being displayed.

        @return the 5D image being shown or null if no image is set yet.
        @see set5DImage
     */
    abstract public FiveDImage get5DImage();

    /**
        Returns the image containing the quantitative information. This image
        maybe different from the raw image, particularly if a image processing
        chain is active and applied to the raw image.

        @return the image containing quantitative information (intensity, etc.).
        @see get5DImage
     */
    abstract public FiveDImage getQuantitativeDataImage();

    /**
        Refreshes the image.

        @param force refreshes the image from the image source if
        <code>true</code>, otherwise just repaints the old image.
     */
    abstract public void refresh(boolean force);

    /**
        Returns the rendered state of the image.

        @return <code>true</code> if the image is rendered, otherwise <code>false</code>.
     */
    abstract public boolean isImageRendered();

    /**
        Sets the rendering status of the image. This allows for programatic
        pre-rendering of the image, etc. and is used to define the
        <code>isImageRendered()</code> value.

        @param ready renders the image if <code>true</code>, otherwise unrenders it.
        @see isImageRendered
        @see refresh
        @see setImageAbsoluteCenter
     */
    abstract public void setImageReady(boolean ready);

    /**
        Centers the image. That means, that the image center point is set to
        the central pixel of the image.

        @see setImageReady
        @see setImageCenterPoint
     */
    abstract public void setImageAbsoluteCenter();

    /**
        Sets the center point of the currently displayed image. This may even
        be a point outside the current view area.

        @param x the x value of the new image center point.
        @param y the y value of the new image center point.
        @see setImageAbsoluteCenter
     */
    abstract public void setImageCenterPoint(int x, int y);

    /**
        Returns the center point of the currently displayed image.

        @return the center point.
        @see setImageAbsoluteCenter
     */
    abstract public Point getImageCenterPoint();

    /**
        Returns the x position of the image seen in the view area.

        @return the x position of the image.
     */
    abstract public int getImagePositionX();

    /**
        Returns the y position of the image seen in the view area.

        @return the y position of the image.
     */
    abstract public int getImagePositionY();

    /**
        Sets the display scale factor by percentage.

        @param scale the scale factor in %, from <code>0</code> to <code>100</code>.
        So <code>50%</code> would be half the normal size.
        @see getScale
        @see getScaling
        @see setScaleToFit
     */
    abstract public void setScale(int scale);

    /**
        Sets the display scale factor by a relative value, such that a value of
        <code>1.0</code> corresponds to the normal size.

        @param relativeScale the scale factor, from <code>0</code> to <code>1</code>
        and beyond.
        @see setScale
     */
    abstract public void setRelativeScale(double relativeScale);

    /**
        Gets the display scale factor in %.

        @return the scale factor in %, from <code>0</code> to <code>100</code>.
        @see setScale
     */
    abstract public int getScale();

    /**
        Gets the current scale factor as a fraction where the usual value is 1.
        Zoom levels less than 1 indicate a zoom-out, while zoom levels greater
        than one indicate a zoom in.

        @return the current scale factor.
     */
    abstract public double getScaling();

    /**
        Sets, whether the image is to be scaled to fit completely into the view
        area. This overrides the scale setting.

        @param scaleToFit scales to fit if <code>true</code>, otherwise uses scale setting.
     */
    abstract public void setScaleToFit(boolean scaleToFit);

    /**
        Returns whether the image is scaled to completely fit into the
        viewing area.

        @return <code>true</code> if scaling the image to fit, else <code>false</code>.
     */
    abstract public boolean isScaleToFit();

    /**
        Returns the width of the viewing area of the image panel. The calculated
        ideal minimum with will be returned if the real widget has not been
        painted yet, such that if you can depend on the dimensions from this
        method's return value before you actually see the widget on screen.
        (This may return an invalid number in cases where the rasterizing of the
        image initialization wasn't possible because no image was set.)

        @return the minimum width at which the complete image is displayed.
     */
    abstract public int getViewWidth();

    /**
        Returns the height of the viewing area of the image panel. The calculated
        ideal minimum height will be returned if the real widget has not been
        painted yet, such that you can depend on the dimensions from this
        method's return value before you actually see the widget on screen.

        @return the height at which the complete image is shown.
     */
    abstract public int getViewHeight();

    /**
        Gets an array of boolean values defining which of the colour
        channels will currently be shown and which not.  Note that
        the Red, Green, and Blue channels are the first three, while
        the fourth channel is the alpha channel.  The fifth channel
        indicates the quantitative intensity display mode (if
        disabled, all intensity measurements are displayed normally).

        @return a boolean array of channel flags.
        @see toggleChannel
    */
    abstract public boolean[] getChannelEnabledArray();

    /**
        Enables or disables a given colour channel, depending on the
        current state of the given colour channel.

        @param nChannel the channel, which is 1 (red), 2 (green),
        3 (blue), 4 (alpha), or 5 (quantitative intensity).
        @return <code>true</code>, if the given channel is now enabled
        else <code>false</code>
        @see getChannelEnabledArray
     */
    abstract public boolean toggleChannel(int nChannel);

    /**
        Enables or disables reversed colour maps in the display.

        @param reverseColormap <code>true</code>, if reverse colour maps
        are to be used for the display else <code>false</code>
        @see isReverseColorMap
     */
    abstract public void setReverseColorMap(boolean reverseColormap);

    /**
        Queries if reversed colourmaps are used for the image display.

        @return <code>true</code>, if reversed colour maps are used
        else <code>false</code>
        @see setReverseColorMap
     */
    abstract public boolean isReverseColorMap();

    /**
        Sets the photometric interpretation setting.

        @param photoInterp the new photometric interpretation setting,
        see <code>ImageCanvasPhotometricInterp</code> for possible
        values.
        @see getPhotometricInterpretation
    */
    abstract public void setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp photoInterp);

    /**
        Returns the photometric interpretation setting.

        @return the photometric interpretation setting, see
        <code>ImageCanvasPhotometricInterp</code>
        for possible values.  If no setting has been programmatically set, then
        <code>UNDEFINED_PHOTOMETRIC_INTERP</code> value is returned.
        @see setPhotometricInterpretation
    */
    abstract public ImageCanvas.ImageCanvasPhotometricInterp getPhotometricInterpretation();
	
    /**
        Sets the auto-resetting of the photometric interpretation.

        @param enabled <code>true</code>, if the photometric interpretation
        will be reset to its default value for a newly added image.
        @see isAutoResettingPhotoInterpretation
     */
    abstract public void setAutoResettingPhotoInterpretation(boolean enabled);

    /**
        Returns, if the photometric interpretation will be reset for a
        newly added image.

        @return <code>true</code>, if auto-resetting is enabled.
        @see setAutoResettingPhotoInterpretation
     */
    abstract public boolean isAutoResettingPhotoInterpretation();

    /**
        Enables or disables auto-centering when new images are added.

        @param enabled <code>true</code>, if auto-centering is to be
        enabled, else <code>false</code>.
     */
    abstract public void setAutoCenteringNewImages(boolean enabled);

    /**
        Returns, if this image panel automatically centers newly added images.

        @return <code>true</code>, if auto-centering is enabled.
     */
    abstract public boolean isAutoCenteringNewImages();

    /**
        Returns the current colour blend mode used to mix the colour channel
        values into a composite RGB value.

        @return the colour blending mode.
     */
    abstract public FiveDImageBuffer.ColorBlendingMode getColorBlendingMode();

    /**
        Sets the colour map of the image canvas used for
        displaying all the grey pixel intensities.

        @param colorMap integer array with RGBA values.
        @see getColormap
     */
    abstract public void setColormap(int[] colorMap);

    /**
        Returns the colour map used for displaying all the grey
        intensity values.

        @return an integer array with packed RGBA colour values.
        @see setColormap
     */
    abstract public int[] getColormap();

    // Forward ImageCanvas methods

    /**
        Returns the image canvas component.

        @return the image canvas.
     */
    abstract public ImageCanvas getImageCanvas();

    /**
        Sets the cursor depending on the cursor constant given.

        @param cursorType the cursor constant
        @see Cursor
     */
    abstract public void setImageCursor(int cursorType);

    /**
        Sets the cursor depending to the given cursor.

        @param cursor the cursor to use.
     */
    abstract public void setImageCursor(Cursor cursor);

    /**
        Returns a copy of the 5D image canvas' image with the current view settings.

        @return a BufferedImage copy of this canvas.
     */
    abstract public BufferedImage getCopyOfCanvasImage();

    /**
        Returns a list of filenames that have been dropped into this component
        as an image drop target.

        @return a list of filenames if files have been dropped into the component,
        otherwise <code>null</code>.
     */
    abstract public Vector<String> getDroppedFilenames();

    /**
        Sets the colour blend mode used to
        blend the colour channels end the resulting RGB colour for every image pixel.

        @param colorBlendingMode Possible values are:
        <ul>
        <li>MAXIMUM_COLOR_BLENDING: Maximum method</li>
        <li>MIXING_COLOR_BLENDING: Additive colour blending method</li>
        </ul>
        @see <code>FiveDImageBuffer.ColorBlendingMode</code>
     */
    abstract public void setColorBlendingMode(FiveDImageBuffer.ColorBlendingMode colorBlendingMode);

    /**
        Copies the image of the source <code>ImagePanel</code> into the clipboard.
     */
    abstract public void copyImageToClipboard();

    // Image Canvas Overlay Renderers Section

    /**
        Adds an <code>ImageOverlayRenderer</code> instance to the
        underlying image canvas.

        @param overlayRenderer the overlay renderer to add.
     */
    abstract public void addOverlayRenderer(ImageOverlayRenderer overlayRenderer);

    /**
        Adds an <code>ImageOverlayRenderer</code> instance to the
        underlying image canvas using a given priority for its
        overlay rendering.

        @param overlayRenderer the overlay renderer to add.
        @param priority the overlay priority for this renderer.
     */
    abstract public void addOverlayRenderer(ImageOverlayRenderer overlayRenderer, ImageCanvas.CanvasOverlayRendererPriority priority);

    /**
        Returns true if a particular overlay renderer has been installed
        in this image panel.

        @param overlayRenderer the overlay renderer.
        @return true if the renderer is installed, false if not.
     */
    abstract public boolean isOverlayRendererInstalled(ImageOverlayRenderer overlayRenderer);

    /**
        Removes an <code>ImageOverlayRenderer</code> instance from the
        underlying registered overlay renderers.

        @param overlayRenderer the overlay renderer to remove.
     */
    abstract public void removeOverlayRenderer(ImageOverlayRenderer overlayRenderer);

    /**
        Returns a list of <code>ImageOverlayRenderer</code>s that have been
        registered with the image canvas and belong to the designated class.
        Renderers that have been derived from a specific class will not be
        returned by this method.

        @param overlayRenderer The overlay renderer class to return
        @return a list of renderers that have registered for the requested class.
     */
    abstract public List<ImageOverlayRenderer> getOverlayRenderersOfClass(Class<?> overlayRenderer);

    /**
        Returns a list of <code>ImageOverlayRenderer</code>s that have been
        registered with the image canvas and belong to the designated class
        or that have been derived from the given class.

        @param overlayRenderer The overlay renderer class to return
        @return a list of renderers that have registered for the requested class.
     */
    abstract public List<ImageOverlayRenderer> getOverlayRenderersInstanceOfClass(Class<?> overlayRenderer);

    /**
        Forces the image canvas to set the image center at the given point
        in the view area, e.g. mouseX,mouseY.  The utility of this method
        (i.e. its menu equivalent "Redraw Image at Cursor Position")
        depends on whether the image is larger than the view area.

        @param centerPoint A point (Point object, observe, not raw
        integer coordinates) where the image center is to be set to
        (value is equal to ctrl+left mouse click.)
    */
    abstract public void setCenterFromCanvasPoint(Point centerPoint);

    /**
        Returns the pixel coordinates in the pixel data array corresponding
        to the provided data coordinates.

        @param imagePoint the data point.
        @return the pixel point.
    */
    abstract public Point getPixelPointFromDataPoint(Point imagePoint);

    /**
        Returns the pixel coordinates in the pixel data array corresponding
        to the provided data coordinates.

        @param x the x value of the data point.
        @param y the y value of the data point.
        @return the pixel point.
    */
    abstract public Point getPixelPointFromDataPoint(int x, int y);
	
    /**
        Sets the minimum display threshold value for a given image
        channel.

        @param channel the image channel, from 0 to 3.
        @param min the new display minimum threshold.
        @see getDisplayMin
     */
    abstract public void setDisplayMin(int channel, float min);

    /**
        Gets the minimum display threshold for a given image channel.

        @param channel the image channel, from 0 to 3.
        @see setDisplayMin
     */
    abstract public float getDisplayMin(int channel);
	
    /**
        Sets the maximum display threshold value for a given image
        channel.

        @param channel the image channel, from 0 to 3.
        @param max the new display maximum threshold.
        @see getDisplayMax
     */
    abstract public void setDisplayMax(int channel, float max);

    /**
        Gets the maximum display threshold for a given image channel.

        @param channel the image channel, from 0 to 3.
        @see setDisplayMax
     */
    abstract public float getDisplayMax(int channel);

    /**
        Sets the gamma display parameter used when displaying the
        image.

        @param channel the image channel, from 0 to 3.
        @param gamma the new image display gamma value.
        @see getDisplayGamma
     */
    abstract public void setDisplayGamma(int channel, float gamma);

    /**
        Gets the gamma parameter used when displaying an image.

        @param channel the image channel, from 0 to 3.
        @return the current image display gamma value.
        @see setDisplayGamma
     */
    abstract public float getDisplayGamma(int channel);

    /**
        Sets the display min-max threshold parameters.

        @param channel the image channel, from 0 to 3.
        @param min the new display minimum threshold.
        @param max the new display maximum threshold.
        @param gamma the new image display gamma value.
     */
    abstract public void setDisplayMinMaxGamma(int channel, float min, float max, float gamma);

    /**
        Gets the background colour of the canvas.

        @return the canvas background colour.
        @see setCanvasBackgroundColor
     */
    abstract public Color getCanvasBackgroundColor();

    /**
        Sets the background colour of the image canvas.

        @param color the background colour to use for this canvas.
        @see getCanvasBackgroundColor
     */
    abstract public void setCanvasBackgroundColor(Color color);

    /**
        Resets the background colour to the apps canvas background colour.
     */
    abstract public void resetCanvasBackgroundColor();

    /**
     * Handlers are stored for subclasses to use; this class never calls them itself.
     */
    public void setMouseScrollWheelImageHandler(IMouseScrollWheelImageHandler scrollHandler) {
        m_MouseScrollWheelImageHandler = scrollHandler;
    }

    public IMouseScrollWheelImageHandler getMouseScrollWheelImageHandler() {
        return m_MouseScrollWheelImageHandler;
    }

    public void setMouseDragImageHandler(IMouseDragImageHandler dragHandler) {
        m_MouseDragImageHandler = dragHandler;
    }

    public IMouseDragImageHandler getMouseDragImageHandler() {
        return m_MouseDragImageHandler;
    }

    abstract public boolean isSupportingImageCopyPaste();

    abstract public void setSupportingImageCopyPaste(boolean value);

    abstract public ICustomImageAutoScaler getCustomImageScaler();

    abstract public void setCustomImageScaler(ICustomImageAutoScaler customAutoScaler);

    abstract public boolean isUsingCustomScaling();

    abstract public void recalculateAutoScaling();

    abstract public boolean setActiveProcessingChainReusingSettings(FiveDImageProcessingChain chain);

    abstract public boolean setActiveProcessingChainReusingSettings(String chainName);

    abstract public boolean setActiveProcessingChainKeepSettings(FiveDImageProcessingChain chain);

    abstract public boolean setActiveProcessingChainKeepSettings(String chainName);

    abstract public boolean setActiveProcessingChain(FiveDImageProcessingChain chain);

    abstract public boolean setActiveProcessingChain(String chainName);

    abstract public void addProcessingChain(FiveDImageProcessingChain chain);

    abstract public FiveDImageProcessingChain getActiveProcessingChain();

    abstract public FiveDImageProcessingChain getProcessingChain(String chainName);

    abstract public int determineZoomToFitScale(FiveDImage image);

    abstract public FiveDImageDataProcessor getQuantitativeDataProcessor();

    /**********************************************************************
     **** Event listeners for mouse events in the image canvas area    ***
     **********************************************************************/

    public synchronized void addImageMouseListener(ImageMouseListener listener) {
        // Duplicates are allowed, so a listener added twice is called twice; removeElement drops
        // only the first copy.
        m_MouseListeners.addElement(listener);
    }

    public synchronized void removeImageMouseListener(ImageMouseListener listener) {
        m_MouseListeners.removeElement(listener);
    }

    public synchronized void addImageMouseMotionListener(ImageMouseMotionListener listener) {
        m_MouseMotionListeners.addElement(listener);
    }

    public synchronized void removeImageMouseMotionListener(ImageMouseMotionListener listener) {
        m_MouseMotionListeners.removeElement(listener);
    }

    /****************************************************************
     **** Implementation of the MouseWheelListener interface     ***
     *****************************************************************/

    public void mouseWheelMoved(MouseWheelEvent me) {
        // A positive unit count is reported as "scrollUp" and anything else, zero included, as
        // "scrollDown". Both properties fire with null old and new values, and
        // PropertyChangeSupport delivers events whose values are both null.
        if (me.getUnitsToScroll() > 0) {
            firePropertyChange("scrollUp", null, null);
        } else {
            firePropertyChange("scrollDown", null, null);
        }
    }

    /****************************************************************
     **** Implementation of the Transferable interface           ***
     *****************************************************************/

    /**
        Returns an array of DataFlavor objects indicating the flavors the
        data can be provided in.  The array should be ordered according to
        preference for providing the data (from most richly descriptive to
        least descriptive).

        @return an array of data flavors in which this data can be transferred
     */
    public DataFlavor[] getTransferDataFlavors() {
        // Returns the shared static array itself, so a caller that changes it changes it for every
        // panel.
        return m_SupportedFlavors;
    }

    /**
        Returns whether or not the specified data flavor is supported for
        this object.

        @param flavor the requested flavor for the data
        @return boolean indicating whether or not the data flavor is supported
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        boolean supported = false;

        // The flavour must be the image flavour and copy-paste must be enabled; otherwise false,
        // even for flavours listed by getTransferDataFlavors.
        if (flavor.equals(DataFlavor.imageFlavor) && isSupportingImageCopyPaste()) {
            supported = true;
        }

        return supported;
    }

    /**
        Returns an object which represents the data to be transferred.  The class
        of the object returned is defined by the representation class of the flavor.

        @param flavor the requested flavor for the data
        @exception IOException if the data is no longer available
                   in the requested flavor.

        @exception UnsupportedFlavorException if the requested data flavor is
                   not supported.

        @see DataFlavor#getRepresentationClass
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        BufferedImage clipboardImage = null;

        // An unsupported flavour or disabled copy-paste returns null rather than throwing
        // UnsupportedFlavorException.
        if (flavor.equals(DataFlavor.imageFlavor) && isSupportingImageCopyPaste()) {
            clipboardImage = getCopyOfCanvasImage();
        }

        return clipboardImage;
    }

    /**
     * Nothing needs releasing when another owner takes the clipboard.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    // Listener and event methods

    /**
        Adds the image panel event listener to the list of listeners.

        @param listener the listener to add.
        @see removeImagePanelEventListener
     */
    public void addImagePanelEventListener(ImagePanelEventListener listener) {
        // Unlike the mouse listener methods, this is not synchronized, but Vector guards its own
        // operations and dispatch still copies under the panel lock.
        m_Listeners.addElement(listener);
    }

    /**
        Removes the image panel event listener from the list of listeners.

        @param listener the listener to remove.
        @see addImagePanelEventListener
     */
    public void removeImagePanelEventListener(ImagePanelEventListener listener) {
        m_Listeners.removeElement(listener);
    }

    /**
     * Listeners are called synchronously on the calling thread, in the order they were added. An
     * exception from one stops delivery to the rest.
     */
    protected void triggerStateChanged(ImagePanelEvent.ImagePanelEventType eventType) {
        Vector listenersCopy;
        ImagePanelEvent event = new ImagePanelEvent(this, eventType);

        // Copy the listener list under the lock
        synchronized (this) {
            // The clone is taken under the same lock as the synchronized add and remove methods,
            // and listeners are called outside it so a listener cannot deadlock against them.
            listenersCopy = (Vector) m_Listeners.clone();
        }

        // Non-synchronized object, see above
        int nSize = listenersCopy.size();
        for (int i = 0; i < nSize; i++) {
            ImagePanelEventListener listener = (ImagePanelEventListener) listenersCopy.elementAt(i);
            listener.handleImagePanelEvent(event);
        }
    }

    /**
     * This and the following forwarders share the copy-then-dispatch pattern: listeners added or
     * removed while an event is being delivered take effect from the next event.
     */
    protected void forwardMouseClickedEvent(ImageMouseEvent e) {
        Vector listenersCopy;

        // Copy the listener list under the lock
        synchronized (this) {
            listenersCopy = (Vector) m_MouseListeners.clone();
        }

        // Non-synchronized object, see above
        int nSize = listenersCopy.size();
        for (int i = 0; i < nSize; i++) {
            ImageMouseListener listener = (ImageMouseListener) listenersCopy.elementAt(i);
            listener.mouseClicked(e);
        }
    }

    protected void forwardMousePressedEvent(ImageMouseEvent e) {
        Vector listenersCopy;

        // Copy the listener list under the lock
        synchronized (this) {
            listenersCopy = (Vector) m_MouseListeners.clone();
        }

        // Non-synchronized object, see above
        int nSize = listenersCopy.size();
        for (int i = 0; i < nSize; i++) {
            ImageMouseListener listener = (ImageMouseListener) listenersCopy.elementAt(i);
            listener.mousePressed(e);
        }
    }

    protected void forwardMouseReleasedEvent(ImageMouseEvent e) {
        Vector listenersCopy;

        // Copy the listener list under the lock
        synchronized (this) {
            listenersCopy = (Vector) m_MouseListeners.clone();
        }

        // Non-synchronized object, see above
        int nSize = listenersCopy.size();
        for (int i = 0; i < nSize; i++) {
            ImageMouseListener listener = (ImageMouseListener) listenersCopy.elementAt(i);
            listener.mouseReleased(e);
        }
    }

    protected void forwardMouseEnteredEvent(ImageMouseEvent e) {
        Vector listenersCopy;

        // Copy the listener list under the lock
        synchronized (this) {
            listenersCopy = (Vector) m_MouseListeners.clone();
        }

        // Non-synchronized object, see above
        int nSize = listenersCopy.size();
        for (int i = 0; i < nSize; i++) {
            ImageMouseListener listener = (ImageMouseListener) listenersCopy.elementAt(i);
            listener.mouseEntered(e);
        }
    }

    protected void forwardMouseExitedEvent(ImageMouseEvent e) {
        Vector listenersCopy;

        // Copy the listener list under the lock
        synchronized (this) {
            listenersCopy = (Vector) m_MouseListeners.clone();
        }

        // Non-synchronized object, see above
        int nSize = listenersCopy.size();
        for (int i = 0; i < nSize; i++) {
            ImageMouseListener listener = (ImageMouseListener) listenersCopy.elementAt(i);
            listener.mouseExited(e);
        }
    }

    protected void forwardMouseDraggedEvent(ImageMouseEvent e) {
        Vector listenersCopy;

        // Copy the listener list under the lock
        synchronized (this) {
            // Drag and move events go to the motion listener list, not the plain mouse listener
            // list.
            listenersCopy = (Vector) m_MouseMotionListeners.clone();
        }

        // Non-synchronized object, see above
        int nSize = listenersCopy.size();
        for (int i = 0; i < nSize; i++) {
            ImageMouseMotionListener listener = (ImageMouseMotionListener) listenersCopy.elementAt(i);
            listener.mouseDragged(e);
        }
    }

    protected void forwardMouseMovedEvent(ImageMouseEvent e) {
        Vector listenersCopy;

        // Copy the listener list under the lock
        synchronized (this) {
            listenersCopy = (Vector) m_MouseMotionListeners.clone();
        }

        // Non-synchronized object, see above
        int nSize = listenersCopy.size();
        for (int i = 0; i < nSize; i++) {
            ImageMouseMotionListener listener = (ImageMouseMotionListener) listenersCopy.elementAt(i);
            listener.mouseMoved(e);
        }
    }
}
