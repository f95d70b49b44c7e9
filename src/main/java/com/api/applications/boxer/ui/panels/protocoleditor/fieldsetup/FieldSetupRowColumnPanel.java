/*
 * Edits how many imaging fields a well gets, either as a total count in the fields spinner or as a
 * rows-by-columns grid in a drop-down, and writes each accepted change into the shared
 * FieldSetupModel. A typed count is turned into a near-square grid, while a grid edit sets the
 * count to rows times columns. Both paths check the count against a configured limit, reset CCD
 * panel positions, clear the panel selection and rebuild either the point list or the excludes,
 * depending on spacing mode. Protocol and plate-map events copy model values back into the widgets
 * with m_IsListening cleared, so those writes are not taken as user edits.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.PlateMapListener;
import com.api.applications.boxer.ui.components.userdefined.DropDownButton;
import com.api.applications.boxer.ui.test.IncellTestUtils;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.Cursors;
import com.api.ui.UIUtility;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FieldSetupRowColumnPanel extends JPanel implements PlateMapListener,
                                                                                                                                   CurrentProtocolListener {

  /**
   * Builds the widgets and registers for plate-map and current-protocol events; the spinner starts
   * at 1 with minimum 1, which protocolChange lowers to 0 in POINTLIST mode.
   */
  public FieldSetupRowColumnPanel(FieldSetupModel model) {
    m_Model = model;
    this.setBorder(BorderFactory.createEmptyBorder(12, 2, 2, 2));
    this.setLayout( new GridBagLayout() );

    // fields
    BoxerSpinnerNumberModel fieldsModel = new BoxerSpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
    m_FieldSpinner = new BoxerNumberSpinner(fieldsModel);
    m_FieldSpinner.enforceLimits(true);
    m_FieldSpinner.setSmallIncrement(1.0);
    Dimension spinnerSize = new Dimension(80, UIUtility.getDefaultWidgetHeight());
    m_FieldSpinner.setMaximumSize(spinnerSize);
    m_FieldSpinner.setMinimumSize(spinnerSize);
    m_FieldSpinner.setPreferredSize(spinnerSize);
    m_FieldSpinner.setToolTipText("Select the number of fields to acquire per well.");
    m_FieldSpinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        // Runs only for edits this panel did not make itself; the selection is cleared only after
        // the grid was derived and accepted, so a rejected count leaves the selection as it was.
        if (FieldSetupRowColumnPanel.this.m_NotifyOtherGuy && FieldSetupRowColumnPanel.this.m_IsListening) {
        
          Debug.info(this," FIELD spinner stateChanged executed with resetting of the CCD panels");
          if (!_setRowColFromFieldSpinner())
          {
            return;
          }
          m_Model.setSelectedPanelIndices(new ArrayList<Integer>());
        }
      }
    });
    
    ImageIcon icon = SimpleImageIcon.loadImageIcon("/images/field_spacing.png");
    m_SetupRowColButton = new DropDownButton(icon);
    m_SetupRowColButton.setToolTipText("Set up rows and columns");
    m_SetupRowColButton.setMargin(new Insets(0, 5, 0, 6));
    Dimension setupSize = new Dimension(50, UIUtility.getDefaultWidgetHeight());
    m_SetupRowColButton.setSize(setupSize);
    m_SetupRowColButton.setPreferredSize(setupSize);
    m_SetupRowColButton.setMinimumSize(setupSize);
    m_SetupRowColButton.setMaximumSize(setupSize);
    m_SetupRowColButton.setDropDownLocation(
        new Point(0, Double.valueOf(setupSize.getHeight()).intValue()));
    m_SetupRowColButton.setTriangleSize(5);
    m_RowColumnSetUpPanel = new RowColumnSetUpPanel();
    // The grid editor lives inside the button's drop-down menu rather than on this panel.
    m_SetupRowColButton.getMenu().add(m_RowColumnSetUpPanel);
    m_RowColumnSetUpPanel.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        // Ignores spinner changes caused by this class writing values back, such as the revert
        // below or updates from model events.
        if (!FieldSetupRowColumnPanel.this.m_IsListening) {
          return;
        }
        
        int currentRows = m_RowColumnSetUpPanel.getRows();
        int currentCols = m_RowColumnSetUpPanel.getColumns();
        // isValidating is false while RowColumnSetUpPanel.setRows or setColumns runs, so only user
        // edits are checked; e.g. 300 rows by 400 columns is 120000 fields, and if the limit check
        // rejects that, both spinners go back to the model's old rows and columns.
        if (m_RowColumnSetUpPanel.isValidating()) {
          int oldRows = m_Model.getCurrentNumRows();
          int oldCols = m_Model.getCurrentNumCols();
          boolean valid = _validateNumberOfFields(
              currentRows * currentCols);
          if (!valid) {
            FieldSetupRowColumnPanel.this.m_IsListening = false;
            m_RowColumnSetUpPanel.setRows(oldRows);
            m_RowColumnSetUpPanel.setColumns(oldCols);
            FieldSetupRowColumnPanel.this.m_IsListening = true;
            return;
          }
        }
        // The field count follows the grid exactly, e.g. 3 rows by 4 columns gives 12 fields; the
        // old count is read first so FIXED mode can rebuild its excludes from old to new.
        m_Model.setCurrentNumRows(currentRows);
        m_Model.setCurrentNumCols(currentCols);
        int newNumFields = currentRows * currentCols;
        int oldNumFields = m_Model.getCurrentNumFields();
        m_Model.setCurrentNumFields(newNumFields);
        m_Model.resetCCDPanelPositions(true);
        m_Model.setSelectedPanelIndices(new ArrayList<Integer>());
        if (m_Model.getType() == FieldSetupModel.FieldSpacingType.POINTLIST) {
          // POINTLIST MODE
          m_Model.rebuildPointList(m_Model.getFieldsInAbsoluteCoordinates());
        }
        else {
          // FIXED MODE
          m_Model.rebuildExcludes(oldNumFields, newNumFields);
        }
      }
    });
    
    this.add(new JLabel("Fields: ", SwingConstants.RIGHT),
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
    this.add(m_FieldSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1,
            1, 1), 0, 0));
    this.add(m_SetupRowColButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1,
            1, 1), 0, 0));
    
    // Make the panel testable
    IncellTestUtils.setTestable(this);
    EventNotifier.getInstance().addPropertyListener(
        EventNotifier.PLATE_MAP_PROPERTY, this);
    EventNotifier.getInstance().addPropertyListener(
        EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
  }
  
  /**
   * Locks the UI controls to disallow changes to the protocol.
   */
  public void lockUI() {
    m_FieldSpinner.setEnabled(false);
    m_SetupRowColButton.setEnabled(false);
  }
  
  /**
   * The grid button is enabled only in FIXED spacing mode; in POINTLIST only the field count can
   * be edited.
   */
  public void unlockUI() {
    m_FieldSpinner.setEnabled(true);
    m_SetupRowColButton.setEnabled(m_Model.getType() == FieldSetupModel.FieldSpacingType.FIXED);
  }

  /**
   * Reloads every widget from the model for the newly current protocol with listening cleared, so
   * these writes are not sent back to the model; minimums are set before values so a stored 0 in
   * POINTLIST mode is within range.
   */
  public void protocolChange(CurrentProtocolEvent event) {
    m_IsListening = false;
    m_SetupRowColButton.setEnabled(m_Model.getType() == FieldSetupModel.FieldSpacingType.FIXED);
    // The minimum is 0 in POINTLIST mode, otherwise 1.
    int min = (m_Model.getType() == FieldSetupModel.FieldSpacingType.POINTLIST) ? 0 : 1;
    m_FieldSpinner.setMinimum(min);
    m_RowColumnSetUpPanel.setMinimumRowsCols(min);
    m_FieldSpinner.setValue(new Integer(m_Model.getCurrentNumFields()));
    m_RowColumnSetUpPanel.setRows(m_Model.getCurrentNumRows());
    m_RowColumnSetUpPanel.setColumns(m_Model.getCurrentNumCols());
    m_IsListening = true;
  }
  
  /**
   * Acts only on events from the current protocol: a spacing-mode change updates the button and
   * minimums, a change in fields, rows or columns copies the model values into the widgets, and
   * any other reason is ignored.
   */
  public void plateMapChanged(PlateMapEvent event) {
    if (!m_IsListening) {
      // Don't allow events to be processed if we're currently updating.
      return;
    }
    
    m_IsListening = false;
    if (event.isFromCurrentProtocol()) {
      if (event.getReason() == PlateMapEvent.Reason.FIELD_SPACING_MODE_CHANGED) {
        m_SetupRowColButton.setEnabled(m_Model.getType() == FieldSetupModel.FieldSpacingType.FIXED);
        
        // The minimum is 0 in POINTLIST mode, otherwise 1.
        int min = (m_Model.getType() == FieldSetupModel.FieldSpacingType.POINTLIST) ? 0 : 1;
        m_FieldSpinner.setMinimum(min);
        m_RowColumnSetUpPanel.setMinimumRowsCols(min);
      }
      else if (event.getReason() == PlateMapEvent.Reason.NUMBER_OF_FIELD_ROWS_OR_COLUMNS_CHANGED
          || event.getReason() == PlateMapEvent.Reason.NUMBER_OF_FIELDS_CHANGED) {
        int numFields = new Integer(m_Model.getCurrentNumFields());
        m_FieldSpinner.setValue(numFields);
        m_RowColumnSetUpPanel.setRows(m_Model.getCurrentNumRows());
        m_RowColumnSetUpPanel.setColumns(m_Model.getCurrentNumCols());
      }
    }
    m_IsListening = true;
  }
  
  /**
   * Cleared around each programmatic write to this panel's spinners so their change listeners
   * return early, and for the whole of plateMapChanged and protocolChange.
   */
  public boolean m_IsListening = true;
  private boolean m_NotifyOtherGuy = true;
  private FieldSetupModel m_Model;
  private BoxerNumberSpinner m_FieldSpinner;
  private DropDownButton m_SetupRowColButton;
  private RowColumnSetUpPanel m_RowColumnSetUpPanel;

  /**
   * Key of an optional configured limit on the field count; MAX_FIELDS_WARN_AT is passed as its
   * default.
   */
  private static final String MAX_FIELDS_WARN_AT_TAG = "number_of_fields_warn_at";
  private static final int MAX_FIELDS_WARN_AT = 90000;

  /**
   * Turns the fields spinner value into a grid and commits it to the model, returning false with
   * the widgets restored if the count fails the limit check. The model's count, rows and columns
   * are read before any change so they serve both as restore values and as the old count for
   * rebuildExcludes.
   */
  private boolean _setRowColFromFieldSpinner() {
    int currentFields = ((Integer) m_FieldSpinner.getValue()).intValue();
    int totalFields = m_Model.getCurrentNumFields();
    int currentRows = m_Model.getCurrentNumRows();
    int currentCols = m_Model.getCurrentNumCols();
    int rows = 1;
    int cols = 1;
    
    // Rounding keeps the grid near square, and square by square+1 always holds the count, since a
    // rounded-down root means n < square² + square + 0.25; e.g. 60 gives 7.75, rounded to 8, and
    // 64 covers 60, so 8 by 8; 53 gives 7.28, rounded to 7, and 49 is too few, so 7 by 8. A count
    // of 0 in POINTLIST mode gives 0 by 0.
    int square = (int) Math.round(Math.sqrt(currentFields));
    
    if (currentFields <= (square * square)) {
      // If a square grid holds all the fields then set the rows and cols to be
      // the same.
      rows = square;
      cols = square;
    }
    else {
      // If not then we need to add another column to fill the field count
      // e.g. if the square root of 71 is 8.4 then 8 and 9 are the valid rows
      // and columns 8*9 (72) holds 71 fields.
      rows = square;
      cols = square + 1;
    }
    
    // check the number of fields against the configured warning limit
    if (!_validateNumberOfFields(currentFields))
    {
      // Restores the spinner and grid to the pre-edit model values with listening off, so the
      // restore does not re-enter this method.
      m_IsListening = false;
      m_FieldSpinner.setValue(totalFields);
      m_RowColumnSetUpPanel.setRows(currentRows);
      m_RowColumnSetUpPanel.setColumns(currentCols);
      m_IsListening = true;
      return false;
    }
    
    // notify the mainframe to set Wait cursor 
    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, Cursors.WAIT_CURSOR, null);
    
    // The finally block restores the default cursor even if a model update throws.
    try {
      m_Model.setCurrentNumCols(cols);
      m_Model.setCurrentNumRows(rows);
      // Listening is off around the grid spinners because their listener would otherwise set the
      // count to rows times columns, e.g. 72 instead of the 71 typed.
      m_IsListening = false;
      m_RowColumnSetUpPanel.setRows(rows);
      m_RowColumnSetUpPanel.setColumns(cols);
      m_IsListening = true;
      
      // The model keeps the exact count typed, which can be less than rows times columns.
      m_Model.setCurrentNumFields(currentFields);
      m_Model.resetCCDPanelPositions(true);
      if (m_Model.getType() == FieldSetupModel.FieldSpacingType.POINTLIST) {
          // POINTLIST MODE
          m_Model.rebuildPointList(m_Model.getFieldsInAbsoluteCoordinates());
      }
      else {
          // FIXED MODE
          m_Model.rebuildExcludes(totalFields, currentFields);
      }
    }
    finally  {
      // reset cursor to default
      EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.CURSOR_REQUEST, null, null);
    }
          
    Debug.info("number of fields = " + currentFields);
    
    return true;
  }

  /**
   * True only when the optional limit test returns 0 for this count; the tag selects the
   * configured limit, with MAX_FIELDS_WARN_AT as its default, and both the fields spinner and grid
   * edits use this check.
   */
  private boolean _validateNumberOfFields(int numFields) {
    // check the number of fields against the configured warning limit

    return (BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo()
        .getOptionalLimitsMap().testMaxAsInteger(Integer.valueOf(numFields), MAX_FIELDS_WARN_AT_TAG,
      Integer.valueOf(MAX_FIELDS_WARN_AT), "Fields", true) == 0);
  }

  }
