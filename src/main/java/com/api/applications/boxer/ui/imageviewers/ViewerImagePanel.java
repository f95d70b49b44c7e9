/*
 * Shows images in a panel and also acts as the panel's own display auto-scaler, taking each
 * channel's minimum, maximum and gamma from a display scaling model. The set5DImageCopySrcImage
 * overloads copy the source into one lazily created ScannerImage buffer that is reused between
 * calls. The set5DImage overloads show the caller's image directly. Each image-setting path
 * chooses between keeping the current scale, fitting the image, or carrying over the relative
 * position and zoom. It then clears the status bar's image and points the scale bar tool at the
 * shown image, and mouse moves rebind the status bar and report the pixel under the cursor.
 */
package com.api.applications.boxer.ui.imageviewers;

import com.api.applications.boxer.config.BoxerApplicationConfigInfo;
import com.api.applications.boxer.config.BoxerConfigEngine;
import com.api.applications.boxer.ui.components.PlateViewerInternalFrameToolBar2;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.StatusBarModel;
import com.api.applications.boxer.ui.dialogs.DisplayScalingDialog;
import com.api.applications.boxer.ui.dialogs.IDisplayScalingUI;
import com.api.applications.boxer.ui.dialogs.ImagePropertiesDialog;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.framework.geometry.Region5D;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.image.ImageMouseEvent;
import com.api.image.ImageMouseMotionListener;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.dataprocessors.ICustomImageAutoScaler;
import com.api.image.processing.readers.MemoryImageReader;
import com.api.tools.AnnotationTool;
import com.api.tools.CrosshairTool;
import com.api.tools.ScaleBarTool;
import com.api.tools.ZoomModel;
import com.api.tools.color.ColorMapManager;
import com.api.tools.color.ColorMapModel;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.tools.measure.MeasureTool;
import com.api.ui.components.ImageCanvas;
import com.api.ui.panels.DefaultImagePanel;
import com.api.ui.renderers.CrossHairOverlayRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.image.RasterFormatException;

/**
 * Implements ICustomImageAutoScaler so the canvas asks this panel for each channel's display
 * range; _init registers the panel as its own scaler.
 */
public class ViewerImagePanel extends DefaultImagePanel implements ICustomImageAutoScaler
{
	protected BoxerAppWindow m_MainFrame;
	private BoxerApplicationConfigInfo m_AppInfo;
	
	protected StatusBarModel m_StatusBarModel;
	protected DisplayScalingModel m_DisplayScalingModel;
	/**
	 * Shared copy target for the CopySrcImage overloads. _getCachedImage creates it on first use,
	 * and setting it to null forces a new allocation on the next call.
	 */
	private ScannerImage m_CachedImage;

	/**
	 * Only stored and returned through setZoomSet and isZoomSet; nothing else in this class reads
	 * it.
	 */
	private boolean m_ZoomSet = false;
	
	private ImagePropertiesDialog m_ImagePropertiesDialog;
	protected IDisplayScalingUI m_VisualsDialog;

	private ScaleBarTool m_ScaleBarTool;
	private CrosshairTool m_CrosshairTool;
	private MeasureTool m_MeasureTool;
	private ZoomModel m_ZoomModel;
	private IDataReviewViewerModel m_Model;

	private CrossHairOverlayRenderer m_CrossHairOverlayRenderer;
	
	private AnnotationTool m_AnnotationTool;
	/**
	 * When true, a size change in the single-argument set5DImageCopySrcImage keeps the relative
	 * position and rescales the zoom instead of fitting the new image.
	 */
	private boolean m_UseConstantPositioningOnImageSizeChange = false;
	/**
	 * Snapshot of the old image's position, scale and size, taken before the cached buffer is
	 * overwritten so that the new view can be derived from it.
	 */
	private class CachedImageInfo
	{
	public int m_FF_x;
	public int m_FF_y;
	public int m_FF_s;
	public int m_FF_w;
	public int m_FF_h;
	
	public CachedImageInfo(int x, int y, int s, int w, int h)
	{
		m_FF_x = x;
		m_FF_y = y;
		m_FF_s  = s;
		m_FF_w = w;
		m_FF_h = h;
	}
	}

