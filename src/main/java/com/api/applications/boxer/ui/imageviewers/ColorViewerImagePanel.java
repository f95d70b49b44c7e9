/*
 * Renders the data review model's current well and field as a multi-channel composite image and
 * keeps it in step with model changes and with wavelength chooser selections. Property changes
 * from the review model arrive in propertyChange. It checks for a change of wavelength layout
 * against the last stack seen, reloads the image through _loadImage, and then limits the enabled
 * channels to those acquired at the current time point. _loadImage gathers the images of the well
 * and field and filters them by Z and T according to the stack's channel consistency. It adds each
 * one to a CompositeImage with pixel sizes, labels and colors before handing the composite to the
 * canvas. selectedFilterInfoChanged applies chooser events to the image already on the canvas by
 * toggling channels, colors, colormaps and the photometric interpretation.
 */
package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.data.WavelengthVisualItem;
import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageComparator;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.imagestack.ImageStack.ChannelConsistency;
import com.api.applications.boxer.data.protocoldesign.AcquisitionProtocol;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.TimeSchedule;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.events.WavelengthChooserEvent;
import com.api.applications.boxer.listeners.ExplorerWavelengthChooserListener;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.StatusBarModel;
import com.api.applications.boxer.ui.dialogs.DisplayScalingDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.util.Debug;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.ImageUtil;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.formats.CompositeImage;
import com.api.image.formats.TiffImage;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.attributes.FiveDImageCompositeAttributes;
import com.api.image.formats.codecs.IDecoder;
import com.api.image.formats.tiff.IFDEntry;
import com.api.iwl.util.PerfUtil;
import com.api.iwl.util.PerfUtil.PerfMark;
import com.api.tools.displayscaling.ColorDisplayScalingModel;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.ui.components.ImageCanvas.ImageCanvasPhotometricInterp;

import java.awt.Color;
import java.awt.image.RasterFormatException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Data review viewer panel that shows the current well/field as a color composite of its channels, and updates it
 * when the well, field, Z, T or channel selection changes.
 */
public class ColorViewerImagePanel extends ViewerImagePanel implements ExplorerWavelengthChooserListener, PropertyChangeListener
{
	
	/**
	 * Stack seen at the previous data reset or image stack event. propertyChange compares it with
	 * the model's current stack to decide whether the wavelength layout changed. It starts null,
	 * so the first stack counts as a change.
	 */
	private ImageStack m_LastImageStack = null;
		
	public ColorViewerImagePanel(BoxerAppWindow mainFrame, IDataReviewViewerModel dataReviewModel, DisplayScalingModel scalingModel, StatusBarModel statusBarModel) 
	throws IllegalArgumentException, RasterFormatException, FailedToAllocateMemoryException
	{
		super(mainFrame, dataReviewModel, scalingModel, statusBarModel, 1200, 1200);
		setScaleToFit(true);
		// Registers this panel with the review model so propertyChange receives its navigation,
		// reset and stack events; release removes the registration.
		dataReviewModel.addPropertyChangeListener(this);
		setName("ColorPanel");
	}

	public ColorViewerImagePanel(BoxerAppWindow mainFrame, IDataReviewViewerModel dataReviewModel) 
	throws IllegalArgumentException, RasterFormatException, FailedToAllocateMemoryException
	{
		// Passes no scaling or status bar model to the superclass; otherwise set up the same as
		// the constructor above.
		super(mainFrame, dataReviewModel, null, null, 1200, 1200);
		setScaleToFit(true);
		dataReviewModel.addPropertyChangeListener(this);
		setName("ColorPanel");
	}

	@Override
	protected void _createVisualsDialog(DisplayScalingModel scalingModel) 
	{
		// The dialog edits the given scaling model and is bound to this panel.
		this.m_VisualsDialog = new DisplayScalingDialog(m_MainFrame, true, scalingModel, false);
		m_VisualsDialog.setViewerPanel(this);
	}

	@Override
    public void release()
    {
		// Unregisters before the superclass releases, so the model stops sending events to this
		// panel; skipped when there is no model.
		if (this.getDataReviewModel() != null)
		{
			this.getDataReviewModel().removePropertyChangeListener(this);
		}
    	super.release();
    }

