/*
 * Hosts one measure-distance panel in a dialog owned by the shared main application window, and
 * forwards open, close and renderer changes to that panel. open() readies the panel before showing
 * the dialog. Every route that hides the dialog, including close(), runs through the overridden
 * setVisible(false), which closes the panel first.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.frames.panels.IMeasureDistanceUI;
import com.api.applications.boxer.ui.frames.panels.MeasureDistanceInternalFramePanel;
import com.api.framework.util.Debug;

import java.awt.BorderLayout;

import javax.swing.JDialog;

/**
 * MeasureDistanceDialog is a dialog window used to measure distances between user-specified points.<br>
 */
public class MeasureDistanceDialog extends JDialog implements IMeasureDistanceUI {

    /**
     * Set once in the constructor; every public method delegates to this panel, so it must exist
     * before any of them is called.
     */
    MeasureDistanceInternalFramePanel m_InternalProxy = null; // Maintains interconnection with all components of this internal frame.

    /**
     * Constructor.
     */
    public MeasureDistanceDialog() {
        // The shared main window becomes the owner, so this dialog is tied to that window.
        super(BoxerAppWindow.getSharedInstance());
        this.setTitle("Measure Distances");
        this.setLayout(new BorderLayout());
        m_InternalProxy = new MeasureDistanceInternalFramePanel();
        add(m_InternalProxy, BorderLayout.CENTER);
        // Sizes the dialog to the panel's preferred size, so it has to come after the panel is
        // added.
        pack();
        Debug.info(this, "Finished creating dialog " + getClass().getName());
    }

    public void open() {
        m_InternalProxy.open();
        setVisible(true);
    }

    public void close() {
        m_InternalProxy.close();
        setVisible(false);
    }

    @Override
    public void setVisible(boolean f) {
        // Only hiding closes the panel; showing leaves it untouched, which is why open() calls the
        // panel's open() itself.
        if (!f) {
            m_InternalProxy.close();
        }
        super.setVisible(f);
    }

    @Override
    public void setRendererProvider(IImageRendererProvider rendererProvider) {
        m_InternalProxy.setRendererProvider(rendererProvider);
    }

}// end MeasureDistanceDialog...
