package com.api.image;

/**
 * Image change and request events.
 */
public class ImageEvent
{
    /**
     * The X section of the image has changed.
     *
     * @see com.api.image.FiveDImage
     */
    public static final int IE_X_SECTION_CHANGE = 0x01;


    /**
     * The Y section of the image has changed.
     *
     * @see com.api.image.FiveDImage
     */
    public static final int IE_Y_SECTION_CHANGE = 0x02;


    /**
     * The Z section of the image has changed.
     *
     * @see com.api.image.FiveDImage
     */
    public static final int IE_Z_SECTION_CHANGE = 0x03;


    /**
     * The image timepoint has changed.  All channels are affected.
     *
     * @see com.api.image.FiveDImage
     */
    public static final int IE_TIME_POINT_CHANGE = 0x04;


    /**
     * Image is to be refresh.
     */
    public static final int IE_REFRESH_CHANGE = 0x06;


    /**
     * Pixel change sent on a per channel basis.  Pixel sizes were
     * probably changed.
     *
     * @see com.api.image.Channel
     */
    public static final int IE_PIXEL_SIZE_CHANGE = 0x07;

    
    /**
     * A request was made to move the X section to a different section.
     */
    public final static int IE_REQUEST_X_SECTION_CHANGE = 0x08;


    /**
     * A request was made to move the Y section to a different section.
     */
    public final static int IE_REQUEST_Y_SECTION_CHANGE = 0x09;


    /**
     * A request was made to move the image to a different Z section.
     *
     * @see com.api.image.FiveDImage
     */
    public static final int IE_REQUEST_Z_SECTION_CHANGE = 0x0A;


    /**
     * A request was made to move a different timepoint.
     *
     * @see com.api.image.FiveDImage
     */
    public static final int IE_REQUEST_TIME_POINT_CHANGE = 0x0B;


    /**
     * A request was made to move the image to a different Z section.
     * All image channels are to have the same Z section.
     *
     * @see com.api.image.FiveDImage
     */
    public static final int IE_REQUEST_Z_SECTION_CHANGE_SYNC = 0x0C;


    /**
     * A request was made to move a different timepoint. All image
     * channels are to have the same timepoint.
     *
     * @see com.api.image.FiveDImage
     */
    public static final int IE_REQUEST_TIME_POINT_CHANGE_SYNC = 0x0D;


    /**
     * A request was made to change the Z and timepoint of the
     * image.  The zt point has been previously set.
     *
     * @see com.api.image.FiveDImage
     */
    public static final int IE_REQUEST_ZT_SECTION_CHANGE = 0x0E;
    

    /**
     * A request was made to change the pixel size of the channel.
     *
     * @see com.api.image.Channel
     */
    public static final int IE_REQUEST_PIXEL_SIZE_CHANGE = 0x0F;


    /**
     * Meta data change.
     */
    public final static int IE_METADATA_CHANGE = 0x10;


    /**
     * Meta data change request.
     */
    public final static int IE_REQUEST_METADATA_CHANGE = 0x11;


    /**
     * Channel activation.
     */
    public static final int IE_CHANNEL_ACTIVATION = 0x14;


    /**
     * Channel color change.
     */
    public final static int IE_CHANNEL_COLOR_CHANGE = 0x15;


    /**
     * The file min, max, and mean values have been set/changed.
     */
    public final static int IE_FILE_CHANNEL_MIN_MAX_MEAN_CHANGE = 0x16;


    /**
     * A request was made to activate or inactivate a channel.
     *
     * @see com.api.image.Channel
     */
    public final static int IE_REQUEST_CHANNEL_ACTIVATION = 0x17;


    /**
     * A request was made to change the start and end ZSections.
     *
     * @see com.api.image.Channel
     */
    public static final int IE_REQUEST_Z_START_END_CHANGE = 0x18;


    /**
     * A request was made to change the start and end timepoints.
     *
     * @see com.api.image.Channel
     */
    public static final int IE_REQUEST_TIME_START_END_CHANGE = 0x19;


    /**
     * Base channel data corrupted
     */
    public final static int IE_BASE_CHANNEL_CORRUPTED = 0x32;


