/*
 * Holds the settings for an addition step, where the mode picks which of the other fields matter:
 * fifteen per-slot constants, an image, a pair of channel indices or a pair of timepoint indices.
 * isEqual and isConfiguredForProcessing both switch on the mode and look only at the fields that
 * the mode uses. copySettings copies every field from another instance of this class.
 */
package com.api.image.processing.dataprocessors;

import com.api.image.FiveDImage;

public class AdditionProcessingAttributes extends DataProcessingAttributes {
    public enum AdditionFuncMode {
        ADD_MODE_NONE,
        ADD_MODE_CONSTANT,
        ADD_MODE_IMAGE,
        ADD_MODE_CHANNEL,
        ADD_MODE_TIMEPOINT
    };
    
    /**
     * Always fifteen slots, and NaN marks a slot as unset. clear and setAdditionConstants refill
     * the array in place, while the constructor's call to clear creates it.
     */
    private float[] m_AdditionConstant;
    private FiveDImage m_AdditionImage;
    private AdditionProcessingAttributes.AdditionFuncMode m_AdditionMode;
    /**
     * -1 means unset for both channel indices, both here and in isConfiguredForProcessing.
     */
    private int m_AddToChannel;
    private int m_AddThisChannel;
    private int m_AddToTimepoint;
    private int m_AddThisTimepoint;
    
    public AdditionProcessingAttributes() {
        clear();
    }
    
    /**
     * Resets the constants to NaN, the mode to none, the image to null and both channel indices to
     * -1.
     */
    public void clear() {
        m_AdditionConstant = new float[15];
        for (int i = 0; i < 15; ++i) {
            m_AdditionConstant[i] = Float.NaN;
        }

        m_AdditionMode = AdditionProcessingAttributes.AdditionFuncMode.ADD_MODE_NONE;
        m_AdditionImage = null;
        m_AddToChannel = -1;
        m_AddThisChannel = -1;
    }
    
    public AdditionProcessingAttributes.AdditionFuncMode getAdditionMode() {
        return this.m_AdditionMode;
    }
    
    public void setAdditionMode(AdditionProcessingAttributes.AdditionFuncMode mode) {
        this.m_AdditionMode = mode;
    }
    
    public FiveDImage getAdditionImage() {
        return this.m_AdditionImage;
    }
    
    public void setAdditionImage(FiveDImage image) {
        this.m_AdditionImage = image;
    }
    
    public int getAddToChannel() {
        return this.m_AddToChannel;
    }

    public int getAddThisChannel() {
        return this.m_AddThisChannel;
    }

    public int getAddToTimepoint() {
        return this.m_AddToTimepoint;
    }

    public int getAddThisTimepoint() {
        return this.m_AddThisTimepoint;
    }
    
    /**
     * Every slot is first reset to NaN, so slots past the input keep no old values. For example,
     * three values fill slots 0 to 2 and leave 3 to 14 as NaN, while twenty values copy only the
     * first fifteen. A null array throws when its length is read.
     */
    public void setAdditionConstants(float[] vals) {
        int numVals = Math.min(this.m_AdditionConstant.length, vals.length);

        for (int i = 0; i < 15; ++i) {
            this.m_AdditionConstant[i] = Float.NaN;
        }

        for (int i = 0; i < numVals; ++i) {
            this.m_AdditionConstant[i] = vals[i];
        }
    }
    
    public void setAdditionChannels(int addThis, int addTo) {
        this.m_AddThisChannel = addThis;
        this.m_AddToChannel = addTo;
    }

    public void setAdditionTimepoints(int addThis, int addTo) {
        this.m_AddThisTimepoint = addThis;
        this.m_AddToTimepoint = addTo;
    }
    
    /**
     * Returns the internal array itself, so changes a caller makes to it change this object.
     */
    public float[] getAdditionConstants() {
        return this.m_AdditionConstant;
    }
    
