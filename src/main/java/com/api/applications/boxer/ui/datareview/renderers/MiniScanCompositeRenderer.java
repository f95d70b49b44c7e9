/*
 * Shows mini-scan colour images in a composite renderer built with the base's second flag true.
 * Grid refreshes are cut down when memory is limited, while the requested size is still recorded.
 * configure loads one stack position into the focused viewer, or into "KEY | 0" when none has
 * focus, and refuses with a dialog when memory is critical.
 */
package com.api.applications.boxer.ui.datareview.renderers;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.events.EventNotifier;
import com.api.applications.boxer.events.MainFrameEvent;
import com.api.applications.boxer.ui.frames.BoxerAppWindow;

import java.beans.PropertyChangeEvent;

import javax.swing.JOptionPane;

/**
 *
 * For viewing color images.
 */
@SuppressWarnings("serial")
public class MiniScanCompositeRenderer extends BaseCompositeRenderer
{

	protected MiniScanCompositeRenderer(BoxerAppWindow mainFrame)
	{
		super(mainFrame, false, true);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		super.propertyChange(event);
	}

	// Override to limit the number of viewers
	@Override
	protected void _refreshGrid(int rows, int columns)
	{
		m_Rows = rows;
		m_Columns = columns;

		// m_Rows and m_Columns keep the requested size while smaller values go to the base class.
		// For example, a request for 2 by 3 under low memory drops rows to 1, then columns to 1 if
		// memory is still limited, so the base builds 1 by 1. A 3-row request is not cut by the
		// rows == 2 branch.
		if (((rows > 1) || (columns > 1)) && isMemoryLimited(true))
		{
			if (rows == 2)
			{
				m_Rows = rows;
				m_Columns = columns;
				rows = 1;
			}

			if (isMemoryLimited(true))
			{
				columns = 1;
			}

			EventNotifier
					.getInstance()
					.notifyMainFrameRequest(MainFrameEvent.EX_STATUS_MESSAGE_REQUEST,
							"Low Memory",
							"The number of image viewers has been limited due to low system memory.");
		}

		super._refreshGrid(rows, columns);
	}

	public void configure(
			ImageStack imageStack,
			String explorerKey,
			int wellIndex,
			int fieldIndex,
			int tIndex)
	{
		// The stack is set before the memory check, so the model holds the new stack even when
		// display is refused.
		getDataReviewModel().setDRImageStack(imageStack);

		// Check to make sure we have enough memory
		if (isMemoryCritical())
		{
			JOptionPane.showMessageDialog(m_MainFrame, "<HTML>" +
					"The color image cannot be displayed due to insufficient memory." +
					"<BR>Reduce the number of viewers or the number of channels.",
					"Insufficient Memory",
					JOptionPane.WARNING_MESSAGE);

			return;
		}


		// Clears the slaved flag on the viewers keyed "KEY | 1" to "KEY | 3"; "KEY | 0" keeps its
		// setting.
		for (int i = 1; i < 4; i++)
		{
			getImageExplorerPanelHolder("KEY | " + i).getDataReviewModel().setSlaved(false);
		}
		ISingleRendererContainer selectedPanelHolder = getFocusedRenderer();
		if (selectedPanelHolder == null)
			selectedPanelHolder = getImageExplorerPanelHolder("KEY | 0");
		selectedPanelHolder.getDataReviewModel().setDRIWFZTIndices(imageStack, explorerKey, wellIndex, fieldIndex, tIndex);
		// Setting focus to false and then to true makes the model go through a real change even
		// when this viewer already had focus.
		selectedPanelHolder.getDataReviewModel().setFocusWindow(false);
		selectedPanelHolder.getDataReviewModel().setFocusWindow(true);

	}

	@Override
	public String getNoImageText()
	{
		return "No Image.\nClick in this window and acquire a color image to load.";
	}

}
