package com.api.scripting.impl_p;

import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICLen;
import com.api.scripting.IJyObjective;

/**
 * Script view of an objective lens from either hardware or protocol data.
 */
public class JyObjective implements IJyObjective {
	private ObjectiveLensInfo m_Objective;

	// Methods

	public JyObjective(ICLen objective) {
		// Only the id is copied from the hardware lens; setId takes the name, magnification and
		// aperture for that id from the objective lens configuration.
		m_Objective = new ObjectiveLensInfo(null);

		m_Objective.setId(objective.getId());
	}

	public JyObjective(ObjectiveLensInfo objective) {
		m_Objective = objective;
	}

	// API

	@Override
	public String getName() {
		return m_Objective.getObjective_name();
	}

	@Override
	public double getMagnification() {
		return m_Objective.getMagnification();
	}

	@Override
	public double getNumericalAperture() {
		return m_Objective.getNumerical_aperture();
	}

	@Override
	public void print(int tab) {
		Debug.info("<Objective Name=\"" + getName() + "\" Magnification=\"" + getMagnification() + "\" NumericalAperture=\"" + String.format("%.2f", getNumericalAperture()) + "\"/>");
	}
}
