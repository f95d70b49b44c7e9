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
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.image.processing.readers.PooledDataBlockDataReader;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Converts multi-channel image data into byte data written to an {@link OutputStream}.
 * <p>
 * {@code PixelEncoder} takes pixel data read through a {@link FiveDImageDataProcessor}
 * as {@link PooledDataBlock}s and writes it to the active output stream.
 * <p>
 * It supports various pixel transformation modes including:
 * <ul>
 * <li>Display scaling and gamma correction.</li>
 * <li>Multi-channel color blending (RGB composite).</li>
 * <li>Mono-color palette mapping.</li>
 * </ul>
 */
public class PixelEncoder {

    // Lookup table used to clip the summed channel intensities before byte conversion.
    private static final int[] PIXEL_CLIPPER = new int[3840];
    /**
     * Source image that supplies the per-channel file minimum and maximum values used to set up
     * each channel's pixel transform.
     */
    private FiveDImage m_SrcImage;
    /**
     * Processor that supplies the destination data type, row count, inversion flag, data reader,
     * dataset key and processor name for the rows being encoded.
     */
    private FiveDImageDataProcessor m_SrcProcessor;
    /**
     * Region whose bounding box sets the plane size, and whose per-time point, per-Z shape sets
     * which pixels carry data.
     */
    private RoiBox m_Roi;
    /**
     * Stream that receives the red, green and blue planes, in that order, for each encoded
     * Z-section.
     */
    private OutputStream m_OutStream;

    /**
     * Enum defining the strategy for mapping multiple channels into a single RGB color space.
     */
    public static enum ColorBlendingMode {
        /**
         * Uses the color of each channel as is. Overlapping channels may saturate.
         */
        COLORMODE_RGB_COLORBLENDING_KEEP_COLOR,
        /**
         * Scales the channel colors down wherever the red, green or blue components of all
         * channels sum to more than 1.0.
         */
        COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY,
        /**
         * Maps intensities through a 256 entry color palette, inverted if the target file
         * attributes request an inverted color map.
         */
        COLORMODE_RGB_PALETTE
    }


