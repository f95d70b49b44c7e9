package com.api.image;

import com.api.framework.util.Debug;
import com.api.image.caching.PooledDataBlock;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.processing.dataprocessors.DataProcessingAttributes;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageDataProcessor;
import com.api.image.processing.dataprocessors.FiveDImageToImageProcessor;
import com.api.image.processing.readers.PooledDataBlockDataReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.RasterFormatException;
import java.awt.image.VolatileImage;
import java.awt.image.WritableRaster;
import java.io.IOException;

/**
 * This class represents a data buffer for a Custom Java 2D image for a 5D image.
 */
public class FiveDImageBuffer extends FiveDImageToImageProcessor implements Cloneable {

    /**
     * Orientation codes used by setOrientation and the row look-up tables. Only ORIENTATION_NORMAL
     * reads rows top to bottom; any other value makes the renderers read source rows bottom to
     * top.
     */
    public static final int ORIENTATION_NORMAL = 0;
    public static final int ORIENTATION_FLIP = 1;
    public static final int ORIENTATION_INVERT = 2;
    public static final int MAX_SUPPORTED_DISPLAY_CHANNELS = 5;
    /**
     * The shifts place an 8-bit value in the red, green or blue byte of a packed 0x00RRGGBB int.
     * They match the band masks used in _allocateBuffer.
     */
    private static final int RED_SHIFT = 16;
    private static final int GREEN_SHIFT = 8;
    private static final int BLUE_SHIFT = 0;
    private static final String PROCESSOR_NAME = "FiveDImageBuffer";
    /**
     * Opaque black (alpha 0xFF, RGB 0). drawBlankImagePixels writes this value.
     */
    private static final int ALPHA = 0xff000000;
    private static final int PIXEL_MASK = 0xff;
    /**
     * One pixel array per buffer, each canvas width x canvas height ints. The renderers write into
     * it directly, so it must be the live backing array of the matching BufferedImage.
     */
    private int[][] m_PixelBuffer; // size = 3 backing buffer arrays for the BufferedImage.
    private BufferedImage[] m_BufferedImage; // images used for rendering.
    private FiveDImageBufferFrame[] m_ImageBufferFrame; // Image Buffer Frame objects used to hold BufferedImage and attributes associated with the image.
    protected float m_Scaling = 1; // the scaling for the internal image buffers.
    protected float m_ScalingFactor = 1; // the inverse of the scaling for the internal image buffers.
    private int m_ImageCenterX;
    private int m_ImageCenterY;
    private int m_Orientation;
    private int m_ScaledBoundedWidth;
    private int m_ScaledBoundedHeight;
    private int m_CanvasWidth;
    private int m_CanvasHeight;
    protected int m_DisplayWidth;
    protected int m_DisplayHeight;
    protected FiveDImage m_5DImage;
    /**
     * The rectangle holds left and top as x and y, but right and bottom as width and height (see
     * calculateImageBounds). The renderers therefore read the bottom line as getMaxY() -
     * getMinY().
     */
    private Rectangle m_SrcDataBounds;
    private boolean m_ClearData;
    private int m_OffscreenPixelsX;
    private int m_OffscreenPixelsY;
    private ColorBlendingMode m_ColorBlendingMode;
    // the Lookup tables for the pixel data.
    private short[][] m_RedLUT;
    private short[][] m_GreenLUT;
    private short[][] m_BlueLUT;
    // a flag set to indicate if the colormap should be reversed.
    private boolean m_ReverseColorMap;
    // a flag set to indicate if the image should be displayed with an inverse colormap.
    private boolean m_InverseColor;
    // a pixel to data buffer(channel image) x and y lut
    private int[] m_P2DLutX;
    private int[] m_P2DLutY;
    protected int m_ImageWidth;
    protected int m_ImageHeight;
    private boolean m_ValidImage;
    private boolean m_IsImageRendered;
    /**
     * Buffer rotation state. Rendering writes into m_WriteBufferIndex and readers take
     * m_ReadBufferIndex. m_CompletedWriteIndex is the last finished buffer, or -1 when nothing has
     * been rendered since the last reset.
     */
    private int m_WriteBufferIndex;
    private int m_ReadBufferIndex;
    private int m_CompletedWriteIndex;
    private FiveDImageToImageProcessor.ImageBufferPhotometricInterp m_PhotometricInterpretation;
    private int[] m_ColorMap;  // the active colormap for the class. 256 int ranges for each value in the 8-bit image.
    private boolean m_ColormapHasChanged = true;  // a flag set to indicate if the colormap has changed.
    private static final int[] PIXEL_CLIPPER; // a pixel clipper array to make sure that a value wiil be fit on the pixel value range.
    private boolean m_TripleBuffer; // a flag set to indicate that triple buffering should be used. This allocates three buffers.
    private int m_RenderCount = 0;
    static {
        // The table covers sums of up to 15 channels of 8-bit values. Indexes 0..255 map to
        // themselves and anything above saturates to 255, for example 3 x 200 = 600 reads back as
        // 255. The largest sum, 15 x 255 = 3825, stays below the length of 3840.
        PIXEL_CLIPPER = new int[256 * 15];
        for (int i = 0; i < 256; i++) {
            PIXEL_CLIPPER[i] = i;
        }
        for (int i = 256; i < PIXEL_CLIPPER.length; i++) {
            PIXEL_CLIPPER[i] = 0xFF;
        }
    }

    /**
     * Constructor
     * @param canvasWidth
     *     The Canvas width used for the display data width.
     * @param canvasHeight
     *     The Canvas height used for the display data height
     * @throws FailedToAllocateMemoryException
     */
    public FiveDImageBuffer(int canvasWidth, int canvasHeight)
            throws FailedToAllocateMemoryException, IllegalArgumentException, RasterFormatException {
        // call the super's constructor.
        super(PROCESSOR_NAME);
        // The single-size constructors always request triple buffering.
        _init(canvasWidth, canvasHeight, true);
    }

    /**
     * Constructor
     * @param processorName
     *     The name of the processor.
     * @param canvasWidth
     *     The Canvas width used for the display data width.
     * @param canvasHeight
     *     The Canvas height used for the display data height.
     * @throws FailedToAllocateMemoryException
     */
    public FiveDImageBuffer(String processorName, int canvasWidth, int canvasHeight)
            throws FailedToAllocateMemoryException, IllegalArgumentException, RasterFormatException {
        // call the super's constructor.
        super(processorName);
        _init(canvasWidth, canvasHeight, true);
    }

    /**
     * Constructor
     * @param canvasWidth
     *     The Canvas width used for the display data width.
     * @param canvasHeight
     *     The Canvas height used for the display data height.
     * @param tripleBuffer
     *     Flag set to indicate that triple buffering of the image should be used.
     * @throws FailedToAllocateMemoryException
     */
    public FiveDImageBuffer(int canvasWidth, int canvasHeight, boolean tripleBuffer)
            throws FailedToAllocateMemoryException, IllegalArgumentException, RasterFormatException {
        // call the super's constructor.
        super(PROCESSOR_NAME);
        _init(canvasWidth, canvasHeight, tripleBuffer);
    }

    /**
     * Private initialization method for the class.
     * @param canvasWidth
     *     The Canvas width used for the display data width.
     * @param canvasHeight
     *     The Canvas height used for the display data height.
     * @param tripleBuffer
     *     Flag set to indicate that triple buffering of the image should be used.
     * @throws FailedToAllocateMemoryException
     */
    private void _init(int canvasWidth, int canvasHeight, boolean tripleBuffer)
            throws FailedToAllocateMemoryException, IllegalArgumentException, RasterFormatException {
        // The flag is stored before any allocation, because _allocateBuffer and the render
        // rotation read it.
        m_TripleBuffer = tripleBuffer;
        // create the active colormap and initialize the colormap for the class.
        m_ColorMap = new int[256];
        m_ColormapHasChanged = true;
        // create the original-data bounds, then set  the default x, y position.
        m_SrcDataBounds = new Rectangle();
        // create the 8 bit Lookup tables(LUTs) for each color channel.
        m_RedLUT = new short[15][256];
        m_GreenLUT = new short[15][256];
        m_BlueLUT = new short[15][256];
        // create the back buffer arrays for the BufferedImages.
        m_PixelBuffer = new int[3][];
        // create the array for the BufferedImage(Java2D images) buffer.
        m_BufferedImage = new BufferedImage[3];
        // create the array for ImageBufferFrame objects, which hold the BufferedImage, as well as other image attributes for a rendered image.
        m_ImageBufferFrame = new FiveDImageBufferFrame[3];
        m_ImageBufferFrame[0] = new FiveDImageBufferFrame();
        m_ImageBufferFrame[1] = new FiveDImageBufferFrame();
        m_ImageBufferFrame[2] = new FiveDImageBufferFrame();
        // initialize the offscreen pixels.
        m_OffscreenPixelsX = 0;
        m_OffscreenPixelsY = 0;
        // initialize the orientation to normal orientation.
        m_Orientation = ORIENTATION_NORMAL;
        // initialize the default Photometric interpretation
        m_PhotometricInterpretation = ImageBufferPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME;
        // initialize the reversed colormap flag.
        m_ReverseColorMap = false;
        // initialize the inverse color flag.
        m_InverseColor = false;
        // initialize the m_validImage flag, sicne at startup there should be no valid image until one is loaded.
        m_ValidImage = false;
        // -1 for the completed index means getBufferedImageFrame returns null until the first
        // render finishes.
        m_WriteBufferIndex = 0;
        m_ReadBufferIndex = 0;
        m_CompletedWriteIndex = -1;
        m_IsImageRendered = false;
        // set the data block allocated and data allocated, and width and height.
        try {
            // set the width and the height of the display.
            m_CanvasWidth = canvasWidth;
            m_CanvasHeight = canvasHeight;
            // Buffer 0 is always allocated. Buffers 1 and 2 exist only with triple buffering, so
            // in single-buffer mode every index used must stay 0.
            _allocateBuffer(0);
            if (m_TripleBuffer == true) {
                _allocateBuffer(1);
                _allocateBuffer(2);
            }
            // set the backbuffer as the destination object.
            setDestinationDataObject(m_BufferedImage[0]);
            // Set the data type for the destination object.
            setDestinationDataType(DataProcessor.DATATYPE_ULONG);
            // set the color blending mode to keep color.
            m_ColorBlendingMode = ColorBlendingMode.COLORBLENDING_KEEP_COLOR;
            // create the Pixel to data buffer(channel image) x and y lut arrays.
            m_P2DLutX = new int[m_CanvasWidth];
            m_P2DLutY = new int[m_CanvasHeight];
        } catch (OutOfMemoryError memError) {
            Debug.warn(this, "FiveDImageBuffer() - FailedToAllocateMemoryException", memError);
            throw new FailedToAllocateMemoryException();
        } catch (IllegalArgumentException illError) {
            Debug.warn(this, "FiveDImageBuffer() - IllegalArgumentException", illError);
            throw new FailedToAllocateMemoryException();
        } catch (RasterFormatException rasterError) {
            Debug.warn(this, "FiveDImageBuffer() - RasterFormatException", rasterError);
            throw new FailedToAllocateMemoryException();
        } catch (Exception error) {
            Debug.warn(this, "FiveDImageBuffer() - Exception", error);
            throw new FailedToAllocateMemoryException();
        }
    }

    /**
     * Allocate or reallocate the memory for a single buffer used by the image buffer, using the current orientation set.
     * @param bufferIndex
     *     Index for the buffer being created.
     */
    private void _allocateBuffer(int bufferIndex) throws FailedToAllocateMemoryException, IllegalArgumentException, RasterFormatException {

        // The buffer is accepted only when its raster is backed by an int array, because all
        // rendering writes packed ints straight into that array.
        boolean qualityAchieved = false;
        int[] bandMasks = null;
        WritableRaster tempRaster;
        DirectColorModel directModel;
        // volatile images are not requested.
        boolean requestedVolatileImage = false;

        // create the graphics environment used to hold the image. The image created should be compatible with the current graphics configuration.
        // get the graphics environment used to create this buffered image.
        GraphicsEnvironment localEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice graphicsDevice = localEnvironment.getDefaultScreenDevice();
        GraphicsConfiguration graphicsConfiguration = graphicsDevice.getDefaultConfiguration();

        // try to create a volatile image if requested.
        if (requestedVolatileImage == true) {
            try {
                VolatileImage tempVolatileImage = graphicsConfiguration.createCompatibleVolatileImage(m_CanvasWidth, m_CanvasHeight);
                // A snapshot is a BufferedImage copy, so it is usable only if its data buffer is
                // int-based.
                if (tempVolatileImage != null) {
                    // get a snapshot of the volatile image.
                    m_BufferedImage[bufferIndex] = tempVolatileImage.getSnapshot();
                    // get the data buffer for the rendered image.
                    DataBuffer dataBuffer = m_BufferedImage[bufferIndex].getRaster().getDataBuffer();
                    // ensure that the data buffer is an instance of Databuffer int.
                    if (dataBuffer instanceof DataBufferInt) {
                        // successfully created volatile image.
                        qualityAchieved = true;
                        // get the image buffer used.
                        m_PixelBuffer[bufferIndex] = ((DataBufferInt) dataBuffer).getData();
                    }
                }
            } catch (OutOfMemoryError error) {
                Debug.warn(this, "_allocateBuffer() - Allocate VolatileImage - FailedToAllocateMemoryException", error);
            } catch (Exception error) {
                Debug.warn(this, "_allocateBuffer() - - Allocate VolatileImage -  Exception", error);
            } catch (Error error) {
                Debug.warn(this, "_allocateBuffer() - - Allocate VolatileImage -  Error", error);
            }
            if (qualityAchieved == false) {
                // set the buffered image instance variable members to null to unhold the memory.
                tempRaster = null;
                // set the buffered image, and the pixel buffer to null.
                m_BufferedImage[bufferIndex] = null;
                m_PixelBuffer[bufferIndex] = null;
            }
        }
        // try to create a compatible image if the above volatile image failed to be created.
        if (qualityAchieved == false) {
            try {
                // create the compatible image.
                m_BufferedImage[bufferIndex] = graphicsConfiguration.createCompatibleImage(m_CanvasWidth, m_CanvasHeight, Transparency.OPAQUE);
                // get the data buffer for the rendered image.
                DataBuffer dataBuffer = m_BufferedImage[bufferIndex].getRaster().getDataBuffer();
                // ensure that the data buffer us a instance of Databuffer int.
                if (dataBuffer instanceof DataBufferInt) {
                    // successfully created compatible image.
                    qualityAchieved = true;
                    // get the image buffer used.
                    m_PixelBuffer[bufferIndex] = ((DataBufferInt) dataBuffer).getData();
                }
            } catch (OutOfMemoryError error) {
                Debug.warn(this, "_allocateBuffer() - Allocate CompatibleImage - FailedToAllocateMemoryException", error);
            } catch (Exception error) {
                Debug.warn(this, "_allocateBuffer() - Allocate CompatibleImage - Exception", error);
            } catch (Error error) {
                Debug.warn(this, "_allocateBuffer() - - Allocate CompatibleImage -  Error", error);
            }
        }
        if (qualityAchieved == false) {
            // set the buffered image instance variable members to null to unhold the memory.
            tempRaster = null;
            // set the buffered image, and the pixel buffer to null.
            m_BufferedImage[bufferIndex] = null;
            m_PixelBuffer[bufferIndex] = null;
        }
        // only do the following, if all the above tries failed to create the buffered image.
        if (qualityAchieved == false) {
            // Create the band mask.
            bandMasks = new int[3];
            bandMasks[0] = 0xFF << 16;
            bandMasks[1] = 0xFF << 8;
            bandMasks[2] = 0xFF;
            // create the pixel buffer array which will hold the pixel data for the image.
            int arraySize = m_CanvasWidth * m_CanvasHeight;
            m_PixelBuffer[bufferIndex] = new int[arraySize];
            // Wrap the image rasters around the buffer array
            tempRaster = Raster.createPackedRaster(new DataBufferInt(m_PixelBuffer[bufferIndex], arraySize), m_CanvasWidth, m_CanvasHeight, m_CanvasWidth, bandMasks, null);
            // create a direct color model for the image.
            directModel = new DirectColorModel(24, 0xFF << 16, 0xFF << 8, 0xFF);
            // instanciate the bufferedImage with the Wrapped image raster and the direct color model
            m_BufferedImage[bufferIndex] = new BufferedImage(directModel, tempRaster, true, null);
            // NOTE: The buffer was successfully created, so there are no errors reported.
            qualityAchieved = true;
        }
        // create the image buffer frame, if the buffered image was correctly created.
        if (qualityAchieved == true) {
            // successfully created buffered image for the image buffer.
            m_ImageBufferFrame[bufferIndex].setBufferedImage(m_BufferedImage[bufferIndex]);
        } else {
            Debug.warn(this, "_allocateBuffer() - Failed to allocate memory for the display buffer.");
        }
    }

