/*
 * Pairs one excitation and one emission ICFilterWheel, built once in the constructor; the getters
 * return those same wheels, so filters added through them stay in this set.
 */
package com.api.icsconnector.hardware;

public class ICFilterSet
{
	private ICFilterWheel m_ExFilters;
	private ICFilterWheel m_EmFilters;

	public ICFilterSet()
	{
		m_ExFilters = new ICFilterWheel( ICFilterWheel.FILTER_WHEEL_TYPE_EXCITATION );
		m_EmFilters = new ICFilterWheel( ICFilterWheel.FILTER_WHEEL_TYPE_EMISSION );
	}

	public ICFilterWheel getExFilterWheel()
	{
		return m_ExFilters;
	}

	public ICFilterWheel getEmFilterWheel()
	{
		return m_EmFilters;
	}

	public void showInfo()
	{
		System.out.println( "\n---------------- Filter Set Info ----------------------" );
		m_ExFilters.showInfo();
		m_EmFilters.showInfo();
	}
}
