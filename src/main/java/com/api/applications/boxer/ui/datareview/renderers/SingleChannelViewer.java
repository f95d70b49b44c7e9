/*
 * Shows one image channel: a bevelled title bar above a SingleChannelViewerImagePanel that shares
 * the data-review model passed in. It listens to that model and re-applies its title on "Status"
 * changes. It colours the title background by focus and actionable state, and gives the container
 * its key, panel, zoom model and ROI tool. release() releases the model and the panel and detaches
 * the listener, after which getFocusedImagePanel returns null.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.datareview.models.StatusBarModel;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;
import com.api.applications.boxer.ui.imageviewers.SingleChannelViewerImagePanel;
import com.api.applications.boxer.ui.imageviewers.ViewerImagePanel;
import com.api.applications.boxer.ui.panels.utils.DataReviewTransferHandler;
import com.api.framework.util.Debug;
import com.api.icsconnector.managers.CellCountingManager;
import com.api.tools.ZoomModel;
import com.api.tools.displayscaling.DisplayScalingModel;
import com.api.tools.roi.ImageRoiTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Contains the Data Review Image Viewer Control.
 *
 */

@SuppressWarnings("serial")
public class SingleChannelViewer extends JPanel implements
		DataReviewTransferHandler.IKeyProvider, PropertyChangeListener, ISingleRendererContainer
{
	private BoxerAppWindow m_MainFrame;
	/**
	 * Null when building the panel threw, and after release().
	 */
	private ViewerImagePanel m_ViewerImagePanel = null;
	private IDataReviewViewerModel m_DrModel = null;
	private String m_Title = "Empty";
	/**
	 * A key starting with "Empty" makes a placeholder whose image panel is hidden.
	 */
	private String m_Key = "";
	private ImageRoiTool m_ImageRoiTool = null;
	private JLabel m_TitleLabel;
	private int m_DisplayIndex;
   private IMultipleRendererContainer m_Container;

	//-------Constructor-------//

   protected SingleChannelViewer(
         BoxerAppWindow mainFrame,
         IMultipleRendererContainer imageExplorer,
         IDataReviewViewerModel model,
         StatusBarModel statusBarModel,
         ImageRoiTool imageRoiTool,
         String key,
         String title)
   {

      m_Container = imageExplorer;

      m_MainFrame = mainFrame;
		m_Key = key;
		m_DrModel = model;
      m_Title = title;
		m_ImageRoiTool = imageRoiTool;

		setLayout(new BorderLayout());

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BorderLayout());
		topPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(0, 0, 0, 2)));

		// This wrapper panel keeps the title label centered
		JPanel titleWrapper = new JPanel();
		titleWrapper.setLayout(new BorderLayout());
		m_TitleLabel = new JLabel(m_Title, SwingConstants.CENTER);
		titleWrapper.add(m_TitleLabel, BorderLayout.CENTER);

		topPanel.add(titleWrapper, BorderLayout.CENTER);

		add(topPanel, BorderLayout.NORTH);

      try
      {
			// Each viewer gets its own new display scaling model, so scaling state is kept per
			// viewer.
			DisplayScalingModel dssModel = new DisplayScalingModel("SC");

			m_ViewerImagePanel = new SingleChannelViewerImagePanel(
					m_MainFrame,
					m_DrModel,
					dssModel,
					statusBarModel,
               CellCountingManager.getSharedInstance().getCellCountingModel());

			add(m_ViewerImagePanel, BorderLayout.CENTER);

			// A placeholder keeps its title bar but hides the image panel.
			if (m_Key.startsWith("Empty"))
			{
				m_ViewerImagePanel.setVisible(false);
			}
		}
      catch (Exception exc)
      {
			// On failure the viewer is still built with its title bar, only without an image
			// panel.
			Debug.warn(this, "FieldViewerPanelHolder() - Exception creating image panel", exc);
			m_ViewerImagePanel = null;
      }

		// The label must exist before setTitle, which is why it is created above.
		setTitle(m_Title);

		if (m_DrModel != null)
      {
         // Registered last; release() removes this listener again.
         m_DrModel.addPropertyChangeListener(this);
      }

	}

	//-----------------Event Handling-----------------//

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Only "Status" is handled; any other property is just logged.
		if (event.getPropertyName().equals("Status"))
		{
			// A Status change refreshes the title text.
			setTitle(m_Title);
		}
      else
      {
			Debug.debug("No action for " + event.getPropertyName());
      }

	}

	//-------release()-------//

	@Override
	public void release()
	{
		if (m_DrModel != null)
		{
			// Releases the model that was handed in, not only this viewer's link to it.
			m_DrModel.release();
			m_DrModel.removePropertyChangeListener(this);
		}
		if (m_ViewerImagePanel != null)
      {
			m_ViewerImagePanel.release();
      }
		m_ViewerImagePanel = null;
	}

	//---------------getKey()---------------//
	@Override
	public String getKey()
	{
		return m_Key;
	}

	//---------------setTitle()---------------//
	@Override
	public void setTitle(String title)
	{
		m_Title = title;
		m_TitleLabel.setText(m_Title);
	}

	//---------------getTitle()---------------//
	@Override
	public String getTitle()
	{
		return m_Title;
	}

	//---------------getFocusedImagePanel()-----------------//
	@Override
	public ViewerImagePanel getFocusedImagePanel()
	{
		return m_ViewerImagePanel;
	}

   @Override
   public List<ViewerImagePanel> getAllImagePanels()
   {
      // A one-element list that can be changed; it holds null when there is no panel.
      return new ArrayList<>(Arrays.asList(getFocusedImagePanel()));
   }

	//----------------------return Zoom model---------------------//
	@Override
	public ZoomModel getZoomModel()
	{
		return m_ViewerImagePanel.getZoomModel();
	}

	//----------------------return Image Roi tool---------------------//
	@Override
	public ImageRoiTool getImageRoiTool()
	{
		return m_ImageRoiTool;
	}

	//----------------------return data review model---------------------//
	@Override
	public IDataReviewViewerModel getDataReviewModel()
	{
		return m_DrModel;
	}

	@Override
	public void updateOnActionableChanged(boolean isActionable)
	{
		// Focus takes priority over actionable. For example, a focus window with isActionable
		// false still gets the focus colour.
		Color noActionable =  IDataReviewRenderer.s_NonActionableColor;
		if(m_DrModel.isFocusWindow())
		{
			noActionable = IDataReviewRenderer.s_FocusColor;
		}else if(isActionable)
		{
			noActionable = IDataReviewRenderer.s_ActionableColor;
		}
		// A JLabel paints its background only when opaque, so this is needed for the colour to
		// show.
		m_TitleLabel.setOpaque(true);
		m_TitleLabel.setBackground(noActionable);
	}

}