    /**
     * This recreates the image buffers in case the display size that the msaller than the buffer and will go outside the image's bounds.
     */
    public synchronized void reallocateImageBuffers(int displayWidth, int displayHeight)
            throws FailedToAllocateMemoryException {
        int newCanvasWidth;
        int newCanvasHeight;
        int currentCanvasWidth = m_CanvasWidth;
        int currentCanvasHeight = m_CanvasHeight;
        // set the display width and height, to the current width and height.
        newCanvasWidth = currentCanvasWidth;
        newCanvasHeight = currentCanvasHeight;
        // grow the buffer by 25% at a time until it fits the display.
        float sizeIncremental = 0.25f;
        // recalculate the buffer sizes, if the width set is less than the new expected size.
        if (newCanvasWidth < displayWidth) {
            // Each pass adds 25% with truncation, and at least one pixel. For example, growing to a 1200 display from 800
            // goes 800 -> 1000 -> 1250. Both axes grow independently, and a dimension that already
            // fits is left unchanged.
            do {
                newCanvasWidth = Math.max(newCanvasWidth + 1, (int) (newCanvasWidth + newCanvasWidth * sizeIncremental));
            } while (newCanvasWidth < displayWidth);
        }
        // recalculate the buffer sizes, if the height set is less than the new expected size.
        if (newCanvasHeight < displayHeight) {
            do {
                newCanvasHeight = Math.max(newCanvasHeight + 1, (int) (newCanvasHeight + newCanvasHeight * sizeIncremental));
            } while (newCanvasHeight < displayHeight);
        }
        // create new image buffer, to avoid loosing the previous images, but debug warning incase dispay buffers where not allocated.
        try {
            // set the width and the height of the display.
            m_CanvasWidth = newCanvasWidth;
            m_CanvasHeight = newCanvasHeight;
            // create the display buffer.
            _allocateBuffer(0);
            if (m_TripleBuffer == true) {
                _allocateBuffer(1);
                _allocateBuffer(2);
            }
            // set the backbuffer as the destination object.
            setDestinationDataObject(m_BufferedImage[0]);
            // create the Pixel to data buffer(channel image) x and y lut arrays.
            m_P2DLutX = new int[m_CanvasWidth];
            m_P2DLutY = new int[m_CanvasHeight];
            // After reallocation nothing is completed, so readers get null until the next render.
            m_WriteBufferIndex = 0;
            m_ReadBufferIndex = 0;
            m_CompletedWriteIndex = -1;
            m_IsImageRendered = false;
        } catch (OutOfMemoryError memError) {
            Debug.warn(this, "FiveDImageBuffer() - FailedToAllocateMemoryException", memError);
            throw new FailedToAllocateMemoryException();
        } catch (IllegalArgumentException illError) {
            Debug.warn(this, "FiveDImageBuffer() - IllegalArgumentException", illError);
            throw new FailedToAllocateMemoryException();
        } catch (RasterFormatException rasterError) {
            Debug.warn(this, "FiveDImageBuffer() - RasterFormatException", rasterError);
            throw new FailedToAllocateMemoryException();
        } catch (Exception error) {
            Debug.warn(this, "FiveDImageBuffer() - Exception", error);
            throw new FailedToAllocateMemoryException();
        }
    }

    /**
     * This returns the current Photometric interpretation for the image buffer.
     * @return ImageBufferPhotometricInterp
     *     The current Photometric interpretation.
     */
    public FiveDImageToImageProcessor.ImageBufferPhotometricInterp getPhotometricInterpretation() {
        return m_PhotometricInterpretation;
    }

    /**
     * This sets the current Photometric interpretation for the image buffer.
     * @param interp
     */
    public void setPhotometricInterpretation(FiveDImageToImageProcessor.ImageBufferPhotometricInterp interp) {
        this.m_PhotometricInterpretation = interp;
    }

    /**
     * This method gets the processing attributes for the current data processing object and the current processing settings/state of the object.
     * @return DataProcessingAttributes
     *     The processing attributes for the current data processing object and the current processing settings/state of the object.
     */
    public DataProcessingAttributes getProcessingAttributes() {
        // No processing attributes are reported; callers always receive null.
        return null;
    }

    /**
     * set the colormap for the 8 bit raw data being processed. This copies the 256 colors of the passed colormap
     * into the internal colormap.
     * @param colormap
     *     the colormap for the 8 bit raw data being processed.
     */
    public void setColormap(int[] colormap) {
        // valid colormap?
        if (colormap != null) {
            // loop through all the rgb values, and set the color values.
            for (int index = 0; index < 256; index++) {
                m_ColorMap[index] = colormap[index];
            }
            // set the colormap changed flag.
            m_ColormapHasChanged = true;
        }
    }

    /**
     * This returns the current colors used for the colormap.
     * @return int[]
     *     The colors used in the colormap.
     */
    public int[] getColormap() {
        // since someo its calling to read the colormap, reset the colormap changed flag.
        m_ColormapHasChanged = false;
        // return the colormap.
        return m_ColorMap;
    }

    /**
     * Returns if the colormap has changed since the last reading.
     * @return boolean
     *     Flag that indicates if colormap has changed.
     */
    public boolean hasColormapChanged() {
        return m_ColormapHasChanged;
    }

    /**
     * This returns the unique name for th e current data processing instance. In some instances, this ay
     * need to be the same ID as the active processor data objectID if using a data source.
     * @return String
     *     the unique name for th e current data processing instance. In some instances, this ay
     *     need to be the same ID as the active processor data objectID if using a data source.
     */
    public String getProcessorName() {
        // The hash prefix makes the name differ per instance even though every buffer shares the
        // same suffix.
        return Integer.toHexString(this.hashCode()) + PROCESSOR_NAME;
    }

    /**
     * This returns the back buffer pixels.
     * @return int[]
     *     The back buffer pixels.
     */
    public int[] getWriteDataArray() {
        // This is the buffer currently being rendered. It is not the one a reader should display.
        return m_PixelBuffer[m_WriteBufferIndex];
    }

    /**
     * This returns the internal pixels for a given index.
     * @return int[]
     *     The back buffer pixels.
     */
    public int[] getPixelBuffer(int index) {
        return m_PixelBuffer[index];
    }

    /**
     * This returns the buffered image frame for a given index.
     * @return FiveDImageBufferFrame
     *     the buffered image frame for the given index.
     */
    public FiveDImageBufferFrame getBufferedImageFrame(int index) {
        return m_ImageBufferFrame[index];
    }

    /**
     * This returns the active buffered image.
     * @return BufferedImageFrame
     *     the active buffered image frame.
     */
    public FiveDImageBufferFrame getBufferedImageFrame() {
        // Taking a frame moves the read index to the last completed buffer.
        // incrementWriteBufferIndex then avoids writing into it.
        FiveDImageBufferFrame frame = null;
        // set the read buffer to be equal to the current completed write buffer.
        if (m_CompletedWriteIndex != -1) {
            m_ReadBufferIndex = m_CompletedWriteIndex;
            frame = m_ImageBufferFrame[m_ReadBufferIndex];
        }
        return frame;
    }

    /**
     * This returns active read buffer idex. This indicates the buffer that in not in use by the data processor.
     * @return int
     *     the active read buffer idex. This indicates the buffer that in not in use by the data processor.
     */
    public int getReadBufferIndex() {
        return m_ReadBufferIndex;
    }

    /**
     * This returns active completed write buffer idex. This indicates the buffer that was already completed with rendering by the data processor.
     * @return int
     *     the active completed write buffer idex. This indicates the buffer that was already completed with rendering by the data processor.
     */
    public int getCompletedWriteIndex() {
        return m_CompletedWriteIndex;
    }

    ;

    /**
     * This returns active write buffer idex. This indicates the buffer that is being rendered by the data processor.
     * @return int
     *     the active write buffer idex. This indicates the buffer that is being rendered by the data processor.
     */
    public int getWriteBufferIndex() {
        return m_WriteBufferIndex;
    }

    /**
     * This returns the bounds of the source data used for the display.
     * @return Rectangle
     *     The bounds of the source data used for the display.
     */
    public Rectangle getSourceBounds() {
        return m_SrcDataBounds;
    }

    /**
     * This returns the expected write data array dimensions. This is the bounds of the image scaled relative to the active scaling.
     * @return Dimension
     *     The expected write data array dimensions. This is the bounds of the image scaled relative to the active scaling.
     */
    public Dimension getScaledBounds() {
        return new Dimension(m_ScaledBoundedWidth, m_ScaledBoundedHeight);
    }

    /**
     * This returns the expected destination data array columns for the current 5D image and the scaling set.
     * This is equal to the expected return data length of a call a destination raw data array.
     * @return int
     *     The expected destination data array columns for the current 5D image and the scaling set.
     *     This is equal to the expected return data length of a call a destination raw data array.
     */
    public int getDestinationNumDataColumns() {
        return m_ScaledBoundedWidth;
    }

    /**
     * This returns the expected destination data array rows for the current 5D image and the scaling set.
     * This is equal to the expected return data length of a call a destination raw data array.
     * @return int
     *     The expected destination data array rows for the current 5D image and the scaling set.
     *     This is equal to the expected return data length of a call a destination raw data array.
     */
    public int getDestinationNumDataRows() {
        return m_ScaledBoundedHeight;
    }

    /**
     * This method to increment the index in the triple buffer in a cyclic manner.
     */
    public synchronized void incrementWriteBufferIndex(FiveDImage image, int currentZ, int currentT) {
        // if triple buffering is use, increment the buffer index, else set the ready index to 0.
        if (m_TripleBuffer == true) {
            int newIndex;
            // get the index to be processed next.
            newIndex = m_WriteBufferIndex + 1;
            if (newIndex > 2) {
                newIndex = 0;
            }
            // ensure that the buffer to be processed is not the active buffer used for reading.
            if (newIndex == m_ReadBufferIndex) {
                newIndex++;
                if (newIndex > 2) {
                    newIndex = 0;
                }
            }
            // increment the index.
            m_CompletedWriteIndex = m_WriteBufferIndex;
            // set the new m_WriteBufferIndex.
            m_WriteBufferIndex = newIndex;
            // update the attributes for the completed buffered buffered.
            m_ImageBufferFrame[m_CompletedWriteIndex].setAttributes(m_BufferedImage[m_CompletedWriteIndex], image, currentZ, currentT);
        } else {
            // set the ready index to 0.
            m_CompletedWriteIndex = 0;
            m_WriteBufferIndex = 0;
        }
    }

    /**
     * This method sets the scaling used for generation of the image pixels. It should be a value greater than 0.
     * @param scaling
     *     the scaling used for generation of the image pixels.
     */
    public synchronized void setScaling(float scaling) {
        // backup the previous scaling.
        float oldScaling = m_Scaling;
        // set the scaling.
        m_Scaling = scaling;
        // scaling factor is the inverse of the scaling.
        m_ScalingFactor = 1 / m_Scaling;
        // recalculate the various bounds used (x, y, width and height).
        calculateImageBounds();
        // if the scaling is being reduses, clear the data first.
        if (m_Scaling < oldScaling) {
            // clear the data array before rendring the pixels.
            m_ClearData = true;
        }
    }

    /**
     * This returns the scaling used for generation of the image pixels. It should be a value greater than 0.
     * @return float
     *     the scaling used for generation of the image pixels.
     */
    public synchronized float getScaling() {
        return m_Scaling;
    }

    /**
     * This returns theb 1/scaling factor used for generation of the image pixels.
     * This is the inverse of the scaling, meaning if the image is scaled by factor of 4, the scaling f actor is .25
     * @return float
     *     the scaling used for generation of the image pixels.
     */
    public synchronized float getScalingFactor() {
        return m_ScalingFactor;
    }

    /**
     * This method sets the position of the displayed image using image pixel coordinates defined at the center of the screen.
     * @param xPixelPos
     *     The image x position in image pixel coordinates defined at the center of the screen.
     * @param yPixelPos
     *     The image y position in image pixel coordinates defined at the center of the screen.
     */
    public synchronized void setImagePosition(int xPixelPos, int yPixelPos) {
        // set the current x, and y positions
        m_ImageCenterX = xPixelPos;
        m_ImageCenterY = yPixelPos;
        // recalculate the image bounds.
        calculateImageBounds();
        // clear the data array before rendering the pixels.
        m_ClearData = true;
    }

