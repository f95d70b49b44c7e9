/*
 * A combo box listing binning choices from "1 X 1" up to the scanner camera's maximum binning,
 * kept in step with the current protocol's camera binning. User selections go to a
 * ChangeBinningAction item listener. Protocol and binning events set the selection in code through
 * _setBinningComboBoxSelection, which detaches that listener meanwhile so the update is not passed
 * on as a user change. While the action reports "ChangeBinningAction.working" as true,
 * m_IsListening is false, and protocol and binning events leave the selection alone. The tooltip
 * is rebuilt from each event's protocol to show nominal, selected and binned image sizes.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Camera;
import com.api.applications.boxer.events.BinningEvent;
import com.api.applications.boxer.events.CameraRoiEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.listeners.BinningListener;
import com.api.applications.boxer.listeners.CameraRoiListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.ui.actions.ChangeBinningAction;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICScanner;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class BinningComboBox 
   extends JComboBox<String>
   implements PropertyChangeListener, CurrentProtocolListener, BinningListener, CameraRoiListener
{
   /**
    * Base tooltip text; the output of formToolTipText is appended after it, and that output ends
    * with the closing HTML tag when a camera is present.
    */
   private static final String s_ToolTipText = "<HTML>" +
      "Select the binning to be used in image acquisition.";
   
   private ChangeBinningAction         m_ComboBoxListener;
   private boolean                     m_IsListening = true;
   private ComboboxToolTipRenderer     m_ComboBoxRenderer;

   /**
    * Builds an HTML table fragment, or returns an empty string when the protocol or its camera is
    * null. The current size is the adjusted (selected) size divided by the binning with integer
    * division: adjusted 1024 x 768 at binning 3 gives 341 X 256.
    */
   static String formToolTipText(AcquisitionProtocol  protocol)
   {
      Camera           camera;
      String            toolTipText = "";
      String            imageSize = null;
      
      if (protocol != null  &&  (camera = protocol.getCamera()) != null) {
         int      binning = camera.getBinning();
         
         toolTipText += "<BR><BR><TABLE>";
         toolTipText += "<TR><TD>Nominal Image Size</TD><TD>" +
             camera.getCols() + " X " + camera.getRows() +
             "</TD></TR>";
         toolTipText += "<TR><TD>Selected Image Size</TD><TD>" +
             camera.getAdjustedCols() + " X " + camera.getAdjustedRows() +
             "</TD></TR>";
         toolTipText += "<TR><TD>Binning</TD><TD>" +
             binning + " X " + binning +
             "</TD></TR>";
         toolTipText += "<TR><TD><B>Current Image Size<B></TD><TD>" +
             camera.getAdjustedCols() / binning + " X " +
             camera.getAdjustedRows() / binning +
             "</TD></TR>";
         toolTipText += "</TABLE></HTML>";
      }
      return (toolTipText);
   }

   /**
    * Default constructor
    */
   public BinningComboBox()
   {
      this(false);
   }

   /**
    * Conditional constructor
    * 
    * @param noListeners  true if combo box does not register property change listeners
    */
   public BinningComboBox(boolean noListeners)
   {
      super(new DefaultComboBoxModel());
      _buildComboBox(noListeners);
      // With noListeners true, no EventNotifier registrations are made and _buildComboBox leaves
      // the action detached, so the box only changes through user picks or setBinningValue.
      if (noListeners == false)
      {
         EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
         EventNotifier.getInstance().addPropertyListener(EventNotifier.BINNING_PROPERTY, this);
         EventNotifier.getInstance().addPropertyListener(EventNotifier.CAMERAROI_PROPERTY, this);
      }
   }

   /* (non-Javadoc)
    * @see com.api.applications.boxer.listeners.BinningListener#binningChange(com.api.applications.boxer.events.BinningEvent)
    */
   @Override
   public void binningChange(BinningEvent  be)
   {
      // The selection follows the event only when no binning change is in progress, the event
      // concerns the current protocol and the access state is unrestricted; the tooltip is
      // refreshed in every case.
      if (m_IsListening == true  &&  be.isFromCurrentProtocol() == true  &&
          BoxerAppWindow.getSharedInstance().getAccessState().isUnrestricted() == true)
         this._setBinningComboBoxSelection(String.format("%d X %d", be.getBinning(), be.getBinning()));
      this.setToolTipText(s_ToolTipText + BinningComboBox.formToolTipText(be.getProtocol()));
   }

   /**
    * cleanup - call this when combox is no longer needed
    */
   public void cleanup()
   {
      // Undoes the EventNotifier, action and item-listener registrations made when the box was
      // built with listeners.
      EventNotifier.getInstance().removePropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
      EventNotifier.getInstance().removePropertyListener(EventNotifier.BINNING_PROPERTY, this);
      EventNotifier.getInstance().removePropertyListener(EventNotifier.CAMERAROI_PROPERTY, this);
      m_ComboBoxListener.removePropertyChangeListener(this);
      this.removeItemListener(m_ComboBoxListener);
   }

   /**
    * getBinningValue 
    * 
    * @return  the binning value selected  (-1 on error)
    */
   public int getBinningValue()
   {
      // Stays -1 when nothing is selected, when the text does not split into exactly two tokens on
      // "X", or when either part fails to parse.
      int      binning = -1;
      Object   selected;
      
      if ((selected = this.getSelectedItem()) != null)
      {
         // parse the text and extract the current size
         StringTokenizer tokenizer = new StringTokenizer((String)selected, "X");
   
         // if exactly two tokens we're happy
         if (tokenizer.countTokens() == 2)
         {
            // get the width and height tokens
            String strWidth = tokenizer.nextToken();
            String strHeight = tokenizer.nextToken();
   
            // convert the saved values back to ints
            try
            {
               int width = Integer.parseInt(strWidth.trim());
               // The height is parsed only to check that it is a number; the value returned is the
               // width, so "3 X 3" gives 3.
               Integer.parseInt(strHeight.trim());
               binning = width;
            }
            catch (Exception excp)
            {
               Debug.warn(this, "Failed to retrieve binning info from gui", excp);
            }
         }
      }
      return binning;
   }

   /* (non-Javadoc)
    * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
    */
   @Override
   public void propertyChange(PropertyChangeEvent  pce)
   {
      // The action publishes true while it works and false when done; storing the inverse makes
      // protocol and binning events leave the selection alone during a change.
      if (pce.getPropertyName().equals("ChangeBinningAction.working") == true)
         m_IsListening = !((Boolean)pce.getNewValue()).booleanValue();
   }

   /* (non-Javadoc)
    * @see com.api.applications.boxer.listeners.CurrentProtocolListener#protocolChange(com.api.applications.boxer.events.CurrentProtocolEvent)
    */
   @Override
   public void protocolChange(CurrentProtocolEvent  cpe)
   {
      if (m_IsListening == true  &&  cpe.isFromCurrentProtocol() == true)
      {
         // Uses the same "%d X %d" form as the model entries so that getIndexOf can find the text.
         this._setBinningComboBoxSelection(String.format("%d X %d", cpe.getProtocol().getCamera().getBinning(),
                                                         cpe.getProtocol().getCamera().getBinning()));
         this.setToolTipText(s_ToolTipText + BinningComboBox.formToolTipText(cpe.getProtocol()));
      }
   }

   /* (non-Javadoc)
    * @see com.api.applications.boxer.listeners.CameraRoiListener#cameraRoiChange(com.api.applications.boxer.events.CameraRoiEvent)
    */
   @Override
   public void cameraRoiChange(CameraRoiEvent roi)
   {
      // A region-of-interest change only alters the image sizes shown in the tooltip, so the
      // selection is not touched.
      this.setToolTipText(s_ToolTipText + BinningComboBox.formToolTipText(roi.getProtocol()));
   }

   /**
    * Set the current binning combo box value
    * 
    * @param binning   current binning level
    */
   public void setBinningValue(int  binning)
   {
      // Sets the value in code without checking m_IsListening or the access state; text that
      // matches no entry clears the selection.
      this._setBinningComboBoxSelection(binning + " X " + binning);
   }

   /**
    * _buildComboBox
    * 
    * @param noListeners true if combo box does not register property change listeners
    */
   private void _buildComboBox(boolean  noListeners)
   {
      // Register the renderer
      m_ComboBoxRenderer = new ComboboxToolTipRenderer();
      this.setRenderer(m_ComboBoxRenderer);
      this.setMaximumSize(new Dimension(1000, UIUtility.getDefaultWidgetHeight()));
      _initBinningComboBox();
      // Created even with noListeners, so m_ComboBoxListener is never null when cleanup or
      // _setBinningComboBoxSelection uses it.
      m_ComboBoxListener = new ChangeBinningAction();
      if (noListeners == false)
      {
         m_ComboBoxListener.addPropertyChangeListener(this);
         this.addItemListener(m_ComboBoxListener);
      }
   }
   
   /*****************************************************************************
    * _initBinningComboBox()
    * 
    * NAME
    *     _initBinningComboBox()
    * 
    * DESCRIPTION
    *     initialize the binning combo box  
    * 
    *****************************************************************************/
   private void _initBinningComboBox()
   {
      DefaultComboBoxModel binningModel = (DefaultComboBoxModel)this.getModel();
      Integer binning;
      // One entry per level from 1 to the camera's maximum X binning; with a maximum of 4 the
      // entries are "1 X 1" to "4 X 4". A maximum below 1 leaves the model empty with nothing
      // selected.
      int maxBinning = ICScanner.getSharedInstance().getCamera().getMaxBinningX();
      
      for (int index = 1; index <= maxBinning; index++)
      {
         binning = new Integer(index);
         binningModel.addElement(binning + " X " + binning);
      }
      
      // select first item
      if (binningModel.getSize() > 0)
         this.setSelectedIndex(0);
   }

   /*****************************************************************************
    * _setBinningComboBoxSelection()
    * 
    * NAME
    *     _setBinningComboBoxSelection()
    * 
    * DESCRIPTION
    *     Set the binning combo box selection
    * 
    * @param text   text to be selected
    *****************************************************************************/
   private void _setBinningComboBoxSelection(String  text)
   {
      DefaultComboBoxModel binningModel = (DefaultComboBoxModel)getModel();

      // Records whether the item listener was attached, so it is added back only in that case and
      // boxes built with noListeners stay detached.
      boolean attached = Arrays.asList(this.getItemListeners()).contains(m_ComboBoxListener);
      this.removeItemListener(m_ComboBoxListener);
      // getIndexOf returns -1 for text not in the model, and setSelectedIndex(-1) clears the
      // selection.
      this.setSelectedIndex(binningModel.getIndexOf(text));
      if (attached)
         this.addItemListener(m_ComboBoxListener);
   }
}
