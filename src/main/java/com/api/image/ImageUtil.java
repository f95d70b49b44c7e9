/*
 * Static helpers that build, convert, scale, save and analyse images with Java 2D and JAI. Array
 * wrappers turn raw sample arrays into single-band PlanarImages or BufferedImages. Rescale,
 * histogram and lookup helpers reduce wide sample ranges to 8-bit display data.
 * createThumbnailImage and downSampleImage read one decoded source row at a time from a FiveDImage
 * and sample it onto a small raster; the thumbnail path colours up to five channels through
 * per-channel display LUTs and the class-wide colour tables. convolve pads and thresholds an
 * integer image, sums a kernel over it on the shared thread pool and keeps peaks one pass at a
 * time, while countCells drives the shared cell-counting model and turns its segmentations into
 * points.
 */
package com.api.image;

import com.api.framework.applications.BaseApplication;
import com.api.framework.location.LocationUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.icsconnector.managers.CellCountingManager;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.analysis.MinMaxMean;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.formats.DeltaVisionConstants;
import com.api.image.formats.DeltaVisionImage;
import com.api.image.formats.FileFormat;
import com.api.image.formats.ScannerImage;
import com.api.image.formats.TiffImage;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.processing.PixelTransform;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.iwl.exception.UnsupportedImageFormatException;
import com.api.iwl.util.PerfUtil;
import com.api.scripting.IJyImage;
import com.api.tools.cellcounting.CellCountingModel;
import com.api.tools.cellcounting.ICellAcceptor;
import com.api.tools.cellcounting.Segmentation;
import com.api.ui.UIUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferFloat;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.media.jai.Histogram;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PixelAccessor;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;
import javax.media.jai.UnpackedImageData;

/**
 * ImageUtil class provides methods for manipulating images.
 */
public class ImageUtil {
	/**
	 * Shared by every convolve call, for both the padding pass and the summing passes. invokeAll
	 * on this pool blocks until every submitted band has finished, which is why convolve can read
	 * isrc and filtered directly after the call. A cached pool reuses idle threads and creates new
	 * ones when none are free, so four bands run side by side.
	 */
	private static ExecutorService m_ThreadPool = Executors.newCachedThreadPool();
    /**
     * Turns a signed byte read from a LUT into 0..255: (int)b & BYTE_MASK maps the byte -1 to 255
     * and -128 to 128, while 0..127 are unchanged.
     */
    private static final int BYTE_MASK = 0x000000FF;
    /**
     * Per-channel colour contribution tables used by createThumbnailImage. Row i, entry j holds
     * the red part of display level j (0..255) for the channel at position i. The fifteen rows
     * match the fifteen-slot channel inclusion array in the thumbnail code. Each thumbnail build
     * writes the rows it uses before reading them; the colormap branch rewrites row 0 from the
     * colour map instead.
     */
    private static short[][] s_RedLUT = new short[15][256];
    /**
     * Green counterpart of s_RedLUT, written and read at the same points in createThumbnailImage.
     */
    private static short[][] s_GreenLUT = new short[15][256];
    /**
     * Blue counterpart of s_RedLUT, written and read at the same points in createThumbnailImage.
     */
    private static short[][] s_BlueLUT = new short[15][256];
    /**
     * Clamps a summed display component to 255 by table lookup instead of a comparison. Entries
     * 0..255 hold their own index and every higher entry holds 255, so the index must stay within
     * 0..3839.
     */
    private static final int[] PIXEL_CLIPPER;

    static {
        int max = 256;
        // 3840 is 15 × 256. The table therefore covers any sum of up to fifteen channel
        // contributions of at most 255 each, because 15 × 255 = 3825. Example: two channels giving
        // red 200 and 150 sum to 350, and PIXEL_CLIPPER[350] is 255.
        PIXEL_CLIPPER = new int[3840];
        for (int index = 0; index < PIXEL_CLIPPER.length; index++) {
            PIXEL_CLIPPER[index] = (index < max) ? index : (max - 1);
        }
    }

    /**
     * Flag that names the choice between the incremental summing task ConvRunnable and
     * ConvRunnable_Full. convolve as written builds ConvRunnable tasks whatever its value.
     */
    private static final boolean USE_FULL_CONVOLUTION = false;

    /**
     * bytesToInt() method converts specified array of bytes into integer vale.
     * @param   red byte (for R)
     * @param   green byte (for G)
     * @param   blue byte (for B)
     */
    public static int bytesToInt(byte red, byte green, byte blue) {
        // A nonzero red byte is logged at info level with the text "bad". The value is still
        // packed and returned unchanged.
        if (red != 0) {
            Debug.info("bad");
        }
        // Each byte is masked with 0xFF before shifting, so a negative byte cannot sign-extend
        // into the higher fields. Example: red 0x01, green 0x80 (-128 as a byte) and blue 0x7F
        // pack to 0x01807F.
        return ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
    }

    /**
     * bytesToInt() method converts specified array of bytes into integer vale.
     * @param   byte array (RGB)
     */
    public static int bytesToInt(byte[] i24bit, int startIndex) {
        // Reads three consecutive bytes in R, G, B order starting at startIndex, so the array
        // needs at least startIndex + 3 entries.
        return bytesToInt(i24bit[startIndex], i24bit[startIndex + 1], i24bit[startIndex + 2]);
    }

    /**
     * Three-byte buffer that intToBytes returns. The same array goes to every caller and is
     * overwritten by the next call, so a caller that keeps the bytes must copy them first.
     */
    static byte[] result = new byte[3];

    /**
     * intToBytes() method converts integer value into array of bytes.
     * @param   number
     */
    public static synchronized byte[] intToBytes(int number) {
        // synchronized keeps the three writes of one call from interleaving with another call's
        // writes. Bits above 23 are dropped, so 0x12345678 yields 0x34, 0x56 and 0x78.
        result[0] = (byte) (0xFF & (number >> 16));
        result[1] = (byte) (0xFF & (number >> 8));
        result[2] = (byte) (0xFF & (number));
        return result;
    }

    /**
     * clamp() method clamps the specified value within specified range.
     * @param   value to be clamped
     * @param   low clipping boundary
     * @param   hi clipping boundary
     */
    public static int clamp(int value, int low, int hi) {
        // low is tested first. When low > hi, a value below low returns low and any other value
        // returns hi. Examples: clamp(300, 0, 255) returns 255 and clamp(-4, 0, 255) returns 0.
        return value < low ? low : value > hi ? hi : value;
    }

    /**
     * Averages a Vector of PlanarImages. Each image is multiplied by 1/n and the scaled images are
     * added by JAI's addcollection, so with three images each contributes a third of every sample.
     * A single image comes back unchanged, and a null or empty Vector yields null.
     */
    public static PlanarImage createBlendedColorImage(Vector images) throws Exception {
        PlanarImage image = null;
        if (images != null && images.size() > 0) {
            if (images.size() == 1) {
                image = (PlanarImage)images.elementAt(0);
            } else { // Build the blended images
                int numRaster = images.size();
                double scale = 1.0 / numRaster;
                // Three constants, one per band of an RGB image; multiplyconst gets the same 1/n
                // factor for each band.
                double[] scaleArray = new double[3];
                for (int i = 0; i < scaleArray.length; i++) {
                    scaleArray[i] = scale;
                }
                Vector vector = new Vector();
                WritableRaster raster = null;
                for (int i = 0; i < images.size(); i++) {
                    image = (PlanarImage)images.elementAt(i);
                    // Each source is rendered into a Raster through getAsBufferedImage and
                    // rewrapped with its own ColorModel as a BufferedImage before it becomes a JAI
                    // source.
                    raster = image.getAsBufferedImage().getRaster();
                    ColorModel cm = image.getColorModel();
                    BufferedImage bi =new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
                    ParameterBlock pb = new ParameterBlock();
                    pb.addSource(bi);
                    pb.add(scaleArray);
                    vector.addElement(JAI.create("multiplyconst", pb, null));
                }
                ParameterBlock params = new ParameterBlock();
                params.addSource(vector);
                // addcollection adds the scaled images sample by sample, so the images need the
                // same size and band layout.
                image = JAI.create("addcollection", params, null);
            }
        }
        return image;
    }

    /**
     * createByteBGRTypeImage() method builds a byte TYPE_3BYTE_BGR image from an array of pixels.
     * @param   i24bit byte array
     * @param   width
     * @param   height
     */
    public static BufferedImage createByteBGRTypeImage(byte[] i24bit, int width, int height) throws Exception {
        // make sure byte array width & height matches that of the image
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        // Copies i24bit.length bytes straight into the raster's interleaved buffer. The input must
        // therefore hold blue, green, red per pixel and no more than width × height × 3 bytes; a
        // longer array makes System.arraycopy throw.
        System.arraycopy(i24bit, 0, ((DataBufferByte)image.getRaster().getDataBuffer()).getData(), 0, i24bit.length);
        return image;
    }

