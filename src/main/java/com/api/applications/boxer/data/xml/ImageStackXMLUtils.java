package com.api.applications.boxer.data.xml;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.Images;
import com.api.applications.boxer.data.protocoldesign.Operation;
import com.api.applications.boxer.data.protocoldesign.ProtocolLiquidHandlingEvent;
import com.api.framework.util.Debug;
import com.api.iwl.util.PerfUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

/**
 * Static helpers that edit and search XML files in place through a FileChannel, byte by byte in
 * ISO-8859-1, so each char is one byte and positions match file offsets.
 */
public class ImageStackXMLUtils 
{
	private static Charset charset = Charset.forName("ISO-8859-1");
	/**
	 * The encoder and decoder are shared by all callers; CharsetDecoder keeps state, so concurrent
	 * calls from several threads can interfere.
	 */
	private static CharsetEncoder encoder = charset.newEncoder();
	private static CharsetDecoder decoder = charset.newDecoder();

	public static String bbToStr(ByteBuffer bb) throws CharacterCodingException
	{
		// Decodes from the buffer's position to its limit and consumes it, so the position ends at
		// the limit.
		String s = decoder.decode(bb).toString();
		return s;
	}
	public static ByteBuffer strToBB(String s) throws UnsupportedEncodingException
	{
		ByteBuffer bb = ByteBuffer.wrap(s.getBytes("ISO-8859-1"));
		return bb;
	}
	// replaces the last element named line, up to the end of its closing tag, with insert
	public static void replaceNearEnd(FileChannel fc, String line, String insert)
	{
		try
		{
			// Any "<line..." match counts, so a longer element name sharing the prefix can be
			// taken as the start.
			long startPos = findPosRev(fc, "<" + line);
			long pos = findPos(fc, "/>", startPos, false);
			if (pos != findPos(fc, ">", startPos, false))
			{
				pos = findPos(fc, "</" + line + ">", startPos, false);
			}
			// A match at offset 0 is treated like not found, and the file is left unchanged.
			if (pos > 0)
			{
				ByteBuffer bb = strToBB(insert);
				// The whole tail after the element is held in memory and cast to int, so a tail
				// over 2 GB cannot be handled.
				ByteBuffer bb2 = ByteBuffer.allocate((int) (fc.size() - pos));
				fc.position(pos);
				fc.read(bb2);
				bb2.rewind();

				fc.position(startPos);
				fc.write(bb);
				fc.write(bb2);

				// Needed when insert is shorter than the removed element; otherwise stale bytes
				// would remain past the new end.
				fc.truncate(fc.position());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public static String extract(FileChannel fc, String start, String end) throws Exception
	{
		// Start is included in the result and end is not: returnStart=false on the end search
		// gives the offset after it, minus spos.
		long spos = findPos(fc, start, 0, true);
		long fpos = findPos(fc, end, spos, false);
		ByteBuffer bb = ByteBuffer.allocate((int) (fpos - spos));
		fc.position(spos);
		fc.read(bb);
		bb.flip();
		String fs = bbToStr(bb);
		return fs;
	}
	/**
	 * Writes to outer the first preLen bytes of ident, then insertLen bytes of fb from insertAt,
	 * then ident from postPos to its end.
	 */
	public static void merge(FileChannel fb, long insertAt, long insertLen, FileChannel ident, long preLen, long postPos, FileChannel outer)
	{
		try
		{
			// transferTo with an explicit position does not use or move the channel position, so
			// this set has no effect on the copy.
			fb.position(insertAt);
			ident.transferTo(0, preLen, outer);
			fb.transferTo(insertAt, insertLen, outer);
			ident.transferTo(postPos, (ident.size() - postPos), outer);
			outer.force(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	// searches backwards from the end of the file; stops with an exception once the start is passed
	public static long findPosRev(FileChannel fc, String str)
	{
		long i = 0;

		try
		{
			PerfUtil.PerfMark perfMark = PerfUtil.getSharedInstance().get(fc);
			ByteBuffer bbh = ByteBuffer.allocate(1);
			StringBuffer cc = new StringBuffer(1);
			// Starts at size, where the read returns -1 and leaves bbh unchanged, so the byte
			// first prepended comes from whatever bbh held.
			i = fc.size();
			fc.position(i);
			while (true)
			{
				bbh.position(0);
				fc.read(bbh);
				bbh.position(0);
				String newStr = bbToStr(bbh);
				// Prepends each byte, so cc holds the file from i to the end and startsWith tests
				// a match starting at i.
				cc.insert(0, newStr);
				if (cc.toString().startsWith(str))
				{
					perfMark.mark("findPosRev");

					return i;
				}
				i--;
				// Below zero, position() throws IllegalArgumentException; that exception is how
				// the loop ends with -1.
				fc.position(i);
			}
		}
		catch (Exception e)
		{
			String s = "String " + str + " was not found in the XML file";
			Debug.warn(s);
		}

		return -1;
	}
	// returns the position of the match's start if returnStart is set, else the position right after it
	public static long findPos(FileChannel fc, String str, long pos, boolean returnStart)
	{
		long i = 0;
		try
		{
			PerfUtil.PerfMark perfMark = PerfUtil.getSharedInstance().get(fc);
			ByteBuffer bb = strToBB(str);

			int limit = bb.limit();
			bb.mark();
			
			// window of twice the search length that slides over the file
			ByteBuffer fc2 = ByteBuffer.allocate(2 * limit);
			byte[] hold = new byte[limit];
			fc.position(pos);
			// incr is how many bytes of the window were left unfilled, for example limit 4 and
			// only 5 bytes read gives incr 3.
			int incr = 2 * limit - fc.read(fc2);
			boolean endReached = false;
			while (true)
			{
				// Only start offsets 0..limit-1 are tested per window; a match starting later is
				// still whole after the slide.
				for (i = 0; i < limit; i++)
				{
					boolean found = true;
					fc2.position((int) i);
					bb.position(0);
					for (int j = 0; j < limit; j++)
					{
						byte b1 = fc2.get();
						byte b2 = bb.get();
						if (b1 != b2)
						{
							found = false;
							break;
						}
					}
					if (found)
					{
						int sub = returnStart ? 2 : 1;
						perfMark.mark("findPos");
										
						// fc.position() is just past the window; subtracting 2*limit minus incr
						// gives the window start, plus i. With sub 1, the end of the match is
						// returned instead.
						return fc.position() + incr - sub * limit + i;
					}
				}
				if (endReached)
				{
					break;
				}
				// Slides the window: the second half moves to the front, and the next read refills
				// the second half.
				fc2.position(limit);
				fc2.get(hold, 0, limit);
				fc2.position(0);
				fc2.put(hold);
				int read = fc.read(fc2);
				// one last pass over the buffered bytes once the end of the file is reached
				endReached = read < 0;
				// A short read at the end leaves old bytes in the tail, which can still be
				// matched.
				incr = limit - Math.max(read, 0);
			}
			Debug.warn("String " + str + " was not found in the XML file");
		}
		catch (Exception e)
		{
			String s = "String " + str + " was not found in the XML file";
			Debug.warn(s);
		}
		return -1;
	}
	public static void insertNearEnd(FileChannel fc, long position, String start)
	{
		try
		{
			PerfUtil.PerfMark perfMark = PerfUtil.getSharedInstance().get(fc);

			ByteBuffer end;
			end = strToBB(start);
			perfMark.mark("insertNearEnd: strToBB");

			// Everything from position to the end is read into memory, then written back after the
			// inserted text, so the file grows by the inserted length.
			ByteBuffer sbb2 = ByteBuffer.allocate((int) (fc.size() - position));
			fc.position(position);
			fc.read(sbb2);
			sbb2.position(0);

			fc.position(position);
			fc.write(end);
			fc.write(sbb2);

			perfMark.mark("insertNearEnd : done");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns an array indexed by operation id; ids outside 0..length-1 are dropped with a
	 * warning, duplicates overwrite, and gaps stay null. Returns null for null or empty input.
	 */
	protected static Operation[] _sortOperationsById (Operation[] aOperations)
	{
		Operation[] sortOperations = null;
		
		// A null element in aOperations throws NullPointerException at getId.
		if (aOperations != null && aOperations.length > 0 ) 
		{
			// fill gaps and build an operation array with corresponding ids 
			// in order to sort operations
			sortOperations = new Operation[aOperations.length];
			for (int i=0; i<aOperations.length; i++)
			{
				Operation tOp = aOperations[i];
				
				// check for valid operation ids
				if ( 0 <= tOp.getId() && tOp.getId() < aOperations.length )
				{
					sortOperations[tOp.getId()] = tOp;
				}
				else 
				{
					String tMessage = "\nExpected an operation Id between 0 and " + aOperations.length 
						+ " and found " + tOp.getId() + " for operation " 
						+ tOp.getTitle() + "\n";
					Debug.warn(tMessage);
				}
			}
			
			// find empty items in array
			int iEmpty=0;
			for (int i=0; i<sortOperations.length; i++)
			{
				if (sortOperations[i] == null)
				{
					iEmpty++;
				}
			}
			if (iEmpty > 0)
			{
				String tMessage =
					"\n Found " + iEmpty 
					+ " gaps when sorting the protocol liquid handling operations by Id "
					+ "\n";
				Debug.warn(tMessage);
			}

		}
		
		return sortOperations;
	}

	/**
	 * Same rules as _sortOperationsById, for events: slots are indexed by id, with null gaps and
	 * null for empty input.
	 */
	protected static ProtocolLiquidHandlingEvent[] _sortEventsById (ProtocolLiquidHandlingEvent[] aEvents)
	{
		ProtocolLiquidHandlingEvent[] sortEvents = null;
		
		if ( aEvents != null && aEvents.length > 0 )
		{
			// fill gaps and build an event array with corresponding ids 
			// in order to sort events
			sortEvents = new ProtocolLiquidHandlingEvent[aEvents.length];
			for (int i=0; i<aEvents.length; i++)
			{
				ProtocolLiquidHandlingEvent tEvent = aEvents[i];
				
				// check for valid event ids
				if ( 0 <= tEvent.getId() && tEvent.getId() < aEvents.length )
				{
					sortEvents[tEvent.getId()] = tEvent;
				}
				else 
				{
					String tMessage = "\nExpected a event Id between 0 and " + aEvents.length 
						+ " and found " + tEvent.getId() + " for name " 
						+ tEvent.getName() + "\n";
					Debug.warn(tMessage);
				}
			}
			
			// find empty items in array
			int iEmpty=0;
			for (int i=0; i<sortEvents.length; i++)
			{
				if (sortEvents[i] == null)
				{
					iEmpty++;
				}
			}
			if (iEmpty > 0)
			{
				String tMessage =
					"\n Found " + iEmpty 
					+ " gaps when sorting the protocol liquid handling events by Id "
					+ "\n";
				Debug.warn(tMessage);
			}

		}
		
		return sortEvents;
	}
	
	/**
	 * Returns 0.0 on null, empty, or unparsable input, so an invalid value cannot be told apart
	 * from a real zero.
	 */
	protected static double _Dbl(String aString)
	{
		double value = 0.0;
		
		if ((aString != null) && (!aString.isEmpty()))
		{
			try
			{
				value = Double.parseDouble(aString);
			}
			catch (Exception e) {}
		}
		
		return value;
	}
	
	/**
	 * Returns 0 on null, empty, or unparsable input; values outside the int range also give 0.
	 */
	protected static int _Int(String aString)
	{
		int value = 0;
		
		if ((aString != null) && (!aString.isEmpty()))
		{
			try
			{
				value = Integer.parseInt(aString);
			}
			catch (Exception e) {}
		}
		
		return value;
	}

	/**
	 * Points images at the directory above the one holding the XDCE file when that differs from
	 * aPath. For example, for /a/b/x.xdce the result is /a.
	 */
	protected static void _comparePaths (File aXdceFile, String aPath, Images aImages) throws Exception
	{
		// in case file not null and there was a path in the XDCE file
		if ((aXdceFile != null) && (aPath != null) && (aPath.length() > 0))
		{
			// determine "physical" path/dir of the xdce file
			String pathOfXdce = aXdceFile.getAbsolutePath();
			// get only the path portion of the full name with filename and ext
			pathOfXdce = pathOfXdce.substring(
					0, pathOfXdce.length() - aXdceFile.getName().length());
			Debug.info("\nFolder path of XDCE file: " + pathOfXdce);

			if (pathOfXdce != null && pathOfXdce.length() > 0)
			{
				// remove last "folder" name
				// ensure there is a folder to remove
				int iLast = pathOfXdce.lastIndexOf(File.separator);
				if (iLast > -1)
				{
					// The substring above keeps a trailing separator, so this first cut only
					// removes it; the folder is removed by the nesting of the calls above.
					pathOfXdce = pathOfXdce.substring(0, iLast);
				}
			}
			
			Debug.info("Folder path within XDCE file (tag \"path=\")" + ": " + aPath);
			
			if (!pathOfXdce.equals(aPath))
			{
				// ensure fixing wrong path in image objects and use the folder 
				// path of the xdce file to be used
				aImages.setPath (pathOfXdce);
				Debug.info ("\nChanging image folder to " + aImages.getPath() + " (B)...");
				for (Image tIxImage : aImages.getImageSet())
				{
					tIxImage.setPath (pathOfXdce + File.separator + tIxImage.getFilename ());
				}
			}
			else
			{
				// When paths agree, only images with no path get one; existing paths are kept.
				for (Image tIxImage : aImages.getImageSet())
				{
					if (tIxImage.getPath() == null)
					{
						tIxImage.setPath(pathOfXdce + File.separator + tIxImage.getFilename());
					}
				}
			}
		}
		else
		{
			Debug.info("Skipping path comparison due to null arguments...");
		}

		return;
	}
	
}
