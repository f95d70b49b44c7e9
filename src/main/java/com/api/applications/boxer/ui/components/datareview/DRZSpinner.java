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
 * A 1-based z spinner driven by the model's maximum number of z sections.
 */
public class DRZSpinner extends BoxerNumberSpinner implements PropertyChangeListener
{
    public IDataReviewViewerModel m_Model;

    /** Constructor
     */
    public DRZSpinner(BoxerSpinnerNumberModel model, IDataReviewViewerModel datasetModel)
    {
        super(model);
        
        // set the small step size, and enforce the limits of the control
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
        this.addChangeListener(new DRZSectionChangeListener(DRZSpinner.this, m_Model));
        
        // add this as a listener for the model, and sync with current values
        m_Model.addPropertyChangeListener(this);
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals(IDataReviewViewerModel.WV_INDEX_PROPERTY) 
                || evt.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY)
                || evt.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY)
                || evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY)
                ) 
        {
            // set the z spinner range
            int numZ = m_Model.getDRMaxNumberOfZSections();
            BoxerSpinnerNumberModel spinnerModel = (BoxerSpinnerNumberModel)this.getModel();
            // The range is reset only when the maximum changes, which keeps the value and
            // listeners as they are for a plain z change.
            if (!spinnerModel.getMaximum().equals(numZ))
            {
                _setNumberOfZSections(numZ);
            }
            // This converts the model's 0-based z index to the spinner's 1-based value.
            Integer timeVal = new Integer(((IDataReviewViewerModel)evt.getNewValue()).getDRZIndex() + 1);
            // Setting the value only when it differs keeps the model's update from being echoed
            // back.
            if (!getValue().equals(timeVal))
            {
                this.setValue(timeVal);
            }
       }
    }
    

    private void _setNumberOfZSections(int maxZSectionNumber)
    {
        int curZ1Based = ((Integer)getValue()).intValue();
        // remove ourselves as a change listener
        ChangeListener[] listeners = this.getChangeListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            this.removeChangeListener(listeners[i]);
        }

        // new number of z sections
        this.setValue(new Integer(1));
        this.setMaximum(maxZSectionNumber);
        this.enforceLimits(true);
        // With a single z section the spinner is disabled rather than hidden.
        this.setEnabled(maxZSectionNumber > 1);
        
        // if we need to reset back to 1, do that
        if (maxZSectionNumber < curZ1Based)
        {
            setValue(new Integer(1));
        }
        else
        {
            setValue(curZ1Based);
        }
        
        // Put the listeners back
        for (int i = 0; i < listeners.length; i++)
        {
            this.addChangeListener(listeners[i]);
        }
    }

}
