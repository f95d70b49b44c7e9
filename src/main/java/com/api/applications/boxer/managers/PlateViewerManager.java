package com.api.applications.boxer.managers;

import com.api.applications.boxer.data.NonProtocolModel;
import com.api.applications.boxer.data.ThumbnailHolder;
import com.api.applications.boxer.data.ThumbnailInfo;
import com.api.applications.boxer.data.protocoldesign.ProtocolConfig;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.icsconnector.data.ChannelSetupInfo;
import com.api.icsconnector.data.WellInfo;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.icsconnector.hardware.ICSlide;
import com.api.image.ImageUtil;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.readers.MemoryImageReader;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class for managing the ThumbnailHolders of the acquired panels.
 */
public class PlateViewerManager implements PropertyChangeListener
{
	/**
	 * Created lazily under the class lock in getSharedInstance; the constructor needs ICScanner's
	 * slide and camera to exist at that moment.
	 */
	private static PlateViewerManager s_Instance = null;
	private ByteArrayIOSwapped m_ByteArrayIO = null;

	private int m_TotalNumberOfPanels = 0;

	protected final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	/**
	 * Returns the shared instance to this class.
	 * 
	 * @return PlateViewerManager
	 */
	public synchronized static PlateViewerManager getSharedInstance()
	{
		if (s_Instance == null)
		{
			s_Instance = new PlateViewerManager();
		}
		return s_Instance;
	}

	// constructor
	// Initializes references to the scanner's slide and camera
	private PlateViewerManager()
	{
		ICScanner scanner = ICScanner.getSharedInstance();
		m_Slide = scanner.getSlide();
		m_Camera = scanner.getCamera();

		// Initialize table to hold ThumbnailHolders
		m_ThumbnailHolderTable = new Hashtable();

		m_ByteArrayIO = new ByteArrayIOSwapped();
	}

	/**
	 * Add property change listeners.
	 * 
	 * @param listener The PropertyChangeListener to add.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		pcs.addPropertyChangeListener(listener);
	}

	/**
	 * Remove property change listeners.
	 * 
	 * @param listener The PropertyChangeListener to remove.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Receives events from ThumbnailHolder objects when a thumbnail is added
	 * or the thumbnail list is set or cleared.
	 * The event is then forwarded to this manager's listeners.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent changeEvent)
	{
		// Only these three ThumbnailHolder events are forwarded; the old value is sent as null so
		// PropertyChangeSupport never suppresses the event as unchanged.
		if (changeEvent.getPropertyName().equals("ThumbnailHolder.thumbnail_added") ||
		    changeEvent.getPropertyName().equals("ThumbnailHolder.list_set") ||
		    changeEvent.getPropertyName().equals("ThumbnailHolder.list_cleared"))
		{
			pcs.firePropertyChange(changeEvent.getPropertyName(), null, changeEvent.getNewValue());
		}
	}

	////// THESE GETTERS RETRIEVE SCANNER DIMENSIONS ////////////
	// we obtain this data from initialized ICCamera and ICSlide

	/**
	 * Returns width of the scanner stage in microns.
	 * 
	 * @return double
	 */
	public double getScannerStageWidth_um()
	{
		return m_Slide.getSlideWidth_um();
	}

	/**
	 * Returns height of the scanner stage in microns.
	 * 
	 * @return double
	 */
	public double getScannerStageHeight_um()
	{
		return m_Slide.getSlideHeight_um();
	}

	/**
	 * Returns width in microns of the camera panel.
	 * 
	 * @return double
	 */
	public double getCameraPanelWidth_um()
	{
		return m_Camera.getPanelWidth_um();
	}

	/**
	 * Returns height in microns of the camera panel.
	 * 
	 * @return double
	 */
	public double getCameraPanelHeight_um()
	{
		return m_Camera.getPanelHeight_um();
	}

	/**
	 * @return int The caching alert level.
	 */
	public int getCachingAlertLevel()
	{
		return m_CachingAlertLevel;
	}

	/**
	 * @param level The caching alert level.
	 */
	public void setCachingAlertLevel(int level)
	{
		m_CachingAlertLevel = level;
	}

	/**
	 * Get the current ThumbnailHolder.
	 * 
	 * @return ThumbnailHolder
	 */
	public ThumbnailHolder getPreviewThumbnailHolder()
	{
		return m_PreviewThumbnailHolder;
	}

