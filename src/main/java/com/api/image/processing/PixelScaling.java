package com.api.image.processing;

import com.api.framework.util.Debug;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;

import java.io.PrintWriter;
import java.text.DecimalFormat;

/**
 * Center for all pixel scaling.
 */
public class PixelScaling
{

  private static final int PS_LUT_SIZE = 65536;
  private static final int PS_LUT_SHORT_MID_POINT = 32768;
  private static final int PS_LUT_BYTE_MID_POINT = 128;
  private static final int PS_BYTE_MAX_VALUE = 255;

  private static final int PS_LUT_VALUE_MIN = 0;

  // highest value stored in the LUT and the range of LUT values.
  private int m_LutValueMax;
  private int m_LutValueRange;

  // current set of scaling parameters.
  private float m_ScalingMin;
  private float m_ScalingMax;
  private float m_ScalingGamma;

  // the LUT, needs to be set up using the scaling functions.
  private int[] m_LUT;

  // we have a flag set when the LUT is initialized,
  // this allows us to quickly bypass the LUT processing
  // when scaling images.
  private boolean m_LUTInitialized = false;

  // data type the LUT was last calculated for
  private int m_LutDataType;

  // floor/ceiling constraints, NaN when disabled
  private float m_Floor;
  private float m_Ceiling;

  private float m_IndexScaleFactor;

  /**
	 * Initialize class instance.
	 * 
	 * @exception FailedToAllocateMemoryException
	 *              Failed to allocate the LUT (out of memory).
	 */
  public PixelScaling() throws FailedToAllocateMemoryException
  {
    _init();
  }

  /**
	 * Setup the initial state.
	 * 
	 * @exception FailedToAllocateMemoryException
	 *              Failed to allocate the LUT (out of memory).
	 */
  private void _init() throws FailedToAllocateMemoryException
  {
    try
    {
      // The table holds PS_LUT_SIZE + 1 entries, so index PS_LUT_SIZE is valid. The float case
      // fills up to that index once rangeEnd is clamped to PS_LUT_SIZE.
      m_LUT = new int[PS_LUT_SIZE + 1];
    }
    catch (OutOfMemoryError e)
    {
      throw new FailedToAllocateMemoryException();
    }

    // default to 8 bit range
    setLUTValueMax(PS_BYTE_MAX_VALUE);

    disableFloorProcessing();
    disableCeilingProcessing();
  }

  /**
	 * Set the maximum value the LUT contains.
	 * 
	 * @param lut_size
	 *          Maximum value the LUT contains (255 for an 8-bit LUT).
	 */
  public void setLUTValueMax(int lut_size)
  {
    m_LutValueMax = lut_size;
    // PS_LUT_VALUE_MIN is 0, so the range equals the maximum, for example 255 for the 8-bit
    // default.
    m_LutValueRange = lut_size - PS_LUT_VALUE_MIN;
  }

  /**
	 * Get the LUT used for scaling.
	 * 
	 * @return LUT.
	 */
  public int[] getScalingLUT()
  {
    return (m_LUT);
  }

  public float getScalingGamma()
  {

    return m_ScalingGamma;
  }

  // ************************************************//
  // **************** New Scaling Methods/Attributes ********************//
  // ************************************************//

  public void setLUTDataType(int type)
  {
    m_LutDataType = type;
  }

  public float getScalingMinLimit()
  {
    // The limit starts at 0, so the lower bound is 0 without a floor. It is also 0 when the floor
    // is below -1.
    float limit = (float) 0.0;

    // Check if floor is being used to make sure that
    // scaledMin does not overlap.
    if (isFloorProcessingUsed() == true)
    {
      // scaledMin is at one above minimum
      if (limit <= m_Floor)
        limit = m_Floor + 1;
    }

    return limit;
  }// end getScalingMinLimit()

  public float getScalingMaxLimit()
  {
    // A data type not listed below leaves the limit at 0, and calculateLUT then caps maxVal at 0.
    float limit = (float) 0.0;

    // Get the top value for the datatype's value min/max
    switch (m_LutDataType)
    {
      case DataProcessor.DATATYPE_SBYTE: // signed byte
        limit = (float) Byte.MAX_VALUE;
        break;
      case DataProcessor.DATATYPE_UBYTE: // unsigned byte
        limit = (float) 255;
        break;
      case DataProcessor.DATATYPE_SSHORT: // signed short
        limit = (float) Short.MAX_VALUE;
        break;
      case DataProcessor.DATATYPE_USHORT: // unsigned short
        limit = (float) 65535;
        break;
      case DataProcessor.DATATYPE_FLOAT: // float
        // 8388607 is 2^23 - 1.
        limit = (float) 8388607;
        break;
    }// end switch

    // Check if ceiling is being used to make sure that
    // scaledMax does not overlap.
    if (isCeilingProcessingUsed() == true)
    {
      // scaledMax is at one below ceiling
      if (limit >= m_Ceiling)
        limit = m_Ceiling - 1;
    }

    return limit;
  }// end getScalingMaxLimit()

