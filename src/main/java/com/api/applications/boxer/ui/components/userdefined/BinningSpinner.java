/*
 * A spinner offering the same "N X N" binning choices as the combo box, from 1 to the scanner
 * camera's maximum X binning. It starts at 4 X 4 when that level exists and at 1 X 1 otherwise.
 * The inner BinningLevel pairs a level with its text and converts in both directions, while the
 * spinner model holds only the text. Protocol and binning events move the value through
 * _setBinningLevel, except while a binning change is in progress as signalled by the
 * "ChangeBinningAction.working" property.
 */
package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.events.BinningEvent;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.listeners.BinningListener;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;

public class BinningSpinner
   extends JSpinner
   implements PropertyChangeListener, CurrentProtocolListener, BinningListener
{
   private boolean                  m_IsListening = true;

   /**
    * The starting spinner value, and the level that BinningLevel falls back to when its text does
    * not parse.
    */
   private final int m_DefaultBinning = 4;


   public BinningSpinner(boolean i_NoListeners)
   {
      this._buildSpinner(i_NoListeners);
   }

   private void _buildSpinner(boolean i_NoListeners)
   {

      this.setMaximumSize(new Dimension(1000, UIUtility.getDefaultWidgetHeight()));
      ICCamera camera = ICScanner.getSharedInstance().getCamera();
      ArrayList<String> binningRows = new ArrayList<String>();
      // Stays at level 1 unless the loop reaches m_DefaultBinning, so a camera whose maximum is 2
      // starts at "1 X 1".
      BinningLevel defaultBL = new BinningLevel(1);
      for (int idx = 1; idx <= camera.getMaxBinningX(); ++idx)
      {
         try
         {
            BinningLevel bl = new BinningLevel(idx);
            binningRows.add(bl.toString());
            if (idx == m_DefaultBinning)
               defaultBL = bl;
         }
         catch (Exception ex)
         {
            Debug.warn(this, "Exception populating binning spinner");
         }
      }

      this.setModel(new SpinnerListModel(binningRows));
      
      // The model holds strings, so the value is set to the text rather than to the BinningLevel
      // object.
      this.getModel().setValue(defaultBL.toString());

      // With i_NoListeners true none of the three registrations is made, so only setBinningValue
      // or the user changes the value.
      if (i_NoListeners == false)
      {
         EventNotifier.getInstance().addPropertyChangeListener(this);
         EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
         EventNotifier.getInstance().addPropertyListener(EventNotifier.BINNING_PROPERTY, this);
      }
   }

   @Override
   public void protocolChange(CurrentProtocolEvent  cpe)
   {
      // Ignored during a binning change or for events from another protocol.
      if (m_IsListening == true  &&  cpe.isFromCurrentProtocol() == true)
         this._setBinningLevel(String.format("%d X %d", cpe.getProtocol().getCamera().getBinning(),
                                                       cpe.getProtocol().getCamera().getBinning()));
   }

   @Override
   public void binningChange(BinningEvent  be)
   {
      // The same checks as protocolChange plus an unrestricted access state.
      if (m_IsListening == true  &&  be.isFromCurrentProtocol() == true  &&
          BoxerAppWindow.getSharedInstance().getAccessState().isUnrestricted() == true)
      {
         this._setBinningLevel(String.format("%d X %d", be.getBinning(), be.getBinning()));
      }
   }

   @Override
   public void propertyChange(PropertyChangeEvent  pce)
   {
      if (pce.getPropertyName().equals("ChangeBinningAction.working") == true)
         m_IsListening = !((Boolean)pce.getNewValue()).booleanValue();
   }

   /**
    * Text not in the list leaves the value unchanged, because setValue is only called on an exact
    * match.
    */
   private void _setBinningLevel(String bl)
   {
      SpinnerListModel model = (SpinnerListModel)this.getModel();
      for (String binningRowStr : (List<String>)model.getList())
      {
         if (binningRowStr.equals(bl) == true)
         {
            model.setValue(binningRowStr);
            break;
         }
      }
   }

   public void setBinningValue(int binningVal)
   {
      _setBinningLevel(new BinningLevel(binningVal).toString());
   }

   public int getBinningValue()
   {
      // Parses the leading number of the current text: "2 X 2" gives 2, and text that does not
      // match the pattern gives m_DefaultBinning, which is 4.
      return new BinningSpinner.BinningLevel((String)this.getModel().getValue()).getBinningLevel();
   }

   private class BinningLevel
   {

      public BinningLevel(int binningLevel)
      {
         m_BinningLevel = binningLevel;
         m_Description = "" + binningLevel + " X " + binningLevel;
      }

      public BinningLevel(String description)
      {
         m_Description= description;
         // find() looks for the pattern anywhere in the text, and group 1 captures only the first
         // number.
         Pattern p = Pattern.compile("(\\d+) X \\d+");
         Matcher m = p.matcher(description);
         
         // Selecting the default binning, if the match is not found.
         m_BinningLevel = m_DefaultBinning;
         // Extracting the numbers from the string
         if(m.find())
         {
            if(m.groupCount() > 0)
               m_BinningLevel = Integer.parseInt(m.group(1));
         }
      }

      public int getBinningLevel()
      {
         return m_BinningLevel;
      }

      @Override
      public String toString()
      {
         return m_Description;
      }

      @Override
      public boolean equals(Object obj)
      {
         // Two levels are equal when their texts match; the numeric level is not compared.
         if (obj instanceof BinningLevel == false)
            return false;
         BinningLevel other = (BinningLevel)obj;

         return this.toString().equals(other.toString());
      }
      
      private int m_BinningLevel;
      private String m_Description;
   }
}
