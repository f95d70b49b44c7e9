/*
 * Holds the objective lens chosen in an acquisition protocol: an integer id and a correction
 * collar setting, plus optical properties copied from the system's lens configuration whenever the
 * id changes. Of this class's methods, only setId writes the name, magnification, aperture,
 * refractive index and focal length of this object, so they keep their defaults until an id is
 * set. Setters record change codes under "Objective Lens" on the owning protocol. Equality and
 * hashing use only the id and the collar, since the other values follow from the id.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.events.EventNotifier;
import com.api.framework.applications.BaseApplication;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.managers.ScanManager;

public class ObjectiveLensInfo extends ProtocolMember implements IProtocolParameter {
	
	// These are configuration parameters for the assigned objective 
	// configured/installed on the system, to which the objective_name refers.
	private String objective_name;
	private double magnification;
	private double numerical_aperture;
	private double refractive_index;
	private double focal_length_mm;
	
	// These are settings configured for the objective in the current protocol or on the system
	private int id;
	/**
	 * setId puts this back to 0.0 whenever the lens changes, and equals compares it exactly with
	 * no tolerance.
	 */
	private double sac_collar_setting;

	public ObjectiveLensInfo(AcquisitionProtocol protocol) {
		super(protocol);

	}

	@Override
	public Object clone() {
		Object O = null;
		ObjectiveLensInfo oli;
		try {
			// super.clone already copies every field, so the assignments below repeat it; the
			// protocol back pointer is shared with the copy, not cloned, so both refer to one
			// protocol.
			oli = (ObjectiveLensInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
		
		oli.id=this.id;
		oli.objective_name = this.objective_name!=null ? new String(this.objective_name) : null ;
		oli.magnification = this.magnification;
		oli.numerical_aperture = this.numerical_aperture;
		oli.refractive_index=this.refractive_index;
		oli.focal_length_mm = this.focal_length_mm;
		oli.sac_collar_setting = this.sac_collar_setting;
		oli.m_Protocol = this.m_Protocol; //Back Pointer
		return oli;
	}
	
	

	public String getObjective_name() {
		return objective_name;
	}



	public double getMagnification() {
		return magnification;
	}



	public double getNumerical_aperture() {
		return numerical_aperture;
	}



	public double getRefractive_index() {
		return refractive_index;
	}



	public double getFocal_length_mm() {
		return focal_length_mm;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		// An unchanged id returns at once, so the collar is not reset and no change is recorded.
		if (this.id != id) {
			this.id = id;
			addChangeCode("id", "Objective Lens"); 
			
			
			//When the id is changed, update the configuration information for the ID
			DeltaVisionObjectiveLensConfigInfo info = BoxerConfigEngine.getSharedInstance().getDeltaVisionObjectiveLensConfigEngine().getDeltaVisionObjectiveLensConfigInfoById(id);
			if (info != null){
				this.focal_length_mm = info.getFocalLength_mm();
				this.refractive_index = info.getRefractiveIndex();
				this.numerical_aperture = info.getNumericalAperture();
				this.magnification = info.getMagnification();
				this.objective_name=info.getDescription();
			} else {
				Debug.warn("Unrecognized lens ID: " + id );
			}
			
			// This reset happens whether or not the lookup succeeded, and no separate change code
			// is recorded for the collar.
			this.sac_collar_setting = 0.0; // Reset to full range

		}
	}
	
	public double getSac_collar() {
		return sac_collar_setting;
	}

	public void setSac_collar(float sac_collar) {
		// Differences of 0.001 or less are ignored: with 0.5 stored, passing 0.5005 differs by
		// 0.0005, so the stored value stays 0.5 and no change is recorded.
		if (Math.abs(this.sac_collar_setting - sac_collar) > 0.001) {
			this.sac_collar_setting = sac_collar;
			addChangeCode("sac_collar_setting", "Objective Lens"); 
		}
		// Listeners are notified on every call, including calls whose value the tolerance ignored.
		EventNotifier.getInstance().notifySacCollarChanged( m_Protocol, this );
	}
	
	
	public boolean allowsConfocalEdgeMode()
	{
		// If the application check fails or the id is -1, the result is false and the scan manager
		// is never asked; otherwise the id is used directly as an index into the scan manager's
		// lens map list.
		if(BaseApplication.isBlueFin() && (this.id!=-1) )
		{
			//Get the lens id map for our currently selected id
			LensIdMap lensIDMap = ScanManager.getSharedInstance().getLensIdMapList().get(this.id);
			return lensIDMap.allowsEdgeConfocal();
		}
		return false;
	}



	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		// The int id is widened to a double and its bits are folded like the collar's, matching
		// equals, which also compares only these two fields.
		temp = Double.doubleToLongBits(id);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(sac_collar_setting);
		result = prime * result + (int) (temp ^ (temp >>> 32));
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
		ObjectiveLensInfo other = (ObjectiveLensInfo) obj;
		if (id != other.id)
			return false;
		if (sac_collar_setting != other.sac_collar_setting)
			return false;
		return true;
	}
	
	
	
}