  public float getScalingMin()
  {
    return (m_ScalingMin);
  }

  public float getScalingMax()
  {
    return (m_ScalingMax);
  }

  // ************************************************//
  // **************** Ceiling/Floor Methods ********************//
  // ************************************************//

  public void setFloor(float float_floor)
  {
    m_Floor = float_floor;
  }// end setFloor()

  public boolean isFloorProcessingUsed()
  {

    boolean answer = false;

    if (Float.isNaN(m_Floor) == false)
      answer = true;

    return answer;
  }// end isFloorProcessingUsed()

  public void disableFloorProcessing()
  {
    m_Floor = Float.NaN;
  }// end disableFloorProcessing()

  public float getFloor()
  {
    return m_Floor;
  }// end getFloor()

  public void setCeiling(float float_ceiling)
  {
    m_Ceiling = float_ceiling;
  }// end setCeiling()

  public boolean isCeilingProcessingUsed()
  {

    boolean answer = false;

    if (Float.isNaN(m_Ceiling) == false)
      answer = true;

    return answer;
  }// end isCeilingProcessingUsed()

  public void disableCeilingProcessing()
  {
    m_Ceiling = Float.NaN;
  }// end disableCeilingProcessing()

  public float getCeiling()
  {
    return m_Ceiling;
  }// end getCeiling()

  /**
	 * Calculates a LUT for the set of scaling parameters specified in the spd
	 * object. The LUT will be quantitized to the type of data specified in the
	 * data type attribute.
	 * 
	 * The LUT table is allocated once and then each time calculateLUT() is called
	 * the lut is calculated again, using Math.pow() to apply the gamma.
	 */
  public void calculateLUT(ScalingProcessingAttributes spd)
  {
    calculateLUT(spd.getDisplayMin(), spd.getDisplayMax(),
        spd.getDisplayGamma(), spd.getDataType());
  }// end calculateLUT()

