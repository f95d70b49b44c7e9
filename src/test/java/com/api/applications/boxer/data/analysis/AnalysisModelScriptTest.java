/*
 * Writes a Jython analysis script into the application's review-scan analysis folder before any
 * AnalysisModel is built. The tests then check the model offers it, creates an instance from a
 * parameter string and runs its Python validate, and that editing a parameter in the instance's
 * input table changes the AnalysisPanel's change code.
 */
package com.api.applications.boxer.data.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.ui.panels.AnalysisPanel;
import com.api.scripting.IJyAnalysis;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AnalysisModelScriptTest
{
	/**
	 * validate appends a formatted message to the reason buffer and returns False when Minimum is
	 * negative; the first test passes -5 and expects exactly that message.
	 */
	private static final String SCRIPT =
		"from com.api.scripting.impl import DefaultJyAnalysis\n"
		+ "class NucleusCount(DefaultJyAnalysis):\n"
		+ "    def __init__(self):\n"
		+ "        self.m_ClassName = 'NucleusCount'\n"
		+ "        self.m_Params.put('Minimum', 100)\n"
		+ "    def processImageStack(self, holder, settings):\n"
		+ "        return None\n"
		+ "    def processSnapshot(self, holder):\n"
		+ "        return None\n"
		+ "    def validate(self, settings, utils, reason):\n"
		+ "        if self.m_Params.get('Minimum') < 0:\n"
		+ "            reason.append('Minimum %d is negative' % self.m_Params.get('Minimum'))\n"
		+ "            return False\n"
		+ "        return True\n";

	@BeforeClass
	public static void start() throws Exception
	{
		TestImagerApplication.start();
		File scripts = new File(PreferenceConfigInfo.getSharedInstance().getApplicationReviewScanAnalysisDir());
		// Written in @BeforeClass so the file is on disk when each test's AnalysisModel looks up
		// the available analyses.
		Files.write(new File(scripts, "NucleusCount.py").toPath(), SCRIPT.getBytes("UTF-8"));
	}

	@AfterClass
	public static void restore()
	{
		TestImagerApplication.restore();
	}

	@Test
	public void addsScriptAnalysisWithTypedParameters()
	{
		AnalysisModel model = new AnalysisModel(AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK);
		assertEquals("NucleusCount", model.getAvailableAnalyses().get(0).getClassName());

		// The last argument is a parameter map in string form; Minimum=-5 replaces the script's
		// default of 100.
		IJyAnalysis analysis = model.addAnalysis("NucleusCount", "NucleusCount_1", "Nuclei",
			"{ClassName=NucleusCount, Minimum=-5}");
		assertEquals("Nuclei", analysis.getUserName());
		StringBuffer reason = new StringBuffer();
		// Null settings and utils are enough here because the script's validate never reads them.
		assertFalse(analysis.validate(null, null, reason));
		assertEquals("Minimum -5 is negative", reason.toString());
	}

	@Test
	public void analysisPanelReportsAnEditedParameter() throws Exception
	{
		AnalysisModel model = new AnalysisModel(AnalysisModel.Mode.ANALYZE_OPENED_IMAGE_STACK);
		// A one-element array lets the event-thread lambda hand the change code back to the test
		// thread.
		int[] changeCode = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			AnalysisPanel panel = new AnalysisPanel(IJyAnalysis.Mode.UI_FOR_ANALYSIS_WINDOW, model, null);
			IJyAnalysis analysis = model.addAnalysis("NucleusCount", "NucleusCount_2", "Nuclei",
				"{ClassName=NucleusCount, Minimum=100}");
			JTable table = (JTable) analysis.getInputsUI(IJyAnalysis.Mode.UI_FOR_ANALYSIS_WINDOW);
			table.getModel().setValueAt(200, table.getModel().getRowCount() - 1, 1);
			changeCode[0] = panel.getChangeCode();
		});
		// A non-zero change code shows the panel registered the table edit from 100 to 200.
		assertNotEquals(0, changeCode[0]);
	}
}
