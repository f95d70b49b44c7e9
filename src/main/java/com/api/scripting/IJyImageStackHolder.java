package com.api.scripting;

/**
 * Processing input carrying a whole image stack plus settings, utilities and cancel state.
 */
public interface IJyImageStackHolder extends IJyAnalysisInputBase {
	/**
	 * The image stack that the holder contains.
	 */
	IJyImageStack getImageStack();

}
