/*
 * Holds the plate heater settings of an acquisition protocol: whether the heater is used, its
 * target temperature in Celsius, whether the lid heater is used, and whether plate temperatures
 * are recorded. Each setter writes its field and calls addChangeCode with the "Plate Heaters"
 * group only when the new value differs from the stored one. clone, equals and hashCode all work
 * on the same four fields.
 */
package com.api.applications.boxer.data.protocoldesign;

/**
 * Describes an experiment plate heater.
 *
 */
public class PlateHeater extends ProtocolMember implements IProtocolParameter
{
    private boolean use = false;
    /**
     * Starts at -1.00, and the constructor assigns -1.00 again, so a new instance reports -1.00
     * until setTemperature_C is called.
     */
    private double  temperature_C = -1.00;
    private boolean use_lid_heater = false;
    /**
     * The constructor does not assign this field, so it starts at Java's default of false.
     */
    private boolean m_RecordPlateTemperatures;
    
    
	@Override
    public Object clone() {
        Object o=null;
        // CloneNotSupportedException is rethrown as an unchecked InternalError, so callers of
        // clone need no checked exception handling.
        try {
            o=super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    
        PlateHeater p=(PlateHeater)o;
        // Each field is copied explicitly, so the copy carries the same heater settings whatever
        // the superclass clone copies.
        p.use=use;
        p.temperature_C=temperature_C;
        p.use_lid_heater=use_lid_heater;
        p.m_RecordPlateTemperatures = m_RecordPlateTemperatures;
        return(p);
    }
    //------------------------------------------------------------------
    /**
     * Constructs an instance variable of an experiment plate heater.
     * @param protocol The parent protocol.
     */
    public PlateHeater(AcquisitionProtocol protocol)
    {
        super(protocol);
        use=false;
        temperature_C=-1.00;
        use_lid_heater=false;
    }

    //------------------------------------------------------------------
    public boolean isUse_lid_heater()
    {
        return use_lid_heater;
    }

    //------------------------------------------------------------------
    /**
     * Sets use lid heater.
     * @param use_lid_heater boolean value of use lid heater.
     */
    public void setUse_lid_heater(boolean use_lid_heater)
    {
        // Comparing before assigning means that setting the same value twice records only one
        // change code.
        if (this.use_lid_heater != use_lid_heater)
        {
            this.use_lid_heater = use_lid_heater;
    		addChangeCode("use_lid_heater", "Plate Heaters");
        }
    }

    //------------------------------------------------------------------
    /**
     * Is plate heater used?
     * @return Plate heater used.
     */
    public boolean isUse()
    {
        return use;
    }

    //------------------------------------------------------------------
    /**
     * Sets plate heater used.
     * @param use Plate heater used.
     */
    public void setUse(boolean use)
    {
        if (this.use != use)
        {
            this.use = use;
    		addChangeCode("use", "Plate Heaters");
        }
    }

    //------------------------------------------------------------------
    /**
     * Gets plate heater temperature.
     * @return Plate heater temperature.
     */
    public double getTemperature_C()
    {
        return temperature_C;
    }

    //------------------------------------------------------------------
    /**
     * Sets plate heater temperature.
     * @param temperature_C Plate heater temperature.
     */
    public void setTemperature_C(double temperature_C)
    {
        // The comparison uses plain double inequality, so a NaN argument never equals the stored
        // value and records a change on every call.
        if (this.temperature_C != temperature_C)
        {
            this.temperature_C = temperature_C;
    		addChangeCode("temperature_C", "Plate Heaters");
        }
    }

    //------------------------------------------------------------------
    /**
     * Is recored plate temperatures?
     * @return Record plate temperatures.
     */
    public boolean isRecordPlateTemperatures()
    {
        return m_RecordPlateTemperatures;
    }

    //------------------------------------------------------------------
    /**
     * Sets record plate temperatures on or off.
     * @param recordPlateTemperatures Record plate temperatures.
     */
    public void setRecordPlateHeaterTemperatures(boolean recordPlateTemperatures)
    {
        if (this.m_RecordPlateTemperatures != recordPlateTemperatures)
        {
            this.m_RecordPlateTemperatures = recordPlateTemperatures;
    		addChangeCode("m_RecordPlateTemperatures", "Plate Heaters");
        }
    }


    //----------------------------------------------------------------------
    // hashCode() and equals()
    //----------------------------------------------------------------------

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        long temp;
        // The 64-bit pattern of the temperature is folded to 32 bits by XORing its high half with
        // its low half. Each step multiplies the running result by 31 and adds the next field.
        // Booleans add 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
        temp = Double.doubleToLongBits(temperature_C);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (use ? 1231 : 1237);
        result = prime * result + (use_lid_heater ? 1231 : 1237);
        result = prime * result + (m_RecordPlateTemperatures ? 1231 : 1237);
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // getClass is compared rather than instanceof, so an instance of a subclass never equals a
        // plain PlateHeater.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        PlateHeater other = (PlateHeater) obj;
        if (temperature_C != other.temperature_C)
        {
            return false;
        }
        if (use != other.use)
        {
            return false;
        }
        if (use_lid_heater != other.use_lid_heater)
        {
            return false;
        }
        if (m_RecordPlateTemperatures != other.m_RecordPlateTemperatures)
        {
            return false;
        }
        return true;
    }
}
