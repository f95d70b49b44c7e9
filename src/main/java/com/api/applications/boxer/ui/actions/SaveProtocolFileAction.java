/*
 * Saves the current acquisition protocol from the editor to a protocol file, either to its
 * existing file or through a file chooser when it is new or has no file. actionPerformed first
 * copies excluded wells and fields from the plate viewer into the protocol and pulls the GUI
 * values. It then runs validateProtocol, which rebuilds m_Report and returns 0, 1 or 2, and only
 * on 0 calls saveWithoutPrompt or saveProtocolToFile. Each write goes through
 * ProtocolConfig.writeFile and counts as done only if the file then has nonzero length. The
 * protocol's accessed flag is cleared before saving and restored on any refusal or failure, and
 * each outcome is announced as a lock-state event.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.data.protocoldesign.AcquisitionMap;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.ExcludeMutable;
import com.api.applications.boxer.data.protocoldesign.LiquidHandling;
import com.api.applications.boxer.data.protocoldesign.Operation;
import com.api.applications.boxer.data.protocoldesign.PlateHeater;
import com.api.applications.boxer.data.protocoldesign.PlateMap;
import com.api.applications.boxer.data.protocoldesign.ProjectInformation;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.LockStateModifiedEvent;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.PasswordManager;
import com.api.applications.boxer.ui.components.userdefined.ReportPathWrapper;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.applications.boxer.utils.Unicode;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.ICScannerConstants;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.managers.ScanManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.xml.sax.SAXParseException;

/**
 * Keeps only the main window and the last report, so each validation on an instance overwrites the
 * report that earlier calls of its save methods extended.
 */
public class SaveProtocolFileAction extends AbstractAction {
	/**
	 * Parent for every dialog, and the source of the role, access state, file chooser, window
	 * title and protocol type this action reads and sets.
	 */
	private final BoxerAppWindow m_MainFrame;
	
	/**
	 * Outcome of saveProtocolToFile1: OK after a successful write and also when _verifyName
	 * rejects the name; Cancel when the chooser or an overwrite prompt is dismissed; Error for
	 * role refusal, failed writes and unreadable existing files.
	 */
	public enum Response { OK, Cancel, Error };
	
	/**
	 * Inside validateProtocol only SAVE_PROTOCOL_ACTION changes anything: it enables the status
	 * message for an empty point list.
	 */
	public enum Reason { SAVE_PROTOCOL, SAVE_PROTOCOL_ACTION, NEW_PROTOCOL, UPDATE_PROTOCOL, OPEN_PROTOCOL, VALIDATE_CHAIN, RUN_PROTOCOL }
	
	/**
	 * Null until the first validateProtocol call, which replaces it. Both save methods append to
	 * it when the role check refuses the save, so they rely on a validation having run first.
	 */
	private StringBuffer m_Report;
	
