/*
 * Shows and edits the spherical aberration correction collar setting of the current protocol's
 * objective lens as a horizontal slider with a value label and a legend row. Slider positions 0 to
 * 200 map linearly onto a float collar range taken from the selected lens, or onto a default 0 to
 * 2 range. A user move writes the value into the protocol's ObjectiveLensInfo and, once a drag
 * ends and the move was not a track click, sends it to the collar hardware through ScanManager. A
 * static SacValueManager listens for device, protocol and objective events and sets a nominal
 * value. That value is the protocol default clamped to the lens range, and it goes into the
 * protocol, the hardware and a status message. A red dot on the track marks that nominal position.
 */
package com.api.applications.boxer.ui.panels.protocoleditor;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.CurrentProtocolEvent;
import com.api.applications.boxer.events.DeviceEvent;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.listeners.CurrentProtocolListener;
import com.api.applications.boxer.listeners.DeviceListener;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.synth.SynthSliderUI;

public class SacSlider extends javax.swing.JPanel implements ObjectiveListener
{
    /**
     * One instance for the whole class, built at class load, so its three event registrations
     * happen once no matter how many sliders exist; _setSACCollarRange asks it for the unclamped
     * nominal to place the dot.
     */
    private static final SacValueManager s_SacPlateManager = new SacValueManager();
    private SacSliderControl m_SACSlider;
    private JLabel m_SACValueLabel;
    private JLabel m_SACTitleLabel;
    /**
     * Gives 201 slider steps; with the default 0 to 2 range each step is 0.01.
     */
    private final int m_SliderMaxValue = 200;   //slider min is always 0.
    private static final float s_MinSACCollarDefault = 0.00f;
    private static final float s_MaxSACCollarDefault = 2.00f;
    /**
     * Current range and value in collar units; the range comes from _setSACCollarRange and every
     * slider position is converted through it.
     */
    private float m_MinSACCollar = s_MinSACCollarDefault;
    private float m_MaxSACCollar = s_MaxSACCollarDefault;
    private float m_SACCollarValue = 0.00f;
    /**
     * Both formatters print two decimals, e.g. 1.5f becomes "1.50"; this one is used for the end
     * labels of the track and the other for the value label.
     */
    private final javax.swing.text.NumberFormatter m_SACSliderLabelFormatter;
    private final javax.swing.text.NumberFormatter m_SACSliderValueDisplayFormatter;

    /**
     * Suppresses the slider's change listener while the slider value or range is being set programmatically,
     * so that only user changes are propagated to the protocol and the hardware.
     */
    private boolean m_NotifyOtherGuy;
    /**
     * Set to false while the change listener writes the collar value into the protocol, so
     * objectiveChange ignores any NEW_SAC_COLLAR event that write produces instead of feeding it
     * back into the slider.
     */
    private boolean m_IsListening = true;
    /**
     * Optional companion control that is enabled and disabled together with the slider; null is
     * allowed.
     */
    JComponent m_SacButton = null;

