package com.api.applications.boxer.managers;

import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.config.PreferenceConfigInfo;
import com.api.applications.boxer.data.imagestack.AcquisitionSessionManager;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.data.imagestack.MergeFile;
import com.api.applications.boxer.data.imagestack.PerformanceEvent;
import com.api.applications.boxer.data.imagestack.TiffNamer;
import com.api.applications.boxer.data.protocoldesign.AcqWave;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.Event;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wave;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.framework.util.Debug;
import com.api.framework.util.SortableVector;
import com.api.scripting.IJyTimeSchedule;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * This class provides the functionality needed to combine TIFF files and their 
 * associated protocols into a single image stack.
 */
public class MergeImageStacksManager {

	////////////////////////////////////////////////////////////////////////
	//
	// DATA MEMBERS
	//
	////////////////////////////////////////////////////////////////////////
	
	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	public static final String STATUS_PROPERTY = "status";
	
	/**
	 * Matches the default naming style, e.g. "...time 3 - 1500 ms" captures 1500 as group 1; the
	 * leading ".*" lets find() match anywhere in the file name.
	 */
	private Pattern 			m_PatternDefault 	= Pattern.compile(".*time \\d+ - (\\d+) ms");
	/**
	 * Matches the alphanumeric naming style, e.g. "...time_3_1500_ms" captures 1500; it is tried
	 * before the default pattern in _renameTimePointFile.
	 */
	private Pattern 			m_PatternAlphnum 	= Pattern.compile(".*time_\\d+_(\\d+)_ms");

	////////////////////////////////////////////////////////////////////////
	//
	// PUBLIC METHODS
	//
	////////////////////////////////////////////////////////////////////////
	
