/*
 * Keeps a list of figures of merit and passes each image to every one of them, in the order they
 * were added. isActive is not consulted, so inactive figures are calculated too.
 */
package com.api.applications.boxer.data.focusfinder;

import com.api.image.formats.ScannerImage;

import java.awt.Component;
import java.util.ArrayList;

public class FigureOfMeritManager extends Component {

	private ArrayList< FigureOfMerit > m_FiguresOfMerit;


	public FigureOfMeritManager() {
		m_FiguresOfMerit = new ArrayList< FigureOfMerit >();
	}


	public void add( FigureOfMerit fom ) {
		m_FiguresOfMerit.add( fom );
	}


	public void calculateAll( final ScannerImage si ) {
		for( FigureOfMerit fom : m_FiguresOfMerit ) {
			fom.calculate( si );
		}
	}


	public ArrayList< FigureOfMerit > getFiguresOfMerit() {
		return m_FiguresOfMerit;
	}
}
