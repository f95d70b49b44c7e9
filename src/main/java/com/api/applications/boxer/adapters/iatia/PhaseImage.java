package com.api.applications.boxer.adapters.iatia;

import com.api.applications.boxer.adapters.iatia.exception.IatiaImagingException;
import com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.IQPiDIC;
import com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.QPiDIC;
import com.api.applications.boxer.adapters.iatia.qpisdkdicmodality.QPiDICParams;
import com.api.applications.boxer.adapters.iatia.qpisdklicensemanager.QPiLicenseState;
import com.api.applications.boxer.adapters.iatia.qpisdklicensemanager.impl.IQPiLicenseManagerImpl;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.IQPiPhase;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.QPiPhase;
import com.api.applications.boxer.adapters.iatia.qpisdkphasemodality.QPiPhaseParams;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.iwl.util.DataTypeCastUtil;
import com.jniwrapper.FunctionExecutionException;
import com.jniwrapper.Pointer;
import com.jniwrapper.PrimitiveArray;
import com.jniwrapper.SingleFloat;
import com.jniwrapper.UInt16;
import com.jniwrapper.UInt32;
import com.jniwrapper.win32.com.ComException;
import com.jniwrapper.win32.com.ComFunctions;
import com.jniwrapper.win32.com.types.ClsCtx;

/**
 * Interface for Phase Contrast Image Functionality (Iatia QPi)
 */
 
public class PhaseImage {
	
	// phase contrast modes
	public static final int PHASE_CONTRAST_ILLUMINATION_TYPE_TRANS = 0;
	public static final int PHASE_CONTRAST_ILLUMINATION_TYPE_REFL = 1;
	public static final int PHASE_CONTRAST_ILLUMINATION_TYPE_TEM = 2;
	
	// Differential Interference Contrast modes
	public static final int DIC_MODULATION_DISABLED = 0;
	public static final int DIC_MODULATION_STANDARD = 1;
	public static final int DIC_MODULATION_ENHANCED = 2;
	
	private static PhaseImage s_Instance = null;					// singleton
	
	private IQPiPhase s_QPiPhaseImage = null;						// Phase COM object
	private QPiPhaseParams m_QPiPhaseParams = null;					// Parameters used in processing Phase images
	
	private boolean m_IsValid = false;								// false if activiation failed
	private boolean m_Debug = false;
	
	private int m_IlluminationType = PHASE_CONTRAST_ILLUMINATION_TYPE_TRANS;
	private int m_Nx = 0;
	private int m_Ny = 0;
	private int m_BitDepth = 0;
	private float m_ZSpacing = 0.0f; 

	private PrimitiveArray m_NegativeImageArray = null;
	private PrimitiveArray m_PositiveImageArray = null;	
	private PrimitiveArray m_AtFocusImageArray = null;
	
	// Output image of the phase calculation
	private byte [] m_PhaseResultImage = null;
	private PrimitiveArray m_PhaseArray = null;
	private Pointer  m_pPhaseArray;
	
	// DIC Modality Data members
	private IQPiDIC s_QPiDICImage = null;							// DIC COM object
	private QPiDICParams m_QPiDICParams = null;						// DIC Parameters
	private PrimitiveArray m_DICArray = null;
	private Pointer  m_pDICArray;	
	private byte [] m_DICResultImage = null;	
	
	// DIC input arrays built from caller buffers; held while the DIC object uses them
	private PrimitiveArray m_DICPhaseInputArray = null;
	private PrimitiveArray m_DICIntensityInputArray = null;

	// utilities
	private ByteArrayIOSwapped m_ByteUtilBS = null;
	
	// License object
	private static IQPiLicenseManagerImpl s_QPiLicense = null;		// License manager Object

