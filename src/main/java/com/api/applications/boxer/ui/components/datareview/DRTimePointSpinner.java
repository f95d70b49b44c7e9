package com.api.applications.boxer.ui.components.datareview;

import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.ChangeListener;

/**
 * A 1-based time-point spinner that follows the model and writes user changes back through its
 * change listener.
 */
public class DRTimePointSpinner extends BoxerNumberSpinner implements PropertyChangeListener
{
    public IDataReviewViewerModel m_Model;

    /** Constructor
     */
    public DRTimePointSpinner(BoxerSpinnerNumberModel model, IDataReviewViewerModel datasetModel)
    {
        super(model);
        
        // set the small step size
        model.setSmallIncrement(1.0);
        enforceLimits(true);

        // set the size
        Dimension size = new Dimension(60, UIUtility.getDefaultWidgetHeight());
        this.setMaximumSize(size);
        this.setMinimumSize(size);
        this.setPreferredSize(size);
        
        // cache the ref to the model
        m_Model = datasetModel;
        
        // add a change listener
        this.addChangeListener(new DRTimeIndexChangeListener(DRTimePointSpinner.this, m_Model));
        
        // add this as a listener for the model, and sync with current values
        m_Model.addPropertyChangeListener(this);
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY) 
                || evt.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY)
                || evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY) 
                ) 
        {
            // set the time spinner range
            int numTimes = m_Model.getDRNumberOfActiveTimePoints();
            BoxerSpinnerNumberModel spinnerModel = (BoxerSpinnerNumberModel)this.getModel();
            // The range is reset only when the count changes, so a plain time change keeps the
            // current value and listeners as they are.
            if (!spinnerModel.getMaximum().equals(numTimes))
            {
                _setNumberOfTimePoints(numTimes);
            }
            // This converts the model's 0-based index to the spinner's 1-based value.
            int timeVal = new Integer(((IDataReviewViewerModel)evt.getNewValue()).getDRTimeIndex() + 1);
            // Setting the value only when it differs keeps the change listener from firing for the
            // model's own update.
            if (!getValue().equals(timeVal))
            {
                this.setValue(timeVal);
            }
       }        
    }
    

    private void _setNumberOfTimePoints(int numberOfTimePoints)
    {
        int curTime1Based = ((Integer)getValue()).intValue();
        // remove ourselves as a change listener
        ChangeListener[] listeners = this.getChangeListeners();
        // Listeners are removed while the range changes, so the temporary value of 1 never reaches
        // the model.
        for (int i = 0; i < listeners.length; i++)
        {
            this.removeChangeListener(listeners[i]);
        }

        // new number of time points
        this.setValue(new Integer(1));
        this.setMaximum(numberOfTimePoints);
        this.enforceLimits(true);
        
        // if we need to reset back to 1, do that
        if (numberOfTimePoints < curTime1Based)
        {
            setValue(new Integer(1));
        }
        else
        {
            setValue(curTime1Based);
        }
        
        // Put the listeners back
        for (int i = 0; i < listeners.length; i++)
        {
            this.addChangeListener(listeners[i]);
        }
    }

}
