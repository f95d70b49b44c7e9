/*
 * Shows the scanner's objective turret as a drawn wheel with a spherical aberration correction
 * (SAC) collar slider, and lets the user pick an objective by clicking its icon. The constructor
 * registers with the shared ICScanner, wraps each lens from its lens list in an ObjectiveWrapper,
 * and builds the slider, the wheel and a status label. It then calls setSelectedLens with
 * ScanManager's current lens. Scanner events and the setSelected methods update m_CurrentLensIndex
 * and the collar range, and PaintingComponent recomputes every icon position from that index on
 * each paint. A click starts a thread that steps the index toward the chosen lens and then
 * notifies ObjectiveWheelEventListeners. While code sets slider values, m_NotifyOtherGuy is held
 * false so the slider's change handler does not recompute the collar value.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.robotics.RoboticsServerSocketManager;
import com.api.applications.boxer.ui.lookandfeel.IUIResources;
import com.api.applications.boxer.ui.lookandfeel.IUIStatusLabel;
import com.api.framework.util.Debug;
import com.api.icsconnector.events.ICScannerEvent;
import com.api.icsconnector.events.ICScannerListener;
import com.api.icsconnector.events.ObjectiveWheelEvent;
import com.api.icsconnector.events.ObjectiveWheelEventListener;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICLenList;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;
import com.api.iwl.util.Cursors;
import com.api.iwl.util.GuiUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

/**
 * Displays current objective and optionally allows the user to change it to a different one.
 <p>
 <b>Supported Interfaces:</b><br>
 &nbsp;&nbsp;&nbsp; ICScannerListener <br>
 <p>
 *
 */
public class ObjectiveSelectionPanel extends JPanel implements ICScannerListener {
    /**
     * Draws the wheel. It is created partway through _init, before the call to setSelectedLens,
     * which repaints it.
     */
    private PaintingComponent m_PaintingComponent;
    /**
     * Listeners told when a click-driven rotation finishes. The list is copied under the panel's
     * lock before each notification.
     */
    private Vector<ObjectiveWheelEventListener> m_EventListeners = null;
    /**
     * Lens list taken from the shared scanner. Its order fixes the wheel slots, the wrapper array
     * order and the meaning of m_CurrentLensIndex.
     */
    private ICLenList m_ICLenList = null;
    private ICLen m_CurrentLens = null;
    /**
     * Index into the lens list of the lens drawn under the arrow. The rotation thread changes it
     * one step at a time while it animates.
     */
    private int m_CurrentLensIndex = 0;
    /**
     * One wrapper per lens, in lens-list order, holding the on-screen geometry and the 1-based
     * position number.
     */
    private ObjectiveWrapper[] m_ObjectiveWrapperList = null;
    private JLabel m_Status = null;
    /**
     * Latest status text. The label reads this field later on the event thread, so the last of
     * several quick calls is the one that shows.
     */
    private String m_StatusMessage = null;

    // default constructor
    public ObjectiveSelectionPanel() {
        _init(null);
    }

    public ObjectiveSelectionPanel(Color color) {
        _init(color);
    }

