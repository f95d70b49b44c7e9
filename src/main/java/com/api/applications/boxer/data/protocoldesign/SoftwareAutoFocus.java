/*
 * Holds the software autofocus settings of a protocol: an enabled flag, a search range, an initial
 * focus position, a mode type and value, field and well skip counts kept as strings, the focus
 * channel, and a flag for refocusing at each time point. Most setters act only on a real change;
 * they then call notifySwafChanged on the shared EventNotifier and record a change code in "Focus
 * Options". The constructor reads the default search range from the scanner's slide for the
 * current lens, so the ICScanner and ScanManager shared instances must be usable whenever a
 * protocol builds this object. clone copies the String fields and keeps the same protocol
 * reference.
 */
package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.events.EventNotifier;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

public class SoftwareAutoFocus extends ProtocolMember implements IProtocolParameter
{
    private boolean enabled;
    private double  max_search_range_cc;
    private double  init_focus_cc;
    private String  mode_type;
    private String  mode_value;
    private String  skip_field;
    /**
     * Defaults to ProtocolConfigConstants.FOCUS_FIRST_CHANNEL and is compared with equals, so a
     * different String with the same text counts as unchanged.
     */
    private String  skip_well;
    private String  focus_channel;
    private boolean refocusEachTimePoint;

    @Override
    public Object clone()
    {
        Object cloned_obj = null;

        try
        {
            cloned_obj = super.clone();

            // deep copy of the reference fields
            SoftwareAutoFocus obj = (SoftwareAutoFocus) cloned_obj;
            obj.enabled = this.enabled;
            obj.max_search_range_cc = this.max_search_range_cc;
            obj.init_focus_cc = this.init_focus_cc;
            obj.mode_type = this.mode_type != null ? new String(this.mode_type) : null;
            obj.mode_value = this.mode_value != null ? new String(this.mode_value) : null;
            obj.skip_field = this.skip_field != null ? new String(this.skip_field) : null;
            obj.skip_well = this.skip_well != null ? new String(this.skip_well) : null;
            obj.focus_channel = this.focus_channel != null ? new String(this.focus_channel) : null;
            obj.refocusEachTimePoint = this.refocusEachTimePoint;
            // The clone points to the same AcquisitionProtocol as the source, so events raised by
            // its setters name that protocol.
            obj.m_Protocol = this.m_Protocol;
        }
        catch (CloneNotSupportedException e)
        {
            throw new InternalError(e.toString());
        }

        return cloned_obj;
    }

    public SoftwareAutoFocus(AcquisitionProtocol protocol)
    {
        super(protocol);
        enabled = false;
        // The default upper Z bound comes from the slide's scan bounds for whichever lens
        // ScanManager reports at construction time; nothing in this class updates it when the lens
        // changes later.
        max_search_range_cc = ICScanner.getSharedInstance().getSlide().getScanBoundMaxZ_cc(ScanManager.getSharedInstance().getCurrentLens());
        init_focus_cc = 0.0;
        mode_type = "Adaptive";
        mode_value = "Small";
        // Skip counts are kept as the text "1", not as numbers; their setters compare text, so
        // "01" would count as a change from "1".
        skip_field = "1";
        skip_well = "1";
        focus_channel = ProtocolConfigConstants.FOCUS_FIRST_CHANNEL;
        refocusEachTimePoint = true;
    }

    public boolean isRefocusEachTimePoint()
    {
        return refocusEachTimePoint;
    }

    public void setRefocusEachTimePoint(boolean refocusEachTimePoint)
    {
        // This setter stores the value and notifies on every call, with no equality check and no
        // change code.
        this.refocusEachTimePoint = refocusEachTimePoint;
        EventNotifier.getInstance().notifySwafChanged(m_Protocol, this);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        if (this.enabled != enabled)
        {
            this.enabled = enabled;
            EventNotifier.getInstance().notifySwafChanged(m_Protocol, this);
            this.addChangeCode("enabled", "Focus Options");
        }
    }

    public double getMax_search_range_cc()
    {
        return max_search_range_cc;
    }

    public void setMax_search_range_cc(double max_search_range_cc)
    {
        // A plain assignment with no notification and no change code, so listeners are not told
        // when the search range changes.
        this.max_search_range_cc = max_search_range_cc;
    }

    public double getInitFocus_cc()
    {
        return init_focus_cc;
    }

    public void setInitFocus_cc(double init_focus_cc)
    {
        // Differences of 0.1 or less are ignored. Example: with 5.0 stored, 5.05 changes nothing
        // and raises no event, while 5.3 is stored, notifies once, and records init_focus_cc.
        if (Math.abs(this.init_focus_cc - init_focus_cc) > 0.1)
        {
            this.init_focus_cc = init_focus_cc;
            EventNotifier.getInstance().notifySwafChanged(m_Protocol, this);
            this.addChangeCode("init_focus_cc", "Focus Options");
        }
    }

