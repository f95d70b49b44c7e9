package com.api.image.processing.dataprocessors;

import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.ImageEvent;
import com.api.image.ImageListener;

/**
 * This is the base class for classes that implement image processing algorithms which have FiveDImage objects
 * as their source and destination data.
 */
public abstract class FiveDImageDataProcessor extends DataProcessor implements Cloneable
{
	/** The source FiveDImage object for the data processor. */
	private FiveDImage m_Src5DImage;
	
	/** An image listener for the source image. */
	private ImageListener m_SrcImageListener;
	
	/**
	 * Constructor for processors that retrieve their source data from a single prior data source.
	 * @param processorName the processor name.
	 */
	public FiveDImageDataProcessor(String processorName)
	{
		// The source listener and source image stay null until initializeFromSource or a subclass
		// calls startImageListening.
		super(processorName);
	}

	/**
	 * Get the specified source listener 5D image.
	 * @param index the index of the source (must be 0 for single data source processors).
	 * @return the source image.
	 */
	public FiveDImage getSourceImage(int index)
	{
		// Returns null when the source at this index is missing, is not a FiveDImageDataProcessor,
		// or has no destination image yet.
		FiveDImage src5DImage = null;
		DataProcessor dp = getSourceProcessor(index);
		// instanceof is false for null, so a missing source processor falls through and null is
		// returned.
		if(dp instanceof FiveDImageDataProcessor)
		{
			FiveDImageDataProcessor dp5D = (FiveDImageDataProcessor)dp;
			if(dp5D != null)
			{
				src5DImage = dp5D.getDestinationImage();
			}
		}

		return src5DImage;
	}

	/**
	 * Set the destination image object.
	 * @param image the image object.
	 */
	public void setDestinationImage(FiveDImage image)
	{
		// The image is kept as the generic destination data object, and getDestinationImage reads
		// it back from there.
		setDestinationDataObject(image);
	}

	/**
	 *  Get the data processor destination image.
	 *  @return the data processor destination image.
	 */
	public FiveDImage getDestinationImage()
	{
		// Returns null if the destination data object is unset or is not a FiveDImage, so callers
		// must check before use.
		FiveDImage image = null;

		Object dataObject = getDestinationDataObject();
		if(dataObject instanceof FiveDImage)
		{
			image = (FiveDImage)dataObject;
		}

		return image;
	}

	/**
	 *  Get the data processor source image.
	 *  @return the data processor source image.
	 */
	public synchronized FiveDImage getDataProcessorSourceImage()
	{
		return m_Src5DImage;
	}

	/**
	 * Helper method for subclasses to start listening to the source image.
	 * @param src5DImage the source image.
	 */
	protected void startImageListening(FiveDImage src5DImage)
	{
		//  Get the source image.
		m_Src5DImage = src5DImage;

		//  Watch for changes to the source image.
		if(m_Src5DImage != null)
		{
			//  Create a image listener.
			m_SrcImageListener =
				new ImageListener()
				{
					// The event is handled on whatever thread the source image fires it on;
					// handleImageChangedEvent is the single override point.
					public void imageChanged(ImageEvent event)
					{
						handleImageChangedEvent(event);
					}
				};

			//  Add the image listener to the source image.
			m_Src5DImage.addImageListener(m_SrcImageListener);
		}
	}

	/**
	 * Subclasses can override this method to extend the default behavior for a resizing
	 * the destination buffer dimensions when a data source is processed.
	 * @return the number of data columns or the width of the data buffer used by the data processor
	 */
	public int getDestinationNumDataColumns()
	{
		// A processor with no destination image reports zero columns rather than failing.
		int numDataColumns = 0;
		FiveDImage p5D = getDestinationImage();
		if(p5D != null)
		{
			numDataColumns = p5D.getImageWidth();
		}

		return numDataColumns;
	}

	/**
	 * Subclasses can override this method to extend the default behavior for a resizing
	 * the destination buffer dimensions when a data source is processed.
	 * @return the number of data rows or the height of the data buffer used by the data processor
	 */
	public int getDestinationNumDataRows()
	{
		// A processor with no destination image reports zero rows rather than failing.
		int numDataRows = 0;
		FiveDImage p5D = getDestinationImage();
		if(p5D != null)
		{
			numDataRows = p5D.getImageHeight();
		}

		return numDataRows;
	}

