/*
 * Bundles everything a script needs for one snapshot: settings built from the protocol, the image
 * wrapped together with the shared scanner camera, and a utilities object. All three are created
 * once in the constructor and returned as they are by the getters. print writes the settings and
 * then the image inside a SnapshotHolder tag.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.formats.ScannerImage;
import com.api.scripting.IJySettings;
import com.api.scripting.IJySnapshotHolder;
import com.api.scripting.IJySnapshotImage;
import com.api.scripting.IJyUtils;

public class JySnapshotHolder implements IJySnapshotHolder {
    private final JySnapshotImage m_Image;
    private final JySettings m_Settings;
    private final JyUtils m_Utils;

    public JySnapshotHolder(final ScannerImage image, final AcquisitionProtocol protocol) {
        final ICCamera camera = ICScanner.getSharedInstance().getCamera();
        // The settings must exist before the image, because the image wrapper keeps them to
        // resolve its channel and camera data.
        m_Settings = new JySettings(protocol);
        // The camera is passed so the image can copy the stage position as it is at this moment.
        m_Image = new JySnapshotImage(m_Settings, camera,image);
        m_Utils = new JyUtils();
    }

    public IJySettings getSettings() {
        return m_Settings;
    }

    public IJyUtils getUtilities() {
        return m_Utils;
    }

    public IJySnapshotImage getImage() {
        return m_Image;
    }

    public boolean isCancelRequested() {
        // Cancellation is not supported; never requested.
        return false;
    }

    public void print(final int tabs) {
        Debug.info("<SnapshotHolder>");
        getSettings().print(tabs+4);
        getImage().print(tabs+4);
        Debug.info("</SnapshotHolder>");
    }
}
