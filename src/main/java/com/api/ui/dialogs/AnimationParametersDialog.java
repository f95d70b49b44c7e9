/*
 * Builds a dialog with an animation parameter panel above an options panel whose approve button
 * reads "Next", then reports whether the user approved. Each opening clears the approval flag and
 * refreshes the panel from the image canvas set through setImageCanvas. When the options panel
 * fires, the listener stops the animation preview, copies the approval state and hides the dialog.
 * Callers read isApproved and getAnimationParameterPanel after the dialog hides.
 */
package com.api.ui.dialogs;

import com.api.framework.applications.BaseApplication;
import com.api.ui.components.ImageCanvas;
import com.api.ui.panels.AnimationParameterPanel;
import com.api.ui.panels.DialogOptionsPanel;
import com.api.ui.windows.ToolDialog;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * This is the dialog for setting the animation parameters.
 * A preview of parameters is also viewable.
 *
 */

public class AnimationParametersDialog extends ToolDialog {
    /**
     * Created in _init during construction, so it is non-null for every method called after the
     * constructor returns.
     */
    private AnimationParameterPanel m_AnimationParameterPanel;
    /**
     * Only the options-panel listener can set this to true; performOpeningWindowActions sets it
     * back to false on each opening.
     */
    private boolean m_IsApproved;


    public AnimationParametersDialog(JFrame parent) {
        super(parent, 350, 480, "Set Animation Parameters...", true, false);
        _init();
    }


    public AnimationParametersDialog(JDialog parent) {
        super(parent, 350, 480, "Set Animation Parameters...", true, false);
        _init();
    }

    /**
     * Only forwards the canvas; the panel reads from it when updateFromImageCanvas runs on the
     * next opening.
     */
    @Override
    public void setImageCanvas(ImageCanvas canvas) {
        m_AnimationParameterPanel.setImageCanvas(canvas);
    }

    @Override
    protected void performOpeningWindowActions() {
        // Reset first so an approval from an earlier showing does not carry over.
        m_IsApproved = false;

        m_AnimationParameterPanel.updateFromImageCanvas();
    }


    public AnimationParameterPanel getAnimationParameterPanel() {
        return m_AnimationParameterPanel;
    }


    public boolean isApproved() {
        return m_IsApproved;
    }

    private void _addParameterControl() {
        m_AnimationParameterPanel = new AnimationParameterPanel();
        // Row 0 with weighty 1.0, so this panel takes any extra vertical space and the options row
        // stays at the bottom.
        m_Container.add(m_AnimationParameterPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    }


    private void _addSaveCancel() {
        DialogOptionsPanel optionPanel = new DialogOptionsPanel("Next");
        m_Container.add(optionPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        optionPanel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
            	 // Stops the preview before hiding, so the animation does not keep running behind
            	 // a closed dialog whether the user approved or not.
            	 m_AnimationParameterPanel.stopAnimation();
                DialogOptionsPanel optionPanel = (DialogOptionsPanel) evt.getSource();
                m_IsApproved = optionPanel.isApproved();
                setVisible(false);
            }
        });
    }


    private void _init() {
        // The panel must exist before _addSaveCancel, because its listener calls stopAnimation on
        // it; pack runs last so the window sizes to both rows.
        _addParameterControl();

        _addSaveCancel();

        // enable the help key
        BaseApplication.getInstance().getHelpManager().enableHelpKey(this, "tools.AnimationParametersDialog");

        pack();
    }

}
