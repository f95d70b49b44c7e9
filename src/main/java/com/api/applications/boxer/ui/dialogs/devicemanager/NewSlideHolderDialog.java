package com.api.applications.boxer.ui.dialogs.devicemanager;

import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.actions.devicemanager.DeviceManagerActions;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.Unicode;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class defines all of the graphical user interface elements 
 * with necessary functionality and supplemental data fields to 
 * enable the user to input and edit information regarding a Slide 
 * Holder Object to be disseminated throughout the application.
 * 
 */
public class NewSlideHolderDialog extends NewDeviceBaseDialog {

  private Slide m_Slide = null;

  private ImageIcon m_SlideHolderLayoutIcon;

  private JLabel m_SlideAreaLayoutIconLabel;
  private JLabel m_SlideAreaParametersIconLabel;
  private JLabel m_SlideAreaOffsetIconLabel;

  private JLabel m_SlideNameLabel;

  private JLabel m_SlideInterfaceLabel;
  private JLabel m_CoverSlipThicknessLabel;
  private JLabel m_CoverSlipPositionLabel;
  private JLabel m_SlideThicknessLabel;
  private JLabel m_BottomHeightLabel;
  private JLabel m_BottomHeightVariabilityLabel;
  private JLabel m_RowsLabel;
  private JLabel m_ColumnLabel;
  private JLabel m_IntervalLabel;

  private JTextField m_SlideNameTextField;

  private BoxerNumberSpinner m_SlideThicknessSpinner;
  private BoxerNumberSpinner m_CoverSlipThicknessSpinner;
  private BoxerNumberSpinner m_BottomHeightSpinner;
  private BoxerNumberSpinner m_BottomHeightVariabilitySpinner;

  private ButtonGroup m_TopBottomGroup;

  private JRadioButton m_TopRadioButton;
  private JRadioButton m_BottomRadioButton;

  private boolean m_IsHorizontal = true;

  private boolean m_IsNew;
  private String m_SavedName = new String();

  private static final double DEFAULT_SLIDEHOLDER_WIDTH_UM = 73000;
  private static final double DEFAULT_SLIDEHOLDER_HEIGHT_UM = 23000;

  /**
  * The constructor that creates the new slide holder editor.
  * @param parentFrame the parent frame
  * @param numberOfSlides the number of slides in the holder.
  * @param orientation the orientation of the holder.
  */
  public NewSlideHolderDialog( IDeviceManagerUI parentFrame, int numberOfSlides,
      DeviceManagerActions.SlideHolderOrientation orientation ) {

    // Both constructors set m_ParentFrame after super() because _init reads it to find the
    // selected node and call back into the frame.
    super( parentFrame );

    m_IsNew = true;
    this.m_ParentFrame = parentFrame;

    // A count of zero or less means no explicit size was given, so the selected tree node is used
    // as a template; any positive count starts from a blank holder.
    _init( numberOfSlides <= 0 );

    // init special case:
    if( m_Slide == null ) { // if not editing

      // Only negative counts become 1; a count of exactly zero is passed through to the spinners
      // unchanged.
      if( numberOfSlides < 0 ) { // if undefined
        numberOfSlides = 1;
      }

      // Set orientation:
      m_IsHorizontal = orientation == DeviceManagerActions.SlideHolderOrientation.HORIZONTAL ? true
          : false;

      // Set rows/cols:
      if( m_IsHorizontal ) {
        // A horizontal holder puts the slides in rows with one column; a vertical holder does the
        // reverse. _autoLayout reads these two spinners, so they must be set before it runs.
        m_RowSpinner.setValue( new Integer( numberOfSlides ) );
        m_ColumnSpinner.setValue( new Integer( 1 ) );
      }
      else {
        m_RowSpinner.setValue( new Integer( 1 ) );
        m_ColumnSpinner.setValue( new Integer( numberOfSlides ) );
      }

      // Other defaults:
      _autoLayout();
    }
  }

  /**
   * The constructor that creates the new slide holder editor.
   * @param parentFrame the parent frame
   * @param existing true if editing an existing slide holder
   */
  public NewSlideHolderDialog( IDeviceManagerUI parentFrame, boolean existing ) {

    super( parentFrame );

    // Editing an existing holder makes the name field read-only, and the original file path is
    // kept in m_OrigName.
    m_IsNew = !existing;

    this.m_ParentFrame = parentFrame;

    _init( true );
  }

