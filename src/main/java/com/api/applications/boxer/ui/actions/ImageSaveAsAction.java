package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.models.DataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.imageviewers.ColorViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.SingleChannelViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.utils.ImageProcessingUtil;
import com.api.applications.boxer.utils.TiffFileChooserFilter;
import com.api.framework.file.filters.JpgFileFilter;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICCamera;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.image.formats.ScannerImage;
import com.api.ui.components.ImageCanvas;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * This action opens the save image dialog and displays the "Save Image As..." dialog.
 * This action may be used by any UI control which implements IMultipleRendererContainer.
 */
public class ImageSaveAsAction extends AbstractAction {

	/** JFileChooser file filter for JPG files */
	private JpgFileFilter m_JpgFileFilter = null;
	/** JFileChooser file filter for TIFF files */
	private TiffFileChooserFilter m_TiffFileFilter = null;

	/** Handle to object implementing IMultipleRendererContainer interface */
	private IMultipleRendererContainer m_CanvasHolder = null;
	/** true if save as TIFF is enabled else false.  JPG is always enabled.*/
	private boolean m_SupportsTiff = false;
	/** The main frame */
	private BoxerAppWindow m_MainFrame = null;
	
	/**
	 * These hidden panels are created once and reused for every JPG save. They render the full
	 * image at native size, independent of the on-screen zoom.
	 */
	private SingleChannelViewerImagePanel m_SingleChannelViewerPanel;
	private ColorViewerImagePanel m_ColorViewerPanel;
	
	
	/**
	 * @param canvasHolder IMultipleRendererContainer
	 * @param enableTifSupport true if save as tif enabled else false.
	 */
	public ImageSaveAsAction(IMultipleRendererContainer canvasHolder, boolean enableTifSupport){
		m_CanvasHolder = canvasHolder;
		m_SupportsTiff = enableTifSupport;
		m_JpgFileFilter = new JpgFileFilter();
		m_TiffFileFilter = new TiffFileChooserFilter();
	}

	public void actionPerformed(ActionEvent e) {
		assert m_CanvasHolder != null;
		execute(m_CanvasHolder.getFocusedImagePanel());
	}

