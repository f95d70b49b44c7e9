/*
 * Finds the .ds file that goes with a .gel image and reads the channel file names listed in it.
 * All the work happens in the constructor, which lists the .ds files in the image's directory,
 * picks one by name, and collects each UNSEP_CHANNEL1 to UNSEP_CHANNEL4 entry. The getters expose
 * that list and return null or zero results when no .ds file was found.
 */
package com.api.image.formats.tiff;

import com.api.framework.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

public class MDGelImageDirectory
	{
	private boolean m_ValidDirectory;
	private Vector<String> m_Files;
	private String m_DSFileDirectoryName;

	public MDGelImageDirectory(String filename)
		{
		m_ValidDirectory = false;
		File f = new File(filename);
		filename = f.getName();
		String dsFilename = null;
		f = f.getParentFile();
		String dirname = f.getName();
		File[] files = f.listFiles(new MDGelDirFilter());

		// Nothing is set up unless the directory holds a .ds file and the name ends in .gel in any
		// case. Names starting with UNSEP that are 10 to 12 characters long take the first listed
		// .ds file, and File.listFiles gives no guaranteed order.
		if (files != null && files.length > 0 && filename.toLowerCase().endsWith(".gel"))
			{
			// Try generating the ds file name
			
			// Check for UnSeparateChannel file
			if (filename.startsWith("UNSEP") && filename.length() >= 10 && filename.length() <= 12)
				{
				// Use the first ds file in the directory
				dsFilename = files[0].getAbsolutePath();
				}
			else
				{
				// The candidate is the text before the last space, minus a trailing " STANDARD" (9
				// characters), plus ".ds": "Gel STANDARD 2.gel" gives "Gel.ds". Matching against
				// file names is exact and case-sensitive.
				int index = filename.lastIndexOf(" ");
				if (index != -1)
					{
					String dsf = filename.substring(0, index);
					if (dsf.endsWith(" STANDARD"))
						dsf = dsf.substring(0, dsf.length() - 9);
					
					dsf = dsf + ".ds";
					
					for (int i = 0; i < files.length; i++)
						{
						if (dsf.compareTo(files[i].getName()) == 0)
							{
							dsFilename = files[i].getAbsolutePath();
							break;
							}
						}
					
					// If one couldn't be found try going by the directory name assuming it has DIR in it
					if (dsFilename == null)
						{
						// Fallback uses the trimmed text before the last "dir", in any case, in
						// the directory name, e.g. "Run1 Dir" gives "Run1.ds"; with no "dir" the
						// first candidate is simply searched again.
						int dirIndex = f.getName().toLowerCase().lastIndexOf("dir");
						if (dirIndex >= 0)
							{
							String s = dirname.substring(0, dirIndex);
							dsf = s.trim() + ".ds";
							}
						for (int i = 0; i < files.length; i++)
							{
							if (dsf.compareTo(files[i].getName()) == 0)
								{
								dsFilename = files[i].getAbsolutePath();
								break;
								}
							}
						}
					}
				}
			if (dsFilename != null)
				{
				// Read the channel file names from the ds file
				m_DSFileDirectoryName = dirname;
				m_Files = new Vector<String>();
				try
					{
					BufferedReader reader = new BufferedReader(new FileReader(dsFilename));
					String line = null;
					while ((line = reader.readLine()) != null)
						{
						if (line.startsWith("UNSEP_CHANNEL1"))
							{
							// Each matching line contributes its text from index 15 on, after the
							// 14-character key and one separator; entries keep file order, and one
							// match makes the directory valid.
							m_Files.add(line.substring(15));
							m_ValidDirectory = true;
							}
						else if (line.startsWith("UNSEP_CHANNEL2"))
							{
							m_Files.add(line.substring(15));
							m_ValidDirectory = true;
							}
						else if (line.startsWith("UNSEP_CHANNEL3"))
							{
							m_Files.add(line.substring(15));
							m_ValidDirectory = true;
							}
						else if (line.startsWith("UNSEP_CHANNEL4"))
							{
							m_Files.add(line.substring(15));
							m_ValidDirectory = true;
							}
						}
					}
				catch (Exception e)
					{
					// On a read failure, entries added before it are kept and validity stays as
					// already set.
					Debug.warn(this, "MDGelImageDirectory() - Exception in parsing the DS file:" + dsFilename, e);
					}
				}
			}
		}

	public boolean hasValidDirectory()
		{
		return m_ValidDirectory;
		}

	public Vector<String> getChannelFiles()
		{
		return m_Files;
		}

	public String getDSFileDirectoryName()
		{
		return m_DSFileDirectoryName;
		}

	public int getNumberChannels()
		{
		int num = 0;

		if (m_Files != null)
			{
			num = m_Files.size();
			}

		return num;
		}

	/**
	 * Returns null when there is no list or the index is at or past its end.
	 */
	public String getChannelFileName(int index)
		{
		String filename = null;

		if (m_Files != null)
			{
			if (index < m_Files.size())
				{
				filename = m_Files.elementAt(index);
				}
			}

		return filename;
		}

	/**
	 * Returns the first position whose name matches exactly, or -1.
	 */
	public int getChannelFromName(String name)
		{
		int index = -1;

		if (m_Files != null)
			{
			int totFiles = m_Files.size();
			for (int i = 0; i < totFiles; i++)
				{
				if (m_Files.elementAt(i).compareTo(name) == 0)
					{
					index = i;
					break;
					}
				}
			}

		return index;
		}
	}
