/*
 * Toggles the image ROI tool of the focused viewer panel and keeps a zoom-to-ROI button icon in
 * step with it. Each instance registers its own toolkit-wide listener for key and mouse events.
 * The listener cancels the tool when Escape is released over a Swing component, or when the mouse
 * enters at a point outside the container's window while the tool is on and no modifier key is
 * held. cancel resets the tool on the focused canvas, sets the stored button to its off icon and
 * repaints.
 */
package com.api.applications.boxer.ui.actions;

import com.api.applications.boxer.ui.datareview.renderers.FFCCompositeRenderer;
import com.api.applications.boxer.ui.datareview.renderers.IMultipleRendererContainer;
import com.api.applications.boxer.ui.imageviewers.IViewerImagePanelProvider;
import com.api.applications.boxer.ui.imageviewers.ViewerToolBar;
import com.api.tools.roi.ImageRoiTool;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * @note On the off chance we have another element of state and we don't want to
 *       sync it with the user interface, we would consider modeling explicitly
 *
 */
public class ImageToggleRoiToolAction extends AbstractAction {
	private IViewerImagePanelProvider m_PanelProvider;
	private IMultipleRendererContainer m_Container;
	private JButton m_Button;
	public ImageToggleRoiToolAction(IViewerImagePanelProvider p, IMultipleRendererContainer r, JButton button) {
		m_PanelProvider = p;
		m_Button = button;
		m_Container = r;
		// The listener sees events from all windows of the application, not only this container.
		Toolkit.getDefaultToolkit().addAWTEventListener(
				new AWTEventListener() {
					@Override
					public void eventDispatched(AWTEvent event) {
						if (event instanceof KeyEvent) {
							KeyEvent keyEvent = (KeyEvent) event;
							if (!(keyEvent.getSource() instanceof JComponent))
								return;
							int id = keyEvent.getID();
							// Only the Escape release triggers a cancel; the press is ignored.
							if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE
									&& id != KeyEvent.KEY_PRESSED) { // key up
								if (id == KeyEvent.KEY_RELEASED){
									cancel();
								}
							}
						}
						else if (event instanceof MouseEvent && m_Container instanceof Component){
							Component window = (Component) m_Container;
							MouseEvent me = ((MouseEvent)event);
							if (window instanceof FFCCompositeRenderer) {
								// For this renderer type the bounds come from the enclosing
								// dialog; if no dialog ancestor exists, window ends up null and
								// the mouse check is skipped.
								while (window != null && !(window instanceof JDialog)) {
									window = window.getParent();
								}
							}

							if ((me.getID() == MouseEvent.MOUSE_ENTERED ||
									me.getID() == MouseEvent.MOUSE_ENTERED) &&
									window != null && window.isShowing()) {

								// Screen coordinates on both sides, so the check holds wherever
								// the window sits.
								Rectangle bounds = new Rectangle(window.getLocationOnScreen(), window.getSize());
								//	make sure we're not on the zoom window
								if (m_PanelProvider.getImageRoiTool().isEnabled()&&
										me.getModifiers() == 0 &&
										!bounds.contains(me.getLocationOnScreen()))
									cancel();
							}
						}
					}
				},AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK);
	}

	/**
	 * Implements ActionListener interface
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		assert m_PanelProvider != null;
		if (evt.getSource() instanceof AbstractButton){
			// The icon is chosen from the state before the toggle: a tool that is enabled now will
			// be disabled, so it gets the off icon.
			if(m_PanelProvider.getImageRoiTool().isEnabled())
				((AbstractButton)evt.getSource()).setIcon(ViewerToolBar.getZoomToRoiOffIcon());
			else
				((AbstractButton)evt.getSource()).setIcon(ViewerToolBar.getZoomToRoiOnIcon());
		}
		execute(m_PanelProvider.getImageRoiTool());
	}

	/**
	 * Sets the icon on the stored button, not on the event source, so it also works when called
	 * from the listener.
	 */
	public void cancel(){
		m_PanelProvider.getImageRoiTool().cancel(m_PanelProvider.getFocusedImagePanel().getImageCanvas());
		m_Button.setIcon(ViewerToolBar.getZoomToRoiOffIcon());
		m_PanelProvider.getFocusedImagePanel().getImageCanvas().refresh(true);
	}

	/**
	 *  Initiates all action associated with this action.
	 */
	public void execute(ImageRoiTool roi) {
		// A null tool leaves everything unchanged.
		if (roi != null) {
			if (roi.isEnabled()){
				roi.setEnabled(false);
			}else{
				roi.setEnabled(true);
			}
		}
	}

}
