package com.api.applications.boxer.data.protocoldesign;

import com.api.applications.boxer.adapters.iatia.QpiProcessor;
import com.api.applications.boxer.adapters.iatia.exception.IatiaImagingException;
import com.api.framework.util.Debug;
import com.api.icsconnector.utils.ICSCommonUtil;

import java.io.IOException;
import java.util.HashMap;

/**
 * Data class to store Phase/DIC protocol attributes and objects needed for performing those calculations.
 * 
 */
public class PhaseContrastDIC extends ProtocolMember implements IProtocolParameter
{
    //----------------------------------------------------------------------
    private QpiProcessor m_QpiProcessor;     
    /**
     * Float copy of pi used by the degree and radian conversions below.
     */
    private static float PI = (float)Math.PI;

    //Minimum, default, and maximum values for the settings on the DIC/Phase Tab
    public final static float MIN_HIGH_PASS = 0.00f;
    public final static float DEFAULT_HIGH_PASS = 10.00f;
    public final static float MAX_HIGH_PASS = 100.00f;

    public final static float MIN_DIC_CONTRAST_ANGLE = 0.00f;
    public final static float DEFAULT_DIC_CONTRAST_ANGLE = 135.0f;     
    public final static float MAX_DIC_CONTRAST_ANGLE = 360.00f;

    public final static float MIN_DIC_PRISM_MOTION = -90f;
    public final static float DEFAULT_DIC_PRISM_MOTION = 0;
    public final static float MAX_DIC_PRISM_MOTION = 90f;

    public final static float MIN_DIC_ABSORPTION = 0.0f;
    public final static float DEFAULT_DIC_ABSORPTION = 0.0f;
    public final static float MAX_DIC_ABSORPTION = 1.0f;

    public final static boolean DEFAULT_INVERT_PHASE = false;
    
    public final static int DEFAULT_DIC_MODULATION_MODE = 0;
        
    //Image data set by setImageGeometry
    private int m_ImgWidth = -1;
    private int m_ImgHeight = -1;
    private int m_BitsPerPixel = -1;
    private double m_PixelSize = -1;
    private double m_Magnification = -1;
    
    //Processing parameters
    private int m_IlluminationType = 0; //0=Ring HF 1=Ring DF 2=Phase Disk HF 3=Phase Disk DF
    private float m_HighPassFilter = DEFAULT_HIGH_PASS;
    private double m_DefocusStepSize = 0.0; //IATIA Z step
    private boolean m_InvertPhase = DEFAULT_INVERT_PHASE;
    private float m_DICContrastAngleDegrees = DEFAULT_DIC_CONTRAST_ANGLE;
    private float m_DICPrismMotionDegrees = DEFAULT_DIC_PRISM_MOTION;
    private int m_DICModulationMode = DEFAULT_DIC_MODULATION_MODE;
    private float m_DICAbsorptionFactor = DEFAULT_DIC_ABSORPTION;
    
    
    /**
     * Maps the display text of each DIC modulation option to the integer mode handed to the
     * processor; the values 0 to 2 match the int overload of setDICModulationMode.
     */
    private static final HashMap<String, Integer> m_DICModulationMap = new HashMap<String, Integer>(){
        {
            put(ProtocolConfigConstants.DICIntensityModulation.DISABLED.text() , 0);
            put(ProtocolConfigConstants.DICIntensityModulation.STANDARD.text(), 1);
            put(ProtocolConfigConstants.DICIntensityModulation.SCALED.text(), 2);
        }
    };   
    //----------------------------------------------------------------------
    @Override
    public Object clone() {
        // The superclass clone already copies primitive fields, so the explicit copies below
        // repeat that; the processor reference is shared with the copy, not duplicated.
        Object o=null;
        try {
            o=super.clone();
        } catch (CloneNotSupportedException e) {
            // Thrown as an Error because this class is expected to be cloneable, making the
            // checked exception unreachable in practice.
            throw new InternalError(e.toString());
        }
    
        PhaseContrastDIC dic = (PhaseContrastDIC)o;
        dic.m_ImgWidth = m_ImgWidth;
        dic.m_ImgHeight = m_ImgHeight;
        dic.m_BitsPerPixel = m_BitsPerPixel;
        dic.m_PixelSize = m_PixelSize;
        dic.m_Magnification = m_Magnification;
        dic.m_IlluminationType = m_IlluminationType;
        dic.m_HighPassFilter = m_HighPassFilter;
        dic.m_DefocusStepSize = m_DefocusStepSize;
        dic.m_InvertPhase = m_InvertPhase;
        dic.m_DICContrastAngleDegrees = m_DICContrastAngleDegrees;
        dic.m_DICPrismMotionDegrees = m_DICPrismMotionDegrees;
        dic.m_DICModulationMode = m_DICModulationMode;
        dic.m_DICAbsorptionFactor = m_DICAbsorptionFactor;
        
        return(dic);    
    }
    //----------------------------------------------------------------------     
    /**
     * Constructor for the Phase Contrast/DIC class.
     * @param protocol The AcquisitionProtocol instance that this class is a member of.
     */
    public PhaseContrastDIC(AcquisitionProtocol protocol)
    {
        super(protocol);
    }