    public String getMode_type()
    {
        return this.mode_type;
    }

    /**
     * Checks the type and the value separately, so each part that changes records its own change
     * code, while the modified flag keeps it to one notification even when both change.
     */
    public void setMode(String mode_type, String mode_value)
    {
        boolean modified = false;
        if ((this.mode_type == null && mode_type != null) || (this.mode_type != null && !this.mode_type.equals(mode_type)))
        {
            modified = true;
            this.mode_type = mode_type;
            this.addChangeCode("mode_type", "Focus Options");
        }
        // Uses the same null-aware test as the type above: null to a value, or a non-null value
        // that differs from the new one, counts as modified.
        if ((this.mode_value == null && mode_value != null) || (this.mode_value != null && !this.mode_value.equals(mode_value)))
        {
            modified = true;
            this.mode_value = mode_value;
            this.addChangeCode("mode_value", "Focus Options");
        }
        if (modified)
        {
            EventNotifier.getInstance().notifySwafChanged(m_Protocol, this);
        }
    }

    public String getMode_value()
    {
        return mode_value;
    }

    public String getFocus_channel()
    {
        return focus_channel;
    }

    public void setFocus_channel(String focus_channel)
    {
        if ((this.focus_channel == null && focus_channel != null) || (this.focus_channel != null && !this.focus_channel.equals(focus_channel)))
        {
            this.focus_channel = focus_channel;
            EventNotifier.getInstance().notifySwafChanged(m_Protocol, this);
            this.addChangeCode("focus_channel", "Focus Options");
        }
    }

    public String getSkip_field()
    {
        return skip_field;
    }

    public void setSkip_field(String skip_field)
    {
        if ((this.skip_field == null && skip_field != null) || (this.skip_field != null && !this.skip_field.equals(skip_field)))
        {
            this.skip_field = skip_field;
            EventNotifier.getInstance().notifySwafChanged(m_Protocol, this);
            this.addChangeCode("skip_field");
        }
    }

    public String getSkip_well()
    {
        return skip_well;
    }

    public void setSkip_well(String skip_well)
    {
        if ((this.skip_well == null && skip_well != null) || (this.skip_well != null && !this.skip_well.equals(skip_well)))
        {
            this.skip_well = skip_well;
            EventNotifier.getInstance().notifySwafChanged(m_Protocol, this);
            this.addChangeCode("skip_well", "Focus Options");
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Doubles are folded in by XOR-ing the high and low 32 bits of their long bit pattern, the
        // same way Double.hashCode does.
        result = prime * result + (enabled ? 1231 : 1237);
        result = prime * result + ((focus_channel == null) ? 0 : focus_channel.hashCode());
        long temp;
        temp = Double.doubleToLongBits(init_focus_cc);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(max_search_range_cc);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((mode_type == null) ? 0 : mode_type.hashCode());
        result = prime * result + ((mode_value == null) ? 0 : mode_value.hashCode());
        result = prime * result + (refocusEachTimePoint ? 1231 : 1237);
        result = prime * result + ((skip_field == null) ? 0 : skip_field.hashCode());
        result = prime * result + ((skip_well == null) ? 0 : skip_well.hashCode());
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
        SoftwareAutoFocus other = (SoftwareAutoFocus) obj;
        if (enabled != other.enabled)
            return false;
        if (focus_channel == null)
        {
            if (other.focus_channel != null)
                return false;
        }
        else if (!focus_channel.equals(other.focus_channel))
            return false;
        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0 apart from -0.0, which
        // matches how hashCode treats these doubles.
        if (Double.doubleToLongBits(init_focus_cc) != Double.doubleToLongBits(other.init_focus_cc))
            return false;
        if (Double.doubleToLongBits(max_search_range_cc) != Double.doubleToLongBits(other.max_search_range_cc))
            return false;
        if (mode_type == null)
        {
            if (other.mode_type != null)
                return false;
        }
        else if (!mode_type.equals(other.mode_type))
            return false;
        if (mode_value == null)
        {
            if (other.mode_value != null)
                return false;
        }
        else if (!mode_value.equals(other.mode_value))
            return false;
        if (refocusEachTimePoint != other.refocusEachTimePoint)
            return false;
        if (skip_field == null)
        {
            if (other.skip_field != null)
                return false;
        }
        else if (!skip_field.equals(other.skip_field))
            return false;
        if (skip_well == null)
        {
            if (other.skip_well != null)
                return false;
        }
        else if (!skip_well.equals(other.skip_well))
            return false;
        return true;
    }
}
