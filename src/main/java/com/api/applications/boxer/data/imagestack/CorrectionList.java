/*
 * Keeps Correction entries in a set; Correction defines no equals, so membership is by identity.
 */
package com.api.applications.boxer.data.imagestack;

import java.util.Set;

public class CorrectionList
{
	private Set<Correction> correctionList;
}
