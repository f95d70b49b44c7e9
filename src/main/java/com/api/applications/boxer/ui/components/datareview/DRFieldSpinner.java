package com.api.applications.boxer.ui.components.datareview;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.events.DataReviewEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.ui.datareview.models.DataReviewSyncModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.icsconnector.data.WellInfo;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;

import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One-based field spinner for data review; the model holds a zero-based field index, so shown
 * value 1 is field 0.
 */
public class DRFieldSpinner extends BoxerNumberSpinner implements PropertyChangeListener
{
    public IDataReviewViewerModel m_Model = null;

    // False while this spinner is pushing its own change into the model.
    private boolean            m_IsListening = true;

    public DRFieldSpinner(BoxerSpinnerNumberModel model, IDataReviewViewerModel viewerModel)
    {
    		super(model);

    		model.setSmallIncrement(1.0);
    		this.enforceLimits(true);

        Dimension dimension = new Dimension(60, UIUtility.getDefaultWidgetHeight());
        this.setMaximumSize(dimension);
        this.setMinimumSize(dimension);
        this.setPreferredSize(dimension);
        m_Model = viewerModel;
        this.addChangeListener( new FieldSpinnerActionListener(this) );
        m_Model.addPropertyChangeListener(this);
    }

  public void propertyChange(PropertyChangeEvent pce)
    {
        // Ignore model notifications caused by this spinner's own change.
        if(!m_IsListening)
            return;

        // The new value of these events is expected to be the viewer model itself and is cast as
        // such.
        if (   pce.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY)
        		|| pce.getPropertyName().equals(IDataReviewViewerModel.F_INDEX_PROPERTY)
        		|| pce.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY)
        		)
        {
          int count = m_Model.getDRNumberOfFields();
          // Maximum is reset only when the field count differs, because resetting moves the value.
          if (!(((BoxerSpinnerNumberModel)getModel()).getMaximum()).equals(count))  // only update when DR number of fields is changed.
            _setNumberOfFields(count);

          IDataReviewViewerModel model = (IDataReviewViewerModel)pce.getNewValue();
          Integer value = new Integer(model.getDRFieldIndex() + 1);
          // Avoids an endless spinner-to-model-to-spinner update cycle.
          if(!getValue().equals(value)) // Without this, the image stack overview tile gets updated in a loop.
          		setValue(new Integer(value.intValue()));
        }
        else if (   pce.getPropertyName().equals(IDataReviewOverviewModel.DISPLAY_ALL_FIELDS_PROPERTY)
        				 && (pce.getNewValue() instanceof IDataReviewOverviewModel)
        				) // per display-all-field check box changes, change whether this DRFieldSpinner is enabled or not.
        {
          IDataReviewOverviewModel model = (IDataReviewOverviewModel)pce.getNewValue(); 
          boolean displayAllFieldsSelected = model.isDisplayAllFields();
          // update the enabled value of this DRFieldSpinner object.
          this.setEnabled(!displayAllFieldsSelected);
        }
    }

    // Changes the number of fields and updates the control to be based on the
    // given count.
    private void _setNumberOfFields(int count)
    {
    	int oldVal = ((Integer)getValue()).intValue();
    	ChangeListener[] listeners = getChangeListeners();

        for(int i = 0; i < listeners.length; i++)
            this.removeChangeListener(listeners[i]);

    	((BoxerSpinnerNumberModel)this.getModel()).setValue(new Integer(1));
    	((BoxerSpinnerNumberModel)this.getModel()).setMaximum(count);

    	this.enforceLimits(true);


    	// With 0 or 1 field the spinner is disabled and stays at 1.
    	if (count <= 1) {
    		this.setEnabled(false);
    	}
    	else if (count < oldVal) {
    		if (m_Model instanceof IDataReviewOverviewModel) {
    			this.setEnabled(  ! ((IDataReviewOverviewModel)m_Model).isDisplayAllFields() );
    		}
    		else {
    			this.setEnabled(true);
    		}
    		setValue(new Integer(1));
    	}
    	else {
    		if (m_Model instanceof IDataReviewOverviewModel) {
            this.setEnabled( ! ((IDataReviewOverviewModel)m_Model).isDisplayAllFields() );
          }
          else {
            this.setEnabled(true);
          } 
        setValue(new Integer(oldVal));
    	}
    	
        // Listeners are restored in their original order.
        for(int i = 0; i < listeners.length; i++)
            addChangeListener(listeners[i]);
    }

  class FieldSpinnerActionListener implements ChangeListener
     {
         JSpinner field;

         public FieldSpinnerActionListener(JSpinner field)
         {
             this.field = field;
         }

         public void stateChanged(ChangeEvent event)
         {
         	  // Blocks propertyChange from feeding the model's echo of this change back into the
         	  // spinner.
         	  m_IsListening = false;	// temporarily turn off listening.

            // Spinner value is one-based; the model index is zero-based.
            int v = ((Integer)(getModel().getValue())).intValue() - 1;
            // Index before the change, compared later to decide whether to broadcast a sync event.
            int p = m_Model.getDRFieldIndex();

            /*****************************************************************************************************
             * If it's a point list protocol, we want to intercept the field selection before actually going through
             * with setting it. This is so we can select a different well if we scroll outside of the current
             * well's fields. Normally you could only select one of the defined fields and it would be stuck to the
             * current well. For point lists, fields can be interleaved across wells, and we need to handle that.
             ****************************************************************************************************/
            ImageStack iStack = m_Model.getDRImageStack();
            AcquisitionProtocol acqProtocol = null;
            if (iStack != null) {
            	acqProtocol = iStack.getProtocol();
                if (acqProtocol != null) {
                	if (acqProtocol.isPointList()) {
                		FieldSetupModel fsModel = new FieldSetupModel(iStack.getProtocol());
                		Map<Integer, WellInfo> fieldMap = fsModel.buildFieldToWellMap();
                		// For point lists the selected field may belong to another well, so well
                		// and field are set together.
                		if (fieldMap.containsKey(v)) {
                			// OK, this field is part of a point list protocol.  Set both the field it's for and
                			// it's associated well
                    m_Model.setDRIWFZTIndices(
                    		m_Model.getDRImageStack(),
                    		fieldMap.get(v).getWellID(),
                    		v,
                    		m_Model.getDRZIndex(),
                    		m_Model.getDRTimeIndex());
                		}
                		else {
                			// there was apparently no field in the point list below the selected value or above it,
                			// so just go ahead and set the field as though we were doing it the old way (this could
                			// happen if e.g. there are no well-specific fields in a point list or if the selected value
                			// has an invalid region of interest -- in this case it will get removed from our data structure
                			// but it may still be within the user-specified upper and lower field limits)
                      m_Model.setDRFieldIndex(v);
                		}
                	}
                	else
                	{
              		    // 96/384 grid
                        m_Model.setDRFieldIndex(v);
                	}
                }
                else
                {
                    // no protocol, just set the field index
                    m_Model.setDRFieldIndex(v);
                }
            }
            else
            {
                // no image stack, just set the field index
                m_Model.setDRFieldIndex(v);
            }
            // Synced viewers are told only when the field actually changed.
            if((p != v) && (DataReviewSyncModel.getInstance().isSynced()))
                EventNotifier.getInstance().notifyDataReviewRequest(DataReviewEvent.SYNC_FIELD_INDEX_CHANGE, -1, new Integer(v));
             
            m_IsListening = true;    	// set back to true.
         }
    }
}
