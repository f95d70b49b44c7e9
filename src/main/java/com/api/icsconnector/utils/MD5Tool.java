/*
 * Computes MD5 message digests of strings and files and returns them as lowercase hex text. Each
 * public digest method calls _init to reset the state, feeds bytes through _update, which fills
 * the 64-byte block buffer in and runs _transform on each full block, then calls _md5final to pad,
 * mix in the bit length and write the 16-byte result. The chaining words in buf, the bit count and
 * the block buffer are instance state shared by these methods, so calls on one instance must not
 * overlap.
 */
package com.api.icsconnector.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * This class is the tool to make message digests with MD5 algorithm.
 * 
 */
public class MD5Tool
{
	// F(x,y,z) = xy v not(x) z
	private Fcore F1 =
			new Fcore()
			{
				int f(int x, int y, int z)
				{
					// Gives the same result as the selection xy v not(x) z: each bit of y where x
					// is 1, and of z where x is 0.
					return (z ^ (x & (y ^ z)));
				}
			};

	// G(x,y,z) = xz v y not(z)
	private Fcore F2 =
			new Fcore()
			{
				int f(int x, int y, int z)
				{
					// Gives the same selection as the G formula above: each bit of x where z is 1,
					// and of y where z is 0.
					return (y ^ (z & (x ^ y)));
				}
			};

	// H(x,y,z) = x ^ y ^ z
	private Fcore F3 =
			new Fcore()
			{
				int f(int x, int y, int z)
				{
					return (x ^ y ^ z);
				}
			};

	// I(x,y,z) = y ^ (x v not(z))
	private Fcore F4 =
			new Fcore()
			{
				int f(int x, int y, int z)
				{
					return (y ^ (x | ~(z)));
				}
			};

	/**
	 * Total message length in bits fed so far; (bits >>> 3) & 0x3F is the number of bytes waiting
	 * in the current block.
	 */
	private long bits;

	private int[] inint;

	private int[] buf;

	/**
	 * Block buffer; _transform always reads all 64 bytes from it, so it must be full or padded
	 * before each call.
	 */
	private byte[] in;

	public MD5Tool()
	{
		_init();
	}

	private void _init()
	{
		// The four 32-bit chaining words, set to the standard MD5 starting values and updated
		// after every block.
		buf = new int[4];

		buf[0] = 0x67452301;

		buf[1] = 0xefcdab89;

		buf[2] = 0x98badcfe;

		buf[3] = 0x10325476;

		bits = 0;

		in = new byte[64];

		inint = new int[16];

	}

	/** Append bytes of the data to the computing message digest */
	private void _update(byte[] data)
	{
		_update(data, 0, data.length);
	}

	/** Append a sequence of length bytes to the computing message digest. */
	private void _update(byte[] data, int length)
	{
		_update(data, 0, length);
	}

	/**
	 * Append a sequence of length bytes with the offset from the data to the
	 * computing message digest.
	 */
	public void _update(byte[] data, int offset, int length)
	{

		int mdi;

		// The fill level is read from bits before the new length is added, so it reflects only
		// earlier input.
		mdi = (int) bits;

		int inLen = length;
		bits += (inLen << 3);

		// Number of bytes already buffered in the current 64-byte block
		mdi = (mdi >>> 3) & 0x3F;

		// With a partly filled block, new bytes go after the ones already there. Example: 11 bytes
		// buffered and 60 more: 53 bytes complete the block and it is transformed, then offset
		// moves 53 and 7 bytes remain.
		if (mdi != 0)
		{
			int dmi = mdi;

			mdi = 0x40 - mdi;
			// Too few bytes to complete the block: they are appended at dmi and no transform runs.
			if (inLen < mdi)
			{
				System.arraycopy(data, offset, in, dmi, inLen);
				return;
			} else
			{
				System.arraycopy(data, offset, in, dmi, mdi);
				_transform();

				offset += mdi;
				inLen -= mdi;
			}
		}

		// Full 64-byte chunks are copied and transformed one at a time.
		while (inLen >= 64)
		{

			System.arraycopy(data, offset, in, 0, 64);
			_transform();

			offset += 64;
			inLen -= 64;
		}

		// Leftover bytes (0 to 63) start a new block at index 0; the next call or _md5final finds
		// their count through bits.
		System.arraycopy(data, offset, in, 0, inLen);
	}

