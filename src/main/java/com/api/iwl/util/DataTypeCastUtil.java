package com.api.iwl.util;

/**
 * <pre>
 * <b>DataTypeCastUtil</b>
 * <b>Description</b>
 *      DataTypeCastUtil class contains convenient static methods that convert primitive data types to match one
 *      another. It is primarily used to access primitive pixel component values in the form of the
 *      native data type of (int) as well as signed and unsigned types.
 * </pre>
 */

public class DataTypeCastUtil
{
    private DataTypeCastUtil()
    {
        // do nothing, preventing instantiation
    }

    /**
     * <pre>
     * <b>byteToShort</b>
     * <b>Description</b>
     *      Convert an unsigned byte to a signed short
     * </pre>
     *
     * @param b byte
     */
    public static short byteToShort(byte b)
    {
        // The mask yields 0 to 255, e.g. (byte)-1 gives 255; this matches byteToUShort.
        return (short) ((0xff & b));
    }

    /**
     * <pre>
     * <b>byteToUShort</b>
     * <b>Description</b>
     *      Convert an unsigned byte to a short holding the unsigned value (0 to 255).
     * </pre>
     *
     * @param b byte
     */
    public static short byteToUShort(byte b)
    {
        return (short) ((0xff & b));
    }

    /**
     * <pre>
     * <b>byteToInt</b>
     * <b>Description</b>
     *      Convert a byte to int, the operation masks the input to values 0 to 255
     * </pre>
     *
     * @param b byte
     */
    public static int byteToInt(byte b)
    {
        int val = (0xff & b);

        return val;
    }

    public static float byteToFloat(byte b)
    {
        // Masked as unsigned, so (byte)-128 gives 128.0.
        return (float) (b & 0xff);
    }


    /**
     * <pre>
     * <b>byteToDouble</b>
     * <b>Description</b>
     *      Convert a byte to double, the operation masks the input to values 0 to 255
     * </pre>
     *
     * @param b byte
     */
    public static double byteToDouble(byte b)
    {
        return (double) ((b & 0xff));
    }

    /**
     * <pre>
     * <b>shortToByte</b>
     * <b>Description</b>
     *      Convert a short to byte, the value is clamped to the range 0-255
     * </pre>
     *
     * @param s short   value to be converted to byte
     */
    public static byte shortToByte(short s)
    {
        // Clamped before the cast, so 300 gives 255 and -5 gives 0 rather than wrapping. 200 is
        // stored as (byte)-56, which byteToInt reads back as 200.
        s = (short) clamp(s, 0, 255);
        byte val = (byte) (s & 0xff);
        return val;
    }

    /**
     * <pre>
     * <b>shortToUShort</b>
     * <b>Description</b>
     *      Convert a signed short to an unsigned short value. There are no unsigned shorts in Java, so the
     *      value is clamped to the range 0-32767.
     * </pre>
     *
     * @param s short   value to be converted
     */
    public static short shortToUShort(short s)
    {
        // Negatives become 0.
        s = (short) clamp(s, 0, 32767);
        return s;
    }

    /**
     * <pre>
     * <b>shortToInt</b>
     * <b>Description</b>
     *      Convert a short to int
     * </pre>
     *
     * @param s short value to be converted to int
     */
    public static int shortToInt(short s)
    {
        int val = (int) (s);
        return val;
    }

    public static float shortToFloat(short s)
    {
        float val = (float) (s);
        return val;
    }


    /**
     * <pre>
     * <b>shortToDouble</b>
     * <b>Description</b>
     *      Convert a short to double
     * </pre>
     *
     * @param s short value to be converted to double
     */
    public static double shortToDouble(short s)
    {
        double val = (double) (s);
        return val;
    }

    /**
     * <pre>
     * <b>ushortToByte</b>
     * <b>Description</b>
     *      Convert a signed ushort to signed byte
     * </pre>
     *
     * @param s short value to be converted to byte
     */
    public static byte ushortToByte(short s)
    {
        // Reads the short as unsigned first: (short)-1 is 65535, which clamps to 255.
        int i = s & 0xffff;
        i = clamp(i, 0, 255);
        return (byte) i;
    }

    /**
     * <pre>
     * <b>ushortToShort</b>
     * <b>Description</b>
     *      Convert a signed ushort to signed short
     * </pre>
     *
     * @param s short value to be converted to short
     */
    public static short ushortToShort(short s)
    {
        // Unsigned values above 32767 saturate, so (short)-1 gives 32767.
        int i = s & 0xffff;
        i = clamp(i, 0, 32767);
        return (short) i;
    }

    /**
     * <pre>
     * <b>ushortToInt</b>
     * <b>Description</b>
     *      Convert a signed ushort to int
     * </pre>
     *
     * @param s short value to be converted to int
     */
    public static int ushortToInt(short s)
    {
        int i = s & 0xffff;
        return i;
    }

