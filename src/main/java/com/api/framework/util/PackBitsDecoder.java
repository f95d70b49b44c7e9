/*
 * Expands run-length packed bytes from src into dest: each signed header byte either repeats the
 * following byte or copies that many following bytes literally, until srcLength source bytes are
 * consumed.
 */
package com.api.framework.util;

public class PackBitsDecoder
{
    public int decode(byte[] src, int srcOffset, int srcLength, byte[] dest, int destOffset) throws ArrayIndexOutOfBoundsException
    {
        int sBpos = 0;
        int dBpos = 0;
        byte n;
        byte n2;
        int i;

        while (sBpos < srcLength)
        {
            n = src[srcOffset++];
            sBpos++;
            
            if (n < 0)
            {
                // If less than 0 do packed
                n2 = src[srcOffset++];
                sBpos++;

                // A negative header n repeats n2 -n+1 times; for example, n = -3 writes four
                // copies.
                for (i=0; i<(-n+1); i++)
                {
                    dest[destOffset++] = n2;
                    dBpos++;
                }
            }
            else
            {
                // Stash away with src data
                for (i=0; i<(n+1); i++)
                {
                    dest[destOffset++] = src[srcOffset++];
                    dBpos++;
                    sBpos++;
                }
            }
        }

        // Returns the source index just past the consumed input, not the number of bytes written.
        return srcOffset;
    }
}