    //----------------------------------------------------------------------
    /**
     * Creates the image processing object that does the phase/DIC processing.
     * @param tempDirectory The directory to be used for temporary files. All the image processing
     * requires the input images to be stored in temporary files.
     * @throws IatiaImagingException 
     */
    public void createImageProcessor(String tempDirectory) throws IatiaImagingException
    {
        // Every value is copied into a new processor at this moment, so later setter calls on this
        // object do not reach the processor until this method is called again.
        m_QpiProcessor = new QpiProcessor();
        m_QpiProcessor.setTempDirectory(tempDirectory);        
        m_QpiProcessor.setPixelSize(m_PixelSize);
        m_QpiProcessor.setMagnification(m_Magnification);
        m_QpiProcessor.setImageBufferGeometry(m_ImgWidth, m_ImgHeight, m_BitsPerPixel);
        m_QpiProcessor.setZStep(m_DefocusStepSize);
        m_QpiProcessor.setIlluminationType(m_IlluminationType);
        m_QpiProcessor.setHighPass(m_HighPassFilter);
        m_QpiProcessor.setInvertPhase(m_InvertPhase);
        // The processor takes angles in radians while this class stores degrees; a default of 135
        // degrees is passed as about 2.356.
        m_QpiProcessor.setDICContrastAngle(_convertToRadians(m_DICContrastAngleDegrees));
        m_QpiProcessor.setDICCombinerPrism(this._convertToRadians(m_DICPrismMotionDegrees));
        m_QpiProcessor.setDICModulationMode(m_DICModulationMode);
        m_QpiProcessor.setDICAbsorptionRate(m_DICAbsorptionFactor);
    }

    //----------------------------------------------------------------------
    private float _convertToRadians(float degrees)
    {
        // For example 90 degrees gives about 1.5708 radians.
        return((float)(degrees*(PI/180.0)));
    }
    private float _convertToDegrees(float radians)
    {
        return((float)(radians*(180.0/PI)));
    }
    //----------------------------------------------------------------------
    /**
     * Sets the image width, height, bits per pixel, pixel size and magnification,
     * and sets the defocus step size derived from the magnification.
     * @param imgWidth The width of the image acquired by the camera.
     * @param imgHeight The height of the image acquired by the camera.
     * @param bitsPerPixel The number of bits per pixel.
     * @param pixelSize The pixel size.
     * @param magnification The magnification.
     */
    public void setImageGeometry(int imgWidth, int imgHeight, int bitsPerPixel,
                                 double pixelSize, double magnification)
    {
        // The step size is derived and recorded before the geometry fields are stored, so a
        // magnification change registers a change code for the defocus step even though the
        // geometry fields themselves never do.
        setDefocusStepSize(ICSCommonUtil.getIatiaZStep(magnification));
        
        m_ImgWidth = imgWidth;
        m_ImgHeight = imgHeight;
        m_BitsPerPixel = bitsPerPixel;
        m_PixelSize = pixelSize;
        m_Magnification = magnification;
    }    
 