	/** 
	 * Add the specified listener to the listeners list.
	 * Listeners will be used to display the current status during the merge.
	 * Listeners will received property change events named "status".
	 * 
	 * @param listener - the observer to add
	 */
	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		pcs.addPropertyChangeListener( listener );
	}

	/**
	 * Check the merge compatibility of the specified image stacks
	 * and calculate the T0 value of each image stack.
	 * 
	 * @param files - an Enumeration containing the input files (image stacks)
	 * @param stacks - a List that will be populated with the compatible
	 *                 ImageStacks.  If any image stacks are not merge compatible, this
	 *                 List will be cleared.
	 * @param t0Map - a Map that will be populated with the total time offset of each image stack in milliseconds
	 * @return String containing the error message, if any.
	 */
	public String checkCompatibility( Enumeration<File> files,
										  List<ImageStack> stacks,
										  Map<ImageStack, Long> t0Map )
	{
		// The files must hold at least one element: the first nextElement() throws on an empty
		// Enumeration, which the generic catch turns into an error message with stacks cleared.
		File 				file = null;
		ImageStack 			imStack0 = null;
		ImageStack 			imStack1 = null;
		String 				error = null;

		try
		{
			file = files.nextElement();
			pcs.firePropertyChange( STATUS_PROPERTY, null, "Loading " + file.getName() + "..." );
			// Stacks are loaded one at a time through shared ImageStackConfig state, so each
			// getOpenedImageStack() call must come straight after its own loadFile().
			ImageStackConfig.loadFile( file, true );
			imStack0 = ImageStackConfig.getOpenedImageStack();
			pcs.firePropertyChange( STATUS_PROPERTY, null, "Loading " + file.getName() + "...Done" );
							
			// Perform a series of validations
			if ( imStack0 == null )
			{
				error = "<HTML>Image Stack " + file.getName() + " could not be loaded.";
			}
			else if ((imStack0.getMergeHistory() != null) &&
					 (!imStack0.getMergeHistory().getMergedFiles().isEmpty()))
			{
				error = "<HTML>Image Stack " + imStack0.getProtocol().getNameP() + " is " +
						"the result of a previous merge." +
						"<BR>You cannot merge previously merged image stacks.";
			}
			else if (	((imStack0.getProtocol() == null) ||
						 (imStack0.getProtocol().getPlateMap() == null)) )
			{
				error = "<HTML>Image Stack " + file.getName() + " protocol is invalid.";
			}
			else
			{
				// The first stack is the reference that every later stack is checked against for
				// protocol and time mode compatibility.
				stacks.add(imStack0);
				t0Map.put( imStack0, _getTimeT0( imStack0 ) );
				// An empty mode means the time series is disabled; such stacks match any mode and
				// are turned into time series later, in merge().
				String timeMode0 = (imStack0.getProtocol().getPlateMap().getTimeSchedule().isEnabled() ? imStack0.getProtocol().getPlateMap().getTimeSchedule().getModeName() : "");

				while ( files.hasMoreElements() )
				{
					file = files.nextElement();
					pcs.firePropertyChange( STATUS_PROPERTY, null, "Loading " + file.getName() + "..." );
					ImageStackConfig.loadFile( file, true );
					imStack1 = ImageStackConfig.getOpenedImageStack();
					pcs.firePropertyChange( STATUS_PROPERTY, null, "Loading " + file.getName() + "...Done" );
					
					// Unlike the first stack, later stacks get no null check on the loaded stack
					// or its merge history, so a load failure here reaches the generic catch.
					if (!imStack1.getMergeHistory().getMergedFiles().isEmpty())
					{
						error = "<HTML>Image Stack " + imStack1.getProtocol().getNameP() + " is " +
								"the result of a previous merge." +
								"<BR>You cannot merge previously merged image stacks.";
						// Unlike the other failures, this break leaves the stacks gathered so far
						// in the list; callers should test the returned error and not rely on the
						// list being empty.
						break;
					}

					if (!imStack0.getProtocol().isMergeCompatible( imStack1.getProtocol() ))
					{
						stacks.clear();
						error = "<HTML>The files are not merge compatible. <BR><BR>" +
								"To be successfully merged, Image Stacks must have identical" +
								"<BR>protocols (except for Time Point settings)." +
								"<BR><BR>Image Stack " + imStack1.getFile().getName() + " is not " +
								"compatible with " + imStack0.getFile().getName();
						break;
					}

					String timeMode1 = (imStack1.getProtocol().getPlateMap().getTimeSchedule().isEnabled() ? imStack1.getProtocol().getPlateMap().getTimeSchedule().getModeName() : "");
					if ( (timeMode0.isEmpty() == false) &&
						 (timeMode1.isEmpty() == false) &&
						 (timeMode0.equals(timeMode1) == false) )
					{
						stacks.clear();
						error = "<HTML>The time series modes are not merge compatible. <BR><BR>" +
								"To be successfully merged, Image Stacks with enabled " +
								"Time Series must have identical Time Series modes." +
								"<BR><BR>Time Mode " + timeMode0 + " is not compatible with " +
								timeMode1;
						break;
					}
					// The first enabled mode becomes the reference, so a later enabled stack must
					// match it even when the first stack had no time series.
					if ( (timeMode0.isEmpty() == true) && (timeMode1.isEmpty() == false) )
					{
						timeMode0 = timeMode1;
					}
					
					stacks.add(imStack1);
					t0Map.put( imStack1, _getTimeT0( imStack1 ) );
				}
				
				// Sorting by T0 puts the earliest acquisition first; merge() relies on this order
				// because stacks.get(0) becomes the merged stack and the base of every time
				// offset.
				stacks.sort( new _ImageStackComparator( t0Map ) );
			}
		}
		catch( Exception e )
		{
			stacks.clear();
			error = "<HTML>Error encountered while loading the protocols:<BR>" + e.getMessage();
			Debug.warn( "MergeImageStacks: error loading protocols", e );
		}
		catch( OutOfMemoryError e )
		{
			stacks.clear();
			error = "<HTML>Out of Memory." +
					"<BR><BR>There are too many selected image stacks" +
					"<BR>(or the image stacks are too large) to successfully merge.";
		}

		return error;
	}
	
	/** 
	 * Merge the specified image stacks into a single image stack located
	 * in the specified directory.
	 * 
	 * @param stacks - a List containing the compatible ImageStacks
	 * @param t0Map - a Map containing the total time offset in milliseconds of each image stack
	 * @param outputDir - the path to the directory that will contain the merged files
	 * @return String containing the error message, if any.
	 */
	public String merge( List<ImageStack> stacks, Map<ImageStack, Long> t0Map, String outputDir )
	{
		String 					error = null;

		try
		{
			// The result of this call is discarded; the naming style of each file is instead
			// detected from its name in _renameTimePointFile.
			BoxerConfigEngine.getSharedInstance().getPreferenceConfigInfo().getUserFileNamingConvention();

			
			////////
			
			// Ensure the output directory exists
			File outDir = new File( outputDir );
			if ( outDir.exists() == false )
			{
				// The return value of mkdirs() is ignored; if the directory cannot be created, the
				// Files.copy calls below throw and the merge reports an error.
				outDir.mkdirs();
			}
			Path outPath = Paths.get( outDir.getAbsolutePath() );

			// Merge the individual ImageStack protocols
			ImageStack mergedStack = stacks.get( 0 );
			TimeSchedule mergedTimeSchedule = mergedStack.getProtocol().getPlateMap().getTimeSchedule();
			
			////////

			// Collect the image stacks with disabled time series; they are turned into time series
			// using the mode of the first stack that has one enabled (or the first scan mode if none has).
			Set<ImageStack> nonTimeStacks = new HashSet<ImageStack>();
			for( ImageStack ims : stacks )
			{
				if( ims.getProtocol().getPlateMap().getTimeSchedule().isEnabled() == false )
				{
					nonTimeStacks.add( ims );
				}
			}
			
			// Used only when no stack has an enabled time series; every stack then gets the first
			// scan mode.
			String precedentMode = IJyTimeSchedule.TIME_SERIES_SCAN_MODES[0];
			for( ImageStack ims : stacks )
			{
				if( nonTimeStacks.contains( ims ) == true )
				{
					// doesn't count
					continue;
				}
				// found one that counts. It must be identical with all other ims that actually have enabled time series, so we take it.
				precedentMode = ims.getProtocol().getPlateMap().getTimeSchedule().getModeName();
				break;
			}
			
			// process disabled time series stacks:
			for( ImageStack ims : stacks )
			{
				if( nonTimeStacks.contains( ims ) == false )
				{
					// this is not a time series stack in disguise. OK
					continue;
				}
				// otherwise, give it a time series with a single time point
				TimeSchedule sched = ims.getProtocol().getPlateMap().getTimeSchedule();
				sched.setEnabled( true );
				sched.setWaves( _newWaves( ims.getProtocol().getWavelengths() ) );
				// A stack without a time series gets a single time point at 0 ms with one channel
				// per wavelength, so its images can become time index 0 of the merge.
				sched.getTimes().setTimes( _newTimePoint( ims.getProtocol(), ims.getProtocol().getWavelengths().size() ) );
				sched.setModeName( precedentMode );
			}
				
			pcs.firePropertyChange( 
				STATUS_PROPERTY, null, "Copying .tif files from " + mergedStack.getFile().
					getName() );
			
			Path srcPath = Paths.get( mergedStack.getFile().getParentFile().getAbsolutePath() );
			for( Image image : mergedStack.getImagesElement().getImageSet() )
			{
				String oldFileName = image.getFilename();
				String newFileName = image.getFilename();
				// Only the first stack needs renaming here, because its images keep their time
				// indices; later stacks are renamed in the loop below with shifted indices.
				if( nonTimeStacks.contains( mergedStack ) == true )
				{
					// process this imagestack's files to be timestampted as well, at least in their names. They must
					// be renamed to 0th timepoints.
					image.setTimeIndex( 0 );
					String timeName = _renameTimePointFile( image, mergedTimeSchedule, 0 );
					// A name that already has a time part has it replaced; otherwise the time part
					// is inserted before the closing ") .tif". In that pattern the "." matches any
					// character, not only a literal dot.
					if( newFileName.contains( "time" ) && newFileName.contains( "ms" ) )
					{
						newFileName = newFileName.replaceAll( "time.*ms", timeName );
					}
					else
					{
						newFileName = newFileName.replaceAll( "\\).tif", " " + timeName + "\\).tif" );
					}
					image.setFilename( newFileName );
				}
				pcs.firePropertyChange( 
					STATUS_PROPERTY, null, "Merging: " + image.getFilename() + "->" + newFileName );
				Path srcFile = srcPath.resolve( oldFileName );
				if( Files.exists( srcFile ) )
				{
					Path destFile = outPath.resolve( newFileName );
					// Files.copy without options throws FileAlreadyExistsException if the target
					// exists, so merging into a directory that holds earlier output fails and is
					// reported with a specific message.
					Files.copy( srcFile, destFile );
				}
				else
				{
					Debug.warn( "Merge skipped. File does not exist: " + oldFileName );
				}
			}
			
			////////
			
			// update first imagestack with newfileDir and initialise with new values
			MergeFile mergeFile = new MergeFile(
				mergedStack.getFile().getAbsolutePath(),
 				mergedStack.getCreation().getDate(),
				mergedStack.getCreation().getTime(),
				mergedStack.getUuid() );
			
			// The merge history records each source file with its original path, creation and
			// UUID; this must run before the creation and UUID are reset below.
			mergedStack.getMergeHistory().getMergedFiles().add( mergeFile );
			
			AcquisitionSessionManager.initializeApplicationTag( mergedStack );
			AcquisitionSessionManager.initializeSystem( mergedStack );
			AcquisitionSessionManager.initializeCreation( mergedStack, new Date() );
			// The merged stack gets a new identity so it is not confused with the first source
			// stack, whose old UUID is kept only in the merge history.
			mergedStack.setUuid( UUID.randomUUID() );
			
			mergedStack.getImagesElement().setPath( outPath.toString() );
			mergedStack.setFile( outPath.resolve( mergedStack.getFile().getName() ).toFile() );
			LinkedHashSet<Image> images = mergedStack.getImagesElement().getImageSet();

			for( int i = 1; i < stacks.size(); i++ )
			{
				// Read before this stack's time points are appended, so its image time indices
				// shift past every point already merged; e.g. 5 existing points turn its index 0
				// into index 5.
				int startTimeIndex = mergedTimeSchedule.getTimes().getTimePoints().length;
				ImageStack stack = stacks.get( i );
				
				pcs.firePropertyChange( 
					STATUS_PROPERTY, null, "Merging time schedules for " + stack.getFile().
						getName() );

				MergeFile mergedFile = new MergeFile(
					stack.getFile().getAbsolutePath(),
					stack.getCreation().getDate(),
					stack.getCreation().getTime(),
					stack.getUuid() );
					
				mergedStack.getMergeHistory().getMergedFiles().add( mergedFile );
				
				
				TimeSchedule sched = stack.getProtocol().getPlateMap().getTimeSchedule();
				// The offset is relative to the earliest stack's T0; e.g. T0 values of 1000000 and
				// 1060000 ms shift this stack's planned times by 60000 ms. The map must hold an
				// entry for every stack, or the unboxing throws.
				long timeOffset_ms = t0Map.get( stack ) - t0Map.get( mergedStack );

				TimePoint[] timePoints = sched.getTimes().getTimePoints();
				for( TimePoint timePoint : timePoints )
				{
					// Clones are appended so the source schedule keeps its own indices and times.
					TimePoint timePointClone = (TimePoint) timePoint.clone();
					timePointClone.setIndex( mergedTimeSchedule.getTimes().getNumberOfTimePoints() );
					timePointClone.setPlannedAcqTime_ms( timeOffset_ms + timePointClone.getPlannedAcqTime_ms() );
					mergedTimeSchedule.getTimes().addTimePoint( timePointClone );
				}
				
				////////
				
				srcPath = Paths.get( stack.getFile().getParentFile().getAbsolutePath() );
				for( Image image : stack.getImagesElement().getImageSet() )
				{
					// adjust image time indices
					int newTimeIndex = image.getTimeIndex() + startTimeIndex;
					image.setTimeIndex( newTimeIndex );
					
					String timeName = _renameTimePointFile( image, mergedTimeSchedule, timeOffset_ms );

					String oldFileName = image.getFilename();
					String newFileName;
					if( oldFileName.contains( "time" ) && oldFileName.contains( "ms" ) )
					{
						newFileName = oldFileName.replaceAll( "time.*ms", timeName );
					}
					else
					{
						newFileName = oldFileName.replaceAll( "\\).tif", " " + timeName + "\\).tif" );
					}
					
					pcs.firePropertyChange( 
						STATUS_PROPERTY, null, "Merging: " + image.getFilename() + "->" + newFileName );
					// The source is resolved by the old name; the file name is only updated after
					// the copy.
					Path srcFile = srcPath.resolve( image.getFilename() );
					if( Files.exists( srcFile ) )
					{
						Path destFile = outPath.resolve( newFileName );
						Files.copy( srcFile, destFile );
					}
					else
					{
						Debug.warn( "Merge skipped. File does not exist: " + image.getFilename() );
					}
					
					image.setFilename( newFileName );
					
					images.add( image );
				}
				
				// Copy performance events from subsequent ImageStacks (except for plate events)
				for( Map.Entry<String, PerformanceEvent> entry : stack.getPerformanceEvents().entrySet() )
				{
					// Skip "PLATE_" events, except "_FINISHED" ones from the last file
					if( ( entry.getKey().contains( "PLATE_" ) == false ) || ( ( i == stacks.size() - 1 ) && ( entry.getKey().contains( "_FINISHED" ) == true ) ) )
					{
						mergedStack.getPerformanceEvents().put( entry.getKey(), entry.getValue() );
					}
				}
				
			}
			
			// Save the merged ImageStack protocol
			pcs.firePropertyChange( STATUS_PROPERTY, null, "Writing new .xdce file..." );
			// Nothing is written if an earlier step throws, but files already copied stay in the
			// output directory.
			ImageStackConfig.writeFile( mergedStack, "" );
			pcs.firePropertyChange( STATUS_PROPERTY, null, "Writing new .xdce file...Done" );
		}
		catch ( FileAlreadyExistsException e ) 
		{
			e.printStackTrace();
			error = "<HTML>File already exists: " + e.getMessage() + "<BR>Try selecting a different output directory.";
		}
		catch ( Exception e ) 
		{
			e.printStackTrace();
			error = "<HTML>" + e.getMessage() + "<BR><BR><small>" + e.getClass().getName();
		}
		finally 
		{
			if ( error == null )
				pcs.firePropertyChange( STATUS_PROPERTY, null, "Merge Complete" );
			else
				pcs.firePropertyChange( STATUS_PROPERTY, null, "Merge Failed" );
		}

		return error;
	}

	/** 
	 * Remove the specified listener from the listeners list.
	 * 
	 * @param listener - the observer to remove
	 */
	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		pcs.removePropertyChangeListener( listener );
	}

	////////////////////////////////////////////////////////////////////////
	//
	// PRIVATE METHODS
	//
	////////////////////////////////////////////////////////////////////////
	
	/** 
	 * Get the absolute system time (in milliseconds) of time = 0.
	 * 
	 * @param imStack - an ImageStack
	 * @return the absolute time of t = 0 for the specified image stack
	 */
	private long _getTimeT0( ImageStack imStack )
	{
		long t0 = 0;

		// Sort the images before the first one is picked below
		imStack.getImagesElement().sortImages();

		// The recorded time series start takes priority; otherwise the first image's timestamp, in
		// seconds, is converted to ms and corrected by the time zone offset. E.g. 12.5 s and a
		// 3600000 ms offset give 12500 - 3600000.
		if ( imStack.getPerformanceEvents().get( PerformanceEvent.PLATE_SCAN_TIME_SERIES_T0 ) != null )
		{
			t0 = ( imStack.getPerformanceEvents().get( PerformanceEvent.PLATE_SCAN_TIME_SERIES_T0 ) ).m_Time;
		}
		else
		{
			// Relies on sortImages() above so that the first image is the earliest; a stack with
			// no images throws here.
			Image image = imStack.getImagesElement().getImageSet().iterator().next();
			t0 = Math.round( image.getTimestamp_sec() * 1000.0 ) -
				 imStack.getCreation().getTimeZoneOffset_ms();
		}

		return t0;
	}
	
	/** 
	 * Build the time point part of an image file name ("time N - T ms"),
	 * shifted by the specified offset and in the naming convention the file already uses.
	 */
	private String _renameTimePointFile( Image image, TimeSchedule sched, long timeOffset_ms )
	{
		// we have to play the renaming trick again here
		long timePoint_ms = timeOffset_ms; // for pure nonburstmode things
		PreferenceConfigInfo.FileNamingConvention convention = PreferenceConfigInfo.FileNamingConvention.SORTING_FRIENDLY; // guess what it is, because we actually find out below
		// is a little time stamp involved?
		Matcher matcherDefault = m_PatternDefault.matcher( image.getFilename() );
		Matcher matcherAlphum = m_PatternAlphnum.matcher( image.getFilename() );
		// The alphanumeric pattern is tried first; a name that matches it is rewritten in the
		// alphanumeric style.
		if ( matcherAlphum.find() )
		{
			timePoint_ms = Long.parseLong( matcherAlphum.group( 1 ) ) + timeOffset_ms;
			convention = PreferenceConfigInfo.FileNamingConvention.ALPHANUM;
		}
		else if ( matcherDefault.find() )
		{
			timePoint_ms = Long.parseLong( matcherDefault.group( 1 ) ) + timeOffset_ms;
		}
		
		// what would have been regenerated when saving into one image stack? Reproduce here.
		int numDigits 	= TiffNamer._getNumDigits( sched.getTimes().getNumberOfTimePoints() );
		String template = String.format( "time %%0%dd - %%d ms", numDigits );
		
		boolean isBurstMode = sched.isBurstMode();
		long timeStamp_ms = timePoint_ms;
		if( isBurstMode == true )
		{
			// In burst mode the name shows the 1-based time index in place of milliseconds.
			timeStamp_ms = image.getTimeIndex() + 1;
		}
		
		String newTimeSuffix = String.format( template, image.getTimeIndex() + 1, timeStamp_ms );
		
		if ( convention == PreferenceConfigInfo.FileNamingConvention.ALPHANUM )
		{
			newTimeSuffix = TiffNamer.alphaize( newTimeSuffix );
		}
		
		return newTimeSuffix;
	}

	/** 
	 * Create a new array of Wave (Plate Exposure Times) from
	 * the specified List of Wavelengths.
	 * 
	 * @param wavelengths - a List of Wavelengths to copy
	 * @return a new array of Waves
	 */
	private Wave[] _newWaves( List<Wavelength> wavelengths )
	{
		// A Set holds the waves, so the array order is not guaranteed to follow wavelength order;
		// the waves carry 1-based indices matching the AcqWaves built in _newTimePoint.
		Set<Wave> 	waves = new HashSet<Wave>(1);

		for ( int i = 0; i < wavelengths.size(); i++ )
		{
			waves.add( new Wave( wavelengths.get( i ).getProtocolMemberOwner(),
								 i + 1,
								 wavelengths.get( i ).getExFilterName(),
								 wavelengths.get( i ).getEmFilterName() ) );
		}
		return waves.toArray( new Wave[0] );
	}

	/** 
	 * Create a single new TimePoint.  Each TimePoint consists of a
	 * single Event.  Each Event consists of one or more channels.
	 * Each channel contains an index, exposure, and display color.
	 * 
	 * @param protocol - the protocol
	 * @param nWaves - the number of waves needed to support the specified
	 *                 Waves.  For each wave we will add one channel.
	 * @return a SortableVector of one new TimePoint
	 */
	private SortableVector<TimePoint> _newTimePoint( AcquisitionProtocol protocol,
													 int 				 nWaves )
	{
		TimePoint point = new TimePoint(protocol, 0, 0);
		Event event = new Event(protocol);

		List<AcqWave> acqWaves = new ArrayList<AcqWave>();
		AcqWave acqWave = null;
		for ( int i = 0; i < nWaves; i++ )
		{
			acqWave = new AcqWave(protocol, i + 1);
			acqWaves.add( acqWave );
		}

		event.setAcqWaves( acqWaves.toArray( new AcqWave[0] ) );

		point.setEvents( event );
		point.setSelected( true );

		SortableVector<TimePoint> timePoints = new SortableVector<TimePoint>();
		timePoints.setObjectType(point);
		timePoints.add(point);

		return timePoints;
	}

	private class _ImageStackComparator implements Comparator<ImageStack>
	{
		private Map<ImageStack, Long> m_T0Map;
		
		public _ImageStackComparator( Map<ImageStack, Long> t0Map )
		{
			m_T0Map = t0Map;
		}
		
		@Override
		public int compare( ImageStack imStack1, ImageStack imStack2 )
		{			
			// Unboxing throws if a stack has no entry in the T0 map.
			return Long.compare( m_T0Map.get( imStack1 ), m_T0Map.get( imStack2 ) );
		}
		
	};

}

///////////////////////////////// END OF FILE /////////////////////////////////
