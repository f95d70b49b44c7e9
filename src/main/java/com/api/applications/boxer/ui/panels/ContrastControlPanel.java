package com.api.applications.boxer.ui.panels;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.events.RangeSliderEvent;
import com.api.applications.boxer.listeners.RangeSliderEventListener;
import com.api.applications.boxer.ui.datareview.models.IDataReviewViewerModel;
import com.api.applications.boxer.ui.imageviewers.ViewerToolBar;
import com.api.applications.boxer.ui.panels.utils.RangeSlider;
import com.api.image.FiveDImage;
import com.api.tools.displayscaling.DisplayScalingEvent;
import com.api.tools.displayscaling.DisplayScalingListener;
import com.api.tools.displayscaling.DisplayScalingModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContrastControlPanel extends JPanel implements PropertyChangeListener, DisplayScalingListener
{
	private static final long serialVersionUID = -7463135905736119598L;

	private DisplayScalingModel m_DisplayScalingModel = null;
	private JButton m_AutoContrastButton;
	private RangeSlider m_RangeSlider;
	private boolean m_IsAdjusting = false;
	private ImageIcon m_AutoContrastIcon = ViewerToolBar.getAutoContrastIcon();
	private IDataReviewViewerModel m_DrModel; 
	

	/****************************************************************************************************
	 * Constructor.
	 * @param drModel - model of the calling viewer components (used to detect well switching etc.); 
	 * 					used to get initial channel/time/z indices for auto-contrast operations
	 * @param displayScalingModel - model for the "real" icf/tiff stack images (changes to the model fire
	 * 								display scaling events)
	 ***************************************************************************************************/
	
	public ContrastControlPanel(IDataReviewViewerModel drModel, DisplayScalingModel displayScalingModel)
	{
		super();
		_buildToolBar();
		_addListeners();
		// setModels must run after the toolbar is built, because events from the models touch the
		// slider.
		setModels(drModel, displayScalingModel);
	}
	
	/***********************************************************************************
	 * Release resources and listeners so we don't continue to listen
	 * for events.
	 ***********************************************************************************/
	
	public void release()
	{
		// Passing null for both models unhooks this panel from both, so it stops receiving events.
		setModels(null, null);
	}
	
	/**********************************************************************************
	 * Enable/disable the control panel.
	 * @param enable - true to enable, otherwise false
	 * {@link javax.swing.JComponent#setEnabled(boolean)}
	 ***********************************************************************************/
	
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		m_AutoContrastButton.setEnabled(enable);
		m_RangeSlider.setEnabled(enable);
	}
	
	/*************************************************************************************
	 * Set models.
	 * @param drModel - new data review viewer model (delink & relink to events {@link DisplayScalingEvent}s);
	 * 					may be null to delink
	 * 
	 * @param displayScalingModel - display scaling model; may be null to delink
	 **************************************************************************************/
	
	public void setModels(IDataReviewViewerModel drModel, DisplayScalingModel displayScalingModel)
	{
		// The old models are always unhooked before the new ones are attached, so passing the same
		// model again does not register this listener twice.
		if(m_DrModel != null)
		{
			m_DrModel.removePropertyChangeListener(this);
			m_DrModel = null;
		}
		
		m_DrModel = drModel;
		
		if(m_DrModel != null)
			m_DrModel.addPropertyChangeListener(this);

		if(m_DisplayScalingModel != null)
		{
			m_DisplayScalingModel.removeDisplayScalingListener(this);
			m_DisplayScalingModel = null;
		}
		
		m_DisplayScalingModel = displayScalingModel;
		
		if(m_DisplayScalingModel != null)
			m_DisplayScalingModel.addDisplayScalingListener(this);
	}
	
	/****************************************************************************************
	 * Property change event handler. Intended to process property changes from the DR Viewer
	 * model.
	 * 
	 * Will autocontrast if the data review image stack is reloaded, or (e.g.) the IWFCTZ
	 * indices are changed.
	 * 
	 * @param aEvent - event to process; the event must be derived from a property change
	 * event for the property name to be available.
	 *  
	 * @see	java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 *****************************************************************************************/
	
	public void propertyChange(PropertyChangeEvent aEvent)
	{
		// The names are compared with == rather than equals, so this matches only when the event
		// carries the same String instance, such as an interned literal.
		if(aEvent.getPropertyName() == IDataReviewViewerModel.IMAGE_STACK_PROPERTY || aEvent.getPropertyName() == IDataReviewViewerModel.DATA_RESET_PROPERTY)
			_autoContrast();
	}
	
	/***********************************************************************************************
	 * Display scaling event handler; updates the slider from the display scaling model.
	 * @param aEvent - event to process
	 ***********************************************************************************************/
	
	public void handleDisplayScalingEvent(DisplayScalingEvent aEvent)
	{
		// _updateFromModel already checks for a null model, but this line dereferences it first,
		// so an event must not arrive after release.
		if(!m_DisplayScalingModel.isActionable())
			return;
		_updateFromModel();
	}
	
	/*************************************************************************************************
	 * Build the toolbar.
	 *************************************************************************************************/

	private void _buildToolBar()
	{
		this.setLayout(new BorderLayout());

		// The initial range is 0 to 1000; _autoContrast replaces it with bounds derived from the
		// image statistics.
		m_RangeSlider = new RangeSlider(0, 1000, Color.black, Color.black, 12);
		
		m_RangeSlider.setToolTipText("Adjust the contrast of the displayed image. Sets the pixel intensity at which the displayed intensity will saturate. Use the right mouse button to change channels." );

		//- extra height for range slider label

		Dimension size = m_RangeSlider.getPreferredSize();
		// The extra 50 pixels of height leave room for the label under the slider.
		size.height = size.height + 50;
		m_RangeSlider.setPreferredSize(size);

		_updateSliderLabels();
		this.add(m_RangeSlider, BorderLayout.CENTER);
		
		//- autocontrast button
		
		m_AutoContrastButton = new JButton();
		m_AutoContrastButton.setIcon(m_AutoContrastIcon);
		m_AutoContrastButton.setToolTipText("Auto contrast on/off. The saturation point is automatically determined from the image intensity statistics.");
		this.add(m_AutoContrastButton, BorderLayout.EAST);
	}
	
	/*********************************************************************************************************
	 * AutoContrast. Use the current images in the stack to determine the image intensity characteristics. Use
	 * the mean and intensities to determine the contrast factor, and adjust the image brightness.
	 *********************************************************************************************************/
	
	private void _autoContrast()
	{
		double min = Double.MAX_VALUE;
		double imageMeanSum = 0.0;
		int iCtr = 0;
		for (Image currentImage : m_DrModel.getDRImageStack().getImagesElement().getImageSet())
		{
			//- ignore images that don't match the current channel, time, and z index
			if ((currentImage.getWaveIndex() != m_DrModel.getDRChannelIndex()) ||
				(currentImage.getTimeIndex() != m_DrModel.getDRTimeIndex()) ||
				(currentImage.getZIndex() != m_DrModel.getDRZIndex()))
			{
				continue;
			}
			double currentMinimum = currentImage.getMinimum();
			imageMeanSum += currentImage.getMean();
			if (currentMinimum < min)
			{
				min = currentMinimum;
			}
			iCtr += 1;
		}
		// When no image matches the current channel, time and z index, nothing is changed.
		if (iCtr == 0)
			return;
		// Example: minima 100 and 120 with means
		// 200 and 300 give min 100 and maxValue 100 + 5 * 500 / 2 = 1350.
		float maxValue = (float) (min + 5.0 * imageMeanSum / iCtr);
		
		//- auto tracking of selected channel
		
		m_DisplayScalingModel.setSelectedChannel(m_DrModel.getDRChannelIndex());
		m_DisplayScalingModel.setDisplayMinMax(m_DrModel.getDRChannelIndex(), (int)min, (int)maxValue);
		
		// The slider range is padded around the computed window. With min 100 and max 1350 it runs
		// from 50 to 1687.
		m_RangeSlider.setRange((int)(0.5*min), (int)(1.25 * maxValue));
		m_RangeSlider.setCurrentMinValue((int)min);
		m_RangeSlider.setCurrentMaxValue((int)maxValue);
	}
	
	/************************************************************************************************************
	 * Set various properties such as the label associated with the contrast slider.
	 ***********************************************************************************************************/
	
	private void _updateSliderLabels()
	{
		JComponent label;
		
		Dictionary<Integer, JComponent> labelsTable = new Hashtable<Integer, JComponent>();
		
		Object thing = null;
		if(m_DisplayScalingModel != null)
		{
			FiveDImage img = m_DisplayScalingModel.get5DImage();
			if(img != null && m_DisplayScalingModel.getSelectedChannel() >= 0)
			{
				String channelLabel = img.getChannelLabel(m_DisplayScalingModel.getSelectedChannel());
					if(img.getNumEnabledChannels() > 1)
				{
					String htmlText = "<HTML>" + "Contrast: " + "<span style=\"color:blue;text-decoration:underline\">" + channelLabel + "</span>" + "</HTML>";
					thing = label = new JLabel(htmlText);
				}
				else
				{
					thing = label = new JLabel("Contrast: " + channelLabel);
				}
			}
			else
				thing = label = new JLabel("Contrast");
		}
		else
			thing = label = new JLabel("Contrast");
		
		label.setFont(label.getFont().deriveFont(10.0f));		
		// The table is filled but never attached to the slider, so only the label font and text
		// work is done here.
		labelsTable.put(new Integer(0), new JLabel("   ") );
		labelsTable.put(new Integer(50), label);
		labelsTable.put(new Integer(100), new JLabel("   ") );
	}
	
	private void _addListeners()
	{
		m_AutoContrastButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				// The flag is held so that slider events raised by _autoContrast are not written
				// back to the model; the slider is synced from the model once the flag is cleared.
				m_IsAdjusting = true;
				try
				{
					_autoContrast();
				}
				finally
				{
					m_IsAdjusting = false;
				}
				_updateFromModel();
			}
		});
		
		m_RangeSlider.addRangeSliderEventListener(new RangeSliderEventListener() 
		{		
			@Override
			public void rangeChanged(RangeSliderEvent e) 
			{
				// This guard breaks the loop of slider to model to display scaling event to
				// slider.
				if(m_IsAdjusting)
					return;
				
				m_IsAdjusting = true;
				try
				{
					m_DisplayScalingModel.setDisplayMinMax(m_DisplayScalingModel.getSelectedChannel(), e.getRangeMinValue(), e.getRangeMaxValue());
				}
				finally
				{
					m_IsAdjusting = false;
				}
			}
		});
	}
	
	/*****************************************************************************************************
	 * Read the current min/max values from the model, and update the contrast slider in the layout.
	 *
	 *****************************************************************************************************/
	
	private void _updateFromModel()
	{
		// An update that arrives while this panel is itself writing to the model is skipped.
		if(m_IsAdjusting || m_DisplayScalingModel == null)
			return;
		
		float min = m_DisplayScalingModel.getDisplayMin(m_DisplayScalingModel.getSelectedChannel());
		float max = m_DisplayScalingModel.getDisplayMax(m_DisplayScalingModel.getSelectedChannel());
		
		try
		{
			//- disable listener notification; this event is a result of
			//- an external change in the values in the model (for example,
			//- values were externally set to display the last-set values for
			//- this image - change the slider without generating events in
			//- response to the slider change)
			
			m_IsAdjusting = true;
			
			m_RangeSlider.setCurrentMinValue((int)min);
			m_RangeSlider.setCurrentMaxValue((int)max);
			
			_updateSliderLabels();
			
		}
		finally
		{
			m_IsAdjusting = false;
		}
	}
}
