/*
 * Edits the exclusion-zone part of a field setup: a randomize button, an Exclude checkbox with
 * Center and Border radio buttons and a size spinner in millimetres, and a checkbox that allows
 * field selection in Plate View. User actions write straight into the shared FieldSetupModel.
 * Model property changes, plate map events and protocol events flow back and refresh the widgets
 * through propertyChange and _updateFromModel. Each size edit from the spinner is clamped to the
 * range from 0 to the model's maximum and then tested against every CCD panel's rectangle for the
 * chosen zone geometry.
 */
package com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup;

import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.test.IncellTestUtils;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberEditor;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.CCDPanelInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICScanner;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * Listens to three sources: the model's property changes, the current-protocol event and plate map
 * events.
 */
public class FieldSetupRandomizedPanel extends javax.swing.JPanel implements java.beans.PropertyChangeListener, com.api.applications.boxer.listeners.CurrentProtocolListener, com.api.applications.boxer.listeners.PlateMapListener {

    /**
     * The one model that every control reads from and writes to; it is supplied by the caller and
     * never replaced.
     */
    private com.api.applications.boxer.ui.panels.protocoleditor.fieldsetup.FieldSetupModel m_Model;

    private javax.swing.JRadioButton m_CenterRadioButton;
    private javax.swing.JCheckBox m_ExcludeCheckBox;
    private javax.swing.AbstractButton m_BorderRadioButton;
    private javax.swing.ButtonGroup m_ExcludeButtonGroup;
    private javax.swing.text.DefaultFormatter m_ExclusionZoneFormatter;
    private com.api.applications.boxer.utils.BoxerNumberSpinner m_ExclusionZoneSizeSpinner;
    private com.api.applications.boxer.utils.BoxerSpinnerNumberModel m_ExlusionZoneSpinnerModel;
    private javax.swing.JFormattedTextField m_ExclusionZonSizeTextField;
    private com.api.applications.boxer.ui.components.userdefined.ActionButton m_RandomizeButton;
    private com.api.icsconnector.hardware.ICCamera m_Camera;
    private javax.swing.JCheckBox m_AllowFieldSelectionCheckBox;
    /**
     * Cleared only while propertyChange replaces the spinner maximum, so that any change event
     * fired by that call is not treated as a user edit of the size.
     */
    private boolean m_IsListening = true;