	public void execute(ViewerImagePanel panel) {
		String Msg = "Message";
		String Title = "Save Image";

		if(panel == null) {
			Debug.warn(this,"null panel");
			return;
		}
		
		m_MainFrame = BoxerAppWindow.getSharedInstance();
		JFileChooser fc = m_MainFrame.getImageFileChooser();
		fc.setDialogTitle("Save Image As");
		// Filters are rebuilt on each call because the chooser is shared with the main frame and
		// may still hold other filters.
		fc.resetChoosableFileFilters();
		if(m_SupportsTiff)
			fc.addChoosableFileFilter(m_TiffFileFilter);
		fc.addChoosableFileFilter(m_JpgFileFilter);
		ImageCanvas canvas = panel.getImageCanvas();
		if( canvas == null || canvas.get5DImage() == null){
			JOptionPane.showMessageDialog(null, "No image to save.", Title, JOptionPane.WARNING_MESSAGE);
		}else{
			int returnVal = fc.showDialog(m_MainFrame, "Save");

			if(returnVal == JFileChooser.APPROVE_OPTION) 
			{
				File f = _appendExtension(fc.getSelectedFile(), fc);
				// Starts at OK_OPTION (0), so a new file is written without asking for
				// confirmation.
				int resultUserAction = 0;
				
				if (f.exists()){
					resultUserAction = JOptionPane.showConfirmDialog(m_MainFrame, "Overwrite existing file?", "Confirm Overwrite", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
				}
				if(resultUserAction == JOptionPane.OK_OPTION)
				{
					try 
					{
						// The format is chosen by the final extension, ignoring case. Paths ending
						// in ".tif" or ".tiff" are saved as TIFF; any other path is saved as JPG.
						String lowerPath = f.getAbsolutePath().toLowerCase(Locale.ROOT);
						if (lowerPath.endsWith(".tif") || lowerPath.endsWith(".tiff"))
							_savePanelImageAsTiff(f);
						else	
							_saveAsJpgWithJai(canvas,f);
						
						m_MainFrame.displayStatus("Image saved", f.getAbsolutePath());
					} 
					catch (IllegalArgumentException ex) {
						JOptionPane.showMessageDialog(m_MainFrame, "Unable to find the destination file path.", "Error", JOptionPane.ERROR_MESSAGE);
					}
					catch (Exception ex)
					{
						String msg = "<HTML>Failed to save image<BR><BR>" + ex.getMessage();
						JOptionPane.showMessageDialog(m_MainFrame, msg, "Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}		
	}
	
	
	/** Returns a File object with f appended with the appropriate extension for the file type */
	private File _appendExtension(File f, JFileChooser fc)
	{
		String imageName = f.getPath();
		FileFilter filter = fc.getFileFilter();
		if(filter != null)
		{
			if(filter instanceof JpgFileFilter)
			{
				// An extension is added only when the chosen filter rejects the name, so "a.jpg"
				// stays unchanged and "a" becomes "a.jpg".
				if(!fc.getFileFilter().accept(f))
					imageName += ".jpg";
			}
			else if(filter instanceof TiffFileChooserFilter)
			{
				if(!fc.getFileFilter().accept(f))
					imageName += ".tif";
			}
		}
		
		// With no filter, or one of another type, the path is returned unchanged.
		return new File(imageName);
	}
	
	/**
	 * Saves the image using the JAI JPG encoder image pixel data stored
	 * in the BufferedImage object of the rendered canvas. This means the image
	 * saved will be exactly as the user sees the image.
	 */
	private void _saveAsJpgWithJai(ImageCanvas srcCanvas, File f) throws IllegalArgumentException, FileNotFoundException {
		ImageCanvas canvas = srcCanvas;
		
		try {
			FiveDImage image = srcCanvas.get5DImage();
			
			//check if we have saved configured canvases to create a temporary canvas of known size
			if (m_SingleChannelViewerPanel == null) {
				m_SingleChannelViewerPanel = new SingleChannelViewerImagePanel(BoxerAppWindow.getSharedInstance(), new DataReviewViewerModel());
				m_ColorViewerPanel = new ColorViewerImagePanel(BoxerAppWindow.getSharedInstance(), new DataReviewViewerModel());
			}
			//Create a temporary image canvas and configure the viewportDimensions
			if (m_CanvasHolder.getFocusedImagePanel() instanceof ColorViewerImagePanel) {
				// The view size is set to the image's own dimensions, so the rendered frame holds
				// every pixel at full resolution.
				m_ColorViewerPanel.getImageCanvas().setViewSize(image.getImageWidth(), image.getImageHeight());
				// A clone is rendered, so the user's visible image is never modified by the save.
				m_ColorViewerPanel.set5DImage((FiveDImage)image.clone());
				m_ColorViewerPanel.get5DImage().setChannelsEnabled(image.getChannelEnabledArray());
				// The display scaling is copied, so the saved JPG matches the current contrast.
				m_ColorViewerPanel.getDisplayScalingModel().copyFrom(
						m_CanvasHolder.getFocusedImagePanel().getDisplayScalingModel(), 
						false);
				
				canvas = m_ColorViewerPanel.getImageCanvas();
				}
			else {
				m_SingleChannelViewerPanel.getImageCanvas().setViewSize(image.getImageWidth(), image.getImageHeight());
				m_SingleChannelViewerPanel.set5DImage((FiveDImage)image.clone());
				m_SingleChannelViewerPanel.getDisplayScalingModel().copyFrom(
						m_CanvasHolder.getFocusedImagePanel().getDisplayScalingModel(), 
						false);
				
				canvas = m_SingleChannelViewerPanel.getImageCanvas();
			}

		}catch(Exception ex) {
			// On failure the on-screen canvas is used instead. Its frame is limited to the viewer
			// size.
			Debug.warn("Temporary canvas setup failed. Resolution of saved image may be reduced.");
		}
		
		BufferedImage bimg = canvas.getPixelRenderer().getBufferedImageFrame().getBufferedImage();
		if (bimg!=null) {
			PlanarImage pi = PlanarImage.wrapRenderedImage(bimg);
			// The crop uses the source bounds of the on-screen canvas, so only the region the user
			// was viewing is saved.
			Rectangle srcbounds = srcCanvas.getSourceBounds();


			//Create a crop parameter block to select on the visible area in the current image canvas
			ParameterBlock params = new ParameterBlock();
			params.addSource(pi);
			// x,y,width,height
			params.add((float)srcbounds.x);
			params.add((float)srcbounds.y);
			params.add((float)srcbounds.width);
			params.add((float)srcbounds.height);

			//Crop the buffered image to the visible area
			RenderedOp cropped = JAI.create("crop", params);

			// The file is created before encoding. If encoding fails, it is left behind, possibly
			// empty.
			FileOutputStream output = new FileOutputStream(f);
			try {
				//Encode the crop as JPEG and write it to a JPG file
				JAI.create("encode", cropped, output, "JPEG", null);
			}finally {
				try {
					// A close failure is only logged and does not reach the caller.
					output.close();
				}catch(IOException ex) {
					Debug.warn(this, "unable to close jpeg image", ex);				
				}
			}
		}
	}
	
	private void _savePanelImageAsTiff(File f) throws Exception {
		// The TIFF data comes from the protocol viewer's cached scanner image, not from the panel
		// passed to execute.
		ScannerImage image = BoxerAppWindow.getProtocolByChannelRenderer().getViewerPanel().getCachedScannerImage();
		if (image != null) {
			float lensMag = m_MainFrame.getScanManager().getCurrentLens().getMagnification();
			ICCamera camera = ICScanner.getSharedInstance().getCamera();
			// The pixel size is the CCD pixel size multiplied by the binning factor. For example,
			// 6.45 µm with 2x binning gives 12.9 µm.
			double xResPixPerDistanceUnit = camera.getCCDPixelSizeX_um() * camera.getBinning();
			double yResPixPerDistanceUnit = camera.getCCDPixelSizeY_um() * camera.getBinning();
			ImageProcessingUtil.saveTiffImage(f.getAbsolutePath(), image, lensMag, xResPixPerDistanceUnit, yResPixPerDistanceUnit);
		}
		else JOptionPane.showMessageDialog(null, "No image to save.","Save Image", JOptionPane.WARNING_MESSAGE);
	}
}
