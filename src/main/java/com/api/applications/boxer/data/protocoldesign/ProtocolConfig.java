package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PlateTypeConfigInfo;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.xml.AcquisitionProtocolSAXContentHandler;
import com.api.applications.boxer.data.xml.EndOfProtocolException;
import com.api.applications.boxer.data.xml.XmlWriter;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.framework.xml.XmlFileReader;
import com.api.icsconnector.hardware.ICScanner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Vector;

/**
 * @class:							ProtocolConfig 
 * 
 * @description: 					This class contains the static information relevant to 
 * 									the Boxer Protocols. More specifically it contains the 
 * 									File Protocol Objects loaded from persistent file storage 
 * 									XAQP file and accessors for that data.   
 * 
 */

public class ProtocolConfig {

	private static HashMap<String, AcquisitionProtocol> protocols = new HashMap<String, AcquisitionProtocol>();
	private static HashMap<String, ObjectiveLensInfo> objectivesMap = new HashMap<String, ObjectiveLensInfo>();
	private static AcquisitionProtocol currentProtocol = null;
	private static String repositoryPath = PreferenceConfigInfo.getSharedInstance().getApplicationAcquisitionProtocolDir();

	/**
	 * Read file contents and generate corresponding protocol object
	 * 
	 * @param inFile 	file to read in
	 * @param setAsActiveProtocol	whether the loaded protocol becomes the current protocol
	 * @return			the loaded protocol
	 * @throws Exception
	 */
	public static AcquisitionProtocol loadFile(File inFile, boolean setAsActiveProtocol) throws Exception {
		// The handler is built from the file itself so the parsed protocol can be read back
		// afterwards, even when parsing stops early through EndOfProtocolException.
		AcquisitionProtocolSAXContentHandler ph = new AcquisitionProtocolSAXContentHandler(inFile);
		try {
			XmlFileReader.parseFile1(inFile.getAbsolutePath(), ph);
		} catch (EndOfProtocolException eofe) {
			// Parsing was ended early on purpose; disregard.
		} catch (FileNotFoundException e) {
			// A missing file is logged and passed on to the caller.
			Debug.warn("File not found: " + inFile.getAbsolutePath());
			throw e;
		}
		AcquisitionProtocol theProtocol = ph.getProtocol();

		// The state goes LOADING, then the protocol is made current, then LOADED, so listeners
		// told by setCurrentProtocol see a protocol still marked as loading.
		if (setAsActiveProtocol) {
			// The return value is dropped; the call only makes the device build its well map
			// before the protocol becomes current.
			theProtocol.getDevice().getWellMap();
			theProtocol.setProtocolState(AcquisitionProtocol.ProtocolState.LOADING);
			setCurrentProtocol(theProtocol);
			theProtocol.setProtocolState(AcquisitionProtocol.ProtocolState.LOADED);
			Debug.info("The current protocol has been set to " + inFile.getPath());
		}	
		return theProtocol;
	}

	/**
	 *          
	 * @param inFile
	 * @throws Exception
	 */
	public static void loadFile(File inFile)  throws Exception {
		loadFile(inFile, true);
	}

	/**
	 * 
	 * @param outFile
	 */
	public static void writeFile(AcquisitionProtocol selectedProtocol, File outFile, XmlWriter xmlw)  {
		writeFile(selectedProtocol, outFile, xmlw, false);
	}

	/**
	 * <P>A limited number of elements will be written, allowing for more or substituted elements for
	 * inheriting classes of AcquisitionProtocol. If autoleadZOffset is true, this writer will write 
	 * the autofocus attributes which contain the ZOffset amount attribute as well.</P>
	 * @param selectedProtocol    Protocol data 
	 * @param aOutFile        File for Protocol data 
	 * @param xmlw           XMLWriter for writing data to file
	 *          
	 * @param autoleadZOffset 	 whether needs to autolead then write the correct correction value to the amount field.
	 */
	public static void writeFile(AcquisitionProtocol selectedProtocol, File aOutFile, XmlWriter xmlw, boolean autoleadZOffset)  {
		XmlWriter xmlw1;
		// With no writer passed in, a private writer is made here and written to the file at the
		// end. A writer passed in by the caller only gathers the element and is never written to
		// the file here.
		if(xmlw==null) xmlw1 = new XmlWriter();
		else xmlw1 = xmlw;

		// Binning comes from the protocol's own camera, but the CCD pixel sizes come from the
		// shared scanner's camera.
		xmlw1.elementAutoLeadAcquisitionProtocol(selectedProtocol,		
				selectedProtocol.getCamera().getBinning(),
				ICScanner.getSharedInstance().getCamera().getCCDPixelSizeX_um(),
				ICScanner.getSharedInstance().getCamera().getCCDPixelSizeY_um(),autoleadZOffset);
		// Same null test as above, so only a writer made in this method writes to aOutFile.
		if(xmlw==null) xmlw1.write(aOutFile);
	}

