/*
 * Runs phase or DIC image calculations through an external service reached over the Windows named
 * pipe \\.\pipe\iatia and turns its float output into unsigned-short pixels. The caller sets
 * geometry, optics and DIC settings, then a temp directory, then the three focus images, which are
 * written to fixed-name files in that directory. An execute method builds a command-line style
 * request from all the fields, sends it over the pipe and reads one reply line. The matching
 * getScaled method then reads the output file from the same directory, and a cleanUp method
 * deletes the inputs and that output.
 */
package com.api.applications.boxer.adapters.iatia;

import com.api.applications.boxer.adapters.iatia.exception.IatiaImagingException;
import com.api.applications.boxer.utils.BoxerUtil;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Each instance keeps one job's settings and file references in fields. Because the file names in
 * the temp directory are fixed, two jobs that share a directory overwrite each other's inputs and
 * outputs.
 */
public class QpiProcessor {
	
	// Iatia Image Processor Constants
	public static final int PHASE_CONTRAST_ILLUMINATION_TYPE_TRANS = 0, PHASE_CONTRAST_ILLUMINATION_TYPE_REFL = 1,
			PHASE_CONTRAST_ILLUMINATION_TYPE_TEM = 2;
	
	/**
	 * Sent as the -mm value in a DIC request; setDICModulationMode does not check that the mode is
	 * one of these.
	 */
	public static final int DIC_MODULATION_DISABLED = 0, DIC_MODULATION_STANDARD = 1, DIC_MODULATION_ENHANCED = 2;

	// Error Codes
	public static final int QPI_PROCESS_SUCCESS = 0, QPI_PROCESS_PARSE_ARGUMENTS_FAILURE = 20,
			QPI_PROCESS_INVALID_ARGUMENTS_FAILURE = 25, QPI_PROCESS_COMM_FAILURE = 30,
			QPI_PROCESS_LICENSE_FAILURE = 40, QPI_PROCESS_OBJECT_NOT_FOUND = 50,
			QPI_PROCESS_PROCESSING_FAILURE = 60, QPI_PROCESS_OUT_OF_MEMORY_FAILURE = 70;

	// Error code descriptions
	@SuppressWarnings({ "unchecked", "serial" })
	private static final HashMap<Integer, String> qpiErrorCodes = new HashMap<Integer, String>() {{
		// The keys match the QPI_PROCESS_* failure codes. Success (0) has no entry, so a reply
		// carrying 0 or any unlisted code looks up null.
		put(20, "parse argument failure");
		put(25, "invalid argument failure");
		put(30, "COM failure");
		put(40, "license failure");
		put(50, "object not found");
		put(60, "processing failure");
		put(70, "out of memory failure");
	}};

	// Common Parameters
	private int m_IlluminationType = 0;
	/**
	 * m_Nx and m_Ny also set how many floats the getScaled methods read, at 4 bytes each, and how
	 * many shorts they write.
	 */
	private int m_Nx = 0, m_Ny = 0, m_BitDepth = 0;
	private double m_ZSpacing = 0;
	private double m_Magnification = 0;
	private float m_Wavelength = 0;
	private float m_HighPassFilter = 0;
	private double m_PixelSize = 0;
	private boolean m_IsInvertPhase = false;

	// Input Images
	private File m_NegativeZImage = null;
	private File m_InFocusZImage = null;
	private File m_PositiveZImage = null;

	// Temp File Info
	private String m_TempDirectory = null;

	// DIC Parameters
	private float m_DICContrastAngle = 2.356f; // 135 Degrees
	/**
	 * These DIC fields are used only by executeDICCalculation; the phase request ignores them.
	 */
	private float m_DICCombinerPrism = 0;
	private int m_DICModulationMode = 0;
	private float m_DICAbsorptionRate = 0;

	// Utility
	private ByteArrayIOSwapped m_ByteUtilBS = null;

	public QpiProcessor() {
		// This single byte helper does every float read and short write in the getScaled methods.
		m_ByteUtilBS = new ByteArrayIOSwapped();
	}

	public void setImageBufferGeometry(int nx, int ny, int bitDepth) {
		m_Nx = nx;
		m_Ny = ny;
		m_BitDepth = bitDepth;
	}

	public void setZStep(double zStep) {
		m_ZSpacing = zStep;
	}