	@Override
	protected void _assignDisplayScalingModel(DisplayScalingModel scalingModel) 
	{
		// A null model is replaced by a new ColorDisplayScalingModel, so a color-capable model is
		// assigned either way.
		if (scalingModel == null)
			this.m_DisplayScalingModel = new ColorDisplayScalingModel("ViewerImagePanelDisplayScalingModel", true);
		else
			this.m_DisplayScalingModel = scalingModel;
	}
	
	/**
	 * Stack and reset events update the layout check, and every listed navigation, reset or stack
	 * event reloads the image.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) 
	{
		boolean channelChange = false;
		boolean[] enabledChannels = null;
		
		// The enabled-channel flags are read before _loadImage replaces the image, so the previous
		// channel choices can be carried over to the new one. They stay null if there is no model
		// or no image yet.
		if (this.getDisplayScalingModel() != null)
		{
			if (this.getDisplayScalingModel().get5DImage() != null)
			{
				enabledChannels = this.getDisplayScalingModel().get5DImage().getChannelEnabledArray();
			}
		}
		
		if (evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY) ||
			evt.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY))
		{
			// Compares against the remembered stack before replacing it. A true result resets the
			// color mode below and turns on auto scaling in _loadImage.
			channelChange = _wvsChanged(m_LastImageStack, this.getDataReviewModel().getDRImageStack() );
			m_LastImageStack = this.getDataReviewModel().getDRImageStack();
		}
		
		if (evt.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY) ||
			evt.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY) ||
			evt.getPropertyName().equals(IDataReviewViewerModel.F_INDEX_PROPERTY) ||
			evt.getPropertyName().equals(IDataReviewViewerModel.WELLID_PROPERTY) ||
			evt.getPropertyName().equals(IDataReviewViewerModel.DATA_RESET_PROPERTY) ||
			evt.getPropertyName().equals(IDataReviewViewerModel.IMAGE_STACK_PROPERTY))
		{
			// If the layout changed because the wavelengths changed, set the initial channel mode to BLENDED mode and reset colors
			if (channelChange && this.getDisplayScalingModel() instanceof ColorDisplayScalingModel)
			{
				((ColorDisplayScalingModel)this.getDisplayScalingModel()).setMode(ColorDisplayScalingModel.MODE.BLENDED_MODE);
				((ColorDisplayScalingModel)this.getDisplayScalingModel()).setResetColors(true);
			}
			
			// showImage is always true here; autoScale is true only when the wavelength layout
			// changed.
			_loadImage(true, channelChange);

			// reset the enabled bits to only enable if the channel is present in the current time point
			if (enabledChannels != null)
			{
				// Only navigation events carry the old channel mask over. After a data reset or a
				// new stack, the loaded image keeps the enablement that _loadImage gave it.
				if (evt.getPropertyName().equals(IDataReviewViewerModel.T_INDEX_PROPERTY) ||
					evt.getPropertyName().equals(IDataReviewViewerModel.Z_INDEX_PROPERTY) ||
					evt.getPropertyName().equals(IDataReviewViewerModel.F_INDEX_PROPERTY) ||
					evt.getPropertyName().equals(IDataReviewViewerModel.WELLID_PROPERTY))
				{
					TimeSchedule schedule = this.getDataReviewModel().getDRImageStack().getProtocol().getPlateMap().getTimeSchedule();
					// Without an enabled time schedule, the old mask is restored unchanged.
					if (schedule != null && schedule.isEnabled())
					{
						int timeIndex = this.getDataReviewModel().getDRTimeIndex();
						Boolean[] enabledWaves = null;
						boolean atLeastOne = false;
						TimePoint time = null;
						
						if (schedule.getTimes() != null)
						{
							TimePoint[] times = schedule.getTimes().getTimePoints();
							// A negative or out-of-range time index leaves time null, which also
							// restores the old mask unchanged.
							if (times != null && timeIndex >= 0 && timeIndex < times.length)
							{
								time = times[timeIndex];
							}
						}
						if (time != null)
						{
							enabledWaves = time.findEnabledWavesForTimePoint(schedule.getWaves());
							// Each flag survives only if that wave was acquired at this time
							// point. For example, a previous mask of true,true,false with waves
							// true,false,true gives true,false,false.
							for (int i = 0; i < enabledWaves.length; i++)
							{
								enabledChannels[i] &= enabledWaves[i];
								atLeastOne |= enabledChannels[i];
							}
							if (atLeastOne == false)
							{
								// There were no channels which had data at this time point, so go ahead and enable the first
								// enabled channel
								enabledChannels[this.getDisplayScalingModel().get5DImage().getFirstEnabledChannel()] = true;
							}
						}
					}
					// Applied to the image _loadImage just installed, replacing the enablement it
					// set while loading.
					this.getDisplayScalingModel().get5DImage().setChannelsEnabled(enabledChannels);
				}
			}
		}
	}

	/**
	 * Returns true when one side is null and the other not at the stack, protocol or wavelength
	 * list level, when the list sizes differ, or when any position has a different excitation or
	 * emission filter name. Two nulls at any level count as unchanged. Wavelengths are compared by
	 * position, so the same filters in a different order count as a change.
	 */
	private boolean _wvsChanged(ImageStack oldStack, ImageStack newStack) 
	{
		List<?> newWvs = null;
		List<?> oldWvs = null;
		AcquisitionProtocol oldProtocol = null;
		AcquisitionProtocol newProtocol = null;
		boolean retval = false;
		
		if ((oldStack == null && newStack != null) || (oldStack != null && newStack == null))
		{
			retval = true;
		}
		else if (oldStack != null && newStack != null)
		{
			oldProtocol = oldStack.getProtocol();
			newProtocol = this.getDataReviewModel().getDRImageStack().getProtocol();
			if ((oldProtocol == null && newProtocol != null) || (oldProtocol != null && newProtocol == null))
			{
				retval = true;
			}
			else if (oldProtocol != null && newProtocol != null)
			{
				oldWvs = oldProtocol.getWavelengths();
				newWvs = newProtocol.getWavelengths();
				if ((oldWvs == null && newWvs != null) || (oldWvs != null && newWvs == null))
				{
					retval = true;
				}
				else if (oldWvs != null && newWvs != null)
				{
					if (oldWvs.size() != newWvs.size())
					{
						retval = true;
					}
					else
					{
						for (int i = 0; i < oldWvs.size(); i++)
						{
							Wavelength oldWv = (Wavelength)oldWvs.get(i);
							Wavelength newWv = (Wavelength)newWvs.get(i);
							if (oldWv.getExFilterName().equals(newWv.getExFilterName()) == false ||
								oldWv.getEmFilterName().equals(newWv.getEmFilterName()) == false)
								return true;
						}
					}
				}
			}
		}
		return retval;
	}
	