    /**
     * The formatters must exist before _initGUI runs, because _initGUI calls _setSACCollarRange
     * and _updateSACCollarValueLabel, which use them.
     */
    public SacSlider(JComponent button, int sliderWidth)
    {
        m_SACSliderLabelFormatter = new javax.swing.text.NumberFormatter(new DecimalFormat("###########0.00"));
        m_SACSliderLabelFormatter.setValueClass(Float.TYPE);
        m_SACSliderValueDisplayFormatter = new javax.swing.text.NumberFormatter(new DecimalFormat("###########0.00"));
        m_SACSliderValueDisplayFormatter.setValueClass(Float.TYPE);
        m_SacButton = button;
        this.setLayout(new GridBagLayout());
        _initGUI(sliderWidth);
        this.add(m_SACTitleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        this.add(m_SACSlider, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        this.add(m_SACValueLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        // Legend row below the slider, spanning the title and slider columns, explaining what the
        // red dot on the track means.
        JPanel red = new JPanel();
        red.add(new RedDot());
        red.add(new JLabel(" = Nominal position (plate/slide bottom thickness)"));
        this.add(red, new GridBagConstraints(0, 2, 2, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        setSACCollarEnabled(false); //disable until we get the Correction Collar Range info from the lens data present in the loaded protocol


        //register for objective top-level protocol changes
        EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
    }

    private void _initGUI(int sliderWidth)
    {
        // The initial value 2 is a placeholder; setSACCollarValue at the end of _initGUI
        // repositions the slider from m_SACCollarValue.
        m_SACSlider = new SacSliderControl(SwingConstants.HORIZONTAL, 0, m_SliderMaxValue, 2);
        m_SACSlider.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                if (m_NotifyOtherGuy)
                {
                    // Only user moves get here; programmatic setValue calls run with
                    // m_NotifyOtherGuy false.
                    int value = m_SACSlider.getValue();
                    // The track-click flag is read and cleared on each change, so one click
                    // suppresses the hardware update for only one change event.
                    boolean clickInTrack = m_SACSlider.isClickInTrack();
                    m_SACSlider.setClickInTrack(false);
                    // Inverse of the mapping in setSACCollarValue: position 150 with range 0 to 2
                    // gives 150 * 2 / 200 + 0 = 1.5.
                    float scaledValue = (float)value * (m_MaxSACCollar - m_MinSACCollar) / m_SliderMaxValue + m_MinSACCollar;
                    m_SACCollarValue = scaledValue;
                    _updateSACCollarValueLabel();
                    AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
                    if (null != protocol)
                    {
                        ObjectiveLensInfo oli = protocol.getObjectiveLensInfo();
                        if (null != oli)
                        {
                            m_IsListening = false;
                            try
                            {
                                oli.setSac_collar(getSACCollarValue());
                                // The protocol gets every intermediate value, but the hardware is
                                // moved only once a drag ends and never for a click in the track.
                                if(!clickInTrack && !(((JSlider)e.getSource()).getValueIsAdjusting()))
                                    ScanManager.getSharedInstance().setCorrectionCollarPosition(getSelectedLensId(), getSACCollarValue());
                            }
                            finally
                            {
                                m_IsListening = true;
                            }
                        }
                    }
                }
            }
        });
        // Ticks every 20 positions; only the two end labels appear because _setSACCollarRange
        // supplies a label table with entries at 0 and 200.
        m_SACSlider.setMajorTickSpacing(20);
        m_SACSlider.setMinorTickSpacing(10);
        m_SACSlider.setPaintTicks(true);
        m_SACSlider.setPaintLabels(true);
        m_SACSlider.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        Dimension dim = new Dimension(sliderWidth, 60);
        m_SACSlider.setMaximumSize(dim);
        m_SACSlider.setMinimumSize(dim);
        m_SACSlider.setPreferredSize(dim);
        // Starts with a millimetre unit; _objectiveUpdated rewrites this text with the unit of the
        // selected lens.
        m_SACTitleLabel = new JLabel("<HTML>SAC Collar:<BR><P align=\"right\">(mm)<P> ", SwingConstants.RIGHT);
        m_SACTitleLabel.setToolTipText("Spherical aberration correction collar setting. Corresponds to thickness of the imaging substrate (plate/slide bottom thickness).");
        // Placeholder text; setSACCollarValue below replaces it with the formatted current value.
        m_SACValueLabel = new JLabel("1.00", SwingConstants.LEFT);
        m_SACValueLabel.setForeground(IUIResources.getStandardColor(IUIResources.StandardColor.BLUE_FOREGROUND));

        //apply the range and set the current value
        _setSACCollarRange(m_MinSACCollar, m_MaxSACCollar);
        setSACCollarValue(m_SACCollarValue);
    }

    @Override
    public void objectiveChange(ObjectiveEvent e)
    {
        //only react to correction collar changes of the current protocol that were not made by this slider
        if (m_IsListening && e.isFromCurrentProtocol() && e.getReason() == ObjectiveEvent.Reason.NEW_SAC_COLLAR)
        {
            // The value is taken straight from the event; _objectiveUpdated then reapplies the
            // lens range and repositions the slider from it.
            m_SACCollarValue = (float)e.getObjectiveLensInfo().getSac_collar();
            _objectiveUpdated();
        }
    }

    /**
     * Replaces the end labels and repositions the red dot; m_NotifyOtherGuy is held false
     * meanwhile so relabeling cannot reach the protocol or hardware.
     */
    private void _setSACCollarRange(float minValue, float maxValue)
    {
        m_NotifyOtherGuy = false;
        m_MinSACCollar = minValue;
        m_MaxSACCollar = maxValue;
        try
        {
            Hashtable values = new Hashtable();
            String minValueStr = m_SACSliderLabelFormatter.valueToString(m_MinSACCollar);
            String maxValueStr = m_SACSliderLabelFormatter.valueToString(m_MaxSACCollar);
            values.put(new Integer(0), new JLabel(minValueStr));
            values.put(new Integer(m_SliderMaxValue), new JLabel(maxValueStr));
            m_SACSlider.setLabelTable(values);
            m_SACSlider.revalidate();
            m_SACSlider.repaint();
        }
        catch (Exception e)
        {
            // A formatter failure only skips the label update; the new range fields are already
            // stored.
            Debug.warn(this, "Unable to set correction collar range: ", e);
        }

        //update the red dot
        if (ProtocolConfig.getCurrentProtocol() != null)
        {
            AtomicBoolean isOutOfRange = new AtomicBoolean(false);
            // Unclamped nominal expressed as a fraction of the range: nominal 0.17 in 0 to 2 gives
            // 0.085. With no lens range, getNominal returns 0, so against the default minimum of 0
            // the fraction is exactly 0.
            float relativePos = (s_SacPlateManager.getNominal(false, isOutOfRange) - m_MinSACCollar) / (m_MaxSACCollar - m_MinSACCollar);
            if (relativePos == 0.0f)
                relativePos = -10000f;
            m_SACSlider.setDotRelativePosition(relativePos);
        }

        m_NotifyOtherGuy = true;
    }

    /**
     * Clamps to the current range before converting, e.g. 2.3 in 0 to 2 becomes 2.0 and slider
     * position round(200 * 2.0 / 2) = 200; with 1.5 the position is 150.
     */
    public void setSACCollarValue(float sacCollarValue)
    {
        m_NotifyOtherGuy = false;
        m_SACCollarValue = sacCollarValue;
        //clamp value between min and max
        if (m_SACCollarValue < m_MinSACCollar)
        {
            m_SACCollarValue = m_MinSACCollar;
        }
        if (m_SACCollarValue > m_MaxSACCollar)
        {
            m_SACCollarValue = m_MaxSACCollar;
        }

        // An empty range (min equal to max) would divide by zero; the field keeps the new value
        // but the slider and label stay as they were.
        if (m_MinSACCollar != m_MaxSACCollar)
        {
            int sliderValue = Math.round((float)m_SliderMaxValue * (m_SACCollarValue - m_MinSACCollar) / (m_MaxSACCollar - m_MinSACCollar));
            m_SACSlider.setValue(sliderValue);
            _updateSACCollarValueLabel();
        }

        m_NotifyOtherGuy = true;
    }

    private void _updateSACCollarValueLabel()
    {
        try
        {
            // Shows the stored float rather than the slider position, so the rounding to a whole
            // slider step does not appear in the label.
            String formattedText = m_SACSliderValueDisplayFormatter.valueToString(m_SACCollarValue);
            m_SACValueLabel.setText(formattedText);
        }
        catch (Exception e)
        {
            Debug.warn(this, "Unable to display current SAC Collar value: ", e);
        }
    }

    /**
     * Rebuilds range, position, enabled state and unit title for the selected lens. Only a lens
     * with a defined collar range enables the control; any other case disables it. Skipped
     * entirely if called while a programmatic update has m_NotifyOtherGuy false.
     */
    private void _objectiveUpdated()
    {
        if (m_NotifyOtherGuy)
        {
            String units = " ";
            int selectedLensId = getSelectedLensId();
            if (selectedLensId != -1)
            {
                ICLen lens = ICScanner.getSharedInstance().getICLenList().getLensById(selectedLensId);
                if (lens != null && lens.isSACCollarRangeDefined())
                {
                    // Units are fetched only for a lens with a defined range; in every other case
                    // the title shows a blank unit.
                    units = getSacUnits(true);
                    _setSACCollarRange(lens.getSACCollarRangeMin(), lens.getSACCollarRangeMax());
                    _updateSACCollarSliderValue();
                    this.setSACCollarEnabled(true);
                }
                //no range defined, set default range, disable control.
                else
                {
                    // Falls back to the 0 to 2 default so the dot and labels have a usable range
                    // while the control is disabled.
                    _setSACCollarRange(s_MinSACCollarDefault, s_MaxSACCollarDefault);
                    this.setSACCollarEnabled(false);
                }
            }
            else
            {
                this.setSACCollarEnabled(false);
            }
            m_SACTitleLabel.setText(String.format("<HTML>SAC Collar:<BR><P align=\"right\">%s<P> ", units));
        }
    }

    /**
     * Same position mapping as setSACCollarValue but without clamping; used after a new range has
     * been applied to an already stored value.
     */
    private void _updateSACCollarSliderValue()
    {
        m_NotifyOtherGuy = false;
        if (m_MinSACCollar != m_MaxSACCollar)
        {
            int sliderValue = Math.round((float)m_SliderMaxValue * (m_SACCollarValue - m_MinSACCollar) / (m_MaxSACCollar - m_MinSACCollar));
            m_SACSlider.setValue(sliderValue);
            _updateSACCollarValueLabel();
        }
        m_NotifyOtherGuy = true;
    }

    /**
     * Button, slider and both labels switch together; isSACCollarEnabled reports only the slider's
     * state.
     */
    public void setSACCollarEnabled(boolean enabled)
    {
        if (m_SacButton != null)
            m_SacButton.setEnabled(enabled);
        m_SACSlider.setEnabled(enabled);
        m_SACValueLabel.setEnabled(enabled);
        m_SACTitleLabel.setEnabled(enabled);
    }

    /**
     * @return True if component is enabled, false otherwise
     */
    public boolean isSACCollarEnabled()
    {
        return m_SACSlider.isEnabled();
    }

    public float getSACCollarValue()
    {
        return m_SACCollarValue;
    }
    
    /**
     * Disables both labels first. For protocol type 1 everything is then disabled; otherwise the
     * result follows the lens range like unlockUI, and setSACCollarEnabled(true) re-enables the
     * labels too.
     */
    public void lockUI()
    {
        m_SACValueLabel.setEnabled(false);
        m_SACTitleLabel.setEnabled(false);
	
	if (BoxerAppWindow.getSharedInstance().getCurrentProtocolType() == 1)
	{
            setSACCollarEnabled(false);     //disable the SAC collar for this protocol type
        }
        else
        {
            int selectedLensId = getSelectedLensId();
            if (selectedLensId != -1)
            {
                //get the lens for this Id and set the correction collar enabled if it has defined values.
                ICLen lens = ICScanner.getSharedInstance().getICLenList().getLensById(selectedLensId);
                if (lens != null && lens.isSACCollarRangeDefined())
                {
                    this.setSACCollarEnabled(true);
                }
                else
                {
                    this.setSACCollarEnabled(false);
                }
            }
            else
            {
                setSACCollarEnabled(false);
            }
        }
    }

    /**
     * Lens ids of 0 or less become -1, the value the other methods test for. The current protocol
     * and its lens info are dereferenced without checks, so a protocol must be loaded.
     */
    public int getSelectedLensId()
    {
        int lensId = -1;
        int fltLensId = ProtocolConfig.getCurrentProtocol().getObjectiveLensInfo().getId();
        if (fltLensId > 0)
        {
            lensId = fltLensId;
        }

        return lensId;
    }

    /**
     * Enables the control only when the selected lens exists and defines a collar range.
     */
    public void unlockUI()
    {
        int selectedLensId = getSelectedLensId();
        if (selectedLensId != -1)
        {
            //get the lens for this Id and set the correction collar enabled if it has defined values.
            ICLen lens = ICScanner.getSharedInstance().getICLenList().getLensById(selectedLensId);
            if (lens != null && lens.isSACCollarRangeDefined())
            {
                this.setSACCollarEnabled(true);
            }
            else
            {
                this.setSACCollarEnabled(false);
            }
        }
        else
        {
            setSACCollarEnabled(false);
        }
    }
    /**
     * Maps the lens unit multiplier to an HTML unit string: 1000 gives "mm", 100 and 10 give
     * micrometre multiples. Any other multiplier leaves a blank, shown as "( )" with parentheses.
     * With no lens, a blank is returned without parentheses.
     */
    public String getSacUnits(boolean bWithParens)
    {
        int selectedLensId = getSelectedLensId();
        ICLen lens = ICScanner.getSharedInstance().getICLenList().getLensById(selectedLensId);
        String units = " ";
        if (lens != null)
        {
            if (lens.getSACCollarUnitMultiplier() == 1000)
            {
                units = "mm";
            }
            else if (lens.getSACCollarUnitMultiplier() == 100)
            {
                units = "*100&micro;m";
            }
            else if (lens.getSACCollarUnitMultiplier() == 10)
            {
                units = "*10&micro;m";
            }
            if (bWithParens)
            {
                units = "(" + units + ")";
            }

        }
        return units;
    }
    /**
     * Small legend swatch drawn with the same colour and 10 pixel size as the dot on the track.
     */
    private class RedDot extends JPanel
    {
        public static final int DotSize = 10;
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            Graphics2D g2d = (Graphics2D)g;
            g.setColor(Color.RED.darker());
            g.fillOval(0, 0, DotSize, DotSize);
        }

        @Override
        public Dimension getPreferredSize()
        {
            return new Dimension(DotSize, DotSize);
        }
    }
    /**
     * Slider that also records track clicks and paints the nominal-position dot over its track.
     */
    private class SacSliderControl extends JSlider
    {
        private float m_Nominal = 0.00f;
        private boolean m_ClickedInTrack;

        public SacSliderControl(int orientation, int min, int max, int value)
        {
            super(orientation, min, max, value);
            // Only under the Synth look and feel is the UI replaced. Its scrollDueToClickInTrack
            // override sets the flag and does not call the superclass. Under other UIs the flag is
            // never set, so every released change reaches the hardware.
            if (this.getUI() instanceof SynthSliderUI)
                setUI(new SynthSliderUI(this) {
                    @Override
                    protected void scrollDueToClickInTrack(int direction) {
                        m_ClickedInTrack = true;
                    }
                });
        }
        public boolean isClickInTrack() { return m_ClickedInTrack; }
        public void setClickInTrack(boolean clicked) { m_ClickedInTrack = clicked; }
        /**
         * Fraction of the track width, normally 0 to 1, as computed in _setSACCollarRange.
         */
        public void setDotRelativePosition(float pos) { m_Nominal = pos; }
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            Graphics2D g2d = (Graphics2D)g;
            g.setColor(Color.RED.darker());
            int thumbWidth = UIManager.getDefaults().getInt("Slider.thumbWidth");
            // Maps the fraction onto the span the thumb centre can travel. For width 300 and thumb
            // width 11, fraction 0.5 gives (int)(0.5 + 5.5 + 289 * 0.5) = 150.
            int xPos = (int)(0.5 + 0.5 * thumbWidth + (getSize().width - thumbWidth) * m_Nominal);
            // Shifting by 5 centres the 10 pixel circle on xPos; its top sits at half the
            // component height.
            g.fillOval(xPos - 5, getSize().height / 2, 10, 10);
        }

    }
    /**
     * Keeps the protocol's collar value at the nominal default when the device, the protocol or
     * the objective changes. When the default lies outside the lens range, it reports that instead
     * of writing.
     */
    private static class SacValueManager implements CurrentProtocolListener, ObjectiveListener, DeviceListener
    {
        public SacValueManager()
        {
            EventNotifier.getInstance().addPropertyListener(EventNotifier.DEVICE_PROPERTY, this);
            EventNotifier.getInstance().addPropertyListener(EventNotifier.CURRENT_PROTOCOL_PROPERTY, this);
            EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
        }
        /**
         * Acts only for the current protocol and a lens with a positive id.
         */
        @Override
        public void deviceChanged(DeviceEvent e)
        {
            //set the new SAC collar nominal value for the new device
            if (e.isFromCurrentProtocol())
            {
                AcquisitionProtocol protocol = e.getProtocol();
                ICLen lens = protocol.getObjectiveLensInfo().getId() > 0 ?
                    ICScanner.getSharedInstance().getICLenList().getLensById(protocol.getObjectiveLensInfo().getId()) :
                    null;
                if (null == lens)
                    return;
                AtomicBoolean isOutOfRange = new AtomicBoolean(false);
                float nominalSACValue = getNominal(true, isOutOfRange);
                if (isOutOfRange.get())
                {   //tell user that the SAC collar range doesn't match device
                    _notifyNoSACAdjust();
                    return;
                }
                else if(protocol.getProtocolState() != AcquisitionProtocol.ProtocolState.LOADING){
                    protocol.getObjectiveLensInfo().setSac_collar(nominalSACValue);

                    //update the collar hardware position
                    ScanManager.getSharedInstance().setCorrectionCollarPosition(lens.getId(), nominalSACValue);
                    
                    if(nominalSACValue != 0){
                        // Converts collar units to millimetres through the lens multiplier, e.g.
                        // multiplier 100 and value 1.7 give 0.001 * 100 * 1.7 = 0.17 mm.
                        float adjustedValueInMm = 0.001f * lens.getSACCollarUnitMultiplier() * nominalSACValue;
                        EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "SAC Collar Adjusted", String.format("The SAC collar has been set to %.2fmm for the new device.", adjustedValueInMm));
                    }
                }
            }
        }

