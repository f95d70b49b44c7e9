package com.api.image.processing;

import com.api.framework.util.Debug;
import com.api.image.processing.dataprocessors.DataProcessor;

/**
 * Maps source pixel values to a destination pixel range with result = slope * pixel + intercept,
 * clipped to [m_ClipMin, m_ClipMax].
 */
public class PixelTransform
{
	public enum TransformMethod
	{
		TRANSFORM_METHOD_NONE,
		TRANSFORM_METHOD_DATATYPE,
		TRANSFORM_METHOD_DATA_MINMAX,
		TRANSFORM_METHOD_DISPLAY_MINMAX,
		TRANSFORM_METHOD_12_BITS
	}

	// Min and max values and data range for source and destination. Valid values are based
	// on the pixel value and range of the source and destination pixels
	private	float					m_DestMin;				// Minimum valid dest pixel value
	private	float					m_DestMax;				// Maximum valid dest pixel value
	private	float					m_SrcMin;			// Minimum possible source pixel value
	private	float					m_FileMin;			// Minimum actual source pixel value
	private	float					m_FileMax;			// Maximum actual source pixel value
	private	float					m_DispMin;			// User selected minimum source pixel
	private	float					m_DispMax;			// User selected maximum source pixel
	private	float					m_DispGamma;		// User selected gamma
	private	float					m_ClipMin;				// Minimum valid transform value
	private	float					m_ClipMax;				// Maximum valid transform value

	// Transform parameters
	private	float					m_Slope;				// Slope of the transform slope, intercept, clip
	private	float					m_Intercept;			// Intercept of the transform slope, intercept, clip
	private	float					m_SrcRange;			// Range of possible source pixel values
	private	float					m_DestRange;			// Range of destination pixel values

	// Operation values
	private	int					m_SrcPixelType;		// The pixel type of the original image source data
	private	TransformMethod			m_Method;				// TRANSFORM_METHOD_NONE,
														// TRANSFORM_METHOD_DATA_MINMAX,
														// TRANSFORM_METHOD_DISPLAY_MINMAX,
														// TRANSFORM_METHOD_12_BITS,
														// TRANSFORM_METHOD_DATATYPE,

	// Results and results methods
	private	float[]					m_LUT;				// The transform lookup table
	/**
	 * Only set by calculateDisplayScalingLUT() for source type 7, and needed by
	 * transformDisplayScaledPixel().
	 */
	private	PixelScaling			m_PixelScaler;		// Pixel scaling object kept for display scaling of pixel type 7

	public PixelTransform()
	{
	}

	/**
	* PixelTransform::setTransformAttributes()
	* Sets the attributes of the transform given a source and destination pixel type and the
	* specified image pixel and display pixel minimums and maximums and the gamma for display.
	* The transform method is TRANSFORM_METHOD_NONE.
	*
	* @param srcPxType The source image pixel type.
	* @param destPxType The requested pixel type to return.
	* @param filePxMin The actual minimum pixel value in the image.
	* @param filePxMax The actual maximum pixel value in the image.
	* @param destMin The display minimum source pixel value.
	* @param destMax The display maximum source pixel value.
	* @param gamma The display gamma.
	**/
	public void setTransformAttributes(int srcPxType, int destPxType, float filePxMin, float filePxMax, float destMin, float destMax, float gamma)
	{
		setTransformAttributes(srcPxType, destPxType, filePxMin, filePxMax, destMin, destMax, gamma, TransformMethod.TRANSFORM_METHOD_NONE);
	}

	/**
	* PixelTransform::setTransformAttributes()
	* Sets the attributes of the transform given a source and destination pixel type and the
	* image pixel minimum and maximum. The display minimum and maximum are 0, the gamma is 1
	* and the transform method is TRANSFORM_METHOD_NONE.
	*
	* @param srcPxType The source image pixel type.
	* @param destPxType The requested pixel type to return.
	* @param filePxMin The actual minimum pixel value in the image.
	* @param filePxMax The actual maximum pixel value in the image.
	**/
	public void setTransformAttributes(int srcPxType, int destPxType, float filePxMin, float filePxMax)
	{
		setTransformAttributes(srcPxType, destPxType, filePxMin, filePxMax,0.0f,0.0f,1.0f, TransformMethod.TRANSFORM_METHOD_NONE);
	}

