/*
 * Keeps a contrast slider and an auto-contrast button in step with a display scaling model, in
 * both directions. The slider position is the display maximum's share, in percent, of the span
 * from the display minimum to the camera's maximum digital value; moving the slider hands a 0..1
 * fraction to ImageAdjustContrastAction. Scaling events and selected property changes from the
 * model refresh the slider and its labels, and the m_IsAdjusting flag keeps those refreshes and
 * the slider's change listener from triggering each other. The model is either passed in directly
 * or taken from a viewer panel provider's focused panel; a composite viewer supplies its color
 * model instead. A popup on the slider lists the enabled channels and sets the model's selected
 * channel.
 */
package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.ui.actions.ImageAdjustContrastAction;
import com.api.applications.boxer.ui.actions.ImageAutoContrastAction;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.imageviewers.ColorViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerToolBar;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.iwl.util.GuiUtil;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.tools.displayscaling.DisplayScalingEvent;
import com.api.tools.displayscaling.DisplayScalingListener;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

public class DisplayScalingToolbarPanel extends JToolBar implements DisplayScalingListener, PropertyChangeListener {
    private static final long serialVersionUID = -7463135905736119598L;
    /**
     * Stays null when built from a model alone; the auto-contrast button then has no panel to act
     * on.
     */
    private IViewerImagePanelProvider m_PanelProvider = null;
    private DisplayScalingModel m_DisplayScalingModel = null;

    private JButton m_AutoContrastButton;
    private JSlider m_MaxValueSlider;
    /**
     * Reentrancy guard shared by the button handler, the slider listener and _updateFromModel;
     * each sets it in a try and clears it in finally so an exception cannot leave it stuck.
     */
    private boolean m_IsAdjusting = false;
    private ImageIcon m_AutoContrastIcon;

    public DisplayScalingToolbarPanel(IViewerImagePanelProvider panelProvider) {
        m_PanelProvider = panelProvider;
        m_AutoContrastIcon = ViewerToolBar.getAutoContrastIcon();
        _buildToolBar();
        _addListeners();
        // With no provider or focused panel the model stays null, and the label setup done in
        // _buildToolBar has already disabled the slider.
        if (m_PanelProvider == null || m_PanelProvider.getFocusedImagePanel() == null) {
            return;
        }
        // Listeners are attached before the first refresh so later model changes also reach the
        // toolbar.
        setDisplayScalingModel(m_PanelProvider.getFocusedImagePanel().getDisplayScalingModel());
        _updateFromModel();
    }

    public DisplayScalingToolbarPanel(DisplayScalingModel model) {
        m_PanelProvider = null;
        m_AutoContrastIcon = ViewerToolBar.getAutoContrastIcon();
        _buildToolBar();
        _addListeners();
        setDisplayScalingModel(model);
        _updateFromModel();
    }

    /**
     * Detaches this toolbar from the current model's listener lists.
     */
    public void release() {
        setDisplayScalingModel(null);
    }

    /**
     * A null model from the provider keeps the previously set model rather than clearing it; the
     * UI is locked whenever the resulting model has no image.
     */
    public void setViewerPanelProvider(IViewerImagePanelProvider panelProvider) {
        m_PanelProvider = panelProvider;
        if (m_PanelProvider == null || m_PanelProvider.getFocusedImagePanel() == null) {
            lockUI();
            return;
        }
        DisplayScalingModel model;
        if (m_PanelProvider instanceof CompositeViewer) {
            model = ((CompositeViewer)m_PanelProvider).getColorDisplayScalingModel();
        }
        else {
            model = m_PanelProvider.getFocusedImagePanel().getDisplayScalingModel();
        }
        if (model != null) {
            setDisplayScalingModel(model);
        }
        if (m_DisplayScalingModel != null) {
            _updateFromModel();
        }
        if (m_DisplayScalingModel == null || m_DisplayScalingModel.get5DImage() == null) {
            lockUI();
        }
    }
    