    /**
     * Builds the whole panel. The wrappers must be filled before PaintingComponent is constructed,
     * because its constructor sizes its point arrays from m_ObjectiveWrapperList.length.
     */
    private void _init(Color color) {
        Dimension preferredSize = new Dimension(280, 300);
        setPreferredSize(preferredSize);
        setMinimumSize(preferredSize);

        // A null color keeps the panel's inherited background.
        Color tColor = getBackground();
        if (color != null) {
            tColor = color;
        }

        setBackground(tColor);
        // Tick labels use one decimal place, so 2.0f prints as "2.0". The live value label below
        // uses two, so 1.0f prints as "1.00".
        m_SACSliderLabelFormatter = new NumberFormatter(new DecimalFormat("###########0.0"));
        m_SACSliderLabelFormatter.setValueClass(float.class);

        m_SACSliderValueDisplayFormatter = new NumberFormatter(new DecimalFormat("###########0.00"));
        m_SACSliderValueDisplayFormatter.setValueClass(float.class);

        setLayout(new GridBagLayout());

        // Registers for objective and collar events before the lens list is read.
        ICScanner.getSharedInstance().addScannerEventListener(this);
        m_ICLenList = ICScanner.getSharedInstance().getICLenList();
        Vector lenList = m_ICLenList.getLensList();
        m_ObjectiveWrapperList = new ObjectiveWrapper[lenList.size()];

        for (int i = 0; i < lenList.size(); i++) {
            ICLen len = (ICLen) lenList.elementAt(i);
            m_ObjectiveWrapperList[i] = new ObjectiveWrapper(len);
            m_ObjectiveWrapperList[i].setLenPosition(i + 1); //so that the first one has lenPosition = 1;

            // The first lens is only a provisional current lens. setSelectedLens at the end of
            // _init replaces it with the lens ScanManager reports.
            if (i == 0) {
                m_CurrentLens = len;
            }
        }

        m_EventListeners = new Vector<>();

        // init and build spherical aberration collar position slider
        m_SACSlider = new JSlider(JSlider.HORIZONTAL, 0, SliderMaxValue, 100);
        // Slider positions 0..SliderMaxValue map linearly onto [min, max]. With range 0..2,
        // position 150 gives 150 * 2 / 200 + 0 = 1.5.
        m_SACSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Only user-driven moves recompute the collar value. When code positions the
                // slider, m_NotifyOtherGuy is false, so the value set by code stays exact instead
                // of being re-derived from the rounded slider position.
                if (m_NotifyOtherGuy) {
                    int valueInSlider = m_SACSlider.getValue();
                    m_SACCollarValue = (((float) valueInSlider) * (m_MaxSACCollar - m_MinSACCollar) / SliderMaxValue) + m_MinSACCollar;
                    _updateSACCollarValueLabel();
                }
            }
        });
        m_SACSlider.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                // DO NOTHING
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // The arrow keys (37–40) move the slider. The collar value is sent to the hardware
                // only on key release, so holding a key updates just the display until it is let
                // go.
                if ((e.getKeyCode() == 40) // DOWN
                    || (e.getKeyCode() == 38) // UP
                    || (e.getKeyCode() == 37) // LEFT
                    || (e.getKeyCode() == 39) // RIGHT
                        ) {
                    m_SACCollarKeyPressValue = m_SACCollarValue;
                }

            }

            @Override
            public void keyReleased(KeyEvent e) {
                if ((e.getKeyCode() == 40) // DOWN
                    || (e.getKeyCode() == 38) // UP
                    || (e.getKeyCode() == 37) // LEFT
                    || (e.getKeyCode() == 39) // RIGHT
                        ) {
                    // Nothing is sent when no lens is current. The finally block restores the
                    // default cursor even if the ScanManager call throws.
                    if (m_CurrentLens != null) {
                        setCursor(Cursors.WAIT_CURSOR);

                        try {
                            ScanManager
                                .getSharedInstance().setCorrectionCollarPosition(m_CurrentLens.getId(), m_SACCollarValue);
                        } finally {
                            setCursor(Cursors.DEFAULT_CURSOR);
                        }
                    }
                }

            }
        });
        m_SACSlider.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // DO NOTHING
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Remembers the collar value at the start of a mouse interaction with the slider.
                m_SACCollarPreviousValue = m_SACCollarValue;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Every mouse release on the slider, whether a drag or a click, sends the current
                // collar value for the current lens id to ScanManager.
                if (m_CurrentLens != null) {
                    setCursor(Cursors.WAIT_CURSOR);
                    ScanManager.getSharedInstance().setCorrectionCollarPosition(m_CurrentLens.getId(), m_SACCollarValue);
                    setCursor(Cursors.DEFAULT_CURSOR);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // DO NOTHING
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // DO NOTHING
            }
        });

        // Over the 0..200 slider this gives a major tick every 20 and a minor tick every 10. The
        // labels are replaced by the two-entry min/max table from _setSACCollarRange.
        m_SACSlider.setMajorTickSpacing(20);
        m_SACSlider.setMinorTickSpacing(10);
        m_SACSlider.setPaintTicks(true);
        m_SACSlider.setPaintLabels(true);

        // thickness of slider area
        m_SACSlider.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        m_SACTitleLabel = new JLabel(" SAC Collar: ", JLabel.RIGHT);
        m_SACTitleLabel.setToolTipText("Spherical aberration correction collar setting. Corresponds to thickness of the imaging substrate.");
        m_SACValueLabel = new IUIStatusLabel("1.00", JLabel.LEFT);

        // Applies the default 0..2 range and 1.0 value, so the tick labels and slider agree before
        // any lens is known.
        _setSACCollarRange(m_MinSACCollar, m_MaxSACCollar);
        _setSACCollarValue(m_SACCollarValue);

        JPanel sacPanel = new JPanel();
        sacPanel.setBackground(tColor);
        sacPanel.setBorder(new EmptyBorder(4, 3, 2, 3));
        sacPanel.setLayout(new BorderLayout());
        sacPanel.add(m_SACTitleLabel, BorderLayout.WEST);
        sacPanel.add(m_SACSlider, BorderLayout.CENTER);
        sacPanel.add(m_SACValueLabel, BorderLayout.EAST);

        // default is to disable SAC collar setup
        _setSACCollarEnabled(false);

        JPanel objectivePanel = new JPanel();
        objectivePanel.setBorder(GuiUtil.loweredbevelBorder);
        objectivePanel.setLayout(new BorderLayout());

        m_PaintingComponent = new PaintingComponent();
        objectivePanel.add(m_PaintingComponent, BorderLayout.CENTER);
        objectivePanel.add(sacPanel, BorderLayout.SOUTH);
        // The wheel panel takes all extra space in both directions, while the status row below
        // stretches only horizontally.
        add(objectivePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        // add status panel
        m_Status = new IUIStatusLabel("");

        JPanel statusPanel = new JPanel();
        statusPanel.setBackground(tColor);
        statusPanel.setBorder(GuiUtil.etchedBorder);
        statusPanel.setLayout(new BorderLayout());
        statusPanel.add(m_Status, BorderLayout.CENTER);
        add(statusPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // Adopts the lens ScanManager reports as current, which sets the index, the status text
        // and the collar range.
        setSelectedLens(ScanManager.getSharedInstance().getCurrentLens());

        // set flag so that when the objective has changed, then all other peers will get updated also.
        m_NotifyOtherGuy = true;
    }

    /**
     * Synchronized on the panel, matching the lock _notifyEvent takes when it copies the list.
     */
    public synchronized void addObjectiveWheelEventListener(ObjectiveWheelEventListener listener) {
        m_EventListeners.addElement(listener);
    }

    public synchronized void removeFilterWheelEventListener(ObjectiveWheelEventListener listener) {
        m_EventListeners.removeElement(listener);
    }

    /**
     * Copies the listener list under the lock, then calls the listeners outside it. Listeners can
     * then add or remove themselves during a callback without changing the loop in progress. When
     * called from the rotation thread, the callbacks run on that thread.
     */
    private void _notifyEvent(ObjectiveWheelEvent event) {
        Vector listeners;

        synchronized (this) {
            listeners = (Vector) m_EventListeners.clone();
        }

        for (int j = 0; j < listeners.size(); j++) {
            ObjectiveWheelEventListener listener;
            listener = (ObjectiveWheelEventListener) listeners.elementAt(j);
            listener.objectiveWheelStatusChanged(event);
        }

    }

    @Override
    public void ScannerStatusChanged(ICScannerEvent scannerEvent) {
        // An objective-changed event carries the new ICLen. A null value is ignored.
        if (scannerEvent.getEventID() == ICScannerEvent.EID_OBJECTIVE_CHANGED) {
            // this event is sent by the scanner when the objective is changing
            Object oLen = scannerEvent.getValue();

            if (oLen != null) {
                ICLen nLen = (ICLen) oLen;

                // updates current lens information
                setSelectedLens(nLen);

            }
        } else if (scannerEvent.getEventID() == ICScannerEvent.EID_OBJECTIVE_CORRECTION_COLLAR_CHANGED) {
            Object objLen = scannerEvent.getValue();

            if (objLen != null) {
                ICLen newLen = (ICLen) objLen;

                // Collar events for any lens other than the current one are ignored, and a
                // reported value of -1 is skipped.
                if (m_CurrentLens != null) {
                    if (m_CurrentLens.getId() == newLen.getId()) {
                        if (newLen.getCurrentSACValue() != -1) {
                            // Keeps the slider's change handler from recomputing the value while
                            // the position follows the hardware.
                            m_NotifyOtherGuy = false;
                            _setSACCollarValue(newLen.getCurrentSACValue());
                            m_NotifyOtherGuy = true;
                        }
                    }
                }
            }
        }
    }

    public ICLen getCurrrentSelectedLen() {
        return m_CurrentLens;
    }

    /**
     * Matches the given lens against the list by id and stores the given object. An id not in the
     * list leaves the selection, status and slider unchanged. The flag is cleared so that slider
     * moves made here do not trigger the change handler.
     */
    public void setSelectedLens(ICLen len) {
        m_NotifyOtherGuy = false;

        boolean found = false;

        for (int i = 0; i < m_ICLenList.getLensList().size(); i++) {
            ICLen mLen = m_ICLenList.getLensList().elementAt(i);

            if (len.getId() == mLen.getId()) {
                m_CurrentLensIndex = i;
                found = true;
                m_CurrentLens = len;
                break;
            }
        }

        if (found == true) {
            _displayCurrentSelectedLenInfo();
            m_PaintingComponent.repaint();

            if ((m_CurrentLens == null)
                || (m_CurrentLens.isSACCollarRangeDefined() == false)) {
                _setSACCollarEnabled(false);
            } else {
                // The range is set first, so the stored value is clamped into this lens's range
                // before the slider is positioned from it. A reported collar value, if not -1,
                // then overrides it. For example, with a stored value of 1.0 and a range of
                // 1.2..1.8, the value becomes 1.2 before the slider moves.
                _setSACCollarRange(m_CurrentLens.getSACCollarRangeMin(), m_CurrentLens.getSACCollarRangeMax());

                // updates slider position as well
                _updateSACCollarSliderValue();

                if (m_CurrentLens.getCurrentSACValue() != -1) {
                    _setSACCollarValue(m_CurrentLens.getCurrentSACValue());
                }

                _setSACCollarEnabled(true);
            }
        }

        m_NotifyOtherGuy = true;
    }

    /**
     * Same steps as setSelectedLens, but looks up by id and stores the list's own ICLen element.
     */
    public void setSelectedLenById(int len_id) {
        m_NotifyOtherGuy = false;

        boolean found = false;

        for (int i = 0; i < m_ICLenList.getLensList().size(); i++) {
            ICLen mLen = m_ICLenList.getLensList().elementAt(i);

            if (mLen.getId() == len_id) {
                m_CurrentLensIndex = i;
                found = true;
                m_CurrentLens = mLen;
                break;
            }
        }

        if (found == true) {
            _displayCurrentSelectedLenInfo();
            m_PaintingComponent.repaint();

            if ((m_CurrentLens == null)
                || (m_CurrentLens.isSACCollarRangeDefined() == false)) {
                _setSACCollarEnabled(false);
            } else {
                _setSACCollarRange(m_CurrentLens.getSACCollarRangeMin(), m_CurrentLens.getSACCollarRangeMax());

                // updates slider position as well
                _updateSACCollarSliderValue();

                if (m_CurrentLens.getCurrentSACValue() != -1) {
                    _setSACCollarValue(m_CurrentLens.getCurrentSACValue());
                }

                _setSACCollarEnabled(true);
            }
        }

        m_NotifyOtherGuy = true;
    }

    /**
     * May be called from any thread, including the rotation thread. A null or whitespace-only
     * message clears the label.
     */
    public void showStatus(String str) {
        m_StatusMessage = str;

        // update the status label later on the event dispatch thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if ((m_StatusMessage == null) || (m_StatusMessage.trim().length() == 0)) {
                    m_Status.setText("");
                } else {
                    m_Status.setText(m_StatusMessage);
                }
            }
        });
    }

    /**
     * Shows "Active: " and the lens name. Nothing changes when no lens is current.
     */
    private void _displayCurrentSelectedLenInfo() {
        if (m_CurrentLens != null) {
            showStatus("Active: " + m_CurrentLens.getName());
        }
    }

    /**
     * Stores a new range, clamps the current value into it and replaces the tick labels with just
     * two: min at slider 0 and max at SliderMaxValue. A formatting failure is logged, and the
     * slider keeps its old labels.
     */
    private void _setSACCollarRange(float min, float max) {
        m_MinSACCollar = min;
        m_MaxSACCollar = max;

        if (m_SACCollarValue < m_MinSACCollar) {
            m_SACCollarValue = m_MinSACCollar;
        }

        if (m_SACCollarValue > m_MaxSACCollar) {
            m_SACCollarValue = m_MaxSACCollar;
        }

        try {
            Hashtable labelTable = new Hashtable();
            String sMin = m_SACSliderLabelFormatter.valueToString(m_MinSACCollar);
            String sMax = m_SACSliderLabelFormatter.valueToString(m_MaxSACCollar);
            labelTable.put(new Integer(0), new JLabel(sMin));
            labelTable.put(new Integer(SliderMaxValue), new JLabel(sMax));

            m_SACSlider.setLabelTable(labelTable);
            m_SACSlider.revalidate();
            m_SACSlider.repaint();
        } catch (Exception e) {
            Debug.warn(this, "Failed to set SAC Collar range: ", e);
        }
    }

    /**
     * Enables or disables the slider and both of its labels together.
     */
    private void _setSACCollarEnabled(boolean enabled) {
        m_SACSlider.setEnabled(enabled);
        m_SACValueLabel.setEnabled(enabled);
        m_SACTitleLabel.setEnabled(enabled);
    }

    public boolean isSACCollarEnabled() {
        return m_SACSlider.isEnabled();
    }

    /**
     * Returns the current value of the SAC Collar setting
     */
    public float getSACCollarValue() {
        return m_SACCollarValue;
    }

    /**
     * Clamps the value into the range and moves the slider to match. For range 0.5..1.5 and value
     * 1.2, the position is round(200 * 0.7 / 1.0) = 140. When min equals max, the division is
     * skipped, so neither the slider nor the label changes. The flag is always true on return.
     */
    private void _setSACCollarValue(float val) {
        m_NotifyOtherGuy = false;

        m_SACCollarValue = val;

        if (m_SACCollarValue < m_MinSACCollar) {
            m_SACCollarValue = m_MinSACCollar;
        }

        if (m_SACCollarValue > m_MaxSACCollar) {
            m_SACCollarValue = m_MaxSACCollar;
        }

        // update slider position
        if (m_MinSACCollar != m_MaxSACCollar) {
            int sliderValue = Math.round(((float) (SliderMaxValue) * (m_SACCollarValue - m_MinSACCollar)) / (m_MaxSACCollar - m_MinSACCollar));
            m_SACSlider.setValue(sliderValue);
            _updateSACCollarValueLabel();
        }

        m_NotifyOtherGuy = true;
    }

    /**
     * Formats the stored value with two decimals. A formatting error is logged and leaves the old
     * text.
     */
    private void _updateSACCollarValueLabel() {
        // convert collar value into a string
        try {
            String displayValue = m_SACSliderValueDisplayFormatter.valueToString(m_SACCollarValue);
            m_SACValueLabel.setText(displayValue);
        } catch (Exception e) {
            Debug.warn(this, "Failed to display current SAC Collar value: ", e);
        }
    }

    /**
     * Uses the same value-to-position mapping as _setSACCollarValue, but neither clamps the value
     * nor touches m_NotifyOtherGuy. Callers clear the flag first.
     */
    private void _updateSACCollarSliderValue() {
        // update slider position
        if (m_MinSACCollar != m_MaxSACCollar) {
            int sliderValue = Math.round(((float) (SliderMaxValue) * (m_SACCollarValue - m_MinSACCollar)) / (m_MaxSACCollar - m_MinSACCollar));
            m_SACSlider.setValue(sliderValue);
            _updateSACCollarValueLabel();
        }
    }

    /**
     * Paints the turret and turns hover and click on objective icons into status text or rotation.
     * All geometry is recomputed from the current size on each paint.
     */
    private class PaintingComponent extends JComponent implements MouseListener, MouseMotionListener {
        /**
         * Per-slot points, indexed by slot, where slot 0 is the top position under the arrow: rim
         * points, number-label centers and icon centers.
         */
        private Point[] m_PossiblePosition = null;
        private Point[] m_LabelPosition = null;
        private Point[] m_LenCenterPosition = null;
        /**
         * True from a click until the rotation thread finishes. Clicks are ignored while it is
         * set.
         */
        private boolean m_InfoIsInUpdatingProcess = false;
        private final int m_Padding = 10;
        private final int m_ArrawWidth = 8;
        /**
         * Hub diameter, recomputed on every paint from the wheel size.
         */
        private int m_CenterPointLength = 10;
        private final Color m_WheelFrameBgColor = new Color(0xC9, 0xC7, 0xC6);
        private final Color m_WheelFrameMarginColor = new Color(180, 180, 180);
        private final int m_WheelFrameMargin = 8;
        private final Color m_ObjectiveBgColor = new Color(0xCC, 0x99, 0x66);
        private final Color m_ObjectiveSecondBgColor = new Color(0xFF, 0xCC, 0x99);
        private final Color m_ObjectiveThirdBgColor = Color.WHITE;
        private final Color m_ObjectiveEdgeColor = new Color(0x66, 0x99, 0x99);
        private final Stroke m_ObjectiveEdgeStroke = new BasicStroke(2.0f);
        private final Color m_ArrowColor = Color.RED;
        private final Color m_CenterPointBgColor = new Color(180, 180, 180);
        private final Color m_CenterPointSecondBgColor = new Color(0xCC, 0xCC, 0x00);
        private final Color m_CenterPointThirdBgColor = m_ObjectiveBgColor;
        private final Stroke m_CenterPointStroke = new BasicStroke(1.0f);
        private Font m_LenLabelFont = null;
        private final float m_Alpha = 0.5f;
        private AlphaComposite m_AC = null;
        private final Color m_BGColor = Color.WHITE;

        /**
         * Needs m_ObjectiveWrapperList already filled, because the slot arrays get one entry per
         * lens.
         */
        public PaintingComponent() {
            // note, however, that the preferred size is only a suggestion to the layout manager.
            setPreferredSize(new Dimension(260, 260));

            // create arrays for possible poisition of objective lens
            int len = m_ObjectiveWrapperList.length;
            m_PossiblePosition = new Point[len];
            m_LabelPosition = new Point[len];
            m_LenCenterPosition = new Point[len];

            m_AC = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, m_Alpha);
            m_LenLabelFont = IUIResources.getStandardFont(IUIResources.StandardFont.BOLD_M2);

            addMouseListener(this);
            addMouseMotionListener(this);
        }

        /**
         * Draws in layer order: background, frame, arrow, hub, then objectives on top.
         * biggerBorder holds the smaller of width and height, so the wheel fits both ways.
         */
        @Override
        protected void paintComponent(Graphics g) {
            int width = getWidth();
            int height = getHeight();

            // Before layout gives the component a size, there is nothing to draw.
            if ((width <= 0) || (height <= 0)) {
                return;
            }

            int centerX = width / 2;
            int centerY = height / 2;
            int biggerBorder = (width < height) ? width : height;
            Graphics2D g2D = (Graphics2D) g;

            GuiUtil.antiAlias(g2D);
            g2D.setColor(m_BGColor);
            g2D.fillRect(0, 0, width, height);

            _drawWheelFrame(g2D, centerX, centerY, biggerBorder);
            _drawArrow(g2D, centerX, centerY, biggerBorder);
            _drawCenterPoint(g2D, centerX, centerY, biggerBorder);
            _drawObjectives(g2D, centerX, centerY, biggerBorder);
        }

        /**
         * Draws two concentric discs that form the rim. For an edge of 260, the outer disc is 240
         * across and the inner one 224.
         */
        private void _drawWheelFrame(Graphics2D g, int centerX, int centerY, int biggerEdge) {
            g.setColor(m_WheelFrameMarginColor);

            int length = biggerEdge - 2 * m_Padding;
            g.fillOval(centerX - length / 2, centerY - length / 2, length, length);

            g.setColor(m_WheelFrameBgColor);

            length = biggerEdge - 2 * m_Padding - 2 * m_WheelFrameMargin;
            g.fillOval(centerX - length / 2, centerY - length / 2, length, length);
        }

        /**
         * A small triangle with its tip at (centerX, 10) and its base 8 pixels wide along y = 0,
         * marking slot 0 at the top.
         */
        private void _drawArrow(Graphics2D g, int centerX, int centerY, int biggerEdge) {
            g.setColor(m_ArrowColor);

            // Arrow sits at the top edge, with its tip pointing down
            int point_x = centerX;
            int point_y = m_Padding;

            GeneralPath shape = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
            shape.moveTo(point_x, point_y);
            shape.lineTo(point_x - m_ArrawWidth / 2, 0);
            shape.lineTo(point_x + m_ArrawWidth / 2, 0);
            shape.closePath();
            g.fill(shape);
        }

        /**
         * The hub diameter is 30% of the wheel radius. For an edge of 260, the radius is 120, so
         * the rings are 36, 24 and (int)(36 * 1.8 / 3) = 21.
         */
        private void _drawCenterPoint(Graphics2D g, int centerX, int centerY, int biggerEdge) {
            m_CenterPointLength = (int) (((biggerEdge - 2 * m_Padding) / 2.0 * 3) / 10);

            g.setColor(m_CenterPointBgColor);

            int x = centerX - m_CenterPointLength / 2;
            int y = centerY - m_CenterPointLength / 2;
            g.fillOval(x, y, m_CenterPointLength, m_CenterPointLength);
            g.setStroke(m_CenterPointStroke);
            g.setColor(Color.GRAY);
            g.drawOval(x, y, m_CenterPointLength, m_CenterPointLength);

            g.setColor(m_CenterPointSecondBgColor);

            int innerLength = m_CenterPointLength * 2 / 3;

            x = centerX - innerLength / 2;
            y = centerY - innerLength / 2;
            g.fillOval(x, y, innerLength, innerLength);
            g.setColor(Color.GRAY);
            g.drawOval(x, y, innerLength, innerLength);

            g.setColor(m_CenterPointThirdBgColor);

            innerLength = (int) (m_CenterPointLength * 1.8 / 3);
            x = centerX - innerLength / 2;
            y = centerY - innerLength / 2;
            g.fillOval(x, y, innerLength, innerLength);
            g.setColor(Color.GRAY);
            g.drawOval(x, y, innerLength, innerLength);
        }

        /**
         * Positions are refreshed first, so each icon uses the current index and size. Each lens
         * gets three rings, a magnification label, and its position number at the label point
         * nearer the center.
         */
        private void _drawObjectives(Graphics2D g, int centerX, int centerY, int biggerEdge) {
            _calculatePosition(centerX, centerY, biggerEdge);

            Font font = null;

            int rectWidth = 0;
            ObjectiveWrapper wrapper = null;
            Point mCenter = null;

            for (int i = 0; i < m_ObjectiveWrapperList.length; i++) {
                g.setColor(m_ObjectiveBgColor);

                mCenter = m_ObjectiveWrapperList[i].getLenCenterPoint();
                int length = m_ObjectiveWrapperList[i].getLenDisplaySize();
                g.fillOval(mCenter.x - length / 2, mCenter.y - length / 2, length, length);

                // now draw the inner cycle whose bg color is different
                int innerLength = length * 2 / 3;

                g.setColor(m_ObjectiveSecondBgColor);

                int start_x = mCenter.x - innerLength / 2;
                int start_y = mCenter.y - innerLength / 2;

                g.fillOval(start_x, start_y, innerLength, innerLength);

                // now draw the inner circle
                innerLength = (int) (length * 1.6 / 3);

                g.setColor(m_ObjectiveThirdBgColor);

                start_x = mCenter.x - innerLength / 2;
                start_y = mCenter.y - innerLength / 2;

                g.fillOval(start_x, start_y, innerLength, innerLength);
                g.setColor(m_ObjectiveEdgeColor);
                g.setStroke(m_ObjectiveEdgeStroke);
                g.drawOval(start_x, start_y, innerLength, innerLength);

                // now add label to indicate the magnification number
                int mag = (int) m_ObjectiveWrapperList[i].getLen().getMagnification();
                // A magnification of -1 leaves the label as blank spaces.
                String label = "    ";

                if (mag != -1) {
                    label = mag + "X";
                }
                g.setColor(Color.BLACK.darker());
                g.setFont(m_LenLabelFont);

                FontRenderContext frc = g.getFontRenderContext();
                TextLayout textTl = new TextLayout(label, m_LenLabelFont, frc);

                // draw the label centered on the objective
                Rectangle2D textBounds = textTl.getBounds();
                int labelWidth = (int) textBounds.getWidth();
                // Half the text height is added to the baseline, so the label sits vertically
                // centered on the icon.
                int labelHeight = (int) textBounds.getHeight() / 2;
                g.drawString(label, mCenter.x - labelWidth / 2, mCenter.y + labelHeight);

                // draw here the objective lens number
                wrapper = m_ObjectiveWrapperList[i];
                mCenter = wrapper.getLabelCenterPoint();

                g.setColor(Color.BLUE.darker());
                font = IUIResources.getStandardFont(IUIResources.StandardFont.DEFAULT);
                g.setFont(font);

                g.setStroke(m_CenterPointStroke);

                label = "" + wrapper.getLenPosition();
                TextLayout tl = new TextLayout(label, font, frc);
                Rectangle2D bounds = tl.getBounds();
                double contentWidth = bounds.getWidth();
                double contentHeight = bounds.getHeight();
                g.drawString(label, (int) (mCenter.x - (contentWidth / 2.0)), (int) (mCenter.y + (contentHeight / 2.0)));
            }
        }

        /**
         * Places slots on three circles around the center, using radius R = (edge - 20) / 2: the
         * rim at R, number labels at R / 4 and icons at 0.7R. Each icon is 0.42R across. For an
         * edge of 260, R is 120, giving 30, 84 and an icon size of 50.
         */
        private void _calculatePosition(int centerX, int centerY, int biggerEdge) {
            double realLength = (biggerEdge - 2 * m_Padding) / 2.0;
            double labelEdgeLength = realLength / 4;

            double lenEdgeLength = realLength * 2.8 / 4.0;

            // notice that now lenDisplaySize is indicating the diameter of the objective icon!
            int lenDisplaySize = (int) ((realLength * 4.2) / 10);

            // number of lenses
            int len = m_ObjectiveWrapperList.length;

            if (len <= 0) {
                return;
            }

            // Slots are spaced evenly, starting at -π/2, which is straight up. Because screen y
            // grows downward, increasing angles go clockwise; with 4 lenses the slots are top,
            // right, bottom and left.
            double arc_of_sector = Math.PI * 2 / len;
            double start_angle = -Math.PI / 2;
            double a_x = 0.0;
            double a_y = 0.0;
            int t_x = 0;
            int t_y = 0;

            // now start to calculate the positions
            for (int i = 0; i < len; i++) {
                a_x = realLength * Math.cos(start_angle + i * arc_of_sector);
                a_y = realLength * Math.sin(start_angle + i * arc_of_sector);
                m_PossiblePosition[i] = new Point((int) a_x + centerX, (int) a_y + centerY);

                // this is the center to display the label
                a_x = labelEdgeLength * Math.cos(start_angle + i * arc_of_sector);
                a_y = labelEdgeLength * Math.sin(start_angle + i * arc_of_sector);
                m_LabelPosition[i] = new Point((int) a_x + centerX, (int) a_y + centerY);

                //a centerpoint that is used to display the objective icon
                a_x = lenEdgeLength * Math.cos(start_angle + i * arc_of_sector);
                a_y = lenEdgeLength * Math.sin(start_angle + i * arc_of_sector);
                m_LenCenterPosition[i] = new Point((int) a_x + centerX, (int) a_y + centerY);
            }

            // now put the objectives into right place according to current lens
            int possible_index = 0;

            // set them according to m_LenCenterPosition and m_LabelPosition
            for (int i = 0; i < len; i++) {
                // Lens i goes to slot (i - current) mod n, so the current lens always sits at the
                // top. With n = 6 and current = 4, lens 1 gets -3 + 6 = 3, the bottom slot.
                possible_index = i - m_CurrentLensIndex;

                if (possible_index < 0) {
                    possible_index += len;
                }

                m_ObjectiveWrapperList[i].setLenCenterPoint(m_LenCenterPosition[possible_index]);
                m_ObjectiveWrapperList[i].setLabelCenterPoint(m_LabelPosition[possible_index]);
                m_ObjectiveWrapperList[i].setLenDisplaySize(lenDisplaySize);
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // DO NOTHING
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            // DO NOTHING
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // DO NOTHING
        }

        /**
         * Hovering an icon shows the lens name when its id is positive, or an empty-position
         * message otherwise. Moving off all icons restores the active-lens text.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            int mx = e.getX();
            int my = e.getY();
            ObjectiveWrapper wrapper = _getMousePointedLen(mx, my);

            // now display a string on the parent to indicate which len icon we are pointing to
            if (wrapper != null) {
                ICLen lens = wrapper.getLen();
                int id = lens.getId();
                String message = "";

                if (id > 0) {
                    message = lens.getName();
                } else {
                    message = "Position " + wrapper.getLenPosition() + " is empty.";
                }
                showStatus(message);
            } else {
                _displayCurrentSelectedLenInfo();
            }
        }

        /**
         * Checks run in order: a rotation in progress, a hit on an icon, an empty position (id 0
         * or below), the already-current lens, then a busy scanner or active robotics link. Only
         * when all checks pass does rotation start.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            int clickCount = e.getClickCount();

            if (clickCount > 0) {
                if (m_InfoIsInUpdatingProcess) {
                    return;
                }

                int mx = e.getX();
                int my = e.getY();

                boolean find = false;
                int index = 0;

                // now check to see if there is any objective wrapper which contains mx and my
                for (int i = 0; i < m_ObjectiveWrapperList.length; i++) {
                    if (m_ObjectiveWrapperList[i].mouseInsideLenIcon(mx, my)) {
                        find = true;
                        index = i;
                        break;
                    }
                }

                // we find a selected objective and notify others about this
                if (find == true) {
                    // if position is empty, just show some fancy message
                    if (m_ObjectiveWrapperList[index].getLen().getId() <= 0) {
                        String message = "Position " + m_ObjectiveWrapperList[index].getLenPosition() + " is empty.";
                        showStatus(message);

                        return;
                    }

                    // need ugliness below to prevent the same lens list to be activated
                    // over and over again even though it is not required to do so
                    if (m_CurrentLensIndex == index) {
                        return;
                    }

                    // must check first, if scanner is active
                    if (ScanManager.getSharedInstance().isScanInProcess() || RoboticsServerSocketManager.isActive()) {
                        showStatus("Could not change objective, scanner is busy.");
                        return;
                    }

                    // first set the mouse to wait cursor; the rotation thread restores it when done
                    setCursor(Cursors.WAIT_CURSOR);
                    // The flag is set on the event thread before the thread starts, so a second
                    // click arriving before run() cannot start another rotation.
                    m_InfoIsInUpdatingProcess = true;

                    ShiftToSelectedLenThread movingThread = new ShiftToSelectedLenThread(index);
                    movingThread.start();
                }
            }
        }

        @Override
        public void mouseExited(MouseEvent e) {
            // DO NOTHING
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            // DO NOTHING
        }

        /**
         * Rotates the drawing by stepping m_CurrentLensIndex by ±1 every 100 ms, repainting at
         * each step. It never wraps past the end of the list: going from 4 to 0 passes through 3,
         * 2 and 1, taking four steps and 400 ms.
         */
        private class ShiftToSelectedLenThread extends Thread {
            private int m_SelectedIndex = 0;

            public ShiftToSelectedLenThread(int selectedIndex) {
                m_SelectedIndex = selectedIndex;
            }

            @Override
            public void run() {
                m_InfoIsInUpdatingProcess = true;

                int addition = 1;

                if (m_SelectedIndex > m_CurrentLensIndex) {
                    addition = 1;
                } else {
                    addition = -1;
                }

                while (m_SelectedIndex != m_CurrentLensIndex) {
                    m_CurrentLensIndex += addition;

                    // to make the moving smooth
                    try {
                        ShiftToSelectedLenThread.sleep(100);
                    } catch (Exception e) {
                        // Do nothing
                    }

                    repaint();
                }

                // update current lens info
                m_CurrentLens = m_ObjectiveWrapperList[m_SelectedIndex].getLen();
                _displayCurrentSelectedLenInfo();

                // report change to peers
                if (m_NotifyOtherGuy && (m_EventListeners != null) && (m_EventListeners.size() > 0)) {
                    ObjectiveWheelEvent event = new ObjectiveWheelEvent(ObjectiveWheelEvent.EID_NEW_OBJECTIVE_SELECTED, ObjectiveSelectionPanel.this, m_CurrentLens);
                    _notifyEvent(event);
                }

                m_InfoIsInUpdatingProcess = false;

                // The cursor is reset on the event thread, after the flag has already been
                // cleared.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        PaintingComponent.this.setCursor(Cursors.DEFAULT_CURSOR);
                    }
                });
            }
        }

        /**
         * Returns the first wrapper whose icon square contains the point, or null if none does.
         */
        private ObjectiveWrapper _getMousePointedLen(int mx, int my) {
            ObjectiveWrapper wrapper = null;

            for (int i = 0; i < m_ObjectiveWrapperList.length; i++) {
                if (m_ObjectiveWrapperList[i].mouseInsideLenIcon(mx, my)) {
                    wrapper = m_ObjectiveWrapperList[i];
                    break;
                }
            }

            return wrapper;
        }
    }

    /**
     * Pairs a lens with its 1-based wheel position and the geometry from the latest paint. The
     * center points are the shared Point objects from the slot arrays.
     */
    private class ObjectiveWrapper {
        private final ICLen mLen;
        private Point m_LabelCenter;
        private Point m_LenCenterPoint;
        private int m_LenPosition = 0;
        private int m_LenDisplaySize = 0;

        public ObjectiveWrapper(ICLen len) {
            mLen = len;
        }

        public ICLen getLen() {
            return mLen;
        }

        public Point getLabelCenterPoint() {
            return m_LabelCenter;
        }

        public void setLabelCenterPoint(Point center_point) {
            m_LabelCenter = center_point;
        }

        public Point getLenCenterPoint() {
            return m_LenCenterPoint;
        }

        public void setLenCenterPoint(Point center_point) {
            m_LenCenterPoint = center_point;
        }

        public int getLenDisplaySize() {
            return m_LenDisplaySize;
        }

        public void setLenDisplaySize(int len) {
            m_LenDisplaySize = len;
        }

        public int getLenPosition() {
            return m_LenPosition;
        }

        public void setLenPosition(int len) {
            m_LenPosition = len;
        }

        /**
         * judge whether (x, y) is inside the Len Icon
         *
         */
        public boolean mouseInsideLenIcon(int x, int y) {
            // Tests against the icon's bounding square with inclusive edges, so points in the
            // corners outside the drawn circle also count. For size 50 at (130, 46), x can be
            // 105..155 and y 21..71.
            boolean inside = false;

            int length = m_LenDisplaySize / 2;
            int left = m_LenCenterPoint.x - length;
            int right = m_LenCenterPoint.x + length;
            int up = m_LenCenterPoint.y - length;
            int down = m_LenCenterPoint.y + length;

            if (((x >= left) && (x <= right)) && ((y >= up) && (y <= down))) {
                inside = true;
            }

            return inside;
        }
    }

    /**
     * The slider resolution: 0 maps to the range minimum and 200 to the maximum.
     */
    private static final int SliderMaxValue = 200;
    private JSlider m_SACSlider;
    private JLabel m_SACValueLabel;
    private JLabel m_SACTitleLabel;
    /**
     * Default range and value, used until a lens with a defined collar range is selected.
     */
    private float m_MinSACCollar = 0.0f;
    private float m_MaxSACCollar = 2.0f;
    private float m_SACCollarValue = 1.00f;
    private float m_SACCollarPreviousValue = m_SACCollarValue;
    /**
     * Collar value recorded when an arrow key goes down on the slider.
     */
    private float m_SACCollarKeyPressValue = m_SACCollarValue;
    private NumberFormatter m_SACSliderLabelFormatter;
    private NumberFormatter m_SACSliderValueDisplayFormatter;
    private boolean m_NotifyOtherGuy = false; //makes sure that other peers don't get updated when the object is initialized
}
