package com.api.applications.boxer.data.analysis;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Exclude;
import com.api.applications.boxer.data.protocoldesign.ExcludeMutable;
import com.api.applications.boxer.data.protocoldesign.ReviewScanProtocol;
import com.api.applications.boxer.events.AnalysisEvent;
import com.api.applications.boxer.listeners.AnalysisEventListener;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.WellInfo;
import com.api.image.formats.ScannerImage;
import com.api.scripting.IJyAnalysis;
import com.api.scripting.IJyResults;
import com.api.scripting.IJyResultsTable;
import com.api.scripting.IJyResultsWellsToWells;
import com.api.scripting.impl.DefaultJyAnalysis;
import com.api.scripting.impl_p.JyImageStackHolder;
import com.api.scripting.impl_p.JySettings;
import com.api.scripting.impl_p.JySnapshotHolder;
import com.api.scripting.impl_p.JyUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The image analyses (Jython IJyAnalysis instances) of an image stack or of a protocol's review
 * scan, and which of them are active. Analyses are created from the available analysis scripts
 * (JyAnalysisManager) and stored in a protocol as their parameter strings (getParams, which name
 * the analysis class as "ClassName=...") plus the names "ClassName.InstanceName" of the active
 * ones. Changes are reported to AnalysisEventListeners; getChangeCode is non-zero while changes
 * are unsaved.
 */
public class AnalysisModel
{
	/**
	 * What the model analyses: the image stack opened in the analysis window, or the scans of a
	 * protocol chain (review scan).
	 */
	public enum Mode
	{
		ANALYZE_OPENED_IMAGE_STACK, ANALYZE_BETWEEN_PROTOCOLS
	}

	/**
	 * Why an image stack is processed.
	 */
	public enum ProcessingReason
	{
		RELOAD, MANUAL_RUN, MANUAL_RUN_ALL, REVIEW_SCAN
	}

	public enum SaveStatus
	{
		SAVED, NO_IMAGE_STACK, FAILED_TO_WRITE
	}

	public enum ProtocolCopyStatus
	{
		COPIED, MULTIPLE_ACTIVE
	}

	/**
	 * find() is used, so "ClassName=" may appear anywhere in the parameter string. Only the first
	 * occurrence is taken, e.g. "ClassName=CellCount" gives "CellCount".
	 */
	private static final Pattern            CLASS_NAME_PATTERN = Pattern.compile("ClassName=([A-Za-z_][A-Za-z0-9_]*)");
	private static final String             RESULTS_EXTENSION  = "csv";

	private final Mode                      m_Mode;
	private JyAnalysisManager               m_AnalysisManager;
	private final Vector<IJyAnalysis>       m_Analyses         = new Vector<IJyAnalysis>();
	private final Vector<IJyAnalysis>       m_ActiveAnalyses   = new Vector<IJyAnalysis>();
	private final Map<IJyAnalysis, IJyResults> m_SnapshotResults = new HashMap<IJyAnalysis, IJyResults>();
	private final ArrayList<AnalysisEventListener> m_Listeners = new ArrayList<AnalysisEventListener>();
	private ImageStack                      m_CurrentImageStack;
	private AcquisitionProtocol             m_Protocol;
	private int                             m_ChangeCode;

	public AnalysisModel(Mode mode)
	{
		m_Mode = mode;
	}

	public Mode getMode()
	{
		return m_Mode;
	}

	public void addAnalysisEventListener(AnalysisEventListener listener)
	{
		if (listener != null && !m_Listeners.contains(listener))
		{
			m_Listeners.add(listener);
		}
	}

	/**
	 * Synchronized so that concurrent first calls create only one manager.
	 */
	private synchronized JyAnalysisManager _getAnalysisManager()
	{
		if (m_AnalysisManager == null)
		{
			m_AnalysisManager = new JyAnalysisManager();
		}
		return m_AnalysisManager;
	}

	/**
	 * @return one analysis of each available analysis script
	 */
	public Vector<IJyAnalysis> getAvailableAnalyses()
	{
		return _getAnalysisManager().getAnalyses();
	}

