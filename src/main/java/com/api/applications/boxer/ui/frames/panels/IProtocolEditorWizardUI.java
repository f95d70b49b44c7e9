/*
 * Declares what a protocol editor wizard window must offer, with no code of its own: querying and
 * switching its lock, moving between cards, getters for the card panels, and calls that carry
 * settings between the window and protocol or scan setup objects. All state lives in the
 * implementations. The one constant, s_CardNames, is implicitly public, static and final, so every
 * implementation shares the same array reference.
 */
package com.api.applications.boxer.ui.frames.panels;

import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.protocoleditor.AcquisitionOptionCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.AutofocusCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.DescriptionCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.FieldSetupCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.ImageProcessingCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.LiquidHandingCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.MicroscopyCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.ObjectiveCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.PlateHeaterCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.PlateSlideSelectionCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.ProtocolEditorWizardCard;
import com.api.applications.boxer.ui.panels.protocoleditor.ReviewScanProtocolCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.SpecimenCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.TimeSeriesCardPanel;
import com.api.applications.boxer.ui.panels.protocoleditor.ZStackSetupCardPanel;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.ScanSetupInfo;
import java.util.Vector;

/**
 * Protocol editor wizard UI contract: the wizard cards, lock state, and the transfer of protocol
 * settings between the GUI and the current protocol.
 */
public interface IProtocolEditorWizardUI {

    /**
     * Names of the wizard cards, in wizard order; the cards refresh from and write to the protocol
     * in this order. The dashboard card is not among them.
     */
    String[] s_CardNames = {
        "Protocol Info",
        "Plate/Slide",
        "Objective Lens",
        "Fields",
        "Slide Imaging",
        "Channel Settings",
        "Focus Options",
        "Z-Stack Setup",
        "Image Processing",
        "Plate Heaters",
        "Liquid Handling",
        "Time Series",
        "Acquisition Options",
        "Smart Scan"
    };

    boolean isProtocolEditorLocked();

    void lockUI();

    void unlockUI();

    /**
     * The card is named by a plain String, so the type does not limit callers to the names in
     * s_CardNames; what an unknown name does is up to the implementation.
     */
    void showWizardCard(String name);

    void setRolePermissions(String user, String role);

    ProtocolEditorWizardCard getCurrentWizardCard();

    DescriptionCardPanel getDescriptionCardPanel();

    ObjectiveCardPanel getObjectiveCardPanel();

    PlateSlideSelectionCardPanel getPlateSlideSelectionCardPanel();

    SpecimenCardPanel getSpecimenCardPanel();

    PlateHeaterCardPanel getPlateHeaterCardPanel();

    MicroscopyCardPanel getMicroscopyCardPanel();

    AutofocusCardPanel getAutofocusCardPanel();

    ZStackSetupCardPanel getZStackSetupCardPanel();

    ImageProcessingCardPanel getImageProcessingCardPanel();

    LiquidHandingCardPanel getLiquidHandingCardPanel();

    TimeSeriesCardPanel getTimeSeriesCardPanel();

    AcquisitionOptionCardPanel getAcquisitionOptionCardPanel();

    FieldSetupCardPanel getFieldSetupCardPanel();

    ReviewScanProtocolCardPanel getReviewScanProtocolCardPanel();

    /**
     * Takes the ScanSetupInfo as a parameter and returns nothing, so any result reaches the caller
     * through the passed object or through shared state.
     */
    void updateScanSetupInfoFromGUI(ScanSetupInfo scanSetupInfo);

    void updateGUI();

    void retrieveProtocolInfoFromGui();

    /**
     * Both this method and setProtocolEncryptedPassword take the AcquisitionProtocol to act on
     * rather than reading it from the window.
     */
    void setProtocolFingerprint(AcquisitionProtocol protocol, boolean hardLock);

    void setProtocolEncryptedPassword(AcquisitionProtocol protocol);

    /**
     * Channel setup is offered both by index and as a whole list; the list is a java.util.Vector,
     * whose methods are synchronized.
     */
    ChannelSetupInfo getChannelSetupInfo(int index);

    Vector<ChannelSetupInfo> getChannelSetupInfoList();

    BoxerAppWindow getMainFrame();

    void open();

}
