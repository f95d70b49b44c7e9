package com.api.image.formats.tiff;

import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.image.formats.TiffImage;
import com.api.image.formats.codecs.IDecoder;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Finds out whether an opened TIFF is one file of a set whose channel, z-section and time point
 * are coded in the file names. It then builds a table from (z, t, channel) to the full path. State
 * is rebuilt on each call to determineMultifile.
 */
public class MultiFileTiff
{
	/** Supported multi-file naming format bit mask */
	public static long NO_MULTIFILE_FORMATS			= 0;
	/** Supported multi-file naming format bit mask */
	public static long ALL_MULTIFILE_FORMATS		= 0xFFFFFFFFFFFFFFFFl;
	/** Supported multi-file naming format bit mask */
	public static long DV_MULTIFILE_FORMATS			= 0x01;
	/** Supported multi-file naming format bit mask */
	public static long Z_NUMERIC_MULTIFILE_FORMATS	= 0x02;
	/** Supported multi-file naming format bit mask */
	public static long LEICA_MULTIFILE_FORMATS 		= 0x04;
	/** Supported multi-file naming format bit mask */
	public static long MDGEL_MULTIFILE_FORMATS		= 0x08;
	/** Supported multi-file naming format bit mask */
	public static long METAMORPH_MULTIFILE_FORMATS	= 0x10;
	/** Supported multi-file naming format bit mask */
	public static long ZEISS_MULTIFILE_FORMATS	= 0x20;
	/** Supported multi-file naming format bit mask */
	public static long CELLOMICS_MULTIFILE_FORMATS	= 0x40;
	public static long INCELL_MULTIFILE_FORMATS	= 0x100;
	
	/** Character associated with time dimension index */
	private static final char TIME_INDEX = 't';
	/** Character associated with z-section dimension index */
	private static final char ZSECTION_INDEX = 'z';
	/** Character associated with channel dimension index */
	private static final char CHANNEL_INDEX = 'w';

	private static long s_DefaultSupportedMultifileFormats = ALL_MULTIFILE_FORMATS;
	private boolean m_MultiFile = false;
	/**
	 * The filename component for Z, in order from lowest to highest.
	 */
	private final Vector<String> m_ZFilenamePart = new Vector<String>();
	private final Vector<String> m_WFilenamePart = new Vector<String>();
	private final Vector<String> m_TFilenamePart = new Vector<String>();

	private String	m_MultifilePath = null;
	private int	m_CurrentChannel = 0;
	private int	m_CurrentZSection = 0;
	private int	m_CurrentTimePoint = 0;
	private int	m_NumChannels = 0;
	private int	m_NumZSections = 0;
	private int	m_NumTimePoints = 0;
	private int	m_NumFilenameParts = 0;
	private String m_TimeComponentStr = null;
	private String m_ZSectionComponentStr = null;
	private String m_ChannelComponentStr = null;
	private final char[] m_FilenamePartOrdering = new char[3];
	private String m_MultifileBase = null;
	private String m_DisplayedImagePath = null;
	private String m_ReferenceName = null;
	private long m_SupportedMultiFileFormats;

	private TreeSet<String>	m_ZSet = new TreeSet<String>();
	private TreeSet<String>	m_WSet = new TreeSet<String>();
	private TreeSet<String>	m_TSet = new TreeSet<String>();
	/**
	 * Maps the three-dimensional z,t,w index into the filename.
	 */
	private String[][][] m_FilenameLUT = null;
	/** Name associated with each channel index */
	private String [] m_ChannelName = null;
	
