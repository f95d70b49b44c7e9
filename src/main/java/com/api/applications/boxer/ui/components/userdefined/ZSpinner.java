package com.api.applications.boxer.ui.components.userdefined;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.ObjectiveEvent;
import com.api.applications.boxer.events.ZEvent;
import com.api.applications.boxer.events.ZStepEvent;
import com.api.applications.boxer.listeners.ObjectiveListener;
import com.api.applications.boxer.listeners.ZListener;
import com.api.applications.boxer.listeners.ZStepListener;
import com.api.applications.boxer.utils.BoxerNumberSpinner;
import com.api.applications.boxer.utils.BoxerSpinnerNumberModel;
import com.api.framework.geometry.Point3D;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A spinner showing the current Z (focus) position in um. Changing its value moves the focus,
 * stepping by the current Z step; focus moves made elsewhere are shown here.
 */
@SuppressWarnings("serial")
public class ZSpinner extends BoxerNumberSpinner implements ChangeListener, ZListener, ZStepListener, ObjectiveListener
{
	public static final String toolTip = "Current Z position in um";

	/**
	 * False while this spinner shows a position reported by the model, so that the change does
	 * not command another move.
	 */
	private boolean m_IsListening = true;

	public ZSpinner()
	{
		double z = NonProtocolModel.getInstance().getZPosition_cc();
		// Uses the current slide and the protocol's lens, or -1 when there is none.
		Point3D range = getZRange_cc(z, ICScanner.getSharedInstance().getSlide(), _currentLensId(), false);

		// Arguments are value, minimum, maximum and step; getZRange_cc returns the value in Z, the
		// minimum in X and the maximum in Y.
		setModel(new BoxerSpinnerNumberModel(range.getZ(), range.getX(), range.getY(), NonProtocolModel.getInstance().getZStep()));
		enforceLimits(true);
		setToolTipText(toolTip);

		addChangeListener(this);
		// The spinner follows Z moves, Z step changes and objective changes made elsewhere.
		EventNotifier.getInstance().addPropertyListener(EventNotifier.Z_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.ZSTEP_PROPERTY, this);
		EventNotifier.getInstance().addPropertyListener(EventNotifier.OBJECTIVE_LENS_PROPERTY, this);
	}

	/**
	 * Returns the Z range allowed for the slide and objective lens, in cc of the lens: X holds
	 * the minimum, Y the maximum and Z the given focus position clipped to that range.
	 *
	 * @param focus_cc the focus position to clip
	 * @param slide the slide (stage) whose Z bounds apply
	 * @param objectiveId the id of the objective lens; an unknown id applies no lens Z shift
	 * @param useCameraPosition when true, the camera's current Z position is clipped instead of
	 *        focus_cc
	 */
	public static Point3D getZRange_cc(double focus_cc, ICSlide slide, int objectiveId, boolean useCameraPosition)
	{
		ICLen lens = ICScanner.getSharedInstance().getICLenList().getLensById(objectiveId);

		double min = slide.getScanBoundMinZ_cc(lens);
		double max = slide.getScanBoundMaxZ_cc(lens);
		// Reversed bounds are swapped, so the clamp below always sees min <= max.
		if (min > max)
		{
			double swap = min;
			min = max;
			max = swap;
		}

		double value = useCameraPosition ? ICScanner.getSharedInstance().getCamera().getCameraPositionZ_cc() : focus_cc;
		// With min -100, max 50 and value 80, the result is 50.
		value = Math.max(min, Math.min(max, value));

		return new Point3D(min, max, value);
	}

	private static int _currentLensId()
	{
		AcquisitionProtocol protocol = ProtocolConfig.getCurrentProtocol();
		if ((protocol != null) && (protocol.getObjectiveLensInfo() != null))
		{
			return protocol.getObjectiveLensInfo().getId();
		}
		// -1 when there is no protocol or it names no objective lens.
		return -1;
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		// Only user edits move the focus; values set by zChange do not.
		if (m_IsListening)
		{
			NonProtocolModel.getInstance().setZPosition_cc(((Number)getValue()).doubleValue());
		}
	}

	@Override
	public void zChange(ZEvent zChangeEvent)
	{
		// finally turns listening back on even if setValue throws, so later user edits still move
		// the focus.
		m_IsListening = false;
		try
		{
			setValue(zChangeEvent.getZ());
		}
		finally
		{
			m_IsListening = true;
		}
	}

	@Override
	public void zstepChange(ZStepEvent zstepEvent)
	{
		((BoxerSpinnerNumberModel)getModel()).setStepSize(zstepEvent.getZStep());
	}

	@Override
	public void objectiveChange(ObjectiveEvent event)
	{
		// The Z range depends on the objective lens
		Point3D range = getZRange_cc(0, ICScanner.getSharedInstance().getSlide(), _currentLensId(), false);
		setMinimum(range.getX());
		setMaximum(range.getY());
	}
}