	/**
	 * The list is the model's own: callers may clear it.
	 */
	public Vector<IJyAnalysis> getActiveAnalyses()
	{
		return m_ActiveAnalyses;
	}

	/**
	 * @return the parameter strings of all analyses
	 */
	public HashSet<String> getAnalysesParamSet()
	{
		HashSet<String> params = new HashSet<String>();
		for (IJyAnalysis analysis : m_Analyses)
		{
			params.add(analysis.getParams());
		}
		return params;
	}

	/**
	 * @return the image stack opened in the analysis window, or for a review scan the scanned
	 *         image stack the scan's end opened
	 */
	public ImageStack getCurrentImageStack()
	{
		// For a review scan this ignores setCurrentImageStack. Events, removeResultsFile and
		// loadFromImageStack still use the field that setCurrentImageStack sets.
		return (m_Mode == Mode.ANALYZE_BETWEEN_PROTOCOLS) ? ImageStackConfig.getOpenedImageStack() : m_CurrentImageStack;
	}

	public void setCurrentImageStack(ImageStack imageStack)
	{
		m_CurrentImageStack = imageStack;
	}

	/**
	 * @return the protocol the analyses belong to: the opened image stack's in the analysis
	 *         window, else the protocol last loaded into the model
	 */
	public AcquisitionProtocol getProtocol()
	{
		// In the analysis window, an opened image stack's protocol takes precedence over the
		// protocol passed to resetData.
		if (m_Mode == Mode.ANALYZE_OPENED_IMAGE_STACK && m_CurrentImageStack != null)
		{
			return m_CurrentImageStack.getProtocol();
		}
		return m_Protocol;
	}

	public int getChangeCode()
	{
		return m_ChangeCode;
	}

	public void setChangeCode(int changeCode)
	{
		m_ChangeCode = changeCode;
	}

	private AnalysisEvent _event(IJyAnalysis analysis)
	{
		return new AnalysisEvent(this, analysis, m_Analyses, m_ActiveAnalyses, m_CurrentImageStack);
	}

	/**
	 * Creates an analysis of the given script class.
	 *
	 * @param params the parameters to start from (a copy), or null for the defaults
	 * @return the new analysis, or null when the script cannot be loaded
	 */
	public IJyAnalysis addAnalysis(String className, String instanceName, String userName, String params)
	{
		IJyAnalysis analysis = _getAnalysisManager().createAnalysis(className);
		if (analysis == null)
		{
			return null;
		}
		if (params != null)
		{
			analysis.setParams(params);
		}
		analysis.setInstanceName(instanceName);
		analysis.setUserName(userName);
		m_Analyses.add(analysis);
		// Any non-zero value means unsaved changes. Only resetData and a successful updateXDCE set
		// it back to 0.
		m_ChangeCode = 1;
		// Listeners are notified from a copy, so a listener may add or remove listeners while
		// being notified.
		for (AnalysisEventListener listener : new ArrayList<AnalysisEventListener>(m_Listeners))
		{
			listener.analysisAdded(_event(analysis));
		}
		return analysis;
	}

	public void removeAnalysis(IJyAnalysis analysis)
	{
		// Deactivating first means listeners receive activeAnalysisRemoved before analysisRemoved.
		if (m_ActiveAnalyses.contains(analysis))
		{
			removeActiveAnalyses(analysis);
		}
		if (m_Analyses.remove(analysis))
		{
			m_ChangeCode = 1;
			for (AnalysisEventListener listener : new ArrayList<AnalysisEventListener>(m_Listeners))
			{
				listener.analysisRemoved(_event(analysis));
			}
		}
	}

	public void addActiveAnalyses(IJyAnalysis analysis)
	{
		if (analysis != null && !m_ActiveAnalyses.contains(analysis))
		{
			m_ActiveAnalyses.add(analysis);
			m_ChangeCode = 1;
			for (AnalysisEventListener listener : new ArrayList<AnalysisEventListener>(m_Listeners))
			{
				listener.activeAnalysisAdded(_event(analysis));
			}
		}
	}

