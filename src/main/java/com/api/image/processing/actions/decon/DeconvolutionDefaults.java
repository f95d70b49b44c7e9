/*
 * Holds the starting values for every deconvolution setting in static fields, so all code in the
 * process reads and changes one shared set. Codes come from DeconvolutionConstants. getSmoothing,
 * getPrefilterLimitStart and getPrefilterLimitEnd each take a noise-filtering code and return the
 * matching per-level value, so a caller can read getNoiseFilteringMethod and pass the result on.
 * Setters store values as given, with no range or null checks, and a change made anywhere is seen
 * by every later reader.
 */
package com.api.image.processing.actions.decon;

/**
 * Only static members are declared, so the values live with the class rather than with any
 * instance; creating an instance gives no separate copy of the settings.
 */
public class DeconvolutionDefaults {
    /**
     * Starts at code 1, the enhanced ratio method.
     */
    private static int s_Method = DeconvolutionConstants.DECON_METHOD_ENHANCED_RATIO;
    private static int s_NumberCycles = 10;
    /**
     * Starts at medium (code 1), so by default getSmoothing yields 0.15 for it and the prefilter
     * limits are 0.2 and 0.05.
     */
    private static int s_NoiseFilteringMethod = DeconvolutionConstants.NOISE_FILTERING_MEDIUM;
    /**
     * Border rolloff and its auto-calculate flag are stored independently; setting one leaves the
     * other unchanged.
     */
    private static int s_BorderRolloff = 16;
    private static int s_SizeZTransforms = 128;
    private static int s_CameraIntensityOffset = 100;

    /**
     * The (float) casts narrow double literals, since a bare 0.2 is a double and cannot be
     * assigned to a float field without one.
     */
    private static float s_ManualSmoothing = (float) 0.2;
    /**
     * Smoothing per noise level falls from high to low, 0.2, 0.15 and 0.1, and the manual level
     * starts equal to the high level.
     */
    private static float s_HighSmoothing = (float) 0.2;
    private static float s_MediumSmoothing = (float) 0.15;
    private static float s_LowSmoothing = (float) 0.1;
    private static float s_WienerFilterEnhancement = (float) 0.9;
    private static float s_WienerFilterSmoothing = (float) 0.8;
    private static float s_IntensityScaleFactor = 1;
    /**
     * Prefilter limits are stored as start/end pairs per level. Every pair starts with the start
     * above the end, such as high 0.3 and 0.22 or low 0.01 and 0.001, and the manual pair starts
     * equal to the high pair. The setters do not enforce that ordering.
     */
    private static float s_ManualPrefilterLimitStart = (float) 0.3;
    private static float s_ManualPrefilterLimitEnd = (float) 0.22;
    private static float s_HighPrefilterLimitStart = (float) 0.3;
    private static float s_HighPrefilterLimitEnd = (float) 0.22;
    private static float s_MediumPrefilterLimitStart = (float) 0.2;
    private static float s_MediumPrefilterLimitEnd = (float) 0.05;
    private static float s_LowPrefilterLimitStart = (float) 0.01;
    private static float s_LowPrefilterLimitEnd = (float) 0.001;


    /**
     * Each path holds whatever reference the last setter call stored, including null, since
     * nothing here checks it.
     */
    private static String s_DefaultOtfPath = "";
    private static String s_DefaultDeconvolvedFilePath = "";

    /**
     * The correction and smoothing steps below start enabled, while projection deconvolution,
     * floating-point saving and maximizing memory start disabled.
     */
    private static boolean s_SaveAsFloatingPoint = false;
    private static boolean s_MaximizeMemoryUse = false;
    private static boolean s_IsImageCorrectionPerformed = true;
    private static boolean s_IsNormalizationCorrectionPerformed = true;
    private static boolean s_IsZLineCorrectionPerformed = true;
    private static boolean s_IsZLineSmoothingPerformed = true;
    private static boolean s_IsBleachCorrectionPerformed = true;
    private static boolean s_IsPhotosensorCorrectionPerformed = true;
    private static boolean s_IsDeconvolveProjectionsPerformed = false;
    private static boolean s_IsBorderRolloffAutoCalculated = true;

    public static int getMethod() {
        return s_Method;
    }

    /**
     * Accepts any int without checking it against the DECON_METHOD_ codes.
     */
    public static void setMethod(int decon_Method) {
        s_Method = decon_Method;
    }

    public static int getNumberCycles() {
        return s_NumberCycles;
    }

    /**
     * The cycle count starts at 10 and is not checked, so zero or negative counts are stored as
     * given.
     */
    public static void setNumberCycles(int numCycles) {
        s_NumberCycles = numCycles;
    }

