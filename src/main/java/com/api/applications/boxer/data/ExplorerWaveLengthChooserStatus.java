/*
 * Holds the wave-length selection state of an explorer panel. It keeps the active image renderer
 * method and, for each of the RGB, blended colour and LUT methods, a separate array of selected
 * wave lengths. It also keeps colour lists for RGB and blended colour and a LUT name list,
 * alongside one wave-length name list shared by all methods. Everything starts at
 * IMAGE_RENDERER_METHOD_NONE or null and is filled through plain setters. The getters hand back
 * the stored arrays, so callers share them with this object. showInfo dumps all of it to standard
 * output.
 */
package com.api.applications.boxer.data;

import java.awt.Color;

/**
 *
 * Represents the status for the wave length selection panel in the explorer
 * 
 */
public class ExplorerWaveLengthChooserStatus 
{
//==========================================================================================
//======================             constants                               ===============
//==========================================================================================
	public static final int IMAGE_RENDERER_METHOD_NONE 							= -1;
	/**
	 * Codes kept in m_ImageRendererMehtod; setImageRendererMethod stores any int without checking
	 * it against these values.
	 */
	public static final int IMAGE_RENDERER_METHOD_RGB 							=  0;
	public static final int IMAGE_RENDERER_METHOD_BLENDED_COLOR 			=  1;
	public static final int IMAGE_RENDERER_METHOD_LUT 								=  2;
//==========================================================================================
//======================             variables                               ===============
//==========================================================================================
	    	private int 	m_ImageRendererMehtod;						//current image renderer mehtod
	    	/**
	    	 * One name list serves all three methods, unlike the per-method selection arrays that
	    	 * follow.
	    	 */
	    	private String[] m_WaveLengthNameList;				//all wave length same among all img renderer mehtods
	    	/**
	    	 * Each method has its own selection array, so changing the selection for one method
	    	 * leaves the others untouched.
	    	 */
	    	private boolean[] m_RGBMethodSelectedWavelengths;	//current selected wave lengths in  RGB Method
	    	private boolean[] m_BlendedColorMethodSelectedWavelengths;	// current selected wave lengths in Blended Color Method
	    	private boolean[] m_LutMethodSelectedWavelengths;				// current selected wave lengths in LUT Method
	    	/**
	    	 * Colour lists exist only for RGB and blended colour; the LUT method is described by
	    	 * names in m_LUTNameList instead.
	    	 */
	    	private Color[] m_RGBMethodSelectedColorList;					// current RGB Method selected color list, which might be modified by user
	    	private Color[] m_BlendedColorMethodSelectedColorList; 		// current Blended Color Method selected color list, which might be modified by user
	    	private String[] m_LUTNameList;											// current LUT name list, which might be modified by user
//==========================================================================================
//======================            constructors                             ===============
//==========================================================================================
		public ExplorerWaveLengthChooserStatus()
		{
			// Starts with no renderer method and no arrays; showInfo needs every array set before
			// it is called.
			m_ImageRendererMehtod				= IMAGE_RENDERER_METHOD_NONE;
			m_WaveLengthNameList				= null;
			m_RGBMethodSelectedWavelengths 		= null;								
			m_BlendedColorMethodSelectedWavelengths	= null;								
			m_LutMethodSelectedWavelengths		= null;
			m_RGBMethodSelectedColorList					= null;
			m_BlendedColorMethodSelectedColorList			= null;
			m_LUTNameList = null ;
		}
//==========================================================================================
//======================              accessors                              ===============
//==========================================================================================
		public int getImageRendererMethod()
		{
			// Returns IMAGE_RENDERER_METHOD_NONE until a method has been set.
			return this.m_ImageRendererMehtod;
		}
		
		public void setImageRendererMethod(int method)
		{
			// No range check: values outside -1 to 2 are stored as given.
			m_ImageRendererMehtod = method;
		}

		public String[] getWaveLengthNameList()
		{
			return this.m_WaveLengthNameList;
		}
		
		public void setWaveLengthNameList(String[] waveLengthNameList)
		{
			// Stores the caller's array reference itself, so later edits the caller makes to that
			// array show through here.
			this.m_WaveLengthNameList = waveLengthNameList;
		}