    public FieldSetupRandomizedPanel(FieldSetupModel model) {
        m_Model = model;

        //Create UI
        m_RandomizeButton = new ActionButton("Randomize");
        m_RandomizeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                m_Model.randomize();
            }
        }
        );


        m_ExcludeCheckBox = new javax.swing.JCheckBox("Exclude");
        m_ExcludeCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // Enable state is brought in line with the checkbox before the model is told the
                // new exclusion type.
                _resetState();



                if (m_ExcludeCheckBox.isSelected()) {
                    // Re-enabling exclusion restores whichever radio button is currently selected,
                    // so the previous Center/Border choice survives toggling Exclude off and on.
                    m_Model.setExclusionType(m_CenterRadioButton.isSelected() ? FieldSetupModel.ExclusionType.EXCLUSION_CENTER : FieldSetupModel.ExclusionType.EXCLUSION_BORDER);
                } else {
                    m_Model.setExclusionType(FieldSetupModel.ExclusionType.EXCLUSION_NONE);
                }


            }
        }
        );

        m_CenterRadioButton = new javax.swing.JRadioButton("Center");
        // Center is the default choice but starts disabled; _resetState or _updateFromModel enable
        // it once exclusion is on.
        m_CenterRadioButton.setSelected(true);
        m_CenterRadioButton.setEnabled(false);

        m_CenterRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                m_Model.setExclusionType(FieldSetupModel.ExclusionType.EXCLUSION_CENTER);
            }
        }
        );

        m_BorderRadioButton = new javax.swing.JRadioButton("Border");
        m_BorderRadioButton.setEnabled(false);
        m_BorderRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                m_Model.setExclusionType(FieldSetupModel.ExclusionType.EXCLUSION_BORDER);
            }
        }
        );

        // The group makes Center and Border mutually exclusive.
        m_ExcludeButtonGroup = new javax.swing.ButtonGroup();
        m_ExcludeButtonGroup.add(m_CenterRadioButton);
        m_ExcludeButtonGroup.add(m_BorderRadioButton);

        // Starts at 0.0 with range 0 to 1000 and step 0.1; the upper bound is later replaced from
        // the model in propertyChange.
        m_ExlusionZoneSpinnerModel = new BoxerSpinnerNumberModel(0.0, 0.0, 1000.0, 0.1);
        m_ExclusionZoneSizeSpinner = new BoxerNumberSpinner(m_ExlusionZoneSpinnerModel);
        m_ExclusionZoneSizeSpinner.enforceLimits(true);

        // The text field is taken from the spinner's default editor so that a custom formatter can
        // be installed on it.
        m_ExclusionZonSizeTextField = ((javax.swing.JSpinner.DefaultEditor) m_ExclusionZoneSizeSpinner.getEditor()).getTextField();

        // Shows four decimals, so 0.5 mm displays as 0.5000; the same formatter serves as default,
        // display and edit formatter.
        m_ExclusionZoneFormatter = new NumberFormatter(new DecimalFormat("#########0.0000"));
        m_ExclusionZoneFormatter.setValueClass(double.class);
        DefaultFormatterFactory factory = new DefaultFormatterFactory(m_ExclusionZoneFormatter, m_ExclusionZoneFormatter, m_ExclusionZoneFormatter);
        m_ExclusionZonSizeTextField.setFormatterFactory(factory);

        java.awt.Dimension tfd = new Dimension(80, com.api.ui.UIUtility.getDefaultWidgetHeight());
        m_ExclusionZoneSizeSpinner.setMaximumSize(tfd);
        m_ExclusionZoneSizeSpinner.setMinimumSize(tfd);
        m_ExclusionZoneSizeSpinner.setPreferredSize(tfd);
        m_ExclusionZoneSizeSpinner.setEnabled(false);
        m_ExclusionZoneSizeSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                // Skips events raised while propertyChange is adjusting the maximum.
                if (m_IsListening == false) {
                    return;
                }
                // The raw spinner value is stored first; _updateExclusionZoneSizeInfo then
                // re-reads, clamps and stores it again.
                m_Model.setExclusionSize(((Number) m_ExclusionZoneSizeSpinner.getModel().getValue()).doubleValue());
                _updateExclusionZoneSizeInfo();
            }
        });


        /////////////////////////////////////////
        //Build the layout

        setLayout(new java.awt.BorderLayout());


        this.add(m_RandomizeButton, java.awt.BorderLayout.NORTH);

        JPanel p = new JPanel();
        p.setLayout(new java.awt.GridBagLayout());
        p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Exclusion Zone"), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        this.add(p, java.awt.BorderLayout.CENTER);

        int rowIdx = 0;
        p.add(m_ExcludeCheckBox, new java.awt.GridBagConstraints(0, rowIdx, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(1, 1, 1, 1), 0, 0));
        rowIdx++;
        p.add(m_CenterRadioButton, new java.awt.GridBagConstraints(0, rowIdx, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(1, 1, 1, 1), 0, 0));
        p.add(new javax.swing.JLabel("Size: ", SwingConstants.RIGHT), new java.awt.GridBagConstraints(1, rowIdx, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(1, 1, 1, 1), 0, 0));
        p.add(m_ExclusionZoneSizeSpinner, new java.awt.GridBagConstraints(2, rowIdx, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(1, 1, 1, 1), 0, 0));
        p.add(new javax.swing.JLabel(" mm", SwingConstants.LEFT), new java.awt.GridBagConstraints(3, rowIdx, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(1, 1, 1, 1), 0, 0));
        rowIdx++;
        p.add(m_BorderRadioButton, new java.awt.GridBagConstraints(0, rowIdx, 1, 1, 0.0, 0.0, java.awt.GridBagConstraints.WEST, java.awt.GridBagConstraints.BOTH, new java.awt.Insets(1, 1, 1, 1), 0, 0));

        m_AllowFieldSelectionCheckBox = new JCheckBox("Allow field selection in Plate View");
        m_AllowFieldSelectionCheckBox.setToolTipText("<HTML>If enabled, allows individual fields to be selected for inclusion or exclusion from a scan. <BR>Otherwise, all fields are of a well are included/excluded.");
        m_AllowFieldSelectionCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                m_Model.setAllowFieldSelection(m_AllowFieldSelectionCheckBox.isSelected());
            }
        });
        this.add(m_AllowFieldSelectionCheckBox, java.awt.BorderLayout.SOUTH);

        // The camera is fetched once from the shared scanner instance at construction.
        m_Camera = ICScanner.getSharedInstance().getCamera();

        IncellTestUtils.setTestable(this);

        // Registration makes protocolChange and plateMapChanged run on these global events.
        EventNotifier.getInstance().addPropertyListener(EventNotifier.PLATE_MAP_PROPERTY, this);
        EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);

        // Needed for the Exclusion.max_size notification handled in propertyChange.
        m_Model.addPropertyChangeListener(this);


    }

    /**
     * Disables editing controls; the allow-field-selection checkbox is left as it is.
     */
    public void lockUI() {
        m_CenterRadioButton.setEnabled(false);
        m_ExcludeCheckBox.setEnabled(false);
        m_BorderRadioButton.setEnabled(false);

        m_ExclusionZoneSizeSpinner.setEnabled(false);

        m_RandomizeButton.setEnabled(false);
    }

    /**
     * Only the checkbox and button are enabled directly; the radio buttons and spinner follow the
     * checkbox through _resetState.
     */
    public void unlockUI() {
        m_ExcludeCheckBox.setEnabled(true);

        m_RandomizeButton.setEnabled(true);
        _resetState();
    }

    public void propertyChange(java.beans.PropertyChangeEvent evt) {
        if (evt.getPropertyName() == "Exclusion.max_size") {
            m_IsListening = false;
            // The model's maximum is in microns and the spinner works in millimetres, so 2500
            // becomes 2.5; the listener flag is off around this call.
            m_ExlusionZoneSpinnerModel.setMaximum(new Double(m_Model.getMaxAllowedExclusionZoneSize() / 1000f));
            m_IsListening = true;

            // After changing the maximum, replace the editor and reapply the formatter.
            if (m_ExclusionZoneSizeSpinner.getEditor() instanceof BoxerSpinnerNumberEditor) {
                ((BoxerSpinnerNumberEditor) m_ExclusionZoneSizeSpinner.getEditor()).release();
            }
            // The text field reference must be refreshed because the old one belongs to the
            // replaced editor, and the formatter is reapplied so the new editor shows four
            // decimals.
            m_ExclusionZoneSizeSpinner.setEditor(new BoxerSpinnerNumberEditor(m_ExclusionZoneSizeSpinner));
            m_ExclusionZonSizeTextField = ((javax.swing.JSpinner.DefaultEditor) m_ExclusionZoneSizeSpinner.getEditor()).getTextField();
            m_ExclusionZonSizeTextField.setFormatterFactory(new DefaultFormatterFactory(m_ExclusionZoneFormatter, m_ExclusionZoneFormatter, m_ExclusionZoneFormatter));
        }
    }


    /**
     * Any protocol change reloads every widget from the model.
     */
    public void protocolChange(CurrentProtocolEvent e) {
        _updateFromModel();
    }

    public void plateMapChanged(PlateMapEvent event) {
        // Only events from the current protocol whose reason is exclusion size, exclusion type or
        // field selection cause a refresh.
        if (event.isFromCurrentProtocol()) {
            PlateMapEvent.Reason reason = event.getReason();
            if (reason == PlateMapEvent.Reason.FIELD_EXCLUSION_SIZE_CHANGED || reason == PlateMapEvent.Reason.FIELD_EXCLUSION_TYPE_CHANGED || reason == PlateMapEvent.Reason.ALLOW_FIELD_SELECTION_CHANGED) {
                _updateFromModel();
            }
        }
    }

    /**
     * Copies model state into the widgets without going through their action listeners.
     */
    private void _updateFromModel() {
        boolean useExlusion = m_Model.isUseExclusion();
        FieldSetupModel.ExclusionType exclusionType = m_Model.getExclusionType();

        m_ExcludeCheckBox.setSelected(useExlusion);

        m_BorderRadioButton.setEnabled(useExlusion);
        m_CenterRadioButton.setEnabled(useExlusion);

        m_ExclusionZoneSizeSpinner.setEnabled(useExlusion);

        // For a type other than border or center the radio buttons keep their current selection.
        if (exclusionType == FieldSetupModel.ExclusionType.EXCLUSION_BORDER) {
            m_BorderRadioButton.setSelected(true);
        } else if (exclusionType == FieldSetupModel.ExclusionType.EXCLUSION_CENTER) {
            m_CenterRadioButton.setSelected(true);
        }

        // If this value differs from the current one, the spinner's change listener runs and
        // writes it back to the model, clamped.
        m_ExclusionZoneSizeSpinner.setValue(m_Model.getExclusionSize());
        m_AllowFieldSelectionCheckBox.setSelected(m_Model.isAllowFieldSelection());
    }

    /**
     * Called after each spinner edit; keeps the model's size inside the allowed range before
     * recomputing which panels qualify.
     */
    private void _updateExclusionZoneSizeInfo() {
        try {
            double size = m_Model.getExclusionSize();
            // Clamps the size into [0, max/1000]; with a maximum of 2000 microns, 3.0 mm becomes
            // 2.0 and -1 becomes 0.
            if (size < 0) {
                size = 0;
            }
            double maxSize = m_Model.getMaxAllowedExclusionZoneSize();
            if (size > maxSize / 1000f) {
                size = maxSize / 1000f;
            }

            m_Model.setExclusionSize(size);
            _effectExclusionZone();

        } catch (Exception e) {
            Debug.warn(this, "Exception updating spinner", e);
        }
    }

    /**
     * Determines which image panels meet the current exclusion criteria.
     */
    private void _effectExclusionZone() {
        // Converts the model's millimetres to microns, so 0.25 mm gives 250.
        float sizeMicrons = (float) m_Model.getExclusionSize() * 1000f;
        Vector selected = new Vector();

        // Loop through the panel list
        Vector fields = m_Model.getPanelInfoList();
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                CCDPanelInfo info = (CCDPanelInfo) fields.elementAt(i);

                // The model's shift is added to each panel centre before its corners are computed.
                double shiftX = m_Model.getShiftPositionX();
                double shiftY = m_Model.getShiftPositionY();

                // Get the rectangle of the image panel...
                double cx = info.getPanelCenterPositionX() + shiftX;
                double cy = info.getPanelCenterPositionY() + shiftY;

                // Half sizes turn the centre into the four corner coordinates x0/x1 and y0/y1.
                double halfwidth = (info.getCCDPanelWidth() / 2.0);
                double halfheight = (info.getCCDPanelHeight() / 2.0);

                double x0 = cx - halfwidth;
                double x1 = cx + halfwidth;
                double y0 = cy - halfheight;
                double y1 = cy + halfheight;

                // These values are based upon lefts and right according to the plate center, thus:
                // Left is negative - right is positive
                // Top is negative - bottom is positive
                WellInfo currentWell = m_Model.getCurrentUsedWell();

                // Exclusion types other than center and border add no panel.
                if (m_Model.getExclusionType() == FieldSetupModel.ExclusionType.EXCLUSION_CENTER) {
                    // round well
                    if (currentWell.getWellShape() == WellInfo.WELL_SHAPE_CIRCULAR) {
                        // r1 is the square of side 2 x size centred on the origin that bounds the
                        // circular zone; r2 is the panel rectangle.
                        Rectangle2D r1 = new Rectangle2D.Float(-sizeMicrons, -sizeMicrons, 2 * sizeMicrons, 2 * sizeMicrons);
                        Rectangle2D r2 = new Rectangle2D.Float((float) x0, (float) y0, (float) info.getCCDPanelWidth(), (float) info.getCCDPanelHeight());

                        // Strict comparisons mean a corner exactly on the circle counts as outside
                        // the zone.
                        boolean x0Y0Check = (_getDistance(x0, y0) < sizeMicrons);
                        boolean x0Y1Check = (_getDistance(x0, y1) < sizeMicrons);
                        boolean x1Y0Check = (_getDistance(x1, y0) < sizeMicrons);
                        boolean x1Y1Check = (_getDistance(x1, y1) < sizeMicrons);

                        // A panel qualifies when no corner lies inside the circle and the panel
                        // does not fully enclose the zone's bounding square; with size 100, a
                        // panel whose corners are all over 100 from the origin but which covers
                        // the origin still fails the second test.
                        boolean corners = (x0Y0Check == false && x0Y1Check == false && x1Y0Check == false && x1Y1Check == false);
                        boolean rect = !r2.contains(r1);

                        if (corners && rect) {
                            selected.addElement(info);
                        }
                    } else {
                        // For non-circular wells the central zone is the square itself, and a
                        // panel qualifies only when it does not overlap it.
                        Rectangle2D r1 = new Rectangle2D.Float(-sizeMicrons, -sizeMicrons, 2 * sizeMicrons, 2 * sizeMicrons);
                        Rectangle2D r2 = new Rectangle2D.Float((float) x0, (float) y0, (float) info.getCCDPanelWidth(), (float) info.getCCDPanelHeight());

                        if (r1.intersects(r2) == false) {
                            selected.addElement(info);
                        }
                    }
                } else if (m_Model.getExclusionType() == FieldSetupModel.ExclusionType.EXCLUSION_BORDER) {
                    // Get the dimensions of the well and ensure the edges of the panels do not exceed the border region...
                    if (currentWell.getWellShape() == WellInfo.WELL_SHAPE_CIRCULAR) {
                        // Inner radius is half the internal well width minus the zone size; a 6000
                        // micron well with a 500 micron zone gives 2500.
                        double haveWidth = currentWell.getInternalWellWidth_um();
                        double borderRegionInnerRadius = haveWidth / 2.0f - sizeMicrons;

                        // Corners exactly on the inner radius still count as inside, unlike the
                        // strict checks used for the center zone.
                        boolean x0Y0Check = (_getDistance(x0, y0) <= borderRegionInnerRadius);
                        boolean x0Y1Check = (_getDistance(x0, y1) <= borderRegionInnerRadius);
                        boolean x1Y0Check = (_getDistance(x1, y0) <= borderRegionInnerRadius);
                        boolean x1Y1Check = (_getDistance(x1, y1) <= borderRegionInnerRadius);

                        // All four corners must lie within the inner circle for the panel to
                        // qualify.
                        if (x0Y0Check && x0Y1Check && x1Y0Check && x1Y1Check) {
                            selected.addElement(info);
                        }
                    } else {
                        // The zone is removed from each side, so a 6000 x 4000 well with a 500
                        // micron zone leaves 5000 x 3000.
                        double haveWidth = currentWell.getInternalWellWidth_um() - 2f * sizeMicrons;
                        double haveHeight = currentWell.getInternalWellHeight_um() - 2f * sizeMicrons;

                        // The allowed region is centred on the origin, here spanning -2500 to 2500
                        // horizontally.
                        Rectangle2D r1 = new Rectangle2D.Float(-(float) (haveWidth / 2.0f), -(float) (haveHeight / 2.0f), (float) haveWidth, (float) haveHeight);

                        // Rectangle2D.contains includes the left and top edges but excludes the
                        // right and bottom ones, so a corner lying exactly on the right or bottom
                        // boundary fails.
                        boolean x0Y0 = r1.contains(x0, y0);
                        boolean x0Y1 = r1.contains(x0, y1);
                        boolean x1Y0 = r1.contains(x1, y0);
                        boolean x1Y1 = r1.contains(x1, y1);

                        if (x0Y0 && x0Y1 && x1Y0 && x1Y1) {
                            selected.addElement(info);
                        }
                    }
                }
            }

        }
    }

    /**
     * Distance from the origin, the well centre in this coordinate system; (300, 400) gives 500.
     */
    private double _getDistance(double x1, double y1) {
        return Math.sqrt((x1 * x1) + (y1 * y1));
    }

    /**
     * Only enable state changes here; the model is not updated.
     */
    private void _resetState() {
        if (m_ExcludeCheckBox.isSelected()) {
            m_CenterRadioButton.setEnabled(true);
            m_BorderRadioButton.setEnabled(true);
            m_ExclusionZoneSizeSpinner.setEnabled(true);

        } else {
            m_CenterRadioButton.setEnabled(false);
            m_BorderRadioButton.setEnabled(false);
            m_ExclusionZoneSizeSpinner.setEnabled(false);
        }
    }
}