	public void _md5final(byte[] digest)
	{
		int mdi;

		// Padding is a 0x80 byte, zeros up to byte 56, then the 64-bit bit length. Example: "Hello
		// World" leaves 11 bytes, so 0x80 goes at 11, padLen is 52, bytes 12 to 55 are zeroed and
		// the length 88 goes at 56.
		mdi = (int) ((bits >>> 3) & 0x3F);

		int pos = mdi;
		in[pos++] = (byte) 0x80;

		// Number of bytes we should fill with 0
		int padLen = 63 - mdi;

		// When 56 or more bytes are already used there is no room for the 8 length bytes, so this
		// block is zero-filled and transformed, and a second block of 56 zeros takes the length.
		// Example: mdi 60 gives padLen 3.
		if (padLen < 8)
		{

			_zeroByteArray(in, pos, padLen);

			_transform();

			_zeroByteArray(in, 0, 56);

		} else
		{

			_zeroByteArray(in, pos, padLen - 8);

		}

		// The length is written low word first, each word least significant byte first.
		int in0 = (int) bits;
		int in1 = (int) (bits >>> 32);

		_PUT_32BIT_LSB_FIRST(in, 56, in0);
		_PUT_32BIT_LSB_FIRST(in, 60, in1);

		_transform();

		// Copy buf to digest
		_PUT_32BIT_LSB_FIRST(digest, 0, buf[0]);
		_PUT_32BIT_LSB_FIRST(digest, 4, buf[1]);
		_PUT_32BIT_LSB_FIRST(digest, 8, buf[2]);
		_PUT_32BIT_LSB_FIRST(digest, 12, buf[3]);

		// Clean up
		_zeroByteArray(in);
		// buf is zeroed here, so a new digest needs _init before more input; the public digest
		// methods call it first.
		_zeroIntArray(buf);

		bits = 0;

		_zeroIntArray(inint);
	}

	/**
	 * The bytes come from String.getBytes, which uses the platform's default charset, so non-ASCII
	 * text can hash differently between systems. Any exception is printed and an empty string
	 * returned.
	 */
	public String getStringMessageDigest(String str)
	{
		String ret = "";
		_init();
		try
		{
			byte[] strBytes = str.getBytes();
			byte[] digest = new byte[16];

			_update(strBytes, strBytes.length);
			_md5final(digest);

			ret = _dumpBytes(digest);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reads the file in 2048-byte chunks and feeds each chunk to _update. On any error the stack
	 * trace is printed and an empty string is returned; the finally block closes the stream in
	 * either case.
	 */
	public String getFileMessageDigest(String filePath)
	{
		String ret = "";

		_init();

		InputStream fis = null;

		try
		{
			byte[] readBuffer = new byte[2048];
			int readCount = 0;
			int offset = 0;

			byte[] digest = new byte[16];

			fis = new BufferedInputStream(new FileInputStream(filePath));

			while ((readCount = fis.read(readBuffer)) != -1)
			{
				_update(readBuffer, readCount);
				offset += readCount;
			}
			_md5final(digest);

			ret = _dumpBytes(digest);
			if (fis != null)
				fis.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (fis != null)
					fis.close();
			} catch (IOException e1)
			{
			}
		}
		return ret;
	}

	/**
	 * Same reading, digest and error handling as the path version, but opens the given File.
	 */
	public String getFileMessageDigest(File file)
	{
		String ret = "";

		_init();

		InputStream fis = null;

		try
		{
			byte[] readBuffer = new byte[2048];
			int readCount = 0;
			int offset = 0;

			byte[] digest = new byte[16];

			fis = new BufferedInputStream(new FileInputStream(file));

			while ((readCount = fis.read(readBuffer)) != -1)
			{
				_update(readBuffer, readCount);
				offset += readCount;
			}
			_md5final(digest);

			ret = _dumpBytes(digest);
			if (fis != null)
				fis.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				if (fis != null)
					fis.close();
			} catch (IOException e1)
			{
			}
		}
		return ret;
	}