    public static int getNoiseFilteringMethod() {
        return s_NoiseFilteringMethod;
    }

    /**
     * Accepts any int; passing a value outside 0 to 3 back to getSmoothing or either
     * prefilter-limit lookup makes it return NaN.
     */
    public static void setNoiseFilteringMethod(int noiseFilteringMethod) {
        s_NoiseFilteringMethod = noiseFilteringMethod;
    }

    public static boolean isSavedAsFloatingPoint() {
        return s_SaveAsFloatingPoint;
    }

    /**
     * Only records the choice; nothing in this class acts on it.
     */
    public static void setSavedAsFloatingPoint(boolean flag) {
        s_SaveAsFloatingPoint = flag;
    }

    public static boolean isUsingMaximumMemory() {
        return s_MaximizeMemoryUse;
    }

    public static void setUseMaximumMemory(boolean flag) {
        s_MaximizeMemoryUse = flag;
    }

    /**
     * Maps a noise-filtering code to its current smoothing value by calling the per-level getter,
     * so later changes made through setHighSmoothing and the like show up here. For example, code
     * 2 (low) returns 0.1 with the starting values.
     */
    public static float getSmoothing(int noiseFilteringMethod) {
        // NaN is the result for any code outside 0 to 3. Since NaN is unequal to every value,
        // including itself, callers must test the result with Float.isNaN rather than ==.
        float smoothing = Float.NaN;
        switch(noiseFilteringMethod) {
            case DeconvolutionConstants.NOISE_FILTERING_HIGH: {
                smoothing = getHighSmoothing();
                break;
            }
            case DeconvolutionConstants.NOISE_FILTERING_MEDIUM: {
                smoothing = getMediumSmoothing();
                break;
            }
            case DeconvolutionConstants.NOISE_FILTERING_LOW: {
                smoothing = getLowSmoothing();
                break;
            }
            case DeconvolutionConstants.NOISE_FILTERING_MANUAL: {
                smoothing = getManualSmoothing();
                break;
            }
            // An unknown code falls through and keeps the NaN set above.
            default:
                // do nothing
        }
        return smoothing;
    }

    public static float getManualSmoothing() {
        return s_ManualSmoothing;
    }

    /**
     * Changes only the manual level, which getSmoothing returns when passed
     * NOISE_FILTERING_MANUAL.
     */
    public static void setManualSmoothing(float manualSmoothing) {
        s_ManualSmoothing = manualSmoothing;
    }

    /**
     * @return the highSmoothing
     */
    public static float getHighSmoothing() {
        return s_HighSmoothing;
    }

    /**
     * @param highSmoothing the highSmoothing to set
     */
    public static void setHighSmoothing(float highSmoothing) {
        s_HighSmoothing = highSmoothing;
    }

    /**
     * @return the mediumSmoothing
     */
    public static float getMediumSmoothing() {
        return s_MediumSmoothing;
    }

    /**
     * @param mediumSmoothing the mediumSmoothing to set
     */
    public static void setMediumSmoothing(float mediumSmoothing) {
        s_MediumSmoothing = mediumSmoothing;
    }

    /**
     * @return the lowSmoothing
     */
    public static float getLowSmoothing() {
        return s_LowSmoothing;
    }

    /**
     * @param lowSmoothing the lowSmoothing to set
     */
    public static void setLowSmoothing(float lowSmoothing) {
        s_LowSmoothing = lowSmoothing;
    }

    /**
     * Same dispatch as getSmoothing, applied to the start limit; NOISE_FILTERING_HIGH (0) returns
     * 0.3 with the starting values, and an unknown code returns NaN.
     */
    public static float getPrefilterLimitStart(int noiseFilteringMethod) {
        float limitStart = Float.NaN;
        switch(noiseFilteringMethod) {
            case DeconvolutionConstants.NOISE_FILTERING_HIGH: {
                limitStart = getHighPrefilterLimitStart();
                break;
            }
            case DeconvolutionConstants.NOISE_FILTERING_MEDIUM: {
                limitStart = getMediumPrefilterLimitStart();
                break;
            }
            case DeconvolutionConstants.NOISE_FILTERING_LOW: {
                limitStart = getLowPrefilterLimitStart();
                break;
            }
            case DeconvolutionConstants.NOISE_FILTERING_MANUAL: {
                limitStart = getManualPrefilterLimitStart();
                break;
            }
            default:
                // do nothing
        }
        return limitStart;
    }