	/**
	* PixelTransform::setTransformAttributes()
	* Sets the attributes of the transform given a source and destination pixel type, the
	* image pixel minimum and maximum and the transform method. The display minimum and
	* maximum are 0 and the gamma is 1.
	*
	* @param srcPxType The source image pixel type.
	* @param destPxType The requested pixel type to return.
	* @param filePxMin The actual minimum pixel value in the image.
	* @param filePxMax The actual maximum pixel value in the image.
	* @param method The transform method.
	**/
	public void setTransformAttributes(int srcPxType, int destPxType, float filePxMin, float filePxMax, TransformMethod method)
	{
		setTransformAttributes(srcPxType, destPxType, filePxMin, filePxMax,0.0f,0.0f,1.0f, method);
	}

	/**
	* PixelTransform::setTransformAttributes()
	* Sets the attributes of the transform given a source and destination pixel type and the
	* specified image pixel and display pixel minimums and maximums and the gamma for display.
	*
	* @param srcPxType The source image pixel type.
	* @param destPxType The requested pixel type to return.
	* @param filePxMin The actual minimum pixel value in the image.
	* @param filePxMax The actual maximum pixel value in the image.
	* @param dispPxMin The display minimum source pixel value.
	* @param dispPxMax The display maximum source pixel value.
	* @param dispGamma The display gamma.
	* @param method The transform method.
	**/
	public void setTransformAttributes(int srcPxType, int destPxType, float filePxMin, float filePxMax, float dispPxMin, float dispPxMax, float dispGamma, TransformMethod method)
	{
		m_FileMin	= filePxMin;
		m_FileMax	= filePxMax;
		m_DispMin	= dispPxMin;
		m_DispMax	= dispPxMax;
		m_DispGamma	= dispGamma;

		// Pixel types must be set before setMethod(), because the slope and clip limits are
		// computed from the source and destination ranges.
		_setPixelTypes(srcPxType, destPxType);
		setMethod(method);
	}

	/**
	* PixelTransform::_setPixelTypes()
	**/
	private void _setPixelTypes(int srcPxType, int destPxType)
	{
		m_SrcPixelType = srcPxType;

		// Set the transform values based on the source pixel type
		switch (srcPxType)
		{
		case DataProcessor.DATATYPE_SBYTE:
			m_SrcMin	= 0.0f;
			// The range is the count of values, one more than the largest value, so type 1 covers
			// 0..127.
			m_SrcRange	= 128.0f;
			break;
		case DataProcessor.DATATYPE_UBYTE:
			m_SrcMin	= 0.0f;
			m_SrcRange	= 256.0f;
			break;
		case DataProcessor.DATATYPE_SSHORT:
			m_SrcMin	= 0.0f;
			m_SrcRange	= 32768.0f;
			break;
		case DataProcessor.DATATYPE_USHORT:
			m_SrcMin	= 0.0f;
			m_SrcRange	= 65536.0f;
			break;
		case DataProcessor.DATATYPE_SLONG:
			m_SrcMin	= 0.0f;
			m_SrcRange	= 9223372036854775807L;
			break;
		case DataProcessor.DATATYPE_ULONG:
			m_SrcMin	= 0.0f;
			m_SrcRange	= 9223372036854775807L;
			break;
		case DataProcessor.DATATYPE_FLOAT:
			m_SrcMin	= 0.0f;
			m_SrcRange	= 2147483647;
		}

		// Set the transform values based on the destination pixel type
		switch (destPxType)
		{
		// An unlisted destination type leaves the destination limits from any earlier call, or
		// zero on a new object.
		case DataProcessor.DATATYPE_SBYTE:
			m_DestMin	= 0.0f;
			m_DestMax	= 127.0f;
			m_DestRange	= 128.0f;
			break;
		case DataProcessor.DATATYPE_UBYTE:
			m_DestMin	= 0.0f;
			m_DestMax	= 255.0f;
			m_DestRange	= 256.0f;
			break;
		case DataProcessor.DATATYPE_SSHORT:
			m_DestMin	= 0.0f;
			m_DestMax	= 32767.0f;
			m_DestRange	= 32768.0f;
			break;
		case DataProcessor.DATATYPE_USHORT:
			m_DestMin	= 0.0f;
			m_DestMax	= 65535.0f;
			m_DestRange	= 65536.0f;
			break;
		case DataProcessor.DATATYPE_SLONG:
			m_DestMin	= 0.0f;
			m_DestMax	= 9223372036854775807L;
			m_DestRange	= 9223372036854775807L;
			break;
		case DataProcessor.DATATYPE_ULONG:
			m_DestMin	= 0.0f;
			m_DestMax	= 9223372036854775807L;
			m_DestRange	= 9223372036854775807L;
			break;
		case DataProcessor.DATATYPE_FLOAT:
			m_DestMin	= 0.0f;
			m_DestMax	= 65535.0f;
			m_DestRange	= 65535.0f;
			break;
		}
	}