	/**
	 *  Method to handle changes to the source image.  Subclasses can override this method to
	 *  handle change events that are specific to subclasses.
	 *  @param event the image event that occurred to trigger an image changed event
	 */
	protected void handleImageChangedEvent(ImageEvent event)
	{
		//  Perform different operations based on the event type.
		switch(event.getID())
		{
			// Each event ID is passed to one default handler. IDs not listed here are ignored, so
			// a new event type needs a case of its own.
			case ImageEvent.IE_REQUEST_Z_SECTION_CHANGE :
			{
				defaultHandleZChangeEvent(event);
				break;
			}
			case ImageEvent.IE_REQUEST_TIME_POINT_CHANGE :
			{
				defaultHandleTChangeEvent(event);
				break;
			}
			case ImageEvent.IE_REQUEST_ZT_SECTION_CHANGE :
			{
				defaultHandleZTChangeEvent(event);
				break;
			}
			case ImageEvent.IE_METADATA_CHANGE :
			{
				defaultHandleMetadataChangeEvent(event);
				break;
			}
			case ImageEvent.IE_FILE_CHANNEL_MIN_MAX_MEAN_CHANGE :
			{
				defaultHandleFileChannelAttributeEvent(event);
				break;
			}
			case ImageEvent.IE_CHANNEL_COLOR_CHANGE :
			{
				defaultHandleColorChangeEvent(event);
				break;
			}
			case ImageEvent.IE_REQUEST_CHANNEL_ACTIVATION :
			{
				defaultHandleChannelActivationEvent(event);
				break;
			}
			case ImageEvent.IE_REQUEST_Z_START_END_CHANGE :
			{
				defaultHandleZStartAndEndChangeEvent(event);
				break;
			}
			case ImageEvent.IE_REQUEST_TIME_START_END_CHANGE :
			{
				defaultHandleTStartAndEndChangeEvent(event);
				break;
			}
			default :
			{
			}
		}
	}

	/**
	 *  Method to handle changes to the metadata in the source image.
	 *  @param event the image event that ocurred to trigger an image changed event
	 */
	protected void defaultHandleMetadataChangeEvent(ImageEvent event)
	{
		//  Pass the metadata changes on to this classes image.
		//  Get the destination image.
		FiveDImage p5D = getDestinationImage();

		//  Copy the metadata from the source to the destination image.
		for(int axisIndex = 0; axisIndex < 3; axisIndex++)
		{
			// Only axis indices 0 to 2 are copied. Every default handler reads m_Src5DImage and
			// the destination image, so both must be set before events arrive.
			p5D.setPixelDimension_um(axisIndex, m_Src5DImage
				.getPixelDimension_um(axisIndex));
		}
		// Channel indices 0 to 14 are copied, the same channel range that ICustomImageAutoScaler
		// uses.
		for(int channelIndex = 0; channelIndex < 15; channelIndex++)
		{
			p5D.setChannelLabel(channelIndex, m_Src5DImage
				.getChannelLabel(channelIndex));
		}
		p5D.setImageComments(m_Src5DImage.getImageComments());
		// The metadata update fires only after all values are copied, so listeners never see a
		// half-copied state.
		p5D.triggerMetadataUpdate();
	}

	/**
	 *  Method to handle changes to the channel assigned colors in the source image.  Note, this method
	 *  could be called because the channel color map was changed or because the channel color assignments
	 *  were changed.
	 *  @param event the image event that occurred to trigger an image changed event
	 */
	protected void defaultHandleColorChangeEvent(ImageEvent event)
	{
		//  Pass the metadata changes on to this classes image.
		//  Get the destination image.
		FiveDImage p5D = getDestinationImage();

		//  Copy the metadata from the source to the destination image.
		for(int channelIndex = 0; channelIndex < 15; channelIndex++)
		{
			// All 15 channel colors are copied before the single color change signal is sent.
			p5D.setAssignedChannelColor(channelIndex, m_Src5DImage
				.getAssignedChannelColor(channelIndex));
		}

		//  Signal that the channel color has changed.
		p5D.triggerChannelColorChange();
	}