    /**
     * Mirrors getPrefilterLimitStart for the end limit; medium (1) returns 0.05 by default. A
     * caller needing both limits should pass the same code to each method so that the pair comes
     * from one level.
     */
    public static float getPrefilterLimitEnd(int noiseFilteringMethod) {
        float limitEnd = Float.NaN;
        switch(noiseFilteringMethod) {
            case DeconvolutionConstants.NOISE_FILTERING_HIGH: {
                limitEnd = getHighPrefilterLimitEnd();
                break;
            }
            case DeconvolutionConstants.NOISE_FILTERING_MEDIUM: {
                limitEnd = getMediumPrefilterLimitEnd();
                break;
            }
            case DeconvolutionConstants.NOISE_FILTERING_LOW: {
                limitEnd = getLowPrefilterLimitEnd();
                break;
            }
            case DeconvolutionConstants.NOISE_FILTERING_MANUAL: {
                limitEnd = getManualPrefilterLimitEnd();
                break;
            }
            default:
                // do nothing
        }
        return limitEnd;
    }
    /**
     * @return the manualPrefilterLimitStart
     */
    public static float getManualPrefilterLimitStart() {
        return s_ManualPrefilterLimitStart;
    }

    /**
     * @param manualPrefilterLimitStart the manualPrefilterLimitStart to set
     */
    public static void setManualPrefilterLimitStart(float manualPrefilterLimitStart) {
        // Changes only the manual start limit; the high pair keeps its own value even though both
        // start at 0.3.
        s_ManualPrefilterLimitStart = manualPrefilterLimitStart;
    }

    /**
     * @return the manualPrefilterLimitEnd
     */
    public static float getManualPrefilterLimitEnd() {
        return s_ManualPrefilterLimitEnd;
    }

    /**
     * @param manualPrefilterLimitEnd the manualPrefilterLimitEnd to set
     */
    public static void setManualPrefilterLimitEnd(float manualPrefilterLimitEnd) {
        s_ManualPrefilterLimitEnd = manualPrefilterLimitEnd;
    }

    /**
     * @return the highPrefilterLimitStart
     */
    public static float getHighPrefilterLimitStart() {
        return s_HighPrefilterLimitStart;
    }

    /**
     * @param highPrefilterLimitStart the highPrefilterLimitStart to set
     */
    public static void setHighPrefilterLimitStart(float highPrefilterLimitStart) {
        s_HighPrefilterLimitStart = highPrefilterLimitStart;
    }

    /**
     * @return the highPrefilterLimitEnd
     */
    public static float getHighPrefilterLimitEnd() {
        return s_HighPrefilterLimitEnd;
    }

    /**
     * @param highPrefilterLimitEnd the highPrefilterLimitEnd to set
     */
    public static void setHighPrefilterLimitEnd(float highPrefilterLimitEnd) {
        s_HighPrefilterLimitEnd = highPrefilterLimitEnd;
    }

    /**
     * @return the mediumPrefilterLimitStart
     */
    public static float getMediumPrefilterLimitStart() {
        return s_MediumPrefilterLimitStart;
    }

    /**
     * @param mediumPrefilterLimitStart the mediumPrefilterLimitStart to set
     */
    public static void setMediumPrefilterLimitStart(float mediumPrefilterLimitStart) {
        s_MediumPrefilterLimitStart = mediumPrefilterLimitStart;
    }

    /**
     * @return the mediumPrefilterLimitEnd
     */
    public static float getMediumPrefilterLimitEnd() {
        return s_MediumPrefilterLimitEnd;
    }

    /**
     * @param mediumPrefilterLimitEnd the mediumPrefilterLimitEnd to set
     */
    public static void setMediumPrefilterLimitEnd(float mediumPrefilterLimitEnd) {
        s_MediumPrefilterLimitEnd = mediumPrefilterLimitEnd;
    }

    /**
     * @return the lowPrefilterLimitStart
     */
    public static float getLowPrefilterLimitStart() {
        return s_LowPrefilterLimitStart;
    }

    /**
     * @param lowPrefilterLimitStart the lowPrefilterLimitStart to set
     */
    public static void setLowPrefilterLimitStart(float lowPrefilterLimitStart) {
        s_LowPrefilterLimitStart = lowPrefilterLimitStart;
    }

    /**
     * @return the lowPrefilterLimitEnd
     */
    public static float getLowPrefilterLimitEnd() {
        return s_LowPrefilterLimitEnd;
    }

    /**
     * @param lowPrefilterLimitEnd the lowPrefilterLimitEnd to set
     */
    public static void setLowPrefilterLimitEnd(float lowPrefilterLimitEnd) {
        s_LowPrefilterLimitEnd = lowPrefilterLimitEnd;
    }

    /**
     * @return the WienerFilterEnhancement
     */
    public static float getWienerFilterEnhancement() {
        // Wiener filter values are single settings and are not selected by noise level.
        return s_WienerFilterEnhancement;
    }

