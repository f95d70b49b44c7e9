/*
 * Holds the scan description of one well: its id and label, the CCD tile grid, counts of channels,
 * time points, Z sessions and fields, the current field, time point and Z selection, pixel sizes,
 * the scanned field indices, a control-well type and a reference to a 5D thumbnail image. Callers
 * fill it through setters and read it back through getters. No method checks one value against
 * another or derives one from another, so keeping counts and selections consistent is up to the
 * caller. clone gives a field-by-field copy whose selections can then change apart from the
 * original.
 */
package com.api.applications.boxer.data;

import com.api.icsconnector.data.ControlWellType;
import com.api.image.FiveDImage;

public class ScannedWellInfo implements Cloneable
{
	private
		  String m_WellId = null
		, m_WellLabel
		;

	/**
	 * The CCD grid starts at 1 by 1, a single tile, while the channel, time point, Z session and
	 * field counts start at 0 until they are set.
	 */
	private
		  int	m_NumberOfCCDRows				= 1
		, m_NumberOfCCDCols				= 1
		, m_NumberOfChannels			= 0
		, m_NumberOfTimePoints			= 0
		, m_NumberOfZSessions			= 0
		, m_NumberOfFields				= 0
		;

	private
		  FiveDImage	m_5DThumbnailImage			= null	/* it is still null (not yet filled) at this point - it's just reference	*/
		;

	/**
	 * Selections start at 0, and their setters store any value without checking it against the
	 * matching count above; for example, a field index of 5 is kept even when the number of fields
	 * is 3.
	 */
	private
		  int	m_CurrentSelectedFieldIndex		= 0
		, m_CurrentSelectedTimePoint			= 0
		, m_CurrentSelectedZSession				= 0
		;

    private
    	  String	m_CurrentSelectedWave
		;

	private
		  double	m_PixelSizeX					= 0.65f
		, m_PixelSizeY					= 0.65f
		;

	/**
	 * Indices of the scanned fields. The array is stored and returned by reference, so changes a
	 * caller makes to it show through this object and through its clones.
	 */
	private int[] scannedFields;
	private ControlWellType m_ControlWellType;

	public ScannedWellInfo()
	{
	}

	public String getWellId()
	{
		return m_WellId;
	}

	public void setWellId(String wellId)
	{
		m_WellId = wellId;
	}

	public int getNumberOfCCDRows()
	{
		return m_NumberOfCCDRows;
	}

	public void setNumberOfCCDRows(int numberOfCCDRows)
	{
		m_NumberOfCCDRows = numberOfCCDRows;
	}

	public int getNumberOfCCDCols()
	{
		return m_NumberOfCCDCols;
	}

	public void setNumberOfCCDCols(int numberOfCCDCols)
	{
		m_NumberOfCCDCols = numberOfCCDCols;
	}

	public int getNumberOfChannels()
	{
		return m_NumberOfChannels;
	}

	public void setNumberOfChannels(int numberOfChannels)
	{
		m_NumberOfChannels = numberOfChannels;
	}

	public int getNumberOfTimePoints()
	{
		return m_NumberOfTimePoints;
	}

	public void setNumberOfTimePoints(int numberOfTimePoints)
	{
		m_NumberOfTimePoints = numberOfTimePoints;
	}

	public int getNumberOfZSessions()
	{
		return m_NumberOfZSessions;
	}

	public void setNumberOfZSessions(int numberOfZSessions)
	{
		m_NumberOfZSessions = numberOfZSessions;
	}

	public int getNumberOfFields()
	{
		return m_NumberOfFields;
	}

	public void setNumberOfFields(int numberOfFields)
	{
		m_NumberOfFields = numberOfFields;
	}

	public int getCurrentSelectedFieldIndex()
	{
		return m_CurrentSelectedFieldIndex;
	}

	public void setCurrentSelectedFieldIndex(int currentSelectedFieldIndex)
	{
		m_CurrentSelectedFieldIndex = currentSelectedFieldIndex;
	}

	public int getCurrentSelectedTimePoint()
	{
		return m_CurrentSelectedTimePoint;
	}

	public void setCurrentSelectedTimePoint(int currentSelectedTimePoint)
	{
		m_CurrentSelectedTimePoint = currentSelectedTimePoint;
	}

	/**
	 * Reads the Z session selection that setCurrentSelectedZSession writes; the getter and the
	 * setter name the same field differently.
	 */
	public int getCurrentSelectedZIndex()
	{
		return m_CurrentSelectedZSession;
	}

	public void setCurrentSelectedZSession(int currentSelectedZSession)
	{
		m_CurrentSelectedZSession = currentSelectedZSession;
	}

	public double getPixelSizeX()
	{
		return m_PixelSizeX;
	}

	public void setPixelSizeX(double pixelSizeX)
	{
		m_PixelSizeX = pixelSizeX;
	}

	public double getPixelSizeY()
	{
		return m_PixelSizeY;
	}

	public void setPixelSizeY(double pixelSizeY)
	{
		m_PixelSizeY = pixelSizeY;
	}

	/**
	 * Prints ids, counts, selections and pixel sizes to standard output, one line per field; the
	 * current wave, scanned fields, control type and thumbnail are not printed.
	 */
	public void showInfo()
	{
		System.out.println("m_WellId                    = " + m_WellId);
		System.out.println("m_WellLabel                 = " + m_WellLabel);
		System.out.println("m_NumberOfCCDRows           = " + m_NumberOfCCDRows);
		System.out.println("m_NumberOfCCDCols           = " + m_NumberOfCCDCols);
		System.out.println("m_NumberOfChannels          = " + m_NumberOfChannels);
		System.out.println("m_NumberOfTimePoints        = " + m_NumberOfTimePoints);
		System.out.println("m_NumberOfZSessions         = " + m_NumberOfZSessions);
		System.out.println("m_NumberOfFields            = " + m_NumberOfFields);
		System.out.println("m_CurrentSelectedFieldIndex = " + m_CurrentSelectedFieldIndex);
		System.out.println("m_CurrentSelectedTimePoint  = " + m_CurrentSelectedTimePoint);
		System.out.println("m_CurrentSelectedZSession   = " + m_CurrentSelectedZSession);
		System.out.println("m_PixelSizeX               = " + m_PixelSizeX);
		System.out.println("m_PixelSizeY               = " + m_PixelSizeY);
	}

	public String getWellLabel()
	{
		return m_WellLabel;
	}

	public void setWellLabel(String label)
	{
		m_WellLabel = label;
	}

	public FiveDImage get5DThumbnailImage()
	{
		return m_5DThumbnailImage;
	}

	public void set5DThumbnailImage(FiveDImage thumbnail5DImage)
	{
		m_5DThumbnailImage = thumbnail5DImage;
	}

	public int[] getScannedFields()
	{
		return scannedFields;
	}

	public void setScannedFields(int[] scannedFields)
	{
		this.scannedFields = scannedFields;
	}

	public ControlWellType getControlWellType()
	{
		return m_ControlWellType;
	}

	public void setContolWellType(ControlWellType controlWellType)
	{
		m_ControlWellType = controlWellType;
	}

	/**
	 * Object.clone copies each field's value, so numbers and string references are independent
	 * copies, while the thumbnail image and the scannedFields array are shared with the original.
	 * CloneNotSupportedException cannot arise because the class implements Cloneable, so the null
	 * return is not reached.
	 */
	@Override
	public Object clone()
	{
        try
        {
        	return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        	// This should never happen
        	return null;
        }
	}
}