    /**
     * This returns the image x position in image pixel coordinates defined at the center of the screen.
     * @return int
     *     The image x position in image pixel coordinates defined at the center of the screen.
     */
    public int getImagePositionX() {
        return m_ImageCenterX;
    }

    /**
     * This returns the image y position in image pixel coordinates defined at the center of the screen.
     * @return int
     *     The image y position in image pixel coordinates defined at the center of the screen.
     */
    public int getImagePositionY() {
        return m_ImageCenterY;
    }

    /**
     * This set the size of a display area where this image will be drawn.
     * @param displayWidth
     *     the width of the display area.
     * @param displayHeight
     *     the height of the display area.
     */
    public synchronized void setDisplaySize(int displayWidth, int displayHeight) {
        // set the display width and height.
        m_DisplayWidth = displayWidth;
        m_DisplayHeight = displayHeight;
        // recalculate the buffer sizes, if the width or the height set is greater than recalculate and create images.
        if (m_DisplayWidth > m_CanvasWidth || m_DisplayHeight > m_CanvasHeight) {
            try {
                // recalculate and recreate new allocate larger display buffers.
                reallocateImageBuffers(displayWidth, displayHeight);
            } catch (Exception error) {
                Debug.warn(this, "setDisplaySize() - Error in reallocating image buffers!", error);
            }
        }

        // recalculate the image bounds based on the new width and height.
        calculateImageBounds();
    }

    /**
     * This returns the display width.
     * @return int
     *     the width of the display area.
     */
    public int getDisplayWidth() {
        return m_DisplayWidth;
    }

    /**
     * This returns the display height.
     * @return int
     *     the height of the display area.
     */
    public int getDisplayHeight() {
        return m_DisplayHeight;
    }

    /**
     * The canvas background color. This color is used when there are areas of the canvas that still need to be cleaned with a color.
     * @param color
     *     The canvas background color.
     */
    public void setCanvasBackgroundColor(Color color) {
        // this is not used by the implementation.
    }

    /**
     * Reverse the colormap, such that black becomes white, and dark gray = ligth gray.
     * @param reverseColorMap
     *     The reversed colormap flag.
     */
    public void setReverseColorMap(boolean reverseColorMap) {
        // set the reverse colormap flag.
        m_ReverseColorMap = reverseColorMap;
        // recalculate the inverseColor flag value.
        if (m_ValidImage == true) {
            // The inverse flag is the reverse flag XOR the image's zero-is-white setting. For
            // example, reversed and zero-white together give normal display. Without an image only
            // the reverse flag counts.
            m_InverseColor = (m_ReverseColorMap ^ m_5DImage.isZeroWhite());
        } else {
            m_InverseColor = reverseColorMap;
        }
    }

    /**
     * This indicates if the colormap is reversed. ie..black/white colormap.
     * @return boolean
     *     Flag that indicates if colormap is reversed.
     */
    public boolean isReverseColorMap() {
        return m_ReverseColorMap;
    }

    ;

    public boolean isImageRendered() {
        return m_IsImageRendered;
    }

    public void setOrientation(int orientation) {
        // set the orientation fo the image
        m_Orientation = orientation;
    }

    public int getOrientation() {
        return m_Orientation;
    }

    /**
     * This sets the 5D image displayed by the processor.
     * @param fiveDImage
     *     The 5D image displayed by the processor.
     */
    public synchronized void set5DImage(FiveDImage fiveDImage) {
        // set the 5D image instance variable
        m_5DImage = fiveDImage;
        // set the orientation for the display of the image.
        if (m_5DImage != null) {
            // Set the orientation flag for the image.
            if (m_5DImage.isDataInverted() == false) {
                // set the normal orientation flag.
                setOrientation(ORIENTATION_NORMAL);
            } else {
                // set the iverted orientation flag.
                setOrientation(ORIENTATION_INVERT);
            }

            // set the inverse color flag.
            m_InverseColor = (m_ReverseColorMap ^ m_5DImage.isZeroWhite());
            // set the ImageWidth and the ImageHeight of the data object.
            m_ImageWidth = m_5DImage.getImageWidth();
            m_ImageHeight = m_5DImage.getImageHeight();
            // set the valid working image flag
            m_ValidImage = true;
        } else {
            // set the orientation flag to normal rotation of 0.
            setOrientation(ORIENTATION_NORMAL);
            // reset the inverse color flag since there is no active image.
            m_InverseColor = m_ReverseColorMap;
            // set the ImageWidth and the ImageHeight of the data object.
            m_ImageWidth = 0;
            m_ImageHeight = 0;
            // set the valid working image flag
            m_ValidImage = false;
        }
        // reset the completed write index value.
        m_CompletedWriteIndex = -1;
        // recalculate the post scaled bounds.
        calculateImageBounds();
    }

    /**
     * This gets the 5D image displayed by the processor.
     * @return A FiveDImage object
     *     The 5D image displayed by the processor.
     */
    public synchronized FiveDImage get5DImage() {
        return m_5DImage;
    }

    /**
     * Calculate the image bounds.
     */
    protected void calculateImageBounds() {
        // calculate only if there is a valid image.
        if (m_ValidImage == true) {
            int left;
            int right;
            int top;
            int bottom;
            int displayOffsetX;
            int displayOffsetY;
            int scaledOffsetX;
            int scaledOffsetY;
            double halfDisplayWidth;
            double halfDisplayHeight;
            double halfUnscaledDisplayWidth;
            double halfUnscaledDisplayHeight;

            // calculate the number of display pixels per side.
            halfDisplayWidth = (double) m_DisplayWidth / 2.0;
            halfDisplayHeight = (double) m_DisplayHeight / 2.0;
            // calculate the number of unscaled source pixels per side.
            halfUnscaledDisplayWidth = halfDisplayWidth / (double) m_Scaling;
            halfUnscaledDisplayHeight = halfDisplayHeight / (double) m_Scaling;
            // calculate the number of unscaled source pixels(left, right, top, bottom from center).
            left = (int) halfUnscaledDisplayWidth;
            right = left;
            top = (int) halfUnscaledDisplayHeight;
            bottom = top;
            halfUnscaledDisplayWidth = halfUnscaledDisplayWidth - (double) left;
            halfUnscaledDisplayHeight = halfUnscaledDisplayHeight - (double) top;

            // are there partial pixels that need to be drawn?
            if (halfUnscaledDisplayWidth > 0) {
                // increment the number of pixels per direction.
                left++;
                right++;
                // calculate the number pixels offscreen
                m_OffscreenPixelsX = (int) ((double) m_Scaling - (halfUnscaledDisplayWidth * m_Scaling));
            } else {
                // the partial pixel determination determined no partial pixels a re needed.
                m_OffscreenPixelsX = 0;
            }
            // are there partial pixels that need to be drawn?
            if (halfUnscaledDisplayHeight > 0) {
                // increment the number of pixels per direction.
                top++;
                bottom++;
                // calculate the number pixels offscreen
                m_OffscreenPixelsY = (int) ((double) m_Scaling - (halfUnscaledDisplayHeight * m_Scaling));
            } else {
                // the partial pixel determination determined no partial pixels a re needed.
                m_OffscreenPixelsY = 0;
            }

            // calculate the display offset (the top, left corner) assuming the image center point is at the center of the display.
            displayOffsetX = m_ImageCenterX - left;
            displayOffsetY = m_ImageCenterY - top;
            // now calculate the data bounds based on the top, left corner.
            // -1 is ques since the width and the height returned are inclusive.
            left = displayOffsetX;
            right = m_ImageCenterX + (right - 1);
            top = displayOffsetY;
            bottom = m_ImageCenterY + (bottom - 1);

            // since the left, right, top and bottom cannot exceed the current image bounds, make any adjustments to theses members as needed.
            int imageWidthMinusOne = m_ImageWidth - 1;
            int imageHeightMinusOne = m_ImageHeight - 1;
            // Each edge is clamped into [0, size - 1], so a centre near or beyond an image edge
            // still yields in-range indexes.
            if (left < 0) {
                left = 0;
            }
            if (left > imageWidthMinusOne) {
                left = imageWidthMinusOne;
            }
            if (right < 0) {
                right = 0;
            }
            if (right > imageWidthMinusOne) {
                right = imageWidthMinusOne;
            }
            if (top < 0) {
                top = 0;
            }
            if (top > imageHeightMinusOne) {
                top = imageHeightMinusOne;
            }
            if (bottom < 0) {
                bottom = 0;
            }
            if (bottom > imageHeightMinusOne) {
                bottom = imageHeightMinusOne;
            }

            // calculate the scaled bounds widths and the heights, limited to the canvas size.
            scaledOffsetX = (int) ((right - left + 1) * m_Scaling);
            if (scaledOffsetX >= m_CanvasWidth) {
                scaledOffsetX = m_CanvasWidth - 1;
            }
            scaledOffsetY = (int) ((bottom - top + 1) * m_Scaling);
            if (scaledOffsetY >= m_CanvasHeight) {
                scaledOffsetY = m_CanvasHeight - 1;
            }
            // set the source data bounds; the right and bottom edges are stored as the width and height.
            m_SrcDataBounds.setBounds(left, top, right, bottom);
            // set the scaled width and height.
            m_ScaledBoundedWidth = scaledOffsetX;
            m_ScaledBoundedHeight = scaledOffsetY;
            // create the lookup tables for x and y.
            _createXYLUT();
        }
    }

    /**
     * This method creates the XY LUT used to map pixel data to data buffer data(array pixels).
     */
    private void _createXYLUT() {
        int length;
        int dataIndex;

        // create the Pixel to data buffer(channel image) y lut arrays, taking into account of the orientation of the image.
        // get the length of the array.
        length = m_ScaledBoundedHeight;
        // will the data be accessed from top to bottom, or from bottom to to top depending on whether the image is inverted or not.
        if (m_Orientation == ORIENTATION_NORMAL) {
            // since the data is not inverted, it will be accessed from top to bottom.
            // create the Lut for the y pixels.
            dataIndex = (int) m_SrcDataBounds.getMinY();
            for (int index = 0; index < length; index++) {
                m_P2DLutY[index] = dataIndex + (int) (index * m_ScalingFactor);
            }
        } else {
            // since the data is inverted, it will be accessed from bottom to top.
            // create the Lut for the y pixels.
            dataIndex = m_ImageHeight - 1 - (int) m_SrcDataBounds.getMinY();
            for (int index = 0; index < length; index++) {
                m_P2DLutY[index] = dataIndex - (int) (index * m_ScalingFactor);
            }
        }
        // create the Lut for the x pixels.
        dataIndex = (int) m_SrcDataBounds.getMinX();
        length = m_ScaledBoundedWidth;
        for (int index = 0; index < length; index++) {
            m_P2DLutX[index] = dataIndex + (int) (index * m_ScalingFactor);
        }
    }

    /**
     * This method returns actual number of offscreen pixels in the X direction.
     * @return int
     *     The number of raw offscreen pixels in the x direction.
     */
    public int getOffscreenPixelsX() {
        return m_OffscreenPixelsX;
    }

    /**
     * This method returns actual number of offscreen pixels in the Y direction.
     * @return int
     *     The number of raw offscreen pixels in the y direction.
     */
    public int getOffscreenPixelsY() {
        return m_OffscreenPixelsY;
    }

    /**
     * this returns the current color blending mode for the image buffer.
     * @return ColorBlendingMode
     *     The current color blending mode for the image buffer.
     */
    public ColorBlendingMode getColorBlendingMode() {
        return m_ColorBlendingMode;
    }

    /**
     * this sets the current color blending mode for the image buffer.
     * @param colorBlendingMode
     *     The current color blending mode for the image buffer.
     */
    public void setColorBlendingMode(ColorBlendingMode colorBlendingMode) {
        this.m_ColorBlendingMode = colorBlendingMode;
    }

    /**
     * This returns the raw data at a given pixel on the display.
     * @param domain
     *     The pixel domain used to get the data.
     * @param rawdata
     *     The rawdata array passed by the user.*
     * @return boolean
     *     The raw data at a given pixel on the display.
     */
    public boolean getDataAtDomain(Object domain, byte[] rawdata) {
        // this method is not implemented, so report failure.
        boolean success = false;
        // warn that this method is not implemented.
        Debug.warn(this, "getDataAtDomain() - Method Not implemented.");
        // return if this method is implemented.
        return success;
    }

    /**
     * This method turns on/off data processing capabilities of the data processor.
     * @param enabledProcessing
     *     Flag used to indicate that processing is enabled or disabled for the dataProcessor
     */
    public synchronized void setProcessorEnabled(boolean enabledProcessing) {
        // call the base class implementation, since overridding.
        super.setProcessorEnabled(enabledProcessing);
    }

    /**
     * This method renders the pixels for the current active z, and time section and returns the data buffered image.
     * @throws ErrorProcessingFileException
     * @throws FailedToAllocateMemoryException
     * @throws IOException
     */
    public synchronized void renderPixels()
            throws ErrorProcessingFileException, FailedToAllocateMemoryException, IOException {
        // render the pixels at the current 5D image Z and Time.
        if (m_5DImage != null) {
            // render the pixels at the current 5D image Z and Time using the ZT method.
            renderPixels(m_5DImage.getCurrentZSection(), m_5DImage.getCurrentTimePoint());
        }
    }