	public void setIlluminationType(int illumination) {
		m_IlluminationType = illumination;
	}

	public void setMagnification(double magnification) {
		m_Magnification = magnification;
	}

	public void setWavelength(float wavelength) {
		m_Wavelength = wavelength;
	}

	public void setHighPass(float highPass) {
		m_HighPassFilter = highPass;
	}

	public void setPixelSize(double pixelSizeInMicrometers) {
		m_PixelSize = pixelSizeInMicrometers;
	}

	public void setInvertPhase(boolean flag) {
		m_IsInvertPhase = flag;
	}

	public void setNegativeZImage(byte[] data) throws IatiaImagingException {
		// If setTempDirectory has not been called, m_TempDirectory is null and Java's File(String,
		// String) treats the name as relative to the working directory.
		File tempFile = new File(m_TempDirectory, "negative.bin");
		try {
			FileOutputStream os = new FileOutputStream(tempFile);
			os.write(data);
			os.close();
			// The field is assigned only after the write succeeds, so a failed write keeps
			// whatever file was set before.
			m_NegativeZImage = tempFile;
		} catch (FileNotFoundException fnfe) {
			Debug.warn(this, "File not found", fnfe);
			throw new IatiaImagingException(fnfe.getMessage());
		} catch (IOException ioe) {
			Debug.warn(this, "Error setting negative Z image", ioe);
			throw new IatiaImagingException(ioe.getMessage());
		}
	}

	public void setInFocusImage(byte[] data) throws IatiaImagingException {
		File tempFile = new File(m_TempDirectory, "inFocus.bin");
		try {
			FileOutputStream os = new FileOutputStream(tempFile);
			os.write(data);
			os.close();
			m_InFocusZImage = tempFile;
		} catch (FileNotFoundException fnfe) {
			Debug.warn(this, "File not found", fnfe);
			throw new IatiaImagingException(fnfe.getMessage());
		} catch (IOException ioe) {
			Debug.warn(this, "Error setting in focus Z image", ioe);
			throw new IatiaImagingException(ioe.getMessage());
		}
	}

	public void setPositiveZImage(byte[] data) throws IatiaImagingException {
		File tempFile = new File(m_TempDirectory, "positive.bin");
		try {
			FileOutputStream os = new FileOutputStream(tempFile);
			os.write(data);
			os.close();
			m_PositiveZImage = tempFile;
		} catch (FileNotFoundException fnfe) {
			Debug.warn(this, "File not found", fnfe);
			throw new IatiaImagingException(fnfe.getMessage());
		} catch (IOException ioe) {
			Debug.warn(this, "Error setting positive Z image", ioe);
			throw new IatiaImagingException(ioe.getMessage());
		}
	}

	public void setTempDirectory(String directory) {
		m_TempDirectory = directory;
	}