  public void calculateLUT(float minVal, float maxVal, float gamma,
      int pixelType)
  {

    // work on a local copy, the member range must stay unchanged.
    int lutValueRange = m_LutValueRange;

    int dispMin;
    int dispMax;
    int floorIndexStart;
    int floorValue;
    int maxLutValueForPixelType; // constrained by ceiling
    int ceilingFillEnd = 0;

    long t1 = 0;
    long t2 = 0;

    t1 = new java.util.Date().getTime();

    // Set the datatype for the next process.
    m_LutDataType = pixelType;

    // Any gamma whose magnitude is below 0.001, negative ones included, becomes +0.001. This keeps
    // the exponent in the pow() calls away from zero.
    if (Math.abs(gamma) < 0.001)
      gamma = 0.001f;
    m_ScalingGamma = gamma;

    // Make sure ceiling is not larger then DataType's value Max.
    // The data will hit another ceiling later but the display will
    // work a little different then expected!
    if (isCeilingProcessingUsed() == true)
    {
      float ceilingSource = DataProcessor.getDataTypeValueMax(pixelType);

      if (getCeiling() > ceilingSource)
      {
        Debug.warn(this, "calculateLUT() - Ceiling value exceeds datatype value - "
            + "Ceiling processing will not work as expected. " + "DataType Max:"
            + ceilingSource + " Ceiling:" + getCeiling());
      }
    }

    // keep the requested range inside the limits given by floor and ceiling.
    float newMin;
    float newMax;

    newMin = getScalingMinLimit();
    newMax = getScalingMaxLimit();

    if (minVal < newMin)
      minVal = newMin;
    if (maxVal > newMax)
      maxVal = newMax;

    dispMin = (int) minVal;
    dispMax = (int) maxVal;

    // remember the scaling range so the LUT values can be interpreted later.
    m_ScalingMin = minVal;
    m_ScalingMax = maxVal;

    boolean isFloorUsed = isFloorProcessingUsed();
    boolean isCeilingUsed = isCeilingProcessingUsed();

    // ok, now that we cleanly know if the floor/ceiling is used we need
    // to do the ajustments to the LUT Value range.
    if (isFloorUsed)
    {
      // With both floor and ceiling on, an 8-bit range of 255 shrinks to 253. One slot is left at
      // each end for the floor and ceiling values.
      lutValueRange--; // subtract the one we discarded by putting floor into
      // the picture ( data <= floor is bumped to zero )
    }

    if (isCeilingUsed)
    {
      lutValueRange--; // subtract the one we discarded by putting ceiling into
      // the picture
    }

    // This widening runs after m_ScalingMin, dispMin and dispMax were taken. Those keep the
    // unwidened values; only rangeCoefficient and the float index scale see the one-wide window.
    if (minVal >= maxVal)
    {
      // keep the scaling window at least one value wide
      minVal = maxVal - 1.0f;
    }// end if

    // lutValue = rangeCoefficient * ( value - minVal )^gamma, where
    //
    //                            lutValueRange
    // rangeCoefficient = ---------------------------------------
    //                       ( maxVal - minVal )^gamma
    float rangeCoefficient = (float) (lutValueRange / Math.pow(maxVal - minVal, gamma));

    if (isFloorUsed)
    {
      // data at or below the floor maps to 0, the rest starts at 1
      floorIndexStart = (int) m_Floor + 1 + (pixelType == DataProcessor.DATATYPE_SBYTE ? PS_LUT_BYTE_MID_POINT
          : (pixelType == DataProcessor.DATATYPE_SSHORT ? PS_LUT_SHORT_MID_POINT : 0));
      floorValue = 1;
    }
    else
    {
      floorIndexStart = 0;
      floorValue = 0;
    }

    if (isCeilingUsed)
    {
      // Reserving the top value for the ceiling keeps the curve one below it.
      maxLutValueForPixelType = m_LutValueMax - 1;
    }
    else
    {
      maxLutValueForPixelType = m_LutValueMax;
    }

    // note: startIndex is the first populated LUT element, endIndex is the
    // last populated element (+1), the elements from endIndex up to rangeEnd
    // all get the top value.
    int startIndex;
    int endIndex;
    int rangeEnd;

    switch (pixelType)
    {
      case DataProcessor.DATATYPE_UBYTE: // unsigned byte
        startIndex = dispMin;
        endIndex = dispMax;
        if (isCeilingUsed)
        {
          // Entries from the ceiling up to the end of the byte range are filled later with the
          // ceiling value.
          rangeEnd = (int) m_Ceiling;
          ceilingFillEnd = PS_BYTE_MAX_VALUE + 1;
        }
        else
        {
          rangeEnd = PS_BYTE_MAX_VALUE + 1;
        }
        m_IndexScaleFactor = 1.0f;
        break;
      // This default sits between cases, and Java matches it only when no other case label fits.
      // It fills indices 1 up to m_LutValueMax with the curve.
      default:
        startIndex = PS_LUT_VALUE_MIN + 1;
        endIndex = m_LutValueMax;
        rangeEnd = PS_BYTE_MAX_VALUE + 1;
        m_IndexScaleFactor = 1.0f;
        break;
      case DataProcessor.DATATYPE_SBYTE: // signed byte, offset by the byte mid point
        startIndex = PS_LUT_BYTE_MID_POINT + 1 + dispMin;
        endIndex = PS_LUT_BYTE_MID_POINT + dispMax;
        if (isCeilingUsed)
        {
          rangeEnd = (int) (m_Ceiling + PS_LUT_BYTE_MID_POINT);
          ceilingFillEnd = PS_BYTE_MAX_VALUE + 1;
        }
        else
        {
          rangeEnd = PS_BYTE_MAX_VALUE + 1;
        }
        m_IndexScaleFactor = 1.0f;
        break;
      case DataProcessor.DATATYPE_SSHORT: // signed short, offset by the short mid point
        startIndex = PS_LUT_SHORT_MID_POINT + 1 + dispMin;
        endIndex = PS_LUT_SHORT_MID_POINT + dispMax;
        if (isCeilingUsed)
        {
          rangeEnd = (int) (m_Ceiling + PS_LUT_SHORT_MID_POINT);
          ceilingFillEnd = PS_LUT_SIZE;
        }
        else
        {
          rangeEnd = PS_LUT_SIZE;
        }
        m_IndexScaleFactor = 1.0f;
        break;
      case DataProcessor.DATATYPE_USHORT: // unsigned short
        startIndex = dispMin;
        endIndex = dispMax;
        if (isCeilingUsed)
        {
          rangeEnd = (int) m_Ceiling;
          ceilingFillEnd = PS_LUT_SIZE;
        }
        else
        {
          rangeEnd = PS_LUT_SIZE;
        }
        m_IndexScaleFactor = 1.0f;
        break;
      case DataProcessor.DATATYPE_FLOAT: // float

        // the float type uses the entire LUT, minVal and maxVal are
        // mapped onto it through m_IndexScaleFactor.
        startIndex = 1;
        endIndex = PS_LUT_SIZE;
        floorIndexStart = 0;
        rangeEnd = PS_LUT_SIZE + 1;

        if (isFloorUsed)
        {
          floorIndexStart = 1;
        }// end if

        if (isCeilingUsed)
        {
          rangeEnd = PS_LUT_SIZE;
          ceilingFillEnd = PS_LUT_SIZE - 1;
        }// end if

        // The float window is spread across the whole table. Example: minVal 0, maxVal 65536, no
        // floor or ceiling gives 65536 / 65537, so each index step is just under one data unit.
        m_IndexScaleFactor = (maxVal - minVal) / (rangeEnd - floorIndexStart);
        break;
    }// end switch

    // for the floor and ceiling handling, make sure we don't overflow.
    if (endIndex < startIndex)
      endIndex = startIndex;
    if (endIndex > PS_LUT_SIZE)
      endIndex = PS_LUT_SIZE;
    if (rangeEnd > PS_LUT_SIZE)
      rangeEnd = PS_LUT_SIZE;

    // data at or below the floor maps to 0.
    if (isFloorUsed == true)
    {
      for (int index = 0; index < floorIndexStart; index++)
      {
        m_LUT[index] = 0;
      }// end for
    }// end if

    // fill up to the start of the scaling window.
    for (int index = floorIndexStart; index < startIndex; index++)
    {
      m_LUT[index] = floorValue;
    }// end for

    int k = 0;

    // fill minVal to maxVal

    if (Math.abs(gamma - 1.0) < 0.01)
    {
      // a gamma of 1 needs no pow(), the LUT grows linearly.
      float indexScaleFactorToGammaOne;
      indexScaleFactorToGammaOne = m_IndexScaleFactor * rangeCoefficient;

      for (int index = startIndex; index < endIndex; index++)
      {
        // k counts from zero at startIndex, so the first window entry gets 0 and is then raised to
        // floorValue.
        m_LUT[index] = (int) (k * indexScaleFactorToGammaOne);
        // Each entry is kept within floorValue..maxLutValueForPixelType, so a floor never maps
        // window data to 0 and a ceiling never reaches the top value.
        if (m_LUT[index] > maxLutValueForPixelType)
          m_LUT[index] = maxLutValueForPixelType;
        else if (m_LUT[index] < floorValue)
          m_LUT[index] = floorValue;
        k++;
      }// end for
    }// end if
    else
    {
      for (int index = startIndex; index < endIndex; index++)
      {
        m_LUT[index] = (int) (Math.pow((m_IndexScaleFactor * k), gamma) * rangeCoefficient);
        if (m_LUT[index] > maxLutValueForPixelType)
          m_LUT[index] = maxLutValueForPixelType;
        else if (m_LUT[index] < floorValue)
          m_LUT[index] = floorValue;
        k++;
      }// end for
    }// end else

    // everything above the scaling window gets the top LUT value.
    for (int index = endIndex; index < rangeEnd; index++)
    {
      m_LUT[index] = maxLutValueForPixelType;
    }// end for

    if (isCeilingUsed)
    {
      // data at or above the ceiling maps to the top byte value.
      for (int index = rangeEnd; index < ceilingFillEnd; index++)
      {
        m_LUT[index] = PS_BYTE_MAX_VALUE;
      }// end for
    }// end if

    t2 = new java.util.Date().getTime();

    // Timing is logged only when a calculation takes more than 3 ms.
    if ((t2 - t1) > 3)
    {
      Debug.info("calculateLUT: dt=" + (t2 - t1));
    }

    // set the flag so that we can use the lut via other code.
    m_LUTInitialized = true;

  }// end calculateLUT()