	public void removeActiveAnalyses(IJyAnalysis analysis)
	{
		if (m_ActiveAnalyses.remove(analysis))
		{
			m_ChangeCode = 1;
			for (AnalysisEventListener listener : new ArrayList<AnalysisEventListener>(m_Listeners))
			{
				listener.activeAnalysisRemoved(_event(analysis));
			}
		}
	}

	/**
	 * Replaces all analyses by those stored as parameter strings, activates the named ones and
	 * reports the reset (with the first active analysis as the event's analysis).
	 *
	 * @param activeNames names "ClassName.InstanceName" of the active analyses
	 */
	public void resetData(HashSet<String> params, Vector<String> activeNames, AcquisitionProtocol protocol)
	{
		m_Protocol = protocol;
		// Listeners are told of each old analysis before the lists are cleared, while the event
		// still lists them.
		for (IJyAnalysis analysis : new ArrayList<IJyAnalysis>(m_Analyses))
		{
			for (AnalysisEventListener listener : new ArrayList<AnalysisEventListener>(m_Listeners))
			{
				listener.analysisRemoved(_event(analysis));
			}
		}
		m_Analyses.clear();
		m_ActiveAnalyses.clear();
		m_SnapshotResults.clear();

		if (params != null)
		{
			for (String param : params)
			{
				// A null entry is matched against "" and so skipped with the warning.
				Matcher matcher = CLASS_NAME_PATTERN.matcher(param != null ? param : "");
				if (!matcher.find())
				{
					Debug.warn("Analysis parameters without a class name skipped: " + param);
					continue;
				}
				IJyAnalysis analysis = _getAnalysisManager().createAnalysis(matcher.group(1));
				if (analysis == null)
				{
					// Parameters whose script cannot be loaded are dropped without a warning.
					continue;
				}
				analysis.setParams(param);
				analysis.setInstanceName(DefaultJyAnalysis.toParams(param).get(DefaultJyAnalysis.INSTANCENAME));
				m_Analyses.add(analysis);
				for (AnalysisEventListener listener : new ArrayList<AnalysisEventListener>(m_Listeners))
				{
					listener.analysisAdded(_event(analysis));
				}
			}
		}
		if (activeNames != null)
		{
			for (String name : activeNames)
			{
				for (IJyAnalysis analysis : m_Analyses)
				{
					// Names are compared as "ClassName.InstanceName". The order of activeNames
					// sets the active order. No activeAnalysisAdded is sent; listeners learn of
					// the active set only from analysesReset.
					if (name.equals(analysis.getClassName() + "." + analysis.getInstanceName()) && !m_ActiveAnalyses.contains(analysis))
					{
						m_ActiveAnalyses.add(analysis);
					}
				}
			}
		}
		// A freshly loaded set counts as saved, even though analysisAdded events were sent.
		m_ChangeCode = 0;
		IJyAnalysis first = m_ActiveAnalyses.isEmpty() ? null : m_ActiveAnalyses.firstElement();
		for (AnalysisEventListener listener : new ArrayList<AnalysisEventListener>(m_Listeners))
		{
			listener.analysesReset(_event(first));
		}
	}

	/**
	 * Loads the analyses stored in the current image stack's protocol.
	 */
	public void loadFromImageStack()
	{
		AcquisitionProtocol protocol = m_CurrentImageStack != null ? m_CurrentImageStack.getProtocol() : null;
		ReviewScanProtocol reviewScan = protocol != null ? protocol.getReviewScanProtocol() : null;
		if (reviewScan != null)
		{
			// Without review scan settings, all analyses are removed instead of kept.
			resetData(reviewScan.getAnalyses(), reviewScan.getActiveAnalyses(), protocol);
		}
		else
		{
			resetData(null, null, protocol);
		}
	}