    /**
     * Writes one Z-section of the ROI as planar RGB data (a red, a green and a blue plane)
     * to the output stream, reading the source rows as PooledDataBlocks.
     *
     * @param colors Array of colors associated with each channel, or the palette in palette mode.
     * @param scalingProcessingAttributes Scaling settings (min/max/gamma) per channel.
     * @param blendingMode The strategy for blending channels.
     * @param tMethod The transformation method.
     * @param dataType The data type of the source data.
     * @param bInverted Whether the rows are written in reverse order.
     * @param zIndex The current Z-section index.
     * @param timepoint The current time point index.
     * @param fileAttributes Attributes of the target file.
     * @return FrameInfo statistics (currently placeholder values).
     * @throws ErrorProcessingFileException
     * @throws FailedToAllocateMemoryException
     * @throws UnsupportedFileFormatException
     * @throws IOException
     */
    private FrameInfo _writePlanarRGBFrameDataToFileFromPDB (
            Color[] colors,
            ScalingProcessingAttributes[] scalingProcessingAttributes,
            ColorBlendingMode blendingMode,
            PixelTransform.TransformMethod tMethod,
            int dataType,
            boolean bInverted,
            int zIndex,
            int timepoint,
            IGenericFileAttributes fileAttributes
    ) throws ErrorProcessingFileException, FailedToAllocateMemoryException, UnsupportedFileFormatException, IOException {

        // How it works:
        //
        // First, iterate through all enabled channels in the ROI and use the color blending mode to
        // calculate the needed transformation LUTs.
        //
        // Second, read each row of the segmented data blocks and convert the data into RGB values
        // stored in separate red, green and blue planes.
        //
        // Third, the planes of the z-section are written directly to the active output stream.
        //
        // The frame information returned holds placeholder values.

        FrameInfo frameInfo = new FrameInfo ();

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Setup variables for the export
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int pixelCount = 0 ;

        // Running totals of each colour component over the enabled channels. Only keep-intensity
        // mode reads them, to decide whether that component must be scaled down.
        float sumRedChannels = 0.0f ;
        float sumGreenChannels = 0.0f ;
        float sumBlueChannels = 0.0f ;
        // Shared scratch buffer for Color.getRGBColorComponents. It is overwritten on every call,
        // so read its values before the next call.
        float[] colorValues = new float[3] ;

        // Kept as a float so that the LUT product (component × value) is done in floating point
        // before the cast to short truncates it.
        float pixelValue = 0.0f ;

        // Stays false when no file attributes are given. Palette mode resets it to false after
        // folding the inversion into the LUT.
        boolean bUseColorPaletteInverted = false ;

        // Fifteen slots, one per possible channel. They are filled in order of enabled channels,
        // so slot i belongs to the i-th enabled channel, not to channel number i.
        PixelTransform[] pixelTransform = new PixelTransform[15];
        // Per-slot lookup from a 0..255 display intensity to a red contribution. The green and
        // blue tables below work the same way, and the three are always indexed with the same slot
        // and value.
        short [][] colorLUTRedIntensity = new short[15][256];
        short [][] colorLUTGreenIntensity = new short[15][256];
        short [][] colorLUTBlueIntensity = new short[15][256];

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get Z slice shape information
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        Shape2D sliceRoi = m_Roi.get3DShapeAtTimepoint(timepoint).get2DShapeAtZSection(zIndex) ;


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get ROI shape information
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        // Get the ROI bounds
        int roiMinX = m_Roi.getMinX() ;
        // ROI bounds are inclusive. A row holds (startX − roiMinX) leading fill pixels, (endX −
        // startX + 1) data pixels and (roiMaxX − endX) trailing fill pixels, which adds up to
        // roiMaxX − roiMinX + 1. For example, with X from 10 to 19 and a shape from 12 to 16, that
        // is 2 + 5 + 3 = 10 pixels.
        int roiMaxX = m_Roi.getMaxX() ;
        // Rendering rows run over the full ROI height. Shape rows outside this range only decide
        // whether whole zero rows are added before or after the rendered rows.
        int roiMinY = m_Roi.getMinY() ;
        int roiMaxY = m_Roi.getMaxY() ;


        // Get the slice shape Min and Max along y to determine if we have gaps in the rendered
        // rows.
        int sliceShapeMinY = sliceRoi.getMinY() ;
        // Compared with the ROI Y range to decide how many all-zero rows go before and after the
        // rendered rows.
        int sliceShapeMaxY = sliceRoi.getMaxY() ;

        // Width times height sets the plane size. Each rendered row must add exactly width entries
        // to pixelCount so that rows stay aligned in the plane.
        int width = m_Roi.getWidth() ;
        int height = m_Roi.getHeight() ;

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Setup a source data converter to read the source byte data.
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        InterfaceByteArrayIO bio = new ByteArrayIOSwapped() ;


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Setup looping
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int srcNumDataColumns = m_SrcProcessor.getActiveDestinationNumDataColumns() ;



        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Allocate a byte array for each color plane, sized to the ROI.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int planeDataSize = width * height ;
        // Java zero-initialises these arrays, so the explicit zero fills further down only have to
        // advance pixelCount. They set values that are already zero.
        byte[] slicePlaneDataR = new byte[planeDataSize] ;
        byte[] slicePlaneDataG = new byte[planeDataSize] ;
        byte[] slicePlaneDataB = new byte[planeDataSize] ;


        // Determine if the rows need to be written in reverse order.
        int startRenderingLoopY ;
        // Shape start and end follow the same direction as rendering, so the leading and trailing
        // zero-row checks work for both orders.
        int startShapeLoopY ;
        int endRenderingLoopY ;
        int endShapeLoopY ;
        // Row step and the row just past the last rendered row.
        int stepLoopY ;
        // One past the last row in the direction of travel. The row loop tests with != so the same
        // loop works for both steps. For example, with Y from 5 to 7 inverted, rows 7, 6 and 5 are
        // visited and the loop stops at 4.
        int stopRenderingLoopY ;

        // Not inverted means top to bottom: rows go from roiMinY up to roiMaxY inclusive.
        if ( bInverted == false ) {
            // Start reading pixels from row 0 to row Max.
            startRenderingLoopY = roiMinY ;
            startShapeLoopY = sliceShapeMinY ;
            endRenderingLoopY = roiMaxY ;
            endShapeLoopY = sliceShapeMaxY ;
            stepLoopY = 1 ;
            stopRenderingLoopY = roiMaxY + 1 ;
        }
        else {
            // Start reading pixels from row Max to row 0.
            startRenderingLoopY = roiMaxY ;
            // Inverted swaps the shape ends as well, so startShapeLoopY is now the shape's highest
            // row.
            startShapeLoopY = sliceShapeMaxY ;
            endRenderingLoopY = roiMinY ;
            endShapeLoopY = sliceShapeMinY ;
            stepLoopY = -1 ;
            // One below roiMinY, so row roiMinY itself is still rendered.
            stopRenderingLoopY = roiMinY - 1 ;
        }



        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Check whether the target file uses an inverted color map.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        if ( fileAttributes != null ) {
            // In palette mode this inversion is applied when the palette LUT is built. In the
            // blending modes it is applied per pixel by XOR with 0xff.
            bUseColorPaletteInverted = fileAttributes.isUsingInvertedColorMap() ;
        }

        // Selects how each sample is read and how far the read pointer advances: 1 and 2 are one
        // byte, 3 and 4 are two bytes, 7 is a four-byte float. Any other value takes no branch in
        // the pixel loop.
        int destinationDataType = m_SrcProcessor.getActiveDestinationDataType() ;
        // Byte size of the caller-supplied source type. It only feeds bytesPerPixel, which in turn
        // only feeds the reported frame size.
        int sourceDataTypeByteSize = DataProcessor.getDataTypeByteSize(dataType) ;


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get the enabled channels of the ROI.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        boolean [] channelsArray = m_Roi.getChannelEnabledArray() ;

        // Three output components per pixel. This value is only used in the frame size that is
        // reported, not in the bytes that are written.
        int bytesPerPixel = 3 * sourceDataTypeByteSize ;

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get the number of actual channels.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        int numChannels = 0 ;
        // Counts enabled channels. This number sizes the per-row block arrays and selects the
        // pixel-loop branch for that channel count.
        for ( int c = 0 ; c < 15 ; c++ ) {
            if ( channelsArray[c] == true ) numChannels++ ;
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // For Each enabled channel, create a color Slice and setup colors lut
        // //////////////////////////////////////////////////////////////////////////////////////////////////////
        int colorSliceIndex = 0 ;
        // Walks channel numbers 0..14. The colors, the scaling attributes and the file min/max are
        // indexed by channel number c, while the LUTs and transforms are indexed by
        // colorSliceIndex.
        for ( int c = 0 ; c < 15 ; c++ ) {

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Skip disabled channels.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if (channelsArray[c] == false) continue ;

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // if blending mode is palette mode, then do not calculate the color blending RGB LUTs.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if ( blendingMode != ColorBlendingMode.COLORMODE_RGB_PALETTE ) {
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // Extract the generic color of the channel and apply related color value for each possible fileValue
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                colors[c].getRGBColorComponents(colorValues) ;

                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // Store the color values.
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                float red = colorValues[0] ;
                float grn = colorValues[1] ;
                float blu = colorValues[2] ;

                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // Accumulate the colors to track sum totals in order to normalize the color intensity of the
                // channels to prevent blowing out all channels to white if the user uses too many fully saturated
                // colors.
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                sumRedChannels += red ;
                sumGreenChannels += grn ;
                sumBlueChannels += blu ;


                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // If mode is color blending, then apply the actual channel color for maximum values. Generate LUTs.
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                if (blendingMode == ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_COLOR) {
                    // Keep-colour LUT: entry = component × value, truncated. For example, a red
                    // component of 0.5 at value 200 gives 100. Each entry is at most 255, but
                    // summing channels can go past 255, and the clipper absorbs that.
                    for (int value = 0; value < 256; value++) {
                        pixelValue = (float) value;

                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        // Store Red values
                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        colorLUTRedIntensity[colorSliceIndex][value] = (short) (red * pixelValue);

                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        // Store Green Values
                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        colorLUTGreenIntensity[colorSliceIndex][value] = (short) (grn * pixelValue);

                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        // Store Blue Values
                        //////////////////////////////////////////////////////////////////////////////////////////////////////
                        colorLUTBlueIntensity[colorSliceIndex][value] = (short) (blu * pixelValue);
                    }
                }
            }

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Create and prepare the Pixel transform to use in the pixel loop.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            pixelTransform[colorSliceIndex] = new PixelTransform() ;
            // Each enabled channel gets its own display window (min, max, gamma), so the same raw
            // value can map to different 0..255 intensities in different channels.
            pixelTransform[colorSliceIndex].setTransformAttributes(
                    destinationDataType,
                    dataType,
                    m_SrcImage.getFileChannelMinValue(c),
                    m_SrcImage.getFileChannelMaxValue(c),
                    scalingProcessingAttributes[c].getDisplayMin(),
                    scalingProcessingAttributes[c].getDisplayMax(),
                    scalingProcessingAttributes[c].getDisplayGamma(),
                    PixelTransform.TransformMethod.TRANSFORM_METHOD_DATATYPE
            ) ;
            // Must run before the pixel loop, because the integer branches look up getLUTValue on
            // the table built here.
            pixelTransform[colorSliceIndex].calculateDisplayScalingLUT() ;

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Increment color pane.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            colorSliceIndex++ ;


        } // end of for each channel

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // if blending mode is keep intensity, then normalize the color values to maximize without blowing to
        // white.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        if ( blendingMode == ColorBlendingMode.COLORMODE_RGB_COLORBLENDING_KEEP_INTENSITY ) {

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // For red, if the sum is greater than 1, then scale the red of each channel down by the sum.
            //////////////////////////////////////////////////////////////////////////////////////////////////
            Color [] normalizedColors = colors.clone() ;
            float denominator = 1.0f ;
            // Scaling only happens once the total is over 1.0. For example, two channels with red
            // 1.0 each give a total of 2.0, so each becomes 0.5. Their LUT maximum is then 127
            // each, and the sum of 254 stays within one byte.
            if ( sumRedChannels > 1.0 ) {
                denominator = sumRedChannels ;
                for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {

                    // Get colors again.
                    normalizedColors[colorSliceIndex].getRGBColorComponents(colorValues);

                    float scaledRed = colorValues[0];
                    scaledRed = scaledRed / denominator;
                    // Dividing by a total greater than 1.0 cannot push a value past 1.0. The clamp
                    // keeps the Color constructor within its 0..1 range anyway.
                    if (scaledRed > 1.0) scaledRed = 1.0f;
                    float grn = colorValues[1] ;
                    float blu = colorValues[2] ;

                    // Only red changes in this pass. Green and blue are copied through, so the
                    // green and blue passes can run after it in any order.
                    normalizedColors[colorSliceIndex] = new Color(scaledRed, grn, blu) ;
                } // end of for each color slice.
            } // end of if red number greater than 1

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // For green, if the sum is greater than 1, then scale the green of each channel down by the sum.
            //////////////////////////////////////////////////////////////////////////////////////////////////
            denominator = 1.0f ;
            // Starts from the red-scaled colours, so each pass keeps the components that earlier
            // passes already adjusted.
            if ( sumGreenChannels > 1.0 ) {
                denominator = sumGreenChannels ;
                for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {
                    // Get colors again.
                    normalizedColors[colorSliceIndex].getRGBColorComponents(colorValues);
                    float red = colorValues[0];
                    float scaledGrn = colorValues[1];
                    scaledGrn = scaledGrn / denominator;
                    if (scaledGrn > 1.0) scaledGrn = 1.0f;
                    float blu = colorValues[2] ;

                    normalizedColors[colorSliceIndex] = new Color(red, scaledGrn, blu) ;
                } // end of for each color slice.
            } // end of if green number greater than 1

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // For blue, if the sum is greater than 1, then scale the blue of each channel down by the sum.
            //////////////////////////////////////////////////////////////////////////////////////////////////
            denominator = 1.0f ;
            // Same rule as red and green: blue is rescaled only when the blue total over all
            // enabled channels is above 1.0.
            if ( sumBlueChannels > 1.0 ) {
                denominator = sumBlueChannels ;
                for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {
                    // Get colors again.
                    normalizedColors[colorSliceIndex].getRGBColorComponents(colorValues);

                    float red = colorValues[0] ;
                    float grn = colorValues[1];

                    float scaledBlu = colorValues[2];
                    scaledBlu = scaledBlu / denominator;
                    if (scaledBlu > 1.0) scaledBlu = 1.0f;

                    normalizedColors[colorSliceIndex] = new Color(red, grn, scaledBlu) ;
                } // end of for each color slice.
            } // end of if Blue number greater than 1

            //////////////////////////////////////////////////////////////////////////////////////////////////
            // Rebuild the RGB LUT using possibly modified colors
            //////////////////////////////////////////////////////////////////////////////////////////////////
            for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {
                normalizedColors[colorSliceIndex].getRGBColorComponents(colorValues) ;
                float red = colorValues[0] ;
                float grn = colorValues[1] ;
                float blu = colorValues[2] ;

                //////////////////////////////////////////////////////////////////////////////////////////////////////
                // Scale each possible 0 to 255 intensity by the channel color.
                //////////////////////////////////////////////////////////////////////////////////////////////////////
                for (int value = 0; value < 256; value++) {
                    pixelValue = (float) value;

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Red values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTRedIntensity[colorSliceIndex][value] = (short) (red * pixelValue);

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Green Values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTGreenIntensity[colorSliceIndex][value] = (short) (grn * pixelValue);

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Blue Values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTBlueIntensity[colorSliceIndex][value] = (short) (blu * pixelValue);
                }
            }



        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // else if blending mode is keep palette, then simple build a color palette.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        else if ( blendingMode == ColorBlendingMode.COLORMODE_RGB_PALETTE ) {
            // Palette mode gives every slot the same 256-entry table. Here colors is indexed by
            // intensity, so it must hold at least 256 entries.
            for ( colorSliceIndex = 0 ; colorSliceIndex < numChannels ; colorSliceIndex++ ) {
                for (int value = 0; value < 256; value++) {
                    if ( bUseColorPaletteInverted ) {
                        // Reverses the palette. For example, intensity 0 takes colors[255] and
                        // intensity 255 takes colors[0].
                        colors[255 - value].getRGBColorComponents(colorValues);
                    }
                    else {
                        colors[value].getRGBColorComponents(colorValues);
                    }

                    // Palette entries are taken at full scale, not scaled by intensity, because
                    // the intensity itself picks the entry.
                    float red = colorValues[0];
                    float grn = colorValues[1];
                    float blu = colorValues[2];

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Red values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTRedIntensity[colorSliceIndex][value] = (short) (red * 255.0);

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Green Values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTGreenIntensity[colorSliceIndex][value] = (short) (grn * 255.0);

                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    // Store Blue Values
                    //////////////////////////////////////////////////////////////////////////////////////////////////////
                    colorLUTBlueIntensity[colorSliceIndex][value] = (short) (blu * 255.0);
                }
            } // end of for each color slice.

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Set the bUseColorPalette to false to prevent further double flipping at pixel level in the main
            // method by doing this here.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            bUseColorPaletteInverted = false ;
        } // end of else if blending mode is palette.


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Setup the data Domain needed to fill the channel rows
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        FiveDDataBlockDomain[] cRowDomain = new FiveDDataBlockDomain[numChannels];
        FiveDDataBlockDomain[][] segmentedcRowDomain = new FiveDDataBlockDomain[numChannels][];

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Create an array of PDBs and byte buffers for each channel to use with that channel.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        PooledDataBlock[] proBuffer = new PooledDataBlock[numChannels];
        byte[][] proBufferData = new byte[numChannels][];

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // If the shape start row is less than the rendering start row, then fill empty data.
        //////////////////////////////////////////////////////////////////////////////////////////////////////