	public ViewerImagePanel(
		BoxerAppWindow mainFrame,
		IDataReviewViewerModel model,
		DisplayScalingModel displayScalingModel,
		StatusBarModel statusBarModel,
		int width,
		int height
		) throws IllegalArgumentException, RasterFormatException, FailedToAllocateMemoryException
	{
		// The base panel is built with the given canvas size before _init runs, because _init
		// calls getImageCanvas.
		super(width,height);
		_init(mainFrame, model, displayScalingModel, statusBarModel);
	}
	
	public ViewerImagePanel(
		BoxerAppWindow mainFrame,
		IDataReviewViewerModel model,
		DisplayScalingModel displayScalingModel,
		StatusBarModel statusBarModel
		) throws IllegalArgumentException, RasterFormatException, FailedToAllocateMemoryException
	{
		// Same as the sized constructor, but the canvas starts at 64 by 64.
		super(64,64);
		_init(mainFrame, model, displayScalingModel, statusBarModel);
	}

	/**
	 * Order matters here. The zoom model must listen on the canvas, and the display scaling model
	 * and m_AppInfo must be set before this panel registers as the custom scaler, because
	 * getScalingMin and getScalingMax dereference both.
	 */
	private void _init(
		BoxerAppWindow mainFrame,
		IDataReviewViewerModel dataModel,
		DisplayScalingModel displayScalingModel,
		StatusBarModel statusBarModel
		) throws IllegalArgumentException, RasterFormatException, FailedToAllocateMemoryException
	{
		m_MainFrame = mainFrame;
		m_Model = dataModel;
		m_ZoomModel = new ZoomModel();
		getImageCanvas().addActionListener(m_ZoomModel);
		
		//Disable the auto centering capability
		setAutoCenteringNewImages(false);
		
		//Get the Boxer Application Config Info
		m_AppInfo = BoxerConfigEngine.getSharedInstance().getBoxerApplicationConfigInfo();
		
		//Verify a valid Display Scaling Model has been properly defined
		_assignDisplayScalingModel(displayScalingModel);
		//Assign the chosen Display Scaling Model to the base image canvas
		m_DisplayScalingModel.setImageCanvas(getImageCanvas());
		//set the default image scaler to be this ICustomImageAutoScaler
		this.setCustomImageScaler(this);

		// set up the photometric interpn mode
		ColorMapModel defaultMap = ColorMapManager.getDefaultColorMap();
		// Palette mode is used only when a default colormap exists. Otherwise the panel falls back
		// to monochrome and logs a warning.
		if ( defaultMap != null )
		{
			setColormap(defaultMap.getColorMap());
			setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_PALETTE);
		}
		else
		{
			setPhotometricInterpretation(ImageCanvas.ImageCanvasPhotometricInterp.PHOTOINTERPRETATION_MONOCHROME);
			Debug.warn(this,"ViewerImagePanel() - WARNING - Failed to initialize color palette mode because of missing colormap");
		}

		//disable the automatic reset of the photometric mode to allow for a manual setting
		setAutoResettingPhotoInterpretation(false);

		//Ensure we are listening for movements around the frame so we can update
		//our status information
		addImageMouseMotionListener(new ImageMouseMotionListener()
				{
					// Only movement updates the status bar; drags are ignored.
					public void mouseMoved(ImageMouseEvent e)
					{
						_handleMouseMovedEvent(e);
					}
				
					public void mouseDragged(ImageMouseEvent e)
					{
					}
				});
		
		//Create the Image Visuals Dialog when a Display Scaling Model was supplied
		if ( displayScalingModel != null )
			_createVisualsDialog(displayScalingModel);
		
		//Create the Scale Bar Tool
		m_ScaleBarTool = new ScaleBarTool();
		m_ScaleBarTool.setDrawEndPointTickMarks(true);
		m_ScaleBarTool.setImagePanel(this);
		
		m_AnnotationTool = new AnnotationTool(m_Model);
		m_AnnotationTool.setImagePanel(this);

		//Assign the model that will provide us with the Status Bar updates so other 
		//components can be notified as well
		m_StatusBarModel = statusBarModel;
		
		//Create the Crosshair Tool
		m_CrosshairTool = new CrosshairTool();
		
