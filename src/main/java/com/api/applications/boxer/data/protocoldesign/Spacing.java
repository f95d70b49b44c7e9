/*
 * Holds the field spacing of a protocol: an x spacing, a y spacing and a spacing percentage. The
 * percentage starts at the UNUSED_SPACING marker, and x and y start at 0. The x and y setters
 * round their input to two decimals with BoxerUtil.round before comparing. On a real change, each
 * setter records a change code in "Fields" and tells the EventNotifier that the plate map changed,
 * with a separate reason for each field. equals compares all three doubles by bit pattern.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;
import com.api.applications.boxer.utils.BoxerUtil;

public class Spacing extends ProtocolMember implements IProtocolParameter
{

    /**
     * The most negative finite double, used to mark that no percentage has been set; any other
     * value compares unequal to it, so the first real percentage always records a change.
     */
    public final static double UNUSED_SPACING = -Double.MAX_VALUE;

    private double             spacing_percentage;
    private double             spacing_x;
    private double             spacing_y;

    public Spacing(AcquisitionProtocol protocol)
    {
        super(protocol);
        this.spacing_percentage = UNUSED_SPACING;
        this.spacing_x = 0.0;
        this.spacing_y = 0.0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Spacing other = (Spacing) obj;
        if (Double.doubleToLongBits(spacing_percentage) != Double.doubleToLongBits(other.spacing_percentage))
            return false;
        if (Double.doubleToLongBits(spacing_x) != Double.doubleToLongBits(other.spacing_x))
            return false;
        if (Double.doubleToLongBits(spacing_y) != Double.doubleToLongBits(other.spacing_y))
            return false;
        return true;
    }

    @Override
    public Object clone()
    {
        Object cloned_obj = null;

        try
        {
            // since there are no references, a shallow copy suffices
            cloned_obj = super.clone();

            Spacing obj = (Spacing) cloned_obj;
            obj.spacing_percentage = this.spacing_percentage;
            obj.spacing_x = this.spacing_x;
            obj.spacing_y = this.spacing_y;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }

        return cloned_obj;
    }

    public double getSpacing_x()
    {
        return spacing_x;
    }

    public void setSpacing_x(double spacing_x)
    {
        // The stored value is compared with the rounded input, not the raw one, so an input that
        // rounds to the stored value records nothing and raises no event.
        double modifiedSpacing = BoxerUtil.round(spacing_x, 2);
        if (this.spacing_x != modifiedSpacing)
        {
            // The rounded value is what gets stored, so getSpacing_x returns the rounded value,
            // never the raw argument.
            this.spacing_x = modifiedSpacing;
            this.addChangeCode("spacing_x", "Fields");
            EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.FIELD_SPACING_X_CHANGED);
        }
    }

    public double getSpacing_y()
    {
        return spacing_y;
    }

    public void setSpacing_y(double spacing_y)
    {
        double modifiedSpacing = BoxerUtil.round(spacing_y, 2);
        if (this.spacing_y != modifiedSpacing)
        {
            this.spacing_y = modifiedSpacing;
            this.addChangeCode("spacing_y", "Fields");
            EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.FIELD_SPACING_Y_CHANGED);
        }
    }

    public void setSpacing_percentage(double spacing_percentage)
    {
        // There is no rounding here, unlike for x and y; passing UNUSED_SPACING again sets the
        // marker back and still records a change and raises an event.
        if (this.spacing_percentage != spacing_percentage)
        {
            this.spacing_percentage = spacing_percentage;
            this.addChangeCode("spacing_percentage", "Fields");
            EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.FIELD_SPACING_OVERLAP_CHANGED);
        }
    }

    public double getSpacing_percentage()
    {
        return spacing_percentage;
    }

}
