/*
 * Holds one polychroic entry, made of a level number, a list of item strings and an optimize
 * status. It is either built from given values or parsed from a text line such as "3. a, b
 * //warn". A "//warn" or "// warn" marker sets the status to WARN, and everything from the marker
 * onward is cut off. The rest is split on '.' into the level and a comma-separated item list, so
 * the example gives level 3, items "a" and "b" and a WARN status.
 */
package com.api.icsconnector.data;

import com.api.icsconnector.ICScannerConstants;

import java.util.StringTokenizer;
import java.util.Vector;

public class PolychroicItem {
	/**
	 * Both spellings are searched, WARN1 first, then WARN2 in whatever text remains.
	 */
	private final static String WARN1="//warn";
	private final static String WARN2="// warn";

	private int		 m_OptimizeStatus = ICScannerConstants.POLYCHROIC_OPTIMIZE_STATUS_NORMAL;		// 1 if a warn marker was found
	private int		 m_Level = -1;
	private Vector	 m_ItemList = null;
	
	/**
	 * Stores the given Vector reference as is. A null list makes getItemListSize and showInfo
	 * throw.
	 */
	public PolychroicItem( int level, int OptimizeStatus, Vector itemList) {
		m_OptimizeStatus = OptimizeStatus;
		m_Level = level;
		m_ItemList = itemList;
	}

	/**
	 * capData must be non-null. A level that is not an integer becomes -1. Input with no tokens,
	 * such as "" or ".", or with three or more parts, such as "1.2.3", leaves the level -1 and the
	 * list empty.
	 */
	public PolychroicItem( String capData ) {
		m_ItemList = new Vector();

		int warnIndex1 = capData.indexOf(WARN1);
		if ( warnIndex1 != -1 ) {
			m_OptimizeStatus = ICScannerConstants.POLYCHROIC_OPTIMIZE_STATUS_WARN;
			capData = capData.substring(0, warnIndex1);
		}
		int warnIndex2 = capData.indexOf(WARN2);
		if ( warnIndex2 != -1 ) {
			m_OptimizeStatus = ICScannerConstants.POLYCHROIC_OPTIMIZE_STATUS_WARN;
			capData = capData.substring(0, warnIndex2);
		}
		
		// need to deal with the possibility of just two keys separated by a '.',
		// or just one key
		StringTokenizer token = new StringTokenizer( capData, "." );
		int tokenCount = token.countTokens();
		// A line with only a level leaves the item list empty.
		if ( tokenCount == 1 ) {
			String scanSample = token.nextToken().trim();
			try {
				m_Level = Integer.parseInt( scanSample );
			} catch (Exception e) {
				m_Level = -1;
			}
		} else if ( tokenCount == 2 ) { 
			String scanSample = token.nextToken().trim();
			try {
				m_Level = Integer.parseInt( scanSample );
			} catch (Exception e) {
				m_Level = -1;
			}
			String items = token.nextToken().trim();
			// Consecutive commas add no empty entries, but an item of only spaces is added as an
			// empty string after trimming.
			StringTokenizer token_item = new StringTokenizer( items, "," );
			int token_item_count = token_item.countTokens();
			for ( int j=0; j<token_item_count; j++ ) {
				String item = token_item.nextToken().trim();
				m_ItemList.addElement(item);
			}
		}
	}

	public int getOptimizeStatus() { return m_OptimizeStatus; }
	public int getLevel() { return m_Level; }
	public Vector getItemList() { return m_ItemList; }
	public int getItemListSize() { return m_ItemList.size(); }

	public void showInfo() {
		System.out.println("m_Level          = " + m_Level);
		System.out.println("m_OptimizeStatus = " + m_OptimizeStatus);
		System.out.print("Items = ");
		for ( int i=0; i<m_ItemList.size(); i++ ) {
			String item = (String) m_ItemList.elementAt(i);
			System.out.print(item + " " );
		}
		System.out.println();
	}
}
