/*
 * Singleton holding the montage display settings: well and field scale factors plus flags for
 * drawing the well outline and empty fields. Every change is published as a data-review event
 * through EventNotifier, so views learn of it without a direct reference. Auto placement takes two
 * steps. calcAutoPlace sends a calculation request. The handler then calls autoPlace with its
 * results, which sets all four scales, turns both flags off and sends a done event. resetMontage
 * restores the starting values.
 */
package com.api.applications.boxer.ui.datareview.models;

import com.api.applications.boxer.events.DataReviewEvent;
import com.api.applications.boxer.events.EventNotifier;

import java.awt.geom.Rectangle2D;

public class MontageModel 
{	
	/**
	 * Created on the first getInstance call and returned by every later call, so all callers share
	 * one set of montage settings.
	 */
	private static MontageModel	s_Instance = null;

	/**
	 * Well and field scales start at 1.0, the same values resetMontage restores.
	 */
	private float		m_WellScaleX = 1.0f, m_WellScaleY = 1.0f;
	private float		m_FieldScaleX = 1.0f, m_FieldScaleY = 1.0f;
	
	private boolean		m_DrawWellOutline = true;
	private boolean		m_DrawEmptyFields = true;
		
	public static MontageModel getInstance()
	{
		if (s_Instance == null) {
			s_Instance = new MontageModel();
		}
		
		return s_Instance;
	}
	
	private MontageModel()
	{
		
	}
	
	public void calcAutoPlace()
	{
		// Request that the auto-place data be calculated; the result is passed back
		// through autoPlace().
		EventNotifier.getInstance().notifyDataReviewRequest(
				DataReviewEvent.MONTAGE_AUTO_SPACE_CALC, 
				null, 
				true);
	}
	
	public void autoPlace(
			Rectangle2D wellBounds,
			float xFactor,
			float yFactor,
			Rectangle2D fieldBounds,
			Rectangle2D targetBounds)
	{
		// The caller has already performed the calculations and passes in the results;
		// derive the scale values from them and notify the listeners.
		m_DrawWellOutline = false;
		m_DrawEmptyFields = false;
	 
		// Field scale is target size over field size, falling back to 1.0 when the field has zero
		// extent; a target 200 wide over a field 50 wide gives an X scale of 4.0.
		m_FieldScaleX = fieldBounds.getWidth()==0 ? 1.0f : (float)(targetBounds.getWidth()/fieldBounds.getWidth());
		m_FieldScaleY = fieldBounds.getHeight() == 0 ? 1.0f : (float)(targetBounds.getHeight()/fieldBounds.getHeight());
		// Well scale divides the well extent by the caller's factor; a well 1000 wide with xFactor
		// 250 gives 4.0.
		m_WellScaleX = (float)(wellBounds.getWidth()/xFactor);
		m_WellScaleY = (float)(wellBounds.getHeight()/yFactor);
		
		// The payload of the notification is a dummy value.
		EventNotifier.getInstance().notifyDataReviewRequest(
				DataReviewEvent.MONTAGE_AUTO_SPACE_DONE, 
				null, 
				true);
	}
	
	/**
	 * Puts back the starting values of all six fields and sends a single MONTAGE_RESET event,
	 * rather than one event per value as the setters would.
	 */
	public void resetMontage()
	{
		m_DrawWellOutline = true;
		m_DrawEmptyFields = true;
		
		m_WellScaleX = 1.0f;
		m_WellScaleY = 1.0f;
		m_FieldScaleX = 1.0f;
		m_FieldScaleY = 1.0f;
		
		EventNotifier.getInstance().notifyDataReviewRequest(
				DataReviewEvent.MONTAGE_RESET, 
				null, 
				true);
	}
	
	
	public float getWellScaleX() 
	{
		return m_WellScaleX;
	}

	/**
	 * Each setter stores the value before sending its own event id with the new value as payload,
	 * so a listener calling the getter sees the updated value.
	 */
	public void setWellScaleX(float wellScaleX) 
	{
		this.m_WellScaleX = wellScaleX;
		
		EventNotifier.getInstance().notifyDataReviewRequest(
						DataReviewEvent.MONTAGE_WELL_SCALE_X, 
						null, 
						this.m_WellScaleX);
	}

	public float getWellScaleY() 
	{
		return m_WellScaleY;
	}

	public void setWellScaleY(float wellScaleY) 
	{
		this.m_WellScaleY = wellScaleY;

		EventNotifier.getInstance().notifyDataReviewRequest(
				DataReviewEvent.MONTAGE_WELL_SCALE_Y, 
				null, 
				this.m_WellScaleY);
	}

	public float getFieldScaleX() 
	{
		return m_FieldScaleX;
	}

	public void setFieldScaleX(float fieldScaleX) 
	{
		this.m_FieldScaleX = fieldScaleX;

		EventNotifier.getInstance().notifyDataReviewRequest(
				DataReviewEvent.MONTAGE_FIELD_SCALE_X, 
				null, 
				this.m_FieldScaleX);
	}

	public float getFieldScaleY() 
	{
		return m_FieldScaleY;
	}

	public void setFieldScaleY(float fieldScaleY) 
	{
		this.m_FieldScaleY = fieldScaleY;

		EventNotifier.getInstance().notifyDataReviewRequest(
				DataReviewEvent.MONTAGE_FIELD_SCALE_Y, 
				null, 
				this.m_FieldScaleY);
	}
	
	public boolean isDrawWellOutline() 
	{
		return m_DrawWellOutline;
	}

	public void setDrawWellOutline(boolean drawWellOutline) 
	{
		this.m_DrawWellOutline = drawWellOutline;
		
		EventNotifier.getInstance().notifyDataReviewRequest(
				DataReviewEvent.MONTAGE_WELL_OUTLINE, 
				null, 
				this.m_DrawWellOutline);
	}

	public boolean isDrawEmptyFields() 
	{
		return m_DrawEmptyFields;
	}

	public void setDrawEmptyFields(boolean drawEmptyFields) 
	{
		this.m_DrawEmptyFields = drawEmptyFields;
		
		EventNotifier.getInstance().notifyDataReviewRequest(
				DataReviewEvent.MONTAGE_EMPTY_FIELD, 
				null, 
				this.m_DrawEmptyFields);
	}
	

}