    /**
     * This method renders the pixels for the passed ZT and returns the data buffered image.
     * @param currentZ
     *     This current active ZSection.
     * @param currentT
     *     The current active Time Point.
     * @throws ErrorProcessingFileException
     * @throws FailedToAllocateMemoryException
     * @throws IOException
     */
    public synchronized void renderPixels(int currentZ, int currentT)
            throws ErrorProcessingFileException, FailedToAllocateMemoryException, IOException {
        long startTime = System.currentTimeMillis();

        // render only if processing is enabled for the processor.
        if (isProcessorEnabled() == true) {
            // Clear the image buffer if a clear request was made prior to rendering the pixels.
            if (m_ClearData == true) {
                // get the write buffer pixels.
                int[] pixels = getWriteDataArray();
                int length = pixels.length;
                for (int index = 0; index < length; index++) {
                    pixels[index] = 0x00000000;
                }
                m_ClearData = false;
            }

            // render only if a valid image exists.
            if (m_ValidImage == true) {
                // draw the image pixels based on the current pixel interpretation
                switch (m_PhotometricInterpretation) {
                    case PHOTOINTERPRETATION_MONOCHROME: {
                        // draw color or multi channel grayscale image pixels
                        if (_useFastRendering() == true) {
                            // each enabled channel has its own red, green or blue color, so exclude any color blending.
                            int redChannel = -1;
                            int greenChannel = -1;
                            int blueChannel = -1;
                            // get the array of assigned channel colors(where each index corresponds to the same index in the channel arrays).
                            Color[] assignedColorArray = m_5DImage.getAssignedChannleColorArray();
                            // get the array of enabled channels(where each index corresponds to the same index in the assignedColorArray array).
                            boolean[] channelEnabledArray = m_5DImage.getChannelEnabledArray();
                            // loop through the array, and set the appropriate channel being rendered.
                            for (int index = 0; index < 15; index++) {
                                if (channelEnabledArray[index] == true) {
                                    // Colours are compared by identity, so only the Color.red,
                                    // Color.green and Color.blue constants qualify. An equal
                                    // colour built with new Color(255, 0, 0) does not.
                                    if (assignedColorArray[index] == Color.red) {
                                        // set the red channel.
                                        redChannel = index;
                                    } else if (assignedColorArray[index] == Color.green) {
                                        // set the green channel.
                                        greenChannel = index;
                                    } else if (assignedColorArray[index] == Color.blue) {
                                        // set the blue channel.
                                        blueChannel = index;
                                    }
                                }
                            }
                            // render the pixels based on the red, green, and blue channel indexs found above.
                            drawImagePixels(currentZ, currentT, redChannel, greenChannel, blueChannel);
                        } else {
                            // should the color blending keep the color of the channel or the intensity if the channel.
                            if (m_ColorBlendingMode == ColorBlendingMode.COLORBLENDING_KEEP_COLOR) {
                                drawBlendedColorImagePixelsKeepColor(currentZ, currentT);
                            } else {
                                drawBlendedColorImagePixelsKeepIntensity(currentZ, currentT);
                            }
                        }
                    }
                    ;
                    break;
                    // Black-and-white with one enabled channel draws that channel as grey. With
                    // several channels the colour blend is used, and it turns the blend to grey in
                    // its own BW branch.
                    case PHOTOINTERPRETATION_BW: {
                        // get the number of enabled channels.
                        int numEnabledChannels = m_5DImage.getNumEnabledChannels();
                        // is the channel count equal to 1?
                        if (numEnabledChannels == 1) {
                            // draw single channel black and white image pixels, using the first enabled channel.
                            int channelIndex = m_5DImage.getFirstEnabledChannel();
                            // render the pixels using the first channel enabled for rendering.
                            if (channelIndex > -1) {
                                drawSingleChannelImagePixels(currentZ, currentT, channelIndex, 0);
                            }
                        }
                        // is the channel count greater than 1?
                        else if (numEnabledChannels > 1) {
                            // draw blended color image pixels for the enabled channels.
                            drawBlendedColorImagePixelsKeepColor(currentZ, currentT);
                        }
                    }
                    ;
                    break;
                    // A palette image draws only the first enabled channel, mapped through
                    // m_ColorMap.
                    case PHOTOINTERPRETATION_PALETTE: {
                        // draw single channel palette image pixels, using the first enabled channel.
                        int channelIndex = m_5DImage.getFirstEnabledChannel();
                        // render the pixels using the first channel enabled for rendering.
                        if (channelIndex > -1) {
                            drawSingleChannelImagePixels(currentZ, currentT, channelIndex, 0);
                        }
                    }
                    ;
                    break;
                    default:
                        break;
                }
            }
            // increment the buffer index.
            incrementWriteBufferIndex(m_5DImage, currentZ, currentT);
        }
        // increment the render count.
        m_RenderCount++;
    }

    /**
     * Use this method to determine if fast ARGB rendering can be used for the current image, or should the custom java image be used. The Fast ARGB rendering can be used if there is
     * only one color enable for each of the RGB channel.
     */
    private boolean _useFastRendering() {
        boolean fastRender = true;
        int redCount = 0;
        int greenCount = 0;
        int blueCount = 0;

        // get the array of assigned channel colors(where each index corresponds to the same index in the channel arrays).
        Color[] assignedColorArray = m_5DImage.getAssignedChannleColorArray();
        // get the array of enabled channels(where each index corresponds to the same index in the assignedColorArray array).
        boolean[] channelEnabledArray = m_5DImage.getChannelEnabledArray();
        // fast rendering is not possible if a color is used more than once, or a color other than red, green or blue is used.
        for (int index = 0; fastRender == true && index < 15; index++) {
            if (channelEnabledArray[index] == true) {
                if (assignedColorArray[index] == Color.red) {
                    if (++redCount > 1) {
                        fastRender = false;
                    }
                } else if (assignedColorArray[index] == Color.green) {
                    if (++greenCount > 1) {
                        fastRender = false;
                    }
                } else if (assignedColorArray[index] == Color.blue) {
                    if (++blueCount > 1) {
                        fastRender = false;
                    }
                } else {
                    fastRender = false;
                }
            }
        }
        return fastRender;
    }

    /**
     * Draws a color image using the passed channels.
     * @param redChannel
     * @param greeChannel
     * @param blueChannel
     * @throws ErrorProcessingFileException
     * @throws FailedToAllocateMemoryException
     * @throws IOException
     */
    protected void drawImagePixels(int currentZ, int currentT, int redChannel, int greeChannel, int blueChannel)
            throws ErrorProcessingFileException, FailedToAllocateMemoryException, IOException {
        // is there a valid red channel?
        if (redChannel != -1) {
            // is there a valid green channel?
            if (greeChannel != -1) {
                // is there a valid blue channel?
                if (blueChannel != -1) {
                    // draw an rgb image pixels for the three channels!
                    drawThreeChannelImagePixels(currentZ, currentT, redChannel, greeChannel, blueChannel);
                } else {
                    // draw an rg image pixels for the two channels!
                    drawTwoChannelImagePixels(currentZ, currentT, redChannel, greeChannel, RED_SHIFT, GREEN_SHIFT);
                }
            } else {
                // is there a valid blue channel?
                if (blueChannel != -1) {
                    // draw an rb image pixels for the two channels!
                    drawTwoChannelImagePixels(currentZ, currentT, redChannel, blueChannel, RED_SHIFT, BLUE_SHIFT);
                } else {
                    // draw an r image pixels for the single channel!
                    drawSingleChannelImagePixels(currentZ, currentT, redChannel, RED_SHIFT);
                }
            }
        } else {
            // is there a valid green channel?
            if (greeChannel != -1) {
                // is there a valid blue channel?
                if (blueChannel != -1) {
                    // draw an gb image pixels for the two channels!
                    drawTwoChannelImagePixels(currentZ, currentT, greeChannel, blueChannel, GREEN_SHIFT, BLUE_SHIFT);
                } else {
                    // draw an g image pixels for the single channel!
                    drawSingleChannelImagePixels(currentZ, currentT, greeChannel, GREEN_SHIFT);
                }
            } else {
                // is there a valid blue channel?
                if (blueChannel != -1) {
                    // draw an b image pixels for the single channel!
                    drawSingleChannelImagePixels(currentZ, currentT, blueChannel, BLUE_SHIFT);
                } else {
                    // draw a blank image
                    // NOTE: THIS method set m_rendered variable to false.
                    drawBlankImagePixels();
                }
            }
        }
    }