	/**
	* PixelTransform::setMethod()
	**/
	public void setMethod(TransformMethod method)
	{
		// The method is stored even when it falls through to default, so getMethod() reports it
		// although slope, intercept and clip limits are left unchanged.
		m_Method	= method;

		switch (method)
		{
		case TRANSFORM_METHOD_NONE:
			m_Slope		= 1.0f;
			m_Intercept	= 0.0f;

			// The range for the destination is used for the valid destination range
			// because the slope is 1.0 and the intercept is 0.0. Using the destination
			// min and max allows use to clip both underflow and overflow for the source
			// pixel to the destination pixel range. There is no other clipping required.
			m_ClipMin	= m_DestMin;
			m_ClipMax	= m_DestMax;
			break;

		// Calculate the slope and intercept for the transform based on the destination
		// range and source range
		case TRANSFORM_METHOD_DATATYPE:

			// The slope and intercept are calculated with the src values in mind so
			// later only one transform (slope * pixValue + intercept) is needed.
			m_Slope		= m_DestRange / m_SrcRange;
			m_Intercept	= -m_SrcMin * m_Slope;
			m_ClipMin	= m_DestMin;
			m_ClipMax	= m_DestMax;
			break;

		case TRANSFORM_METHOD_DATA_MINMAX:
			{
				// For file values 100..1100 to destination type 2, the slope is 255 / 1000 = 0.255
				// and the intercept is -25.5, so pixel 600 maps to 127.5.
				float range = m_FileMax - m_FileMin;
				// A zero or negative range, including min equal to max, would divide by zero or
				// invert the mapping. An identity transform is used instead.
				if (range > 0.0f)
				{
					m_Slope		= (m_DestMax - m_DestMin) / range;
					m_Intercept	= -m_FileMin * m_Slope;
					m_ClipMin	= m_DestMin;
					m_ClipMax	= m_DestMax;
				} else
				{
					// The file min and max are invalid.  Fall back to TRANSFORM_METHOD_NONE
					m_Slope		= 1.0f;
					m_Intercept	= 0.0f;

					// The range for the destination is used for the valid destination range
					// because the slope is 1.0 and the intercept is 0.0. Using the destination
					// min and max allows use to clip both underflow and overflow for the source
					// pixel to the destination pixel range. There is no other clipping required.
					m_ClipMin	= m_DestMin;
					m_ClipMax	= m_DestMax;
					Debug.warn(this, "setMethod() - TRANSFORM_METHOD_DATA_MINMAX. Invalid data file min/max. Min:" + m_FileMin + " Max:"+m_FileMax);
				}
			}
			break;

		case TRANSFORM_METHOD_DISPLAY_MINMAX:
			{
				// Same fallback as the data min/max case. It logs at info level rather than warn,
				// because display values of 0,0 are the defaults from the shorter setters.
				float range = m_DispMax - m_DispMin;
				if (range > 0.0f)
				{
					m_Slope		= (m_DestMax - m_DestMin) / range;
					m_Intercept	= -m_DispMin * m_Slope;
					m_ClipMin	= m_DestMin;
					m_ClipMax	= m_DestMax;
				} else
				{
					// The display min and max are invalid.  Fall back to TRANSFORM_METHOD_NONE
					m_Slope		= 1.0f;
					m_Intercept	= 0.0f;

					// The range for the destination is used for the valid destination range
					// because the slope is 1.0 and the intercept is 0.0. Using the destination
					// min and max allows use to clip both underflow and overflow for the source
					// pixel to the destination pixel range. There is no other clipping required.
					m_ClipMin	= m_DestMin;
					m_ClipMax	= m_DestMax;
					Debug.info(this, "setMethod() - TRANSFORM_METHOD_DISPLAY_MINMAX. Invalid display min/max. Min:" + m_DispMin + " Max:"+m_DispMax);
				}
			}
			break;

		// Unsupported method; the transform values are left unchanged
		default:
			Debug.warn(this, "setMethod() - Invalid Method:"+ m_Method);
		}
	}