    /**
     * Channel #0 data corrupted
     */
    public static final int IE_CHANNEL_0_CORRUPTED = 0x32;


    /**
     * Channel #1 data corrupted
     */
    public static final int IE_CHANNEL_1_CORRUPTED = 0x33;


    /**
     * Channel #2 data corrupted
     */
    public static final int IE_CHANNEL_2_CORRUPTED = 0x34;


    /**
     * Channel #3 data corrupted
     */
    public static final int IE_CHANNEL_3_CORRUPTED = 0x35;


    /**
     * Channel #4 data corrupted
     */
    public static final int IE_CHANNEL_4_CORRUPTED = 0x36;


    /**
     * The object the listener is listening with no longer exists.
     */
    public final static int IE_OBJECT_CLOSED = 1000;

    /**
     * Logical source of the event.  This is usually an instance of
     * <code>FiveDImage</code>.
     *
     * @see com.api.image.FiveDImage
     */
    private Object m_Object;

    /**
     * Image event id.  This is one of the static constants defined in
     * this class.
     */
    private int m_EventID;


    /**
     * If an attribute associated with a channel this indicates which
     * channel is the reference of the event.
     */
    private int m_Channel;


    /**
     * If an attribute associated with a z section this value indicates
     * what z section the attribute belongs to.
     */
    private int m_ZSection;


    /**
     * If an attribute associated with a timepoint this value indicates
     * what timepoint the attribute belongs to.
     */
    private int m_TimePoint;


    /**
     * Class constructor.
     *
     * @param p_Object source of the event
     * @param p_EventID event id
     * @param p_Channel channel associated with the event
     * @param p_ZSection z section associated with the event
     * @param p_TimePoint timepoint associated with the event
     *
     * @see com.api.image.FiveDImage
     */
    public ImageEvent( Object p_Object,
                        int p_EventID,
                        int p_Channel,
                        int p_ZSection,
                        int p_TimePoint )
    {
        // The channel, Z section and timepoint are stored as given; the two-argument constructor
        // sets them to -1 to mean "not applicable".
        m_Object = p_Object;
        m_EventID = p_EventID;
        m_Channel = p_Channel;
        m_ZSection = p_ZSection;
        m_TimePoint = p_TimePoint;
    }


    /**
     * Class constructor.
     *
     * @param p_Object source of the event
     * @param p_EventID event id
     *
     * @see com.api.image.FiveDImage
     */
    public ImageEvent( Object p_Object,
                        int p_EventID )
    {
        m_Object = p_Object;
        m_EventID = p_EventID;
        // -1 means the event is not tied to a channel, Z section or timepoint. Listeners should
        // check for it before using these values as indices.
        m_Channel = -1;
        m_ZSection = -1;
        m_TimePoint = -1;
    }


    /**
     * Returns the source of the event.  This is usually an instance
     * of <code>FiveDImage</code>.
     *
     * @return the source of the event
     *
     * @see com.api.image.FiveDImage
     */
    public Object getSource()
    {
        return m_Object;
    }


    /**
     * Returns the event id.
     *
     * @return the event id
     */
    public int getID()
    {
        return m_EventID;
    }


    /**
     * Returns the ZSection associated with the event.
     *
     * @return the ZSection associated with the event
     */
    public int getZSection()
    {
        return m_ZSection;
    }


    /**
     * Returns the channel associated with the event.
     *
     * @return the channel associated with the event
     */
    public int getChannel()
    {
        return m_Channel;
    }

    /**
     * Returns the time point associated with the event.
     *
     * @return the time point associated with the event
     */
    public int getTimepoint()
    {
        return m_TimePoint;
    }


    /**
     * Displays attributes associated with objects instance.
     *
     * @return attributes associated with objects instance
     */
    public String toString()
    {
        // The source is appended with its own toString, and a null source prints as "null".
        StringBuffer sb = new StringBuffer( "EventID=" );
        sb.append( m_EventID );

        sb.append( ", Channel=" );
        sb.append( m_Channel );

        sb.append( ", ZSection=" );
        sb.append( m_ZSection );

        sb.append( ", TimePoint=" );
        sb.append( m_TimePoint );

        sb.append( ", Object=" );
        sb.append( m_Object );


        return sb.toString();
    }
}
