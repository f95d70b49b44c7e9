/*
 * Loads the objective lens table from dvlenses.tab in the config directory into a list of lens
 * records when the singleton is first built, then answers lookups by id, maps immersion types to
 * refractive index standards and derives a focus step from numerical aperture. _startConfig fills
 * m_DVObjectiveLensConfigList and clears m_IsConfigSuccess on a read or number error. filterLens
 * later narrows that same list to the lenses a hardware lens list reports, so later lookups see
 * only those.
 */
package com.api.applications.boxer.config;

import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICLen;
import com.api.icsconnector.hardware.ICLenList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;
import java.util.Vector;

//--------------------------------------------------------------
/**
 * This engine will handle the DeltaVision objective file.
 * 
 */
//--------------------------------------------------------------
public class DeltaVisionObjectiveLensConfigEngine
{
    public static final String DVLENSES_FILE_NAME = "dvlenses.tab";
    
	private static final float TYPE_AIR_RFI_STANDARD        = 1.0f;
	private static final float TYPE_OIL_RFI_STANDARD        = 1.515f;
	private static final float TYPE_WATER_RFI_STANDARD      = 1.35f;
	private static final float TYPE_GLYCEROL_RFI_STANDARD   = 1.47f;

	/**
	 * Counts calls to _startConfig; the value is only reported in the load log message.
	 */
	private int m_NumTimesUsed = 0;

	private static final String ID_TAG      = "id";
	private static final String NAME_TAG    = "name";
	private static final String NA_TAG      = "na";
	private static final String FL_TAG      = "fl";
	private static final String MAGN_TAG    = "magn";
	private static final String WD_TAG      = "wd";
	private static final String TYPE_TAG    = "type";
	private static final String PN_TAG      = "pn";
	private static final String API_PN_TAG  = "api#";

	private static DeltaVisionObjectiveLensConfigEngine s_Instance = null;
	private final String m_ConfigDir;
	private Vector<DeltaVisionObjectiveLensConfigInfo>      m_DVObjectiveLensConfigList = null;
	private boolean                                         m_IsConfigSuccess           = false;

	/**
	 * The directory is used only on the first call; later calls return the existing engine
	 * whatever path they pass.
	 */
	public static synchronized DeltaVisionObjectiveLensConfigEngine getSharedInstance( final String pConfigDir )
	{
		if( s_Instance == null )
		{
			s_Instance = new DeltaVisionObjectiveLensConfigEngine( pConfigDir );
		}

		return s_Instance;
	}

	private DeltaVisionObjectiveLensConfigEngine( final String pConfigDir )
	{
        m_ConfigDir = pConfigDir;
		m_DVObjectiveLensConfigList = new Vector<DeltaVisionObjectiveLensConfigInfo>();
		// Starts true so that only a failure during _startConfig can clear it.
		m_IsConfigSuccess           = true;
		_startConfig();
	}

