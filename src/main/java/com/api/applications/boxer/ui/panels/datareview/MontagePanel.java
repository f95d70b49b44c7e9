/*
 * Lets the user tune how the plate montage is laid out: how far apart wells and fields are drawn,
 * whether well outlines and unimaged fields are shown, and two actions that auto-arrange or reset
 * the layout. Each user edit goes straight into the shared MontageModel singleton. Data review
 * requests carrying a montage event id make the panel read every value back from the model into
 * its controls. While that read-back runs, m_IsActive is false, so the change events that the
 * read-back fires are ignored and nothing is written back to the model.
 */
package com.api.applications.boxer.ui.panels.datareview;

import com.api.applications.boxer.events.DataReviewEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.listeners.DataReviewListener;
import com.api.applications.boxer.ui.datareview.models.MontageModel;
import com.api.applications.boxer.utils.ToolTipHelper;
import com.api.iwl.util.GuiUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MontagePanel extends JPanel implements ChangeListener, ActionListener, DataReviewListener
{

    // If we're listening for user events (or
    // try to disambiguate setValue() calls)
    private boolean m_IsActive = true;

    private JPanel m_WellScale;
    private ScaleSlider m_WellScaleY;
    private ScaleSlider m_WellScaleX;

    private ScaleSlider m_FieldScaleY;
    private ScaleSlider m_FieldScaleX;
    private JPanel m_FieldScale;

    private JCheckBox m_WellOutlineCheckBox;
    private JCheckBox m_EmptyFieldCheckBox;

    // auto place button
    private JButton m_AutoSpaceButton;

    // reset button
    private JButton m_ResetButton;

    // main model
    private MontageModel m_Model = MontageModel.getInstance();


    /**
     * Builds all controls and registers for data review requests, so a panel exists as a listener
     * from construction on.
     */
    public MontagePanel()
    {
        this.setBorder(GuiUtil.etchedBorder);
        _init();
    }


    /**
     * Initialize the output panel.
     */
    private void _init()
    {

        this.setLayout(new GridBagLayout());
        // One constraints object is reused for every add below, so each block must set gridx,
        // gridy, insets, fill and anchor itself; values left over from the previous block carry
        // forward.
        GridBagConstraints gc = new GridBagConstraints(0,0,1,1,0,0,
                                                       GridBagConstraints.WEST,
                                                       GridBagConstraints.BOTH,
                                                       new Insets(1,1,1,1),0,0);
        /*
         * Manage global space for the wells in the plate
         */
        m_WellScaleX = new ScaleSlider();
        m_WellScaleX.setToolTipText("Scale the horizontal spacing shown between the wells");
        m_WellScaleY = new ScaleSlider();
        m_WellScaleY.setToolTipText("Scale the vertical spacing shown between the wells");


        // manage the local space for the fields in a well
        m_FieldScaleX = new ScaleSlider();
        m_FieldScaleX.setToolTipText("Scale the horizontal spacing shown between the fields in each wells");

        m_FieldScaleY = new ScaleSlider();
        m_FieldScaleY.setToolTipText("Scale the vertical spacing shown between the fields in each wells");

        // well subpanel
        m_WellScale = new JPanel();
        m_WellScale.setBorder(new TitledBorder("Well Separation Scaling"));
        m_WellScale.setLayout(new GridBagLayout());

        JLabel xLabel = new JLabel("Horizontal:", SwingConstants.RIGHT);
        JLabel yLabel = new JLabel("Vertical:", SwingConstants.RIGHT);

        // Each subpanel is a two-by-two grid: labels in column 0 and sliders in column 1, one row
        // for horizontal and one for vertical.
        m_WellScale.add(xLabel,gc);
        ++gc.gridx;
        m_WellScale.add(m_WellScaleX,gc);
        gc.gridx = 0;
        ++gc.gridy;
        m_WellScale.add(yLabel,gc);
        ++gc.gridx;
        m_WellScale.add(m_WellScaleY,gc);

        // fields subpanel
        m_FieldScale = new JPanel();
        m_FieldScale.setBorder(new TitledBorder("Field Separation Scaling"));
        m_FieldScale.setLayout(new GridBagLayout());

        xLabel = new JLabel("Horizontal:", SwingConstants.RIGHT);
        yLabel = new JLabel("Vertical:", SwingConstants.RIGHT);

        // The reset back to row 0, column 0 is needed because gc still points at row 1, column 1
        // from the well subpanel; without it the field labels would start at the wrong cell.
        gc.gridx = 0;
        gc.gridy = 0;

        m_FieldScale.add(xLabel,gc);
        ++gc.gridx;
        m_FieldScale.add(m_FieldScaleX,gc);
        gc.gridx = 0;
        ++gc.gridy;
        m_FieldScale.add(yLabel,gc);
        ++gc.gridx;
        m_FieldScale.add(m_FieldScaleY,gc);

        // add listeners for the slider events
        m_WellScaleX.addChangeListener(this);
        m_WellScaleY.addChangeListener(this);
        m_FieldScaleX.addChangeListener(this);
        m_FieldScaleY.addChangeListener(this);

        // wellOption and image options
        m_WellOutlineCheckBox = new JCheckBox( "Display Well Outlines and Labels");
        // Both toggles start selected, but the model receives their state only when the user
        // clicks one; otherwise _updateGui overwrites them with the model's state.
        m_WellOutlineCheckBox.setSelected(true);
        m_WellOutlineCheckBox.addActionListener(this);
        m_WellOutlineCheckBox.setToolTipText("Select whether to display the outlines of the wells in the plate overview");

        m_EmptyFieldCheckBox = new JCheckBox("Display Unimaged Fields");
        m_EmptyFieldCheckBox.setSelected(true);
        m_EmptyFieldCheckBox.addActionListener(this);
        m_EmptyFieldCheckBox.setToolTipText("Select whether to display unimaged fields in the plate overview");

        // reset has to reset well space scale field space scale and place fields
        m_ResetButton = new JButton("Reset");
        m_ResetButton.addActionListener(this);
        m_ResetButton.setToolTipText("Reset all the montage settings to the default view");

        // auto place fields in a minimal area
        m_AutoSpaceButton = new JButton("Auto Arrange");
        m_AutoSpaceButton.setToolTipText("<HTML>" +
                                         ToolTipHelper.autoBreakText("Automatically arrange the fields " +
                                                                     "and wells in a montage. Spacing " +
                                                                     "between fields and wells will be " +
                                                                     "minimized. Turns off well outlines " +
                                                                     "and  unimaged fields.<BR>Note: " +
                                                                     "Field spacing is not changed for Point " +
                                                                     "Lists, Random or Custom field placements.",
                                                                     72));
        m_AutoSpaceButton.addActionListener(this);

        gc.gridx = 0;
        gc.gridy = 0;
        this.add(m_WellScale,gc);

        ++gc.gridy;
        this.add(m_FieldScale,gc);

        ++gc.gridy;
        // The larger top inset separates the checkboxes from the slider groups, and the next block
        // restores the normal 1-pixel inset.
        gc.insets = new Insets(10,1,1,1);
        this.add(m_EmptyFieldCheckBox,gc);

        ++gc.gridy;
        gc.insets = new Insets(1,1,1,1);
        this.add(m_WellOutlineCheckBox,gc);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(m_AutoSpaceButton);
        buttonPanel.add(m_ResetButton);

        ++gc.gridy;
        // The button row keeps its preferred size and sits at the right edge instead of stretching
        // like the rows above it, which use fill BOTH.
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.EAST;
        this.add(buttonPanel,gc);

        // listen for data review requests
        EventNotifier.getInstance().addPropertyListener(EventNotifier.DATAREVIEW_REQUEST_PROPERTY,this);
    }


    // DataReviewListener interface implementation
    public void dataReviewRequest(DataReviewEvent evt)
    {
        // The check also drops requests that arrive while _updateGui is already running, so a
        // resync cannot start again in the middle of one.
        if(!m_IsActive)
            return;

        // Only montage-related ids trigger a resync, and the resync always reloads every control,
        // whichever of these ids arrived.
        if(evt.getId() == DataReviewEvent.MONTAGE_WELL_SCALE_X ||
           evt.getId() == DataReviewEvent.MONTAGE_WELL_SCALE_Y ||
           evt.getId() == DataReviewEvent.MONTAGE_FIELD_SCALE_X ||
           evt.getId() == DataReviewEvent.MONTAGE_FIELD_SCALE_Y ||
           evt.getId() == DataReviewEvent.MONTAGE_WELL_OUTLINE ||
           evt.getId() == DataReviewEvent.MONTAGE_EMPTY_FIELD ||
           evt.getId() == DataReviewEvent.MONTAGE_RESET ||
           evt.getId() == DataReviewEvent.MONTAGE_AUTO_SPACE_DONE)
        {
            _updateGui();
        }

    }

    /**
     * A JSlider fires a change on every value step, including steps during a drag, so the model
     * receives a stream of intermediate scales. Calls made by _updateGui are ignored through
     * m_IsActive.
     */
    public void stateChanged(ChangeEvent e)
    {
        if(!m_IsActive)
            return;

        if(e.getSource() == m_WellScaleX)
        {
            // Slider positions are percentages: a position of 45 gives a scale of 0.45, and the
            // default of 100 gives 1.0.
            m_Model.setWellScaleX(0.01f * (float)m_WellScaleX.getValue());
        }
        else if(e.getSource() == m_WellScaleY)
        {
            m_Model.setWellScaleY(0.01f * (float)m_WellScaleY.getValue());
        }
        else if(e.getSource() == m_FieldScaleX)
        {
            m_Model.setFieldScaleX(0.01f * (float)m_FieldScaleX.getValue());
        }
        else if(e.getSource() == m_FieldScaleY)
        {
            m_Model.setFieldScaleY(0.01f * (float)m_FieldScaleY.getValue());
        }
    }


    public void actionPerformed(ActionEvent evt)
    {
        if(!m_IsActive)
            return;

        // Routes clicks on the checkboxes and buttons to the model. The controls are not refreshed
        // here: they change only when a matching data review request reaches dataReviewRequest.
        if(evt.getSource() == m_WellOutlineCheckBox)
        {
            m_Model.setDrawWellOutline(m_WellOutlineCheckBox.isSelected());
        }
        else if(evt.getSource() == m_EmptyFieldCheckBox)
        {
            m_Model.setDrawEmptyFields(m_EmptyFieldCheckBox.isSelected());
        }
        else if(evt.getSource() == m_AutoSpaceButton)
        {
           // The controls show the new layout only after a MONTAGE_AUTO_SPACE_DONE request is
           // handled by dataReviewRequest.
           m_Model.calcAutoPlace();
        }
        else if(evt.getSource() == m_ResetButton)
        {
            m_Model.resetMontage();
        }
    }


    private void _updateGui()
    {
        // Setting values and maximums on the sliders fires change events; with the flag false,
        // stateChanged ignores them, so the rounded percentages are not written back into the
        // model.
        m_IsActive = false;
        // update the scaling bars
        m_FieldScaleX._updateGui(m_Model.getFieldScaleX());
        m_FieldScaleY._updateGui(m_Model.getFieldScaleY());

        // update the well space
        m_WellScaleX._updateGui(m_Model.getWellScaleX());
        m_WellScaleY._updateGui(m_Model.getWellScaleY());

        // update the toggles
        m_EmptyFieldCheckBox.setSelected(m_Model.isDrawEmptyFields());
        // JCheckBox.setSelected fires no ActionEvent, so these two updates never reach
        // actionPerformed.
        m_WellOutlineCheckBox.setSelected(m_Model.isDrawWellOutline());


        // resume responding to user events
        m_IsActive = true;
    }

    // converts a scale factor to a percentage
    private int _toInt(float scl)
    {
        // Rounds to the nearest whole percent, so 1.234 becomes 123 and 0.005 becomes 1. Rounding
        // to an int means the sliders can only show whole-percent scales.
        return(Math.round(100f * scl));
    }

    /**
     * This is a typedef that keeps JSlider tick
     * values and model values consistent.
     */
    private class ScaleSlider extends JSlider
    {
        /**
         * MAX_LIMIT is the smallest upper bound a slider can have, and MAX_PCT gives 10% headroom
         * above larger model values.
         */
        private static final int MAX_LIMIT = 110;
        private static final float MAX_PCT = 1.10f;
        private static final int DEF_INC = 20;

        /**
         * A new slider runs from 0 to 110 percent, starts at 100 (scale 1.0) and has labelled
         * ticks every 20.
         */
        public ScaleSlider()
        {
            super();
            this.setMinimum(0);
            this.setMaximum(MAX_LIMIT);
            this.setValue(100);
            this.setMajorTickSpacing(DEF_INC);
            this.setMinorTickSpacing(-1);
            this.setPaintTicks(true);
            this.setPaintLabels(true);
        }

        /**
         * Grows the range when the model holds a scale larger than the slider can show. For a
         * value of 2.0, pct is 200, the maximum becomes max(220, 110) = 220 and ticks fall every
         * 40. For a value of 0.5, pct is 50, the maximum stays 110 and ticks fall every 20.
         */
        public void _updateGui(float value)
        {
            int pct = _toInt(value);
            this.setMaximum(Math.max((int)(MAX_PCT * pct),MAX_LIMIT));
            // Above the base limit, the tick spacing is one fifth of the value, which keeps about
            // five labels no matter how large the range grows.
            int inc = (pct > MAX_LIMIT) ? pct/5 : DEF_INC;
            this.setMajorTickSpacing(inc);
            this.setLabelTable(this.createStandardLabels(inc));
            this.setValue(pct);
        }

    };

};
