/*
 * Bundles what a script receives for one image stack: a JyImageStack wrapper, settings built from
 * the stack's protocol and a utilities object, all created once in the constructor.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.managers.ReviewScanManager;
import com.api.framework.util.Debug;
import com.api.scripting.IJyImageStack;
import com.api.scripting.IJyImageStackHolder;
import com.api.scripting.IJySettings;
import com.api.scripting.IJyUtils;

public class JyImageStackHolder implements IJyImageStackHolder {
	private final JyImageStack m_ImageStack;
	private final JySettings m_Settings;
	private final JyUtils m_Utils;

	// Methods

	public JyImageStackHolder(ImageStack i) {
		m_ImageStack = new JyImageStack(i);
		m_Settings = new JySettings(i.getProtocol());
		m_Utils = new JyUtils();
	}

	// API

	@Override
	public final IJySettings getSettings() {
		return m_Settings;
	}

	@Override
	public final IJyImageStack getImageStack() {
		return m_ImageStack;
	}

	@Override
	public IJyUtils getUtilities() {
		return m_Utils;
	}

	@Override
	public boolean isCancelRequested() {
		// Reads the stop flag from the ReviewScanManager singleton on each call; nothing is cached
		// here.
		return ReviewScanManager.getInstance().isAnalysisStopRequested();
	}

	@Override
	public void print(int tab) {
		Debug.info("<ImageStackHolder>");
		getSettings().print(tab + 4);
		getImageStack().print(tab + 4);
		Debug.info("</ImageStackHolder>");
	}
}