    /**
     * Shows the plain "Contrast" label between blank spacer labels at 0 and 100, and disables both
     * controls.
     */
    public void lockUI() {
        Dictionary labelTable = new Hashtable();
        labelTable.put(new Integer(0), new JLabel("   "));
        labelTable.put(new Integer(50), new JLabel("Contrast"));
        labelTable.put(new Integer(100), new JLabel("   "));
        m_MaxValueSlider.setLabelTable(labelTable);
        m_MaxValueSlider.setEnabled(false);
        m_AutoContrastButton.setEnabled(false);
    }

    /**
     * Unregisters from the old model before registering with the new one, so a replaced model no
     * longer drives this toolbar; passing null only detaches. It does not refresh the controls, so
     * callers follow it with _updateFromModel.
     */
    public void setDisplayScalingModel(DisplayScalingModel model) {
        if (m_DisplayScalingModel != null) {
            m_DisplayScalingModel.removePropertyChangeListener(this);
            m_DisplayScalingModel.removeDisplayScalingListener(this);
            m_DisplayScalingModel = null;
        }
        m_DisplayScalingModel = model;
        if (m_DisplayScalingModel != null) {
            m_DisplayScalingModel.addDisplayScalingListener(this);
            m_DisplayScalingModel.addPropertyChangeListener(this);
        }
    }

    /**
     * Only non-null models are ever registered, so m_DisplayScalingModel is set whenever this
     * runs. Every event type except a Z or T change triggers a refresh.
     */
    public void handleDisplayScalingEvent(final DisplayScalingEvent e) {
        if (!m_DisplayScalingModel.isActionable()) {
            return;
        }
        if (e.getEventType() == DisplayScalingEvent.DisplayScalingEventType.EVENT_IMAGE_Z_OR_T_CHANGED) {
            return;
        }
        _updateFromModel();
    }

    public void propertyChange(final PropertyChangeEvent event) {
        // Only these three property names trigger a refresh; other property changes from the model
        // are ignored.
        if (event.getPropertyName().equals("ColorImageWavelengthColorMapSetupModel.refresh")
                || event.getPropertyName().equals("ColorImageWavelengthColorMapSetupModel.table_changed")
                || event.getPropertyName().equals(DisplayScalingModel.MODEL_CHANGED_PROPERTY)) {
            if (!m_DisplayScalingModel.isActionable()) {
                return;
            }
            _updateFromModel();
        }
    }

    /**
     * Runs before the button exists, so the _updateSliderLabels call below has to tolerate a null
     * m_AutoContrastButton.
     */
    private void _buildToolBar() {
        setFloatable(false);
        setRollover(true);
        setBorder(GuiUtil.emptyBorder);
        m_MaxValueSlider = new JSlider();
        m_MaxValueSlider.setUI(new CustomSliderUI(m_MaxValueSlider));
        Font f = m_MaxValueSlider.getFont();
        f = f.deriveFont(8.0f);
        m_MaxValueSlider.setFont(f);
        m_MaxValueSlider
                .setToolTipText("Adjust the contrast of the displayed image. Sets the pixel intensity at which the displayed intensity will saturate. Use the right mouse button to change channels.");
        m_MaxValueSlider.setPaintLabels(true);
        _updateSliderLabels();

        add(m_MaxValueSlider);

        m_AutoContrastButton = new JButton();
        m_AutoContrastButton.setIcon(m_AutoContrastIcon);
        m_AutoContrastButton
                .setToolTipText("Auto contrast on/off. The saturation point is automatically determined from the image intensity statistics.");

        add(m_AutoContrastButton);

        m_MaxValueSlider.addMouseListener(new WorkingPanelMouseAdapter());
    }

