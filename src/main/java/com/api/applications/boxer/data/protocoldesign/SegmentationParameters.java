/*
 * Holds the cell segmentation settings of an acquisition protocol: expected cell count, filter
 * set, minimum and maximum cell area, sensitivity, method name, a force-count flag and a wave
 * index. The constructor passes the protocol to ProtocolMember, and then _init fills in the
 * defaults. Each setter writes only when the new value differs from the stored one, and then calls
 * addChangeCode with the field name and the "Acquisition Options" group, so setting the same value
 * again records nothing. clone, equals and hashCode cover the same eight fields, so a fresh clone
 * compares equal to its source and has the same hash.
 */
package com.api.applications.boxer.data.protocoldesign;

public class SegmentationParameters extends ProtocolMember implements IProtocolParameter
{
    private int     number_of_cells;
    private String filterset;
    private int     min_cell_area_um2;
    private int     max_cell_area_um2;
    private int     sensitivity;
    private String  segmentation_method;
    private boolean force_cell_count;
    /**
     * Starts at -1 from _init; setWave_index accepts any int and does no range check.
     */
    private int     wave_index;

    public SegmentationParameters(AcquisitionProtocol protocol)
    {
        super(protocol);
        // _init assigns the fields directly instead of going through the setters, so building a
        // new object records no change codes.
        _init();
    }

    @Override
    public Object clone()
    {
        Object cloned_obj = null;

        try
        {
            // super.clone already copies every field; the lines below give the copy its own String
            // instances, and the primitive assignments restate values that were already copied.
            cloned_obj = super.clone();

            // deep copy of the reference fields
            SegmentationParameters obj = (SegmentationParameters) cloned_obj;
            obj.number_of_cells = this.number_of_cells;
            obj.filterset = this.filterset != null ? new String(this.filterset) : null;
            obj.min_cell_area_um2 = this.min_cell_area_um2;
            obj.max_cell_area_um2 = this.max_cell_area_um2;
            obj.sensitivity = this.sensitivity;
            obj.segmentation_method = this.segmentation_method != null ? new String(this.segmentation_method) : null;
            obj.force_cell_count = this.force_cell_count;
            obj.wave_index = this.wave_index;
        }
        catch (CloneNotSupportedException e)
        {
            // Turns the checked CloneNotSupportedException into an unchecked InternalError, so
            // callers of clone need no try block.
            throw new InternalError(e.toString());
        }

        return cloned_obj;
    }

    private void _init()
    {
        this.filterset = null;
        // The default method name is "Enhanced"; filterset stays null until a setter supplies one.
        this.segmentation_method = "Enhanced";
        this.force_cell_count = true;
        this.wave_index = -1;
        this.number_of_cells = 1000;
        this.min_cell_area_um2 = 100;
        // The default area limits are 100 to 1000000 square micrometres, and nothing keeps min
        // below max when they are set later.
        this.max_cell_area_um2 = 1000000;
        this.sensitivity = 3;
    }

    public int getNumber_of_cells()
    {
        return number_of_cells;
    }

    public void setNumber_of_cells(int number_of_cells)
    {
        if (this.number_of_cells != number_of_cells)
        {
            this.number_of_cells = number_of_cells;
            this.addChangeCode("number_of_cells", "Acquisition Options");
        }
    }

    public String getFilterset()
    {
        return filterset;
    }

    public void setFilterset(String filterset)
    {
        // Counts as a change when null becomes a value, or when the stored value is non-null and
        // differs from the new one, including a new null; null to null is no change.
        if ((this.filterset == null && filterset != null) || (this.filterset != null && !this.filterset.equals(filterset)))
        {
            this.filterset = filterset;
            this.addChangeCode("filterset", "Acquisition Options");
        }
    }

    public int getMinCellArea_um2()
    {
        return min_cell_area_um2;
    }

    public void setMinCellArea_um2(int min_cell_area_um2)
    {
        if (this.min_cell_area_um2 != min_cell_area_um2)
        {
            this.min_cell_area_um2 = min_cell_area_um2;
            this.addChangeCode("min_cell_area_um2", "Acquisition Options");
        }
    }

    public int getMaxCellArea_um2()
    {
        return max_cell_area_um2;
    }

    public void setMaxCellArea_um2(int max_cell_area_um2)
    {
        if (this.max_cell_area_um2 != max_cell_area_um2)
        {
            this.max_cell_area_um2 = max_cell_area_um2;
            this.addChangeCode("max_cell_area_um2", "Acquisition Options");
        }
    }

    public int getSensitivity()
    {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity)
    {
        if (this.sensitivity != sensitivity)
        {
            this.sensitivity = sensitivity;
            this.addChangeCode("sensitivity", "Acquisition Options");
        }
    }

    public String getSegmentation_method()
    {
        return segmentation_method;
    }

    public void setSegmentation_method(String segmentation_method)
    {
        // Uses the same null-aware test as setFilterset, so passing null clears a stored method
        // and records one change code.
        if ((this.segmentation_method == null && segmentation_method != null)
                || (this.segmentation_method != null && !this.segmentation_method.equals(segmentation_method)))
        {
            this.segmentation_method = segmentation_method;
            this.addChangeCode("segmentation_method", "Acquisition Options");
        }
    }

    public boolean isForce_cell_count()
    {
        return force_cell_count;
    }

    public void setForce_cell_count(boolean force_cell_count)
    {
        if (this.force_cell_count != force_cell_count)
        {
            this.force_cell_count = force_cell_count;
            this.addChangeCode("force_cell_count", "Acquisition Options");
        }
    }

    public int getWave_index()
    {
        return wave_index;
    }

    public void setWave_index(int wave_index)
    {
        if (this.wave_index != wave_index)
        {
            this.wave_index = wave_index;
            this.addChangeCode("wave_index", "Acquisition Options");
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Starts at 1 and folds in each field with multiplier 31; a null String adds 0 and a
        // boolean adds 1231 for true or 1237 for false. Example: filterset null gives 31*1+0=31,
        // then force_cell_count true gives 31*31+1231=2192.
        result = prime * result + ((filterset == null) ? 0 : filterset.hashCode());
        result = prime * result + (force_cell_count ? 1231 : 1237);
        result = prime * result + min_cell_area_um2;
        result = prime * result + max_cell_area_um2;
        result = prime * result + number_of_cells;
        result = prime * result + ((segmentation_method == null) ? 0 : segmentation_method.hashCode());
        result = prime * result + sensitivity;
        result = prime * result + wave_index;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain SegmentationParameters.
        if (getClass() != obj.getClass())
            return false;
        SegmentationParameters other = (SegmentationParameters) obj;
        // A null String here equals only a null String in other, which matches how hashCode maps
        // null to 0.
        if (filterset == null)
        {
            if (other.filterset != null)
                return false;
        }
        else if (!filterset.equals(other.filterset))
            return false;
        if (force_cell_count != other.force_cell_count)
            return false;
        if (min_cell_area_um2 != other.min_cell_area_um2)
            return false;
        if (max_cell_area_um2 != other.max_cell_area_um2)
            return false;
        if (number_of_cells != other.number_of_cells)
            return false;
        if (segmentation_method == null)
        {
            if (other.segmentation_method != null)
                return false;
        }
        else if (!segmentation_method.equals(other.segmentation_method))
            return false;
        if (sensitivity != other.sensitivity)
            return false;
        if (wave_index != other.wave_index)
            return false;
        return true;
    }

}