	/**
	 * Loads the analyses stored in a protocol's review scan settings.
	 *
	 * @param notify whether listeners are told of the reset
	 */
	public void copyFromProtocol(AcquisitionProtocol protocol, boolean notify)
	{
		// Unlike loadFromImageStack, a protocol without review scan settings leaves the model
		// unchanged.
		if (protocol == null || protocol.getReviewScanProtocol() == null)
		{
			return;
		}
		// To silence the reset, listeners are removed and later restored from this copy. A
		// listener added during resetData is discarded either way.
		ArrayList<AnalysisEventListener> listeners = new ArrayList<AnalysisEventListener>(m_Listeners);
		if (!notify)
		{
			m_Listeners.clear();
		}
		try
		{
			resetData(protocol.getReviewScanProtocol().getAnalyses(), protocol.getReviewScanProtocol().getActiveAnalyses(), protocol);
		}
		finally
		{
			m_Listeners.clear();
			m_Listeners.addAll(listeners);
		}
	}

	/**
	 * Stores the analyses in the protocol's review scan settings; a protocol keeps at most one
	 * active analysis, the first.
	 */
	public ProtocolCopyStatus copyToProtocol(AcquisitionProtocol protocol)
	{
		ReviewScanProtocol reviewScan = protocol.getReviewScanProtocol();
		if (reviewScan == null)
		{
			// Storing into a protocol creates its review scan settings when it has none.
			reviewScan = new ReviewScanProtocol(protocol);
			protocol.setReviewScanProtocol(reviewScan);
		}
		// This is a set of parameter strings, so analyses with identical parameters are stored
		// once.
		reviewScan.setAnalyses(getAnalysesParamSet());
		Vector<String> active = new Vector<String>();
		if (!m_ActiveAnalyses.isEmpty())
		{
			IJyAnalysis first = m_ActiveAnalyses.firstElement();
			active.add(first.getClassName() + "." + first.getInstanceName());
		}
		reviewScan.setActiveAnalyses(active);
		// The analyses are stored even when the status is MULTIPLE_ACTIVE. The status only reports
		// that activations beyond the first were dropped.
		return m_ActiveAnalyses.size() > 1 ? ProtocolCopyStatus.MULTIPLE_ACTIVE : ProtocolCopyStatus.COPIED;
	}

	/**
	 * @param message collects the reasons of the analyses whose settings are not valid
	 * @return true when every active analysis accepts its settings for the protocol
	 */
	public boolean validate(AcquisitionProtocol protocol, StringBuffer message)
	{
		boolean valid = true;
		for (IJyAnalysis analysis : m_ActiveAnalyses)
		{
			StringBuffer reason = new StringBuffer();
			if (!analysis.validate(new JySettings(protocol), new JyUtils(), reason))
			{
				valid = false;
				// Reasons are separated by a newline. A non-empty buffer passed in gets a newline
				// before the first reason.
				if (message.length() > 0)
				{
					message.append("\n");
				}
				message.append(analysis.getUserName()).append(": ").append(reason);
			}
		}
		return valid;
	}

	/**
	 * Stores the analyses in the image stack's protocol and writes the image stack file.
	 */
	public SaveStatus updateXDCE(ImageStack imageStack)
	{
		if (imageStack == null || imageStack.getProtocol() == null)
		{
			return SaveStatus.NO_IMAGE_STACK;
		}
		try
		{
			// The status from copyToProtocol is not passed on. With several active analyses, only
			// the first is stored.
			copyToProtocol(imageStack.getProtocol());
			ImageStackConfig.writeFile(imageStack, imageStack.getOperatorLogin());
			// The stack counts as saved only if its file exists after writing.
			if (imageStack.getFile() == null || !imageStack.getFile().exists())
			{
				return SaveStatus.FAILED_TO_WRITE;
			}
		}
		catch (Exception e)
		{
			Debug.warn("Failed to write the image stack: " + e.getMessage());
			return SaveStatus.FAILED_TO_WRITE;
		}
		m_ChangeCode = 0;
		return SaveStatus.SAVED;
	}

	private File _getResultsFile(ImageStack imageStack, String instanceName)
	{
		// For example, instance "Nuclei" gives getResultsFileName("Nuclei.csv").
		return new File(imageStack.getResultsFileName(instanceName + "." + RESULTS_EXTENSION));
	}