	/**
	 * Get the current total number of panels in the current scan.
	 * 
	 * @return int
	 */
	public int getTotalNumberOfPanels()
	{
		return m_TotalNumberOfPanels;
	}

	/**
	 * Sets the new ChannelSetupInfo object that contains channel-specific
	 * information: the filters and the index.
	 * 
	 * @param channelInfo A ChannelSetupInfo object
	 * containing the filters and index of
	 * the new wavelength.
	 * @return Returns a boolean value. If a new ChannelSetupInfo object is set
	 * (or null is passed), it returns true; if the channel is currently set,
	 * it returns false.
	 */
	public boolean setPreviewChannel(ChannelSetupInfo channelInfo)
	{
		boolean isWavelengthSet = false;
		// Null always clears the preview channel and reports true, but leaves
		// m_PreviewThumbnailHolder and its listener registration unchanged.
		if (channelInfo == null)
		{
			m_PreviewChannel = channelInfo;
			isWavelengthSet = true;
		}
		else
		{
			// A channel counts as the same only if index, emission and excitation filter names all
			// match; filter names must be non-null for these equals calls.
			if (m_PreviewChannel == null ||
			    m_PreviewChannel.getChannelIndex() != channelInfo.getChannelIndex() ||
			    !m_PreviewChannel.getEmFilterName().equals(channelInfo.getEmFilterName()) ||
			    !m_PreviewChannel.getExFilterName().equals(channelInfo.getExFilterName()))
			{
				isWavelengthSet = true;

				m_PreviewChannel = channelInfo;

				// The first channel selection pre-creates one holder per channel from the protocol
				// editor's list, so later image keys find an existing holder.
				if (m_ThumbnailHolderTable.isEmpty())
				{
					Vector channelSetupInfoList =
					    BoxerAppWindow.getProtocolEditorWizardUI().getChannelSetupInfoList();
					for (int i = 0; i < channelSetupInfoList.size(); i++)
					{
						ChannelSetupInfo info =
						    (ChannelSetupInfo) channelSetupInfoList.elementAt(i);

						ThumbnailHolder th = new ThumbnailHolder(info.getChannelIndex(),
						    info.getExFilterName(), info.getEmFilterName());
						String key = getKey(info.getChannelIndex(), info.getExFilterName(),
						    info.getEmFilterName());

						m_ThumbnailHolderTable.put(key, th);
					}

				}

				// Get the appropriate thumbnail holder for this channel from the
				// lookup table.
				String key = getKey(m_PreviewChannel.getChannelIndex(),
				    m_PreviewChannel.getExFilterName(), m_PreviewChannel.getEmFilterName());

				// Detach from the old holder before switching, otherwise events from the
				// previously shown channel would still be forwarded.
				if (m_PreviewThumbnailHolder != null)
				{
					// Remove myself from the current thumbnail's listeners
					m_PreviewThumbnailHolder.removePropertyChangeListener(this);
				}

				// A channel missing from the protocol list still gets a holder, so the preview
				// never points at null after this branch.
				Object thisObject = m_ThumbnailHolderTable.get(key);
				if (thisObject != null)
				{
					m_PreviewThumbnailHolder = (ThumbnailHolder) thisObject;
				}
				else
				{// Create a new thumbnail holder for the channel if it is not
					// present in the table
					m_PreviewThumbnailHolder = new ThumbnailHolder(m_PreviewChannel.getChannelIndex(),
					    m_PreviewChannel.getExFilterName(), m_PreviewChannel.getEmFilterName());
					m_ThumbnailHolderTable.put(key, m_PreviewThumbnailHolder);
				}
				// Begin listening to the new thumbnail holder.
				if (m_PreviewThumbnailHolder != null)
				{
					m_PreviewThumbnailHolder.addPropertyChangeListener(this);
				}
			}
		}
		return isWavelengthSet;
	}

	/**
	 * @return The current channel setup information
	 */
	public ChannelSetupInfo getPreviewChannel()
	{
		return m_PreviewChannel;
	}