	private final int m_LicVendorID = 0;					    	// placeholder: vendor ID issued by the licensor
	private final int [] m_LicCode = new int[130];					// placeholder: license code issued by the licensor
	private final int m_LicCodeSize = 260;


/**
 * Method to obtain a reference to the singleton PhaseImage object. If
 * the singleton has not been created, create it and initialize it.
 * 
 * @return a reference to the singleton PhaseImage object
 */
	public static PhaseImage getSharedInstance() throws IatiaImagingException {
		// Creation is not synchronized, so two threads calling this at the same time can each
		// build an instance and initialize COM twice.
		if (s_Instance == null) {
			s_Instance = new PhaseImage();
		}
		return s_Instance;
	}


/**
 * Default Constructor(private to disable) so that users are forced to used 
 * the factory method getSharedInstance()
 */
	private PhaseImage() throws IatiaImagingException {
		_init();
	}

/**
 * Function to do whatever needs to be done on initialization
 * COM Interfaces
 * 
 * @exception IatiaImagingException thrown if Licensing fails
 */
	private void _init() throws IatiaImagingException {
		try {
			// Initialize COM
			Debug.info(this,"Initializing COM");
			ComFunctions.coInitialize();

			Debug.info(this,"Creating Phase Image COM object instance");
			s_QPiPhaseImage = QPiPhase.create(ClsCtx.INPROC_SERVER);	
			Debug.info(this,"Creating DIC Image COM object instance");
			s_QPiDICImage = QPiDIC.create(ClsCtx.INPROC_SERVER);	

			// Initialize Iatia License Manager
			Debug.info(this,"Creating License Manager Interface object");
			s_QPiLicense = new IQPiLicenseManagerImpl();
			s_QPiPhaseImage.queryInterface(s_QPiLicense.getIID(),s_QPiLicense);
			
			// Set the Vendor ID for this License Manager to Iatia's Definition
			Debug.info("Setting Vendor ID");
			s_QPiLicense.setVendorID(new UInt16(m_LicVendorID));

			// set the licence code
			UInt16 [] licCode = new UInt16[m_LicCodeSize/2];
			// The code array is read as 16-bit words, so 260 bytes give 130 entries, which matches
			// the length of m_LicCode.
			for (int idx=0; idx < m_LicCodeSize/2; idx++) {
				licCode[idx] = new UInt16(m_LicCode[idx]);
			}
			
			Debug.info("Setting LicenseCode");
			// The size argument is in bytes (260), not the number of 16-bit entries (130).
			s_QPiLicense.setLicenseCode(licCode,new UInt32(m_LicCodeSize));
			
			// get the license state (1 = full, 2 = timed trial, 3 = invocation trial)
			QPiLicenseState licState = new QPiLicenseState();
			s_QPiLicense.getLicenseState(licState);
			// Only states 1, 2 and 3 set m_IsValid; 0 and any unknown value leave it false and
			// lead to the exception below.
			switch ((int)licState.getValue()) {
				case 1:
				case 2:
				case 3:
					m_IsValid = true;
			}
			Debug.info("Phase License State is "+LicenseStateToString(licState));
			if (!m_IsValid) {
				throw (new IatiaImagingException("Iatia QPi Phase Imaging is not licensed."));
			}

			// Initialize Iatia License Manager
			s_QPiLicense = new IQPiLicenseManagerImpl();
			s_QPiDICImage.queryInterface(s_QPiLicense.getIID(),s_QPiLicense);
			
			// Set the Vendor ID for this License Manager to Iatia's Definition
			Debug.info("Setting Vendor ID");
			s_QPiLicense.setVendorID(new UInt16(m_LicVendorID));
			
			Debug.info("Setting LicenseCode");
			s_QPiLicense.setLicenseCode(licCode,new UInt32(m_LicCodeSize));
			
			// get the license state (1 = full, 2 = timed trial, 3 = invocation trial)
			QPiLicenseState licStateDIC = new QPiLicenseState();
			s_QPiLicense.getLicenseState(licStateDIC);
			// m_IsValid is already true from the Phase check, so a DIC state outside 1 to 3 leaves
			// it true and the exception below cannot fire.
			switch ((int)licStateDIC.getValue()) {
				case 1:
				case 2:
				case 3:
					m_IsValid = true;
			}
			if (!m_IsValid) {
				throw (new IatiaImagingException("Iatia QPi DIC Imaging is not licensed."));
			}
			
			Debug.info(this,"Done with License stuff");
			
		/***********************************
		 **** Initialize Phase Imaging *****
		 ***********************************/
			if (m_IsValid) {
				// Initialize the parameters used in calculation
				Debug.info(this,"Creating PhaseParams");
				m_QPiPhaseParams = new QPiPhaseParams();
				m_QPiPhaseParams.setFHighPassFilter(0.);
				m_QPiPhaseParams.setBInvertPhase(0);
				m_QPiPhaseParams.setFDefocusDist(1.);
				m_QPiPhaseParams.setFMagnification(1.);
				m_QPiPhaseParams.setFPixelSize(0.3);
				m_QPiPhaseParams.setFWavelength(600);
				m_QPiPhaseParams.setMtMicroscopeType((long)(PHASE_CONTRAST_ILLUMINATION_TYPE_TRANS));
				// dwSize is set to 32 for the phase parameter block; the DIC block below uses 20.
				m_QPiPhaseParams.setDwSize(32);
				
			/*******************************
			 **** Initialize DIC Imaging ***
			 *******************************/
				// initialize the parameters used 
				Debug.info(this,"Creating DICParams");
				m_QPiDICParams = new QPiDICParams();
				m_QPiDICParams.setFAbsorption(0.);
				m_QPiDICParams.setFCombinerPrism(0.);
				// 2.356 radians is about 3π/4, which is 135 degrees.
				m_QPiDICParams.setFContrastAngle(2.356);
				m_QPiDICParams.setDicimModulationMode(DIC_MODULATION_STANDARD);
				m_QPiDICParams.setDwSize(20);
				
			}
			
			
			// utilities
			m_ByteUtilBS = new ByteArrayIOSwapped();
			
		} catch (ComException ce) {
			Debug.warn(this,"_init() - Exception initializing COM interface",ce);
		} catch (Error ce) {
			Debug.warn("_init() - Exception initializing object",ce);
		}
	}
	
/**
 * Finalize function -- uninitialize QPiSDK COM interface
 */
	protected void finalize() {
		try {
			// Uninitializing COM balances coInitialize from _init, but a finalizer may run on a
			// different thread from the one that initialized COM.
			ComFunctions.coUninitialize();
		} finally {
	        try {
	            super.finalize();
	        } catch (Throwable e) {
				e.printStackTrace();
	        }
		}
	}

/**
 * private function to return a descriptor of the licnese state
 * Used only for debugging purposes
 */
	private String LicenseStateToString(QPiLicenseState state) {
		switch ((int)state.getValue()) {
			case 0: 	return("Unlicensed"); 
			case 1:		return("FullLicense");
			case 2:		return("TimedTrialLicense");
			case 3: 	return("InvocationTrialLicense");
			default:
				return("Unknown License State");
		}
	}

/**
 * Private function to call COM routine to add a float buffer of phase image
 * 
 * @param buffer			buffer containing float-based pixels
 * @param buffersize		number of pixels in the buffer
 * @param zPosition			z-coordinate of the optical section
 */
	private void _addImage(PrimitiveArray buffer, int buffersize, float zPosition) throws IatiaImagingException
	{
		long timeStart = System.currentTimeMillis();
		// debugging check
		if (m_Debug) {
			int idx = 0;
			int byteIdx = 0;
			while (idx < buffersize) {
				// In debug mode, about 100 pixels just after the middle of the buffer are logged.
				// byteIdx is counted but not used.
				if (idx > (buffersize/2) && idx < ((buffersize/2)+100)) {
					SingleFloat inA = (SingleFloat) buffer.getElement(idx);
					float inputFloat = (float) inA.getValue();
					Debug.info("_addImage: Input Float val: "+inputFloat);
				}
				idx++;
				byteIdx += 4;
			}
		}

	// add the image
		try {
			Debug.info("Adding Image at: "+zPosition);
			// The byte count is pixels times 4 because each pixel is one 32-bit float; a 512x512
			// image passes 1048576.
			s_QPiPhaseImage.addImageBuffer(buffer,new UInt32(buffersize*4),new SingleFloat(zPosition));
			Debug.info("Got back from addImageBuffer. Took "+(System.currentTimeMillis()-timeStart)+" msec.");
		} catch (ComException ce) {
			ce.printStackTrace();
			throw new IatiaImagingException("PhaseImage: Error adding image buffer: "+ce.getMessage());
		}
	}


/*====================== PUBLIC METHODS ======================*/

/**
 * Public method to determine if this object was successfully initialized
 */
	public boolean isValid() {
		return(m_IsValid);
	}

/**
 * Public method to set whether to run in debug mode.
 * 
 * @param	beDebug		true if debug messages are to be logged
 */
	public void setDebug(boolean beDebug) {
		this.m_Debug = beDebug;
	}
	
/**
 * Public method to set the size of all operating buffers. All buffers will use
 * the same size parameters. The buffers will be allocated and maintained by this
 * module.
 * 
 * @param	nX					the number of pixels in the X-direction
 * @param	nY					the number of pixels in the Y-direction
 * @param	bitDepth			the number of bits per pixel
 * @throws	IatiaImagingException	catch-all for Iatia imaging errors  
 */
	public void setImageBufferGeometry(int nX, int nY, int bitDepth) throws IatiaImagingException {
		// allocate buffers to hold the image -- create if null or if buffer size has changed
		if ((m_Nx != nX) || (m_Ny != nY) || (m_PhaseArray == null) || (m_DICArray == null)) {
			m_PhaseArray = new PrimitiveArray(SingleFloat.class,(nX*nY));
			// The output pointers wrap these arrays, so they have to be rebuilt whenever the
			// arrays are reallocated.
			m_pPhaseArray = new Pointer.OutOnly(m_PhaseArray);
			m_DICArray = new PrimitiveArray(SingleFloat.class,(nX*nY));
			m_pDICArray = new Pointer.OutOnly(m_DICArray);
		}

		m_Nx = nX;
		m_Ny = nY;
		m_BitDepth = bitDepth;

		// set the buffer size in the phase image object
		try {
			Debug.info("PhaseImage: Setting Buffer Properties nX, nY, bitDepth: "+m_Nx+" "+m_Ny+" "+m_BitDepth);
			// Both COM objects receive the same geometry, because the DIC step reads the phase
			// result buffer directly.
			s_QPiPhaseImage.setBufferProperties(new UInt32(nX),new UInt32(nY),new UInt32(bitDepth));
			s_QPiDICImage.setBufferProperties(new UInt32(nX),new UInt32(nY),new UInt32(bitDepth));
		} catch (ComException ce) {
			ce.printStackTrace();
			throw new IatiaImagingException("PhaseImage: Error setting buffer geometry: "+ce.getMessage());
		}
	}

/**
 * Public method to set the Z-axis spacing between the in-focus image and
 * the positive/negative defocused images.
 * 
 * @param	zSpacing	the z spacing
 */
	public void setZStep(float zSpacing) {
		m_ZSpacing = zSpacing;
		if (m_IsValid) {
			// The defocus distance is copied into the parameters only when the object is valid;
			// setting up the QPi object still requires setPhaseModalityParameters().
			m_QPiPhaseParams.setFDefocusDist(m_ZSpacing);
		}
	}

/**
 * Public method to set the Type of Illumination. Valid values are the
 * PHASE_CONTRAST_ILLUMINATION_TYPE_* constants.
 * 
 * @param	illuminationType		type of illumination
 */
	public void setIlluminationType(int illuminationType) {
		m_IlluminationType = illuminationType;
		if (m_IsValid) {
			m_QPiPhaseParams.setMtMicroscopeType((long)(m_IlluminationType));
		}
	}

/**
 * Public method to get the Type of Illumination. Valid values are the
 * PHASE_CONTRAST_ILLUMINATION_TYPE_* constants.
 */
	public int getIlluminationType() {
		return(m_IlluminationType);
	}


/**
 * Public method to set the Magnification of the system (obj/tube lens).
 * 
 * @param	magnification		Magnification of the source images
 */
	public void setMagnification(float magnification) {
		if (m_IsValid) {
			m_QPiPhaseParams.setFMagnification(magnification);
		}
	}

	
/**
 * Public method to set the wavelength used for determining the Phase Image. 
 * 
 * @param	wavelength		Wavelength of the source images in nanometers
 */
	public void setWavelength(float wavelength) {
		Debug.info("PhaseImage: Setting wavelength: "+wavelength);
		if (m_IsValid) {
			m_QPiPhaseParams.setFWavelength(wavelength);
		}
	}


/**
 * Public method to set the cutoff frequency (in lattice pitches-1) used 
 * for high-pass filtering the source images.
 * 
 * @param	cutoff_frequency	High-Pass cutoff in lattice pitches ^-1
 */
	public void setHighPass(float cutoff_frequency) {
		if (m_IsValid) {
			m_QPiPhaseParams.setFHighPassFilter(cutoff_frequency);
		}
	}


/**
 * Public method to set the pixel size of the source images.
 * 
 * @param	pixelSize		Length in microns of one side of a pixel on the source image plane
 */
	public void setPixelSize(float pixelSize) {
		if (m_IsValid) {
			m_QPiPhaseParams.setFPixelSize(pixelSize);
		}
	}

/**
 * Public method to set whether to invert the output image.
 * 
 * @param	bInvert				true to invert the output phase map
 */
	public void setInvertPhase(boolean bInvert) {
		if (m_IsValid) {
			// The flag is passed as 1 when bInvert is true and as 0 when it is false.
			m_QPiPhaseParams.setBInvertPhase(bInvert?1:0);
		}
	}

/**
 * Private method to log the min and max of the input image
 * 
 * @param	inbuffer		buffer containing data to print
 */
	private void _printMMM(short [] inbuffer) {
		float min, max;
		int inbuffSize = m_Nx*m_Ny;
		min = max = inbuffer[0];
		// check for min/max
		for (int idx=0;idx < inbuffSize;idx++) {
			float testVal = inbuffer[idx];
			// The idx==0 branch starts min and max again from the first pixel, so the starting
			// value set above is overwritten.
			if (idx==0) min = max = testVal;
			else {
				if (min > testVal) min = testVal;
				else if (max < testVal) max = testVal;
			}
		}

		Debug.info("PhaseImage: Image Min and Max "+min+" "+max);
	}


/**
 * Private method to log the min and max of the input image
 * 
 * @param	inbuffer		buffer containing data to print
 */
	private void _printMMM(float [] inbuffer) {
		float min, max;
		int inbuffSize = m_Nx*m_Ny;
		min = max = inbuffer[0];
		// check for min/max
		for (int idx=0;idx < inbuffSize;idx++) {
			float testVal = inbuffer[idx];
			if (idx==0) min = max = testVal;
			else {
				if (min > testVal) min = testVal;
				else if (max < testVal) max = testVal;
			}
		}

		Debug.info("PhaseImage: Image Min and Max "+min+" "+max);
	}

/**
 * Private method to log the min and max of the input image
 * 
 * @param	inbuffer		buffer containing float data as bytes
 */
	private void _printMMM(byte [] inbuffer) {
		float min, max;
		int inbuffSize = m_Nx*m_Ny;
		min = max = m_ByteUtilBS.readFloat(0,inbuffer);
		// check for min/max
		int idx = 0;
		int offset = 0;
		while (idx < inbuffSize) {
			// Each pixel is read as a 4-byte swapped float at offset idx*4.
			float testVal = m_ByteUtilBS.readFloat(offset,inbuffer);
			if (idx==0) min = max = testVal;
			else {
				if (min > testVal) min = testVal;
				else if (max < testVal) max = testVal;
			}
			idx++;
			offset += 4;
		}

		Debug.info("PhaseImage: Last Image Min and Max "+min+" "+max);
	}

/**
 * Public method to set the input image consisting of negative z images
 * 
 * @param	negbuffer	buffer containing Negative Z image
 */
	public void setNegativeZImage(short [] negbuffer) throws IatiaImagingException {
	// convert to float format and put in byte array
		byte [] buffer = new byte[m_Nx*m_Ny*4];
		int idx=0;
		int byteIdx=0;
		while (idx < m_Nx*m_Ny) {
			float inputFloat = DataTypeCastUtil.ushortToFloat(negbuffer[idx]);
			m_ByteUtilBS.writeFloat(inputFloat,byteIdx,buffer);
			idx++;
			byteIdx += 4;
		}

		// put the data into a PrimitiveArray
		m_NegativeImageArray = new PrimitiveArray(buffer,SingleFloat.class);

		// add the buffer
		_addImage(m_NegativeImageArray,m_Nx*m_Ny,-1.0f*m_ZSpacing);		// negative of z step is passed

		if (m_Debug) {
			_printMMM(negbuffer);
		}
	}

/**
 * Public method to set the input image consisting of negative z images
 * 
 * @param	negbuffer	buffer containing Negative Z image as float bytes
 */
	public void setNegativeZImage(byte [] negbuffer) throws IatiaImagingException {
		// The byte array must already hold nX*nY floats in the swapped byte order; its length is
		// not checked here.
		m_NegativeImageArray = new PrimitiveArray(negbuffer,SingleFloat.class);
		_addImage(m_NegativeImageArray,m_Nx*m_Ny,-1.0f*m_ZSpacing);		// negative of z step is passed
		if (m_Debug) {
			_printMMM(negbuffer);
		}
	}


/**
 * Public method to set the input image consisting of Positive Z images
 * 
 * @param	posbuffer	buffer containing Positive Z image
 */
	public void setPositiveZImage(short [] posbuffer) throws IatiaImagingException {
		// convert to float format and put in byte array
		byte [] buffer = new byte[m_Nx*m_Ny*4];
		int idx=0;
		int byteIdx=0;
		while (idx < m_Nx*m_Ny) {
			float inputFloat = DataTypeCastUtil.ushortToFloat(posbuffer[idx]);
			m_ByteUtilBS.writeFloat(inputFloat,byteIdx,buffer);
			idx++;
			byteIdx += 4;
		}

			// put the data into a PrimitiveArray
		m_PositiveImageArray = new PrimitiveArray(buffer,SingleFloat.class);
		_addImage(m_PositiveImageArray,m_Nx*m_Ny,m_ZSpacing);				// positive of z step is passed

		if (m_Debug) {
			_printMMM(posbuffer);
		}
	}


/**
 * Public method to set the input image consisting of Positive Z images
 * 
 * @param	posbuffer	buffer containing Positive Z image as float bytes
 */
	public void setPositiveZImage(byte [] posbuffer) throws IatiaImagingException {
		m_PositiveImageArray  = new PrimitiveArray(posbuffer,SingleFloat.class);
		_addImage(m_PositiveImageArray ,m_Nx*m_Ny,m_ZSpacing);				// positive of z step is passed
		if (m_Debug) {
			_printMMM(posbuffer);
		}
	}


/**
 * Public method to set the input image corresponding to the optimal focus
 * 
 * @param	infocusbuffer	buffer containing the in-focus image
 */
	public void setInFocusImage(short [] infocusbuffer) throws IatiaImagingException {
		// convert to float format and put in byte array
		byte [] buffer  = new byte[m_Nx*m_Ny*4];
		int idx=0;
		int byteIdx=0;
		while (idx < m_Nx*m_Ny) {
			float inputFloat = DataTypeCastUtil.ushortToFloat(infocusbuffer[idx]);
			m_ByteUtilBS.writeFloat(inputFloat,byteIdx,buffer);
			idx++;
			byteIdx += 4;
		}

		// put the data into a PrimitiveArray
		m_AtFocusImageArray = new PrimitiveArray(buffer,SingleFloat.class);
		_addImage(m_AtFocusImageArray,m_Nx*m_Ny,0.0f);

		if (m_Debug) {
			_printMMM(infocusbuffer);
		}
	}

/**
 * Public method to set the input image corresponding to the optimal focus
 * 
 * @param	infocusbuffer	buffer containing the in-focus image as float bytes
 */
	public void setInFocusImage(byte [] infocusbuffer) throws IatiaImagingException {
		m_AtFocusImageArray = new PrimitiveArray(infocusbuffer,SingleFloat.class);
		_addImage(m_AtFocusImageArray,m_Nx*m_Ny,0.0f);
		if (m_Debug) {
			_printMMM(infocusbuffer);
		}
	}

/**
 * Public method to pass the phase parameters to the phase object.
 */
	public void setPhaseModalityParameters() throws IatiaImagingException {
		Debug.info("PhaseImage.setModalityParameters(): Set Modality Params");
		if (m_IsValid) {
			try {
				s_QPiPhaseImage.setModalityParameters(m_QPiPhaseParams);
			} catch (ComException ce) {
				ce.printStackTrace();
				throw new IatiaImagingException("PhaseImage: Error setting modality parameters: "+ce.getMessage());
			}
		}
	}


/**
 * Public execute method to start the phase-contrast calculation
 */
	public void executePhaseCalculation() throws IatiaImagingException {
		try {
			int buffSize = m_Nx*m_Ny;
			long timeStart = System.currentTimeMillis();
			Debug.info("PhaseImage.executePhaseCalculation: Setting Output Buffer");
			// The output buffer is attached again on every call, so a changed geometry takes
			// effect on the next execute.
			s_QPiPhaseImage.setOutputBuffer(m_pPhaseArray, new UInt32(buffSize*4));
			Debug.info("PhaseImage.executePhaseCalculation: Executing");
			s_QPiPhaseImage.execute();
			Debug.info("PhaseImage.executePhaseCalculation: Got back from execute(). Took "+(System.currentTimeMillis()-timeStart)+" msec.");
			Debug.info("PhaseImage getting byte array");
			// The result bytes are taken from the array after execute has written into it;
			// m_PhaseResultImage stays null until this method succeeds.
			m_PhaseResultImage = m_PhaseArray.getBytes();
			if (m_Debug) {
				_printMMM(m_PhaseResultImage);
			}
		} catch (FunctionExecutionException ecce) {
			System.out.println("FunctionExecutionException");
			throw new IatiaImagingException("PhaseImage: execute failed: "+ecce.getMessage());

		} catch (ComException ce) {
			ce.printStackTrace();
			throw new IatiaImagingException("PhaseImage: execute failed: "+ce.getMessage());
		}
	}

/**
 * Public method to get the result of a phase calculation into the supplied buffer 
 * as a float buffer
 */
	public void getPhaseResultImage(float [] buffer) throws IatiaImagingException {
		float min,max;
		// min and max start from the caller's buffer, not from the result, so the logged values
		// can include a stale value from buffer[0].
		min = max = buffer[0];
		int sperImg = m_Nx * m_Ny;

		// convert from swapped bytes to floats and get min/max
		long timeStart = System.currentTimeMillis();

		int pixIdx = 0;
		int stIdx = 0;
		while (pixIdx < sperImg) {
			buffer[pixIdx] = m_ByteUtilBS.readFloat(stIdx,m_PhaseResultImage);

			if (m_Debug) {
				float sampleVal = buffer[pixIdx];
				if (pixIdx>(sperImg/2) && pixIdx<((sperImg/2)+100)) {
					Debug.info(" Float val: "+sampleVal);
				}
				if (min > sampleVal) min = sampleVal;
				else if (max < sampleVal) max = sampleVal;
			}

			pixIdx += 1;
			stIdx += 4;
		}
		Debug.info("getResultImage. took "+(System.currentTimeMillis()-timeStart)+" msec. Min and Max "+min+" "+max);
	}

/**
 * Public method to get the result of a phase calculation into the supplied buffer 
 * as a floating point buffer
 */
	public void getPhaseResultImage(byte [] buffer) throws IatiaImagingException {
		long timeStart = System.currentTimeMillis();
		if (buffer != null && m_PhaseResultImage != null) {
			// Only min(buffer, result) bytes are copied; a null buffer or a missing result leaves
			// buffer unchanged and throws nothing.
			System.arraycopy(m_PhaseResultImage,0,buffer,0,Math.min(buffer.length,m_PhaseResultImage.length));
		}
		Debug.info("getPhaseResultImage. took "+(System.currentTimeMillis()-timeStart)+" msec.");
	}


/**
 * Public method to get the result of a phase calculation into the supplied buffer 
 * as a short (bitDepth/pixel) buffer. May throw an exception if a min==max
 */
	public void getScaledPhaseResultImage(byte [] buffer) throws IatiaImagingException {
		getScaledPhaseResultImage(buffer,m_BitDepth);
	}


/**
 * Public method to get the result of a phase calculation into the supplied buffer 
 * as a short (bitDepth/pixel) buffer. May throw an exception if a min==max
 */
	public void getScaledPhaseResultImage(byte [] buffer, int bitDepth) throws IatiaImagingException {
		int sperImg = m_Nx * m_Ny;
		double min,max;
		float scaleFactor;
		min = max = m_ByteUtilBS.readFloat(0,m_PhaseResultImage);
		long timeStart = System.currentTimeMillis();

		// The temporary array gets sperImg*4 floats, although only the first sperImg are used.
		float [] tempBuffer = new float[sperImg*4];
		int pixIdx = 0; 
		int stIdx = 0;
		while (pixIdx < sperImg) {
			tempBuffer[pixIdx] = m_ByteUtilBS.readFloat(stIdx,m_PhaseResultImage);

			if ( min > tempBuffer[pixIdx] ) min = tempBuffer[pixIdx];
			else if (max < tempBuffer[pixIdx]) max = tempBuffer[pixIdx];
			pixIdx += 1;
			stIdx += 4;
		}

		if (m_Debug) Debug.info("Scaling Phase Min/Max :"+min+" "+max);

		// now scale and convert to short
		if (min < max) {
			// Values are stretched linearly onto 0 .. 2^bitDepth-1. With bitDepth 12, min -1.0 and
			// max 3.0, the factor is 4095/4 = 1023.75 and a value of 1.0 maps to 2047.
			scaleFactor = (float)((Math.pow(2.0,bitDepth)-1.)/(max-min));
			pixIdx = 0;
			stIdx = 0;
			while (pixIdx < sperImg) {
				double flVal = (tempBuffer[pixIdx] - min) * scaleFactor;
				// The cast truncates toward zero, so only the maximum reaches the top code
				// exactly.
				int shVal = (int)flVal;
				// Output is two bytes per pixel, so buffer needs at least nX*nY*2 bytes whatever
				// the bit depth.
				m_ByteUtilBS.writeUShort(shVal,stIdx,buffer);
				pixIdx += 1;
				stIdx += 2;
			}

			Debug.info("getScaledPhaseImage. Took "+(System.currentTimeMillis()-timeStart)+" msec.");
		} else 
			throw(new IatiaImagingException("Phase Imaging failed: Image Min = Max... This could be due to saturation."));
	}


/**
 * Public method to set the Contrast Angle for DIC Imaging
 * 
 * @param	contrastAngle	Contrast Angle used in DIC Calculation (Radians)
 */
	public void setDICContrastAngle(float contrastAngle) {
		if (m_IsValid) {
			m_QPiDICParams.setFContrastAngle(contrastAngle);
		}
	}


/**
 * Public method to set the Combiner Prism Phase Retardation Contrast Angle
 * for DIC Imaging
 * 
 * @param	combPrism	Combiner Prism value used in DIC Calculation 
 */
	public void setDICCombinerPrism(float combPrism) {
		if (m_IsValid) {
			m_QPiDICParams.setFCombinerPrism(combPrism);
		}
	}

	
/**
 * Public method to set the Modulation mode used for DIC Imaging. Valuse are 
 * DIC_MODULATION_DISABLED, DIC_MODULATION_STANDARD, DIC_MODULATION_ENHANCED
 * 
 * @param	mode	Modulation mode for the calculation
 */
	public void setDICModulationMode(int mode) {
		if (m_IsValid) {
			switch (mode) { 
				case DIC_MODULATION_DISABLED:
					// Values that match none of these cases are ignored and keep the previous
					// mode.
					m_QPiDICParams.setDicimModulationMode(0L);
					break;
				case DIC_MODULATION_STANDARD:
					m_QPiDICParams.setDicimModulationMode(1L);
					break;
				case DIC_MODULATION_ENHANCED:
					m_QPiDICParams.setDicimModulationMode(2L);
					break;
			}
		}
	}


/**
 * Public method to set the absorption rate for DIC Imaging (0. - 1.)
 * 
 * @param	abs		absorption rate for the calculation
 */
	public void setDICAbsorptionRate(float abs) {
		if (m_IsValid) {
			m_QPiDICParams.setFAbsorption(abs);
		}
	}


/**
 * Public method to pass the DIC parameters to the DIC object.
 */
	public void setDICModalityParameters() throws IatiaImagingException {
		Debug.info("PhaseImage.setDICModalityParameters(): Set Modality Params");
		if (m_IsValid) {
			try {
				s_QPiDICImage.setModalityParameters(m_QPiDICParams);
			} catch (ComException ce) {
				ce.printStackTrace();
				throw new IatiaImagingException("PhaseImage: Error setting DIC modality parameters: "+ce.getMessage());
			}
		}
	}


/**
 * Public method to set the DIC Phase image to the current result Phase image
 */
	public void setDICPhaseImage() throws IatiaImagingException {
		int buffSize = m_Nx*m_Ny;
		try {
			// The DIC step reads the phase array that executePhaseCalculation filled, so the phase
			// calculation has to be executed first.
			s_QPiDICImage.setPhaseBuffer(m_PhaseArray,new UInt32(buffSize*4));
		} catch (ComException ce) {
			ce.printStackTrace();
			throw new IatiaImagingException("setDICPhaseImage: Error setting DIC phase image: "+ce.getMessage());
		}
	}


/**
 * Public method to set the DIC Phase image to a buffer returned by this interface
 */
	public void setDICPhaseImage(float [] phaseBuffer) throws IatiaImagingException {
		int buffSize = m_Nx*m_Ny;
		int idx = 0;
		byte [] buffer = new byte[buffSize*4];
		int stIdx = 0;
		while (idx < buffSize) {
			m_ByteUtilBS.writeFloat(phaseBuffer[idx],stIdx,buffer);
			idx++;
			stIdx+=4;
		}

		try {
			// The converted array is kept in a field so it stays alive while the DIC object uses it.
			m_DICPhaseInputArray = new PrimitiveArray(buffer,SingleFloat.class);
			s_QPiDICImage.setPhaseBuffer(m_DICPhaseInputArray,new UInt32(buffSize*4));
		} catch (ComException ce) {
			ce.printStackTrace();
			throw new IatiaImagingException("setDICPhaseImage: Error setting DIC phase image: "+ce.getMessage());
		}
	}


/**
 * Public method to set the DIC Intensity image to the current in-focus image
 */
	public void setDICIntensityImage() throws IatiaImagingException {
		int buffSize = m_Nx*m_Ny;
		try {
			// This passes the last in-focus array; it is null if no in-focus image was set or if
			// cleanUpBuffers has run.
			s_QPiDICImage.setIntensityBuffer(m_AtFocusImageArray,new UInt32(buffSize*4));
		} catch (ComException ce) {
			ce.printStackTrace();
			throw new IatiaImagingException("setDICIntensityImage: Error setting DIC phase image: "+ce.getMessage());
		}
	}

/**
 * Public method to set the DIC Intensity image to the supplied buffer
 */
	public void setDICIntensityImage(short [] intensityBuffer) throws IatiaImagingException {
		int buffSize = m_Nx*m_Ny;
		int idx = 0;
		byte [] buffer = new byte[buffSize*4];
		int stIdx = 0;
		while (idx < buffSize) {
			float inputFloat = DataTypeCastUtil.ushortToFloat(intensityBuffer[idx]);
			m_ByteUtilBS.writeFloat(inputFloat,stIdx,buffer);
			idx++;
			stIdx+=4;
		}

		try {
			m_DICIntensityInputArray = new PrimitiveArray(buffer,SingleFloat.class);
			s_QPiDICImage.setIntensityBuffer(m_DICIntensityInputArray,new UInt32(buffSize*4));
		} catch (ComException ce) {
			ce.printStackTrace();
			throw new IatiaImagingException("setDICIntensityImage: Error setting DIC phase image: "+ce.getMessage());
		}
	}


/**
 * Public execute method to start the DIC calculation
 */
	public void executDICCalculation() throws IatiaImagingException {
		int buffSize = m_Nx*m_Ny;
		try {
			long timeStart = System.currentTimeMillis();
			Debug.info("Setting Output Buffer for DIC image");
			// The DIC output goes into its own array, separate from the phase result, which
			// setDICPhaseImage may still be reading.
			s_QPiDICImage.setOutputBuffer(m_pDICArray, new UInt32(buffSize*4));
			Debug.info("Executing DIC");
			s_QPiDICImage.execute();
			Debug.info("Got back from execute(). Took "+(System.currentTimeMillis()-timeStart)+" msec.");
			Debug.info("PhaseImage getting DIC byte array");
			m_DICResultImage = m_DICArray.getBytes();
			if (m_Debug) {
				_printMMM(m_DICResultImage);
			}
		} catch (ComException ce) {
			ce.printStackTrace();
			throw new IatiaImagingException("PhaseImage: execute of DIC image failed: "+ce.getMessage());
		}
	}


/**
 * Public method to get the result of a DIC calculation into the supplied buffer 
 * as a float buffer
 */
	public void getDICResultImage(float [] buffer) throws IatiaImagingException {
		float min,max;
		// min and max are read from the first result float and updated only in debug mode.
		min = max = m_ByteUtilBS.readFloat(0,m_DICResultImage);
		int sperImg = m_Nx * m_Ny;

		long timeStart = System.currentTimeMillis();

		int pixIdx = 0;
		int stIdx = 0;
		while (pixIdx < sperImg) {
			buffer[pixIdx] = m_ByteUtilBS.readFloat(stIdx,m_DICResultImage);

			if (m_Debug) {
				float sampleVal = buffer[pixIdx];

				if (min > sampleVal) min = sampleVal;
				else if (max < sampleVal) max = sampleVal;
			}

			pixIdx += 1;
			stIdx += 4;
		}

		if (m_Debug) Debug.info("PhaseImage.getDICResultImage. Took "+(System.currentTimeMillis()-timeStart)+" msec. Min and Max: "+min+" "+max);
		else Debug.info("PhaseImage.getDICResultImage. Took "+(System.currentTimeMillis()-timeStart));
	}


/**
 * Public method to get the result of a DIC calculation into the supplied buffer 
 * as a float buffer
 */
	public void getDICResultImage(byte [] buffer) throws IatiaImagingException {
		long timeStart = System.currentTimeMillis();
		if (buffer != null && m_DICResultImage != null) {
			System.arraycopy(m_DICResultImage,0,buffer,0,Math.min(buffer.length,m_DICResultImage.length));
		}
		Debug.info("PhaseImage.getDICResultImage. Took "+(System.currentTimeMillis()-timeStart)+" msec.");
	}


/**
 * Public method to get the result of a DIC calculation into the supplied buffer 
 * as a short (bitDepth/pixel) buffer
 */
	public void getScaledDICResultImage(byte [] buffer) throws IatiaImagingException {
		getScaledDICResultImage(buffer,m_BitDepth);
	}


/**
 * Public method to get the result of a DIC calculation into the supplied buffer 
 * as a short (bitDepth/pixel) buffer. May cause an exception if min==max
 */
	public void getScaledDICResultImage(byte [] buffer, int bitDepth) throws IatiaImagingException {
		int sperImg = m_Nx * m_Ny;
		double min,max;
		float scaleFactor;
		min = max = m_ByteUtilBS.readFloat(0,m_DICResultImage);
		long timeStart = System.currentTimeMillis();

		float [] tempBuffer = new float[sperImg];
		int pixIdx = 0; 
		int stIdx = 0;
		while (pixIdx < sperImg) {
			tempBuffer[pixIdx] = m_ByteUtilBS.readFloat(stIdx,m_DICResultImage);

			if ( min > tempBuffer[pixIdx] ) min = tempBuffer[pixIdx];
			else if (max < tempBuffer[pixIdx]) max = tempBuffer[pixIdx];
			pixIdx += 1;
			stIdx += 4;
		}

		if (m_Debug) Debug.info(this,"Scaling DIC Min/Max :"+min+" "+max);

		// now scale and convert to short
		if (min < max) {
			// This uses the same linear stretch as the phase scaling: 2^bitDepth-1 divided by the
			// range of the DIC values.
			scaleFactor = (float)((Math.pow(2.0,bitDepth)-1.)/(max-min));
			pixIdx = 0;
			stIdx = 0;
			while (pixIdx < sperImg) {
				double flVal = (tempBuffer[pixIdx] - min) * scaleFactor;
				int shVal = (int)flVal;
				m_ByteUtilBS.writeUShort(shVal,stIdx,buffer);
				pixIdx += 1;
				stIdx += 2;
			}
				
			Debug.info("PhaseImage.getDICScaledResultImage. Took "+(System.currentTimeMillis()-timeStart)+" msec.");
		} else
			throw (new IatiaImagingException("DIC Imaging failed: Image Min = Max... This could be due to saturation."));
	}
	
/**
 * Public method to clean up any memeory used
 */
	public void cleanUpBuffers() {
		// The buffers are detached from both COM objects before the Java arrays are released, so
		// no native side keeps pointing into freed arrays. The phase and DIC output arrays stay
		// allocated for reuse.
		s_QPiPhaseImage.detachBuffers();
		s_QPiDICImage.detachBuffers();
		m_NegativeImageArray = null;
		m_PositiveImageArray = null;	
		m_AtFocusImageArray = null;
		m_PhaseResultImage = null;
		m_DICResultImage = null;
		System.gc();
	}

}
