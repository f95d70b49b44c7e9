/*
 * Holds the acquisition settings for one imaging channel of a protocol: excitation and emission
 * filters, exposure, laser power, aperture, image mode, z-stack geometry, labels and an optional
 * polychroic. Each setter stores a value only when it differs from the current one, and then calls
 * the inherited addChangeCode with the field name and one or more section names. The static
 * getDefaultWavelength factories read the current lens, scanner filter lists and application
 * config to build a ready-to-use channel. Label and pair-string helpers turn the filter names,
 * name and label into display text, and two static parsers split such "Ex | Em" text back apart.
 * The validation methods check exposure and image-mode rules against the current protocol and
 * application, and report problems through the status display or event notifier.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.components.userdefined.ApertureSpinner;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.ICScannerConstants;
import com.api.icsconnector.data.UserDefinedWavelength;
import com.api.icsconnector.hardware.ICFilterWheel;
import com.api.icsconnector.hardware.ICPolychroicMirror;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

/**
 * Equality and hashing cover the same channel fields, so two channels with identical settings
 * compare equal even if they are separate copies made by clone.
 */
public class Wavelength extends ProtocolMember implements IProtocolParameter {
	
	private String m_EmFilterName = "unknown"; 
	private String m_ExFilterName = "unknown"; 
	private double m_EmFilterWavelength_nm = 0; //the sample emission wavelength of the Filter
	private double m_ExFilterWavelength_nm = 0; //can be different than emission

	/**
	 * Initialised here and again in the constructor, so a channel never starts with a null target
	 * type unless one is set later through setTargetType.
	 */
	private String m_TargetType = TargetType.getDefaultTargetType();
	private double exposure_sec= 0.01;
	private double hwafOffset_um = 0;
	private double focusOffset_um = 0;  //Did some user focusing here in Boxer
	private boolean show;  //allow user to turn off single wavelength

	private String visuals;  //pipe encoded, eg  red visual, 10-bit display, green visual, etc

	private String image_mode_name; // "2D" or "3D", and related modes
	private int image_mode_num;
	private boolean open_aperture;  // or OAI..
	private boolean edge_confocal_mode;

	private int laser_power_pct = 50;
	private int aperture_rows = 1;  // the # of pixel rows or "aperture" size (if open, this will be ignored)
	private double z_section_um = 0;  //# um *measured* for this wavelength above a base level
	/**
	 * Derived from the current lens at construction time, so creating a Wavelength needs
	 * ScanManager to already have a current lens.
	 */
	private double z_step_um = getDefaultZStep_um();
	private int num_z_steps = 3;
	/**
	 * Integer.MAX_VALUE marks "not chosen yet"; getZ_start_index replaces it on first read with a
	 * start index that centres the stack around zero.
	 */
	private int z_start_index = Integer.MAX_VALUE;
	private int num_frames_to_avg = 1;
	private double dof_factor = 8.0;
	private int index;
	private String name;
	private String label;
	private boolean user_defined;
	/**
	 * Optional per-channel polychroic; clone gives each copy its own clone of it.
	 */
	private Polychroic wave_polychroic;
	
	/**
	 * Rounds the lens depth of field up to the next tenth of a micron: a depth of field of 0.83 um
	 * becomes 8.3, ceil gives 9, and the result is about 0.9 um.
	 */
	public static double getDefaultZStep_um() {
		return 0.1 * Math.ceil( (ScanManager.getSharedInstance().getCurrentLens().getDepthOfField_um() * 10.0));
	}
	
	/**
	 * Uses the first entry of each scanner filter list, so both lists must hold at least one name.
	 */
	public static Wavelength getDefaultWavelength(int index) {
		return getDefaultWavelength(index, ICScanner.getSharedInstance().getExFilterNameList().get(0), ICScanner.getSharedInstance().getEmFilterNameList().get(0));
	}
	