	/**
	 * Preconditions are that all three image setters have succeeded, because getAbsolutePath on a
	 * null field throws NullPointerException, and that the geometry is set. The output goes to
	 * Phase.bin, which getScaledPhaseResultImage later reads.
	 */
	public void executePhaseCalculation() throws IatiaImagingException {
		String request = null;
		StringBuilder requestBuilder = new StringBuilder();
		requestBuilder.append("-type Phase ");
		requestBuilder.append("-width " + Integer.toString(m_Nx) + " ");
		requestBuilder.append("-height " + Integer.toString(m_Ny) + " ");
		requestBuilder.append("-bitdepth " + Integer.toString(m_BitDepth) + " ");
		requestBuilder.append("-dd " + Double.toString(m_ZSpacing) + " ");
		requestBuilder.append("-ps " + Double.toString(m_PixelSize) + " ");
		requestBuilder.append("-tm " + Double.toString(m_Magnification) + " ");
		// The float fields widen to double here, so a value such as 2.356f may print with extra
		// trailing digits.
		requestBuilder.append("-wave " + Double.toString(m_Wavelength) + " ");
		requestBuilder.append("-hf " + Double.toString(m_HighPassFilter) + " ");
		requestBuilder.append("-mt " + Integer.toString(m_IlluminationType) + " ");
		// When the flag is false this appends only a space, which leaves two spaces between the
		// options.
		requestBuilder.append((m_IsInvertPhase ? "-ip" : "") + " ");
		requestBuilder.append("-neg \"" + m_NegativeZImage.getAbsolutePath() + "\" ");
		requestBuilder.append("-infoc \"" + m_InFocusZImage.getAbsolutePath() + "\" ");
		requestBuilder.append("-pos \"" + m_PositiveZImage.getAbsolutePath() + "\" ");
		requestBuilder.append("-output \"" + new File(m_TempDirectory, "Phase.bin").getAbsolutePath() + "\"");
		request = requestBuilder.toString();
		
		RandomAccessFile pipe = null;
		try {
			// The pipe opens like a file. If it cannot be opened, for example when no service is
			// listening, RandomAccessFile throws FileNotFoundException, which the catch below
			// handles.
			pipe = new RandomAccessFile("\\\\.\\pipe\\iatia", "rw");
			// The whole request goes out in a single write in the platform default charset, with
			// no line terminator after it.
			pipe.write(request.getBytes());
			
			// The reply is exactly "SUCCESS" on success. A null result means the pipe closed
			// before any line arrived.
			String result = pipe.readLine();
			if (result == null || !result.equals("SUCCESS")) {
				String errorMsg = null;
				String[] splitResult = result != null ? result.split(": ") : new String[0];
				if (splitResult.length == 2) {
					// A reply such as "x: 40" splits into two parts and gives "license failure". A
					// reply with no ": ", or with more than one, takes the else branch. An
					// unmapped code leaves errorMsg null, and the message then ends in "failed".
					errorMsg = qpiErrorCodes.get(Integer.parseInt(splitResult[1]));
					Debug.warn("QpiProcessor executePhaseCalculation: " + errorMsg);
				} else {
					Debug.warn("QpiProcessor executePhaseCalculation: unknown error");
				}
				throw new IatiaImagingException("Execute Phase calculation: " + (errorMsg != null ? errorMsg : "failed"));
			}
		} catch (FileNotFoundException fnfe) {
			Debug.warn("QpiProcessor executePhaseCalculation: " + fnfe.getMessage());
			throw new IatiaImagingException("Execute Phase calculation: " + fnfe.getMessage());
		} catch (IOException ioe) {
			Debug.warn("QpiProcessor executePhaseCalculation: " + ioe.getMessage());
			throw new IatiaImagingException("Execute Phase calculation: " + ioe.getMessage());
		} finally {
			// The pipe is closed on every path. A close failure is only logged so that it does not
			// replace the exception already being thrown.
			if (pipe != null) {
				try {
					pipe.close();
				} catch (IOException ioe) {
					Debug.warn("QpiProcessor executePhaseCalculation: " + ioe.getMessage());
				}
			}
		}
	}

	/**
	 * result must hold at least 2 * m_Nx * m_Ny bytes, one unsigned short per pixel. The method
	 * must be called after a successful executePhaseCalculation, using the same geometry and temp
	 * directory.
	 */
	public void getScaledPhaseResultImage(byte[] result, int bitDepth) throws IatiaImagingException {
		int sourceResultByteLength = (m_Nx * m_Ny) * 4; // floats
		// These start at the opposite ends of the float range, so the first pixel replaces both
		// bounds.
		double sourceResultMin = Float.MAX_VALUE;
		double sourceResultMax = -Float.MAX_VALUE;
		float sourceResultData = 1.0f;
		float realValue = 0;

		byte[] sourceResult = new byte[sourceResultByteLength];

		try {
			File resultFile = new File(m_TempDirectory, "Phase.bin");
			FileInputStream is = new FileInputStream(resultFile);
			is.read(sourceResult);
			is.close();

			for (int i = 0; i < sourceResultByteLength; i += 4) {
				sourceResultData = m_ByteUtilBS.readFloat(i, sourceResult);
				if (sourceResultMin > sourceResultData) {
					sourceResultMin = sourceResultData;
				}
				if (sourceResultMax < sourceResultData) {
					sourceResultMax = sourceResultData;
				}
			}

			// If every pixel has the same value then min equals max. Skipping the scale in that
			// case avoids a division by zero.
			if (sourceResultMin < sourceResultMax) {
				// Maps min to 0 and max to 2^bitDepth-1. For example, with bitDepth 12, min -1.5
				// and max 2.5, the factor is 4095/4 = 1023.75, and a pixel of 0.5 becomes (2.0 *
				// 1023.75) = 2047.5, truncated to 2047.
				float dynamicRange = (float) ((Math.pow(2, bitDepth) - 1) / (sourceResultMax - sourceResultMin));
				// i steps over 4-byte floats and j over 2-byte shorts, so the output is half the
				// input length.
				for (int i = 0, j = 0; i < sourceResultByteLength; i += 4, j += 2) {
					sourceResultData = m_ByteUtilBS.readFloat(i, sourceResult);
					m_ByteUtilBS.writeUShort((int) ((sourceResultData - sourceResultMin) * dynamicRange), j, result);
				}
			} else {
				Debug.info(this, "Min=" + sourceResultMin + " Max=" + sourceResultMax);
				throw new IatiaImagingException("Phase Imaging failed: Image Min <= Max... This could be due to total image saturation.");
			}
		} catch (FileNotFoundException fnfe) {
			Debug.warn(this, "File not found", fnfe);
			throw new IatiaImagingException(fnfe.getMessage());
		} catch (IOException ioe) {
			Debug.warn(this, "Unable to read phase image result", ioe);
			throw new IatiaImagingException(ioe.getMessage());
		}
	}

