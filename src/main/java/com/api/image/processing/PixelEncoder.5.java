package com.api.image.processing;
import com.api.framework.geometry.RoiBox;
import com.api.framework.geometry.Shape2D;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.image.FiveDDataBlockDomain;
import com.api.image.FiveDImage;
import com.api.image.analysis.FrameInfo;
import com.api.image.caching.PooledDataBlock;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.exception.UnsupportedFileFormatException;
import com.api.image.formats.attributes.IGenericFileAttributes;
import com.api.image.formats.attributes.IJpegFileAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.image.processing.readers.PooledDataBlockDataReader;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class PixelEncoder {
	/**
	 * Sized 15 x 256 = 3840 entries so that a sum of up to 15 per-channel lookup values of at most
	 * 255 each stays in range; with five channels the largest sum is 5 x 255 = 1275.
	 */
	private   static final int[] PIXEL_CLIPPER = new int[0xf*0x100];

	private FiveDImage              m_SrcImage;
	private FiveDImageDataProcessor m_SrcProcessor;
	private RoiBox           m_Roi;

	private OutputStream     m_OutStream;

	public static enum ColorBlendingMode{
		COLORMODE_RGB_COLORBLENDING_KEEP_COLOR,
		COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY,
		COLORMODE_RGB_PALETTE,
	}
	

	
	/**
	 * Renders one z-section at one timepoint of the ROI into a packed RGB image and writes it to
	 * the output stream as JPEG. Each active channel is scaled through its own PixelTransform,
	 * mapped to a colour through per-channel tables, summed, and clipped. Pixels of the ROI's
	 * bounding box that lie outside the 2D shape are written as black. The returned FrameInfo
	 * reports the pixel count, the byte size for three channels at the original data type's width,
	 * and a fixed 0..255 range with a mean of 127.
	 */
	private FrameInfo _writeChunkyRGBFrameDataToJPGFileFromPDB(
			Color[]                       channelColors, 
			ScalingProcessingAttributes[] channelDisplayAdjustments,
			ColorBlendingMode             colorBlendingMode,
			PixelTransform.TransformMethod pixelTransformMethod,
			int                           originalDataType,
			boolean                       dataInverted,
			int                           zSection, 
			int                           timepoint,
			IGenericFileAttributes        windowAttributes) throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException{

		FrameInfo frameInfo = new FrameInfo();
		int       rgbIndex = 0;

		float rgbSum[] = new float[]{0.0f,0.0f,0.0f};
		float[] tempRGB = new float[3];
		boolean invertColorMap = false;
		float currentColorR, currentColorG, currentColorB;

		currentColorR = currentColorG = currentColorB = 1.0f;

		int w   = m_Roi.getWidth();
		int h   = m_Roi.getHeight();

		BufferedImage blankImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);// rgb
		int[] rgbBuffer = ((DataBufferInt) blankImage.getRaster().getDataBuffer()).getData();

		int activeChannelCount = 0;
		int selectedChannelCount = 0;

		// Indexed by the position among active channels, not by channel number, so entry 0 is the
		// first enabled channel. Only the first selectedChannelCount entries are filled.
		PixelTransform[]    ptList    = new PixelTransform[15];

		Shape2D shape2d = m_Roi.get3DShapeAtTimepoint(timepoint).get2DShapeAtZSection(zSection);

		int currY;
		int minX = m_Roi.getMinX();
		int maxX = m_Roi.getMaxX();
		int minY = m_Roi.getMinY();
		int maxY = m_Roi.getMaxY();
		int shapeMinY     = shape2d.getMinY();
		int shapeMaxY     = shape2d.getMaxY();

		int tmpZ = zSection;
		int tmpT = timepoint;

		InterfaceByteArrayIO bio16 = new ByteArrayIOSwapped();

		
		// The row loop runs until currY equals stopIndex, so stopIndex is one step past the last
		// row in the walking direction. Forward it is maxY+1; when inverted it is minY-1.
		int stopIndex = maxY+1;
		int startY = minY;
		int endY = maxY;
		int shapeStartY = shapeMinY;
		int shapeEndY = shapeMaxY;
		int step = 1;

		
		// Inverted data is walked from maxY down to minY. The shape bounds are swapped as well so
		// that the leading and trailing padding tests below compare in the walking direction.
		if (dataInverted){
			stopIndex = minY-1;
			startY = maxY;
			endY = minY;
			shapeStartY = shapeMaxY;
			shapeEndY   = shapeMinY;
			step = -1;
		} 

		if (windowAttributes!=null){
			
			invertColorMap = windowAttributes.isUsingInvertedColorMap();
			if (windowAttributes instanceof IJpegFileAttributes){
				((IJpegFileAttributes)windowAttributes).getCompressionQuality();
			}
		}

		// currY is set only after the direction is chosen, so it starts at maxY when the data is
		// inverted.
		currY = startY;

		int displayScaledDataType = m_SrcProcessor.getActiveDestinationDataType();
		// The byte size comes from the original data type, not the display-scaled type. It is used
		// only for the reported frame size.
		int displayScaledDataTypeByteLength = DataProcessor.getDataTypeByteSize(originalDataType);


		boolean[] activeChannelArray = m_Roi.getChannelEnabledArray();

		// With a 2-byte original type this is 2 x 3 = 6 bytes per reported pixel.
		int     pixelDepthBytes  = displayScaledDataTypeByteLength * 3; //3 channels

		
		// Rows are per active channel, and each row holds 256 colour values indexed by the 0..255
		// display value. These tables are built once here so the pixel loops need only array
		// lookups.
		short[][] red   = new short[15][256]; //do looups to here once only
		short[][] green = new short[15][256];
		short[][] blue  = new short[15][256];

		// Fixed at 15 channels. activeChannelArray, channelColors and channelDisplayAdjustments
		// must all have at least 15 entries.
		for( int chn = 0; chn < 15; chn++ ){
			if (activeChannelArray[chn]){
				// In palette mode channelColors is a 256-entry palette rather than per-channel
				// colours, so nothing is summed or tabulated here.
				if (colorBlendingMode!=ColorBlendingMode.COLORMODE_RGB_PALETTE){
					channelColors[chn].getRGBColorComponents( tempRGB );
					currentColorR = tempRGB[0];
					currentColorG = tempRGB[1];
					currentColorB = tempRGB[2];
					// The component sums across active channels decide below whether the
					// keep-intensity mode has to scale colours down.
					rgbSum[0] += currentColorR;
					rgbSum[1] += currentColorG;
					rgbSum[2] += currentColorB;
					
					if (colorBlendingMode==ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR){


						for ( int y = 0; y < 256; y++) {
							// For example, a colour component of 0.5 gives red[n][200] = 100.
							// Multiplying by y keeps each entry within 0..255.
							red[activeChannelCount][y]   = (short)(currentColorR * y);
							green[activeChannelCount][y] = (short)(currentColorG * y);
							blue[activeChannelCount][y]  = (short)(currentColorB * y);
						}
					}
				}
				// Every active channel gets its own transform in all blending modes, including
				// palette mode.
				ptList[activeChannelCount] = new PixelTransform();
				ptList[activeChannelCount].setTransformAttributes(
						displayScaledDataType, originalDataType,  
						m_SrcImage.getFileChannelMinValue(chn), m_SrcImage.getFileChannelMaxValue(chn), 
						channelDisplayAdjustments[chn].getDisplayMin(), channelDisplayAdjustments[chn].getDisplayMax(), 
						channelDisplayAdjustments[chn].getDisplayGamma(), 
						PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE );
				ptList[activeChannelCount].calculateDisplayScalingLUT();
				activeChannelCount++;
			}
		}
		// From here on activeChannelCount is reused as a loop index. selectedChannelCount holds
		// the real count.
		selectedChannelCount = activeChannelCount;

		if (colorBlendingMode==ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY){
			// Only the array is cloned, not the Color objects. Replacing entries below leaves the
			// caller's array unchanged.
			Color[] blendedChannelColors = channelColors.clone();

			// summed color components > 1: scale the colors down and recalculate rgb
			if (rgbSum[0] > 1.0){
				double scale = rgbSum[0];
				// The loop runs over array positions 0..selectedChannelCount-1, not over the
				// enabled channel numbers. It matches the table rows only when the enabled
				// channels are the lowest-numbered ones.
				for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
					blendedChannelColors[activeChannelCount].getRGBColorComponents( tempRGB );
					float tempR = tempRGB[0] / (float)scale;
					// This clamp caps the value at 1.0, because Color rejects float components
					// above 1.
					if (tempR > 1.0f){
						tempR = 1.0f;
					}
					blendedChannelColors[activeChannelCount] = new Color(tempR, tempRGB[1], tempRGB[2]);
				}
			}
			if (rgbSum[1] > 1.0){
				double scale = rgbSum[1];
				for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
					blendedChannelColors[activeChannelCount].getRGBColorComponents( tempRGB );
					float tempG = tempRGB[1] / (float)scale;
					if (tempG > 1.0f){
						tempG = 1.0f;
					}
					blendedChannelColors[activeChannelCount] = new Color(tempRGB[0], tempG, tempRGB[2]);
				}
			}

			if (rgbSum[2] > 1.0){
				double scale = rgbSum[2];
				for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
					blendedChannelColors[activeChannelCount].getRGBColorComponents( tempRGB );
					float tempB = tempRGB[2] / (float)scale;
					if (tempB > 1.0f){
						tempB = 1.0f;
					}
					blendedChannelColors[activeChannelCount] = new Color(tempRGB[0], tempRGB[1], tempB);
				}
			}

			// Each table row is rebuilt from the scaled colours. In keep-intensity mode the
			// earlier loop did not fill these rows.
			for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
				blendedChannelColors[activeChannelCount].getRGBColorComponents( tempRGB );
				currentColorR = tempRGB[0];
				currentColorG = tempRGB[1];
				currentColorB = tempRGB[2];

				for ( int y = 0; y < 256; y++) {

					red[activeChannelCount][y]   = (short)(currentColorR * y);
					green[activeChannelCount][y] = (short)(currentColorG * y);
					blue[activeChannelCount][y]  = (short)(currentColorB * y);
				}
			}
		}else if (colorBlendingMode==ColorBlendingMode.COLORMODE_RGB_PALETTE){
			//lookup tables taken from the palette colors
			for( activeChannelCount = 0; activeChannelCount < selectedChannelCount; activeChannelCount++ ){
				for ( int y = 0; y < 256; y++) {
					if (invertColorMap){
						// An inverted colour map is applied by reading the palette back to front.
						// For example, display value 0 takes palette entry 255.
						channelColors[255-y].getRGBColorComponents( tempRGB );
					}else{
						channelColors[y].getRGBColorComponents( tempRGB );
					}
					currentColorR = tempRGB[0];
					currentColorG = tempRGB[1];
					currentColorB = tempRGB[2];
					// Palette components run from 0 to 1 and are scaled to 0..255.
					red[activeChannelCount][y]   = (short)(currentColorR*255.0);
					green[activeChannelCount][y] = (short)(currentColorG*255.0);
					blue[activeChannelCount][y]  = (short)(currentColorB*255.0);
				}
			}
			// The inversion is already part of the palette tables. Clearing the flag stops the
			// pixel loops from inverting a second time.
			invertColorMap = false;
		}

		// These arrays are sized by activeChannelCount, which equals selectedChannelCount after
		// either branch above. They are reused for every row.
		FiveDDataBlockDomain domains[]   		= new FiveDDataBlockDomain[activeChannelCount];
		FiveDDataBlockDomain segmentedDomains[][] = new FiveDDataBlockDomain[activeChannelCount][];
		PooledDataBlock    dataBlocks[]         = new PooledDataBlock[activeChannelCount];
		byte[]             dataBuffers[]        = new byte[activeChannelCount][];

		
		byte[]             dataBuffer;

		// Rows where the ROI box begins before the shape are filled with black, one full row of
		// width w each.
		if (shapeStartY < startY){//need some padding

			// For example, startY = 10 and shapeStartY = 7 with inversion give 3 black rows.
			int leadingShapeYPadding = startY - shapeStartY;
			for (int row = 0;row<leadingShapeYPadding;row++){
				//encode blanks
				for (int x=0;x<w;x++){
					// The pixel buffer belongs to blankImage, so writing into it sets the image
					// pixels directly.
					rgbBuffer[rgbIndex] = 0;
					rgbIndex++;
				}
			}

		}

		int currentBlockOffset = 0;
		int currentChannel = 0;

		int currentShapeMinX,  currentShapeMaxX;
		int pixel; 
		int red0;
		int green0;
		int blue0;
		int red1;
		int red2;
		int red3;
		int red4;

		int rgbR, rgbG, rgbB;
		int chk;

		PixelTransform pt0;
		PixelTransform pt1;
		PixelTransform pt2;
		PixelTransform pt3;
		PixelTransform pt4;

		int numColumns =  m_SrcProcessor.getActiveDestinationNumDataColumns();
		String dataSetKeyID = m_SrcProcessor.getActiveDataSetKeyID();
		String channelProcessorName = m_SrcProcessor.getActiveProcessorName();
		PooledDataBlockDataReader dataReader = (PooledDataBlockDataReader)m_SrcProcessor.getActiveDataReaderObject();

		for (; currY != stopIndex;currY+=step){

			// The shape's horizontal extent on this row. Pixels are read only from
			// currentShapeMinX to currentShapeMaxX, inclusive.
			currentShapeMinX = shape2d.findMinXatY(currY);
			currentShapeMaxX = shape2d.findMaxXatY(currY);


			// Box columns to the left of the shape on this row are written as black, so that every
			// row still fills exactly w entries.
			if (currentShapeMinX > minX){
				//do padding
				int paddingPixels = currentShapeMinX - minX;

				for (int i = 0;i<paddingPixels;i++){
					rgbBuffer[rgbIndex] = 0;
					rgbIndex++;
				}
			}

			int yPos = currY;
			
			// The source row index is flipped when the processor stores rows bottom-up. For
			// example, with 100 rows, currY 0 reads row 99.
			if (m_SrcProcessor.isDataInverted()){
				yPos = m_SrcProcessor.getActiveDestinationNumDataRows()-1-currY;
			}

			currentChannel = 0;

			PixelTransform[] pt =  ptList;

			// Each enabled channel acquires the pooled block that holds this single row
			// (yPos..yPos). The blocks are packed in active-channel order.
			for( int chn = 0; chn < 15; chn++ ){


				if (activeChannelArray[chn]){
					
					domains[currentChannel] = new FiveDDataBlockDomain(numColumns, m_SrcProcessor.getActiveDestinationNumDataRows(), chn, tmpZ, tmpT, yPos, yPos);
					segmentedDomains[currentChannel] = domains[currentChannel].getSegmentedDataBlockDomains(m_SrcProcessor.getActiveDestinationDataTypeByteSize(),dataInverted);
					dataBlocks[currentChannel] = dataReader.acquireProcessedPooledDataBlock(dataSetKeyID, channelProcessorName, segmentedDomains[currentChannel][0]);
					// A null block leaves the previous row's buffer in dataBuffers for that
					// channel.
					if (dataBlocks[currentChannel]!=null){
						dataBuffers[currentChannel] = dataBlocks[currentChannel].getDataBuffer();	
					}

					currentChannel++;
				}
			}

			// Channel 0's buffer is held in a local variable. The offset computed for channel 0 is
			// also used to index the other channels' buffers, which assumes they share the same
			// layout.
			dataBuffer = dataBuffers[0];
			// The offset starts at the start of row yPos and advances by the sample width for each
			// pixel.
			currentBlockOffset = segmentedDomains[0][0].getByteOffsetInDataBlock(yPos, dataBlocks[0]);

			// There is a separate unrolled loop for each count of 1 to 5 active channels. With
			// more than 5 channels no pixels are written for the row, and rgbIndex does not
			// advance by the shape width.
			switch (selectedChannelCount){
			case 1:
				pt0 = pt[0];

				// The data type codes used are 1 (signed byte), 2 (unsigned byte), 3 (signed
				// 16-bit), 4 (unsigned 16-bit) and 7 (float). Any other code writes nothing for
				// the row.
				switch (displayScaledDataType){
				case 1:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							// The value read is passed to the channel's display-scaling LUT. Its
							// result indexes the 256-entry colour tables.
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							// With an inverted map each clipped component is subtracted from 255,
							// so a full-intensity pixel becomes black.
							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							// This packs the pixel as 0x00RRGGBB for TYPE_INT_RGB. The & 0xff
							// keeps each component within its byte.
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}

					break;
				case 2:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				case 3:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							// The 16-bit samples are read through the swapped-byte-order reader.
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							// The offset advances by 2 per pixel for 16-bit samples, by 1 for byte
							// samples, and by 4 for float samples.
							currentBlockOffset+=2;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;
						}	
					}

					break;
				case 4:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;

				case 7:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							// Float samples bypass the LUT. They are transformed directly, and the
							// & 0xff keeps the table index in 0..255 by wrapping.
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;
							
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;

							rgbR = red[0][red0];
							rgbG = green[0][red0];
							rgbB = blue[0][red0];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;
							
						}	
					}

					break;
				default: 
					break;
				}
				break;
			case 2:
				pt0 = pt[0];
				pt1 = pt[1];

				switch (displayScaledDataType){
				case 1:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							// Channel colour contributions are added. The sum can exceed 255 when
							// channels overlap, which is why the clipper table is larger than 256
							// entries.
							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				case 2:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				case 3:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;
				case 4:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;


						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;


						}	
					}

					break;

				case 7:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;
							
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;

							rgbR = red[0][red0]+red[1][red1];
							rgbG = green[0][red0]+green[1][red1];
							rgbB = blue[0][red0]+blue[1][red1];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;
							
						}
					}

					break;
				default: 
					break;
				}

				break;
			case 3:
				pt0 = pt[0];
				pt1 = pt[1];
				pt2 = pt[2];
				switch (displayScaledDataType){
				case 1:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=1;
							rgbIndex++;
						}	
					}

					break;
				case 2:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				case 3:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;
				case 4:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}	
					}

					break;

				case 7:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;


						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;

							rgbR = red[0][red0]+red[1][red1]+red[2][red2];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;

						}	
					}

					break;
				default: 
					break;
				}
				break;

			case 4:
				pt0 = pt[0];
				pt1 = pt[1];
				pt2 = pt[2];
				pt3 = pt[3];
				switch (displayScaledDataType){
				case 1:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				case 2:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];


							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[3]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				case 3:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;
				case 4:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[3]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}	
					}

					break;

				case 7:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;
							red3 = (int)pt3.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[3]))&0xff;


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;
							red3 = (int)pt3.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[3]))&0xff;


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;

						}	
					}

					break;
				default: 
					break;
				}
				break;
			case 5:
				pt0 = pt[0];
				pt1 = pt[1];
				pt2 = pt[2];
				pt3 = pt[3];
				pt4 = pt[4];
				switch (displayScaledDataType){
				case 1:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer));
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( InterfaceByteArrayIO.readByte(currentBlockOffset, dataBuffers[4]) );

							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				case 2:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( InterfaceByteArrayIO.readUByte(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];
							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=1;
							rgbIndex++;

						}	
					}

					break;
				case 3:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=2;
							rgbIndex++;

						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( bio16.readShort(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];

							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=2;
							rgbIndex++;

						}	
					}

					break;
				case 4:

					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffer) );
							red1 = (int)pt1.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[1]) );
							red2 = (int)pt2.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[2]) );
							red3 = (int)pt3.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[3]) );
							red4 = (int)pt4.getLUTValue( bio16.readUShort(currentBlockOffset, dataBuffers[4]) );


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));


							currentBlockOffset+=2;
							rgbIndex++;
						}	
					}

					break;

				case 7:
					if (invertColorMap){
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;
							red3 = (int)pt3.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[3]))&0xff;
							red4 = (int)pt4.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[4]))&0xff;


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];

							red0 = (255 - PIXEL_CLIPPER[rgbR]);
							green0 = (255 - PIXEL_CLIPPER[rgbG]);
							blue0 = (255 - PIXEL_CLIPPER[rgbB]);

							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));
							currentBlockOffset+=4;
							rgbIndex++;


						}
					}else{
						for( pixel = currentShapeMinX; pixel <= currentShapeMaxX; pixel++ ){
							red0 = (int)pt0.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffer))&0xff;
							red1 = (int)pt1.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[1]))&0xff;
							red2 = (int)pt2.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[2]))&0xff;
							red3 = (int)pt3.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[3]))&0xff;
							red4 = (int)pt4.transformDisplayScaledPixel(bio16.readFloat(currentBlockOffset, dataBuffers[4]))&0xff;


							rgbR = red[0][red0]+red[1][red1]+red[2][red2]+red[3][red3]+red[4][red4];
							rgbG = green[0][red0]+green[1][red1]+green[2][red2]+green[3][red3]+green[4][red4];
							rgbB = blue[0][red0]+blue[1][red1]+blue[2][red2]+blue[3][red3]+blue[4][red4];


							red0 = PIXEL_CLIPPER[rgbR];
							green0 = PIXEL_CLIPPER[rgbG];
							blue0 = PIXEL_CLIPPER[rgbB];


							rgbBuffer[rgbIndex] = ((red0&0xff) << 16) | ((green0&0xff) << 8) | ((blue0&0xff));

							currentBlockOffset+=4;
							rgbIndex++;

						}	
					}

					break;
				default: 
					break;
				}
				break;
			}

			//release all pooled data blocks
			for (chk=0;chk<activeChannelCount;chk++){
				dataReader.releasePooledDataBlock(dataBlocks[chk]);
			}

			// Box columns to the right of the shape are filled with black. Together with the left
			// padding and the shape span, this adds up to w per row.
			if (maxX>currentShapeMaxX){
				int paddingPixels = maxX - currentShapeMaxX;

				for (int i = 0;i<paddingPixels;i++){
					rgbBuffer[rgbIndex] = 0;
					rgbIndex++;
				}
			}
		}

		// Trailing rows after the shape's last row are filled with black, so that the buffer holds
		// w x h values in total.
		if (shapeEndY<endY){//need some padding

			int trailingShapeYPadding = endY - shapeEndY;
			for (int row = 0;row<trailingShapeYPadding;row++){
				//encode blanks

				for (int x=0;x<w;x++){
					rgbBuffer[rgbIndex] = 0;
					rgbIndex++;
				}
			}

		}

		// The stream is not closed here. It remains open for the caller.
		ImageIO.write(blankImage, "jpg", m_OutStream);
		m_OutStream.flush();

		// rgbIndex counts every pixel written, including the padding. For example, 100 x 50 pixels
		// at 6 bytes each gives 30000.
		long frameSize = rgbIndex * pixelDepthBytes;

		frameInfo.setPixelCount(rgbIndex);
		frameInfo.setFrameSize(frameSize);
		// These statistics are fixed values and are not measured from the pixels.
		frameInfo.setFrameMin(0.0f);
		frameInfo.setFrameMax(255.0f);
		frameInfo.setFrameMean(127.0f);

		return frameInfo;

	}

}