        if (startShapeLoopY < startRenderingLoopY) {
            // Calculate the number of rows with zeroes
            int numRows = startRenderingLoopY - startShapeLoopY ;
            // Fill the zero rows
            for (int y = 0; y < numRows; y++) {
                // Each zero row adds exactly width pixels, which keeps later rows aligned in the
                // plane.
                for (int x = 0; x < width; x++) {
                    slicePlaneDataR[pixelCount] = 0 ;
                    slicePlaneDataG[pixelCount] = 0 ;
                    slicePlaneDataB[pixelCount] = 0 ;
                    pixelCount++;
                }
            }
        }

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get file dataset ID and processor name to get reference to data source.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        String actDataSetKeyID = m_SrcProcessor.getActiveDataSetKeyID();
        // Together with the key ID above, this identifies the processed data that blocks are
        // requested from.
        String actProcessorName = m_SrcProcessor.getActiveProcessorName();

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Get the PDB DataReader to pull the data as Color intensity LUT transformed PDBs.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        PooledDataBlockDataReader proDataReader = (PooledDataBlockDataReader) m_SrcProcessor.getActiveDataReaderObject();

        int yTemp ;

        // Goes forward or backward depending on stepLoopY. The != test depends on
        // stopRenderingLoopY being exactly one step past the last row.
        for (int y = startRenderingLoopY; y != stopRenderingLoopY; y = y + stepLoopY) {

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Get the valid start and end columns of the shape in this row.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            int startX = sliceRoi.findMinXatY(y);
            int endX = sliceRoi.findMaxXatY(y);

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // if there is a gap in the area before, then do a zero fill.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if (startX > roiMinX) {
                // Leading zero pixels come first, so data pixels land at their ROI-relative
                // column.
                int numToFill = startX - roiMinX;
                for (int i = 0; i < numToFill; i++) {
                    slicePlaneDataR[pixelCount] = 0 ;
                    slicePlaneDataG[pixelCount] = 0 ;
                    slicePlaneDataB[pixelCount] = 0 ;
                    pixelCount++;
                }
            }

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Determine correct y-position of data block.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if ( m_SrcProcessor.isDataInverted() == true ) {
                // Mirrors the row index when the processor stores data upside down. For example,
                // with 100 rows, y = 0 reads row 99 and y = 99 reads row 0.
                yTemp = ( m_SrcProcessor.getActiveDestinationNumDataRows() - y - 1 ) ;
            }
            else {
                yTemp = y ;
            }

