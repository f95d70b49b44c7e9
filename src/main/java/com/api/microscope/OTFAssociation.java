/*
 * Pairs an integer lens ID with a string OTF reference name, as a mutable holder filled by the
 * two-argument constructor or the setters.
 */
package com.api.microscope;

/**
 * Store the lensID and the OTF reference name together
 */
public class OTFAssociation {
	private String m_OTFReference;
	private int m_LensID;	
	
	/**
	 * The no-argument constructor leaves the reference null and the lens ID zero until the setters
	 * are called.
	 */
	public OTFAssociation(){};
	
	public OTFAssociation(int lensID, String reference) {
		m_LensID = lensID;
		m_OTFReference = reference;
	}
	
	public void setOTFReference(String reference) {
		m_OTFReference = reference;
	}
	
	public String getOTFReference() {
		return m_OTFReference;
	}
	
	public void setLensID(int ID) {
		m_LensID = ID;
	}
	
	public int getLensID() {
		return m_LensID;
	}
}
