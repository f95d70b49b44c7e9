package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.renderers.CompositeViewer;
import com.api.applications.boxer.ui.datareview.renderers.IDataReviewRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.datareview.renderers.ISingleRendererContainer;
import com.api.applications.boxer.ui.dialogs.ImagePropertiesDialog;
import com.api.image.FiveDImage;
import com.api.ui.components.ImageCanvas;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * This action opens the image properties dialog.
 * This action may be used by any UI control which implements IImageRendererProvider.
 * This action will attach the well id and field index of any available
 * data review model as "Well" and "Field Index" to any available 
 * renderer that provides a FiveDImage.
 */
public class ImagePropertiesAction extends AbstractAction {

	/** Handle to object implementing IImageRendererProvider interface */
	private IImageRendererProvider m_RendererProvider = null;
	
	/**
	 * @param renderer IImageRendererProvider
	 */
	public ImagePropertiesAction(IImageRendererProvider renderer){
		m_RendererProvider = renderer;
	}
	
	public void actionPerformed(ActionEvent e) {
		assert m_RendererProvider != null;
		
		// Every renderer is cast to ISingleRendererContainer. A renderer of any other type throws
		// ClassCastException here.
		for(IDataReviewRenderer IDRRenderer : m_RendererProvider.getAllRenderers()) {
			//All renderers must be single channel touples.  
			//Multiple images renderers should never be using this action.
			ISingleRendererContainer cViewer = (ISingleRendererContainer )IDRRenderer;
			IDataReviewViewerModel dtm = cViewer.getDataReviewModel();
			FiveDImage img = cViewer.getFocusedImagePanel().get5DImage();
			
			// Renderers without a model or an image are skipped, so they get no Well or Field
			// Index data.
			if (dtm == null || img == null) continue;
			
			//set the UserData to be displayed in the Image Properties dialog
			img.addUserData("Well", dtm.getDRWellId());
			// The model's field index is shown one-based: index 0 is displayed as 1.
			img.addUserData("Field Index", dtm.getDRFieldIndex() + 1);
		
			if (cViewer instanceof CompositeViewer) {
				//set the color overlay title, if there is one
				String title = ((CompositeViewer)cViewer).getTitle();
				// Only composite viewers get a Title entry, and that title may be null.
				img.addUserData("Title", title);
			}
		}
		// All renderers are tagged above, but the dialog below only shows the actionable ones.
		execute(m_RendererProvider);
	}
	
	 
	public void execute(final IImageRendererProvider rendererProvider){
		if(rendererProvider == null)
			return;

		ArrayList<FiveDImage> images = new ArrayList<FiveDImage>();
		ImagePropertiesDialog imageInfoDialog = null;
		
		// The first actionable renderer decides which dialog is shown and which model it uses,
		// even if that renderer has no image.
		for(IDataReviewRenderer idr : rendererProvider.getActionableRenderers()) {
			//All renderers must be single channel touples.  
			//Multiple images renderers should never be using this action.
			ISingleRendererContainer canvasPanel = (ISingleRendererContainer)idr;
			//Get one instance of the data model
			IDataReviewViewerModel dtm = canvasPanel.getDataReviewModel();

			//Setup the image props dialog if it has not yet been setup.
			if(imageInfoDialog == null) {
				imageInfoDialog = canvasPanel.getFocusedImagePanel().getImagePropertiesDialog();
				imageInfoDialog.setDataReviewModel(dtm);
			}
			
			ImageCanvas canvas = canvasPanel.getFocusedImagePanel().getImageCanvas();
			
			//NOTE: canvas may be null if the canvas has never been used
			if(canvas == null)
				continue;

			FiveDImage img = canvas.get5DImage();

			//NOTE: img may be null if the canvas has never been used
			if(img == null)
				continue;

			//Add the image to the array list
			images.add(img);
		}//next channel renderer

		String Msg = "Message";
		String Title = "Image Properties";
		
		// With no images the user is warned, but an existing dialog is still shown with the empty
		// list.
		if( images.size() == 0){
			JOptionPane.showMessageDialog(null, "No image in view.", Title, JOptionPane.WARNING_MESSAGE);
		}
		// If there are no actionable renderers, no dialog is found and only the warning appears.
		if( imageInfoDialog != null ){
			imageInfoDialog.updateImageInfoForSnapshot(images);
			imageInfoDialog.setVisible(true);
		}
	}
}