            // Get pooled data block for the row with data.
            int withData=0;
            // withData counts enabled channels in the same order as the setup loop, so block i is
            // always transformed with pixelTransform[i].
            for (int c = 0; c < 15; c++) {
                if (channelsArray[c] == false) {
                    continue;
                }

                // The domain covers exactly one row (yTemp to yTemp) for one channel at the given
                // Z and time point.
                cRowDomain[withData] = new FiveDDataBlockDomain(srcNumDataColumns,
                        m_SrcProcessor.getActiveDestinationNumDataRows(),
                        c,
                        zIndex,
                        timepoint,
                        yTemp,
                        yTemp);

                // Splits the row domain by the destination sample size. Only the first segment is
                // requested below.
                segmentedcRowDomain[withData] = cRowDomain[withData].getSegmentedDataBlockDomains(
                        m_SrcProcessor.getActiveDestinationDataTypeByteSize(),
                        bInverted
                );


                // Each block acquired here is released after the x loop for this row.
                proBuffer[withData] = proDataReader.acquireProcessedPooledDataBlock(
                        actDataSetKeyID,
                        actProcessorName,
                        segmentedcRowDomain[withData][0]);
                // On a null block, this slot's buffer reference is left unchanged.
                if (proBuffer[withData] != null) {
                    proBufferData[withData] = proBuffer[withData].getDataBuffer();
                }
                withData++;

            } // end looping channels and generating the needed data blocks.