    /**
     * This method renders the single channel 8 bit raw data from the passed PooledDataBlock, to the image Pixels, for the passed coordinates.
     * @param currentZ
     *     This current active ZSection.
     * @param currentT
     *     The current active Time Point.
     * @param channel0
     *     The passed channel.
     * @throws IOException
     * @throws FailedToAllocateMemoryException
     * @throws ErrorProcessingFileException
     */
    protected void drawSingleChannelImagePixels(int currentZ, int currentT, int channel0, int channel0Shift)
            throws ErrorProcessingFileException, FailedToAllocateMemoryException, IOException {
        long startTime = System.currentTimeMillis();
        int startY = (int) m_SrcDataBounds.getMinY();
        // the source bounds hold the bottom line as the height, so this is the bottom line.
        int stopY = (int) (m_SrcDataBounds.getMaxY() - startY);
        int[] pixelArray = this.getWriteDataArray();
        int pixelIndex = 0;
        // get the length of the scaled, and bounded for the display and the pixels.
        int pixelWidth = m_CanvasWidth;
        int halfWidth = m_ScaledBoundedWidth;

        FiveDDataBlockDomain[] singleChannelDataDomains;
        DataProcessor fiveDImageDataProcessor;
        String activeDataSetKeyID;
        String activeProcessorName;
        int typeSize;
        FiveDDataBlockDomain allDomain;
        int[][] domainLUTData;

        int[] p2DLutX;
        int[] p2DLutY;

        // get the Pixel to data buffer(channel image) x and y lut arrays.
        p2DLutX = m_P2DLutX;
        p2DLutY = m_P2DLutY;

        // set the new startY and stopY.
        if (m_Orientation != ORIENTATION_NORMAL) {
            // since the read data is inverted, it will be accessed from bottom to top.
            int bottomY = stopY;
            stopY = m_ImageHeight - 1 - startY;
            startY = m_ImageHeight - 1 - bottomY;
        }
        // get the first fiveD image data processor.
        fiveDImageDataProcessor = getSourceProcessor(0);

        // get the typesize.
        typeSize = fiveDImageDataProcessor.getActiveDestinationDataTypeByteSize();

        // get the active dataSetKeyID and ProcessorName for the data processor.
        activeDataSetKeyID = fiveDImageDataProcessor.getActiveDataSetKeyID();
        activeProcessorName = fiveDImageDataProcessor.getActiveProcessorName();

        // get the reference to the reader.
        PooledDataBlockDataReader reader = (PooledDataBlockDataReader) fiveDImageDataProcessor.getActiveDataReaderObject();

        // get the domain lut.
        allDomain = new FiveDDataBlockDomain(m_ImageWidth, m_ImageHeight, channel0, currentZ, currentT, startY, stopY);
        singleChannelDataDomains = allDomain.getSegmentedDataBlockDomains(typeSize);

        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (singleChannelDataDomains == null) {
            // return right away.
            return;
        }

        // get the domaintopixel lut.
        domainLUTData = _createPDBPixelLUT(singleChannelDataDomains);
        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (domainLUTData == null) {
            // return right away.
            return;
        }
        // loop through the domainLUT information, and render the pixels.
        int domainIndex;
        int startLineIndex;
        int endLineIndex;
        PooledDataBlock pdb;
        byte[] channelArray0;
        int lutIndex;
        int lutIndex0;
        // pixelIndex keeps running across domains, because domains cover consecutive output rows
        // in order.
        for (int index = 0; index < domainLUTData.length; index++) {
            // get the data and the indexes for the current domain lut.
            domainIndex = domainLUTData[index][0];
            startLineIndex = domainLUTData[index][1];
            endLineIndex = domainLUTData[index][2];
            // get the pooled data block for the region covered by the current domain.
            pdb = reader.acquireProcessedPooledDataBlock(activeDataSetKeyID, activeProcessorName, singleChannelDataDomains[domainIndex]);
            // get the raw data array.
            channelArray0 = pdb.getDataBuffer();
            // based on the photometric interpretation, draw the image pixels.
            switch (m_PhotometricInterpretation) {
                case PHOTOINTERPRETATION_MONOCHROME: {
                    // color 8-bit gray scale image pixels.
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift the channel for the rgb image.
                                pixelArray[(pixelIndex) + index_x] = ((channelArray0[lutIndex0 + p2DLutX[index_x]] & 0xFF) << channel0Shift);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    } else {
                        // inverted.
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift the channel for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                // XOR with 0xFF inverts an unsigned byte. For example, 30 becomes
                                // 225.
                                pixelArray[(pixelIndex) + index_x] = (((channelArray0[lutIndex] & 0xFF) ^ 0xFF) << channel0Shift);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    }
                }
                ;
                break;
                case PHOTOINTERPRETATION_BW: {
                    // color 8-bit gray scale image pixels.
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                // Grey is the same 8-bit value in red, green and blue.
                                pixelArray[pixelIndex + index_x] = (((channelArray0[lutIndex] & 0xFF) << 16) | ((channelArray0[lutIndex] & 0xFF) << 8) | (channelArray0[lutIndex] & 0xFF));
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    } else {
                        // inverted.
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                pixelArray[pixelIndex + index_x] = ((((channelArray0[lutIndex] & 0xFF) ^ 0xFF) << 16) | (((channelArray0[lutIndex] & 0xFF) ^ 0xFF) << 8) | ((channelArray0[lutIndex] & 0xFF) ^ 0xFF));
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    }
                }
                ;
                break;
                case PHOTOINTERPRETATION_PALETTE: {
                    // 8-bit color  image pixels using an 28/24 bit colormap.
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // look up the color of the pixel in the colormap.
                                pixelArray[pixelIndex + index_x] = m_ColorMap[(channelArray0[lutIndex0 + p2DLutX[index_x]] & 0xFF)];
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    } else {
                        // inverted.
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // look up the color of the inverted pixel in the colormap.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                // Inverted palette looks up the entry for 255 - value rather than
                                // inverting the colour.
                                pixelArray[pixelIndex + index_x] = (m_ColorMap[((channelArray0[lutIndex] & 0xFF) ^ 0xFF)]);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    }
                }
                ;
                break;
                default:
                    break;
            }
            // release the pooled data block from cahce, which makes it available for the screen to consume, as well as for the pooled it to destroy if needed.
            reader.releasePooledDataBlock(pdb);
        }
        // set the m_rendered instance variable member to true.
        m_IsImageRendered = true;
    }

    /**
     * This method renders the dual channel 8 bit raw data, to the image Pixels, for the passed coordinates.
     * @param currentZ
     *     This current active ZSection.
     * @param currentT
     *     The current active Time Point.
     * @param channel0
     *     The passed channel.
     * @param channel1
     *     The passed channel.
     * @throws IOException
     * @throws FailedToAllocateMemoryException
     * @throws ErrorProcessingFileException
     */
    protected void drawTwoChannelImagePixels(int currentZ, int currentT, int channel0, int channel1, int channel0Shift, int channel1Shift)
            throws ErrorProcessingFileException, FailedToAllocateMemoryException, IOException {
        int startY = (int) m_SrcDataBounds.getMinY();
        // the source bounds hold the bottom line as the height, so this is the bottom line.
        int stopY = (int) (m_SrcDataBounds.getMaxY() - startY);
        int[] pixelArray = this.getWriteDataArray();
        int pixelIndex = 0;
        // get the length of the scaled, and bounded for the display and the pixels.
        int pixelWidth = m_CanvasWidth;
        int halfWidth = m_ScaledBoundedWidth;

        FiveDDataBlockDomain[] singleChannelDataDomains0;
        FiveDDataBlockDomain[] singleChannelDataDomains1;
        DataProcessor fiveDImageDataProcessor;
        String activeDataSetKeyID;
        String activeProcessorName;
        int typeSize;
        FiveDDataBlockDomain allDomain0;
        FiveDDataBlockDomain allDomain1;
        int[][] domainLUTData;

        int[] p2DLutX;
        int[] p2DLutY;
        boolean setScaleMin = false;

        // get the Pixel to data buffer(channel image) x and y lut arrays.
        p2DLutX = m_P2DLutX;
        p2DLutY = m_P2DLutY;

        // set the new startY and stopY.
        if (m_Orientation != ORIENTATION_NORMAL) {
            // since the read data is inverted, it will be accessed from bottom to top.
            int bottomY = stopY;
            stopY = m_ImageHeight - 1 - startY;
            startY = m_ImageHeight - 1 - bottomY;
            // the domains need to be segmented in the inverted order.
            setScaleMin = true;
        }
        // get the first fiveD image data processor.
        fiveDImageDataProcessor = getSourceProcessor(0);

        // get the typesize.
        typeSize = fiveDImageDataProcessor.getActiveDestinationDataTypeByteSize();

        // get the active dataSetKeyID and ProcessorName for the data processor.
        activeDataSetKeyID = fiveDImageDataProcessor.getActiveDataSetKeyID();
        activeProcessorName = fiveDImageDataProcessor.getActiveProcessorName();

        // get the reference to the reader.
        PooledDataBlockDataReader reader = (PooledDataBlockDataReader) fiveDImageDataProcessor.getActiveDataReaderObject();

        // get the domain lut.
        allDomain0 = new FiveDDataBlockDomain(m_ImageWidth, m_ImageHeight, channel0, currentZ, currentT, startY, stopY);
        allDomain1 = new FiveDDataBlockDomain(m_ImageWidth, m_ImageHeight, channel1, currentZ, currentT, startY, stopY);
        singleChannelDataDomains0 = allDomain0.getSegmentedDataBlockDomains(typeSize, setScaleMin);
        singleChannelDataDomains1 = allDomain1.getSegmentedDataBlockDomains(typeSize, setScaleMin);

        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (singleChannelDataDomains0 == null || singleChannelDataDomains1 == null) {
            // return right away.
            return;
        }

        // The create PDB pixel Lut method, requires that the domains arrays are ordered in the same orientation. Least to greatest or greatest to least.
        // So only the domain lut for the channel0 is requested below.

        // get the domaintopixel lut.
        domainLUTData = _createPDBPixelLUT(singleChannelDataDomains0);
        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (domainLUTData == null) {
            // return right away.
            return;
        }
        // loop through the domainLUT information, and render the pixels.
        int domainIndex;
        int startLineIndex;
        int endLineIndex;
        PooledDataBlock pdb0;
        PooledDataBlock pdb1;
        byte[] channelArray0;
        byte[] channelArray1;
        int lutIndex;
        int lutIndex0;
        for (int index = 0; index < domainLUTData.length; index++) {
            // get the data and the indexes for the current domain lut.
            domainIndex = domainLUTData[index][0];
            startLineIndex = domainLUTData[index][1];
            endLineIndex = domainLUTData[index][2];
            // get the pooled data blocks for the region covered by the current domain for the both of the channels.
            pdb0 = reader.acquireProcessedPooledDataBlock(activeDataSetKeyID, activeProcessorName, singleChannelDataDomains0[domainIndex]);
            // get the raw data array.
            channelArray0 = pdb0.getDataBuffer();
            // get the pooled data blocks for the region covered by the current domain for the both of the channels.
            pdb1 = reader.acquireProcessedPooledDataBlock(activeDataSetKeyID, activeProcessorName, singleChannelDataDomains1[domainIndex]);
            // get the raw data array.
            channelArray1 = pdb1.getDataBuffer();
            // based on the photometric interpretation, draw the image pixels.
            switch (m_PhotometricInterpretation) {
                case PHOTOINTERPRETATION_MONOCHROME: {
                    // color 8-bit gray scale image pixels.
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains0[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb0);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                // Channel 1 is indexed with channel 0's byte offset. This relies
                                // on both channels being split into blocks with the same row
                                // layout.
                                pixelArray[(pixelIndex) + index_x] = ((channelArray0[lutIndex] & 0xFF) << channel0Shift) | ((channelArray1[lutIndex] & 0xFF) << channel1Shift);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    } else {
                        // inverted.
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains0[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb0);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                pixelArray[(pixelIndex) + index_x] = (((channelArray0[lutIndex] & 0xFF) ^ 0xFF) << channel0Shift) | (((channelArray1[lutIndex] & 0xFF) ^ 0xFF) << channel1Shift);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    }
                }
                ;
                break;
                case PHOTOINTERPRETATION_BW: {
                    // color 8-bit gray scale image pixels.
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains0[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb0);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                int color0 = (channelArray0[lutIndex] & 0xFF);
                                int color1 = (channelArray1[lutIndex] & 0xFF);
                                // set the max value between the two colors.
                                if (color1 > color0) {
                                    color0 = color1;
                                }
                                pixelArray[pixelIndex + index_x] = ((color0 << RED_SHIFT) | (color0 << GREEN_SHIFT) | color0);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    } else {
                        // inverted.
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains0[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb0);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                int color0 = (channelArray0[lutIndex] & 0xFF);
                                int color1 = (channelArray1[lutIndex] & 0xFF);
                                // set the max value between the two colors.
                                if (color1 > color0) {
                                    color0 = color1;
                                }
                                // invert using a unsigned 8 bit invert.
                                color0 = (color0 ^ 0xFF);
                                pixelArray[pixelIndex + index_x] = ((color0 << RED_SHIFT) | (color0 << GREEN_SHIFT) | color0);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    }
                }
                ;
                break;
                default:
                    break;
            }
            // release the pooled data blocks from cahce, which makes it available for the screen to consume, as well as for the pooled it to destroy if needed.
            reader.releasePooledDataBlock(pdb0);
            reader.releasePooledDataBlock(pdb1);
        }
        // set the m_rendered instance variable member to true.
        m_IsImageRendered = true;
    }

    /**
     * This method renders the three channel 8 bit raw data, to the image Pixels, for the passed coordinates.
     * @param currentZ
     *     This current active ZSection.
     * @param currentT
     *     The current active Time Point.
     * @param channel0
     *     The passed channel.
     * @param channel1
     *     The passed channel.
     * @param channel2
     *     The passed channel.
     * @throws IOException
     * @throws FailedToAllocateMemoryException
     * @throws ErrorProcessingFileException
     */
    protected void drawThreeChannelImagePixels(int currentZ, int currentT, int channel0, int channel1, int channel2)
            throws ErrorProcessingFileException, FailedToAllocateMemoryException, IOException {
        int startY = (int) m_SrcDataBounds.getMinY();
        // the source bounds hold the bottom line as the height, so this is the bottom line.
        int stopY = (int) (m_SrcDataBounds.getMaxY() - startY);
        int[] pixelArray = this.getWriteDataArray();
        int pixelIndex = 0;
        // get the length of the scaled, and bounded for the display and the pixels.
        int pixelWidth = m_CanvasWidth;
        int halfWidth = m_ScaledBoundedWidth;

        FiveDDataBlockDomain[] singleChannelDataDomains0;
        FiveDDataBlockDomain[] singleChannelDataDomains1;
        FiveDDataBlockDomain[] singleChannelDataDomains2;
        DataProcessor fiveDImageDataProcessor;
        String activeDataSetKeyID;
        String activeProcessorName;
        int typeSize;
        FiveDDataBlockDomain allDomain0;
        FiveDDataBlockDomain allDomain1;
        FiveDDataBlockDomain allDomain2;
        int[][] domainLUTData;

        int[] p2DLutX;
        int[] p2DLutY;

        // get the Pixel to data buffer(channel image) x and y lut arrays.
        p2DLutX = m_P2DLutX;
        p2DLutY = m_P2DLutY;

        // set the new startY and stopY.
        if (m_Orientation != ORIENTATION_NORMAL) {
            // since the read data is inverted, it will be accessed from bottom to top.
            int bottomY = stopY;
            stopY = m_ImageHeight - 1 - startY;
            startY = m_ImageHeight - 1 - bottomY;
        }
        // get the first fiveD image data processor.
        fiveDImageDataProcessor = getSourceProcessor(0);

        // get the typesize.
        typeSize = fiveDImageDataProcessor.getActiveDestinationDataTypeByteSize();

        // get the active dataSetKeyID and ProcessorName for the data processor.
        activeDataSetKeyID = fiveDImageDataProcessor.getActiveDataSetKeyID();
        activeProcessorName = fiveDImageDataProcessor.getActiveProcessorName();

        // get the reference to the reader.
        PooledDataBlockDataReader reader = (PooledDataBlockDataReader) fiveDImageDataProcessor.getActiveDataReaderObject();

        // get the domain lut.
        allDomain0 = new FiveDDataBlockDomain(m_ImageWidth, m_ImageHeight, channel0, currentZ, currentT, startY, stopY);
        allDomain1 = new FiveDDataBlockDomain(m_ImageWidth, m_ImageHeight, channel1, currentZ, currentT, startY, stopY);
        allDomain2 = new FiveDDataBlockDomain(m_ImageWidth, m_ImageHeight, channel2, currentZ, currentT, startY, stopY);
        singleChannelDataDomains0 = allDomain0.getSegmentedDataBlockDomains(typeSize);
        singleChannelDataDomains1 = allDomain1.getSegmentedDataBlockDomains(typeSize);
        singleChannelDataDomains2 = allDomain2.getSegmentedDataBlockDomains(typeSize);

        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (singleChannelDataDomains0 == null || singleChannelDataDomains1 == null || singleChannelDataDomains2 == null) {
            // return right away.
            return;
        }

        // get the domaintopixel lut.
        domainLUTData = _createPDBPixelLUT(singleChannelDataDomains0);
        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (domainLUTData == null) {
            // return right away.
            return;
        }
        // loop through the domainLUT information, and render the pixels.
        int domainIndex;
        int startLineIndex;
        int endLineIndex;
        PooledDataBlock pdb0;
        PooledDataBlock pdb1;
        PooledDataBlock pdb2;
        byte[] channelArray0;
        byte[] channelArray1;
        byte[] channelArray2;
        int lutIndex;
        int lutIndex0;
        for (int index = 0; index < domainLUTData.length; index++) {
            // get the data and the indexes for the current domain lut.
            domainIndex = domainLUTData[index][0];
            startLineIndex = domainLUTData[index][1];
            endLineIndex = domainLUTData[index][2];
            // get the pooled data blocks for the region covered by the current domain for each of the channels.
            pdb0 = reader.acquireProcessedPooledDataBlock(activeDataSetKeyID, activeProcessorName, singleChannelDataDomains0[domainIndex]);
            // get the raw data array.
            channelArray0 = pdb0.getDataBuffer();

            pdb1 = reader.acquireProcessedPooledDataBlock(activeDataSetKeyID, activeProcessorName, singleChannelDataDomains1[domainIndex]);
            // get the raw data array.
            channelArray1 = pdb1.getDataBuffer();

            pdb2 = reader.acquireProcessedPooledDataBlock(activeDataSetKeyID, activeProcessorName, singleChannelDataDomains2[domainIndex]);
            // get the raw data array.
            channelArray2 = pdb2.getDataBuffer();

            // based on the photometric interpretation, draw the image pixels.
            switch (m_PhotometricInterpretation) {
                case PHOTOINTERPRETATION_MONOCHROME: {
                    // color 8-bit gray scale image pixels.
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains0[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb0);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                // Channel 2 needs no shift because BLUE_SHIFT is 0.
                                pixelArray[(pixelIndex) + index_x] = (((channelArray0[lutIndex] & 0xFF) << RED_SHIFT) | ((channelArray1[lutIndex] & 0xFF) << GREEN_SHIFT)
                                    | (channelArray2[lutIndex] & 0xFF));
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    } else {
                        // inverted.
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains0[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb0);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                pixelArray[(pixelIndex) + index_x] = (((channelArray0[lutIndex] & 0xFF) ^ 0xFF) << RED_SHIFT) | (((channelArray1[lutIndex] & 0xFF) ^ 0xFF) << GREEN_SHIFT) | ((channelArray2[lutIndex] & 0xFF) ^ 0xFF);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    }
                }
                ;
                break;
                case PHOTOINTERPRETATION_BW: {
                    // color 8-bit gray scale image pixels.
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains0[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb0);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                int color0 = (channelArray0[lutIndex] & 0xFF);
                                int color1 = (channelArray1[lutIndex] & 0xFF);
                                int color2 = (channelArray2[lutIndex] & 0xFF);
                                // set the max value between the three colors.
                                if (color1 > color0) {
                                    color0 = color1;
                                }
                                if (color2 > color0) {
                                    color0 = color2;
                                }
                                pixelArray[pixelIndex + index_x] = ((color0 << RED_SHIFT) | (color0 << GREEN_SHIFT) | color0);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    } else {
                        // inverted.
                        for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                            // get the line index of the original data, and compute the byte index using the Lut.
                            lutIndex0 = singleChannelDataDomains0[domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdb0);
                            for (int index_x = 0; index_x < halfWidth; index_x++) {
                                // 8-bit shift each channel and then add for the rgb image.
                                lutIndex = lutIndex0 + p2DLutX[index_x];
                                int color0 = (channelArray0[lutIndex] & 0xFF);
                                int color1 = (channelArray1[lutIndex] & 0xFF);
                                int color2 = (channelArray2[lutIndex] & 0xFF);
                                // set the max value between the three colors.
                                if (color1 > color0) {
                                    color0 = color1;
                                }
                                if (color2 > color0) {
                                    color0 = color2;
                                }
                                // invert using a unsigned 8 bit invert.
                                color0 = (color0 ^ 0xFF);
                                pixelArray[pixelIndex + index_x] = ((color0 << RED_SHIFT) | (color0 << GREEN_SHIFT) | color0);
                            }
                            // increment the pixel index by the pixel width.
                            pixelIndex += pixelWidth;
                        }
                    }
                }
                ;
                break;
                default:
                    break;
            }
            // release the pooled data blocks from cahce, which makes it available for the screen to consume, as well as for the pooled it to destroy if needed.
            reader.releasePooledDataBlock(pdb0);
            reader.releasePooledDataBlock(pdb1);
            reader.releasePooledDataBlock(pdb2);
        }
        // set the m_rendered instance variable member to true.
        m_IsImageRendered = true;
    }

    /**
     * This method renders the blended color 8 bit raw data of the enabled channels, keeping the channel colors, to the image Pixels, for the passed coordinates.
     * @param currentZ
     *     This current active ZSection.
     * @param currentT
     *     The current active Time Point.
     * @throws IOException
     * @throws FailedToAllocateMemoryException
     * @throws ErrorProcessingFileException
     */
    protected void drawBlendedColorImagePixelsKeepColor(int currentZ, int currentT)
            throws ErrorProcessingFileException, FailedToAllocateMemoryException, IOException {
        float colorRedTotal;
        float colorGreenTotal;
        float colorBlueTotal;
        float[] colors = new float[3];
        float[] channelRed = new float[15];
        float[] channelGreen = new float[15];
        float[] channelBlue = new float[15];
        Color[] assignedColorArray = new Color[15];
        int[] assignedChannelArray = new int[15];
        // the packed rgb lookup table for each enabled channel.
        int[][] pixelLUT = null;
        // set the colormaps for the enabled color channels.
        int enabledChannelCount = 0;
        // Enabled channels are packed to the front: slot n holds the nth enabled channel and its
        // colour.
        for (int index = 0; index < 15; index++) {
            if (m_5DImage.isChannelEnabled(index) == true) {
                // add the assigned colors.
                assignedColorArray[enabledChannelCount] = m_5DImage.getAssignedChannelColor(index);
                // is the assigned color is null?
                if (assignedColorArray[enabledChannelCount] == null) {
                    // A missing colour is treated as white, so the channel still shows as grey
                    // instead of failing later.
                    assignedColorArray[enabledChannelCount] = Color.white;
                    // display debugging message incase this might be causing an exception..
                    Debug.warn(this, "_renderCustomColorImageKeepColorFromPDB() - Color object for index:" + enabledChannelCount + " is null! Setting color to white to prevent exceptions");
                }
                // add the assigned channel ids.
                assignedChannelArray[enabledChannelCount] = index;
                // increment the index.
                enabledChannelCount++;
            }
        }
        // the enabled channel count
        int channelCount = enabledChannelCount;

        // if no color channels are active for this tile, immediatly return from rendering.
        if (channelCount == 0) {
            return;
        }

        // initialize the red, green, and blue totals.
        colorRedTotal = 0;
        colorGreenTotal = 0;
        colorBlueTotal = 0;
        // get the red and green totals from each of the individual channels for the current colormap.
        for (int index = 0; index < channelCount; index++) {
            // set the colors.
            assignedColorArray[index].getRGBColorComponents(colors);
            // add the colors to the totals.
            colorRedTotal += colors[0];
            colorGreenTotal += colors[1];
            colorBlueTotal += colors[2];
        }

        /// generate the colormaps for the channels, if less than five channels exist.
        if (channelCount < 5) {
            // get the range needed, which is 256 times the number of active channels.
            int maxRange = 256 * channelCount;
            // create new colormap for the pixels.
            pixelLUT = new int[channelCount][maxRange];

            for (int cIndex = 0; cIndex < channelCount; cIndex++) {
                // set the colors.
                assignedColorArray[cIndex].getRGBColorComponents(colors);
                // set the three color component arrays.
                channelRed[cIndex] = colors[0];
                channelGreen[cIndex] = colors[1];
                channelBlue[cIndex] = colors[2];
                // build the LUTs for only the required channels.
                int redCLUT;
                int greenCLUT;
                int blueCLUT;
                for (int index = 0; index < maxRange; index++) {
                    // the red, green, and blue are packed in 10 bit intervals, so that the sums of the channels do not overflow into each other.
                    redCLUT = (int) (channelRed[cIndex] * index);
                    greenCLUT = (int) (channelGreen[cIndex] * index);
                    blueCLUT = (int) (channelBlue[cIndex] * index);
                    // set the rgb color array lut values.
                    pixelLUT[cIndex][index] = ((redCLUT << 20) | (greenCLUT << 10) | blueCLUT);
                }
            }
        } else {
            // build the LUTs, since there are too many channels to place all of the effect data into a single int.
            for (int cIndex = 0; cIndex < channelCount; cIndex++) {
                // set the colors.
                assignedColorArray[cIndex].getRGBColorComponents(colors);
                // set the three color component arrays.
                channelRed[cIndex] = colors[0];
                channelGreen[cIndex] = colors[1];
                channelBlue[cIndex] = colors[2];
                // build the LUTs for only the required channels.
                for (int index = 0; index < 256; index++) {
                    m_RedLUT[cIndex][index] = (short) (channelRed[cIndex] * index);
                    m_GreenLUT[cIndex][index] = (short) (channelGreen[cIndex] * index);
                    m_BlueLUT[cIndex][index] = (short) (channelBlue[cIndex] * index);
                }
            }
        }
        int startY = (int) m_SrcDataBounds.getMinY();
        // the source bounds hold the bottom line as the height, so this is the bottom line.
        int stopY = (int) (m_SrcDataBounds.getMaxY() - startY);
        int[] pixelArray = this.getWriteDataArray();
        int pixelIndex = 0;
        // get the length of the scaled, and bounded for the display and the pixels.
        int pixelWidth = m_CanvasWidth;
        int halfWidth = m_ScaledBoundedWidth;

        DataProcessor fiveDImageDataProcessor;
        String activeDataSetKeyID;
        String activeProcessorName;
        int typeSize;
        int[][] domainLUTData;
        int[] p2DLutX;
        int[] p2DLutY;

        // get the Pixel to data buffer(channel image) x and y lut arrays.
        p2DLutX = m_P2DLutX;
        p2DLutY = m_P2DLutY;

        // set the new startY and stopY.
        if (m_Orientation != ORIENTATION_NORMAL) {
            // since the read data is inverted, it will be accessed from bottom to top.
            int bottomY = stopY;
            stopY = m_ImageHeight - 1 - startY;
            startY = m_ImageHeight - 1 - bottomY;
        }
        // get the first fiveD image data processor.
        fiveDImageDataProcessor = getSourceProcessor(0);

        // get the typesize.
        typeSize = fiveDImageDataProcessor.getActiveDestinationDataTypeByteSize();

        // get the active dataSetKeyID and ProcessorName for the data processor.
        activeDataSetKeyID = fiveDImageDataProcessor.getActiveDataSetKeyID();
        activeProcessorName = fiveDImageDataProcessor.getActiveProcessorName();

        // get the reference to the reader.
        PooledDataBlockDataReader reader = (PooledDataBlockDataReader) fiveDImageDataProcessor.getActiveDataReaderObject();

        // create an arrays of the 5D data block domains for the enabled channels.
        FiveDDataBlockDomain[] allNDomains = new FiveDDataBlockDomain[channelCount];
        for (int index = 0; index < channelCount; index++) {
            // get the domain lut.
            allNDomains[index] = new FiveDDataBlockDomain(m_ImageWidth, m_ImageHeight, assignedChannelArray[index], currentZ, currentT, startY, stopY);
        }

        // get an array of the segmented domains for each of the enabled channels.
        FiveDDataBlockDomain[][] nSingleChannelDataDomains = new FiveDDataBlockDomain[channelCount][];
        for (int index = 0; index < channelCount; index++) {
            nSingleChannelDataDomains[index] = allNDomains[index].getSegmentedDataBlockDomains(typeSize);
        }

        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (nSingleChannelDataDomains[0] == null) {
            // return right away.
            return;
        }

        // get the domaintopixel lut.
        domainLUTData = _createPDBPixelLUT(nSingleChannelDataDomains[0]);
        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (domainLUTData == null) {
            // return right away.
            return;
        }
        // loop through the domainLUT information, and render the pixels.
        int domainIndex;
        int startLineIndex;
        int endLineIndex;
        // The block arrays are reused across domains and refilled on every iteration.
        PooledDataBlock[] pdbArray = new PooledDataBlock[channelCount];
        byte[][] channelNArray = new byte[channelCount][];
        int lutIndex;
        int lutIndex0;
        for (int index = 0; index < domainLUTData.length; index++) {
            // get the data and the indexes for the current domain lut.
            domainIndex = domainLUTData[index][0];
            startLineIndex = domainLUTData[index][1];
            endLineIndex = domainLUTData[index][2];
            // get the pooled data blocks for the region covered by the current domain for all of the enabled channels.
            for (int cIndex = 0; cIndex < channelCount; cIndex++) {
                pdbArray[cIndex] = reader.acquireProcessedPooledDataBlock(activeDataSetKeyID, activeProcessorName, nSingleChannelDataDomains[cIndex][domainIndex]);
                // get the raw data array.
                channelNArray[cIndex] = pdbArray[cIndex].getDataBuffer();
            }
            // get reference to the clipper, which keeps the color values between 0 - 255.
            int[] shiftArray = PIXEL_CLIPPER;
            // get a reference to the red, green and blue luts
            short[][] redLut = m_RedLUT;
            short[][] greenLut = m_GreenLUT;
            short[][] blueLut = m_BlueLUT;

            // based on the photometric interpretation, draw the image pixels.
            switch (m_PhotometricInterpretation) {
                case PHOTOINTERPRETATION_MONOCHROME: {
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        switch (channelCount) {
                            case 1:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    // get the line index of the original data and compute the byte index using the Lut.
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        // Unpacks the 10-bit red, green and blue fields from bits
                                        // 20 to 29, 10 to 19 and 0 to 9.
                                        int red = (pixelLUT0 & 0x3FF00000) >> 20;
                                        int green = (pixelLUT0 & 0x000FFC00) >> 10;
                                        int blue = pixelLUT0 & 0x000003FF;
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    // increment the pixel index by the pixel width.
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 2:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF);
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 3:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF);
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 4:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int pixelLUT3 = pixelLUT[3][channelNArray[3][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20) + ((pixelLUT3 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10) + ((pixelLUT3 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF) + (pixelLUT3 & 0x000003FF);
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 5:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int value0 = channelNArray[0][lutIndex] & 0xFF;
                                        int value1 = channelNArray[1][lutIndex] & 0xFF;
                                        int value2 = channelNArray[2][lutIndex] & 0xFF;
                                        int value3 = channelNArray[3][lutIndex] & 0xFF;
                                        int value4 = channelNArray[4][lutIndex] & 0xFF;
                                        int red = redLut[0][value0] + redLut[1][value1] + redLut[2][value2] + redLut[3][value3] + redLut[4][value4];
                                        int green = greenLut[0][value0] + greenLut[1][value1] + greenLut[2][value2] + greenLut[3][value3] + greenLut[4][value4];
                                        int blue = blueLut[0][value0] + blueLut[1][value1] + blueLut[2][value2] + blueLut[3][value3] + blueLut[4][value4];
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // inverted.
                        switch (channelCount) {
                            case 1:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int red = (pixelLUT0 & 0x3FF00000) >> 20;
                                        int green = (pixelLUT0 & 0x000FFC00) >> 10;
                                        int blue = pixelLUT0 & 0x000003FF;
                                        // The inverse is applied after clipping, so a saturated
                                        // 255 becomes 0.
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 2:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF);
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 3:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF);
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 4:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int pixelLUT3 = pixelLUT[3][channelNArray[3][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20) + ((pixelLUT3 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10) + ((pixelLUT3 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF) + (pixelLUT3 & 0x000003FF);
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 5:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int value0 = channelNArray[0][lutIndex] & 0xFF;
                                        int value1 = channelNArray[1][lutIndex] & 0xFF;
                                        int value2 = channelNArray[2][lutIndex] & 0xFF;
                                        int value3 = channelNArray[3][lutIndex] & 0xFF;
                                        int value4 = channelNArray[4][lutIndex] & 0xFF;
                                        int red = redLut[0][value0] + redLut[1][value1] + redLut[2][value2] + redLut[3][value3] + redLut[4][value4];
                                        int green = greenLut[0][value0] + greenLut[1][value1] + greenLut[2][value2] + greenLut[3][value3] + greenLut[4][value4];
                                        int blue = blueLut[0][value0] + blueLut[1][value1] + blueLut[2][value2] + blueLut[3][value3] + blueLut[4][value4];
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                ;
                break;
                // In BW, grey is the largest of the summed red, green and blue. For example, sums
                // of (90, 300, 40) give 300, which clips to 255.
                case PHOTOINTERPRETATION_BW: {
                    // the gray value is the maximum of the red, green and blue values.
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        switch (channelCount) {
                            case 1:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int grey = (pixelLUT0 & 0x3FF00000) >> 20;
                                        int green = (pixelLUT0 & 0x000FFC00) >> 10;
                                        int blue = pixelLUT0 & 0x000003FF;
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 2:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 3:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 4:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int pixelLUT3 = pixelLUT[3][channelNArray[3][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20) + ((pixelLUT3 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10) + ((pixelLUT3 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF) + (pixelLUT3 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 5:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int value0 = channelNArray[0][lutIndex] & 0xFF;
                                        int value1 = channelNArray[1][lutIndex] & 0xFF;
                                        int value2 = channelNArray[2][lutIndex] & 0xFF;
                                        int value3 = channelNArray[3][lutIndex] & 0xFF;
                                        int value4 = channelNArray[4][lutIndex] & 0xFF;
                                        int grey = redLut[0][value0] + redLut[1][value1] + redLut[2][value2] + redLut[3][value3] + redLut[4][value4];
                                        int green = greenLut[0][value0] + greenLut[1][value1] + greenLut[2][value2] + greenLut[3][value3] + greenLut[4][value4];
                                        int blue = blueLut[0][value0] + blueLut[1][value1] + blueLut[2][value2] + blueLut[3][value3] + blueLut[4][value4];
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // inverted.
                        switch (channelCount) {
                            case 1:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int grey = (pixelLUT0 & 0x3FF00000) >> 20;
                                        int green = (pixelLUT0 & 0x000FFC00) >> 10;
                                        int blue = pixelLUT0 & 0x000003FF;
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 2:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 3:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 4:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int pixelLUT3 = pixelLUT[3][channelNArray[3][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20) + ((pixelLUT3 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10) + ((pixelLUT3 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF) + (pixelLUT3 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 5:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int value0 = channelNArray[0][lutIndex] & 0xFF;
                                        int value1 = channelNArray[1][lutIndex] & 0xFF;
                                        int value2 = channelNArray[2][lutIndex] & 0xFF;
                                        int value3 = channelNArray[3][lutIndex] & 0xFF;
                                        int value4 = channelNArray[4][lutIndex] & 0xFF;
                                        int grey = redLut[0][value0] + redLut[1][value1] + redLut[2][value2] + redLut[3][value3] + redLut[4][value4];
                                        int green = greenLut[0][value0] + greenLut[1][value1] + greenLut[2][value2] + greenLut[3][value3] + greenLut[4][value4];
                                        int blue = blueLut[0][value0] + blueLut[1][value1] + blueLut[2][value2] + blueLut[3][value3] + blueLut[4][value4];
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                ;
                break;
                default:
                    break;
            }
            // release the pooled data blocks from cahce, which makes it available for the screen to consume, as well as for the pooled it to destroy if needed.
            for (int cIndex = 0; cIndex < channelCount; cIndex++) {
                reader.releasePooledDataBlock(pdbArray[cIndex]);
            }
        }
        // set the m_rendered instance variable member to true.
        m_IsImageRendered = true;
    }

    /**
     * This method renders the blended color 8 bit raw data of the enabled channels, normalizing the channel colors to keep the intensity, to the image Pixels, for the
     * passed coordinates.
     * @param currentZ
     *     This current active ZSection.
     * @param currentT
     *     The current active Time Point.
     * @throws IOException
     * @throws FailedToAllocateMemoryException
     * @throws ErrorProcessingFileException
     */
    protected void drawBlendedColorImagePixelsKeepIntensity(int currentZ, int currentT)
            throws ErrorProcessingFileException, FailedToAllocateMemoryException, IOException {

        float colorRedTotal;
        float colorGreenTotal;
        float colorBlueTotal;
        float[] colors = new float[3];
        float[] channelRed = new float[15];
        float[] channelGreen = new float[15];
        float[] channelBlue = new float[15];
        Color[] assignedColorArray = new Color[15];
        int[] assignedChannelArray = new int[15];
        // the packed rgb lookup table for each enabled channel.
        int[][] pixelLUT = null;
        // set the colormaps for the enabled color channels.
        int enabledChannelCount = 0;
        for (int index = 0; index < 15; index++) {
            if (m_5DImage.isChannelEnabled(index) == true) {
                // add the assigned colors.
                assignedColorArray[enabledChannelCount] = m_5DImage.getAssignedChannelColor(index);
                // is the assigned color is null?
                if (assignedColorArray[enabledChannelCount] == null) {
                    assignedColorArray[enabledChannelCount] = Color.white;
                    // display debugging message incase this might be causing an exception..
                    Debug.warn(this, "_renderCustomColorImageKeepIntensityFromPDB() - Color object for index:" + enabledChannelCount + " is null! Setting color to white to prevent " +
                        "exceptions");
                }
                // add the assigned channel ids.
                assignedChannelArray[enabledChannelCount] = index;
                // increment the index.
                enabledChannelCount++;
            }
        }
        // the enabled channel count
        int channelCount = enabledChannelCount;

        // if no color channels are active for this tile, immediatly return from rendering.
        if (channelCount == 0) {
            return;
        }

        // initialize the red, green, and blue totals.
        colorRedTotal = 0;
        colorGreenTotal = 0;
        colorBlueTotal = 0;
        // get the red and green totals from each of the individual channels for the current colormap.
        for (int index = 0; index < channelCount; index++) {
            // set the colors.
            assignedColorArray[index].getRGBColorComponents(colors);
            // add the colors to the totals.
            colorRedTotal += colors[0];
            colorGreenTotal += colors[1];
            colorBlueTotal += colors[2];
        }

        // divide the color components amongst the color channels if their total is above the color range.
        if (colorRedTotal > 1) {
            float divisor = colorRedTotal;
            // normalize the colors above the maximum red color range.
            for (int index = 0; index < channelCount; index++) {
                // set the colors.
                assignedColorArray[index].getRGBColorComponents(colors);
                // create the color with the new normalized red component.
                float normalizedRed = colors[0] / divisor;
                // After division each share is at most 1, so the cap only guards rounding.
                if (normalizedRed > 1) {
                    normalizedRed = 1;
                }
                // A new Color is built because the assigned colours must not be changed. Each
                // later axis re-reads the already adjusted colour.
                assignedColorArray[index] = new Color(normalizedRed, colors[1], colors[2]);
            }
        }
        if (colorGreenTotal > 1) {
            float divisor = colorGreenTotal;
            // normalize the colors above the maximum green color range.
            for (int index = 0; index < channelCount; index++) {
                // set the colors.
                assignedColorArray[index].getRGBColorComponents(colors);
                // create the color with the new normalized green component.
                float normalizedGreen = colors[1] / divisor;
                if (normalizedGreen > 1) {
                    normalizedGreen = 1;
                }
                assignedColorArray[index] = new Color(colors[0], normalizedGreen, colors[2]);
            }
        }
        if (colorBlueTotal > 1) {
            float divisor = colorBlueTotal;
            // normalize the colors above the maximum blue color range.
            for (int index = 0; index < channelCount; index++) {
                // set the colors.
                assignedColorArray[index].getRGBColorComponents(colors);
                // create the color with the new normalized blue component.
                float normalizedBlue = colors[2] / divisor;
                if (normalizedBlue > 1) {
                    normalizedBlue = 1;
                }
                assignedColorArray[index] = new Color(colors[0], colors[1], normalizedBlue);
            }
        }

        /// generate the colormaps for the channels, if less than five channels exist.
        if (channelCount < 5) {
            // get the range needed, which is 256 times the number of active channels.
            int maxRange = 256 * channelCount;
            // create new colormap for the pixels.
            pixelLUT = new int[channelCount][maxRange];

            for (int cIndex = 0; cIndex < channelCount; cIndex++) {
                // set the colors.
                assignedColorArray[cIndex].getRGBColorComponents(colors);
                // set the three color component arrays.
                channelRed[cIndex] = colors[0];
                channelGreen[cIndex] = colors[1];
                channelBlue[cIndex] = colors[2];
                // build the LUTs for only the required channels.
                int redCLUT;
                int greenCLUT;
                int blueCLUT;
                for (int index = 0; index < maxRange; index++) {
                    // the red, green, and blue are packed in 10 bit intervals, so that the sums of the channels do not overflow into each other.
                    redCLUT = (int) (channelRed[cIndex] * index);
                    greenCLUT = (int) (channelGreen[cIndex] * index);
                    blueCLUT = (int) (channelBlue[cIndex] * index);
                    // set the rgb color array lut values.
                    pixelLUT[cIndex][index] = ((redCLUT << 20) | (greenCLUT << 10) | blueCLUT);
                }
            }
        } else {
            // build the LUTs, since there are too many channels to place all of the effect data into a single int.
            for (int cIndex = 0; cIndex < channelCount; cIndex++) {
                // set the colors.
                assignedColorArray[cIndex].getRGBColorComponents(colors);
                // set the three color component arrays.
                channelRed[cIndex] = colors[0];
                channelGreen[cIndex] = colors[1];
                channelBlue[cIndex] = colors[2];
                // build the LUTs for only the required channels.
                for (int index = 0; index < 256; index++) {
                    m_RedLUT[cIndex][index] = (short) (channelRed[cIndex] * index);
                    m_GreenLUT[cIndex][index] = (short) (channelGreen[cIndex] * index);
                    m_BlueLUT[cIndex][index] = (short) (channelBlue[cIndex] * index);
                }
            }
        }
        int startY = (int) m_SrcDataBounds.getMinY();
        // the source bounds hold the bottom line as the height, so this is the bottom line.
        int stopY = (int) (m_SrcDataBounds.getMaxY() - startY);
        int[] pixelArray = this.getWriteDataArray();
        int pixelIndex = 0;
        // get the length of the scaled, and bounded for the display and the pixels.
        int pixelWidth = m_CanvasWidth;
        int halfWidth = m_ScaledBoundedWidth;

        DataProcessor fiveDImageDataProcessor;
        String activeDataSetKeyID;
        String activeProcessorName;
        int typeSize;
        int[][] domainLUTData;
        int[] p2DLutX;
        int[] p2DLutY;

        // get the Pixel to data buffer(channel image) x and y lut arrays.
        p2DLutX = m_P2DLutX;
        p2DLutY = m_P2DLutY;

        // set the new startY and stopY.
        if (m_Orientation != ORIENTATION_NORMAL) {
            // since the read data is inverted, it will be accessed from bottom to top.
            int bottomY = stopY;
            stopY = m_ImageHeight - 1 - startY;
            startY = m_ImageHeight - 1 - bottomY;
        }
        // get the first fiveD image data processor.
        fiveDImageDataProcessor = getSourceProcessor(0);

        // get the typesize.
        typeSize = fiveDImageDataProcessor.getActiveDestinationDataTypeByteSize();

        // get the active dataSetKeyID and ProcessorName for the data processor.
        activeDataSetKeyID = fiveDImageDataProcessor.getActiveDataSetKeyID();
        activeProcessorName = fiveDImageDataProcessor.getActiveProcessorName();

        // get the reference to the reader.
        PooledDataBlockDataReader reader = (PooledDataBlockDataReader) fiveDImageDataProcessor.getActiveDataReaderObject();

        // create an arrays of the 5D data block domains for the enabled channels.
        FiveDDataBlockDomain[] allNDomains = new FiveDDataBlockDomain[channelCount];
        for (int index = 0; index < channelCount; index++) {
            // get the domain lut.
            allNDomains[index] = new FiveDDataBlockDomain(m_ImageWidth, m_ImageHeight, assignedChannelArray[index], currentZ, currentT, startY, stopY);
        }

        // get an array of the segmented domains for each of the enabled channels.
        FiveDDataBlockDomain[][] nSingleChannelDataDomains = new FiveDDataBlockDomain[channelCount][];
        for (int index = 0; index < channelCount; index++) {
            nSingleChannelDataDomains[index] = allNDomains[index].getSegmentedDataBlockDomains(typeSize);
        }

        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (nSingleChannelDataDomains[0] == null) {
            // return right away.
            return;
        }

        // get the domaintopixel lut.
        domainLUTData = _createPDBPixelLUT(nSingleChannelDataDomains[0]);
        // is the domain lut null, which indicates that most likely, the image or domains where not set.
        if (domainLUTData == null) {
            // return right away.
            return;
        }
        // loop through the domainLUT information, and render the pixels.
        int domainIndex;
        int startLineIndex;
        int endLineIndex;
        PooledDataBlock[] pdbArray = new PooledDataBlock[channelCount];
        byte[][] channelNArray = new byte[channelCount][];
        int lutIndex;
        int lutIndex0;
        for (int index = 0; index < domainLUTData.length; index++) {
            // get the data and the indexes for the current domain lut.
            domainIndex = domainLUTData[index][0];
            startLineIndex = domainLUTData[index][1];
            endLineIndex = domainLUTData[index][2];
            // get the pooled data blocks for the region covered by the current domain for all of the enabled channels.
            for (int cIndex = 0; cIndex < channelCount; cIndex++) {
                pdbArray[cIndex] = reader.acquireProcessedPooledDataBlock(activeDataSetKeyID, activeProcessorName, nSingleChannelDataDomains[cIndex][domainIndex]);
                // get the raw data array.
                channelNArray[cIndex] = pdbArray[cIndex].getDataBuffer();
            }
            // get reference to the clipper, which keeps the color values between 0 - 255.
            int[] shiftArray = PIXEL_CLIPPER;
            // get a reference to the red, green and blue luts
            short[][] redLut = m_RedLUT;
            short[][] greenLut = m_GreenLUT;
            short[][] blueLut = m_BlueLUT;

            // based on the photometric interpretation, draw the image pixels.
            switch (m_PhotometricInterpretation) {
                case PHOTOINTERPRETATION_MONOCHROME: {
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        switch (channelCount) {
                            case 1:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    // get the line index of the original data and compute the byte index using the Lut.
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int red = (pixelLUT0 & 0x3FF00000) >> 20;
                                        int green = (pixelLUT0 & 0x000FFC00) >> 10;
                                        int blue = pixelLUT0 & 0x000003FF;
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    // increment the pixel index by the pixel width.
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 2:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF);
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 3:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF);
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 4:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int pixelLUT3 = pixelLUT[3][channelNArray[3][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20) + ((pixelLUT3 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10) + ((pixelLUT3 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF) + (pixelLUT3 & 0x000003FF);
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 5:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int value0 = channelNArray[0][lutIndex] & 0xFF;
                                        int value1 = channelNArray[1][lutIndex] & 0xFF;
                                        int value2 = channelNArray[2][lutIndex] & 0xFF;
                                        int value3 = channelNArray[3][lutIndex] & 0xFF;
                                        int value4 = channelNArray[4][lutIndex] & 0xFF;
                                        int red = redLut[0][value0] + redLut[1][value1] + redLut[2][value2] + redLut[3][value3] + redLut[4][value4];
                                        int green = greenLut[0][value0] + greenLut[1][value1] + greenLut[2][value2] + greenLut[3][value3] + greenLut[4][value4];
                                        int blue = blueLut[0][value0] + blueLut[1][value1] + blueLut[2][value2] + blueLut[3][value3] + blueLut[4][value4];
                                        pixelArray[rowIndex++] = (shiftArray[red] << 16) | (shiftArray[green] << 8) | shiftArray[blue];
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // inverted.
                        switch (channelCount) {
                            case 1:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int red = (pixelLUT0 & 0x3FF00000) >> 20;
                                        int green = (pixelLUT0 & 0x000FFC00) >> 10;
                                        int blue = pixelLUT0 & 0x000003FF;
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 2:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF);
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 3:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF);
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 4:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int pixelLUT3 = pixelLUT[3][channelNArray[3][lutIndex] & 0xFF];
                                        int red = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20) + ((pixelLUT3 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10) + ((pixelLUT3 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF) + (pixelLUT3 & 0x000003FF);
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 5:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int value0 = channelNArray[0][lutIndex] & 0xFF;
                                        int value1 = channelNArray[1][lutIndex] & 0xFF;
                                        int value2 = channelNArray[2][lutIndex] & 0xFF;
                                        int value3 = channelNArray[3][lutIndex] & 0xFF;
                                        int value4 = channelNArray[4][lutIndex] & 0xFF;
                                        int red = redLut[0][value0] + redLut[1][value1] + redLut[2][value2] + redLut[3][value3] + redLut[4][value4];
                                        int green = greenLut[0][value0] + greenLut[1][value1] + greenLut[2][value2] + greenLut[3][value3] + greenLut[4][value4];
                                        int blue = blueLut[0][value0] + blueLut[1][value1] + blueLut[2][value2] + blueLut[3][value3] + blueLut[4][value4];
                                        pixelArray[rowIndex++] = ((shiftArray[red] ^ 0xFF) << 16) | ((shiftArray[green] ^ 0xFF) << 8) | (shiftArray[blue] ^ 0xFF);
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                ;
                break;
                case PHOTOINTERPRETATION_BW: {
                    // the gray value is the maximum of the red, green and blue values.
                    // is the colormap inverted?
                    if (m_InverseColor == false) {
                        // not inverted
                        switch (channelCount) {
                            case 1:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int grey = (pixelLUT0 & 0x3FF00000) >> 20;
                                        int green = (pixelLUT0 & 0x000FFC00) >> 10;
                                        int blue = pixelLUT0 & 0x000003FF;
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 2:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 3:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 4:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int pixelLUT3 = pixelLUT[3][channelNArray[3][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20) + ((pixelLUT3 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10) + ((pixelLUT3 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF) + (pixelLUT3 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 5:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int value0 = channelNArray[0][lutIndex] & 0xFF;
                                        int value1 = channelNArray[1][lutIndex] & 0xFF;
                                        int value2 = channelNArray[2][lutIndex] & 0xFF;
                                        int value3 = channelNArray[3][lutIndex] & 0xFF;
                                        int value4 = channelNArray[4][lutIndex] & 0xFF;
                                        int grey = redLut[0][value0] + redLut[1][value1] + redLut[2][value2] + redLut[3][value3] + redLut[4][value4];
                                        int green = greenLut[0][value0] + greenLut[1][value1] + greenLut[2][value2] + greenLut[3][value3] + greenLut[4][value4];
                                        int blue = blueLut[0][value0] + blueLut[1][value1] + blueLut[2][value2] + blueLut[3][value3] + blueLut[4][value4];
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey];
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // inverted.
                        switch (channelCount) {
                            case 1:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int grey = (pixelLUT0 & 0x3FF00000) >> 20;
                                        int green = (pixelLUT0 & 0x000FFC00) >> 10;
                                        int blue = pixelLUT0 & 0x000003FF;
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 2:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 3:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 4:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int pixelLUT0 = pixelLUT[0][channelNArray[0][lutIndex] & 0xFF];
                                        int pixelLUT1 = pixelLUT[1][channelNArray[1][lutIndex] & 0xFF];
                                        int pixelLUT2 = pixelLUT[2][channelNArray[2][lutIndex] & 0xFF];
                                        int pixelLUT3 = pixelLUT[3][channelNArray[3][lutIndex] & 0xFF];
                                        int grey = ((pixelLUT0 & 0x3FF00000) >> 20) + ((pixelLUT1 & 0x3FF00000) >> 20) + ((pixelLUT2 & 0x3FF00000) >> 20) + ((pixelLUT3 & 0x3FF00000) >> 20);
                                        int green = ((pixelLUT0 & 0x000FFC00) >> 10) + ((pixelLUT1 & 0x000FFC00) >> 10) + ((pixelLUT2 & 0x000FFC00) >> 10) + ((pixelLUT3 & 0x000FFC00) >> 10);
                                        int blue = (pixelLUT0 & 0x000003FF) + (pixelLUT1 & 0x000003FF) + (pixelLUT2 & 0x000003FF) + (pixelLUT3 & 0x000003FF);
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            case 5:
                                for (int index_y = startLineIndex; index_y <= endLineIndex; index_y++) {
                                    lutIndex0 = nSingleChannelDataDomains[0][domainIndex].getByteOffsetInDataBlock(p2DLutY[index_y], pdbArray[0]);
                                    int rowIndex = pixelIndex;
                                    for (int index_x = 0; index_x < halfWidth; index_x++) {
                                        lutIndex = lutIndex0 + p2DLutX[index_x];
                                        int value0 = channelNArray[0][lutIndex] & 0xFF;
                                        int value1 = channelNArray[1][lutIndex] & 0xFF;
                                        int value2 = channelNArray[2][lutIndex] & 0xFF;
                                        int value3 = channelNArray[3][lutIndex] & 0xFF;
                                        int value4 = channelNArray[4][lutIndex] & 0xFF;
                                        int grey = redLut[0][value0] + redLut[1][value1] + redLut[2][value2] + redLut[3][value3] + redLut[4][value4];
                                        int green = greenLut[0][value0] + greenLut[1][value1] + greenLut[2][value2] + greenLut[3][value3] + greenLut[4][value4];
                                        int blue = blueLut[0][value0] + blueLut[1][value1] + blueLut[2][value2] + blueLut[3][value3] + blueLut[4][value4];
                                        if (green > grey) {
                                            grey = green;
                                        }
                                        if (blue > grey) {
                                            grey = blue;
                                        }
                                        int scaledPixel = shiftArray[grey] ^ 0xFF;
                                        pixelArray[rowIndex++] = (scaledPixel << 16) | (scaledPixel << 8) | scaledPixel;
                                    }
                                    pixelIndex += pixelWidth;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                ;
                break;
                default:
                    break;
            }
            // release the pooled data blocks from cahce, which makes it available for the screen to consume, as well as for the pooled it to destroy if needed.
            for (int cIndex = 0; cIndex < channelCount; cIndex++) {
                reader.releasePooledDataBlock(pdbArray[cIndex]);
            }
        }
        // set the m_rendered instance variable member to true.
        m_IsImageRendered = true;
    }

    /**
     * Groups the output rows into runs served by the same data block. Each result row is {index
     * into inputDomains, first output row, last output row}, in the order the blocks are first
     * reached. The y table is read, so it must already be built for the current bounds.
     */
    private int[][] _createPDBPixelLUT(FiveDDataBlockDomain[] inputDomains) {
        // create temp return arrays.
        int[][] domainLUT = null;
        int length = inputDomains.length;
        int[][] tempLUT = new int[length][2];
        int[] domainIDs = new int[length];
        int lutIndex = 0;
        int currentStopValue = 0;
        // for all the lines to process.
        for (int index = 0; index < m_ScaledBoundedHeight; index++) {
            currentStopValue = m_P2DLutY[index];
            // now loop through the domains and determine the index ranges for the data per domain based on the p2Dlut.
            for (int index1 = 0; index1 < length; index1++) {
                if ((currentStopValue >= inputDomains[index1].getY1()) && (currentStopValue <= inputDomains[index1].getY2())) {
                    // is there already a domain created for the current domain ID?
                    boolean found = false;
                    // A block already seen only extends its run. Runs are assumed contiguous,
                    // which holds because the y table moves steadily in one direction.
                    for (int index2 = 0; index2 < lutIndex; index2++) {
                        if (domainIDs[index2] == index1) {
                            found = true;
                            break;
                        }
                    }
                    // a domain for the current domain ID was not already created
                    if (found == false) {
                        // create a new entry for the new domain ID.
                        domainIDs[lutIndex] = index1;
                        tempLUT[lutIndex][0] = index;
                        // is this a new domain ID.
                        if (lutIndex > 0) {
                            // set the old domain endpoint.
                            tempLUT[lutIndex - 1][1] = index - 1;
                        }
                        // increment the lut index.
                        lutIndex++;
                    } else {
                        // if this is the last element set the end point to the last index.
                        if (index == (m_ScaledBoundedHeight - 1)) {
                            tempLUT[lutIndex - 1][1] = index;
                        }
                    }
                    // break from the loop since it is found.
                    break;
                }
            }
        }
        // create final return lut, since it now has domain ID and start and end indexes.
        // only if the array is greater than 0 in size.
        if (lutIndex > 0) {
            domainLUT = new int[lutIndex][3];
            for (int index = 0; index < lutIndex; index++) {
                domainLUT[index][0] = domainIDs[index];
                domainLUT[index][1] = tempLUT[index][0];
                domainLUT[index][2] = tempLUT[index][1];
            }
        }
        // return the lut.
        return domainLUT;
    }

    /**
     * This method fills the scaled bounds of the write buffer with black pixels, and marks the image as not rendered.
     */
    protected void drawBlankImagePixels() {
        int[] pixelArray = getWriteDataArray();
        int pixelWidth = m_CanvasWidth;
        int halfWidth = m_ScaledBoundedWidth;
        for (int index_y = 0; index_y < m_ScaledBoundedHeight; index_y++) {
            // set the pixel index to the start of the current row.
            int pixelIndex = index_y * pixelWidth;
            for (int index_x = 0; index_x < halfWidth; index_x++) {
                pixelArray[pixelIndex + index_x] = ALPHA;
            }
        }
        // set the m_rendered instance variable member to false.
        m_IsImageRendered = false;
    }

    /**
     * This method initializes this Data Processor from the source.
     * @param removeDCOffset
     *     Flag used to indicate if the DC Offset should be removed.
     * @return boolean
     *     true = successfully initialized the member variables.
     */
    public boolean initializeFromSource(boolean removeDCOffset) {
        // Switches listening from any previous image to the source's current image. Returns false
        // and clears the image when source 0 is not a 5D image processor.
        boolean initialized = false;
        // stop any listening from the previous data object.
        stopImageListening();
        // get the first declared data processor source.
        DataProcessor dp0 = getSourceProcessor(0);
        if (dp0 instanceof FiveDImageDataProcessor) {
            // get the 5D Image.
            FiveDImage fiveDImage = ((FiveDImageDataProcessor) dp0).getDestinationImage();
            // set the 5D Image used.
            set5DImage(fiveDImage);
            // start listening from the image.
            startImageListening(fiveDImage);
            // successful.
            initialized = true;
        } else {
            // the source is not a 5D image data processor, so set the 5D image to null, since this is not a valid processor for the input data.
            set5DImage(null);
        }
        // return if successfully initialized.
        return initialized;
    }

    /**
     * This method re-initializes this Data Processor source.
     * The source must be reporting the same destination object that it was initially(Otherwise, you should call _initializeFromSource).
     * Although the source object destination object should be the same, the destination data type might have changed.
     * @return boolean
     *     true = successfully initialized the member variables.
     */
    public boolean reinitializeFromSource() {
        boolean initialized = false;
        // get the first declared data processor source.
        DataProcessor dp0 = getSourceProcessor(0);
        if (dp0 instanceof FiveDImageDataProcessor) {
            // set the 5D Image used.
            set5DImage(((FiveDImageDataProcessor) dp0).getDestinationImage());
            // successful.
            initialized = true;
        } else {
            // the source is not a 5D image data processor, so set the 5D image to null, since this is not a valid processor for the input data.
            set5DImage(null);
        }
        // return if successfully initialized.
        return initialized;
    }

    /**
     * Overloading the clone method, to support both shallow and deep cloning.
     * @return Object
     *     the cloned instance.
     */
    public Object clone() {
        // create the clone.
        Object clone = null;
        try {
            // preform shallow clone via Object's clone method.
            clone = super.clone();
            // perform deep clone.
            _deepClone(this, (FiveDImageBuffer) clone);
        } catch (Exception ex) {
            // print error
            Debug.warn(this, "clone() - Exception cloning data processor.", ex);
        }
        // return the clone.
        return clone;
    }

    /**
     * Overloading the clone method, to support both shallow and deep cloning with a changed width and height.
     * @param width
     *     The new canvas width.
     * @param height
     *     The new canvas height.
     * @return Object
     *     the cloned instance.
     */
    public Object clone(int width, int height) {
        // create the clone.
        Object clone = null;
        try {
            // preform shallow clone via Object's clone method.
            clone = super.clone();
            // set the new width and height for the clone.
            ((FiveDImageBuffer) clone).m_CanvasWidth = width;
            ((FiveDImageBuffer) clone).m_CanvasHeight = height;
            // perform deep clone.
            _deepClone(this, (FiveDImageBuffer) clone);
        } catch (Exception ex) {
            // print error
            Debug.warn(this, "clone() - Exception cloning data processor.", ex);
        }
        // return the clone.
        return clone;
    }

    /**
     * Private deep clone initialization method for the class.
     * @param ImageBufferSource
     *     The Image buffer source to be cloned.
     * @param ImageBufferClone
     *     The image buffer clone.
     */
    private void _deepClone(FiveDImageBuffer ImageBufferSource, FiveDImageBuffer ImageBufferClone) {
        try {
            // create the active colormap and initialize the colormap for the class.
            ImageBufferClone.m_ColorMap = new int[256];
            for (int index = 0; index < 256; index++) {
                ImageBufferClone.m_ColorMap[index] = ImageBufferSource.m_ColorMap[index];
            }
            // create the original-data bounds.
            ImageBufferClone.m_SrcDataBounds = new Rectangle();
            // create the 8 bit Lookup tables(LUTs) for each color channel.
            ImageBufferClone.m_RedLUT = new short[15][256];
            ImageBufferClone.m_GreenLUT = new short[15][256];
            ImageBufferClone.m_BlueLUT = new short[15][256];
            // create the back buffer arrays for the BufferedImages.
            ImageBufferClone.m_PixelBuffer = new int[3][];
            // create the array for the BufferedImage(Java2D images) buffer.
            ImageBufferClone.m_BufferedImage = new BufferedImage[3];
            // create the array for ImageBufferFrame objects, which hold the BufferedImage, as well as other image attributes for a rendered image.
            ImageBufferClone.m_ImageBufferFrame = new FiveDImageBufferFrame[3];
            ImageBufferClone.m_ImageBufferFrame[0] = new FiveDImageBufferFrame();
            ImageBufferClone.m_ImageBufferFrame[1] = new FiveDImageBufferFrame();
            ImageBufferClone.m_ImageBufferFrame[2] = new FiveDImageBufferFrame();
            ImageBufferClone.m_WriteBufferIndex = 0;
            // The clone starts with read index 1 and write index 0, so its first rotation skips
            // buffer 1.
            ImageBufferClone.m_ReadBufferIndex = 1;
            ImageBufferClone.m_CompletedWriteIndex = -1;
            // All three buffers are allocated whatever the triple-buffer flag, so the clone can
            // rotate through them if the copied flag is set.
            ImageBufferClone._allocateBuffer(0);
            ImageBufferClone._allocateBuffer(1);
            ImageBufferClone._allocateBuffer(2);
            // set the backbuffer as the destination object.
            ImageBufferClone.setDestinationDataObject(ImageBufferClone.m_BufferedImage[0]);
            // create the Pixel to data buffer(channel image) x and y lut arrays.
            ImageBufferClone.m_P2DLutX = new int[ImageBufferClone.m_CanvasWidth];
            ImageBufferClone.m_P2DLutY = new int[ImageBufferClone.m_CanvasHeight];
        } catch (Exception ex) {
            // print error
            Debug.warn(this, "clone() - Exception cloning data processor.", ex);
        }
    }

    /**
     * @return the m_CanvasWidth
     */
    public int getCanvasWidth() {
        // return the m_CanvasWidth value.
        return m_CanvasWidth;
    }

    /**
     * @return the m_CanvasHeight
     */
    public int getCanvasHeight() {
        // return the m_CanvasHeight value.
        return m_CanvasHeight;
    }

    /**
     * This define the different ways that the channel colors are blended.
     */
    public enum ColorBlendingMode {
        /**
         * KEEP_COLOR adds the channel colours as assigned and saturates. KEEP_INTENSITY first
         * scales components whose total over the channels exceeds 1.
         */
        COLORBLENDING_KEEP_COLOR, COLORBLENDING_KEEP_INTENSITY
    }
}
