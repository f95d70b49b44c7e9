package com.api.iwl.util;

import com.api.framework.util.Debug;
import com.api.image.ImageMouseEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.swing.text.NumberFormatter;

/**
 * <pre>
 * <b>Class</b>: CommonUtil
 * <b>Description</b>: CommonUtil class to encapsulate the common utilities
 * </pre>
 */
public class CommonUtil
{
    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_OUTSIDE_BOUNDS
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_OUTSIDE_BOUNDS = 0;

    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_NE_CORNER
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_NE_CORNER = 1;

    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_SE_CORNER
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_SE_CORNER = 2;

    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_SW_CORNER
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_SW_CORNER = 3;

    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_NW_CORNER
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_NW_CORNER = 4;

    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_NORTH_EDGE
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_NORTH_EDGE = 5;
    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_EAST_EDGE
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_EAST_EDGE = 6;
    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_SOUTH_EDGE
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_SOUTH_EDGE = 7;
    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_WEST_EDGE
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_WEST_EDGE = 8;
    /**
     * <pre>
     * <b>Field</b>: MOUSE_LOCATION_INSIDE_AREA
     * <b>Description</b>: Constant flag to indicate the location of the mouse cursor
     * </pre>
     */
    public static final int MOUSE_LOCATION_INSIDE_AREA = 9;


    /**
     * <pre>
     * <b>Constructor</b>: CommonUtil
     * <b>Description</b>: Constructor
     * </pre>
     */
    private CommonUtil()
    {
        // do nothing, single point access
    }

    /**
     * <pre>
     * <b>Method</b>: readByteArrayFromFile
     * <b>Description</b>: reads content from a file and returns the byte array data
     * </pre>
     */
    public static byte[] readByteArrayFromFile(String filePath) throws IOException
    {
        // Stays null when the path is missing or is not a plain file.
        byte[] bytes = null;

        File aFile = new File(filePath);
        FileInputStream ios = null;

        try
        {
            if (aFile.exists() && aFile.isFile())
            {
                int int_num = 0;
                int i = 0;
                // Sized from the length at open time. A file that grows meanwhile overruns the
                // array, and one that shrinks leaves trailing zeros.
                bytes = new byte[(int) (aFile.length())];
                ios = new FileInputStream(aFile);

                while ((int_num = ios.read()) != -1)
                {
                    bytes[i++] = (byte) int_num;
                }
                // Closed again in finally; the second close is harmless.
                ios.close();
            }
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            //close the input stream
            try
            {
                if (ios != null)
                    ios.close();
            }
            catch (IOException ioe2)
            {
            }
        }

        return bytes;
    }

    /**
     * <pre>
     * <b>Method</b>: createFolder
     * <b>Description</b>: creates an entire directory path
     *             </pre>
     */
    public static void createFolder(File folderPath)
    {
        // Recursion ends at the root, whose parent is null, so this message is logged on every
        // full create.
        if (folderPath == null)
        {
            Debug.info("folder is null");
            return;
        }
        else
        {
            if (!folderPath.exists())
            {
                // Parents are created first, top down; mkdir results are not checked.
                createFolder(folderPath.getParentFile());
                folderPath.mkdir();
            }
        }
    }

    /**
     * <pre>
     * <b>Method</b>: getResponseTokens
     * <b>Description</b>: splits the response string based on the tokens provided and returns the tokens
     *             </pre>
     */
    public static String[] getResponseTokens(String response, String tokens)
    {
        String[] tokenArr = null;
        if (response != null)
        {
            // Each character of tokens is a delimiter, and empty tokens are dropped. For example,
            // "a,,b" with "," gives {"a","b"}. A null response returns null.
            StringTokenizer strToken = new StringTokenizer(response, tokens);

            int numTokens = strToken.countTokens();

            tokenArr = new String[numTokens];
            for (int i = 0; i < numTokens; i++)
            {
                tokenArr[i] = strToken.nextToken();
            }
        }
        return tokenArr;
    }

    /**
     * <pre>
     * <b>Method</b>: mouseIsInsideImage
     * <b>Description</b>: returns true when the mouse position lies within the image bounds
     *             </pre>
     */
    public static boolean mouseIsInsideImage(ImageMouseEvent me)
    {
        int x = me.getImageX();
        int y = me.getImageY();
        int cx = me.getConstrainedImageX();
        int cy = me.getConstrainedImageY();

        // Inside exactly when the constrained coordinates equal the raw ones.
        if ((x == cx) && (y == cy))
        {
            // Mouse is inside image
            return true;
        }

        return false;
        // Mouse is outside of the image.
    }

    /**
     * <pre>
     * <b>Method</b>: getRequiredDoubleFormatString
     * <b>Description</b>: String formatting a double using the supplied formatter.
     * If parsing fails, will return the original string.
     *             </pre>
     */
    public static String getRequiredDoubleFormatString(String num, NumberFormatter fmt)
    {
        String tmpStr = num;
        String retStr;

        try
        {
            // A parse failure or a formatter exception returns the input unchanged, so null stays
            // null.
            retStr = fmt.valueToString(Double.parseDouble(num));
        }
        catch (Exception e)
        {
            retStr = tmpStr;
        }
        return retStr;
    }

    /**
     * <pre>
     * <b>Method</b>: getRequiredDoubleFormatString
     * <b>Description</b>: String formatting a double using the supplied formatter.
     * If formatting fails, will return the original double as a string.
     *             </pre>
     */
    public static String getRequiredDoubleFormatString(double num, NumberFormatter fmt)
    {
        String tmpStr = num + "";
        String retStr;

        try
        {
            retStr = fmt.valueToString(num);
        }
        catch (Exception e)
        {
            // Fallback uses Java's default double text, e.g. 0.1 gives "0.1".
            retStr = num + "";
        }
        return retStr;
    }

    /**
     * <pre>
     * <b>Method</b>: getRequiredFloatFormatString
     * <b>Description</b>: String formatting a float using the supplied formatter.
     * If parsing fails, will return the original string.
     *             </pre>
     */
    public static String getRequiredFloatFormatString(String num, NumberFormatter fmt)
    {
        String tmpStr = num;
        String retStr;

        try
        {
            // Parsed as float, so formatting uses float precision rather than double.
            retStr = fmt.valueToString(Float.parseFloat(num));
        }
        catch (Exception e)
        {
            retStr = tmpStr;
        }
        return retStr;
    }

    /**
     * <pre>
     * <b>Method</b>: getRequiredFloatFormatString
     * <b>Description</b>: String formatting a float using the supplied formatter.
     * If formatting fails, will return the original float as a string.
     *             </pre>
     */
    public static String getRequiredFloatFormatString(float num, NumberFormatter fmt)
    {
        String tmpStr = num + "";
        String retStr;

        try
        {
            retStr = fmt.valueToString(num);
        }
        catch (Exception e)
        {
            retStr = num + "";
        }
        return retStr;
    }

    /**
     * <pre>
     * <b>Method</b>: getCurrentDateString
     * <b>Description</b>: returns a date representing the current system time in the format provided
     *             </pre>
     */
    public static String getCurrentDateString(String dateFormat)
    {
        // A fresh SimpleDateFormat per call, since instances are not thread-safe. An invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        return sdf.format(new Date());
    }

    /**
     * <pre>
     * <b>Method</b>: getCurrentDateString
     * <b>Description</b>: returns a date representing the current system time in the format provided and in the
     *             time zone provided
     *             </pre>
     */
    public static String getCurrentDateString(TimeZone tz, String dateFormat)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // Without this the default time zone of the JVM is used.
        sdf.setTimeZone(tz);
        return sdf.format(new Date());
    }
}
