package com.api.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

/**
 * Decodes the Base64 pixel data of an XML image file (an OME BinData element) read from a
 * stream placed at the start of the data, either plain or Base64 over BZip2 or ZLib compressed
 * data. The decoded frame, height lines of lineSizeBytes bytes, fills pixelData; with swapBytes
 * the bytes of each pixel (lineSizeBytes / width of them) are reversed, for big-endian data.
 */
public class Base64
{
	/**
	 * Indexed by character code below 128. -1 marks characters outside the alphabet, which _decode
	 * skips.
	 */
	private static final int[] DECODE_TABLE = new int[128];
	static {
		java.util.Arrays.fill(DECODE_TABLE, -1);
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		for (int i = 0; i < alphabet.length(); i++) {
			DECODE_TABLE[alphabet.charAt(i)] = i;
		}
	}

	/**
	 * Decodes plain Base64 text from the stream until the frame is full.
	 */
	public static void decode(InputStream input, byte[] pixelData, int width, int height, int lineSizeBytes,
			boolean swapBytes) throws IOException
	{
		// For example, 100 lines of 200 bytes make a 20000 byte frame. Fewer decoded bytes end in
		// an EOFException, and no swap is done.
		int frameSize = height * lineSizeBytes;
		// No character limit: decoding stops when the frame is full, or at '<', '=' or the end of
		// the stream.
		int count = _decode(input, Integer.MAX_VALUE, pixelData, frameSize);
		if (count < frameSize) {
			throw new EOFException("Base64 data ended after " + count + " of " + frameSize + " bytes");
		}
		_swap(pixelData, width, lineSizeBytes, height, swapBytes);
	}

	/**
	 * Decodes sizeChars characters of Base64 text from the stream, then unpacks the BZip2 data
	 * they hold into the frame.
	 */
	public static void decodeBzip2(InputStream input, byte[] pixelData, int width, int height, int lineSizeBytes,
			boolean swapBytes, int sizeChars) throws IOException
	{
		byte[] packed = _decodeAll(input, sizeChars);
		_readFully(new BZip2CompressorInputStream(new ByteArrayInputStream(packed)), pixelData, height * lineSizeBytes);
		_swap(pixelData, width, lineSizeBytes, height, swapBytes);
	}

	/**
	 * Decodes sizeChars characters of Base64 text from the stream, then inflates the ZLib data
	 * they hold into the frame.
	 */
	public static void decodeZLib(InputStream input, byte[] pixelData, int width, int height, int lineSizeBytes,
			boolean swapBytes, int sizeChars) throws IOException
	{
		byte[] packed = _decodeAll(input, sizeChars);
		_readFully(new InflaterInputStream(new ByteArrayInputStream(packed)), pixelData, height * lineSizeBytes);
		_swap(pixelData, width, lineSizeBytes, height, swapBytes);
	}

	/**
	 * Decodes the Base64 text of compressed data into an array of exactly the decoded length.
	 */
	private static byte[] _decodeAll(InputStream input, int sizeChars) throws IOException
	{
		// Every 4 characters give at most 3 bytes, and the extra group covers a remainder. For
		// example, 10 characters leave room for 9 bytes.
		byte[] out = new byte[(sizeChars / 4 + 1) * 3];
		int count = _decode(input, sizeChars, out, out.length);
		// Copies only the decoded bytes, so the decompressor sees no trailing zeros.
		ByteArrayOutputStream result = new ByteArrayOutputStream(count);
		result.write(out, 0, count);
		return result.toByteArray();
	}

	/**
	 * Decodes at most maxChars characters, or up to the end of the element ('<') or of the
	 * stream, into out, at most outLength bytes; whitespace is skipped and '=' ends the data.
	 * Returns the number of bytes written.
	 */
	private static int _decode(InputStream input, int maxChars, byte[] out, int outLength) throws IOException
	{
		int written = 0;
		int bits = 0;
		int bitCount = 0;
		// Every character read counts against maxChars, whitespace and skipped characters
		// included.
		for (int read = 0; read < maxChars && written < outLength; read++) {
			int c = input.read();
			if (c < 0 || c == '<' || c == '=') {
				break;
			}
			if (c >= 128 || DECODE_TABLE[c] < 0) {
				continue;
			}
			// Each character adds 6 bits, and a byte is written once 8 are held. For example, 4
			// characters give 24 bits, which is three bytes. Higher bits that shift out of the int
			// are never read again.
			bits = (bits << 6) | DECODE_TABLE[c];
			bitCount += 6;
			if (bitCount >= 8) {
				bitCount -= 8;
				out[written++] = (byte)((bits >> bitCount) & 0xFF);
			}
		}
		return written;
	}

	/**
	 * Fills data[0..length) from the stream and closes the stream whether or not that succeeds.
	 */
	private static void _readFully(InputStream in, byte[] data, int length) throws IOException
	{
		int offset = 0;
		try {
			while (offset < length) {
				// read may return fewer bytes than asked for, so it is called until the frame is
				// full.
				int n = in.read(data, offset, length - offset);
				if (n < 0) {
					throw new EOFException("Compressed data ended after " + offset + " of " + length + " bytes");
				}
				offset += n;
			}
		} finally {
			// Closing the decompressor also closes the byte array stream under it.
			in.close();
		}
	}

	private static void _swap(byte[] data, int width, int lineSizeBytes, int height, boolean swapBytes)
	{
		// Bytes per pixel come from the line size. For example, 1024 bytes for 512 pixels gives 2.
		// A width of 0 counts as one byte per pixel, so nothing is swapped.
		int bytesPerPixel = (width > 0) ? lineSizeBytes / width : 1;
		if (!swapBytes || bytesPerPixel < 2) {
			return;
		}
		int length = height * lineSizeBytes;
		// Reverses every pixel in place: bytes 12 34 become 34 12, and 1 2 3 4 become 4 3 2 1. A
		// tail shorter than one pixel is left as it is.
		for (int pixel = 0; pixel + bytesPerPixel <= length; pixel += bytesPerPixel) {
			for (int i = 0, j = pixel + bytesPerPixel - 1; i < bytesPerPixel / 2; i++, j--) {
				byte b = data[pixel + i];
				data[pixel + i] = data[j];
				data[j] = b;
			}
		}
	}
}
