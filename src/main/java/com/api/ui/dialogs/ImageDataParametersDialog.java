/*
 * Shows a five-dimensional parameter control panel above an options panel labelled "Next" and
 * reports whether the user approved. setImageParameters forwards the canvas and region to the
 * panel. Opening the dialog only clears the approval flag and does not refresh the panel. The
 * options listener copies the approval state and hides the dialog through display(false).
 */
package com.api.ui.dialogs;

import com.api.framework.applications.BaseApplication;
import com.api.framework.geometry.RoiBox;
import com.api.ui.components.ImageCanvas;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.panels.FiveDParameterControlPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

/**
 * This dialog gets the 5d parameters for image Data.
 *
 */
public class ImageDataParametersDialog extends ToolDialog {

    /**
     * Created in the constructor, so setImageParameters and get5DParameterControl can be called
     * right after construction.
     */
    private FiveDParameterControlPanel m_FiveDParameterControl;
    private boolean m_IsApproved;

    public ImageDataParametersDialog(JFrame parent) {
        super(parent, 350, 400, "Set Image Parameters...", true, false);
        _init();
    }

    public void setImageParameters(RoiBox roi, ImageCanvas imageCanvas) {
        // The panel takes the canvas first and the region second, the reverse of this method's
        // parameters.
        m_FiveDParameterControl.setImageCanvasAndRoi(imageCanvas, roi);
    }

    @Override
    protected void performOpeningWindowActions() {
        // Cleared on each opening so an earlier approval does not carry over.
        m_IsApproved = false;
    }

    public FiveDParameterControlPanel get5DParameterControl() {
        return m_FiveDParameterControl;
    }

    public boolean isApproved() {
        return m_IsApproved;
    }

    private void _addParameterControl() {

        m_FiveDParameterControl = new FiveDParameterControlPanel();
        m_Container.add(m_FiveDParameterControl, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    }


    private void _addSaveCancel() {
        DialogOptionsPanel optionPanel = new DialogOptionsPanel("Next");
        m_Container.add(optionPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        optionPanel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Reads the approval from the event source, which is the options panel itself, not
                // from a stored reference.
                DialogOptionsPanel optionPanel = (DialogOptionsPanel) evt.getSource();
                m_IsApproved = optionPanel.isApproved();
                display(false);
            }
        });
    }


    private void _init() {

        // The panel goes in row 0 and the options in row 1; pack runs last so the window sizes to
        // both.
        _addParameterControl();

        _addSaveCancel();

        BaseApplication.getInstance().getHelpManager().enableHelpKey(this, "tools.ImageDataParametersDialog");

        pack();
    }

}
