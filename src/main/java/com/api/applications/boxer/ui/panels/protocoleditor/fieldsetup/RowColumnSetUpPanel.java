/*
 * Provides a rows spinner and a columns spinner, used as a drop-down grid editor, and relays a
 * ChangeEvent to its own listeners whenever either changes. setRows and setColumns clear the
 * isValidating flag while they write, so a listener can tell a programmatic change from a user
 * edit. setMinimumRowsCols moves the floor of both spinners together.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.iwl.util.GuiUtil;
import com.api.ui.UIUtility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RowColumnSetUpPanel extends JPanel {

  private final BoxerNumberSpinner m_FieldRowSpinner;
  private final BoxerNumberSpinner m_FieldColumnSpinner;

  /**
   * Listeners are called in the order added; Vector allows duplicates, so a listener added twice
   * is called twice.
   */
  private final Vector<ChangeListener> m_Listeners;

  /**
   * False only while setRows or setColumns is writing; listeners must read it during their event
   * call, as it is set back to true once setValue returns.
   */
  private boolean m_IsValidating = true;

  public boolean isValidating() {
    return m_IsValidating;
  }

  public RowColumnSetUpPanel() {
    m_Listeners = new Vector<ChangeListener>();
    
    this.setBorder(GuiUtil.etchedBorder);
    this.setLayout(new BorderLayout());

    JPanel center = new JPanel();
    this.add(center, BorderLayout.CENTER);
    center.setLayout(new GridBagLayout());

    // rows spinner
    BoxerSpinnerNumberModel rowsModel = new BoxerSpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
    // Starts at 1 with minimum 1; the owner may lower the minimum through setMinimumRowsCols.
    m_FieldRowSpinner = new BoxerNumberSpinner(rowsModel);
    m_FieldRowSpinner.enforceLimits(true);
    m_FieldRowSpinner.setSmallIncrement(1.0);
    Dimension spinnerSize = new Dimension(80, UIUtility.getDefaultWidgetHeight());
    m_FieldRowSpinner.setMaximumSize(spinnerSize);
    m_FieldRowSpinner.setMinimumSize(spinnerSize);
    m_FieldRowSpinner.setPreferredSize(spinnerSize);
    // Both spinners fire the same event, so listeners read getRows and getColumns for the current
    // values rather than learning which one changed.
    m_FieldRowSpinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        fireChangeEvent();
      }
    });
    
    // columns spinner
    BoxerSpinnerNumberModel colsModel = new BoxerSpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
    m_FieldColumnSpinner = new BoxerNumberSpinner(colsModel);
    m_FieldColumnSpinner.enforceLimits(true);
    m_FieldColumnSpinner.setSmallIncrement(1.0);
    m_FieldColumnSpinner.setMaximumSize(spinnerSize);
    m_FieldColumnSpinner.setMinimumSize(spinnerSize);
    m_FieldColumnSpinner.setPreferredSize(spinnerSize);
    m_FieldColumnSpinner.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent evt) {
        fireChangeEvent();
      }
    });
    
    center.add(new JLabel("Rows: ", SwingConstants.RIGHT),
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
    center.add(m_FieldRowSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 
        0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, 
        new Insets(1, 1, 1, 1), 0, 0));

    center.add(new JLabel("Columns: ", SwingConstants.RIGHT),
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
    center.add(m_FieldColumnSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 
        0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, 
        new Insets(1, 1, 1, 1), 0, 0));
  }
  
  public void addChangeListener(ChangeListener listener) {
    m_Listeners.add(listener);
  }
  
  public void removeChangeListener(ChangeListener listener) {
    m_Listeners.remove(listener);
  }
  
  /**
   * Returns a new array, so changing it does not affect the registered listeners.
   */
  public ChangeListener[] getChangeListeners() {
    ChangeListener[] retList = new ChangeListener[m_Listeners.size()];
    m_Listeners.toArray(retList);
    return retList;
  }
  
  /**
   * Each listener gets its own ChangeEvent with this panel as source; adding or removing listeners
   * from inside stateChanged can make the for-each iterator throw ConcurrentModificationException.
   */
  private void fireChangeEvent() {
    if (m_Listeners != null) {
      for (ChangeListener listener : m_Listeners) {
        listener.stateChanged(new ChangeEvent(this));
      }
    }
  }

  public int getRows() {
    return ((Integer) m_FieldRowSpinner.getValue()).intValue();
  }
  
  /**
   * Listeners triggered by this write see isValidating() return false.
   */
  public void setRows(int numRows) {
    m_IsValidating = false;
    m_FieldRowSpinner.setValue(new Integer(numRows));
    m_IsValidating = true;
  }

  public int getColumns() {
    return ((Integer) m_FieldColumnSpinner.getValue()).intValue();
  }
  
  public void setColumns(int numColumns) {
    m_IsValidating = false;
    m_FieldColumnSpinner.setValue(new Integer(numColumns));
    m_IsValidating = true;
  }
  
  /**
   * One floor for both spinners; the fields panel passes 0 in POINTLIST mode and 1 otherwise.
   */
  public void setMinimumRowsCols(int min) {
    m_FieldRowSpinner.setMinimum(min);
    m_FieldColumnSpinner.setMinimum(min);
  }
  
}
