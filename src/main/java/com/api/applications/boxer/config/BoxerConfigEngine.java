/*
 * Builds a lazily created singleton that owns the application's configuration objects: the config
 * folder path, application config info, shared preferences, preference config info and the lens
 * engine, all set up in the constructor. Wavelength and heat map info stay null until
 * updateUserDefinedWavelengths or loadHeatMapConfiguration is called. The engine also listens to
 * the user preference node and reloads wavelengths when the wavelength file path preference
 * changes.
 */
package com.api.applications.boxer.config;

import com.api.applications.boxer.BoxerPreferences;
import com.api.framework.util.Platform;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

public class BoxerConfigEngine implements PreferenceChangeListener
{
	private static BoxerConfigEngine s_Instance = null;
	private BoxerApplicationConfigInfo m_BoxerApplicationConfigInfo = null;
    private DeltaVisionObjectiveLensConfigEngine m_DeltaVisionObjectiveLensConfigEngine = null;
    private UserDefinedWavelengthConfigInfo m_UserDefinedWavelengthConfigInfo = null;
    private HeatMapConfigInfo m_HeatMapConfigInfo = null;
    private PreferenceConfigInfo m_PreferenceConfigInfo = null;
	private BoxerPreferences m_BoxerPreferences = null;
	/**
	 * Declared before m_ConfigFolder so its null initializer runs first; the folder initializer
	 * then calls getConfigPath, which fills this field before the constructor body reads it.
	 */
	private String m_ConfigPathString = null;
	private File m_ConfigFolder = new File( getConfigPath() );
	
	/**
	 * Synchronized so concurrent first callers share a single instance.
	 */
	public static synchronized BoxerConfigEngine getSharedInstance()
	{
		if( s_Instance == null )
		{
			s_Instance = new BoxerConfigEngine();
		}
		
		return s_Instance;
	}
	
	/**
	 * Stays false while the constructor runs, since s_Instance is assigned only after construction
	 * returns.
	 */
	public static boolean isReady()
	{
		return ( s_Instance != null );
	}
	
	private BoxerConfigEngine()
	{
        m_BoxerApplicationConfigInfo = new BoxerApplicationConfigInfo( m_ConfigFolder );
        m_BoxerPreferences = BoxerPreferences.getSharedInstance();
        
        m_PreferenceConfigInfo = PreferenceConfigInfo.getSharedInstance();
        
        // Validation runs before refresh; the lens engine then reads its file from the same config
        // path that m_ConfigFolder points to.
        m_PreferenceConfigInfo.validate();
        m_PreferenceConfigInfo.refresh();
        
        m_DeltaVisionObjectiveLensConfigEngine = DeltaVisionObjectiveLensConfigEngine.getSharedInstance( m_ConfigPathString );
       
        // From here on preferenceChange is called for edits to this node.
        BoxerPreferences.getSharedInstance().getApplicationPreferences().getUserPreferences( BoxerPreferences.PREF_NODE_NAME ).addPreferenceChangeListener( this );
	}

	/**
	 * Built once from the application directory, so a directory D gives D + separator + "config",
	 * then cached.
	 */
	public String getConfigPath()
	{
		if( m_ConfigPathString == null )
		{
			m_ConfigPathString = Platform.getApplicationDir() + File.separator + "config";
		}
		
		return( m_ConfigPathString );
	}

    public static Path getFontFolder()
    {
        return( Paths.get( Platform.getApplicationDir() + File.separator + "fonts" ) );
    }

	public BoxerApplicationConfigInfo getBoxerApplicationConfigInfo()
	{
		return( m_BoxerApplicationConfigInfo );
	}
	
	public UserDefinedWavelengthConfigInfo getUserDefinedWavelengthConfigInfo()
	{
		return( m_UserDefinedWavelengthConfigInfo );
	}

	public HeatMapConfigInfo getHeatMapConfigInfo()
	{
		return( m_HeatMapConfigInfo );
	}

	/**
	 * Names the same file the lens engine parses, since both join the config folder with
	 * DVLENSES_FILE_NAME.
	 */
	public File getDeltaVisionObjectiveLensConfigPath()
	{
		return new File( m_ConfigFolder, DeltaVisionObjectiveLensConfigEngine.DVLENSES_FILE_NAME );
	}
    public DeltaVisionObjectiveLensConfigEngine getDeltaVisionObjectiveLensConfigEngine()
    {
        return( m_DeltaVisionObjectiveLensConfigEngine );
    }
	public BoxerPreferences getBoxerPreferences()
	{
		return( m_BoxerPreferences );
	}
	public PreferenceConfigInfo getPreferenceConfigInfo()
	{
	return( m_PreferenceConfigInfo );
	}
	
	/**
	 * Creates the holder on first use, then clears its list and loads application-defined
	 * wavelengths before user-defined ones.
	 */
	public void updateUserDefinedWavelengths()
	{
	    if (m_UserDefinedWavelengthConfigInfo == null)
	    {
            m_UserDefinedWavelengthConfigInfo = new UserDefinedWavelengthConfigInfo();
	    }
	    
	    m_UserDefinedWavelengthConfigInfo.clearUserDefinedWavelengthList();
	    m_UserDefinedWavelengthConfigInfo.loadApplicationDefinedWavelengths();
	    m_UserDefinedWavelengthConfigInfo.loadUserDefinedWavelengths();	    
	}

	public void showInfo()
	{
		System.out.println( "\n ============== Application Config Info =================" );
		m_BoxerApplicationConfigInfo.showInfo();
	}
	
	/**
	 * Returns a new 8-row by 12-column (96-well) circular plate on each call, with geometry in
	 * micrometres: 9000 µm spacing in both axes and 6500 µm wells.
	 */
	public PlateTypeConfigInfo defaultPlate()
	{
		PlateTypeConfigInfo plateInfo = new PlateTypeConfigInfo();
		plateInfo.setColumns( 12 );
		plateInfo.setPlateName( "PE ViewPlate-96 6005182 96-well plate" );
		plateInfo.setPlateShape( PlateTypeConfigInfo.PLATE_SHAPE_CIRCULAR_STRING );
		plateInfo.setPlateType( PlateTypeConfigInfo.PLATE_TYPE_PLATE_STRING );
		plateInfo.setRows( 8 );
		plateInfo.setTypeId( "API1006" );
		plateInfo.setWellOriginX_um( 14500.0f );
		plateInfo.setWellOriginY_um( 11000.0f );
		plateInfo.setWellSizeX_um( 6500.0f );
		plateInfo.setWellSizeY_um( 6500.0f );
		plateInfo.setWellSpacingX_um( 9000.0f );
		plateInfo.setWellSpacingY_um( 9000.0f );
		
		return( plateInfo );
	}
	
	@Override
	public void preferenceChange( final PreferenceChangeEvent pEvent )
	{
	    // Only this key triggers work; other preference changes in the node are ignored.
	    if( pEvent.getKey().equals( "_UserWavelengthManagerFilePath" ) )
        {
	        updateUserDefinedWavelengths();
        }
	}

    /**
     * Replaces any earlier heat map info with a freshly built one.
     */
    public void loadHeatMapConfiguration()
    {
        m_HeatMapConfigInfo = new HeatMapConfigInfo();
    }
}
