package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.CameraRoiSettings;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.ui.components.userdefined.ObjectiveComboBox;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.frames.panels.IProtocolEditorWizardUI;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * ObjectiveCardPanel -- Acquisition protocol wizard card for selecting the
 * objective lens.
 */
public class ObjectiveCardPanel extends ProtocolEditorWizardCard implements
    TableModelListener, CurrentProtocolListener, ObjectiveListener {
  private static final long serialVersionUID = 8155059717695467585L;

  private ObjectiveComboBox m_ObjectiveComboBox;
  private JTable m_ObjectiveTable;
  private ObjectiveTableModel m_TableModel;
  private SacSlider m_SACSlider;
  private boolean m_NotifyOtherGuy;
  
  //When false, protocol change events are ignored
  private boolean m_IsListening = true;

  //##############################
  //# Constructor
  //##############################
  public ObjectiveCardPanel(BoxerAppWindow mainFrame,
      IProtocolEditorWizardUI parentWindow, String cardTitle) {
    super(mainFrame, parentWindow, cardTitle);

    m_Description = "Specify the objective lens.";
    updateTitleAndDescription();
    
    _initGUI(parentWindow);
    
    //##############################
    //# Layout UI components
    //##############################
    // create a scroll pane and add the table
    JScrollPane scrollPane = new JScrollPane(m_ObjectiveTable);
    Dimension d = new Dimension(500, 220);
    scrollPane.setPreferredSize(d);
    scrollPane.setMinimumSize(d);
    scrollPane.setMaximumSize(d);

    JPanel panel = new JPanel();
    this.add(panel, BorderLayout.CENTER);
    panel.setLayout(new GridBagLayout());

    int row = 0;

    //////////////////////
    // Objective panel
    //////////////////////
    JPanel objectivePanel = new JPanel();
    objectivePanel.setBorder(new EmptyBorder(5, 0, 5, 0));
    objectivePanel.setLayout(new FlowLayout(FlowLayout.CENTER));

    // Objective combo box
    objectivePanel.add(new JLabel("Objective: ", SwingConstants.RIGHT));
    objectivePanel.add(m_ObjectiveComboBox);

    // add to our UI at row 0
    panel.add(objectivePanel, new GridBagConstraints(0, row, 3, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1,
            1), 0, 0));
    row++;

    // SAC slider
    panel.add(m_SACSlider, new GridBagConstraints(0, row, 3, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1,
            1), 0, 0));

    row++;

    // objective parameters
    panel.add(scrollPane, new GridBagConstraints(0, row, 6, 1, 0, 0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1,
            1), 0, 0));

    EventNotifier.getInstance().addPropertyListener(
    		EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(
        EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);

    //From now on objective changes are pushed to the camera
    m_NotifyOtherGuy = true;
  }

  /**
   * Refreshes the card from the current protocol.
   */
  public void updateGuiInfoFromProtocol() {
    // Returns early when there is no current protocol, so the combo box, the camera and the table
    // all keep their previous state.
    AcquisitionProtocol acqProtocol = ProtocolConfig.getCurrentProtocol(true);
    if (acqProtocol != null) {
        _updateComboBox(acqProtocol);
    }
  }

  /**
   * Writes the card's settings into the current protocol.
   */
  public void retrieveProtocolInfoFromGui() {
	  AcquisitionProtocol acqProtocol = ProtocolConfig.getCurrentProtocol();
    if (acqProtocol != null) {
      updateProtocolWithSac();

      // the pixel size used for the combining image accounts for the
      // camera binning
      ICCamera camera = ICScanner.getSharedInstance().getCamera();
      acqProtocol.getCombining().getPhaseImage().setImageGeometry(
          camera.getColumns(),
          camera.getRows(),
          camera.getBitsPerPixel(),
          camera.getCCDPixelSizeX_um() * acqProtocol.getCamera().getBinning(), Double.valueOf(acqProtocol
              .getObjectiveLensInfo().getMagnification()).floatValue());
    }
  }

  /**
   * getSACCollarValue
   * 
   * Gets the Spherical Aberration Collar value.
   * 
   * @return float
   */
  public float getSACCollarValue() {
    return m_SACSlider.getSACCollarValue();
  }

  /**
   * setSACCollarValue
   * 
   * Sets the Spherical Aberration Collar value.
   * 
   * @param value
   *          float
   */
  public void setSACCollarValue(float value) {
    m_SACSlider.setSACCollarValue(value);
  }

  /**
   * Disables the widgets of this card.
   */
  public void lockUI() {
    m_ObjectiveComboBox.setEnabled(false);
    m_ObjectiveTable.setEnabled(false);
    m_SACSlider.lockUI();
  }

  /**
   * Enables the widgets of this card.
   */
  public void unlockUI() {
    m_ObjectiveComboBox.setEnabled(true);
    m_ObjectiveTable.setEnabled(true);
    m_SACSlider.unlockUI();
  }

  /**
   * tableChanged -- TableModelListener notifications.
   * 
   * @param tableModelEvent
   *          the table model event
   */
  public void tableChanged(TableModelEvent tableModelEvent) {
  }

  /**
   * _initGUI
   * 
   * Sets up the GUI.
   */
  private void _initGUI(IProtocolEditorWizardUI parent) {
    // create the objective combo box
    m_ObjectiveComboBox = new ObjectiveComboBox(parent);
    Dimension d = new Dimension(500, UIUtility.getDefaultWidgetHeight() );
    // add the SAC slider.
    m_SACSlider = new SacSlider(null, 500);

    // create a data model for the table
    int lensId = 0;
    if(m_ObjectiveComboBox.getSelectedItem() != null && m_ObjectiveComboBox.getSelectedItem().toString() != null) {
    	// The lens id stays 0 when nothing is selected. loadData treats any id below 1 as invalid,
    	// so the table then starts empty.
    	lensId = Integer.parseInt(m_ObjectiveComboBox.getSelectedItem().toString());
    }
    m_TableModel = new ObjectiveTableModel(lensId);

    // create the table
    m_ObjectiveTable = new JTable(m_TableModel);
    // Column reordering is disabled because each row array is read by position: index 0 holds the
    // title and index 1 holds the value.
    m_ObjectiveTable.getTableHeader().setReorderingAllowed(false);
    // Tooltips are switched off for both the table and its header.
    ToolTipManager.sharedInstance().unregisterComponent(m_ObjectiveTable);
    ToolTipManager.sharedInstance().unregisterComponent(
        m_ObjectiveTable.getTableHeader());

    // listen to the table model for events
    m_TableModel.addTableModelListener(this);
  }

  /**
   * Get the currently selected lens id.
   * @return id or -1 if not id is selected.
   */
  public int getSelectedLensId() {
	  int id = -1;
	  Object item = m_ObjectiveComboBox.getSelectedItem();
	  if (item == null) {
		  // no item selected
	  } else if (((DeltaVisionObjectiveLensConfigInfo)item).getId() <= 0 ) {
		  // item without a valid id
	  } else {
		  id = ((DeltaVisionObjectiveLensConfigInfo)item).getId();
	  }
	  return id;
  }
  /**
   * updateProtocolWithSac
   * 
   * Hook for updating the protocol with SAC settings; currently does nothing.
   */
  public void updateProtocolWithSac() {
  }

  public void setSelectedLenById(int lensId){
	  // The flag is cleared so that the selection change made here does not make _objectiveUpdated
	  // push a magnification to the camera. It is set again at the end.
	  m_NotifyOtherGuy = false;
	  int selectedIndex = m_ObjectiveComboBox.getSelectedIndex();
	  int count = m_ObjectiveComboBox.getItemCount();
	  // If no item has a matching positive id, newIndex stays -1 and the combo box selection is
	  // cleared.
	  int newIndex = -1;
	  Object obj;
	  for(int i = 0; i < count; i++){
		  obj = m_ObjectiveComboBox.getItemAt(i);
		  if(obj != null){
			  int id = ((DeltaVisionObjectiveLensConfigInfo)obj).getId();
			  if(id > 0){
				  try{
					  if(id == lensId){
						  newIndex = i;
						  break;
					  }
				  }catch(Exception exp){
					  Debug.warn(this, "Failed to set selected len by id " + lensId + " : ", exp);
				  }
			  }
		  }
	  }
	  // The index is only set when it differs, which avoids firing a selection change for the lens
	  // that is already selected.
	  if(newIndex != selectedIndex){
		  m_ObjectiveComboBox.setSelectedIndex(newIndex);
	  }
	  m_NotifyOtherGuy = true;
  }	
  
  private void _updateComboBox(AcquisitionProtocol acqProtocol) {
	  // The camera is updated before the table is rebuilt from the selected combo box item.
	  _objectiveUpdated();
	  _updateTable(acqProtocol, (DeltaVisionObjectiveLensConfigInfo) m_ObjectiveComboBox.getSelectedItem());
  }
  
  //Pushes the magnification of the selected lens to the camera
  private void _objectiveUpdated(){
	  int lensId = getSelectedLensId();
	  // Nothing reaches the camera while the flag is false or no valid lens is selected.
	  if(m_NotifyOtherGuy && lensId != -1){
		  ICLen icLen = ICScanner.getSharedInstance().getICLenList().getLensById(lensId);
		  if(icLen != null){
			  AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
			  CameraRoiSettings roi = null;
			  if(protocol != null){
				  // A null ROI is passed when there is no current protocol.
				  roi = protocol.getCamera().getRoiValue();
			  }
			  ICScanner.getSharedInstance().getCamera().
				setProtocolLenMagnification(icLen.getMagnification(), roi);
		  }else{
			  // A selected id that the instrument lens list does not know sends a magnification of
			  // -1 with no ROI.
			  ICScanner.getSharedInstance().getCamera().
			  	setProtocolLenMagnification(-1, null);
		  }
	  }
  }
  
  /**
   * _updateTable
   * 
   * Updates the table based on the given objective lens info object.
   * 
   * @param lensInfo
   *          DeltaVisionObjectiveLensConfigInfo
   */
  private void _updateTable(AcquisitionProtocol acqProtocol,
      DeltaVisionObjectiveLensConfigInfo lensInfo) {
	  ((ObjectiveTableModel) m_ObjectiveTable.getModel()).removeAll();
	  // The table is always emptied first. With a null lens it stays empty.
	  if (lensInfo != null) {
		((ObjectiveTableModel) m_ObjectiveTable.getModel()).loadData(lensInfo.getId());
	  }
  }
  
  /**
   * updateObjective
   * 
   * Propagates a changed objective to the camera and the other cards, then
   * updates the table based on the given objective lens info object.
   * 
   * @param lensInfo
   *          DeltaVisionObjectiveLensConfigInfo
   */
  public void updateObjective(AcquisitionProtocol acqProtocol,
      DeltaVisionObjectiveLensConfigInfo lensInfo) {
	  // The order is camera first, then the microscopy and autofocus cards, then this table, then
	  // the flat field correction frame.
	  _objectiveUpdated();
	  //notify the other cards
	  
	  //TODO: listen to the events instead.
	  m_ParentInternalFrame.getMicroscopyCardPanel()
      .objectiveSelectionChanged(true);
	  m_ParentInternalFrame.getAutofocusCardPanel()
      .objectiveSelectionChanged(true);
	  //update the table in this panel
	  _updateTable(acqProtocol, lensInfo);
	  
	  m_MainFrame.getFlatFieldCorrectionInternalFrame().refresh();
  }	
  
  /**
   * ObjectiveTableModel.
   * 
   * This is a simple table model for the parameters set by the objective.
   * 
   */
  private class ObjectiveTableModel extends AbstractTableModel {
    final private String[] m_ColumnNames = {"", ""};

    final private Vector data = new Vector();

    final private int m_Cols = m_ColumnNames.length;

    private static final long serialVersionUID = 1L;

    public ObjectiveTableModel(int lensId) {
      super();
      loadData(lensId);
    }

    /**
     * getColumnCount -- from table model
     * 
     * Returns the number of columns.
     * 
     * @return int
     */
    public int getColumnCount() {
      return m_Cols;
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
      return data.size();
    }

    /**
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int col) {
    	 // A null name is returned for every column, so the header shows no titles.
    	 return null;
    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int row, int col) {
      // Each row is a String array of length m_Cols, as built by addRow.
      return ((String[]) data.elementAt(row))[col];
    }

    public Class<?> getColumnClass(int c) {
      return String.class;
    }

    public boolean isCellEditable(int row, int col) {
      return false;
    }

    private void addRow(String title, String value) {
      String[] array = new String[m_Cols];
      array[0] = title;
      array[1] = value;
      data.add(array);
    }

    /**
     * loadData
     * 
     * Loads table information for the given objective lens id.
     * 
     * @param lensId
     *          the objective lens id
     */
    public void loadData(int lensId) {
    	// Returns before fireTableDataChanged, so an invalid id leaves the table as it was. After
    	// removeAll, that is empty.
    	if(lensId < 1){
    		Debug.warn(this, "Selected objective lens is invalid.");
    		return;
    	}
         // See if we have parameters info, then use it if we do.
    	DeltaVisionObjectiveLensConfigInfo info = BoxerConfigEngine.getSharedInstance().getDeltaVisionObjectiveLensConfigEngine().
        	  getDeltaVisionObjectiveLensConfigInfoById(lensId);
    	
    	AcquisitionProtocol acqProtocol = ProtocolConfig.getCurrentProtocol();
    	if(acqProtocol != null && info != null) {

         ObjectiveLensInfo objective = acqProtocol.getObjectiveLensInfo();
         
         // Rows are only added when the current protocol's objective has this same lens id.
         // Otherwise the table stays empty.
         if (objective == null || lensId != objective.getId()) {
        	  // nothing to show unless the protocol uses this lens
         }
         // by now must have objective
         else {
           // calculate dependent values
           double depthOfField = 0.5 / (info.getNumericalAperture() * info.getNumericalAperture());
           // The minimum Z step is half the depth of field.
           double stepSize = depthOfField * 0.5;
           ICLen lens = null;
           if (ICScanner.getSharedInstance() != null && ICScanner.getSharedInstance().getICLenList() != null) {
             lens = ICScanner.getSharedInstance().getICLenList().getLensById(lensId);
             if (lens != null) {
               // The instrument lens value overrides the NA estimate, and the step size is
               // recomputed from it.
               depthOfField = lens.getDepthOfField_um(0, 0);
               stepSize = depthOfField * 0.5;
             }
           }
           addRow("Objective Lens ID", String.format("%d",
               new Object[] {Integer.valueOf(lensId)}));
           addRow("Description", info.getDescription());
           addRow("Magnification", String.format("%.0f", new Object[] {Float
               .valueOf(info.getMagnification())})
               + "X");
           addRow("Numerical Aperture", String.format("%.2f", new Object[] {Float
               .valueOf(info.getNumericalAperture())}));
           // The resolution shown is 0.305 / NA. For example, NA 1.4 gives about 0.22 um.
           addRow("Optical Resolution @ 500nm", String.format("%.2f %s",
               new Object[] {Double.valueOf(0.305 / info.getNumericalAperture()),
                   "\u00b5m",}));
           addRow("Depth-of-Field (approx)", String.format("%.1f %s",
               new Object[] {Double.valueOf(depthOfField), "\u00b5m"}));
           addRow("Z Step Size (minimum)", String.format("%.1f %s",
               new Object[] {Double.valueOf(stepSize), "\u00b5m"}));
           addRow("Working Distance", String.format("%.2f", new Object[] {Float
               .valueOf(info.getWorkingDistance_mm())})
               + " " + "mm");
           String FLStr = String
               .format("%.1f", new Object[] {Float.valueOf(info.getFocalLength_mm())});

           addRow("Focal Length", FLStr + " " + "mm");
           addRow("Manuf. Part Number", info.getManufacturerPN());

           // The shift rows only appear when the instrument lens list has this id.
           if (lens != null) {
             addRow("X Shift", String.format("%.1f %s", new Object[] {Float
                 .valueOf(lens.getXShift()), "\u00b5m"}));
             addRow("Y Shift", String.format("%.1f %s", new Object[] {Float
                 .valueOf(lens.getYShift()), "\u00b5m"}));
             addRow("Z Shift", String.format("%.1f %s", new Object[] {Float
                 .valueOf(lens.getZShift()), "\u00b5m"}));
           }
         	}
         }
         // This fires even when no rows were added, so the table view is refreshed to the current
         // contents.
         fireTableDataChanged();
    }

    /**
     * removeAll()
     * 
     * Clears all rows. The data Vector holds one string array per row.
     * 
     */
    public void removeAll() {
      if (data != null) {
        data.clear();
        fireTableDataChanged();
      }
    }

    
    private void loadDetailFromInstrument(int lensId) {
    	if (NonProtocolModel
                .getInstance().getLensesMap().get(lensId) == null) {
    	}
    }
  }

  @Override
