package com.api.ui.panels;

import com.api.framework.geometry.RoiBox;
import com.api.framework.util.Debug;
import com.api.image.FileFormatManager;
import com.api.image.FiveDImage;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseListener;
import com.api.image.ImageMouseMotionListener;
import com.api.image.ImageUtil;
import com.api.image.formats.FileFormat;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.chains.FiveDImageProcessingChain;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.ui.components.ImageCanvas;
import com.api.ui.components.TrimSliderControl;
import com.api.ui.renderers.RoiRenderer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays and manages the following components: <UL>
 * <LI>Channel Selection control
 * <LI>Z/T frame selection
 * <LI>SaveAs file type specification (optional; can be disabled)
 * <LI>Destination pixel type and transform methods (optional; can be disabled)
 * <LI>A preview image.
 * <LI>Optional mouse motion and events to allow changes to the ROI shown in the preview window
 *     by manually resizing the ROI bounding rectangle.
 * </UL>
 * 
 * <B>Note:</B> This panel uses a FileFormatManager and "FileFormat" classes to determine what
 * file formats are acceptable file formats for saving data.
 *
 * @see DefaultImagePanel
 * @see FiveDImage
 * @see RoiBox
 */
public class FiveDParameterControlPanel extends JPanel implements ImageMouseListener, ImageMouseMotionListener
{
  //=======================================================================
  // Constants
  //=======================================================================

  // Image Preview Positioning values
  public static final int IMAGE_PREVIEW_DONT_SHOW                      = 0;
  public static final int IMAGE_PREVIEW_SHOW_BELOW_FRAME_SELECTION     = 1;
  public static final int IMAGE_PREVIEW_SHOW_BESIDE_FRAME_SELECTION    = 2;

  // Events constants used by ActionListeners to determine what has changed with the controls
  public final static int EVENT_FILETYPE_CHANGE_ID                     = 0;
  public final static int EVENT_CHANNEL_SELECT_CHANGE_ID               = 1;
  public final static int EVENT_Z_SECTION_CHANGE_ID                    = 2;
  public final static int EVENT_T_POINT_CHANGE_ID                      = 3;
  public final static int EVENT_ROI_CHANGED_ID                         = 4;
  public final static int EVENT_PIXEL_TYPE_CHANGED_ID                  = 5;
  public final static int EVENT_PIXEL_SCALING_CHANGED_ID               = 6;
  public final static String EVENT_FILETYPE_CHANGE_STRING 			   = "FileTypeChange";
  public final static String EVENT_CHANNEL_SELECT_CHANGE_STRING 	   = "ChannelSelectChange";
  public final static String EVENT_Z_SECTION_CHANGE_STRING             = "ZSectionChange";
  public final static String EVENT_T_POINT_CHANGE_STRING               = "TimepointChange";
  public final static String EVENT_ROI_CHANGED_STRING                  = "RoiChange";
  public final static String EVENT_PIXEL_TYPE_CHANGED_STRING           = "PixelTypeChange";
  public final static String EVENT_PIXEL_SCALING_CHANGED_STRING        = "PixelScalingChange";
  private final static String[] EVENT_CMDS =
    {
      EVENT_FILETYPE_CHANGE_STRING,
      EVENT_CHANNEL_SELECT_CHANGE_STRING,
      EVENT_Z_SECTION_CHANGE_STRING,
      EVENT_T_POINT_CHANGE_STRING,
      EVENT_ROI_CHANGED_STRING,
      EVENT_PIXEL_TYPE_CHANGED_STRING,
      EVENT_PIXEL_SCALING_CHANGED_STRING
    };

  // Mouse constants
  protected static final int MOUSE_LOCATION_OUTSIDE_BOUNDS        = 0;
  protected static final int MOUSE_LOCATION_OVER_IMAGE            = 1;
  private static final int MOUSE_FUNCTION_NONE                    = 0;
  private static final int MOUSE_FUNCTION_CREATE_ROI              = 1;
  private static final int MOUSE_FUNCTION_MOVE_ROI                = 2;

  private static final int MOUSE_FUNCTION_RESIZE_EAST             = 3;
  private static final int MOUSE_FUNCTION_RESIZE_WEST             = 4;
  private static final int MOUSE_FUNCTION_RESIZE_NORTH            = 5;
  private static final int MOUSE_FUNCTION_RESIZE_SOUTH            = 6;
  private static final int MOUSE_FUNCTION_RESIZE_NE               = 7;
  private static final int MOUSE_FUNCTION_RESIZE_SE               = 8;
  private static final int MOUSE_FUNCTION_RESIZE_SW               = 9;
  private static final int MOUSE_FUNCTION_RESIZE_NW               = 10;

  private static final int MOUSE_LOCATION_NE_CORNER               = 100;
  private static final int MOUSE_LOCATION_SE_CORNER               = 101;
  private static final int MOUSE_LOCATION_SW_CORNER               = 102;
  private static final int MOUSE_LOCATION_NW_CORNER               = 103;
  private static final int MOUSE_LOCATION_NORTH_EDGE              = 104;
  private static final int MOUSE_LOCATION_EAST_EDGE               = 105;
  private static final int MOUSE_LOCATION_SOUTH_EDGE              = 106;
  private static final int MOUSE_LOCATION_WEST_EDGE               = 107;
  private static final int MOUSE_LOCATION_INSIDE_ROI              = 108;


  // Default preview image size.
  private static final int IMAGE_PANEL_WIDTH                      = 240;
  private static final int IMAGE_PANEL_HEIGHT                     = 180;


  //=======================================================================
  // Instance Variables
  //=======================================================================
  // This is a copy of the 5D Image displayed in <code>m_IconImagePanel</code>.
  private FiveDImage m_QuantitativeIconImage;

  // The source image assigned to this panel used for calculating initial parameter settings.
  private FiveDImage  m_SourceImage;

  // Use this to optimize when source images are changed in the parent.
  private FiveDImage  m_PrevSourceImage;

  // GUI Components
  private CheckBoxChannelSelectPanel m_ChannelSelect;
  private TrimSliderControl m_ZTrim;
  private TrimSliderControl m_TTrim;
  private PixelAttributesPanel m_PixelControl;
  private JComboBox m_SaveAsCtrl;

  // Current ROI parameter values
  private int m_StartZ;     // Default 0
  private int m_EndZ;       // Default (from image) nZ-1
  private int m_StartT;     // Default 0
  private int m_EndT;       // Default (from image) nT-1

  // Action listener support
  private Vector<ActionListener> m_Listeners;

  // Save To file type
  private FileFormat m_SelectedFileFormat;
  private int m_SelectedControlValue;

  // Image preview
  private int m_ImagePreviewDisplay;
  private int m_FrameSelectionYPosition;
  private int m_PreviewWidth;
  private int m_PreviewHeight;

  // ROI mouse controls.
  private int m_MouseMode;

  private FileFormatManager m_FileFormatManager;
  private DefaultImagePanel m_IconImagePanel;
  private RoiBox m_Roi;
  private JLabel m_TextMsg;
  private RoiRenderer m_RoiRenderer;

  private boolean m_ShowPreviewIcon;
  private int m_xCenterOffset = 0;
  private int m_yCenterOffset = 0;

  private boolean m_ShowSaveAs;
  private boolean m_AllowMouseRoiChanges;
  private boolean m_UserChanged;

