/*
 * Loads a TIFF image for data review and controls which well, field, z and t position an image
 * explorer shows. read5DImage opens the file through a random-access TIFF reader. It fills in
 * channel statistics when the file lacks them, sets the channel label and pixel size, and may
 * write a thumbnail that is not yet cached. The OpenImageInExplorer pair holds back a request in
 * one static _ExplorerData slot while the explorer is not showing, and the no-argument overload
 * replays it later. saveExplorerData writes to the same slot, and the slot's loading flag keeps a
 * replay from being held back again or overwritten. isActionable decides from focus, slaved and
 * no-action flags whether a renderer should respond to actions.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStackConfig;
import com.api.applications.boxer.managers.PerformanceManager;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.utils.PanelDataCacheManager2;
import com.api.applications.boxer.utils.ThumbnailUtils;
import com.api.framework.file.FileUtility;
import com.api.framework.util.Debug;
import com.api.icsconnector.managers.ScanManager;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageUtil;
import com.api.image.analysis.MinMaxMean;
import com.api.image.formats.FileFormat;
import com.api.image.formats.TiffImage;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.TiffImage_RandomAccess;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.tiff.IFDEntry;

import java.awt.Dimension;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;

public class DataReviewRendererUtils
{
   /**
    * Holds at most one held-back explorer request; null when none is pending, and set back to null
    * after each replay attempt.
    */
   private static _ExplorerData m_ExplorerData = null;