	/**
	 * Load the current well/field into the viewer, taking into account the other data review variables
	 * such as the current Z and T, and turn on auto scaling only if autoScale==true, and update the displayed image
	 * only if showImage==true.
	 * 
	 * @param showImage if false, don't change the displayed image.
	 * @param autoScale if true, turn on auto scaling before the image is shown.
	 */
	protected void _loadImage(boolean showImage, boolean autoScale)
	{
		// Builds a fresh composite on every call; nothing from the previously shown image is
		// reused.
		Image[] imgs = null;
		// All selection values are read once from the model, so one load uses a single snapshot. A
		// Z or T of -1 lets every section or time point through the filters below.
		ImageStack iwlist = this.getDataReviewModel().getDRImageStack();
		int fieldIdx = this.getDataReviewModel().getDRFieldIndex();
		int zIdx = this.getDataReviewModel().getDRZIndex();
		int tIdx = this.getDataReviewModel().getDRTimeIndex();
		String well = this.getDataReviewModel().getDRWellId();
		boolean imageLoaded = false;
		
		if (iwlist != null)
		{
			PerfMark pm = null;
			pm = PerfUtil.getSharedInstance().get(this);
			// Images are looked up by well and field only; Z and T filtering happens per image
			// further down.
			imgs = iwlist.findImagesByWellAndField(well, fieldIdx);
			if (imgs != null) pm.forceMark("found by well/field, n=" + imgs.length);
			
		    if (imgs != null)
		    {
		        // Sorting fixes the order in which images are added to the composite.
		        Arrays.sort(imgs, new ImageComparator());
		    }
		    pm.forceMark("sorted");
			
			CompositeImage imageset = null;
			float xPixSize_mu = 1.0f;
			float yPixSize_mu = 1.0f;

			try
			{
				// A width of -1 with dynamic sizing and unequal-size support lets images of
				// different widths be added; the height comes from the stack's regular image
				// height.
				imageset = new CompositeImage(zIdx, tIdx);
				imageset.setSupportingUnequalImageSizes(true);
				imageset.setImageWidth(-1);
				imageset.setUseDynamicImageSize(true);
				imageset.setImageHeight(iwlist.findRegularImageHeight());
				imageset.initializeDecoder(IDecoder.DECODER_TYPE.MEMORY_DECODER, null);
				
				// fill-in the user data from the first image found
				if (imgs != null && imgs.length > 0)
				{
					// User data comes from the first image after sorting, so its time and Z
					// describe only that image.
					imageset.addUserData("Well", imgs[0].getWellLabel());
					imageset.addUserData("Field", imgs[0].getFieldIndex());
					imageset.addUserData("Time Index", imgs[0].getTimeIndex());
					imageset.addUserData("Time", imgs[0].getTimestamp_sec());
					imageset.addUserData("Z Index", imgs[0].getZIndex());
				}

				List<?> wvList = iwlist.getProtocol().getWavelengths();
				List<Integer> loadedChans = new ArrayList<Integer>();
                
				if (imgs != null && imgs.length > 0)
				{
					// Consistency decides which Z steps of each wavelength pass the filter below.
					// The status messages only warn and do not stop the load.
					ChannelConsistency consistency = iwlist.hasConsistentChannels();

					// Find the mid-z of the largest number of z-steps for any wavelength
					iwlist.findLargestMidZOfAllWavelengths();

					if (consistency == ChannelConsistency.INCONSISTENT)
					{
						EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Inconsistent Z-Stack Channels", "The color image will blend channels at mid-Z");
					}
					else if (consistency == ChannelConsistency.MIXED_CONSISTENT)
					{
						EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST, "Mixed 2D/3D Channels", "The color image will blend the 2D image at all Z");
					}
					
					
					for (int imgIdx = 0; imgIdx < imgs.length; imgIdx++)
					{
						int wave = imgs[imgIdx].getWaveIndex();
						int z = imgs[imgIdx].getZIndex();
						int time = imgs[imgIdx].getTimeIndex();
						int numZSteps = 0;

						// Each of the three clauses applies only to its own consistency case, and
						// all of them pass every image when zIdx is -1. Example with zIdx 2:
						// INCONSISTENT keeps a 5-step wavelength only at z 2 (5/2) and a 1-step
						// wavelength at any z. MIXED_CONSISTENT keeps a 3D wavelength only at z 2
						// and a 2D one at any z. CONSISTENT keeps only z 2. numZSteps is assigned
						// inside the first clause only when evaluation reaches it.
						if (
								// If any of the wavelengths had non-uniform z coverage and a single Z step is selected,
								// a 3D wavelength is only loaded at its mid-z step
							(consistency != ChannelConsistency.INCONSISTENT ||
								zIdx == -1 ||
								(numZSteps = ((Wavelength)wvList.get(imgs[imgIdx].getWaveIndex())).getNumZ_steps(true)) <= 1 ||
								z == (numZSteps / 2)) &&
								// If the stack is a mixture of 2D and 3D images and a single Z step is selected,
								// a 3D wavelength is only loaded at that Z step, a 2D wavelength always
							(consistency != ChannelConsistency.MIXED_CONSISTENT ||
								zIdx == -1 ||
								((Wavelength)wvList.get(imgs[imgIdx].getWaveIndex())).getNumZ_steps(true) <= 1 ||
								z == zIdx) &&
								// If all channels are fully 3D and a single Z step is selected, only that Z step is loaded
							(consistency != ChannelConsistency.CONSISTENT ||
								zIdx == -1 ||
								z == zIdx))
						{
							// Time is filtered separately; a tIdx of -1 accepts every time point.
							if (tIdx == -1 || time == tIdx)
							{
								EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "Loading " + imgs[imgIdx].getFilename(), true);
								
								FiveDImageCompositeAttributes attributes = new FiveDImageCompositeAttributes(null, wave, zIdx, time);
								// Each passing image is added to the composite as channel wave.
								FiveDImage image = imageset.addImage(imgs[imgIdx].getPath(), attributes, true);
	
								if (image != null)
								{
									Debug.debug("composite image's current z = " + imageset.getCurrentZSection() + " | file = " + image.getFullFilename());
									// Pixel sizes and channel metadata are set after every
									// successful add, so for X and Y the last added image's
									// resolution tags win.
									imageset.setPixelDimension_um(FiveDImageConstants.IF_REF_Z, iwlist.findZPixSizeByWavlengthIndex(wave));
									// TIFF X and Y resolution tags
									IFDEntry xres = ((TiffImage)image).findTag(TiffImageConstants.TIFF_TAG_X_RESOLUTION, ((TiffImage)image).getTiffFrame(0, 0, 0).getIFDArray());
									IFDEntry yres = ((TiffImage)image).findTag(TiffImageConstants.TIFF_TAG_Y_RESOLUTION, ((TiffImage)image).getTiffFrame(0, 0, 0).getIFDArray());
									// The numerator of each TIFF resolution tag is inverted and
									// scaled by 10000; for example, a numerator of 20000 gives 0.5
									// µm per pixel.
									xPixSize_mu = 1 / ((float)xres.getRationalNumeratorValue())*10000f;
									yPixSize_mu = 1 / ((float)yres.getRationalNumeratorValue())*10000f;
									imageset.setPixelDimension_um(FiveDImageConstants.IF_REF_X, xPixSize_mu);
									imageset.setPixelDimension_um(FiveDImageConstants.IF_REF_Y, yPixSize_mu);
									imageset.setChannelLabel(wave, iwlist.findWavelengthLabelByWavelengthIndex(wave));
									int em = iwlist.findEmissionFilterByWavelengthIndex(wave);
									// A positive emission filter value is converted to a display
									// color from its wavelength; otherwise colors cycle by channel
									// index.
									if (em > 0) {
										imageset.setChannelWavelength(wave, em);
										Color c = FiveDImage.wavelength2RGB(em);
										imageset.setAssignedChannelColor(wave, c);
										imageset.setDefaultChannelColor(wave, c);
									} else {
										// Fallback cycle: channels 0, 3 and 6 are blue, 1, 4 and 7
										// green, and 2, 5 and 8 red.
										if (wave % 3 == 0) {
											imageset.setAssignedChannelColor(wave, Color.BLUE);
											imageset.setDefaultChannelColor(wave, Color.BLUE);
										} else if (wave % 3 == 1) {
											imageset.setAssignedChannelColor(wave, Color.GREEN);
											imageset.setDefaultChannelColor(wave, Color.GREEN);
										} else if (wave % 3 == 2) {
											imageset.setAssignedChannelColor(wave, Color.RED);
											imageset.setDefaultChannelColor(wave, Color.RED);
										}
									}
									imageset.setChannelEnabled(wave, true);
									loadedChans.add(wave);
								} else {
									// A failed add disables its channel but still sets
									// imageLoaded, so the load counts as done.
									imageset.setChannelEnabled(wave, false);
								}
								imageLoaded = true;
							}
						}
					}
					// Disable any channels that don't have an image loaded into them
					for (int c = 0; c < 15; c++)
					{
						// Channels 0 to 14 are checked, and any enabled channel with no
						// successfully added image is turned off.
						if (imageset.isChannelEnabled(c) && !loadedChans.contains(c))
						{
							imageset.setChannelEnabled(c, false);
						}
					}
					// The field is reported one-based; for example, field index 0 prints as fld 1.
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, String.format("Done loading %s (fld %d)", well, (fieldIdx + 1)), true);
				}

