/*
 * Swing action that, when fired, shows the shared field viewer test dialog tied to the main window
 * it was built with.
 */
package com.api.applications.boxer.ui.actions.diagnostic;

import com.api.applications.boxer.ui.dialogs.diagnostic.FieldViewerTestDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DiagnosticFieldViewerTestAction extends AbstractAction {

    private BoxerAppWindow m_MainFrame = null;
    public DiagnosticFieldViewerTestAction(BoxerAppWindow mainFrame) {
        m_MainFrame = mainFrame;
    }

    public void actionPerformed(ActionEvent a) {
         // The dialog is only made visible here; nothing in this action resets or positions it.
         FieldViewerTestDialog.getSharedInstance(m_MainFrame).setVisible(true);
    }
}