    /**
     * Returns false unless dpa is an instance of this class with the same mode.
     */
    public boolean isEqual(DataProcessingAttributes dpa) {
        boolean equalObjects = false;
        if (dpa instanceof AdditionProcessingAttributes) {
            AdditionProcessingAttributes con = (AdditionProcessingAttributes)dpa;
            AdditionProcessingAttributes.AdditionFuncMode addMode = this.getAdditionMode();
            if (addMode == con.getAdditionMode()) {
                switch(addMode) {
                    // With no mode set, there is nothing else to compare.
                    case ADD_MODE_NONE:
                        equalObjects = true;
                        break;
                    case ADD_MODE_CONSTANT:
                        equalObjects = true;
                        float[] ac1 = this.getAdditionConstants();
                        float[] ac2 = con.getAdditionConstants();

                        for (int i = 0; i < 15; ++i) {
                            // Two unset (NaN) slots count as equal.
                            if (ac1[i] != ac2[i] && !(Float.isNaN(ac1[i]) && Float.isNaN(ac2[i]))) {
                                equalObjects = false;
                                break;
                            }
                        }
                        break;
                    // The image mode has no case, so two such attributes are never equal even when
                    // identical, because the image is not compared.
                    case ADD_MODE_CHANNEL:
                        if (this.getAddToChannel() == con.getAddToChannel() && this.getAddThisChannel() == con.getAddThisChannel()) {
                            equalObjects = true;
                        }
                        break;
                    case ADD_MODE_TIMEPOINT:
                        if (this.getAddToTimepoint() == con.getAddToTimepoint() && this.getAddThisTimepoint() == con.getAddThisTimepoint()) {
                            equalObjects = true;
                        }
                }
            }
        }
        
        return equalObjects;
    }
    
    /**
     * Only the constant and channel modes can return true.
     */
    public boolean isConfiguredForProcessing() {
        boolean isConfig = false;
        AdditionProcessingAttributes.AdditionFuncMode addMode = this.getAdditionMode();
        switch(addMode) {
            case ADD_MODE_CONSTANT:
                float[] ac1 = this.getAdditionConstants();

                for (int i = 0; i < 15; ++i) {
                    // A slot counts only if it is set and nonzero, since adding zero does nothing.
                    // So {0, NaN, ...} gives false, but {0, 2.5, ...} gives true.
                    if (!Float.isNaN(ac1[i]) && ac1[i] != 0f) {
                        isConfig = true;
                        break;
                    }
                }
                break;
            case ADD_MODE_CHANNEL:
                // Both channel indices must be set. After this check, control falls through to the
                // empty ADD_MODE_NONE case, which breaks.
                if (this.getAddToChannel() != -1 && this.getAddThisChannel() != -1) 
                    isConfig = true;
            case ADD_MODE_NONE: break;
            case ADD_MODE_IMAGE: break;
            case ADD_MODE_TIMEPOINT: break;
        }
        
        return isConfig;
    }
    
    /**
     * Does nothing unless dataAttr is an instance of this class.
     */
    public void copySettings(DataProcessingAttributes dataAttr) {
        if (dataAttr instanceof AdditionProcessingAttributes) {
            AdditionProcessingAttributes addProps = (AdditionProcessingAttributes)dataAttr;
            this.m_AdditionMode = addProps.getAdditionMode();
            // Only the image reference is copied, so both objects point to the same image.
            this.m_AdditionImage = addProps.getAdditionImage();
            this.m_AddToChannel = addProps.getAddToChannel();
            this.m_AddThisChannel = addProps.getAddThisChannel();
            this.m_AddToTimepoint = addProps.getAddToTimepoint();
            this.m_AddThisTimepoint = addProps.getAddThisTimepoint();
            // The constants are copied element by element so the two objects do not share an
            // array.
            float[] addConst = ((AdditionProcessingAttributes)dataAttr).getAdditionConstants();
            for (int i = 0; i < 15; ++i) {
                this.m_AdditionConstant[i] = addConst[i];
            }
        }
    }
}
