/*
 * Exports CSV reports for one acquisition file when the performance manager allows report
 * generation. doWork loads the acquisition protocol, feeds the file and each listed report that
 * exists on disk into a generator-mode ReportPanel, saves each export next to the file, and
 * announces each save to the main window.
 */
package com.api.icsconnector.data;

import com.api.applications.boxer.data.imagestack.XDCEManagerConstants;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.BoxerImageProcessEvent;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.ui.components.userdefined.ReportPathWrapper;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.panels.ReportPanel;
import com.api.framework.util.Debug;

import java.io.File;
import java.nio.file.Files;

public class ReportGenerationJob {

	private File m_ReportXdceFile = null;
	
	public ReportGenerationJob(File xdceFilePath) {
		m_ReportXdceFile = xdceFilePath;
	}

	public void doWork() {
		// When disabled, it returns before any loading, so even the closing info message is not
		// logged.
		if(!PerformanceManager.getSharedInstance().isUseReportGenerator()) {
			return;
		}
		
		ReportPanel reportPanel = new ReportPanel(ReportPanel.ReportPanelUsage.GENERATOR);
		try {
			AcquisitionProtocol protocol = ProtocolConfig.loadFile(m_ReportXdceFile, false);
			// With no reports listed, nothing is loaded or exported.
			if(!protocol.getOutput().getReports().isEmpty()) {
				reportPanel.loadXdceFile(m_ReportXdceFile);
				for(ReportPathWrapper reportPath : protocol.getOutput().getReports()) {
					// A report whose file is missing is skipped without a warning.
					if(!Files.exists(reportPath.getPath())) {
						continue;
					}
					reportPanel.loadReportFile(reportPath.getPath().toString());
					// replace removes every occurrence of the suffix in the absolute path; a file
					// named plate1 plus the suffix, with a report named Counts, is saved as
					// plate1_Counts.csv in the same folder.
					String xdceBasePath = m_ReportXdceFile.getAbsolutePath().replace(XDCEManagerConstants.XDCE_SUFFIX, "");
					String name = reportPath.getName();
					File saveFile = new File(xdceBasePath + "_" + name + ".csv");
					reportPanel.export(saveFile);
					
					BoxerImageProcessEvent event = new BoxerImageProcessEvent(BoxerImageProcessEvent.EID_REPORT_FILE_SAVED_SUCCESS, saveFile.getName());
					BoxerAppWindow.getSharedInstance().notifyBoxerImageProcessEvent(event);
				}
			}
		} catch(Exception e) {
			// Any failure stops the remaining reports and is only logged, not rethrown.
			Debug.warn("Failed to run reports", e);
		}
    Debug.info("Report Generation doing work...");
	}

}
