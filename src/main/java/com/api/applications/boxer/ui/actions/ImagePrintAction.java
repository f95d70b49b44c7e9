package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.framework.printing.PrintImage;
import com.api.framework.util.Debug;
import com.api.ui.components.ImageCanvas;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * This action will open a printer options dialog and proceed to print the image if the user selects print.
 * A SwingWorker is used to perform the print operations.
 * This action may be used by any UI control which implements IMultipleRendererContainer.
 */
public class ImagePrintAction extends AbstractAction {

	/** Handle to object implementing IMultipleRendererContainer interface */
	private IMultipleRendererContainer m_CanvasHolder;

	public static void exec(final ViewerImagePanel panel) {
		new ImagePrintAction(null).execute(panel);
	}
	
	public ImagePrintAction(IMultipleRendererContainer canvasHolder) {
		m_CanvasHolder = canvasHolder;
	}

	public void actionPerformed(ActionEvent e) {
		assert m_CanvasHolder != null;
		execute(m_CanvasHolder.getFocusedImagePanel());
	}
	
	public void execute(final ViewerImagePanel panel) {
		// Printing runs off the event thread so the print dialog and spooling do not freeze the
		// UI.
		SwingWorker bgThread = new SwingWorker<Void,Void>() {
			
			protected Void doInBackground() throws Exception {
				Thread.currentThread().setName("ImagePrintActionBThread");

				String Msg = "Message";
				String Title = "Print Image";
				ImageCanvas canvas;
				PrintImage print = new PrintImage();
		
				Debug.debug("Image Print Requested  .....");
				// A null panel ends the task silently, with no warning shown.
				if(panel == null)
					return null;
				canvas = panel.getImageCanvas();
				if( canvas == null || canvas.get5DImage() == null){
					// This warning dialog is shown from the worker thread, not the event thread.
					JOptionPane.showMessageDialog(null, "No image to print.", Title, JOptionPane.WARNING_MESSAGE);
				}
				Debug.debug("Image Print Requested  .....");
				// Printing only starts when both a canvas and an image exist, so the "No image"
				// case above never reaches the print dialog.
				if( canvas != null && canvas.get5DImage() != null && canvas instanceof ImageCanvas ){	
					print.printDialog("PrintImage", canvas);
				}
				return null;
			}
		};
		bgThread.execute();
	}
}