	/**
	 * Construct a new MultiFileTiff instance.
	 */
	public MultiFileTiff()
	{
		// The static default is copied when the instance is built. Changing the default later does
		// not affect existing instances.
		m_SupportedMultiFileFormats = s_DefaultSupportedMultifileFormats;
	}
	/**
	 * Returns true if this file contains multiple images, with pixel data in
	 * additional files.
	 * @return boolean True if this file refers to multiple files in a set.
	 */
	public boolean isMultiFile()
	{
		return m_MultiFile;
	}
	/**
	 * Sets the default bit-mask of multi-file formats used by new instances.
	 * @param supportedMultiFiles
	 */
	public static void setDefaultSupportedMultiFileFormats(long supportedMultiFiles)
	{
		s_DefaultSupportedMultifileFormats = supportedMultiFiles;
	}
	/**
	 * Sets the bit-mask of multi-file formats to support when determining if a
	 * multi-file has been passed to this class. See "MultiFileTiff.<*>_MULTIFILE_FORMATS" definitions.
	 * 
	 * @param supportedMultiFiles
	 */
	public void setSupportedMultiFileFormats(long supportedMultiFiles)
	{
		m_SupportedMultiFileFormats = supportedMultiFiles;
	}
	/**
	 * Adds the multi-file formats "passed-in information" to the current bit mask
	 * of multi-file formats to support.
	 * @param supportedMultiFiles
	 */
	public void addSupportedMultiFormats(long supportedMultiFiles)
	{
		m_SupportedMultiFileFormats = m_SupportedMultiFileFormats | supportedMultiFiles;
	}
	/**
	 * Get the number of bytes of the entire image set.
	 * @return long
	 */
	public long getImageSetByteSize()
	{
		long size = 0;
		int z, t, c;

		for (z=0; z<m_NumZSections; z++)
			for (t=0; t<m_NumTimePoints; t++)
				for (c=0; c<m_NumChannels; c++)
					size += (new File(getSectionFilename(c, z, t))).length();

		return size;
	}
	/**
	 * Determine if the image is actually a multifile set, and the appropriate structure of the file.
	 * @param path
	 * @return boolean True if multifile, false otherwise.
	 */
	public boolean determineMultifile(String path)
	{
		boolean multifileDetermined = false;

		// Each format check tests its own bit in the mask. ALL_MULTIFILE_FORMATS sets every bit,
		// and NO_MULTIFILE_FORMATS turns every check off.
		if ((m_SupportedMultiFileFormats & MDGEL_MULTIFILE_FORMATS) > 0)
		{
			MDGelImageDirectory dir = new MDGelImageDirectory(path);
			if (dir.hasValidDirectory())
			{
				File f = new File(path);

				m_MultiFile = true;
				// The MDGel layout takes channel files from the directory listing, so the
				// name-part ordering is not used.
				m_NumFilenameParts = 0;		// This has no numbering parts.
				m_NumZSections = 1;
				m_NumTimePoints = 1;
				m_NumChannels = dir.getNumberChannels();
				m_ChannelName = new String[m_NumChannels];
	
				m_MultifilePath = f.getParent();
				m_DisplayedImagePath = new String(m_MultifilePath);
				m_ReferenceName = new String(m_DisplayedImagePath + "*");
				// Populate the filename table.
				m_FilenameLUT = new String[m_NumZSections][m_NumTimePoints][m_NumChannels];
				for (int c=0; c<m_NumChannels; c++)
				{
					String s = dir.getChannelFileName(c);
					m_FilenameLUT[0][0][c] = m_MultifilePath + File.separator + s;
					// Text from the last space up to the last dot becomes the channel name,
					// including the leading space. A name with no space gets its 1-based channel
					// number instead.
					int index = s.lastIndexOf(" ");	// There may be some other names in the file minus the filename.
					if (index != -1)
					{
						int lastIndex = s.lastIndexOf(".");
						m_ChannelName[c] = s.substring(index, lastIndex);
					} else
						m_ChannelName[c] = String.valueOf(c + 1);
				}
				// Now we need to present the channel that was actually selected by the user...
				m_CurrentChannel = dir.getChannelFromName(f.getName());

				multifileDetermined = true;
			}
		}
		// Handle all other multifiles.
		if (!multifileDetermined)
			multifileDetermined = _determineMultifile(path);

		return multifileDetermined;
	}
	/**
	 * Determine if the image is actually a multifile set, and the appropriate structure of the file.
	 * @param path
	 * @return boolean True if multifile, false otherwise.
	 */
	private boolean _determineMultifile(String path)
	{
		// Resets the flag and parts count so a failed detection reports a single file.
		boolean multifileDetermined = true;
		m_MultiFile = false;
		m_NumFilenameParts = 0;
		m_CurrentChannel = 0;

		// Splits the path into directory and name. Every parser searches the directory stored
		// here.
		int index = path.lastIndexOf(File.separator);
		m_MultifilePath = path.substring(0, index);
		String fname = path.substring(index + 1);

		int leicaMaxMatches = 0;
		int metamorphMaxMatches = 0;
		int dvMaxMatches = 0;
	
		if (multifileDetermined)
		{
			if ((m_SupportedMultiFileFormats & LEICA_MULTIFILE_FORMATS) > 0)
			{
				leicaMaxMatches = _parseLeicaMultifile(path, fname);
				if (leicaMaxMatches > 1)
					m_MultiFile = true;
			}

			if ((m_SupportedMultiFileFormats & METAMORPH_MULTIFILE_FORMATS) > 0)
			{
				metamorphMaxMatches = _parseMetamorphMultifile(path, fname);
				if (metamorphMaxMatches > 1)
					m_MultiFile = true;
			}	// Metamorph and DV share tokens; only one of them is parsed.
			else if ((m_SupportedMultiFileFormats & DV_MULTIFILE_FORMATS) > 0)
			{
				dvMaxMatches = _parseDVMultifile(path, fname);
				if (dvMaxMatches > 1)
					m_MultiFile = true;
			}
			// Each parser overwrites the same fields, so whichever parser ran last owns the state.
			// Re-running the format with the most matches makes its values the ones kept. If DV
			// has the most, its values are already current, because DV only runs when Metamorph
			// does not.
			if (m_MultiFile)
			{	// Re-parse the format with the most matches so its values are the ones kept.
				if (leicaMaxMatches > metamorphMaxMatches)
				{
					if (leicaMaxMatches > dvMaxMatches)
						leicaMaxMatches = _parseLeicaMultifile(path, fname);
				} else
				{
					if (metamorphMaxMatches > dvMaxMatches)
						metamorphMaxMatches = _parseMetamorphMultifile(path, fname);
				}
			}
			// The formats below are tried only if none of the earlier ones found a set. The first
			// one with more than one match wins.
			if (!m_MultiFile)
			{
				if ((m_SupportedMultiFileFormats & ZEISS_MULTIFILE_FORMATS) > 0)
				{
					int numzeissmatches = _parseZeissMultifile(path, fname);
					if (numzeissmatches > 1)
						m_MultiFile = true;
				}
			}
			if (!m_MultiFile)
			{
				if ((m_SupportedMultiFileFormats & METAMORPH_MULTIFILE_FORMATS) > 0)
				{
					int nummetamorphmatches = _parseMetamorphMultifile(path, fname);
					if (nummetamorphmatches > 1)
						m_MultiFile = true;
				}
			}
			if (!m_MultiFile)
			{
				if ((m_SupportedMultiFileFormats & CELLOMICS_MULTIFILE_FORMATS) > 0)
				{
					int numcellomicsmatches = _parseCellomicsMultifile(path, fname);
					if (numcellomicsmatches > 1)
						m_MultiFile = true;
				}
			}
			if (!m_MultiFile)
			{
				if ((m_SupportedMultiFileFormats & INCELL_MULTIFILE_FORMATS) > 0)
				{
					int numInCellMatches = _parseIncellMultifile(path, fname);
					if (numInCellMatches > 1)
						m_MultiFile = true;
				}
			}
			if (!m_MultiFile)
			{
				// The generic trailing-number format is tried last, because almost any name ending
				// in digits matches it.
				if ((m_SupportedMultiFileFormats & Z_NUMERIC_MULTIFILE_FORMATS) > 0)
				{
					int numgenericmatches = _parseGenericMultifile(path, fname);
					if (numgenericmatches > 1)
						m_MultiFile = true;
				}
			}
		}
		return m_MultiFile;
	}
	/**
	 * Parse the filename to determine if the file is a multifile, and if
	 * so, determine its file structure.
	 * @param fname
	 * @return int The number of matching files following the
	 *         DeltaVision method of naming.
	 */
	private int _parseDVMultifile(String path, String fname)
	{
		int maxMatches = 0;
		String cNumstr=null, tNumstr=null, zNumstr=null;
		// DV tokens are matched case-insensitively.
		String cToken="_w", tToken="_t", zToken="_z";
		String cString=null, tString=null, zString=null;

		int cIndex = _findFilenamePatternIndex(fname, cToken, false);
		if (cIndex>=0)
		{
			cString = fname.substring(cIndex, cIndex + cToken.length());
			cNumstr = _findFilenamePatternValue(fname, cString, cIndex);
		}
		int tIndex = _findFilenamePatternIndex(fname, tToken, false);
		if (tIndex>=0)
		{
			tString = fname.substring(tIndex, tIndex + tToken.length());
			tNumstr = _findFilenamePatternValue(fname, tString, tIndex);
		}
		int zIndex = _findFilenamePatternIndex(fname, zToken, false);
		if (zIndex>=0)
		{
			zString = fname.substring(zIndex, zIndex + zToken.length());
			zNumstr = _findFilenamePatternValue(fname, zString, zIndex);
		}
		int orderingIndex = _setFilenamePartOrdering(cIndex, tIndex, zIndex);

		// Hunt for files that have the same naming structure.
		maxMatches = _findMultifileMatches(path, fname, orderingIndex, cIndex, tIndex, zIndex,
						 cString, tString, zString, cNumstr, tNumstr, zNumstr);

		if (maxMatches > 1)
		{
			_setMultifileNames(path, cString, tString, zString, cNumstr, tNumstr, zNumstr);
		}

		return maxMatches;
	}
	/**
	 * Parse the filename to determine if the file is a multifile, and if
	 * so, determine its file structure.
	 * @param fname
	 * @return int The number of matching files following the
	 *         Leica method of naming.
	 */
	private int _parseLeicaMultifile(String path, String fname)
	{
		int maxMatches = 0;
		String cNumstr=null, tNumstr=null, zNumstr=null;
		String cToken="_ch", tToken="_t", zToken="_z";
		String cString=null, tString=null, zString=null;

		// Leica tokens are case-sensitive, so "_CH" does not match "_ch".
		int cIndex = _findFilenamePatternIndex(fname, cToken, true); // Case-sensitive
		if (cIndex>=0)
		{
			cString = fname.substring(cIndex, cIndex + cToken.length());
			cNumstr = _findFilenamePatternValue(fname, cString, cIndex);
		}
		int tIndex = _findFilenamePatternIndex(fname, tToken, true); // Case-sensitive
		if (tIndex>=0)
		{
			tString = fname.substring(tIndex, tIndex + tToken.length());
			tNumstr = _findFilenamePatternValue(fname, tString, tIndex);
		}
		int zIndex = _findFilenamePatternIndex(fname, zToken, true); // Case-sensitive
		if (zIndex>=0)
		{
			zString = fname.substring(zIndex, zIndex + zToken.length());
			zNumstr = _findFilenamePatternValue(fname, zString, zIndex);
		}
		int orderingIndex = _setFilenamePartOrdering(cIndex, tIndex, zIndex);

		// Hunt for files that have the same naming structure.
		maxMatches = _findMultifileMatches(path, fname, orderingIndex, cIndex, tIndex, zIndex,
						 cString, tString, zString, cNumstr, tNumstr, zNumstr);

		if (maxMatches > 1)
		{
			_setMultifileNames(path, cString, tString, zString, cNumstr, tNumstr, zNumstr);
		}

		return maxMatches;
	}
	/**
	 * Parse the filename to determine if the file is a multifile, and if
	 * so, determine its file structure.
	 * @param fname
	 * @return maxMatches
	 *         The max number of matches.
	 */
	private int _parseMetamorphMultifile(String path, String fname)
	{
		int maxMatches = 0;
		String cNumstr=null, tNumstr=null, zNumstr=null;
		// Metamorph accepts "_s" as the z-section token when no "_z" with digits is present.
		String cToken="_w", tToken="_t", zToken="_z", sToken="_s";
		String cString=null, tString=null, zString=null;

		int cIndex = _findFilenamePatternIndex(fname, cToken, false);
		if (cIndex>=0)
		{
			cString = fname.substring(cIndex, cIndex + cToken.length());
			cNumstr = _findFilenamePatternValue(fname, cString, cIndex);
		}
		int tIndex = _findFilenamePatternIndex(fname, tToken, false);
		if (tIndex>=0)
		{
			tString = fname.substring(tIndex, tIndex + tToken.length());
			tNumstr = _findFilenamePatternValue(fname, tString, tIndex);
		}
		int zIndex = _findFilenamePatternIndex(fname, zToken, false);
		if (zIndex>=0)
		{
			zString = fname.substring(zIndex, zIndex + zToken.length());
			zNumstr = _findFilenamePatternValue(fname, zString, zIndex);
		} else
		{
			// If we didn't find a 'Z' token, then we should instead search for a 's' token.
			zIndex = _findFilenamePatternIndex(fname, sToken, false);
			if (zIndex>=0)
			{
				zString = fname.substring(zIndex, zIndex + sToken.length());
				zNumstr = _findFilenamePatternValue(fname, zString, zIndex);
			}
		}
		int orderingIndex = _setFilenamePartOrdering(cIndex, tIndex, zIndex);

		// Hunt for files that have the same naming structure.
		maxMatches = _findMultifileMatches(path, fname, orderingIndex, cIndex, tIndex, zIndex,
						 cString, tString, zString, cNumstr, tNumstr, zNumstr);

		if (maxMatches > 1)
		{
			_setMultifileNames(path, cString, tString, zString, cNumstr, tNumstr, zNumstr);
		}

		return maxMatches;
	}
	/**
	 * Parse the filename to determine if the file is a multifile, and if
	 * so, determine its file structure.
	 * @param fname
	 * @return int The number of matching files following the
	 *         Zeiss method of naming.
	 */
	private int _parseZeissMultifile(String path, String fname)
	{
		int maxMatches = 0;
		String cNumstr=null, tNumstr=null, zNumstr=null;
		// Zeiss tokens are single upper-case letters followed by digits, matched case-sensitively.
		String cToken="C", tToken="T", zToken="Z";
		String cString=null, tString=null, zString=null;

		int cIndex = _findFilenamePatternIndex(fname, cToken, true); // Case-sensitive
		if (cIndex>=0)
		{
			cString = fname.substring(cIndex, cIndex + cToken.length());
			cNumstr = _findFilenamePatternValue(fname, cString, cIndex);
		}
		int tIndex = _findFilenamePatternIndex(fname, tToken, true); // Case-sensitive
		if (tIndex>=0)
		{
			tString = fname.substring(tIndex, tIndex + tToken.length());
			tNumstr = _findFilenamePatternValue(fname, tString, tIndex);
		}
		int zIndex = _findFilenamePatternIndex(fname, zToken, true); // Case-sensitive
		if (zIndex>=0)
		{
			zString = fname.substring(zIndex, zIndex + zToken.length());
			zNumstr = _findFilenamePatternValue(fname, zString, zIndex);
		}
		int orderingIndex = _setFilenamePartOrdering(cIndex, tIndex, zIndex);

		// Hunt for files that have the same naming structure.
		maxMatches = _findMultifileMatches(path, fname, orderingIndex, cIndex, tIndex, zIndex,
						 cString, tString, zString, cNumstr, tNumstr, zNumstr);

		if (maxMatches > 1)
		{
			_setMultifileNames(path, cString, tString, zString, cNumstr, tNumstr, zNumstr);
		}

		return maxMatches;
	}

