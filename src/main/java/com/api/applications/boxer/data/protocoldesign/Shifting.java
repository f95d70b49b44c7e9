/*
 * Keeps the x and y shift of a protocol's fields as floats, both starting at 0. A setter acts only
 * when the new value differs from the stored one. It stores the value, records a change code in
 * the "Fields" group, and then tells the shared EventNotifier that the protocol's plate map
 * changed, with reason FIELD_SHIFT_CHANGED. equals and hashCode compare both floats by their bit
 * patterns.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.PlateMapEvent;

public class Shifting extends ProtocolMember implements IProtocolParameter
{
    private float shift_x = 0.0f;
    private float shift_y = 0.0f;

    public Shifting(AcquisitionProtocol protocol)
    {
        super(protocol);
    }

    @Override
    public Object clone()
    {
        Object cloned_obj = null;

        try
        {
            // The two float assignments that follow repeat what super.clone already copied.
            cloned_obj = super.clone();
            Shifting obj = (Shifting) cloned_obj;
            obj.shift_x = this.shift_x;
            obj.shift_y = this.shift_y;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }

        return cloned_obj;
    }

    public float getShift_x()
    {
        return shift_x;
    }

    public void setShift_x(float shift_x)
    {
        if (this.shift_x != shift_x)
        {
            this.shift_x = shift_x;
            this.addChangeCode("shift_x", "Fields");

            // The notification comes after the field and the change code are updated, so listeners
            // that read getShift_x see the new value.
            EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.FIELD_SHIFT_CHANGED);
        }
    }

    public float getShift_y()
    {
        return shift_y;
    }

    public void setShift_y(float shift_y)
    {
        if (this.shift_y != shift_y)
        {
            this.shift_y = shift_y;
            this.addChangeCode("shift_y", "Fields");

            EventNotifier.getInstance().notifyPlateMapChanged(m_Protocol, PlateMapEvent.Reason.FIELD_SHIFT_CHANGED);
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // floatToIntBits makes NaN equal to itself and keeps 0.0 apart from -0.0, which matches
        // the test in equals below.
        result = prime * result + Float.floatToIntBits(shift_x);
        result = prime * result + Float.floatToIntBits(shift_y);
        return result;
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
        Shifting other = (Shifting) obj;
        if (Float.floatToIntBits(shift_x) != Float.floatToIntBits(other.shift_x))
            return false;
        if (Float.floatToIntBits(shift_y) != Float.floatToIntBits(other.shift_y))
            return false;
        return true;
    }
}