  //=======================================================================
  //  Constructors
  //=======================================================================
  /**
   * Constructor using default values for showing the "Save As" option, a preview image
   * below the frame selection (IMAGE_PREVIEW_SHOW_BELOW_FRAME_SELECTION),
   * and using NO ROI support.
   */
  public FiveDParameterControlPanel()
  {
    _init(true,
          IMAGE_PREVIEW_SHOW_BELOW_FRAME_SELECTION,
          IMAGE_PANEL_WIDTH,
          IMAGE_PANEL_HEIGHT,
          false,
          false);
  }

  /**
   * Constructor using the default preview width an height, and NO ROI support.
   *
   * @param showSaveAs	Whether to show the "Save As:" option.
   * @param imagePreviewDisplay One of the <code>IMAGE_PREVIEW_*</code> values listed.
   */
  public FiveDParameterControlPanel(boolean showSaveAs, int imagePreviewDisplay)
  {
    _init(showSaveAs,
          imagePreviewDisplay,
          IMAGE_PANEL_WIDTH,
          IMAGE_PANEL_HEIGHT,
          false,
          false );
  }

  public FiveDParameterControlPanel(boolean showSaveAs,
                                int imagePreviewDisplay,
                                int previewWidth,
                                int previewHeight,
                                boolean showRoi,
                                boolean allowMouseRoiChanges)
  {
    _init(showSaveAs,
          imagePreviewDisplay,
          previewWidth,
          previewHeight,
          showRoi,
          allowMouseRoiChanges);
  }

  private void _init(boolean showSaveAs,
                    int imagePreviewDisplay,
                    int previewWidth,
                    int previewHeight,
                    boolean showRoi,
                    boolean allowMouseRoiChanges)
  {
    int gridLocY = 0;

    // Save original values.
    switch(imagePreviewDisplay)
    {
      case IMAGE_PREVIEW_SHOW_BELOW_FRAME_SELECTION:
      case IMAGE_PREVIEW_SHOW_BESIDE_FRAME_SELECTION:
        m_ShowPreviewIcon = true;
        break;
      case IMAGE_PREVIEW_DONT_SHOW:
        m_ShowPreviewIcon = false;
          break;
    }

    m_ImagePreviewDisplay = imagePreviewDisplay;
    m_PreviewWidth = previewWidth;
    m_PreviewHeight = previewHeight;
    m_AllowMouseRoiChanges = allowMouseRoiChanges;

    // Used for ActionListeners
    m_Listeners = new Vector<>();

    m_FileFormatManager =FileFormatManager.getSharedInstance();

    m_ShowSaveAs = showSaveAs;
    // Set layout
    setLayout(new GridBagLayout());

    if(m_ShowSaveAs)
    {
      _addSaveAsFileTypePanel(gridLocY++);
    }

    // Add the channelSelect component
    _addWaves(gridLocY++);

    // Add the frame selection components
    _addFrameSelectionComponents(gridLocY++);

    // Add the destination pixel type combo box and destination transform combo box
    if(m_ShowSaveAs)
    {
      _addPixelTransformComponents(gridLocY++);
    }

    // Create the image preview
    if(m_ShowPreviewIcon)
    {
      _addPreviewPanel(showRoi, gridLocY++);
    }

    // Get SaveAs data format restrictions for the pixel type controls
    if(m_ShowSaveAs)
    {
      m_PixelControl.setDestinationFileFormat(m_SelectedFileFormat);
      }

    // Put a spacer below all other controls so if the dialog is resized, the controls
    // stay at the top.
    _addSpacer(gridLocY);
    }

  /**
   * Method called to allow the preview image to be turned on or off sometime AFTER the constructor.
   *
   * @param show	Whether the preview image is shown.
   */
  public void showPreviewIcon(boolean show)
  {
    if(show != m_ShowPreviewIcon)
    {
      m_ShowPreviewIcon = show;
      // If the panel exists and the preview is turned off, remove the panel from this.
      if(m_ShowPreviewIcon == false && m_IconImagePanel != null)
      {
        remove(m_IconImagePanel);
        updateUI();

        // Mark as null to the default image panel and ImageSource.
        m_QuantitativeIconImage = null;
        m_IconImagePanel = null;
      }
    }
  }

  /**
   * In additional to Calling "getSelectedChannels()" a caller can call {@link #getSaveAsFileFormat}
   * to find out how to save. Additionally, the user can use this <code>getSelectedControlValue</code>
   * method to find out the value of the Z or T control that raised the last event.
   *
   * @return	The selected value of the frame control last changed by the user.
   * @see #EVENT_Z_SECTION_CHANGE_ID
   * @see #EVENT_T_POINT_CHANGE_ID
   */
  public int getSelectedControlValue()
  {
    return(m_SelectedControlValue);
  }

  //=======================================================================
  // Initialize the components
  //=======================================================================