  /*
   * Internal function used to write to a stream the result of a scaled LUT operation along with
   * the attributes of the input to the lut.
   */
  private static void _writeScaledLUTResults(PrintWriter writer, int[] inputLUT,
      int lutLength, int maxValueAllowed, float originalMin, float originalMax, float displayMin,
      float displayMax, int dataType)
  {
    DecimalFormat keyFormat = new DecimalFormat("000"); // for the index
    DecimalFormat valueFormat = null; // for the lut content, fillin below

    // The value width follows maxValueAllowed, so the columns line up in the dump.
    if (maxValueAllowed < 100)
      valueFormat = new DecimalFormat("00");
    else if (maxValueAllowed < 1000)
      valueFormat = new DecimalFormat("000");
    else
      valueFormat = new DecimalFormat("0000");

    writer.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    writer.println("Scaled LUT Result - DataType:" + DataProcessor.getDataTypeAsString(dataType)
        + " Width:" + lutLength + " Height:" + maxValueAllowed);
    writer.println("MinIntensity:" + originalMin + " MaxIntensity:" + originalMax
        + " DispMin:" + displayMin + " DispMax:" + displayMax);

    writer.println("--------------------------------------------------------------------------------------------");

    int i = 0;

    while (i < lutLength)
    {
      // The rows read eight entries at a time, so lutLength must be a multiple of 8 and inputLUT
      // must hold that many entries.
      writer.print(keyFormat.format(i) + ":" + valueFormat.format(inputLUT[i]));
      writer.print(" " + keyFormat.format(i + 1) + ":" + valueFormat.format(inputLUT[i + 1]));
      writer.print(" " + keyFormat.format(i + 2) + ":" + valueFormat.format(inputLUT[i + 2]));
      writer.print(" " + keyFormat.format(i + 3) + ":" + valueFormat.format(inputLUT[i + 3]));
      writer.print(" " + keyFormat.format(i + 4) + ":" + valueFormat.format(inputLUT[i + 4]));
      writer.print(" " + keyFormat.format(i + 5) + ":" + valueFormat.format(inputLUT[i + 5]));
      writer.print(" " + keyFormat.format(i + 6) + ":" + valueFormat.format(inputLUT[i + 6]));
      writer.println(" " + keyFormat.format(i + 7) + ":" + valueFormat.format(inputLUT[i + 7]));

      i += 8;
    }

    // draw the curve of the scaled lut:
    String minString = String.valueOf(originalMin);
    int indent = minString.length();

    writer.println();
    writer.print(minString);
    int spaces = lutLength - indent;
    for (i = 0; i < spaces; i++)
      writer.print(" ");

    writer.println(originalMax);

    // make the top line
    for (i = 0; i < lutLength; i++)
    {
      writer.print(".");
    }// end for

    writer.println();

    // The curve is drawn with one row per output value, top row first, and a star marks each
    // column whose LUT value equals that row.
    for (i = maxValueAllowed - 1; i >= 0; i--)
    {
      writer.print(".");

      for (int j = 0; j < lutLength; j++)
      {
        if (inputLUT[j] == i)
        {
          writer.print("*");
        }// end if
        else
        {
          writer.print(" ");
        }// end else
      }// end for

      writer.print(".");
      writer.println();

    }// end for

    // make the bottom line
    for (i = 0; i < lutLength; i++)
    {
      writer.print(".");
    }// end for

    writer.println();

    writer.println("<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    writer.println("");

  }// end _writeScaledLUTResults()

  /*
   * Internal function used to write to a stream the results of a LUT calculation operation along
   * with the parameters that were used when it was calculated.
   */
  private static void _writeLUTResults(PrintWriter writer, float dispMin, float dispMax,
      float dispGamma, float floor, float ceiling, int pixelType, int lutSize, int lutMaxValue,
      int[] lut)
  {

    DecimalFormat keyFormat = null; // for the index, fillin below
    DecimalFormat valueFormat = null; // for the lut content, fillin below

    if (lutSize < 1000)
      keyFormat = new DecimalFormat("000");
    else if (lutSize < 10000)
      keyFormat = new DecimalFormat("0000");
    else
      keyFormat = new DecimalFormat("00000");

    if (lutMaxValue < 1000)
      valueFormat = new DecimalFormat("000");
    else if (lutMaxValue < 10000)
      valueFormat = new DecimalFormat("0000");
    else
      valueFormat = new DecimalFormat("00000");

    writer.println("============================================================================================");
    writer.println("LUT Result - PixelType:" + DataProcessor.getDataTypeAsString(pixelType) + " Min:"
        + dispMin + " Max:" + dispMax + " Gamma:" + dispGamma);
    writer.println("Floor:" + floor + " Ceiling:" + ceiling + " LUT Size:" + lutSize
        + " LUT Max Value:" + lutMaxValue);

    writer.println("--------------------------------------------------------------------------------------------");

    int i = 0;

    while (i < lutSize)
    {
      // Eight entries per row again, so lutSize must be a multiple of 8 and lut must hold that
      // many entries.
      writer.print(keyFormat.format(i) + ":" + valueFormat.format(lut[i]));
      writer.print(" " + keyFormat.format(i + 1) + ":" + valueFormat.format(lut[i + 1]));
      writer.print(" " + keyFormat.format(i + 2) + ":" + valueFormat.format(lut[i + 2]));
      writer.print(" " + keyFormat.format(i + 3) + ":" + valueFormat.format(lut[i + 3]));
      writer.print(" " + keyFormat.format(i + 4) + ":" + valueFormat.format(lut[i + 4]));
      writer.print(" " + keyFormat.format(i + 5) + ":" + valueFormat.format(lut[i + 5]));
      writer.print(" " + keyFormat.format(i + 6) + ":" + valueFormat.format(lut[i + 6]));
      writer.println(" " + keyFormat.format(i + 7) + ":" + valueFormat.format(lut[i + 7]));

      i += 8;
    }

    writer.println("============================================================================================");
    writer.println("");

  }

  /**
	 * Make a debug dump of the first 4096 LUT entries to the debug log, 16
	 * entries per line, each line prefixed by the index of its first entry.
	 */
  public void printLUT()
  {
    // This reads 256 × 16 = 4096 entries, well inside the table.
    for (int i = 0; i < 256; i++)
    {
      int k = i * 16;
      Debug.info(k + ":" + m_LUT[k] + " " + m_LUT[k + 1] + " " + m_LUT[k + 2] + " " + m_LUT[k + 3]
          + " " + m_LUT[k + 4] + " " + m_LUT[k + 5] + " " + m_LUT[k + 6] + " " + m_LUT[k + 7] + " "
          + m_LUT[k + 8] + " " + m_LUT[k + 9] + " " + m_LUT[k + 10] + " " + m_LUT[k + 11] + " "
          + m_LUT[k + 12] + " " + m_LUT[k + 13] + " " + m_LUT[k + 14] + " " + m_LUT[k + 15]);

    }// end for
  }// end printLUT()

  /**
	 * Make a small debug dump of the LUT to the debug log.
	 * <p>
	 * This debug function is the same as printLUT() but it formats just the first
	 * 256 elements of the LUT table.
	 */
  public void printSmallLUT()
  {
    for (int i = 0; i < 16; i++)
    {
      int k = i * 16;
      Debug.info(k + ":" + m_LUT[k] + " " + m_LUT[k + 1] + " " + m_LUT[k + 2] + " " + m_LUT[k + 3]
          + " " + m_LUT[k + 4] + " " + m_LUT[k + 5] + " " + m_LUT[k + 6] + " " + m_LUT[k + 7] + " "
          + m_LUT[k + 8] + " " + m_LUT[k + 9] + " " + m_LUT[k + 10] + " " + m_LUT[k + 11] + " "
          + m_LUT[k + 12] + " " + m_LUT[k + 13] + " " + m_LUT[k + 14] + " " + m_LUT[k + 15]);

    }// end for
  }// end printSmallLUT()

  /*
   * Sample the current LUT over the given data range into a destination array of the given width,
   * scaled to the given maximum value.
   */
  public void createScaledLUT(int[] destination, int width, int maxValue, float dataOriginalMin,
      float dataOriginalMax, float currentLUTTopValue, float currentLUTAdjustableRange,
      int dataType) throws ErrorProcessingFileException
  {
    int[] internalLUT = m_LUT; // for scaling an incomming value, use the
    // current lut

    float currentLUTRange = 0;
    float dataLUTInterval = 0;
    float scaleDown;

    switch (dataType)
    {
      case DataProcessor.DATATYPE_SBYTE: // signed byte
        // signed data is offset by the byte mid point in the LUT.
        currentLUTRange = dataOriginalMax - dataOriginalMin;
        // This maps LUT values of 0..255 onto 0..maxValue-1, and adding 0.5 rounds. Example:
        // maxValue 256 gives 1.0.
        scaleDown = (float) (maxValue - 1) / (float) PS_BYTE_MAX_VALUE;
        // width must be at least 2, since width 1 divides by zero. Samples run from
        // dataOriginalMin to dataOriginalMax inclusive.
        dataLUTInterval = currentLUTRange / (float) (width - 1);

        for (int i = 0; i < width; i++)
        {
          // Only the top of the index is clamped. The sampled range, after the offset, has to keep
          // the index at 0 or above.
          int index = (int) (dataLUTInterval * (float) i + dataOriginalMin + 128.0f);
          if (index > 255)
          {
            // clamp to the top of the byte range
            index = 255;
          }
          destination[i] = (int) ((scaleDown * (float) internalLUT[index]) + .5f);
        }// end for
        break;
      case DataProcessor.DATATYPE_UBYTE: // unsigned byte
        currentLUTRange = dataOriginalMax - dataOriginalMin;
        scaleDown = (float) (maxValue - 1) / (float) PS_BYTE_MAX_VALUE;
        dataLUTInterval = currentLUTRange / (float) (width - 1);

        for (int i = 0; i < width; i++)
        {
          int index = (int) (dataLUTInterval * (float) i + dataOriginalMin);
          if (index > 255)
          {
            // clamp to the top of the byte range
            index = 255;
          }
          destination[i] = (int) ((scaleDown * (float) internalLUT[index]) + .5f);
        }// end for
        break;
      case DataProcessor.DATATYPE_SSHORT: // signed short
        currentLUTRange = dataOriginalMax - dataOriginalMin;
        scaleDown = (float) (maxValue - 1) / (float) PS_BYTE_MAX_VALUE;
        dataLUTInterval = currentLUTRange / (float) (width - 1);

        for (int i = 0; i < width; i++)
        {
          int index = (int) (dataLUTInterval * (float) i + dataOriginalMin + 32768.0f);
          if (index > 0xffff)
          {
            // clamp to the top of the short range
            index = 0xffff;
          }
          destination[i] = (int) ((scaleDown * (float) internalLUT[index]) + .5f);
        }// end for
        break;
      case DataProcessor.DATATYPE_USHORT: // unsigned short
        currentLUTRange = dataOriginalMax - dataOriginalMin;
        scaleDown = (float) (maxValue - 1) / (float) PS_BYTE_MAX_VALUE;
        dataLUTInterval = currentLUTRange / (float) (width - 1);

        for (int i = 0; i < width; i++)
        {
          int index = (int) (dataLUTInterval * (float) i + dataOriginalMin);
          if (index > 0xffff)
          {
            // clamp to the top of the short range
            index = 0xffff;
          }// end if
          destination[i] = (int) ((scaleDown * (float) internalLUT[index]) + .5f);
        }// end for
        break;
      case DataProcessor.DATATYPE_FLOAT: // float
        // the float LUT spans the whole table, minus the floor/ceiling slots.
        int usedLUTSize = PS_LUT_SIZE;
        if (isFloorProcessingUsed())
        {
          usedLUTSize--;
        }
        if (isCeilingProcessingUsed())
        {
          usedLUTSize--;
        }

        float indexScaleToLUTScale = 1.0f / m_IndexScaleFactor;
        currentLUTRange = dataOriginalMax - dataOriginalMin;
        scaleDown = (float) (maxValue - 1) / (float) PS_BYTE_MAX_VALUE;
        dataLUTInterval = currentLUTRange / (float) (width - 1);
        int topValidIndex = usedLUTSize - 1;

        for (int i = 0; i < width; i++)
        {
          // In this case the float index is measured from currentLUTTopValue, not from
          // m_ScalingMin. Results are truncated without the 0.5 rounding used by the integer
          // types.
          int index = (int) ((dataLUTInterval * (float) i + dataOriginalMin - currentLUTTopValue)
              * indexScaleToLUTScale + 0.5f);
          if (index < 0)
          {
            index = 0;
          }
          else if (index > topValidIndex)
          {
            index = topValidIndex;
          }

          destination[i] = (int) ((double) internalLUT[index] * scaleDown);
        }// end for
        break;
      default:
        Debug.warn(this, "createScaledLUT() - Unsupported pixel type");
        throw new ErrorProcessingFileException();
    }// end switch
  }// end createScaledLUT()

  /**
	 * Method used to get the LUT value for a float data value.
	 * 
	 * @return the LUT value the float data value maps to.
	 */
  public float getFloatLUTValue(float originalValue)
  {
    float p_Result = Float.NaN;

    int currentMax = PS_LUT_SIZE;

    // the float processing uses the whole LUT, minus the floor/ceiling slots.
    if (isFloorProcessingUsed())
    {
      currentMax--;// 1 one shy, index for floor is used.
    }
    if (isCeilingProcessingUsed())
    {
      currentMax--;
    }

    int topValidIndex = currentMax - 1;
    float leftBottom = m_ScalingMin;
    float indexScaleToLUTScale = 1.0f / m_IndexScaleFactor;

    // This uses the same index mapping as the float path of scaleDataToUBytes, so both give the
    // same LUT value for the same data.
    int index = (int) ((originalValue - leftBottom) * indexScaleToLUTScale + 0.5f);
    if (index < 0)
    {
      index = 0;
    }
    else if (index > topValidIndex)
    {
      index = topValidIndex;
    }

    p_Result = m_LUT[index];

    return p_Result;
  }// end getFloatLUTValue()

  /*
   * Convert an incomming data array to 8 bit data that is usable by the paint routines, using the
   * current LUT. The data type tells what the stored pixels in the data array look like.
   */
  public void scaleDataToUBytes(byte[] src, int srcOffset, byte[] dest, int destOffset,
      int length, int dataType) throws ErrorProcessingFileException
  {
    int t = 0;
    int o_value = 0;
    float f_value = 0.0f;

    // nothing to scale against until calculateLUT() has run.
    if (m_LUTInitialized == false)
    {
      return;
    }// end if

    // setup a better variable name for stuf:
    int[] m_LUT = this.m_LUT;

    switch (dataType)
    {
      case DataProcessor.DATATYPE_UBYTE: // unsigned byte
        try
        {
          for (; t < length;)
          {
            o_value = (src[srcOffset++] & 0xFF);
            // The cast to byte keeps the low 8 bits, so 0..255 survives as an unsigned bit pattern
            // even though Java reads it as -128..127.
            dest[destOffset++] = (byte) m_LUT[o_value];
            t++;
          }// end for
        }// end try
        catch (Exception e)
        {
          Debug.warn(this, "scaleDataToUBytes() - Type:UByte, o_value:" + o_value + " index:"
              + t + " dest:" + dest + " buffserSize:" + dest.length, e);

          throw new ErrorProcessingFileException();
        }// end catch
        break;
      case DataProcessor.DATATYPE_SBYTE: // signed byte
        try
        {
          for (; t < length;)
          {
            o_value = (int) src[srcOffset++];
            // Java bytes are -128..127, and adding PS_LUT_BYTE_MID_POINT moves them to indices
            // 0..255.
            dest[destOffset++] = (byte) m_LUT[o_value + PS_LUT_BYTE_MID_POINT];
            t++;
          }// end for
        }// end try
        catch (Exception e)
        {
          Debug.warn(this, "scaleDataToUBytes() - Type:SByte, o_value:" + o_value + " index:"
              + t + " dest:" + dest + " buffserSize:" + dest.length, e);

          throw new ErrorProcessingFileException();
        }// end catch
        break;
      case DataProcessor.DATATYPE_SSHORT: // signed short
        try
        {
          for (; t < length;)
          {
            // little endian, the high byte keeps its sign
            o_value = (src[srcOffset++] & 0xFF) | (src[srcOffset++] << 8);

            dest[destOffset++] = (byte) m_LUT[o_value + PS_LUT_SHORT_MID_POINT];
            t++;
          }// end for
        }// end try
        catch (Exception e)
        {
          Debug.warn(this, "scaleDataToUBytes() - Type:SShort, o_value:" + o_value + " index:"
              + t + " offset:" + srcOffset + " srcBuffer:" + src + " buffserSize:" + src.length, e);

          throw new ErrorProcessingFileException();
        }// end catch
        break;
      case DataProcessor.DATATYPE_USHORT: // unsigned short
        try
        {
          for (; t < length;)
          {
            // little endian, masked to the unsigned 16 bit range
            int value = ((src[srcOffset++] & 0xFF) | (src[srcOffset++] << 8)) & 0xFFFF;
            dest[destOffset++] = (byte) m_LUT[value];
            t++;
          }// end for
        }// end try
        catch (Exception e)
        {
          Debug.warn(this, "scaleDataToUBytes() - Type:UShort, o_value:" + o_value + " index:"
              + t + " dest:" + dest + " buffserSize:" + dest.length, e);
          // Unlike the other cases, this one passes the cause's message on in the exception.
          throw new ErrorProcessingFileException(e.getMessage());
        }// end catch
        break;
      case DataProcessor.DATATYPE_FLOAT: // float
        // the float LUT spans the whole table, minus the floor/ceiling slots.
        int usedLUTSize = PS_LUT_SIZE;
        if (isFloorProcessingUsed())
        {
          usedLUTSize--;
        }
        if (isCeilingProcessingUsed())
        {
          usedLUTSize--;
        }

        // Only a LUT built for float data has the m_IndexScaleFactor mapping this path relies on.
        if (m_LutDataType == DataProcessor.DATATYPE_FLOAT)
        {
          float leftBottom = m_ScalingMin;
          int topValidIndex = usedLUTSize - 1;
          float indexScaleToLUTScale = 1.0f / m_IndexScaleFactor;

          try
          {
            for (; t < length;)
            {
              // little endian float bits
              int bits = src[srcOffset] & 0xFF | (src[srcOffset + 1] & 0xFF) << 8
                  | (src[srcOffset + 2] & 0xFF) << 16 | (src[srcOffset + 3] & 0xFF) << 24;
              srcOffset += 4;
              f_value = Float.intBitsToFloat(bits);

              // Data is mapped back onto the table with the same scale calculateLUT used. Adding
              // 0.5 before truncating rounds to the nearest index, for non-negative results only.
              int index = (int) ((f_value - leftBottom) * indexScaleToLUTScale + 0.5f);
              if (index < 0)
              {
                index = 0;
              }
              else if (index > topValidIndex)
              {
                index = topValidIndex;
              }

              dest[destOffset++] = (byte) m_LUT[index];
              t++;
            }// end for
          }
          catch (Exception e)
          {
            Debug.warn(this, "scaleDataToUBytes() - Type:Float, f_value:" + f_value + " index:"
                + t, e);

            throw new ErrorProcessingFileException();
          }// end catch

          break;
        }// end if

        // float data against a LUT calculated for another data type.
        Debug.warn(this, "scaleDataToUBytes() - Didn't know this code was being called");

        int maxLutIndexForPixelType = PS_LUT_SIZE - 1;
        int addBeforeAccess = 0;

        switch (m_LutDataType)
        {
          case DataProcessor.DATATYPE_SBYTE: // signed byte
            addBeforeAccess = PS_LUT_BYTE_MID_POINT;
            maxLutIndexForPixelType = PS_BYTE_MAX_VALUE;
            break;
          case DataProcessor.DATATYPE_UBYTE: // unsigned byte
            addBeforeAccess = 0;
            maxLutIndexForPixelType = PS_BYTE_MAX_VALUE;
            break;
          case DataProcessor.DATATYPE_SSHORT: // signed short
            addBeforeAccess = PS_LUT_SHORT_MID_POINT;
            break;
          default:
            break;
        }// end switch

        for (; t < length;)
        {
          try
          {
            int bits = src[srcOffset] & 0xFF | (src[srcOffset + 1] & 0xFF) << 8
                | (src[srcOffset + 2] & 0xFF) << 16 | (src[srcOffset + 3] & 0xFF) << 24;
            srcOffset += 4;

            // Float values are truncated to an index after the signed offset for the LUT's type.
            // They are clamped to 0..maxLutIndexForPixelType, which is 65535 unless the type is a
            // byte type.
            float shifted = Float.intBitsToFloat(bits) + addBeforeAccess;
            if (shifted > maxLutIndexForPixelType)
            {
              shifted = maxLutIndexForPixelType;
            }
            if (shifted < 0.0f)
            {
              shifted = 0.0f;
            }

            dest[destOffset++] = (byte) m_LUT[(int) shifted];
            t++;
          }
          catch (Exception e)
          {
            Debug.warn(this, "scaleDataToUBytes() - Type:UShort, o_value:" + o_value + " index:"
                + t + " dest:" + dest + " buffserSize:" + dest.length, e);
            throw new ErrorProcessingFileException();
          }// end catch
        }// end for
        break;
      default:
        Debug.warn(this, "scaleDataToUBytes() - Unknown or undefined source data type");
        throw new ErrorProcessingFileException();
    }// end switch
  }// end scaleDataToUBytes()
}// end class