    //---------------------------------------------------------------------- 
    /**
     * Sets the wavelength for the current illumination.
     * @param wavelength The wavelength passed on to the image processor.
     */
    public void setWavelength(float wavelength)
    {
        // Requires createImageProcessor to have run first, since the processor field is only
        // assigned there.
        m_QpiProcessor.setWavelength(wavelength);
    }
    
    //---------------------------------------------------------------------- 
    /**
     * Sets the high pass filter value in Phase and DIC calculations.
     * @param highPassFilter The new high pass filter value. This value is only set if it
     * is different than the existing value. A change is then signaled to the protocol holder so it is
     * recognized as part of tool's config.
     */
    public void setHighPassFilter(float highPassFilter)
    {
        // Exact float comparison; only a real change records a change code and writes a log line.
        if (m_HighPassFilter != highPassFilter){
            m_HighPassFilter = highPassFilter;
            addChangeCode("m_HighPassFilter", "Image Processing");
            Debug.info("PhaseContrastDIC: Setting high pass to "+m_HighPassFilter); 
        }
    }
    //----------------------------------------------------------------------
    /**
     * Returns the current high pass filter value.
     * @return float
     */
    public float getHighPassFilter()
    {
        return(m_HighPassFilter);
    }
    
    //---------------------------------------------------------------------- 
    /**
     * Sets the illumination type. This value is only set if it is different than 
     * the existing value. A change is then signaled to the protocol holder so 
     * it is recognized as part of tool's config.
     * @param illuminationType There are 4 illumination type for the QPI imaging:
     *      <li> 0 - Ring Halogen Illumination (default)</li>
     *      <li> 1 - Ring Darkfield Illumination</li>
     *      <li> 2 - Phase Disk Halogen Illumination</li>
     *      <li> 3 - Phase Disk Darkfield Illumination</li>
     */
    public void setIlluminationType(int illuminationType)
    {
        if (m_IlluminationType != illuminationType){
            m_IlluminationType = illuminationType;
            addChangeCode("m_IlluminationType", "Image Processing");
            Debug.info("PhaseContrastDIC: Setting illumination type to "+m_IlluminationType);   
        }
    }
    //----------------------------------------------------------------------
    /**
     * Returns the current illumination type.
     * @return integer
     *      <li> 0 - Ring Halogen Illumination (default)</li>
     *      <li> 1 - Ring Darkfield Illumination</li>
     *      <li> 2 - Phase Disk Halogen Illumination</li>
     *      <li> 3 - Phase Disk Darkfield Illumination</li>
     */
    public int getIlluminationType()
    {
        return(m_IlluminationType);
    }    
    //----------------------------------------------------------------------
    /**
     * Sets the Z step size for phase processing.
     * @param defocusStepSize The new defocus step value. This value is only set if it
     * is different than the existing value. A change is then signaled to the protocol holder so it is
     * recognized as part of tool's config.
     */
    public void setDefocusStepSize(double defocusStepSize)
    {
        if (m_DefocusStepSize != defocusStepSize){
            m_DefocusStepSize = defocusStepSize;
            addChangeCode("m_DefocusStepSize", "Image Processing");
            Debug.info("PhaseContrastDIC: Setting step to "+m_DefocusStepSize); 
        }
    }
    //----------------------------------------------------------------------
    /**
     * Returns the current Z step size for phase processing.
     * @return double
     */
    public double getDefocusStepSize()
    {
        return(m_DefocusStepSize);
    }
    //----------------------------------------------------------------------
    /**
     * Sets the invert phase value for Phase processing.
     * @param invert True if the phase image should be inverted. This value is only set if it
     * is different than the existing value. A change is then signaled to the protocol holder so it is
     * recognized as part of tool's config.
     */
    public void setInvertPhase(boolean invert)
    {
        if (m_InvertPhase != invert) {
            m_InvertPhase = invert;
            addChangeCode("m_InvertPhase", "Image Processing");
            Debug.info("PhaseContrastDIC: Setting invert to "+m_InvertPhase); 
        }
    }
    //----------------------------------------------------------------------
    /**
     * Returns the current invert value.
     * @return boolean. True if the phase image will be inverted.
     */
    public boolean getInvertPhase()
    {
        return(m_InvertPhase);
    }    
    //----------------------------------------------------------------------
    /**
     * Sets the contrast angle to be used in DIC calculation. This parameter is the setting (in degrees)
     * of the shear mirror prism. This value is only set if it is different 
     * than the existing value. A change is then signaled to the 
     * protocol holder so it is recognized as part of tool's config. Equals
     * phi in the Normarsky equation.
     * @param contrastAngle The contrast angle in degrees.
     */
    public void setDICContrastAngle(float contrastAngle)
    {
        if (m_DICContrastAngleDegrees != contrastAngle) {
            m_DICContrastAngleDegrees = contrastAngle;
            addChangeCode("m_DICContrastAngleDegrees", "Image Processing");
            // The log line prints the angle in radians even though the stored value is in degrees.
            Debug.info("PhaseContrastDIC: Setting contrast angle to "+this._convertToRadians(m_DICContrastAngleDegrees)); 
        }
    }
    public void setDICContrastAngleRadians(float contrastAngle)
    {
        // Compares in radians against the stored degrees after a float round trip, so a value
        // equal in meaning may still differ by rounding and register a change.
        if (this._convertToRadians(m_DICContrastAngleDegrees) != contrastAngle) {
            // Stored back in degrees, so getDICContrastAngle and clone always see degrees
            // whichever setter was used.
            m_DICContrastAngleDegrees = this._convertToDegrees(contrastAngle);
            addChangeCode("m_DICContrastAngleDegrees", "Image Processing");
            Debug.info("PhaseContrastDIC: Setting contrast angle to "+contrastAngle); 
        }
    }
    //----------------------------------------------------------------------
    /**
     * Returns the current contrast angle used in DIC calculations.
     * @return float The current contrast angle in degrees.
     */
    public float getDICContrastAngle()
    {
        return(m_DICContrastAngleDegrees);
    }