    /**
     * <pre>
     * <b>ushortToFloat</b>
     * <b>Description</b>
     *      Convert a signed ushort to float
     * </pre>
     *
     * @param s short value to be converted to float
     */
    public static float ushortToFloat(short s)
    {
        float i = (float) (s & 0xffff);
        return i;
    }

    /**
     * <pre>
     * <b>ushortToDouble</b>
     * <b>Description</b>
     *      Convert a signed ushort to double
     * </pre>
     *
     * @param s short value to be converted to double
     */
    public static double ushortToDouble(short s)
    {
        double i = (double) (s & 0xffff);
        return i;
    }

    /**
     * <pre>
     * <b>intToByte</b>
     * <b>Description</b>
     *      Convert an int to byte. The int is clamped to
     *      a value between 0 and 255
     * </pre>
     *
     * @param i int value to be converted to byte
     */
    public static byte intToByte(int i)
    {
        i = clamp(i, 0, 255);
        return (byte) (i);
    }

    /**
     * <pre>
     * <b>intToShort</b>
     * <b>Description</b>
     *      Convert an int to short. The int is clamped to the limits of a signed short value,
     *      between -32768 to 32767 inclusive
     * </pre>
     *
     * @param i int value to be converted to short
     */
    public static short intToShort(int i)
    {
        i = clamp(i, Short.MIN_VALUE, Short.MAX_VALUE);
        return (short) (i);
    }

    /**
     * <pre>
     * <b>intToUShort</b>
     * <b>Description</b>
     *      Convert an int to short. The int is truncated to fit the signed short value but
     *      since there is no method to cast an int to internal unsigned-short, a signed
     *      short is returned that represents the actual unsigned short. Input must be clamped
     *      to values between 0 and 65535
     * </pre>
     *
     * @param i int value to be converted to short
     */
    public static short intToUShort(int i)
    {
        // 65535 casts to (short)-1, which ushortToInt restores to 65535.
        i = clamp(i, 0, 65535);
        return (short) i;
    }

    public static float intToFloat(int input)
    {
        return (float) input;
    }

    public static double intToDouble(int i)
    {
        return (double) i;
    }

    /**
     * <pre>
     * <b>floatToByte</b>
     * <b>Description</b>
     *      Convert a float to byte
     * </pre>
     *
     * @param f float   value to be converted to byte
     */
    public static byte floatToByte(float f)
    {
        // The cast truncates toward zero: 254.9 gives 254 and -0.5 gives 0. NaN becomes 0, and
        // huge values saturate to int before the clamp.
        int i = (int) f;
        i = clamp(i, 0, 255);
        return (byte) i;
    }

    /**
     * <pre>
     * <b>floatToShort</b>
     * <b>Description</b>
     *      Convert a float to short
     * </pre>
     *
     * @param f float   value to be converted to short
     */
    public static short floatToShort(float f)
    {
        int i = (int) f;
        i = clamp(i, -32768, 32767);
        return (short) i;
    }

    /**
     * <pre>
     * <b>floatToUShort</b>
     * <b>Description</b>
     *      Convert a float to ushort (converts to int and casts to signed short)
     * </pre>
     *
     * @param f float   value to be converted to short
     */
    public static short floatToUShort(float f)
    {
        int i = (int) f;
        i = clamp(i, 0, 65535);
        return (short) i;
    }

    public static int floatToInt(float f)
    {
        // No clamp; NaN gives 0, and out-of-range values saturate at the int limits.
        return (int) f;
    }


    public static double floatToDouble(float f)
    {
        return (double) f;
    }

    /**
     * <pre>
     * <b>doubleToByte</b>
     * <b>Description</b>
     *      Convert a double to byte
     * </pre>
     *
     * @param d double   value to be converted to byte
     */
    public static byte doubleToByte(double d)
    {
        int i = (int) d;
        i = clamp(i, 0, 255);
        return (byte) i;
    }

    /**
     * <pre>
     * <b>doubleToShort</b>
     * <b>Description</b>
     *      Convert a double to short
     * </pre>
     *
     * @param d double   value to be converted to short
     */
    public static short doubleToShort(double d)
    {
        int i = (int) d;
        i = clamp(i, -32768, 32767);
        return (short) i;
    }

    /**
     * <pre>
     * <b>doubleToUShort</b>
     * <b>Description</b>
     *      Convert a double to ushort (converts to int and casts to signed short)
     * </pre>
     *
     * @param d double   value to be converted to short
     */
    public static short doubleToUShort(double d)
    {
        int i = (int) d;
        i = clamp(i, 0, 65535);
        return (short) i;
    }

    public static int doubleToInt(double d)
    {
        return (int) d;
    }

    public static float doubleToFloat(double d)
    {
        // May lose precision, or become infinity beyond float range.
        return (float) d;
    }

    /**
     * Assumes min <= max; otherwise an input below min returns min.
     */
    public static int clamp(int input, int min, int max)
    {
        if (input < min) return min;
        else if (input > max) return max;
        return input;
    }

}
