package com.api.image.processing;

import com.api.framework.geometry.Line5D;
import com.api.framework.geometry.RoiBox;
import com.api.framework.geometry.Shape2D;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FiveDImage;
import com.api.image.analysis.FrameInfo;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes one z/t plane of a multi-channel five-dimensional image as interleaved 8-bit RGB rows,
 * cropped to a region of interest, and writes them to the output stream.
 */
public class PixelEncoder {

	/**
	 * Sized for the largest possible channel sum: up to 15 channels each adding at most 255 gives
	 * 3825, which fits below 3840. Sums stay non-negative because every LUT entry is a
	 * non-negative short.
	 */
	private static final int[] PIXEL_CLIPPER = new int[3840];
	private FiveDImage m_SrcImage;
	private FiveDImageDataProcessor m_SrcProcessor;
	private RoiBox m_Roi;
	private OutputStream m_OutStream;
	
	public enum ColorBlendingMode { COLORMODE_RGB_COLORBLENDING_KEEP_COLOR, COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY, COLORMODE_RGB_PALETTE }

	/**
	 * Every row written has length_inbytes bytes. Rows are taken in order from firstRow toward
	 * stopRow. Only the first five enabled channels are mixed into a pixel. Returns a FrameInfo
	 * with a fixed 0..255 range and a mean of 127, not statistics measured from the data.
	 */
	private FrameInfo _writeChunkyRGBFrameDataToFile( Color[] colors, ScalingProcessingAttributes[] usb, ColorBlendingMode cbm,
			PixelTransform.TransformMethod trans_m, int inDataType, boolean isYInverted, int z, int t, IGenericFileAttributes gfa )
	throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException
	{
		// Set up temp variables
		FrameInfo			fi = new FrameInfo();
		// Counts every emitted RGB triple, padding included, so the reported frame size covers the
		// whole written area.
		long				pixcnt = 0;
		// Per-component sums of the channel colours. Only KEEP_INTENSITY uses them, to scale
		// components whose total exceeds 1.0.
		float				sum_red = 0, sum_green = 0, sum_blue = 0;
		float[] 			rgbfloat = new float[3];
		boolean				isInvertedColorMap = false;
		// One slot per possible channel. Slots are packed in order of enabled channels, so slot i
		// is the i-th enabled channel, not channel i.
		PixelTransform[]	pix_transforms = new PixelTransform[15];
		
		// The ROI shape for this timepoint and z-section sets, row by row, which x range comes
		// from the source and which is filled with black.
		Shape2D		shape = m_Roi.get3DShapeAtTimepoint( t ).get2DShapeAtZSection( z );
		int			Rx0 = m_Roi.getMinX();
		int			Rx1 = m_Roi.getMaxX();
		int			Ry0 = m_Roi.getMinY();
		int			Ry1 = m_Roi.getMaxY();
		int			Sy0 = shape.getMinY();
		int			Sy1 = shape.getMaxY();
		// Width of the ROI bounding box. The pre- and post-padding loops write this many black
		// pixels per padded row.
		int			len = m_Roi.getWidth();
		// Multi-byte samples (short, ushort, float) are read through this byte-swapping reader.
		// Single-byte samples use the static readers.
		InterfaceByteArrayIO b_io = new ByteArrayIOSwapped();
        /* Amount of bytes in a row */
        int         length_inbytes = m_SrcProcessor.getActiveDestinationNumDataColumns() * 3 * DataProcessor.getDataTypeByteSize( inDataType );
		// Reused for every row. Each write sends exactly length_inbytes bytes, whatever outdex
		// reached.
		byte[] buffer = new byte[length_inbytes];

		int firstRow, firstShapeRow, lastRow, lastShapeRow, rowStep, stopRow;
		
		// Inverted Y walks rows from the bottom of the ROI to the top. stopRow is one past the
		// last row in that direction, so the loop test is != rather than < or >.
		if ( isYInverted ) {
			firstRow = Ry1; firstShapeRow = Sy1; lastRow = Ry0; lastShapeRow = Sy0;
			rowStep = -1;
			// For example, with Ry0=10 and Ry1=20 the inverted walk is 20, 19, ..., 10 and stops
			// at 9.
			stopRow = Ry0-1;
		}
		else {
			firstRow = Ry0; firstShapeRow = Sy0; lastRow = Ry1; lastShapeRow = Sy1;
			rowStep = 1;
			stopRow = Ry1+1;
		}

		// Set up transformation for every enabled channel
		if ( gfa != null ) isInvertedColorMap = gfa.isUsingInvertedColorMap();
		int dstType = m_SrcProcessor.getActiveDestinationDataType();
		int intSize = DataProcessor.getDataTypeByteSize( dstType );
		int inBytes = DataProcessor.getDataTypeByteSize( inDataType );
		boolean[] chanEnabled = m_Roi.getChannelEnabledArray();
		// Used only for the reported frame size, pixcnt * bytesPerPixel. It depends on the input
		// sample width, not on the 3 bytes written per output pixel.
		int bytesPerPixel = inBytes * 3;
		int index = 0;
		// 256 entries per channel because every transformed sample is reduced to 0..255 before
		// lookup.
		short[][] rLUT = new short[15][256];
		short[][] gLUT = new short[15][256];
		short[][] bLUT = new short[15][256];
		for ( int ch0=0; ch0<15; ch0++ )
		{
			// chanEnabled must have at least 15 entries. colors and usb are indexed by the real
			// channel number ch0 here.
			if ( chanEnabled[ch0] )
			{
				// In palette mode, colors holds a 256-entry palette rather than one colour per
				// channel. The per-channel colour sums and weights are skipped.
				if ( cbm != ColorBlendingMode.COLORMODE_RGB_PALETTE ) {
					colors[ch0].getRGBColorComponents( rgbfloat );
					float val_red   = rgbfloat[0];	float val_green = rgbfloat[1];
					float val_blue  = rgbfloat[2];
					
					// The sums are taken over enabled channels only and are used later for
					// intensity normalisation.
					sum_red += val_red; sum_green += val_green; sum_blue += val_blue;
					
					// KEEP_COLOR scales 0..255 by the raw channel colour. For example, a component
					// of 0.5 maps k=200 to 100. Overlapping channels can then add up past 255.
					if (cbm==ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR)
						for ( int k=0; k<256; k++ ) {	// create channel array
							rLUT[index][k] = (short)(k * val_red);
							gLUT[index][k] = (short)(k * val_green);
							bLUT[index][k] = (short)(k * val_blue);
						}
				}
				pix_transforms[index] = new PixelTransform();
				// Each enabled channel gets its own file min/max and display min/max/gamma. The
				// transform always uses the datatype method, whatever trans_m says.
				pix_transforms[index].setTransformAttributes( dstType, inDataType, 
						m_SrcImage.getFileChannelMinValue( ch0 ), m_SrcImage.getFileChannelMaxValue( ch0 ),
						usb[ch0].getDisplayMin(), usb[ch0].getDisplayMax(),
						usb[ch0].getDisplayGamma(), PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE );
				// The LUT must be built before getLUTValue is used in the row loops. The float
				// paths call transformDisplayScaledPixel instead.
				pix_transforms[index].calculateDisplayScalingLUT();
				index += 1;
			}
		}
		// KEEP_INTENSITY divides each colour component by its total over the enabled channels when
		// that total exceeds 1.0. Summed channels then stay close to the 0..255 range.
		if ( cbm == ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY )
		{
			// colors.clone() is a shallow copy of the array. Each adjusted entry is replaced with
			// a new Color, so the caller's array slots are never reassigned.
			Color col[] = colors.clone();
			
			// For example, two pure-red channels give sum_red = 2.0, and each red weight becomes
			// 0.5. Both channels at full value then add up to 255 instead of 510.
			if ( sum_red > 1.0 ) // adjust color intensities
			{
				// The loop runs over 0..index-1, which reads colors by packed index rather than by
				// real channel number.
				for (int ch0=0; ch0<index; ch0++) {
					col[ch0].getRGBColorComponents( rgbfloat );
					// The quotient is capped at 1.0 because the Color float constructor accepts
					// components only in 0..1.
					float val_red = rgbfloat[0]/sum_red; float val_green = rgbfloat[1]; float val_blue = rgbfloat[2];
					if (val_red > 1.0f) val_red = 1.0f;
					col[ch0] = new Color( val_red, val_green, val_blue );
				}
			}
			// Green is normalised independently, using the red-adjusted colours as input.
			if ( sum_green > 1.0 )
			{
				for (int ch0=0; ch0<index; ch0++) {
					col[ch0].getRGBColorComponents( rgbfloat );
					float val_red = rgbfloat[0]; float val_green = rgbfloat[1]/sum_green; float val_blue = rgbfloat[2];
					if (val_green > 1.0f) val_green = 1.0f;
					col[ch0] = new Color( val_red, val_green, val_blue );
				}
			}
			if ( sum_blue > 1.0 )
			{
				for (int ch0=0; ch0<index; ch0++) {
					col[ch0].getRGBColorComponents( rgbfloat );
					float val_red = rgbfloat[0]; float val_green = rgbfloat[1]; float val_blue = rgbfloat[2]/sum_blue;
					if (val_blue > 1.0f) val_blue = 1.0f;
					col[ch0] = new Color( val_red, val_green, val_blue );
				}
			}
			
			// create channel arrays
			for (int ch0=0; ch0<index; ch0++) {
				col[ch0].getRGBColorComponents( rgbfloat );
				float val_red = rgbfloat[0]; float val_green = rgbfloat[1]; float val_blue = rgbfloat[2];
				for (int k=0; k<256; k++) {
					rLUT[ch0][k] = (short)(k * val_red);
					gLUT[ch0][k] = (short)(k * val_green);
					bLUT[ch0][k] = (short)(k * val_blue);
				}
			}
		}
		else if ( cbm == ColorBlendingMode.COLORMODE_RGB_PALETTE ) {
			for (int ch0=0; ch0<index; ch0++)
			{
				for (int k=0; k<256; k++)
				{
					// With an inverted map, palette entry 255-k is used for value k.
					if (isInvertedColorMap) colors[255-k].getRGBColorComponents( rgbfloat );
					else colors[k].getRGBColorComponents( rgbfloat );
					float val_red   = rgbfloat[0];
					float val_green = rgbfloat[1];
					float val_blue  = rgbfloat[2];
					// Palette floats in 0..1 are scaled to 0..255. For example, 0.5 becomes 127
					// after truncation.
					rLUT[ch0][k] = (short)(val_red * 255.0);
					gLUT[ch0][k] = (short)(val_green * 255.0);
					bLUT[ch0][k] = (short)(val_blue * 255.0);
				}
			} isInvertedColorMap = false;	// inversion is already applied by the palette lookup
		}
		
		// Row buffers for every enabled channel
		int numChannels = index;
		// Each channel row buffer is sized from Rx1+1 samples of the destination type, so reads
		// indexed from the shape's x0 stay within the buffer.
		byte[][] channel = new byte[numChannels][(Rx1+1) * intSize];
		
		// The shape starts after the first ROI row in walk order, so black rows are written first.
		// Only one buffer-length row is written to the stream, whatever rows counts.
		if ( firstShapeRow < firstRow )	{ // create & fill buffer to correct import start point
			int outdex = 0;
			int rows = firstRow - firstShapeRow;
			for ( int r=0; r<rows; r++ )
			{
				for ( int x=0; x<len; x++ )
				{
					buffer[outdex++] = 0; buffer[outdex++] = 0; buffer[outdex++] = 0; pixcnt++;
				}
			}
			m_OutStream.write( buffer, 0, length_inbytes );
		}
		
		// The z and t coordinates stay fixed. Channel and line number are set per read below.
		Line5D line = new Line5D(0, z, t, 0);
		for ( int row=firstRow; row!=stopRow; row+=rowStep )
		{
			int outdex = 0;
			// Source data for this row covers x0..x1 inclusive. The channel buffers are read from
			// index 0, so the processor is expected to return data starting at x0.
			int x0 = shape.findMinXatY( row );
			int x1 = shape.findMaxXatY( row );
			// Black padding fills from the ROI's left edge up to the shape's first x. For example,
			// Rx0=5 and x0=8 gives 3 black pixels.
			if ( x0 > Rx0 ) { int j = x0-Rx0;
				for ( int k=0; k<j; k++ ) {
					buffer[outdex++] = 0; buffer[outdex++] = 0; buffer[outdex++] = 0; pixcnt++;
				}
			}
			int[] clip = PIXEL_CLIPPER;
			// grab the current line of every enabled channel
			for ( int ch1=0, ch0=0; ch0<15; ch0++ )
			{
				if ( !chanEnabled[ch0] ) continue;
				line.setChannel(ch0);
				line.setLineNumber(row);
				m_SrcProcessor.getDataAtDomain( line, channel[ch1++] );
			}
			int inIndex = 0;
			int v0, v1, v2, v3, v4;
			int r_val, g_val, b_val;

			// Unrolled by channel count and then by destination type. Types 1 and 2 are 1 byte, 3
			// and 4 are 2 bytes, and 7 is a 4-byte float, which sets the inIndex step.
			switch ( numChannels )
			{
			case 1:	switch ( dstType )
					{
					case 1:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							// The signed-byte read is passed straight to the LUT. getLUTValue is
							// relied on to map it into 0..255.
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							// XOR with 0xFF inverts each 8-bit component. For example, 30 becomes
							// 225.
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 2:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 3:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 4:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 7:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							// Floats have no precomputed LUT. The scaled value is cast to int and
							// masked to 0..255 so it cannot index past the 256-entry colour
							// tables.
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							r_val = rLUT[0][v0]; g_val = gLUT[0][v0]; b_val = bLUT[0][v0];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					// Unhandled destination types write no pixels. Bytes left from an earlier row
					// then remain in the buffer between the left and right padding.
					default:
						break;
					}
				break;
			case 2:	switch ( dstType )
					{
					case 1:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							// Channel contributions are added per component. The clip table
							// absorbs sums above 255.
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 2:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 3:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 4:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 7:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1];
							g_val = gLUT[0][v0] + gLUT[1][v1];
							b_val = bLUT[0][v0] + bLUT[1][v1];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					default:
						break;
					}
				break;
			case 3:	switch ( dstType )
					{
					case 1:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 2:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 3:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 4:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 7:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					default:
						break;
					}
				break;
			case 4:	switch ( dstType )
					{
					case 1:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 2:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 3:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readShort( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readShort( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 4:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readUShort( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readUShort( inIndex, channel[3] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 7:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							v3 = (int)pix_transforms[3].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[3] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							v3 = (int)pix_transforms[3].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[3] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					default:
						break;
					}
				break;
			case 5:	switch ( dstType )
					{
					case 1:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( InterfaceByteArrayIO.readByte( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 2:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex++; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( InterfaceByteArrayIO.readUByte( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex++; pixcnt++;
						} break;
					case 3:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readShort( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( b_io.readShort( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readShort( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( b_io.readShort( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 4:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readUShort( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( b_io.readUShort( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 2; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].getLUTValue( b_io.readUShort( inIndex, channel[0] ) );
							v1 = (int)pix_transforms[1].getLUTValue( b_io.readUShort( inIndex, channel[1] ) );
							v2 = (int)pix_transforms[2].getLUTValue( b_io.readUShort( inIndex, channel[2] ) );
							v3 = (int)pix_transforms[3].getLUTValue( b_io.readUShort( inIndex, channel[3] ) );
							v4 = (int)pix_transforms[4].getLUTValue( b_io.readUShort( inIndex, channel[4] ) );
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 2; pixcnt++;
						} break;
					case 7:
						if ( isInvertedColorMap ) for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							v3 = (int)pix_transforms[3].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[3] ) ) & 0xFF;
							v4 = (int)pix_transforms[4].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[4] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)(clip[r_val]^0xFF); buffer[outdex++]=(byte)(clip[g_val]^0xFF); buffer[outdex++]=(byte)(clip[b_val]^0xFF);
							inIndex += 4; pixcnt++;
						} else for ( int x=x0; x<=x1; x++ ) {
							v0 = (int)pix_transforms[0].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[0] ) ) & 0xFF;
							v1 = (int)pix_transforms[1].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[1] ) ) & 0xFF;
							v2 = (int)pix_transforms[2].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[2] ) ) & 0xFF;
							v3 = (int)pix_transforms[3].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[3] ) ) & 0xFF;
							v4 = (int)pix_transforms[4].transformDisplayScaledPixel( b_io.readFloat( inIndex, channel[4] ) ) & 0xFF;
							r_val = rLUT[0][v0] + rLUT[1][v1] + rLUT[2][v2] + rLUT[3][v3] + rLUT[4][v4];
							g_val = gLUT[0][v0] + gLUT[1][v1] + gLUT[2][v2] + gLUT[3][v3] + gLUT[4][v4];
							b_val = bLUT[0][v0] + bLUT[1][v1] + bLUT[2][v2] + bLUT[3][v3] + bLUT[4][v4];
							buffer[outdex++]=(byte)clip[r_val]; buffer[outdex++]=(byte)clip[g_val]; buffer[outdex++]=(byte)clip[b_val];
							inIndex += 4; pixcnt++;
						} break;
					default:
						break;
					}
				break;
			default:
				break;
			}
			
			// Black padding fills from the shape's last x to the ROI's right edge. For example,
			// Rx1=20 and x1=17 gives 3 pixels.
			if ( Rx1 > x1 ) { // fill back of row
				int j = Rx1 - x1;
				for ( int k=0; k<j; k++ ) {
					buffer[outdex++]=0; buffer[outdex++]=0; buffer[outdex++]=0; pixcnt++;
				}
			}

			// The full row length is always written, so the output keeps a fixed stride even when
			// the shape row is narrower.
			m_OutStream.write( buffer, 0, length_inbytes );
		}

		// Black trailing rows are produced when the shape ends before the ROI in walk order. As at
		// the start, only one buffer-length row is written.
		if ( lastShapeRow < lastRow ) { // create & fill buffer to correct import end point
			int outdex = 0;
			int rows = lastRow - lastShapeRow;
			for ( int r=0; r<rows; r++ )
			{
				for ( int x=0; x<len; x++ )
				{
					buffer[outdex++] = 0; buffer[outdex++] = 0; buffer[outdex++] = 0; pixcnt++;    
				}
			}
			m_OutStream.write( buffer, 0, length_inbytes );
	    }
		
		long pixsize = pixcnt * bytesPerPixel;
		
		// Flushed once per frame, after all rows, so the caller sees complete output on return.
		m_OutStream.flush();

		fi.setPixelCount( pixcnt );
		fi.setFrameSize( pixsize );
		// Fixed 8-bit display range. The output is always 0..255 per component.
		fi.setFrameMin( 0.0f );
		fi.setFrameMax( 255.0f );
		fi.setFrameMean( 127.0f );

		return fi;
	}
	
}