	/**
	 * One instance serves both digests because each getter resets the state with _init.
	 */
	public static void main(String[] args) throws Exception
	{
		String f = args.length > 0 ? args[0] : "C:\\works\\temp\\cellworx\\96WellFixedRange4Bin\\96WellFixedRange4Bin.xml";
		MD5Tool message_digest = new MD5Tool();
		String s = message_digest.getFileMessageDigest(f);
		System.out.println(s);

		String helloStr = "Hello World";
		String helloStrDigest = message_digest.getStringMessageDigest(helloStr);

		System.out.println(helloStrDigest);

	}

	private void _zeroByteArray(byte[] buf)
	{
		_zeroByteArray(buf, 0, buf.length);
	}

	private void _zeroByteArray(byte[] buf, int offset, int length)
	{
		_setByteArray(buf, (byte) 0, offset, length);
	}

	private void _setByteArray(byte[] buf, byte x, int offset, int length)
	{
		for (int i = offset, n = offset + length; i < n; ++i)
		{
			buf[i] = x;
		}
	}

	private void _zeroIntArray(int[] buf)
	{
		_zeroIntArray(buf, 0, buf.length);
	}

	private void _zeroIntArray(int[] buf, int offset, int length)
	{
		_setIntArray(buf, 0, offset, length);
	}

	private void _setIntArray(int[] buf, int x, int offset, int length)
	{
		for (int i = offset, n = offset + length; i < n; ++i)
		{
			buf[i] = x;
		}
	}

	// s is the number of bits to rotate left
	private int _MD5STEP(Fcore func, int a, int b, int c, int d, int x, int s)
	{
		// Adds the round function and message word to a, rotates the sum left by s bits using two
		// shifts, then adds b.
		a += func.f(b, c, d) + x;
		int ret = (a << s) | (a >>> (32 - s));
		ret += b;
		return ret;
	}