	/**
	 * Cleans all thumbnail holders and resets the panel count.
	 */
	public void clean()
	{
		// Holders are cleaned but kept in the table, so keys and listener registrations survive
		// between scans.
		Enumeration keys = m_ThumbnailHolderTable.keys();
		while (keys != null && keys.hasMoreElements())
		{
			String currentKey = (String) keys.nextElement();
			Object thisObject = m_ThumbnailHolderTable.get(currentKey);
			if (thisObject != null)
			{
				ThumbnailHolder thumbnailHolder = (ThumbnailHolder) thisObject;
				thumbnailHolder.clean();
			}
		}
		m_TotalNumberOfPanels = 0;
	}

	///////////////Events Listener///////////////////////

	/**
	 * Processes an acquired panel image, creating its thumbnail from the
	 * image data.
	 * 
	 * @param image The raw image data obtained from the scanner.
	 * @param chIndex The channel index of the image.
	 * @param wellInfo The well the panel belongs to.
	 */
	public void panelDataAcquired(ScannerImage image, int chIndex, WellInfo wellInfo)
	{
		panelDataAcquired(image, chIndex, wellInfo, false);
	}

	/**
	 * Processes the width, height and raw image data obtained through the
	 * listener interface with the scanner and its camera.
	 * 
	 * @param image
	 *            The raw image data obtained from the scanner as a ScannerImage
	 *            object.
	 * @param channelIndex The channel index of the image.
	 * @param wellInfo The well the panel belongs to.
	 * @param useDummyImage If true, a small placeholder image is used as thumbnail.
	 */
	public void panelDataAcquired(ScannerImage image, int channelIndex, WellInfo wellInfo,
	    boolean useDummyImage)
	{
		BufferedImage bufferedImage = null;
		// Return value is discarded; the call has no effect here except creating the
		// PerformanceManager instance if it does not exist yet.
		PerformanceManager.getSharedInstance().getAcquisitionThumbnailResolution();

		if (!useDummyImage)
		{
			bufferedImage = _processRawDataFromScanner(image, channelIndex);
		}
		else
		{
			try
			{
				// The 2x2 placeholder is created once and the same BufferedImage is shared by
				// every dummy thumbnail.
				if (m_dummyImage == null)
					m_dummyImage = ImageUtil.createThumbnailBufferedImage(2, 2);
				bufferedImage = m_dummyImage;
			}
			catch (Exception e)
			{
				Debug.warn("Failed to create dummy image. No thumbnail displayed");
			}
		}
		if (bufferedImage != null)
		{
			ThumbnailInfo thumbnailInfo = new ThumbnailInfo();
			thumbnailInfo.setPositionX(image.getStagePositionX_cc());
			thumbnailInfo.setPositionY(image.getStagePositionY_cc());
			thumbnailInfo.setPositionZ(image.getStagePositionZ_cc());
			thumbnailInfo.setPanelWidth(getCameraPanelWidth_um());
			thumbnailInfo.setPanelHeight(getCameraPanelHeight_um());
			thumbnailInfo.setThumbnail(bufferedImage);

			if (wellInfo != null)
			{
				thumbnailInfo.setWellId(wellInfo.getWellID());
				thumbnailInfo.setRow(wellInfo.getWellRow());
				thumbnailInfo.setColumn(wellInfo.getWellCol());
			}

			// A negative channel index means the image came from outside a protocol; the index is
			// taken from the current non-protocol wavelength and written back into the image
			// before the key is built.
			if (image.getChannelIndex() < 0)
			{
				Wavelength curChannel =
				    NonProtocolModel.getInstance().getCurrentWavelength();
				image.setChannelIndex(ProtocolConfig.getCurrentProtocol().getWavelengthIndex(
				    curChannel));
			}
			// The key must be built the same way as in setPreviewChannel or images land in a
			// holder that the preview never shows.
			String key = getKey(image.getChannelIndex(), image.getExFilterName(),
			    image.getEmFilterName());
			Object thisObject = m_ThumbnailHolderTable.get(key);
			if (thisObject != null)
			{
				ThumbnailHolder thumbnailHolder = (ThumbnailHolder) thisObject;
				thumbnailHolder.addThumbnailInfo(thumbnailInfo, image.getFileChannelMinValue(0),
				    image.getFileChannelMaxValue(0), image.getFileChannelMeanValue(0));
			}
			else
			{
				ThumbnailHolder thumbnailHolder = new ThumbnailHolder(image.getChannelIndex(),
				    image.getExFilterName(), image.getEmFilterName());
				thumbnailHolder.addThumbnailInfo(thumbnailInfo, image.getFileChannelMinValue(0),
				    image.getFileChannelMaxValue(0), image.getFileChannelMeanValue(0));
				m_ThumbnailHolderTable.put(key, thumbnailHolder);
			}

			// Counts only panels whose thumbnail was produced; failures are logged and not
			// counted.
			m_TotalNumberOfPanels++;
		}
		else
		{
			Debug.warn(this, "Failed to generate thumbnail for channel " +
			               image.getChannelIndex());

		}
	}