	private void _startConfig()
	{
		m_NumTimesUsed++;
		String line;
		String key;
		String value;
		int entryCount = 0;

        try
        {
            final File file = new File( m_ConfigDir, DeltaVisionObjectiveLensConfigEngine.DVLENSES_FILE_NAME );
            final BufferedReader reader = new BufferedReader( new FileReader( file ) );

            DeltaVisionObjectiveLensConfigInfo dvObjectiveLensConfigInfo = null;

            // The file is a sequence of key=value lines; an "id" line opens a new record and the
            // lines after it fill that record until the next "id". Keys before the first "id" are
            // dropped, and unknown keys are ignored.
            while( ( line = reader.readLine() ) != null )
            {
                // Only a "#" in the first column marks a comment; an indented "#" line falls
                // through to tokenising.
                if ( line.startsWith( "#" ) )
                {
                    continue;
                }

                // StringTokenizer merges runs of "=" and skips leading ones, and only the first
                // two tokens are used, so "na=1.4=x" yields value "1.4" and a line without "=" is
                // skipped.
                StringTokenizer tokenizer = new StringTokenizer( line, "=" );
                if ( tokenizer.countTokens() < 2 )
                {
                    continue;
                }

                key = tokenizer.nextToken();
                value = tokenizer.nextToken();

                if ( key.trim().equals( ID_TAG ) )
                {
                    // The record is appended as soon as its id is read, so it stays in the list
                    // even if later fields fail to parse. An unparsable id throws to the outer
                    // catch, which ends the whole load.
                    dvObjectiveLensConfigInfo = new DeltaVisionObjectiveLensConfigInfo();
                    dvObjectiveLensConfigInfo.setId( Integer.parseInt( value.trim() ) );
                    entryCount++;
                    m_DVObjectiveLensConfigList.addElement( dvObjectiveLensConfigInfo );
                }
                else if( key.trim().equals( NAME_TAG ) )
                {
                    if( dvObjectiveLensConfigInfo != null )
                    {
                        dvObjectiveLensConfigInfo.setDescription( value.trim() );
                    }
                }
                else if( key.trim().equals( NA_TAG ) )
                {
                    if( dvObjectiveLensConfigInfo != null )
                    {
                        try
                        {
                            dvObjectiveLensConfigInfo.setNumericalAperture( Float.parseFloat( value.trim() ) );
                        }
                        catch( final Exception ex )
                        {
                            // A bad number leaves the field at its default 0 and marks the load as
                            // failed, but reading continues with the next line.
                            m_IsConfigSuccess = false;
                        }
                    }
                }
                else if( key.trim().equals( FL_TAG ) )
                {
                    if( dvObjectiveLensConfigInfo != null )
                    {
                        try
                        {
                            dvObjectiveLensConfigInfo.setFocalLength_mm( Float.parseFloat( value.trim() ) );
                        }
                        catch( final Exception ex )
                        {
                            m_IsConfigSuccess = false;
                        }
                    }
                }
                else if( key.trim().equals( MAGN_TAG ) )
                {
                    if( dvObjectiveLensConfigInfo != null )
                    {
                        try
                        {
                            dvObjectiveLensConfigInfo.setMagnification( Float.parseFloat( value.trim() ) );
                        }
                        catch( final Exception ex )
                        {
                            m_IsConfigSuccess = false;
                        }
                    }
                }
                else if( key.trim().equals( WD_TAG ) )
                {
                    if( dvObjectiveLensConfigInfo != null )
                    {
                        try
                        {
                            dvObjectiveLensConfigInfo.setWorkingDistance_mm( Float.parseFloat( value.trim() ) );
                        }
                        catch( final Exception ex )
                        {
                            m_IsConfigSuccess = false;
                        }
                    }
                }
                else if( key.trim().equals( TYPE_TAG ) )
                {
                    if( dvObjectiveLensConfigInfo != null )
                    {
                        dvObjectiveLensConfigInfo.setType( value.trim() );
                    }
                }
                else if( key.trim().equals( PN_TAG ) )
                {
                    if( dvObjectiveLensConfigInfo != null )
                    {
                        dvObjectiveLensConfigInfo.setManufacturerPN( value.trim() );
                    }
                }
                else if( key.trim().equals( API_PN_TAG ) )
                {
                    if( dvObjectiveLensConfigInfo != null )
                    {
                        dvObjectiveLensConfigInfo.setApiPN( value.trim() );
                    }
                }
            }

            reader.close();
            Debug.info( this, "Loaded the lens database (" + entryCount + " entries, " + m_NumTimesUsed + " reloads)" );
        }
        catch( final Exception ex )
        {
            ex.printStackTrace();
            m_IsConfigSuccess = false;
        }
	}

	/**
	 * Uses u = asin(NA / n) and returns π / tan²(u) micrometres. For an oil lens with NA 1.4: 1.4
	 * / 1.515 ≈ 0.924, u ≈ 1.178 rad, tan u ≈ 2.414, tan² ≈ 5.83, so the step is about 0.54 µm. An
	 * unknown id gives 2.0, and any result under 0.0001 is replaced by 2.0.
	 */
	public double getFocusIncrement_um( final int pObjectiveID )
	{
		double focusIncrement_um = 2.00;        // default

		DeltaVisionObjectiveLensConfigInfo dvObjectiveLensConfigInfo =
					getDeltaVisionObjectiveLensConfigInfoById( pObjectiveID );
		
		if( dvObjectiveLensConfigInfo != null )
		{
			final double objectiveRFIStandard = getRFIStandard( dvObjectiveLensConfigInfo.getType() );
			if( objectiveRFIStandard > 0 )
			{
				final double angleU = Math.asin( dvObjectiveLensConfigInfo.getNumericalAperture() / objectiveRFIStandard );
				focusIncrement_um = Math.PI / Math.pow( Math.tan( angleU ), 2 );
			}
			else
			{
				focusIncrement_um = 10.0;
			}
			
            if( focusIncrement_um < 0.0001 )
            {
            	focusIncrement_um = 2.0;      // the default
            }
		}

		return ( focusIncrement_um );
	}
    