	/**
	 * Parse the filename to determine if the file is a multifile, and if
	 * so, determine its file structure.
	 * @param fname
	 * @return int The number of matching files following the
	 *         Cellomics method of naming.
	 */
	private int _parseCellomicsMultifile(String path, String fname)
	{
		int maxMatches = 0;
		String cNumstr=null, tNumstr=null, zNumstr=null;
		String cToken="d", tToken="t", zToken="f";
		String cString=null, tString=null, zString=null;

		int cIndex = _findFilenamePatternIndex(fname, cToken, true); // Case-sensitive
		if (cIndex>=0)
		{
			cString = fname.substring(cIndex, cIndex + cToken.length());
			cNumstr = _findFilenamePatternValue(fname, cString, cIndex);
		}
		int tIndex = _findFilenamePatternIndex(fname, tToken, true); // Case-sensitive
		if (tIndex>=0)
		{
			tString = fname.substring(tIndex, tIndex + tToken.length());
			tNumstr = _findFilenamePatternValue(fname, tString, tIndex);
		}
		int zIndex = _findFilenamePatternIndex(fname, zToken, true); // Case-sensitive
		if (zIndex>=0)
		{
			zString = fname.substring(zIndex, zIndex + zToken.length());
			zNumstr = _findFilenamePatternValue(fname, zString, zIndex);
		}
		int orderingIndex = _setFilenamePartOrdering(cIndex, tIndex, zIndex);

		// Hunt for files that have the same naming structure.
		maxMatches = _findMultifileMatches(path, fname, orderingIndex, cIndex, tIndex, zIndex,
						 cString, tString, zString, cNumstr, tNumstr, zNumstr);

		if (maxMatches > 1)
		{
			_setMultifileNames(path, cString, tString, zString, cNumstr, tNumstr, zNumstr);
		}

		return maxMatches;
	}

