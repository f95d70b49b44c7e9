package com.api.applications.boxer.ui.panels.utils;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.PlateOverviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.SingleChannelViewer;
import com.api.applications.boxer.ui.imageviewers.MultiImageMasterToolBar;
import com.api.iwl.util.Cursors;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drag-and-drop between data review views: moves or copies a viewer model by key, or copies
 * display scaling between viewers.
 */
public class DataReviewTransferHandler extends TransferHandler {
   private IObjectTransfer m_ObjectTransfer;
   /**
    * Flavors are compared with equals, which checks the MIME type and its class, so exporter and
    * importer must share these definitions.
    */
   private DataFlavor m_DataReviewViewerFlavor = new DataFlavor(IDataReviewViewerModel.class, IDataReviewViewerModel.class.getCanonicalName());
   private DataFlavor m_KeyProviderFlavor = new DataFlavor(IKeyProvider.class, IKeyProvider.class.getCanonicalName());
   private DataFlavor m_VisualsFlavor = new DataFlavor(IVisualsTransfer.class, IVisualsTransfer.class.getCanonicalName());
   
   public interface IKeyProvider {
      public Object getKey ();
   }
   
   public interface IVisualsTransfer {
      public DisplayScalingModel getDisplayScalingModel();
   }

   public interface IObjectTransfer {
      public void transferObject(Object newObject, Object moveToObject);
   }

   
   public DataReviewTransferHandler(IObjectTransfer actionModel) {
      super("PlateOverviewObjectTransfer");
      m_ObjectTransfer = actionModel;
   }
   
   @Override
   public int getSourceActions(JComponent component) {
        return COPY_OR_MOVE;       
   }
   
   /**
    * Carries two flavors: index 0 is the model and index 1 is the key; the importer reads them by
    * those positions.
    */
   public class DataReviewModelTransferable implements Transferable {
      private IDataReviewViewerModel m_Model = null;
      DataFlavor[] m_Flavors = new DataFlavor[2];
      private IKeyProvider m_Key;

      public DataReviewModelTransferable (IDataReviewViewerModel model, IKeyProvider key) {
         m_Model = model;
         m_Key = key;
         m_Flavors[0] = m_DataReviewViewerFlavor;
         m_Flavors[1] = m_KeyProviderFlavor;
      }
      
      public DataFlavor[] getTransferDataFlavors() {
         return m_Flavors;
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
         return (flavor.equals(m_Flavors[0]) || flavor.equals(m_Flavors[1]));
      }