	/**
	 * Ids below 1 return null without searching; otherwise returns the first record in list order
	 * with that id, or null.
	 */
	public DeltaVisionObjectiveLensConfigInfo getDeltaVisionObjectiveLensConfigInfoById( final int pId )
	{
		DeltaVisionObjectiveLensConfigInfo dvObjectiveLensConfigInfo = null;

		if( pId < 1 )
		{
			return null;
		}

		for( int idx = 0; idx < m_DVObjectiveLensConfigList.size(); idx++ )
		{
			DeltaVisionObjectiveLensConfigInfo configEntry = m_DVObjectiveLensConfigList.elementAt( idx );

			if( pId == configEntry.getId() )
			{
				dvObjectiveLensConfigInfo = configEntry;
				break;
			}
		}

		return dvObjectiveLensConfigInfo;
	}

	/**
	 * Case-insensitive; "glycerol" and "glycerine" share 1.47, and any other name, including an
	 * empty one, falls back to the air value 1.0.
	 */
	public float getRFIStandard( final String pObjectiveName )
	{
	    if      ( pObjectiveName.equalsIgnoreCase( "oil" ) )      return TYPE_OIL_RFI_STANDARD;
	    else if ( pObjectiveName.equalsIgnoreCase( "air" ) )      return TYPE_AIR_RFI_STANDARD;
	    else if ( pObjectiveName.equalsIgnoreCase( "water" ) )    return TYPE_WATER_RFI_STANDARD;
	    else if ( pObjectiveName.equalsIgnoreCase( "glycerol" ) ) return TYPE_GLYCEROL_RFI_STANDARD;
	    else if ( pObjectiveName.equalsIgnoreCase( "glycerine" ) ) return TYPE_GLYCEROL_RFI_STANDARD;
	    return TYPE_AIR_RFI_STANDARD;
	}

	public boolean isConfigSuccessful()
	{
		return m_IsConfigSuccess;
	}
	
	/**
	 * Returns the live Vector; filterLens swaps in a new Vector, so references taken earlier keep
	 * the unfiltered list.
	 */
	public Vector<DeltaVisionObjectiveLensConfigInfo> getDVObjectiveLensConfigList()
	{
		return( m_DVObjectiveLensConfigList );
	}
	
	/**
	 * Rebuilds the list in the order of the hardware lenses, keeping one record per hardware lens
	 * whose id is positive and known; records with no matching hardware lens are dropped for good,
	 * since only the constructor reads the file.
	 */
	public void filterLens( final ICLenList pICLenList )
	{
		if( m_DVObjectiveLensConfigList != null && pICLenList != null )
		{
			final Vector<DeltaVisionObjectiveLensConfigInfo> dvObjectiveLensConfigList = new Vector<>();
			
			final Vector lensList = pICLenList.getLensList();
			
			for( int countA = 0; countA < lensList.size(); ++countA )
			{
				ICLen tempICLen = ( ICLen )lensList.elementAt( countA );
                int lensId = tempICLen.getId();
                boolean notFound = true;
                if( lensId > 0 )
                {
                	// Scanning from the end means that if the file holds the same id twice, the
                	// later record is kept; notFound stops the scan at the first match.
                	for( int countB = m_DVObjectiveLensConfigList.size() - 1; countB > -1 && notFound; -- countB )
                	{
                		DeltaVisionObjectiveLensConfigInfo lensInfo = m_DVObjectiveLensConfigList.elementAt( countB );
                		if( lensInfo != null && lensId == lensInfo.getId() )
                		{
                			dvObjectiveLensConfigList.addElement( lensInfo );
                			notFound = false;
                		}
                	}
                }
			}
			m_DVObjectiveLensConfigList = dvObjectiveLensConfigList;
		}
	}
}
