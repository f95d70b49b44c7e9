/*
 * Keeps a fixed, ordered registry of imaging modes, each with a tag, GUI name, tooltip, license
 * code and supporting application classes, and turns it at startup into the modes active for the
 * running application. registerImageModes keeps each mode that lists the app's class and is
 * unlocked by dev mode, an empty license code or the license check. It writes the mode's position
 * into the matching IMAGE_TYPE_ field by reflection and appends the mode to ACTIVE_IMAGE_MODES.
 * The other static methods treat those ints as indexes into ACTIVE_IMAGE_MODES, so they give
 * useful answers only after registration.
 */
package com.api.applications.boxer.config;

import com.api.applications.boxer.BearCub;
import com.api.applications.boxer.Blink;
import com.api.applications.boxer.BlueFin;
import com.api.applications.boxer.Boxer;
import com.api.applications.boxer.Lynx;
import com.api.applications.boxer.Mahi;
import com.api.applications.boxer.Mark2;
import com.api.framework.applications.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageModeConfig {

	//These int values will be assigned at app startup in an order specified by ImageModeRegistry
	public static Integer IMAGE_TYPE_NOT_SET = -1;
	/**
	 * Modes that registration skips keep -1, which every index check below rejects, so an inactive
	 * mode reads as absent rather than as index 0.
	 */
	public static Integer IMAGE_TYPE_2D = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_2D_PSF_DECON = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_2D_REFL_DECON = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_2_AND_HALF_D = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_SIGNAL_MAX = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_FLAT_PHASE = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_PHASE_CONTRAST = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_DIC = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_3D = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_3D_DECONVOLUTION = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_MAX_INTENSITY = IMAGE_TYPE_NOT_SET;
	public static Integer IMAGE_TYPE_NO_IMAGE = IMAGE_TYPE_NOT_SET;

	//These are the default names for each image type displayed on the GUI
	public static String IMAGE_TYPE_2D_STR = "2-D";
	public static String IMAGE_TYPE_2D_PSF_DECON_STR = "2-D Deconvolution";
	public static String IMAGE_TYPE_2D_REFL_DECON_STR = "Digital Immersion";
	public static String IMAGE_TYPE_2_AND_HALF_D_STR = "2.5-D";
	public static String IMAGE_TYPE_SIGNAL_MAX_STR = "Advanced 2D Deconvolution";
	public static String IMAGE_TYPE_FLAT_PHASE_STR = "Flat Phase";
	public static String IMAGE_TYPE_PHASE_CONTRAST_STR = "Phase Contrast";
	public static String IMAGE_TYPE_DIC_STR = "DIC";
	public static String IMAGE_TYPE_3D_STR = "3-D";
	public static String IMAGE_TYPE_3D_DECONVOLUTION_STR = "3-D Deconvolution";
	public static String IMAGE_TYPE_MAX_INTENSITY_STR = "Max Intensity Projection";
	public static String IMAGE_TYPE_NO_IMAGE_STR = "No Image";

	//Define the images types which will be included and their order of selection in each application,
	//along with the instruments that support each one. The order in which they are registered below
	//will determine the values of the int constants (e.g. IMAGE_TYPE_2D, IMAGE_TYPE_2D_PSF_DECON, ...)
	private static List<ImageModeConfig> IMAGE_MODE_REGISTRY = new ImageModeRegistry() { 
		{ 	
			// Static initializers run in declaration order, so the _STR fields above already hold
			// their text when this block builds the registry. An empty license code means the mode
			// needs no license.
			addFeature("2D",                  IMAGE_TYPE_2D_STR,                "<HTML>Acquire a basic, 2-D image.",                 "", 
					Boxer.class, Mark2.class, Mahi.class, BearCub.class,Blink.class, BlueFin.class, Lynx.class);
			addFeature("2D_PSF_DECON",        IMAGE_TYPE_2D_PSF_DECON_STR,      "<HTML>Acquire a 2-D image and then deconvolve the point-spread to improve resolution.",  "", 
					Boxer.class, Mark2.class, Mahi.class, BearCub.class, Lynx.class);
			addFeature("2D_REFL_DECON",       IMAGE_TYPE_2D_REFL_DECON_STR,     "<HTML>Acquire a 2-D image and then deconvolve to remove internal reflections and improve contrast.",  "DIG_IMMERSION", 
					Boxer.class, Mark2.class, Mahi.class, BearCub.class, Lynx.class);
			addFeature("2_AND_HALF_D",        IMAGE_TYPE_2_AND_HALF_D_STR,      "<HTML>Acquire a 2-D projection image while moving along the optical axis (Z).<BR>Apply deconvolution to remove the projected point-spread.",  "", 
					Boxer.class, Mark2.class, Mahi.class, BearCub.class, Lynx.class);
			addFeature("SIGNAL_MAX",          IMAGE_TYPE_SIGNAL_MAX_STR,        "<HTML>Acquire a 3D stack, deconvolve the 3D point-spread, and then form a 2-D image from the maximum intensity of each pixel along the optical axis.",  "", 
					Boxer.class, Mark2.class, Mahi.class, BearCub.class, Lynx.class);
			addFeature("FLAT_PHASE",          IMAGE_TYPE_FLAT_PHASE_STR,        "<HTML>Generate a 2D, normalized image from three images acquired at different Z positions. Mainly useful for brightfield imaging.",  "BRIGHTFIELD", 
					Boxer.class, Mark2.class, Mahi.class, BearCub.class, Blink.class, BlueFin.class, Lynx.class);
			addFeature("PHASE_CONTRAST",      IMAGE_TYPE_PHASE_CONTRAST_STR,    "<HTML>Generate a synthetic phase contrast image from three brightfield images.",  "TRANSMITED_LIGHT", 
					Boxer.class, Mark2.class, Mahi.class, Blink.class, BlueFin.class);
			addFeature("DIC",                 IMAGE_TYPE_DIC_STR,               "<HTML>Generate a synthetic DIC image from three brightfield images.",  "TRANSMITED_LIGHT", 
					Boxer.class, Mark2.class, Mahi.class, Blink.class, BlueFin.class);
			addFeature("3D",                  IMAGE_TYPE_3D_STR,                "<HTML>Acquire a series of images at different Z positions.",  "", 
					Boxer.class, Mark2.class, Mahi.class, BearCub.class, Blink.class, BlueFin.class, Lynx.class);
			addFeature("3D_DECONVOLUTION",    IMAGE_TYPE_3D_DECONVOLUTION_STR,  "<HTML>Acquire a series of images at different Z positions and then deconvolve the 3D point-spread<BR>using a constrained-iterative algorithm.",  "3D_DECONV", 
					Boxer.class, Mark2.class, Mahi.class, BearCub.class, Lynx.class);
			addFeature("MAX_INTENSITY",       IMAGE_TYPE_MAX_INTENSITY_STR,     "<HTML>Acquire a series of images at different Z positions and then generate a 2-D image from the maximum intensity measured at each pixel.",  "", 
					Boxer.class, Mark2.class, Mahi.class, BearCub.class, Blink.class, BlueFin.class);
			addFeature("NO_IMAGE",            IMAGE_TYPE_NO_IMAGE_STR,          "<HTML>Perform activities for the requested channel, but do not record an image.<BR>Useful for autofocusing with a channel that does not need to be saved.",  "",
					Boxer.class, Mark2.class, Mahi.class, BearCub.class, Blink.class, BlueFin.class, Lynx.class);
		}
	};

	/**
	 * Wraps the varargs class list into a new entry; used only by the initializer block above.
	 */
	private static class ImageModeRegistry extends ArrayList<ImageModeConfig> {
		public void addFeature(String tag, String name, String toolTip, String licenseCode, Class<?>...classes) {
			this.add(new ImageModeConfig(tag, name, toolTip, licenseCode, classes));
		}        
	}
	
	//Finally, determine the active modes based on licensing
	private static List<ImageModeConfig> ACTIVE_IMAGE_MODES = new ArrayList<ImageModeConfig>();
	
	/**
	 * Console applications generally need only know about the image mode indexes (i.e. enums) while GUIs
	 * must initialize their text labels with the strings specified in the ImageModeRegistry.
	 * This method makes the list of licensed image modes available to the app as a list of strings.
	 * @return the names of the active image modes
	 */
	public static List<String> getImageTypeNames() {
		List<String> imageTypeNames = new ArrayList<String>();
		// Position i in the returned list equals the value assigned to the matching IMAGE_TYPE_
		// field, so GUI lists built from it line up with those ints.
		for (ImageModeConfig enumStrs : ACTIVE_IMAGE_MODES) {
			imageTypeNames.add(enumStrs.m_Name);
		}
		return imageTypeNames;
	}

	//Must be called once at startup to make sure valid imaging modes are made available
	public static void registerImageModes(BaseApplication app) {
		// enumIndex counts only kept modes, which makes each assigned value equal the mode's index
		// in ACTIVE_IMAGE_MODES. For Blink.class with every license granted this gives 2D=0,
		// FLAT_PHASE=1, PHASE_CONTRAST=2, DIC=3, 3D=4, MAX_INTENSITY=5 and NO_IMAGE=6, while the
		// other five stay -1.
		int enumIndex = 0;
		LicensingConfig licensing = LicensingConfig.getInstance();
		for (ImageModeConfig i : IMAGE_MODE_REGISTRY) {
			try {
				if (i.m_SupportedInstruments.contains(app.getClass()) && 
						(BaseApplication.isDevMode() || i.m_LicenseCode.isEmpty() || licensing.isLicensed(i.m_LicenseCode))) {
					// The tag must match a field name suffix exactly, e.g. "2_AND_HALF_D" sets
					// IMAGE_TYPE_2_AND_HALF_D. A missing field throws before enumIndex is
					// incremented and is caught below, so that mode is not added.
					String fname = "IMAGE_TYPE_" + i.m_Tag;
					ImageModeConfig.class.getDeclaredField(fname).set(null, enumIndex++);
					ACTIVE_IMAGE_MODES.add(i);
				}
			} catch (Exception e) {
				// A failure affects only the current mode; the loop carries on with the next
				// registry entry.
				e.printStackTrace();
			}
		}
	}
	
	//Convenience test to see if an imaging mode index is valid and matches the given mode name
	public static boolean isMatchingAndValid(String imageModeStr, int intValue) {
		// Rejects the -1 of an inactive mode as well as any index past the active list; null or
		// empty strings also give false. The comparison trims the input and ignores case.
		if (intValue >= ACTIVE_IMAGE_MODES.size() || intValue < 0) {
			return false;
		} else if (imageModeStr != null && (imageModeStr.length() >= 1)) {
			if (ACTIVE_IMAGE_MODES.get(intValue).m_Name.equalsIgnoreCase(imageModeStr.trim())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public static final String TRANS_IMAGING_PREFIX = "TL-";
	public static final String BRIGHT_FIELD = "Brightfield";

	public static boolean isBrightFieldImagingMode(String imageModeStr) {
		// Each mode constant is passed as the index, so a check succeeds only when that mode is
		// active and the string is its name. The literal "Brightfield" is accepted whatever modes
		// are active.
		if (isMatchingAndValid(imageModeStr, ImageModeConfig.IMAGE_TYPE_DIC) || 
				isMatchingAndValid(imageModeStr, ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST) || 
				isMatchingAndValid(imageModeStr, ImageModeConfig.IMAGE_TYPE_FLAT_PHASE) ||
				imageModeStr.equalsIgnoreCase(BRIGHT_FIELD)) {
			return true;
		} else {
			return false;
		}
	}

	public static int getImageTypeIndexByName(String imageMode) {
		// Returns -1 for null, empty or unknown names, the same value an inactive mode holds;
		// names are trimmed and compared without case.
		int imageModeIndex = -1;
		if (imageMode != null && imageMode.length() > 0) {
			for (int i=0; i<ACTIVE_IMAGE_MODES.size(); i++) {
				if (ACTIVE_IMAGE_MODES.get(i).m_Name.equalsIgnoreCase(imageMode.trim())) {
					imageModeIndex = i;
					break;
				}
			}
		}
		
		return imageModeIndex;
	}
	
	//Determine a suitable channel name for a trans imaging mode
	public static String getTransChannelName(int imagingMode) {
		String xmName = "";
		// Each branch unboxes the Integer constant, so an imagingMode of -1 hits the first
		// inactive mode's branch. getImageTypeNameByIndex(-1) then gives "", leaving just "TL-".
		// Any other unmatched value yields "TL-Brightfield".
		if (imagingMode == ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST) {
			xmName = TRANS_IMAGING_PREFIX + getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST);
		} else if (imagingMode == ImageModeConfig.IMAGE_TYPE_DIC) {
			xmName = TRANS_IMAGING_PREFIX + getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_DIC);
		} else if (imagingMode == ImageModeConfig.IMAGE_TYPE_FLAT_PHASE) {
			xmName = TRANS_IMAGING_PREFIX + getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_FLAT_PHASE);
		} else {
			xmName = TRANS_IMAGING_PREFIX + BRIGHT_FIELD;
		}
		return xmName;
	}

	public static String getImageTypeNameByIndex(int i) {
		if (i >= 0 && i < ACTIVE_IMAGE_MODES.size()) {
			return ACTIVE_IMAGE_MODES.get(i).m_Name;
		} else {
			return "";
		}
	}

	public static boolean isBrightFieldChannelName(String channelName) {
		// Builds each accepted name through getTransChannelName, so the set of matches changes
		// with which modes are active; an inactive mode contributes only "TL-".
		if ((channelName.equalsIgnoreCase(TRANS_IMAGING_PREFIX + BRIGHT_FIELD)) ||
				(channelName.equalsIgnoreCase(getTransChannelName(ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST))) ||
				(channelName.equalsIgnoreCase(getTransChannelName(ImageModeConfig.IMAGE_TYPE_FLAT_PHASE))) ||
				(channelName.equalsIgnoreCase(getTransChannelName(ImageModeConfig.IMAGE_TYPE_DIC)))) {
			return true;
		} else {
			return false;
		}
	}
	
	public static String getImagingModeToolTip(int imagingMode) {
		if (imagingMode >= 0 && imagingMode < ACTIVE_IMAGE_MODES.size()) {
			String toolTip = ACTIVE_IMAGE_MODES.get(imagingMode).m_ToolTip;
		
			// A mode registered with a null or empty tooltip falls back to its display name.
			if ((toolTip == null) || (toolTip.isEmpty())) {
				toolTip = ACTIVE_IMAGE_MODES.get(imagingMode).m_Name;
			}
			
			return toolTip;
		} else {
			return "";
		}
	}
	
	//Internal properties for the ImageModeConfig instances
	private String m_Tag; 
	private String m_Name;
	private String m_ToolTip = "";
	private String m_LicenseCode;
	/**
	 * Compared with app.getClass() by equality in registerImageModes, so a subclass of a listed
	 * application class does not match.
	 */
	private List<Class<?>> m_SupportedInstruments = new ArrayList<Class<?>>();

	private ImageModeConfig(String tag, String name, String toolTip, String licenseCode, Class<?>[] classes) {
		m_Tag = tag;
		m_Name = name;
		m_ToolTip = toolTip;
		m_LicenseCode = licenseCode;
		m_SupportedInstruments.addAll(Arrays.asList(classes));
	}	
	

}
