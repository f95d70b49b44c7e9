/*
 * Lets the user pick a plate or slide type for the current acquisition protocol from a combo box,
 * and shows the chosen device's properties as read-only name/value rows in a table. Events about
 * the current protocol or its device start the refresh. The refresh rebuilds a plate-type config
 * from the combo selection, broadcasts it to plate views, refreshes the liquid handling card and
 * reloads the table from the protocol's device. retrieveProtocolInfoFromGui writes the combo
 * selection back into the protocol, so the table and the published config can describe different
 * devices until that call runs. An Edit Plate button opens the device manager editor, and a laser
 * autofocus verify button exists only when the application has laser AF.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.config.devicemanager.DeviceWrapper;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.DeviceEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateViewEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.ui.actions.devicemanager.DeviceManagerActions;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.components.userdefined.PlatesAndSlidesComboBox;
import com.api.applications.boxer.ui.components.userdefined.VerifyButton;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.devicemanager.DeviceManagerDialog;
import com.api.applications.boxer.ui.frames.devicemanager.IDeviceManagerUI;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ScanSetupInfo;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ToolTipManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 *
 * Panel showing the information related to the plate with functionality to change plates
 *
 */
public class PlateSlideSelectionCardPanel extends ProtocolEditorWizardCard implements
		CurrentProtocolListener,  DeviceListener {

	private static final long serialVersionUID = -775432797018078413L;

	/**
	 * Holds the selectable types; any non-null selection is cast to DeviceWrapper when it is read
	 * back.
	 */
	private PlatesAndSlidesComboBox m_DeviceNameComboBox;
	private final JTable m_PlateTable;
	private final PlateTableModel m_TableModel;
	/**
	 * Stays null when the application has no laser autofocus, so every use checks for null;
	 * otherwise the table model enables it when a device is shown and disables it when rows are
	 * cleared.
	 */
	private ActionButton m_VerifyButton = null;
	/**
	 * Null until the first plate-type notification; afterwards it is the config last published to
	 * the plate views.
	 */
	PlateTypeConfigInfo m_CurrentSelectedPlateTypeConfigInfo;
	private JButton m_EditPlateButton;

	/**
	 * Creates a new instance of PlateSlideSelectionCardPanel
	 * 
	 * @param mainFrame
	 *            the parent main frame, interested in the changes triggered in this class
	 * @param wizardUI
	 *            the parent wizard Frame
	 * @param cardName
	 *            the name of this card
	 */
	public PlateSlideSelectionCardPanel(BoxerAppWindow mainFrame, IProtocolEditorWizardUI wizardUI, String cardName) {
		super(mainFrame, wizardUI, cardName);
		m_Description = "Specify the plate or slide type.";
		// Runs after m_Description is set so the card shows this description.
		updateTitleAndDescription();
		
		// Must run before the layout below, which adds the combo box and buttons that initGUI
		// creates.
		initGUI();
		// The model constructor already loads the current protocol's device, so the table starts
		// filled when a protocol exists; initGUI has set m_VerifyButton by now, so the model can
		// enable it.
		m_TableModel = new PlateTableModel();
		m_PlateTable = new JTable(m_TableModel);
		m_PlateTable.getTableHeader().setReorderingAllowed(false);
		// make tooltips disappear from the table and its column headers
		ToolTipManager.sharedInstance().unregisterComponent(
				m_PlateTable);
		ToolTipManager.sharedInstance().unregisterComponent(
				m_PlateTable.getTableHeader());
		JScrollPane plateSp = new JScrollPane(m_PlateTable);
		plateSp.setPreferredSize(PLATE_INFO_TABLE_DIMENSIONS_SDI);
		plateSp.setMaximumSize(PLATE_INFO_TABLE_DIMENSIONS_SDI);

		JPanel controlsPanel = new JPanel();
		
		this.add(controlsPanel, BorderLayout.CENTER);
		controlsPanel.setLayout(new GridBagLayout());
		
		int row=0;
		// Row 0 holds the label in column 0, the combo box across columns 1 and 2, Edit Plate in
		// column 3 and the optional verify button in column 4; row 1 holds the table across all
		// five columns and takes the extra vertical space.
		controlsPanel.add(m_EditPlateButton, new GridBagConstraints(3, row, 1, 1, 0.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		if(m_VerifyButton != null){
			controlsPanel.add(m_VerifyButton,new GridBagConstraints(4, row, 1, 1, 0.0,0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		}
		JLabel label = new JLabel("Plate/Slide Type: ", JLabel.RIGHT);
		label.setToolTipText("Select a plate or slide type from the list. To create new types or modify existing types, use the Plate/Slide Manager");

		controlsPanel.add(label, new GridBagConstraints(0, row, 1, 1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		controlsPanel.add(m_DeviceNameComboBox, new GridBagConstraints(1, row, 2, 1, 0.0,0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		row++;
		controlsPanel.add(plateSp, new GridBagConstraints(0, row, 5, 1, 0.0,1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		
		// Registered only after all components exist, so no event handler can reach the combo box
		// or table before they are created.
		EventNotifier.getInstance().addPropertyListener(
				EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(
				EventNotifier.DEVICE_PROPERTY, this);
	}

	/**
	 * Two-column read-only model whose rows are String pairs of label and formatted value;
	 * loadData appends rows for the current protocol's device and removeAll clears them, so a
	 * refresh must call removeAll first or the rows repeat.
	 */
	private class PlateTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -8562679072584451784L;
		private final String[] m_ColumnNames = { "", "" };
		private final int m_Cols = m_ColumnNames.length;
		private final Vector data = new Vector();

		public PlateTableModel() {
			loadData();
		}

		public int getColumnCount() {
			return m_Cols;
		}

		public int getRowCount() {
			return data.size();
		}

		public String getColumnName(int columnIndex) {
			// Neither column returns a name, so the header carries no text.
			return null;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Each row is a String[2]; a row index past the vector's size throws from elementAt.
			String[] sa = (String[]) data.elementAt(rowIndex);
			return (sa[columnIndex]);
		}

		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * Only appends rows, and does nothing when there is no current protocol or it has no
		 * device.
		 */
		public void loadData() {
			AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();			
			if (protocol != null) {			
				showFromRepository(protocol.getDevice());
			}

		} // end loadData

		/**
		 * Disabling verify here pairs with showFromRepository re-enabling it, so the button is on
		 * only while a device has been loaded.
		 */
		public void removeAll() {
			if (data != null) {
				data.clear();
				this.fireTableDataChanged();
				if (m_VerifyButton != null) {
					m_VerifyButton.setEnabled(false);
				}
			}
		}

		private void addRow(String name, String value) {
			String[] sa = new String[m_Cols];
			sa[0] = name;
			sa[1] = value;

			data.add(sa);

		}

		/**
		 * Slide is tested before Plate, so a device that is an instance of both gets the slide
		 * rows; a non-null device of neither type adds no rows but still enables the verify
		 * button.
		 */
		private void showFromRepository(IDevice device) {
			if (device != null) {
						try {
							if (device instanceof Slide) {
								Slide plate = (Slide) device;
								addRow("Name", plate.getName());
								// %.0f rounds micrometres to whole numbers and %.2f gives
								// millimetres to two places, e.g. values 1500.0 and 1.5 show as
								// "1500 µm (1.50 mm)".
								addRow("Bottom Height", String.format("%.0f",plate.getBottomHeight_um()) + " " + "\u00b5m"	+ " (" + String.format("%.2f",plate.getBottomHeight_mm())+ " " + "mm"+ ")");
								addRow("Bottom Height Variability", String.format("%.1f",plate.getBottomHeightVariability_um())+ " " + "\u00b5m");
								addRow("Cover Slip Position", plate.getCoverSlipPosition());
								addRow("Cover Slip Thickness", String.format("%.0f",plate.getCoverSlipThickness_um())+ " " + "\u00b5m");
								addRow("Slide Thickness", String.format("%.0f",plate.getSlideThickness_um())+ " " + "\u00b5m");
								addRow("Optical Thickness", String.format("%.0f",plate.getOpticalBottomThickness_um())+" "+"\u00b5m");
								// The millimetre figure is the micrometre focus divided by 1000,
								// e.g. 1523 µm shows as "1523 µm (1.52 mm)".
								addRow("Nominal Focus", String.format("%.0f",plate.calculateNominalFocus_um())+" "+"\u00b5m"+" ("+String.format("%.2f",plate.calculateNominalFocus_um()/1000D)+" mm)");
								// Rows of single spaces act as visual separators between the
								// groups of properties.
								addRow(" ", " ");
								addRow("Rows", String.format("%d",plate.getRows()));
								addRow("Columns", String.format("%d",plate.getColumns()));
								addRow("Sample Holder Type", plate.getSampleHolderType());
								addRow("Substrate Material", plate.getSubstrateMaterial());
								addRow(" ", " ");
								addRow("Sample Area", plate.getWellParametersShape());
								addRow("Sample Width", String.format("%.1f",plate.getWellParametersWidth_MM())+ " " + "mm");
								addRow("Sample Height", String.format("%.1f",plate.getWellParametersHeight_MM())+ " " + "mm");
								addRow("Sub-region Spacing, Hor.", String.format("%.1f",plate.getWellSpacingHorizontal_MM())+ " " + "mm");
								addRow("Sub-region Spacing, Ver.", String.format("%.1f",plate.getWellSpacingVertical_MM())+ " " + "mm");
								addRow("Top Left Center Offset, Hor.", String.format("%.1f",plate.getTopLeftWellCenterOffsetHorizontal_MM())+ " " + "mm");
								addRow("Top Left Center Offset, Ver.", String.format("%.1f",plate.getTopLeftWellCenterOffsetVertical_MM())+ " " + "mm");
							} else if (device instanceof Plate) {
								Plate plate = (Plate) device;
								addRow("Name", plate.getName());
								addRow("Bottom Height", String.format("%.0f",plate.getBottomHeight_um())+ " " + "\u00b5m" + " (" + String.format("%.2f",plate.getBottomHeight_mm())+ " " + "mm"+ ")");
								addRow("Bottom Height Variability", String.format("%.1f",plate.getBottomHeightVariability_um())+ " " + "\u00b5m");								
								addRow("Bottom Thickness", String.format("%.0f",plate.getBottomThickness_um())+ " " + "\u00b5m");
								addRow("Optical Thickness", String.format("%.0f",plate.getOpticalBottomThickness_um())+ " " + "\u00b5m");
								// Computed once and reused for both units.
								double nomFoc = plate.calculateNominalFocus_um();
								addRow("Nominal Focus", String.format("%.0f",nomFoc)+ " " + "\u00b5m"+ " (" + String.format("%.2f",nomFoc/1000D)+ " mm)");
								addRow(" ", " ");
								addRow("Rows", String.format("%d",plate.getRows()));
								addRow("Columns", String.format("%d",plate.getColumns()));
								addRow("Substrate Material", plate.getSubstrateMaterial());
								addRow(" ", " ");
								addRow("Plate Height", String.format("%.1f",plate.getPlateHeight_mm())+ " " + "mm");
								addRow("Well Volume", String.format("%.0f",plate.getWellVolume_ul())+ " " + "\u00b5l");
								addRow("Well Shape", plate.getWellParametersShape());
								addRow("Well Width", String.format("%.1f",plate.getWellParametersWidth_MM())+ " " + "mm");
								addRow("Well Height", String.format("%.1f",plate.getWellParametersHeight_MM())+ " " + "mm");
								addRow("Well Spacing, Hor.", String.format("%.1f",plate.getWellSpacingHorizontal_MM())+ " " + "mm");
								addRow("Well Spacing, Ver.", String.format("%.1f",plate.getWellSpacingVertical_MM())+ " " + "mm");
								addRow("Top Left Well Center Offset, Hor.", String.format("%.1f",plate.getTopLeftWellCenterOffsetHorizontal_MM())+ " " + "mm");
								addRow("Top Left Well Center Offset, Ver.", String.format("%.1f",plate.getTopLeftWellCenterOffsetVertical_MM())+ " " + "mm");
							}
							// Reached only when every row was added without an exception; a
							// failure leaves the button as it was and keeps the rows added so far.
							if (m_VerifyButton != null) {
								m_VerifyButton.setEnabled(true);
							}
						} catch (IllegalArgumentException ex) {
							// String.format failures are IllegalArgumentExceptions, so a bad
							// format lands here and is only logged.
							Debug.warn(this, "LOG: Class Plate illegal argument", ex);
						} catch (SecurityException sex) {
							Debug.warn(this, "LOG: Class Plate security Exception", sex);
						}
			} else {
				// No device: the table stays empty and verify cannot be used.
				if (m_VerifyButton != null) {
					m_VerifyButton.setEnabled(false);
				}
			}
		}
	}

	
	/**
	 * Empty handler; the panel does not react to table model events through it.
	 */
	public void tableChanged(TableModelEvent e) {
		// do nothing
	}

	/**
	 * Does nothing without a current protocol; otherwise republishes the plate config and reloads
	 * the table.
	 */
	@Override
	public void updateGuiInfoFromProtocol() {
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if (protocol != null) {
			_updatePlateInfo(protocol);
		}
	}

	/**
	 * This updates the plate/slide combo box
	 */
	public void updatePlateComboBox() {
		// The combo box rebuilds its own list of plates and slides.
		m_DeviceNameComboBox.updatePlateComboBox();
	}

	/**
	 * Notify that the device is edited (changed) externally
	 */
	public void deviceEdited() {
		// Copies the combo selection into the protocol first, so the republished config and the
		// reloaded table both describe the same device.
		retrieveProtocolInfoFromGui();
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		// A null protocol is tolerated here: the config step does not read it, and the table
		// reload checks for a current protocol itself.
		_updatePlateInfo(protocol);
	}
	

	@Override
	public void retrieveProtocolInfoFromGui() {
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		// With no selection, as after setVisible cleared it or for a device not among the
		// defined plates and slides, the protocol keeps its device.
		if (protocol != null && m_DeviceNameComboBox.getSelectedItem() != null) {
					// The wrapped device replaces the protocol's plate or slide.
					protocol.setPlate(((DeviceWrapper) m_DeviceNameComboBox.getSelectedItem()).getDevice());
		}
	}
	
	/**
	 * Clears the type selection when shown and the current protocol has no device.
	 * 
	 * @param isVisible
	 *            the new visibility status of the panel
	 */
	@Override
	public void setVisible(boolean isVisible)
	{
		// The parent handles visibility in both directions; the selection is touched only when the
		// panel becomes visible.
		super.setVisible(isVisible);
		
		if (isVisible){
			AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
			
			if(currentProtocol!=null){
				if(currentProtocol.getDevice()==null){
					// no device in the protocol yet: clear the selection
					m_DeviceNameComboBox.setSelectedIndex(-1);
				}
			}
		}
	}

	/**
	 * Disables the combo box, the table and the verify button; the Edit Plate button keeps its
	 * state.
	 */
	@Override
	public void lockUI() {
		if (m_VerifyButton != null) {
			m_VerifyButton.setEnabled(false);			
		}
		m_DeviceNameComboBox.setEnabled(false);
		m_PlateTable.setEnabled(false);		
	}

	/**
	 * Re-enables the same three components that lockUI disables.
	 */
	@Override
	public void unlockUI() {
		if (m_VerifyButton != null) {
			m_VerifyButton.setEnabled(true);
		}
		m_DeviceNameComboBox.setEnabled(true);
		m_PlateTable.setEnabled(true);
	}

	private void _notifyPlateTypeChanged(){
		// Starts from the default plate config, which is overwritten only when the selection is a
		// DeviceWrapper holding a named Plate or Slide; with no selection or an unnamed device the
		// defaults are published as they are.
		PlateTypeConfigInfo p = BoxerConfigEngine.getSharedInstance().defaultPlate();
		
		if (m_DeviceNameComboBox.getSelectedItem() instanceof DeviceWrapper){
			IDevice d = ((DeviceWrapper) m_DeviceNameComboBox.getSelectedItem()).getDevice();
			if(d instanceof Plate){

				Plate plate = (Plate)d; 
				if(plate.getName() != null){
					p.setColumns(plate.getColumns());
					p.setRows(plate.getRows());
					p.setPlateName(plate.getName());
					p.setPlateShape(plate.getWellParametersShape());
					p.setPlateType(PlateTypeConfigInfo.PLATE_TYPE_PLATE_STRING);
					// Wells are rows times columns: a 16 x 24 plate has 384 and keeps its labels,
					// while a 32 x 48 plate has 1536 and hides them.
					if (plate.getColumns() * plate.getRows() > 384){// hide well labels for high density plates
						p.setShowLabelTagValue(String.valueOf(false));
					}else{
						p.setShowLabelTagValue(String.valueOf(true));
					}
					// Device offsets and sizes are in millimetres and the config takes
					// micrometres, so each value is cast to float and multiplied by 1000, e.g.
					// 14.38 mm becomes about 14380 µm.
					p.setWellOriginX_um(((float) plate.getTopLeftWellCenterOffsetHorizontal_MM())*1000.0f);
					p.setWellOriginY_um(((float)plate.getTopLeftWellCenterOffsetVertical_MM())*1000.0f);
					p.setWellSizeX_um(((float)plate.getWellParametersWidth_MM())*1000.0f);
					p.setWellSizeY_um(((float)plate.getWellParametersHeight_MM())*1000.0f);
					p.setWellSpacingX_um(((float)plate.getWellSpacingHorizontal_MM())*1000.0f);
					p.setWellSpacingY_um(((float)plate.getWellSpacingVertical_MM())*1000.0f);
				}
			}else if(d instanceof Slide){
				Slide slide = (Slide)d; 

				if(slide.getName() != null){
					p.setColumns(slide.getColumns());
					p.setRows(slide.getRows());
					p.setPlateName(slide.getName());
					p.setPlateShape(slide.getWellParametersShape());
					// Same mapping as for plates; only the type string differs.
					p.setPlateType(PlateTypeConfigInfo.PLATE_TYPE_SLIDE_STRING);
					if (slide.getColumns() * slide.getRows() > 384){// hide well labels for high density slides
						p.setShowLabelTagValue(String.valueOf(false));
					}else{					
						p.setShowLabelTagValue(String.valueOf(true));
					}
					p.setWellOriginX_um(((float)slide.getTopLeftWellCenterOffsetHorizontal_MM())*1000.0f);
					p.setWellOriginY_um(((float)slide.getTopLeftWellCenterOffsetVertical_MM())*1000.0f);
					p.setWellSizeX_um(((float)slide.getWellParametersWidth_MM())*1000.0f);
					p.setWellSizeY_um(((float)slide.getWellParametersHeight_MM())*1000.0f);
					p.setWellSpacingX_um(((float)slide.getWellSpacingHorizontal_MM())*1000.0f);
					p.setWellSpacingY_um(((float)slide.getWellSpacingVertical_MM())*1000.0f);
				}
			}
		}
		// Stored before the events go out, so getCurrentSelectedPlateTypeConfigInfo returns the
		// new config while those events are handled.
		setCurrentSelectedPlateTypeConfigInfo(p);
		// The geometry event goes first, then the selected-wells event carrying the current
		// protocol, and finally the liquid handling card is refreshed.
		EventNotifier.getInstance().notifyPlateViewEvent(null,	PlateViewEvent.Reason.PLATE_CONFIG_INFO_UPDATE_NEEDED,	p);	
		EventNotifier.getInstance().notifyPlateViewEvent(null,	PlateViewEvent.Reason.CURRENT_SELECTED_WELLS_UPDATE_NEEDED,	ProtocolConfig.getCurrentProtocol());	
		m_ParentInternalFrame.getLiquidHandingCardPanel().refresh();
	}

	public PlateTypeConfigInfo getCurrentSelectedPlateTypeConfigInfo() {
		return m_CurrentSelectedPlateTypeConfigInfo;
	}

	public void setCurrentSelectedPlateTypeConfigInfo(PlateTypeConfigInfo currentSelectedPlateTypeConfigInfo) {
		this.m_CurrentSelectedPlateTypeConfigInfo = currentSelectedPlateTypeConfigInfo;
	}


	public void updateScanSetupInfoFromGUI(ScanSetupInfo scanSetup) {
		// Reads the device stored in the protocol, not the combo selection; scanSetup is left
		// unchanged when there is no protocol or no device.
		AcquisitionProtocol currentProtocol = com.api.applications.boxer.data.protocoldesign.ProtocolConfig.getCurrentProtocol();
		if(currentProtocol!=null ){
			IDevice d = currentProtocol.getDevice();
			if(d!=null){
				scanSetup.setSamplePlate(d);
			}
		}
	}
	

	
	
	/**
	 * updates the plate info
	 */
	private void _updatePlateInfo(AcquisitionProtocol protocol) {
		// The config is published before the table reloads; the table reload ignores the protocol
		// argument and reads the current protocol itself.
		_notifyPlateTypeChanged();
		_updateTable(protocol);
	}

	/**
	 * updates the parameter table
	 */
	private void _updateTable(AcquisitionProtocol protocol) {
		
			((PlateTableModel) m_PlateTable.getModel()).removeAll();
			((PlateTableModel) m_PlateTable.getModel()).loadData();
	}



	/**
	 * Creates the GUI components for the panel
	 */
	public void initGUI()
	{		
		// Called from the constructor before any layout; creates the combo box and both buttons.
		m_DeviceNameComboBox = new PlatesAndSlidesComboBox();
		m_EditPlateButton = new JButton("Edit Plate");
		m_EditPlateButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {				
				// Does nothing until the main window is ready and both the device manager dialog
				// and its actions exist; then it shows the card named after the current protocol's
				// device and runs the edit action with no event.
				if(BoxerAppWindow.isReady()){
					IDeviceManagerUI deviceManagerInternalFrame =DeviceManagerDialog.getSharedInstance(BoxerAppWindow.getSharedInstance());
					if(deviceManagerInternalFrame!=null){
						DeviceManagerActions actions = DeviceManagerActions.getSharedInstance(deviceManagerInternalFrame);
						if(actions!=null){
							deviceManagerInternalFrame.showWizardCard(ProtocolConfig.getCurrentProtocol().getDevice().getName());
							actions.getEditAction().actionPerformed(null);
						}
					}
				}
			}
		});
		m_EditPlateButton.setToolTipText("Edit the definition of the current plate.");
		
		// Reset first so that the button exists only when the application reports laser autofocus.
		m_VerifyButton = null;
		if (BaseApplication.getInstance().hasLaserAF()) {
			m_VerifyButton = new VerifyButton(this.m_MainFrame, "Verify LAF");
			m_VerifyButton.setToolTipText("Test the laser autofocus procedure using the parameters shown below. Select an appropriate type before pressing this button.");
		}
	}


	
	@Override
	public void deviceChanged(DeviceEvent e) {
		// Events about any protocol other than the current one are ignored.
		if(e.isFromCurrentProtocol()){
			updateGuiInfoFromProtocol();
		}
	}



	@Override
	public void protocolChange(CurrentProtocolEvent e) {
		// Uses the same current-protocol filter as deviceChanged.
		if(e.isFromCurrentProtocol()){
			updateGuiInfoFromProtocol();
		}
		
	}
}