//---------------------read a 5DImage-----------------------//
   public static FiveDImage read5DImage(ImageStack stack, String filename, String curGuid, String thumbGuid)
   {
      // Passing -1 for both sizes makes thumbnail generation fall back to the shared acquisition
      // thumbnail resolution.
      return read5DImage(stack, filename, curGuid, thumbGuid, -1, -1);
   }

   public static FiveDImage read5DImage(ImageStack stack, String filename, String curGuid, String thumbGuid, int thumbWidth, int thumbHeight)
   {
      // Defaults to single-threaded thumbnail generation without alpha.
      return read5DImage(stack, filename, curGuid, thumbGuid, thumbWidth, thumbHeight, false, false);
   }

   public static FiveDImage read5DImage(ImageStack stack, String filename, String curGuid, String thumbGuid, int thumbWidth, int thumbHeight, boolean runMultiThreaded, boolean saveAlpha)
   {
      FiveDImage image = null;
      // With no stack given, the acquired stack is used while a scan is running and the current
      // stack otherwise.
      ImageStack curStack = (stack == null) ? (ScanManager.getSharedInstance().isScanInProcess() ? ImageStackConfig.getAcquiredImageStack() : ImageStackConfig.getCurrentImageStack()) : stack;
      // If no image in the stack has curGuid, info is null and the channel-label lookup below
      // throws, so the catch logs it and null is returned.
      Image info = curStack.findImageByGuid(curGuid); // Get our ImageInfo that matches

		long t0 = 0;
		long t1 = 0;
		long t2 = 0;
		long t3 = 0;
		long t4 = 0;
		long dt=0;

		try
      {
			t0 = System.currentTimeMillis();
			FileFormat curFormat = ImageUtil.determineImageFileFormat(filename);
			if (curFormat != null)
			{
				FiveDImage tiffImage = ImageUtil.createImage(curFormat);
				// A plain TiffImage reader is swapped for the random-access variant; other formats
				// keep the reader that createImage returned.
				if (tiffImage instanceof TiffImage)
					tiffImage = (FiveDImage)new TiffImage_RandomAccess();
				if (tiffImage instanceof TiffImage)
				{
					((TiffImage)tiffImage).setMultiFileImagesSupported(false);
				}

				tiffImage.initializeDecoder(IDecoder.DECODER_TYPE.URI_DECODER, filename);
				tiffImage.readMetaData();

				// The cast and the frame (0,0,0) lookup assume a TIFF; if either fails, the
				// exception goes to the catch.
				TiffImage timg = (TiffImage)tiffImage;
				IFDEntry cffTag = timg.findTag(TiffImageConstants.TIFF_TAG_API_CHANNEL_MEAN_VALUE, timg.getTiffFrame(0, 0, 0).getIFDArray());
				// Statistics are computed only when the mean-value tag is missing and thumbGuid
				// equals curGuid, so loads that are not for this image's own thumbnail skip the
				// computation.
				if ((cffTag == null) &&
					(thumbGuid != null) &&
					(thumbGuid.length() > 0) &&
					(thumbGuid.equals(curGuid)))
				{
					// The file lacks tag 65400, so min, max, and mean are computed here
					// when a thumbnail has to be generated for this image.

					// Compute min, max, and mean of the channel using MinMaxMean.
					t1 = System.currentTimeMillis();
					MinMaxMean minMaxMean = new MinMaxMean(1, 1, 1); // this is the only channel, which is why these are all 1's.
					minMaxMean.computeMinMaxMeanValues(tiffImage);
					t2 = System.currentTimeMillis();
					dt = t2 - t1;
					Debug.debug("_read5DImage :: minMaxMean compute time =  "+dt+" ms.");

					// Use the computed values as the min, max, and mean of the channel.
					tiffImage.setFileChannelMinValue(0, minMaxMean.getChannelMin(0));
					tiffImage.setFileChannelMaxValue(0, minMaxMean.getChannelMax(0));
					tiffImage.setFileChannelMeanValue(0, minMaxMean.getChannelMean(0));
				}
				// Channel 0 is labelled from the protocol, using the image's wave index.
				tiffImage.setChannelLabel(0,
					curStack.getProtocol().getChannelLabel(info.getWaveIndex()));
				// From here on an exception still returns this image, configured only as far as it
				// got, because image is already set.
				image = tiffImage;


				IFDEntry xDimTag = ((TiffImage)image).findTag(TiffImageConstants.TIFF_TAG_X_RESOLUTION, ((TiffImage)image).getTiffFrame(0, 0, 0).getIFDArray());
				IFDEntry yDimTag = ((TiffImage)image).findTag(TiffImageConstants.TIFF_TAG_Y_RESOLUTION, ((TiffImage)image).getTiffFrame(0, 0, 0).getIFDArray());
				// Pixel size is 1 / numerator * 10000, using only the tag's numerator; a numerator
				// of 20000 gives 0.5.
				float xdim = 1.0f/xDimTag.getRationalNumeratorValue()*10000.0f;
				float ydim = 1.0f/yDimTag.getRationalNumeratorValue()*10000.0f;
				image.setPixelDimension_um(FiveDImageConstants.IF_REF_X,xdim);
				image.setPixelDimension_um(FiveDImageConstants.IF_REF_Y,ydim);

				t3 = System.currentTimeMillis();
				dt = t3-t0;
				Debug.debug("_read5DImage :: total time loading the tiff image: =  "+dt+" ms.");
				// Removes the statistics time from the total; when no statistics were computed, t1
				// and t2 are both 0 and nothing is removed. For example, 120 ms in total with 80
				// ms of statistics logs 40 ms.
				dt = dt - (t2 - t1);
				Debug.debug("_read5DImage :: difference  =  "+dt+" ms.");

				if (thumbGuid != null && thumbGuid.length() > 0)
				{
					// This check uses contains rather than equals, so any thumbGuid that includes
					// curGuid leads to thumbnail work.
					if (thumbGuid.contains(curGuid))
					{
						// Generate and cache thumbnail
						// Get shared default thumbnail resolution to use when generating a thumbnail
						Dimension thumbRes = PerformanceManager.getSharedInstance().getAcquisitionThumbnailResolution();

						PanelDataCacheManager2 cacheMgr = PanelDataCacheManager2.getSharedInstance();
						// Use the cached version if there is one, otherwise generate it from the image
			         String thumb = cacheMgr.getThumbnailImage(thumbGuid, false);
						// A thumbnail is generated only when the cache returns null or an empty
						// string; a cached entry leaves nothing to do.
						if (thumb == null || thumb.length() <= 0)
						{
							File inputImg = new File(filename);
							// Thumbnails go to a thumbs folder beside the source file, named from
							// the image's filename without its suffix and keyed by thumbGuid.
							String thumbsDirPath = inputImg.getParent() + File.separator + "thumbs";
							if (runMultiThreaded) // by default, false, not multithreaded
							{
								// The explicit size is used only when both values are positive;
								// for example, 256 by 0 falls back to the shared resolution.
								if ((thumbWidth>0) && (thumbHeight>0))
								{
									ThumbnailUtils.generateThumbnailMT(
										thumbWidth,
										thumbHeight,
										tiffImage,
										thumbsDirPath,
										FileUtility.getFilenameNoSuffix(info.getFilename()),
										thumbGuid,
										saveAlpha);
								} else
								{
									ThumbnailUtils.generateThumbnailMT(
										(int)thumbRes.getWidth(),
										(int)thumbRes.getHeight(),
										tiffImage,
										thumbsDirPath,
										FileUtility.getFilenameNoSuffix(info.getFilename()),
										thumbGuid,
										saveAlpha);
								}
							} else
							{
								if ((thumbWidth>0) && (thumbHeight>0))
								{
									ThumbnailUtils.generateThumbnail(
										thumbWidth,
										thumbHeight,
										tiffImage,
										thumbsDirPath,
										FileUtility.getFilenameNoSuffix(info.getFilename()),
										thumbGuid,
										saveAlpha);
								} else
								{
									ThumbnailUtils.generateThumbnail(
										(int)thumbRes.getWidth(),
										(int)thumbRes.getHeight(),
										tiffImage,
										thumbsDirPath,
										FileUtility.getFilenameNoSuffix(info.getFilename()),
										thumbGuid,
										saveAlpha);
								}
							}
						}
					} else Debug.debug("Thumbguid was null ... that is odd");
				}
			}
      }
      catch(Exception e)
      {
         // Failures are logged and not rethrown; the caller gets null or the partly configured
         // image.
         Debug.warn("Exception creating a 5DImage from the .tif from ImageStack", e);
      }
      return image;
   }

   /**
    * Sets the explorer's model to the stack, explorer key and well, field and t indices at once,
    * with no showing check or holding back; a null stack only logs a warning with the main window
    * as its source.
    */
   public static void RebuildImageExplorer(ImageStack imageStack, IBaseCompositeRenderer
		imageExplorer, String explorerKey, int wellIndex, int fieldIndex, int tIndex)
   {
      BoxerAppWindow window = BoxerAppWindow.getSharedInstance();

		if (imageStack != null)
      {
			imageExplorer.getDataReviewModel().setDRIWFZTIndices(imageStack, explorerKey, wellIndex, fieldIndex, tIndex);
      }
      else
      {
         Debug.warn(window, "handle() - Attempted to open image with a null image stack");
      }
   }

	/**
	 * Replays the held-back request, if there is one. Setting loading first makes the nested call
	 * apply it even when the explorer is still not showing. The replay passes wellId, field, z and
	 * t but not the stored explorerKey.
	 */
	public static void OpenImageInExplorer()
	{
		if(m_ExplorerData != null)
		{
			m_ExplorerData.loading = true;

			OpenImageInExplorer(false, m_ExplorerData.imageStack, m_ExplorerData.imageExplorer,
													m_ExplorerData.explorerKey, m_ExplorerData.wellId,
													m_ExplorerData.fieldIndex, m_ExplorerData.zIndex,
													m_ExplorerData.tIndex);
		}
		// Cleared whether or not anything was replayed, so each stored request is replayed at most
		// once.
		m_ExplorerData = null;
	}

	public static _ExplorerData getExplorerData()
	{
		return m_ExplorerData;
	}

	public static void setExplorerData(_ExplorerData explorerData)
	{
		m_ExplorerData = explorerData;
	}

	public static void OpenImageInExplorer(boolean override, ImageStack imageStack, IBaseCompositeRenderer
		imageExplorer, String explorerKey, String wellId, int fieldIndex, int zIndex, int tIndex)
   {
      // While the explorer is not showing, remember the request until it is opened
      if (!override && !((JComponent) imageExplorer).isShowing())
      {
			// A newer request overwrites an older pending one. While a replay is loading, nothing
			// is stored and the request falls through to be applied now.
			if(m_ExplorerData == null) m_ExplorerData = new _ExplorerData();
			if(m_ExplorerData.loading == false)
			{
				m_ExplorerData.imageStack = imageStack;
				m_ExplorerData.imageExplorer = imageExplorer;
				m_ExplorerData.explorerKey = explorerKey;
				m_ExplorerData.wellId = wellId;
				m_ExplorerData.fieldIndex = fieldIndex;
				m_ExplorerData.tIndex = tIndex;
				m_ExplorerData.zIndex = zIndex;
				return;
			}
      }
		if (imageStack != null)
		{
			imageExplorer.getDataReviewModel().setDRIWFZTIndices(imageStack, wellId, fieldIndex, zIndex, tIndex);
		}
		else
		{
			Debug.warn("OpenImageInExplorer2() - Attempted to open image with a null image stack");
		}
   }

	/**
	 * Writes to the same slot as a held-back request but leaves explorerKey as it was, and does
	 * nothing while a replay is loading.
	 */
	public static void saveExplorerData(DataReviewCompositeRenderer imageExplorer, String wellId,
			int fieldIndex, int zIndex, int tIndex, ImageStack imageStack)
	{

		if(m_ExplorerData == null) m_ExplorerData = new _ExplorerData();
		if(m_ExplorerData.loading == false)
		{
			m_ExplorerData.imageStack = imageStack;
			m_ExplorerData.imageExplorer = imageExplorer;
			m_ExplorerData.wellId = wellId;
			m_ExplorerData.fieldIndex = fieldIndex;
			m_ExplorerData.tIndex = tIndex;
			m_ExplorerData.zIndex = zIndex;
		}
	}

   /**
    * Order matters. A null model on this renderer allows actions. Any renderer flagged no-actions
    * then blocks all of them. A focus window allows actions, and a renderer that is neither
    * focused nor slaved does not.
    */
   public static boolean isActionable(ISingleRendererContainer renderer, List<? extends ISingleRendererContainer> renderers)
   {
      // Checked only when assertions are enabled.
      assert (renderer != null);

      if (renderer.getFocusedImagePanel().getDataReviewModel() == null)
         return true;

      for (ISingleRendererContainer curRenderer: renderers)
      {
         if (curRenderer.getFocusedImagePanel().getDataReviewModel().isNoActions())
            return false;
      }

      if (renderer.getFocusedImagePanel().getDataReviewModel().isFocusWindow())
         return true;
      else if (!renderer.getFocusedImagePanel().getDataReviewModel().isSlaved())
         return false;

      // A slaved renderer that is not the focus window follows the first focus window in the list.
      // If that one is slaved the result is true, if it is not the result is false, and with no
      // focus window in the list it stays false.
      boolean isActionable = false;

      for (ISingleRendererContainer curRenderer: renderers)
      {
         if (curRenderer.getFocusedImagePanel().getDataReviewModel().isFocusWindow())
         {
            isActionable = curRenderer.getFocusedImagePanel().getDataReviewModel().isSlaved();
            break;
         }
      }

      return isActionable;
   }

//----------------------_ExplorerData---------------------//
   private static class _ExplorerData
   {
		/**
		 * True only during a replay; while it is set, new requests are neither stored nor
		 * overwritten.
		 */
		public boolean loading = false;
		public com.api.applications.boxer.data.imagestack.ImageStack imageStack;
		public IBaseCompositeRenderer imageExplorer;
		public String explorerKey;
		public String wellId;
		public int fieldIndex;
		public int zIndex;
		public int tIndex;
	}//end of _ExplorerData

}//end of DataReviewRendererUtils