	/**
	 * 
	 * @return
	 */
	public static Vector<String> loadRepository() {
		// Stays null, not empty, when the folder is missing or holds no .xaqp files, so callers
		// have to check for null.
		Vector<String> repDataVec = null;
		String[] xaqpList;
		int i;
		Object repDir = null;

		File rep = new File(getRepositoryPath());

		if (rep.exists() && rep.isDirectory()) {
			// The filter matches on the file name alone, so a folder whose name ends in .xaqp is
			// listed too.
			xaqpList = rep.list(new ProtocolFileFilter());

			if (xaqpList != null && xaqpList.length > 0) {
				repDataVec = new Vector<String>();
				for (i = 0; i < xaqpList.length; i++) {
					repDataVec.add(xaqpList[i]);
				}
			}
		} else {
			Debug.info("THE REPOSITORY folder could not be found");
		}
		return repDataVec;
	}

	/**
	 * 
	 * @param repository
	 */
	public static void setRepositoryPath(String repository) {
		repositoryPath = repository;
	}

	/**
	 * Return HashMap of all possible AcquisitionProtocol objects
	 * 
	 * @return
	 */
	public static HashMap<String, AcquisitionProtocol> getProtocols() {
		return protocols;
	}

	/**
	 * Accessor for the repository path
	 * 
	 * @return
	 */
	public static String getRepositoryPath() {
		return repositoryPath;
	}

	/**
	 * 
	 * @param name
	 * @return
	 */
	public static AcquisitionProtocol findProtocolByName(String name) {
		AcquisitionProtocol protocol = null;
		// A null or empty name, or an empty map, gives null without a lookup.
		if(protocols != null && !protocols.isEmpty() && name != null && name.length() > 0) {
			protocol = protocols.get(name);
		}
		return protocol;
	}

	/**
	 * 
	 * @param name
	 * @param pro
	 */
	public static void setProtocolByName(String name, AcquisitionProtocol pro) {
		protocols.put(name, pro);
	}

	/**
	 * Obtain the current Acquisition protocol.<br>
	 * miniscan protocol, if present, takes precedence.<br>
	 * preview protocol is only valid when the altArgument is true.
	 * @param altArgument When true allow use of preview protocol 
	 * 
	 * @return 
	 */
	public static AcquisitionProtocol getCurrentProtocol(boolean altArgument) {
		AcquisitionProtocol pro;

		// The MINSCAN entry, when present, wins over the preview protocol and the current protocol
		// whatever altArgument is.
		if (protocols.get("MINSCAN")!=null) {
			pro= protocols.get("MINSCAN");
		}
		else if (protocols.get(ProtocolConfigConstants.PREVIEW_PROTOCOL)!= null && altArgument) {
			pro= protocols.get(ProtocolConfigConstants.PREVIEW_PROTOCOL);
		}
		else pro = currentProtocol;
		return pro;
	}

	/**
	 * 
	 * @return
	 */
	public static AcquisitionProtocol getCurrentProtocol() {
		AcquisitionProtocol pro;
		// The same MINSCAN priority as the one-argument form, but the preview protocol is never
		// returned here.
		if (protocols.get("MINSCAN")!=null) {
			pro= protocols.get("MINSCAN");
		}
		else pro= currentProtocol;

		return pro;
	}