public void protocolChange(CurrentProtocolEvent e) {
	  // Events are dropped while m_IsListening is false, and events that are not from the current
	  // protocol are always ignored.
	  if(m_IsListening && e.isFromCurrentProtocol()){
		  updateGuiInfoFromProtocol();
	  }
}

@Override
public void objectiveChange(ObjectiveEvent e) {
	if(e.isFromCurrentProtocol() && e.getReason() == ObjectiveEvent.Reason.NEW_OBJECTIVE) {
		AcquisitionProtocol protocol = e.getProtocol();
		if(protocol != null) {
			// An objective info object is created first, so that later reads of the protocol's
			// objective do not meet null.
			if(protocol.getObjectiveLensInfo() == null) {
				protocol.setObjectiveLensInfo(new ObjectiveLensInfo(protocol));
			}
			
			// The lens passed on is the combo box's current selection, not anything carried by the
			// event.
			updateObjective(protocol, (DeltaVisionObjectiveLensConfigInfo) m_ObjectiveComboBox.getModel().getSelectedItem());

			if(BoxerAppWindow.isReady()) {
				BoxerAppWindow.getSharedInstance().isPlateObjectiveLAFComboValid();
			}
		}
		// The card is refreshed from the protocol even when the event's protocol was null.
		updateGuiInfoFromProtocol();
	}
}
}