	private void _transform()
	{
		final int s11 = 7;
		final int s12 = 12;
		final int s13 = 17;
		final int s14 = 22;

		final int s2 = 5;
		final int s21 = 9;
		final int s22 = 14;
		final int s23 = 20;

		final int s3 = 4;
		final int s31 = 11;
		final int s32 = 16;
		final int s33 = 23;

		final int s4 = 6;
		final int s41 = 10;
		final int s42 = 15;
		final int s43 = 21;

		// Reinterpret input buffer as 16 32-bit integers
		int[] _pp = new int[16];
		// Block bytes are decoded as 16 little-endian words, as the MD5 standard requires.
		for (int i = 0; i < 16; i++)
		{
			_pp[i] = _GET_32BIT_LSB_FIRST(in, i * 4);
		}

		// Hash the buffers

		int a = buf[0];
		int b = buf[1];
		int c = buf[2];
		int d = buf[3];

		/* Round 1 */
		int a1 = _MD5STEP(F1, a, b, c, d, _pp[0] - 680876936, s11); /* 1 */
		int d1 = _MD5STEP(F1, d, a1, b, c, _pp[1] - 389564586, s12); /* 2 */
		int c1 = _MD5STEP(F1, c, d1, a1, b, _pp[2] + 606105819, s13); /* 3 */
		int b1 = _MD5STEP(F1, b, c1, d1, a1, _pp[3] - 1044525330, s14); /* 4 */
		int a2 = _MD5STEP(F1, a1, b1, c1, d1, _pp[4] - 176418897, s11); /* 5 */
		int d2 = _MD5STEP(F1, d1, a2, b1, c1, _pp[5] + 1200080426, s12); /* 6 */
		int c2 = _MD5STEP(F1, c1, d2, a2, b1, _pp[6] - 1473231341, s13); /* 7 */
		int b2 = _MD5STEP(F1, b1, c2, d2, a2, _pp[7] - 45705983, s14); /* 8 */
		int a3 = _MD5STEP(F1, a2, b2, c2, d2, _pp[8] + 1770035416, s11); /* 9 */
		int d3 = _MD5STEP(F1, d2, a3, b2, c2, _pp[9] - 1958414417, s12); /* 10 */
		int c3 =
				_MD5STEP(F1, c2, d3, a3, b2, _pp[10] - 42063, s13); /* 11 */
		int b3 =
				_MD5STEP(F1, b2, c3, d3, a3, _pp[11] - 1990404162, s14); /* 12 */
		int a4 =
				_MD5STEP(F1, a3, b3, c3, d3, _pp[12] + 1804603682, s11); /* 13 */
		int d4 = _MD5STEP(F1, d3, a4, b3, c3, _pp[13] - 40341101, s12); /* 14 */
		int c4 =
				_MD5STEP(F1, c3, d4, a4, b3, _pp[14] - 1502002290, s13); /* 15 */
		int b4 =
				_MD5STEP(F1, b3, c4, d4, a4, _pp[15] + 1236535329, s14); /* 16 */

		/* Round 2 */
		a1 = _MD5STEP(F2, a4, b4, c4, d4, _pp[1] - 165796510, s2); /* 17 */
		d1 = _MD5STEP(F2, d4, a1, b4, c4, _pp[6] - 1069501632, s21); /* 18 */
		c1 = _MD5STEP(F2, c4, d1, a1, b4, _pp[11] + 643717713, s22); /* 19 */
		b1 = _MD5STEP(F2, b4, c1, d1, a1, _pp[0] - 373897302, s23); /* 20 */
		a2 = _MD5STEP(F2, a1, b1, c1, d1, _pp[5] - 701558691, s2); /* 21 */
		d2 = _MD5STEP(F2, d1, a2, b1, c1, _pp[10] + 38016083, s21); /* 22 */
		c2 = _MD5STEP(F2, c1, d2, a2, b1, _pp[15] - 660478335, s22); /* 23 */
		b2 = _MD5STEP(F2, b1, c2, d2, a2, _pp[4] - 405537848, s23); /* 24 */
		a3 = _MD5STEP(F2, a2, b2, c2, d2, _pp[9] + 568446438, s2); /* 25 */
		d3 = _MD5STEP(F2, d2, a3, b2, c2, _pp[14] - 1019803690, s21); /* 26 */
		c3 = _MD5STEP(F2, c2, d3, a3, b2, _pp[3] - 187363961, s22); /* 27 */
		b3 = _MD5STEP(F2, b2, c3, d3, a3, _pp[8] + 1163531501, s23); /* 28 */
		a4 = _MD5STEP(F2, a3, b3, c3, d3, _pp[13] - 1444681467, s2); /* 29 */
		d4 = _MD5STEP(F2, d3, a4, b3, c3, _pp[2] - 51403784, s21); /* 30 */
		c4 = _MD5STEP(F2, c3, d4, a4, b3, _pp[7] + 1735328473, s22); /* 31 */
		b4 = _MD5STEP(F2, b3, c4, d4, a4, _pp[12] - 1926607734, s23); /* 32 */

		/* Round 3 */
		a1 = _MD5STEP(F3, a4, b4, c4, d4, _pp[5] - 378558, s3); /* 33 */
		d1 = _MD5STEP(F3, d4, a1, b4, c4, _pp[8] - 2022574463, s31); /* 34 */
		c1 = _MD5STEP(F3, c4, d1, a1, b4, _pp[11] + 1839030562, s32); /* 35 */
		b1 = _MD5STEP(F3, b4, c1, d1, a1, _pp[14] - 35309556, s33); /* 36 */
		a2 = _MD5STEP(F3, a1, b1, c1, d1, _pp[1] - 1530992060, s3); /* 37 */
		d2 = _MD5STEP(F3, d1, a2, b1, c1, _pp[4] + 1272893353, s31); /* 38 */
		c2 = _MD5STEP(F3, c1, d2, a2, b1, _pp[7] - 155497632, s32); /* 39 */
		b2 = _MD5STEP(F3, b1, c2, d2, a2, _pp[10] - 1094730640, s33); /* 40 */
		a3 = _MD5STEP(F3, a2, b2, c2, d2, _pp[13] + 681279174, s3); /* 41 */
		d3 = _MD5STEP(F3, d2, a3, b2, c2, _pp[0] - 358537222, s31); /* 42 */
		c3 = _MD5STEP(F3, c2, d3, a3, b2, _pp[3] - 722521979, s32); /* 43 */
		b3 = _MD5STEP(F3, b2, c3, d3, a3, _pp[6] + 76029189, s33); /* 44 */
		a4 = _MD5STEP(F3, a3, b3, c3, d3, _pp[9] - 640364487, s3); /* 45 */
		d4 = _MD5STEP(F3, d3, a4, b3, c3, _pp[12] - 421815835, s31); /* 46 */
		c4 = _MD5STEP(F3, c3, d4, a4, b3, _pp[15] + 530742520, s32); /* 47 */
		b4 = _MD5STEP(F3, b3, c4, d4, a4, _pp[2] - 995338651, s33); /* 48 */

		/* Round 4 */
		a1 = _MD5STEP(F4, a4, b4, c4, d4, _pp[0] - 198630844, s4); /* 49 */
		d1 = _MD5STEP(F4, d4, a1, b4, c4, _pp[7] + 1126891415, s41); /* 50 */
		c1 = _MD5STEP(F4, c4, d1, a1, b4, _pp[14] - 1416354905, s42); /* 51 */
		b1 = _MD5STEP(F4, b4, c1, d1, a1, _pp[5] - 57434055, s43); /* 52 */
		a2 = _MD5STEP(F4, a1, b1, c1, d1, _pp[12] + 1700485571, s4); /* 53 */
		d2 = _MD5STEP(F4, d1, a2, b1, c1, _pp[3] - 1894986606, s41); /* 54 */
		c2 = _MD5STEP(F4, c1, d2, a2, b1, _pp[10] - 1051523, s42); /* 55 */
		b2 = _MD5STEP(F4, b1, c2, d2, a2, _pp[1] - 2054922799, s43); /* 56 */
		a3 = _MD5STEP(F4, a2, b2, c2, d2, _pp[8] + 1873313359, s4); /* 57 */
		d3 = _MD5STEP(F4, d2, a3, b2, c2, _pp[15] - 30611744, s41); /* 58 */
		c3 = _MD5STEP(F4, c2, d3, a3, b2, _pp[6] - 1560198380, s42); /* 59 */
		b3 = _MD5STEP(F4, b2, c3, d3, a3, _pp[13] + 1309151649, s43); /* 60 */
		a4 = _MD5STEP(F4, a3, b3, c3, d3, _pp[4] - 145523070, s4); /* 61 */
		d4 = _MD5STEP(F4, d3, a4, b3, c3, _pp[11] - 1120210379, s41); /* 62 */
		c4 = _MD5STEP(F4, c3, d4, a4, b3, _pp[2] + 718787259, s42); /* 63 */
		b4 = _MD5STEP(F4, b3, c4, d4, a4, _pp[9] - 343485551, s43); /* 64 */

		// Adding the round output to the chaining words, with int wraparound, links this block to
		// the ones before it.
		buf[0] += a4;
		buf[1] += b4;
		buf[2] += c4;
		buf[3] += d4;

	}

