/*
 * Builds a Swing panel that lets the user pick an image stack and overlay its thumbnails on the
 * plate view, with channel, time point, Z and contrast controls. The open button runs
 * LoadImageStackAction, builds a fresh overview model from the opened stack and copies it into the
 * shared m_DrModel. Property changes from that model come back through propertyChange, which
 * resets the spinner ranges, regenerates thumbnails for the chosen time/Z/channel and refreshes
 * ThumbnailMasterCache. The display scaling model m_DsModel is handed to the plate viewer together
 * with m_DrModel, and its contrast, gamma, channel and colormap events trigger a plate repaint.
 * The checkbox turns the overlay on or off by switching the selected scaling channel between the
 * model's channel and -1.
 */
package com.api.applications.boxer.ui.panels.plateviewer;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.actions.LoadImageStackAction;
import com.api.applications.boxer.ui.components.WavelengthDisplayComboBox;
import com.api.applications.boxer.ui.components.datareview.DRTimePointSpinner;
import com.api.applications.boxer.ui.components.datareview.DRZSpinner;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.datareview.models.DataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewOverviewModel;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.ThumbnailMasterCache;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.panels.ThumbnailDisplayScalingPanel;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;
import com.api.tools.displayscaling.DisplayScalingEvent;
import com.api.tools.displayscaling.DisplayScalingListener;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.dialogs.ProgressBarDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.ArrayUtils;