  /**
   * Adds the CheckBoxChannelSelectPanel to this panel.
   *
   * @param gridLocY	The Y Grid location to place this component.
   */
  private void _addWaves(int gridLocY)
  {
    m_ChannelSelect  = new CheckBoxChannelSelectPanel();
    add(m_ChannelSelect,
      new GridBagConstraints(0, gridLocY, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
      new Insets(5,5,0,5), 0, 0));
    // Disable until initialized with 5D Image Data
    m_ChannelSelect.setEnabled(false);
    m_ChannelSelect.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
      // Set current ROI
        boolean activeChannels[] = m_ChannelSelect.getSelected();

        for(int i = 0; i < 15; i++)
        {
          m_Roi.setChannelEnabled(i, activeChannels[i]);
        }
        if(m_ShowSaveAs)
        {
          m_PixelControl.setSelectedChannels(activeChannels);
        }

        // Update the display
        if(m_QuantitativeIconImage != null)
        {
          m_QuantitativeIconImage.setChannelsEnabled(activeChannels);
          m_IconImagePanel.refresh(false);
        }

        _notifyParameterChanged(EVENT_CHANNEL_SELECT_CHANGE_ID);
      }
    });
  }

  private void _addSpacer(int gridLocY)
  {
    add(new JPanel(),
        new GridBagConstraints(0, gridLocY, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0,0,0,0), 0, 0));
  }

  private void _addFrameSelectionComponents(int gridLocY)
  {
    JPanel frame = new JPanel();
    frame.setLayout(new GridBagLayout());
    frame.setBorder(BorderFactory.createTitledBorder("Frame Selection"));

    // Save the Y position for the Preview option.
    m_FrameSelectionYPosition = gridLocY;

    m_ZTrim = new TrimSliderControl(1, 1, 1);
    frame.add(m_ZTrim,
      new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
      new Insets(0, 0, 0, 0), 0, 0));
    m_ZTrim.setEnabled(false);

    frame.add(new JLabel("Z Section"),
      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
      new Insets(0, 5, 0, 0), 0, 0));

    m_TTrim = new TrimSliderControl(1, 1, 1);
    frame.add(m_TTrim,
      new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL,
      new Insets(0, 0, 0, 0), 0, 0));
    m_TTrim.setEnabled(false);

    frame.add(new JLabel("Timepoints"),
      new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
      new Insets(0, 5, 0, 0), 0, 0));

    add(frame,
      new GridBagConstraints(0, m_FrameSelectionYPosition, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 0, 5), 0, 0));

    // Attach a property change listener to the trim slider controls.
    m_ZTrim.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent ev)
      {
        // The trim sliders count frames from 1, while the stored Z range counts from 0; a slider
        // set to 1..5 gives m_StartZ 0 and m_EndZ 4.
        m_StartZ = m_ZTrim.getStartTrim() - 1;
        m_EndZ = m_ZTrim.getEndTrim() - 1;

        // Set current ROI
        if(!(ev.getPropertyName().equals("ancestor")))
        {
          m_UserChanged = true;
          m_SelectedControlValue = m_ZTrim.getSelectedControlValue();
          if(m_QuantitativeIconImage != null)
          {
            // The slider value counts from 1 and the image's Z index counts from 0, hence the
            // minus one.
            m_QuantitativeIconImage.triggerZSectionChange(m_SelectedControlValue - 1);
            m_IconImagePanel.refresh(false);
          }
          _notifyParameterChanged(EVENT_Z_SECTION_CHANGE_ID);
        }
      }
    });

    m_TTrim.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent ev)
      {
        // Same 1-based slider to 0-based timepoint conversion as for Z; a slider set to 2..3 gives
        // m_StartT 1 and m_EndT 2.
        m_StartT = m_TTrim.getStartTrim() - 1;
        m_EndT = m_TTrim.getEndTrim() - 1;

        // Set current ROI
        if(!(ev.getPropertyName().equals("ancestor")))
        {
          m_UserChanged = true;
          m_SelectedControlValue = m_TTrim.getSelectedControlValue();
          if(m_QuantitativeIconImage != null)
          {
            // The slider value counts from 1 and the image's timepoint index counts from 0, hence
            // the minus one.
            m_QuantitativeIconImage.triggerTimePointChange(m_SelectedControlValue - 1);
            m_IconImagePanel.refresh(false);
          }
          _notifyParameterChanged(EVENT_T_POINT_CHANGE_ID);
        }
      }
    });
  }

  private void _addPixelTransformComponents(int gridLocY)
  {
    m_PixelControl = new PixelAttributesPanel();

    // Save to file type
    add(m_PixelControl,
      new GridBagConstraints(0, gridLocY, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
      new Insets(2, 5, 0, 5), 0, 0));
    m_PixelControl.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        switch(ev.getID())
        {
          case 0: // pixel type changed
          _notifyParameterChanged(EVENT_PIXEL_TYPE_CHANGED_ID);
            break;
          case 1: // pixel scaling method changed
          _notifyParameterChanged(EVENT_PIXEL_SCALING_CHANGED_ID);
          break;
        }
      }
    });
  }

  private void _addSaveAsFileTypePanel(int gridLocY)
  {
    JPanel frame = new JPanel();
    frame.setLayout(new GridBagLayout());
    Font bold = getFont().deriveFont(Font.BOLD);

    m_SaveAsCtrl = new JComboBox<>();

    // Only offer writeable data formats.
    Vector<?> formats = m_FileFormatManager.getFileFormats();
    int cntFormats = formats.size();

    for(int f = 0; f < cntFormats; f++)
    {
      FileFormat aFormat = (FileFormat) formats.elementAt(f);
      if((!aFormat.isDataFormat() || !aFormat.isWriteable()))
      {
        continue;
      }
      m_SaveAsCtrl.addItem(aFormat);
      }

    m_SaveAsCtrl.setSelectedIndex(0);

    JLabel lbl = new JLabel("Save As:");
    lbl.setFont(bold);
    frame.add(lbl,
      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
      new Insets(2, 0, 0, 0), 0, 0));
    frame.add(m_SaveAsCtrl,
      new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
      new Insets(0, 5, 0, 0), 0, 0));
    add(frame,
        new GridBagConstraints(0, gridLocY, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 0, 5), 0, 0));

    // Attach an actionlistener to the Save As combo box.
    m_SaveAsCtrl.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ev)
      {
        m_SelectedFileFormat =  (FileFormat) m_SaveAsCtrl.getSelectedItem();
        m_PixelControl.setDestinationFileFormat(m_SelectedFileFormat);

        // If the user has not interacted with the controls.
        if(!m_UserChanged)
        {
          _setDefaultTrimValues(m_QuantitativeIconImage);
          _setDefaultChannelValues();
        }

        // Restore the Trim ranges appropriate to the new saveAs FileFormat object.
        restoreTrimDefaults(false);

        _notifyParameterChanged(EVENT_FILETYPE_CHANGE_ID);
      }
    });
  }

  public void restoreTrimDefaults(boolean restoreTrimRanges)
  {
    // See if we need to toggle the track trim checkbox.
    boolean canDoMultipleSections = m_SelectedFileFormat.isSupportsSavingMultipleSections();
    // The trim-tracking flag is inverted here so it can be compared directly with whether the
    // format saves multiple sections; tracking is switched on exactly when the format cannot save
    // more than one section.
    boolean zTracking = !m_ZTrim.isTrimTracking();
    boolean tTracking = !m_TTrim.isTrimTracking();

    if(canDoMultipleSections != zTracking)
    {
      m_ZTrim.setTrimTracking(!canDoMultipleSections);
    }
    if(canDoMultipleSections != tTracking)
    {
      m_TTrim.setTrimTracking(!canDoMultipleSections);
    }

    if(restoreTrimRanges)
    {
      if(!m_ZTrim.isTrimTracking())
      {
        // The end value is the section count itself, as in _setDefaultTrimValues; nZ of 5 gives
        // trim values 1..5.
        m_ZTrim.setTrimValues(1, m_QuantitativeIconImage.getNumZSections());
      }
      if(!m_TTrim.isTrimTracking())
      {
        m_TTrim.setTrimValues(1, m_QuantitativeIconImage.getNumTimePoints());
      }
    }

    // If trim-tracking all frames, set trim start values to the current frame.
    if(m_ZTrim.isTrimTracking())
    {
      int zSec = m_QuantitativeIconImage.getCurrentZSection();
      m_ZTrim.setTrimValues(zSec+1, zSec+1);
    }

    if(m_TTrim.isTrimTracking())
    {
      int time = m_QuantitativeIconImage.getCurrentTimePoint();
      m_TTrim.setTrimValues(time+1, time+1);
    }
  }

  public void setSingleChannelSelect(boolean singleChannelSelect)
  {
    m_ChannelSelect.setSingleChannelSelect(singleChannelSelect);
  }

  public void setSingleChannelSelect(boolean singleChannelSelect, int channelNumber)
  {
    m_ChannelSelect.setSingleChannelSelect(singleChannelSelect, channelNumber);
  }

  /**
   * This method is called when the user wants to save a file but wants to save only
   * the currently displayed frames and channels.
   */
  public void setTrimToSingleFrameSelection()
  {
    m_ZTrim.setTrimTracking(true);
    m_TTrim.setTrimTracking(true);
    // Frame indices from the image count from 0 and the sliders count from 1, hence the plus one.
    int z = m_QuantitativeIconImage.getCurrentZSection();
    m_ZTrim.setStartTrim(z+1);
    int t = m_QuantitativeIconImage.getCurrentTimePoint();
    m_TTrim.setStartTrim(t+1);

    m_IconImagePanel.refresh(false);
  }

  private void _setSaveAsSelectedItem(FileFormat fileFormat)
  {
    int cntItems = m_SaveAsCtrl.getItemCount();
    for(int i=0;  i < cntItems; i++)
    {
      FileFormat obj = (FileFormat) m_SaveAsCtrl.getItemAt(i);
      // Items are matched by reference, not equals, so only the same FileFormat instance held in
      // the combo box is selected.
      if(obj == fileFormat)
      {
        m_SaveAsCtrl.setSelectedIndex(i);
      }
    }
  }

  private void _addPreviewPanel(boolean enableRoi, int gridLocY)
  {
    Dimension defaultSize = new Dimension(m_PreviewWidth, m_PreviewHeight);
    try
    {
      // Create a defaultImagePanel
      m_IconImagePanel = new DefaultImagePanel("5DParameter Preview Panel", m_PreviewWidth, m_PreviewHeight, false);
      m_IconImagePanel.setPreferredSize(defaultSize);
      m_IconImagePanel.setMinimumSize(defaultSize);
      m_IconImagePanel.getImageCanvas().setViewSize(m_PreviewWidth, m_PreviewHeight);

      // If ROI is enabled.
      if(enableRoi)
      {
        m_RoiRenderer = new RoiRenderer();
        m_IconImagePanel.addOverlayRenderer(m_RoiRenderer);
        m_RoiRenderer.activate(m_Roi);
      }

      add(m_IconImagePanel,
        new GridBagConstraints(1, m_FrameSelectionYPosition, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(2, 5, 0, 5), 0, 0));
      }
    catch(Exception exc)
    {
      Debug.warn(this, "_addPreviewPanel() - Exception creating preview image.");
    }

    // Set defaults
    int gridLocX = 0;
    double weightX = 1.0;
    int anchor = GridBagConstraints.CENTER;
    int topInset = 0;

    // Now immediately after creating the 5D Preview Image Icon, set the position of where
    // the ImagePanel will be displayed depending on the value of m_ImagePreviewDisplay
    // received in the constructor. Placement of the preview icon can be either below or
    // next to the frame selection panel.
    if(m_ImagePreviewDisplay == IMAGE_PREVIEW_SHOW_BESIDE_FRAME_SELECTION)
    {
      gridLocX = 1;
      gridLocY = m_FrameSelectionYPosition;
      weightX = 0.0;
      anchor = GridBagConstraints.NORTHEAST;
      topInset = 12;
    }

    // Add mouse listeners to the preview image
    if(m_AllowMouseRoiChanges)
    {
      m_IconImagePanel.addImageMouseListener(this);
      m_IconImagePanel.addImageMouseMotionListener(this);
    }

    // The preview panel is added a second time with the placement chosen below; re-adding a
    // component already in this container moves it to the new constraints.
    add(m_IconImagePanel,
        new GridBagConstraints(gridLocX, gridLocY, 1, 1, weightX, 0.0, anchor, GridBagConstraints.NONE,
                                new Insets(topInset, 5, 0, 5), 0, 0));

    // Status message shown below the preview image, e.g. while it is loading.
    m_TextMsg = new JLabel("");
    add(m_TextMsg,
        new GridBagConstraints(gridLocX, gridLocY+1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                new Insets(0, 0, 0, 0), 0, 0));
  }

  //=======================================================================
  // SetValues methods.
  //=======================================================================
  // These initialize certain known components for calculated trim range values.
  private void _initializeTrimValues(FiveDImage fiveDImage)
  {
    // reset prior to resetting.
    m_ZTrim.setTrimTracking(false);
    m_TTrim.setTrimTracking(false);

    if(fiveDImage != null)
    {
      m_ZTrim.setRange(1, fiveDImage.getNumZSections());
      m_TTrim.setRange(1, fiveDImage.getNumTimePoints());
    }
    else
    {
      // With no image both sliders fall back to a single frame so they stay in a valid range.
      m_ZTrim.setRange(1, 1);
      m_TTrim.setRange(1, 1);
    }

    // Repeat this for all controls.
    _setDefaultTrimValues(fiveDImage);
  }

  // These values are dependent on the image, the displayCanvas, etc
  // These "ranges" have already been assigned
  private void _setDefaultTrimValues(FiveDImage anImage)
  {
    if(anImage != null)
    {
      int nZ = anImage.getNumZSections();
      int nT = anImage.getNumTimePoints();

      m_StartZ = 0;
      m_EndZ = nZ - 1;
      m_StartT = 0;
      m_EndT = nT - 1;

      // Sliders are 1-based, so the last 0-based frame nZ-1 becomes nZ; an image with 5 Z sections
      // gives trim values 1..5.
      m_ZTrim.setTrimValues(1, m_EndZ+1);
      m_TTrim.setTrimValues(1, m_EndT+1);

      // A slider is enabled only when there is more than one frame to choose from.
      if(nZ > 1)
      {
        m_ZTrim.setEnabled(true);
      }
      else
      {
        m_ZTrim.setEnabled(false);
      }

      if(nT > 1)
      {
        m_TTrim.setEnabled(true);
      }
      else
      {
        m_TTrim.setEnabled(false);
      }
    }
    else
    {
      m_StartZ = 0;
      m_EndZ = 0;
      m_StartT = 0;
      m_EndT = 0;
      m_ZTrim.setEnabled(false);
      m_TTrim.setEnabled(false);
    }
  }

  private void _setDefaultChannelValues()
  {
    // This dereferences the preview image with no null check, so callers must have one set.
    boolean[] defaultAry = m_QuantitativeIconImage.getChannelEnabledArray();
    m_ChannelSelect.setSelected(defaultAry);
  }

  //=======================================================================
  // Store values.
  //=======================================================================

  /**
   * Sets ROI size but force this panel to update the display
   *
   * @param leftX		Left pixel of ROI box
   * @param topY		Top pixel of ROI box
   * @param width		width of ROI box
   * @param height	height of ROI box
   */
  public void setRoiSize(int leftX, int topY, int width, int height)
  {
    // The ROI is stored as inclusive corners, so the right and bottom are one less than left plus
    // width; left 10 and width 20 give columns 10..29.
    m_Roi.setNewSize(leftX, topY, leftX + width - 1, topY + height - 1);

    // Force update
    m_IconImagePanel.refresh(false);
  }

  /**
   * Sets the ROI used by the parent and then the 5D image.
   *
   * @param imageSource	A quantitative image for which to set this control panel's properties.
   * @param anRoi	A roiRegion box with channels, sizing and rotation values.
   * @see #set5DImage
   */
  public void set5DImageAndRoi(FiveDImage imageSource, RoiBox anRoi)
  {
    // The ROI must be assigned before set5DImage, which creates a default ROI only when none is
    // set.
    m_Roi = anRoi;

    // Now call "set5DImage" which will complete Roi initialization.
    set5DImage(imageSource);
  }

  public void setImageCanvasAndRoi(ImageCanvas parentCanvas, RoiBox anRoi)
  {
    // setImageCanvas builds a default ROI from the preview image, so the given ROI is assigned
    // after it and replaces that default.
    setImageCanvas(parentCanvas);

    m_Roi = anRoi;
  }

  public void setImageCanvas(ImageCanvas imageCanvas)
  {
      if(imageCanvas != null)
      {
          // The previous source is kept so _setSourceDataProcessor can tell whether the image
          // actually changed and reset the controls only then.
          m_PrevSourceImage = m_SourceImage;
          m_SourceImage = imageCanvas.getQuantitativeDataImage();

          // The preview uses a copy of the parent's active processing chain, sized for the preview.
          FiveDImageProcessingChain defaultChain = (FiveDImageProcessingChain) imageCanvas.getActiveProcessingChain().clone( IMAGE_PANEL_WIDTH, IMAGE_PANEL_HEIGHT);

          // Must reference the image canvas of the Icon Image instance (reset the image, its already created.)
          ImageCanvas previewImageCanvas = m_IconImagePanel.getImageCanvas();
          m_TextMsg.setText("Loading Image...");

          // Set potentially the correct processing chain.
          previewImageCanvas.removeProcessingChain(0);
          previewImageCanvas.addProcessingChain(defaultChain);

          m_IconImagePanel.setActiveProcessingChainKeepSettings(defaultChain);

          // Reset the ROI to the preview image.
          FiveDImage internalImage = defaultChain.getQuantitativeImage();
          // The ROI is rebuilt from the preview's image so its coordinates match the image shown
          // in the preview.
          m_Roi = internalImage.createDefaultRoi();

          // Set friend internal method
          _setSourceDataProcessor(previewImageCanvas, internalImage);
      }
  }

  /**
   * Sets the 5D image, resets the Trim and Channel select controls, and resets some internal
   * values required to track the T and Z range.
   *
   * @param quantitativeDataImage	QuantitativeImage from which to us for the control display.
   * @see #set5DImageAndRoi
   */
  public void set5DImage(FiveDImage quantitativeDataImage)
  {
    // First only update the 5D Image if we were actually given a source image.
    if(quantitativeDataImage != null)
    {
      // If the file is not currently open and a preview is shown, open the 5D image from its file.
      if(!quantitativeDataImage.isFileOpen() && this.m_ShowPreviewIcon == true)
      {
        try
        {
          FileFormat dataFormat = ImageUtil.determineImageFileFormat(quantitativeDataImage.getFullFilename());

          if(dataFormat != null)
          {
            try
            {
              m_SourceImage = ImageUtil.createImage(dataFormat);
              m_SourceImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER,
                      quantitativeDataImage.getFullFilename());
              m_SourceImage.readMetaData();
            }
            catch(Exception exc)
            {
              // On a failed open the source image stays null, so the controls below reset to their
              // no-image state.
              m_SourceImage = null;
              Debug.warn(this, "set5DImage() - Exception creating and initializing the image", exc);
            }
          }
          // else the file was not determined, and is therefore not usable.
        }
        catch(Exception exc)
        {
          // NOOP
        }
      }
      // The file is currently open, or no preview is shown.
      else
      {
        m_SourceImage = quantitativeDataImage;
      }

      // Set the initial roiBox if not already set.
      if(m_SourceImage != null && m_Roi == null)
      {
        m_Roi = m_SourceImage.createDefaultRoi();
      }
    }

    if(m_IconImagePanel != null)
    {
      m_IconImagePanel.setScaleToFit(true);
      m_IconImagePanel.set5DImage(m_SourceImage);

      // Get the appropriate source processor.
      m_QuantitativeIconImage = m_IconImagePanel.getQuantitativeDataImage();

      // If the Roi
      if(m_RoiRenderer != null)
      {
        m_RoiRenderer.set5DImage(m_QuantitativeIconImage);
        m_RoiRenderer.activate(m_Roi);
      }

      m_ChannelSelect.set5DImage(m_QuantitativeIconImage);
      _initializeTrimValues(m_QuantitativeIconImage);
      m_IconImagePanel.setImageReady(true);
    }
    // No preview panel
    else
    {
      m_ChannelSelect.set5DImage(m_SourceImage);
      _initializeTrimValues(m_SourceImage);
    }
  }

  /**
   * This may put a 5D Image with valid data filled into the preview icon.
   *
   */
  private void _setSourceDataProcessor(ImageCanvas processedImageCanvas, FiveDImage quantitativeImage)
  {
      // The preview image may be null; everything from here on must allow for that.
      this.m_QuantitativeIconImage = quantitativeImage;

      m_IconImagePanel.updateFromSourceDataProcessor();

      // Make the Preview data match the canvasView when Displayed in the FiveDParameterDialog
      if(m_QuantitativeIconImage != null)
      {
        // Make the Preview data match the canvasView when Displayed in the FiveDParameterDialog
        m_QuantitativeIconImage.triggerZSectionChange(m_SourceImage.getCurrentZSection());
        m_QuantitativeIconImage.triggerTimePointChange(m_SourceImage.getCurrentTimePoint());
      }

      // Source Image changed???
      if(m_SourceImage != m_PrevSourceImage)
      {
        // A new image clears the user-changed flag, so the next format change may reset the trims
        // and channels to defaults again.
        m_UserChanged = false;

        // Set the channel select trim and timepoint values.
        m_ChannelSelect.set5DImage(m_QuantitativeIconImage);
        _initializeTrimValues(m_QuantitativeIconImage);

        if(m_QuantitativeIconImage != null)
        {
          // Use the image's own format if it can be written as a data format.
          FileFormat format = m_FileFormatManager.getFileFormat(m_QuantitativeIconImage);
          // The image's own format is preferred when it can be written as data; otherwise the
          // first entry in the Save As list is used.
          if(format.isWriteable() && format.isDataFormat())
          {
            m_SelectedFileFormat = format;
          }
          // Otherwise, use the first format in the Save As list.
          else
          {
            // The Save As combo box exists only when Save As is shown, and the list may be empty,
            // in which case getItemAt(0) returns null.
            m_SelectedFileFormat =  (FileFormat) m_SaveAsCtrl.getItemAt(0);
          }

          if(m_ShowSaveAs)
          {
            _setSaveAsSelectedItem(m_SelectedFileFormat);
          }

        }
        else
        {
          m_SelectedFileFormat = null;

          // Clear the image panel when there is no image.
          if(m_IconImagePanel != null)
          {
            try
            {
              m_IconImagePanel.set5DImage(null);
            }
            catch(Exception ex)
            {
              // NOOP
            }
          }
        }
        // Reset the values of the "Save As" options as the new default suggestion for saving the "Current" image.
        if(m_ShowSaveAs)
        {
          m_PixelControl.set5DImage(m_QuantitativeIconImage, processedImageCanvas);
        }
      }
      else
      {
        // For the same image, the user's Z and T choices are kept and only the tracking state and
        // ranges are restored.
        m_ChannelSelect.set5DImage(m_QuantitativeIconImage);
        restoreTrimDefaults(true);
      }

      m_IconImagePanel.invalidate();
      updateUI();

      // Mark the preview image ready and clear the status message on a separate thread.
      Thread setImageReadyThread = new Thread("FiveDParameterControlPanel.setImageReady")
      {
        public void run()
        {
          m_IconImagePanel.setImageReady(true);
          m_TextMsg.setText("");
        }
      };
      // This thread touches Swing components off the event dispatch thread.
      setImageReadyThread.start();
    }

    //=======================================================================
    // Various Accessors
    //=======================================================================
  public int getStartZ()
  {
    return(m_StartZ);
  }

  public int getEndZ()
  {
      return(m_EndZ);
  }

  public int getStartT()
  {
    return(m_StartT);
  }

  public int getEndT()
  {
    return(m_EndT);
  }

  /**
   * Returns the current ROI for this control
   *
   * @return	An "Roi" object representing the values as entered by the user on this control panel.
   */
  public RoiBox getRoi()
  {
    // A fresh ROI is built on each call from the current channel, frame and corner settings, so
    // the caller gets its own copy rather than m_Roi.
    RoiBox newRoi = m_QuantitativeIconImage.createDefaultRoi();

    // Channels are handled as a fixed set of 15, the same count used by the channel listener and
    // getSelectedChannels.
    for(int c=0; c < 15; c++)
    {
      // Note: Since enabled channels can change any time after the first call this must be set here.
      newRoi.setChannelEnabled(c, m_ChannelSelect.isChannelSelected(c));
    }

    newRoi.setMinZ(m_StartZ);
    newRoi.setMaxZ(m_EndZ);
    newRoi.setMinTime(m_StartT);
    newRoi.setMaxTime(m_EndT);

    // Copy the corners of the ROI as it was last moved or resized.
    newRoi.setTopLeft(m_Roi.getMinX(), m_Roi.getMinY());
    newRoi.setBottomRight(m_Roi.getMaxX(), m_Roi.getMaxY());
    return(newRoi);
  }

  /**
   * Returns the data type the user has chosen for saving, mapped from the pixel type control.
   *
   * @return	The data type, or -1 if the pixel type is unknown.
   */
  public int getDataType()
  {
    // The pixel type index is mapped one to one onto a data type number; an index with no mapping
    // gives -1.
    int retval = DataProcessor.DATATYPE_UNKNOWN;
    switch(m_PixelControl.getPixelType())
    {
      case PixelAttributesPanel.PIXEL_TYPE_8BIT_UNSIGNED:
        retval = DataProcessor.DATATYPE_UBYTE;
        break;
      case PixelAttributesPanel.PIXEL_TYPE_8BIT_SIGNED:
        retval = DataProcessor.DATATYPE_SBYTE;
        break;
      case PixelAttributesPanel.PIXEL_TYPE_16BIT_UNSIGNED:
        retval = DataProcessor.DATATYPE_USHORT;
        break;
      case PixelAttributesPanel.PIXEL_TYPE_16BIT_SIGNED:
        retval = DataProcessor.DATATYPE_SSHORT;
        break;
      case PixelAttributesPanel.PIXEL_TYPE_32BIT_UNSIGNED:
        retval = DataProcessor.DATATYPE_ULONG;
        break;
      case PixelAttributesPanel.PIXEL_TYPE_32BIT_SIGNED:
        retval = DataProcessor.DATATYPE_SLONG;
        break;
      case PixelAttributesPanel.PIXEL_TYPE_FLOAT:
        retval = DataProcessor.DATATYPE_FLOAT;
        break;
      case PixelAttributesPanel.PIXEL_TYPE_DOUBLE:
        retval = DataProcessor.DATATYPE_DOUBLE;
        break;
    }

    return(retval);
  }

  /**
   * Sets the pixel type control from a data type, the reverse of {@link #getDataType}.
   */
  public void setDataType(int dataType)
  {
    // This is the inverse of the mapping in getDataType; an unmapped data type leaves the control
    // unchanged.
    switch(dataType)
    {
      case DataProcessor.DATATYPE_SBYTE:
        m_PixelControl.setPixelType(PixelAttributesPanel.PIXEL_TYPE_8BIT_SIGNED);
        break;
      case DataProcessor.DATATYPE_UBYTE:
        m_PixelControl.setPixelType(PixelAttributesPanel.PIXEL_TYPE_8BIT_UNSIGNED);
        break;
      case DataProcessor.DATATYPE_SSHORT:
        m_PixelControl.setPixelType(PixelAttributesPanel.PIXEL_TYPE_16BIT_SIGNED);
        break;
      case DataProcessor.DATATYPE_USHORT:
        m_PixelControl.setPixelType(PixelAttributesPanel.PIXEL_TYPE_16BIT_UNSIGNED);
        break;
      case DataProcessor.DATATYPE_SLONG:
        m_PixelControl.setPixelType(PixelAttributesPanel.PIXEL_TYPE_32BIT_SIGNED);
        break;
      case DataProcessor.DATATYPE_ULONG:
        m_PixelControl.setPixelType(PixelAttributesPanel.PIXEL_TYPE_32BIT_UNSIGNED);
        break;
      case DataProcessor.DATATYPE_FLOAT:
        m_PixelControl.setPixelType(PixelAttributesPanel.PIXEL_TYPE_FLOAT);
        break;
      case DataProcessor.DATATYPE_DOUBLE:
        m_PixelControl.setPixelType(PixelAttributesPanel.PIXEL_TYPE_DOUBLE);
        break;
    }
  }

  /**
   * Called by owner instance to enable or disable the UI controls
   */
  public void setDataTypeControlEnabled(boolean enabled)
  {
    m_PixelControl.setPixelChooserEnabled(enabled);
  }

  /**
   * Called by owner instance to enable or disable the UI controls
   */
  public void setTransformControlEnabled(boolean enabled)
  {
    m_PixelControl.setTransformChooserEnabled(enabled);
  }

  /**
   * Returns how the user wishes the pixel values be scaled when saved.
   */
  public PixelTransform.TransformMethod getPixelScalingMethod()
{
  return(m_PixelControl.getPixelScalingMethod());
}

  /**
   * Sets how the pixel values are scaled when saved.
   */
  public void setPixelScalingMethod(PixelTransform.TransformMethod scalingMethod)
{
   m_PixelControl.setPixelScalingMethod(scalingMethod);
  }

  public boolean isChannelSelected(final int channelNBR)
  {
    return(m_ChannelSelect.isChannelSelected(channelNBR));
  }

  public boolean[] getSelectedChannels()
  {
    final int cntChannels = 15;
    boolean[] selectedChannels = new boolean[cntChannels];

    for(int c=0; c < cntChannels; c++)
    {
      selectedChannels[c] = m_ChannelSelect.isChannelSelected(c);
    }

    return(selectedChannels);
  }

  public FileFormat getSaveAsFileFormat()
  {
    return(m_SelectedFileFormat);
  }

  public String getSaveAsFileTypeSuffix()
  {
    return(m_SelectedFileFormat.getSaveSuffix());
  }

  //=======================================================================
  // Implementation of the ImageMouseListener and ImageMouseMotionListener
  //=======================================================================
  /**
   * Sets the mouse mode according to where the left button was pressed relative to the ROI.
   */
  public void mousePressed(ImageMouseEvent ev)
  {
    // Left button
    if(ev.getButton() == 1)
    {
      switch(_determineMouseLocation(ev))
      {
        case MOUSE_LOCATION_OVER_IMAGE:
        m_MouseMode = MOUSE_FUNCTION_CREATE_ROI;
        break;

        case MOUSE_LOCATION_NE_CORNER:
        m_MouseMode = MOUSE_FUNCTION_RESIZE_NE;
        break;

        case MOUSE_LOCATION_SE_CORNER:
        m_MouseMode = MOUSE_FUNCTION_RESIZE_SE;
        break;

        case MOUSE_LOCATION_SW_CORNER:
        m_MouseMode = MOUSE_FUNCTION_RESIZE_SW;
        break;

        case MOUSE_LOCATION_NW_CORNER:
        m_MouseMode = MOUSE_FUNCTION_RESIZE_NW;
        break;

        case MOUSE_LOCATION_NORTH_EDGE:
        m_MouseMode = MOUSE_FUNCTION_RESIZE_NORTH;
        break;

        case MOUSE_LOCATION_SOUTH_EDGE:
        m_MouseMode = MOUSE_FUNCTION_RESIZE_SOUTH;
        break;

        case MOUSE_LOCATION_EAST_EDGE:
        m_MouseMode = MOUSE_FUNCTION_RESIZE_EAST;
        break;

        case MOUSE_LOCATION_WEST_EDGE:
        m_MouseMode = MOUSE_FUNCTION_RESIZE_WEST;
        break;

        case MOUSE_LOCATION_INSIDE_ROI:
        m_MouseMode = MOUSE_FUNCTION_MOVE_ROI;

        // Determine corner offset between ROI and the selectedpoint in the ROI
        m_xCenterOffset = ev.getConstrainedImageX() - (m_Roi.getMinX() + (m_Roi.getMaxX() - m_Roi.getMinX())/2);
        m_yCenterOffset = ev.getConstrainedImageY() - (m_Roi.getMinY() + (m_Roi.getMaxY() - m_Roi.getMinY())/2);
        break;
      }

      // A press outside the ROI leaves the mode as it was; the mode is NONE only when it was reset
      // on release.
      if(m_MouseMode != MOUSE_FUNCTION_NONE)
      {
        m_IconImagePanel.refresh(false);
      }
    }
  }

  /**
   * Clears the mouse mode when the left button is released.
   */
  public void mouseReleased(ImageMouseEvent ev)
  {
    // Left button
    if(ev.getButton() == 1)
    {
      m_MouseMode = MOUSE_FUNCTION_NONE;
    }
  }

  /**
   * Varies the cursor as the user gets near the edges and corners of the "Roi" object.
   * @see #_determineMouseLocation
   */
  public void mouseMoved(ImageMouseEvent ev)
  {
    switch (_determineMouseLocation(ev))
    {
      case MOUSE_LOCATION_OUTSIDE_BOUNDS:
      m_IconImagePanel.setImageCursor(0);
      break;

      case MOUSE_LOCATION_OVER_IMAGE:
      m_IconImagePanel.setImageCursor(2);
      break;

      case MOUSE_LOCATION_NE_CORNER:
      m_IconImagePanel.setImageCursor(9);
      break;

      case MOUSE_LOCATION_SE_CORNER:
      m_IconImagePanel.setImageCursor(10);
      break;

      case MOUSE_LOCATION_SW_CORNER:
      m_IconImagePanel.setImageCursor(11);
      break;

      case MOUSE_LOCATION_NW_CORNER:
      m_IconImagePanel.setImageCursor(12);
      break;

      case MOUSE_LOCATION_NORTH_EDGE:
      m_IconImagePanel.setImageCursor(7);
      break;

      case MOUSE_LOCATION_SOUTH_EDGE:
      m_IconImagePanel.setImageCursor(8);
      break;

      case MOUSE_LOCATION_EAST_EDGE:
      m_IconImagePanel.setImageCursor(5);
      break;

      case MOUSE_LOCATION_WEST_EDGE:
      m_IconImagePanel.setImageCursor(6);
      break;

      case MOUSE_LOCATION_INSIDE_ROI:
      m_IconImagePanel.setImageCursor(4);
      break;
    }
  }

  public void mouseClicked(ImageMouseEvent ev)
  {
  }

  public void mouseEntered(ImageMouseEvent ev)
  {
  }

  public void mouseExited(ImageMouseEvent ev)
  {
  }

  /**
   * Handles the mouse drag action according to the m_MouseMode set when the mouse was pressed.
   *
   * @see #_determineMouseLocation
   */
  public void mouseDragged(ImageMouseEvent ev)
  {
    // Constrain the location based upon whether the mouse just as easily is outside of the canvasView area.
    int constrainedX = ev.getConstrainedImageX();
    int constrainedY = ev.getConstrainedImageY();

    switch(m_MouseMode)
    {
      case MOUSE_FUNCTION_MOVE_ROI:
          // The grab offset is removed first so the ROI centre follows the cursor; the image size
          // is passed so the move can be kept inside the image.
          m_Roi.setCenterKeepSize(constrainedX - m_xCenterOffset, constrainedY - m_yCenterOffset, m_QuantitativeIconImage.getImageWidth(), m_QuantitativeIconImage.getImageHeight());
          m_IconImagePanel.refresh(false);
          _notifyParameterChanged(EVENT_ROI_CHANGED_ID);
          break;

      case MOUSE_FUNCTION_RESIZE_SE:
          m_Roi.setBottomRight(constrainedX, constrainedY);
          m_IconImagePanel.refresh(false);
          _notifyParameterChanged(EVENT_ROI_CHANGED_ID);
          break;

      case MOUSE_FUNCTION_RESIZE_NE:
          m_Roi.setTopRight(constrainedX,constrainedY);
          m_IconImagePanel.refresh(false);
          _notifyParameterChanged(EVENT_ROI_CHANGED_ID);
          break;

      case MOUSE_FUNCTION_RESIZE_SW:
          m_Roi.setBottomLeft(constrainedX, constrainedY);
          m_IconImagePanel.refresh(false);
          _notifyParameterChanged(EVENT_ROI_CHANGED_ID);
          break;

      case MOUSE_FUNCTION_RESIZE_NW:
          m_Roi.setTopLeft(constrainedX, constrainedY);
          m_IconImagePanel.refresh(false);
          _notifyParameterChanged(EVENT_ROI_CHANGED_ID);
          break;

      case MOUSE_FUNCTION_RESIZE_EAST:
          m_Roi.setRight(constrainedX);
          m_IconImagePanel.refresh(false);
          _notifyParameterChanged(EVENT_ROI_CHANGED_ID);
          break;

      case MOUSE_FUNCTION_RESIZE_WEST:
          m_Roi.setLeft(constrainedX);
          m_IconImagePanel.refresh(false);
          _notifyParameterChanged(EVENT_ROI_CHANGED_ID);
          break;

      case MOUSE_FUNCTION_RESIZE_NORTH:
          m_Roi.setTop(constrainedY);
          m_IconImagePanel.refresh(false);
          _notifyParameterChanged(EVENT_ROI_CHANGED_ID);
          break;

      case MOUSE_FUNCTION_RESIZE_SOUTH:
          m_Roi.setBottom(constrainedY);
          m_IconImagePanel.refresh(false);
          _notifyParameterChanged(EVENT_ROI_CHANGED_ID);
          break;
    }
  }

  /**
   * Determined where the mouse is.
   */
  private int _determineMouseLocation(ImageMouseEvent ev)
  {
    int loc = MOUSE_LOCATION_OUTSIDE_BOUNDS;
    boolean largeEnough = true;

    // Make sure the source image has been set
    if(m_QuantitativeIconImage != null)
    {
      int imageX = ev.getImageX();
      int imageY = ev.getImageY();
      int mouseX = ev.getX();
      int mouseY = ev.getY();

      // This first step determines whether the mouse cursor is in the view Or image canvas view
      if(imageX >= 0 && imageX < m_QuantitativeIconImage.getImageWidth() &&
        imageY >= 0 && imageY <= m_QuantitativeIconImage.getImageHeight() &&
        mouseX <= m_IconImagePanel.getViewWidth() && mouseY <= m_IconImagePanel.getViewHeight())
      {
          loc = MOUSE_LOCATION_OVER_IMAGE;
      }
      else
      {
          loc = MOUSE_LOCATION_OUTSIDE_BOUNDS;
      }

      // If the mouse cursor was detected in the imagePlane
      if(loc == MOUSE_LOCATION_OVER_IMAGE)
      {
      // Reset the location if we determine the cursor is on an edge or
      // in one of the ROI corners.
        mouseX = ev.getX();
        mouseY = ev.getY();

        int minX = m_Roi.getMinX();
        int maxX = m_Roi.getMaxX();
        int minY = m_Roi.getMinY();
        int maxY = m_Roi.getMaxY();

        // Convert the ROI corners to pixel positions in the preview panel.
        Point ptTopLeft = m_IconImagePanel.getPixelPointFromDataPoint(minX, minY);
        Point ptBottomRight = m_IconImagePanel.getPixelPointFromDataPoint(maxX, maxY);

        int ptLeft = ptTopLeft.x;
        int ptTop = ptTopLeft.y;
        int ptRight = ptBottomRight.x;
        int ptBottom = ptBottomRight.y;

        // If the scaling factor (previously zoom factor) is greater than 1
        // then scale will be greater than 1. If scaling is less than 1 then
        // ROI width and height are the same.
        double scaling = m_IconImagePanel.getScaling();
        // When the preview is enlarged, one data pixel covers several screen pixels, so the right
        // and bottom edges are pushed out to the far side of the last pixel.
        if(scaling > 1)
        {
          ptRight += scaling;
          ptBottom += scaling;
        }

        // Below 8 screen pixels in width or height, the ±2 pixel grab zones around opposite edges
        // would overlap.
        if((ptRight - ptLeft) < 8 || (ptBottom - ptTop) < 8)
        {
          largeEnough = false;
        }

        // Only do this test if the ROI is large enough
        if(largeEnough)
        {
          // Corners are tested before edges, so a point near a corner resizes in both directions.
          if((mouseX >= (ptRight-2) && mouseX <= (ptRight + 2)) &&
            (mouseY >= (ptTop-2) && mouseY <= (ptTop + 2)))
          {
            loc = MOUSE_LOCATION_NE_CORNER;
          }
          else
            if((mouseX >= (ptRight-2) && mouseX <= (ptRight + 2)) &&
              (mouseY >= (ptBottom-2) && mouseY <= (ptBottom + 2)))
          {
            loc = MOUSE_LOCATION_SE_CORNER;
          }
          else
            if((mouseX >= (ptLeft-2) && mouseX <= (ptLeft + 2)) &&
              (mouseY >= (ptBottom-2) && mouseY <= (ptBottom + 2)))
          {
            loc = MOUSE_LOCATION_SW_CORNER;
          }
          else
            if((mouseX >= (ptLeft-2) && mouseX <= (ptLeft + 2)) &&
              (mouseY >= (ptTop-2) && mouseY <= (ptTop + 2)))
          {
            loc = MOUSE_LOCATION_NW_CORNER;
          }
          else
            if((mouseX >= (ptRight-2) && mouseX <= (ptRight + 2)) &&
              (mouseY >= (ptTop) && mouseY <= (ptBottom)))
          {
            loc = MOUSE_LOCATION_EAST_EDGE;
          }
          else
            if((mouseX >= (ptLeft-2) && mouseX <= (ptLeft + 2)) &&
              (mouseY >= (ptTop) && mouseY <= (ptBottom)))
          {
            loc = MOUSE_LOCATION_WEST_EDGE;
          }
          else
            if((mouseX >= (ptLeft) && mouseX <= (ptRight)) &&
              (mouseY >= (ptTop-2) && mouseY <= (ptTop + 2)))
          {
            loc = MOUSE_LOCATION_NORTH_EDGE;
          }
          else
            if((mouseX >= (ptLeft) && mouseX <= (ptRight)) &&
              (mouseY >= (ptBottom-2) && mouseY <= (ptBottom + 2)))
          {
            loc = MOUSE_LOCATION_SOUTH_EDGE;
          }
          else
            if((mouseX > ptLeft && mouseX < ptRight) &&
              (mouseY > ptTop && mouseY < ptBottom))
          {
            loc = MOUSE_LOCATION_INSIDE_ROI;
          }
          else
          {
            // MOUSE_LOCATION_OVER_IMAGE
            loc = MOUSE_LOCATION_OVER_IMAGE;
          }
        }

        // In this case the Roi is too small, so only an exact hit on one of the corners, north, south,
        // east and west edges of the box lets the mouse perform those operations.
        else
        {
          // For a small ROI only an exact pixel hit on a corner or edge counts; any other point
          // stays OVER_IMAGE.
          if(mouseX == ptRight && mouseY == ptTop)
          {
            loc = MOUSE_LOCATION_NE_CORNER;
          }
          else
            if(mouseX == ptRight && mouseY == ptBottom)
          {
            loc = MOUSE_LOCATION_SE_CORNER;
          }
          else
            if(mouseX == ptLeft && mouseY == ptBottom)
          {
            loc = MOUSE_LOCATION_SW_CORNER;
          }
          else
            if(mouseX == ptLeft && mouseY == ptTop)
          {
            loc = MOUSE_LOCATION_NW_CORNER;
          }
          else
            if(mouseX == ptRight && mouseY >= ptTop && mouseY <= ptBottom)
          {
            loc = MOUSE_LOCATION_EAST_EDGE;
          }
          else
            if(mouseX == ptLeft && mouseY >= ptTop && mouseY <= ptBottom)
          {
            loc = MOUSE_LOCATION_WEST_EDGE;
          }
          else
            if(mouseY == ptTop && mouseX >= ptLeft && mouseX <= ptRight)
          {
            loc = MOUSE_LOCATION_NORTH_EDGE;
          }
          else
            if(mouseY == ptBottom && mouseX >= ptLeft && mouseX <= ptRight)
          {
            loc = MOUSE_LOCATION_SOUTH_EDGE;
          }
          else
            if((mouseX > ptLeft && mouseX < ptRight) &&
              (mouseY > ptTop && mouseY < ptBottom))
          {
            loc = MOUSE_LOCATION_INSIDE_ROI;
          }
        }
      }
      else
      {
        loc = MOUSE_LOCATION_OUTSIDE_BOUNDS;
      }
    }
    else
    {
      loc = MOUSE_LOCATION_OUTSIDE_BOUNDS;
    }

    return(loc);
  }

  public static String getEventIDAsString(int index)
  {
    // index must be one of the EVENT_*_ID values, 0 to 6; anything else throws
    // ArrayIndexOutOfBoundsException.
    return(EVENT_CMDS[index]);
  }

  //=======================================================================
  // Listener support methods
  //=======================================================================
  public synchronized void addActionListener(ActionListener listener)
  {
    m_Listeners.addElement(listener);
    }

  public synchronized void removeActionListener(ActionListener listener)
  {
    m_Listeners.removeElement(listener);
    }

  /**
   * Notifies all registered ActionListeners that a parameter has changed.
   *
   * @param parameterIndex	One of the <code>EVENT_*_ID</code> values.
   */
  private void _notifyParameterChanged(int parameterIndex)
  {
    // The event ID doubles as the index into EVENT_CMDS, so every EVENT_*_ID must stay equal to
    // the position of its matching string there; an ID outside 0..6 throws
    // ArrayIndexOutOfBoundsException.
    ActionEvent ev = new ActionEvent(this, parameterIndex, EVENT_CMDS[parameterIndex]);

    Vector<ActionListener> listeners;

    synchronized (this)
    {
      // Listeners are called on a copy taken under the lock, so a listener may add or remove
      // listeners from inside actionPerformed without disturbing this loop.
      listeners = (Vector) m_Listeners.clone();
    }

    for(int i = 0; i < listeners.size(); i++)
    {
      ActionListener target = listeners.elementAt(i);
      target.actionPerformed(ev);
    }
  }
}