	public void cleanUpPhaseImageFiles() throws IOException {
		// Deletes the three inputs and the phase output, so a new job can be run after this.
		File[] files = { m_NegativeZImage, m_InFocusZImage, m_PositiveZImage, new File(m_TempDirectory, "Phase.bin") };
		BoxerUtil.getSharedInstance().deleteFiles(files);
	}

	public void setDICContrastAngle(float angle) {
		m_DICContrastAngle = angle;
	}

	public void setDICCombinerPrism(float offset) {
		m_DICCombinerPrism = offset;
	}

	public void setDICModulationMode(int mode) {
		m_DICModulationMode = mode;
	}

	public void setDICAbsorptionRate(float value) {
		m_DICAbsorptionRate = value;
	}

	/**
	 * Builds the same request as executePhaseCalculation plus the four DIC options, and writes its
	 * output to DIC.bin. It has the same preconditions and follows the same pipe reply protocol.
	 */
	public void executeDICCalculation() throws IatiaImagingException {
		String request = null;
		StringBuilder requestBuilder = new StringBuilder();
		requestBuilder.append("-type DIC ");
		requestBuilder.append("-width " + Integer.toString(m_Nx) + " ");
		requestBuilder.append("-height " + Integer.toString(m_Ny) + " ");
		requestBuilder.append("-bitdepth " + Integer.toString(m_BitDepth) + " ");
		requestBuilder.append("-dd " + Double.toString(m_ZSpacing) + " ");
		requestBuilder.append("-ps " + Double.toString(m_PixelSize) + " ");
		requestBuilder.append("-tm " + Double.toString(m_Magnification) + " ");
		requestBuilder.append("-wave " + Double.toString(m_Wavelength) + " ");
		requestBuilder.append("-hf " + Double.toString(m_HighPassFilter) + " ");
		requestBuilder.append("-mt " + Integer.toString(m_IlluminationType) + " ");
		requestBuilder.append((m_IsInvertPhase ? "-ip" : "") + " ");
		requestBuilder.append("-mm " + Integer.toString(m_DICModulationMode) + " ");
		// The default angle of 2.356 radians is used unless setDICContrastAngle changes it.
		requestBuilder.append("-ca " + Double.toString(m_DICContrastAngle) + " ");
		requestBuilder.append("-af " + Double.toString(m_DICAbsorptionRate) + " ");
		requestBuilder.append("-cp " + Double.toString(m_DICCombinerPrism) + " ");
		requestBuilder.append("-neg \"" + m_NegativeZImage.getAbsolutePath() + "\" ");
		requestBuilder.append("-infoc \"" + m_InFocusZImage.getAbsolutePath() + "\" ");
		requestBuilder.append("-pos \"" + m_PositiveZImage.getAbsolutePath() + "\" ");
		requestBuilder.append("-output \"" + new File(m_TempDirectory, "DIC.bin").getAbsolutePath() + "\"");
		request = requestBuilder.toString();
		
		RandomAccessFile pipe = null;
		try {
			pipe = new RandomAccessFile("\\\\.\\pipe\\iatia", "rw");
			pipe.write(request.getBytes());
			
			String result = pipe.readLine();
			if (result == null || !result.equals("SUCCESS")) {
				String errorMsg = null;
				String[] splitResult = result != null ? result.split(": ") : new String[0];
				if (splitResult.length == 2) {
					// A reply such as "x: 60" gives "processing failure". A reply without exactly
					// one ": " is logged as an unknown error.
					errorMsg = qpiErrorCodes.get(Integer.parseInt(splitResult[1]));
					Debug.warn("QpiProcessor executeDICCalculation: " + errorMsg);
				} else {
					Debug.warn("QpiProcessor executeDICCalculation: unknown error");
				}
				throw new IatiaImagingException("Execute DIC calculation: " + (errorMsg != null ? errorMsg : "failed"));
			}
		} catch (FileNotFoundException fnfe) {
			Debug.warn("QpiProcessor executeDICCalculation: " + fnfe.getMessage());
			throw new IatiaImagingException("Execute DIC calculation: " + fnfe.getMessage());
		} catch (IOException ioe) {
			Debug.warn("QpiProcessor executeDICCalculation: " + ioe.getMessage());
			throw new IatiaImagingException("Execute DIC calculation: " + ioe.getMessage());
		} finally {
			if (pipe != null) {
				try {
					pipe.close();
				} catch (IOException ioe) {
					Debug.warn("QpiProcessor executeDICCalculation: " + ioe.getMessage());
				}
			}
		}
	}

