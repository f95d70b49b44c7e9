/*
 * Records whether imaging is on a slide and the expected specimen thickness in micrometres,
 * defaulting to false and 1.0. Each setter stores the value and records a change code in "Slide
 * Imaging" only when the value differs. clone relies on super.clone for both primitive fields.
 * hashCode mixes the bit pattern of the thickness with the flag's 1231 or 1237.
 */
package com.api.applications.boxer.data.protocoldesign;

public class Specimen extends ProtocolMember implements IProtocolParameter
{
    private boolean on_slide;
    private double  expected_thickness_um;

    public Specimen(AcquisitionProtocol protocol)
    {
        super(protocol);
        on_slide = false;
        expected_thickness_um = 1.0;
    }

    @Override
    public Object clone()
    {
        Object cloned_obj = null;

        try
        {
            // since there are no references, a shallow copy suffices
            cloned_obj = super.clone();

            Specimen obj = (Specimen) cloned_obj;
            obj.on_slide = this.on_slide;
            obj.expected_thickness_um = this.expected_thickness_um;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }

        return cloned_obj;
    }

    public boolean isOn_slide()
    {
        return on_slide;
    }

    public void setOn_slide(boolean on_slide)
    {
        if (this.on_slide != on_slide)
        {
            this.on_slide = on_slide;
            this.addChangeCode("on_slide", "Slide Imaging");
        }
    }

    public double getExpected_thickness_um()
    {
        return expected_thickness_um;
    }

    public void setExpected_thickness_um(double expected_thickness_um)
    {
        if (this.expected_thickness_um != expected_thickness_um)
        {
            this.expected_thickness_um = expected_thickness_um;
            this.addChangeCode("expected_thickness_um", "Slide Imaging");
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(expected_thickness_um);
        // The 64-bit pattern of the thickness is reduced to an int by XOR-ing its upper and lower
        // halves before the multiply-by-31 step.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (on_slide ? 1231 : 1237);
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
        Specimen other = (Specimen) obj;
        if (expected_thickness_um != other.expected_thickness_um)
            return false;
        if (on_slide != other.on_slide)
            return false;
        return true;
    }
}