	/**
	*PixelTransform::getMethod()
	**/
	public TransformMethod getMethod()
	{
		return m_Method;
	}

	/**
	* PixelTransform::calculateLUT()
	**/
	public float[] calculateLUT()
	{
		int i;

		// Builds one entry per possible source value, indexed by the raw pixel. Types 5, 6 and 7
		// give null, so callers must use transformPixel() or transformDisplayScaledPixel() for
		// them.
		switch (m_SrcPixelType)
		{
		case DataProcessor.DATATYPE_SBYTE:
			m_LUT = new float[128];
			for (i=0; i<128; i++)
				m_LUT[i] = transformPixel(i);
			break;

		case DataProcessor.DATATYPE_UBYTE:
			m_LUT = new float[256];
			for (i=0; i<256; i++)
				m_LUT[i] = transformPixel(i);
			break;

		case DataProcessor.DATATYPE_SSHORT:
			m_LUT = new float[32768];
			for (i=0; i<32768; i++)
				m_LUT[i] = transformPixel(i);
			break;

		case DataProcessor.DATATYPE_USHORT:
			m_LUT = new float[65536];
			for (i=0; i<65536; i++)
				m_LUT[i] = transformPixel(i);
			break;

		case DataProcessor.DATATYPE_SLONG:
		case DataProcessor.DATATYPE_FLOAT:
		default:
			m_LUT = null;
			break;
		}
		return m_LUT;
	}

