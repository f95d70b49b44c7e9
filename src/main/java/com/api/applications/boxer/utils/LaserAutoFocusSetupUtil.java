/*
 * Holds the parameters of a laser autofocus scan in one shared instance: the Z start and end,
 * expected peak counts, Z offset, laser power and channel offsets, plus the optics they are
 * derived from. setupParameters(IDevice) fills them from application config, the current lens's
 * config and lens map, and the plate or slide, then clamps the Z range to the slide's scan bounds.
 * The seven-argument overload runs that setup and then overrides its results. Until a setup call
 * succeeds, getters return the field initializers. Only power changes notify
 * LaserAutoFocusListener instances, and field updates themselves are not synchronized.
 */
package com.api.applications.boxer.utils;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigEngine;
import com.api.applications.boxer.config.DeltaVisionObjectiveLensConfigInfo;
import com.api.applications.boxer.config.devicemanager.IDevice;
import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.applications.boxer.config.devicemanager.Slide;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.events.LaserAutoFocusEvent;
import com.api.applications.boxer.listeners.LaserAutoFocusListener;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.LensIdMap;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.managers.ScanManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LaserAutoFocusSetupUtil 
{
	private static LaserAutoFocusSetupUtil s_Instance = null;
	private double m_StartZ_cc = 0;
	private double m_EndZ_cc = 0;
	private double m_BottomThickness_um = 0;
	private double m_BottomHeight_um = 0;	
	private double m_ZOffset_um = 0;
	private double m_RefractiveIndex = 1.58;
	private int	m_ExpectedPeakNum = 1;
	private double m_MinPeakSeparationFactor = 0.8;	
	private int	m_ExpectedNumPeaks_ShortRange = 2;
	private int	m_ExpectedNumPeaks_LargeRange = 2;
	private double m_Power_frac = 0.1;
	private double m_ObjectiveWorkingDistance_um = 1000;
	private final Vector<LaserAutoFocusListener> m_EventListeners;
	/**
	 * getChannelOffsets returns this list as it is, so callers see, and can change, the live list.
	 */
	private ArrayList<Double>	m_Offsets = new ArrayList<Double>();
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized LaserAutoFocusSetupUtil getSharedInstance() 
	{
		if (null == s_Instance)
		{
			s_Instance = new LaserAutoFocusSetupUtil();
		}
		return s_Instance;
	}	 	
	
	private LaserAutoFocusSetupUtil()
	{
		m_EventListeners = new Vector<LaserAutoFocusListener>();
	}			
	
	/**
	 * Clamps both Z ends into the slide's scan bounds for the current lens: with bounds 100..900,
	 * a start of 50 becomes 100 and an end of 950 becomes 900. The lower bound is applied before
	 * the upper one, so inverted bounds would leave both ends at the upper value.
	 */
	private void _checkLAFScanRange()
	{
		double lowerLimit = ICScanner.getSharedInstance().getSlide().getScanBoundMinZ_cc(ScanManager.getSharedInstance().getCurrentLens());
		double upperLimit = ICScanner.getSharedInstance().getSlide().getScanBoundMaxZ_cc(ScanManager.getSharedInstance().getCurrentLens());
		if (m_StartZ_cc < lowerLimit)
		{
			m_StartZ_cc = lowerLimit;
		}
		if (m_StartZ_cc > upperLimit)
		{
			m_StartZ_cc = upperLimit;
		}
		if (m_EndZ_cc < lowerLimit)
		{
			m_EndZ_cc = lowerLimit;
		}
		if (m_EndZ_cc > upperLimit)
		{
			m_EndZ_cc = upperLimit;
		}	
	}
	
	public double getStartZ_cc() 
	{
		return m_StartZ_cc;
	}	

	public double getEndZ_cc() 
	{
		return m_EndZ_cc;
	}	
	
	/**
	 * Recomputed on each call as thickness over refractive index times the factor: 170 µm, 1.58
	 * and 0.8 give 170 / 1.58 × 0.8 ≈ 86.1 µm.
	 */
	public double getMinPeakSeparation_um() 
	{
		return m_BottomThickness_um / m_RefractiveIndex * m_MinPeakSeparationFactor;
	}	

	public double getZOffset_um() 
	{
		return m_ZOffset_um;
	}

	public int getExpectedNumPeaks_ShortRange ()
	{
		return m_ExpectedNumPeaks_ShortRange;
	}
	
	public int getExpectedPeakNum ()
	{
		return m_ExpectedPeakNum;
	}
	
	public int getExpectedNumPeaks_LargeRange ()
	{
		return m_ExpectedNumPeaks_LargeRange;
	}
		
	public double getPower_frac() 
	{
		return m_Power_frac;
	}	

	/**
	 * Negative input becomes 0.01 rather than 0, values above 1 become 1, and 0 itself is kept:
	 * -0.2 gives 0.01 and 1.5 gives 1.0. A LAF_POWER_CHANGED event is sent on every call, even
	 * when the value does not change.
	 */
	public void setPower_frac(double power_frac) 
	{
		this.m_Power_frac = power_frac;
		if (m_Power_frac < 0)
		{
			m_Power_frac = 0.01;
		}
		else
		{
			if (m_Power_frac > 1.0)
			{
				m_Power_frac = 1.0;
			}
		}
		_generateEvent(LaserAutoFocusEvent.LAF_POWER_CHANGED);		
	}

	public List<Double> getChannelOffsets() 
	{
		return m_Offsets;
	}
		
	public void setChannelOffsets(List<Double> o) 
	{
		// Copies first because, if o is the list returned by getChannelOffsets, clearing m_Offsets
		// would empty it before it could be read back. A null argument just clears the list.
		List<Double> copy = (null != o) ? new ArrayList<Double>(o) : null;
		m_Offsets.clear();
		if (null != copy)
		{			
			m_Offsets.addAll(copy);
		}		
	}	
	
	public double getObjectiveWorkingDistance_um() 
	{
		return m_ObjectiveWorkingDistance_um;
	}	
	
	/**
	 * The peak separation factor is updated before any lookup, so a missing lens or lens config
	 * leaves everything else at earlier values. A null device falls back to the current protocol's
	 * device. With no device at all, peak counts reset to the 1/2/2 defaults, the Z range and
	 * optics keep earlier values, and the Z offset is still recomputed.
	 */
	public void setupParameters(IDevice plateOrSlide)
	{
		BoxerConfigEngine boxerConfigEngine = BoxerConfigEngine.getSharedInstance();
		BoxerApplicationConfigInfo boxerApplicationConfig = boxerConfigEngine.getBoxerApplicationConfigInfo();
		DeltaVisionObjectiveLensConfigEngine objectiveLensConfigEngine = boxerConfigEngine.getDeltaVisionObjectiveLensConfigEngine();

		this.m_MinPeakSeparationFactor = boxerApplicationConfig.getLAF_MinPeakSeparationFactor();
		
		ICLen currentLens = ScanManager.getSharedInstance().getCurrentLens();
		if (null == currentLens)
		{
			Debug.warn(this, "Unable to determine the current lens.");		
			return;
		}
		int currentLensID = currentLens.getId();

		DeltaVisionObjectiveLensConfigInfo objectiveLensConfigInfo = objectiveLensConfigEngine.getDeltaVisionObjectiveLensConfigInfoById(currentLensID);
		if (null != objectiveLensConfigInfo)
		{
			// Config gives millimetres and the field holds micrometres, so 0.6 mm becomes 600.
			this.m_ObjectiveWorkingDistance_um = objectiveLensConfigInfo.getWorkingDistance_mm() * 1000;			
	
			// Use default values
			m_ExpectedPeakNum			 = 1;
			m_ExpectedNumPeaks_ShortRange = m_ExpectedPeakNum + 1;
			m_ExpectedNumPeaks_LargeRange = m_ExpectedNumPeaks_ShortRange;			
			
				// Check for predifined values
			LensIdMap objectiveLensMap = ScanManager.getSharedInstance().getLensIdMapList().get(currentLensID);																		
			// A missing map only raises a warning; the default peak counts then stand and the Z
			// offset stays 0.
			if (null == objectiveLensMap)
			{
				Debug.warn(this, "Unable to find predefined map for lens ID " + currentLensID);																		
			}		
				
			if (null == plateOrSlide)
			{
				// User didn't provide any value, find out the current protocol used, 
				AcquisitionProtocol acquisitionProtocol = ProtocolConfig.getCurrentProtocol();					
				if (null != acquisitionProtocol)
				{
					// Get the device used in the protocol 
					plateOrSlide = acquisitionProtocol.getDevice();
				}
			}
			if (null != plateOrSlide)
			{
				if (plateOrSlide instanceof Plate)
				{
					m_RefractiveIndex = plateOrSlide.getRefractiveIndex();
					m_BottomHeight_um = plateOrSlide.getBottomHeight_um();
					m_BottomThickness_um = plateOrSlide.getBottomThickness_um();
		
					if (null != objectiveLensMap)
					{										
						m_ExpectedPeakNum = objectiveLensMap.getExpectedPeakNumber();
		
						// Does policy apply?
						if (objectiveLensMap.isPolicySetForExpectedNumberOfPeaks())
						{
							float redLine	 = objectiveLensMap.getExpectedNumberOfPeaksPolicyRedLine();
							String material = plateOrSlide.getSubstrateMaterial(); 

							if ((null != material) &&
								(material.toLowerCase().trim().equals(objectiveLensMap.getRequiredPlateMaterial())))
							{
								if (m_BottomThickness_um > redLine)
								{						
									m_ExpectedPeakNum = objectiveLensMap.getExpectedNumberOfPeaksPolicyLeftValue() - 1;
								}
								else
								{
									m_ExpectedPeakNum = objectiveLensMap.getExpectedNumberOfPeaksPolicyRightValue() - 1;								
								}
							}
							else
							{
								m_ExpectedPeakNum = objectiveLensMap.getExpectedNumberOfPeaksPolicyRightValue() - 1;
							}
						}	
					
						m_ExpectedNumPeaks_ShortRange = m_ExpectedPeakNum + 1;
						m_ExpectedNumPeaks_LargeRange = m_ExpectedNumPeaks_ShortRange;					
					}
		
					if (1 == m_ExpectedNumPeaks_ShortRange)
					{
					}
										
				}			
				else if (plateOrSlide instanceof Slide)
				{
					m_RefractiveIndex = plateOrSlide.getRefractiveIndex();
					// -1 marks an unset bottom height, which is replaced by the slide holder
					// height from the application config.
					if (plateOrSlide.getBottomHeight_um() != -1)
					{
						m_BottomHeight_um = plateOrSlide.getBottomHeight_um();
					}
					else
					{
						m_BottomHeight_um = boxerApplicationConfig.getSlideHolderBottomHeight();
					}
					
					m_BottomThickness_um = plateOrSlide.getBottomThickness_um();				
					// A working distance of at least 1000 µm expects two peaks over the large
					// range and one over the short range; a shorter one expects one in both.
					// Slides always use peak number 0.
					if (m_ObjectiveWorkingDistance_um >= 1000)
					{
						m_ExpectedNumPeaks_LargeRange = 2;
						m_ExpectedNumPeaks_ShortRange = 1;	
					}
					else
					{
						m_ExpectedNumPeaks_LargeRange = 1;
						m_ExpectedNumPeaks_ShortRange = 1;							
					}
					m_ExpectedPeakNum = 0;
				}
				
				// The start lies below the bottom by the working distance raised to at least 400
				// and capped at 1000; the end lies above it by the working distance capped at
				// 1000. Bottom 10000 gives 9400..10600 at 600 µm, 9600..10200 at 200 µm and
				// 9000..11000 at 2000 µm. A device that is neither a Plate nor a Slide still gets
				// this range, built from the earlier bottom height.
				m_StartZ_cc	= m_BottomHeight_um - Math.min(m_ObjectiveWorkingDistance_um > 400 ? m_ObjectiveWorkingDistance_um : 400, 1000);	// Capped at 1 mm
				m_EndZ_cc	= m_BottomHeight_um + Math.min(m_ObjectiveWorkingDistance_um, 1000);	// Capped at 1 mm
				
				_checkLAFScanRange();
			}
			
			// Calculate LAF Z Offset
			m_ZOffset_um = 0;
			if (null != objectiveLensMap)
			{
				// Thickness and refractive index here keep their earlier values when no device was
				// found.
				m_ZOffset_um = objectiveLensMap.getZOffsetForLAF_um(m_ExpectedNumPeaks_ShortRange - 1, m_BottomThickness_um, m_RefractiveIndex);
			}
		}
		else
		{
			Debug.warn(this, "Unable to find lens " + currentLensID + " in the database.");										
		}
	}

	/**
	 * Runs the automatic setup first and then overrides its values. Power is not clamped and
	 * raises no event.
	 */
	public void setupParameters(	double startZ_cc,
									double endZ_cc,
									double zOffset_um,
									int	numPeaks, 
									int	shortRange, 
									int	longRange,
									double power_frac)
	{
		// Automatic setup still supplies refractive index, thickness, bottom height and working
		// distance, and these remain in effect for getMinPeakSeparation_um and
		// getObjectiveWorkingDistance_um. The Z range given here is clamped to the scan bounds,
		// while peak counts and Z offset are taken verbatim.
		setupParameters(null);
		
		m_StartZ_cc = startZ_cc;
		m_EndZ_cc = endZ_cc;
		_checkLAFScanRange();

		m_ZOffset_um = zOffset_um;
		m_ExpectedPeakNum				= numPeaks;
		m_ExpectedNumPeaks_ShortRange	= shortRange;				
		m_ExpectedNumPeaks_LargeRange	= longRange;			
		
		m_Power_frac = power_frac;
	}
	
	/**
	 * Prints to standard output; refractive index, peak separation factor and channel offsets are
	 * not shown.
	 */
	public void showInfo()
	{
		System.out.println("m_StartZ_cc                   = " + m_StartZ_cc);
		System.out.println("m_EndZ_cc                     = " + m_EndZ_cc);
		System.out.println("m_BottomThickness_um          = " + m_BottomThickness_um);
		System.out.println("m_BottomHeight_um             = " + m_BottomHeight_um);
		System.out.println("m_ZOffset_um                  = " + m_ZOffset_um);
		System.out.println("m_ExpectedNumPeaks_LargeRange = " + m_ExpectedNumPeaks_LargeRange);	
		System.out.println("m_ExpectedNumPeaks_ShortRange = " + m_ExpectedNumPeaks_ShortRange);
		System.out.println("m_ExpectedPeakNum             = " + m_ExpectedPeakNum);
		System.out.println("m_Power_frac                  = " + m_Power_frac);
		System.out.println("m_ObjectiveWorkingDistance_um = " + m_ObjectiveWorkingDistance_um);
	}
	
	/**
	 * addLaserAutoFocusListener:
	 * This method is responsible for adding a new event listener of LaserAutoFocusListener type.
	 * Ater adding a LaserAutoFocusListener this caller will get informed regarding a any change of state
	 * occured during a developer interaction
	 * 
	 * @param laserAutoFocusListener An Event Listener of type LaserAutoFocusListener
	 */
	
	public synchronized void addLaserAutoFocusListener(LaserAutoFocusListener laserAutoFocusListener) 
	{
		// Vector allows duplicates, so a listener added twice is notified twice, and one remove
		// call drops only its first occurrence.
		m_EventListeners.addElement(laserAutoFocusListener);
	}

	/**
	 * <removeLaserAutoFocusListener>
	 * This method is responsible for removing an event listener of LaserAutoFocusListener type.
	 * 
	 * @param laserAutoFocusListener An Event Listener of type LaserAutoFocusListener to be removed from the LaserAutoFocuslistener
	 */
	
	public synchronized void removeLaserAutoFocusListener(LaserAutoFocusListener laserAutoFocusListener) 
	{
		m_EventListeners.removeElement(laserAutoFocusListener);
	}
	
	/**
    * _generateEvent:
    * This method is responsible for generating a new event in the Laser Auto Focus util
    * 
    * @param eventID The ID of the event to be generated
	 */
	private void _generateEvent(int eventID) 
	{
		LaserAutoFocusEvent event = new LaserAutoFocusEvent(this, eventID);
        Vector<LaserAutoFocusListener> v;
        
        // The copy is taken under the same lock as add and remove, so listeners can register or
        // unregister during notification without changing this loop. Listeners then run outside
        // the lock on the caller's thread, and an exception from one stops the rest.
        synchronized(this) 
        {
            v = (Vector<LaserAutoFocusListener>) m_EventListeners.clone();
        }
        
		for (int i = 0; i < v.size(); i++) 
		{
			(v.elementAt(i)).laserAutoFocusStateChange(event);
		}
	}	
}