	/**
	 *  Method to handle changes to the z section start and end range in the source image.
	 *  @param event the image event that occurred to trigger an image changed event
	 */
	protected void defaultHandleZStartAndEndChangeEvent(ImageEvent event)
	{
		//  Pass on the signal that the section range has changed.
		int zStartSection = m_Src5DImage.getCurrentZStartSection();
		// Both ends of the range are read from the source and sent together, so the destination
		// never holds a mixed range.
		int zEndSection = m_Src5DImage.getCurrentZEndSection();
		getDestinationImage().triggerZStartAndEndSectionChange(zStartSection,
			zEndSection);
	}

	/**
	 *  Method to handle changes to the channels whose z sections are read by the source image.
	 *  @param event the image event that occurred to trigger an image changed event
	 */
	protected void defaultHandleChannelActivationEvent(ImageEvent event)
	{
		//  Pass on the signal that the channel activations have changed.
		getDestinationImage().setChannelsEnabled(m_Src5DImage.getChannelEnabledArray());
	}

	/**
	 *  Method to handle changes to the t section start and end range in the source image.
	 *  @param event the image event that occurred to trigger an image changed event
	 */
	protected void defaultHandleTStartAndEndChangeEvent(ImageEvent event)
	{
		//  Pass on the signal that the section range has changed.
		int timeStartPoint = m_Src5DImage.getCurrentTimeStartPoint();
		// Both ends of the time range are read from the source and sent together in one call.
		int timeEndPoint = m_Src5DImage.getCurrentTimeEndPoint();
		getDestinationImage().triggerTimeStartAndEndPointChange(timeStartPoint,
			timeEndPoint);
	}

	/**
	 *  Method to handle changes to the z section in the source image.
	 *  @param event the image event that ocurred to trigger an image changed event
	 */
	protected void defaultHandleZChangeEvent(ImageEvent event)
	{
		//  Pass on the signal that the z section has changed.
		int zSection = m_Src5DImage.getCurrentZSection();
		// Only the signal is passed on. No data is read here, unlike the combined z and t handler.
		getDestinationImage().triggerZSectionChange(zSection);
	}

	/**
	 *  Method to handle changes to the time point in the source image.
	 *  @param event the image event that ocurred to trigger an image changed event
	 */
	protected void defaultHandleTChangeEvent(ImageEvent event)
	{
		//  Pass on the signal that the timepoint has changed.
		int timePoint = m_Src5DImage.getCurrentTimePoint();
		getDestinationImage().triggerTimePointChange(timePoint);
	}

	/**
	 *  Method to handle changes to the z section and time point in the source image.
	 *  @param event the image event that ocurred to trigger an image changed event
	 */
	protected void defaultHandleZTChangeEvent(ImageEvent event)
	{
		//  Get the z section and time point.
		int zSection = m_Src5DImage.getCurrentZSection();
		// Both values are read before anything is done, and the destination reads that exact
		// section.
		int timePoint = m_Src5DImage.getCurrentTimePoint();

		//  Read the same z section and time point into the destination image.
		getDestinationImage().readZTSection(zSection, timePoint);
	}

	/**
	 *  Method to handle changes to the channel file min/max in the source image.
	 *  @param event the image event that ocurred to trigger an image changed event
	 */
	protected void defaultHandleFileChannelAttributeEvent(ImageEvent event)
	{
		//  Update the min, max and mean values.
		FiveDImage p5D = getDestinationImage();
		// Only the channel named in the event is updated, and the same index is used for both the
		// source read and the destination write.
		int fileChannel = event.getChannel();
		p5D.setFileChannelMinValue(fileChannel, m_Src5DImage
			.getFileChannelMinValue(fileChannel));
		p5D.setFileChannelMaxValue(fileChannel, m_Src5DImage
			.getFileChannelMaxValue(fileChannel));
		p5D.setFileChannelMeanValue(fileChannel, m_Src5DImage
			.getFileChannelMeanValue(fileChannel));

		//  Pass on the signal that the channel attributes have changed.
		getDestinationImage().triggerFileChannelAttributeChange(event.getChannel());
	}