	/**
	* PixelTransform::calculateDisplayScalingLUT()
	**/
	public float[] calculateDisplayScalingLUT()
	{
		float dispMin		= m_DispMin;
		float dispMax		= m_DispMax;
		float dispGamma		= m_DispGamma;

		try
		{
			PixelScaling scaler		= new PixelScaling();
			int[] scalingLUT;
			// This leaves the object in DATATYPE mode with its slope and clip limits, overwriting
			// any method set earlier. The display min, max and gamma are applied by the scaler
			// instead.
			setMethod(TransformMethod.TRANSFORM_METHOD_DATATYPE);

			switch (m_SrcPixelType)
			{
				case DataProcessor.DATATYPE_SBYTE:
				{
					int i;
					scaler.setLUTValueMax(127);
					scaler.calculateLUT(dispMin,dispMax,dispGamma,DataProcessor.DATATYPE_SBYTE);
					scalingLUT = scaler.getScalingLUT();
					m_LUT = new float[128];
					for (i=0; i<128; i++)
					{
						m_LUT[i] = transformPixel(scalingLUT[i + 128]);
					}
				}
				break;

				case DataProcessor.DATATYPE_UBYTE:
				{
					int i;
					scaler.calculateLUT(dispMin,dispMax,dispGamma,DataProcessor.DATATYPE_UBYTE);
					scalingLUT = scaler.getScalingLUT();
					m_LUT = new float[256];
					for (i=0; i<256; i++)
					{
						m_LUT[i] = transformPixel(scalingLUT[i]);
					}
				}
				break;

				case DataProcessor.DATATYPE_SSHORT:
				{
					int i;
					scaler.setLUTValueMax(32767);
					scaler.calculateLUT(dispMin,dispMax,dispGamma, DataProcessor.DATATYPE_SSHORT);
					scalingLUT = scaler.getScalingLUT();
					m_LUT = new float[32768];
					for (i=0; i<32768; i++)
					{
						m_LUT[i] = transformPixel(scalingLUT[i+32768]);
					}
				}
				break;

				case DataProcessor.DATATYPE_USHORT:
				{
					int i;
					scaler.setLUTValueMax(65535);
					scaler.calculateLUT(dispMin,dispMax,dispGamma,DataProcessor.DATATYPE_USHORT);
					scalingLUT = scaler.getScalingLUT();
					m_LUT = new float[65536];
					for (i=0; i<65536; i++)
					{
						m_LUT[i] = transformPixel(scalingLUT[i]);
					}
				}
				break;

				case DataProcessor.DATATYPE_SLONG:
				{
					/* do nothing at this time */
					m_LUT = null;
				}
				break;

				// No table is built here; each pixel goes through m_PixelScaler in
				// transformDisplayScaledPixel().
				case DataProcessor.DATATYPE_FLOAT:
				{
					/*
					* Calculate an internal scaled primitive and keep the m_PixelScaler object.
					* m_LUT is set to null; pixels are transformed with transformDisplayScaledPixel().
					*/
					scaler.setLUTValueMax(65535);	// This is 65535 because it will be scaled again by 65535.0 / 65536.0
					scaler.calculateLUT(dispMin,dispMax,dispGamma,DataProcessor.DATATYPE_FLOAT);
					m_PixelScaler = scaler;
					m_LUT = null;
				}
				break;

				default:
					m_LUT = null;
				break;
			}
		}catch(Exception e)
		{
			// Any failure, including from the scaler, leaves m_LUT null rather than propagating,
			// so callers must check the result for null.
			Debug.warn(this, "calculateDisplayScalingLUT() - Exception in creating scaled LUT.");
			m_LUT = null;
		}

		return m_LUT;
	}

	/**
	* PixelTransform::transformPixel()
	**/
	public float transformPixel(int pixel)
	{
		// Any out-of-range result, including from the identity fallback, is clipped to the
		// destination limits.
		float result = m_Slope * pixel + m_Intercept;

		// Clip the result if it is out of range
		if (result <  m_ClipMin) result = m_ClipMin;
		else if (result > m_ClipMax) result = m_ClipMax;

		return result;
	}

	/**
	* PixelTransform::transformPixel()
	**/
	public float transformPixel(float pixel)
	{
		float result = m_Slope * pixel + m_Intercept;

		// Clip the result if it is out of range
		if (result <  m_ClipMin) result = m_ClipMin;
		else if (result > m_ClipMax) result = m_ClipMax;

		return result;
	}

	/**
	* PixelTransform::transformDisplayScaledPixel()
	**/
	public float transformDisplayScaledPixel(float propPix)
	{
		// Requires a prior calculateDisplayScalingLUT() with source type 7, since m_PixelScaler is
		// otherwise unset.
		float dispPix	= m_PixelScaler.getFloatLUTValue(propPix);

		// Rescales from a 65536-step scale to the destination range. For destination type 2 the
		// factor is 256 / 65536 = 1/256.
		float result	= (m_DestRange / 65536.0f) * dispPix;

		// Clamp the result if it is out of range
		if (result <  m_ClipMin) result = m_ClipMin;
		else if (result > m_ClipMax) result = m_ClipMax;

		return result;
	}

	/**
	* PixelTransform::getLUTValue()
	**/
	public float getLUTValue(int pixel)
	{
		// Valid only after a LUT has been built for source types 1 to 4. The pixel must be below
		// that table's length.
		return m_LUT[pixel];
	}

	/**
	* PixelTransform::getLUT()
	**/
	public float[] getLUT()
	{
		return m_LUT;
	}
}