	/**
	 * Scales DIC.bin the same way getScaledPhaseResultImage scales Phase.bin. For example, with
	 * bitDepth 8, min 0 and max 10, the factor is 25.5, so a pixel of 4 becomes 102.
	 */
	public void getScaledDICResultImage(byte[] result, int bitDepth) throws IatiaImagingException {
		int sourceResultByteLength = (m_Nx * m_Ny) * 4; // floats
		double sourceResultMin = Float.MAX_VALUE;
		double sourceResultMax = -Float.MAX_VALUE;
		float sourceResultData = 1.0f;
		float realValue = 0;

		byte[] sourceResult = new byte[sourceResultByteLength];

		try {
			File resultFile = new File(m_TempDirectory, "DIC.bin");
			FileInputStream is = new FileInputStream(resultFile);
			is.read(sourceResult);
			is.close();

			for (int i = 0; i < sourceResultByteLength; i += 4) {
				sourceResultData = m_ByteUtilBS.readFloat(i, sourceResult);
				if (sourceResultMin > sourceResultData) {
					sourceResultMin = sourceResultData;
				}
				if (sourceResultMax < sourceResultData) {
					sourceResultMax = sourceResultData;
				}
			}

			// An all-equal image throws here instead of dividing by zero.
			if (sourceResultMin < sourceResultMax) {
				float dynamicRange = (float) ((Math.pow(2, bitDepth) - 1) / (sourceResultMax - sourceResultMin));
				for (int i = 0, j = 0; i < sourceResultByteLength; i += 4, j += 2) {
					sourceResultData = m_ByteUtilBS.readFloat(i, sourceResult);
					m_ByteUtilBS.writeUShort((int) ((sourceResultData - sourceResultMin) * dynamicRange), j, result);
				}
			} else {
				Debug.info(this, "Min=" + sourceResultMin + " Max=" + sourceResultMax);
				throw new IatiaImagingException("DIC Imaging failed: Image Min <= Max... This could be due to total image saturation.");
			}
		} catch (FileNotFoundException fnfe) {
			Debug.warn(this, "File not found", fnfe);
			throw new IatiaImagingException(fnfe.getMessage());
		} catch (IOException ioe) {
			Debug.warn(this, "Unable to read DIC image result", ioe);
			throw new IatiaImagingException(ioe.getMessage());
		}
	}

	public void cleanUpDICImageFiles() throws IOException {
		// Leaves Phase.bin in place, so after running both kinds of job on one instance, both
		// cleanUp methods are needed.
		File[] files = { m_NegativeZImage, m_InFocusZImage, m_PositiveZImage, new File(m_TempDirectory, "DIC.bin") };
		BoxerUtil.getSharedInstance().deleteFiles(files);
	}
}
