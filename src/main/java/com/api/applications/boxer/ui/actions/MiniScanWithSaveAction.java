package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.components.userdefined.IRunScanSource;
import com.api.icsconnector.events.ImageAcquirationEventListener;

/**
 * MiniScanWithSaveAction is a MiniScanAction that keeps the current protocol name and saves the
 * acquired images using the given scan source.
 */
public class MiniScanWithSaveAction
    extends MiniScanAction
    implements ImageAcquirationEventListener {

    public static void exec(IRunScanSource source) {
        new MiniScanWithSaveAction(source).execute();
    }

    /**
     * Constructor using the given scan source
     */
    public MiniScanWithSaveAction(IRunScanSource source) {
        // Replaces the MiniScanSource that the superclass constructor has already assigned.
        m_ScanSource = source;
    }

    @Override
    protected boolean isSaving() {
        return (true);
    }

}
