/*
 * Abstract ImageDecoder base whose file reads go through one RandomAccessFile field. Opening a
 * path first closes any earlier random or buffered reader and then opens the new file read-only.
 * It also records the file's size and last-modified time on the image when one is given. After
 * that, subclasses read either from the current file pointer or from an explicit offset by seeking
 * first. The read and seek methods are synchronized on the decoder, so a seek and its following
 * read are not interleaved with another thread's calls on the same instance.
 */
package com.api.image.formats.codecs;

import com.api.framework.location.LocationUtility;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.exception.ErrorProcessingFileException;
import com.api.image.exception.InvalidRequestForDecoderTypeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

/**
 * ImageDecoder that reads file data through a RandomAccessFile
 * <p/>
 */
abstract public class ImageDecoder_RandomAccess extends ImageDecoder {

	/*****************************************************************************
	 * Attributes
	 ******************************************************************************/

	// reads bytes from the file opened for random read access
	private RandomAccessFile m_RandomAccessReader;

	/*****************************************************************************
	 * Constructor
	 ******************************************************************************/

	public ImageDecoder_RandomAccess(URI inURI) {
		// Every constructor only forwards its source to ImageDecoder; the random-access reader
		// stays null until openFileForRandomReadAccess is called.
		super(inURI);
	}

	public ImageDecoder_RandomAccess(String inAbsoluteFileName) {
		super(inAbsoluteFileName);
	}

	public ImageDecoder_RandomAccess(byte[] in_DataBuffer) {
		super(in_DataBuffer);
	}

	public ImageDecoder_RandomAccess(byte[][][][] in_DataBuffer) {
		super(in_DataBuffer);
	}

	public ImageDecoder_RandomAccess(byte[][][][] in_DataBuffer, FiveDImage.FRAME_SEQUENCE_ORDERING in_FrameSequenceOrdering) {
		super(in_DataBuffer, in_FrameSequenceOrdering);
	}

	public ImageDecoder_RandomAccess(InputStream in_InputStream) {
		super(in_InputStream);
	}

	public ImageDecoder_RandomAccess(SegmentedStream in_SegmentedStream) {
		super(in_SegmentedStream);
	}


	/*****************************************************************************
	 * Overrides of ImageDecoder setup methods
	 ******************************************************************************/

	@Override
	public Object getRandomAccessFileReader() throws InvalidRequestForDecoderTypeException {
		// Only URI decoders hand out the reader, and it may still be null if no file has been
		// opened yet; any other decoder type throws.
		Object decoder = null;
		if (m_Type == IDecoder.DECODER_TYPE.URI_DECODER) {
			decoder = m_RandomAccessReader;
		} else throw new InvalidRequestForDecoderTypeException("getRandomAccessFileReader() - This is not a valid method for non-URI_DECODER decoders");
		return decoder;
	}

	@Override
	public void openFileForRandomReadAccess(URI inURI, FiveDImage in_FiveDImageIF) throws FileNotFoundException, IOException {
		// A null URI leaves any reader already open untouched and opens nothing.
		if (inURI != null) {

			//
			// open a random file pointer for use in random reads of file data
			//
			String absPath = LocationUtility.getLocationCorrectedUriPath(inURI);
			// Closing the previous readers first keeps a reopen from holding two handles on the
			// same decoder; the buffered reader is closed too.
			deleteFileReader();
			// Mode "r" opens read-only, and RandomAccessFile throws FileNotFoundException when the
			// path cannot be opened.
			m_RandomAccessReader = new RandomAccessFile(absPath, "r");
			if (in_FiveDImageIF != null) {
				// Size and modification time come from a File on the same path that was just
				// opened, so they describe the file being read.
				File file = new File(absPath);
				in_FiveDImageIF.setImageByteSize(file.length());
				in_FiveDImageIF.setLastModified(file.lastModified());
			}
		}
	}

	@Override
	public void openFileForRandomReadAccess(String inFilePath, FiveDImage in_FiveDImageIF) throws FileNotFoundException, IOException {
		if (inFilePath != null) {
			// A null path is ignored just as a null URI is above; otherwise this overload uses the
			// path as given, without location correction.
			deleteFileReader();
			m_RandomAccessReader = new RandomAccessFile(inFilePath, "r");
			if (in_FiveDImageIF != null) {
				File file = new File(inFilePath);
				in_FiveDImageIF.setImageByteSize(file.length());
				in_FiveDImageIF.setLastModified(file.lastModified());
			}
		}
	}

	@Override
	public void deleteFileReader() {
		// Each field is nulled only after its close succeeds, so a second call does nothing; any
		// exception from close is swallowed.
		try {
			if (m_RandomAccessReader != null) {
				m_RandomAccessReader.close();
				m_RandomAccessReader = null;
			}
			if (m_BufferedInputReader != null) {
				m_BufferedInputReader.close();
				m_BufferedInputReader = null;
			}
		} catch (Exception E) {
			// no-op
		}
	}

