/*
 * Shows a DeviceManagerInternalFramePanel in a dialog owned by the main window and created once as
 * a singleton. Apart from open(), every public method forwards straight to that panel, so plates,
 * slides, cards, the tree, the toolbar and listeners all live there. The dialog itself keeps only
 * a flag so that the first open() jumps to the card of the current protocol's device.
 */
package com.api.applications.boxer.ui.frames.devicemanager;

import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.listeners.DeviceManagerListener;
import com.api.applications.boxer.ui.components.DeviceManagerToolBar;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.devicemanager.DeviceCard;
import com.api.applications.boxer.ui.panels.devicemanager.DeviceManagerTreePanel;
import com.api.framework.util.SortableVector;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JDialog;

/**
 * @class DeviceManagerDialog
 * @desc Dialog hosting the device manager panel; delegates to that panel.
 */
public class DeviceManagerDialog extends JDialog implements IDeviceManagerUI {

    /**
     * Set only by getSharedInstance and never replaced.
     */
    private static DeviceManagerDialog s_Instance = null;

    //reference to the main frame
    private BoxerAppWindow m_MainFrame = null;

    private DeviceManagerInternalFramePanel m_InternalProxy = null;

    /**
     * False until the first open(); after that the device card is never chosen automatically
     * again.
     */
    private boolean m_Set;

    /**
     * The first caller's mainFrame owns the dialog; later calls return the existing one and ignore
     * their argument.
     */
    public static synchronized DeviceManagerDialog getSharedInstance(BoxerAppWindow mainFrame) {
        if (s_Instance == null) {
            s_Instance = new DeviceManagerDialog(mainFrame);
        }

        return s_Instance;
    }

    private static String DEVICE_MANAGER_FRAME_TITLE = "Plate/Slide Manager";

    private DeviceManagerDialog(BoxerAppWindow mainFrame) {
        // Passing the main window as owner ties the dialog to it.
        super(mainFrame);
        this.setTitle(DEVICE_MANAGER_FRAME_TITLE);
        setLayout(new BorderLayout());

        m_MainFrame = mainFrame;

        //proxy of normal JInternalFrame
        m_InternalProxy = new DeviceManagerInternalFramePanel(mainFrame);

        add(m_InternalProxy);

        // Sizes the dialog to the panel's preferred size, once, at construction.
        pack();
    }

    public void showWizardCard(String name) {
        m_InternalProxy.showWizardCard(name);
    }

    public DeviceCard findCardByName(String deviceName) {
        return m_InternalProxy.findCardByName(deviceName);
    }

    /**
     * On the first call only, shows the card named after the current protocol's device, if a
     * protocol and device exist. The flag is set before that lookup, so a first open with no
     * protocol or device still counts as done.
     */
    public void open() {
        if (!m_Set) {
            m_Set = true;
            AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
            if (protocol != null) {
                IDevice device = protocol.getDevice();
                if (device != null) {
                    m_InternalProxy.showWizardCard(device.getName());
                }
            }
        }
        // Runs on every open, before the dialog becomes visible.
        m_InternalProxy.getDeviceManagerTreePanel().setItemVisible();
        setVisible(true);
    }

    public SortableVector<Plate> getPlates() {
        return m_InternalProxy.getPlates();
    }

    public void setPlates(SortableVector<Plate> plates) {
        m_InternalProxy.setPlates(plates);
    }

    public SortableVector<Slide> getSlides() {
        return m_InternalProxy.getSlides();
    }

    public void setSlides(SortableVector<Slide> slides) {
        m_InternalProxy.setSlides(slides);
    }

    public DeviceManagerToolBar getDeviceManagerToolBar() {
        return m_InternalProxy.getDeviceManagerToolBar();
    }

    public DeviceManagerTreePanel getDeviceManagerTreePanel() {
        return m_InternalProxy.getDeviceManagerTreePanel();
    }

    /**
     * Both the file and the selection type go to the panel unchanged.
     */
    public void refresh(File file, int selectionType) {
        m_InternalProxy.refresh(file, selectionType);
    }

    public void refreshToolbar() {
        m_InternalProxy.refreshToolbar();
    }

    public String findPlateFileByName(String plateName) {
        return m_InternalProxy.findPlateFileByName(plateName);
    }

    public String findSlideFileByName(String slideName) {
        return m_InternalProxy.findSlideFileByName(slideName);
    }

    public void reloadTree() {
        m_InternalProxy.reloadTree();
    }

    public void removePlateFromMap(String fullPath) {
        m_InternalProxy.removePlateFromMap(fullPath);
    }

    public void removeSlideFromMap(String fullPath) {
        m_InternalProxy.removeSlideFromMap(fullPath);
    }

    public void addSlideToMap(Slide slide) {
        m_InternalProxy.addSlideToMap(slide);
    }

    public void addPlateToMap(Plate plate) {
        m_InternalProxy.addPlateToMap(plate);
    }

    public Plate findSelectedPlateByName(String plateName) {
        return m_InternalProxy.findSelectedPlateByName(plateName);
    }

    public Slide findSelectedSlideByName(String slideName) {
        return m_InternalProxy.findSelectedSlideByName(slideName);
    }

    /**
     * Synchronized on the dialog, then forwarded to the panel, which holds the listeners.
     */
    public synchronized void addDeviceManagerListener(DeviceManagerListener listener) {
        m_InternalProxy.addDeviceManagerListener(listener);
    }

    /**
     * Same locking as addDeviceManagerListener, so adding and removing never run at the same time
     * through this dialog.
     */
    public synchronized void removeDeviceManagerListener(DeviceManagerListener listener) {
        m_InternalProxy.removeDeviceManagerListener(listener);
    }
}
