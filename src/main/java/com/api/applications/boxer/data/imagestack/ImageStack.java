/*
 * Holds the metadata of one acquired image stack (creation record, acquisition protocol, the
 * images element with its folder and image set, and application and operator details) and answers
 * lookups over it, usually through a lazily created shared instance. Most finders copy the image
 * set under its own lock, then scan the copy, matching on well label, field, time, Z and
 * wavelength indices, and return GUID strings, Image objects or file names. Protocol wavelengths
 * supply the imaging mode, the Z step and a 0-based middle Z plane, which several finders use in
 * place of the requested Z. Image paths and GUIDs are pushed into a shared panel cache. refreshMap
 * must run before doesFileExist, because it fills the key map that doesFileExist reads.
 */
package com.api.applications.boxer.data.imagestack;

import com.api.applications.boxer.config.ImageModeConfig;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.config.WellIds;
import com.api.applications.boxer.data.ScannedWellInfo;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Camera;
import com.api.applications.boxer.data.protocoldesign.FieldOffsets;
import com.api.applications.boxer.data.protocoldesign.SegmentationParameters;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.utils.PanelDataCacheManager2;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.framework.util.SortableVector;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.PerfUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageStack
{

	private String annotation = new String();
	
	private Creation creation;
	private MergeHistory mergeHistory = new MergeHistory();
	private String m_computer_name;
	private String m_operator_login;
	private AcquisitionProtocol protocol;
	private Images imagesElement;
	private FusedImageModel fusedImage = new FusedImageModel();
	
	// ------------------------------------------------
	public String getAnnotation()
	{
		return annotation;
	}

	public void setAnnotation( String annotation )
	{
		this.annotation = annotation;
	}
	
	/**
	 * Sorted list of well ids that _populateTheWellIds rebuilds from wellMap after each scan of
	 * the image set.
	 */
	private SortableVector<WellIds> m_WellIds = new SortableVector<WellIds>();
	/**
	 * Number of images per well id, filled by retrieveScannedWellsFromImageStack2;
	 * _populateTheWellIds reads only its keys.
	 */
	private HashMap<String, Integer> wellMap; 
	private UUID uuid;
	private File file;	// the ImagesSTack file associate with this object 
	/**
	 * Created on demand by getSharedInstance and dropped again by cleanImageStack.
	 */
	private static ImageStack s_Instance = null;
	private String imageStackDestinationFolder;
	/**
	 * Maps the key built by _makeId to the image's full path. refreshMap fills it and
	 * doesFileExist reads it, so every lookup returns false until refreshMap has run.
	 */
	private HashMap<String, String> m_ImageIdentifierMap;
	String m_AppName;
	String m_AppVersion;
	/**
	 * A LinkedHashMap, so events come back in the order they were put, unless setPerformanceEvents
	 * swaps in another map.
	 */
	private Map<String, PerformanceEvent> performanceEvents = new LinkedHashMap<String, PerformanceEvent>();

	/**
	 * Both stay "Unknown" until their setters are called.
	 */
	private String m_AppSerialNumber = "Unknown";
	private String m_AppLabel = "Unknown";
	/**
	 * Folder and its modification time at the last full cache load; populateImageCache4 compares
	 * them with the current folder to decide whether a reload can be skipped.
	 */
	private File m_CacheLastFolder;
	private long m_CacheLastModified;
	/**
	 * Modification time of file captured by setFile, compared later by sameFile.
	 */
	private long last_mod_time;

	// ------------------------------------------------
	public String getAppName()
	{
		return m_AppName;
	}
	
	// ------------------------------------------------
	public void setAppName( String appName )
	{
		m_AppName = appName;
	}

	
	
	// ------------------------------------------------
	public String getAppVersion()
	{
		return m_AppVersion;
	}

	// ------------------------------------------------
	public void setAppVersion( String appVersion )
	{
		m_AppVersion = appVersion;
		
	}
	// ------------------------------------------------
	public void setAppLabel( String aAppLabel )
	{
		m_AppLabel = aAppLabel;

	}

	// ------------------------------------------------
	public String getAppLabel()
	{
		return m_AppLabel;
	}

	// ------------------------------------------------

	public String getAppSerialNumber()
	{
		return m_AppSerialNumber;
	}

	public void setAppSerialNumber( String appSerialNumber )
	{
		m_AppSerialNumber = appSerialNumber;
	}
	
	public String getImageStackDestinationFolder()
	{
		return imageStackDestinationFolder;
	}

	public void setImageStackDestinationFolder(
			String imageStackDestinationFolder )
	{
		this.imageStackDestinationFolder = imageStackDestinationFolder;
	}

	public String getResultsFileName( String extension )
	{
		// Example: a stack stored at /data/plate.xml with extension "csv" gives
		// /data/plate.xml.csv. A stack stored as ~plate.xml in the user temp folder gives <images
		// path>/plate.xml.csv. setFile must have been called first, and the temp case also needs
		// an images element.
		String name = null;
		// The trailing separator makes only files inside the temp folder match, not a sibling
		// folder whose name starts with the same text.
		String pre = PreferenceConfigInfo.getSharedInstance().getUserTempFolder() + File.separator;
		if ( ! file.getAbsolutePath().startsWith( pre ))
			name = file.getAbsolutePath() + '.' + extension;
		else
		{
			// Files in the temp folder are stored next to the images, without the leading '~'
			name = file.getName(); 
			if ( name.startsWith( "~" ))
				name = name.substring( 1 );
			name = getImagesElement().getPath() + File.separator + name + '.' + extension;
		}
		return name; 
	}
	
	
	/**
	 * Synchronized so that concurrent first calls create a single instance. After cleanImageStack,
	 * the next call builds a fresh, empty stack, while older references keep the previous object.
	 */
	public static synchronized ImageStack getSharedInstance()
	{
		if ( s_Instance == null )
			s_Instance = new ImageStack();

		return s_Instance;
	} // ------------------------------------------------
		// ------------------------------------------------

	public ImageStack()
	{
		m_WellIds.setObjectType( new WellIds() );

		m_ImageIdentifierMap = new HashMap<String, String>();
	}

	// ---- creation; ----

	public Creation getCreation()
	{
		return creation;
	}

	public void setCreation( Creation creation )
	{
		this.creation = creation;
	}
	
	
	public MergeHistory getMergeHistory()
	{
		return mergeHistory;
	}
	
	
	public String getComputerName()
	{
		return m_computer_name;
	}

	public void setComputerName( String aComputer_name )
	{
		this.m_computer_name = aComputer_name;
	}

	public String getOperatorLogin()
	{
		return m_operator_login;
	}

	public void setOperatorLogin( String aOperator_login )
	{
		this.m_operator_login = aOperator_login;
	}

	// ---- protocol; ----

	public AcquisitionProtocol getProtocol()
	{
		return protocol;
	}

	public void setProtocol( AcquisitionProtocol protocol )
	{
		this.protocol = protocol;
	}

	// ---- images; ----

	public Images getImagesElement()
	{
		return imagesElement;
	}

	public void setImagesElement( Images imagesElement )
	{
		this.imagesElement = imagesElement;
	}
	
	public Map<String, PerformanceEvent> getPerformanceEvents()
	{
		return performanceEvents;
	}

	public void setPerformanceEvents( Map<String, PerformanceEvent> performanceEvents )
	{
		this.performanceEvents = performanceEvents;
	}

	/**
	 * Clears only the static shared reference; this object and its data stay intact for any caller
	 * that still holds it.
	 */
	public void cleanImageStack()
	{
		s_Instance = null;
	}

	// ------------------------------------------------
	public void populateImageCache4()
	{
		// Fills the shared panel cache with the path and GUID of each image. It skips the work
		// when the cache already holds as many entries as there are images and the images folder
		// has not been modified since the last load.
		PerfUtil.PerfMark perf = PerfUtil.getSharedInstance().get( this );
		perf.mark( "populateImageCache4: clear" );
		
		Images m_Images = getImagesElement();
	
		// With no images element the cache is simply cleared, and the remembered folder and time
		// stay as they were.
		if ( m_Images != null )
		{
			String folder = m_Images.getPath();
			File ifolder = new File( folder );
			Image[] images = null;
			
			if (( m_Images.getImageSet() != null ) && ( ! m_Images.getImageSet().isEmpty() ))
			{
				synchronized( m_Images.getImageSet() )
				{
					// Copies the set under its own lock so the loop below never sees concurrent
					// changes; the other finders that synchronize follow the same pattern.
					images = m_Images.getImageSet().toArray( new Image[0] );
				}
			}
	
			PanelDataCacheManager2 cache = PanelDataCacheManager2.getSharedInstance();
			
			// Skip reloading if all images are cached and the folder has not changed since
			boolean skip = ( images != null )&&( cache != null )
					&&( cache.ImageCacheSize() == images.length )
					&&( m_CacheLastFolder != null )&&( m_CacheLastFolder.equals( ifolder ))
					&&( m_CacheLastModified >= ifolder.lastModified() );
			
			if ( skip ) return;
	
			// The folder and its time are recorded before loading. A later call with an unchanged
			// folder and a matching cache size then returns early, while any newer modification
			// time forces a reload.
			m_CacheLastFolder = ifolder;
			m_CacheLastModified = ifolder.lastModified();
			
			// The cache is emptied before it is refilled, so images whose files have vanished are
			// not carried over from an earlier load.
			cache.clearAllCaches();
			
			Debug.info( "populateImageCache4: Folder = " + folder );
			
			if ( PerformanceManager.getSharedInstance().isUseFileExists() )
			{
				// One directory listing replaces a disk probe per image. An image is cached only
				// if the exact string folder + separator + filename is in the listing. When the
				// listing comes back null, each file is checked with File.exists instead.
				HashSet files = FileUtility.listFilesInDir( folder );
				if (( images != null )&&( images.length > 0 ))
				{
					for ( int cntr = 0 ; cntr < images.length ; ++cntr )
					{
						Image image = images[ cntr ];
						String filepath = folder + File.separator + image.getFilename();
						
						if ( files != null )
						{
							if ( files.contains( filepath ))
							{
								cache.addImage( filepath, image.getGUID() );
							}
						}
						else
						{
							if (( new File( filepath )).exists() )
							{
								cache.addImage( filepath, image.getGUID() );	
							}
						}
					}
				}
			}
			else // NOT PerformanceManager.getSharedInstance().isUseFileExists()
			{
				if (( images != null )&&( images.length > 0 ))
				{
					// Posts a progress message each time the counter passes another tenth of the
					// images. Example: with 50 images the threshold starts at 5, so "10%" appears
					// at counter 6 and the threshold becomes 10; "20%" appears at 11, and so on.
					// In this branch every image is added without checking the disk.
					double perc = 0.10;
					double threshold = perc * images.length;
	
					for ( int cntr = 0 ; cntr < images.length ; ++cntr )
					{
						Image image = images[ cntr ];
						String filepath = folder + File.separator + image.getFilename();
						
						cache.addImage( filepath, image.getGUID() );

						if ( cntr > threshold )
						{
							EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.STATUS_MESSAGE_REQUEST, String.format("Loading image cache...%d%%", Math.round( perc*100 )), true);
							perc = perc + 0.10;
							threshold = perc * images.length;
						}
					}					
				}
				
				// Only this branch posts a final message; the listing branch reports no progress.
				EventNotifier.getInstance().notifyMainFrameRequest( MainFrameEvent.STATUS_MESSAGE_REQUEST, "Loading image cache...Done", true);
			}
	
			perf.mark( "populateImageCache4: done" );
		}
		else PanelDataCacheManager2.getSharedInstance().clearAllCaches();
		
	} // ------------------------------------------------
		
	
	// ------------------------------------------------
	public void addImageToCache( Image iImage, boolean iAllowIfFileDoesNotExist  )
	{
		// NOTE: Unless allowed, the image is only cached if its file exists.
		
		PanelDataCacheManager2 cache = PanelDataCacheManager2.getSharedInstance();
		// The cache key is the absolute path of the images folder joined with the filename. With
		// no images element, nothing is added.
		Images m_Images = getImagesElement();
	
		if ( m_Images != null )
		{
			String folder = m_Images.getPath();
			File ifile = new File( folder, iImage.getFilename() );
			
			if (( iAllowIfFileDoesNotExist )||( ifile.exists() ))
			{
				cache.addImage( ifile.getAbsolutePath(), iImage.getGUID() );
			}
		}
		
	} // ------------------------------------------------

	// ------------------------------------------------
	public synchronized HashMap<String, ScannedWellInfo> retrieveScannedWellsFromImageStack2()
	{

		// Builds one ScannedWellInfo per distinct well id. As a side effect it counts images per
		// well in wellMap and rebuilds the sorted well id list. It needs a protocol with a plate
		// map and control map, and it needs the scanner's camera.
		HashMap<String, ScannedWellInfo> map = new HashMap<String, ScannedWellInfo>();
		
		Images m_Images = getImagesElement();
		AcquisitionProtocol m_Protocol = getProtocol();

		if ( m_Images != null )
		{

			Image[] images = null;
			
			if (( m_Images.getImageSet() != null ) && ( ! m_Images.getImageSet().isEmpty() ))
			{
				synchronized( m_Images.getImageSet() )
				{
					images = m_Images.getImageSet().toArray( new Image[0] );
				}
			}

			if ( images != null && images.length > 0 )
			{
				// wellMap is replaced only when images exist; with an empty or missing set, the
				// previous counts and well ids are left as they were.
				wellMap = new HashMap<String, Integer>();

				for ( int cntr = 0; cntr < images.length; cntr++ )
				{
					Image image = images[ cntr ];
					// Example: label "B - 3" becomes id "B03", which is the key in both wellMap
					// and the returned map.
					String id = makeIdFromLabel( image.getWellLabel() );

					Integer cnt = wellMap.get( id );
					if ( cnt == null )
					{
						String count = "1";
						wellMap.put( id, Integer.parseInt( count ) );
					}
					else
					{
						wellMap.put( id, cnt + 1 );
					}
					
					
					ScannedWellInfo info = new ScannedWellInfo();

					// With no wavelength list the channel count is 0.
					info.setNumberOfChannels( m_Protocol.getWavelengths() == null ? 0 : m_Protocol.getWavelengths().size() );
					info.setNumberOfFields( _getFieldsPerWell( m_Protocol ) );
					info.setNumberOfTimePoints( 1 ); // TEMP
					info.setWellId( id );
					info.setWellLabel( image.getWellLabel() );
					// ----
					
					info.setContolWellType( m_Protocol.getPlateMap().getControlMap().getControlWells().get( id ) );
					ICCamera aCamera = ICScanner.getSharedInstance().getCamera();
					info.setPixelSizeX( aCamera.getPixelSizeX_um() );
					info.setPixelSizeY( aCamera.getPixelSizeY_um() );
					info.setNumberOfCCDCols( aCamera.getColumns() );
					info.setNumberOfCCDRows( aCamera.getRows() );
					// One slot per field, all zero, sized from the same fields-per-well count that
					// setNumberOfFields uses.
					int[] scannedFields = new int[ _getFieldsPerWell( m_Protocol ) ];
					info.setScannedFields( scannedFields );
					// The info built from the first image of a well is kept; the infos built for
					// its later images are discarded.
					if ( map.get( id ) == null )
						map.put( id, info );
				}
				
				// Runs after the counting loop because it reads the keys of wellMap.
				_populateTheWellIds();
			}

		}

		return map;
	}

	// ------------------------------------------------
	private String _getChannelLabel( AcquisitionProtocol aProtocol, int aIndex )
	{
		// Returns "" when the wavelength list is null or empty or the index lies outside it.
		String retValue = "";
		List<Wavelength> aList = aProtocol.getWavelengths();
		if ( ( aList != null ) && ( aList.size() > 0 ) && aIndex > -1 && aIndex < aList.size() )
		{
			Wavelength aWavelength = aList.get( aIndex );
			retValue = aWavelength.wavelengthPairAsStrings1();
		}

		return retValue;

	} // ------------------------------------------------

	/**
	 * Falls back to 1 field when any link in the protocol chain is null or the value is not a
	 * valid number, so callers get a count instead of an exception.
	 */
	private int _getFieldsPerWell( AcquisitionProtocol aProtocol )
	{
		int retValue = 1;
		try
		{
			retValue = Integer.valueOf( aProtocol.getPlateMap().getAcquisitionMode().getFieldOffsets().getNumber_of_fields() );
		}
		catch ( NullPointerException nex )
		{
		}
		catch ( NumberFormatException nfex )
		{
		}

		return retValue;

	} // ------------------------------------------------

	// ------------------------------------------------
	private synchronized void _populateTheWellIds()
	{

		String[] array = null;

		// Rebuilds the list from scratch with one entry per distinct key in wellMap, then sorts by
		// name; HashMap key order is arbitrary, so only the sort fixes the final order.
		if ( wellMap != null && wellMap.size() > 0 )
		{
			Set<String> aKeySet = wellMap.keySet();
			array = aKeySet.toArray( new String[ 1 ] );
			m_WellIds.clear();
			for ( int cntr = 0; cntr < array.length; cntr++ )
			{
				WellIds item = new WellIds();
				item.setName( array[ cntr ] );
				m_WellIds.addElement( item );
			}
		}
		else
		{
			m_WellIds = null;
		}
		m_WellIds.sort( WellIds.SORT_ATTR_NAME );
	}
	
	public SortableVector<WellIds> getWellIds()
	{
		return m_WellIds;
	}

	// ------------------------------------------------
	// ------------------------------------------------
	public static String makeIdFromLabel( String aLabel )
	{

		// Example: "B - 3" splits into "B " and " 3", giving "B03"; "C-12" gives "C12". A null or
		// empty label, or one with no dash or more than one dash, gives "". Single digits are
		// zero-padded so that a string sort puts B02 before B10.
		StringBuffer buf = new StringBuffer();

		if ( aLabel != null && aLabel.length() > 0 )
		{
			String[] tokens = aLabel.split( "-" );
			if ( tokens != null && tokens.length == 2 )
			{
				buf.append( tokens[ 0 ].trim() );
				if ( tokens[ 1 ].trim().length() == 1 )
				{
					buf.append( "0" + tokens[ 1 ].trim() );
				}
				else
				{
					buf.append( tokens[ 1 ].trim() );
				}
			}
		}

		return buf.toString();

	} // ------------------------------------------------

	// ------------------------------------------------
	public static String makeLabelFromId( String aTxt )
	{
		// Reverses makeIdFromLabel: "B03" gives "B - 3", and the integer parse drops the leading
		// zero. The first run of letters followed by digits is used. Text with no such run gives
		// the default "A - 1", and null or empty text gives "".
		StringBuffer retValue = new StringBuffer();
		if ( aTxt != null && aTxt.length() > 0 )
		{
			Pattern pattern = Pattern.compile( "([a-zA-Z]+)(\\d+)" );
			String c = "A";
			int r = 1;
			try
			{
				Matcher matcher = pattern.matcher( aTxt );
				if ( matcher.find() )
				{
					c = matcher.group( 1 );
					r = Integer.valueOf( matcher.group( 2 ) );
				}
			}
			catch ( Exception ex )
			{
				// When the digits overflow an int, the letters are already taken but the row keeps
				// its default of 1, so "B99999999999" yields "B - 1".
				Debug.warn( "Can't form well label from " + aTxt, ex );
			}
			retValue.append( c );
			retValue.append( " - " );
			retValue.append( r );
		}
		return retValue.toString();

	} // ------------------------------------------------

	// ------------------------------------------------
	public boolean doesFileExist( int waveIndex, int fieldIndex, int timeIndex,
			int zIndex, String wellLabel, HashSet<String> files )
	{
		// Example: wave 0, field 2, time 0, z 1 and label "B - 3" give the key "B - 3.0.2.0.1". An
		// unknown key gives false. With a file set, the stored full path must be in it; without
		// one, the disk is probed.
		boolean retValue = false;
		String key = _makeId( waveIndex, fieldIndex, timeIndex, zIndex, wellLabel );
		if ( m_ImageIdentifierMap.containsKey( key ) )
		{
			if ( files != null ) retValue =
					files.contains( m_ImageIdentifierMap.get( key ) );
			else retValue =
					(( new File( m_ImageIdentifierMap.get( key ) )).exists());
		}

		return retValue;

	} // ------------------------------------------------

	// ------------------------------------------------
	// ------------------------------------------------
	public void refreshMap()
	{
		// Rebuilds m_ImageIdentifierMap from the current image set. The map is cleared first, so
		// with no images element or an empty set it ends up empty. Images sharing a label and all
		// four indices share one key, and the later one in the copy wins.
		Images m_Images = getImagesElement();
	
		String folder = null;
		Image[] images = null;
		
		if ( m_Images != null )
		{
			folder = m_Images.getPath();
			
			if ( m_Images.getImageSet() != null )
			{
				synchronized( m_Images.getImageSet() )
				{
					images = m_Images.getImageSet().toArray( new Image[0] );
				}
			}			
		}
		
		m_ImageIdentifierMap.clear();
					
		if (( images != null )&&( images.length > 0 ))
		{
			for ( int cntr = 0; cntr < images.length; cntr++ )
			{
				Image image = images[ cntr ];
				String filepath = folder + File.separator + image.getFilename();
				String key = _makeId( image.getWaveIndex(),
						image.getFieldIndex(), image.getTimeIndex(),
						image.getZIndex(), image.getWellLabel() );
				m_ImageIdentifierMap.put( key, filepath );
			}
		}

	} // ------------------------------------------------

	// ------------------------------------------------
	private String _makeId( int waveIndex, int fieldIndex, int timeIndex, int zIndex, String aTxt )
	{

		String retValue = null;

		// Label first, then wave, field, time and z, separated by dots; refreshMap and
		// doesFileExist both build keys here, so they always agree on the format.
		retValue = String.format( "%s.%d.%d.%d.%d", aTxt, waveIndex, fieldIndex, timeIndex, zIndex );
		
		return retValue;

	} // ------------------------------------------------

	public File getFile()
	{
		return file;
	}

	public void setFile( File file )
	{
		// File.lastModified returns 0 for a file that does not exist, so a stack set before its
		// file is written is compared against 0. A null argument throws here.
		this.file = file;
		last_mod_time = file.lastModified();
	}
	
	public boolean sameFile( File af )
	{
		// True only for the same path with a modification time unchanged since setFile; a file
		// rewritten in place gives false. setFile must have run first.
		return ( file.equals( af ) && af.lastModified() == last_mod_time );
	}

	// ------------------------------------------------
	public String findImageFileName( String aWellLabel, int aFieldIndex )
	{
		// Returns the bare filename, not a path, of the first image with the exact label and field
		// index, whatever its wave, time and z. Returns null when none matches. Needs an images
		// element.
		String retValue = null;
		Images m_Images = getImagesElement();

		Image[] images = null;

		if ( m_Images.getImageSet() != null )
		{
			synchronized( m_Images.getImageSet() )
			{
				images = m_Images.getImageSet().toArray( new Image[0] );
			}
		}

		for ( int cntr = 0; cntr < images.length; cntr++ )
		{
			if ( images[ cntr ].getWellLabel().equals( aWellLabel )
					&& images[ cntr ].getFieldIndex() == aFieldIndex )
			{
				retValue = images[ cntr ].getFilename();
				break;
			}
		}

		return retValue;

	} // ------------------------------------------------

	// ------------------------------------------------
	public Map<String, Image> buildGuidToImageMap()
	{
		// Keyed by GUID string. Images without a GUID are left out, and an images element must be
		// present.
		Map<String, Image> retValue = new HashMap<String, Image>();

		Images m_Images = getImagesElement();
		if ( m_Images.getImageSet() != null )
		{
			for ( final Image image : m_Images.getImageSet() )
			{
				if ( image.getGUID() != null )
					retValue.put( image.getGUID().toString(), image );
			}
		}

		return retValue;

	} // ------------------------------------------------

	// ------------------------------------------------
	public static class WFTZCKey
	{
		/**
		 * Value key whose equals and hashCode both cover all five fields, so keys built from the
		 * same well string and indices find the same HashMap entry.
		 */
		String wellId;
		int fieldIndex;
		int timeIndex;
		int zIndex;
		int wvIndex;

		public WFTZCKey( final String aWellId, int aFieldIndex,
				int aTimeIndex, int aZIndex, int aWvIndex )
		{
			this.fieldIndex = aFieldIndex;
			this.timeIndex = aTimeIndex;
			this.zIndex = aZIndex;
			this.wvIndex = aWvIndex;
			this.wellId = aWellId;
		}

		@Override
		public String toString()
		{
			return String.format( "%s %d %d %d %d", wellId, fieldIndex,
					timeIndex, zIndex, wvIndex, wellId );
		}

		@Override
		public boolean equals( Object other )
		{
			if ( this == other ) return true;
			if ( other == null ) return false;
			if ( getClass() != other.getClass() ) return false;
			WFTZCKey that = (WFTZCKey) other;
			if ( fieldIndex != that.fieldIndex ) return false;
			if ( timeIndex != that.timeIndex ) return false;
			if ( ! ( wellId == null ? that.wellId == null : wellId
					.equals( that.wellId ) ) ) return false;
			if ( wvIndex != that.wvIndex ) return false;
			else if ( zIndex != that.zIndex ) return false;
			return true;
		}

		@Override
		public int hashCode()
		{
			// Standard 31-multiplier hash over the same five fields equals compares; adding a
			// field to one method needs the same change in the other.
			int res = 1;
			res = 31 * res + fieldIndex;
			res = 31 * res + timeIndex;
			res = 31 * res + ( wellId == null ? 0 : wellId.hashCode() );
			res = 31 * res + wvIndex;
			res = 31 * res + zIndex;
			return res;
		}
	}

	// ------------------------------------------------
	public static WFTZCKey wftzcKey( final String aFieldId, int aFieldIndex,
			int aTimeIndex, int aZIndex, int aWvIndex )
	{
		// The first argument is stored as wellId. buildWFTZC_GuidMap passes the image's well label
		// there, so lookups in that map must use the label form, not an id from makeIdFromLabel.
		return new WFTZCKey( aFieldId, aFieldIndex, aTimeIndex, aZIndex, aWvIndex );

	} // ------------------------------------------------

	public Image findImageByGuid( final String aTxt )
	{
		// Scans the whole copy without stopping, so if two images share a GUID string the later
		// one wins. Returns null when nothing matches, including when aTxt is null. Every image
		// needs a non-null GUID, since toString is called on it.
		Image retValue = null;
		Images m_Images = getImagesElement();
	
		Image[] images = null;
		
		if ( m_Images.getImageSet() != null )
		{
			synchronized( m_Images.getImageSet() )
			{
				images = m_Images.getImageSet().toArray( new Image[0] );
			}
		}
		
		if ( images != null )
		{
			for ( int cntrU = 0; cntrU < images.length; cntrU++ )
			{
				final Image image = images[ cntrU ];
				if ( image.getGUID().toString().equals( aTxt ) )
				{
					retValue = image;
				}
			}
		}
		return retValue;
	}

	// ------------------------------------------------
	public String findGuidByFTZC_IgnoreZIf2D( final int aWvIndex, final int aFieldIndex,
			final int aTimeIndex, final int aZIndex, final String aWellId )
	{
		// The wavelength's imaging mode decides whether Z takes part in the match. With no mode,
		// an empty mode or the no-image mode, all five values must match. With one of the nine
		// 2D-like modes, Z is ignored and the first image matching well, field, time and wave
		// wins, whatever aZIndex is. Any other mode matches all five. aWellId is compared
		// case-insensitively with each image's label.
		String retValue = null;
		Images m_Images = getImagesElement();
		if ( m_Images != null )
		{
			Image[] images = null;
			
			if ( m_Images.getImageSet() != null )
			{
				synchronized( m_Images.getImageSet() )
				{
					images = m_Images.getImageSet().toArray( new Image[0] );
				}
			}
			
			if (( images != null )&&( images.length > 0 ))
			{
				for ( int cntr = 0; cntr < images.length; cntr++ )
				{
					final Image image = images[ cntr ];
							
					// The mode depends only on aWvIndex, so every pass gets the same value; a null
					// protocol throws here.
					String imageMode = findImagingModeByWavelengthIndex( aWvIndex ); 
					if ( imageMode == null || 
							 ImageModeConfig.isMatchingAndValid( imageMode, ImageModeConfig.IMAGE_TYPE_NO_IMAGE) ||
							 imageMode.length() < 1 )
					{
						
						if ( image.getWellLabel().equalsIgnoreCase( aWellId )
								&& image.getFieldIndex() == aFieldIndex
								&& image.getTimeIndex() == aTimeIndex
								&& image.getZIndex() == aZIndex
								&& image.getWaveIndex() == aWvIndex )
						{
							retValue = image.getGUID().toString();
							break;

						}

					}
					else
						// 2D-like modes ignore the Z index
						if (( ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_2D )) ||
							( ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D )) ||
							( ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON )) ||
							( ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON )) ||
							( ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_MAX_INTENSITY )) ||
							( ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX )) ||
							( ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_FLAT_PHASE )) ||
							( ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST )) ||
							( ImageModeConfig.isMatchingAndValid(imageMode, ImageModeConfig.IMAGE_TYPE_DIC ))	)
						{

							if ( image.getWellLabel().equalsIgnoreCase( aWellId )
									&& image.getFieldIndex() == aFieldIndex
									&& image.getTimeIndex() == aTimeIndex
									&& image.getWaveIndex() == aWvIndex )
							{
								retValue = image.getGUID().toString();
								break;
		
							}
							
						}
					
						else
						{
							if ( image.getWellLabel().equalsIgnoreCase( aWellId )
									&& image.getFieldIndex() == aFieldIndex
									&& image.getTimeIndex() == aTimeIndex
									&& image.getZIndex() == aZIndex
									&& image.getWaveIndex() == aWvIndex )
							{
								retValue = image.getGUID().toString();
								break;
							}
						}
				}
			}
		}
		
		// Logs the request and its result, which is null when no image matched.
		Debug.debug( "findGuidByFTZC_IgnoreZIf2D() :: for w|f|t|z|c :: " + aWellId + "|" + aFieldIndex + "|" + aTimeIndex + "|" + aZIndex + "|" + aWvIndex + " was " + retValue);
		
		return retValue;
	}
	
	
	
	public String[] findAllGuids()
	{
		// One GUID per image in the copied order, with duplicates kept; the result is an empty
		// array when there are no images.
		ArrayList list = new ArrayList();

		Images m_Images = getImagesElement();
		if ( m_Images != null )
		{
			Image[] images = null;
			
			if ( m_Images.getImageSet() != null )
			{
				synchronized( m_Images.getImageSet() )
				{
					images = m_Images.getImageSet().toArray( new Image[0] );
				}
			}
			
			if (( images != null )&&( images.length > 0 ))
			{
				for ( int cntr = 0; cntr < images.length; cntr++ )
				{
					final Image image = images[ cntr ];
					list.add( image.getGUID().toString() );
				}
			}
		}

		return (String[]) list.toArray( new String[ 0 ] );

	} // ------------------------------------------------
	
	// ------------------------------------------------
	public Map<WFTZCKey, String> buildWFTZC_GuidMap()
	{
		// Images with a null GUID are skipped; when images share all five values, the later one
		// overwrites the earlier.
		Map<WFTZCKey, String> retValue = new HashMap<WFTZCKey, String>();

		Images m_Images = getImagesElement();
		if (m_Images != null)
		{
			if ( m_Images.getImageSet() != null )
			{
				for ( final Image image : m_Images.getImageSet() )
				{
					final WFTZCKey wftzcKey =
							wftzcKey( image.getWellLabel(), image.getFieldIndex(),
									image.getTimeIndex(), image.getZIndex(),
									image.getWaveIndex() );
					if ( image.getGUID() != null )
						retValue.put( wftzcKey, image.getGUID().toString() );
				}
			}
		}
				
		return retValue;

	} // ------------------------------------------------

	// ------------------------------------------------
	public String findGuidByFTZC( final int aWvIndex,
			final int aFieldIndex, final int aTimeIndex, final int aZIndex, final String aWellId )
	{
		// Strict match on all five values, with the well compared case-insensitively; the first
		// hit in the copied order is returned, or null.
		String retValue = null;

		Images m_Images = getImagesElement();
		
		if ( m_Images != null )
		{
			Image[] images = null; 
			
			if ( m_Images.getImageSet() != null )
			{
				synchronized( m_Images.getImageSet() )
				{
					images = m_Images.getImageSet().toArray( new Image[0] );
				}
			}

			if (( images != null )&&( images.length > 0 ))
			{
				for ( int cntrU = 0; cntrU < images.length; cntrU++ )
				{
					final Image image = images[ cntrU ];

					if ( image.getWellLabel().equalsIgnoreCase( aWellId )
							&& image.getFieldIndex() == aFieldIndex
							&& image.getTimeIndex() == aTimeIndex
							&& image.getZIndex() == aZIndex
							&& image.getWaveIndex() == aWvIndex )
					{
						retValue = image.getGUID().toString();
						break;
					}
				}
			}
		}

		return retValue;

	} // ------------------------------------------------

	public List<String> findAllGuidByFTZW( final int aFieldIndex,
			final int aTimeIndex, final int aZIndex, final String aWellId )
	{
		// Returns every wavelength's GUID for one well, field, time and Z; the list is empty when
		// nothing matches.
		List retValue = new ArrayList();

		Images m_Images = getImagesElement();
		
		if ( m_Images != null )
		{
			Image[] images = null;
	
			if ( m_Images.getImageSet() != null )
			{
				synchronized( m_Images.getImageSet() )
				{
					images = m_Images.getImageSet().toArray( new Image[0] );
				}
			}
			
			if (( images != null )&&( images.length > 0 ))
			{
				for ( int cntrU = 0; cntrU < images.length; cntrU++ )
				{
					final Image image = images[ cntrU ];
					
					if ( image.getWellLabel().equalsIgnoreCase( aWellId )
							&& image.getFieldIndex() == aFieldIndex
							&& image.getTimeIndex() == aTimeIndex
							&& image.getZIndex() == aZIndex )
					{
						retValue.add( image.getGUID().toString() );
					}
				}
			}
		}

		return retValue;

	} // ------------------------------------------------

	// ------------------------------------------------
	public String findGuidByFTMidZC( int aWvIndex, int aFieldIndex, int aTimeIndex, int aZIndex, String aWellId )
	{
		String retValue = null;

		// When the wavelength yields a middle Z of 0 or more, that plane replaces aZIndex.
		// Example: a 3D wavelength with 5 steps gives plane 2, so only images at z 2 match; a
		// non-3D wavelength with a mode gives plane 0. Only a result of -1 falls back to aZIndex.
		int midZIf3D = findMidZByWavelengthIndex( aWvIndex );

		Images m_Images = getImagesElement();
		
		if ( m_Images != null )
		{
			Image[] images = null;
			
			if ( m_Images.getImageSet() != null )
			{
				synchronized( m_Images.getImageSet() )
				{
					images = m_Images.getImageSet().toArray( new Image[0] );
				}
			}
			
			if (( images != null )&&( images.length > 0 ))
			{
				for ( int cntrU = 0; cntrU < images.length; cntrU++ )
				{
					final Image image = images[ cntrU ];
					if ( midZIf3D < 0 )
					{
						if ( image.getWellLabel().equalsIgnoreCase( aWellId )
								&& image.getFieldIndex() == aFieldIndex
								&& image.getTimeIndex() == aTimeIndex
								&& image.getZIndex() == aZIndex
								&& image.getWaveIndex() == aWvIndex )
						{
							retValue = image.getGUID().toString();
							break;
						}
					}
					else
					{
						if ( image.getWellLabel().equalsIgnoreCase( aWellId )
								&& image.getFieldIndex() == aFieldIndex
								&& image.getTimeIndex() == aTimeIndex
								&& image.getZIndex() == midZIf3D
								&& image.getWaveIndex() == aWvIndex )
						{
							retValue = image.getGUID().toString();
							break;
						}
					}
				}
			}
		}

		return retValue;

	} // ------------------------------------------------

	// ------------------------------------------------
	public String[] findAllGuidByTZC( int aWvIndex, int aFieldIndex, int aTimeIndex,
			int aZIndex, String aWellId, int aAllCount )
	{
		// Collects one GUID per field index for a single well, time and wavelength. When a middle
		// Z exists, only that plane counts. When it is -1, every Z plane is accepted, and for each
		// field the last plane seen overwrites the earlier ones.
		int midZIf3D = findMidZByWavelengthIndex( aWvIndex );

		HashMap<Integer, String> map = new HashMap<Integer, String>();
		
		Images m_Images = getImagesElement();
		if ( m_Images != null )
		{

			Image[] images = null;
			
			if ( m_Images.getImageSet() != null )
			{
				synchronized( m_Images.getImageSet() )
				{
					images = m_Images.getImageSet().toArray( new Image[0] );
				}
			}

			if (( images != null )&&( images.length > 0 ))
			{
				for ( int cntrU = 0; cntrU < images.length; cntrU++ )
				{
					final Image image = images[ cntrU ];

					if ( image.getWellLabel().equalsIgnoreCase( aWellId ))
					{
						if ( midZIf3D < 0 )
						{
							if ( image.getTimeIndex() == aTimeIndex
									&& image.getWaveIndex() == aWvIndex )
							{
								map.put( new Integer( image.getFieldIndex() ), image
										.getGUID().toString() );
							}
						}
						else
						{
							if ( image.getTimeIndex() == aTimeIndex
									&& image.getZIndex() == midZIf3D
									&& image.getWaveIndex() == aWvIndex )
							{
								map.put( new Integer( image.getFieldIndex() ), image
										.getGUID().toString() );
							}
						}
					}
				}
			}
		}

		String[] result = null;
		if ( map != null && map.size() > 0 )
		{
			int rsltSize = map.size();
			// The result is indexed by field number, with length equal to the larger of aAllCount
			// and the number of fields found. Example: aAllCount 9 with fields 0 to 3 gives length
			// 9 with slots 4 to 8 null. Fields 0, 5 and 12 with aAllCount 4 give length 4, holding
			// field 0 only. The result is null when nothing matched.
			if ( rsltSize <= aAllCount )
			{
				result = new String[ aAllCount ];
			}
			else
			{
				result = new String[ rsltSize ];
			}

			int cntr = 0;
			for ( Map.Entry<Integer, String> entry : map.entrySet() )
			{
				Integer key = entry.getKey();
				String value = entry.getValue();
				if ( value != null && key.intValue() < result.length )
				{
					result[ key.intValue() ] = value;
				}
				// rsltSize equals the map size, so the counter stops only after every entry has
				// been visited.
				cntr++;
				if ( cntr >= rsltSize )
					break;
			}

		}

		return result;

	} // ------------------------------------------------

	// ------------------------------------------------
	public String[] findAllGuidsForFTZC( int aFieldIndex, int aTimeIndex,
			int aZIndex, int aWvIndex )
	{
		// Matches across every well, returning all images with the given field, time, Z and
		// wavelength.
		ArrayList list = new ArrayList();

		Images m_Images = getImagesElement();
		
		if (( m_Images != null )&&( m_Images.getImageSet() != null ))
		{
			for ( final Image image : m_Images.getImageSet() )
			{
				if ( image.getZIndex() == aZIndex
						&& image.getFieldIndex() == aFieldIndex
						&& image.getTimeIndex() == aTimeIndex
						&& image.getWaveIndex() == aWvIndex )
				{
					list.add( image.getGUID().toString() );
				}
			}
		}

		return (String[]) list.toArray( new String[ 0 ] );

	} // ------------------------------------------------

	
	// ------------------------------------------------
	public String[] findAllGuidsForTZC( int aTimeIndex, int aZIndex,  int aWvIndex )
	{
		// Matches across every well and field. Example: aWvIndex -1 with time 0 and z 0 returns
		// plane 0 of every wavelength.
		ArrayList list = new ArrayList();

		Images m_Images = getImagesElement();
		
		if (( m_Images != null )&&( m_Images.getImageSet() != null ))
		{
			for ( final Image image : m_Images.getImageSet() )
			{
				if (( image.getZIndex() == aZIndex )&&( image.getTimeIndex() == aTimeIndex ))
				{
					// A negative wave index matches all wavelengths
					if (( aWvIndex < 0 )||( image.getWaveIndex() == aWvIndex ))
					{
						list.add( image.getGUID().toString() );
					}
				}
			}
		}

		return (String[]) list.toArray( new String[ 0 ] );

	} // ------------------------------------------------
	
	
	public Image[] findImagesByWellAndField( final String aWellId,
			int aFieldIndex )
	{
		// The id is turned into a label with makeLabelFromId and compared exactly, so "B03" finds
		// only images labelled "B - 3". Matching images get their full path set on the shared
		// Image objects. The method returns null rather than an empty array, and it needs an
		// images element with a non-null set.
		ArrayList list = new ArrayList();
		Images m_Images = getImagesElement();
		String folder = m_Images.getPath();
		
		Image[] images = null;
		
		if ( m_Images.getImageSet() != null )
		{
			synchronized( m_Images.getImageSet() )
			{
				images = m_Images.getImageSet().toArray( new Image[0] );
			}
		}

		HashSet s = null; 
		// The listing is read only when the performance option is on; otherwise files are not
		// checked on disk.
		if ( PerformanceManager.getSharedInstance().isUseFileExists() ) s = FileUtility.listFilesInDir( folder );
		
		String l = makeLabelFromId( aWellId );
		for ( int cntr = 0 ; cntr < images.length ; ++cntr )
		{
			Image image = images[ cntr ];
			if ( image.getWellLabel().equals( l ) && image.getFieldIndex() == aFieldIndex )
			{
				String filename = image.getFilename();
				
				String filepath = folder + File.separator + filename;
				if (s != null)
				{
					if (s.contains( filepath )) 
						{
							image.setPath( filepath );
							list.add( image );
						}
					else Debug.warn( "the file " + filepath + " does not exist on the disk." );
				}
				else
				{
					// Without a directory listing the file is not checked on disk
					image.setPath( filepath );
					list.add( image );
				}
			}
		}
		
		if ( list.size() > 0 ) return (Image[]) list.toArray( new Image[ 0 ] );
		else return null;
	} // ------------------------------------------------
	
	// ------------------------------------------------
	public double [] getMinMaxImageSetValue( int waveIndex, int timeIndex, int zIndex ) 
		{
		Images m_Images = getImagesElement();

		// Min starts at Double.MAX_VALUE and max at 0, and both are returned unchanged when no
		// image matches; the max never drops below 0. Example: images with ranges 10–200 and 5–150
		// give {5, 200}.
		double [] minMax = { Double.MAX_VALUE, 0 };;
	
		if (( m_Images != null )&&( m_Images.getImageSet() != null ))
		{

			for ( final Image image : this.imagesElement.getImageSet() )
			{
				if (( waveIndex == image.getWaveIndex())&&( timeIndex == image.getTimeIndex())&&( zIndex == image.getZIndex()))
				{
					if ( image.getMaximum() > minMax[1] ) minMax[1] =  image.getMaximum();
					if ( image.getMinimum() < minMax[0] ) minMax[0] =  image.getMinimum();
				}
				
			}

		}
		
		return minMax;
	} // getMinMaxImageSetValue end --------------------------------------------

	// ------------------------------------------------
	public Image[] findFilePathsByWellFieldTime( final String aWellId,
			int aFieldIndex, int aTimeIndex, Vector<FusedDefinition> fusedDefinition )
	{
		// The expected count is only logged. Kept images match the well, field and time, use a
		// wavelength listed in fusedDefinition, sit at that wavelength's middle Z, and exist on
		// disk; missing files are logged and skipped. Example: a 3D wavelength with 7 steps keeps
		// z 3.
		int expectedNumberOfFiles = fusedDefinition.size();
		Debug.info( "expectedNumberOfFiles ...." + expectedNumberOfFiles );

		ArrayList list = new ArrayList();
		Images m_Images = getImagesElement();
		String folder = m_Images.getPath();

		Image[] images = null;
		
		if ( m_Images.getImageSet() != null )
		{
			synchronized( m_Images.getImageSet() )
			{
				images = m_Images.getImageSet().toArray( new Image[0] );
			}
		}

		for ( int cntr = 0 ; cntr < images.length ; ++cntr )
		{
			Image image = images[ cntr ];
			if ( image.getWellLabel().equals( makeLabelFromId( aWellId ) ) 
					&& image.getFieldIndex() == aFieldIndex
					&& image.getTimeIndex() == aTimeIndex 
					&& _isFusableWavelength( image.getWaveIndex(), fusedDefinition ) )
			{
				int mid = findMidZByWavelengthIndex( image.getWaveIndex() );
				Debug.info( "When using extreme filtering... mid z = " + mid + "\n" );
				if ( mid == image.getZIndex() )
				{
					String path = folder
							+ File.separator
							+ image.getFilename();
					File f = new File( path );
					if ( f.exists() )
					{
						image.setPath( folder + File.separator + image.getFilename() );
						list.add( image );
					}
					else
					{
						Debug.warn( "the file " + path + " does not exist on the disk." );
					}
				}

			}
		}

		return (Image[]) list.toArray( new Image[ 0 ] );

	} // ------------------------------------------------

	// ------------------------------------------------
	private boolean _isFusableWavelength( int aWaveIndex,
			Vector<FusedDefinition> aFusedDefinition )
	{
		boolean retValue = false;
		// Linear scan comparing the wave index with each definition's getIndex; an empty vector
		// gives false.
		for ( int cntr = 0; cntr < aFusedDefinition.size(); cntr++ )
		{
			if ( aWaveIndex == aFusedDefinition.elementAt( cntr ).getIndex() )
			{
				retValue = true;
				break;
			}
		}
		return retValue;

	} // ------------------------------------------------

	// ------------------------------------------------
	public int findRegularImageWidth()
	{
		// Example: 2048 adjusted columns at binning 2 give 1024, and 1000 at binning 3 gives 333
		// by integer division. Without a protocol or camera the result is -1, and a binning of 0
		// throws ArithmeticException.
		int retValue = -1;

		AcquisitionProtocol protocol = getProtocol();
		Camera camera;

		if ( protocol != null )
		{
			camera = protocol.getCamera();
			if ( camera != null )
			{
				int cols =
						camera.getAdjustedCols();
				int bin = camera.getBinning();
				retValue = cols / bin;
			}
		}

		return retValue;

	} // ------------------------------------------------

	// ------------------------------------------------
	public int findRegularImageHeight()
	{
		// Same derivation as findRegularImageWidth, using adjusted rows instead of columns.
		int retValue = -1;

		AcquisitionProtocol protocol = getProtocol();
		Camera camera;

		if ( protocol != null )
		{
			camera = protocol.getCamera();
			if ( camera != null )
			{
				int rows =
						camera.getAdjustedRows();
				int bin = camera.getBinning();
				retValue = rows / bin;
			}
		}

		return retValue;
	} // ------------------------------------------------

	/**
	 * Stays null until setUuid is called.
	 */
	public UUID getUuid()
	{
		return uuid;
	}
	
	// ------------------------------------------------
	public FusedImageModel getFusedImageModel()
	{
		return fusedImage;
	}
	
	public void setFusedImageModel(FusedImageModel fMod)
	{
		fusedImage = fMod; 
	}

	/**
	 * Results of hasConsistentChannels.
	 */
	public enum ChannelConsistency {CONSISTENT, INCONSISTENT, MIXED_CONSISTENT};
	
	/**
	 * Checks if the numZ steps from all the wavelengths match. It also handles
	 * the case of having both 3D and 2D wavelengths.
	 * For each 3D wavelength it computes half of the Z steps; all the 3D
	 * wavelengths should have the same number of half Z steps, otherwise
	 * INCONSISTENT is returned. If the channels are consistent but 2D and 3D
	 * wavelengths are mixed, MIXED_CONSISTENT is returned.
	 * @return the consistency of the Z values of the wavelengths
	 */
	public ChannelConsistency hasConsistentChannels(  )
	{

		List<Wavelength> channels = protocol.getWavelengths();

		ChannelConsistency is3D = ChannelConsistency.CONSISTENT;
		if ( channels != null )
		{
			// halfZ2 starting at 1 means no 3D wavelength has been seen yet. Example: step counts
			// 10 and 11 give halves 5 and 5, which is consistent; 10 and 14 give 5 and 7, which is
			// INCONSISTENT. Adding a 1-step wavelength to consistent ones gives MIXED_CONSISTENT.
			// A null list stays CONSISTENT, and protocol must be set.
			int halfZ2 = 1;
			boolean has2D = false;
			boolean has3D = false;
			for ( Wavelength wave : channels )
			{
				int z = wave.getNumZ_steps(true);
				
				if ( z == 1 )
					has2D = true;
				
				if (z > 1)
					has3D = true;

				
				if ( z > 1 )
				{
					if ( halfZ2 != 1 )
					{
						if ( z/2 != halfZ2 )						
						{
							is3D = ChannelConsistency.INCONSISTENT;
							break;
						}
													
					}
					halfZ2 = wave.getNumZ_steps(true)/2;
				}
				
			}
			if (is3D == ChannelConsistency.CONSISTENT)
			{
				if (has2D && has3D)
					is3D = ChannelConsistency.MIXED_CONSISTENT;
			}
		}
		return is3D;
	} // ------------------------------------------------
	
	
	// ------------------------------------------------
	public String findImagingModeByWavelengthIndex( int aIndex )
	{
		// Returns "" for an index outside the list. getImageModeName may still return null, which
		// findGuidByFTZC_IgnoreZIf2D treats like an empty mode. A protocol must be set.
		String retValue = "";

		List<Wavelength> aList = 	
				getProtocol().getWavelengths();

		if ( ( aList != null ) && ( aList.size() > 0 ) && aIndex > -1
				&& aIndex < aList.size() )
		{
			Wavelength aWavelength = aList.get( aIndex );
			retValue = aWavelength.getImageModeName();
		}

		return retValue;

	} // ------------------------------------------------
	

	public int findEmissionFilterByWavelengthIndex( int aIndex )
	{
		// Returns -1 for an index outside the list or a filter wavelength not above 0; the cast
		// truncates, so 525.7 becomes 525.
		int retValue = -1;

		List<Wavelength> aList = 
				getProtocol().getWavelengths();

		if ( ( aList != null ) && ( aList.size() > 0 ) && aIndex > -1
				&& aIndex < aList.size() )
		{
			Wavelength aWavelength = aList.get( aIndex );
			if (aWavelength.getEmFilterWavelength_nm() > 0 )
				try {
					retValue = (int) aWavelength.getEmFilterWavelength_nm();
			    } catch(NumberFormatException e) { 
			        retValue = -2;
			    }			
			
		}
		return retValue;

	} // ------------------------------------------------
		
	public boolean findIfIsSegmentationWave( int aIndex ) 
	{
		// True only when the field count is flexible and the segmentation wave index equals
		// aIndex; any exception along the protocol chain gives false.
		boolean res = false;
		AcquisitionProtocol protocol = getProtocol();
		FieldOffsets fOffsets = null;
		SegmentationParameters segParams = null;
		try 
		{
			fOffsets = protocol.getPlateMap().getAcquisitionMode()
					.getFieldOffsets();
			segParams = protocol.getPlateMap()
					.getSegmentationParameters();
			if ( fOffsets.isFlex_num_fields() ) 
			{
				if ( segParams.getWave_index() == aIndex )
					{
					    res = true;
					}
			
			}
			else 
			{
				res = false;
			}
		}
		catch ( Exception e )
		{
			res = false;
		}
		
		return res;
		
	}
	
	public float findZPixSizeByWavlengthIndex( int aIndex )
	{
		// Returns 1.0 for an index outside the list or a wavelength that is neither 3D nor a
		// projection; otherwise returns that wavelength's Z step in micrometres as a float.
		float retValue = 1.0f;
		
		List<Wavelength> aList = 
				getProtocol().getWavelengths();

		if ( ( aList != null ) && ( aList.size() > 0 ) && aIndex > -1
				&& aIndex < aList.size() )
		{
			Wavelength aWavelength = aList.get( aIndex );
			String mode = findImagingModeByWavelengthIndex( aIndex );
			if (aWavelength.is3DorProjection())
			{
				retValue = (float) aWavelength.getZ_step_um();
			}
		}
		
		return retValue;
		
	} // ------------------------------------------------

	
	public int findLargestMidZOfAllWavelengths()
	{
		// Starting from 0 keeps -1 results out. Example: 3D wavelengths with 5 and 9 steps give
		// middle planes 2 and 4, so the result is 4.
		int retValue = 0;
		List<Wavelength> aList = protocol.getWavelengths();
		
		if ( aList != null )
		{
			for ( int cntr = 0 ; cntr < aList.size() ; ++cntr )
			{
				retValue = Math.max( retValue, findMidZByWavelengthIndex( cntr ));
			}		
		}
			
		return retValue;
	}
	


	
	public int findLargestZOfAllWavelengths()
	{
		// A wavelength the protocol treats as 2D counts as 1 plane, looked up by the wavelength's
		// own index rather than its list position; any other counts its step number.
		int retValue = 0;
		List<Wavelength> aList = protocol.getWavelengths();
		
		if ( aList != null )
		{
			for ( Wavelength wl : aList )
			{
				retValue = Math.max( retValue, protocol.isWavelength2D( wl.getIndex() ) ? 1 : (wl.getNumZ_steps()));
			}		
		}
			
		return retValue;
	}
	
	
	public Image findImage( String well_name, int full_field_id, int time_index, int wave_index, int refl_z_plane )
	{
		// When nothing matches, the GUID is null; findImageByGuid then matches no image and
		// returns null.
		String guid = findGuidByFTZC_IgnoreZIf2D( wave_index, full_field_id, time_index, refl_z_plane, well_name );
		Image img = findImageByGuid( guid );
		return img;
	
	}
	
	// ------------------------------------------------
	
	public int findMidZByWavelengthIndex( int aIndex )
	{
		// Returns -1 when the index is outside the list or the wavelength has no mode name.
		int retValue = -1;

		List<Wavelength> aList = 
				getProtocol().getWavelengths();

		if ( ( aList != null ) && ( aList.size() > 0 ) && aIndex > -1
				&& aIndex < aList.size() )
		{
			Wavelength aWavelength = aList.get( aIndex );
			Integer aNumZ_steps = 
					aWavelength.getNumZ_steps();
			

			String aMode = findImagingModeByWavelengthIndex( aIndex );

			if ( aMode != null && aMode.length() > 0)
			{
				if (aWavelength.is3D())
				{
					if ( aNumZ_steps != null )
					{
						// The 1-based middle position: 5 steps give round(2.5) = 3, 4 steps give
						// 2, and 1 step gives 1; the decrement below turns these into 0-based 2, 1
						// and 0.
						long aZPosition = Math.round(((double)aNumZ_steps)/(double)2 );
						retValue =  (int)aZPosition;
					}
				}
				else
				{
					// A non-3D wavelength with a mode gets position 1, which becomes index 0.
					retValue = 1;
				}
			}

		}
		
		// Convert the 1-based position to a 0-based index
		if ( retValue > -1 && --retValue < 0 )
		{
			// Reached only when the position was 0, as for a 3D wavelength with 0 steps; the
			// result is then -1.
			Debug.debug( "findMidZByWavelengthIndex() this is an exception case that should not have happened for a midZ: " + retValue );
		}

		return retValue;

	} // ------------------------------------------------

	public String findWavelengthLabelByWavelengthIndex( int aIndex )
	{
		// Empty when the index lies outside the wavelength list.
		StringBuffer retValue = new StringBuffer();

		retValue.append( _getChannelLabel( getProtocol(), aIndex ) );

		return retValue.toString();

	} // ------------------------------------------------
	
	// ------------------------------------------------
	public double getRelativeTimeStamp_sec( Image aImage )
	{
		// Seconds since the first entry of getSortedImages. The result is negative when aImage
		// comes earlier than that entry, and Double.MAX_VALUE when there are no images.
		Double retValue = Double.MAX_VALUE;

		if ( ( imagesElement != null ) && ( imagesElement.getImageSet() != null ) )
		{
			List<Image> imgList = 
					imagesElement.getSortedImages();

			if ( imgList.size() > 0 )
			{
				Image firstSortedImage = imgList.get( 0 );
				retValue =
						aImage.getTimestamp_sec() - firstSortedImage.getTimestamp_sec();
			}
		}

		return retValue.doubleValue();

	} // ------------------------------------------------

	public void setUuid( final UUID uuid )
	{
		this.uuid = uuid;
	};
	
} // END class
