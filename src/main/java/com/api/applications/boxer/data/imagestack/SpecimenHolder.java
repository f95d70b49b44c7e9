package com.api.applications.boxer.data.imagestack;

/**
 * The plate/specimen holder type and label.
 */

public class SpecimenHolder {
	/**
	 * The holder type and its label.
	 */
	private String type;
	private String label;
}
