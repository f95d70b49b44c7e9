/*
 * Holds the review-scan ("Smart Scan") settings of one acquisition protocol. These are a flag to
 * chain to a next protocol file, flags for preview, scan and review-scan analysis, the defined
 * analyses and the active one. Each flag setter, setAnalyses and setNextProtocolFile record a
 * change code only when the value really changes. The static validateProtocolChain starts at a
 * protocol and follows each next-protocol file it names, loading each target from disk. It runs
 * _validate on each link and _validateNext between a link and its target, collecting every message
 * in one shared StringBuffer. At the end it restores the starting protocol as the current one.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.PlateConfig;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.analysis.JyAnalysisManager;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.ui.actions.BoxerActions;
import com.api.applications.boxer.ui.actions.SaveProtocolFileAction;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.scripting.IJyAnalysis;
import com.api.scripting.impl.DefaultJyAnalysis;
import com.api.scripting.impl.DefaultJyAnalysisWellsToPoints;
import com.api.scripting.impl_p.JySettings;
import com.api.scripting.impl_p.JyUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class ReviewScanProtocol extends ProtocolMember implements IProtocolParameter
{
	/**
	 * Read once, when the class loads; it is the fallback base directory for a relative
	 * next-protocol path that does not exist beside the protocol file.
	 */
	private static String repositoryPath = PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir();

	private boolean m_UseReviewScanProtocol;
	private boolean m_UsePreviewAnalysis = false;
	private boolean m_UseScanAnalysis = false;
	private boolean m_UseReviewScanAnalysis;
	private HashSet<String> m_Analyses;
	private Vector<String> m_ActiveAnalyses;
	private String m_NextProtocolFile;
	/**
	 * Set and read only through its accessors, and left out of equals and hashCode.
	 */
	private String m_ReviewScanFolder = null;

	/**
	 * Used only to create analysis instances by class name while validating.
	 */
	private JyAnalysisManager m_JyAnalysisManager;

	public final static String XFPC_FILE = "ReviewScanProtocolChain.xfpc";

	public ReviewScanProtocol(AcquisitionProtocol protocol) {
		super(protocol);
		m_UseReviewScanProtocol = false;
		m_UseReviewScanAnalysis = false;
		m_Analyses = new HashSet<String>();
		m_ActiveAnalyses = new Vector<String>();
		m_NextProtocolFile = "";
		m_JyAnalysisManager = new JyAnalysisManager();
	}
	
	/**
	 * super.clone() makes a shallow copy, so the two collections are cloned to let the copy edit
	 * its analysis lists without touching this object; the String elements and the analysis
	 * manager stay shared.
	 */
	public Object clone() {
		Object result = null;
		ReviewScanProtocol reviewscan = null;
		try {
			reviewscan = (ReviewScanProtocol)super.clone();
			reviewscan.m_UsePreviewAnalysis = m_UsePreviewAnalysis;
			reviewscan.m_UseScanAnalysis = m_UseScanAnalysis;			
			reviewscan.m_UseReviewScanProtocol = m_UseReviewScanProtocol;
			reviewscan.m_UseReviewScanAnalysis = m_UseReviewScanAnalysis;
			reviewscan.m_Analyses = (HashSet<String>)m_Analyses.clone();
			reviewscan.m_ActiveAnalyses = (Vector<String>)m_ActiveAnalyses.clone();
			reviewscan.m_NextProtocolFile = m_NextProtocolFile;
			result = reviewscan;
		}
		catch (CloneNotSupportedException ex)
		{
			throw new InternalError(ex.toString());
		}
		return result;
	}
	
	public boolean isUseReviewScanProtocol() {
		return m_UseReviewScanProtocol;
	}

	public void setUseReviewScanProtocol(boolean useReviewScanProtocol) {
		if (m_UseReviewScanProtocol != useReviewScanProtocol) {
			m_UseReviewScanProtocol = useReviewScanProtocol;
			// The change code is recorded only on a real change, so setting the same value twice
			// records nothing.
			addChangeCode("m_UseReviewScanProtocol", "Smart Scan");
		}
	}	

	public String getReviewScanFolder() {
		return m_ReviewScanFolder;
	}

	public void setReviewScanFolder(String rsFolder) {
		m_ReviewScanFolder = rsFolder;
	}


	public boolean isUsePreviewAnalysis() {
		return m_UsePreviewAnalysis;
	}

	public boolean isUseScanAnalysis() {
		return m_UseScanAnalysis;
	}
	
	public boolean isUseReviewScanAnalysis() {
		return m_UseReviewScanAnalysis;
	}

	public void setUsePreviewAnalysis(boolean useAnalysis) {
		if (m_UsePreviewAnalysis != useAnalysis) {
			m_UsePreviewAnalysis = useAnalysis;
			addChangeCode("m_UsePreviewAnalysis", "Smart Scan");
		}
	}

	public void setUseScanAnalysis(boolean useAnalysis) {
		if (m_UseScanAnalysis != useAnalysis) {
			m_UseScanAnalysis = useAnalysis;
			addChangeCode("m_UseScanAnalysis", "Smart Scan");
		}
	}

	public void setUseReviewScanAnalysis(boolean useAnalysis) {
		if (m_UseReviewScanAnalysis != useAnalysis) {
			m_UseReviewScanAnalysis = useAnalysis;
			addChangeCode("m_UseReviewScanAnalysis", "Smart Scan");
		}
	}

	/**
	 * Returns the live set, so changes made through it record no change code.
	 */
	public HashSet<String> getAnalyses() {
		return m_Analyses;
	}

	public void setAnalyses(HashSet<String> m_Analyses) {
		// Counts as a change when going from null to a set, or when the contents differ; null to
		// null is no change. The caller's set is stored by reference, not copied.
		if ((this.m_Analyses == null && m_Analyses != null) || (this.m_Analyses != null && !this.m_Analyses.equals(m_Analyses))) {
			this.m_Analyses = m_Analyses;
			addChangeCode("m_Analyses", "Smart Scan");
		}
	}

	public Vector<String> getActiveAnalyses() {
		return m_ActiveAnalyses;
	}

	/**
	 * Unlike the other setters, this one records no change code and stores the caller's vector by
	 * reference.
	 */
	public void setActiveAnalyses(Vector<String> m_ActiveAnalysis) {
		this.m_ActiveAnalyses = m_ActiveAnalysis;
	}

	public String getNextProtocolFile() {
		return getNextProtocolFile(false);
	}

	/**
	 * With raw true, the stored string comes back unchanged; otherwise a non-empty relative path
	 * is resolved. For example, "next.xfpc" stored in a protocol at /a/p.xfp gives /a/next.xfpc if
	 * that file exists, else repositoryPath/next.xfpc. An empty string is returned as is.
	 */
	public String getNextProtocolFile(boolean raw) {
		String result = m_NextProtocolFile;
		if(!raw && !result.isEmpty()) {
			// Resolve relative paths against the protocol location or the repositoryPath.
			result = resolveNextProtocolFile(Paths.get(result), m_Protocol);
		}
		return result;
	}

	/**
	 * Absolute paths are returned unchanged; relative ones try the protocol's own folder first,
	 * then the repository directory.
	 */
	public static String resolveNextProtocolFile(Path nextProtocol, AcquisitionProtocol protocol) {
		Path resolved = nextProtocol;
		if (!nextProtocol.isAbsolute()) {
			// Resolve using the protocol location
			Path protocolFile = Paths.get(protocol.getFileP().getAbsolutePath());
			resolved = protocolFile.getParent().resolve(nextProtocol);
			// The repository fallback is not checked for existence here; callers such as _validate
			// and validateProtocolChain check the file themselves.
			if (!Files.exists(resolved)) {
				// Then resolve using the repositoryPath
				resolved = Paths.get(repositoryPath).resolve(nextProtocol);
			}
		}
		return resolved.toString();
	}

	public void setNextProtocolFile(String m_NextProtocolFile) {
		// Compares against the raw stored string, so passing the resolved absolute form of a
		// stored relative path still counts as a change.
		if ((this.m_NextProtocolFile == null && m_NextProtocolFile != null)
				|| (this.m_NextProtocolFile != null && !getNextProtocolFile(true).equals(m_NextProtocolFile))) {
			this.m_NextProtocolFile = m_NextProtocolFile;
			addChangeCode("m_NextProtocolFile", "Smart Scan");
		}
	}

	/**
	 * Hashes a subset of the fields that equals compares, so equal objects still get equal hash
	 * codes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_Analyses == null) ? 0 : m_Analyses.hashCode());
		result = prime * result + ((m_NextProtocolFile == null) ? 0 : m_NextProtocolFile.hashCode());
		result = prime * result + (m_UseReviewScanProtocol ? 1231 : 1237);
		result = prime * result + (m_UseReviewScanAnalysis ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ReviewScanProtocol other = (ReviewScanProtocol) obj;
		if (m_Analyses == null) {
			if (other.m_Analyses != null)
				return false;
		} else if (!m_Analyses.equals(other.m_Analyses))
			return false;
		if (m_NextProtocolFile == null) {
			if (other.m_NextProtocolFile != null)
				return false;
		} else if (!m_NextProtocolFile.equals(other.m_NextProtocolFile))
			return false;
		if (m_UsePreviewAnalysis != other.m_UsePreviewAnalysis)
			return false;
		if (m_UseScanAnalysis != other.m_UseScanAnalysis)
			return false;
		if (m_UseReviewScanProtocol != other.m_UseReviewScanProtocol)
			return false;
		if (m_UseReviewScanAnalysis != other.m_UseReviewScanAnalysis)
			return false;
		return true;
	}	

	/**
	 * Checks one protocol's review-scan settings. A failed check does not stop the later ones, so
	 * every problem is appended to warningBuffer before it returns false.
	 */
	private boolean _validate(AcquisitionProtocol protocol, StringBuffer warningBuffer) {

		boolean valid = true;
		String prefix = "Review Scan";

		if (isUseReviewScanProtocol()) {

			// Define a protocol.
			if (protocol.getNameP() != null && protocol.getNameP().length() > 0)
				warningBuffer.append("In Protocol " + protocol.getNameP() + ":\n");

			// Uses the resolved path, so a relative name must resolve to an existing regular file.
			if (getNextProtocolFile() == null || getNextProtocolFile().isEmpty()) {
				warningBuffer.append(prefix + ": select a review scan protocol.\n");
				valid = false;
			}
			else {
				File reviewScanProtocol = new File(getNextProtocolFile());
				if(!reviewScanProtocol.exists() || !reviewScanProtocol.isFile()) {
					warningBuffer.append(prefix +": Protocol file (" + reviewScanProtocol.getName() + ") does not exist." + "\n");
					valid = false;
				}
			}
		}

		// An analysis must be defined when preview analysis is on or the protocol has an analysis.
		if (isUsePreviewAnalysis() || protocol.protocolHasAnalysis() ) {
			// Define an analysis.
			if (getAnalyses().size() == 0) {
				warningBuffer.append(prefix + ": define an analysis.\n");
				valid = false;
			}
		}

		if(protocol.protocolHasAnalysis()) {
			// Activate an analysis.
			if (getActiveAnalyses().size() < 1) {
				warningBuffer.append(prefix + ": activate an analysis.\n");
				valid = false;
			}	
			else if (getActiveAnalyses().size() > 1) {
				warningBuffer.append(prefix + ": only one analysis may be activated.\n");
				valid = false;
			}


			// Each defined analysis string is parsed into parameters and rebuilt from its
			// ClassName. A class the manager cannot create (null) is skipped with no message; the
			// others validate themselves against the protocol's settings and append their own
			// warnings.
			for (String value : getAnalyses()) {
				HashMap<String, String> params = DefaultJyAnalysis.toParams(value);
				IJyAnalysis analysis = m_JyAnalysisManager.createAnalysis(params.get("ClassName"));
				if (analysis != null) {
					analysis.setInstanceName(params.get("InstanceName"));
					analysis.setParams(value);
					JySettings settings = new JySettings(protocol);
					if (!analysis.validate(settings, new JyUtils(), warningBuffer)) {
						valid = false;
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Checks the active analysis against the loaded target protocol. The check applies only when
	 * exactly one analysis is active. The active entry is matched by the id ClassName + "." +
	 * InstanceName: ClassName "X" with InstanceName "A" matches the active entry "X.A". The search
	 * stops at the first match.
	 */
	private boolean _validateNext(AcquisitionProtocol protocol, AcquisitionProtocol nextProtocol, StringBuffer warningBuffer) {

		boolean valid = true;

		if (protocol.protocolHasAnalysis()) {
			Vector<String> activeAnalyses = getActiveAnalyses();
			if (activeAnalyses.size() == 1) { // If there is an active analysis...
				String sActiveAnalysis = activeAnalyses.get(0);

				Iterator<String> iterator = getAnalyses().iterator();
				while(iterator.hasNext())
				{
					String value = iterator.next();
					HashMap<String, String> params = DefaultJyAnalysis.toParams(value);

					String analysisStringId = params.get("ClassName") + 
							"." + params.get("InstanceName");
					if (analysisStringId.equals(sActiveAnalysis))
					{
						String ClassName = params.get("ClassName");
						String AnalysisName = params.get("Name");
						IJyAnalysis analysis = m_JyAnalysisManager.createAnalysis(ClassName);
						// A wells-to-points analysis is only compatible with a target whose field
						// placement is a point list.
						if(analysis instanceof DefaultJyAnalysisWellsToPoints) {
							if(!nextProtocol.isPointList()) {
								warningBuffer.append("The active analysis ("+AnalysisName+") is a 'wells-to-points' type analysis.\n");
								warningBuffer.append("   The review scan protocol ("+nextProtocol.getNameP()+") Field Placement type must be set to Pointlist.\n");
								valid = false;
							}
						}
						break;
					}
				}
			}
		}

		return valid;
	}

	/**
	 * Returns true if any link produced a warning. When validateProtocol is true, each link also
	 * goes through the save action's protocol validation, and that report is appended.
	 */
	public static boolean validateProtocolChain(AcquisitionProtocol currentProtocol, StringBuffer warningBuffer, boolean validateProtocol) {
		boolean warning = false;
		AcquisitionProtocol sourceProtocol = currentProtocol;
		AcquisitionProtocol nextProtocol = currentProtocol;
		HashSet<String> processed = new HashSet<String>();
		IDevice previousDevice = null;
		boolean reported = false;

		if (currentProtocol == null)
			return warning;

		ReviewScanProtocol reviewScanProtocol;
		// Holds the review-scan-analysis flag of the protocol that led to the current link; the
		// device check at each step uses it before it is updated for the next step.
		boolean reviewScanAnalysis = currentProtocol.getReviewScanProtocol() != null ? currentProtocol.getReviewScanProtocol().isUseReviewScanAnalysis() : false;

		try {

			BoxerAppWindow.getSharedInstance().setValidatingProtocolChain(true);

			while (nextProtocol != null) {
				reviewScanProtocol = nextProtocol.getReviewScanProtocol();

				// previousDevice is set only from the first protocol, so every later link is
				// compared with the first one's device. A mismatch is reported once per walk.
				if(previousDevice==null) {
					previousDevice = nextProtocol.getDevice();
				}
				else if(reviewScanAnalysis && !previousDevice.equals(nextProtocol.getDevice())) {
					if(!reported) {
						warningBuffer.append("Review Scan Protocol: Plate Types differ between protocols\n");
						reported = true;
						warning = true;
					}
				}
				reviewScanAnalysis = nextProtocol.getReviewScanProtocol() != null ? nextProtocol.getReviewScanProtocol().isUseReviewScanAnalysis() : false;

				// The walk ends at a protocol with no review-scan settings, or with neither an
				// analysis nor a review scan.
				if (reviewScanProtocol == null ||
						(!nextProtocol.protocolHasAnalysis() && !nextProtocol.protocolHasReviewScan()))
					break;

				if(nextProtocol.protocolHasReviewScan()) {
					// Detects cycles by protocol name, recording only protocols that have a review
					// scan; the first repeated name ends the walk with a warning.
					if(processed.contains(nextProtocol.getNameP())) {
						warning = true;
						warningBuffer.append("Review Scan Protocol: Circular Protocol Chain Detected\n");
						break;
					}
					else {
						processed.add(nextProtocol.getNameP());
					}
				}

				if (!nextProtocol.getReviewScanProtocol()._validate(nextProtocol, warningBuffer))
					warning = true;

				if (validateProtocol && BoxerActions.getSharedInstance(null).getSaveProtocolFileAction().validateProtocol(nextProtocol,
						SaveProtocolFileAction.Reason.VALIDATE_CHAIN) != 0) {
					warning = true;
					warningBuffer.append("Warnings from " + nextProtocol.getNameP() + ":\n");
					warningBuffer.append(BoxerActions.getSharedInstance(null).getSaveProtocolFileAction().getReport().toString());
				}


				// Stops when there is no existing next file; no message is added here because
				// _validate has already reported a missing file.
				if (!nextProtocol.protocolHasReviewScan() ||
						nextProtocol.getReviewScanProtocol().getNextProtocolFile() == null ||
						nextProtocol.getReviewScanProtocol().getNextProtocolFile().isEmpty() ||
						!(new File(nextProtocol.getReviewScanProtocol().getNextProtocolFile())).exists())
					break;

				// Validate the next protocol that this activates.
				AcquisitionProtocol targetProtocol = null;

				// Load the next protocol from its file.
				try
				{
					// Suspend event notification while loading.
					EventNotifier.getInstance().setNotifying(false);

					// Notification is restored in the finally block even if loading throws.
					targetProtocol = ProtocolConfig.loadFile(new File(nextProtocol.getReviewScanProtocol().getNextProtocolFile()), false);

					if (!nextProtocol.getReviewScanProtocol()._validateNext(nextProtocol, targetProtocol, warningBuffer))
					{
						warning = true;
					}
				} finally
				{
					EventNotifier.getInstance().setNotifying(true);
				}


				// A null load result ends the loop.
				nextProtocol = targetProtocol;
				if (nextProtocol != null) {
					// Use the configured device of the same name.
					IDevice device = null;
					// Swaps in the configured plate or slide that has the same name as the loaded
					// device; if none is found, the loaded device is kept.
					if (nextProtocol.getDevice() instanceof Plate)
						device = (IDevice)PlateConfig.getPlates().get(nextProtocol.getDevice().getName());
					else if (nextProtocol.getDevice() instanceof Slide)
						device = (IDevice)PlateConfig.getSlides().get(nextProtocol.getDevice().getName());
					if (device != null) {
						nextProtocol.setPlate(device);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Also runs after a break or an exception, validating the protocol where the walk
			// stopped, this time with the SAVE_PROTOCOL reason.
			if (validateProtocol &&
					nextProtocol != null && 
					BoxerActions.getSharedInstance(null).getSaveProtocolFileAction().validateProtocol(nextProtocol,
							SaveProtocolFileAction.Reason.SAVE_PROTOCOL) != 0) {
				warning = true;
				warningBuffer.append("Warnings from " + nextProtocol.getNameP() + ":\n");
				warningBuffer.append(BoxerActions.getSharedInstance(null).getSaveProtocolFileAction().getReport().toString());
			}
			// Set it back to the original protocol.
			ProtocolConfig.setCurrentProtocol(sourceProtocol);
			BoxerAppWindow.getSharedInstance().setValidatingProtocolChain(false);
		}

		return warning;
	}
}
