/*
 * Produces PNG thumbnails from a FiveDImage. Both public entry points set display scaling from
 * channel 0 and downsample the image. The result is written to the path PanelDataCacheManager2
 * gives for the cache key, and that path is registered under the key. Optionally the file is also
 * copied as fileBaseName plus getThumbnailSuffix() into a target directory. generateThumbnail
 * writes and copies on the calling thread. generateThumbnailMT puts a _WriterJob and then a
 * _CopyJob on ConcurrencyManager.s_ThumbnailProcessingQueue. Both job classes can also run
 * process() directly, which is how the synchronous paths use them.
 */
package com.api.applications.boxer.utils;

import com.api.applications.boxer.managers.ConcurrencyManager;
import com.api.applications.boxer.ui.datareview.renderers.ThumbnailMasterCache;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.ImageUtil;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.iwl.util.AbstractBackgroundQueueConsumer;
import com.api.iwl.util.PerfUtil;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class ThumbnailUtils 
{
	/**
	 * The caller's queue flag is passed into the cacheInMem slot of _createFastThumbnailImage,
	 * while that method's own queue argument is false. Here the flag therefore decides only
	 * whether the image also goes into ThumbnailMasterCache, and the PNG is written before this
	 * returns. A copy failure is only logged and does not change the returned value.
	 */
	public static boolean generateThumbnail(int width, int height, FiveDImage image,
			String targetDir, String fileBaseName, String imageCacheKey, boolean queue)
	{
		PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get(ThumbnailUtils.class);

		String imagePath = PanelDataCacheManager2.getThumbnailCachePath(imageCacheKey);
		mark.mark("generateThumbnail: getPath");

		float minValue = image.getFileChannelMinValue(0);
		float maxValue = image.getFileChannelMaxValue(0);

		// The display minimum is raised to at least 25. The maximum comes unchanged from the
		// file's channel 0, and gamma is fixed at 1.0.
		if (minValue < 25)
		{
			minValue = 25;
		}
		ScalingProcessingAttributes[] proc = new ScalingProcessingAttributes[1];
		proc[0] = new ScalingProcessingAttributes();
		proc[0].setDisplayGamma(1.0f);
		proc[0].setDisplayMin(minValue);
		proc[0].setDisplayMax(maxValue);
		mark.mark("generateThumbnail: setup");

		boolean result = _createFastThumbnailImage(image, imagePath, width, height, -1, 1.0f, proc, false, queue);
		mark.mark("generateThumbnail: generate");
		
		// cache thumbnail
		if (result == true)
		{
			// The path is registered only when the create step returned true.
			PanelDataCacheManager2.getSharedInstance().addThumbnailImage(imagePath, imageCacheKey);
			
			Debug.debug("Generated a new thumbnail " + imageCacheKey);
			mark.mark("added");
			// save thumbnail to collection dir
			if (targetDir != null)
			{
				Path src = Paths.get(imagePath);
				Path targetPath = Paths.get(targetDir);
				// File.mkdir creates only the last path element and its result is ignored. If the
				// directory is still missing, Files.copy below throws and only a warning is
				// logged.
				if (!targetPath.toFile().exists())
				{
					targetPath.toFile().mkdir();
				}
				Path target = Paths.get(targetDir).resolve(fileBaseName + ThumbnailUtils.getThumbnailSuffix());
				try
				{
					// An existing target file is kept, so a thumbnail already stored under this
					// base name is not replaced.
					if (!target.toFile().exists())
					{
						Files.copy(src, target);
						Debug.debug("Stored a new thumbnail " + target);
					}
					else
					{
						Debug.debug("Keeping existing thumbnail " + target);
					}
				}
				catch (IOException e)
				{
					Debug.warn("Failed to store a new thumbnail " + target);
				}
				mark.mark("Copied thumb nail");
			}
		}
		
		return result;
	}

	/**
	 * Uses the same scaling setup as generateThumbnail, but the write and the copy are both queued
	 * rather than done here. It returns nothing; queued jobs report failure only through their
	 * message field or a thrown exception.
	 */
	public static void generateThumbnailMT(int width, int height, FiveDImage image,
			String targetDir, String fileBaseName, String imageCacheKey, boolean queue)
	{
		PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get(ThumbnailUtils.class);

		String imagePath = PanelDataCacheManager2.getThumbnailCachePath(imageCacheKey);
		mark.mark("generateThumbnailMT: getPath");

		float minValue = image.getFileChannelMinValue(0);
		float maxValue = image.getFileChannelMaxValue(0);

		if (minValue < 25)
		{
			minValue = 25;
		}
		ScalingProcessingAttributes[] proc = new ScalingProcessingAttributes[1];
		proc[0] = new ScalingProcessingAttributes();
		proc[0].setDisplayGamma(1.0f);
		proc[0].setDisplayMin(minValue);
		proc[0].setDisplayMax(maxValue);
		mark.mark("generateThumbnailMT: setup");

		// With queue true, a successfully queued write returns true at once. The cache
		// registration below therefore happens before the PNG exists on disk.
		boolean result = _createFastThumbnailImage(image, imagePath, width, height, -1, 1.0f, proc, true, queue);
		mark.mark("generateThumbnailMT: generate");
		
		// cache thumbnail
		if (result == true)
		{
			PanelDataCacheManager2.getSharedInstance().addThumbnailImage(imagePath, imageCacheKey);
			
			Debug.debug("Generated a new thumbnail " + imageCacheKey);
			mark.mark("generateThumbnailMT: added");
			// save thumbnail to collection dir
			if (targetDir != null)
			{
				Path src = Paths.get(imagePath);
				Path targetPath = Paths.get(targetDir);
				if (!targetPath.toFile().exists())
				{
					targetPath.toFile().mkdir();
				}
				// The copy job is queued after the writer job that produces its source file. The
				// target directory is created now, but the check for an existing target waits
				// until _CopyJob.process runs.
				Path target = Paths.get(targetDir).resolve(fileBaseName + ThumbnailUtils.getThumbnailSuffix());
				_copyFastThumbnailImage(src, target, true);
				mark.mark("generateThumbnailMT: Copied thumb nail");
			}
		}
	}

	/**
	 * Down sample image and write it to a file
	 */
	private static boolean _createFastThumbnailImage(FiveDImage img, String fullPathName, int targetWidth,
			int targetHeight, int maxLevel, float gamma, ScalingProcessingAttributes[] proc, boolean queue, boolean cacheInMem)
	{
		// result starts true, and only a synchronous writerJob.process() can make it false. A null
		// downsample, a queued job or an exception all return true.
		boolean result = true;
		try
		{
			PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get("createFastThumbnailImage");
			// down sample image in memory
			BufferedImage downSampledImage = ImageUtil.downSampleImage(img, targetWidth, targetHeight, maxLevel, proc);
			mark.mark("createThumbnailImage");

			// write image to file
			if (downSampledImage != null)
			{
				// keep thumbnail in the memory cache
				if (cacheInMem)
				{
					Path thumbnailPath = Paths.get(fullPathName);
					// The image is cached, keyed by the path string rebuilt through Paths.get,
					// before any write is attempted. It therefore stays in memory even if the
					// write later fails.
					ThumbnailMasterCache.getInstance().put(thumbnailPath.toString(), downSampledImage);
				}
				
				_WriterJob writerJob = new _WriterJob(downSampledImage, fullPathName);
				if (queue)
				{
					ConcurrencyManager.s_ThumbnailProcessingQueue.put(writerJob);
				}
				else
				{
					result = writerJob.process();
				}
			}
			mark.mark("thumbnail write or queue: " + fullPathName);
		}
		catch (Exception e)
		{
			Debug.warn("ThumbnailUtils::_createFastThumbnailImage() - Exception in creating thumbnail image for file:"
					+ img);
		}

		return result;
	}

	/**
	 * copy file
	 */
	private static boolean _copyFastThumbnailImage(Path srcFile, Path destPath, boolean queue)
	{
		// Queuing counts as success at once. On the direct path, an IOException rethrown by
		// _CopyJob.process is caught below and yields false.
		boolean result = false;
		try
		{
			PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get(ThumbnailUtils.class);

			// copy
			_CopyJob copyJob = new _CopyJob(srcFile, destPath);
			if (queue)
			{
				ConcurrencyManager.s_ThumbnailProcessingQueue.put(copyJob);
				result = true;
			}
			else
			{
				result = copyJob.process();
			}
			mark.mark("thumbnail copy or queue: " + srcFile);
		}
		catch (Exception e)
		{
			Debug.warn("ThumbnailUtils::_copyFastThumbnailImage() - Exception in copying thumbnail image for file:"
					+ srcFile.toString());
		}

		return result;
	}

	/**
	 * Returns true only when FileUtility supplies a stream and the image is written, flushed and
	 * closed without an exception. A null image or a null stream gives false.
	 */
	private static boolean _writeFastThumbnailImage(BufferedImage image, String fullPathName)
	{
		BufferedOutputStream out = null;
		boolean result = false;
		PerfUtil.PerfMark mark = PerfUtil.getSharedInstance().get(ThumbnailUtils.class);
		try
		{
			// write image to file
			if (image != null)
			{
				out = FileUtility.createBufferedOutputFile(fullPathName);
				if (out != null)
				{
					ImageIO.write(image, "png", out);
					out.flush();
					out.close();
					result = true;
				}
			}
			mark.mark("Thumbnail write: " + fullPathName);
		}
		catch (Exception e)
		{
			Debug.warn("ThumbnailUtils::_createFastThumbnailImage() - Exception in writing thumbnail image", e);
		}

		return result;
	}

	public static ThumbnailFormat getDefaultThumbnailFormat()
	{
		return ThumbnailFormat.PNG_FORMAT;
	}

	public static String getThumbnailSuffix()
	{
		// The default format is PNG_FORMAT, so the comparison is false and this returns ".png".
		return getDefaultThumbnailFormat() == ThumbnailFormat.JPG_FORMAT ? ".jpg" : ".png";
	}

	/////////////////////////////////////////////////////////////////////////
	//
	//	Constant Field Declaration
	//
	/////////////////////////////////////////////////////////////////////////
	public static enum ThumbnailFormat
	{
		/**
		 * The format only selects the suffix in getThumbnailSuffix; _writeFastThumbnailImage
		 * encodes PNG for either value.
		 */
		JPG_FORMAT, PNG_FORMAT
	}

	// internal class definition for Threaded Writer
	private static class _WriterJob extends AbstractBackgroundQueueConsumer
	{
		/////////////////////////////////////////////////////////////////////////
		//
		//	Member Field Declaration
		//
		/////////////////////////////////////////////////////////////////////////
		private BufferedImage m_Image;
		private String m_Path;

		/////////////////////////////////////////////////////////////////////////
		//
		//	Constructor
		//
		/////////////////////////////////////////////////////////////////////////
		public _WriterJob(BufferedImage img, String path)
		{
			m_Image = img;
			m_Path = path;
		}

		/////////////////////////////////////////////////////////////////////////
		//
		//	Overriden API - AbstractBackgroundQueueConsumer
		//
		/////////////////////////////////////////////////////////////////////////
		/**
		 * Implement body of the Job Process
		 * 
		 */
		@Override
		public boolean process() throws Exception
		{
			// A false write result is kept as the inherited m_Message text and returned, not
			// thrown.
			boolean result = ThumbnailUtils._writeFastThumbnailImage(m_Image, m_Path);

			if (!result)
			{
				m_Message = "Failed to write thumbnail to " + m_Path;
			}

			return result;
		}
	}

	// internal class definition for Threaded Copier
	private static class _CopyJob extends AbstractBackgroundQueueConsumer
	{
		/////////////////////////////////////////////////////////////////////////
		//
		//	Member Field Declaration
		//
		/////////////////////////////////////////////////////////////////////////
		private Path m_Src;
		private Path m_Dest;

		/////////////////////////////////////////////////////////////////////////
		//
		//	Constructor
		//
		/////////////////////////////////////////////////////////////////////////
		public _CopyJob(Path src, Path dest)
		{
			m_Src = src;
			m_Dest = dest;
		}

		/////////////////////////////////////////////////////////////////////////
		//
		//	Overriden API - AbstractBackgroundQueueConsumer
		//
		/////////////////////////////////////////////////////////////////////////
		/**
		 * Implement body of the Job Process
		 * 
		 */
		@Override
		public boolean process() throws Exception
		{
			boolean result = true;

			try
			{
				// save thumbnail to collection dir
				if (!m_Dest.toFile().exists())
				{
					Files.copy(m_Src, m_Dest);

					Debug.debug("Stored a new thumbnail " + m_Dest);
				}
				else
				{
				    Debug.debug("Keeping existing thumbnails " + m_Dest);
				}
			}
			catch (IOException e)
			{
				result = false;
				m_Message = "Failed to store a new thumbnail " + m_Dest;
				// The IOException is rethrown after the message is set, so this never returns
				// false for a copy error.
				throw e;
			}

			return result;
		}
	}
}
