package com.api.applications.boxer.ui.components.userdefined;

import static org.junit.Assert.assertEquals;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ObjectiveLensInfo;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.ui.TestImagerApplication;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.icsconnector.hardware.ICScanner;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;

/**
 * The Z spinner of the plate viewer's tool bar, with the application connected to the emulator.
 */
public class ZSpinnerTest
{
	/**
	 * A JUnit class rule is set up once for all tests of the class.
	 */
	@ClassRule
	public static final TestRule INSTRUMENT = TestImagerApplication.connectedInstrument();

	/** The arrow moves Z by the Z step set after the spinner was made. */
	@Test
	public void arrowStepsByTheCurrentZStep()
	{
		// The step changes after construction, so the spinner must read it at each press: z + 5,
		// not z + 1.
		NonProtocolModel.getInstance().setZStep(1);
		ZSpinner spinner = new ZSpinner();
		NonProtocolModel.getInstance().setZStep(5);

		double z = ((Number)spinner.getValue()).doubleValue();
		assertEquals(z + 5, ((Number)((BoxerSpinnerNumberModel)spinner.getModel()).getNextValue()).doubleValue(), 1e-9);
	}

	/** The Z range follows the objective lens of the current protocol (the emulator's lens 12110 is shifted in Z). */
	@Test
	public void rangeFollowsTheObjective()
	{
		AcquisitionProtocol previous = ProtocolConfig.getCurrentProtocol();
		// A fresh protocol is made current, so the lens change does not touch the shared one;
		// finally restores the previous one.
		AcquisitionProtocol protocol = new AcquisitionProtocol(true);
		ProtocolConfig.setCurrentProtocol(protocol);
		try
		{
			// Made before the lens is set, so the range must follow a later change.
			ZSpinner spinner = new ZSpinner();
			ObjectiveLensInfo lens = new ObjectiveLensInfo(protocol);
			lens.setId(12110);
			protocol.setObjectiveLensInfo(lens);

			// getZRange_cc gives the minimum as x and the maximum as y.
			assertEquals(ZSpinner.getZRange_cc(0, ICScanner.getSharedInstance().getSlide(), 12110, false).getX(), ((Number)spinner.getMinimum()).doubleValue(), 1e-9);
			assertEquals(ZSpinner.getZRange_cc(0, ICScanner.getSharedInstance().getSlide(), 12110, false).getY(), ((Number)spinner.getMaximum()).doubleValue(), 1e-9);
		}
		finally
		{
			// setCurrentProtocol is never called with null; with no previous protocol, this test's
			// one stays current.
			if (previous != null)
			{
				ProtocolConfig.setCurrentProtocol(previous);
			}
		}
	}
}