	/**
	 * Deletes the results file an analysis of the current image stack wrote.
	 */
	public void removeResultsFile(String instanceName)
	{
		if (m_CurrentImageStack == null || m_CurrentImageStack.getFile() == null)
		{
			return;
		}
		File file = _getResultsFile(m_CurrentImageStack, instanceName);
		if (file.exists() && !file.delete())
		{
			Debug.warn("Cannot delete the results file " + file.getAbsolutePath());
		}
	}

	/**
	 * Deletes the results files of all analyses of the current image stack.
	 */
	public void removeResultsFiles()
	{
		for (IJyAnalysis analysis : m_Analyses)
		{
			removeResultsFile(analysis.getInstanceName());
		}
	}

	/**
	 * Lets every active analysis process one well (null: the whole plate) of the stack.
	 */
	public void processImageStackForWell(ImageStack imageStack, String wellId)
	{
		if (imageStack == null)
		{
			return;
		}
		JyImageStackHolder holder = new JyImageStackHolder(imageStack);
		// Cancellation is checked between analyses, not during one.
		for (IJyAnalysis analysis : new ArrayList<IJyAnalysis>(m_ActiveAnalyses))
		{
			if (holder.isCancelRequested())
			{
				break;
			}
			analysis.processImageStackForWell(holder, wellId);
		}
	}

	/**
	 * Runs one analysis over the stack, writes its results file and shows the results in its UI.
	 */
	public IJyResults processImageStackUsingGivenAnalysis(ImageStack imageStack, IJyAnalysis analysis)
	{
		JyImageStackHolder holder = new JyImageStackHolder(imageStack);
		IJyResults results = analysis.processImageStack(holder, holder.getSettings());
		_writeResults(imageStack, analysis);
		if (analysis instanceof DefaultJyAnalysis)
		{
			((DefaultJyAnalysis) analysis)._updateResultsUI(holder, results);
		}
		return results;
	}

	/**
	 * Runs every active analysis over the current image stack, writes their results files and
	 * shows the results in their UIs.
	 * In an automatic review scan the well results of an analysis are applied to the stack's
	 * protocol (wells to image in the next scan).
	 *
	 * @return Cancelled when the processing was stopped, else Complete
	 */
	public IJyResults.ResultsStatus processImageStackUsingActiveAnalyses(ProcessingReason reason, boolean isAutoReviewScan)
	{
		ImageStack imageStack = getCurrentImageStack();
		if (imageStack == null)
		{
			// Unknown rather than Complete when there is no stack to process.
			return IJyResults.ResultsStatus.Unknown;
		}
		JyImageStackHolder holder = new JyImageStackHolder(imageStack);
		for (IJyAnalysis analysis : new ArrayList<IJyAnalysis>(m_ActiveAnalyses))
		{
			if (holder.isCancelRequested())
			{
				return IJyResults.ResultsStatus.Cancelled;
			}
			Debug.info("Processing " + imageStack.getFile() + " with " + analysis.getInstanceName() + " (" + reason + ")");
			IJyResults results = analysis.processImageStack(holder, holder.getSettings());
			_writeResults(imageStack, analysis);
			if (analysis instanceof DefaultJyAnalysis)
			{
				((DefaultJyAnalysis) analysis)._updateResultsUI(holder, results);
			}
			// The cancelled analysis has already written its results file. The remaining active
			// analyses are not run.
			if (results != null && results.getResultsStatus() == IJyResults.ResultsStatus.Cancelled)
			{
				return IJyResults.ResultsStatus.Cancelled;
			}
			if (isAutoReviewScan && results != null)
			{
				// In an automatic review scan, the results change the very protocol they were
				// computed for.
				applyAnalysisResults(imageStack.getProtocol(), imageStack.getProtocol(), results);
			}
		}
		return IJyResults.ResultsStatus.Complete;
	}

