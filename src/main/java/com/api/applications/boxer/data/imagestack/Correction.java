/*
 * Holds one private integer, image; CorrectionList keeps a set of these.
 */
package com.api.applications.boxer.data.imagestack;

public class Correction
{
	private int image;
}