  /**
   * Initializes the dialog.
   * @param useSelectedNode true if using a node that is already selected.
   */
  public void _init( boolean useSelectedNode ) {

    // The selected node's user object is taken to be the holder's name as a String; any other type
    // fails the cast.
    if( useSelectedNode ) {
      DefaultMutableTreeNode m_CurrentSelectedNode = m_ParentFrame
          .getDeviceManagerTreePanel().getM_CurrentSelectedNode();
      m_Slide = m_ParentFrame
          .findSelectedSlideByName( ( String )m_CurrentSelectedNode
              .getUserObject() );
      // Save the original name if calling the editor from the
      // File Browser or if New called from the DeviceManager:

      m_OrigName = ( !m_IsNew && ( m_Slide != null ) ) ? m_Slide
              .getFileConfiguration() : Unicode.encode( ( String )m_CurrentSelectedNode
                      .getUserObject() );
    }

    // A new holder based on an existing one gets a clone with its name cleared, so saving it does
    // not overwrite the template and the name field starts empty.
    if( ( m_IsNew ) && ( m_Slide != null ) ) {
      m_Slide = ( Slide )m_Slide.clone();

      m_Slide.setName( null );
    }

    setTitle( "Slide Holder Editor" );
    GuiUtil.centerWindow( this, m_Width, m_Height );
    setResizable( false );
    setModal( true );

    // Icons must be loaded before the components are built, because _initializeComponents assigns
    // them to labels straight away.
    _initializeIcons();
    _initializeComponents();

    Container contenPane = getContentPane();

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout( new BorderLayout() );
    mainPanel.setBorder( new EmptyBorder( 0, 0, 0, 5 ) );
    contenPane.add( mainPanel, java.awt.BorderLayout.CENTER );

    JPanel topPanel = new JPanel();
    topPanel.setBorder( BorderFactory.createCompoundBorder() );
    topPanel.setLayout( new GridLayout( 1, 2 ) );
    mainPanel.add( topPanel, java.awt.BorderLayout.NORTH );

    JPanel buttonPanel = new JPanel();
    buttonPanel.setBorder( BorderFactory.createCompoundBorder() );
    mainPanel.add( buttonPanel, java.awt.BorderLayout.SOUTH );

    // Create panel on left:

    JPanel panelOnLeft = new JPanel();
    topPanel.add( panelOnLeft );

    // create panel on right:

    JPanel rightPanel = new JPanel();
    rightPanel.setLayout( new GridBagLayout() );
    rightPanel.setBorder( BorderFactory.createCompoundBorder() );
    topPanel.add( rightPanel );

    // Create sub-panels of panel on the right:

    JPanel layoutPanel = new JPanel();
    rightPanel.add( layoutPanel, new GridBagConstraints( 0, // gridx
        0, // gridy
        2, // gridwidth
        1, // gridheight
        1.0, // weightx
        0.00, // weighty
        GridBagConstraints.CENTER, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets( 1, 1, 1, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    JPanel sizeShapePanel = new JPanel();
    rightPanel.add( sizeShapePanel, new GridBagConstraints( 0, // gridx
        1, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.00, // weighty
        GridBagConstraints.EAST, // anchor
        GridBagConstraints.NONE, // fill
        new Insets( 1, 1, 1, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    JPanel sampleAreaOffsetPanel = new JPanel();
    rightPanel.add( sampleAreaOffsetPanel, new GridBagConstraints( 1, // gridx
        1, // gridy
        1, // gridwidth
        1, // gridheight
        0.5, // weightx
        0.00, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 1, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    // Add schematic box:

    rightPanel.add( m_SlideSketch, new GridBagConstraints( 0, // gridx
        3, // gridy
        2, // gridwidth
        1, // gridheight
        0.5, // weightx
        0.0, // weighty
        GridBagConstraints.CENTER, // anchor
        GridBagConstraints.NONE, // fill
        new Insets( 1, 1, 1, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    // Lay out the panel on the left:

    panelOnLeft.setLayout( new GridBagLayout() );
    panelOnLeft.setBorder( BorderFactory.createCompoundBorder( BorderFactory
        .createTitledBorder( "General" ), BorderFactory
        .createEmptyBorder() ) );

    // add sub-panels of the panel on the left:

    int _gridy = 0;

    panelOnLeft.add( m_SlideNameLabel, new GridBagConstraints( 0, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        .5, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets( 1, 1, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    panelOnLeft.add( m_SlideNameTextField, new GridBagConstraints( 1, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        .5, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets( 1, 1, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    _gridy++;

    // Add _slide thickness:

    panelOnLeft.add( m_SlideThicknessLabel, new GridBagConstraints( 0, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.3, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets( 1, 1, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    panelOnLeft.add( m_SlideThicknessSpinner,
        new GridBagConstraints( 1, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.3, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    panelOnLeft.add( _micrometersLabel(), new GridBagConstraints( 2, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.3, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets( 1, 1, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    // Add bottom height:

    _gridy++;
    panelOnLeft.add( m_BottomHeightLabel, new GridBagConstraints( 0, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.3, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets( 1, 1, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    panelOnLeft.add( m_BottomHeightSpinner,
        new GridBagConstraints( 1, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.3, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    panelOnLeft.add( _millimetersLabel(), new GridBagConstraints( 2, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.3, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets( 1, 1, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    // Add bottom height variability:

    _gridy++;
    panelOnLeft.add( m_BottomHeightVariabilityLabel,
        new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.3, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    panelOnLeft.add( m_BottomHeightVariabilitySpinner,
        new GridBagConstraints( 1, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.3, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    panelOnLeft.add( _micrometersLabel(), new GridBagConstraints( 2, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.3, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets( 1, 1, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    // Add "Substrate material" panel

    JPanel panelInterface = new JPanel();
    panelInterface.setLayout( new GridBagLayout() );
    panelInterface.setBorder( BorderFactory.createCompoundBorder( BorderFactory
        .createTitledBorder( m_SlideInterfaceLabel.getText() ),
        BorderFactory.createEmptyBorder() ) );
    int _interfaceGridy = 0;
    panelInterface.add( m_PlasticRadioButton,
        new GridBagConstraints( 0, // gridx
            _interfaceGridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.3, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    panelInterface.add( m_GlassRadioButton,
        new GridBagConstraints( 1, // gridx
            _interfaceGridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.3, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    // Add "Substrate material" panel

    _gridy++;
    panelOnLeft.add( panelInterface, //
        new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            3, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 1, 1, 1, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    // Add cover slip panel

    JPanel panelCoverSlip = new JPanel();
    panelCoverSlip.setLayout( new GridBagLayout() );
    panelCoverSlip.setBorder( BorderFactory.createCompoundBorder( BorderFactory
        .createTitledBorder( "Cover Slip" ), BorderFactory
        .createEmptyBorder() ) );

    _gridy++;
    panelOnLeft.add( panelCoverSlip, //
        new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            3, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 1, 1, 1, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    // Add cover slip thickness
    _gridy = 0;
    panelCoverSlip.add( m_CoverSlipThicknessLabel,
        new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.3, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    panelCoverSlip.add( m_CoverSlipThicknessSpinner,
        new GridBagConstraints( 1, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.3, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    panelCoverSlip.add( _micrometersLabel(), new GridBagConstraints( 2, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.3, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.HORIZONTAL, // fill
        new Insets( 1, 1, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    // Add position radio button panels:

    _gridy++;
    panelCoverSlip
        .add( m_CoverSlipPositionLabel, new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            1.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 1, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    _gridy++;
    panelCoverSlip
        .add( m_TopRadioButton, new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.CENTER, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    panelCoverSlip
        .add( m_BottomRadioButton, new GridBagConstraints( 1, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.CENTER, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 10, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    layoutPanel.setLayout( new GridBagLayout() );
    layoutPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory
        .createTitledBorder( "Layout" ), BorderFactory.createEmptyBorder() ) );

    _gridy = 0;
    layoutPanel.add( m_IntervalLabel, new GridBagConstraints( 3, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    _gridy++;
    layoutPanel.add( m_SlideAreaLayoutIconLabel, new GridBagConstraints(
        0, // gridx
        _gridy, // gridy
        1, // gridwidth
        2, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 10 ), // insets
        0, // ipadx
        20 ) ); // ipady

    layoutPanel.add( m_RowsLabel, new GridBagConstraints( 1, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 10 ), // insets
        0, // ipadx
        0 ) ); // ipady

    layoutPanel.add( m_RowSpinner, new GridBagConstraints( 2, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 10 ), // insets
        0, // ipadx
        0 ) ); // ipady

    layoutPanel.add( m_RowIntervalSpinner, new GridBagConstraints( 3, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 10 ), // insets
        0, // ipadx
        0 ) ); // ipady

    layoutPanel.add( _millimetersLabel(), new GridBagConstraints( 4, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    _gridy++;
    layoutPanel.add( m_ColumnLabel, new GridBagConstraints( 1, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 10 ), // insets
        0, // ipadx
        0 ) ); // ipady

    layoutPanel.add( m_ColumnSpinner, new GridBagConstraints( 2, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 10 ), // insets
        0, // ipadx
        0 ) ); // ipady

    layoutPanel.add( m_ColumnIntervalSpinner, new GridBagConstraints( 3, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 10 ), // insets
        0, // ipadx
        0 ) ); // ipady

    layoutPanel.add( _millimetersLabel(), new GridBagConstraints( 4, // gridx
        _gridy, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 1, 5, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    sizeShapePanel.setLayout( new GridBagLayout() );

    sizeShapePanel.setBorder( BorderFactory
        .createCompoundBorder( //
            BorderFactory.createTitledBorder( "Size & Shape" ), //
            BorderFactory.createEmptyBorder() ) );
    _gridy = 0;
    sizeShapePanel.add( m_RoundRadioButton, //
        new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets( 1, 1, 1, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    sizeShapePanel.add( m_SquareRadioButton, //
        new GridBagConstraints( 1, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.NONE, // fill
            new Insets( 1, 1, 1, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    _gridy++;

    JPanel shapeSizePanel = new JPanel();
    shapeSizePanel.setLayout( new GridBagLayout() );
    shapeSizePanel.add( m_SlideAreaParametersIconLabel, //
        new GridBagConstraints( 0, // gridx
            0, // gridy
            1, // gridwidth
            2, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.CENTER, // anchor
            GridBagConstraints.NONE, // fill
            new Insets( 1, 1, 5, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    shapeSizePanel.add( m_WellParametersWidthLabel, //
        new GridBagConstraints( 1, // gridx
            0, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 1, 1, 1, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    shapeSizePanel.add( m_WellParametersWidthSpinner, //
        new GridBagConstraints( 2, // gridx
            0, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 1, 1, 1, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    shapeSizePanel.add( _millimetersLabel(), //
        new GridBagConstraints( 3, // gridx
            0, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 1, 1, 1, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    shapeSizePanel.add( m_WellParametersHeightLabel,
        new GridBagConstraints( 1, // gridx
            2, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 1, 1, 1, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    shapeSizePanel.add( m_WellParametersHeightSpinner,
        new GridBagConstraints( 2, // gridx
            2, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 1, 1, 1, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    shapeSizePanel.add( m_WellParametersHeightMMLabel,
        new GridBagConstraints( 3, // gridx
            2, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 1, 1, 1, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    sizeShapePanel.add( shapeSizePanel, //
        new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            2, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 1, 1, 1, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    _gridy++;

    sampleAreaOffsetPanel.setLayout( new GridBagLayout() );

    sampleAreaOffsetPanel.setBorder( BorderFactory
        .createCompoundBorder( //
            BorderFactory.createTitledBorder( "Offset to A1" ), //
            BorderFactory.createEmptyBorder() ) );
    _gridy = 0;
    sampleAreaOffsetPanel.add( m_WellParametersOffsetHorizontalSpinner, //
        new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.5, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 5, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    sampleAreaOffsetPanel.add( _millimetersLabel(), //
        new GridBagConstraints( 1, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.5, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 1, 1, 5, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    _gridy++;
    sampleAreaOffsetPanel.add( m_SlideAreaOffsetIconLabel, //
        new GridBagConstraints( 0, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.BOTH, // fill
            new Insets( 5, 1, 1, 10 ), // insets
            0, // ipadx
            0 ) ); // ipady

    sampleAreaOffsetPanel.add( m_WellParametersOffsetVerticalSpinner, //
        new GridBagConstraints( 1, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.5, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 5, 1, 1, 5 ), // insets
            0, // ipadx
            0 ) ); // ipady

    sampleAreaOffsetPanel.add( _millimetersLabel(), //
        new GridBagConstraints( 2, // gridx
            _gridy, // gridy
            1, // gridwidth
            1, // gridheight
            0.0, // weightx
            0.0, // weighty
            GridBagConstraints.WEST, // anchor
            GridBagConstraints.HORIZONTAL, // fill
            new Insets( 5, 1, 1, 1 ), // insets
            0, // ipadx
            0 ) ); // ipady

    // create buttons

    m_OKButton = new JButton( "OK" );
    m_OKButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        _apply( true );
      }
    } );

    m_ApplyButton = new JButton( "Apply" );
    m_ApplyButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        _apply( false );
      }
    } );

    m_CancelButton = new JButton( "Cancel" );
    m_CancelButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        dispose();
      }
    } );

    m_HelpButton = new JButton( "Help" );
    m_HelpButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        JOptionPane.showMessageDialog( ( Component )m_ParentFrame,
            "NOT implemented" );
      }
    } );

    buttonPanel.setLayout( new GridBagLayout() );

    buttonPanel.add( m_OKButton, new GridBagConstraints( 0, // gridx
        0, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 10, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    buttonPanel.add( m_ApplyButton, new GridBagConstraints( 1, // gridx
        0, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 10, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    buttonPanel.add( m_CancelButton, new GridBagConstraints( 2, // gridx
        0, // gridy
        1, // gridwidth
        1, // gridheight
        0.0, // weightx
        0.0, // weighty
        GridBagConstraints.WEST, // anchor
        GridBagConstraints.BOTH, // fill
        new Insets( 1, 10, 10, 1 ), // insets
        0, // ipadx
        0 ) ); // ipady

    // pack() sets the final size from the laid-out contents and replaces the size given to
    // centerWindow above.
    pack();

    // Turned on only after every component exists, so the shape radio buttons' listeners do
    // nothing while defaults are being selected during construction.
    m_NotifyOtherGuy = true;
  }

  /**
   * Commits any text typed in the spinner's field that has not yet been committed, so getValue()
   * returns what the user sees rather than an older model value.
   */
  private void _commitSpinner( BoxerNumberSpinner spinner ) {

    ( ( BoxerSpinnerNumberEditor )spinner.getEditor() )
        .commitValue( ( ( BoxerSpinnerNumberEditor )spinner.getEditor() )
            .getTextField().getText().trim() );
  }

  /**
   * Fills in default sizes, offsets and intervals from the row and column counts. Each interval is
   * the available span divided by (count + 0.5). The first slide centre is placed 0.75 of one
   * interval in from the edge.
   */
  private void _autoLayout() {

    _commitSpinner( m_RowSpinner );
    _commitSpinner( m_ColumnSpinner );
    _commitSpinner( m_WellParametersWidthSpinner );
    _commitSpinner( m_WellParametersHeightSpinner );
    _commitSpinner( m_WellParametersOffsetHorizontalSpinner );
    _commitSpinner( m_WellParametersOffsetVerticalSpinner );
    _commitSpinner( m_ColumnIntervalSpinner );
    _commitSpinner( m_RowIntervalSpinner );

    // The row spinner is read into ncols and the column spinner into nrows. The pitch formulas
    // below depend on this pairing, so the names cannot be swapped on their own.
    int ncols = ( ( Number )m_RowSpinner.getValue() ).intValue();
    int nrows = ( ( Number )m_ColumnSpinner.getValue() ).intValue();

    boolean roundWells = m_RoundRadioButton.isSelected();

    float const_margin_um = 0; // margin around edge of slide

    float left_distance_um = const_margin_um; // Distance between
    // bottom of slide and
    // top slide in left row
    float top_distance_um = const_margin_um; // Distance between
    // bottom of slide and
    // top slide in top row
    float horizontal_pitch_um = 127760.0f;
    float vertical_pitch_um = 85480.0f;

    // A vertical holder exchanges the default width and height, so a horizontal 73 x 23 mm slide
    // area becomes 23 x 73 mm.
    double _WellParametersWidth_um = m_IsHorizontal ? DEFAULT_SLIDEHOLDER_WIDTH_UM
        : DEFAULT_SLIDEHOLDER_HEIGHT_UM;

    double _WellParametersHeight_um = m_IsHorizontal ? DEFAULT_SLIDEHOLDER_HEIGHT_UM
        : DEFAULT_SLIDEHOLDER_WIDTH_UM;

    // round wells use the smaller dimension for both width and height
    double _WellParametersSpinnerWidth_um = _WellParametersWidth_um;
    double _WellParametersSpinnerHeight_um = _WellParametersHeight_um;

    // For a round shape, both dimensions are set to the smaller one. For example, 73000 x 23000 um
    // becomes 23000 x 23000 um, which is 23 x 23 mm in the spinners.
    if( roundWells ) {
      if( _WellParametersWidth_um < _WellParametersHeight_um ) {
        _WellParametersSpinnerHeight_um = _WellParametersWidth_um;
      }
      else {
        _WellParametersSpinnerWidth_um = _WellParametersHeight_um;
      }
    }

    // Set wells back to original size:

    m_WellParametersWidthSpinner.setValue( 0.001 * _WellParametersSpinnerWidth_um );
    m_WellParametersHeightSpinner.setValue( 0.001 * _WellParametersSpinnerHeight_um );

    // Worked example: with one column spinner value, (127760 - 0) / 1.5 = 85173.3 um; the offset
    // is then 0.75 of that, 63880 um, and the spinner shows 63.88 mm.
    double horizontal_pitch = ( horizontal_pitch_um - left_distance_um )
        / ( nrows + 0.5 );
    double vertical_pitch = ( vertical_pitch_um - top_distance_um )
        / ( ncols + 0.5 );

    // 3/4 of the pitch is 1/2 pitch + 1/4 pitch
    double _WellParametersOffsetHorizontal_um = left_distance_um + 0.75
            * horizontal_pitch;
    double _WellParametersOffsetVertical_um = top_distance_um + 0.75
            * vertical_pitch;

    // offset
    m_WellParametersOffsetHorizontalSpinner.setValue( 0.001
        * _WellParametersOffsetHorizontal_um );
    m_WellParametersOffsetVerticalSpinner.setValue( 0.001
        * _WellParametersOffsetVertical_um );

    // interval
    m_ColumnIntervalSpinner.setValue( 0.001 * horizontal_pitch );
    m_RowIntervalSpinner.setValue( 0.001 * vertical_pitch );
  }

  /**
   * applies the settings for the slide holder
   * @param closeDialog true if dialog should close
   */
  private void _apply( boolean closeDialog ) {

    File _newFile = null;

    // The text field never returns null, so after trim() the empty check is the one that matters.
    // A name made only of spaces is rejected.
    String _slideName = m_SlideNameTextField.getText().trim();

    if( ( _slideName == null ) || ( _slideName.equals( "" ) ) ) {

      JOptionPane.showMessageDialog( null,
          "You must specify a slide holder name", "Slide Name Required",
          JOptionPane.WARNING_MESSAGE );

      return; // note early return
    }

    // The requested Slide is built from the current widget values and compared below with the
    // files already saved, to decide whether anything needs to be written.
    Slide _deviceParametersChangeRequest = _populateSlideObject();

    // Test if the editor changes anything (even if the name and location has
    // changed):

    try {

      final File oldUserVersion = PlateConfig
          .asUserFile( new File( _deviceParametersChangeRequest
              .getFileConfiguration() ) );

      // If a user copy already holds identical settings, nothing is written. Apply then does
      // nothing, and OK only closes the dialog.
      if( oldUserVersion.exists()
          && _deviceParametersChangeRequest.equals( PlateConfig.readSlide(
              oldUserVersion, false ) ) ) { // is hardware different

        if( closeDialog ) {
          dispose();
        }
        return;
      }

      final File oldAppVersion = PlateConfig
          .asApplicationFile( new File( _deviceParametersChangeRequest
              .getFileConfiguration() ) );

      // If the settings match the application default, a user copy is not needed.
      if( oldAppVersion.exists()
          && _deviceParametersChangeRequest.equals( PlateConfig.readSlide(
              oldAppVersion, false ) ) ) {

        // If a user copy exists, the user is asked whether to remove it so the application default
        // applies again.
        if( oldUserVersion.exists() ) {

          // The new file is equal to the old (app) version, but the old user
          // version exists:

          int yesno = JOptionPane.showConfirmDialog(
              null,
              "<HTML>" + "Update customized settings for:<BR>"
                  + "&nbsp;&nbsp;&nbsp;&nbsp;"
                  + _deviceParametersChangeRequest.getName() + "?",
              "Confirm Update", JOptionPane.YES_NO_OPTION );

          // Any answer other than Yes, including closing the prompt, keeps the user file.
          if( yesno != JOptionPane.YES_OPTION ) {

            // Return focus and edit window:

            EventNotifier
                .getInstance()
                .notifyMainFrameRequest(
                    MainFrameEvent.STATUS_MESSAGE_REQUEST,
                    "Custom plate/slide settings were not saved.", null );

            if( closeDialog ) {
              dispose();
            }

            return; // early return
          }

          else { // user says "yes":

            final File oldUserConfig = new File(
                _deviceParametersChangeRequest.getFileConfiguration() );

            // Deletes the user file and then refreshes the frame with the application version; the
            // return value of delete() is not checked.
            oldUserConfig.delete();

            if( closeDialog ) {
              dispose();
            }

            m_ParentFrame.refresh( oldAppVersion, DeviceManagerEvent.DME_SLIDE_EDITED );

            return; // early return
          }
        } // if old exists
        else {
          // the new file == old version:

          if( closeDialog ) {
            dispose();
          }

          return; // early return
        }
      } // if old app version exists
    } // try read old files
    catch( Throwable ex ) {
      // could not compare with the old files; save as new
    }

    try {
      // A new holder whose name differs from the last saved name passes null as the second
      // argument; otherwise it passes the request itself. m_SavedName starts empty, so the first
      // save of a new holder passes null.
      _newFile = _createDeviceFile( _deviceParametersChangeRequest,
          ( ( !m_SavedName.equals( _slideName ) ) && ( m_IsNew ) ) ? null
              : _deviceParametersChangeRequest );

      if( _newFile != null ) {
        m_SavedName = _slideName; // remember the successful name for next
        // iteration
      }
    }
    catch( Exception ex ) {

      Debug.warn( this, "Error saving the configuration into a file", ex );
      _newFile = null;
    }

    // If the file was not created, for example because of an error or a null result, the dialog
    // stays open so the user can change the input and retry.
    if( _newFile != null ) {
      // The refresh code is 5 when the dialog was opened on an existing slide, including a clone
      // made for a new holder, and 3 when it started blank.
      m_ParentFrame.refresh( _newFile,
          m_Slide != null ? // if editing
              DeviceManagerEvent.DME_SLIDE_EDITED
              : DeviceManagerEvent.DME_SLIDE_ADDED );

      if( closeDialog ) {
        dispose();
      }
    }
  }

  /**
   * This method allows the application code to provide parameters read by the
   * LAF procedure in-line, without requiring the user to interact with the GUI.
   * 
   * 
   * @param bottomHeight_um
   *          -- if not -1 then show it
   * @param coverSlipHeight_um
   *          -- if not -1 then show it
   * @param bottomHeightVariability_um
   *          -- if >=0 then show it
   * 
   */
  public void setParams( double bottomHeight_um, double coverSlipHeight_um,
      double bottomHeightVariability_um ) {

    // -1 is the sentinel for "not supplied"; any other value, including other negative values, is
    // shown. The input is in micrometres and the spinner shows millimetres.
    if( bottomHeight_um != -1 ) { // Show it

      m_BottomHeightSpinner.setValue( 0.001 * bottomHeight_um );

      ( ( JSpinner.DefaultEditor )m_BottomHeightSpinner.getEditor() )
          .getTextField().setBackground( BoxerConfigConstants.CHANGED_COLOR );
    }

    // Needs m_Slide to be non-null. A dialog opened blank throws NullPointerException here when a
    // cover slip height is given.
    if( coverSlipHeight_um != -1 ) {

      String bottomTop = m_Slide.getCoverSlipPosition();

      // The cover slip position is taken from the loaded slide, not from the radio buttons, so a
      // choice the user has not saved does not change where the value goes.
      if( ( bottomTop != null ) && ( bottomTop.equalsIgnoreCase( "Top" ) ) ) {

        // Cover slip on top: the value is applied to the slide thickness.

        m_SlideThicknessSpinner.setValue( coverSlipHeight_um );

        ( ( JSpinner.DefaultEditor )m_SlideThicknessSpinner.getEditor() )
            .getTextField()
            .setBackground( BoxerConfigConstants.CHANGED_COLOR );

      }
      else { // set the Cover Slip thickness:

        m_CoverSlipThicknessSpinner.setValue( coverSlipHeight_um );

        ( ( JSpinner.DefaultEditor )m_CoverSlipThicknessSpinner.getEditor() )
            .getTextField()
            .setBackground( BoxerConfigConstants.CHANGED_COLOR );
      }
    }

    // A negative variability is treated as "not supplied". The changed fields are highlighted with
    // CHANGED_COLOR so the user can see which values were set this way.
    if( bottomHeightVariability_um >= 0 ) {

      m_BottomHeightVariabilitySpinner.getEditor();

      m_BottomHeightVariabilitySpinner.setValue( bottomHeightVariability_um );

      ( ( JSpinner.DefaultEditor )m_BottomHeightVariabilitySpinner.getEditor() )
          .getTextField().setBackground( BoxerConfigConstants.CHANGED_COLOR );
    }

  }

  /**
   *Icons used in the slide holder editor. 
   */
  protected void _initializeIcons() {

    m_WellOffsetRoundIcon = SimpleImageIcon
        .loadImageIcon( "/images/pictures/sample_area_offset_round.gif" );
    m_WellOffsetSquareIcon = SimpleImageIcon
        .loadImageIcon( "/images/pictures/sample_area_offset_square.gif" );

    m_SlideHolderLayoutIcon = SimpleImageIcon
        .loadImageIcon( "/images/pictures/slide_layout.gif" );
    m_WellRoundIcon = SimpleImageIcon
        .loadImageIcon( "/images/pictures/well_round_resized.gif" );
    m_WellSquareIcon = SimpleImageIcon
        .loadImageIcon( "/images/pictures/well_square_resized.gif" );

  }

  /**
   *Initializes the individual components of the slide holder editor.
   */
  private void _initializeComponents() {

    // First create labels in left side

    m_RowsLabel = new JLabel( "Rows: ", SwingConstants.RIGHT );
    m_RowsLabel
        .setToolTipText( "The number of rows of slides within the holder." );

    m_ColumnLabel = new JLabel( "Columns: ", SwingConstants.RIGHT );
    m_ColumnLabel
        .setToolTipText( "The number of columns of slides within the holder." );

    m_IntervalLabel = new JLabel( "Interval", SwingConstants.CENTER );
    m_IntervalLabel
        .setToolTipText( "The spacing between adjacent slides." );

    m_CoverSlipPositionLabel = new JLabel( "Position", SwingConstants.LEFT );
    m_CoverSlipPositionLabel
        .setToolTipText( "The location of the coverslip when placed within the slide holder. "
            + "\"Bottom\" is the normal position, except when using low NA, long working distance lenses." );

    m_CoverSlipThicknessLabel = new JLabel( "Thickness:", SwingConstants.RIGHT );
    m_CoverSlipThicknessLabel
        .setToolTipText( "The coverslip thickness. #1.5 coverslips are nominally 170 um thick." );

    // Create labels in right side

    m_SlideNameLabel = new JLabel( "Name: ", SwingConstants.RIGHT );

    m_SlideThicknessLabel = new JLabel( "Slide thickness: ", SwingConstants.RIGHT );
    m_SlideThicknessLabel
        .setToolTipText( "Typical slides are 1000um (1mm) thick." );

    m_BottomHeightLabel = new JLabel( "Bottom height: ", SwingConstants.RIGHT );
    m_BottomHeightLabel
        .setToolTipText( "The nominal Z position of the underside of the imaging substrate. The lowest surface on the slide holder is defined to be zero." );

    m_BottomHeightVariabilityLabel = new JLabel( "Bottom height variability: ",
        SwingConstants.RIGHT );
    m_BottomHeightVariabilityLabel
        .setToolTipText( "The variability of the bottom height. Use this setting to increase the LAF scan range. Avoid using values larger than the objective lens working-distance." );

    // Create sub-panels of panel on the right:

    m_SlideInterfaceLabel = new JLabel( "Substrate Material", SwingConstants.CENTER );

    m_RoundRadioButton = new JRadioButton( "Round" );
    m_RoundRadioButton.setSelected( false ); // default
    m_RoundRadioButton.setEnabled( true );
    m_RoundRadioButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        if( m_NotifyOtherGuy ) {
          m_SlideAreaParametersIconLabel.setIcon( m_WellRoundIcon );
          m_SlideAreaOffsetIconLabel.setIcon( m_WellOffsetRoundIcon );
          _setSquareRound( true );
        }
      }
    } );

    m_SquareRadioButton = new JRadioButton( "Rectangular" );
    m_SquareRadioButton.setSelected( true ); // default
    m_SquareRadioButton.setEnabled( true );
    m_SquareRadioButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        if( m_NotifyOtherGuy ) {
          m_SlideAreaParametersIconLabel.setIcon( m_WellSquareIcon );
          m_SlideAreaOffsetIconLabel.setIcon( m_WellOffsetSquareIcon );
          _setSquareRound( false );
        }
      }
    } );

    m_RoundSquareGroup = new ButtonGroup();
    m_RoundSquareGroup.add( m_RoundRadioButton );
    m_RoundSquareGroup.add( m_SquareRadioButton );

    boolean _isRound = false;

    // A stored shape other than Round or Square, or no shape at all, leaves the default
    // Rectangular button selected.
    if( m_Slide != null ) {
      String wellParametersShape = m_Slide.getWellParametersShape();
      if( ( wellParametersShape != null ) && ( wellParametersShape.length() > 0 ) ) {
        if( wellParametersShape.equalsIgnoreCase( "Round" ) ) {
          m_RoundRadioButton.setSelected( true );
          _isRound = true;
        }
        else if( wellParametersShape.equalsIgnoreCase( "Square" ) ) {
          m_SquareRadioButton.setSelected( true );
        }
      }
    }
    else { // it is new
      m_SquareRadioButton.setSelected( true );
    }

    // Cover slip top or bottom:

    m_TopRadioButton = new JRadioButton( "Top" );
    if( m_Slide == null ) { // default:
      m_TopRadioButton.setEnabled( true );
    }

    m_TopRadioButton.setSelected( true ); // default
    m_TopRadioButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        if( m_NotifyOtherGuy ) {

        }
      }
    } );

    m_BottomRadioButton = new JRadioButton( "Bottom" );
    m_BottomRadioButton.setEnabled( true );
    m_BottomRadioButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        if( m_NotifyOtherGuy ) {

        }
      }
    } );

    m_TopBottomGroup = new ButtonGroup();
    m_TopBottomGroup.add( m_TopRadioButton );
    m_TopBottomGroup.add( m_BottomRadioButton );

    // Set default or actual top/bottom:

    if( m_Slide != null ) {

      String bottomTop = m_Slide.getCoverSlipPosition();

      // A stored position that is neither Top nor Bottom keeps the Top selection made above; an
      // empty or missing position selects Bottom.
      if( ( bottomTop != null ) && ( bottomTop.length() > 0 ) ) {
        if( bottomTop.equalsIgnoreCase( "Top" ) ) {
          m_TopRadioButton.setSelected( true );
        }
        else if( bottomTop.equalsIgnoreCase( "Bottom" ) ) {
          m_BottomRadioButton.setSelected( true );
        }
      }
      else { // position undefined
        m_BottomRadioButton.setSelected( true );
      }
    }
    else { // it is new

      m_BottomRadioButton.setSelected( true ); // default
    }

    // size & shape(width)
    ICSlide _slide = ICScanner.getSharedInstance().getSlide();
    final float _slideHolderWidth = 0.001f
        * _slide.getSlideWidth_um();
    final float _slideHolderHeight = 0.001f
        * _slide.getSlideHeight_um();

    final Dimension spinnerSize = new Dimension( 70,
        UIUtility.getDefaultWidgetHeight() );

    m_WellParametersWidthLabel = new JLabel( "Width:" );

    if( m_Slide == null ) {
      // For a new holder the width is capped by the holder width.
      m_WellParametersWidthSpinner = new BoxerNumberSpinner(
          new BoxerSpinnerNumberModel( 1.0, // value
              0.05, // min
              _slideHolderWidth, // max
              0.05 ) ); // step
    }
    else {
      // For an existing slide, each spinner's limits are widened to include the stored value, so
      // enforceLimits never clamps a value that was loaded. The same pattern is used for all
      // spinners below.
      m_WellParametersWidthSpinner = new BoxerNumberSpinner(
          new BoxerSpinnerNumberModel( m_Slide.getWellParametersWidth_MM(), // value
              Math.min( m_Slide.getWellParametersWidth_MM(), 0.05 ), // min
              Math.max( m_Slide.getWellParametersWidth_MM() + 1,
                  _slideHolderWidth ), // max
              0.05 ) ); // step
    }
    m_WellParametersWidthSpinner.enforceLimits( true );

    NumberFormatter m_WellParametersWidthFormatter = new NumberFormatter(
        new DecimalFormat( "#0.000" ) );
    m_WellParametersWidthFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_WellParametersWidthFactory = new DefaultFormatterFactory(
        m_WellParametersWidthFormatter );
    m_WellParametersWidthSpinner.setNumberFormatter( m_WellParametersWidthFactory );

    m_WellParametersWidthSpinner.setMaximumSize( spinnerSize );
    m_WellParametersWidthSpinner.setMinimumSize( spinnerSize );
    m_WellParametersWidthSpinner.setPreferredSize( spinnerSize );

    if( m_Slide == null ) {
      m_WellParametersHeightSpinner = new BoxerNumberSpinner(
          new BoxerSpinnerNumberModel( 1.0, // value
              0.05, // min
              _slideHolderHeight, // max
              0.05 ) ); // step
    }
    else {
      m_WellParametersHeightSpinner = new BoxerNumberSpinner(
          new BoxerSpinnerNumberModel( m_Slide.getWellParametersHeight_MM(), // value
              Math.min( m_Slide.getWellParametersHeight_MM(), 0.05 ), // min
              Math.max( m_Slide.getWellParametersHeight_MM() + 1,
                  _slideHolderHeight ), // max
              0.05 ) ); // step
    }
    m_WellParametersHeightSpinner.enforceLimits( true );

    // The height spinner shares the width formatter, so both show three decimals.
    m_WellParametersHeightSpinner
        .setNumberFormatter( new DefaultFormatterFactory( m_WellParametersWidthFormatter ) );

    m_WellParametersHeightSpinner.setMaximumSize( spinnerSize );
    m_WellParametersHeightSpinner.setMinimumSize( spinnerSize );
    m_WellParametersHeightSpinner.setPreferredSize( spinnerSize );

    m_WellParametersHeightLabel = new JLabel( "Height:" );

    // Layout Panel

    // rows & columns

    if( m_Slide == null ) {
      m_RowSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel( 1, // value
          1, // min
          150, // max
          1 ) ); // step
    }
    else {
      m_RowSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel( m_Slide
          .getRows(), //
          Math.min( m_Slide.getRows(), 1 ), // min
          Math.max( m_Slide.getRows(), 150 ), // max
          1 ) ); // step
    }
    m_RowSpinner.enforceLimits( true );
    m_RowSpinner.setSmallIncrement( 1 );

    NumberFormatter m_RowFormatter = new NumberFormatter( new DecimalFormat(
        "#0" ) );
    // Rows are shown with no decimals, but their values are Doubles. Later reads convert them
    // through Number to int, which truncates.
    m_RowFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_RowFactory = new DefaultFormatterFactory(
        m_RowFormatter );
    m_RowSpinner.setNumberFormatter( m_RowFactory );

    m_RowSpinner.setPreferredSize( spinnerSize );
    m_RowSpinner.setMinimumSize( spinnerSize );
    m_RowSpinner.setMaximumSize( spinnerSize );

    if( m_Slide == null ) {
      m_ColumnSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel( 1, // value
          1, // min
          150, // max
          1 ) ); // step
    }
    else {
      m_ColumnSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel(
          m_Slide.getColumns(), //
          Math.min( m_Slide.getColumns(), 1 ), // min
          Math.max( m_Slide.getColumns(), 150 ), // max
          1 ) ); // step
    }
    m_ColumnSpinner.enforceLimits( true );
    m_ColumnSpinner.setSmallIncrement( 1 );

    NumberFormatter m_ColumnFormatter = new NumberFormatter( new DecimalFormat(
        "#0" ) );
    m_ColumnFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_ColumnFactory = new DefaultFormatterFactory(
        m_ColumnFormatter );
    m_ColumnSpinner.setNumberFormatter( m_ColumnFactory );

    m_ColumnSpinner.setPreferredSize( spinnerSize );
    m_ColumnSpinner.setMinimumSize( spinnerSize );
    m_ColumnSpinner.setMaximumSize( spinnerSize );

    // interval

    if( m_Slide == null ) {
      m_RowIntervalSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel(
          1.0,
          // value
          1.0,
          // min
          120.0,
          // max
          1.0 ) ); // step
    }
    else {
      m_RowIntervalSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel( m_Slide
          .getWellSpacingVertical_MM(), // value
          Math.min( m_Slide.getWellSpacingVertical_MM(), 0 ), // min
          Math.max( m_Slide.getWellSpacingVertical_MM(), 120 ), // max
          1 ) ); // step
    }
    m_RowIntervalSpinner.enforceLimits( true );

    NumberFormatter m_RowIntervalFormatter = new NumberFormatter(
        new DecimalFormat( "#0.00" ) );
    m_RowIntervalFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_RowIntervalFactory = new DefaultFormatterFactory(
        m_RowIntervalFormatter );
    m_RowIntervalSpinner.setNumberFormatter( m_RowIntervalFactory );

    m_RowIntervalSpinner.setPreferredSize( spinnerSize );
    m_RowIntervalSpinner.setMinimumSize( spinnerSize );
    m_RowIntervalSpinner.setMaximumSize( spinnerSize );

    if( m_Slide == null ) {
      m_ColumnIntervalSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel(
          1.0,
          // value
          1.0,
          // min
          85.0,
          // max
          1.0 ) ); // step
    }
    else {
      m_ColumnIntervalSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel( m_Slide
          .getWellSpacingHorizontal_MM(), // value
          Math.min( m_Slide.getWellSpacingHorizontal_MM(), 0 ), // min
          Math.max( m_Slide.getWellSpacingHorizontal_MM() + 1, 85 ), // max
          1 ) ); // step
    }
    m_ColumnIntervalSpinner.enforceLimits( true );

    NumberFormatter m_ColumnIntervalFormatter = new NumberFormatter(
        new DecimalFormat( "#0.00" ) );
    m_ColumnIntervalFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_ColumnIntervalFactory = new DefaultFormatterFactory(
        m_ColumnIntervalFormatter );
    m_ColumnIntervalSpinner.setNumberFormatter( m_ColumnIntervalFactory );

    m_ColumnIntervalSpinner.setPreferredSize( spinnerSize );
    m_ColumnIntervalSpinner.setMinimumSize( spinnerSize );
    m_ColumnIntervalSpinner.setMaximumSize( spinnerSize );

    // Cover slip -------------------------------------

    if( m_Slide == null ) {
      m_CoverSlipThicknessSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel(
          170,
          // value
          1,
          // min
          1010,
          // max
          1 ) ); // step
    }
    else {
      m_CoverSlipThicknessSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel( m_Slide
          .getCoverSlipThickness_um(), // value
          Math.min( m_Slide.getCoverSlipThickness_um(), 1 ), // min
          Math.max( m_Slide.getCoverSlipThickness_um(), 1010 ), // max
          1 ) ); // step
    }
    m_CoverSlipThicknessSpinner.enforceLimits( true );
    m_CoverSlipThicknessSpinner.setSmallIncrement( 1 );

    NumberFormatter m_CoverSlipThicknessFormatter = new NumberFormatter(
        new DecimalFormat( "#0" ) );
    m_CoverSlipThicknessFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_CoverSlipThicknessFactory = new DefaultFormatterFactory(
        m_CoverSlipThicknessFormatter );
    m_CoverSlipThicknessSpinner.setNumberFormatter( m_CoverSlipThicknessFactory );

    m_CoverSlipThicknessSpinner.setPreferredSize( spinnerSize );
    m_CoverSlipThicknessSpinner.setMinimumSize( spinnerSize );
    m_CoverSlipThicknessSpinner.setMaximumSize( spinnerSize );

    // Spinner for SLIDE THICKNESS:
    if( m_Slide == null ) {
      m_SlideThicknessSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel(
          1000.0,
          // value
          1.0,
          // min
          1500.0,
          // max
          1.0 ) ); // step
    }
    else {
      m_SlideThicknessSpinner = new BoxerNumberSpinner( new BoxerSpinnerNumberModel( m_Slide
          .getSlideThickness_um(), // value
          Math.min( m_Slide.getSlideThickness_um(), 1.0 ), // min
          Math.max( m_Slide.getSlideThickness_um(), 1500.0 ), // max
          1.0 ) ); // step
    }
    m_SlideThicknessSpinner.enforceLimits( true );
    m_SlideThicknessSpinner.setSmallIncrement( 1.0 );

    NumberFormatter m_SlideThicknessFormatter = new NumberFormatter(
        new DecimalFormat( "#0" ) );
    m_SlideThicknessFormatter.setValueClass( Double.class );
    DefaultFormatterFactory
    m_SlideThicknessFactory = new DefaultFormatterFactory(
        m_SlideThicknessFormatter );

    m_SlideThicknessSpinner.setNumberFormatter( m_SlideThicknessFactory );

    m_SlideThicknessSpinner.setPreferredSize( spinnerSize );
    m_SlideThicknessSpinner.setMinimumSize( spinnerSize );
    m_SlideThicknessSpinner.setMaximumSize( spinnerSize );

    // Bottom height from bottom of the slide to the well/microarray.
    // Default from the application configuration (given in um).
    double initialValue = BoxerConfigEngine.getSharedInstance()
        .getBoxerApplicationConfigInfo().getSlideHolderBottomHeight() / 1000.0F;

    if( ( m_Slide != null ) && ( m_Slide.getBottomHeight_mm() != -1 ) ) {
      initialValue = m_Slide.getBottomHeight_mm();
    }

    m_BottomHeightSpinner = new BoxerNumberSpinner(
        new BoxerSpinnerNumberModel( initialValue, // value
            Math.min( initialValue, 0.0 ), // min
            Math.max( initialValue, 5.0 ), // max
            0.1 ) ); // step

    m_BottomHeightSpinner.enforceLimits( true );

    NumberFormatter m_BottomHeightFormatter = new NumberFormatter(
        new DecimalFormat( "#0.000" ) );
    m_BottomHeightFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_BottomHeightFactory = new DefaultFormatterFactory(
        m_BottomHeightFormatter );
    m_BottomHeightSpinner.setNumberFormatter( m_BottomHeightFactory );

    m_BottomHeightSpinner.setPreferredSize( spinnerSize );
    m_BottomHeightSpinner.setMinimumSize( spinnerSize );
    m_BottomHeightSpinner.setMaximumSize( spinnerSize );

    // Bottom height variability.

    // Default 0.0 microns

    double bounded = 0.0f;

    if( m_Slide != null ) {
      bounded = m_Slide.getBottomHeightVariability_um();
    }

    m_BottomHeightVariabilitySpinner = new BoxerNumberSpinner(
        new BoxerSpinnerNumberModel( bounded, // value
            Math.min( bounded, 0.0 ), // min
            Math.max( bounded, 100.0 ), // max
            0.5 ) ); // step
    m_BottomHeightVariabilitySpinner.enforceLimits( true );

    NumberFormatter m_BottomHeightVariabilityFormatter = new NumberFormatter(
        new DecimalFormat( "#0.0" ) );
    m_BottomHeightVariabilityFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_BottomHeightVariabilityFactory = new DefaultFormatterFactory(
        m_BottomHeightVariabilityFormatter );
    m_BottomHeightVariabilitySpinner
        .setNumberFormatter( m_BottomHeightVariabilityFactory );

    m_BottomHeightVariabilitySpinner.setPreferredSize( spinnerSize );
    m_BottomHeightVariabilitySpinner.setMinimumSize( spinnerSize );
    m_BottomHeightVariabilitySpinner.setMaximumSize( spinnerSize );

    // TextFields in first (left) panel on right:

    m_SlideNameTextField = m_Slide == null ? new JTextField()
        : new JTextField( m_Slide.getName() );

    // The name is locked when editing because it determines the file that is saved.
    if( !m_IsNew ) {
      m_SlideNameTextField.setEditable( false );
    }

    m_SlideNameTextField.setToolTipText( "The name of the slide holder that will be shown in the list of available slide holders." );

    // Material:
    m_PlasticRadioButton = new JRadioButton( "Plastic" );
    m_PlasticRadioButton.setSelected( false );
    m_PlasticRadioButton.setEnabled( true );
    m_PlasticRadioButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        if( m_NotifyOtherGuy ) {

        }
      }
    } );

    m_GlassRadioButton = new JRadioButton( "Glass" );
    m_GlassRadioButton.setSelected( true );
    m_GlassRadioButton.setEnabled( true );
    m_GlassRadioButton.addActionListener( new ActionListener() {

      public void actionPerformed( ActionEvent e ) {

        if( m_NotifyOtherGuy ) {

        }
      }
    } );

    m_PlasticGlassGroup = new ButtonGroup();
    m_PlasticGlassGroup.add( m_PlasticRadioButton );
    m_PlasticGlassGroup.add( m_GlassRadioButton );

    // Set initial value:

    if( m_Slide != null ) {

      String substrateMaterial = m_Slide.getSubstrateMaterial();

      if( ( substrateMaterial != null ) && ( substrateMaterial.length() > 0 ) ) {
        if( substrateMaterial.equalsIgnoreCase( "Plastic" ) ) {
          m_PlasticRadioButton.setSelected( true );
        }

        else if( substrateMaterial.equalsIgnoreCase( "Glass" ) ) {
          m_GlassRadioButton.setSelected( true );
        }
      }
    }

    // offset

    if( m_Slide == null ) {
      m_WellParametersOffsetHorizontalSpinner = new BoxerNumberSpinner(
          new BoxerSpinnerNumberModel( 1.0,
              // value
              1.0,
              // min
              120.0,
              // max
              1.0 ) ); // step
    }
    else {
      m_WellParametersOffsetHorizontalSpinner = new BoxerNumberSpinner(
          new BoxerSpinnerNumberModel( m_Slide
              .getTopLeftWellCenterOffsetHorizontal_MM(), // value
              Math.min( m_Slide.getTopLeftWellCenterOffsetHorizontal_MM(), 1 ), // min
              Math.max( m_Slide.getTopLeftWellCenterOffsetHorizontal_MM(), 120 ), // max
              1 ) ); // step
    }
    m_WellParametersOffsetHorizontalSpinner.enforceLimits( true );
    m_WellParametersOffsetHorizontalSpinner.enforceLimits( true );

    NumberFormatter m_WellParametersOffsetHorizontalFormatter = new NumberFormatter(
        new DecimalFormat( "#0.00" ) );
    m_WellParametersOffsetHorizontalFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_WellParametersOffsetHorizontalFactory = new DefaultFormatterFactory(
        m_WellParametersOffsetHorizontalFormatter );
    m_WellParametersOffsetHorizontalSpinner
        .setNumberFormatter( m_WellParametersOffsetHorizontalFactory );

    m_WellParametersOffsetHorizontalSpinner.setPreferredSize( spinnerSize );
    m_WellParametersOffsetHorizontalSpinner.setMinimumSize( spinnerSize );
    m_WellParametersOffsetHorizontalSpinner.setMaximumSize( spinnerSize );

    if( m_Slide == null ) {
      m_WellParametersOffsetVerticalSpinner = new BoxerNumberSpinner(
          new BoxerSpinnerNumberModel( 1.0,
              // value
              1.0,
              // min
              85.0,
              // max
              1.0 ) ); // step
    }
    else {
      m_WellParametersOffsetVerticalSpinner = new BoxerNumberSpinner(
          new BoxerSpinnerNumberModel( m_Slide
              .getTopLeftWellCenterOffsetVertical_MM(), // value
              Math.min( m_Slide.getTopLeftWellCenterOffsetVertical_MM(), 1 ), // min
              Math.max( m_Slide.getTopLeftWellCenterOffsetVertical_MM(), 85 ), // max
              1 ) ); // step
    }
    m_WellParametersOffsetVerticalSpinner.enforceLimits( true );

    NumberFormatter m_WellParametersOffsetVerticalFormatter = new NumberFormatter(
        new DecimalFormat( "#0.00" ) );
    m_WellParametersOffsetVerticalFormatter.setValueClass( Double.class );

    DefaultFormatterFactory m_WellParametersOffsetVerticalFactory = new DefaultFormatterFactory(
        m_WellParametersOffsetVerticalFormatter );
    m_WellParametersOffsetVerticalSpinner
        .setNumberFormatter( m_WellParametersOffsetVerticalFactory );

    m_WellParametersOffsetVerticalSpinner.setPreferredSize( spinnerSize );
    m_WellParametersOffsetVerticalSpinner.setMinimumSize( spinnerSize );
    m_WellParametersOffsetVerticalSpinner.setMaximumSize( spinnerSize );

    m_SlideAreaLayoutIconLabel = new JLabel();
    m_SlideAreaLayoutIconLabel.setIcon( m_SlideHolderLayoutIcon );

    m_SlideAreaParametersIconLabel = new JLabel();
    m_SlideAreaOffsetIconLabel = new JLabel();
    if( m_RoundRadioButton.isSelected() ) {
      m_SlideAreaParametersIconLabel.setIcon( m_WellRoundIcon );
      m_SlideAreaOffsetIconLabel.setIcon( m_WellOffsetRoundIcon );
    }
    else if( m_SquareRadioButton.isSelected() ) {
      m_SlideAreaParametersIconLabel.setIcon( m_WellSquareIcon );
      m_SlideAreaOffsetIconLabel.setIcon( m_WellOffsetSquareIcon );
    }
    else { // undefined shows the round icons
      m_SlideAreaParametersIconLabel.setIcon( m_WellRoundIcon );
      m_SlideAreaOffsetIconLabel.setIcon( m_WellOffsetRoundIcon );
    }

    m_WellParametersHeightMMLabel = _millimetersLabel();


    m_SlideSketch = new NewDeviceBaseDialog.SlideSketch();
    m_SlideSketch.addListeners();

    // Runs last because it uses the shape state, and by this point all spinners exist. Passing
    // false selects square.
    _setSquareRound( _isRound ); // false=square

  }

  private Slide _populateSlideObject() {

    // Fields that are left unset keep whatever defaults the Slide constructor gives.
    Slide _slideParametersChangeRequest = new Slide( null ); // fill in the blanks

    // name

    _slideParametersChangeRequest.setName( m_SlideNameTextField.getText().trim() );

    // If no original name exists, the name typed by the user, encoded, becomes the file name and
    // is kept for later saves.
    if( m_OrigName == null || m_OrigName.isEmpty() ) {
    	m_OrigName = Unicode.encode(_slideParametersChangeRequest.getName());
    }

    // Only the last part of the original path is kept, and the file always goes into the user
    // repository. For example, "Foo" becomes "<userRepo>/Foo.xplt".
    String fileConfig = PlateConfig.getUserRepositoryPath() + File.separator
        + (new File(m_OrigName)).getName();
    if (!fileConfig.endsWith(ProtocolConfigConstants.XPLT_SUFFIX))
    	fileConfig += ProtocolConfigConstants.XPLT_SUFFIX;

    _slideParametersChangeRequest.setFileConfiguration(fileConfig);

    // These casts assume the models hold Doubles. The formatters are set to Double, but a model
    // holding an Integer would throw ClassCastException here.
    _slideParametersChangeRequest
        .setSlideThickness_um( ( ( Double )m_SlideThicknessSpinner
            .getValue() ).doubleValue() );

    _slideParametersChangeRequest.setBottomHeight_mm( ( ( Double )m_BottomHeightSpinner
        .getValue() ).doubleValue() );

    _slideParametersChangeRequest
        .setBottomHeightVariability_um( ( ( Double )m_BottomHeightVariabilitySpinner
            .getValue() ).doubleValue() );

    // The material, shape and cover slip defaults apply only to new holders. When editing, null is
    // kept only if no button is selected.
    String materialString = m_Slide != null ? null : "Glass"; // default
    if( m_PlasticRadioButton.isSelected() ) {
      materialString = "Plastic";
    }
    else if( m_GlassRadioButton.isSelected() ) {
      materialString = "Glass";
    }

    _slideParametersChangeRequest.setSubstrateMaterial( materialString );

    // rows & columns

    _slideParametersChangeRequest.setRows( ( ( Number )m_RowSpinner.getValue() )
        .intValue() );
    _slideParametersChangeRequest
        .setColumns( ( ( Number )m_ColumnSpinner.getValue() ).intValue() );

    /*
     * Set the shape: If not changing an existing configuration (m_Slide==null) then
     * set the default shape; otherwise leave it undefined.
     */

    final String defaultShape = m_Slide != null ? null : "Square"; // default

    String wellParametersShapeString = defaultShape;
    if( m_RoundRadioButton.isSelected() ) {
      wellParametersShapeString = "Round";
    }
    else if( m_SquareRadioButton.isSelected() ) {
      wellParametersShapeString = "Square";
    }
    _slideParametersChangeRequest.setWellParametersShape( wellParametersShapeString );

    // dimensions

    _slideParametersChangeRequest
        .setWellParametersWidth_MM( ( ( Double )m_WellParametersWidthSpinner
            .getValue() ).doubleValue() );
    _slideParametersChangeRequest
        .setWellParametersHeight_MM( ( ( Double )m_WellParametersHeightSpinner
            .getValue() ).doubleValue() );
    _slideParametersChangeRequest
        .setTopLeftWellCenterOffsetHorizontal_MM( ( ( Double )m_WellParametersOffsetHorizontalSpinner
            .getValue() ).doubleValue() );
    _slideParametersChangeRequest
        .setTopLeftWellCenterOffsetVertical_MM( ( ( Double )m_WellParametersOffsetVerticalSpinner
            .getValue() ).doubleValue() );

    // how wells are laid out.

    _slideParametersChangeRequest
        .setWellSpacingHorizontal_MM( ( ( Double )m_ColumnIntervalSpinner
            .getValue() ).doubleValue() );
    _slideParametersChangeRequest
        .setWellSpacingVertical_MM( ( ( Double )m_RowIntervalSpinner.getValue() )
            .doubleValue() );

    // Cover slip top or bottom:

    final String defaultCvrSlip = m_Slide != null ? null : "Top"; // default

    String bottomTopString = defaultCvrSlip;
    // The fallback "Top" is never used while the Bottom button is chosen, because one of the two
    // buttons in the group is always selected after construction.
    if( m_TopRadioButton.isSelected() ) {
      bottomTopString = "Top";
    }
    else if( m_BottomRadioButton.isSelected() ) {
      bottomTopString = "Bottom";
    }
    _slideParametersChangeRequest.setCoverSlipPosition( bottomTopString );

    // Cover Slip Thickness:

    _slideParametersChangeRequest
        .setCoverSlipThickness_um( ( ( Number )m_CoverSlipThicknessSpinner
            .getValue() ).doubleValue() );

    return _slideParametersChangeRequest;
  }

}
