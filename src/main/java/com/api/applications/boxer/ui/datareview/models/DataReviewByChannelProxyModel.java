package com.api.applications.boxer.ui.datareview.models;

import com.api.applications.boxer.data.imagestack.ImageStack;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The model of one channel viewer in a window of several: it shows its own channel, while the
 * image stack, well, field, time point and Z section are those of the window's shared model.
 * Moving to another well, field, time point or Z section through the proxy moves the shared
 * model, and so every viewer of the window; the shared model's changes are passed on to the
 * proxy's listeners with the proxy as source.
 */
public class DataReviewByChannelProxyModel extends DataReviewViewerModel implements IDataReviewByChannelModel, PropertyChangeListener
{
	private final IDataReviewViewerModel m_SharedModel;

	public DataReviewByChannelProxyModel(IDataReviewViewerModel sharedModel)
	{
		m_SharedModel = sharedModel;
		// Copied before registering, so the proxy starts in step with the shared model.
		_copySharedState();
		m_SharedModel.addPropertyChangeListener(this);
	}

	/**
	 * Stops following the shared model.
	 */
	@Override
	public void release()
	{
		// Until this is called, the shared model keeps this proxy and keeps passing it events.
		m_SharedModel.removePropertyChangeListener(this);
	}

	private void _copySharedState()
	{
		m_ImageStack = m_SharedModel.getDRImageStack();
		m_WellId = m_SharedModel.getDRWellId();
		m_DRFieldIndex = m_SharedModel.getDRFieldIndex();
		m_DRTimeIndex = m_SharedModel.getDRTimeIndex();
		m_DRZIndex = m_SharedModel.getDRZIndex();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();

		// Only the state the viewers share is passed on; the channel, slave and focus states of
		// the shared model are its own.
		if (IMAGE_STACK_PROPERTY.equals(name) || WELLID_PROPERTY.equals(name) || F_INDEX_PROPERTY.equals(name)
				|| T_INDEX_PROPERTY.equals(name) || Z_INDEX_PROPERTY.equals(name) || DATA_RESET_PROPERTY.equals(name)
				|| WELLINFO_PROPERTY.equals(name) || IMAGE_STACK_UPDATE_PROPERTY.equals(name))
		{
			_copySharedState();
			// With a null old value the event is always fired; the new value is the proxy, so
			// listeners read the copied state from it.
			pcs.firePropertyChange(name, null, this);
		}
	}

	@Override
	public void setDRImageStack(ImageStack is)
	{
		// The setters leave the local fields alone; the new values arrive through propertyChange
		// when the shared model fires.
		m_SharedModel.setDRImageStack(is);
	}

	@Override
	public void setDRWellId(String well)
	{
		m_SharedModel.setDRWellId(well);
	}

	@Override
	public void setDRFieldIndex(int fi)
	{
		m_SharedModel.setDRFieldIndex(fi);
	}

	@Override
	public void setDRTimeIndex(int ti)
	{
		m_SharedModel.setDRTimeIndex(ti);
	}

	@Override
	public void setDRZIndex(int zi)
	{
		m_SharedModel.setDRZIndex(zi);
	}

	/**
	 * The field, time point and Z section go to the shared model, the channel stays with this
	 * viewer.
	 */
	@Override
	public void setDRFTCZIndices(int iWf, int iTc, int iWv, int iZ)
	{
		setDRChannelIndex(iWv, m_DRChannel);
		// The shared model gets its own stack and well back, so only field, Z and time change; the
		// argument order there is field, Z, time.
		m_SharedModel.setDRIWFZTIndices(m_SharedModel.getDRImageStack(), m_SharedModel.getDRWellId(), iWf, iZ, iTc);
	}

	@Override
	public void setDRIWFZTIndices(ImageStack is, String wi, int iWf, int iZ, int iTc)
	{
		m_SharedModel.setDRIWFZTIndices(is, wi, iWf, iZ, iTc);
	}
}