	private int _GET_32BIT_LSB_FIRST(byte[] cp, int offset)
	{
		// Each byte is masked with 0xff so sign extension does not set the higher bits.
		return (cp[(offset) + 0] & 0xff) | (cp[(offset) + 1] & 0xff) << 8
				| (cp[(offset) + 2] & 0xff) << 16
				| (cp[(offset) + 3] & 0xff) << 24;
	}

	private void _PUT_32BIT_LSB_FIRST(byte[] cp, int offset, int value)
	{
		cp[(offset) + 0] = (byte) ((value) & 0xff);
		cp[(offset) + 1] = (byte) ((value) >> 8 & 0xff);
		cp[(offset) + 2] = (byte) ((value) >> 16 & 0xff);
		cp[(offset) + 3] = (byte) ((value) >> 24 & 0xff);
	}

	private String _dumpBytes(byte[] bs)
	{
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < bs.length; i++)
		{
			if (i % 32 == 0)
			{
				if (i != 0)
					sb.append("\n");
			}
			// A negative byte such as -102 gives "ffffff9a" and is cut to its last two chars,
			// "9a"; byte 5 gives "5" and is padded to "05". A 16-byte digest gives 32 chars with
			// no line break.
			String tmp = Integer.toHexString(bs[i]);
			if (tmp.length() < 2)
			{
				tmp = "0" + tmp;
			}
			if (tmp.length() > 2)
			{
				tmp = tmp.substring(tmp.length() - 2);
			}
			sb.append(tmp);
		}

		return sb.toString();
	}

	/**
	 * Lets the four round functions be passed to _MD5STEP as one parameter type.
	 */
	private abstract class Fcore
	{
		abstract int f(int x, int y, int z);
	}
}