		// A red one-pixel crosshair placed at the image centre. It starts disabled, and
		// displayCrossHair toggles it together with the crosshair tool.
		m_CrossHairOverlayRenderer = new CrossHairOverlayRenderer(Color.red,new BasicStroke(1.0f),-1);
		m_CrossHairOverlayRenderer.setRenderPlacement(CrossHairOverlayRenderer.CrossHairRenderPlacement.CROSSHAIR_IMAGE_CENTER);
		m_CrossHairOverlayRenderer.setEnabled(false);
		m_CrossHairOverlayRenderer.setImageCanvas(getImageCanvas());
		addOverlayRenderer(m_CrossHairOverlayRenderer);
	}
	
	/**
	 * Called from _init only when the caller supplied a model. When _assignDisplayScalingModel
	 * creates a default model instead, m_VisualsDialog stays null.
	 */
	protected void _createVisualsDialog(DisplayScalingModel displayScalingModel)
	{
		m_VisualsDialog = new DisplayScalingDialog(m_MainFrame,true,displayScalingModel,true);	
		m_VisualsDialog.setViewerPanel(ViewerImagePanel.this);
	}

	protected void _assignDisplayScalingModel(DisplayScalingModel displayScalingModel)
	{
		// A null argument gets a new named model, so the scaler methods have a model after
		// construction.
		if ( displayScalingModel == null )
			m_DisplayScalingModel = new DisplayScalingModel("ViewerImagePanelDisplayScalingModel");
		else
			m_DisplayScalingModel = displayScalingModel;
	}
	
	/**
	 * Allocates a 2560 by 2160 single-plane unsigned-short buffer and sets the max value of
	 * channel 0 from the shared scanner's camera. If allocation fails it returns null, which sends
	 * every CopySrcImage overload into its clear-image branch.
	 */
	private ScannerImage _getCachedImage()
	{
		if ( m_CachedImage == null )
		{
			try {
				m_CachedImage = new ScannerImage(
					2560,
					2160,
					1,
					1,
					1,
					DataProcessor.DATATYPE_USHORT
					);
					
				m_CachedImage.setFileChannelMaxValue(0,ICScanner.getSharedInstance().getCamera().getMaxDigitalValue());
			} catch (FailedToAllocateMemoryException e) {
				// If allocation fails the stack trace is printed and no image is returned, so
				// callers show no image.
				e.printStackTrace();
			}
		
		}
		
		return m_CachedImage;
	}
	
	/**
	 * Detaches the tools and dialogs and drops the models. Afterwards the mouse handler does
	 * nothing, because m_StatusBarModel is null.
	 */
	public void release()
	{
		m_DisplayScalingModel = null;

		if ( m_StatusBarModel != null )
		{
			m_StatusBarModel.set5DImage(null);
			m_StatusBarModel = null;
		}

		if ( m_ImagePropertiesDialog != null )
		{
			m_ImagePropertiesDialog.setVisible(false);
			m_ImagePropertiesDialog = null;
		}

		if ( m_VisualsDialog != null )
		{
			// The visuals dialog is released, closed and unlinked from this panel before the
			// reference is dropped.
			m_VisualsDialog.release();
			m_VisualsDialog.close();
			m_VisualsDialog.setViewerPanel(null);
			m_VisualsDialog = null;
		}

		if ( m_ScaleBarTool != null )
		{
			m_ScaleBarTool.setImagePanel(null);
			m_ScaleBarTool = null;
		}
		if ( m_AnnotationTool != null )
		{
			m_AnnotationTool.setImagePanel(null);
			m_AnnotationTool = null;
		}
		if ( m_MeasureTool != null )
			m_MeasureTool = null;
	}
	
	/**
	 * Created on the first request and then reused until release() hides and drops it.
	 */
	public ImagePropertiesDialog getImagePropertiesDialog()
	{
		if ( m_ImagePropertiesDialog == null )
			m_ImagePropertiesDialog = new ImagePropertiesDialog(this);
		
		return m_ImagePropertiesDialog;
	}
	
	public IDisplayScalingUI getVisualsDialog()
	{
		return m_VisualsDialog;
	}
	
	public MeasureTool getMeasureTool()
	{
		return m_MeasureTool;
	}
	
	public ScaleBarTool getScaleBarTool()
	{
		return m_ScaleBarTool;
	}
	
	public AnnotationTool getAnnotationTool()
	{
		return m_AnnotationTool;
	}
	
	public CrosshairTool getCrosshairTool()
	{
		return m_CrosshairTool;
	}
	
	/**
	 * The crosshair tool and the overlay renderer are switched together, then the view is redrawn
	 * so the overlay shows or hides.
	 */
	public void displayCrossHair (boolean bEnable)
	{
		m_CrosshairTool.setEnabled(bEnable);
		m_CrossHairOverlayRenderer.setEnabled(bEnable);
		refresh (false);
	}

	public void setUseConstantPositioningOnImageSizeChange(boolean useIt) { m_UseConstantPositioningOnImageSizeChange = useIt; }
	
	/**
	 * Get zoom model object. Associated w/ this image panel. The image canvas
	 * reserves the direct reference to 'this'. Hence, the onus is on the
	 * image panel to be able to return the zoom object and set it properly.
	 * 
	 * If there is any image canvas of client specific instance that wants
	 * to access the Zoom Model information with respect to its image canvas
	 * object, the client code will have to refer to this method to access
	 * the associated object.
	 */
	public ZoomModel getZoomModel()
	{
		return m_ZoomModel;
	}
	/**
	 * Set the zoom model object of this instance
	 * 
	 * Treat with caution.
	 */
	public void setZoomModel(ZoomModel zoomModel)
	{
		m_ZoomModel = zoomModel;
	}

	/**
	 * Copies the source into the cached buffer, then picks one of three layouts. A same-size image
	 * keeps the current scale. A size change with constant positioning carries over the relative
	 * centre and a rescaled zoom. Anything else, meaning a first image or a size change without
	 * that flag, is auto-centred at a zoom-to-fit scale.
	 */
	public void set5DImageCopySrcImage(FiveDImage fiveDImage)
	{
		if ( fiveDImage != null && _getCachedImage() != null )
		{
			FiveDImage oldImage = super.get5DImage();
			
			boolean isDifferentImageWidthSize = false;
			CachedImageInfo cachedInfo = null;
			// fiveDImage is already known to be non-null here, so this branch runs whenever an old
			// image is shown.
			if ( (oldImage != null) && (fiveDImage != null) )
			{
				cachedInfo = new CachedImageInfo(getImagePositionX(),getImagePositionY(),getScale(),oldImage.getImageWidth(),oldImage.getImageHeight());
				
				isDifferentImageWidthSize = (((oldImage.getImageWidth() != fiveDImage.getImageWidth()) || (oldImage.getImageHeight() != fiveDImage.getImageHeight())) ? true : false);
			}
			
			// After copy, getDataAtDomain writes the source's data into the byte array that backs
			// the cached image's reader at plane 0,0,0.
			_getCachedImage().copy(fiveDImage);
			byte [] buffer = ((MemoryImageReader)_getCachedImage().getDataReaderObject()).getDataBuffer(0, 0, 0);
			fiveDImage.getDataAtDomain(new Region5D (0,0,0,0,fiveDImage.getImageHeight()-1), null,0,buffer);
			
			if ( oldImage != null && isDifferentImageWidthSize == false)
			{
				//set the contents
				super.set5DImage(_getCachedImage(),getScale());
			}
			else if ( oldImage != null && cachedInfo != null && isDifferentImageWidthSize == true && m_UseConstantPositioningOnImageSizeChange == true)
			{
				//keep the same relative position and zoom for the new image size
				float normalizedX = ((float)cachedInfo.m_FF_x / (float)(cachedInfo.m_FF_w - 1));
				// Position is stored as a fraction of the old extent minus one. For example, an
				// old x of 300 in a 1001-wide image gives 300/1000 = 0.3.
				float normalizedY = ((float)cachedInfo.m_FF_y / (float)(cachedInfo.m_FF_h - 1));
				
				// The scale is multiplied by old width over new width. For example, old width 1001
				// at scale 4 with new width 2002 gives 0.5 times 4 = 2. Only the width is used, so
				// a change in height alone leaves the scale unchanged.
				float normalizedFactorX = (float)cachedInfo.m_FF_w / (float)fiveDImage.getImageWidth();
				int newScale = Math.round(normalizedFactorX * (float)cachedInfo.m_FF_s);
				
				//set the contents
				super.set5DImage(_getCachedImage(),newScale);
				// The zoom model is set to the same rescaled value.
				getZoomModel().setZoom(newScale);
				
				// The fraction is applied to the full new width and truncated: 0.3 times 2002 is
				// 600.6, which becomes 600.
				int newImageX = (int)((float)fiveDImage.getImageWidth() * normalizedX);
				int newImageY = (int)((float)fiveDImage.getImageHeight() * normalizedY);
				
				setImageCenterPoint(newImageX, newImageY);
				
				super.refresh(true);
			}
			else
			{
				// Auto-centring is switched on only for this call and then off again, so later
				// same-size updates keep the user's position.
				setAutoCenteringNewImages(true);
				super.set5DImage(_getCachedImage(),determineZoomToFitScale(_getCachedImage()));
				setAutoCenteringNewImages(false);
			}
			
			// The status bar's image is cleared rather than set. The mouse handler binds the
			// current image on the next move.
			if ( m_StatusBarModel != null )
				m_StatusBarModel.set5DImage(null);
			if ( m_ScaleBarTool != null )
				m_ScaleBarTool.set5DImage(_getCachedImage());
		}
		else
		{
			// Reached for a null source or when the cache could not be allocated. The panel shows
			// nothing, and the buffer is dropped so the next call allocates a new one.
			super.set5DImage(null);
			if ( m_StatusBarModel != null )
				m_StatusBarModel.set5DImage(null);
			if ( m_ScaleBarTool != null )
				m_ScaleBarTool.set5DImage(null);
			m_CachedImage = null;
		}
	}

	/**
	 * Uses the caller's centre and scale and does not switch on auto-centring. A null position
	 * leaves the current centre unchanged. The centre is set before the image.
	 */
	public void set5DImageCopySrcImage(FiveDImage fiveDImage, Point imagePosition, int imageScale)
	{
		if ( fiveDImage != null && _getCachedImage() != null )
		{
			_getCachedImage().copy(fiveDImage);
			byte [] buffer = ((MemoryImageReader)_getCachedImage().getDataReaderObject()).getDataBuffer(0, 0, 0);
			fiveDImage.getDataAtDomain(new Region5D (0,0,0,0,fiveDImage.getImageHeight()-1), null,0,buffer);
			
			// Point coordinates are truncated toward zero, so 12.9 becomes 12.
			if ( imagePosition != null )
				setImageCenterPoint(java.lang.Double.valueOf(imagePosition.getX()).intValue(),java.lang.Double.valueOf(imagePosition.getY()).intValue());

			super.set5DImage(_getCachedImage(),imageScale);
			if ( m_StatusBarModel != null )
				m_StatusBarModel.set5DImage(null);
			if ( m_ScaleBarTool != null )
				m_ScaleBarTool.set5DImage(_getCachedImage());
		}
		else
		{
			super.set5DImage(null);
			if ( m_StatusBarModel != null )
				m_StatusBarModel.set5DImage(null);
			if ( m_ScaleBarTool != null )
				m_ScaleBarTool.set5DImage(null);
			m_CachedImage = null;
		}
	}

	/**
	 * A size change clears the display and drops the cache so that _getCachedImage allocates a new
	 * one, and the image is then auto-centred at the given zoom. A same-size image keeps the
	 * current position at that zoom.
	 */
	public void set5DImageCopySrcImage(FiveDImage fiveDImage, int zoom)
	{
		if ( fiveDImage != null && _getCachedImage() != null )
		{
			FiveDImage oldImage = super.get5DImage();
			if ( oldImage != null && fiveDImage != null )
			{
				if ( (oldImage.getImageWidth() != fiveDImage.getImageWidth()) || (oldImage.getImageHeight() != fiveDImage.getImageHeight()) )
				{
					super.set5DImage(null);
					oldImage = null;
					m_CachedImage = null;
				}		
			}
			
			
			_getCachedImage().copy(fiveDImage);
			byte [] buffer = ((MemoryImageReader)_getCachedImage().getDataReaderObject()).getDataBuffer(0, 0, 0);
			fiveDImage.getDataAtDomain(new Region5D (0,0,0,0,fiveDImage.getImageHeight()-1), null,0,buffer);
			
			if ( oldImage != null )
			{
				//set the contents
				super.set5DImage(_getCachedImage(),zoom);
			}
			else
			{
				setAutoCenteringNewImages(true);
				super.set5DImage(_getCachedImage(),zoom);
				setAutoCenteringNewImages(false);
			}
			
			if ( m_StatusBarModel != null )
				m_StatusBarModel.set5DImage(null);
			if ( m_ScaleBarTool != null )
				m_ScaleBarTool.set5DImage(_getCachedImage());
		}
		else
		{
			super.set5DImage(null);
			if ( m_StatusBarModel != null )
				m_StatusBarModel.set5DImage(null);
			if ( m_ScaleBarTool != null )
				m_ScaleBarTool.set5DImage(null);
			m_CachedImage = null;
		}		
	}
	
	/**
	 * Shows the caller's image without the cache. A same-size image keeps the current scale. A
	 * first image, or a size change (which first clears the display), is auto-centred at
	 * zoom-to-fit.
	 */
	public void set5DImage(FiveDImage fiveDImage)
	{
		FiveDImage oldImage = super.get5DImage();
		if ( oldImage != null && fiveDImage != null )
		{
			if ( (oldImage.getImageWidth() != fiveDImage.getImageWidth()) || (oldImage.getImageHeight() != fiveDImage.getImageHeight()) )
			{
				super.set5DImage(null);
				oldImage = null;
			}		
		}

		if ( oldImage != null )
		{
			//set the contents
			super.set5DImage(fiveDImage,getScale());
		}
		else
		{
			setAutoCenteringNewImages(true);
			super.set5DImage(fiveDImage,determineZoomToFitScale(fiveDImage));
			setAutoCenteringNewImages(false);
		}
		
		if ( m_StatusBarModel != null )
			m_StatusBarModel.set5DImage(null);
		if ( m_ScaleBarTool != null )
			m_ScaleBarTool.set5DImage(fiveDImage);
	}
	
	public void set5DImage(FiveDImage fiveDImage, int zoom)
	{
		set5DImage(fiveDImage,zoom,true);
	}
	
	/**
	 * includeCentering applies only when there is no old image or the size changed. A same-size
	 * update keeps the current position at the given zoom.
	 */
	public void set5DImage(FiveDImage fiveDImage, int zoom, boolean includeCentering)
	{
		FiveDImage oldImage = super.get5DImage();
		if ( oldImage != null && fiveDImage != null )
		{
			if ( (oldImage.getImageWidth() != fiveDImage.getImageWidth()) || (oldImage.getImageHeight() != fiveDImage.getImageHeight()) )
			{
				super.set5DImage(null);
				oldImage = null;
			}		
		}

		if ( oldImage != null )
		{
			//set the contents
			super.set5DImage(fiveDImage,zoom);
		}
		else
		{
			setAutoCenteringNewImages(includeCentering);
			super.set5DImage(fiveDImage,zoom);
			setAutoCenteringNewImages(false);
		}
		
		if ( m_StatusBarModel != null )
			m_StatusBarModel.set5DImage(null);
		if ( m_ScaleBarTool != null )
			m_ScaleBarTool.set5DImage(fiveDImage);

	}

	
	/**
	 * Reads through the base panel, then clears the status bar's image and hands the result to the
	 * scale bar tool.
	 */
	public FiveDImage readImage(String imageName, boolean isScannerImage)
	{
		FiveDImage fiveDImage = super.readImage(imageName,isScannerImage);
		
		if ( m_StatusBarModel != null )
			m_StatusBarModel.set5DImage(null);
		if ( m_ScaleBarTool != null )
			m_ScaleBarTool.set5DImage(fiveDImage);
		
		return fiveDImage;
	}
	
	
	/**
	 * The status bar is rebound only when the quantitative image differs from its current one, and
	 * that is why the setters clear it. Coordinates inside the image are reported. Anything
	 * outside, such as x = -1 or x equal to the width, is reported as -1,-1.
	 */
	private void _handleMouseMovedEvent(ImageMouseEvent e)
	{
		FiveDImage currImage = getQuantitativeDataImage();

		if ( currImage != null && m_StatusBarModel != null )
		{
			if ( currImage != m_StatusBarModel.get5DImage() )
			{
				// only ScannerImages carry the Z stage position
				if ( currImage instanceof ScannerImage && m_CachedImage != null && super.get5DImage() == m_CachedImage )
				{
					// Applied only when the shown image is the cache: the quantitative image takes
					// the cache's Z stage position.
					ScannerImage scanImage = (ScannerImage)currImage;
					scanImage.setStagePositionZ_cc(_getCachedImage().getStagePositionZ_cc());
				}
				m_StatusBarModel.set5DImage(currImage);
			}
			
			int imageX = e.getImageX();
			int imageY = e.getImageY();
			if (        imageX >= 0 && imageY >= 0 
					 && imageX < currImage.getImageWidth() 
					 && imageY < currImage.getImageHeight())
			{
				m_StatusBarModel.setPos(imageX,imageY);
			}
			else
			{
				m_StatusBarModel.setPos(-1,-1);
			}
		}
	}
	
	/**
	 * Uses -1,-1, the same value the mouse handler reports when the cursor is off the image.
	 */
	public void clearStatusPosition()
	{
		if ( m_StatusBarModel != null )
			m_StatusBarModel.setPos(-1,-1);
	}
	
	/**
	 * Starts from the model's display minimum for the channel. With an image, getAutoScaleMin
	 * receives that minimum along with the channel's file minimum, maximum and mean, the model's
	 * auto-scaling flag, and a factor looked up by channel label; its result is returned as a
	 * float.
	 */
	public float getScalingMin(FiveDImage fiveDImage, int channel)
	{
		double min = m_DisplayScalingModel.getDisplayMin(channel);
		
		if ( fiveDImage != null )
		{
			double qMin = fiveDImage.getFileChannelMinValue(channel);
			double qMax = fiveDImage.getFileChannelMaxValue(channel);
			double mean = fiveDImage.getFileChannelMeanValue(channel);
			float autoFactor = m_AppInfo.getAutoScalingFactor(fiveDImage.getChannelLabel(channel));
			min = PlateViewerInternalFrameToolBar2.getAutoScaleMin(qMin,qMax,mean,min,m_DisplayScalingModel.isAutoScaling(),autoFactor);
		}
		
		return (float)min;

	}

	/**
	 * Mirrors getScalingMin for the upper bound, using getAutoScaleMax.
	 */
	public float getScalingMax(FiveDImage fiveDImage, int channel)
	{
		double max = m_DisplayScalingModel.getDisplayMax(channel);
		
		if ( fiveDImage != null )
		{
			double qMin = fiveDImage.getFileChannelMinValue(channel);
			double qMax = fiveDImage.getFileChannelMaxValue(channel);
			double mean = fiveDImage.getFileChannelMeanValue(channel);
			float autoFactor = m_AppInfo.getAutoScalingFactor(fiveDImage.getChannelLabel(channel));
			max = PlateViewerInternalFrameToolBar2.getAutoScaleMax(qMin,qMax,mean,max,m_DisplayScalingModel.isAutoScaling(),autoFactor);
		}
	

		
		return (float)max;

	}

	/**
	 * Gamma comes from the model alone; the image argument is not used.
	 */
	public float getScalingGamma(FiveDImage fiveDImage, int channel)
	{
		return m_DisplayScalingModel.getDisplayGamma(channel);
	}
	
	public DisplayScalingModel getDisplayScalingModel()
	{
		return m_DisplayScalingModel;
	}
	
	/**
	 * Replaces the model the scaling methods read from. The canvas binding and the visuals dialog
	 * set up in _init are not changed here.
	 */
	public void setDisplayScalingModel(DisplayScalingModel scalingModel)
	{
		m_DisplayScalingModel = scalingModel;
	}
	
	/**
	 * May allocate the cache on the first call, and returns null if allocation fails.
	 */
	public ScannerImage getCachedScannerImage()
	{
		return _getCachedImage();
	}
	
	public void setMeasureTool(MeasureTool measureTool)
	{
		m_MeasureTool = measureTool;
	}

	public void setZoomSet(boolean isZoomSet)
	{
		m_ZoomSet = isZoomSet;
	}
	
	public boolean isZoomSet()
	{
		return m_ZoomSet;
	}
	
	/**
	 * Closes the visuals dialog, which exists only when a model was passed to the constructor and
	 * release() has not run.
	 */
	public void hideTools()
	{
		m_VisualsDialog.close();
	}
	
	public IDataReviewViewerModel getDataReviewModel()
	{
		return m_Model;
	}
}