	/**
	 * Writes an analysis' results table as CSV next to the image stack.
	 */
	private void _writeResults(ImageStack imageStack, IJyAnalysis analysis)
	{
		IJyResultsTable table = analysis.getResultsTable();
		if (table == null || imageStack.getFile() == null)
		{
			return;
		}
		File file = _getResultsFile(imageStack, analysis.getInstanceName());
		// An existing results file is overwritten. Write errors are only logged.
		try (PrintWriter out = new PrintWriter(file, "UTF-8"))
		{
			StringBuilder line = new StringBuilder();
			for (int col = 0; col < table.getNumCols(); col++)
			{
				line.append(col > 0 ? "," : "").append(_csv(table.getColName(col)));
			}
			out.println(line);
			for (int row = 0; row < table.getNumRows(); row++)
			{
				line.setLength(0);
				for (int col = 0; col < table.getNumCols(); col++)
				{
					line.append(col > 0 ? "," : "").append(_csv(table.getDataAt(row, col)));
				}
				out.println(line);
			}
		}
		catch (Exception e)
		{
			Debug.warn("Cannot write the results file " + file.getAbsolutePath() + ": " + e.getMessage());
		}
	}

	private static String _csv(Object value)
	{
		String text = value != null ? value.toString() : "";
		// Follows CSV quoting. For example, a"b,c becomes "a""b,c".
		if (text.contains(",") || text.contains("\"") || text.contains("\n"))
		{
			text = "\"" + text.replace("\"", "\"\"") + "\"";
		}
		return text;
	}

	/**
	 * Lets every active analysis process a snapshot of the setup image.
	 */
	public void processSnapshot(ScannerImage image)
	{
		if (image == null)
		{
			return;
		}
		JySnapshotHolder holder = new JySnapshotHolder(image, getProtocol());
		for (IJyAnalysis analysis : new ArrayList<IJyAnalysis>(m_ActiveAnalyses))
		{
			// This replaces the previous snapshot results of the same analysis. Entries of
			// analyses no longer active stay until clearResults or resetData.
			m_SnapshotResults.put(analysis, analysis.processSnapshot(holder));
		}
	}

	/**
	 * Forgets the results of the last snapshot.
	 */
	public void clearResults()
	{
		m_SnapshotResults.clear();
	}

	/**
	 * Applies well results to a protocol: wells an analysis excluded are excluded from the
	 * protocol's acquisition (all their fields), wells it included are acquired again; other wells
	 * keep their setting.
	 *
	 * @param calculatedFor the protocol the results were computed for
	 * @param applyTo the protocol to change
	 */
	public static void applyAnalysisResults(AcquisitionProtocol calculatedFor, AcquisitionProtocol applyTo, IJyResults results)
	{
		if (applyTo == null || !(results instanceof IJyResultsWellsToWells))
		{
			Debug.info("No well results to apply" + (calculatedFor != null ? " from " + calculatedFor.getNameP() : ""));
			return;
		}
		IJyResultsWellsToWells wellResults = (IJyResultsWellsToWells) results;
		HashSet<Exclude> excludes = new HashSet<Exclude>();
		// The set starts from the existing excludes, so wells without a result keep theirs.
		HashSet<Exclude> oldExcludes = applyTo.getPlateMap().getAcquisitionMap().getExcludes();
		if (oldExcludes != null)
		{
			excludes.addAll(oldExcludes);
		}
		for (WellInfo well : applyTo.getDevice().getWellMap().values())
		{
			IJyResults.WellStatus status = wellResults.get(well.getWellID());
			if (status == null || status == IJyResults.WellStatus.Unspecified)
			{
				continue;
			}
			// WellInfo counts from 0 and Exclude from 1. For example, well row 0, column 2 becomes
			// Exclude row 1, column 3.
			int row = well.getWellRow() + 1;
			int col = well.getWellCol() + 1;
			// Every exclude of the well is removed first, whatever fields it names. An Included
			// well therefore ends with none, and an Excluded well with exactly one.
			for (Iterator<Exclude> it = excludes.iterator(); it.hasNext();)
			{
				Exclude exclude = it.next();
				if (exclude.getRow() == row && exclude.getCol() == col)
				{
					it.remove();
				}
			}
			if (status == IJyResults.WellStatus.Excluded)
			{
				// Only row and column are set, which excludes the whole well.
				ExcludeMutable exclude = new ExcludeMutable(applyTo);
				exclude.setRow(row);
				exclude.setCol(col);
				excludes.add(exclude);
			}
		}
		applyTo.getPlateMap().getAcquisitionMap().setExcludes(excludes);
	}
}
