package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.renderers.IImageRendererProvider;
import com.api.applications.boxer.ui.frames.MeasureDistanceDialog;
import com.api.applications.boxer.ui.frames.panels.IMeasureDistanceUI;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

/**
 * This action opens the measurement dialog.  It may be called from
 * any UI control where the user needs to measure the image.
 * This action may be used by any UI control which implements IImageRendererProvider.
 */
public class ImageMeasureAction extends AbstractAction {

	/** Handle to object implementing IImageRendererProvider interface */
	private IImageRendererProvider m_RendererProvider;
	/** Handle to object implementing the IMeasureDistanceUI interface */
	private IMeasureDistanceUI m_MeasureDistanceUI;

	/**
	 * @param renderer IImageRendererProvider
	 */
	public ImageMeasureAction(IImageRendererProvider renderer) {
		m_RendererProvider = renderer;
	}

	public void setRendererProvider(IImageRendererProvider rendererProvider) {
		// Re-setting the same provider is a no-op, so the dialog is not rebound unnecessarily.
		if(rendererProvider == m_RendererProvider)
			return;
		m_RendererProvider = rendererProvider;
		if(m_MeasureDistanceUI == null)
			m_MeasureDistanceUI = new MeasureDistanceDialog();
		m_MeasureDistanceUI.setRendererProvider(m_RendererProvider);
	}
	
	public void actionPerformed(ActionEvent e) {
		assert m_RendererProvider!= null;
		execute();
	}

	public void execute() {
		// A null provider means nothing can be measured, so the dialog is never opened.
		if(m_RendererProvider == null)
			return;
		
		if(m_MeasureDistanceUI == null)
			m_MeasureDistanceUI = new MeasureDistanceDialog();

		m_MeasureDistanceUI.setRendererProvider(m_RendererProvider);
		m_MeasureDistanceUI.open();
		//if the dialog is a non modal dialog created inside of the application window use toFront().
		if( m_MeasureDistanceUI instanceof JInternalFrame)
			((JInternalFrame)m_MeasureDistanceUI).toFront();		
	}
}