            // The byte offset comes from channel 0 and is used for every channel. All channel
            // blocks for a row must therefore share the same layout.
            int bioSourcePointer = segmentedcRowDomain[0][0].getByteOffsetInDataBlock(yTemp, proBuffer[0]);

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Convert the data for each data channel for the current line.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            for (int x = startX; x <= endX; x++) {
                // data handler for 1 channels
                if (numChannels == 1) {
                    // 8-bit signed data
                    if ( destinationDataType == 1 ) {
                        // One-channel branch. Every type branch below follows the same steps: read
                        // the sample, map it to 0..255, look up the three LUTs, clip, optionally
                        // invert, store, then advance by the sample size.
                        if ( bUseColorPaletteInverted ) {
                            // Signed bytes are passed to the channel's display LUT, which gives
                            // the 0..255 index into the colour LUT.
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            // XOR with 0xff on a 0..255 value gives 255 − v. For example, 40
                            // becomes 215. This is the per-pixel inversion used in the blending
                            // modes.
                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            // Advances by one byte, the size of an 8-bit sample. The 16-bit
                            // branches advance by 2 and the float branches by 4.
                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;

                        }

                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            // The clipper index is the summed LUT value. With one channel it is at
                            // most 255.
                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }


                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == 2) {
                        if ( bUseColorPaletteInverted) {
                            // Unsigned read, so raw values 128..255 are not treated as negative
                            // before the LUT lookup.
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == 3) {
                        if ( bUseColorPaletteInverted ) {
                            // Reads through the swapped-order reader, so the byte order in the
                            // block is reversed relative to the default.
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == 4) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == 7 ) {
                        if ( bUseColorPaletteInverted ) {
                            // Float samples go through the display scaling directly rather than a
                            // table. The & 0xFF wraps any result into 0..255; for example, 300
                            // becomes 44.
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            short sourceRedValue = colorLUTRedIntensity[0][sourceValue0];
                            short sourceGreenValue = colorLUTGreenIntensity[0][sourceValue0];
                            short sourceBlueValue = colorLUTBlueIntensity[0][sourceValue0];

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);

                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }

                } // end of 1 channels

                // data handler for 2 channels
                else if (numChannels == 2) {
                    // 8-bit signed data
                    if ( destinationDataType == 1 ) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            // The sum of two LUT entries can reach 510, above one byte, which is
                            // why the clipper table is used before storing.
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == 2 ) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == 3 ) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == 4 ) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == 7) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);


                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }

                } // end of 2 channels

                // data handler for 3 channels
                else if (numChannels == 3) {

                    // 8-bit signed data
                    if ( destinationDataType == 1) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            // With three channels the sum can reach 765, still well inside the
                            // clipper table.
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);


                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == 2) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == 3) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == 4) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == 7) {
                        if ( bUseColorPaletteInverted) {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }

                } // end of 3 channels

                // data handler for 4 channels
                else if (numChannels == 4) {
                    // 8-bit signed data
                    if ( destinationDataType == 1) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[3]));
                            // With four channels the sum can reach 1020.
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == 2) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == 3) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);


                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == 4) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[3]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == 7) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            int sourceValue3 = ( (int) pixelTransform[3].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[3]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            int sourceValue3 = ( (int) pixelTransform[3].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[3]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }
                } // end of 4 channels


                // data handler for 5 channels
                else if (numChannels == 5) {
                    // 8-bit signed data
                    if ( destinationDataType == 1) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[4]));
                            // With five channels the sum can reach 1275. Up to fifteen channels
                            // would reach 3825, which is still below the table size of 3840.
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);


                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(InterfaceByteArrayIO.readByte(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 8-bit unsigned data
                    else if ( destinationDataType == 2) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(InterfaceByteArrayIO.readUByte(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 1;
                            pixelCount++;
                        }
                    }

                    // 16-bit signed data
                    else if ( destinationDataType == 3) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(bio.readShort(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 16-bit unsigned data
                    else if ( destinationDataType == 4) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = (int) pixelTransform[0].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[0]));
                            int sourceValue1 = (int) pixelTransform[1].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[1]));
                            int sourceValue2 = (int) pixelTransform[2].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[2]));
                            int sourceValue3 = (int) pixelTransform[3].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[3]));
                            int sourceValue4 = (int) pixelTransform[4].getLUTValue(bio.readUShort(bioSourcePointer, proBufferData[4]));
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 2;
                            pixelCount++;
                        }
                    }

                    // 32-bit float data
                    else if ( destinationDataType == 7) {
                        if ( bUseColorPaletteInverted ) {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            int sourceValue3 = ( (int) pixelTransform[3].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[3]))) & 0xFF;
                            int sourceValue4 = ( (int) pixelTransform[4].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[4]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)(PIXEL_CLIPPER[sourceRedValue] ^ 0xff);
                            sourceGreenValue = (short)(PIXEL_CLIPPER[sourceGreenValue] ^ 0xff);
                            sourceBlueValue = (short)(PIXEL_CLIPPER[sourceBlueValue] ^ 0xff);

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                        else {
                            int sourceValue0 = ( (int) pixelTransform[0].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[0]))) & 0xFF;
                            int sourceValue1 = ( (int) pixelTransform[1].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[1]))) & 0xFF;
                            int sourceValue2 = ( (int) pixelTransform[2].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[2]))) & 0xFF;
                            int sourceValue3 = ( (int) pixelTransform[3].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[3]))) & 0xFF;
                            int sourceValue4 = ( (int) pixelTransform[4].transformDisplayScaledPixel(bio.readFloat(bioSourcePointer, proBufferData[4]))) & 0xFF;
                            short sourceRedValue = (short) (
                                    colorLUTRedIntensity[0][sourceValue0] +
                                            colorLUTRedIntensity[1][sourceValue1] +
                                            colorLUTRedIntensity[2][sourceValue2] +
                                            colorLUTRedIntensity[3][sourceValue3] +
                                            colorLUTRedIntensity[4][sourceValue4]);
                            short sourceGreenValue = (short) (
                                    colorLUTGreenIntensity[0][sourceValue0] +
                                            colorLUTGreenIntensity[1][sourceValue1] +
                                            colorLUTGreenIntensity[2][sourceValue2] +
                                            colorLUTGreenIntensity[3][sourceValue3] +
                                            colorLUTGreenIntensity[4][sourceValue4]);
                            short sourceBlueValue = (short) (
                                    colorLUTBlueIntensity[0][sourceValue0] +
                                            colorLUTBlueIntensity[1][sourceValue1] +
                                            colorLUTBlueIntensity[2][sourceValue2] +
                                            colorLUTBlueIntensity[3][sourceValue3] +
                                            colorLUTBlueIntensity[4][sourceValue4]);

                            sourceRedValue = (short)PIXEL_CLIPPER[sourceRedValue] ;
                            sourceGreenValue = (short)PIXEL_CLIPPER[sourceGreenValue] ;
                            sourceBlueValue = (short)PIXEL_CLIPPER[sourceBlueValue] ;

                            slicePlaneDataR[pixelCount] = (byte) (sourceRedValue & 0xFF);
                            slicePlaneDataG[pixelCount] = (byte) (sourceGreenValue & 0xFF);
                            slicePlaneDataB[pixelCount] = (byte) (sourceBlueValue & 0xFF);


                            bioSourcePointer = bioSourcePointer + 4;
                            pixelCount++;
                        }
                    }

                } // end of 5 channels

            } // end of for x loop

            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // Release the channel pooled data blocks.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            for (int c = 0; c < numChannels; c++) {
                // Released only after the x loop, because the pixel reads use the data buffers of
                // these blocks.
                proDataReader.releasePooledDataBlock(proBuffer[c]);
            }




            //////////////////////////////////////////////////////////////////////////////////////////////////////
            // If end point gap exists, then fill after rendered row section.
            //////////////////////////////////////////////////////////////////////////////////////////////////////
            if (endX < roiMaxX) {
                // Trailing zeros bring the row up to width entries, using inclusive bounds:
                // roiMaxX − endX pixels.
                int numToFill = roiMaxX - endX;
                for (int i = 0; i < numToFill; i++) {
                    slicePlaneDataR[pixelCount] = 0 ;
                    slicePlaneDataG[pixelCount] = 0 ;
                    slicePlaneDataB[pixelCount] = 0 ;
                    pixelCount++;
                }
            }

        } // end of for each ROI source row




        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // If the shape end row is less than the rendering end row, then fill empty data.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        if (endShapeLoopY < endRenderingLoopY) {
            // Calculate the number of rows with zeroes
            int numRows = endRenderingLoopY - endShapeLoopY ;
            // Fill the zero rows
            for (int y = 0; y < numRows; y++) {
                // Zero rows after the rendered rows, so the plane is filled up to width × height
                // when the shape ends before the ROI does.
                for (int x = 0; x < width; x++) {
                    slicePlaneDataR[pixelCount] = 0;
                    slicePlaneDataG[pixelCount] = 0 ;
                    slicePlaneDataB[pixelCount] = 0  ;
                    pixelCount++;
                }
            }
        }


        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Calculate the frame size.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        long frameSize = pixelCount * bytesPerPixel  ;

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Cool everything has been converted to a byte array.  Now write the array to the
        // output stream
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        m_OutStream.write(slicePlaneDataR,0,planeDataSize) ;
        m_OutStream.write(slicePlaneDataG,0,planeDataSize) ;
        m_OutStream.write(slicePlaneDataB,0,planeDataSize) ;
        // Flushes after each Z-section, so every frame reaches the stream before the next frame is
        // built.
        m_OutStream.flush() ;
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Generate information about the image frame just read in.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        frameInfo.setPixelCount(pixelCount);
        // Frame size is pixelCount × 3 × the source sample size. For example, 100 pixels of 2-byte
        // data gives 600. This can differ from the 3 × planeDataSize bytes actually written.
        frameInfo.setFrameSize(frameSize) ;
        // Fixed values: the minimum, maximum and mean are not measured from the data that was
        // written.
        frameInfo.setFrameMin(0.0f) ;
        frameInfo.setFrameMax(255.0f) ;
        frameInfo.setFrameMean(127.0f) ;

        //////////////////////////////////////////////////////////////////////////////////////////////////////
        // Return the information bundle.
        //////////////////////////////////////////////////////////////////////////////////////////////////////
        return frameInfo;

    }
}