	/**
	 * 
	 * @param mainFrame
	 */
	public SaveProtocolFileAction(BoxerAppWindow mainFrame) {
		m_MainFrame = mainFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// With no current protocol the action does nothing.
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();

		if (protocol != null) {
			// Saved so that every cancel, refusal or failure path below can put the access flag
			// back as it was.
			boolean originalAccessStatus = m_MainFrame.getAccessState().isAccessed();
			m_MainFrame.setProtocolAccessed(false);
			// Goes through the shared action instance rather than this one; the plate viewer's
			// excluded fields must be in the protocol before the GUI values are read and
			// validated.
			BoxerActions.getSharedInstance(m_MainFrame).getSaveProtocolFileAction().applyExcludedFieldsToProtocol(protocol);
			// Get the current settings from the GUI.
			BoxerAppWindow.getProtocolEditorWizardUI().retrieveProtocolInfoFromGui();
			// If it's a New protocol then call Save As
			if (protocol.isNew()) {
				// Only a return of 0 leads to a save; 1 and 2 show the report instead.
				int returnCode = validateProtocol(protocol, Reason.SAVE_PROTOCOL_ACTION);
				if (returnCode == 0) {
					// saveAs and newProtocol are both false, so the chooser is titled "Save
					// Protocol File" and the protocol's password is kept.
					if (saveProtocolToFile(protocol, false, false)) { // function also updates title bar
						// On success the order is: broadcast the unlocked access state, recompute
						// the protocol type from the lock checkbox, clear the description panel's
						// modified flags, set the title, then announce PROTOCOL_SAVED.
						_checkIfUIShouldBeLocked();
						updateCurrentProtocolType();
						BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().resetFieldsModified();
						m_MainFrame.setTitle(protocol.getNameP(), protocol.getFileP());
						EventNotifier.getInstance().notifyProtocolLockStateModified(protocol, LockStateModifiedEvent.Reason.PROTOCOL_SAVED);
					} else {
						m_MainFrame.setProtocolAccessed(originalAccessStatus); // Restore access status
						EventNotifier.getInstance().notifyProtocolLockStateModified(protocol, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
					}
				} else {
					m_MainFrame.setProtocolAccessed(originalAccessStatus); // Restore access status
					EventNotifier.getInstance().notifyProtocolLockStateModified(protocol, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
					
					final String title;
					
					// validateProtocol returns the code of the last failing check, not the worst
					// one. Example: a missing camera sets 2, then a blank name sets 1, so the
					// title reads "incomplete".
					if (returnCode == 1) {
						title = "The protocol is incomplete.";
					} else {
						title = "The protocol is invalid.";
					}
					
					// The report holds every message appended during the validation, one per
					// failed check.
					if (m_Report != null) {
						JOptionPane.showMessageDialog(m_MainFrame, m_Report.toString(), title, JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(m_MainFrame, title + "\n", "Message", JOptionPane.INFORMATION_MESSAGE);					
					}
				}
				
				ReviewScanProtocol reviewScanProtocol;
				
				// Runs after the save attempt whatever its outcome, and only when the protocol has
				// a review scan protocol marked for use; a true result means issues holds warnings
				// to show.
				if (((reviewScanProtocol = protocol.getReviewScanProtocol()) != null) && reviewScanProtocol.isUseReviewScanProtocol()) {
					StringBuffer issues = new StringBuffer();
					
					if (ReviewScanProtocol.validateProtocolChain(protocol, issues, false)) {
						JOptionPane.showMessageDialog(m_MainFrame,
								"The protocol you are are saving has warnings.\n" + issues.toString(), "Protocol has Warnings",
								JOptionPane.INFORMATION_MESSAGE);
					}
				}
			} else { // Not new protocol, Save instead of Save As
				// Save the protocol used in the current active window. Do not ask for file name. 
				if (m_MainFrame.isOriginalProtocolLockedByAdmin()) {
					// Only the Administrator and Default roles may overwrite an admin-locked
					// original; any other role is told so and the save stops with the access flag
					// restored.
					if (!(m_MainFrame.getRole().equals("Administrator") || m_MainFrame.getRole().equals("Default"))) {
						JOptionPane.showMessageDialog(m_MainFrame, "This protocol has been locked by an administrator.", "Cannot save the protocol", JOptionPane.INFORMATION_MESSAGE);
						m_MainFrame.setProtocolAccessed(originalAccessStatus); // Restore original access status
						AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
						EventNotifier.getInstance().notifyProtocolLockStateModified(currentProtocol, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
						return;
					}
				
					// Privileged roles must still confirm; anything but OK stops the save.
					int answer = JOptionPane.showConfirmDialog(m_MainFrame, "The original protocol has been locked by an administrator.\nDo you want to overwrite the existing file?", "Confirm Overwrite",
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				
					if (answer != JOptionPane.OK_OPTION) {
						m_MainFrame.setProtocolAccessed(originalAccessStatus); // Restore original access status
						AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
						EventNotifier.getInstance().notifyProtocolLockStateModified(currentProtocol, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
						return;
					}
				}

				// Same validation as for new protocols; it also resets m_Report, which
				// saveWithoutPrompt may append to.
				int returnCode = validateProtocol(protocol, Reason.SAVE_PROTOCOL_ACTION);
				if (returnCode == 0) {
					// Writes to the protocol's existing file; if the protocol has no file it falls
					// back to the chooser.
					if (saveWithoutPrompt(protocol)) {
						_checkIfUIShouldBeLocked();
						updateCurrentProtocolType();
						// Reset all the fieldChanged flag to false as we have just saved the protocol
						BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().resetFieldsModified();
						m_MainFrame.setTitle(protocol.getNameP(), protocol.getFileP());
						EventNotifier.getInstance().notifyProtocolLockStateModified(protocol, LockStateModifiedEvent.Reason.PROTOCOL_SAVED);
					} else {
						m_MainFrame.setProtocolAccessed(originalAccessStatus); // Restore original access status
						EventNotifier.getInstance().notifyProtocolLockStateModified(protocol, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
					}
				} else {
					m_MainFrame.setProtocolAccessed(originalAccessStatus); // Restore original access status
					// Re-reads the current protocol so the event names the protocol registered in
					// ProtocolConfig.
					protocol = ProtocolConfig.getCurrentProtocol();
					EventNotifier.getInstance().notifyProtocolLockStateModified(protocol, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
					
					final String title;

					if (returnCode == 1) {
						title = "The protocol is incomplete.";
					} else {
						title = "The protocol is invalid.";
					}
					
					if (m_Report != null) {
						JOptionPane.showMessageDialog(m_MainFrame, m_Report.toString(), title, JOptionPane.INFORMATION_MESSAGE);
					} else {
						JOptionPane.showMessageDialog(m_MainFrame, title + "\n", "Message", JOptionPane.INFORMATION_MESSAGE);					
					}
				}
				
				// This path checks the chain when the protocol has analysis or a review scan, a
				// wider test than the review-scan-only check used for new protocols.
				if (protocol.protocolHasAnalysis() || protocol.protocolHasReviewScan()) {
					StringBuffer issues = new StringBuffer();
					
					if (ReviewScanProtocol.validateProtocolChain(protocol, issues, false)) {
						JOptionPane.showMessageDialog(m_MainFrame, "The protocol has warnings.\n" + issues.toString(), 
							"Protocol has Warnings", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		}
	}

	// Get a list of Wells and Fields that have been excluded.
	private HashSet<Exclude> _getExcludes() {
		// Stays null when there is no current protocol, which applyExcludedFieldsToProtocol treats
		// like an empty set.
		HashSet<Exclude> excludeFieldsMutable = null;

		if (ProtocolConfig.getCurrentProtocol() != null) {
			// The overlay renderer's well list is the live source of exclusions the user made on
			// the plate view.
			Vector<WellInfo> infoList = BoxerAppWindow.getPlateViewerUI().getPlateViewerPanel().getPlateDisplayOverlayRenderer().getCurrentWellInfoList();
			excludeFieldsMutable = new HashSet<>();
			WellInfo info;
			ExcludeMutable excludeMutable;
			
			if ((infoList != null) && (infoList.size() > 0)) {
				for (int i = 0; i < infoList.size(); i++) {
					info = infoList.elementAt(i);

					// Wells without excluded fields get no entry, so an empty set means nothing is
					// excluded.
					if (info.hasExcludedFields()) {
						excludeMutable = new ExcludeMutable(null);
						// WellInfo positions are zero-based and Exclude positions one-based: a
						// well at row 0, column 2 is stored as row 1, column 3.
						excludeMutable.setCol(info.getWellCol() + 1);
						excludeMutable.setRow(info.getWellRow() + 1);
						excludeMutable.setFields(info.getExcludedFields());
						excludeFieldsMutable.add(excludeMutable);
					}
				}
			}
		}

		return (excludeFieldsMutable);
	}

	/**
	 * Validates the protocol and fills the report.
	 * 
	 * @param p
	 * @param reason
	 * @return 0 if valid, 1 if incomplete, 2 if invalid
	 */
	public int validateProtocol(AcquisitionProtocol p, Reason reason) {
		// Each check that fails appends a message and overwrites rc; there is no early return, so
		// one call reports every problem found.
		int rc = 0;
		
		try {
			// A fresh report per call, so messages from a previous validation never carry over.
			m_Report = new StringBuffer();
			
			if (p.getVersion() == null || p.getVersion().equals("")) {
				m_Report.append("The version number appears to be missing.\n");
				rc = 2;
			}
			
			if (p.getMicroscopy() == null) {
				m_Report.append("The channel settings appear to be missing.\n");
				rc = 2;
			}

			if (p.getCamera() == null) {
				m_Report.append("The camera settings appear to be missing.\n");
				rc = 2;
			}

			if (p.getOutput() == null) {
				m_Report.append("The output file format is undefined.\n");
				rc = 2;
			} else {
				// Every report path listed in the output settings must exist on disk at validation
				// time.
				for (ReportPathWrapper wrapper : p.getOutput().getReports()) {
					if (!Files.exists(wrapper.getPath())) {
						m_Report.append("The report '" + wrapper.getPath().toString() + "' is missing.");
						rc = 2;
					}
				}
			}
			
			// A name made only of whitespace counts as missing.
			if (p.getNameP() == null || p.getNameP().trim().equalsIgnoreCase("")) {
				m_Report.append("Provide a name.\n");
				rc = 1;
			}
			
			// Validate passwords
			if (p.getPassword() != null) {
				// Only checked when a password is set; a set password with a null verify value
				// fails.
				if (!p.getPassword().equals(p.getVerifyPassword())) {
					m_Report.append("Passwords do not match.\n");
					rc = 2;
				}
			}

			if (p.getDevice() == null) {
				m_Report.append("Select a plate type.\n");
				rc = 1;
			} else {
				IDevice device = p.getDevice();
				
				if (device instanceof Plate) {
					if (((Plate) device).getName() == null) {
						m_Report.append("The name of the plate type appears to be missing.\n");
						rc = 2;
					}
				} else if (device instanceof Slide) {
					if (((Slide) device).getName() == null) {
						m_Report.append("The name of the slide type appears to be missing.\n");
						rc = 2;
					}
				}
			}
			
			if (p.getObjectiveLensInfo() == null || p.getObjectiveLensInfo().getObjective_name() == null) {
				m_Report.append("Select an objective.\n");
				rc = 1;
			}
			
			// The polychroic mirror is required only on instruments that report a polychroic
			// changer.
			if (BaseApplication.getInstance().hasPolychroicChanger()) {
				if ((p.getPolychroic() == null) || (p.getPolychroic().getName() == null) || 
					p.getPolychroic().getName().length() <= 0) {
					m_Report.append("Select a polychroic mirror.\n");
					rc = 1;
				}
			}
			
			if (p.getWavelengths() != null && p.getWavelengths().size() > 0) {
				int nChannel;
				String filterName;
				boolean has3D = false;

				// Messages number channels from 1, so index 0 is reported as "Channel 1".
				for (int i = 0, length = p.getWavelengths().size(); i < length; i++) {
					Wavelength w = p.getWavelengths().get(i);
					
					if (w != null) {
						// Records whether any channel uses 3D deconvolution, for the protocol name
						// check after the loop.
						if (ImageModeConfig.isMatchingAndValid(w.getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)) {
							has3D = true;
						}

						filterName = w.getExFilterName();
						
						if (filterName == null || filterName.length() <= 0) {
							nChannel = i + 1;
							m_Report.append("Channel " + nChannel + " needs an excitation setting.\n");
							rc = 1;
						}
						
						filterName = w.getEmFilterName();
						
						if (filterName == null || filterName.length() <= 0) {
							nChannel = i + 1;
							m_Report.append("Channel " + nChannel + " needs an emission setting.\n");
							rc = 1;
						}
						
						// Only 2.5D channels have the minimum exposure time from
						// ICScannerConstants enforced.
						if (ImageModeConfig.isMatchingAndValid(w.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D)) {
							// Exposure time cannot be lesser than MIN_EXPOSURE_TIME_FOR_OAI_SCAN_SEC	(defined in ICScannerConstants).												
							if(w.getExposure_sec() < ICScannerConstants.MIN_EXPOSURE_TIME_FOR_OAI_SCAN_SEC) {
								nChannel = i + 1;
								m_Report.append("Channel " + nChannel + " exposure time is less than minimum for 2.5D scan.\n");
								rc = 1;
							}														
						}
					} else {
						m_Report.append("Channel " + i + " is non-existent.\n");
						rc = 2;
					}
				}

				// Checked after trimming, so inner double spaces fail and outer ones do not:
				// "Plate  A" is rejected, " PlateA " passes.
				if (has3D && (p.getNameP().trim().indexOf("  ") != -1)) {
					m_Report.append("3D Decon does not support protocol names with double spaces. Rename the protocol.");
					rc = 2;
				}
			} else {
				m_Report.append("Define at least one imaging channel.\n");
				rc = 1;
			}
			
			PlateHeater plateHeater = p.getPlateHeater();
			
			// Enabling the plate heater is invalid unless the scan manager reports a plate heating
			// license.
			if ((plateHeater != null) && plateHeater.isUse()) {
				if (!ScanManager.getSharedInstance().isPlateHeatingLicensed()) {
					m_Report.append("Enabling the plate heater requires a license.\n");
					rc = 2;
				}
			}

			if (p.getPlateMap() == null) {
				m_Report.append("Plate map must be defined.\n");
				rc = 2;
			} else {
				PlateMap plateMap = p.getPlateMap();
				
				// Fixed-field protocols need at least one field. For point lists a zero count
				// never changes rc; it only posts a status message, and only for the save action,
				// since an empty point list may be used by a review scan.
				if (!p.isPointList()) {
					int numFields = Integer.valueOf(plateMap.getAcquisitionMode().getFieldOffsets().getNumber_of_fields());

					if (numFields < 1) {
						m_Report.append("At least one field must be defined.\n");
						rc = 1;
					}
				} else {
					if (reason == Reason.SAVE_PROTOCOL_ACTION) {
						int numFields = Integer.valueOf(plateMap.getAcquisitionMode().getFieldOffsets().getNumber_of_fields());
						
						if (numFields < 1) {
							EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "No Points Defined.", 
									"At run time, the point list must include at least one point. However, a zero-length point list may be used as part of a review scan");				
						}
					}
				}
				
				// Flexible field counts that use segmentation parameters need a filter set and a
				// channel index other than -1 for cell counting.
				if (plateMap.getAcquisitionMode().getFieldOffsets().isFlex_num_fields() && (plateMap.getSegmentationParameters() != null)) {
					if (plateMap.getSegmentationParameters().getFilterset() == null || plateMap.getSegmentationParameters().getWave_index() == -1) {
						m_Report.append("Select a channel number to use for cell counting.\n");
						rc = 1;
					}
				}
				
				if (!p.hasSelectedWells()) {
					// The message differs when the main window is validating a protocol chain,
					// because then the wells come from a review scan analysis rather than the
					// user.
					if (BoxerAppWindow.isReady() && BoxerAppWindow.getSharedInstance().isValidatingProtocolChain()) {
						m_Report.append("No wells or points were selected by the ReviewScan Analysis. The review scan can not be run.\n");
					} else {
						m_Report.append("At least one field or point must be defined and one well must be selected.\n");
					}
					
					rc = 1;
				}
				
				LiquidHandling lh = plateMap.getLiquidHandling();
				
				if (lh != null) {
					Operation[] ops = lh.getOperations();
					
					// Only liquid handling with at least one operation is checked: it needs a
					// reagent bottle or a named compound plate, and each operation needs at least
					// one event.
					if (ops != null && ops.length > 0) {
						if (!lh.isFrom_bottle() && lh.getPlate_name() == null) {
							m_Report.append("Select a compound plate or a reagent bottle.\n");
							rc = 1;
						}
						
						for (Operation operation : ops) {
							if (operation.getProtocolLiquidHandlingEvents() == null || operation.getProtocolLiquidHandlingEvents().length == 0) {
								m_Report.append(String.format("Liquid handling operation '%s' is defined, but contains no events.", operation.getTitle()));
								rc = 1;								
							}
						}
					}
				}
			}
			
			TimeSchedule timeSchedule = null;
			
			// The time schedule is read from the plate map here, after the plate map checks above.
			if ((timeSchedule = p.getPlateMap().getTimeSchedule()) != null) {
				// An enabled schedule needs at least one time point, and at least one of them must
				// be selected.
				if (timeSchedule.isEnabled() && timeSchedule.getTimes().getNumberOfTimePoints() <= 0) {
					m_Report.append("Define at least one time point.");
					rc = 1;
				} else if (timeSchedule.isEnabled()) {
					boolean foundOne = false;
					
					for (TimePoint tp : timeSchedule.getTimes().getTimes()) {
						if (tp.isSelected()) {
							foundOne = true;
							break;
						}
					}
					
					if (!foundOne) {
						m_Report.append("The Time Series is active, but zero time points are enabled.");
						rc = 1;							
					}
				}
			}
			
			// With the batch analysis box checked, a null or empty analysis protocol name is
			// incomplete.
			if (p.getAddToBatchAnalysisQueue().isAddToBatchAnalysisQueueCheckBox()) { // first check for null string b4 use
		        if ((p.getAddToBatchAnalysisQueue().getAnalysis_protocol_name() == null) || (p.getAddToBatchAnalysisQueue().getAnalysis_protocol_name().length() == 0)) {
					m_Report.append("Select an analysis procedure to go with the batch analysis.\n");
					rc = 1;
				}  
			}
			
			ProjectInformation projectInformation = p.getMetaData();
			// The File object is built only when a path is set, and the existence check only
			// applies when the transfer file is in use.
			File fileName = projectInformation.getPlateInfoTransferFile() == null ? null : new File(projectInformation.getPlateInfoTransferFile());
			
			if (projectInformation.usePlateInfoTransferFile()) {
				if (projectInformation.getPlateInfoTransferFile() == null || !fileName.exists()) {
					m_Report.append("The selected plate information transfer file does not exist. \n");
					rc = 1;
				}
			}
		} catch (Exception e) {
			Debug.warn(this, "Protocol validation failed", e);
			m_Report.append("Protocol validation failed: " + e.getMessage());
			rc = 2;
		}
		
		return rc;
	}

	public void updateCurrentProtocolType() {
	
		// Type 1 means locked by an administrator, whatever the role; otherwise Administrator gets
		// type 2 and every other role type 3. saveProtocolToFile1 treats type 1 as locked when
		// setting the fingerprint.
		if (m_MainFrame.getRole().equals("Administrator")) {
			if (BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().isProtocolLockedByAdmin()) {
				m_MainFrame.setCurrentProtocolType(1);
			} else {
				m_MainFrame.setCurrentProtocolType(2);
			}
		} else {
			if (BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().isProtocolLockedByAdmin()) {
				m_MainFrame.setCurrentProtocolType(1);
			} else {
				m_MainFrame.setCurrentProtocolType(3);
			}
		}
		
		// The original-locked flag mirrors the description panel's lock checkbox, which
		// actionPerformed consults on the next Save.
		if (BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().isProtocolLockedByAdmin()) {
			m_MainFrame.setOriginalProtocolIsLockedByAdmin(true);
		} else {
			m_MainFrame.setOriginalProtocolIsLockedByAdmin(false);
		}
	}
	
	private void _checkIfUIShouldBeLocked() {
		// Clears the accessed flag and broadcasts PROTOCOL_ACCESSED for the current protocol so
		// listeners re-evaluate locking after a save.
		m_MainFrame.setProtocolAccessed(false);
		m_MainFrame.getAccessState();
		
		AcquisitionProtocol currentProtocol = ProtocolConfig.getCurrentProtocol();
		EventNotifier.getInstance().notifyProtocolLockStateModified(currentProtocol, LockStateModifiedEvent.Reason.PROTOCOL_ACCESSED);
	}

	/**
	 * No prompt is displayed. 
	 * 
	 * @param protocol
	 * @return boolean
	 */
	public boolean saveWithoutPrompt(AcquisitionProtocol protocol) {
		// Returns true after a nonzero-length write, when _verifyName rejects the name, or when
		// the file is missing and an error dialog was shown; false when the role refuses the save
		// or the written file is empty.
		boolean result = false;
		File file = protocol.getFileP();

		if (file != null) {
			// Check if file can be saved. There may be protocol lock conflicts.
			StringBuilder out = new StringBuilder();
			// The role check writes its reason into out, which is shown if the save is refused.
			boolean ok = m_MainFrame.isSaveAllowedByRole(out, file);
			
			if (ok) {
				if (file.exists()) {
					// _verifyName is false only for XDCE files; the result is still true though
					// nothing is written.
					if (_verifyName(protocol.getNameP(), file.getName())) {
						ProtocolConfig.writeFile(protocol, file, null);

						// A nonzero length after writing is the only success test; change codes
						// are cleared only then.
						if (file.length() > 0) {
							Debug.info(this, "Protocol file written successfully " + file.getPath());
							
							m_MainFrame.setTitle(protocol.getNameP(), protocol.getFileP());
							protocol.clearChangeCodes();
							result = true;
						} else {
							Debug.warn(this, "Failed to write protocol file on disk.");
						}
					} else {
						result = true; // Name was rejected; nothing is written.
					}
				} else {
					// The message appends the file name after the full path.
					String s = "The original protocol file no longer exists. Was the file moved or deleted? " + file.getPath() + File.separator + file.getName();
					Debug.warn(this, s);
					JOptionPane.showMessageDialog(m_MainFrame, s, "Protocol File Missing", JOptionPane.ERROR_MESSAGE);
					result = true;
				}
			} else {
				// Appends to the report of the preceding validateProtocol call.
				m_Report.append("Protocol error");
				Debug.warn(this, "Protocol error: " + out.toString());
				JOptionPane.showMessageDialog(m_MainFrame, out.toString(), "Protocol Error", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			result = saveProtocolToFile(protocol, false, false); // Calls save as.
		}

		return result;
	}

	/**
	 * 
	 * @param protocolName
	 * @param fileName
	 * @return boolean
	 * No user prompt.
	 */
	public static boolean _verifyName(String protocolName, String fileName) {
		// Returns false only for XDCE files; every other check merely posts a warning status
		// message and still allows the save.
		boolean ok = true;
		String allowedCharset = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getAllowedCharset();
		// The charset is placed in a character class with "+", so the whole name must consist of
		// allowed characters and an empty name never matches.
		Pattern p = Pattern.compile("[" + allowedCharset + "]+");
		
		if (fileName.endsWith(XDCEManagerConstants.XDCE_SUFFIX)) {
			String s = "The protocol in the XDCE file cannot be saved. Save the protocol to a different file name.";			
			EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, s, null);
			ok = false;
		} else {
			// The checks are chained, so only the first problem found is reported: file name, then
			// protocol name, then double spaces.
			if (!p.matcher(fileName).matches()) {
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Protocol File Name Contains Unrecommended Characters", "The protocol file name contains characters that may cause problems with third-party programs.");
			} else {
				if (!p.matcher(protocolName).matches()) {
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Protocol Name Contains Unrecommended Characters", "The protocol name contains characters that may cause problems with third-party programs.");
				} else {
					if (protocolName.indexOf("  ") != -1) {
						EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Protocol Name Contains Double Spaces", "The protocol file name contains double space characters. This may cause problems with third-party programs. ");
					}
				}
			}
		}
		
		return ok;
	}

	/**
	 * 
	 * @param protocol
	 * @param saveAs
	 * @param newProtocol
	 * @return
	 */
	public boolean saveProtocolToFile(AcquisitionProtocol protocol, boolean saveAs, boolean newProtocol) {
		// Cancel and Error both map to false; callers restore the access flag on false.
		Response response = saveProtocolToFile1(protocol, saveAs, newProtocol);
				
		return (response == Response.OK);
	}
	
	/**
	 * 
	 * @param protocol
	 * @param saveAs
	 * @param newProtocol
	 * @return
	 */
	public Response saveProtocolToFile1(AcquisitionProtocol protocol, boolean saveAs, boolean newProtocol) {
		// Starts as Error, so a refused role check or a failed write that sets nothing else
		// returns Error.
		Response result = Response.Error;

		File file = null;
		JFileChooser chooser = m_MainFrame.getSaveProtocolFileChooser();

		if (!saveAs) {
			chooser.setDialogTitle("Save Protocol File");
		} else {
			chooser.setDialogTitle("Save Protocol File As");
		}

		// Pre-fills the chooser with the protocol name encoded by Unicode.encode.
		chooser.setSelectedFile(new File(Unicode.encode(protocol.getNameP())));

		int returnVal = chooser.showDialog(m_MainFrame, "Save");

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = chooser.getSelectedFile();
			String escapedFile = null;
			// The chosen file's base name becomes the protocol name below: picking
			// "/data/Assay1.xaqp" gives "Assay1".
			String fileName = _name(file);

			// Only the file name part is encoded when it has illegal characters; directory and
			// extension are kept.
			if (Unicode.containsIllegalCharacters(fileName)) {
				escapedFile = _encodeFileName(file.getPath());
			} else {
				escapedFile = file.getPath();
			}
			file = new File(escapedFile);
			// Runs after encoding, so the suffix is appended to the encoded path.
			file = appendExtension(file, chooser);
		
			// Check if file can be saved. There may be protocol lock conflicts.
			StringBuilder out = new StringBuilder();
			// Same role check as saveWithoutPrompt, applied to the chosen target file.
			boolean ok = m_MainFrame.isSaveAllowedByRole(out, file);
			
			if (ok) {
				// Kept so the protocol's name can be restored when writing fails.
				String originalProtocolName = protocol.getNameP();

				if (!file.exists()) {
					try {
						// Creates an empty file first, so after writing the existence test passes
						// and a zero length exposes a failed write.
						file.createNewFile();

						if (newProtocol) {
							// A new protocol starts with no password and the fingerprint of an
							// empty password.
							protocol.setPassword(null); // Reset passwords to blank.
							protocol.setVerifyPassword(null);
							protocol.setEncryptedPassword(PasswordManager.getSharedInstance().getProtocolPasswordFingerPrint(""));
						}

						protocol.setNameP(fileName);
						
						if (_verifyName(protocol.getNameP(), file.getName())) { 
							// Save the Title, Description, and any changes made to Options & Protocol Tabs.
							BoxerAppWindow.getProtocolEditorWizardUI().setProtocolFingerprint(protocol, (m_MainFrame.getCurrentProtocolType() == 1));
							ProtocolConfig.writeFile(protocol, file, null);
		
							if (file.exists()) {
								if (file.length() > 0) {
									Debug.info(this, "Protocol file written successfully " + file.getPath());
		
									protocol.setNew(false);
									protocol.setNameP(fileName);
									protocol.setFileP(file);
									// Marks the protocol as saved with its file, then refreshes
									// listeners, the description panel, the title and change
									// codes.
									EventNotifier.getInstance().notifyProtocolLoaded(protocol); // This is to make the TopLevel Options visible.
									BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().updateGuiInfoFromProtocol();
									m_MainFrame.setTitle(protocol.getNameP(), protocol.getFileP());
									protocol.clearChangeCodes();
		
									result = Response.OK;
								} else {
									protocol.setNameP(originalProtocolName); // Restore the Protocol's Name
									Debug.warn(this, "Failed to write protocol file on disk.");
								}
							}
						} else {
							result = Response.OK; // Name was rejected; nothing is written.
						}
					} catch (IOException ex) {
						protocol.setNameP(originalProtocolName);
						Debug.warn(this, "Exception writing protocol file...", ex);
					}
				} else {
					try {
						boolean overwriteExistingProtocol = false;
						
						// Reading the lock state parses the existing file; a parse failure lands
						// in the SAXParseException handler as Error.
						if (!BoxerUtil.getSharedInstance().isProtocolLockedByAdministrator(file)) {
							int answer = JOptionPane.showConfirmDialog(m_MainFrame, "Overwrite existing file?", "Confirm Overwrite",
								JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
							
							if (answer == JOptionPane.OK_OPTION) {
								overwriteExistingProtocol = true;
							} else {
								result = Response.Cancel;
							}
						} else {
							// Existing protocol locked by administrator.
							if (!(m_MainFrame.getRole().equals("Administrator") || m_MainFrame.getRole().equals("Default"))) {
								JOptionPane.showMessageDialog(m_MainFrame, "Unable to overwrite the existing protocol file (" + file.getPath() + "), because it has been locked by an administrator.\nPlease choose a different name and try again.", "File overwrite not allowed.", JOptionPane.INFORMATION_MESSAGE);
								result = Response.Error;
							} else {
								int answer = JOptionPane.showConfirmDialog(m_MainFrame, "The existing protocol file has been locked by administrator.\nOverwrite existing file?", "Confirm Overwrite",
									JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
									
								if (answer == JOptionPane.OK_OPTION) {
									// The locked file keeps its fingerprint and password.
									protocol.setNameP(fileName);

									if (_verifyName(protocol.getNameP(), file.getName())) {
										ProtocolConfig.writeFile(protocol, file, null);

										if (file.exists()) {
											if (file.length() > 0) {
												Debug.info(this, "Protocol file overwritten successfully " + file.getPath());

												protocol.setNew(false);
												protocol.setNameP(fileName);
												protocol.setFileP(file);
												EventNotifier.getInstance().notifyProtocolLoaded(protocol);
												BoxerAppWindow.getProtocolEditorWizardUI().getDescriptionCardPanel().updateGuiInfoFromProtocol();
												m_MainFrame.setTitle(protocol.getNameP(), protocol.getFileP());
												protocol.clearChangeCodes();

												result = Response.OK;
											} else {
												protocol.setNameP(originalProtocolName);
												Debug.warn(this, "Unable to overwrite protocol file: " + file.getPath());
											}
										}
									} else {
										result = Response.OK; // Name was rejected; nothing is written.
									}
								} else {
									result = Response.Cancel;
								}
							}
						}
						
						// Set only by the confirmed overwrite of an unlocked file; the locked-file
						// overwrite writes in its own branch above.
						if (overwriteExistingProtocol) {
							// Passwords are reset only when saving as a new protocol, as for a new
							// file.
							if (newProtocol) { // Reset the password fingerprint.
								protocol.setPassword(null); // Reset passwords to blank.
								protocol.setVerifyPassword(null);
								protocol.setEncryptedPassword(PasswordManager.getSharedInstance().getProtocolPasswordFingerPrint(""));
							}

							protocol.setNameP(fileName);

							if (_verifyName(protocol.getNameP(), file.getName())) {
								BoxerAppWindow.getProtocolEditorWizardUI().setProtocolFingerprint(protocol, (m_MainFrame.getCurrentProtocolType() == 1));
								ProtocolConfig.writeFile(protocol, file, null);
			
								if (file.exists()) {
									if (file.length() > 0) {
										Debug.info(this, "Protocol file overwritten successfully " + file.getPath());
			
										protocol.setNew(false);
										protocol.setNameP(fileName);
										protocol.setFileP(file);
										EventNotifier.getInstance().notifyProtocolLoaded(protocol); // This is to make the TopLevel Options visible.
										m_MainFrame.setTitle(protocol.getNameP(), protocol.getFileP());
										protocol.clearChangeCodes();
			
										result = Response.OK;
									} else {
										protocol.setNameP(originalProtocolName);
										Debug.warn(this, "Unable to overwrite protocol file " + file.getPath());
									}
								}
							} else {
								result = Response.OK; // Name was rejected; nothing is written.
							}
						}
					} catch (SAXParseException e) {
						JOptionPane.showMessageDialog(m_MainFrame, 
							"The existing protocol cannot be overwritten because the file is corrupt or because the file " +
							"contains an invalid protocol.\nRemove the existing file (" + file.getPath() +
							") or use a different protocol name.", "File overwrite not allowed.", JOptionPane.INFORMATION_MESSAGE);
						result = Response.Error;
					}
				}
			} else {
				// Appends to the report left by the last validateProtocol call; nothing is
				// written.
				m_Report.append("Protocol save not allowed.");
				Debug.warn(this, "Protocol save not allowed: " + out.toString());
				JOptionPane.showMessageDialog(m_MainFrame, out.toString(), "Protocol save not allowed", JOptionPane.ERROR_MESSAGE);
			}
		} else {
			// Any chooser result other than approve, including closing the dialog, returns Cancel.
			result = Response.Cancel;
		}

		return (result);
	}
	
	/**
	 * Holds the messages of the last validation plus any save refusals appended since.
	 */
	public StringBuffer getReport() {
		return (m_Report);
	}
	
	/**
	 * 
	 * @param f
	 * @param jfc
	 * @return
	 */
	private File appendExtension(File f, JFileChooser jfc) {
		String fullPath = f.getPath();

		// The suffix is added only when the chooser's current filter rejects the path: "Assay1"
		// becomes "Assay1.xaqp", while a path the filter accepts is kept as it is.
		if (!jfc.getFileFilter().accept(f)) {
			fullPath += ProtocolConfigConstants.XAQP_SUFFIX;
		}

		return (new File(fullPath));
	}

	/**
	 * 
	 * @param p
	 */
	public void applyExcludedFieldsToProtocol(AcquisitionProtocol p) {
		
		// In both branches a missing plate map and acquisition map are created, so the protocol
		// always has both afterwards.
		if (p != null) {
			HashSet<Exclude> set = _getExcludes();

			// A nonempty set replaces the map's excludes; a null or empty set clears them to null,
			// so exclusions removed in the viewer do not survive the save.
			if (set != null && set.size() > 0) {
				if (p.getPlateMap() == null) {
					p.setPlateMap(new PlateMap(p));
				}
	
				if (p.getPlateMap().getAcquisitionMap() == null) {
					AcquisitionMap acquisitionMap = new AcquisitionMap(p);
					p.getPlateMap().setAcquisitionMap(acquisitionMap);
				}
	
				p.getPlateMap().getAcquisitionMap().setExcludes(set);
			} else {
				if (p.getPlateMap() == null) {
					p.setPlateMap(new PlateMap(p));
				}	
	
				AcquisitionMap map = p.getPlateMap().getAcquisitionMap();
	
				if (map == null) {
					map = new AcquisitionMap(p);
					p.getPlateMap().setAcquisitionMap(map);
				}
	
				if (map.getExcludes() != null) {
					map.setExcludes(null);
				}
			}
		}
	}

	/**
	 * Extract the file name (no path or file type).
	 * 
	 * @param f
	 *            - File
	 * @return String
	 */
	private String _name(File f) {
		// Returns null when the path has no separator.
		String name = null;
		String fileName = f.getPath();
		String s;
		int index = fileName.lastIndexOf(File.separator);

		if (index > -1) {
			s = fileName.substring(index + 1, fileName.length());
			// Only the last dot ends the name: "/data/run.v2.xaqp" gives "run.v2", and a name
			// without a dot is kept whole.
			int index2 = s.lastIndexOf(".");

			if (index2 > -1) {
				name = s.substring(0, index2);
			} else {
				name = s.substring(0, s.length());
			}
		}

		return name;
	}

	/**
	 * encodeFileName
	 * 
	 * @param fullPathName -
	 *            a file path
	 * @return String - adjusted path with Unicode characters encoded.
	 */
	private String _encodeFileName(String fullPathName) {
		// Returns null when the path has no separator.
		String fileExtension = null;
		String directoryPath = null;
		String fileName = null;
		String encodedPath = null;
		int index0 = -1;

		index0 = fullPathName.lastIndexOf(java.io.File.separator);

		if (index0 > -1) {
			directoryPath = fullPathName.substring(0, index0);
			fileExtension = "";
			String s = fullPathName.substring(index0 + 1, fullPathName.length());
			int index2 = s.lastIndexOf(".");

			// Splits at the last dot, so "/data/Assay.xaqp" gives directory "/data", extension
			// ".xaqp" and name "Assay"; only the name is encoded before the three are joined
			// again.
			if (index2 > -1) {
				fileExtension = s.substring(index2, s.length());
				fileName = s.substring(0, index2);
			} else {
				fileName = s.substring(0, s.length());
			}

			fileName = Unicode.encode(fileName);
			encodedPath = directoryPath + File.separator + fileName + fileExtension;
		}

		return encodedPath;
	}
}