    /**
     * Label keys 0, 50 and 100 match JSlider's default 0..100 range, putting the caption in the
     * middle. With more than one enabled channel the name is shown blue and underlined, as a hint
     * that the popup can switch it. With no model, no image or a negative channel index, both
     * controls are disabled.
     */
    private void _updateSliderLabels() {
        Dictionary labelTable = new Hashtable();
        JLabel contrastLabel = null;
        boolean enabled = true;
        if (m_DisplayScalingModel != null) {
            FiveDImage image = m_DisplayScalingModel.get5DImage();
            int index = _getChannel();

            if (image != null && index >= 0) {
                String name = image.getChannelLabel(index);
                if (image.getNumEnabledChannels() > 1) {
                    String text = "<HTML>Contrast: <span style=\"color:blue;text-decoration:underline\">" + name
                            + "</span></HTML>";
                    contrastLabel = new JLabel(text);
                }
                else
                    contrastLabel = new JLabel("Contrast: " + name);
            }
            else {
                contrastLabel = new JLabel("Contrast");
                enabled = false;
            }
        }
        else {
            enabled = false;
            contrastLabel = new JLabel("Contrast");
        }
        contrastLabel.setFont(contrastLabel.getFont().deriveFont(10f));
        labelTable.put(new Integer(0), new JLabel("   "));
        labelTable.put(new Integer(50), contrastLabel);
        labelTable.put(new Integer(100), new JLabel("   "));
        m_MaxValueSlider.setLabelTable(labelTable);
        m_MaxValueSlider.setEnabled(enabled);
        if (m_AutoContrastButton != null)
            m_AutoContrastButton.setEnabled(enabled);

    }

    /**
     * Picks the channel whose limits the slider shows. For a color model in LUT mode the cached
     * enabled channel replaces the selected one, and if the chosen channel is disabled the image's
     * first enabled channel is used instead.
     */
    private int _getChannel() {
        int index = m_DisplayScalingModel.getSelectedChannel();
        if (m_DisplayScalingModel instanceof ColorDisplayScalingModel) {
            ColorDisplayScalingModel model = (ColorDisplayScalingModel)m_DisplayScalingModel;
            if (model.getMode() == ColorDisplayScalingModel.MODE.LUT_MODE) {
                index = model.getLUTCachedEnabledChannel();
            }
            if (!model.get5DImage().isChannelEnabled(index)) {
                index = model.get5DImage().getFirstEnabledChannel();
            }
        }
        return index;
    }