	/**
	 * Helper method for subclasses to stop listening to the source image.
	 */
	protected void stopImageListening()
	{
		//  Stop listening to source image.
		if(m_Src5DImage != null && m_SrcImageListener != null)
		{
			// The listener is detached before the fields are cleared. If the fields were cleared
			// first, the old source would keep calling this processor.
			m_Src5DImage.removeImageListener(m_SrcImageListener);
		}

		//  Null source image.
		m_Src5DImage = null;
		// Both fields are cleared even when there was nothing to remove, so calling this method
		// again is harmless.
		m_SrcImageListener = null;
	}

	/**
	 * Method to initialize the FiveDImageDataProcessor from its source.
	 * @param useSourceAsInitializationValues if true, use the source for the initialization of values.
	 * @return true if the initialization was successful.
	 */
	public boolean initializeFromSource(boolean useSourceAsInitializationValues)
	{
		// Stays false when there is no usable source, or when the caller asks not to initialize
		// from it.
		boolean success = false;
		
		//  First, stop listening to the current image.
		stopImageListening();

		//  Get the source image.
		DataProcessor srcProcessor = getSourceProcessor(0);

		//  Start listening to the new image.
		if(srcProcessor instanceof FiveDImageDataProcessor)
		{
			//  Create a new destination image.
			FiveDImage srcImage =
				((FiveDImageDataProcessor)srcProcessor).getDestinationImage();
			// With a source processor but no source image, the destination becomes null and no
			// listener is added.
			FiveDImage p5D = null;
			if(srcImage != null)
			{
				//  Clone the source image to create a new destination image.
				p5D = (FiveDImage)srcImage.clone();
				
				//  Initialize the destination image from the source image.
				if(useSourceAsInitializationValues == true)
				{
					// The subclass hook works on the clone, so the source image itself is not
					// changed by it.
					success = initializeFromSource(srcImage, p5D);
				}
			}

			//  Set the destination image.
			setDestinationImage(p5D);

			//  Start listening to the source image.
			if(srcImage != null)
			{
				// Listening starts only after the destination is set, because the handlers write
				// to getDestinationImage().
				startImageListening(srcImage);
			}
		}
		else
		{
			// A source that is not a 5D processor clears the destination, which leaves this
			// processor with no output.
			setDestinationImage(null);
		}
		
		return success;
	}
	
	/**
	 * Subclasses can override this method to perform additional initialization information 
	 * that is based on the source image properties.  The destination image is a clone of the source
	 * image and can be modified to reflect any required changes needed by the resized
	 * data processor.  The initializeFromSource(FiveDImage srcImage, FiveDImage destImage)
	 * method is called when a source changes from its initial value to a non-null value.
	 * @param srcImage the source 5D image.
	 * @param destImage the destination 5D image or where the processed data is going.
	 * @return true if it has made changes that subsequent data processors have to take
	 * into account.
	 */
	public abstract boolean initializeFromSource(FiveDImage srcImage, FiveDImage destImage);

	/**
	 * Subclasses can override this method to perform additional initialization changes 
	 * that is based on the source image properties.  The destination image is the current
	 * destination image of the data processor and can be modified to reflect any required changes needed by the resized
	 * data processor.  The initializeFromSource(FiveDImage srcImage, FiveDImage destImage)
	 * method is called when a source changes from its initial value to a non-null value.
	 * @param srcImage the source 5D image
	 * @param destImage the destination 5D image or where the processed data is going.
	 * @return true if it has made changes that subsequent data processors have to take
	 * into account.
	 */
	public abstract boolean reinitializeFromSource(FiveDImage srcImage, FiveDImage destImage);
	
	/**
	 * Method to reinitialize the the destination image from another attributes object.
	 * This method is generally applied when the a processing parameters object changes, but the source does not
	 * change.  This allows the data processor to "restore" its previous state.  Subclasses should implement this method
	 * if they use a DataProcessingAttributes object to store its processing parameters.
	 * @param attributes the attributes object.
	 * @return true if the reinitialization was an operation success.
	 */
	public abstract boolean reinitializeFromAttributes(DataProcessingAttributes attributes);
	
