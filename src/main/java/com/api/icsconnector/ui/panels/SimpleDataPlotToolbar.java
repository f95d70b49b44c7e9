/*
 * A toolbar for a SimpleDataPlotPanel that loads eight icons, builds a row of icon buttons, and
 * wires zoom in, zoom out, home and clear straight to the panel's methods. Open, save and reload
 * get no listener here; callers reach them through the getters and attach their own handlers. The
 * constructor must run its steps in order: icons first, then _buildToolbar to create the buttons,
 * then _addActionListeners, which dereferences every button field.
 */
package com.api.icsconnector.ui.panels;

import com.api.applications.boxer.ui.components.userdefined.ActionButton;
import com.api.applications.boxer.ui.lookandfeel.IUIActionButton;
import com.api.framework.util.Debug;
import com.api.framework.util.SimpleImageIcon;
import com.api.iwl.util.GuiUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

// TODO - Add export/copy/print buttons
public class SimpleDataPlotToolbar extends JToolBar {
    private static final long serialVersionUID = -214080345622578438L;
    
    /**
     * Set once in the constructor and never checked for null. A null panel is only dereferenced
     * when a wired button fires.
     */
    private SimpleDataPlotPanel m_Panel;
    
    private final ImageIcon m_ZoomToROIIcon;
    private final ImageIcon m_ZoomInIcon;
    private final ImageIcon m_ZoomOutIcon;
    private final ImageIcon m_HomeIcon;
    private final ImageIcon m_EraserIcon;
    private final ImageIcon m_OpenIcon;
    private final ImageIcon m_SaveIcon;
    private final ImageIcon m_ReloadIcon;
    private ActionButton m_ZoomInRoiButton;
    private ActionButton m_ZoomInButton;
    private ActionButton m_ZoomOutButton;
    private ActionButton m_HomeButton;
    private ActionButton m_EraserButton;
    private ActionButton m_OpenButton;
    private ActionButton m_SaveButton;
    private ActionButton m_ReloadButton;
    
    public SimpleDataPlotToolbar(SimpleDataPlotPanel panel) {
        super();
        m_Panel = panel;
        
        // Icons load from classpath resource paths. They must exist before _buildToolbar, because
        // each button receives its icon when it is constructed.
        m_ZoomToROIIcon = SimpleImageIcon.loadImageIcon("/images/zoom_selection20.png");
        m_ZoomInIcon = SimpleImageIcon.loadImageIcon("/images/zoom_in20.png"); 
        m_ZoomOutIcon = SimpleImageIcon.loadImageIcon("/images/zoom_out20.png");
        m_HomeIcon = SimpleImageIcon.loadImageIcon("/images/home20.png");
        m_EraserIcon = SimpleImageIcon.loadImageIcon("/images/eraser20.png");
        m_OpenIcon = SimpleImageIcon.loadImageIcon("/images/open20.png");
        m_SaveIcon = SimpleImageIcon.loadImageIcon("/images/save20.png"); 
        m_ReloadIcon = SimpleImageIcon.loadImageIcon("/images/refresh1_24.gif"); 
        
        // Swapping these two calls would make _addActionListeners call addActionListener on null
        // button fields and throw.
        _buildToolbar();
        _addActionListeners();
    }

    /**
     * This class attaches no action to this button, or to the save and reload buttons, so their
     * behavior comes entirely from whatever listeners callers add through these getters.
     */
    public ActionButton getOpenButton(){
        return m_OpenButton;
    }
    
    public ActionButton getSaveButton(){
        return m_SaveButton;
    }
    
    public ActionButton getZoomInButton(){
        return m_ZoomInButton;
    }
    
    public ActionButton getZoomOutButton(){
        return m_ZoomOutButton;
    }
    
    public ActionButton getHomeButton(){
        return m_HomeButton;
    }

    /**
     * Returns the eraser button, whose listener clears the plot data.
     */
    public ActionButton getClearButton(){
        return m_EraserButton;
    }

    public ActionButton getReloadButton(){
        return m_ReloadButton;
    }

    
    /**
     * Buttons appear left to right in the order they are added: zoom in, zoom out, home, eraser,
     * then a separator group, then open, save and reload.
     */
    private void _buildToolbar(){

        setFloatable(false);
        setRollover(true);
        setBorder(GuiUtil.emptyBorder);
        addSeparator(new Dimension(6,2));
        
        m_ZoomInButton = new IUIActionButton(m_ZoomInIcon);
        m_ZoomInButton.setToolTipText("Zoom in. Alternatively, use the mouse to select a region while pressing the shift key.");
        add(m_ZoomInButton);
        
        m_ZoomOutButton = new IUIActionButton(m_ZoomOutIcon);
        m_ZoomOutButton.setToolTipText("Zoom out.");
        add(m_ZoomOutButton);

        // Created but not added to the toolbar
        m_ZoomInRoiButton = new IUIActionButton(m_ZoomToROIIcon);
        m_ZoomInRoiButton.setToolTipText("Zoom to selection");
        
        m_HomeButton = new IUIActionButton(m_HomeIcon);
        m_HomeButton.setToolTipText("Reset zoom and recenter the graph.");
        add(m_HomeButton);
        
        m_EraserButton = new IUIActionButton(m_EraserIcon);
        m_EraserButton.setToolTipText("Clear the trace");
        add(m_EraserButton);

        // A small gap, a default separator and another small gap set the view controls apart from
        // the file controls.
        addSeparator(new Dimension(2,2));
        addSeparator();
        addSeparator(new Dimension(2,2));

        m_OpenButton = new IUIActionButton(m_OpenIcon);
        m_OpenButton.setToolTipText("Open an existing trace...");
        add(m_OpenButton);

        m_SaveButton = new IUIActionButton(m_SaveIcon);
        m_SaveButton.setToolTipText("Save the current trace...");
        add(m_SaveButton);
        
        // Pinning the minimum, maximum and preferred sizes all to 32x32 stops the toolbar layout
        // from stretching or shrinking the reload button.
        Dimension buttonSize = new Dimension(32, 32);
        m_ReloadButton = new IUIActionButton(m_ReloadIcon);
        m_ReloadButton.setToolTipText("Reload data from the last trace");
        m_ReloadButton.setMaximumSize(buttonSize);
        m_ReloadButton.setMinimumSize(buttonSize);
        m_ReloadButton.setPreferredSize(buttonSize);
        add(m_ReloadButton);
    }
    
    private void _addActionListeners() {
        m_ZoomInRoiButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // Not currently supported
            }
        });
        
        m_ZoomInButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                m_Panel.zoomIn();
            }
        });
        
        m_ZoomOutButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                m_Panel.zoomOut();
            }
        });
        
        m_HomeButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                m_Panel.home();
            }
        });
        
        m_EraserButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // Repaint runs only if clearPlotData returns normally. Any exception from either
                // call is logged as a warning and swallowed, so the user sees no dialog and the
                // plot may keep its old trace. Here this refers to the anonymous listener, not the
                // toolbar.
                try {
                    m_Panel.clearPlotData();
                    m_Panel.repaint();
                } catch (Exception ex) {
                    Debug.warn (this, "Failed to clear the hardware autofocus trace memory", ex);
                }
            }
        });

    }
}
