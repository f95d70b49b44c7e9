package com.api.applications.boxer.ui.dialogs;

import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.imageviewers.ColorViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.SingleChannelViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.panels.ColorImageWavelengthColorMapSetupPanel;
import com.api.applications.boxer.ui.panels.SingleChannelWavelengthColorMapSetupPanel;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.ui.components.ImageCanvas;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

/**
 * Undecorated pop-up dialog with a list of available wavelengths and
 * colors. It allows the end user to change the wavelength and color assigned to a particular channel.
 *
 */
public class ColorImageWavelengthColorMapSetupPopup extends JDialog {

    /**
     * Both panels are built once and reused; setViewer swaps which one is shown in the dialog's
     * center.
     */
    private ColorImageWavelengthColorMapSetupPanel        m_ColorWavelengthChooserPanel = null;
    private SingleChannelWavelengthColorMapSetupPanel m_SingleChannelWavelengthChooserPanel = null;

    /**
     * Starts with the color panel shown. The dialog closes itself when it loses focus and no owned
     * window is showing, or when bAppWindow is activated.
     */
    public ColorImageWavelengthColorMapSetupPopup(Frame frame, BoxerAppWindow bAppWindow, ImageCanvas imageCanvas, ColorDisplayScalingModel colorDisplayModel) {
        super(frame);
        setLayout(new BorderLayout());
        setUndecorated(true);						// don't display the frame decorations

        m_ColorWavelengthChooserPanel = new ColorImageWavelengthColorMapSetupPanel(this);
        m_SingleChannelWavelengthChooserPanel = new SingleChannelWavelengthColorMapSetupPanel(this);
        // Hidden columns are counted by their original index, so the panel's column order must
        // match 0 = checkbox and 3 = details button.
        m_SingleChannelWavelengthChooserPanel.hideColumn(0);        // don't show checkbox column
        m_SingleChannelWavelengthChooserPanel.hideColumn(3);        // don't show the details button
        add(m_ColorWavelengthChooserPanel, BorderLayout.CENTER);

        setFocusable(true);
        setEnabled(true);

        // set the model and image canvas
        m_ColorWavelengthChooserPanel.setModel(colorDisplayModel);                // pass the current model to the wavelength panel
        m_ColorWavelengthChooserPanel.setImageCanvas(imageCanvas);

        // Owned windows such as the panels' choosers take focus from this dialog, so closing only
        // when none of them is visible keeps the popup open while they are in use.
        addWindowFocusListener(new WindowAdapter() {                    // if focus is lost, close the dialog
           public void windowLostFocus(WindowEvent e) {

               boolean visibleOwnWindow = false;
               Window[]  ownWindow = getOwnedWindows();

                // check if any window owned by this dialog is visible
                for(int i=0; i<getOwnedWindows().length; i++) {
                    if(ownWindow[i].isVisible()) visibleOwnWindow = true;
                }

                // if this window is visible, focus has been lost and no owned window is visible, we can close this window
                if(isVisible()==true && visibleOwnWindow==false) {
                    setVisible(false);
                }
           }
        });

        // The listener is added to bAppWindow and never removed, so each popup built stays
        // referenced by the application window.
        bAppWindow.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {                // if the application window is the active window, close the dialog
                if(isVisible()==true) {
                    setVisible(false);
                }
            }
        });
    }

    /**
     * Only single-channel and color viewers change the content; any other type, or null, leaves
     * the current panel and size and only revalidates.
     */
    public void setViewer(ViewerImagePanel vPanel) {

        if(vPanel instanceof SingleChannelViewerImagePanel) {

            // The list always holds exactly one panel, so the loop runs once with index 0.
            int i = 0;
            List<ViewerImagePanel> listOfPanels = new ArrayList<ViewerImagePanel>();
            listOfPanels.add(vPanel);

            m_SingleChannelWavelengthChooserPanel.setListOfPanels(listOfPanels);
            for(ViewerImagePanel vp : listOfPanels) {
                m_SingleChannelWavelengthChooserPanel.updateWavelengthFromColorMapChange(i++, vp);        // update the wavelength
            }
            // Removing a component that is not in the dialog has no effect, so the swap works
            // whichever panel was shown before.
            remove(m_ColorWavelengthChooserPanel);
            add(m_SingleChannelWavelengthChooserPanel, BorderLayout.CENTER);
            setSize(m_SingleChannelWavelengthChooserPanel.getPreferredSize());

        }else

            if(vPanel instanceof ColorViewerImagePanel) {

                // The cast assumes a ColorViewerImagePanel always carries a
                // ColorDisplayScalingModel; any other model throws ClassCastException.
                m_ColorWavelengthChooserPanel.setModel((ColorDisplayScalingModel)vPanel.getDisplayScalingModel());        // set the current model from the ColorViewerImagePanel
                m_ColorWavelengthChooserPanel.setImageCanvas(vPanel.getImageCanvas());												// set the current image canvas

                remove(m_SingleChannelWavelengthChooserPanel);
                add(m_ColorWavelengthChooserPanel, BorderLayout.CENTER);
                setSize(m_ColorWavelengthChooserPanel.getPreferredSize());

            }

        // Needed after remove/add so the new panel is laid out; setSize alone does not re-layout
        // children.
        revalidate();		// recalculate view

    }
}