	/**
	 * Downsamples the raw scanner image data to the acquisition thumbnail
	 * resolution.
	 * 
	 * @param image The scanner image to be processed.
	 * @param chIndex The channel index of the image to be processed.
	 * @return Returns a BufferedImage object into which the raw image data has
	 * been copied to for processing.
	 */
	private BufferedImage _processRawDataFromScanner(ScannerImage image, int chIndex)
	{
		int inWidth = image.getImageWidth();
		int inHeight = image.getImageHeight();

		Dimension size =
		    PerformanceManager.getSharedInstance().getAcquisitionThumbnailResolution();
		short[] inData = new short[size.width * size.height];
		BufferedImage tempBufferedImage = null;

		byte[] data = ((MemoryImageReader) image.getDataReaderObject()). getDataBuffer(0, 0, 0);

		float k = 0;
		int offset = 0;
		int serverOffset = 0;

		// One scale factor for both axes keeps the aspect ratio; the smaller ratio keeps the
		// samples inside the image. Example: 2048x2048 into 64x64 gives k = 2047/63 = 32.49. A
		// 1-pixel thumbnail width or height divides by zero.
		k = Math.min((float) (inWidth - 1) / (float) (size.width - 1), (float) (inHeight - 1) /
		              (float) (size.height - 1));

		for (int row = 0; row < size.height; row++)
		{
			offset = row * size.width;
			// Source rows are read from the bottom up (size.height - row - 1), so the thumbnail is
			// flipped vertically relative to the raw buffer.
			serverOffset = Math.round(k * (size.height - row - 1)) * inWidth;

			for (int col = 0; col < size.width; col++)
			{
				int off = serverOffset + Math.round(k * col);
				// Pixels are 16-bit, so the pixel index is doubled to get the byte offset.
				off <<= 1;
				assert off < data.length;

				// clamp to the data buffer
				off = Math.min(off, data.length - 1);

				// The unsigned 16-bit value is stored in a signed short, so values above 32767
				// appear negative in inData.
				inData[offset + col] = (short) m_ByteArrayIO.readUShort(off, data);
			}
		}

		try
		{
			// Actual image rendering from the downsampled data to a BufferedImage.
			tempBufferedImage = ImageUtil.createThumbnailBufferedImage(inData, size.width,
			    size.height);
		}
		catch (Exception e)
		{
			Debug.warn("Failed to create thumbnail from scanner image. No thumbnail displayed");
		}

		return tempBufferedImage;
	}
	
	public String getKey(int wavelengthIdx, String exFilterName, String emFilterName)
	{
		// Key order is ex filter, em filter, channel index; e.g. "DAPI | Blue | 0" for index 0.
		String dKey = exFilterName + " | " + emFilterName + " | " + wavelengthIdx;
		return dKey;
	}

	/**
	 * Table that maps a channel key (see getKey) to its ThumbnailHolder.
	 */
	private Hashtable m_ThumbnailHolderTable = null;

	/**
	 * Reference to the thumbnail holder of the channel that is currently set.
	 */
	private ThumbnailHolder m_PreviewThumbnailHolder = null;

	/**
	 * Reference to the channel that is currently set, for which the user
	 * wants to view thumbnails.
	 */
	private ChannelSetupInfo m_PreviewChannel = null;

	/**
	 * The scanner's slide, used to get the dimensions of the scanner stage.
	 */
	private ICSlide m_Slide = null;

	/**
	 * The scanner's camera, used to get the dimensions of the camera panel.
	 */
	private ICCamera m_Camera = null;

	/**
	 * The caching alert level.
	 */
	private int m_CachingAlertLevel = 20000;
	
	
	/**
	 * Shared placeholder for dummy thumbnails, built on first use by panelDataAcquired.
	 */
	private BufferedImage m_dummyImage = null;

}
