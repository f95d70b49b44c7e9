/*
 * Keeps a combo box of well names in step with the data review model in both directions. Events
 * for a new image stack or a data reset rebuild the list from the model's scanned wells, sorted by
 * name. Reset and well-id events move the selection to the model's current well. A user selection
 * goes the other way through the inner action listener, which writes the chosen name back to the
 * model. The m_IsListening flag is cleared while the list is rebuilt so item removal and insertion
 * cannot push transient selections into the model, and the list is rebuilt again each time the
 * popup opens.
 */
package com.api.applications.boxer.ui.components.datareview;

import com.api.applications.boxer.config.WellIds;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.framework.util.SortableVector;
import com.api.scripting.IJyWell;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DRWellListComboBox extends JComboBox<String> implements PropertyChangeListener, PopupMenuListener
{
    private IDataReviewViewerModel m_Model;
    /**
     * While false, WellListItemListener ignores every action event; only _updateWellList clears
     * it, and its finally block sets it back even if the rebuild throws.
     */
    private boolean m_IsListening = true;

    /** Constructor
     */
    public DRWellListComboBox(IDataReviewViewerModel model)
    {
        super();

        // set the size
        Dimension size = new Dimension(60, UIUtility.getDefaultWidgetHeight());
        setMaximumSize(size);
        setMinimumSize(size);
        setPreferredSize(size);
        
        // receive key events
        requestFocusInWindow();
        
        // cache the ref to the model
        m_Model = model;
        
        // add a listener to the combo box to update the model
        addActionListener(new WellListItemListener());

        // add this as a listener for the model, and sync with current values
        m_Model.addPropertyChangeListener(this);
        addPopupMenuListener(this);

    }
    
    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // The two checks are separate ifs, so a data reset first rebuilds the list and then falls
        // through to resync the selection.
        if (evt.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY) ||
            evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY) 
            ) 
        {
            _updateWellList();
        }
        if (evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY) ||
            evt.getPropertyName().equals(IDataReviewViewerModel.WELLID_PROPERTY)
            ) 
        { 
            // update the combo box selection
            String s = (String)getSelectedItem();
            // A null selection, as in an empty list, always counts as different, so the model's
            // well is applied.
            if (s == null || !s.equals(m_Model.getDRWellId()))
            {
                setSelectedItem(m_Model.getDRWellId());
            }
        }
    }

    private void _updateWellList()
    {
        // No rebuild happens while the popup is showing or before an image stack exists; in those
        // cases the current items are left as they are.
        if (!this.isPopupVisible() && m_Model.getDRImageStack() != null)
        {
            // dont listen to any events
            m_IsListening = false;

            // set up the wells available for selection
            try
            {
                List wells = m_Model.getDRScannedWells();
                
                {
                    // sort the wells
                    SortableVector vector = new SortableVector();
                    vector.setObjectType(new WellIds());
                    // The raw list is iterated as IJyWell, so every element must be one; each id
                    // is wrapped in WellIds so the vector can sort the wells by name.
                    for (Iterator<IJyWell> iterator = wells.iterator(); iterator.hasNext();)
                    {
                        IJyWell well = iterator.next();
                        vector.addElement(new WellIds(well.getID()));
                    }
                    vector.sort(WellIds.SORT_ATTR_NAME);
                    this.removeAllItems();
                    for (int i = 0; i < vector.size(); i++)
                    {
                        WellIds wellId = (WellIds)vector.elementAt(i);
                        this.addItem(wellId.getName());
                    }
                    // The selection is restored to the model's well while listening is still off,
                    // so the rebuild itself never writes a well id to the model.
                    this.setSelectedItem(m_Model.getDRWellId());
                }
            }
            finally
            {
                // start listening again...
                m_IsListening = true;
            }
        }
    }


    class WellListItemListener implements ActionListener
    {
        
        /** Constructor
         */
        public WellListItemListener()
        {
            super();
        }
        
        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            // ignore this event if we arent listening
            if (!m_IsListening) return;
            
            // Reads the outer combo box's selection; the string is passed to the model unchanged.
            String currentWellId = (String)getSelectedItem();
            m_Model.setDRWellId(currentWellId);
            
        }
    }


    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }


    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }


    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // Each time the user opens the list it is rebuilt from the model, so the choices match the
        // model's scanned wells at that moment.
        if (m_Model != null && m_Model.getDRImageStack() != null)
        {
            _updateWellList();
        }
        
    }



}