    public float getDICContrastAngleRadians()
    {
        return(this._convertToRadians(m_DICContrastAngleDegrees));
    }
    
    //----------------------------------------------------------------------
    /**
     * Sets the combiner prism variable used in DIC calculations.
     * The setting (in degrees) of the combiner prism. Equals psi in the Normarsky equation.
     * @param prismMotion The combiner prism value in degrees. This value is only set if it
     * is different than the existing value. A change is then signaled to the protocol holder so it is
     * recognized as part of tool's config.
     */
    public void setDICPrismMotion(float prismMotion)
    {
        if (m_DICPrismMotionDegrees != prismMotion){
            m_DICPrismMotionDegrees = prismMotion;
            // Unlike the other setters, this change code is recorded without the "Image
            // Processing" group name.
            addChangeCode("m_DICPrismMotionDegrees");
            Debug.info("PhaseContrastDIC: Setting prism angle to "+this._convertToRadians(m_DICPrismMotionDegrees)); 
        }
    }
        public void setDICPrismMotionRadians(float prismMotion)
    {
        // Same radian round trip as the contrast angle setter; the stored value stays in degrees.
        if (this._convertToRadians(m_DICPrismMotionDegrees) != prismMotion){
            m_DICPrismMotionDegrees = this._convertToDegrees(prismMotion);
            addChangeCode("m_DICPrismMotionDegrees", "Image Processing");
            Debug.info("PhaseContrastDIC: Setting prism angle to "+prismMotion); 
        }
    }
    //----------------------------------------------------------------------
    /**
     * Returns the current combiner prism variable used in DIC calculations.
     * @return float The current combiner prism angle in degrees.
     */
    public float getDICPrismMotion()
    {
        return(m_DICPrismMotionDegrees);
    }
    public float getDICPrismMotionRadians()
    {
        return(this._convertToRadians(m_DICPrismMotionDegrees));
    }    
    //----------------------------------------------------------------------
    