	/**
	 * 
	 * @param pro
	 */
	public static void setCurrentProtocol(AcquisitionProtocol pro) {
		// While a MINSCAN entry exists, the new protocol replaces that entry and currentProtocol
		// is left alone, with no change event sent.
		if (protocols.get("MINSCAN")!=null) {
			protocols.put("MINSCAN",pro);
		}
		else if(pro!=currentProtocol){
			currentProtocol = pro;
			AcquisitionProtocol preview = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
			//synchronize the preview protocol with the current protocol if they are not the same
			if(currentProtocol !=preview && BoxerAppWindow.isReady()){
				if(BoxerAppWindow.getSharedInstance().getAccessState().isRestricted()){
					//when protocol becomes locked it should be carried over to the preview protocol
					BoxerAppWindow.getSharedInstance().setPreviewProtocol(currentProtocol);
				}
				else{
					//since the protocol is not locked, current acqprotocol should not become preview protocol
					ProtocolConfig.setProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL, null);
				}
			}
			// when current protocol is changed, notify.
			EventNotifier.getInstance().notifyCurrentProtocolChanged(currentProtocol);
		}

		
		// This runs on every call, including the MINSCAN path and the no-change path.
		AcquisitionProtocol preview = ProtocolConfig.findProtocolByName(ProtocolConfigConstants.PREVIEW_PROTOCOL);
		if((preview!=null)){
			Debug.warn("Protocol= "+pro + ", previewProtocol= " +preview);
		}
		else Debug.warn("Protocol= "+pro);
	}

	/**
	 * 
	 * @return
	 */
	public static HashMap<String, ObjectiveLensInfo> getObjectivesMap() {
		return objectivesMap;
	}

	/**
	 * 
	 * @param wlic
	 */
	public static void writeUserDefinedWavelengthToFile(Object wlic) {
		Object p = null;
		new StringBuffer();
		Debug.info("save user defined wavelength NOT IMPLEMENTED YET");
	}

	/**
	 * 
	 * @param wl
	 */
	public static void deleteUserDefinedWavelengthFromFile(Object wl) {
		Debug.info("Delete user define wavelength not implemented yet");
	}

	/**
	 * 
	 * @param device
	 * @return
	 */
	public static PlateTypeConfigInfo mapDeviceToPlateTypeConfigInfo(IDevice device) {
		PlateTypeConfigInfo activeDevice = new PlateTypeConfigInfo();
		if(device != null) {
			if(device instanceof Plate) {
				Plate plate = (Plate)device;
				activeDevice.setColumns(plate.getColumns());
				activeDevice.setRows(plate.getRows());
				activeDevice.setPlateName(plate.getName());
				activeDevice.setPlateShape(plate.getWellParametersShape());
				activeDevice.setPlateType(PlateTypeConfigInfo.PLATE_TYPE_PLATE_STRING);
				// More than 384 wells turns label tags off. For example, 24 x 16 = 384 keeps them
				// on, and 48 x 32 = 1536 turns them off.
				if(plate.getColumns() * plate.getRows() > 384) {
					activeDevice.setShowLabelTagValue(String.valueOf(false));
				}
				else {
					activeDevice.setShowLabelTagValue(String.valueOf(true));
				}
				// Millimetre values are cast to float before being multiplied by 1000 to give
				// micrometres. For example, 14.38 mm becomes 14380 um.
				activeDevice.setWellOriginX_um((float)plate.getTopLeftWellCenterOffsetHorizontal_MM() * 1000);
				activeDevice.setWellOriginY_um((float)plate.getTopLeftWellCenterOffsetVertical_MM() * 1000);
				activeDevice.setWellSizeX_um((float)plate.getWellParametersWidth_MM() * 1000);
				activeDevice.setWellSizeY_um((float)plate.getWellParametersHeight_MM() * 1000);
				activeDevice.setWellSpacingX_um((float)plate.getWellSpacingHorizontal_MM() * 1000);
				activeDevice.setWellSpacingY_um((float)plate.getWellSpacingVertical_MM() * 1000);
			}
			else if(device instanceof Slide) {
				Slide plate = (Slide)device;
				activeDevice.setColumns(plate.getColumns());
				activeDevice.setRows(plate.getRows());
				activeDevice.setPlateName(plate.getName());
				activeDevice.setPlateShape(plate.getWellParametersShape());
				activeDevice.setPlateType(PlateTypeConfigInfo.PLATE_TYPE_SLIDE_STRING);
				// The Slide branch uses the same 384-well label rule and the same mm to um scaling
				// as the Plate branch.
				if(plate.getColumns() * plate.getRows() > 384) {
					activeDevice.setShowLabelTagValue(String.valueOf(false));
				}
				else {
					activeDevice.setShowLabelTagValue(String.valueOf(true));
				}
				activeDevice.setWellOriginX_um((float)plate.getTopLeftWellCenterOffsetHorizontal_MM() * 1000);
				activeDevice.setWellOriginY_um((float)plate.getTopLeftWellCenterOffsetVertical_MM() * 1000);
				activeDevice.setWellSizeX_um((float)plate.getWellParametersWidth_MM() * 1000);
				activeDevice.setWellSizeY_um((float)plate.getWellParametersHeight_MM() * 1000);
				activeDevice.setWellSpacingX_um((float)plate.getWellSpacingHorizontal_MM() * 1000);
				activeDevice.setWellSpacingY_um((float)plate.getWellSpacingVertical_MM() * 1000);			
			}
		}
		else {  // Assign the defaults for convenience
			// A null device gets the engine's default plate. A device that is neither a Plate nor
			// a Slide gets a blank PlateTypeConfigInfo.
			activeDevice = BoxerConfigEngine.getSharedInstance().defaultPlate();
		}
		return activeDevice;
	}
	
	// ***************************************************
	// implements FilenameFilter
	// ***************************************************
	static class ProtocolFileFilter implements FilenameFilter {

		public boolean accept(File dir, String name) {
			return name.endsWith(ProtocolConfigConstants.XAQP_SUFFIX);
		}

	}
}
