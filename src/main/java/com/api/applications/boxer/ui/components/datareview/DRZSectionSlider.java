/*
 * Shows and edits the data review model's z index as a 1-based slider whose range, ticks, labels,
 * visibility and size follow the deepest z stack of the current image. User moves reach the model
 * through a DRZSectionChangeListener. Model events come back through propertyChange, which
 * rescales the slider on wavelength, reset and image-stack events and moves the knob on z-index
 * events. While rescaling, the change listeners are detached so range updates do not write
 * transient values to the model, and clamping to a smaller stack is written back to the model
 * afterwards.
 */
package com.api.applications.boxer.ui.components.datareview;

import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeListener;

public class DRZSectionSlider extends JSlider implements PropertyChangeListener
{
    private IDataReviewViewerModel m_Model;

    /** Vertical size increment */
    private static final int s_PixelIncrement = 50;
    
    /** Constructor
     */
    public DRZSectionSlider(IDataReviewViewerModel model, int orientation)
    {
        super(orientation);
        
        // cache the ref to the model
        m_Model = model;

        this.setMinimum(1);
        this.setMaximum(4);
        this.setValue(1);
        
        this.addChangeListener(new DRZSectionChangeListener(DRZSectionSlider.this, m_Model));

        // add this as a listener for the model, and sync with current values
        m_Model.addPropertyChangeListener(this);

    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        boolean flHandled = false;
        // A wavelength change can change the deepest stack, so only the range is recomputed and
        // the knob keeps or clamps its position.
        if (evt.getPropertyName().equals(IDataReviewViewerModel.WV_INDEX_PROPERTY)) 
        {
            _setNumberOfZSection(_getMaxZSection());
            flHandled = true;
        }
        else if (evt.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY)) 
        {
            this.setValue(new Integer(((IDataReviewViewerModel)evt.getNewValue()).getDRZIndex() + 1));
            flHandled = true;
        }
        else if (evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY) || 
                evt.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY)) 
        {
            _setNumberOfZSection(_getMaxZSection());
            // After rescaling, the knob follows the model carried as the event's new value, plus 1
            // for display; a value equal to the model's index is not written back.
            this.setValue(new Integer(((IDataReviewViewerModel)evt.getNewValue()).getDRZIndex() + 1));
            flHandled = true;
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize()
    {
        // Preferred, minimum and maximum all return getSize, so a layout manager gets one fixed
        // size from every query.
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
            // set size based on the largest z-stack, or the predicted size if the image stack is not initialized
            dim = new Dimension(super.getPreferredSize().width, _getMaxZSection() * s_PixelIncrement);
        }
        
        // constrain the size
        dim.height = Math.min(dim.height, 600);
        // Height is 50 pixels per section, clamped to 60..600: 8 sections give 400, 20 give 1000
        // cut to 600, and 1 gives 50 raised to 60.
        dim.height = Math.max(dim.height, 60);
        
        return dim;
    }
    
    private int _getMaxZSection()
    {
        int maxZSection = 1;
        // Uses the loaded image stack's largest z over all wavelengths; without a stack it falls
        // back to the model's z-section count.
        if (m_Model != null && m_Model.getDRImageStack() != null)
        {
            maxZSection = m_Model.getDRImageStack().findLargestZOfAllWavelengths();
        }
        else
        {
            maxZSection = m_Model.getDRNumberOfZSections();
        }
        
        return maxZSection;
    }

    private void _setNumberOfZSection(int maxZSection)
    {
        // Saved before the range changes, because JSlider pulls the value down when the new
        // maximum is below it.
        int curZ1Based = getValue();
        // Set when the clamp branch has already reattached the listeners, so they are not added
        // twice at the end.
        boolean flListenersSet = false;
        
        // remove ourselves as a change listener
        ChangeListener[] listeners = this.getChangeListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            this.removeChangeListener(listeners[i]);
        }

        // set the slider values
        setMinimum(1);
        setMaximum(maxZSection);
        if (maxZSection <= 1)
        {
            setVisible(false);
        }
        else
        {
            if (maxZSection < curZ1Based)
            {
                // clamp to the last one, with the listeners active
                setVisible(true);
                flListenersSet = true;
                
                // Put the listeners back
                for (int i = 0; i < listeners.length; i++)
                {
                    this.addChangeListener(listeners[i]);
                }
                // Example: knob at 12 and a new deepest stack of 8; listeners are back first, so
                // setting 8 goes through DRZSectionChangeListener and moves the model to index 7.
                setValue(new Integer(maxZSection));
            }
            else
            {
                // set to the existing one 
                setVisible(true);
                setValue(curZ1Based);
            }
        }

        // set the tick marks
        int power = maxZSection > 1 ? (int)Math.log10(maxZSection) : 0;
        int increment = 1;
        Hashtable labelTable = new Hashtable();
        // Label spacing: above 300 it is the largest power of ten not above the maximum (450 gives
        // 100), 101..300 gives 10, 51..100 gives 5, 21..50 gives 2, otherwise every section.
        if (maxZSection > 300)
        {
            increment = (int)Math.pow(10, power);
        }
        else if (maxZSection > 100)
        {
            increment = 10;
        }
        else if (maxZSection > 50)
        {
            increment = 5;
        }
        else if (maxZSection > 20)
        {
            increment = 2;
        }
        
        // create label table
        for (int val = increment; val <= maxZSection; val += increment)
        {
            // Labels start at the increment, so with a maximum of 37 and increment 2 they read 2,
            // 4, up to 36, and section 1 is labelled only when the increment is 1.
            labelTable.put(val, new JLabel("" + val));
        }
        setLabelTable(labelTable);
        // Minor ticks fall every 10^(power-1), at least 1: a maximum of 450 gives 10, and 37 or 5
        // give 1.
        setMinorTickSpacing((int)Math.pow(10, Math.max(0, power-1)));
        setPaintTicks(true);
        setPaintLabels(true);

        // Put the listeners back
        if (!flListenersSet)
        {
            for (int i = 0; i < listeners.length; i++)
            {
                this.addChangeListener(listeners[i]);
            }
        }
        
        // if we're beyond the max z section, set the model accordingly...
        if (curZ1Based > maxZSection)
        {
            // Also covers the hidden case, where the value was clamped with listeners detached: a
            // knob at 3 with a new maximum of 1 leaves the model at index 0.
            m_Model.setDRZIndex(maxZSection - 1);
        }
        
    }



}