        @Override
        public void protocolChange(CurrentProtocolEvent e)
        {
            AcquisitionProtocol protocol = e.getProtocol();
            if (null != protocol)
            {
                // A new protocol receives the clamped nominal; an existing one has its stored
                // value written back through the same setter.
                if(protocol.isNew()){
                    AtomicBoolean isOutOfRange = new AtomicBoolean(false);
                    float nominalSACValue = getNominal(true, isOutOfRange);
                    if (isOutOfRange.get())
                    {   //tell user that the SAC collar range doesn't match device
                        _notifyNoSACAdjust();
                        return;
                    }
                    else
                    {
                        protocol.getObjectiveLensInfo().setSac_collar(nominalSACValue);
                    }
                }
                else{
                    //probably not necessary, just be explicit
                    protocol.getObjectiveLensInfo().setSac_collar((float)protocol.getObjectiveLensInfo().getSac_collar());
                }
            }
        }

        /**
         * Unlike deviceChanged, the protocol value is written even when no lens is found (nominal
         * 0). Only the hardware move and status message need a lens.
         */
        @Override
        public void objectiveChange(ObjectiveEvent e)
        {
            //set new default SAC collar value
            if (e.isFromCurrentProtocol() && e.getReason() == ObjectiveEvent.Reason.NEW_OBJECTIVE)
            {
                AcquisitionProtocol protocol = e.getProtocol();
                ICLen lens = protocol.getObjectiveLensInfo().getId() > 0 ?
                    ICScanner.getSharedInstance().getICLenList().getLensById(protocol.getObjectiveLensInfo().getId()) :
                    null;
                //set default SAC collar value
                AtomicBoolean isOutOfRange = new AtomicBoolean(false);
                float nominalSACValue = getNominal(true, isOutOfRange);
                if (isOutOfRange.get())
                {   //tell user that the SAC collar range doesn't match objective
                    _notifyNoSACAdjust();
                    return;
                }
                protocol.getObjectiveLensInfo().setSac_collar(nominalSACValue);
                if (null == lens)
                    return;
				
                //update the collar hardware position
                ScanManager.getSharedInstance().setCorrectionCollarPosition(lens.getId(), nominalSACValue);

                if(nominalSACValue != 0){
                    float adjustedValueInMm = 0.001f * lens.getSACCollarUnitMultiplier() * nominalSACValue;
                    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "SAC Collar Adjusted", String.format("The SAC collar has been set to %.2fmm for the new objective.", adjustedValueInMm));
                }
            }
        }

        /**
         * Returns 0 when there is no protocol, no lens, or no defined collar range; otherwise the
         * protocol's default value. With bClamp the value is clamped and bOutOfRange flagged, e.g.
         * range 0.1 to 0.2 and default 0.25 set the flag and return 0.2. The flag is only ever set
         * true, so callers pass a fresh false one.
         */
        float getNominal(boolean bClamp, AtomicBoolean bOutOfRange)
        {
            //determine min and max SAC range for currently loaded objective.
            AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
            float defaultVal = 0.00f;
            if (protocol != null)
            {
                ICLen lens = protocol.getObjectiveLensInfo().getId() > 0 ?
                    ICScanner.getSharedInstance().getICLenList().getLensById(protocol.getObjectiveLensInfo().getId()) :
                    null;
                if (lens != null && lens.isSACCollarRangeDefined())
                {
                    double min = lens.getSACCollarRangeMin();
                    double max = lens.getSACCollarRangeMax();
                    //retrieve the default for this protocol
                    defaultVal = protocol.getDefaultSACCollarValue();
                    if(bClamp){
                        //clamp to acceptable range.
                        if (defaultVal < min || defaultVal > max)
                        {
                            //if clamping will change the value to fit in the lens range, notify the user.
                            bOutOfRange.set(true);
                        }
                        defaultVal = (float)Math.max(min, Math.min(max, defaultVal));
                    }
                }
            }
            return defaultVal;
        }
        /**
         * Runs on the Swing event thread. It writes the protocol's own stored collar value back
         * unchanged, then logs the mismatch and posts a status message.
         */
        private void _notifyNoSACAdjust()
        {
            javax.swing.SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    //reapply the SAC collar value from the protocol
                    AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();      //may have changed since the runnable was dispatched. 
                    currentProtocol.getObjectiveLensInfo().setSac_collar((float)currentProtocol.getObjectiveLensInfo().getSac_collar());
                    //log and alert the user
                    Debug.warn("The plate bottom thickness is outside the adjustment range of the SAC collar of the current objective lens.");
                    EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Can't Adjust SAC Collar", "The plate bottom thickness is outside the adjustment range of the SAC collar of the current objective lens.");
                }
            });
        }
    }
}