	@Override
	public synchronized int readFileBytes(final int inNumBytesToRead, byte[] inOutBytes) throws ErrorProcessingFileException {
		int numBytesActuallyRead = -1;
		// Reading with no file open fails here, and the message names the URI path or "???" when
		// the decoder has no URI.
		if (m_RandomAccessReader == null) {
			String absPath = "???";
			if (m_URI != null) absPath = m_URI.getPath();
			throw new ErrorProcessingFileException("ErrorProcessingFileException: The m_RandomAccessReader attribute is null for file path:" + absPath);
		}
		try {
			// This reads from the current file pointer. A short read is an error: asking for 8
			// bytes with 5 left returns 5 and throws. At end of file, read returns -1, which goes
			// back to the caller unchanged.
			numBytesActuallyRead = m_RandomAccessReader.read(inOutBytes, 0, inNumBytesToRead);
			if ((numBytesActuallyRead != -1) && (numBytesActuallyRead != inNumBytesToRead)) {
				throw new ErrorProcessingFileException("readFileBytes() - Error in reading from file. Expected bytes:" + inNumBytesToRead + ", actual bytes:" + numBytesActuallyRead);
			}
		} catch (IOException e) {
			// IOExceptions are rewrapped, so callers only see ErrorProcessingFileException.
			throw new ErrorProcessingFileException("ErrorProcessingFileException: " + e.toString());
		}
		return numBytesActuallyRead;
	}

	@Override
	public synchronized int readFileBytes(long inReadLocation, final int inNumBytesToRead, byte[] inOutBytes) throws ErrorProcessingFileException {
		int numBytesActuallyRead = -1;
		try {
			// There is no null check here, so with no file open the seek raises
			// NullPointerException, which the IOException handler does not catch. After the read,
			// the file pointer sits past the bytes read, so a following position-less
			// readFileBytes continues from there.
			m_RandomAccessReader.seek(inReadLocation);
			numBytesActuallyRead = m_RandomAccessReader.read(inOutBytes, 0, inNumBytesToRead);
			if ((numBytesActuallyRead != -1) && (numBytesActuallyRead != inNumBytesToRead)) {
				throw new ErrorProcessingFileException("readFileBytes() - Error in reading from file. Expected bytes:" + inNumBytesToRead + ", actual bytes:" + numBytesActuallyRead);
			}
		} catch (IOException e) {
			throw new ErrorProcessingFileException("ErrorProcessingFileException: " + e.toString());
		}
		return numBytesActuallyRead;
	}

	/*****************************************************************************
	 * Low level read and seek methods
	 ******************************************************************************/

	/**
	 * Seeks to the given offset and reads up to length bytes
	 *
	 * @param inRandomAccessReader the RandomAccessFile
	 * @param inReadLocation       specifies the offset from the front of the file to seek to
	 * @param length               specifies the number of bytes to read
	 * @param buffer               The buffer to put these bytes into
	 * @return the actual number of bytes read
	 */
	@Override
	protected synchronized int readNextBytes(RandomAccessFile inRandomAccessReader, long inReadLocation, final int length, byte[] buffer) {
		// The result is the count read, or -1 at end of file or after any exception. Exceptions
		// are only logged, so callers must test for -1 rather than expect a throw.
		int retval = -1;
		try {
			inRandomAccessReader.seek(inReadLocation);
			retval = inRandomAccessReader.read(buffer, 0, length);
			if (retval > 0) inReadLocation += retval;
		} catch (Exception e) {
			Debug.warn(this, "readNextBytes() - Exception - Failed to read " + length + " bytes from offset:" + inReadLocation + " Read " + retval, e);
		}
		return retval;
	}

	@Override
	protected synchronized int readNextBytes(RandomAccessFile inRandomAccessReader, final int length, byte[] buffer) {
		int retval = -1;
		try {
			// This reads from wherever the given reader's file pointer currently is; no seek is
			// made.
			retval = inRandomAccessReader.read(buffer, 0, length);
		} catch (Exception e) {
			Debug.warn(this, "readNextBytes() - Exception - Failed to read " + length + " Read " + retval, e);
		}
		return retval;
	}

	@Override
	protected synchronized long seekCurrLocation(RandomAccessFile inRandomAccessReader, long inReadLocation) {

		try {
			// The requested location is returned even when the seek fails, so the result does not
			// confirm the pointer moved.
			inRandomAccessReader.seek(inReadLocation);
		} catch (Exception e) {
			Debug.warn(this, "seekCurrLocation() - exception - Failed to seek to location:" + inReadLocation, e);
		}
		return inReadLocation;
	}

	@Override
	public synchronized long seekCurrLocation(long inReadLocation) {

		try {
			// With no file open, the NullPointerException from the null field is caught by the
			// general handler and only logged.
			m_RandomAccessReader.seek(inReadLocation);
		} catch (Exception e) {
			Debug.warn(this, "seekCurrLocation() - exception - Failed to seek to location:" + inReadLocation, e);
		}
		return inReadLocation;
	}

}