    /**
     * createByteTypeImage() method builds a byte TYPE_BYTE image from an array of pixels.
     * @param   i8bit byte array
     * @param   width
     * @param   height
     */
    public static PlanarImage createByteTypeImage(byte[] i8bit, int width, int height) throws Exception {
        DataBuffer dataBuffer = null;
        // The DataBufferByte wraps i8bit with width × height elements, one byte per pixel in
        // row-major order.
        dataBuffer = new DataBufferByte(i8bit, width * height);
        // Banded single-band byte layout. setData writes the raster's samples into the tiled
        // image, which is then wrapped as a PlanarImage.
        SampleModel sampleModel = RasterFactory.createBandedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1);
        ColorModel colorModel = PlanarImage.createColorModel(sampleModel);
        WritableRaster writeableRaster = RasterFactory.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
        // Origin (0,0) and tile grid offset (0,0). The width and height here must match those used
        // for the DataBuffer length.
        TiledImage tiledImage = new TiledImage(0, 0, width, height, 0, 0, sampleModel, colorModel);
        tiledImage.setData(writeableRaster);
        return (PlanarImage.wrapRenderedImage(tiledImage));
    }

    /**
     * Returns a BGR image filled with one colour; the Graphics2D is disposed after the single
     * fill.
     */
    public static BufferedImage createEmptyBufferedImage(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics2D = (Graphics2D)image.getGraphics();
        graphics2D.setColor(color);
        graphics2D.fillRect(0, 0, width, height);
        graphics2D.dispose();
        return(image);
    }

    /**
     * createEmptyByteTypeImage() method builds an "empty" byte TYPE_BYTE image.
     * @param   width
     * @param   height
     */
    public static PlanarImage createEmptyByteTypeImage(int width, int height) throws Exception {
        DataBuffer dataBuffer = null;
        // One zero byte per pixel, so every sample of the result is 0. mergeRGBByteImage uses this
        // for a missing colour band.
        byte [] i8bit = new byte [width * height];
        for (int i = 0; i < i8bit.length; i++) {
            i8bit [i] = (byte)0;
        }
        dataBuffer = new DataBufferByte(i8bit, width * height);
        SampleModel sampleModel = RasterFactory.createBandedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1);
        ColorModel colorModel = PlanarImage.createColorModel(sampleModel);
        WritableRaster writeableRaster = RasterFactory.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
        TiledImage tiledImage = new TiledImage(0, 0, width, height, 0, 0, sampleModel, colorModel);
        tiledImage.setData(writeableRaster);
        return (PlanarImage.wrapRenderedImage(tiledImage));
    }

    /**
     * createFloatTypeImage() method builds a float TYPE_FLOAT image from an array of float.
     * @param   float array
     * @param   width
     * @param   height
     */
    public static PlanarImage createFloatTypeImage(float[] floats, int width, int height) throws Exception {
        // Same construction as createByteTypeImage, but with 32-bit float samples, one per pixel.
        DataBuffer dataBuffer = new DataBufferFloat(floats, width * height);
        SampleModel sampleModel = RasterFactory.createBandedSampleModel(DataBuffer.TYPE_FLOAT, width, height, 1);
        ColorModel colorModel = PlanarImage.createColorModel(sampleModel);
        WritableRaster writeableRaster = RasterFactory.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
        TiledImage tiledImage = new TiledImage(0, 0, width, height, 0, 0, sampleModel, colorModel);
        tiledImage.setData(writeableRaster);
        return (PlanarImage.wrapRenderedImage(tiledImage));
    }

    /**
     * createImage() method builds a FiveDImage instance.
     * @param   format
     */
    public static FiveDImage createImage(FileFormat format) throws FailedToAllocateMemoryException {
        // Returns null rather than throwing when the format cannot create an instance, and logs
        // the cause as a warning. Callers must check for null.
        FiveDImage image = null;
        try {
                image = format.createImageInstance();
        } catch(Exception e) {
                Debug.warn("createImage() - Exception creating FiveDImage object.", e);
        }
        return image;
    }

    /**
     * createLUTColorBar() method builds a colorbar from specified lut (lookup table).
     * @param    lut look-up table
     * @param    direction
     * @param    width
     * @param    height
     */
    public static BufferedImage createLUTColorBar(byte[][] lut, int direction, int outputWidth, int outputHeight) {
        // The bar is drawn at a fixed 1024 × 1024 and scaled to the requested size at the end.
        // Each of 256 LUT entries therefore gets a 4-pixel strip before scaling.
        int width = 1024;
        int height = 1024;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics2D = (Graphics2D)image.getGraphics();
        graphics2D.setColor(Color.WHITE);
        graphics2D.fillRect(0, 0, width, height);
        // Direction 0 paints 256 left-anchored rectangles, widest first. Each later fill covers
        // all but the last 4 pixels of the one before it. The first fill (width 1024) uses LUT
        // entry 255 and the last (width 4) uses entry 0, so entry 0 ends at the left edge and
        // entry 255 at the right.
        if (direction == 0) { // increase from right to left
            float step = (width / 256.0f);
            float value = 0;
            float stepSize = 0;
            for (int i = 0; i < lut[0].length; i++) {
                stepSize = i * step;
                value = width - stepSize;
                // lutIndex walks from the last LUT entry down to 0 as the rectangle narrows. For a
                // 256-entry LUT, i = 10 gives index 245 and a width of 1024 − 40 = 984.
                int lutIndex = lut[0].length - i - 1;
                // Masking turns the signed LUT byte into 0..255 for the Color constructor, so the
                // byte -1 becomes full intensity.
                int red = (int)(lut[0][lutIndex]) & BYTE_MASK;
                int green = (int)(lut[1][lutIndex]) & BYTE_MASK;
                int blue = (int)(lut[2][lutIndex]) & BYTE_MASK;
                graphics2D.setColor(new Color(red, green, blue));
                graphics2D.fillRect(0, 0, (int)value, height);
            }
        } else if (direction == 1) { // top-down
            float step = (height / 256.0f);
            float value = 0;
            float stepSize = 0;
            for (int i = 0; i < lut[0].length; i++) {
                stepSize = i * step;
                value = height - stepSize;
                int red = (int)(lut[0][i]) & BYTE_MASK;
                int green = (int)(lut[1][i]) & BYTE_MASK;
                int blue = (int)(lut[2][i]) & BYTE_MASK;
                graphics2D.setColor(new Color(red, green, blue));
                graphics2D.fillRect(0, 0, width, (int)value);
            }
        }
        graphics2D.dispose();
        // Bilinear JAI scale from the 1024 square to outputWidth × outputHeight. For example, a
        // 256 × 20 output uses xScale 0.25 and yScale about 0.0195.
        Interpolation interpolation = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
        float xScale = (float)outputWidth / image.getWidth();
        float yScale = (float)outputHeight / image.getHeight();
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(image);
        pb.add(xScale);
        pb.add(yScale);
        // Zero translation in x and y; these two floats follow the scale factors in the JAI scale
        // parameter order.
        pb.add(0.0F);
        pb.add(0.0F);
        pb.add(interpolation);
        PlanarImage pi = JAI.create("scale", pb);
        return pi.getAsBufferedImage();
    }

    /**
     * createThumbnailBufferedImage() method builds a short TYPE_USHORT_GRAY BufferedImage from an array of bytes.
     * @param   i16bit byte array
     * @param   width
     * @param   height
     */
    public static BufferedImage createThumbnailBufferedImage(short[] i16bit, int width, int height) throws Exception {
        // make sure byte array width and height matches that of the image
        BufferedImage image = createThumbnailBufferedImage(width, height);
        // Copies raw 16-bit samples into the unsigned-short grey buffer; i16bit must hold no more
        // than width × height values.
        System.arraycopy(i16bit, 0, ((DataBufferUShort)image.getRaster().getDataBuffer()).getData(), 0, i16bit.length);
        return image;
    }

    public static BufferedImage createThumbnailBufferedImage(int width, int height) {
        // Single-band 16-bit grey image with all samples 0. createThumbnailImage and
        // downSampleImage use it as their grey output raster.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
        return(image);
    }

    /**
     * createThumbnailImage() method creates a thumbnail image for a 5D image format.
     * @param image A 5D image object
     */
    public static BufferedImage createThumbnailImage(FiveDImage image, int preferredWidth, int preferredHeight,
            int adjustThumbnailSizeOption, ScalingProcessingAttributes[] scalingProcessingAttribs) {
        //performance optimization variables
        BufferedImage thumbnailImage = null;
        // Builds an RGB or 16-bit grey thumbnail from the middle z-section. For each thumbnail row
        // it decodes one full source row per included channel into channelRows and samples a
        // column per thumbnail pixel. It maps the sample through that channel's display LUT to a
        // 0..255 level, adds the channels' coloured contributions from the shared tables and clips
        // each sum to 255. An exception is logged, and whatever thumbnailImage holds at that
        // point, possibly null, is returned.
        byte[][] channelRows;
        Raster thumbnailImageRaster;

        // image processing variables use for non-colormap photometric interpretations
        int thumbnailWidth, thumbnailHeight;
        PixelTransform[] pixelTransform;
        float[][] lut;
        // Set only when the image is a DeltaVisionImage. It then supplies channel labels for
        // exclusion and, for extended-channel files, per-channel display defaults.
        DeltaVisionImage deltaVisionImage = null;
        boolean useExtendedChannelSupport = false;
        try {
            // Holds the caller's multi-file setting so it can be restored after the rows are read.
            boolean multiFileSupported = false;

            // use to prevent thumbnail handling for mult-file images
            if (image instanceof TiffImage) {
                // Multi-file reading is switched off while the thumbnail rows are read.
                multiFileSupported = ((TiffImage)image).isMultiFileImagesSupported();
                ((TiffImage)image).setMultiFileImagesSupported(false);
            }

            // get the decoder instance
            IDecoder iDecoder = image.getDecoder();

            // get extended channel support data for display scaling attributes
            if (image instanceof DeltaVisionImage) {
                deltaVisionImage = (DeltaVisionImage)image;
                // Only the extended-channel image type takes display min, max and gamma defaults
                // from the file. Other DeltaVision types fall back to the file channel min/max and
                // gamma 1.
                if (deltaVisionImage.getImageType() == DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_EXTENDED_CHANNEL_SUPPORT) {
                    useExtendedChannelSupport = true;
                }
            }

            // default image parameters
            int nx = image.getImageWidth();
            int ny = image.getImageHeight();
            int nc = image.getNumChannels();
            int numValidChannels = nc;
            // Middle z-section by truncation: 7 sections give index 3, 8 give index 4 and a single
            // section gives 0.
            int zSection = (int)(image.getNumZSections() / 2.0);
            int destinationDataType = image.getDestinationDataType();
            // Bytes per decoded sample; each channel row buffer is nx times this size.
            int destinationDataTypeByteSize = image.getDestinationDataTypeByteSize();
            InterfaceByteArrayIO byteArrayIO = image.getByteArrayIOObject();
            FiveDImageConstants.ImagePhotometricInterp imagePhotometricInterp = image.getPhotometricInterpretation();
            // When zero is white, every packed component is XORed with 0xFF below, so 0 becomes
            // 255 and 40 becomes 215.
            boolean isWhiteZero = image.isZeroWhite();

            // default loop start values
            int startJ = 0;
            int startI = 0;
            int[] pixelClipper = PIXEL_CLIPPER;
            // The three increments stay 0, so the decoder calls below receive absY unchanged in
            // both row-related positions and time index 0.
            int incrementT = 0;
            int incrementZ = 0;
            int incrementC = 0;

            //modify loop start & increment values based on data storage format
            int dv_hazyStartJ = 0;
            // absY = dv_hazyIncrementJ × (dv_hazyStartJ − sourceRow). With these defaults that is
            // −(0 − r) = r. For inverted data (start ny − 1, increment 1) it is ny − 1 − r, so
            // with ny = 512 source row 10 reads file row 501.
            int dv_hazyIncrementJ = -1;
            if (image.isDataInverted()) {
                dv_hazyStartJ = (ny - 1);
                dv_hazyIncrementJ = 1;
            }

            // determine thumbnail image pixel size
            Dimension requiredThumbnailSize = UIUtility.calculateThumbnailSize(nx, ny, preferredWidth, preferredHeight, adjustThumbnailSizeOption);
            thumbnailWidth = requiredThumbnailSize.width;
            thumbnailHeight = requiredThumbnailSize.height;
            // Fifteen slots, matching the fifteen rows of the shared colour tables. An image
            // reporting more than fifteen channels throws here, and the catch then returns null.
            boolean[] includedChannels = new boolean[15];
            for (int i = 0; i < nc; i++) {
                includedChannels[i] = true;
            }
            if (deltaVisionImage != null) { // then look for hiden label prefix "-" in the channel labels
                for (int i = 0; i < nc; i++) {
                    String channelLabel = deltaVisionImage.getChannelLabel(i);
                    try {
                        // A label that parses as a negative integer, such as "-2", excludes its
                        // channel. A non-numeric label throws NumberFormatException, which is
                        // ignored, so that channel stays included.
                        int weightFactor = Integer.parseInt(channelLabel);
                        if (weightFactor < 0) { // then skip the channel weight factor image is negative
                            includedChannels[i] = false;
                            numValidChannels--;
                        }
                    } catch (Exception exception) {
                        // ignore
                    }
                }
            }
            // If every channel was excluded, or the image reports none, channel 0 is drawn on its
            // own so the thumbnail is never built from zero channels.
            if (numValidChannels < 1) {
                numValidChannels = 1;
                includedChannels[0] = true; // include channel zero
            }
            // Compacts the flags into file channel numbers: flags true, false, true give {0, 2}.
            // Position i in this array selects lut[i], pixelTransform[i] and colour-table row i,
            // while the stored value is the decoder's channel number.
            int[] includedChannelIndex = new int[numValidChannels];
            for (int index = 0, i = 0; i < nc; i++) {
                if (includedChannels[i]) {
                    includedChannelIndex[index++] = i;
                }
            }

            // build thumbnail image
            thumbnailImage = createThumbnailBufferedImage(thumbnailWidth, thumbnailHeight);
            // RGB destination for the colouring paths. It replaces the grey image at the end only
            // if some pixel was written to intData.
            BufferedImage intImage = new BufferedImage(thumbnailWidth, thumbnailHeight, BufferedImage.TYPE_INT_RGB);
            thumbnailImageRaster = thumbnailImage.getRaster();
            // Packed 0xRRGGBB ints, written in row-major order through the running index.
            int[] intData = ((DataBufferInt)intImage.getRaster().getDataBuffer()).getData();

            // Local aliases of the class-wide tables; writes below change the static arrays
            // themselves.
            short[][] redComponent = s_RedLUT;
            short[][] greenComponent = s_GreenLUT;
            short[][] blueComponent = s_BlueLUT;

            // One display colour per file channel, indexed by channel number rather than by
            // position in includedChannelIndex.
            Color[] aryChannelToRgb = image.getAssignedChannleColorArray();
            float[] rgb = new float[3];

            pixelTransform = new PixelTransform[numValidChannels];
            // One display LUT per position in includedChannelIndex.
            lut = new float[numValidChannels][];

            // initialize the channel rows
            channelRows = new byte[numValidChannels][nx * destinationDataTypeByteSize];
            // Running write position in intData. At the end, a value above 0 shows that the RGB
            // image was filled.
            int index = 0;
            // One factor for both axes keeps the aspect ratio. Taking the smaller ratio guarantees
            // i × scaleX < nx and j × scaleY < ny. Example: a 1024 × 512 source and a 128 × 64
            // thumbnail give scale 8, so thumbnail column 127 samples source column 1016.
            float scaleX = Math.min((float)nx / (float)thumbnailWidth, (float)ny / (float)thumbnailHeight);
            float scaleY = scaleX;

            // Non-colormap data uses per-channel display LUTs plus colour tables. Colormap data,
            // in the else branch, indexes a fixed colour map with the raw sample instead.
            if (imagePhotometricInterp != FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_COLORMAP) {
                // build the color component look up tables, then get display scaling attributes & calculate lut for each valid channel
                for (int i = 0; i < numValidChannels; i++) {
                    int channelIndex = includedChannelIndex[i];

                    // get thumbnail component display color
                    aryChannelToRgb[channelIndex].getRGBColorComponents(rgb);
                    float red = rgb[0];
                    float green = rgb[1];
                    float blue = rgb[2];
                    // Row i scales the channel colour by each level. Colour (1.0, 0.5, 0.0) at
                    // level 200 gives red 200, green 100 and blue 0, so a single channel never
                    // exceeds 255 per component.
                    for (int j = 0; j < 256; j++) {
                        redComponent[i][j] = (short)(red * j);
                        greenComponent[i][j] = (short)(green * j);
                        blueComponent[i][j] = (short)(blue * j);
                    }
                    // set the thumbnail display scaling attributes
                    pixelTransform[i] = new PixelTransform();
                    // NaN marks an unset value. Each unset min, max or gamma is filled from the
                    // file or from extended-channel defaults and written back into
                    // scalingProcessingAttribs, so the caller's array ends up holding the values
                    // actually used.
                    float minDataTransDisplay = Float.NaN;
                    float maxDataTransDisplay = Float.NaN;
                    float displayGamma = Float.NaN;
                    if (scalingProcessingAttribs != null) {
                        // scalingProcessingAttribs is indexed by file channel number, so it must
                        // have an entry for the highest included channel.
                        minDataTransDisplay = scalingProcessingAttribs[channelIndex].getDisplayMin();
                        maxDataTransDisplay = scalingProcessingAttribs[channelIndex].getDisplayMax();
                        displayGamma = scalingProcessingAttribs[channelIndex].getDisplayGamma();
                    }
                    // Fallback order for the minimum: the caller's attribute, then the
                    // extended-channel display min for extended-channel DeltaVision files, else
                    // the file's channel minimum. The maximum below follows the same order.
                    if (Float.isNaN(minDataTransDisplay)) {
                        if (useExtendedChannelSupport) {
                            minDataTransDisplay = deltaVisionImage.getExtendedChannelDisplayMin(channelIndex);
                        } else {
                            minDataTransDisplay = image.getFileChannelMinValue(channelIndex);
                        }
                        if (scalingProcessingAttribs != null) {
                            scalingProcessingAttribs[channelIndex].setDisplayMin(minDataTransDisplay);
                        }
                    }
                    if (Float.isNaN(maxDataTransDisplay)) {
                        if (useExtendedChannelSupport) {
                            maxDataTransDisplay = deltaVisionImage.getExtendedChannelDisplayMax(channelIndex);
                        } else {
                            maxDataTransDisplay = image.getFileChannelMaxValue(channelIndex);
                        }
                        if (scalingProcessingAttribs != null) {
                            scalingProcessingAttribs[channelIndex].setDisplayMax(maxDataTransDisplay);
                        }
                    }
                    if (Float.isNaN(displayGamma)) {
                        if (useExtendedChannelSupport) {
                            displayGamma = deltaVisionImage.getExtendedChannelDisplayGamma(channelIndex);
                        } else {
                            // Gamma 1 applies when neither an attribute nor an extended-channel
                            // value supplies one.
                            displayGamma = 1.0f;
                        }
                        if (scalingProcessingAttribs != null) {
                            scalingProcessingAttribs[channelIndex].setDisplayGamma(displayGamma);
                        }
                    }
                    // calculate the photometric display scaling lut
                    pixelTransform[i].setTransformAttributes(destinationDataType, DataProcessor.DATATYPE_UBYTE, minDataTransDisplay,
                        maxDataTransDisplay, minDataTransDisplay, maxDataTransDisplay, displayGamma,
                        PixelTransform.TransformMethod.TRANSFORM_METHOD_DATA_MINMAX);
                    // The LUT maps raw sample values to 0..255 display levels. Integer sample
                    // types index it directly, negative signed samples as 0. Float data instead
                    // goes through transformDisplayScaledPixel and is masked to 8 bits.
                    pixelTransform[i].calculateDisplayScalingLUT();
                    // lut[i] belongs to position i, which matches colour-table row i and
                    // pixelTransform[i].
                    lut[i] = pixelTransform[i].getLUT();
                }

                // retrieve & transform the pixel data
                switch (numValidChannels) {
                    case 1:
                        // The sample type sets how a column is found in the decoded row: bytes at
                        // offset column, 16-bit samples at 2 × column, floats at 4 × column.
                        switch (destinationDataType) {
                            // Signed bytes are read with readByte; negative ones are clamped to
                            // LUT entry 0.
                            case DataProcessor.DATATYPE_SBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        // This loop samples at pixel centres, ((j + 0.5) × scale),
                                        // where the other signed-byte loop samples at pixel
                                        // starts. With scale 4, thumbnail row 0 reads source row 2
                                        // here and row 0 there.
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)((j + 0.5) * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        int lutIndex, displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // Negative signed bytes are raised to 0 before the LUT
                                            // lookup so the array index stays valid.
                                            lutIndex = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)((i + 0.5)
                                                * scaleX), channelRows[0]))]);
                                            displayRed = redComponent[0][lutIndex];
                                            displayGreen = greenComponent[0][lutIndex];
                                            displayBlue = blueComponent[0][lutIndex];
                                            // Each clipped component is inverted by XOR 0xFF for
                                            // zero-is-white display, so a level of 255 becomes 0.
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    // Normal polarity samples at the pixel start, (int)(j ×
                                    // scaleY), like most loops below.
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        int aryPixels1D = 0;
                                        int lutIndex, displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[0]))]);
                                            displayRed = redComponent[0][lutIndex]; // intensityDataType = byte (X1)
                                            displayGreen = greenComponent[0][lutIndex];
                                            displayBlue = blueComponent[0][lutIndex];
                                            // Normal polarity packs the clipped components as
                                            // 0xRRGGBB. With one channel the sums stay within 255,
                                            // so the clipper here returns the value unchanged.
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8) | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_UBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        int lutIndex, displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // Unsigned bytes are 0..255, so they index the LUT
                                            // without clamping.
                                            lutIndex = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            displayRed = redComponent[0][lutIndex]; // intensityDataType = unsigned byte (X2)
                                            displayGreen = greenComponent[0][lutIndex];
                                            displayBlue = blueComponent[0][lutIndex];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        int aryPixels1D = 0;
                                        int lutIndex, displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            displayRed = redComponent[0][lutIndex]; // intensityDataType = unsigned byte (X2)
                                            displayGreen = greenComponent[0][lutIndex];
                                            displayBlue = blueComponent[0][lutIndex];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_SSHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        int lutIndex, displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // Signed 16-bit samples sit at byte offset 2 × column
                                            // (shift by 1), and negative samples are clamped to
                                            // LUT entry 0. Example: column 37 reads bytes 74 and
                                            // 75.
                                            lutIndex = (int)(lut[0][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]))]);
                                            displayRed = redComponent[0][lutIndex]; // intensityDataType = signed short (X3)
                                            displayGreen = greenComponent[0][lutIndex];
                                            displayBlue = blueComponent[0][lutIndex];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        int aryPixels1D = 0;
                                        int lutIndex, displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // Same clamp as Math.max(0, …) in the other
                                            // signed-short loops, written as an explicit test.
                                            short value = byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]);
                                            if (value < 0) { // clamp negative values to zero
                                                value = 0;
                                            }
                                            lutIndex = (int)(lut[0][value]);
                                            displayRed = redComponent[0][lutIndex]; // intensityDataType = signed short (X3)
                                            displayGreen = greenComponent[0][lutIndex];
                                            displayBlue = blueComponent[0][lutIndex];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            // With one channel, zero-is-white unsigned shorts are coloured through
                            // the LUT into intData, while normal polarity copies raw values into
                            // the grey raster.
                            case DataProcessor.DATATYPE_USHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        int lutIndex, displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // Unsigned 16-bit values 0..65535 index the LUT
                                            // directly, so the LUT must hold an entry for every
                                            // sample value the data can contain.
                                            lutIndex = (int)(lut[0][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0])]);
                                            displayRed = redComponent[0][lutIndex]; // intensityDataType = unsigned short (X4)
                                            displayGreen = greenComponent[0][lutIndex];
                                            displayBlue = blueComponent[0][lutIndex];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    // copy the unsigned short samples directly into the thumbnail raster
                                    short[] displayData = ((DataBufferUShort)thumbnailImageRaster.getDataBuffer()).getData();
                                    int pixelValue;
                                    int indexDisplayData = 0;
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)((j + 0.5) * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // The raw sample is stored as a short, and the grey
                                            // raster reads it back as unsigned, so 40000 stays
                                            // 40000. No LUT is applied and intData is untouched,
                                            // leaving index at 0.
                                            pixelValue = byteArrayIO.readUShort(((int)((i + 0.5) * scaleX)) << 1, channelRows[0]);
                                            displayData[indexDisplayData++] = (short)pixelValue;
                                        }
                                    }
                                }
                                break;
                            // Float samples cannot index an array, so each pixel goes through
                            // pixelTransform directly instead of the precomputed LUT.
                            case DataProcessor.DATATYPE_FLOAT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        int lutIndex, displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // Float samples sit at byte offset 4 × column (shift
                                            // by 2). The transformed value is cast to int and
                                            // masked to its low 8 bits.
                                            lutIndex = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[0]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex];
                                            displayGreen = greenComponent[0][lutIndex];
                                            displayBlue = blueComponent[0][lutIndex];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        int aryPixels1D = 0;
                                        int lutIndex, displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2, channelRows[0]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex];
                                            displayGreen = greenComponent[0][lutIndex];
                                            displayBlue = blueComponent[0][lutIndex];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        // Two channels: each pixel adds the coloured contributions of both LUT
                        // levels and then clips each component.
                        switch (destinationDataType) {
                            case DataProcessor.DATATYPE_SBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        // Both channel rows are decoded before the pixel loop, so
                                        // each thumbnail pixel combines the same source pixel from
                                        // both channels.
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // Both channels are sampled at the same source column,
                                            // and each has its own LUT.
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[1]))]);
                                            // intensityDataType = byte (X1)
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            // Two-channel sums can exceed 255. Red contributions
                                            // 200 and 150 give 350, which PIXEL_CLIPPER turns into
                                            // 255 and the inversion then turns into 0.
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[1]))]);
                                            // Example: channel 0 coloured red at level 180 plus
                                            // channel 1 coloured green at level 90 give (180, 90,
                                            // 0); the colours do not overlap, so nothing is
                                            // clipped.
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_UBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUByte((int)(i * scaleX), channelRows[1])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUByte((int)(i * scaleX), channelRows[1])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            // Two signed-short channels follow the single-channel rules: offset 2
                            // × column and negatives clamped to entry 0 before each channel's LUT.
                            case DataProcessor.DATATYPE_SSHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // Each channel's sample passes its own Math.max clamp
                                            // before the lookup.
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[1]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[1]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            // Unlike the single-channel case, two unsigned-short channels are
                            // coloured into intData in both polarities.
                            case DataProcessor.DATATYPE_USHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[1])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[1])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            // Each channel uses its own PixelTransform, so two float channels can
                            // have different display windows and gammas.
                            case DataProcessor.DATATYPE_FLOAT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            // The transformed float is truncated to int and then
                                            // masked, so only its low 8 bits pick the colour
                                            // level.
                                            lutIndex0 = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[0]))) & 0xFF;
                                            lutIndex1 = ((int)pixelTransform[1].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[1]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[0]))) & 0xFF;
                                            lutIndex1 = ((int)pixelTransform[1].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[1]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // Three channels: the contributions of all three are summed per component.
                        // Full red, green and blue channels at level 255 pack to 0xFFFFFF.
                        switch (destinationDataType) {
                            case DataProcessor.DATATYPE_SBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[2]))]);
                                            // A three-channel sum can reach 765 per component, and
                                            // PIXEL_CLIPPER folds anything above 255 to 255.
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[2]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_UBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUByte((int)(i * scaleX), channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUByte((int)(i * scaleX), channelRows[2])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUByte((int)(i * scaleX), channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUByte((int)(i * scaleX), channelRows[2])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_SSHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[2]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[2]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_USHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[2])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[2])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_FLOAT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[0]))) & 0xFF;
                                            lutIndex1 = ((int)pixelTransform[1].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[1]))) & 0xFF;
                                            lutIndex2 = ((int)pixelTransform[2].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[2]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[0]))) & 0xFF;
                                            lutIndex1 = ((int)pixelTransform[1].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[1]))) & 0xFF;
                                            lutIndex2 = ((int)pixelTransform[2].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[2]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 4:
                        // Four channels: the same pattern with a fourth colour row and LUT.
                        switch (destinationDataType) {
                            case DataProcessor.DATATYPE_SBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[2]))]);
                                            lutIndex3 = (int)(lut[3][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[3]))]);
                                            // Four contributions of up to 255 each give at most
                                            // 1020 per component, well inside the 3840-entry
                                            // clipper.
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[2]))]);
                                            lutIndex3 = (int)(lut[3][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[3]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_UBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUByte((int)(i * scaleX), channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUByte((int)(i * scaleX), channelRows[2])]);
                                            lutIndex3 = (int)(lut[3][byteArrayIO.readUByte((int)(i * scaleX), channelRows[3])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUByte((int)(i * scaleX), channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUByte((int)(i * scaleX), channelRows[2])]);
                                            lutIndex3 = (int)(lut[3][byteArrayIO.readUByte((int)(i * scaleX), channelRows[3])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_SSHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[2]))]);
                                            lutIndex3 = (int)(lut[3][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[3]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[2]))]);
                                            lutIndex3 = (int)(lut[3][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[3]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_USHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[2])]);
                                            lutIndex3 = (int)(lut[3][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[3])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[2])]);
                                            lutIndex3 = (int)(lut[3][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[3])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_FLOAT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[0]))) & 0xFF;
                                            lutIndex1 = ((int)pixelTransform[1].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[1]))) & 0xFF;
                                            lutIndex2 = ((int)pixelTransform[2].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[2]))) & 0xFF;
                                            lutIndex3 = ((int)pixelTransform[3].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[3]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(includedChannelIndex[0], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[0]);
                                        iDecoder.readPixelData(includedChannelIndex[1], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[1]);
                                        iDecoder.readPixelData(includedChannelIndex[2], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[2]);
                                        iDecoder.readPixelData(includedChannelIndex[3], zSection, incrementT, incrementZ + absY, incrementC + absY,
                                            channelRows[3]);
                                        int aryPixels1D = 0;
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[0]))) & 0xFF;
                                            lutIndex1 = ((int)pixelTransform[1].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[1]))) & 0xFF;
                                            lutIndex2 = ((int)pixelTransform[2].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[2]))) & 0xFF;
                                            lutIndex3 = ((int)pixelTransform[3].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[3]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        // Five channels: the last handled count; rows for all five are decoded per
                        // thumbnail row.
                        switch (destinationDataType) {
                            case DataProcessor.DATATYPE_SBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        // In this block the decoder channel numbers 0 to 4 are
                                        // passed as literals, while LUTs and colour rows follow
                                        // positions 0 to 4.
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[2]))]);
                                            lutIndex3 = (int)(lut[3][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[3]))]);
                                            lutIndex4 = (int)(lut[4][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[4]))]);
                                            // Five contributions reach at most 1275 per component
                                            // before clipping.
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int aryPixels1D = 0;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[2]))]);
                                            lutIndex3 = (int)(lut[3][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[3]))]);
                                            lutIndex4 = (int)(lut[4][Math.max(0, byteArrayIO.readByte((int)(i * scaleX), channelRows[4]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_UBYTE:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUByte((int)(i * scaleX), channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUByte((int)(i * scaleX), channelRows[2])]);
                                            lutIndex3 = (int)(lut[3][byteArrayIO.readUByte((int)(i * scaleX), channelRows[3])]);
                                            lutIndex4 = (int)(lut[4][byteArrayIO.readUByte((int)(i * scaleX), channelRows[4])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int aryPixels1D = 0;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUByte((int)(i * scaleX), channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUByte((int)(i * scaleX), channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUByte((int)(i * scaleX), channelRows[2])]);
                                            lutIndex3 = (int)(lut[3][byteArrayIO.readUByte((int)(i * scaleX), channelRows[3])]);
                                            lutIndex4 = (int)(lut[4][byteArrayIO.readUByte((int)(i * scaleX), channelRows[4])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_SSHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[2]))]);
                                            lutIndex3 = (int)(lut[3][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[3]))]);
                                            lutIndex4 = (int)(lut[4][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[4]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int aryPixels1D = 0;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]))]);
                                            lutIndex1 = (int)(lut[1][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[1]))]);
                                            lutIndex2 = (int)(lut[2][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[2]))]);
                                            lutIndex3 = (int)(lut[3][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[3]))]);
                                            lutIndex4 = (int)(lut[4][Math.max(0, byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[4]))]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_USHORT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[2])]);
                                            lutIndex3 = (int)(lut[3][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[3])]);
                                            lutIndex4 = (int)(lut[4][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[4])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int aryPixels1D = 0;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = (int)(lut[0][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0])]);
                                            lutIndex1 = (int)(lut[1][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[1])]);
                                            lutIndex2 = (int)(lut[2][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[2])]);
                                            lutIndex3 = (int)(lut[3][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[3])]);
                                            lutIndex4 = (int)(lut[4][byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[4])]);
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            case DataProcessor.DATATYPE_FLOAT:
                                if (isWhiteZero) {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int aryPixels1D = 0;
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[0]))) & 0xFF;
                                            lutIndex1 = ((int)pixelTransform[1].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[1]))) & 0xFF;
                                            lutIndex2 = ((int)pixelTransform[2].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[2]))) & 0xFF;
                                            lutIndex3 = ((int)pixelTransform[3].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[3]))) & 0xFF;
                                            lutIndex4 = ((int)pixelTransform[4].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[4]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                                | (pixelClipper[displayBlue] ^ 0xFF);
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                } else {
                                    for (int j = startJ; j < thumbnailHeight; j++) {
                                        int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                        iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                        iDecoder.readPixelData(1, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[1]);
                                        iDecoder.readPixelData(2, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[2]);
                                        iDecoder.readPixelData(3, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[3]);
                                        iDecoder.readPixelData(4, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[4]);
                                        int lutIndex0;
                                        int lutIndex1;
                                        int lutIndex2;
                                        int lutIndex3;
                                        int lutIndex4;
                                        int aryPixels1D = 0;
                                        int displayRed, displayGreen, displayBlue;
                                        for (int i = startI; i < thumbnailWidth; i++) {
                                            lutIndex0 = ((int)pixelTransform[0].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[0]))) & 0xFF;
                                            lutIndex1 = ((int)pixelTransform[1].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[1]))) & 0xFF;
                                            lutIndex2 = ((int)pixelTransform[2].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[2]))) & 0xFF;
                                            lutIndex3 = ((int)pixelTransform[3].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[3]))) & 0xFF;
                                            lutIndex4 = ((int)pixelTransform[4].transformDisplayScaledPixel(byteArrayIO.readFloat(((int)(i * scaleX)) << 2,
                                                channelRows[4]))) & 0xFF;
                                            displayRed = redComponent[0][lutIndex0] + redComponent[1][lutIndex1] + redComponent[2][lutIndex2] + redComponent[3][lutIndex3]
                                                + redComponent[4][lutIndex4];
                                            displayGreen = greenComponent[0][lutIndex0] + greenComponent[1][lutIndex1] + greenComponent[2][lutIndex2]
                                                + greenComponent[3][lutIndex3] + greenComponent[4][lutIndex4];
                                            displayBlue = blueComponent[0][lutIndex0] + blueComponent[1][lutIndex1] + blueComponent[2][lutIndex2] + blueComponent[3][lutIndex3]
                                                + blueComponent[4][lutIndex4];
                                            aryPixels1D = ((pixelClipper[displayRed]) << 16) | ((pixelClipper[displayGreen]) << 8)
                                                | ((pixelClipper[displayBlue]));
                                            intData[index++] = aryPixels1D;
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // Six or more included channels match no case, so no RGB pixels are written
                    // and the blank grey thumbnail is returned.
                    default:
                        break;
                }
            } else { // PHOTOMETRIC_INTERP_COLORMAP
                // Colour-map entries are packed 0xRRGGBB. The loop below splits the first 256 of
                // them into row 0 of the shared tables, so the sample value picks the colour with
                // no display LUT.
                int defaultColorMap[] = image.getDefaultColorMap();
                // Only row 0 is rewritten, because colour-map images are drawn from decoder
                // channel 0 alone.
                for (int i = 0; i < 256; i++) { // initialize LUT from the default color map
                    redComponent[0][i] = (short)((defaultColorMap[i] >> 16) & 0x000000FF);
                    greenComponent[0][i] = (short)((defaultColorMap[i] >> 8) & 0x000000FF);
                    blueComponent[0][i] = (short)(defaultColorMap[i] & 0x000000FF);
                }
                int lutIndex, displayRed, displayGreen, displayBlue;
                // The colour-map path has no float case, so a float colour-map image leaves
                // intData empty.
                switch (destinationDataType) {
                    case DataProcessor.DATATYPE_SBYTE:
                        if (isWhiteZero) {
                            for (int j = startJ; j < thumbnailHeight; j++) {
                                int aryPixels1D = 0;
                                int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                // Channel 0 is read directly; channel labels and exclusions play
                                // no part here.
                                iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                for (int i = startI; i < thumbnailWidth; i++) {
                                    // The signed byte sample is used directly as the colour index.
                                    lutIndex = byteArrayIO.readByte((int)(i * scaleX), channelRows[0]);
                                    displayRed = redComponent[0][lutIndex];
                                    displayGreen = greenComponent[0][lutIndex];
                                    displayBlue = blueComponent[0][lutIndex];
                                    aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                        | (pixelClipper[displayBlue] ^ 0xFF);
                                    intData[index++] = aryPixels1D;
                                }
                            }
                        } else {
                            for (int j = startJ; j < thumbnailHeight; j++) {
                                int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                for (int i = startI; i < thumbnailWidth; i++) {
                                    lutIndex = byteArrayIO.readByte((int)(i * scaleX), channelRows[0]);
                                    displayRed = redComponent[0][lutIndex];
                                    displayGreen = greenComponent[0][lutIndex];
                                    displayBlue = blueComponent[0][lutIndex];
                                    // Normal polarity masks with 0xFF instead of the clipper,
                                    // since colour-map components are already 0..255.
                                    intData[index++] = ((displayRed & 0xFF) << 16) | ((displayGreen & 0xFF) << 8) | (displayBlue & 0xFF);
                                }
                            }
                        }
                        break;
                    case DataProcessor.DATATYPE_UBYTE:
                        if (isWhiteZero) {
                            for (int j = startJ; j < thumbnailHeight; j++) {
                                int aryPixels1D = 0;
                                int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                for (int i = startI; i < thumbnailWidth; i++) {
                                    lutIndex = byteArrayIO.readUByte((int)(i * scaleX), channelRows[0]);
                                    displayRed = redComponent[0][lutIndex];
                                    displayGreen = greenComponent[0][lutIndex];
                                    displayBlue = blueComponent[0][lutIndex];
                                    aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                        | (pixelClipper[displayBlue] ^ 0xFF);
                                    intData[index++] = aryPixels1D;
                                }
                            }
                        } else {
                            for (int j = startJ; j < thumbnailHeight; j++) {
                                int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                for (int i = startI; i < thumbnailWidth; i++) {
                                    lutIndex = byteArrayIO.readUByte((int)(i * scaleX), channelRows[0]);
                                    displayRed = redComponent[0][lutIndex];
                                    displayGreen = greenComponent[0][lutIndex];
                                    displayBlue = blueComponent[0][lutIndex];
                                    intData[index++] = ((displayRed & 0xFF) << 16) | ((displayGreen & 0xFF) << 8) | (displayBlue & 0xFF);
                                }
                            }
                        }
                        break;
                    case DataProcessor.DATATYPE_SSHORT:
                        if (isWhiteZero) {
                            for (int j = startJ; j < thumbnailHeight; j++) {
                                int aryPixels1D = 0;
                                int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                for (int i = startI; i < thumbnailWidth; i++) {
                                    // The 16-bit sample indexes a 256-entry colour row, so only
                                    // samples 0..255 map to an entry.
                                    lutIndex = byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]);
                                    displayRed = redComponent[0][lutIndex];
                                    displayGreen = greenComponent[0][lutIndex];
                                    displayBlue = blueComponent[0][lutIndex];
                                    aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                        | (pixelClipper[displayBlue] ^ 0xFF);
                                    intData[index++] = aryPixels1D;
                                }
                            }
                        } else {
                            for (int j = startJ; j < thumbnailHeight; j++) {
                                int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                for (int i = startI; i < thumbnailWidth; i++) {
                                    lutIndex = byteArrayIO.readShort(((int)(i * scaleX)) << 1, channelRows[0]);
                                    displayRed = redComponent[0][lutIndex];
                                    displayGreen = greenComponent[0][lutIndex];
                                    displayBlue = blueComponent[0][lutIndex];
                                    intData[index++] = ((displayRed & 0xFF) << 16) | ((displayGreen & 0xFF) << 8) | (displayBlue & 0xFF);
                                }
                            }
                        }
                        break;
                    case DataProcessor.DATATYPE_USHORT:
                        if (isWhiteZero) {
                            for (int j = startJ; j < thumbnailHeight; j++) {
                                int aryPixels1D = 0;
                                int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                for (int i = startI; i < thumbnailWidth; i++) {
                                    lutIndex = byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0]);
                                    displayRed = redComponent[0][lutIndex];
                                    displayGreen = greenComponent[0][lutIndex];
                                    displayBlue = blueComponent[0][lutIndex];
                                    aryPixels1D = ((pixelClipper[displayRed] ^ 0xFF) << 16) | ((pixelClipper[displayGreen] ^ 0xFF) << 8)
                                        | (pixelClipper[displayBlue] ^ 0xFF);
                                    intData[index++] = aryPixels1D;
                                }
                            }
                        } else {
                            for (int j = startJ; j < thumbnailHeight; j++) {
                                int absY = dv_hazyIncrementJ * (dv_hazyStartJ - (int)(j * scaleY));
                                iDecoder.readPixelData(0, zSection, incrementT, incrementZ + absY, incrementC + absY, channelRows[0]);
                                for (int i = startI; i < thumbnailWidth; i++) {
                                    lutIndex = byteArrayIO.readUShort(((int)(i * scaleX)) << 1, channelRows[0]);
                                    displayRed = redComponent[0][lutIndex];
                                    displayGreen = greenComponent[0][lutIndex];
                                    displayBlue = blueComponent[0][lutIndex];
                                    intData[index++] = ((displayRed & 0xFF) << 16) | ((displayGreen & 0xFF) << 8) | (displayBlue & 0xFF);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // all but the unsigned-short grey path write their pixels into intImage
            if (index > 0) {
                // Selects the RGB result. The grey image remains the result when nothing went to
                // intData, which covers the raw unsigned-short path and any unhandled channel
                // count or type.
                thumbnailImage = intImage;
            }
            // restore multi-file image support
            if (image instanceof TiffImage) {
                ((TiffImage)image).setMultiFileImagesSupported(multiFileSupported);
            }
        } catch (Exception e) {
            // Logs the image's string form with the exception; the method then returns whatever
            // thumbnailImage held, the blank grey image or null.
            Debug.warn("ImageUtil.createThumbnailImage() - Exception in creating thumbnail image for file:" + image, e);
        }
        return thumbnailImage;
    }

    /**
     * createTwoByteShortImage() method builds a short TYPE_SHORT image from an array of bytes.
     * @param   i16bit short array
     * @param   width
     * @param   height
     */
    public static PlanarImage createTwoByteShortImage(short[] i16bit, int width, int height) throws Exception {
        DataBuffer dataBuffer = null;
        // Signed 16-bit banded image, so samples keep their sign, unlike createTwoByteUShortImage.
        dataBuffer = new DataBufferShort(i16bit, width * height);
        SampleModel sampleModel = RasterFactory.createBandedSampleModel(DataBuffer.TYPE_SHORT, width, height, 1);
        ColorModel colorModel = PlanarImage.createColorModel(sampleModel);
        WritableRaster writeableRaster = RasterFactory.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
        TiledImage tiledImage = new TiledImage(0, 0, width, height, 0, 0, sampleModel, colorModel);
        tiledImage.setData(writeableRaster);
        return (PlanarImage.wrapRenderedImage(tiledImage));
    }

    /**
     * createTwoByteUShortImage() method builds a short TYPE_USHORT image from an array of bytes.
     * The 16-bit data contained in the DataBuffer is interpreted as unsigned.
     * @param   i16bit unsigned short array
     * @param   width
     * @param   height
     */
    public static PlanarImage createTwoByteUShortImage(short[] i16bit, int width, int height) throws Exception {
        DataBuffer dataBuffer = null;
        // The same short array read as unsigned: the short −1 reads as 65535.
        dataBuffer = new DataBufferUShort(i16bit, width * height);
        SampleModel sampleModel = RasterFactory.createBandedSampleModel(DataBuffer.TYPE_USHORT, width, height, 1);
        ColorModel colorModel = PlanarImage.createColorModel(sampleModel);
        WritableRaster writeableRaster = RasterFactory.createWritableRaster(sampleModel, dataBuffer, new Point(0, 0));
        TiledImage tiledImage = new TiledImage(0, 0, width, height, 0, 0, sampleModel, colorModel);
        tiledImage.setData(writeableRaster);
        return (PlanarImage.wrapRenderedImage(tiledImage));
    }

    /**
     * determineImageFileFormat() method determines a FileFormat object for specified filename.
     * @param filename
     */
    public static FileFormat determineImageFileFormat(String filename) {
        FileFormat fileFormat = null;
        // Looks the format up by file name first. Content probing, DeltaVision and then TIFF, runs
        // only when the name matches no registered format. A matched but non-readable format
        // yields null without any probing.
        if (filename != null) {
            FileFormatManager formatManager = FileFormatManager.getSharedInstance();
            fileFormat = formatManager.getFileFormatFromFilename(filename);
            if (fileFormat != null) { // make sure file format exists and is enabled for reading
                if (!fileFormat.isReadable()) {
                    fileFormat = null; // do not provide reading services
                }
            } else {
                try {
                    // The DeltaVision format is found by class name, and a throwaway instance
                    // checks the file contents; it is closed after a successful check. Any
                    // exception in the probe is swallowed and the TIFF probe follows.
                    FileFormat deltaVisionFormat = formatManager.getFileFormatFromClassName("com.api.image.formats.DeltaVisionImage");
                    if (deltaVisionFormat != null) {
                        FiveDImage image = deltaVisionFormat.createImageInstance();
                        if (image.isValidImage(filename)) {
                            fileFormat = deltaVisionFormat;
                            image.close();
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
                if (fileFormat == null) {
                    try { // check and see if it is a valid tiff image
                        // The TIFF probe runs only if the DeltaVision probe did not match.
                        FileFormat tiffFormat = formatManager.getFileFormatFromClassName("com.api.image.formats.TiffImage");
                        if (tiffFormat != null) {
                            FiveDImage image = tiffFormat.createImageInstance();
                            if (image.isValidImage(filename)) {
                                fileFormat = tiffFormat;
                                image.close();
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        return (fileFormat);
    }

    /**
     * determineImageFileFormat() method determines a FileFormat object for specified uri file.
     * @param   uri file
     */
    public static FileFormat determineImageFileFormat(URI uri) {
        FileFormat fileFormat = null;
        // Only URIs whose scheme is exactly "file" (case-sensitive comparison) are resolved; other
        // schemes return null. LocationUtility corrects the path before the file-name lookup.
        if (uri != null && uri.getScheme().compareTo("file") == 0) {
            String filename = LocationUtility.getLocationCorrectedUriPath(uri);
            fileFormat = determineImageFileFormat(filename);
        }
        return (fileFormat);
    }

    /**
     * getByteTypeImage() method creates a byte TYPE_BYTE image.
     * @param   image
     * @param   minimum mapping value
     * @param   maximum mapping value
     */
    public static PlanarImage getByteTypeImage(PlanarImage image, double minimum, double maximum) throws Exception {
        // Builds per-band rescale constants that map minimum..maximum onto 0..255, then converts
        // the result to bytes with JAI format.
        int numBands = image.getSampleModel().getNumBands();
        double factor = 255.0;
        double[] lowArray = new double[numBands];
        double[] highArray = new double[numBands];
        for (int i = 0; i < numBands; i++) {
            lowArray[i] = minimum;
            highArray[i] = maximum;
        }
        double[] constants = new double[numBands];
        double[] offsets = new double[numBands];
        for (int i = 0; i < numBands; i++) {
            if (lowArray[i] == highArray[i]) {
                constants[i] = 0.0;
                double low= lowArray[i];
                // Equal bounds give a flat image: 0 when the bound is 0, otherwise 255. Bounds are
                // used as given, so a maximum below the minimum gives a negative constant and an
                // inverted mapping.
                offsets[i] = (low == 0.0) ? 0.0 : factor;
            } else {
                // Example: minimum 100 and maximum 1100 give constant 0.255 and offset −25.5, so
                // sample 600 becomes 127.5.
                constants[i] = factor / (highArray[i] - lowArray[i]);
                offsets[i] = - constants[i] * lowArray[i];
            }
        }
        RenderedOp rescaleImage = JAI.create("rescale", image, constants, offsets);
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(rescaleImage);
        // 0 is DataBuffer.TYPE_BYTE, the target sample type for format.
        pb.add(0);
        return JAI.create("format", pb, null);
    }

    /**
     * getDataTypeDescription() method gets the data type of this image in String format.
     * @return   data type description
     */
    public static String getDataTypeDescription(int dataType) {
        String dataTypeDescription = null;
        // Codes follow java.awt.image.DataBuffer: TYPE_BYTE 0, TYPE_USHORT 1, TYPE_SHORT 2,
        // TYPE_INT 3, TYPE_FLOAT 4, TYPE_DOUBLE 5, TYPE_UNDEFINED 32. Any other value returns
        // null.
        switch (dataType) {
            case 0:
                dataTypeDescription = "8-bit unsigned byte";
                break;
            case 1:
                dataTypeDescription = "16-bit unsigned short";
                break;
            case 2:
                dataTypeDescription = "16-bit signed short";
                break;
            case 3:
                dataTypeDescription = "32-bit int";
                break;
            case 4:
                dataTypeDescription = "32-bit float";
                break;
            case 5:
                dataTypeDescription = "64-bit double";
                break;
            case 32:
                dataTypeDescription = "undefined";
        }
        return (dataTypeDescription);
    }

    /**
     * getFlatFieldCalibrationDarkImageData() method builds the flat field calibration image array.
     * @param   width
     * @param   height
     * @param   percent
     */
    public static float[] getFlatFieldCalibrationDarkImageData(int width, int height, float percent) {
        float[] flatFieldCalibration_DarkImageData = null;
        try {
            // Every pixel gets the same fraction. A negative width × height throws
            // NegativeArraySizeException, which is printed and gives a null return.
            flatFieldCalibration_DarkImageData = new float[width * height];
            float value = percent; // out of 1.0 representing percent of max value
            for (int i = 0; i < flatFieldCalibration_DarkImageData.length; i++) {
                flatFieldCalibration_DarkImageData[i] = value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (flatFieldCalibration_DarkImageData);
    }

    /**
     * getFlatFieldCalibrationSumImageData() method builds the flat field calibration image array.
     * @param   width
     * @param   height
     * @param   percent
     * @param   offsetX
     * @param   offsetY
     */
    public static float[] getFlatFieldCalibrationSumImageData(int width, int height, double percent, int offsetX,
                                                                 int offsetY) {
        float[] flatFieldCalibration_SumImageData = null;
        try {
            flatFieldCalibration_SumImageData = new float[width * height];
            // Peak value of the Gaussian surface at its centre.
            double flatFieldCalibration_SumExtremaData = 30000;
            double halfWidth = (width * 0.5);
            double halfHeight = (height * 0.5);
            // Centre in pixel coordinates. The −0.5 places it between pixels for even sizes: width
            // 4 and offsetX 0 give cx = 1.5, midway between columns 1 and 2.
            double cx = halfWidth + (double)offsetX - 0.5;
            double cy = halfHeight + (double)offsetY - 0.5;
            double flatFieldCalibration_SumImageDataX = 0.0;
            double flatFieldCalibration_SumImageDataY = 0.0;
            double A = flatFieldCalibration_SumExtremaData;
            double percentFall = percent;
            // F makes the value at distance sqrt(halfWidth² + halfHeight²) from the centre equal A
            // × percent, since exp(−d²/F) = exp(ln percent). With offsets 0 that is near the image
            // corners, so percent 0.7 gives about 21000 there. percent must lie strictly between 0
            // and 1 for the surface to fall off from the centre.
            double F = -1.0 * (halfWidth * halfWidth + halfHeight * halfHeight) / Math.log(percentFall);
            for (int y = 0; y < height; y++) {
                flatFieldCalibration_SumImageDataY = (double)y;
                int idx = y * width;
                for (int x = 0; x < width; x++) {
                    flatFieldCalibration_SumImageDataX = (double)x;
                    // Row y fills indices y × width up to y × width + width − 1.
                    double value = A * (Math.exp(-((flatFieldCalibration_SumImageDataX - cx) *
                                                   (flatFieldCalibration_SumImageDataX - cx) +
                                                   (flatFieldCalibration_SumImageDataY - cy) *
                                                   (flatFieldCalibration_SumImageDataY - cy)) / F));
                    flatFieldCalibration_SumImageData[idx + x] = (float)value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (flatFieldCalibration_SumImageData);
    }

    /**
     * Maps the image to bytes from its minimum to an upper bound taken from the histogram. The
     * bound starts at the band-0 mean and climbs toward the maximum in 100 steps until the share
     * of samples at or below it reaches percentileCut. Only byte, unsigned short and signed short
     * data are accepted; other types throw UnsupportedImageFormatException and a null image
     * returns null.
     */
    public static PlanarImage getHistogramBasedAutoScaledByteTypeImage(PlanarImage image, double percentileCut) throws
        Exception, UnsupportedImageFormatException {
        if (image == null) {
            return (null);
        }
        int imageDataDataType = image.getSampleModel().getDataType();
        if (imageDataDataType == DataBuffer.TYPE_BYTE || imageDataDataType == DataBuffer.TYPE_USHORT ||
            imageDataDataType == DataBuffer.TYPE_SHORT) {
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(image);
            // Extrema gives per-band minimum and maximum; only band 0 is used below.
            RenderedOp extremaField = JAI.create("extrema", pb);
            double minimums[] = (double[])extremaField.getProperty("minimum");
            double maximums[] = (double[])extremaField.getProperty("maximum");
            pb = new ParameterBlock();
            pb.addSource(image);
            pb.add(null); // roi
            // In JAI's histogram operation these two parameters are the x and y sampling periods,
            // and 1 counts every pixel.
            pb.add(1); // nx bins
            pb.add(1); // ny bins
            if (imageDataDataType == DataBuffer.TYPE_BYTE) {
                // One bin per possible value, 256 for bytes and 65536 for 16-bit data, over values
                // from 0 up to the end value. For signed shorts the range still starts at 0, so
                // negative samples fall outside every bin.
                pb.add(new int[] { 256 }); // number of bins
            } else if (imageDataDataType == DataBuffer.TYPE_USHORT) {
                pb.add(new int[] { 65536 });
            }
	          else if (imageDataDataType == DataBuffer.TYPE_SHORT) {
		            pb.add(new int[] { 65536 });
               }
            pb.add(new double[] { 0.0 }); // data start value
            if (imageDataDataType == DataBuffer.TYPE_BYTE) {
                pb.add(new double[] { 256 }); // data end value
            } else if (imageDataDataType == DataBuffer.TYPE_USHORT) {
                pb.add(new double[] { 65536 });
            }
		        else if (imageDataDataType == DataBuffer.TYPE_SHORT) {
			          pb.add(new double[] { 65536 });
               }
            RenderedOp histField = JAI.create("histogram", pb);
            Histogram hist = (Histogram)histField.getProperty("histogram");
            double[] mean = hist.getMean();
            int[] totals = hist.getTotals();
            double low = minimums[0];
            double high = maximums[0];
            double average = mean[0];
            double total = totals[0];
            double subTotal = hist.getSubTotal(0, 0, (int)average);
            int steps = 100;
            // Example: mean 200 and maximum 1200 give stepVal 10, so the candidates are 200, 210,
            // … 1190. If the share first reaches percentileCut at 450, curMax is 450. If no
            // candidate reaches it, curMax keeps the last candidate, average + 99 steps, which is
            // below the maximum.
            double stepVal = (high - average) / (double)steps;
            double curMax = (int)average;
            for (int i = 0; i < steps; i++) {
                curMax = (int)(average + (i * stepVal));
                // getSubTotal(band, minBin, maxBin) counts bins 0 through curMax. With start 0 and
                // one value per bin, the bin number equals the sample value.
                subTotal = hist.getSubTotal(0, 0, (int)curMax);
                double percentSubTotal = subTotal / total;
                if (percentSubTotal >= percentileCut) {
                    break;
                }
            }
            // The lower bound is the band minimum, not 0.
            return(getByteTypeImage(image, low, curMax));
        } else {
            throw new UnsupportedImageFormatException();
        }
    }

    /**
     * Chooses the same histogram-based upper bound as getHistogramBasedAutoScaledByteTypeImage.
     * rescaleImage then keeps the source data type and stretches minimum..curMax over that type's
     * positive range.
     */
    public static PlanarImage getHistogramBasedAutoScaledImage(PlanarImage image, double percentileCut) throws
        Exception, UnsupportedImageFormatException {
        if (image == null) {
            return (null);
        }
        int imageDataDataType = image.getSampleModel().getDataType();
        if (imageDataDataType == DataBuffer.TYPE_BYTE || imageDataDataType == DataBuffer.TYPE_USHORT ||
            imageDataDataType == DataBuffer.TYPE_SHORT) {
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(image);
            RenderedOp extremaField = JAI.create("extrema", pb);
            double minimums[] = (double[])extremaField.getProperty("minimum");
            double maximums[] = (double[])extremaField.getProperty("maximum");
            pb = new ParameterBlock();
            pb.addSource(image);
            pb.add(null); // roi
            pb.add(1); // nx bins
            pb.add(1); // ny bins
            if (imageDataDataType == DataBuffer.TYPE_BYTE) {
                pb.add(new int[] { 256 }); // number of bins
            } else if (imageDataDataType == DataBuffer.TYPE_USHORT) {
                pb.add(new int[] { 65536 });
            }
	          else if (imageDataDataType == DataBuffer.TYPE_SHORT) {
		            pb.add(new int[] { 65536 });
               }
            pb.add(new double[] { 0.0 }); // data start value
            if (imageDataDataType == DataBuffer.TYPE_BYTE) {
                pb.add(new double[] { 256 }); // data end value
            } else if (imageDataDataType == DataBuffer.TYPE_USHORT) {
                pb.add(new double[] { 65536 });
            }
		        else if (imageDataDataType == DataBuffer.TYPE_SHORT) {
			          pb.add(new double[] { 65536 });
               }
            RenderedOp histField = JAI.create("histogram", pb);
            Histogram hist = (Histogram)histField.getProperty("histogram");
            double[] mean = hist.getMean();
            int[] totals = hist.getTotals();
            double low = minimums[0];
            double high = maximums[0];
            double average = mean[0];
            double total = totals[0];
            double subTotal = hist.getSubTotal(0, 0, (int)average);
            int steps = 100;
            double stepVal = (high - average) / (double)steps;
            double curMax = (int)average;
            for (int i = 0; i < steps; i++) {
                curMax = (int)(average + (i * stepVal));
                subTotal = hist.getSubTotal(0, 0, (int)curMax);
                double percentSubTotal = subTotal / total;
                if (percentSubTotal >= percentileCut) {
                    break;
                }
            }
            // Result keeps the source data type; only the value range changes.
            return(rescaleImage(image, low, curMax));
        } else {
            throw new UnsupportedImageFormatException();
        }
    }

    /**
     * Starts at 0.70 and takes the value of the first application-type check that returns true, in
     * the order written. No match keeps 0.70.
     */
    public static double getIllumFlatness() {
        double flatness = 0.70;
        if (BaseApplication.isLynx()) {
            flatness = 0.86;
        } else if (BaseApplication.isBearCub()) {
            flatness = 0.86;
        } else if (BaseApplication.isBlink()) {
            flatness = 0.90;
        } else if (BaseApplication.isBlueFin()) {
            flatness = 0.90;
        } else if (BaseApplication.isMark2()) {
            flatness = 0.60;
        } else if (BaseApplication.isMahi()) {
            flatness = 0.60;
        } else if (BaseApplication.isBoxer()) {
            flatness = 0.40;
        }
        return(flatness);
    }

    /**
     * 228 for the first two application types checked and 100 for every other.
     */
    public static double getIntensityOffset() {
        double offset = 100.0;
        if (BaseApplication.isLynx()) {
            offset = 228.0;
        } else if (BaseApplication.isBearCub()) {
            offset = 228.0;
        } else {
            offset = 100.0;
        }
        return offset;
    }

    /**
     * JAI lookup through a byte table indexed lut[band][value]. A single-band source with a
     * three-row table produces three byte bands, band b holding lut[b][v] for sample v.
     */
    public static PlanarImage getRGBByteImageViaLut(PlanarImage image, byte[][] lut) throws Exception {
        PlanarImage outputImage = null;
        LookupTableJAI lookupTable = new LookupTableJAI(lut);
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(image);
        pb.add(lookupTable);
        outputImage = JAI.create("lookup", pb, null);
        return outputImage;
    }

    /**
     * getTransparencyDescription() method gets the transparency of this image in String format.
     * @return   transparency description
     */
    public static String getTransparencyDescription(int transparency) {
        // Keys are the java.awt.Transparency constants that BufferedImage inherits; any other
        // value returns null.
        String transparencyDescription = null;
        switch (transparency) {
            case (BufferedImage.TRANSLUCENT):
                transparencyDescription = "translucent";
                break;
            case (BufferedImage.BITMASK):
                transparencyDescription = "bitmask";
                break;
            case (BufferedImage.OPAQUE):
                transparencyDescription = "opaque";
                break;
        }
        return (transparencyDescription);
    }

    public static byte[] linearRescaleUShortToByteImage(short[] ushortArray, int width, int height, int x0, int x1,
        byte[] lutOutput) {
        // Maps x0..x1, in either order, linearly onto 0..255, clamps, then replaces each index
        // with lutOutput[index], which must have 256 entries. Example x0 = 1000, x1 = 3000: m =
        // 0.1275, so sample 2000 gives index 127 and sample 5000 clamps to 255.
        int len = width * height;
        float m;
        float low = (x1 > x0) ? (float)x0 : x1;
        float high = (x1 > x0) ? (float)x1 : x0;
        m = 0.0f;
        // Equal bounds leave m at 0, so every pixel maps to lutOutput[0].
        if (low < high) {
            m = 255.0f / (high - low);
        }
        byte[] outputByteArray = new byte[len];
        for (int i = 0; i < len; i++) {
            // 16 bit pixel to 8 bit pixel
            int index = (int)(((ushortArray[i] & 0xFFFF) - low) * m);
            // & 0xFFFF reads each short as unsigned first, so −1 is 65535. Samples below low give
            // a negative product, which is clamped to 0.
            if (index < 0) {
                index = 0;
            } else if (index > 255) {
                index = 255;
            }
            outputByteArray[i] = lutOutput[index];
        }
        return outputByteArray;
    }

    /**
     * Returns null for a null or empty location or an unrecognised format. An exception after the
     * image was created is logged, and the partly initialised image is still returned.
     */
    public static FiveDImage loadImageFromFile(String locationString, String channelLabel) {
        FiveDImage imageStackTifImage = null;
        if (locationString != null && locationString.length() > 0) {
            try {
                FileFormat fileFormat = ImageUtil.determineImageFileFormat(locationString);
                if (fileFormat != null) {
                    imageStackTifImage = ImageUtil.createImage(fileFormat);
                    // Multi-file support is turned off before the decoder is set up and stays off
                    // on the returned image.
                    if (imageStackTifImage instanceof TiffImage) {
                        ((TiffImage)imageStackTifImage).setMultiFileImagesSupported(false);
                    }
                    imageStackTifImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, locationString);
                    imageStackTifImage.readMetaData();
                    // Only channel 0 receives the label.
                    imageStackTifImage.setChannelLabel(0, channelLabel);
                    // Must follow readMetaData, because the channel, z and time counts size the
                    // statistics. The per-channel min, max and mean are then stored on the image,
                    // where createThumbnailImage reads min and max as display defaults.
                    MinMaxMean minMaxMean = new MinMaxMean(imageStackTifImage.getNumChannels(),
                        imageStackTifImage.getNumZSections(), imageStackTifImage.getNumTimePoints());
                    minMaxMean.computeMinMaxMeanValues(imageStackTifImage);
                    for (int c = 0; c < imageStackTifImage.getNumChannels(); c++) {
                        imageStackTifImage.setFileChannelMinValue(c, minMaxMean.getChannelMin(c));
                        imageStackTifImage.setFileChannelMaxValue(c, minMaxMean.getChannelMax(c));
                        imageStackTifImage.setFileChannelMeanValue(c, minMaxMean.getChannelMean(c));
                    }
                }
            } catch (Exception exception) {
                Debug.warn("Exception creating a 5DImage from the .tif from ImageStack", exception);
            }
        }
        return imageStackTifImage;
    }

    /**
     * mergeRGBByteImage() method creates a byte TYPE_BYTE merged image from the specified images.
     * @param   redImage
     * @param   greenImage
     * @param   blueImage
     */
    public static PlanarImage mergeRGBByteImage(PlanarImage redImage, PlanarImage greenImage, PlanarImage blueImage,
                                                   int outputWidth, int outputHeight) throws Exception {
        PlanarImage bandMerged = null;
        // A missing colour band becomes an all-zero byte image of outputWidth × outputHeight.
        // These sizes are used for nothing else, so supplied images keep their own size.
        if (redImage == null) {
            redImage = createEmptyByteTypeImage(outputWidth, outputHeight);
        }
        if (greenImage == null) {
            greenImage = createEmptyByteTypeImage(outputWidth, outputHeight);
        }
        if (blueImage == null) {
            blueImage = createEmptyByteTypeImage(outputWidth, outputHeight);
        }
        // Source order sets band order: red is band 0, green band 1, blue band 2.
        ParameterBlockJAI pb = new ParameterBlockJAI("bandmerge");
        pb.setSource(redImage, 0);
        pb.setSource(greenImage, 1);
        pb.setSource(blueImage, 2);
        RenderedOp bandmerge = JAI.create("bandmerge", pb, null);
        bandMerged = bandmerge;
        return(bandMerged);
    }

    /**
     * rescaleImage() method rescales an image to the full range of its data type.
     * @param   image
     * @param   minimum mapping value
     * @param   maximum mapping value
     */
    public static PlanarImage rescaleImage(PlanarImage image, double minimum, double maximum) throws Exception,
        UnsupportedImageFormatException {
        PlanarImage planarImage = null;
        // Target high end per data type: byte 255, unsigned short 65535, signed short 32767, int
        // 2147483647. Float, double and other types throw.
        int imageDataDataType = image.getSampleModel().getDataType();
        double ubyteFactor = 255.0;
        double ushortFactor = 65535.0;
        double shortFactor = 32767.0;
        double intFactor = 2147483647.0;
        double targetRangeHigh;
        if (imageDataDataType == DataBuffer.TYPE_BYTE) {
            targetRangeHigh = ubyteFactor;
        } else if (imageDataDataType == DataBuffer.TYPE_USHORT) {
            targetRangeHigh = ushortFactor;
        } else if (imageDataDataType == DataBuffer.TYPE_SHORT) {
            targetRangeHigh = shortFactor;
        } else if (imageDataDataType == DataBuffer.TYPE_INT) {
            targetRangeHigh = intFactor;
        } else {
            throw new UnsupportedImageFormatException();
        }
        // Bounds given in reverse are swapped, so the constant stays positive.
        double low = (maximum > minimum) ? minimum : maximum;
        double high = (maximum > minimum) ? maximum : minimum;

        // get number of bands in image pixel
        int numBands = image.getSampleModel().getNumBands();
        double[] constants = new double[numBands];
        double[] offsets = new double[numBands];
        for (int i = 0; i < numBands; i++) {
            if (low == high) {
                constants[i] = 0.0;
                // Equal bounds give a flat result: 0 when the bound is 0, else the type's high
                // end.
                offsets[i] = (low == 0.0) ? 0.0 : targetRangeHigh;
            } else {
                // Example: unsigned short with minimum 100 and maximum 4100 gives constant 65535 /
                // 4000 ≈ 16.38 and offset ≈ −1638, so sample 2100 maps to about 32767.
                constants[i] = targetRangeHigh / (high - low);
                offsets[i] = -constants[i] * low;
            }
        }
        planarImage = JAI.create("rescale", image, constants, offsets);
        return (planarImage);
    }

    /**
     *  extract the 1d pixel array data from byte image
     *  @param sourcePlanarImage source in which 1d byte pixel array is built from
     *  @return 1d byte pixel array
     */
    public static byte[] retrieveDataFromByteImage(PlanarImage sourcePlanarImage) {
        // Elapsed time is measured, and retrievals taking over 2 ms are logged.
        long dt = System.currentTimeMillis();
        // Copies the source into a TiledImage with the same bounds, tile grid and sample model,
        // then reads the whole area back as one Raster.
        final TiledImage image = new TiledImage(sourcePlanarImage.getMinX(), sourcePlanarImage.getMinY(),
            sourcePlanarImage.getWidth(), sourcePlanarImage.getHeight(), sourcePlanarImage.getTileGridXOffset(),
            sourcePlanarImage.getTileGridYOffset(), sourcePlanarImage.getSampleModel(), sourcePlanarImage.getColorModel());
        image.set(sourcePlanarImage);
        Raster raster = image.getData(new Rectangle(image.getMinX(), image.getMinY(), image.getWidth(),
            image.getHeight()));
        SampleModel sampleModel = raster.getSampleModel();
        @SuppressWarnings("deprecation")
		PixelAccessor accessor = new PixelAccessor(sampleModel, null);
        int width = image.getWidth();
        int height = image.getHeight();
        int dataType = sampleModel.getDataType();
        // Band 0 of the unpacked data is read below as one row-major block of width × height
        // bytes, which relies on a line stride equal to width and a band offset of 0.
        UnpackedImageData unpackedImageData = accessor.getPixels(raster, raster.getBounds(), dataType, false);
        byte[][] imagebytes = (byte[][])unpackedImageData.data;
        byte[] output1DPixels = new byte[width * height];
        int maxLen = width * height;
        int dstIndex = 0;
        int i = 0;
        // Only band 0 is copied; other bands are ignored.
        for (i = 0; i < maxLen; i++) {
            output1DPixels[dstIndex++] = imagebytes[0][i];
        }
        dt = System.currentTimeMillis() - dt;
        if (dt > 2L) {
            Debug.info("1-byte image retrieval dt=" + dt);
        }
        return output1DPixels;
    }

    /**
     *  extract the 1d pixel array data from unsigned short image
     *  @param sourcePlanarImage source in which 1d short pixel array is built from
     *  @return 1d short pixel array
     */
    public static short[] retrieveDataFromUShortImage(PlanarImage sourcePlanarImage) {
        long dt = System.currentTimeMillis();
        final TiledImage image = new TiledImage(sourcePlanarImage.getMinX(), sourcePlanarImage.getMinY(),
            sourcePlanarImage.getWidth(), sourcePlanarImage.getHeight(), sourcePlanarImage.getTileGridXOffset(),
            sourcePlanarImage.getTileGridYOffset(), sourcePlanarImage.getSampleModel(), sourcePlanarImage.getColorModel());
        image.set(sourcePlanarImage);
        Raster raster = image.getData(new Rectangle(image.getMinX(), image.getMinY(), image.getWidth(),
            image.getHeight()));
        SampleModel sampleModel = raster.getSampleModel();
        @SuppressWarnings("deprecation")
		PixelAccessor accessor = new PixelAccessor(sampleModel, null);
        int width = image.getWidth();
        int height = image.getHeight();
        int dataType = sampleModel.getDataType();
        UnpackedImageData unpackedImageData = accessor.getPixels(raster, raster.getBounds(), dataType, false);
        short[][] imagebytes = (short[][])unpackedImageData.data;
        short[] output1DPixels = new short[width * height];
        int maxLen = width * height;
        int dstIndex = 0;
        int i = 0;
        // Band 0 only, as 16-bit values; the bits are kept as they are, so callers read them as
        // unsigned.
        for (i = 0; i < maxLen; i++) {
            output1DPixels[dstIndex++] = imagebytes[0][i];
        }
        dt = System.currentTimeMillis() - dt;
        if (dt > 2L) {
            Debug.info("2-byte image retrieval dt=" + dt);
        }
        return output1DPixels;
    }

    public static byte[] retrieveInvertYDataFromByteImage(PlanarImage sourcePlanarImage) {
        final TiledImage image = new TiledImage(sourcePlanarImage.getMinX(), sourcePlanarImage.getMinY(),
            sourcePlanarImage.getWidth(), sourcePlanarImage.getHeight(), sourcePlanarImage.getTileGridXOffset(),
            sourcePlanarImage.getTileGridYOffset(), sourcePlanarImage.getSampleModel(), sourcePlanarImage.getColorModel());
        image.set(sourcePlanarImage);
        Raster raster = image.getData(new Rectangle(image.getMinX(), image.getMinY(), image.getWidth(),
            image.getHeight()));
        SampleModel sampleModel = raster.getSampleModel();
        @SuppressWarnings("deprecation")
		PixelAccessor accessor = new PixelAccessor(sampleModel, null);
        int width = image.getWidth();
        int height = image.getHeight();
        int dataType = sampleModel.getDataType();
        UnpackedImageData unpackedImageData = accessor.getPixels(raster, raster.getBounds(), dataType, false);
        byte[][] imagebytes = (byte[][])unpackedImageData.data;
        byte[] output1DPixels = new byte[width * height];
        // Flips vertically: source row y goes to output row height − 1 − y, so with height 4, row
        // 0 lands in row 3.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                output1DPixels[(height - y - 1) * width + x] = imagebytes[0][y * width + x];
            }
        }
        return output1DPixels;
    }

    public static void saveImage(BufferedImage sourceImage, String format, String path) {
        // JAI filestore writes the image to path in the named format; the BufferedImage is wrapped
        // as a PlanarImage first.
        JAI.create("filestore", PlanarImage.wrapRenderedImage(sourceImage), path, format, null);
    }

    public static void saveImage(PlanarImage planarImage, String format, String path) {
        JAI.create("filestore", planarImage, path, format, null);
    }

    public static void saveImageAsJPEG(PlanarImage planarImage, String path) {
        // Format name passed on to filestore.
        String format = "JPEG";
        saveImage(planarImage, format, path);
    }

    public static PlanarImage scaleTo(PlanarImage srcPlanarImage, float scaleTo) {
        // Uniform bilinear scale about the origin with no translation; 0.5 halves both width and
        // height.
        Interpolation interpolation = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(srcPlanarImage);
        pb.add(scaleTo);
        pb.add(scaleTo);
        pb.add(0.0F);
        pb.add(0.0F);
        pb.add(interpolation);
        PlanarImage scaledImage = JAI.create("scale", pb);
        return(scaledImage);
    }

    public static PlanarImage scaleTo(PlanarImage srcPlanarImage, int outputWidth) {
        PlanarImage dstPlanarImge = null;
        if (srcPlanarImage != null) {
            // Returns the source itself when its width already matches. Otherwise both axes scale
            // by outputWidth / width, so 800 to 200 gives 0.25. A null source yields null.
            if (srcPlanarImage.getWidth() == outputWidth) {
                dstPlanarImge = srcPlanarImage;
            } else {
                float scaleFactor = (float)outputWidth / srcPlanarImage.getWidth();
                dstPlanarImge = scaleTo(srcPlanarImage, scaleFactor);
            }
        }
        return(dstPlanarImge);
    }

    public static PlanarImage scaleTo(PlanarImage srcPlanarImage, int outputWidth, int outputHeight) {
        Interpolation interpolation = Interpolation.getInstance(Interpolation.INTERP_BILINEAR);
        // Axes scale independently, so the aspect ratio can change.
        float xScale = (float)outputWidth / srcPlanarImage.getWidth();
        float yScale = (float)outputHeight / srcPlanarImage.getHeight();
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(srcPlanarImage);
        pb.add(xScale);
        pb.add(yScale);
        pb.add(0.0F);
        pb.add(0.0F);
        pb.add(interpolation);
        PlanarImage scaledImage = JAI.create("scale", pb);
        return(scaledImage);
    }

    /**
     * downSampleImage() method builds a down-sampled unsigned short image of a single channel 5D image.
     * @param image A 5D image object
     */
    public static BufferedImage downSampleImage(FiveDImage image, int preferredWidth, int preferredHeight,
            int adjustThumbnailSizeOption, ScalingProcessingAttributes[] scalingProcessingAttribs) {
        // Samples the middle z-section of a single-channel unsigned-short image onto a grey raster
        // as raw values, with no LUT. Nearest-neighbour sampling uses a scale that maps the last
        // thumbnail column and row onto the last source column and row.
        BufferedImage thumbnailImage = null;
        try {
            boolean multiFileSupported = false;

            // use to prevent thumbnail handling for mult-file images
            if (image instanceof TiffImage) {
                multiFileSupported = ((TiffImage)image).isMultiFileImagesSupported();
                ((TiffImage)image).setMultiFileImagesSupported(false);
            }

            // get the decoder instance
            IDecoder iDecoder = image.getDecoder();

            // default image parameters
            int nx = image.getImageWidth();
            int ny = image.getImageHeight();
            int nc = image.getNumChannels();
            int numValidChannels = nc;
            // Middle z-section by integer division: 5 sections give 2.
            int zSection = image.getNumZSections() / 2;
            int destinationDataType = image.getDestinationDataType();
            int destinationDataTypeByteSize = image.getDestinationDataTypeByteSize();
            InterfaceByteArrayIO byteArrayIO = image.getByteArrayIOObject();
            FiveDImageConstants.ImagePhotometricInterp imagePhotometricInterp = image.getPhotometricInterpretation();

            //modify loop start & increment values based on data storage format
            int dv_hazyStartJ = 0;
            int dv_hazyIncrementJ = -1;
            if (image.isDataInverted()) {
                dv_hazyStartJ = (ny - 1);
                dv_hazyIncrementJ = 1;
            }

            // determine image pixel size, constrained by the shorter side
            Dimension requiredThumbnailSize = UIUtility.calculateThumbnailSize(nx, ny, nx < ny ? preferredWidth : -1,
                nx < ny ? -1 : preferredHeight, adjustThumbnailSizeOption);
            // The size call above passes the preferred size only for the shorter source side and
            // −1 for the other, so a 600 × 1000 source passes preferredWidth and −1.
            int thumbnailWidth = requiredThumbnailSize.width;
            int thumbnailHeight = requiredThumbnailSize.height;
            // All channels are included; with no channels, channel 0 is forced below.
            boolean[] includedChannels = new boolean[15];
            for (int i = 0; i < nc; i++) {
                includedChannels[i] = true;
            }
            if (numValidChannels < 1) {
                numValidChannels = 1;
                includedChannels[0] = true; // include channel zero
            }
            int[] includedChannelIndex = new int[numValidChannels];
            for (int index = 0, i = 0; i < nc; i++) {
                if (includedChannels[i]) {
                    includedChannelIndex[index++] = i;
                }
            }

            // build down-sampled image
            thumbnailImage = createThumbnailBufferedImage(thumbnailWidth, thumbnailHeight);
            Raster thumbnailImageRaster = thumbnailImage.getRaster();
            byte[][] channelRows = new byte[numValidChannels][nx * destinationDataTypeByteSize];
            int index = 0;
            // (n − 1)/(t − 1) maps thumbnail index t − 1 onto source index n − 1. nx = 1001 and
            // thumbnailWidth = 101 give scale 10, so column 100 reads source column 1000. The
            // smaller of the two ratios is used for both axes.
            float scale = Math.min((float)(nx - 1) / (thumbnailWidth - 1), (float)(ny - 1) / (thumbnailHeight - 1));
            // These asserts run only when the JVM has assertions enabled; without them, any image
            // reaches the unsigned-short reads below.
            assert numValidChannels == 1;
            assert destinationDataType == DataProcessor.DATATYPE_USHORT;
            assert imagePhotometricInterp != FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_COLORMAP;
            short[] displayData = ((DataBufferUShort)thumbnailImageRaster.getDataBuffer()).getData();
            for (int j = 0; j < thumbnailHeight; j++) {
                // Math.round(float) returns an int, so rows and columns round to the nearest
                // source index instead of truncating.
                int absY = dv_hazyIncrementJ * (dv_hazyStartJ - Math.round(j * scale));
                // Time index 0, with absY in both row-related positions, as in
                // createThumbnailImage.
                iDecoder.readPixelData(includedChannelIndex[0], zSection, 0, absY, absY, channelRows[0]);
                for (int i = 0; i < thumbnailWidth; i++) {
                    // Byte offset is 2 × column for 16-bit samples.
                    int pixelValue = byteArrayIO.readUShort(Math.round(i * scale) << 1, channelRows[0]);
                    displayData[index++] = (short)pixelValue;
                }
            }
            // restore multi-file image support
            if (image instanceof TiffImage) {
                ((TiffImage)image).setMultiFileImagesSupported(multiFileSupported);
            }
        } catch (Exception e) {
            Debug.warn("ImageUtil.createThumbnailImage() - Exception in creating thumbnail image for file:" + image, e);
        }
        return thumbnailImage;
    }

    /**
     * Callable that builds the padded, thresholded source image with reflected boundaries
     */
    static class ConvSetupRunnable implements Callable<Void>
	{
		/**
		 * Half-open row range [ilo, ihi) in source coordinates; it can start below 0 and end past
		 * nx − 1 to cover padding rows.
		 */
		private int ilo;
		private int ihi;
		/**
		 * Half-open column range [jlo, jhi), which likewise extends into the padding.
		 */
		private int jlo;
		private int jhi;
		/**
		 * Source size: nx rows and ny columns of src2d.
		 */
		private int nx;
		private int ny;
		private int[][] src2d;
		/**
		 * Flat padded destination with row stride ny + kny; each task writes only its own block of
		 * rows.
		 */
		private int[] isrc;
		/**
		 * Samples below this threshold are stored as 0.
		 */
		private float imThresh;
		/**
		 * Flat index in isrc of the first cell this task writes, (ilo + padding) × padded row
		 * length.
		 */
		private int startIndex;
		
		public ConvSetupRunnable(int knx, int kny, int ilo, int ihi,
				int jlo, int jhi, int nx, int ny, int startOffset, int[][] src2d, int[] isrc, float imThresh)
		{
			this.ilo = ilo;
			this.ihi = ihi;
			this.jlo = jlo;
			this.jhi = jhi;
			this.nx = nx;
			this.ny = ny;
			this.startIndex = startOffset;
			this.isrc = isrc;
			this.src2d = src2d;
			this.imThresh = imThresh;
		}
		
		@Override
		public Void call()
		{
			try {
				int src2Index = startIndex;
				int srcRow;
				int srcCol;
				// Mirror about the last index without repeating it: for n = 10, index 10 reads 8
				// and index 11 reads 7. Negative indices mirror about 0, so −1 reads 1. Padding
				// wider than n − 1 would give a mirrored index outside the source.
				int srcJHi = 2*(ny-1);
				int srcIHi = 2*(nx-1);
				int[] srcIRow;
				for (int isrc2 = ilo; isrc2 < ihi; isrc2++) {
					/* Handle reflecting ends for i */
					srcRow = isrc2;
					if (srcRow < 0) {
						srcRow = -srcRow;
					} else if (srcRow >= nx) {
						srcRow = srcIHi - srcRow;
					}

					// Row mirroring is resolved once per row; the inner loop mirrors only the
					// column.
					srcIRow = src2d[srcRow];
					
					for (int jsrc2 = jlo; jsrc2 < jhi; jsrc2++) {
						/* Handle reflecting ends for j */
						srcCol = jsrc2;
						if (srcCol < 0) {
							srcCol = -srcCol;
						} else if (srcCol >= ny) {
							srcCol = srcJHi - srcCol;
						}
						// Writes sequentially from startIndex, so the column range must span
						// exactly one padded row of ny + kny cells for rows to line up with the
						// stride used elsewhere.
						isrc[src2Index++] = (srcIRow[srcCol]<imThresh)?(0):(srcIRow[srcCol]);
					}
				}
			} catch (Throwable th) {
				// Failures are logged and call returns normally, so invokeAll treats the task as
				// completed.
				Debug.warn("Error in convolution setup", th);
			}
			
			return null;
		}
	}
	
	/**
	 * Callable used for multi-threaded convolution, updating each sum incrementally along a row
	 */
	static class ConvRunnable implements Callable<Void>
	{
		private int ilo;
		private int ihi;
		private int jlo;
		private int jhi;
		private int nx;
		private int ny;
		private int[] src;
		/**
		 * Offsets whose samples are added when the window slides one column right; convolve passes
		 * the negative-difference offsets here.
		 */
		private int[] pkernel;
		/**
		 * Offsets whose samples are subtracted on the same slide; convolve passes the
		 * positive-difference offsets here.
		 */
		private int[] skernel;
		/**
		 * Output sums indexed row × ny + column. It must start at zero, because sums are
		 * accumulated with +=.
		 */
		private long[] dest;
		/**
		 * Flat offsets of every nonzero kernel cell, relative to the centre in the padded array.
		 */
		private int[] fkernel;
		private int knx;
		private int kny;
		
		public ConvRunnable(int knx, int kny, int ilo, int ihi,
				int jlo, int jhi, int nx, int ny, int[] src, int[] fkernel, int[] pkernel, int[] skernel, long[] dest)
		{
			this.knx = knx;
			this.kny = kny;
			this.ilo = ilo;
			this.ihi = ihi;
			this.jlo = jlo;
			this.jhi = jhi;
			this.nx = nx;
			this.ny = ny;
			this.src = src;
			this.fkernel = fkernel;
			this.pkernel = pkernel;
			this.skernel = skernel;
			this.dest = dest;
		}
		
		@Override
		public Void call()
		{
			try {
				// These padding sizes must equal the PADDIN and PADDJN that convolve used when
				// building src.
				int paddi = knx/2;
				int paddj = kny/2;
				// Padded row length, so (row + paddi) × paddi1 + column + paddj is the padded
				// index of source pixel (row, column).
				int paddi1 = ny+kny;
				boolean fresh;
				for (int isrc2 = ilo; isrc2 < ihi; isrc2++) {
					// Each row starts fresh, so a running sum is never carried from the end of one
					// row into the next.
					fresh = true;
					
					int idest2 = isrc2*ny;
					// The dest index starts at isrc2 × ny, the start of the row, so the column
					// range must begin at 0 for dest and src to line up.
					int src2Index = (isrc2+paddi)*paddi1 + jlo + paddj;
					
					for (int jsrc2 = jlo; jsrc2 < jhi; jsrc2++) {
						
						// Only pixels whose own thresholded value is nonzero get a sum. Zero
						// pixels keep 0 and break the chain, so the next nonzero pixel recomputes
						// its sum in full.
						if (src[src2Index]!=0) {
							
							if (fresh) {
								// Full pass: adds the unweighted sample under each nonzero kernel
								// cell.
								for (int k : fkernel) {
									dest[idest2] += src[src2Index+k];
								}
								fresh = false;
							} else {
								// Incremental pass: the sum at column c is the sum at c − 1 plus
								// samples entering the footprint minus samples leaving it. Per
								// kernel row, a difference of −1 marks an entering cell and +1 a
								// leaving one, so this matches the full pass only for kernels
								// whose nonzero entries are all 1.
								dest[idest2] = dest[idest2-1];
								for (int k : pkernel) {
									dest[idest2] += src[src2Index+k];
								}
								for (int k : skernel) {
									dest[idest2] -= src[src2Index+k];
								}
							}						
						} else {
							fresh = true;
						}
						idest2++;
						src2Index++;
					}
				}
			} catch (Throwable th) {
				// Errors are logged; rows not yet summed stay 0.
				Debug.warn("Error in convolution", th);
			}
			return null;
		}		
	}

	/**
	 * Callable used for multi-threaded convolution, applying the full kernel at every pixel
	 */
	static class ConvRunnable_Full implements Callable<Void>
	{
		private int ilo;
		private int ihi;
		private int jlo;
		private int jhi;
		private int nx;
		private int ny;
		private int[] src;
		private long[] dest;
		private int[] fkernel;
		private int knx;
		private int kny;
		
		public ConvRunnable_Full(int knx, int kny, int ilo, int ihi,
				int jlo, int jhi, int nx, int ny, int[] src, int[] fkernel, long[] dest)
		{
			this.knx = knx;
			this.kny = kny;
			this.ilo = ilo;
			this.ihi = ihi;
			this.jlo = jlo;
			this.jhi = jhi;
			this.nx = nx;
			this.ny = ny;
			this.src = src;
			this.fkernel = fkernel;
			this.dest = dest;
		}
		
		@Override
		public Void call()
		{
			try {
				int paddi = knx/2;
				int paddj = kny/2;
				int paddi1 = ny+kny;
				for (int isrc2 = ilo; isrc2 < ihi; isrc2++) {
					int idest2 = isrc2*ny;
					int src2Index = (isrc2+paddi)*paddi1 + jlo + paddj;
					for (int jsrc2 = jlo; jsrc2 < jhi; jsrc2++) {
						// Same skip for zero centres as ConvRunnable, but every nonzero pixel gets
						// the full kernel sum, with no dependence on its left neighbour.
						if (src[src2Index]!=0) {
							for (int k : fkernel) {
								dest[idest2] += src[src2Index+k];
							}
						}
						idest2++;
						src2Index++;
					}
				}
			} catch (Throwable th) {
				Debug.warn("Error in convolution", th);
			}
			return null;
		}		
	}
	
	/**
	 * Internal static class implementing the ICellAcceptor interface
	 */
	private static class CellAcceptor implements ICellAcceptor
	{
		/**
		 * Area bounds in square microns; isCellAcceptable truncates them to int before comparing.
		 */
		private double m_ObjectMinSize_um2;
		private double m_ObjectMaxSize_um2;
		
		public CellAcceptor(double minSize_um2, double maxSize_um2)
		{
			m_ObjectMinSize_um2 = minSize_um2;
			m_ObjectMaxSize_um2 = maxSize_um2;
		}
		
		@Override
		public boolean isCellAcceptable(Segmentation segmentation)
		{
			boolean acceptable = false;
	        // Pixel size comes from the scanner image held by the shared ScanManager, not from the
	        // segmented image.
	        ScannerImage scannerImage = ScanManager.getSharedInstance().getScannerImage();
	        // Area in µm² is pixel count × x pixel size × y pixel size: 400 pixels at 0.5 µm × 0.5
	        // µm give 100 µm².
	        double objectCellArea_um2 = segmentation.getPixelArea()
	            * (scannerImage.getPixelDimension_um(FiveDImageConstants.IF_REF_X) * scannerImage.getPixelDimension_um(FiveDImageConstants.IF_REF_Y));
	        int minSize_um2 = (int)m_ObjectMinSize_um2;
	        int maxSize_um2 = (int)m_ObjectMaxSize_um2;
	        // Both bounds are inclusive and truncated, so a minimum of 12.7 accepts an area of
	        // 12.0.
	        if ( objectCellArea_um2 >= minSize_um2 && objectCellArea_um2 <= maxSize_um2 ) {
	            acceptable = true;
	        }
			return acceptable;
		}
	}
	
	/**
	 * Finds up to maxCount peaks of a kernel sum over src. Values below imThresh are zeroed in a
	 * reflected, padded copy. Each pass sums the kernel at every nonzero pixel and takes the
	 * largest sum, stopping if its per-cell average is below icThresh. Otherwise the peak is
	 * recorded and its kernel footprint zeroed, so the next pass finds a different peak. src is
	 * indexed src[x][y], and the Point keys use those indices.
	 */
	public static Map<Point,Float> convolve(final float imThresh, final float icThresh,
			final int maxCount, final int[][] src, final int[][] kernel)
	{
		// Logs the number of kernel rows.
		Debug.debug("KERNEL SIZE = " + kernel.length);
        // Both marks come from the same "convolve" entry; convSetupMark records each stage and
        // convTotalMark the end.
        final PerfUtil.PerfMark convSetupMark = PerfUtil.getSharedInstance().get("convolve");
        final PerfUtil.PerfMark convTotalMark = PerfUtil.getSharedInstance().get("convolve");
        final int nx_1 = src.length;
        final int ny_1 = src[0].length;
        final int knx = kernel.length;
        final int kny = kernel[0].length;
        //ensure same boundary conditions (padding)
        final int[] isrc = new int[(nx_1+knx)*(ny_1+kny)];
        // For each kernel row, kny + 1 differences w[k] − w[k−1], with w[−1] = w[kny] = 0.
        final float[][] diff = new float[knx][kny+1];
        // Upper bounds for the packed offset lists, trimmed with copyOfRange once filled.
        final int[] prepacked = new int[knx*kny];
        final int[] negDiffPacked = new int[knx*(kny+1)];
        final int[] posDiffPacked = new int[knx*(kny+1)];
        final int NUM_THREADS = 4;
        // Padding before the data. For odd sizes the padding after is one larger (knx − PADDIN),
        // so knx = 5 gives 2 rows before and 3 after.
        final int PADDIN = (knx/2);
        final int PADDJN = (kny/2);
        final int paddedNx = nx_1+knx;
        // Exclusive end row of the padded region in source coordinates; rows run from −PADDIN up
        // to nx_1 + knx − PADDIN.
        final int endPaddedRow = nx_1+knx-PADDIN;
        final int paddedNy = ny_1+kny;
        final int endPaddedCol = ny_1+kny-PADDJN;
        // Threads are used only when each of the four bands would exceed 64 rows, i.e. at least
        // 260 padded rows. Smaller images are padded on the calling thread.
        if (paddedNx/NUM_THREADS > 64) {
        	List<Callable<Void>> runnableList = new ArrayList<Callable<Void>>();
        	
            // Band height plus one; the last band's end is clamped to endPaddedRow. Example nx_1 =
            // 1000, knx = 11: paddedNx 1011 and rowSize 253 give bands [−5, 248), [248, 501),
            // [501, 754) and [754, 1006).
            int rowSize = paddedNx/NUM_THREADS + 1;
            int rowCntr = -PADDIN;
            int endRow = rowCntr + rowSize;
            
            for (int i=0; i<NUM_THREADS; ++i) {
            	// Each task's start offset is its first row's index in the padded array, so the
            	// bands fill disjoint, contiguous blocks of isrc.
            	runnableList.add(new ConvSetupRunnable(knx,kny,rowCntr,endRow,-PADDJN,endPaddedCol,nx_1,ny_1,(rowCntr+PADDIN)*paddedNy, src,isrc,imThresh));
            	rowCntr = endRow;
            	endRow = rowCntr + rowSize;
            	if (endRow > endPaddedRow) endRow = endPaddedRow;
            }
            try {
				// invokeAll blocks until every band has finished, so isrc is complete before
				// packing and summing start.
				m_ThreadPool.invokeAll(runnableList);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
        } else {
            new ConvSetupRunnable(knx,kny,-PADDIN,endPaddedRow,-PADDJN,endPaddedCol,nx_1,ny_1,0, src,isrc,imThresh).call();
        }
        convSetupMark.mark("convolve: setup");
        
        //pre-compute differences of the kernel along each row
        int[] row;
        float[] diffRow;
        for (int i = 0; i < knx; ++i) {
        	diffRow = diff[i];
        	row = kernel[i];
        	for (int k=0; k<(kny+1); ++k) {
        		// Example row [0, 1, 1, 0]: the differences are 0, 1, 0, −1, 0.
        		diffRow[k] = ((k)==kny ? 0f : row[(k)])-((k) == 0 ? 0f : row[(k)-1]);
        	}
        }
        int totalNegDiff = 0;
        int totalPosDiff = 0;
        int totalPrepacked = 0;
        for (int i = 0; i<knx; ++i) {
        	diffRow = diff[i];
        	row = kernel[i];
        	for (int k = 0; k < (kny+1); ++k) {
        		if (((k)!=kny) && (row[(k)] !=0)) {
        			// Offset of a kernel cell relative to the centre in the flat padded array. For
        			// a 5 × 5 kernel and paddedNy 105, cell (0, 0) gives −2 × 105 − 2 = −212.
        			prepacked[totalPrepacked++] = (i-PADDIN)*paddedNy + (k-PADDJN);
        		}
        		if (diffRow[k]>0) {
        			// Difference k belongs to column k − 1, the cell that leaves (+) or enters (−)
        			// the window when it moves one column right.
        			posDiffPacked[totalPosDiff++] = (i-PADDIN)*paddedNy + (k-1-PADDJN);
        		} else if (diffRow[k]<0) {
        			negDiffPacked[totalNegDiff++] = (i-PADDIN)*paddedNy + (k-1-PADDJN);
        		}
        	}
        }
        // Trimmed copies hold exactly the filled offsets; packedKernel.length later serves as the
        // count of nonzero kernel cells.
        final int[] packedKernel = Arrays.copyOfRange(prepacked, 0, totalPrepacked);
        final int[] posDiffKernel = Arrays.copyOfRange(posDiffPacked, 0, totalPosDiff);
        final int[] negDiffKernel = Arrays.copyOfRange(negDiffPacked, 0, totalNegDiff);
        convSetupMark.mark("convolve: pack");
        
        //filter each blob from the original image, by repeated convolution and non-max suppression
        final Map<Point,Float> output = new HashMap<Point,Float>();
        // Runs until maxCount distinct points are stored or a pass's best average falls below
        // icThresh.
        while (output.size()<maxCount) {
        	
            //filter current image
        	final long[] filtered = new long[nx_1*ny_1];
            // Same 64-rows-per-band rule, this time on unpadded rows. The tasks only read isrc and
            // write their own rows of filtered.
            if ((nx_1/NUM_THREADS) > 64) {
            	List<Callable<Void>> runnableList = new ArrayList<Callable<Void>>();

            	// Example nx_1 = 1000: rowSize 251 gives bands [0, 251), [251, 502), [502, 753)
            	// and [753, 1000).
            	final int rowSize = (nx_1/NUM_THREADS) + 1;
            	int rowCntr = 0;
            	int endRow = rowSize;

            	for (int j=0; j<NUM_THREADS; ++j) {
            		// The argument order passes negDiffKernel as the added list and posDiffKernel
            		// as the subtracted list, matching the signs of the differences.
            		runnableList.add(new ConvRunnable(knx,kny,rowCntr,endRow,0,ny_1,nx_1,ny_1, isrc, packedKernel, negDiffKernel, posDiffKernel, filtered));
            		rowCntr = endRow;
            		endRow = rowCntr + rowSize;
            		if (endRow > nx_1) endRow = nx_1;
            	}

            	try {
            		m_ThreadPool.invokeAll(runnableList);
            	} catch (InterruptedException e2) {
            		e2.printStackTrace();
            	}
            } else {
            	new ConvRunnable(knx,kny,0,nx_1,0,ny_1,nx_1,ny_1, isrc, packedKernel, negDiffKernel, posDiffKernel, filtered).call();
            }

            convSetupMark.mark("convolve: work");

            //find maximum
            long currentMax = Long.MIN_VALUE;
            Point bestPoint = new Point();
            for (int ii = 0; ii<nx_1; ++ii) {
                int it_ii = ii*ny_1;
                for (int jj = 0; jj<ny_1; ++jj) {
                    // Strict > keeps the first maximum in row-major order when sums tie.
                    if (filtered[it_ii]>currentMax) {
                        currentMax = filtered[it_ii];
                        bestPoint.x = ii;
                        bestPoint.y = jj;
                    }
                    it_ii++;
                }
            }
            convSetupMark.mark("convolve: locate");
            // normalize by the number of nonzero kernel entries
            float t = 1f/packedKernel.length;
            // Example: a 5 × 5 all-ones kernel has 25 cells, so a sum of 5000 averages 200; the
            // loop stops when that average is below icThresh.
            if (currentMax*t < icThresh) {
            	break;
            }
            //store max
            output.put(bestPoint, currentMax*t);
            //suppress the kernel footprint around the maximum
            final int kOffset = (bestPoint.x+PADDIN)*paddedNy + bestPoint.y + PADDJN;
            // Zeroing those cells removes the peak and its footprint from later passes. Since sums
            // are taken only at nonzero pixels, the cleared centre gets no sum in the next pass.
            for (int k : packedKernel) {
            	isrc[kOffset+k] = 0;
            }
            convSetupMark.mark("convolve: normalize");
        }
        
        convTotalMark.mark("convolve: total");
        return output;
    }

    /**
     * Convenience implementation of a cell counting method
     * @param imageData image data whose cells are to be counted
     * @param objectMinSize_um2 minimum size of object to detect in square microns
     * @param objectMaxSize_um2 maximum size of object to detect in square microns
     * @param segmentationThreshold cell segmentation threshold
     * @return a Map<Point,Float> object whose Point is a 2D image point for each segmented cell
     */
    public static Map<Point,Float> countCells(IJyImage imageData, double objectMinSize_um2, double objectMaxSize_um2, double segmentationThreshold)
	{
		// Runs the shared cell-counting model on the scanner-image form of imageData and returns
		// one entry per segmentation. The key is the scaled vertex average and the value is the
		// segmentation's average intensity. Two segmentations with the same point keep only the
		// later one.
		Map<Point,Float> pointCellIdMap = new HashMap<Point,Float>();
		
		// Get the current scanner image
		FiveDImage image = imageData.asScannerImage();
		
		// Get the cell counting model
		CellCountingManager cellCountingManager = CellCountingManager.getSharedInstance();
		// The model is shared state. Sensitivity, contour thresholds and the acceptor are set on
		// it in this order before counting, and its segmentations are read afterwards.
		CellCountingModel cellCountingModel = cellCountingManager.getCellCountingModel();
		
		// Set the segmentation threshold
		cellCountingModel.setSensitivity((float)segmentationThreshold);

		// Update the cell contour thresholds using this segmentation threshold
		cellCountingModel.setContourThresholds();
		
		// Set the cell acceptor callback
		ICellAcceptor cellAcceptor = new CellAcceptor(objectMinSize_um2, objectMaxSize_um2);
		cellCountingModel.setCellAcceptorHandler(cellAcceptor);
		
		// Segment the image (count and analyze the cells)
		cellCountingManager.countCells(image);
		
		// Now process all the detected segmentations updating the point cell count list
		ArrayList<Segmentation> segmentations = cellCountingModel.getSegmentations();
		for (Segmentation segmentation : segmentations) {
			int px = 0;
			int py = 0;
			// Scale per vertex is the geometric scaling factor divided by the vertex count, so the
			// vertex sum times this gives the mean vertex in global coordinates. Example: four x
			// vertices summing 400 with factor 2 give 400 × 0.5 = 200.
			float areaScale = segmentation.getGeometricScalingFactor() / segmentation.getNumPixelVertices();
			
			// Get the object X pixel vertices, calculate the average, and scale into global coordinates
			int[] xPixelVertices = segmentation.getXPixelVertices();
			for (int vertex : xPixelVertices) {
				px += vertex;
			}
			// Compound assignment on an int truncates the float product back to int.
			px *= areaScale;
			
			// Get the object Y pixel vertices, calculate the average, and scale into global coordinates
			int[] yPixelVertices = segmentation.getYPixelVertices();
			for (int vertex : yPixelVertices) {
				py += vertex;
			}
			py *= areaScale;
			
			// Point keys compare by x and y, so equal centres share one entry.
			pointCellIdMap.put(new Point(px, py), segmentation.getAverageIntensity());
		}

		return pointCellIdMap;
	}
}