				// Reached when the well/field had no images or none passed the Z and T filters.
				// Drawing stops and the panel is marked not ready.
				if (imageLoaded == false)
				{
					EventNotifier.getInstance().notifyMainFrameRequest(MainFrameEvent.STATUS_MESSAGE_REQUEST, "The color image was not loaded because the data appear to be invalid", true);
					getImageCanvas().setDrawingImage(false);
					getImageCanvas().setDrawingOverlays(false);
					setImageReady(false);
				}
				else 
				{
					if (showImage)
					{
						int nChannelsEnabled = Math.min(imageset.getMaxChannelsAdded(), 5);
						// Without a selected Z, the middle section is shown; for example, 7
						// sections gives section 3. Without a selected time, the composite's
						// current time point is left as is.
						int useZ = this.getDataReviewModel().getDRNumberOfZSections() / 2;
						int useTimePoint = 0;
						if (zIdx >= 0)
						{
							useZ = zIdx;
						}
						if (tIdx >= 0)
						{
							useTimePoint = tIdx;
						}
						imageset.setCurrentZSection(useZ);
						if (tIdx >= 0)
						{
							imageset.setCurrentTimePoint(useTimePoint);
						}

						pm.mark("Image setup done");
						pm.mark("Set image ready");
						// Auto scaling is only switched on here, never off, and it is switched on
						// before the image is installed.
						if (autoScale)
						{
							this.getDisplayScalingModel().setAutoScaling(autoScale);
						}
						this.set5DImage(imageset);
						getImageCanvas().setDrawingImage(true);
						getImageCanvas().setDrawingOverlays(true);
						pm.mark("Set image");
						pm.mark("Image ready ready");

						pm.forceMark("Image ready");
					}
				}
			}
			catch (Exception ex)
			{
				// Any exception while building the composite is logged here, and no canvas state
				// is changed in this handler.
				Debug.warn("Exception while creating composite image", ex);
			}
		}
		else
		{
			// With no stack, the image and overlays are hidden and the panel is marked not ready.
			getImageCanvas().setDrawingImage(false);
			getImageCanvas().setDrawingOverlays(false);
			setImageReady(false);
			Debug.info("OpenImageInExplorer2() - Attempted to open image with a null image stack");
		}
	}

	public void setImageFromFile(String directory, String filename)
	{
		// Shows an image read straight from disk, bypassing the review model; a null result leaves
		// the current image in place.
		FiveDImage image = ImageUtil.loadImageFromFile(directory, filename);
		if (image != null)
		{
			set5DImage(image);
			getImageCanvas().setDrawingImage(true);
			getImageCanvas().setDrawingOverlays(true);
		}
	}
	
	/**
	 * Chooser items map to channels by position. A selected item enables its channel with the
	 * item's color, and a deselected one disables it. Repaints are paused during the loop, and the
	 * colormap is set for each selected item, so the last selected item's colormap remains.
	 */
	private void _handleEID_LOOKUP_SELECTION_CHANGED(WavelengthChooserEvent evt)
	{
		FiveDImage img = getImageCanvas().get5DImage();
		if (img != null)
		{
			Vector<?> items = evt.getWavelengthVisualItems();
			if (items != null && items.size() > 0)
			{
				// pause repaints
				getImageCanvas().setImageReady(false);
				for (int i = 0; i < items.size(); i++)
				{
					WavelengthVisualItem item = (WavelengthVisualItem)items.elementAt(i);
					if (item.isSelected() == true)
					{
						img.setAssignedChannelColor(i, item.getColor());
						img.setDefaultChannelColor(i, item.getColor());
						img.setChannelEnabled(i, true);
						img.triggerChannelColorChange();
						getImageCanvas().setColormap(item.getColorMapModel().getColorMap());
					}
					else
					{
						img.setChannelEnabled(i, false);
					}
				}
				// continue repaints
				getImageCanvas().setImageReady(true);
			}
		}
	}

	/**
	 * Same per-channel update as the lookup handler without touching the colormap, then switches
	 * the canvas to monochrome. Repaints are paused even when there are no items, then resumed.
	 */
	private void _handleEID_RGB_SELECTION_CHANGED(WavelengthChooserEvent evt)
	{
		FiveDImage img = getImageCanvas().get5DImage();
		if (img != null)
		{
			// pause repaints
			getImageCanvas().setImageReady(false);
			Vector<?> items = evt.getWavelengthVisualItems();
			if (items != null && items.size() > 0)
			{
				for (int i = 0; i < items.size(); i++)
				{
					WavelengthVisualItem item = (WavelengthVisualItem)items.elementAt(i);
					if (item.isSelected() == true)
					{
						img.setAssignedChannelColor(i, item.getColor());
						img.setDefaultChannelColor(i, item.getColor());
						img.setChannelEnabled(i, true);
						img.triggerChannelColorChange();
					}
					else
					{
						img.setChannelEnabled(i, false);
					}
				}
			}
			getImageCanvas().setPhotometricInterpretation(ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME);
			getImageCanvas().setImageReady(true);
		}
	}

	/**
	 * Same per-channel update, but repaints are paused and resumed around each item, and
	 * monochrome interpretation is set after every item.
	 */
	private void _handleEID_BLENDED_SELECTION_CHANGED(WavelengthChooserEvent evt)
	{
		FiveDImage img = getImageCanvas().get5DImage();
		if (img != null)
		{
			Vector<?> items = evt.getWavelengthVisualItems();
			if (items != null && items.size() > 0)
			{
				for (int i = 0; i < items.size(); i++)
				{
					WavelengthVisualItem item = (WavelengthVisualItem)items.elementAt(i);
					// pause repaints
					getImageCanvas().setImageReady(false);
					if (item.isSelected() == true)
					{
						img.setChannelEnabled(i, true);
						img.setAssignedChannelColor(i, item.getColor());
						img.setDefaultChannelColor(i, item.getColor());
						img.triggerChannelColorChange();
					}
					else
					{
						img.setChannelEnabled(i, false);
					}
					// continue repaints
					getImageCanvas().setPhotometricInterpretation(ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME);
					getImageCanvas().setImageReady(true);
				}
			}
		}
	}

	/**
	 * Display mode events are routed by render mode: 0 to the RGB handler, 1 to the blended
	 * handler and 2 to the palette handling below; other modes are ignored. Other events go to the
	 * lookup, RGB or blended handler by ID, while wavelength selection events and unlisted IDs are
	 * ignored.
	 */
	@Override
	/**
	 * Called whenever a wavelength selection or rendering mode changes in the color dialog. Updates the ImageCanvas's 5D Image
	 * attached to the panel to the newly selected wavelengths and rendering mode.
	 */
	public void selectedFilterInfoChanged(WavelengthChooserEvent evt) 
	{
		if (evt != null)
		{
			if (evt.getEventID() == WavelengthChooserEvent.EID_DISPLAY_MODE_CHANGED)
			{
				if (evt.getRenderMode() == 0)
				{
					_handleEID_RGB_SELECTION_CHANGED(evt);
				}
				else if (evt.getRenderMode() == 1)
				{
					_handleEID_BLENDED_SELECTION_CHANGED(evt);
				}
				else if (evt.getRenderMode() == 2)
				{
					// Palette mode enables the selected channels and applies each one's colormap
					// with palette interpretation, leaving channel colors unchanged; the last
					// selected item's colormap remains.
					FiveDImage img = getImageCanvas().get5DImage();
					if (img != null)
					{
						Vector<?> items = evt.getWavelengthVisualItems();
						if (items != null && items.size() > 0)
						{
							// pause repaints
							getImageCanvas().setImageReady(false);
							for (int i = 0; i < items.size(); i++)
							{
								WavelengthVisualItem item = (WavelengthVisualItem)items.elementAt(i);
								if (item.isSelected() == true)
								{
									img.setChannelEnabled(i, true);
									getImageCanvas().setPhotometricInterpretation(ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE);
									getImageCanvas().setColormap(item.getColorMapModel().getColorMap());
								}
								else
								{
									img.setChannelEnabled(i, false);
								}
							}
							// continue repaints
							getImageCanvas().setImageReady(true);
						}
					}
				}
			}
			else if (evt.getEventID() != WavelengthChooserEvent.EID_WAVELENGTH_SELECTION_CHANGED)
			{
				if (evt.getEventID() == WavelengthChooserEvent.EID_LOOKUP_SELECTION_CHANGED)
					_handleEID_LOOKUP_SELECTION_CHANGED(evt);
	
				else if (evt.getEventID() == WavelengthChooserEvent.EID_RGB_SELECTION_CHANGED)
					_handleEID_RGB_SELECTION_CHANGED(evt);
	
				else if (evt.getEventID() == WavelengthChooserEvent.EID_BLENDED_SELECTION_CHANGED)
					_handleEID_BLENDED_SELECTION_CHANGED(evt);
			}
		}
	}

 
}