      public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
         // Any flavor other than the model flavor returns the key, even one not listed; either
         // value may be null.
         return (flavor.equals(m_Flavors[0]) ? m_Model : m_Key);
      }
   }

   /**
    * Transfers the display scaling model between panels with drag/drop
    */
   public class VisualsTransferable implements Transferable {
      private IVisualsTransfer m_Model = null;
      DataFlavor[] m_Flavors = new DataFlavor[1];

      public VisualsTransferable (IVisualsTransfer model) {
         m_Model = model;
         m_Flavors[0] = m_VisualsFlavor;
      }
      
      public DataFlavor[] getTransferDataFlavors() {
         return m_Flavors;
      }

      public boolean isDataFlavorSupported(DataFlavor flavor) {
         return (flavor.equals(m_Flavors[0]));
      }

      public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
         // The scaling model is fetched when the drop happens, not when the drag starts.
         return m_Model.getDisplayScalingModel();
      }
   }

   @Override
   public Transferable createTransferable(JComponent c) {
      Transferable retTransferable = null;

      // IF the component supports IDataReviewRenderer, get the model.
      IDataReviewViewerModel model = null;
      if(c instanceof IDataReviewRenderer)
         model = ((IDataReviewRenderer)c).getDataReviewModel();

      // If the component supports an IKeyProvider, get it.
      IKeyProvider keyProvider = null;
      // PlateOverviewRenderer is excluded as a key source, so a drag from it carries only its
      // model.
      if(c instanceof IKeyProvider && !(c instanceof PlateOverviewRenderer))
         keyProvider = (IKeyProvider)c;
      
      // If visuals are supported, get the transferable.
      IVisualsTransfer visualsProvider = null;
      if(c instanceof IVisualsTransfer)
         visualsProvider = (IVisualsTransfer)c;

      // If the model or the key is available, transfer the model.
      if(model != null || keyProvider != null)
         retTransferable = new DataReviewModelTransferable(model, keyProvider);
      // If ONLY Visuals are provided, transfer visuals.  
      else if(visualsProvider != null)
         retTransferable = new VisualsTransferable(visualsProvider);

      
      // Null when the component supports none of the interfaces, which stops the drag from
      // starting.
      return(retTransferable);
   }
   
   @Override
   public void exportDone(JComponent source, Transferable data,
         int action) {
   }

   @Override
   public boolean canImport(TransferSupport support) {
      Component comp = support.getComponent();
      // Only drops are supported, not clipboard operations.
      if(!support.isDrop())
         return(false);

      // A drop is allowed if the key is supported and the destination is a single channel viewer,
      // or if the destination is a composite viewer or a multi MasterToolBar
      boolean isKeySupported = support.isDataFlavorSupported(m_KeyProviderFlavor);
      // && binds tighter than ||, so a CompositeViewer or MultiImageMasterToolBar target passes
      // whatever flavor is offered.
      boolean canImport = isKeySupported && (comp instanceof SingleChannelViewer) || (comp instanceof CompositeViewer) || (comp instanceof MultiImageMasterToolBar);
             
      // Otherwise, see if visuals are supported and if the destination is a composite viewer.
      if(!canImport)
         canImport = support.isDataFlavorSupported(m_VisualsFlavor) && (comp instanceof CompositeViewer);

      return(canImport);
   }
   
   public boolean importData(TransferSupport support) {
      // Stays true when neither flavor is supported and nothing is imported.
      boolean retValue = true;
      
      // 1 is the main frame cursor request.
      EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
      // The finally block always resets the cursor, even when a transfer throws.
      try {
         Transferable transferable = support.getTransferable();
   
         if(support.isDataFlavorSupported(m_KeyProviderFlavor))
            retValue = _TransferDataReviewModel(transferable, support.getComponent());
         else if(support.isDataFlavorSupported(m_VisualsFlavor))
            retValue = _TransferVisuals(transferable, support.getComponent());
      }
      finally {
         // Set the cursor back to default.
         EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null,
               null);
      }
      return(retValue);
   }

   private boolean _TransferVisuals(Transferable transferable, Component component) {
      Object obj1;
      try {
         // Get the visuals, a scaling model.
         DataFlavor[] flavors = transferable.getTransferDataFlavors();
         // Only VisualsTransferable offers the visuals flavor, so index 0 is the scaling model.
         obj1 = transferable.getTransferData(flavors[0]);
      } catch (IOException e) {
         e.printStackTrace();
         return(false);
      } catch (UnsupportedFlavorException e) {
         e.printStackTrace();
         return(false);
      }
   
      if(obj1 instanceof DisplayScalingModel && component instanceof CompositeViewer) {
         DisplayScalingModel copyFrom = (DisplayScalingModel) obj1;
         // Copy into the composite viewer's color display scaling model.
         ((CompositeViewer) component).getColorDisplayScalingModel().copyFrom(copyFrom, true);
         return(true);
      }
      
      return(false);
   }
   
   private boolean _TransferDataReviewModel(Transferable transferable, Component component) {
      Object obj1;
      Object obj2;
      try {
         DataFlavor[] flavors = transferable.getTransferDataFlavors();
         // Assumes the two-flavor DataReviewModelTransferable layout; a transferable with fewer
         // flavors would fail here with an array index error.
         obj1 = transferable.getTransferData(flavors[0]);
         obj2 = transferable.getTransferData(flavors[1]);
      } catch (IOException e) {
         e.printStackTrace();
         return(false);
      } catch (UnsupportedFlavorException e) {
         e.printStackTrace();
         return(false);
      }
   
      // If a key provider is provided, then execute the moveTo/Copy operation.
      if(obj2 instanceof IKeyProvider && (component instanceof IDataReviewRenderer
            || component instanceof MultiImageMasterToolBar)) {
         Object objectToTransferTo = null;    
         // A MultiImageMasterToolBar that is not a key provider leaves the target null, so the
         // object goes to a null destination.
         if(component != null && component instanceof IKeyProvider)
            objectToTransferTo = ((IKeyProvider)component).getKey();
         // The key object was checked as an IKeyProvider above, so this cast holds.
         Object objectToTransfer = ((IKeyProvider)obj2).getKey();
         // If we just dropped on ourself ignore.
         if(objectToTransferTo == objectToTransfer)
            return(false);
         
         m_ObjectTransfer.transferObject(objectToTransfer, objectToTransferTo);
      }
      // Else, if the model is supported, then copy the data review model to the selected item.
      else if(obj1 instanceof IDataReviewViewerModel && component instanceof IDataReviewRenderer) {
         IDataReviewViewerModel model = (IDataReviewViewerModel)obj1;
         IDataReviewViewerModel transferToModel = ((IDataReviewRenderer)component).getDataReviewModel();

         // Propagation and slaving are turned off while the model is replaced so the change is not
         // passed to linked viewers; both are set back afterwards.
         transferToModel.setNoPropagation(true);
         boolean isSlaved = transferToModel.isSlaved();
         // Turn off slaving.
         transferToModel.setSlaved(false);

         // Set the provided model on the selected image.
         transferToModel.setDRModel(model);
         transferToModel.setNoPropagation(false);
         // Focus is turned off and then on, so listeners see a focus change even if the window
         // already had focus.
         transferToModel.setFocusWindow(false);
         transferToModel.setFocusWindow(true);

         // Restore slaving.
         transferToModel.setSlaved(isSlaved);
   
         return(true);
      }

      return(false);
   }
}