    public void setDICModulationMode(String modulationModeName)
    {
        // An unknown name gives a null lookup result, and unboxing it into an int throws
        // NullPointerException before any state changes.
        int modulationMode = m_DICModulationMap.get(modulationModeName);
        if (m_DICModulationMode != modulationMode) {
            m_DICModulationMode = modulationMode;
            addChangeCode("m_DICModulationMode", "Image Processing");
            Debug.info("PhaseContrastDIC: Set DIC Modulation Mode to "+m_DICModulationMode); 
        }        
    }
    /**
     * Sets the current modulation mode used in DIC calculations. There are 3 modes:
     *  <li> 0 - Disabled (Default mode)</li>
     *  <li> 1 - Standard</li>
     *  <li> 2 - Scaled</li>
     * @param modulationMode The current modulation mode.
     */
    public void setDICModulationMode(int modulationMode)
    {
        if (m_DICModulationMode != modulationMode) {
            m_DICModulationMode = modulationMode;
            addChangeCode("m_DICModulationMode", "Image Processing");
            Debug.info("PhaseContrastDIC: Setting DIC Modulation Mode to "+m_DICModulationMode); 
        }
    }  
    //-------------------------------------------------------------------------
    /**
     * Returns the current modulation mode used in DIC calculations.
     * @return int The current modulation mode.
     */
    public int getDICModulationMode()
    {
        return(m_DICModulationMode);
    }    
    
    //----------------------------------------------------------------------
    /**
     * Sets the absorption index used in calculations. The setting (in 
     * fraction of one) of the absorption index. This parameter is usually 
     * very little. This value is only set if it is different 
     * than the existing value. A change is then signaled to the 
     * protocol holder so it is recognized as part of tool's config.
     * @param absorption The absorption index.
     */
    public void setDICAbsorptionFactor(float absorption)
    {
        if (m_DICAbsorptionFactor != absorption) {
            m_DICAbsorptionFactor = absorption;
            addChangeCode("m_DICAbsorptionFactor", "Image Processing");
            Debug.info("PhaseContrastDIC: Setting absorption rate to "+m_DICAbsorptionFactor); 
        }
    }
    //----------------------------------------------------------------------
    /**
     * Returns the current absorption index used in calculations.
     * @return float The absorption index.
     */
    public float getDICAbsorptionFactor()
    {
        return(m_DICAbsorptionFactor);
    }
    
    //----------------------------------------------------------------------
    /**
     * Does the main phase calculations. Does NOT get the calculated result image.
     * @throws IatiaImagingException 
     */
    private void _doPhaseCalculation() throws IatiaImagingException
    {
        m_QpiProcessor.executePhaseCalculation();
    }
    
    //----------------------------------------------------------------------
    /**
     * Initiates the phase processing and gets the phase result image for 
     * positive z, negative Z, and in focus. Scaling is determined by the
     * Iatia software.
     * @param imageBuffer The buffer used to store of the image. This image is overwritten
     * with the result of phase processing. If an error occurs this buffer may still be changed.
     * @param offset The offset in the image buffer where the image begins.
     * @throws IatiaImagingException - Iatia error processing images.
     */
    public void getScaledPhaseResult(byte[] imageBuffer, int offset) throws IatiaImagingException, IOException
    {
        // Temporary phase files are removed on success and on IatiaImagingException; an
        // IOException propagates without that cleanup.
        try {
            //Main processing begins here
            _doPhaseCalculation();
            //Get result image, scaled                
            m_QpiProcessor.getScaledPhaseResultImage(imageBuffer, offset);            
            // Cleanup runs only after the result has been copied into the caller's buffer.
            m_QpiProcessor.cleanUpPhaseImageFiles();       
        } catch (IatiaImagingException e){
            m_QpiProcessor.cleanUpPhaseImageFiles();
            throw e;
        } 
    }
    
    //----------------------------------------------------------------------
    /**
     * Does the main DIC calculations. Does NOT get the calculated result image.
     * @throws IatiaImagingException - Error doing calculations.
     */
    private void _doDICCalculation() throws IatiaImagingException
    {
        m_QpiProcessor.executeDICCalculation();
    }
    
