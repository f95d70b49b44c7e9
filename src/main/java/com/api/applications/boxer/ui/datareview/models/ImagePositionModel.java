package com.api.applications.boxer.ui.datareview.models;

import com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Stores the relative position of an image in a rendering image.
 */
public class ImagePositionModel {

    /**
     * Position Changed Property.
     */
    static public final String POSITION_CHANGED_PROPERTY = "ImagePositionModel.position_changed";

    /**
     * Array of listeners.
     */
    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    //////////////////////////////////////////////////////
    // Model attributes
    //////////////////////////////////////////////////////
    /**
     * Source of the position provider.
     */
    private IDataReviewRenderer m_Source;
    /**
     * Relative horizontal location of the image on the rendering pane.
     */
    private double m_RelativeHorizontalLocation = 0.5;
    /**
     * Relative vertical location of the image on the rendering pane.
     */
    private double m_RelativeVericalLocation = 0.5;
    /**
     * Relative scaling of the image on the rendering pane.
     */
    private double m_RelativeScale = 100;
    /**
     * Scale to fit indicator.
     */
    private boolean m_IsScaleToFit = true;

    /**
     * Model constructor.
     *
     * @param renderer source of the position provider.
     */
    public ImagePositionModel(IDataReviewRenderer renderer) {

        // The renderer is kept as the source of this position and is returned by getSource.
        super();
        m_Source = renderer;
    }

    //////////////////////////////////////////////////////
    // Getter/Setters
    //////////////////////////////////////////////////////
    /**
     * Gets the source of the position provider.
     *
     * @return the source of the position provider.
     */
    public IDataReviewRenderer getSource() {

        return m_Source;
    }

    /**
     * Gets the relative horizontal location of the image on the rendering pane.
     *
     * @return the horizontal location.
     */
    public double getRelativeHorizontalLocation() {

        return m_RelativeHorizontalLocation;
    }

    /**
     * Gets the relative vertical location of the image on the rendering pane.
     *
     * @return the vertical location.
     */
    public double getRelativeVerticalLocation() {

        return m_RelativeVericalLocation;
    }

    /**
     * Gets the relative scale of the image on the rendering pane.
     *
     * @return the relative scale of the image.
     */
    public double getRelativeScale() {

        return m_RelativeScale;
    }

    /**
     * Gets the scale to fit indicator.
     *
     * @return the scale to fit indicator.
     * @see #m_IsScaleToFit
     */
    public boolean isScaleToFit() {

        return m_IsScaleToFit;
    }

    /**
     * Sets all positioning attributes. Only if changed, this method fires a
     * position change event.
     *
     * @param relativeHorizontalLocation horizontal relative location to be set.
     * @param relativeVericalLocation    vertical relative location to be set.
     * @param relativeScale              scale factor to be set.
     * @param isScaleToFit               scale to fit indicator.
     */
    public void setParameters(
            double relativeHorizontalLocation,
            double relativeVericalLocation,
            double relativeScale,
            boolean isScaleToFit) {

        // Exact double comparison: any difference at all, however tiny, fires an event.
        if ((m_RelativeHorizontalLocation != relativeHorizontalLocation)
                || (m_RelativeVericalLocation != relativeVericalLocation)
                || (m_RelativeScale != relativeScale)
                || (m_IsScaleToFit != isScaleToFit)) {

            // The fields are assigned without any range checks. Defaults are centered (0.5, 0.5),
            // scale 100, and scale-to-fit on.
            m_RelativeHorizontalLocation = relativeHorizontalLocation;
            m_RelativeVericalLocation = relativeVericalLocation;
            m_RelativeScale = relativeScale;
            m_IsScaleToFit = isScaleToFit;

            // A null old value means the event is always delivered; listeners read the new values
            // from this model.
            pcs.firePropertyChange(POSITION_CHANGED_PROPERTY, null, this);
        }
    }
    
    /**
     * This methods refreshes the position by firing a position change event.
     */
    public void refreshPosition() {
        
        // Fires even when nothing changed, so that listeners redraw.
        pcs.firePropertyChange(POSITION_CHANGED_PROPERTY, null, this);
    }

    /**
     * Copies attributes from another model. Fires a position change event if
     * anything changed.
     *
     * @param ipm source of this overwriting image position model.
     */
    public void copyFrom(ImagePositionModel ipm) {

        // Goes through setParameters, so no event fires if the source already matches. Passing a
        // null source throws an exception.
        setParameters(
                ipm.m_RelativeHorizontalLocation,
                ipm.m_RelativeVericalLocation,
                ipm.m_RelativeScale,
                ipm.m_IsScaleToFit);
    }

    /**
     * Adds a property change listener.
     *
     * @param l property change listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {

        pcs.addPropertyChangeListener(l);
    }

    /**
     * Remove the property change listener.
     *
     * @param l property change listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {

        pcs.removePropertyChangeListener(l);
    }
}
