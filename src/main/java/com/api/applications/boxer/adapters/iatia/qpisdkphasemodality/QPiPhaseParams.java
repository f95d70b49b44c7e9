/*
 * Native structure of phase settings exchanged through IQPiPhase's set and get modality parameter
 * calls. It holds an unsigned 32-bit word, five single-precision floats, a 32-bit int and a
 * microscope type enumeration, in declaration order with 4-byte alignment. The getters and setters
 * convert between Java long, double or int and the native fields, and the copy constructor clones
 * every field, so a copy changes apart from its source.
 */
package com.api.applications.boxer.adapters.iatia.qpisdkphasemodality;

import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.Structure;
import com.jniwrapper.UInt32;

public class QPiPhaseParams extends Structure {
    private UInt32 _dwSize;
    private SingleFloat _fDefocusDist;
    private SingleFloat _fPixelSize;
    private SingleFloat _fMagnification;
    private SingleFloat _fWavelength;
    private SingleFloat _fHighPassFilter;
    private Int32 _bInvertPhase;
    private QPiMicroscopeType _mtMicroscopeType;

    public QPiPhaseParams()
    {
        _dwSize = new UInt32();
        _fDefocusDist = new SingleFloat();
        _fPixelSize = new SingleFloat();
        _fMagnification = new SingleFloat();
        _fWavelength = new SingleFloat();
        _fHighPassFilter = new SingleFloat();
        _bInvertPhase = new Int32();
        _mtMicroscopeType = new QPiMicroscopeType();
        init();
    }

    public QPiPhaseParams(QPiPhaseParams rhs)
    {
        _dwSize = (UInt32)rhs._dwSize.clone();

        _fDefocusDist = (SingleFloat)rhs._fDefocusDist.clone();

        _fPixelSize = (SingleFloat)rhs._fPixelSize.clone();

        _fMagnification = (SingleFloat)rhs._fMagnification.clone();

        _fWavelength = (SingleFloat)rhs._fWavelength.clone();

        _fHighPassFilter = (SingleFloat)rhs._fHighPassFilter.clone();

        _bInvertPhase = (Int32)rhs._bInvertPhase.clone();

        _mtMicroscopeType = (QPiMicroscopeType)rhs._mtMicroscopeType.clone();
        init();
    }

    private void init()
    {
        // The array order fixes the memory layout: reordering or dropping a field would shift the
        // offset of every later field the native side reads.
        init(new Parameter[]
        {
            _dwSize, _fDefocusDist, _fPixelSize, _fMagnification, _fWavelength, _fHighPassFilter, _bInvertPhase, _mtMicroscopeType
        }, (short)4);
    }

    public long getDwSize()
    {
        return _dwSize.getValue();
    }

    public void setDwSize(long value)
    {
        // The field is unsigned 32-bit, so a long is taken to carry the full range up to
        // 4294967295, which an int could not hold.
        _dwSize.setValue(value);
    }

    public double getFDefocusDist()
    {
        return _fDefocusDist.getValue();
    }

    public void setFDefocusDist(double value)
    {
        // Each float setter stores into a 32-bit float, so the double is rounded: setting 0.1
        // reads back as about 0.10000000149.
        _fDefocusDist.setValue(value);
    }

    public double getFPixelSize()
    {
        return _fPixelSize.getValue();
    }

    public void setFPixelSize(double value)
    {
        _fPixelSize.setValue(value);
    }

    public double getFMagnification()
    {
        return _fMagnification.getValue();
    }

    public void setFMagnification(double value)
    {
        _fMagnification.setValue(value);
    }

    public double getFWavelength()
    {
        return _fWavelength.getValue();
    }

    public void setFWavelength(double value)
    {
        _fWavelength.setValue(value);
    }

    public double getFHighPassFilter()
    {
        return _fHighPassFilter.getValue();
    }

    public void setFHighPassFilter(double value)
    {
        _fHighPassFilter.setValue(value);
    }

    public int getBInvertPhase()
    {
        // The cast loses nothing because the value comes from a signed 32-bit field.
        return (int)_bInvertPhase.getValue();
    }

    public void setBInvertPhase(int value)
    {
        _bInvertPhase.setValue(value);
    }

    public QPiMicroscopeType getMtMicroscopeType()
    {
        // Returns the live field rather than a copy, so setting its value changes this structure
        // directly.
        return _mtMicroscopeType;
    }

    public void setMtMicroscopeType(long mtMicroscopeType)
    {
        // Stores the raw value with no range check here; QPiMicroscopeType defines only 0, 1 and
        // 2, for example mtTEM as 2.
        _mtMicroscopeType.setValue(mtMicroscopeType);
    }

    public Object clone()
    {
        return new QPiPhaseParams(this);
    }
}