    private void _addListeners() {
        m_AutoContrastButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // While the flag is set, refreshes triggered by the auto-contrast action return
                // early; the single refresh at the end runs once the flag is cleared.
                m_IsAdjusting = true;
                try {
                    // For a composite viewer every color panel is auto-contrasted, not just the
                    // focused one. In the other case the focused panel is used when a provider
                    // is set.
                    if (m_PanelProvider instanceof CompositeViewer) {
                        // Only ColorViewerImagePanel instances among the composite's panels are
                        // processed.
                        for (ViewerImagePanel p : m_PanelProvider.getAllImagePanels()) {
                            if (p instanceof ColorViewerImagePanel)
                                ImageAutoContrastAction.exec(p);
                        }
                    }
                    else if (m_PanelProvider != null)
                        ImageAutoContrastAction.exec(m_PanelProvider.getFocusedImagePanel());
                }
                finally {
                    m_IsAdjusting = false;
                }
                _updateFromModel();
            }
        });
        m_MaxValueSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(final ChangeEvent e) {
                // _updateFromModel sets the slider value while the flag is set, so that
                // programmatic move is not turned back into a contrast adjustment here.
                if (m_IsAdjusting)
                    return;
                m_IsAdjusting = true;
                try {
                    float fVal = m_MaxValueSlider.getValue();
                    // slider percent to a 0..1 fraction
                    fVal = fVal * 0.01f;

                    ImageAdjustContrastAction.exec(m_DisplayScalingModel, fVal);
                }
                finally {
                    m_IsAdjusting = false;
                }
            }
        });
    }

    public Dimension getPreferredSize() {
        // Adds 4 pixels to the height the toolbar layout computes.
        Dimension dim = super.getPreferredSize();
        dim.height += 4;
        return dim;
    }

    private void _updateFromModel() {

        if (m_IsAdjusting)
            return;
        if (m_DisplayScalingModel != null) {
            // Without an image the slider keeps its previous position and labels.
            if (m_DisplayScalingModel.get5DImage() == null) {
                return;
            }
            int index = _getChannel();
            float maxDig = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();
            float minDisp = m_DisplayScalingModel.getDisplayMin(index);
            float maxDisp = m_DisplayScalingModel.getDisplayMax(index);

            // Example: a maximum digital value of 4095, a display minimum of 95 and a display
            // maximum of 2095 give 2000 / 4000 = 0.5, so the slider is set to 50. Results above 1
            // end up at 100 because the slider's range model clamps the value to its maximum.
            float fVal = (maxDisp - minDisp) / (maxDig - minDisp);
            try {
                // Setting the flag first keeps the slider's change listener from sending this
                // value back to the model.
                m_IsAdjusting = true;
                m_MaxValueSlider.setValue(Math.round(fVal * 100f));
                _updateSliderLabels();
            }
            finally {
                m_IsAdjusting = false;
            }
        }
    }

    public void setOrientation(final int orientation) {
        super.setOrientation(orientation);
        // The slider is null if this runs before _buildToolBar has created it.
        if (m_MaxValueSlider != null)
            m_MaxValueSlider.setOrientation(orientation);
    }

    /**
     * Menu item that remembers the real channel index it stands for, which differs from its
     * position in the menu when some channels are disabled.
     */
    class ChannelMapping extends JMenuItem {
        private final String m_ChannelName;
        private final int m_ChannelIndex;

        ChannelMapping(String channelName, int channelIndex) {
            super(channelName);
            m_ChannelName = channelName;
            m_ChannelIndex = channelIndex;
        }

        public String getChannelName() {
            return m_ChannelName;
        }

        public int getChannelIndex() {
            return m_ChannelIndex;
        }

        public String toString() {
            return m_ChannelName;
        }
    }

    private class WorkingPanelPopupMenu extends JPopupMenu {

        public WorkingPanelPopupMenu() {
            super();
        }

        /**
         * Rebuilt every time the popup is shown, so it always lists the image's currently enabled
         * channels; with no model or no image the menu stays empty.
         */
        public void reinit() {
            removeAll();
            if (m_DisplayScalingModel == null)
                return;

            FiveDImage ii = m_DisplayScalingModel.get5DImage();
            if (ii == null)
                return;

            for (int i = 0; i < ii.getNumChannels(); i++) {
                if (ii.isChannelEnabled(i)) {
                    ChannelMapping mi = new ChannelMapping(ii.getChannelLabel(i), i);
                    mi.addActionListener(new ActionListener() {
                        public void actionPerformed(final ActionEvent e) {
                            ChannelMapping foo = (ChannelMapping)e.getSource();
                            if (foo != null) {
                                int index = foo.getChannelIndex();
                                if (index >= 0) {
                                    // Only the model's selected channel is changed here; the
                                    // slider refresh depends on the model reporting that change.
                                    m_DisplayScalingModel.setSelectedChannel(index);
                                }
                            }
                        }
                    });
                    add(mi);
                }
            }
        }
    }

    /**
     * Both press and release are checked because which of the two counts as the popup trigger
     * depends on the platform.
     */
    private class WorkingPanelMouseAdapter extends MouseAdapter {
        WorkingPanelPopupMenu m_PopupMenu = new WorkingPanelPopupMenu();

        public void mousePressed(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                m_PopupMenu.reinit();
                m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void mouseReleased(final MouseEvent e) {
            if (e.isPopupTrigger()) {
                m_PopupMenu.reinit();
                m_PopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    private class CustomSliderUI extends BasicSliderUI {
        CustomSliderUI(JSlider slider) {
            super(slider);
        }

        protected void calculateThumbSize() {
            super.calculateThumbSize();
            // Makes the thumb square, as tall as it is wide.
            thumbRect.height = thumbRect.width;
        }

        // Custom Thumb Drawing
        public void paintThumb(Graphics g) {
            // The stops at 0.499 and 0.5 give a hard edge instead of a blend: the left half of the
            // thumb is white and the right half black.
            float[] dist = {0.0f, 0.499f, 0.5f, 1.0f};
            Color[] colors = {Color.white, Color.white, Color.black, Color.black};
            Graphics2D g2d = (Graphics2D)g;
            g2d.setPaint(new LinearGradientPaint(new Point(thumbRect.x, thumbRect.y), new Point(thumbRect.x
                    + thumbRect.width, thumbRect.y), dist, colors));

            int size = Math.min(thumbRect.width, thumbRect.height);
            // Draws a circle with the smaller thumb dimension as its diameter, centered vertically
            // in the thumb rectangle.
            g.fillOval(thumbRect.x, thumbRect.y + (thumbRect.height - size) / 2, size, size);
        }
    }

}
