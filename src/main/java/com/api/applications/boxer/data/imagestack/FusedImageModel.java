/*
 * Holds fusion state: a vector of FusedDefinition entries, a vector of fusable wells and an
 * optional single ScannedWellInfo. The constructor starts with two empty vectors and no single
 * field, and clearSingleFieldToFuse resets that field to null. Getters return the stored vectors
 * themselves, so callers share them and can change them; the setters replace them outright.
 */
package com.api.applications.boxer.data.imagestack;

import com.api.applications.boxer.data.ScannedWellInfo;

import java.util.Vector;

public class FusedImageModel
{
	private Vector<FusedDefinition> fusedDefinition;
	private Vector<ScannedWellInfo> fusableWells;
	private ScannedWellInfo singleFieldToFuse;

	public FusedImageModel()
	{
		fusedDefinition = new Vector<FusedDefinition>();
		fusableWells = new Vector<ScannedWellInfo>();
		singleFieldToFuse = null;
	}

	public Vector<ScannedWellInfo> getFusableWells()
	{
		return fusableWells;
	}

	public void setFusableWells(Vector<ScannedWellInfo> fusableWells)
	{
		this.fusableWells = fusableWells;
	}

	public Vector<FusedDefinition> getFusedDefinition()
	{
		return fusedDefinition;
	}

	public void setFusedDefinition(Vector<FusedDefinition> fusedDefinition)
	{
		this.fusedDefinition = fusedDefinition;
	}

	public ScannedWellInfo getSingleFieldToFuse()
	{
		return singleFieldToFuse;
	}

	public void setSingleFieldToFuse(ScannedWellInfo singleFieldToFuse)
	{
		this.singleFieldToFuse = singleFieldToFuse;
	}

	public void clearSingleFieldToFuse()
	{
		this.singleFieldToFuse = null;
	}
}