	/**
	 * Parse the filename to determine if the file is a multifile created by an InCell
	 * instrument.
	 * @param fname
	 * @return maxMatches
	 *         The max number of matches.
	 */
	private int _parseIncellMultifile(String path, String fname)
	{
		int	numMatches = 0;
		
		try
		{
			// InCell names are parsed by IncellTiffFilename. Any exception while scanning leaves
			// the result at 0.
			IncellTiffFilename	incellFile = new IncellTiffFilename(fname);
			if (incellFile.isValid())
			{
				File			fileList[];
				Vector <String>	filenames = new Vector <String> ();
				
				m_MultifileBase = incellFile.getBaseName();
				int		nameLen = m_MultifileBase.length();
				
				String tailName = incellFile.getTailName();
				
				String channelLabel = incellFile.getChannelLabel();
				if (channelLabel == null)
				{
					// Don't know channel label, use default.
					channelLabel = "0";
				}
				
				// Scan directory for all candidate files
				fileList = (new File(m_MultifilePath)).listFiles();
				for (int i=0; i<fileList.length; i++)
				{
					if (fileList[i].isFile())
					{
						String	name = fileList[i].getName();
						
						// Make sure long enough and same base and tail name
						if (	(name.length() >= nameLen) &&
								(name.startsWith(m_MultifileBase)) &&
								(name.endsWith(tailName)) )
						{
							filenames.add(name);
						}
					}
				}
				
				int numFiles = filenames.size();
				if (numFiles > 0)
				{
					// Scan files and count
					IncellTiffFilename		curFile = new IncellTiffFilename();
					TreeSet <String>		channelNames = new TreeSet <String> ();
					
					// Scan and get all channel indexes
					for (int i=0; i<numFiles; i++)
					{
						curFile.setFilename(filenames.elementAt(i));
						String label = curFile.getChannelLabel();
						if (label != null)
							channelNames.add(label);
						else
							channelNames.add("0"); // default, aka the lowest numbered channel
					}
					
					// Find the default channel based on incellFile above
					int defaultChannelIndex = 0;
					int	counter = 0;
					Iterator <String>	channelIter = channelNames.iterator();
					// The default channel is the position of the opened file's label within the
					// sorted channel labels.
					while (channelIter.hasNext())
					{
						String	name = channelIter.next();
						if (name.compareTo(channelLabel) == 0)
						{
							defaultChannelIndex = counter;
						}
						counter++;
					}
					
					// This is the number of channels.
					m_NumChannels = channelNames.size();
					
					// Scan each channel and get its number of Z sections and its lowest Z index.
					int [] numZInChannel = new int [m_NumChannels];
					// Z indexes in each channel are made relative to that channel's lowest index,
					// so the table starts at 0.
					int [] minZInChannel = new int[m_NumChannels];
					for (int i=0; i<m_NumChannels; i++)
						minZInChannel[i] = Integer.MAX_VALUE;
					
					channelIter = channelNames.iterator();
					counter = 0;
					while (channelIter.hasNext())
					{
						String		channelName = channelIter.next();
						TreeSet <String>	zNames = new TreeSet <String> ();
						
						for (int i=0; i<numFiles; i++)
						{
							curFile.setFilename(filenames.elementAt(i));
							String label = curFile.getChannelLabel();
							if (label == null)
								label = "0";
							if (label.compareTo(channelName) == 0)
							{
								label = curFile.getZIndexLabel();
								if ((label != null) && (label.length() > 0)) // Make sure we have a valid Z-index label.
									zNames.add(label);
								
								int zIndexValue = curFile.getZIndex();
								if (zIndexValue < minZInChannel[counter])
									minZInChannel[counter] = zIndexValue;
							}
						}
						numZInChannel[counter] = zNames.size();
						counter++;
					}

					boolean	hasRedundantZ = false;
					// Check Z-section counts
					m_NumZSections = numZInChannel[0];
					if (m_NumChannels > 1)
					{
						// Check for redundant Z-sections in multiple channels.
						// If the Z-section counts for all channels are the same then
						//	assume no redundant Z-sections.  If there are mismatches,
						//	assume redundant Z-sections exist and use a single Z-section.
						boolean	mismatchDetected = false;
						// If channels have different z counts, only one z-section per channel is
						// kept.
						for (int i=1; i<m_NumChannels; i++)
						{
							if (numZInChannel[i] != m_NumZSections)
							{
								mismatchDetected = true;
								break;
							}
						}

						if (mismatchDetected)
						{
							m_NumZSections = 1;
							hasRedundantZ = true;
						}
					}
					
					if (m_NumZSections < 1)
						m_NumZSections = 1;
					
					// Time points are counted only in the opened file's channel, and indexes are
					// offset by the lowest time index there.
					int minimumT = Integer.MAX_VALUE;
					// Scan found channel group and get the number of time points.
					TreeSet <String>	timePointNames = new TreeSet <String> ();
					for (int i=0; i<numFiles; i++)
					{
						curFile.setFilename(filenames.elementAt(i));
						String label = curFile.getChannelLabel();
						if (label == null)
							label = "0";
						if (label.compareTo(channelLabel) == 0)
						{
							label = curFile.getTimeIndexLabel();
							if ((label != null) && (label.length() > 0)) // Make sure we have a valid T-index label.
								timePointNames.add(label);
							int timeIndexValue = curFile.getTimeIndex();
							if (timeIndexValue < minimumT)
								minimumT = timeIndexValue;
						}
					}
					
					m_NumTimePoints = timePointNames.size();
					if (m_NumTimePoints < 1)
						m_NumTimePoints = 1;
					
					// Scan through files, knock out redundant Z-sections if present
					if(hasRedundantZ)
					{
						channelIter = channelNames.iterator();
						int	channelCounter = 0;
						while (channelIter.hasNext())
						{
							String  channel = channelIter.next();
							int  SizeZ = numZInChannel[channelCounter];
							
							if (SizeZ > 1)
							{
								// Only the middle section is kept. For 5 sections, relative index
								// 2 survives.
								int middleIndex = SizeZ/2;
								// The loop runs backwards so removals do not shift elements that
								// have not been visited yet.
								for (int i=(filenames.size()-1); i>=0; i--)	// Note iterate from highest index to lowest since removing elements.
								{
									curFile.setFilename(filenames.elementAt(i));
									String	label = curFile.getChannelLabel();
									if (label == null)
										label = "0";
									
									if (label.compareTo(channel) == 0)
									{
										int	zIndex = curFile.getZIndex() - minZInChannel[channelCounter];
										if (zIndex != middleIndex)
											filenames.remove(i);
									}
								}
							}
							channelCounter++;
						}
					}
					
					// The kept files must fill the z × t × channel grid exactly. Otherwise the set
					// is rejected with a count of 0.
					numMatches = m_NumChannels * m_NumZSections * m_NumTimePoints;
					if (numMatches != filenames.size())
					{
						Debug.warn(
							this,
							"_parseIncellMultifile() - Parsing algorithm is confused. " +
								"There is a mismatch between the number of expected sections and the number of files. " +
								"Expected:" + numMatches + " Num files:" + filenames.size()
								);
						
						numMatches = 0;
					}
					
					if (numMatches > 1)
					{
						String  tmpPathStr;
						if (m_MultifilePath != null)
							tmpPathStr = m_MultifilePath + File.separator;
						else
							tmpPathStr = "";
						
						// Check if the tail end of the file (suffix) is not null
						String tailStr = incellFile.getSuffix();
						if (tailStr != null)
							m_DisplayedImagePath = new String(tmpPathStr + m_MultifileBase + "*." + tailStr);
						else
							m_DisplayedImagePath = new String(tmpPathStr + m_MultifileBase);

						m_ReferenceName = new String(tmpPathStr + m_MultifileBase + "*");

						if (hasRedundantZ)
							m_CurrentZSection = 0;
						else
							m_CurrentZSection = incellFile.getZIndex() - minZInChannel[defaultChannelIndex];
						m_CurrentChannel = defaultChannelIndex;
						m_CurrentTimePoint = incellFile.getTimeIndex() - minimumT;
						
						m_FilenameLUT = new String[m_NumZSections][m_NumTimePoints][m_NumChannels];
						channelIter = channelNames.iterator();
						counter = 0;
						while (channelIter.hasNext())
						{
							String	channel = channelIter.next();
							
							// After the check, numMatches equals the number of kept files, so
							// every file is visited.
							for (int i=0; i<numMatches; i++)
							{
								String	filename = filenames.elementAt(i);
								curFile.setFilename(filename);
								String	label = curFile.getChannelLabel();
								if (label == null)
									label = "0";
								
								if (label.compareTo(channel) == 0)
								{
									int zIndex = curFile.getZIndex() - minZInChannel[counter];
									if(hasRedundantZ)
										zIndex = 0;
									int	tIndex = curFile.getTimeIndex() - minimumT;
									
									m_FilenameLUT[zIndex][tIndex][counter] = tmpPathStr + filename;
								}
							}
							counter++;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Debug.warn(this, "Exception attempting to parse multifile InCell TIFFs", e);
			numMatches = 0;
		}

		return numMatches;
	}
	/**
	 * Parse the filename to determine if the file is a multifile, and if
	 * so, determine its file structure.
	 * @param fname
	 * @return maxMatches
	 *         The max number of matches.
	 */
	private int _parseGenericMultifile(String path, String fname)
	{
		int maxMatches = 0;
		String cNumstr=null, tNumstr=null, zNumstr=null;
		String cString=null, tString=null;
		int cIndex = -1, tIndex = -1;

		// Find all the numbers on the tail end of the string.
		int zIndex = _findNumericPatternIndex(fname);
		if (zIndex >= 0)
		{
			// The generic format has only a z part, with an empty token, so the whole trailing
			// number is the z value.
			zNumstr = _findFilenamePatternValue(fname, "", zIndex);
			String zString = "";
			int orderingIndex = _setFilenamePartOrdering(cIndex, tIndex, zIndex);
	
			// Hunt for files that have the same naming structure.
			maxMatches = _findMultifileMatches(path, fname, orderingIndex, cIndex, tIndex, zIndex,
							cString, tString, zString, cNumstr, tNumstr, zNumstr);

			if (maxMatches > 1)
			{
				_setMultifileNames(path, cString, tString, zString, cNumstr, tNumstr, zNumstr);

				// determine if the first match file is identical to this one.  The file set may
				// contain multiple images with the same naming convention.  Check if these images
				// are in fact the same.
				if (!_validateSameImage(path))
				{
					maxMatches = 0;
				}
			}
		}

		return maxMatches;
	}
	/**
	 * 
	 * @param path
	 * @return boolean True if the multi-file is populated by the same
	 * type of images.
	 */
	private boolean _validateSameImage(String path)
	{
		boolean isSameImage = false;

		try {
			TiffImage img = new TiffImage();
			// Each file is read as a single image, not expanded as a set itself.
			img.setMultiFileImagesSupported(false);
			img.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, path);
			img.readMetaData();

			int imgWidth = img.getImageWidth();
			int imgHeight = img.getImageHeight();
			isSameImage = true;

			for (int k=0; isSameImage && (k < m_NumZSections); k++)
			{
				for (int t=0; isSameImage && (t < m_NumTimePoints); t++)
				{
					for (int c=0; isSameImage && (c < m_NumChannels); c++)
					{
						TiffImage cImg = new TiffImage();
						cImg.setMultiFileImagesSupported(false);
						cImg.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, m_FilenameLUT[k][t][c]);
						cImg.readMetaData();

						// A file with a different width or height, or more than one channel,
						// rejects the whole set.
						if (	(cImg.getImageWidth() != imgWidth) ||
								(cImg.getImageHeight() != imgHeight) ||
								(cImg.getNumChannels() != 1))
						{
							isSameImage = false;
						}

						cImg.close();
					}
				}
			}
			img.close();
		}
		catch (Exception exc)
		{
			isSameImage = false;
			Debug.warn(this, "_validateSameImage() - Exception checking files for similarity", exc);
		}

		return isSameImage;
	}
	/**
	 * Determine the components of the channel, time, and z-section of the multifile set.
	 * @param path
	 * @param orderIndex
	 * @return int The maximum number of file matches.
	 */
	private int _findMultifileMatches(
					String path, String fname,
					int orderIndex, 
					int cIndex, int tIndex, int zIndex,
					String cString, String tString, String zString,
					String cNumstr, String tNumstr, String zNumstr)
	{
		int maxMatches = 0;
		File fileList[];
		String extension = FileUtility.getSuffix(path);

		// New sets and cleared parts make sure values from an earlier format attempt do not leak
		// into this one.
		m_ZSet = new TreeSet<String>();
		m_WSet = new TreeSet<String>();
		m_TSet = new TreeSet<String>();
		m_ZFilenamePart.clear();
		m_WFilenamePart.clear();
		m_TFilenamePart.clear();
		m_MultifileBase = null;
		
		// Hunt for files that have the same naming structure: files sharing the
		//	leading stub of the filename and the extension belong to the same dataset.
		if ((cNumstr != null) || (tNumstr != null) || (zNumstr != null))
		{
			// The base is everything before the first numbered part. Every file in the set must
			// start with exactly this text.
			m_MultifileBase = fname.substring(0, orderIndex);
			int length = m_MultifileBase.length();
			// Every regular file in the directory is checked. A file is kept only if it has the
			// same extension (case ignored) and the same base as the opened file.
			fileList = (new File(m_MultifilePath)).listFiles();
			for (int i=0; i<fileList.length; i++)
				if (fileList[i].isFile())
				{
					String name = fileList[i].getName();
					if (name.length() >= length)
					{
						String suffix = FileUtility.getSuffixToLower(name);
						if ((suffix != null) && (suffix.compareToIgnoreCase(extension) == 0) &&
							 name.substring(0, length).equals(m_MultifileBase))
						{
							if (cIndex >= 0)
							{
								int cPos = _findFilenamePatternIndex(name, cString, false);
								if (cPos >= 0)
								{
									String cValue = _findFilenamePatternValue(name, cString, cPos);
									if (cValue != null)
										m_WSet.add(cValue);
								}
							}
							if (zIndex >= 0)
							{
								// The z value is read at the same position in every file, not
								// searched for again. So z numbers must sit at the same offset in
								// all names. Channel and time tokens are searched for in each
								// name.
								String zValue = _findFilenamePatternValue(name, zString, zIndex);
								if (zValue != null)
									m_ZSet.add(zValue);
							}
							if (tIndex >= 0)
							{
								int tPos = _findFilenamePatternIndex(name, tString, false);
								if (tPos >= 0)
								{
									String tValue = _findFilenamePatternValue(name, tString, tPos);
									if (tValue != null)
										m_TSet.add(tValue);
								}
							}
						}
					}
				}

			// An empty set counts as one, so a missing dimension does not zero the product.
			int numWCodes = m_WSet.size();
			if (numWCodes < 1)
				numWCodes = 1;
			int numZCodes = m_ZSet.size();
			if (numZCodes < 1)
				numZCodes = 1;
			int numTCodes = m_TSet.size();
			if (numTCodes < 1)
				numTCodes = 1;
	
			// The match count is the product of distinct values per dimension. For example, 3
			// channels × 5 z-sections × 1 time point = 15. Every combination is assumed to exist.
			// A count of 1 means a single file, which is reported as 0 (not a multifile).
			maxMatches = numWCodes * numZCodes * numTCodes;
			if (maxMatches == 1)
				maxMatches = 0;
		}
		return maxMatches;
	}
	/**
	 * Determine the components of the channel, time, and z-section of the multifile set.
	 * @param fileList
	 * @param orderIndex
	 * @return int The maximum number of file matches.
	 */
	private int _findMultifileMatches(Vector<String> fileList,
					String fname,
					int orderIndex, int cIndex, int tIndex, int zIndex,
					String cString, String tString, String zString,
					String cNumstr, String tNumstr, String zNumstr)
	{
		int maxMatches = 0;
		String extension = FileUtility.getSuffix(fname);

		m_ZSet = new TreeSet<String>();
		m_WSet = new TreeSet<String>();
		m_TSet = new TreeSet<String>();
		m_ZFilenamePart.clear();
		m_WFilenamePart.clear();
		m_TFilenamePart.clear();
		m_MultifileBase = null;
		
		// Hunt for files that have the same naming structure: files sharing the
		//	leading stub of the filename and the extension belong to the same dataset.
		if ((cNumstr != null) || (tNumstr != null) || (zNumstr != null))
		{
			// Same matching as the directory-scanning overload, but over the supplied list of
			// names. The extension here comes from fname, not from a path.
			m_MultifileBase = fname.substring(0, orderIndex);
			int length = m_MultifileBase.length();
			// Loop through files from other class.
			int numFiles = fileList.size();
			
			for (int i=0; i<numFiles; i++)
			{
				String name = fileList.elementAt(i);
				if (name.length() >= length)
				{
					String suffix = FileUtility.getSuffixToLower(name);
					if ((suffix != null) && (suffix.compareToIgnoreCase(extension) == 0) &&
						 name.substring(0, length).equals(m_MultifileBase))
					{
						if (cIndex >= 0)
						{
							int cPos = _findFilenamePatternIndex(name, cString, false);
							if (cPos >= 0)
							{
								String cValue = _findFilenamePatternValue(name, cString, cPos);
								if (cValue != null)
									m_WSet.add(cValue);
							}
						}
						if (zIndex >= 0)
						{
							// As in the directory scan, the z value is read at the opened file's z
							// position in every name.
							String zValue = _findFilenamePatternValue(name, zString, zIndex);
							if (zValue != null)
								m_ZSet.add(zValue);
						}
						if (tIndex >= 0)
						{
							int tPos = _findFilenamePatternIndex(name, tString, false);
							if (tPos >= 0)
							{
								String tValue = _findFilenamePatternValue(name, tString, tPos);
								if (tValue != null)
									m_TSet.add(tValue);
							}
						}
					}
				}
			}

			int numWCodes = m_WSet.size();
			if (numWCodes < 1)
				numWCodes = 1;
			int numZCodes = m_ZSet.size();
			if (numZCodes < 1)
				numZCodes = 1;
			int numTCodes = m_TSet.size();
			if (numTCodes < 1)
				numTCodes = 1;
	
			maxMatches = numWCodes * numZCodes * numTCodes;
			if (maxMatches == 1)
				maxMatches = 0;
		}
		return maxMatches;
	}
	/**
	 * Set the naming components, counts, current indexes and filename table
	 * of the multifile set.
	 * @param path
	 * @param cToken
	 * @param tToken
	 * @param zToken
	 * @param cNumstr
	 * @param tNumstr
	 * @param zNumstr
	 */
	private void _setMultifileNames(String path, String cToken, String tToken, String zToken,
						String cNumstr, String tNumstr, String zNumstr)
	{
		// The extension is kept with its original case, and generated names reuse it.
		String extension = FileUtility.getSuffix(path);

		m_ChannelComponentStr = cToken;
		m_TimeComponentStr = tToken;
		m_ZSectionComponentStr = zToken;
		// Clear the filename values.
		m_ZFilenamePart.clear();
		m_WFilenamePart.clear();
		m_TFilenamePart.clear();

		String tmpPathStr;
		if (m_MultifilePath != null)
			tmpPathStr = m_MultifilePath + File.separator;
		else
			tmpPathStr = "";

		// Check if the tail end of the file (extension) is not null
		if (extension != null)
			m_DisplayedImagePath = new String(tmpPathStr + m_MultifileBase + "*." + extension);
		else
			m_DisplayedImagePath = new String(tmpPathStr + m_MultifileBase);

		m_ReferenceName = new String(tmpPathStr + m_MultifileBase + "*");
		// Standardize the counts.
		m_NumZSections = m_ZSet.size();
		if (m_NumZSections == 0)
			m_NumZSections = 1;
		m_NumTimePoints = m_TSet.size();
		if (m_NumTimePoints == 0)
			m_NumTimePoints = 1;
		m_NumChannels = m_WSet.size();
		if (m_NumChannels == 0)
			m_NumChannels = 1;

		m_ChannelName = new String[m_NumChannels];
		int count = 0;
		// TreeSet order is string order. So "10" sorts before "2" unless the numbers are
		// zero-padded, and index positions follow that order.
		for (String wName : m_WSet)
		{
			m_WFilenamePart.add(wName);
			// The position of the opened file's value in each sorted set becomes the current
			// index.
			if (wName.equals(cNumstr))
				m_CurrentChannel = count;
			m_ChannelName[count++] = wName;
		}
		count = 0;
		for (String tName : m_TSet)
		{
			m_TFilenamePart.add(tName);
			if (tName.equals(tNumstr))
				m_CurrentTimePoint = count;
			count++;
		}
		count = 0;
		for (String zName : m_ZSet)
		{
			m_ZFilenamePart.add(zName);
			if (zName.equals(zNumstr))
				m_CurrentZSection = count;
			count++;
		}
		// Populate the filename table.
		m_FilenameLUT = new String[m_NumZSections][m_NumTimePoints][m_NumChannels];
		for (int z=0; z<m_NumZSections; z++)
			for (int t=0; t<m_NumTimePoints; t++)
				for (int w=0; w<m_NumChannels; w++)
				{
					// Every combination gets a name built from the parts, whether or not that file
					// exists on disk.
					String s = _createFilenameFromWZT(w, z, t, extension);
					m_FilenameLUT[z][t][w] = s;
				}
	}
	/**
	 * The displayed image path is the filename.
	 * @return String The base filename for this multi-file set.
	 */
	public String getDisplayedImagePath()
	{
		return m_DisplayedImagePath;
	}
	/**
	 * Used to construct a "reference image path" which specifies the base
	 * with wildcards that can be used to specify a multi-file.
	 * @return String The base filename for this multi-file set.
	 */
	public String getReferenceName()
	{
		return m_ReferenceName;
	}
	/**
	 * Get the label of the specified channel.
	 * @param index
	 * @return String The name associated with the specified channel index.
	 */
	public synchronized String getChannelLabel(int index)
	{
		String channelName = null;
		// An index outside the known channels gets its own number as the label.
		if ((m_NumChannels > index) && (m_ChannelName != null))
			channelName = m_ChannelName[index];
		else
			channelName = String.valueOf(index);
		return channelName;
	}
	/**
	 * Get the current channel index, from the original file opened.
	 * @return int
	 */
	public int getCurrentChannel()
	{
		return m_CurrentChannel;
	}
	/**
	 * 
	 * @return int
	 */
	public int getCurrentZSection()
	{
		return m_CurrentZSection;
	}
	/**
	 * 
	 * @return int
	 */
	public int getCurrentTimePoint()
	{
		return m_CurrentTimePoint;
	}
	/**
	 * 
	 * @return int
	 */
	public int getNumChannels()
	{
		return m_NumChannels;
	}
	/**
	 * 
	 * @return int
	 */
	public int getNumZSections()
	{
		return m_NumZSections;
	}
	/**
	 * 
	 * @return String
	 */
	public String getMultifileBase()
	{
		return m_MultifileBase;
	}
	/**
	 * 
	 * @return int
	 */
	public int getNumTimePoints()
	{
		return m_NumTimePoints;
	}
	/**
	 * Given the channel, z-section and time index, look up the filename for
	 * this specific section.
	 * 
	 * @param channel
	 * @param zsection
	 * @param timeIndex
	 * @return String The full path to the filename.
	 */
	public synchronized String getSectionFilename(int channel, int zsection, int timeIndex)
	{
		String filename = null;
		// Only the upper bounds are checked here. An out-of-range index logs a warning and returns
		// null.
		if ((channel < m_NumChannels) &&
			 (zsection < m_NumZSections) &&
			 (timeIndex < m_NumTimePoints))
			filename = m_FilenameLUT[zsection][timeIndex][channel];
		else
			Debug.warn(this, "getSectionFilename() - Index out of range C:" + channel + " MaxC:" + m_NumChannels + " Z:" + zsection + " MaxZ:" + m_NumZSections + " T:" + timeIndex + " MaxT:" + m_NumTimePoints);

		return filename;
	}
	/**
	 * Change the order of the indexes to reflect values passed in.
	 * @param order Order of channel indexes to use.
	 */
	public synchronized void reorderChannelIndexes(int [] order)
	{
		String [][][] tmpFilenameLUT = new String[m_NumZSections][m_NumTimePoints][m_NumChannels];
		for (int z=0; z<m_NumZSections; z++)
			for (int t=0; t<m_NumTimePoints; t++)
				for (int c=0; c<m_NumChannels; c++)
					tmpFilenameLUT[z][t][c] = m_FilenameLUT[z][t][c];

		// do the same for the channel names.
		String [] tmpChannelName = new String[m_NumChannels];
		for (int c=0; c<m_NumChannels; c++)
			tmpChannelName[c] = m_ChannelName[c];

		// fill in the new order.
		for (int z=0; z<m_NumZSections; z++)
			for (int t=0; t<m_NumTimePoints; t++)
				for (int c=0; c<m_NumChannels; c++)
					m_FilenameLUT[z][t][c] = tmpFilenameLUT[z][t][order[c]];
		// do the same for the channel names.
		for (int c=0; c<m_NumChannels; c++)
			m_ChannelName[c] = tmpChannelName[order[c]];
		// Specify the new indexes for the currentChannel
		int [] newOrder = new int[m_NumChannels];
		// This builds the inverse permutation so the current channel follows its file. For order
		// {2,0,1}: old 2 becomes 0, old 0 becomes 1, old 1 becomes 2.
		for (int c=0; c<m_NumChannels; c++)
			newOrder[order[c]] = c;
		m_CurrentChannel = newOrder[m_CurrentChannel];
	}
	/**
	 * Given a set of indexes, create the filename for this specific z-section.
	 * 
	 * @param channel
	 * @param zsection
	 * @param timeIndex
	 * @return String The full path to the filename.
	 */
	private String _createFilenameFromWZT(int channel, int zsection, int timeIndex, String extension)
	{
		StringBuffer buf = new StringBuffer();

		// Prepend the filename path.
		if (m_MultifilePath != null)
		{
			buf.append(m_MultifilePath);
			buf.append(File.separator);
		}
		// Append the filename base.
		buf.append(m_MultifileBase);
		// Organize the filename.
		for (int c=0; c<m_NumFilenameParts; c++)
		{
			// Parts are joined in the order they appear in the opened file's name, each as its
			// token followed by its value. For example, base "cell" with w then z gives
			// "cell_w2_z05.tif".
			if (m_FilenamePartOrdering[c] == CHANNEL_INDEX)
			{
				buf.append(m_ChannelComponentStr);
				buf.append(m_WFilenamePart.elementAt(channel));
			} else if (m_FilenamePartOrdering[c] == TIME_INDEX)
			{
				buf.append(m_TimeComponentStr);
				buf.append(m_TFilenamePart.elementAt(timeIndex));
			} else if (m_FilenamePartOrdering[c] == ZSECTION_INDEX)
			{
				buf.append(m_ZSectionComponentStr);
				buf.append(m_ZFilenamePart.elementAt(zsection));
			}
		}
		// Now append the extension.
		if (extension != null)
			buf.append("." + extension);

		return buf.toString();
	}
	/**
	 * Given a set of indexes, create the filename for this specific z-section.
	 * 
	 * @param index
	 * @return String The full path to the filename.
	 */
	public String createFilenameFromNumerics(int index, String extension)
	{
		StringBuffer buf = new StringBuffer();

		// Prepend the filename path.
		if (m_MultifilePath != null)
		{
			buf.append(m_MultifilePath);
			buf.append(File.separator);
		}
		// Append the filename base.
		buf.append(m_MultifileBase);
		// Organize the filename.
		buf.append(m_ZFilenamePart.elementAt(index));
		// Now append the extension.
		if (extension != null)
			buf.append("." + extension);

		return buf.toString();
	}

	/**
	 * Find the index of a pattern in a filename.
	 * @param fname
	 * @param pattern
	 * @param caseSensitive True if we wish to search for this string in a case sensitive manner.
	 * @return int Index of pattern position in the file.
	 */
	private int _findFilenamePatternIndex(String fname, String pattern, boolean caseSensitive)
	{
		String ptrnStr, fnameStr;
		int ptrnLen = pattern.length();
		int index = -1;

		if (caseSensitive)
		{
			ptrnStr = pattern;
			fnameStr = fname;
		} else
		{
			ptrnStr = pattern.toLowerCase();
			fnameStr = fname.toLowerCase();
		}

		// Search backwards from the end of the string.
		int startIndex;
		boolean validPattern = false;
		// Length of the filename without its extension.
		int length = fnameStr.length();
		String suffix = FileUtility.getSuffix(fname);
		if (suffix != null)
			length = length - (suffix.length() + 1);

		// Search backwards from the end of the name, so the last occurrence of the token wins. For
		// "a_w1_b_w2.tif" and "_w", the match is at index 6. A match only counts when a digit
		// follows it. So "_width_w3" skips the "_w" of "_width" and still finds "_w3".
		startIndex = fnameStr.lastIndexOf(ptrnStr, fnameStr.length());
		while (startIndex>=0)
		{
			// Perform a check to determine if this a valid index for the pattern
			//		String. The next character should be a number.
			if ((startIndex>=0) && (startIndex+ptrnLen < fnameStr.length()))
			{
				char nextChar = fnameStr.charAt(startIndex+ptrnLen);
				// Is this next character a number?
				if ((nextChar>='0') && (nextChar<='9'))
				{
					index = startIndex;
					validPattern = true;
				}
			}
			// OK.  We have performed our checks.  If the pattern is not valid then we
			//		continue searching through the filename backwards.
			if (validPattern)
				break;
			// Step back one character so the next lastIndexOf looks only at earlier occurrences.
			// Without this the loop would find the same position again and never end.
			startIndex--;

			startIndex = fnameStr.lastIndexOf(ptrnStr, startIndex);
		}
		return index;
	}
	/**
	 * Find the index of the trailing number in a filename.
	 * @param fname
	 * @return int Index of number position in the file.
	 */
	private int _findNumericPatternIndex(String fname)
	{
		int index = -1;

		// Strip the extension off the filename to exclude it from the search.
		String fnameStr = FileUtility.getFilenameNoSuffix(fname);
		fnameStr = fnameStr.toLowerCase();
		int fnameLen = fnameStr.length();

		// Scanning from the end, walk through the list and look for the first
		//	sequence of numeric characters at the end of the filename.
		int currIndex = fnameLen - 1;
		int numNums = 0;
		while (currIndex >= 0)
		{
			char ch = fnameStr.charAt(currIndex);
			if ((ch >= '0') && (ch <= '9'))
			{
				numNums++;
			} else
			{
				break;
			}
			currIndex--;
		}
		// We may have found our numeric values.
		if (numNums > 0)
		{
			index = fnameLen - numNums;
		}
		return index;
	}
	/**
	 * Read the number that follows a pattern in a filename.
	 * @param fname
	 * @param ptrnStr
	 * @param startIndex
	 * @return String The number parsed at the next position.
	 */
	private String _findFilenamePatternValue(String fname, String ptrnStr, int startIndex)
	{
		String value = null;
		int ptrnLen = ptrnStr.length();

		if (startIndex>=0)
		{
			// Take the text after the token and keep only the run of digits that starts right
			// after it. For "_z05.tif" the value is "05". If the first character is not a digit,
			// the result is null.
			StringBuffer buf = new StringBuffer(fname.substring(startIndex + ptrnLen));
			char ch;
			boolean readingNum = false;
			int i;

			// We need to find the end of the numeric string.
			i = 0;
			// The value is returned only when a non-digit ends the run. If the digits run to the
			// end of the text with nothing after them, the loop ends and null is returned.
			while (i < buf.length())
			{
				ch = buf.charAt(i);
				if ((ch >= '0') && (ch <= '9'))
				{
					readingNum = true;
					i++;
				} else
				{
					if (readingNum)
					{
						// Cut the buffer at the first non-digit, so only the digit run is kept.
						buf.setCharAt(i, '\0');
						buf.setLength(i);
						value = buf.toString();
					}
					return value;
				}
			}
		}
		return value;
	}
	/**
	 * Determine the order of the channel, time and z-section parts in the
	 * filename from their positions.
	 * @param cIndex Position of the channel part, or negative if absent.
	 * @param tIndex Position of the time part, or negative if absent.
	 * @param zIndex Position of the z-section part, or negative if absent.
	 * @return int Position of the first part, or -1 if there is none.
	 */
	private int _setFilenamePartOrdering(int cIndex, int tIndex, int zIndex)
	{
		// Records which parts are present and their order in the name, using 'w', 't' and 'z' in
		// m_FilenamePartOrdering. It returns the lowest position of any part, which is where the
		// shared base name ends. For "cell_t2_w1.tif" it gives t, then w, and the position of
		// "_t". If no part is present, it returns -1 and m_NumFilenameParts is 0.
		int filenamePartOrderingIndex = -1;
		m_NumFilenameParts = 0;
		if (cIndex >= 0)
		{
			if (tIndex >= 0)
			{
				if (zIndex >= 0)
				{
					m_NumFilenameParts = 3;
					// When two positions are equal, the channel is placed first. Then time comes
					// before z-section.
					if (cIndex <= tIndex)
					{
						if (cIndex <= zIndex)
						{
							filenamePartOrderingIndex = cIndex;
							m_FilenamePartOrdering[0] = 'w';
							if (tIndex <= zIndex)
							{
								m_FilenamePartOrdering[1] = 't';
								m_FilenamePartOrdering[2] = 'z';
							} else
							{
								m_FilenamePartOrdering[1] = 'z';
								m_FilenamePartOrdering[2] = 't';
							}
						} else
						{
							filenamePartOrderingIndex = zIndex;
							m_FilenamePartOrdering[0] = 'z';
							m_FilenamePartOrdering[1] = 'w';
							m_FilenamePartOrdering[2] = 't';
						}
					} else if (tIndex <= zIndex)
					{
						filenamePartOrderingIndex = tIndex;
						m_FilenamePartOrdering[0] = 't';
						if (zIndex <= cIndex)
						{
							m_FilenamePartOrdering[1] = 'z';
							m_FilenamePartOrdering[2] = 'w';
						} else
						{
							m_FilenamePartOrdering[1] = 'w';
							m_FilenamePartOrdering[2] = 'z';
						}
					} else
					{
						filenamePartOrderingIndex = zIndex;
						m_FilenamePartOrdering[0] = 'z';
						m_FilenamePartOrdering[1] = 't';
						m_FilenamePartOrdering[2] = 'w';
					}
				} else
				{
					m_NumFilenameParts = 2;
					if (cIndex <= tIndex)
					{
						filenamePartOrderingIndex = cIndex;
						m_FilenamePartOrdering[0] = 'w';
						m_FilenamePartOrdering[1] = 't';
					} else
					{
						filenamePartOrderingIndex = tIndex;
						m_FilenamePartOrdering[0] = 't';
						m_FilenamePartOrdering[1] = 'w';
					}
				}
			} else if (zIndex >= 0)
			{
				m_NumFilenameParts = 2;
				if (cIndex <= zIndex)
				{
					filenamePartOrderingIndex = cIndex;
					m_FilenamePartOrdering[0] = 'w';
					m_FilenamePartOrdering[1] = 'z';
				} else
				{
					filenamePartOrderingIndex = zIndex;
					m_FilenamePartOrdering[0] = 'z';
					m_FilenamePartOrdering[1] = 'w';
				}
			} else
			{
				m_NumFilenameParts = 1;
				filenamePartOrderingIndex = cIndex;
				m_FilenamePartOrdering[0] = 'w';
			}
		} else if (tIndex >= 0)
		{
			if (zIndex >= 0)
			{
				m_NumFilenameParts = 2;
				if (tIndex <= zIndex)
				{
					filenamePartOrderingIndex = tIndex;
					m_FilenamePartOrdering[0] = 't';
					m_FilenamePartOrdering[1] = 'z';
				} else
				{
					filenamePartOrderingIndex = zIndex;
					m_FilenamePartOrdering[0] = 'z';
					m_FilenamePartOrdering[1] = 't';
				}
			} else
			{
				m_NumFilenameParts = 1;
				filenamePartOrderingIndex = tIndex;
				m_FilenamePartOrdering[0] = 't';
			}
		} else if (zIndex >= 0)
		{
			m_NumFilenameParts = 1;
			filenamePartOrderingIndex = zIndex;
			m_FilenamePartOrdering[0] = 'z';
		}
		return filenamePartOrderingIndex;
	}
	/**
	 * Create a name for the file represented by this multifile instance.
	 * @param filename The filename of the file to create the multifile structure for
	 * @param channelName The name of the current channel for this instance.
	 * @param tIndex The index for the current time-point for this instance.
	 * @param zIndex The index for the current z-section for this instance.
	 * @param channelComponentLabel The label placed before the channel name.
	 * @return String
	 */
	public static String createMultifileTIFFName(String filename,
						String channelName, int tIndex, int zIndex,
						String channelComponentLabel)
	{
		// Add the channel and z-section Ids to the name.
		String zStr, tStr;
		// Indexes below 10 are padded to two digits: 7 becomes "07", and 123 stays "123".
		if (zIndex < 10)
			zStr = "0"+String.valueOf(zIndex);
		else
			zStr = String.valueOf(zIndex);
		if (tIndex < 10)
			tStr = "0"+String.valueOf(tIndex);
		else
			tStr = String.valueOf(tIndex);
		String outputFile = null;
		int index = filename.lastIndexOf('.');
		// A dot counts as an extension separator only when it is neither the first nor the last
		// character. The extension is lower-cased, and channel, z and time are inserted before it.
		// For example, "a.TIF" with "_w", "1", z 3 and t 0 gives "a_w1_z03_t00.tif".
		if ((index > 0) && (index < (filename.length()-1)))
		{
			String fileExt = filename.substring(index + 1).toLowerCase();
			String baseName = filename.substring(0, index);
			outputFile = baseName + channelComponentLabel + channelName + "_z" + zStr + "_t" + tStr + "." + fileExt;
		} else
		{	// Default 
			outputFile = filename + channelComponentLabel + channelName + "_z" + zStr + "_t" + tStr;
		}
		return outputFile;
	}
	/**
	 * 
	 * @return String
	 */
	public String getMultifileTiffChannelComponentLabel()
	{
		return m_ChannelComponentStr;
	}
}
