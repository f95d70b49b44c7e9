/*
 * Maps string keys to PolychroicNode objects under one polychroic set name, storing them in a
 * Hashtable and casting them back on lookup.
 */
package com.api.icsconnector.data;

import java.util.Enumeration;
import java.util.Hashtable;

public class WavelengthSequencePolychroicMap {
	
	private String m_PolychroicSetName = null;
	
	/**
	 * A Hashtable rejects nulls, so passing a null key or node to put throws NullPointerException.
	 */
	private Hashtable m_SequencePolychroicMappingTable = null;

	public WavelengthSequencePolychroicMap( String polychroicSetName ) {
		super();
		m_PolychroicSetName = polychroicSetName;
		m_SequencePolychroicMappingTable = new Hashtable();
	}

	public String getPolychroicSetName() {
		return m_PolychroicSetName;
	}
	
	public void put( String key, PolychroicNode obj ){
		m_SequencePolychroicMappingTable.put( key, obj );
	}
	
	/**
	 * Returns null when the key has no entry.
	 */
	public PolychroicNode getNode( String key ){
		PolychroicNode polychroic = null;
		Object obj = m_SequencePolychroicMappingTable.get( key );
		if ( obj != null )
			polychroic = (PolychroicNode)obj;
		return polychroic;
	}

	public void showInfo(){
		System.out.println( "m_PolychroicSetName = "+m_PolychroicSetName );
		// Keys come out in the Hashtable's enumeration order, not in the order they were put.
		Enumeration keys = m_SequencePolychroicMappingTable.keys();
		while(keys != null && keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			Object obj = m_SequencePolychroicMappingTable.get( key );
			System.out.println( "\nkey = "+key );
			if ( obj != null )
				((PolychroicNode)obj).showInfo();
			else
				System.out.println( "null" );
		}
		
	}	
}
