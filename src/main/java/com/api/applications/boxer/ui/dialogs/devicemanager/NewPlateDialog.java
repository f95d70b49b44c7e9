/*
 * Modal Swing dialog that creates or edits a plate definition and saves it as a plate file. The
 * constructor first settles m_Plate: the plate behind the selected tree node when editing, a
 * nameless clone of the selected or default plate when creating, or an imported plate. It then
 * builds icons, labels and spinners seeded from m_Plate and lays them out in General, Well Layout,
 * Well Parameters and Well Offset panels. OK and Apply call _apply, which gathers the controls
 * into a fresh Plate through _populatePlateObject. It skips the save when an existing user or
 * application file already holds the same plate, otherwise writes one and asks the parent frame to
 * refresh.
 */
package com.api.applications.boxer.ui.dialogs.devicemanager;

import com.api.applications.boxer.config.BoxerConfigConstants;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.events.DeviceManagerEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.actions.devicemanager.NewAction;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.applications.boxer.utils.Unicode;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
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
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;
import javax.swing.tree.DefaultMutableTreeNode;

public class NewPlateDialog extends NewDeviceBaseDialog
{
	/**
	 * Plate whose values seed every control in _initializeComponents; when it stays null, each
	 * spinner and radio group falls back to the defaults written there.
	 */
	private Plate		m_Plate	= null;
	
	/**
	 * Picture shown beside the row and column spinners; loaded in _initializeIcons, which must run
	 * before _initializeComponents places it on m_WellLayoutIconLabel.
	 */
	private ImageIcon	m_WellLayoutIcon;
	private JLabel		m_WellLayoutIconLabel;
	/**
	 * Icon labels whose pictures follow the Round/Rectangular choice; the shape listeners swap
	 * them.
	 */
	private JLabel		m_WellParametersIconLabel;
	private JLabel		m_WellOffsetIconLabel;
	private JLabel		m_PlateNameLabel;
	private JLabel		m_PlateHeightLabel;			// Lets use mm for now
	private JLabel		m_PlateBottomThicknessLabel;		// Let use um for now
	private JLabel		m_BottomHeightLabel;	// <double> nominal Z position of underside of imaging substrate (mm)
	private JLabel		m_BottomHeightVariabilityLabel;	// micron
	private JLabel		m_BottomInterfaceLabel;	// <string> Plastic or Glass
	private JLabel		m_WellVolumeLabel;		// microliter

	private JLabel		m_RowsLabel;
	private JLabel		m_ColumnLabel;
	private JLabel		m_IntervalLabel;

	/**
	 * Holds the plate name; it is read-only when editing, so an edited plate keeps its name.
	 */
	private JTextField	m_PlateNameTextField;
	private BoxerNumberSpinner m_PlateHeightSpinner;
	private BoxerNumberSpinner m_BottomThicknessSpinner;
	private BoxerNumberSpinner m_BottomHeightSpinner;
	private BoxerNumberSpinner m_BottomHeightVariabilitySpinner;
	private BoxerNumberSpinner m_WellVolumeSpinner;
	
	/**
	 * True when the dialog was opened outside edit mode; it picks the ADDED or EDITED refresh
	 * event and affects the second argument passed to _createDeviceFile.
	 */
	private boolean m_IsNew;
	
	/**
	 * Name under which this dialog last saved successfully; it starts empty, so the first Apply of
	 * a new plate always counts as a name change.
	 */
	private String 		m_SavedName = new String();

	/**
	 * Opens the dialog with no imported plate, so a new plate is seeded from the tree selection or
	 * the default plate.
	 */
	public NewPlateDialog(IDeviceManagerUI frame, final boolean editModeOn)
	{
		this(frame, editModeOn, null);
	}

