package com.api.image.formats.tiff;

import com.api.framework.util.Debug;
import com.api.framework.xml.XmlFileReader;
import com.api.framework.xml.XmlFileWriter;
import com.api.image.FiveDImageConstants;
import com.api.image.analysis.MinMaxMean;
import com.api.image.formats.TiffImage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The <code>TiffXmlImageDescriptor</code> encapsulates the data in the xml tiff
 * image descriptor.
 */
public class TiffXmlImageDescriptor extends XmlFileReader {
    /** none attribute is being read */
    private static final int ATTR_NONE = 0;

    /** comment attribute is being read */
    private static final int ATTR_COMMENT = 1;

    /** root image node */
    private static final String XML_ATTR_IMAGE = "Image";

    /** pixel size in X (microns) */
    private static final String XML_ATTR_PIXELSIZE_X = "PixelSizeX";

    /** pixel size in Y (microns) */
    private static final String XML_ATTR_PIXELSIZE_Y = "PixelSizeY";

    /** pixel size in Z (microns) */
    private static final String XML_ATTR_PIXELSIZE_Z = "PixelSizeZ";

    /** info for each channel */
    private static final String XML_ATTR_CHANNEL_INFO = "ChannelInfo";

    /** number of channels */
    private static final String XML_ATTR_NUM_CHANNELS = "NumChannels";

    /** node of specific channel info */
    private static final String XML_ATTR_CHANNEL = "Channel";

    /** index of specific channel info */
    private static final String XML_ATTR_INDEX = "Index";

    /** min value for channel */
    private static final String XML_ATTR_CHANNEL_MIN = "ChannelMin";

    /** max value for channel */
    private static final String XML_ATTR_CHANNEL_MAX = "ChannelMax";

    /** mean value for channel */
    private static final String XML_ATTR_CHANNEL_MEAN = "ChannelMean";

    /** image channel label */
    private static final String XML_ATTR_CHANNEL_LABEL = "ChannelLabel";

    /** image comments */
    private static final String XML_ATTR_COMMENTS = "Comments";

    /** reference to the TiffImage object */
    private TiffImage m_TiffImage;

    /** number of channels specified in xml */
    private int m_NumChannels;

    /** labels for all the channels */
    private String m_ChannelLabels[];

    /** min values for all the channels */
    private float m_ChannelMin[];

    /** max values for all the channels */
    private float m_ChannelMax[];

    /** mean values for all the channels */
    private float m_ChannelMean[];

    /** image pixel size in microns */
    private float m_PixelXSize;

    /** image pixel size in microns */
    private float m_PixelYSize;

    /** image pixel size in microns */
    private float m_PixelZSize;

    /** attribute currently being read */
    private int m_CurrAttribute;

    /** comment text collected so far */
    private StringBuffer m_Comments;

    /**
     * Creates an object of this class from the specified TiffImage.
     * 
     * @param tiffImage reference to tiffImage object
     */
    public TiffXmlImageDescriptor(TiffImage tiffImage) {
        // keep reference to the tiffImage we are evaluating
        m_TiffImage = tiffImage;

        // reset the current attribute
        m_CurrAttribute = ATTR_NONE;
    }

    /**
     * Receives character data; stores it as the image comments when inside a
     * Comments node.
     */
    @Override
    public void characters(char[] cc, int start, int length)
            throws SAXException {
        // if we have data and are processing the comment string
        if (length > 0 && m_CurrAttribute == ATTR_COMMENT) {
            // create a string to encapsulate the data
            String note = new String(cc, start, length);

            // append the data to the comment collected so far
            m_Comments.append(note);

            // set the comment string into the tiff image
            m_TiffImage.setImageComments(m_Comments.toString());
        }
    }

    /**
     * Ends the capture of comment text when an element closes.
     */
    @Override
    public void endElement(String nameSpaceURI, String localName, String name)
            throws SAXException {
        super.endElement(nameSpaceURI, localName, name);

        // reset the current attribute
        m_CurrAttribute = ATTR_NONE;
    }