    //----------------------------------------------------------------------
    /**
     * Does the main processing and gets the scaled DIC image.
     * 
     * @param imageBuffer The buffer used to store of the image. This image is overwritten
     * with the result of DIC processing. If an error occurs this buffer may still be changed.
     * @param offset The offset in the image buffer where the image begins.
     * @throws IatiaImagingException - Error in native code.
     * @throws IOException - Error using temp files to do image processing.
     */
    public void getScaledDICResult(byte[] imageBuffer, int offset) throws IatiaImagingException, IOException
    {       
        // Temporary DIC files are removed on success and on IatiaImagingException; an IOException
        // propagates without that cleanup.
        try {
            //Main processing begins here
            _doDICCalculation();
            //Get result image, scaled                  
            m_QpiProcessor.getScaledDICResultImage(imageBuffer, offset);
            m_QpiProcessor.cleanUpDICImageFiles();
        } catch (IatiaImagingException e2){
            m_QpiProcessor.cleanUpDICImageFiles();
            throw e2;
        }
    }
    
    //----------------------------------------------------------------------
    /**
     * Writes negative Z image to temp file so Iatia can read it later. Note
     * all the Z files will have the same size and buffer geometry.
     * @param imageBuffer The image buffer.
     */
    public void setNegativeZImage(byte[] imageBuffer) throws IatiaImagingException
    {
        m_QpiProcessor.setNegativeZImage(imageBuffer);
    }
    
    //----------------------------------------------------------------------
    /**
     * Sets the in-focus image.
     * @param imageBuffer The image buffer.
     * @throws IatiaImagingException 
     */
    public void setInFocusImage(byte[] imageBuffer) throws IatiaImagingException
    {
        m_QpiProcessor.setInFocusImage(imageBuffer);
    }
    
    //----------------------------------------------------------------------
    /**
     * Sets the positive Z image.
     * @param imageBuffer The image buffer.
     * @throws IatiaImagingException 
     */
    public void setPositiveZImage(byte[] imageBuffer) throws IatiaImagingException
    {
        m_QpiProcessor.setPositiveZImage(imageBuffer);
    }
    
    //----------------------------------------------------------------------
    // hashCode() and equals()
    //----------------------------------------------------------------------

    @Override
    public int hashCode()
    {
        // Hashes only the processing parameters, matching equals; geometry, magnification and the
        // processor are left out so two protocols with the same settings compare equal.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + Float.floatToIntBits(m_DICAbsorptionFactor);
        result = prime * result
                + Float.floatToIntBits(m_DICContrastAngleDegrees);
        result = prime * result + m_DICModulationMode;
        result = prime * result
                + Float.floatToIntBits(m_DICPrismMotionDegrees);
        long temp;
        temp = Double.doubleToLongBits(m_DefocusStepSize);
        // Folds the 64 bit pattern of the step size into 32 bits by XOR of its high and low
        // halves.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + Float.floatToIntBits(m_HighPassFilter);
        result = prime * result + m_IlluminationType;
        // The two distinct constants are the same ones Boolean.hashCode uses for true and false.
        result = prime * result + (m_InvertPhase ? 1231 : 1237);
        return result;
    }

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
        if (getClass() != obj.getClass())
        {
            return false;
        }
        PhaseContrastDIC other = (PhaseContrastDIC) obj;
        // Floats are compared by bit pattern so NaN equals NaN and 0.0 differs from -0.0, keeping
        // equals consistent with hashCode.
        if (Float.floatToIntBits(m_DICAbsorptionFactor)
                != Float.floatToIntBits(other.m_DICAbsorptionFactor))
        {
            return false;
        }
        if (Float.floatToIntBits(m_DICContrastAngleDegrees)
                != Float.floatToIntBits(other.m_DICContrastAngleDegrees))
        {
            return false;
        }
        if (m_DICModulationMode != other.m_DICModulationMode)
        {
            return false;
        }
        if (Float.floatToIntBits(m_DICPrismMotionDegrees)
                != Float.floatToIntBits(other.m_DICPrismMotionDegrees))
        {
            return false;
        }
        if (Double.doubleToLongBits(m_DefocusStepSize)
                != Double.doubleToLongBits(other.m_DefocusStepSize))
        {
            return false;
        }
        if (Float.floatToIntBits(m_HighPassFilter)
                != Float.floatToIntBits(other.m_HighPassFilter))
        {
            return false;
        }
        if (m_IlluminationType != other.m_IlluminationType)
        {
            return false;
        }
        if (m_InvertPhase != other.m_InvertPhase)
        {
            return false;
        }
        return true;
    }
}