    /**
     * @param wienerFilterEnhancement the WienerFilterEnhancement to set
     */
    public static void setWienerFilterEnhancement(float wienerFilterEnhancement) {
        s_WienerFilterEnhancement = wienerFilterEnhancement;
    }

    /**
     * @return the WienerFilterSmoothing
     */
    public static float getWienerFilterSmoothing() {
        return s_WienerFilterSmoothing;
    }

    /**
     * @param wienerFilterSmoothing the WienerFilterSmoothing to set
     */
    public static void setWienerFilterSmoothing(float wienerFilterSmoothing) {
        s_WienerFilterSmoothing = wienerFilterSmoothing;
    }

    public static float getIntensityScaleFactor() {
        return s_IntensityScaleFactor;
    }

    public static void setIntensityScaleFactor(float scaleFactor) {
        // Stored without a check, so a factor of 0 or a negative factor is kept as given.
        s_IntensityScaleFactor = scaleFactor;
    }

    public static int getCameraIntensityOffset() {
        return s_CameraIntensityOffset;
    }

    public static void setCameraIntensityOffset(int intensityOffset) {
        s_CameraIntensityOffset = intensityOffset;
    }

    public static int getBorderRolloff() {
        return s_BorderRolloff;
    }

    public static void setBorderRolloff(int borderRolloff) {
        s_BorderRolloff = borderRolloff;
    }

    public static int getSizeZTransforms() {
        return s_SizeZTransforms;
    }

    public static void setSizeZTransforms(int sizeZTransforms) {
        // Stored as given; the starting value is 128, and nothing here checks the size.
        s_SizeZTransforms = sizeZTransforms;
    }

    public static String getOtfFilePath() {
        return s_DefaultOtfPath;
    }

    /**
     * Stores the reference as given, and null is accepted.
     */
    public static void setOtfFilePath(String defaultOtfPath) {
        s_DefaultOtfPath = defaultOtfPath;
    }

    /**
     * Each step flag below pairs a getter and a setter over one field, so turning one step off
     * leaves the others untouched.
     */
    public static boolean isImageCorrectionPerformed() {
        return s_IsImageCorrectionPerformed;
    }

    public static void setImageCorrectionPerformed(boolean performCorrection) {
        s_IsImageCorrectionPerformed = performCorrection;
    }

    public static boolean isNormalizationCorrectionPerformed() {
        return s_IsNormalizationCorrectionPerformed;
    }

    public static void setNormalizationCorrectionPerformed(boolean performCorrection) {
        s_IsNormalizationCorrectionPerformed = performCorrection;
    }

    public static boolean isZLineCorrectionPerformed() {
        return s_IsZLineCorrectionPerformed;
    }

    public static void setZLineCorrectionPerformed(boolean performCorrection) {
        s_IsZLineCorrectionPerformed = performCorrection;
    }

    public static boolean isZLineSmoothingPerformed() {
        return s_IsZLineSmoothingPerformed;
    }

    public static void setZLineSmoothingPerformed(boolean performSmoothing) {
        s_IsZLineSmoothingPerformed = performSmoothing;
    }

    public static boolean isBleachCorrectionPerformed() {
        return s_IsBleachCorrectionPerformed;
    }

    public static void setBleachCorrectionPerformed(boolean performCorrection) {
        s_IsBleachCorrectionPerformed = performCorrection;
    }

    public static boolean isPhotosensorCorrectionPerformed() {
        return s_IsPhotosensorCorrectionPerformed;
    }

    public static void setPhotosensorCorrectionPerformed(boolean performCorrection) {
        s_IsPhotosensorCorrectionPerformed = performCorrection;
    }

    public static boolean isDeconvolveProjectionsPerformed() {
        return s_IsDeconvolveProjectionsPerformed;
    }

    /**
     * Among the step flags, this one alone starts false.
     */
    public static void setDeconvolveProjectionsPerformed(boolean performDeconvolution) {
        s_IsDeconvolveProjectionsPerformed = performDeconvolution;
    }

    public static boolean isBorderRolloffAutoCalculated() {
        return s_IsBorderRolloffAutoCalculated;
    }

    /**
     * Setting this to true leaves s_BorderRolloff at its stored value, since the two are read
     * separately.
     */
    public static void setBorderRolloffAutoCalculated(boolean autoCalculate) {
        s_IsBorderRolloffAutoCalculated = autoCalculate;
    }

    public static String getDeconvolvedFilePath() {
        return s_DefaultDeconvolvedFilePath;
    }

    /**
     * Like the OTF path, this is stored as given with no check, and the two path fields are
     * independent of each other.
     */
    public static void setDeconvolvedFilePath(String defaultDeconvolvedFilePath) {
        s_DefaultDeconvolvedFilePath = defaultDeconvolvedFilePath;
    }


}
