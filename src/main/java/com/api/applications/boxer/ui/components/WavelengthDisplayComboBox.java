/*
 * Shows the acquisition protocol's wavelength names in a narrow combo box and keeps its selection
 * in step with a data review overview model. A WELLINFO property change rebuilds the item list
 * from the model's image stack, but only when the names differ. A WV_INDEX change selects the
 * model's channel, and a user selection is written back to the model together with the chosen
 * name. The doLayout and getSize overrides let the box be laid out at 90 pixels while other
 * callers see at least its preferred width.
 */
package com.api.applications.boxer.ui.components;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JComboBox;

public class WavelengthDisplayComboBox extends JComboBox<WavelengthDisplayComboBoxItemWrapper> implements PropertyChangeListener
{
  private boolean layingOut;
  IDataReviewOverviewModel m_Model;

  public WavelengthDisplayComboBox(IDataReviewOverviewModel model)
  {
      // A non-null tooltip registers the box with the tooltip manager, so the override below is
      // asked for the text on hover.
      setToolTipText(" ");
      Dimension dimension = new Dimension(90, UIUtility.getDefaultWidgetHeight());
      this.setMaximumSize(dimension);
      this.setMinimumSize(dimension);
      addItemListener(new WavelengthComboBoxItemListener(this));
      m_Model = model;

      m_Model.addPropertyChangeListener(this);
  }

  @Override
  public String getToolTipText(MouseEvent e)
  {
      if ( (getModel() != null) && (getModel().getSelectedItem() != null) )
      {
          return getModel().getSelectedItem().toString();
      }

      return "";
  }

  @Override
  public void doLayout()
  {
      try
      {
          layingOut = true;
          super.doLayout();
      }
      finally
      {
          layingOut = false;
      }
  }

    public void propertyChange(PropertyChangeEvent pce) {
      
      if (pce.getPropertyName().equals(IDataReviewViewerModel.WELLINFO_PROPERTY)) {
        
        ImageStack iStack = m_Model.getDRImageStack();
        
        if (iStack != null) {
          AcquisitionProtocol acqProtocol = iStack.getProtocol();
          if (acqProtocol != null) {
            String[] waveLengthNameArray = getFilterPairNameList(acqProtocol);
            _updateWavelengthList(waveLengthNameArray,acqProtocol);                           
          }
        }
      }
      else if (pce.getPropertyName().equals(IDataReviewViewerModel.WV_INDEX_PROPERTY)) {
        setSelectedIndex(m_Model.getDRChannelIndex());
      }
    }


  /**
   * Returns one display name per protocol wavelength, in list order. When the wavelength list is
   * null or empty it returns an empty array, which makes the next update clear the box.
   */
  public static String[] getFilterPairNameList(AcquisitionProtocol protocolInfo) {
    
    String[] wavelengthNameArray = new String[0];
    
    if (protocolInfo.getWavelengths() != null && protocolInfo.getWavelengths().size() > 0) {

      // build new wavelength display titles
      List<Wavelength> wavelengths = protocolInfo.getWavelengths();
      wavelengthNameArray = new String[wavelengths.size()];
      
      for (int i=0; i < wavelengths.size(); i++) {
        wavelengthNameArray[i] = wavelengths.get(i).wavelengthPairAsStrings1();
      }
    }
    return wavelengthNameArray;
  }


  @Override
  public Dimension getSize()
  {
      Dimension dim = super.getSize();

      // Outside layout, the reported width is widened to the preferred width. For example, a
      // 90-pixel box with a 140-pixel preferred width reports 140.
      if (!layingOut)
      {
          dim.width = Math.max(dim.width, getPreferredSize().width);
      }

      return dim;
  }

  private void _updateWavelengthList(String[] newToolTipList, AcquisitionProtocol acqProtocol) {

    boolean protocolInfoHasChanged = false;
    
    // A rebuild is needed when the count differs or when any name differs at the same position.
    // Equal names in equal order only refresh the selection.
    if (getItemCount() != newToolTipList.length) {
      protocolInfoHasChanged = true;
    }
    else {
      for (int i = 0; i < getItemCount(); i++)
      {
        String comboBoxToolTip = getItemAt(i).toString();
        if (!comboBoxToolTip.equals(newToolTipList[i])) {
          protocolInfoHasChanged = true;
          break;
        }
      }
    }
    
    // Read before rebuilding: adding the first item to an empty box selects it, and the item
    // listener then writes index 0 into the model.
    int channelIndex = m_Model.getDRChannelIndex();
    if (protocolInfoHasChanged)
    {
      this.removeAllItems();
      if ( (newToolTipList != null) && (newToolTipList.length > 0) )
      {
        for (int i = 0; i < newToolTipList.length; i++)
        {
            addItem(new WavelengthDisplayComboBoxItemWrapper(newToolTipList[i]));
        }
      }
    }
    // Restores the model's channel. For example, channel 2 with three names reselects the third
    // item, while channel 3 leaves the first item selected.
    if (channelIndex < getItemCount())
    {
      setSelectedIndex(channelIndex);
    }
  }

  private class WavelengthComboBoxItemListener implements ItemListener
  {
      JComboBox<WavelengthDisplayComboBoxItemWrapper> field;

      public WavelengthComboBoxItemListener(JComboBox<WavelengthDisplayComboBoxItemWrapper> field)
      {
          this.field = field;
      }

      public void itemStateChanged(ItemEvent event)
      {
          // Deselection events are ignored; only a new selection sends its index and name to the
          // model.
          if (event.getStateChange() == ItemEvent.SELECTED)
          {
              int selectedIndex = field.getSelectedIndex();
              String toolTip = field.getModel().getElementAt(selectedIndex).toString();
              m_Model.setDRChannelIndex(selectedIndex, toolTip);
          }
      }
  }
}