	public NewPlateDialog(IDeviceManagerUI frame, final boolean editModeOn, Plate importedPlate)
	{
		super(frame, editModeOn);
		// Edit mode and "new" are exact opposites; later branches rely on m_IsNew instead of the
		// argument.
		m_IsNew = !editModeOn;
		m_ParentFrame = frame;

		if(editModeOn)
		{
			// In edit mode the selected node's user object is taken as the plate name; it is cast
			// to String, so any other user object type throws ClassCastException.
			DefaultMutableTreeNode node = m_ParentFrame.getDeviceManagerTreePanel().getM_CurrentSelectedNode();
			if ( node != null ) {
				m_Plate = m_ParentFrame.findSelectedPlateByName( (String)node.getUserObject() );
				// m_IsNew is always false in this branch, so the choice depends only on the
				// lookup. The encoded node name is used when no plate matches. Otherwise the
				// plate's file path is used, and _populatePlateObject later keeps only its last
				// path component to build the save path.
				m_OrigName = 	( m_IsNew || m_Plate == null ) ? 
						Unicode.encode( (String)node.getUserObject() ) :
						m_Plate.getFileConfiguration(); 
			}
		}
		else {
			// A new plate without an import starts from the selected node's plate, or from
			// NewAction.DEFAULT_PLATE when nothing matches. An imported plate is used directly and
			// keeps its own name.
			if ( importedPlate == null ) {
				DefaultMutableTreeNode node = 
					m_ParentFrame.getDeviceManagerTreePanel().getM_CurrentSelectedNode();
				if ( node != null )
					m_Plate = m_ParentFrame.findSelectedPlateByName( (String)node.getUserObject() );
				if ( m_Plate == null )
					m_Plate = m_ParentFrame.findSelectedPlateByName( NewAction.DEFAULT_PLATE );
				if ( m_Plate != null ) {
					// The dialog works on a clone rather than on the plate it found by name. Its
					// name is cleared so the name field starts blank and _apply forces the user to
					// type one.
					m_Plate = (Plate)m_Plate.clone();
					m_Plate.setName( null );
				}
			}
			else
				m_Plate = importedPlate;
		}

		// Fill in the dialog
		setTitle("Plate Editor");
		// Centers using the base dialog's m_Width and m_Height; pack() at the end then resizes to
		// the content's preferred size.
		GuiUtil.centerWindow(this, m_Width, m_Height);
		setResizable(false);
		setModal(true);

		// Order matters: the icons must exist before _initializeComponents sets them on labels.
		// All three calls must finish before the layout code below adds the created fields, or
		// null components would be added.
		_initializeIcons();
		_initializeLabels();
		_initializeComponents();

		Container content = getContentPane();

		JPanel innerContainer = new JPanel();
		JPanel chooserBasicsPanel = new JPanel();
		{
			JPanel subPanel;
			JPanel panel;
			JPanel wellLayoutPanel;
			JPanel wellParametersPanel;
			JPanel wellOffsetPanel;

			innerContainer.setLayout(new BorderLayout());
			innerContainer.setBorder(new EmptyBorder(0, 0, 0, 5));
			// The inner container fills the dialog; the settings row goes at NORTH and the button
			// row at SOUTH.
			content.add(innerContainer, BorderLayout.CENTER);

			// First sub-panel
			subPanel = new JPanel();
			{
				subPanel.setBorder(BorderFactory.createCompoundBorder());
				// One row, two equal cells: the General panel on the left and the well panels on
				// the right.
				subPanel.setLayout(new GridLayout(1, 2));
				innerContainer.add(subPanel, BorderLayout.NORTH);

				// Left panel
				panel = new JPanel();
				{
					subPanel.add(panel);
				}

				// Right Panel
				JPanel rightPanel = new JPanel();
				{
					subPanel.add(rightPanel);
					rightPanel.setLayout(new GridBagLayout());
					rightPanel.setBorder(BorderFactory.createCompoundBorder());

					// Add all the components.
					wellLayoutPanel = new JPanel();
					{
						// The right panel is a 2-column grid. Well Layout spans both columns in
						// row 0, Well Parameters and Well Offset share row 1, and the slide sketch
						// spans row 2.
						rightPanel.add(wellLayoutPanel, new GridBagConstraints(0, 0, 2, 1,
								1.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
					}

					wellParametersPanel = new JPanel();
					{
						rightPanel.add(wellParametersPanel, new GridBagConstraints(0, 1, 1, 1,
								0.0, 0.0, GridBagConstraints.EAST,
								GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
					}

					wellOffsetPanel = new JPanel();
					{
						rightPanel.add(wellOffsetPanel, new GridBagConstraints(1, 1, 1, 1, 0.5,
								0.0, GridBagConstraints.WEST,
								GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
					}
					
					// m_SlideSketch is created at the end of _initializeComponents, so that call
					// must come before this add.
					rightPanel.add( 	m_SlideSketch,
							new GridBagConstraints(0, 2, 2, 1, 0.5,
									0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE,
									new Insets(1, 1, 1, 1), 0, 0));
				}
			}

			// Second sub-panel
			innerContainer.add(chooserBasicsPanel, BorderLayout.SOUTH);
			{
				chooserBasicsPanel.setBorder(BorderFactory.createCompoundBorder());
			}

			// Configuration panel.
			panel.setLayout(new GridBagLayout());
			// The General panel uses three columns: the label in column 0, the control in column 1
			// and the unit label in column 2. row is bumped after each entry.
			panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder("General"), BorderFactory.createEmptyBorder()));

			int col = 0;
			int row = 0;
			int topInsets = 1;
			int bottomInsets = 1;
			int leftInsets = 1;
			int rightInsets = 1;
			
			panel.add(m_PlateNameLabel, new GridBagConstraints(col, row, 1, 1, 0.5, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
			panel.add(m_PlateNameTextField, new GridBagConstraints(col + 1, row, 1, 1, 0.5, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
			row++;
			
			// spacer
			JLabel nice = new JLabel(" ", JLabel.RIGHT);
			// The blank label gives a row of vertical space. It is added twice to the same panel,
			// and Swing keeps only the last placement.
			panel.add(nice, new GridBagConstraints(col, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(topInsets,
							leftInsets, bottomInsets, rightInsets), 0, 0));
			panel.add(nice, new GridBagConstraints(col + 1, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(topInsets,
							leftInsets, bottomInsets, rightInsets), 0, 0));
			row++;

			panel.add(m_PlateHeightLabel, new GridBagConstraints(col, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, leftInsets), 0, 0));
			// The extra 4 pixels on the right of each spinner separate it from its unit label.
			panel.add(m_PlateHeightSpinner, new GridBagConstraints(col + 1, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets + 4), 0, 0));
			panel.add(_millimetersLabel(), new GridBagConstraints(col + 2, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, 1), 0, 0));
			row++;

			panel.add(m_PlateBottomThicknessLabel, new GridBagConstraints(col, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
			panel.add(m_BottomThicknessSpinner, new GridBagConstraints(col + 1, row, 1, 1, 0.3,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets + 4), 0, 0));
			panel.add(_micrometersLabel(), new GridBagConstraints(col + 2, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, 1), 0, 0));
			row++;

			// BOTTOM HEIGHT parameter
			panel.add(m_BottomHeightLabel, new GridBagConstraints(col, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
			panel.add(m_BottomHeightSpinner, new GridBagConstraints(col + 1, row, 1, 1, 0.3,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets + 4), 0, 0));
			panel.add(_millimetersLabel(), new GridBagConstraints(col + 2, row, 1, 1, 0.3,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
			row++;

			// LAF parameter
			panel.add(m_BottomHeightVariabilityLabel, new GridBagConstraints(col, row, 1, 1, 0.3,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
			panel.add(m_BottomHeightVariabilitySpinner, new GridBagConstraints(col + 1, row, 1, 1,
					0.3, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets + 4), 0, 0));
			panel.add(_micrometersLabel(), new GridBagConstraints(col + 2, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
			row++;

			// WELL VOLUME parameter
			panel.add(m_WellVolumeLabel, new GridBagConstraints(col, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
			panel.add(m_WellVolumeSpinner, new GridBagConstraints(col + 1, row, 1, 1, 0.3,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets + 4), 0, 0));
			panel.add(_microlitersLabel(), new GridBagConstraints(col + 2, row, 1, 1, 0.3,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
			row++;

			// spacer
			JLabel nice2 = new JLabel(" ", JLabel.RIGHT);
			panel.add(nice2, new GridBagConstraints(col, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(topInsets,
							leftInsets, bottomInsets, rightInsets), 0, 0));
			panel.add(nice2, new GridBagConstraints(col + 1, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(topInsets,
							leftInsets, bottomInsets, rightInsets), 0, 0));
			row++;
			
			// plastic or glass radio buttons
			panel.add(m_BottomInterfaceLabel, new GridBagConstraints(col, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(topInsets,
							leftInsets, bottomInsets, rightInsets), 0, 0));
			// Plastic sits beside the "Substrate material" label and Glass sits one row below it
			// in the same column.
			panel.add(m_PlasticRadioButton, new GridBagConstraints(col + 1, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(topInsets,
							leftInsets, bottomInsets, rightInsets), 0, 0));
			row++;

			panel.add(m_GlassRadioButton, new GridBagConstraints(col + 1, row, 1, 1, 0.3, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(topInsets,
							leftInsets, bottomInsets, rightInsets), 0, 0));

			// Well Layout panel.
			wellLayoutPanel.setLayout(new GridBagLayout());
			wellLayoutPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder("Well Layout"), BorderFactory.createEmptyBorder()));
			{
				// The counters and insets are reset for the Well Layout grid. The bottom inset of
				// 5 and left/top insets of 1 set here are still in effect for the Well Parameters
				// icon and the Well Offset panel further down.
				col = 0;
				row = 0;

				topInsets = 1;
				bottomInsets = 5;
				leftInsets = 1;
				rightInsets = 10;

				// The "Interval" heading sits in column 3, directly above the row and column
				// interval spinners.
				wellLayoutPanel.add(m_IntervalLabel, new GridBagConstraints(col + 3, row, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								topInsets, leftInsets, bottomInsets, 1), 0, 0));

				row++;
				
				// The layout picture spans the Rows and Columns lines (gridheight 2) and gets 20
				// pixels of extra internal height.
				wellLayoutPanel.add(m_WellLayoutIconLabel, new GridBagConstraints(col, row, 1, 2,
						0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								topInsets, leftInsets, bottomInsets, rightInsets), 0, 20));

				wellLayoutPanel.add(m_RowsLabel, new GridBagConstraints(col + 1, row, 1, 1, 0.0,
						0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
				wellLayoutPanel.add(m_RowSpinner, new GridBagConstraints(col + 2, row, 1, 1, 0.0,
						0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));

				wellLayoutPanel.add(m_RowIntervalSpinner, new GridBagConstraints(col + 3, row, 1,
						1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
				
				wellLayoutPanel.add(_millimetersLabel(), new GridBagConstraints(col + 4, row, 1,
						1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(topInsets, leftInsets, bottomInsets, leftInsets), 0, 0));
				row++;
				
				wellLayoutPanel.add(m_ColumnLabel, new GridBagConstraints(col + 1, row, 1, 1, 0.0,
						0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
				wellLayoutPanel.add(m_ColumnSpinner, new GridBagConstraints(col + 2, row, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));

				wellLayoutPanel.add(m_ColumnIntervalSpinner, new GridBagConstraints(col + 3, row,
						1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(topInsets, leftInsets, bottomInsets, rightInsets), 0, 0));
				
				wellLayoutPanel.add(_millimetersLabel(), new GridBagConstraints(col + 4, row, 1,
						1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(topInsets, leftInsets, bottomInsets, leftInsets), 0, 0));
			}

			// Well Parameters panel.
			wellParametersPanel.setLayout(new GridBagLayout());
			// Well Parameters has the two shape radio buttons in row 0 and a sub-panel in row 1
			// spanning both columns. The sub-panel holds the icon, then Width and Height with
			// their spinners and mm labels.
			wellParametersPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder("Well Parameters"), BorderFactory.createEmptyBorder()));

			int typeCol = 0;
			int typeRow = 0;
			col = typeRow;
			row = typeRow;

			wellParametersPanel.add(m_RoundRadioButton, new GridBagConstraints(typeCol, typeRow,
					1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
							1, 1, 1, 1), 0, 0));
			wellParametersPanel.add(m_SquareRadioButton, new GridBagConstraints(typeCol + 1,
					typeRow, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(1, 1, 1, 1), 0, 0));

			typeRow += 1;

			subPanel = new JPanel();
			subPanel.setLayout(new GridBagLayout());
			{
				// The shape icon spans both the Width and Height lines.
				subPanel.add(m_WellParametersIconLabel, new GridBagConstraints(col, row, 1, 2,
						0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(1, 1, bottomInsets, 5), 0, 0));
				col += 1;
				subPanel.add(m_WellParametersWidthLabel, new GridBagConstraints(col, row, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								1, 1, 1, 5), 0, 0));
				col += 1;
				subPanel.add(m_WellParametersWidthSpinner, new GridBagConstraints(col, row, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								1, 1, 1, 5), 0, 0));
				col += 1;

				subPanel.add(_millimetersLabel(), new GridBagConstraints(col, row, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1),
						0, 0));
				// Column resets to 1, not 0, so Height lines up under Width to the right of the
				// two-row icon.
				col = 1;
				row += 1;
				subPanel.add(m_WellParametersHeightLabel, new GridBagConstraints(col, row, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								1, 1, 1, 5), 0, 0));
				col += 1;
				subPanel.add(m_WellParametersHeightSpinner, new GridBagConstraints(col, row, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								1, 1, 1, 5), 0, 0));
				col += 1;
				subPanel.add(m_WellParametersHeightMMLabel, new GridBagConstraints(col, row, 1, 1,
						0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
								1, 1, 1, 1), 0, 0));

			}
			wellParametersPanel.add(subPanel, new GridBagConstraints(0, typeRow, 2, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 5), 0,
					0));

			wellOffsetPanel.setLayout(new GridBagLayout());
			wellOffsetPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
					.createTitledBorder("Well Offset"), BorderFactory.createEmptyBorder()));
			wellOffsetPanel
					.setToolTipText("The X, Y distances between the edge of the plate and the center of the upper left well.");

			col = 0;
			row = 0;

			// The offsets form a staircase. The horizontal spinner and its unit take row 0 from
			// column 0, and row 1 has the offset picture in column 0 with the vertical spinner and
			// its unit to its right.
			wellOffsetPanel.add(m_WellParametersOffsetHorizontalSpinner, new GridBagConstraints(
					col + 0, row, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(topInsets, leftInsets, 5, 5), 0, 0));

			wellOffsetPanel.add(_millimetersLabel(), new GridBagConstraints(col + 1, row, 1, 1,
					0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(
							topInsets, leftInsets, 5, 1), 0, 0));

			row += 1;
			wellOffsetPanel.add(m_WellOffsetIconLabel, new GridBagConstraints(col, row, 1, 1,
					0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 1, 1, 10), 0,
					0));

			wellOffsetPanel.add(m_WellParametersOffsetVerticalSpinner, new GridBagConstraints(
					col + 1, row, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, leftInsets, 1, 5), 0, 0));

			wellOffsetPanel.add(_millimetersLabel(), new GridBagConstraints(col + 2,
					row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, leftInsets, 1, 1), 0, 0));
		}

		// Apply saves but keeps the dialog open, so further edits can be applied again.
		m_ApplyButton = new JButton("Apply");
		m_ApplyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				_apply(false);
			}
		});

		// OK saves and closes, but only when _apply reaches a dispose; a blank name or a failed
		// save leaves the dialog open.
		m_OKButton = new JButton("OK");
		m_OKButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				_apply(true);
			}
		});

		// Cancel closes without saving, so unapplied edits are lost. Anything already applied
		// stays saved.
		m_CancelButton = new JButton("Cancel");
		m_CancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				dispose();
			}
		});

		m_HelpButton = new JButton("Help");
		m_HelpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				JOptionPane.showMessageDialog((Component) m_ParentFrame, "Not implemented");
			}
		});

		{
			chooserBasicsPanel.setLayout(new GridBagLayout());
			chooserBasicsPanel.add(m_OKButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 10, 10, 1),
					0, 0));
			chooserBasicsPanel.add(m_ApplyButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 10, 10, 10),
					0, 0));
			chooserBasicsPanel.add(m_CancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 10, 10, 1),
					0, 0));
		}
		pack();
		
		// The shape radio listeners act only while this flag is true; it is set only after every
		// control has been built and laid out.
		m_NotifyOtherGuy = true;
	}

	/**
	 * Validates the name, builds a Plate from the controls, and compares it with any existing
	 * user-repository and application copies before writing. dismiss decides whether the dialog
	 * closes after a no-op or a successful save.
	 */
	protected void _apply(boolean dismiss) {
		File 	newFile = null;
		// Trimming makes a whitespace-only name count as empty and get rejected.
		String 	plateName = m_PlateNameTextField.getText().trim();
		if ( plateName == null || plateName.equals("") ) {
			JOptionPane.showMessageDialog( null, "Specify a plate name", 
					"Plate Name Required", JOptionPane.WARNING_MESSAGE );
			return;
		}

		Plate newPlate = _populatePlateObject();
		try {
			// The user-repository copy already matches the edits exactly, so nothing is written
			// and no refresh event is sent.
			File testFile = PlateConfig.asUserFile( new File(newPlate.getFileConfiguration()) );
			if ( testFile.exists() && newPlate.equals( PlateConfig.readPlate( testFile, false )) ) {
				if ( dismiss )
					dispose();
				return;
			}
			// The application copy matches the edits, meaning the user has set every value back to
			// the shipped settings.
			testFile = PlateConfig.asApplicationFile( new File(newPlate.getFileConfiguration()) );
			if ( testFile.exists() && newPlate.equals( PlateConfig.readPlate( testFile, false )) ) {
				// A user copy also exists, so accepting means removing the customization. On No, a
				// status message is shown and nothing is written or deleted. On Yes, the file at
				// the plate's configured path is deleted; _populatePlateObject built that path
				// under the user repository.
				if ( PlateConfig.asUserFile( new File(newPlate.getFileConfiguration()) ).exists() ) {
					if ( JOptionPane.showConfirmDialog( null, 
							"<HTML>Update customized settings for:<BR>&nbsp;&nbsp;&nbsp;&nbsp;" + 
							newPlate.getName() + "?", "Confirm Update", 
							JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION ) {
						EventNotifier.getInstance().notifyMainFrameRequest( 
								MainFrameEvent.STATUS_MESSAGE_REQUEST, 
								"Custom plate/slide settings were not saved.", null);
						if ( dismiss )
							dispose();
						return;
					}
					// Yes case
					new File(newPlate.getFileConfiguration()).delete();
					if ( dismiss )
						dispose();
					// The refresh names the application file, because the user copy has just been
					// deleted.
					m_ParentFrame.refresh( testFile, DeviceManagerEvent.DME_PLATE_EDITED );
					return;
				}
				else if ( dismiss )
					dispose();
				// With no user copy to remove, there is nothing to save, so the method only closes
				// when asked.
				return;
			}
		}
		catch ( Throwable tek ) {
			// Keep going
		}

		// Any exception thrown by the comparisons above is swallowed, and the code falls through
		// to a normal save here.
		try
		{
			// The second argument is null only for a new plate whose name differs from the last
			// saved one. For example, a first Apply of "A" (m_SavedName "") passes null, a second
			// Apply of "A" passes newPlate, and renaming to "B" passes null again. Edit mode
			// always passes newPlate.
			newFile = _createDeviceFile( newPlate, (!m_SavedName.equals( plateName ) && 
											m_IsNew) ? null : newPlate );
			if ( newFile != null )
				m_SavedName = plateName;
		}
		catch (Exception E)
		{
			// On failure the error is logged and newFile is cleared, so no refresh happens and the
			// dialog stays open for another try.
			Debug.warn(this, "Error saving the configuration into a file", E);
			newFile = null;
		}

		if (newFile != null)
		{
			// A new plate produces DME_PLATE_ADDED and an edited one DME_PLATE_EDITED; either way
			// the parent rereads newFile.
			m_ParentFrame.refresh( newFile, 
					m_IsNew ? DeviceManagerEvent.DME_PLATE_ADDED : DeviceManagerEvent.DME_PLATE_EDITED );
			if (dismiss) 
				dispose();
		}
	}

	/**
	 * Pushes externally measured bottom values into the spinners and tints each one it changes
	 * with CHANGED_COLOR. Height and thickness use -1 as "leave unchanged", while the variance
	 * skips any negative value.
	 */
	public void setParams(double bottomHeight_mm, double bottomThickness_um, 
			double bottomVariance_um) {
		if (bottomHeight_mm != -1) {
			m_BottomHeightSpinner.getEditor();
			// The argument is scaled by 0.001 before being set, so 1500 becomes 1.5. Because the
			// model enforces limits, the result must fall within the spinner's 0 to 5 range.
			m_BottomHeightSpinner.setValue(bottomHeight_mm * .001 );
			((JSpinner.DefaultEditor)m_BottomHeightSpinner.getEditor()).getTextField().
				setBackground( BoxerConfigConstants.CHANGED_COLOR ); 
		}

		if (bottomThickness_um  != -1) {
			m_BottomThicknessSpinner.setValue( bottomThickness_um);
			((JSpinner.DefaultEditor)m_BottomThicknessSpinner.getEditor()).getTextField().
					setBackground( BoxerConfigConstants.CHANGED_COLOR ); 
		}

		// Unlike the two checks above, any negative variance is skipped, not just -1.
		if (bottomVariance_um >= 0.) {
			m_BottomHeightVariabilitySpinner.getEditor();
			m_BottomHeightVariabilitySpinner.setValue(bottomVariance_um);
			((JSpinner.DefaultEditor)m_BottomHeightVariabilitySpinner.getEditor()).getTextField().
					setBackground( BoxerConfigConstants.CHANGED_COLOR ); 
		}
	}
	
	/**
	 * Loads the layout picture and the round and square pictures for both the well shape and the
	 * well offset panels from classpath resources.
	 */
	protected void _initializeIcons()
	{
		m_WellLayoutIcon = SimpleImageIcon
				.loadImageIcon("/images/pictures/well_layout.gif");
		m_WellOffsetRoundIcon = SimpleImageIcon
				.loadImageIcon("/images/pictures/well_offset_round_resized.gif");
		m_WellOffsetSquareIcon = SimpleImageIcon
				.loadImageIcon("/images/pictures/well_offset_square_resized.gif");
		m_WellRoundIcon = SimpleImageIcon
				.loadImageIcon("/images/pictures/well_round_resized.gif");
		m_WellSquareIcon = SimpleImageIcon
				.loadImageIcon("/images/pictures/well_square_resized.gif");
	}

	/**
	 * Creates the right-aligned captions and their tooltips; each label's text states its unit
	 * only through the unit label placed beside it in the layout.
	 */
	protected void _initializeLabels() {
		m_RowsLabel = new JLabel("Rows: ", JLabel.RIGHT);
		m_RowsLabel
				.setToolTipText("The number of rows of wells within the plate.");

		m_ColumnLabel = new JLabel("Columns: ", JLabel.RIGHT);
		m_ColumnLabel
				.setToolTipText("The number of columns of wells within the plate.");

		m_IntervalLabel = new JLabel("Interval", JLabel.CENTER);
		m_IntervalLabel.setToolTipText("The spacing between adjacent wells.");

		// Device management specific labels.
		m_PlateNameLabel = new JLabel("Plate name: ", JLabel.RIGHT);
		m_PlateNameLabel.setToolTipText( "The name of the plate that will " +
				"be shown in the list of available plates.");
		
		m_PlateHeightLabel = new JLabel("Plate height: ", JLabel.RIGHT);
		m_PlateHeightLabel.setToolTipText( "The overall height of the plate.");
		
		m_PlateBottomThicknessLabel = new JLabel("Bottom thickness: ", JLabel.RIGHT);
		m_PlateBottomThicknessLabel.setToolTipText( "The thickness of the imaging substrate, " +
				"in microns.");

		m_BottomHeightLabel = new JLabel("Bottom height: ", JLabel.RIGHT);
		m_BottomHeightLabel.setToolTipText( "The nominal Z position of the underside " +
				"of the imaging substrate. The lowest surface on the plate is defined to be zero.");

		m_BottomHeightVariabilityLabel = new JLabel("Bottom height variability: ", JLabel.RIGHT);
		m_BottomHeightVariabilityLabel.setToolTipText( "The variability of the bottom height. " +
				"Use this setting to increase the LAF scan range. " +
				"Avoid using values larger than the objective lens working-distance.");

		m_BottomInterfaceLabel = new JLabel("Substrate material: ", JLabel.RIGHT);
		m_BottomInterfaceLabel.setToolTipText( "The transparent material used as the " +
				"imaging substrate (i.e. the bottom of the well).");

		m_WellVolumeLabel = new JLabel("Well volume: ", JLabel.RIGHT);
	}

	/**
	 * Builds every control, seeding each from m_Plate when present and from fixed defaults
	 * otherwise. It ends by creating the slide sketch and applying the initial shape. The spinners
	 * all enforce their limits, so a plate value outside a range is checked against the model's
	 * bounds.
	 */
	protected void _initializeComponents() {
		m_RoundRadioButton = new JRadioButton("Round");
		m_RoundRadioButton.setEnabled(true);
		// A user click swaps both shape icons and reapplies the shape through _setSquareRound, but
		// only once m_NotifyOtherGuy is true.
		m_RoundRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( m_NotifyOtherGuy ) {
					m_WellParametersIconLabel.setIcon(m_WellRoundIcon);
					m_WellOffsetIconLabel.setIcon(m_WellOffsetRoundIcon);
					_setSquareRound( true );
				}
			}
		});

		m_SquareRadioButton = new JRadioButton("Rectangular");
		m_SquareRadioButton.setEnabled(true);
		m_SquareRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if ( m_NotifyOtherGuy ) {
					m_WellParametersIconLabel.setIcon(m_WellSquareIcon);
					m_WellOffsetIconLabel.setIcon(m_WellOffsetSquareIcon);
					_setSquareRound( false );
				}
			}
		});
		m_RoundSquareGroup = new ButtonGroup();
		m_RoundSquareGroup.add(m_RoundRadioButton);
		m_RoundSquareGroup.add(m_SquareRadioButton);
		// The shape defaults to round. Only a stored "Square" (any case) turns it off, so a plate
		// with an empty or unknown shape selects neither button yet is still treated as round.
		boolean	isSelectedRound = true;
		if ( m_Plate != null ) {
			String 	str = m_Plate.getWellParametersShape();
			if(str != null && str.length() > 0) {
				if ( str.equalsIgnoreCase( "Round" ) )
					m_RoundRadioButton.setSelected(true);
				else if ( str.equalsIgnoreCase( "Square" ) ) {
					m_SquareRadioButton.setSelected(true);
					isSelectedRound = false;
				}
			}
		} else {
			m_RoundRadioButton.setSelected(true);
		}

		// Set for fun boxes some default sizes.
		Dimension numbersize = new Dimension( 70, UIUtility.getDefaultWidgetHeight());

		// Every numeric spinner gets the same 70-pixel width at the default widget height, set as
		// minimum, preferred and maximum size. The well width runs from 0.05 to 125 mm in 0.05
		// steps and shows three decimals.
		double 	indexvalWW = m_Plate != null ? m_Plate.getWellParametersWidth_MM() : 1.; 
		m_WellParametersWidthSpinner = new BoxerNumberSpinner(
				new BoxerSpinnerNumberModel( indexvalWW, 
						0.05, 125., 0.05));
		m_WellParametersWidthSpinner.enforceLimits(true);

		// This formatter instance is shared by the well width and well height spinners, and its
		// Double value class keeps the model values readable as Double in _populatePlateObject.
		NumberFormatter wellWidthDisplayFormatter = new NumberFormatter(
				new DecimalFormat("#0.000"));
		wellWidthDisplayFormatter.setValueClass(Double.class);
		m_WellParametersWidthSpinner
				.setNumberFormatter(new DefaultFormatterFactory(
						wellWidthDisplayFormatter));
		m_WellParametersWidthSpinner.setMaximumSize(numbersize);
		m_WellParametersWidthSpinner.setMinimumSize(numbersize);
		m_WellParametersWidthSpinner.setPreferredSize(numbersize);

		// The well height uses the same step and format as the width but caps at 80 mm.
		indexvalWW = m_Plate != null ? m_Plate.getWellParametersHeight_MM() : 1.; 
		m_WellParametersHeightSpinner = new BoxerNumberSpinner(
				new BoxerSpinnerNumberModel( indexvalWW, 0.05, 80., 0.05));
		m_WellParametersHeightSpinner.enforceLimits(true);
		m_WellParametersHeightSpinner
				.setNumberFormatter(new DefaultFormatterFactory(
						wellWidthDisplayFormatter));
		m_WellParametersHeightSpinner.setMaximumSize(numbersize);
		m_WellParametersHeightSpinner.setMinimumSize(numbersize);
		m_WellParametersHeightSpinner.setPreferredSize(numbersize);

		// Rows and columns are whole counts from 1 to 150. The formatter still uses Double, which
		// is why _populatePlateObject reads them as Number and takes intValue.
		int		rows = m_Plate != null ? m_Plate.getRows() : 1; 
		m_RowSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(rows,
				1, 150, 1));
		m_RowSpinner.enforceLimits(true);
		m_RowSpinner.setSmallIncrement(1);

		NumberFormatter rowValueFormatter = new NumberFormatter(
				new DecimalFormat("#0"));
		rowValueFormatter.setValueClass(Double.class);
		m_RowSpinner.setNumberFormatter(new DefaultFormatterFactory(
				rowValueFormatter));
		m_RowSpinner.setPreferredSize(numbersize);
		m_RowSpinner.setMinimumSize(numbersize);
		m_RowSpinner.setMaximumSize(numbersize);

		// Columns mirror the row spinner's range, step and format.
		int		cols = m_Plate != null ? m_Plate.getColumns() : 1; 
		m_ColumnSpinner = new BoxerNumberSpinner(new BoxerSpinnerNumberModel(
				cols, 1, 150, 1));
		m_ColumnSpinner.enforceLimits(true);
		m_ColumnSpinner.setSmallIncrement(1);

		NumberFormatter colValueFormatter = new NumberFormatter(new DecimalFormat(
				"#0"));
		colValueFormatter.setValueClass(Double.class);
		m_ColumnSpinner.setNumberFormatter(new DefaultFormatterFactory(
				colValueFormatter));
		m_ColumnSpinner.setPreferredSize(numbersize);
		m_ColumnSpinner.setMinimumSize(numbersize);
		m_ColumnSpinner.setMaximumSize(numbersize);

		m_WellParametersWidthLabel = new JLabel("Width:");
		m_WellParametersHeightLabel = new JLabel("Height:");

		// For well interval
		if ( m_Plate == null )
			m_RowIntervalSpinner = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel( 1., 0.,
							100., 0.1));
		else
			m_RowIntervalSpinner = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel( m_Plate.getWellSpacingVertical_MM(), 0.,
							100., 0.1));

		// The row interval, seeded from the vertical well spacing, and the column interval below,
		// seeded from the horizontal spacing, both run 0 to 100 mm in 0.1 steps with two decimals;
		// without a plate each starts at 1.
		m_RowIntervalSpinner.enforceLimits(true);

		NumberFormatter wellValueFormatter = new NumberFormatter(
				new DecimalFormat("#0.00"));
		wellValueFormatter.setValueClass(Double.class);
		m_RowIntervalSpinner
				.setNumberFormatter(new DefaultFormatterFactory(
						wellValueFormatter));
		m_RowIntervalSpinner.setPreferredSize(numbersize);
		m_RowIntervalSpinner.setMinimumSize(numbersize);
		m_RowIntervalSpinner.setMaximumSize(numbersize);

		if ( m_Plate == null )
			m_ColumnIntervalSpinner = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel( 1., 0., 100., 0.1 ));
		else
			m_ColumnIntervalSpinner = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel( m_Plate.getWellSpacingHorizontal_MM(), 0., 100., 0.1 ));
		m_ColumnIntervalSpinner.enforceLimits(true);
		NumberFormatter columnIntervalFormatter = new NumberFormatter(
				new DecimalFormat("#0.00"));
		columnIntervalFormatter.setValueClass(Double.class);
		m_ColumnIntervalSpinner
				.setNumberFormatter(new DefaultFormatterFactory(
						columnIntervalFormatter));
		m_ColumnIntervalSpinner.setPreferredSize(numbersize);
		m_ColumnIntervalSpinner.setMinimumSize(numbersize);
		m_ColumnIntervalSpinner.setMaximumSize(numbersize);

		// plate dimensions	
		double 	plateHeight = m_Plate != null ? m_Plate.getPlateHeight_mm() : 1.; 
		// The plate height runs 1 to 20.27 mm in steps of 1 and starts at 1 without a plate.
		m_PlateHeightSpinner = new BoxerNumberSpinner(
				new BoxerSpinnerNumberModel(plateHeight, 1., 20.27, 1.));
		m_PlateHeightSpinner.enforceLimits(true);
		NumberFormatter plateHeightFormatter = new NumberFormatter(
				new DecimalFormat("#0.00"));
		plateHeightFormatter.setValueClass(Double.class);
		m_PlateHeightSpinner.setNumberFormatter(new DefaultFormatterFactory(
				plateHeightFormatter));
		m_PlateHeightSpinner.setPreferredSize(numbersize);
		m_PlateHeightSpinner.setMinimumSize(numbersize);
		m_PlateHeightSpinner.setMaximumSize(numbersize);
		
		// The bottom thickness starts at 300 um without a plate and runs 1 to 2500. The arrow step
		// is 10, with a separate small increment of 1.
		double	thickness = m_Plate != null ? m_Plate.getBottomThickness_um() : 300.; 
		m_BottomThicknessSpinner = new BoxerNumberSpinner(
				new BoxerSpinnerNumberModel( thickness, 1., 2500., 10.));
		m_BottomThicknessSpinner.enforceLimits(true);
		m_BottomThicknessSpinner.setSmallIncrement(1);
		NumberFormatter thicknessFormatter = new NumberFormatter(
				new DecimalFormat("#0"));
		thicknessFormatter.setValueClass(Double.class);
		m_BottomThicknessSpinner.setNumberFormatter(new DefaultFormatterFactory(
				thicknessFormatter));
		m_BottomThicknessSpinner.setPreferredSize(numbersize);
		m_BottomThicknessSpinner.setMinimumSize(numbersize);
		m_BottomThicknessSpinner.setMaximumSize(numbersize);
		
		// The bottom height runs 0 to 5 mm in 0.1 steps with three decimals, which is the range
		// setParams must land in after its scaling.
		double	bottomZ = m_Plate != null ? m_Plate.getBottomHeight_mm() : 1.; 
		m_BottomHeightSpinner = new BoxerNumberSpinner(
				new BoxerSpinnerNumberModel( bottomZ, 0., 5., 0.1));
		m_BottomHeightSpinner.enforceLimits(true);
		NumberFormatter bottomZFormatter = new NumberFormatter(
				new DecimalFormat("#0.000"));
		bottomZFormatter.setValueClass(Double.class);
		m_BottomHeightSpinner.setNumberFormatter(new DefaultFormatterFactory(
				bottomZFormatter));
		m_BottomHeightSpinner.setPreferredSize(numbersize);
		m_BottomHeightSpinner.setMinimumSize(numbersize);
		m_BottomHeightSpinner.setMaximumSize(numbersize);
		
		// The bottom height variability runs 0 to 150 um in steps of 1, shown with one decimal,
		// and starts at 0 without a plate.
		double	laf = m_Plate != null ? m_Plate.getBottomHeightVariability_um() : 0.; 
		m_BottomHeightVariabilitySpinner = new BoxerNumberSpinner(
				new BoxerSpinnerNumberModel( laf, 0., 150., 1.));
		m_BottomHeightVariabilitySpinner.enforceLimits(true);
		NumberFormatter LAFFormatter = new NumberFormatter(
				new DecimalFormat("#0.0"));
		LAFFormatter.setValueClass(Double.class);
		m_BottomHeightVariabilitySpinner.setNumberFormatter(new DefaultFormatterFactory(
				LAFFormatter));
		m_BottomHeightVariabilitySpinner.setPreferredSize(numbersize);
		m_BottomHeightVariabilitySpinner.setMinimumSize(numbersize);
		m_BottomHeightVariabilitySpinner.setMaximumSize(numbersize);
		
		// The well volume runs 1 to 16800 ul in steps of 1 and starts at 1 without a plate.
		double	volume = m_Plate != null ? m_Plate.getWellVolume_ul() : 1.; 
		m_WellVolumeSpinner = new BoxerNumberSpinner(
				new BoxerSpinnerNumberModel( volume, 1., 16800., 1.));
		m_WellVolumeSpinner.enforceLimits(true);
		NumberFormatter volumeFormatter = new NumberFormatter(
				new DecimalFormat("#0.00"));
		volumeFormatter.setValueClass(Double.class);
		m_WellVolumeSpinner.setNumberFormatter(new DefaultFormatterFactory(
				volumeFormatter));
		m_WellVolumeSpinner.setPreferredSize(numbersize);
		m_WellVolumeSpinner.setMinimumSize(numbersize);
		m_WellVolumeSpinner.setMaximumSize(numbersize);
		
		// Well offsets
		if ( m_Plate == null )
			m_WellParametersOffsetHorizontalSpinner = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel( 1., 1., 100., 0.1));
		else
			m_WellParametersOffsetHorizontalSpinner = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel( m_Plate.getTopLeftWellCenterOffsetHorizontal_MM(), 1., 100., 1.));
		// Both offsets have a lower bound of 1 mm, not 0. Their arrow step is 0.1 when there is no
		// plate and 1 when seeded from a plate.
		m_WellParametersOffsetHorizontalSpinner.enforceLimits(true);

		NumberFormatter interWellValueFormatter = new NumberFormatter(
				new DecimalFormat("#0.00"));
		interWellValueFormatter.setValueClass(Double.class);
		m_WellParametersOffsetHorizontalSpinner
				.setNumberFormatter(new DefaultFormatterFactory(
						interWellValueFormatter));
		m_WellParametersOffsetHorizontalSpinner.setPreferredSize(numbersize);
		m_WellParametersOffsetHorizontalSpinner.setMinimumSize(numbersize);
		m_WellParametersOffsetHorizontalSpinner.setMaximumSize(numbersize);

		if ( m_Plate == null )
			m_WellParametersOffsetVerticalSpinner = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel( 1., 1., 100., 0.1));
		else
			m_WellParametersOffsetVerticalSpinner = new BoxerNumberSpinner(
					new BoxerSpinnerNumberModel( m_Plate.getTopLeftWellCenterOffsetVertical_MM(), 1., 100., 1.));

		m_WellParametersOffsetVerticalSpinner.enforceLimits(true);
		NumberFormatter verticalOffsetFormatter = new NumberFormatter(
				new DecimalFormat("#0.00"));
		verticalOffsetFormatter.setValueClass(Double.class);
		m_WellParametersOffsetVerticalSpinner
				.setNumberFormatter(new DefaultFormatterFactory(
						verticalOffsetFormatter));
		m_WellParametersOffsetVerticalSpinner.setPreferredSize(numbersize);
		m_WellParametersOffsetVerticalSpinner.setMinimumSize(numbersize);
		m_WellParametersOffsetVerticalSpinner.setMaximumSize(numbersize);

		// plate name
		m_PlateNameTextField = m_Plate != null ? 
					new JTextField( m_Plate.getName() ) : new JTextField();
		// Only a new plate may be named; an edited plate's name is fixed because its file path
		// comes from m_OrigName.
		if ( !m_IsNew )
			m_PlateNameTextField.setEditable( false );

        // Plastic is preselected only when there is no plate. With a plate, the stored material
        // (any case) chooses the button, and an empty or unknown value leaves both unselected.
        m_PlasticRadioButton = new JRadioButton("Plastic");
        if ( m_Plate == null )
        	m_PlasticRadioButton.setSelected(true);
        m_PlasticRadioButton.setEnabled(true);
        m_PlasticRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if ( m_NotifyOtherGuy ) {
            		
            	}
            }
        });

        m_GlassRadioButton = new JRadioButton("Glass");
        m_GlassRadioButton.setEnabled(true);
        m_GlassRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	if ( m_NotifyOtherGuy ) {
            		
            	}
            }
        });
        m_PlasticGlassGroup = new ButtonGroup();
        m_PlasticGlassGroup.add(m_PlasticRadioButton);
        m_PlasticGlassGroup.add(m_GlassRadioButton);
        if ( m_Plate != null ) {
	        String 	str = m_Plate.getSubstrateMaterial();
			if( str != null && str.length() > 0 ) {
				if ( str.equalsIgnoreCase( "Plastic" ) )
					m_PlasticRadioButton.setSelected(true);
				else if ( str.equalsIgnoreCase( "Glass" ) )
					m_GlassRadioButton.setSelected(true);
			}
        } 
        
		// The Height row gets its own mm label because it is placed in the Well Parameters
		// sub-panel after this method returns.
		m_WellParametersHeightMMLabel = _millimetersLabel();
		m_WellLayoutIconLabel = new JLabel();
		m_WellLayoutIconLabel.setIcon(m_WellLayoutIcon);

		m_WellParametersIconLabel = new JLabel();
		m_WellOffsetIconLabel = new JLabel();

		// The icons follow whichever shape button ended up selected, falling back to the round
		// pictures when neither is.
		if ( m_RoundRadioButton.isSelected() ) {
			m_WellParametersIconLabel.setIcon(m_WellRoundIcon);
			m_WellOffsetIconLabel.setIcon(m_WellOffsetRoundIcon);
		} else if ( m_SquareRadioButton.isSelected() ) {
			m_WellParametersIconLabel.setIcon(m_WellSquareIcon);
			m_WellOffsetIconLabel.setIcon(m_WellOffsetSquareIcon);
		} else {
			m_WellParametersIconLabel.setIcon(m_WellRoundIcon);
			m_WellOffsetIconLabel.setIcon(m_WellOffsetRoundIcon);
		}
 		// The sketch is created last, after all spinners exist, and _setSquareRound is then
 		// applied with the shape decided above.
 		m_SlideSketch = new SlideSketch();
		m_SlideSketch.addListeners();
		_setSquareRound( isSelectedRound );
	}

	/**
	 * Builds a new Plate purely from the current control values and a file path derived from
	 * m_OrigName. It never modifies m_Plate, which _apply relies on when comparing against saved
	 * files.
	 */
	protected Plate _populatePlateObject() {
		Plate newPlate = new Plate( null );

		newPlate.setName( m_PlateNameTextField.getText().trim() );
		// For a new plate m_OrigName is filled from the first name typed. Because it is filled
		// only when null or empty, a later rename in the same dialog keeps the earlier file name.
		if ( m_OrigName == null || m_OrigName.isEmpty() )
			m_OrigName = Unicode.encode( newPlate.getName() );
		
		// Only the last path component of m_OrigName is kept and placed in the user repository.
		// For example, m_OrigName "MyPlate" gives the user repository path, a separator and
		// "MyPlate", followed by XPLT_SUFFIX.
		String newVal = PlateConfig.getUserRepositoryPath() + File.separator +
							 new File( m_OrigName ).getName();
		if ( !newVal.endsWith( ProtocolConfigConstants.XPLT_SUFFIX ) )
			newVal += ProtocolConfigConstants.XPLT_SUFFIX;
		newPlate.setFileConfiguration( newVal );

		// These casts assume the models hold Double values, as the formatters' Double value class
		// arranges; any other Number type would throw ClassCastException.
		newPlate.setPlateHeight_mm( (Double)m_PlateHeightSpinner.getModel().getValue() );
		newPlate.setBottomThickness_um( (Double)m_BottomThicknessSpinner.getModel().getValue() );
		newPlate.setBottomHeight_mm( (Double)m_BottomHeightSpinner.getModel().getValue() );
		newPlate.setBottomHeightVariability_um( (Double)m_BottomHeightVariabilitySpinner.getModel().getValue() );
		// If neither material button is selected, the material becomes null for a plate-based
		// dialog and "Plastic" when there was no plate.
		String 	myval = m_Plate != null ? null : new String( "Plastic" );
		newPlate.setSubstrateMaterial( m_PlasticRadioButton.isSelected() ? 
						new String( "Plastic" ) : m_GlassRadioButton.isSelected() ?
								new String( "Glass" ) : myval );
		newPlate.setWellVolume_ul( (Double)m_WellVolumeSpinner.getModel().getValue() );
		
		// Rows and columns are read as Number and truncated with intValue, since their models hold
		// Double.
		newPlate.setRows(((Number) m_RowSpinner.getModel().getValue()).intValue());
		
		newPlate.setColumns(((Number) m_ColumnSpinner.getModel().getValue()).intValue());
		
		// The shape follows the same fallback: null when a plate existed and neither button is
		// selected, otherwise "Round".
		myval = m_Plate != null ? null : "Round";
		newPlate.setWellParametersShape( m_RoundRadioButton.isSelected() ? "Round"
				: m_SquareRadioButton.isSelected() ? "Square" : myval);
		newPlate.setWellParametersWidth_MM( (Double)m_WellParametersWidthSpinner
				.getModel().getValue());
		newPlate.setWellParametersHeight_MM( (Double)m_WellParametersHeightSpinner
				.getModel().getValue());
		
		newPlate.setTopLeftWellCenterOffsetHorizontal_MM(
				(Double)m_WellParametersOffsetHorizontalSpinner.getModel()
						.getValue());
		
		newPlate.setTopLeftWellCenterOffsetVertical_MM((Double)m_WellParametersOffsetVerticalSpinner
						.getModel().getValue());
		
		// The column interval spinner maps to horizontal spacing and the row interval spinner to
		// vertical spacing, matching how they were seeded.
		newPlate.setWellSpacingHorizontal_MM((Double)m_ColumnIntervalSpinner.getModel()
						.getValue());
		
		newPlate.setWellSpacingVertical_MM( (Double)m_RowIntervalSpinner.getModel().getValue());

		return newPlate;
	}
}