	/**
	 * Method to re-initialize the FiveDImageDataProcessor from its source.
	 * @return true if the reinitialization was a success.
	 */
	public boolean reinitializeFromSource()
	{
		// Unlike initializeFromSource, this keeps the current destination image and the current
		// listener.
		boolean success = false;
		
		//  Get the source image.
		DataProcessor srcProcessor = getSourceProcessor(0);

		//  Start listening to the new image.
		if(srcProcessor instanceof FiveDImageDataProcessor)
		{
			//  Create a new destination image.
			FiveDImage srcImage =
				((FiveDImageDataProcessor)srcProcessor).getDestinationImage();
			if(srcImage != null)
			{
				// If the destination is null, the subclass hook is still called with a null
				// destImage and must handle that case.
				FiveDImage destImage = getDestinationImage();
				if(destImage != null)
				{
					//  Get timepoint and section info.
					int zSection = destImage.getCurrentZSection();
					// The current position and ranges are saved here because copyAttributes would
					// overwrite them with the source's values.
					int timePoint = destImage.getCurrentTimePoint();
					int zStartSection = destImage.getCurrentZStartSection();
					int zEndSection = destImage.getCurrentZEndSection();
					int timeStartPoint = destImage.getCurrentTimeStartPoint();
					int timeEndPoint = destImage.getCurrentTimeEndPoint();
					
					//  Copy the attributes from the source to the image.
					destImage.copyAttributes(srcImage);

					//  Set the new timepoint and section.
					destImage.setCurrentZSection(zSection);
					// The saved view positions are restored, so a reinitialization does not move
					// the viewer's current z and t.
					destImage.setCurrentTimePoint(timePoint);
					destImage.setCurrentZStartSection(zStartSection);
					destImage.setCurrentZEndSection(zEndSection);
					destImage.setCurrentTimeStartPoint(timeStartPoint);
					destImage.setCurrentTimeEndPoint(timeEndPoint);
				}
				else
				{
					Debug.warn(this, "reinitializeFromSource() - Destination image is null.");
				}

				//  Reinitialize the destination image from the source image.
				success = reinitializeFromSource(srcImage, destImage);
			}
			else
			{
				// With no source image, any existing listener is detached and the destination
				// is dropped.
				stopImageListening();
				setDestinationImage(null);
			}
		}
		else
		{
			setDestinationImage(null);
		}
		
		return success;
	}

	/**
	 *  Get auto file frame caching size.
	 *  @return auto file frame caching size.
	 */
	public abstract int getAutoFileCachingFrameSize();

	/**
	 * Clone the object except for the source 5D image or the source image listener.
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		//  Clone the object.
		FiveDImageDataProcessor dp = null;
		try
		{
			// super.clone() is shallow, so without the next two lines the copy would share the
			// source image and listener with the original.
			dp = (FiveDImageDataProcessor)super.clone();

			//  Set clones of the source 5D image and ImageListener to null.
			dp.m_Src5DImage = null;
			// The clone is not registered as a listener, so it gets no source events until it
			// calls startImageListening.
			dp.m_SrcImageListener = null;
		}
		catch(Exception e)
		{
			Debug.warn(this, "clone() - Exception cloning data processor.", e);
		}

		// Returns null when cloning throws. The exception is only logged.
		return dp;
	}
	
	/**
	 * Copy the attributes of the specified data processor, which must match this data processor
	 * class, to this data processor instance.
	 * @param processor the data processor that must be the same class of this data processor.
	 */
	public void copy(FiveDImageDataProcessor processor)
	{
		// The source reference is shared, but this instance is not registered on it.
		// stopImageListening will therefore skip removal until startImageListening runs.
		super.copy(processor);
		
		//  Copy the source 5D image and clear the ImageListener.
		m_Src5DImage = processor.m_Src5DImage;
		// This drops the listener reference without removing it from any image it was added to.
		m_SrcImageListener = null;
	}
}
