package com.api.applications.boxer.ui.components.datareview;

import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

/**
 * A horizontal time-point slider, 1-based, whose width grows with the number of active time
 * points.
 */
public class DRTimePointSlider extends JSlider implements PropertyChangeListener
{
    private IDataReviewViewerModel m_Model;

    /** Horizontal size increment */
    private static final int s_PixelIncrement = 50;
    
    /** Constructor
     */
    public DRTimePointSlider(IDataReviewViewerModel model)
    {
        super();
        
        // These are placeholder limits until the model reports the number of time points.
        this.setMinimum(1);
        this.setMaximum(4);
        this.setValue(1);
        
        // cache the ref to the model
        m_Model = model;
        
        // add a listener to the slider to update the model
        this.addChangeListener(new DRTimeIndexChangeListener(this, model));

        // add this as a listener for the model, and sync with current values
        m_Model.addPropertyChangeListener(this);
    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        boolean flHandled = false;
        if (evt.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY) || 
            evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY) ) 
        {
            // The range must be updated before the value is set, or the value could be clamped to
            // the old maximum.
            _setNumberOfTimePoints(m_Model.getDRNumberOfActiveTimePoints());
            // The model's time index is 0-based and the slider is 1-based, so one is added.
            this.setValue(new Integer(((IDataReviewViewerModel)evt.getNewValue()).getDRTimeIndex() + 1));
            flHandled = true;
        }        
        else if (evt.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY)) 
        { 
            this.setValue(new Integer(((IDataReviewViewerModel)evt.getNewValue()).getDRTimeIndex() + 1));
            flHandled = true;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        return getSize();
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getMaximumSize()
     */
    public Dimension getMaximumSize()
    {
        return getSize();
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getMinimumSize()
     */
    public Dimension getMinimumSize()
    {
        return getSize();
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getSize()
     */
    public Dimension getSize()
    {
        Dimension dim = super.getSize();
        if (m_Model != null)
        {
    
            // set size based on the number of time slices
            dim = new Dimension(m_Model.getDRNumberOfActiveTimePoints() * s_PixelIncrement, super.getPreferredSize().height);
        }
        
        // constrain the size
        dim.width = Math.max(dim.width, 60);
        dim.width = Math.min(dim.width, 600);
        
        return dim;
    }
    
    
    private void _setNumberOfTimePoints(int numberOfTimePoints)
    {
        int existingTimePoint = getValue();
        
        // remove ourselves as a change listener
        ChangeListener[] listeners = this.getChangeListeners();
        // Change listeners are detached so that resetting the range does not write the temporary
        // values back into the model.
        for (int i = 0; i < listeners.length; i++)
        {
            this.removeChangeListener(listeners[i]);
        }
        
        // set the slider values
        setValue(new Integer(1));
        setMinimum(1);
        setMaximum(numberOfTimePoints);
        if (numberOfTimePoints <= 1)
        {
            setVisible(false);
        }
        else
        {
            // A time point beyond the new count falls back to 1, not to the last point.
            if (numberOfTimePoints < existingTimePoint)
            {
                // set to the first one 
                setVisible(true);
                setValue(new Integer(1));
            }
            else
            {
                // set to the existing one 
                setVisible(true);
                setValue(existingTimePoint);
            }
        }

        // set the tick marks
        int power = numberOfTimePoints > 1 ? (int)Math.log10(numberOfTimePoints) : 0;
        int increment = 10;
        if (numberOfTimePoints > 200)
        {
            increment = (int)Math.pow(10, power);
        }
        else if (numberOfTimePoints > 50)
        {
            increment = 10;
        }
        else
        {
            increment = 5;
        }

        setMajorTickSpacing(increment);
        // The minor spacing is a fifth of the major spacing, for example 1 when it is 5.
        setMinorTickSpacing(increment / 5);
        setPaintTicks(true);
        // Labels are drawn only for up to 30 points.
        setPaintLabels(numberOfTimePoints < 31);
        
        // Put the listeners back
        for (int i = 0; i < listeners.length; i++)
        {
            // Listeners are put back after the value has been settled, so none of the changes
            // above reach the model.
            this.addChangeListener(listeners[i]);
        }
        
    }



}