		public boolean[] getRGBMethodSelectedWavelengths()
		{
			// Returns the stored array, not a copy, so changes made by the caller alter this
			// status.
			return this.m_RGBMethodSelectedWavelengths;
		}
		
		public void setRGBMethodSelectedWavelengths(boolean[] rgbMethodSelectedWavelengths)
		{
			// Like every setter here, this keeps the given reference; the array length is not
			// checked against the wave-length name list.
			this.m_RGBMethodSelectedWavelengths = rgbMethodSelectedWavelengths;
		}

		public boolean[] getBlendedColorMethodSelectedWavelengths()
		{
			return this.m_BlendedColorMethodSelectedWavelengths;
		}
		
		public void setBlendedColorMethodSelectedWavelengths(boolean[] blendedColorMethodSelectedWavelengths)
		{
			this.m_BlendedColorMethodSelectedWavelengths = blendedColorMethodSelectedWavelengths;
		}

		public boolean[] getLutMethodSelectedWavelengths()
		{
			return this.m_LutMethodSelectedWavelengths;
		}
		
		public void setLutMethodSelectedWavelengths(boolean[] lutMehtodSelectedWavelengths)
		{
			this.m_LutMethodSelectedWavelengths = lutMehtodSelectedWavelengths;
		}

		public Color[] getRGBMethodSelectedColorList()
		{
			// Returns the stored array itself; replacing an element changes the colour held here.
			return  m_RGBMethodSelectedColorList;
		}
		public void setRGBMethodSelectedColorList(Color[] colors) 
		{
			m_RGBMethodSelectedColorList = colors;
		}


		public Color[] getBlendedColorMethodSelectedColorList()
		{
			return  m_BlendedColorMethodSelectedColorList;
		}
		public void setBlendedColorMethodSelectedColorList(Color[] colors) 
		{
			m_BlendedColorMethodSelectedColorList = colors;
		}


		public  String[] getLUTNameList()
		{
			return m_LUTNameList;
		}
		public void setLUTNameList(  String[] lutNameList )
		{
			m_LUTNameList = lutNameList;
		}
//==========================================================================================
//======================             methods                                 ===============
//==========================================================================================
		public void showInfo()
		{
			// Each of the seven arrays must be non-null, and so must every colour entry, or this
			// throws NullPointerException partway through. Each array is printed under its own
			// header, one element per line.
			System.out.println("m_ImageRendererMehtod = " + m_ImageRendererMehtod);
			System.out.println("=========== m_WaveLengthNameList =============");
			// Each loop runs to its own array's length, so arrays of different lengths print fully
			// without index errors.
			for (int i = 0; i <  m_WaveLengthNameList.length; i++) 
			{
				  System.out.println( m_WaveLengthNameList[i]);
			}
			System.out.println("========= m_RGBMethodSelectedWavelengths =========");
			for (int i = 0; i < m_RGBMethodSelectedWavelengths.length; i++) 
			{
				  System.out.println(m_RGBMethodSelectedWavelengths[i]);
			}
			System.out.println("========= m_BlendedColorMethodSelectedWavelengths =========");
			for (int i = 0; i < m_BlendedColorMethodSelectedWavelengths.length; i++) 
			{
				  System.out.println(  m_BlendedColorMethodSelectedWavelengths[i]);
			}
			System.out.println("========= m_LutMethodSelectedWavelengths =========");
			for (int i = 0; i < m_LutMethodSelectedWavelengths.length; i++) 
			{
				  System.out.println(m_LutMethodSelectedWavelengths[i]);
			}
			System.out.println("========== m_RGBMethodSelectedColorList ==========");
			for (int i = 0; i < m_RGBMethodSelectedColorList.length; i++) 
			{
				  // Color.toString prints the class name with the red, green and blue components.
				  System.out.println(m_RGBMethodSelectedColorList[i].toString());
			}
			System.out.println("========== m_BlendedColorMethodSelectedColorList ==========");
			for (int i = 0; i < m_BlendedColorMethodSelectedColorList.length; i++)
			{
				  System.out.println(m_BlendedColorMethodSelectedColorList[i].toString());
			}
			System.out.println("============== m_LUTNameList ===================");
			for (int i = 0; i < m_LUTNameList.length; i++) 
			{
				  // LUT names print as given, so a null entry appears as the word null rather than
				  // failing.
				  System.out.println(m_LUTNameList[i]);
			}
		}
}