	/**
	 * Builds a channel with no owning protocol, applying each default through its setter so the
	 * change-tracking path is the same as for user edits.
	 */
	public static Wavelength getDefaultWavelength(int index, String exFilter, String emFilter) {
		Wavelength w = new Wavelength(null);
		// A null label is ignored by setLabel, so this call leaves the label unset rather than
		// clearing it.
		w.setLabel(null);
		w.setUser_defined(false);
		w.setExFilterName(exFilter);
		w.setExFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(exFilter, true));
		w.setEmFilterName(emFilter);
		w.setEmFilterWavelength_nm(ICFilterWheel.getFilterWavelength_nm(emFilter, false));
		// The emission filter is already set at this point, so setLabel compares against it: with
		// the "UV"/"DAPI" pair the label "DAPI" equals the emission filter and is stored as an
		// empty string.
		if (BaseApplication.getInstance().isBlink()) {
			if(exFilter !=null && emFilter!=null && exFilter.equals("UV") && emFilter.equals("DAPI")) {
				w.setLabel("DAPI");
			}
		} else if (BaseApplication.getInstance().isBlueFin()) {
			if(exFilter !=null && emFilter!=null && exFilter.equals("405") && emFilter.equals("Blue")) {
				w.setLabel("Blue");
			}
		}
		// setTargetType is the only setter here that stores without calling addChangeCode.
		w.setTargetType(TargetType.getDefaultTargetType());
		w.setExposure_sec(.1);
		w.setImageModeName(ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D));
		// The z-section takes the same lens-derived value as the default z-step.
		w.setZ_section(getDefaultZStep_um());
		// Overrides the unset marker so getZ_start_index returns -1 directly: with three steps
		// that is indices -1, 0 and 1.
		w.setZ_start_index(-1);
		w.setNumZ_steps(3);  // keep this odd!
		w.setFramesToAvg(1);
		w.setDOF_Factor(8.0);
		// The index argument of this factory is not used here; every default channel gets index 0.
		w.setIndex(0);
		w.setFocusOffset_um(0.0);
		// Sets the open aperture without the row adjustment, since the row count is set explicitly
		// just below.
		w.setOpenAperture(true);
		w.setEdgeConfocalMode(false);
		
		// the number of rows for an open aperture comes from the application config
		w.setAperture_rows(BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows());
		
		// laser power set point, default to 100%
		w.setLaser_power_pct(100);
		
		// Passing null leaves the field null, which matches the constructor state, so no change
		// code is added.
		w.setWave_polychroic(null);
		return w;
	}

	public static Wavelength getDefaultWavelength() {
		return getDefaultWavelength(-1);
	}
	
	/**
	 * Field-by-field copy after the shallow super.clone, so the copy shares no mutable polychroic
	 * with the original.
	 */
	@Override
	public Object clone() {
		Wavelength that = null;
		try {
			// CloneNotSupportedException is turned into an InternalError, so callers need no
			// checked exception handling.
			that = (Wavelength) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		that.m_EmFilterName = this.m_EmFilterName;
		that.m_ExFilterName = this.m_ExFilterName;
		that.m_EmFilterWavelength_nm = this.m_EmFilterWavelength_nm;
		that.m_ExFilterWavelength_nm = this.m_ExFilterWavelength_nm;
		that.m_TargetType = this.m_TargetType;
		that.exposure_sec = this.exposure_sec;
		that.hwafOffset_um = this.hwafOffset_um;
		that.focusOffset_um = this.focusOffset_um;
		that.show = this.show;
		// Strings are copied with new String when present; null stays null.
		that.visuals = this.visuals != null ? new String(this.visuals) : null;
		that.image_mode_name = this.image_mode_name != null ? new String(this.image_mode_name) : null;
		that.open_aperture = this.open_aperture;
		that.edge_confocal_mode = this.edge_confocal_mode;
		that.laser_power_pct = this.laser_power_pct;
		that.aperture_rows = this.aperture_rows;
		that.z_section_um = this.z_section_um;
		that.z_step_um = this.z_step_um;
		that.num_z_steps = this.num_z_steps;
		that.z_start_index = this.z_start_index;
		that.num_frames_to_avg = this.num_frames_to_avg;
		that.dof_factor = this.dof_factor;
		that.index = this.index;
		that.name = this.name != null ? new String(this.name) : null;
		that.label = this.label != null ? new String(this.label) : null;
		that.user_defined = this.user_defined;
		// The polychroic is cloned rather than shared, so edits to one channel's polychroic do not
		// reach the other copy.
		that.wave_polychroic = this.wave_polychroic != null ? (Polychroic) this.wave_polychroic.clone() : null;
		return that;
	}

	/**
	 * The parent protocol may be null, as in getDefaultWavelength; the assignments below reset the
	 * same fields the initialisers already set.
	 */
	public Wavelength(AcquisitionProtocol p) {
		super(p);		
		m_EmFilterName = "unknown";
		m_ExFilterName = "unknown";
		m_EmFilterWavelength_nm = 0;
		m_ExFilterWavelength_nm = 0;
		m_TargetType = TargetType.getDefaultTargetType();
		exposure_sec = 0.01;
		hwafOffset_um = 0;
		focusOffset_um = 0;
		// A new channel starts hidden and with a closed aperture; getDefaultWavelength switches
		// the aperture to open.
		show = false;
		visuals = null;
		open_aperture = false;
		edge_confocal_mode = false;
	}

	public Polychroic getWave_polychroic() {
		return wave_polychroic;
	}

	/**
	 * Uses the polychroic's equals to decide whether the value changed; switching from a non-null
	 * value to null also counts as a change.
	 */
	public void setWave_polychroic(Polychroic wave_polychroic) {
		if( ( (this.wave_polychroic == null) && (wave_polychroic != null) ) ||
			   ( (this.wave_polychroic != null) && (!this.wave_polychroic.equals(wave_polychroic)) ) ) {
			this.wave_polychroic = wave_polychroic;
			addChangeCode("wave_polychroic", "Channel Settings");
		}
	}

	public boolean isUser_defined() {
		return user_defined;
	}

	public void setUser_defined(boolean user_defined) {
		if(this.user_defined != user_defined) {
			this.user_defined = user_defined;
			addChangeCode("user_defined", "Channel Settings");
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Null and non-null are handled separately so that a null name never has equals called on it.
	 */
	public void setName(String name) {
		if( ( (this.name == null) && (name != null) ) ||
			( (this.name != null) && (!this.name.equals(name)) ) ) {
			this.name = name;
			addChangeCode("name", "Channel Settings");
		}
	}
	
	// should we show a wavelength label?
	public boolean hasLabel() {
		// A label that just repeats the emission filter name counts as no label, matching what
		// setLabel stores for that case.
		return this.label != null && !label.isEmpty() && !label.equals(m_EmFilterName);
	}
	
	/**
	 * True when either the label or the name is non-empty and differs from the emission filter
	 * name; wavelengthPairAsStrings1 uses this to decide whether to append a bracketed label.
	 */
	public boolean hasUserDefinedName() {
		return (this.label != null && !label.isEmpty() && !label.equals(m_EmFilterName))
				|| (this.name != null && !this.name.isEmpty() && !this.name.equals(m_EmFilterName));
	}


	// returns the user defined label, if any.
	public String getLabel(boolean validate) {
		// validate means, by default return the user label string, if there is one
		// otherwise, fall back to name
		if(!validate) {
			// Without validation the raw field comes back, which may be null or the empty string
			// setLabel stores for a redundant label.
			return label;
		}
		// Fallback order is label, then name, then the trimmed excitation filter name; empty
		// strings are skipped like nulls.
		if(label != null && !label.isEmpty()) {
			return label;
		} else
			if(name != null && !name.isEmpty()) {
				return name;
		} else {
			// The last fallback uses the excitation filter, whereas getLabel_Em falls back to the
			// emission filter.
			return this.getExFilterName().trim();
		}
	}
	
	// returns the best label to use
	public String getLabel() {
		return getLabel(true);
	}
	
	// returns the user label or name if set, otherwise the EM filter name
	// (or the EX filter name for Brightfield)
	public String getLabel_Em() {
		// Same label-then-name order as getLabel, but the last fallback is the emission filter.
		if(this.label != null && !label.isEmpty()) {
			return this.label;
		}
		if(name != null && !name.isEmpty()) {
			return name;
		}

		// For Brightfield the excitation filter name is used instead, so such a channel is shown
		// as "Brightfield".
		if(this.getExFilterName().equals("Brightfield")) {
			return this.getExFilterName().trim();
		}
		return this.getEmFilterName().trim();
	}

	public void setLabel(String label) {
		// A null label is ignored, so a label can only be cleared by passing a value that the
		// rules below turn into an empty string.
		if(label == null) return;
		// A label equal to the name, or to the trimmed emission filter name, is stored as an empty
		// string so the getters fall back to those values; for example, with emission filter
		// "Blue", setLabel("Blue") stores "".
		if( ( (this.label == null) ) ||
			   ( (this.label != null) && !this.label.equals(label) ) ) {
			// give preference to name, or use default (primary emission)
			if( (label != null && name != null) && (label.equals(name)) ) label = "";
			if( (getEmFilterName() != null) && (label.equals(getEmFilterName().trim())) ) label = "";
			this.label = label;
			addChangeCode("label", "Channel Settings");
		}
	}

	public String getExFilterName() {
		return m_ExFilterName;
	}

	public void setExFilterName(String filterName) {
		// Null filter names are ignored, so the field keeps its previous value, starting from
		// "unknown".
		if(filterName == null) return;
		if( (this.m_ExFilterName == null) || 
			   ( (this.m_ExFilterName != null) && !this.m_ExFilterName.equals(filterName) ) ) {
			this.m_ExFilterName = filterName;
			addChangeCode("m_ExFilterName", "Channel Settings");
		}
	}

	public double getExFilterWavelength_nm() {
		return m_ExFilterWavelength_nm;
	}

	public void setExFilterWavelength_nm(double emWavelength_nm) {
		if(this.m_ExFilterWavelength_nm != emWavelength_nm) {
			this.m_ExFilterWavelength_nm = emWavelength_nm;
			addChangeCode("m_ExFilterWavelength_nm", "Channel Settings");
		}
	}

	public String getEmFilterName() {
		return m_EmFilterName;
	}

	public void setEmFilterName(String filterName) {
		if(filterName == null) return;
		if( (this.m_EmFilterName == null) || 
			   ( (this.m_EmFilterName != null) && !this.m_EmFilterName.equals(filterName) ) ) {
			this.m_EmFilterName = filterName;
			addChangeCode("m_EmFilterName", "Channel Settings");
		}
	}

	public String getTargetType() {
		return m_TargetType;
	}

	/**
	 * Stores without comparing and without calling addChangeCode.
	 */
	public void setTargetType(String targetType) {
		this.m_TargetType = targetType;
	}

	public double getEmFilterWavelength_nm() {
		return m_EmFilterWavelength_nm;
	}

	public void setEmFilterWavelength_nm(double emWavelength_nm) {
		if(this.m_EmFilterWavelength_nm != emWavelength_nm) {
			this.m_EmFilterWavelength_nm = emWavelength_nm;
			addChangeCode("m_ExFilterWavelength_nm", "Channel Settings");
		}
	}


	
	public double getExposure_sec() {
		return exposure_sec;
	}

	/**
	 * Exposure changes are reported under both the channel and the focus sections, since both use
	 * this value.
	 */
	public void setExposure_sec(double exposure_sec) {
		if(this.exposure_sec != exposure_sec) {
			this.exposure_sec = exposure_sec;
			addChangeCode("exposure_sec", "Channel Settings", "Focus Options");
		}
	}

	public double getHwafOffset_um() {
		return hwafOffset_um;
	}

	public void setHwafOffset_um(double hwafOffset_um) {
		if(this.hwafOffset_um != hwafOffset_um ) {  //allow back to 0
			this.hwafOffset_um = hwafOffset_um;
			addChangeCode("hwafOffset_um", "Channel Settings");
		}
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		if(this.show != show ) {
			this.show = show;
			addChangeCode("show", "Channel Settings");
		}
	}

	public String getVisuals() {
		return visuals;
	}

	public void setVisuals(String visuals) {
		//currently , this is a pipe-concatenated string of cg settings
		if( ( (this.visuals == null) && (visuals != null) ) ||
			( (this.visuals != null) && (!this.visuals.equals(visuals)) ) ) {
			this.visuals = visuals;
			addChangeCode("visuals", "Channel Settings");
		}
	}

	public String getImageModeName() {
		return image_mode_name;
	}

	public void setImageModeName(String image_mode_name) {
		if( ( (this.image_mode_name == null) && (image_mode_name != null) ) ||
				( (this.image_mode_name != null) && (!this.image_mode_name.equals(image_mode_name)) ) ) {
			this.image_mode_name = image_mode_name;
			addChangeCode("image_mode_name", "Channel Settings");
		}
	}

	public boolean getOpenAperture() {
		return open_aperture;
	}

	public void setOpenAperture(boolean openAperture) {
		// The one-argument form never adjusts aperture rows or edge mode.
		setOpenAperture(openAperture, false);
	}
 	
	/**
	 * Side effects run only when the open state really changes and adjustAperture is true.
	 */
	public void setOpenAperture(boolean open_aperture, boolean adjustAperture) {
		if(this.open_aperture != open_aperture ) {  
			this.open_aperture = open_aperture;
			addChangeCode("open_aperture", "Channel Settings");
			if(adjustAperture) {
				// Closing the aperture: the row count is changed only while it still equals the
				// configured open-aperture row count, so a row count the user already chose is
				// kept.
				if(!open_aperture) {
					if( getAperture_rows() == BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo().getOpenApertureNumRows() ) {
						// still at the open aperture row count, so switch to a confocal row count
						String exFilter = getExFilterName();
						// The field was already set to false above, so getOpenAperture() passes
						// false here; rows are derived from the excitation filter with 3.0 as the
						// third argument.
						setAperture_rows(ApertureSpinner.apertureToRows(getOpenAperture(), exFilter, Double.valueOf(3.0)));
					}
				} else {
					// turn off confocal (edge) mode if it is on
					setEdgeConfocalMode(false);
				}
			}
		}
	}
	
	
	// certain conditions can override whether or not we allow the user to choose edge (Nipkow) confocal mode for
	// a particular wavelength 
	public boolean allowsEdgeConfocalMode() {
		// Edge mode needs a current protocol whose objective lens info exists and allows confocal
		// edge mode, and the application must be BlueFin or Blink; failing any of these gives
		// false.
		if( (ProtocolConfig.getCurrentProtocol() == null) || 
				(ProtocolConfig.getCurrentProtocol().getObjectiveLensInfo() == null) ||
				(!ProtocolConfig.getCurrentProtocol().getObjectiveLensInfo().allowsConfocalEdgeMode()) ) {
			return false;
		}
		
		// edge mode only works with BlueFin and Blink
		if( !BaseApplication.isBlueFin() && !BaseApplication.isBlink() ) {
			return false;
		}
		
		return true;
	}

	public boolean getEdgeConfocalMode() {
		// The stored flag is kept while edge mode is not allowed, so it shows again once the
		// conditions permit.
		if( !allowsEdgeConfocalMode() ) {
			// report edge mode as off if it is not allowed
			return false;
		}
		return edge_confocal_mode;
	}

	public void setEdgeConfocalMode(boolean edgeConfocalMode) {
		if(this.edge_confocal_mode != edgeConfocalMode ) {  
			this.edge_confocal_mode = edgeConfocalMode;
			addChangeCode("edge_confocal_mode", "Channel Settings");
		}
	}

	
	public int getLaser_power_pct() {
		return laser_power_pct;
	}

	/**
	 * The new value is compared before clamping, then clamped to 0–100: for example -5 is stored
	 * as 0 and 150 as 100.
	 */
	public void setLaser_power_pct(int laser_power_pct) {
		if(this.laser_power_pct != laser_power_pct) {
			if(laser_power_pct < 0) {
				laser_power_pct = 0;
			} else if(laser_power_pct > 100) {
				laser_power_pct = 100;
			}
			this.laser_power_pct = laser_power_pct;
			addChangeCode("laser_power_pct", "Channel Settings", "Focus Options");
		}
	}
	
	public int getAperture_rows() {
		return aperture_rows;
	}

	public void setAperture_rows(int aperture_rows) {
		if(this.aperture_rows != aperture_rows) {
			this.aperture_rows = aperture_rows;
			addChangeCode("aperture_rows", "Channel Settings", "Focus Options");
		}
	}

	public double getZ_section_um() {
		return z_section_um;
	}


	/**
	 * The setter name has no _um suffix, unlike the getter and the field.
	 */
	public void setZ_section(double z_section_um) {
		if(this.z_section_um != z_section_um) {
			this.z_section_um = z_section_um;
			addChangeCode("z_section_um", "Channel Settings");
		}
	}

	public double getZ_step_um() {
		return z_step_um;
	}

	public void setZ_step_um(double z_step_um) {
		if(this.z_step_um != z_step_um) {
			this.z_step_um = z_step_um;
			addChangeCode("z_step_um", "Channel Settings", "Z-Stack Setup");
		}
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		if(this.index != index) {
			this.index = index;
			addChangeCode("index", "Channel Settings");
		}
	}

	// returns the stored number of z-steps without checking the image mode
	public int getNumZ_steps() {
		return getNumZ_steps(false);
	}

	/**
	 * With checkImageMode true, any mode other than 3D or 3D deconvolution reports a single
	 * z-step, whatever value is stored.
	 */
	public int getNumZ_steps(boolean checkImageMode) {
		// convenience method to check image mode since the UI form allows it to be set even with 3D is on 2D
		// checking here will help keep from sending out invalid values
		if( checkImageMode && 
			!(ImageModeConfig.isMatchingAndValid(getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D)
			|| ImageModeConfig.isMatchingAndValid(getImageModeName(), ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION) )) {
			return 1;
		}
		return this.num_z_steps;
	}

	public void setNumZ_steps(int num_z_steps) {
		if(this.num_z_steps != num_z_steps) {
			this.num_z_steps = num_z_steps;
			addChangeCode("num_z_steps", "Channel Settings", "Z-Stack Setup");
		}
	}

	public int getZ_start_index() {
		// The first read after construction, or after the marker is set again, fixes the start
		// index with no change code; later changes to num_z_steps do not move it.
		if(this.z_start_index == Integer.MAX_VALUE) {
			// Java integer division truncates toward zero: three steps give -1, so the stack runs
			// -1, 0, 1; four steps give -2, so it runs -2 to 1.
			z_start_index = (-num_z_steps/2);
		}
		return z_start_index;
	}

	public void setZ_start_index(int z_start_index) {
		if(this.z_start_index != z_start_index) {
			this.z_start_index = z_start_index;
			addChangeCode("z_start_index", "Channel Settings", "Z-Stack Setup");
		}
	}	
	
	public double getDOF_Factor() {
		return dof_factor;
	}

	public void setDOF_Factor(double dofFactor) {
		if(this.dof_factor != dofFactor) {
			this.dof_factor = dofFactor;
			addChangeCode("dof_factor", "Channel Settings");
		}
	}

	
	public int getFramesToAvg() {
		return num_frames_to_avg;
	}

	public void setFramesToAvg(int num_frames_to_avg) {
		if(this.num_frames_to_avg != num_frames_to_avg) {
			this.num_frames_to_avg = num_frames_to_avg;
			addChangeCode("num_frames_to_avg", "Channel Settings");
		}
	}
	
	public double getFocusOffset_um() {
		return focusOffset_um;
	}

	public void setFocusOffset_um(double focusOffset_um) {
		if(this.focusOffset_um != focusOffset_um) {
			this.focusOffset_um = focusOffset_um;
			addChangeCode("focusOffset_um", "Focus Options");
		}
	}
	
	
	// returns the new value if not in valid range
	public Double validateExposure(Double proposedExposure) {
		// Does not change the channel; only the returned value is adjusted, and proposedExposure
		// must be non-null in 2.5D mode because the comparison unboxes it.
		Double returnExposure = proposedExposure;
	
		// a 2.5D (OAI) scan needs at least the minimum OAI exposure time; adjust and warn the user
		if(ImageModeConfig.isMatchingAndValid(this.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D) &&
		   proposedExposure < ICScannerConstants.MIN_EXPOSURE_TIME_FOR_OAI_SCAN_SEC) {
				// Shown in the status area and written to the debug log before the minimum is
				// returned.
				String msg = "The exposure time for 2.5-D imaging should not be less than " + ICScannerConstants.MIN_EXPOSURE_TIME_FOR_OAI_SCAN_SEC 
						+ " secs. The exposure time has been adjusted.";
				BoxerAppWindow.getSharedInstance().displayStatus("2.5D imaging", msg);
				Debug.warn( this, msg );
				returnExposure = ICScannerConstants.MIN_EXPOSURE_TIME_FOR_OAI_SCAN_SEC;
		}
		return returnExposure;
	}
	

	//returns true if a change was made
	public boolean validateExposure() {

		// Unlike the overload above, this version writes the corrected exposure back through
		// setExposure_sec, which also adds a change code.
		boolean changeMade = false;
		String title = "2.5D imaging";
		String message;
		// a 2.5D (OAI) scan needs at least the minimum OAI exposure time; adjust and warn the user
		if(ImageModeConfig.isMatchingAndValid(this.getImageModeName(), ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D) &&
				this.getExposure_sec() < ICScannerConstants.MIN_EXPOSURE_TIME_FOR_OAI_SCAN_SEC) {
			message = "The exposure time for 2.5-D imaging should not be less than " + ICScannerConstants.MIN_EXPOSURE_TIME_FOR_OAI_SCAN_SEC 
					+ " secs. The exposure time has been adjusted.";
			BoxerAppWindow.getSharedInstance().displayStatus(title, message);
			Debug.warn( this, message );

			// The exposure is raised exactly to the 2.5D minimum, not by a margin.
			setExposure_sec(ICScannerConstants.MIN_EXPOSURE_TIME_FOR_OAI_SCAN_SEC);
			changeMade = true;
		}
		return changeMade;
	}

	/**
	 * Returns "Ex | Em" unless both filter names are non-empty; for example "405" and "Blue" give
	 * "405 | Blue".
	 */
	public String wavelengthPairAsStrings() {
		String pairName = "Ex | Em";
		String exStr = null;
		String emStr = null;
		String userName = null;
		if(getExFilterName() != null && getExFilterName().length() > 0) {
			exStr = getExFilterName().trim();
		}
		if(getEmFilterName() != null && getEmFilterName().length() > 0) {
			emStr = getEmFilterName().trim();
		}
		// For a user-defined channel the name replaces the excitation part; if that name is null,
		// the excitation name is used.
		if(this.isUser_defined()) {
			userName = getName();
		}
		if(exStr != null && emStr != null) {
			if(userName != null){
				pairName = userName + " | " + emStr;
			} else {
				pairName = exStr + " | " + emStr;
			}
		}
		return pairName;
	}

	
	/**
	 * Inverse of the bracketed pair format: "405 | Blue (Nuclei)" has the bar at 4 and the bracket
	 * at 11, so text 5–10 is taken and trimmed to "Blue".
	 */
	public static String getEmFilterFromWavelengthPair(String pairName) {
		int barIdx = pairName.indexOf("|");
		int labelIndex = pairName.indexOf("(");
		String pair = "";
		if(barIdx >= 0) { 
			// A bracket before the bar is ignored, and without a bar the result is an empty
			// string.
			if(labelIndex > 0 && labelIndex > barIdx) {
				pair = pairName.substring(barIdx+1, labelIndex);
			} else {
				pair = pairName.substring(barIdx+1);
			}
		}
		return pair.trim();
	}

	public static String getExFilterFromWavelengthPair(String pairName) {
		String pair = "";
		int barIdx = pairName.indexOf("|");
		// Expects a space before the bar: "UV | DAPI" has the bar at 3, so characters 0–1 are
		// kept, giving "UV"; a bar at position 0 gives an empty string.
		if(barIdx > 0) {
			pair = pairName.substring(0, barIdx-1);
		}
		return pair.trim();
	}
	

	// returns the "Ex | Em" pair, including the label
	public String wavelengthPairAsStrings1() {
		return wavelengthPairAsStrings1(true);
	}
	
	// always returns "Ex | Em" format, followed by " (Label)" if requested and a user defined name exists
	public String wavelengthPairAsStrings1(boolean showLabel) {
		// Unlike wavelengthPairAsStrings, this always uses the excitation filter name and never
		// the user-defined name.
		String pairName = "Ex | Em";
		String exStr = null;
		String emStr = null;
		
		if(getExFilterName() != null && getExFilterName().length() > 0) {
			exStr = getExFilterName().trim();
		}
		if(getEmFilterName() != null && getEmFilterName().length() > 0) {
			emStr = getEmFilterName().trim();
		}
		if(exStr != null && emStr != null) {
				pairName = exStr + " | " + emStr;
		}
		// The bracketed text comes from getLabel_Em, so it is the label if set and otherwise the
		// name.
		if(showLabel && this.hasUserDefinedName()) {
			pairName = pairName + " (" + this.getLabel_Em() + ")";
		}
		return pairName;
	}
	
	
	/**
	 * Mixes in every field that equals compares, in a fixed order; changing one of those field
	 * lists without the other breaks the hashCode contract.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (open_aperture ? 1231 : 1237);
		result = prime * result + (edge_confocal_mode ? 1231 : 1237);
		result = prime * result + ((m_ExFilterName == null) ? 0 : m_ExFilterName.hashCode());
		result = prime * result + ((m_EmFilterName == null) ? 0 : m_EmFilterName.hashCode());
		result = prime * result + ((m_TargetType == null) ? 0 : m_TargetType.hashCode());
		long temp;
		temp = Double.doubleToLongBits(m_ExFilterWavelength_nm);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(m_EmFilterWavelength_nm);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(exposure_sec);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(focusOffset_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(hwafOffset_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((image_mode_name == null) ? 0 : image_mode_name.hashCode());
		// Integer fields are widened to double before hashing, which still gives equal hashes for
		// equal ints.
		temp = Double.doubleToLongBits(index);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(laser_power_pct);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + (show ? 1231 : 1237);
		temp = Double.doubleToLongBits(aperture_rows);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + (user_defined ? 1231 : 1237);
		result = prime * result + ((visuals == null) ? 0 : visuals.hashCode());
		result = prime * result + ((wave_polychroic == null) ? 0 : wave_polychroic.hashCode());
		temp = Double.doubleToLongBits(z_section_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(num_z_steps);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(z_start_index);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(z_step_um);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(num_frames_to_avg);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(dof_factor);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	/**
	 * Compares fields of this class only; nothing from ProtocolMember, including the owning
	 * protocol, takes part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so a subclass instance is never equal to a plain
		// Wavelength.
		if (getClass() != obj.getClass())
			return false;
		Wavelength other = (Wavelength) obj;
		if (open_aperture != other.open_aperture)
			return false;
		if (edge_confocal_mode != other.edge_confocal_mode)
			return false;
		if (m_EmFilterName == null) {
			if (other.m_EmFilterName != null)
				return false;
		} else if (!m_EmFilterName.equals(other.m_EmFilterName))
			return false;
		if (m_ExFilterName == null) {
			if (other.m_ExFilterName != null)
				return false;
		} else if (!m_ExFilterName.equals(other.m_ExFilterName))
			return false;
		if (m_EmFilterWavelength_nm != other.m_EmFilterWavelength_nm)
			return false;
		if (m_ExFilterWavelength_nm != other.m_ExFilterWavelength_nm)
			return false;
		if (!m_TargetType.equals(other.m_TargetType))
			return false;
		if (exposure_sec != other.exposure_sec)
			return false;
		if (focusOffset_um != other.focusOffset_um)
			return false;
		if (hwafOffset_um != other.hwafOffset_um)
			return false;
		if (image_mode_name == null) {
			if (other.image_mode_name != null)
				return false;
		} else if (!image_mode_name.equals(other.image_mode_name))
			return false;
		if (index != other.index)
			return false;
		if (laser_power_pct != other.laser_power_pct)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (show != other.show)
			return false;
		if (aperture_rows != other.aperture_rows)
			return false;
		if (user_defined != other.user_defined)
			return false;
		if (visuals == null) {
			if (other.visuals != null)
				return false;
		} else if (!visuals.equals(other.visuals))
			return false;
		if (wave_polychroic == null) {
			if (other.wave_polychroic != null)
				return false;
		} else if (!wave_polychroic.equals(other.wave_polychroic))
			return false;
		if (z_section_um != other.z_section_um)
			return false;
		if (num_z_steps != other.num_z_steps)
			return false;
		if (z_start_index != other.z_start_index)
			return false;
		if (z_step_um != other.z_step_um)
			return false;
		if (num_frames_to_avg != other.num_frames_to_avg)
			return false;
		if (dof_factor != other.dof_factor)
			return false;
		return true;
	}
	
	/**
	 * Anything that is not 3D or 3D deconvolution counts as 2D, including 2.5D, max-intensity and
	 * a null mode name.
	 */
	public boolean is2D() {
		return (!is3D());
	}
	
	/**
	 * Same mode test as getNumZ_steps(true) uses to decide whether more than one z-step is sent.
	 */
	public boolean is3D() {
		String imageMode = getImageModeName();
		return (ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_3D)
				|| ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION));
	}
	
	/**
	 * Adds max-intensity projection to the 3D modes, since it is also built from a z-stack.
	 */
	public boolean is3DorProjection() {
		String imageMode = getImageModeName();
		return (ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_3D)
				|| ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION)
				|| ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY));
	}
	

	// verify the particular image mode is valid in this context
	// Brightfield imaging modes require Brightfield illumination
	public static boolean isImagingModeValid(String imageMode, Wavelength w) {
		// if user chose a Brightfield imaging mode, the wavelength must be Brightfield
		if(ImageModeConfig.isBrightFieldImagingMode(imageMode)) {
			// An excitation filter named "Brightfield" passes at once; a null excitation filter
			// skips the Brightfield check.
			String exFilter = w.getExFilterName();
			if(exFilter!= null && !exFilter.equals("Brightfield") ) {
				
				ICPolychroicMirror polychroic = null;
				// A polychroic is looked up only when the application has a polychroic changer,
				// and that lookup needs a current protocol with a polychroic set.
				if(BaseApplication.getInstance().hasPolychroicChanger()) {
					Polychroic proCurrentPolychroic = ProtocolConfig.getCurrentProtocol().getPolychroic();
					polychroic = ICScanner.getSharedInstance().getICPolychroicMirrorList().getPolychroicMirrorByName(proCurrentPolychroic.getId());
				}
				
				// verify this is actually Brightfield by the exfilter name 
				// this is determined by the user defined wavelengths
				UserDefinedWavelength udw = BoxerConfigEngine.getSharedInstance().getUserDefinedWavelengthConfigInfo().getUserDefinedWavelengthByExFilterName(exFilter, polychroic);
				// A user-defined wavelength found for this excitation filter only counts if its
				// own excitation filter name is "Brightfield"; otherwise the user is notified and
				// the mode is refused.
				if(udw == null || !udw.getExFilterName().equals("Brightfield")) {
					// issue a notice to the user that this mode needs Brightfield
					String msg = imageMode + " imaging only works with Brightfield illumination";
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Invalid imaging mode", msg);
					return false;
				}
			}
		}

		// deconvolution and signal max modes are not allowed together with Review Scan analysis
		boolean deconv2D = ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION );
		boolean signalStack = ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX ); 
		if( deconv2D || signalStack ) {
			// Either mode is refused when the current protocol's review scan uses scan analysis;
			// this check needs a current protocol with a review scan protocol.
			if(ProtocolConfig.getCurrentProtocol().getReviewScanProtocol().isUseScanAnalysis()) {
				EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Invalid imaging mode", 
					"Advanced 2D and 3D Deconvolution are not allowed with Review Scan analysis (see \"Analyze Scan Results\")");
				return false;
			}
		}
			
		return true;
	}

	
}
