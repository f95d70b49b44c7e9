/*
 * Hosts the flat-field correction panel in a dialog that exists once per application and is
 * created through the synchronized getSharedInstance. The panel does the real work: refresh,
 * scanner-available and scanner-busy calls are passed straight to it, and its close property hides
 * the dialog. The dialog also listens to the EventNotifier for main-frame requests and acts only
 * on cursor requests, applying the cursor on the Swing event thread.
 */
package com.api.applications.boxer.ui.frames;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.listeners.MainFrameListener;
import com.api.applications.boxer.ui.frames.panels.FlatFieldCorrectionInternalFramePanel;
import com.api.applications.boxer.ui.frames.panels.IFlatFieldCorrectionUI;
import com.api.framework.util.RunnableWithArgs;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class FlatFieldCorrectionDialog extends JDialog implements IFlatFieldCorrectionUI, MainFrameListener {

    private BoxerAppWindow m_MainFrame = null;
    private static FlatFieldCorrectionDialog s_Instance = null;
    private FlatFieldCorrectionInternalFramePanel m_InternalProxy = null;


    /**
     * Lazily creates the single dialog, so only the frame passed on the first call is used and
     * later arguments are ignored; synchronized so two threads cannot both create one.
     */
    public static synchronized FlatFieldCorrectionDialog getSharedInstance(BoxerAppWindow f) {
        if (s_Instance == null) {
            s_Instance = new FlatFieldCorrectionDialog(f);
        }
        return s_Instance;
    }


    private FlatFieldCorrectionDialog(BoxerAppWindow f) {
        super(f);
        this.setTitle(FlatFieldCorrectionInternalFramePanel.FLAT_FIELD_CORRECTION_FRAME_TITLE);
        this.setLayout(new BorderLayout());
        this.m_MainFrame = f;

        m_InternalProxy = new FlatFieldCorrectionInternalFramePanel(f);
        this.add(m_InternalProxy, BorderLayout.CENTER);
        this.pack();

        // Hides rather than disposes the dialog when the panel fires its close property, so the
        // shared instance can be shown again with open().
        m_InternalProxy.addPropertyChangeListener(
                new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        String prop = e.getPropertyName();
                        if (prop.equals("FlatFieldCorrectionInternalFramePanel.close")) {
                            setVisible(false);
                        }
                    }
                }
        );

        EventNotifier.getInstance().addPropertyListener(EventNotifier.MAINFRAME_REQUEST_PROPERTY, this);
    }


    public void mainFrameRequest(MainFrameEvent e) {
        switch (e.getId()) {
            // set cursor request
            case MainFrameEvent.CURSOR_REQUEST:
                Cursor cursor = (Cursor) e.getValue0();
                // A request carrying a null cursor resets the dialog to the default cursor.
                if (cursor == null) cursor = new Cursor(Cursor.DEFAULT_CURSOR);
                _setCursor(cursor);
                break;
        }
    }


    public void open() {
        this.setVisible(true);
        this.refresh();
    }

    public void refresh() {
        m_InternalProxy.refresh();
    }

    public void setScannerAvailable() {
        m_InternalProxy.setScannerAvailable();
    }

    public void setScannerBusy() {
        m_InternalProxy.setScannerBusy();
    }

    private void _setCursor(Cursor cursor) {
        final Runnable r = new RunnableWithArgs(cursor) {
            public void run() {
                setCursor((Cursor) (getArgs()[0]));
            }
        };

        // Runs the cursor change at once on the event dispatch thread; calls from any other thread
        // are queued with invokeLater.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }
}