public class OverlayImageStackPanel extends JPanel implements ActionListener, PropertyChangeListener, DisplayScalingListener
   {
	
	/**
	 * Builds the controls on a seven-column grid bag and registers this panel as listener on both
	 * models. m_DrModel is already set because field initializers run before the constructor body,
	 * so the combo box, spinners and contrast panel can all be bound to that one instance.
	 */
	public OverlayImageStackPanel(BoxerAppWindow window, PlateViewerPanel plateViewerPanel)
      {
      m_DrModel.addPropertyChangeListener(this);

      // The scaling model starts on channel 0 and notifies this panel, so contrast changes reach
      // handleDisplayScalingEvent before any stack is loaded.
      m_DsModel = new DisplayScalingModel("ImageStackOverlayRenderer");
      m_DsModel.addDisplayScalingListener(this);
      m_DsModel.setSelectedChannel(0);
      
      m_PlateViewerPanel = plateViewerPanel;

      setBorder(GuiUtil.etchedBorder);
      setLayout(new BorderLayout());

      Font boldFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_P2);

      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());
      panel.setBorder(BorderFactory.createTitledBorder("Image Stack Thumbnail Overlay"));

      int row = 0;

      JEditorPane explanation = new JEditorPane();
      explanation.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
         BorderFactory.createEmptyBorder(10, 10, 10, 5)));
      explanation.setEditable(false);
      explanation.setContentType("text/html");
      explanation.setText("<html><body><b><font size=\"4\" color=\"#660099\" face=\"Verdana\"><i>" +
         "You may overlay the thumbnails from an existing image stack on the plate view.<BR>" +
         "Select the image stack and adjust the parameters to display the desired thumbnails.");
      // The explanation spans all seven grid columns (0 to 6), as do the checkbox and the contrast
      // panel, so the rows between them line up.
      panel.add(explanation, new GridBagConstraints(0, row, 7, 1, 1.0, 0.0, GridBagConstraints.WEST,
         GridBagConstraints.BOTH, new Insets(5, 5, 25, 5), 0, 0));
      row++;

      // add image-overlay checkbox
      m_OverlayThumbnailCheckBox = new JCheckBox("Overlay image stack thumbnails");
      // The overlay starts selected, which matches the open button being enabled at the end of the
      // constructor.
      m_OverlayThumbnailCheckBox.setSelected(true);
      m_OverlayThumbnailCheckBox.addActionListener(this);
      panel.add(m_OverlayThumbnailCheckBox, new GridBagConstraints(0, row, 7, 1, 1.0, 0.0,
         GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 1, 10, 1), 0, 0));
      row++;

      // add image stack selection

      JLabel imageStackLabel = new JLabel("<HTML>Image Stack:", JLabel.RIGHT);
      imageStackLabel.setFont(boldFont);
      panel.add(imageStackLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(1, 1, 8, 1), 0, 0));

      m_ImageStackTextField = new JTextField();
      m_ImageStackTextField.setEditable(false);
      // The stack field fills columns 1 to 5, leaving column 6 for the open button. It is
      // read-only and only set from the opened stack's file name.
      panel.add(m_ImageStackTextField, new GridBagConstraints(1, row, 5, 1, 5.0, 0.0,
         GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 1, 8, 1), 0, 0));

      m_OpenButton = new IUIActionButton(SimpleImageIcon.loadImageIcon("/images/open20.png"));
      panel.add(m_OpenButton, new GridBagConstraints(6, row, 1, 1, 0.1, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(1, 1, 8, 1), 0, 0));
      m_OpenButton.addActionListener(this);
      row++;

      // setup wavelength
      m_WavelengthLabel = new JLabel("Channel: ", JLabel.RIGHT);
      m_WavelengthLabel.setFont(boldFont);
      panel.add(m_WavelengthLabel, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
      m_WavelengthComboBox = new WavelengthDisplayComboBox(m_DrModel);
      panel.add(m_WavelengthComboBox, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

      // setup time point
      m_TimePointLabel = new JLabel("Time: ", JLabel.RIGHT);
      m_TimePointLabel.setFont(boldFont);
      panel.add(m_TimePointLabel, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
      // The maximum of 3 is only an initial range; propertyChange replaces it with the model's
      // time-point count once a stack is installed.
      BoxerSpinnerNumberModel timePointModel = new BoxerSpinnerNumberModel(1/* value */, 1/*min*/, 3/*max*/, 1/*step size*/);
      m_TimePointSpinner = new DRTimePointSpinner(timePointModel, m_DrModel);
      panel.add(m_TimePointSpinner, new GridBagConstraints(3, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

      // setup Z-Section
      m_ZSessionLabel = new JLabel("   Z: ", JLabel.RIGHT);
      m_ZSessionLabel.setFont(boldFont);
      panel.add(m_ZSessionLabel, new GridBagConstraints(4, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
      // As with the time spinner, the maximum of 100 is replaced with the model's Z-section count
      // in propertyChange.
      BoxerSpinnerNumberModel zModel = new BoxerSpinnerNumberModel(1, 1, 100, 1);
      m_ZSessionSpinner = new DRZSpinner(zModel, m_DrModel);
      panel.add(m_ZSessionSpinner, new GridBagConstraints(5, row, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
      row++;

      // contrast slider
      m_ContrastSliderPanel = new ThumbnailDisplayScalingPanel(m_DrModel, m_DsModel);
      panel.add(m_ContrastSliderPanel, new GridBagConstraints(0, row, 7, 1, 1.0, 0.0, GridBagConstraints.EAST,
         GridBagConstraints.BOTH, new Insets(20, 1, 1, 1), 0, 0));

      // initialize controls
      m_OpenButton.setEnabled(true);
      // Everything except the open button starts disabled. _setEnabled reads counts from the
      // still-empty m_DrModel here, so the spinners stay off until a stack is loaded.
      _setEnabled(false);

      add(panel, BorderLayout.CENTER);
      }

   // ActionListener interface methods
   public void actionPerformed(ActionEvent e)
      {
      // Both the checkbox and the open button report here, told apart by event source.
      if (e.getSource() == m_OverlayThumbnailCheckBox)
         {
         boolean overlay = m_OverlayThumbnailCheckBox.isSelected();
         m_OpenButton.setEnabled(overlay);
         
         // Unchecking sets channel -1 in the scaling model shared with the plate viewer; checking
         // restores the data-review model's current channel.
         m_DsModel.setSelectedChannel(overlay ? m_DrModel.getDRChannelIndex() : -1);

         String imageStackText = m_ImageStackTextField.getText().trim();
         // Controls come back only if a stack name was shown. For example, checking the box before
         // any stack was opened leaves the empty field and keeps them disabled.
         _setEnabled(overlay && imageStackText != null &&  !imageStackText.isEmpty());

         m_PlateViewerPanel.refreshImage();
         }
      else if (e.getSource() == m_OpenButton)
         {
         // add image stack thumbnails overlay
         m_PlateViewerPanel.addImageStackThumbnails(this.m_DrModel, this.m_DsModel);
         
         // Only status 0 goes on to install the stack; any other status leaves the field and
         // controls unchanged, though the overlay models were already handed to the plate viewer
         // just above.
         int status = LoadImageStackAction.exec(true);

         if (status == 0)
            {
            ImageStack stack = ImageStackConfig.getOpenedImageStack();
            // A successful load that still yields no opened stack ends the handler without
            // touching the panel.
            if (stack == null)
               {
               return;
               }
               
            // make sure this is what the user wants            
            if(m_PlateViewerPanel.getPreviewImageOverlayRenderer() != null
                  && m_PlateViewerPanel.getPreviewImageOverlayRenderer().getNumberOfThumbnails() > 0
                  && JOptionPane.showConfirmDialog(this, "<HTML>The image stack thumbnails will be placed behind " +
                      "the thumbnails from the current acquisition session.<BR><BR>Clear the current acquisition session thumbnails?", "Clear existing thumbnails?",
                      JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
               // clear the thumbnails for the acq session
               BoxerAppWindow.getSharedInstance().clear(true);
            }
            
            // populate image cache
            stack.populateImageCache4();

            // Only the file name is shown, not the path; this non-empty text is what the checkbox
            // handler checks before re-enabling controls.
            m_ImageStackTextField.setText(stack.getFile().getName());

            // set new dr model
            IDataReviewOverviewModel drom = new DataReviewOverviewModel();
            // The new model starts at index 0 for each of the three numeric arguments, so the
            // overlay opens on the stack's first entries.
            drom.setDRIWFZTIndices(stack, "", 0, 0, 0);

            // Channel 0 is labelled with the protocol's first wavelength pair; a protocol with an
            // empty wavelength list would make get(0) throw.
            drom.setDRChannelIndex(0, stack.getProtocol().getWavelengths().get(0).wavelengthPairAsStrings());

            // The new state is copied into the existing m_DrModel instead of replacing the field,
            // because the combo box, spinners and contrast panel hold a reference to this
            // instance.
            m_DrModel.setDRModel(drom);
            m_DrModel.updateWellInfoList();
            
            // update thumbnails
            _updateThumbnailInfo(m_DrModel.getDRTimeIndex(), m_DrModel.getDRZIndex(), m_DrModel.getDRChannelIndex(),false);

            // enable controls
            _setEnabled(true);
            // The thumbnail update above ran with refresh false, so the plate is repainted once
            // here after the controls are enabled.
            m_PlateViewerPanel.refreshImage();
            }
         }
      }


   // DisplayScalingListener interface methods
   public void handleDisplayScalingEvent(DisplayScalingEvent event)
      {
      // if the contrast/gamma has been updated, re-scale and repaint the image
      if(m_PlateViewerPanel != null 
          && (event.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_SCALING_MIN_MAX_GAMMA_CHANGE
             || event.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_NEW_SELECTED_CHANNEL
             || event.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_COLORMAP_CHANGE))
         {
         // Other scaling event types are ignored, and nothing is repainted while no plate viewer
         // panel is set.
         m_PlateViewerPanel.refreshImage();
         }
      }


   // PropertyChangeListener interface methods
   public void propertyChange(PropertyChangeEvent e)
      {
      // model changed so update the spinners and thumbnails
      if (e.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY) ||
         e.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY))
         {
         // The time spinner is enabled only with more than one active time point, while its
         // maximum below uses the total time-point count.
         boolean enabled = (m_DrModel.getDRNumberOfActiveTimePoints() > 1);
         m_TimePointSpinner.setEnabled(enabled);
         m_TimePointLabel.setEnabled(enabled);
         // Math.max keeps the maximum at least 1 so it never drops below the spinner minimum of 1.
         // For example, a model reporting 0 time points gives a range of 1 to 1.
         int numTimePoints = Math.max(m_DrModel.getDRNumberOfTimePoints(), 1);
         ((BoxerSpinnerNumberModel)m_TimePointSpinner.getModel()).setValue(1);
         ((BoxerSpinnerNumberModel)m_TimePointSpinner.getModel()).setMaximum(numTimePoints);

         // Z follows the same rule: enabled only above one section, with the maximum clamped to at
         // least 1.
         enabled = (m_DrModel.getDRNumberOfZSections() > 1);
         m_ZSessionSpinner.setEnabled(enabled);
         m_ZSessionLabel.setEnabled(enabled);
         int numZSessions = Math.max(m_DrModel.getDRNumberOfZSections(), 1);
         ((BoxerSpinnerNumberModel)m_ZSessionSpinner.getModel()).setValue(1);
         ((BoxerSpinnerNumberModel)m_ZSessionSpinner.getModel()).setMaximum(numZSessions);

         // select the model's current channel
         m_DsModel.setSelectedChannel(m_DrModel.getDRChannelIndex());
         // A reset or new stack puts both spinners back to 1, then rebuilds the cached thumbnail
         // info and repaints for the model's current indices.
         _updateThumbnailInfo(m_DrModel.getDRTimeIndex(),
                              m_DrModel.getDRZIndex(),
                              m_DrModel.getDRChannelIndex(), true);
         }
      else if (e.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY) ||
         e.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY) ||
         e.getPropertyName().equals(IDataReviewViewerModel.WV_INDEX_PROPERTY))
         { 
         // A time, Z or channel change first makes the scaling model follow the channel, then
         // generates thumbnails for the new indices before updating the cache.
         m_DsModel.setSelectedChannel(m_DrModel.getDRChannelIndex());
         int ti = m_DrModel.getDRTimeIndex();
         int zi = m_DrModel.getDRZIndex();
         int ci = m_DrModel.getDRChannelIndex();
         
         EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);

         // The progress dialog is created up front but only shown when there is enough work to
         // justify it.
         ProgressBarDialog progressDialog = new ProgressBarDialog(BoxerAppWindow.getSharedInstance(), "Generating Thumbnails", "Please wait. This may take a few moments.", false, true);
         try
            {
            // Collects the image ids for the chosen time, Z and channel across every field of the
            // stack, joining each field's array onto the running one.
            String[] guids = new String[0];
            for(int i = 0; i < m_DrModel.getDRNumberOfFields(); ++i)
               {
               guids = ArrayUtils.addAll(guids, m_DrModel.getDRImageStack().findAllGuidsForFTZC(i, ti, zi, ci)); 
               }
            
            // With ten ids or fewer, generation runs without showing the dialog. For example, 4
            // fields with 3 ids each (12) would show it.
            if (guids.length > 10)
               {
               progressDialog.display(true);
               }
            
            m_DrModel.generateThumbnails(guids, ci, 0, ti, zi, progressDialog);
            }
         finally
            {
            // The finally block clears the wait cursor and closes the dialog even if thumbnail
            // generation throws.
            EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
            progressDialog.setDone();
            progressDialog.display(false);
            } 

         // Runs only after generation returns normally, so the cache and plate view pick up the
         // new thumbnails.
         _updateThumbnailInfo(ti, zi, ci, true);
         }
      }

   /**
    * Rebuilds ThumbnailMasterCache entries for the given time, Z and channel, with a wait cursor
    * on both the main frame and this panel, and repaints the plate only when refresh is true.
    */
   private void _updateThumbnailInfo(int ti, int zi, int ci, boolean refresh)
      {
      EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      
      ThumbnailMasterCache.updateThumbnailInfo(m_DrModel, ti, zi, ci);
      
      if(refresh)
         {
         m_PlateViewerPanel.refreshImage();
         }

      EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
      // Setting a null cursor makes the panel take its parent's cursor again.
      setCursor(null);
      }

   /**
    * Enables or disables the channel, time, Z and contrast controls together. Time and Z also need
    * more than one entry in the model. For example, a stack with 4 active time points and 1 Z
    * section enables time but keeps Z disabled.
    */
   private void _setEnabled(boolean enabled)
      {
      boolean multipleTimePoints = m_DrModel.getDRNumberOfActiveTimePoints() > 1;
      boolean multipleZSessions = m_DrModel.getDRNumberOfZSections() > 1;
      
      // set the time point, Z, channel and contrast controls
      m_ZSessionSpinner.setEnabled(enabled && multipleZSessions);
      m_ZSessionLabel.setEnabled(enabled && multipleZSessions);
      m_TimePointSpinner.setEnabled(enabled && multipleTimePoints);
      m_TimePointLabel.setEnabled(enabled && multipleTimePoints);
      m_WavelengthComboBox.setEnabled(enabled);
      m_WavelengthLabel.setEnabled(enabled);
      m_ContrastSliderPanel.setEnabled(enabled);
      }

   /**
    * Created once and never reassigned; each loaded stack's state is copied into it through
    * setDRModel.
    */
   private DataReviewOverviewModel     m_DrModel = new DataReviewOverviewModel();
   private WavelengthDisplayComboBox   m_WavelengthComboBox;
   private DRTimePointSpinner          m_TimePointSpinner;
   private DRZSpinner                  m_ZSessionSpinner; 
   /**
    * Receives the overlay models and the refresh calls; handleDisplayScalingEvent checks it for
    * null before repainting.
    */
   private PlateViewerPanel            m_PlateViewerPanel; 
   private JTextField                  m_ImageStackTextField;
   private JLabel                      m_ZSessionLabel;
   private JLabel                      m_TimePointLabel;
   private JLabel                      m_WavelengthLabel;
   /**
    * Passed to the plate viewer along with m_DrModel, so a channel or contrast change here changes
    * how the overlay is drawn there.
    */
   private DisplayScalingModel         m_DsModel;
   private ThumbnailDisplayScalingPanel m_ContrastSliderPanel;
   private JCheckBox                   m_OverlayThumbnailCheckBox;
   /**
    * Declared as ActionButton but created as an IUIActionButton; it stays enabled unless the
    * overlay checkbox is cleared.
    */
   private ActionButton                m_OpenButton;   
   private static final long           serialVersionUID = 1L;
   }