    /**
     * Replaces the characters that are special in xml text with entities.
     * 
     * @param text text to write
     * @return text safe to place in an xml element
     */
    private static String _escapeXml(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            }
            else if (c == '<') {
                sb.append("&lt;");
            }
            else if (c == '>') {
                sb.append("&gt;");
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Every start tag first clears the comment state, so character data is captured only when it
     * directly follows a Comments start tag. Image marks the root as valid and reads the pixel
     * sizes, ChannelInfo allocates the channel arrays, and Channel fills one slot of them. Any
     * other tag is ignored.
     */
    @Override
    public void startElement(String nameSpaceURI, String localName,
            String name, Attributes attributes) throws SAXException {
        // default the m_CurrAttribute
        m_CurrAttribute = ATTR_NONE;

        // check if this is the root node
        if (name.equals(XML_ATTR_IMAGE)) {
            // make sure we indicate the xml file is correct type
            setValidRootNode(true);

            // set the attributes
            _setImageAttributes(attributes);
        }
        else if (name.equals(XML_ATTR_CHANNEL_INFO)) {
            // set the channel info attributes
            _setChannelInfoAttributes(attributes);
        }
        else if (name.equals(XML_ATTR_CHANNEL)) {
            // set the channel attributes
            _setChannelAttributes(attributes);
        }
        else if (name.equals(XML_ATTR_COMMENTS)) {
            // set to get next characters
            m_CurrAttribute = ATTR_COMMENT;
            m_Comments = new StringBuffer();
        }
    }

    /**
     * Reads the channel info attributes and allocates the per-channel arrays.
     * 
     * @param attributes
     */
    private void _setChannelInfoAttributes(Attributes attributes) {
        // A null attribute list leaves the channel count and the arrays unchanged.
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getLocalName(i);

                // if default namespace then use qualified naem
                if (name.equals("")) {
                    // When the parser reports no local name, as for elements without a namespace,
                    // the qualified name is used for matching instead.
                    name = attributes.getQName(i);
                }

                // if we have num channels
                if (name.compareTo(XML_ATTR_NUM_CHANNELS) == 0) {
                    // A value that is not an integer makes Integer.parseInt throw
                    // NumberFormatException, which propagates out of startElement.
                    int numChannels = Integer.parseInt(attributes.getValue(i));

                    // ignore a channel count that cannot size the arrays
                    if (numChannels < 0) {
                        // A negative count would make the array allocation throw, so it is skipped
                        // and any earlier count and arrays are kept. A count of zero is accepted
                        // and gives empty arrays.
                        continue;
                    }

                    // A second NumChannels, whether on the same element or on a later ChannelInfo,
                    // replaces the arrays and discards any channel values already read.
                    m_NumChannels = numChannels;

                    // initialize the arrays based on the number of channels in
                    // the file
                    m_ChannelLabels = new String[m_NumChannels];
                    // All four arrays get the same length, and _isValidChannelIndex relies on
                    // that.
                    m_ChannelMin = new float[m_NumChannels];
                    m_ChannelMax = new float[m_NumChannels];
                    m_ChannelMean = new float[m_NumChannels];
                }
            }
        }
    }

    /**
     * Reads the attributes of a single channel.
     * 
     * @param attributes
     */
    private void _setChannelAttributes(Attributes attributes) {
        // Index defaults to 0, so a Channel element without an Index attribute writes to channel
        // 0. Index only applies to attributes that come after it in attribute order. Values listed
        // before it are stored under the previous index.
        int index = 0;

        // mak sure we have values
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getLocalName(i);

                // if default namespace then use qualified naem
                if (name.equals("")) {
                    // Same fallback to the qualified name as in _setChannelInfoAttributes.
                    name = attributes.getQName(i);
                }

                // check the name to determine which field to set
                if (name.compareTo(XML_ATTR_INDEX) == 0) {
                    // parse the index
                    index = Integer.parseInt(attributes.getValue(i));
                }
                else if (name.compareTo(XML_ATTR_CHANNEL_MIN) == 0) {
                    // parse the min value
                    float min = Float.parseFloat(attributes.getValue(i));

                    // set the min value
                    if (_isValidChannelIndex(index)) {
                        // Values for an index outside the arrays, or received before any
                        // ChannelInfo has allocated them, are parsed and then dropped. A malformed
                        // number still throws NumberFormatException.
                        m_ChannelMin[index] = min;
                    }
                }
                else if (name.compareTo(XML_ATTR_CHANNEL_MAX) == 0) {
                    // parse the max value
                    float max = Float.parseFloat(attributes.getValue(i));

                    // set the max value
                    if (_isValidChannelIndex(index)) {
                        m_ChannelMax[index] = max;
                    }
                }
                else if (name.compareTo(XML_ATTR_CHANNEL_MEAN) == 0) {
                    // parse the mean value
                    float mean = Float.parseFloat(attributes.getValue(i));

                    // set the channel mean
                    if (_isValidChannelIndex(index)) {
                        m_ChannelMean[index] = mean;
                    }
                }
                else if (name.compareTo(XML_ATTR_CHANNEL_LABEL) == 0) {
                    // set the label
                    if (_isValidChannelIndex(index)) {
                        // Labels are stored as raw strings with no parsing, so an empty label is
                        // kept as empty.
                        m_ChannelLabels[index] = attributes.getValue(i);
                    }
                }
            }
        }
    }

    /**
     * Checks that the channel index lies within the allocated channel arrays.
     * 
     * @param index channel index
     * @return true if the index can be stored
     */
    private boolean _isValidChannelIndex(int index) {
        // This is false while the arrays are still null, which is the case until a ChannelInfo
        // with a non-negative NumChannels has been read. For example, with NumChannels="3",
        // indices 0 to 2 are valid, while 3 and -1 are not.
        return m_ChannelLabels != null && m_ChannelMin != null
                && m_ChannelMax != null && m_ChannelMean != null
                && index >= 0 && index < m_ChannelLabels.length
                && index < m_ChannelMin.length && index < m_ChannelMax.length
                && index < m_ChannelMean.length;
    }

    /**
     * Reads the pixel size attributes of the image.
     * 
     * @param attributes
     */
    private void _setImageAttributes(Attributes attributes) {
        // mak sure we have values
        if (attributes != null) {
            // Unrecognised attributes are ignored. A pixel size that is never given stays at 0.
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getLocalName(i);

                // if default namespace then use qualified naem
                if (name.equals("")) {
                    // Same fallback to the qualified name as in _setChannelInfoAttributes.
                    name = attributes.getQName(i);
                }

                // check the name to determine which field to set
                if (name.equals(XML_ATTR_PIXELSIZE_X)) {
                    // parse the x pixel size
                    m_PixelXSize = Float.parseFloat(attributes.getValue(i));
                }
                else if (name.equals(XML_ATTR_PIXELSIZE_Y)) {
                    // parse the y pixel size
                    m_PixelYSize = Float.parseFloat(attributes.getValue(i));
                }
                else if (name.equals(XML_ATTR_PIXELSIZE_Z)) {
                    // parse the z pixel size
                    m_PixelZSize = Float.parseFloat(attributes.getValue(i));
                }
            }
        }
    }

    /**
     * Gets the number of channels read from the image description.
     * 
     * @return number of channels read from description
     */
    public int getNumChannels() {
        // This stays 0 if no valid NumChannels was read.
        return m_NumChannels;
    }

    /**
     * Gets the channel label for the specified channel index.
     * 
     * @param channel
     * @return channel label
     */
    public String getChannelLabel(int channel) {
        // This throws NullPointerException if no ChannelInfo was read, and
        // ArrayIndexOutOfBoundsException for an index outside 0 to getNumChannels()-1. It returns
        // null for a channel that was never given a label.
        return m_ChannelLabels[channel];
    }

    /**
     * Gets the channel min for the specified channel index.
     * 
     * @param channel
     * @return channel min
     */
    public float getChannelMin(int channel) {
        // This is 0 for a channel without a ChannelMin. It has the same null and bounds behaviour
        // as getChannelLabel.
        return m_ChannelMin[channel];
    }

    /**
     * Gets the channel max for the specified channel index.
     * 
     * @param channel
     * @return channel max
     */
    public float getChannelMax(int channel) {
        // This is 0 for a channel without a ChannelMax. It has the same null and bounds behaviour
        // as getChannelLabel.
        return m_ChannelMax[channel];
    }

    /**
     * Gets the channel mean for the specified channel index.
     * 
     * @param channel
     * @return channel mean
     */
    public float getChannelMean(int channel) {
        // This is 0 for a channel without a ChannelMean. It has the same null and bounds behaviour
        // as getChannelLabel.
        return m_ChannelMean[channel];
    }

    /**
     * Gets the x pixel size in microns.
     * 
     * @return pixel size in X
     */
    public float getPixelXSize() {
        return m_PixelXSize;
    }

    /**
     * Gets the y pixel size in microns.
     * 
     * @return pixel size in Y
     */
    public float getPixelYSize() {
        return m_PixelYSize;
    }

    /**
     * Gets the z pixel size in microns.
     * 
     * @return pixel size in Z
     */
    public float getPixelZSize() {
        return m_PixelZSize;
    }

    /**
     * Creates an Xml formatted image description for the image attributes. The
     * description is stored inside the Image tag and may be retrieved using the
     * reader.
     * 
     * @param tiffImage
     * @param stats
     * @return xml image description
     */
    public static String createImageDescription(TiffImage tiffImage,
            MinMaxMean stats) {
        // string to return
        String description = null;

        // create the string buffer to accumulate the description
        StringBuffer sb = new StringBuffer();

        // determine the number of channels in the tiff image
        int numChannels = tiffImage.getNumChannels();

        // Any exception while writing is logged and leads to a null return, never a partial
        // description.
        try {
            // create an xml writer to format the xml description
            XmlFileWriter writer = new XmlFileWriter(sb);

            // start the document with the document type
            writer.startDocument("softWoRx", null);

            // increment the level for the start of the xml tags
            writer.incrementIndentLevel();

            // start with the image node
            writer.nl();
            // The tag names written here must match the constants that startElement compares
            // against, or the reader will not recognise its own output.
            writer.emit("<Image ");

            // store the x pixel dimension
            writer.emitAttribute(XML_ATTR_PIXELSIZE_X, tiffImage
                    .getPixelDimension_um(FiveDImageConstants.IF_REF_X));

            // store the y pixel dimension
            writer.emitAttribute(XML_ATTR_PIXELSIZE_Y, tiffImage
                    .getPixelDimension_um(FiveDImageConstants.IF_REF_Y));

            // store the z pixel dimension
            writer.emitAttribute(XML_ATTR_PIXELSIZE_Z, tiffImage
                    .getPixelDimension_um(FiveDImageConstants.IF_REF_Z));

            // terminate the image start tag
            writer.emit(" >");

            // increment in one level from Image node
            writer.incrementIndentLevel();

            // start the channel info
            writer.nl();
            // ChannelInfo, carrying NumChannels, is written before the Channel elements because
            // the reader allocates the arrays from it. Channels read before that allocation would
            // be dropped.
            writer.emit("<" + XML_ATTR_CHANNEL_INFO);

            // store the number of channels
            writer.emitAttribute(XML_ATTR_NUM_CHANNELS, numChannels);

            // terminate the channel info start tag
            writer.emit(" >");

            // increment in one level from Channel Info
            writer.incrementIndentLevel();

            // loop through and write the info for all the channels
            for (int i = 0; i < numChannels; i++) {
                // start with the channel node
                writer.nl();
                // Each Channel carries Index first, so that the reader applies the label, min, max
                // and mean to the correct slot. Channels are numbered 0 to numChannels-1.
                writer.emit("<" + XML_ATTR_CHANNEL);

                // store the index
                writer.emitAttribute(XML_ATTR_INDEX, i);

                // store the channel label
                writer.emitAttribute(XML_ATTR_CHANNEL_LABEL, tiffImage
                        .getChannelLabel(i));

                // store the channel min value
                writer.emitAttribute(XML_ATTR_CHANNEL_MIN, stats
                        .getChannelMin(i));

                // store the channel max value
                writer.emitAttribute(XML_ATTR_CHANNEL_MAX, stats
                        .getChannelMax(i));

                // store the channel mean value
                writer.emitAttribute(XML_ATTR_CHANNEL_MEAN, stats
                        .getChannelMean(i));

                // terminate the Channel node
                writer.emit("/>");
            }

            // go back to the previous level for ending the channel info
            writer.decrementIndentLevel();

            // terminate the Channel Info
            writer.nl();
            // The trailing space after this tag becomes whitespace text between elements.
            writer.emit("</" + XML_ATTR_CHANNEL_INFO + "> ");

            // get the image comments
            String comments = tiffImage.getImageComments();

            // create the Comments node.
            if (comments != null) {
                // start the comments
                writer.nl();
                // Comment text is emitted with xml special characters escaped. The reader
                // collects all character data up to the closing tag.
                writer.emit("<" + XML_ATTR_COMMENTS + ">");

                // write out the comment text
                writer.emit(_escapeXml(comments));

                // terminate with new line and the final comments tag
                writer.nl();
                // The newline before the closing tag comes after the comment text and is
                // collected by the reader along with it.
                writer.emit("</" + XML_ATTR_COMMENTS + ">");
            }

            // go back to the previous level for ending the Image descriptor
            writer.decrementIndentLevel();

            // terminate the image node
            writer.nl();
            // This closing tag must match the opening Image tag written above.
            writer.emit("</Image>");

            // end the document
            writer.endDocument();

            // create the description string from the contents of the buffer
            description = sb.toString();
        }
        catch (Exception ex) {
            // Exceptions thrown here are not rethrown, so callers must check for a null result.
            Debug.warn("createImageDescription() - Exception", ex);
        }

        // return the description
        return description;
    }
}
